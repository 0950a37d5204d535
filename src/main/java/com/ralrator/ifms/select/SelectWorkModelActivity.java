/*
 * Shows a searchable, paged list of work models fetched from the server and returns the one the
 * user taps. onCreate runs initView, which reads the date and searchFactory filters from the
 * starting intent, before initList, which needs refreshLayout. initList registers the refresh and
 * load-more listeners, binds the adapter to the shared data list and calls autoRefresh, which runs
 * getList(false) for page 1. Scrolling to the end runs getList(true) for the next page. A tap
 * stores the chosen WorkModel in the OverallFinal singleton and finishes with RESULT_OK.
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
import com.ralrator.ifms.models.WorkModel;
import com.ralrator.ifms.net.DataManager;
import com.ralrator.ifms.net.HttpSubscriber;
import com.ralrator.ifms.utils.MyHttpUtil;
import com.ralrator.ifms.utils.OverallFinal;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

public class SelectWorkModelActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The adapter's backing list: a refresh replaces its contents and a load-more appends to it,
     * so a clicked row's position indexes straight into it.
     */
    private List<WorkModel> data = new ArrayList<>();
    private CommonAdapter<WorkModel> commonAdapter;
    private ListView listView;
    private EditText content;
    private RefreshLayout refreshLayout;
    /**
     * The page most recently requested, starting at 1; getList moves it before sending, so while a
     * response is pending it already holds that response's page.
     */
    private int page = 1;
    /**
     * Intent extras sent as filters on every request; a blank searchFactory is sent as an empty
     * string.
     */
    private String date;
    private String searchFactory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_work_model);
        setCustomActionBar();
        setTitle("选择作业模式");
        initView();
        initList();
    }

    private void initView() {
        add.setVisibility(View.INVISIBLE);
        scan.setVisibility(View.INVISIBLE);
        findViewById(R.id.btn_search).setOnClickListener(this);
        content = findViewById(R.id.content);
        refreshLayout = findViewById(R.id.refresh);
        date = getIntent().getStringExtra("date");
        searchFactory = getIntent().getStringExtra("searchFactory");
    }

    private void initList() {
        // The listeners must be in place before autoRefresh below fires, since autoRefresh reaches
        // getList only through onRefresh.
        refresh();
        listView = findViewById(R.id.list);
        commonAdapter = new CommonAdapter<WorkModel>(this, data, R.layout.item_work_model) {
            @Override
            public void convert(ViewHolder holder, WorkModel bean) {
                // A blank rateName shows the placeholder text; otherwise name and number are
                // joined, e.g. rateName "A" and rateNum 3 give "A---3".
                holder.setText(R.id.tv_work_model, StringUtils.isTrimEmpty(bean.getRateName()) ? "作业模式" : bean.getRateName() + "---" + bean.getRateNum());
            }
        };
        listView.setAdapter(commonAdapter);
        refreshLayout.autoRefresh();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                WorkModel listBean = data.get(position);
                // The selection goes back through the OverallFinal singleton, not the result
                // intent, so the caller only gets RESULT_OK.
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
     * b is true for load-more, which advances page, and false for a refresh, which resets it to 1.
     */
    private void getList(boolean b) {
        if (b) {
            page++;
        } else {
            page = 1;
        }
        // Captures the page this request is for, so a failure can tell whether a newer request has
        // moved page since.
        final int requestPage = page;
        String search = content.getText().toString();
        JSONObject json = new JSONObject();
        try {
            json.put("searchValue", search);
            json.put("date", date);
            json.put("searchFactory", StringUtils.isTrimEmpty(searchFactory) ? "" : searchFactory);
            JSONObject object = MyHttpUtil.getJsonObjWithPage(json, page);
            DataManager dataManager = new DataManager(this);
            Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://test.example/a/api/basedata/teamRate/getRatelist", object.toString());
            observable.subscribe(new HttpSubscriber<String>() {
                @Override
                public void onNext(String s) {
                    // One callback serves both gestures, so both spinners are stopped whichever
                    // one started the request.
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    BaseResponsePage<WorkModel> baseResponse = JSONObject.parseObject(s, new TypeReference<BaseResponsePage<WorkModel>>() {
                    });
                    if (baseResponse.getCode() == 0) {
                        List<WorkModel> list = baseResponse.getData().getList();
                        if (b) {
                            // Appends only when the server's pageNum matches the current page, so
                            // a late response for an earlier page is not added twice.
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
                        if (b && page == requestPage) {
                            page--;
                        }
                        ToastUtils.showLong(baseResponse.getMsg());
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    // Undoes this request's increment only if page is unchanged, e.g. page 2 → 3
                    // fails → back to 2, so the next load-more asks for page 3 again.
                    if (b && page == requestPage) {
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
        if (v.getId() == R.id.btn_search) {
            KeyboardUtils.hideSoftInput(this);
            // Rebuilding the list resets the adapter and listeners and calls autoRefresh, which
            // fetches page 1 with the new search text.
            initList();
        }
    }
}
