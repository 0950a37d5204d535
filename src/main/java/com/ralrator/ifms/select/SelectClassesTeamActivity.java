/*
 * Lets the user pick one team from a paged, searchable list and hands the choice back to the
 * calling screen. The factory code passed in the intent is sent as a filter. Pull-to-refresh calls
 * getList(false) and load-more calls getList(true). Both post the search text, factory code and
 * page, then rebuild or extend the shared data list behind the adapter. Tapping a row stores the
 * item in the OverallFinal singleton and finishes with RESULT_OK, so the caller reads the
 * selection from the singleton, not from an intent extra.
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
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.ralrator.ifms.BaseActivity;
import com.ralrator.ifms.CommonAdapter;
import com.ralrator.ifms.R;
import com.ralrator.ifms.ViewHolder;
import com.ralrator.ifms.models.BaseResponsePage;
import com.ralrator.ifms.models.WorkCompany;
import com.ralrator.ifms.net.DataManager;
import com.ralrator.ifms.net.HttpSubscriber;
import com.ralrator.ifms.utils.MyHttpUtil;
import com.ralrator.ifms.utils.OverallFinal;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

public class SelectClassesTeamActivity extends BaseActivity implements View.OnClickListener {

    private EditText content;
    private ListView listView;

    private RefreshLayout refreshLayout;
    private CommonAdapter<WorkCompany> commonAdapter;
    /**
     * Backing list shared with the adapter; it is changed in place and followed by
     * notifyDataSetChanged, so it must not be reassigned.
     */
    private List<WorkCompany> data = new ArrayList<>();
    /**
     * Last page requested: reset to 1 on refresh and incremented before each load-more.
     */
    private int page = 1;
    /**
     * Filter sent with every request; getStringExtra yields null when the caller passes none.
     */
    private String factoryCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_classes);
        setCustomActionBar();
        setTitle("班组");
        initView();
        initList();
    }

    private void initView() {
        add.setVisibility(View.INVISIBLE);
        scan.setVisibility(View.INVISIBLE);

        findViewById(R.id.btn_search).setOnClickListener(this);
        content = findViewById(R.id.content);
        refreshLayout = findViewById(R.id.refresh);
        factoryCode = getIntent().getStringExtra("factoryCode");
    }

    private void initList() {
        // Listeners are registered before autoRefresh below so that the automatic refresh reaches
        // getList.
        refresh();
        listView = findViewById(R.id.list);
        commonAdapter = new CommonAdapter<WorkCompany>(this, data, R.layout.item_text) {
            @Override
            public void convert(ViewHolder holder, WorkCompany bean) {
                // Rows with a blank team name show a fixed placeholder label instead of an empty
                // line.
                holder.setText(R.id.tv, StringUtils.isTrimEmpty(bean.getTeamName()) ? "作业队伍" : bean.getTeamName());
            }
        };
        listView.setAdapter(commonAdapter);

        // First load goes through the refresh listener, i.e. getList(false) with page 1.
        refreshLayout.autoRefresh();

        listView.setOnItemClickListener((parent, view, position, id) -> {
            WorkCompany listBean = data.get(position);
            // The result travels through the singleton; the caller must read it after receiving
            // RESULT_OK.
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
        // Page bookkeeping happens before the request: after two load-mores page is 3, and a
        // pull-to-refresh sets it back to 1.
        if (b) {
            page++;
        } else {
            page = 1;
        }

        String search = content.getText().toString();
        // Records the page this call asked for. The error branch compares against it so that a
        // failed load-more only rolls back its own increment.
        final int requestPage = page;

        JSONObject classJson = new JSONObject();
        try {
            classJson.put("searchValue", search);
            classJson.put("factoryCode", factoryCode);
            classJson = MyHttpUtil.getJsonObjWithPage(classJson, page);

            DataManager dataManager = new DataManager(this);
            Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://server.example/a/api/basedata/team/list", classJson.toString());
            observable.subscribe(new HttpSubscriber<String>() {
                @Override
                public void onNext(String s) {
                    // Both spinners are stopped on every response, whichever kind of request it
                    // was, before the body is parsed.
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();

                    BaseResponsePage<WorkCompany> baseResponse = JSONObject.parseObject(s, new TypeReference<BaseResponsePage<WorkCompany>>() {
                    });
                    if (baseResponse.getCode() == 0) {
                        List<WorkCompany> list = baseResponse.getData().getList();
                        if (b) {
                            // A load-more result is appended only when the server's page number
                            // equals the current page. For example, a page-2 response that arrives
                            // after a refresh has reset page to 1 is dropped.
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
                        // A failed load-more moves page back, e.g. from 3 to 2, so the next
                        // load-more asks for 3 again. It does this only if no later request has
                        // changed page since.
                        if (b && page == requestPage) {
                            page--;
                        }
                        ToastUtils.showLong(baseResponse.getMsg());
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
            KeyboardUtils.hideSoftInput(this);
            // Search re-runs initList. That recreates the adapter over the same data list,
            // registers the listeners again and auto-refreshes, so the new text is sent with page
            // 1.
            initList();
        }
    }
}
