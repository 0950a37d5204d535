/*
 * Builds the form for creating a new stock check and posts it to the server as JSON. The location
 * fields must be picked in order: company, then warehouse, then area, then storage place, and only
 * after that the material. Each picker is started with its own request code, and on RESULT_OK it
 * leaves the chosen object in the shared OverallFinal model slot, which onActivityResult reads
 * back. Picking a higher level clears every level below it. save() checks the required fields,
 * shows a progress dialog, sends the request, and on a zero response code returns RESULT_OK and
 * closes.
 */
package com.ralrator.ifms.inventoryManage;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ixvinor.util.ProgressUtil;
import com.blankj.utilcode.util.ToastUtils;
import com.ralrator.ifms.BaseActivity;
import com.ralrator.ifms.R;
import com.ralrator.ifms.models.BaseResponse;
import com.ralrator.ifms.models.Dictionary;
import com.ralrator.ifms.models.SelectCustom;
import com.ralrator.ifms.models.SelectFactory;
import com.ralrator.ifms.models.SelectMaterial;
import com.ralrator.ifms.models.StockSelectFilter;
import com.ralrator.ifms.models.Storage;
import com.ralrator.ifms.models.StorageArea;
import com.ralrator.ifms.models.StorageLocate;
import com.ralrator.ifms.net.DataManager;
import com.ralrator.ifms.net.HttpSubscriber;
import com.ralrator.ifms.select.SelectCustomActivity;
import com.ralrator.ifms.select.SelectDictionaryActivity;
import com.ralrator.ifms.select.SelectFactoryActivity;
import com.ralrator.ifms.select.SelectMaterialByInfoActivity;
import com.ralrator.ifms.select.SelectStorageActivity;
import com.ralrator.ifms.select.SelectStorageAreaActivity;
import com.ralrator.ifms.select.SelectStorageLocateActivity;
import com.ralrator.ifms.utils.MyStringUtils;
import com.ralrator.ifms.utils.OverallFinal;

import rx.Observable;

