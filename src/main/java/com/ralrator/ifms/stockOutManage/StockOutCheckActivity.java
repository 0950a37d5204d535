/*
 * Shows one stock-out order, identified by the "id" intent extra, and lets the user act on it.
 * getGrid loads the order header and its items into data1, which appear as a grid of "产品N" tiles.
 * The tile at click_grid fills the detail text views, and initList/getList load that item's work
 * records into data for the list below. The "flag" extra decides which action buttons are visible.
 * Each action POSTs the order id, and a response code of 0 sets RESULT_OK and closes the screen.
 * All requests share one progress dialog, and the whole order reloads on an EventBus Bean named
 * "跳转" or on a SAVE result.
 */
package com.ralrator.ifms.stockOutManage;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.TimePickerView;
import com.ixvinor.util.ProgressUtil;
import com.ixvinor.util.StringUtil;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.ralrator.ifms.BaseActivity;
import com.ralrator.ifms.CommonAdapter;
import com.ralrator.ifms.R;
import com.ralrator.ifms.ViewHolder;
import com.ralrator.ifms.bean.Bean;
import com.ralrator.ifms.models.BaseResponse;
import com.ralrator.ifms.models.BaseResponseObject;
import com.ralrator.ifms.models.OutWork;
import com.ralrator.ifms.models.StoreOut;
import com.ralrator.ifms.models.StoreOutItem;
import com.ralrator.ifms.net.DataManager;
import com.ralrator.ifms.net.HttpSubscriber;
import com.ralrator.ifms.stockManage.WorkInfoActivity;
import com.ralrator.ifms.utils.MyStringUtils;
import com.ralrator.ifms.utils.OverallFinal;
import com.ralrator.ifms.utils.T;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;

