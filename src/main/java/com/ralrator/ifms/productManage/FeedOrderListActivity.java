/*
 * Lists feed orders (StoreThrow records) for the ERP id passed in the launching intent, with
 * search, paging, and per-row edit, delete, confirm and cancel actions. initView must run before
 * initList, because the list code uses the refresh layout, search field and progress dialog that
 * initView sets up. Every reload goes through the refresh layout: autoRefresh fires the refresh
 * listener, which calls getList(false), while load-more calls getList(true). Search, delete,
 * confirm, cancel and a successful return from the edit screen all end in autoRefresh. The chosen
 * row is handed to AddFeedActivity through the OverallFinal singleton, which onDestroy clears.
 */
package com.ralrator.ifms.productManage;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
import com.ralrator.ifms.ViewHolder;
import com.ralrator.ifms.feedManage.AddFeedActivity;
import com.ralrator.ifms.models.BaseResponse;
import com.ralrator.ifms.models.BaseResponsePage;
import com.ralrator.ifms.models.StoreThrow;
import com.ralrator.ifms.net.DataManager;
import com.ralrator.ifms.net.HttpSubscriber;
import com.ralrator.ifms.utils.MyHttpUtil;
import com.ralrator.ifms.utils.MyStringUtils;
import com.ralrator.ifms.utils.OverallFinal;
import com.ralrator.ifms.utils.T;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

public class FeedOrderListActivity extends BaseActivity implements View.OnClickListener {
    private EditText content;
    private TextView btn_search;
    private ListView listView;
    AlertDialog mCustomDialog = null;
    private Dialog dialog;

