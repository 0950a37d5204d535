/*
 * Screen for adding or editing one stock-out record against a work order, keeping quantity and
 * piece count in step through the chosen stock's bag weight. Intent extras set the mode:
 * operateFlag "U" loads an existing OutWork for editing, and any other value starts a new one. The
 * stock location, and for "iou" orders the inbound warehouse, area and place, are picked in
 * selector screens. Those screens hand their choice back through the shared OverallFinal model,
 * and onActivityResult copies it in. Saving first uploads any newly picked images, then validates
 * and posts the record; on success it also posts a handle date and finishes with RESULT_OK.
 */
package com.ralrator.ifms.stockOutManage;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.ixvinor.util.ProgressUtil;
import com.ixvinor.util.StringUtil;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.ralrator.ifms.BaseActivity;
import com.ralrator.ifms.R;
import com.ralrator.ifms.image.ImageDisplayActivity;
import com.ralrator.ifms.image.ImagePickerAdapter;
import com.ralrator.ifms.models.BaseResponse;
import com.ralrator.ifms.models.BaseResponseObject;
import com.ralrator.ifms.models.OutWork;
import com.ralrator.ifms.models.SelectMaterial;
import com.ralrator.ifms.models.SignResponse;
import com.ralrator.ifms.models.StockSelectFilter;
import com.ralrator.ifms.models.Storage;
import com.ralrator.ifms.models.StorageArea;
import com.ralrator.ifms.models.StorageLocate;
import com.ralrator.ifms.net.DataManager;
import com.ralrator.ifms.net.HttpSubscriber;
import com.ralrator.ifms.net.UploadParam;
import com.ralrator.ifms.select.SelectMaterialByInfoActivity;
import com.ralrator.ifms.select.SelectStorageActivity;
import com.ralrator.ifms.select.SelectStorageAreaActivity;
import com.ralrator.ifms.select.SelectStorageLocateActivity;
import com.ralrator.ifms.utils.MyStringUtils;
import com.ralrator.ifms.utils.OverallFinal;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;

import rx.Observable;

