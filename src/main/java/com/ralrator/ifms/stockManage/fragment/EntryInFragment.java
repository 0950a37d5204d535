/*
 * Shows a searchable, paged list of stock-in notices requested with isEnter "0", one row per
 * notice, with buttons that open the stock-in work screen or the receive-confirm screen.
 * onCreateView inflates the layout, initView binds the search box and refresh layout, and initList
 * wires the refresh listeners, builds an adapter over the shared data list and starts an auto
 * refresh that reaches getList(false). getList posts the search text and page number, then
 * replaces or appends rows in data and notifies the adapter. Between onResume and onStop the
 * fragment is on EventBus, so a Bean named "刷新" rebuilds the list.
 */
package com.ralrator.ifms.stockManage.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.ralrator.ifms.CommonAdapter;
import com.ralrator.ifms.R;
import com.ralrator.ifms.ViewHolder;
import com.ralrator.ifms.bean.Bean;
import com.ralrator.ifms.models.BaseResponsePage;
import com.ralrator.ifms.models.StoreNotice;
import com.ralrator.ifms.net.DataManager;
import com.ralrator.ifms.net.HttpSubscriber;
import com.ralrator.ifms.stockManage.ReceiveOkActivity;
import com.ralrator.ifms.stockManage.StockInWorkActivity;
import com.ralrator.ifms.utils.MyHttpUtil;
import com.ralrator.ifms.utils.OverallFinal;
import com.ralrator.ifms.utils.T;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;

/**
 * 入库通知单列表（已入厂）
 */

public class EntryInFragment extends Fragment {

    private View view;
    private RefreshLayout refreshLayout;
    private ListView listView;
    /**
     * The adapter reads this list directly and it is never reassigned, so getList changes it in
     * place and every adapter built by initList sees the same rows.
     */
    private List<StoreNotice> data = new ArrayList<>();
    private CommonAdapter<StoreNotice> commonAdapter;
    /**
     * Number of the last page whose rows were shown; a refresh sets it back to 1.
     */
    private int page = 1;
    private EditText content;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView must run before initList, because initList uses the refreshLayout that initView
        // looks up.
        view = inflater.inflate(R.layout.fragment_no_entry_in, container, false);

        initView();

        initList();
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();

        // onResume can run many times, so the check avoids registering twice; onStop removes the
        // registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void initView() {
        content = view.findViewById(R.id.content);
        refreshLayout = view.findViewById(R.id.refresh);

