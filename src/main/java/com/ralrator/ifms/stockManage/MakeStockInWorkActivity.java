/*
 * Shows one production stock-in order, read from the shared OverallFinal model, with its products
 * in a grid and the takes of the selected product in a list. The user can add, edit and delete
 * takes, then post them all back to the server. getGrid loads the order's products, and only when
 * at least one comes back does it call getList and attach the add and save buttons. getList then
 * sorts the server's takes into each product's takeList. click_grid links the grid to the list:
 * data is a copy of gridData[click_grid].takeList, so each change to it is copied back. New takes
 * arrive through onActivityResult or EventBus, and edited takes through onActivityResult; save
 * then gathers every product's takes into one request.
 */
package com.ralrator.ifms.stockManage;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.ixvinor.util.ProgressUtil;
import com.ixvinor.util.StringUtil;
import com.blankj.utilcode.util.ToastUtils;
import com.ralrator.ifms.BaseActivity;
import com.ralrator.ifms.CommonAdapter;
import com.ralrator.ifms.R;
import com.ralrator.ifms.ViewHolder;
import com.ralrator.ifms.models.BaseResponse;
import com.ralrator.ifms.models.BaseResponseObject;
import com.ralrator.ifms.models.BaseResponsePage;
import com.ralrator.ifms.models.ProduceItem;
import com.ralrator.ifms.models.ProduceOrderInfo;
import com.ralrator.ifms.models.StoreInProduce;
import com.ralrator.ifms.models.StoreInProduceTake;
import com.ralrator.ifms.net.DataManager;
import com.ralrator.ifms.net.HttpSubscriber;
import com.ralrator.ifms.productManage.AddInWorkActivity;
import com.ralrator.ifms.select.SelectStockInItemActivity;
import com.ralrator.ifms.utils.MyStringUtils;
import com.ralrator.ifms.utils.OverallFinal;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;

/**
 * 生产入库 --  入库作业
 */

