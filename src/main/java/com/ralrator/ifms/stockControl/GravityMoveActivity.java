/*
 * Drives a stock form-conversion screen: the user picks a warehouse, storage area and storage
 * place in that order, then picks a source stock item found there, adjusts the attributes it
 * should have after conversion, and posts the result as one JSON request. Each picker is started
 * with startActivityForResult under its own request code and returns its choice through the shared
 * OverallFinal slot, which onActivityResult casts according to that code. The location choices
 * build up in filter, while stockTransfer holds the source item together with the new values
 * chosen for it. Every target-attribute button and save() refuse to act until a source item has
 * been chosen.
 */
package com.ralrator.ifms.stockControl;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.TimePickerView;
import com.ixvinor.util.ProgressUtil;
import com.ixvinor.util.StringUtil;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.ralrator.ifms.BaseActivity;
import com.ralrator.ifms.R;
import com.ralrator.ifms.models.BaseResponse;
import com.ralrator.ifms.models.Dictionary;
import com.ralrator.ifms.models.SelectCustom;
import com.ralrator.ifms.models.SelectMaterial;
import com.ralrator.ifms.models.StockSelectFilter;
import com.ralrator.ifms.models.StockTransfer;
import com.ralrator.ifms.models.Storage;
import com.ralrator.ifms.models.StorageArea;
import com.ralrator.ifms.models.StorageLocate;
import com.ralrator.ifms.models.User;
import com.ralrator.ifms.models.UserSingle;
import com.ralrator.ifms.net.DataManager;
import com.ralrator.ifms.net.HttpSubscriber;
import com.ralrator.ifms.select.SelectCustomActivity;
import com.ralrator.ifms.select.SelectDictionaryActivity;
import com.ralrator.ifms.select.SelectMaterialActivity;
import com.ralrator.ifms.select.SelectMaterialByInfoActivity;
import com.ralrator.ifms.select.SelectStorageActivity;
import com.ralrator.ifms.select.SelectStorageAreaActivity;
import com.ralrator.ifms.select.SelectStorageLocateActivity;
import com.ralrator.ifms.utils.MyStringUtils;
import com.ralrator.ifms.utils.OverallFinal;

import rx.Observable;

/**
 * 形态转换界面
 */
