/*
 * Builds a form that loads a production order's material matches by erpId, shows them as a grid,
 * and lets the user attach store-draw item rows to each match before posting every row in one
 * request. initView reads the intent extras, and getGrid fills the grid; in "U" mode getGrid then
 * calls getList, which hands the order's existing items out to matches by material code. The list
 * shows data, a working copy of the selected match's item list, so each add, edit and delete
 * writes data back into gridData.get(click_grid) for save to collect. Rows are created or edited
 * in AddAcOrderWareActivity and come back through the OverallFinal mode2 slot.
 */
package com.ralrator.ifms.acquisitionManage;

import android.app.Activity;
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
import com.blankj.utilcode.util.ToastUtils;
import com.ralrator.ifms.BaseActivity;
import com.ralrator.ifms.CommonAdapter;
import com.ralrator.ifms.R;
import com.ralrator.ifms.ViewHolder;
import com.ralrator.ifms.models.BaseResponseObject;
import com.ralrator.ifms.models.BaseResponsePage;
import com.ralrator.ifms.models.ProduceMatch;
import com.ralrator.ifms.models.ProduceOrderInfo;
import com.ralrator.ifms.models.SelectMaterial;
import com.ralrator.ifms.models.StoreDraw;
import com.ralrator.ifms.models.StoreDrawItem;
import com.ralrator.ifms.models.User;
import com.ralrator.ifms.models.UserSingle;
import com.ralrator.ifms.net.DataManager;
import com.ralrator.ifms.net.HttpSubscriber;
import com.ralrator.ifms.utils.MyStringUtils;
import com.ralrator.ifms.utils.OverallFinal;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;

//St:新建领料单
//ParameterTag1:erpId
public class AddAcOrderActivity extends BaseActivity implements View.OnClickListener {
    private GridView gridView;
    private CommonAdapter<ProduceMatch> gridViewAdapter;
    private ListView listView;
    /**
     * Binds the rows in data; getList, the delete confirm and onActivityResult call
     * notifyDataSetChanged on it after changing data.
     */
    CommonAdapter<StoreDrawItem> commonAdapter;
    private TextView    tvWorkShop,//车间
            tvWorkCenter,//工作中心
            tvLineWare,//产线仓库
            tvCreateBy,//制单人
            tvMaterialId,//产品编码
            tvUnit,//计量单位
            tvSpecs,//规格
            tvModel,//型号
            tvWeight,//包重
            tvShape, tvLogo, tvVendorName, tvCustomerName, tvMaterialName, tvPackage;

