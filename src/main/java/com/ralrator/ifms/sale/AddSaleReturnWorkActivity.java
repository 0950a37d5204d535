/*
 * Lets the user fill in one warehouse intake entry for a sale-return item and hands it back to the
 * screen that opened it. The item is read from the shared OverallFinal model slot. With an
 * operateFlag extra, an existing InTake from getMode3 is edited; otherwise a new InTake is built
 * from the item's fields. Storage, area, location and product grade are picked in child
 * activities, and their results also arrive through the shared model slot. Quantity and piece
 * count are kept in step through the package weight value, and save checks the form before it
 * publishes the InTake via setMode2 and finishes with RESULT_OK.
 */
package com.ralrator.ifms.sale;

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
import com.ralrator.ifms.models.Dictionary;
import com.ralrator.ifms.models.InTake;
import com.ralrator.ifms.models.SaleReturnItem;
import com.ralrator.ifms.models.Storage;
import com.ralrator.ifms.models.StorageArea;
import com.ralrator.ifms.models.StorageLocate;
import com.ralrator.ifms.select.SelectDictionaryActivity;
import com.ralrator.ifms.select.SelectStorageActivity;
import com.ralrator.ifms.select.SelectStorageAreaActivity;
import com.ralrator.ifms.select.SelectStorageLocateActivity;
import com.ralrator.ifms.utils.MyStringUtils;
import com.ralrator.ifms.utils.OverallFinal;

import java.math.BigDecimal;

