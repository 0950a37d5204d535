/*
 * Lets the user pick one or several work people from a list loaded from the server in one request,
 * filtered by search text, factory and team. The selected list is shared by two adapters: the main
 * list marks selected rows with a check, and the grid shows the selected names as chips. The multi
 * extra picks the mode: with "0", rows toggle and the confirm button returns the whole selection;
 * with "1", a tap returns that one person at once. Either way the result goes into the
 * OverallFinal singleton and the activity finishes with RESULT_OK.
 */
package com.ralrator.ifms.select;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.ixvinor.util.ProgressUtil;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.ralrator.ifms.BaseActivity;
import com.ralrator.ifms.CommonAdapter;
import com.ralrator.ifms.R;
import com.ralrator.ifms.ViewHolder;
import com.ralrator.ifms.models.BaseResponseObject;
import com.ralrator.ifms.models.WorkPerson;
import com.ralrator.ifms.net.DataManager;
import com.ralrator.ifms.net.HttpSubscriber;
import com.ralrator.ifms.utils.OverallFinal;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

public class SelectWorkPersonActivity extends BaseActivity implements View.OnClickListener {
    private List<WorkPerson> data = new ArrayList<>();
    private CommonAdapter<WorkPerson> commonAdapter;
    private CommonAdapter<WorkPerson> commonAdapter1;
    private ListView listView;
    private GridView gridView;
    private EditText content;
    private Dialog dialog;

