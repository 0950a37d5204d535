/*
 * Lists transfer orders with keyword search, pull-to-refresh and load-more paging. getList posts
 * the search text and the page number and fills the shared data list behind the adapter. It also
 * keeps page consistent when a request fails. Each row has out and in buttons. These pass the
 * row's AllotManage through OverallFinal mode2 and open AllotOutActivity or AllotInActivity.
 */
package com.ralrator.ifms.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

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
import com.ralrator.ifms.allotManage.AllotInActivity;
import com.ralrator.ifms.allotManage.AllotOutActivity;
import com.ralrator.ifms.models.AllotManage;
import com.ralrator.ifms.models.BaseResponsePage;
import com.ralrator.ifms.net.DataManager;
import com.ralrator.ifms.net.HttpSubscriber;
import com.ralrator.ifms.utils.MyHttpUtil;
import com.ralrator.ifms.utils.OverallFinal;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

public class AllotManageActivity extends BaseActivity implements View.OnClickListener{

    private EditText content;
    private TextView btn_search;
    private List<AllotManage> data = new ArrayList<>();
    private RefreshLayout refreshLayout;
    private ListView listView;
    private CommonAdapter<AllotManage> commonAdapter;
    /**
     * This is the 1-based page of the last successful or pending load. getList moves it forward or
     * resets it, and rolls it back on failure.
     */
    private int page = 1;
    /**
     * Holds the index of the row whose out or in button was tapped last.
     */
    private int positon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_allot_manage);
        setCustomActionBar();
        setTitle("调拨管理");
        initView();
        initList();
    }

    private void initView() {
        scan.setVisibility(View.INVISIBLE);
        add.setVisibility(View.INVISIBLE);
        content = findViewById(R.id.content);
        btn_search = findViewById(R.id.btn_search);
        btn_search.setOnClickListener(this);
        refreshLayout = findViewById(R.id.refresh);
    }

    private void initList() {
        refresh();
        listView = findViewById(R.id.list);
        // When a field is blank, its label is shown alone; isTrimEmpty treats whitespace-only
        // values as blank.
        commonAdapter = new CommonAdapter<AllotManage>(this,data,R.layout.item_allot_manage) {
            @Override
            public void convert(ViewHolder holder, AllotManage bean) {
                holder.setText(R.id.tv_erpId, StringUtils.isTrimEmpty(bean.getErpId())?"调拨单号：":"调拨单号："+bean.getErpId());
                holder.setText(R.id.tv_factory, StringUtils.isTrimEmpty(bean.getFactory())?"供货工厂：":"供货工厂："+bean.getFactory());
                holder.setText(R.id.tv_deliveryStockName, StringUtils.isTrimEmpty(bean.getDeliveryStockName())?"发货库存地：":"发货库存地："+bean.getDeliveryStockName());
                holder.setText(R.id.tv_receiveStockName, StringUtils.isTrimEmpty(bean.getReceiveStockName())?"收货库存地：":"收货库存地："+bean.getReceiveStockName());
                holder.setText(R.id.tv_createTime, StringUtils.isTrimEmpty(bean.getCreateTime())?"创建时间：":"创建时间："+bean.getCreateTime());
                // Both buttons are re-tagged with the row position on every bind, because ListView
                // reuses row views. onClick reads the tag to index data.
                holder.getConvertView().findViewById(R.id.btn_out).setOnClickListener(AllotManageActivity.this);
                holder.getConvertView().findViewById(R.id.btn_out).setTag(holder.getPosition());
                holder.getConvertView().findViewById(R.id.btn_in).setOnClickListener(AllotManageActivity.this);
                holder.getConvertView().findViewById(R.id.btn_in).setTag(holder.getPosition());
            }
        };
        listView.setAdapter(commonAdapter);
        // This triggers the refresh listener registered in refresh(), so the first page loads
        // through getList(false) after the adapter is attached.
        refreshLayout.autoRefresh();

    }

    private void refresh() {
        // A pull restarts at page 1, while load-more asks for the next page.
        refreshLayout.setOnRefreshListener(refreshLayout -> getList(false));
        refreshLayout.setOnLoadMoreListener(refreshLayout -> getList(true));
    }

    private void getList(boolean b){
        if(b){
            page++;
        }else{
            page = 1;
        }
        // The page this request asked for. A failure rolls page back only if no other request has
        // moved it since. For example, page 2 becomes 3 on load-more, the request fails, page
        // returns to 2, and the next load-more asks for page 3 again.
        final int requestPage = page;
        // The search text is captured when the request is sent, so the empty-result toast refers
        // to what was actually searched.
        String search = content.getText().toString();
        JSONObject json = new JSONObject();
        json.put("searchValue",search);
        json = MyHttpUtil.getJsonObjWithPage(json,page);
        DataManager dataManager = new DataManager(this);
        Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://sftest.example/a//api/wms/allot/list",json.toString());
        observable.subscribe(new HttpSubscriber<String>(){
            @Override
            public void onNext(String s) {
                // Both indicators are stopped because either a refresh or a load-more may have
                // started this request.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                BaseResponsePage<AllotManage> baseResponse = JSONObject.parseObject(s, new TypeReference<BaseResponsePage<AllotManage>>() {
                });
                if(baseResponse.getCode()==0){
                    List<AllotManage> list = baseResponse.getData().getList();
                    if(b){
                        // The server's page is appended only if it matches the current page. If a
                        // refresh reset page to 1 while a page-3 load-more was still pending, the
                        // late page-3 list is dropped.
                        if(baseResponse.getData().getPageNum()==page){
                            data.addAll(list);
                        }
                    }else{
                        data.clear();
                        data.addAll(list);
                        listView.setSelection(0);
                        // The hint appears only for a search that returned nothing; an empty
                        // unfiltered list shows no message.
                        if(data.size()==0&&!search.equals(""))ToastUtils.showLong("请检查单号输入是否正确或是否拥有权限!");
                    }
                    commonAdapter.notifyDataSetChanged();
                }else{
                    // When the server returns a non-zero code, a failed load-more gives its page
                    // back as described at requestPage, and the server's message is shown.
                    if(b&&page==requestPage){
                        page--;
                    }
                    ToastUtils.showLong(baseResponse.getMsg());
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // A network error applies the same rollback and also stops the indicators, so the
                // user can retry.
                if(b&&page==requestPage){
                    page--;
                }
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_search:
                // The keyboard is hidden, and the list is refreshed from page 1 with the current
                // search text.
                DeviceUtil.hideKeyBoard(content,AllotManageActivity.this);
                refreshLayout.autoRefresh();
                break;
            case R.id.btn_out:
                // The tag set in convert identifies the row, and its AllotManage is handed to the
                // opened screen through OverallFinal mode2.
                positon = (int) view.getTag();
                OverallFinal.getInstance().setMode2(data.get(positon));
                startActivity(new Intent(this,AllotOutActivity.class));
                break;
            case R.id.btn_in:
                positon = (int) view.getTag();
                OverallFinal.getInstance().setMode2(data.get(positon));
                startActivity(new Intent(this,AllotInActivity.class));
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
