/*
 * Shows one store move for confirmation and posts it. The move header arrives as JSON in the
 * "storeMove" intent extra. The "id" extra fetches the move's items into a grid, and the selected
 * grid item's id fetches its receiving work entries into the list below. click_grid tracks the
 * grid selection and is read by both the grid adapter and the network callbacks. Tapping a work
 * entry opens WareMoveReceiveAddActivity read-only through OverallFinal, and the posting button
 * sends a confirm request for the move.
 */
package com.ralrator.ifms.stockControl;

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

public class WareMoveReceiveConfirmActivity extends BaseActivity implements View.OnClickListener {
    private static final int REQUEST_ADD = 1000;
    private GridView gridView;
    private ListView listView;
    /**
     * Move items shown in the grid. getMoveInfo replaces its contents and getWorkList fills each
     * item's takeList.
     */
    private List<StoreMoveItem> gridData = new ArrayList<>();
    private CommonAdapter<StoreMoveItem> commonAdapterGrid;
    private TextView tvMoveOrder;
    private TextView tvMoveStatus;
    private TextView tvFactoryName;
    private TextView tvMoveType;
    private TextView tvOutWare;
    private TextView tvInWare;
    private TextView tvMaterialId;
    private TextView tvMaterialName;
    private TextView tvOutNum;
    private TextView tvInNum;

    private TextView btnAdd;
    /**
     * Index into gridData of the selected grid cell. It starts at 0, so the first item is selected
     * and its works loaded once the items arrive.
     */
    private int click_grid = 0;
    private CommonAdapter<StoreMoveItemIn> commonAdapter;
    /**
     * Work entries of the selected item, backing the list adapter.
     */
    private List<StoreMoveItemIn> data = new ArrayList<>();

    private String moveId;
    String itemId;

