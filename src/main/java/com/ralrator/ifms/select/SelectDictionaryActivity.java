/*
 * Shows the dictionary entries of one type, named by the intent's dictType, and returns the tapped
 * entry to the caller. The list is fetched in one unpaged request each time the refresh layout
 * refreshes; load-more is turned off. The request sends the search text as a label filter together
 * with the type. When the caller sets isHaveCondition and the type is the product-grade one,
 * entries with one particular label are dropped from the result. The selection is handed back
 * through the OverallFinal singleton with RESULT_OK.
 */
package com.ralrator.ifms.select;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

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
import com.ralrator.ifms.models.BaseResponseObject;
import com.ralrator.ifms.models.Dictionary;
import com.ralrator.ifms.net.DataManager;
import com.ralrator.ifms.net.HttpSubscriber;
import com.ralrator.ifms.utils.OverallFinal;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

public class SelectDictionaryActivity extends BaseActivity implements View.OnClickListener {

    private EditText content;
    private ListView listView;
    private RefreshLayout refreshLayout;
    private CommonAdapter<Dictionary> commonAdapter;
    private List<Dictionary> data = new ArrayList<>();
    /**
     * Type sent with each request. It must be supplied when isHaveCondition is set, because
     * getList then calls equals on it.
     */
    private String dictType;
    private boolean isHaveCondition = false;//表示是否过滤带有 待检品字样的数据
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_stock_status);
        setCustomActionBar();

        // Screen title comes from the caller, so the same screen serves several dictionary types.
        title = getIntent().getStringExtra("title");
        setTitle(title);
        initView();
        initList();
    }

    private void initView() {
        add.setVisibility(View.INVISIBLE);
        scan.setVisibility(View.INVISIBLE);

        findViewById(R.id.btn_search).setOnClickListener(this);
        content = findViewById(R.id.content);
        refreshLayout = findViewById(R.id.refresh);
        dictType = getIntent().getStringExtra("dictType");
        isHaveCondition = getIntent().getBooleanExtra("isHaveCondition", false);
    }

    private void initList() {
        refresh();
        listView = findViewById(R.id.list);
        commonAdapter = new CommonAdapter<Dictionary>(this, data, R.layout.item_text) {
            @Override
            public void convert(ViewHolder holder, Dictionary bean) {
                // A blank label falls back to a fixed placeholder text.
                holder.setText(R.id.tv, StringUtils.isTrimEmpty(bean.getDictLabel()) ? "无仓库名" : bean.getDictLabel());
            }
        };
        listView.setAdapter(commonAdapter);
        refreshLayout.autoRefresh();
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Dictionary listBean = data.get(position);
            OverallFinal.getInstance().setModel(listBean);
            setResult(Activity.RESULT_OK);
            finish();
        });
    }

    private void refresh() {
        refreshLayout.setOnRefreshListener(refreshLayout -> getList());
        // The whole list arrives in one response, so only pull-to-refresh is wired.
        refreshLayout.setEnableLoadMore(false);
    }

    ///获取列表数据
    private void getList() {

        String search = content.getText().toString();

        JSONObject json = new JSONObject();
        // The search text is sent as the label filter even when it is empty.
        json.put("dictLabel", search);
        json.put("dictType", dictType);
        DataManager dataManager = new DataManager(this);
        Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://server.example/a/api/system/dict/data/selectDictDataByType", json.toJSONString());
        observable.subscribe(new HttpSubscriber<String>() {
            @Override
            public void onNext(String s) {
                // The refresh indicator stops before parsing, whatever the outcome.
                refreshLayout.finishRefresh();
                BaseResponseObject<List<Dictionary>> baseResponse = JSONObject.parseObject(s, new TypeReference<BaseResponseObject<List<Dictionary>>>() {
                });
                if (baseResponse.getCode() == 0) {
                    List<Dictionary> list = baseResponse.getData();
                    // Each successful response replaces the list outright; nothing is appended.
                    data.clear();
                    if (isHaveCondition && dictType.equals("sys_product_grade")) {
                        for (Dictionary dataBean : list) {
                            // Each entry's label is compared directly, so filtering needs non-null
                            // labels. Matching entries are skipped; all others are kept in server
                            // order.
                            if (!dataBean.getDictLabel().equals("待检品")) {
                                data.add(dataBean);
                            }
                        }

                    } else {
                        data.addAll(list);
                    }
                    listView.setSelection(0);
                    commonAdapter.notifyDataSetChanged();
                } else {
                    ToastUtils.showLong(baseResponse.getMsg());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_search) {
            // Search re-runs initList: the adapter is recreated over the same list, the listeners
            // are set again, and autoRefresh fetches with the current text.
            initList();
            KeyboardUtils.hideSoftInput(this);
        }
    }
}
