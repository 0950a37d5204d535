/*
 * Creates, edits or shows a material feed record for one production order. It first posts the
 * order id and shows the order's materials as a grid; each material keeps its own list of feed
 * items, and the list view shows only the items of the selected cell. In edit or view mode the
 * saved items are then fetched and grouped under the material whose code they carry. Add and edit
 * open AddFeedWorkActivity, with records passed both ways through the OverallFinal singleton, and
 * merge the returned item into both lists. Saving checks each material's total against its
 * remaining quota, then posts the whole record.
 */
package com.ralrator.ifms.feedManage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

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
import com.ralrator.ifms.models.BaseResponsePage;
import com.ralrator.ifms.models.Dictionary;
import com.ralrator.ifms.models.ProduceMatch;
import com.ralrator.ifms.models.ProduceOrderInfo;
import com.ralrator.ifms.models.StoreThrow;
import com.ralrator.ifms.models.StoreThrowItem;
import com.ralrator.ifms.models.User;
import com.ralrator.ifms.models.UserSingle;
import com.ralrator.ifms.net.DataManager;
import com.ralrator.ifms.net.HttpSubscriber;
import com.ralrator.ifms.select.SelectDictionaryActivity;
import com.ralrator.ifms.utils.MyStringUtils;
import com.ralrator.ifms.utils.OverallFinal;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rx.Observable;

