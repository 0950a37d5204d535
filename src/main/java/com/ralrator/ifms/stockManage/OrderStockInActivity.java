/*
 * Searches purchase orders (orderType "0", transferFlag "N") by the text in the search box and
 * lists them page by page, with pull-to-refresh and load-more. Each row can open
 * OrderStockInWorkActivity for that order, or StockManageActivity with the order's stock records,
 * when the user has the matching role. initList installs the refresh listeners and the adapter and
 * then calls autoRefresh, whose refresh listener loads the first page through getList(false). A
 * search from the keyboard or the button reruns initList, and a RESULT_OK back from the work
 * screen reloads the first page.
 */
package com.ralrator.ifms.stockManage;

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
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.ralrator.ifms.BaseActivity;
import com.ralrator.ifms.CommonAdapter;
import com.ralrator.ifms.R;
import com.ralrator.ifms.ViewHolder;
import com.ralrator.ifms.models.BaseResponsePage;
import com.ralrator.ifms.models.BuyOrder;
import com.ralrator.ifms.net.DataManager;
import com.ralrator.ifms.net.HttpSubscriber;
import com.ralrator.ifms.utils.MyHttpUtil;
import com.ralrator.ifms.utils.T;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

/**
 * 采购入库 --  查询采购订单
 */

public class OrderStockInActivity extends BaseActivity implements View.OnClickListener {

    private EditText content;
    private TextView btn_search;
    private ListView listView;
    private CommonAdapter<BuyOrder> commonAdapter;
    private List<BuyOrder> data = new ArrayList<>();
    /**
     * 1-based page number of the last request. A refresh resets it to 1, load-more increments it,
     * and a failed load-more takes the increment back.
     */
    private int page = 1;
    private static final int ADD = 1000;
    private RefreshLayout refreshLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_stock_in);
        setCustomActionBar();
        setTitle("采购入库");

        initView();
        initList();
    }

    private void initView() {
        scan.setVisibility(View.INVISIBLE);
        add.setVisibility(View.INVISIBLE);
        
        content = findViewById(R.id.content);
        content.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // A search reruns initList, which builds a new adapter over the same data list and
                // starts a refresh, so results begin again at page 1.
                initList();

                //隐藏软键盘
                KeyboardUtils.hideSoftInput(OrderStockInActivity.this);
                return true;
            }
            return false;
        });

        btn_search = findViewById(R.id.btn_search);
        btn_search.setOnClickListener(this);

        refreshLayout = findViewById(R.id.refresh);
    }

    private void initList(){
        refresh();
        listView = findViewById(R.id.list);
        commonAdapter = new CommonAdapter<BuyOrder>(this, data, R.layout.item_order_stock_in) {
            @Override
            public void convert(ViewHolder holder, BuyOrder bean) {
                // Each label is always shown; the value is added after it only when it is not
                // blank.
                holder.setText(R.id.product_order, StringUtils.isTrimEmpty(bean.getServiceTypeName())? "业务类型：" : "业务类型：" + bean.getServiceTypeName());
                holder.setText(R.id.tvCompany, StringUtils.isTrimEmpty(bean.getCompanyName())? "公司：" : "公司：" + bean.getCompanyName());
                holder.setText(R.id.erp_order, StringUtils.isTrimEmpty(bean.getErpId())? "订单号：" : "订单号：" + bean.getErpId());
                holder.setText(R.id.factory, StringUtils.isTrimEmpty(bean.getSupplyName())? "供应商：" : "供应商：" + bean.getSupplyName());
                
                // The work screen is opened for a result, so that finishing it with RESULT_OK
                // reloads the list in onActivityResult.
                holder.setOnClickListener(R.id.add, v -> {
                    startActivityForResult(new Intent(OrderStockInActivity.this, OrderStockInWorkActivity.class)
                            .putExtra("id", bean.getErpId())
                            .putExtra("serviceTypeName", bean.getServiceTypeName())
                            .putExtra("supplyName", bean.getSupplyName())
                            .putExtra("company", bean.getCompany()), ADD);
                    
                });
                        
                holder.setOnClickListener(R.id.list, v -> {
                    startActivity(new Intent(OrderStockInActivity.this, StockManageActivity.class)
                            .putExtra("erpCode", bean.getErpId())
                            .putExtra("flag", "purchaseIn"));
                });

                // Rows hide the add or list button when the user lacks the matching role.
                if(!T.haveRole("wms:purchase:in:add")){
                    holder.setVisible(R.id.add, false);
                }

                if(!T.haveRole("wms:purchase:in:list")){
                    holder.setVisible(R.id.list, false);
                }
            }
        };
        listView.setAdapter(commonAdapter);
        // autoRefresh fires the refresh listener installed by refresh(), which calls
        // getList(false).
        refreshLayout.autoRefresh();
    }

    private void refresh() {
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            getList(false);
        });
        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            getList(true);

        });


    }

    /**
     * When b is true the next page is loaded and appended; when it is false the list restarts from
     * page 1 and is replaced.
     */
    private void getList(boolean b) {
        if (b) {
            page++;
        } else {
            page = 1;
        }
        String search = content.getText().toString();
        JSONObject json = new JSONObject();

        try {
            json.put("searchValue", search);
            json.put("transferFlag", "N");
            json.put("orderType", "0");
            json = MyHttpUtil.getJsonObjWithPage(json, page);
            // Keeps this request's page number. A failed load-more takes back its increment only
            // if no later call has changed page since. For example, if a request for page 3 fails
            // while page is still 3, page goes back to 2.
            final int requested = page;
            DataManager dataManager = new DataManager(this);
            Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://wms-test.example/a/api/oms/purchase/list", json.toString());
            observable.subscribe(new HttpSubscriber<String>() {
                @Override
                public void onNext(String s) {
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();

                    BaseResponsePage<BuyOrder> baseResponse = JSONObject.parseObject(s,
                            new TypeReference<BaseResponsePage<BuyOrder>>() {});

                    if (baseResponse.getCode() == 0) {
                        List<BuyOrder> list = baseResponse.getData().getList();

                        if(b){
                            // A load-more result is appended only when the server's pageNum equals
                            // the current page, so a reply for an older page adds nothing.
                            if(baseResponse.getData().getPageNum() == page){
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
                        if (b && page == requested) {
                            page--;
                        }
                        ToastUtils.showLong(baseResponse.getMsg());
                    }
                }

                @Override
                public void onError(Throwable e) {
                    if (b && page == requested) {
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
        if (resultCode == RESULT_OK) {
            if (requestCode == ADD) {
                // After the work screen finishes successfully, the list reloads from page 1.
                refreshLayout.autoRefresh();
            } 
        }
    }

    @Override

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_search://搜索
                initList();
                KeyboardUtils.hideSoftInput(this);
                break;
        }
    }
}
