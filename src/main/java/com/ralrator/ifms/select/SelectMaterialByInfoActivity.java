/*
 * Shows a searchable, pageable list of stock rows and hands the user's choice back to the caller
 * through the OverallFinal singleton. Intent extras set the mode. "isSelect" switches from
 * tap-to-return to multi-select with a confirm button. "isSearchStore" shows the store button.
 * "flag" picks which list endpoint is used. A StockSelectFilter that the caller puts in
 * OverallFinal before launch is read once in initView and merged into every request.
 * Pull-to-refresh and load-more both go through getList, which keeps the page number in a field
 * and rolls it back when a load-more gets a different page from the one it asked for.
 */
package com.ralrator.ifms.select;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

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
import com.ralrator.ifms.models.SelectMaterial;
import com.ralrator.ifms.models.StockSelectFilter;
import com.ralrator.ifms.net.DataManager;
import com.ralrator.ifms.net.HttpSubscriber;
import com.ralrator.ifms.utils.MyHttpUtil;
import com.ralrator.ifms.utils.MyStringUtils;
import com.ralrator.ifms.utils.OverallFinal;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

/**
 * Lets the user pick stock entries, either one or several at once
 */

public class SelectMaterialByInfoActivity extends BaseActivity implements View.OnClickListener{

    private RefreshLayout refreshLayout;
    private ListView listView;
    private EditText content, etStore;
    private CommonAdapter<SelectMaterial> commonAdapter;
    /**
     * Relative endpoint path, appended to the base address in getList; initView swaps it for the
     * choose endpoint when the "flag" extra asks for it.
     */
    private String url = "/api/wms/stock/list";
    private StockSelectFilter filter;
    private boolean isSelect = false;  // is the activity for choosing multi data as return
    /**
     * Only decides whether btnStore is shown; the etStore text is sent with every request either
     * way.
     */
    private boolean isSearchStore = false;
    private String title;

