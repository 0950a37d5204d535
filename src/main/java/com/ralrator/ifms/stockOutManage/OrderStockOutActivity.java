/*
 * Shows a paged, searchable list of return orders, requested with a fixed orderType of "2". Each
 * row can start an outbound job or open its outbound list. Refresh, load-more, the search button
 * and the keyboard's search action all lead to getList, which replaces or extends the shared data
 * list. Only a RESULT_OK from the job screen triggers a reload.
 */
package com.ralrator.ifms.stockOutManage;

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
import com.ralrator.ifms.models.ReturnGood;
import com.ralrator.ifms.net.DataManager;
import com.ralrator.ifms.net.HttpSubscriber;
import com.ralrator.ifms.stockManage.StockManageActivity;
import com.ralrator.ifms.utils.MyHttpUtil;
import com.ralrator.ifms.utils.MyStringUtils;
import com.ralrator.ifms.utils.T;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

/**
 * Unlike the recipient list, there is no filter screen here; the search text is the only user
 * criterion.
 */
public class OrderStockOutActivity extends BaseActivity implements View.OnClickListener {
    private static final int ADD = 1000;
    private EditText content;
    private TextView btn_search;
    private RefreshLayout refreshLayout;
    private ListView listView;
    private CommonAdapter<ReturnGood> commonAdapter;
    private List<ReturnGood> data = new ArrayList<>();
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_stock_out);
        setCustomActionBar();
        setTitle("退货出库");
        initView();
        initList();
    }

    private void initView() {
        scan.setVisibility(View.INVISIBLE);
        add.setVisibility(View.INVISIBLE);

        content = findViewById(R.id.content);
        // The keyboard's search action behaves exactly like the search button. Returning true
        // consumes the event, while other actions are passed on.
        content.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                initList();
                KeyboardUtils.hideSoftInput(this);
                return true;
            }
            return false;
        });
        btn_search = findViewById(R.id.btn_search);
        btn_search.setOnClickListener(this);

        refreshLayout = findViewById(R.id.refresh);
    }

    /**
     * Re-run on each search, so every search rebuilds the adapter and reloads from page 1. It
     * depends on refreshLayout being set by initView first.
     */
    private void initList() {
        refresh();
        listView = findViewById(R.id.list);
        commonAdapter = new CommonAdapter<ReturnGood>(this, data, R.layout.item_order_stock_in) {
            @Override
            public void convert(ViewHolder holder, ReturnGood bean) {
                holder.setText(R.id.product_order, MyStringUtils.isNull(bean.getServiceTypeName(), ""));
                // Labels and fallbacks are formatted by MyStringUtils.isNull.
                holder.setText(R.id.tvCompany, MyStringUtils.isNull("公司：", bean.getCompanyName(), ""));
                holder.setText(R.id.erp_order, MyStringUtils.isNull("退货订单号：", bean.getErpId(), ""));
                holder.setText(R.id.factory, MyStringUtils.isNull("供应商：", bean.getSupplyName(), ""));

                // Both row buttons are relabelled in code, so the texts in the row layout are not
                // used.
                holder.setText(R.id.add, "新增出库");
                holder.setText(R.id.list, "出库单列表");

                holder.setOnClickListener(R.id.add, v -> {
                    startActivityForResult(new Intent(OrderStockOutActivity.this, OrderStockOutWorkActivity.class)
                            .putExtra("id", bean.getErpId())
                            .putExtra("serviceTypeName", bean.getServiceTypeName())
                            .putExtra("supplyName", bean.getSupplyName())
                            .putExtra("company", bean.getCompany()), ADD);
                });
                // The "purchaseOut" flag tells StockManageActivity which kind of outbound list to
                // show for this ERP code.
                holder.setOnClickListener(R.id.list, v -> {
                    startActivity(new Intent(OrderStockOutActivity.this, StockManageActivity.class)
                            .putExtra("erpCode", bean.getErpId())
                            .putExtra("flag", "purchaseOut"));
                });
                // Each button is hidden when the user lacks the role that T.haveRole checks for
                // it.
                if (!T.haveRole("wms:purchase:return:add")) {
                    holder.setVisible(R.id.add, false);
                }
                if (!T.haveRole("wms:purchase:return:list")) {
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
     * b is true for load-more, which raises page, and false for refresh, which sets it to 1.
     */
    private void getList(final boolean b) {
        if (b) {
            page++;
        } else {
            page = 1;
        }
        // Captures the page this request asks for, so the failure branch can tell whether another
        // request has changed page since this one was sent.
        final int requestedPage = page;
        String search = content.getText().toString();
        JSONObject json = new JSONObject();
        try {
            json.put("searchValue", search);
            json.put("orderType", "2");
            JSONObject object = MyHttpUtil.getJsonObjWithPage(json, page);

            DataManager dataManager = new DataManager(this);
            Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://test.example/a//api/oms/purchase/list", object.toString());
            observable.subscribe(new HttpSubscriber<String>() {
                @Override
                public void onNext(String s) {
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();

                    BaseResponsePage<ReturnGood> baseResponse = JSONObject.parseObject(s, new TypeReference<BaseResponsePage<ReturnGood>>() {
                    });
                    if (baseResponse.getCode() == 0) {
                        List<ReturnGood> list = baseResponse.getData().getList();
                        if (b) {
                            // Compares against the current page field, so if page moved before the
                            // reply arrived, the rows are dropped.
                            if (baseResponse.getData().getPageNum() == page) {//判断是否是请求的当前页
                                data.addAll(list);
                            }
                        } else {
                            // A refresh replaces all rows and scrolls to the top.
                            data.clear();
                            data.addAll(list);
                            listView.setSelection(0);
                        }
                        commonAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.showLong(baseResponse.getMsg());
                        // Steps back only if no other request moved page in the meantime. For
                        // example, if load-more asked for page 4 but a refresh set page to 1
                        // before the failure arrived, page stays at 1 rather than dropping to 0.
                        if (b && page == requestedPage) {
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
        if (resultCode == RESULT_OK) {
            // Only ADD is launched for a result here; any other code is ignored.
            switch (requestCode) {
                case ADD:
                    refreshLayout.autoRefresh();
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_search) {
            // Same path as the keyboard search action: rebuild the list, reload page 1, then hide
            // the keyboard.
            initList();
            KeyboardUtils.hideSoftInput(this);
        }
    }
}
