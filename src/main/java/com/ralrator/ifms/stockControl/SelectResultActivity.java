/*
 * Shows a paged, pull-to-refresh list of stock records that match a filter object left in the
 * OverallFinal shared model slot by the screen that opened this one. onCreate builds the views,
 * reads the filter and its search text, registers the refresh and load-more listeners, then starts
 * an automatic refresh. Each refresh or load-more goes through getList, which posts the filter
 * fields and page number as JSON and fills the adapter's list from the paged reply. The page
 * counter, search text, filter and data list are shared between getList, its network callbacks and
 * the click handler.
 */
package com.ralrator.ifms.stockControl;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.ixvinor.util.DeviceUtil;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.ralrator.ifms.BaseActivity;
import com.ralrator.ifms.CommonAdapter;
import com.ralrator.ifms.R;
import com.ralrator.ifms.ViewHolder;
import com.ralrator.ifms.models.BaseResponsePage;
import com.ralrator.ifms.models.StockList;
import com.ralrator.ifms.models.StockSelectFilter;
import com.ralrator.ifms.net.DataManager;
import com.ralrator.ifms.net.HttpSubscriber;
import com.ralrator.ifms.utils.MyHttpUtil;
import com.ralrator.ifms.utils.OverallFinal;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;

/**
 * 库存管理-库存管控-高级查询结果列表
 */

