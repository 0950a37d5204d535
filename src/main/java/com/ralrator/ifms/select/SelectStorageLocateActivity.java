/*
 * Shows a searchable, paged list of storage places for an area and returns the one the user taps.
 * The area code, area id and warehouse code come from the launching Intent and are sent with every
 * request built in getList. getList uses the current page to replace the list on refresh or extend
 * it on load-more. A tap stores the chosen place in the shared OverallFinal instance and finishes
 * with RESULT_OK, with no data in the result Intent.
 */
package com.ralrator.ifms.select;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.blankj.utilcode.util.KeyboardUtils;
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
import com.ralrator.ifms.utils.MyStringUtils;
import com.ralrator.ifms.utils.OverallFinal;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

public class SelectStorageLocateActivity extends BaseActivity {

    /**
     * Backing list handed to the adapter; getList clears or extends it in place before
     * notifyDataSetChanged.
     */
    private List<StorageLocate> data = new ArrayList<>();

    private EditText content;
    private RefreshLayout refreshLayout;
    private ListView listView;
    private CommonAdapter<StorageLocate> commonAdapter;
    private String areaCode;
    private String areaId;
    /**
     * Read from the Intent key wareCode but sent in the request body under the key wareId.
     */
    private String wareCode;

    /**
     * 1-based page of the latest request; refresh sets it to 1 and load-more increments it.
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
        refreshLayout = findViewById(R.id.refresh);

        areaCode = getIntent().getStringExtra("areaCode");
        areaId = getIntent().getStringExtra("areaId");
        wareCode = getIntent().getStringExtra("wareCode");

        // The search key reruns initList; its autoRefresh makes a page-1 request carrying the
        // current search text.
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
        commonAdapter = new CommonAdapter<StorageLocate>(this,data,R.layout.item_text) {
            @Override
            public void convert(ViewHolder holder, StorageLocate bean) {
                // The placeholder is used only when both names are empty; otherwise warehouse name
                // and place are joined with a space.
                boolean noName = TextUtils.isEmpty(bean.getWareName()) && TextUtils.isEmpty(bean.getStoragePlace());
                holder.setText(R.id.tv, noName ? "无储区名" : bean.getWareName()+" " +bean.getStoragePlace());

            }

        };
        listView.setAdapter(commonAdapter);
        refreshLayout.autoRefresh();

        listView.setOnItemClickListener((parent, view, position, id) -> {
            StorageLocate listBean = data.get(position);
            // The chosen place is passed back through the singleton; setResult carries only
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
        // Read at request time, so a load-more uses whatever text is in the box now.
        String search = content.getText().toString();

        JSONObject json = new JSONObject();
        try {
            json.put("searchValue",search);
            json.put("areaCode",areaCode);
            json.put("areaId",areaId);
            json.put("wareId",wareCode);

            // MyHttpUtil.getJsonObjWithPage combines the filter fields and page into the body that
            // is posted below.
            JSONObject object = MyHttpUtil.getJsonObjWithPage(json,page);

            DataManager dataManager = new DataManager(this);
            Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://test.example/a//api/basedata/strageplace/list",object.toString());
            observable.subscribe(new HttpSubscriber<String>(){
                @Override
                public void onNext(String s) {
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    BaseResponsePage<StorageLocate> baseResponse = JSONObject.parseObject(s,new TypeReference<BaseResponsePage<StorageLocate>>(){});
                    if (baseResponse.getCode() == 0){
                        List<StorageLocate> list = baseResponse.getData().getList();
                        if (isLoadMore){
                            // A load-more page is added only if the server's page number matches
                            // page; a reply for page 3 that arrives after a refresh reset page to
                            // 1 is dropped.
                            if (baseResponse.getData().getPageNum() == page){
                                data.addAll(list);
                            }
                        }else {
                            data.clear();
                            data.addAll(list);
                            // Refreshed results start from the top of the list.
                            listView.setSelection(0);
                        }
                        commonAdapter.notifyDataSetChanged();
                    }else {
                        // A non-zero code only shows the server message; page keeps the value this
                        // call set.
                        ToastUtils.showLong(baseResponse.getMsg());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
