/*
 * Lists the specifications available for the material whose materialId arrives in the launching
 * intent, and returns the one the user taps. The list comes in a single unpaged request run
 * through pull-to-refresh, with load-more turned off, and once when the screen opens. A tap puts
 * the chosen Dictionary in the OverallFinal singleton, sets RESULT_OK and finishes.
 */
package com.ralrator.ifms.select;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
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

/**
 * 根据物料选择规格
 */
public class SelectSpecByMaterialActivity extends BaseActivity {

    private ListView listView;
    /**
     * Backing list shared by the adapter and the click handler; getList refills this same instance
     * in place.
     */
    private List<Dictionary> data = new ArrayList();
    private CommonAdapter<Dictionary> commonAdapter;
    private RefreshLayout refreshLayout;
    private String materialId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_spec_by_material);
        setCustomActionBar();
        setTitle("规格");
        initView();
        initList();
    }


    private void initView() {
        scan.setVisibility(View.INVISIBLE);
        add.setVisibility(View.INVISIBLE);
        refreshLayout = findViewById(R.id.refresh);
        // Sent unchanged as materialId in every request.
        materialId = getIntent().getStringExtra("materialId");
    }


    private void initList() {
        // The refresh listener has to exist before autoRefresh is called below, otherwise the
        // first load would not reach getList.
        refresh();
        listView = findViewById(R.id.list);
        commonAdapter = new CommonAdapter<Dictionary>(SelectSpecByMaterialActivity.this, data, R.layout.item_text) {
            @Override
            public void convert(ViewHolder holder, Dictionary bean) {
                // Rows with a blank or whitespace-only label show a fixed placeholder text
                // instead.
                holder.setText(R.id.tv, StringUtils.isTrimEmpty(bean.getDictLabel())? "无仓库名" : bean.getDictLabel());
            }
        };
        listView.setAdapter(commonAdapter);
        refreshLayout.autoRefresh();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Dictionary listBean = data.get(position);
                OverallFinal.getInstance().setModel(listBean);
                setResult(RESULT_OK);
                finish();
            }
        });

    }

    private void refresh() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                getList();
            }
        });
        // The server returns the whole list at once, so there is no next page to fetch.
        refreshLayout.setEnableLoadMore(false);
    }


    /**
     * Every call replaces the whole list. The refresh indicator is stopped in both onNext and
     * onError, so it never keeps spinning after a reply.
     */
    private void getList() {
        JSONObject object = new JSONObject();
        try {
            object.put("materialId", materialId);
            DataManager dataManager = new DataManager(SelectSpecByMaterialActivity.this);
            Observable<String> test = dataManager.loadPostJsonInfoWithJson("http://ifms.example/a//api/basedata/material/selectMaterialSpecDict", object.toString());
            test.subscribe(new HttpSubscriber<String>() {
                @Override
                public void onError(Throwable e) {
                    refreshLayout.finishRefresh();
                    super.onError(e);
                }

                @Override
                public void onNext(String s) {
                    refreshLayout.finishRefresh();
                    // Here data is a plain list of Dictionary entries, not a paged wrapper as in
                    // the other list screens.
                    BaseResponseObject<List<Dictionary>> baseResponse = JSONObject.parseObject(s, new TypeReference<BaseResponseObject<List<Dictionary>>>() {
                    });
                    if (baseResponse.getCode() == 0) {
                        List<Dictionary> list = baseResponse.getData();
                        data.clear();
                        data.addAll(list);
                        listView.setSelection(0);
                        commonAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.showLong(baseResponse.getMsg());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

}
