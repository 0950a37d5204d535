/*
 * Menu screen with two entries, which open BpmReceiveActivity and ProductionReceiveActivity. When
 * T.haveRole returns false for an entry's role, its section view is hidden; otherwise the entry
 * gets this class as its click listener, and onClick routes by view id.
 */
package com.ralrator.ifms.receive;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ralrator.ifms.BaseActivity;
import com.ralrator.ifms.R;
import com.ralrator.ifms.utils.T;

public class ReceiveActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receive);
        setCustomActionBar();
        setTitle("领用出库");
        initView();
    }

    private void initView() {
        scan.setVisibility(View.INVISIBLE);
        add.setVisibility(View.INVISIBLE);

        if (!T.haveRole("wms:purchase:in")) {
            findViewById(R.id.stock_in_work).setVisibility(View.GONE);
        } else {
            findViewById(R.id.llBpmReceive).setOnClickListener(this);
        }
        if (!T.haveRole("wms:purchase:return")) {
            findViewById(R.id.sto_out_work).setVisibility(View.GONE);
        } else {
            findViewById(R.id.llProduceReceive).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Ids other than the two entries fall through and do nothing.
        switch (v.getId()) {
            case R.id.llBpmReceive:
                startActivity(new Intent(this, BpmReceiveActivity.class));
                break;
            case R.id.llProduceReceive:
                startActivity(new Intent(this, ProductionReceiveActivity.class));
                break;
        }
    }
}
