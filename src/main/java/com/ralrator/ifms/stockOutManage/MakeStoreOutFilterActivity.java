/*
 * Edits the service-type filter of the CommonModel that the list screen placed in OverallFinal.
 * Choosing a type goes through SelectMakeOutDictionaryActivity, which returns its choice through
 * the same holder. OK puts the model back and finishes with RESULT_OK so the list reloads. Reset
 * only clears the field on the model.
 */
package com.ralrator.ifms.stockOutManage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralrator.ifms.BaseActivity;
import com.ralrator.ifms.R;
import com.ralrator.ifms.models.CommonModel;
import com.ralrator.ifms.models.Dictionary;
import com.ralrator.ifms.select.SelectMakeOutDictionaryActivity;
import com.ralrator.ifms.utils.OverallFinal;

public class MakeStoreOutFilterActivity extends BaseActivity implements View.OnClickListener {
    private static final int SELECT_SERVICE_TYPE = 1000;
    private CommonModel common;
    private TextView serviceType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_store_out_filter);
        setCustomActionBar();
        setTitle("筛选");
        initView();
        // Runs after initView because it needs both common and the serviceType view to exist.
        initCommon();
    }

    private void initCommon() {
        if (common.serviceType != null) {
            serviceType.setText(common.serviceType.getDictLabel());
        }
    }

    private void initView() {
        scan.setVisibility(View.INVISIBLE);
        add.setVisibility(View.INVISIBLE);

        common = (CommonModel) OverallFinal.getInstance().getModel();
        serviceType = findViewById(R.id.serviceType);

        findViewById(R.id.btnServiceType).setOnClickListener(this);
        findViewById(R.id.reset).setOnClickListener(this);
        findViewById(R.id.ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnServiceType) {
            // The dictType extra chooses which dictionary the selection screen lists, here the
            // service types.
            startActivityForResult(new Intent(MakeStoreOutFilterActivity.this, SelectMakeOutDictionaryActivity.class)
                    .putExtra("title", "选择业务类型")
                    .putExtra("dictType", "service_type"), SELECT_SERVICE_TYPE);
        } else if (id == R.id.reset) {
            reset();
        } else if (id == R.id.ok) {
            ok();
        }
    }

    /**
     * Does nothing when no type is set. Otherwise it clears the model field and puts the
     * placeholder hint back.
     */
    private void reset() {
        if (common.serviceType != null) {
            common.serviceType = null;
            serviceType.setText("");
            serviceType.setHint("请选择");
        }
    }

    /**
     * The holder is put back to the CommonModel because the selection screen may have left a
     * Dictionary in it (see onActivityResult), and the list screen will read the holder again.
     */
    private void ok() {
        OverallFinal.getInstance().setModel(common);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case SELECT_SERVICE_TYPE:
                    // Assumes the selection screen stored its chosen Dictionary in the shared
                    // holder before returning RESULT_OK.
                    common.serviceType = (Dictionary) OverallFinal.getInstance().getModel();
                    serviceType.setText(common.serviceType.getDictLabel());
                    break;
            }
        }
    }
}