public class SelectResultActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code used when opening the filter screen with startActivityForResult.
     */
    private static final int REQUEST_CODE_FILTER = 1001;
    private TextView btn_search;
    private EditText content;
    private ListView listView;
    private CommonAdapter<StockList> commonAdapter;
    /**
     * Backing list handed to the adapter; the adapter keeps this same instance, so it is changed
     * in place with clear and addAll and then notifyDataSetChanged, never replaced.
     */
    private List<StockList> data = new ArrayList<>();
    private RefreshLayout refreshLayout;
    /**
     * Search text sent with every request; refresh reloads it from the text box, while load-more
     * reuses it so later pages belong to the same query.
     */
    private String search;
    /**
     * 1-based page number; refresh resets it to 1, load-more increments it before the request and
     * the callbacks decrement it again on failure.
     */
    private int page = 1;
    /**
     * Filter taken from the shared slot; getList writes the current search text back into it.
     */
    private StockSelectFilter filter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_result);
        setCustomActionBar();
        setTitle("查询结果");
        initView();
        // initList must run after initView because it uses refreshLayout, and the first load reads
        // filter and content, which initView sets.
        initList();
    }


    private void initView() {

        scan.setVisibility(View.INVISIBLE);
        add.setVisibility(View.INVISIBLE);

        content = findViewById(R.id.content);
        btn_search = findViewById(R.id.btn_search);
        btn_search.setOnClickListener(this);
        findViewById(R.id.btn_filter).setOnClickListener(this);
        findViewById(R.id.btn_filter).setVisibility(View.GONE);

        refreshLayout = findViewById(R.id.refresh);

        // The cast assumes the shared slot holds a StockSelectFilter; if it held null, the next
        // line would throw a NullPointerException.
        filter = (StockSelectFilter) OverallFinal.getInstance().getModel();
        if (filter.getSearchValue() != null) {
            content.setText(filter.getSearchValue());
            search = filter.getSearchValue();
        }
    }

    private void initList() {
        // Listeners are registered before autoRefresh below, so the automatic first refresh
        // reaches getList(false).
        refresh();
        listView = findViewById(R.id.list);
        commonAdapter = new CommonAdapter<StockList>(this, data, R.layout.item_stock_select) {
            @Override
            public void convert(ViewHolder holder, StockList bean) {

                // Each row line shows just its label when the field is null or whitespace-only,
                // otherwise the label followed by the value.
                holder.setText(R.id.tvFactoryName, (StringUtils.isTrimEmpty(bean.getCompanyName()) ? "公司：" : "公司：" + bean.getCompanyName()));
                holder.setText(R.id.tvWareName, (StringUtils.isTrimEmpty(bean.getWareName()) ? "仓库名称：" : "仓库名称：" + bean.getWareName()));
                holder.setText(R.id.tvAreaCode, (StringUtils.isTrimEmpty(bean.getAreaCode()) ? "储区编码：" : "储区编码：" + bean.getAreaCode()));
                holder.setText(R.id.tvLocateCode, (StringUtils.isTrimEmpty(bean.getPlaceCode()) ? "储位编码：" : "储位编码：" + bean.getPlaceCode()));
                holder.setText(R.id.tvMaterialId, (StringUtils.isTrimEmpty(bean.getMaterialCode()) ? "产品编码：" : "产品编码：" + bean.getMaterialCode()));
                holder.setText(R.id.tvMaterialName, (StringUtils.isTrimEmpty(bean.getMaterialName()) ? "产品名称：" : "产品名称：" + bean.getMaterialName()));
                holder.setText(R.id.tvStandard, (StringUtils.isTrimEmpty(bean.getSpecs()) ? "规格：" : "规格：" + bean.getSpecs()));
                holder.setText(R.id.tvModel, (StringUtils.isTrimEmpty(bean.getModel()) ? "型号：" : "型号：" + bean.getModel()));
                holder.setText(R.id.tvBagWeight, (StringUtils.isTrimEmpty(bean.getWeightName()) ? "包重：" : "包重：" + bean.getWeightName()));
                holder.setText(R.id.tvShape, (StringUtils.isTrimEmpty(bean.getShapeName()) ? "形态：" : "形态：" + bean.getShapeName()));
                holder.setText(R.id.tvPackage, (StringUtils.isTrimEmpty(bean.getPackageName()) ? "包装：" : "包装：" + bean.getPackageName()));
                holder.setText(R.id.tvLogo, (StringUtils.isTrimEmpty(bean.getLogoName()) ? "标识：" : "标识：" + bean.getLogoName()));
                holder.setText(R.id.tvVendorName, (StringUtils.isTrimEmpty(bean.getVendorName()) ? "原料厂商：" : "原料厂商：" + bean.getVendorName()));
                holder.setText(R.id.tvCustomerName, (StringUtils.isTrimEmpty(bean.getCustomerName()) ? "备货客户：" : "备货客户：" + bean.getCustomerName()));
                holder.setText(R.id.tvUnit, (StringUtils.isTrimEmpty(bean.getUnitName()) ? "主计量单位：" : "主计量单位：" + bean.getUnitName()));
                holder.setText(R.id.tvNum, (StringUtils.isTrimEmpty(bean.getStockNum()) ? "数量：" : "数量：" + bean.getStockNum()));
                holder.setText(R.id.tvRate, (StringUtils.isTrimEmpty(bean.getExchangeRate()) ? "换算率：" : "换算率：" + bean.getExchangeRate()));
                // Piece count is the stock quantity divided by the package weight with "kg"
                // removed, e.g. stockNum "1000" and weightName "25kg" give 1000 / 25 = 40.000.
                String packageWeight = bean.getWeightName() == null ? "" : bean.getWeightName();

                packageWeight = packageWeight.replace("kg", "");

                // Set without a value first so a recycled row never keeps the previous item's
                // count when the weight is empty or does not parse.
                holder.setText(R.id.tvPieceNum, "件数：");
                if (!StringUtils.isTrimEmpty(packageWeight)) {
                    try {
                        BigDecimal num = new BigDecimal(bean.getStockNum());
                        BigDecimal packageW = new BigDecimal(packageWeight);
                        // Kept to three decimals, rounded half up, e.g. 10 / 3 gives 3.333.
                        BigDecimal pieceNum = num.divide(packageW, 3, BigDecimal.ROUND_HALF_UP);
                        holder.setText(R.id.tvPieceNum, "件数：" + pieceNum);
                    } catch (NumberFormatException | NullPointerException e) {
                        // The label stays without a value.
                    }
                }
                holder.setText(R.id.tvLockedNum, (StringUtils.isTrimEmpty(bean.getOccupyNum()) ? "库存占用：" : "库存占用：" + bean.getOccupyNum()));
                holder.setText(R.id.tvFreeNum, (StringUtils.isTrimEmpty(bean.getAvailNum()) ? "可用库存：" : "可用库存：" + bean.getAvailNum()));
                holder.setText(R.id.tvAge, (StringUtils.isTrimEmpty(bean.getStorageAge()) ? "库龄：" : "库龄：" + bean.getStorageAge()));
                holder.setText(R.id.tvStockStatus, (StringUtils.isTrimEmpty(bean.getProductGradeName()) ? "库存状态：" : "库存状态：" + bean.getProductGradeName()));
                holder.setText(R.id.tvStoreInBatch, (StringUtils.isTrimEmpty(bean.getInBatch()) ? "入库批次：" : "入库批次：" + bean.getInBatch()));
                holder.setText(R.id.tvStoreOutBatch, (StringUtils.isTrimEmpty(bean.getOutBatch()) ? "发货批次：" : "发货批次：" + bean.getOutBatch()));
                holder.setText(R.id.tvProductDate, (StringUtils.isTrimEmpty(bean.getProduceDate()) ? "生产日期：" : "生产日期：" + bean.getProduceDate()));
                holder.setText(R.id.tvEffectiveDate, (StringUtils.isTrimEmpty(bean.getInvalidDate()) ? "失效日期：" : "失效日期：" + bean.getInvalidDate()));
            }
        };
        listView.setAdapter(commonAdapter);

        // autoRefresh shows the refresh indicator and fires the refresh listener, which performs
        // the first load with page 1.
        refreshLayout.autoRefresh();
    }

    private void refresh() {

        refreshLayout.setOnRefreshListener(refreshLayout -> {
            getList(false);
        });

        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            getList(true);
        });

    }

    /**
     * b is true for load-more and false for refresh; it decides the page change, whether the
     * search box is read, and whether results are appended or replace the list.
     */
    private void getList(boolean b) {
        if (b) {
            page++;
        } else {
            page = 1;
        }
        // The search box is read on refresh; load-more keeps the current search. The value is
        // written back into the shared filter.
        if (!b) {
            search=content.getText().toString();
        }

        filter.setSearchValue(search);
        JSONObject json = new JSONObject();
        try {
            if (filter != null) {
                json.put("searchValue", search);
                json.put("company", filter.getCompany());
                json.put("wareId", filter.getWareId());
                json.put("areaCode", filter.getAreaCode());
                json.put("placeCode", filter.getPlaceCode());
                json.put("customerCode", filter.getCustomerCode());
                json.put("weight", filter.getWeight());
                json.put("shape", filter.getShapeCode());
                json.put("packageCode", filter.getPackageCode());
                json.put("logo", filter.getLogoCode());
                json.put("vendor", filter.getVendorCode());
                json.put("productGrade", filter.getProductGrade());
                json.put("inBatch", filter.getInBatch());
                json.put("outBatch", filter.getOutBatch());
                json.put("materialCode", filter.getMaterialCode());
                json.put("searchValue", search);
            }
            // The filter JSON and the current page go through MyHttpUtil.getJsonObjWithPage, and
            // its result is the body that is posted.
            JSONObject object = MyHttpUtil.getJsonObjWithPage(json, page);
            DataManager dataManager = new DataManager(this);
            Observable<String> observable = dataManager.loadPostJsonInfoWithJson(
                    "http://test.ifms.example/a/api/wms/stock/list",
                    object.toString());
            observable.subscribe(new HttpSubscriber<String>() {
                @Override
                public void onNext(String s) {
                    // Both finish calls run whatever the request type, so whichever indicator is
                    // spinning stops. They also run in onError.
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();

                    // TypeReference keeps the generic type, so the list elements are parsed as
                    // StockList rather than plain JSON objects.
                    BaseResponsePage<StockList> baseResponse = JSONObject.parseObject(s, new TypeReference<BaseResponsePage<StockList>>() {
                    });
                    if (baseResponse.getCode() == 0) {
                        List<StockList> list = baseResponse.getData().getList();

                        if (b) {
                            // A load-more reply is appended only when its page number equals the
                            // current counter, so a reply for a different page adds no rows, e.g.
                            // page 3 requested and pageNum 3 returned is appended.
                            if (baseResponse.getData().getPageNum() == page) {
                                data.addAll(list);

                            }
                        } else {
                            // Refresh replaces all rows and scrolls back to the first one.
                            data.clear();
                            data.addAll(list);
                            listView.setSelection(0);
                        }
                        commonAdapter.notifyDataSetChanged();
                    } else {
                        if (b) {
                            // Undoes the increment from getList, so the next load-more asks for
                            // the same page again, e.g. page 3 fails, the counter returns to 2 and
                            // the next attempt requests 3.
                            page--;
                        }
                        ToastUtils.showLong(baseResponse.getMsg());
                    }

                }

                @Override
                public void onError(Throwable e) {
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    if (b) {
                        page--;
                    }
                    // Page and indicators are restored before delegating to HttpSubscriber's own
                    // error handling.
                    super.onError(e);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_search:
                // The keyboard is hidden, then autoRefresh runs getList(false), which reads the
                // text now in the box.
                DeviceUtil.hideKeyBoard(content, this);
                refreshLayout.autoRefresh();
                break;
            case R.id.btn_filter:
                // The typed text is stored in the filter and the filter is put back into the
                // shared slot before opening StockSelectActivity, which reads that slot.
                filter.setSearchValue(content.getText().toString());
                OverallFinal.getInstance().setModel(filter);
                startActivityForResult(new Intent(this, StockSelectActivity.class), REQUEST_CODE_FILTER);
                break;
            default:
                break;
        }
    }
}