public class AddFeedActivity extends BaseActivity implements View.OnClickListener {
    private Dialog dialog;
    private User user;
    /**
     * The three request codes pick the branch that onActivityResult runs, so each must stay
     * distinct.
     */
    private static final int REQUEST_CODE_ADD = 1000;
    private static final int REQUEST_CODE_UPDATE = 1001;
    private static final int REQUEST_CODE_THROW_TYPE = 1002;
    private ListView listView;
    private TextView tvMaterialTitle, tvMaterialNameTitle;
    private TextView tvErpOrder, tvLineWare, tvCreateBy, tvConfirmDate,tvThrowType;
    private TextView tvMaterialId, tvMaterialName, tvSpecs, tvModel, tvShape, tvPackage, tvLogo, tvWeight, tvUnit,
            tvVendorName, tvCustomerName, tvNum, tvStatusNum,tvFeedNum;
    private GridView gridView;
    private CommonAdapter<ProduceMatch> gridViewAdapter;
    private TimePickerView pvTime;
    /**
     * This is a path relative to the server base that save() prefixes. initView switches it to the
     * edit endpoint whenever flag is non-empty.
     */
    private String saveUrl = "api/wms/storeThrow/add";
    String erpId;
    /**
     * An empty or null flag means create, "info" means read-only, and any other value (getList
     * checks "U") means edit.
     */
    String flag;
    ProduceOrderInfo orderInfo;
    private StoreThrow storeThrow;
    /**
     * This is the id of an existing record. getList queries with it and save() sends it as the
     * record id; it is absent in create mode.
     */
    private String throwId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_feed);
        setCustomActionBar();
        setTitle("新建投料单");
        // Built again (a turn of the device), the order comes from the saved state: onDestroy has
        // cleared the shared model, or a click has put another record there.
        if (savedInstanceState != null) {
            OverallFinal.getInstance().setModel(savedInstanceState.getSerializable("storeThrow"));
        }
        // The order of these calls matters: getGrid (inside initGridView) reads the dialog, erpId,
        // flag and storeThrow that initView sets up, and the grid click handler and getList use
        // commonAdapter, which initList builds.
        initView();
        initGridView();
        initList();
    }

    private void initView() {
        scan.setVisibility(View.GONE);
        add.setVisibility(View.GONE);
        tvMaterialTitle = findViewById(R.id.tvMaterialTitle);
        tvMaterialNameTitle = findViewById(R.id.tvMaterialNameTitle);
        tvErpOrder = findViewById(R.id.tvErpOrder);
        tvLineWare = findViewById(R.id.tvLineWare);
        tvCreateBy = findViewById(R.id.tvCreateBy);
        tvConfirmDate = findViewById(R.id.tvConfirmDate);
        tvMaterialId = findViewById(R.id.tvMaterialId);
        tvMaterialName = findViewById(R.id.tvMaterialName);
        tvSpecs = findViewById(R.id.tvSpecs);
        tvModel = findViewById(R.id.tvModel);
        tvShape = findViewById(R.id.tvShape);
        tvPackage = findViewById(R.id.tvPackage);
        tvLogo = findViewById(R.id.tvLogo);
        tvWeight = findViewById(R.id.tvWeight);
        tvUnit = findViewById(R.id.tvUnit);
        tvVendorName = findViewById(R.id.tvVendorName);
        tvCustomerName = findViewById(R.id.tvCustomerName);
        tvNum = findViewById(R.id.tvNum);
        tvStatusNum = findViewById(R.id.tvStatusNum);
        tvFeedNum = findViewById(R.id.tvFeedNum);
        tvFeedNum.setVisibility(View.VISIBLE);
        tvThrowType = findViewById(R.id.tvThrowType);
        user = UserSingle.getInstance().getUser();
        dialog = ProgressUtil.createDialog(this, "请稍候");
        erpId = getIntent().getStringExtra("erpId");
        flag = getIntent().getStringExtra("flag");
        throwId = getIntent().getStringExtra("id");
        // In view mode the button row is hidden and the date and type rows get no click listener,
        // so nothing on the screen can be changed.
        if ("info".equals(flag)) {
            findViewById(R.id.llButton).setVisibility(View.GONE);
        } else {
            findViewById(R.id.llConfirmDate).setOnClickListener(this);
            findViewById(R.id.llThrowType).setOnClickListener(this);
        }
        tvMaterialTitle.setText("原料明细");
        tvMaterialNameTitle.setText("物料名称");
        // Any non-empty flag expects the caller to have put a StoreThrow into the shared model;
        // the cast fails on any other type. The order id is taken from that record rather than
        // from the intent.
        if (!StringUtils.isEmpty(flag)) {
            setTitle("info".equals(flag) ? "查看投料单" : "修改投料单");
            saveUrl = "api/wms/storeThrow/edit";
            storeThrow = (StoreThrow) OverallFinal.getInstance().getModel();
            erpId = storeThrow.getErpId();
            tvErpOrder.setText(storeThrow.getErpId());
            tvLineWare.setText(storeThrow.getLine());
            tvCreateBy.setText(storeThrow.getCreateName());
            tvConfirmDate.setText(storeThrow.getConfirmTime());
        } else {
            // In create mode a fresh record is built. The current user is shown as creator,
            // today's date is shown as yyyy-MM-dd, and a default feed type is set both as a label
            // and as the stored code.
            orderInfo = new ProduceOrderInfo();
            storeThrow= new StoreThrow();
            storeThrow.setErpId(erpId);
            saveUrl = "api/wms/storeThrow/add";
            tvCreateBy.setText(user.getUserName());
            tvConfirmDate.setText(StringUtil.getDateFormat(new Date(), "yyyy-MM-dd"));
            tvThrowType.setText("生产领用-直接材料");
            storeThrow.setThrowType("4D-Cxx-01");
        }
    }

    /**
     * This adapter draws the data list. The grid click handler, getList and every add, edit and
     * delete refresh it after changing data.
     */
    CommonAdapter<StoreThrowItem> commonAdapter;
    /**
     * This is the index in gridData of the selected material. It starts at 0, so the first cell is
     * selected on load, and add, edit, delete and the result handling all write into gridData at
     * this index.
     */
    int click_grid = 0;

    private void initGridView() {
        getGrid();
        gridView = findViewById(R.id.grid);
        gridViewAdapter = new CommonAdapter<ProduceMatch>(this,
                gridData,
                R.layout.item_grid_text) {
            @Override
            public void convert(ViewHolder holder, ProduceMatch bean) {
                holder.setText(R.id.tv, MyStringUtils.getMaterialNameForTitle(bean.getMaterialName()));
                if (gridData.size() > 0) {
                    if (bean.getThrowAmount() == null) {
                        ((TextView) holder.getConvertView().findViewById(R.id.tv)).setTextColor(Color.WHITE);
                    } else if (new BigDecimal(bean.getThrowAmount()).compareTo(BigDecimal.ZERO) > 0) {//已投数量大于0显示浅红色
                        ((TextView) holder.getConvertView().findViewById(R.id.tv)).setTextColor(getResources().getColor(R.color.lightRed));
                    } else {
                        ((TextView) holder.getConvertView().findViewById(R.id.tv)).setTextColor(Color.WHITE);
                    }
                    if (click_grid == holder.getPosition()) {
                        holder.getConvertView().findViewById(R.id.tv).setSelected(true);
                        tvMaterialId.setText(MyStringUtils.isNull("物料编码：", bean.getMaterialCode(), ""));
                        tvMaterialName.setText(MyStringUtils.isNull(bean.getMaterialName(), ""));
                        tvSpecs.setText(MyStringUtils.isNull("规格：", bean.getSpecs(), ""));
                        tvModel.setText(MyStringUtils.isNull("型号：", bean.getModel(), ""));
                        tvUnit.setText(MyStringUtils.isNull("单位：", bean.getUnit(), ""));
                        tvNum.setText(MyStringUtils.isNull("定额数量：", bean.getAmount(), ""));
                        tvStatusNum.setText(MyStringUtils.isNull("已投数量：", bean.getThrowAmount(), ""));
                        // The remaining quantity is amount minus the thrown amount, with null
                        // treated as zero. For example, amount "10" and thrown "3.5" give "6.5".
                        // Amount must be a numeric string, because new BigDecimal rejects anything
                        // else.
                        BigDecimal tobeTookNum = new BigDecimal(bean.getAmount()).subtract(bean.getThrowAmount() == null ? BigDecimal.ZERO : new BigDecimal(bean.getThrowAmount()));
                        tvFeedNum.setText(MyStringUtils.isNull("待投数量：", tobeTookNum.toString(), ""));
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
        // Clicking the cell that is already selected does nothing. Otherwise the grid is redrawn
        // to move the highlight and refresh the detail panel, and data is refilled from the new
        // material's item list.
        gridView.setOnItemClickListener((parent, view, position, id) -> {
            if (click_grid != position) {
                click_grid = position;
                gridViewAdapter.notifyDataSetChanged();
                data.clear();
                data.addAll(gridData.get(click_grid).getStoreThrowItemList());
                commonAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * There is one entry per material on the order. Each entry's item list holds all of that
     * material's work across selections, and data mirrors only the entry at click_grid.
     */
    List<ProduceMatch> gridData = new ArrayList<>();

    private void getGrid() {
        dialog.show();
        JSONObject json = new JSONObject();
        json.put("erpId", erpId);
        json.put("removeZero", "");
        DataManager dataManager = new DataManager(this);
        Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://sftest.example/a/api/oms/produce/produceinfo", json.toJSONString());
        observable.subscribe(new HttpSubscriber<String>() {
            @Override
            public void onNext(String s) {
                dialog.dismiss();
                BaseResponseObject<ProduceOrderInfo> baseResponse =
                        JSONObject.parseObject(s, new TypeReference<BaseResponseObject<ProduceOrderInfo>>() {
                        });
                // A code of 0 marks success; any other code only shows the server message, and the
                // buttons stay without listeners.
                if (baseResponse.getCode() == 0) {
                    orderInfo = baseResponse.getData();
                    // Only in create mode are department, line, company, draw warehouse, area,
                    // place and service type copied from the order into the new record. In edit
                    // and view modes the record already carries them.
                    if (MyStringUtils.isEmpty(flag)) {
                        storeThrow.setWorkDept(MyStringUtils.isNull(orderInfo.getWorkdept(), ""));
                        storeThrow.setWorkDeptName(MyStringUtils.isNull(orderInfo.getWorkdeptName(), ""));
                        storeThrow.setLineId(orderInfo.getLineId());
                        storeThrow.setCompany(orderInfo.getCompany());
                        storeThrow.setThrowWare(orderInfo.getDrawWare());
                        storeThrow.setThrowArea(orderInfo.getDrawArea());
                        storeThrow.setThrowPlace(orderInfo.getDrawPlace());
                        storeThrow.setServiceType(orderInfo.getServiceType());
                        tvLineWare.setText(MyStringUtils.isNull(orderInfo.getDrawWareName(), ""));
                        tvErpOrder.setText(erpId);
                    }
                    List<ProduceMatch> listBeans = orderInfo.getMatchList();
                    gridData.clear();
                    gridData.addAll(listBeans);
                    gridViewAdapter.notifyDataSetChanged();
                    // The add and confirm buttons are wired only when the order has at least one
                    // material, because both index into gridData. Create mode gives every material
                    // an empty list so that add and save can append to it without null checks.
                    if (listBeans.size() > 0) {
                        if (MyStringUtils.isNotEmpty(flag)) {
                            getList();
                        }else {
                            for (int i = 0; i <gridData.size() ; i++) {
                                gridData.get(i).setStoreThrowItemList(new ArrayList<>());
                            }
                        }
                        findViewById(R.id.btnAdd).setOnClickListener(AddFeedActivity.this);
                        findViewById(R.id.btnConfirm).setOnClickListener(AddFeedActivity.this);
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

    /**
     * These are the rows shown in the list, always the items of gridData at click_grid. Each
     * change must be applied to that material's list too, or save() will miss it.
     */
    List<StoreThrowItem> data = new ArrayList<>();

    private void initList() {
        listView = findViewById(R.id.list);
        commonAdapter = new CommonAdapter<StoreThrowItem>(this,
                data,
                R.layout.item_add_feed) {
            @Override
            public void convert(ViewHolder holder, StoreThrowItem bean) {
                // Rows are numbered from 1, so position 0 shows "作业1".
                holder.setText(R.id.tvTitle, "作业" + (holder.getPosition() + 1));
                holder.setText(R.id.tvWareName, MyStringUtils.isNull("仓库：", bean.getWareName(), ""));
                holder.setText(R.id.tvNum, MyStringUtils.isNull("投料数量：", bean.getMaterialNum(), ""));
                if ("info".equals(flag)) {
                    holder.setVisible(R.id.llButton, false);
                } else {
                    holder.setOnClickListener(R.id.llEdit, v -> {
                        // The tapped row index is kept in position for the REQUEST_CODE_UPDATE
                        // branch, and the row itself goes out through mode2. The remaining quota
                        // passed along is computed exactly as in the grid.
                        position = holder.getPosition();
                        ProduceMatch produceMatch = gridData.get(click_grid);
                        OverallFinal.getInstance().setMode2(data.get(position));
                        startActivityForResult(new Intent(AddFeedActivity.this,
                                AddFeedWorkActivity.class)
                                .putExtra("flag", "U")
                                .putExtra("erpId", erpId)
                                .putExtra("itemId",produceMatch.getId())
                                .putExtra("materialId", produceMatch.getMaterialCode())
                                .putExtra("materialName", produceMatch.getMaterialName())
                                .putExtra("company", orderInfo.getCompany())
                                .putExtra("tobeTookNum",new BigDecimal(produceMatch.getAmount()).subtract(produceMatch.getThrowAmount() == null ? BigDecimal.ZERO : new BigDecimal(produceMatch.getThrowAmount())).toString())
                                .putExtra("isTookNum",produceMatch.getThrowAmount())
                        ,REQUEST_CODE_UPDATE);
                    });
                    holder.setOnClickListener(R.id.llDelete, v -> {
                        // 每次重建对话框，使删除针对当前点击的行
                        AlertDialog.Builder builder = new AlertDialog.Builder(AddFeedActivity.this);
                        builder.setMessage("确定要删除领料单吗?")
                                .setCancelable(false)
                                .setPositiveButton("是", (dialog, id) -> {
                                    // After removing the row, the material gets a new copy of data
                                    // instead of data itself, so the two lists never become the
                                    // same object.
                                    data.remove(holder.getPosition());
                                    gridData.get(click_grid).setStoreThrowItemList(new ArrayList<>(data));
                                    commonAdapter.notifyDataSetChanged();
                                })
                                .setNegativeButton("否", (dialog, which) -> dialog.cancel());
                        mCustomDialog = builder.create();
                        mCustomDialog.show();
                    });
                }

            }
        };
        listView.setAdapter(commonAdapter);
    }

    /**
     * Fetches the record's saved items. Each item is put under every material whose code equals
     * its materialId, and an item that matches no material is not shown or saved. In edit mode
     * ("U") each item is marked with operFlag "save". Afterwards the list shows the first
     * material's items, which matches click_grid's starting value of 0.
     */
    private void getList() {//获取list
        dialog.show();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("throwId", throwId);
        DataManager dataManager = new DataManager(this);
        Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://sftest.example/a/api/wms/storeThrow/itemList", jsonObject.toString());
        observable.subscribe(new HttpSubscriber<String>() {
            @Override
            public void onNext(String s) {
                dialog.dismiss();
                BaseResponsePage<StoreThrowItem> baseResponse =
                        JSONObject.parseObject(s, new TypeReference<BaseResponsePage<StoreThrowItem>>() {
                        });
                if (baseResponse.getCode() == 0) {
                    for (int i = 0; i < gridData.size(); i++) {
                        // Each material's list is rebuilt from scratch, so calling this again does
                        // not add duplicates.
                        gridData.get(i).setStoreThrowItemList(new ArrayList<>());
                        for (StoreThrowItem item : baseResponse.getData().getList()) {
                            if (item.getMaterialId().equals(gridData.get(i).getMaterialCode())) {
                                if ("U".equals(flag)) {
                                    item.setOperFlag("save");
                                }
                                gridData.get(i).getStoreThrowItemList().add(item);
                            }
                        }
                    }
                    data.clear();
                    data.addAll(gridData.get(0).getStoreThrowItemList());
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
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only a RESULT_OK return is handled. The item or dictionary entry comes from the
        // singleton, where the child screen left it.
        if (resultCode == Activity.RESULT_OK) {
            // A new item is appended to both data and the selected material's list, which keeps
            // the two in step.
            if (requestCode == REQUEST_CODE_ADD) {
                StoreThrowItem throwItem = (StoreThrowItem) OverallFinal.getInstance().getMode2();
                data.add(throwItem);
                commonAdapter.notifyDataSetChanged();
                gridData.get(click_grid).getStoreThrowItemList().add(throwItem);
            } else if (requestCode == REQUEST_CODE_UPDATE) {
                StoreThrowItem throwItem = (StoreThrowItem) OverallFinal.getInstance().getMode2();
                data.set(position, throwItem);
                commonAdapter.notifyDataSetChanged();
                gridData.get(click_grid).getStoreThrowItemList().clear();
                gridData.get(click_grid).getStoreThrowItemList().addAll(data);
            } else if (requestCode == REQUEST_CODE_THROW_TYPE) {
                Dictionary dictionary = (Dictionary) OverallFinal.getInstance().getModel();
                tvThrowType.setText(dictionary.getDictLabel());
                storeThrow.setThrowType(dictionary.getDictValue());
            }
        }
    }

    @Override
    public void onClick(View v) {
        listView.setFocusable(true);
        listView.setFocusableInTouchMode(true);
        switch (v.getId()) {
            case R.id.llConfirmDate:
                KeyboardUtils.hideSoftInput(this);
                // A picked time is shown with seconds, for example "2024-01-05 08:30:00", unlike
                // the date-only default. save() sends this text unchanged as handleDate.
                pvTime = new TimePickerBuilder(AddFeedActivity.this, (date, v1) -> {
                    pvTime.dismiss();
                    tvConfirmDate.setText(StringUtil.getDateFormat(date, "yyyy-MM-dd HH:mm:ss") + "");
                }).build();
                pvTime.show();
                break;
            case R.id.btnAdd:
                // The selected material goes through the singleton model, replacing whatever
                // record was there before. Company, draw place and the material's id go as extras.
                OverallFinal.getInstance().setModel(gridData.get(click_grid));
                startActivityForResult(new Intent(AddFeedActivity.this, AddFeedWorkActivity.class)
                        .putExtra("company", orderInfo.getCompany())
                        .putExtra("placeCode", orderInfo.getDrawPlace())
                        .putExtra("itemId",gridData.get(click_grid).getId())
                        , REQUEST_CODE_ADD);
                break;

            case R.id.btnConfirm:
                save();
                break;
            case R.id.llThrowType:
                startActivityForResult(new Intent(AddFeedActivity.this, SelectDictionaryActivity.class)
                        .putExtra("title","投料类型")
                .putExtra("dictType","produce_throw_type"),REQUEST_CODE_THROW_TYPE);
                break;
        }
    }

    /**
     * The check runs per material: the sum of its items' materialNum must not exceed amount minus
     * thrown. For example, amount 10 and thrown 4 leave 6, so items of 2.5 and 3 (5.5) pass, while
     * one more item of 1 (6.5) stops the save with a toast. The first material that fails ends the
     * method before any request is sent.
     */
    private void save() {
        List<StoreThrowItem> itemList = new ArrayList<>();
        for (ProduceMatch info : gridData) {
            if (info.getStoreThrowItemList() != null && info.getStoreThrowItemList().size() > 0) {
                itemList.addAll(info.getStoreThrowItemList());
                BigDecimal sum = new BigDecimal(0);
                BigDecimal tobeTookNum = new BigDecimal(info.getAmount()).subtract(info.getThrowAmount() == null ? BigDecimal.ZERO : new BigDecimal(info.getThrowAmount()));
                //累加投料数量
                for (StoreThrowItem throwItem : info.getStoreThrowItemList()) {
                    sum = sum.add(new BigDecimal(throwItem.getMaterialNum()));
                }
                if (sum.compareTo(tobeTookNum) > 0) {
                    ToastUtils.showLong(info.getMaterialName() + "超过待入库数量，请修改");
                    return;
                }
            }
        }
        // Every material having an empty list means there is nothing to send.
        if (itemList.size() == 0) {
            ToastUtils.showLong("未创建作业信息，无法保存");
            return;
        }
        // In create mode throwId is null, so the id is sent as an empty string.
        storeThrow.setId(MyStringUtils.isNull(throwId, ""));
        storeThrow.setHandleDate(tvConfirmDate.getText().toString());
        storeThrow.setStoreThrowItemList(itemList);
        dialog.show();
        try {
            DataManager dataManager = new DataManager(this);
            Observable<String> observable;
            // The whole record, including the items gathered from every material, is serialized by
            // fastjson and posted to the base plus saveUrl.
            observable = dataManager.loadPostJsonInfoWithJson("http://sftest.example/a/"+saveUrl, JSONObject.toJSONString(storeThrow));
            observable.subscribe(new HttpSubscriber<String>() {
                @Override
                public void onNext(String s) {
                    dialog.dismiss();
                    BaseResponse baseResponse =
                            JSONObject.parseObject(s, BaseResponse.class);
                    // On success the caller gets RESULT_OK and the screen closes. On failure it
                    // stays open with its data intact, so the user can save again.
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

    /**
     * This is the row index stored by the edit click and read back by the REQUEST_CODE_UPDATE
     * branch.
     */
    int position;
    AlertDialog mCustomDialog = null;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The record is written to the saved state so that onCreate can put it back into the
        // shared model before initView reads it.
        outState.putSerializable("storeThrow", storeThrow);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The shared singleton is emptied here. A screen rebuilt after this therefore depends on
        // the copy written in onSaveInstanceState.
        OverallFinal.getInstance().clear();
    }
}
