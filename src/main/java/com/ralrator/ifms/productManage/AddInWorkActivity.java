/*
 * Form for one stock-in work entry: it shows a material's details, lets the user pick a storage
 * place and enter a quantity, then hands the entry back. Data moves through the shared
 * OverallFinal holder. In edit mode the entry to change is read from mode2; otherwise a new entry
 * is built from the item in mode3. Saving in edit mode stores the entry in mode4 and returns
 * RESULT_OK, while saving a new entry unwinds to MakeStockInWorkActivity and posts the entry on
 * EventBus. The holder is cleared when this screen is destroyed.
 */
package com.ralrator.ifms.productManage;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixvinor.util.ProgressUtil;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.ralrator.ifms.BaseActivity;
import com.ralrator.ifms.R;
import com.ralrator.ifms.models.StockSelectFilter;
import com.ralrator.ifms.models.StorageLocate;
import com.ralrator.ifms.models.StoreInProduceItem;
import com.ralrator.ifms.models.StoreInProduceTake;
import com.ralrator.ifms.select.SelectStorageLocateActivity;
import com.ralrator.ifms.stockManage.MakeStockInWorkActivity;
import com.ralrator.ifms.utils.MyStringUtils;
import com.ralrator.ifms.utils.OverallFinal;

import org.greenrobot.eventbus.EventBus;

public class AddInWorkActivity extends BaseActivity implements View.OnClickListener {