    /**
     * Backing list shared with the adapter; getList changes it in place and then notifies the
     * adapter, so replacing it with a new list would leave the adapter showing the old one.
     */
    private List<StoreThrow> data = new ArrayList<>();
    private CommonAdapter<StoreThrow> commonAdapter;
    /**
     * Page number starting at 1; reset to 1 on refresh, raised before a load-more request and
     * lowered again if that request fails.
     */
    private int page = 1;
    private RefreshLayout refreshLayout;
    private String erpId;
    /**
     * Request codes checked in onActivityResult, where any of them combined with RESULT_OK
     * triggers a reload.
     */
    private static final int OK = 1000;
    private static final int UPDATE = 1001;
    private static final int ADD = 1002;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_list);
        setCustomActionBar();
        setTitle("投料单列表");
        initView();
        initList();
    }

    private void initView() {
        scan.setVisibility(View.INVISIBLE);
        add.setVisibility(View.GONE);
        content = findViewById(R.id.content);
        btn_search = findViewById(R.id.btn_search);
        btn_search.setOnClickListener(this);
        refreshLayout = findViewById(R.id.refresh);
        erpId = getIntent().getStringExtra("erpId");
        // Progress dialog shown while a delete, confirm or cancel request is in flight.
        dialog = ProgressUtil.createDialog(this, "请稍候");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_search:
                // Search runs as a refresh, so getList(false) reads the field's current text,
                // resets to page 1 and replaces the list.
                refreshLayout.autoRefresh();
                KeyboardUtils.hideSoftInput(this);
                break;
        }
    }

    private void initList() {
        // Only registers the refresh and load-more listeners; the first load starts later through
        // autoRefresh, once the adapter exists.
        refresh();
        listView = findViewById(R.id.list);
        commonAdapter = new CommonAdapter<StoreThrow>(this, data, R.layout.item_feed_list) {
            @Override
            public void convert(ViewHolder holder, StoreThrow bean) {
                holder.setText(R.id.order_num, MyStringUtils.isNull("投料单：", bean.getId(), ""));
                holder.setText(R.id.ok_status, MyStringUtils.isNull(bean.getThrowStatusName(), ""));
                holder.setText(R.id.tvCreateBy, MyStringUtils.isNull("创建人：", bean.getCreateName(), ""));
                holder.setText(R.id.tvWorkDept, MyStringUtils.isNull("班组：", bean.getWorkDeptName(), ""));
                holder.setText(R.id.ok_status, MyStringUtils.isNull(bean.getThrowStatusName(), ""));
                // Background is chosen by the throwStatus code; a value other than "0" to "4"
                // leaves the background unchanged.
                if (bean.getId() != null) {
                    switch (bean.getThrowStatus()) {
                        case "0":
                            holder.setBackgroundRes(R.id.ok_status, R.drawable.order_kind_border_no);
                            break;
                        case "1":
                            holder.setBackgroundRes(R.id.ok_status, R.drawable.order_kind_border_part);
                            break;
                        case "2":
                            holder.setBackgroundRes(R.id.ok_status, R.drawable.order_kind_border_complete);
                            break;
                        case "3":
                            holder.setBackgroundRes(R.id.ok_status, R.drawable.order_kind_border_four);
                            break;
                        case "4":
                            holder.setBackgroundRes(R.id.ok_status, R.drawable.order_kind_border_five);
                            break;
                    }
                }
                // Editing is allowed only while throwStatus is "0"; the row goes through
                // OverallFinal and the id with flag "U", and a RESULT_OK on return reloads the
                // list via onActivityResult.
                holder.setOnClickListener(R.id.llEdit, v -> {
                    if (!"0".equals(bean.getThrowStatus())) {
                        ToastUtils.showLong("该状态下不可修改！");
                        return;
                    }
                    OverallFinal.getInstance().setModel(bean);
                    startActivityForResult(new Intent(FeedOrderListActivity.this, AddFeedActivity.class)
                            .putExtra("id", bean.getId()).putExtra("flag", "U"), UPDATE);
                });
                // Deletion has the same status "0" rule and then asks for confirmation before
                // calling deleteOrder.
                holder.setOnClickListener(R.id.llDelete, v -> {
                    if (!"0".equals(bean.getThrowStatus())) {
                        ToastUtils.showLong("该状态下不可删除！");
                        return;
                    }
                    // Reset before building, so the field only ever points at the dialog currently
                    // shown; both buttons clear it again.
                    mCustomDialog = null;
                    AlertDialog.Builder builder = new AlertDialog.Builder(FeedOrderListActivity.this);
                    builder.setMessage("确定要删除投料单吗?")
                            .setCancelable(false)
                            .setPositiveButton("是", (dialog, id) -> {
                                deleteOrder(bean.getId());
                                mCustomDialog = null;
                            })
                            .setNegativeButton("否", (dialog, which) -> {
                                dialog.cancel();
                                mCustomDialog = null;
                            });
                    mCustomDialog = builder.create();
                    mCustomDialog.show();
                });
                // Confirm and cancel have no status check here; the server's reply decides, and a
                // non-zero code shows its message.
                holder.setOnClickListener(R.id.llConfirm, v -> {
                    mCustomDialog = null;
                    AlertDialog.Builder builder = new AlertDialog.Builder(FeedOrderListActivity.this);
                    builder.setMessage("要确认投料单吗?")
                            .setCancelable(false)
                            .setPositiveButton("是", (dialog, id) -> {
                                changeOrder("confirm", bean.getId());
                                mCustomDialog = null;
                            })
                            .setNegativeButton("否", (dialog, which) -> {
                                dialog.cancel();
                                mCustomDialog = null;
                            });
                    mCustomDialog = builder.create();
                    mCustomDialog.show();
                });
                holder.setOnClickListener(R.id.llCancel, v -> {
                    mCustomDialog = null;
                    AlertDialog.Builder builder = new AlertDialog.Builder(FeedOrderListActivity.this);
                    builder.setMessage("确定要取消投料单吗?")
                            .setCancelable(false)
                            .setPositiveButton("是", (dialog, id) -> {
                                changeOrder("cancel", bean.getId());
                                mCustomDialog = null;
                            })
                            .setNegativeButton("否", (dialog, which) -> {
                                dialog.cancel();
                                mCustomDialog = null;
                            });
                    mCustomDialog = builder.create();
                    mCustomDialog.show();
                });
                // Views for actions whose permission string the user lacks are hidden.
                if (!T.haveRole("wms:product:feed:list:edit")) {
                    holder.setVisible(R.id.up_work, false);
                }
                if (!T.haveRole("wms:product:feed:list:check")) {
                    holder.setVisible(R.id.check, false);
                }
                if (!T.haveRole("wms:product:feed:list:remove")) {
                    holder.setVisible(R.id.delete_work, false);
                }
            }
        };
        // The adapter must be attached before autoRefresh, because the refresh callback calls
        // notifyDataSetChanged on it and setSelection on the list.
        listView.setAdapter(commonAdapter);
        refreshLayout.autoRefresh();
        // Tapping a row opens the same screen with flag "info" and no request code, so returning
        // from it does not reload.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            OverallFinal.getInstance().setModel(data.get(position));
            startActivity(new Intent(this, AddFeedActivity.class)
                    .putExtra("id", data.get(position).getId()).putExtra("flag", "info"));
        });
    }

    /**
     * Posts a remove request for the id; code 0 reloads from page 1, any other code shows the
     * server message, and the progress dialog is dismissed on both success and error.
     */
    final void deleteOrder(String id) {
        dialog.show();
        DataManager dataManager = new DataManager(this);
        Observable<String> observable = dataManager.loadPostJsonInfo(
                "http://wms.example/a/api/wms/storeThrow/remove?id=" + id);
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

    /**
     * actionType becomes the last path segment, "confirm" or "cancel" as passed from the row
     * dialogs.
     */
    final void changeOrder(String actionType, String id) {
        dialog.show();
        DataManager dataManager = new DataManager(this);
        Observable<String> observable = dataManager.loadPostJsonInfo(
                "http://wms.example/a/api/wms/storeThrow/" + actionType + "?id=" + id);
        observable.subscribe(new HttpSubscriber<String>() {
            @Override
            public void onNext(String s) {
                dialog.dismiss();
                BaseResponse baseResponse = JSONObject.parseObject(s, BaseResponse.class);
                if (baseResponse.getCode() == 0) {
                    ToastUtils.showLong("操作成功");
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
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            getList(false);
        });
        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            getList(true);
        });
    }

    /**
     * b true loads the next page and appends it; b false reloads page 1 and replaces the list.
     */
    private void getList(boolean b) {
        if (b) {
            page++;
        } else {
            page = 1;
        }
        // Snapshot of the page this call asked for, so the callbacks can tell whether a later
        // getList call has changed page since.
        final int requestedPage = page;
        String search = content.getText().toString();
        JSONObject json = new JSONObject();
        try {
            json.put("erpId", erpId);
            // The search text is sent as the id filter, an empty string when the field is empty.
            json.put("id", search);
            JSONObject object = MyHttpUtil.getJsonObjWithPage(json, page);

            DataManager dataManager = new DataManager(this);
            Observable<String> observable = dataManager.loadPostJsonInfoWithJson(
                    "http://wms.example/a/api/wms/storeThrow/getListByErpId", object.toString());
            observable.subscribe(new HttpSubscriber<String>() {
                @Override
                public void onNext(String s) {
                    // Both indicators are stopped, so whichever gesture started the request is
                    // ended.
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    BaseResponsePage<StoreThrow> baseResponse = JSONObject.parseObject(s, new TypeReference<BaseResponsePage<StoreThrow>>() {
                    });
                    if (baseResponse.getCode() == 0) {
                        List<StoreThrow> list = baseResponse.getData().getList();
                        if (b) {
                            // only append when the returned page is the one requested
                            if (baseResponse.getData().getPageNum() == page) {
                                data.addAll(list);
                            }
                        } else {
                            data.clear();
                            data.addAll(list);
                            // A full reload scrolls back to the first row.
                            listView.setSelection(0);
                        }
                        commonAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.showLong(baseResponse.getMsg());
                        // Rolls back only if page still holds this request's value: load-more
                        // moves page from 2 to 3, the request fails, and page returns to 2 so the
                        // next load-more asks for 3 again; if a refresh has already set page to 1,
                        // it is left alone.
                        if (b && page == requestedPage) {
                            page--;
                        }
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    // Same rollback rule as for a non-zero response code, applied to network or
                    // parse errors.
                    if (b && page == requestedPage) {
                        page--;
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK reloads; a cancelled return leaves the list as it is.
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the row stored for AddFeedActivity so it does not outlive this screen.
        OverallFinal.getInstance().clear();
    }
}
