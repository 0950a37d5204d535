/*
 * Shows one transfer order's items for receiving into stock, lets the user edit each item, and
 * submits the receipt. The order is read from OverallFinal.getMode2(), getGrid fetches its item
 * list, and a grid of numbered product buttons chooses which item the detail views and quantity
 * field show. Form edits are copied back into the selected item by initCurData, which runs on
 * every quantity change, before switching items, after each picker result and before submitting.
 * postImage checks every item, uploads any picked images, and save then posts all items with the
 * uploaded file path.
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
import com.ralrator.ifms.utils.MyStringUtils;
import com.ralrator.ifms.utils.OverallFinal;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONArray;

import rx.Observable;

public class AllotInActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_erpId, tv_factory, tv_deliveryStockName, tv_receiveStockName, tv_createTime;
    private TextView tv_material_code, tv_material_name, tv_stock_type, tv_stock_status, tv_amount, tv_pz_amount, tv_rest_amount,tv_usable_stock, tv_task_record;
    private TextView unit,storage,sto_locate;
    private EditText et_material_num;
    private GridView gridView;
    /**
     * Index into data of the product whose details are shown. It starts at 0 and is checked
     * against data.size() before use, because the list is filled only after the item request
     * returns.
     */
    private int click_grid = 0;
    private List<AllotManageItem> data = new ArrayList<>();
    private CommonAdapter<AllotManageItem> commonAdapter;
    private Dictionary dictionary;
    /**
     * Request codes that onActivityResult uses to tell the two dictionary pickers and the work
     * record screen apart.
     */
    private static final int SELECT_STOCK_TYPE = 1001;
    private static final int SELECT_STOCK_STATUS = 1002;
    private static final int SELECT_TASK_RECORD = 1003;
    private Dialog dialog;
    private AllotManage bean;
    /**
     * Picker choices for the selected item only; they are cleared on switching items so
     * initCurData does not copy one item's choice onto the next.
     */
    private String stockType, stockStatus, tasks;
    /**
     * Work records picked for the selected item; null means no new choice, so initCurData leaves
     * the item's own records in place.
     */
    private List<WorkRecord> taskList;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_allot_in);
        setCustomActionBar();
        setTitle("调拨入库");
        initView();
        _initImagePicker();
    }

    private void initView() {
        scan.setVisibility(View.INVISIBLE);
        add.setVisibility(View.INVISIBLE);

        dialog = ProgressUtil.createDialog(this, "请稍候");

        // The order is taken from a shared singleton slot, so the caller must store it there
        // before starting this screen; the header and the task record picker read from it.
        bean = (AllotManage) OverallFinal.getInstance().getMode2();
        tv_erpId = findViewById(R.id.tv_erpId);
        tv_factory = findViewById(R.id.tv_factory);
        tv_deliveryStockName = findViewById(R.id.tv_deliveryStockName);
        tv_receiveStockName = findViewById(R.id.tv_receiveStockName);
        tv_createTime = findViewById(R.id.tv_createTime);

        unit= findViewById(R.id.unit);
        storage= findViewById(R.id.storage);
        sto_locate= findViewById(R.id.sto_locate);

        tv_erpId.setText("调拨单号：" + bean.getErpId());
        tv_factory.setText("供货工厂：" + bean.getFactory());
        tv_deliveryStockName.setText("发货库存地：" + bean.getDeliveryStockName());
        tv_receiveStockName.setText("收货库存地：" + bean.getReceiveStockName());
        tv_createTime.setText("创建时间：" + bean.getCreateTime());

        tv_material_code= findViewById(R.id.tv_material_code);
        tv_material_name= findViewById(R.id.tv_material_name);
        tv_stock_type= findViewById(R.id.tv_stock_type);
        tv_stock_status= findViewById(R.id.tv_stock_status);
        tv_amount= findViewById(R.id.tv_amount);
        tv_pz_amount= findViewById(R.id.tv_pz_amount);
        tv_rest_amount= findViewById(R.id.tv_rest_amount);
        tv_usable_stock= findViewById(R.id.tv_usable_stock);
        et_material_num= findViewById(R.id.et_material_num);
        tv_stock_type= findViewById(R.id.tv_stock_type);
        tv_stock_status= findViewById(R.id.tv_stock_status);
        findViewById(R.id.stock_type).setOnClickListener(this);
        findViewById(R.id.stock_status).setOnClickListener(this);
        tv_task_record= findViewById(R.id.tv_task_record);
        findViewById(R.id.task_record).setOnClickListener(this);

        gridView = findViewById(R.id.grid_material);

        et_material_num.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change to the quantity field is written straight into the selected item,
                // including the setText the adapter does when it shows an item.
                initCurData(click_grid);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        initList();
    }

    /**
     * 入库产品列表初始化
     */
    private void initList() {
        // Starts the item request. onNext refills the same data list in place that the adapter
        // below is built over, so the adapter shows the items once they arrive.
        getGrid();

        commonAdapter = new CommonAdapter<AllotManageItem>(this, data, R.layout.item_grid_text) {
            @Override
            public void convert(ViewHolder holder, AllotManageItem bean) {

                //设置 按钮text
                holder.setText(R.id.tv, "产品" + String.valueOf(holder.getPosition() + 1));

                if (data.size() > 0) {
                    // Only the selected cell fills the shared detail views; every other cell is
                    // only drawn as unselected.
                    if (click_grid == holder.getPosition()) {
                        holder.getConvertView().findViewById(R.id.tv).setSelected(true);
                        AllotManageItem cur = data.get(click_grid);
                        tv_material_code.setText("产品编号：" + cur.getMaterialCode());
                        tv_material_name.setText("产品名称：" + cur.getMaterialName());
                        tv_stock_type.setText(cur.getStockTypeName());
                        tv_stock_status.setText(cur.getStockStatusName());
                        tv_amount.setText(cur.getAmount());
                        tv_pz_amount.setText(cur.getIsInNum());
                        tv_rest_amount.setText(cur.getTobeInNum());
                        tv_task_record.setText(cur.getTaskTitle());
                        // This setText runs after the type, status and task title views are
                        // filled, so the write-back that the TextWatcher triggers copies the new
                        // item's own values and not those of the item shown before.
                        et_material_num.setText(cur.getMaterialNum());
                        tv_usable_stock.setText(cur.getShStockNum()+"");
                        unit.setText(cur.getUnit()+"");
                        storage.setText(cur.getReceiveStock()+"");
                        // Here bean is the adapter's item parameter, which hides the activity's
                        // order field of the same name.
                        sto_locate.setText(bean.getStoragePlaceSh()+"");
                    } else {
                        holder.getConvertView().findViewById(R.id.tv).setSelected(false);
                    }
                }
            }
        };
        gridView.setAdapter(commonAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Saves the form into the item being left before click_grid moves. It also runs
                // when the already selected button is tapped again.
                initCurData(click_grid);

                if (click_grid == position) return;
                // Clears the picker choices so the next item starts from its own stored type,
                // status and task records.
                stockType = "";
                stockStatus = "";
                taskList = null;
                click_grid = position;
                commonAdapter.notifyDataSetChanged();
            }
        });
    }
    private void getGrid() {
        JSONObject json = new JSONObject();
        dialog.show();
        json.put("erpId", bean.getErpId());
        json.put("viewType", "in");
        DataManager dataManager = new DataManager(this);
        Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://api.example/a/api/wms/allot/itemList", json.toString());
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
                    // The save button gets its listener only when the order has at least one item,
                    // so an empty order cannot be submitted.
                    if(listBeans.size()>0) findViewById(R.id.save_ok).setOnClickListener(AllotInActivity.this);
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
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save_ok:
                postImage();
                break;
            case R.id.stock_status:
                startActivityForResult(new Intent(AllotInActivity.this, SelectDictionaryActivity.class).putExtra("title", "请选择库存状态").putExtra("dictType", "stock_status"), SELECT_STOCK_STATUS);
                break;
            case R.id.stock_type:
                startActivityForResult(new Intent(AllotInActivity.this, SelectDictionaryActivity.class).putExtra("title", "请选择库存类型").putExtra("dictType", "stock_type"), SELECT_STOCK_TYPE);
                break;
            case R.id.task_record:
                // Guards against a tap before the items have loaded.
                if (click_grid >= data.size()) break;
                // Hands the current item's records to the work record screen through the
                // singleton, with the receiving factory (empty if blank) and the entered quantity
                // as extras.
                OverallFinal.getInstance().setModel(data.get(click_grid).getTaskRecord());
                startActivityForResult(new Intent(AllotInActivity.this, WorkRecordActivity.class)
                        .putExtra("searchFactory", StringUtils.isTrimEmpty(bean.getReceiveFactory()) ? "" : bean.getReceiveFactory()).putExtra("num", et_material_num.getText().toString()), SELECT_TASK_RECORD);
                break;
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker changes nothing.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            case SELECT_STOCK_TYPE:
                // The picker returns its choice through the singleton; the label goes on screen
                // and the value is held for initCurData.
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
                tasks = "";
                // Team names are joined with commas and the trailing comma is dropped, so teams A
                // and B give "A,B," and then "A,B".
                for (WorkRecord obj : taskList) {
                    tasks += obj.getTeamName() + ",";
                }

                // An empty selection clears the task title view.
                if (tasks.length() == 0)
                    tv_task_record.setText(tasks.toString());
                if (tasks.length() > 0) {
                    tasks = tasks.substring(0, tasks.length() - 1);
                    tv_task_record.setText(tasks);
                }
                initCurData(click_grid);
                break;
        }
    }

    /**
     * 更新grid里的item 数据
     * @param index 当前产品下标
     */
    private void initCurData(int index) {
        // Does nothing while the list is empty or the index is out of range.
        if (index >= data.size()) return;
        AllotManageItem pre = data.get(index);
        // Type and status are overwritten only when a picker value was chosen for this item;
        // otherwise the item keeps what it had.
        if (stockType != null && stockType.length() != 0) {
            pre.setStockType(stockType);
            pre.setStockTypeName(tv_stock_type.getText().toString());
        }
        if (stockStatus != null && stockStatus.length() != 0) {
            pre.setStockStatus(stockStatus);
            pre.setStockStatusName(tv_stock_status.getText().toString());
        }
        pre.setMaterialNum(et_material_num.getText().toString());
        // Amount and already received count must be numeric strings; for amount "10" and received
        // "4" the remainder stored is "6.0".
        double rest = Double.parseDouble(pre.getAmount()) - Double.parseDouble(pre.getIsInNum());
        pre.setRestAmount(String.valueOf(rest));
        // The task title is copied from the view, which the adapter or the task picker filled for
        // this item.
        pre.setTaskTitle(tv_task_record.getText().toString());
        // Records replace the item's own only when a non-empty list was picked.
        if (taskList != null && taskList.size() != 0)
            pre.setTaskRecord(taskList);

        data.set(index, pre);
    }

    private void postImage() {
        dialog.show();
        // Saves the form of the item on screen first, since the form is only copied into an item
        // on certain events.
        initCurData(click_grid);
        for(int i=0;i<data.size();i++){
            AllotManageItem item=data.get(i);
            // Every item needs a quantity; the first one without a quantity stops the save with a
            // message naming its one-based position.
            if(MyStringUtils.isEmpty(item.getMaterialNum())){
                ToastUtils.showLong("请填写产品"+(i+1)+"数量");
                dialog.dismiss();
                return;
            }else if(item.getMaterialNum()!=null && item.getMaterialNum().length()!=0){
                // The quantity may not exceed the amount still to receive: with 5 to receive, 6 is
                // rejected and 5 is accepted.
                if(Double.parseDouble(item.getTobeInNum())<Double.parseDouble(item.getMaterialNum())) {
                    ToastUtils.showLong("产品" + (i + 1) + "：入库数量不能大于未入库数量");
                    dialog.dismiss();
                    return;
                }
            }
        }
        ArrayList<UploadParam> list = new ArrayList<>();
        // With no picked images the save goes ahead with an empty sign file path.
        if (_adapter.getPaths().size() == 0) {
            save("");
            return;
        }
        // Each picked path is sent under the same form key "file".
        for (String path : _adapter.getPaths()) {
            UploadParam uploadParam = new UploadParam();
            uploadParam.key = "file";
            uploadParam.value = path;
            list.add(uploadParam);
        }
        DataManager dataManager = new DataManager(this);
        Observable<String> observable = dataManager.uploadFileWithDataBack("http://api.example/a/api/system/file/fileUpload", list, null);
        observable.subscribe(new HttpSubscriber<String>() {
            @Override
            public void onNext(String s) {
                BaseResponseObject<SignResponse> baseResponse = JSONObject.parseObject(s, new TypeReference<BaseResponseObject<SignResponse>>() {
                });
                if (baseResponse.getCode() == 0) {
                    // The progress dialog stays shown here; save dismisses it on failure or
                    // finishes the screen on success.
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
     * Builds one entry per item with its material code and order id, holding a single intake
     * record with the quantity, stock type and status and the item's work records, and posts them
     * all together with the signature file path.
     */
    private void save(String path) {
        JSONObject json = new JSONObject();
        json.put("signFile", path);
        JSONArray  storeInItemList = new JSONArray();
        for(AllotManageItem obj:data){
            JSONArray  inTakeList = new JSONArray();
            JSONObject jsItem = new JSONObject();

            // Both materialId fields carry the item's material code.
            jsItem.put("materialId",obj.getMaterialCode());
            jsItem.put("erpId",obj.getErpId());

            JSONObject intask = new JSONObject();

            intask.put("itemId",obj.getItemId());
            intask.put("materialId",obj.getMaterialCode());
            intask.put("materialName",obj.getMaterialName());
            // The place code is taken from the item's receive storage place.
            intask.put("placeCode",obj.getStoragePlaceSh());
            intask.put("takeNum",obj.getMaterialNum());
            intask.put("stockStatus",obj.getStockStatus());
            intask.put("stockType",obj.getStockType());

            JSONArray teamWorkList = new JSONArray();

            // Items without work records still send an empty teamWorkList.
            if(obj.getTaskRecord()!=null && obj.getTaskRecord().size()>0){
                for(WorkRecord works:obj.getTaskRecord()){
                    JSONObject work = new JSONObject();
                    work.put("workTeam",works.getWorkTeam());
                    work.put("workTime",works.getWorkTime());
                    work.put("workRate",works.getWorkRate());
                    work.put("workPattern",works.getWorkPattern());
                    work.put("personTxt",works.getPersonTxt());
                    work.put("personCode",works.getPersonCode());
                    work.put("workNum",works.getWorkNum());
                    work.put("workRemark",works.getWorkRemark());
                    teamWorkList.add(work);
                }
            }
            intask.put("teamWorkList",teamWorkList);
            inTakeList.add(intask);
            jsItem.put("inTakeList",inTakeList);
            storeInItemList.add(jsItem);
        }

        json.put("storeInItems",storeInItemList);

        DataManager dataManager = new DataManager(this);
        Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://api.example/a/api/wms/allot/takeInListSave", json.toString());
        observable.subscribe(new HttpSubscriber<String>() {
            @Override
            public void onNext(String s) {
                BaseResponse baseResponse = JSONObject.parseObject(s, BaseResponse.class);
                if (baseResponse.getCode() == 0) {
                    ToastUtils.showLong(baseResponse.getMsg());
                    // On success the caller is told RESULT_OK and this screen closes.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    dialog.dismiss();
                    ToastUtils.showLong(baseResponse.getMsg());
                }
            }

            @Override
            public void onError(Throwable e) {
                // On a network or parse error the dialog is closed and the error text is shown,
                // leaving the form as it was so the save can be tried again.
                dialog.dismiss();
                super.onError(e);
                ToastUtils.showLong(e.toString());
            }
        });
    }
}
