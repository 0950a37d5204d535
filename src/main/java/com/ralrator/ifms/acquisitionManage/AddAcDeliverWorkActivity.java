/*
 * Lets the user add or edit one take against a store-draw item: a storage place plus a quantity,
 * which is then posted to the server. initView reads intent extras and the shared model in
 * OverallFinal. In edit mode that model is an existing StoreDrawTake; otherwise it is a
 * StoreDrawItem copied into a new take. Tapping the place row puts a StockSelectFilter into the
 * same holder and opens a selection screen. onActivityResult reads the chosen SelectMaterial back
 * from that holder, so each screen must set the model before the other reads it. save checks the
 * quantity, posts JSON, and on success returns to AcquisitionManageActivity and posts an EventBus
 * event.
 */
package com.ralrator.ifms.acquisitionManage;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.ixvinor.util.ProgressUtil;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.ralrator.ifms.BaseActivity;
import com.ralrator.ifms.R;
import com.ralrator.ifms.bean.Bean;
import com.ralrator.ifms.models.BaseResponsePage;
import com.ralrator.ifms.models.SelectMaterial;
import com.ralrator.ifms.models.StockSelectFilter;
import com.ralrator.ifms.models.StoreDrawItem;
import com.ralrator.ifms.models.StoreDrawTake;
import com.ralrator.ifms.net.DataManager;
import com.ralrator.ifms.net.HttpSubscriber;
import com.ralrator.ifms.select.SelectMaterialByInfoActivity;
import com.ralrator.ifms.utils.MyStringUtils;
import com.ralrator.ifms.utils.OverallFinal;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;

