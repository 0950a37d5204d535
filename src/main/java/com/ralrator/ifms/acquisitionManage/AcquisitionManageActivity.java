/*
 * Lists material-draw orders, filtered by the search text, as a paged, pull-to-refresh list; each
 * row can record a delivery or open the delivery details. The refresh listeners call getList,
 * which works out the page to request, commits it to page only when the reply has code 0, and then
 * replaces or appends rows in data. Before either row screen starts, the tapped row is stored as
 * the model in the OverallFinal singleton. A RESULT_OK from those screens, or an EventBus Bean
 * named "跳转", calls autoRefresh, which reloads page 1.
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
import com.ralrator.ifms.bean.Bean;
import com.ralrator.ifms.models.BaseResponsePage;
import com.ralrator.ifms.models.StoreDraw;
import com.ralrator.ifms.net.DataManager;
import com.ralrator.ifms.net.HttpSubscriber;
import com.ralrator.ifms.utils.MyHttpUtil;
import com.ralrator.ifms.utils.MyStringUtils;
import com.ralrator.ifms.utils.OverallFinal;
import com.ralrator.ifms.utils.T;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;

//领料作业列表
public class AcquisitionManageActivity extends BaseActivity implements View.OnClickListener {

    private EditText content;
    private ListView listView;
    private RefreshLayout refreshLayout;
    private CommonAdapter<StoreDraw> commonAdapter;
    private List<StoreDraw> data = new ArrayList<>();
    /**
     * 1-based number of the last page loaded with a code-0 reply; requests in flight never change
     * it.
     */
    private int page = 1;
    private TextView btn_search;
    /**
     * Request code used by both row actions, so onActivityResult handles their results the same
     * way.
     */
    private static final int ADD = 1002;//增加


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acquisition_manage);
        // Registers the Event handler below; Bean events posted before this call are not delivered
        // to it.
        EventBus.getDefault().register(this);

        setCustomActionBar();
        setTitle("领料作业");

        // initView runs first because initList needs refreshLayout.
        initView();
        initList();
    }

    private void initView() {
        scan.setVisibility(View.INVISIBLE);
        add.setVisibility(View.INVISIBLE);

        content = findViewById(R.id.content);
        content.setHint("输入领料单号、订单号搜索");
        // The search key rebuilds the list and reloads page 1 with the current text; other editor
        // actions return false.
        content.setOnEditorActionListener((tv, actionId, event) -> {

            if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                initList();

                KeyboardUtils.hideSoftInput(this);//关闭键盘

                return true;
            }
            return false;
        });
        refreshLayout = findViewById(R.id.refresh);
    }


    /**
     * Sets the refresh listeners, builds a new adapter over data and calls autoRefresh, which
     * fires the refresh listener and loads page 1.
     */
    private void initList() {
        refresh();
        listView = findViewById(R.id.list);
        commonAdapter = new CommonAdapter<StoreDraw>(this, data, R.layout.item_acquisition_manage) {
            @Override
            public void convert(ViewHolder holder, StoreDraw bean) {

                holder.setText(R.id.order_num, MyStringUtils.isNull("领料单号：", bean.getId(), ""));
                holder.setText(R.id.tvErpOrder, MyStringUtils.isNull("NC订单号：", bean.getErpId(), ""));
                holder.setText(R.id.tvMaterialId, MyStringUtils.isNull("产品编号：", bean.getMaterialCode(), ""));
                holder.setText(R.id.tvMaterialName, MyStringUtils.isNull("产品名称：", bean.getMaterialName(), ""));
                holder.setText(R.id.tvWorkshop, MyStringUtils.isNull("生产部门：", bean.getWorkDeptName(), ""));
                holder.setText(R.id.tvOrderDate, MyStringUtils.isNull("订单日期：", bean.getCreateTime(), ""));
                holder.setText(R.id.ok_status, MyStringUtils.isNull(bean.getDrawStatusName(), ""));

                // The background is set only when both erpId and status are present; codes "0" to
                // "4" map to drawables, and any other code leaves the background as it was.
                if (bean.getErpId() != null && bean.getDrawStatus() != null) {
                    switch (bean.getDrawStatus()) {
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
                //新增
                holder.setOnClickListener(R.id.llAdd, v -> {
                    // The row goes to the next screen through the OverallFinal singleton; only the
                    // detail action also passes intent extras.
                    OverallFinal.getInstance().setModel(bean);
                    startActivityForResult(new Intent(AcquisitionManageActivity.this, AcDeliverActivity.class), ADD);
                });

                //详情
                holder.setOnClickListener(R.id.llList, v -> {
                    OverallFinal.getInstance().setModel(bean);
                    // Passes the row's erpId as "erpCode" and the flag "AcOut", alongside the
                    // stored model.
                    startActivityForResult(new Intent(AcquisitionManageActivity.this, AcDeliverConfirmActivity.class)
                            .putExtra("erpCode", bean.getErpId())
                            .putExtra("flag", "AcOut"), ADD);
                });
                // llAdd and llList are each hidden when T.haveRole is false for their permission
                // string.
                if (!T.haveRole("wms:product:draw:receive:add")) {
                    holder.setVisible(R.id.llAdd, false);
                }
                if (!T.haveRole("wms:product:draw:receive:list")) {
                    holder.setVisible(R.id.llList, false);
                }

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
     * b is true for load-more, which requests the next page. b is false for refresh, which requests
     * page 1 and replaces the list. The page counter is updated only when the request succeeds.
     */
    private void getList(boolean b) {
        // Refresh always asks for page 1. Example: with page 2, a load-more requests 3; on code 0
        // page becomes 3, while a failed reply leaves page at 2, so the next load-more asks for 3
        // again.
        final int reqPage = b ? page + 1 : 1;


        String search = content.getText().toString();
        JSONObject json = new JSONObject();
        json.put("searchValue", search);
        json.put("orderType", "0");
        // The object returned here for json and reqPage is the body posted below.
        JSONObject object = MyHttpUtil.getJsonObjWithPage(json, reqPage);
        DataManager dataManager = new DataManager(this);
        Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://api.example/a/api/wms/storedraw/list", object.toString());
        observable.subscribe(new HttpSubscriber<String>() {
            @Override
            public void onNext(String s) {
                // Both indicators are stopped on every reply, whatever the code.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                BaseResponsePage<StoreDraw> baseResponse = JSONObject.parseObject(s, new TypeReference<BaseResponsePage<StoreDraw>>() {
                });
                if (baseResponse.getCode() == 0) {
                    page = reqPage;
                    List<StoreDraw> list = baseResponse.getData().getList();

                    if (b) {
                        // page was just set to reqPage, so this appends only when the server's
                        // pageNum equals the page that was requested.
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
                }
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == ADD) {
                refreshLayout.autoRefresh();
            }
        }
    }

    /**
     * MAIN thread mode delivers the event on the UI thread, so the refresh layout can be touched
     * here; a Bean with any other name is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(Bean bean) {
        if ("跳转" .equals(bean.getName())) {
            refreshLayout.autoRefresh();
        }
    }

    @Override
    public void onClick(View v) {


    }
}
