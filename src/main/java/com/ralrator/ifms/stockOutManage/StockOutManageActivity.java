/*
 * Shows a paged, searchable list of outbound stock notices, filtered by whether they have been
 * processed, and opens work, check or post screens for each notice. onCreate sets up the header
 * toggle and the search box, then initList wires the pull-to-refresh and load-more listeners,
 * binds the adapter and starts an automatic refresh. That refresh calls getList, which posts the
 * search text, the dealerFlag filter and the requested page. getList then replaces or extends the
 * shared data list and notifies the adapter. The toggle, the search action and an OK result from a
 * child screen each reload the list from page one.
 */
package com.ralrator.ifms.stockOutManage;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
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
import com.ralrator.ifms.models.StoreOut;
import com.ralrator.ifms.net.DataManager;
import com.ralrator.ifms.net.HttpSubscriber;
import com.ralrator.ifms.utils.MyHttpUtil;
import com.ralrator.ifms.utils.OverallFinal;
import com.ralrator.ifms.utils.T;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

public class StockOutManageActivity extends BaseActivity implements View.OnClickListener {

    /**
     * onActivityResult never checks these codes, so an OK result from either child screen triggers
     * the same reload.
     */
    private static final int REQUEST_CODE_OUT_WORK = 1001;
    private static final int REQUEST_CODE_QUALITY= 1000;


    private ListView listView; //配货列表
    private CommonAdapter<StoreOut>commonAdapter;
    /**
     * Starts at 1 to match the left tab, which initView marks selected; getList turns it into the
     * bprint filter.
     */
    private int dealerFlag=1; //0 未办单 1 已办单
    private EditText content;
    private RefreshLayout refreshLayout;

    /**
     * getList clears and refills this same list object, then calls notifyDataSetChanged, so the
     * adapter built in initList keeps showing current rows.
     */
    private List<StoreOut> data=new ArrayList<>();




