/*
 * Shows the stock locations from which an outbound item can be taken, and opens
 * AddStockOutActivity either for a chosen location or for a manual entry. onCreate calls initView,
 * which reads the intent extras and builds the progress dialog, and then initList, which starts
 * the request and binds the list. The response fills the shared data list in place and then
 * notifies the adapter. Both ways of leaving the screen forward the same intent extras, and
 * onDestroy cancels any pending request.
 */
package com.ralrator.ifms.stockOutManage;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.ixvinor.util.ProgressUtil;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.ralrator.ifms.BaseActivity;
import com.ralrator.ifms.CommonAdapter;
import com.ralrator.ifms.R;
import com.ralrator.ifms.ViewHolder;
import com.ralrator.ifms.models.BaseResponseObject;
import com.ralrator.ifms.models.StoreInItem;
import com.ralrator.ifms.net.DataManager;
import com.ralrator.ifms.net.HttpSubscriber;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;

public class SelectOutLocateRecordActivity extends BaseActivity {

    /**
     * These fields hold the intent extras read once in initView and forwarded unchanged to
     * AddStockOutActivity by both click handlers.
     */
    private String material_name;
    private String factoryCode;
    private String actualFactory;
    private ListView listView;
    /**
     * Created once in the constructor and never reassigned, so the adapter and the response
     * handler always work on the same list instance.
     */
    private List<StoreInItem> data;
    private CommonAdapter<StoreInItem> commonAdapter;
    private String id;
    private String materialId;
    private String tobeTookNum;
    private String isTookNum;
    private String isLocatedNum;
    private String materialPw;
    private String materialPwName;
    private String serviceType;
    private String unitName;
    private Dialog dialog;
    /**
     * Kept so that onDestroy can cancel a request that is still in flight.
     */
    private Subscription subscription;

