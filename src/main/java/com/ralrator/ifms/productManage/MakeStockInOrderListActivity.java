/*
 * Lists the stock-in detail entries of one ERP order, whose id arrives as the erpId extra, with
 * search, paging, edit and delete. initList registers the refresh and load-more listeners,
 * attaches MakeStockInOrderListAdapter over the shared data list and calls autoRefresh, which runs
 * getList with the erpId and the search text. The adapter's delete button calls delete and its
 * edit button opens the edit screen with REQUEST_CODE_UPDATE. A successful delete and a RESULT_OK
 * return for that code both reload the list.
 */
package com.ralrator.ifms.productManage;

import android.app.Activity;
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
import com.ralrator.ifms.models.BaseResponsePage;
import com.ralrator.ifms.models.ProduceOrderInfo;
import com.ralrator.ifms.models.StoreInProduce;
import com.ralrator.ifms.net.DataManager;
import com.ralrator.ifms.net.HttpSubscriber;
import com.ralrator.ifms.utils.MyHttpUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

public class MakeStockInOrderListActivity extends BaseActivity implements View.OnClickListener {
    private ListView listView;
    private CommonAdapter<StoreInProduce> commonAdapter;
    private List<StoreInProduce> data = new ArrayList<>();
    private RefreshLayout refreshLayout;
    private EditText content;
    private TextView btn_search;
    private Dialog dialog;
    private int page = 1;
    /**
     * Request code for the edit screen; onActivityResult reloads only for this code with
     * RESULT_OK. It has the same value as the management screen's code, which does not clash
     * because each activity receives only the results of the screens it started.
     */
    static final int REQUEST_CODE_UPDATE = 1000;
    /**
     * ERP order id read once from the launching intent in initView and sent with every list
     * request; it is null when the intent lacks the extra.
     */
    private String erpId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_list);
        setCustomActionBar();
        setTitle("\u5165\u5e93\u5217\u8868");
        initView();
        initList();
    }

    private void initView() {
        scan.setVisibility(View.INVISIBLE);
        add.setVisibility(View.GONE);

        // Progress dialog created here; no request in this activity shows it.
        dialog = ProgressUtil.createDialog(this, "\u8bf7\u7a0d\u5019");
        content = findViewById(R.id.content);
        btn_search = findViewById(R.id.btn_search);
        btn_search.setOnClickListener(this);
        refreshLayout = findViewById(R.id.refresh);
        erpId = getIntent().getStringExtra("erpId");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_search) {
            refreshLayout.autoRefresh();
            KeyboardUtils.hideSoftInput(this);

        }
    }

    /**
     * The listeners are registered before autoRefresh so the first load reaches getList.
     */
    private void initList() {
        refresh();
        listView = findViewById(R.id.list);
        commonAdapter = new MakeStockInOrderListAdapter(this, this, data, R.layout.item_make_stock_in_order_list);
        listView.setAdapter(commonAdapter);
        refreshLayout.autoRefresh();
    }

    AlertDialog mCustomDialog = null;

    private void refresh() {
        MakeStockInOrderListActivity activity = this;
        refreshLayout.setOnRefreshListener(refreshLayout -> activity.getList(false));
        refreshLayout.setOnLoadMoreListener(refreshLayout -> activity.getList(true));
    }

    /**
     * A refresh resets page to 1 and a load more asks for the next page. Only onError rolls page
     * back; a reply with a non-zero code just shows its message.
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
            // Both filters go into one body, and MyHttpUtil adds the page number before it is
            // posted.
            json.put("erpId", erpId);
            json.put("searchValue", search);

            JSONObject object = MyHttpUtil.getJsonObjWithPage(json, page);
            DataManager dataManager = new DataManager(this);
            Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://sftest.ifms.example/a/api/wms/storeinproduce/getListByErpId", object.toString());
            observable.subscribe(new HttpSubscriber<String>() {
                @Override
                public void onNext(String response) {
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    BaseResponsePage<StoreInProduce> baseResponse = JSONObject.parseObject(response, new TypeReference<BaseResponsePage<StoreInProduce>>() {
                    });
                    if (baseResponse.getCode() == 0) {
                        List<StoreInProduce> list = baseResponse.getData().getList();
                        if (isLoadMore) {
                            // Appends only when the reply's pageNum equals the requested page. For
                            // example, asking for page 3 and getting pageNum 2 leaves the rows
                            // unchanged, though the adapter is still notified.
                            if (baseResponse.getData().getPageNum() == page) {
                                data.addAll(list);
                            }
                        } else {
                            data.clear();
                            data.addAll(list);
                            // A refresh replaces all rows and scrolls back to the top.
                            listView.setSelection(0);
                        }
                        commonAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.showLong(baseResponse.getMsg());
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    if (isLoadMore) {
                        page--;
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes one entry by posting its id as a query parameter; the reply is read only for its
     * code and message. Success shows a toast and reloads from page 1 through autoRefresh; any
     * other code shows the server's message.
     */
    final void delete(String id) {
        JSONObject json = new JSONObject();
        try {
            json.put("erpId", erpId);
            DataManager dataManager = new DataManager(this);
            Observable<String> observable = dataManager.loadPostJsonInfo("http://sftest.ifms.example/a/api/wms/storeinproduce/remove?id=" + id);
            observable.subscribe(new HttpSubscriber<String>() {
                @Override
                public void onNext(String response) {
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    BaseResponsePage<ProduceOrderInfo> baseResponse = JSONObject.parseObject(response, new TypeReference<BaseResponsePage<ProduceOrderInfo>>() {
                    });
                    if (baseResponse.getCode() == 0) {
                        ToastUtils.showLong("\u5220\u9664\u6210\u529f");
                        refreshLayout.autoRefresh();
                    } else {
                        ToastUtils.showLong(baseResponse.getMsg());
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    refreshLayout.finishRefresh();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return from the edit screen reloads the list.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_UPDATE) {
            refreshLayout.autoRefresh();
        }
    }

}
