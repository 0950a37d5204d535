/*
 * Runs one outbound notice: getGrid loads the notice header and its items into data1, shown as a
 * grid of cells, and initList loads the take entries of the selected item into data, with
 * dataCompare holding a snapshot. The user adds entries picked in SelectMaterialByInfoActivity,
 * edits quantity and piece count through linked watchers, attaches uploaded images and deletes
 * rows. save then posts all entries with an add, update or delete flag. The selection filter and
 * its result travel through the OverallFinal singleton, so it is cleared on create and on destroy.
 * saveEdit must copy visible row edits into data before any step that rebuilds the rows.
 */
package com.ralrator.ifms.stockOutManage;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.TimePickerView;
import com.ixvinor.util.ProgressUtil;
import com.ixvinor.util.StringUtil;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.ralrator.ifms.BaseActivity;
import com.ralrator.ifms.CommonAdapter;
import com.ralrator.ifms.R;
import com.ralrator.ifms.ViewHolder;
import com.ralrator.ifms.bean.Bean;
import com.ralrator.ifms.image.ImageDisplayActivity;
import com.ralrator.ifms.image.ImagePickerAdapter;
import com.ralrator.ifms.models.BaseResponse;
import com.ralrator.ifms.models.BaseResponseObject;
import com.ralrator.ifms.models.OutWork;
import com.ralrator.ifms.models.SelectMaterial;
import com.ralrator.ifms.models.SignResponse;
import com.ralrator.ifms.models.StockSelectFilter;
import com.ralrator.ifms.models.StoreOut;
import com.ralrator.ifms.models.StoreOutItem;
import com.ralrator.ifms.net.DataManager;
import com.ralrator.ifms.net.HttpSubscriber;
import com.ralrator.ifms.net.UploadParam;
import com.ralrator.ifms.select.SelectMaterialByInfoActivity;
import com.ralrator.ifms.utils.MyStringUtils;
import com.ralrator.ifms.utils.OverallFinal;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;

/**
 * Listens for taps on the date row, the select button and the save button. It is subscribed to
 * EventBus from onCreate until onDestroy.
 */
