/*
 * Lists BPM-sourced requisition orders with pull-to-refresh, paged loading, search and filtering.
 * initList registers the refresh listeners, builds the adapter over the shared data list and
 * triggers autoRefresh, whose listener calls getList(false) for page 1, while load-more calls
 * getList(true) for the next page. Each request is built from the search text, the optional
 * serviceType from the shared CommonModel and the page number. Tapping an order opens the
 * stock-out work screen, and a RESULT_OK from it or from the filter screen triggers another
 * refresh; the OverallFinal holder is cleared when the activity is destroyed.
 */
package com.ralrator.ifms.receive;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.blankj.utilcode.util.KeyboardUtils;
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
import com.ralrator.ifms.stockOutManage.MakeStockOutWorkActivity;
import com.ralrator.ifms.stockOutManage.MakeStoreOutFilterActivity;
import com.ralrator.ifms.utils.MyHttpUtil;
import com.ralrator.ifms.utils.MyStringUtils;
import com.ralrator.ifms.utils.OverallFinal;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

public class BpmReceiveActivity extends BaseActivity implements View.OnClickListener {
    private RefreshLayout refreshLayout;
    /**
     * Filter state shared with the filter screen: it is handed to OverallFinal before that screen
     * opens, and getList reads its serviceType on every load.
     */
    private CommonModel common;
    /**
     * 筛选
     */
    private static final int FILTER = 1001;
    private ListView listView;
    private CommonAdapter<Recipient> commonAdapter;
    private List<Recipient> data = new ArrayList<>();
    private EditText content;
    private TextView btn_search;
    /**
     * 1-based page of the most recent request; reset on refresh, advanced on load-more and stepped
     * back if that load fails.
     */
    private int page = 1;
    private static final int ADD = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bpm_receive);
        setCustomActionBar();
        setTitle("BPM领用");
        // initView must come first because initList and refresh use refreshLayout, and getList
        // reads content.
        initView();
        initList();
    }

    private void initView() {
        scan.setVisibility(View.INVISIBLE);
        add.setVisibility(View.INVISIBLE);
        common = new CommonModel();

        findViewById(R.id.btn_filter).setOnClickListener(v -> {
            // The same CommonModel reference is stored in OverallFinal, so any value set on it
            // before returning is picked up by the next getList.
            OverallFinal.getInstance().setModel(common);
            startActivityForResult(new Intent(this, MakeStoreOutFilterActivity.class), FILTER);
        });

        content = findViewById(R.id.content);
        // Pressing the keyboard's search action rebuilds the list and reloads from page 1 with the
        // current text, the same as the search button.
        content.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                initList();
                KeyboardUtils.hideSoftInput(BpmReceiveActivity.this);
                return true;
            }
            return false;
        });
        btn_search = findViewById(R.id.btn_search);
        btn_search.setOnClickListener(this);
        refreshLayout = findViewById(R.id.refresh);
    }


    private void initList() {
        refresh();
        listView = findViewById(R.id.list);
        commonAdapter = new CommonAdapter<Recipient>(this, data, R.layout.item_make_stock_out) {
            @Override
            public void convert(ViewHolder holder, Recipient bean) {
                holder.setText(R.id.product_order, MyStringUtils
                        .isNull("订单类型：", bean.getServiceTypeName(), ""));
                holder.setText(R.id.erp_order, MyStringUtils
                        .isNull("ERP订单号：", bean.getErpId(), ""));
                holder.setText(R.id.factory, MyStringUtils
                        .isNull("公司：", bean.getCompanyName(), ""));
                holder.setText(R.id.depart, MyStringUtils
                        .isNull("领用部门：", bean.getPlaceDept(), ""));
                holder.setText(R.id.create_time, MyStringUtils
                        .isNull("创建日期：", bean.getCreateTime(), ""));
                holder.setVisible(R.id.ok_status, false);
                holder.setVisible(R.id.bottom, false);
            }
        };
        listView.setAdapter(commonAdapter);
        // Each tap passes the order's erpId, service type name and company; the request code ADD
        // makes onActivityResult reload the list when the opened screen returns RESULT_OK.
        listView.setOnItemClickListener((parent, view, position, id) -> startActivityForResult(new Intent(this,
                MakeStockOutWorkActivity.class)
                .putExtra("id", data.get(position).getErpId())
                .putExtra("serviceTypeName", data.get(position).getServiceTypeName())
                .putExtra("company", data.get(position).getCompany()), ADD));
        // autoRefresh fires the refresh listener set in refresh(), so this loads page 1 through
        // getList(false).
        refreshLayout.autoRefresh();
    }

    /**
     * 下拉刷新与上拉加载
     */
    private void refresh() {
        refreshLayout.setOnRefreshListener(refreshLayout -> getList(false));
        refreshLayout.setOnLoadMoreListener(refreshLayout -> getList(true));
    }

    private void getList(boolean b) {
        // Example: after pages 1 and 2 are loaded, load-more sets page to 3, while a pull-down
        // resets it to 1.
        if (b) {
            page++;
        } else {
            page = 1;
        }
        String search = content.getText().toString();
        JSONObject json = new JSONObject();
        try {
            // Without a chosen service type the key is left out, so the request is not narrowed by
            // type.
            if (common.serviceType != null) {
                json.put("serviceType", common.serviceType.getDictValue());
            }
            json.put("searchValue", search);
            json.put("sourceSys", "BPM");
            // The filter object and the current page go through MyHttpUtil.getJsonObjWithPage,
            // whose result is the posted body.
            JSONObject object = MyHttpUtil.getJsonObjWithPage(json, page);
            DataManager dataManager = new DataManager(this);
            Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://test.example/a/api/oms/recipient/list", object.toString());
            observable.subscribe(new HttpSubscriber<String>() {
                @Override
                public void onNext(String s) {
                    // Both animations are finished whichever gesture started the request, so
                    // neither indicator stays spinning.
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    BaseResponsePage<Recipient> baseResponse = JSONObject.parseObject(s,
                            new TypeReference<BaseResponsePage<Recipient>>() {
                            });
                    if (baseResponse.getCode() == 0) {
                        List<Recipient> list = baseResponse.getData().getList();
                        if (b) {
                            // Appends only when the server's pageNum matches the page requested; a
                            // response for any other page is dropped instead of being added out of
                            // order.
                            if (baseResponse.getData().getPageNum() == page) {
                                data.addAll(list);
                            }
                        } else {
                            // A refresh replaces the whole list and scrolls back to the top.
                            data.clear();
                            data.addAll(list);
                            listView.setSelection(0);
                        }
                        commonAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.showLong(baseResponse.getMsg());
                    }
                }

                @Override
                public void onError(Throwable e) {
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    // Undoes the increment from a failed load-more so the next attempt asks for
                    // the same page again.
                    if (b) {
                        page--;
                    }
                    super.onError(e);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as a back press, leave the list as it is.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case ADD:
                // ADD falls through to FILTER, so a finished work screen and an applied filter
                // trigger the same reload.
                case FILTER: {
                    refreshLayout.autoRefresh();
                    break;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_search) {
            initList();
            KeyboardUtils.hideSoftInput(BpmReceiveActivity.this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the holder that received common, so no filter state outlives this screen.
        OverallFinal.getInstance().clear();
    }
}
