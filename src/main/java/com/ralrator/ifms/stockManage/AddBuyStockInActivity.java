/*
 * Collects one stock-in line for a purchase order. It fills an InTake record in one of two ways:
 * from the shared OverallFinal holder when an operateFlag extra is present (edit), or by parsing
 * the orderInfo JSON extra (new). The record's fields are shown on screen, and the user picks
 * warehouse, area, location, product grade, package weight and production date through selection
 * activities. Each picker leaves its choice in OverallFinal.getModel, and onActivityResult copies
 * that choice into workBean and the labels. Quantity and piece count are linked through the
 * record's weight value at three decimal places. save checks the inputs, writes them into
 * workBean, hands the record back through setMode2 and finishes with RESULT_OK.
 */
package com.ralrator.ifms.stockManage;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.TimePickerView;
import com.ixvinor.util.StringUtil;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.ralrator.ifms.BaseActivity;
import com.ralrator.ifms.R;
import com.ralrator.ifms.models.BuyOrderInfo;
import com.ralrator.ifms.models.Dictionary;
import com.ralrator.ifms.models.InTake;
import com.ralrator.ifms.models.Storage;
import com.ralrator.ifms.models.StorageArea;
import com.ralrator.ifms.models.StorageLocate;
import com.ralrator.ifms.select.SelectDictionaryActivity;
import com.ralrator.ifms.select.SelectLockLocateActivity;
import com.ralrator.ifms.select.SelectStorageActivity;
import com.ralrator.ifms.select.SelectStorageAreaActivity;
import com.ralrator.ifms.utils.MyStringUtils;
import com.ralrator.ifms.utils.OverallFinal;

import java.math.BigDecimal;

