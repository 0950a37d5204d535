/*
 * Collects the details for one production stock-in line and returns them to the launching screen
 * through the OverallFinal singleton. initView reads the intent extras and then branches on
 * operateFlag. For "A", get posts the item id to a recommend endpoint and prefills the warehouse,
 * area and place. For "U", it shows the quantity from getMode3's InTake and the team names from
 * getMode4's list. Each selector row opens a picker with startActivityForResult; the picker leaves
 * its choice in OverallFinal.getModel, which onActivityResult casts according to the request code.
 * save validates the form, stores the work-record list with setMode4 and finishes with RESULT_OK.
 */
package com.ralrator.ifms.stockManage;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.ixvinor.util.ProgressUtil;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.ralrator.ifms.BaseActivity;
import com.ralrator.ifms.R;
import com.ralrator.ifms.models.BaseResponseObject;
import com.ralrator.ifms.models.Dictionary;
import com.ralrator.ifms.models.InTake;
import com.ralrator.ifms.models.RecommendLocate;
import com.ralrator.ifms.models.Storage;
import com.ralrator.ifms.models.StorageArea;
import com.ralrator.ifms.models.StorageLocate;
import com.ralrator.ifms.models.WorkRecord;
import com.ralrator.ifms.net.DataManager;
import com.ralrator.ifms.net.HttpSubscriber;
import com.ralrator.ifms.select.SelectDictionaryActivity;
import com.ralrator.ifms.select.SelectOriginByMaterialActivity;
import com.ralrator.ifms.select.SelectSpecByMaterialActivity;
import com.ralrator.ifms.select.SelectStorageActivity;
import com.ralrator.ifms.select.SelectStorageAreaActivity;
import com.ralrator.ifms.select.SelectStorageLocateActivity;
import com.ralrator.ifms.stockControl.WorkRecordActivity;
import com.ralrator.ifms.utils.OverallFinal;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

