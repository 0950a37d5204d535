/*
 * Hosts the stock-out management screen as two swipeable tabs backed by NormalDeliveryFragment and
 * IOUDeliveryFragment. initView hides the action bar's scan and add buttons, and gives
 * TabPagerAdapter the fragment list and title list, paired by index. It then links the TabLayout
 * to the ViewPager so tabs and pages stay in step.
 */
package com.ralrator.ifms.stockOutManage;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ralrator.ifms.BaseActivity;
import com.ralrator.ifms.R;
import com.ralrator.ifms.TabPagerAdapter;
import com.ralrator.ifms.stockOutManage.fragment.IOUDeliveryFragment;
import com.ralrator.ifms.stockOutManage.fragment.NormalDeliveryFragment;

import java.util.ArrayList;
import java.util.List;

public class StockOutManagementActivity extends BaseActivity {



    private ViewPager pager;
    private TabLayout tab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_manage);
        setCustomActionBar();
        setTitle("出库管理");
        initView();

    }

    private void initView() {

        scan.setVisibility(View.INVISIBLE);
        add.setVisibility(View.INVISIBLE);

        pager=  findViewById(R.id.pager);
        tab=  findViewById(R.id.tab);

        // The fragment list and the title list must keep the same order and length, because title
        // i labels fragment i.
        List<Fragment> list=new ArrayList<>();
        Fragment fragment_norm=new NormalDeliveryFragment();
        Fragment fragment_iou=new IOUDeliveryFragment();

        list.add(fragment_norm);
        list.add(fragment_iou);

        List<String> title=new ArrayList<>();
        title.add("正常发货");
        title.add("借条发货");

        pager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(),list,title));

        // With only two pages, a limit of 1 keeps the page that is not shown alive instead of
        // recreating it on each switch.
        pager.setOffscreenPageLimit(1);
        tab.setupWithViewPager(pager);

    }
}
