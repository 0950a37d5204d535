/*
 * Lets the user pick a dictionary entry of the type named by the dictType Intent extra, under a
 * title that also comes from the Intent. The whole list loads in one request with load-more turned
 * off. Each refresh calls getList, which posts the search text and dictType, keeps a subset of the
 * entries and replaces the shared data list. A tap stores the entry in the OverallFinal singleton
 * and finishes with RESULT_OK.
 */
package com.ralrator.ifms.select;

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
import com.ralrator.ifms.models.BaseResponseObject;
import com.ralrator.ifms.models.Dictionary;
import com.ralrator.ifms.net.DataManager;
import com.ralrator.ifms.net.HttpSubscriber;
import com.ralrator.ifms.utils.OverallFinal;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

public class SelectMakeOutDictionaryActivity extends BaseActivity implements View.OnClickListener {
    private CommonAdapter<Dictionary> commonAdapter;

    private EditText content;
    private RefreshLayout refreshLayout;
    private ListView listView;

    private List<Dictionary> data = new ArrayList<>();
    /**
     * Both are filled from Intent extras in onCreate and initView; dictType is sent again on every
     * request.
     */
    private String title,dictType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_stock_status);
        setCustomActionBar();
        // Read before initView so that the action bar shows the caller's title.
        title=getIntent().getStringExtra("title");
        setTitle(title);
        initView();
        initList();
    }

    private void initView() {
        add.setVisibility(View.INVISIBLE);
        scan.setVisibility(View.INVISIBLE);
        findViewById(R.id.btn_search).setOnClickListener(this);
        content = findViewById(R.id.content);
        refreshLayout=findViewById(R.id.refresh);
        dictType=getIntent().getStringExtra("dictType");
    }

    private void initList() {
        refresh();
        listView = findViewById(R.id.list);
        commonAdapter = new CommonAdapter<Dictionary>(this, data, R.layout.item_text) {
            @Override
            public void convert(ViewHolder helper, Dictionary bean) {
                helper.setText(R.id.tv, StringUtils.isTrimEmpty(bean.getDictLabel()) ? "无仓库名" : bean.getDictLabel());
            }
        };
        listView.setAdapter(commonAdapter);
        // autoRefresh starts the first request; later ones come from a pull-down or from the
        // search button.
        refreshLayout.autoRefresh();

        listView.setOnItemClickListener((parent, view, position, id) -> {
            Dictionary listBean = data.get(position);
            OverallFinal.getInstance().setModel(listBean);
            setResult(RESULT_OK);
            finish();

        });
    }

    private void refresh() {
        refreshLayout.setOnRefreshListener(refreshLayout -> getList());
        // The request has no paging, so load-more stays off and each reply is the full matching
        // set.
        refreshLayout.setEnableLoadMore(false);
    }

    private void getList() {
        String search = content.getText().toString();
        JSONObject js = new JSONObject();
        try {
            js.put("searchValue",search);
            js.put("dictType",dictType);

            DataManager manager = new DataManager(this);
            Observable<String> blog = manager.loadPostJsonInfoWithJson("http://test.ifms.example/a/api/system/dict/data/list", js.toString());
            blog.subscribe(new HttpSubscriber<String>() {
                @Override
                public void onNext(String s) {
                    refreshLayout.finishRefresh();
                    BaseResponseObject<List<Dictionary>> responseBody = JSONObject.parseObject(s, new TypeReference<BaseResponseObject<List<Dictionary>>>() {

                    });
                    // On code 0 the rows are replaced after filtering; any other code only shows
                    // the server message and leaves the current rows.
                    if(responseBody.getCode() == 0) {
                        List<Dictionary> listAll =responseBody.getData();
                        // keep only the entries whose label contains "领用"
                        List<Dictionary> list=new ArrayList<>();
                        // Example: if the server returns five entries for the search and two of
                        // their labels contain the text, data ends up with those two, in server
                        // order.
                        for (Dictionary d:listAll){
                            if (d.getDictLabel().contains("领用")){
                                list.add(d);
                            }
                        }
                        data.clear();
                        data.addAll(list);
                        // Scrolls to the top because the content was swapped wholesale.
                        listView.setSelection(0);
                        commonAdapter.notifyDataSetChanged();
                    }else {
                        ToastUtils.showLong(responseBody.getMsg());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btn_search) {
            // Search rebuilds the adapter and listeners over the same data list, runs a new
            // autoRefresh with the current text, then hides the keyboard.
            initList();
            KeyboardUtils.hideSoftInput(this);
        }
    }
}
