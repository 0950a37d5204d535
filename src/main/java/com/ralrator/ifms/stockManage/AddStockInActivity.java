/*
 * Lets the user record or edit one warehouse intake line against an inbound notice item, then
 * submits it to the server. The launching screen passes the notice item and related values as
 * Intent extras: an empty operaFlag selects add mode and any other value selects edit mode. Picker
 * screens fill in the warehouse, then the storage area, then the storage place. Each picker
 * returns its choice through the OverallFinal singleton, and onActivityResult writes it into
 * inWork, the one record save() reads. After a successful save, postHandleDate stamps the parent
 * document with today's date.
 */
package com.ralrator.ifms.stockManage;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.TimePickerView;
import com.ixvinor.util.ProgressUtil;
import com.ixvinor.util.StringUtil;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.ralrator.ifms.BaseActivity;
import com.ralrator.ifms.R;
import com.ralrator.ifms.bean.Bean;
import com.ralrator.ifms.models.BaseResponse;
import com.ralrator.ifms.models.Dictionary;
import com.ralrator.ifms.models.InWork;
import com.ralrator.ifms.models.Outtake;
import com.ralrator.ifms.models.Storage;
import com.ralrator.ifms.models.StorageArea;
import com.ralrator.ifms.models.StorageLocate;
import com.ralrator.ifms.models.StoreInItem;
import com.ralrator.ifms.net.DataManager;
import com.ralrator.ifms.net.HttpSubscriber;
import com.ralrator.ifms.select.SelectStorageActivity;
import com.ralrator.ifms.select.SelectStorageAreaActivity;
import com.ralrator.ifms.select.SelectStorageLocateActivity;
import com.ralrator.ifms.utils.MyStringUtils;
import com.ralrator.ifms.utils.OverallFinal;

import java.math.BigDecimal;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;

/**
 * 添加入库
 */
