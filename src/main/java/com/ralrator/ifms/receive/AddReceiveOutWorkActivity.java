/*
 * Builds a stock-out record against a material requisition and posts it to the server as a new
 * record or an edit of an existing one. The intent supplies either a requisition order, which is
 * turned into a fresh header, or an existing out record together with an operation flag. The
 * requisition's material lines are loaded into a grid, and for an existing record its saved jobs
 * are then fetched and attached to the matching materials. The selected grid cell (click_grid)
 * decides which material's job list is copied into data and shown in the list. Jobs are added
 * through a picker screen that shares a singleton model, and saveEdit pulls typed numbers back
 * into the model before each switch, add, delete or save.
 */
package com.ralrator.ifms.receive;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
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
import com.ralrator.ifms.models.OutWork;
import com.ralrator.ifms.models.RecipientProduce;
import com.ralrator.ifms.models.RecipientProduceItem;
import com.ralrator.ifms.models.SelectMaterial;
import com.ralrator.ifms.models.StockSelectFilter;
import com.ralrator.ifms.models.StoreOut;
import com.ralrator.ifms.models.StoreOutItem;
import com.ralrator.ifms.net.DataManager;
import com.ralrator.ifms.net.HttpSubscriber;
import com.ralrator.ifms.select.SelectMaterialByInfoActivity;
import com.ralrator.ifms.utils.MyStringUtils;
import com.ralrator.ifms.utils.OverallFinal;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rx.Observable;

/**
 * 新增领料出库单
 */
public class AddReceiveOutWorkActivity extends BaseActivity implements View.OnClickListener{

    private TextView ac_order, ok_status, tvCompany, tvTeam, tvRemark, tvMaterialType, tvMaterialName, tvMaterialId, tvDate;
    private TextView tvProjectCode, tvProjectContent, tvAcNum, tvStatusNum, tvWorkShop;
    private ListView listView;
    private GridView gridView;

    /**
     * One progress dialog is shared by all three network calls. Each call shows it first and
     * dismisses it on both success and error.
     */
    private Dialog dialog;
    /**
     * Requisition id from the "erpId" extra, sent as erpId when the material lines are loaded.
     */
    private String id;
    /**
     * Header record, either built or parsed in initView. Its id keys getList and the save request,
     * and save() fills its item list just before posting.
     */
    private StoreOut storeOut;
    private CommonAdapter<RecipientProduceItem> gridAdapter;

    private TimePickerView pvTime;
    /**
     * An empty flag means a new record built from a requisition. "U" means an existing record that
     * can be edited and is saved through the edit endpoint. Any other non-empty value makes the
     * screen view-only: add and save are hidden, delete is hidden and the number fields are
     * disabled.
     */
    String operaFlag;

    private static final int SAVE = 1000;
    private static final int UPDATE = 1001;
    /**
     * Request code for the material picker, matched in onActivityResult.
     */
    private static final int SELECT_STORAGE_LOCATE = 1002;

