/*
 * Lists the stock-out take entries for one stock-out item and lets the user pick one to continue a
 * stock-in job. onCreate reads the incoming stock-in item from JSON. initList then wires the
 * adapter and pull-to-refresh and starts an automatic refresh. getList fetches the entries, keeps
 * only those whose material matches the stock-in item, and redraws the list. Tapping an entry's
 * edit area copies its attributes onto the stock-in item and opens AddStockInActivity with it,
 * passing allId and orderType through unchanged.
 */
package com.ralrator.ifms.select;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.blankj.utilcode.util.ToastUtils;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.ralrator.ifms.BaseActivity;
import com.ralrator.ifms.CommonAdapter;
import com.ralrator.ifms.R;
import com.ralrator.ifms.ViewHolder;
import com.ralrator.ifms.models.BaseResponseObject;
import com.ralrator.ifms.models.Outtake;
import com.ralrator.ifms.models.StoreInItem;
import com.ralrator.ifms.net.DataManager;
import com.ralrator.ifms.net.HttpSubscriber;
import com.ralrator.ifms.stockManage.AddStockInActivity;
import com.ralrator.ifms.utils.MyStringUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

public class SelectStockOutItemActivity extends BaseActivity {

    /**
     * Backing list handed to the adapter; getList refills it in place with clear and addAll and
     * then calls notifyDataSetChanged, so the adapter sees the same list object.
     */
    private List<Outtake> data = new ArrayList<>();

    private EditText content;
    private RefreshLayout refreshLayout;
    private ListView listView;
    private CommonAdapter<Outtake> commonAdapter;
    /**
     * Raw JSON of the stock-in item from the launching Intent; initView parses it once into
     * storeInItem.
     */
    private String inItem;
    String allId;
    String orderType;

    /**
     * Parsed stock-in item shared by getList, whose query uses its store-out item id and whose
     * filter uses its material id, and by the click handler, which mutates this same object on
     * every tap before serializing it.
     */
    StoreInItem storeInItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_store_out_take);
        setCustomActionBar();
        setTitle("选择出库进行作业");

        // initView must run first, because initList uses refreshLayout and the getList call it
        // triggers reads storeInItem, and initView sets both.
        initView();
        initList();
    }

    private void initView() {
        add.setVisibility(View.INVISIBLE);
        scan.setVisibility(View.INVISIBLE);
        refreshLayout = findViewById(R.id.refresh);

        inItem = getIntent().getStringExtra("inItem");
        allId = getIntent().getStringExtra("allId");
        orderType = getIntent().getStringExtra("orderType");

        storeInItem = JSONObject.parseObject(inItem,StoreInItem.class);
    }

    private void initList() {
        refresh();
        listView = findViewById(R.id.list);
        commonAdapter = new CommonAdapter<Outtake>(this,data,R.layout.item_store_out_item) {
            @Override
            public void convert(ViewHolder holder, Outtake bean) {
                holder.setText(R.id.tvMaterialName, MyStringUtils.isNull("物料：",bean.getMaterialName(),""));
                holder.setText(R.id.tvWareName, MyStringUtils.isNull("仓库：",bean.getWareNameOut(),""));
                holder.setText(R.id.tvNum, MyStringUtils.isNull("入库数量：",bean.getTakeNum(),""));

                // Each tap overwrites the listed fields of storeInItem with the chosen entry's
                // values; the entry's product grade fills the stock status fields and its take
                // number becomes the to-be-taken number.
                holder.setOnClickListener(R.id.llEdit, v -> {
                    storeInItem.setModel(bean.getModel());
                    storeInItem.setModelName(bean.getModelName());
                    storeInItem.setSpecs(bean.getSpecs());
                    storeInItem.setSpecsName(bean.getSpecsName());
                    storeInItem.setPackageCode(bean.getPackageCode());
                    storeInItem.setPackageName(bean.getPackageName());
                    storeInItem.setLogo(bean.getLogo());
                    storeInItem.setLogoName(bean.getLogoName());
                    storeInItem.setShape(bean.getShape());
                    storeInItem.setShapeName(bean.getShapeName());
                    storeInItem.setCustomer(bean.getCustomer());
                    storeInItem.setCustomerName(bean.getCustomerName());
                    storeInItem.setVendor(bean.getVendor());
                    storeInItem.setVendorName(bean.getVendorName());
                    storeInItem.setProduceDate(bean.getProduceDate());
                    storeInItem.setOutBatch(bean.getOutBatch());
                    storeInItem.setInBatch(bean.getInBatch());
                    storeInItem.setStockStatus(bean.getProductGrade());
                    storeInItem.setStockStatusName(bean.getProductGradeName());
                    storeInItem.setWeight(bean.getWeight());
                    storeInItem.setWeightName(bean.getWeightName());
                    storeInItem.setTobeTookNum(bean.getTakeNum());
                    storeInItem.setInvalidDate(bean.getInvalidDate());
                    storeInItem.setNcOutH(bean.getNcOutH());
                    storeInItem.setNcOutB(bean.getNcOutB());

                    // The updated item travels as a JSON string under the same inItem key this
                    // screen reads, next to the unchanged allId and orderType.
                    startActivity(new Intent(SelectStockOutItemActivity.this,AddStockInActivity.class)
                            .putExtra("inItem", JSONObject.toJSONString(storeInItem))
                            .putExtra("allId", allId)
                            .putExtra("orderType", orderType));
                });
            }

        };
        listView.setAdapter(commonAdapter);
        // autoRefresh fires the listener registered in refresh, which is what makes the first
        // getList call.
        refreshLayout.autoRefresh();
    }

    /**
     * Only registers listeners: a pull calls getList, and load-more is switched off, matching
     * getList, which requests no pages.
     */
    private void refresh () {
        refreshLayout.setOnRefreshListener(refreshLayout -> getList());
        refreshLayout.setEnableLoadMore(false);
    }

    private void getList() {
        try {
            DataManager dataManager = new DataManager(this);
            // The store-out item id of storeInItem, appended to the query string, selects which
            // take entries the server returns.
            Observable<String> observable = dataManager.loadPostJsonInfo("http://test.example/a/api/wms/storeOutItem/takeListForBill?itemId="+storeInItem.getStoreOutItemId());
            observable.subscribe(new HttpSubscriber<String>(){
                @Override
                public void onNext(String s) {
                    // Both indicators are stopped before the body is parsed, so a reply with a
                    // non-zero code also ends the spinner.
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    BaseResponseObject<List<Outtake>> baseResponse = JSONObject.parseObject(s,new TypeReference<BaseResponseObject<List<Outtake>>>(){});
                    // Code 0 counts as success; any other code leaves the shown list unchanged and
                    // displays the server's message.
                    if (baseResponse.getCode() == 0){
                        List<Outtake> list = baseResponse.getData();
                        // keep only entries with the same material as the stock-in item
                        for (int i = 0; i <list.size() ; i++) {
                            // Removing at i shifts later entries left, so i-- makes the next pass
                            // recheck slot i. For example, with materials A, B, C and item
                            // material A, B is removed at 1, i drops to 0 and returns to 1, and C,
                            // now at 1, is checked and removed.
                            if (!storeInItem.getMaterialId().equals(list.get(i).getMaterialId())){
                                list.remove(i);
                                i--;
                            }
                        }
                        // Replaces rather than appends, since each call fetches the full filtered
                        // list.
                        data.clear();
                        data.addAll(list);
                        commonAdapter.notifyDataSetChanged();
                    }else {
                        ToastUtils.showLong(baseResponse.getMsg());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