public class AddStockInActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes passed to startActivityForResult; onActivityResult handles each one in its own
     * branch.
     */
    private static final int SELECT_STORAGE = 1000;
    private static final int SELECT_STORAGE_AREA = 1001;
    private static final int SELECT_STORAGE_LOCATE = 1002;
    private static final int SELECT_PRODUCT_LEVEL = 1003;
    private static final int SELECT_WEIGHT = 1004;
    private TimePickerView pvTime;
    private TextView tvStorage, tvStoArea, tvStoLocate, tvMaterialId, tvMaterialName,
            tvStatusNum, tvSpecs, tvWeight, tvModel, tvShape, tvLogo, tvPackage, tvVendorName, tvCustomerName;
    private TextView tvStockStatus, tvProduceDate;
    private EditText etNum, etPieceNum;
    private Dialog dialog;
    private String url;
    /**
     * Warehouse chosen in this screen. It stays null until the user picks one, so the area lookup
     * falls back to the record's own ware code.
     */
    private Storage storageBean;
    private Dictionary dictBean;//产品等级、重量
    /**
     * Empty means add mode, anything else means edit mode. It decides the endpoint, where inWork
     * is parsed from, whether an id is sent and how save() checks the quantity.
     */
    private String operaFlag;
    private String pzCode;
    /**
     * When this equals "6", the grade is copied from stock status, the out-batch row is shown and
     * a successful save returns to StockInWorkActivity instead of the caller.
     */
    private String orderType;
    private Outtake billOutTake;
    /**
     * The intake record being built or edited. Pickers and the date picker write codes into it,
     * and save() reads them back.
     */
    private InWork inWork;
    private EditText etInBatch, etOutBatch;
    /**
     * The notice line this intake belongs to. It supplies the remaining quantity, factory code, id
     * and the batch and shelf-life flags.
     */
    private StoreInItem storeInItem;
    /**
     * Id of the parent document, used only by postHandleDate.
     */
    private String allId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_stock_in);
        setCustomActionBar();
        setTitle("添加入库");
        initView();
    }

    private void initView() {
        add.setVisibility(View.INVISIBLE);
        scan.setVisibility(View.INVISIBLE);
        dialog = ProgressUtil.createDialog(this, "请稍候");
        tvStorage = findViewById(R.id.tv_storage);
        tvStoArea = findViewById(R.id.tv_sto_area);
        tvStoLocate = findViewById(R.id.tv_sto_locate);
        tvMaterialName = findViewById(R.id.tvMaterialName);
        tvMaterialId = findViewById(R.id.tvMaterialId);
        tvStatusNum = findViewById(R.id.tvStatusNum);
        tvStockStatus = findViewById(R.id.tvStockStatus);
        tvSpecs = findViewById(R.id.tvSpecs);
        tvWeight = findViewById(R.id.tvBagWeight);
        tvModel = findViewById(R.id.tvModel);
        tvShape = findViewById(R.id.tvShape);
        tvLogo = findViewById(R.id.tvLogo);
        tvPackage = findViewById(R.id.tvPackage);
        tvVendorName = findViewById(R.id.tvVendorName);
        tvCustomerName = findViewById(R.id.tvCustomerName);
        tvProduceDate = findViewById(R.id.tvProduceDate);
        etPieceNum = findViewById(R.id.et_piece_num);
        etNum = findViewById(R.id.et_num);
        etInBatch = findViewById(R.id.etInBatch);
        etOutBatch = findViewById(R.id.etOutBatch);

        // In add mode the same "inItem" JSON is parsed again below into InWork, so both objects
        // start with the same field values.
        storeInItem = JSONObject.parseObject(getIntent().getStringExtra("inItem"), StoreInItem.class);
        allId = getIntent().getStringExtra("allId");
        operaFlag = getIntent().getStringExtra("operaFlag");
        pzCode = getIntent().getStringExtra("pzCode");
        orderType = getIntent().getStringExtra("orderType");

        tvMaterialId.setText(MyStringUtils.isNull(storeInItem.getMaterialId(), ""));
        tvMaterialName.setText(MyStringUtils.isNull(storeInItem.getMaterialName(), ""));
        tvStatusNum.setText(MyStringUtils.isNull(storeInItem.getTobeTookNum(), ""));
        // Derives the quantity from the piece count. For example, 4 pieces at a weightValue of
        // "25" gives etNum "100.000", rounded half-up to three decimals.
        final TextWatcher textWatcherPieceNum = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Without a per-piece weight, or when it is "0", the two fields are not linked and
                // nothing is recomputed.
                if (MyStringUtils.isNotEmpty(inWork.getWeightValue()) && !"0".equals(inWork.getWeightValue())) {
                    if (MyStringUtils.isNotEmpty(s.toString())) {
                        BigDecimal decimal = new BigDecimal(s.toString()).multiply(new BigDecimal(inWork.getWeightValue())).setScale(3, BigDecimal.ROUND_HALF_UP);
                        etNum.setText(decimal.toString());
                    } else {
                        etNum.setText("");
                    }
                }
            }
        };
        // Derives the piece count from the quantity. For example, 100 with a weightValue of "25"
        // gives etPieceNum "4.00", formatted to two decimals.
        final TextWatcher textWatcherNum = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (MyStringUtils.isNotEmpty(inWork.getWeightValue()) && !"0".equals(inWork.getWeightValue())) {
                    if (MyStringUtils.isNotEmpty(s.toString())) {
                        double d = Double.parseDouble(s.toString());
                        etPieceNum.setText(String.format("%.2f", d / Double.parseDouble(inWork.getWeightValue())));
                    } else {
                        etPieceNum.setText("");
                    }
                }
            }
        };
        // Each watcher is attached only while its own field has focus. Its setText on the other
        // field therefore fires no watcher, so the two fields never update each other in a loop.
        etNum.setOnFocusChangeListener((v, hasFocus) -> {
            //监听输入数量变化
            if (hasFocus) {
                etNum.addTextChangedListener(textWatcherNum);
            } else {
                etNum.removeTextChangedListener(textWatcherNum);
            }
        });

        etPieceNum.setOnFocusChangeListener((v, hasFocus) -> {
            //监听输入件数变化
            if (hasFocus) {
                etPieceNum.addTextChangedListener(textWatcherPieceNum);
            } else {
                etPieceNum.removeTextChangedListener(textWatcherPieceNum);
            }
        });
        // Add mode posts to the add endpoint and builds inWork from the notice item.
        if (StringUtils.isEmpty(operaFlag)) {
            url = "/api/wms/intake/add";
            inWork = new InWork();
            inWork = JSONObject.parseObject(getIntent().getStringExtra("inItem"), InWork.class);
            // For order type "6" the grade is taken from the item's stock status; every other type
            // is set to grade "9" with the fixed label.
            if ("6".equals(orderType)) {
                inWork.setProductGradeName(inWork.getStockStatusName());
                inWork.setProductGrade(inWork.getStockStatus());
            } else {
                inWork.setProductGradeName("待检品");
                inWork.setProductGrade("9");
            }
            // Prefills the whole remaining quantity. No watcher runs here because neither field
            // has focus yet.
            etNum.setText(storeInItem.getTobeTookNum());
            if (!StringUtils.isEmpty(inWork.getWeightValue()) && !"0".equals(inWork.getWeightValue())) {
                // The initial piece count uses three decimals; for example, 100 remaining at
                // weight "25" shows "4.000".
                if (!StringUtils.isEmpty(storeInItem.getTobeTookNum()))
                    etPieceNum.setText(String.format("%.3f", Double.parseDouble(storeInItem.getTobeTookNum()) / Double.parseDouble(inWork.getWeightValue())));
            }
            // A new record defaults its production date to today, unless the item brings its own
            // (a transfer carries the outbound take's date). A shelf-life item stores the default.
            if ("Y".equals(storeInItem.getIsEffective()) && MyStringUtils.isEmpty(inWork.getProduceDate())) {
                inWork.setProduceDate(StringUtil.getDateFormat("yyyy-MM-dd"));
            }
            tvProduceDate.setText(MyStringUtils.isNull(inWork.getProduceDate(), StringUtil.getDateFormat("yyyy-MM-dd")));
        } else {
            // Edit mode posts to the edit endpoint and restores the saved quantity, piece count
            // and date from the "inWork" extra.
            url = "/api/wms/intake/edit";
            inWork = JSONObject.parseObject(getIntent().getStringExtra("inWork"), InWork.class);
            etNum.setText(MyStringUtils.isNull(inWork.getTakeNum(), ""));
            etPieceNum.setText(MyStringUtils.isNull(inWork.getPieceNum(), ""));
            tvProduceDate.setText(MyStringUtils.isNull(inWork.getProduceDate(), StringUtil.getDateFormat("yyyy-MM-dd")));
        }
        // Both modes fill the location and attribute labels from inWork, so the labels match what
        // save() will send.
        tvStorage.setText(MyStringUtils.isNull(inWork.getWareName(), ""));
        tvStoArea.setText(MyStringUtils.isNull(inWork.getAreaCode(), ""));
        tvStoLocate.setText(MyStringUtils.isNull(inWork.getPlaceCode(), ""));
        tvStockStatus.setText(MyStringUtils.isNull(inWork.getProductGradeName(), ""));
        tvWeight.setText(inWork.getWeightName());
        tvSpecs.setText(inWork.getSpecsName());
        tvModel.setText(MyStringUtils.isNull(inWork.getModelName(), ""));
        tvShape.setText(MyStringUtils.isNull(inWork.getShapeName(), ""));
        tvLogo.setText(MyStringUtils.isNull(inWork.getLogoName(), ""));
        tvPackage.setText(MyStringUtils.isNull(inWork.getPackageName(), ""));
        tvVendorName.setText(MyStringUtils.isNull(inWork.getVendorName(), ""));
        tvCustomerName.setText(MyStringUtils.isNull(inWork.getCustomerName(), ""));
        etInBatch.setText(MyStringUtils.isNull(inWork.getInBatch(), ""));
        etOutBatch.setText(MyStringUtils.isNull(inWork.getOutBatch(), ""));
        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.save).setOnClickListener(this);
        findViewById(R.id.storage).setOnClickListener(this);
        findViewById(R.id.sto_area).setOnClickListener(this);
        findViewById(R.id.sto_locate).setOnClickListener(this);
        // The inbound batch can be typed only for batch-managed items; otherwise it keeps the
        // prefilled value.
        if ("Y".equals(storeInItem.getIsBatch())) {
            etInBatch.setEnabled(true);
        } else {
            etInBatch.setEnabled(false);
        }
        // The date row opens a picker only for shelf-life items; for other items tapping it does
        // nothing.
        if ("Y".equals(storeInItem.getIsEffective())) {
            findViewById(R.id.llProduceDate).setOnClickListener(this);
        }
        // Shows the outbound batch row and refills both batch fields from inWork for this order
        // type.
        if ("6".equals(orderType)) {
            findViewById(R.id.llOutBatch).setVisibility(View.VISIBLE);
            etOutBatch.setText(inWork.getOutBatch());
            etInBatch.setText(inWork.getInBatch());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                finish();
                break;
            case R.id.llProduceDate:
                KeyboardUtils.hideSoftInput(this);
                // A new picker is built on each tap. The chosen date is written both to the label
                // and to inWork, because save() reads inWork.
                pvTime = new TimePickerBuilder(this, (date, v1) -> {
                    pvTime.dismiss();
                    tvProduceDate.setText(StringUtil.getDateFormat(date, "yyyy-MM-dd"));
                    inWork.setProduceDate(StringUtil.getDateFormat(date, "yyyy-MM-dd"));
                }).build();
                pvTime.show();
                break;
            case R.id.save:
                save();
                break;
            case R.id.sto_area:
                // The area picker needs a warehouse first; this check looks at the visible label.
                if (MyStringUtils.isEmpty(tvStorage.getText().toString())) {
                    ToastUtils.showLong("请选择仓库");
                    return;
                }
                // The area list is looked up by the id of the warehouse chosen in this screen, else the record's.
                startActivityForResult(new Intent(this, SelectStorageAreaActivity.class).putExtra("ware", storageBean == null ? inWork.getWareCode() : storageBean.getWareid()), SELECT_STORAGE_AREA);
                break;
            case R.id.sto_locate:
                if (MyStringUtils.isEmpty(tvStoArea.getText().toString())) {
                    ToastUtils.showLong("请选择储区");
                    return;
                }
                // Places are listed by the area code kept in inWork, which onActivityResult
                // updates whenever an area is picked.
                startActivityForResult(new Intent(this, SelectStorageLocateActivity.class).putExtra("areaCode", inWork.getAreaCode()), SELECT_STORAGE_LOCATE);
                break;
            case R.id.storage:
                // Warehouses are filtered by the factory code of the notice item.
                startActivityForResult(new Intent(this, SelectStorageActivity.class).putExtra("factoryCode", storeInItem.getFactoryCode()), SELECT_STORAGE);
                break;
            default:
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves everything as it was. On success, the chosen object is read
        // from the OverallFinal singleton, not from the result Intent.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // A new warehouse clears the area and place, in both the labels and inWork. save()
                // then refuses the record until both are chosen again under that warehouse.
                case SELECT_STORAGE:
                    storageBean = (Storage) OverallFinal.getInstance().getModel();
                    tvStorage.setText(storageBean.getWarename());
                    tvStoArea.setText("");
                    tvStoLocate.setText("");
                    inWork.setWareCode(storageBean.getWareid());
                    inWork.setAreaCode("");
                    inWork.setPlaceCode("");
                    break;
                // A new area clears only the place, which depends on it.
                case SELECT_STORAGE_AREA:
                    StorageArea storageAreaBean = (StorageArea) OverallFinal.getInstance().getModel();
                    tvStoArea.setText(storageAreaBean.getStorageArea());
                    tvStoLocate.setText("");
                    inWork.setAreaCode(storageAreaBean.getStorageArea());
                    inWork.setPlaceCode("");
                    break;
                case SELECT_STORAGE_LOCATE:
                    StorageLocate storageLocateBean = (StorageLocate) OverallFinal.getInstance().getModel();
                    tvStoLocate.setText(storageLocateBean.getStoragePlace());
                    inWork.setPlaceCode(storageLocateBean.getStoragePlace());
                    break;
                // Sets the grade code from the dictionary value and shows its label.
                case SELECT_PRODUCT_LEVEL:
                    dictBean = (Dictionary) OverallFinal.getInstance().getModel();
                    tvStockStatus.setText(dictBean.getDictLabel());
                    inWork.setProductGrade(dictBean.getDictValue());
                    break;
                // Stores the weight code and label. It then recomputes using the piece count
                // first, else the quantity.
                case SELECT_WEIGHT:
                    dictBean = (Dictionary) OverallFinal.getInstance().getModel();
                    tvWeight.setText(dictBean.getDictLabel());
                    inWork.setWeight(dictBean.getDictValue());
                    inWork.setWeightName(dictBean.getDictLabel());
                    if (dictBean.getDictValue() != null) {
                        // For example, 4 pieces at weightValue "25" gives "100.000". With no piece
                        // count, a quantity of 100 gives "4", since %.0f rounds to a whole number.
                        if (MyStringUtils.isNotEmpty(etPieceNum.getText().toString())) {//根据件数算数量
                            double d = Double.parseDouble(etPieceNum.getText().toString());
                            etNum.setText(String.format("%.3f", Double.parseDouble(inWork.getWeightValue()) * d));
                        } else if (MyStringUtils.isNotEmpty(etNum.getText().toString())) {//根据数量算件数
                            double d = Double.parseDouble(etNum.getText().toString());
                            etPieceNum.setText(String.format("%.0f", d / Double.parseDouble(inWork.getWeightValue())));
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    }


    /**
     * Checks run in order. The first one that fails shows a toast and returns before the progress
     * dialog or any request.
     */
    private void save() {
        String s_num = etNum.getText().toString().trim();
        String s_piece_num = etPieceNum.getText().toString().trim();
        // A piece count is required unless weightValue is exactly "0"; an empty or null
        // weightValue still requires one.
        if (!"0".equals(inWork.getWeightValue()) && MyStringUtils.isEmpty(s_piece_num)) {
            ToastUtils.showLong("请填写件数");
            return;
        }
        // compareTo is used rather than equals, so "0", "0.0" and "0.000" are all rejected as
        // zero.
        if (MyStringUtils.isEmpty(s_num) || new BigDecimal(s_num).compareTo(BigDecimal.ZERO) == 0) {
            ToastUtils.showLong("数量不能为空或0");
            return;
        }

        //修改
        if (MyStringUtils.isNotEmpty(operaFlag)) {
            BigDecimal b = new BigDecimal(s_num);
            b = b.subtract(new BigDecimal(inWork.getTakeNum()));
            if (b.compareTo(new BigDecimal(storeInItem.getTobeTookNum())) > 0) {
                ToastUtils.showLong("该修改不满足通知单数量");
                return;
            }
        } else {
            // In add mode the whole quantity must not exceed the remaining amount; with 10
            // remaining, 10 passes and 10.5 is rejected.
            if (new BigDecimal(s_num).compareTo(new BigDecimal(storeInItem.getTobeTookNum())) > 0) {
                ToastUtils.showLong("数量不能大于未入库数量");
                return;
            }
        }

        // Location checks read the codes in inWork, not the labels. A warehouse change leaves
        // empty codes here until the area and place are chosen again.
        if (StringUtils.isEmpty(inWork.getWareCode())) {
            ToastUtils.showLong("请选择仓库");
            return;
        }
        if (StringUtils.isEmpty(inWork.getAreaCode())) {
            ToastUtils.showLong("请选择储区");
            return;
        }
        if (StringUtils.isEmpty(inWork.getPlaceCode())) {
            ToastUtils.showLong("请选择储位");
            return;
        }
        // A shelf-life item cannot be saved without a production date.
        if ("Y".equals(storeInItem.getIsEffective()) && MyStringUtils.isEmpty(inWork.getProduceDate())) {
            ToastUtils.showLong("保质期管理产品，请选择保质期！");
            return;
        }
        JSONObject json = new JSONObject();
        // The dialog is dismissed in both onNext and onError of the request below.
        dialog.show();
        try {
            // Only edit mode sends the record id, so the edit endpoint knows which intake to
            // change.
            if (!StringUtils.isEmpty(operaFlag))
                json.put("id", inWork.getId());
            // The record is linked to its notice line by workId.
            json.put("workId", storeInItem.getId());
            json.put("pzCode", storeInItem.getPzCode());
            json.put("materialId", storeInItem.getMaterialId());
            json.put("factoryCode", storeInItem.getFactoryCode());
            json.put("wareCode", inWork.getWareCode());
            json.put("areaCode", inWork.getAreaCode());
            json.put("placeCode", inWork.getPlaceCode());
            // Quantity and piece count are sent as the trimmed text typed by the user; the batches
            // are read straight from their fields.
            json.put("takeNum", s_num);
            json.put("inBatch", MyStringUtils.isNull(etInBatch.getText().toString(), ""));
            json.put("outBatch", MyStringUtils.isNull(etOutBatch.getText().toString(), ""));
            json.put("weight", MyStringUtils.isNull(inWork.getWeight(), ""));
            json.put("pieceNum", MyStringUtils.isNull(s_piece_num, ""));
            json.put("specs", MyStringUtils.isNull(inWork.getSpecs(), ""));
            json.put("model", MyStringUtils.isNull(inWork.getModel(), ""));
            json.put("shape", MyStringUtils.isNull(inWork.getShape(), ""));
            json.put("logo", MyStringUtils.isNull(inWork.getLogo(), ""));
            json.put("packageCode", MyStringUtils.isNull(inWork.getPackageCode(), ""));
            json.put("vendor", MyStringUtils.isNull(inWork.getVendor(), ""));
            json.put("customer", MyStringUtils.isNull(inWork.getCustomer(), ""));
            json.put("productGrade", MyStringUtils.isNull(inWork.getProductGrade(), ""));
            json.put("productGradeName", MyStringUtils.isNull(inWork.getProductGradeName(), ""));
            json.put("produceDate", MyStringUtils.isNull(inWork.getProduceDate(), ""));
            json.put("ncOutH", MyStringUtils.isNull(inWork.getNcOutH(), ""));
            json.put("ncOutB", MyStringUtils.isNull(inWork.getNcOutB(), ""));
            json.put("invalidDate", MyStringUtils.isNull(inWork.getInvalidDate(), ""));
            DataManager dataManager = new DataManager(this);
            final Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://test.example/a/" + url, json.toString());
            observable.subscribe(new HttpSubscriber<String>() {
                @Override
                public void onNext(String s) {
                    dialog.dismiss();
                    BaseResponse baseResponse = JSONObject.parseObject(s, BaseResponse.class);
                    // A code of 0 counts as success; any other code keeps the screen open with the
                    // server's message.
                    if (baseResponse.getCode() == 0) {
                        // The handle-date request is fired without waiting for its reply, so this
                        // screen may close before it completes.
                        postHandleDate();
                        if ("6".equals(orderType)) {
                            // Passing false keeps StockInWorkActivity open while closing the
                            // screens above it. The Bean event then tells subscribers on the
                            // default EventBus to navigate.
                            ActivityUtils.finishToActivity(StockInWorkActivity.class, false);
                            EventBus.getDefault().post(new Bean("跳转"));
                        } else {
                            // Other order types hand RESULT_OK back to the screen that launched
                            // this one.
                            setResult(RESULT_OK);
                            finish();
                        }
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

    /**
     * Posts the parent document id with today's date to the handle-date endpoint. The reply is
     * parsed but not checked, and errors are left to HttpSubscriber's default handling.
     */
    private void postHandleDate() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", allId);
            json.put("handleDate", StringUtil.getDateFormat(new Date(), "yyyy-MM-dd"));
            DataManager dataManager = new DataManager(this);
            final Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://test.example/a/api/wms/storein/updateHandleDate", json.toString());
            observable.subscribe(new HttpSubscriber<String>() {
                @Override
                public void onNext(String s) {
                    JSONObject.parseObject(s, BaseResponse.class);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared selection holder, so a later screen cannot read a picker result left
        // over from this one.
        OverallFinal.getInstance().clear();
    }

}
