/*
 * Shows one transfer order that was placed in the OverallFinal holder before this screen opened,
 * and lets the user enter an outbound quantity, stock type, stock status and work records for each
 * of the order's items before submitting them together. initView fills the order header, and
 * getGrid loads the items into data, which the grid shows as numbered cells. The selected cell,
 * click_grid, decides which item fills the single set of shared editors. initCurData writes those
 * editors back into the selected item on every text change, after every selector result, before a
 * cell switch and before submitting. Submitting checks quantities, uploads any picked images, then
 * posts all items in one save request.
 */
package com.ralrator.ifms.allotManage;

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
import com.ixvinor.util.ProgressUtil;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.ralrator.ifms.BaseActivity;
import com.ralrator.ifms.CommonAdapter;
import com.ralrator.ifms.R;
import com.ralrator.ifms.ViewHolder;
import com.ralrator.ifms.models.AllotManage;
import com.ralrator.ifms.models.AllotManageItem;
import com.ralrator.ifms.models.BaseResponse;
import com.ralrator.ifms.models.BaseResponseObject;
import com.ralrator.ifms.models.BaseResponsePage;
import com.ralrator.ifms.models.Dictionary;
import com.ralrator.ifms.models.SignResponse;
import com.ralrator.ifms.models.WorkRecord;
import com.ralrator.ifms.net.DataManager;
import com.ralrator.ifms.net.HttpSubscriber;
import com.ralrator.ifms.net.UploadParam;
import com.ralrator.ifms.select.SelectDictionaryActivity;
import com.ralrator.ifms.stockControl.WorkRecordActivity;
import com.ralrator.ifms.utils.OverallFinal;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONArray;

import rx.Observable;

/**
 * One group of editor views serves every item, so edits live in the data list, not in the views;
 * the views only ever show the currently selected item.
 */
public class AllotOutActivity extends BaseActivity implements View.OnClickListener {


    private TextView tv_stock_type, tv_stock_status, tv_erpId, tv_factory, tv_deliveryStockName, tv_receiveStockName, tv_createTime,
            tv_material_code, tv_material_name, tv_amount, tv_pz_amount, tv_rest_amount, tv_task_record;

    private TextView tv_usable_stock, unit, storage, sto_locate;


