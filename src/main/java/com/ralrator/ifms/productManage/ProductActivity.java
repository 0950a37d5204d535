/*
 * Shows the production menu and opens the matching screen when an entry is tapped. Each of the
 * three entries is checked with T.haveRole against its own role string. A failed check sets the
 * entry GONE and gives it no click listener, so onClick only ever receives views that passed.
 */
package com.ralrator.ifms.productManage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ralrator.ifms.BaseActivity;
import com.ralrator.ifms.R;
import com.ralrator.ifms.feedManage.FeedManageActivity;
import com.ralrator.ifms.utils.T;

public class ProductActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product);
        setCustomActionBar();
        setTitle("\u751f\u4ea7\u7ba1\u7406");
        initView();
    }

    private void initView() {
        // Hides the scan and add controls inherited from BaseActivity, since this menu uses
        // neither.
        scan.setVisibility(View.INVISIBLE);
        add.setVisibility(View.INVISIBLE);
        if (!T.haveRole("wms:product:draw")) {
            findViewById(R.id.acquisitManage).setVisibility(View.GONE);
        } else {
            findViewById(R.id.acquisitManage).setOnClickListener(this);
        }

        if (!T.haveRole("wms:product:feed")) {
            findViewById(R.id.feedManage).setVisibility(View.GONE);
        } else {
            findViewById(R.id.feedManage).setOnClickListener(this);
        }

        if (!T.haveRole("wms:product:in")) {
            findViewById(R.id.stock_in_work).setVisibility(View.GONE);
        } else {
            findViewById(R.id.stock_in_work).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Each entry's view id maps to one destination activity; an id without a case does
        // nothing.
        switch (v.getId()) {
            case R.id.acquisitManage:
                startActivity(new Intent(this, AcquisitionActivity.class));
                break;
            case R.id.feedManage:
                startActivity(new Intent(this, FeedManageActivity.class));
                break;
            case R.id.stock_in_work:
                startActivity(new Intent(this, MakeOrderInActivity.class));
                break;

        }
    }
}
