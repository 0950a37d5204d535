/*
 * Shows a paged, searchable list of stock-out orders that the request marks as borrowed
 * ("isBorrow" Y), with pull-to-refresh and load-more driven by the refresh layout. onCreateView
 * sets up the views, and initList attaches the refresh listeners and a new adapter and then calls
 * autoRefresh, which runs getList(false); load-more runs getList(true). getList posts the search
 * text and page to the list endpoint and either replaces or appends to data, the list the adapter
 * displays. The page field is shared by all requests, so each response checks it before appending
 * rows and before stepping back after a failure. Refresh events arrive only between onResume and
 * onStop, and open requests are cancelled in onDestroyView.
 */
package com.ralrator.ifms.stockOutManage.fragment;

import android.content.Context;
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
import com.ralrator.ifms.models.StoreOut;
import com.ralrator.ifms.net.DataManager;
import com.ralrator.ifms.net.HttpSubscriber;
import com.ralrator.ifms.stockOutManage.StockOutCheckActivity;
import com.ralrator.ifms.stockOutManage.StockOutWorkActivity;
import com.ralrator.ifms.utils.MyHttpUtil;
import com.ralrator.ifms.utils.OverallFinal;
import com.ralrator.ifms.utils.T;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscription;

public class IOUDeliveryFragment extends Fragment {

