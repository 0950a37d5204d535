/*
 * Builds or edits a production stock-in order for one ERP order. onCreate restores the shared
 * order model, then initView reads the intent extras and picks the add or edit endpoint,
 * initGridView starts getGrid, and initList attaches the detail adapter. getGrid loads the order's
 * products into gridData; when an id was passed, getList loads the existing detail rows and files
 * each one under the product whose material code matches. gridData holds every product's rows,
 * while data mirrors only the selected product (click_grid), and each add, edit or delete copies
 * data back into that product's list. save gathers every product's rows into one request and
 * finishes with RESULT_OK when the response code is 0.
 */
package com.ralrator.ifms.productManage;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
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
import com.ralrator.ifms.models.BaseResponse;
import com.ralrator.ifms.models.BaseResponseObject;
import com.ralrator.ifms.models.BaseResponsePage;
import com.ralrator.ifms.models.ProduceItem;
import com.ralrator.ifms.models.ProduceOrderInfo;
import com.ralrator.ifms.models.StoreInProduce;
import com.ralrator.ifms.models.StoreInProduceItem;
import com.ralrator.ifms.models.User;
import com.ralrator.ifms.models.UserSingle;
import com.ralrator.ifms.net.DataManager;
import com.ralrator.ifms.net.HttpSubscriber;
import com.ralrator.ifms.utils.MyStringUtils;
import com.ralrator.ifms.utils.OverallFinal;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

/**
 * Handles taps on the date row and on the add and save buttons; getGrid wires the two buttons only
 * after products have loaded.
 */
public class AddMakeStockInOrderActivity extends BaseActivity implements View.OnClickListener {

    /**
     * In add mode the header fields come from the product order response; in edit mode the whole
     * object is taken from the shared model.
     */
    private StoreInProduce storeIn;//入库单
    private Dialog dialog;
    private TimePickerView pvTime;

    /**
     * The product header views are filled by the grid adapter whenever it draws the selected cell.
     */
    private TextView tvErpOrder, tvCreateBy, tvConfirmDate, tvPlanNum, tvInNum, tvWaitNum, tvMaterialId, tvMaterialName;
    private GridView gridView;

    private ListView listView;

    //传递过来的数据
    private String erpId;       //订单号
    /**
     * When non-empty, getGrid goes on to call getList so the existing detail rows are loaded.
     */
    private String inId;        //入库单id
    /**
     * Any non-empty value takes the edit branch in initView and save, but getList marks rows with
     * operFlag "save" only when the value is exactly "U".
     */
    private String flag;        //'U'：编辑    ''：新增

    /**
     * Appended to the base address in save; initView sets it again in both branches.
     */
    private String saveUrl = "api/wms/storeinproduce/add"; //保存接口

    private User user;
    /**
     * Holds the delete confirmation most recently built by the detail adapter.
     */
    AlertDialog mCustomDialog = null;

    //grid的
    private CommonAdapter<ProduceItem> gridViewAdapter;
    List<ProduceItem> gridData = new ArrayList<>();//grid灌入数组
    /**
     * Index into gridData of the selected product; data and the product header always follow it.
     */
    int click_grid = 0;//点击的是哪个grid

    //明细list
    List<StoreInProduceItem> data = new ArrayList<>();
    CommonAdapter<StoreInProduceItem> commonAdapter;
    /**
     * Set by the detail adapter just before it opens the edit screen, so onActivityResult knows
     * which row to replace.
     */
    int position;

