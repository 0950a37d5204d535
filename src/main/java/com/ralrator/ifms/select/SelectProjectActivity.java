/*
 * Shows a searchable, paged list of projects and returns the one the user taps. A pull-to-refresh
 * or a search press runs getList(false), which reloads page 1, and a load-more runs getList(true),
 * which fetches the next page. Both post the search text, the company extra and the page number,
 * then replace or extend the shared data list that the adapter draws from. A tap puts the chosen
 * ProjectInfo in the OverallFinal singleton, sets RESULT_OK and closes the screen.
 */
package com.ralrator.ifms.select;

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
import com.ralrator.ifms.models.ProjectInfo;
import com.ralrator.ifms.net.DataManager;
import com.ralrator.ifms.net.HttpSubscriber;
import com.ralrator.ifms.utils.MyHttpUtil;
import com.ralrator.ifms.utils.OverallFinal;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

public class SelectProjectActivity extends BaseActivity implements View.OnClickListener {


    private ListView listView;
    /**
     * Backing list shared by the adapter and the item click handler; getList clears or appends to
     * this same instance, so the adapter sees every change after notifyDataSetChanged.
     */
    private List<ProjectInfo> data = new ArrayList();
    private CommonAdapter<ProjectInfo> commonAdapter;
    private EditText content;
    private RefreshLayout refreshLayout;
    /**
     * Page last requested: getList(false) sets it to 1, each getList(true) adds one, and a failed
     * load-more takes that step back.
     */
    private int page = 1;
    /**
     * Read from the launching intent's company extra and sent with every list request.
     */
    private String company;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_material);
        setCustomActionBar();
        setTitle("选择项目");
        initView();
        initList();
    }


    private void initView() {
        add.setVisibility(View.INVISIBLE);
        scan.setVisibility(View.INVISIBLE);
        findViewById(R.id.btn_search).setOnClickListener(this);
        content = findViewById(R.id.content);
        refreshLayout = findViewById(R.id.refresh);
        company = getIntent().getStringExtra("company");

    }


    private void initList() {
        // The refresh and load-more listeners must be registered before autoRefresh is called
        // below, so that the automatic refresh reaches getList(false).
        refresh();
        listView = findViewById(R.id.list);
        commonAdapter = new CommonAdapter<ProjectInfo>(SelectProjectActivity.this,  data, R.layout.item_select_project) {
            @Override
            public void convert(ViewHolder holder, ProjectInfo bean) {
                // A blank or whitespace-only field shows its label alone; for example, a project
                // code of P01 shows as 项目编码：P01.
                holder.setText(R.id.tvProjectCategory, StringUtils.isTrimEmpty(bean.getProjectCate())?"项目大类":"项目大类：" + bean.getProjectCate());
                holder.setText(R.id.tvProjectCode, StringUtils.isTrimEmpty(bean.getProjectCode())?"项目编码":"项目编码：" + bean.getProjectCode());
                holder.setText(R.id.tvProjectContent, StringUtils.isTrimEmpty(bean.getProjectName())?"项目名称":"项目名称：" + bean.getProjectName());
            }
        };
        listView.setAdapter(commonAdapter);
        refreshLayout.autoRefresh();

        listView.setOnItemClickListener((parent, view, position, id) -> {
           // The position indexes data directly, because the adapter was built on this same list.
           ProjectInfo listBean = data.get(position);
           OverallFinal.getInstance().setModel(listBean);
           setResult(RESULT_OK);
           finish();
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
     * When b is true the call is a load-more and raises page by one; otherwise it is a refresh and
     * restarts at page 1. The request body is passed through MyHttpUtil.getJsonObjWithPage
     * together with page, and the object it returns is what gets posted.
     */
    private void getList(boolean b) {
        if (b) {
            page++;
        } else {
            page = 1;
        }
        // Captures the page this call asked for, so the failure handlers below can tell whether a
        // later refresh has already reset page.
        final int requestedPage = page;
        String search = content.getText().toString();
        JSONObject object = new JSONObject();
        try {
            object.put("searchValue", search);
            object.put("company", company);
            object = MyHttpUtil.getJsonObjWithPage(object, page);
            DataManager dataManager = new DataManager(SelectProjectActivity.this);
            Observable<String> test = dataManager.loadPostJsonInfoWithJson("http://ifms.example/a//api/basedata/project/list", object.toString());
            test.subscribe(new HttpSubscriber<String>() {
                @Override
                public void onNext(String s) {
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    BaseResponsePage<ProjectInfo> baseResponse = JSONObject.parseObject(s, new TypeReference<BaseResponsePage<ProjectInfo>>() {
                    });
                    if (baseResponse.getCode() == 0) {
                        List<ProjectInfo> list = baseResponse.getData().getList();
                        if (b) {
                            // Drops a load-more reply whose pageNum no longer matches page. For
                            // example, if page 2 was requested and a refresh then reset page to 1,
                            // the late page-2 reply is not appended onto the fresh page-1 list.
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
                        ToastUtils.showLong(baseResponse.getMsg());
                        refreshLayout.finishRefresh();
                        // Rolls back only this call's own increment. If a load-more of page 3
                        // fails, page returns to 2 and the next load-more asks for 3 again; if a
                        // refresh has reset page in the meantime, it is left alone.
                        if (b && page == requestedPage) {
                            page--;
                        }
                    }
                }

                @Override
                public void onError(Throwable e) {
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    if (b && page == requestedPage) {
                        page--;
                    }
                    super.onError(e);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_search:
                DeviceUtil.hideKeyBoard(content, SelectProjectActivity.this);
                // autoRefresh goes through the refresh listener, so a search always restarts at
                // page 1 with the text now in content.
                refreshLayout.autoRefresh();
                break;
        }
    }


}
