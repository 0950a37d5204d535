/*
 * Shows a paged, searchable list of recipient (requisition) orders that can be filtered by service
 * type. Pull-to-refresh and load-more both go through getList, which posts the search text, the
 * optional filter and a page number, then replaces or extends the shared data list behind the
 * adapter. The filter is a CommonModel handed to MakeStoreOutFilterActivity through the
 * OverallFinal holder. A RESULT_OK back from the filter or from an order's work screen starts a
 * reload from page 1.
 */
package com.ralrator.ifms.stockOutManage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.ralrator.ifms.BaseActivity;
import com.ralrator.ifms.CommonAdapter;
import com.ralrator.ifms.R;
import com.ralrator.ifms.ViewHolder;
import com.ralrator.ifms.models.BaseResponsePage;
import com.ralrator.ifms.models.CommonModel;
import com.ralrator.ifms.models.Recipient;
import com.ralrator.ifms.net.DataManager;
import com.ralrator.ifms.net.HttpSubscriber;
import com.ralrator.ifms.stockManage.StockManageActivity;
import com.ralrator.ifms.utils.MyHttpUtil;
import com.ralrator.ifms.utils.OverallFinal;
import com.ralrator.ifms.utils.T;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

/**
 * Rows offer two actions, each shown only if the user holds the matching role: start a new
 * outbound job, or open the existing outbound list for that ERP order.
 */
