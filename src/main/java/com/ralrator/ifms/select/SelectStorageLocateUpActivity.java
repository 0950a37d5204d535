/*
 * A search-and-pick list of stock records filtered by factory, warehouse, location, material,
 * batch, stock type, stock status and a VMI flag, all taken from the launching Intent. onCreate
 * must call initView before initList, because initList uses the refresh layout and the filter
 * fields that initView fills. initList binds rows and calls autoRefresh, which runs getList(false)
 * for page 1; pulling up runs getList(true) for the next page. Both share the page counter and the
 * data list with the adapter. Tapping a row puts that StockResult in the OverallFinal holder and
 * finishes with RESULT_OK and no Intent data.
 */
package com.ralrator.ifms.select;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.ralrator.ifms.BaseActivity;
import com.ralrator.ifms.CommonAdapter;
import com.ralrator.ifms.R;
import com.ralrator.ifms.ViewHolder;
import com.ralrator.ifms.models.BaseResponsePage;
import com.ralrator.ifms.models.StockResult;
import com.ralrator.ifms.net.DataManager;
import com.ralrator.ifms.net.HttpSubscriber;
import com.ralrator.ifms.utils.MyHttpUtil;
import com.ralrator.ifms.utils.OverallFinal;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

//选择库位
public class SelectStorageLocateUpActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Backing list the adapter reads; getList changes it in place and then calls
     * notifyDataSetChanged, so the list object must never be replaced.
     */
    private List<StockResult> data = new ArrayList<>();
    private CommonAdapter<StockResult> commonAdapter;
    private ListView listView;
    private EditText content;
    private RefreshLayout refreshLayout;
    /**
     * One-based number of the page last requested. A load-more raises it before the request is
     * sent, and a failed load-more lowers it again.
     */
    private int page = 1;
    /**
     * Filter values read once from Intent extras; any that are null or blank are sent as empty
     * strings.
     */
    private String factoryCode, wareCode, materialId, patchNum, placeCode, stockType, stockStatus, vmiFlag;
    /**
     * Chooses which of the two stock-list endpoints getList posts to; defaults to false when the
     * extra is absent.
     */
    private boolean isFeed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_storage_locate_up);
        setCustomActionBar();
        setTitle("选择库位");
        initView();
        initList();
    }

    /**
     * Must run before initList, since refresh() sets listeners on the refreshLayout found here.
     */
    private void initView() {
        add.setVisibility(View.INVISIBLE);
        scan.setVisibility(View.INVISIBLE);
        findViewById(R.id.btn_search).setOnClickListener(this);
        content = findViewById(R.id.content);
        refreshLayout = findViewById(R.id.refresh);
        factoryCode = getIntent().getStringExtra("factoryCode");
        wareCode = getIntent().getStringExtra("wareCode");
        materialId = getIntent().getStringExtra("materialId");
        patchNum = getIntent().getStringExtra("patchNum");
        placeCode = getIntent().getStringExtra("placeCode");
        stockType = getIntent().getStringExtra("stockType");
        stockStatus = getIntent().getStringExtra("stockStatus");
        vmiFlag = getIntent().getStringExtra("vmiFlag");
        isFeed = getIntent().getBooleanExtra("isFeed",false);
    }


    /**
     * Also runs on every search tap: it sets the listeners again and builds a new adapter over the
     * same data list, then autoRefresh reloads page 1 with the current search text.
     */
    private void initList() {
        refresh();
        listView = findViewById(R.id.list);
        commonAdapter = new CommonAdapter<StockResult>(this, data, R.layout.item_select_result) {
            @Override
            public void convert(ViewHolder holder, StockResult bean) {
                // Each label shows only its caption when the value is blank, otherwise
                // "caption:value". For example, material id "M01" gives "产品编码:M01" and a blank id
                // gives "产品编码". The two quantity rows also append the unit after a space.
                holder.setText(R.id.material_code, StringUtils.isTrimEmpty(bean.getMaterialId()) ? "产品编码" : "产品编码:" + bean.getMaterialId());
                holder.setText(R.id.material_name, StringUtils.isTrimEmpty(bean.getMaterialName()) ? "产品名称" : "产品名称:" + bean.getMaterialName());
                holder.setText(R.id.ware_name, StringUtils.isTrimEmpty(bean.getWareName()) ? "仓库" : "仓库:" + bean.getWareName());
                holder.setText(R.id.area_name, StringUtils.isTrimEmpty(bean.getAreaCode()) ? "储区" : "储区:" + bean.getAreaCode() );
                holder.setText(R.id.place_code, StringUtils.isTrimEmpty(bean.getPlaceCode()) ? "储位" : "储位:" + bean.getPlaceCode());
                holder.setText(R.id.stock_num, StringUtils.isTrimEmpty(bean.getStockNum()) ? "库存数量" : "库存数量:" + bean.getStockNum() + " " + bean.getUnit());
                holder.setText(R.id.stock_type, StringUtils.isTrimEmpty(bean.getStockTypeName()) ? "库存类型" : "库存类型:" + bean.getStockTypeName());
                holder.setText(R.id.stock_status, StringUtils.isTrimEmpty(bean.getStockStatusName()) ? "库存状态" : "库存状态:" + bean.getStockStatusName());
                holder.setText(R.id.material_spec, StringUtils.isTrimEmpty(bean.getMaterialSpecName()) ? "规格" : "规格:" + bean.getMaterialSpecName());
                holder.setText(R.id.patch_num, StringUtils.isTrimEmpty(bean.getPatchNum()) ? "批次号" : "批次号:" + bean.getPatchNum());
                holder.setText(R.id.material_origin, StringUtils.isTrimEmpty(bean.getMaterialOriginName()) ? "品牌产地" : "品牌产地:" + bean.getMaterialOriginName());
                holder.setText(R.id.access_num, StringUtils.isTrimEmpty(bean.getAvailNum()) ? "可用数量" : "可用数量:" + bean.getAvailNum() + " " + bean.getUnit());
                holder.setText(R.id.distributor, StringUtils.isTrimEmpty(bean.getSupplyName()) ? "供应商" : "供应商:" + bean.getSupplyName());
                holder.setText(R.id.erpCode, StringUtils.isTrimEmpty(bean.getErpCode()) ? "订单号" : "订单号:" + bean.getErpCode());
                holder.setText(R.id.occupy_num, StringUtils.isTrimEmpty(bean.getOccupyNum()) ? "占用数量" : "占用数量:" + bean.getOccupyNum());

            }
        };
        listView.setAdapter(commonAdapter);
        // Triggers the refresh listener, so the first load goes through getList(false) like a
        // manual pull.
        refreshLayout.autoRefresh();
        //条目单击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The choice goes back through the shared OverallFinal holder, not through the
                // result Intent, so the caller must read it from there.
                StockResult listBean = data.get(position);
                OverallFinal.getInstance().setModel(listBean);
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * Pull-down restarts from page 1 and pull-up fetches the next page; both go through getList.
     */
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

    private void getList(boolean isLoadMore) {
        if (isLoadMore) {
            page++;
        } else {
            page = 1;
        }
        // Snapshot of the page this request asked for. Callbacks roll the counter back only while
        // it still equals this value, so a newer request is left alone. Example: page 2, load-more
        // sets 3 and the request fails while page is still 3, so page returns to 2 and the next
        // pull-up asks for 3 again. If a pull-down has reset page to 1 in the meantime, the
        // failing callback leaves it at 1.
        final int requestPage = page;
        // The search text is read when the request is built, so edits made after sending do not
        // affect the current results.
        String search = content.getText().toString();
        JSONObject json = new JSONObject();
        try {
            json.put("factoryCode", StringUtils.isTrimEmpty(factoryCode) ? "" : factoryCode);
            json.put("wareCode", StringUtils.isTrimEmpty(wareCode) ? "" : wareCode);
            json.put("areaCode", "");
            json.put("placeCode", StringUtils.isTrimEmpty(placeCode) ? "" : placeCode);
            json.put("materialId", StringUtils.isTrimEmpty(materialId) ? "" : materialId);
            json.put("stockType", StringUtils.isTrimEmpty(stockType) ? "" : stockType);
            json.put("stockStatus", StringUtils.isTrimEmpty(stockStatus) ? "" : stockStatus);
            json.put("patchNum", StringUtils.isTrimEmpty(patchNum) ? "" : patchNum);
            json.put("vmiFlag", StringUtils.isTrimEmpty(vmiFlag) ? "" : vmiFlag);
            json.put("searchValue", search);
            // The request body is the filter object combined with the current page number by
            // MyHttpUtil.
            JSONObject  object = MyHttpUtil.getJsonObjWithPage(json, page);
            DataManager dataManager = new DataManager(this);
            Observable<String> observable;
            // isFeed switches only the endpoint path; the body is the same for both.
            if (isFeed){
                observable=dataManager.loadPostJsonInfoWithJson("http://wms-test.example/a//api/wms/stock/listAnd710", object.toString());
            }else {
                observable=dataManager.loadPostJsonInfoWithJson("http://wms-test.example/a//api/wms/stock/list", object.toString());
            }
            observable.subscribe(new HttpSubscriber<String>() {
                @Override
                public void onNext(String s) {
                    // Both indicators are stopped whichever gesture started the request, so
                    // neither stays spinning.
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    BaseResponsePage<StockResult> baseResponse = JSONObject.parseObject(s, new TypeReference<BaseResponsePage<StockResult>>() {
                    });
                    if (baseResponse.getCode() == 0) {
                        List<StockResult> list = baseResponse.getData().getList();
                        if (isLoadMore) {
                            // Rows are appended only when the server's pageNum matches the current
                            // page. A mismatched response is dropped, and page is rolled back if
                            // no newer request has changed it.
                            if (baseResponse.getData().getPageNum() == page) {
                                data.addAll(list);
                            } else if (page == requestPage) {
                                page--;
                            }
                        } else {
                            // A refresh replaces the whole list and scrolls back to the first row.
                            data.clear();
                            data.addAll(list);
                            listView.setSelection(0);
                        }
                        commonAdapter.notifyDataSetChanged();
                    } else {
                        // A non-zero code shows the server message; for a load-more, the page
                        // advance is undone as in onError.
                        ToastUtils.showLong(baseResponse.getMsg());
                        if (isLoadMore && page == requestPage) {
                            page--;
                        }
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // A transport failure stops both indicators and undoes this request's page
                    // advance when it is still the latest.
                    super.onError(e);
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    if (isLoadMore && page == requestPage) {
                        page--;
                    }
                }
            });
        } catch (JSONException e) {
            // If building the JSON fails, no request is sent and the exception is only printed.
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        // Searching reruns initList, which reloads from page 1 with the typed text.
        if (v.getId() == R.id.btn_search) {
            initList();
            KeyboardUtils.hideSoftInput(this);
        }

    }
}
