/*
 * Lists the lines of one stock-in record that belong to a single material, so the user can start
 * work on one of them. The record comes from OverallFinal.getMode2() and the material from the
 * materialId intent extra. Each refresh posts the record id and the search text, then keeps only
 * the lines whose material matches. Tapping a row's edit action stores that line with setMode3 and
 * opens AddInWorkActivity with the handleDate extra.
 */
package com.ralrator.ifms.select;

import android.content.Intent;
import android.os.Bundle;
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
import com.ralrator.ifms.models.StoreInProduce;
import com.ralrator.ifms.models.StoreInProduceItem;
import com.ralrator.ifms.net.DataManager;
import com.ralrator.ifms.net.HttpSubscriber;
import com.ralrator.ifms.productManage.AddInWorkActivity;
import com.ralrator.ifms.utils.MyStringUtils;
import com.ralrator.ifms.utils.OverallFinal;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

/**
 * 选择入库单详细信息
 */
public class SelectStockInItemActivity extends BaseActivity {


    private EditText content;
    private ListView listView;

    private CommonAdapter<StoreInProduceItem> commonAdapter;
    private RefreshLayout refreshLayout;
    private List<StoreInProduceItem> data = new ArrayList();
    private StoreInProduce storeInProduce;
    String handleDate;
    private String materialId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_storage);
        setCustomActionBar();
        setTitle("选择入库进行作业");
        initView();
        initList();
    }


    private void initView() {
        add.setVisibility(View.INVISIBLE);
        scan.setVisibility(View.INVISIBLE);
        content = findViewById(R.id.content);
        refreshLayout = findViewById(R.id.refresh);
        // Requires that mode2 already holds a StoreInProduce; getList reads its id for every
        // request.
        storeInProduce = (StoreInProduce)OverallFinal.getInstance().getMode2();
        materialId = getIntent().getStringExtra("materialId");
        // The keyboard's search action reruns initList, which registers the listener again, builds
        // a new adapter over the same data list and triggers autoRefresh, so the list reloads with
        // the current text.
        content.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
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
        commonAdapter = new CommonAdapter<StoreInProduceItem>(SelectStockInItemActivity.this, data, R.layout.item_ac_add_ware) {
            @Override
            public void convert(ViewHolder holder, StoreInProduceItem bean) {
                // Rows here only start work, so the delete action is hidden and the edit action is
                // relabelled.
                holder.setVisible(R.id.llDelete, false);
                holder.setText(R.id.tvEdit, "进行作业");
                holder.setText(R.id.tvWareName, MyStringUtils.isNull("仓库：", bean.getWareName(), ""));
                holder.setText(R.id.tvNum, MyStringUtils.isNull("入库数量：", bean.getMaterialNum(), ""));
                // The tapped line travels to AddInWorkActivity through the OverallFinal singleton
                // rather than in the intent.
                holder.setOnClickListener(R.id.llEdit, v -> {
                    OverallFinal.getInstance().setMode3(bean);
                    startActivity(new Intent(SelectStockInItemActivity.this, AddInWorkActivity.class).putExtra("handleDate", handleDate));
                });
            }
        };
        listView.setAdapter(commonAdapter);
        refreshLayout.autoRefresh();
    }


    private void refresh() {
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            getList();
        });
    }


    private void getList() {
        String search = content.getText().toString();
        JSONObject object = new JSONObject();
        try {
            object.put("inId", storeInProduce.getId());
            // The list request also carries a removeZero field.
            object.put("removeZero", "");
            object.put("searchValue", search);
            DataManager dataManager = new DataManager(SelectStockInItemActivity.this);
            Observable<String> test = dataManager.loadPostJsonInfoWithJson("http://ifms.example/a/api/wms/storeinproduce/itemList", object.toString());
            test.subscribe(new HttpSubscriber<String>() {
                @Override
                public void onNext(String s) {
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    BaseResponsePage<StoreInProduceItem> baseResponse = JSONObject.parseObject(s, new TypeReference<BaseResponsePage<StoreInProduceItem>>() {
                    });
                    if (baseResponse.getCode() == 0) {
                        List<StoreInProduceItem> list = baseResponse.getData().getList();
                        // keep only the items of the requested material
                        for (int i = 0; i < list.size(); i++) {
                            // After a removal the next item shifts down into index i, so i is
                            // stepped back to check it too. For example, with materialId A and the
                            // list [A, B, B], removing index 1 gives [A, B], and index 1 is
                            // checked again, leaving [A].
                            if (!materialId.equals(list.get(i).getMaterialId())) {
                                list.remove(i);
                                i--;
                            }
                        }
                        // Replaced in place, so the adapter keeps working on the list instance it
                        // was built with.
                        data.clear();
                        data.addAll(list);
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
