/*
 * Lets the user pick a production line: it posts the search text with the signed-in user's
 * department code and factory id, lists the lines that come back, and hands the tapped one to the
 * caller. onCreate runs initView before initList, because the refresh handler that initList
 * installs reads the views and the user that initView stores. Each refresh, whether from
 * autoRefresh or a pull-down, calls getList, which replaces the shared data list that the adapter
 * renders.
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
import com.ralrator.ifms.models.Line;
import com.ralrator.ifms.models.User;
import com.ralrator.ifms.models.UserSingle;
import com.ralrator.ifms.net.DataManager;
import com.ralrator.ifms.net.HttpSubscriber;
import com.ralrator.ifms.utils.OverallFinal;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

public class SelectLineActivity extends BaseActivity implements View.OnClickListener {
    private CommonAdapter<Line> commonAdapter;

    private EditText content;
    private RefreshLayout refreshLayout;
    private ListView listView;

    /**
     * Every adapter built in initList wraps this same list, so getList changes it in place and
     * then notifies the adapter.
     */
    private List<Line> data = new ArrayList<>();
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_stock_status);
        setCustomActionBar();
        setTitle("选择线体");
        initView();
        initList();
    }

    private void initView() {
        add.setVisibility(View.INVISIBLE);
        scan.setVisibility(View.INVISIBLE);
        // Read once here; getList dereferences it for the department code and factory id on every
        // request.
        user= UserSingle.getInstance().getUser();
        findViewById(R.id.btn_search).setOnClickListener(this);
        content = findViewById(R.id.content);
        refreshLayout=findViewById(R.id.refresh);
    }

    private void initList() {
        refresh();
        listView = findViewById(R.id.list);
        commonAdapter = new CommonAdapter<Line>(this, data, R.layout.item_text) {
            @Override
            public void convert(ViewHolder helper, Line bean) {
                helper.setText(R.id.tv, StringUtils.isTrimEmpty(bean.getLineName()) ? "无线体名" : bean.getLineName());
            }
        };
        listView.setAdapter(commonAdapter);
        // Started after setAdapter, so the reply handled in getList can notify commonAdapter.
        refreshLayout.autoRefresh();

        listView.setOnItemClickListener((parent, view, position, id) -> {
            Line listBean = data.get(position);
            // The tapped Line is stored in the OverallFinal singleton and RESULT_OK is set with no
            // Intent data, so the selection is only reachable through that singleton.
            OverallFinal.getInstance().setModel(listBean);
            setResult(RESULT_OK);
            finish();

        });
    }

    private void refresh() {
        refreshLayout.setOnRefreshListener(refreshLayout -> getList());
        // Load-more stays off because the request has no page field and each reply is the full
        // list.
        refreshLayout.setEnableLoadMore(false);
    }

    private void getList() {
        // The box is read when the request is built, so a refresh sends whatever text is there at
        // that moment, empty included.
        String search = content.getText().toString();
        JSONObject js = new JSONObject();
        try {
            js.put("searchValue", search);
            js.put("deptCode",user.getDept().getDeptCode());
            js.put("company",user.getFactoryId());

            DataManager manager = new DataManager(this);
            Observable<String> blog = manager.loadPostJsonInfoWithJson("http://test.ifms.example/a/api/basedata/line/list", js.toString());
            blog.subscribe(new HttpSubscriber<String>() {
                @Override
                public void onNext(String s) {
                    refreshLayout.finishRefresh();
                    BaseResponseObject<List<Line>> responseBody = JSONObject.parseObject(s, new TypeReference<BaseResponseObject<List<Line>>>() {

                    });
                    // Only code 0 counts as success: the rows are swapped wholesale and the list
                    // scrolls to the top, while any other code keeps the old rows and shows the
                    // server message.
                    if(responseBody.getCode() == 0) {
                        List<Line> list =responseBody.getData();
                        data.clear();
                        data.addAll(list);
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
            // Search re-runs initList, which re-registers the listeners, builds a new adapter over
            // the same data list and calls autoRefresh, so the new text is sent.
            initList();
            KeyboardUtils.hideSoftInput(this);
        }
    }
}