public class MakeStoreOutActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes for startActivityForResult; onActivityResult treats both the same way.
     */
    private static final int ADD = 1000;
    private static final int FILTER = 1001;
    private EditText content;
    private TextView btn_search;
    private RefreshLayout refreshLayout;
    private ListView listView;
    private CommonAdapter<Recipient> commonAdapter;
    private List<Recipient> data = new ArrayList<>();
    /**
     * Page number last requested. It is one-based, set back to 1 on refresh and raised by one on
     * load-more.
     */
    private int page = 1;
    /**
     * Filter state that the filter screen edits; getList reads its serviceType on every request.
     */
    private CommonModel common;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_store_out);
        setCustomActionBar();
        setTitle("领用出库");
        initView();
        initList();
    }

    private void initView() {
        common = new CommonModel();
        // scan and add are action-bar views inherited from BaseActivity; this screen uses neither.
        scan.setVisibility(View.INVISIBLE);
        add.setVisibility(View.INVISIBLE);

        // The model is placed in the shared holder before launching, because that is where the
        // filter screen reads it from.
        findViewById(R.id.btn_filter).setOnClickListener(view -> {
            OverallFinal.getInstance().setModel(common);
            startActivityForResult(new Intent(MakeStoreOutActivity.this, MakeStoreOutFilterActivity.class), FILTER);
        });

        content = findViewById(R.id.content);
        btn_search = findViewById(R.id.btn_search);
        btn_search.setOnClickListener(this);

        refreshLayout = findViewById(R.id.refresh);
    }

    /**
     * Must run after initView, since it uses refreshLayout and content. It is also re-run on every
     * search tap, which rebuilds the adapter over the same data list and starts a fresh page-1
     * load.
     */
    private void initList() {
        // Listeners are registered before autoRefresh below, so the automatic refresh reaches
        // getList(false).
        refresh();
        listView = findViewById(R.id.list);
        commonAdapter = new CommonAdapter<Recipient>(this, data, R.layout.item_make_stock_out) {
            @Override
            public void convert(ViewHolder holder, Recipient bean) {
                // isTrimEmpty treats null and whitespace-only values as empty, so such rows show
                // only the label, e.g. a blank ERP id shows just the ERP label.
                holder.setText(R.id.product_order, StringUtils.isTrimEmpty(bean.getServiceTypeName()) ? "业务类型：" : "业务类型：" + bean.getServiceTypeName());
                holder.setText(R.id.erp_order, StringUtils.isTrimEmpty(bean.getErpId()) ? "ERP订单号：" : "ERP订单号：" + bean.getErpId());
                holder.setText(R.id.factory, StringUtils.isTrimEmpty(bean.getCompanyName()) ? "公司：" : "公司：" + bean.getCompanyName());
                holder.setText(R.id.depart, StringUtils.isTrimEmpty(bean.getPlaceDept()) ? "领用部门：" : "领用部门：" + bean.getPlaceDept());
                holder.setText(R.id.create_time, StringUtils.isTrimEmpty(bean.getCreateTime()) ? "创建日期：" : "创建日期：" + bean.getCreateTime());
                holder.setText(R.id.ok_status, StringUtils.isTrimEmpty(bean.getOrderStatusName()) ? "" : bean.getOrderStatusName());

                // A RESULT_OK from the work screen comes back under ADD and reloads the list.
                holder.setOnClickListener(R.id.add, v -> {
                    startActivityForResult(new Intent(MakeStoreOutActivity.this, MakeStockOutWorkActivity.class)
                            .putExtra("id", bean.getErpId())
                            .putExtra("serviceTypeName", bean.getServiceTypeName())
                            .putExtra("company", bean.getCompany()), ADD);
                });

                holder.setOnClickListener(R.id.list, v -> {
                    startActivity(new Intent(MakeStoreOutActivity.this, StockManageActivity.class)
                            .putExtra("erpCode", bean.getErpId())
                            .putExtra("flag", "makeOut"));
                });
                // Visibility is only ever switched off here, based on the role strings checked by
                // T.haveRole.
                if (!T.haveRole("wms:recipient:view:add")) {
                    holder.setVisible(R.id.add, false);
                }
                if (!T.haveRole("wms:recipient:view:list")) {
                    holder.setVisible(R.id.list, false);
                }
            }
        };
        listView.setAdapter(commonAdapter);
        refreshLayout.autoRefresh();
    }

    private void refresh() {
        refreshLayout.setOnRefreshListener(refreshLayout -> getList(false));
        refreshLayout.setOnLoadMoreListener(refreshLayout -> getList(true));
    }

    /**
     * b is true for load-more and false for refresh. For example, with page at 3, load-more
     * requests page 4, while refresh requests page 1.
     */
    private void getList(final boolean b) {
        if (b) {
            page++;
        } else {
            page = 1;
        }
        String search = content.getText().toString();
        JSONObject json = new JSONObject();
        try {
            // The service type is sent only when a filter is chosen. searchValue is always sent,
            // even when the box is empty.
            if (common.serviceType != null) {
                json.put("serviceType", common.serviceType.getDictValue());
            }
            json.put("searchValue", search);
            JSONObject object = MyHttpUtil.getJsonObjWithPage(json, page);

            DataManager dataManager = new DataManager(this);
            // Sent through DataManager as an Rx Observable. HttpSubscriber handles the non-success
            // callbacks; only onNext is overridden here.
            Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://test.example/a//api/oms/recipient/list", object.toString());
            observable.subscribe(new HttpSubscriber<String>() {
                @Override
                public void onNext(String s) {
                    // Both indicators are stopped because the same callback serves refresh and
                    // load-more.
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();

                    BaseResponsePage<Recipient> baseResponse = JSONObject.parseObject(s, new TypeReference<BaseResponsePage<Recipient>>() {
                    });
                    // Code 0 is the only value treated as success; anything else shows the server
                    // message.
                    if (baseResponse.getCode() == 0) {
                        List<Recipient> list = baseResponse.getData().getList();
                        if (b) {
                            // A load-more page is appended only if the server's pageNum matches
                            // the current page field. Otherwise the list is left as it was, though
                            // the adapter is still notified.
                            if (baseResponse.getData().getPageNum() == page) {//判断是否是请求的当前页
                                data.addAll(list);
                            }
                        } else {
                            // A refresh replaces the whole list and scrolls back to the first row.
                            data.clear();
                            data.addAll(list);
                            listView.setSelection(0);
                        }
                        commonAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.showLong(baseResponse.getMsg());
                        // A failed load-more steps page back, so the next load-more asks for the
                        // same page again: a failure on page 4 leaves page at 3, and the next
                        // request is page 4 again.
                        if (b) {
                            page--;
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as backing out, leave the list untouched.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case ADD:
                case FILTER:
                    refreshLayout.autoRefresh();
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_search) {
            initList();
            KeyboardUtils.hideSoftInput(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the OverallFinal holder this screen shares with its filter screen.
        OverallFinal.getInstance().clear();
    }
}
