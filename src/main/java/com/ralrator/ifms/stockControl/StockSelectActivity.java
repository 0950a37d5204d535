/*
 * Builds a stock-query filter from a form in which each criterion is picked on a separate selector
 * screen, then hands the filter to SelectResultActivity. onClick opens a picker with its own
 * request code. onActivityResult uses that code to cast the object the picker left in the
 * OverallFinal shared model slot, shows its label and copies its codes into the StockSelectFilter.
 * Factory, warehouse, storage area and location form a chain: each level needs the one above it
 * chosen first, and choosing a higher level clears every level below it. Batch numbers are typed
 * in and are read only when the query is run.
 */
package com.ralrator.ifms.stockControl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.ralrator.ifms.BaseActivity;
import com.ralrator.ifms.R;
import com.ralrator.ifms.models.Dictionary;
import com.ralrator.ifms.models.SelectCustom;
import com.ralrator.ifms.models.SelectFactory;
import com.ralrator.ifms.models.SelectMaterial;
import com.ralrator.ifms.models.StockSelectFilter;
import com.ralrator.ifms.models.Storage;
import com.ralrator.ifms.models.StorageArea;
import com.ralrator.ifms.models.StorageLocate;
import com.ralrator.ifms.select.SelectCustomActivity;
import com.ralrator.ifms.select.SelectDictionaryActivity;
import com.ralrator.ifms.select.SelectFactoryActivity;
import com.ralrator.ifms.select.SelectMaterialActivity;
import com.ralrator.ifms.select.SelectStorageActivity;
import com.ralrator.ifms.select.SelectStorageAreaActivity;
import com.ralrator.ifms.select.SelectStorageLocateActivity;
import com.ralrator.ifms.utils.OverallFinal;

/*
 * 库存信息查询
 */