// 新建盘点
public class AddInventoryActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes for the picker screens, numbered from 1000 to 1010 with no repeats, so
     * onActivityResult can tell which picker returned and cast the shared model to the matching
     * type.
     */
    private final static  int SELECT_FACTORY = 1000;
    private final static  int SELECT_WARE_CODE = 1001;
    private final static  int SELECT_PLACE_CODE = 1002;
    private final static  int SELECT_CHECK_MODE = 1003;
    private final static  int SELECT_CHECK_TYPE = 1004;
    private final static  int SELECT_FREQUENCY = 1005;
    private final static  int SELECT_MATERIAL_CODE = 1006;
    private final static  int SELECT_WEIGHT = 1007;
    private final static  int SELECT_CUSTOM = 1008;
    private final static  int SELECT_AREA_CODE = 1009;//选择库区
    private final static  int SELECT_PRODUCT_LEVEL = 1010;//选择产品等级


    /**
     * Display and batch fields filled from the chosen material; the two batch EditTexts can still
     * be edited and are read again at save time.
     */
    private TextView  tvLogo;// 标识
    private TextView  tvSupplierName;// 供应商名称
    private TextView  tvStockStatus;// 库存状态
    private EditText etStoreInBatch;// 入库批次
    private EditText etStoreOutBatch;// 出库批次
    private TextView  tvModel;// 规格型号
    private TextView  tvShape;// 形状
    private TextView  tvPackage;// 包装方式
    private String deptPerson;// 部门人员
    private String checkPerson;// 盘点人员
    private String superviseName ;// 监盘人员
    private String checkName;
    private String checkType;
    private String frequencyId;
    private String checkMode;
    /**
     * A storage place code is required before the material picker opens; it is cleared whenever
     * the company or warehouse changes.
     */
    private String placeCode;
    /**
     * Holds Storage.getWareid() and is sent as "wareCode"; wareId holds Storage.getId() instead.
     */
    private String wareCode;
    /**
     * The works code is only checked to gate the warehouse picker, while factoryId (the works id)
     * is what goes to the pickers and to the request as "checkCompany".
     */
    private String checkFactory;
    private String wareId;
    private String factoryId;
    private String areaCode;


    /**
     * Progress dialog created once in initView; save shows it, and onNext or onError dismisses it.
     */
    private Dialog dialog;
    private EditText check_name;

    private TextView check_factory;
    private TextView ware_code;
    private TextView area_code;
    private TextView place_code;
    private TextView check_mode;
    private TextView check_type;
    private TextView frequency;

    private TextView tvUnit;
    private TextView tvStandard;
    private TextView tvBagWeight;
    private TextView tvCustomName;
    private EditText dept_person;
    private EditText check_person;
    private EditText supervise;
    private TextView material_code;
    private TextView material_name;
    /**
     * Starts as an empty SelectMaterial so save and the weight and customer handlers can use it
     * before any material is chosen. Choosing a material later replaces the whole object, so a
     * weight or customer set earlier gives way to that material's own values.
     */
    private SelectMaterial material = new SelectMaterial();
    /**
     * Holds the last picked dictionary entry for whichever dictionary picker returned; only its
     * value is copied into the matching field such as checkMode.
     */
    private Dictionary dictionary;
    /**
     * The chosen storage and area act as gates for the area and place pickers; both are reset to
     * null when a higher level changes.
     */
    private Storage storage;
    private StorageArea area;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_inventory);
        setCustomActionBar();
        setTitle("新建盘点");
        // Has to run after setContentView, because it looks up views in that layout.
        initView();
    }

    private void initView() {
        // The inherited add and scan views are hidden with INVISIBLE, so they keep their space in
        // the layout.
        add.setVisibility(View.INVISIBLE);
        scan.setVisibility(View.INVISIBLE);

        dialog = ProgressUtil.createDialog(this, "请稍候");

        check_name = findViewById(R.id.check_name);
        check_factory = findViewById(R.id.check_factory);
        ware_code = findViewById(R.id.ware_code);
        area_code = findViewById(R.id.area_code);
        place_code = findViewById(R.id.place_code);
        check_mode = findViewById(R.id.check_mode);
        check_type = findViewById(R.id.check_type);
        frequency = findViewById(R.id.frequency);
        material_code = findViewById(R.id.material_code);
        material_name = findViewById(R.id.material_name);

        tvUnit = findViewById(R.id.tvUnit);
        tvStandard = findViewById(R.id.tvStandard);
        tvBagWeight = findViewById(R.id.tvBagWeight);
        tvCustomName = findViewById(R.id.tvCustomName);

        tvModel = findViewById(R.id.tvModel);
        tvShape = findViewById(R.id.tvShape);
        tvPackage = findViewById(R.id.tvPackage);
        tvLogo = findViewById(R.id.tvLogo);
        tvSupplierName = findViewById(R.id.tvSupplierName);
        tvStockStatus = findViewById(R.id.tvStockStatus);
        etStoreInBatch = findViewById(R.id.etStoreInBatch);
        etStoreOutBatch = findViewById(R.id.etStoreOutBatch);
        dept_person = findViewById(R.id.dept_person);
        check_person = findViewById(R.id.check_person);
        supervise = findViewById(R.id.supervise);

        // Every picker button and the save button share this activity as listener, and onClick
        // tells them apart by view id.
        findViewById(R.id.btn_factory).setOnClickListener(this);
        findViewById(R.id.btn_ware_code).setOnClickListener(this);
        findViewById(R.id.btn_area_code).setOnClickListener(this);
        findViewById(R.id.btn_place_code).setOnClickListener(this);
        findViewById(R.id.btn_check_mode).setOnClickListener(this);
        findViewById(R.id.btn_check_type).setOnClickListener(this);
        findViewById(R.id.btn_frequency).setOnClickListener(this);
        findViewById(R.id.btn_material_code).setOnClickListener(this);
        findViewById(R.id.btnBagWeight).setOnClickListener(this);
        findViewById(R.id.btnCustomName).setOnClickListener(this);
        findViewById(R.id.save_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_factory: // 工厂选择
                startActivityForResult(new Intent(this, SelectFactoryActivity.class), SELECT_FACTORY);
                break;
            case R.id.btn_ware_code:
                // The warehouse picker needs a company; the check uses the works code, but the
                // picker receives factoryId as "factoryCode".
                if (checkFactory == null || checkFactory.length() == 0) {
                    ToastUtils.showLong("请先选择公司！");
                    return;
                }
                startActivityForResult(new Intent(this, SelectStorageActivity.class).putExtra("factoryCode", factoryId), SELECT_WARE_CODE);
                break;
            case R.id.btn_area_code: // 库区选择
                // The area picker needs a warehouse with a non-empty id; the picker receives the
                // warehouse's ware id under "ware".
                if (storage == null || storage.getId() == null || storage.getId().length() == 0) {
                    ToastUtils.showLong("请先选择仓库！");
                    return;
                }
                startActivityForResult(new Intent(this, SelectStorageAreaActivity.class)
                        .putExtra("ware", storage.getWareid()), SELECT_AREA_CODE);
                break;
            case R.id.btn_place_code: // 库位
                // The place picker needs an area with a non-empty area id; it receives the area's
                // storage-area code under "areaCode".
                if (area == null || area.getAreaId() == null || area.getAreaId().length() == 0) {
                    ToastUtils.showLong("请先选择储区！");
                    return;
                }
                startActivityForResult(new Intent(this, SelectStorageLocateActivity.class)
                        .putExtra("areaCode", area.getStorageArea()), SELECT_PLACE_CODE);
                break;
            case R.id.btn_check_mode: // 盘点方式
                // The dictionary pickers share one activity, set up by a title and a dictType;
                // their results are told apart only by request code.
                startActivityForResult(
                        new Intent(this, SelectDictionaryActivity.class)
                                .putExtra("title", "选择盘点方式").putExtra("dictType", "sys_check_way"), SELECT_CHECK_MODE);
                break;
            case R.id.btn_check_type: // 盘点类型
                startActivityForResult(
                        new Intent(this, SelectDictionaryActivity.class)
                                .putExtra("title", "选择盘点类型").putExtra("dictType", "sys_check_type"), SELECT_CHECK_TYPE);
                break;
            case R.id.btn_frequency: // 盘点频次
                startActivityForResult(
                        new Intent(this, SelectDictionaryActivity.class)
                                .putExtra("title", "选择盘点频次").putExtra("dictType", "sys_check_frequency"), SELECT_FREQUENCY);
                break;
            case R.id.btn_material_code: // 产品编码
                // A material can be picked only once a storage place is set. The four location
                // values are placed in OverallFinal before the picker starts so it can filter
                // stock by them. This overwrites the shared slot, which the picker's result will
                // overwrite again.
                if (MyStringUtils.isNull(placeCode)) {
                    ToastUtils.showLong("请先选择储位！");
                    return;
                }
                StockSelectFilter filter = new StockSelectFilter();
                filter.setFactoryCode(factoryId);
                filter.setWareCode(wareCode);
                filter.setAreaCode(areaCode);
                filter.setPlaceCode(placeCode);
                OverallFinal.getInstance().setModel(filter);
                startActivityForResult(new Intent(this, SelectMaterialByInfoActivity.class).putExtra("flag", "produce"), SELECT_MATERIAL_CODE);
                break;
            case R.id.btnBagWeight: // 包重
                startActivityForResult(
                        new Intent(this, SelectDictionaryActivity.class)
                                .putExtra("title", "包重").putExtra("dictType", "sys_weight"), SELECT_WEIGHT);
                break;
            case R.id.btnCustomName:// 客户名称
                startActivityForResult(new Intent(this, SelectCustomActivity.class), SELECT_CUSTOM);
                break;
            case R.id.save_ok:
                save();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker changes nothing, so every earlier selection stays as it was.
        if(resultCode == RESULT_OK){
            switch (requestCode){
                case SELECT_FACTORY:// 选择工厂
                    // The picker leaves a SelectFactory in the shared slot; a different type there
                    // would make this cast throw ClassCastException.
                    SelectFactory factory = (SelectFactory) OverallFinal.getInstance().getModel();
                    check_factory.setText(factory.getWorksName());
                    checkFactory = factory.getWorksCode();
                    factoryId = factory.getWorksId();
                    // Switching company clears the warehouse, area and place, both the fields and
                    // their texts. For example, with company A, warehouse W and area R chosen,
                    // picking company B empties all three, and the area and place buttons show a
                    // toast until a warehouse is chosen again. The material is left as it is.
                    storage = null;
                    wareCode = null;
                    wareId = null;
                    ware_code.setText("");
                    area = null;
                    areaCode = null;
                    area_code.setText("");
                    placeCode = null;
                    place_code.setText("");
                    break;
                case SELECT_WARE_CODE:
                    storage = (Storage) OverallFinal.getInstance().getModel();
                    ware_code.setText(storage.getWarename());
                    wareCode = storage.getWareid();
                    wareId = storage.getId();
                    // Switching warehouse clears the area and place but keeps the company.
                    area = null;
                    areaCode = null;
                    area_code.setText("");
                    placeCode = null;
                    place_code.setText("");
                    break;
                case SELECT_PLACE_CODE:
                    StorageLocate place = (StorageLocate) OverallFinal.getInstance().getModel();
                    place_code.setText(place.getStoragePlace());
                    // The shown text and the stored code both come from getStoragePlace, so what
                    // is displayed is exactly what gets sent.
                    placeCode = place.getStoragePlace();
                    break;
                case SELECT_CHECK_MODE:
                    dictionary = (Dictionary) OverallFinal.getInstance().getModel();
                    check_mode.setText(dictionary.getDictLabel());
                    checkMode = dictionary.getDictValue();
                    break;
                case SELECT_CHECK_TYPE:
                    dictionary = (Dictionary) OverallFinal.getInstance().getModel();
                    check_type.setText(dictionary.getDictLabel());
                    checkType = dictionary.getDictValue();
                    break;
                case SELECT_FREQUENCY:
                    dictionary = (Dictionary) OverallFinal.getInstance().getModel();
                    frequency.setText(dictionary.getDictLabel());
                    frequencyId = dictionary.getDictValue();
                    break;
                case SELECT_MATERIAL_CODE:
                    // Fills every material display field from the new object. The batch values go
                    // into editable fields, so a user change made afterwards is what save sends.
                    material = (SelectMaterial) OverallFinal.getInstance().getModel();
                    material_code.setText(material.getMaterialCode());
                    material_name.setText(material.getMaterialName());

                    tvUnit.setText(material.getUnitName());
                    tvStandard.setText(material.getSpecsName());
                    tvBagWeight.setText(material.getWeightName());

                    tvModel.setText(material.getModelName());// 规格型号
                    tvShape.setText(material.getShapeName());// 形状
                    tvPackage.setText(material.getPackageName());// 包装方式
                    tvLogo.setText(material.getLogoName());// 标识
                    tvSupplierName.setText(material.getVendorName());// 供应商名称
                    tvCustomName.setText(material.getCustomerName());
                    tvStockStatus.setText(material.getProductGradeName());// 库存状态

                    etStoreInBatch.setText(material.getInBatch());// 入库批号
                    etStoreOutBatch.setText(material.getOutBatch());// 出库批号
                    break;
                case SELECT_WEIGHT:
                    dictionary = (Dictionary) OverallFinal.getInstance().getModel();
                    tvBagWeight.setText(dictionary.getDictLabel());
                    // A bag weight picked after the material overwrites that material's weight
                    // value; the view shows only the label.
                    material.setWeight(dictionary.getDictValue());
                    break;
                case SELECT_CUSTOM:
                    SelectCustom bean = (SelectCustom) OverallFinal.getInstance().getModel();
                    tvCustomName.setText(bean.getCustomerName());
                    // The customer code is stored on the material object and sent as "customer";
                    // the view shows only the name.
                    material.setCustomerCode(bean.getCustomerCode());
                    break;
                case SELECT_AREA_CODE:
                    area = (StorageArea) OverallFinal.getInstance().getModel();
                    // The area text and areaCode both use getStorageArea. The place chosen earlier
                    // is not cleared here.
                    area_code.setText(area.getStorageArea());
                    areaCode = area.getStorageArea();
                    break;
                case SELECT_PRODUCT_LEVEL:// 产品等级选择回调
                    // Records the entry in dictionary only; no view or request field changes.
                    dictionary = (Dictionary) OverallFinal.getInstance().getModel();
                    break;
                default:
                    break;
            }
        }

    }

    private void save() {
        // Checks run in the order name, company, warehouse, check mode, check type. The first one
        // missing shows a toast and stops before the dialog appears. Area, place, material,
        // frequency and the person fields are not checked.
        if (check_name.getText() == null || check_name.getText().length() == 0) {
            ToastUtils.showLong("请输入盘点名称");
            return;
        }
        if (MyStringUtils.isNull(factoryId)) {
            ToastUtils.showLong("请选择盘点公司");
            return;
        }
        if (wareCode == null || wareCode.length() == 0) {
            ToastUtils.showLong("请选择盘点仓库");
            return;
        }
        if (checkMode == null || checkMode.length() == 0) {
            ToastUtils.showLong("请选择盘点方式");
            return;
        }
        if (checkType == null || checkType.length() == 0) {
            ToastUtils.showLong("请选择盘点类型");
            return;
        }
        JSONObject json = new JSONObject();
        dialog.show();
        try {
            // Every value goes through MyStringUtils.isNull with null as the fallback before it is
            // put under the server's key name.
            json.put("checkName", MyStringUtils.isNull(check_name.getText(), null));
            json.put("checkCompany", MyStringUtils.isNull(factoryId, null));
            json.put("wareCode", MyStringUtils.isNull(wareCode, null));
            json.put("areaCode", MyStringUtils.isNull(areaCode, null));
            json.put("placeCode", MyStringUtils.isNull(placeCode, null));
            json.put("checkMode", MyStringUtils.isNull(checkMode, null));
            json.put("checkType", MyStringUtils.isNull(checkType, null));
            json.put("materialCode", MyStringUtils.isNull(material.getMaterialCode(), null));
            json.put("materialName", MyStringUtils.isNull(material.getMaterialName(), null));
            json.put("specs", MyStringUtils.isNull(material.getSpecs(), null));
            json.put("model", MyStringUtils.isNull(material.getModel(), null));
            json.put("weight", MyStringUtils.isNull(material.getWeight(), null));
            json.put("shape", MyStringUtils.isNull(material.getShape(), null));
            json.put("packageCode", MyStringUtils.isNull(material.getPackageCode(), null));
            json.put("logo", MyStringUtils.isNull(material.getLogo(), null));
            json.put("vendor", MyStringUtils.isNull(material.getVendor(), null));
            json.put("customer", MyStringUtils.isNull(material.getCustomerCode(), null));
            // Batch and person fields are read from their EditTexts at save time, so any edits
            // made after choosing the material are sent.
            json.put("inBatch", MyStringUtils.isNull(etStoreInBatch.getText().toString(), null));
            json.put("outBatch", MyStringUtils.isNull(etStoreOutBatch.getText().toString(), null));
            json.put("deptPerson", MyStringUtils.isNull(dept_person.getText().toString(), null));
            json.put("checkPerson", MyStringUtils.isNull(check_person.getText().toString(), null));
            json.put("supervise", MyStringUtils.isNull(supervise.getText().toString(), null));
            json.put("frequency", MyStringUtils.isNull(frequencyId, null));
            DataManager dataManager = new DataManager(this);
            // Sends the JSON text as the POST body; the reply arrives as a raw string in onNext.
            Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://wms-test.example/a/api/wms/checkstock/add", json.toString());
            observable.subscribe(new HttpSubscriber<String>() {
                @Override
                public void onNext(String s) {
                    dialog.dismiss();
                    // The reply is parsed into BaseResponse. Code 0 means success: the message is
                    // shown, RESULT_OK is set for the caller and the activity closes. Any other
                    // code shows the message and keeps the form open so it can be sent again.
                    BaseResponse baseResponse = JSONObject.parseObject(s, BaseResponse.class);
                    if (baseResponse.getCode() == 0) {
                        ToastUtils.showLong(baseResponse.getMsg());
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        ToastUtils.showLong(baseResponse.getMsg());
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // The base subscriber handles the error first, then the dialog is dismissed so
                    // the form can be used again.
                    super.onError(e);
                    dialog.dismiss();
                }

            });
        } catch (JSONException e) {
            // A failure while building the JSON is only printed, and nothing is sent.
            e.printStackTrace();
        }
    }

}
