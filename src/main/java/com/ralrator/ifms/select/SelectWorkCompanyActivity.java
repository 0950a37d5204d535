/*
 * A searchable, paged list of work teams to pick from. The optional factory filter comes from the
 * launching Intent. initView must run before initList, which calls autoRefresh; that runs
 * getList(false) for page 1, and pulling up runs getList(true). Both share the page counter and
 * the data list with the adapter. A tap stores the chosen WorkCompany in OverallFinal's setMode3
 * slot and finishes with RESULT_OK and no Intent data.
 */
package com.ralrator.ifms.select;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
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

//选择作业队伍
public class SelectWorkCompanyActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Backing list shared with the adapter; it is changed in place before notifyDataSetChanged.
     */
    private List<WorkCompany> data = new ArrayList<>();
    private CommonAdapter<WorkCompany> commonAdapter;
    private ListView listView;
    private EditText content;
    private RefreshLayout refreshLayout;
    /**
     * One-based number of the page last requested. A load-more raises it, and server errors or
     * transport failures lower it again.
     */
    private int page = 1;
    private String factoryCode,searchFactory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_work_company);
        setCustomActionBar();
        setTitle("选择作业队伍");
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
        searchFactory = getIntent().getStringExtra("searchFactory");
    }


    private void initList() {
        refresh();
        listView = findViewById(R.id.list);
        // A row shows the team name, or the caption "作业队伍" when the name is blank.
        commonAdapter = new CommonAdapter<WorkCompany>(this, data, R.layout.item_text) {
            @Override
            public void convert(ViewHolder holder, WorkCompany bean) {
                holder.setText(R.id.tv, StringUtils.isTrimEmpty(bean.getTeamName()) ? "作业队伍" : bean.getTeamName());
            }
        };
        listView.setAdapter(commonAdapter);
        refreshLayout.autoRefresh();
        //条目单击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                WorkCompany listBean = data.get(position);
                // The team is passed back through setMode3, a different holder slot from the one
                // the stock and warehouse pickers use.
                OverallFinal.getInstance().setMode3(listBean);
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    private void refresh() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                getList(false);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                getList(true);
            }
        });
    }

    /**
     * Pull-down resets to page 1 and pull-up advances one page before the request is built.
     */
    private void getList(boolean isLoadMore) {
        if (isLoadMore) {
            page++;
        } else {
            page = 1;
        }
        // Rollbacks below apply only while page still equals this snapshot, so a newer refresh or
        // load-more is not undone by a late callback.
        final int requestPage = page;
        String search = content.getText().toString();
        JSONObject json = new JSONObject();
        try {
            json.put("searchValue", search);
            // A blank or absent factory filter is sent as an empty string; the search text is sent
            // as typed.
            json.put("searchFactory", StringUtils.isTrimEmpty(searchFactory) ? "" : searchFactory);
            JSONObject  object = MyHttpUtil.getJsonObjWithPage(json, page);
            DataManager dataManager = new DataManager(this);
            Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://wms-test.example/a/api/basedata/team/list", object.toString());
            observable.subscribe(new HttpSubscriber<String>() {
                @Override
                public void onNext(String s) {
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    BaseResponsePage<WorkCompany> baseResponse = JSONObject.parseObject(s, new TypeReference<BaseResponsePage<WorkCompany>>() {
                    });
                    if (baseResponse.getCode() == 0) {
                        List<WorkCompany> list = baseResponse.getData().getList();
                        if (isLoadMore) {
                            // Rows are appended only when the server's pageNum matches the current
                            // page. Otherwise they are dropped and page is left as it is.
                            if (baseResponse.getData().getPageNum() == page) {
                                data.addAll(list);
                            }
                        } else {
                            // A refresh replaces everything and scrolls back to the top.
                            data.clear();
                            data.addAll(list);
                            listView.setSelection(0);
                        }
                        commonAdapter.notifyDataSetChanged();
                    } else {
                        // On an error code, a load-more's page advance is undone before the
                        // message is shown, so the next pull-up requests the same page again.
                        if (isLoadMore && page == requestPage) {
                            page--;
                        }
                        ToastUtils.showLong(baseResponse.getMsg());
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    // A transport failure undoes this request's page advance when it is still the
                    // latest, then stops both indicators.
                    if (isLoadMore && page == requestPage) {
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

    @Override
    public void onClick(View v) {
        // The keyboard is hidden first, then initList rebuilds the adapter and reloads page 1 with
        // the typed search text.
        if (v.getId() == R.id.btn_search) {
            KeyboardUtils.hideSoftInput(this);
            initList();
        }

    }
}
