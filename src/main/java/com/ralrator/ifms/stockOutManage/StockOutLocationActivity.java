/*
 * Shows one stock-out order's header and its products, and lets the user add, change or delete the
 * storage locations for each product. onCreate runs initList1. That method fetches the order
 * through getGrid and binds its products to a grid. The selected grid index click_grid decides
 * whose location rows getList loads into the list. Add and update open AddStockOutLocateActivity
 * for a result, and delete posts straight to the server. After any of these succeeds, initList1
 * runs again and reloads everything. The network callbacks and click handlers share dataBean,
 * data1 and click_grid, so data1 must hold the selected product before any location action runs.
 */
package com.ralrator.ifms.stockOutManage;

import android.annotation.SuppressLint;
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
import com.ralrator.ifms.models.StoreInItem;
import com.ralrator.ifms.models.StoreOutItem;
import com.ralrator.ifms.net.DataManager;
import com.ralrator.ifms.net.HttpSubscriber;
import com.ralrator.ifms.utils.OverallFinal;
import com.ralrator.ifms.utils.T;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

/**
 * Screen for locating one stock-out order; it handles clicks on the add-location and work buttons
 * itself.
 */
public class StockOutLocationActivity extends BaseActivity implements View.OnClickListener {

    //出库单id
    private String id;
    /**
     * One request code serves both the add ("A") and update ("U") launches, and onActivityResult
     * reacts only to this code.
     */
    private static final int SAVE = 1000;    //新增/修改定位的请求码
    /**
     * Progress dialog that each request shows when it starts and dismisses in both onNext and
     * onError.
     */
    private Dialog dialog;

    private TextView product_order, ok_status, driver;
    private TextView remark, material_num, material_name;
    private GridView gridView;
    private ListView listView;
    /**
     * Adapter for the location rows of the selected product; initList builds a new one each time
     * it runs.
     */
    private CommonAdapter<StoreInItem> commonAdapter;
    /**
     * Adapter for the product grid, bound to data1.
     */
    private CommonAdapter<StoreOutItem> commonAdapter1;
    private TextView car_id, distributor, business_type;

    //点击了哪个Grid的位置
    int click_grid = 0;
    //grid结果集合
    List<StoreOutItem> data1 = new ArrayList<StoreOutItem>();

    /**
     * Order returned by getGrid; its factory code and service type are forwarded when opening the
     * locate screen.
     */
    Store dataBean;

    //list结果
    private List<StoreInItem> data = new ArrayList<StoreInItem>();