    String erpId;
    private User user;
    /**
     * Defaults to the add endpoint; initView swaps it for the edit endpoint in edit mode, and save
     * appends it to the base address.
     */
    private String saveUrl = "api/wms/storedraw/add";
    AlertDialog mCustomDialog = null;
    /**
     * One entry per material match of the order; each entry also holds that match's own item list,
     * which is what save reads.
     */
    List<ProduceMatch> gridData = new ArrayList<>();
    /**
     * Index of the selected grid cell; it starts at 0, so the first match is selected when the
     * grid first binds.
     */
    int click_grid = 0;
    /**
     * A copy of the selected match's item list, not the same list, so every change here must be
     * copied back into gridData.
     */
    List<StoreDrawItem> data = new ArrayList<>();
    /**
     * Request codes that onActivityResult uses to tell appending a new row from replacing an
     * edited one.
     */
    private static final int REQUEST_ADD = 1000;
    private static final int REQUEST_UPDATE = 1001;
    private Dialog dialog;
    ProduceOrderInfo orderInfo;
    /**
     * orderId is the draw order being edited; flag "U" marks edit mode, and any non-empty flag
     * makes save send orderId.
     */
    private String orderId,flag;
    /**
     * Row index of the item being edited, set by the edit click and read by onActivityResult for
     * REQUEST_UPDATE.
     */
    int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initGridView, because getGrid reads erpId and shows the
        // progress dialog, and both are set in initView.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_ac_order);
        setCustomActionBar();
        setTitle("新建领料单");
        initView();
        initGridView();
        initList();
    }

    private void initView() {
        // The inherited scan and add header views are hidden, since rows are added through btnAdd
        // instead.
        scan.setVisibility(View.GONE);
        add.setVisibility(View.GONE);
        user = UserSingle.getInstance().getUser();
        tvWorkShop = findViewById(R.id.tvWorkShop);
        tvWorkCenter = findViewById(R.id.tvWorkCenter);
        tvLineWare = findViewById(R.id.tvLineWare);
        tvCreateBy = findViewById(R.id.tvCreateBy);
        tvMaterialId = findViewById(R.id.tvMaterialId);
        tvMaterialName = findViewById(R.id.tvMaterialName);
        tvSpecs = findViewById(R.id.tvSpecs);
        tvModel = findViewById(R.id.tvModel);
        tvWeight = findViewById(R.id.tvWeight);
        tvShape = findViewById(R.id.tvShape);
        tvPackage = findViewById(R.id.tvPackage);
        tvLogo = findViewById(R.id.tvLogo);
        tvUnit = findViewById(R.id.tvUnit);
        tvVendorName = findViewById(R.id.tvVendorName);
        tvCustomerName = findViewById(R.id.tvCustomerName);
        dialog = ProgressUtil.createDialog(this, "请稍候");
        findViewById(R.id.btnAdd).setOnClickListener(this);
        findViewById(R.id.btnSave).setOnClickListener(this);
        findViewById(R.id.tvNum).setVisibility(View.GONE);
        findViewById(R.id.tvStatusNum).setVisibility(View.GONE);
        erpId = getIntent().getStringExtra("erpId");
        orderId = getIntent().getStringExtra("id");
        flag = getIntent().getStringExtra("flag");
        // Edit mode needs both flag "U" and a non-empty id; if either is missing, the screen keeps
        // the create title and the add endpoint.
        if ("U".equals(flag) && MyStringUtils.isNotEmpty(orderId)){
            setTitle("修改领料单");
            saveUrl = "api/wms/storedraw/edit";
        }
    }

    private void initGridView() {
        getGrid();
        gridView = findViewById(R.id.grid);
        // Besides the cell label, this colours cells whose match already has items lightRed, and
        // others white. Binding the selected position also fills the detail text views, so after
        // notifyDataSetChanged the header shows the selected match; with click_grid 2, row 2
        // writes its code, unit and specs.
        gridViewAdapter = new CommonAdapter<ProduceMatch>(AddAcOrderActivity.this, gridData, R.layout.item_grid_text) {
            @Override
            public void convert(ViewHolder holder, ProduceMatch bean) {
                holder.setText(R.id.tv, MyStringUtils.getMaterialNameForTitle(bean.getMaterialName()));
                if (gridData.size() > 0){
                    if(bean.getStoreDrawItemList() != null && bean.getStoreDrawItemList().size() > 0){
                        ((TextView)holder.getConvertView().findViewById(R.id.tv)).setTextColor(getResources().getColor(R.color.lightRed));
                    }else{
                        ((TextView)holder.getConvertView().findViewById(R.id.tv)).setTextColor(getResources().getColor(R.color.white));
                    }
                    if (click_grid == holder.getPosition()) {
                        holder.getConvertView().findViewById(R.id.tv).setSelected(true);
                        tvMaterialId.setText(MyStringUtils.isNull("产品编码：", bean.getMaterialCode(), ""));
                        tvMaterialName.setText(MyStringUtils.isNull(bean.getMaterialName(), ""));
                        tvUnit.setText(MyStringUtils.isNull("计量单位：", bean.getUnit(), ""));
                        tvSpecs.setText(MyStringUtils.isNull("规格：", bean.getSpecs(), ""));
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
        gridView.setAdapter(gridViewAdapter);
        // A click on the cell that is already selected does nothing. Otherwise the selection
        // moves, the cells rebind to fill the header, and data is reloaded from the new match's
        // list.
        gridView.setOnItemClickListener((parent, view, position, id) -> {
            if (click_grid != position) {
                click_grid = position;
                gridViewAdapter.notifyDataSetChanged();
                data.clear();
                data.addAll(gridData.get(click_grid).getStoreDrawItemList());
                commonAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Posts erpId to the produce-info service and, on code 0, fills the header from orderInfo and
     * replaces gridData with its match list. Any other code shows the server message, and a
     * network error shows the exception text; both leave the grid as it was.
     */
    private void getGrid() {
        JSONObject json = new JSONObject();
        dialog.show();
        try {
            json.put("erpId", erpId);
            json.put("removeZero", "");
            DataManager dataManager = new DataManager(this);
            Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://ifms-test.example/a/api/oms/produce/produceinfo", json.toString());
            observable.subscribe(new HttpSubscriber<String>() {
                @Override
                public void onNext(String s) {
                    dialog.dismiss();
                    BaseResponseObject<ProduceOrderInfo> baseResponse = JSONObject.parseObject(s, new TypeReference<BaseResponseObject<ProduceOrderInfo>>() {
                    });
                    if (baseResponse.getCode() == 0) {
                        orderInfo = baseResponse.getData();
                        tvWorkShop.setText(MyStringUtils.isNull(orderInfo.getWorkdeptName(), ""));
                        tvWorkCenter.setText(MyStringUtils.isNull(orderInfo.getLine(), ""));
                        tvLineWare.setText(MyStringUtils.isNull(orderInfo.getDrawWareName(), ""));
                        tvCreateBy.setText(MyStringUtils.isNull(user.getUserName(), ""));
                        List<ProduceMatch> listBeans = orderInfo.getMatchList();
                        gridData.clear();
                        gridData.addAll(listBeans);
                        gridViewAdapter.notifyDataSetChanged();
                        if (listBeans.size() > 0) {
                            // Every match gets an empty list first, so the grid click and save
                            // can read getStoreDrawItemList without a null even when loading an
                            // order's items fails. In "U" mode getList then fills the lists.
                            for (int i = 0; i < gridData.size(); i++){
                                gridData.get(i).setStoreDrawItemList(new ArrayList<StoreDrawItem>());
                            }
                            // getList only runs after the empty lists above are set, so it can
                            // fill them.
                            if ("U".equals(flag))getList();
                            findViewById(R.id.btnAdd).setOnClickListener(AddAcOrderActivity.this);
                            findViewById(R.id.btnSave).setOnClickListener(AddAcOrderActivity.this);
                        }
                    } else ToastUtils.showLong(baseResponse.getMsg());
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
     * Each row shows its warehouse and quantity, with "0" when the quantity is missing, and has
     * edit and delete actions that work on the row's position in data.
     */
    private void initList() {
        listView = findViewById(R.id.list);
        commonAdapter = new CommonAdapter<StoreDrawItem>(AddAcOrderActivity.this, data, R.layout.item_ac_add_ware) {
            @Override
            public void convert(ViewHolder holder, StoreDrawItem bean) {
                holder.setText(R.id.tvWareName, MyStringUtils.isNull("仓库：", bean.getWareName(), ""));
                holder.setText(R.id.tvNum, MyStringUtils.isNull("数量：", bean.getMaterialNum(), "0"));
                holder.setOnClickListener(R.id.llEdit, v -> {
                    position = holder.getPosition();
                    ProduceMatch produceMatch = gridData.get(click_grid);
                    // The quantity still to be drawn is amount minus throwAmount, with a null
                    // throwAmount counted as zero; for amount 10 and throwAmount 3.5 it is 6.5.
                    BigDecimal tobeTookNum = new BigDecimal(produceMatch.getAmount()).subtract(produceMatch.getThrowAmount() == null ? BigDecimal.ZERO : new BigDecimal(produceMatch.getThrowAmount()));
                    // The tapped row is passed through the OverallFinal mode2 slot rather than the
                    // intent, and onActivityResult reads the returned item from the same slot.
                    OverallFinal.getInstance().setMode2(data.get(position));
                    startActivityForResult(new Intent(AddAcOrderActivity.this, AddAcOrderWareActivity.class).putExtra("flag", "U").putExtra("erpId", erpId).putExtra("itemId", produceMatch.getId()).putExtra("materialId", produceMatch.getMaterialCode()).putExtra("materialName", produceMatch.getMaterialName()).putExtra("company", orderInfo.getCompany()).putExtra("tobeTookNum", tobeTookNum.toString()).putExtra("isTookNum", produceMatch.getThrowAmount()), REQUEST_UPDATE);
                });
                holder.setOnClickListener(R.id.llDelete, v -> {
                    // rebuilt on each click so the confirm button removes the row that was tapped
                    AlertDialog.Builder builder = new AlertDialog.Builder(AddAcOrderActivity.this);
                    builder.setMessage("确定要删除领料单吗?").setCancelable(false).setPositiveButton("是", (dialog, id) -> {
                                data.remove(holder.getPosition());
                                // After the row is removed, the match gets a fresh copy of data,
                                // so its list and data stay separate lists.
                                gridData.get(click_grid).setStoreDrawItemList(new ArrayList<>(data));
                                commonAdapter.notifyDataSetChanged();
                            }
                    ).setNegativeButton("否", (dialog, which) -> dialog.cancel());
                    mCustomDialog = builder.create();
                    mCustomDialog.show();
                });
            }
        };
        listView.setAdapter(commonAdapter);
    }

    /**
     * Posts orderId to the item-list service. For each match, it replaces the match's list with
     * the returned items whose materialId equals that match's materialCode. An item that matches
     * no code is dropped, and one that matches several codes is added to each of them.
     */
    private void getList() {
        JSONObject json = new JSONObject();
        dialog.show();
        try {
            json.put("drawId", orderId);
            DataManager dataManager = new DataManager(this);
            Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://ifms-test.example/a/api/wms/storedraw/itemList", json.toString());
            observable.subscribe(new HttpSubscriber<String>() {
                @Override
                public void onNext(String s) {
                    dialog.dismiss();
                    BaseResponsePage<StoreDrawItem> baseResponse = JSONObject.parseObject(s, new TypeReference<BaseResponsePage<StoreDrawItem>>() {
                    });
                    if (baseResponse.getCode() == 0) {
                        for (int i = 0; i < gridData.size(); i++) {
                            gridData.get(i).setStoreDrawItemList(new ArrayList<>());
                            for (StoreDrawItem item : baseResponse.getData().getList()) {
                                if (item.getMaterialId().equals(gridData.get(i).getMaterialCode())) {
                                    // getList is only called in "U" mode, so every loaded item is
                                    // marked with operFlag "save" here.
                                    if ("U".equals(flag))item.setOperFlag("save");
                                    gridData.get(i).getStoreDrawItemList().add(item);
                                }
                            }
                        }
                        data.clear();
                        // The list then shows the first match's items.
                        data.addAll(gridData.get(0).getStoreDrawItemList());
                        commonAdapter.notifyDataSetChanged();
                        gridViewAdapter.notifyDataSetChanged();
                    } else ToastUtils.showLong(baseResponse.getMsg());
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
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled results, and request codes other than the two defined, change nothing.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_ADD) {
                // A new row is appended to data, then the match's list is rebuilt as a copy of
                // data, so the grid and save both see it.
                StoreDrawItem storeDrawItem = (StoreDrawItem) OverallFinal.getInstance().getMode2();
                data.add(storeDrawItem);
                gridData.get(click_grid).setStoreDrawItemList(new ArrayList<>());
                gridData.get(click_grid).getStoreDrawItemList().addAll(data);
                commonAdapter.notifyDataSetChanged();
            } else if (requestCode == REQUEST_UPDATE) {
                StoreDrawItem storeDrawItem = (StoreDrawItem) OverallFinal.getInstance().getMode2();
                // The edited item replaces the row at the saved position. The match's list is then
                // cleared and refilled from data; it is a separate list, so clearing it does not
                // empty data.
                data.set(position,storeDrawItem);
                commonAdapter.notifyDataSetChanged();
                gridData.get(click_grid).getStoreDrawItemList().clear();
                gridData.get(click_grid).getStoreDrawItemList().addAll(data);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAdd:
                // Nothing happens until getGrid has loaded at least one match.
                if (gridData == null || gridData.size() == 0)return;
                ProduceMatch bean = gridData.get(click_grid);
                BigDecimal tobeTookNum = new BigDecimal(bean.getAmount()).subtract(bean.getThrowAmount() == null ? BigDecimal.ZERO : new BigDecimal(bean.getThrowAmount()));
                // Besides the same to-be-drawn quantity as the edit action, the add screen gets
                // the draw place, the match's warehouse id and the whole match serialized to a
                // JSON string.
                startActivityForResult(new Intent(AddAcOrderActivity.this, AddAcOrderWareActivity.class).putExtra("erpId", erpId).putExtra("itemId", bean.getId()).putExtra("materialId", bean.getMaterialCode()).putExtra("materialName", bean.getMaterialName()).putExtra("company", orderInfo.getCompany()).putExtra("tobeTookNum", tobeTookNum.toString()).putExtra("isTookNum",bean.getThrowAmount()).putExtra("drawPlace",orderInfo.getDrawPlace()).putExtra("wareCode",bean.getWareId()).putExtra("produceMatch", JSONObject.toJSONString(bean)), REQUEST_ADD);
                break;
            case R.id.btnSave:
                save();
                break;
        }
    }

    /**
     * Gathers the items of every match in grid order into one list. An empty result shows a toast
     * and sends no request. Otherwise it copies the header fields from orderInfo and posts the
     * whole draw order to saveUrl.
     */
    private void save() {
        try {
            StoreDraw storeDraw = new StoreDraw();
            List<StoreDrawItem> itemList = new ArrayList<>();
            for (ProduceMatch info: gridData ){
                if(info.getStoreDrawItemList() != null && info.getStoreDrawItemList().size() > 0){
                    itemList.addAll(info.getStoreDrawItemList());
                }
            }
            if (itemList.size() <= 0){
                ToastUtils.showLong("作业不能为空");
                return;
            }
            storeDraw.setStoredrawItemList(itemList);
            if (MyStringUtils.isNotEmpty(flag))storeDraw.setId(orderId);
            storeDraw.setErpId(orderInfo.getErpId() );
            storeDraw.setServiceType(orderInfo.getServiceType() );
            storeDraw.setCompany(orderInfo.getCompany() );
            storeDraw.setWorkDept(orderInfo.getWorkdept() );
            storeDraw.setLineId(orderInfo.getLineId() );
            storeDraw.setDrawWare(orderInfo.getDrawWare());
            storeDraw.setDrawPlace(orderInfo.getDrawPlace());
            // fastjson turns the StoreDraw bean into a JSONObject, and its text form becomes the
            // request body.
            JSONObject json = (JSONObject) JSONObject.toJSON(storeDraw);
            DataManager dataManager = new DataManager(this);
            Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://ifms-test.example/a/" + saveUrl, json.toString());
            observable.subscribe(new HttpSubscriber<String>() {
                @Override
                public void onNext(String s) {
                    BaseResponsePage<SelectMaterial> baseResponse = JSONObject.parseObject(s, new TypeReference<BaseResponsePage<SelectMaterial>>(){});
                    // On code 0 the screen returns RESULT_OK and closes; any other code shows the
                    // server message and keeps the entered rows.
                    if(baseResponse.getCode() == 0){
                        ToastUtils.showShort("保存成功");
                        setResult(RESULT_OK);
                        finish();
                    }else {
                        ToastUtils.showLong(baseResponse.getMsg());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
