/*
 * Lists the placement records the server returns for one stock-in item and opens
 * AddStockInActivity for the item, either without a record (the add_work button) or with the
 * warehouse, area, place and quantity of a tapped record. Every launching-Intent extra read in
 * initView is forwarded to AddStockInActivity, and itemId also keys the list request. initList
 * calls getList, which shows a progress dialog and subscribes to the request; only afterwards does
 * initList assign listView and commonAdapter, which onNext uses. The response replaces the
 * contents of the shared data list and refreshes the adapter, and onDestroy unsubscribes the
 * stored subscription.
 */
package com.ralrator.ifms.stockManage;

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
import com.ralrator.ifms.models.LocateForTakeList;
import com.ralrator.ifms.net.DataManager;
import com.ralrator.ifms.net.HttpSubscriber;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;

public class SelectInLocateRecordActivity extends BaseActivity {

    /**
     * The same list instance is handed to commonAdapter, so getList must change its contents in
     * place rather than reassign it, or the adapter would keep showing the old list.
     */
    private List<LocateForTakeList> data = new ArrayList<LocateForTakeList>();
    private CommonAdapter<LocateForTakeList> commonAdapter; // 数据适配器
    private ListView listView;
    /**
     * Filled from the launching Intent in initView and passed on as extras. itemId is also sent as
     * workId, and it is the id inside the inItem JSON.
     */
    String material_name, itemId, allId, factoryCode, actualFactory,materialId;
    String tobeTookNum, isTookNum, isLocatedNum;
    String materialPw, materialPwName, serviceType, unitName;
    private Dialog dialog;
    private Subscription subscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_locate_record);
        setCustomActionBar();
        setTitle("选择定位记录");
        initView();
        initList();
    }

    @Override
    protected void onDestroy() {
        if (subscription != null) {
            subscription.unsubscribe();
        }
        super.onDestroy();
    }

    private void initView() {
        // add and scan are inherited fields; INVISIBLE hides them but keeps the space they take in
        // the layout.
        add.setVisibility(View.INVISIBLE);
        scan.setVisibility(View.INVISIBLE);
        itemId = getIntent().getStringExtra("itemId");
        materialId = getIntent().getStringExtra("materialId");
        material_name = getIntent().getStringExtra("material_name");
        factoryCode = getIntent().getStringExtra("factoryCode");
        actualFactory = getIntent().getStringExtra("actualFactory");
        allId = getIntent().getStringExtra("allId");
        tobeTookNum = getIntent().getStringExtra("tobeTookNum");
        isTookNum = getIntent().getStringExtra("isTookNum");
        isLocatedNum = getIntent().getStringExtra("isLocatedNum");
        materialPw = getIntent().getStringExtra("materialPw");
        materialPwName = getIntent().getStringExtra("materialPwName");
        serviceType = getIntent().getStringExtra("serviceType");
        unitName = getIntent().getStringExtra("unitName");
        // The "add" path sends the item only. The per-row path sends the item together with that
        // record's warehouse, area and place.
        findViewById(R.id.add_work).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // inItem(null) builds the JSON with the item fields only, so this path carries no
                // warehouse, area or place keys.
                startActivity(new Intent(SelectInLocateRecordActivity.this, AddStockInActivity.class)
                        .putExtra("materialId",materialId)
                        .putExtra("material_name", material_name)
                        .putExtra("factoryCode", factoryCode)
                        .putExtra("actualFactory", actualFactory)
                        .putExtra("inItem", inItem(null))
                        .putExtra("workId", itemId)
                        .putExtra("allId", allId)
                        .putExtra("tobeTookNum", tobeTookNum)
                        .putExtra("isTookNum", isTookNum)
                        .putExtra("isLocatedNum", isLocatedNum)
                        .putExtra("materialPw", materialPw)
                        .putExtra("materialPwName", materialPwName)
                        .putExtra("serviceType", serviceType)
                        .putExtra("unitName", unitName));
            }
        });
    }

    /**
     * getList starts the request before the adapter below exists, while the callbacks touch
     * listView and commonAdapter.
     */
    private void initList() {
        getList();
        //关联ListView
        listView = findViewById(R.id.list);
        commonAdapter = new CommonAdapter<LocateForTakeList>(this,
                data, R.layout.item_select_locate_record) {
            @Override
            public void convert(ViewHolder holder, LocateForTakeList bean) {
                holder.setText(R.id.sto_locate, "库位：" + bean.getPlaceCode());
                // When the trimmed text of locateNum is empty, only the label is shown.
                holder.setText(R.id.num, StringUtils.isTrimEmpty(String.valueOf(bean.getLocateNum())) ? "数量：" : ("数量：" + bean.getLocateNum()));
                holder.setOnClickListener(R.id.working, view -> {
                    // Null or whitespace-only location fields are sent as an empty string rather
                    // than left out. takeNum is the record's locateNum as text, which gives the
                    // next screen a starting quantity.
                    startActivity(new Intent(SelectInLocateRecordActivity.this, AddStockInActivity.class)
                            .putExtra("materialId",materialId)
                            .putExtra("material_name", material_name)
                            .putExtra("factoryCode", factoryCode)
                            .putExtra("actualFactory", actualFactory)
                            .putExtra("wareName", StringUtils.isTrimEmpty(bean.getWareName()) ? "" : bean.getWareName())
                            .putExtra("wareId", StringUtils.isTrimEmpty(bean.getWareCode()) ? "" : bean.getWareCode())
                            .putExtra("areaId", StringUtils.isTrimEmpty(bean.getAreaId()) ? "" : bean.getAreaId())
                            .putExtra("storageArea", StringUtils.isTrimEmpty(bean.getStorageArea()) ? "" : bean.getStorageArea())
                            .putExtra("placeCode", StringUtils.isTrimEmpty(bean.getPlaceCode()) ? "" : bean.getPlaceCode())
                            .putExtra("inItem", inItem(bean))
                            .putExtra("workId", itemId)
                            .putExtra("allId", allId)
                            .putExtra("takeNum", String.valueOf(bean.getLocateNum()))
                            .putExtra("tobeTookNum", tobeTookNum)
                            .putExtra("isTookNum", isTookNum)
                            .putExtra("isLocatedNum", isLocatedNum)
                            .putExtra("materialPw", materialPw)
                            .putExtra("materialPwName", materialPwName)
                            .putExtra("serviceType", serviceType)
                            .putExtra("unitName", unitName));
                });
            }
        };

        listView.setAdapter(commonAdapter);
    }

    /**
     * The item as AddStockInActivity reads it; a placement record also brings its warehouse, area
     * and place.
     */
    private String inItem(LocateForTakeList locate) {
        JSONObject item = new JSONObject();
        item.put("id", itemId);
        item.put("materialId", materialId);
        item.put("materialName", material_name);
        item.put("factoryCode", factoryCode);
        item.put("tobeTookNum", tobeTookNum);
        item.put("isTookNum", isTookNum);
        // Each key is copied from a record getter except areaCode, which takes the getStorageArea
        // value. With null (the add button) the JSON holds only the six item keys, for example
        // {"id":itemId,"materialId":...,"isTookNum":...}. With a record it also holds wareCode,
        // wareName, areaCode and placeCode.
        if (locate != null) {
            item.put("wareCode", locate.getWareCode());
            item.put("wareName", locate.getWareName());
            item.put("areaCode", locate.getStorageArea());
            item.put("placeCode", locate.getPlaceCode());
        }
        return item.toJSONString();
    }

    private void getList() {
        JSONObject json = new JSONObject();
        // Shown before the request and dismissed in both onNext and onError, so it stays up until
        // an answer or an error arrives.
        dialog = ProgressUtil.createDialog(SelectInLocateRecordActivity.this, "请稍候");
        dialog.show();
        try {
            json.put("itemId", itemId);
            DataManager dataManager = new DataManager(this);
            Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://test.server.example/a//api/wms/storeinItem/inLocateForTakeList", json.toString());
            // Kept in a field so onDestroy can cancel a request that is still running after the
            // screen closes.
            subscription = observable.subscribe(new HttpSubscriber<String>() {

                @Override
                public void onNext(String s) {
                    dialog.dismiss();
                    BaseResponseObject<List<LocateForTakeList>> baseResponse = JSONObject.parseObject(s,
                            new TypeReference<BaseResponseObject<List<LocateForTakeList>>>() {
                            });
                    // Code 0 is the success case. Any other code shows the server message and
                    // leaves the current list untouched.
                    if (baseResponse.getCode() == 0) {
                        List<LocateForTakeList> listBeans = baseResponse.getData();
                        // Clear then addAll keeps the list instance that commonAdapter was built
                        // with, and notifyDataSetChanged makes the ListView redraw from it.
                        data.clear();
                        data.addAll(listBeans);
                        // Scrolls back to the first row so a reloaded list starts at its top.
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
                    ToastUtils.showLong(e.toString());
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
