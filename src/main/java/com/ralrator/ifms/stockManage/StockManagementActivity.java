/*
 * Shows inbound notice orders whose sourceType is "配载", split into two tabs that differ only in
 * the bprint filter sent to the server. The left tab (dealerFlag 1) sends "是" and the right tab
 * (dealerFlag 0) sends "否". Switching tabs or pulling down reloads page 1, and pulling up appends
 * the next page. Each row shows the order details, a colored status badge and role-gated action
 * buttons. An EventBus bean named "刷新" rebuilds and reloads the list; the screen registers in
 * onCreate and unregisters in onDestroy.
 */
package com.ralrator.ifms.stockManage;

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
import com.blankj.utilcode.util.ToastUtils;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.ralrator.ifms.BaseActivity;
import com.ralrator.ifms.CommonAdapter;
import com.ralrator.ifms.R;
import com.ralrator.ifms.ViewHolder;
import com.ralrator.ifms.bean.Bean;
import com.ralrator.ifms.models.BaseResponsePage;
import com.ralrator.ifms.models.StoreIn;
import com.ralrator.ifms.net.DataManager;
import com.ralrator.ifms.net.HttpSubscriber;
import com.ralrator.ifms.utils.MyHttpUtil;
import com.ralrator.ifms.utils.MyStringUtils;
import com.ralrator.ifms.utils.OverallFinal;
import com.ralrator.ifms.utils.T;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;

