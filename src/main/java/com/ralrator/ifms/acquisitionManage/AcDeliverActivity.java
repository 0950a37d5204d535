/*
 * Shows one material draw order from the shared OverallFinal holder: a grid of its items, a detail
 * panel for the selected item, and a list of that item's takes. getGrid loads the items by draw id
 * and then calls getList for the item at click_grid. A grid click moves click_grid, redraws the
 * grid so the selected cell refills the detail panel, and reloads the takes. Editing, adding and
 * deleting all act on the item at click_grid; a delete posts the remaining takes and reloads. An
 * EventBus event reloads the takes on return, and onDestroy clears the shared holder and
 * unregisters.
 */
package com.ralrator.ifms.acquisitionManage;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.TimePickerView;
import com.ixvinor.util.ProgressUtil;
import com.ixvinor.util.StringUtil;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.ralrator.ifms.BaseActivity;
import com.ralrator.ifms.CommonAdapter;
import com.ralrator.ifms.R;
import com.ralrator.ifms.ViewHolder;
import com.ralrator.ifms.bean.Bean;
import com.ralrator.ifms.models.BaseResponsePage;
import com.ralrator.ifms.models.StoreDraw;
import com.ralrator.ifms.models.StoreDrawItem;
import com.ralrator.ifms.models.StoreDrawTake;
import com.ralrator.ifms.net.DataManager;
import com.ralrator.ifms.net.HttpSubscriber;
import com.ralrator.ifms.select.SelectStoreDrawWareActivity;
import com.ralrator.ifms.utils.MyStringUtils;
import com.ralrator.ifms.utils.OverallFinal;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;

/**
 * 领料出库
 */
