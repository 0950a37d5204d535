/*
 * Shows one inbound stock notice for confirmation: its header, a grid of its product lines and,
 * for the selected line, the list of storage works done against it. onCreate reads the notice id
 * and a flag, and the flag decides which action button is shown and which endpoint that button
 * posts to. getGrid loads the header and product lines, then calls initList, and initList loads
 * the works of the line at click_grid through getList. Grid clicks change click_grid and reload
 * the works, so data, data1 and click_grid are the shared state behind both adapters. The
 * OverallFinal singleton is cleared on create and destroy; pass reads its rkHome value to decide
 * which screen to return to.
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
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.ralrator.ifms.BaseActivity;
import com.ralrator.ifms.CommonAdapter;
import com.ralrator.ifms.MainActivity;
import com.ralrator.ifms.R;
import com.ralrator.ifms.ViewHolder;
import com.ralrator.ifms.bean.Bean;
import com.ralrator.ifms.models.BaseResponse;
import com.ralrator.ifms.models.BaseResponseObject;
import com.ralrator.ifms.models.InWork;
import com.ralrator.ifms.models.StoreOut;
import com.ralrator.ifms.models.StoreOutItem;
import com.ralrator.ifms.net.DataManager;
import com.ralrator.ifms.net.HttpSubscriber;
import com.ralrator.ifms.utils.MyStringUtils;
import com.ralrator.ifms.utils.OverallFinal;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;

public class ReceiveOkActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Not read or assigned anywhere else in this class.
     */
    private AlertDialog mCustomDialog = null;
    /**
     * Shared progress dialog: each request shows it before starting and dismisses it in both
     * onNext and onError.
     */
    private Dialog dialog;

    private CommonAdapter<InWork> commonAdapter;
    /**
     * Works of the selected product line, backing the ListView; getList clears and refills it in
     * place so commonAdapter keeps pointing at the same list.
     */
    private List<InWork> data = new ArrayList<InWork>();

    private CommonAdapter<StoreOutItem> commonAdapter1;
    /**
     * Product lines of the notice, backing the GridView; getGrid replaces its contents in place
     * for the same reason.
     */
    private List<StoreOutItem> data1 = new ArrayList<StoreOutItem>();

    private ListView listView;
    private GridView gridView;
    /**
     * id is the notice id from the intent and is sent with every request; flag picks the visible
     * action button in initView and the endpoint in onClick.
     */
    private String id, flag;
    private TextView product_order, stock_in_order, ok_status, distributor,
            erp_order, tvMaterialId, tvMaterialName, tvSpecs, tvNum, tvStatusNum, tvUnit, tvDate;
    /**
     * Index into data1 of the selected product line, starting at 0; the grid adapter highlights
     * this cell, and the work list and the work detail screen use this line.
     */
    private int click_grid = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recieve_ok);
        setCustomActionBar();
        setTitle("入库确认");
        // Clears the singleton so an rkHome value left by an earlier screen cannot steer where
        // pass returns to.
        OverallFinal.getInstance().clear();
        initView();
        // initList1 builds the grid and starts loading the notice; the work list is set up only
        // after that load succeeds.
        initList1();
    }

    /**
     * 加载控件以及点击绑定事件
     */
    private void initView() {
        add.setVisibility(View.INVISIBLE);
        scan.setVisibility(View.INVISIBLE);

        dialog = ProgressUtil.createDialog(this, "请稍后...");
        id = getIntent().getStringExtra("id");
        flag = getIntent().getStringExtra("flag");
        // Each flag pair hides the plain confirm button and shows one step button:
        // purchase1/tvCreate gives arrival, purchase2/tvCheckOrder gives inspection,
        // purchase3/tvInOrder gives stock-in. For any other flag the visibility from the layout
        // stays as it is.
        if ("purchase1".equals(flag) || "tvCreate".equals(flag)) {
            findViewById(R.id.ok).setVisibility(View.GONE);
            findViewById(R.id.tvReceiveOrder).setVisibility(View.VISIBLE);
        } else if ("purchase2".equals(flag) || "tvCheckOrder".equals(flag)) {
            findViewById(R.id.ok).setVisibility(View.GONE);
            findViewById(R.id.tvCheckOrder).setVisibility(View.VISIBLE);
        } else if ("purchase3".equals(flag) || "tvInOrder".equals(flag)) {
            findViewById(R.id.ok).setVisibility(View.GONE);
            findViewById(R.id.tvInOrder).setVisibility(View.VISIBLE);
        }

        product_order = findViewById(R.id.product_order);
        stock_in_order = findViewById(R.id.stock_in_order);
        ok_status = findViewById(R.id.ok_status);
        distributor = findViewById(R.id.distributor);
        erp_order = findViewById(R.id.erp_order);
        tvMaterialId = findViewById(R.id.tvMaterialId);
        tvMaterialName = findViewById(R.id.tvMaterialName);
        tvNum = findViewById(R.id.tvNum);
        tvStatusNum = findViewById(R.id.tvStatusNum);
        tvUnit = findViewById(R.id.tvUnit);
        tvDate = findViewById(R.id.tvDate);
        tvSpecs = findViewById(R.id.tvSpecs);

        findViewById(R.id.ll_material_property).setVisibility(View.GONE);

        findViewById(R.id.ok).setOnClickListener(this);
        findViewById(R.id.tvReceiveOrder).setOnClickListener(this);
        findViewById(R.id.tvCheckOrder).setOnClickListener(this);
        findViewById(R.id.tvInOrder).setOnClickListener(this);
        findViewById(R.id.btnDate).setOnClickListener(this);

        // Makes the posting-date row visible for every flag; btnDate in this row opens the date
        // picker.
        findViewById(R.id.llDate).setVisibility(View.VISIBLE);
    }


    private void initList(String itemId) {
        // The request starts before listView and commonAdapter are assigned below, and getList's
        // callbacks write through both of them.
        getList(itemId);
        listView = findViewById(R.id.list);

        // A new adapter is built on every call, each time over the same data list.
        commonAdapter = new CommonAdapter<InWork>(ReceiveOkActivity.this, data,
                R.layout.item_recieve_ok) {
            @Override
            public void convert(ViewHolder holder, InWork bean) {
                // Works are labelled by 1-based position, for example the third row reads "作业3".
                holder.setText(R.id.tv, "作业" + (holder.getPosition() + 1));
                holder.setText(R.id.sto_locate, "库位：" + bean.getWareName()+"-"+bean.getPlaceCode());
                // MyStringUtils.isNull gets "0" as its last argument here, while the grid fields
                // below pass "".
                holder.setText(R.id.num, MyStringUtils.isNull("数量：", String.valueOf(bean.getTakeNum()), "0"));
            }
        };

        listView.setAdapter(commonAdapter);
        // The tapped work and the currently selected product line (data1 at click_grid) are passed
        // as JSON strings to WorkInfoActivity.
        listView.setOnItemClickListener((parent, view, position, id) -> startActivity(new Intent(ReceiveOkActivity.this, WorkInfoActivity.class)
                .putExtra("workInfo", JSONObject.toJSONString(data.get(position)))
                .putExtra("materialInfo", JSONObject.toJSONString(data1.get(click_grid)))));
    }

    private void initList1() {
        getGrid();
        gridView = findViewById(R.id.grid);

        commonAdapter1 = new CommonAdapter<StoreOutItem>(ReceiveOkActivity.this, data1,
                R.layout.item_grid_text) {
            @Override
            public void convert(ViewHolder holder, StoreOutItem bean) {
                // Renders each product line and, for the selected cell only, fills the detail
                // TextViews, so the detail panel is refreshed whenever commonAdapter1 redraws.
                holder.setText(R.id.tv, MyStringUtils.getMaterialNameForTitle(bean.getMaterialName()));
                // 修改作业数量大于0的产品名称的颜色
                if (data1.size() > 0) {
                    // A line whose isTookNum is above zero is drawn in lightRed, otherwise in
                    // white; for example "2.5" gives red, while "0" or a blank value gives white.
                    if (!StringUtils.isTrimEmpty(bean.getIsTookNum()) && new BigDecimal(bean.getIsTookNum()).compareTo(BigDecimal.ZERO) > 0) {
                        ((TextView) holder.getConvertView().findViewById(R.id.tv)).setTextColor(getResources().getColor(R.color.lightRed));
                    } else {
                        ((TextView) holder.getConvertView().findViewById(R.id.tv)).setTextColor(Color.WHITE);
                    }
                    // Only the cell at click_grid is marked selected, and only that cell writes
                    // the code, name, total, untaken count, unit and spec into the header panel.
                    if (click_grid == holder.getPosition()) {
                        holder.getConvertView().findViewById(R.id.tv).setSelected(true);
                        tvMaterialId.setText(MyStringUtils.isNull("产品编码：", bean.getMaterialId(), ""));
                        tvMaterialName.setText(MyStringUtils.isNull(bean.getMaterialName(), ""));
                        tvNum.setText(MyStringUtils.isNull("总数量：", String.valueOf(bean.getMaterialNum()), ""));
                        tvStatusNum.setText(MyStringUtils.isNull("未作业数量：", String.valueOf(bean.getTobeTookNum()), ""));
                        tvUnit.setText(MyStringUtils.isNull("计量单位：", bean.getMaterialUnit(), ""));
                        tvSpecs.setText(MyStringUtils.isNull("规格：", bean.getModel(), ""));
                    } else {
                        holder.getConvertView().findViewById(R.id.tv).setSelected(false);
                    }
                }
            }
        };

        gridView.setAdapter(commonAdapter1);
        gridView.setOnItemClickListener((parent, view, position, id) -> {
            // A tap on the cell that is already selected does nothing. Any other tap moves the
            // selection, redraws the grid (which also updates the detail panel) and reloads the
            // works for the new line's id.
            if (click_grid != position) {
                click_grid = position;
                commonAdapter1.notifyDataSetChanged();
                initList(data1.get(click_grid).getId());
            }
        });
    }

    /**
     * 加载产品
     */
    private void getGrid() {
        JSONObject json = new JSONObject();
        // Posts the notice id as inId. On code 0 it fills the header and replaces data1, and other
        // codes only show the server message.
        dialog.show();

        try {
            json.put("inId",id);
            DataManager dataManager = new DataManager(this);
            Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://sftest.example/a//api/wms/storeInItem/itemList", json.toString());
            observable.subscribe(new HttpSubscriber<String>() {
                @Override
                public void onNext(String s) {
                    dialog.dismiss();
                    BaseResponseObject<StoreOut> baseResponse = JSONObject.parseObject(s, new TypeReference<BaseResponseObject<StoreOut>>() {
                    });
                    // Any code other than 0 is treated as a failure, and the message is shown as a
                    // toast.
                    if (baseResponse.getCode() == 0) {
                        // The notice number shown is the id passed in the intent, not a field of
                        // the response.
                        stock_in_order.setText(MyStringUtils.isNull("入库通知单：", id, ""));
                        ok_status.setText(MyStringUtils.isNull(baseResponse.getData().getInStatusName(), ""));
                        product_order.setText(MyStringUtils.isNull(baseResponse.getData().getServiceTypeName(), ""));
                        erp_order.setText(MyStringUtils.isNull("ERP订单号：", baseResponse.getData().getErpCode(), ""));
                        distributor.setText(MyStringUtils.isNull("供应商：", baseResponse.getData().getCustomerName(), ""));
                        tvDate.setText(MyStringUtils.isNull(baseResponse.getData().getHandleDate(), ""));
                        List<StoreOutItem> listBeans = baseResponse.getData().getItemList();
                        data1.clear();
                        // data1 is cleared and refilled rather than reassigned, because
                        // commonAdapter1 holds this list object.
                        data1.addAll(listBeans);
                        commonAdapter1.notifyDataSetChanged();
                        // Works are loaded only when the notice has at least one line; click_grid
                        // is 0 on the first load, so the first line's works are shown.
                        if (listBeans.size()>0) {
                            initList(listBeans.get(click_grid).getId());
                            // Binds the confirm button to this activity again once lines exist.
                            findViewById(R.id.ok).setOnClickListener(ReceiveOkActivity.this);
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
     * 加载作业
     */
    private void getList(String itemId) {
        // Loads the intake list of one product line by its id through a GET query. The response
        // data is read as a StoreOutItem, and only its intakeList is used.
        dialog.show();
        Map<String, Object> queryMap = new HashMap<>();

        queryMap.put("id", itemId);
        DataManager dataManager = new DataManager(this);
        Observable<String> observable = dataManager.loadGetJsonInfoWithJson("http://sftest.example/a//api/wms/storeInItem/takeedit", queryMap);
        observable.subscribe(new HttpSubscriber<String>() {
            @Override
            public void onNext(String s) {
                dialog.dismiss();
                BaseResponseObject<StoreOutItem> baseResponse = JSONObject.parseObject(s, new TypeReference<BaseResponseObject<StoreOutItem>>() {
                });
                if (baseResponse.getCode() == 0) {
                    // Clears before the null check, so a line with no intakeList ends up with an
                    // empty list instead of the previous line's works.
                    data.clear();
                    if (baseResponse.getData().getIntakeList() != null) {
                        List<InWork> listBeans = baseResponse.getData().getIntakeList();
                        data.addAll(listBeans);

                        // Scrolls back to the top so the new line's works are not shown at the old
                        // scroll position.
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
                // On a failed load the list is emptied, so the works of the previously selected
                // line are not left on screen.
                data.clear();
                commonAdapter.notifyDataSetChanged();
                ToastUtils.showLong(e.toString());
            }
        });
    }

    /**
     * Confirms the whole notice by its id. On success the next screen depends on OverallFinal's
     * rkHome, and on failure the server message is shown.
     */
    private void pass() {
        JSONObject json = new JSONObject();
        dialog.show();
        try {
            json.put("id", id);
            DataManager dataManager = new DataManager(this);
            Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://sftest.example/a//api/wms/storein/confirm", json.toString());
            observable.subscribe(new HttpSubscriber<String>() {
                @Override
                public void onNext(String s) {
                    dialog.dismiss();
                    BaseResponse baseResponse = JSONObject.parseObject(s, BaseResponse.class);
                    if (baseResponse.getCode() == 0) {
                        ToastUtils.showLong(baseResponse.getMsg());
                        // With rkHome "1" it closes every activity above MainActivity and keeps
                        // MainActivity.
                        if ("1".equals(OverallFinal.getInstance().getRkHome())) {
                            ActivityUtils.finishToActivity(MainActivity.class, false);
                        } else if ("0".equals(OverallFinal.getInstance().getRkHome())) {
                            // With rkHome "0" it returns to StockManagementActivity if that
                            // activity is in the stack, otherwise to StockInManagementActivity. It
                            // then posts a Bean event with "刷新" so that list screen can reload.
                            ActivityUtils.finishToActivity(ActivityUtils.isActivityExistsInStack(StockManagementActivity.class) ? StockManagementActivity.class : StockInManagementActivity.class, false);
                            EventBus.getDefault().post(new Bean("刷新"));
                        } else {
                            // With any other rkHome value, including null, it only reports
                            // RESULT_OK to the caller and closes.
                            setResult(RESULT_OK);
                            ReceiveOkActivity.this.finish();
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok:
                pass();
                break;
            // Each step button checks flag again to choose between the purchase endpoint and the
            // general storein endpoint. A flag that matches neither branch sends nothing.
            case R.id.tvReceiveOrder:
                if ("purchase1".equals(flag)) {
                    receive("api/wms/storeinPurchase/arriver");
                } else if ("tvCreate".equals(flag)) {
                    receive("api/wms/storein/arriver");
                }
                break;
            case R.id.tvCheckOrder:
                if ("purchase2".equals(flag)) {
                    check("api/wms/storeinPurchase/inspection");
                } else if ("tvCheckOrder".equals(flag)) {
                    check("api/wms/storein/inspection");
                }
                break;
            case R.id.tvInOrder:
                if ("purchase3".equals(flag)) {
                    inOrder("api/wms/storeinPurchase/confirmNC");
                } else if ("tvInOrder".equals(flag)) {
                    // Only the general stock-in path requires a posting date to be shown first.
                    // The purchase3 path posts confirmNC without this check.
                    if (StringUtils.isEmpty(tvDate.getText().toString())) {
                        ToastUtils.showLong("请维护过账日期");
                        return;
                    }
                    inOrder("api/wms/storein/confirmNC");
                }
                break;
            case R.id.btnDate:
                KeyboardUtils.hideSoftInput(this);
                // The picker is built again on every tap. The chosen date is formatted as
                // yyyy-MM-dd, for example 2 March gives "…-03-02", and is sent to the server
                // before tvDate is changed.
                pvTime = new TimePickerBuilder(this, (date, view) -> {
                    pvTime.dismiss();
                    postHandleDate("" + StringUtil.getDateFormat(date, "yyyy-MM-dd"));
                })
                        .build();
                pvTime.show();
                break;

        }
    }

    /**
     * Date picker from the last btnDate tap; it is kept in a field so the selection callback can
     * dismiss it.
     */
    private TimePickerView pvTime;

    /**
     * 到货确认
     *
     * @param url
     */
    private void receive(String url) {
        // Arrival confirmation. The relative url is appended to the base address, the notice id is
        // posted, and on code 0 the activity closes with RESULT_OK so the caller can refresh.
        JSONObject json = new JSONObject();
        dialog.show();
        try {
            json.put("id", id);
            DataManager dataManager = new DataManager(this);
            Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://sftest.example/a/" + url, json.toString());
            observable.subscribe(new HttpSubscriber<String>() {
                @Override
                public void onNext(String s) {
                    dialog.dismiss();
                    BaseResponse baseResponse = JSONObject.parseObject(s, BaseResponse.class);
                    if (baseResponse.getCode() == 0) {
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
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 检验确认
     */
    private void check(String url) {
        // Inspection confirmation. It follows the same request and result path as receive, and
        // only the endpoint chosen in onClick differs.
        JSONObject json = new JSONObject();
        dialog.show();
        try {
            json.put("id", id);
            DataManager dataManager = new DataManager(this);
            Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://sftest.example/a/" + url, json.toString());
            observable.subscribe(new HttpSubscriber<String>() {
                @Override
                public void onNext(String s) {
                    dialog.dismiss();
                    BaseResponse baseResponse = JSONObject.parseObject(s, BaseResponse.class);
                    if (baseResponse.getCode() == 0) {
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
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void inOrder(String url) {
        // Stock-in confirmation for the purchase or general flow. It has the same request and
        // result handling as receive and check.
        JSONObject json = new JSONObject();
        dialog.show();
        try {
            json.put("id", id);
            DataManager dataManager = new DataManager(this);
            Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://sftest.example/a/" + url, json.toString());
            observable.subscribe(new HttpSubscriber<String>() {
                @Override
                public void onNext(String s) {
                    dialog.dismiss();
                    BaseResponse baseResponse = JSONObject.parseObject(s, BaseResponse.class);
                    if (baseResponse.getCode() == 0) {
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
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 设置过账日期
     */
    private void postHandleDate(@NonNull String date) {
        JSONObject json = new JSONObject();
        // A blank date is refused before any request is sent. The picker always passes a formatted
        // date, so this guard covers other callers.
        if (date.length() <= 0) {
            ToastUtils.showLong("请先选择过账日期");
            return;
        }
        dialog.show();
        try {
            json.put("id", id);
            json.put("handleDate", date);
            DataManager dataManager = new DataManager(this);
            Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://sftest.example/a/api/wms/storein/updateHandleDate", json.toString());
            observable.subscribe(new HttpSubscriber<String>() {
                @Override
                public void onNext(String s) {
                    dialog.dismiss();
                    BaseResponse baseResponse = JSONObject.parseObject(s, BaseResponse.class);
                    if (baseResponse.getCode() == 0) {
                        // tvDate changes only after the server accepts the date. The server
                        // message is shown on both success and failure, and the stock-in check in
                        // onClick reads this field.
                        tvDate.setText(date);
                    }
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
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared singleton again on exit so its rkHome value does not carry over to the
        // next screen that reads it.
        OverallFinal.getInstance().clear();
    }
}
