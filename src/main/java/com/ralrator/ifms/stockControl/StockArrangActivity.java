/*
 * Form for creating an in-warehouse arrangement job. The user picks a factory, warehouse, storage
 * area and storage place in cascade through selection screens, picks work records, and enters a
 * job name and reason. Every selection screen returns its choice through the OverallFinal shared
 * model slot, which onActivityResult reads according to the request code; choosing a higher level
 * clears the levels below it. save checks the fields in order, posts the job with its work-record
 * list, and on a success code closes the screen with RESULT_OK.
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
import com.ixvinor.util.ProgressUtil;
import com.blankj.utilcode.util.ToastUtils;
import com.ralrator.ifms.BaseActivity;
import com.ralrator.ifms.R;
import com.ralrator.ifms.models.BaseResponse;
import com.ralrator.ifms.models.SelectFactory;
import com.ralrator.ifms.models.Storage;
import com.ralrator.ifms.models.StorageArea;
import com.ralrator.ifms.models.StorageLocate;
import com.ralrator.ifms.models.WorkRecord;
import com.ralrator.ifms.net.DataManager;
import com.ralrator.ifms.net.HttpSubscriber;
import com.ralrator.ifms.select.SelectFactoryActivity;
import com.ralrator.ifms.select.SelectStorageActivity;
import com.ralrator.ifms.select.SelectStorageAreaActivity;
import com.ralrator.ifms.select.SelectStorageLocateActivity;
import com.ralrator.ifms.utils.OverallFinal;

import java.util.List;

import com.alibaba.fastjson.JSONArray;

import rx.Observable;

/**
 * 库存管理-库存管控-在库整理
 */

