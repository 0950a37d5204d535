/*
 * Android screen for receiving the goods of one stock move. It reads the move header from a JSON
 * intent extra and loads the move's product lines into a grid. For the selected product it loads
 * the receiving work entries into a list. The shared list `data` backs the work list and is also
 * set as the selected product's takeList after any add, edit or delete. Add and edit open
 * WareMoveReceiveAddActivity for a result, passing beans through the OverallFinal singleton
 * (setMode2 going out, getMode4 coming back). Saving gathers every product's take list into the
 * StoreMove and posts it to saveUrl.
 */
package com.ralrator.ifms.stockControl;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.ixvinor.util.ProgressUtil;
import com.blankj.utilcode.util.ToastUtils;
import com.ralrator.ifms.BaseActivity;
import com.ralrator.ifms.CommonAdapter;
import com.ralrator.ifms.R;
import com.ralrator.ifms.ViewHolder;
import com.ralrator.ifms.models.BaseResponse;
import com.ralrator.ifms.models.BaseResponsePage;
import com.ralrator.ifms.models.StoreMove;
import com.ralrator.ifms.models.StoreMoveItem;
import com.ralrator.ifms.models.StoreMoveItemIn;
import com.ralrator.ifms.net.DataManager;
import com.ralrator.ifms.net.HttpSubscriber;
import com.ralrator.ifms.utils.MyStringUtils;
import com.ralrator.ifms.utils.OverallFinal;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

/**
 * 移库收货
 */
public class WareMoveReceiveActivity extends BaseActivity implements View.OnClickListener{
    private TextView tvMoveOrder, tvMoveStatus, tvFactoryName, tvMoveType, tvOutWare, tvInWare, tvMaterialId, tvMaterialName, tvOutNum, tvInNum;
    /**
     * Starts as the add endpoint. getWorkList switches it to takeedit as soon as the server
     * returns any existing work entries, and nothing here switches it back.
     */
    private String saveUrl = "api/wms/storemove/takeadd";//保存
    private ListView listView;//作业明细列表
    /**
     * Adapter over `data`; each row's delete and edit buttons update `data` and then relink it to
     * the selected product.
     */
    CommonAdapter<StoreMoveItemIn> commonAdapter;
    private GridView gridView;//产品列表
    private CommonAdapter<StoreMoveItem> commonAdapterGrid;
    AlertDialog mCustomDialog = null;
    /**
     * Index of the work row being edited; set on the edit click and read in onActivityResult for
     * REQUEST_UPDATE.
     */
    int position = 0;
    List<StoreMoveItem> gridData = new ArrayList<>();//产品列表
    /**
     * Index into gridData of the selected product; starts at 0, so the first product is selected
     * once the grid loads.
     */
    int click_grid = 0;//选中产品列表

