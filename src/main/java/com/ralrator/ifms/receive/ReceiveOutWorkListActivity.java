/*
 * Shows a pageable, searchable list of outbound store orders, filtered by the erpCode from the
 * launching intent, and runs the row actions that the adapter triggers. onCreate wires the views.
 * initList then registers the pull-to-refresh and load-more listeners before calling autoRefresh,
 * so the first load goes through getList(false). getList posts the search text, erpCode and page
 * number, and writes the results into the data list, which is the same instance the adapter
 * displays. ncAction, delete and confirm are called from the adapter's confirmation dialogs; each
 * shows the progress dialog, posts one request, and on success reloads the list and toasts the
 * server message.
 */
package com.ralrator.ifms.receive;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.ixvinor.util.ProgressUtil;
import com.blankj.utilcode.util.ToastUtils;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.ralrator.ifms.BaseActivity;
import com.ralrator.ifms.CommonAdapter;
import com.ralrator.ifms.R;
import com.ralrator.ifms.models.BaseResponse;
import com.ralrator.ifms.models.BaseResponsePage;
import com.ralrator.ifms.models.StoreOut;
import com.ralrator.ifms.net.DataManager;
import com.ralrator.ifms.net.HttpSubscriber;
import com.ralrator.ifms.utils.MyHttpUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

/**
 * <p/>
 * 出库管理
 */
public class ReceiveOutWorkListActivity extends BaseActivity implements View.OnClickListener {
    private TextView btn_search;
    private EditText content;

    private RefreshLayout refreshLayout;
    private ListView listView;
    /**
     * Backed by the data list, so updates work by changing that list in place and calling
     * notifyDataSetChanged; data is never reassigned.
     */
    private CommonAdapter<StoreOut> commonAdapter;
    /**
     * Progress dialog shown while a row action's request is in flight, and dismissed in both the
     * success and the error callbacks.
     */
    private Dialog dialog;
    /**
     * Filter read from the launching intent and sent unchanged with every list request; it is null
     * if the extra is absent.
     */
    private String erpCode;

    /**
     * Request code for the edit screen launched from the adapter; onActivityResult reloads the
     * list only for this code together with RESULT_OK.
     */
    static final int REQUEST_CODE_EDIT = 1000;

