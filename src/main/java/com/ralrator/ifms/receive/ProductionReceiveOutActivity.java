/*
 * Lists the same requisition records as the requisition list, from the same list request, so
 * outbound work can be started against them. onCreate runs initView, which hides the scan and add
 * buttons and wires search, and then initList, which installs the refresh and load-more listeners,
 * binds ProductionReceiveOutAdapter to data and triggers autoRefresh. getList pages results into
 * data, and onActivityResult reloads after the adapter's work-entry screen succeeds.
 */
package com.ralrator.ifms.receive;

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
import com.ralrator.ifms.models.BaseResponsePage;
import com.ralrator.ifms.models.RecipientProduce;
import com.ralrator.ifms.net.DataManager;
import com.ralrator.ifms.net.HttpSubscriber;
import com.ralrator.ifms.utils.MyHttpUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

public class ProductionReceiveOutActivity extends BaseActivity implements View.OnClickListener {
    private EditText content;
    private TextView btn_search;
    /**
     * Shared with the adapter and changed in place by getList.
     */
    private List<RecipientProduce> data = new ArrayList<>();
    private CommonAdapter<RecipientProduce> commonAdapter;
    private ListView listView;
    /**
     * Request code the adapter uses for the work-entry screen; onActivityResult reloads only for
     * this code.
     */
    static final int ADD = 1002;
    private RefreshLayout refreshLayout;
    /**
     * Current page; a refresh resets it to 1 and each load-more raises it.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_list);
        setCustomActionBar();
        setTitle("领料单出库");
        // initView must come first because initList needs refreshLayout.
        initView();
        initList();
    }

    private void initView() {
        scan.setVisibility(View.INVISIBLE);
        add.setVisibility(View.INVISIBLE);
        content = findViewById(R.id.content);
        content.setHint("输入订单号搜索");
        // The keyboard search action reloads from page 1 with the current text.
        content.setOnEditorActionListener((view, actionId, event) -> {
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

    /**
     * Listeners are set before autoRefresh so that its refresh reaches getList(false).
     */
    private void initList() {
        refresh();
        listView = findViewById(R.id.list);
        commonAdapter = new ProductionReceiveOutAdapter(this, this, data, R.layout.item_production_receive_out);
        listView.setAdapter(commonAdapter);
        refreshLayout.autoRefresh();
    }

    private void refresh() {
        refreshLayout.setOnRefreshListener(refreshLayout -> getList(false));
        refreshLayout.setOnLoadMoreListener(refreshLayout -> getList(true));
    }

    /**
     * b is true for load-more. requestPage lets a reply roll page back only if no newer call has
     * changed it. Example: with page 4 shown, load-more sets page to 5; a reply with pageNum 4
     * appends nothing, and page returns to 4.
     */
    private void getList(final boolean b) {
        if (b) {
            page++;
        } else {
            page = 1;
        }
        final int requestPage = page;
        String search = content.getText().toString();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("searchValue", search);
        jsonObject.put("sourceSys", "IFMS");
        JSONObject js = MyHttpUtil.getJsonObjWithPage(jsonObject, page);
        DataManager dataManager = new DataManager(this);
        Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://test-server.example/a/api/oms/recipient/list", js.toString());
        observable.subscribe(new HttpSubscriber<String>() {

            @Override
            public void onNext(String s) {
                // Both indicators are finished, since either gesture may have started the request.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                BaseResponsePage<RecipientProduce> baseResponse = JSONObject
                        .parseObject(s, new TypeReference<BaseResponsePage<RecipientProduce>>() {
                        });
                if (baseResponse.getCode() == 0) {
                    List<RecipientProduce> list = baseResponse.getData().getList();
                    if (b) {
                        if (baseResponse.getData().getPageNum() == page) {
                            data.addAll(list);
                        } else if (page == requestPage) {
                            page--;
                        }
                    } else {
                        // A refresh replaces all rows and scrolls to the top.
                        data.clear();
                        data.addAll(list);
                        listView.setSelection(0);
                    }
                    commonAdapter.notifyDataSetChanged();
                } else {
                    // A rejected load-more undoes its page increment before the message is
                    // toasted.
                    if (b && page == requestPage) {
                        page--;
                    }
                    ToastUtils.showLong(baseResponse.getMsg());
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.btn_search) {
            initList();
            KeyboardUtils.hideSoftInput(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Here data is the result Intent, not the row list.
        if (resultCode == RESULT_OK && requestCode == ADD) {
            refreshLayout.autoRefresh();
        }
    }
}
