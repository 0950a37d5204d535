/*
 * Menu screen for material acquisition that offers two entries, each gated by a role permission.
 * An entry the user lacks the role for is removed from the layout. A granted entry gets this
 * activity as its click listener and opens either the acquisition management screen or the order
 * list.
 */
package com.ralrator.ifms.productManage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ralrator.ifms.BaseActivity;
import com.ralrator.ifms.R;
import com.ralrator.ifms.acquisitionManage.AcListActivity;
import com.ralrator.ifms.acquisitionManage.AcquisitionManageActivity;
import com.ralrator.ifms.utils.T;

public class AcquisitionActivity extends BaseActivity implements View.OnClickListener{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acquisition);
        setCustomActionBar();
        setTitle("领料管理");
        initView();
    }

    private void initView(){
        // The inherited scan and add buttons are hidden; INVISIBLE keeps the space they take in
        // the layout.
        scan.setVisibility(View.INVISIBLE);
        add.setVisibility(View.INVISIBLE);
        // GONE also removes the row's space. A hidden row never gets a listener, so onClick only
        // receives ids of granted entries.
        if (!T.haveRole("wms:product:draw:production")) {
            findViewById(R.id.make_order).setVisibility(View.GONE);
        }else{
            findViewById(R.id.make_order).setOnClickListener(this);
        }
        if (!T.haveRole("wms:product:draw:receive")) {
            findViewById(R.id.acquisitManage).setVisibility(View.GONE);
        }else{
            findViewById(R.id.acquisitManage).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.acquisitManage) {
            startActivity(new Intent(this, AcquisitionManageActivity.class));
        } else if (i == R.id.make_order) {
            startActivity(new Intent(this, AcListActivity.class));
        }
    }
}