    /**
     * Intent extras: a missing teamcode becomes "", a missing multi becomes "0", and selectPerson
     * holds the user ids to preselect.
     */
    private String teamcode, multi, selectPerson, searchFactory;
    /**
     * Shared by the list adapter, which reads it to draw check marks, and the grid adapter, which
     * is built over it.
     */
    private List<WorkPerson> selected = new ArrayList<>();
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_work_person);
        setCustomActionBar();
        setTitle("选择作业人员");
        initView();
        initList();
        initList1();
    }


    private void initView() {
        add.setVisibility(View.INVISIBLE);
        scan.setVisibility(View.INVISIBLE);
        findViewById(R.id.btn_search).setOnClickListener(this);
        findViewById(R.id.select_ok).setOnClickListener(this);
        findViewById(R.id.select_all).setOnClickListener(this);
        content = findViewById(R.id.content);
        if (getIntent().getStringExtra("teamcode") != null) {
            teamcode = getIntent().getStringExtra("teamcode");
        } else {
            teamcode = "";
        }
        if (getIntent().getStringExtra("multi") != null) {
            multi = getIntent().getStringExtra("multi");
        } else {
            multi = "0";
        }
        // The confirm button shows only in multi-select mode "0"; in any other mode a row tap
        // returns at once.
        if ("0".equals(multi)) {
            findViewById(R.id.select_ok).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.select_ok).setVisibility(View.GONE);
        }
        selectPerson = getIntent().getStringExtra("selectPerson");
        searchFactory = getIntent().getStringExtra("searchFactory");
        // A progress dialog shown for every request and dismissed on both success and error.
        dialog = ProgressUtil.createDialog(this, "请稍候");
    }

    private void initList() {
        // The request starts before the adapters are built, and its handler also calls
        // commonAdapter1, which initList1 creates right after this in onCreate.
        getList();
        listView = findViewById(R.id.list);
        commonAdapter = new CommonAdapter<WorkPerson>(this, data, R.layout.item_work_person) {
            @Override
            public void convert(ViewHolder holder, WorkPerson bean) {
                holder.setText(R.id.number, StringUtils.isTrimEmpty(bean.getUserid()) ? "" : bean.getUserid());
                holder.setText(R.id.tv, StringUtils.isTrimEmpty(bean.getUsername()) ? "" : bean.getUsername());
                // List.contains uses WorkPerson.equals, so a person reloaded from a new response
                // still counts as selected if equal to the stored one.
                if (selected.contains(bean)) {
                    holder.getView(R.id.check).setSelected(true);
                } else {
                    holder.getView(R.id.check).setSelected(false);
                }
            }
        };
        listView.setAdapter(commonAdapter);
        listView.setOnItemClickListener((adapterView, view, i, l) -> {
            WorkPerson obj = data.get(i);
            if (selected.contains(obj)) {
                selected.remove(obj);
            } else {
                selected.add(obj);
            }
            commonAdapter.notifyDataSetChanged();
            commonAdapter1.notifyDataSetChanged();
            // In mode "1" the tapped person is first toggled into selected, then returned alone as
            // the result.
            if ("1".equals(multi)) {
                OverallFinal.getInstance().setMode3(obj);
                setResult(RESULT_OK);
                finish();
            }
        });
    }


    private void getList() {
        dialog.show();
        String search = content.getText().toString();
        JSONObject json = new JSONObject();
        try {
            json.put("searchValue", search);
            json.put("factoryid", searchFactory);
            json.put("teamcode", teamcode);
            DataManager dataManager = new DataManager(this);
            Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://test.example/a/api/basedata/temporary/list", json.toString());
            observable.subscribe(new HttpSubscriber<String>() {
                @Override
                public void onNext(String s) {
                    dialog.dismiss();
                    BaseResponseObject<List<WorkPerson>> baseResponse = JSONObject.parseObject(s, new TypeReference<BaseResponseObject<List<WorkPerson>>>() {
                    });
                    if (baseResponse.getCode() == 0) {

                        List<WorkPerson> list = baseResponse.getData();
                        // selectPerson is matched with String.contains, so a userid found anywhere
                        // in it is preselected, e.g. "A01,A02" preselects A01 and A02.
                        if (selectPerson != null) {
                            for (WorkPerson obj : list) {
                                // The selected check stops a person from being added twice when
                                // the list reloads after a search.
                                if (selectPerson.contains(obj.getUserid()) && !selected.contains(obj)) {
                                    selected.add(obj);
                                }
                            }
                        }
                        // There is no paging here: each response replaces the whole list and
                        // scrolls back to the top.
                        data.clear();
                        data.addAll(list);
                        listView.setSelection(0);
                        commonAdapter.notifyDataSetChanged();
                        commonAdapter1.notifyDataSetChanged();
                    } else {
                        ToastUtils.showLong(baseResponse.getMsg());
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    dialog.dismiss();
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_all:
                // Select-all adds every loaded person not already selected, keeping earlier
                // choices and skipping duplicates.
                for (WorkPerson obj : data) {
                    if (!selected.contains(obj)) {
                        selected.add(obj);
                    }
                }
                commonAdapter.notifyDataSetChanged();
                commonAdapter1.notifyDataSetChanged();
                break;
            case R.id.btn_search:
                // A manual search clears teamcode, so it covers the whole factory rather than the
                // team from the intent.
                teamcode = "";
                KeyboardUtils.hideSoftInput(this);
                initList();
                break;
            case R.id.select_ok:
                // Returns the whole selected list, which may be empty, through the singleton.
                OverallFinal.getInstance().setMode3(selected);
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    private void initList1() {
        gridView = findViewById(R.id.grid);
        commonAdapter1 = new CommonAdapter<WorkPerson>(this, selected, R.layout.item_grid_text) {
            @SuppressLint("SetTextI18n")
            @Override
            public void convert(ViewHolder holder, WorkPerson bean) {
                holder.setText(R.id.tv, bean.getUsername());
                // The chip is always drawn in its selected state, since the grid holds only
                // selected people.
                holder.getConvertView().findViewById(R.id.tv).setSelected(true);
            }
        };
        gridView.setAdapter(commonAdapter1);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a chip removes that entry through the grid adapter built over selected;
                // the list adapter is told to redraw its check marks.
                commonAdapter.notifyDataSetChanged();
                commonAdapter1.remove(position);
            }
        });
    }
}
