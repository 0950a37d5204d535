/*
 * Binds one requisition row: labelled text fields, a colored order-status chip, an audit label,
 * and three action buttons whose visibility depends on T.haveRole results and the order status.
 * Actions go back through the owning ProductionReceiveListActivity. Delete uses its mCustomDialog
 * field and deleteItem. Audit and edit start screens for result with its AUDIT and UPDATE codes,
 * so a successful return reloads the list.
 */
package com.ralrator.ifms.receive;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.ToastUtils;
import com.ralrator.ifms.CommonAdapter;
import com.ralrator.ifms.R;
import com.ralrator.ifms.ViewHolder;
import com.ralrator.ifms.models.RecipientProduce;
import com.ralrator.ifms.utils.MyStringUtils;
import com.ralrator.ifms.utils.T;

import java.util.List;

class ProductionReceiveListAdapter extends CommonAdapter<RecipientProduce> {

    /**
     * Needed beyond the Context to reach the package-private deleteItem, mCustomDialog and request
     * codes.
     */
    final ProductionReceiveListActivity activity;

    ProductionReceiveListAdapter(ProductionReceiveListActivity activity, Context context, List<RecipientProduce> datas, int layoutId) {
        super(context, datas, layoutId);
        this.activity = activity;
    }

    @Override
    public void convert(ViewHolder holder, final RecipientProduce bean) {
        holder.setText(R.id.order_num, MyStringUtils.isNull("领料单：", bean.getErpId(), ""));
        holder.setText(R.id.company, MyStringUtils.isNull("公司：", bean.getCompanyName(), ""));
        holder.setText(R.id.workShop, MyStringUtils.isNull("领用部门：", bean.getPlaceDeptName(), ""));
        holder.setText(R.id.team, MyStringUtils.isNull("班组：", bean.getBdTeamName(), ""));
        holder.setText(R.id.founder, MyStringUtils.isNull("创建人：", bean.getCreateBy(), ""));
        holder.setText(R.id.reviewer, MyStringUtils.isNull("审核人：", bean.getAuditUserName(), ""));
        holder.setText(R.id.ware_name, MyStringUtils.isNull("仓库：", bean.getPlaceName(), ""));

        holder.setText(R.id.ok_status, MyStringUtils.isNull(bean.getOrderStatusName(), ""));
        // A switch on a null String throws NullPointerException, so a null orderStatus is not
        // switched on.
        if (bean.getErpId() != null && bean.getOrderStatus() != null) {
            // Statuses "0" through "4" each pick a chip background; any other value, or a row with
            // a null erpId, gets no background call here.
            switch (bean.getOrderStatus()) {
                case "0":
                    holder.setBackgroundRes(R.id.ok_status, R.drawable.order_kind_border_no);
                    break;
                case "1":
                    holder.setBackgroundRes(R.id.ok_status, R.drawable.order_kind_border_part);
                    break;
                case "2":
                    holder.setBackgroundRes(R.id.ok_status, R.drawable.order_kind_border_complete);
                    break;
                case "3":
                    holder.setBackgroundRes(R.id.ok_status, R.drawable.order_kind_border_four);
                    break;
                case "4":
                    holder.setBackgroundRes(R.id.ok_status, R.drawable.order_kind_border_five);
                    break;
                default:
                    break;

            }
        }
        // When MyStringUtils.isNull reports no audit user name, the label reads 审核; otherwise it
        // reads 已审核 in deep_green.
        if (MyStringUtils.isNull(bean.getAuditUserName())) {
            holder.setText(R.id.tvAudit, "审核");
        } else {
            holder.setText(R.id.tvAudit, "已审核");
            holder.setTextColor(R.id.tvAudit, "deep_green");
        }

        holder.setOnClickListener(R.id.delete_work, v -> {
            // Only status "0" rows may be deleted; the same rule governs the button's visibility
            // below.
            if (!"0".equals(bean.getOrderStatus())) {
                ToastUtils.showLong("该状态下不可删除！");
                return;
            }
            // The dialog is non-cancelable and both buttons reset mCustomDialog to null, so each
            // delete tap builds a fresh dialog whose Yes action captures this row's erpId.
            if (activity.mCustomDialog == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage("确定要删除领料单吗?")
                        .setCancelable(false)
                        .setPositiveButton("是", (dialog, id) -> {
                                    activity.deleteItem(bean.getErpId());
                                    activity.mCustomDialog = null;
                                }
                        )
                        .setNegativeButton("否", (dialog, id) -> {
                            dialog.cancel();
                            activity.mCustomDialog = null;
                        });
                activity.mCustomDialog = builder.create();
            }
            activity.mCustomDialog.show();
        });
        // request codes: 1003 audit, 1001 update
        holder.setOnClickListener(R.id.check, v -> {
            // Rows that already have an audit user name cannot be audited again.
            if (MyStringUtils.isNotEmpty(bean.getAuditUserName())) {
                ToastUtils.showLong("已审核不可操作！");
                return;
            }
            // The whole row travels as JSON along with its id.
            activity.startActivityForResult(new Intent(activity, AuditProductionReceiveActivity.class)
                    .putExtra("id", bean.getErpId())
                    .putExtra("recipientProduce", JSONObject.toJSONString(bean))
                , ProductionReceiveListActivity.AUDIT);
        });
        holder.setOnClickListener(R.id.up_work, v -> {
            // Editing is limited to status "0", matching the visibility rule for up_work below.
            if (!"0".equals(bean.getOrderStatus())) {
                ToastUtils.showLong("该状态下不可修改！");
                return;
            }
            // The add screen is reused with flag "U" and the row JSON.
            activity.startActivityForResult(new Intent(activity, AddProductionReceiveActivity.class)
                    .putExtra("id", bean.getErpId())
                    .putExtra("flag", "U")
                    .putExtra("recipientProduce", JSONObject.toJSONString(bean))
                , ProductionReceiveListActivity.UPDATE);
        });
        // Edit and delete appear only when the role check passes and the status is "0"; the audit
        // button depends on its role check alone.
        if (T.haveRole("wms:product:draw:production:edit") && "0".equals(bean.getOrderStatus())) {
            holder.setVisible(R.id.up_work, true);
        } else {
            holder.setVisible(R.id.up_work, false);
        }
        if (!T.haveRole("wms:product:draw:production:check")) {
            holder.setVisible(R.id.check, false);
        }
        if (T.haveRole("wms:product:draw:production:remove") && "0".equals(bean.getOrderStatus())) {
            holder.setVisible(R.id.delete_work, true);
        } else {
            holder.setVisible(R.id.delete_work, false);
        }

    }
}
