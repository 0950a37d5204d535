/*
 * Shows a paged list of warehouse-transfer orders fetched by POST; pull-to-refresh reloads page
 * one and load-more appends the next page. The refresh layout's listeners call getList, whose
 * response handler fills the data list behind a CommonAdapter. Each row offers edit, execute and
 * confirm actions. Each action is wired only when the user holds the matching permission and opens
 * another screen with the order's id and its JSON. An OK result from the add or edit screen
 * triggers a fresh reload.
 */
package com.ralrator.ifms.stockControl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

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
import com.ralrator.ifms.models.StoreMove;
import com.ralrator.ifms.net.DataManager;
import com.ralrator.ifms.net.HttpSubscriber;
import com.ralrator.ifms.utils.MyHttpUtil;
import com.ralrator.ifms.utils.OverallFinal;
import com.ralrator.ifms.utils.T;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

public class WareMoveActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes for the add and edit screens. onActivityResult reloads on any OK result
     * without telling them apart.
     */
    private static final int REQUEST_CODE_ADD = 1000;
    private static final int REQUEST_CODE_UPDATE = 1001;

    private CommonAdapter<StoreMove> commonAdapter;
    /**
     * Backing list of the adapter. It is replaced on refresh and appended on load-more, and each
     * change is followed by notifyDataSetChanged.
     */
    List<StoreMove> data = new ArrayList<>();
    private RefreshLayout refreshLayout; //刷新控件
    private ListView listView;
    /**
     * The page last requested. It starts at 1 and is reset to 1 on every refresh.
     */
    private int page = 1; //列表页数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ware_move);
        setCustomActionBar();
        setTitle("仓库转移");

        initView();
        initList();
    }

    private void initView() {
        scan.setVisibility(View.INVISIBLE);
        add.setOnClickListener(this);
        refreshLayout = findViewById(R.id.refresh);
    }

    private void initList() {
        // The listeners are registered before autoRefresh is called below, so the automatic
        // refresh reaches getList(false).
        refresh();

        listView = this.findViewById(R.id.list);
        commonAdapter = new CommonAdapter<StoreMove>(this, data, R.layout.item_ware_move) {
            @Override
            public void convert(ViewHolder holder, StoreMove bean) {
                // Each label stands alone when its value is blank (null or only whitespace);
                // otherwise it is followed by a colon and the value.
                holder.setText(R.id.tvMoveOrder, StringUtils.isTrimEmpty(bean.getId()) ? "移库单号" : "移库单号:" + bean.getId());
                holder.setText(R.id.tvMoveType, StringUtils.isTrimEmpty(bean.getMoveTypeName()) ? "移库类型" : "移库类型:" + bean.getMoveTypeName());
                holder.setText(R.id.tvMoveOutWare, StringUtils.isTrimEmpty(bean.getOutWareName()) ? "出库仓库" : "出库仓库:" + bean.getOutWareName());
                holder.setText(R.id.tvMoveInWare, StringUtils.isTrimEmpty(bean.getInWareName()) ? "入库仓库" : "入库仓库:" + bean.getInWareName());
                holder.setText(R.id.tvOrderStatus, StringUtils.isTrimEmpty(bean.getMoveStatusName()) ? "" : bean.getMoveStatusName());
                // The status badge's background depends on the raw status text; any other value
                // keeps whatever background the view already has.
                if (bean.getMoveStatus() != null) {
                    switch (bean.getMoveStatus()) {
                        case "未完成": {
                            holder.setBackgroundRes(R.id.tvOrderStatus, R.drawable.order_kind_border_no);
                            break;
                        }
                        case "已完成": {
                            holder.setBackgroundRes(R.id.tvOrderStatus, R.drawable.order_kind_border_complete);
                            break;
                        }
                    }
                }
                // Without the edit permission the listener is set to null, so tapping does
                // nothing. Edit passes operaFlag "U" and uses REQUEST_CODE_UPDATE, so a saved
                // change reloads the list.
                if (T.haveRole("wms:stock:waremove:edit")) {  //编辑
                    holder.setOnClickListener(R.id.llEdit, v -> {
                        startActivityForResult(new Intent(WareMoveActivity.this, WareMoveAddActivity.class).
                                putExtra("id", bean.getId()).putExtra("operaFlag", "U").putExtra("storeMove", JSONObject.toJSONString(bean)), REQUEST_CODE_UPDATE);
                    });
                } else {
                    holder.setOnClickListener(R.id.llEdit, null);
                }
                if (T.haveRole("wms:stock:waremove:work")) {  //执行
                    // The shared slot is set when the row is bound, not when it is tapped, so it
                    // holds the item of the last bound row. The opened screens also get the order
                    // as JSON under "storeMove".
                    OverallFinal.getInstance().setModel(data.get(holder.getPosition()));
                    holder.setOnClickListener(R.id.llWork, v -> {
                        startActivity(new Intent(WareMoveActivity.this, WareMoveReceiveActivity.class).putExtra("id", bean.getId()).putExtra("storeMove", JSONObject.toJSONString(bean)));
                    });
                } else {
                    holder.setOnClickListener(R.id.llWork, null);
                }
                if (T.haveRole("wms:stock:waremove:confirm")) {  //确认
                    OverallFinal.getInstance().setModel(data.get(holder.getPosition()));
                    holder.setOnClickListener(R.id.llConfirm, v -> {
                        startActivity(new Intent(WareMoveActivity.this, WareMoveReceiveConfirmActivity.class).putExtra("id", bean.getId()).putExtra("storeMove", JSONObject.toJSONString(bean)));
                    });
                } else {
                    holder.setOnClickListener(R.id.llConfirm, null);
                }
            }
        };
        listView.setAdapter(commonAdapter);
        refreshLayout.autoRefresh();
    }

    /**
     * 刷新
     */
    private void refresh() {
        refreshLayout.setOnRefreshListener(refreshLayout -> {  //下拉刷新
            getList(false);
        });
        refreshLayout.setOnLoadMoreListener(refreshLayout -> {  //加载更多
            getList(true);
        });
    }

    /**
     * b is true for load-more, which advances page by one, and false for refresh, which resets
     * page to 1.
     */
    private void getList(boolean b) {
        if (b) {
            page++;
        } else {
            page = 1;
        }
        JSONObject json = new JSONObject();
        JSONObject object = MyHttpUtil.getJsonObjWithPage(json, page);
        DataManager dataManager = new DataManager(this);
        Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://wms-test.example/a/api/wms/storemove/list", object.toString());
        observable.subscribe(new HttpSubscriber<String>() {
            @Override
            public void onNext(String s) {
                // Both loading indicators are stopped on any delivered response, whichever gesture
                // started the request.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                BaseResponsePage<StoreMove> baseResponse = JSONObject.parseObject(s, new TypeReference<BaseResponsePage<StoreMove>>() {
                });
                if (baseResponse.getCode() == 0) {
                    List<StoreMove> list = baseResponse.getData().getList();
                    if (b) {  //加载更多
                        // A load-more reply is appended only when its pageNum equals the current
                        // page. For example, with page at 3, a reply with pageNum 2 is not added.
                        if (baseResponse.getData().getPageNum() == page) {  //当前刷新的页数相同才显示
                            data.addAll(list);
                        } //否则不处理
                    } else {  //下拉刷新
                        // Refresh replaces the whole list and scrolls back to the top.
                        data.clear();
                        data.addAll(list);
                        listView.setSelection(0);
                    }
                    commonAdapter.notifyDataSetChanged();
                } else {
                    // A non-zero code leaves the list as it was and shows the server's message.
                    ToastUtils.showLong(baseResponse.getMsg());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.icon_right2:
                startActivityForResult(new Intent(this, WareMoveAddActivity.class), REQUEST_CODE_ADD);
                break;
            case R.id.btn_search:
                // Search rebuilds the adapter and restarts loading from page one, then hides the
                // keyboard.
                initList();
                KeyboardUtils.hideSoftInput(this);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode== Activity.RESULT_OK){
            refreshLayout.autoRefresh();
        }
    }
}
