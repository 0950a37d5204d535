/*
 * Adds a new outbound work record for one item of a waste store-out order, or edits an existing
 * one, then returns to the caller. The launching screen passes the item's details as intent
 * extras. The operateFlag extra picks the mode. In add mode, the quantity starts as the
 * not-yet-worked amount. In edit mode, the fields are filled from the passed record. On save, the
 * form is checked and posted as JSON. A zero response code ends the screen with RESULT_OK, so the
 * caller can reload its lists.
 */
package com.ralrator.ifms.wasteMaterial;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ixvinor.util.ProgressUtil;
import com.blankj.utilcode.util.ToastUtils;
import com.ralrator.ifms.BaseActivity;
import com.ralrator.ifms.R;
import com.ralrator.ifms.models.BaseResponse;
import com.ralrator.ifms.models.WasteStoreWorkInfo;
import com.ralrator.ifms.net.DataManager;
import com.ralrator.ifms.net.HttpSubscriber;
import com.ralrator.ifms.utils.MyStringUtils;

import java.math.BigDecimal;

import rx.Observable;

public class AddWasteMaterialWorkActivity extends BaseActivity implements View.OnClickListener {
    private EditText num, factory, person, piece_num;
    /**
     * Values come from intent extras. id is the store-out item id and is sent as outId.
     * materialUnit also decides whether the weight quantity or the piece count is entered. The
     * other values are only displayed.
     */
    private String id, materialId, materialName, tobeTookNum, materialUnit;
    private TextView material, material_num, material_unit, no_stock_in;
    /**
     * "A" selects add mode. Any other value selects edit mode, which expects a WasteStoreWorkInfo
     * under the "info" extra.
     */
    private String operateFlag;
    private Dialog dialog;
    /**
     * The record being edited, set only in edit mode. edit() reads its id so the server updates
     * that record.
     */
    private WasteStoreWorkInfo info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_waste_material_work);
        setCustomActionBar();
        setTitle("添加出库");
        initView();
    }

    private void initView() {
        // The add and scan views inherited from BaseActivity are not used on this form, so they
        // are hidden.
        add.setVisibility(View.INVISIBLE);
        scan.setVisibility(View.INVISIBLE);
        id = getIntent().getStringExtra("id");
        operateFlag = getIntent().getStringExtra("operateFlag");
        dialog = ProgressUtil.createDialog(this, "请稍候");
        material = findViewById(R.id.material);
        material_num = findViewById(R.id.material_num);
        material_unit = findViewById(R.id.material_unit);
        no_stock_in = findViewById(R.id.no_stock_in);

        num = findViewById(R.id.num);
        piece_num = findViewById(R.id.piece_num);
        factory = findViewById(R.id.factory);
        person = findViewById(R.id.person);
        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.save).setOnClickListener(this);
        materialId = getIntent().getStringExtra("materialId");
        materialName = getIntent().getStringExtra("materialName");
        tobeTookNum = getIntent().getStringExtra("tobeTookNum");
        materialUnit = getIntent().getStringExtra("materialUnit");
        if (materialId != null) {
            material.setText("产品：" + materialId);
        }
        if (materialName != null) {
            material_num.setText("产品名称：" + materialName);
        }
        if (materialUnit != null) {
            material_unit.setText("计量单位：" + materialUnit);
        }
        if (tobeTookNum != null) {
            no_stock_in.setText("未作业数量：" + tobeTookNum);
        }
        // Units "TO" and "KG" are weight units and show only the quantity field. Any other unit,
        // including a null unit, shows only the piece-count field. onClick repeats this test so
        // that only the visible field is required.
        if ("TO".equals(materialUnit) || "KG".equals(materialUnit)) {
            findViewById(R.id.ll_piece_num).setVisibility(View.GONE);
            findViewById(R.id.ll_num).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ll_num).setVisibility(View.GONE);
            findViewById(R.id.ll_piece_num).setVisibility(View.VISIBLE);
        }

        if ("A".equals(operateFlag)) {
            // A new record defaults its quantity to the whole remaining amount. This happens even
            // when the quantity field is hidden, so the prefilled value is still posted as
            // workNum.
            num.setText(tobeTookNum);
        } else {
            info = (WasteStoreWorkInfo) getIntent().getSerializableExtra("info");
            if (MyStringUtils.isNotEmpty(info.getWorkNum())) {
                // Going through Double and stripTrailingZeros drops trailing zeros. "12.500"
                // becomes 12.5 and displays as "12.5". "10.0" becomes 1E+1, and toPlainString
                // turns that back into "10".
                num.setText(BigDecimal.valueOf(Double.parseDouble(info.getWorkNum())).stripTrailingZeros().toPlainString());
            }
            if (MyStringUtils.isNotEmpty(info.getWorkJnum())) {
                piece_num.setText(BigDecimal.valueOf(Double.parseDouble(info.getWorkJnum())).stripTrailingZeros().toPlainString());
            }
            factory.setText(info.getWare());
            person.setText(info.getDelivery());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                finish();
                break;

            case R.id.save:
                // Checks run in order, and the first empty field shows a toast and stops the save.
                // An exact empty-string test is used, so a field holding only spaces passes.
                if ("".equals(factory.getText().toString())) {
                    ToastUtils.showLong("请填写发货仓库");
                } else if ("".equals(person.getText().toString())) {
                    ToastUtils.showLong("请填写发货员");
                } else if (!("TO".equals(materialUnit) || "KG".equals(materialUnit))
                        && "".equals(piece_num.getText().toString())) {
                    ToastUtils.showLong("请填写作业件数");
                } else if (("TO".equals(materialUnit) || "KG".equals(materialUnit))
                        && "".equals(num.getText().toString())) {
                    ToastUtils.showLong("请填写作业数量");
                } else {
                    // The same flag read in initView routes the validated form to a create or an
                    // update request.
                    if ("A".equals(operateFlag)) {
                        save();
                    } else {
                        edit();
                    }
                }
                break;
        }
    }

    /**
     * Builds the update body from the form plus the edited record's id. outId still links the
     * record to its store-out item.
     */
    private void edit() {
        JSONObject json = new JSONObject();
        dialog.show();
        try {
            json.put("outId", id);
            json.put("id", info.getId());
            // Both the quantity and the piece count are sent whichever one is visible. The hidden
            // field keeps whatever text it holds.
            json.put("workNum", num.getText().toString());
            json.put("workJnum", piece_num.getText().toString());
            json.put("ware", factory.getText().toString());
            json.put("delivery", person.getText().toString());
            DataManager dataManager = new DataManager(this);
            Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://wms.example/a//api/wms/storeout/updateWasteOutTake", json.toString());
            observable.subscribe(new HttpSubscriber<String>() {
                @Override
                public void onNext(String s) {
                    dialog.dismiss();
                    BaseResponse baseResponse = JSONObject.parseObject(s, BaseResponse.class);
                    // Code 0 is success. RESULT_OK tells the caller to refresh. Any other code
                    // keeps the form open and shows the server message.
                    if (baseResponse.getCode() == 0) {
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        ToastUtils.showLong(baseResponse.getMsg());
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // The base subscriber handles the error first. The progress dialog is then
                    // dismissed so the form can be used again.
                    super.onError(e);
                    dialog.dismiss();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same request shape as edit(), but without a record id, so the server creates a new work
     * record under outId.
     */
    private void save() {
        JSONObject json = new JSONObject();
        dialog.show();
        try {
            json.put("outId", id);
            json.put("workNum", num.getText().toString());
            json.put("workJnum", piece_num.getText().toString());
            json.put("ware", factory.getText().toString());
            json.put("delivery", person.getText().toString());
            DataManager dataManager = new DataManager(this);
            Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://wms.example/a//api/wms/storeout/saveWasteOutTake", json.toString());
            observable.subscribe(new HttpSubscriber<String>() {
                @Override
                public void onNext(String s) {
                    dialog.dismiss();
                    BaseResponse baseResponse = JSONObject.parseObject(s, BaseResponse.class);
                    // On success the result code and finish() hand control back to the screen that
                    // started this one, matching the SAVE request it used.
                    if (baseResponse.getCode() == 0) {
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        ToastUtils.showLong(baseResponse.getMsg());
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    dialog.dismiss();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
