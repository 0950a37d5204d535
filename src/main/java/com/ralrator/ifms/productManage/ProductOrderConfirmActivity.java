/*
 * Shows one document's header from the launching Intent, loads the document's products from the
 * server and lets the user post a confirmation for it. onCreate fills the header, builds the
 * product grid adapter, then the operation list adapter, and only then fetches data, because the
 * fetch callback notifies both adapters. The grid (data1) and the list (data) are linked through
 * click_grid: the selected grid index decides which product's details fill the shared detail
 * labels and whose operations fill the list. flag picks both the posting endpoint and which detail
 * labels appear, and a non-empty flagFlag extra hides the post button.
 */
package com.ralrator.ifms.productManage;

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
import com.ixvinor.util.ProgressUtil;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.ralrator.ifms.BaseActivity;
import com.ralrator.ifms.CommonAdapter;
import com.ralrator.ifms.R;
import com.ralrator.ifms.ViewHolder;
import com.ralrator.ifms.models.BaseResponse;
import com.ralrator.ifms.models.BaseResponseObject;
import com.ralrator.ifms.models.ProduceInOut;
import com.ralrator.ifms.models.ProductOrderItem;
import com.ralrator.ifms.net.DataManager;
import com.ralrator.ifms.net.HttpSubscriber;
import com.ralrator.ifms.stockManage.WorkInfoActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;

/**
 * Acts as its own click listener, and btnPost is the only view registered with it.
 */
