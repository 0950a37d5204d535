/*
 * Moves stock of one product either to another storage place or, when the launching Intent carries
 * a non-empty "flag" extra, to another warehouse. The user picks a source warehouse, area and
 * place, then a product held there, then a destination and a quantity, and the choice is posted as
 * JSON to a save endpoint. Each picker screen is started with startActivityForResult and hands its
 * selection back through the shared OverallFinal model, which onActivityResult reads and casts by
 * request code. Source picks are kept in the StockSelectFilter, destination picks in the three to*
 * code fields. save validates the screen and finishes with RESULT_OK once the server answers with
 * code 0.
 */
package com.ralrator.ifms.stockControl;

import android.app.Activity;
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
import com.ixvinor.util.DeviceUtil;
import com.ixvinor.util.ProgressUtil;
import com.ixvinor.util.StringUtil;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.ralrator.ifms.BaseActivity;
import com.ralrator.ifms.R;
import com.ralrator.ifms.models.BaseResponse;
import com.ralrator.ifms.models.SelectFactory;
import com.ralrator.ifms.models.SelectMaterial;
import com.ralrator.ifms.models.StockSelectFilter;
import com.ralrator.ifms.models.Storage;
import com.ralrator.ifms.models.StorageArea;
import com.ralrator.ifms.models.StorageLocate;
import com.ralrator.ifms.models.User;
import com.ralrator.ifms.models.UserSingle;
import com.ralrator.ifms.net.DataManager;
import com.ralrator.ifms.net.HttpSubscriber;
import com.ralrator.ifms.select.SelectMaterialByInfoActivity;
import com.ralrator.ifms.select.SelectStorageActivity;
import com.ralrator.ifms.select.SelectStorageAreaActivity;
import com.ralrator.ifms.select.SelectStorageLocateActivity;
import com.ralrator.ifms.utils.MyStringUtils;
import com.ralrator.ifms.utils.OverallFinal;

import java.util.Date;

import rx.Observable;

