/*
 * Lets the user pick a company from a paged, searchable list and returns it to the caller.
 * Pull-to-refresh calls getList(false) and load-more calls getList(true). Each call posts the
 * search text, a fixed status filter and the page, then replaces or extends the shared data list
 * behind the adapter. Tapping a row stores the record in the OverallFinal singleton and finishes
 * with RESULT_OK. The search button hides the keyboard and triggers a refresh again.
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
import com.ralrator.ifms.models.SelectFactory;
import com.ralrator.ifms.net.DataManager;
import com.ralrator.ifms.net.HttpSubscriber;
import com.ralrator.ifms.utils.MyHttpUtil;
import com.ralrator.ifms.utils.OverallFinal;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

public class SelectFactoryActivity extends BaseActivity implements View.OnClickListener {

    private EditText content;
    private ListView listView;
    private RefreshLayout refreshLayout;
    private CommonAdapter<SelectFactory> commonAdapter;
    /**
     * Backing list shared with the adapter; it is changed in place, then notifyDataSetChanged
     * redraws the rows.
     */
    private List<SelectFactory> data = new ArrayList<>();
    /**
     * Last page requested: 1 after a refresh, one higher after each load-more.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_factory);
        setCustomActionBar();
        setTitle("选择公司");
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
        commonAdapter = new CommonAdapter<SelectFactory>(this, data, R.layout.item_text) {
            @Override
            public void convert(ViewHolder holder, SelectFactory bean) {
                // A blank company name shows a fixed placeholder label instead of an empty row.
                holder.setText(R.id.tv, StringUtils.isTrimEmpty(bean.getWorksName()) ? "无公司名" : bean.getWorksName());
            }
        };
        listView.setAdapter(commonAdapter);
        // The initial load goes through the refresh listener, i.e. getList(false) with page 1.
        refreshLayout.autoRefresh();

        listView.setOnItemClickListener((parent, view, position, id) -> {
            SelectFactory listBean = data.get(position);
            // The caller reads the chosen company from the singleton after getting RESULT_OK.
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
        // Page is set before building the request: a refresh forces 1, and a load-more turns, for
        // example, 2 into 3.
        if (b) {
            page++;
        } else {
            page = 1;
        }

        String search = content.getText().toString();

        JSONObject classJson = new JSONObject();
        try {
            classJson.put("searchValue", search);
            // The status filter is sent as the string "0" on every request, alongside the search
            // text.
            classJson.put("status", "0");
            // Adds paging fields for the current page to the request body.
            classJson = MyHttpUtil.getJsonObjWithPage(classJson, page);
            DataManager dataManager = new DataManager(this);
            Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://server.example/a/api/basedata/works/list", classJson.toString());
            observable.subscribe(new HttpSubscriber<String>() {
                @Override
                public void onNext(String s) {
                    // Both indicators stop on every response before parsing, so neither spinner
                    // hangs on an error code.
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    BaseResponsePage<SelectFactory> baseResponse = JSONObject.parseObject(s, new TypeReference<BaseResponsePage<SelectFactory>>() {
                    });
                    if (baseResponse.getCode() == 0) {
                        List<SelectFactory> list = baseResponse.getData().getList();

                        if (b) {
                            // A load-more result is appended only when its page number matches the
                            // current page, which drops late replies from earlier requests.
                            if (baseResponse.getData().getPageNum() == page) {
                                data.addAll(list);
                            }
                        } else {
                            data.clear();
                            data.addAll(list);
                            // After a refresh replaces the rows, the list scrolls back to the top.
                            listView.setSelection(0);
                        }
                        commonAdapter.notifyDataSetChanged();
                    } else {
                        if (b) {
                            // A failed load-more rolls page back, e.g. 3 to 2, so the next
                            // load-more asks for page 3 again.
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
            DeviceUtil.hideKeyBoard(content, this);
            // Search goes through the refresh listener, so it runs getList(false) with the new
            // text from page 1.
            refreshLayout.autoRefresh();
        }
    }
}