public class StockArrangActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes tell onActivityResult which selection screen is returning, and so which model
     * type sits in the shared slot.
     */
    private static final int SELECT_TASK_RECORD = 1004;//选择作业记录流水号
    private static final int SELECT_AREA_CODE = 1002;//选择储区信息
    private static final int SELECT_FACTORY = 1000;//选择工厂
    private static final int SELECT_PLACE_CODE = 1003;//选择储位编码
    private static final int SELECT_WARE_CODE = 1001;//选择仓库编码
    /**
     * Last chosen warehouse, area and place models, set in onActivityResult.
     */
    Storage storage;
    StorageArea area;
    StorageLocate place;
    private TextView tv_job_name,//作业名称
            tv_factory,//选择工厂
            tv_storage,//选择仓库
            tv_sto_area,//选择储区
            tv_sto_locate,//选择储位
            tv_task_record;//作业流水号
    private Dialog dialog;
    private EditText et_reason;//作业原因
    private String factoryCode;//选择工厂工厂编码
    private String wareCode;//选择仓库仓库编码
    /**
     * wareCode (from getWareid) is sent as jobWare by save, while wareID (from getId) is what the
     * storage-area screen receives.
     */
    private String wareID;//仓库的主键ID
    private String areaId;//选择储区区域编号
    private String placeCode;//选择储位编码
    /**
     * Team names of the chosen work records joined with commas; save refuses to run while it is
     * null or empty.
     */
    private String tasks;
    /**
     * Chosen work records; put back into the shared slot when the record screen is reopened, and
     * turned into teamWorkList by save.
     */
    private List<WorkRecord> taskList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_arrang);
        setCustomActionBar();
        setTitle("在库整理");
        // The shared model slot is cleared on first entry, so a model left by another screen is not
        // read as a selection here.
        if (savedInstanceState == null) {
            OverallFinal.getInstance().clear();
        }
        initView();

    }

    private void initView() {
        scan.setVisibility(View.INVISIBLE);
        add.setVisibility(View.INVISIBLE);

        tv_job_name = findViewById(R.id.tv_job_name);
        tv_factory = findViewById(R.id.tv_factory);
        tv_storage = findViewById(R.id.tv_storage);
        tv_sto_area = findViewById(R.id.tv_sto_area);
        tv_sto_locate = findViewById(R.id.tv_sto_locate);
        tv_task_record = findViewById(R.id.tv_task_record);
        et_reason = findViewById(R.id.et_reason);
        findViewById(R.id.factory).setOnClickListener(this);
        findViewById(R.id.storage).setOnClickListener(this);
        findViewById(R.id.sto_area).setOnClickListener(this);
        findViewById(R.id.sto_locate).setOnClickListener(this);
        findViewById(R.id.task_record).setOnClickListener(this);
        findViewById(R.id.save_ok).setOnClickListener(this);

        // Progress dialog shown while save's request runs and dismissed in both callbacks.
        dialog = ProgressUtil.createDialog(this, "加载中");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.factory://选择工厂
                startActivityForResult(new Intent(this, SelectFactoryActivity.class), SELECT_FACTORY);
                break;
            case R.id.storage://选择仓库
                // Each level needs the one above it: warehouse needs a factory name, area needs
                // wareCode, place needs areaId.
                if (tv_factory.getText() == null || tv_factory.getText().length() == 0) {
                    ToastUtils.showLong("请先选择工厂！");
                    return;
                }
                startActivityForResult(new Intent(this, SelectStorageActivity.class)
                        .putExtra("factoryCode", factoryCode), SELECT_WARE_CODE);
                break;
            case R.id.sto_area://选择储区
                if (wareCode == null || wareCode.length() == 0) {
                    ToastUtils.showLong("请先选择仓库！");
                    return;
                }
                startActivityForResult(new Intent(this, SelectStorageAreaActivity.class)
                        .putExtra("ware", wareID), SELECT_AREA_CODE);
                break;
            case R.id.sto_locate://选择储位
                if (areaId == null || areaId.length() == 0) {
                    ToastUtils.showLong("请先选择储区！");
                    return;
                }
                startActivityForResult(new Intent(this, SelectStorageLocateActivity.class)
                        .putExtra("areaCode", areaId), SELECT_PLACE_CODE);
                break;
            case R.id.task_record://选择作业记录流水号
                // The current list, which is null before any choice, goes into the shared slot so
                // the record screen can start from it.
                OverallFinal.getInstance().setModel(taskList);
                startActivityForResult(new Intent(this, WorkRecordActivity.class)
                        .putExtra("num", "").putExtra("searchFactory", factoryCode), SELECT_TASK_RECORD);
                break;
            case R.id.save_ok:
                // There is no break after save, so control falls through to default, which only
                // breaks.
                save();
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as backing out, leaves the current selections
        // unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case SELECT_FACTORY://选择工厂
                    // The cast assumes the shared slot now holds a SelectFactory.
                    SelectFactory factory = (SelectFactory) OverallFinal.getInstance().getModel();
                    tv_factory.setText(factory.getWorksName());

                    factoryCode = factory.getWorksCode();
                    // A new factory clears warehouse, area and place, so save's empty checks block
                    // a job that mixes levels from different factories.
                    tv_storage.setText("");
                    wareID = "";
                    wareCode = "";
                    tv_sto_area.setText("");
                    areaId = "";
                    tv_sto_locate.setText("");
                    placeCode = "";
                    break;
                case SELECT_WARE_CODE://选择仓库
                    // A new warehouse clears area and place for the same reason.
                    storage = (Storage) OverallFinal.getInstance().getModel();
                    tv_storage.setText(storage.getWarename());
                    //        clear tv_sto_area、areaId、tv_sto_locate、placeCode
                    tv_sto_area.setText("");
                    areaId = "";
                    tv_sto_locate.setText("");
                    placeCode = "";
                    wareCode = storage.getWareid();
                    wareID = storage.getId();
                    break;
                case SELECT_AREA_CODE://选择储区
                    area = (StorageArea) OverallFinal.getInstance().getModel();
                    tv_sto_area.setText(area.getStorageArea());
                    //          clear tv_sto_locate、 placeCode
                    tv_sto_locate.setText("");
                    placeCode = "";
                    areaId = area.getAreaId();
                    break;
                case SELECT_PLACE_CODE://选择储位
                    place = (StorageLocate) OverallFinal.getInstance().getModel();
                    tv_sto_locate.setText(place.getStoragePlace());
                    placeCode = place.getStoragePlace();
                    break;
                case SELECT_TASK_RECORD://选择作业记录流水号
                    // Unchecked cast; the shared slot is expected to hold the list of chosen
                    // WorkRecord objects.
                    taskList = (List<WorkRecord>) OverallFinal.getInstance().getModel();
                    tasks = "";
                    // Names are joined, then the trailing comma is cut, e.g. team names A and B
                    // give "A,B," and then "A,B"; an empty list leaves tasks empty, which save
                    // rejects.
                    for (WorkRecord obj : taskList) {
                        tasks += obj.getTeamName() + ",";
                    }
                    if (tasks.length() > 0) {
                        tasks = tasks.substring(0, tasks.length() - 1);
                        tv_task_record.setText(tasks);
                    }

                    break;
                default:
                    break;
            }
        }
    }

    private void save() {
        if (tv_job_name.getText() == null || tv_job_name.getText().length() == 0) {
            ToastUtils.showLong("请输入作业名称");
            return;
        }
        // Checks run in order and the first failing one shows its message and stops.
        if ("".equals(wareCode) || wareCode == null || wareCode.length() == 0) {
            ToastUtils.showLong("请选择仓库");
            return;
        }
        if (areaId == null || areaId.length() == 0) {
            ToastUtils.showLong("请选择储区");
            return;
        }
        if (placeCode == null || placeCode.length() == 0) {
            ToastUtils.showLong("请选择储位");
            return;
        }
        if (tasks == null || tasks.length() == 0) {
            ToastUtils.showLong("请创建作业记录");
            return;
        }
        // json holds the job fields and parm wraps it under the key "data" as the posted body.
        JSONObject json = new JSONObject(),parm = new JSONObject();
        dialog.show();
        try {
            json.put("jobName",tv_job_name.getText().toString());
            json.put("jobFactory",factoryCode);
            json.put("jobWare",wareCode);
            json.put("jobPlace",placeCode);
            json.put("jobReason",et_reason.getText().toString());
            JSONArray list = new JSONArray();
            // One JSON object per chosen work record, collected into teamWorkList.
            for(WorkRecord obj : taskList){
                JSONObject j = new JSONObject();
                j.put("workTeam",obj.getWorkTeam());
                j.put("workTime",obj.getWorkTime());
                j.put("workRate",obj.getWorkRate());
                j.put("workPattern",obj.getWorkPattern());
                j.put("personTxt",obj.getPersonTxt());
                j.put("personCode",obj.getPersonCode());
                j.put("otherPerson",obj.getOtherPerson());
                j.put("workNum",obj.getWorkNum());
                j.put("workRemark",obj.getWorkRemark());
                list.add(j);
            }
            json.put("teamWorkList",list);
            parm.put("data",json);
            DataManager dataManager = new DataManager(this);
            Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://test.ifms.example/a/api/wms/job/saveJob",
                    parm.toString());
            observable.subscribe(new HttpSubscriber<String>() {
                  @Override
                  public void onNext(String s) {
                      dialog.dismiss();
                      BaseResponse baseResponse = JSONObject.parseObject(s, BaseResponse.class);
                      // Code 0 shows the server message, reports RESULT_OK and closes; any other
                      // code only shows the message and leaves the form open for another try.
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
                      super.onError(e);
                      dialog.dismiss();
                  }
              }
            );
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
