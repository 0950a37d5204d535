/*
 * Loads the lines of an ERP order into a product grid, lets the user build a list of stock-out
 * takes (location, quantity, batch and so on) for each line, and posts all takes as one outbound
 * request. getGrid fills data1 with the order lines and builds makeStockSave with one StoreInItem
 * per line, in the same order, each with an empty InTake list. click_grid picks which of those
 * lists the ListView's data mirrors. Adding or editing a take goes through
 * AddOrderStockOutWorkActivity: the record travels through the OverallFinal singleton (setMode3
 * out, getMode2 back), and onActivityResult writes it into the selected line's list. save checks
 * each line's take total against its pending quantity before sending.
 */
package com.ralrator.ifms.stockOutManage;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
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
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.ralrator.ifms.BaseActivity;
import com.ralrator.ifms.CommonAdapter;
import com.ralrator.ifms.R;
import com.ralrator.ifms.ViewHolder;
import com.ralrator.ifms.models.BaseResponse;
import com.ralrator.ifms.models.BaseResponseObject;
import com.ralrator.ifms.models.InTake;
import com.ralrator.ifms.models.MakeStockSave;
import com.ralrator.ifms.models.ReturnItem;
import com.ralrator.ifms.models.StoreInItem;
import com.ralrator.ifms.net.DataManager;
import com.ralrator.ifms.net.HttpSubscriber;
import com.ralrator.ifms.utils.MyStringUtils;
import com.ralrator.ifms.utils.OverallFinal;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rx.Observable;