    public SelectOutLocateRecordActivity() {
        data = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_out_locate_record);
        setCustomActionBar();
        setTitle("选择定位记录");
        initView();
        initList();
    }

    @Override
    protected void onDestroy() {
        // This stays null if getList threw before subscribing.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        super.onDestroy();
    }

    /**
     * This must run before initList, because getList shows the dialog created here.
     */
    private void initView() {
        add.setVisibility(View.INVISIBLE);
        scan.setVisibility(View.INVISIBLE);
        dialog = ProgressUtil.createDialog(this, "请稍候");
        id = getIntent().getStringExtra("id");
        materialId = getIntent().getStringExtra("materialId");
        material_name = getIntent().getStringExtra("material_name");
        factoryCode = getIntent().getStringExtra("factoryCode");
        actualFactory = getIntent().getStringExtra("actualFactory");
        tobeTookNum = getIntent().getStringExtra("tobeTookNum");
        isTookNum = getIntent().getStringExtra("isTookNum");
        isLocatedNum = getIntent().getStringExtra("isLocatedNum");
        materialPw = getIntent().getStringExtra("materialPw");
        materialPwName = getIntent().getStringExtra("materialPwName");
        serviceType = getIntent().getStringExtra("serviceType");
        unitName = getIntent().getStringExtra("unitName");
        // Manual entry sends operateFlag "add" with no itemId or num, unlike a row click, which
        // sends "come" with the chosen record's values.
        findViewById(R.id.add_work).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SelectOutLocateRecordActivity.this, AddStockOutActivity.class)
                        .putExtra("materialId", materialId)
                        .putExtra("material_name", material_name)
                        .putExtra("factoryCode", factoryCode)
                        .putExtra("actualFactory", actualFactory)
                        .putExtra("operateFlag", "add")
                        .putExtra("allId", getIntent().getStringExtra("allId"))
                        .putExtra("from", getIntent().getStringExtra("from"))
                        .putExtra("tobeTookNum", tobeTookNum)
                        .putExtra("isTookNum", isTookNum)
                        .putExtra("isLocatedNum", isLocatedNum)
                        .putExtra("id", id)
                        .putExtra("materialPw", materialPw)
                        .putExtra("materialPwName", materialPwName)
                        .putExtra("serviceType", serviceType)
                        .putExtra("unitName", unitName)
                );
            }
        });
    }

    /**
     * getList runs before the adapter is built, and the response handler later uses both listView
     * and commonAdapter.
     */
    private void initList() {
        getList();
        listView = findViewById(R.id.list);
        // The adapter keeps a reference to data, so later in-place changes to that list show up
        // after notifyDataSetChanged.
        commonAdapter = new CommonAdapter<StoreInItem>(this, data, R.layout.item_select_locate_record_info) {
            @Override
            public void convert(ViewHolder holder, final StoreInItem bean) {
                // Each label keeps its prefix when the value is blank, so every row shows the same
                // set of captions.
                holder.setText(R.id.sto_locate, "库位:" + bean.getPlaceCode());
                holder.setText(R.id.num, StringUtils.isTrimEmpty(String.valueOf(bean.getLocateNum())) ? "数量:" : "数量:" + bean.getLocateNum());
                holder.setText(R.id.stock_type, StringUtils.isTrimEmpty(bean.getStockTypeName()) ? "库存类型:" : "库存类型:" + bean.getStockTypeName());
                holder.setText(R.id.stock_status, StringUtils.isTrimEmpty(bean.getStockStatusName()) ? "库存状态:" : "库存状态:" + bean.getStockStatusName());
                holder.setText(R.id.supplyName, StringUtils.isTrimEmpty(bean.getSupplyName()) ? "供应商:" : "供应商:" + bean.getSupplyName());
                holder.setText(R.id.material_spec, StringUtils.isTrimEmpty(bean.getMaterialSpecName()) ? "规格:" : "规格:" + bean.getMaterialSpecName());
                holder.setText(R.id.brand, StringUtils.isTrimEmpty(bean.getMaterialOriginName()) ? "品牌产地:" : "品牌产地:" + bean.getMaterialOriginName());
                holder.setOnClickListener(R.id.working, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A row click passes the record's id as itemId and its located quantity,
                        // turned into a string, as num, so the next screen starts from that
                        // location.
                        startActivity(new Intent(SelectOutLocateRecordActivity.this, AddStockOutActivity.class)
                                .putExtra("materialId", materialId)
                                .putExtra("material_name", material_name)
                                .putExtra("factoryCode", factoryCode)
                                .putExtra("actualFactory", actualFactory)
                                .putExtra("itemId", bean.getId())
                                .putExtra("id", id)
                                .putExtra("operateFlag", "come")
                                .putExtra("allId", getIntent().getStringExtra("allId"))
                                .putExtra("from", getIntent().getStringExtra("from"))
                                .putExtra("tobeTookNum", tobeTookNum)
                                .putExtra("isTookNum", isTookNum)
                                .putExtra("isLocatedNum", isLocatedNum)
                                .putExtra("num", String.valueOf(bean.getLocateNum()))
                                .putExtra("materialPw", materialPw)
                                .putExtra("materialPwName", materialPwName)
                                .putExtra("serviceType", serviceType)
                                .putExtra("unitName", unitName)
                        );
                    }
                });
            }
        };
        listView.setAdapter(commonAdapter);
    }

    private void getList() {
        // The endpoint takes a JSON body whose only key, itemId, holds the id extra of the current
        // outbound item.
        String url = "http://test.wms.example/a//api/wms/storeoutItem/outLocateList";
        JSONObject json = new JSONObject();
        // The dialog is shown before the request and dismissed in both onNext and onError, so it
        // closes on either outcome.
        dialog.show();
        try {
            json.put("itemId", id);
            DataManager dataManager = new DataManager(this);
            Observable<String> observable = dataManager.loadPostJsonInfoWithJson(url, json.toString());
            // The returned subscription is stored for onDestroy.
            subscription = observable.subscribe(new HttpSubscriber<String>() {
                @Override
                public void onNext(String s) {
                    // The response string is parsed with a TypeReference, so that the generic list
                    // of StoreInItem survives type erasure.
                    dialog.dismiss();
                    BaseResponseObject<List<StoreInItem>> baseResponse = JSONObject.parseObject(s,
                            new TypeReference<BaseResponseObject<List<StoreInItem>>>() {
                            });
                    // A code of 0 means success, and any other code shows the server's message
                    // while leaving the current list unchanged.
                    if (baseResponse.getCode() == 0) {
                        List<StoreInItem> listBeans = baseResponse.getData();
                        // The list contents are replaced in place rather than the list being
                        // swapped, because the adapter holds this exact list object.
                        data.clear();
                        data.addAll(listBeans);
                        // The list scrolls back to the first row, so a refreshed result always
                        // starts at its top.
                        listView.setSelection(0);
                        commonAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.showLong(baseResponse.getMsg());
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    dialog.dismiss();
                    // The exception's toString, which gives its class name and message, is shown
                    // as a long toast.
                    ToastUtils.showLong(e.toString());
                }
            });
        } catch (JSONException e) {
            // Only a failure while building the JSON body ends up here; network errors go to
            // onError instead.
            e.printStackTrace();
        }
    }

}
