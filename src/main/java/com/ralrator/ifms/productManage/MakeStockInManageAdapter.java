/*
 * Binds each production stock-in record to a row of the management list and routes row actions
 * back to MakeStockInManageActivity. convert fills the text fields, picks the status label's
 * background from the status code, and wires three click targets. One opens the work screen for
 * the record; the other two, confirm and cancel, each show a yes/no dialog whose yes button calls
 * the activity's changeOrderStatus. Two of these targets are hidden when T.haveRole returns false
 * for their role strings.
 */
package com.ralrator.ifms.productManage;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import com.ralrator.ifms.CommonAdapter;
import com.ralrator.ifms.R;
import com.ralrator.ifms.ViewHolder;
import com.ralrator.ifms.models.StoreInProduce;
import com.ralrator.ifms.stockManage.MakeStockInWorkActivity;
import com.ralrator.ifms.utils.MyStringUtils;
import com.ralrator.ifms.utils.OverallFinal;
import com.ralrator.ifms.utils.T;

import java.util.List;

class MakeStockInManageAdapter extends CommonAdapter<StoreInProduce> {
    /**
     * Used by the click handlers to start activities, to store the dialog and to call
     * changeOrderStatus.
     */
    final MakeStockInManageActivity activity;

    MakeStockInManageAdapter(MakeStockInManageActivity activity, Context context, List datas, int layoutId) {
        super(context, datas, layoutId);
        this.activity = activity;
    }

    @Override
    public void convert(ViewHolder holder, final StoreInProduce bean) {
        holder.setText(R.id.tvOrderNum, MyStringUtils.isNull(bean.getId(), ""));
        holder.setText(R.id.tvErpOrder, MyStringUtils.isNull("NC\u8ba2\u5355\u53f7\uff1a", bean.getErpId(), ""));
        holder.setText(R.id.tvMaterialId, MyStringUtils.isNull("\u4ea7\u54c1\u7f16\u53f7\uff1a", bean.getMaterialCode(), ""));
        holder.setText(R.id.tvMaterialName, MyStringUtils.isNull("\u4ea7\u54c1\u540d\u79f0\uff1a", bean.getMaterialName(), ""));
        holder.setText(R.id.tvWordDept, MyStringUtils.isNull("\u751f\u4ea7\u90e8\u95e8\uff1a", bean.getWorkDeptName(), ""));
        holder.setText(R.id.tvOrderDate, MyStringUtils.isNull("\u8ba2\u5355\u65e5\u671f\uff1a", bean.getCreateTime(), ""));

        holder.setText(R.id.tvStatusName, MyStringUtils.isNull(bean.getInStatusName(), ""));

        // Status label background depends on the stock-in status
        if (bean.getInStatus() != null) {
            // The null check is needed because a switch on a null String throws
            // NullPointerException; codes 0 to 4 each get their own drawable, and any other code
            // sets no background here.
            switch (bean.getInStatus()) {
                case "0":
                    holder.setBackgroundRes(R.id.tvStatusName, R.drawable.order_kind_border_no);
                    break;
                case "1":
                    holder.setBackgroundRes(R.id.tvStatusName, R.drawable.order_kind_border_part);
                    break;
                case "2":
                    holder.setBackgroundRes(R.id.tvStatusName, R.drawable.order_kind_border_complete);
                    break;
                case "3":
                    holder.setBackgroundRes(R.id.tvStatusName, R.drawable.order_kind_border_four);
                    break;
                case "4":
                    holder.setBackgroundRes(R.id.tvStatusName, R.drawable.order_kind_border_five);
                    break;
            }
        }
        holder.setOnClickListener(R.id.llStoreIn, v -> {
            // The record is put in the OverallFinal singleton before the work screen starts,
            // alongside the id and erpId extras.
            OverallFinal.getInstance().setModel(bean);
            // REQUEST_CODE_ADD makes the list reload on return.
            activity.startActivityForResult(new Intent(activity, MakeStockInWorkActivity.class).
                    putExtra("id", bean.getId()).putExtra("erpId", bean.getErpId()), MakeStockInManageActivity.REQUEST_CODE_ADD);
        });
        holder.setOnClickListener(R.id.llConfirm, v -> {
            activity.mCustomDialog = null;
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // setCancelable(false) stops the back key from closing the dialog, so the user must
            // pick yes or no; only yes sends the request.
            builder.setMessage("\u786e\u5b9a\u8981\u8fdb\u884c\u786e\u8ba4\u5417?")
                    .setCancelable(false)
                    .setPositiveButton("\u662f", (dialog, id) -> activity.changeOrderStatus("confirm", bean.getId()))
                    .setNegativeButton("\u5426", (dialog, id) -> dialog.cancel());
            activity.mCustomDialog = builder.create();
            activity.mCustomDialog.show();
        });
        holder.setOnClickListener(R.id.llCancel, v -> {
            activity.mCustomDialog = null;
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage("\u786e\u5b9a\u8981\u53d6\u6d88\u786e\u8ba4\u5417?")
                    .setCancelable(false)
                    .setPositiveButton("\u662f", (dialog, id) -> activity.changeOrderStatus("cancel", bean.getId()))
                    .setNegativeButton("\u5426", (dialog, id) -> dialog.cancel());
            activity.mCustomDialog = builder.create();
            activity.mCustomDialog.show();
        });
        // The role checks run for every bound row: llStoreIn is hidden without the add role and
        // llConfirm without the list role, while llCancel has no check here.
        if (!T.haveRole("wms:product:in:manage:add")) {
            holder.setVisible(R.id.llStoreIn, false);
        }

        if (!T.haveRole("wms:product:in:manage:list")) {
            holder.setVisible(R.id.llConfirm, false);
        }

    }
}
