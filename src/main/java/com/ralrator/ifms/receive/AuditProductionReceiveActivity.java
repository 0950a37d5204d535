/*
 * Shows one requisition order for review and lets the user approve it. onCreate builds the item
 * list adapter first, then initView parses the order from the "recipientProduce" intent extra,
 * fills the header fields and calls getList. getList posts the order's erpId and refills the
 * shared data list with the returned item lines. The save button calls save, which posts an
 * approval for the same erpId with the current user's login name; on a zero response code the
 * activity returns RESULT_OK and finishes. The add button, relabelled as cancel, just finishes,
 * and dialog is shown for each request and dismissed in every callback.
 */
package com.ralrator.ifms.receive;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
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
import com.ralrator.ifms.models.BaseResponse;
import com.ralrator.ifms.models.BaseResponseObject;
import com.ralrator.ifms.models.RecipientProduce;
import com.ralrator.ifms.models.RecipientProduceItem;
import com.ralrator.ifms.models.User;
import com.ralrator.ifms.models.UserSingle;
import com.ralrator.ifms.net.DataManager;
import com.ralrator.ifms.net.HttpSubscriber;
import com.ralrator.ifms.utils.MyStringUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;

public class AuditProductionReceiveActivity extends BaseActivity implements View.OnClickListener {

    private ListView listView;
    private CommonAdapter<RecipientProduceItem> commonAdapter;
    /**
     * Backs the adapter by reference: getList clears and refills this same list instance rather
     * than replacing it, so the adapter created in initList keeps seeing the current items.
     */
    private List<RecipientProduceItem> data = new ArrayList<>();
    private TextView btnAdd, btnSave;
    private TextView tvCompany, tvWareName, tvTeam, tvServiceType, tvWorkshop;

