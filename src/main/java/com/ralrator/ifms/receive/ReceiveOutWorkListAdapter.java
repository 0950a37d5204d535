/*
 * Binds each outbound order row of the list activity and sets up its action buttons according to
 * the order's status. For every row it first sets default labels, chooses which of the two main
 * buttons to show from the U8 status, hides the icons and the third button, and clears any click
 * handlers. The out status then decides the rest. Status "3" shows all three buttons as edit,
 * delete and post actions. Statuses "1" and "2" only set the badge background, and any other
 * non-null status gets create and cancel NC actions on the two main buttons. Every action except
 * edit first asks for confirmation in a dialog stored on the activity, then calls back into the
 * activity's request methods.
 */
package com.ralrator.ifms.receive;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.ralrator.ifms.CommonAdapter;
import com.ralrator.ifms.R;
import com.ralrator.ifms.ViewHolder;
import com.ralrator.ifms.models.StoreOut;
import com.ralrator.ifms.utils.MyStringUtils;

import java.util.List;

class ReceiveOutWorkListAdapter extends CommonAdapter<StoreOut> {
    /**
     * The activity that owns the list; row actions start its screens and call its request methods.
     */
    final ReceiveOutWorkListActivity activity;

    /**
     * datas is the activity's own data list, so the activity's changes appear after
     * notifyDataSetChanged.
     */
    ReceiveOutWorkListAdapter(ReceiveOutWorkListActivity activity, Context context, List datas, int layoutId) {
        super(context, datas, layoutId);
        this.activity = activity;
    }

    @Override
    public void convert(ViewHolder holder, final StoreOut bean) {
        holder.setText(R.id.tvOrderNum, MyStringUtils.isNull("通知单号：", bean.getId(), ""));
        holder.setText(R.id.ok_status, MyStringUtils.isNull(bean.getOutStatusName(), ""));

        // The default NC labels are set on every bind, because a recycled row may still show the
        // edit and delete labels set for status "3".
        holder.setText(R.id.tvCreate, "创建NC出库单");
        holder.setText(R.id.tvCheckOrder, "取消NC出库单");

        // U8 status "2" shows only the cancel button and any other value shows only the create
        // button; status "3" below overrides this by showing both buttons plus the third.
        if ("2".equals(bean.getU8Status())) {
            holder.setVisible(R.id.up_work, false);
            holder.setVisible(R.id.check, true);
        } else {
            holder.setVisible(R.id.up_work, true);
            holder.setVisible(R.id.check, false);
        }

        holder.setVisible(R.id.tvCreateIcon, false);
        holder.setVisible(R.id.tvCheckOrderIcon, false);
        holder.setVisible(R.id.tvInOrderIcon, false);

        holder.setVisible(R.id.delete_work, false);
        // A recycled row may still carry another order's handlers: back to the inflated state.
        for (int id : new int[]{R.id.up_work, R.id.check, R.id.delete_work}) {
            holder.getView(id).setOnClickListener(null);
            holder.getView(id).setClickable(false);
        }

        // A null out status attaches no handlers, so the buttons stay as the reset above left
        // them.
        if (bean.getOutStatus() != null) {
            switch (bean.getOutStatus()) {
                case "1": //待处理中
                    holder.setBackgroundRes(R.id.ok_status, R.drawable.order_kind_border_no);
                    break;
                case "2": //部分处理
                    holder.setBackgroundRes(R.id.ok_status, R.drawable.order_kind_border_part);
                    break;
                case "3": //已处理
                    holder.setBackgroundRes(R.id.ok_status, R.drawable.order_kind_border_complete);
                    // Visibility is set again here because the U8 status branch above may have
                    // hidden one of these buttons.
                    holder.setVisible(R.id.up_work, true);
                    holder.setText(R.id.tvCreate, "修改");

                    holder.setVisible(R.id.check, true);
                    holder.setText(R.id.tvCheckOrder, "删除");

                    holder.setVisible(R.id.delete_work, true);
                    holder.setText(R.id.tvInOrder, "确认过账");

                    // Started for a result, so a RESULT_OK return makes the activity reload the
                    // list.
                    holder.setOnClickListener(R.id.up_work, v -> {
                        // Flag "U" opens the order in update mode.
                        activity.startActivityForResult(new Intent(activity, AddReceiveOutWorkActivity.class)
                                .putExtra("erpId", bean.getErpCode())
                                .putExtra("operaFlag", "U")
                                .putExtra("outInfo", JSONObject.toJSONString(bean)), ReceiveOutWorkListActivity.REQUEST_CODE_EDIT);
                    });

                    holder.setOnClickListener(R.id.check, v -> {
                        // This activity field is overwritten on every click, so it holds only the
                        // most recently shown confirmation dialog.
                        activity.mCustomDialog = null;
                        AlertDialog.Builder builder1 = new AlertDialog.Builder(activity);
                        builder1.setMessage("确定要删除吗?")
                                .setCancelable(false)
                                .setPositiveButton("是", (dialog12, id) -> {
                                    // Calls back into the activity, which shows its progress
                                    // dialog and reloads the list on success.
                                    activity.delete(bean.getId());
                                })
                                .setNegativeButton("否", (dialog1, which) -> dialog1.cancel());
                        activity.mCustomDialog = builder1.create();
                        activity.mCustomDialog.show();
                    });

                    holder.setOnClickListener(R.id.delete_work, v -> {
                        activity.mCustomDialog = null;
                        AlertDialog.Builder builder1 = new AlertDialog.Builder(activity);
                        builder1.setMessage("确定要过账吗?")
                                .setCancelable(false)
                                .setPositiveButton("是", (dialog12, id) -> {
                                    // Posting uses the activity's confirm request with the same
                                    // order id.
                                    activity.confirm(bean.getId());
                                })
                                .setNegativeButton("否", (dialog1, which) -> dialog1.cancel());
                        activity.mCustomDialog = builder1.create();
                        activity.mCustomDialog.show();
                    });
                    break;
                default:
                    // Only non-null statuses other than "1", "2" and "3" reach this branch and get
                    // the NC create and cancel actions.
                    holder.setBackgroundRes(R.id.ok_status, R.drawable.order_kind_border_four);

                    holder.setOnClickListener(R.id.up_work, v -> {
                        activity.mCustomDialog = null;
                        AlertDialog.Builder builder1 = new AlertDialog.Builder(activity);
                        builder1.setMessage("确定要创建NC出库单吗?")
                                .setCancelable(false)
                                .setPositiveButton("是", (dialog12, id) -> {

                                    // Passes "create", which ncAction treats like any value other
                                    // than "cancel", so the create endpoint is used.
                                    activity.ncAction("create", bean.getId());
                                })
                                .setNegativeButton("否", (dialog1, which) -> dialog1.cancel());
                        activity.mCustomDialog = builder1.create();
                        activity.mCustomDialog.show();
                    });

                    holder.setOnClickListener(R.id.check, v -> {
                        activity.mCustomDialog = null;
                        AlertDialog.Builder builder1 = new AlertDialog.Builder(activity);
                        builder1.setMessage("确定要取消NC出库单吗?")
                                .setCancelable(false)
                                .setPositiveButton("是", (dialog12, id) -> {
                                    // Only the exact string "cancel" switches ncAction to the
                                    // cancel endpoint.
                                    activity.ncAction("cancel", bean.getId());
                                })
                                .setNegativeButton("否", (dialog1, which) -> dialog1.cancel());
                        activity.mCustomDialog = builder1.create();
                        activity.mCustomDialog.show();
                    });
                    break;
            }
        }
    }
}
