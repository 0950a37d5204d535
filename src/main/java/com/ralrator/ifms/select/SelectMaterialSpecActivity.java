/*
 * Lists the specs of one material, chosen by the "materialId" intent extra, and returns the tapped
 * spec through the OverallFinal singleton with RESULT_OK. Data is fetched only through
 * pull-to-refresh, which starts once automatically; load-more is disabled, so each response
 * replaces the whole list.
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
import com.ralrator.ifms.models.MaterialSpec;
import com.ralrator.ifms.net.DataManager;
import com.ralrator.ifms.net.HttpSubscriber;
import com.ralrator.ifms.utils.OverallFinal;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

public class SelectMaterialSpecActivity extends BaseActivity{

    private RefreshLayout refreshLayout;
    private ListView listView;
    private CommonAdapter<MaterialSpec> commonAdapter;
    private List<MaterialSpec> data = new ArrayList<>();
    /**
     * Sent as the only request field; when the extra is absent it is null.
     */
    private String materialId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_material_spec);
        setCustomActionBar();
        setTitle("规格");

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
        // The refresh listener must be set before autoRefresh below, which triggers the first
        // load.
        refresh();
        listView = findViewById(R.id.list);
        commonAdapter = new CommonAdapter<MaterialSpec>(this, data, R.layout.item_text) {

            @Override
            public void convert(ViewHolder holder, MaterialSpec bean) {
                // A blank or whitespace spec name shows placeholder text instead of an empty row.
                holder.setText(R.id.tv, StringUtils.isTrimEmpty(bean.getSpecName())?"无规格名":bean.getSpecName());
            }
        };

        listView.setAdapter(commonAdapter);
        refreshLayout.autoRefresh();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MaterialSpec listBean = data.get(position);
                // The caller reads the chosen MaterialSpec from OverallFinal after receiving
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
        // With load-more off, the whole spec list arrives in one response and there is no paging.
        refreshLayout.setEnableLoadMore(false);
    }

    private void getList(){
        JSONObject json = new JSONObject();
        try {
            json.put("materialId", materialId);

            DataManager dataManager = new DataManager(SelectMaterialSpecActivity.this);
            // The endpoint is a fixed full address, unlike the list screen, which adds a relative
            // path to a base.
            Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://test-server.example/a//api/basedata/material/selectMaterialSpec", json.toString());
            observable.subscribe(new HttpSubscriber<String>() {
                @Override
                public void onNext(String s) {
                    // The indicator is stopped before parsing, so it also stops when the server
                    // returns an error code.
                    refreshLayout.finishRefresh();
                    BaseResponseObject<List<MaterialSpec>> baseResponse = JSONObject.parseObject(s, new TypeReference<BaseResponseObject<List<MaterialSpec>>>() { });
                    if(baseResponse.getCode()==0){
                        List<MaterialSpec> list = baseResponse.getData();
                        // Each successful response replaces the list and scrolls back to the top.
                        data.clear();
                        data.addAll(list);
                        listView.setSelection(0);
                        commonAdapter.notifyDataSetChanged();
                    }else{
                        ToastUtils.showLong(baseResponse.getMsg());
                    }
                }

                @Override
                public void onError(Throwable e) {
                    refreshLayout.finishRefresh();
                    super.onError(e);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