    private final static int SELECT_STORAGE_AREA=1001;
    private  final static int SELECT_PLACE_CODE=1002;
    private StockSelectFilter filter=new StockSelectFilter();
    /**
     * Read from the launching intent. Any non-empty value selects edit mode, both when loading the
     * data and when saving.
     */
    private String operateFlag;
    private Dialog dialog;
    /**
     * The entry being edited or created; the place picker and save both write into it.
     */
    private StoreInProduceTake produceTake;
    private TextView tvMaterialName,tvMaterialId,tvPlaceCode,tvNoWorkNum,tvWeight,tvShape,tvPackage;
    private TextView tvLogo,tvVendorName,tvCustomerName,tvStockStatus,tvInBatch,tvOutBatch,tvProductDate;
    private EditText etNum;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_in_work);
        setCustomActionBar();
        setTitle("入库作业");
        initView();
        setViewData();
    }
    private void initView(){
        add.setVisibility(View.INVISIBLE);
        scan.setVisibility(View.INVISIBLE);
        dialog = ProgressUtil.createDialog(this, "请稍候");
        tvMaterialName = findViewById(R.id.tvMaterialName);
        tvMaterialId = findViewById(R.id.tvMaterialId);
        tvNoWorkNum = findViewById(R.id.tvNoWorkNum);
        tvPlaceCode = findViewById(R.id.tvPlaceCode);
        tvWeight = findViewById(R.id.tvWeight);
        tvShape = findViewById(R.id.tvShape);
        tvPackage = findViewById(R.id.tvPackage);
        tvLogo = findViewById(R.id.tvLogo);
        tvVendorName = findViewById(R.id.tvVendorName);
        tvCustomerName = findViewById(R.id.tvCustomerName);
        tvStockStatus = findViewById(R.id.tvStockStatus);
        tvInBatch = findViewById(R.id.tvInBatch);
        tvOutBatch = findViewById(R.id.tvOutBatch);
        tvProductDate = findViewById(R.id.tvProductDate);
        etNum=findViewById(R.id.etNum);
        findViewById(R.id.btnCancel).setOnClickListener(this);
        findViewById(R.id.btnSave).setOnClickListener(this);
        findViewById(R.id.llPlace).setOnClickListener(this);
    }
    private void setViewData(){
        operateFlag = getIntent().getStringExtra("operateFlag");
        if(!StringUtils.isEmpty(operateFlag)){//当操作标志有值时,为修改编辑
            // In edit mode the caller must have put a StoreInProduceTake into mode2 beforehand;
            // the stored place code and quantity are shown so the user can change them.
            produceTake = (StoreInProduceTake) OverallFinal.getInstance().getMode2();
            tvPlaceCode.setText(produceTake.getPlaceCode());
            etNum.setText(produceTake.getMaterialNum());
        }else{
            produceTake = new StoreInProduceTake();
            // The item must already be in mode3. A null item fails on the getId call below.
            StoreInProduceItem item = (StoreInProduceItem) OverallFinal.getInstance().getMode3();
            // Fields with matching names are copied through a JSON round trip. The item's id is
            // then stored separately as itemId, and the new take has no id of its own.
            produceTake = JSONObject.parseObject(JSONObject.toJSONString(item),StoreInProduceTake.class);
            produceTake.setItemId(item.getId());
            produceTake.setId("");
        }
        // Both modes fill the same read-only fields from produceTake, so an edit shows the stored
        // entry and a new entry shows the item's values.
        tvMaterialId.setText(MyStringUtils.isNull(produceTake.getMaterialId(), ""));
        tvMaterialName.setText(MyStringUtils.isNull(produceTake.getMaterialName(), ""));
        tvShape.setText(MyStringUtils.isNull(produceTake.getShapeName(), ""));
        tvWeight.setText(MyStringUtils.isNull(produceTake.getWeightName(), ""));
        tvPackage.setText(MyStringUtils.isNull(produceTake.getPackageName(), ""));
        tvLogo.setText(MyStringUtils.isNull(produceTake.getLogoName(), ""));
        tvVendorName.setText(MyStringUtils.isNull(produceTake.getVendorName(), ""));
        tvCustomerName.setText(MyStringUtils.isNull(produceTake.getCustomerName(), ""));
        tvStockStatus.setText(MyStringUtils.isNull(produceTake.getStockStatusName(), ""));
        tvInBatch.setText(MyStringUtils.isNull(produceTake.getInBatch(), ""));
        tvOutBatch.setText(MyStringUtils.isNull(produceTake.getOutBatch(), ""));
        tvProductDate.setText(MyStringUtils.isNull(produceTake.getProduceDate(), ""));
        tvNoWorkNum.setText(MyStringUtils.isNull(produceTake.getAbleAmount(), ""));
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the place picker's result is handled, and only when it returns RESULT_OK. The
        // picked StorageLocate is read from the shared holder's model slot.
        if(resultCode== RESULT_OK&&requestCode==SELECT_PLACE_CODE){
            StorageLocate location= (StorageLocate) OverallFinal.getInstance().getModel();
            // The field shows the warehouse and the place together, for example ware A and place
            // 01-02 give "A 01-02", but only the place is stored on the entry.
            String string = location.getWareName() +" " + location.getStoragePlace();
            tvPlaceCode.setText(string);
            produceTake.setPlaceCode(location.getStoragePlace());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnCancel:
                finish();
                break;
            case R.id.btnSave:
                save();
                break;
            case R.id.llPlace:
                // Request code 1002 equals SELECT_PLACE_CODE, which onActivityResult checks. The
                // entry's wareCode goes along as an extra.
                startActivityForResult(new Intent(this, SelectStorageLocateActivity.class).putExtra("wareCode",produceTake.getWareCode()), 1002);
                break;
        }
    }
    private void save(){
        // Checks the displayed text, so an edit-mode entry that already has a place passes without
        // a new pick.
        if (tvPlaceCode.getText().toString().equals("")){
            ToastUtils.showLong("请选择储位");return;
        }
        // The input is trimmed, so "  5 " is saved as "5". Only emptiness is checked.
        String num=etNum.getText().toString().trim();
        if (MyStringUtils.isEmpty(num)){
            ToastUtils.showLong("请填写数量");return;
        }
        produceTake.setMaterialNum(num);
        // Edit mode returns the changed entry through mode4 and RESULT_OK for the caller to read.
        if (MyStringUtils.isNotEmpty(operateFlag)) {
            OverallFinal.getInstance().setMode4(produceTake);
            setResult(RESULT_OK);
            finish();
        }else{
            // With false, MakeStockInWorkActivity stays open and only the screens above it are
            // finished.
            ActivityUtils.finishToActivity(MakeStockInWorkActivity.class,false);
            // The new entry goes to whichever subscribers on the default EventBus accept a
            // StoreInProduceTake.
            EventBus.getDefault().post(produceTake);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Calls clear on the shared holder that this screen read from and wrote to.
        OverallFinal.getInstance().clear();
    }


}
