/*
 * Shows a read-only detail view of one StoreDrawTake work record. The record is read from the
 * OverallFinal model slot during initView. The caller must place the record there before starting
 * this screen. The screen has no inputs or network calls of its own.
 */
package com.ralrator.ifms.acquisitionManage;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixvinor.util.ProgressUtil;
import com.ralrator.ifms.BaseActivity;
import com.ralrator.ifms.R;
import com.ralrator.ifms.models.StoreDrawTake;
import com.ralrator.ifms.utils.MyStringUtils;
import com.ralrator.ifms.utils.OverallFinal;

/**
 * Description:集采发货单--添加作业
 */

public class InfoAcDeliverWorkActivity extends BaseActivity {

    private TextView tvMaterialId, tvMaterialName, tvTakeNum,
            tvPlaceCode,
            tvWeight, tvShape, tvPackage, tvLogo, tvVendorName, tvCustomerName;
    private StoreDrawTake storeDrawTake;
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_ac_deliver_work);
        setCustomActionBar();
        setTitle("添加作业");
        initView();
    }

    private void initView() {
        add.setVisibility(View.INVISIBLE);
        scan.setVisibility(View.INVISIBLE);
        // The progress dialog is created along with the views.
        dialog = ProgressUtil.createDialog(this, "请稍候");
        tvMaterialId = findViewById(R.id.tvMaterialId);
        tvMaterialName = findViewById(R.id.tvMaterialName);
        tvTakeNum = findViewById(R.id.tvTakeNum);
        tvPlaceCode = findViewById(R.id.tvPlaceCode);
        tvWeight = findViewById(R.id.tvWeight);
        tvShape = findViewById(R.id.tvShape);
        tvPackage = findViewById(R.id.tvPackage);
        tvLogo = findViewById(R.id.tvLogo);
        tvVendorName = findViewById(R.id.tvVendorName);
        tvCustomerName = findViewById(R.id.tvCustomerName);

        /**
         * 设置展示信息
         */
        storeDrawTake = (StoreDrawTake) OverallFinal.getInstance().getModel();
        // Each field goes through MyStringUtils.isNull with "" as the fallback, so missing values
        // show as blank text. tvTakeNum shows the record's materialNum.
        tvMaterialId.setText(MyStringUtils.isNull(storeDrawTake.getMaterialId(),""));
        tvMaterialName.setText(MyStringUtils.isNull(storeDrawTake.getMaterialName(),""));
        tvTakeNum.setText(MyStringUtils.isNull(storeDrawTake.getMaterialNum(),""));
        tvPlaceCode.setText(MyStringUtils.isNull(storeDrawTake.getPlaceCode(),""));
        tvWeight.setText(MyStringUtils.isNull(storeDrawTake.getWeightName(),""));
        tvShape.setText(MyStringUtils.isNull(storeDrawTake.getShapeName(),""));
        tvPackage.setText(MyStringUtils.isNull(storeDrawTake.getPackageName(),""));
        tvLogo.setText(MyStringUtils.isNull(storeDrawTake.getLogoName(),""));
        tvVendorName.setText(MyStringUtils.isNull(storeDrawTake.getVendorName(),""));
        tvCustomerName.setText(MyStringUtils.isNull(storeDrawTake.getCustomerName(),""));
    }

}
