/*
 * Binds one requisition row for outbound work: labelled fields, a colored status chip and two
 * buttons. The add button starts AddReceiveOutWorkActivity for result with the activity's ADD
 * code, so a successful entry reloads the list. The list button opens ReceiveOutWorkListActivity
 * for the row without expecting a result. Each button is hidden when T.haveRole returns false for
 * its role.
 */
package com.ralrator.ifms.receive;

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

class ProductionReceiveOutAdapter extends CommonAdapter<RecipientProduce> {

    /**
     * Held to start screens for result and to reach the ADD code.
     */
    final ProductionReceiveOutActivity activity;

    ProductionReceiveOutAdapter(ProductionReceiveOutActivity activity, Context context, List<RecipientProduce> datas, int layoutId) {
        super(context, datas, layoutId);
        this.activity = activity;
    }

    @Override
    public void convert(ViewHolder holder, final RecipientProduce bean) {
        // The order number is shown without a label, unlike the other fields.
        holder.setText(R.id.order_num, MyStringUtils.isNull(bean.getErpId(), ""));
        holder.setText(R.id.company, MyStringUtils.isNull("工厂：", bean.getCompanyName(), ""));
        holder.setText(R.id.tvPlaceDept, MyStringUtils.isNull("领用部门：", bean.getPlaceDeptName(), ""));
        holder.setText(R.id.team, MyStringUtils.isNull("班组：", bean.getBdTeamName(), ""));
        holder.setText(R.id.founder, MyStringUtils.isNull("创建人：", bean.getCreateBy(), ""));
        holder.setText(R.id.reviewer, MyStringUtils.isNull("审核人：", bean.getAuditUserName(), ""));
        holder.setText(R.id.ware_name, MyStringUtils.isNull("仓库：", bean.getPlaceName(), ""));
        holder.setText(R.id.ok_status, MyStringUtils.isNull(bean.getOrderStatusName(), ""));
        // Switching on a null orderStatus throws, so a row without a status is not switched on.
        if (bean.getErpId() != null && bean.getOrderStatus() != null) {
            // Statuses "0" to "4" pick a chip background; other values, and rows with a null
            // erpId, get none here.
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
        // request code 1002: add work
        holder.setOnClickListener(R.id.add, v -> {
            // Work can only start once the row has an audit user.
            if (MyStringUtils.isEmpty(bean.getAuditUser())) {
                ToastUtils.showLong("该订单还未审核，不能作业！");
                return;
            }
            // ADD makes a successful work entry reload the list.
            activity.startActivityForResult(new Intent(activity, AddReceiveOutWorkActivity.class)
                            .putExtra("erpId", bean.getErpId())
                            .putExtra("orderInfo", JSONObject.toJSONString(bean)),
                    ProductionReceiveOutActivity.ADD);
        });
        // Opened with startActivity, so returning from the work list does not reload this list;
        // erpCode and flag "AcOut" travel as extras.
        holder.setOnClickListener(R.id.list, v -> activity.startActivity(new Intent(activity, ReceiveOutWorkListActivity.class)
                .putExtra("erpCode", bean.getErpId())
                .putExtra("flag", "AcOut")));
        if (!T.haveRole("wms:product:draw:receive:add")) {
            holder.setVisible(R.id.add, false);
        }
        if (!T.haveRole("wms:product:draw:receive:list")) {
            holder.setVisible(R.id.list, false);
        }
    }
}
