/*
 * Lists the warehouse rows of one draw item so one can be chosen for work. The draw item is read
 * from the OverallFinal holder at start: its drawId is sent in the request, and only rows with its
 * materialId are kept. autoRefresh runs getList, which loads the whole list in one request with no
 * paging. A row's edit button opens AddAcDeliverWorkActivity for that warehouse. A tap elsewhere
 * on the row returns the row through OverallFinal with RESULT_OK.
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
import com.ralrator.ifms.acquisitionManage.AddAcDeliverWorkActivity;
import com.ralrator.ifms.models.BaseResponsePage;
import com.ralrator.ifms.models.StoreDrawItem;
import com.ralrator.ifms.net.DataManager;
import com.ralrator.ifms.net.HttpSubscriber;
import com.ralrator.ifms.utils.MyStringUtils;
import com.ralrator.ifms.utils.OverallFinal;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

//选择仓库进行作业
public class SelectStoreDrawWareActivity extends BaseActivity {
    private List<StoreDrawItem> data = new ArrayList<>();
    private CommonAdapter<StoreDrawItem> commonAdapter;
    private ListView listView;
    private EditText content;
    private RefreshLayout refreshLayout;
    /**
     * Date from the launching Intent, passed on unchanged to the work screen.
     */
    String handleDate;
    /**
     * Read once when the screen starts. The holder must already contain a StoreDrawItem, or the
     * cast throws. This field keeps the original item even after a row click overwrites the
     * holder.
     */
    StoreDrawItem storeDrawItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_storage);
        setCustomActionBar();
        setTitle("选择仓库进行作业");
        initView();
        initList();
    }

    private void initView() {
        add.setVisibility(View.INVISIBLE);
        scan.setVisibility(View.INVISIBLE);
        content = findViewById(R.id.content);
        refreshLayout = findViewById(R.id.refresh);

        handleDate = getIntent().getStringExtra("handleDate");
        storeDrawItem = (StoreDrawItem) OverallFinal.getInstance().getModel();
        // The keyboard search action reloads the list with the current text and hides the
        // keyboard.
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
        commonAdapter = new CommonAdapter<StoreDrawItem>(this, data, R.layout.item_ac_add_ware) {
            @Override
            public void convert(ViewHolder holder, StoreDrawItem bean) {
                // The delete area is hidden and the edit area is relabelled as the action button.
                holder.setVisible(R.id.llDelete,false);
                holder.setText(R.id.tvEdit,"进行作业");
                holder.setText(R.id.tvWareName, MyStringUtils.isNull("仓库：",bean.getWareName(),""));
                holder.setText(R.id.tvNum, MyStringUtils.isNull("待作业数量：",bean.getAbleNum(),""));
                // Stores this warehouse row in the shared holder, replacing the draw item there,
                // then opens the work screen with the date, this row's available quantity and the
                // original item's id.
                holder.setOnClickListener(R.id.llEdit,v->{
                    OverallFinal.getInstance().setModel(bean);
                    startActivity(new Intent(SelectStoreDrawWareActivity.this, AddAcDeliverWorkActivity.class)
                            .putExtra("handleDate", handleDate)
                            .putExtra("ableNum", bean.getAbleNum())
                                    .putExtra("itemId",storeDrawItem.getId())
                    );
                });
            }
        };
        listView.setAdapter(commonAdapter);
        refreshLayout.autoRefresh();
        //条目单击事件
        listView.setOnItemClickListener((parent, view, position, id) -> {
            StoreDrawItem listBean = data.get(position);
            OverallFinal.getInstance().setModel(listBean);
            setResult(RESULT_OK);
            finish();
        });
    }

    private void refresh() {
        // Only pull-down is wired, so every load replaces the whole list.
        refreshLayout.setOnRefreshListener(refreshLayout -> getList());
    }

    private void getList() {
        String search = content.getText().toString();
        JSONObject json = new JSONObject();
        try {
            // The server is queried by drawId; the material filtering happens on the client below.
            json.put("drawId", storeDrawItem.getDrawId());
            json.put("searchValue", search);
            DataManager dataManager = new DataManager(this);
            Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://wms-test.example/a/api/wms/storedraw/itemList", json.toString());
            observable.subscribe(new HttpSubscriber<String>() {
                @Override
                public void onNext(String s) {
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    BaseResponsePage<StoreDrawItem> baseResponse = JSONObject.parseObject(s, new TypeReference<BaseResponsePage<StoreDrawItem>>() {
                    });
                    if (baseResponse.getCode() == 0) {
                        // 只保留与当前物料相同的仓库条目
                        List<StoreDrawItem> list=new ArrayList<>();
                        // Keeps only rows whose materialId equals the draw item's. For example, if
                        // the item's material is "A" and the rows are A, B, A, two rows stay.
                        // equals is called on the draw item's id, so a null id on a returned row
                        // just fails the match.
                        for (int i=0;i<baseResponse.getData().getList().size();i++){
                            if (storeDrawItem.getMaterialId().equals(baseResponse.getData().getList().get(i).getMaterialId())){
                                list.add(baseResponse.getData().getList().get(i));
                            }
                        }

                        data.clear();
                        data.addAll(list);
                        commonAdapter.notifyDataSetChanged();
                    } else {
                        // On an error code the list keeps its previous contents and only the
                        // message is shown.
                        ToastUtils.showLong(baseResponse.getMsg());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
