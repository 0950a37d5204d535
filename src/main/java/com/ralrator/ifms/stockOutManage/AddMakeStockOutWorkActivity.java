/*
 * Screen for adding or editing one stock-out line for a single product, filled from the launching
 * intent. It asks the server for a recommended storage location and shows its stock details. The
 * user may then pick a warehouse, another location or work records in child screens, which hand
 * their choice back through the OverallFinal singleton's model slot. The amount field follows the
 * quantity times the unit price. Saving uploads any images first, then checks the input, writes
 * the line to the mode3 slot and the work-record list to the mode4 slot, and finishes with
 * RESULT_OK for the caller to read.
 */
package com.ralrator.ifms.stockOutManage;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.ixvinor.ImageDisplayActivity;
import com.ixvinor.image_picker.ImagePickerAdapter;
import com.ixvinor.util.ProgressUtil;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.ralrator.ifms.BaseActivity;
import com.ralrator.ifms.R;
import com.ralrator.ifms.models.BaseResponseObject;
import com.ralrator.ifms.models.InTake;
import com.ralrator.ifms.models.RecommendStockOut;
import com.ralrator.ifms.models.SignResponse;
import com.ralrator.ifms.models.StockResult;
import com.ralrator.ifms.models.Storage;
import com.ralrator.ifms.models.WorkRecord;
import com.ralrator.ifms.net.DataManager;
import com.ralrator.ifms.net.HttpSubscriber;
import com.ralrator.ifms.net.UploadParam;
import com.ralrator.ifms.select.SelectStorageActivity;
import com.ralrator.ifms.select.SelectStorageLocateUpActivity;
import com.ralrator.ifms.stockControl.WorkRecordActivity;
import com.ralrator.ifms.utils.MyStringUtils;
import com.ralrator.ifms.utils.OverallFinal;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

public class AddMakeStockOutWorkActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Work records returned by WorkRecordActivity; null until the user picks them, and replaced by
     * an empty list at save time if still null.
     */
    private List<WorkRecord> taskList;
    /**
     * Work-record list found in the mode4 slot when the screen opens; it is offered to the
     * work-record screen only when the user has not yet picked a fresh list.
     */
    private List<WorkRecord> taskListCopy;
    /**
     * Line being edited: read from mode3 in mode "U", created new at save time in mode "A", then
     * written back to mode3.
     */
    private InTake workBean;
    private Dialog dialog;
    /**
     * Chosen storage location; save refuses to finish unless its place code is non-blank.
     */
    private StockResult storageLocateBean;
    /**
     * Warehouse from SelectStorageActivity; only its id is used, to narrow the location search.
     */
    private Storage storageBean = new Storage();
    private ImagePickerAdapter<String> adapter;
    private TextView tv_storage, tv_sto_locate, tv_sto_status,
            tv_sto_type, tv_standard, tv_brand, supplyName, erpCode, tv_patch_num, tv_money,
            tv_work_record, material_num, material, unit, remark;
    private EditText num;
    private String operateFlag, materialId, materialName, s_unit, factoryCode,
            no_numed, unitPrice, serviceType, isVmi, vmiWare, moveNum, moveId, vmiErp, vmiPlace, id, actualFactory;

    /**
     * Request codes that let onActivityResult know which child screen answered and what type to
     * cast the shared model to.
     */
    private final static int SELECT_TASK_RECORD = 1001;
    private final static int SELECT_STORAGE_LOCATE = 1002;
    private final static int SELECT_STORAGE = 1003;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_make_stock_out_work);
        setCustomActionBar();
        setTitle("添加出库");
        initView();
        initImagePicker();
    }

    private void initView() {
        add.setVisibility(View.INVISIBLE);
        scan.setVisibility(View.INVISIBLE);
        dialog = ProgressUtil.createDialog(this, "请稍候");
        // Read before the intent extras; it may be null when no earlier list was stored.
        taskListCopy = (List<WorkRecord>) OverallFinal.getInstance().getMode4();

        factoryCode = getIntent().getStringExtra("factoryCode");
        actualFactory = getIntent().getStringExtra("actualFactory");
        operateFlag = getIntent().getStringExtra("operateFlag");
        materialId = getIntent().getStringExtra("materialId");
        materialName = getIntent().getStringExtra("materialName");
        s_unit = getIntent().getStringExtra("unit");
        no_numed = getIntent().getStringExtra("no_numed");
        unitPrice = getIntent().getStringExtra("unitPrice");
        serviceType = getIntent().getStringExtra("serviceType");

        tv_storage = findViewById(R.id.tv_storage);
        tv_sto_locate = findViewById(R.id.tv_sto_locate);
        tv_sto_status = findViewById(R.id.tv_sto_status);
        tv_sto_type = findViewById(R.id.tv_sto_type);
        tv_standard = findViewById(R.id.tv_standard);
        tv_brand = findViewById(R.id.tv_brand);
        supplyName = findViewById(R.id.supplyName);
        erpCode = findViewById(R.id.erpCode);
        tv_patch_num = findViewById(R.id.tv_patch_num);
        tv_money = findViewById(R.id.tv_money);
        tv_work_record = findViewById(R.id.tv_work_record);
        num = findViewById(R.id.num);
        material_num = findViewById(R.id.material_num);
        material = findViewById(R.id.material);
        unit = findViewById(R.id.unit);
        remark = findViewById(R.id.remark);


        findViewById(R.id.storage).setOnClickListener(this);
        findViewById(R.id.work_record).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.save).setOnClickListener(this);


        num.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // Amount = quantity × unit price
            @Override
            public void afterTextChanged(Editable editable) {
                // An empty field clears the amount instead of parsing.
                if (!editable.toString().equals("")) {
                    // For example, quantity "3" with unitPrice "2.5" gives 7.5, shown as "7.50".
                    Double d = Double.parseDouble(editable.toString()) * Double.parseDouble(MyStringUtils.isNull(unitPrice, "0"));
                    tv_money.setText(String.format("%.2f", d));
                } else {
                    tv_money.setText("");
                }
            }
        });

        material_num.setText(StringUtils.isTrimEmpty(materialId) ? "产品编号:" : "产品编号:" + materialId);
        material.setText(StringUtils.isTrimEmpty(materialName) ? "产品:" : "产品:" + materialName);
        unit.setText(StringUtils.isTrimEmpty(s_unit) ? "计量单位:" : "计量单位:" + s_unit);
        // The watcher is already attached, so a prefilled quantity fills in the amount here as
        // well.
        num.setText(StringUtils.isTrimEmpty(no_numed) ? "" : no_numed);

        // operateFlag must be present: "A" loads the recommendation for the item id from the
        // intent, and "U" first seeds the location from the edited line; other values load nothing
        // and leave the location row without a click listener.
        if (operateFlag.equals("A")) {
            id = getIntent().getStringExtra("id");
            get();
        } else if (operateFlag.equals("U")) {
            workBean = (InTake) OverallFinal.getInstance().getMode3();
            // Seeding the location here keeps the edited line's warehouse and place codes, because
            // get() only builds a location object when none exists yet.
            if (storageLocateBean == null) {
                storageLocateBean = new StockResult();
                storageLocateBean.setWareCode(StringUtils.isTrimEmpty(workBean.getWareCode()) ? "" : workBean.getWareCode());
                storageLocateBean.setPlaceCode(StringUtils.isTrimEmpty(workBean.getPlaceCode()) ? "" : workBean.getPlaceCode());
            }
            get();
        }

    }

    // Loads the recommended storage location for the item
    public void get() {
        // The progress dialog is dismissed in both onNext and onError.
        dialog.show();
        JSONObject jsonObject = new JSONObject();
        try {
            // id is read from the intent only in mode "A".
            jsonObject.put("itemId", id);
            DataManager dataManager = new DataManager(this);
            Observable<String> stringObservable = dataManager.loadPostJsonInfoWithJson("http://ifms-test.example/a//api/oms/recipient/recommend", jsonObject.toString());
            stringObservable.subscribe(new HttpSubscriber<String>() {
                @Override
                public void onNext(String json) {
                    dialog.dismiss();
                    BaseResponseObject<RecommendStockOut> recommendStockOutBaseResponseObject = JSONObject.parseObject(json, new TypeReference<BaseResponseObject<RecommendStockOut>>() {
                    });
                    // Code 0 means success; for any other code, only the location picker is
                    // enabled.
                    if (recommendStockOutBaseResponseObject.getCode() == 0) {
                        RecommendStockOut bean = recommendStockOutBaseResponseObject.getData();
                        tv_sto_locate.setText(bean.getPlaceCode());
                        tv_sto_status.setText(bean.getStockStatusName());
                        tv_patch_num.setText(bean.getPatchNum());
                        tv_sto_type.setText(bean.getStockTypeName());
                        tv_standard.setText(bean.getMaterialSpecName());
                        tv_brand.setText(bean.getMaterialOriginName());
                        supplyName.setText(bean.getSupplyName());
                        erpCode.setText(bean.getErpCode());
                        // Blank fields from the response are stored as empty strings, not null.
                        vmiWare = StringUtils.isTrimEmpty(bean.getVmiWare()) ? "" : bean.getVmiWare();
                        moveNum = StringUtils.isTrimEmpty(bean.getMoveNum()) ? "" : bean.getMoveNum();
                        moveId = StringUtils.isTrimEmpty(bean.getMoveId()) ? "" : bean.getMoveId();
                        vmiErp = StringUtils.isTrimEmpty(bean.getVmiErp()) ? "" : bean.getVmiErp();
                        vmiPlace = StringUtils.isTrimEmpty(bean.getVmiPlace()) ? "" : bean.getVmiPlace();
                        // In mode "U" this block is skipped, so the text views show the
                        // recommendation while the saved codes stay those of the edited line.
                        if (storageLocateBean == null) {
                            storageLocateBean = new StockResult();
                            storageLocateBean.setWareCode(StringUtils.isTrimEmpty(bean.getWareCode()) ? "" : bean.getWareCode());
                            storageLocateBean.setPlaceCode(StringUtils.isTrimEmpty(bean.getPlaceCode()) ? "" : bean.getPlaceCode());
                            storageLocateBean.setMaterialSpec(StringUtils.isTrimEmpty(bean.getMaterialSpec()) ? "" : bean.getMaterialSpec());
                            storageLocateBean.setMaterialSpecName(StringUtils.isTrimEmpty(bean.getMaterialSpecName()) ? "" : bean.getMaterialSpecName());
                            storageLocateBean.setMaterialOrigin(StringUtils.isTrimEmpty(bean.getMaterialOrigin()) ? "" : bean.getMaterialOrigin());
                            storageLocateBean.setMaterialOriginName(StringUtils.isTrimEmpty(bean.getMaterialOriginName()) ? "" : bean.getMaterialOriginName());
                            storageLocateBean.setStockStatus(StringUtils.isTrimEmpty(bean.getStockStatus()) ? "" : bean.getStockStatus());
                            storageLocateBean.setStockStatusName(StringUtils.isTrimEmpty(bean.getStockStatusName()) ? "" : bean.getStockStatusName());
                            storageLocateBean.setStockTypeName(StringUtils.isTrimEmpty(bean.getStockTypeName()) ? "" : bean.getStockTypeName());
                            storageLocateBean.setStockType(StringUtils.isTrimEmpty(bean.getStockType()) ? "" : bean.getStockType());
                            storageLocateBean.setSupplyCode(StringUtils.isTrimEmpty(bean.getSupplyCode()) ? "" : bean.getSupplyCode());
                            storageLocateBean.setSupplyName(StringUtils.isTrimEmpty(bean.getSupplyName()) ? "" : bean.getSupplyName());
                            storageLocateBean.setErpCode(StringUtils.isTrimEmpty(bean.getErpCode()) ? "" : bean.getErpCode());
                            storageLocateBean.setPatchNum(StringUtils.isTrimEmpty(bean.getPatchNum()) ? "" : bean.getPatchNum());
                        }
                        // The location picker is enabled unless the recommendation marks the item
                        // with isVmi "1"; in that case the recommended location cannot be changed.
                        if (bean.getIsVmi() == null) {
                            findViewById(R.id.sto_locate).setOnClickListener(AddMakeStockOutWorkActivity.this);
                        } else {
                            isVmi = bean.getIsVmi();
                            if (!isVmi.equals("1")) {
                                findViewById(R.id.sto_locate).setOnClickListener(AddMakeStockOutWorkActivity.this);
                            }
                        }
                    } else {
                        findViewById(R.id.sto_locate).setOnClickListener(AddMakeStockOutWorkActivity.this);
                    }

                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    dialog.dismiss();
                    // On a network failure the user can still choose a location by hand.
                    findViewById(R.id.sto_locate).setOnClickListener(AddMakeStockOutWorkActivity.this);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.cancel:
                finish();
                break;
            case R.id.save:

                // Local image paths joined with ";", each path followed by one, e.g.
                // "a.jpg;b.jpg;".
                final StringBuilder sb = new StringBuilder();
                if (adapter != null) {
                    for (String url : adapter.getPaths()) {
                        sb.append(url).append(";");
                    }
                }

                // With images present, the upload runs first and calls save from its callback;
                // otherwise save runs at once.
                if (adapter.getPaths().size() > 0) {
                    postImage(sb);
                } else {
                    save(sb.toString());
                }

                break;

            case R.id.storage:
                intent = new Intent(AddMakeStockOutWorkActivity.this, SelectStorageActivity.class)
                        .putExtra("factoryCode", factoryCode);
                startActivityForResult(intent, SELECT_STORAGE);
                break;

            case R.id.sto_locate:
                // The warehouse id is passed when one was picked, else an empty string, together
                // with the product and fixed stockType and stockStatus values.
                intent = new Intent(AddMakeStockOutWorkActivity.this, SelectStorageLocateUpActivity.class)
                        .putExtra("factoryCode", factoryCode)
                        .putExtra("wareCode", storageBean == null || StringUtils.isTrimEmpty(storageBean.getWareid()) ? "" : storageBean.getWareid())
                        .putExtra("materialId", materialId)
                        .putExtra("stockType", "9")
                        .putExtra("stockStatus", "0");

                startActivityForResult(intent, SELECT_STORAGE_LOCATE);
                break;
            case R.id.work_record:
                // The list handed to the work-record screen goes through the shared model slot:
                // first a list picked earlier, else the stored list with each record's work number
                // set to the current quantity, else null.
                if (taskList != null) {
                    OverallFinal.getInstance().setModel(taskList);
                } else if (taskListCopy != null) {
                    for (int i = 0; i < taskListCopy.size(); i++) {
                        taskListCopy.get(i).setWorkNum(num.getText().toString());
                    }
                    OverallFinal.getInstance().setModel(taskListCopy);
                } else {
                    OverallFinal.getInstance().setModel(taskList);
                }

                // The trimmed quantity is passed so the work-record screen gets the current value.
                intent = new Intent(AddMakeStockOutWorkActivity.this, WorkRecordActivity.class)
                        .putExtra("searchFactory", StringUtils.isTrimEmpty(actualFactory) ? "" : actualFactory)
                        .putExtra("num", num.getText().toString().trim());
                startActivityForResult(intent, SELECT_TASK_RECORD);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each child screen leaves its choice in the shared model slot before returning RESULT_OK;
        // cancelled results change nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case SELECT_TASK_RECORD:
                    taskList = (List<WorkRecord>) OverallFinal.getInstance().getModel();
                    StringBuilder stringBuilder = new StringBuilder();
                    // Team names are joined with commas and the trailing comma is removed, e.g.
                    // teams A and B give "A,B,", shown as "A,B"; an empty list shows an empty
                    // text.
                    for (WorkRecord obj : taskList) {
                        stringBuilder.append(obj.getTeamName()).append(",");
                    }
                    if (stringBuilder.length() == 0) {
                        tv_work_record.setText(stringBuilder.toString());
                    }
                    if (stringBuilder.length() > 0) {
                        stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                        tv_work_record.setText(stringBuilder.toString());
                    }
                    break;
                case SELECT_STORAGE_LOCATE:
                    // A picked location replaces whatever get() or mode "U" set, and it refreshes
                    // every stock detail view.
                    storageLocateBean = (StockResult) OverallFinal.getInstance().getModel();
                    tv_sto_locate.setText(storageLocateBean.getPlaceCode());
                    tv_sto_status.setText(storageLocateBean.getStockStatusName());
                    tv_sto_type.setText(storageLocateBean.getStockTypeName());
                    tv_standard.setText(storageLocateBean.getMaterialSpecName());
                    tv_brand.setText(storageLocateBean.getMaterialOriginName());
                    tv_patch_num.setText(storageLocateBean.getPatchNum());
                    supplyName.setText(storageLocateBean.getSupplyName());
                    erpCode.setText(storageLocateBean.getErpCode());
                    break;
                case SELECT_STORAGE:
                    storageBean = (Storage) OverallFinal.getInstance().getModel();
                    tv_storage.setText(storageBean.getWarename());
                    break;
            }
        }
    }

    private void save(String strings) {
        // Checks run in order, location then quantity then price, and each failure shows a toast
        // and stops before anything is written.
        if (storageLocateBean == null) {
            storageLocateBean = new StockResult();
        }
        if (StringUtils.isTrimEmpty(storageLocateBean.getPlaceCode())) {
            ToastUtils.showLong("请选择库位");
            return;
        }

        String strnum = num.getText().toString().trim();
        String strmoney = tv_money.getText().toString().trim();
        String strerpcode = erpCode.getText().toString().trim();
        String strremark = remark.getText().toString();
        if (strnum.equals("")) {
            ToastUtils.showLong("请填写数量");
            return;
        }

        // Only for service type "LYXCP" must the amount be non-empty and not "0.00", so a product
        // with no unit price cannot be taken out.
        if ("LYXCP".equals(serviceType)) {
            if (strmoney.equals("") || strmoney.equals("0.00")) {
                ToastUtils.showLong("产品无价格，请联系宣传品库管员维护！");
                return;
            }
        }
        // The caller always gets a non-null list in mode4, empty if no work records were picked.
        if (taskList == null) {
            taskList = new ArrayList<>();
        }
        // The line goes back through mode3, the slot mode "U" reads it from; the InTake has no
        // field for the amount, the ERP code or the image paths.
        if (workBean == null) {
            workBean = new InTake();
        }
        workBean.setTakeNum(strnum);
        workBean.setRemark(strremark);
        workBean.setWareCode(storageLocateBean.getWareCode());
        workBean.setPlaceCode(storageLocateBean.getPlaceCode());
        // The line goes to mode3 and the work records to mode4 before setResult, so the caller
        // finds both when it handles RESULT_OK.
        OverallFinal.getInstance().setMode3(workBean);
        OverallFinal.getInstance().setMode4(taskList);
        setResult(RESULT_OK);

        finish();

    }

    private void initImagePicker() {
        GridView imageGrid = findViewById(R.id.grid1);
        adapter = new ImagePickerAdapter<>(this);
        // At most five images; the grid cannot add pictures itself but lets the user delete them.
        adapter.setMax(5);
        adapter.setAddAble(false);
        adapter.setDeleteAble(true);
        imageGrid.setAdapter(adapter);
        imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The viewer gets a copy of the current paths and opens at the tapped index.
                ArrayList<String> paths = new ArrayList<>();
                paths.addAll(adapter.getPaths());
                Intent intent = new Intent(AddMakeStockOutWorkActivity.this, ImageDisplayActivity.class)
                        .putExtra("index", i)
                        .putStringArrayListExtra("images", paths)
                        .putExtra("local", false);
                startActivity(intent);
            }
        });
    }

    private void postImage(final StringBuilder sb) {

        DataManager dataManager = new DataManager(this);

        dialog.show();

        // Each selected path becomes one upload part under the key "file".
        ArrayList<UploadParam> list = new ArrayList<>();
        for (String path : adapter.getPaths()) {
            UploadParam param = new UploadParam();
            param.key = "file";
            param.value = path;
            list.add(param);
        }
        Observable<String> observable = dataManager.uploadFileWithDataBack("http://ifms-test.example/a//api/system/file/fileUpload", list, null);
        observable.subscribe(new HttpSubscriber<String>() {
            @Override
            public void onNext(String json) {
                dialog.dismiss();
                BaseResponseObject<SignResponse> data = JSONObject.parseObject(json, new TypeReference<BaseResponseObject<SignResponse>>() {
                });
                if (data.getCode() == 0) {
                    // The path returned by the server is added after the local paths, e.g.
                    // "a.jpg;b.jpg;" plus the returned path; with no local paths only the returned
                    // path is passed.
                    if (!sb.toString().equals("")) {
                        save(sb.append(data.getData().getPath()).toString());
                    } else {
                        save(data.getData().getPath());
                    }
                } else {
                    // A non-zero code shows the server's message and does not save, so the screen
                    // stays open.
                    ToastUtils.showLong(data.getMsg());
                }
            }

            @Override
            public void onError(Throwable e) {
                // On an upload failure the exception text is shown and nothing is saved.
                dialog.dismiss();
                super.onError(e);
                ToastUtils.showLong(e.toString());
            }
        });
    }
}
