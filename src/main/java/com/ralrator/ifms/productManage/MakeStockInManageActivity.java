/*
 * Shows a searchable, paged list of production stock-in records and lets each row be confirmed or
 * cancelled. onCreate builds the views, then initList registers the refresh and load-more
 * listeners, attaches MakeStockInManageAdapter over the shared data list and calls autoRefresh,
 * which runs getList. getList posts the search text with the current page, then either replaces
 * data on a refresh or appends to it on a load more. The adapter calls back into
 * changeOrderStatus, whose success triggers another refresh, and a RESULT_OK return for
 * REQUEST_CODE_ADD also reloads the list.
 */
package com.ralrator.ifms.productManage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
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
import com.ralrator.ifms.models.StoreInProduce;
import com.ralrator.ifms.net.DataManager;
import com.ralrator.ifms.net.HttpSubscriber;
import com.ralrator.ifms.utils.MyHttpUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

public class MakeStockInManageActivity extends BaseActivity implements View.OnClickListener {

    private ListView listView;
    private CommonAdapter<StoreInProduce> commonAdapter;
    /**
     * Rows shown by the adapter; getList clears and refills this same list in place, then notifies
     * the adapter.
     */
    private List<StoreInProduce> data = new ArrayList<>();
    private RefreshLayout refreshLayout;
    private EditText content;
    private TextView btn_search;
    private Dialog dialog;
    /**
     * 1-based page sent with each list request: reset to 1 on refresh, raised before a load-more
     * request and lowered again when that request fails.
     */
    private int page = 1;
    /**
     * Passed by the adapter when it opens the work screen; onActivityResult checks it before
     * reloading.
     */
    static final int REQUEST_CODE_ADD = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_stock_in);
        setCustomActionBar();
        setTitle("\u751f\u4ea7\u5165\u5e93");
        initView();
        initList();

    }

    private void initView() {
        // Hides the scan and add controls inherited from BaseActivity; this screen uses neither.
        scan.setVisibility(View.INVISIBLE);
        add.setVisibility(View.INVISIBLE);
        content = findViewById(R.id.content);
        MakeStockInManageActivity activity = this;
        // The keyboard's search action reruns initList, which registers the listeners again,
        // builds a new adapter and starts a refresh; returning true consumes the action.
        content.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                activity.initList();
                KeyboardUtils.hideSoftInput(activity);
                return true;
            }
            return false;
        });
        btn_search = findViewById(R.id.btn_search);
        btn_search.setOnClickListener(this);
        refreshLayout = findViewById(R.id.refresh);
        // Progress dialog that changeOrderStatus shows while its request is in flight.
        dialog = ProgressUtil.createDialog(this, "\u8bf7\u7a0d\u5019");
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_search) {
            // autoRefresh fires the refresh listener set in refresh(), so the search runs through
            // getList(false) with the current text.
            refreshLayout.autoRefresh();
            KeyboardUtils.hideSoftInput(this);
        }
    }

    private void initList() {
        // The listeners are registered before the autoRefresh at the end, so that first refresh
        // reaches getList.
        refresh();
        listView = findViewById(R.id.list);
        commonAdapter = new MakeStockInManageAdapter(this, this, data, R.layout.item_make_stock_in);
        listView.setAdapter(commonAdapter);
        refreshLayout.autoRefresh();
    }

    /**
     * Confirmation dialog built and shown by the adapter, which assigns this field directly.
     */
    AlertDialog mCustomDialog;

    private void refresh() {
        MakeStockInManageActivity activity = this;
        refreshLayout.setOnRefreshListener(refreshLayout -> activity.getList(false));
        refreshLayout.setOnLoadMoreListener(refreshLayout -> activity.getList(true));
    }

    /**
     * Example: after a refresh, two load-mores request pages 2 and 3; if the page-3 request
     * errors, page drops back to 2, so the next load more asks for 3 again.
     */
    private void getList(final boolean isLoadMore) {
        if (isLoadMore) {
            page++;
        } else {
            page = 1;
        }
        final String search = content.getText().toString();
        JSONObject json = new JSONObject();
        try {
            json.put("searchValue", search);
            // MyHttpUtil combines the search object with the page number into the body that is
            // posted.
            JSONObject object = MyHttpUtil.getJsonObjWithPage(json, page);
            DataManager dataManager = new DataManager(this);
            Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://sftest.ifms.example/a/api/wms/storeinproduce/list", object.toString());
            observable.subscribe(new HttpSubscriber<String>() {
                @Override
                public void onNext(String response) {
                    // Both finish calls run on every response, so whichever indicator is active
                    // stops before the body is parsed.
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    BaseResponsePage<StoreInProduce> baseResponse = JSONObject.parseObject(response, new TypeReference<BaseResponsePage<StoreInProduce>>() {
                    });
                    if (baseResponse.getCode() == 0) {
                        List<StoreInProduce> list = baseResponse.getData().getList();
                        if (isLoadMore) {
                            // An appended page is kept only when the reply's pageNum equals the
                            // page asked for; a reply for any other page adds nothing.
                            if (baseResponse.getData().getPageNum() == page) {
                                data.addAll(list);
                            }
                        } else {
                            data.clear();
                            data.addAll(list);
                            // A refresh replaces every row and scrolls back to the top.
                            listView.setSelection(0);
                        }
                        commonAdapter.notifyDataSetChanged();
                    } else {
                        if (isLoadMore) {
                            // A rejected load more rolls the counter back, so the same page is
                            // requested next time.
                            page--;
                        }
                        ToastUtils.showLong(baseResponse.getMsg());
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    if (isLoadMore) {
                        page--;
                    }
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Each of these two shorthands passes its server action name to changeOrderStatus.
     */
    private void confirmOrder(String id) {
        changeOrderStatus("confirm", id);
    }

    private void cancelOrder(String id) {
        changeOrderStatus("cancel", id);
    }

    /**
     * Builds the path from the action name and record id; for example actionType confirm with id
     * 42 gives api/wms/storeinproduce/confirm?id=42. The progress dialog stays up until a
     * response, an error or a JSONException dismisses it.
     */
    final void changeOrderStatus(String actionType, String id) {
        dialog.show();
        String actionUrl = "api/wms/storeinproduce/" + actionType + "?id=" + id;
        try {
            DataManager dataManager = new DataManager(this);
            Observable<String> observable = dataManager.loadPostJsonInfo("http://sftest.ifms.example/a/" + actionUrl);
            observable.subscribe(new HttpSubscriber<String>() {
                @Override
                public void onNext(String response) {
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    BaseResponse baseResponse = JSONObject.parseObject(response, BaseResponse.class);
                    if (baseResponse.getCode() == 0) {
                        ToastUtils.showShort("\u64cd\u4f5c\u6210\u529f");
                        // On success the list reloads from page 1, so the row shows its new
                        // status.
                        refreshLayout.autoRefresh();
                    } else {
                        ToastUtils.showLong(baseResponse.getMsg());
                    }
                    dialog.dismiss();
                }

                @Override
                public void onError(Throwable e) {
                    dialog.dismiss();
                    super.onError(e);
                    refreshLayout.finishRefresh();
                }
            });
        } catch (JSONException e) {
            dialog.dismiss();
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return from the screen opened with REQUEST_CODE_ADD reloads; any other
        // result leaves the list as it is.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_ADD) {
            refreshLayout.autoRefresh();
        }
    }
}