    /**
     * Delete confirmation dialog; both buttons set it back to null, so the next delete builds a
     * fresh dialog bound to that row.
     */
    AlertDialog mCustomDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_out_location);
        setCustomActionBar();
        setTitle("出库定位");
        // Clears the shared OverallFinal instance on entry and again in onDestroy, which brackets
        // this screen's lifetime.
        OverallFinal.getInstance().clear();
        // initView must run before initList1, because getGrid shows the dialog and its callback
        // writes into the TextViews found here.
        initView();
        initList1();

    }
    private void initView() {
        //去掉ActionBar右边的两个按钮
        add.setVisibility(View.INVISIBLE);
        // add and scan are not declared in this class; they are hidden after setCustomActionBar
        // has set up the bar.
        scan.setVisibility(View.INVISIBLE);
        //等待dialog
        dialog = ProgressUtil.createDialog(this, "请稍候");
        // Stock-out order id, sent by getGrid and forwarded to StockOutWorkActivity.
        id = getIntent().getStringExtra("id");
        findViewById(R.id.sto_out_work).setOnClickListener(this);

        product_order = findViewById(R.id.product_order);
        ok_status = findViewById(R.id.ok_status);
        business_type = findViewById(R.id.business_type);
        distributor = findViewById(R.id.distributor);
        car_id = findViewById(R.id.car_id);
        driver = findViewById(R.id.driver);
        remark = findViewById(R.id.remark);

        material_num = findViewById(R.id.material_num);
        material_name = findViewById(R.id.material_name);
        all_num = findViewById(R.id.all_num);
        status_num = findViewById(R.id.status_num);
        unitName = findViewById(R.id.unitName);

    }
    private TextView all_num;
    private TextView status_num;
    private TextView unitName;
    /**
     * Starts the order request, then binds the grid adapter to the shared data1 list that the
     * request's callback fills.
     */
    private void initList1() {
        getGrid();
        gridView = findViewById(R.id.grid);
        commonAdapter1 = new CommonAdapter<StoreOutItem>(this, data1, R.layout.item_grid_text) {
            @SuppressLint("SetTextI18n")
            @Override
            public void convert(ViewHolder holder, StoreOutItem bean) {
                // Cells are labelled by 1-based position; position 0 shows "产品1".
                holder.setText(R.id.tv, "产品" + (holder.getPosition() + 1));
                if (data1.size() > 0) {
                    // Binding the selected cell also fills the product detail area, so the details
                    // always follow the cell at click_grid.
                    if (click_grid == holder.getPosition()) {
                        holder.getConvertView().findViewById(R.id.tv).setSelected(true);
                        material_num.setText(StringUtils.isTrimEmpty(bean.getMaterialId()) ? "产品编码:" : "产品编码:" + bean.getMaterialId());
                        material_name.setText(StringUtils.isTrimEmpty(bean.getMaterialName()) ? "" : bean.getMaterialName());
                        all_num.setText(StringUtils.isTrimEmpty(String.valueOf(bean.getMaterialNum())) ? "总数量:" : "总数量:" + bean.getMaterialNum());
                        status_num.setText(StringUtils.isTrimEmpty(String.valueOf(bean.getIsLocatedNum())) ? "已定位数量:" : "已定位数量:" + bean.getIsLocatedNum());
                        unitName.setText(StringUtils.isTrimEmpty(bean.getMaterialUnit()) ? "计量单位:" : "计量单位:" + bean.getMaterialUnit());
                    } else {
                        holder.getConvertView().findViewById(R.id.tv).setSelected(false);
                    }
                }
            }
        };

        gridView.setAdapter(commonAdapter1);
        // Only a click on a different cell acts: it redraws the selection and loads that product's
        // location rows by its id.
        gridView.setOnItemClickListener((parent, view, position, id) -> {
            if (click_grid != position) {
                click_grid = position;
                commonAdapter1.notifyDataSetChanged();
                initList(data1.get(click_grid).getId());
            }
        });
    }
    /**
     * Requests the rows for itemId, then puts a new adapter over the shared data list in place of
     * the previous one.
     */
    private void initList(String itemId) {
        getList(itemId);
        listView = findViewById(R.id.list);
        commonAdapter = new CommonAdapter<StoreInItem>(this, data, R.layout.item_add_location) {
            @Override
            public void convert(ViewHolder holder, StoreInItem bean) {
                holder.setText(R.id.sto_locate, "库位：" + bean.getPlaceCode());
                holder.setText(R.id.num, StringUtils.isTrimEmpty(String.valueOf(bean.getLocateNum())) ? "数量：" : "数量：" + bean.getLocateNum());
                holder.setOnClickListener(R.id.up_location, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Update passes the row id as itemId, the selected product's id as id, its
                        // counts converted to strings, and operateFlag "U".
                        startActivityForResult(new Intent(StockOutLocationActivity.this, AddStockOutLocateActivity.class)
                                .putExtra("itemId", bean.getId())
                                .putExtra("id", data1.get(click_grid).getId())
                                .putExtra("tobeLocatedNum", String.valueOf(data1.get(click_grid).getTobeLocatedNum()))
                                .putExtra("isTookNum", String.valueOf(data1.get(click_grid).getIsTookNum()))
                                .putExtra("isLocatedNum", String.valueOf(data1.get(click_grid).getIsLocatedNum()))
                                .putExtra("operateFlag", "U")
                                .putExtra("factoryCode", dataBean.getFactoryCode())
                                .putExtra("serviceType", dataBean.getServiceType())
                                , SAVE);
                    }
                });
                holder.setOnClickListener(R.id.delete_location, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only rows whose delete flag is "Y" can be deleted; any other row just
                        // shows a "cannot delete" toast.
                        if (bean.getDelFlag().equals("Y")) {
                            if (mCustomDialog == null) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(StockOutLocationActivity.this);
                                builder.setMessage("确定要删除定位吗?")
                                        .setCancelable(false)
                                        .setPositiveButton("是", (dialogInterface, id) -> {
                                            // Deletes the row this dialog was built for, then
                                            // clears the field so the next delete builds a new
                                            // dialog.
                                            deleteItem(bean.getId());
                                            mCustomDialog = null;
                                        })
                                        .setNegativeButton("否", (dialogInterface, id) -> {
                                            dialogInterface.cancel();
                                            mCustomDialog = null;
                                        });
                                mCustomDialog = builder.create();
                            }
                            // If the field is already set, the existing dialog is shown again
                            // instead of building a new one.
                            mCustomDialog.show();
                        } else {
                            ToastUtils.showLong("不可删除");
                        }
                    }
                });
            }
        };
        listView.setAdapter(commonAdapter);
    }

    /**
     * Posts {"id": id} for the order. When the response code is 0, it fills the header, keeps the
     * order in dataBean and replaces data1. If there is at least one product, it also loads the
     * locations for the product at click_grid and turns on the add button. Any other code shows
     * the server message.
     */
    private void getGrid() {
        JSONObject json = new JSONObject();
        dialog.show();
        try {
            json.put("id", id);
            DataManager dataManager = new DataManager(this);
            Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://wms-test.example/a//api/wms/storeout/view", json.toString());
            observable.subscribe(new HttpSubscriber<String>() {
                @Override
                public void onNext(String s) {
                    dialog.dismiss();
                    BaseResponseObject<Store> baseResponse = JSONObject.parseObject(s, new TypeReference<BaseResponseObject<Store>>() {});
                    if (baseResponse.getCode() == 0) {
                        // Unlike the labels below, the order type and status show only the server
                        // text, with a fixed fallback when that text is blank.
                        product_order.setText(StringUtils.isTrimEmpty(baseResponse.getData().getOrderTypeName()) ? "未知类型订单：" : baseResponse.getData().getOrderTypeName());
                        // Each prefixed label falls back to its prefix alone when the value is
                        // blank.
                        business_type.setText(StringUtils.isTrimEmpty(baseResponse.getData().getServiceTypeName()) ? "业务类型：" : "业务类型：" + baseResponse.getData().getServiceTypeName());
                        distributor.setText(StringUtils.isTrimEmpty(baseResponse.getData().getCustomerName()) ? "经销商：" : "经销商：" + baseResponse.getData().getCustomerName());
                        car_id.setText(StringUtils.isTrimEmpty(baseResponse.getData().getPlateNum()) ? "车牌号：" : "车牌号：" + baseResponse.getData().getPlateNum());
                        driver.setText(StringUtils.isTrimEmpty(baseResponse.getData().getDriverName()) ? "司机：" : "司机：" + baseResponse.getData().getDriverName());
                        ok_status.setText(StringUtils.isTrimEmpty(baseResponse.getData().getLocateStatusName()) ? "无状态：" : baseResponse.getData().getLocateStatusName());
                        // Locate status "0", "1" and "2" select the none, partial and complete
                        // border drawables; any other value keeps the current background.
                        if (baseResponse.getData().getLocateStatus() != null) {
                            switch (baseResponse.getData().getLocateStatus()) {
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
                        // Stored before the product rows load, so the update and add launches can
                        // read its factory code and service type.
                        dataBean = baseResponse.getData();
                        List<StoreOutItem> listBeans = baseResponse.getData().getStoreOut();
                        data1.clear();
                        data1.addAll(listBeans);
                        commonAdapter1.notifyDataSetChanged();
                        // The add listener is attached only when the order has products, so the
                        // data1.get(click_grid) call in onClick has an element to read.
                        if (listBeans.size() > 0) {
                            initList(listBeans.get(click_grid).getId());
                            findViewById(R.id.add_location).setOnClickListener(StockOutLocationActivity.this);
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
     * Posts {"itemId": itemId} and replaces data with the returned rows, scrolling the list back
     * to its top. A non-zero code or an error clears the list, so rows from the previously
     * selected product are not left showing.
     */
    private void getList(String itemId) {
        JSONObject json = new JSONObject();
        dialog.show();
        try {
            json.put("itemId", itemId);
            DataManager dataManager = new DataManager(this);
            Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://wms-test.example/a//api/wms/storeoutItem/outLocateList", json.toString());
            observable.subscribe(new HttpSubscriber<String>() {
                @Override
                public void onNext(String s) {
                    dialog.dismiss();
                    BaseResponseObject<List<StoreInItem>> baseResponse = JSONObject.parseObject(s, new TypeReference<BaseResponseObject<List<StoreInItem>>>() {});
                    if (baseResponse.getCode() == 0) {
                        List<StoreInItem> listBeans = baseResponse.getData();
                        data.clear();
                        data.addAll(listBeans);
                        listView.setSelection(0);
                        commonAdapter.notifyDataSetChanged();
                    } else {
                        data.clear();
                        commonAdapter.notifyDataSetChanged();
                        ToastUtils.showLong(baseResponse.getMsg());
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    dialog.dismiss();
                    data.clear();
                    commonAdapter.notifyDataSetChanged();
                    ToastUtils.showLong(e.toString());
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //通过ID删除出库定位
    final void deleteItem(String inId) {
        // Posts the row id, the selected product's id and operateFlag "D" to the same locate
        // endpoint that the add and update screens use.
        JSONObject json = new JSONObject();
        dialog.show();
        try {
            json.put("id", inId);
            json.put("itemId", data1.get(click_grid).getId());
            json.put("operateFlag", "D");
            DataManager dataManager = new DataManager(this);
            Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://wms-test.example/a//api/wms/storeoutItem/locate", json.toString());
            observable.subscribe(new HttpSubscriber<String>() {
                @Override
                public void onNext(String s) {
                    dialog.dismiss();
                    BaseResponse baseResponse = JSONObject.parseObject(s, BaseResponse.class);
                    if (baseResponse.getCode() == 0) {
                        // On success, the whole screen reloads so the located counts and the
                        // remaining rows reflect the deletion; the server message is shown in
                        // every case.
                        initList1();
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
    public void onClick(View view) {
        // Handles the add-location button, which is attached only after the order loads, and the
        // work button, which is attached in initView.
        switch (view.getId()) {
            case R.id.add_location:
                StoreOutItem bean = data1.get(click_grid);
                // Add launches with operateFlag "A" and, unlike update, also sends the product's
                // material id and name.
                startActivityForResult(new Intent(this, AddStockOutLocateActivity.class)
                        .putExtra("id", bean.getId())
                        .putExtra("factoryCode", dataBean.getFactoryCode())
                        .putExtra("tobeLocatedNum", String.valueOf(bean.getTobeLocatedNum()))
                        .putExtra("isTookNum", String.valueOf(bean.getIsTookNum()))
                        .putExtra("isLocatedNum", String.valueOf(bean.getIsLocatedNum()))
                        .putExtra("material_num", bean.getMaterialId())
                        .putExtra("material_name", bean.getMaterialName())
                        .putExtra("serviceType", dataBean.getServiceType())
                        .putExtra("operateFlag", "A")
                        , SAVE);
                break;
            case R.id.sto_out_work:
                // Opening the work screen needs the "wms:storeout:work" role; without it, a
                // no-permission toast is shown and nothing opens.
                if(!T.haveRole("wms:storeout:work")){
                    ToastUtils.showLong("您没有该权限");
                    return;
                }
                startActivity(new Intent(this, StockOutWorkActivity.class).putExtra("id", id));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a SAVE request that returns RESULT_OK reloads the order; a cancelled locate screen
        // leaves this screen as it was.
        switch (requestCode) {
            case SAVE:
                if (resultCode == RESULT_OK) {
                    initList1();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared instance again as the screen closes, matching the clear in onCreate.
        OverallFinal.getInstance().clear();
    }
}
