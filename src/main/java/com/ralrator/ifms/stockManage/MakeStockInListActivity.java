/*
 * Shows a searchable, paged list of production orders loaded by a JSON POST request, with
 * pull-to-refresh and load-more. The refresh layout's listeners drive getList, which fills the
 * shared data list that backs the adapter; refresh replaces the list and load-more appends to it.
 * Each row opens either the stock-in order creation screen, whose successful result reloads the
 * list, or the list of stock-in orders for that row's erpId. Edit and delete row controls are
 * hidden when the user lacks the matching role.
 */
package com.ralrator.ifms.stockManage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import com.ixvinor.util.ProgressUtil;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.ralrator.ifms.BaseActivity;
import com.ralrator.ifms.CommonAdapter;
import com.ralrator.ifms.R;
import com.ralrator.ifms.ViewHolder;
import com.ralrator.ifms.models.BaseResponsePage;
import com.ralrator.ifms.models.ProduceOrderInfo;
import com.ralrator.ifms.net.DataManager;
import com.ralrator.ifms.net.HttpSubscriber;
import com.ralrator.ifms.productManage.AddMakeStockInOrderActivity;
import com.ralrator.ifms.productManage.MakeStockInOrderListActivity;
import com.ralrator.ifms.utils.MyHttpUtil;
import com.ralrator.ifms.utils.MyStringUtils;
import com.ralrator.ifms.utils.OverallFinal;
import com.ralrator.ifms.utils.T;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

public class MakeStockInListActivity extends BaseActivity implements View.OnClickListener {

    private ListView listView;
    private TextView btn_search;
    private Dialog dialog;
    private CommonAdapter<ProduceOrderInfo> commonAdapter;
    private RefreshLayout refreshLayout;

    private EditText content;
    /**
     * Request code for the creation screen; onActivityResult reloads only when a result for this
     * code comes back OK.
     */
    private final static int ADD = 1002;

    private AlertDialog mCustomDialog = null;
    /**
     * Backing list handed to the adapter; getList changes it in place and then calls
     * notifyDataSetChanged, so the adapter is never given a new list.
     */
    private List<ProduceOrderInfo> data = new ArrayList<>();

