/*
 * Shows a searchable, paged list of outbound waste-material notices and opens a detail screen when
 * one is tapped. onCreate runs initView before initList, because initList's refresh step uses the
 * refresh layout that initView looks up. Pull-to-refresh loads page 1 and replaces the list.
 * Load-more requests the next page and appends it. Both go through getList, which posts the search
 * text with a page number and updates the shared data list that the adapter displays. Overlapping
 * requests share the page field, so each response is checked against it before it changes the list
 * or the counter.
 */
package com.ralrator.ifms.wasteMaterial;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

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
import com.ralrator.ifms.models.StoreNotice;
import com.ralrator.ifms.net.DataManager;
import com.ralrator.ifms.net.HttpSubscriber;
import com.ralrator.ifms.utils.MyHttpUtil;
import com.ralrator.ifms.utils.OverallFinal;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

public class WasteMaterialListActivity extends BaseActivity {
    /**
     * Backing list handed to the adapter. getList changes it in place and then notifies the
     * adapter, and item clicks index into it by position.
     */
    private List<StoreNotice> data = new ArrayList<>();
    private ListView listView;
    private CommonAdapter<StoreNotice> commonAdapter;
    private RefreshLayout refreshLayout;
    private EditText content;
    /**
     * 1-based page of the most recent request: reset to 1 on refresh and raised by one on
     * load-more.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stockout_manage);
        setCustomActionBar();
        setTitle("出库管理");
        initView();
        initList();
    }

    private void initView() {
        scan.setVisibility(View.INVISIBLE);
        add.setVisibility(View.INVISIBLE);
        content = findViewById(R.id.content);
        // The keyboard's search action reruns initList, which rebuilds the adapter and refreshes
        // page 1 with the current text, and then the keyboard is hidden.
        content.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                initList();
                KeyboardUtils.hideSoftInput(WasteMaterialListActivity.this);
                return true;
            }
            return false;
        });
        refreshLayout = findViewById(R.id.refresh);
        // A TextView holds only one editor action listener, so this one replaces the listener set
        // above. An actionId of 3 is the value of IME_ACTION_SEARCH, so the search action still
        // reloads the list.
        content.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == 3) {
                initList();
                KeyboardUtils.hideSoftInput(WasteMaterialListActivity.this.content);
                return true;
            }
            return false;
        });
    }

    private void initList() {
        // The listeners are attached before autoRefresh below fires them. refreshLayout must
        // already have been assigned by initView, or this call throws a NullPointerException.
        refresh();
        listView = findViewById(R.id.list);
        commonAdapter = new CommonAdapter<StoreNotice>(WasteMaterialListActivity.this, data, R.layout.item_stock_management) {
            @Override
            public void convert(ViewHolder holder, StoreNotice bean) {
                holder.setText(R.id.tv_two, "出库");
                // Blank or null fields show only the label, or a placeholder for the order type,
                // so no "null" text reaches the row.
                holder.setText(R.id.product_order, StringUtils.isTrimEmpty(bean.getOrderTypeName()) ? "未知类型订单" : bean.getOrderTypeName());
                holder.setText(R.id.stock_in_order, StringUtils.isTrimEmpty(bean.getId()) ? "出库通知单：" : "出库通知单：" + bean.getId());
                holder.setText(R.id.erp_order, StringUtils.isTrimEmpty(bean.getErpCode()) ? "SAP订单号：" : "SAP订单号：" + bean.getErpCode());
                holder.setText(R.id.car_id, StringUtils.isTrimEmpty(bean.getPlateNum()) ? "车牌号：" : "车牌号：" + bean.getPlateNum());
                holder.setText(R.id.phone, StringUtils.isTrimEmpty(bean.getContactTel()) ? "司机电话：" : "司机电话：" + bean.getContactTel());
                holder.setText(R.id.create_time, StringUtils.isTrimEmpty(bean.getCreateTime()) ? "创建时间：" : "创建时间：" + bean.getCreateTime());
                holder.setText(R.id.factory, StringUtils.isTrimEmpty(bean.getFactoryName()) ? "工厂：" : "工厂：" + bean.getFactoryName());
                holder.setVisible(R.id.ok_status, false);
                // An isEnter of "0" shows yes and "1" shows no. A null or any other value leaves
                // the enter-status text as the layout or a reused row left it.
                if (bean.getIsEnter() != null) {
                    switch (bean.getIsEnter()) {
                        case "0":
                            holder.setText(R.id.enter_status, "是否入厂：是");
                            break;
                        case "1":
                            holder.setText(R.id.enter_status, "是否入厂：否");
                            break;
                        default:
                            break;
                    }
                }
                holder.setVisible(R.id.bottom, false);
            }
        };
        listView.setAdapter(commonAdapter);
        // autoRefresh starts the refresh animation and calls the refresh listener, so the first
        // page loads with whatever search text is present.
        refreshLayout.autoRefresh();
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The global ckHome value is set to "0" before the detail screen opens; that screen
            // receives the tapped notice's id under the key "id".
            OverallFinal.getInstance().setCkHome("0");
            startActivity(new Intent(WasteMaterialListActivity.this, WasteMaterialActivity.class)
                    .putExtra("id", data.get(position).getId()));
        });
    }

    private void refresh() {
        refreshLayout.setOnRefreshListener(refreshLayout -> getList(false));
        refreshLayout.setOnLoadMoreListener(refreshLayout -> getList(true));
    }

    private void getList(boolean b) {
        if (b) {
            // The page counter moves before the request is sent and is stepped back on an error
            // response.
            page++;
        } else {
            page = 1;
        }
        String search = content.getText().toString();
        // Captured so the error branch can tell whether a newer request has changed page since
        // this one was sent.
        final int requestedPage = page;
        JSONObject json = new JSONObject();
        try {
            json.put("searchValue", search);
            JSONObject object = MyHttpUtil.getJsonObjWithPage(json, page);
            DataManager dataManager = new DataManager(WasteMaterialListActivity.this);
            Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://test.example/a//api/wms/storeout/wastelist", object.toString());
            observable.subscribe(new HttpSubscriber<String>() {
                @Override
                public void onNext(String s) {
                    // Both indicators are finished on every response, whichever one started the
                    // request.
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    BaseResponsePage<StoreNotice> baseResponse = JSONObject.parseObject(s, new TypeReference<BaseResponsePage<StoreNotice>>() {
                    });
                    // A code of 0 means success. Any other code only shows the server's message.
                    if (baseResponse.getCode() == 0) {
                        List<StoreNotice> list = baseResponse.getData().getList();
                        if (b) {
                            // only append when the response belongs to the page that was requested last
                            if (baseResponse.getData().getPageNum() == page) {
                                data.addAll(list);
                            }
                        } else {
                            // A refresh replaces the list rather than appending to it, then
                            // scrolls back to the top row.
                            data.clear();
                            data.addAll(list);
                            listView.setSelection(0);
                        }
                        commonAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.showLong(baseResponse.getMsg());
                        // Undoes only this request's own increment. If requestedPage was 2 but
                        // page is now 3, a later load-more has already moved on, and page stays at
                        // 3.
                        if (b && page == requestedPage) {
                            page--;
                        }
                    }
                }
            });
        } catch (JSONException e) {
            // A JSONException raised in this block is only printed, and the list is left
            // unchanged.
            e.printStackTrace();
        }
    }
}
