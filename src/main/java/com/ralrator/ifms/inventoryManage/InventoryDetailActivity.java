/*
 * Shows the items of one stock check, lets the user type a counted quantity for each, and posts
 * all counts back. onCreate reads the check id, mode and status from the launching intent, then
 * wires the pull-to-refresh handlers and the adapter. It then starts an automatic refresh that
 * fetches the check's items into the shared data list the adapter renders. Typed counts reach the
 * items in two ways: a row's EditText writes its text back when it loses focus, and save() copies
 * the text of every visible row before building the request. A successful save closes the screen.
 */
package com.ralrator.ifms.inventoryManage;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.ixvinor.util.ProgressUtil;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.ralrator.ifms.BaseActivity;
import com.ralrator.ifms.CommonAdapter;
import com.ralrator.ifms.R;
import com.ralrator.ifms.ViewHolder;
import com.ralrator.ifms.models.BaseResponse;
import com.ralrator.ifms.models.BaseResponsePage;
import com.ralrator.ifms.models.InventoryDetail;
import com.ralrator.ifms.net.DataManager;
import com.ralrator.ifms.net.HttpSubscriber;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONArray;

import rx.Observable;

public class InventoryDetailActivity extends BaseActivity implements View.OnClickListener{

    private TextView wareName;
    private TextView wareCode;
    /**
     * Backing list for the adapter; getList clears and refills this same instance and then
     * notifies the adapter, so it is never reassigned.
     */
    private List<InventoryDetail> data = new ArrayList<>();
    private CommonAdapter<InventoryDetail> commonAdapter;
    private ListView listView;
    private RefreshLayout refreshLayout;
    private String checkId;
    /**
     * Page number sent in the request; getList resets it to 1 on refresh and adds 1 on load-more,
     * so 1 becomes 2.
     */
    private int page = 1;
    private String checkMode;
    private String status;
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inventory_detail);
        setCustomActionBar();
        setTitle("盘点明细");
        dialog = ProgressUtil.createDialog(this,"请稍候");
        initView();
        initList();
    }

    private void initView(){
        add.setVisibility(View.INVISIBLE);
        scan.setVisibility(View.INVISIBLE);
        wareName = findViewById(R.id.ware_name);
        wareCode = findViewById(R.id.ware_code);

        // Header shows the warehouse name followed by its code in parentheses, so name A and code
        // 01 give 仓库:A(01); a missing extra is concatenated as the text null.
        wareName.setText("仓库:"+getIntent().getStringExtra("wareName")+"("+getIntent().getStringExtra("wareCode")+")");
        checkId = getIntent().getStringExtra("checkId");
        checkMode = getIntent().getStringExtra("checkMode");
        status = getIntent().getStringExtra("status");

        refreshLayout = findViewById(R.id.refresh);
        findViewById(R.id.save_ok).setOnClickListener(this);
    }

    private void initList(){
        // Registers the refresh and load-more listeners before autoRefresh below fires them; this
        // uses refreshLayout, so initView must run first.
        refresh();
        listView = findViewById(R.id.list);
        commonAdapter = new CommonAdapter<InventoryDetail>(this, data, R.layout.item_inventory_detail) {
            @Override
            public void convert(ViewHolder holder, InventoryDetail bean) {
                holder.setVisible(R.id.item_no,true);
                // Row numbers are 1-based: position 0 shows 1.
                holder.setText(R.id.item_no,""+(holder.getPosition()+1));

                //产品编码
                holder.setText(R.id.tvMaterialId, StringUtils.isTrimEmpty(bean.getMaterialCode()) ? "产品编码：" : "产品编码：" + bean.getMaterialCode());
                //产品名称
                holder.setText(R.id.tvMaterialName, StringUtils.isTrimEmpty(bean.getMaterialName()) ? "产品名称：" : "产品名称：" + bean.getMaterialName());
                //规格
                holder.setText(R.id.tvStandard, StringUtils.isTrimEmpty(bean.getModel()) ? "规格：" : "规格：" + bean.getModel());
                //包重
                holder.setText(R.id.tvBagWeight, StringUtils.isTrimEmpty(bean.getWeightName()) ? "包重：" : "包重：" + bean.getWeightName());
                //库存状态
                holder.setText(R.id.tvStockStatus, StringUtils.isTrimEmpty(bean.getProductGradeName()) ? "库存状态：" : "库存状态：" + bean.getProductGradeName());
                //入库批次
                holder.setText(R.id.tvStoreInBatch, StringUtils.isTrimEmpty(bean.getInBatch()) ? "入库批次：" : "入库批次：" + bean.getInBatch());
                //发货批次
                holder.setText(R.id.tvStoreOutBatch, StringUtils.isTrimEmpty(bean.getOutBatch()) ? "发货批次：" : "发货批次：" + bean.getOutBatch());
                //供货厂家
                holder.setText(R.id.supplyName, StringUtils.isTrimEmpty(bean.getSupplyName()) ? "供货厂商：" : "供货厂商：" + bean.getSupplyName());
                holder.setText(R.id.tvCustomerName, StringUtils.isTrimEmpty(bean.getCustomerName()) ? "备货客户：" : "备货客户：" + bean.getCustomerName());
                //仓库／储位
                holder.setText(R.id.tvStore, "储位：" + (StringUtils.isTrimEmpty(bean.getWareName()) ? "" : bean.getWareName()) + (StringUtils.isTrimEmpty(bean.getPlaceCode()) ? "" : bean.getPlaceCode()));
                //生产日期
                holder.setText(R.id.tvProductDate, StringUtils.isTrimEmpty(bean.getProduceDate()) ? "生产日期：" : "生产日期：" + bean.getProduceDate());
                //失效日期
                holder.setText(R.id.tvEffectiveDate, StringUtils.isTrimEmpty(bean.getInvalidDate()) ? "失效日期：" : "失效日期：" + bean.getInvalidDate());
                //数量
                holder.setText(R.id.tvNum, StringUtils.isTrimEmpty(bean.getStockNum()) ? "库存数量：" : "库存数量：" + bean.getStockNum());
                // The count field is always reset from the item's stored count, or to empty, so a
                // recycled row does not keep the previous item's typed text.
                holder.setText(R.id.check_num, StringUtils.isTrimEmpty(bean.getCheckNum()) ? "" : bean.getCheckNum());
                EditText check_num = (EditText) holder.getConvertView().findViewById(R.id.check_num);
                // Each bind sets a new listener that replaces the old one, so the row writes its
                // text back only into the item it currently shows, and only when focus leaves the
                // field.
                check_num.setOnFocusChangeListener((v,hasFocus)->{
                    if (!hasFocus){
                        bean.setCheckNum(check_num.getText().toString());
                    }
                });

            }
        };

        listView.setAdapter(commonAdapter);
        // Fires the refresh listener, which loads page 1 through getList(false).
        refreshLayout.autoRefresh();

    }


    private void getList(boolean b){
        // b true loads the next page; false reloads from page 1.
        if(b) {
            page++;
        }else {
            page = 1;
        }
        JSONObject json = new JSONObject();
        JSONObject pageJson = new JSONObject();
        try {
            json.put("checkId",checkId);
            pageJson.put("pageNum", page);
            // A page size of 10000 asks for up to 10000 items of the check in a single page.
            pageJson.put("pageSize", "10000");
            json.put("pageInfo", pageJson);

            DataManager dataManager = new DataManager(this);
            final Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://sftest.example/a//api/wms/checkstock/getItemList", json.toString());

            observable.subscribe(new HttpSubscriber<String>() {
                @Override
                public void onNext(String s) {
                    // Both indicators are stopped because either gesture may have started this
                    // request.
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    BaseResponsePage<InventoryDetail> baseResponse = JSONObject.parseObject(s, new TypeReference<BaseResponsePage<InventoryDetail>>(){});
                    if(baseResponse.getCode() == 0){
                        List<InventoryDetail> list = baseResponse.getData().getList();
                        // The response rows replace the current ones rather than being appended,
                        // and the list then scrolls back to the top.
                        data.clear();
                        data.addAll(list);
                        listView.setSelection(0);
                        commonAdapter.notifyDataSetChanged();
                    }else{
                        ToastUtils.showLong(baseResponse.getMsg());
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    ToastUtils.showLong(e.toString());
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        //保存
        if(v.getId() == R.id.save_ok){
            listView.setFocusable(true);
            listView.setFocusableInTouchMode(true);
            save();
        }
    }


    /**
     * Only a check whose status is not "已完成" can be saved. Every row is sent, and each needs a
     * non-empty count.
     */
    public void save(){
        if(status.equals("已完成")){
            ToastUtils.showLong("已完成，不能再次保存!");
            return;
        }
        JSONArray list = new JSONArray();
        dialog.show();
        try {
        // Visible rows hand their typed counts to their items first; then every item is sent.
        for(int i=0;i<listView.getChildCount();i++){
            LinearLayout linearLayout = (LinearLayout) listView.getChildAt(i);
            EditText check_num = linearLayout.findViewById(R.id.check_num);
            // Child views are only the rows on screen and are recycled, so child i maps to item
            // firstVisiblePosition + i; with item index 4 at the top, child 2 updates item 6. This
            // also picks up the row still holding focus, whose focus listener has not fired yet.
            data.get(listView.getFirstVisiblePosition() + i).setCheckNum(check_num.getText().toString());
        }
        for(int i=0;i<data.size();i++){
            JSONObject obj = new JSONObject();
            String checkNum = data.get(i).getCheckNum();
            // Validation stops at the first empty count: item index 2 shows 第3行盘点数量不能为空, and the
            // dialog is dismissed before returning.
            if(checkNum==null || checkNum.length()==0){
                ToastUtils.showLong("第"+ (i+1)+"行盘点数量不能为空");
                dialog.dismiss();
                return;
            }
                // Each entry carries the typed count as text, the check id and the item id.
                obj.put("checkNum",checkNum);
                obj.put("checkId",checkId);
                obj.put("id",data.get(i).getId());
                list.add(obj);
        }
        DataManager dataManager = new DataManager(this);
        // The request body is a bare JSON array; with no items it is [].
        final Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://sftest.example/a//api/wms/checkstock/editItemList", list.toString());

            observable.subscribe(new HttpSubscriber<String>() {
                @Override
                public void onNext(String s) {
                    dialog.dismiss();
                    BaseResponse baseResponse = JSONObject.parseObject(s, BaseResponse.class);
                    // On success the message is shown and the screen closes; otherwise it stays
                    // open with the edits in place.
                    if(baseResponse.getCode() == 0){
                        ToastUtils.showLong(baseResponse.getMsg());
                        finish();
                    }else{
                        ToastUtils.showLong(baseResponse.getMsg());
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                 // The progress dialog is closed so the screen can be used again.
                 dialog.dismiss();
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



    private void refresh(){
        refreshLayout.setOnRefreshListener((iRefreshLayout) -> {
            // Pull-to-refresh reloads from page 1.
            getList(false);
        });
        refreshLayout.setOnLoadMoreListener((iRefreshLayout) -> {
            getList(true);
        });
        // Load-more is disabled, so the pull-up gesture does not reach the listener registered
        // above.
        refreshLayout.setEnableLoadMore(false);
    }
}
