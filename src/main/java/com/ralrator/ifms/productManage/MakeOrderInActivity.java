/*
 * Menu screen showing two entries: one opens MakeStockInListActivity and the other opens
 * MakeStockInManageActivity. Each entry appears only when the user holds its permission string;
 * otherwise it is hidden and gets no click listener. The action bar's scan and add buttons are
 * hidden.
 */
package com.ralrator.ifms.productManage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralrator.ifms.BaseActivity;
import com.ralrator.ifms.R;
import com.ralrator.ifms.stockManage.MakeStockInListActivity;
import com.ralrator.ifms.utils.T;

public class MakeOrderInActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acquisition);
        setCustomActionBar();
        setTitle("入库单管理");
        initView();
    }

    private void initView() {
        scan.setVisibility(View.INVISIBLE);
        add.setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.tvText1)).setText("创建入库单");
        ((TextView) findViewById(R.id.tvText2)).setText("入库作业");
        // Listeners are attached only to permitted entries, so onClick only ever receives ids of
        // entries the user may open.
        if (T.haveRole("wms:product:in:list")) {
            findViewById(R.id.make_order).setOnClickListener(this);
        } else {
            findViewById(R.id.make_order).setVisibility(View.GONE);
        }
        if (T.haveRole("wms:product:in:manage")) {
            findViewById(R.id.acquisitManage).setOnClickListener(this);
        } else {
            findViewById(R.id.acquisitManage).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.make_order:
                startActivity(new Intent(this, MakeStockInListActivity.class));
                break;
            case R.id.acquisitManage:
                startActivity(new Intent(this, MakeStockInManageActivity.class));
                break;
        }
    }
}