public class OrderStockOutWorkActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvServiceType, erp_order, distributor, material_num, material_name, all_num, numed, no_numed, unitName, tvDate;
    CommonAdapter<InTake> commonAdapter;
    private CommonAdapter<ReturnItem> commonAdapter1;
    private ListView listView;
    private GridView gridView;
    /**
     * id is the ERP order id from the launching intent; it is sent as erpId when loading lines and
     * kept as the erpCode of the saved request.
     */
    private String id, serviceTypeName, supplyName, company;
    /**
     * A copy of the selected line's InTake list shown by the ListView; edits go to makeStockSave
     * first and are then copied back here.
     */
    List<InTake> data = new ArrayList<>();
    /**
     * Order lines from the server, kept index-aligned with makeStockSave's StoreInItemList, so
     * click_grid indexes both.
     */
    List<ReturnItem> data1 = new ArrayList<>();
    MakeStockSave makeStockSave;
    /**
     * click_grid is the selected grid cell and starts at the first line; position is the take row
     * being edited, stored before the UPDATE launch and read when the result comes back.
     */
    int click_grid = 0, position;
    /**
     * Request codes that tell onActivityResult whether to append a new take or replace an existing
     * one.
     */
    private static final int SAVE = 1000;
    private static final int UPDATE = 1001;
    private Dialog dialog;
    /**
     * 日期选择
     */
    private TimePickerView pvTime;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_stock_out_work);
        setCustomActionBar();
        setTitle("出库作业");
        // initView must run first, because it reads id and creates the progress dialog that
        // getGrid shows.
        initView();
        initList1();
        initList();
    }

    private void initView() {
        add.setVisibility(View.INVISIBLE);
        scan.setVisibility(View.INVISIBLE);
        id = getIntent().getStringExtra("id");
        serviceTypeName = getIntent().getStringExtra("serviceTypeName");
        supplyName = getIntent().getStringExtra("supplyName");
        company = getIntent().getStringExtra("company");
        makeStockSave = new MakeStockSave();
        tvServiceType = findViewById(R.id.tvServiceType);
        distributor = findViewById(R.id.distributor);
        erp_order = findViewById(R.id.erp_order);
        material_num = findViewById(R.id.material_num);
        material_name = findViewById(R.id.material_name);
        all_num = findViewById(R.id.all_num);
        numed = findViewById(R.id.numed);
        no_numed = findViewById(R.id.no_numed);
        unitName = findViewById(R.id.unitName);
        tvDate = findViewById(R.id.tvDate);
        dialog = ProgressUtil.createDialog(this, "请稍后...");
        erp_order.setText(MyStringUtils.isNull("ERP订单号：", id, ""));
        tvServiceType.setText(MyStringUtils.isNull("业务类型：", serviceTypeName, ""));
        distributor.setText(MyStringUtils.isNull("供应商：", supplyName, ""));
        findViewById(R.id.btnDate).setOnClickListener(this);
        // The posting date defaults to today in the yyyy-MM-dd form that the date picker also
        // writes.
        tvDate.setText("" + StringUtil.getDateFormat(new Date(), "yyyy-MM-dd"));
    }

    /**
     * 初始化作业列表
     */
    private void initList() {
        listView = findViewById(R.id.list);
        commonAdapter = new CommonAdapter<InTake>(this, data, R.layout.item_stock_in_work) {
            @Override
            public void convert(ViewHolder helper, InTake item) {
                // Rows are labelled from 1, so adapter position 0 shows as the first take.
                helper.setText(R.id.tv, "作业" + (helper.getPosition() + 1));
                helper.setText(R.id.sto_locate, "库位：" + item.getPlaceCode());
                helper.setText(R.id.num, StringUtils.isTrimEmpty(item.getTakeNum()) ? "出库数量：" : "出库数量：" + item.getTakeNum());
                helper.setOnClickListener(R.id.delete_work, v -> {
                    // The take is removed from the model list and data is then rebuilt from it, so
                    // the displayed rows and the saved rows stay in step.
                    makeStockSave.getStoreInItemList().get(click_grid).getInTakeList().remove(helper.getPosition());
                    data.clear();
                    data.addAll(makeStockSave.getStoreInItemList().get(click_grid).getInTakeList());
                    commonAdapter.notifyDataSetChanged();
                });
                helper.setOnClickListener(R.id.up_work, v -> {
                    // The row index is remembered so that onActivityResult knows which entry to
                    // replace for UPDATE.
                    position = helper.getPosition();
                    OverallFinal.getInstance().setMode3(item);
                    // operateFlag "U" opens the child screen in edit mode for the record placed in
                    // OverallFinal; material code, name and unit come from the selected grid line.
                    startActivityForResult(new Intent(OrderStockOutWorkActivity.this, AddOrderStockOutWorkActivity.class).putExtra("factoryCode", company).putExtra("operateFlag", "U").putExtra("materialId", data1.get(click_grid).getMaterialCode()).putExtra("materialName", data1.get(click_grid).getMaterialName()).putExtra("unit", data1.get(click_grid).getUnitName()), UPDATE);
                });
            }
        };
        listView.setAdapter(commonAdapter);
    }

    /**
     * 初始化产品网格
     */
    private void initList1() {
        // getGrid fills data1 and makeStockSave; the grid adapter below reads data1 whenever it
        // redraws.
        getGrid();
        gridView = findViewById(R.id.grid);
        commonAdapter1 = new CommonAdapter<ReturnItem>(this, data1, R.layout.item_grid_text) {
            @SuppressLint("SetTextI18n")
            @Override
            public void convert(ViewHolder helper, ReturnItem item) {
                helper.setText(R.id.tv, MyStringUtils.getMaterialNameForTitle(item.getMaterialName()));
                if (data1.size() > 0) {
                    // An empty taken quantity counts as zero, so only a line with something
                    // already taken out, e.g. "3", turns light red; "" or "0" stays white.
                    BigDecimal d = StringUtils.isTrimEmpty(item.getIsTookNum()) ? BigDecimal.ZERO : new BigDecimal(item.getIsTookNum());
                    if (d.compareTo(BigDecimal.ZERO) > 0) {
                        ((TextView) helper.getConvertView().findViewById(R.id.tv)).setTextColor(getResources().getColor(R.color.lightRed));
                    } else {
                        ((TextView) helper.getConvertView().findViewById(R.id.tv)).setTextColor(Color.WHITE);
                    }
                    // Only the selected cell fills the header text views with code, name, ordered,
                    // taken, pending and unit, so the header follows the selection each time the
                    // grid redraws.
                    if (click_grid == helper.getPosition()) {
                        helper.getConvertView().findViewById(R.id.tv).setSelected(true);
                        material_num.setText(StringUtils.isTrimEmpty(item.getMaterialCode()) ? "产品编码:" : "产品编码:" + item.getMaterialCode());
                        material_name.setText(StringUtils.isTrimEmpty(item.getMaterialName()) ? "" : item.getMaterialName());
                        all_num.setText(StringUtils.isTrimEmpty(item.getAmount()) ? "订单数量:" : "订单数量:" + item.getAmount());
                        numed.setText(StringUtils.isTrimEmpty(item.getIsTookNum()) ? "已出库数量:" : "已出库数量:" + item.getIsTookNum());
                        no_numed.setText(StringUtils.isTrimEmpty(item.getTobeTookNum()) ? "待出库数量:" : "待出库数量:" + item.getTobeTookNum());
                        unitName.setText(StringUtils.isTrimEmpty(item.getUnitName()) ? "计量单位:" : "计量单位:" + item.getUnitName());
                    } else {
                        helper.getConvertView().findViewById(R.id.tv).setSelected(false);
                    }
                }
            }
        };
        gridView.setAdapter(commonAdapter1);
        gridView.setOnItemClickListener((parent, view, position, id) -> {
            // Tapping the cell that is already selected does nothing; otherwise the grid redraws
            // its highlight and the take list switches to the new line's takes.
            if (click_grid != position) {
                click_grid = position;
                commonAdapter1.notifyDataSetChanged();
                if (data == null) {
                    data = new ArrayList<>();
                } else {
                    data.clear();
                }
                // This relies on makeStockSave's line list, which getGrid builds only when the
                // server returned at least one line.
                data.addAll(makeStockSave.getStoreInItemList().get(click_grid).getInTakeList());
                commonAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 请求产品列表数据
     */
    private void getGrid() {
        JSONObject json = new JSONObject();
        dialog.show();
        try {
            json.put("erpId", id);
            DataManager dataManager = new DataManager(this);
            //获取observer
            Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://wms.example/a//api/oms/purchaseitem/list", json.toString());
            //订阅
            observable.subscribe(new HttpSubscriber<String>() {
                @Override
                public void onNext(String result) {
                    dialog.dismiss();
                    // The fastjson TypeReference keeps the generic List<ReturnItem> type, so data
                    // holds ReturnItem objects and not plain JSON maps.
                    BaseResponseObject<List<ReturnItem>> response = JSONObject.parseObject(result, new TypeReference<BaseResponseObject<List<ReturnItem>>>(){});
                    // Code 0 means success; any other code only shows the server message and
                    // leaves the grid empty.
                    if (response.getCode() == 0) {
                        List<ReturnItem> listBeans = response.getData();
                        data1.clear();
                        data1.addAll(listBeans);
                        commonAdapter1.notifyDataSetChanged();
                        // Save and add-take listeners are attached only when lines exist, so both
                        // handlers can index data1 and the line list at click_grid.
                        if (listBeans.size() > 0) {
                            findViewById(R.id.save).setOnClickListener(OrderStockOutWorkActivity.this);
                            findViewById(R.id.add_work).setOnClickListener(OrderStockOutWorkActivity.this);
                            List<StoreInItem> makeDataBeanList = new ArrayList<>();
                            // One StoreInItem per order line, in the same order: materialCode
                            // becomes materialId, itemNo becomes rowNum, and tobeTookNum becomes
                            // the cap that save checks.
                            for (int i = 0; i < listBeans.size(); i++) {
                                StoreInItem makeDataBean = new StoreInItem();
                                List<InTake> listMakeBean = new ArrayList<>();
                                makeDataBean.setMaterialId(listBeans.get(i).getMaterialCode());
                                makeDataBean.setRowNum(listBeans.get(i).getItemNo());
                                makeDataBean.setTobeTookNum(listBeans.get(i).getTobeTookNum());
                                makeDataBean.setInTakeList(listMakeBean);
                                makeDataBeanList.add(makeDataBean);
                            }
                            makeStockSave.setErpCode(id);
                            makeStockSave.setStoreInItemList(makeDataBeanList);
                        }
                    } else {
                        ToastUtils.showLong(response.getMsg());
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    // The dialog is dismissed on failure too, so a network error does not leave
                    // the screen blocked.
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
            case R.id.save:
                save();
                break;
            case R.id.add_work:
                // A new take starts with the selected line's material details, plus the whole line
                // serialised as JSON under itemInfo.
                startActivityForResult(new Intent(OrderStockOutWorkActivity.this, AddOrderStockOutWorkActivity.class).putExtra("factoryCode", company).putExtra("materialId", data1.get(click_grid).getMaterialCode()).putExtra("materialName", data1.get(click_grid).getMaterialName()).putExtra("unit", data1.get(click_grid).getUnitName()).putExtra("itemInfo", JSONObject.toJSONString(data1.get(click_grid))), SAVE);
                break;
            case R.id.btnDate:
                KeyboardUtils.hideSoftInput(this);
                // A fresh picker is built on every tap; the chosen date replaces the posting date
                // in the same yyyy-MM-dd form.
                pvTime = new TimePickerBuilder(this, ((date, v1) -> {
                    pvTime.dismiss();
                    tvDate.setText("" + StringUtil.getDateFormat(date, "yyyy-MM-dd"));
                })).build();
                pvTime.show();
                break;
        }
    }

    /**
     * 保存作业
     */
    private void save() {
        if (StringUtils.isEmpty(tvDate.getText().toString())) {
            ToastUtils.showLong("请选择过账日期");
            return;
        }
        boolean if_can = false;
        // Each line's take quantities are summed and compared with its pending quantity; with
        // tobeTookNum "10" and takes of "4" and "7", the sum 11 exceeds 10 and the save stops with
        // a 1-based line number, here "产品1".
        for (int i = 0; i < makeStockSave.getStoreInItemList().size(); i++) {
            BigDecimal big = BigDecimal.ZERO;
            if (makeStockSave.getStoreInItemList().get(i).getInTakeList().size() > 0) {
                if_can = true;
            }
            for (int j = 0; j < makeStockSave.getStoreInItemList().get(i).getInTakeList().size(); j++) {
                // takeNum and tobeTookNum are parsed as BigDecimal, so both must be numeric
                // strings; decimals add exactly, e.g. 0.1 + 0.2 gives 0.3.
                big = big.add(new BigDecimal(makeStockSave.getStoreInItemList().get(i).getInTakeList().get(j).getTakeNum()));
            }
            if (big.compareTo(new BigDecimal(makeStockSave.getStoreInItemList().get(i).getTobeTookNum())) > 0) {
                ToastUtils.showLong("产品" + (i + 1) + "数量不满足");
                return;
            }
        }
        // At least one take across all lines is required; lines with no takes are allowed as long
        // as another line has one.
        if (!if_can) {
            ToastUtils.showLong("作业不能为空");
            return;
        }
        JSONObject json = new JSONObject();
        dialog.show();
        try {
            json.put("erpCode", makeStockSave.getErpCode());
            json.put("handleDate", tvDate.getText().toString());
            JSONArray array = new JSONArray();
            // The takes are flattened into one array with one object per take, each tagged with
            // its line's materialId and rowNum; two lines with 2 and 1 takes give 3 entries.
            for (int i = 0; i < makeStockSave.getStoreInItemList().size(); i++) {
                for (int j = 0; j < makeStockSave.getStoreInItemList().get(i).getInTakeList().size(); j++) {
                    InTake takes = makeStockSave.getStoreInItemList().get(i).getInTakeList().get(j);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("materialId", makeStockSave.getStoreInItemList().get(i).getMaterialId());
                    jsonObject.put("rowNum", makeStockSave.getStoreInItemList().get(i).getRowNum());
                    jsonObject.put("wareCodeOut", takes.getWareCode());
                    jsonObject.put("areaCodeOut", takes.getAreaCode());
                    jsonObject.put("placeCodeOut", takes.getPlaceCode());
                    jsonObject.put("productGrade", takes.getProductGrade());
                    jsonObject.put("model", takes.getModel());
                    jsonObject.put("inBatch", takes.getInBatch());
                    jsonObject.put("outBatch", takes.getOutBatch());
                    // An empty weight is sent as "0"; the other fields go out as stored.
                    jsonObject.put("weight", StringUtils.isTrimEmpty(takes.getWeight()) ? "0" : takes.getWeight());
                    jsonObject.put("supplyCode", takes.getCustomCode());
                    jsonObject.put("takeNum", takes.getTakeNum());
                    jsonObject.put("produceDate", takes.getProductData());
                    jsonObject.put("invalidDate", takes.getInvalidDate());
                    jsonObject.put("pieceNum", takes.getPieceNum());
                    array.add(jsonObject);
                }
                // The same array object is put under outtakeList, so the key ends up holding every
                // take from every line.
                json.put("outtakeList", array);
            }
            DataManager dataManager = new DataManager(this);
            //获取observer
            Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://wms.example/a//api/wms/storeOutPurchaseReturn/add", json.toString());
            //订阅
            observable.subscribe(new HttpSubscriber<String>() {
                @Override
                public void onNext(String result) {
                    dialog.dismiss();
                    BaseResponse response = JSONObject.parseObject(result, BaseResponse.class);
                    // On success the caller receives RESULT_OK and this screen closes; on failure
                    // it stays open with the takes unchanged so the user can retry.
                    if (response.getCode() == 0) {
                        ToastUtils.showLong(response.getMsg());
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        ToastUtils.showLong(response.getMsg());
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
    protected void onActivityResult(int requestCode, int resultCode, Intent datadata) {
        super.onActivityResult(requestCode, resultCode, datadata);
        // Cancelled child screens change nothing.
        if (resultCode == RESULT_OK) {
            if (requestCode == SAVE) {
                // The child screen leaves the finished take in OverallFinal's mode2 slot; it is
                // appended to the selected line's list, and data is rebuilt from that list.
                InTake takes = (InTake) OverallFinal.getInstance().getMode2();
                makeStockSave.getStoreInItemList().get(click_grid).getInTakeList().add(takes);
                data.clear();
                data.addAll(makeStockSave.getStoreInItemList().get(click_grid).getInTakeList());
                commonAdapter.notifyDataSetChanged();
            } else if (requestCode == UPDATE) {
                InTake takes = (InTake) OverallFinal.getInstance().getMode2();
                // The take at the stored row index of the selected line is replaced with the
                // edited record.
                makeStockSave.getStoreInItemList().get(click_grid).getInTakeList().set(position, takes);
                commonAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The shared singleton is cleared here so that take records passed through it do not carry
        // over to the next screen that uses it.
        OverallFinal.getInstance().clear();
    }
}