    /**
     * Request codes for the three selector screens, matched again in onActivityResult.
     */
    private static final int SELECT_STOCK_TYPE = 1001;
    private static final int SELECT_STOCK_STATUS = 1002;
    private static final int SELECT_TASK_RECORD = 1003;
    private EditText et_material_num;
    private GridView gridView;
    private CommonAdapter<AllotManageItem> commonAdapter;
    /**
     * The adapter is built over this same list instance, so getGrid clears and refills it rather
     * than replacing it, and edits made through initCurData go straight into what the grid shows.
     */
    private List<AllotManageItem> data = new ArrayList<>();
    /**
     * The order read from the OverallFinal holder in initView; its erpId keys the item request,
     * and its delivery factory is passed to the work-record screen.
     */
    private AllotManage bean;
    private Dictionary dictionary;
    /**
     * Codes picked in the dictionary selector for the current cell; an empty or null value means
     * keep the item's own code. Both are reset to empty when the user switches cells so a pick
     * never carries over to another item.
     */
    private String stockType, stockStatus;
    /**
     * Work records returned by the work-record screen for the current cell; null means the item
     * keeps its existing records.
     */
    private List<WorkRecord> taskList;
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_allot_out);
        setCustomActionBar();
        setTitle("调拨出库");
        initView();
        _initImagePicker();
    }

    private void initView() {
        // Scan and add actions are not offered on this screen.
        scan.setVisibility(View.INVISIBLE);
        add.setVisibility(View.INVISIBLE);
        dialog = ProgressUtil.createDialog(this, "请稍候");
        // The holder must already contain an AllotManage here, or the cast fails; every header
        // setText below reads from it.
        bean = (AllotManage) OverallFinal.getInstance().getMode2();
        tv_erpId = findViewById(R.id.tv_erpId);
        tv_factory = findViewById(R.id.tv_factory);
        tv_deliveryStockName = findViewById(R.id.tv_deliveryStockName);
        tv_receiveStockName = findViewById(R.id.tv_receiveStockName);
        tv_createTime = findViewById(R.id.tv_createTime);
        unit = findViewById(R.id.unit);
        storage = findViewById(R.id.storage);
        sto_locate = findViewById(R.id.sto_locate);


        tv_erpId.setText("调拨单号：" + bean.getErpId());
        tv_factory.setText("供货工厂：" + bean.getFactory());
        tv_deliveryStockName.setText("发货库存地：" + bean.getDeliveryStockName());
        tv_receiveStockName.setText("收货库存地：" + bean.getReceiveStockName());
        tv_createTime.setText("创建时间：" + bean.getCreateTime());
        tv_material_code = findViewById(R.id.tv_material_code);
        tv_material_name = findViewById(R.id.tv_material_name);
        tv_stock_type = findViewById(R.id.tv_stock_type);
        tv_stock_status = findViewById(R.id.tv_stock_status);
        tv_usable_stock = findViewById(R.id.tv_usable_stock);

        tv_amount = findViewById(R.id.tv_amount);
        tv_pz_amount = findViewById(R.id.tv_pz_amount);
        tv_rest_amount = findViewById(R.id.tv_rest_amount);
        et_material_num = findViewById(R.id.et_material_num);

        tv_stock_type = findViewById(R.id.tv_stock_type);
        tv_stock_status = findViewById(R.id.tv_stock_status);
        findViewById(R.id.stock_type).setOnClickListener(this);
        findViewById(R.id.stock_status).setOnClickListener(this);

        tv_task_record = findViewById(R.id.tv_task_record);
        findViewById(R.id.task_record).setOnClickListener(this);


        gridView = findViewById(R.id.grid_material);


        // Each keystroke copies the editors into the selected item, so a typed quantity survives
        // switching cells. The setText in the adapter's convert also fires this watcher, but by
        // then the other editors already hold the new item's values, so the write-back stays
        // consistent.
        et_material_num.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                initCurData(click_grid);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Must run after the dialog is created, because getGrid shows it straight away.
        initList();
    }

    /**
     * Index into data of the selected grid cell; it starts at the first item and changes only in
     * the grid's click handler.
     */
    private int click_grid = 0;

    private void initList() {
        getGrid();

        // Cells are labelled by position starting at one, so the first item shows as product 1.
        commonAdapter = new CommonAdapter<AllotManageItem>(this, data, R.layout.item_grid_text) {
            @Override
            public void convert(ViewHolder holder, final AllotManageItem bean) {
                holder.setText(R.id.tv, "产品" + String.valueOf(holder.getPosition() + 1));


                // Only the selected cell fills the shared editors, so calling notifyDataSetChanged
                // after changing click_grid is what moves the editors to another item.
                if (data.size() > 0) {
                    if (click_grid == holder.getPosition()) {
                        holder.getConvertView().findViewById(R.id.tv).setSelected(true);
                        final AllotManageItem curBean = data.get(click_grid);
                        tv_material_code.setText("产品编号：" + curBean.getMaterialCode());
                        tv_material_name.setText("产品名称：" + curBean.getMaterialName());
                        tv_stock_type.setText(curBean.getStockTypeName());
                        tv_stock_status.setText(curBean.getStockStatusName());
                        tv_amount.setText(curBean.getAmount());
                        tv_pz_amount.setText(curBean.getIsOutNum());
                        tv_rest_amount.setText(curBean.getTobeOutNum());
                        tv_task_record.setText(curBean.getTaskTitle());
                        et_material_num.setText(curBean.getMaterialNum());

                        tv_usable_stock.setText("" + curBean.getFhStockNum());
                        unit.setText("" + curBean.getUnit());
                        storage.setText("" + curBean.getDeliveryStock());
                        // Inside convert, bean is the item parameter, not the order field, so the
                        // storage place shown here belongs to the item.
                        sto_locate.setText("" + bean.getStoragePlaceFh());
                    } else {
                        holder.getConvertView().findViewById(R.id.tv).setSelected(false);
                    }
                }
            }
        };
        gridView.setAdapter(commonAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Saves the editors into the item being left before the switch; clicking the cell
                // already selected only saves and changes nothing else.
                initCurData(click_grid);
                if (click_grid != position) {
                    // Clears pending picks so the next item keeps its own stock type, stock status
                    // and work records unless the user picks again.
                    stockType = "";
                    stockStatus = "";
                    taskList = null;

                    click_grid = position;
                    commonAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Posts the order's erpId with viewType out and, when the response code is 0, replaces the
     * item list. Any other code shows the server message and leaves the list as it was.
     */
    private void getGrid() {
        JSONObject json = new JSONObject();
        dialog.show();
        try {
            json.put("erpId", bean.getErpId());
            json.put("viewType", "out");
            DataManager dataManager = new DataManager(this);
            Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://test.wms.example/a/api/wms/allot/itemList",json.toString());
            observable.subscribe(new HttpSubscriber<String>() {
                @Override
                public void onNext(String s) {
                    dialog.dismiss();
                    BaseResponsePage<AllotManageItem> baseResponse = JSONObject.parseObject(s, new TypeReference<BaseResponsePage<AllotManageItem>>() {
                    });
                    if (baseResponse.getCode() == 0) {
                        List<AllotManageItem> listBeans = baseResponse.getData().getList();
                        data.clear();
                        data.addAll(listBeans);
                        commonAdapter.notifyDataSetChanged();
                        // The save button only gets its listener when at least one item arrived,
                        // so with an empty list it does nothing.
                        if (listBeans.size() > 0) {
                            findViewById(R.id.save_ok).setOnClickListener(AllotOutActivity.this);
                        }
                    } else {
                        ToastUtils.showLong(baseResponse.getMsg());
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
            case R.id.save_ok:
                postImage();
                break;
            case R.id.stock_status:
                startActivityForResult(new Intent(this, SelectDictionaryActivity.class)
                        .putExtra("title", "请选择库存状态")
                        .putExtra("dictType", "stock_status"), SELECT_STOCK_STATUS);
                break;
            case R.id.stock_type:
                startActivityForResult(new Intent(this, SelectDictionaryActivity.class)
                        .putExtra("title", "请选择库存类型")
                        .putExtra("dictType", "stock_type"), SELECT_STOCK_TYPE);
                break;
            case R.id.task_record:
                // With no items there is no selected item whose records could be edited.
                if (data.isEmpty()) {
                    break;
                }
                // The current item's records go to the work-record screen through the shared
                // holder, together with the typed quantity and the delivery factory, which is sent
                // as an empty string when it is blank or only whitespace.
                OverallFinal.getInstance().setModel(data.get(click_grid).getTaskRecord());
                startActivityForResult(new Intent(this, WorkRecordActivity.class)
                        .putExtra("num", et_material_num.getText().toString())
                        .putExtra("searchFactory",
                                StringUtils.isTrimEmpty(bean.getDeliveryFactory()) ? "" : bean.getDeliveryFactory()), SELECT_TASK_RECORD);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled selector leaves every field and item unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case SELECT_STOCK_TYPE:
                    // The selector returns its choice through the shared holder, not through the
                    // result Intent.
                    dictionary = (Dictionary) OverallFinal.getInstance().getModel();
                    tv_stock_type.setText(dictionary.getDictLabel());
                    stockType = dictionary.getDictValue();
                    initCurData(click_grid);
                    break;
                case SELECT_STOCK_STATUS:
                    dictionary = (Dictionary) OverallFinal.getInstance().getModel();
                    tv_stock_status.setText(dictionary.getDictLabel());
                    stockStatus = dictionary.getDictValue();
                    initCurData(click_grid);
                    break;
                case SELECT_TASK_RECORD:
                    taskList = (List<WorkRecord>) OverallFinal.getInstance().getModel();
                    // Joins the team names with commas and then drops the trailing one, so teams A
                    // and B build "A,B," and show as "A,B"; an empty list shows an empty label.
                    tasks = "";
                    for (WorkRecord obj : taskList) {
                        tasks += obj.getTeamName() + ",";
                    }
                    if (tasks.length() == 0) {
                        tv_task_record.setText(tasks.toString());
                    }
                    if (tasks.length() > 0) {
                        tasks = tasks.substring(0, tasks.length() - 1);
                        tv_task_record.setText(tasks);
                    }
                    initCurData(click_grid);
                    break;
            }
        }
    }

    private String tasks;

    /**
     * Copies the shared editors into data at index and does nothing when the list is empty. Stock
     * type, status and work records overwrite the item only when a new pick is pending, while the
     * quantity and task label are always copied. The rest amount is amount minus out amount, so
     * "10" and "3" give "7.0"; both must be numeric strings, or parseDouble throws.
     */
    private void initCurData(int index) {
        if (data.isEmpty()) {
            return;
        }
        AllotManageItem pre = data.get(index);
        if (stockType != null && stockType.length() != 0) {
            pre.setStockType(stockType);
            pre.setStockTypeName(tv_stock_type.getText().toString());
        }
        if (stockStatus != null && stockStatus.length() != 0) {
            pre.setStockStatus(stockStatus);
            pre.setStockStatusName(tv_stock_status.getText().toString());
        }
        pre.setMaterialNum(et_material_num.getText().toString());
        double rest = Double.parseDouble(pre.getAmount()) - Double.parseDouble(pre.getIsOutNum());
        pre.setRestAmount("" + rest);
        pre.setTaskTitle(tv_task_record.getText().toString());
        if (taskList != null && taskList.size() != 0) {
            pre.setTaskRecord(taskList);
        }
        data.set(index, pre);
    }

    /**
     * The loop blocks submission on the first item whose entered quantity exceeds its remaining
     * quantity. For example, with 5 still to go out and 6 entered, it shows a message naming that
     * product's number and closes the dialog. Items with no quantity entered are not checked.
     */
    private void postImage() {
        dialog.show();
        // Flushes the selected item's latest edits first so the check sees them.
        initCurData(click_grid);
        for (int i = 0; i < data.size(); i++) {
            AllotManageItem item = data.get(i);
            if (item.getMaterialNum() != null && item.getMaterialNum().length() != 0) {
                if (Double.parseDouble(item.getTobeOutNum()) < Double.parseDouble(item.getMaterialNum())) {
                    ToastUtils.showLong("产品" + (i + 1) + "：出库数量不能大于未出库数量");
                    dialog.dismiss();
                    return;
                }
            }
        }

        ArrayList<UploadParam> fileList = new ArrayList<>();
        // With no picked images the save goes ahead with an empty sign file path and no upload.
        if (_adapter.getPaths().size() == 0) {
            save("");
            return;
        }
        for (String path : _adapter.getPaths()) {
            UploadParam uploadParam = new UploadParam();
            uploadParam.key = "file";
            uploadParam.value = path;
            fileList.add(uploadParam);
        }
        // All picked images go up under the key "file", and only the single path returned is
        // passed on to save. The dialog stays shown through the upload into save and is closed
        // when the save ends or on failure.
        Observable<String> observable = new DataManager(this).uploadFileWithDataBack("http://test.wms.example/a/api/system/file/fileUpload", fileList,null);
        observable.subscribe(new HttpSubscriber<String>() {
            @Override
            public void onNext(String s) {
                BaseResponseObject<SignResponse> baseResponse = JSONObject.parseObject(s, new TypeReference<BaseResponseObject<SignResponse>>() {
                });
                if (baseResponse.getCode() == 0) {
                    save(baseResponse.getData().getPath());
                } else {
                    dialog.dismiss();
                    ToastUtils.showLong(baseResponse.getMsg());
                }
            }

            @Override
            public void onError(Throwable e) {
                dialog.dismiss();
                super.onError(e);
                ToastUtils.showLong(e.toString());
            }
        });
    }

    /**
     * Builds one request holding the sign file path and a StoreOut array with one entry for every
     * item, including items with no quantity entered. Each entry wraps a single outTake object in
     * outTakeList. An item without work records sends an empty teamWorkList array.
     */
    private void save(String path) {
        JSONObject json = new JSONObject();
        try {
            json.put("signFile", path);
            JSONArray StoreOut = new JSONArray();
            for (AllotManageItem obj : data) {
                JSONArray outTakeList = new JSONArray();
                JSONObject jsItem = new JSONObject();
                // The material code is sent under materialId, both at entry level and inside
                // outTake.
                jsItem.put("materialId", obj.getMaterialCode());
                jsItem.put("erpId", obj.getErpId());
                JSONObject outTaske = new JSONObject();
                outTaske.put("itemId", obj.getItemId());
                outTaske.put("materialId", obj.getMaterialCode());
                outTaske.put("materialName", obj.getMaterialName());
                // placeCode comes from the item's own delivery storage place.
                outTaske.put("placeCode", obj.getStoragePlaceFh());
                // takeNum is the quantity string as typed, which the last initCurData call copied
                // from the editor.
                outTaske.put("takeNum", obj.getMaterialNum());
                outTaske.put("stockStatus", obj.getStockStatus());
                outTaske.put("stockType", obj.getStockType());

                JSONArray teamWorkList = new JSONArray();
                if (obj.getTaskRecord() != null && obj.getTaskRecord().size() > 0) {
                    for (WorkRecord works : obj.getTaskRecord()) {
                        JSONObject work = new JSONObject();
                        work.put("workTeam", works.getWorkTeam());
                        work.put("workTime", works.getWorkTime());
                        work.put("workRate", works.getWorkRate());
                        work.put("workPattern", works.getWorkPattern());
                        work.put("personTxt", works.getPersonTxt());
                        work.put("personCode", works.getPersonCode());
                        work.put("workNum", works.getWorkNum());
                        work.put("workRemark", works.getWorkRemark());
                        teamWorkList.add(work);
                    }
                }
                outTaske.put("teamWorkList", teamWorkList);
                outTakeList.add(outTaske);
                jsItem.put("outTakeList", outTakeList);
                StoreOut.add(jsItem);
            }
            json.put("StoreOut", StoreOut);
            DataManager dataManager = new DataManager(this);
            Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://test.wms.example/a/api/wms/allot/takeOutListSave",json.toString() );
            observable.subscribe(new HttpSubscriber<String>() {
                @Override
                public void onNext(String s) {
                    BaseResponse baseResponse = JSONObject.parseObject(s, BaseResponse.class);
                    // On code 0 the server message is shown and the opener receives RESULT_OK
                    // before this screen closes; on any other code the screen stays open for
                    // another try.
                    if (baseResponse.getCode() == 0) {
                        ToastUtils.showLong(baseResponse.getMsg());
                        setResult(RESULT_OK);
                        dialog.dismiss();
                        finish();
                    } else {
                        dialog.dismiss();
                        ToastUtils.showLong(baseResponse.getMsg());
                    }
                }

                @Override
                public void onError(Throwable e) {
                    dialog.dismiss();
                    super.onError(e);
                    ToastUtils.showLong(e.toString());
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