public class StockSelectActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Each picker gets its own request code so onActivityResult can tell which selection came
     * back; the values only need to differ from one another.
     */
    private static final int SELECT_FACTORY = 1000;
    private static final int SELECT_WARE_CODE = 1001;
    private static final int SELECT_AREA_CODE = 1002;
    private static final int SELECT_PLACE_CODE = 1003;
    private static final int SELECT_MATERIAL_CODE = 1004;
    private static final int SELECT_UNIT = 1005;
    private static final int SELECT_SHAPE = 1006;
    private static final int SELECT_WEIGHT = 1007;
    private static final int SELECT_CUSTOM = 1008;
    private static final int SELECT_LOGO = 1009;
    private static final int SELECT_VENDOR = 1010;
    private static final int SELECT_PACKAGE = 1011;
    private static final int SELECT_STOCK_STATUS = 1012;

    /**
     * Collects every chosen criterion. It is created in initView and passed through OverallFinal
     * to the material picker and to the results screen.
     */
    private StockSelectFilter filter;
    /**
     * Holds the entry from the latest dictionary picker result; its label is shown and its value
     * goes into the filter.
     */
    private Dictionary dictionary;

    /**
     * The text views show the readable label of each choice, while the filter keeps the matching
     * codes.
     */
    private TextView tv_factory,
            tv_storage,
            tv_sto_locate,
            tv_material,
            tv_material_name,
            tv_sto_area,
            tvUnit,
            tvStandard,
            tvBagWeight,
            tvCustomName,
            tvStockStatus,
            tvShape,
            tvPackage,
            tvLogo,
            tvVendorName,
            tvSpecs,
            tvModel;
    /**
     * The last storage area and warehouse returned by their pickers.
     */
    StorageArea area;
    Storage storage;

    private EditText etStoreInBatch,
            etStoreOutBatch;

    private String wareId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_select);
        setCustomActionBar();
        setTitle("库存查询");
        // On a fresh start the shared OverallFinal slot is emptied, so no object left by an
        // earlier screen is read as a selection. When the activity is recreated from saved state,
        // the slot is left as it is.
        if (savedInstanceState == null) {
            OverallFinal.getInstance().clear();
        }
        initView();
    }

    private void initView() {
        // This form has no add or scan action, so the base activity's buttons for them are hidden.
        add.setVisibility(View.INVISIBLE);
        scan.setVisibility(View.INVISIBLE);
        // All pickers and the query button share one listener, onClick, which dispatches on the
        // view id.
        findViewById(R.id.factory).setOnClickListener(this);
        findViewById(R.id.storage).setOnClickListener(this);
        findViewById(R.id.sto_area).setOnClickListener(this);
        findViewById(R.id.sto_locate).setOnClickListener(this);
        findViewById(R.id.material).setOnClickListener(this);
        findViewById(R.id.btnShape).setOnClickListener(this);
        findViewById(R.id.btnPackage).setOnClickListener(this);
        findViewById(R.id.btnBagWeight).setOnClickListener(this);
        findViewById(R.id.btnLogo).setOnClickListener(this);
        findViewById(R.id.btnVendorName).setOnClickListener(this);
        findViewById(R.id.btnCustomName).setOnClickListener(this);
        findViewById(R.id.btnStockStatus).setOnClickListener(this);
        findViewById(R.id.select).setOnClickListener(this);

        tv_factory = findViewById(R.id.tv_factory);
        tv_storage = findViewById(R.id.tv_storage);
        tv_sto_locate = findViewById(R.id.tv_sto_locate);
        tv_material = findViewById(R.id.tv_material);
        tv_material_name = findViewById(R.id.tv_material_name);
        tv_sto_area = findViewById(R.id.tv_sto_area);

        tvUnit = findViewById(R.id.tvUnit);
        tvStandard = findViewById(R.id.tvStandard);
        tvBagWeight = findViewById(R.id.tvBagWeight);
        tvCustomName = findViewById(R.id.tvCustomName);
        tvStockStatus = findViewById(R.id.tvStockStatus);

        etStoreInBatch = findViewById(R.id.etStoreInBatch);
        etStoreOutBatch = findViewById(R.id.etStoreOutBatch);

        tvShape = findViewById(R.id.tvShape);
        tvPackage = findViewById(R.id.tvPackage);
        tvLogo = findViewById(R.id.tvLogo);
        tvVendorName = findViewById(R.id.tvVendorName);
        tvStockStatus = findViewById(R.id.tvStockStatus);
        tvSpecs = findViewById(R.id.tvSpecs);
        tvModel = findViewById(R.id.tvModel);

        // The filter starts empty, so every criterion stays unset until its picker returns.
        filter = new StockSelectFilter();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Dictionary-backed criteria all open SelectDictionaryActivity. The "dictType" extra
            // chooses which dictionary is listed and "title" is its heading; the result is read
            // back under the matching request code.
            case R.id.btnBagWeight: {
                Intent intent = new Intent(this, SelectDictionaryActivity.class);
                intent.putExtra("title", "包重").putExtra("dictType", "bd_material_weight");
                startActivityForResult(intent, SELECT_WEIGHT);
                break;
            }
            // Customers come from their own picker rather than from a dictionary, and the result
            // is a SelectCustom object.
            case R.id.btnCustomName: {
                Intent intent = new Intent(this, SelectCustomActivity.class);
                startActivityForResult(intent, SELECT_CUSTOM);
                break;
            }
            case R.id.btnLogo: {
                Intent intent = new Intent(this, SelectDictionaryActivity.class);
                intent.putExtra("title", "标识").putExtra("dictType", "bd_material_logo");
                startActivityForResult(intent, SELECT_LOGO);
                break;
            }
            case R.id.btnPackage: {
                Intent intent = new Intent(this, SelectDictionaryActivity.class);
                intent.putExtra("title", "包装").putExtra("dictType", "bd_material_package");
                startActivityForResult(intent, SELECT_PACKAGE);
                break;
            }
            case R.id.btnShape: {
                Intent intent = new Intent(this, SelectDictionaryActivity.class);
                intent.putExtra("title", "形态").putExtra("dictType", "bd_material_shape");
                startActivityForResult(intent, SELECT_SHAPE);
                break;
            }
            case R.id.btnStockStatus: {
                Intent intent = new Intent(this, SelectDictionaryActivity.class);
                intent.putExtra("title", "库存状态").putExtra("dictType", "sys_product_grade");
                startActivityForResult(intent, SELECT_STOCK_STATUS);
                break;
            }
            case R.id.btnVendorName: {
                Intent intent = new Intent(this, SelectDictionaryActivity.class);
                intent.putExtra("title", "原料厂商").putExtra("dictType", "bd_material_vendor");
                startActivityForResult(intent, SELECT_VENDOR);
                break;
            }
            // Factory is the top of the location chain and needs nothing chosen before it.
            case R.id.factory: {
                startActivityForResult(new Intent(this, SelectFactoryActivity.class), SELECT_FACTORY);
                break;
            }
            case R.id.material: {
                // The current filter is put in the shared slot before the material picker opens.
                // On return the slot is cast to SelectMaterial, so the picker must have replaced
                // it with its selection.
                OverallFinal.getInstance().setModel(filter);
                startActivityForResult(new Intent(this, SelectMaterialActivity.class), SELECT_MATERIAL_CODE);
                break;
            }
            case R.id.select: {
                // The batch fields are typed, not picked, so they are copied into the filter only
                // now; an empty field gives an empty string, not null.
                filter.setInBatch(etStoreInBatch.getText().toString());
                filter.setOutBatch(etStoreOutBatch.getText().toString());
                // The results screen is started without a request code. It gets the filter through
                // the shared slot, and nothing is read back here.
                OverallFinal.getInstance().setModel(filter);
                startActivity(new Intent(this, SelectResultActivity.class));
                break;
            }
            case R.id.sto_area: {
                // Storage areas are listed per warehouse. If the ware code is null or empty, a
                // toast is shown and the method returns without opening the picker; otherwise the
                // code is passed under "ware".
                if (filter == null || filter.getWareCode() == null || filter.getWareCode().length() == 0) {
                    ToastUtils.showLong("请先选择仓库！");
                    return;
                }
                Intent intent = new Intent(this, SelectStorageAreaActivity.class);
                intent.putExtra("ware", filter.getWareCode());
                startActivityForResult(intent, SELECT_AREA_CODE);
                break;
            }
            case R.id.sto_locate: {
                // The same rule applies one level down: locations are listed per storage area
                // code, which is passed as "areaCode".
                if (filter == null || filter.getAreaCode() == null || filter.getAreaCode().length() == 0) {
                    ToastUtils.showLong("请先选择储区！");
                    return;
                }
                Intent intent = new Intent(this, SelectStorageLocateActivity.class);
                intent.putExtra("areaCode", filter.getAreaCode());
                startActivityForResult(intent, SELECT_PLACE_CODE);
                break;
            }
            case R.id.storage: {
                // Warehouses are listed per factory. The filter's company field holds the factory
                // id set when a factory is chosen, and it is passed as "factoryCode".
                if (filter == null || filter.getCompany() == null || filter.getCompany().length() == 0) {
                    ToastUtils.showLong("请先选择工厂！");
                    return;
                }
                Intent intent = new Intent(this, SelectStorageActivity.class);
                intent.putExtra("factoryCode", filter.getCompany());
                startActivityForResult(intent, SELECT_WARE_CODE);
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed picker leaves both the form and the filter untouched. Every branch
        // reads the chosen object from OverallFinal rather than from the returned Intent, and
        // casts it to the type that the request code's picker provides.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // A new factory invalidates everything below it, so warehouse, area and location
                // are blanked in both the text views and the filter. Example: with factory A,
                // warehouse W and area R chosen, picking factory B leaves only B, and a warehouse
                // must be picked again before areas can be listed.
                case SELECT_FACTORY: {
                    SelectFactory factory = (SelectFactory) OverallFinal.getInstance().getModel();
                    tv_factory.setText(factory.getWorksName());
                    filter.setCompany(factory.getWorksId());
                    filter.setCompanyName(factory.getWorksName());
                    tv_storage.setText("");
                    filter.setWareName("");
                    filter.setWareId("");
                    filter.setWareCode("");
                    tv_sto_area.setText("");
                    filter.setAreaId("");
                    filter.setAreaCode("");
                    tv_sto_locate.setText("");
                    filter.setPlaceCode("");
                    break;
                }
                case SELECT_WARE_CODE: {
                    // The filter's ware code comes from the storage's wareid, while ware id takes
                    // its id; the code is what the area picker receives. A new warehouse clears
                    // the area and the location.
                    storage = (Storage) OverallFinal.getInstance().getModel();
                    tv_storage.setText(storage.getWarename());
                    filter.setWareCode(storage.getWareid());
                    filter.setWareId(storage.getId());
                    filter.setWareName(storage.getWarename());
                    tv_sto_area.setText("");
                    filter.setAreaId("");
                    filter.setAreaCode("");
                    tv_sto_locate.setText("");
                    filter.setPlaceCode("");
                    break;
                }
                case SELECT_AREA_CODE: {
                    // The area's storageArea string is stored as the area code and is what the
                    // location picker receives. The previous location is cleared.
                    area = (StorageArea) OverallFinal.getInstance().getModel();
                    tv_sto_area.setText(area.getStorageArea());
                    filter.setAreaCode(area.getStorageArea());
                    filter.setAreaId(area.getAreaId());
                    tv_sto_locate.setText("");
                    filter.setPlaceCode("");
                    break;
                }
                case SELECT_PLACE_CODE: {
                    StorageLocate place = (StorageLocate) OverallFinal.getInstance().getModel();
                    tv_sto_locate.setText(place.getStoragePlace());
                    filter.setPlaceCode(place.getStoragePlace());
                    break;
                }
                case SELECT_MATERIAL_CODE: {
                    // Material code, name, specs and model are all shown and all copied into the
                    // filter; no other level of the form depends on them.
                    SelectMaterial selectMaterial = (SelectMaterial) OverallFinal.getInstance().getModel();
                    tv_material.setText(selectMaterial.getMaterialCode());
                    tv_material_name.setText(selectMaterial.getMaterialName());
                    tvSpecs.setText(selectMaterial.getSpecs());
                    tvModel.setText(selectMaterial.getModel());

                    filter.setMaterialCode(selectMaterial.getMaterialCode());
                    filter.setMaterialName(selectMaterial.getMaterialName());
                    filter.setSpecs(selectMaterial.getSpecs());
                    filter.setModel(selectMaterial.getModel());
                    break;
                }
                case SELECT_UNIT: {
                    dictionary = (Dictionary) OverallFinal.getInstance().getModel();
                    tvUnit.setText(dictionary.getDictLabel());
                    filter.setUnit(dictionary.getDictValue());
                    break;
                }
                case SELECT_SHAPE: {
                    // Each dictionary branch shows the entry's label and stores its value in the
                    // matching filter field.
                    dictionary = (Dictionary) OverallFinal.getInstance().getModel();
                    tvShape.setText(dictionary.getDictLabel());
                    filter.setShapeCode(dictionary.getDictValue());
                    break;
                }
                case SELECT_WEIGHT: {
                    dictionary = (Dictionary) OverallFinal.getInstance().getModel();
                    tvBagWeight.setText(dictionary.getDictLabel());
                    filter.setWeight(dictionary.getDictValue());
                    break;
                }
                case SELECT_CUSTOM: {
                    // The customer name is shown, but only the customer code goes into the filter.
                    SelectCustom bean = (SelectCustom) OverallFinal.getInstance().getModel();
                    tvCustomName.setText(bean.getCustomerName());
                    filter.setCustomerCode(bean.getCustomerCode());
                    break;
                }
                case SELECT_LOGO: {
                    dictionary = (Dictionary) OverallFinal.getInstance().getModel();
                    tvLogo.setText(dictionary.getDictLabel());
                    filter.setLogoCode(dictionary.getDictValue());
                    break;
                }
                case SELECT_VENDOR: {
                    dictionary = (Dictionary) OverallFinal.getInstance().getModel();
                    tvVendorName.setText(dictionary.getDictLabel());
                    filter.setVendorCode(dictionary.getDictValue());
                    break;
                }
                case SELECT_PACKAGE: {
                    dictionary = (Dictionary) OverallFinal.getInstance().getModel();
                    tvPackage.setText(dictionary.getDictLabel());
                    filter.setPackageCode(dictionary.getDictValue());
                    break;
                }
                case SELECT_STOCK_STATUS: {
                    dictionary = (Dictionary) OverallFinal.getInstance().getModel();
                    // Stock status comes from the product-grade dictionary and is stored as the
                    // filter's product grade.
                    tvStockStatus.setText(dictionary.getDictLabel());
                    filter.setProductGrade(dictionary.getDictValue());
                    break;
                }
            }
        }
    }
}