    private Dialog dialog;
    /**
     * Parsed from the intent extra in initView; getList and save both read its erpId, so it must
     * be set before either runs.
     */
    private RecipientProduce orderInfo;
    private User user;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_production_receive);
        setCustomActionBar();
        setTitle("审核领料单");
        // initList must run before initView because initView ends by calling getList, whose
        // response handler calls notifyDataSetChanged on the adapter created here.
        initList();
        initView();


    }

    private void initView() {
        scan.setVisibility(View.GONE);
        add.setVisibility(View.GONE);
        user = UserSingle.getInstance().getUser();
        // The order arrives as a JSON string extra and is deserialized with fastjson into
        // RecipientProduce.
        orderInfo = JSONObject.parseObject(getIntent().getStringExtra("recipientProduce"),
                RecipientProduce.class);
        // Created once and reused by getList and save, each of which shows it before posting and
        // dismisses it in onNext or onError.
        dialog = ProgressUtil.createDialog(this, "请稍候");
        tvCompany = findViewById(R.id.tvCompany);
        tvWorkshop = findViewById(R.id.tvWorkshop);
        tvTeam = findViewById(R.id.tvTeam);
        tvServiceType = findViewById(R.id.tvServiceType);
        tvWareName = findViewById(R.id.tvWareName);
        btnAdd = findViewById(R.id.add);
        btnSave = findViewById(R.id.save);

        // The layout's add and save views serve as the cancel and approve buttons of this review
        // screen; onClick tells them apart by view id.
        btnAdd.setText("取消");
        btnSave.setText("审核通过");


        btnAdd.setOnClickListener(this);
        btnSave.setOnClickListener(this);

        //-----------上面条目数据-----------

        tvCompany.setText(MyStringUtils.isNull(orderInfo.getCompanyName(), ""));
        tvWorkshop.setText(MyStringUtils.isNull(orderInfo.getPlaceDeptName(), ""));
        tvTeam.setText(MyStringUtils.isNull(orderInfo.getBdTeamName(), ""));
        tvServiceType.setText(MyStringUtils.isNull(orderInfo.getServiceTypeName(), ""));
        tvWareName.setText(MyStringUtils.isNull(orderInfo.getPlaceName(), ""));

        getList();
    }

    private void initList() {
        listView = findViewById(R.id.list);
        commonAdapter = new CommonAdapter<RecipientProduceItem>(this, data, R.layout.item_production_receive_add_material) {
            @Override
            public void convert(ViewHolder holder, RecipientProduceItem bean) {

                holder.setText(R.id.tvMaterial, MyStringUtils.getMaterialNameForTitle(bean.getMaterialName()));
                holder.setText(R.id.tvStore, MyStringUtils.isNull(bean.getWareCodeOutName(), "") + MyStringUtils.isNull(bean.getPlaceCodeOutName(), ""));

                holder.setText(R.id.tvMaterialName, MyStringUtils.isNull(bean.getMaterialName(), ""));
                holder.setText(R.id.tvMaterialId, MyStringUtils.isNull(bean.getMaterialCode(), ""));
                holder.setText(R.id.tvSpecs, MyStringUtils.isNull(bean.getSpecsName(), ""));
                holder.setText(R.id.tvBagWeight, MyStringUtils.isNull(bean.getWeightName(), ""));

                holder.setText(R.id.tvUnit, MyStringUtils.isNull(bean.getUnit(), ""));
                holder.setText(R.id.tvModel, MyStringUtils.isNull(bean.getModel(), ""));
                holder.setText(R.id.tvShape, MyStringUtils.isNull(bean.getShapeName(), ""));
                holder.setText(R.id.tvBatch, MyStringUtils.isNull(bean.getInBatch(), ""));
                holder.setText(R.id.tvVendorName, MyStringUtils.isNull(bean.getVendorName(), ""));
                holder.setText(R.id.tvCustomerName, MyStringUtils.isNull(bean.getCustomerName(), ""));
                holder.setText(R.id.tvStockStatus, MyStringUtils.isNull(bean.getProductGradeName(), ""));

                // The quantity fields are disabled because this screen only reviews the items; the
                // amount shown comes straight from lyAmount.
                holder.getView(R.id.num).setEnabled(false);
                holder.setText(R.id.num, MyStringUtils.isNull(bean.getLyAmount(), "0"));

                holder.getView(R.id.piece_num).setEnabled(false);
                // The piece count is lyAmount divided by the bag weight with its "kg" suffix
                // removed, to three decimals rounded half up; for example an amount of 50 and a
                // weight of "25kg" give 2.000, and when the weight is missing and the fallback "1"
                // is used the count equals the amount.
                holder.setText(R.id.piece_num, new BigDecimal(MyStringUtils.isNull(bean.getLyAmount(), "0"))
                        .divide(new BigDecimal(MyStringUtils.isNull(bean.getWeightName(), "1")
                                .replace("kg", "")), 3, BigDecimal.ROUND_HALF_UP).toString());

                holder.setText(R.id.tvProjectCode, MyStringUtils.isNull(bean.getProjectCode(), ""));
                holder.setText(R.id.tvProjectContent, MyStringUtils.isNull(bean.getProjectDesc(), ""));
                // Hidden so that reviewed items cannot be removed from the order.
                holder.setVisible(R.id.delete, false);


            }
        };

        listView.setAdapter(commonAdapter);
    }

    /**
     * 审核条目数据
     */
    private void getList() {

        dialog.show();
        JSONObject json = new JSONObject();

        // Only the order's erpId is sent; the response carries that order's item lines.
        json.put("erpId", orderInfo.getErpId());

        DataManager dataManager = new DataManager(this);
        Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://test.example/a/api/oms/recipient/itemList", json.toJSONString());
        observable.subscribe(new HttpSubscriber<String>() {

            @Override
            public void onNext(String s) {
                dialog.dismiss();
                // The TypeReference keeps the generic List<RecipientProduceItem> type so fastjson
                // builds item objects rather than plain maps.
                BaseResponseObject<List<RecipientProduceItem>> baseResponse = JSONObject.parseObject(s,
                        new TypeReference<BaseResponseObject<List<RecipientProduceItem>>>() {
                        });

                // A code of 0 means success; any other code shows the server's message and leaves
                // the current list untouched.
                if (baseResponse.getCode() == 0) {
                    List<RecipientProduceItem> listBeans = baseResponse.getData();

                    // Clearing before addAll makes a repeated load replace the items instead of
                    // appending duplicates.
                    data.clear();
                    data.addAll(listBeans);

                    commonAdapter.notifyDataSetChanged();
                } else {
                    ToastUtils.showLong(baseResponse.getMsg());
                }
            }

            @Override
            public void onError(Throwable e) {
                // The base subscriber's onError runs first, then the dialog is closed and the
                // error text is shown as a long toast.
                super.onError(e);

                dialog.dismiss();
                ToastUtils.showLong(e.toString());
            }
        });
    }


    @Override
    public void onClick(View v) {
        listView.setFocusable(true);
        listView.setFocusableInTouchMode(true);
        switch (v.getId()) {
            case R.id.add:
                // Finishing without setResult leaves the caller's result as cancelled, so it does
                // not reload its list.
                this.finish();

                break;
            case R.id.save:

                save();

                break;
        }
    }

    /**
     * 审核通过接口
     */
    private void save() {

        dialog.show();
        try {
            JSONObject json = new JSONObject();
            json.put("erpId", orderInfo.getErpId());
            // The approval body carries the order's erpId, the fixed billStatus value and the
            // logged-in user's login name as the auditor.
            json.put("billStatus", "1");
            json.put("auditUser", user.getLoginName());

            DataManager dataManager = new DataManager(this);
            Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://test.example/a/api/oms/recipient/audit", json.toJSONString());
            observable.subscribe(new HttpSubscriber<String>() {

                @Override
                public void onNext(String s) {
                    dialog.dismiss();
                    BaseResponse baseResponse = JSONObject.parseObject(s,
                            BaseResponse.class);
                    if (baseResponse.getCode() == 0) {
                        // RESULT_OK tells the opening screen to refresh its list; it is set before
                        // finish so it is delivered when this screen closes.
                        setResult(RESULT_OK);

                        finish();//关闭刷新列表
                        ToastUtils.showLong(baseResponse.getMsg());

                    } else {
                        ToastUtils.showLong(baseResponse.getMsg());
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    // On failure only the dialog is closed; the screen stays open so approval can
                    // be tried again.
                    dialog.dismiss();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
