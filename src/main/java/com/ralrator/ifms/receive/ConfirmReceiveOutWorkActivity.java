/*
 * Shows one material-requisition out-order, passed in as JSON, and posts it for a chosen date.
 * onCreate fills the header from the order, requests the order's rows, and sets up two adapters: a
 * grid with one entry per run of equal material IDs, and a list of the selected material's rows.
 * The grid index click_grid links them. The grid draws the selected entry's details into shared
 * text views, and getList refills the list from outItemList. The 过账 button sends the order id and
 * the date shown in tvDate, and success returns RESULT_OK.
 */
package com.ralrator.ifms.receive;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.ixvinor.util.ProgressUtil;
import com.ixvinor.util.StringUtil;
import com.blankj.utilcode.util.ToastUtils;
import com.ralrator.ifms.BaseActivity;
import com.ralrator.ifms.CommonAdapter;
import com.ralrator.ifms.R;
import com.ralrator.ifms.ViewHolder;
import com.ralrator.ifms.models.BaseResponse;
import com.ralrator.ifms.models.BaseResponseObject;
import com.ralrator.ifms.models.MakeStockSave;
import com.ralrator.ifms.models.RecipientProduceItem;
import com.ralrator.ifms.models.StoreOut;
import com.ralrator.ifms.models.StoreOutItem;
import com.ralrator.ifms.net.DataManager;
import com.ralrator.ifms.net.HttpSubscriber;
import com.ralrator.ifms.utils.MyStringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import rx.Observable;

/**
 * 领料过账
 */
public class ConfirmReceiveOutWorkActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvCompany, tvWorkshop, tvTeam, tvLineBody, tvRemark, btnConfirm, ac_order, ok_status;
    private TextView tvMaterialType, tvMaterialName, tvMaterialId, tvDate;

    private Dialog dialog;
    private MakeStockSave makeStockSave;
    private List<RecipientProduceItem> gridData = new ArrayList<>();
    private GridView gridView;
    private StoreOut storeOut;
    private CommonAdapter<RecipientProduceItem> gridAdapter;
    private ListView listView;
    private TextView tvProjectCategory, tvProjectContent, tvAcNum, tvStatusNum, tvProjectCode;
    /**
     * Index into gridData of the selected material. It starts at 0, so the first entry is selected
     * when the grid first loads, and getGrid relies on that when it fills the list.
     */
    private int click_grid = 0;

    /**
     * All rows returned for this order. It stays null until getGrid's response succeeds, and
     * getList filters it, so getList can only run after that response.
     */
    private List<StoreOutItem> outItemList;
    private CommonAdapter<StoreOutItem> commonAdapter;
    /**
     * Rows of the selected material only, refilled in place by getList and shown by commonAdapter.
     */
    private List<StoreOutItem> data = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_receive_out_work);
        setCustomActionBar();
        setTitle("领用过账");
        // Order matters: initView parses storeOut and creates the dialog that getGrid uses. The
        // response handler started in initGrid calls into both gridAdapter and commonAdapter,
        // which exist only after initGrid and initList have run.
        initView();
        initGrid();
        initList();
    }


    private void initView() {
        add.setVisibility(View.INVISIBLE);
        scan.setVisibility(View.INVISIBLE);
        makeStockSave = new MakeStockSave();

        dialog = ProgressUtil.createDialog(this, "请稍候");
        // The caller must supply the order as a JSON string under orderInfo. Every header field
        // below and both requests read from storeOut.
        storeOut = JSONObject.parseObject(getIntent().getStringExtra("orderInfo"), StoreOut.class);
        ac_order = findViewById(R.id.ac_order);
        ok_status = findViewById(R.id.ok_status);
        tvCompany = findViewById(R.id.tvCompany);
        tvWorkshop = findViewById(R.id.tvWorkshop);
        tvTeam = findViewById(R.id.tvTeam);
        tvLineBody = findViewById(R.id.tvLineBody);
        tvRemark = findViewById(R.id.tvRemark);

        tvMaterialType = findViewById(R.id.tvMaterialType);
        tvMaterialName = findViewById(R.id.tvMaterialName);
        tvMaterialId = findViewById(R.id.tvMaterialId);
        tvDate = findViewById(R.id.tvDate);

        tvProjectCategory = findViewById(R.id.tvProjectCategory);
        tvProjectCode = findViewById(R.id.tvProjectCode);
        tvProjectContent = findViewById(R.id.tvProjectContent);
        tvAcNum = findViewById(R.id.tvAcNum);
        tvStatusNum = findViewById(R.id.tvStatusNum);

        findViewById(R.id.add_work).setVisibility(View.GONE);
        btnConfirm = findViewById(R.id.save);
        btnConfirm.setText("过账");
        btnConfirm.setOnClickListener(this);
        findViewById(R.id.btnDate).setOnClickListener(this);
        // Defaults the posting date to today; save sends whatever tvDate shows, in this same
        // yyyy-MM-dd form.
        tvDate.setText(StringUtil.getDateFormat(new Date(), "yyyy-MM-dd"));

        ac_order.setText(MyStringUtils.isNull("领料单号：", storeOut.getId(), ""));
        tvCompany.setText(MyStringUtils.isNull("公司：", storeOut.getFactoryName(), ""));
        tvWorkshop.setText(MyStringUtils.isNull("车间：", storeOut.getBdWorkshop(), ""));
        tvTeam.setText(MyStringUtils.isNull("班组：", storeOut.getBdTeam(), ""));
        tvLineBody.setText(MyStringUtils.isNull("线体：", storeOut.getBdLine(), ""));
        tvRemark.setText(MyStringUtils.isNull("备注：", storeOut.getRemark(), ""));

        ok_status.setText(MyStringUtils.isNull(storeOut.getOutStatusName(), "无状态"));
    }

    private void initGrid() {

        getGrid();

        gridView = findViewById(R.id.grid);
        gridAdapter = new CommonAdapter<RecipientProduceItem>(this, gridData, R.layout.item_grid_text) {
            @Override
            public void convert(ViewHolder holder, RecipientProduceItem bean) {
                holder.setText(R.id.tv, MyStringUtils.getMaterialNameForTitle(bean.getMaterialName()));

                // The grid has no separate detail view: drawing the selected cell writes its
                // material and project fields into the shared text views. So a
                // notifyDataSetChanged after changing click_grid is what refreshes the details.
                if (gridData.size() > 0) {
                    if (click_grid == holder.getPosition()) {
                        holder.getConvertView().findViewById(R.id.tv).setSelected(true);
                        tvMaterialId.setText(MyStringUtils.isNull("产品编码：", bean.getMaterialId(), ""));
                        tvMaterialName.setText(MyStringUtils.isNull(bean.getMaterialName(), ""));
                        tvProjectCategory.setText(MyStringUtils.isNull("项目大类：", bean.getProjectCate(), ""));
                        tvProjectCode.setText(MyStringUtils.isNull("项目编码：", bean.getProjectCode(), ""));
                        tvProjectContent.setText(MyStringUtils.isNull("项目描述：", bean.getProjectDesc(), ""));
                        tvAcNum.setText(MyStringUtils.isNull("领料单数量：", bean.getLyAmount(), ""));
                        tvStatusNum.setText(MyStringUtils.isNull("已出库数量：", bean.getIsTookNum(), ""));
                    } else {
                        holder.getConvertView().findViewById(R.id.tv).setSelected(false);
                    }
                }
            }
        };
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener((parent, view, position, id) -> {
            // Clicking the already-selected cell does nothing. Otherwise the grid is redrawn to
            // move the highlight and details, and the list is filtered to the new material.
            if (click_grid != position) {
                click_grid = position;
                gridAdapter.notifyDataSetChanged();

                getList(gridData.get(click_grid).getMaterialId());

            }
        });
    }

    private void getGrid() {

        dialog.show();

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("id", storeOut.getId());

        DataManager dataManager = new DataManager(this);
        // Requests the order's rows by its id. The reply is a BaseResponseObject whose data is a
        // list of StoreOutItem, and code 0 means success.
        Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://test.example/a/api/wms/storeOutPecipient/itemList", jsonObject.toJSONString());
        observable.subscribe(new HttpSubscriber<String>() {
            @Override
            public void onNext(String string) {
                dialog.dismiss();
                BaseResponseObject<List<StoreOutItem>> responseBody = JSONObject.parseObject(string, new TypeReference<BaseResponseObject<List<StoreOutItem>>>() {
                });
                if (responseBody.getCode() == 0) {

                    outItemList = responseBody.getData();

                    // An empty result leaves the old grid and list untouched and skips getList.
                    if (outItemList.size() > 0) {
                        List<RecipientProduceItem> newRecipientProduceItemList = new ArrayList<>();//新数据列表
                        // Starts with no material ID, so the first row always opens a new entry.
                        // Only the first row of each run is copied: for rows A(5), A(3), B(2) the
                        // grid gets A with lyAmount 5 and B with 2, and a later A after B would
                        // make a third entry.
                        RecipientProduceItem item = new RecipientProduceItem();
                        for (StoreOutItem bean :
                                outItemList) {

                            // consecutive rows of the same material are merged into one grid entry
                            if (item.getMaterialId() != null && item.getMaterialId().equals(bean.getMaterialId())) {
                                continue;
                            } else {
                                item = new RecipientProduceItem();
                            }

                            item.setMaterialId(bean.getMaterialId());
                            item.setMaterialName(bean.getMaterialName());
                            item.setProjectDesc(bean.getProjectDesc());
                            item.setProjectCate(bean.getProjectCate());
                            item.setProjectCode(bean.getProjectCode());
                            item.setLyAmount(bean.getMaterialNum());
                            newRecipientProduceItemList.add(item);
                        }

                        gridData.clear();
                        gridData.addAll(newRecipientProduceItemList);
                        gridAdapter.notifyDataSetChanged();
                        // The selected material's rows are shown without waiting for a grid click.
                        getList(gridData.get(click_grid).getMaterialId());
                    }

                } else {
                    ToastUtils.showLong(responseBody.getMsg());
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


    private void getList(String materialId) {

        data.clear();
        for (StoreOutItem bean :
                outItemList) {
            // Matches every row with this material, not just one run: for rows A, B, A, either A
            // grid entry lists both A rows, titled 作业1 and 作业2.
            if (materialId.equals(bean.getMaterialId())) {
                data.add(bean);
            }
        }

        commonAdapter.notifyDataSetChanged();
    }


    private void initList() {

        listView = findViewById(R.id.list);
        commonAdapter = new CommonAdapter<StoreOutItem>(this, data, R.layout.item_receive_out_work) {
            @Override
            public void convert(ViewHolder holder, StoreOutItem bean) {
                // Titles are 1-based positions in the filtered list, so they renumber whenever a
                // different material is selected.
                holder.setText(R.id.tvTitle, "作业" + (holder.getPosition() + 1));

                holder.setOnClickListener(R.id.btnDelete, view -> {

                });

            }
        };
        listView.setAdapter(commonAdapter);
    }


    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.save) {
           save();
        } else if (view.getId() == R.id.btnDate) {
            Calendar calendar = Calendar.getInstance();
            // Calendar months are 0-based both in the initial values and in the callback, so
            // passing month straight to set keeps them consistent. Only the date part of chosen is
            // formatted, so its time of day does not matter.
            new DatePickerDialog(this, (picker, year, month, dayOfMonth) -> {
                Calendar chosen = Calendar.getInstance();
                chosen.set(year, month, dayOfMonth);
                tvDate.setText(StringUtil.getDateFormat(chosen.getTime(), "yyyy-MM-dd"));
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
        }
    }

    private void save() {
        dialog.show();

        JSONObject jsonObject = new JSONObject();
        // Sends the out-order's id as orderId, with the chosen date.
        jsonObject.put("orderId",storeOut.getId());
        jsonObject.put("handleDate",tvDate.getText().toString());

        DataManager dataManager = new DataManager(this);
        Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://test.example/a//api/wms/inout/LlOutStock", jsonObject.toString());
        observable.subscribe(new HttpSubscriber<String>() {
            @Override
            public void onNext(String string) {
                dialog.dismiss();

                BaseResponse baseResponse = JSONObject.parseObject(string, BaseResponse.class);
                if (baseResponse.getCode() == 0) {
                    ToastUtils.showLong(baseResponse.getMsg());
                    // RESULT_OK tells the starting screen that the posting went through before
                    // this one closes.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    ToastUtils.showLong(baseResponse.getMsg());
                }
            }

            @Override
            public void onError(Throwable e) {
                // Unlike getGrid, a failure here only closes the progress dialog and shows no
                // message, and the screen stays open.
                super.onError(e);
                dialog.dismiss();
            }
        });
    }

}
