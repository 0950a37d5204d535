/*
 * Lists the brand or origin dictionary entries for one material, chosen by the "materialId" intent
 * extra, and returns the tapped entry through the OverallFinal singleton with RESULT_OK. Data
 * comes only from pull-to-refresh, which starts once automatically; load-more is disabled, so
 * every successful response replaces the whole list.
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

public class SelectOriginByMaterialActivity extends BaseActivity{

    private RefreshLayout refreshLayout;
    private ListView listView;
    private CommonAdapter<Dictionary> commonAdapter;
    private List<Dictionary> data = new ArrayList<>();
    /**
     * Sent as the only request field, so the server returns the entries for this material alone.
     */
    private String materialId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_origin_by_material);
        setCustomActionBar();
        setTitle("品牌/产地");

        initView();
        initList();
    }

    private void initView(){
        scan.setVisibility(View.INVISIBLE);
        add.setVisibility(View.INVISIBLE);

        refreshLayout = findViewById(R.id.refresh);
        materialId = getIntent().getStringExtra("materialId");
    }

    private void initList(){
        // Registering the refresh listener first lets the autoRefresh call below perform the
        // initial load.
        refresh();
        listView = findViewById(R.id.list);
        commonAdapter = new CommonAdapter<Dictionary>(this, data, R.layout.item_text) {

            @Override
            public void convert(ViewHolder holder, Dictionary bean) {
                // Rows with a blank or whitespace label show fixed placeholder text instead.
                holder.setText(R.id.tv, StringUtils.isTrimEmpty(bean.getDictLabel())?"无仓库名":bean.getDictLabel());
            }
        };

        listView.setAdapter(commonAdapter);
        refreshLayout.autoRefresh();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Dictionary listBean = data.get(position);
                // The chosen Dictionary entry is left in OverallFinal for the caller to read after
                // RESULT_OK.
                OverallFinal.getInstance().setModel(listBean);
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    private void refresh(){
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
               getList();
            }
        });
        // No paging here: the full entry list comes back in one response.
        refreshLayout.setEnableLoadMore(false);
    }

    private void getList(){
        JSONObject json = new JSONObject();
        try {
            json.put("materialId", materialId);

            DataManager dataManager = new DataManager(SelectOriginByMaterialActivity.this);
            Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://test-server.example/a//api/basedata/material/selectMaterialOriginDict", json.toString());
            observable.subscribe(new HttpSubscriber<String>() {
                @Override
                public void onNext(String s) {
                    // The refresh indicator is stopped before the response code is checked, so it
                    // also ends on a server error.
                    refreshLayout.finishRefresh();
                    BaseResponseObject<List<Dictionary>> baseResponse = JSONObject.parseObject(s, new TypeReference<BaseResponseObject<List<Dictionary>>>() { });
                    if(baseResponse.getCode()==0){
                        List<Dictionary> list = baseResponse.getData();
                        // A successful response replaces the list and scrolls to the first row.
                        data.clear();
                        data.addAll(list);
                        listView.setSelection(0);
                        commonAdapter.notifyDataSetChanged();
                    }else{
                        // A non-zero code leaves the current rows as they are and only shows the
                        // server's message.
                        ToastUtils.showLong(baseResponse.getMsg());
                    }
                }
            });
        } catch (JSONException e) {
            // A JSON error is only logged, and the request is never sent.
            e.printStackTrace();
        }
    }
}
