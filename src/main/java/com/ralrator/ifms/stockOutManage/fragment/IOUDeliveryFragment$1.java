package com.ralrator.ifms.stockOutManage.fragment;

import android.content.Context;
import android.content.Intent;

import com.blankj.utilcode.util.StringUtils;
import com.ralrator.ifms.CommonAdapter;
import com.ralrator.ifms.R;
import com.ralrator.ifms.ViewHolder;
import com.ralrator.ifms.models.StoreOut;
import com.ralrator.ifms.stockOutManage.StockOutCheckActivity;
import com.ralrator.ifms.stockOutManage.StockOutWorkActivity;
import com.ralrator.ifms.utils.OverallFinal;
import com.ralrator.ifms.utils.T;

import java.util.List;

/**
 * Binds one StoreOut per row of the borrow list and opens the work or check screen for it. It
 * keeps the fragment so activities start from it.
 */
class IOUDeliveryFragment$1 extends CommonAdapter<StoreOut> {

    final IOUDeliveryFragment fragment;

    IOUDeliveryFragment$1(final IOUDeliveryFragment fragment, Context context, List datas, int layoutId) {
        super(context, datas, layoutId);
        this.fragment = fragment;
    }

    @Override
    public void convert(ViewHolder holder, final StoreOut bean) {
        // A blank field shows only its label. A blank service type shows a fixed placeholder, and
        // a blank status shows nothing.
        holder.setText(R.id.product_order, StringUtils.isTrimEmpty(bean.getServiceTypeName()) ? "未知类型订单" : bean.getServiceTypeName());
        holder.setText(R.id.stock_out_order, StringUtils.isTrimEmpty(bean.getId()) ? "出库通知单：" : "出库通知单：" + bean.getId());
        holder.setText(R.id.erp_order, StringUtils.isTrimEmpty(bean.getErpCode()) ? "订单号：" : "订单号：" + bean.getErpCode());
        holder.setText(R.id.car_id, StringUtils.isTrimEmpty(bean.getPlateNum()) ? "车牌号：" : "车牌号：" + bean.getPlateNum());
        holder.setText(R.id.phone, StringUtils.isTrimEmpty(bean.getContactTel()) ? "司机电话：" : "司机电话：" + bean.getContactTel());
        holder.setText(R.id.create_time, StringUtils.isTrimEmpty(bean.getMeetTime()) ? "预约时间：" : "预约时间：" + bean.getMeetTime());
        holder.setText(R.id.factory, StringUtils.isTrimEmpty(bean.getFactoryName()) ? "公司：" : "公司：" + bean.getFactoryName());
        holder.setText(R.id.enter_status, StringUtils.isTrimEmpty(bean.getIsPrint()) ? "是否办单：" : "是否办单：" + bean.getIsPrint());
        holder.setText(R.id.ok_status, StringUtils.isTrimEmpty(bean.getOutStatusName()) ? "" : bean.getOutStatusName());

        // Every action passes the row id. "from" = "iou" marks the caller as this list, while the
        // check screen's mode comes from the "flag" extra.
        holder.setOnClickListener(R.id.btnBorrow, v -> {
            OverallFinal.getInstance().setCkHome("0");

            fragment
                    .startActivity(new Intent(fragment.getContext(), StockOutWorkActivity.class).putExtra("id", bean.getId()).putExtra("from", "iou"));
        });
        holder.setOnClickListener(R.id.btnQualityInspection, v -> {
            OverallFinal.getInstance().setCkHome("0");

            fragment
                    .startActivity(new Intent(fragment.getContext(), StockOutCheckActivity.class).putExtra("id", bean.getId()).putExtra("flag", "check"));
        });
        // This list offers a confirm step with its own permission, which NormalDeliveryFragment$1
        // does not have.
        holder.setOnClickListener(R.id.btnOK, v -> {
            OverallFinal.getInstance().setCkHome("0");

            fragment
                    .startActivity(new Intent(fragment.getContext(), StockOutCheckActivity.class).putExtra("id", bean.getId()).putExtra("flag", "confirm"));
        });
        holder.setOnClickListener(R.id.btnPost, v -> {
            OverallFinal.getInstance().setCkHome("0");

            fragment
                    .startActivity(new Intent(fragment.getContext(), StockOutCheckActivity.class).putExtra("id", bean.getId()).putExtra("flag", "post"));
        });
        holder.setOnClickListener(R.id.tvCreate, v -> {
            OverallFinal.getInstance().setCkHome("0");

            fragment
                    .startActivity(new Intent(fragment.getContext(), StockOutCheckActivity.class).putExtra("id", bean.getId()).putExtra("flag", "stockOut"));
        });

        // Buttons are only ever hidden here, never shown again. Keep these permission strings in
        // step with the combined check below, or the bar can stay empty or hide a permitted
        // button.
        if (!T.haveRole("wms:storeout:work")) {
            holder.setVisible(R.id.btnBorrow, false);
        }
        if (!T.haveRole("wms:storeout:check")) {
            holder.setVisible(R.id.btnQualityInspection, false);
        }
        if (!T.haveRole("wms:storeout:confirm")) {
            holder.setVisible(R.id.btnOK, false);
        }
        if (!T.haveRole("wms:storeout:post")) {
            holder.setVisible(R.id.btnPost, false);
        }
        if (!T.haveRole("wms:storeout:out")) {
            holder.setVisible(R.id.tvCreate, false);
        }
        // hide the button bar when no action is permitted
        if (!T.haveRole("wms:storeout:work") && !T.haveRole("wms:storeout:check")
                && !T.haveRole("wms:storeout:confirm") && !T.haveRole("wms:storeout:post")
                && !T.haveRole("wms:storeout:out")) {
            holder.setVisible(R.id.bottom, false);
        }
    }
}
