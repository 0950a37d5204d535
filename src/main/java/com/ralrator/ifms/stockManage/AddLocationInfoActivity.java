/*
 * Lets the user assign a warehouse, storage area, storage place and quantity to one stock-in item
 * line, then posts that assignment to the server. The operateFlag extra picks the mode: "A" asks
 * the server for a recommended location, and "U" fills the form from the StoreInItem held in
 * OverallFinal's getMode2. Warehouse, area and place are each picked in a selector screen. Each
 * selector hands its choice back through OverallFinal.getInstance().getModel(), and
 * onActivityResult reads it. A successful save clears OverallFinal and returns RESULT_OK to the
 * caller.
 */
package com.ralrator.ifms.stockManage;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.ixvinor.util.ProgressUtil;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.ralrator.ifms.BaseActivity;
import com.ralrator.ifms.R;
import com.ralrator.ifms.models.BaseResponse;
import com.ralrator.ifms.models.BaseResponseObject;
import com.ralrator.ifms.models.RecommendLocate;
import com.ralrator.ifms.models.Storage;
import com.ralrator.ifms.models.StorageArea;
import com.ralrator.ifms.models.StorageLocate;
import com.ralrator.ifms.models.StoreInItem;
import com.ralrator.ifms.net.DataManager;
import com.ralrator.ifms.net.HttpSubscriber;
import com.ralrator.ifms.select.SelectStorageActivity;
import com.ralrator.ifms.select.SelectStorageAreaActivity;
import com.ralrator.ifms.select.SelectStorageLocateActivity;
import com.ralrator.ifms.utils.OverallFinal;

import rx.Observable;

