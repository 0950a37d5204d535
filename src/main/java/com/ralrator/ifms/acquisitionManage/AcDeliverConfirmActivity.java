/*
 * Shows one material-draw order and lets the user post it. The order comes from the shared model
 * in OverallFinal, and each fetch shows the progress dialog and closes it again. The flow runs in
 * three steps. getGrid loads the order's items into a grid. Picking a cell fills the detail panel
 * and calls getList, which loads that item's pick records into a list. The confirm button posts
 * the whole order. The index click_grid is shared by the grid click handler, both adapters and
 * getGrid, and it decides which item the detail panel and the list's place codes describe.
 */
package com.ralrator.ifms.acquisitionManage;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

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
import com.ralrator.ifms.models.StoreDraw;
import com.ralrator.ifms.models.StoreDrawItem;
import com.ralrator.ifms.models.StoreDrawTake;
import com.ralrator.ifms.net.DataManager;
import com.ralrator.ifms.net.HttpSubscriber;
import com.ralrator.ifms.utils.MyStringUtils;
import com.ralrator.ifms.utils.OverallFinal;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

public class AcDeliverConfirmActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Binds gridData to the grid; its convert method also fills the detail panel for the selected
     * cell.
     */
    private CommonAdapter<StoreDrawItem> gridAdapter;
    /**
     * Binds the pick records in data to the list, one row per record.
     */
    private CommonAdapter<StoreDrawTake> commonAdapter;
    private GridView gridView;
    private ListView listView;
    private TextView tvLogo;
    private TextView tvOrderNum, tvWareName, tvLineWare, tvCreateBy, tvMaterialName, tvMaterialId,
            tvSpecs, tvModel, tvUnit, tvWeight, tvShape, tvPackage, tvVendorName, tvCustomerName;
    /**
     * Items of the current order, replaced in place by getGrid so the adapter keeps the same list.
     */
    List<StoreDrawItem> gridData = new ArrayList<>();
    /**
     * Index into gridData of the selected item, starting at 0 so the first item is shown once the
     * grid loads.
     */
    int click_grid = 0;
    private Dialog dialog;
    /**
     * The order being confirmed; its id keys the item request and the confirm request, and it is
     * written to the saved state.
     */
    private StoreDraw storeDraw;
    /**
     * Pick records of the selected item, cleared and refilled by getList.
     */
    private List<StoreDrawTake> data = new ArrayList<>();
    private TextView btnConfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ac_deliver);
        setCustomActionBar();
        setTitle("领料确认");
        // Built again (a turn of the device), the draw comes from the saved state: onDestroy has
        // cleared the shared model, or a row click has put a take record there.
        if (savedInstanceState != null) {
            OverallFinal.getInstance().setModel(savedInstanceState.getSerializable("storeDraw"));
        }
        initView();
        initList1();
        initList();
    }

    private void initView() {
        add.setVisibility(View.INVISIBLE);
        scan.setVisibility(View.INVISIBLE);

        // The shared model must hold a StoreDraw at this point, either from the screen that opened
        // this one or from the saved state restored in onCreate; every header line below reads
        // from it.
        storeDraw = (StoreDraw) OverallFinal.getInstance().getModel();

        dialog = ProgressUtil.createDialog(this, "请稍候");
        tvOrderNum = findViewById(R.id.tvOrderNum);
        tvWareName = findViewById(R.id.tvWareName);
        tvLineWare = findViewById(R.id.tvLineWare);
        tvCreateBy = findViewById(R.id.tvCreateBy);

        tvMaterialName = findViewById(R.id.tvMaterialName);
        tvMaterialId = findViewById(R.id.tvMaterialId);
        tvSpecs = findViewById(R.id.tvSpecs);
        tvModel = findViewById(R.id.tvModel);
        tvUnit = findViewById(R.id.tvUnit);
        tvWeight = findViewById(R.id.tvWeight);
        tvShape = findViewById(R.id.tvShape);
        tvPackage = findViewById(R.id.tvPackage);
        tvLogo = findViewById(R.id.tvLogo);
        tvVendorName = findViewById(R.id.tvVendorName);
        tvCustomerName = findViewById(R.id.tvCustomerName);

        // The screen reuses the add layout, so the confirm-date row is hidden and the add button
        // becomes the posting button.
        findViewById(R.id.llConfirmDate).setVisibility(View.GONE);
        btnConfirm = findViewById(R.id.btnAdd);
        btnConfirm.setText("过账");
        findViewById(R.id.btnAdd).setOnClickListener(this);

        tvOrderNum.setText(MyStringUtils.isNull(storeDraw.getId(), ""));
        tvWareName.setText(MyStringUtils.isNull("领料仓库：", storeDraw.getDrawWareName(), ""));
        tvLineWare.setText(MyStringUtils.isNull("领料线边仓：", storeDraw.getLine(), ""));
        tvCreateBy.setText(MyStringUtils.isNull("建单人：", storeDraw.getCreateName(), ""));

    }

    private void initList1() {
        // Starts the item request before the grid and its adapter exist; the response is handled
        // through gridAdapter later.
        getGrid();
        gridView = findViewById(R.id.grid);
        gridAdapter = new CommonAdapter<StoreDrawItem>(this, gridData, R.layout.item_grid_text) {
            @Override
            public void convert(ViewHolder holder, StoreDrawItem bean) {
                holder.setText(R.id.tv, MyStringUtils.getMaterialNameForTitle(bean.getMaterialName()));
                // The detail panel is filled while the selected cell is bound, so it changes only
                // when the grid redraws, for example after notifyDataSetChanged.
                if (gridData.size() > 0) {
                    if (click_grid == holder.getPosition()) {
                        tvMaterialId.setText(MyStringUtils.isNull("产品编号：", bean.getMaterialId(), ""));
                        tvMaterialName.setText(MyStringUtils.isNull(bean.getMaterialName(), ""));
                        tvSpecs.setText(MyStringUtils.isNull("规格：", bean.getSpecs(), ""));
                        tvModel.setText(MyStringUtils.isNull("型号：", bean.getModel(), ""));
                        tvUnit.setText(MyStringUtils.isNull("单位：", bean.getUnitName(), ""));
                        tvWeight.setText(MyStringUtils.isNull("包重：", bean.getWeightName(), ""));
                        tvShape.setText(MyStringUtils.isNull("形态：", bean.getShape(), ""));
                        tvPackage.setText(MyStringUtils.isNull("包装：", bean.getPackageName(), ""));
                        tvLogo.setText(MyStringUtils.isNull("标识：", bean.getLogoName(), ""));
                        tvVendorName.setText(MyStringUtils.isNull("原料厂商：", bean.getVendorName(), ""));
                        tvCustomerName.setText(MyStringUtils.isNull("备货客户：", bean.getCustomerName(), ""));
                    } else {
                        // Cells other than the selected one lose their selected look when they are
                        // bound again.
                        holder.getConvertView().findViewById(R.id.tv).setSelected(false);
                    }
                }
            }
        };
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener((parent, view, position, id) -> {
            // Tapping the cell that is already selected does nothing, so it does not send a second
            // request for the same item.
            if (click_grid != position) {
                click_grid = position;
                gridAdapter.notifyDataSetChanged();
                // Reloads the pick list for the newly chosen item.
                getList(gridData.get(click_grid).getId());
            }
        });
    }

    private void getGrid() {
        dialog.show();
        JSONObject json = new JSONObject();
        // Only the order id is sent; the server returns every item of that draw as a paged result.
        json.put("drawId", storeDraw.getId());
        DataManager dataManager = new DataManager(this);
        Observable<String> observable = dataManager.loadPostJsonInfoWithJson(
                "http://test.example/a/api/wms/storedraw/itemList", json.toJSONString());
        observable.subscribe(new HttpSubscriber<String>() {
            @Override
            public void onNext(String s) {
                dialog.dismiss();
                BaseResponsePage<StoreDrawItem> baseResponse = JSONObject.parseObject(s,
                        new TypeReference<BaseResponsePage<StoreDrawItem>>() {
                        });
                // A code of 0 means success; any other code shows the server's message and leaves
                // the grid as it was.
                if (baseResponse.getCode() == 0) {
                    List<StoreDrawItem> listBeans = baseResponse.getData().getList();
                    gridData.clear();
                    gridData.addAll(listBeans);
                    gridAdapter.notifyDataSetChanged();
                    // After the first load, click_grid is still 0, so the pick records of the
                    // first item are fetched at once. An empty order leaves the list empty.
                    if (gridData != null && gridData.size() > 0) {
                        getList(gridData.get(click_grid).getId());
                        // Sets the confirm listener again once the order has items; it goes to the
                        // same onClick as the listener set in initView.
                        findViewById(R.id.btnAdd).setOnClickListener(AcDeliverConfirmActivity.this::onClick);
                    }
                } else {
                    ToastUtils.showLong(baseResponse.getMsg());
                }
            }

            @Override
            public void onError(Throwable e) {
                // On a network or parse failure, the dialog is closed and the exception text is
                // shown.
                super.onError(e);
                dialog.dismiss();
                ToastUtils.showLong(e.toString());
            }
        });
    }

    private void initList() {
        listView = findViewById(R.id.list);
        commonAdapter = new CommonAdapter<StoreDrawTake>(this, data, R.layout.item_ac_deliver) {
            @Override
            public void convert(ViewHolder holder, StoreDrawTake bean) {
                // Rows are labelled by their place in the list, so position 0 reads "作业1" and
                // position 2 reads "作业3".
                holder.setText(R.id.tvTitle, "作业" + (holder.getPosition() + 1));
                // The place code starts with the warehouse of the selected grid item, so gridData
                // must hold an entry at click_grid before any row is drawn.
                holder.setText(R.id.tvPlaceCode, gridData.get(click_grid).getWareName() + "-" + bean.getPlaceCode());
                holder.setText(R.id.tvNum, MyStringUtils.isNull(bean.getMaterialNum(), ""));
                holder.setText(R.id.tvEdit, "作业详情");
                // Pick records can only be viewed here, so the delete action is hidden.
                holder.setVisible(R.id.llDelete, false);
                holder.setOnClickListener(R.id.llEdit, v -> {
                    // The detail screen reads the record from the shared model, which replaces the
                    // draw stored there.
                    OverallFinal.getInstance().setModel(bean);
                    startActivity(new Intent(AcDeliverConfirmActivity.this, InfoAcDeliverWorkActivity.class));
                });
            }
        };
        listView.setAdapter(commonAdapter);
    }

    private void getList(String itemId) {
        dialog.show();
        JSONObject json = new JSONObject();
        // Records are asked for one item at a time, using the id of the item picked in the grid.
        json.put("itemId", itemId);
        DataManager dataManager = new DataManager(this);
        Observable<String> observable = dataManager.loadPostJsonInfoWithJson(
                "http://test.example/a/api/wms/storedraw/takeList", json.toJSONString());
        observable.subscribe(new HttpSubscriber<String>() {
            @Override
            public void onNext(String s) {
                dialog.dismiss();
                BaseResponsePage<StoreDrawTake> baseResponse = JSONObject.parseObject(s,
                        new TypeReference<BaseResponsePage<StoreDrawTake>>() {
                        });
                if (baseResponse.getCode() == 0) {
                    List<StoreDrawTake> listBeans = baseResponse.getData().getList();
                    // Replaces the whole list with the new item's records instead of appending to
                    // it.
                    data.clear();
                    data.addAll(listBeans);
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
                confirm();
                break;
        }
    }

    private void confirm() {
        dialog.show();
        DataManager dataManager = new DataManager(this);
        // The order id goes in the query string and the body is left empty.
        Observable<String> observable = dataManager.loadPostJsonInfoWithJson(
                "http://test.example/a/api/wms/storedraw/confirm?id=" + storeDraw.getId(),
                "");
        observable.subscribe(new HttpSubscriber<String>() {
            @Override
            public void onNext(String s) {
                dialog.dismiss();
                BaseResponse baseResponse = JSONObject.parseObject(s, BaseResponse.class);
                if (baseResponse.getCode() == 0) {
                    ToastUtils.showLong(baseResponse.getMsg());
                    // RESULT_OK tells the calling screen that the order was posted before this
                    // screen closes.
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
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the order so onCreate can put it back in the shared model after the activity is
        // rebuilt.
        outState.putSerializable("storeDraw", storeDraw);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared model, so after this point the order survives only through the saved
        // state.
        OverallFinal.getInstance().clear();
    }

}