public class StockMoveActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes 1001 to 1004 drive the source warehouse, area, place and product pickers; 1005
     * to 1007 drive the destination warehouse, area and place pickers, and onActivityResult
     * switches on them.
     */
    private static final int SELECT_WARE_CODE = 1001;
    private static final int SELECT_AREA_CODE = 1002;
    private static final int SELECT_PLACE_CODE = 1003;
    private static final int SELECT_MATERIAL_CODE = 1004;
    private static final int SELECT_TO_WARE_CODE = 1005;
    private static final int SELECT_TO_AREA_CODE = 1006;
    private static final int SELECT_TO_PLACE_CODE = 1007;

    /**
     * Created empty here and not reassigned in this class; its works code, with an empty-string
     * fallback from MyStringUtils.isNull, is what both warehouse pickers receive as "factoryCode".
     */
    private SelectFactory factory = new SelectFactory();
    private User user;
    private TextView tv_factory, tv_storage, tv_to_storage, tv_to_area, tv_to_locate, tv_sto_area, tv_sto_locate;
    private EditText to_num,to_reason;
    /**
     * Destination warehouse code; the destination area picker refuses to open while it is null or
     * empty.
     */
    private String toWareCode;

    /**
     * Holds the source selection (warehouse code, id and name, area and place codes) and is handed
     * to the product picker, so the product list can match the chosen source place.
     */
    private StockSelectFilter filter;
    /**
     * The selected product stock row; save refuses to run while it is null and sends its id as
     * stockId.
     */
    private SelectMaterial bean;
    private Dialog dialog;

    private TextView tvStore, tvNum, tvDate, tvModel,tvStandard,tvLogo,tvShape,tvBagWeight,tvPackage,tvStockStatus,tvVendorName,tvCustomerName;
    private TextView tvAge,supplyName,tvStoreInBatch,tvStoreOutBatch,tvProductDate,tvEffectiveDate,tvExpirationDate,tvMaterialId,tvMaterialName,tvUnit;

    /**
     * Last result from each picker kind, shared by the source and destination flows, so a
     * destination pick overwrites the object a source pick left here.
     */
    Storage storage;
    StorageArea area;
    StorageLocate place;
    private String toAreaCode;
    private String toPlaceCode;

    /**
     * Relative path appended to the server base in save; warehouse mode replaces it in initView.
     */
    private String saveUrl = "api/wms/place/add";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_move);
        setCustomActionBar();
        setTitle("储位转移");

        // The shared holder is cleared before any picker is launched, because every result handler
        // here reads its selection from that holder.
        OverallFinal.getInstance().clear();

        initView();
    }

    private void initView() {
        // scan and add are toolbar views inherited from BaseActivity; this screen does not use
        // them.
        scan.setVisibility(View.INVISIBLE);
        add.setVisibility(View.INVISIBLE);

        user = UserSingle.getInstance().getUser();

        filter = new StockSelectFilter();

        // Any non-empty "flag" extra switches to warehouse mode: the destination warehouse becomes
        // selectable, the date row and required markers appear, and the save path changes. With no
        // flag, the destination warehouse is copied from the source warehouse.
        if (!StringUtils.isEmpty(getIntent().getStringExtra("flag"))) {
            setTitle("仓库转移");

            findViewById(R.id.tvMust).setVisibility(View.VISIBLE);
            findViewById(R.id.ivMust).setVisibility(View.VISIBLE);

            // The destination warehouse row gets a click listener only in warehouse mode, so in
            // place mode the R.id.to_storage case in onClick is never reached.
            findViewById(R.id.to_storage).setOnClickListener(this);

            findViewById(R.id.llDate).setVisibility(View.VISIBLE);

            saveUrl = "api/wms/ware/add";
        }



        findViewById(R.id.storage).setOnClickListener(this);
        findViewById(R.id.sto_area).setOnClickListener(this);
        findViewById(R.id.sto_locate).setOnClickListener(this);

        tv_factory = findViewById(R.id.tv_factory);
        tv_storage = findViewById(R.id.tv_storage);
        tv_sto_area = findViewById(R.id.tv_sto_area);
        tv_sto_locate = findViewById(R.id.tv_sto_locate);

        tv_to_storage = findViewById(R.id.tv_to_storage);
        tv_to_area = findViewById(R.id.tv_to_area);
        tv_to_locate = findViewById(R.id.tv_to_locate);

        findViewById(R.id.to_area).setOnClickListener(this);
        findViewById(R.id.to_locate).setOnClickListener(this);


        to_num = findViewById(R.id.to_num);
        to_reason = findViewById(R.id.to_reason);

        findViewById(R.id.select_material).setOnClickListener(this);

        tvMaterialId = findViewById(R.id.tvMaterialId);
        tvMaterialName = findViewById(R.id.tvMaterialName);
        tvUnit = findViewById(R.id.tvUnit);
        tvStandard = findViewById(R.id.tvStandard);
        tvBagWeight = findViewById(R.id.tvBagWeight);
        tvVendorName = findViewById(R.id.tvVendorName);
        tvStockStatus = findViewById(R.id.tvStockStatus);
        tvStoreInBatch = findViewById(R.id.tvStoreInBatch);
        tvStoreOutBatch = findViewById(R.id.tvStoreOutBatch);
        supplyName = findViewById(R.id.supplyName);
        tvStore = findViewById(R.id.tvStore);
        tvProductDate = findViewById(R.id.tvProductDate);
        tvEffectiveDate = findViewById(R.id.tvEffectiveDate);
        tvNum = findViewById(R.id.tvNum);
        tvDate = findViewById(R.id.tvDate);

        tvModel = findViewById(R.id.tvModel);
        tvLogo = findViewById(R.id.tvLogo);
        tvShape = findViewById(R.id.tvShape);
        tvPackage = findViewById(R.id.tvPackage);
        tvCustomerName = findViewById(R.id.tvCustomerName);
        tvAge = findViewById(R.id.tvAge);
        tvExpirationDate = findViewById(R.id.tvExpirationDate);

        findViewById(R.id.save_ok).setOnClickListener(this);

        findViewById(R.id.btnDate).setOnClickListener(this);


        // One progress dialog is built here and reused by every save call, which shows it and
        // dismisses it when the request returns.
        dialog = ProgressUtil.createDialog(this, "请稍后...");

        // Shows the logged-in user's factory name, or an empty string when it is missing.
        tv_factory.setText(StringUtils.isEmpty(user.getFactoryName()) ? "" : user.getFactoryName());

        // Defaults the handling date to today as yyyy-MM-dd; save sends it only in warehouse mode.
        tvDate.setText(""+ StringUtil.getDateFormat(new Date(),"yyyy-MM-dd"));
    }


    /**
     * Kept as a field so the selection callback below can dismiss the picker that invoked it.
     */
    private TimePickerView pvTime;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btnDate:

                // Hides the soft keyboard so it does not cover the date picker.
                KeyboardUtils.hideSoftInput(this);

                // A new picker is built on every click; choosing a date dismisses it and writes
                // the date in the same yyyy-MM-dd format used at startup.
                pvTime = new TimePickerBuilder(this, (date, view) -> {//选中事件回调
                    pvTime.dismiss();
                    tvDate.setText("" + StringUtil.getDateFormat(date,"yyyy-MM-dd"));
                }).build();

                pvTime.show();

                break;

            case R.id.save_ok:
                // Hides the keyboard opened by the quantity field before validation toasts appear.
                DeviceUtil.hideKeyBoard(to_num, this);
                save();
                break;

            case R.id.select_material:
                // The product picker needs a complete source location, checked top-down so the
                // toast names the first missing level: warehouse, then area, then place.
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

                // The flag and the filter are placed in the shared holder just before launch,
                // because the picker reads its criteria from there.
                filter.setFilterFlag("1");

                OverallFinal.getInstance().setModel(filter);

                startActivityForResult(new Intent(this, SelectMaterialByInfoActivity.class).putExtra("flag", "produce"), SELECT_MATERIAL_CODE);
                break;

            case R.id.storage:
                //仓库
                startActivityForResult(new Intent(this, SelectStorageActivity.class).putExtra("factoryCode", MyStringUtils.isNull(factory.getWorksCode(), "")), SELECT_WARE_CODE);
                break;
            // Each lower level needs its parent chosen first: the area picker is passed the
            // warehouse code and the place picker the area code.
            case R.id.sto_area:
                //储区
                if (filter == null || filter.getWareCode() == null || filter.getWareCode().length() == 0)
                    ToastUtils.showLong("请先选择仓库！");
                else
                    startActivityForResult(new Intent(this, SelectStorageAreaActivity.class).putExtra("ware", filter.getWareCode()), SELECT_AREA_CODE);

                break;
            case R.id.sto_locate:
                //储位
                if (filter == null || filter.getAreaCode() == null || filter.getAreaCode().length() == 0)
                    ToastUtils.showLong("请先选择储区！");
                else
                    startActivityForResult(new Intent(this, SelectStorageLocateActivity.class).putExtra("areaCode", filter.getAreaCode()), SELECT_PLACE_CODE);

                break;
            // Same picker as the source warehouse, but its result goes only into the destination
            // fields.
            case R.id.to_storage:
                startActivityForResult(new Intent(this, SelectStorageActivity.class).putExtra("factoryCode", MyStringUtils.isNull(factory.getWorksCode(), "")), SELECT_TO_WARE_CODE);
                break;
            // Destination area and place follow the same parent-first rule using toWareCode and
            // toAreaCode, which in place mode are filled from the source warehouse.
            case R.id.to_area:
                if (toWareCode == null || toWareCode.length() == 0)
                    ToastUtils.showLong("请先选择仓库！");
                else
                    startActivityForResult(new Intent(this, SelectStorageAreaActivity.class).putExtra("ware", toWareCode), SELECT_TO_AREA_CODE);
                break;
            case R.id.to_locate:
                if (toAreaCode == null || toAreaCode.length() == 0)
                    ToastUtils.showLong("请先选择储区！");
                else
                    startActivityForResult(new Intent(this, SelectStorageLocateActivity.class).putExtra("areaCode", toAreaCode), SELECT_TO_PLACE_CODE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored, so backing out of a picker leaves the current
        // selections untouched.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case SELECT_WARE_CODE:
                    // The cast assumes the warehouse picker left a Storage in the shared holder.
                    storage = (Storage) OverallFinal.getInstance().getModel();
                    tv_storage.setText(storage.getWarename());

                    filter.setWareCode(storage.getWareid());
                    filter.setWareId(storage.getId());
                    filter.setWareName(storage.getWarename());

                    // Choosing a warehouse clears the source area and place in both the UI and the
                    // filter, so a place from an earlier warehouse cannot remain selected.
                    tv_sto_area.setText("");
                    filter.setAreaId("");
                    filter.setAreaCode("");

                    tv_sto_locate.setText("");
                    filter.setPlaceCode("");

                    // In place mode the destination warehouse follows the source warehouse and the
                    // destination area and place are cleared; in warehouse mode the destination is
                    // left alone.
                    if (StringUtils.isEmpty(getIntent().getStringExtra("flag"))) {
                        toWareCode = storage.getWareid();
                        tv_to_storage.setText(storage.getWarename());

                        tv_to_area.setText("");
                        toAreaCode = "";

                        tv_to_locate.setText("");
                        toPlaceCode = "";
                    }

                    break;
                case SELECT_AREA_CODE:
                    area = (StorageArea) OverallFinal.getInstance().getModel();
                    tv_sto_area.setText(area.getStorageArea());
                    filter.setAreaCode(area.getStorageArea());
                    filter.setAreaId(area.getStorageArea());

                    // A new source area clears the source place for the same reason.
                    tv_sto_locate.setText("");
                    filter.setPlaceCode("");
                    break;
                case SELECT_PLACE_CODE:
                    place = (StorageLocate) OverallFinal.getInstance().getModel();
                    tv_sto_locate.setText(place.getStoragePlace());
                    filter.setPlaceCode(place.getStoragePlace());
                    break;
                case SELECT_MATERIAL_CODE:
                    // Each label combines a fixed caption with the product field, using an empty
                    // string when the field is missing; the shelf line joins warehouse name and
                    // place code with no separator.
                    bean = (SelectMaterial) OverallFinal.getInstance().getModel();

                    tvMaterialId.setText("产品编码:" + MyStringUtils.isNull(bean.getMaterialCode(), ""));
                    tvMaterialName.setText("产品名称:" + MyStringUtils.isNull(bean.getMaterialName(), ""));
                    tvStore.setText("储位：" + MyStringUtils.isNull(bean.getWareName(), "") + MyStringUtils.isNull(bean.getPlaceCode(), ""));
                    tvNum.setText("库存数量：" + MyStringUtils.isNull(bean.getStockNum(), ""));
                    tvStandard.setText("规格：" + MyStringUtils.isNull(bean.getSpecs(), ""));
                    tvModel.setText("型号：" + MyStringUtils.isNull(bean.getModel(), ""));
                    tvLogo.setText("型号：" + MyStringUtils.isNull(bean.getLogoName(), ""));
                    tvBagWeight.setText("包重:" + MyStringUtils.isNull(bean.getWeight(), ""));
                    tvShape.setText("形态:" + MyStringUtils.isNull(bean.getShapeName(), ""));
                    tvPackage.setText("包装:" + MyStringUtils.isNull(bean.getPackageName(), ""));
                    tvStockStatus.setText("产品等级:" + MyStringUtils.isNull(bean.getProductGradeName(), ""));
                    tvVendorName.setText("原料厂商:" + MyStringUtils.isNull(bean.getVendorName(), ""));
                    tvCustomerName.setText("备货客户：" + MyStringUtils.isNull(bean.getCustomerName(), ""));
                    tvAge.setText("库龄：" + MyStringUtils.isNull(bean.getStorageAge(), ""));
                    tvStoreInBatch.setText("入库批次:" + MyStringUtils.isNull(bean.getInBatch(), ""));
                    tvStoreOutBatch.setText("发货批次:" + MyStringUtils.isNull(bean.getOutBatch(), ""));
                    tvProductDate.setText("生产日期：" + MyStringUtils.isNull(bean.getProduceDate(), ""));
                    tvEffectiveDate.setText("失效日期：" + MyStringUtils.isNull(bean.getInvalidDate(), ""));

                    break;
                case SELECT_TO_WARE_CODE:
                    // Picking a destination warehouse resets the destination area and place,
                    // mirroring the cascade on the source side.
                    storage = (Storage) OverallFinal.getInstance().getModel();
                    tv_to_storage.setText(storage.getWarename());

                    toWareCode = storage.getWareid();

                    tv_to_area.setText("");
                    toAreaCode = "";

                    tv_to_locate.setText("");
                    toPlaceCode = "";
                    break;
                case SELECT_TO_AREA_CODE:
                    area = (StorageArea) OverallFinal.getInstance().getModel();
                    tv_to_area.setText(area.getStorageArea());

                    toAreaCode = area.getStorageArea();

                    // A new destination area clears the destination place.
                    tv_to_locate.setText("");
                    toPlaceCode = "";
                    break;
                case SELECT_TO_PLACE_CODE:
                    place = (StorageLocate) OverallFinal.getInstance().getModel();
                    tv_to_locate.setText(place.getStoragePlace());

                    toPlaceCode = place.getStoragePlace();
                    break;
            }
        }
    }

    private void save() {
        // Checks run in order (product, destination area, destination place, quantity, then a
        // same-place check), and the first failure shows a toast and returns before any request is
        // made.
        if (bean == null) {
            ToastUtils.showLong("请选择产品");
            return;
        }

        // Reads the displayed destination labels, which onActivityResult always sets together with
        // toAreaCode and toPlaceCode.
        if (tv_to_area.getText() == null || tv_to_area.getText().length() == 0) {
            ToastUtils.showLong("请选择储区");
            return;
        }

        if (tv_to_locate.getText() == null || tv_to_locate.getText().length() == 0) {
            ToastUtils.showLong("请选择储位");
            return;
        }

        if (to_num.getText() == null || to_num.getText().length() == 0) {
            ToastUtils.showLong("请输入转移数量");
            return;
        }

        // Compares the area and place texts only, not the warehouse: source A1/P3 to destination
        // A1/P3 is rejected, while A1/P3 to A2/P3 passes.
        if (tv_sto_area.getText().toString().equals(tv_to_area.getText().toString()) &&
                tv_sto_locate.getText().toString().equals(tv_to_locate.getText().toString())) {
            ToastUtils.showLong("不能转移到同一储位");
            return;
        }

        JSONObject json = new JSONObject();

        // The progress dialog is shown before the payload is built and the request is sent.
        dialog.show();

        try {
            json.put("stockId", bean.getId());
            // The quantity is sent as the raw text of the input field; no numeric parsing happens
            // here.
            json.put("transferNum", to_num.getText().toString());
            json.put("placeCodeNew", toPlaceCode);
            json.put("reason", to_reason.getText().toString());
            json.put("materialCode", bean.getMaterialCode());
            json.put("placeCode", filter.getPlaceCode());
            json.put("areaCode",filter.getAreaCode());

            json.put("areaCodeNew",toAreaCode);

            // Only warehouse mode adds the destination warehouse code and the handling date shown
            // in tvDate.
            if (!StringUtils.isEmpty(getIntent().getStringExtra("flag"))){
                json.put("wareCodeNew",toWareCode);

                json.put("handleDate",tvDate.getText().toString());
            }

            DataManager dataManager = new DataManager(this);

            // Posts the JSON body to the base address joined with saveUrl, so the same code serves
            // both transfer modes.
            Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://wms-test.example/a/" + saveUrl, json.toString());

            observable.subscribe(new HttpSubscriber<String>() {
                @Override
                public void onNext(String s) {
                    dialog.dismiss();

                    // The reply is parsed into BaseResponse, whose code decides the outcome and
                    // whose message is shown to the user.
                    BaseResponse baseResponse = JSONObject.parseObject(s, BaseResponse.class);

                    // Code 0 means the transfer was accepted: the message is shown, RESULT_OK is
                    // returned to the caller and the screen closes; any other code shows the
                    // message and keeps the entered data for another attempt.
                    if (baseResponse.getCode() == 0) {
                        ToastUtils.showLong(baseResponse.getMsg());
                        setResult(Activity.RESULT_OK);
                        finish();
                    } else {
                        ToastUtils.showLong(baseResponse.getMsg());
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // Error handling is left to HttpSubscriber; here the progress dialog is
                    // dismissed so the screen stays usable.
                    super.onError(e);
                    dialog.dismiss();
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }
}