    /**
     * Refilled by getWorkList; after add, edit or delete it is the same instance as the selected
     * product's takeList.
     */
    List<StoreMoveItemIn> data = new ArrayList<>();//作业列表
    /**
     * 移库明细
     */
    String itemId;
    /**
     *移库主表
     */
    StoreMove storeMove;
    /**
     * Progress dialog shown for the duration of save.
     */
    private Dialog dialog;
    private String moveId;
    /**
     * An empty flag makes save blank each product id in the posted body; otherwise save marks each
     * product with operFlag "save".
     */
    private String operaFlag;
    /**
     * Request codes let onActivityResult tell an added entry from an edited one.
     */
    private static final int REQUEST_ADD = 1000;
    private static final int REQUEST_UPDATE = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ware_move_receive);
        setCustomActionBar();
        setTitle("移库收货");
        // initView runs first because it sets moveId and storeMove, which the grid request and the
        // add/edit intents read.
        initView();
        initMaterialGrid();
        initWorkList();
    }


    private void initView() {
        dialog = ProgressUtil.createDialog(this,"请稍候");
        // Hides the inherited action-bar scan and add controls; adding goes through btnAdd
        // instead.
        scan.setVisibility(View.INVISIBLE);
        add.setVisibility(View.GONE);
        tvMoveOrder = findViewById(R.id.tvMoveOrder);//移库单号
        tvMoveStatus = findViewById(R.id.tvMoveStatus);//移库状态
        tvFactoryName = findViewById(R.id.tvFactoryName);//移库工厂
        tvMoveType = findViewById(R.id.tvMoveType);//移库类型
        tvOutWare = findViewById(R.id.tvOutWare);//出库仓库
        tvInWare = findViewById(R.id.tvInWare);//入库仓库
        tvMaterialId = findViewById(R.id.tvMaterialId);//产品编码
        tvMaterialName = findViewById(R.id.tvMaterialName);//产品名称
        tvOutNum = findViewById(R.id.tvOutNum);//移库数量
        tvInNum = findViewById(R.id.tvInNum);//收货数量
        findViewById(R.id.btnAdd).setOnClickListener(this);
        findViewById(R.id.btnSave).setOnClickListener(this);
        operaFlag = getIntent().getStringExtra("operaFlag");
        storeMove = new StoreMove();

        // The header arrives as a JSON string extra; the parsed object replaces the one created
        // just above.
        storeMove = JSONObject.parseObject(getIntent().getStringExtra("storeMove"),StoreMove.class);

        tvMoveOrder.setText(MyStringUtils.isNull("移库单号：",storeMove.getId(),""));
        tvFactoryName.setText(MyStringUtils.isNull("移库工厂：",storeMove.getCompanyName(),""));
        tvMoveType.setText(MyStringUtils.isNull("移库类型：",storeMove.getMoveTypeName(),""));
        tvOutWare.setText(MyStringUtils.isNull("出库仓库：",storeMove.getOutWareName(),""));
        tvInWare.setText(MyStringUtils.isNull("入库仓库：",storeMove.getInWareName(),""));
        tvMoveStatus.setText(MyStringUtils.isNull(storeMove.getMoveStatusName(),""));
        // moveId is the key that getMoveMaterial posts to fetch the product lines.
        moveId = getIntent().getStringExtra("id");
    }
    /**
     * Starts the product request, then builds the grid adapter over gridData, which the response
     * fills in later.
     */
    private void initMaterialGrid() {
        //商品
        getMoveMaterial();
        gridView = findViewById(R.id.grid);
        commonAdapterGrid = new CommonAdapter<StoreMoveItem>(this,gridData, R.layout.item_grid_text) {

            @Override
            public void convert(ViewHolder holder, StoreMoveItem bean) {
                holder.setText(R.id.tv,MyStringUtils.getMaterialNameForTitle(bean.getMaterialName()));
                // The row drawn at click_grid is highlighted, and its values also fill the product
                // detail labels, so each redraw keeps the labels in step with the selection.
                if(gridData.size()>0){
                    if(click_grid == holder.getPosition()){
                        holder.getConvertView().findViewById(R.id.tv).setSelected(true);
                        tvMaterialId.setText(MyStringUtils.isNull("产品编码:",bean.getMaterialId(),""));
                        tvMaterialName.setText(MyStringUtils.isNull("产品名称:",bean.getMaterialName(),""));
                        tvOutNum.setText(MyStringUtils.isNull("移库数量:",bean.getMaterialNum(),""));
                        tvInNum.setText(MyStringUtils.isNull("收货数量:",bean.getTakeNum(),""));
                    }else{
                        holder.getConvertView().findViewById(R.id.tv).setSelected(false);
                    }
                }
            }
        };
        gridView.setAdapter(commonAdapterGrid);
        // Tapping a different product redraws the highlight and reloads that product's work
        // entries; tapping the selected one does nothing.
        gridView.setOnItemClickListener((parent, view, position, id) -> {
            if(click_grid!=position){
                click_grid = position;
                commonAdapterGrid.notifyDataSetChanged();
                //作业
                getWorkList(gridData.get(click_grid).getId());
            }
        });
    }

    private void initWorkList() {
        listView = findViewById(R.id.list);
        commonAdapter = new CommonAdapter<StoreMoveItemIn>(this,data,R.layout.item_ware_move_receive_item) {
            @Override
            public void convert(ViewHolder holder, StoreMoveItemIn bean) {
                int itemPosition = holder.getPosition();
                // Rows are numbered from one: position 0 shows "作业1".
                holder.setText(R.id.tvWorkIndex,"作业"+(itemPosition+1));
                holder.setText(R.id.tvPlaceCode,MyStringUtils.isNull("储位：",bean.getPlaceCode(),""));
                holder.setText(R.id.tvNum,MyStringUtils.isNull("数量：",bean.getMaterialNum(),"0"));
                holder.setOnClickListener(R.id.llDelete,v->{
                    // built per click so the confirmation removes the row that was tapped
                    final AlertDialog.Builder builder = new AlertDialog.Builder(WareMoveReceiveActivity.this);
                    builder.setMessage("确定要删除作业明细吗?")
                            .setCancelable(false)
                            .setPositiveButton("是", (dialog, id) -> {
                                WareMoveReceiveActivity.this.data.remove(holder.getPosition());
                                // Relinks `data` as the selected product's takeList so the
                                // deletion is included in the next save.
                                gridData.get(click_grid).setTakeList(WareMoveReceiveActivity.this.data);
                                commonAdapter.notifyDataSetChanged();
                            })
                            .setNegativeButton("否", (dialog, which) -> dialog.cancel());
                    mCustomDialog = builder.create();
                    mCustomDialog.show();
                });
                holder.setOnClickListener(R.id.llEdit,v->{
                    // Stores the row index so the edited entry returned later replaces this row.
                    WareMoveReceiveActivity.this.position = holder.getPosition();
                    //编辑物料
                    OverallFinal.getInstance().setMode2(bean);
                    // actionType "U" with REQUEST_UPDATE opens the entry screen in edit mode.
                    startActivityForResult(new Intent(WareMoveReceiveActivity.this,WareMoveReceiveAddActivity.class).putExtra("itemId",itemId).putExtra("actionType","U").putExtra("inWare",storeMove.getInWare()),REQUEST_UPDATE);
                });
            }
        };
        listView.setAdapter(commonAdapter);
    }


    /**
     * 获取移库明细-商品
     */
    private void getMoveMaterial() {
        JSONObject json = new JSONObject();
        json.put("moveId",moveId);
        DataManager dataManager = new DataManager(this);
        // Posts {"moveId": moveId} and expects a paged list of product lines.
        Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://wms-test.example/a/api/wms/storemove/itemList", json.toJSONString());
        observable.subscribe(new HttpSubscriber<String>() {
            @Override
            public void onNext(String s) {
                BaseResponsePage<StoreMoveItem> baseResponse = JSONObject.parseObject(s, new TypeReference<BaseResponsePage<StoreMoveItem>>() {});
                if (baseResponse.getCode() == 0) {
                    List<StoreMoveItem> list = baseResponse.getData().getList();
                    gridData.clear();
                    gridData.addAll(list);
                    commonAdapterGrid.notifyDataSetChanged();
                    // After the refill, loads work entries for the product at click_grid; on first
                    // load that is the first product.
                    if (gridData != null && gridData.size() > 0) getWorkList(gridData.get(click_grid).getId());
                } else
                    ToastUtils.showLong(baseResponse.getMsg());
            }
        });
    }

    /**
     * 获取作业明细
     */
    private void getWorkList(String itemId) {
        JSONObject json = new JSONObject();
        json.put("itemId",itemId);
        DataManager dataManager = new DataManager(this);
        // Posts {"itemId": itemId} and expects a paged list of work entries.
        Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://wms-test.example/a/api/wms/storemove/itemListForItemId", json.toString());
        observable.subscribe(new HttpSubscriber<String>() {
            @Override
            public void onNext(String s) {
                BaseResponsePage<StoreMoveItemIn> baseResponse = JSONObject.parseObject(s, new TypeReference<BaseResponsePage<StoreMoveItemIn>>() {});
                if (baseResponse.getCode() == 0) {
                    List<StoreMoveItemIn> listBeans = baseResponse.getData().getList();
                    if(listBeans!=null&&listBeans.size()>0){
                        // Existing entries on the server mean the receipt is already saved, so
                        // later saves use the edit endpoint.
                        saveUrl = "api/wms/storemove/takeedit";
                    }
                    //遍历整理
                    for(int i=0;i<gridData.size();i++){
                        if(!TextUtils.equals(gridData.get(i).getId(),itemId)){
                            if(gridData.get(i).getTakeList()==null){
                                gridData.get(i).setTakeList(new ArrayList<>());
                            }else if(gridData.get(i).getTakeList()==data){
                                gridData.get(i).setTakeList(new ArrayList<>(data));
                            }
                            continue;
                        }
                        // The requested product gets a fresh list holding only the response
                        // entries whose materialId equals its materialCode.
                        gridData.get(i).setTakeList(new ArrayList<>());
                        for(StoreMoveItemIn info : baseResponse.getData().getList()){
                            if(info.getMaterialId().equals(gridData.get(i).getMaterialCode())){
                                gridData.get(i).getTakeList().add(info);
                            }
                        }
                    }


                    // `data` is filled with the whole response, unfiltered, and is not linked to
                    // any product until the next add, edit or delete.
                    data.clear();
                    data.addAll(listBeans);
                    commonAdapter.notifyDataSetChanged();
                } else
                    ToastUtils.showLong(baseResponse.getMsg());
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAdd:
                // With no products loaded there is nothing to add entries to.
                if(gridData.isEmpty()) break;
                // The selected product goes to the add screen through the singleton.
                OverallFinal.getInstance().setMode2(gridData.get(click_grid));
                // stockStatus "0" and the receiving warehouse go with the request; the new entry
                // comes back under REQUEST_ADD.
                startActivityForResult(new Intent(WareMoveReceiveActivity.this, WareMoveReceiveAddActivity.class).putExtra("itemId", itemId).putExtra("stockStatus","0").putExtra("inWare",storeMove.getInWare()), REQUEST_ADD);
                break;
            case R.id.btnSave:
                save();
                break;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled add or edit leaves `data` and the product lists unchanged.
        if (resultCode == RESULT_OK) {
            //编辑/新增作业
            if(requestCode==REQUEST_UPDATE){
                StoreMoveItemIn takeItem = (StoreMoveItemIn) OverallFinal.getInstance().getMode4();
                // Replaces the row recorded in `position` with the entry the add screen placed in
                // the singleton.
                data.set(position,takeItem);
                commonAdapter.notifyDataSetChanged();
                // Relinks `data` as the selected product's takeList so the change is saved.
                gridData.get(click_grid).setTakeList(data);
            }else if(requestCode == REQUEST_ADD){
                StoreMoveItemIn takeItem = (StoreMoveItemIn) OverallFinal.getInstance().getMode4();
                data.add(takeItem);
                commonAdapter.notifyDataSetChanged();
                // The appended entry becomes part of the selected product's takeList through the
                // shared instance.
                gridData.get(click_grid).setTakeList(data);
            }
        }
    }

    /**
     * 保存
     */
    private void save() {
        // Dismissed in onNext or onError.
        dialog.show();
        try {
            List<StoreMoveItemIn> takeList = new ArrayList<>();
            List<String> ids = new ArrayList<>();
            // Records each original id, then either blanks the id or sets the operation flag, then
            // appends the product's entries to the combined list.
            for(StoreMoveItem info : gridData){
                ids.add(info.getId());
                if(MyStringUtils.isEmpty(operaFlag)){
                    info.setId("");//移库明细ID
                }else{
                    info.setOperFlag("save");//移库明细操作标识
                }
                takeList.addAll(info.getTakeList());

            }
            storeMove.setTakeList(takeList);
            // The body is serialized while the ids may be blank; the loop below restores them by
            // index so the grid keeps its real ids for later reloads and saves.
            String body = JSONObject.toJSONString(storeMove);
            for(int i=0;i<gridData.size();i++){
                gridData.get(i).setId(ids.get(i));
            }
            DataManager dataManager = new DataManager(this);
            // The endpoint is the server base plus whichever path saveUrl holds at this moment.
            Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://wms-test.example/a/"+ saveUrl, body);
            observable.subscribe(new HttpSubscriber<String>() {
                @Override
                public void onNext(String s) {
                    // The dialog is dismissed before parsing so it closes whatever the response
                    // code.
                    dialog.dismiss();
                    BaseResponse baseResponse = JSONObject.parseObject(s,BaseResponse.class);
                    if (baseResponse.getCode() == 0) {
                        ToastUtils.showShort("保存成功");
                    } else
                        ToastUtils.showLong(baseResponse.getMsg());
                }

                @Override
                public void onError(Throwable e) {
                    // A network failure also closes the progress dialog.
                    super.onError(e);
                    dialog.dismiss();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