public class MakeStockInWorkActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvInOrder, tvErpOrder, tvWorkDept, tvWorkCenter, tvMaterialName, tvMaterialId;
    private GridView gridView;
    private CommonAdapter<ProduceItem> gridViewAdapter;

    private StoreInProduce storeInProduce;
    private Dialog dialog;
    private ListView listView;
    /**
     * Relative path that save() appends to the base address; it starts as the add endpoint and
     * getList switches it to the edit endpoint when the order already has takes on the server.
     */
    private String saveUrl = "api/wms/storeinproduce/takeadd";
    AlertDialog mCustomDialog = null;
    List<ProduceItem> gridData = new ArrayList<>();
    /**
     * Index into gridData of the selected product. It starts at 0, so the first product is
     * selected after loading. The list, the add button and every takeList write-back use this
     * index.
     */
    int click_grid = 0;
    /**
     * Backing list of the list adapter. It holds a copy of the selected product's takes, not that
     * list itself, so every add, edit or delete must be copied back with setTakeList or save()
     * will miss it.
     */
    List<StoreInProduceTake> data = new ArrayList<>();
    CommonAdapter<StoreInProduceTake> commonAdapter;
    /**
     * While this is empty by MyStringUtils.isEmpty, save() blanks every product's id before
     * posting.
     */
    private String flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_stock_in_work);
        // Registration lets Event(StoreInProduceTake) receive posted takes; onDestroy unregisters
        // it.
        EventBus.getDefault().register(this);
        setCustomActionBar();
        setTitle("入库作业");

        // Built again (a turn of the device), the order comes from the saved state: onDestroy has
        // cleared the shared model.
        if (savedInstanceState != null) {
            OverallFinal.getInstance().setModel(savedInstanceState.getSerializable("storeInProduce"));
        }
        // initView must run first: it creates the progress dialog and reads storeInProduce, and
        // getGrid uses both.
        initView();
        initGridView();
        initList();
    }

    private void initView() {
        add.setVisibility(View.INVISIBLE);
        scan.setVisibility(View.INVISIBLE);

        dialog = ProgressUtil.createDialog(this, "请稍候");
        tvInOrder = findViewById(R.id.tvInOrder);
        tvErpOrder = findViewById(R.id.tvErpOrder);
        tvWorkDept = findViewById(R.id.tvWorkDept);
        tvWorkCenter = findViewById(R.id.tvWorkCenter);
        tvMaterialName = findViewById(R.id.tvMaterialName);
        tvMaterialId = findViewById(R.id.tvMaterialId);
        // The cast expects the caller, or the restore in onCreate, to have put a StoreInProduce
        // into the shared model before this screen opens.
        storeInProduce = (StoreInProduce) OverallFinal.getInstance().getModel();

        tvInOrder.setText(MyStringUtils.isNull(storeInProduce.getId(), ""));
        tvErpOrder.setText(MyStringUtils.isNull(storeInProduce.getErpId(), ""));
        tvWorkDept.setText(MyStringUtils.isNull(storeInProduce.getWorkDeptName(), ""));
        tvWorkCenter.setText(MyStringUtils.isNull(storeInProduce.getLine(), ""));
    }

    /**
     * 初始化产品适配器
     */
    private void initGridView() {
        getGrid();
        gridView = findViewById(R.id.grid);
        gridViewAdapter = new CommonAdapter<ProduceItem>(this, gridData,
                R.layout.item_grid_text) {
            @Override
            public void convert(ViewHolder holder, ProduceItem bean) {
                holder.setText(R.id.tv, MyStringUtils.getMaterialNameForTitle(bean.getMaterialName()));

                // Only the cell at click_grid is marked selected, and binding it also fills the
                // header's product code and name. With click_grid 0, the first product's code and
                // name are shown.
                if (gridData.size() > 0) {
                    if (click_grid == holder.getPosition()) {
                        holder.getConvertView().findViewById(R.id.tv)
                            .setSelected(true);
                        tvMaterialId.setText(MyStringUtils.isNull("产品编码：", bean.getMaterialCode(), ""));
                        tvMaterialName.setText(MyStringUtils.isNull(bean.getMaterialName(), ""));
                    } else {
                        holder.getConvertView().findViewById(R.id.tv)
                                .setSelected(false);
                    }

                }

            }
        };
        gridView.setAdapter(gridViewAdapter);

        gridView.setOnItemClickListener((parent, view, position, id) -> {
            // Tapping the already selected product does nothing. Tapping another one moves the
            // selection, rebinds the grid so the header updates, and shows that product's takes.
            if (click_grid != position) {
                click_grid = position;
                gridViewAdapter.notifyDataSetChanged();
                // The visible list is refilled with a copy of the newly selected product's takes.
                data.clear();
                if (gridData.get(click_grid).getTakeList() != null) {
                    data.addAll(gridData.get(click_grid).getTakeList());
                }
                commonAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 获取产品，参数为生产订单id，
     */
    private void getGrid() {
        dialog.show();
        JSONObject json = new JSONObject();
        json.put("erpId", storeInProduce.getErpId());
        json.put("removeZero", "");

        DataManager dataManager = new DataManager(this);
        Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://wms-test.example/a/api/oms/produce/produceinfo", json.toJSONString());

        observable.subscribe(new HttpSubscriber<String>() {
            @Override
            public void onNext(String s) {
                dialog.dismiss();

                BaseResponseObject<ProduceOrderInfo> baseResponse = JSONObject.parseObject(s,
                        new TypeReference<BaseResponseObject<ProduceOrderInfo>>() {
                        });
                if (baseResponse.getCode() == 0) {
                    ProduceOrderInfo orderInfo = baseResponse.getData();
                    List<ProduceItem> listBeans = orderInfo.getItemList();
                    gridData.clear();
                    gridData.addAll(listBeans);
                    gridViewAdapter.notifyDataSetChanged();
                    // The buttons get listeners only when there is at least one product, so
                    // btnAdd's gridData.get(click_grid) always has an element to read.
                    if (gridData.size() > 0) {
                        getList();  // 获取作业列表
                        findViewById(R.id.btnAdd).setOnClickListener(MakeStockInWorkActivity.this);
                        findViewById(R.id.btnSave).setOnClickListener(MakeStockInWorkActivity.this);
                    }

                } else {
                    ToastUtils.showLong(baseResponse.getMsg());
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                dialog.dismiss();
                ToastUtils.showLong(e.toString());
            }
        });
    }


    private void initList() {
        listView = findViewById(R.id.list);
        commonAdapter = new CommonAdapter<StoreInProduceTake>(this, data, R.layout.item_add_make_stock_in) {
            @Override
            public void convert(ViewHolder holder, StoreInProduceTake bean) {
                // Positions are 0-based, so the first row is labelled 作业1.
                holder.setText(R.id.tvIndex, "作业" + (holder.getPosition() + 1));

                //仓区-储位
                holder.setText(R.id.tvWareName, MyStringUtils.isNull("储位：", MyStringUtils.isNull(bean.getWareName(), "") + MyStringUtils.isNull(bean.getPlaceCode(), ""), ""));
                holder.setText(R.id.tvNum, MyStringUtils.isNull("入库数量：", bean.getMaterialNum(), ""));

                holder.setOnClickListener(R.id.llEdit, v -> {
                    // The row position is kept so that the REQUEST_CODE_UPDATE result can replace
                    // data at that index. The take itself is handed over through setMode2.
                    MakeStockInWorkActivity.this.position = holder.getPosition();
                    OverallFinal.getInstance().setMode2(bean);
                    startActivityForResult(new Intent(MakeStockInWorkActivity.this, AddInWorkActivity.class)
                            .putExtra("operateFlag", "U"), REQUEST_CODE_UPDATE);
                });


                holder.setOnClickListener(R.id.llDelete, v -> {
                    // 每次点击重新创建对话框，确保删除的是当前点击的行
                    AlertDialog.Builder builder = new AlertDialog.Builder(MakeStockInWorkActivity.this);
                    builder.setMessage("确定要删除作业明细吗?").setCancelable(false)
                            .setPositiveButton("是", (dialog, id) -> {
                                // The row is removed by its current position, and a copy of the
                                // remaining rows goes back to the selected product so that save()
                                // no longer sends it.
                                MakeStockInWorkActivity.this.data.remove(holder.getPosition());  // 移除本地集合
                                gridData.get(click_grid).setTakeList(new ArrayList<>(MakeStockInWorkActivity.this.data));
                                commonAdapter.notifyDataSetChanged();
                            }).setNegativeButton("否", (dialog, which) -> dialog.cancel());

                    mCustomDialog = builder.create();

                    mCustomDialog.show();
                });
            }
        };

        listView.setAdapter(commonAdapter);
    }


    /**
     *   获取列表,
     */
    private void getList(){
        dialog.show();
        JSONObject json = new JSONObject();
        json.put("inId", storeInProduce.getId());

        DataManager dataManager = new DataManager(this);
        Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://wms-test.example/a/api/wms/storeinproduce/takeList", json.toString());

        observable.subscribe(new HttpSubscriber<String>() {
            @Override
            public void onNext(String s) {
                dialog.dismiss();
                BaseResponsePage<StoreInProduceTake> baseResponse = JSONObject.parseObject(s,
                        new TypeReference<BaseResponsePage<StoreInProduceTake>>() {});
                if (baseResponse.getCode() == 0) {
                    List<StoreInProduceTake> listBeans = baseResponse.getData().getList();

                    if(listBeans != null && listBeans.size() > 0){
                        // Once the server already has any take for this order, later saves go to
                        // the edit endpoint. Nothing sets saveUrl back to the add path.
                        saveUrl = "api/wms/storeinproduce/takeedit";
                    }

                    // 将获得的作业列表 添加到对应 产品记录的takeList 里面
                    for (int i = 0; i < gridData.size(); i++) {
                        // Every product first gets a fresh empty list, so takes from an earlier
                        // load are dropped. Each server take then goes to the product whose
                        // materialCode equals the take's materialId and is marked operFlag "save".
                        // For example, takes for A, A and B give product A two takes and product B
                        // one; a take that matches no product is not kept.
                        gridData.get(i).setTakeList(new ArrayList<>());
                        if (listBeans == null) continue;
                        for (StoreInProduceTake item : listBeans) {
                            if (item.getMaterialId().equals(gridData.get(i).getMaterialCode())) {
                                item.setOperFlag("save");
                                gridData.get(i).getTakeList().add(item);
                            }
                        }
                    }

                    // The visible list shows the selected product's takes.
                    data.clear();
                    data.addAll(gridData.get(click_grid).getTakeList());
                    listView.setSelection(0);
                    commonAdapter.notifyDataSetChanged();
                } else {
                    ToastUtils.showLong(baseResponse.getMsg());
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                dialog.dismiss();
                ToastUtils.showLong(e.toString());
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAdd:
                // The order is passed to the selection screen through the shared model, and the
                // selected product's code is passed as materialId.
                OverallFinal.getInstance().setMode2(storeInProduce);
                startActivityForResult(new Intent(this, SelectStockInItemActivity.class)
                    .putExtra("materialId", gridData.get(click_grid).getMaterialCode()), REQUEST_CODE_ADD);
                break;

            case R.id.btnSave:
                save();
                break;

        }
    }

    private static final int REQUEST_CODE_ADD = 1000;
    private static final int REQUEST_CODE_UPDATE = 1001;
    int position;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent datadata) {
        super.onActivityResult(requestCode, resultCode, datadata);
        // Results other than RESULT_OK leave the list unchanged. For both request codes, the child
        // screen hands the take back through getMode4.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_UPDATE) {
                StoreInProduceTake takeItem = (StoreInProduceTake) OverallFinal.getInstance().getMode4();
                data.set(position, takeItem);

                commonAdapter.notifyDataSetChanged();
                // The selected product's takeList is set to a copy of the visible list.
                gridData.get(click_grid).setTakeList(new ArrayList<>(data));

            } else if (requestCode == REQUEST_CODE_ADD) {
                StoreInProduceTake takeItem = (StoreInProduceTake) OverallFinal.getInstance().getMode4();
                data.add(takeItem);

                commonAdapter.notifyDataSetChanged();
                gridData.get(click_grid).setTakeList(new ArrayList<>(data));


            }
        }

    }

    private void save() {
        dialog.show();
        try {
            JSONObject json = new JSONObject();
            List<StoreInProduceTake> itemList = new ArrayList<>();
            // Takes from all products are sent, not only the selected one. For example, two takes
            // on product A and one on B make a takeList of three.
            for (ProduceItem info : gridData) {
                if(MyStringUtils.isEmpty(flag)){
                    info.setId("");
                }
                if (info.getTakeList() != null && info.getTakeList().size() > 0) {
                    itemList.addAll(info.getTakeList());
                }

            }

            // With no takes on any product, the dialog is closed and no request is made.
            if(itemList.size() == 0){
                dialog.dismiss();
                ToastUtils.showLong("未添加作业，无法保存");
                return;
            }


            json.put("id", storeInProduce.getId());
            json.put("erpId", storeInProduce.getErpId());
            // The handling date is the device's current time in the given pattern.
            json.put("handleDate", StringUtil.getDateFormat("yyyy-MM-dd HH:mm:ss"));
            json.put("takeList", itemList);

            DataManager dataManager = new DataManager(this);
            Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://wms-test.example/a/" + saveUrl, json.toJSONString());

            observable.subscribe(new HttpSubscriber<String>() {
                @Override
                public void onNext(String s) {
                    dialog.dismiss();
                    BaseResponse baseResponse = JSONObject.parseObject(s, BaseResponse.class);
                    if (baseResponse.getCode() == 0) {

                        // On success the caller gets RESULT_OK and this screen closes. On a
                        // nonzero code the server message is shown and the user stays on the
                        // screen.
                        setResult(RESULT_OK);
                        finish();

                    } else {
                        ToastUtils.showLong(baseResponse.getMsg());
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    // A failed request only closes the dialog here; whatever else happens is left
                    // to HttpSubscriber.onError.
                    dialog.dismiss();
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The order is saved so that onCreate can put it back into OverallFinal after the activity
        // is rebuilt.
        outState.putSerializable("storeInProduce", storeInProduce);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Clearing the shared model here is why onCreate has to restore the order from saved
        // state.
        OverallFinal.getInstance().clear();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(StoreInProduceTake produceTake) {
        if (produceTake != null) {

            data.add(produceTake);
            commonAdapter.notifyDataSetChanged();

            if (gridData.get(click_grid).getTakeList() == null) {
                gridData.get(click_grid).setTakeList(new ArrayList<>());
            }

            gridData.get(click_grid).setTakeList(new ArrayList<>(data));

        }

    }

}