public class AddLocationInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes that onActivityResult uses to tell which selector screen returned.
     */
    private static final int SELECT_STORAGE = 1000;//选择仓库
    private static final int SELECT_STORAGE_AREA = 1001;//选择仓区
    private static final int SELECT_STORAGE_LOCATE = 1002;//选择仓位

    private TextView no_stock_num;//未定库数量
    private TextView material_num;//产品编码
    private TextView material;//产品描述
    private EditText num;//数量
    private TextView tv_storage;//仓库
    private TextView tv_sto_area;//仓区
    private TextView tv_sto_locate;//仓位
    /**
     * These quantities arrive as string intent extras and are only parsed with Double.parseDouble
     * when save checks an update.
     */
    private String noLocatedNum;
    private String isTookNum;//已领数量
    private String isLocatedNum;//已定数量
    private String factoryCode;

    /**
     * The three beans start as empty objects so their getters can be called before any selection;
     * a selector result replaces the whole object.
     */
    private StorageArea storageAreaBean;//仓区选择bean
    private StorageLocate storageLocateBean;//仓位选择bean
    private Storage storageBean;//仓库选择bean
    private StoreInItem itemBean;
    private String operateFlag;//操作类型 A-add U-update
    private Dialog dialog;

    private String material_id;
    private String material_name;
    private String id;
    /**
     * Location quantity before editing, set only in update mode; save subtracts it from the new
     * quantity to get the change.
     */
    private String oldNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_location_info);
        setCustomActionBar();
        setTitle("添加定位");
        initView();
    }

    private void initView() {
        // The add and scan actions set up by setCustomActionBar are hidden on this screen.
        add.setVisibility(View.INVISIBLE);
        scan.setVisibility(View.INVISIBLE);
        // Only read in update mode, to prefill the form, and in save, to send the existing record
        // id.
        itemBean = (StoreInItem) OverallFinal.getInstance().getMode2();
        dialog = ProgressUtil.createDialog(this, "请稍候");
        storageBean = new Storage();
        storageAreaBean = new StorageArea();
        storageLocateBean = new StorageLocate();
        factoryCode = getIntent().getStringExtra("factoryCode");
        material_id = getIntent().getStringExtra("material_num");
        material_name = getIntent().getStringExtra("material_name");
        noLocatedNum = getIntent().getStringExtra("noLocatedNum");
        isTookNum = getIntent().getStringExtra("isTookNum");
        isLocatedNum = getIntent().getStringExtra("isLocatedNum");
        id = getIntent().getStringExtra("id");
        operateFlag = getIntent().getStringExtra("operateFlag");

        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.save).setOnClickListener(this);
        findViewById(R.id.storage).setOnClickListener(this);
        findViewById(R.id.sto_area).setOnClickListener(this);
        findViewById(R.id.sto_locate).setOnClickListener(this);

        no_stock_num = findViewById(R.id.no_stock_num);
        material_num = findViewById(R.id.material_num);
        material = findViewById(R.id.material);
        num = findViewById(R.id.num);
        tv_storage = findViewById(R.id.tv_storage);
        tv_sto_area = findViewById(R.id.tv_sto_area);
        tv_sto_locate = findViewById(R.id.tv_sto_locate);

        material_num.setText(StringUtils.isTrimEmpty(material_id) ? "产品编码:" : "产品编码:" + material_id);
        material.setText(StringUtils.isTrimEmpty(material_name) ? "产品描述:" : "产品描述:" + material_name);
        no_stock_num.setText(StringUtils.isTrimEmpty(noLocatedNum) ? "未定库数量:" : "未定库数量:" + noLocatedNum);
        // Prefills the quantity with the unlocated amount; the recommendation (add) or the item's
        // current quantity (update) may then replace it.
        num.setText(StringUtils.isTrimEmpty(noLocatedNum) ? "" : noLocatedNum);
        // "A" fetches a recommendation, "U" copies the existing assignment, and any other flag
        // leaves the location fields blank.
        if (operateFlag.equals("A")) {
            get();
        } else if (operateFlag.equals("U")) {
            tv_storage.setText(itemBean.getWareName());
            tv_sto_area.setText(itemBean.getStorageArea());
            tv_sto_locate.setText(itemBean.getPlaceCode());
            num.setText(String.valueOf(itemBean.getLocateNum()));
            oldNum = String.valueOf(itemBean.getLocateNum());
            // Copying the ids into the beans lets the user reopen the area or place selector
            // without first choosing the warehouse again; blank ids are stored as "".
            storageBean.setId(StringUtils.isTrimEmpty(itemBean.getWareId()) ? "" : itemBean.getWareId());
            storageBean.setWareid(StringUtils.isTrimEmpty(itemBean.getWareCode()) ? "" : itemBean.getWareCode());
            storageAreaBean.setAreaId(StringUtils.isTrimEmpty(itemBean.getAreaId()) ? "" : itemBean.getAreaId());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                finish();
                break;
            case R.id.save:
                save();
                break;
            case R.id.sto_area:
                // The check reads the displayed warehouse text, not the bean. This enforces the
                // order warehouse, then area, then place.
                if (tv_storage.getText().toString().equals("")) {
                    ToastUtils.showLong("请选择仓库");
                    return;
                }
                // The area list is filtered by the warehouse code held in storageBean.getWareid(),
                // or by "" when none is set.
                startActivityForResult(new Intent(this, SelectStorageAreaActivity.class).putExtra("ware", StringUtils.isTrimEmpty(storageBean.getWareid()) ? "" : storageBean.getWareid()), SELECT_STORAGE_AREA);
                break;
            case R.id.sto_locate:
                if (tv_sto_area.getText().toString().equals("")) {
                    ToastUtils.showLong("请选择储区");
                    return;
                }
                // The place list is filtered by the area id of the current area bean.
                startActivityForResult(new Intent(this, SelectStorageLocateActivity.class).putExtra("areaId", StringUtils.isTrimEmpty(storageAreaBean.getAreaId()) ? "" : storageAreaBean.getAreaId()), SELECT_STORAGE_LOCATE);
                break;
            case R.id.storage:
                startActivityForResult(new Intent(this, SelectStorageActivity.class).putExtra("factoryCode", factoryCode), SELECT_STORAGE);
                break;
        }
    }

    /**
     * 获取推荐定位
     */
    private void get() {
        // The progress dialog is shown before the request and dismissed in both onNext and
        // onError.
        dialog.show();
        JSONObject json = new JSONObject();
        try {
            // The server is sent the unlocated quantity and the item id, and answers with one
            // suggested location.
            json.put("tobeLocatedNum", noLocatedNum);
            json.put("itemId", id);
            DataManager dataManager = new DataManager(this);
            Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://test.example/a//api/wms/storeinItem/recommendList", json.toString());
            observable.subscribe(new HttpSubscriber<String>() {
                @Override
                public void onNext(String s) {
                    dialog.dismiss();
                    BaseResponseObject<RecommendLocate> baseResponse = JSONObject.parseObject(s, new TypeReference<BaseResponseObject<RecommendLocate>>() {
                    });
                    // On a nonzero code nothing changes and no message is shown, so the form keeps
                    // the values taken from the intent.
                    if (baseResponse.getCode() == 0) {
                        RecommendLocate bean = baseResponse.getData();
                        tv_storage.setText(bean.getWareName());
                        tv_sto_area.setText(bean.getStorageArea());
                        tv_sto_locate.setText(bean.getPlaceCode());
                        num.setText(String.valueOf(bean.getLocateNum()));
                        // The ware code goes into setWareid and the ware id into setId, matching
                        // how update mode fills storageBean.
                        storageBean.setWareid(StringUtils.isTrimEmpty(bean.getWareCode()) ? "" : bean.getWareCode());
                        storageBean.setId(StringUtils.isTrimEmpty(bean.getWareId()) ? "" : bean.getWareId());
                        storageAreaBean.setAreaId(StringUtils.isTrimEmpty(bean.getAreaId()) ? "" : bean.getAreaId());
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    dialog.dismiss();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void save() {
        String locateNum = num.getText().toString().trim();
        String placeCode = tv_sto_locate.getText().toString().trim();
        String wareName = tv_storage.getText().toString().trim();
        // Rejects an empty quantity or one that parses to zero, such as "0" or "0.0".
        if (locateNum.equals("") || Double.parseDouble(locateNum) == 0) {
            ToastUtils.showLong("数量不能为空或0");
            return;
        }

        // In update mode, the total located quantity after the change must not fall below the
        // quantity already taken. Example: isLocatedNum 10, oldNum 4, new quantity 2 gives d = -2
        // and a total of 8; with isTookNum 9 the edit is refused.
        if (!operateFlag.equals("A")) {
            Double d = Double.parseDouble(locateNum) - Double.parseDouble(oldNum);
            if (Double.parseDouble(isLocatedNum) + d < Double.parseDouble(isTookNum)) {
                ToastUtils.showLong("该修改不满足通知单作业数量");
                return;
            }
        }

        JSONObject json = new JSONObject();
        dialog.show();
        try {
            // Only an update carries the id of the existing location record; an add lets the
            // server create one.
            if (operateFlag.equals("U")) {
                json.put("id", itemBean.getId());
            }
            json.put("materialId", material_id);
            json.put("materialName", material_name);
            json.put("itemId", id);
            json.put("locateNum", locateNum);
            json.put("operateFlag", operateFlag);
            // The warehouse code comes from the bean, while the warehouse name and place code are
            // read from the displayed text; the area is not sent.
            json.put("wareCode", storageBean.getWareid());
            json.put("wareName", wareName);
            json.put("placeCode", placeCode);
            DataManager dataManager = new DataManager(this);
            Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://test.example/a//api/wms/storeinItem/locate", json.toString());
            observable.subscribe(new HttpSubscriber<String>() {
                @Override
                public void onNext(String s) {
                    dialog.dismiss();
                    BaseResponse baseResponse = JSONObject.parseObject(s, BaseResponse.class);
                    // On success, the server message is shown and the shared holder is cleared so
                    // later screens do not read a stale model. RESULT_OK tells the caller to
                    // refresh.
                    if (baseResponse.getCode() == 0) {
                        ToastUtils.showLong(baseResponse.getMsg());
                        OverallFinal.getInstance().clear();
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        ToastUtils.showLong(baseResponse.getMsg());
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    dialog.dismiss();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled selection leaves every field unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case SELECT_STORAGE:
                    // A new warehouse blanks the area and place text, so both must be chosen again
                    // before the place selector can open. The old area bean is kept until a new
                    // area is chosen.
                    storageBean = (Storage) OverallFinal.getInstance().getModel();
                    tv_storage.setText(storageBean.getWarename());
                    tv_sto_area.setText("");
                    tv_sto_locate.setText("");
                    break;
                case SELECT_STORAGE_AREA:
                    // A new area blanks only the place text; the warehouse is kept.
                    storageAreaBean = (StorageArea) OverallFinal.getInstance().getModel();
                    tv_sto_area.setText(storageAreaBean.getStorageArea());
                    tv_sto_locate.setText("");
                    break;
                case SELECT_STORAGE_LOCATE:
                    // This bean only supplies the displayed place name, which save later reads
                    // back as the place code.
                    storageLocateBean = (StorageLocate) OverallFinal.getInstance().getModel();
                    tv_sto_locate.setText(storageLocateBean.getStoragePlace());
                    break;
            }
        }
    }
}
