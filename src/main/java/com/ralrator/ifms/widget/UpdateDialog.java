/*
 * Builds a dialog that announces a new app version and lets the user open its download address in
 * a browser. The Builder's constructor inflates the layout, fills in the version line and wires
 * both buttons. create then locks the dialog so that only those buttons close it. create does not
 * show the dialog, so the caller must show the returned dialog.
 */
package com.ralrator.ifms.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvinor.util.DeviceUtil;
import com.ralrator.ifms.R;
import com.ralrator.ifms.models.Version;

/**
 * 版本更新Dialog
 */
public class UpdateDialog extends Dialog {
    public UpdateDialog(Context context) {
        super(context, R.style.Translucent_NoTitle);
    }

    public static class Builder {

        private Version appUpgrade;
        private View mLayout;
        private Button btUpgrade;
        private ImageView iv_close;
        private TextView tvVersion;
        private TextView tvContent;
        private UpdateDialog updateDialog;

        /**
         * The context is used to inflate the layout and later to launch the browser. appUpgrade
         * must be non-null, because its version is read right here and its URL on click.
         */
        public Builder(final Context context, final Version appUpgrade) {
            updateDialog = new UpdateDialog(context);
            this.appUpgrade = appUpgrade;
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mLayout = inflater
                    .inflate(R.layout.dialog_upgrade, null, false);
            updateDialog.addContentView(mLayout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            btUpgrade = mLayout.findViewById(R.id.btUpgrade);
            iv_close = mLayout.findViewById(R.id.iv_close);
            tvVersion = mLayout.findViewById(R.id.tvVersion);
            tvContent = mLayout.findViewById(R.id.tvContent);
            tvVersion.setText(appUpgrade.getVersion() + "版本已发布");

            btUpgrade.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the version's URL in a browser, then closes the dialog.
                    DeviceUtil.invokeBrowser(context, appUpgrade.getUrl());
                    updateDialog.dismiss();
                }
            });
            iv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateDialog.dismiss();
                }
            });
        }

        public UpdateDialog create() {
            updateDialog.setContentView(mLayout);
            // Cancelling by the back key and by touching outside is turned off, so the upgrade and
            // close buttons are the only ways to dismiss the dialog.
            updateDialog.setCancelable(false);
            updateDialog.setCanceledOnTouchOutside(false);
            return updateDialog;
        }
    }
}
