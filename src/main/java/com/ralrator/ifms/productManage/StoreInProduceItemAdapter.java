/*
 * Draws each stock-in detail row of the activity's data list with its number, warehouse and
 * quantity, and sends edit and delete taps back to the activity. Edit stores the row in the shared
 * model holder, records its position on the activity and opens the item screen, so that the
 * activity's result handler replaces that row. Delete asks for confirmation, removes the row from
 * data and copies data back into the selected product's list in gridData.
 */
package com.ralrator.ifms.productManage;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import com.ralrator.ifms.CommonAdapter;
import com.ralrator.ifms.R;
import com.ralrator.ifms.ViewHolder;
import com.ralrator.ifms.models.StoreInProduceItem;
import com.ralrator.ifms.utils.MyStringUtils;
import com.ralrator.ifms.utils.OverallFinal;

import java.util.ArrayList;
import java.util.List;

class StoreInProduceItemAdapter extends CommonAdapter<StoreInProduceItem> {
    AddMakeStockInOrderActivity activity;
    StoreInProduceItemAdapter(AddMakeStockInOrderActivity activity, Context context, List<StoreInProduceItem> datas, int layoutId) {
        super(context, datas, layoutId);
        this.activity = activity;
    }

    @Override
    public void convert(ViewHolder holder, StoreInProduceItem bean) {
        // Numbers rows from 1: position 0 shows "作业1".
        holder.setText(R.id.tvIndex, "作业"+(holder.getPosition()+1));
        holder.setText(R.id.tvWareName, MyStringUtils.isNull("仓库：",bean.getWareName(),""));
        holder.setText(R.id.tvNum, MyStringUtils.isNull("入库数量：",bean.getMaterialNum(),""));

        holder.setOnClickListener(R.id.llEdit, v -> {
            // Recorded before the launch; onActivityResult uses it to replace this row.
            activity.position = holder.getPosition();
            OverallFinal.getInstance().setMode2(bean);
            // REQUEST_CODE_UPDATE sends this result down the activity's edit branch.
            activity.startActivityForResult(new Intent(activity, AddMakeStockInOrderItemActivity.class)
                            .putExtra("operateFlag","U")
                    , AddMakeStockInOrderActivity.REQUEST_CODE_UPDATE);
        });

        holder.setOnClickListener(R.id.llDelete, v -> {
            // The confirm dialog is built on each tap, so it removes the row that was tapped.
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage("确定要删除入库明细吗?")
                    .setCancelable(false)
                    .setPositiveButton("是",
                            (dialog, which) -> {
                                // Removes the row at the position the holder has when "是" is
                                // pressed.
                                activity.data.remove(holder.getPosition());

                                //更新gridData
                                activity.gridData.get(activity.click_grid).setItemList(new ArrayList<>(activity.data));
                                activity.commonAdapter.notifyDataSetChanged();
                            })
                    .setNegativeButton("否", (dialog, which) -> dialog.cancel());

            activity.mCustomDialog = builder.create();

            activity.mCustomDialog.show();
        });
    }


}