public class AddMakeStockInActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The emptiness of tv_storage and tv_sto_area gates opening the area and place pickers, and an
     * empty tv_sto_locate blocks save, so these views also act as selection state.
     */
    private TextView tv_storage, tv_sto_area, tv_sto_locate, tv_sto_status, tv_sto_type, tv_standard, tv_brand, tv_work_record;
    private EditText batch_num, num;

    private TextView material_num, material;

    /**
     * These start as empty objects rather than null, so get() can call setters and onClick can
     * read ids before any picker has returned; a picker result replaces the whole object.
     */
    private Storage storageBean;
    private StorageArea storageAreaBean;
    private StorageLocate storageLocateBean;
    /**
     * statusBean and typeBean get default values in initView, so save's null checks on
     * getDictValue pass even if the user never opens those pickers; specBean and originBean start
     * with no value.
     */
    private Dictionary statusBean, typeBean, specBean, originBean;

    private InTake workBean;
    /**
     * taskList is null until WorkRecordActivity returns in this session; taskListCopy is the list
     * found in getMode4 when the screen opened.
     */
    private List<WorkRecord> taskList, taskListCopy;

    /**
     * operateFlag must be present: the equals call in initView throws on null, and a value other
     * than "A" or "U" leaves the form without prefilled data.
     */
    private String factoryCode,operateFlag, materialId, materialName;

    private String id; //存放生产入库的物品id

    private Dialog dialog;

    /**
     * Each picker has a distinct request code so onActivityResult can tell which cast and which
     * view update to apply.
     */
    private static final int SELECT_STORAGE = 1000;
    private static final int SELECT_STORAGE_AREA = 1001;
    private static final int SELECT_STORAGE_LOCATE = 1002;
    private static final int SELECT_STORAGE_STATUS = 1003;
    private static final int SELECT_STORAGE_TYPE = 1004;
    private static final int SELECT_STORAGE_STANDARD = 1005;
    private static final int SELECT_STORAGE_BRAND = 1006;
    private static final int SELECT_TASK_RECORD = 1007;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_make_stock_in);
        setCustomActionBar();
        setTitle("添加入库");
        initView();
    }

    private void initView() {

        // add and scan are inherited from BaseActivity and are hidden here because this screen has
        // no add or scan action.
        add.setVisibility(View.INVISIBLE);
        scan.setVisibility(View.INVISIBLE);

        dialog = ProgressUtil.createDialog(this, "请稍候");

        // Read before the branch because both the "U" display below and the work_record click fall
        // back to this list.
        taskListCopy = (List<WorkRecord>) OverallFinal.getInstance().getMode4();

        //初始化存放数据的实体类
        storageBean = new Storage();
        storageAreaBean = new StorageArea();
        storageLocateBean = new StorageLocate();
        statusBean = new Dictionary();
        // Defaults of value "0" and "9" are shown in the status and type views until the user
        // picks otherwise.
        statusBean.setDictValue("0");
        statusBean.setDictLabel("非限制使用");
        typeBean = new Dictionary();
        typeBean.setDictValue("9");
        typeBean.setDictLabel("良品");
        specBean = new Dictionary();
        originBean = new Dictionary();

        factoryCode = getIntent().getStringExtra("factoryCode");
        operateFlag = getIntent().getStringExtra("operateFlag");
        materialId = getIntent().getStringExtra("materialId");
        materialName = getIntent().getStringExtra("materialName");

        tv_storage = findViewById(R.id.tv_storage);
        tv_sto_area = findViewById(R.id.tv_sto_area);
        tv_sto_locate = findViewById(R.id.tv_sto_locate);
        tv_sto_status = findViewById(R.id.tv_sto_status);
        tv_sto_type = findViewById(R.id.tv_sto_type);
        tv_standard = findViewById(R.id.tv_standard);
        tv_brand = findViewById(R.id.tv_brand);
        tv_work_record = findViewById(R.id.tv_work_record);
        batch_num = findViewById(R.id.batch_num);
        num = findViewById(R.id.num);

        material_num = findViewById(R.id.material_num);
        material = findViewById(R.id.material);

        findViewById(R.id.storage).setOnClickListener(this);
        findViewById(R.id.sto_area).setOnClickListener(this);
        findViewById(R.id.sto_locate).setOnClickListener(this);
        findViewById(R.id.sto_status).setOnClickListener(this);
        findViewById(R.id.sto_type).setOnClickListener(this);
        findViewById(R.id.standard).setOnClickListener(this);
        findViewById(R.id.brand).setOnClickListener(this);
        findViewById(R.id.work_record).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.save).setOnClickListener(this);

        // A blank or missing extra shows just the label prefix instead of appending "null" or
        // whitespace.
        material_num.setText(StringUtils.isTrimEmpty(materialId)?"产品编号:":"产品编号:"+materialId);
        material.setText(StringUtils.isTrimEmpty(materialName)?"产品:":"产品:"+materialName);
        tv_sto_status.setText(statusBean.getDictLabel());
        tv_sto_type.setText(typeBean.getDictLabel());
        if(operateFlag.equals("A")){
            id = getIntent().getStringExtra("id");
            get();
        }else if(operateFlag.equals("U")) {
            workBean = (InTake) OverallFinal.getInstance().getMode3();
            // In update mode only the quantity is restored from the existing InTake; the location
            // and dictionary views keep their initial content.
            num.setText(workBean.getTakeNum());

            // Team names are joined with commas and the trailing comma is cut, so teams "A" and
            // "B" give "A,B," and then "A,B". A null or empty list leaves the view untouched.
            StringBuilder sb = new StringBuilder();
            if (taskListCopy != null) {
                for (WorkRecord obj : taskListCopy) {
                    sb.append(obj.getTeamName());
                    sb.append(",");
                }
            }
            if (sb.length() > 0) {
                sb = new StringBuilder(sb.substring(0, sb.length() - 1));
                tv_work_record.setText(sb.toString());
            }
        }
    }

    /**
     * Shows the progress dialog and posts {"itemId": id}. onNext or onError dismisses it. A
     * response with a non-zero code is ignored, so the form stays blank and the user must pick a
     * location manually.
     */
    public void get() {
        dialog.show();
        JSONObject json = new JSONObject();
        try {
            json.put("itemId", id);
            final DataManager dataManager = new DataManager(this);
            Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://test-server.example/a//api/oms/produce/recommend", json.toString());
            observable.subscribe(new HttpSubscriber<String>() {
                @Override
                public void onNext(String s) {
                    dialog.dismiss();
                    // The response body is parsed with a generic TypeReference so getData returns
                    // a typed RecommendLocate rather than a raw JSON map.
                    BaseResponseObject<RecommendLocate> baseResponse = JSONObject.parseObject(s, new TypeReference<BaseResponseObject<RecommendLocate>>() {
                    });
                    // Code 0 is treated as success; only then are the views and beans overwritten.
                    if(baseResponse.getCode() == 0) {
                        RecommendLocate bean = baseResponse.getData();
                        // The views get the raw recommended values, while the beans below store ""
                        // for blank fields, so a view and its bean can differ when the server
                        // sends whitespace.
                        tv_storage.setText(bean.getWareName());
                        tv_sto_area.setText(bean.getStorageArea());
                        tv_sto_locate.setText(bean.getPlaceCode());

                        storageBean.setWarename(StringUtils.isTrimEmpty(bean.getWareName())?"":bean.getWareName());
                        storageBean.setWareid(StringUtils.isTrimEmpty(bean.getWareCode())?"":bean.getWareCode());
                        // The warehouse id stored here is what the area picker later receives as
                        // "ware", and the area id below feeds the place picker.
                        storageBean.setId(StringUtils.isTrimEmpty(bean.getWareId())?"":bean.getWareId());
                        storageAreaBean.setAreaId(StringUtils.isTrimEmpty(bean.getAreaId())?"":bean.getAreaId());
                        storageAreaBean.setStorageArea(StringUtils.isTrimEmpty(bean.getStorageArea())?"":bean.getStorageArea());
                        storageLocateBean.setStoragePlace(StringUtils.isTrimEmpty(bean.getPlaceCode())?"":bean.getPlaceCode());
                    }
                }
                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    dialog.dismiss();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.brand:
                startActivityForResult(new Intent(this, SelectOriginByMaterialActivity.class).putExtra("materialId", materialId), SELECT_STORAGE_BRAND);
                break;
            case R.id.cancel:
                finish();
                break;
            case R.id.save:
                save();
                break;
            case R.id.standard:
                startActivityForResult(new Intent(this, SelectSpecByMaterialActivity.class).putExtra("materialId", materialId), SELECT_STORAGE_STANDARD);
                break;
            case R.id.sto_area:
                // The guard checks the displayed text, not the bean, so a warehouse filled in by
                // get() also unlocks the area picker.
                if (tv_storage.getText().toString().equals("")) {
                    ToastUtils.showLong("请选择仓库");
                } else {
                    startActivityForResult(new Intent(this, SelectStorageAreaActivity.class).putExtra("ware",
                            StringUtils.isTrimEmpty(storageBean.getId())?"":storageBean.getId()), SELECT_STORAGE_AREA);
                }
                break;
            case R.id.sto_locate:
                if (tv_sto_area.getText().toString().equals("")) {
                    ToastUtils.showLong("请选择储区");
                } else {
                    startActivityForResult(new Intent(this, SelectStorageLocateActivity.class).putExtra("areaId",
                            StringUtils.isTrimEmpty(storageAreaBean.getAreaId())?"":storageAreaBean.getAreaId()), SELECT_STORAGE_LOCATE);
                }
                break;
            case R.id.sto_status:
                startActivityForResult(new Intent(this, SelectDictionaryActivity.class)
                        .putExtra("title", "库存状态")
                        .putExtra("dictType", "stock_status"), SELECT_STORAGE_STATUS);
                break;
            case R.id.sto_type:
                startActivityForResult(new Intent(this, SelectDictionaryActivity.class)
                        .putExtra("title", "库存类型")
                        .putExtra("dictType", "stock_type"), SELECT_STORAGE_TYPE);
                break;
            case R.id.storage:
                startActivityForResult(new Intent(this, SelectStorageActivity.class).putExtra("factoryCode", factoryCode), SELECT_STORAGE);
                break;
            case R.id.work_record:
                // Hands a list to WorkRecordActivity through setModel. It prefers the list edited
                // in this session. Otherwise it uses the original list, with each record's workNum
                // overwritten by the current quantity text. Otherwise it passes null.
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
                // The quantity is passed as well, so the record screen sees the value currently
                // typed even if it was changed after opening.
                startActivityForResult(new Intent(this, WorkRecordActivity.class).putExtra("num", num.getText().toString()).putExtra("searchFactory", factoryCode), SELECT_TASK_RECORD);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns another result code and leaves every selection as it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case SELECT_STORAGE:
                    storageBean = (Storage) OverallFinal.getInstance().getModel();
                    // Choosing a warehouse clears the area and place text. The place picker then
                    // stays locked until an area is picked again, and save stays blocked until a
                    // place is picked, although the old area and place beans remain.
                    tv_storage.setText(storageBean.getWarename());
                    tv_sto_area.setText("");
                    tv_sto_locate.setText("");
                    break;
                case SELECT_STORAGE_AREA:
                    storageAreaBean = (StorageArea) OverallFinal.getInstance().getModel();
                    tv_sto_area.setText(storageAreaBean.getStorageArea());
                    // A new area clears only the place text, forcing a fresh place choice that
                    // matches the area.
                    tv_sto_locate.setText("");
                    break;
                case SELECT_STORAGE_LOCATE:
                    storageLocateBean = (StorageLocate) OverallFinal.getInstance().getModel();
                    tv_sto_locate.setText(storageLocateBean.getStoragePlace());
                    break;
                case SELECT_STORAGE_STATUS:
                    statusBean = (Dictionary) OverallFinal.getInstance().getModel();
                    tv_sto_status.setText(statusBean.getDictLabel());
                    break;
                case SELECT_STORAGE_TYPE:
                    typeBean = (Dictionary) OverallFinal.getInstance().getModel();
                    tv_sto_type.setText(typeBean.getDictLabel());
                    break;
                case SELECT_STORAGE_STANDARD:
                    specBean = (Dictionary) OverallFinal.getInstance().getModel();
                    tv_standard.setText(specBean.getDictLabel());
                    break;
                case SELECT_STORAGE_BRAND:
                    originBean = (Dictionary) OverallFinal.getInstance().getModel();
                    tv_brand.setText(originBean.getDictLabel());
                    break;
                case SELECT_TASK_RECORD:
                    // The returned list replaces taskList, so a later work_record click or save
                    // uses it instead of taskListCopy.
                    taskList = (List<WorkRecord>) OverallFinal.getInstance().getModel();
                    StringBuilder sb = new StringBuilder();
                    for (WorkRecord obj : taskList) {
                        sb.append(obj.getTeamName());
                        sb.append(",");
                    }
                    // An empty returned list clears any team names shown before; a non-empty one
                    // is joined and trimmed as in initView.
                    if (sb.length() == 0) {
                        tv_work_record.setText(sb.toString());
                    }
                    if (sb.length() > 0) {
                        sb = new StringBuilder(sb.substring(0, sb.length() - 1));
                        tv_work_record.setText(sb.toString());
                    }
                    break;
            }
        }
    }

    /**
     * Checks run in order and only the first failure is shown: place, status value, type value,
     * then quantity. A quantity of only spaces counts as empty after trim.
     */
    private void save() {

        String take_num = num.getText().toString().trim();
        if (tv_sto_locate.getText().toString().equals("")) {
            ToastUtils.showLong("请选择储位");
        }else if (statusBean.getDictValue() == null) {
            ToastUtils.showLong("请选择库存状态");
        } else if (typeBean.getDictValue() == null) {
            ToastUtils.showLong("请选择库存类型");
        } else if (take_num.equals("")) {
            ToastUtils.showLong("请填写数量");
        } else {
            if (taskList == null) {
                // Without a list from this session, update mode keeps the list it opened with and
                // add mode sends an empty list, so the caller never reads null from getMode4.
                taskList = "U".equals(operateFlag) && taskListCopy != null ? taskListCopy : new ArrayList<WorkRecord>();
            }
            // The list is stored before finishing so the caller can read it once RESULT_OK
            // arrives.
            OverallFinal.getInstance().setMode4(taskList);
            setResult(RESULT_OK);
            finish();
        }
    }

}