public class AddAcDeliverWorkActivity extends BaseActivity
        implements View.OnClickListener {
    /**
     * Request code that lets onActivityResult tell the place-selection result apart from others.
     */
    private static final int SELECT_STORAGE_LOCATE = 1000;
    private TextView tvMaterialId;
    private TextView tvMaterialName, tvPlaceCode;
    private TextView tvWaitNum;
    private TextView tvWeight;
    private TextView tvShape;
    private TextView tvPackage;
    private TextView tvLogo;
    private TextView tvVendorName;
    private TextView tvCustomerName;
    private EditText etNum;
    private Dialog dialog;
    private String operateFlag;
    private String handleDate;
    private String itemId;
    /**
     * Holds the "ableNum" extra, which save parses with new BigDecimal, so the caller must pass a
     * numeric string.
     */
    private String toBeTookNum;
    /**
     * Starts as the add endpoint and is switched to the edit endpoint in initView when operateFlag
     * is set; save appends it to the base address.
     */
    private String url = "api/wms/storedraw/takeadd";
    private StoreDrawTake drawTake;
    /**
     * Stays null until a place is picked in this screen; while null, save skips the stock check.
     */
    private BigDecimal stockNum;
    /**
     * One filter is reused, and each tap on the place row overwrites every field it sends.
     */
    private StockSelectFilter filter =new StockSelectFilter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_ac_deliver_work);
        setCustomActionBar();
        setTitle("添加作业");
        initView();

    }

    private void initView() {
        add.setVisibility(View.INVISIBLE);
        scan.setVisibility(View.INVISIBLE);
        dialog = ProgressUtil.createDialog(this, "请稍候");
        tvMaterialId = findViewById(R.id.tvMaterialId);
        tvMaterialName = findViewById(R.id.tvMaterialName);
        tvWaitNum = findViewById(R.id.tvWaitNum);
        tvPlaceCode = findViewById(R.id.tvPlaceCode);
        tvWeight = findViewById(R.id.tvWeight);
        tvShape = findViewById(R.id.tvShape);
        tvPackage = findViewById(R.id.tvPackage);
        tvLogo = findViewById(R.id.tvLogo);
        tvVendorName = findViewById(R.id.tvVendorName);
        tvCustomerName = findViewById(R.id.tvCustomerName);
        etNum = findViewById(R.id.etNum);
        findViewById(R.id.btnCancel).setOnClickListener(this);
        findViewById(R.id.btnSave).setOnClickListener(this);
        findViewById(R.id.llPlace).setOnClickListener(this);

        operateFlag = getIntent().getStringExtra("operateFlag");
        handleDate = getIntent().getStringExtra("handleDate");
        itemId = getIntent().getStringExtra("itemId");
        toBeTookNum = getIntent().getStringExtra("ableNum");
        // A non-empty operateFlag means an existing take is being edited
        if (!StringUtils.isEmpty(operateFlag)) {
            setTitle("修改作业");
            url = "api/wms/storedraw/takeedit";
            // The opener must have stored a StoreDrawTake in OverallFinal, or this cast fails.
            drawTake = (StoreDrawTake) OverallFinal.getInstance().getModel();
            tvPlaceCode.setText(drawTake.getPlaceCode());
            etNum.setText(drawTake.getMaterialNum());

        } else {
            StoreDrawItem drawItem = (StoreDrawItem) OverallFinal.getInstance().getModel();
            drawTake = new StoreDrawTake();
            // The JSON round trip copies each same-named field from the item into a take. The copy
            // also carries the item's own id, so that id is blanked and the item id from the
            // extras goes into itemId instead.
            drawTake = JSONObject.parseObject(JSONObject.toJSONString(drawItem), StoreDrawTake.class);
            drawTake.setId("");
            drawTake.setItemId(itemId);
        }
        tvMaterialId.setText(MyStringUtils.isNull(drawTake.getMaterialId(), ""));
        tvMaterialName.setText(MyStringUtils.isNull(drawTake.getMaterialName(), ""));
        tvWaitNum.setText(MyStringUtils.isNull(toBeTookNum, ""));
        tvWeight.setText(drawTake.getWeightName());
        tvShape.setText(drawTake.getShapeName());
        tvPackage.setText(drawTake.getPackageName());
        tvLogo.setText(drawTake.getLogoName());
        tvVendorName.setText(drawTake.getVendorName());
        tvCustomerName.setText(drawTake.getCustomerName());
    }

    private void save() {
        // Tests the displayed text, which edit mode pre-fills from the take, so an edit can be
        // saved without picking the place again.
        if (MyStringUtils.isEmpty(tvPlaceCode.getText().toString())) {
            ToastUtils.showLong("请选择储位");
            return;
        }
        String takeNum = etNum.getText().toString().trim();
        if (MyStringUtils.isEmpty(takeNum)) {
            ToastUtils.showLong("请填写数量");
            return;
        }
        BigDecimal num;
        try {
            num = new BigDecimal(takeNum);
        } catch (NumberFormatException e) {
            ToastUtils.showLong("请填写数量");
            return;
        }
        // compareTo ignores scale, so "0.00" is caught as well; equals would treat 0.00 and 0 as
        // different.
        if (num.compareTo(BigDecimal.ZERO) == 0) {
            ToastUtils.showLong("数量不能为0");
            return;
        }
        // compareTo returns 1 only when the take is larger: with take "5" and waiting "3" the save
        // is refused, while "3" against "3" passes.
        if (new BigDecimal(takeNum).compareTo(new BigDecimal(toBeTookNum)) == 1) {
            ToastUtils.showLong("作业数量不能大于待领用数量");
            return;
        }
        // The stock limit applies only when a place was chosen in this session; an edit that keeps
        // its old place is checked against the waiting amount alone.
        if (stockNum != null && new BigDecimal(takeNum).compareTo(stockNum) == 1) {
            ToastUtils.showLong("作业数量不能大于库存可用数量");
            return;
        }
        drawTake.setMaterialNum(takeNum);
        JSONObject json = new JSONObject();
        try {
            // An edit resends the item's whole list of takes, the edited one among them, since a
            // take missing from the list is dropped.
            List<StoreDrawTake> takeList = new ArrayList<>();
            // In add mode the list holds just the new take.
            if (StringUtils.isEmpty(operateFlag)) {
                takeList.add(drawTake);
            } else {
                takeList.addAll((List<StoreDrawTake>) OverallFinal.getInstance().getMode2());
            }
            // "id" carries the parent item's id, not the take's id.
            json.put("id", drawTake.getItemId());
            json.put("drawId", drawTake.getDrawId());
            json.put("handleDate", handleDate);
            json.put("takeList", takeList);
            DataManager dataManager = new DataManager(this);
            Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://test.example/a/" + url, json.toJSONString());
            observable.subscribe(new HttpSubscriber<String>() {
                @Override
                public void onNext(String s) {
                    // Only the response code is inspected; any page data in the body is ignored.
                    final BaseResponsePage<StoreDrawItem> baseResponse = JSONObject.parseObject(s,new TypeReference<BaseResponsePage<StoreDrawItem>>(){});
                    if (baseResponse.getCode() == 0) {
                        ToastUtils.showLong("保存成功");

                        // Closes the screens stacked above AcquisitionManageActivity but keeps
                        // that activity open, since the flag excludes it.
                        ActivityUtils.finishToActivity(AcquisitionManageActivity.class,false);
                        // Lets subscribers registered on the default EventBus react to the saved
                        // take.
                        EventBus.getDefault().post(new Bean("跳转"));

                    } else {
                        ToastUtils.showLong(baseResponse.getMsg());
                    }
                }
            });
        } catch (JSONException e) {
            // A JSON failure is only logged, and the user gets no toast.
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If the selection is cancelled, the previous place and stockNum are kept.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case SELECT_STORAGE_LOCATE:
                    SelectMaterial stockBean = (SelectMaterial) OverallFinal.getInstance().getModel();
                    // Shows the warehouse name and the place code separated by a space, but only
                    // the code is stored on the take.
                    String placeName= stockBean.getWareName() + " " + stockBean.getPlaceCode();
                    tvPlaceCode.setText(placeName);
                    drawTake.setPlaceCode(stockBean.getPlaceCode());
                    drawTake.setWareCode(stockBean.getWareId());
                    drawTake.setAreaCode(stockBean.getAreaCode());
                    drawTake.setInBatch(stockBean.getInBatch());
                    drawTake.setOutBatch(stockBean.getOutBatch());
                    drawTake.setGrade(stockBean.getProductGrade());
                    drawTake.setProduceDate(stockBean.getProduceDate());
                    drawTake.setInvalidDate(stockBean.getInvalidDate());
                    drawTake.setWeight(stockBean.getWeight());
                    // Kept for save, which refuses quantities above this stock.
                    stockNum = stockBean.getStockNum();
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnCancel:
                finish();
                break;
            case R.id.btnSave:
            save();
                break;
            case R.id.llPlace:
                // Builds the filter from the take, so the selection screen receives this take's
                // material and attribute codes. In add mode these values come from the copied
                // item.
                filter.setWareId(drawTake.getWareCode());
                filter.setWeight(drawTake.getWeight());
                filter.setShapeCode(drawTake.getShape());
                filter.setPackageCode(drawTake.getPackagecode());
                filter.setLogoCode(drawTake.getLogo());
                filter.setVendorCode(drawTake.getVendor());
                filter.setCustomerCode(drawTake.getCustomer());
                filter.setCompany(drawTake.getFactoryCode());
                filter.setMaterialCode(drawTake.getMaterialId());
                // Shares the filter through the same singleton that the result is later read from.
                // On return, onActivityResult expects the model there to have been replaced by a
                // SelectMaterial.
                OverallFinal.getInstance().setModel(filter);
                // Passes the "produce" flag and a title to the selection screen.
                Intent intent1 = new Intent(this, SelectMaterialByInfoActivity.class)
                        .putExtra("flag","produce")
                        .putExtra("title","选择储位");
                startActivityForResult(intent1, SELECT_STORAGE_LOCATE);
                break;
        }
    }

}
