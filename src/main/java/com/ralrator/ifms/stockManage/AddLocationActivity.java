/*
 * Shows one inbound stock order so its items can be given storage locations. getGrid loads the
 * order header and its item list into the grid, and choosing a grid cell loads that item's
 * location rows into the list through getList. data1 holds the grid items, data holds the location
 * rows, and click_grid is the selected item's index; the grid adapter, the row buttons and onClick
 * all read that index. Adding or updating a location goes through AddLocationInfoActivity, and
 * removing one goes through deleteItem. After each successful change, getGrid(true) reloads the
 * order and refreshes only the location list of the current item.
 */
package com.ralrator.ifms.stockManage;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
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
import com.ralrator.ifms.models.BaseResponsePage;
import com.ralrator.ifms.models.Store;
import com.ralrator.ifms.models.StoreInItem;
import com.ralrator.ifms.net.DataManager;
import com.ralrator.ifms.net.HttpSubscriber;
import com.ralrator.ifms.utils.OverallFinal;
import com.ralrator.ifms.utils.T;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

/**
 * Handles clicks for the add_location and stock_in_work buttons. The add_location listener is
 * attached only after the first load that returns items.
 */
public class AddLocationActivity extends BaseActivity implements View.OnClickListener {
    private TextView product_order, ok_status, business_type, distributor, car_id, driver, supplyTel;
    private TextView price, material_num, material_name, all_num, status_num, unitName;
    /**
     * The order id taken from the intent extra "id". It is posted to the view request and passed
     * on to StockInWorkActivity.
     */
    private String id;
    /**
     * A single progress dialog shared by every request. A request chain shows it, and whichever
     * reply ends the chain dismisses it.
     */
    private Dialog dialog;
    /**
     * The delete confirmation dialog, reused while it is non-null. Either of its buttons sets it
     * back to null, so the next delete tap builds a fresh dialog.
     */
    AlertDialog mCustomDialog = null;

    private CommonAdapter<StoreInItem> commonAdapter, commonAdapter1;
    private ListView listView;
    private GridView gridView;
    private AlertDialog editDialog = null;
/**
 * Request code used for both the add launch and the update launch. onActivityResult reloads the
 * screen only for this code with RESULT_OK.
 */
private final static int SAVE = 1000;

    /**
     * Location rows of the selected item, backing the list adapter. Its contents are replaced in
     * place by getList.
     */
    private List<StoreInItem> data = new ArrayList<>();
    /**
     * Items of the order shown as grid cells, filled from the header's storeInItemList.
     */
    List<StoreInItem> data1 = new ArrayList<>();
    /**
     * Order header from the last successful getGrid. Its factoryCode is read when
     * AddLocationInfoActivity is launched.
     */
    Store dataBean;

    /**
     * Index into data1 of the selected cell. It starts at 0 and is kept across reloads.
     */
    int click_grid = 0;

