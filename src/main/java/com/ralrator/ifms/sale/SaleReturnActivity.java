/*
 * Shows a paged list of sale-return orders from the server, filtered by the search box, and opens
 * SaleReturnWorkActivity when an order is tapped. Pull-to-refresh reloads page 1, and load-more
 * appends the next page. Both go through getList, which keeps the page counter. Coming back from
 * the work screen with RESULT_OK triggers a refresh.
 */
package com.ralrator.ifms.sale;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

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
import com.ralrator.ifms.models.SaleReturn;
import com.ralrator.ifms.net.DataManager;
import com.ralrator.ifms.net.HttpSubscriber;
import com.ralrator.ifms.utils.MyHttpUtil;
import com.ralrator.ifms.utils.MyStringUtils;
import com.ralrator.ifms.utils.T;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

public class SaleReturnActivity extends BaseActivity implements View.OnClickListener {

    private static final int ADD = 1000;

    private EditText content;
    private TextView btn_search;
    /**
     * The adapter's backing list; it is only ever cleared and refilled in place, so the adapter
     * always sees the current rows.
     */
    private List<SaleReturn> data = new ArrayList<>();
    private RefreshLayout refreshLayout;
    private CommonAdapter<SaleReturn> commonAdapter;
    private ListView listView;
    /**
     * 1-based number of the last requested page.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_stock_in);
        setCustomActionBar();
        setTitle("销售退货");
        initView();
        initList();
    }

    private void initView() {
        scan.setVisibility(View.INVISIBLE);
        add.setVisibility(View.INVISIBLE);

        content = findViewById(R.id.content);
        // The keyboard's search action reruns initList, which restarts the list from page 1 with
        // the new search text.
        content.setOnEditorActionListener((textView, i, keyEvent) -> {
            if (i == EditorInfo.IME_ACTION_SEARCH) {
                initList();
                KeyboardUtils.hideSoftInput(SaleReturnActivity.this);
                return true;
            }
            return false;
        });
        btn_search = findViewById(R.id.btn_search);
        btn_search.setOnClickListener(this);
        refreshLayout = findViewById(R.id.refresh);
    }

    /**
     * Runs on start and on every search. It re-registers the refresh listeners, builds a new
     * adapter over the same data list, and autoRefresh fires getList(false).
     */
    private void initList() {
        refresh();

        listView = findViewById(R.id.list);
        commonAdapter = new CommonAdapter<SaleReturn>(this, data, R.layout.item_order_stock_in) {
            @Override
            public void convert(ViewHolder holder, SaleReturn bean) {
                holder.setText(R.id.product_order, MyStringUtils.isNull("订单类型：", bean.getServiceTypeName(), ""));
                holder.setText(R.id.erp_order, MyStringUtils.isNull("退货单号：", bean.getErpId(), ""));
                holder.setVisible(R.id.factory, false);

                holder.setVisible(R.id.tvCompany, false);
                holder.setVisible(R.id.bottom, false);
            }
        };

        listView.setAdapter(commonAdapter);

        refreshLayout.autoRefresh();

        // Opening an order needs the wms:sale:in:add role; without it only a toast is shown.
        listView.setOnItemClickListener((adapterView, view, position, l) -> {
            if (!T.haveRole("wms:sale:in:add")) {
                ToastUtils.showLong("请添加权限");
                return;
            }
            startActivityForResult(new Intent(SaleReturnActivity.this, SaleReturnWorkActivity.class)
                    .putExtra("id", data.get(position).getErpId())
                    .putExtra("serviceTypeName", data.get(position).getServiceTypeName())
                    .putExtra("company", data.get(position).getFactoryCode()), ADD);
        });
    }

    private void refresh() {
        refreshLayout.setOnRefreshListener(refreshLayout -> getList(false));
        refreshLayout.setOnLoadMoreListener(refreshLayout -> getList(true));
    }

    /**
     * 获取列表
     *
     * @param hasMore 是否加载下一页
     */
    private void getList(boolean hasMore) {
        // Load-more goes one page past the last request, for example 2 to 3; refresh resets to 1.
        if (hasMore) {
            page++;
        } else {
            page = 1;
        }

        String search = content.getText().toString();
        JSONObject json = new JSONObject();
        try {
            json.put("searchValue", search);
            //入库单类型: 3销售退货单
            json.put("orderType", "3");
            JSONObject jsonObject = MyHttpUtil.getJsonObjWithPage(json, page);

            DataManager dataManager = new DataManager(this);
            Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://api-test.example/a//api/oms/sale/returnList", jsonObject.toString());
            observable.subscribe(new HttpSubscriber<String>() {
                @Override
                public void onNext(String str) {
                    // Both indicators are stopped first, so the spinner ends whatever the response
                    // says.
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    BaseResponsePage<SaleReturn> returnBaseResponsePage = JSONObject.parseObject(str, new TypeReference<BaseResponsePage<SaleReturn>>() {
                    });
                    // A non-zero code means failure: the server message is shown and the list is
                    // left unchanged.
                    if (returnBaseResponsePage.getCode() != 0) {
                        ToastUtils.showLong(returnBaseResponsePage.getMsg());
                        return;
                    }
                    List<SaleReturn> list = returnBaseResponsePage.getData().getList();
                    if (hasMore) {
                        // A load-more response whose pageNum differs from the requested page is
                        // not appended, and the list stays as it was.
                        if (returnBaseResponsePage.getData().getPageNum() != page) {
                            commonAdapter.notifyDataSetChanged();
                            return;
                        }
                        data.addAll(list);
                    } else {
                        // A refresh replaces all rows and scrolls back to the top.
                        data.clear();
                        data.addAll(list);
                        listView.setSelection(0);
                    }
                    commonAdapter.notifyDataSetChanged();
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    if (hasMore) {
                        // A failed load-more steps the counter back, so the next attempt asks for
                        // the same page again.
                        page--;
                    }
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    ToastUtils.showLong(e.toString());
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // A saved intake from the work screen reloads the list from page 1.
            if (requestCode == ADD) {
                refreshLayout.autoRefresh();
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_search) {
            initList();
            KeyboardUtils.hideSoftInput(SaleReturnActivity.this);
        }
    }
}