public class AddSaleReturnWorkActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes passed to startActivityForResult; onActivityResult matches them to decide
     * which shared model type to cast and which fields to fill.
     */
    private static final int SELECT_STORAGE = 1000;
    private static final int SELECT_STORAGE_AREA = 1001;
    private static final int SELECT_STORAGE_LOCATE = 1002;
    private static final int SELECT_PRODUCT_LEVEL = 1006; // 产品等级
    private static final int SELECT_WEIGHT = 1008;

    private TextView tv_storage;//仓库
    private TextView tv_sto_area;// 库区
    private TextView tv_sto_locate; //库位
    private TextView tvStockStatus;//产品等级 库存状态
    private TextView tvSpecs;//规格
    private TextView tvPackageWeight;//包装容重
    private TextView tvModel;//型号
    private TextView tvShape;//形状
    private TextView tvPackage;//包装方式
    private TextView tvLogo;//厂商标
    private TextView tvSupplyName;//供应商
    private TextView tvCustomerName;//客户
    private EditText tvInBatch;//入库批次号
    private EditText tvOutBatch;//批次号
    private EditText num;//数量
    private EditText piece_num;//件数
    private TextView tvProduceDate;//生产日期
    private TextView material_num, material, unit;// 系统返回的物料代码，名称，计量单位
    private String operateFlag;// 非空时为编辑已有入库记录
    /**
     * The InTake being assembled; pickers write into it as results arrive, and save copies the
     * typed fields into it last.
     */
    private InTake workBean; // sale 做入库的时候使用
    private TimePickerView pvTime;

    /**
     * In edit mode this starts as the saved take's warehouse code, so the area picker works before
     * any storage is re-picked.
     */
    private String wareCode; //得到当前selectStorage 选中的仓库ID
    private SaleReturnItem returnItem;
    /**
     * Last chosen product-grade entry; its value and label are copied into workBean.
     */
    private Dictionary dictBean;// 产品等级,字典bean


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_return_work_in);
        setCustomActionBar();
        setTitle("添加入库");
        initView();
    }

    /**
     * The caller must have stored a SaleReturnItem in OverallFinal's model slot before starting
     * this activity, or the cast throws ClassCastException.
     */
    private void initView() {
        add.setVisibility(View.INVISIBLE);
        scan.setVisibility(View.INVISIBLE);
        returnItem = (SaleReturnItem) OverallFinal.getInstance().getModel();
        operateFlag = getIntent().getStringExtra("operateFlag");
        tv_storage = findViewById(R.id.tv_storage);
        tv_sto_area = findViewById(R.id.tv_sto_area);
        tv_sto_locate = findViewById(R.id.tv_sto_locate);
        tvStockStatus = findViewById(R.id.tvStockStatus);
        tvSpecs = findViewById(R.id.tvSpecs);
        tvPackageWeight = findViewById(R.id.tvPackageWeight);
        tvModel = findViewById(R.id.tvModel);
        tvShape = findViewById(R.id.tvShape);
        tvPackage = findViewById(R.id.tvPackage);
        tvLogo = findViewById(R.id.tvLogo);
        tvSupplyName = findViewById(R.id.tvSupplyName);
        tvCustomerName = findViewById(R.id.tvCustomerName);
        tvInBatch = findViewById(R.id.tvInBatch);
        tvOutBatch = findViewById(R.id.tvOutBatch);
        num = findViewById(R.id.num);
        piece_num = findViewById(R.id.piece_num);
        material_num = findViewById(R.id.material_num);
        material = findViewById(R.id.material);
        unit = findViewById(R.id.unit);
        tvProduceDate = findViewById(R.id.tvProduceDate);

        findViewById(R.id.storage).setOnClickListener(this);
        findViewById(R.id.sto_area).setOnClickListener(this);
        findViewById(R.id.sto_locate).setOnClickListener(this);
        findViewById(R.id.btnProductLevel).setOnClickListener(this);

        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.save).setOnClickListener(this);
        findViewById(R.id.llProduceDate).setOnClickListener(this);

        material_num.setText(MyStringUtils.isNull("产品编码：", returnItem.getMaterialCode(), ""));
        material.setText(MyStringUtils.isNull("产品名称：", returnItem.getMaterialName(), ""));
        unit.setText(MyStringUtils.isNull("计量单位：", returnItem.getUnitName(), ""));

        //默认显示退货数量
        if (getIntent().getStringExtra("tobeTookNum") != null) {
            num.setText(StringUtils.isTrimEmpty(getIntent().getStringExtra("tobeTookNum"))?"":getIntent().getStringExtra("tobeTookNum"));

        }

        // The product-grade picker is offered only when the item's BFree flag is "Y"; otherwise
        // the grade stays as copied into workBean.
        if ("Y".equals(returnItem.getBFree())) {
            findViewById(R.id.btnProductLevel).setVisibility(View.VISIBLE);

        } else {
            findViewById(R.id.btnProductLevel).setVisibility(View.GONE);

        }

        // Edit mode: the form is refilled from the saved InTake, including the warehouse code that
        // later keys the area list.
        if (!StringUtils.isEmpty(operateFlag)) {
            workBean = (InTake) OverallFinal.getInstance().getMode3();
            wareCode = workBean.getWareCode();
            piece_num.setText(workBean.getPieceNum());
            tv_storage.setText(workBean.getWareName());
            tv_sto_area.setText(workBean.getAreaName());
            tv_sto_locate.setText(workBean.getPlaceCode());
            tvStockStatus.setText(workBean.getProductGradeName());
            tvInBatch.setText(workBean.getInBatch());
            tvOutBatch.setText(workBean.getOutBatch());
            tvProduceDate.setText(workBean.getProduceDate());
            num.setText(workBean.getTakeNum());
        } else {
            // Serialising the item to JSON and parsing it as InTake copies every property whose
            // name matches in both classes. The customer is then set separately from the item's
            // stock-customer fields.
            workBean = JSONObject.parseObject(JSONObject.toJSONString(returnItem), InTake.class);
            workBean.setCustomerName(returnItem.getStockCustomerName());
            workBean.setCustomer(returnItem.getStockCustomer());
        }
        // These read-only attributes come from workBean in both modes, so they show either the
        // saved take or the copied item.
        tvPackageWeight.setText(workBean.getWeightName());
        tvSpecs.setText(workBean.getSpecsName());
        tvModel.setText(workBean.getModelName());
        tvShape.setText(workBean.getShapeName());
        tvPackage.setText(workBean.getPackageName());
        tvLogo.setText(workBean.getLogoName());
        tvSupplyName.setText(workBean.getVendorName());
        tvCustomerName.setText(workBean.getCustomerName());

        //监听自动获取数量
        final TextWatcher pieceNumWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!"0".equals(workBean.getWeightValue()) && !StringUtils.isEmpty(workBean.getWeightValue())) {

                    if (!s.toString().equals("")) {

                        BigDecimal b1;
                        try {
                            b1 = new BigDecimal(s.toString());
                        } catch (NumberFormatException e) {
                            return;
                        }
                        BigDecimal b2 = new BigDecimal(workBean.getWeightValue());
                        BigDecimal bigDecimal = b1.multiply(b2).setScale(3, BigDecimal.ROUND_HALF_UP);
                        num.setText(bigDecimal.toString());

                    } else {
                        num.setText("");
                    }
                }

            }
        };

        //监听自动获取件数
        final TextWatcher numWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().equals("") && !StringUtils.isEmpty(workBean.getWeightValue())) {
                    double doubles;
                    try {
                        doubles = Double.parseDouble(s.toString()) / Double.parseDouble(workBean.getWeightValue());
                    } catch (NumberFormatException e) {
                        return;
                    }
                    if (Double.isInfinite(doubles) || Double.isNaN(doubles)) {
                        piece_num.setText("");
                        return;
                    }
                    piece_num.setText(String.format("%.2f", Double.valueOf(doubles)));
                } else {
                    piece_num.setText("");
                }
            }
        };

        // Each watcher is attached only while its own field has focus. The setText it makes on the
        // other field then finds no watcher there, so the two never trigger each other in a loop.
        // The prefills above also run before any watcher exists.
        num.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus)
                num.addTextChangedListener(numWatcher);
            else
                num.removeTextChangedListener(numWatcher);
        });

        piece_num.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus)
                piece_num.addTextChangedListener(pieceNumWatcher);
            else
                piece_num.removeTextChangedListener(pieceNumWatcher);
        });


        // Fields hidden here match the checks in save: the production date is required only when
        // IsEffective is "Y", and the in-batch only when IsBatch is "Y".
        if (!"Y".equals(workBean.getIsEffective())) {
            findViewById(R.id.llProduceDate).setVisibility(View.GONE);
        }
        if (!"Y".equals(workBean.getIsBatch())) {
            findViewById(R.id.llInBatch).setVisibility(View.GONE);
            findViewById(R.id.llOutBatch).setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.storage:
                startActivityForResult(new Intent(AddSaleReturnWorkActivity.this, SelectStorageActivity.class)
                        .putExtra("factoryCode", returnItem.getFactoryCode()), SELECT_STORAGE);
                break;
            case R.id.sto_area:
                // The area list needs a chosen storage. It is keyed by wareCode, which holds the
                // picked storage's getWareid, or in edit mode the saved take's warehouse code.
                if (MyStringUtils.isEmpty(tv_storage.getText().toString())) {
                    ToastUtils.showLong("请选择仓库");
                    return;
                }
                startActivityForResult(new Intent(AddSaleReturnWorkActivity.this, SelectStorageAreaActivity.class)
                        .putExtra("ware", wareCode), SELECT_STORAGE_AREA);
                break;
            case R.id.sto_locate:
                // The location list is keyed by workBean's area code, which is set by the area
                // pick or loaded from the saved take in edit mode.
                if (MyStringUtils.isEmpty(tv_sto_area.getText().toString())) {
                    ToastUtils.showLong("请选择储区");
                    return;
                }
                startActivityForResult(new Intent(AddSaleReturnWorkActivity.this, SelectStorageLocateActivity.class)
                        .putExtra("areaCode", workBean.getAreaCode()), SELECT_STORAGE_LOCATE);
                break;
            case R.id.btnProductLevel:
                startActivityForResult(new Intent(AddSaleReturnWorkActivity.this, SelectDictionaryActivity.class)
                        .putExtra("title", "产品等级")
                        .putExtra("isHaveCondition", true)
                        .putExtra("dictType", "sys_product_grade"), SELECT_PRODUCT_LEVEL);
                break;
            case R.id.cancel:
                finish();
                break;
            case R.id.llProduceDate:
                KeyboardUtils.hideSoftInput(this);
                // A new picker is built on every tap. Its callback closes it and writes the chosen
                // date as yyyy-MM-dd.
                pvTime = new TimePickerBuilder(this, (date, v) -> { //选中事件回调
                    pvTime.dismiss();
                    tvProduceDate.setText(StringUtil.getDateFormat(date, "yyyy-MM-dd"));
                }).build();
                pvTime.show();
                break;
            case R.id.save:
                save();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Selections are read from OverallFinal's model slot rather than from the Intent, so each
        // picker must store its choice there before returning RESULT_OK. Cancelled picks leave the
        // form unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // A new warehouse clears the area and location in both the views and workBean, so
                // an old area is never kept under a different warehouse.
                case SELECT_STORAGE://选择库房
                    Storage storageBean = (Storage) OverallFinal.getInstance().getModel();
                    tv_storage.setText(storageBean.getWarename());
                    tv_sto_area.setText("");
                    tv_sto_locate.setText("");

                    workBean.setWareCode(storageBean.getWareid());
                    workBean.setWareName(storageBean.getWarename());
                    workBean.setAreaCode("");
                    workBean.setAreaName("");
                    workBean.setPlaceCode("");
                    wareCode = storageBean.getWareid();
                    break;
                case SELECT_STORAGE_AREA:
                    StorageArea storageAreaBean = (StorageArea) OverallFinal.getInstance().getModel();
                    tv_sto_area.setText(storageAreaBean.getStorageArea());
                    tv_sto_locate.setText("");

                    // Both the area code and the area name take the same storage-area value.
                    workBean.setAreaCode(storageAreaBean.getStorageArea());
                    workBean.setAreaName(storageAreaBean.getStorageArea());
                    workBean.setPlaceCode("");

                    break;
                case SELECT_STORAGE_LOCATE:
                    StorageLocate storageLocateBean = (StorageLocate) OverallFinal.getInstance().getModel();
                    tv_sto_locate.setText(storageLocateBean.getStoragePlace());

                    workBean.setPlaceCode(storageLocateBean.getStoragePlace());

                    break;
                case SELECT_PRODUCT_LEVEL://选择产品等级
                    dictBean = (Dictionary) OverallFinal.getInstance().getModel();
                    tvStockStatus.setText(dictBean.getDictLabel());

                    workBean.setProductGrade(dictBean.getDictValue());
                    workBean.setProductGradeName(dictBean.getDictLabel());
                    break;
            }
        }
    }

    /**
     * Checks run in order: location, quantity, production date when IsEffective is "Y", and
     * in-batch when IsBatch is "Y". The first failure shows a toast and returns. A location can
     * only be picked after a storage and an area, so this first check covers those too. The piece
     * count and out-batch are optional.
     */
    private void save() {
        String takeNum = num.getText().toString().trim();
        if (MyStringUtils.isEmpty(tv_sto_locate.getText().toString())) {
            ToastUtils.showLong("请选择储位");
            return;
        }
        if (MyStringUtils.isEmpty(takeNum)) {
            ToastUtils.showLong("请填写数量");
            return;
        }
        if ("Y".equals(workBean.getIsEffective()) && MyStringUtils.isEmpty(tvProduceDate.getText().toString())) {
            ToastUtils.showLong("请选择生产日期");
            return;
        }
        if ("Y".equals(workBean.getIsBatch()) && MyStringUtils.isEmpty(tvInBatch.getText().toString())) {
            ToastUtils.showLong("请填写批次号");
            return;
        }

        String pieceNum = piece_num.getText().toString().trim();

        workBean.setInBatch(tvInBatch.getText().toString());
        workBean.setOutBatch(tvOutBatch.getText().toString());
        workBean.setProduceDate(tvProduceDate.getText().toString());
        workBean.setTakeNum(takeNum);
        workBean.setPieceNum(pieceNum);

        // The result travels back through the shared setMode2 slot, not through the Intent, so the
        // caller must read it after seeing RESULT_OK.
        OverallFinal.getInstance().setMode2(workBean);
        setResult(RESULT_OK);
        finish();
    }
}