public class ProductOrderConfirmActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Header labels are written once in initView. Detail labels are rewritten by the grid adapter
     * each time the selected product's cell is drawn.
     */
    private TextView ac_order, ok_status, tvCompany, tvWorkshop, tvTeam, tvLineBody,
            tvProjectCategory, tvProjectCode, tvProjectContent, tvMaterialType, tvMaterialName,
            tvMaterialId, tvSpecs, tvAcNum, tvStatusNum, tvRemark;
    private TextView tvDate, tvCustomName, tvStoreInBatch, tvStoreOutBatch, tvDatePost;

    private AlertDialog mCustomDialog = null;
    /**
     * Progress dialog shown at the start of each request and dismissed in both onNext and onError.
     */
    private Dialog dialog;
    /**
     * Copied from Intent extras and possibly null. Only id is sent to the server; the rest are
     * only displayed.
     */
    private String company, workshop, team, line, status, remark, erpCode, handleDate, id;
    /**
     * "MakeIn" and "AcIn" each get their own endpoint and labels. Any other value, null included,
     * falls through to the default branch.
     */
    String flag;
    /**
     * Relative path; post() appends it to the base address. Left as is unless flag matches one of
     * the two cases in initView.
     */
    private String postUrl = "api/wms/head/llconfirm";
    private ListView listView;
    /**
     * Products of the document, backing the grid. getInfo replaces the contents in place rather
     * than assigning a new list, so the adapter keeps seeing the same instance.
     */
    List<ProductOrderItem> data1 = new ArrayList<>();
    /**
     * Index into data1 of the selected product. It starts at 0, which matches getInfo loading
     * product 0's operations into the list, and the list's detail button also reads it.
     */
    int click_grid = 0;
    private int position;
    private GridView gridView;
    private CommonAdapter<ProductOrderItem> commonAdapter1;

    /**
     * Operations of the selected product. commonAdapter holds this same instance, so it is cleared
     * and refilled rather than reassigned.
     */
    private List<ProduceInOut> data = new ArrayList<>();
    private CommonAdapter<ProduceInOut> commonAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ac_accept);
        setCustomActionBar();
        setTitle("生产过账");
        initView();
        initList1();
        initList();
        getInfo();
    }

    private void initView() {
        // This screen has no add or scan action, so those inherited views are hidden.
        add.setVisibility(View.INVISIBLE);
        scan.setVisibility(View.INVISIBLE);
        dialog = ProgressUtil.createDialog(this, "请稍候");

        // Every extra may be absent. Each label below then shows only its prefix: erpCode null
        // gives the bare prefix, and erpCode "A1" gives the prefix followed by "A1".
        id = getIntent().getStringExtra("id");
        workshop = getIntent().getStringExtra("workshop");
        team = getIntent().getStringExtra("team");
        line = getIntent().getStringExtra("line");
        company = getIntent().getStringExtra("company");
        status = getIntent().getStringExtra("status");
        erpCode = getIntent().getStringExtra("erpCode");
        flag = getIntent().getStringExtra("flag");
        handleDate = getIntent().getStringExtra("handleDate");
        remark = getIntent().getStringExtra("remark");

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
        tvSpecs = findViewById(R.id.tvSpecs);
        tvProjectCategory = findViewById(R.id.tvProjectCategory);
        tvProjectCode = findViewById(R.id.tvProjectCode);
        tvProjectContent = findViewById(R.id.tvProjectContent);
        tvAcNum = findViewById(R.id.tvAcNum);
        tvStatusNum = findViewById(R.id.tvStatusNum);

        tvCustomName = findViewById(R.id.tvCustomName);
        tvStoreInBatch = findViewById(R.id.tvStoreInBatch);
        tvStoreOutBatch = findViewById(R.id.tvStoreOutBatch);
        tvDate = findViewById(R.id.tvDate);
        tvDatePost = findViewById(R.id.tvDatePost);

        findViewById(R.id.btnPost).setOnClickListener(this);

        ac_order.setText(StringUtils.isTrimEmpty(erpCode) ? "通知单号：" : "通知单号：" + erpCode);
        ok_status.setText(StringUtils.isTrimEmpty(status) ? "" : status);
        tvCompany.setText(StringUtils.isTrimEmpty(company) ? "公司：" : "公司：" + company);
        tvWorkshop.setText(StringUtils.isTrimEmpty(workshop) ? "车间：" : "车间：" + workshop);
        tvTeam.setText(StringUtils.isTrimEmpty(team) ? "班组：" : "班组：" + team);
        tvLineBody.setText(StringUtils.isTrimEmpty(line) ? "线体：" : "线体：" + line);
        tvDatePost.setText(StringUtils.isTrimEmpty(handleDate) ? "" : handleDate);
        // Uses isEmpty, not isTrimEmpty, so a remark of only spaces is still shown with its prefix
        // instead of being hidden.
        if (StringUtils.isEmpty(remark)) tvRemark.setVisibility(View.GONE);
        else tvRemark.setText("备注：" + remark);

        // flag is fixed for the life of the activity, so the endpoint is chosen once here.
        if ("MakeIn".equals(flag)) {
            postUrl = "api/wms/head/rkConfirm";
        } else if ("AcIn".equals(flag)) {
            postUrl = "api/wms/head/tkConfirm";
        }
        // Any non-empty flagFlag value hides the post button and turns the screen into a read-only
        // view.
        if (!StringUtils.isEmpty(getIntent().getStringExtra("flagFlag")))
            findViewById(R.id.btnPost).setVisibility(View.GONE);
    }

    private void initList1() {
        gridView = findViewById(R.id.grid);
        commonAdapter1 = new CommonAdapter<ProductOrderItem>(ProductOrderConfirmActivity.this, data1, R.layout.item_grid_text) {
            @Override
            public void convert(ViewHolder holder, ProductOrderItem bean) {
                // Cell labels are 1-based: the cell at position 0 gets the suffix 1, and the cell
                // at position 2 gets 3.
                holder.setText(R.id.tv, "产品" + (holder.getPosition() + 1));
                if (data1.size() > 0) {
                    // A non-blank handleAmount must be a numeric string, because it goes straight
                    // into BigDecimal. The label turns lightRed only when the amount is above
                    // zero; null, blank, zero and negative amounts stay white.
                    if (StringUtils.isTrimEmpty(bean.getHandleAmount())) {
                        ((TextView) holder.getConvertView().findViewById(R.id.tv)).setTextColor(Color.WHITE);
                    } else if (new BigDecimal(bean.getHandleAmount()).compareTo(BigDecimal.ZERO) > 0) {
                        ((TextView) holder.getConvertView().findViewById(R.id.tv)).setTextColor(getResources().getColor(R.color.lightRed));
                    } else {
                        ((TextView) holder.getConvertView().findViewById(R.id.tv)).setTextColor(Color.WHITE);
                    }
                    // Only the selected cell writes the detail labels. These are activity-wide
                    // views, so redrawing the grid after a selection change refreshes them. Every
                    // other cell only clears its selected state.
                    if (click_grid == holder.getPosition()) {
                        holder.getConvertView().findViewById(R.id.tv).setSelected(true);
                        tvMaterialId.setText(StringUtils.isTrimEmpty(bean.getMaterialCode()) ? "产品编码:" : "产品编码:" + bean.getMaterialCode());
                        tvMaterialName.setText(StringUtils.isTrimEmpty(bean.getMaterialName()) ? "" : bean.getMaterialName());
                        tvSpecs.setText(StringUtils.isTrimEmpty(bean.getModel()) ? "规格:" : "规格:" + bean.getModel());
                        tvProjectCategory.setText(StringUtils.isTrimEmpty(bean.getProjectCate()) ? "项目大类:" : "项目大类:" + bean.getProjectCate());
                        tvProjectCode.setText(StringUtils.isTrimEmpty(bean.getProjectCode()) ? "项目编码:" : "项目编码:" + bean.getProjectCode());
                        tvProjectContent.setText(StringUtils.isTrimEmpty(bean.getProjectName()) ? "项目描述:" : "项目描述:" + bean.getProjectName());

                        // MakeIn shows the customer, batch and date labels and hides llProject.
                        // The other two branches hide those four labels and leave llProject as it
                        // is.
                        if ("MakeIn".equals(flag)) {
                            tvCustomName.setVisibility(View.VISIBLE);
                            tvStoreInBatch.setVisibility(View.VISIBLE);
                            tvStoreOutBatch.setVisibility(View.VISIBLE);
                            tvDate.setVisibility(View.VISIBLE);
                            findViewById(R.id.llProject).setVisibility(View.GONE);
                            tvAcNum.setText(StringUtils.isTrimEmpty(bean.getAmount()) ? "入库单数量:" : "入库单数量:" + bean.getAmount());
                            tvStatusNum.setText(StringUtils.isTrimEmpty(bean.getHandleAmount()) ? "已确认数量:" : "已确认数量:" + bean.getHandleAmount());

                            tvCustomName.setText(StringUtils.isTrimEmpty(bean.getCustomerName()) ? "备货客户:" : "备货客户:" + bean.getCustomerName());
                            tvStoreInBatch.setText(StringUtils.isTrimEmpty(bean.getInBatch()) ? "入库批次:" : "入库批次:" + bean.getInBatch());
                            tvStoreOutBatch.setText(StringUtils.isTrimEmpty(bean.getOutBatch()) ? "发货批次:" : "发货批次:" + bean.getOutBatch());
                            tvDate.setText(StringUtils.isTrimEmpty(bean.getProduceDate()) ? "生产日期:" : "生产日期:" + bean.getProduceDate());
                        }
                        else if ("AcIn".equals(flag)) {
                            tvCustomName.setVisibility(View.GONE);
                            tvStoreInBatch.setVisibility(View.GONE);
                            tvStoreOutBatch.setVisibility(View.GONE);
                            tvDate.setVisibility(View.GONE);
                            tvAcNum.setText(StringUtils.isTrimEmpty(bean.getAmount()) ? "退库单数量:" : "退库单数量:" + bean.getAmount());
                            tvStatusNum.setText(StringUtils.isTrimEmpty(bean.getHandleAmount()) ? "已退库数量:" : "已退库数量:" + bean.getHandleAmount());
                        }
                        else {
                            tvCustomName.setVisibility(View.GONE);
                            tvStoreInBatch.setVisibility(View.GONE);
                            tvStoreOutBatch.setVisibility(View.GONE);
                            tvDate.setVisibility(View.GONE);
                            tvAcNum.setText(StringUtils.isTrimEmpty(bean.getAmount()) ? "领料单数量:" : "领料单数量:" + bean.getAmount());
                            tvStatusNum.setText(StringUtils.isTrimEmpty(bean.getHandleAmount()) ? "已出库数量:" : "已出库数量:" + bean.getHandleAmount());
                        }
                    } else {
                        holder.getConvertView().findViewById(R.id.tv).setSelected(false);
                    }
                }
            }
        };
        gridView.setAdapter(commonAdapter1);
        // Tapping the cell that is already selected does nothing. Otherwise the grid is redrawn to
        // move the highlight and the details, and the list is refilled with that product's
        // operations.
        gridView.setOnItemClickListener((parent, view, position, id) -> {
            if (click_grid != position) {
                click_grid = position;
                commonAdapter1.notifyDataSetChanged();
                if (data == null) data = new ArrayList<>();
                else data.clear();
                // getProduceInoutList must not return null, because addAll throws on a null
                // collection.
                data.addAll(data1.get(click_grid).getProduceInoutList());
                commonAdapter.notifyDataSetChanged();
            }
        });
    }

    private void initList() {
        listView = findViewById(R.id.list);
        commonAdapter = new CommonAdapter<ProduceInOut>(ProductOrderConfirmActivity.this, data, R.layout.item_recieve_ok) {
            @Override
            public void convert(ViewHolder holder, ProduceInOut produceInOut) {
                // Operation labels are numbered the same 1-based way as the product cells.
                holder.setText(R.id.tv, "作业" + (holder.getPosition() + 1));
                holder.setText(R.id.sto_locate, "库位：" + produceInOut.getWareName());
                holder.setText(R.id.num, StringUtils.isTrimEmpty(produceInOut.getAmount()) ? "数量：" : "数量：" + produceInOut.getAmount());
                // Passes the operation as an Intent extra, so ProduceInOut must be Serializable or
                // Parcelable. The product read through click_grid is the one selected when the
                // button is tapped, and it is sent as a JSON string.
                holder.setOnClickListener(R.id.work_info, v -> startActivity(new Intent(ProductOrderConfirmActivity.this, WorkInfoActivity.class)
                        .putExtra("produceInfo", produceInOut).putExtra("flag", flag).putExtra("materialInfo", JSONObject.toJSONString(data1.get(click_grid)))));
            }
        };
        listView.setAdapter(commonAdapter);
    }

    @Override
    public void onClick(View v) {
        // Only btnPost is registered with this listener, so no other ids reach this switch.
        switch (v.getId()) {
            case R.id.btnPost:
                post();
                break;
        }
    }

    /**
     * Posts {"id": id} and parses the reply as a BaseResponseObject wrapping a list of products. A
     * code of 0 means success.
     */
    private void getInfo() {
        dialog.show();
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            DataManager dataManager = new DataManager(ProductOrderConfirmActivity.this);
            Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://test.example/a/api/wms/head/getInOutListByPid", json.toString());
            observable.subscribe(new HttpSubscriber<String>() {
                @Override
                public void onNext(String s) {
                    dialog.dismiss();
                    BaseResponseObject<List<ProductOrderItem>> baseResponse = JSONObject.parseObject(s, new TypeReference<BaseResponseObject<List<ProductOrderItem>>>() {});
                    if (baseResponse.getCode() == 0) {
                        // A successful reply replaces all products. If the list is empty, the
                        // operation list is left as it was, which is empty on the first load.
                        data1.clear();
                        data1.addAll(baseResponse.getData());
                        commonAdapter1.notifyDataSetChanged();
                        if (baseResponse.getData().size() > 0) {
                            data.clear();
                            // Loads product 0's operations, matching click_grid's initial value of
                            // 0, so the highlighted cell and the list agree.
                            data.addAll(baseResponse.getData().get(0).getProduceInoutList());
                            commonAdapter.notifyDataSetChanged();
                        }
                    } else
                        ToastUtils.showLong(baseResponse.getMsg());
                }
                @Override
                public void onError(Throwable e) {
                    // Keeps HttpSubscriber's own error handling and then closes the progress
                    // dialog.
                    super.onError(e);
                    dialog.dismiss();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends only the document id to the endpoint chosen in initView. A code of 0 closes this
     * screen and returns to the caller.
     */
    private void post() {
        dialog.show();
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            DataManager dataManager = new DataManager(ProductOrderConfirmActivity.this);
            Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://test.example/a/" + postUrl, json.toString());
            observable.subscribe(new HttpSubscriber<String>() {
                @Override
                public void onNext(String s) {
                    dialog.dismiss();
                    BaseResponse baseResponse = JSONObject.parseObject(s, BaseResponse.class);
                    // On success finish() returns to the previous screen. Any other code keeps the
                    // user here with the server's message.
                    if (baseResponse.getCode() == 0)
                        finish();
                    else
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
}