    private static final int REQUEST_CODE_ADD = 1000;
    /**
     * Package-private so the detail adapter can start the edit screen with this code.
     */
    static final int REQUEST_CODE_UPDATE = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_make_stock_in_order);
        setCustomActionBar();
        setTitle("新增入库");

        // Built again (a turn of the device), the order comes from the saved state: onDestroy has
        // cleared the shared model.
        if (savedInstanceState != null) {
            OverallFinal.getInstance().setModel(savedInstanceState.getSerializable("storeIn"));
        }
        // initView must run first, because getGrid uses the dialog and erpId that it sets up.
        initView();
        initGridView();
        initList();
    }


    private void initView() {
        // Hides the scan and add views inherited from BaseActivity, which this screen does not
        // use.
        scan.setVisibility(View.GONE);
        add.setVisibility(View.GONE);

        tvErpOrder = findViewById(R.id.tvErpOrder);
        tvCreateBy = findViewById(R.id.tvCreateBy);
        tvConfirmDate = findViewById(R.id.tvConfirmDate);
        tvPlanNum = findViewById(R.id.tvPlanNum);
        tvInNum = findViewById(R.id.tvInNum);
        tvWaitNum = findViewById(R.id.tvWaitNum);
        tvMaterialId = findViewById(R.id.tvMaterialId);
        tvMaterialName = findViewById(R.id.tvMaterialName);

        user = UserSingle.getInstance().getUser();
        // In edit mode this object is replaced by the shared model a few lines below.
        storeIn = new StoreInProduce();
        dialog = ProgressUtil.createDialog(this, "请稍候");
        findViewById(R.id.llConfirmDate).setOnClickListener(this);

        erpId = getIntent().getStringExtra("erpId");
        inId = getIntent().getStringExtra("id");
        flag = getIntent().getStringExtra("operateFlag");

        storeIn.setErpId(erpId);

        // isNotEmpty means any non-empty flag selects edit mode, not only "U".
        if (MyStringUtils.isNotEmpty(flag)) {//编辑
            setTitle("修改入库单");
            saveUrl = "api/wms/storeinproduce/edit";
            storeIn = (StoreInProduce) OverallFinal.getInstance().getModel();

            // The id from the intent overrides whatever id the shared model carried.
            storeIn.setId(inId);
            tvCreateBy.setText(MyStringUtils.isNull(storeIn.getCreateName(),""));
            tvConfirmDate.setText(MyStringUtils.isNull(storeIn.getHandleDate(),""));

        } else {
            saveUrl = "api/wms/storeinproduce/add";
            tvCreateBy.setText(user.getUserName());
            // Today's date is only the default; the date picker in onClick can change it before
            // save reads it.
            tvConfirmDate.setText(StringUtil.getDateFormat("yyyy-MM-dd"));
        }

        tvErpOrder.setText(erpId);

    }


    private void initGridView() {
        // getGrid runs before the adapter exists; its response calls gridViewAdapter, so the
        // adapter has to be assigned by the time that response arrives.
        getGrid();

        gridView = findViewById(R.id.grid);
        gridViewAdapter = new CommonAdapter<ProduceItem>(this, gridData, R.layout.item_grid_text) {
            @Override
            public void convert(ViewHolder holder, ProduceItem bean) {
                holder.setText(R.id.tv, MyStringUtils.getMaterialNameForTitle(bean.getMaterialName()));

                if (gridData.size() > 0) {
                    // The selected cell also writes its product into the header views, so every
                    // redraw keeps the header in step with click_grid.
                    if (click_grid == holder.getPosition()) {//当前页

                        holder.getConvertView().findViewById(R.id.tv).setSelected(true);

                        tvMaterialId.setText(MyStringUtils.isNull("产品编码：", bean.getMaterialCode(), ""));
                        tvMaterialName.setText(MyStringUtils.isNull(bean.getMaterialName(), ""));
                        tvPlanNum.setText(MyStringUtils.isNull("计划产量：", bean.getAmount(), "0"));
                        tvInNum.setText(MyStringUtils.isNull("已入数量：", bean.getInAmount(), "0"));
                        tvWaitNum.setText(MyStringUtils.isNull("待入数量：", bean.getAbleAmount(), "0"));


                    } else {

                        holder.getConvertView().findViewById(R.id.tv).setSelected(false);
                    }
                }
            }
        };
        gridView.setAdapter(gridViewAdapter);


        // Tapping the cell that is already selected does nothing.
        gridView.setOnItemClickListener((parent, view, position, id) -> {
            if (click_grid != position) {//点击新的grid
                click_grid = position;

                gridViewAdapter.notifyDataSetChanged();

                // data stays the adapter's list: it is refilled with a copy of the product's rows.
                data.clear();
                // A product with no item list leaves the detail list empty.
                if (gridData.get(click_grid).getItemList() != null) {
                    data.addAll(gridData.get(click_grid).getItemList());
                }
                commonAdapter.notifyDataSetChanged();
            }

        });
    }


    /**
     * Posts erpId and, on code 0, fills gridData and the order header; a non-zero code or a failed
     * request shows a toast instead.
     */
    private void getGrid() {
        dialog.show();

        JSONObject json = new JSONObject();
        json.put("erpId", erpId);
        json.put("removeZero", "");//是否去除待入库数量为零的物料

        DataManager dataManager = new DataManager(this);
        final Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://test.ifms.example/a/api/oms/produce/produceinfo", json.toJSONString());
        observable.subscribe(new HttpSubscriber<String>() {
            @Override
            public void onNext(String s) {
                dialog.dismiss();
                BaseResponseObject<ProduceOrderInfo> baseResponse = JSONObject.parseObject(s, new TypeReference<BaseResponseObject<ProduceOrderInfo>>() {
                });
                if (baseResponse.getCode() == 0) {
                    ProduceOrderInfo orderInfo = baseResponse.getData();

                    // Only a new order copies the warehouse, line, company and related fields from
                    // the product order; edit mode keeps the values from the shared model.
                    if (MyStringUtils.isEmpty(flag)) {//新增

                        storeIn.setWare(MyStringUtils.isNull(orderInfo.getDrawWare(), ""));
                        storeIn.setPlace(MyStringUtils.isNull(orderInfo.getDrawPlace(), ""));
                        storeIn.setLineId(MyStringUtils.isNull(orderInfo.getLineId(), ""));
                        storeIn.setLine(MyStringUtils.isNull(orderInfo.getLine(), ""));
                        storeIn.setCompany(MyStringUtils.isNull(orderInfo.getCompany(), ""));
                        storeIn.setServiceType(MyStringUtils.isNull(orderInfo.getServiceType(), ""));
                        storeIn.setWorkDept(MyStringUtils.isNull(orderInfo.getWorkdept(), ""));
                    }

                    List<ProduceItem> listBeans = orderInfo.getItemList();
                    gridData.clear();
                    gridData.addAll(listBeans);
                    gridViewAdapter.notifyDataSetChanged();

                    // With no products the add and save buttons stay unwired, so tapping them does
                    // nothing.
                    if ( gridData.size() > 0) {

                        //获取明细
                        if (MyStringUtils.isNotEmpty(inId)) {//要从编辑获取信息
                            // getList has to wait for gridData, because it groups the rows by
                            // product.
                            getList();
                        }


                        findViewById(R.id.btnAdd).setOnClickListener(AddMakeStockInOrderActivity.this);
                        findViewById(R.id.btnSave).setOnClickListener(AddMakeStockInOrderActivity.this);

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
        // The adapter gets the activity so it can reach data, gridData, click_grid, position and
        // commonAdapter.
        commonAdapter = new StoreInProduceItemAdapter(this,this, data, R.layout.item_add_make_stock_in);
        listView.setAdapter(commonAdapter);
    }


    /**
     * Posts inId and spreads the returned detail rows over the products already in gridData.
     */
    private void getList() {
        dialog.show();

        JSONObject json = new JSONObject();
        json.put("inId", inId);
        json.put("removeZero", "");

        DataManager dataManager = new DataManager(this);
        final Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://test.ifms.example/a/api/wms/storeinproduce/itemList", json.toString());
        observable.subscribe(new HttpSubscriber<String>() {
            @Override
            public void onNext(String s) {
                dialog.dismiss();
                BaseResponsePage<StoreInProduceItem> baseResponse = JSONObject.parseObject(s, new TypeReference<BaseResponsePage<StoreInProduceItem>>() {});
                if (baseResponse.getCode() == 0) {
                    List<StoreInProduceItem> listBeans = baseResponse.getData().getList();

                    //把list对应到gridData
                    for (int i = 0; i < gridData.size(); i++) {

                        gridData.get(i).setItemList(new ArrayList<>());

                        for (StoreInProduceItem item:baseResponse.getData().getList()){

                            if (item.getMaterialId().equals(gridData.get(i).getMaterialCode())){//物料编码相同

                                if ("U".equals(flag)){//编辑
                                    // Rows loaded in edit mode are tagged "save"; save sends this
                                    // flag as operFlag.
                                    item.setOperFlag("save");
                                }

                                gridData.get(i).getItemList().add(item);
                            }
                        }

                    }




                    // The list shows the selected product's details.
                    data.clear();
                    // Shows the selected product, which may no longer be the first if a cell was
                    // tapped while the rows were loading.
                    data.addAll(gridData.get(click_grid).getItemList());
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_ADD) {//新增
                StoreInProduceItem storeInProduceItem = (StoreInProduceItem) OverallFinal.getInstance().getModel();
                this.data.add(storeInProduceItem);
                commonAdapter.notifyDataSetChanged();

                //更新gridData
                gridData.get(click_grid).setItemList(new ArrayList<>(this.data));

            } else if (requestCode == REQUEST_CODE_UPDATE) {//编辑
                StoreInProduceItem storeInProduceItem = (StoreInProduceItem) OverallFinal.getInstance().getModel();
                // Replaces the row at the index the adapter recorded before it opened the edit
                // screen.
                this.data.set(position,storeInProduceItem);
                commonAdapter.notifyDataSetChanged();

                //更新gridData
                gridData.get(click_grid).setItemList(new ArrayList<>(this.data));
            }

        }
    }

    @Override
    public void onClick(View v) {
        listView.setFocusable(true);
        listView.setFocusableInTouchMode(true);

        switch (v.getId()) {
            case R.id.llConfirmDate://单据日期

                KeyboardUtils.hideSoftInput(this);
                // The callback dismisses pvTime through the field, which is assigned by the time
                // the user can pick a date.
                pvTime = new TimePickerBuilder(this, (date, view) -> {
                    pvTime.dismiss();
                    tvConfirmDate.setText(StringUtil.getDateFormat(date, "yyyy-MM-dd"));
                }).build();

                pvTime.show();
                break;
            case R.id.btnAdd://新增

                ProduceItem produceItem = gridData.get(click_grid);
                // A JSON round trip copies every field the product shares by name with a detail
                // row, so the new row starts out filled from the product.
                StoreInProduceItem storeInProduceItem = JSONObject.parseObject(JSONObject.toJSONString(produceItem), StoreInProduceItem.class);
                // The empty id makes save send "" for this row, the same value that
                // MyStringUtils.isNull supplies for rows without an id.
                storeInProduceItem.setId("");//id清空

                // Sets the material id to the product code, the same pairing getList uses to match
                // rows to products.
                storeInProduceItem.setMaterialId(produceItem.getMaterialCode());

                OverallFinal.getInstance().setMode2(storeInProduceItem);
                // The result comes back to onActivityResult under REQUEST_CODE_ADD, which appends
                // the row to the selected product.
                startActivityForResult(new Intent(AddMakeStockInOrderActivity.this, AddMakeStockInOrderItemActivity.class)
                        .putExtra("operateFlag", "")
                        .putExtra("company", storeIn.getCompany())
                ,REQUEST_CODE_ADD);
                break;
            case R.id.btnSave://保存

                save();

                break;

        }
    }

    /**
     * Builds one request from the header fields and from every row of every product in gridData,
     * not only the selected product.
     */
    private void save() {
        dialog.show();

        try {
            JSONObject json = new JSONObject();
            // The order id is sent only in edit mode, the same test that chose the edit endpoint
            // in initView.
            if (MyStringUtils.isNotEmpty(flag)) {
                json.put("id", inId);
            }
            json.put("erpId", storeIn.getErpId());
            json.put("serviceType", storeIn.getServiceType());
            json.put("company", storeIn.getCompany());
            json.put("workDept", storeIn.getWorkDept());
            json.put("lineId", storeIn.getLineId());
            json.put("ware", storeIn.getWare());
            json.put("place", storeIn.getPlace());

            // Sends the date shown on screen: today's date, the date from the model, or one picked
            // by the user.
            json.put("handleDate", tvConfirmDate.getText().toString());

            //产品作业
            JSONArray jsonArray = new JSONArray();

            for (ProduceItem info : gridData) {

                if (info.getItemList()!=null && info.getItemList().size()>0){

                    for (StoreInProduceItem item:info.getItemList()){
                        //加入到jsonArray
                        JSONObject jsonItem = new JSONObject();
                        jsonItem.put("id", MyStringUtils.isNull(item.getId(),""));

                        // Links each row to its product through the product's own id, while
                        // materialId holds the product's material code.
                        jsonItem.put("itemId", info.getId());

                        jsonItem.put("materialId", item.getMaterialId());
                        jsonItem.put("wareCode", item.getWareCode());
                        jsonItem.put("materialNum", item.getMaterialNum());
                        jsonItem.put("weight", item.getWeight());
                        jsonItem.put("shape", item.getShape());
                        jsonItem.put("packagecode", item.getPackagecode());
                        jsonItem.put("logo", item.getLogo());
                        jsonItem.put("vendor", item.getVendor());
                        jsonItem.put("customer", item.getCustomer());

                        // The server's "grade" key is filled from the row's stock status.
                        jsonItem.put("grade", item.getStockStatus());
                        jsonItem.put("inBatch", item.getInBatch());
                        jsonItem.put("outBatch", item.getOutBatch());
                        jsonItem.put("produceDate", item.getProduceDate());

                        jsonItem.put("operFlag", MyStringUtils.isNull(item.getOperFlag(),""));
                        jsonArray.add(jsonItem);

                    }
                }
            }

            json.put("produceItemList", jsonArray);

            // No request is sent when no product has a row; the dialog is closed first so the
            // screen stays usable.
            if (jsonArray.size() == 0) {
                dialog.dismiss();
                ToastUtils.showLong("未创建作业，不能保存");
                return;
            }

            DataManager dataManager = new DataManager(this);
            final Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://test.ifms.example/a/" + saveUrl,
                    json.toJSONString());
            observable.subscribe(new HttpSubscriber<String>() {
                @Override
                public void onNext(String s) {
                    dialog.dismiss();
                    BaseResponse baseResponse = JSONObject.parseObject(s, BaseResponse.class);
                    if (baseResponse.getCode() == 0) {
                        // Tells the calling screen that the order was stored.
                        setResult(RESULT_OK);
                        AddMakeStockInOrderActivity.this.finish();
                    } else {
                        ToastUtils.showLong(baseResponse.getMsg());
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // Unlike getGrid and getList, a failure here closes the dialog without showing
                    // a toast.
                    super.onError(e);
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
        // Only the order header is kept; onCreate puts it back into the shared model, where
        // initView's edit branch reads it, and the products and rows are fetched again.
        outState.putSerializable("storeIn", storeIn);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clears the shared holder, which is why a recreated screen has to restore the order from
        // the saved state.
        OverallFinal.getInstance().clear();
    }
}
