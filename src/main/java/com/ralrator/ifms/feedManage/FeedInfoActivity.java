/*
 * Shows one feeding order, identified by the "id" extra, and lets the user confirm it. getList
 * posts the id to the view endpoint and, on a zero response code, fills the header labels and
 * replaces the rows shown by the CommonAdapter. pass posts the same id to the confirm endpoint and
 * closes the screen with RESULT_OK on success. Both requests share one progress dialog, which is
 * dismissed on any response or error. onDestroy clears the OverallFinal singleton.
 */
package com.ralrator.ifms.feedManage;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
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
import com.ralrator.ifms.models.StoreThrow;
import com.ralrator.ifms.models.StoreThrowItem;
import com.ralrator.ifms.net.DataManager;
import com.ralrator.ifms.net.HttpSubscriber;
import com.ralrator.ifms.utils.OverallFinal;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

/**
 * 投料单详情
 */
public class FeedInfoActivity extends BaseActivity implements View.OnClickListener {

    private String id;
    private ListView listView;
    /**
     * This backing list is given to the adapter. It is cleared and refilled in place rather than
     * replaced, so the adapter keeps seeing the same list object.
     */
    private List<StoreThrowItem> data = new ArrayList<>();
    private CommonAdapter<StoreThrowItem> commonAdapter;
    private TextView classes, product_order, workshop, create_time, tv_class_team;
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_info);
        setCustomActionBar();
        setTitle("投料详情");
        initView();
        initList();
    }

    private void initView() {
        scan.setVisibility(View.INVISIBLE);
        add.setVisibility(View.INVISIBLE);
        id = getIntent().getStringExtra("id");
        product_order = findViewById(R.id.product_order);
        workshop = findViewById(R.id.workshop);
        create_time = findViewById(R.id.create_time);
        tv_class_team = findViewById(R.id.tv_class_team);
        // One dialog instance is reused by both getList and pass.
        dialog = ProgressUtil.createDialog(this, "请稍候");
        findViewById(R.id.ok).setOnClickListener(this);

    }

    private void initList() {
        getList();
        listView = findViewById(R.id.list);
        commonAdapter = new CommonAdapter<StoreThrowItem>(this, data, R.layout.item_feed_info) {
            @Override
            public void convert(ViewHolder holder, final StoreThrowItem bean) {

                // Each label always keeps its prefix. A null, empty or whitespace-only value
                // leaves the prefix alone, so a blank material name shows just the name label.
                holder.setText(R.id.material, StringUtils.isTrimEmpty(bean.getMaterialName()) ? "产品名称:" : "产品名称:" + bean.getMaterialName());
                holder.setText(R.id.material_num, StringUtils.isTrimEmpty(bean.getMaterialId()) ? "产品编码:" : "产品编码:" + bean.getMaterialId());
            }
        };

        listView.setAdapter(commonAdapter);

    }

    private void getList() {
        JSONObject j = new JSONObject();
        dialog.show();
        try {
            j.put("id", id);
            DataManager dataManager = new DataManager(this);
            Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://test.example/a//api/wms/storeThrow/view", j.toString());
            observable.subscribe(new HttpSubscriber<String>() {
                @Override
                public void onNext(String response) {
                    // The dialog is dismissed before parsing, so it closes whether or not the
                    // response reports success.
                    dialog.dismiss();
                    BaseResponseObject<StoreThrow> baseResponse = JSONObject.parseObject(response, new TypeReference<BaseResponseObject<StoreThrow>>() {
                    });

                    // Code 0 means success. Any other code shows the server's message and leaves
                    // the header and list as they were.
                    if (baseResponse.getCode() == 0) {
                        product_order.setText(StringUtils.isTrimEmpty(baseResponse.getData().getId()) ? "投料单号:" : "投料单号:" + baseResponse.getData().getId());
                        workshop.setText(StringUtils.isTrimEmpty(baseResponse.getData().getWorkDeptName()) ? "生产车间:" : "生产车间:" + baseResponse.getData().getWorkDeptName());
                        create_time.setText(StringUtils.isTrimEmpty(baseResponse.getData().getCreateTime()) ? "创建时间:" : "创建时间:" + baseResponse.getData().getCreateTime());
                        tv_class_team.setText(StringUtils.isTrimEmpty(baseResponse.getData().getLine()) ? "班组:" : "班组:" + baseResponse.getData().getLine());

                        List<StoreThrowItem> listBeans = baseResponse.getData().getStoreThrowItemList();
                        // Clearing before addAll replaces the rows rather than appending, so a
                        // reload does not duplicate items.
                        data.clear();
                        data.addAll(listBeans);
                        commonAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.showLong(baseResponse.getMsg());
                    }

                }

                @Override
                public void onError(Throwable e) {
                    // The base handler runs first; this override only closes the dialog.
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
            case R.id.ok:
                pass();
                break;
        }
    }

    /**
     * Confirms the order using the same id that the detail request used. On success the server's
     * message is shown as a toast before the screen closes with RESULT_OK.
     */
    private void pass() {
        JSONObject j = new JSONObject();
        dialog.show();
        try {
            j.put("id", id);
            DataManager dataManager = new DataManager(this);
            Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://test.example/a//api/wms/storeThrow/confirm", j.toString());
            observable.subscribe(new HttpSubscriber<String>() {
                @Override
                public void onNext(String response) {
                    dialog.dismiss();
                    BaseResponse baseResponse = JSONObject.parseObject(response, BaseResponse.class);

                    // On failure the screen stays open with the message shown, so the user can
                    // press confirm again.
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
    protected void onDestroy() {
        super.onDestroy();
        // The shared singleton is cleared whenever this screen is destroyed, whether or not
        // confirmation succeeded.
        OverallFinal.getInstance().clear();
    }

}
