/*
 * Lists inventory check orders in a pull-to-refresh list, with a search box, paging and links to
 * create or open an order. onCreate calls initView before initList, because initList needs the
 * refresh layout and search field that initView looks up. initList installs the refresh and
 * load-more listeners, binds a new adapter to the shared data list and starts an automatic
 * refresh, which reaches getList(false). getList posts the search text and page number, then
 * replaces or extends data and notifies the adapter. Searching, and a successful return from the
 * add screen, both rerun initList, so the list starts again from page one.
 */
package com.ralrator.ifms.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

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
import com.ralrator.ifms.inventoryManage.AddInventoryActivity;
import com.ralrator.ifms.inventoryManage.InventoryDetailActivity;
import com.ralrator.ifms.models.BaseResponsePage;
import com.ralrator.ifms.models.Inventory;
import com.ralrator.ifms.net.DataManager;
import com.ralrator.ifms.net.HttpSubscriber;
import com.ralrator.ifms.utils.MyHttpUtil;
import com.ralrator.ifms.utils.T;

import java.util.ArrayList;
import java.util.List;

public class InventoryManageActivity extends BaseActivity implements View.OnClickListener {

    private TextView btn_search;
    private ListView listView;
    private CommonAdapter<Inventory> commonAdapter;
    private RefreshLayout refreshLayout;
    /**
     * Backing list given to every adapter initList builds; getList changes it in place, and the
     * adapter shows the change after notifyDataSetChanged.
     */
    private List<Inventory> data = new ArrayList<>();
    /**
     * One-based page most recently requested; getList resets it to 1 on refresh and raises it by
     * one on load-more.
     */
    private int page = 1;
    private EditText content;
    /**
     * Request code matched in onActivityResult to recognise that the add screen has finished.
     */
    private static final int INVENTORY_ADD = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inventory_manage);
        setCustomActionBar();
        setTitle("盘点管理");
        initView();
        initList();
    }

    private void initView() {
        // The inherited scan view is hidden here, and the add view is wired to this listener only
        // for users with the add role; otherwise it is removed from the layout with GONE.
        scan.setVisibility(View.INVISIBLE);
        if (!T.haveRole("wms:check:add")) {
            add.setVisibility(View.GONE);
        } else {
            add.setOnClickListener(this);
        }
        content = findViewById(R.id.content);
        // Pressing the keyboard's search key reloads from page one with the current text and
        // consumes the event; other actions return false so their default handling still runs.
        content.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                initList();
                KeyboardUtils.hideSoftInput(InventoryManageActivity.this);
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
        // A new adapter is created on every call, always bound to the same data list.
        commonAdapter = new CommonAdapter<Inventory>(InventoryManageActivity.this, data, R.layout.item_inventory_manage) {
            @Override
            public void convert(ViewHolder holder, Inventory bean) {
                // Each label falls back to its bare title when the value is null or only
                // whitespace, so a blank name shows just the title with no colon.
                holder.setText(R.id.check_name, StringUtils.isTrimEmpty(bean.getCheckName()) ? "盘点名称" : "盘点名称:" + bean.getCheckName());
                holder.setText(R.id.check_code, StringUtils.isTrimEmpty(bean.getCheckCode()) ? "盘点单号" : "盘点单号:" + bean.getCheckCode());
                holder.setText(R.id.check_type, StringUtils.isTrimEmpty(bean.getCheckModeName()) ? "盘点类型" : "盘点类型:" + bean.getCheckModeName());
                holder.setText(R.id.createTime, bean.getCreateTime());
                holder.setText(R.id.ok_status, StringUtils.isTrimEmpty(bean.getStatusName()) ? "" : bean.getStatusName());
                // Only these two status values set a background. A null status resets it to white;
                // any other value leaves the background as it was.
                if (bean.getStatus() != null) {
                    switch (bean.getStatus()) {
                        case "未完成":
                            holder.setBackgroundRes(R.id.ok_status, R.drawable.order_kind_border_no);
                            break;
                        case "已完成":
                            holder.setBackgroundRes(R.id.ok_status, R.drawable.order_kind_border_complete);
                            break;
                    }
                } else {
                    holder.setBackgroundRes(R.id.ok_status, R.color.white);
                }
                // Without the save role the row gets a null listener; with it, a tap opens the
                // detail screen with the order's id, warehouse code and name, check mode and
                // status.
                if (!T.haveRole("wms:check:save")) {
                    holder.setOnClickListener(R.id.layout_info, null);
                } else {
                    holder.setOnClickListener(R.id.layout_info, v -> startActivity(new Intent(InventoryManageActivity.this, InventoryDetailActivity.class)
                            .putExtra("checkId", bean.getId())
                            .putExtra("wareCode", bean.getWareCode())
                            .putExtra("wareName", bean.getWareName())
                            .putExtra("checkMode", bean.getCheckMode())
                            .putExtra("status", bean.getStatus())));
                }
            }
        };
        listView.setAdapter(commonAdapter);
        // autoRefresh fires the refresh listener set above, so the first page is loaded through
        // getList(false).
        refreshLayout.autoRefresh();
    }

    private void refresh() {
        refreshLayout.setOnRefreshListener(refreshLayout -> getList(false));
        refreshLayout.setOnLoadMoreListener(refreshLayout -> getList(true));
    }

    /**
     * b selects load-more (true) or refresh (false). requestPage keeps the page this call asked
     * for, so the callbacks can tell whether a later call has changed page in the meantime.
     */
    private void getList(final boolean b) {
        if (b) page++;
        else page = 1;
        final int requestPage = page;
        String search = content.getText().toString();
        //请求接口
        JSONObject json = new JSONObject();
        json.put("searchValue", search);
        // getJsonObjWithPage combines the search object with the page number to form the request
        // body.
        JSONObject object = MyHttpUtil.getJsonObjWithPage(json, page);
        new DataManager(this).loadPostJsonInfoWithJson("http://sftest.example/a//api/wms/checkstock/list", object.toString()).subscribe(new HttpSubscriber<String>() {
            @Override
            public void onNext(String json) {
                // Both indicators are stopped whichever kind of load this was, before the response
                // is parsed.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                BaseResponsePage<Inventory> object = JSONObject.parseObject(json, new TypeReference<BaseResponsePage<Inventory>>() {
                });
                if (object.getCode() == 0) {
                    List<Inventory> list = object.getData().getList();
                    if (b) {
                        // A loaded page is appended only if the server's page number still equals
                        // page; if a refresh reset page to 1 while this load-more was pending, its
                        // rows are dropped.
                        if (object.getData().getPageNum() == page)
                            data.addAll(list);
                    } else {
                        data.clear();
                        data.addAll(list);
                        // A refresh replaces all rows and scrolls back to the top.
                        listView.setSelection(0);
                    }
                    commonAdapter.notifyDataSetChanged();
                } else {
                    // A failed load-more gives back its page step, so the next attempt asks for
                    // the same page: page 3 becomes 4 for the request and returns to 3. If page
                    // has moved since the request, it is left alone.
                    if (b && page == requestPage) page--;
                    ToastUtils.showLong(object.getMsg());
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // Same page rollback as for a non-zero response code, followed by stopping both
                // indicators.
                if (b && page == requestPage) page--;
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });

    }

    @Override
    public void onClick(View v) {
        // The icon_right2 case opens the add screen for a result; the search button reloads from
        // page one and hides the keyboard.
        switch (v.getId()) {
            case R.id.icon_right2:
                startActivityForResult(new Intent(InventoryManageActivity.this, AddInventoryActivity.class), INVENTORY_ADD);
                break;
            case R.id.btn_search:
                initList();
                KeyboardUtils.hideSoftInput(this);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the add request reloads the list; a cancelled add leaves the
        // current rows in place.
        if (resultCode == RESULT_OK) {
            if (requestCode == INVENTORY_ADD) {
                initList();
            }
        }
    }
}