public class StockOutWorkActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code whose RESULT_OK reply rebuilds the item grid through initList1.
     */
    private final static int SAVE = 1000;
    /**
     * Request code for the material selection screen; its result is read from OverallFinal, not
     * from the returned Intent.
     */
    private final static int SELECT_STORAGE_LOCATE = 1001;
    private AlertDialog mCustomDialog = null;
    /**
     * One progress dialog serves every request here: each request shows it and each callback
     * dismisses it, so with overlapping requests the first reply already hides it.
     */
    private Dialog dialog;

    private TextView product_order, ok_status, business_type, distributor, car_id, driver, tvMaterialId, tvMaterialName, tvNum, tvStatusNum, tvUnit, tvDate, tvSpecs, tvModel, tvWeight,
            tvShape, tvLogo, tvPackage, tvVendorName, tvCustomerName;

    /**
     * Items of the notice, replaced by every successful getGrid and drawn by commonAdapter1;
     * click_grid indexes into it.
     */
    private List<StoreOutItem> data1 = new ArrayList<>();
    private GridView gridView;
    /**
     * Index into data1 of the selected grid cell. It is kept across reloads and reset to 0 when
     * the reloaded list no longer has that index.
     */
    private int click_grid = 0;
    private CommonAdapter<StoreOutItem> commonAdapter1;
    /**
     * Notice id taken from the starting Intent; it is sent as outId and shown as the order number.
     */
    private String id;
    private TimePickerView pvTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_out_work);
        setCustomActionBar();
        setTitle("出库作业");
        // A model left in the singleton by another screen could otherwise be read as this screen's
        // selection result.
        OverallFinal.getInstance().clear();
        EventBus.getDefault().register(this);
        // initView must run before initList1, because getGrid shows dialog and sends id, and both
        // are assigned in initView.
        initView();
        initList1();
    }

    /**
     * Hides the inherited add and scan buttons, reads the notice id and binds the header and
     * detail views.
     */
    private void initView() {
        add.setVisibility(View.GONE);
        scan.setVisibility(View.GONE);

        dialog = ProgressUtil.createDialog(this, "请稍候");
        id = getIntent().getStringExtra("id");

        product_order = findViewById(R.id.product_order);
        ok_status = findViewById(R.id.ok_status);
        business_type = findViewById(R.id.business_type);
        distributor = findViewById(R.id.distributor);
        car_id = findViewById(R.id.car_id);
        driver = findViewById(R.id.driver);
        tvMaterialId = findViewById(R.id.tvMaterialId);
        tvMaterialName = findViewById(R.id.tvMaterialName);
        tvNum = findViewById(R.id.tvNum);
        tvStatusNum = findViewById(R.id.tvStatusNum);
        tvUnit = findViewById(R.id.tvUnit);
        tvDate = findViewById(R.id.tvDate);
        tvSpecs = findViewById(R.id.tvSpecs);
        tvModel = findViewById(R.id.tvModel);
        tvWeight = findViewById(R.id.tvWeight);
        tvShape = findViewById(R.id.tvShape);
        tvLogo = findViewById(R.id.tvLogo);
        tvPackage = findViewById(R.id.tvPackage);
        tvVendorName = findViewById(R.id.tvVendorName);
        tvCustomerName = findViewById(R.id.tvCustomerName);
        tvSpecs.setVisibility(View.VISIBLE);
        // The date row opens the date picker in onClick; the chosen date is posted by
        // postHandleDate.
        findViewById(R.id.llDate).setOnClickListener(this);
        findViewById(R.id.llDate).setVisibility(View.VISIBLE);
    }

    /**
     * Each call starts getGrid and then builds a new grid adapter over the same data1 list. It is
     * called again after a SAVE result and on the reload event.
     */
    private void initList1() {
        getGrid();
        gridView = findViewById(R.id.grid);

        commonAdapter1 = new CommonAdapter<StoreOutItem>(this, data1, R.layout.item_grid_text) {
            @Override
            public void convert(ViewHolder holder, StoreOutItem bean) {

                // Cells are numbered from 1, so position 0 shows "产品1".
                holder.setText(R.id.tv, "产品" + (holder.getPosition() + 1));
                if (data1.size() > 0) {

                    // A cell turns red when some of its quantity is already taken (isTookNum above
                    // zero). The value must be a numeric string, since BigDecimal rejects null and
                    // text.
                    if (new BigDecimal(bean.getIsTookNum()).compareTo(BigDecimal.ZERO) > 0) {
                        ((TextView) holder.getConvertView().findViewById(R.id.tv)).setTextColor(getResources().getColor(R.color.lightRed));
                    } else {
                        ((TextView) holder.getConvertView().findViewById(R.id.tv)).setTextColor(Color.WHITE);
                    }

                    // Only the selected cell's binding writes the detail text views, so the
                    // details refresh whenever the grid redraws.
                    if (click_grid == holder.getPosition()) {
                        holder.getConvertView().findViewById(R.id.tv).setSelected(true);
                        tvMaterialId.setText(MyStringUtils.isNull("产品编码：", bean.getMaterialId(), ""));
                        tvMaterialName.setText(MyStringUtils.isNull(bean.getMaterialName(), ""));
                        tvNum.setText(MyStringUtils.isNull("总数量：", String.valueOf(bean.getMaterialNum()), ""));
                        tvStatusNum.setText(MyStringUtils.isNull("未作业数量：", bean.getTobeTookNum(), ""));
                        tvUnit.setText(MyStringUtils.isNull("计量单位：", bean.getMaterialUnit(), ""));

                        tvSpecs.setText(MyStringUtils.isNull("规格：", bean.getSpecsName(), ""));
                        tvModel.setText(MyStringUtils.isNull("型号：", bean.getModelName(), ""));
                        tvWeight.setText(MyStringUtils.isNull("包重：", bean.getWeightName(), ""));
                        tvShape.setText(MyStringUtils.isNull("形态：", bean.getShapeName(), ""));
                        tvPackage.setText(MyStringUtils.isNull("包装：", bean.getPackageName(), ""));
                        tvLogo.setText(MyStringUtils.isNull("标识：", bean.getLogoName(), ""));
                        tvVendorName.setText(MyStringUtils.isNull("原料厂商：", bean.getVendorName(), ""));
                        tvCustomerName.setText(MyStringUtils.isNull("备货客户：", bean.getCustomerName(), ""));

                    } else {
                        holder.getConvertView().findViewById(R.id.tv).setSelected(false);
                    }
                }
            }
        };
        gridView.setAdapter(commonAdapter1);
        // A tap on another cell redraws the grid to move the details and loads that item's
        // entries. Those entries replace data, so unsaved edits of the previous item are lost. A
        // tap on the selected cell does nothing.
        gridView.setOnItemClickListener((parent, view, position, id) -> {

            if (click_grid != position) {
                click_grid = position;
                commonAdapter1.notifyDataSetChanged();
                initList(data1.get(click_grid).getId());
            }
        });
    }

    /**
     * Posts outId and, on code 0, fills the header, replaces data1, keeps click_grid in range and
     * loads the selected item's entries. Any other code only shows the server message.
     */
    private void getGrid() {
        JSONObject json = new JSONObject();
        dialog.show();
        try {
            json.put("outId", id);
            DataManager dataManager = new DataManager(StockOutWorkActivity.this);
            Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://wms-test.example/a//api/wms/storeOutItem/itemList", json.toString());
            observable.subscribe(new HttpSubscriber<String>() {
                @Override
                public void onNext(String s) {
                    dialog.dismiss();

                    BaseResponseObject<StoreOut> baseResponse = JSONObject.parseObject(s, new TypeReference<BaseResponseObject<StoreOut>>() {
                    });
                    if (baseResponse.getCode() == 0) {

                        product_order.setText(MyStringUtils.isNull(id, "无通知单号"));
                        business_type.setText(MyStringUtils.isNull("业务类型：", baseResponse.getData().getServiceTypeName(), ""));
                        distributor.setText(MyStringUtils.isNull("客户名称：", baseResponse.getData().getCustomerName(), ""));
                        car_id.setText(MyStringUtils.isNull("车号：", baseResponse.getData().getPlateNum(), ""));
                        driver.setText(MyStringUtils.isNull("司机：", baseResponse.getData().getDriverName(), ""));
                        ok_status.setText(MyStringUtils.isNull(baseResponse.getData().getOutStatusName(), "无状态："));
                        // With no handle date on the notice, today's date in yyyy-MM-dd is shown,
                        // and save later posts this text as handleDate.
                        if (StringUtils.isTrimEmpty(baseResponse.getData().getHandleDate())) {
                            tvDate.setText("" + StringUtil.getDateFormat(new java.util.Date(), "yyyy-MM-dd"));
                        } else {
                            tvDate.setText(baseResponse.getData().getHandleDate());
                        }

                        List<StoreOutItem> listBeans = baseResponse.getData().getItemList();

                        data1.clear();
                        data1.addAll(listBeans);
                        // For example, if cell 3 was selected and the reload returns only 2 items,
                        // the selection falls back to cell 0.
                        if (click_grid >= data1.size()) {
                            click_grid = 0;
                        }

                        commonAdapter1.notifyDataSetChanged();

                        // With an empty item list, no entries are loaded and the select and save
                        // buttons get no listener, so taps on them do nothing.
                        if (listBeans.size() > 0) {

                            initList(listBeans.get(click_grid).getId());

                            findViewById(R.id.tvSelect).setOnClickListener(StockOutWorkActivity.this);
                            findViewById(R.id.tvSave).setOnClickListener(StockOutWorkActivity.this);
                        }
                    } else {
                        ToastUtils.showLong(baseResponse.getMsg());
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    dialog.dismiss();
                    ToastUtils.showLong(e.toString());
                }
            });
        } catch (JSONException e) {
            // Only building the request body lands here; network failures arrive in onError.
            e.printStackTrace();
        }
    }

    /**
     * Take entries of the selected item, shown in listView. Row edits reach these objects only
     * through saveEdit or save.
     */
    List<OutWork> data = new ArrayList<>();
    CommonAdapter<OutWork> commonAdapter;
    /**
     * Snapshot of the entries as loaded from the server. It holds the same objects as data, so
     * flag and field changes on a row show here too; save uses it to find removed entries.
     */
    private List<OutWork> dataCompare = new ArrayList<>();
    private ListView listView;

    /**
     * Starts getList and builds a new list adapter over data on every call, so repeated grid taps
     * replace the adapter each time.
     */
    private void initList(String id) {
        getList(id);
        listView = findViewById(R.id.list);
        commonAdapter = new CommonAdapter<OutWork>(this, data, R.layout.item_stock_out_work_2) {
            @Override
            public void convert(ViewHolder holder, OutWork bean) {

                // Rows alternate their selected state, even positions on and odd off, which gives
                // striped rows.
                holder.getConvertView().findViewById(R.id.item).setSelected(holder.getPosition() % 2 == 0);
                holder.setText(R.id.tvTitle, "作业" + (holder.getPosition() + 1)); //  位置
                // Location is shown as warehouse name and place code joined by "-".
                holder.setText(R.id.tvLocation, bean.getWareNameOut() + "-" + bean.getPlaceCodeOut()); //  仓库-库位

                if (bean.getTakeNum() == null) {
                    holder.setText(R.id.etNum, "");
                } else {
                    holder.setText(R.id.etNum, "" + bean.getTakeNum()); // 数量
                }

                if (bean.getPieceNum() == null) {
                    holder.setText(R.id.etPieceNum, "");
                } else {
                    holder.setText(R.id.etPieceNum, "" + bean.getPieceNum()); // 件数
                }

                holder.setText(R.id.tvStoreInBatch, MyStringUtils.isNull(bean.getInBatch(), ""));//  入库批次
                holder.setText(R.id.tvStoreOutBatch, MyStringUtils.isNull(bean.getOutBatch(), ""));//  出库批次
                holder.setText(R.id.etRemark, MyStringUtils.isNull(bean.getRemark(), ""));//  描述
                holder.setText(R.id.tvBagWeight, MyStringUtils.isNull(bean.getWeightName(), ""));//  包重
                holder.setText(R.id.tv_stock_status, MyStringUtils.isNull(bean.getProductGradeName(), "")); // 库存状态

                GridView grid = holder.getConvertView().findViewById(R.id.grid);
                int MAX_NUM = 50;
                // A fresh image adapter is made on every bind and filled only from
                // bean.getFilePath, so the images shown always follow the stored path string.
                ImagePickerAdapter<String> adapter = new ImagePickerAdapter<>(StockOutWorkActivity.this);

                adapter.setMax(MAX_NUM);
                adapter.setAddAble(true);
                adapter.setDeleteAble(true);
                grid.setAdapter(adapter);
                grid.setOnItemClickListener((parent, view, position, id1) -> {

                    // Visible edits are copied into data first, because the upload result or the
                    // returned viewer triggers a redraw that rebinds these rows from data.
                    saveEdit();
                    // the cell after the last image is the add button
                    if (position == adapter.getPaths().size() && position < MAX_NUM) {
                        // postImage later reads this field to know which entry the uploaded image
                        // belongs to.
                        StockOutWorkActivity.this.position = holder.getPosition();
                        openGallery();
                    } else {
                        // The extra needs an ArrayList, so the adapter's paths are copied into
                        // one.
                        ArrayList<String> paths = new ArrayList<>();
                        paths.addAll(adapter.getPaths());

                        startActivity(new Intent(StockOutWorkActivity.this, ImageDisplayActivity.class)
                                .putExtra("index", position)
                                .putStringArrayListExtra("images", paths));
                    }
                });

                if (bean.getFilePath() != null) {
                    // filePath holds paths separated by ";", so "a.jpg;b.jpg" shows two images.
                    String[] arryList = bean.getFilePath().split(";");

                    if (arryList.length > 0) {
                        for (String info : arryList) {
                            adapter.getPaths().add(info);
                        }
                        adapter.notifyDataSetChanged();
                    }
                }

                // Edits of the other visible rows are kept before removal. A removed server entry
                // is still in dataCompare, so save sends it flagged delete. A removed entry added
                // in this session is simply dropped.
                holder.setOnClickListener(R.id.btnDelete, v -> {
                    saveEdit();
                    data.remove(holder.getPosition());
                    commonAdapter.notifyDataSetChanged();
                });

                EditText etNum, etPieceNum;
                etNum = holder.getView(R.id.etNum);
                etPieceNum = holder.getView(R.id.etPieceNum);

                // piece count changed: quantity = pieces * bag weight
                TextWatcher textWatcher1 = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        if (bean.getWeightValue() != null) {
                            if (!editable.toString().equals("")) {

                                // Quantity is pieces times the bag weight value: 4 pieces at
                                // weight "25" give 100, written as 100.000.
                                BigDecimal value = new BigDecimal(editable.toString()).multiply(new BigDecimal(bean.getWeightValue()));

                                BigDecimal result = value.setScale(3, BigDecimal.ROUND_HALF_UP);

                                // This setText does not loop back, since etNum's watcher is
                                // attached only while etNum has focus, and here etPieceNum has it.
                                etNum.setText(result.toString());
                            } else {
                                etNum.setText("");
                            }
                        }
                    }
                };

                // quantity changed: pieces = quantity / bag weight
                TextWatcher textWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        if (bean.getWeightValue() != null) {
                            if (!editable.toString().equals("")) {
                                BigDecimal weight = new BigDecimal(bean.getWeightValue());
                                // A zero weight gives no piece count instead of dividing by zero.
                                if (weight.signum() != 0) {
                                    // Pieces are quantity over the bag weight value, kept to 2
                                    // places: quantity 100 at weight 30 gives 3.33.
                                    BigDecimal value = new BigDecimal(editable.toString()).divide(weight, 2, BigDecimal.ROUND_HALF_UP);
                                    etPieceNum.setText(value.toString());
                                }
                            } else {
                                etPieceNum.setText("");
                            }
                        }
                    }
                };

                // Rows are recycled. The tag stores the watcher added by the previous bind, so it
                // is removed first; otherwise it would keep writing to this view on behalf of
                // another entry.
                Object oldWatcher = etNum.getTag(R.id.etNum);
                if (oldWatcher instanceof TextWatcher) {
                    etNum.removeTextChangedListener((TextWatcher) oldWatcher);
                }
                etNum.setTag(R.id.etNum, textWatcher);
                // A field that already has focus gets no focus-change callback, so its watcher is
                // attached at once.
                if (etNum.hasFocus()) {
                    etNum.addTextChangedListener(textWatcher);
                }
                // The watcher runs only while the user is typing in this field. Text set during
                // binding or by the other field's watcher therefore does not trigger the reverse
                // conversion.
                etNum.setOnFocusChangeListener((v, hasFocus) -> {

                    if (hasFocus) {
                        etNum.addTextChangedListener(textWatcher);
                    } else {
                        etNum.removeTextChangedListener(textWatcher);
                    }
                });

                Object oldWatcher1 = etPieceNum.getTag(R.id.etPieceNum);
                if (oldWatcher1 instanceof TextWatcher) {
                    etPieceNum.removeTextChangedListener((TextWatcher) oldWatcher1);
                }
                etPieceNum.setTag(R.id.etPieceNum, textWatcher1);
                if (etPieceNum.hasFocus()) {
                    etPieceNum.addTextChangedListener(textWatcher1);
                }
                etPieceNum.setOnFocusChangeListener((v, hasFocus) -> {
                    if (hasFocus) {
                        etPieceNum.addTextChangedListener(textWatcher1);
                    } else {
                        etPieceNum.removeTextChangedListener(textWatcher1);
                    }
                });
            }
        };

        listView.setAdapter(commonAdapter);
    }

    /**
     * Loads the entries of one item by GET. On code 0 both data and dataCompare are replaced; a
     * null outtakeList leaves both empty.
     */
    private void getList(String id) {
        dialog.show();
        Map<String, Object> queryMap = new HashMap<>();
        queryMap.put("id", id);
        DataManager dataManager = new DataManager(this);
        Observable<String> observable = dataManager.loadGetJsonInfoWithJson("http://wms-test.example/a//api/wms/storeOutItem/takeedit", queryMap);
        observable.subscribe(new HttpSubscriber<String>() {
            @Override
            public void onNext(String s) {
                dialog.dismiss();

                BaseResponseObject<StoreOutItem> baseResponse = JSONObject.parseObject(s, new TypeReference<BaseResponseObject<StoreOutItem>>() {
                });
                if (baseResponse.getCode() == 0) {
                    data.clear();
                    dataCompare.clear();
                    if (baseResponse.getData().getOuttakeList() != null) {

                        List<OutWork> stockLists = baseResponse.getData().getOuttakeList();

                        for (OutWork stockList : stockLists) {
                            // save sends customerCode as both supplyCode and customer, so loaded
                            // entries copy their supplyCode into it.
                            stockList.setCustomerCode(stockList.getSupplyCode());
                            // Loaded entries are flagged update, entries picked from the selection
                            // screen are flagged add, and save flags removed ones delete.
                            stockList.setOperFlag("update");
                        }

                        data.addAll(stockLists);

                        dataCompare.addAll(stockLists);
                        // The list scrolls back to the first entry after a load.
                        listView.setSelection(0);
                    }
                    commonAdapter.notifyDataSetChanged();
                } else {
                    ToastUtils.showLong(baseResponse.getMsg());
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                dialog.dismiss();
                // Both the shown list and dataCompare are cleared here.
                data.clear();
                dataCompare.clear();
                commonAdapter.notifyDataSetChanged();
                ToastUtils.showLong(e.toString());
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvSave:
                save();
                break;
            case R.id.llDate:

                KeyboardUtils.hideSoftInput(StockOutWorkActivity.this);
                // The picker callback closes the picker and posts the date. tvDate changes only
                // when the server replies with code 0.
                pvTime = new TimePickerBuilder(this, (date, v11) -> {//选中事件回调

                    pvTime.dismiss();
                    postHandleDate("" + StringUtil.getDateFormat(date, "yyyy-MM-dd"));

                }).build();
                pvTime.show();

                break;
            case R.id.tvSelect:


                String per = "wms:storeout:work:add";
                // Without the add permission, the selection screen is not opened.
                if (!com.ralrator.ifms.utils.T.haveRole(per)) {
                    ToastUtils.showLong("您没有该权限");
                    return;
                }

                // Visible edits are stored before leaving, because the rows are rebuilt from data
                // when the new entries are added on return.
                saveEdit();

                // The filter is built from the attributes of the selected item and handed over
                // through the OverallFinal singleton.
                StoreOutItem bean = data1.get(click_grid);

                StockSelectFilter filter = new StockSelectFilter();
                filter.setCompany(bean.getFactoryCode());
                filter.setMaterialCode(bean.getMaterialId());
                filter.setSpecs(bean.getSpecs());
                filter.setModel(bean.getModel());
                filter.setWeight(bean.getWeight());
                filter.setShapeCode(bean.getShape());
                filter.setPackageCode(bean.getPackageCode());
                filter.setLogoCode(bean.getLogo());
                filter.setVendorCode(bean.getVendor());
                filter.setCustomerId(bean.getCustomer());
                OverallFinal.getInstance().setModel(filter);

                // The flag and isSelect extras put the selection screen into its outbound,
                // return-selection mode; its choice comes back in onActivityResult.
                startActivityForResult(new Intent(this, SelectMaterialByInfoActivity.class).putExtra("flag", "StockOut").putExtra("isSelect", true), SELECT_STORAGE_LOCATE);
                break;
            default:
                break;
        }
    }

    /**
     * Validates and posts the entries of the selected item. Values of the rows in view are read
     * from their child views; rows scrolled out of view keep the values held in data.
     */
    private void save() {

        dialog.show();

        BigDecimal sum = BigDecimal.ZERO;

        for (int i = 0; i < data.size(); i++) {
            // Row i is the child at i minus the first visible position. With row 2 first on
            // screen, row 3 is child 1 and row 0 gives -2, which returns null, so the stored value
            // is used.
            LinearLayout layout = (LinearLayout) listView.getChildAt(i - listView.getFirstVisiblePosition());
            String num = layout == null ? MyStringUtils.isNull(data.get(i).getTakeNum(), "") : ((EditText) layout.findViewById(R.id.etNum)).getText().toString();
            // Validation stops at the first empty or zero quantity and nothing is posted. A
            // non-numeric quantity makes BigDecimal throw.
            if ("".equals(num)) {
                ToastUtils.showLong("作业" + (i + 1) + "数量为空");
                dialog.dismiss();
                return;
            } else if (new BigDecimal(num).compareTo(BigDecimal.ZERO) == 0) {
                ToastUtils.showLong("作业" + (i + 1) + "数量为0");
                dialog.dismiss();
                return;
            }

            data.get(i).setTakeNum(num);

            // Piece count is overwritten only when the field is not empty, while the remark always
            // takes the field's text.
            if (layout != null) {
                EditText etPieceNum = layout.findViewById(R.id.etPieceNum);
                if (!StringUtils.isEmpty(etPieceNum.getText().toString())) {
                    data.get(i).setPieceNum(etPieceNum.getText().toString());
                }
                data.get(i).setRemark(((EditText) layout.findViewById(R.id.etRemark)).getText().toString());
            }
            sum = sum.add(new BigDecimal(num));
        }

        // The total quantity is checked against the item's materialNum. For example, entries of 30
        // and 25 against materialNum 50 give 55 and are rejected.
        if (sum.compareTo(new BigDecimal(data1.get(click_grid).getMaterialNum())) > 0) {
            ToastUtils.showLong("不能大于未作业数量，请修改");
            dialog.dismiss();
            return;
        }

        // entries that were removed from the list are sent back flagged for deletion
        int kept = data.size();
        for (OutWork bean : dataCompare) {
            // Entries still shown are skipped. The others get the delete flag and are appended
            // after the kept ones, which also changes the objects held in dataCompare.
            if (!data.contains(bean)) {
                bean.setOperFlag("delete");
                data.add(bean);
            }
        }

        JSONObject json = new JSONObject();
        try {
            // Header of the request: notice id, selected item id and its material, factory, handle
            // date and total quantity.
            json.put("outId", id);
            json.put("id", data1.get(click_grid).getId());
            json.put("materialId", data1.get(click_grid).getMaterialId());
            json.put("factoryCode", data1.get(click_grid).getFactoryCode());
            json.put("handleDate", tvDate.getText().toString());
            json.put("materialNum", data1.get(click_grid).getMaterialNum());//总
            JSONArray array = new JSONArray();

            for (int i = 0; i < data.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("id", data.get(i).getId());
                jsonObject.put("wareCodeOut", data.get(i).getWareCodeOut());
                jsonObject.put("areaCodeOut", data.get(i).getAreaCodeOut());
                jsonObject.put("placeCodeOut", data.get(i).getPlaceCodeOut());
                jsonObject.put("takeNum", data.get(i).getTakeNum()); // 数量
                jsonObject.put("productGrade", MyStringUtils.isNull(data.get(i).getProductGrade(), "")); // 库存状态
                jsonObject.put("weight", MyStringUtils.isNull(data.get(i).getWeight(), "")); // 包重
                jsonObject.put("specs", MyStringUtils.isNull(data.get(i).getSpecs(), "")); // 规格
                jsonObject.put("model", MyStringUtils.isNull(data.get(i).getModel(), "")); // 型号
                jsonObject.put("shape", MyStringUtils.isNull(data.get(i).getShape(), "")); // 形态
                jsonObject.put("logo", MyStringUtils.isNull(data.get(i).getLogo(), "")); // 标识
                jsonObject.put("packageCode", MyStringUtils.isNull(data.get(i).getPackageCode(), "")); // 包装
                jsonObject.put("vendor", MyStringUtils.isNull(data.get(i).getVendor(), "")); // 原料厂商
                jsonObject.put("supplyCode", MyStringUtils.isNull(data.get(i).getCustomerCode(), ""));
                jsonObject.put("customer", MyStringUtils.isNull(data.get(i).getCustomerCode(), "")); //备货客户CustomerCode
                jsonObject.put("inBatch", MyStringUtils.isNull(data.get(i).getInBatch(), "")); // 入库批次
                jsonObject.put("outBatch", MyStringUtils.isNull(data.get(i).getOutBatch(), "")); // 出库批次
                jsonObject.put("produceDate", MyStringUtils.isNull(data.get(i).getProduceDate(), "")); // 生产日期
                jsonObject.put("invalidDate", MyStringUtils.isNull(data.get(i).getInvalidDate(), "")); // 失效日期
                jsonObject.put("pieceNum", data.get(i).getPieceNum()); // 件数
                // filePath is sent as the ";"-separated string built by postImage.
                jsonObject.put("filePath", data.get(i).getFilePath()); // 图片字符串
                jsonObject.put("remark", data.get(i).getRemark());// 描述
                jsonObject.put("operFlag", data.get(i).getOperFlag());
                array.add(jsonObject);
            }
            json.put("outtakeList", array);
            // The appended delete entries are dropped again right after they are serialized, so
            // data holds only the shown rows whatever the reply. For example, with 3 kept and 2
            // appended, entries 3 and 4 are removed.
            data.subList(kept, data.size()).clear();

            DataManager dataManager = new DataManager(StockOutWorkActivity.this);
            Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://wms-test.example/a//api/wms/storeOutItem/takeedit", json.toString());
            observable.subscribe(new HttpSubscriber<String>() {
                @Override
                public void onNext(String s) {
                    dialog.dismiss();
                    LogUtils.json("IFMS", json.toString());
                    LogUtils.json("IFMS", s);
                    BaseResponse baseResponse = JSONObject.parseObject(s, BaseResponse.class);
                    if (baseResponse.getCode() == 0) {
                        // The screen closes only on code 0, with RESULT_OK so the caller reloads.
                        // The server message is shown either way.
                        setResult(RESULT_OK);
                        StockOutWorkActivity.this.finish();

                    }
                    ToastUtils.showLong(baseResponse.getMsg());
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
     * Posts the notice id with the chosen date. An empty date only shows a prompt, and tvDate is
     * updated only on code 0.
     */
    private void postHandleDate(@NonNull String date) {
        JSONObject json = new JSONObject();
        if (date.length() > 0) {
            dialog.show();
            try {
                json.put("id", id);
                json.put("handleDate", date);

                DataManager dataManager = new DataManager(StockOutWorkActivity.this);
                Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://wms-test.example/a/api/wms/storeOut/updateHandleDate", json.toString());
                observable.subscribe(new HttpSubscriber<String>() {
                    @Override
                    public void onNext(String s) {
                        LogUtils.json("IFMS", s);
                        dialog.dismiss();
                        BaseResponse baseResponse = JSONObject.parseObject(s, BaseResponse.class);
                        if (baseResponse.getCode() == 0) {
                            tvDate.setText(date);
                        }
                        ToastUtils.showLong(baseResponse.getMsg());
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
        } else {
            ToastUtils.showLong("请先选择过账日期");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data1) {

        if (resultCode == RESULT_OK) {
            if (requestCode == SAVE) {
                initList1();
            } else if (requestCode == SELECT_STORAGE_LOCATE) {

                // The selection screen leaves its choice in the singleton as a list of
                // SelectMaterial, and each one becomes a new entry.
                List<SelectMaterial> materialList = (List<SelectMaterial>) OverallFinal.getInstance().getModel();

                for (SelectMaterial temp : materialList) {
                    OutWork outWork = new OutWork();
                    outWork.setWareCodeOut(temp.getWareId());
                    // The entry's warehouse id is set from the selection's own id, while the
                    // warehouse code comes from getWareId.
                    outWork.setWareIdOut(temp.getId());
                    outWork.setAreaCodeOut(temp.getAreaCode());
                    outWork.setPlaceCodeOut(temp.getPlaceCode());
                    outWork.setProductGrade(temp.getProductGrade());
                    outWork.setProductGradeName(temp.getProductGradeName());

                    outWork.setModel(temp.getModel());
                    outWork.setInBatch(temp.getInBatch());
                    outWork.setOutBatch(temp.getOutBatch());
                    outWork.setCustomerCode(temp.getCustomerCode());

                    outWork.setVendor(temp.getVendor());
                    outWork.setWeight(temp.getWeight());
                    outWork.setSpecs(temp.getSpecs());
                    outWork.setShape(temp.getShape());
                    outWork.setPackageCode(temp.getPackageCode());
                    outWork.setLogo(temp.getLogo());

                    outWork.setWeightName(temp.getWeightName());
                    outWork.setProduceDate(temp.getProduceDate());
                    outWork.setInvalidDate(temp.getInvalidDate());

                    outWork.setWareNameOut(temp.getWareName());

                    // A new entry starts with the whole available quantity taken.
                    outWork.setTakeNum(temp.getAvailNum());

                    // Pieces are computed only with a weight value other than the string "0": 100
                    // available at weight 40 give 2.50.
                    if (outWork.getWeightValue() != null && !"0".equals(outWork.getWeightValue())) {
                        BigDecimal result = new BigDecimal(temp.getAvailNum()).divide(new BigDecimal(outWork.getWeightValue()), 2, BigDecimal.ROUND_HALF_UP);
                        outWork.setPieceNum(result.toString());
                    }

                    outWork.setOperFlag("add");

                    // New entries are appended after the loaded ones and are not in dataCompare,
                    // so removing them before saving leaves no trace.
                    data.add(outWork);
                }

                commonAdapter.notifyDataSetChanged();

            } else if (requestCode == PictureConfig.CHOOSE_REQUEST) {
                // 图片选择结果回调
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data1);
                // The chosen images are uploaded at once; the entry they belong to was stored in
                // position before the gallery opened.
                postImage(selectList);
            }
        }
    }

    /**
     * Index into data of the entry that receives the next uploaded image; the image grid sets it
     * before opening the gallery.
     */
    int position = 0;

    /**
     * Uploads the compressed files of the chosen images. On success the returned path is appended
     * to the existing filePath of the entry at position after a ";", and an entry with no images
     * starts from "".
     */
    private void postImage(List<LocalMedia> localMediaList) {
        dialog.show();
        ArrayList<UploadParam> fileList = new ArrayList<>();
        UploadParam uploadParam;
        // Each chosen image is sent by its compressed file path under the form key "file".
        for (LocalMedia localMedia : localMediaList) {
            uploadParam = new UploadParam();
            uploadParam.key = "file";
            uploadParam.value = localMedia.getCompressPath();
            fileList.add(uploadParam);
        }
        DataManager dataManager = new DataManager(this);
        Observable<String> observable = dataManager.uploadFileWithDataBack("http://wms-test.example/a//api/common/filesUpload", fileList, null);
        observable.subscribe(new HttpSubscriber<String>() {
            @Override
            public void onNext(String s) {
                LogUtils.json("IFMS", s);
                dialog.dismiss();
                BaseResponseObject<SignResponse> baseResponse = JSONObject.parseObject(s, new TypeReference<BaseResponseObject<SignResponse>>() {
                });
                if (baseResponse.getCode() == 0) {
                    String oldPath = data.get(position).getFilePath();
                    // For example, an old path "a.jpg" and a returned path "b.jpg" give
                    // "a.jpg;b.jpg", which the rebind shows as two images.
                    data.get(position).setFilePath((StringUtils.isEmpty(oldPath) ? "" : oldPath + ";") + baseResponse.getData().getPath());
                    commonAdapter.notifyDataSetChanged();
                } else {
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
     * Copies the visible rows' quantity, piece count and remark into data. Loop index i is the
     * adapter position and i minus the first visible position is the child. Empty quantity or
     * piece fields leave the stored value unchanged, while the remark always takes the field's
     * text.
     */
    final void saveEdit() {

        for (int i = listView.getFirstVisiblePosition(); i <= listView.getLastVisiblePosition(); i++) {
            LinearLayout layout = (LinearLayout) listView.getChildAt(i - listView.getFirstVisiblePosition());
            EditText etNum, pieceNum, remark;
            etNum = layout.findViewById(R.id.etNum);
            pieceNum = layout.findViewById(R.id.etPieceNum);
            remark = layout.findViewById(R.id.etRemark);
            if (!StringUtils.isEmpty(etNum.getText().toString())) {
                data.get(i).setTakeNum(etNum.getText().toString());
            }
            if (!StringUtils.isEmpty(pieceNum.getText().toString())) {
                data.get(i).setPieceNum(pieceNum.getText().toString());
            }
            data.get(i).setRemark(remark.getText().toString());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(Bean bean) {
        if (bean.getName().equals("跳转")) {
            initList1();
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the singleton so no selection outlives this screen, and unregisters from EventBus
        // only if it is still registered.
        super.onDestroy();
        com.ralrator.ifms.utils.T.d("destroy");
        OverallFinal.getInstance().clear();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }
}
