/*
 * Lets the user fill in one receiving work entry of a store move (a target area, a storage place
 * and a quantity), or view one read-only. The entry comes from the shared OverallFinal holder
 * through getMode2 and is shown in the text views. The area and place selector screens and the
 * quantity field edit it. On save it is written back through setMode4 and the screen finishes with
 * RESULT_OK. The caller must put the source object into getMode2 before starting this screen,
 * because setDataByStoreMoveItem casts it straight away. An actionType of "S" hides the buttons
 * and blocks editing.
 */
package com.ralrator.ifms.stockControl;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.ToastUtils;
import com.ralrator.ifms.BaseActivity;
import com.ralrator.ifms.R;
import com.ralrator.ifms.models.StorageArea;
import com.ralrator.ifms.models.StorageLocate;
import com.ralrator.ifms.models.StoreMoveItem;
import com.ralrator.ifms.models.StoreMoveItemIn;
import com.ralrator.ifms.select.SelectStorageAreaActivity;
import com.ralrator.ifms.select.SelectStorageLocateActivity;
import com.ralrator.ifms.utils.MyStringUtils;
import com.ralrator.ifms.utils.OverallFinal;

public class WareMoveReceiveAddActivity extends BaseActivity implements View.OnClickListener {
    private String itemId;
    private String workId;
    private String actionType;
    private String inWare;
    /**
     * The work entry being built or shown. setDataByStoreMoveItem creates it, onActivityResult
     * sets its area and place, and save sets its quantity and hands it back through OverallFinal.
     */
    private StoreMoveItemIn storeMoveWork;

    private TextView tvMaterialId;//货品编码
    private TextView tvMaterialName;//货品名称
    private TextView tvInNum;//入库数量
    private TextView tvAreaCode;//库区
    private TextView tvPlaceCode;//库位
    private TextView tvSpecs;//特性
    private TextView tvModel;//等级
    private TextView tvWeight;//重量等级
    private TextView tvShape;//产品形状
    private TextView tvPackage;//包装
    private TextView tvLogo;//标识
    private TextView tvVendorName;//供应商
    private TextView tvCustomerName;//客户
    private TextView tvUnit;//单位
    private TextView tvStockStatus;//库存状态
    private TextView tvInBatch;//入库批次
    private TextView tvOutBatch;//出库批次
    private TextView tvProducedDate;//生产日期
    private TextView tvEffectiveDate;//生效日期
    private TextView tvExpirationDate;//有效期至
    private EditText etMoveNum;//移库数量