    /**
     * Last page loaded successfully; it changes only when a response has code 0, so a failed
     * load-more retries the same next page.
     */
    private int page=1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stockout_manage);
        setSelectedActionBar();

        // initList calls methods on refreshLayout, which initView assigns, so initView must run
        // first or those calls hit a null field.
        initView();
        initList();
    }
    private void initView() {
        tvLeft.setSelected(true);
        tvLeft.setText("已办单");
        tvRight.setText("未办单");

        tvLeft.setOnClickListener(this);
        tvRight.setOnClickListener(this);
        content=findViewById(R.id.content);
        content.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search key reloads from page one through initList, using whatever text is in
                // the box at that moment.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    initList();
                    //影藏键盘
                    KeyboardUtils.hideSoftInput(StockOutManageActivity.this);

                    return true;
                }
                return false;
            }
        });
        refreshLayout=findViewById(R.id.refresh);
        content.setOnEditorActionListener((v,actionId,event)->{
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        initList();
                        //影藏键盘
                        KeyboardUtils.hideSoftInput(StockOutManageActivity.this.content);

                        return true;
                    }
                    return false;

        });




    }



    private void initList() {
        // Registers the refresh and load-more listeners before autoRefresh is called at the end of
        // this method, so that first refresh reaches getList.
        refresh();

        listView=findViewById(R.id.list);
        commonAdapter=new CommonAdapter<StoreOut>(this,data,R.layout.item_stock_out) {
            @Override
            public void convert(ViewHolder holder, StoreOut bean) {
                // Each row shows only its label when the value is null or whitespace, otherwise
                // the label followed by the value.
                holder.setText(R.id.product_order, StringUtils.isTrimEmpty(bean.getServiceTypeName())?"未知类型订单":bean.getServiceTypeName());
                holder.setText(R.id.stock_out_order, StringUtils.isTrimEmpty(bean.getId())?"出库通知单：":"出库通知单："+bean.getId());
                holder.setText(R.id.erp_order, StringUtils.isTrimEmpty(bean.getErpCode())?"订单号：":"订单号："+bean.getErpCode());
                holder.setText(R.id.car_id, StringUtils.isTrimEmpty(bean.getPlateNum())?"车牌号：":"车牌号："+bean.getPlateNum());
                holder.setText(R.id.phone, StringUtils.isTrimEmpty(bean.getContactTel())?"司机电话：":"司机电话："+bean.getContactTel());
                holder.setText(R.id.create_time, StringUtils.isTrimEmpty(bean.getMeetTime())?"预约时间：":"预约时间："+bean.getMeetTime());
                holder.setText(R.id.factory, StringUtils.isTrimEmpty(bean.getFactoryName())?"公司：":"公司："+bean.getFactoryName());
                holder.setText(R.id.enter_status, StringUtils.isTrimEmpty(bean.getIsPrint())?"是否办单：":"是否办单："+bean.getIsPrint());

                    holder.setText(R.id.tvLocation,
                        StringUtils.isTrimEmpty(bean.getBeginAddr())?"发货地：":"发货地："+bean.getBeginAddr());
                    holder.setText(R.id.tvCustomName,
                        StringUtils.isTrimEmpty(bean.getCustomerName())?"客户名称：":"客户名称："+bean.getCustomerName());
                    holder.setText(R.id.ok_status, StringUtils.isTrimEmpty(bean.getOutStatusName())?"":
                         bean.getOutStatusName());
                //根据出库状态适配不同样式
                if (bean.getOutStatusName()!=null){
                    switch (bean.getOutStatusName()){
                        case "待作业":holder.setBackgroundRes(R.id.ok_status,R.drawable.order_kind_border_no);
                        break;
                        case "部分作业": holder.setBackgroundRes(R.id.ok_status,R.drawable.order_kind_border_part);
                        break;
                        case "质检确认": holder.setBackgroundRes(R.id.ok_status,R.drawable.order_kind_border_five);
                        break;
                        case "全部作业": holder.setBackgroundRes(R.id.ok_status,R.drawable.order_kind_border_complete);
                        break;
                        default:holder.setBackgroundRes(R.id.ok_status,R.color.white); break;
                    }
                }else{
                    holder.setBackgroundRes(R.id.ok_status,R.color.white);
                }




                // Each button sets the shared singleton flag to "0" and passes the notice id. Work
                // and check start for a result, so an OK return reloads the list; post uses
                // startActivity, so returning from it does not reload.
                holder.setOnClickListener(R.id.stock_out, v->{
                    OverallFinal.getInstance().setCkHome("0");
                    startActivityForResult( new Intent(StockOutManageActivity.this, StockOutWorkActivity.class)
                            .putExtra("id", bean.getId()).putExtra("from","normal"),REQUEST_CODE_OUT_WORK );


                });
                holder.setOnClickListener(R.id.location,v->{
                    OverallFinal.getInstance().setCkHome("0");
                    startActivityForResult(new Intent(StockOutManageActivity.this,StockOutCheckActivity.class)
                    .putExtra("id",bean.getId()).putExtra("flag","check"),REQUEST_CODE_QUALITY);
                });
                holder.setOnClickListener(R.id.ok, v -> {
                    OverallFinal.getInstance().setCkHome("0");
                    startActivity(new Intent(StockOutManageActivity.this,StockOutCheckActivity.class)
                    .putExtra("id",bean.getId()).putExtra("flag","post"));

                });

                // Buttons are hidden per missing role, and the whole bottom bar is hidden only
                // when the user holds none of the four storeout roles.
                if (!T.haveRole("wms:storeout:work")){
                    holder.setVisible(R.id.stock_out, false);

                }
                if (!T.haveRole("wms:storeout:check")){
                    holder.setVisible(R.id.location,false);
                }
                if (!T.haveRole("wms:storeout:post")){
                    holder.setVisible(R.id.ok,false);
                }
                if (!(T.haveRole("wms:storeout:work")||T.haveRole("wms:storeout:check")||T.haveRole("wms:storeout:post")||T.haveRole("wms:storeout:out"))){
                    holder.setVisible(R.id.bottom,false);
                }


            }
        };

        listView.setAdapter(commonAdapter);
        // Fires the refresh listener registered in refresh(), which calls getList(false) and loads
        // page one.
        refreshLayout.autoRefresh();
    }


    private void refresh() {
        // Pull-down reloads from page one; pulling up requests the page after the last one loaded.
        refreshLayout.setOnRefreshListener( v-> getList(false));

        refreshLayout.setOnLoadMoreListener( v-> getList(true));


    }

    private void getList(boolean isMore) {
        // For example, with page 2 a load-more requests page 3, while a refresh always requests
        // page 1 whatever page holds.
        final int reqPage=isMore?page+1:1;

        String search=content.getText().toString();


        JSONObject obj=new JSONObject();
        try {
            // bfinish and sourceType are fixed; only the search text, bprint and the page vary
            // between requests.
            obj.put("searchValue",search);
            obj.put("bfinish","1");
            obj.put("sourceType","配载");
            // dealerFlag 0 sends bprint "否" and 1 sends "是".
            if (dealerFlag==0){ //0未办单，1已办单
                obj.put("bprint","否");
            }else{
                obj.put("bprint","是");
            }


            obj=MyHttpUtil.getJsonObjWithPage(obj,reqPage);
            //配载订单列表获取
            DataManager manager=new DataManager(this);
            Observable<String> result= manager.loadPostJsonInfoWithJson("http://wms-test.example/a//api/wms/storeOut/list",obj.toString());
            result.subscribe(new HttpSubscriber<String>() {
                @Override
                public void onNext(String s) {

                    // Both calls run on every response so that whichever indicator is active
                    // stops. They come before parsing, so an error code also ends the spinner.
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();



                    BaseResponsePage<StoreOut> response=JSONObject.parseObject(s,new TypeReference<BaseResponsePage<StoreOut>>(){});
                    //解析
                    if (response.getCode()==0){
                        // page moves to reqPage before the append check. For example, with page 2
                        // a load-more requests 3; if the server reports pageNum 3 the rows are
                        // appended, and if it reports another number nothing is added but page
                        // still becomes 3.
                        page=reqPage;
                        List<StoreOut> result=  response.getData().getList();
                        if (isMore){
                            if (response.getData().getPageNum()==reqPage){

                                data.addAll(result);

                            }
                        }else{
                            // A refresh replaces all rows and scrolls back to the top.
                            data.clear();
                            data.addAll(result);
                            listView.setSelection(0);
                        }


                        commonAdapter.notifyDataSetChanged();


                    }else {
                        // On a non-zero code the server message is shown and the current rows stay
                        // as they were.
                        ToastUtils.showLong(response.getMsg());
                    }

                }
            });





        } catch (JSONException e) {
            // A JSON failure while building the request only logs it, and no request is sent.
            e.printStackTrace();
        }



    }




    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_seg_left:
                // Tapping the already selected tab returns early, so it does not reload.
                if (dealerFlag==1) return;
                dealerFlag=1;
                tvLeft.setSelected(true);
                tvRight.setSelected(false);
                // autoRefresh goes through the refresh listener, so the new bprint filter loads
                // from page one.
                refreshLayout.autoRefresh();


                break;
            case R.id.tv_seg_right:
                if (dealerFlag==0) return;
                dealerFlag=0;
                tvLeft.setSelected(false);
                tvRight.setSelected(true);
                refreshLayout.autoRefresh();



                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode alone decides; the request code and the returned intent are ignored.
        if (resultCode==RESULT_OK){
            refreshLayout.autoRefresh();

        }
    }
}
