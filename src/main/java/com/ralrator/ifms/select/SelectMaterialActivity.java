/*
 * Lets the user pick a product from a paged, searchable list limited to the company of the
 * StockSelectFilter that the caller leaves in the OverallFinal singleton. initView reads that
 * filter. Pull-down and the search button both lead to getList(false), which resets to page 1,
 * while scrolling to the end calls getList(true). A tap puts the chosen product into OverallFinal
 * in place of the filter and finishes with RESULT_OK.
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
import com.blankj.utilcode.util.ToastUtils;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.ralrator.ifms.BaseActivity;
import com.ralrator.ifms.CommonAdapter;
import com.ralrator.ifms.R;
import com.ralrator.ifms.ViewHolder;
import com.ralrator.ifms.models.BaseResponsePage;
import com.ralrator.ifms.models.SelectMaterial;
import com.ralrator.ifms.models.StockSelectFilter;
import com.ralrator.ifms.net.DataManager;
import com.ralrator.ifms.net.HttpSubscriber;
import com.ralrator.ifms.utils.MyHttpUtil;
import com.ralrator.ifms.utils.MyStringUtils;
import com.ralrator.ifms.utils.OverallFinal;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

public class SelectMaterialActivity extends BaseActivity implements View.OnClickListener {
    private CommonAdapter<SelectMaterial> commonAdapter;

    private EditText content;
    private RefreshLayout refreshLayout;
    private ListView listView;

    private List<SelectMaterial> data = new ArrayList<>();
    private int page = 1;
    /**
     * Set once in initView and read on every request, so it must exist before the first refresh.
     */
    private StockSelectFilter filter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_material);
        setCustomActionBar();
        setTitle("选择产品");
        initView();
        initList();
    }

    private void initView() {
        add.setVisibility(View.INVISIBLE);
        scan.setVisibility(View.INVISIBLE);
        findViewById(R.id.btn_search).setOnClickListener(this);
        content = findViewById(R.id.content);
        refreshLayout=findViewById(R.id.refresh);
        // The cast requires a StockSelectFilter to be in OverallFinal when this screen starts; any
        // other type throws ClassCastException here.
        filter= (StockSelectFilter) OverallFinal.getInstance().getModel();
    }

    private void initList() {
        refresh();
        listView = findViewById(R.id.list);
        commonAdapter = new CommonAdapter<SelectMaterial>(this, data, R.layout.item_select_material) {
            @Override
            public void convert(ViewHolder helper, SelectMaterial bean) {
                // Each field goes through MyStringUtils.isNull with a caption and a fallback; only
                // the code has a non-empty fallback.
                helper.setText(R.id.material_id,MyStringUtils.isNull("产品编号：",bean.getMaterialCode(),"无编号"));
                helper.setText(R.id.material_name, MyStringUtils.isNull("产品名称：",bean.getMaterialName(),""));
                helper.setText(R.id.tvSpecs, MyStringUtils.isNull("规格：",bean.getSpecs(),""));
                helper.setText(R.id.tvModel, MyStringUtils.isNull("型号：",bean.getModel(),""));
            }
        };
        listView.setAdapter(commonAdapter);
        refreshLayout.autoRefresh();

        listView.setOnItemClickListener((parent, view, position, id) -> {
            SelectMaterial listBean = data.get(position);
            // Replaces the filter held in OverallFinal; setResult carries no Intent, so the
            // selection is only reachable there.
            OverallFinal.getInstance().setModel(listBean);
            setResult(RESULT_OK);
            finish();

        });
    }

    private void refresh() {
        refreshLayout.setOnRefreshListener(refreshLayout -> getList( false));
        refreshLayout.setOnLoadMoreListener(refreshLayout -> getList( true));
    }

    private void getList( boolean loadMore) {
        // page is advanced before the request and stepped back if it fails. After a refresh it
        // is 1, and a late reply for an older page is dropped.
        if(loadMore)   page++;
        else page = 1;
        // Captured so the handlers can tell whether another call changed page before this reply
        // came back; if one did, the rollback is skipped.
        final int requestPage = page;

        String search = content.getText().toString();
        JSONObject js = new JSONObject();
        try {
            js.put("searchValue", search);
            // The company comes from the filter, and the search text is sent as typed, empty
            // included.
            js.put("company",MyStringUtils.isNull(filter.getCompany(),""));
            JSONObject jsonObject = MyHttpUtil.getJsonObjWithPage(js,page);
            DataManager manager = new DataManager(this);
            Observable<String> blog = manager.loadPostJsonInfoWithJson("http://test.ifms.example/a//api/basedata/material/list", jsonObject.toString());
            blog.subscribe(new HttpSubscriber<String>() {
                @Override
                public void onNext(String s) {
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    BaseResponsePage<SelectMaterial> responseBody = JSONObject.parseObject(s, new TypeReference<BaseResponsePage<SelectMaterial>>() {

                    });
                    if(responseBody.getCode() == 0) {
                        List<SelectMaterial> list =responseBody.getData().getList();
                        if(loadMore) {
                            // Example: page 2 becomes 3 for the request; a reply with pageNum 3 is
                            // appended, while pageNum 2, with page still 3, rolls page back to 2
                            // so the next load-more asks for 3 again.
                            if(responseBody.getData().getPageNum() == page) {
                                data.addAll(list);
                            } else if (page == requestPage) {
                                page--;
                            }
                        }else {
                            // A refresh replaces all rows, whatever page the reply carries, and
                            // scrolls to the top.
                            data.clear();
                            data.addAll(list);
                            listView.setSelection(0);
                        }
                        commonAdapter.notifyDataSetChanged();
                    }else {
                        ToastUtils.showLong(responseBody.getMsg());
                        refreshLayout.finishRefresh();
                        // A failed code undoes only this request's increment, and only for a
                        // load-more.
                        if (loadMore && page == requestPage) page--;
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    // A failed request stops both indicators and rolls back in the same way as a
                    // failed code.
                    if (loadMore && page == requestPage) page--;
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btn_search) {
            // Search only hides the keyboard and starts autoRefresh: the adapter and listeners
            // stay, and getList(false) reads the new text and resets to page 1.
            DeviceUtil.hideKeyBoard(content, this);
            refreshLayout.autoRefresh();
        }
    }


}