public class AcDeliverActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout llConfirmDate;
    TextView tvConfirmDate;
    private TimePickerView pvTime;
    /**
     * The order read from the shared holder in initView; the grid request takes its drawId from
     * it, and it is put into the saved-state bundle so a rebuilt activity can restore it.
     */
    private StoreDraw storeDraw;
    private Dialog dialog;
    AlertDialog mCustomDialog = null;
    /**
     * Backing list of gridAdapter; it is cleared and refilled in place so the adapter keeps seeing
     * the same list object.
     */
    List<StoreDrawItem> gridData = new ArrayList<>();
    /**
     * Index into gridData of the selected item, starting at 0 so the first item is selected once
     * the grid loads; the list adapter, the add button, the edit screen and the event handler all
     * use it to find the current item.
     */
    int click_grid = 0;
    private ListView listView;
    /**
     * Backing list of commonAdapter, holding the takes of the selected item only; getList replaces
     * its contents in place.
     */
    private List<StoreDrawTake> data = new ArrayList<>();
    private CommonAdapter<StoreDrawTake> commonAdapter;
    private CommonAdapter<StoreDrawItem> gridAdapter;
    private GridView gridView;
    private TextView tvOrderNum;
    private TextView tvWareName;
    private TextView tvLineWare;
    private TextView tvCreateBy;
    private TextView tvMaterialName;
    private TextView tvMaterialId;
    private TextView tvSpecs;
    private TextView tvModel;
    private TextView tvUnit;
    private TextView tvWeight;
    private TextView tvShape;
    private TextView tvPackage;
    private TextView tvLogo;
    private TextView tvVendorName;
    private TextView tvCustomerName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ac_deliver);
        EventBus.getDefault().register(this);
        setCustomActionBar();
        setTitle("领料出库");
        // Built again (a turn of the device), the order comes from the saved state: onDestroy has
        // cleared the shared model, or a click has put another record there.
        if (savedInstanceState != null) {
            OverallFinal.getInstance().setModel(savedInstanceState.getSerializable("storeDraw"));
        }
        // initView must run first, because it sets storeDraw and dialog, and getGrid, called from
        // initGrid, reads both.
        initView();
        initGrid();
        initList();
    }

    private void initView() {
        add.setVisibility(View.INVISIBLE);
        scan.setVisibility(View.INVISIBLE);
        // The cast assumes the holder contains a StoreDraw here, either placed there by the
        // calling screen or restored from the bundle in onCreate.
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
        tvConfirmDate = findViewById(R.id.tvConfirmDate);
        llConfirmDate = findViewById(R.id.llConfirmDate);
        llConfirmDate.setVisibility(View.VISIBLE);
        llConfirmDate.setOnClickListener(this);
        tvOrderNum.setText(MyStringUtils.isNull(storeDraw.getId(), ""));
        tvWareName.setText(MyStringUtils.isNull("领料仓库：", storeDraw.getDrawWareName(), ""));
        tvLineWare.setText(MyStringUtils.isNull("领料线边仓：", storeDraw.getLine(), ""));
        tvCreateBy.setText(MyStringUtils.isNull("建单人：", storeDraw.getCreateName(), ""));
    }

    private void initGrid() {
        getGrid();
        gridView = findViewById(R.id.grid);
        gridAdapter = new CommonAdapter<StoreDrawItem>(this, gridData, R.layout.item_grid_text) {
            @Override
            public void convert(final ViewHolder holder, StoreDrawItem bean) {
                holder.setText(R.id.tv, MyStringUtils.getMaterialNameForTitle(bean.getMaterialName()));
                // convert runs for each visible cell; only the cell at click_grid marks itself
                // selected and writes the detail text views, so calling notifyDataSetChanged after
                // click_grid changes both moves the highlight and refreshes the panel.
                if (gridData.size() > 0) {
                    if (click_grid == holder.getPosition()) {
                        holder.getConvertView().findViewById(R.id.tv).setSelected(true);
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
                        holder.getConvertView().findViewById(R.id.tv).setSelected(false);
                    }
                }
            }
        };
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener((parent, view, position, id) -> {
            // Clicking the already selected cell does nothing, so no repeat request is sent;
            // otherwise the grid is redrawn and the new item's takes are fetched.
            if (click_grid != position) {
                click_grid = position;
                gridAdapter.notifyDataSetChanged();
                getList(gridData.get(click_grid).getId());
            }
        });
    }

    private void getGrid() {
        // The progress dialog is dismissed in both onNext and onError, so it closes whether the
        // request succeeds or fails.
        dialog.show();
        JSONObject json = new JSONObject();
        json.put("drawId", storeDraw.getId());
        Observable<String> observable = new DataManager(this).loadPostJsonInfoWithJson("http://wms.example/a/api/wms/storedraw/itemList", json.toJSONString());
        observable.subscribe(new HttpSubscriber<String>() {
            @Override
            public void onNext(String s) {
                dialog.dismiss();
                BaseResponsePage<StoreDrawItem> baseResponse = JSONObject.parseObject(s, new TypeReference<BaseResponsePage<StoreDrawItem>>() {
                });
                if (baseResponse.getCode() == 0) {
                    List<StoreDrawItem> listBeans = baseResponse.getData().getList();
                    gridData.clear();
                    gridData.addAll(listBeans);
                    gridAdapter.notifyDataSetChanged();
                    // The add button gets its listener only here, once at least one item has
                    // loaded, so for an order with no items the add button has nothing to act on
                    // and getList is not called.
                    if (gridData != null && gridData.size() > 0) {
                        // On first load click_grid is 0, so the takes of the first item are
                        // fetched.
                        getList(gridData.get(click_grid).getId());
                        findViewById(R.id.btnAdd).setOnClickListener(AcDeliverActivity.this::onClick);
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
        commonAdapter = new CommonAdapter<StoreDrawTake>(this, data, R.layout.item_ac_deliver) {
            @Override
            public void convert(final ViewHolder holder, final StoreDrawTake bean) {
                // Rows are numbered from 1: position 0 shows as 作业1, position 2 as 作业3.
                holder.setText(R.id.tvTitle, "作业" + (holder.getPosition() + 1));
                // The place code is shown after the selected item's ware name, joined by a dash,
                // e.g. ware W1 and place A03 show as W1-A03.
                holder.setText(R.id.tvPlaceCode, gridData.get(click_grid).getWareName() + "-" + bean.getPlaceCode());
                holder.setText(R.id.tvNum, MyStringUtils.isNull(bean.getMaterialNum(), ""));
                holder.setOnClickListener(R.id.llEdit, view -> {
                    // The take and the item's list of takes are handed to the edit screen through
                    // the shared OverallFinal holder; operateFlag "U" opens it for editing.
                    OverallFinal.getInstance().setModel(bean);
                    OverallFinal.getInstance().setMode2(data);
                    startActivity(new Intent(AcDeliverActivity.this, AddAcDeliverWorkActivity.class)
                            .putExtra("handleDate", tvConfirmDate.getText().toString())
                            .putExtra("ableNum", gridData.get(click_grid).getAbleNum())
                            .putExtra("itemId", gridData.get(click_grid).getId())
                            .putExtra("operateFlag", "U"));
                });
                holder.setOnClickListener(R.id.llDelete, view -> {
                    mCustomDialog = null;
                    AlertDialog.Builder builder = new AlertDialog.Builder(AcDeliverActivity.this);
                    builder.setMessage("确定要删除作业记录吗?")
                            .setCancelable(false)
                            .setPositiveButton("是", (dialog, id) -> delete(holder.getPosition()))
                            .setNegativeButton("否", (dialog, id) -> dialog.cancel());
                    mCustomDialog = builder.create();
                    mCustomDialog.show();
                });
            }
        };
        listView.setAdapter(commonAdapter);
    }

    private void getList(String itemId) {
        // Shared by the first grid load, grid clicks, a successful delete and the return event;
        // each call fully replaces data with the server's list for itemId.
        dialog.show();
        JSONObject json = new JSONObject();
        json.put("itemId", itemId);
        Observable<String> observable = new DataManager(this).loadPostJsonInfoWithJson("http://wms.example/a/api/wms/storedraw/takeList", json.toJSONString());
        observable.subscribe(new HttpSubscriber<String>() {
            @Override
            public void onNext(String s) {
                dialog.dismiss();
                BaseResponsePage<StoreDrawTake> baseResponse = JSONObject.parseObject(s, new TypeReference<BaseResponsePage<StoreDrawTake>>() {
                });
                if (baseResponse.getCode() == 0) {
                    List<StoreDrawTake> listBeans = baseResponse.getData().getList();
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

    final void delete(int position) {
        // The removed take is sent only by its absence: the server receives the full remaining
        // list, so it is dropped from a copy of the list before the request is built.
        List<StoreDrawTake> takeList = new ArrayList<>(data);
        // remove(int) drops by index: with takes [t0, t1, t2] and position 1, takeList becomes
        // [t0, t2].
        takeList.remove(position);
        StoreDrawItem draw = gridData.get(click_grid);
        JSONObject json = new JSONObject();
        try {
            // The copy holds the same take objects as data, so marking each remaining take with
            // "save" also changes those takes in data until the list is reloaded.
            for (StoreDrawTake take : takeList) {
                take.setOperFlag("save");
            }
            json.put("id", draw.getId());
            json.put("drawId", draw.getDrawId());
            // The handle date is taken from the item record, not from the date picked in
            // tvConfirmDate.
            json.put("handleDate", draw.getHandleDate());
            json.put("takeList", takeList);
            Observable<String> observable = new DataManager(this).loadPostJsonInfoWithJson("http://wms.example/a/api/wms/storedraw/takeedit", json.toJSONString());
            observable.subscribe(new HttpSubscriber<String>() {
                @Override
                public void onNext(String s) {
                    BaseResponsePage<StoreDrawItem> baseResponse = JSONObject.parseObject(s, new TypeReference<BaseResponsePage<StoreDrawItem>>() {
                    });
                    // On success the list is not edited locally; getList fetches the item's takes
                    // again, so the screen shows the server's state after the delete.
                    if (baseResponse.getCode() == 0) {
                        ToastUtils.showLong("保存成功");
                        getList(draw.getId());
                    } else {
                        ToastUtils.showLong(baseResponse.getMsg());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llConfirmDate:
                KeyboardUtils.hideSoftInput(AcDeliverActivity.this);
                // A new picker is built on each tap; the chosen date is written to tvConfirmDate
                // as yyyy-MM-dd, and that text is passed as handleDate to the add and edit
                // screens.
                pvTime = new TimePickerBuilder(this, (date, view) -> {
                    pvTime.dismiss();
                    tvConfirmDate.setText("" + StringUtil.getDateFormat(date, "yyyy-MM-dd"));
                }).build();
                pvTime.show();
                break;
            case R.id.btnAdd:
                // The selected item goes to the selection screen through the shared holder, and
                // its id and the date text go as extras; if no date was picked, the text passed is
                // whatever tvConfirmDate already shows.
                OverallFinal.getInstance().setModel(gridData.get(click_grid));
                startActivity(new Intent(this, SelectStoreDrawWareActivity.class)
                        .putExtra("handleDate", tvConfirmDate.getText().toString())
                        .putExtra("itemId", gridData.get(click_grid).getId()));
                break;
        }
    }

    /**
     * 添加完作业后跳转回来触发刷新
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(Bean bean) {
        // Only an event whose name is exactly 跳转 reloads the takes, for the item still selected at
        // click_grid; other Bean events are ignored.
        if ("跳转".equals(bean.getName())) {
            getList(gridData.get(click_grid).getId());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving storeDraw lets onCreate put it back into the shared holder before initView reads
        // it, since onDestroy clears the holder.
        outState.putSerializable("storeDraw", storeDraw);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The holder is cleared on every destroy, including one followed by a rebuild; a screen
        // opened later that expects its contents will find them empty.
        OverallFinal.getInstance().clear();
        // Unregistering only when registered avoids an EventBus error if registration did not
        // happen.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

}
