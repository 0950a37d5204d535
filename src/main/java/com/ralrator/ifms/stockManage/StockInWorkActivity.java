/*
 * Shows one stock-in notice, identified by the "id" intent extra, as a header, a grid of its items
 * and a list of the work records for the selected item, and lets the user add, edit or delete
 * records and set the posting date. Loading is a chain: initList1 binds the grid and calls
 * getGrid, whose success fills the header and data1 and then calls initList for the item at
 * click_grid, which calls getList to fill data. click_grid is the selection index shared by the
 * grid renderer, the grid click handler, the add and edit buttons and the reload. A delete, a
 * successful save or a matching EventBus event reruns the whole chain through initList1.
 */
package com.ralrator.ifms.stockManage;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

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
import com.ralrator.ifms.models.BaseResponse;
import com.ralrator.ifms.models.BaseResponseObject;
import com.ralrator.ifms.models.InTake;
import com.ralrator.ifms.models.StoreIn;
import com.ralrator.ifms.models.StoreInItem;
import com.ralrator.ifms.net.DataManager;
import com.ralrator.ifms.net.HttpSubscriber;
import com.ralrator.ifms.select.SelectStockOutItemActivity;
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

/**
 * 入库作业
 */
public class StockInWorkActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for AddStockInActivity launches; onActivityResult reloads only when this code
     * returns with RESULT_OK.
     */
    private static final int SAVE = 1000;
    private CommonAdapter<InTake> commonAdapter;
    private ListView listView;

    private CommonAdapter<StoreInItem> commonAdapter1;
    private GridView gridView;

    private String id;
    private TextView product_order;
    private TextView stock_in_order;
    private TextView ok_status;
    private TextView distributor;
    private TextView erp_order;
    private TextView tvPlateNum;
    private TextView tvMaterialId;
    private TextView tvMaterialName;
    private TextView tvNum;
    private TextView tvStatusNum;
    private TextView tvUnit;
    private TextView tvDate;
    private TextView tvSpecs;
    private TextView tvModel;
    private TextView tvWeight;
    private TextView tvShape;
    private TextView tvPackage;
    private TextView tvLogo;
    private TextView tvVendorName;
    private TextView tvCustomerName;

    private Dialog dialog;
    /**
     * One confirm dialog shared by all rows; both buttons reset it to null, so the next delete tap
     * builds a new dialog bound to the row tapped then, and setCancelable(false) leaves the
     * buttons as its only way to close.
     */
    AlertDialog mCustomDialog = null;


    /**
     * Work records of the selected grid item, refilled in place by getList so the list adapter
     * keeps the same list instance.
     */
    private List<InTake> data = new ArrayList<>();
    /**
     * Items of the notice, refilled in place by getGrid; click_grid indexes into it.
     */
    List<StoreInItem> data1 = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_in_work);
        setCustomActionBar();
        setTitle("入库作业");

        // Cleared here and again in onDestroy, so whatever OverallFinal holds starts and ends
        // empty with this screen.
        OverallFinal.getInstance().clear();

        // EventBus 订阅者登记
        EventBus.getDefault().register(this);

        // Must run before initList1, because getGrid uses the progress dialog and notice id, and
        // the grid renderer writes to the detail TextViews set up here.
        initView();
        initList1();
    }

    private void initView() {
        // The inherited add and scan controls are hidden; work is added through the add_work
        // button instead.
        add.setVisibility(View.INVISIBLE);
        scan.setVisibility(View.INVISIBLE);
        dialog = ProgressUtil.createDialog(this, "请稍后...");
        // Notice id, sent as "inId" by getGrid and "id" by postHandleDate, and passed on as
        // "allId" to the screens opened here.
        id = getIntent().getStringExtra("id");
        product_order = findViewById(R.id.product_order);
        stock_in_order = findViewById(R.id.stock_in_order);
        ok_status = findViewById(R.id.ok_status);
        distributor = findViewById(R.id.distributor);
        erp_order = findViewById(R.id.erp_order);
        tvPlateNum = findViewById(R.id.plate_num);
        tvMaterialId = findViewById(R.id.tvMaterialId);
        tvMaterialName = findViewById(R.id.tvMaterialName);
        tvNum = findViewById(R.id.tvNum);
        tvStatusNum = findViewById(R.id.tvStatusNum);
        tvUnit = findViewById(R.id.tvUnit);
        tvDate = findViewById(R.id.tvDate);
        tvSpecs = findViewById(R.id.tvSpecs);
        tvModel = findViewById(R.id.tvModel);
        tvWeight = findViewById(R.id.tvWeight);
        tvShape = findViewById(R.id.tvShape);
        tvLogo = findViewById(R.id.tvLogo);
        tvPackage = findViewById(R.id.tvPackage);
        tvVendorName = findViewById(R.id.tvVendorName);
        tvCustomerName = findViewById(R.id.tvCustomerName);

        findViewById(R.id.ll_material_property).setVisibility(View.GONE);
        findViewById(R.id.llDate).setVisibility(View.VISIBLE);
        findViewById(R.id.llDate).setOnClickListener(this);
        // add_work is not wired here; getGrid wires it only after a non-empty item list arrives,
        // so data1.get(click_grid) in onClick has an element to return.
        findViewById(R.id.receive_ok).setOnClickListener(this);
    }

    /**
     * Starts the request for the item's records, then builds a fresh list adapter over the shared
     * data list; called on every grid selection change and every reload.
     */
    private void initList(String id) {
        getList(id);
        listView = findViewById(R.id.list);
        commonAdapter = new CommonAdapter<InTake>(this, data, R.layout.item_stock_in_work) {
            @Override
            public void convert(ViewHolder holder, InTake bean) {
                // Rows are numbered from one by position, so the first row shows "作业1".
                holder.setText(R.id.tv, "作业" + (holder.getPosition() + 1));
                holder.setText(R.id.sto_locate, "库位：" + bean.getWareName() + "-" + bean.getPlaceCode());
                holder.setText(R.id.num, MyStringUtils.isNull("数量：", bean.getTakeNum(), "0"));
                holder.setOnClickListener(R.id.delete_work, v -> {
                    // Builds the dialog only when none is pending; otherwise a second tap just
                    // reshows the existing one.
                    if (mCustomDialog
                            == null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(StockInWorkActivity.this);
                        builder.setMessage("确定要删除作业吗?")
                                .setCancelable(false)
                                .setPositiveButton("是", (dialog, id) -> {
                                    StockInWorkActivity.this.delete(bean.getId());
                                    mCustomDialog = null;

                                })
                                .setNegativeButton("否", (dialog, which) -> {
                                    dialog.cancel();
                                    mCustomDialog = null;
                                });
                        mCustomDialog = builder.create();
                    }
                    mCustomDialog.show();
                });
                holder.setOnClickListener(R.id.up_work, v -> {
                    // Editing passes the currently selected grid item, operaFlag "U", the notice
                    // id as "allId" and this record, and returns with the SAVE code so a
                    // successful save reloads the screen.
                    startActivityForResult(new Intent(StockInWorkActivity.this, AddStockInActivity.class)
                            .putExtra("inItem", JSONObject.toJSONString(data1.get(click_grid)))
                            .putExtra("operaFlag", "U")
                            .putExtra("allId", StockInWorkActivity.this.id)
                            .putExtra("inWork", JSONObject.toJSONString(bean)), SAVE);//保存成功后，跳转到入库作业
                });

                //如果没有编辑权限，就隐藏编辑按钮
                if (!T.haveRole("wms:storein:work:edit")) {
                    holder.setVisible(R.id.up_work, false);
                }
                //如果没有删除权限，就隐藏删除按钮
                if (!T.haveRole("wms:storein:work:remove")) {
                    holder.setVisible(R.id.delete_work, false);
                }
                //如果同时没有编辑权限和删除权限，就隐藏编辑和删除按钮的底边
                if (!T.haveRole("wms:storein:work:edit") && !T.haveRole("wms:storein:work:remove")) {
                    holder.setVisible(R.id.bottom, false);
                }
            }
        };
        listView.setAdapter(commonAdapter);
    }

    /**
     * Posts the work record id to the remove endpoint, showing the progress dialog until the
     * response or error arrives; a non-zero code or an error is shown as a toast.
     */
    final void delete(String id) {
        JSONObject json = new JSONObject();
        dialog.show();
        try {
            json.put("id", id);
            DataManager dataManager = new DataManager(this);
            Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://wms-test.example/a//api/wms/intake/remove", json.toString());
            observable.subscribe(new HttpSubscriber<String>() {
                @Override
                public void onNext(String s) {
                    dialog.dismiss();
                    BaseResponse baseResponse = JSONObject.parseObject(s, BaseResponse.class);
                    if (baseResponse.getCode() == 0) {
                        // Reloads the whole grid, not just the list, so the item's remaining count
                        // and grid colour refresh along with its records.
                        initList1();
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
     * Starts the grid request, then binds a fresh grid adapter over data1 and the click handler
     * that switches the selected item.
     */
    private void initList1() {
        getGrid();
        gridView = findViewById(R.id.grid);

        commonAdapter1 = new CommonAdapter<StoreInItem>(this, data1, R.layout.item_grid_text) {
            @Override
            public void convert(ViewHolder holder, StoreInItem bean) {
                holder.setText(R.id.tv, MyStringUtils.getMaterialNameForTitle(bean.getMaterialName()));
                if (data1.size() > 0) {
                    // Items with a took count above zero are drawn in lightRed, others in white;
                    // for example "2" gives red and "0" gives white.
                    if (new BigDecimal(bean.getIsTookNum()).compareTo(BigDecimal.ZERO) > 0) {
                        ((TextView) holder.getConvertView().findViewById(R.id.tv)).setTextColor(getResources().getColor(R.color.lightRed));
                    } else {
                        ((TextView) holder.getConvertView().findViewById(R.id.tv)).setTextColor(Color.WHITE);
                    }
                    //对选中项进行处理
                    if (click_grid == holder.getPosition()) {
                        holder.getConvertView().findViewById(R.id.tv).setSelected(true);
                        tvMaterialId.setText(MyStringUtils.isNull("产品编码：", bean.getMaterialId(), ""));
                        tvMaterialName.setText(MyStringUtils.isNull(bean.getMaterialName(), ""));
                        tvNum.setText(MyStringUtils.isNull("总数量：", String.valueOf(bean.getMaterialNum()), ""));
                        tvStatusNum.setText(MyStringUtils.isNull("未作业数量：", String.valueOf(bean.getTobeTookNum()), ""));
                        tvUnit.setText(MyStringUtils.isNull("单位：", bean.getMaterialUnit(), ""));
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
        // Clicking the cell already selected does nothing; a new position redraws the grid to move
        // the highlight and loads that item's records.
        gridView.setOnItemClickListener((a, v, position, id) -> {
            if (click_grid != position) {
                click_grid = position;
                commonAdapter1.notifyDataSetChanged();
                initList(data1.get(click_grid).getId());
            }
        });
    }

    /**
     * 获取网格数据
     **/
    private void getGrid() {
        // Posts the notice id as "inId"; the progress dialog is only shown while the activity is
        // not finishing, since showing a dialog on a finishing activity can fail.
        JSONObject json = new JSONObject();
        if (!isFinishing()) {
            dialog.show();
        }
        try {
            json.put("inId", id);
            DataManager dataManager = new DataManager(this);
            Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://wms-test.example/a//api/wms/storeInItem/itemList", json.toString());
            observable.subscribe(new HttpSubscriber<String>() {
                @Override
                public void onNext(String s) {
                    dialog.dismiss();
                    BaseResponseObject<StoreIn> baseResponse = JSONObject.parseObject(s, new TypeReference<BaseResponseObject<StoreIn>>() {
                    });
                    if (baseResponse.getCode() == 0) {
                        stock_in_order.setText(MyStringUtils.isNull("入库通知单：", id, ""));
                        ok_status.setText(MyStringUtils.isNull(baseResponse.getData().getInStatusName(), ""));
                        product_order.setText(MyStringUtils.isNull(baseResponse.getData().getServiceTypeName(), ""));
                        erp_order.setText(MyStringUtils.isNull("ERP订单号：", baseResponse.getData().getErpCode(), ""));
                        distributor.setText(MyStringUtils.isNull("供应商：", baseResponse.getData().getCustomerName(), ""));
                        tvPlateNum.setText(MyStringUtils.isNull("托盘数：", baseResponse.getData().getPlateNum(), ""));
                        // Uses the stored handle date, passing today's date in yyyy-MM-dd as the
                        // second argument to MyStringUtils.isNull.
                        tvDate.setText(MyStringUtils.isNull(baseResponse.getData().getHandleDate(), StringUtil.getDateFormat("yyyy-MM-dd")));
                        // Saved for onClick, which picks the add screen from it; it stays null
                        // until the first successful load.
                        orderType = baseResponse.getData().getOrderType();
                        List<StoreInItem> listBeans = baseResponse.getData().getItemList();
                        // Clearing and refilling in place keeps the list instance the grid adapter
                        // was built with.
                        data1.clear();
                        data1.addAll(listBeans);
                        commonAdapter1.notifyDataSetChanged();
                        if (listBeans.size() > 0) {
                            // The grid position chosen before this reload is reused, so after a
                            // refresh the work list loads the item at the same index as before,
                            // or the last item when the list has become shorter.
                            if (click_grid >= listBeans.size()) {
                                click_grid = listBeans.size() - 1;
                            }
                            initList(listBeans.get(click_grid).getId());

                            //有数据之后才响应添加按钮
                            findViewById(R.id.add_work).setOnClickListener(StockInWorkActivity.this);
                        }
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
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the given item with its work records by GET and refills data; a failing code leaves
     * the previous records in place and shows the server message.
     */
    private void getList(String id) {
        if (!isFinishing()) {
            dialog.show();
        }
        Map<String, Object> queryMap = new HashMap<>();
        queryMap.put("id", id);
        DataManager dataManager = new DataManager(this);
        Observable<String> observable = dataManager.loadGetJsonInfoWithJson("http://wms-test.example/a//api/wms/storeInItem/takeedit", queryMap);
        observable.subscribe(new HttpSubscriber<String>() {
            @Override
            public void onNext(String s) {
                dialog.dismiss();
                BaseResponseObject<StoreInItem> baseResponse = JSONObject.parseObject(s, new TypeReference<BaseResponseObject<StoreInItem>>() {
                });
                if (baseResponse.getCode() == 0) {
                    data.clear();
                    // A null record list leaves data empty, so the list shows no rows for that
                    // item.
                    if (baseResponse.getData().getInTakeList() != null) {
                        List<InTake> listBeans = baseResponse.getData().getInTakeList();
                        data.addAll(listBeans);
                        // Scrolls back to the first record after a new item's records arrive.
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
                // On error the list is emptied so records of the previously selected item are not
                // left on screen.
                data.clear();
                commonAdapter.notifyDataSetChanged();
                ToastUtils.showLong(e.toString());
            }
        });

    }

    /**
     * Event 事件处理函数
     *
     * @param bean
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(Bean bean) {
        // Only events whose name equals the fixed string compared here trigger a full reload;
        // other Bean events are ignored.
        if ("跳转".equals(bean.getName())) {
            initList1();
        }
    }

    private String orderType;
    private TimePickerView pvTime;
    /**
     * Selected grid position, starting at the first item and kept across reloads, where getGrid
     * caps it to the new list length.
     */
    int click_grid = 0;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_work://添加作业
                // Adding requires the wms:storein:work:add role; without it only a toast is shown.
                if (!T.haveRole("wms:storein:work:add")) {
                    ToastUtils.showLong("您没有该权限");
                } else {
                    // For order type "6" the item picker is opened with startActivity, so no
                    // onActivityResult call follows and the SAVE reload does not run for this
                    // path.
                    if ("6".equals(orderType)) {
                        startActivity(new Intent(this, SelectStockOutItemActivity.class)
                                .putExtra("inItem", JSONObject.toJSONString(data1.get(click_grid)))
                                .putExtra("allId", id)
                                .putExtra("orderType", orderType)
                        );
                    } else {
                        // Other order types open AddStockInActivity with the selected item and
                        // notice id, and a successful save comes back through SAVE.
                        startActivityForResult(new Intent(this, AddStockInActivity.class)
                                .putExtra("inItem", JSONObject.toJSONString(data1.get(click_grid)))
                                .putExtra("allId", id)
                                .putExtra("orderType", orderType), SAVE);//保存成功后，跳转到入库作业
                    }
                }
                break;
            case R.id.llDate:
                KeyboardUtils.hideSoftInput(this);
                // The picked date is formatted as yyyy-MM-dd and posted; tvDate changes only after
                // the server accepts it.
                pvTime = new TimePickerBuilder(this, (date, v1) -> {
                    pvTime.dismiss();
                    postHandleDate("" + StringUtil.getDateFormat(date, "yyyy-MM-dd"));
                }).build();
                pvTime.show();
                break;
            case R.id.receive_ok://收货完毕
                // Posts the date currently shown and opens the receive screen at once, without
                // waiting for the post to finish.
                postHandleDate(tvDate.getText().toString());
                startActivity(new Intent(this, ReceiveOkActivity.class).putExtra("id", id));
                break;

        }
    }

    private void postHandleDate(@NonNull String date) {
        JSONObject json = new JSONObject();
        // An empty date stops here with a prompt, before the progress dialog is shown or any
        // request is sent.
        if (date.length() <= 0) {
            ToastUtils.showLong("请先选择过账日期");
            return;
        }
        dialog.show();
        try {
            json.put("id", id);
            json.put("handleDate", date);//格式：yyyy-MM-dd
            DataManager dataManager = new DataManager(this);
            // Sends the notice id and the date in yyyy-MM-dd form.
            Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://wms-test.example/a/api/wms/storein/updateHandleDate", json.toString());
            observable.subscribe(new HttpSubscriber<String>() {
                @Override
                public void onNext(String s) {
                    dialog.dismiss();
                    BaseResponse baseResponse = JSONObject.parseObject(s, BaseResponse.class);
                    if (baseResponse.getCode() == 0) {
                        tvDate.setText(date);
                    }
                    // The server message is shown for both success and failure codes.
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
        // Cancelled or failed results are ignored, so the screen reloads only after a confirmed
        // save.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case SAVE://保存成功后，跳转到入库作业
                    initList1();
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OverallFinal.getInstance().clear();
        // Unregisters only when registered, so EventBus is not asked to remove a subscriber it
        // does not hold.
        if (EventBus.getDefault().isRegistered(this)) {
            //取消EventBus 订阅者登记
            EventBus.getDefault().unregister(this);
        }
    }
}
