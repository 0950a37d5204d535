/*
 * Lets the user pick a storage place for a material, warehouse and company passed in as Intent
 * extras, from a paged list with pull-to-refresh and load-more. Pressing the search key re-runs
 * initList, whose autoRefresh leads to getList(false); scrolling to the end leads to
 * getList(true). getList keeps the page counter, the shared data list and the adapter in step, and
 * a tapped entry goes back through the OverallFinal singleton with RESULT_OK.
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
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.ralrator.ifms.BaseActivity;
import com.ralrator.ifms.CommonAdapter;
import com.ralrator.ifms.R;
import com.ralrator.ifms.ViewHolder;
import com.ralrator.ifms.models.BaseResponsePage;
import com.ralrator.ifms.models.StorageLocate;
import com.ralrator.ifms.net.DataManager;
import com.ralrator.ifms.net.HttpSubscriber;
import com.ralrator.ifms.utils.MyHttpUtil;
import com.ralrator.ifms.utils.OverallFinal;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

public class SelectLockLocateActivity extends BaseActivity {

    private CommonAdapter<StorageLocate> commonAdapter;
    
    private EditText content;
    private RefreshLayout refreshLayout;
    private ListView listView;

    private List<StorageLocate> data = new ArrayList<>();
    private String wareCode;
    private String materialId;
    private String company;
    /**
     * 1-based number of the last page requested; getList is the only method that changes it.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_storage_locate);
        setCustomActionBar();
        setTitle("选择储位");
        initView();
        initList();
    }

    private void initView() {
        add.setVisibility(View.INVISIBLE);
        scan.setVisibility(View.INVISIBLE);
        content = findViewById(R.id.content);
        refreshLayout=findViewById(R.id.refresh);
        // Read once; every request sends these three values along with the search text.
        materialId=getIntent().getStringExtra("materialId");
        company=getIntent().getStringExtra("company");
        wareCode=getIntent().getStringExtra("wareCode");

        // Returning true consumes only the search action; other editor actions fall through to
        // default handling.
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

        commonAdapter = new CommonAdapter<StorageLocate>(this, data, R.layout.item_text) {
            @Override
            public void convert(ViewHolder helper, StorageLocate bean) {
                // Row text is the warehouse name and the storage place joined with no separator.
                helper.setText(R.id.tv,bean.getWareName() +  bean.getStoragePlace());
            }
        };
        listView.setAdapter(commonAdapter);

        refreshLayout.autoRefresh();


        listView.setOnItemClickListener((parent, view, position, id) -> {
            StorageLocate listBean = data.get(position);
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
        // A load-more moves page on before the request and steps back if it fails; a refresh
        // resets it to 1, and a late reply for an older page is dropped.
        if(loadMore)   page++;
        else page = 1;
        // requestPage pins the page this request asked for, and the handlers compare it with page
        // to tell whether a newer call has changed page since. Example: page is 3 and a load-more
        // makes page and requestPage 4; if a refresh runs before the reply, page becomes 1, the
        // check fails and no rollback happens.
        final int requestPage = page;

        String search = content.getText().toString();
        JSONObject js = new JSONObject();
        try {
            js.put("searchValue", search);
            js.put("materialId",materialId);
            js.put("wareCode",wareCode);
            js.put("company",company);
            // The filter object and page go to MyHttpUtil.getJsonObjWithPage, and its result is
            // the body that is posted.
            JSONObject jsonObject = MyHttpUtil.getJsonObjWithPage(js,page);
            DataManager manager = new DataManager(this);
            Observable<String> blog = manager.loadPostJsonInfoWithJson("http://test.ifms.example/a/api/basedata/strageplace/listLock", jsonObject.toString());
            blog.subscribe(new HttpSubscriber<String>() {
                @Override
                public void onNext(String s) {
                    LogUtils.eTag("TTTTTTTTTTTTTTTTT", s);
                    // Both indicators are stopped on every reply, because this handler serves
                    // refreshes and load-mores alike.
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    BaseResponsePage<StorageLocate> responseBody = JSONObject.parseObject(s, new TypeReference<BaseResponsePage<StorageLocate>>() {

                    });
                    if(responseBody.getCode() == 0) {
                        List<StorageLocate> list =responseBody.getData().getList();
                        if(loadMore) {
                            // Example: with page 4, a reply with pageNum 4 is appended; a reply
                            // with pageNum 3, while page is still 4, sets page back to 3, so the
                            // next load-more asks for 4 again.
                            if(responseBody.getData().getPageNum() == page) {
                                data.addAll(list);
                            } else if (page == requestPage) {
                                page--;
                            }
                        }else {
                            // A refresh replaces all rows, whatever page the reply carries, and
                            // scrolls back to the first row.
                            data.clear();
                            data.addAll(list);
                            listView.setSelection(0);
                        }
                        // Notified after either branch, even when nothing was appended.
                        commonAdapter.notifyDataSetChanged();
                    }else {
                        ToastUtils.showLong(responseBody.getMsg());
                        if (loadMore && page == requestPage) page--;
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    // Same rollback as a failed code: only this request's own increment is undone.
                    if (loadMore && page == requestPage) page--;
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