public class AddStockOutActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes for the selector screens; onActivityResult tells their results apart by these,
     * so each must stay distinct.
     */
    private static final int SELECT_STORAGE_LOCATE = 1002;
    private static final int SELECT_WARE_CODE = 1004;
    private static final int SELECT_AREA_CODE = 1005;
    private static final int SELECT_PLACE_CODE = 1006;

    /**
     * The record being built or edited; it holds the chosen stock's codes, batches and weight,
     * which save reads back, so it must be non-null before any watcher or save runs.
     */
    private OutWork outWork;
    private Dialog dialog;
    private String material_name;
    private String material_id;
    private String factoryCode;
    /**
     * Remaining unworked quantity from the extras; it is shown, pre-fills the quantity field and
     * caps the quantity in save.
     */
    private String tobeTookNum;
    private EditText etPieceNum;
    private EditText etNum;
    private TextView tvLocation;//库存
    private TextView tvStockStatus;//库存状态
    private TextView tvStandard;//规格
    private TextView tvBagWeight;//包重
    private TextView tvStoreInBatch;//入库批次
    private TextView tvStoreOutBatch;//出库批次
    private String operateFlag;//编辑,新增
    /**
     * Work order id, sent as workId.
     */
    private String id;
    private EditText etRemark;
    private String isTookNum;
    /**
     * Endpoint path chosen by mode in initView and appended to the base address in save.
     */
    private String url;
    private TextView tvCustomName;
    /**
     * Order kind: "normal" hides the inbound section, and "iou" makes save require an inbound
     * warehouse, area and place.
     */
    private String from;
    //图片选择
    private ImagePickerAdapter<String> adapter;
    /**
     * Id sent by postHandleDate after a successful save.
     */
    private String allId;

    /**
     * Inbound warehouse, area and place codes; each is cleared when a level above it is picked
     * again.
     */
    private String storeIn;
    private String areaIn;
    private String locationIn;
    private TextView tvStoreIn;
    private TextView tvAreaIn;
    private TextView tvLocationIn;
    private String wareCode;
    private TextView tvMaterialName;
    private TextView tvMaterialId;
    private TextView tvStatusNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_stock_out);
        setCustomActionBar();
        setTitle("添加出库");
        this.initView();
        this._initImagePicker();
    }

    private void initView() {
        add.setVisibility(View.INVISIBLE);
        scan.setVisibility(View.INVISIBLE);
        // One progress dialog, shown during upload and save and dismissed when they end or fail
        // validation.
        dialog = ProgressUtil.createDialog(this, "请稍候");

        allId = getIntent().getStringExtra("allId");
        factoryCode = getIntent().getStringExtra("factoryCode");
        tobeTookNum = getIntent().getStringExtra("tobeTookNum");
        isTookNum = getIntent().getStringExtra("isTookNum");
        operateFlag = getIntent().getStringExtra("operateFlag");
        id = getIntent().getStringExtra("id");

        from = getIntent().getStringExtra("from");

        tvLocation = findViewById(R.id.tvLocation);
        tvBagWeight = findViewById(R.id.tvBagWeight);
        tvStoreInBatch = findViewById(R.id.tvStoreInBatch);
        tvStoreOutBatch = findViewById(R.id.tvStoreOutBatch);
        tvStockStatus = findViewById(R.id.tvStockStatus);
        tvStandard = findViewById(R.id.tvStandard);
        tvCustomName = findViewById(R.id.tvCustomName);
        tvStoreIn = findViewById(R.id.tvStoreIn);
        tvAreaIn = findViewById(R.id.tvAreaIn);
        tvLocationIn = findViewById(R.id.tvLocationIn);
        tvMaterialName = findViewById(R.id.tvMaterialName);
        tvMaterialId = findViewById(R.id.tvMaterialId);
        tvStatusNum = findViewById(R.id.tvStatusNum);
        etNum = findViewById(R.id.etNum);
        etPieceNum = findViewById(R.id.etPieceNum);
        etRemark = findViewById(R.id.etRemark);

        findViewById(R.id.btnCancel).setOnClickListener(this);
        findViewById(R.id.btnSave).setOnClickListener(this);
        findViewById(R.id.btnLocation).setOnClickListener(this);
        findViewById(R.id.btnStoreIn).setOnClickListener(this);
        findViewById(R.id.btnAreaIn).setOnClickListener(this);
        findViewById(R.id.btnLocationIn).setOnClickListener(this);

        // Without a remaining quantity only the bare label is shown.
        tvStatusNum.setText(StringUtils.isTrimEmpty(tobeTookNum) ? "未作业数量:" : ("未作业数量:" + tobeTookNum));
        etNum.setText(tobeTookNum);

        // Quantity entered: derive the piece count from the bag weight
        TextWatcher numTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs only while the chosen stock has a non-zero weight; with quantity 60 and
                // weight 25, 60/25 = 2.4 is shown as 2 pieces, since %.0f rounds to a whole
                // number. Clearing the quantity clears the pieces.
                if (!"0".equals(outWork.getWeight()) && !StringUtils.isEmpty(outWork.getWeight())) {
                    if (!s.toString().equals("")) {
                        double tookNum = Double.parseDouble(s.toString());
                        double weight = Double.parseDouble(outWork.getWeight());
                        etPieceNum.setText(String.format("%.0f", tookNum / weight));
                    } else {
                        etPieceNum.setText("");
                    }
                }
            }
        };

        // Piece count entered: derive the quantity from the bag weight
        TextWatcher pieceNumTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Mirror of the quantity watcher: 3 pieces at weight 25 give "75.000", always
                // three decimals.
                if (!"0".equals(outWork.getWeight()) && !StringUtils.isEmpty(outWork.getWeight())) {
                    if (!s.toString().equals("")) {
                        double piece_num = Double.parseDouble(s.toString());
                        double weight = Double.parseDouble(outWork.getWeight());
                        etNum.setText(String.format("%.3f", weight * piece_num));
                    } else {
                        etNum.setText("");
                    }
                }
            }
        };


        if ("normal".equals(from)) {
            findViewById(R.id.llStoreIn).setVisibility(View.GONE);
        }

        // Any operateFlag but "U" means add: a new OutWork is used and the material comes from the
        // extras. With "U" the existing OutWork is edited.
        if (!"U".equals(operateFlag)) {
            url = "/api/wms/outtake/add";
            outWork = new OutWork();
            // New records take the material id and name from the extras; material_id is later sent
            // in save and used to filter the stock selector.
            material_id = getIntent().getStringExtra("materialId");
            material_name = getIntent().getStringExtra("material_name");

            tvMaterialId.setText(StringUtils.isTrimEmpty(material_id) ? "存货编号:" : ("存货编号:" + material_id));
            tvMaterialName.setText(StringUtils.isTrimEmpty(material_name) ? "产品名称:" : ("产品名称:" + material_name));
        } else {
            url = "/api/wms/outtake/edit";
            // The edited record arrives serialized in the extras; its stored stock details fill
            // the views so it can be saved without picking the location again.
            outWork = (OutWork) getIntent().getSerializableExtra("outWork");

            // The picker grid must exist before the stored image paths are added to its adapter
            // below.
            initImagePicker();

            tvMaterialId.setText(StringUtils.isTrimEmpty(outWork.getMaterialId()) ? "存货编号:" : "存货编号:" + outWork.getMaterialId());
            // A blank id becomes an empty string rather than null, because save and the stock
            // filter read material_id.
            material_id = StringUtils.isTrimEmpty(outWork.getMaterialId()) ? "" : outWork.getMaterialId();
            tvMaterialName.setText(StringUtils.isTrimEmpty(outWork.getMaterialName()) ? "产品名称:" : "产品名称:" + outWork.getMaterialName());
            tvLocation.setText(StringUtils.isTrimEmpty(outWork.getPlaceCodeOut()) ? "" : outWork.getPlaceCodeOut());
            tvStockStatus.setText(StringUtils.isTrimEmpty(outWork.getProductGradeName()) ? "" : outWork.getProductGradeName());
            tvStandard.setText(StringUtils.isTrimEmpty(outWork.getModel()) ? "" : outWork.getModel());
            tvBagWeight.setText(StringUtils.isTrimEmpty(outWork.getWeightName()) ? "" : outWork.getWeightName());
            etNum.setText(outWork.getTakeNum() == null ? "" : outWork.getTakeNum().toString());
            etPieceNum.setText(outWork.getPieceNum() == null ? "" : outWork.getPieceNum().toString());
            etRemark.setText(StringUtils.isTrimEmpty(outWork.getRemark()) ? "" : outWork.getRemark());
            tvStoreInBatch.setText(StringUtils.isTrimEmpty(outWork.getInBatch()) ? "" : outWork.getInBatch());
            tvStoreOutBatch.setText(StringUtils.isTrimEmpty(outWork.getOutBatch()) ? "" : outWork.getOutBatch());
            tvCustomName.setText(StringUtils.isTrimEmpty(outWork.getSupplyName()) ? "" : outWork.getSupplyName());

            if (outWork.getFilePath() != null) {
                // Stored paths are ';'-separated, the same format onClick rebuilds when saving;
                // "a.jpg;b.jpg" gives two grid entries.
                String[] paths = outWork.getFilePath().split(";");
                if (paths.length > 0) {
                    for (String path : paths) {
                        this.adapter.getPaths().add(path);
                    }
                    this.adapter.notifyDataSetChanged();
                }
            }

        }

        // Each watcher is attached only while its own field has focus, so the value it writes into
        // the other field does not fire the other watcher and loop back. This also keeps the
        // setText calls above from triggering conversions.
        etNum.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                etNum.addTextChangedListener(numTextWatcher);
            } else {
                etNum.removeTextChangedListener(numTextWatcher);
            }
        });

        etPieceNum.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                etPieceNum.addTextChangedListener(pieceNumTextWatcher);
            } else {
                etPieceNum.removeTextChangedListener(pieceNumTextWatcher);
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btnCancel:
                this.finish();
                break;
            case R.id.btnSave:
                // Existing image paths are joined with a trailing ';' each, e.g. "a.jpg;b.jpg;";
                // adapter is created only in edit mode, hence the null check.
                final StringBuilder path = new StringBuilder();
                if (adapter != null) {
                    for (String url : this.adapter.getPaths()) {
                        path.append(url).append(";");
                    }
                }
                // When _adapter has paths, they are uploaded first and save runs from the upload
                // callback; otherwise save runs at once with only the existing paths.
                if (_adapter.getPaths().size() > 0) {
                    postImage(path);
                } else {
                    save(path.toString());
                }
                break;

            case R.id.btnStoreIn:
                startActivityForResult(new Intent(AddStockOutActivity.this, SelectStorageActivity.class).putExtra("factoryCode", factoryCode), SELECT_WARE_CODE);
                break;
            case R.id.btnAreaIn:
                // Inbound selection is hierarchical: an area needs a warehouse, and a place needs
                // an area.
                if (StringUtils.isEmpty(storeIn)) {
                    ToastUtils.showLong("请先选择仓库！");
                    return;
                }

                startActivityForResult(new Intent(AddStockOutActivity.this, SelectStorageAreaActivity.class).putExtra("ware", storeIn), SELECT_AREA_CODE);
                break;
            case R.id.btnLocationIn:
                if (StringUtils.isEmpty(areaIn)) {
                    ToastUtils.showLong("请先选择储区！");
                    return;
                }

                startActivityForResult(new Intent(AddStockOutActivity.this, SelectStorageLocateActivity.class).putExtra("areaCode", areaIn), SELECT_PLACE_CODE);
                break;
            case R.id.btnLocation:
                // The selector reads its filter from the shared OverallFinal model, which limits
                // stock to this factory and material, and it replies through the same model.
                StockSelectFilter model = new StockSelectFilter();
                model.setCompany(factoryCode);
                model.setMaterialCode(material_id);
                OverallFinal.getInstance().setModel(model);
                startActivityForResult(new Intent(AddStockOutActivity.this, SelectMaterialByInfoActivity.class).putExtra("flag", "StockOut"), SELECT_STORAGE_LOCATE);
                break;
        }
    }

    private void save(String path) {
        String s_num = etNum.getText().toString().trim();
        String s_piece_num = etPieceNum.getText().toString().trim();
        // Closes the dialog shown by postImage so a validation failure leaves no spinner; it is
        // shown again just before the request.
        dialog.dismiss();
        if (s_num.equals("") || Double.parseDouble(s_num) == 0) {
            ToastUtils.showLong("数量不能为空或0");
            return;
        }

        if (!"U".equals(operateFlag)) {
            // Adding: the quantity may not exceed the remaining amount, so 120 against 100
            // remaining is rejected; BigDecimal keeps the comparison exact.
            if (new BigDecimal(s_num).compareTo(new BigDecimal(tobeTookNum)) > 0) {
                ToastUtils.showLong("数量不能大于未作业数量");
                return;
            }

        } else {
            // Editing: only the increase over the stored quantity must fit the remaining amount;
            // stored 100, new 150 and remaining 40 give 50 > 40, so the edit is rejected.
            if (new BigDecimal(s_num).subtract(new BigDecimal(outWork.getTakeNum())).compareTo(new BigDecimal(tobeTookNum)) > 0) {
                ToastUtils.showLong("未作业数量不满足修改数量");
                return;
            }
        }

        // The stock location is set only by the location selector or loaded from the edited
        // record.
        if (StringUtils.isEmpty(outWork.getPlaceCodeOut())) {
            ToastUtils.showLong("请选择库存");
            return;
        }

        JSONObject json = new JSONObject();
        dialog.show();

        try {
            if ("U".equals(operateFlag)) {
                // Only edits carry the record id, which tells the edit endpoint which record to
                // change.
                json.put("id", outWork.getId());
            }
            json.put("workId", id);
            json.put("materialId", material_id);
            json.put("factoryCode", factoryCode);

            json.put("wareCodeOut", outWork.getWareCodeOut());
            json.put("areaCodeOut", outWork.getAreaCodeOut());
            json.put("placeCodeOut", outWork.getPlaceCodeOut());

            // The inbound codes are checked after the dialog is shown, so each failure must
            // dismiss it before returning.
            if ("iou".equals(from)) {
                if (StringUtils.isEmpty(storeIn)) {
                    dialog.dismiss();
                    ToastUtils.showLong("请选择仓库");
                    return;
                }
                json.put("wareCodeIn", storeIn);


                if (StringUtils.isEmpty(areaIn)) {
                    dialog.dismiss();
                    ToastUtils.showLong("请选择储区");
                    return;
                }
                json.put("areaCodeIn", areaIn);

                if (StringUtils.isEmpty(locationIn)) {
                    dialog.dismiss();
                    ToastUtils.showLong("请选择储位");
                    return;
                }

                json.put("placeCodeIn", locationIn);
            }

            json.put("takeNum", s_num);
            json.put("productGrade", outWork.getProductGrade());
            json.put("model", outWork.getModel());
            json.put("inBatch", outWork.getInBatch());
            json.put("outBatch", outWork.getOutBatch());
            json.put("supplyCode", outWork.getSupplyCode());
            json.put("supplyName", outWork.getSupplyName());
            // An empty weight is sent as "0".
            json.put("weight", StringUtils.isTrimEmpty(outWork.getWeight()) ? "0" : outWork.getWeight());
            json.put("produceDate", outWork.getProduceDate());
            json.put("invalidDate", outWork.getInvalidDate());
            json.put("pieceNum", StringUtils.isTrimEmpty(s_piece_num) ? "" : s_piece_num);
            json.put("filePath", path);
            json.put("remark", etRemark.getText().toString());
            DataManager dataManager = new DataManager(this);
            Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://sftest.example/a/" + url, json.toString());
            observable.subscribe(new HttpSubscriber<String>() {
                @Override
                public void onNext(String s) {
                    dialog.dismiss();
                    BaseResponse baseResponse = JSONObject.parseObject(s, BaseResponse.class);
                    // Code 0 means success: the handle date is posted, the caller gets RESULT_OK
                    // and the screen closes. The server message is shown either way.
                    if (baseResponse.getCode() == 0) {
                        postHandleDate();
                        setResult(RESULT_OK);
                        finish();
                    }
                    ToastUtils.showLong(baseResponse.getMsg());
                }

                @Override
                public void onError(Throwable e) {
                    // The base subscriber handles the error first, then the dialog is closed.
                    super.onError(e);
                    dialog.dismiss();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each selector leaves its choice in OverallFinal's shared model, and the request code
        // tells which type to cast it to.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case SELECT_STORAGE_LOCATE:
                    SelectMaterial stock = (SelectMaterial) OverallFinal.getInstance().getModel();
                    // Copies the chosen stock into outWork so that save sends its codes, grade,
                    // batches, weight and dates.
                    outWork.setWareCodeOut(stock.getWareId());
                    outWork.setAreaCodeOut(stock.getAreaCode());
                    outWork.setPlaceCodeOut(stock.getPlaceCode());
                    outWork.setProductGrade(stock.getProductGrade());
                    outWork.setModel(stock.getModel());
                    outWork.setInBatch(stock.getInBatch());
                    outWork.setOutBatch(stock.getOutBatch());
                    outWork.setWeight(stock.getWeight());
                    outWork.setProduceDate(stock.getProduceDate());
                    outWork.setInvalidDate(stock.getInvalidDate());
                    tvLocation.setText(MyStringUtils.isNull(stock.getWareName(), "") + "-" + stock.getPlaceCode());
                    tvStockStatus.setText(MyStringUtils.isNull(stock.getProductGradeName(), ""));
                    tvStandard.setText(MyStringUtils.isNull(stock.getModel(), ""));
                    tvBagWeight.setText(MyStringUtils.isNull(stock.getWeightName(), ""));
                    tvStoreInBatch.setText(MyStringUtils.isNull(stock.getInBatch(), ""));
                    tvStoreOutBatch.setText(MyStringUtils.isNull(stock.getOutBatch(), ""));

                    // With no usable weight the fields are not recomputed; this returns straight
                    // out of the method.
                    if (StringUtils.isEmpty(outWork.getWeight()) || "0".equals(outWork.getWeight())) return;

                    // Quantity wins over pieces: if both are filled, pieces are recomputed from
                    // the quantity, e.g. 50 at weight 25 gives 2.
                    if (!StringUtils.isEmpty(etNum.getText().toString())) {

                        double num = Double.parseDouble(etNum.getText().toString());
                        double weight = Double.parseDouble(outWork.getWeight());

                        etPieceNum.setText(String.format("%.0f", num / weight));
                    } else if (!StringUtils.isEmpty(etPieceNum.getText().toString())) {

                        double piece_num = Double.parseDouble(etPieceNum.getText().toString());
                        double weight = Double.parseDouble(outWork.getWeight());

                        etNum.setText(String.format("%.3f", weight * piece_num));
                    }

                    break;

                case SELECT_WARE_CODE:
                    Storage storage = (Storage) OverallFinal.getInstance().getModel();
                    // A new warehouse invalidates the area and place below it, so both are cleared
                    // and must be picked again.
                    tvStoreIn.setText(storage.getWarename());
                    storeIn = storage.getWareid();
                    tvAreaIn.setText("");
                    areaIn = "";
                    tvLocationIn.setText("");
                    locationIn = "";
                    break;

                case SELECT_AREA_CODE:
                    StorageArea area = (StorageArea) OverallFinal.getInstance().getModel();
                    tvAreaIn.setText(area.getStorageArea());
                    // The same value is shown and kept as the area code sent as areaCodeIn.
                    areaIn = area.getStorageArea();
                    tvLocationIn.setText("");
                    locationIn = "";
                    break;

                case SELECT_PLACE_CODE:
                    StorageLocate place = (StorageLocate) OverallFinal.getInstance().getModel();
                    tvLocationIn.setText(place.getStoragePlace());
                    locationIn = place.getStoragePlace();
                    break;
            }
        }
    }

    //录入处理日期
    private void postHandleDate() {
        // Stamps the record identified by allId with today's date as yyyy-MM-dd; it is called from
        // save's success path.
        JSONObject json = new JSONObject();
        try {
            json.put("id", allId);
            json.put("handleDate", StringUtil.getDateFormat(new Date(), "yyyy-MM-dd"));

            DataManager dataManager = new DataManager(this);
            Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://sftest.example/a/api/wms/storeOut/updateHandleDate", json.toString());
            observable.subscribe(new HttpSubscriber<String>() {
                @Override
                public void onNext(String s) {
                    BaseResponse baseResponse = JSONObject.parseObject(s, BaseResponse.class);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void postImage(StringBuilder sb) {
        // Each picked image becomes one upload entry under the key "file"; the response carries a
        // single path in its data.
        dialog.show();
        ArrayList<UploadParam> fileList = new ArrayList<>();
        for (String path : this._adapter.getPaths()) {
            UploadParam uploadParam = new UploadParam();
            uploadParam.key = "file";
            uploadParam.value = path;
            fileList.add(uploadParam);
        }

        DataManager dataManager = new DataManager(this);
        Observable<String> observable = dataManager.uploadFileWithDataBack("http://sftest.example/a//api/common/filesUpload",
                fileList, null);
        observable.subscribe(new HttpSubscriber<String>() {
            @Override
            public void onNext(String s) {
                BaseResponseObject<SignResponse> baseResponse = JSONObject.parseObject(s,
                        new TypeReference<BaseResponseObject<SignResponse>>() {
                        });
                if (baseResponse.getCode() == 0) {
                    // The returned path is appended after the existing ';'-terminated paths, e.g.
                    // "a.jpg;" plus "b.jpg" gives "a.jpg;b.jpg"; with no existing paths it is sent
                    // alone.
                    if (!sb.toString().equals("")) {
                        save(sb.append(baseResponse.getData().getPath()).toString());
                    } else {
                        save(baseResponse.getData().getPath());
                    }
                } else {
                    // On failure save is never reached, so the dialog is closed here.
                    dialog.dismiss();
                    ToastUtils.showLong(baseResponse.getMsg());
                }
            }

            @Override
            public void onError(Throwable e) {
                dialog.dismiss();
                super.onError(e);
                ToastUtils.showLong(e.toString());
            }

        });
    }

    /**
     * Builds the grid for images already stored on the edited record: up to 5, removable, with
     * adding turned off. Tapping one opens the viewer at that index with a copy of the path list,
     * flagged as not local.
     */
    private void initImagePicker() {

        //选择存放地点的图片

        GridView mGridView = findViewById(R.id.grid1);
        adapter = new ImagePickerAdapter<>(this);
        adapter.setMax(5);
        adapter.setAddAble(false);
        adapter.setDeleteAble(true);
        mGridView.setAdapter(adapter);

        mGridView.setOnItemClickListener((adapterView, view, i, l) -> {

            ArrayList<String> paths = new ArrayList<>(adapter.getPaths());

            this.startActivity(new Intent(AddStockOutActivity.this, ImageDisplayActivity.class).putExtra("index", i)
                    .putStringArrayListExtra("images", paths).putExtra("local", false));
        });
    }
}
