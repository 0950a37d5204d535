/*
 * Lets the user build or edit one stock-out line for a material, then hands the result back to the
 * calling screen. On entry, the line is read from the shared OverallFinal instance in edit mode,
 * or parsed from an intent extra when adding. Warehouse and storage-location pickers are opened
 * with request codes, and their choices come back through the same shared instance. Two text
 * watchers keep quantity and piece count in step through the package weight value. save() checks
 * the form, writes the line back to OverallFinal and finishes with RESULT_OK.
 */
package com.ralrator.ifms.stockOutManage;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.ralrator.ifms.BaseActivity;
import com.ralrator.ifms.R;
import com.ralrator.ifms.models.Dictionary;
import com.ralrator.ifms.models.InTake;
import com.ralrator.ifms.models.SelectMaterial;
import com.ralrator.ifms.models.StockSelectFilter;
import com.ralrator.ifms.models.Storage;
import com.ralrator.ifms.select.SelectMaterialByInfoActivity;
import com.ralrator.ifms.select.SelectStorageActivity;
import com.ralrator.ifms.utils.MyStringUtils;
import com.ralrator.ifms.utils.OverallFinal;

import java.math.BigDecimal;

/**
 * 出库管理-添加出库
 */
public class AddOrderStockOutWorkActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extras read once in initView; an empty operateFlag means add mode, and any other
     * value means edit mode.
     */
    private String factoryCode, operateFlag, materialId, materialName, sUnit;
    private TextView tv_storage, tv_sto_locate, tvStockStatus, tvSpecs, unit, tvPackageWeight;
    private EditText num, piece_num;
    private TextView tvMaterialId, material, tvModel, tvShape, tvLogo, tvPackage, tvVendorName, tvCustomerName;
    private TextView tvStoreInBatch, tvStoreOutBatch;
    /**
     * The stock-out line being built; every picker result and the final quantities are written
     * into it, and save() returns it.
     */
    private InTake workBean;
    private Dictionary dictBean;
    private String tobeTookNum, model;

    /**
     * Request codes for startActivityForResult, matched in onActivityResult to know which picker
     * returned.
     */
    private final static int SELECT_STORAGE_LOCATE = 1002;
    private final static int SELECT_STORAGE = 1003;
    private final static int SELECT_WEIGHT = 1004;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_order_stock_out_work);
        setCustomActionBar();
        setTitle("添加出库");
        initView();
    }

    private void initView() {
        // The base activity's add and scan views are hidden, because this form has no list to add
        // to or scan into.
        add.setVisibility(View.INVISIBLE);
        scan.setVisibility(View.INVISIBLE);
        factoryCode = getIntent().getStringExtra("factoryCode");
        operateFlag = getIntent().getStringExtra("operateFlag");
        materialId = getIntent().getStringExtra("materialId");
        materialName = getIntent().getStringExtra("materialName");
        sUnit = getIntent().getStringExtra("unit");
        tobeTookNum = getIntent().getStringExtra("tobeTookNum");

        tv_storage = findViewById(R.id.tv_storage);
        tv_sto_locate = findViewById(R.id.tv_sto_locate);
        tvStockStatus = findViewById(R.id.tvStockStatus);
        tvSpecs = findViewById(R.id.tvSpecs);
        tvPackageWeight = findViewById(R.id.tvPackageWeight);
        tvStoreInBatch = findViewById(R.id.tvStoreInBatch);
        tvStoreOutBatch = findViewById(R.id.tvStoreOutBatch);
        num = findViewById(R.id.tvNum);
        piece_num = findViewById(R.id.tvPieceNum);
        tvMaterialId = findViewById(R.id.tvMaterialId);
        material = findViewById(R.id.tvMaterialName);
        unit = findViewById(R.id.tvUnit);
        tvModel = findViewById(R.id.tvModel);
        tvShape = findViewById(R.id.tvShape);
        tvLogo = findViewById(R.id.tvLogo);
        tvPackage = findViewById(R.id.tvPackage);
        tvVendorName = findViewById(R.id.tvVendorName);
        tvCustomerName = findViewById(R.id.tvCustomerName);

        findViewById(R.id.storage).setOnClickListener(this);
        findViewById(R.id.sto_locate).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.save).setOnClickListener(this);
        findViewById(R.id.package_weight).setOnClickListener(this);

        //物料id
        tvMaterialId.setText(MyStringUtils.isNull(materialId, ""));
        //物料名称
        material.setText(MyStringUtils.isNull(materialName, ""));
        //单位
        unit.setText(MyStringUtils.isNull(sUnit, ""));

        //计划明细数量赋值
        if (!StringUtils.isEmpty(tobeTookNum) && StringUtils.isEmpty(operateFlag)) {
            num.setText(tobeTookNum);
        }

        //如果是修改数据则取出所有数据，否则属于添加则取上一界面传入的数据
        if (!StringUtils.isEmpty(operateFlag)) {
            // Edit mode takes the existing line from the shared holder, cast to InTake, and shows
            // its editable values.
            workBean = (InTake) OverallFinal.getInstance().getMode3();
            piece_num.setText(workBean.getPieceNum());
            tv_storage.setText(workBean.getWareName());
            tv_sto_locate.setText(workBean.getPlaceCode());
            tvStockStatus.setText(workBean.getProductGradeName());
            num.setText(workBean.getTakeNum());
        } else {
            // The new InTake is replaced at once by the item parsed from the itemInfo JSON extra,
            // so the copy inherits that item's attributes.
            workBean = new InTake();
            String itemInfoStr = getIntent().getStringExtra("itemInfo");
            workBean = JSONObject.parseObject(itemInfoStr, InTake.class);
            // The id is blanked so the parsed item's id is not carried into the new stock-out
            // line.
            workBean.setId("");
            workBean.setMaterialId(materialId);
        }

        tvPackageWeight.setText(workBean.getWeightName());
        tvSpecs.setText(workBean.getSpecs());
        tvModel.setText(workBean.getModelName());
        tvShape.setText(workBean.getShapeName());
        tvPackage.setText(workBean.getPackageName());
        tvLogo.setText(workBean.getLogoName());
        tvVendorName.setText(workBean.getVendorName());
        tvCustomerName.setText(workBean.getCustomerName());
        tvStoreInBatch.setText(workBean.getInBatch());
        tvStoreOutBatch.setText(workBean.getOutBatch());

        //个数输入监听
        TextWatcher pieceNumWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Conversion runs only when the line has a non-empty weight value other than the
                // literal "0"; otherwise the two fields stay independent.
                if (!"0".equals(workBean.getWeightValue()) && !StringUtils.isEmpty(workBean.getWeightValue())) {  //非0
                    if (MyStringUtils.isNotEmpty(s.toString())) {
                        try {
                            BigDecimal actPieceNumB = new BigDecimal(s.toString());
                            BigDecimal numB = actPieceNumB.multiply(new BigDecimal(workBean.getWeightValue())).setScale(3, BigDecimal.ROUND_HALF_UP);
                            num.setText(numB.toString());
                        } catch (NumberFormatException e) {
                            // Incomplete input such as "." is left as typed.
                        }
                    } else {
                        // Clearing the piece count also clears the quantity, so the two fields
                        // never disagree.
                        num.setText("");
                    }
                }
            }
        };

        //数量输入监听
        TextWatcher numWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!"0".equals(workBean.getWeightValue()) && !StringUtils.isEmpty(workBean.getWeightValue())) {  //非0
                    if (MyStringUtils.isNotEmpty(s.toString())) {
                        try {
                            double allNum = Double.parseDouble(s.toString());
                            piece_num.setText(String.format("%.3f", allNum / Double.parseDouble(workBean.getWeightValue())));
                        } catch (NumberFormatException e) {
                            // Incomplete input such as "." is left as typed.
                        }
                    } else {
                        piece_num.setText("");
                    }
                }
            }
        };

        //数量输入框焦点变化，添加/去除输入监听
        num.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                num.addTextChangedListener(numWatcher);
            } else {
                num.removeTextChangedListener(numWatcher);
            }
        });
        //个数输入框焦点变化，添加/去除输入监听
        piece_num.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                piece_num.addTextChangedListener(pieceNumWatcher);
            } else {
                piece_num.removeTextChangedListener(pieceNumWatcher);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.storage:  //仓库
                // The factory code is passed along so the warehouse picker can work for the
                // current factory.
                startActivityForResult(new Intent(this, SelectStorageActivity.class).putExtra("factoryCode", factoryCode), SELECT_STORAGE);
                break;
            case R.id.sto_locate:  //库位
                // The location picker receives its filter through the shared OverallFinal model
                // slot, not through intent extras. The filter is built from the material and the
                // line's current warehouse, weight, model, shape, package, logo, vendor and
                // customer codes.
                StockSelectFilter stockSelectFilter = new StockSelectFilter();
                stockSelectFilter.setMaterialCode(materialId);
                stockSelectFilter.setWareCode(workBean.getWareCode());
                stockSelectFilter.setWeight(workBean.getWeight());
                stockSelectFilter.setModel(workBean.getModel());
                stockSelectFilter.setShapeCode(workBean.getShape());
                stockSelectFilter.setPackageCode(workBean.getPackageCode());
                stockSelectFilter.setLogoCode(workBean.getLogo());
                stockSelectFilter.setVendorCode(workBean.getVendor());
                stockSelectFilter.setCustomerCode(workBean.getCustomCode());
                OverallFinal.getInstance().setModel(stockSelectFilter);
                startActivityForResult(new Intent(this, SelectMaterialByInfoActivity.class), SELECT_STORAGE_LOCATE);
                break;
            case R.id.cancel:
                // Cancelling finishes without setting a result, so the caller sees no OK result.
                finish();
                break;
            case R.id.save:
                save();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored, which leaves the form and workBean unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case SELECT_STORAGE_LOCATE:  //库位
                    // The picked stock record is read back from the same shared model slot used to
                    // send the filter.
                    SelectMaterial materialBean = (SelectMaterial) OverallFinal.getInstance().getModel();
                    // Null fields are shown as empty text through MyStringUtils.isNull.
                    tv_sto_locate.setText(MyStringUtils.isNull(materialBean.getPlaceCode(), ""));
                    tvStockStatus.setText(MyStringUtils.isNull(materialBean.getProductGradeName(), ""));
                    tvSpecs.setText(MyStringUtils.isNull(materialBean.getSpecsName(), ""));
                    tvModel.setText(MyStringUtils.isNull(materialBean.getModelName(), ""));
                    tvShape.setText(MyStringUtils.isNull(materialBean.getShapeName(), ""));
                    tvLogo.setText(MyStringUtils.isNull(materialBean.getLogoName(), ""));
                    tvPackage.setText(MyStringUtils.isNull(materialBean.getPackageName(), ""));
                    tvVendorName.setText(MyStringUtils.isNull(materialBean.getVendorName(), ""));
                    tvCustomerName.setText(MyStringUtils.isNull(materialBean.getCustomerName(), ""));
                    tvPackageWeight.setText(MyStringUtils.isNull(materialBean.getWeightName(), ""));
                    tvStoreInBatch.setText(MyStringUtils.isNull(materialBean.getInBatch(), ""));
                    tvStoreOutBatch.setText(MyStringUtils.isNull(materialBean.getOutBatch(), ""));

                    // The chosen record's codes, batches and dates are copied onto workBean so
                    // that save() returns them.
                    workBean.setAreaCode(materialBean.getAreaCode());//库区
                    workBean.setPlaceCode(materialBean.getPlaceCode());//库位
                    workBean.setProductGradeName(materialBean.getProductGradeName());
                    workBean.setProductGrade(materialBean.getProductGrade());
                    workBean.setSpecs(materialBean.getSpecs());
                    workBean.setModel(materialBean.getModel());
                    workBean.setShape(materialBean.getShape());
                    workBean.setLogo(materialBean.getLogo());
                    workBean.setPackageCode(materialBean.getPackageCode());
                    workBean.setVendor(materialBean.getVendor());
                    workBean.setCustomCode(materialBean.getCustomerCode());
                    workBean.setWeight(materialBean.getWeight());
                    workBean.setWeightName(materialBean.getWeightName());
                    workBean.setInBatch(materialBean.getInBatch());
                    workBean.setOutBatch(materialBean.getOutBatch());
                    workBean.setProductData(materialBean.getProduceDate());
                    workBean.setInvalidDate(materialBean.getInvalidDate());

                    // Setting fields from code does not run the focus-bound watcher, so the piece
                    // count is recomputed here from the current quantity and the line's weight
                    // value, e.g. 10 at "2.5" gives "4.000".
                    if (MyStringUtils.isNotEmpty(num.getText().toString()) && MyStringUtils.isNotEmpty(workBean.getWeightValue()) && !"0".equals(workBean.getWeightValue())) {  //非0
                        double allNum = Double.parseDouble(num.getText().toString());
                        piece_num.setText(String.format("%.3f", allNum / Double.parseDouble(workBean.getWeightValue())));
                    }
                    break;
                case SELECT_STORAGE:  //仓库
                    // A new warehouse invalidates the earlier location, so the area and place are
                    // cleared. save() then refuses until a location is chosen again.
                    Storage storageBean = (Storage) OverallFinal.getInstance().getModel();
                    tv_storage.setText(storageBean.getWarename());
                    tv_sto_locate.setText("");
                    workBean.setWareCode(storageBean.getWareid());
                    workBean.setWareName(storageBean.getWarename());
                    workBean.setAreaCode("");
                    workBean.setAreaName("");
                    workBean.setPlaceCode("");
                    break;
                // A package-spec result updates only the weight code and label on workBean; the
                // weight value used by the watchers is left as it was.
                case SELECT_WEIGHT:  //包装规格
                    dictBean = (Dictionary) OverallFinal.getInstance().getModel();
                    tvPackageWeight.setText(dictBean.getDictLabel());
                    workBean.setWeight(dictBean.getDictValue());
                    workBean.setWeightName(dictBean.getDictLabel());
                    break;
            }
        }
    }

    /**
     * Checks the form and returns the line. A storage location and a non-empty quantity are
     * required, while the piece count may be empty.
     */
    private void save() {
        // The location is checked through its display text, which is empty after a warehouse
        // change or if none was ever picked.
        if (tv_sto_locate.getText().toString().equals("")) {
            ToastUtils.showLong("请选择储位");
            return;
        }
        String takeNum = num.getText().toString().trim();
        if (takeNum.equals("")) {
            ToastUtils.showLong("请填写数量");
            return;
        }
        String pieceNum = piece_num.getText().toString().trim();

        // Both values are stored as the trimmed text typed in; they are not parsed or checked as
        // numbers here.
        workBean.setTakeNum(takeNum);
        workBean.setPieceNum(pieceNum);

        // The finished line is passed back through setMode2, which is a different slot from the
        // getMode3 read used in edit mode. The caller is expected to read it after receiving
        // RESULT_OK.
        OverallFinal.getInstance().setMode2(workBean);
        setResult(RESULT_OK);
        finish();
    }

}