    /**
     * Adapter for the job list, built over data in initList.
     */
    CommonAdapter<OutWork> commonAdapter;

    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView has to run before initGrid, because getGrid, which initGrid calls, uses the
        // dialog, id and operaFlag that initView sets.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_receive_out_work);
        setCustomActionBar();
        setTitle("领料发货");
        initView();
        initGrid();
        initList();
    }

    private void initView() {
        // add and scan are controls inherited from BaseActivity. They are hidden because this
        // screen uses its own add_work and save buttons.
        add.setVisibility(View.INVISIBLE);
        scan.setVisibility(View.INVISIBLE);

        // Default header, kept only on the new-record branch. The else branch replaces it with the
        // parsed record.
        storeOut = new StoreOut();
        dialog = ProgressUtil.createDialog(this, "请稍候");
        id = getIntent().getStringExtra("erpId");
        operaFlag = getIntent().getStringExtra("operaFlag");
        // New record: header fields are copied from the requisition JSON in "orderInfo", and the
        // requisition's id becomes the record id that save() sends.
        if (MyStringUtils.isNull(operaFlag)) {
            RecipientProduce recipientProduce = JSONObject.parseObject(getIntent().getStringExtra("orderInfo"), RecipientProduce.class);
            storeOut.setId(recipientProduce.getId());
            storeOut.setErpCode(recipientProduce.getErpId());
            storeOut.setFactoryCode(recipientProduce.getCompany());
            storeOut.setFactoryName(recipientProduce.getCompanyName());
            storeOut.setBdTeam(recipientProduce.getBdTeam());
            storeOut.setBdTeamName(recipientProduce.getBdTeamName());
            storeOut.setBdWorkshop(recipientProduce.getBdWorkshop());
            storeOut.setBdWorkshopName(recipientProduce.getBdWorkshopName());
            storeOut.setOutStatus(recipientProduce.getOrderStatus());
            storeOut.setOutStatusName(recipientProduce.getOrderStatusName());
            storeOut.setRemark(recipientProduce.getRemark());
            storeOut.setPlace(recipientProduce.getPlace());
            storeOut.setPlaceName(recipientProduce.getPlaceName());
            storeOut.setPlaceDept(recipientProduce.getPlaceDept());
            storeOut.setPlaceDeptName(recipientProduce.getPlaceDeptName());
        } else {
            // Existing record: the whole header comes from the "outInfo" JSON.
            storeOut = JSONObject.parseObject(getIntent().getStringExtra("outInfo"), StoreOut.class);
            // View-only mode hides add and save. Even in the other modes those buttons get their
            // click listeners only in getGrid, after at least one material line has loaded.
            if (!"U".equals(operaFlag)) {
                findViewById(R.id.add_work).setVisibility(View.GONE);
                findViewById(R.id.save).setVisibility(View.GONE);
            }
        }

        ac_order = findViewById(R.id.ac_order);
        ok_status = findViewById(R.id.ok_status);
        tvCompany = findViewById(R.id.tvCompany);
        tvTeam = findViewById(R.id.tvTeam);
        tvRemark = findViewById(R.id.tvRemark);
        tvMaterialType = findViewById(R.id.tvMaterialType);
        tvMaterialName = findViewById(R.id.tvMaterialName);
        tvMaterialId = findViewById(R.id.tvMaterialId);
        tvDate = findViewById(R.id.tvDate);
        tvProjectCode = findViewById(R.id.tvProjectCode);
        tvProjectContent = findViewById(R.id.tvProjectContent);
        tvAcNum = findViewById(R.id.tvAcNum);
        tvStatusNum = findViewById(R.id.tvStatusNum);
        tvWorkShop = findViewById(R.id.tvWorkShop);
        findViewById(R.id.btnDate).setOnClickListener(this);

        // The posting date defaults to today in yyyy-MM-dd. save() sends it as handleDate and
        // refuses to post if it is empty.
        tvDate.setText(StringUtil.getDateFormat(new Date(), "yyyy-MM-dd"));
        ac_order.setText(MyStringUtils.isNull("领料单号：", storeOut.getErpCode(), ""));
        tvCompany.setText(MyStringUtils.isNull("公司：", storeOut.getFactoryName(), ""));
        tvWorkShop.setText(MyStringUtils.isNull("领用部门：", storeOut.getPlaceDeptName(), ""));
        tvTeam.setText(MyStringUtils.isNull("班组：", storeOut.getBdTeamName(), ""));
        tvRemark.setText(MyStringUtils.isNull("备注：", storeOut.getRemark(), ""));
        ok_status.setText(MyStringUtils.isNull(storeOut.getOutStatusName(), "无状态"));

        // The status badge background is picked by status code "0" to "4", and any other code
        // keeps the layout default. The null check is required because a switch on a null String
        // throws NullPointerException.
        if (storeOut.getOutStatus() != null) {
            switch (storeOut.getOutStatus()) {
                case "0":
                    ok_status.setBackgroundResource(R.drawable.order_kind_border_no);
                    break;
                case "1":
                    ok_status.setBackgroundResource(R.drawable.order_kind_border_part);
                    break;
                case "2":
                    ok_status.setBackgroundResource(R.drawable.order_kind_border_complete);
                    break;
                case "3":
                    ok_status.setBackgroundResource(R.drawable.order_kind_border_four);
                    break;
                case "4":
                    ok_status.setBackgroundResource(R.drawable.order_kind_border_five);
                    break;
            }
        }
    }

    /**
     * Holds the delete confirmation dialog built in the row's delete handler.
     */
    AlertDialog mCustomDialog = null;
    /**
     * Requisition material lines. Each carries its own job list (outTakeList), and save() reads
     * every material's list from here, not from data.
     */
    List<RecipientProduceItem> gridData = new ArrayList<>();
    /**
     * Index of the selected material. It starts at 0, so the first material is shown once the grid
     * loads.
     */
    int click_grid = 0;

    private void initGrid() {
        getGrid();
        gridView = findViewById(R.id.grid);
        gridAdapter = new CommonAdapter<RecipientProduceItem>(this, gridData, R.layout.item_grid_text) {
            @Override
            public void convert(final ViewHolder holder, RecipientProduceItem bean) {
                // Rendering the selected cell also fills the detail text views from that material.
                // This means the detail panel refreshes as a side effect of every grid redraw.
                holder.setText(R.id.tv, MyStringUtils.getMaterialNameForTitle(bean.getMaterialName()));
                if (gridData.size() > 0) {
                    if (click_grid == holder.getPosition()) {
                        holder.getConvertView().findViewById(R.id.tv).setSelected(true);
                        tvMaterialId.setText(MyStringUtils.isNull("产品编码：", bean.getMaterialCode(),""));
                        tvMaterialName.setText(MyStringUtils.isNull(bean.getMaterialName(),""));
                        tvProjectCode.setText(MyStringUtils.isNull("项目编码：", bean.getProjectCode(),""));
                        tvProjectContent.setText(MyStringUtils.isNull("项目描述：", bean.getProjectDesc(),""));
                        tvAcNum.setText(MyStringUtils.isNull("领料单数量：", bean.getLyAmount(),""));
                        tvStatusNum.setText(MyStringUtils.isNull("已出库数量：", bean.getIsTookNum(),""));
                    }
                    else {
                        holder.getConvertView().findViewById(R.id.tv).setSelected(false);
                    }
                }
            }
        };
        gridView.setAdapter(gridAdapter);
        // Clicking the cell that is already selected does nothing. Otherwise saveEdit runs while
        // click_grid still names the old material, so the typed numbers land in the old material's
        // list. Only then does the selection move and the list get refilled. Example: switching
        // from 0 to 2 saves edits into gridData[0]'s jobs, then data becomes gridData[2]'s jobs.
        gridView.setOnItemClickListener((parent, view, position, id) -> {
            if (click_grid != position) {
                saveEdit();
                click_grid = position;
                gridAdapter.notifyDataSetChanged();
                // data is cleared and refilled rather than replaced, so the list object that was
                // handed to commonAdapter stays the one it draws.
                if (data == null) {
                    data = new ArrayList<>();
                }
                else {
                    data.clear();
                }
                data.addAll(gridData.get(click_grid).getOutTakeList());
                commonAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Loads the requisition's material lines with removeZero "N". On code 0 it replaces gridData
     * and redraws the grid.
     */
    private void getGrid() {
        dialog.show();
        JSONObject json = new JSONObject();
        json.put("erpId", id);
        json.put("removeZero", "N");
        DataManager dataManager = new DataManager(this);
        Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://sftest.example/a/api/oms/recipient/itemList", json.toJSONString());
        observable.subscribe(new HttpSubscriber<String>() {
            @Override
            public void onNext(String s) {
                dialog.dismiss();
                BaseResponseObject<List<RecipientProduceItem>> baseResponse = JSONObject.parseObject(s, new TypeReference<BaseResponseObject<List<RecipientProduceItem>>>() {});
                if (baseResponse.getCode() == 0) {
                    List<RecipientProduceItem> listBeans = baseResponse.getData();
                    gridData.clear();
                    gridData.addAll(listBeans);
                    gridAdapter.notifyDataSetChanged();
                    // The add and save buttons are wired only when there is at least one material
                    // line, so an empty requisition leaves them without click handlers.
                    if (listBeans.size() > 0) {
                        findViewById(R.id.add_work).setOnClickListener(AddReceiveOutWorkActivity.this);
                        findViewById(R.id.save).setOnClickListener(AddReceiveOutWorkActivity.this);
                        // An existing record fetches its saved jobs next. A new record gives each
                        // material an empty job list so add and save have a list to append to and
                        // read.
                        if (MyStringUtils.isNotEmpty(operaFlag)) {
                            getList();
                        }
                        else {
                            List<OutWork> data = new ArrayList<>();
                            for (RecipientProduceItem produceItem : gridData) {
                                produceItem.setOutTakeList(new ArrayList<OutWork>());
                            }
                        }
                    }
                } else {
                    // A non-zero code leaves the grid as it was and shows the server's message.
                    ToastUtils.showLong(baseResponse.getMsg());
                }
            }

            @Override
            public void onError(Throwable e) {
                // A network failure dismisses the dialog and shows the exception's text.
                super.onError(e);
                dialog.dismiss();
                ToastUtils.showLong(e.toString());
            }
        });

    }

    /**
     * Job rows of the selected material, mirroring gridData[click_grid].outTakeList. addAll copies
     * references, so both lists hold the same OutWork objects, but adding or removing a row has to
     * be done on both.
     */
    List<OutWork> data = new ArrayList<>();
    private void initList() {
        listView = findViewById(R.id.list);
        commonAdapter = new CommonAdapter<OutWork>(this, data, R.layout.item_receive_out_work) {
            @Override
            public void convert(final ViewHolder holder, final OutWork bean) {
                // Rows are titled by their 1-based position in the list.
                holder.setText(R.id.tvTitle, "作业" + (holder.getPosition() + 1));
                holder.setText(R.id.tvLocation, bean.getWareNameOut() + "-" + bean.getPlaceCodeOut());
                holder.setText(R.id.tvSpecs, MyStringUtils.isNull(bean.getSpecs(), ""));
                holder.setText(R.id.tvModel, MyStringUtils.isNull(bean.getModelName(), ""));
                holder.setText(R.id.tvPackage, MyStringUtils.isNull(bean.getPackageName(), ""));
                holder.setText(R.id.tvShape, MyStringUtils.isNull(bean.getShapeName(), ""));
                holder.setText(R.id.tvVendorName, MyStringUtils.isNull(bean.getVendorName(), ""));
                holder.setText(R.id.etNum, MyStringUtils.isNull(bean.getTakeNum(), ""));
                holder.setText(R.id.etPieceNum, MyStringUtils.isNull(bean.getPieceNum(), ""));
                holder.setText(R.id.tvStoreInBatch, MyStringUtils.isNull(bean.getInBatch(), ""));
                holder.setText(R.id.tvStoreOutBatch, MyStringUtils.isNull(bean.getOutBatch(), ""));
                holder.setText(R.id.tvWeight, MyStringUtils.isNull(bean.getWeightName(), ""));
                holder.setText(R.id.tvStockStatus, MyStringUtils.isNull(bean.getProductGradeName(), ""));
                holder.setText(R.id.tvCustomerName, MyStringUtils.isNull(bean.getCustomerName(), ""));
                final EditText etNum = holder.getView(R.id.etNum);
                final EditText etPieceNum = holder.getView(R.id.etPieceNum);
                // In view-only mode the row cannot be deleted and its quantity and piece fields
                // cannot be edited.
                if (MyStringUtils.isNotEmpty(operaFlag) && !"U".equals(operaFlag)) {
                    holder.setVisible(R.id.btnDelete, false);
                    etNum.setEnabled(false);
                    etPieceNum.setEnabled(false);
                }
                else {
                    // Delete runs saveEdit first so the numbers typed in other rows are kept. It
                    // then removes the same index from the material's job list and from data,
                    // which works because data was filled from that list in the same order.
                    holder.setOnClickListener(R.id.btnDelete, v -> {
                        AlertDialog.Builder builder = new AlertDialog.Builder(AddReceiveOutWorkActivity.this);
                        builder.setMessage("确定要删除这条发货记录吗?")
                                .setCancelable(false)
                                .setPositiveButton("是", (dialog1, id) -> {
                                    saveEdit();
                                    gridData.get(click_grid).getOutTakeList().remove(holder.getPosition());
                                    data.remove(holder.getPosition());
                                    commonAdapter.notifyDataSetChanged();
                                })
                                .setNegativeButton("否", (dialog1, which) -> dialog1.cancel());
                        mCustomDialog = builder.create();
                        mCustomDialog.show();
                    });

                    // 件数变化时按单重换算作业数量
                    TextWatcher textWatcher1 = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // With no unit weight, or a weight of "0", the two fields are not
                            // linked. This also keeps the sibling watcher from dividing by zero.
                            if ("0".equals(bean.getWeightValue()) || !MyStringUtils.isNotEmpty(bean.getWeightValue())) {
                                return;
                            }
                            if (!s.toString().equals("")) {
                                BigDecimal m = new BigDecimal(s.toString());
                                BigDecimal n = new BigDecimal(bean.getWeightValue());
                                // Quantity is pieces times unit weight, rounded half-up to 3
                                // places. Example: 4 pieces at 2.5 gives 10.000.
                                BigDecimal num = m.multiply(n).setScale(3, BigDecimal.ROUND_HALF_UP);
                                etNum.setText(num.toString());
                            }
                            else {
                                etNum.setText("");
                            }
                        }
                    };

                    // 作业数量变化时按单重换算件数
                    TextWatcher textWatcher = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            if ("0".equals(bean.getWeightValue()) || !MyStringUtils.isNotEmpty(bean.getWeightValue())) {
                                return;
                            }
                            if (!s.toString().equals("")) {
                                BigDecimal m1 = new BigDecimal(s.toString());
                                BigDecimal n1 = new BigDecimal(bean.getWeightValue());
                                // Pieces are quantity divided by unit weight, to 3 places half-up.
                                // Giving a scale keeps divide from throwing on non-terminating
                                // results. Example: 10 at 3 gives 3.333, and 10 at 2.5 gives
                                // 4.000.
                                BigDecimal pieceNum = m1.divide(n1, 3, BigDecimal.ROUND_HALF_UP);
                                etPieceNum.setText(pieceNum.toString());
                            }
                            else {
                                etPieceNum.setText("");
                            }
                        }
                    };

                    // 只给获得焦点的输入框挂监听，避免两个输入框互相触发
                    etNum.setOnFocusChangeListener((v, hasFocus) -> {
                        if (hasFocus) {
                            etNum.addTextChangedListener(textWatcher);
                        } else {
                            etNum.removeTextChangedListener(textWatcher);
                        }
                    });

                    etPieceNum.setOnFocusChangeListener((v, hasFocus) -> {
                        if (hasFocus) {
                            etPieceNum.addTextChangedListener(textWatcher1);
                        } else {
                            etPieceNum.removeTextChangedListener(textWatcher1);
                        }
                    });
                }
            }
        };
        listView.setAdapter(commonAdapter);
    }

    /**
     * Loads the saved jobs of an existing record, keyed by the record id. Each returned item
     * carries a material id and its job list.
     */
    private void getList() {
        dialog.show();
        JSONObject json = new JSONObject();
        json.put("id", storeOut.getId());
        DataManager dataManager = new DataManager(this);
        Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://sftest.example/a/api/wms/storeOutPecipient/itemList", json.toJSONString());
        observable.subscribe(new HttpSubscriber<String>() {
            @Override
            public void onNext(String s) {
                dialog.dismiss();
                BaseResponseObject<List<StoreOutItem>> baseResponse = JSONObject.parseObject(s, new TypeReference<BaseResponseObject<List<StoreOutItem>>>() {});
                if (baseResponse.getCode() == 0) {
                    List<StoreOutItem> listBeans = baseResponse.getData();
                    // An empty response leaves the material job lists untouched.
                    if (listBeans.size() > 0) {
                        // Every material's job list is reset before jobs are attached, so calling
                        // this again does not duplicate rows.
                        for (RecipientProduceItem produceItem : gridData) {
                            produceItem.setOutTakeList(new ArrayList<OutWork>());
                        }
                        for (StoreOutItem inItem : listBeans) {
                            for (RecipientProduceItem produceItem : gridData) {
                                // Jobs are matched by material code against the item's materialId.
                                // An item with no matching material is dropped, and if two
                                // materials share a code, both receive its jobs.
                                if (produceItem.getMaterialCode().equals(inItem.getMaterialId())) {
                                    produceItem.getOutTakeList().addAll(inItem.getOuttakeList());
                                }
                            }
                        }
                        // Re-mirrors the selected material's jobs into the visible list.
                        data.clear();
                        data.addAll(gridData.get(click_grid).getOutTakeList());
                        commonAdapter.notifyDataSetChanged();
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

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.btnDate) {
            KeyboardUtils.hideSoftInput(AddReceiveOutWorkActivity.this);
            // The date picker is rebuilt on each click and writes the chosen date in the same
            // yyyy-MM-dd format as the default.
            pvTime = new TimePickerBuilder(this, (date, v1) -> {
                pvTime.dismiss();
                tvDate.setText("" + StringUtil.getDateFormat(date, "yyyy-MM-dd"));
            }).build();
            pvTime.show();
        } else if (viewId == R.id.add_work) {
            // Outside edit mode, adding is blocked once the requested amount equals the amount
            // already taken, with a missing taken count read as 0. Example: lyAmount 50 with
            // isTookNum 50 is blocked, and with isTookNum null it compares 50 to 0 and is allowed.
            if (!"U".equals(operaFlag) && (new BigDecimal(gridData.get(click_grid).getLyAmount()).compareTo(new BigDecimal(MyStringUtils.isNull(gridData.get(click_grid).getIsTookNum(),"0"))) == 0)) {
                ToastUtils.showLong("订单已全部操作，不能继续新增");
                return;
            }
            // Typed numbers are saved before leaving for the picker, because onActivityResult
            // rebuilds data from the material's job list.
            saveEdit();
            StockSelectFilter filter = new StockSelectFilter();
            // The filter reaches the picker through the OverallFinal singleton. It is stored
            // before its fields are set, and the same object is shared, so the setters below still
            // apply. The picker hands its selection back through the same singleton.
            OverallFinal.getInstance().setModel(filter);
            filter.setWareId(storeOut.getPlace());
            filter.setMaterialCode(gridData.get(click_grid).getMaterialCode());
            startActivityForResult(new Intent(AddReceiveOutWorkActivity.this, SelectMaterialByInfoActivity.class)
                    .putExtra("flag", "produce")
                    .putExtra("isSelect", true)
                , SELECT_STORAGE_LOCATE);
        } else if (viewId == R.id.save) {
            // saveEdit must come first so save() sees the numbers still sitting in the visible
            // rows.
            saveEdit();
            save();
        }
    }

    private void save() {
        // The dialog is shown before validation, so every early return below dismisses it.
        dialog.show();

        if (MyStringUtils.isEmpty(tvDate.getText().toString())) {
            ToastUtils.showLong("请选择过账日期");
            dialog.dismiss();
            return;
        }

        // The item list is rebuilt from all materials on each save, one item per material,
        // carrying that material's job list and row number.
        List<StoreOutItem> outItemList = new ArrayList<>();
        for (RecipientProduceItem produceItem : gridData) {
            StoreOutItem outItem = new StoreOutItem();
            outItem.setMaterialId(produceItem.getMaterialCode());
            outItem.setMaterialName(produceItem.getMaterialName());
            outItem.setOuttakeList(produceItem.getOutTakeList());
            outItem.setRowNum(produceItem.getItemNo());
            outItemList.add(outItem);
        }
        storeOut.setItemList(outItemList);

        // can becomes true once any material has at least one job. A save with no jobs at all is
        // rejected below.
        boolean can = false;
        for (int i = 0; i < storeOut.getItemList().size(); i++) {
            BigDecimal sum = BigDecimal.ZERO;
            if (storeOut.getItemList().get(i).getOuttakeList().size() > 0) {
                can = true;
            }
            // Adds up the quantities of this material's jobs and rejects the save if any of them
            // is empty.
            for (int j = 0; j < storeOut.getItemList().get(i).getOuttakeList().size(); j++) {
                if (MyStringUtils.isEmpty(storeOut.getItemList().get(i).getOuttakeList().get(j).getTakeNum().toString())) {
                    ToastUtils.showLong("作业数量不能为空");
                    dialog.dismiss();
                    return;
                }
                sum = sum.add(new BigDecimal(storeOut.getItemList().get(i).getOuttakeList().get(j).getTakeNum()));
            }
            // Remaining amount = requested − already taken, with a missing taken count read as 0.
            // Only new records enforce it. Example: lyAmount 100 and isTookNum 30 leave 70, so
            // jobs of 40 + 35 = 75 are rejected as product i+1, counted from 1.
            BigDecimal tobeTook = new BigDecimal(gridData.get(i).getLyAmount()).subtract(new BigDecimal(MyStringUtils.isNull(gridData.get(i).getIsTookNum(), "0")));
            if (sum.compareTo(tobeTook) > 0 && MyStringUtils.isEmpty(operaFlag)) {
                ToastUtils.showLong("产品" + (i + 1) + "数量不满足");
                dialog.dismiss();
                return;
            }
        }

        // Rejects a save in which no material has a job.
        if (!can) {
            ToastUtils.showLong("作业不能为空");
            dialog.dismiss();
            return;
        }

        // Header fields of the request. The posting date is taken from the screen, not from
        // storeOut.
        JSONObject json = new JSONObject();
        json.put("id", storeOut.getId());
        json.put("erpCode", storeOut.getErpCode());
        json.put("factoryCode", storeOut.getFactoryCode());
        json.put("handleDate", tvDate.getText().toString());
        json.put("bdTeam", storeOut.getBdTeam());
        json.put("placeDept", storeOut.getPlaceDept());

        // Jobs from all materials are flattened into one outtakeList. Each job is tagged with its
        // material's rowNum so the server can tell which line it belongs to.
        JSONArray array = new JSONArray();
        for (int i = 0; i < storeOut.getItemList().size(); i++) {
            for (int j = 0; j < storeOut.getItemList().get(i).getOuttakeList().size(); j++) {
                OutWork bean = storeOut.getItemList().get(i).getOuttakeList().get(j);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("id", bean.getId());
                jsonObject.put("rowNum", storeOut.getItemList().get(i).getRowNum());
                jsonObject.put("materialId", bean.getMaterialId());
                jsonObject.put("model", bean.getModel());
                jsonObject.put("shape", bean.getShape());
                jsonObject.put("packageCode", bean.getPackageCode());
                jsonObject.put("logo", bean.getLogo());
                jsonObject.put("vendor", bean.getVendor());
                // The job's customer code is sent under all three of these keys.
                jsonObject.put("supplyCode", bean.getCustomerCode());
                jsonObject.put("customerCode", bean.getCustomerCode());
                jsonObject.put("customer", bean.getCustomerCode());
                jsonObject.put("wareCodeOut", bean.getWareCodeOut());
                jsonObject.put("areaCodeOut", bean.getAreaCodeOut());
                jsonObject.put("placeCodeOut", bean.getPlaceCodeOut());
                jsonObject.put("productGrade", bean.getProductGrade());
                jsonObject.put("projectCate", bean.getProjectCate());
                jsonObject.put("projectCode", bean.getProjectCode());
                jsonObject.put("projectDesc", bean.getProjectDesc());
                jsonObject.put("inBatch", bean.getInBatch());
                jsonObject.put("outBatch", bean.getOutBatch());
                jsonObject.put("weight", MyStringUtils.isNull(bean.getWeight(), ""));
                jsonObject.put("takeNum", bean.getTakeNum());
                jsonObject.put("pieceNum", bean.getPieceNum());
                jsonObject.put("produceDate", bean.getProduceDate());
                jsonObject.put("invalidDate", bean.getInvalidDate());
                array.add(jsonObject);
            }
        }
        json.put("outtakeList", array);

        // Edit mode posts to the edit endpoint, and every other mode posts to add.
        String url = "api/wms/storeOutPecipient/" + ("U".equals(operaFlag) ? "edit" : "add");
        DataManager dataManager = new DataManager(this);
        Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://sftest.example/a/" + url, json.toString());
        observable.subscribe(new HttpSubscriber<String>() {
            @Override
            public void onNext(String s) {
                dialog.dismiss();
                BaseResponse baseResponse = JSONObject.parseObject(s, BaseResponse.class);
                // On success the screen returns RESULT_OK to its caller and closes. Otherwise it
                // stays open showing the server's message.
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
                // A failed request only dismisses the dialog and leaves the screen as it was.
                super.onError(e);
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK && requestCode == SELECT_STORAGE_LOCATE) {
            // The picker's selection is read from the shared singleton as a list of
            // SelectMaterial, through an unchecked cast.
            List<SelectMaterial> listMaterial = (List<SelectMaterial>) OverallFinal.getInstance().getModel();
            List<OutWork> listTake = new ArrayList<>();
            for (SelectMaterial material : listMaterial) {
                // A JSON round trip copies the fields whose names match. The setters below then
                // map the picker fields whose names differ from OutWork's.
                OutWork outWork = JSONObject.parseObject(JSONObject.toJSONString(material), OutWork.class);
                outWork.setWareCodeOut(material.getWareId());
                outWork.setWareNameOut(material.getWareName());
                outWork.setAreaCodeOut(material.getAreaCode());
                outWork.setPlaceCodeOut(material.getPlaceCode());
                outWork.setMaterialId(material.getMaterialCode());
                outWork.setProductGrade(material.getProductGrade());
                outWork.setProductGradeName(material.getProductGradeName());
                outWork.setModel(material.getModel());
                outWork.setInBatch(material.getInBatch());
                outWork.setOutBatch(material.getOutBatch());
                outWork.setCustomerCode(material.getCustomerCode());
                outWork.setVendor(material.getVendor());
                outWork.setWeight(material.getWeight());
                outWork.setSpecs(material.getSpecs());
                outWork.setShape(material.getShape());
                outWork.setPackageCode(material.getPackageCode());
                outWork.setLogo(material.getLogo());
                outWork.setWeightName(material.getWeightName());
                outWork.setProduceDate(material.getProduceDate());
                outWork.setInvalidDate(material.getInvalidDate());
                outWork.setWareNameOut(material.getWareName());
                listTake.add(outWork);
            }

            // Each picked job is prefilled with the selected material's whole remaining amount.
            // Unit weight, when present, sets the piece count.
            for (OutWork bean : listTake) {
                if (MyStringUtils.isNotEmpty(bean.getWeightValue()) && !"0".equals(bean.getWeightValue()) && !MyStringUtils.isNull(bean.getWeightValue())) {
                    if (MyStringUtils.isNotEmpty(gridData.get(click_grid).getLyAmount())) {
                        if (MyStringUtils.isNull(gridData.get(click_grid).getIsTookNum())) {
                            BigDecimal tobeTook = new BigDecimal(gridData.get(click_grid).getLyAmount());
                            // Nothing has been taken yet, so the full requested amount is used. A
                            // "kg" suffix is stripped from the weight before parsing. Example: 100
                            // at 2.5 gives 40.000 pieces, stored as 40.00.
                            BigDecimal weight = new BigDecimal(bean.getWeightValue().replace("kg", ""));
                            BigDecimal pieceNum = tobeTook.divide(weight, 3, BigDecimal.ROUND_HALF_UP);

                            bean.setTakeNum(gridData.get(click_grid).getLyAmount());
                            bean.setPieceNum(pieceNum.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
                        }
                        else {
                            // Remaining = requested − taken. Example: 100 − 40 = 60, stored as
                            // 60.00, and 60 ÷ 2.5 gives 24.00 pieces.
                            BigDecimal tobeTook = new BigDecimal(gridData.get(click_grid).getLyAmount());
                            BigDecimal hadTook = new BigDecimal(gridData.get(click_grid).getIsTookNum());
                            BigDecimal toTook = tobeTook.subtract(hadTook);
                            BigDecimal weight = new BigDecimal(bean.getWeightValue());
                            BigDecimal pieceNum = toTook.divide(weight, 3, BigDecimal.ROUND_HALF_UP);

                            bean.setTakeNum(toTook.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
                            bean.setPieceNum(pieceNum.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
                        }
                    }
                }
                else {
                    // Without a unit weight the piece count is set equal to the quantity, whether
                    // that is the full requested amount or the remainder.
                    if (MyStringUtils.isNotEmpty(gridData.get(click_grid).getLyAmount())) {
                        if (MyStringUtils.isNull(gridData.get(click_grid).getIsTookNum())) {
                            bean.setTakeNum(gridData.get(click_grid).getLyAmount());
                            bean.setPieceNum(gridData.get(click_grid).getLyAmount());
                        }
                        else {
                            BigDecimal tobeTook = new BigDecimal(gridData.get(click_grid).getLyAmount());
                            BigDecimal hadTook = new BigDecimal(gridData.get(click_grid).getIsTookNum());
                            BigDecimal toTook = tobeTook.subtract(hadTook);

                            bean.setTakeNum(toTook.toString());
                            bean.setPieceNum(toTook.toString());
                        }

                    }
                }

            }

            // The new jobs are appended to the selected material's list, which is then re-mirrored
            // into data so the list shows them.
            gridData.get(click_grid).getOutTakeList().addAll(listTake);
            data.clear();
            data.addAll(gridData.get(click_grid).getOutTakeList());
            commonAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Copies the typed numbers from the list rows back into the shown rows and the selected
     * material's job list, which is what save() reads. Child i of the list view shows row
     * first + i. This must run while click_grid still names the material on screen.
     */
    final void saveEdit() {
        // Only rows currently attached to the list view are read. Child i maps to data index first
        // + i, so a scrolled list still writes to the right jobs.
        int first = listView.getFirstVisiblePosition();
        for (int i = 0; i < listView.getChildCount(); i++) {
            LinearLayout layout1 = (LinearLayout) listView.getChildAt(i);
            EditText editText = layout1.findViewById(R.id.etNum);
            EditText editText1 = layout1.findViewById(R.id.etPieceNum);
            data.get(first + i).setTakeNum(editText.getText().toString());
            data.get(first + i).setPieceNum(editText.getText().toString());
            gridData.get(click_grid).getOutTakeList().get(first + i).setTakeNum(editText.getText().toString());
            gridData.get(click_grid).getOutTakeList().get(first + i).setPieceNum(editText1.getText().toString());
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared model used to pass the stock filter to the picker and the picked
        // materials back.
        OverallFinal.getInstance().clear();
    }
}