        // Only the keyboard search action reloads the list; other actions return false so the
        // field keeps its default handling.
        content.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                initList();
                KeyboardUtils.hideSoftInput(getActivity());
                return true;
            }
            return false;
        });
    }

    /**
     * Called on start, on each search and on each refresh event: it rebinds the listeners, makes a
     * new adapter over the same data list and triggers a refresh.
     */
    private void initList() {
        refresh();

        listView = view.findViewById(R.id.list);

        commonAdapter = new CommonAdapter<StoreNotice>(getContext(), data, R.layout.item_stock_management) {
            @Override
            public void convert(ViewHolder holder, StoreNotice bean) {
                // StringUtils.isTrimEmpty is true for null or whitespace, so a blank value shows
                // only the label, e.g. a plate of "  " shows "车牌号：".
                holder.setText(R.id.product_order, StringUtils.isTrimEmpty(bean.getOrderTypeName()) ? "未知类型订单" : bean.getOrderTypeName());
                holder.setText(R.id.stock_in_order, StringUtils.isTrimEmpty(bean.getId()) ? "入库通知单：" : "入库通知单：" + bean.getId());
                holder.setText(R.id.erp_order, StringUtils.isTrimEmpty(bean.getErpCode()) ? "SAP订单号：" : "SAP订单号：" + bean.getErpCode());
                holder.setText(R.id.car_id, StringUtils.isTrimEmpty(bean.getPlateNum()) ? "车牌号：" : "车牌号：" + bean.getPlateNum());
                holder.setText(R.id.phone, StringUtils.isTrimEmpty(bean.getContactTel()) ? "司机电话：" : "司机电话：" + bean.getContactTel());
                holder.setText(R.id.create_time, StringUtils.isTrimEmpty(bean.getCreateTime()) ? "创建时间：" : "创建时间：" + bean.getCreateTime());
                holder.setText(R.id.factory, StringUtils.isTrimEmpty(bean.getFactoryName()) ? "工厂：" : "工厂：" + bean.getFactoryName());
                holder.setText(R.id.ok_status, StringUtils.isTrimEmpty(bean.getOutStatusName()) ? "" : bean.getOutStatusName());

                // "1" shows 否 and "0" shows 是; a null or any other value leaves the view's text as
                // it is.
                if (bean.getIsEnter() != null) {
                    switch (bean.getIsEnter()) {
                        case "1":
                            holder.setText(R.id.enter_status, "是否入厂：" + "否");
                            break;
                        case "0":
                            holder.setText(R.id.enter_status, "是否入厂：" + "是");
                            break;
                    }
                }

                holder.setOnClickListener(R.id.stock_in, v -> {
                    // Stores "0" through setRkHome on the shared OverallFinal instance before the
                    // screen opens.
                    OverallFinal.getInstance().setRkHome("0");

                    startActivity(new Intent(getContext(), StockInWorkActivity.class)
                            .putExtra("id", bean.getId()));
                });

                holder.setOnClickListener(R.id.ok, v -> {
                    OverallFinal.getInstance().setRkHome("0");

                    // The status is sent under the key "outStatus", and a blank signFile is sent
                    // as "" so that key never carries null.
                    startActivity(new Intent(getContext(), ReceiveOkActivity.class)
                            .putExtra("erpCode", bean.getErpCode())
                            .putExtra("outStatus", bean.getOutStatusName())
                            .putExtra("supplyName", bean.getSupplyName())
                            .putExtra("id", bean.getId())
                            .putExtra("signFile", StringUtils.isTrimEmpty(bean.getSignFile()) ? "" : bean.getSignFile()));

                });

                // The role checks run each time a row is bound; a user without the permission sees
                // no button for that action.
                if (!T.haveRole("wms:storein:work")) holder.setVisible(R.id.stock_in, false);

                if (!T.haveRole("wms:storein:confirm")) holder.setVisible(R.id.ok, false);
            }
        };
        listView.setAdapter(commonAdapter);

        // Triggers the refresh listener set in refresh(), which leads to getList(false).
        refreshLayout.autoRefresh();
    }

    /*
     * 刷新
     * */
    private void refresh() {
        // Pull to refresh reloads from the first page; load more asks for the page after the
        // current one.
        refreshLayout.setOnRefreshListener(refreshLayout -> getList(false));

        refreshLayout.setOnLoadMoreListener(refreshLayout -> getList(true));
    }

    /*
     * 请求列表
     * */
    private void getList(boolean loadMore) {
        // Load more asks for the next page, and a refresh always restarts at page 1. The page
        // counter only moves once the rows of the requested page have been shown.
        final int requestPage = loadMore ? page + 1 : 1;

        // The text is read at request time, so paging keeps the search that is currently typed.
        String search = content.getText().toString();

        JSONObject json = new JSONObject();
        try {
            json.put("searchValue", search);
            json.put("isEnter", "0");
            JSONObject jsonObject = MyHttpUtil.getJsonObjWithPage(json, requestPage);

            DataManager dataManager = new DataManager(getContext());
            Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://wms.example/a//api/wms/storein/list", jsonObject.toString());
            observable.subscribe(new HttpSubscriber<String>() {
                @Override
                public void onNext(String response) {
                    // Both indicators are stopped whichever gesture started the request.
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();

                    BaseResponsePage<StoreNotice> baseResponse = JSONObject.parseObject(response, new TypeReference<BaseResponsePage<StoreNotice>>() {
                    });
                    if (baseResponse.getCode() == 0) {
                        List<StoreNotice> tests = baseResponse.getData().getList();
                        if (loadMore) {
                            // A reply for another page is dropped. Example: page is 2 and load
                            // more asks for 3; a reply with pageNum 3 is appended and page becomes
                            // 3, while a reply with pageNum 2 adds nothing and leaves page at 2.
                            if (baseResponse.getData().getPageNum() == requestPage) {
                                data.addAll(tests);
                                page = requestPage;
                            }
                        } else {
                            // A refresh replaces every row and scrolls back to the top.
                            data.clear();
                            data.addAll(tests);
                            page = requestPage;

                            listView.setSelection(0);
                        }

                        commonAdapter.notifyDataSetChanged();
                    } else {
                        // A non-zero code leaves the rows unchanged and shows the server message.
                        ToastUtils.showLong(baseResponse.getMsg());
                    }
                }
            });
        } catch (JSONException e) {
            // When building the JSON fails, the error is only printed and no request is sent.
            e.printStackTrace();
        }
    }

    /**
     * Delivered on the main thread; names other than "刷新" are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(Bean bean) {
        if (bean.getName().equals("刷新"))

            initList();
    }


    @Override
    public void onStop() {
        super.onStop();
        // Unregisters only if registered, matching the check in onResume.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
