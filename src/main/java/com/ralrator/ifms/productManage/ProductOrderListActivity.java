/*
 * Shows a searchable, pageable list of product notices fetched by POSTing JSON to a list endpoint,
 * and opens a confirmation screen for the one the user picks. onCreate calls initView, which reads
 * the "flag" and "erpCode" extras, assigns the refresh layout and wires the search key. It then
 * calls initList, which registers the refresh and load-more listeners, binds the adapter over the
 * shared data list and starts the first refresh. Every refresh or load-more goes through getList,
 * which adjusts the page field, posts the search text, erpCode and page, and then replaces or
 * appends to data before notifying the adapter. initView must run before initList because
 * refresh() uses the refreshLayout that initView assigns.
 */
package com.ralrator.ifms.productManage;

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
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.ralrator.ifms.BaseActivity;
import com.ralrator.ifms.CommonAdapter;
import com.ralrator.ifms.R;
import com.ralrator.ifms.ViewHolder;
import com.ralrator.ifms.models.BaseResponsePage;
import com.ralrator.ifms.models.ProductOrder;
import com.ralrator.ifms.net.DataManager;
import com.ralrator.ifms.net.HttpSubscriber;
import com.ralrator.ifms.utils.MyHttpUtil;
import com.ralrator.ifms.utils.T;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

public class ProductOrderListActivity extends BaseActivity {

    private CommonAdapter<ProductOrder> commonAdapter;
    private ListView listView;
    private EditText content;
    /**
     * Read from the "flag" extra; it picks the screen title, which role gates the post button, and
     * it is forwarded to the confirmation screen.
     */
    String flag;
    private RefreshLayout refreshLayout;

    private String url = "api/wms/head/list";
    private List<ProductOrder> data = new ArrayList<>();
    /**
     * One-based page of the latest request: reset to 1 on refresh, incremented on load-more, and
     * rolled back when a load-more brings nothing new or fails.
     */
    private int page = 1;

