/*
 * Lets the user create or edit one line of a collective pick list by choosing a warehouse and
 * entering a quantity. When the launch intent carries a non-empty flag, the line is edited and is
 * taken from OverallFinal mode2. Otherwise a new line is built from the produceMatch JSON extra.
 * Choosing a warehouse writes a StockSelectFilter into the OverallFinal model slot, opens
 * SelectMaterialByInfoActivity, and reads the chosen SelectMaterial back from that same slot in
 * onActivityResult. save() makes no network call. It checks the quantity, stores it on the line,
 * returns the line through mode2 and finishes with RESULT_OK.
 */
package com.ralrator.ifms.acquisitionManage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.ralrator.ifms.BaseActivity;
import com.ralrator.ifms.R;
import com.ralrator.ifms.models.SelectMaterial;
import com.ralrator.ifms.models.StockSelectFilter;
import com.ralrator.ifms.models.StoreDrawItem;
import com.ralrator.ifms.select.SelectMaterialByInfoActivity;
import com.ralrator.ifms.utils.MyStringUtils;
import com.ralrator.ifms.utils.OverallFinal;

import java.math.BigDecimal;

/**
 * Description:集采领料单，新增仓库
 */

public class AddAcOrderWareActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvCustomerName, tvVendorName, tvLogo, tvShape, tvWeight, tvSpecs, tvModel, tvUnit, tvWareName;
    private TextView tvPackage;
    private TextView tvMaterialId, tvMaterialName;
    /**
     * The line being built or edited. Every warehouse or quantity change lands here, and save()
     * hands this object back to the caller.
     */
    private StoreDrawItem storeDrawItem;
    private SelectMaterial selectMaterial;
    /**
     * tobeTookNum comes from the launch extras as text and is parsed in save() as the upper bound
     * for the quantity.
     */
    private String id, materialId, itemId, flag, tobeTookNum, isTookNum, materialName,company;
    /**
     * Request code that onActivityResult matches to recognise the warehouse selection result.
     */
    private static final int SELECT_STORAGE_LOCATE = 1000;
    private EditText etOutNum;
    private String saveUrl ="/api/wms/produce/add";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_ac_order_ware);
        setCustomActionBar();
        setTitle("新建领料单");
        initView();
    }

    private void initView() {
        scan.setVisibility(View.GONE);
        add.setVisibility(View.GONE);

        tvMaterialId = findViewById(R.id.tvMaterialId);
        tvMaterialName = findViewById(R.id.tvMaterialName);
        tvSpecs = findViewById(R.id.tvSpecs);
        tvModel = findViewById(R.id.tvModel);
        tvWeight = findViewById(R.id.tvWeight);
        tvShape = findViewById(R.id.tvShape);
        tvPackage = findViewById(R.id.tvPackage);
        tvLogo = findViewById(R.id.tvLogo);
        tvUnit = findViewById(R.id.tvUnit);
        tvVendorName = findViewById(R.id.tvVendorName);
        tvCustomerName = findViewById(R.id.tvCustomerName);
        etOutNum = findViewById(R.id.etOutNum);
        tvWareName = findViewById(R.id.tvWareName);

        findViewById(R.id.tvCancel).setOnClickListener(this);
        findViewById(R.id.tvSave).setOnClickListener(this);
        findViewById(R.id.llWare).setOnClickListener(this);

        // flag is only tested for emptiness, so any non-empty value selects edit mode.
        flag = getIntent().getStringExtra("flag");
        company = getIntent().getStringExtra("company");

        // 未领用数量tobeTookNum
        tobeTookNum = getIntent().getStringExtra("tobeTookNum");
        isTookNum = getIntent().getStringExtra("isTookNum");
        materialId = getIntent().getStringExtra("materialId");
        materialName = getIntent().getStringExtra("materialName");
        itemId = getIntent().getStringExtra("itemId");
        tvMaterialId.setText(materialId);
        tvMaterialName.setText(materialName);

        // Edit mode uses the stored line as it is, so the caller must put a StoreDrawItem into
        // mode2 before launching this screen.
        if (!StringUtils.isEmpty(flag)) {
            // 传过来flag 表示修改
            setTitle("修改领料单");
            saveUrl = "/api/wms/produce/editSave";
            storeDrawItem = (StoreDrawItem) OverallFinal.getInstance().getMode2();
        } else {
            // 新建
            storeDrawItem = JSONObject.parseObject(getIntent().getStringExtra("produceMatch"), StoreDrawItem.class);
            // The id parsed from produceMatch is blanked, and materialId and itemId are
            // overwritten from the launch extras. wareCode is seeded from wareId, so saving
            // without re-choosing a warehouse keeps the matched one.
            storeDrawItem.setId("");
            storeDrawItem.setMaterialId(materialId);
            storeDrawItem.setItemId(itemId);
            storeDrawItem.setWareCode(storeDrawItem.getWareId());
            tvWareName.setText(storeDrawItem.getWareName());
        }
        tvPackage.setText(MyStringUtils.isNull(storeDrawItem.getPackageName(), ""));
        tvShape.setText(MyStringUtils.isNull(storeDrawItem.getShapeName(), ""));
        tvWeight.setText(MyStringUtils.isNull(storeDrawItem.getWeightName(), ""));
        tvModel.setText(MyStringUtils.isNull(storeDrawItem.getModel(), ""));
        tvLogo.setText(MyStringUtils.isNull(storeDrawItem.getLogoName(), ""));
        tvVendorName.setText(MyStringUtils.isNull(storeDrawItem.getVendorName(), ""));
        tvCustomerName.setText(MyStringUtils.isNull(storeDrawItem.getCustomerName(), ""));
        tvWareName.setText(MyStringUtils.isNull(storeDrawItem.getWareName(), ""));
        // The quantity is prefilled from the line, so edit mode shows the saved quantity and new
        // mode shows the quantity from produceMatch.
        etOutNum.setText(storeDrawItem.getMaterialNum());
        // This placeholder is replaced by the selection screen's result when a warehouse is
        // picked.
        selectMaterial = new SelectMaterial();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or any other request code leaves the warehouse unchanged.
        if (resultCode == RESULT_OK && requestCode == SELECT_STORAGE_LOCATE) {
            selectMaterial = (SelectMaterial) OverallFinal.getInstance().getModel();
            tvWareName.setText(MyStringUtils.isNull(selectMaterial.getWareName(), ""));
            // wareCode takes the chosen wareId, in the same way that new mode seeds wareCode from
            // wareId.
            storeDrawItem.setWareCode(MyStringUtils.isNull(selectMaterial.getWareId(), ""));
            storeDrawItem.setWareName(MyStringUtils.isNull(selectMaterial.getWareName(), ""));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llWare:
                // The company, the material id and the line's spec, model, package, logo, shape,
                // vendor and customer codes are sent to the selection screen as its search filter.
                StockSelectFilter stockSelectFilter = new StockSelectFilter();
                stockSelectFilter.setCompany(company);
                stockSelectFilter.setMaterialCode(materialId);
                stockSelectFilter.setSpecs(storeDrawItem.getSpecs());
                stockSelectFilter.setModel(storeDrawItem.getModel());
                stockSelectFilter.setPackageCode(storeDrawItem.getPackagecode());
                stockSelectFilter.setLogoCode(storeDrawItem.getLogo());
                stockSelectFilter.setShapeCode(storeDrawItem.getShape());
                stockSelectFilter.setVendorCode(storeDrawItem.getVendor());
                stockSelectFilter.setCustomerCode(storeDrawItem.getCustomer());
                stockSelectFilter.setIsLineWare("N");
                OverallFinal.getInstance().setModel(stockSelectFilter);
                startActivityForResult(new Intent(this, SelectMaterialByInfoActivity.class)
                        .putExtra("flag", "ChooseLL")
                        .putExtra("isSearchStore", true)
                        .putExtra("isSelect", false)
                        .putExtra("title", "选择仓库"), SELECT_STORAGE_LOCATE);
                break;
            case R.id.tvCancel:
                finish();
                break;
            case R.id.tvSave:
                save();
                break;
        }
    }

    /**
     * Checks run in order: warehouse chosen, quantity entered, quantity not zero, quantity not
     * above tobeTookNum. A non-numeric entry is rejected like an empty one.
     */
    private void save() {
        if (MyStringUtils.isEmpty(tvWareName.getText().toString())) {
            ToastUtils.showLong("请选择仓库");
            return;
        }
        String drawNum = etOutNum.getText().toString().trim();
        if (MyStringUtils.isEmpty(drawNum)) {
            ToastUtils.showLong("请填写数量");
            return;
        }
        // Parsing inside try means text such as "abc" or "1.2.3" ends with the same prompt as an
        // empty entry instead of throwing.
        BigDecimal num;
        try {
            num = new BigDecimal(drawNum);
        } catch (NumberFormatException e) {
            ToastUtils.showLong("请填写数量");
            return;
        }
        // compareTo ignores scale, so "0", "0.0" and "0.00" all count as zero.
        if (num.compareTo(BigDecimal.ZERO) == 0) {
            ToastUtils.showLong("数量不能为0");
            return;
        }
        // compareTo returns 1 only when the entry is larger. With tobeTookNum "5", the entries "5"
        // and "4.5" pass but "5.1" is rejected.
        if (new BigDecimal(drawNum).compareTo(new BigDecimal(tobeTookNum)) == 1) {
            ToastUtils.showLong("不能超过未领用数量");
            return;
        }
        // The trimmed text is stored rather than the parsed number, so "5.0" stays "5.0". The
        // caller reads the line back from mode2 after RESULT_OK.
        storeDrawItem.setMaterialNum(drawNum);
        OverallFinal.getInstance().setMode2(storeDrawItem);
        setResult(RESULT_OK);
        finish();
    }
}
