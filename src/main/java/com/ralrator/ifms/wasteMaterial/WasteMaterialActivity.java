/*
 * Shows one waste store-out order, fetched by the "id" extra. The screen has a header, a grid with
 * one cell per order item, and a list of the work records for the selected item. getGrid loads the
 * order and fills the item grid. It then calls initList for the item at click_grid, which loads
 * that item's work records. Tapping another grid cell changes click_grid and reloads the record
 * list. Records are added or edited in AddWasteMaterialWorkActivity, started with request code
 * SAVE. When that screen returns RESULT_OK, or after a successful delete, everything is reloaded
 * through initList1. post confirms the weight for the selected item.
 */
package com.ralrator.ifms.wasteMaterial;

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
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.ralrator.ifms.BaseActivity;
import com.ralrator.ifms.CommonAdapter;
import com.ralrator.ifms.R;
import com.ralrator.ifms.ViewHolder;
import com.ralrator.ifms.models.BaseResponse;
import com.ralrator.ifms.models.BaseResponseObject;
import com.ralrator.ifms.models.Store;
import com.ralrator.ifms.models.StoreOutItem;
import com.ralrator.ifms.models.WasteStoreWorkInfo;
import com.ralrator.ifms.net.DataManager;
import com.ralrator.ifms.net.HttpSubscriber;
import com.ralrator.ifms.utils.MyStringUtils;
import com.ralrator.ifms.utils.OverallFinal;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

