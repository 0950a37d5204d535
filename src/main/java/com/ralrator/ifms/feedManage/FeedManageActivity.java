/*
 * Lists production orders from the server with search and paging, and each row either starts feed
 * creation for that order's ERP id or opens its feed order list. initList registers the refresh
 * and load-more listeners, builds the adapter over the data list and auto-refreshes. getList then
 * fills that list in place from the response, using the page field. Coming back from feed creation
 * with RESULT_OK starts another refresh. Destroying this screen clears the OverallFinal singleton,
 * which is where WorkRecordInfoActivity reads its records.
 */
package com.ralrator.ifms.feedManage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.ralrator.ifms.BaseActivity;
import com.ralrator.ifms.CommonAdapter;
import com.ralrator.ifms.R;
import com.ralrator.ifms.ViewHolder;
import com.ralrator.ifms.models.BaseResponsePage;
import com.ralrator.ifms.models.ProduceOrderInfo;
import com.ralrator.ifms.net.DataManager;
import com.ralrator.ifms.net.HttpSubscriber;
import com.ralrator.ifms.productManage.FeedOrderListActivity;
import com.ralrator.ifms.utils.MyHttpUtil;
import com.ralrator.ifms.utils.MyStringUtils;
import com.ralrator.ifms.utils.OverallFinal;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

/**
 * 投料管理：
 * 创建投料
 * 投料列表
 */
public class FeedManageActivity extends BaseActivity implements View.OnClickListener {

    private CommonAdapter<ProduceOrderInfo> commonAdapter;
    /**
     * The adapter's backing list; getList only changes it in place and never reassigns it.
     */
    private List<ProduceOrderInfo> data = new ArrayList<>();

    private EditText content;
    private TextView btn_search;

    private RefreshLayout refreshLayout;
    private ListView listView;
    /**
     * The page of the last request, counted from 1; load-more advances it before sending, and the
     * failure paths undo that step.
     */
    private int page = 1;

    /**
     * Request code used when AddFeedActivity is opened; onActivityResult looks only at resultCode.
     */
    private static final int REQUEST_CODE_ADD = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_manage);
        setCustomActionBar();
        setTitle("投料管理");
        initView();
        initList();
    }

    private void initView() {
        scan.setVisibility(View.INVISIBLE);
        add.setVisibility(View.INVISIBLE);

        content = findViewById(R.id.content);
        // The keyboard's search action runs the same search as the button; returning true consumes
        // that action, and any other action gets default handling.
        content.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                initList();
                KeyboardUtils.hideSoftInput(this);
                return true;
            }
            return false;
        });
        btn_search = findViewById(R.id.btn_search);
        btn_search.setOnClickListener(this);

        refreshLayout = findViewById(R.id.refresh);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_search:
                // Re-running initList rebuilds the adapter over the same data list and
                // auto-refreshes, so each search starts again at page 1.
                initList();
                KeyboardUtils.hideSoftInput(this);
                break;
        }
    }

    /**
     * initView must have assigned refreshLayout and content before this runs.
     */
    private void initList() {
        refresh();
        listView = findViewById(R.id.list);
        commonAdapter = new CommonAdapter<ProduceOrderInfo>(this, data, R.layout.item_feed_manage) {
            @Override
            public void convert(ViewHolder holder, ProduceOrderInfo bean) {
                holder.setText(R.id.tvServiceType, MyStringUtils.isNull("订单类型：", bean.getServiceTypeName(),""));
                holder.setText(R.id.tvErpOrder, MyStringUtils.isNull("NC订单号：", bean.getErpId(),""));
                holder.setText(R.id.tvWorkshop, MyStringUtils.isNull("生产部门：", bean.getWorkdeptName(),""));
                holder.setText(R.id.tvOrderDate, MyStringUtils.isNull("订单日期：", bean.getCreateTime(),""));
                holder.setText(R.id.tvMaterialName, MyStringUtils.isNull("产品名称：", bean.getMaterialName(),""));

                holder.setOnClickListener(R.id.llCreate, v -> {
                    // Started for a result so that a successful creation can refresh this list
                    // through onActivityResult.
                    startActivityForResult(new Intent(FeedManageActivity.this, AddFeedActivity.class)
                            .putExtra("erpId", bean.getErpId())
                            , REQUEST_CODE_ADD);
                });

                holder.setOnClickListener(R.id.llList, v -> {
                    // Only the ERP id is passed on to FeedOrderListActivity.
                    startActivity(new Intent(FeedManageActivity.this, FeedOrderListActivity.class)
                            .putExtra("erpId", bean.getErpId())
                    );
                });
            }
        };
        listView.setAdapter(commonAdapter);
        refreshLayout.autoRefresh();
    }

    private void refresh() {
        refreshLayout.setOnRefreshListener(refreshLayout -> getList(false));
        refreshLayout.setOnLoadMoreListener(refreshLayout -> getList(true));
    }

    /**
     * b chooses load-more (true) or a full refresh (false); for example, after pages 1 and 2 are
     * loaded, load-more requests page 3, and a refresh requests page 1 again.
     */
    private void getList(boolean b) {
        if (b) {
            page += 1;
        } else {
            page = 1;
        }

        String search = content.getText().toString();
        JSONObject json = new JSONObject();
        json.put("searchValue", search);
        // The body carries only the search text, together with whatever MyHttpUtil adds for the
        // page.
        JSONObject jsonObject = MyHttpUtil.getJsonObjWithPage(json, page);
        DataManager dataManager = new DataManager(this);
        Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://test-server.example/a/api/oms/produce/list", jsonObject.toString());
        observable.subscribe(new HttpSubscriber<String>() {
            @Override
            public void onNext(String s) {
                // Both indicators are stopped, since this callback serves refresh and load-more
                // alike.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                BaseResponsePage<ProduceOrderInfo> baseResponse = JSONObject.parseObject(s, new TypeReference<BaseResponsePage<ProduceOrderInfo>>() {
                });
                if (baseResponse.getCode() == 0) {
                    List<ProduceOrderInfo> list = baseResponse.getData().getList();
                    if (b) {
                        // A load-more page is appended only if the server reports the page number
                        // that was just requested; otherwise its rows are dropped.
                        if (baseResponse.getData().getPageNum() == page) {
                            data.addAll(list);
                        }
                    } else {
                        // A refresh replaces every row and scrolls to the top.
                        data.clear();
                        data.addAll(list);
                        listView.setSelection(0);
                    }
                    commonAdapter.notifyDataSetChanged();
                } else {
                    // Rolling back page lets the next pull ask for the same page again; for
                    // example, a failed request for page 3 leaves page at 2.
                    if (b) {
                        page -= 1;
                    }
                    ToastUtils.showLong(baseResponse.getMsg());
                }
            }

            @Override
            public void onError(Throwable e) {
                // The same rollback as for a non-zero response code, done before the indicators
                // stop.
                if (b) {
                    page -= 1;
                }
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                super.onError(e);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the app-wide holder that WorkRecordInfoActivity reads from, so whatever model was
        // stored there does not outlive this screen.
        OverallFinal.getInstance().clear();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK reloads from page 1 through the refresh listener.
        if (resultCode == RESULT_OK) {
            refreshLayout.autoRefresh();
        }
    }
}
