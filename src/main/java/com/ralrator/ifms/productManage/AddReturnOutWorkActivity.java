/*
 * Collects one return-to-stock (退库) outbound work line for a product and hands it back to the
 * screen that opened it. Product, warehouse, unit, weight and company arrive as Intent extras. In
 * edit mode, signalled by a non-empty operateFlag, the existing InTake is taken from
 * OverallFinal's mode3 slot; otherwise a new one is created. Storage place, product grade and
 * customer are chosen in picker activities, and their results are written into workBean in
 * onActivityResult. Quantity and piece count are kept in step through the per-piece weight, and
 * save() copies the form into workBean, puts it in OverallFinal's mode2 slot and finishes with
 * RESULT_OK.
 */
package com.ralrator.ifms.productManage;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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
import com.ralrator.ifms.models.SelectCustom;
import com.ralrator.ifms.models.StorageLocate;
import com.ralrator.ifms.select.SelectCustomActivity;
import com.ralrator.ifms.select.SelectDictionaryActivity;
import com.ralrator.ifms.select.SelectLockLocateActivity;
import com.ralrator.ifms.utils.OverallFinal;

import java.math.BigDecimal;

/**
 * @title : 添加出库作业(退库)
 */
public class AddReturnOutWorkActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; they only
     * need to differ from each other within this activity.
     */
    private static final int SELECT_PRODUCT_LEVEL = 1010;
    private static final int SELECT_PLACE_CODE = 1003;
    private static final int SELECT_CUSTOM = 1008;
    private Dictionary dictionary;
    /**
     * The work line being built or edited; picker results update it as they arrive, and save()
     * fills the remaining fields before handing it back.
     */
    private InTake workBean;
    private EditText etStoreInBatch, etStoreOutBatch;
    private TimePickerView pvTime;
    /**
     * weight is the per-piece weight as a decimal string, and "0" or empty turns off the
     * quantity/piece conversion; a non-empty operateFlag means edit mode.
     */
    private String wareName, wareCode, unit, weight, weightName, bfree, company, operateFlag;
    private TextView tvBagWeight, tvUnit, tvStockStatus, tvCustomName, tvDate;
    private EditText num;
    private EditText piece_num;

    private TextView material, material_num, no_work_num, tv_sto_locate, tv_storage, tv_sto_area;
    private String tobeTookNum;//待出库数
    private String material_id;
    private String material_name;
    private String supplyCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_return_out_work);
        setCustomActionBar();
        setTitle("添加退库作业");
        initView();
    }

    /**
     * Reads the extras, binds views and listeners, fills the form either from the edited record or
     * with defaults, and wires the two-way quantity/piece conversion.
     */
    private void initView() {
        add.setVisibility(View.INVISIBLE);
        scan.setVisibility(View.INVISIBLE);
        tobeTookNum = getIntent().getStringExtra("tobeTookNum");
        material_id = getIntent().getStringExtra("materialId");
        material_name = getIntent().getStringExtra("material_name");
        operateFlag = getIntent().getStringExtra("operateFlag");
        wareCode = getIntent().getStringExtra("wareCode");
        wareName = getIntent().getStringExtra("wareName");
        unit = getIntent().getStringExtra("unit");
        weight = getIntent().getStringExtra("weight");
        weightName = getIntent().getStringExtra("weightName");
        bfree = getIntent().getStringExtra("bfree");
        company = getIntent().getStringExtra("company");
        material = findViewById(R.id.material);
        material_num = findViewById(R.id.material_num);
        no_work_num = findViewById(R.id.no_work_num);
        tv_sto_locate = findViewById(R.id.tv_sto_locate);
        tv_storage = findViewById(R.id.tv_storage);
        tv_sto_area = findViewById(R.id.tv_sto_area);
        tvBagWeight = findViewById(R.id.tvBagWeight);
        tvUnit = findViewById(R.id.tvUnit);
        tvStockStatus = findViewById(R.id.tvStockStatus);
        tvCustomName = findViewById(R.id.tvCustomName);
        tvDate = findViewById(R.id.tvDate);
        num = findViewById(R.id.num);
        piece_num = findViewById(R.id.piece_num);
        etStoreOutBatch = findViewById(R.id.etStoreOutBatch);
        etStoreInBatch = findViewById(R.id.etStoreInBatch);
        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.save).setOnClickListener(this);
        findViewById(R.id.sto_locate).setOnClickListener(this);
        findViewById(R.id.btnProductLevel).setOnClickListener(this);
        findViewById(R.id.btnCustomName).setOnClickListener(this);
        findViewById(R.id.btnDate).setOnClickListener(this);
        // Blank extras leave just the label prefix rather than appending an empty value.
        material_num.setText(StringUtils.isTrimEmpty(material_id) ? "产品编号:" : "产品编号:" + material_id);
        material.setText(StringUtils.isTrimEmpty(material_name) ? "产品:" : "产品:" + material_name);
        tv_storage.setText(StringUtils.isTrimEmpty(wareName) ? "" : wareName);
        tvUnit.setText(StringUtils.isTrimEmpty(unit) ? "" : unit);
        tvBagWeight.setText(StringUtils.isTrimEmpty(weightName) ? "" : weightName);
        // The product-grade picker button is shown only when bfree is exactly "Y"; otherwise no
        // grade can be chosen on this screen.
        if ("Y".equals(bfree)) {
            findViewById(R.id.btnProductLevel).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.btnProductLevel).setVisibility(View.GONE);
        }

        // Edit mode: the caller must have stored the record in OverallFinal's mode3 slot before
        // starting this activity, because its fields are read back here directly.
        if (!StringUtils.isEmpty(operateFlag)) {
            workBean = (InTake) OverallFinal.getInstance().getMode3();
            tvBagWeight.setText(workBean.getWeightName());
            tv_sto_area.setText(workBean.getAreaCode());
            tv_sto_locate.setText(workBean.getPlaceCode());
            tvStockStatus.setText(workBean.getProductGradeName());
            tvCustomName.setText(workBean.getCustomName());
            tvDate.setText(workBean.getProductData());
            num.setText(workBean.getTakeNum());
            piece_num.setText(workBean.getPieceNum());
            etStoreInBatch.setText(workBean.getInBatch());
            etStoreOutBatch.setText(workBean.getOutBatch());
        } else {
            // New line: quantity defaults to the outstanding amount, and the piece count is
            // derived from it, e.g. tobeTookNum "100" and weight "25" give 100 / 25 = "4.000",
            // rounded half-up to three decimals.
            workBean = new InTake();
            num.setText(getIntent().getStringExtra("tobeTookNum"));
            if (!"0".equals(weight) && !StringUtils.isEmpty(weight)) {
                piece_num.setText(new BigDecimal(getIntent().getStringExtra("tobeTookNum")).divide(new BigDecimal(weight), 3, BigDecimal.ROUND_HALF_UP).toString());
            }
        }
        // The warehouse code always comes from the extras, overriding any value in an edited
        // record.
        workBean.setWareCode(wareCode);

        // Active only while piece_num has focus: recomputes quantity as pieces × weight to three
        // decimals, e.g. 3 × 25 = "75.000", and clears quantity when pieces is emptied.
        TextWatcher textWatcher1 = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Without a usable weight there is nothing to convert, so the two fields are left
                // independent.
                if ("0".equals(weight) || StringUtils.isEmpty(weight))
                    return;
                if (!s.toString().equals("")) {
                    BigDecimal alls;
                    // Partial input such as "." fails to parse; the quantity is then left
                    // unchanged until the text becomes a number.
                    try {
                        alls = new BigDecimal(piece_num.getText().toString()).multiply(new BigDecimal(weight)).setScale(3, BigDecimal.ROUND_HALF_UP);
                    } catch (NumberFormatException e) {
                        return;
                    }
                    num.setText(alls.toString());
                } else
                    num.setText("");
            }
        };

        // Active only while num has focus: recomputes pieces as quantity ÷ weight, rounded half-up
        // to three decimals, e.g. 10 ÷ 3 = "3.333", and clears pieces when quantity is emptied.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                if ("0".equals(weight) || StringUtils.isEmpty(weight))
                    return;
                if (!s.toString().equals("")) {
                    try {
                        // As in the other watcher, unparseable partial input leaves piece_num
                        // unchanged.
                        piece_num.setText(new BigDecimal(num.getText().toString()).divide(new BigDecimal(weight), 3, BigDecimal.ROUND_HALF_UP).toString());
                    } catch (NumberFormatException e) {
                        return;
                    }
                } else
                    piece_num.setText("");

            }
        };
        // Each watcher is attached only while its own field has focus, so writing the derived
        // value into the other field does not fire the reverse conversion, and the two fields
        // cannot keep rewriting each other.
        num.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                num.addTextChangedListener(textWatcher);
            } else {
                num.removeTextChangedListener(textWatcher);
            }
        });
        piece_num.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                piece_num.addTextChangedListener(textWatcher1);
            } else {
                piece_num.removeTextChangedListener(textWatcher1);
            }
        });


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, or any result code other than RESULT_OK, leaves the form and
        // workBean untouched.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case SELECT_PRODUCT_LEVEL://产品等级
                    // Stores the grade value for the record and its label for display and for a
                    // later edit.
                    dictionary = (Dictionary) OverallFinal.getInstance().getModel();
                    tvStockStatus.setText(dictionary.getDictLabel());
                    workBean.setProductGrade(dictionary.getDictValue());
                    workBean.setProductGradeName(dictionary.getDictLabel());
                    break;
                case SELECT_CUSTOM:
                    SelectCustom bean = (SelectCustom) OverallFinal.getInstance().getModel();
                    tvCustomName.setText(bean.getCustomerName());
                    workBean.setCustomCode(bean.getCustomerCode());
                    workBean.setCustomName(bean.getCustomerName());
                    break;
                case SELECT_PLACE_CODE://获取储位信息
                    // The displayed area is the area name, while workBean keeps the area code.
                    StorageLocate place = (StorageLocate) OverallFinal.getInstance().getModel();
                    tv_sto_locate.setText(place.getStoragePlace());
                    tv_sto_area.setText(place.getAreaName());
                    workBean.setPlaceCode(place.getStoragePlace());
                    workBean.setAreaCode(place.getAreaCode());
                    break;
            }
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
            case R.id.sto_locate://选择储位号
                // The place picker receives the current product, warehouse and company so it can
                // narrow its choices.
                startActivityForResult(new Intent(this, SelectLockLocateActivity.class)
                                .putExtra("materialId", material_id)
                                .putExtra("wareCode", wareCode).putExtra("company", company),
                        SELECT_PLACE_CODE);
                break;
            case R.id.btnProductLevel://产品等级
                startActivityForResult(new Intent(this, SelectDictionaryActivity.class)
                        .putExtra("title", "产品等级")
                        .putExtra("dictType", "sys_product_grade"), SELECT_PRODUCT_LEVEL);
                break;
            case R.id.btnCustomName://客户
                startActivityForResult(new Intent(this, SelectCustomActivity.class), SELECT_CUSTOM);
                break;
            case R.id.btnDate:
                KeyboardUtils.hideSoftInput(this);
                // The picker is built anew on each tap; the chosen date is shown as yyyy-MM-dd,
                // and save() stores tvDate's text as the product date.
                pvTime = new TimePickerBuilder(this, (date, view) -> {
                    pvTime.dismiss();
                    tvDate.setText(StringUtil.getDateFormat(date, "yyyy-MM-dd") + "");
                }).build();
                pvTime.show();
                break;
        }
    }

    /**
     * Requires a storage place and a non-blank quantity, showing a toast and keeping the screen
     * open otherwise; piece count, batches and date may be empty.
     */
    private void save() {
        if (tv_sto_locate.getText().toString().equals("")) {
            ToastUtils.showLong("请选择储位");
            return;
        }
        String takeNum = num.getText().toString().trim();
        if (takeNum.equals("")) {
            ToastUtils.showLong("请填写数量");
            return;
        }

        // Quantity is stored trimmed, while the other text fields are stored as typed.
        workBean.setTakeNum(takeNum);
        workBean.setPieceNum(piece_num.getText().toString());
        workBean.setInBatch(etStoreInBatch.getText().toString());
        workBean.setOutBatch(etStoreOutBatch.getText().toString());
        workBean.setProductData(tvDate.getText().toString());
        // The caller reads the result from OverallFinal's mode2 slot, since the result carries no
        // Intent data.
        OverallFinal.getInstance().setMode2(workBean);
        setResult(RESULT_OK);
        finish();
    }

}
