/*
 * Lists production orders, searched by a keyword, with pull-to-refresh and load-more paging. Both
 * the search box and the search button call initList, which builds a new adapter and starts an
 * automatic refresh. The refresh listener calls getList(false) and the load-more listener calls
 * getList(true). getList keeps the page counter in step with what the server returned. Each row
 * opens the screen that creates a material order for its ERP number, or the list of existing
 * orders for that number.
 */
package com.ralrator.ifms.acquisitionManage;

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
import com.ralrator.ifms.utils.MyHttpUtil;
import com.ralrator.ifms.utils.MyStringUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

public class AcListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes that onActivityResult treats as a reason to reload the list.
     */
    private static final int OK = 1000, UPDATE = 1001, ADD = 1002;
    private RefreshLayout refreshLayout;
    private ListView listView;
    private CommonAdapter<ProduceOrderInfo> commonAdapter;
    /**
     * Backing list for the adapter, cleared on refresh and appended to on load-more.
     */
    private List<ProduceOrderInfo> data = new ArrayList<>();
    /**
     * Page counter starting at 1; getList resets it on refresh, moves it forward on load-more, and
     * moves it back when a load-more gets nothing.
     */
    private int page = 1;
    private EditText content;
    private TextView btn_search;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_list);
        setCustomActionBar();
        setTitle("领料列表");
        initView();
        initList();
    }

    private void initView() {

        scan.setVisibility(View.INVISIBLE);
        add.setVisibility(View.GONE);

        content = findViewById(R.id.content);
        content.setHint("输入订单号、产品编码、名称、生产部门进行搜索");
        content.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // Runs a search from the keyboard's search key by rebuilding the list and
                // refreshing from page 1.
                initList();
                KeyboardUtils.hideSoftInput(AcListActivity.this);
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
                initList();
                KeyboardUtils.hideSoftInput(this);
                break;
        }
    }

    private void initList() {
        // The listeners are set before autoRefresh so that the automatic refresh reaches
        // getList(false).
        refresh();
        listView = findViewById(R.id.list);
        commonAdapter = new CommonAdapter<ProduceOrderInfo>(this, data, R.layout.item_ac_list) {
            @Override
            public void convert(ViewHolder holder, ProduceOrderInfo bean) {
                holder.setText(R.id.tvServiceType, MyStringUtils.isNull("订单类型：", bean.getServiceTypeName(), ""));
                holder.setText(R.id.tvErpOrder, MyStringUtils.isNull("NC订单号：", bean.getErpId(), ""));
                holder.setText(R.id.tvWorkshop, MyStringUtils.isNull("生产部门：", bean.getWorkdeptName(), ""));
                holder.setText(R.id.tvOrderDate, MyStringUtils.isNull("订单日期：", bean.getStartTime(), ""));
                holder.setText(R.id.tvMaterialName, MyStringUtils.isNull("产品名称：", bean.getMaterialName(), ""));
                // Both row actions pass the order's ERP number as the "erpId" extra.
                holder.setOnClickListener(R.id.llCreate, v -> {
                    startActivity(new Intent(AcListActivity.this, AddAcOrderActivity.class)
                            .putExtra("erpId", bean.getErpId()));
                });
                holder.setOnClickListener(R.id.llList, v -> {
                    startActivity(new Intent(AcListActivity.this, AcOrderListActivity.class)
                            .putExtra("erpId", bean.getErpId()));
                });
            }
        };
        listView.setAdapter(commonAdapter);
        // Starts a refresh through the listener set in refresh(), which loads page 1 for the
        // current search text.
        refreshLayout.autoRefresh();

    }

    private void refresh() {
        refreshLayout.setOnRefreshListener(refreshLayout -> getList(false));
        refreshLayout.setOnLoadMoreListener(refreshLayout -> getList(true));
    }


    private void getList(boolean b) {//true 为Loadmore  false 为 refresh
        if (b) {
            // Load-more asks for the next page, so the counter goes from 2 to 3 before the
            // request.
            page++;
        } else {
            page = 1;
        }
        // The current search text is sent with every page, so load-more keeps the filter of the
        // last search.
        String search = content.getText().toString();
        JSONObject json = new JSONObject();
        // Every request is limited to order type "0".
        json.put("orderType", "0");
        json.put("searchValue", search);
        // The filter object and the page counter together make up the posted JSON.
        JSONObject object = MyHttpUtil.getJsonObjWithPage(json, page);
        DataManager dataManager = new DataManager(this);
        Observable<String> observable = dataManager.loadPostJsonInfoWithJson(
                "http://test.example/a/api/oms/produce/list", object.toString());
        observable.subscribe(new HttpSubscriber<String>() {
            @Override
            public void onNext(String s) {
                // Both indicators are stopped whichever kind of request this was.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                BaseResponsePage<ProduceOrderInfo> baseResponse = JSONObject.parseObject(s,
                        new TypeReference<BaseResponsePage<ProduceOrderInfo>>() {
                        });
                if (baseResponse.getCode() == 0) {
                    List<ProduceOrderInfo> list = baseResponse.getData().getList();
                    if (b) {
                        // New rows are added only if the server says it returned the page that was
                        // asked for. If page 3 was asked for and pageNum comes back as 2, nothing
                        // is added and the counter goes back to 2.
                        if (baseResponse.getData().getPageNum() == page)
                            data.addAll(list);
                        else
                            page--;
                    } else {
                        data.clear();
                        data.addAll(list);
                        // After a refresh the list scrolls back to the top.
                        listView.setSelection(0);
                    }
                    commonAdapter.notifyDataSetChanged();
                } else {
                    // A failed load-more gives its page number back so the next attempt asks for
                    // the same page.
                    if (b) page--;
                    ToastUtils.showLong(baseResponse.getMsg());
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // A network failure on load-more also moves the counter back; a refresh needs
                // nothing undone because it always starts from page 1.
                if (b) page--;
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case OK:
                case UPDATE:
                case ADD:
                    // A successful result for any of the three request codes reloads the list from
                    // the first page.
                    refreshLayout.autoRefresh();
                    break;
            }
        }
    }


}