    /**
     * Request codes that onActivityResult uses to tell which selector screen returned.
     */
    private static final int SELECT_AREA = 1001;
    private static final int SELECT_PLACE = 1002;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ware_move_receive_add);
        setCustomActionBar();
        setTitle("添加作业");
        initView();
    }

    private void initView() {
        this.scan.setVisibility(View.INVISIBLE);
        this.add.setVisibility(View.GONE);
        tvMaterialId = findViewById(R.id.tvMaterialId);
        tvMaterialName = findViewById(R.id.tvMaterialName);
        tvInNum = findViewById(R.id.tvInNum);
        tvAreaCode = findViewById(R.id.tvAreaCode);
        tvPlaceCode = findViewById(R.id.tvPlaceCode);
        tvSpecs = findViewById(R.id.tvSpecs);
        tvModel = findViewById(R.id.tvModel);
        tvWeight = findViewById(R.id.tvWeight);
        tvShape = findViewById(R.id.tvShape);
        tvPackage = findViewById(R.id.tvPackage);
        tvLogo = findViewById(R.id.tvLogo);
        tvVendorName = findViewById(R.id.tvVendorName);
        tvCustomerName = findViewById(R.id.tvCustomerName);
        tvUnit = findViewById(R.id.tvUnit);
        tvStockStatus = findViewById(R.id.tvStockStatus);
        tvInBatch = findViewById(R.id.tvInBatch);
        tvOutBatch = findViewById(R.id.tvOutBatch);
        tvProducedDate = findViewById(R.id.tvProducedDate);
        tvEffectiveDate = findViewById(R.id.tvEffectiveDate);
        tvExpirationDate = findViewById(R.id.tvExpirationDate);
        etMoveNum = findViewById(R.id.etMoveNum);
        findViewById(R.id.btnCancel).setOnClickListener(this);
        findViewById(R.id.btnSave).setOnClickListener(this);
        findViewById(R.id.llArea).setOnClickListener(this);
        findViewById(R.id.llPlace).setOnClickListener(this);
        itemId = getIntent().getStringExtra("itemId");
        workId = getIntent().getStringExtra("workId");
        actionType = getIntent().getStringExtra("actionType");
        inWare = getIntent().getStringExtra("inWare");
        // Read-only mode: with actionType "S" the action buttons are hidden and the quantity can't
        // be edited. The area and place rows also lose their click listeners, so onClick never
        // starts a selector.
        if (MyStringUtils.isNotEmpty(actionType) && "S".equals(actionType)) {
            findViewById(R.id.llBtn).setVisibility(View.GONE);
            etMoveNum.setEnabled(false);
            findViewById(R.id.llArea).setOnClickListener(null);
            findViewById(R.id.llPlace).setOnClickListener(null);
        }
        // Must run after the views are found above, since it writes into them.
        setDataByStoreMoveItem();
    }

    private void setDataByStoreMoveItem() {
        // With no actionType the holder holds a StoreMoveItem, not a work entry. fastjson
        // serializes it and parses the text into a new StoreMoveItemIn, so properties with
        // matching names carry over and the source item itself is not changed. Any non-empty
        // actionType, "S" included, takes the else branch and expects a StoreMoveItemIn.
        if (MyStringUtils.isEmpty(actionType)) {
            StoreMoveItem moveItem = (StoreMoveItem) OverallFinal.getInstance().getMode2();
            storeMoveWork = JSONObject.parseObject(JSONObject.toJSONString(moveItem), StoreMoveItemIn.class);
            // The copied id belongs to the source item, so it is blanked on the new work entry.
            storeMoveWork.setId("");
        } else {
            storeMoveWork = (StoreMoveItemIn) OverallFinal.getInstance().getMode2();
            // Only an existing work entry shows its saved area, place and quantity; a new one
            // leaves them for the user to pick.
            tvAreaCode.setText(MyStringUtils.isNull(storeMoveWork.getAreaCode(), ""));
            tvPlaceCode.setText(MyStringUtils.isNull(storeMoveWork.getPlaceCode(), ""));
            etMoveNum.setText(MyStringUtils.isNull(storeMoveWork.getMaterialNum(), ""));
        }
        tvMaterialId.setText(MyStringUtils.isNull(storeMoveWork.getMaterialId(), ""));
        tvMaterialName.setText(MyStringUtils.isNull(storeMoveWork.getMaterialName(), ""));
        // Shows the material number of whatever was loaded: the source item's quantity for a new
        // entry, or the entry's own quantity in read-only mode.
        tvInNum.setText(MyStringUtils.isNull(storeMoveWork.getMaterialNum(), ""));
        tvSpecs.setText(MyStringUtils.isNull(storeMoveWork.getSpecs(), ""));
        tvModel.setText(MyStringUtils.isNull(storeMoveWork.getModel(), ""));
        tvWeight.setText(MyStringUtils.isNull(storeMoveWork.getWeightName(), ""));
        tvShape.setText(MyStringUtils.isNull(storeMoveWork.getShapeName(), ""));
        tvPackage.setText(MyStringUtils.isNull(storeMoveWork.getPackageName(), ""));
        tvLogo.setText(MyStringUtils.isNull(storeMoveWork.getLogoName(), ""));
        tvVendorName.setText(MyStringUtils.isNull(storeMoveWork.getVendorName(), ""));
        tvCustomerName.setText(MyStringUtils.isNull(storeMoveWork.getCustomerName(), ""));
        tvUnit.setText(MyStringUtils.isNull(storeMoveWork.getUnitName(), ""));
        tvStockStatus.setText(MyStringUtils.isNull(storeMoveWork.getGradeName(), ""));
        tvInBatch.setText(MyStringUtils.isNull(storeMoveWork.getInBatch(), ""));
        tvOutBatch.setText(MyStringUtils.isNull(storeMoveWork.getOutBatch(), ""));
        tvProducedDate.setText(MyStringUtils.isNull(storeMoveWork.getProduceDate(), ""));
        tvEffectiveDate.setText(MyStringUtils.isNull(storeMoveWork.getEffectiveDate(), ""));
        tvExpirationDate.setText(MyStringUtils.isNull(storeMoveWork.getExpirationDate(), ""));
    }

    /**
     * Validates in order and stops at the first failure with a toast: the storage place must be
     * set, then the trimmed quantity must be non-empty. Only then is the quantity stored as text
     * on storeMoveWork and the entry passed to the caller through setMode4 with RESULT_OK.
     * Choosing an area clears the place, so a non-empty place here was either picked under the
     * current area or loaded with the entry.
     */
    private void save() {
        if (tvPlaceCode.getText().toString().equals("")) {
            ToastUtils.showLong("请选择储位");
            return;
        }
        String takeNum = etMoveNum.getText().toString().trim();
        if (MyStringUtils.isEmpty(takeNum)) {
            ToastUtils.showLong("请填写数量");
            return;
        }
        storeMoveWork.setMaterialNum(takeNum);
        OverallFinal.getInstance().setMode4(storeMoveWork);
        setResult(RESULT_OK);
        finish();
    }


    @Override
    public void onClick(View arg0) {
        // Dispatches by view id. The area and place rows only reach here outside read-only mode,
        // where their listeners are kept.
        int id = arg0.getId();
        if (id == R.id.btnCancel) {
            finish();
        } else if (id == R.id.btnSave) {
            save();
        } else if (id == R.id.llArea) {
            //选择库区
            startActivityForResult(new Intent(this, SelectStorageAreaActivity.class).putExtra("ware", inWare), SELECT_AREA);
        } else if (id == R.id.llPlace) {
            //选择储位
            if (MyStringUtils.isEmpty(tvAreaCode.getText().toString().trim())) {
                // Without an area there is no area code to pass to the place selector, so the
                // click is refused.
                ToastUtils.showLong("请先选择储区！");
                return;
            }
            // The trimmed area code is passed as "areaCode", so the place choice is made within
            // that area. The area selector is given inWare as "ware" instead.
            startActivityForResult(new Intent(this, SelectStorageLocateActivity.class).putExtra("areaCode", tvAreaCode.getText().toString().trim()), SELECT_PLACE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled selectors change nothing. On RESULT_OK the selector has left its chosen object
        // in OverallFinal's getModel, which is cast according to the request code.
        if(resultCode == RESULT_OK){
            switch (requestCode) {
                case SELECT_AREA:
                    StorageArea area = (StorageArea) OverallFinal.getInstance().getModel();
                    // Keeps the view and storeMoveWork in step. The place is then cleared because
                    // any earlier place was chosen under the previous area code, and save will
                    // require a new pick.
                    tvAreaCode.setText(area.getStorageArea());
                    storeMoveWork.setAreaCode(area.getStorageArea());
                    //清空储位
                    tvPlaceCode.setText("");
                    storeMoveWork.setPlaceCode("");
                    break;
                case SELECT_PLACE:
                    StorageLocate place = (StorageLocate) OverallFinal.getInstance().getModel();
                    // Sets both the shown code, which save checks, and the entry's placeCode.
                    tvPlaceCode.setText(place.getStoragePlace());
                    storeMoveWork.setPlaceCode(place.getStoragePlace());
                    break;

                default:
                    break;
            }
        }
    }
}
