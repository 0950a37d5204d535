/*
 * Loads the line items of a sales-return order from the server into a grid and lets the user
 * attach stock-in tasks to each line before posting them all in one request. getGrid fills data1
 * and builds a matching StoreInItem list in makeStockSave, one entry per line at the same index.
 * The selected grid index click_grid picks which StoreInItem's InTake list is copied into data and
 * shown in the list below the grid. Tasks are created or edited in AddSaleReturnWorkActivity: the
 * line and task go out through the OverallFinal singleton, and the result is read back from it in
 * onActivityResult. save checks each line's task total against its pending quantity, then posts
 * every task flattened into one array.
 */
package com.ralrator.ifms.sale;

import android.app.Activity;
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
import com.ralrator.ifms.models.SaleReturnItem;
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

public class SaleReturnWorkActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Return order id from the launching intent; sent as erpId when loading lines and stored as
     * the erpCode used when posting.
     */
    private String id;
    private String serviceTypeName;
    private String supplyName;
    private String company;

    private TextView tvServiceType;
    private TextView distributor;
    private TextView erp_order;
    private TextView material_num;
    private TextView material_name;
    private TextView all_num;
    private TextView numed;
    private TextView no_numed;
    private TextView unitName;

    private TextView tvDate;//日期
    private GridView gridView;
    private ListView listView;
    /**
     * Adapter for the task list; it is backed by data, which mirrors the selected line's tasks.
     */
    CommonAdapter<InTake> commonAdapter;
    private CommonAdapter<SaleReturnItem> commonAdapter1;

    /**
     * Working copy of the selected line's InTake list. Changes go to makeStockSave first, and data
     * is then rebuilt or patched from it, so the two stay in the same order.
     */
    List<InTake> data = new ArrayList<>();
    /**
     * Lines returned by the server; index i here matches index i of makeStockSave's StoreInItem
     * list.
     */
    List<SaleReturnItem> data1 = new ArrayList<>();

    /**
     * Index of the selected grid cell; starting at 0 makes the first line selected once data
     * arrives.
     */
    int click_grid = 0;

    /**
     * Posting model; its StoreInItem list exists only after getGrid receives a non-empty item
     * list.
     */
    MakeStockSave makeStockSave;

    private TimePickerView pvTime;

    private Dialog dialog;

    /**
     * Request codes that let onActivityResult tell a new task apart from an edited one.
     */
    private static final int SAVE = 1000;
    private static final int UPDATE = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_stock_in_work);
        // initView must run first, because getGrid in initList1 uses dialog and id, which initView
        // sets.
        setCustomActionBar();
        setTitle("入库作业");
        initView();
        initList1();
        initList();
    }

    private void initView() {
        // add and scan are not set in this class, so they come from BaseActivity; both are hidden
        // here.
        add.setVisibility(View.INVISIBLE);
        scan.setVisibility(View.INVISIBLE);
        id = getIntent().getStringExtra("id");
        serviceTypeName = getIntent().getStringExtra("serviceTypeName");
        company = getIntent().getStringExtra("company");
        // The add_work and save buttons get their listeners only after getGrid fills this model,
        // so neither can touch an unset item list.
        makeStockSave = new MakeStockSave();
        ((TextView) findViewById(R.id.save)).setText("过账");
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
        // When id is blank, the label is shown with no value after it.
        erp_order.setText(StringUtils.isTrimEmpty(id) ? "退货单号：" : "退货单号：" + id);
        tvServiceType.setText(StringUtils.isTrimEmpty(serviceTypeName) ? "业务类型：" : "业务类型：" + serviceTypeName);
        distributor.setVisibility(View.GONE);
        findViewById(R.id.btnDate).setOnClickListener(this);
        // Defaults to today in yyyy-MM-dd form; save sends this text as handleDate.
        tvDate.setText("" + StringUtil.getDateFormat(new Date(), "yyyy-MM-dd"));
    }

    private void initList() {
        listView = findViewById(R.id.list);
        commonAdapter = new CommonAdapter<InTake>(this, data, R.layout.item_stock_in_work) {
            @Override
            public void convert(ViewHolder holder, InTake bean) {
                // Task labels are numbered from 1 by row position.
                holder.setText(R.id.tv, "作业" + (holder.getPosition() + 1));
                holder.setText(R.id.sto_locate, "库位：" + bean.getWareName() + "-" + bean.getPlaceCode());
                holder.setText(R.id.num, StringUtils.isTrimEmpty(bean.getTakeNum()) ? "入库数量：" : "入库数量：" + bean.getTakeNum());
                holder.setOnClickListener(R.id.delete_work, v -> {
                    // Deletes from the selected line's model list, then copies that list back into
                    // data so the list view matches it.
                    makeStockSave.getStoreInItemList().get(click_grid).getInTakeList().remove(holder.getPosition());
                    data.clear();
                    data.addAll(makeStockSave.getStoreInItemList().get(click_grid).getInTakeList());
                    commonAdapter.notifyDataSetChanged();
                });
                holder.setOnClickListener(R.id.up_work, v -> {
                    // Remembers the edited row so the UPDATE result replaces the same index in
                    // both lists.
                    position = holder.getPosition();
                    // Hands the selected line and the task to the edit screen through the
                    // singleton; flag U opens it in update mode.
                    OverallFinal.getInstance().setModel(data1.get(click_grid));
                    OverallFinal.getInstance().setMode3(bean);
                    startActivityForResult(new Intent(SaleReturnWorkActivity.this, AddSaleReturnWorkActivity.class)
                            .putExtra("operateFlag", "U"), UPDATE);
                });
            }
        };
        listView.setAdapter(commonAdapter);
    }
    /**
     * Row index of the task being edited; inside the grid click lambda this name refers to the
     * lambda's own parameter instead.
     */
    int position;

    private void initList1() {
        getGrid();
        gridView = findViewById(R.id.grid);
        commonAdapter1 = new CommonAdapter<SaleReturnItem>(this, data1, R.layout.item_grid_text) {
            @Override
            public void convert(ViewHolder holder, SaleReturnItem bean) {
                holder.setText(R.id.tv, MyStringUtils.getMaterialNameForTitle(bean.getMaterialName()));
                if (data1.size() > 0) {
                    // Red text marks a line that already has some quantity stocked in. A null or
                    // blank value counts as none; a non-numeric one throws from BigDecimal.
                    if (!StringUtils.isTrimEmpty(bean.getIsTookNum()) && new BigDecimal(bean.getIsTookNum()).compareTo(BigDecimal.ZERO) > 0) {
                        ((TextView)holder.getConvertView().findViewById(R.id.tv)).setTextColor(SaleReturnWorkActivity.this.getResources().getColor(R.color.lightRed));
                    } else {
                        ((TextView)holder.getConvertView().findViewById(R.id.tv)).setTextColor(Color.WHITE);
                    }
                    // Only the selected cell fills the header detail views. convert runs for each
                    // visible cell on every notifyDataSetChanged, so the header follows the
                    // selection.
                    if (click_grid == holder.getPosition()) {
                        holder.getConvertView().findViewById(R.id.tv).setSelected(true);
                        material_num.setText(MyStringUtils.isNull("产品编码：", bean.getMaterialCode(), ""));
                        material_name.setText(MyStringUtils.isNull(bean.getMaterialName(), ""));
                        all_num.setText(MyStringUtils.isNull("订单数量：", bean.getAmount(),"0"));
                        numed.setText(MyStringUtils.isNull("已入库数量：", bean.getIsTookNum(), "0"));
                        no_numed.setText(MyStringUtils.isNull("待入库数量：", bean.getTobeTookNum(), "0"));
                        unitName.setText(MyStringUtils.isNull("计量单位：", bean.getUnitName(),""));
                    } else {
                        holder.getConvertView().findViewById(R.id.tv).setSelected(false);
                    }
                }
            }
        };
        gridView.setAdapter(commonAdapter1);
        // Clicking the cell that is already selected does nothing. Any other cell becomes
        // selected, the grid is redrawn, and the task list is replaced with that line's tasks.
        gridView.setOnItemClickListener((parent, view, position, id) -> {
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


    private void getGrid() {
        JSONObject json = new JSONObject();
        // Shown before the request; dismissed in both onNext and onError.
        dialog.show();
        try {
            json.put("erpId", id);
            DataManager dataManager = new DataManager(this);
            Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://test.example/a//api/oms/sale/itemList", json.toString());
            observable.subscribe(new HttpSubscriber<String>() {
                @Override
                public void onNext(String s) {
                    dialog.dismiss();
                    BaseResponseObject<List<SaleReturnItem>> baseResponse
                            = JSONObject.parseObject(s, new TypeReference<BaseResponseObject<List<SaleReturnItem>>>() {
                    });
                    // Code 0 means success; any other code shows the server's message and leaves
                    // the screen unchanged.
                    if (baseResponse.getCode() == 0) {
                        List<SaleReturnItem> listBeans = baseResponse.getData();
                        for (SaleReturnItem l : listBeans) {
                            // Minus signs are stripped from the order amount and the pending
                            // quantity, so "-5" becomes "5". That positive pending value is both
                            // passed to the add screen and used as the limit in save.
                            l.setAmount(l.getAmount().replace("-", ""));
                            l.setTobeTookNum(l.getTobeTookNum().replace("-", ""));
                        }
                        data1.clear();
                        data1.addAll(listBeans);
                        commonAdapter1.notifyDataSetChanged();
                        // An empty result leaves add_work and save without listeners and
                        // makeStockSave without items.
                        if (listBeans.size() > 0) {
                            findViewById(R.id.add_work).setOnClickListener(SaleReturnWorkActivity.this);
                            findViewById(R.id.save).setOnClickListener(SaleReturnWorkActivity.this);
                            List<StoreInItem> makeDataBeanList = new ArrayList<>();
                            // Builds one StoreInItem per line, in the same order, each with an
                            // empty task list. It copies the material code as materialId, along
                            // with the pending quantity and the line's itemNo.
                            for (int i = 0; i < listBeans.size(); i++) {
                                StoreInItem makeDataBean = new StoreInItem();
                                List<InTake> listMakeBean = new ArrayList<>();
                                makeDataBean.setMaterialId(listBeans.get(i).getMaterialCode());
                                makeDataBean.setTobeTookNum(listBeans.get(i).getTobeTookNum());
                                makeDataBean.setInTakeList(listMakeBean);
                                makeDataBean.setItemNo(listBeans.get(i).getItemNo());
                                makeDataBeanList.add(makeDataBean);
                            }
                            makeStockSave.setErpCode(id);
                            makeStockSave.setStoreInItemList(makeDataBeanList);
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
            case R.id.add_work:
                // Passes the selected line through the singleton and its pending quantity as an
                // extra; the new task comes back under SAVE.
                OverallFinal.getInstance().setModel(data1.get(click_grid));
                startActivityForResult(new Intent(this, AddSaleReturnWorkActivity.class).putExtra("tobeTookNum", data1.get(click_grid).getTobeTookNum()), SAVE);
                break;
            case R.id.save:
                save();
                break;
            case R.id.btnDate:
                KeyboardUtils.hideSoftInput(SaleReturnWorkActivity.this);
                // The picker's selection callback closes the picker and writes the chosen day into
                // tvDate.
                pvTime = new TimePickerBuilder(SaleReturnWorkActivity.this, (date, v1) ->
                {//选中事件回调
                    pvTime.dismiss();
                    tvDate.setText("" + StringUtil.getDateFormat(date, "yyyy-MM-dd"));
                }).build();
                pvTime.show();
                break;

            default:
                break;
        }
    }

    private void save() {
        // Posting stops here if the date text is empty.
        if (StringUtils.isEmpty(tvDate.getText().toString())) {
            ToastUtils.showLong("请选择过账日期");
            return;
        }
        // can becomes true as soon as any line has at least one task. Lines with no tasks are
        // allowed as long as some other line has one.
        boolean can = false;
        for (int i = 0; i < makeStockSave.getStoreInItemList().size(); i++) {
            BigDecimal sum = BigDecimal.ZERO;
            if (makeStockSave.getStoreInItemList().get(i).getInTakeList().size() > 0) {
                can = true;
            }
            // Sums takeNum over line i's tasks; each value must parse as a BigDecimal. For
            // example, tasks of 3 and 2.5 against a pending 5 give 5.5 > 5, so the message names
            // product i+1 and posting stops. A total equal to the pending quantity passes.
            for (int j = 0; j < makeStockSave.getStoreInItemList().get(i).getInTakeList().size(); j++) {
                sum = sum.add(new BigDecimal(makeStockSave.getStoreInItemList().get(i).getInTakeList().get(j).getTakeNum()));
            }
            if (sum.compareTo(new BigDecimal(makeStockSave.getStoreInItemList().get(i).getTobeTookNum())) > 0) {
                ToastUtils.showLong("产品" + (i + 1) + "数量不满足");
                return;
            }
        }

        // Reached only when every line passed the quantity check and none had a task.
        if (!can) {
            ToastUtils.showLong("作业不能为空");
            return;
        }
        JSONObject json = new JSONObject();
        dialog.show();
        try {
            json.put("erpCode", makeStockSave.getErpCode());
            json.put("handleDate", tvDate.getText().toString());
            JSONArray array = new JSONArray();
            for (int i = 0; i < makeStockSave.getStoreInItemList().size(); i++) {
                for (int j = 0; j < makeStockSave.getStoreInItemList().get(i).getInTakeList().size(); j++) {
                    InTake bean = makeStockSave.getStoreInItemList().get(i).getInTakeList().get(j);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("itemNo", String.valueOf(array.size() + 1));
                    jsonObject.put("rowNum", makeStockSave.getStoreInItemList().get(i).getItemNo());
                    jsonObject.put("materialId", makeStockSave.getStoreInItemList().get(i).getMaterialId());
                    jsonObject.put("wareCode", bean.getWareCode());
                    jsonObject.put("areaCode", bean.getAreaCode());
                    jsonObject.put("placeCode", bean.getPlaceCode());
                    jsonObject.put("productGrade", bean.getProductGrade());
                    jsonObject.put("model", bean.getModel());
                    jsonObject.put("inBatch", bean.getInBatch());
                    jsonObject.put("outBatch", bean.getOutBatch());
                    jsonObject.put("weight", bean.getWeight());
                    jsonObject.put("takeNum", bean.getTakeNum());
                    jsonObject.put("pieceNum", bean.getPieceNum());
                    jsonObject.put("produceDate", bean.getProduceDate());
                    jsonObject.put("packageCode", bean.getPackageCode());
                    jsonObject.put("specs", bean.getSpecs());
                    jsonObject.put("logo", bean.getLogo());
                    jsonObject.put("shape", bean.getShape());
                    jsonObject.put("vendor", bean.getVendor());
                    jsonObject.put("supplyCode", bean.getCustomer());
                    jsonObject.put("customer", bean.getCustomer());
                    jsonObject.put("customerName", bean.getCustomerName());
                    jsonObject.put("storageAge", bean.getStorageAge());
                    jsonObject.put("invalidDate", bean.getInvalidDate());
                    array.add(jsonObject);
                }
                // The same array is put again after each line under the same key, so once the loop
                // ends the key holds every task.
                json.put("intakeList", array);
            }
            DataManager dataManager = new DataManager(this);
            Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://test.example/a//api/wms/storeinSaleReturn/add", json.toString());
            observable.subscribe(new HttpSubscriber<String>() {
                @Override
                public void onNext(String s) {
                    dialog.dismiss();
                    BaseResponse baseResponse = JSONObject.parseObject(s, BaseResponse.class);
                    // On success, shows the server message, reports RESULT_OK to the caller and
                    // closes this screen.
                    if (baseResponse.getCode() == 0) {
                        ToastUtils.showLong(baseResponse.getMsg());
                        setResult(Activity.RESULT_OK);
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as a cancelled add screen, leave the tasks unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SAVE) {
                // The new task is read from the singleton, appended to the selected line's model
                // list, and data is rebuilt from that list.
                InTake bean = (InTake) OverallFinal.getInstance().getMode2();
                makeStockSave.getStoreInItemList().get(click_grid).getInTakeList().add(bean);
                this.data.clear();
                this.data.addAll(makeStockSave.getStoreInItemList().get(click_grid).getInTakeList());
                commonAdapter.notifyDataSetChanged();
            } else if (requestCode == UPDATE) {
                InTake bean = (InTake) OverallFinal.getInstance().getMode2();
                // data is a copy of this same list in the same order, so replacing index position
                // in both keeps them aligned.
                makeStockSave.getStoreInItemList().get(click_grid).getInTakeList().set(position, bean);
                this.data.set(position, bean);
                commonAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared singleton so the line and task models passed between screens do not
        // outlive this one.
        OverallFinal.getInstance().clear();
    }
}
