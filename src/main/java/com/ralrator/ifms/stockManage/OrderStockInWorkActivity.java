/*
 * Drives stock-in for one purchase order: it loads the order's lines from the server into a grid,
 * lets the user attach stock-in tasks to the selected line, and posts every task in one request.
 * `makeStockSave` holds one `StoreInItem` per order line, in the same order as `data1`, so a grid
 * position, a `data1` index and a `StoreInItem` index all refer to the same line. `data` is a copy
 * of the selected line's task list and backs the lower list. Task beans pass to and from
 * `AddBuyStockInActivity` through the `OverallFinal` singleton (`setMode3` before an edit,
 * `getMode2` on return), which is cleared when this screen is destroyed.
 */
package com.ralrator.ifms.stockManage;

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
import com.ralrator.ifms.models.BuyOrderInfo;
import com.ralrator.ifms.models.InTake;
import com.ralrator.ifms.models.MakeStockSave;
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

/**
 * @description：订单入库作业
 */

public class OrderStockInWorkActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvServiceType;
    private TextView distributor;
    private TextView erp_order;
    private TextView tvDate;
    private TextView material_num;
    private TextView material_name;
    private TextView all_num;
    private TextView numed;
    private TextView no_numed;
    private TextView unitName;
    private TextView tvSpecs;
    private Dialog dialog;
    /**
     * ERP order number from the intent; it is shown in the header, sent as `erpId` when loading
     * lines and kept as the save request's `erpCode`.
     */
    private String id;
    private String serviceTypeName;
    private String supplyName;
    /**
     * Forwarded to `AddBuyStockInActivity` as the `factoryCode` extra for both adding and editing
     * tasks.
     */
    String company;

    /**
     * Request codes that tell `onActivityResult` whether the returned task is new (`SAVE`) or
     * replaces an existing one (`UPDATE`).
     */
    private static final int SAVE = 1000;
    private static final int UPDATE = 1001;
    private TimePickerView pvTime;
    private GridView gridView;
    private CommonAdapter<BuyOrderInfo> commonAdapter1;
    /**
     * Mirror of the selected line's task list; it must be cleared and refilled from
     * `makeStockSave` after every change to that line.
     */
    List<InTake> data = new ArrayList<>();
    /**
     * Order lines returned by the server, in grid order.
     */
    List<BuyOrderInfo> data1 = new ArrayList<>();
    CommonAdapter<InTake> commonAdapter;
    private ListView listView;
    /**
     * Index of the selected order line; it starts at 0, so the first line is selected once data
     * arrives.
     */
    int click_grid = 0;
    /**
     * Per-line task lists that `save()` flattens into the request body.
     */
    MakeStockSave makeStockSave;

    /**
     * Row index of the task being edited, recorded when its edit button is tapped and used when
     * the `UPDATE` result comes back.
     */
    int position;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_stock_in_work);
        setCustomActionBar();
        setTitle("入库作业");
        // `initView` must run first, because `getGrid` (called from `initList1`) shows `dialog`
        // and sends `id`, and both are set here.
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
        tvServiceType = findViewById(R.id.tvServiceType);//业务类型
        distributor = findViewById(R.id.distributor);//供应商
        erp_order = findViewById(R.id.erp_order);//单号
        material_num = findViewById(R.id.material_num);
        material_name = findViewById(R.id.material_name);
        all_num = findViewById(R.id.all_num);
        numed = findViewById(R.id.numed);//已入库数量
        no_numed = findViewById(R.id.no_numed);
        unitName = findViewById(R.id.unitName);
        tvDate = findViewById(R.id.tvDate);//入库日期
        tvSpecs = findViewById(R.id.tvSpecs);//规格
        tvSpecs.setVisibility(View.VISIBLE);


        dialog = ProgressUtil.createDialog(this, "请稍后...");

        // Each header keeps its label prefix and only appends the value when the value is not
        // blank.
        erp_order.setText(StringUtils.isTrimEmpty(id) ? "ERP订单号：" : "ERP订单号：" + id);
        tvServiceType.setText(StringUtils.isTrimEmpty(serviceTypeName) ? "业务类型：" : "业务类型：" + serviceTypeName);
        distributor.setText(StringUtils.isTrimEmpty(supplyName) ? "供应商：" : "供应商：" + supplyName);
        findViewById(R.id.btnDate).setOnClickListener(this);
        // The posting date defaults to today, so the empty-date check in `save()` only fails if
        // the text is cleared some other way.
        tvDate.setText(""+ StringUtil.getDateFormat(new Date(),"yyyy-MM-dd"));
    }

    private void initList() {
        listView = findViewById(R.id.list);

        commonAdapter = new CommonAdapter<InTake>(this, data, R.layout.item_stock_in_work) {
            @Override
            public void convert(ViewHolder holder, InTake bean) {
                // Task captions are one-based: row 0 shows "作业1".
                holder.setText(R.id.tv, "作业" + (holder.getPosition()+1));
                holder.setText(R.id.sto_locate, "库位：" + bean.getWareName() + "-"+ bean.getPlaceCode());
                holder.setText(R.id.num, StringUtils.isTrimEmpty(bean.getTakeNum()) ? "入库数量：" : "入库数量：" + bean.getTakeNum());
                holder.setOnClickListener(R.id.delete_work, v -> {
                    // Removes the task at this row from the model list of the selected line, then
                    // rebuilds `data` from it so the list and the model stay in step.
                    makeStockSave.getStoreInItemList().get(click_grid).getInTakeList().remove(holder.getPosition());
                    data.clear();
                    data.addAll(makeStockSave.getStoreInItemList().get(click_grid).getInTakeList());
                    commonAdapter.notifyDataSetChanged();
                });
                holder.setOnClickListener(R.id.up_work, v -> {
                    // The row is remembered so `onActivityResult` can replace exactly this task.
                    // The edit screen is opened with `operateFlag` "U" and the selected order line
                    // as JSON.
                    position = holder.getPosition();
                    OverallFinal.getInstance().setMode3(bean);//点击编辑把数据放进去
                    startActivityForResult(new Intent(OrderStockInWorkActivity.this, AddBuyStockInActivity.class)
                            .putExtra("factoryCode",company)
                            .putExtra("operateFlag","U")
                            .putExtra("orderInfo",JSONObject.toJSONString(data1.get(click_grid))),UPDATE);
                });
            }
        };
        listView.setAdapter(commonAdapter);
    }

    private void initList1() {
        getGrid();
        gridView = findViewById(R.id.grid);
        commonAdapter1 = new CommonAdapter<BuyOrderInfo>(this, data1, R.layout.item_grid_text) {
            @Override
            public void convert(ViewHolder holder, BuyOrderInfo bean) {
                holder.setText(R.id.tv, MyStringUtils.getMaterialNameForTitle(bean.getMaterialName()));

                if (data1.size() > 0) {//判断已入库数量是否大于零，若大于零颜色标记为红色
                    // A line that already has a stocked quantity above zero is shown in red,
                    // otherwise in white. An empty or missing getIsTookNum counts as zero.
                    if (!StringUtils.isTrimEmpty(bean.getIsTookNum()) && new BigDecimal(bean.getIsTookNum()).compareTo(BigDecimal.ZERO) > 0) {
                        ((TextView) holder.getConvertView().findViewById(R.id.tv)).setTextColor(getResources().getColor(R.color.lightRed));
                    } else {
                        ((TextView) holder.getConvertView().findViewById(R.id.tv)).setTextColor(Color.WHITE);
                    }

                    // Only the cell at `click_grid` fills the header views, so every rebind of the
                    // grid refreshes the header for the current selection.
                    if (click_grid == holder.getPosition()) {
                        holder.getConvertView().findViewById(R.id.tv).setSelected(true);
                        material_num.setText(StringUtils.isTrimEmpty(bean.getMaterialCode()) ? "产品编码:" : "产品编码:" + bean.getMaterialCode());
                        material_name.setText(StringUtils.isTrimEmpty(bean.getMaterialName()) ? "" : bean.getMaterialName());
                        all_num.setText(StringUtils.isTrimEmpty(bean.getAmount()) ? "订单数量:" : "订单数量:" + bean.getAmount());
                        numed.setText(StringUtils.isTrimEmpty(bean.getIsTookNum()) ? "已入库数量:" : "已入库数量:" + bean.getIsTookNum());
                        no_numed.setText(StringUtils.isTrimEmpty(bean.getTobeTookNum()) ? "待入库数量:" : "待入库数量:" + bean.getTobeTookNum());
                        unitName.setText(StringUtils.isTrimEmpty(bean.getUnitName()) ? "计量单位:" : "计量单位:" + bean.getUnitName());
                        tvSpecs.setText(StringUtils.isTrimEmpty(bean.getModel()) ? "规格:" : "规格:" + bean.getModel());//产品规格
                    } else {
                        holder.getConvertView().findViewById(R.id.tv).setSelected(false);
                    }
                }
            }
        };
        gridView.setAdapter(commonAdapter1);
        gridView.setOnItemClickListener((parent, view, position, id) -> {
            // Tapping the already selected cell does nothing. Otherwise the grid redraws to move
            // the highlight, and the task list is reloaded from the newly selected line.
            if (click_grid != position) {
                click_grid = position;
                commonAdapter1.notifyDataSetChanged();

                if (data == null) {
                    data = new ArrayList<>();
                } else {
                    data.clear();
                }
                data.addAll(makeStockSave.getStoreInItemList().get(click_grid).getInTakeList());
                commonAdapter.notifyDataSetChanged();
            }
        });
    }

    /*Grid Data*/
    private void getGrid() {
        // Posts `{"erpId": id}` to the purchase item list endpoint and keeps the progress dialog
        // up until a response or an error arrives.
        JSONObject json = new JSONObject();
        dialog.show();
        try {
            json.put("erpId", id);
            DataManager dataManager = new DataManager(this);
            Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://wms-test.example/a//api/oms/purchaseitem/list", json.toString());
            observable.subscribe(new HttpSubscriber<String>() {

                @Override
                public void onNext(String s) {
                    dialog.dismiss();
                    // The `TypeReference` keeps the generic element type, so `getData()` yields
                    // `BuyOrderInfo` objects rather than raw JSON maps.
                    BaseResponseObject<List<BuyOrderInfo>> baseResponse = JSONObject.parseObject(s, new TypeReference<BaseResponseObject<List<BuyOrderInfo>>>(){});
                    if (baseResponse.getCode() == 0) {
                        List<BuyOrderInfo> listBeans = baseResponse.getData();
                        // `data1` is replaced in place because `commonAdapter1` holds a reference
                        // to this same list.
                        data1.clear();
                        data1.addAll(listBeans);
                        commonAdapter1.notifyDataSetChanged();

                        // The add-task and save buttons get their listeners only when at least one
                        // line came back, so with an empty order neither button reacts.
                        if (listBeans.size() > 0) {
                            findViewById(R.id.add_work).setOnClickListener(OrderStockInWorkActivity.this);
                            findViewById(R.id.save).setOnClickListener(OrderStockInWorkActivity.this);

                            List<StoreInItem> makeDataBeanList = new ArrayList<>();//作业列表

                            // One empty `StoreInItem` is built per line in server order, which
                            // keeps index i aligned with `data1.get(i)`. `save()` relies on this
                            // when it reads the model.
                            for (int i = 0; i < listBeans.size(); i++) {
                                StoreInItem makeDataBean = new StoreInItem();
                                List<InTake> listMakeBean = new ArrayList<>();
                                makeDataBean.setMaterialId(listBeans.get(i).getMaterialCode());//产品编码
                                makeDataBean.setMaterialName(listBeans.get(i).getMaterialName());//产品名称
                                makeDataBean.setRowNum(listBeans.get(i).getItemNo());//产品序号
                                makeDataBean.setTobeTookNum(listBeans.get(i).getTobeTookNum());//待入库数量
                                makeDataBean.setInTakeList(listMakeBean);

                                makeDataBeanList.add(makeDataBean);
                            }

                            makeStockSave.setErpCode(id);//ERP订单号
                            makeStockSave.setStoreInItemList(makeDataBeanList);
                        }
                    } else {
                        // A non-zero code shows the server message and leaves both the grid and
                        // `makeStockSave` unchanged.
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
            case R.id.add_work:
                // Opens the task editor for the selected line without an `operateFlag`. The new
                // task comes back through `OverallFinal` under request code `SAVE`.
                startActivityForResult(new Intent(this, AddBuyStockInActivity.class)
                        .putExtra("factoryCode",company)
                        .putExtra("orderInfo",JSONObject.toJSONString(data1.get(click_grid))),SAVE);
                break;
            case R.id.btnDate:
                KeyboardUtils.hideSoftInput(OrderStockInWorkActivity.this);
                // The picker callback dismisses the picker and writes the chosen day as
                // yyyy-MM-dd, the format sent as `handleDate`.
                pvTime = new TimePickerBuilder(OrderStockInWorkActivity.this, (date, v1) -> {
                    pvTime.dismiss();
                    tvDate.setText(""+StringUtil.getDateFormat(date,"yyyy-MM-dd"));
                }).build();
                pvTime.show();
                break;
            case R.id.save:
                save();
                break;
        }
    }


    /*保存数据*/
    private void save() {
        if(StringUtils.isEmpty(tvDate.getText().toString())){
            ToastUtils.showLong("请选择过账日期");
            return;
        }
        // `can` becomes true if any line has at least one task; lines without tasks are allowed as
        // long as some other line has one.
        boolean can = false;
        for (int i = 0; i < makeStockSave.getStoreInItemList().size(); i++) {
            BigDecimal sum = BigDecimal.ZERO;
            if (makeStockSave.getStoreInItemList().get(i).getInTakeList().size() > 0) {
                can = true;
            }
            //核验产品作业入库数量与订单待入库数量合法性
            for (int j = 0; j < makeStockSave.getStoreInItemList().get(i).getInTakeList().size(); j++) {
                // Each `takeNum` string is parsed as a `BigDecimal` and summed per line. For
                // example, tasks of "3" and "4" give 7.
                sum = sum.add(new BigDecimal(makeStockSave.getStoreInItemList().get(i).getInTakeList().get(j).getTakeNum()));//作业入库数量合计
            }
            // The check fails only when the sum is strictly greater than the line's pending
            // quantity. A sum of 7 against "5" shows "产品1数量超过待作业数量" for the first line (i+1) and
            // stops the save, while 5 against "5" passes.
            if (sum.compareTo(new BigDecimal(makeStockSave.getStoreInItemList().get(i).getTobeTookNum())) > 0) {
                ToastUtils.showLong("产品" + (i + 1) + "数量超过待作业数量");
                return;
            }
        }
        if (!can) {
            ToastUtils.showLong("作业不能为空");
            return;
        }
        JSONObject json = new JSONObject();
        dialog.show();
        try {
            json.put("erpCode", makeStockSave.getErpCode());//ERP订单号
            json.put("handleDate", tvDate.getText().toString());//入库日期
            // Every task becomes one flat row that also carries its line's `materialId` and
            // `rowNum`, so the server can tell which order line each row belongs to.
            JSONArray array = new JSONArray();
            for (int i = 0; i < makeStockSave.getStoreInItemList().size(); i++) {
                for (int j = 0; j < makeStockSave.getStoreInItemList().get(i).getInTakeList().size(); j++) {
                    InTake bean = makeStockSave.getStoreInItemList().get(i).getInTakeList().get(j);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("materialId", makeStockSave.getStoreInItemList().get(i).getMaterialId());//产品编码
                    jsonObject.put("rowNum", makeStockSave.getStoreInItemList().get(i).getRowNum());//订单行项目号
                    jsonObject.put("wareCode", bean.getWareCode());//仓库编码
                    jsonObject.put("areaCode", bean.getAreaCode());//库区编码
                    jsonObject.put("placeCode", bean.getPlaceCode());//库位编码
                    jsonObject.put("productGrade", bean.getProductGrade());//产品等级
                    // `model` is read from `data1` at the same index i, which depends on the index
                    // alignment built in `getGrid`.
                    jsonObject.put("model", data1.get(i).getModel());//产品规格
                    jsonObject.put("inBatch", bean.getInBatch());//入库批次
                    // An empty weight is sent as an empty string.
                    jsonObject.put("weight", StringUtils.isEmpty(bean.getWeight())? "" : bean.getWeight());//重量
                    jsonObject.put("takeNum", bean.getTakeNum());//入库数量
                    jsonObject.put("pieceNum", bean.getPieceNum());//件数
                    jsonObject.put("remark", bean.getRemark());//备注
                    jsonObject.put("produceDate",bean.getProductData());//生产日期
                    array.add(jsonObject);
                }
                // The same array instance is put on each pass, so the body ends up holding the
                // full flattened list.
                json.put("intakeList", array);
            }

            DataManager dataManager = new DataManager(this);
            Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://wms-test.example/a//api/wms/storeinPurchase/add", json.toString());
            observable.subscribe(new HttpSubscriber<String>() {

                @Override
                public void onNext(String s) {
                    dialog.dismiss();
                    BaseResponse baseResponse = JSONObject.parseObject(s, BaseResponse.class);
                    // On success the screen reports `RESULT_OK` to its caller and closes. On
                    // failure it stays open with the tasks intact so the user can retry.
                    if (baseResponse.getCode() == 0) {
                        ToastUtils.showLong(baseResponse.getMsg());
                        OrderStockInWorkActivity.this.setResult(RESULT_OK);
                        OrderStockInWorkActivity.this.finish();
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled or failed returns are ignored, so the task lists change only when the editor
        // reports `RESULT_OK`.
        if(resultCode == RESULT_OK){
            switch (requestCode){
                case SAVE:
                    // The editor's result bean is read from the singleton and appended to the
                    // selected line, then `data` is rebuilt for display.
                    InTake bean = (InTake) OverallFinal.getInstance().getMode2();
                    makeStockSave.getStoreInItemList().get(click_grid).getInTakeList().add(bean);
                    this.data.clear();
                    this.data.addAll(makeStockSave.getStoreInItemList().get(click_grid).getInTakeList());
                    commonAdapter.notifyDataSetChanged();
                    break;
                case UPDATE:
                    InTake bean1 = (InTake) OverallFinal.getInstance().getMode2();
                    // Replaces the task at the row recorded by the edit button, in the selected
                    // line's model list.
                    makeStockSave.getStoreInItemList().get(click_grid).getInTakeList().set(position,bean1);
                    commonAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared singleton so beans from this screen do not leak into the next use of
        // `OverallFinal`.
        OverallFinal.getInstance().clear();
    }
}
