/*
 * Shows one production order fetched by id and, unless opened in detail mode, lets the user
 * approve or reject it. A non-empty "flag" extra selects detail mode, which changes the title and
 * hides the bottom button bar. getList requests the order, builds a multi-line header into
 * tvContent and refills the shared data list behind a read-only list adapter. checkItem sends the
 * decision with the same id and closes the screen on success. One progress dialog covers both
 * requests and is dismissed in both the success and the error callbacks.
 */
package com.ralrator.ifms.productManage;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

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
import com.ralrator.ifms.models.ProduceItem;
import com.ralrator.ifms.models.ProduceOrderInfo;
import com.ralrator.ifms.models.User;
import com.ralrator.ifms.models.UserSingle;
import com.ralrator.ifms.net.DataManager;
import com.ralrator.ifms.net.HttpSubscriber;
import com.ralrator.ifms.utils.MyStringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;

public class CheckOrderActivity extends BaseActivity {
    private ListView listView;
    private CommonAdapter<ProduceItem> commonAdapter;
    /**
     * Backing list shared with commonAdapter; it is cleared and refilled in place so the adapter
     * keeps the same list instance.
     */
    private List<ProduceItem> data = new ArrayList<>();
    private String id;
    private Dialog dialog;
    private User user;
    private TextView tvContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_order);
        setCustomActionBar();
        // The same "flag" extra is checked again in initView to hide the approval buttons.
        if (!StringUtils.isEmpty(getIntent().getStringExtra("flag"))) {
            setTitle("详情");
        } else {
            setTitle("审核");
        }
        initView();
        initList();
    }

    private void initView() {
        add.setVisibility(View.GONE);
        scan.setVisibility(View.GONE);
        tvContent = findViewById(R.id.tvContent);
        // The order id from the extras is used by both the fetch and the approval request.
        id = getIntent().getStringExtra("id");
        user = UserSingle.getInstance().getUser();
        dialog = ProgressUtil.createDialog(this, "请稍候");
        // Reject sends flag "0", and approve sends flag "1".
        findViewById(R.id.btnCheckCancel).setOnClickListener(v -> {
            checkItem("0");
        });
        findViewById(R.id.btnCheckConfirm).setOnClickListener(v -> {
            checkItem("1");
        });
        if (!StringUtils.isEmpty(getIntent().getStringExtra("flag"))) {
            findViewById(R.id.llBottom).setVisibility(View.GONE);
        }
    }

    private void initList() {
        getList();
        listView = findViewById(R.id.list);
        // Rows reuse the material-entry layout but are read-only: the delete control is hidden and
        // both number fields are disabled.
        commonAdapter = new CommonAdapter<ProduceItem>(this, data, R.layout.item_ac_add_material) {
            @Override
            public void convert(ViewHolder holder, ProduceItem bean) {
                holder.setVisible(R.id.delete, false);
                EditText num = holder.getView(R.id.num);
                EditText piece_num = holder.getView(R.id.piece_num);
                num.setEnabled(false);
                piece_num.setEnabled(false);
                // Rows are labelled from 1, e.g. the first row reads "产品1".
                holder.setText(R.id.tvMaterial, "产品" + (holder.getPosition() + 1));
                // Warehouse name and place code are joined with no separator.
                holder.setText(R.id.tvStore, MyStringUtils.isNull(bean.getWareName(), "") + MyStringUtils.isNull(bean.getPlaceCode(), ""));
                holder.setText(R.id.tvMaterialName, MyStringUtils.isNull(bean.getMaterialName(), ""));
                holder.setText(R.id.tvMaterialId, MyStringUtils.isNull(bean.getMaterialCode(), ""));
                holder.setText(R.id.tvSpecs, MyStringUtils.isNull(bean.getModel(), ""));
                holder.setText(R.id.tvBagWeight, MyStringUtils.isNull(bean.getWeightName(), ""));
                holder.setText(R.id.tvUnit, MyStringUtils.isNull(bean.getUnit(), ""));
                holder.setText(R.id.tvStockStatus, MyStringUtils.isNull(bean.getStockStatus(), ""));
                holder.setText(R.id.num, MyStringUtils.isNull(bean.getAmount(), ""));
            }
        };
        listView.setAdapter(commonAdapter);
    }

    private void getList() {
        // The dialog stays up until onNext or onError dismisses it.
        dialog.show();
        Map<String, Object> queryMap = new HashMap<>();
        queryMap.put("id", id);
        Observable<String> observable = new DataManager(this).loadGetJsonInfoWithJson("http://ifms.example/a//api/wms/produce/getProduceById", queryMap);
        observable.subscribe(new HttpSubscriber<String>() {
            @Override
            public void onNext(String json) {
                dialog.dismiss();
                BaseResponseObject<ProduceOrderInfo> baseResponse = JSONObject.parseObject(json, new TypeReference<BaseResponseObject<ProduceOrderInfo>>() {
                });
                // A response code of 0 means success; any other code shows the server's message
                // and leaves the header and list as they were.
                if (baseResponse.getCode() == 0) {
                    ProduceOrderInfo orderInfo = baseResponse.getData();
                    StringBuilder stringBuilder = new StringBuilder();
                    // The first four header lines are always written, each followed by a newline.
                    stringBuilder.append(MyStringUtils.isNull("公司：", orderInfo.getCompanyName(), ""));
                    stringBuilder.append("\n");
                    stringBuilder.append(MyStringUtils.isNull("车间：", orderInfo.getWorkdeptName(), ""));
                    stringBuilder.append("\n");
                    stringBuilder.append(MyStringUtils.isNull("班组：", orderInfo.getWorkdeptName(), ""));
                    stringBuilder.append("\n");
                    stringBuilder.append(MyStringUtils.isNull("线体：", orderInfo.getLine(), ""));
                    stringBuilder.append("\n");
                    // Service type and remark are added only when not blank after trimming, and
                    // the remark starts on its own line.
                    if (!StringUtils.isTrimEmpty(orderInfo.getServiceTypeName()))
                        stringBuilder.append("业务类型：").append(orderInfo.getServiceTypeName());
                    if (!StringUtils.isTrimEmpty(orderInfo.getRemark()))
                        stringBuilder.append("\n").append("备注：").append(orderInfo.getRemark());
                    tvContent.setText(stringBuilder.toString());
                    List<ProduceItem> listBeans = orderInfo.getItemList();
                    // Replacing the contents rather than the list object keeps the adapter bound
                    // to data.
                    data.clear();
                    data.addAll(listBeans);
                    commonAdapter.notifyDataSetChanged();
                } else {
                    ToastUtils.showLong(baseResponse.getMsg());
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                dialog.dismiss();
                // Network or parsing errors are shown as the exception's text.
                ToastUtils.showLong(e.toString());
            }
        });
    }

    /**
     * Sends the decision for this order; on code 0 the screen finishes, otherwise the server's
     * message is shown and the screen stays open.
     */
    private void checkItem(String flag) {
        dialog.show();
        Map<String, Object> queryMap = new HashMap<>();
        queryMap.put("id", id);
        queryMap.put("flag", flag);
        Observable<String> observable = new DataManager(this).loadGetJsonInfoWithJson("http://ifms.example/a//api/wms/produce/check", queryMap);
        observable.subscribe(new HttpSubscriber<String>() {
            @Override
            public void onNext(String json) {
                dialog.dismiss();
                BaseResponse baseResponse = JSONObject.parseObject(json, BaseResponse.class);
                if (baseResponse.getCode() == 0) {
                    finish();
                } else
                    ToastUtils.showLong(baseResponse.getMsg());
            }

            // On failure the dialog is closed and the screen stays open, so the decision can be
            // sent again.
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                dialog.dismiss();
            }
        });
    }
}
