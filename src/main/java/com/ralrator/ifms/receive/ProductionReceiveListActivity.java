/*
 * Shows a searchable, paged list of production material requisitions and lets the user add,
 * delete, audit or edit them. onCreate runs initView, which finds the search box and refresh
 * layout, and then initList, which installs the refresh and load-more listeners, binds
 * ProductionReceiveListAdapter to the shared data list and triggers autoRefresh. Every reload goes
 * through getList, which posts the search text and page number and then either replaces or extends
 * data. The adapter calls back into deleteItem and reads and writes mCustomDialog, and screens it
 * opens report back through onActivityResult.
 */
package com.ralrator.ifms.receive;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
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
import com.ralrator.ifms.models.BaseResponse;
import com.ralrator.ifms.models.BaseResponsePage;
import com.ralrator.ifms.models.RecipientProduce;
import com.ralrator.ifms.net.DataManager;
import com.ralrator.ifms.net.HttpSubscriber;
import com.ralrator.ifms.utils.MyHttpUtil;
import com.ralrator.ifms.utils.T;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

public class ProductionReceiveListActivity extends BaseActivity implements View.OnClickListener {
    private EditText content;
    private TextView btn_search;
    /**
     * Backing list shared with the adapter; getList changes it in place and then notifies the
     * adapter, and this class never reassigns it.
     */
    private List<RecipientProduce> data = new ArrayList<>();
    private CommonAdapter<RecipientProduce> commonAdapter;
    private ListView listView;
    /**
     * Progress dialog shown only around deleteItem's request.
     */
    private Dialog dialog;
    // 删除提示对话框
    AlertDialog mCustomDialog = null;
    /**
     * ADD is used below. The adapter starts screens with UPDATE and AUDIT.
     */
    private static final int OK = 1000;
    static final int UPDATE = 1001;
    private static final int ADD = 1002;
    static final int AUDIT = 1003;
    private RefreshLayout refreshLayout;
    /**
     * Page number of the most recent list request: 1 after a refresh, raised by each load-more,
     * and lowered again when that load-more fails or returns a different page.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_list);
        setCustomActionBar();
        setTitle("领料列表");
        // initView must run first, because initList uses refreshLayout, which initView looks up.
        initView();
        initList();
    }

    private void initView() {
        scan.setVisibility(View.INVISIBLE);
        if (!T.haveRole("wms:product:draw:production:add")) {
            add.setVisibility(View.GONE);
        }

        // The add screen reports back through onActivityResult, which reloads the list on
        // RESULT_OK.
        add.setOnClickListener(view -> {
            startActivityForResult(new Intent(this, AddProductionReceiveActivity.class), ADD);
        });

        dialog = ProgressUtil.createDialog(this, "请稍候");
        content = findViewById(R.id.content);
        content.setHint("输入订单号搜索");
        // The keyboard's search action re-runs initList, so the list reloads from page 1 with the
        // current text.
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

    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.btn_search) {
            initList();
            KeyboardUtils.hideSoftInput(this);
        }
    }

    /**
     * Both search triggers also call this. The listeners are set before autoRefresh so that the
     * refresh it starts reaches getList(false). The new adapter wraps the same data list.
     */
    private void initList() {

        refresh();

        listView = findViewById(R.id.list);
        commonAdapter = new ProductionReceiveListAdapter(this, this, data, R.layout.item_production_receive_list);
        listView.setAdapter(commonAdapter);


        refreshLayout.autoRefresh();

    }

    /**
     * Called from the adapter's delete confirmation. Posts the erpId; on code 0 the list reloads
     * from page 1, otherwise the server message is toasted. The progress dialog is dismissed on
     * both success and error.
     */
    final void deleteItem(final String id) {
        dialog.show();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("erpId", id);

        DataManager dataManager = new DataManager(this);
        Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://test-server.example/a/api/oms/recipient/del", jsonObject.toJSONString());
        observable.subscribe(new HttpSubscriber<String>() {

            @Override
            public void onNext(String s) {
                dialog.dismiss();
                BaseResponse baseResponse = JSONObject.parseObject(s, BaseResponse.class);
                if (baseResponse.getCode() == 0) {
                    refreshLayout.autoRefresh();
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
    }

    private void refresh() {
        refreshLayout.setOnRefreshListener(refreshLayout -> getList(false));
        refreshLayout.setOnLoadMoreListener(refreshLayout -> getList(true));
    }

    /**
     * b is true for load-more and false for a refresh. requestPage records which page this call
     * asked for, so a late reply only rolls page back when no other call has changed it since.
     * Example: with page 2 shown, load-more sets page and requestPage to 3; if the reply's pageNum
     * is not 3, or the request fails, page returns to 2 and nothing is appended.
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
        jsonObject.put("sourceSys", "IFMS");
        jsonObject.put("searchValue", search);
        JSONObject js = MyHttpUtil.getJsonObjWithPage(jsonObject, page);

        DataManager dataManager = new DataManager(this);
        Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://test-server.example/a/api/oms/recipient/list", js.toString());
        observable.subscribe(new HttpSubscriber<String>() {

            @Override
            public void onNext(String s) {
                // Both indicators are finished because this callback cannot tell which gesture
                // started the request.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                BaseResponsePage<RecipientProduce> baseResponse = JSONObject
                        .parseObject(s, new TypeReference<BaseResponsePage<RecipientProduce>>() {
                        });
                if (baseResponse.getCode() == 0) {
                    List<RecipientProduce> list = baseResponse.getData().getList();
                    if (b) {
                        // Rows are appended only when the server echoes the page that is current
                        // now.
                        if (baseResponse.getData().getPageNum() == page) {
                            data.addAll(list);
                        } else if (page == requestPage) {
                            page--;
                        }
                    } else {
                        // A refresh replaces all rows and scrolls back to the top.
                        data.clear();
                        data.addAll(list);
                        listView.setSelection(0);
                    }
                    commonAdapter.notifyDataSetChanged();
                } else {
                    ToastUtils.showLong(baseResponse.getMsg());
                    if (b && page == requestPage) {
                        page--;
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                if (b && page == requestPage) {
                    page--;
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            refreshLayout.autoRefresh();
        }
    }
}