    /**
     * Sent to the server as the "orderId" filter on every request.
     */
    private String erpCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_management);
        setCustomActionBar();
        setTitle("生成通知单列表");
        initView();
        initList();
    }

    private void initView() {
        scan.setVisibility(View.INVISIBLE);
        add.setVisibility(View.INVISIBLE);

        flag = getIntent().getStringExtra("flag");
        erpCode = getIntent().getStringExtra("erpCode");
        if ("productIn".equals(flag)) {
            setTitle("生成入库通知单列表");
        }

        content = findViewById(R.id.content);
        refreshLayout=findViewById(R.id.refresh);
        final ProductOrderListActivity activity=this;
        // The search key reruns initList, which rebuilds the adapter and auto-refreshes, so the
        // list reloads from page 1 with the current text. Returning true consumes the search
        // action; any other action falls through.
        content.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                activity.initList();
                KeyboardUtils.hideSoftInput(activity);
                return true;
            }
            return false;
        });
    }

    private void initList() {
        // Listeners are registered here, before autoRefresh at the end of initList, so that the
        // first refresh reaches getList.
        refresh();
        listView=findViewById(R.id.list);
        commonAdapter=new CommonAdapter<ProductOrder>(this,data,R.layout.item_stock_manage) {
            @Override
            public void convert(ViewHolder holder, final ProductOrder bean) {
                // When the code is blank, only the label is shown.
                holder.setText(R.id.tvOrderNum,StringUtils.isTrimEmpty(bean.getCode())?"通知单号：":"通知单号："+bean.getCode());
                holder.setText(R.id.ok_status,StringUtils.isTrimEmpty(bean.getStatusName())?"":bean.getStatusName());
                holder.setText(R.id.tvCreate,"过账");
                holder.setVisible(R.id.tvCreateIcon,false);
                // The badge background is only set for rows whose code is non-null. Status "1",
                // "2" and "3" get their own drawables, and any other status gets the fourth.
                if(bean.getCode()!=null){
                switch (bean.getStatus()){
                    case "1":
                        holder.setBackgroundRes(R.id.ok_status,R.drawable.order_kind_border_no);
                        break;
                    case "2":
                        holder.setBackgroundRes(R.id.ok_status,R.drawable.order_kind_border_part);
                        break;
                    case "3":
                        holder.setBackgroundRes(R.id.ok_status,R.drawable.order_kind_border_complete);
                        break;
                    default:
                        holder.setBackgroundRes(R.id.ok_status,R.drawable.order_kind_border_four);
                        break;

                }}
                holder.setOnClickListener(R.id.up_work, v -> {
                    // Status "3" or "5" blocks a repeat confirmation with a toast. Otherwise the
                    // confirmation screen opens with the notice id, code, flag and production
                    // details.
                    if ("3".equals(bean.getStatus()) || "5".equals(bean.getStatus())) {
                        ToastUtils.showLong("报检中不允许再次确认");
                    } else {
                        startActivity(new Intent(ProductOrderListActivity.this, ProductOrderConfirmActivity.class)
                                .putExtra("id", bean.getId())
                                .putExtra("erpCode", bean.getCode())
                                .putExtra("flag", getIntent().getStringExtra("flag"))
                                .putExtra("workshop", bean.getProduce().getWorkdept())
                                .putExtra("line", bean.getProduce().getLine())
                                .putExtra("company", bean.getProduce().getCompanyName())
                                .putExtra("remark", bean.getProduce().getRemark())
                                .putExtra("status", bean.getStatusName())
                                .putExtra("handleDate", bean.getHandleDate()));
                    }
                });

                holder.setVisible(R.id.check,false);
                holder.setVisible(R.id.delete_work,false);
                // The post button is hidden when the user lacks the role tied to this flag. Flags
                // other than these three leave it visible.
                if ("AcOut".equals(flag)) {
                    if (!T.haveRole("wms:product:draw:receive:list:post")) {
                        holder.setVisible(R.id.up_work, false);
                    }
                } else if ("AcIn".equals(flag)) {
                    if (!T.haveRole("wms:product:feed:manage:list:post")) {
                        holder.setVisible(R.id.up_work, false);
                    }
                } else if ("MakeIn".equals(flag)) {
                    if (!T.haveRole("wms:product:in:manage:list:post")) {
                        holder.setVisible(R.id.up_work, false);
                    }
                }


                // Tapping the whole row opens the same screen with "flagFlag" set to "info", and
                // it skips the status check used by the post button.
                holder.setOnClickListener(R.id.item, v -> startActivity(new Intent(ProductOrderListActivity.this, ProductOrderConfirmActivity.class)
                                .putExtra("id",bean.getId())
                                .putExtra("erpCode",bean.getCode())
                                .putExtra("flag",getIntent().getStringExtra("flag"))
                                .putExtra("flagFlag","info")
                                .putExtra("remark",bean.getProduce().getRemark())
                                .putExtra("workshop",bean.getProduce().getWorkdept())
                                .putExtra("line",bean.getProduce().getLine())
                                .putExtra("company",bean.getProduce().getCompanyName())
                                .putExtra("status",bean.getStatusName())
                                .putExtra("handleDate",bean.getHandleDate())
                        )
                );
            }

        };
        listView.setAdapter(commonAdapter);
        refreshLayout.autoRefresh();
    }

    private void refresh() {
        final ProductOrderListActivity activity=this;
        refreshLayout.setOnRefreshListener(refreshLayout -> activity.getList(false));

        refreshLayout.setOnLoadMoreListener(refreshLayout -> activity.getList(true));

    }

    private void getList(final boolean isLoadMore) {
        if (isLoadMore) {
            page++;
        } else {
            page = 1;
        }
        // Captures the page this request asks for. page is a shared field, so a later request may
        // change it before this response arrives.
        final int requestedPage = page;
        String search = content.getText().toString();
        JSONObject json=new JSONObject();
        try {
            json.put("searchValue", search);
            json.put("orderId", erpCode);

            // The helper combines the filter fields with the page number into the posted body.
            JSONObject object=MyHttpUtil.getJsonObjWithPage(json,page);
            DataManager dataManager = new DataManager(this);
            Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://wms-test.example/a/"+url, object.toString());
            observable.subscribe(new HttpSubscriber<String>() {
                @Override
                public void onNext(String result) {
                    // Both indicators are finished on every response, whichever gesture started
                    // it.
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();

                    BaseResponsePage<ProductOrder> baseResponse = JSONObject.parseObject(result, new TypeReference<BaseResponsePage<ProductOrder>>() {
                    });
                    if (baseResponse.getCode() == 0) {
                        List<ProductOrder> list = baseResponse.getData().getList();
                        if(isLoadMore){
                            // Load-more appends only when the server's pageNum equals the current
                            // page. For example, if page 3 is requested and the server reports
                            // pageNum 2, nothing is appended and page drops back to 2, so the next
                            // load-more asks for 3 again. The rollback happens only if no newer
                            // request has moved page.
                            if(baseResponse.getData().getPageNum()==page){
                                data.addAll(list);
                            } else if (page == requestedPage) {
                                page--;
                            }
                        }else{
                            // A refresh replaces every row and scrolls back to the top.
                            data.clear();
                            data.addAll(list);
                            listView.setSelection(0);
                        }
                        commonAdapter.notifyDataSetChanged();
                    }  else {
                        // On a non-zero code, the same guarded rollback runs before the server
                        // message is shown.
                        if (isLoadMore && page == requestedPage) {
                            page--;
                        }
                        ToastUtils.showLong(baseResponse.getMsg());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