    /**
     * Page number of the last page requested, starting at 1; refresh resets it, load-more raises
     * it, and a failed load-more lowers it again.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_list);
        setCustomActionBar();
        setTitle("入库单");
        // initView must run first because initList calls refresh(), which sets listeners on
        // refreshLayout, and refreshLayout is only assigned in initView.
        initView();
        initList();
    }

    private void initView() {
        scan.setVisibility(View.INVISIBLE);
        add.setVisibility(View.GONE);
        dialog = ProgressUtil.createDialog(this, "请稍候");
        content = findViewById(R.id.content);
        // The keyboard's search action calls initList, which builds a new adapter over the same
        // data list and starts an automatic refresh with the current search text.
        content.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                initList();
                KeyboardUtils.hideSoftInput(MakeStockInListActivity.this);
                return true;
            }
            return false;
        });
        btn_search = findViewById(R.id.btn_search);
        btn_search.setOnClickListener(this);
        refreshLayout = findViewById(R.id.refresh);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_search:
                // autoRefresh fires the refresh listener, so this runs getList(false) and reloads
                // from page 1.
                refreshLayout.autoRefresh();
                KeyboardUtils.hideSoftInput(this);
                break;
            default:
                break;
        }
    }

    private void initList() {
        refresh();
        listView = findViewById(R.id.list);
        // Each label is built by MyStringUtils.isNull from a fixed prefix, the bean's value and an
        // empty fallback.
        commonAdapter = new CommonAdapter<ProduceOrderInfo>(MakeStockInListActivity.this, data, R.layout.item_make_stock_in_list) {
            @Override
            public void convert(ViewHolder holder, ProduceOrderInfo bean) {

                holder.setText(R.id.tvOrderType, MyStringUtils.isNull("订单类型：", bean.getServiceTypeName(), ""));
                holder.setText(R.id.tvErpOrder, MyStringUtils.isNull("NC订单号：", bean.getErpId(), ""));
                holder.setText(R.id.tvMaterialId, MyStringUtils.isNull("产品编号：", bean.getMaterialCode(), ""));
                holder.setText(R.id.tvMaterialName, MyStringUtils.isNull("产品名称：", bean.getMaterialName(), ""));
                holder.setText(R.id.tvWorkShop, MyStringUtils.isNull("生产部门：", bean.getWorkdeptName(), ""));
                holder.setText(R.id.tvOrderDate, MyStringUtils.isNull("订单日期：", bean.getCreateTime(), ""));

                holder.setOnClickListener(R.id.llCreate, v -> {
                    // Started for result so that a successful creation comes back through
                    // onActivityResult with code ADD and triggers a reload.
                    startActivityForResult(new Intent(MakeStockInListActivity.this, AddMakeStockInOrderActivity.class)
                            .putExtra("erpId", bean.getErpId()), ADD);
                });

                holder.setOnClickListener(R.id.llList, v -> {
                    startActivity(new Intent(MakeStockInListActivity.this, MakeStockInOrderListActivity.class)
                            .putExtra("erpId", bean.getErpId())
                    );
                });
                if (!T.haveRole("wms:product:in:list:edit")) {
                    holder.setVisible(R.id.up_work, false);
                }
                if (!T.haveRole("wms:product:in:list:remove")) {
                    holder.setVisible(R.id.delete_work, false);
                }
            }
        };
        listView.setAdapter(commonAdapter);
        refreshLayout.autoRefresh();
    }

    private void refresh() {
        // Both listeners go through getList; the flag tells it whether to append the next page or
        // replace the list from page 1.
        refreshLayout.setOnRefreshListener(refreshLayout -> getList(false));
        refreshLayout.setOnLoadMoreListener(refreshLayout -> getList(true));
    }

    private void getList(final boolean b) {
        if (b) {
            page++;
        } else {
            page = 1;
        }
        // Captures the page this call asked for, so the rollback below can tell whether a later
        // call has changed page meanwhile.
        final int requestPage = page;
        String search = content.getText().toString();

        JSONObject json = new JSONObject();
        try {
            json.put("searchValue", search);
            // Passes the search filter and the page number to MyHttpUtil.getJsonObjWithPage to
            // build the request body.
            JSONObject object = MyHttpUtil.getJsonObjWithPage(json, page);
            DataManager dataManager = new DataManager(MakeStockInListActivity.this);
            Observable<String> tokenObservable = dataManager.loadPostJsonInfoWithJson("http://staging.example/a/api/oms/produce/list", object.toString());
            tokenObservable.subscribe(new HttpSubscriber<String>() {

                @Override
                public void onNext(String s) {
                    // Both indicators are stopped before the response code is checked, so they end
                    // on success and on an error code alike.
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    BaseResponsePage<ProduceOrderInfo> baseResponse = JSONObject.parseObject(s, new TypeReference<BaseResponsePage<ProduceOrderInfo>>() {
                    });
                    if (baseResponse.getCode() == 0) {
                        List<ProduceOrderInfo> list = baseResponse.getData().getList();
                        if (b) {
                            // only append if the response belongs to the page currently requested
                            if (baseResponse.getData().getPageNum() == page) {
                                data.addAll(list);
                            }
                        } else {
                            data.clear();
                            data.addAll(list);
                            // After a refresh the list is scrolled back to the first row, because
                            // the old scroll position belongs to the replaced rows.
                            listView.setSelection(0);
                        }
                        commonAdapter.notifyDataSetChanged();
                    } else {
                        // Rolls the counter back only if no later call has changed it. Example:
                        // page is 3, load-more sets it to 4 and the server returns an error, so
                        // page goes back to 3 and the next load-more asks for page 4 again. If a
                        // refresh has meanwhile set page to 1, then 1 is not 4 and nothing
                        // changes.
                        if (b && page == requestPage) {
                            page--;
                        }
                        ToastUtils.showLong(baseResponse.getMsg());
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    // Same rollback rule as for an error code, applied when the request itself
                    // fails.
                    if (b && page == requestPage) {
                        page--;
                    }
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                }

            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case ADD:
                    // Reloads from page 1 so that the order just created is reflected in the list.
                    refreshLayout.autoRefresh();
                    break;
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears whatever the OverallFinal singleton holds when this screen is destroyed.
        OverallFinal.getInstance().clear();
    }
}
