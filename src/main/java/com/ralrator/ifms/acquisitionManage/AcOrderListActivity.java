/*
 * Shows the material-draw orders for the ERP id passed in the intent as a paged, pull-to-refresh
 * list, with edit, cancel and delete actions on each row. The SmartRefresh listeners set in
 * refresh() call getList, which posts the search text and page to the server and then either
 * replaces or appends to data, the list the adapter renders. The shared page counter moves forward
 * before a load-more request and moves back if that request fails. Delete and cancel run only
 * after a confirm dialog and show the progress dialog while their POST runs. On success they call
 * autoRefresh, which reloads page 1, and a RESULT_OK from the edit screen does the same.
 */
package com.ralrator.ifms.acquisitionManage;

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
import com.ralrator.ifms.ViewHolder;
import com.ralrator.ifms.models.BaseResponsePage;
import com.ralrator.ifms.models.StoreDraw;
import com.ralrator.ifms.net.DataManager;
import com.ralrator.ifms.net.HttpSubscriber;
import com.ralrator.ifms.utils.MyHttpUtil;
import com.ralrator.ifms.utils.MyStringUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

//领料单列表
public class AcOrderListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Holds the most recently shown cancel or delete confirmation; each click replaces it.
     */
    AlertDialog mCustomDialog = null;
    private EditText content;//搜索框
    private ListView listView;
    private RefreshLayout refreshLayout;
    private CommonAdapter<StoreDraw> commonAdapter;
    /**
     * getList only changes this instance in place (clear and addAll) before calling
     * notifyDataSetChanged.
     */
    private List<StoreDraw> data = new ArrayList<>();
    /**
     * 1-based number of the last page requested; a refresh resets it to 1 and a load-more raises
     * it by one.
     */
    private int page = 1;
    private TextView btn_search;
    private static final int OK = 1000;
    private static final int UPDATE = 1001;//修改
    private static final int ADD = 1002;//增加
    /**
     * ERP order id read from the launching intent; every list request is filtered by it, and it is
     * null if the extra is absent.
     */
    private String erpId;
    /**
     * Progress dialog for delete and cancel; both dismiss it in their success and error paths.
     */
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_list);

        setCustomActionBar();
        setTitle("领料单列表");

        // initView must run first because initList uses refreshLayout, which initView looks up.
        initView();
        initList();
    }

    private void initView() {
        // Hides the inherited scan and add views, so this screen only works on existing orders.
        scan.setVisibility(View.INVISIBLE);
        add.setVisibility(View.GONE);
        dialog = ProgressUtil.createDialog(this, "请稍候");


        content = findViewById(R.id.content);
        content.setHint("输入通知单号搜索");
        // The keyboard's search key rebuilds the list and reloads page 1 with the current text;
        // other editor actions return false so their default handling still runs.
        content.setOnEditorActionListener((tv, actionId, event) -> {

            if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                initList();

                KeyboardUtils.hideSoftInput(this);//关闭键盘

                return true;
            }
            return false;
        });

        btn_search = findViewById(R.id.btn_search);
        btn_search.setOnClickListener(this);

        refreshLayout = findViewById(R.id.refresh);

        erpId = getIntent().getStringExtra("erpId");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_search:
                initList();
                KeyboardUtils.hideSoftInput(this);//关闭键盘
                break;
        }
    }

    /**
     * Installs the refresh listeners, builds a new adapter over data and calls autoRefresh, which
     * fires the refresh listener and so getList(false); both search triggers call this again.
     */
    private void initList() {
        refresh();
        listView = findViewById(R.id.list);
        commonAdapter = new CommonAdapter<StoreDraw>(this, data, R.layout.item_ac_order_list) {
            @Override
            public void convert(ViewHolder holder, StoreDraw bean) {
                holder.setText(R.id.tvOrderNum, MyStringUtils.isNull("领料单：", bean.getId(), ""));
                holder.setText(R.id.tvOrderStatus, MyStringUtils.isNull(bean.getDrawStatusName(), ""));


                // Status codes "0" to "3" each pick a border drawable and any other code gets a
                // white background; a null status leaves the background as it already was.
                if (bean.getDrawStatus() != null) {
                    switch (bean.getDrawStatus()) {
                        case "0":
                            holder.setBackgroundRes(R.id.tvOrderStatus, R.drawable.order_kind_border_no);
                            break;
                        case "1":
                            holder.setBackgroundRes(R.id.tvOrderStatus, R.drawable.order_kind_border_part);
                            break;
                        case "2":
                            holder.setBackgroundRes(R.id.tvOrderStatus, R.drawable.order_kind_border_five);
                            break;
                        case "3":
                            holder.setBackgroundRes(R.id.tvOrderStatus, R.drawable.order_kind_border_complete);
                            break;
                        default:
                            holder.setBackgroundRes(R.id.tvOrderStatus, R.color.white);
                            break;
                    }
                }
                //修改
                holder.setOnClickListener(R.id.llEdit, v -> startActivityForResult(new Intent(AcOrderListActivity.this, AddAcOrderActivity.class)
                        .putExtra("erpId", bean.getErpId())
                        .putExtra("id", bean.getId())
                        .putExtra("flag", "U"), UPDATE));


                //取消
                holder.setOnClickListener(R.id.llCancel, v -> {
                    // built per click so the dialog acts on this row
                    AlertDialog.Builder builder = new AlertDialog.Builder(AcOrderListActivity.this);
                    // With setCancelable(false) the dialog closes only through 是 or 否, and 是
                    // passes this row's id to cancel.
                    builder.setMessage("确定要取消领料单吗?")
                            .setCancelable(false)
                            .setPositiveButton("是",
                                    (dialog, id) -> cancel(bean.getId()))
                            .setNegativeButton("否",
                                    (dialog, which) -> dialog.cancel());
                    mCustomDialog = builder.create();
                    mCustomDialog.show();
                });
                holder.setOnClickListener(R.id.llDelete, v -> {
                    // built per click so the dialog acts on this row
                    AlertDialog.Builder builder = new AlertDialog.Builder(AcOrderListActivity.this);
                    builder.setMessage("确定要删除领料单吗?")
                            .setCancelable(false)
                            .setPositiveButton("是",
                                    (dialog, id) -> delete(bean.getId()))
                            .setNegativeButton("否",
                                    (dialog, which) -> dialog.cancel());
                    mCustomDialog = builder.create();
                    mCustomDialog.show();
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
     * b is true for load-more and false for refresh. Example: with page 2, a load-more sets page
     * to 3 and requestPage to 3; if the request fails, page goes back to 2, so the next load-more
     * asks for page 3 again.
     */
    private void getList(boolean b) {
        if (b) {
            page++;
        } else {
            page = 1;
        }
        // Snapshot of the page this call asked for; the rollbacks below undo the increment only if
        // no later call has changed page since.
        final int requestPage = page;


        String search = content.getText().toString();
        JSONObject json = new JSONObject();
        json.put("erpId", erpId);
        json.put("searchValue", search);
        MyHttpUtil.getJsonObjWithPage(json, page);
        DataManager dataManager = new DataManager(this);

        Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://api.example/a/api/wms/storedraw/getListByErpId", json.toJSONString());
        observable.subscribe(new HttpSubscriber<String>() {
            @Override
            public void onNext(String s) {
                // Both indicators are stopped on every reply, whichever one started this request
                // and whatever the result code.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                BaseResponsePage<StoreDraw> baseResponse = JSONObject.parseObject(s, new TypeReference<BaseResponsePage<StoreDraw>>() {
                });
                if (baseResponse.getCode() == 0) {
                    List<StoreDraw> list = baseResponse.getData().getList();

                    if (b) {
                        // Appends only when the server's pageNum equals the current counter, so a
                        // reply for a page the counter has since moved off is dropped; e.g. page 3
                        // with pageNum 3 appends.
                        if (baseResponse.getData().getPageNum() == page) {
                            data.addAll(list);
                        }
                    } else {
                        data.clear();
                        data.addAll(list);
                        listView.setSelection(0);
                    }

                    commonAdapter.notifyDataSetChanged();
                } else {
                    // A failed load-more undoes its increment; a failed refresh leaves page at 1.
                    if (b && page == requestPage) {
                        page--;
                    }
                    ToastUtils.showLong(baseResponse.getMsg());
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (b && page == requestPage) {
                    page--;
                }
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }

    /**
     * Posts the removal with the id in the query string and an empty body; on code 0 it shows a
     * toast and autoRefresh reloads page 1, otherwise the server's message is shown.
     */
    final void delete(String id) {
        dialog.show();
        DataManager dataManager = new DataManager(this);
        Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://api.example/a/api/wms/storedraw/remove?id=" + id, "");
        observable.subscribe(new HttpSubscriber<String>() {
            @Override
            public void onNext(String s) {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                BaseResponsePage<StoreDraw> baseResponse = JSONObject.parseObject(s, new TypeReference<BaseResponsePage<StoreDraw>>() {
                });
                dialog.dismiss();
                if (baseResponse.getCode() == 0) {
                    ToastUtils.showShort("领料单已删除");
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

    //取消领料确认
    final void cancel(String id) {
        // Same flow as delete, but against the cancel endpoint: progress dialog, POST with the id
        // in the query, reload on code 0, server message otherwise.
        dialog.show();
        DataManager dataManager = new DataManager(this);
        Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://api.example/a/api/wms/storedraw/cancel?id=" + id, "");
        observable.subscribe(new HttpSubscriber<String>() {
            @Override
            public void onNext(String s) {
                dialog.dismiss();
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                BaseResponsePage<StoreDraw> baseResponse = JSONObject.parseObject(s, new TypeReference<BaseResponsePage<StoreDraw>>() {
                });
                if (baseResponse.getCode() == 0) {
                    ToastUtils.showShort("领料单已取消确认");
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any of the three request codes reloads the list, but only if the launched screen
        // returned RESULT_OK; any other result leaves the list unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case OK:
                case UPDATE:
                case ADD:
                    refreshLayout.autoRefresh();
                    break;

            }
        }
    }
}
