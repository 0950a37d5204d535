/*
 * Shows a searchable, paged list of storage areas within one warehouse and returns the one the
 * user taps. The warehouse code comes from the launching Intent, and every search, refresh or
 * load-more goes through getList. getList posts the search text and warehouse code with the
 * current page, then replaces or extends the list. A tap puts the chosen area into the shared
 * OverallFinal instance and finishes with RESULT_OK, without attaching the area to the result.
 */
package com.ralrator.ifms.select;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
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
import com.ralrator.ifms.models.BaseResponsePage;
import com.ralrator.ifms.models.StorageArea;
import com.ralrator.ifms.net.DataManager;
import com.ralrator.ifms.net.HttpSubscriber;
import com.ralrator.ifms.utils.MyHttpUtil;
import com.ralrator.ifms.utils.OverallFinal;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

public class SelectStorageAreaActivity extends BaseActivity {

    /**
     * Backing list given to the adapter; only modified in place, followed by notifyDataSetChanged.
     */
    private List<StorageArea> data = new ArrayList<>();

    private EditText content;
    private RefreshLayout refreshLayout;
    private ListView listView;
    private CommonAdapter<StorageArea> commonAdapter;
    /**
     * Warehouse code read from the Intent and sent as wareCode to filter areas.
     */
    private String ware;
    /**
     * 1-based page of the latest request; reset to 1 on refresh and increased on load-more.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_storage_area);
        setCustomActionBar();
        setTitle("选择储区");

        initView();
        initList();
    }

    private void initView() {
        add.setVisibility(View.INVISIBLE);
        scan.setVisibility(View.INVISIBLE);
        content = findViewById(R.id.content);
        refreshLayout = findViewById(R.id.refresh);

        ware = getIntent().getStringExtra("ware");

        // The search key calls initList again, which recreates the adapter, re-registers the
        // listeners and auto-refreshes, so page 1 is fetched with the typed text.
        content.setOnEditorActionListener((v, actionId, event) -> {
            if(actionId == EditorInfo.IME_ACTION_SEARCH){
                initList();
                KeyboardUtils.hideSoftInput(content);
                return true;
            }
            return false;
        });
    }

    private void initList() {
        refresh();
        listView = findViewById(R.id.list);
        commonAdapter = new CommonAdapter<StorageArea>(this,data,R.layout.item_text) {
            @Override
            public void convert(ViewHolder holder, StorageArea bean) {
                // Areas with a blank or whitespace-only name show a fixed placeholder text.
                holder.setText(R.id.tv, StringUtils.isTrimEmpty(bean.getStorageArea())?"无仓库名":bean.getStorageArea());

            }

        };
        listView.setAdapter(commonAdapter);
        refreshLayout.autoRefresh();

        listView.setOnItemClickListener((parent, view, position, id) -> {
            StorageArea listBean = data.get(position);
            // The selection is handed over through the singleton; the result itself holds only
            // RESULT_OK.
            OverallFinal.getInstance().setModel(listBean);
            setResult(RESULT_OK);
            finish();

        });
    }

    private void refresh () {
        refreshLayout.setOnRefreshListener(refreshLayout -> getList(false));
        refreshLayout.setOnLoadMoreListener(refreshLayout -> getList(true));
    }

    private void getList(boolean isLoadMore) {
        if (isLoadMore){
            page++;
        }else {
            page = 1;
        }
        // Page this call requested, compared against page on failure so a rollback cannot undo a
        // newer call's change.
        final int requestPage = page;
        String search = content.getText().toString();

        JSONObject json = new JSONObject();
        try {
            json.put("searchValue",search);
            json.put("wareCode",ware);
            JSONObject object = MyHttpUtil.getJsonObjWithPage(json,page);

            DataManager dataManager = new DataManager(this);
            Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://test.example/a/api/basedata/stragearea/list",object.toString());
            observable.subscribe(new HttpSubscriber<String>(){
                @Override
                public void onNext(String s) {
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    BaseResponsePage<StorageArea> baseResponse = JSONObject.parseObject(s,new TypeReference<BaseResponsePage<StorageArea>>(){});
                    if (baseResponse.getCode() == 0){
                        List<StorageArea> list = baseResponse.getData().getList();
                        if (isLoadMore){
                            // Appends only when the reply's page number still equals page. For
                            // example, a page-2 reply arriving after a refresh set page to 1 is
                            // ignored.
                            if (baseResponse.getData().getPageNum() == page){
                                data.addAll(list);
                            }
                        }else {
                            data.clear();
                            data.addAll(list);
                            // A new search or refresh jumps back to the first row.
                            listView.setSelection(0);
                        }
                        commonAdapter.notifyDataSetChanged();
                    }else {
                        // Reverts the load-more increment on a non-zero code so the same page is
                        // requested next time; with page 4 failing, page returns to 3.
                        if (isLoadMore && page == requestPage){
                            page--;
                        }
                        ToastUtils.showLong(baseResponse.getMsg());
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // On network errors the same rollback applies and both indicators are stopped.
                    super.onError(e);
                    if (isLoadMore && page == requestPage){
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
}
