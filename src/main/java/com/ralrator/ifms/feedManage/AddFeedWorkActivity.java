/*
 * Lets the user create a new feeding record line or edit an existing one, then hands the result
 * back through the OverallFinal singleton. In edit mode (a non-empty "flag" extra) the record
 * comes from getMode2; otherwise it is built from a ProduceMatch held in getModel. Choosing a
 * storage place puts a filter into getModel, starts SelectMaterialByInfoActivity, and reads the
 * chosen SelectMaterial back from getModel when it returns. save validates the form, copies the
 * chosen stock's details into the record, stores it with setMode2 and finishes with RESULT_OK.
 * onDestroy clears the singleton.
 */
package com.ralrator.ifms.feedManage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.ToastUtils;
import com.ralrator.ifms.BaseActivity;
import com.ralrator.ifms.R;
import com.ralrator.ifms.models.ProduceMatch;
import com.ralrator.ifms.models.SelectMaterial;
import com.ralrator.ifms.models.StockSelectFilter;
import com.ralrator.ifms.models.StoreThrowItem;
import com.ralrator.ifms.select.SelectMaterialByInfoActivity;
import com.ralrator.ifms.utils.MyStringUtils;
import com.ralrator.ifms.utils.OverallFinal;

import java.math.BigDecimal;

/**
 * 新增或修改投料作业
 */
public class AddFeedWorkActivity extends BaseActivity implements View.OnClickListener {