    /**
     * Number of the latest location request; replies to earlier requests are ignored.
     */
    private int listRequest = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_location);
        setCustomActionBar();
        setTitle("入库定位");
        // OverallFinal is cleared here and again in onDestroy. The update button stores a row
        // there for AddLocationInfoActivity.
        OverallFinal.getInstance().clear();
        initView();
        initList1();
    }

    private void initView() {
        // Hides the inherited add and scan views from the action bar; this screen uses its own
        // buttons instead.
        add.setVisibility(View.INVISIBLE);
        scan.setVisibility(View.INVISIBLE);
        dialog = ProgressUtil.createDialog(this, "请稍候");
        id = getIntent().getStringExtra("id");
        product_order = findViewById(R.id.product_order);
        ok_status = findViewById(R.id.ok_status);
        business_type = findViewById(R.id.business_type);
        distributor = findViewById(R.id.distributor);
        car_id = findViewById(R.id.car_id);
        driver = findViewById(R.id.driver);
        supplyTel = findViewById(R.id.supplyTel);
        price = findViewById(R.id.price);
        material_num = findViewById(R.id.material_num);
        material_name = findViewById(R.id.material_name);
        all_num = findViewById(R.id.all_num);
        status_num = findViewById(R.id.status_num);
        unitName = findViewById(R.id.unitName);
        findViewById(R.id.stock_in_work).setOnClickListener(this);
    }

    /**
     * Requests the location rows for the item, then builds a new list adapter over the same data
     * list. It runs on the first load and on each grid selection, while reloads after a change
     * call getList alone and keep the existing adapter.
     */
    private void initList(String itemId, String materialId) {
        getList(itemId, materialId);
        listView = findViewById(R.id.list);
        commonAdapter = new CommonAdapter<StoreInItem>(this, data, R.layout.item_add_location) {
            @Override
            public void convert(ViewHolder holder, final StoreInItem bean) {
                holder.setText(R.id.sto_locate, "库位：" + bean.getPlaceCode());
                holder.setText(R.id.num, StringUtils.isTrimEmpty(String.valueOf(bean.getLocateNum())) ? "数量：" : "数量：" + bean.getLocateNum());

                // The update button stores the tapped row through setMode2 and launches with
                // operateFlag "U". The quantities and ids in the extras come from the selected
                // grid item data1[click_grid], not from the row.
                holder.setOnClickListener(R.id.up_location, v -> {
                    OverallFinal.getInstance().setMode2(bean);
                    StoreInItem bean11 = data1.get(click_grid);
                    startActivityForResult(new Intent(AddLocationActivity.this, AddLocationInfoActivity.class).putExtra("operateFlag", "U").putExtra("factoryCode", dataBean.getFactoryCode()).putExtra("material_num", bean11.getMaterialId()).putExtra("material_name", bean11.getMaterialName())
                            .putExtra("noLocatedNum", bean11.getTobeLocatedNum()).putExtra("isTookNum", bean11.getIsTookNum()).putExtra("isLocatedNum", bean11.getIsLocatedNum())
                            .putExtra("id", bean11.getId()), SAVE);
                });
                holder.setOnClickListener(R.id.delete_location, v -> {


                    // Only rows whose delFlag is "Y" can be deleted; any other value only shows a
                    // toast.
                    if (!"Y".equals(bean.getDelFlag())) {
                        ToastUtils.showLong("不可删除");
                        return;
                    }
                    if (mCustomDialog == null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(AddLocationActivity.this);
                        builder.setMessage("确定要删除定位吗?")
                                .setCancelable(false)
                                .setPositiveButton("是",
                                        (dialog, id) -> {
                                            // Sends the row's id and itemId with flag "D". A
                                            // successful reply triggers getGrid(true).
                                            deleteItem(bean.getId(), bean.getItemId());
                                            mCustomDialog = null;
                                        })
                                .setNegativeButton("否",
                                        (dialog, which) -> {
                                            dialog.cancel();
                                            mCustomDialog = null;
                                        });
                        mCustomDialog = builder.create();
                    }
                    mCustomDialog.show();
                });
                holder.setTag(R.id.delete_location, holder.getPosition());
            }
        };
        listView.setAdapter(commonAdapter);
    }

    /**
     * Starts the order load, then binds the grid adapter and the cell-click listener.
     */
    private void initList1() {
        getGrid(false);
        gridView = findViewById(R.id.grid);

        commonAdapter1 = new CommonAdapter<StoreInItem>(this, data1, R.layout.item_grid_text) {
            @SuppressLint("SetTextI18n")
            @Override
            public void convert(ViewHolder holder, StoreInItem bean) {
                // Cells are labelled by 1-based position, so the cell at position 0 reads "产品1".
                holder.setText(R.id.tv, "产品" + (holder.getPosition() + 1));
                if (data1.size() > 0) {
                    // Only the cell at click_grid fills the detail views below the grid; every
                    // other cell is just drawn as unselected.
                    if (click_grid == holder.getPosition()) {
                        // An item whose materialNum is "0" opens the quantity prompt. convert can
                        // run several times for the same cell, but showDialog reuses editDialog
                        // while it is non-null. Any other value drops the reference.
                        if ("0".equals(bean.getMaterialNum())) {
                            showDialog(bean.getId());
                        } else {
                            editDialog = null;
                        }
                        holder.getConvertView().findViewById(R.id.tv).setSelected(true);
                        material_num.setText(
                                StringUtils.isTrimEmpty(bean.getMaterialId()) ? "产品编码:" : "产品编码:" + bean.getMaterialId()
                        );
                        material_name.setText(StringUtils.isTrimEmpty(bean.getMaterialName()) ? "" : bean.getMaterialName());
                        all_num.setText(StringUtils.isTrimEmpty(String.valueOf(bean.getMaterialNum())) ? "总数量:" : "总数量:" + bean.getMaterialNum());
                        status_num.setText(StringUtils.isTrimEmpty(String.valueOf(bean.getIsLocatedNum())) ? "已定位数量:" : "已定位数量:" + bean.getIsLocatedNum());
                        unitName.setText(StringUtils.isTrimEmpty(bean.getMaterialUnit()) ? "计量单位:" : "计量单位:" + bean.getMaterialUnit());
                        price.setText(StringUtils.isTrimEmpty(bean.getPrice()) ? "价格" : "价格:" + bean.getPrice());
                    } else {
                        holder.getConvertView().findViewById(R.id.tv).setSelected(false);
                    }

                }
            }
        };
        gridView.setAdapter(commonAdapter1);

        gridView.setOnItemClickListener((parent, view, position, id) -> {
            // Tapping the cell that is already selected does nothing. A new selection redraws the
            // grid so the highlight and detail views move, then rebuilds the list for that item.
            if (click_grid != position) {
                click_grid = position;
                commonAdapter1.notifyDataSetChanged();
                initList(data1.get(click_grid).getId(), data1.get(click_grid).getMaterialId());
            }
        });


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_location:
                // Add uses the selected grid item with operateFlag "A". dataBean is set by then,
                // because this listener is attached only after getGrid succeeded with items.
                StoreInItem bean = data1.get(click_grid);
                startActivityForResult(new Intent(this, AddLocationInfoActivity.class).putExtra("factoryCode", dataBean.getFactoryCode()).putExtra("material_num", bean.getMaterialId()).putExtra("material_name", bean.getMaterialName())
                        .putExtra("noLocatedNum", bean.getTobeLocatedNum()).putExtra("id", bean.getId()).putExtra("isTookNum", bean.getIsTookNum()).putExtra("isLocatedNum", bean.getIsLocatedNum()).putExtra("operateFlag", "A"), SAVE);
                break;
           case R.id.stock_in_work:
               // Opening stock-in work needs the role "wms:storein:work"; without it only a toast
               // is shown.
               if ( !T.haveRole("wms:storein:work")){
                   ToastUtils.showLong("您没有该权限");
                   return;
               }
               startActivity(new Intent(this,StockInWorkActivity.class).putExtra("id",id));
                break;

        }
    }

    /**
     * isDel false is the first load: it builds the list adapter and attaches the add listener.
     * isDel true is a reload after a change and refreshes only the location rows of the item at
     * click_grid.
     */
    private void getGrid(boolean isDel) {
        JSONObject json = new JSONObject();
        dialog.show();

        try {
            json.put("id", id);
            DataManager dataManager = new DataManager(this);
            Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://test.server.example/a//api/wms/storein/view", json.toString());
            observable.subscribe(new HttpSubscriber<String>() {
                @Override
                public void onNext(String s) {
                    BaseResponseObject<Store> baseResponse = JSONObject.parseObject(s, new TypeReference<BaseResponseObject<Store>>() {
                    });
                    // Code 0 means success; any other code dismisses the progress dialog and shows
                    // the server message.
                    if (baseResponse.getCode() == 0) {

                        dataBean = baseResponse.getData();
                        product_order.setText(StringUtils.isTrimEmpty(dataBean.getOrderTypeName()) ? "" : dataBean.getOrderTypeName());
                        business_type.setText(StringUtils.isTrimEmpty(dataBean.getServiceTypeName()) ? "业务类型：" : "业务类型：" + dataBean.getServiceTypeName());
                        distributor.setText(StringUtils.isTrimEmpty(dataBean.getSupplyName()) ? "供应商：" : "供应商：" + dataBean.getSupplyName());
                        supplyTel.setText(StringUtils.isTrimEmpty(dataBean.getSupplyTel()) ? "供应商电话" : "供应商电话:" + dataBean.getSupplyTel());
                        car_id.setText(StringUtils.isTrimEmpty(dataBean.getPlateNum()) ? "车牌号：" : "车牌号：" + dataBean.getPlateNum());
                        driver.setText(StringUtils.isTrimEmpty(dataBean.getDriverName()) ? "司机：" : "司机：" + dataBean.getDriverName());
                        ok_status.setText("" + dataBean.getLocateStatusName());
                        // locateStatus "0", "1" and "2" pick the border drawable. null or any
                        // other value leaves the background unchanged.
                        if (dataBean.getLocateStatus() != null) {
                            switch (dataBean.getLocateStatus()) {
                                case "0":
                                    ok_status.setBackgroundResource(R.drawable.order_kind_border_no);
                                    break;
                                case "1":
                                    ok_status.setBackgroundResource(R.drawable.order_kind_border_part);
                                    break;
                                case "2":
                                    ok_status.setBackgroundResource(R.drawable.order_kind_border_complete);
                                    break;
                            }
                        }

                        final List<StoreInItem> listBeans = baseResponse.getData().getStoreInItemList();

                        // data1 is cleared even when the reply has no item list, so the grid
                        // empties rather than keeping the old items.
                        data1.clear();
                        if (listBeans != null) {
                            data1.addAll(listBeans);
                        }
                        commonAdapter1.notifyDataSetChanged();
                        // When items exist, the progress dialog stays up and getList's reply
                        // dismisses it. For example, getGrid shows the dialog, two items arrive,
                        // getList is sent, and its onNext dismisses the dialog.
                        if (listBeans != null && listBeans.size() > 0) {

                            if (isDel) {
                                getList(listBeans.get(click_grid).getId(), listBeans.get(click_grid).getMaterialId());
                            } else {
                                initList(listBeans.get(click_grid).getId(), listBeans.get(click_grid).getMaterialId());
                                findViewById(R.id.add_location).setOnClickListener(AddLocationActivity.this);
                            }
                        } else {
                            dialog.dismiss();
                        }
                    } else {
                        dialog.dismiss();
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
     * Each call takes a new number from listRequest, and replies carrying an older number are
     * ignored. For example, selecting cell 1 sends request 1 and cell 2 sends request 2; if reply
     * 1 arrives last, 1 != 2, so the list keeps cell 2's rows.
     */
    private void getList(String itemId, String materialId) {
        final int request = ++listRequest;
        JSONObject json = new JSONObject();
        try {
            json.put("itemId", itemId);
            json.put("materialId", materialId);
            DataManager dataManager = new DataManager(this);
            Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://test.server.example/a//api/wms/storeinItem/inLocateList", json.toString());
            observable.subscribe(new HttpSubscriber<String>() {
                @Override
                public void onNext(String s) {
                    // Dismissed before the staleness check, so a stale reply still hides the
                    // progress dialog.
                    dialog.dismiss();
                    if (request != listRequest) {
                        return;
                    }
                    BaseResponsePage<StoreInItem> baseResponse = JSONObject.parseObject(s, new TypeReference<BaseResponsePage<StoreInItem>>() {
                    });
                    if (baseResponse.getCode() == 0) {
                        List<StoreInItem> listBeans = baseResponse.getData().getList();
                        data.clear();
                        // Replaces the rows in place and scrolls back to the top, so the view does
                        // not stay at an offset left over from the previous item.
                        data.addAll(listBeans);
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
                    if (request != listRequest) {
                        return;
                    }
                    // On a current failure the list is emptied, so rows of the previously selected
                    // item are not left showing.
                    data.clear();
                    commonAdapter.notifyDataSetChanged();
                    ToastUtils.showLong(e.toString());
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /***
     * 撤销定位
     */
    final void deleteItem(String inId, String itemId) {
        // Posts the location id, its itemId and operateFlag "D" to the locate endpoint. The server
        // message is shown whether or not the call succeeded.
        JSONObject json = new JSONObject();
        dialog.show();
        try {
            json.put("id", inId);
            json.put("itemId", itemId);
            json.put("operateFlag", "D");
            DataManager dataManager = new DataManager(this);
            Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://test.server.example/a//api/wms/storeinItem/locate", json.toString());
            observable.subscribe(new HttpSubscriber<String>() {
                @Override
                public void onNext(String s) {
                    dialog.dismiss();
                    BaseResponse baseResponse = JSONObject.parseObject(s, BaseResponse.class);
                    if (baseResponse.getCode() == 0) {
                        // Reloads the header and grid, and through isDel true refreshes only the
                        // location rows.
                        getGrid(true);
                    }
                    ToastUtils.showLong(baseResponse.getMsg());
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed child activity leaves the screen as it is.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case SAVE:
                    getGrid(true);
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the stored row and the quantity dialog reference along with the activity.
        OverallFinal.getInstance().clear();
        editDialog = null;
    }

    /**
     * Builds the prompt only while editDialog is null. The builder's buttons close the dialog when
     * tapped, but after "确定" editDialog stays set until editMaterialNum succeeds. After a failed
     * edit, the next showDialog call shows the same dialog again, with the typed text still in it.
     */
    private void showDialog(String itemId) {
        if (editDialog == null) {
            EditText et = new EditText(this);
            et.setGravity(Gravity.CENTER);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("请输入原发数量")
                    .setView(et)
                    .setCancelable(false)
                    .setPositiveButton("确定",
                            (dialog, id) -> editMaterialNum(itemId, et.getText().toString()))
                    .setNegativeButton("取消",
                            (dialog, which) -> {
                                // Cancelling drops the reference, so the next prompt starts with
                                // an empty field.
                                editDialog.dismiss();
                                editDialog = null;
                            });
            editDialog = builder.create();
        }
        editDialog.show();
    }

    /***
     * 修改原发数量
     */
    private void editMaterialNum(String inId, String num) {
        // Posts the item id and the entered text unchanged as materialNum. On success it drops the
        // prompt and calls getGrid(true), which redraws the grid; if the quantity is still "0", a
        // new prompt appears.
        JSONObject json = new JSONObject();
        dialog.show();
        try {
            json.put("id", inId);
            json.put("materialNum", num);
            DataManager dataManager = new DataManager(this);
            Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://test.server.example/a//api/wms/storeinItem/editMaterialNum", json.toString());
            observable.subscribe(new HttpSubscriber<String>() {
                @Override
                public void onNext(String s) {
                    dialog.dismiss();
                    BaseResponse baseResponse = JSONObject.parseObject(s, BaseResponse.class);
                    if (baseResponse.getCode() == 0) {
                        editDialog.dismiss();
                        editDialog = null;
                        getGrid(true);
                    }
                    ToastUtils.showLong(baseResponse.getMsg());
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

}