    /**
     * Written by the adapter whenever a row confirmation dialog is built, so it holds the most
     * recent one.
     */
    AlertDialog mCustomDialog = null;
    private List<StoreOut> data = new ArrayList<>();
    /**
     * Current page for load-more: reset to 1 on refresh, incremented before each load-more
     * request, and rolled back when that request fails.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_list);
        setCustomActionBar();
        setTitle("领料出库单列表");
        initView();
        initList();
    }

    private void initView() {
        // Hides the scan and add views inherited from the base activity, which this list does not
        // use.
        scan.setVisibility(View.INVISIBLE);
        add.setVisibility(View.INVISIBLE);

        erpCode = getIntent().getStringExtra("erpCode");
        content = findViewById(R.id.content);
        content.setHint("输入通知单号搜索");
        btn_search = findViewById(R.id.btn_search);
        btn_search.setOnClickListener(this);

        refreshLayout = findViewById(R.id.refresh);
        dialog = ProgressUtil.createDialog(this, "请稍后...");
    }

    private void initList() {
        // The listeners must be registered before the autoRefresh call below, or the refresh it
        // triggers would load nothing.
        refresh();
        listView = findViewById(R.id.list);
        // The adapter receives this activity so its row buttons can open dialogs and call
        // ncAction, delete and confirm.
        commonAdapter = new ReceiveOutWorkListAdapter(ReceiveOutWorkListActivity.this, this, data, R.layout.item_stock_manage);
        listView.setAdapter(commonAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the order with flag "S" and the row serialized as JSON; it is started
                // without a result, so returning from it does not reload the list.
                startActivity(new Intent(ReceiveOutWorkListActivity.this, AddReceiveOutWorkActivity.class)
                        .putExtra("erpId", data.get(position).getErpCode())
                        .putExtra("outInfo", JSONObject.toJSONString(data.get(position)))
                        .putExtra("operaFlag", "S"));
            }
        });

        // Shows the refresh animation and fires the refresh listener, which performs the first
        // load of page 1.
        refreshLayout.autoRefresh();
    }

    private void refresh() {
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            getList(false);
        });
        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            getList(true);
        });
    }

    private void getList(boolean isLoadMore) {
        // Example: with page at 2, a load-more sends page 3; a refresh sends page 1 whatever page
        // was before.
        if (isLoadMore) page++;
        else page = 1;
        // Snapshot of the page this call asked for, so a late callback can tell whether another
        // request has changed page since.
        final int requestPage = page;
        String search = content.getText().toString();

        JSONObject json = new JSONObject();
        try {
            json.put("searchValue", search);
            json.put("erpCode", erpCode);
            // Adds paging fields for the current page to the request body.
            json = MyHttpUtil.getJsonObjWithPage(json, page);
            DataManager dataManager = new DataManager(this);
            Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://wms-test.example/a/api/wms/storeOutPecipient/list", json.toString());
            observable.subscribe(new HttpSubscriber<String>() {
                @Override
                public void onNext(String s) {
                    // Ends whichever indicator, refresh or load-more, started this request.
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    BaseResponsePage<StoreOut> baseResponse = JSONObject.parseObject(s, new TypeReference<BaseResponsePage<StoreOut>>() {
                    });

                    if (baseResponse.getCode() == 0) {
                        List<StoreOut> list = baseResponse.getData().getList();
                        if (isLoadMore) {
                            // Rows are appended only when the server reports the page that is
                            // current now. Example: a request for page 4 that gets pageNum 3 back
                            // appends nothing, and if page is still 4 it drops back to 3, so the
                            // next load-more asks for 4 again.
                            if (baseResponse.getData().getPageNum() == page) {
                                data.addAll(list);
                            } else if (page == requestPage) {
                                page--;
                            }
                        } else {
                            // A refresh replaces the contents in place and scrolls back to the
                            // top.
                            data.clear();
                            data.addAll(list);
                            listView.setSelection(0);
                        }
                        commonAdapter.notifyDataSetChanged();
                    } else {
                        // On a non-zero code, show the server message and undo this load-more's
                        // page increment, unless another request has moved page since.
                        ToastUtils.showLong(baseResponse.getMsg());
                        if (isLoadMore && page == requestPage) page--;
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    // The same rollback applies when the request fails.
                    if (isLoadMore && page == requestPage) page--;
                }
            });
        } catch (JSONException e) {
            // If building the body throws, no request is sent.
            e.printStackTrace();
        }
    }

    /**
     * Creates or cancels the NC outbound document for one order. actionType "cancel" selects the
     * cancel endpoint; any other value, such as the adapter's "create", selects the create
     * endpoint.
     */
    final void ncAction(String actionType, String outId) {
        dialog.show();
        String url = "api/wms/storeOutPecipient/createNCOut";
        if ("cancel".equals(actionType)) {
            url = "api/wms/storeOutPecipient/cancelNCOut";
        }
        JSONObject json = new JSONObject();
        try {
            json.put("id", outId);
            json = MyHttpUtil.getJsonObjWithPage(json, page);
            DataManager dataManager = new DataManager(this);
            Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://wms-test.example/a/" + url, json.toString());
            observable.subscribe(new HttpSubscriber<String>() {
                @Override
                public void onNext(String s) {
                    // The list reloads and the server message is toasted whatever code the
                    // response carries.
                    dialog.dismiss();
                    refreshLayout.autoRefresh();
                    BaseResponse baseResponse = JSONObject.parseObject(s, BaseResponse.class);
                    ToastUtils.showLong(baseResponse.getMsg());
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    dialog.dismiss();
                }
            });
        } catch (JSONException e) {
            // Dismissed here as well, because no callback will run to close the dialog.
            dialog.dismiss();
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Runs when the edit screen opened with REQUEST_CODE_EDIT returns; a cancelled result leaves
     * the list unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_EDIT) {
            refreshLayout.autoRefresh();
        }
    }

    /**
     * Removes the order by passing its id as a query parameter; on success the list reloads from
     * page 1 and the server message is shown.
     */
    final void delete(String id) {
        dialog.show();
        try {
            DataManager dataManager = new DataManager(this);
            Observable<String> observable = dataManager.loadPostJsonInfo("http://wms-test.example/a/api/wms/storeOutPecipient/remove?id=" + id);
            observable.subscribe(new HttpSubscriber<String>() {
                @Override
                public void onNext(String s) {
                    dialog.dismiss();
                    refreshLayout.autoRefresh();
                    BaseResponse baseResponse = JSONObject.parseObject(s, BaseResponse.class);
                    ToastUtils.showLong(baseResponse.getMsg());
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    dialog.dismiss();
                }
            });
        } catch (JSONException e) {
            dialog.dismiss();
            e.printStackTrace();
        }
    }

    /**
     * Sends the order id to the confirm endpoint for the adapter's posting action, handling the
     * result the same way as delete.
     */
    final void confirm(String id) {
        dialog.show();
        try {
            DataManager dataManager = new DataManager(this);
            Observable<String> observable = dataManager.loadPostJsonInfo("http://wms-test.example/a/api/wms/storeOutPecipient/confirm?id=" + id);
            observable.subscribe(new HttpSubscriber<String>() {
                @Override
                public void onNext(String s) {
                    dialog.dismiss();
                    refreshLayout.autoRefresh();
                    BaseResponse baseResponse = JSONObject.parseObject(s, BaseResponse.class);
                    ToastUtils.showLong(baseResponse.getMsg());
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    dialog.dismiss();
                }
            });
        } catch (JSONException e) {
            dialog.dismiss();
            e.printStackTrace();
        }
    }
}