public class WasteMaterialActivity extends BaseActivity {
    private CommonAdapter<WasteStoreWorkInfo> commonAdapter;
    private GridView gridView;
    private AlertDialog mCustomDialog = null;
    private ListView listView;
    TextView product_order, ok_status, business_type, car_id, driver;
    private TextView material_num, material_name, all_num, status_num, unitName;
    CommonAdapter<StoreOutItem> commonAdapter1;
    /**
     * Items of the loaded order, backing the grid. It is cleared and refilled in place so
     * commonAdapter1 keeps seeing the same list.
     */
    List<StoreOutItem> data1 = new ArrayList<>();
    /**
     * Index into data1 of the selected item. It starts at the first item and is not reset when the
     * order is reloaded. The add, edit and confirm actions all read the item at this index.
     */
    int click_grid = 0;
    /**
     * Request code shared by the add and edit launches. onActivityResult reloads only for this
     * code.
     */
    private static final int SAVE = 1000;
    /**
     * Work records of the selected item. getList refills this list in place, and each adapter
     * built by initList shows it.
     */
    private List<WasteStoreWorkInfo> data = new ArrayList<>();
    private String id;
    Dialog dialog;
    Store dataBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_waste_material);
        setCustomActionBar();
        setTitle("出库作业");
        // Shared OverallFinal state is cleared before this screen starts loading.
        OverallFinal.getInstance().clear();
        initView();
        initList1();
    }

    private void initView() {
        add.setVisibility(View.GONE);
        scan.setVisibility(View.GONE);
        dialog = ProgressUtil.createDialog(this, "请稍候");
        id = getIntent().getStringExtra("id");
        product_order = findViewById(R.id.product_order);
        ok_status = findViewById(R.id.ok_status);
        business_type = findViewById(R.id.business_type);
        car_id = findViewById(R.id.car_id);
        driver = findViewById(R.id.driver);
        material_num = findViewById(R.id.material_num);
        material_name = findViewById(R.id.material_name);
        all_num = findViewById(R.id.all_num);
        status_num = findViewById(R.id.status_num);
        unitName = findViewById(R.id.unitName);
    }

    /**
     * Runs at creation, after a successful delete and after a saved add or edit. Each run
     * refetches the order and rebuilds the grid adapter.
     */
    private void initList1() {
        // The request starts before gridView and commonAdapter1 are assigned below. Its response
        // callback then uses both of them.
        getGrid();
        gridView = findViewById(R.id.grid);

        commonAdapter1 = new CommonAdapter<StoreOutItem>(this, data1, R.layout.item_grid_text) {
            @Override
            public void convert(ViewHolder holder, StoreOutItem bean) {
                holder.setText(R.id.tv, "产品" + (holder.getPosition() + 1));
                if (data1.size() > 0) {
                    // Drawing the selected cell also fills the detail TextViews with that item's
                    // fields. notifyDataSetChanged on this adapter therefore refreshes the detail
                    // panel too.
                    if (click_grid == holder.getPosition()) {
                        holder.getConvertView().findViewById(R.id.tv).setSelected(true);
                        material_num.setText(StringUtils.isTrimEmpty(bean.getMaterialId()) ? "产品编码:" : "产品编码:" + bean.getMaterialId());
                        material_name.setText(StringUtils.isTrimEmpty(bean.getMaterialName()) ? "" : bean.getMaterialName());
                        all_num.setText(StringUtils.isTrimEmpty(String.valueOf(bean.getMaterialNum())) ? "总数量:" : "总数量:" + bean.getMaterialNum());
                        status_num.setText(StringUtils.isTrimEmpty(String.valueOf(bean.getTobeTookNum())) ? "未作业数量:" : "未作业数量:" + bean.getTobeTookNum());
                        unitName.setText(StringUtils.isTrimEmpty(bean.getMaterialUnit()) ? "计量单位:" : "计量单位:" + bean.getMaterialUnit());
                    } else {
                        holder.getConvertView().findViewById(R.id.tv).setSelected(false);
                    }
                }

            }
        };
        gridView.setAdapter(commonAdapter1);
        // Tapping the already selected cell does nothing. Tapping another cell marks it, redraws
        // the grid so the details update, and loads that item's work records.
        gridView.setOnItemClickListener((parent, view, position, id) -> {
            if (click_grid != position) {
                click_grid = position;
                commonAdapter1.notifyDataSetChanged();
                initList(data1.get(click_grid).getId());
            }
        });
    }

    /**
     * Fetches the order by id. On code 0 it fills the header and replaces data1. When there is at
     * least one item, it loads the work records for the item at click_grid.
     */
    private void getGrid() {
        JSONObject json = new JSONObject();
        dialog.show();
        try {
            json.put("id", id);
            DataManager dataManager = new DataManager(this);
            Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://wms.example/a//api/wms/storeout/getWasteStoreOutById", json.toString());
            observable.subscribe(new HttpSubscriber<String>() {
                @Override
                public void onNext(String s) {
                    dialog.dismiss();
                    BaseResponseObject<Store> baseResponse = JSONObject.parseObject(s, new TypeReference<BaseResponseObject<Store>>() {
                    });
                    if (baseResponse.getCode() == 0) {
                        // Each header field shows only its label when the value is blank. The
                        // order type is the exception: it falls back to a fixed placeholder text.
                        product_order.setText(StringUtils.isTrimEmpty(baseResponse.getData().getOrderTypeName()) ? "未知类型订单：" : baseResponse.getData().getOrderTypeName());
                        business_type.setText(StringUtils.isTrimEmpty(baseResponse.getData().getServiceTypeName()) ? "业务类型：" : "业务类型：" + baseResponse.getData().getServiceTypeName());
                        car_id.setText(StringUtils.isTrimEmpty(baseResponse.getData().getPlateNum()) ? "车牌号：" : "车牌号：" + baseResponse.getData().getPlateNum());
                        driver.setText(StringUtils.isTrimEmpty(baseResponse.getData().getDriverName()) ? "司机：" : "司机：" + baseResponse.getData().getDriverName());
                        ok_status.setVisibility(View.GONE);
                        dataBean = baseResponse.getData();
                        List<StoreOutItem> listBeans = baseResponse.getData().getStoreOut();
                        data1.clear();
                        data1.addAll(listBeans);
                        commonAdapter1.notifyDataSetChanged();

                        if (listBeans.size() > 0) {
                            // click_grid keeps its old value here. After a reload, the same
                            // position stays selected, and its work list is loaded again.
                            initList(listBeans.get(click_grid).getId());

                            // The add and confirm buttons get their listeners only when the order
                            // has items. The listeners read click_grid when tapped, so they always
                            // act on the currently selected item.
                            findViewById(R.id.add_work).setOnClickListener(view ->
                                    startActivityForResult(new Intent(WasteMaterialActivity.this, AddWasteMaterialWorkActivity.class)
                                            .putExtra("operateFlag", "A")
                                            .putExtra("id", data1.get(click_grid).getId())
                                            .putExtra("materialId", data1.get(click_grid).getMaterialId())
                                            .putExtra("materialName", data1.get(click_grid).getMaterialName())
                                            .putExtra("materialUnit", data1.get(click_grid).getMaterialUnit())
                                            .putExtra("tobeTookNum", data1.get(click_grid).getTobeTookNum().toString()), SAVE));
                            findViewById(R.id.post).setOnClickListener(view ->
                                    post());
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
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the record request, then builds a new list adapter over the shared data list. The
     * getList callback uses listView and commonAdapter, which are assigned after that call.
     */
    final void initList(String id) {
        getList(id);
        listView = findViewById(R.id.list);
        commonAdapter = new CommonAdapter<WasteStoreWorkInfo>(this, data, R.layout.item_stock_out_work) {
            @Override
            public void convert(ViewHolder holder, WasteStoreWorkInfo bean) {
                // Records are numbered by list position, starting at 1.
                holder.setText(R.id.tvTitle, "作业" + (holder.getPosition() + 1));
                holder.setText(R.id.tvNum, MyStringUtils.isNull("作业数量：", bean.getWorkNum(), ""));
                holder.setText(R.id.tvPieceNum, MyStringUtils.isNull("作业件数：", bean.getWorkJnum(), ""));
                holder.setText(R.id.tvWareName, MyStringUtils.isNull("发货仓库：", bean.getWare(), ""));
                holder.setText(R.id.tvDelivery, MyStringUtils.isNull("发货员：", bean.getDelivery(), ""));
                // Edit reopens the add screen with this record as "info"; any flag other than "A" edits.
                holder.setOnClickListener(R.id.llEdit, v ->
                        startActivityForResult(new Intent(WasteMaterialActivity.this, AddWasteMaterialWorkActivity.class)
                                .putExtra("operateFlag", "U")
                                .putExtra("id", data1.get(click_grid).getId())
                                .putExtra("materialId", data1.get(click_grid).getMaterialId())
                                .putExtra("materialName", data1.get(click_grid).getMaterialName())
                                .putExtra("materialUnit", data1.get(click_grid).getMaterialUnit())
                                .putExtra("tobeTookNum", data1.get(click_grid).getTobeTookNum())
                                .putExtra("info", bean), SAVE));
                // Deleting needs confirmation. Only the positive button sends the delete, for this
                // row's record id.
                holder.setOnClickListener(R.id.llDelete, v -> {
                    mCustomDialog = new AlertDialog.Builder(WasteMaterialActivity.this)
                            .setMessage("确定要删除这条作业记录吗?")
                            .setPositiveButton("是", (dialog1, which) -> deleteItem(bean.getId()))
                            .setNegativeButton("否", (dialog1, which) -> dialog1.cancel())
                            .create();
                    mCustomDialog.show();
                });
            }
        };
        listView.setAdapter(commonAdapter);
    }


    /**
     * Loads the work records for one store-out item, sent as itemId. On success data is replaced
     * and the list scrolls back to the top.
     */
    private void getList(String id) {
        JSONObject json = new JSONObject();
        dialog.show();
        try {
            json.put("itemId", id);
            DataManager dataManager = new DataManager(this);
            Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://wms.example/a//api/wms/storeoutItem/wasteWorkListForItem", json.toString());
            observable.subscribe(new HttpSubscriber<String>() {
                @Override
                public void onNext(String s) {
                    dialog.dismiss();
                    BaseResponseObject<List<WasteStoreWorkInfo>> baseResponse = JSONObject.parseObject(s, new TypeReference<BaseResponseObject<List<WasteStoreWorkInfo>>>() {
                    });
                    if (baseResponse.getCode() == 0) {
                        List<WasteStoreWorkInfo> listBeans = baseResponse.getData();
                        data.clear();
                        // A null data payload leaves the list empty instead of failing.
                        if (listBeans != null) {
                            data.addAll(listBeans);
                        }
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
                    // On a failed load the list is emptied. This keeps records of the previously
                    // selected item from being shown under the new selection.
                    data.clear();
                    commonAdapter.notifyDataSetChanged();
                    ToastUtils.showLong(e.toString());
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes one work record by its own id. On code 0 the whole order is reloaded, so the grid
     * counts and the record list both reflect the removal.
     */
    private void deleteItem(String id) {
        JSONObject json = new JSONObject();
        dialog.show();
        try {
            json.put("id", id);
            DataManager dataManager = new DataManager(this);
            Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://wms.example/a//api/wms/storeout/deleteWasteOutTake", json.toString());
            observable.subscribe(new HttpSubscriber<String>() {
                @Override
                public void onNext(String s) {
                    dialog.dismiss();
                    BaseResponse baseResponse = JSONObject.parseObject(s, BaseResponse.class);
                    if (baseResponse.getCode() == 0) {
                        initList1();
                    }
                    // The server message is shown whenever present, for both success and failure
                    // codes.
                    if (baseResponse.getMsg() != null) {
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
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the selected item's id to the confirm-weight endpoint. Only the server message is
     * shown afterward, and no data is reloaded.
     */
    final void post() {
        JSONObject json = new JSONObject();
        dialog.show();
        try {
            json.put("id", data1.get(click_grid).getId());
            DataManager dataManager = new DataManager(this);
            Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://wms.example/a//api/wms/storeout/confirmWeight", json.toString());
            observable.subscribe(new HttpSubscriber<String>() {
                @Override
                public void onNext(String s) {
                    dialog.dismiss();
                    BaseResponse baseResponse = JSONObject.parseObject(s, BaseResponse.class);
                    ToastUtils.showLong(baseResponse.getMsg());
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a saved add or edit launched with SAVE triggers a reload. Cancelling the form
        // returns without RESULT_OK and leaves the lists unchanged.
        if (resultCode == RESULT_OK && requestCode == SAVE) {
            initList1();
        }
    }
}
