/*
 * Shows the inspection options for the record whose id arrives in the launching intent, lets the
 * user tick any number of them, and saves the ticked set. getList fetches both the option list and
 * the values already checked, and pre-ticks the matching options in selected. Taps toggle entries
 * in selected, and the adapter draws each row's check state from it. save joins the values of
 * selected into one string, posts it, and closes the screen once the server reports code 0.
 */
package com.ralrator.ifms.select;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.ixvinor.util.ProgressUtil;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.ralrator.ifms.BaseActivity;
import com.ralrator.ifms.CommonAdapter;
import com.ralrator.ifms.R;
import com.ralrator.ifms.ViewHolder;
import com.ralrator.ifms.models.BaseResponse;
import com.ralrator.ifms.models.BaseResponseObject;
import com.ralrator.ifms.models.Dictionary;
import com.ralrator.ifms.models.QualityStandard;
import com.ralrator.ifms.models.QualityStandardItem;
import com.ralrator.ifms.net.DataManager;
import com.ralrator.ifms.net.HttpSubscriber;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

public class SelectQualityStandardActivity extends BaseActivity implements View.OnClickListener {


    private ListView listView;
    private List<Dictionary> data = new ArrayList();
    private CommonAdapter<Dictionary> commonAdapter;
    /**
     * Intent extra id, sent as outId both when loading and when saving.
     */
    private String id;
    private Dialog dialog;
    /**
     * Options currently ticked, in the order they were added; the adapter, the click handler and
     * save all read this list.
     */
    private List<Dictionary> selected = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_quality_standard);
        setCustomActionBar();
        setTitle("质检项选择");
        initView();
        initList();
    }


    private void initView() {
        add.setVisibility(View.INVISIBLE);
        scan.setVisibility(View.INVISIBLE);
        dialog = ProgressUtil.createDialog(SelectQualityStandardActivity.this, "请稍候");
        id = getIntent().getStringExtra("id");
        findViewById(R.id.select_ok).setOnClickListener(this);
    }


    private void initList() {
        // The request is sent before listView and commonAdapter are assigned just below; the reply
        // handler relies on both of them.
        getList();
        listView = findViewById(R.id.list);
        commonAdapter = new CommonAdapter<Dictionary>(SelectQualityStandardActivity.this, data, R.layout.item_work_person) {
            @Override
            public void convert(ViewHolder holder, Dictionary bean) {
                holder.setText(R.id.tv, StringUtils.isTrimEmpty(bean.getDictLabel()) ? "" : bean.getDictLabel());
                // The check view's selected state mirrors whether this option is in selected, so
                // every notifyDataSetChanged redraws the ticks.
                holder.getView(R.id.check).setSelected(selected.contains(bean));
            }
        };
        listView.setAdapter(commonAdapter);
        listView.setOnItemClickListener((adapterView, view, i, l) -> {
            Dictionary obj = data.get(i);
            // The same Dictionary instances sit in both data and selected, so contains and remove
            // match the tapped object.
            if (selected.contains(obj)) {
                selected.remove(obj);
            } else {
                selected.add(obj);
            }
            commonAdapter.notifyDataSetChanged();
        });
    }


    /**
     * Shows the progress dialog until the reply or an error arrives, then replaces data with the
     * returned options.
     */
    private void getList() {
        JSONObject object = new JSONObject();
        dialog.show();
        try {
            object.put("outId", id);
            DataManager dataManager = new DataManager(SelectQualityStandardActivity.this);

            Observable<String> test = dataManager.loadPostJsonInfoWithJson("http://ifms.example/a/api/wms/outOptions/optionList", object.toString());
            test.subscribe(new HttpSubscriber<String>() {
                @Override
                public void onNext(String s) {
                    dialog.dismiss();
                    BaseResponseObject<QualityStandard> baseResponse = JSONObject.parseObject(s, new TypeReference<BaseResponseObject<QualityStandard>>() {
                    });
                    if (baseResponse.getCode() == 0) {
                        List<Dictionary> list = baseResponse.getData().getOptionList();
                        List<QualityStandardItem> checkList = baseResponse.getData().getCheckedList();
                        // Pre-ticks each option whose dictValue equals the optionValue of an
                        // already checked item. These are the very objects placed in data just
                        // after, so the later contains checks find them.
                        if (checkList != null && checkList.size() > 0) {
                            list.forEach(e -> {
                                checkList.forEach(bean -> {
                                    if (bean.getOptionValue().equals(e.getDictValue())) {
                                        selected.add(e);
                                    }
                                });
                            });
                        }
                        // Clearing and refilling data in place keeps the list instance the adapter
                        // was built on.
                        data.clear();
                        data.addAll(list);
                        listView.setSelection(0);
                        commonAdapter.notifyDataSetChanged();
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
            case R.id.select_ok:
                save();
                break;
        }
    }


    /**
     * Posts the ticked values for outId; on code 0 the screen closes, and otherwise the server
     * message is shown and the screen stays open.
     */
    private void save() {
        JSONObject object = new JSONObject();
        dialog.show();
        try {
            StringBuilder stringBuilder = new StringBuilder();
            // Each value is followed by a comma: ticking A then B sends "A,B,", and an empty
            // selection sends an empty string.
            selected.forEach(e -> {
                stringBuilder.append(e.getDictValue());
                stringBuilder.append(",");
            });
            object.put("outId", id);
            object.put("optionValue", stringBuilder.toString());
            DataManager dataManager = new DataManager(SelectQualityStandardActivity.this);
            Observable<String> test = dataManager.loadPostJsonInfoWithJson("http://ifms.example/a/api/wms/outOptions/add", object.toString());
            test.subscribe(new HttpSubscriber<String>() {
                @Override
                public void onNext(String s) {
                    dialog.dismiss();
                    BaseResponse baseResponse = JSONObject.parseObject(s, BaseResponse.class);
                    if (baseResponse.getCode() == 0) {
                        finish();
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


}
