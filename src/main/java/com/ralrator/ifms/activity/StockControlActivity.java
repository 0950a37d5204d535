/*
 * Shows the stock management menu, where each of four entries opens its own screen when tapped.
 * initView hides the inherited scan and add views, then checks one role per entry through
 * T.haveRole. An entry whose role is missing is removed with GONE and gets no click listener, so
 * only permitted entries are shown and usable.
 */
package com.ralrator.ifms.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ralrator.ifms.BaseActivity;
import com.ralrator.ifms.R;
import com.ralrator.ifms.customview.MenuItemView;
import com.ralrator.ifms.stockControl.GravityMoveActivity;
import com.ralrator.ifms.stockControl.StockMoveActivity;
import com.ralrator.ifms.stockControl.StockSelectActivity;
import com.ralrator.ifms.stockControl.WareMoveActivity;
import com.ralrator.ifms.utils.T;

public class StockControlActivity extends BaseActivity {
    private MenuItemView select;
    private MenuItemView move;
    private MenuItemView gravity;
    private MenuItemView moveManage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_control);
        setCustomActionBar();
        setTitle("库存管理");
        initView();
    }

    private void initView() {
        // This menu has no scan or add action, so both inherited views are made INVISIBLE, which
        // still keeps their space in the layout.
        scan.setVisibility(View.INVISIBLE);
        add.setVisibility(View.INVISIBLE);
        select = findViewById(R.id.stock_select);
        if (!T.haveRole("wms:stock:search")) {
            select.setVisibility(View.GONE);
        } else {
            select.setItemClickListener(text -> startActivity(new Intent(StockControlActivity.this, StockSelectActivity.class)));
        }
        move = findViewById(R.id.stock_move);
        if (!T.haveRole("wms:stock:move")) {
            move.setVisibility(View.GONE);
        } else {
            move.setItemClickListener(text -> startActivity(new Intent(StockControlActivity.this, StockMoveActivity.class)));
        }
        gravity = findViewById(R.id.gravity_move);
        if (!T.haveRole("wms:stock:attribute")) {
            gravity.setVisibility(View.GONE);
        } else {
            gravity.setItemClickListener(text -> startActivity(new Intent(StockControlActivity.this, GravityMoveActivity.class)));
        }
        moveManage = findViewById(R.id.moveManage);
        if (T.haveRole("wms:stock:waremove")) {
            // The transfer-management entry passes the extra flag "ware" to WareMoveActivity,
            // while the other three entries start their screens with no extras.
            moveManage.setItemClickListener(text -> startActivity(new Intent(StockControlActivity.this, WareMoveActivity.class).putExtra("flag", "ware")));
        } else {
            moveManage.setVisibility(View.GONE);
        }
    }
}
