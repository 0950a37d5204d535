/*
 * Lists the departments of one factory, paged from the server and filtered by search text, and
 * returns the one the user taps. initView reads the factory code and name from the intent and
 * makes the keyboard's search action rerun initList. initList registers the refresh and load-more
 * listeners, binds the adapter to the shared data list and calls autoRefresh, which fetches page
 * 1. Load-more fetches the next page. The chosen Dept goes into the OverallFinal singleton and the
 * activity finishes with RESULT_OK.
 */
package com.ralrator.ifms.select;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.ralrator.ifms.BaseActivity;
import com.ralrator.ifms.CommonAdapter;
import com.ralrator.ifms.R;
import com.ralrator.ifms.ViewHolder;
import com.ralrator.ifms.models.BaseResponsePage;
import com.ralrator.ifms.models.Dept;
import com.ralrator.ifms.net.DataManager;
import com.ralrator.ifms.net.HttpSubscriber;
import com.ralrator.ifms.utils.MyHttpUtil;
import com.ralrator.ifms.utils.MyStringUtils;
import com.ralrator.ifms.utils.OverallFinal;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

public class SelectWorkShopActivity extends BaseActivity implements View.OnClickListener {

    private List<Dept> data = new ArrayList<>();
    private CommonAdapter<Dept> commonAdapter;
    private ListView listView;
    private EditText content;
    private RefreshLayout refreshLayout;
    /**
     * The page most recently requested; getList moves it before sending the request.
     */
    private int page = 1;
    /**
     * factoryCode filters the request; factoryName is only used as the prefix of each row's text.
     */
    private String factoryCode;
    private String factoryName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_work_shop);
        setCustomActionBar();
        setTitle("选择部门");
        initView();
        initList();
    }

    private void initView() {
        add.setVisibility(View.INVISIBLE);
        scan.setVisibility(View.INVISIBLE);
        content = findViewById(R.id.content);
        // Searching starts from the keyboard's search action; returning true consumes the action.
        content.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                initList();
                KeyboardUtils.hideSoftInput(this);
                return true;
            }
            return false;
        });

        refreshLayout = findViewById(R.id.refresh);
        factoryCode = getIntent().getStringExtra("factoryCode");
        factoryName = getIntent().getStringExtra("factoryName");
    }

    private void initList() {
        // Listeners are registered before autoRefresh below, which reaches getList(false) only
        // through onRefresh.
        refresh();
        listView = findViewById(R.id.list);
        commonAdapter = new CommonAdapter<Dept>(this, data, R.layout.item_text) {
            @Override
            public void convert(ViewHolder holder, Dept bean) {
                // The row text joins the factory name and the department name, e.g. "F1" and
                // "Sales" give "F1-Sales".
                holder.setText(R.id.tv, MyStringUtils.isNull(factoryName + "-" + bean.getDeptName(), ""));
            }
        };
        listView.setAdapter(commonAdapter);
        refreshLayout.autoRefresh();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Dept listBean = data.get(position);
                // The result goes through the OverallFinal singleton; the caller only receives
                // RESULT_OK.
                OverallFinal.getInstance().setMode3(listBean);
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    private void refresh() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                getList(false);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                getList(true);
            }
        });
    }


    /**
     * b is true for load-more, which advances page, and false for a refresh, which resets it to 1.
     */
    private void getList(boolean b) {
        if (b) {
            page++;
        } else {
            page = 1;
        }
        String search = content.getText().toString();
        JSONObject json = new JSONObject();
        try {
            json.put("searchValue", search);
            // The factory code from the intent is sent under the deptCode key.
            json.put("deptCode", factoryCode);
            JSONObject object = MyHttpUtil.getJsonObjWithPage(json, page);
            DataManager dataManager = new DataManager(this);
            Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://test.example/a//api/system/dept/list", object.toString());
            observable.subscribe(new HttpSubscriber<String>() {
                @Override
                public void onNext(String s) {
                    // One callback serves refresh and load-more, so both spinners are stopped.
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    BaseResponsePage<Dept> baseResponse = JSONObject.parseObject(s, new TypeReference<BaseResponsePage<Dept>>() {
                    });
                    if (baseResponse.getCode() == 0) {
                        List<Dept> list = baseResponse.getData().getList();
                        if (b) {
                            // A page is appended only when the server's pageNum equals the current
                            // page, so a stale response adds nothing.
                            if (baseResponse.getData().getPageNum() == page) {
                                data.addAll(list);
                            }
                        } else {
                            data.clear();
                            data.addAll(list);
                            listView.setSelection(0);
                        }
                        commonAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.showLong(baseResponse.getMsg());
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    // On error a load-more's increment is undone, e.g. page 3 fails → back to 2,
                    // so the next load-more asks for page 3 again.
                    if (b) {
                        page--;
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Hides the keyboard, then rebuilds the list, which fetches page 1 with the current search
        // text.
        if (v.getId() == R.id.btn_search) {
            KeyboardUtils.hideSoftInput(this);
            initList();
        }
    }
}