    private Dialog dialog;
    StoreMove storeMove;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ware_move_receive);
        setCustomActionBar();
        setTitle("移库确认");
        initView();
        initGrid();
        initList();
    }

    private void initView() {
        dialog = ProgressUtil.createDialog(this, "请稍候");
        this.scan.setVisibility(View.INVISIBLE);
        this.add.setVisibility(View.GONE);
        tvMoveOrder = findViewById(R.id.tvMoveOrder);
        tvMoveStatus = findViewById(R.id.tvMoveStatus);
        tvFactoryName = findViewById(R.id.tvFactoryName);
        tvMoveType = findViewById(R.id.tvMoveType);
        tvOutWare = findViewById(R.id.tvOutWare);
        tvInWare = findViewById(R.id.tvInWare);
        tvMaterialId = findViewById(R.id.tvMaterialId);
        tvMaterialName = findViewById(R.id.tvMaterialName);
        tvOutNum = findViewById(R.id.tvOutNum);
        tvInNum = findViewById(R.id.tvInNum);
        // The btnAdd field holds the btnSave view, relabelled as the posting button, while the
        // view with id btnAdd is hidden.
        btnAdd = findViewById(R.id.btnSave);
        btnAdd.setOnClickListener(this);
        btnAdd.setText("过账");
        findViewById(R.id.btnAdd).setVisibility(View.GONE);

        // moveId keys the item request in getMoveInfo, while save uses the id from the parsed
        // storeMove instead.
        moveId = getIntent().getStringExtra("id");

        storeMove = new StoreMove();
        // The header is parsed from the JSON text in the "storeMove" extra, replacing the object
        // made on the line above.
        storeMove = JSONObject.parseObject(getIntent().getStringExtra("storeMove"), StoreMove.class);
        tvMoveOrder.setText(MyStringUtils.isNull("移库单号：", storeMove.getId(), ""));
        tvFactoryName.setText(MyStringUtils.isNull("移库工厂：", storeMove.getCompanyName(), ""));
        tvMoveType.setText(MyStringUtils.isNull("移库类型：", storeMove.getMoveTypeName(), ""));
        tvOutWare.setText(MyStringUtils.isNull("出库仓库：", storeMove.getOutWareName(), ""));
        tvInWare.setText(MyStringUtils.isNull("入库仓库：", storeMove.getInWareName(), ""));
        tvMoveStatus.setText(MyStringUtils.isNull(storeMove.getMoveStatusName(), ""));
    }

    private void initGrid() {
        // Only starts an asynchronous request. Its callback calls commonAdapterGrid, so the
        // adapter created below must exist by the time the response is handled.
        getMoveInfo();
        gridView = findViewById(R.id.grid);
        commonAdapterGrid = new CommonAdapter<StoreMoveItem>(this, gridData, R.layout.item_grid_text) {
            @Override
            public void convert(ViewHolder holder, StoreMoveItem bean) {
                holder.setText(R.id.tv, MyStringUtils.getMaterialNameForTitle(bean.getMaterialName()));
                // The selected cell also drives the detail text views, so each redraw of the grid
                // refreshes them from the item at click_grid; other cells are just deselected.
                if (gridData.size() > 0) {
                    if (click_grid == holder.getPosition()) {
                        holder.getConvertView().findViewById(R.id.tv).setSelected(true);
                        tvMaterialId.setText(MyStringUtils.isNull("产品编码:", bean.getMaterialId(), ""));
                        tvMaterialName.setText(MyStringUtils.isNull("产品名称:", bean.getMaterialName(), ""));
                        tvOutNum.setText(MyStringUtils.isNull("移库数量:", bean.getMaterialNum(), ""));
                        tvInNum.setText(MyStringUtils.isNull("收货数量:", bean.getTakeNum(), ""));
                    } else {
                        holder.getConvertView().findViewById(R.id.tv).setSelected(false);
                    }
                }
            }
        };
        gridView.setAdapter(commonAdapterGrid);
        // Clicking the already selected cell does nothing. Otherwise the selection moves, the grid
        // is redrawn to update highlighting and details, and the newly selected item's works are
        // fetched.
        gridView.setOnItemClickListener((parent, view, position, id) -> {
            if (click_grid != position) {
                click_grid = position;
                commonAdapterGrid.notifyDataSetChanged();
                getWorkList(gridData.get(click_grid).getId());
            }
        });
    }

    private void initList() {
        listView = findViewById(R.id.list);
        commonAdapter = new CommonAdapter<StoreMoveItemIn>(this, data, R.layout.item_ware_move_confirm_item) {
            @Override
            public void convert(ViewHolder holder, StoreMoveItemIn bean) {
                int itemPosition = holder.getPosition();
                // Rows are numbered from 1 by position, so the row at position 0 reads 作业1.
                holder.setText(R.id.tvWorkIndex, "作业" + (itemPosition + 1));
                holder.setText(R.id.tvPlaceCode, MyStringUtils.isNull("储位：", bean.getPlaceCode(), ""));
                // The quantity label passes "0" as its fallback, unlike the other labels.
                holder.setText(R.id.tvNum, MyStringUtils.isNull("数量：", bean.getMaterialNum(), "0"));

                holder.setOnClickListener(R.id.llDetail, arg0 -> {
                    // The tapped work entry goes through the shared mode2 slot, which
                    // WareMoveReceiveAddActivity reads. "S" opens that screen read-only, and it is
                    // started without a result because nothing is returned.
                    OverallFinal.getInstance().setMode2(bean);
                    startActivity(new Intent(WareMoveReceiveConfirmActivity.this, WareMoveReceiveAddActivity.class)
                            .putExtra("itemId", itemId)
                            .putExtra("actionType", "S")
                            .putExtra("inWare", storeMove.getInWare()));
                });
            }
        };
        listView.setAdapter(commonAdapter);
    }


    private void getMoveInfo() {
        // Posts the move id as JSON. On code 0 the grid list is replaced and the works of the item
        // at click_grid are requested; otherwise the server message is toasted.
        JSONObject mode1 = new JSONObject();
        mode1.put("moveId", moveId);
        DataManager dataManager = new DataManager(this);
        Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://wms.example/a/api/wms/storemove/itemList", mode1.toJSONString());
        observable.subscribe(new HttpSubscriber<String>() {

            @Override
            public void onNext(String result) {
                BaseResponsePage<StoreMoveItem> baseResponse = JSONObject.parseObject(result, new TypeReference<BaseResponsePage<StoreMoveItem>>() {
                });
                if (baseResponse.getCode() == 0) {
                    List<StoreMoveItem> listBeans = baseResponse.getData().getList();
                    gridData.clear();
                    gridData.addAll(listBeans);
                    commonAdapterGrid.notifyDataSetChanged();
                    // If the response has no items, no work request is sent and the list keeps
                    // whatever entries it already had.
                    if (gridData != null && gridData.size() > 0)
                        getWorkList(gridData.get(click_grid).getId());
                } else {
                    ToastUtils.showLong(baseResponse.getMsg());
                }
            }
        });
    }

    /**
     * Posts the item id. On code 0 it rebuilds each grid item's takeList by matching a work's
     * materialId to the item's materialCode, then shows every returned work in the list. For
     * example, with items whose materialCodes are A and B and works with materialIds A, A and B,
     * item A gets two works, item B gets one, and the list shows all three.
     */
    private void getWorkList(String itemId) {
        JSONObject mode1 = new JSONObject();
        mode1.put("itemId", itemId);
        DataManager dataManager = new DataManager(this);
        Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://wms.example/a/api/wms/storemove/itemListForItemId", mode1.toString());
        observable.subscribe(new HttpSubscriber<String>() {

            @Override
            public void onNext(String t) {
                BaseResponsePage<StoreMoveItemIn> baseResponse = JSONObject.parseObject(t, new TypeReference<BaseResponsePage<StoreMoveItemIn>>() {
                });
                if (baseResponse.getCode() == 0) {
                    for (int i = 0; i < gridData.size(); i++) {
                        // Each item's takeList is replaced with a fresh list first, so repeated
                        // responses don't pile up duplicates.
                        gridData.get(i).setTakeList(new ArrayList<>());
                        for (StoreMoveItemIn workBean : baseResponse.getData().getList()) {
                            if (workBean.getMaterialId().equals(gridData.get(i).getMaterialCode())) {
                                gridData.get(i).getTakeList().add(workBean);
                            }
                        }
                    }

                    List<StoreMoveItemIn> listBeans = baseResponse.getData().getList();
                    data.clear();
                    data.addAll(listBeans);
                    commonAdapter.notifyDataSetChanged();
                } else {
                    ToastUtils.showLong(baseResponse.getMsg());
                }
            }
        });
    }

    /**
     * Shows the progress dialog, then posts a confirm request with the move id as an "id" query
     * parameter. The dialog is dismissed on both error and response. On code 0 the server message
     * is toasted and the screen finishes with RESULT_OK; any other code only toasts the message
     * and keeps the screen open.
     */
    private void save() {
        dialog.show();
        try {
            DataManager dataManager = new DataManager(this);
            Observable<String> observable = dataManager.loadPostJsonInfo("http://wms.example/a/api/wms/storemove/confirm" + "?id=" + storeMove.getId());
            observable.subscribe(new HttpSubscriber<String>() {
                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    dialog.dismiss();
                }

                @Override
                public void onNext(String t) {
                    dialog.dismiss();
                    BaseResponse baseResponse = JSONObject.parseObject(t, BaseResponse.class);
                    if (baseResponse.getCode() == 0) {
                        ToastUtils.showLong(baseResponse.getMsg());
                        setResult(RESULT_OK);
                        finish();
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
    public void onClick(View arg0) {
        // Only the posting button is handled, and its view id is btnSave.
        if (arg0.getId() == R.id.btnSave) {
            //过账
            save();
        }
    }

}