public class StockManagementActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Rows backing the adapter. They are replaced on refresh and extended on load-more, and each
     * change is followed by notifyDataSetChanged.
     */
    private List<StoreIn> data = new ArrayList<>();
    private CommonAdapter<StoreIn> commonAdapter;
    private RefreshLayout refreshLayout;
    private EditText content;
    /**
     * One-based page of the most recent request. It is reset to 1 on refresh and advanced before
     * each load-more.
     */
    private int page = 1;
    private ListView listView;
    /**
     * Selected tab: 1 for the left tab (the default) and 0 for the right one. getList maps it to
     * the bprint filter.
     */
    private int dealerFlag = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_management);

        setSelectedActionBar();
        // Registered here and removed in onDestroy, so refresh events arrive only while this
        // screen exists.
        EventBus.getDefault().register(this);
        initView();
        initList();
    }

    private void initView(){
        // The left tab starts selected to match the initial dealerFlag of 1.
        tvLeft.setSelected(true);
        tvLeft.setText("已办单");
        tvRight.setText("未办单");
        tvLeft.setOnClickListener(this);
        tvRight.setOnClickListener(this);
        content = findViewById(R.id.content);
        refreshLayout = findViewById(R.id.refresh);
        // The keyboard search key rebuilds the adapter and triggers a refresh, so the typed text
        // goes out as searchValue from page 1.
        content.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                initList();
                KeyboardUtils.hideSoftInput(StockManagementActivity.this);
                return true;
            }
            return false;
        });
    }
    /**
     * Attaches the load listeners, creates a new adapter over data and starts an animated refresh
     * that calls getList(false). Search and the refresh event both call it again.
     */
    private void initList(){
        refresh();
        listView = findViewById(R.id.list);
        commonAdapter = new CommonAdapter<StoreIn>(StockManagementActivity.this,data, R.layout.item_stock_management) {
            @Override
            public void convert(ViewHolder holder,StoreIn bean) {
                // Each field goes through MyStringUtils.isNull with a fallback text as its second
                // argument: "未知类型订单" for the order type and an empty string elsewhere.
                holder.setText(R.id.product_order, MyStringUtils.isNull(bean.getServiceTypeName(),"未知类型订单"));
                holder.setText(R.id.stock_in_order,"入库通知单："+ MyStringUtils.isNull(bean.getId(),""));
                holder.setText(R.id.erp_order,"ERP订单号："+ MyStringUtils.isNull(bean.getErpCode(),""));
                holder.setText(R.id.car_id,"车牌号："+ MyStringUtils.isNull(bean.getPlateNum(),""));
                holder.setText(R.id.phone,"司机电话："+ MyStringUtils.isNull(bean.getContactTel(),""));
                holder.setText(R.id.create_time,"创建时间："+ MyStringUtils.isNull(bean.getCreateTime(),""));
                holder.setText(R.id.factory,"公司："+MyStringUtils.isNull(bean.getFactoryName(),""));
                holder.setText(R.id.enter_status,"是否入厂："+MyStringUtils.isNull(bean.getIsEnter(),""));
                holder.setText(R.id.ok_status, MyStringUtils.isNull(bean.getInStatusName(),""));
                // The badge drawable follows inStatus "1" to "4". Any other code, or a missing
                // status or status name, gets the default border.
                if(bean.getInStatusName() !=null && bean.getInStatus() !=null){
                    switch (bean.getInStatus()){
                        case "1":
                            holder.setBackgroundRes(R.id.ok_status, R.drawable.order_kind_border_complete);
                            break;
                        case "2":
                            holder.setBackgroundRes(R.id.ok_status, R.drawable.order_kind_border_part);
                            break;
                        case "3":
                            holder.setBackgroundRes(R.id.ok_status, R.drawable.order_kind_border_four);
                            break;
                        case "4":
                            holder.setBackgroundRes(R.id.ok_status, R.drawable.order_kind_border_five);
                            break;
                        default:
                            holder.setBackgroundRes(R.id.ok_status, R.drawable.order_kind_border_no);
                            break;
                    }
                }else{
                    holder.setBackgroundRes(R.id.ok_status, R.drawable.order_kind_border_no);
                }
                // Icons turn green only for an exact "Y"; null or any other value shows red.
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
                // Each action button sets rkHome on the OverallFinal singleton to "0", then starts
                // its screen with the row id. The two ReceiveOkActivity buttons differ only in
                // flag.
                holder.setOnClickListener(R.id.stock_in,v ->{
                    OverallFinal.getInstance().setRkHome("0");
                    startActivity(new Intent(StockManagementActivity.this, StockInWorkActivity.class)
                            .putExtra("id",bean.getId()));
                });
                holder.setOnClickListener(R.id.tvInOrder,v ->{
                    OverallFinal.getInstance().setRkHome("0");
                    startActivity(new Intent(StockManagementActivity.this, ReceiveOkActivity.class)
                            .putExtra("id",bean.getId())
                            .putExtra("flag","tvInOrder"));
                });
                holder.setOnClickListener(R.id.tvCreate,v ->{
                    OverallFinal.getInstance().setRkHome("0");
                    startActivity(new Intent(StockManagementActivity.this, ReceiveOkActivity.class)
                            .putExtra("id",bean.getId())
                            .putExtra("flag","tvCreate"));
                });
                //权限
                if(!T.haveRole("wms:storein:work")){
                    // Each button is hidden when the user lacks its own role.
                    holder.setVisible(R.id.stock_in,false);
                }
                if(!T.haveRole("wms:storein:receive")){
                    holder.setVisible(R.id.tvCreate,false);
                }
                if(!T.haveRole("wms:storein:in")){
                    holder.setVisible(R.id.tvInOrder,false);
                }
                // The whole bottom bar is hidden only when the user has none of the five storein
                // roles, including confirm and check, which gate no button here.
                if(!T.haveRole("wms:storein:work")&&!T.haveRole("wms:storein:confirm")&&!T.haveRole("wms:storein:receive")&&!T.haveRole("wms:storein:check")
                        &&!T.haveRole("wms:storein:in")){
                    holder.setVisible(R.id.bottom,false);
                }
            }
        };
        listView.setAdapter(commonAdapter);
        refreshLayout.autoRefresh();
    }
    private void refresh() {
        // Pull-down reloads page 1 and replaces the rows; pull-up fetches the next page and
        // appends it.
        refreshLayout.setOnRefreshListener(refreshLayout -> getList(false));
        refreshLayout.setOnLoadMoreListener(refresh -> getList(true));
    }
    private void getList(boolean isLoadMore) {
        if (isLoadMore) {
            // Advanced before sending, so both failure paths step it back and the next pull-up
            // retries the same page.
            page++;
        } else {
            page = 1;
        }
        String search = content.getText().toString();
        JSONObject json = new JSONObject();
        try {
            json.put("searchValue", search);
            json.put("orderType","0");//入库通知单
            // bfinish, sourceType and orderType stay the same for every request; only searchValue,
            // bprint and the page change.
            json.put("bfinish","1");
            json.put("sourceType","配载");
            // dealerFlag 0 (right tab) sends "否", and 1 sends "是".
            if(dealerFlag == 0){
                json.put("bprint","否");
            }else{
                json.put("bprint","是");
            }
            // The filter and page go through MyHttpUtil.getJsonObjWithPage to form the posted
            // body.
            JSONObject object = MyHttpUtil.getJsonObjWithPage(json, page);
            DataManager dataManager = new DataManager(this);
            Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://test-server.example/a//api/wms/storein/list", object.toString());
            observable.subscribe(new HttpSubscriber<String>() {
                @Override
                public void onNext(String s) {
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    BaseResponsePage<StoreIn> baseResponse = JSONObject.parseObject(s,
                            new TypeReference<BaseResponsePage<StoreIn>>() {});
                    // Code 0 is success; otherwise the server message is shown as a toast.
                    if (baseResponse.getCode() == 0) {
                        List<StoreIn> list = baseResponse.getData().getList();
                        if (isLoadMore) {
                            // A load-more reply is appended only when its page number equals the
                            // current page. A reply that arrives after a pull-to-refresh has reset
                            // page to 1 is dropped.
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
                        // Steps back the page advanced for this load-more. For example, a rejected
                        // page 3 returns page to 2, so the next pull-up asks for 3 again.
                        if (isLoadMore) {
                            page--;
                        }
                        ToastUtils.showLong(baseResponse.getMsg());
                    }
                }

                @Override
                public void onError(Throwable e) {
                    if (isLoadMore) {
                        page--;
                    }
                    super.onError(e);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Runs on the main thread. A bean whose name is "刷新" rebuilds the adapter and reloads from
     * page 1; any other name is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(Bean bean) {
        if (bean.getName().equals("刷新")) {
            initList();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guarded so unregistering is skipped when this screen is not registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
    @Override
    public void onClick(View v) {
        // Tapping the tab that is already selected returns early, so no reload starts. Otherwise
        // the flag and the selection states flip, and autoRefresh reloads page 1 with the new
        // bprint value.
        switch (v.getId()) {
            case R.id.tv_seg_left:
                if (dealerFlag == 1) return;
                dealerFlag = 1;
                tvLeft.setSelected(true);
                tvRight.setSelected(false);
                refreshLayout.autoRefresh();
                break;
            case R.id.tv_seg_right:
                if (dealerFlag == 0) return;
                dealerFlag = 0;
                tvLeft.setSelected(false);
                tvRight.setSelected(true);
                refreshLayout.autoRefresh();
                break;
            default:
                break;
        }
    }

}
