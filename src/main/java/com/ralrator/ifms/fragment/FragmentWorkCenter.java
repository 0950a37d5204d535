/*
 * Work-center screen with eight entry buttons, each opening a different activity. One click
 * handler dispatches on the view id and gates each entry behind its own permission string passed
 * to T.haveRole; when that returns false, a "no permission" toast is shown and nothing opens. The
 * fragment also handles a result with code 161 by showing the returned scan text in a toast.
 */
package com.ralrator.ifms.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.ToastUtils;
import com.ralrator.ifms.R;
import com.ralrator.ifms.activity.InventoryManageActivity;
import com.ralrator.ifms.activity.StockControlActivity;
import com.ralrator.ifms.productManage.ProductActivity;
import com.ralrator.ifms.purchase.PurchaseActivity;
import com.ralrator.ifms.receive.ReceiveActivity;
import com.ralrator.ifms.sale.SaleReturnActivity;
import com.ralrator.ifms.stockManage.StockManagementActivity;
import com.ralrator.ifms.stockOutManage.StockOutManageActivity;
import com.ralrator.ifms.utils.T;

public class FragmentWorkCenter extends Fragment implements View.OnClickListener {
    /**
     * Root of the inflated layout, kept so initView can find the buttons in it before it is
     * returned.
     */
    private View view;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_workcenter, container, false);
        // Listeners are attached right after inflation, since initView reads the view assigned on
        // the line above.
        initView();
        return view;
    }

    private void initView() {
        // All eight buttons share this fragment as their listener, so a new button needs both a
        // registration here and a case in onClick.
        view.findViewById(R.id.stockManagement).setOnClickListener(this);
        view.findViewById(R.id.stockOutManage).setOnClickListener(this);
        view.findViewById(R.id.acquisitManage).setOnClickListener(this);
        view.findViewById(R.id.moveManage).setOnClickListener(this);
        view.findViewById(R.id.stockControl).setOnClickListener(this);
        view.findViewById(R.id.inventoryManage).setOnClickListener(this);
        view.findViewById(R.id.feedManage).setOnClickListener(this);
        view.findViewById(R.id.btnSaleOut).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each case follows one pattern: check a permission key, return early with a toast when
        // the check fails, otherwise start the target activity. Example: tapping stockControl
        // without "wms:stock:view" shows the toast, and StockControlActivity is not started.
        switch (v.getId()) {
            case R.id.stockManagement:
                if (!T.haveRole("wms:storein:view")) {
                    ToastUtils.showLong("您没有该权限");
                    return;
                }
                startActivity(new Intent(getActivity(), StockManagementActivity.class));
                break;
            case R.id.stockOutManage:
                if (!T.haveRole("wms:storeout:view")) {
                    ToastUtils.showLong("您没有该权限");
                    return;
                }
                startActivity(new Intent(getActivity(), StockOutManageActivity.class));
                break;
            case R.id.acquisitManage:
                if (!T.haveRole("wms:product:view")) {
                    ToastUtils.showLong("您没有该权限");
                    return;
                }
                startActivity(new Intent(getActivity(), ProductActivity.class));
                break;
            case R.id.moveManage:
                // The moveManage entry is gated by the purchase key and opens PurchaseActivity;
                // the mapping follows the code, not the view id.
                if (!T.haveRole("wms:purchase:view")) {
                    ToastUtils.showLong("您没有该权限");
                    return;
                }
                startActivity(new Intent(getActivity(), PurchaseActivity.class));
                break;
            case R.id.stockControl:
                if (!T.haveRole("wms:stock:view")) {
                    ToastUtils.showLong("您没有该权限");
                    return;
                }
                startActivity(new Intent(getActivity(), StockControlActivity.class));
                break;
            case R.id.inventoryManage:
                if (!T.haveRole("wms:check:view")) {
                    ToastUtils.showLong("您没有该权限");
                    return;
                }
                startActivity(new Intent(getActivity(), InventoryManageActivity.class));
                break;
            case R.id.feedManage:
                if (!T.haveRole("wms:recipient:view")) {
                    ToastUtils.showLong("您没有该权限");
                    return;
                }
                startActivity(new Intent(getActivity(), ReceiveActivity.class));
                break;
            case R.id.btnSaleOut:
                if (!T.haveRole("wms:sale:in")) {
                    ToastUtils.showLong("您没有该权限");
                    return;
                }
                startActivity(new Intent(getActivity(), SaleReturnActivity.class));
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode 161 is handled: the text is read from the "qr_scan_result" extra and
        // shown as a long toast, and every other result is ignored.
        if (resultCode == 161) {
            String scanResult = data.getExtras().getString("qr_scan_result");
            ToastUtils.showLong(scanResult);
        }
    }
}
