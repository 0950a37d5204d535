/*
 * Runs the production outbound screen for one ERP order: it loads the order's product lines from
 * the server into a grid, lets the user attach outbound jobs to each product in a list, and posts
 * every job in one request. gridData holds the server lines, and makeStockSave holds one
 * StoreInItem per line in the same order; clickGrid indexes both lists, and data is a copy of the
 * selected product's InTake list that the list view shows. Jobs are created and edited in
 * AddOrderStockOutWorkActivity, which returns the InTake through the OverallFinal singleton. save
 * checks each product's job total against its to-be-taken quantity, then submits and finishes with
 * RESULT_OK.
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
import com.ralrator.ifms.models.RecipientItem;
import com.ralrator.ifms.models.StoreInItem;
import com.ralrator.ifms.net.DataManager;
import com.ralrator.ifms.net.HttpSubscriber;
import com.ralrator.ifms.utils.OverallFinal;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rx.Observable;

/**
 * 生产出库
 */
public class MakeStockOutWorkActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes that tell onActivityResult whether the returned InTake is appended (SAVE) or
     * replaces an existing row (UPDATE).
     */
    private static final int SAVE = 1000;//新增出库
    private static final int UPDATE = 1001;//修改出库信息

    private GridView gridView;
    private ListView listView;
    private CommonAdapter<RecipientItem> gridAdapter;
    CommonAdapter<InTake> commonAdapter;
    /**
     * Shown copy of the selected product's jobs; every change edits the StoreInItem's own list and
     * then recopies it here, so the submission and the screen stay in step.
     */
    List<InTake> data = new ArrayList<>();
    /**
     * Server product lines, kept in the same order as makeStockSave's item list so one clickGrid
     * index is valid in both.
     */
    List<RecipientItem> gridData = new ArrayList<>();

    private String id;//id
    /**
     * Row index recorded when a job's edit button is pressed; the UPDATE result replaces the
     * element at this index.
     */
    int position;//索引
    private TimePickerView pvTime;
    private String serviceTypeName;//业务类型
    String company;
    /**
     * Submission model whose per-product item list is built in getGrid after a successful,
     * non-empty load.
     */
    MakeStockSave makeStockSave;
    private Dialog dialog;

    private TextView factory;
    private TextView erpOrder;
    private TextView materialNum;//物料编号
    private TextView materialName;//物料描述
    private TextView tvDate;
    private TextView allNum;
    private TextView unitName;//单位
    private TextView numed;
    private TextView noNumed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initView reads the order id and creates the progress dialog, which
        // initGrid then needs because it shows the dialog and posts the id at once.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_stock_out_work);
        setCustomActionBar();
        setTitle("出库作业");
        initView();
        initGrid();
        initList();
    }


    private void initView() {
        add.setVisibility(View.INVISIBLE);
        scan.setVisibility(View.INVISIBLE);
        // The order id is shown in the header, sent as erpId when loading lines and stored as
        // erpCode for saving.
        id = getIntent().getStringExtra("id");
        serviceTypeName = getIntent().getStringExtra("serviceTypeName");
        company = getIntent().getStringExtra("company");
        makeStockSave = new MakeStockSave();

        factory = findViewById(R.id.factory);
        erpOrder = findViewById(R.id.erp_order);
        materialNum = findViewById(R.id.material_num);
        materialName = findViewById(R.id.material_name);
        allNum = findViewById(R.id.all_num);
        numed = findViewById(R.id.numed);
        noNumed = findViewById(R.id.no_numed);
        unitName = findViewById(R.id.unitName);
        tvDate = findViewById(R.id.tvDate);
        // One dialog is shared by the load and save requests; it is shown before each request and
        // dismissed in both onNext and onError.
        dialog = ProgressUtil.createDialog(this, "请稍后...");

        erpOrder.setText(StringUtils.isTrimEmpty(id) ? ("ERP订单号：") : ("ERP订单号：" + id));
        factory.setText(StringUtils.isTrimEmpty(serviceTypeName) ? ("业务类型：") : ("业务类型：" + serviceTypeName));

        findViewById(R.id.btnDate).setOnClickListener(this);

        // Posting date defaults to today; save refuses to submit if this text is empty.
        tvDate.setText(StringUtil.getDateFormat(new Date(), "yyyy-MM-dd"));
    }

    private void initList() {
        listView = findViewById(R.id.list);
        commonAdapter = new CommonAdapter<InTake>(this, data, R.layout.item_stock_in_work) {
            @Override
            public void convert(ViewHolder holder, InTake bean) {
                // Labels are 1-based: the row at position 0 reads "作业1".
                holder.setText(R.id.tv, "作业" + (holder.getPosition() + 1));
                holder.setText(R.id.sto_locate, "库位：" + bean.getPlaceCode());
                holder.setText(R.id.num, StringUtils.isTrimEmpty(bean.getTakeNum()) ? ("出库数量：") : ("出库数量：" + bean.getTakeNum()));

                // Deleting removes the job from the selected product's backing list and then
                // rebuilds data, so the removed job is no longer submitted by save.
                holder.setOnClickListener(R.id.delete_work, v -> {
                    makeStockSave.getStoreInItemList().get(clickGrid).getInTakeList().remove(holder.getPosition());
                    data.clear();
                    data.addAll(makeStockSave.getStoreInItemList().get(clickGrid).getInTakeList());
                    commonAdapter.notifyDataSetChanged();
                });

                // Editing records the row, hands the current InTake to the next screen through
                // setMode3, and marks the call with operateFlag "U"; the result returns under
                // UPDATE.
                holder.setOnClickListener(R.id.up_work, v -> {
                    position = holder.getPosition();
                    OverallFinal.getInstance().setMode3(bean);

                    startActivityForResult(new Intent(MakeStockOutWorkActivity.this, AddOrderStockOutWorkActivity.class)
                            .putExtra("factoryCode", company)//工厂
                            .putExtra("operateFlag", "U")//操作状态
                            .putExtra("materialId", gridData.get(clickGrid).getMaterialCode())//物料编号
                            .putExtra("materialName", gridData.get(clickGrid).getMaterialName())//物料名称
                            .putExtra("unit", gridData.get(clickGrid).getUnitName())//单位

                            , UPDATE);

                });
            }
        };
        listView.setAdapter(commonAdapter);
    }


    private void initGrid() {
        getGrid();
        gridView = findViewById(R.id.grid);
        gridAdapter = new CommonAdapter<RecipientItem>(MakeStockOutWorkActivity.this, gridData, R.layout.item_grid_text) {
            @Override
            public void convert(ViewHolder holder, RecipientItem bean) {
                // Grid labels are 1-based too: the first product reads "产品1".
                holder.setText(R.id.tv, "产品" + (holder.getPosition() + 1));
                if (gridData.size() > 0) {

                    // A product that already has a positive outbound quantity is tinted light red;
                    // an empty value or "0" leaves it white, while "2.5" turns it red.
                    if (!StringUtils.isTrimEmpty(bean.getIsTookNum()) && new BigDecimal(bean.getIsTookNum()).compareTo(BigDecimal.ZERO) > 0) {
                        ((TextView) holder.getConvertView().findViewById(R.id.tv)).setTextColor(getResources().getColor(R.color.lightRed));
                    } else {
                        ((TextView) holder.getConvertView().findViewById(R.id.tv)).setTextColor(Color.WHITE);
                    }

                    // Only the selected cell writes the header text views, so every grid redraw
                    // refreshes the header from the product at clickGrid; an empty field shows
                    // just its label.
                    if (clickGrid == holder.getPosition()) {
                        holder.getConvertView().findViewById(R.id.tv).setSelected(true);
                        materialNum.setText(StringUtils.isTrimEmpty(bean.getMaterialCode()) ? "产品编号:" : "产品编号:" + bean.getMaterialCode());//产品编号
                        materialName.setText(StringUtils.isTrimEmpty(bean.getMaterialName()) ? "" : bean.getMaterialName());//产品名称
                        allNum.setText(StringUtils.isTrimEmpty(bean.getLyAmount()) ? "订单数量:" : "订单数量:" + bean.getLyAmount());//订单数量
                        numed.setText(StringUtils.isTrimEmpty(bean.getIsTookNum()) ? "已出库数量:" : "已出库数量:" + bean.getIsTookNum());//已出库数量
                        noNumed.setText(StringUtils.isTrimEmpty(bean.getTobeTookNum()) ? "待出库数量:" : "待出库数量:" + bean.getTobeTookNum());//待出库数量
                        unitName.setText(StringUtils.isTrimEmpty(bean.getUnitName()) ? "计量单位:" : "计量单位:" + bean.getUnitName());


                    } else {
                        holder.getConvertView().findViewById(R.id.tv).setSelected(false);
                    }
                }
            }
        };
        gridView.setAdapter(gridAdapter);
        // Picking another product redraws the grid to move the selection and header, then reloads
        // the job list from that product's StoreInItem; tapping the selected cell again does
        // nothing.
        gridView.setOnItemClickListener((parent, view, position, id) -> {
            if (clickGrid != position) {
                clickGrid = position;
                gridAdapter.notifyDataSetChanged();

                data.clear();
                data.addAll(makeStockSave.getStoreInItemList().get(clickGrid).getInTakeList());
                commonAdapter.notifyDataSetChanged();

            }
        });

    }

    /**
     * Starts at 0, so the first product is selected once the lines load.
     */
    int clickGrid = 0;

    /**
     * Posts the order id and, when the response code is 0, replaces gridData and builds a parallel
     * StoreInItem for each line with an empty InTake list, copying the material code, item number
     * and to-be-taken quantity that save later sends and checks; any other code shows the server
     * message.
     */
    private void getGrid() {
        JSONObject json = new JSONObject();
        dialog.show();
        try {
            json.put("erpId", id);
            DataManager dataManager = new DataManager(this);
            Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://test.example/a//api/oms/recipient/itemList", json.toString());
            observable.subscribe(new HttpSubscriber<String>() {

                @Override
                public void onNext(String s) {
                    dialog.dismiss();
                    BaseResponseObject<List<RecipientItem>> baseResponse = JSONObject.parseObject(s, new TypeReference<BaseResponseObject<List<RecipientItem>>>() {
                    });
                    if (baseResponse.getCode() == 0) {
                        List<RecipientItem> listBeans = baseResponse.getData();
                        gridData.clear();
                        gridData.addAll(listBeans);
                        gridAdapter.notifyDataSetChanged();
                        // With no lines the add and save buttons get no listener and makeStockSave
                        // keeps no item list, so neither action can start.
                        if (listBeans.size() > 0) {

                            // The listeners are attached only here, after a non-empty load,
                            // because both buttons index the item list built just below.
                            findViewById(R.id.add_work).setOnClickListener(MakeStockOutWorkActivity.this);
                            findViewById(R.id.save).setOnClickListener(MakeStockOutWorkActivity.this);

                            List<StoreInItem> makeDataBeanList = new ArrayList<>();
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
                        ToastUtils.showLong(baseResponse.getMsg());
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // On a request error the base handling runs first, then the dialog is closed
                    // so the screen is usable again.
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
                // Adding a job passes the selected product's factory, material, unit and
                // to-be-taken quantity, plus the whole line serialized as JSON under itemInfo.
                startActivityForResult(new Intent(this, AddOrderStockOutWorkActivity.class)
                        .putExtra("factoryCode", company)//工厂
                        .putExtra("materialId", gridData.get(clickGrid).getMaterialCode())//物料编号
                        .putExtra("materialName", gridData.get(clickGrid).getMaterialName())//物料名称
                        .putExtra("tobeTookNum", gridData.get(clickGrid).getTobeTookNum())//待出库数量
                        .putExtra("unit", gridData.get(clickGrid).getUnitName())//单位
                        .putExtra("itemInfo", JSONObject.toJSONString(gridData.get(clickGrid)))
                        , SAVE);
                break;
            case R.id.save:
                save();
                break;
            case R.id.btnDate:
                KeyboardUtils.hideSoftInput(this);
                // The picker callback closes itself and writes the chosen date in yyyy-MM-dd form,
                // the format sent as handleDate.
                pvTime = new TimePickerBuilder(this, (date1, v1) -> {
                    pvTime.dismiss();
                    tvDate.setText(StringUtil.getDateFormat(date1, "yyyy-MM-dd"));
                }).build();
                pvTime.show();
                break;
        }
    }

    private void save() {
        if (StringUtils.isEmpty(tvDate.getText().toString())) {
            ToastUtils.showLong("请选择过账日期");
            return;
        }

        // can becomes true as soon as any product has at least one job; each product's job
        // quantities are summed separately.
        boolean can = false;
        for (int i = 0; i < makeStockSave.getStoreInItemList().size(); i++) {
            BigDecimal sum = BigDecimal.ZERO;
            if (makeStockSave.getStoreInItemList().get(i).getInTakeList().size() > 0) {
                can = true;
            }
            for (int j = 0; j < makeStockSave.getStoreInItemList().get(i).getInTakeList().size(); j++) {
                sum = sum.add(new BigDecimal(makeStockSave.getStoreInItemList().get(i).getInTakeList().get(j).getTakeNum()));
            }
            // If a product's job total exceeds its to-be-taken quantity, saving stops: with
            // tobeTookNum "10" and jobs of 4 and 7, the sum 11 fails with "产品1数量不满足", while 4 and
            // 6 pass. A product with no jobs sums to zero and passes.
            if (sum.compareTo(new BigDecimal(makeStockSave.getStoreInItemList().get(i).getTobeTookNum())) > 0) {
                ToastUtils.showLong("产品" + (i + 1) + "数量不满足");
                return;
            }
        }

        // Reached only after every product passed the total check; if no product has any job,
        // nothing is submitted.
        if (!can) {
            ToastUtils.showLong("作业不能为空");
            return;
        }


        JSONObject json = new JSONObject();
        dialog.show();
        try {
            json.put("erpCode", makeStockSave.getErpCode());
            json.put("factoryCode", company);
            json.put("handleDate", tvDate.getText().toString());
            List<JSONObject> jsonObjects = new ArrayList<>();
            JSONArray array = new JSONArray();
            // Flattens all jobs of all products into one array, each entry carrying its product's
            // materialId and rowNum; the same array is put under outtakeList on every outer pass,
            // so the final value holds every job.
            for (int i = 0; i < makeStockSave.getStoreInItemList().size(); i++) {
                for (int j = 0; j < makeStockSave.getStoreInItemList().get(i).getInTakeList().size(); j++) {
                    InTake bean = makeStockSave.getStoreInItemList().get(i).getInTakeList().get(j);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("materialId", makeStockSave.getStoreInItemList().get(i).getMaterialId());
                    jsonObject.put("rowNum", makeStockSave.getStoreInItemList().get(i).getRowNum());
                    jsonObject.put("wareCodeOut", bean.getWareCode());
                    jsonObject.put("areaCodeOut", bean.getAreaCode());
                    jsonObject.put("placeCodeOut", bean.getPlaceCode());
                    jsonObject.put("productGrade", bean.getProductGrade());
                    jsonObject.put("model", bean.getModel());//规格
                    jsonObject.put("inBatch", bean.getInBatch());
                    jsonObject.put("outBatch", bean.getOutBatch());
                    // An empty weight is sent as "0" instead of a blank string.
                    jsonObject.put("weight", StringUtils.isTrimEmpty(bean.getWeight()) ? "0" : bean.getWeight());
                    jsonObject.put("supplyCode", bean.getCustomCode());
                    jsonObject.put("takeNum", bean.getTakeNum());

                    jsonObject.put("produceDate", bean.getProductData());
                    jsonObject.put("invalidDate", bean.getInvalidDate());
                    // Piece count is sent rounded half-up to three decimals: "2.3456" becomes
                    // "2.346", and an empty value becomes "0.000".
                    jsonObject.put("pieceNum", new BigDecimal(StringUtils.isTrimEmpty(bean.getPieceNum()) ? "0" : bean.getPieceNum()).setScale(3, BigDecimal.ROUND_HALF_UP).toString());
                    array.add(jsonObject);

                }
                json.put("outtakeList", array);
            }
            DataManager dataManager = new DataManager(this);
            Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://test.example/a/api/wms/storeOutPecipient/add", json.toJSONString());
            observable.subscribe(new HttpSubscriber<String>() {

                @Override
                public void onNext(String s) {
                    dialog.dismiss();
                    BaseResponse baseResponse = JSONObject.parseObject(s, BaseResponse.class);
                    // On code 0 the screen reports success to its caller and closes; otherwise the
                    // message is shown and the entered jobs stay for another attempt.
                    if (baseResponse.getCode() == 0) {
                        ToastUtils.showLong(baseResponse.getMsg());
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only confirmed results change the lists; a cancelled child screen leaves the jobs as
        // they were.
        if (resultCode == RESULT_OK) {
            if (requestCode == SAVE) {
                // The new job goes to the product selected when the child screen was opened,
                // because clickGrid cannot change while this screen is hidden.
                InTake bean = (InTake) OverallFinal.getInstance().getMode2();//获取返回页面设置的单例对象
                makeStockSave.getStoreInItemList().get(clickGrid).getInTakeList().add(bean);
                data.clear();
                data.addAll(makeStockSave.getStoreInItemList().get(clickGrid).getInTakeList());
                commonAdapter.notifyDataSetChanged();
            } else if (requestCode == UPDATE) {
                InTake bean = (InTake) OverallFinal.getInstance().getMode2();
                // The edited job replaces the one at the row recorded by the edit button, keeping
                // its place in the list and in the submission order.
                makeStockSave.getStoreInItemList().get(clickGrid).getInTakeList().set(position, bean);
                data.clear();
                data.addAll(makeStockSave.getStoreInItemList().get(clickGrid).getInTakeList());
                commonAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //当使用完后，清除单例对象数据，防止浪费内存
        OverallFinal.getInstance().clear();

    }
}
