/*
 * Screen hosting two tabbed fragment pages, for notices that have entered the plant and those that
 * have not, on the shared stock-manage layout. It sets up the base activity's custom action bar,
 * hides the scan and add buttons, binds a ViewPager through TabPagerAdapter, and links the
 * TabLayout to it.
 */
package com.ralrator.ifms.stockManage;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ralrator.ifms.BaseActivity;
import com.ralrator.ifms.R;
import com.ralrator.ifms.TabPagerAdapter;
import com.ralrator.ifms.stockManage.fragment.EntryInFragment;
import com.ralrator.ifms.stockManage.fragment.NoEntryInFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 入库通知单：已入厂、未入厂两个页签，各一个 Fragment（与出库管理的宿主相同）。
 */
public class StockInManagementActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_manage);
        setCustomActionBar();
        setTitle("入库管理");
        // INVISIBLE keeps the space the buttons take up, so the action bar layout does not shift.
        scan.setVisibility(View.INVISIBLE);
        add.setVisibility(View.INVISIBLE);
        ViewPager pager = findViewById(R.id.pager);
        List<Fragment> list = new ArrayList<>();
        list.add(new EntryInFragment());
        list.add(new NoEntryInFragment());
        // Titles are added in the same order as the fragments, because the adapter pairs them by
        // index.
        List<String> title = new ArrayList<>();
        title.add("已入厂");
        title.add("未入厂");
        pager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), list, title));
        ((TabLayout) findViewById(R.id.tab)).setupWithViewPager(pager);
    }
}