    /**
     * Handed to each new adapter; getList changes it in place and then calls notifyDataSetChanged
     * so the rows follow.
     */
    private List<StoreOut> data = new ArrayList<>();
    /**
     * 1-based page of the latest request. It is reset to 1 on refresh, incremented on
     * load-more and stepped back when that load-more fails.
     */
    private int page = 1;
    /**
     * Each request's Subscription is added here so that onDestroyView can cancel callbacks that
     * would otherwise touch views that are gone. The list is cleared only there, so it grows by
     * one entry per request while the view lives.
     */
    private List<Subscription> subscriptions = new ArrayList<>();
    private CommonAdapter<StoreOut> commonAdapter;
    private RefreshLayout refreshLayout;
    private ListView listView;
    private EditText content;
    private View view;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_no_entry_in, container, false);
        // initView must run first, because initList and getList read content and refreshLayout,
        // which initView assigns.
        initView();
        initList();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Guarded because onResume runs on every return to the foreground, and EventBus rejects
        // registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void initView() {
        content = view.findViewById(R.id.content);
        refreshLayout = view.findViewById(R.id.refresh);

        // Only the keyboard's search action re-runs initList, which requests page 1 with the
        // current text; returning false for any other action leaves it to the default handling.
        content.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                initList();
                KeyboardUtils.hideSoftInput(getActivity());
                return true;
            }
            return false;
        });
    }

    private void initList() {
        refresh();

        listView = view.findViewById(R.id.list);
        // A new adapter is built on every call but over the same data list, so a search keeps
        // showing the old rows until the page-1 response clears them.
        commonAdapter = new StoreOutAdapter(this, getContext(), data, R.layout.item_iou_delivery_fragment);
        listView.setAdapter(commonAdapter);

        // autoRefresh fires the refresh listener set in refresh(), so that call must come first
        // for the initial load to happen.
        refreshLayout.autoRefresh();
    }

    private void refresh() {
        refreshLayout.setOnRefreshListener(refreshLayout -> getList(false));

        refreshLayout.setOnLoadMoreListener(refreshLayout -> getList(true));
    }

    private void getList(boolean b) {
        if (b) {
            page++;
        } else {
            page = 1;
        }

        // requested keeps the page this request used, so stepBack can tell whether a newer request
        // has moved page since. Example: with page at 3, a load-more sets page and requested to 4.
        final int requested = page;
        String search = content.getText().toString();
        JSONObject json = new JSONObject();
        try {
            json.put("searchValue", search);
            json.put("orderType", "1");
            json.put("bFinish", "1");
            json.put("sourceType", "配载");
            json.put("isBorrow", "Y");

            // Every filter is fixed except searchValue; the helper adds the page number to the
            // body.
            JSONObject object = MyHttpUtil.getJsonObjWithPage(json, page);

            DataManager dataManager = new DataManager(getContext());
            Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://test.example/a//api/wms/storeOut/list", object.toString());
            subscriptions.add(observable.subscribe(new HttpSubscriber<String>() {
                @Override
                public void onNext(String s) {
                    // Both finish calls run whichever gesture started the request, so the header
                    // or footer stops spinning on every parsed reply, successful or not.
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();

                    BaseResponsePage<StoreOut> baseResponse;
                    baseResponse = JSONObject.parseObject(s, new TypeReference<BaseResponsePage<StoreOut>>() {});
                    // Code 0 counts as success; any other code shows the server's message and
                    // undoes a load-more advance.
                    if (baseResponse.getCode() == 0) {
                        List<StoreOut> list = baseResponse.getData().getList();
                        if (b) {
                            // Rows are appended only when the page number the server reports
                            // equals the current page. If a refresh reset page to 1 in the
                            // meantime, a late reply for page 4 reports 4 and is dropped instead
                            // of being mixed into the new list.
                            if (baseResponse.getData().getPageNum() == page) {
                                data.addAll(list);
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
                        stepBack(b, requested);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    // A network or parse failure steps back in the same way, so the next load-more
                    // asks for the same page again.
                    stepBack(b, requested);
                }
            }));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Undoes the advance of a failed load-more, unless a newer request has moved page since.
     */
    private void stepBack(boolean b, int requested) {
        // Example: a load-more to page 4 fails while page is still 4, so page becomes 3 and the
        // next load-more requests 4 again. If a refresh has already set page to 1, requested (4)
        // no longer matches and page stays 1.
        if (b && page == requested) {
            page = requested - 1;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(Bean bean) {
        // Only a Bean whose name equals this fixed string reloads the list. It is delivered on the
        // main thread because initList touches views.
        if (bean.getName().equals("刷新")) {
            initList();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling here keeps pending onNext or onError calls from reaching refreshLayout or
        // listView after the view is destroyed.
        for (Subscription subscription : subscriptions) {
            subscription.unsubscribe();
        }
        subscriptions.clear();
    }

    @Override
    public void onStop() {
        super.onStop();
        // This pairs with the registration in onResume, so the fragment receives no refresh events
        // while it is stopped.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Static, so it reaches the fragment only through this explicit field, which the row buttons
     * use to start activities.
     */
    static class StoreOutAdapter extends CommonAdapter<StoreOut> {

        final IOUDeliveryFragment fragment;

        StoreOutAdapter(final IOUDeliveryFragment fragment, Context context, List datas, int layoutId) {
            super(context, datas, layoutId);
            this.fragment = fragment;
        }

        @Override
        public void convert(ViewHolder holder, final StoreOut bean) {
            // Each field falls back to its bare label when the value is null or only whitespace.
            // The type falls back to a fixed text instead, and the status falls back to an empty
            // string.
            holder.setText(R.id.product_order, StringUtils.isTrimEmpty(bean.getServiceTypeName()) ? "未知类型订单" : bean.getServiceTypeName());
            holder.setText(R.id.stock_out_order, StringUtils.isTrimEmpty(bean.getId()) ? "出库通知单：" : "出库通知单：" + bean.getId());
            holder.setText(R.id.erp_order, StringUtils.isTrimEmpty(bean.getErpCode()) ? "订单号：" : "订单号：" + bean.getErpCode());
            holder.setText(R.id.car_id, StringUtils.isTrimEmpty(bean.getPlateNum()) ? "车牌号：" : "车牌号：" + bean.getPlateNum());
            holder.setText(R.id.phone, StringUtils.isTrimEmpty(bean.getContactTel()) ? "司机电话：" : "司机电话：" + bean.getContactTel());
            holder.setText(R.id.create_time, StringUtils.isTrimEmpty(bean.getMeetTime()) ? "预约时间：" : "预约时间：" + bean.getMeetTime());
            holder.setText(R.id.factory, StringUtils.isTrimEmpty(bean.getFactoryName()) ? "公司：" : "公司：" + bean.getFactoryName());
            holder.setText(R.id.enter_status, StringUtils.isTrimEmpty(bean.getIsPrint()) ? "是否办单：" : "是否办单：" + bean.getIsPrint());
            holder.setText(R.id.ok_status, StringUtils.isTrimEmpty(bean.getOutStatusName()) ? "" : bean.getOutStatusName());

            // Each button sets the shared OverallFinal flag to "0" and then opens a screen for
            // this row's id. The "from" or "flag" extra tells that screen which action to run.
            holder.setOnClickListener(R.id.btnBorrow, v -> {
                OverallFinal.getInstance().setCkHome("0");

                fragment
                        .startActivity(new Intent(fragment.getContext(), StockOutWorkActivity.class).putExtra("id", bean.getId()).putExtra("from", "iou"));
            });
            holder.setOnClickListener(R.id.btnQualityInspection, v -> {
                OverallFinal.getInstance().setCkHome("0");

                fragment
                        .startActivity(new Intent(fragment.getContext(), StockOutCheckActivity.class).putExtra("id", bean.getId()).putExtra("flag", "check"));
            });
            // This list offers a confirm step with its own permission, which NormalDeliveryFragment.StoreOutAdapter
            // does not have.
            holder.setOnClickListener(R.id.btnOK, v -> {
                OverallFinal.getInstance().setCkHome("0");

                fragment
                        .startActivity(new Intent(fragment.getContext(), StockOutCheckActivity.class).putExtra("id", bean.getId()).putExtra("flag", "confirm"));
            });
            holder.setOnClickListener(R.id.btnPost, v -> {
                OverallFinal.getInstance().setCkHome("0");

                fragment
                        .startActivity(new Intent(fragment.getContext(), StockOutCheckActivity.class).putExtra("id", bean.getId()).putExtra("flag", "post"));
            });
            holder.setOnClickListener(R.id.tvCreate, v -> {
                OverallFinal.getInstance().setCkHome("0");

                fragment
                        .startActivity(new Intent(fragment.getContext(), StockOutCheckActivity.class).putExtra("id", bean.getId()).putExtra("flag", "stockOut"));
            });

            // Each button's visibility follows one permission checked through T.haveRole: work,
            // check, confirm, post and out, in that order.
            if (!T.haveRole("wms:storeout:work")) {
                holder.setVisible(R.id.btnBorrow, false);
            }
            if (!T.haveRole("wms:storeout:check")) {
                holder.setVisible(R.id.btnQualityInspection, false);
            }
            if (!T.haveRole("wms:storeout:confirm")) {
                holder.setVisible(R.id.btnOK, false);
            }
            if (!T.haveRole("wms:storeout:post")) {
                holder.setVisible(R.id.btnPost, false);
            }
            if (!T.haveRole("wms:storeout:out")) {
                holder.setVisible(R.id.tvCreate, false);
            }
            // hide the button bar when no action is permitted
            if (!T.haveRole("wms:storeout:work") && !T.haveRole("wms:storeout:check")
                    && !T.haveRole("wms:storeout:confirm") && !T.haveRole("wms:storeout:post")
                    && !T.haveRole("wms:storeout:out")) {
                // The whole bar is hidden only when all five permissions are missing; if any one
                // is granted, the bar is left as it is.
                holder.setVisible(R.id.bottom, false);
            }
        }
    }
}
