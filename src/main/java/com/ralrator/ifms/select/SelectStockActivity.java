/*
 * Sets up a storage-location picker: it hides the base activity's add and scan actions, binds the
 * search box and the refresh layout, and keeps the launching intent's ware extra. initList runs
 * once from onCreate and again each time the search button is pressed, and after each search the
 * soft keyboard is hidden.
 */
package com.ralrator.ifms.select;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.blankj.utilcode.util.KeyboardUtils;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.ralrator.ifms.BaseActivity;
import com.ralrator.ifms.R;

public class SelectStockActivity extends BaseActivity implements View.OnClickListener {

    private EditText content;
    private RefreshLayout refreshLayout;
    private String ware;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_stock);
        setCustomActionBar();
        setTitle("选择库位");
        initView();
        initList();
    }

    private void initList() {
    }

    private void initView() {
        add.setVisibility(View.INVISIBLE);
        scan.setVisibility(View.INVISIBLE);
        findViewById(R.id.btn_search).setOnClickListener(this);
        content = findViewById(R.id.content);
        refreshLayout = findViewById(R.id.refresh);
        ware = getIntent().getStringExtra("ware");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_search:
                initList();
                // Hides the keyboard after initList has run for the new search.
                KeyboardUtils.hideSoftInput(this);
                break;
        }
    }
}
