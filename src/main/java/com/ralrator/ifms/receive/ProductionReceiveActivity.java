/*
 * Entry screen for production requisition: it shows a create tile and a posting tile, each only if
 * the user holds its role, and opens the matching activity when tapped.
 */
package com.ralrator.ifms.receive;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ralrator.ifms.BaseActivity;
import com.ralrator.ifms.R;
import com.ralrator.ifms.utils.T;

/**
 * 生产领用
 */
public class ProductionReceiveActivity extends BaseActivity implements View.OnClickListener{


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_production_receive);
        setCustomActionBar();
        setTitle("生产领用");
        initView();
    }

    private void initView() {
        scan.setVisibility(View.INVISIBLE);
        add.setVisibility(View.INVISIBLE);

        // A tile without its role is removed from the layout and gets no click listener, so
        // onClick never receives its id.
        if (!T.haveRole("wms:product:draw:production")) {
            findViewById(R.id.llCreate).setVisibility(View.GONE);
        } else {
            findViewById(R.id.llCreate).setOnClickListener(this);
        }

        if (!T.haveRole("wms:product:draw:receive")) {
            findViewById(R.id.llOut).setVisibility(View.GONE);
        } else {
            findViewById(R.id.llOut).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llCreate://生产领用
                startActivity(new Intent(this, ProductionReceiveListActivity.class));
                break;
            case R.id.llOut://领用过账
                startActivity(new Intent(this, ProductionReceiveOutActivity.class));
                break;
            // Any other view id is ignored.
            default:

                break;
        }
    }
}