public class StockOutCheckActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Detail views for the currently selected item; they are written from the grid adapter's
     * convert while the selected tile is rendered.
     */
    private TextView tvMaterialId, tvMaterialName, tvNum, tvStatusNum, tvUnit, tvDate, tvRemark, tvSpecs, tvModel, tvWeight, tvShape, tvLogo, tvPackage, tvVendorName, tvCustomerName;
    private TextView product_order, ok_status, business_type, distributor, car_id, driver;
    private GridView gridView;
    private ListView listView;
    private CommonAdapter<StoreOutItem> commonAdapter1;
    private CommonAdapter<OutWork> commonAdapter;
    /**
     * Items of the order, backing the grid; getGrid clears and refills this same list object on
     * every load.
     */
    List<StoreOutItem> data1 = new ArrayList<>();

    /**
     * Index of the selected grid tile, shared by the grid adapter, the list's info button and
     * getGrid's reload.
     */
    int click_grid = 0;
    /**
     * Work records of the selected item, backing the list; getList clears and refills it in place.
     */
    private List<OutWork> data = new ArrayList<>();
    /**
     * One progress dialog shared by every request; each onNext and onError dismisses it.
     */
    private Dialog dialog;
    /**
     * Order id from the intent, sent as "outId" when loading items and as "id" in every action
     * request.
     */
    private String id;
    /**
     * Mode extra from the intent; initView uses it to show sections, and onClick uses it to pick
     * the endpoint for btnOutOrder.
     */
    private String flag;
    /**
     * Request code that onActivityResult accepts as a trigger to reload the order.
     */
    private static final int SAVE = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_out_work);
        setCustomActionBar();
        setTitle("出库作业");
        // The OverallFinal singleton is cleared here and again in onDestroy, so it is empty at
        // both ends of this screen's lifetime.
        OverallFinal.getInstance().clear();
        // Registered so Event can receive Bean posts; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        // initView must run before initList1, because getGrid shows the dialog and fills the
        // header views that initView creates and looks up.
        initView();
        initList1();
    }

    private void initView() {
        // add and scan are inherited from BaseActivity and are not used on this screen.
        add.setVisibility(View.GONE);
        scan.setVisibility(View.GONE);
        // The flag comparisons are written literal-first, so a missing flag shows none of the
        // optional sections.
        flag = getIntent().getStringExtra("flag");
        findViewById(R.id.add_work).setVisibility(View.GONE);
        if ("check".equals(flag)) {
            findViewById(R.id.llCheck).setVisibility(View.VISIBLE);
            findViewById(R.id.llRemark).setVisibility(View.VISIBLE);
        }
        if ("confirm".equals(flag)) {
            findViewById(R.id.btnStoreOutConfirm).setVisibility(View.VISIBLE);
        }
        if ("post".equals(flag)) {
            findViewById(R.id.btnPost).setVisibility(View.VISIBLE);
        }

        // These three flags share one button; onClick chooses a different endpoint for each of
        // them.
        if ("createU8".equals(flag) || "createU8Out".equals(flag) || "stockOut".equals(flag)) {
            findViewById(R.id.btnOutOrder).setVisibility(View.VISIBLE);
        }
        dialog = ProgressUtil.createDialog(this, "请稍候");
        id = getIntent().getStringExtra("id");
        product_order = findViewById(R.id.product_order);
        ok_status = findViewById(R.id.ok_status);
        business_type = findViewById(R.id.business_type);
        distributor = findViewById(R.id.distributor);
        car_id = findViewById(R.id.car_id);
        driver = findViewById(R.id.driver);

        tvMaterialId = findViewById(R.id.tvMaterialId);
        tvMaterialName = findViewById(R.id.tvMaterialName);
        tvNum = findViewById(R.id.tvNum);
        tvStatusNum = findViewById(R.id.tvStatusNum);
        tvUnit = findViewById(R.id.tvUnit);
        tvDate = findViewById(R.id.tvDate);
        tvRemark = findViewById(R.id.tvRemark);

        tvSpecs = findViewById(R.id.tvSpecs);
        tvModel = findViewById(R.id.tvModel);
        tvWeight = findViewById(R.id.tvWeight);
        tvShape = findViewById(R.id.tvShape);
        tvLogo = findViewById(R.id.tvLogo);
        tvPackage = findViewById(R.id.tvPackage);
        tvVendorName = findViewById(R.id.tvVendorName);
        tvCustomerName = findViewById(R.id.tvCustomerName);



        // Listeners are attached to all four buttons whatever the flag, but a button left hidden
        // cannot be clicked.
        tvSpecs.setVisibility(View.VISIBLE);
        findViewById(R.id.llDate).setVisibility(View.VISIBLE);
        findViewById(R.id.btnStoreOutConfirm).setOnClickListener(this);
        findViewById(R.id.btnPost).setOnClickListener(this);
        findViewById(R.id.btnOutOrder).setOnClickListener(this);
        findViewById(R.id.btnDate).setOnClickListener(this);
    }

    private void initList1() {
        // Starts the order request; its response calls notifyDataSetChanged on commonAdapter1,
        // which is created just below.
        getGrid();
        gridView = findViewById(R.id.grid);
        commonAdapter1 = new CommonAdapter<StoreOutItem>(this, data1, R.layout.item_grid_text) {
            @Override
            public void convert(ViewHolder holder, StoreOutItem bean) {
                // Tile labels are numbered from 1 by position, so the first item reads "产品1".
                holder.setText(R.id.tv, "产品" + (holder.getPosition() + 1));
                if (data1.size() > 0) {
                    // isTookNum is compared as a BigDecimal: "0.5" is greater than zero and turns
                    // the label light red, while "0" leaves it white.
                    if (new BigDecimal(bean.getIsTookNum()).compareTo(BigDecimal.ZERO) > 0) {
                        ((TextView) holder.getConvertView().findViewById(R.id.tv)).setTextColor(getResources().getColor(R.color.lightRed));
                    } else {
                        ((TextView) holder.getConvertView().findViewById(R.id.tv)).setTextColor(Color.WHITE);
                    }

                    // Only the tile at click_grid is marked selected. Rendering that tile also
                    // copies its item into the detail panel, so the panel follows the selection
                    // each time the grid redraws.
                    if (click_grid == holder.getPosition()) {
                        holder.getConvertView().findViewById(R.id.tv).setSelected(true);
                        tvMaterialId.setText(MyStringUtils.isNull("产品编码：", bean.getMaterialId(), ""));
                        tvMaterialName.setText(MyStringUtils.isNull("", bean.getMaterialName(), ""));
                        tvNum.setText(MyStringUtils.isNull("总数量：", String.valueOf(bean.getMaterialNum()), ""));
                        tvStatusNum.setText(MyStringUtils.isNull("未作业数量：", bean.getTobeTookNum(), ""));
                        tvUnit.setText(MyStringUtils.isNull("计量单位：", bean.getMaterialUnit(), ""));
                        tvSpecs.setText(MyStringUtils.isNull("规格：", bean.getSpecsName(), ""));
                        tvModel.setText(MyStringUtils.isNull("型号：", bean.getModelName(), ""));
                        tvWeight.setText(MyStringUtils.isNull("包重：", bean.getWeightName(), ""));
                        tvShape.setText(MyStringUtils.isNull("形态：", bean.getShapeName(), ""));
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
        gridView.setAdapter(commonAdapter1);
        // Clicking a new tile moves the selection, redraws the grid and reloads the work list for
        // that item's id. Clicking the tile that is already selected does nothing.
        gridView.setOnItemClickListener((parent, view, position, id) -> {
            if (click_grid != position) {
                click_grid = position;
                commonAdapter1.notifyDataSetChanged();
                initList(data1.get(click_grid).getId());
            }
        });
    }

    //获取Json并解析
    private void getGrid() {
        // Body is {"outId": id}; the response carries the order header plus its itemList.
        JSONObject json = new JSONObject();
        dialog.show();
        json.put("outId", id);
        DataManager dataManager = new DataManager(StockOutCheckActivity.this);
        Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://test.wms.example/a//api/wms/storeOutItem/itemList", json.toString());
        observable.subscribe(new HttpSubscriber<String>() {
            @Override
            public void onNext(String s) {
                dialog.dismiss();
                BaseResponseObject<StoreOut> baseResponse = JSONObject.parseObject(s, new TypeReference<BaseResponseObject<StoreOut>>() {
                });

                // Code 0 means success; any other code only toasts the server message and leaves
                // the screen as it was.
                if (baseResponse.getCode() == 0) {
                    product_order.setText(MyStringUtils.isNull(id, "无通知单号"));
                    business_type.setText(MyStringUtils.isNull("业务类型：", baseResponse.getData().getServiceTypeName(), ""));
                    distributor.setText(MyStringUtils.isNull("客户名称：", baseResponse.getData().getCustomerName(), ""));
                    car_id.setText(MyStringUtils.isNull("车号：", baseResponse.getData().getPlateNum(), ""));
                    driver.setText(MyStringUtils.isNull("司机：", baseResponse.getData().getDriverName(), ""));
                    ok_status.setText(MyStringUtils.isNull(baseResponse.getData().getOutStatusName(), "无状态："));
                    tvDate.setText(MyStringUtils.isNull(baseResponse.getData().getHandleDate(),""));
                    tvRemark.setText(MyStringUtils.isNull("备注：", baseResponse.getData().getBillString(), ""));
                    List<StoreOutItem> listBeans = baseResponse.getData().getItemList();
                    // The list is refilled in place rather than replaced, so the object handed to
                    // commonAdapter1 is the one that changes.
                    data1.clear();
                    data1.addAll(listBeans);
                    // Keeps the selection in range after a reload. For example, if tile 3 was
                    // selected and the order now has 2 items, the index resets to 0.
                    if (click_grid >= data1.size()) {
                        click_grid = 0;
                    }
                    commonAdapter1.notifyDataSetChanged();
                    // With no items, no work list is loaded and the check buttons get no
                    // listeners.
                    if (listBeans.size() > 0) {
                        initList(listBeans.get(click_grid).getId());
                        findViewById(R.id.btnCheckCancel).setOnClickListener(StockOutCheckActivity.this);
                        findViewById(R.id.btnCheckConfirm).setOnClickListener(StockOutCheckActivity.this);
                    }

                } else {
                    ToastUtils.showLong(baseResponse.getMsg());
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                dialog.dismiss();
                // Network or parse failures show the exception text.
                ToastUtils.showLong(e.toString());

            }
        });
    }

    private void initList(String itemId) {
        // Requests the records first, then builds a fresh adapter over the shared data list. This
        // runs again on every change of selection.
        getList(itemId);
        listView = findViewById(R.id.list);
        commonAdapter = new CommonAdapter<OutWork>(this, data, R.layout.item_stock_out_work_info) {
            @Override
            public void convert(ViewHolder holder, OutWork bean) {
                holder.setText(R.id.tvTitle, "作业" + (holder.getPosition() + 1));
                // Location is shown as warehouse name and place code joined by "-".
                holder.setText(R.id.tvLocation, "库位：" + bean.getWareNameOut() + "-" + bean.getPlaceCodeOut());
                // A null take quantity shows only the label rather than the text "null".
                if (bean.getTakeNum() == null) {
                    holder.setText(R.id.tvNum, "数量：");
                } else {
                    holder.setText(R.id.tvNum, "数量：" + bean.getTakeNum());
                }
                holder.setText(R.id.tvStoreInBatch, MyStringUtils.isNull("入库批次：", bean.getInBatch(), ""));
                holder.setText(R.id.tvStoreOutBatch, MyStringUtils.isNull("发货批次：", bean.getOutBatch(), ""));
                holder.setText(R.id.tvRemark, MyStringUtils.isNull("备注：", bean.getRemark(), ""));
                // The info button opens WorkInfoActivity with the record as "outWork" and the
                // selected item as a JSON string in "materialInfo". click_grid is read when the
                // button is clicked, not when the row was rendered.
                holder.setOnClickListener(R.id.btnInfo, (v) -> startActivity(new Intent(StockOutCheckActivity.this, WorkInfoActivity.class).putExtra("outWork", bean).putExtra("materialInfo", JSONObject.toJSONString(data1.get(click_grid)))));
            }
        };
        listView.setAdapter(commonAdapter);
    }

    //获取Json并解析
    private void getList(String itemId) {
        dialog.show();
        // A GET request with query parameter id set to the item id; the response's outtakeList
        // holds the records.
        Map<String, Object> queryMap = new HashMap<>();
        queryMap.put("id", itemId);
        DataManager dataManager = new DataManager(this);
        Observable<String> observable = dataManager.loadGetJsonInfoWithJson("http://test.wms.example/a//api/wms/storeOutItem/takeedit", queryMap);
        observable.subscribe(new HttpSubscriber<String>() {
            @Override
            public void onNext(String s) {
                dialog.dismiss();
                BaseResponseObject<StoreOutItem> baseResponse = JSONObject.parseObject(s, new TypeReference<BaseResponseObject<StoreOutItem>>() {
                });

                if (baseResponse.getCode() == 0) {
                    // The list is cleared before the null check, so an item whose response has no
                    // outtakeList shows an empty list.
                    data.clear();
                    if (baseResponse.getData().getOuttakeList() != null) {
                        List<OutWork> listBeans = baseResponse.getData().getOuttakeList();
                        data.addAll(listBeans);
                        // Scrolls back to the top so a newly selected item's records start at the
                        // first row.
                        listView.setSelection(0);
                    }
                    commonAdapter.notifyDataSetChanged();
                } else {
                    ToastUtils.showLong(baseResponse.getMsg());
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                dialog.dismiss();
                // On failure the old item's records are removed, so the list never shows records
                // for the wrong item.
                data.clear();
                commonAdapter.notifyDataSetChanged();
                ToastUtils.showLong(e.toString());

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The rejection button sends examineFlag "0" and the approval button sends "1" to the
            // same examine endpoint.
            case R.id.btnCheckCancel:
                checkOrder("0");
                break;
            case R.id.btnCheckConfirm:
                checkOrder("1");
                break;
            case R.id.btnOutOrder:
                // Posting needs a date in tvDate, which getGrid fills from the order's handleDate
                // or postHandleDate sets after a successful update. A flag other than the three
                // below does nothing.
                if (StringUtils.isEmpty(tvDate.getText().toString())) {
                    ToastUtils.showLong("请维护过账日期");
                } else {
                    if ("createU8Out".equals(flag)) {
                        confirm("http://test.wms.example/a/api/wms/storeOutPecipient/createU8Out");
                    } else if ("createU8".equals(flag)) {
                        confirm("http://test.wms.example/a/api/wms/storeOutPurchaseReturn/confirmU8");
                    } else if ("stockOut".equals(flag)) {
                        confirm("http://test.wms.example/a/api/wms/storeOut/outU8");
                    }
                }
                break;
            // The remaining actions differ only in URL; each sends just the order id through
            // confirm.
            case R.id.btnStoreOutConfirm:
                confirm("http://test.wms.example/a//api/wms/storeOut/confirmBorrow");
                break;
            case R.id.btnPost:
                confirm("http://test.wms.example/a//api/wms/storeOut/confirm");
                break;
            case R.id.btnDate:
                KeyboardUtils.hideSoftInput(this);
                // The chosen date is formatted as yyyy-MM-dd and sent to the server. The picker is
                // kept in a field so the callback can dismiss it.
                pvTime = new TimePickerBuilder(this, (date, v1) -> {
                    pvTime.dismiss();
                    postHandleDate(StringUtil.getDateFormat(date, "yyyy-MM-dd") + "");
                }).build();
                pvTime.show();
                break;
            default:
                break;
        }
    }

    /**
     * Created anew on each btnDate click, replacing any earlier picker.
     */
    private TimePickerView pvTime;

    /**
     * Posts {"id", "examineFlag"}. Success returns RESULT_OK to the caller and closes the screen,
     * and the server message is toasted in both outcomes.
     */
    private void checkOrder(String examineFlag) {
        JSONObject json = new JSONObject();
        dialog.show();
        json.put("id", id);
        json.put("examineFlag", examineFlag);
        DataManager dataManager = new DataManager(StockOutCheckActivity.this);
        Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://test.wms.example/a//api/wms/storeOut/examine", json.toString());
        observable.subscribe(new HttpSubscriber<String>() {
            @Override
            public void onNext(String s) {
                dialog.dismiss();
                BaseResponse baseResponse = JSONObject.parseObject(s, BaseResponse.class);

                if (baseResponse.getCode() == 0) {
                    setResult(RESULT_OK);
                    finish();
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


    }

    /**
     * Shared by the confirm, post and three btnOutOrder actions; the body is only {"id": id}. It
     * returns RESULT_OK and finishes only on code 0.
     */
    private void confirm(String url) {
        JSONObject json = new JSONObject();
        dialog.show();
        json.put("id", id);
        DataManager dataManager = new DataManager(StockOutCheckActivity.this);
        Observable<String> observable = dataManager.loadPostJsonInfoWithJson(url, json.toString());
        observable.subscribe(new HttpSubscriber<String>() {
            @Override
            public void onNext(String s) {
                dialog.dismiss();
                BaseResponse baseResponse = JSONObject.parseObject(s, BaseResponse.class);

                if (baseResponse.getCode() == 0) {
                    setResult(RESULT_OK);
                    finish();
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


    }

    /**
     * An empty date string sends nothing and asks the user to pick a date.
     */
    private void postHandleDate(@NonNull String date) {
        JSONObject json = new JSONObject();
        if (date.length() > 0) {
            dialog.show();
            json.put("id", id);
            json.put("handleDate", date);
            DataManager dataManager = new DataManager(this);
            Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://test.wms.example/a/api/wms/storeOut/updateHandleDate", json.toString());
            observable.subscribe(new HttpSubscriber<String>() {
                @Override
                public void onNext(String s) {
                    dialog.dismiss();
                    BaseResponse baseResponse = JSONObject.parseObject(s, BaseResponse.class);
                    // tvDate changes only after the server accepts the date, so the btnOutOrder
                    // check reflects the saved value.
                    if (baseResponse.getCode() == 0) {
                        tvDate.setText(date);
                    }
                    ToastUtils.showLong(baseResponse.getMsg());
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    // Unlike the other requests, a failure here only closes the dialog, with no
                    // toast.
                    dialog.dismiss();
                }
            });
        } else {
            ToastUtils.showLong("请先选择过账日期");
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful result with SAVE rebuilds the grid and reloads the whole order, keeping
        // click_grid if it is still in range.
        if (resultCode == RESULT_OK) {
            if (requestCode == SAVE) {
                initList1();
            }

        }
    }

    /**
     * Delivered on the main thread, where initList1 can touch the adapters and views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(Bean bean) {
        // Only a Bean named "跳转" triggers a full reload of the order; other names are ignored.
        if (bean.getName().equals("跳转")) {
            initList1();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        T.d("destroy");
        OverallFinal.getInstance().clear();
        // Unregisters only when still registered, so EventBus is never asked to remove a
        // subscriber it does not hold.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }


}