public class GravityMoveActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes for the picker screens; onActivityResult matches each code to one model type
     * when it casts the OverallFinal model, so a code must only be used with a picker that returns
     * that type.
     */
    private static final int SELECT_WARE_CODE = 1001;  //仓库
    private static final int SELECT_AREA_CODE = 1002;  //储区
    private static final int SELECT_PLACE_CODE = 1003;  //储位
    private static final int SELECT_MATERIAL_CODE = 1004;  //产品
    private static final int SELECT_TO_MATERIAL_CODE = 1005;  // 转换后产品编码
    private static final int SELECT_TO_CUSTOM = 1006;  // 转换后客户名称
    private static final int SELECT_TO_MODEL = 1007;  // 转换后型号
    private static final int SELECT_TO_WEIGHT = 1008;  // 转换后包重
    private static final int SELECT_TO_PRODUCT_LEVEL = 1009;  //产品等级
    private static final int SELECT_TO_SHAPE = 1010;  // 转换后形态
    private static final int SELECT_TO_PACKAGE = 1011;  // 转换后包装
    private static final int SELECT_TO_SPECS = 1012;  // 转换后规格
    private static final int SELECT_TO_VENDOR = 1013;  // 转换后原料厂商


    /**
     * Location text views: factory name from the logged-in user, then the chosen warehouse, area
     * and place, which are cleared in cascade when a higher level changes.
     */
    private TextView tv_factory, tv_storage, tv_sto_area, tv_sto_locate;

    private User user;
    /**
     * Collects the location choices (ware code and id, area code, place code); it is passed to the
     * material pickers and checked level by level before any later step.
     */
    private StockSelectFilter filter;
    /**
     * Reused for the most recent dictionary pick of every dictionary-backed attribute; only its
     * label and value are read, right after the pick.
     */
    private Dictionary dictionary;// 字典类型值
    /**
     * Null until a source item is chosen; the null check gates every target-attribute button and
     * save(), and the object also collects the *New values sent on save.
     */
    private StockTransfer stockTransfer;
    /**
     * Last chosen warehouse, area and place models; only their codes and names are copied into
     * filter and the views.
     */
    private Storage storage;
    private StorageArea area;
    private StorageLocate place;


    /**
     * Progress dialog created once in initView, shown when save() starts and dismissed by either
     * network callback.
     */
    private Dialog dialog;

    /**
     * Views without the To prefix show the source item as labelled text; the tvTo* views show the
     * target values, and several of them (material id and name, customer name, production date)
     * are read back as text by save().
     */
    private TextView tvMaterialId, tvMaterialName, tvStore, tvNum, tvShape, tvPackage,
            tvStandard, tvBagWeight, tvStockStatus, tvVendorName, tvCustomerName, tvAge, tvStoreInBatch,
            tvStoreOutBatch, tvProductDate, tvEffectiveDate, tvExpirationDate, tvLogo, tvModel,
            tvToMaterialId, tvToMaterialName, tvToUnit, tvToSpecs, tvToModel, tvToWeight,
            tvToShape, tvToPackage, tvToVendorName, tvToCustomerName, tvToStockStatus, tvToProductDate;

    /**
     * Editable conversion fields; the two batch fields and the quantity start with the source
     * item's values and are sent as typed.
     */
    private EditText etMoveNum, etMoveReason, etStoreInBatch, etStoreOutBatch;

    /**
     * Rebuilt on every production-date click; the callback dismisses it through this field.
     */
    private TimePickerView pvTime;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gravity_move);
        setCustomActionBar();
        setTitle("形态转换");
        // OverallFinal is a shared slot for passing a selected model between screens; it is
        // cleared on first entry so a model left by an earlier screen is not cast and read here.
        if (savedInstanceState == null) {
            OverallFinal.getInstance().clear();
        }
        // Views and listeners must exist before any result arrives, so initView runs on every
        // creation, restored or not.
        initView();
    }

    private void initView() {
        // The inherited scan and add views are hidden, as this screen has no handler for them.
        scan.setVisibility(View.INVISIBLE);
        add.setVisibility(View.INVISIBLE);
        // The user is read once here; its factory code gates the warehouse picker and its factory
        // id goes into the request.
        user = UserSingle.getInstance().getUser();
        filter = new StockSelectFilter();

        //监听
        findViewById(R.id.storage).setOnClickListener(this);
        findViewById(R.id.sto_area).setOnClickListener(this);
        findViewById(R.id.sto_locate).setOnClickListener(this);

        tv_factory = findViewById(R.id.tv_factory);
        tv_storage = findViewById(R.id.tv_storage);
        tv_sto_area = findViewById(R.id.tv_sto_area);
        tv_sto_locate = findViewById(R.id.tv_sto_locate);

        findViewById(R.id.select_material).setOnClickListener(this);

        tvMaterialId = findViewById(R.id.tvMaterialId);
        tvMaterialName = findViewById(R.id.tvMaterialName);
        tvStore = findViewById(R.id.tvStore);
        tvNum = findViewById(R.id.tvNum);
        tvStandard = findViewById(R.id.tvStandard);
        tvModel = findViewById(R.id.tvModel);
        tvLogo = findViewById(R.id.tvLogo);
        tvBagWeight = findViewById(R.id.tvBagWeight);
        tvShape = findViewById(R.id.tvShape);
        tvPackage = findViewById(R.id.tvPackage);
        tvStockStatus = findViewById(R.id.tvStockStatus);
        tvVendorName = findViewById(R.id.tvVendorName);
        tvCustomerName = findViewById(R.id.tvCustomerName);
        tvAge = findViewById(R.id.tvAge);
        tvStoreInBatch = findViewById(R.id.tvStoreInBatch);
        tvStoreOutBatch = findViewById(R.id.tvStoreOutBatch);
        tvProductDate = findViewById(R.id.tvProductDate);
        tvEffectiveDate = findViewById(R.id.tvEffectiveDate);
        tvExpirationDate = findViewById(R.id.tvExpirationDate);

        tvToMaterialId = findViewById(R.id.tvToMaterialId);
        tvToMaterialName = findViewById(R.id.tvToMaterialName);
        tvToUnit = findViewById(R.id.tvToUnit);
        tvToSpecs = findViewById(R.id.tvToSpecs);
        tvToModel = findViewById(R.id.tvToModel);
        tvToWeight = findViewById(R.id.tvToWeight);
        tvToShape = findViewById(R.id.tvToShape);
        tvToPackage = findViewById(R.id.tvToPackage);
        tvToVendorName = findViewById(R.id.tvToVendorName);
        tvToCustomerName = findViewById(R.id.tvToCustomerName);
        tvToStockStatus = findViewById(R.id.tvToStockStatus);
        tvToProductDate = findViewById(R.id.tvToProductDate);

        etMoveNum = findViewById(R.id.etMoveNum);
        etMoveReason = findViewById(R.id.etMoveReason);
        etStoreInBatch = findViewById(R.id.etStoreInBatch);
        etStoreOutBatch = findViewById(R.id.etStoreOutBatch);

        findViewById(R.id.btnMaterial).setOnClickListener(this);
        findViewById(R.id.btnToCustomerName).setOnClickListener(this);
        findViewById(R.id.btnToWeight).setOnClickListener(this);
        findViewById(R.id.btnShape).setOnClickListener(this);
        findViewById(R.id.btnPackage).setOnClickListener(this);
        findViewById(R.id.btnSpecs).setOnClickListener(this);
        findViewById(R.id.btnVendorName).setOnClickListener(this);
        findViewById(R.id.btnToProductLevel).setOnClickListener(this);

        findViewById(R.id.save_ok).setOnClickListener(this);

        // Built once and reused, so repeated saves show the same dialog instance.
        dialog = ProgressUtil.createDialog(this, "请稍后...");

        // Shows the factory name, or an empty string when the user has none.
        tv_factory.setText(StringUtils.isEmpty(user.getFactoryName()) ? "" : user.getFactoryName());
    }

    @Override
    public void onClick(View view) {
        // Each branch checks its precondition first and returns with a toast if it is not met;
        // otherwise it opens a picker whose answer comes back in onActivityResult.
        switch (view.getId()) {
            case R.id.storage:  // 选择仓库
                // A user without a factory code cannot pick a warehouse, which blocks the rest of
                // the cascade.
                if (StringUtils.isEmpty(user.getFactoryCode())) {
                    ToastUtils.showLong("请维护公司权限");
                    return;
                }

                // The warehouse list is requested with the user's factory id under the extra name
                // factoryCode.
                startActivityForResult(new Intent(this, SelectStorageActivity.class).putExtra("factoryCode", user.getFactoryId()), SELECT_WARE_CODE);
                break;

            case R.id.sto_area: //选择储区
                // Areas belong to a warehouse, so the area picker needs the chosen ware code.
                if (filter == null || filter.getWareCode() == null || filter.getWareCode().length() == 0) {
                    ToastUtils.showLong("请先选择仓库！");
                    return;
                }
                startActivityForResult(new Intent(this, SelectStorageAreaActivity.class)
                        .putExtra("ware", filter.getWareCode()), SELECT_AREA_CODE);

                break;

            case R.id.sto_locate: //选择储位
                // Places are listed per area, so the chosen area code is required and passed
                // along.
                if (filter == null || filter.getAreaCode() == null || filter.getAreaCode().length() == 0) {
                    ToastUtils.showLong("请先选择储区！");
                    return;
                }
                startActivityForResult(new Intent(this, SelectStorageLocateActivity.class).putExtra("areaCode", filter.getAreaCode()), SELECT_PLACE_CODE);
                break;

            case R.id.select_material: //选择原产品
                // All three location levels must be set before source items can be listed; the
                // checks run in cascade order so the toast names the first missing level.
                if (filter == null || filter.getWareCode() == null || filter.getWareCode().length() == 0) {
                    ToastUtils.showLong("请先选择仓库！");
                    return;
                }

                if (filter == null || filter.getAreaCode() == null || filter.getAreaCode().length() == 0) {
                    ToastUtils.showLong("请先选择储区！");
                    return;
                }

                if (filter == null || filter.getPlaceCode() == null || filter.getPlaceCode().length() == 0) {
                    ToastUtils.showLong("请先选择储位！");
                    return;
                }

                //传递条件
                filter.setFilterFlag("1");
                // The picker reads the filter, carrying flag "1", from OverallFinal rather than
                // from the intent; the same slot later holds the chosen SelectMaterial.
                OverallFinal.getInstance().setModel(filter);
                startActivityForResult(new Intent(this, SelectMaterialByInfoActivity.class), SELECT_MATERIAL_CODE);
                break;

            case R.id.btnMaterial:
                // The target material is only meaningful once a source item exists; the filter is
                // again handed over through OverallFinal.
                if (stockTransfer == null) {
                    ToastUtils.showLong("请先选择产品明细");
                    return;
                }

                OverallFinal.getInstance().setModel(filter);
                startActivityForResult(new Intent(this, SelectMaterialActivity.class), SELECT_TO_MATERIAL_CODE);
                break;
            //转换后包重
            case R.id.btnToWeight:
                if (stockTransfer == null) {
                    ToastUtils.showLong("请先选择产品明细");
                    return;
                }

                // The dictionary pickers share one screen, told by title and dictType which list
                // to show; each returned Dictionary is routed by request code.
                startActivityForResult(new Intent(this, SelectDictionaryActivity.class).putExtra("title", "包重").putExtra("dictType", "bd_material_weight"), SELECT_TO_WEIGHT);

                break;
            //形态
            case R.id.btnShape:
                if (stockTransfer == null) {
                    ToastUtils.showLong("请先选择产品明细");
                    return;
                }

                startActivityForResult(new Intent(this, SelectDictionaryActivity.class).putExtra("title", "形态").putExtra("dictType", "bd_material_shape"), SELECT_TO_SHAPE);
                break;

            //包装
            case R.id.btnPackage:
                if (stockTransfer == null) {
                    ToastUtils.showLong("请先选择产品明细");
                    return;
                }

                startActivityForResult(new Intent(this, SelectDictionaryActivity.class).putExtra("title", "包装").putExtra("dictType", "bd_material_package"), SELECT_TO_PACKAGE);
                break;
            //规格
            case R.id.btnSpecs:
                if (stockTransfer == null) {
                    ToastUtils.showLong("请先选择产品明细");
                    return;
                }

                // The sys_weight list feeds the target specs, not the bag weight, which uses
                // bd_material_weight above.
                startActivityForResult(new Intent(this, SelectDictionaryActivity.class).putExtra("title", "规格").putExtra("dictType", "sys_weight"), SELECT_TO_SPECS);
                break;
            //转出后原料厂商
            case R.id.btnVendorName:
                if (stockTransfer == null) {
                    ToastUtils.showLong("请先选择产品明细");
                    return;
                }

                startActivityForResult(new Intent(this, SelectDictionaryActivity.class).putExtra("title", "原料厂商").putExtra("dictType", "bd_material_vendor"), SELECT_TO_VENDOR);
                break;
            //转换后备货客户
            case R.id.btnToCustomerName:
                if (stockTransfer == null) {
                    ToastUtils.showLong("请先选择产品明细");
                    return;
                }

                // The customer picker returns a SelectCustom, whose code is stored and whose name
                // is displayed and also sent.
                startActivityForResult(new Intent(this, SelectCustomActivity.class), SELECT_TO_CUSTOM);
                break;

            //转换后产品等级
            case R.id.btnToProductLevel:
                if (stockTransfer == null) {
                    ToastUtils.showLong("请先选择产品明细");
                    return;
                }

                startActivityForResult(new Intent(this, SelectDictionaryActivity.class).putExtra("title", "产品等级").putExtra("dictType", "sys_product_grade"), SELECT_TO_PRODUCT_LEVEL);
                break;
            //生产日期
            case R.id.btnDate:
                // The soft keyboard is hidden first, even when the check below then rejects the
                // click.
                KeyboardUtils.hideSoftInput(this);

                if (stockTransfer == null) {
                    ToastUtils.showLong("请先选择产品明细");
                    return;
                }

                //时间选择器
                pvTime = new TimePickerBuilder(this, (date, v) -> {//选中事件回调
                    // The chosen date is written as yyyy-MM-dd into tvToProductDate, which save()
                    // sends unchanged as produceDateNew.
                    pvTime.dismiss();
                    tvToProductDate.setText("" + StringUtil.getDateFormat(date, "yyyy-MM-dd"));
                }).build();
                pvTime.show();
                break;

            case R.id.save_ok: //确认保存
                // All validation is left to save(), so the button can always be pressed.
                save();

                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers change nothing: only RESULT_OK results are applied, and the model is
        // read from OverallFinal rather than from the returned Intent.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case SELECT_WARE_CODE:  //选择仓库

                    // The warehouse model gives two keys: its wareid becomes the filter's ware
                    // code, used for the area picker, and its id becomes the ware id, sent as
                    // wareCode on save.
                    storage = (Storage) OverallFinal.getInstance().getModel();
                    tv_storage.setText(storage.getWarename());
                    filter.setWareCode(storage.getWareid());
                    filter.setWareId(storage.getId());

                    // A new warehouse invalidates the earlier area and place, so both the texts
                    // and the filter codes are emptied; the empty codes then fail the cascade
                    // checks until new ones are picked.
                    tv_sto_area.setText("");
                    filter.setAreaCode("");

                    tv_sto_locate.setText("");
                    filter.setPlaceCode("");
                    break;

                case SELECT_AREA_CODE:  //选择储区
                    // The area's storageArea string serves both as displayed text and as the code
                    // sent on save.
                    area = (StorageArea) OverallFinal.getInstance().getModel();
                    tv_sto_area.setText(area.getStorageArea());
                    filter.setAreaCode(area.getStorageArea());

                    // A new area invalidates the earlier place in the same way.
                    tv_sto_locate.setText("");
                    filter.setPlaceCode("");
                    break;

                case SELECT_PLACE_CODE: //选择储位
                    // The place's storagePlace string is likewise both label and code.
                    place = (StorageLocate) OverallFinal.getInstance().getModel();
                    tv_sto_locate.setText(place.getStoragePlace());
                    filter.setPlaceCode(place.getStoragePlace());
                    break;

                case SELECT_MATERIAL_CODE:  //选择原产品
                    // SelectMaterialByInfoActivity returns a SelectMaterial through the shared
                    // slot.
                    SelectMaterial material = (SelectMaterial) OverallFinal.getInstance().getModel();

                    // The material is serialized to JSON and parsed back as a StockTransfer,
                    // copying every property whose name matches; the result is a new object, so
                    // later setters on stockTransfer do not touch the picker's model.
                    stockTransfer = JSONObject.parseObject(JSONObject.toJSONString(material), StockTransfer.class);

                    // The source summary views are filled with labelled text such as "产品编码："
                    // followed by the value.
                    tvMaterialId.setText(MyStringUtils.isNull("产品编码：", stockTransfer.getMaterialCode(), ""));
                    tvMaterialName.setText(MyStringUtils.isNull("产品名称：", stockTransfer.getMaterialName(), ""));
                    tvStore.setText("储位：" + MyStringUtils.isNull(stockTransfer.getWareName(), "") + MyStringUtils.isNull(stockTransfer.getPlaceCode(), ""));
                    tvNum.setText("库存数量：" + MyStringUtils.isNull(stockTransfer.getStockNum().toString(), "0") + MyStringUtils.isNull(stockTransfer.getUnitName(), ""));
                    tvStandard.setText(MyStringUtils.isNull("规格：", stockTransfer.getSpecsName(), ""));

                    tvModel.setText(MyStringUtils.isNull("型号：", stockTransfer.getModelName(), ""));  //型号
                    tvLogo.setText(MyStringUtils.isNull("标识：", stockTransfer.getLogoName(), ""));
                    tvBagWeight.setText(MyStringUtils.isNull("包重：", stockTransfer.getWeightName(), ""));
                    tvShape.setText(MyStringUtils.isNull("形态：", stockTransfer.getShapeName(), ""));
                    tvPackage.setText(MyStringUtils.isNull("包装：", stockTransfer.getPackageName(), ""));
                    tvStockStatus.setText(MyStringUtils.isNull("库存状态：", stockTransfer.getProductGradeName(), ""));
                    tvVendorName.setText(MyStringUtils.isNull("原料厂商：", stockTransfer.getVendorName(), ""));
                    tvCustomerName.setText(MyStringUtils.isNull("备货客户：", stockTransfer.getCustomerName(), ""));
                    tvAge.setText(MyStringUtils.isNull("库龄：", stockTransfer.getAge(), ""));
                    tvStoreInBatch.setText(MyStringUtils.isNull("入库批次：", stockTransfer.getInBatch(), ""));
                    tvStoreOutBatch.setText(MyStringUtils.isNull("发货批次：", stockTransfer.getOutBatch(), ""));
                    tvProductDate.setText(MyStringUtils.isNull("生产日期：", stockTransfer.getProduceDate(), ""));
                    tvEffectiveDate.setText(MyStringUtils.isNull("失效日期：", stockTransfer.getEffectiveDate(), ""));
                    tvExpirationDate.setText(MyStringUtils.isNull("保质期：", stockTransfer.getExpirationDate(), ""));

                    // Every target field starts with the source value, so a field the user never
                    // changes is sent as it was on the source.
                    tvToMaterialId.setText(stockTransfer.getMaterialCode());  //编号
                    tvToMaterialName.setText(stockTransfer.getMaterialName()); //名称
                    tvToUnit.setText(stockTransfer.getUnitName());  //单位
                    tvToSpecs.setText(stockTransfer.getSpecsName());  //规格
                    tvToModel.setText(stockTransfer.getModelName()); //型号
                    tvToWeight.setText(stockTransfer.getWeightName());  //包重
                    tvToShape.setText(stockTransfer.getShapeName());  //形态
                    tvToPackage.setText(stockTransfer.getPackageName());  //包装
                    tvToVendorName.setText(stockTransfer.getVendorName());  //原料厂商
                    tvToCustomerName.setText(stockTransfer.getCustomerName());  //备货客户
                    tvToStockStatus.setText(stockTransfer.getProductGradeName());  //产品等级
                    tvToProductDate.setText(stockTransfer.getProduceDate());  //生产日期

                    // Batches and quantity are preset from the source; the quantity field is sent
                    // as text, whatever the user leaves in it.
                    etStoreInBatch.setText(stockTransfer.getInBatch());  //转换后入库批次
                    etStoreOutBatch.setText(stockTransfer.getOutBatch());  //转换后发货批次
                    etMoveNum.setText(stockTransfer.getStockNum());  //转换数量

                    // 生产日期仅在产品有效期管理时可选
                    if ("0".equals(stockTransfer.getIsEffective())) {
                        findViewById(R.id.btnDate).setOnClickListener(null);
                    } else {
                        findViewById(R.id.btnDate).setOnClickListener(this);
                    }
                    break;

                case SELECT_TO_MATERIAL_CODE:  //选择转换后产品
                    // The target material replaces the code, name, unit, specs, model and weight
                    // views but leaves the shape, package, vendor, customer, grade and date
                    // targets as they were.
                    SelectMaterial materialNew = (SelectMaterial) OverallFinal.getInstance().getModel();
                    tvToMaterialId.setText(materialNew.getMaterialCode());  //编号
                    tvToMaterialName.setText(materialNew.getMaterialName()); //名称
                    tvToUnit.setText(materialNew.getUnitName());  //单位
                    tvToSpecs.setText(materialNew.getSpecsName());  //规格
                    tvToModel.setText(materialNew.getModelName()); //型号
                    tvToWeight.setText(materialNew.getWeightName());  //包重

                    // The new material's code is stored as materialIdNew, but save() sends
                    // materialCodeNew from the tvToMaterialId text set just above.
                    stockTransfer.setMaterialIdNew(materialNew.getMaterialCode());
                    stockTransfer.setMaterialName(materialNew.getMaterialName());
                    stockTransfer.setSpecsNew(materialNew.getSpecs());
                    // The model field doubles as the target model: save() sends
                    // stockTransfer.getModel() as modelNew.
                    stockTransfer.setModel(materialNew.getModel());


                    // A target material with isEffective "0" disables the date button and clears
                    // the target date, so save() then sends an empty produceDateNew; any other
                    // value enables the picker again.
                    if ("0".equals(materialNew.getIsEffective())) {
                        findViewById(R.id.btnDate).setOnClickListener(null);
                        tvToProductDate.setText("");
                    } else {
                        findViewById(R.id.btnDate).setOnClickListener(this);
                    }
                    break;
                //转换后客户名称
                case SELECT_TO_CUSTOM:
                    // The code goes into stockTransfer as customerNew and is sent as
                    // customerCodeNew; the name is sent from the view text.
                    SelectCustom selectCustom = (SelectCustom) OverallFinal.getInstance().getModel();
                    tvToCustomerName.setText(selectCustom.getCustomerName());
                    stockTransfer.setCustomerNew(selectCustom.getCustomerCode());
                    break;

                //产品等级
                case SELECT_TO_PRODUCT_LEVEL:  //选择转换后产品等级
                    // Each dictionary case shows the label and stores the value; the value is what
                    // reaches the request.
                    dictionary = (Dictionary) OverallFinal.getInstance().getModel();
                    tvToStockStatus.setText(dictionary.getDictLabel());  //选择产品等级
                    stockTransfer.setProductGradeNew(dictionary.getDictValue());
                    break;

                case SELECT_TO_MODEL: //选择型号
                    // This case writes the label into the source model view, and its value into
                    // the same model field that save() sends as modelNew.
                    dictionary = (Dictionary) OverallFinal.getInstance().getModel();
                    tvModel.setText(dictionary.getDictLabel());  //型号
                    stockTransfer.setModel(dictionary.getDictValue());
                    break;

                case SELECT_TO_WEIGHT: //选择包重
                    // Weight, shape, package, specs and vendor each store only the dictionary
                    // value into their *New field; until one is picked, that field holds only what
                    // the JSON copy at source selection put there.
                    dictionary = (Dictionary) OverallFinal.getInstance().getModel();
                    tvToWeight.setText(dictionary.getDictLabel());
                    stockTransfer.setWeightNew(dictionary.getDictValue());
                    break;
                case SELECT_TO_SHAPE:
                    dictionary = (Dictionary) OverallFinal.getInstance().getModel();
                    tvToShape.setText(dictionary.getDictLabel());
                    stockTransfer.setShapeNew(dictionary.getDictValue());
                    break;
                case SELECT_TO_PACKAGE:
                    dictionary = (Dictionary) OverallFinal.getInstance().getModel();
                    tvToPackage.setText(dictionary.getDictLabel());
                    stockTransfer.setPackageCodeNew(dictionary.getDictValue());
                    break;
                case SELECT_TO_SPECS:
                    dictionary = (Dictionary) OverallFinal.getInstance().getModel();
                    tvToSpecs.setText(dictionary.getDictLabel());
                    stockTransfer.setSpecsNew(dictionary.getDictValue());
                    break;
                case SELECT_TO_VENDOR:
                    dictionary = (Dictionary) OverallFinal.getInstance().getModel();
                    tvToVendorName.setText(dictionary.getDictLabel());
                    stockTransfer.setVendorNew(dictionary.getDictValue());
                    break;
            }

        }

    }

    /**
     * 确认保存
     */
    private void save() {
        // The checks repeat the click-time cascade (warehouse, area, place, source item), so a
        // location reset after the item was chosen still blocks the save.
        if (filter == null) {
            ToastUtils.showLong("filter为null异常");
            return;
        }

        if (StringUtils.isEmpty(filter.getWareCode())) {
            ToastUtils.showLong("请选择仓库");
            return;
        }

        if (StringUtils.isEmpty(filter.getAreaCode())) {
            ToastUtils.showLong("请选择储区");
            return;
        }

        if (StringUtils.isEmpty(filter.getPlaceCode())) {
            ToastUtils.showLong("请选择储位");
            return;
        }

        if (stockTransfer == null) {
            ToastUtils.showLong("请选择产品明细");
            return;
        }

        // The dialog is shown before the request is built and is dismissed only by the subscriber
        // callbacks.
        JSONObject json = new JSONObject();
        dialog.show();
        try {
            // The source is identified by its stock id and material code; the remaining keys carry
            // the target values.
            json.put("stockId", stockTransfer.getId());
            json.put("materialCode", stockTransfer.getMaterialCode());
            // Code, name, customer name and production date are taken from the displayed text, so
            // whatever the screen shows at save time is what is sent, including an empty string.
            json.put("materialCodeNew", tvToMaterialId.getText().toString());
            json.put("materialNameNew", tvToMaterialName.getText().toString());

            // These *New values come from stockTransfer and are set only by the dictionary pickers
            // or by the JSON copy of the source item.
            json.put("weightNew", stockTransfer.getWeightNew());
            json.put("shapeNew", stockTransfer.getShapeNew());
            json.put("packageCodeNew", stockTransfer.getPackageCodeNew());
            json.put("specsNew", stockTransfer.getSpecsNew());
            json.put("vendorNew", stockTransfer.getVendorNew());
            json.put("modelNew", stockTransfer.getModel());
            json.put("customerCodeNew", stockTransfer.getCustomerNew());
            json.put("customerNameNew", tvToCustomerName.getText().toString());

            json.put("inBatchNew", etStoreInBatch.getText().toString());
            json.put("outBatchNew", etStoreOutBatch.getText().toString());
            json.put("productGradeNew", stockTransfer.getProductGradeNew());
            json.put("produceDateNew", tvToProductDate.getText().toString());

            // Quantity and reason are sent as raw strings with no numeric or empty check here.
            json.put("transferNum", etMoveNum.getText().toString());
            json.put("reason", etMoveReason.getText().toString());

            // werkid and company both carry the user's factory id.
            json.put("werkid", user.getFactoryId());
            json.put("company", user.getFactoryId());
            // wareCode carries the warehouse id from filter.getWareId(), while areaCode and
            // placeCode carry the area and place strings.
            json.put("wareCode", filter.getWareId());
            json.put("areaCode", filter.getAreaCode());
            json.put("placeCode", filter.getPlaceCode());

            DataManager dataManager = new DataManager(this);
            String url = "http://ifms-test.example/a/api/wms/transfer/add";
            // The JSON text is posted to the transfer add endpoint, and the returned Observable is
            // subscribed to at once.
            Observable<String> observable = dataManager.loadPostJsonInfoWithJson(url, json.toString());
            observable.subscribe(new HttpSubscriber<String>() {
                @Override
                public void onNext(String s) {
                    // The response body is parsed as a BaseResponse; code 0 means success, any
                    // other code leaves the screen open with the server message.
                    dialog.dismiss();
                    BaseResponse der = JSONObject.parseObject(s, BaseResponse.class);
                    if (der.getCode() == 0) {
                        ToastUtils.showLong(der.getMsg());
                        // RESULT_OK tells the caller that a transfer was created before this
                        // screen closes.
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        ToastUtils.showLong(der.getMsg());
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // The base subscriber's error handling runs first, then the progress dialog is
                    // closed so the user can try again.
                    super.onError(e);
                    dialog.dismiss();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The shared slot is cleared when the screen is destroyed, so the last model chosen here
        // is not read by the next screen that uses it.
        OverallFinal.getInstance().clear();
    }
}
