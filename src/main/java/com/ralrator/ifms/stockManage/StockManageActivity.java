/*
 * Shows a paged, searchable list of stock notice orders in one of three modes, picked by the
 * "flag" intent extra: "purchaseIn" lists inbound notices, "purchaseOut" lists outbound notices of
 * order type 2, and any other value lists outbound notices of type 4. onCreate wires the views
 * first, and then initList installs the refresh and load-more listeners and starts the first load.
 * getList posts the filter plus the page number and merges the parsed rows into the list shared
 * with the adapter. Row buttons open ReceiveOkActivity or StockOutCheckActivity with the row's
 * fields, and a RESULT_OK return reloads the list from page one.
 */
package com.ralrator.ifms.stockManage;

import android.app.Activity;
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
import com.ralrator.ifms.models.StoreIn;
import com.ralrator.ifms.net.DataManager;
import com.ralrator.ifms.net.HttpSubscriber;
import com.ralrator.ifms.stockOutManage.StockOutCheckActivity;
import com.ralrator.ifms.utils.MyHttpUtil;
import com.ralrator.ifms.utils.T;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

//入库列表页
public class StockManageActivity extends BaseActivity{
    /**
     * Rows shown by the adapter. The list only changes inside the network callback, and each
     * change is followed by notifyDataSetChanged.
     */
    private List<StoreIn> data = new ArrayList<>();
    private CommonAdapter<StoreIn> commonAdapter;
    private RefreshLayout refreshLayout;
    private EditText content;
    /**
     * Endpoint path, chosen per mode in getList right before each request.
     */
    private String url;
    /**
     * Mode, read once from the intent in initView. The title, the row logic and the request filter
     * all branch on it, and any value other than the two named ones falls through to order type 4.
     */
    String flag;
    /**
     * Passed unchanged as the erpCode filter of every request.
     */
    private String erpCode;
    /**
     * One-based page of the most recent request. It is reset to 1 on pull-to-refresh and advanced
     * before each load-more.
     */
    private int page = 1;
    private ListView listView;
    /**
     * Request code for ReceiveOkActivity launches; onActivityResult reloads on RESULT_OK without
     * checking it.
     */
    private static final int REQUEST_CODE_CREATE_NC_IN_ORDER = 1000;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_management);

        setCustomActionBar();
        setTitle("入库通知单列表");
        // initView has to run first, since initList's listeners and getList use the refreshLayout
        // and content fields it assigns.
        initView();
        initList();
    }

    private void initView(){
        // scan and add are inherited action-bar views that this screen hides.
        scan.setVisibility(View.INVISIBLE);
        add.setVisibility(View.INVISIBLE);
        flag = getIntent().getStringExtra("flag");
        erpCode = getIntent().getStringExtra("erpCode");
        // The title set in onCreate is kept only for the inbound mode; every other mode shows the
        // outbound title.
        if (!"purchaseIn".equals(flag)){
            setTitle("出库通知单列表");
        }
        content = findViewById(R.id.content);
        refreshLayout = findViewById(R.id.refresh);
        // Pressing the keyboard search key rebuilds the list and triggers a refresh, so the typed
        // text is sent as searchValue with page reset to 1.
        content.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                initList();
                KeyboardUtils.hideSoftInput(StockManageActivity.this);
                return true;
            }
            return false;
        });
    }
    /**
     * Installs the load listeners, builds a new adapter over data and starts an animated refresh,
     * which calls getList(false). It runs again on every search.
     */
    private void initList(){
        refresh();
        listView = findViewById(R.id.list);
        commonAdapter = new CommonAdapter<StoreIn>(StockManageActivity.this,data,R.layout.item_stock_manage) {
            @Override
            public void convert(ViewHolder holder,StoreIn bean) {
                // An empty or whitespace-only id leaves just the label.
                holder.setText(R.id.tvOrderNum,StringUtils.isTrimEmpty(bean.getId())?"通知单号：":"通知单号："+bean.getId());
                // Inbound rows: the main button opens ReceiveOkActivity with flag "purchase1" for
                // a result. The two icons turn green only when the arriver status or the NC status
                // is exactly "Y".
                if("purchaseIn".equals(flag)){
                    holder.setVisible(R.id.check,false);
                    holder.setText(R.id.ok_status,StringUtils.isTrimEmpty(bean.getInStatusName())?"":bean.getInStatusName());
                    holder.setOnClickListener(R.id.up_work,v -> {
                        startActivityForResult(new Intent(StockManageActivity.this,ReceiveOkActivity.class)
                                .putExtra("id",bean.getId())
                                .putExtra("serviceTypeName",bean.getServiceTypeName())
                                .putExtra("erpCode",bean.getErpCode())
                                .putExtra("supplyName",bean.getCustomerName())
                                .putExtra("status",bean.getInStatusName())
                                .putExtra("flag","purchase1"),REQUEST_CODE_CREATE_NC_IN_ORDER);
                    });
                    if("Y".equals(bean.getArriverStatus())){
                        holder.setBackgroundRes(R.id.tvCreateIcon,R.color.button_status_green);
                    }else{
                        holder.setBackgroundRes(R.id.tvCreateIcon,R.color.button_status_red);
                    }
                    if("Y".equals(bean.getNcStatus())){
                        holder.setBackgroundRes(R.id.tvInOrderIcon,R.color.button_status_green);
                    }else{
                        holder.setBackgroundRes(R.id.tvInOrderIcon,R.color.button_status_red);
                    }
                    // Buttons are hidden when the user lacks the matching role. The delete button
                    // can stay visible only in this mode, and only with the post3 role.
                    if(!T.haveRole("wms:purchase:in:list:post1")){
                        holder.setVisible(R.id.up_work,false);
                    }
                    if(!T.haveRole("wms:purchase:in:list:post3")){
                        holder.setVisible(R.id.delete_work,false);
                    }
                }else if("purchaseOut".equals(flag)){
                    holder.setText(R.id.ok_status,StringUtils.isTrimEmpty(bean.getOutStatusName())?"":bean.getOutStatusName());
                    holder.setText(R.id.tvCreate,"创建NC出库单");
                    if("Y".equals(bean.getNcStatus())){
                        holder.setBackgroundRes(R.id.tvCreateIcon,R.color.button_status_green);
                    }else{
                        holder.setBackgroundRes(R.id.tvCreateIcon,R.color.button_status_red);
                    }
                    holder.setOnClickListener(R.id.up_work,v -> {
                        // Started without a request code, so coming back from this screen does not
                        // reload the list.
                        startActivity(new Intent(StockManageActivity.this, StockOutCheckActivity.class)
                                .putExtra("flag","createU8")
                                .putExtra("id",bean.getId())
                                .putExtra("orderType","2")
                                .putExtra("serviceType",bean.getServiceTypeName())
                                .putExtra("custom",bean.getCustomerName())
                                .putExtra("plateNum",bean.getPlateNum())
                                .putExtra("driverName",bean.getDriverName())
                                .putExtra("status",bean.getOutStatusName()));
                    });
                    holder.setVisible(R.id.check,false);
                    holder.setVisible(R.id.delete_work,false);
                    if(!T.haveRole("wms:purchase:return:list:post")){
                        holder.setVisible(R.id.up_work,false);
                    }
                }else{
                    holder.setText(R.id.ok_status,StringUtils.isTrimEmpty(bean.getOutStatusName())?"":bean.getOutStatusName());
                    holder.setText(R.id.tvCreate,"创建NC出库单");
                    if("Y".equals(bean.getNcStatus())){
                        holder.setBackgroundRes(R.id.tvCreateIcon,R.color.button_status_green);
                    }else{
                        holder.setBackgroundRes(R.id.tvCreateIcon,R.color.button_status_red);
                    }
                    holder.setOnClickListener(R.id.up_work,v -> {
                        startActivity(new Intent(StockManageActivity.this, StockOutCheckActivity.class)
                                .putExtra("id",bean.getId())
                                .putExtra("orderType","4")
                                .putExtra("serviceType",bean.getServiceTypeName())
                                .putExtra("custom",bean.getCustomerName())
                                .putExtra("plateNum",bean.getPlateNum())
                                .putExtra("driverName",bean.getDriverName())
                                .putExtra("status",bean.getOutStatusName())
                                .putExtra("flag","createU8Out"));
                    });
                    holder.setVisible(R.id.check,false);
                    holder.setVisible(R.id.delete_work,false);
                    if(!T.haveRole("wms:recipient:view:list:post")){
                        holder.setVisible(R.id.up_work,false);
                    }
                }
                holder.setOnClickListener(R.id.check,v -> {
                    startActivityForResult(new Intent(StockManageActivity.this,ReceiveOkActivity.class)
                            .putExtra("erpCode",bean.getErpCode())
                            .putExtra("serviceTypeName",bean.getServiceTypeName())
                            .putExtra("supplyName",bean.getCustomerName())
                            .putExtra("status",bean.getInStatusName())
                            .putExtra("id",bean.getId())
                            .putExtra("flag","purchase2"), REQUEST_CODE_CREATE_NC_IN_ORDER);
                });
                // Opens ReceiveOkActivity with flag "purchase3" for a result, so a RESULT_OK
                // return reloads the list.
                holder.setOnClickListener(R.id.delete_work,v -> {
                    startActivityForResult(new Intent(StockManageActivity.this,ReceiveOkActivity.class)
                            .putExtra("erpCode",bean.getErpCode())
                            .putExtra("serviceTypeName",bean.getServiceTypeName())
                            .putExtra("supplyName",bean.getCustomerName())
                            .putExtra("status",bean.getInStatusName())
                            .putExtra("id",bean.getId())
                            .putExtra("flag","purchase3"), REQUEST_CODE_CREATE_NC_IN_ORDER);
                });
            }
        };
        listView.setAdapter(commonAdapter);
        // autoRefresh fires the refresh listener set in refresh(), which performs the first
        // getList(false).
        refreshLayout.autoRefresh();
    }
    /**
     * Pull-down reloads page 1 and replaces the rows; pull-up requests the next page and appends
     * it.
     */
    private void refresh() {
        refreshLayout.setOnRefreshListener(refreshLayout -> getList(false));
        refreshLayout.setOnLoadMoreListener(refresh -> getList(true));
    }
    private void getList(boolean isLoadMore) {
        if (isLoadMore) {
            // The page is advanced before the request is sent, so the failure paths below must
            // step it back.
            page++;
        } else {
            page = 1;
        }
        // Captured so the callbacks can tell whether a later getList call has changed page while
        // this request was in flight.
        final int requestPage = page;
        String search = content.getText().toString();
        JSONObject json = new JSONObject();
        try {
            json.put("searchValue", search);
            json.put("erpCode", erpCode);
            // sourceType is the same for every mode; only the endpoint and orderType vary with
            // flag.
            json.put("sourceType","手动录入");
            if("purchaseIn".equals(flag)){
                url = "api/wms/storein/list";
                json.put("orderType","0");
            }else if("purchaseOut".equals(flag)){
                url = "api/wms/storeOut/list";
                json.put("orderType","2");
            }else{
                url = "api/wms/storeOut/list";
                json.put("orderType","4");
            }
            // The filter object and the current page are handed to MyHttpUtil.getJsonObjWithPage,
            // and its result is the body that gets posted.
            JSONObject object = MyHttpUtil.getJsonObjWithPage(json, page);
            DataManager dataManager = new DataManager(this);
            Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://test-server.example/a/" + url, object.toString());
            observable.subscribe(new HttpSubscriber<String>() {
                @Override
                public void onNext(String s) {
                    // Both loading indicators are stopped on any reply, success or not.
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    BaseResponsePage<StoreIn> baseResponse = JSONObject.parseObject(s,
                            new TypeReference<BaseResponsePage<StoreIn>>() {});
                    // A code of 0 means success; any other code shows the server message as a
                    // toast.
                    if (baseResponse.getCode() == 0) {
                        List<StoreIn> list = baseResponse.getData().getList();
                        if (isLoadMore) {
                            // A page is appended only when the server's page number matches the
                            // current page. For example, if page 3 was requested but a
                            // pull-to-refresh has since reset page to 1, the late page-3 reply is
                            // dropped instead of being mixed into the fresh list.
                            if (baseResponse.getData().getPageNum() == page) {
                                data.addAll(list);
                            }
                        } else {
                            data.clear();
                            data.addAll(list);
                            // A fresh load scrolls back to the first row.
                            listView.setSelection(0);
                        }
                        commonAdapter.notifyDataSetChanged();
                    } else {
                        // Steps the page back only if no newer request has moved it. For example,
                        // a failed load-more for page 3 returns page to 2, so the next pull-up
                        // asks for page 3 again.
                        if (isLoadMore && page == requestPage) {
                            page--;
                        }
                        ToastUtils.showLong(baseResponse.getMsg());
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    if (isLoadMore && page == requestPage) {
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
        // Reloads from page one whenever a launched screen returns RESULT_OK, whatever the request
        // code.
        switch (resultCode) {
            case Activity.RESULT_OK:
                refreshLayout.autoRefresh();
                break;
            default:
                break;
        }
    }
}
