/*
 * Purchase-management menu with two entries, stock-in and purchase return. Each entry is shown
 * only when the user holds its role, and tapping a visible entry opens the matching stock-in or
 * stock-out order screen.
 */
package com.ralrator.ifms.purchase;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ralrator.ifms.BaseActivity;
import com.ralrator.ifms.R;
import com.ralrator.ifms.stockManage.OrderStockInActivity;
import com.ralrator.ifms.stockOutManage.OrderStockOutActivity;
import com.ralrator.ifms.utils.T;

public class PurchaseActivity extends BaseActivity implements View.OnClickListener {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase);
        setCustomActionBar();
        setTitle("采购管理");
        initView();
    }

    private void initView() {
        scan.setVisibility(View.INVISIBLE);
        add.setVisibility(View.INVISIBLE);
        // An entry without its role is set to GONE, so it takes no layout space and never gets the
        // click listener.
        if (!T.haveRole("wms:purchase:in")) {
            findViewById(R.id.stock_in_work).setVisibility(View.GONE);
        } else {
            findViewById(R.id.stock_in_work).setOnClickListener(this);
        }

        if (!T.haveRole("wms:purchase:return")) {
            findViewById(R.id.sto_out_work).setVisibility(View.GONE);
        } else {
            findViewById(R.id.sto_out_work).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the two permitted entries register this listener, so the default branch ignores
        // every other id.
        switch (v.getId()) {
            case R.id.stock_in_work:
                startActivity(new Intent(this, OrderStockInActivity.class));
                break;
            case R.id.sto_out_work:
                startActivity(new Intent(this, OrderStockOutActivity.class));
                break;
            default:
                break;
        }
    }
}