public class AddBuyStockInActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes for startActivityForResult; onActivityResult chooses its branch by these
     * values, so each must stay distinct.
     */
    private static final int SELECT_STORAGE = 1000;
    private static final int SELECT_STORAGE_AREA = 1001;
    private static final int SELECT_STORAGE_LOCATE = 1002;
    private static final int SELECT_WEIGHT = 1008;//选择包重单位
    private static final int SELECT_PRODUCT_LEVEL = 1006;//选择产品等级

    /**
     * num holds the quantity and piece_num the package count; while the record has a weight value,
     * editing either one recomputes the other.
     */
    private EditText etStoreInBatch, num, piece_num, etRemark;
    private TextView tvStorage, tvStoArea, tvStoLocate, tvStockStatus, tvSpecs, tvPackageWeight, tvDate;
    private TextView tvMaterialId, tvMaterialName, tvUnit, tvModel, tvShape, tvLogo, tvPackage, tvVendorName, tvCustomerName;
    /**
     * A new picker is built on each date click, and its callback dismisses it before writing the
     * date.
     */
    private TimePickerView pvTime;
    // 仓库信息
    private Storage storageBean;
    // 字典项（包重、产品等级）
    private Dictionary dictBean;
    /**
     * The record being edited. Every picker result and save write into it, and it is the object
     * handed back through setMode2.
     */
    private InTake workBean;
    /**
     * factoryCode is passed on to the storage and location pickers. A non-empty operateFlag
     * selects edit mode.
     */
    private String factoryCode, operateFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_buy_stock_in);
        setCustomActionBar();
        setTitle("添加入库");
        initView();
    }

    private void initView() {
        add.setVisibility(View.INVISIBLE);
        scan.setVisibility(View.INVISIBLE);
        factoryCode = getIntent().getStringExtra("factoryCode");
        operateFlag = getIntent().getStringExtra("operateFlag");
        tvStorage = findViewById(R.id.tvStorage);
        tvStoArea = findViewById(R.id.tvStoArea);
        tvStoLocate = findViewById(R.id.tvStoLocate);
        tvStockStatus = findViewById(R.id.tvStockStatus);
        tvSpecs = findViewById(R.id.tvSpecs);
        tvPackageWeight = findViewById(R.id.tvPackageWeight);
        tvDate = findViewById(R.id.tvDate);
        etStoreInBatch = findViewById(R.id.etStoreInBatch);
        num = findViewById(R.id.num);
        piece_num = findViewById(R.id.piece_num);
        etRemark = findViewById(R.id.etRemark);

        tvMaterialId = findViewById(R.id.tvMaterialId);
        tvMaterialName = findViewById(R.id.tvMaterialName);
        tvUnit = findViewById(R.id.tvUnit);
        tvModel = findViewById(R.id.tvModel);
        tvShape = findViewById(R.id.tvShape);
        tvLogo = findViewById(R.id.tvLogo);
        tvPackage = findViewById(R.id.tvPackage);
        tvVendorName = findViewById(R.id.tvVendorName);
        tvCustomerName = findViewById(R.id.tvCustomerName);

        findViewById(R.id.storage).setOnClickListener(this);
        findViewById(R.id.stoArea).setOnClickListener(this);
        findViewById(R.id.stoLocate).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.save).setOnClickListener(this);
        findViewById(R.id.btnProductLevel).setOnClickListener(this);

        // Edit mode reuses the record stored under getMode3. Only the grade label is set here; the
        // remaining fields are filled from the record further down.
        if (!StringUtils.isEmpty(operateFlag)) { // 修改
            workBean = (InTake) OverallFinal.getInstance().getMode3();
            tvStockStatus.setText(workBean.getProductGradeName());
        } else { // 新增
            // The same JSON is parsed twice: as BuyOrderInfo only to read its materialCode, and as
            // InTake so that matching fields copy straight into the record. The id is blanked for
            // the new line.
            BuyOrderInfo orderInfo = JSONObject.parseObject(getIntent().getStringExtra("orderInfo"), BuyOrderInfo.class);
            workBean = JSONObject.parseObject(getIntent().getStringExtra("orderInfo"), InTake.class);
            workBean.setMaterialId(orderInfo.getMaterialCode());
            workBean.setId("");
            // 计算包装
            if (getIntent().getStringExtra("tobeTookNum") != null) {
                num.setText(getIntent().getStringExtra("tobeTookNum"));
                workBean.setTakeNum(getIntent().getStringExtra("tobeTookNum"));
                if (MyStringUtils.isNotEmpty(workBean.getWeightValue())) {
                    piece_num.setText(new BigDecimal(getIntent().getStringExtra("tobeTookNum"))
                            .divide(new BigDecimal(workBean.getWeightValue()),3,BigDecimal.ROUND_HALF_UP).toString());
                    workBean.setPieceNum(piece_num.getText().toString());
                }
            }


            // 待检品
            if ("Y".equals(workBean.getIsStockStatus())) {
                tvStockStatus.setText("待检品");
                workBean.setProductGrade("9");
            } else {
                tvStockStatus.setText("");
                workBean.setProductGrade("");
            }
        }
        // Both modes end here, showing the record's values with null shown as "". In new mode, num
        // and piece_num are reset from the record, which already holds the values computed above.
        tvMaterialId.setText(MyStringUtils.isNull(workBean.getMaterialId(), ""));
        tvMaterialName.setText(MyStringUtils.isNull(workBean.getMaterialName(), ""));
        tvUnit.setText(MyStringUtils.isNull(workBean.getUnitName(), ""));
        tvPackageWeight.setText(MyStringUtils.isNull(workBean.getWeightName(), ""));
        piece_num.setText(MyStringUtils.isNull(workBean.getPieceNum(), ""));
        tvStorage.setText(MyStringUtils.isNull(workBean.getWareName(), ""));
        tvStoArea.setText(MyStringUtils.isNull(workBean.getAreaName(), ""));
        tvStoLocate.setText(MyStringUtils.isNull(workBean.getPlaceCode(), ""));
        tvSpecs.setText(MyStringUtils.isNull(workBean.getSpecs(), ""));
        tvShape.setText(MyStringUtils.isNull(workBean.getShapeName(), ""));
        tvLogo.setText(MyStringUtils.isNull(workBean.getLogoName(), ""));
        tvPackage.setText(MyStringUtils.isNull(workBean.getPackageName(), ""));
        tvModel.setText(MyStringUtils.isNull(workBean.getModelName(), ""));
        tvVendorName.setText(MyStringUtils.isNull(workBean.getVendorName(), ""));
        tvCustomerName.setText(MyStringUtils.isNull(workBean.getCustomerName(), ""));
        etStoreInBatch.setText(MyStringUtils.isNull(workBean.getInBatch(), ""));
        num.setText(MyStringUtils.isNull(workBean.getTakeNum(), ""));
        piece_num.setText(MyStringUtils.isNull(workBean.getPieceNum(), ""));
        tvDate.setText(MyStringUtils.isNull(workBean.getProductData(), ""));
        etRemark.setText(MyStringUtils.isNull(workBean.getRemark(), ""));
        // 编辑是否可输入
        if ("Y".equals(workBean.getIsBatch())) {
            etStoreInBatch.setEnabled(true);
        } else {
            etStoreInBatch.setEnabled(false);
        }
        // The date picker is wired only for items with isEffective "Y". save then refuses to
        // finish without a date.
        if ("Y".equals(workBean.getIsEffective())) {
            findViewById(R.id.btnDate).setOnClickListener(this);
        }
        //浮动的产品多一个包重，其他单位的只显示重量
        if("2".equals(getIntent().getStringExtra("unitGroupType"))){
            //浮动产品
            findViewById(R.id.package_weight).setOnClickListener(this);
        }


        // Converts a piece count to a quantity: pieces × weight value, rounded to 3 places. For
        // example, 4 × 25 gives 100.000. An empty field clears the quantity. Text that BigDecimal
        // cannot parse, such as a lone "." while typing, is skipped and leaves the quantity as it
        // was.
        TextWatcher pieceNumWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before,int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                if (MyStringUtils.isNotEmpty(workBean.getWeightValue())) {
                    if(!s.toString().equals("")){
                        BigDecimal maxNum;
                        try {
                            maxNum = new BigDecimal(piece_num.getText().toString()).multiply(new BigDecimal(workBean.getWeightValue()))
                                    .setScale(3, BigDecimal.ROUND_HALF_UP);
                        } catch (NumberFormatException e) {
                            return;
                        }
                        num.setText(maxNum.toString());
                    }else{
                        num.setText("");
                    }
                }
            }
        };

        // The reverse conversion: quantity ÷ weight value, rounded half-up to 3 places. For
        // example, 10 ÷ 4 gives 2.500. Empty input clears the piece count, and unparsable input
        // changes nothing.
        TextWatcher numWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before,int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                if (MyStringUtils.isNotEmpty(workBean.getWeightValue())) {
                    if(!s.toString().equals("")){
                        BigDecimal maxNum;
                        try {
                            maxNum = new BigDecimal(num.getText().toString()).divide(new BigDecimal(workBean.getWeightValue()),3, BigDecimal.ROUND_HALF_UP);
                        } catch (NumberFormatException e) {
                            return;
                        }
                        piece_num.setText(maxNum.toString());
                    }else{
                        piece_num.setText("");
                    }
                }

            }
        };

        // 仅在获得焦点时联动，避免两个输入框相互触发
        num.setOnFocusChangeListener((v,hasFocus)->{
            // Each watcher is attached only while its own field has focus. The prefilled values
            // set in initView therefore run before any watcher exists and are not recomputed.
            if(hasFocus){
                num.addTextChangedListener(numWatcher);
            }
            else{
                num.removeTextChangedListener(numWatcher);
            }
        });

        piece_num.setOnFocusChangeListener((v,hasFocus)->{
            if(hasFocus){
                piece_num.addTextChangedListener(pieceNumWatcher);
            }
            else{
                piece_num.removeTextChangedListener(pieceNumWatcher);
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnDate:
                KeyboardUtils.hideSoftInput(this);
                // The chosen date becomes yyyy-MM-dd text in tvDate. The record gets it only when
                // save copies the label into productData.
                pvTime = new TimePickerBuilder(this, (date, view) -> {
                    pvTime.dismiss();
                    tvDate.setText("" + StringUtil.getDateFormat(date, "yyyy-MM-dd"));
                })
                        .build();
                pvTime.show();
                break;
            case R.id.btnProductLevel: // 产品等级（字典）
                // Opens the shared dictionary picker for the grade dictionary. The title extra is
                // the picker's heading, and the result comes back under SELECT_PRODUCT_LEVEL.
                startActivityForResult(new Intent(this, SelectDictionaryActivity.class)
                                .putExtra("title", "产品等级")
                                .putExtra("dictType", "sys_product_grade"),
                        SELECT_PRODUCT_LEVEL);
                break;
            case R.id.cancel:
                finish();
                break;
            case R.id.package_weight://包重(字典)
                // Same dictionary picker for package weights. The result is handled under
                // SELECT_WEIGHT, which also reruns the quantity/piece conversion.
                startActivityForResult(new Intent(this, SelectDictionaryActivity.class)
                        .putExtra("title", "包重")
                        .putExtra("dictType", "sys_weight"),
                        SELECT_WEIGHT);
                break;
            case R.id.save:
                save();
                break;
            case R.id.storage:
                // The storage list is scoped by the factory code received from the caller.
                startActivityForResult(new Intent(this, SelectStorageActivity.class).putExtra("factoryCode", factoryCode), SELECT_STORAGE);
                break;
            case R.id.stoArea:
                // An area can be chosen only after a storage is shown, and the area list is
                // filtered by that storage's ware id (the record's warehouse when none was picked).
                if (MyStringUtils.isEmpty(tvStorage.getText().toString())) {
                    ToastUtils.showLong("请选择仓库");
                    return;
                }
                startActivityForResult(new Intent(this, SelectStorageAreaActivity.class)
                                .putExtra("ware", MyStringUtils.isNull(storageBean == null ? workBean.getWareCode() : storageBean.getWareid(), "")),
                        SELECT_STORAGE_AREA);
                break;
            case R.id.stoLocate:
                // A location can be chosen only once an area is shown. The picker gets the chosen
                // storage's ware id, or the record's ware code when none was picked this session,
                // plus factoryCode; the area itself is not passed.
                if (MyStringUtils.isEmpty(tvStoArea.getText().toString())) {
                    ToastUtils.showLong("请选择储区");
                    return;
                }
                startActivityForResult(new Intent(this, SelectLockLocateActivity.class)
                        .putExtra("wareCode", storageBean == null ? workBean.getWareCode() : storageBean.getWareid())
                        .putExtra("company", factoryCode), SELECT_STORAGE_LOCATE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers change nothing. Each successful picker leaves its selection in
        // OverallFinal.getModel, which is read and cast here according to the request code.
        if (resultCode == RESULT_OK) {
            StorageArea storageAreaBean;
            StorageLocate storageLocateBean;
            switch (requestCode) {
                // A new warehouse clears area and location both on screen and in the record, so no
                // area or place from the previous warehouse survives.
                case SELECT_STORAGE:
                    storageBean = (Storage) OverallFinal.getInstance().getModel();
                    tvStorage.setText(storageBean.getWarename());
                    tvStoArea.setText("");
                    tvStoLocate.setText("");
                    workBean.setWareCode(storageBean.getWareid());
                    workBean.setWareName(storageBean.getWarename());
                    workBean.setAreaCode("");
                    workBean.setAreaName("");
                    workBean.setPlaceCode("");
                    break;
                // Area code and area name both take the same getStorageArea value. The location is
                // cleared because it belonged to the old area.
                case SELECT_STORAGE_AREA:
                    storageAreaBean = (StorageArea) OverallFinal.getInstance().getModel();
                    tvStoArea.setText(storageAreaBean.getStorageArea());
                    tvStoLocate.setText("");
                    workBean.setAreaCode(storageAreaBean.getStorageArea());
                    workBean.setAreaName(storageAreaBean.getStorageArea());
                    workBean.setPlaceCode("");
                    break;
                // A location carries its own area and warehouse names, so all three labels and the
                // matching record fields are overwritten from it.
                case SELECT_STORAGE_LOCATE:
                    storageLocateBean = (StorageLocate) OverallFinal.getInstance().getModel();
                    tvStoLocate.setText(storageLocateBean.getStoragePlace());
                    tvStoArea.setText(storageLocateBean.getAreaName());
                    tvStorage.setText(storageLocateBean.getWareName());
                    workBean.setAreaCode(storageLocateBean.getAreaCode());
                    workBean.setAreaName(storageLocateBean.getAreaName());
                    workBean.setWareName(storageLocateBean.getWareName());
                    workBean.setPlaceCode(storageLocateBean.getStoragePlace());
                    break;
                // The dictionary label is shown and saved as the grade name, and the dictionary
                // value is stored as the grade code.
                case SELECT_PRODUCT_LEVEL: // 字典-等级
                    dictBean = (Dictionary) OverallFinal.getInstance().getModel();
                    tvStockStatus.setText(dictBean.getDictLabel());
                    workBean.setProductGrade(dictBean.getDictValue());
                    workBean.setProductGradeName(dictBean.getDictLabel());
                    break;
                case SELECT_WEIGHT: // 字典-包重
                    // The weight code and label come from the dictionary entry. The conversion
                    // below still uses the record's weight value.
                    dictBean = (Dictionary) OverallFinal.getInstance().getModel();
                    tvPackageWeight.setText(dictBean.getDictLabel());
                    workBean.setWeight(dictBean.getDictValue());
                    workBean.setWeightName(dictBean.getDictLabel());

                    //浮动产品计算
                    if (MyStringUtils.isNotEmpty(workBean.getWeightValue())) {
                        if(!piece_num.getText().toString().equals("")){
                            BigDecimal maxNum = new BigDecimal(piece_num.getText().toString()).multiply(new BigDecimal(workBean.getWeightValue()))
                                    .setScale(3, BigDecimal.ROUND_HALF_UP);
                            num.setText(maxNum.toString());
                        }else if(!num.getText().toString().equals("")){
                            piece_num.setText(new BigDecimal(num.getText().toString())
                                    .divide(new BigDecimal(workBean.getWeightValue()),3,BigDecimal.ROUND_HALF_UP).toString());
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void save() {
        // Checks run in this order: location, quantity, package weight for floating units, then
        // production date for dated items. The first failure shows a toast and returns before the
        // record is touched.
        String takeNum = num.getText().toString().trim();
        if (MyStringUtils.isEmpty(tvStoLocate.getText().toString())) {
            ToastUtils.showLong("请选择储位");
            return;
        }
        if (MyStringUtils.isEmpty(takeNum)) {
            ToastUtils.showLong("请填写数量");
            return;
        }
        if("2".equals(getIntent().getStringExtra("unitGroupType"))){
            //单位为浮动折算的产品
            if(StringUtils.isEmpty(workBean.getWeight())||"0".equals(workBean.getWeight())){
                //未选择包重
                ToastUtils.showLong("浮动换算的产品需要添加包重");
                return;
            }
        }
        if ("Y".equals(workBean.getIsEffective())) { // 有效期
            if (MyStringUtils.isEmpty(tvDate.getText().toString())) {
                ToastUtils.showLong("请选择生产日期");
                return;
            }
        }

        // Only the typed fields and the date are copied here. Warehouse, area, place, grade and
        // weight were already written into workBean when their pickers returned.
        String pieceNum = piece_num.getText().toString().trim();
        workBean.setInBatch(etStoreInBatch.getText().toString());
        workBean.setTakeNum(takeNum);
        workBean.setPieceNum(pieceNum);
        workBean.setRemark(etRemark.getText().toString());
        workBean.setProductData(tvDate.getText().toString());
        // The result travels through the shared holder rather than the Intent, so the caller must
        // read getMode2 after receiving RESULT_OK.
        OverallFinal.getInstance().setMode2(workBean);
        setResult(RESULT_OK);
        finish();
    }
}