    private TextView tvMaterialId, tvMaterialName, tvShape, tvPackage, tvLogo, tvWeight, tvVendorName, tvCustomerName, tvWaitNum, tvPlaceCode;
    private EditText etFeedNum, etProduceBatch;
    private TextView tvDate, tvUnit;
    private String company, flag, itemId;
    /**
     * This is the record being built or edited. initView always replaces it, and save writes it
     * back through setMode2.
     */
    private StoreThrowItem storeThrowItem;
    /**
     * The place code passed in by the caller is forwarded unchanged as a filter when a storage
     * place is picked.
     */
    private String placeCode;
    /**
     * The stock line picked in the place selector. It stays null until a pick returns with
     * RESULT_OK, and save copies stock fields only when it is set.
     */
    private SelectMaterial selectMaterial;
    private static final int SELECT_STORAGE_LOCATE = 1000;//选择库位

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_feed_work);
        setCustomActionBar();
        setTitle("投料作业");
        initView();
    }

    private void initView() {
        // Hides the inherited scan and add action bar buttons, which have no role on this screen.
        scan.setVisibility(View.GONE);
        add.setVisibility(View.GONE);
        tvMaterialId = findViewById(R.id.tvMaterialId);
        tvMaterialName = findViewById(R.id.tvMaterialName);
        tvShape = findViewById(R.id.tvShape);
        tvPackage = findViewById(R.id.tvPackage);
        tvLogo = findViewById(R.id.tvLogo);
        tvWeight = findViewById(R.id.tvWeight);
        tvVendorName = findViewById(R.id.tvVendorName);
        tvCustomerName = findViewById(R.id.tvCustomerName);
        tvWaitNum = findViewById(R.id.tvWaitNum);
        tvPlaceCode = findViewById(R.id.tvPlaceCode);

        etFeedNum = findViewById(R.id.etFeedNum);
        etProduceBatch = findViewById(R.id.etProduceBatch);
        tvDate = findViewById(R.id.tvDate);

        findViewById(R.id.btnCancel).setOnClickListener(this);
        findViewById(R.id.btnSave).setOnClickListener(this);
        findViewById(R.id.llPlace).setOnClickListener(this);

        flag = getIntent().getStringExtra("flag");
        company = getIntent().getStringExtra("company");
        placeCode = getIntent().getStringExtra("placeCode");
        itemId = getIntent().getStringExtra("itemId");
        storeThrowItem = new StoreThrowItem();
        // Any non-empty flag value selects edit mode, and the record is cast to StoreThrowItem
        // from getMode2, so the caller must have stored one there first. Only the quantity, place
        // code and batch are prefilled for editing.
        if (MyStringUtils.isNotEmpty(flag)) {
            setTitle("修改作业");
            storeThrowItem = (StoreThrowItem) OverallFinal.getInstance().getMode2();
            etFeedNum.setText(storeThrowItem.getMaterialNum());
            tvPlaceCode.setText(storeThrowItem.getPlaceCode());
            etProduceBatch.setText(storeThrowItem.getProduceBatch());
        } else {
            ProduceMatch produceMatch = (ProduceMatch) OverallFinal.getInstance().getModel();
            // Converting the ProduceMatch to JSON and parsing it as StoreThrowItem copies every
            // property whose name matches. The material code and package code have different
            // names, so they are set by hand. The id is set to empty and the caller's itemId is
            // attached.
            storeThrowItem = JSONObject.parseObject(JSONObject.toJSONString(produceMatch), StoreThrowItem.class);

            storeThrowItem.setMaterialId(produceMatch.getMaterialCode());
            storeThrowItem.setPackagecode(produceMatch.getPackageCode());
            storeThrowItem.setId("");
            storeThrowItem.setItemId(itemId);
        }

        tvMaterialId.setText(MyStringUtils.isNull(storeThrowItem.getMaterialId(), ""));
        tvMaterialName.setText(MyStringUtils.isNull(storeThrowItem.getMaterialName(), ""));
        tvShape.setText(MyStringUtils.isNull(storeThrowItem.getShapeName(), ""));
        tvPackage.setText(MyStringUtils.isNull(storeThrowItem.getPackageName(), ""));
        tvLogo.setText(MyStringUtils.isNull(storeThrowItem.getLogoName(), ""));
        tvWeight.setText(MyStringUtils.isNull(storeThrowItem.getWeightName(), ""));
        tvVendorName.setText(MyStringUtils.isNull(storeThrowItem.getVendorName(), ""));
        tvCustomerName.setText(MyStringUtils.isNull(storeThrowItem.getCustomerName(), ""));
        tvWaitNum.setText(MyStringUtils.isNull(storeThrowItem.getAmount(), ""));
        tvDate.setText(MyStringUtils.isNull(storeThrowItem.getProduceDate(), ""));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, such as the user backing out of the picker, leaves the form
        // unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case SELECT_STORAGE_LOCATE:
                // The picker is expected to leave a SelectMaterial in getModel. Only the place and
                // date labels change here. The rest of its fields are copied into the record in
                // save, so cancelling after a pick discards it.
                selectMaterial = (SelectMaterial) OverallFinal.getInstance().getModel();
                tvPlaceCode.setText(MyStringUtils.isNull(selectMaterial.getPlaceCode(), ""));
                tvDate.setText(MyStringUtils.isNull(selectMaterial.getProduceDate(), ""));
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnCancel:
                finish();
                break;
            case R.id.btnSave:
                save();
                break;

            case R.id.llPlace://库位
                // The filter narrows the stock search to the record's material and to its weight,
                // shape, package, logo, vendor and customer codes.
                StockSelectFilter stockSelectFilter = new StockSelectFilter();
                stockSelectFilter.setCompany(company);
                stockSelectFilter.setMaterialCode(storeThrowItem.getMaterialId());

                stockSelectFilter.setWeight(MyStringUtils.isNull(storeThrowItem.getWeight(), ""));
                stockSelectFilter.setShapeCode(MyStringUtils.isNull(storeThrowItem.getShape(), ""));
                stockSelectFilter.setPackageCode(MyStringUtils.isNull(storeThrowItem.getPackagecode(), ""));
                stockSelectFilter.setLogoCode(MyStringUtils.isNull(storeThrowItem.getLogo(), ""));
                stockSelectFilter.setVendorCode(MyStringUtils.isNull(storeThrowItem.getVendor(), ""));
                stockSelectFilter.setCustomerCode(MyStringUtils.isNull(storeThrowItem.getCustomer(), ""));
                stockSelectFilter.setPlaceCode(placeCode);
                // The filter travels through the shared model slot, which is read back as a
                // SelectMaterial in onActivityResult.
                OverallFinal.getInstance().setModel(stockSelectFilter);
                // The picker is started for a result, so its pick arrives in onActivityResult
                // under SELECT_STORAGE_LOCATE.
                startActivityForResult(new Intent(this, SelectMaterialByInfoActivity.class)
                        .putExtra("flag", "ChooseLL")
                        .putExtra("isSearchStore", true)
                        .putExtra("isSelect", false), SELECT_STORAGE_LOCATE);
                break;
        }
    }

    /**
     * Checks run in a fixed order: place code, quantity present, quantity numeric, quantity
     * non-zero, batch present. The first failure shows a toast and returns without touching the
     * record.
     */
    private void save() {
        // In add mode the place label starts empty, so a place must be picked first. In edit mode
        // the label is prefilled from the record.
        if (MyStringUtils.isEmpty(tvPlaceCode.getText().toString())) {
            ToastUtils.showLong("请选择储位");
            return;
        }

        String drawNum = etFeedNum.getText().toString().trim();
        if (MyStringUtils.isEmpty(drawNum)) {
            ToastUtils.showLong("请填写数量");
            return;
        }
        BigDecimal num;
        try {
            num = new BigDecimal(drawNum);
        } catch (NumberFormatException e) {
            ToastUtils.showLong("请填写数量");
            return;
        }
        // compareTo ignores scale, so "0", "0.00" and "-0" are all rejected. Since only zero is
        // tested, negative values such as "-3" pass.
        if (num.compareTo(BigDecimal.ZERO) == 0) {
            ToastUtils.showLong("数量不能为0");
            return;
        }

        if (MyStringUtils.isEmpty(etProduceBatch.getText().toString())) {
            ToastUtils.showLong("请填写生产批次");
            return;
        }
        // The trimmed text is stored rather than the parsed BigDecimal, so "1.50" stays "1.50".
        // Unlike the quantity, the batch below is stored as typed, without trimming.
        storeThrowItem.setMaterialNum(drawNum);
        storeThrowItem.setProduceBatch(etProduceBatch.getText().toString());

        // Without a new pick, as in edit mode where only the quantity or batch changed, the record
        // keeps its existing stock fields.
        if (selectMaterial != null) {
            storeThrowItem.setWareCode(MyStringUtils.isNull(selectMaterial.getWareId(),""));
            storeThrowItem.setWareName(MyStringUtils.isNull(selectMaterial.getWareName(),""));
            storeThrowItem.setPlaceCode(MyStringUtils.isNull(selectMaterial.getPlaceCode(),""));
            storeThrowItem.setInBatch(MyStringUtils.isNull(selectMaterial.getInBatch(),""));
            storeThrowItem.setOutBatch(MyStringUtils.isNull(selectMaterial.getOutBatch(),""));
            storeThrowItem.setGrade(MyStringUtils.isNull(selectMaterial.getProductGrade(),""));
            storeThrowItem.setProduceDate(MyStringUtils.isNull(selectMaterial.getProduceDate(),""));
            storeThrowItem.setWeight(MyStringUtils.isNull(selectMaterial.getWeight(),""));
            storeThrowItem.setSpecs(MyStringUtils.isNull(selectMaterial.getSpecs(),""));
            storeThrowItem.setModel(MyStringUtils.isNull(selectMaterial.getModel(),""));
            storeThrowItem.setShape(MyStringUtils.isNull(selectMaterial.getShape(),""));
            storeThrowItem.setLogo(MyStringUtils.isNull(selectMaterial.getLogo(),""));
            storeThrowItem.setPackagecode(MyStringUtils.isNull(selectMaterial.getPackageCode(),""));
            storeThrowItem.setVendor(MyStringUtils.isNull(selectMaterial.getVendor(),""));
            storeThrowItem.setCustomer(MyStringUtils.isNull(selectMaterial.getCustomerCode(),""));
            storeThrowItem.setInvalidDate(MyStringUtils.isNull(selectMaterial.getInvalidDate(),""));
        }

        // The record is handed back only through the shared slot; the result carries no Intent
        // data.
        OverallFinal.getInstance().setMode2(storeThrowItem);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared singleton whenever this screen is destroyed, whether it closed by
        // cancel, save or back.
        OverallFinal.getInstance().clear();
    }
}
