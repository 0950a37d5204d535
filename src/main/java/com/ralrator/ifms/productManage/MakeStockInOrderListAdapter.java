/*
 * Binds each stock-in detail entry to a row of MakeStockInOrderListActivity's list. It shows the
 * id and status name, sets the status label's background from the status code, and wires edit and
 * delete actions. Edit stores the record in OverallFinal and opens AddMakeStockInOrderActivity
 * with the operateFlag extra U. Delete asks for confirmation and then calls the activity's delete.
 */
package com.ralrator.ifms.productManage;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import com.ralrator.ifms.CommonAdapter;
import com.ralrator.ifms.R;
import com.ralrator.ifms.ViewHolder;
import com.ralrator.ifms.models.StoreInProduce;
import com.ralrator.ifms.utils.MyStringUtils;
import com.ralrator.ifms.utils.OverallFinal;
import com.ralrator.ifms.utils.T;

import java.util.List;

class MakeStockInOrderListAdapter extends CommonAdapter<StoreInProduce> {
    /**
     * Used by the click handlers to launch the edit screen, to hold the confirmation dialog and to
     * call delete.
     */
    final MakeStockInOrderListActivity activity;

    MakeStockInOrderListAdapter(MakeStockInOrderListActivity activity, Context context, List datas, int layoutId) {
        super(context, datas, layoutId);
        this.activity = activity;
    }

    @Override
    public void convert(ViewHolder holder, final StoreInProduce bean) {
        holder.setText(R.id.tvOrderNum, MyStringUtils.isNull(bean.getId(), ""));
        holder.setText(R.id.tvOkStatus, MyStringUtils.isNull(bean.getInStatusName(), ""));
        // Status label background depends on the stock-in status
        if (MyStringUtils.isNotEmpty(bean.getInStatus())) {
            // Codes 0 to 4 each pick a drawable; any other non-empty code sets no background here.
            switch (bean.getInStatus()) {
                case "0":
                    holder.setBackgroundRes(R.id.tvOkStatus, R.drawable.order_kind_border_no);
                    break;
                case "1":
                    holder.setBackgroundRes(R.id.tvOkStatus, R.drawable.order_kind_border_part);
                    break;
                case "2":
                    holder.setBackgroundRes(R.id.tvOkStatus, R.drawable.order_kind_border_complete);
                    break;
                case "3":
                    holder.setBackgroundRes(R.id.tvOkStatus, R.drawable.order_kind_border_four);
                    break;
                case "4":
                    holder.setBackgroundRes(R.id.tvOkStatus, R.drawable.order_kind_border_five);
                    break;

            }
        }
        holder.setOnClickListener(R.id.llEdit, v -> {
            OverallFinal.getInstance().setModel(bean);
            // REQUEST_CODE_UPDATE makes a saved edit reload the list.
            activity.startActivityForResult(new Intent(activity, AddMakeStockInOrderActivity.class)
                    .putExtra("erpId", bean.getErpId())
                    .putExtra("id", bean.getId())
                    .putExtra("operateFlag", "U"), MakeStockInOrderListActivity.REQUEST_CODE_UPDATE);
        });
        // setCancelable(false) keeps the back key from closing the dialog; only the yes button
        // calls delete with this row's id.
        holder.setOnClickListener(R.id.llDelete, v -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage("\u786e\u5b9a\u8981\u5220\u9664\u5165\u5e93\u660e\u7ec6\u5417?")
                    .setCancelable(false)
                    .setPositiveButton("\u662f", (dialog, id) -> activity.delete(bean.getId()))
                    .setNegativeButton("\u5426", (dialog, which) -> dialog.cancel());
            activity.mCustomDialog = builder.create();
            activity.mCustomDialog.show();
        });
        // Each action is hidden on its own role: llEdit needs the edit role string and llDelete
        // the remove role string.
        if (!T.haveRole("wms:product:in:list:edit")) {
            holder.setVisible(R.id.llEdit, false);
        }

        if (!T.haveRole("wms:product:in:list:remove")) {
            holder.setVisible(R.id.llDelete, false);
        }

    }
}
