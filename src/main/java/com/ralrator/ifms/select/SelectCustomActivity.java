/*
 * Lets the user choose a customer from a paged, searchable list, or choose none, and returns the
 * choice to the caller. Pull-to-refresh and load-more both go through getList, which posts the
 * search text and page and either replaces or extends the shared data list behind the adapter.
 * Each successful refresh puts a synthetic first row ahead of the server results. Selecting that
 * row blanks its code and name before the record is stored. The chosen record is placed in the
 * OverallFinal singleton and the activity finishes with RESULT_OK.
 */
package com.ralrator.ifms.select;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.ixvinor.util.DeviceUtil;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.ralrator.ifms.BaseActivity;
import com.ralrator.ifms.CommonAdapter;
import com.ralrator.ifms.R;
import com.ralrator.ifms.ViewHolder;
import com.ralrator.ifms.models.BaseResponsePage;
import com.ralrator.ifms.models.SelectCustom;
import com.ralrator.ifms.net.DataManager;
import com.ralrator.ifms.net.HttpSubscriber;
import com.ralrator.ifms.utils.MyHttpUtil;
import com.ralrator.ifms.utils.OverallFinal;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

public class SelectCustomActivity extends BaseActivity implements View.OnClickListener {

    private EditText content;
    private ListView listView;
    private RefreshLayout refreshLayout;
    private CommonAdapter<SelectCustom> commonAdapter;
    /**
     * Backing list of the adapter. After a successful refresh, index 0 is the synthetic
     * clear-selection entry, so server rows start at index 1.
     */
    private List<SelectCustom> data = new ArrayList<>();
    /**
     * Last page requested; getList resets it to 1 on refresh and increments it for load-more.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_material);
        setCustomActionBar();
        setTitle("选择客户");
        initView();
        initList();
    }

    private void initView() {
        add.setVisibility(View.INVISIBLE);
        scan.setVisibility(View.INVISIBLE);

        findViewById(R.id.btn_search).setOnClickListener(this);
        content = findViewById(R.id.content);
        refreshLayout = findViewById(R.id.refresh);
    }

    private void initList() {
        refresh();
        listView = findViewById(R.id.list);
        commonAdapter = new CommonAdapter<SelectCustom>(SelectCustomActivity.this, data, R.layout.item_select_material) {
            @Override
            public void convert(ViewHolder holder, SelectCustom bean) {
                // Code and name get a prefix when present; blank values show the bare label
                // instead.
                holder.setText(R.id.material_id, StringUtils.isTrimEmpty(bean.getCustomerCode()) ? "客户编码" : "客户编码：" + bean.getCustomerCode());
                holder.setText(R.id.material_name, StringUtils.isTrimEmpty(bean.getCustomerName()) ? "备货客户" : "备货客户：" + bean.getCustomerName());
                // The shared item layout has a specs field that customers don't use, so it is
                // hidden.
                holder.setVisible(R.id.tvSpecs, false);
            }
        };

        listView.setAdapter(commonAdapter);
        // First load runs through the refresh listener as getList(false).
        refreshLayout.autoRefresh();
        listView.setOnItemClickListener((parent, view, position, id) -> {
            SelectCustom listBean = data.get(position);
            // The synthetic row is recognised by its sentinel code. Its fields are blanked on that
            // same object, so the caller receives an empty code and name, meaning no customer.
            if ("请选择".equals(listBean.getCustomerCode())) {
                listBean.setCustomerCode("");
                listBean.setCustomerName("");
            }

            OverallFinal.getInstance().setModel(listBean);
            setResult(Activity.RESULT_OK);
            finish();
        });
    }

    private void refresh() {
        refreshLayout.setOnRefreshListener(refreshLayout -> getList(false));
        refreshLayout.setOnLoadMoreListener(refreshLayout -> getList(true));
    }

    ///获取列表数据
    private void getList(boolean b) {
        // Page is updated before the request: a refresh resets it to 1, and a load-more moves it
        // from, say, 1 to 2.
        if (b) {
            page++;
        } else {
            page = 1;
        }
        String search = content.getText().toString();

        JSONObject json = new JSONObject();
        try {
            json.put("searchValue", search);
            // Adds the paging fields for the current page to the request body.
            json = MyHttpUtil.getJsonObjWithPage(json, page);
            DataManager dataManager = new DataManager(this);
            Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://server.example/a//api/basedata/customer/list", json.toString());
            observable.subscribe(new HttpSubscriber<String>() {
                @Override
                public void onNext(String s) {
                    // Both indicators stop before parsing, for refreshes and load-mores alike.
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    BaseResponsePage<SelectCustom> baseResponse = JSONObject.parseObject(s, new TypeReference<BaseResponsePage<SelectCustom>>() {
                    });
                    if (baseResponse.getCode() == 0) {
                        List<SelectCustom> list = baseResponse.getData().getList();

                        if (b) {
                            // A load-more result is appended only when the server echoes the
                            // current page number; otherwise it is ignored.
                            if (baseResponse.getData().getPageNum() == page) {
                                data.addAll(list);
                            }
                        } else {
                            data.clear();
                            // The sentinel row is rebuilt on every successful refresh, so it sits
                            // at position 0 ahead of the page-1 results.
                            SelectCustom bean = new SelectCustom();
                            bean.setCustomerCode("请选择");
                            bean.setCustomerName("空--选择此项客户将置空");
                            data.add(bean);
                            data.addAll(list);
                            listView.setSelection(0);
                        }
                        commonAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.showLong(baseResponse.getMsg());
                        refreshLayout.finishRefresh();
                        // A failed load-more undoes its increment, e.g. page 3 back to 2, so the
                        // next load-more requests the same page again.
                        if (b) {
                            page--;
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_search) {
            DeviceUtil.hideKeyBoard(content, this);
            // Search reuses the refresh path: autoRefresh calls getList(false) with the new text.
            // That starts at page 1 and rebuilds the sentinel row.
            refreshLayout.autoRefresh();
        }
    }
}