    private List<SelectMaterial> data = new ArrayList<>();
    /**
     * Rows picked in multi-select mode. Membership drives the highlight in convert, and on confirm
     * the whole list is handed back.
     */
    private List<SelectMaterial> selectData = new ArrayList<>();
    /**
     * One-based page number of the latest request; getList changes it before sending and may roll
     * it back when the response arrives.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_material);
        setCustomActionBar();
        setTitle("选择产品");

        // initView must run first, because initList registers listeners on refreshLayout and reads
        // the flags that initView sets.
        initView();
        initList();
    }

    private void initView(){
        add.setVisibility(View.INVISIBLE);
        scan.setVisibility(View.INVISIBLE);
        findViewById(R.id.btn_search).setOnClickListener(this);

        content = findViewById(R.id.content);
        etStore = findViewById(R.id.etStore);
        refreshLayout = findViewById(R.id.refresh);
        isSelect = getIntent().getBooleanExtra("isSelect", false);
        isSearchStore = getIntent().getBooleanExtra("isSearchStore", false);
        title = getIntent().getStringExtra("title");
        if(isSelect){
            findViewById(R.id.btnOK).setVisibility(View.VISIBLE);
            findViewById(R.id.btnOK).setOnClickListener(this);
        }else{
            findViewById(R.id.btnOK).setVisibility(View.GONE);
        }
        if(isSearchStore){
            findViewById(R.id.btnStore).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.btnStore).setVisibility(View.GONE);
        }
        // A title passed by the caller replaces the default title set in onCreate.
        if(!MyStringUtils.isNull(title)){
            setTitle(title);
        }

        // instanceof is false for null or any other model type, so without a filter each request
        // carries only the search text, store name and page.
        if(OverallFinal.getInstance().getModel() instanceof StockSelectFilter){
            filter = (StockSelectFilter) OverallFinal.getInstance().getModel();
        }

        // Three flags share the choose endpoint; any other flag, or none, keeps the default list
        // endpoint.
        if("produce".equals(getIntent().getStringExtra("flag"))
                ||"StockOut".equals(getIntent().getStringExtra("flag"))
                ||"ChooseLL".equals(getIntent().getStringExtra("flag"))){
            url = "/api/wms/stock/getListForChoose";
        }
    }

    private void initList(){
        // Listeners are registered before autoRefresh further down, so that call triggers the
        // first page load.
        refresh();
        listView = findViewById(R.id.list);
        commonAdapter = new CommonAdapter<SelectMaterial>(this, data, R.layout.include_store_info) {

            @Override
            public void convert(ViewHolder holder, SelectMaterial bean) {
                // The highlight is recomputed from selectData on every notifyDataSetChanged, so
                // recycled row views never keep a stale selected state.
                holder.getConvertView().findViewById(R.id.include_item).setSelected(selectData.contains(bean));
                // Each line shows only its label prefix when the field is null or whitespace,
                // otherwise the prefix followed by the value.
                holder.setText(R.id.tvMaterialId, StringUtils.isTrimEmpty(bean.getMaterialCode())?"产品编码：":"产品编码："+bean.getMaterialCode());
                holder.setText(R.id.tvMaterialName, StringUtils.isTrimEmpty(bean.getMaterialName())?"产品名称：":"产品名称："+bean.getMaterialName());
                holder.setText(R.id.tvStandard, StringUtils.isTrimEmpty(bean.getSpecs())?"规格：":"规格："+bean.getSpecs());
                holder.setText(R.id.tvModel, StringUtils.isTrimEmpty(bean.getModel())?"型号：":"型号："+bean.getModel());
                holder.setText(R.id.tvLogo, StringUtils.isTrimEmpty(bean.getLogoName())?"标识：":"标识："+bean.getLogoName());
                holder.setText(R.id.tvShape, StringUtils.isTrimEmpty(bean.getShapeName())?"形态：":"形态："+bean.getShapeName());
                holder.setText(R.id.tvPackage, StringUtils.isTrimEmpty(bean.getPackageName())?"包装：":"包装："+bean.getPackageName());
                holder.setText(R.id.tvVendorName, StringUtils.isTrimEmpty(bean.getVendorName())?"原料厂商：":"原料厂商："+bean.getVendorName());
                holder.setText(R.id.tvAge, StringUtils.isTrimEmpty(bean.getStorageAge())?"库龄：":"库龄："+bean.getStorageAge());
                holder.setText(R.id.tvBagWeight, StringUtils.isTrimEmpty(bean.getWeightName())?"包重：":"包重："+bean.getWeightName());
                holder.setText(R.id.tvStockStatus, StringUtils.isTrimEmpty(bean.getProductGradeName())?"库存状态：":"库存状态："+bean.getProductGradeName());
                // The unit is appended after a space only when it is non-blank; a blank quantity
                // hides the unit as well.
                holder.setText(R.id.tvNum, StringUtils.isTrimEmpty(bean.getAvailNum())?"库存数量：":"库存数量："+bean.getAvailNum()+" "+(StringUtils.isTrimEmpty(bean.getUnitName())?"":bean.getUnitName()));
                // Store name and place code are joined with no separator, and each is dropped when
                // blank.
                holder.setText(R.id.tvStore, "储位："+(StringUtils.isTrimEmpty(bean.getWareName())?"":bean.getWareName())+ (StringUtils.isTrimEmpty(bean.getPlaceCode())?"":bean.getPlaceCode()));
                holder.setText(R.id.tvStoreInBatch, StringUtils.isTrimEmpty(bean.getInBatch())?"入库批次：":"入库批次："+bean.getInBatch());
                holder.setText(R.id.tvStoreOutBatch, StringUtils.isTrimEmpty(bean.getOutBatch())?"发货批次：":"发货批次："+bean.getOutBatch());

                holder.setText(R.id.tvCustomerName, StringUtils.isTrimEmpty(bean.getCustomerName())?"备货客户：":"备货客户："+bean.getCustomerName());
                holder.setText(R.id.tvProductDate, StringUtils.isTrimEmpty(bean.getProduceDate())?"生产日期：":"生产日期："+bean.getProduceDate());
                holder.setText(R.id.tvEffectiveDate, StringUtils.isTrimEmpty(bean.getInvalidDate())?"失效日期：":"失效日期："+bean.getInvalidDate());
            }
        };

        listView.setAdapter(commonAdapter);
        // autoRefresh fires the refresh listener, which calls getList(false) and so loads page 1.
        refreshLayout.autoRefresh();

        // In multi-select mode a tap toggles the row's membership and redraws. Otherwise the
        // tapped row is stored in OverallFinal and the activity closes with RESULT_OK.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if(isSelect){
                if(selectData.contains(data.get(position))){
                    selectData.remove(data.get(position));
                }else{
                    selectData.add(data.get(position));
                }
                commonAdapter.notifyDataSetChanged();
            }else{
                SelectMaterial listBean = data.get(position);
                OverallFinal.getInstance().setModel(listBean);
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    private void refresh(){
        // Both listeners share getList; the boolean tells it whether to append the next page
        // (true) or reload from page 1 (false).
        refreshLayout.setOnRefreshListener(refreshLayout -> getList(false));

        refreshLayout.setOnLoadMoreListener(refreshLayout -> getList(true));
    }

    private void getList(boolean bn){
        if(bn){
            page = page + 1;
        }else{
            page = 1;
        }
        // Snapshot of the page this request asked for. It is compared later to tell whether
        // another request has moved page in the meantime, so only the latest one rolls it back.
        final int requestPage = page;

        String search = content.getText().toString();
        String searchStore = etStore.getText().toString();
        JSONObject json = new JSONObject();
        try {
            if(filter!=null){
                json.put("company", filter.getCompany());
                json.put("wareCode", filter.getWareCode());
                json.put("wareId", filter.getWareId());
                json.put("areaCode", filter.getAreaCode());
                json.put("placeCode", filter.getPlaceCode());
                json.put("weight", filter.getWeight());
                json.put("customerCode", filter.getCustomerCode());
                json.put("inBatch", filter.getInBatch());
                json.put("outBatch", filter.getOutBatch());
                json.put("materialCode", filter.getMaterialCode());
                json.put("specs", filter.getSpecs());
                json.put("model", filter.getModel());
                json.put("logo", filter.getLogoCode());
                json.put("shape", filter.getShapeCode());
                json.put("packageCode", filter.getPackageCode());
                json.put("vendor", filter.getVendorCode());
                json.put("customerId", filter.getCustomerId());
                json.put("productGrade", filter.getProductGrade());
                json.put("isLineWare", filter.getIsLineWare());
            }

            json.put("searchValue", search);
            json.put("wareName", searchStore);
            // The filter, search fields and current page are combined by MyHttpUtil into the
            // request body.
            JSONObject object = MyHttpUtil.getJsonObjWithPage(json, page);

            DataManager dataManager = new DataManager(SelectMaterialByInfoActivity.this);
            Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://test-server.example/a/"+url, object.toString());
            observable.subscribe(new HttpSubscriber<String>() {
                @Override
                public void onNext(String s) {
                    // Both indicators are stopped, because this one handler serves refresh and
                    // load-more alike.
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();

                    BaseResponsePage<SelectMaterial> baseResponse = JSONObject.parseObject(s, new TypeReference<BaseResponsePage<SelectMaterial>>() { });
                    if(baseResponse.getCode()==0){
                        List<SelectMaterial> list = baseResponse.getData().getList();
                        // For this flag each row gets a sequential id starting at the current list
                        // size. With 20 rows loaded, the next page's rows become "20", "21" and so
                        // on.
                        if("ChooseLL".equals(getIntent().getStringExtra("flag"))){
                            int i = 0;
                            for(SelectMaterial bean:list){
                                bean.setId(String.valueOf(data.size()+i));
                                i++;
                            }
                        }

                        if(bn){
                            // A page is kept only if the server reports the same pageNum that was
                            // requested. Example: page 3 is asked for but pageNum 2 comes back, so
                            // the rows are dropped and page returns to 2, and the next load-more
                            // asks for 3 again.
                            if(baseResponse.getData().getPageNum()==page){
                                data.addAll(list);
                            }else if(page == requestPage){
                                page = page - 1;
                            }
                        }else{
                            // A refresh replaces the list and scrolls back to the top.
                            data.clear();
                            data.addAll(list);
                            listView.setSelection(0);

                            if("ChooseLL".equals(getIntent().getStringExtra("flag"))){
                                selectData.clear(); // 清空所有已选
                            }
                        }
                        commonAdapter.notifyDataSetChanged();
                    }else{
                        // A non-zero code shows the server message, and a failed load-more gives
                        // back its page so it can be retried.
                        ToastUtils.showLong(baseResponse.getMsg());
                        refreshLayout.finishRefresh();
                        if(bn && page == requestPage){
                            page = page - 1;
                        }
                    }
                }
            });
        } catch (JSONException e) {
            // A JSON error is only logged, and no request is sent.
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_search:
                // Search hides the keyboard and reloads from page 1 with the current text of both
                // fields.
                DeviceUtil.hideKeyBoard(content, this);
                refreshLayout.autoRefresh();
                break;
            case R.id.btnOK:
                // Confirming with nothing picked closes without calling setResult, so the caller
                // gets the default cancelled result. Otherwise the model handed back is a List,
                // unlike the single row returned in tap mode.
                if(selectData.size()>0){
                    OverallFinal.getInstance().setModel(selectData);
                    setResult(RESULT_OK);
                }
                finish();
                break;
        }
    }
}
