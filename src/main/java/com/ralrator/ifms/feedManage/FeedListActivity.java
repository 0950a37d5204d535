/*
 * Shows a searchable, paged list of production orders from the server, and each row opens either
 * feed creation or the order list for that order's ERP id. onCreate builds the views. initList
 * then registers the pull listeners, builds the adapter and calls autoRefresh, which runs
 * getList(false); pulling up runs getList(true). getList posts the search text with the current
 * page, and its callback rewrites or appends to the data list behind the adapter before asking it
 * to redraw. The page field is the only state carried from one request to the next.
 */
package com.ralrator.ifms.feedManage;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.ixvinor.util.ProgressUtil;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.ralrator.ifms.BaseActivity;
import com.ralrator.ifms.CommonAdapter;
import com.ralrator.ifms.R;
import com.ralrator.ifms.ViewHolder;
import com.ralrator.ifms.acquisitionManage.AcOrderListActivity;
import com.ralrator.ifms.models.BaseResponsePage;
import com.ralrator.ifms.models.ProduceOrderInfo;
import com.ralrator.ifms.net.DataManager;
import com.ralrator.ifms.net.HttpSubscriber;
import com.ralrator.ifms.utils.MyHttpUtil;
import com.ralrator.ifms.utils.MyStringUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

/**
 * 投料管理
 *  创建投料
 */
public class FeedListActivity extends BaseActivity implements View.OnClickListener {
    private AlertDialog mCustomDialog = null;
    private Dialog dialog;

    private CommonAdapter<ProduceOrderInfo> commonAdapter;
    /**
     * The adapter is built over this list, and getList changes it in place rather than reassigning
     * it, then notifies the adapter.
     */
    private List<ProduceOrderInfo> data = new ArrayList<>();

    private EditText content;
    private TextView btn_search;

    private RefreshLayout refreshLayout;
    private ListView listView;
    /**
     * The last page requested, counted from 1; a refresh sets it to 1 and a load-more advances it
     * before sending.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_list);
        setCustomActionBar();
        setTitle("投料列表");
        initView();
        initList();
    }

    private void initView() {
        // The inherited scan view keeps its space (INVISIBLE), while add is taken out of the
        // layout entirely (GONE).
        scan.setVisibility(View.INVISIBLE);
        add.setVisibility(View.GONE);

        dialog = ProgressUtil.createDialog(this, "请稍候");
        content = findViewById(R.id.content);
        content.setHint("输入订单号、产品编码、名称、生产部门进行搜索");
        btn_search = findViewById(R.id.btn_search);
        btn_search.setOnClickListener(this);

        refreshLayout = findViewById(R.id.refresh);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_search:
                // Searching re-runs initList, which rebuilds the adapter over the same data list
                // and auto-refreshes, so the query starts again at page 1.
                initList();
                KeyboardUtils.hideSoftInput(this);
                break;
        }
    }

    /**
     * Must run after initView, because both refresh() and autoRefresh use refreshLayout, which
     * initView assigns.
     */
    private void initList() {
        refresh();
        listView = findViewById(R.id.list);
        commonAdapter = new CommonAdapter<ProduceOrderInfo>(this, data, R.layout.item_ac_list) {
            @Override
            public void convert(ViewHolder holder, ProduceOrderInfo bean) {
                holder.setText(R.id.tvServiceType, MyStringUtils.isNull("订单类型：", bean.getServiceTypeName(),""));
                holder.setText(R.id.tvErpOrder, MyStringUtils.isNull("NC订单号：", bean.getErpId(),""));
                holder.setText(R.id.tvWorkshop, MyStringUtils.isNull("生产部门：", bean.getWorkdeptName(),""));
                holder.setText(R.id.tvWorkCenter, MyStringUtils.isNull("工作中心：", bean.getLineId(),""));
                holder.setText(R.id.tvOrderDate, MyStringUtils.isNull("订单日期：", bean.getCreateTime(),""));
                holder.setText(R.id.tvCreate, "创建投料");
                holder.setText(R.id.tvList, "投料列表");

                // Create passes the order's ERP id, the workshop code and name and the work-center
                // code and name as extras.
                holder.setOnClickListener(R.id.llCreate, v -> {
                    startActivity(new Intent(FeedListActivity.this, AddFeedActivity.class)
                            .putExtra("erpId", bean.getErpId())
                            .putExtra("workShopName", bean.getWorkdeptName())
                            .putExtra("workShop", bean.getWorkdept())
                            .putExtra("workCenter", bean.getLineId())
                            .putExtra("workCenterName", bean.getLine())
                    );
                });

                // Only the ERP id is passed on to AcOrderListActivity.
                holder.setOnClickListener(R.id.llList, v -> {
                    startActivity(new Intent(FeedListActivity.this, AcOrderListActivity.class)
                            .putExtra("erpId", bean.getErpId())
                    );
                });
            }
        };
        listView.setAdapter(commonAdapter);
        // autoRefresh fires the refresh listener set in refresh(), so the first page loads without
        // any input from the user.
        refreshLayout.autoRefresh();
    }

    private void refresh() {
        refreshLayout.setOnRefreshListener(refreshLayout -> getList(false));
        refreshLayout.setOnLoadMoreListener(refreshLayout -> getList(true));
    }

    /**
     * b is true for load-more and false for a full refresh; for example, with page 2 shown,
     * load-more asks for page 3, while a refresh goes back to page 1.
     */
    private void getList(boolean b) {
        if (b) {
            page += 1;
        } else {
            page = 1;
        }

        String search = content.getText().toString();
        JSONObject json = new JSONObject();
        json.put("orderType", "0");
        json.put("searchValue", search);
        // MyHttpUtil.getJsonObjWithPage builds the request body from this filter and the page;
        // orderType is always the string "0", and the search text may be empty.
        JSONObject jsonObject = MyHttpUtil.getJsonObjWithPage(json, page);
        DataManager dataManager = new DataManager(this);
        Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://test-server.example/a//api/wms/produce/list", jsonObject.toString());
        observable.subscribe(new HttpSubscriber<String>() {
            @Override
            public void onNext(String s) {
                // Both indicators are finished whichever one started, because this one callback
                // serves refresh and load-more alike.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                BaseResponsePage<ProduceOrderInfo> baseResponse = JSONObject.parseObject(s, new TypeReference<BaseResponsePage<ProduceOrderInfo>>() {
                });
                if (baseResponse.getCode() == 0) {
                    List<ProduceOrderInfo> list = baseResponse.getData().getList();
                    if (b) {
                        // An appended page is kept only when the server reports the same pageNum
                        // that was requested; otherwise its rows are dropped and page stays
                        // advanced.
                        if (baseResponse.getData().getPageNum() == page) {
                            data.addAll(list);
                        }
                    } else {
                        // A refresh replaces every row and scrolls back to the top.
                        data.clear();
                        data.addAll(list);
                        listView.setSelection(0);
                    }
                    commonAdapter.notifyDataSetChanged();
                } else {
                    // A non-zero code shows the server message, and a failed load-more rolls page
                    // back so the next pull asks again; for example, 3 falls back to 2 and the
                    // next load-more requests 3.
                    ToastUtils.showLong(baseResponse.getMsg());
                    if (b) {
                        page -= 1;
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                // A failed load-more is rolled back here just as in the non-zero code path, and
                // both indicators are stopped.
                super.onError(e);
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                if (b) {
                    page -= 1;
                }
            }
        });
    }
}
