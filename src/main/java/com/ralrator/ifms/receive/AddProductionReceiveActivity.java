/*
 * Lets the user create a new material requisition or edit an existing one. The header fields come
 * from the logged-in user in create mode, or from an intent extra in edit mode. Line items are
 * edited in a ListView that is backed by the shared data list. Picker activities are started with
 * request codes, and their results come back through the OverallFinal singleton, which
 * onActivityResult reads. Before any redraw, saveEdit copies each visible row's typed quantity and
 * piece count into data. save then checks every row and posts the header and items to either the
 * add or the edit endpoint.
 */
package com.ralrator.ifms.receive;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.ixvinor.util.ProgressUtil;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.ralrator.ifms.BaseActivity;
import com.ralrator.ifms.CommonAdapter;
import com.ralrator.ifms.R;
import com.ralrator.ifms.ViewHolder;
import com.ralrator.ifms.models.BaseResponse;
import com.ralrator.ifms.models.BaseResponseObject;
import com.ralrator.ifms.models.Dept;
import com.ralrator.ifms.models.Dictionary;
import com.ralrator.ifms.models.ProjectInfo;
import com.ralrator.ifms.models.RecipientProduce;
import com.ralrator.ifms.models.RecipientProduceItem;
import com.ralrator.ifms.models.SelectMaterial;
import com.ralrator.ifms.models.StockSelectFilter;
import com.ralrator.ifms.models.Storage;
import com.ralrator.ifms.models.User;
import com.ralrator.ifms.models.UserSingle;
import com.ralrator.ifms.net.DataManager;
import com.ralrator.ifms.net.HttpSubscriber;
import com.ralrator.ifms.select.SelectDictionaryActivity;
import com.ralrator.ifms.select.SelectMaterialByInfoActivity;
import com.ralrator.ifms.select.SelectProjectActivity;
import com.ralrator.ifms.select.SelectStorageActivity;
import com.ralrator.ifms.select.SelectWorkShopActivity;
import com.ralrator.ifms.utils.MyStringUtils;
import com.ralrator.ifms.utils.OverallFinal;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;

/**
 * 新建领料单
 */
public class AddProductionReceiveActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes for the picker activities; each one started here is matched to its result
     * branch in onActivityResult.
     */
    private static final int SELECT_MATERAIL = 1000;
    private static final int SELECT_PROJECT_CATE = 1001;
    private static final int SELECT_TEAM = 1004;
    private static final int SELECT_LINRBODY = 1005;
    private static final int SELECT_SERVICE_TYPE = 1007;
    private static final int SELECT_STORAGE = 1008;
    private static final int SELECT_WORK_SHOP = 1009;
    private TextView tvCompany;
    private TextView tvTeam;
    private TextView tvServiceType;
    private EditText etRemark;
    private TextView tvWareName;
    private TextView tvWorkshop;
    private User user;
    /**
     * Set only when a warehouse is picked; in edit mode it stays null until then, and the add
     * handler falls back to orderInfo's place id.
     */
    private Storage storageBean;
    /**
     * Path appended to the base address in save; initView switches it to the edit path when flag
     * is present.
     */
    private String saveUrl = "api/oms/recipient/add";
    private ListView listView;
    CommonAdapter<RecipientProduceItem> commonAdapter;
    /**
     * Backing list shared by the adapter, saveEdit, deleteItem and save; index i is the row shown
     * at list position i.
     */
    List<RecipientProduceItem> data = new ArrayList<>();
    private Dialog dialog;
    /**
     * Requisition header; built from the user in create mode or parsed from the intent in edit
     * mode, then posted with the items attached.
     */
    RecipientProduce orderInfo;
    /**
     * A non-empty flag means edit mode; initView, the row delete handler and save each branch on
     * it.
     */
    String flag;
    private String id;
    /**
     * Row index remembered when the project picker opens, so the SELECT_PROJECT_CATE result is
     * written to that item.
     */
    int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_production_receive);
        setCustomActionBar();
        setTitle("新建领料单");
        // initList must run first: in edit mode initView calls getList, whose response calls
        // notifyDataSetChanged on commonAdapter.
        initList();
        initView();
    }

    private void initView() {
        scan.setVisibility(View.GONE);
        add.setVisibility(View.GONE);
        user = UserSingle.getInstance().getUser();
        tvCompany = findViewById(R.id.tvCompany);
        tvTeam = findViewById(R.id.tvTeam);
        tvServiceType = findViewById(R.id.tvServiceType);
        etRemark = findViewById(R.id.etRemark);
        tvWareName = findViewById(R.id.tvWareName);
        tvWorkshop = findViewById(R.id.tvWorkshop);
        // One progress dialog shared by the network calls; each call shows it before the request
        // and dismisses it in onNext or onError.
        dialog = ProgressUtil.createDialog(this, "请稍候");

        tvCompany.setText(StringUtils.isEmpty(user.getFactoryName()) ? "" : user.getFactoryName());
        tvWorkshop.setText(MyStringUtils.isNull(user.getDept().getDeptName(), ""));

        findViewById(R.id.llTeam).setOnClickListener(this);
        findViewById(R.id.llServiceType).setOnClickListener(this);
        findViewById(R.id.llWare).setOnClickListener(this);
        findViewById(R.id.add).setOnClickListener(this);
        findViewById(R.id.save).setOnClickListener(this);
        findViewById(R.id.llWorkShop).setOnClickListener(this);

        // In edit mode, getList sends this id as erpId to load the order's items.
        id = getIntent().getStringExtra("id");
        flag = getIntent().getStringExtra("flag");
        orderInfo = new RecipientProduce();
        if (!StringUtils.isEmpty(flag)) {
            setTitle("修改领料单");
            saveUrl = "api/oms/recipient/edit";
            // In edit mode the header is read from the JSON in the "recipientProduce" extra,
            // replacing the empty object created above.
            orderInfo = JSONObject.parseObject(getIntent().getStringExtra("recipientProduce"), RecipientProduce.class);
            tvWorkshop.setText(MyStringUtils.isNull(orderInfo.getPlaceDeptName(), ""));
            // Asynchronous; data is replaced only when the response arrives, so the list starts
            // empty.
            getList();
        } else {
            // In create mode, company, place department and workshop code are filled from the
            // user, with null values turned into empty strings.
            orderInfo.setCompany(MyStringUtils.isNull(user.getFactoryId(), ""));
            orderInfo.setCompanyName(MyStringUtils.isNull(user.getFactoryName(), ""));
            orderInfo.setPlaceDept(MyStringUtils.isNull(user.getDept().getDeptId(), ""));
            orderInfo.setBdWorkshop(MyStringUtils.isNull(user.getDept().getDeptCode(), ""));
            tvServiceType.setText("创建领料单");
            saveUrl = "api/oms/recipient/add";
        }
        // Shared by both modes: the visible header fields are refreshed from orderInfo, whichever
        // way it was filled.
        tvCompany.setText(MyStringUtils.isNull(orderInfo.getCompanyName(), ""));
        tvTeam.setText(MyStringUtils.isNull(orderInfo.getBdTeamName(), ""));
        tvServiceType.setText(MyStringUtils.isNull(orderInfo.getServiceTypeName(), ""));
        etRemark.setText(MyStringUtils.isNull(orderInfo.getRemark(), ""));
        tvWareName.setText(MyStringUtils.isNull(orderInfo.getPlaceName(), ""));
    }

    private void initList() {
        listView = findViewById(R.id.list);
        commonAdapter = new CommonAdapter<RecipientProduceItem>(this, data, R.layout.item_production_receive_add_material) {
            @Override
            public void convert(ViewHolder holder, RecipientProduceItem bean) {
                // Rows are labelled from 1, so the first row reads as product 1, matching the
                // numbering in save's messages.
                holder.setText(R.id.tvMaterial, "产品" + (holder.getPosition() + 1));
                // Warehouse name and place name are joined with no separator.
                holder.setText(R.id.tvStore, MyStringUtils.isNull(bean.getWareCodeOutName(), "") + MyStringUtils.isNull(bean.getPlaceCodeOutName(), ""));
                holder.setText(R.id.tvMaterialName, MyStringUtils.isNull(bean.getMaterialName(), ""));
                holder.setText(R.id.tvMaterialId, MyStringUtils.isNull(bean.getMaterialCode(), ""));
                holder.setText(R.id.tvSpecs, MyStringUtils.isNull(bean.getSpecsName(), ""));
                holder.setText(R.id.tvBagWeight, MyStringUtils.isNull(bean.getWeightName(), ""));
                holder.setText(R.id.tvUnit, MyStringUtils.isNull(bean.getUnitName(), ""));
                holder.setText(R.id.tvModel, MyStringUtils.isNull(bean.getModel(), ""));
                holder.setText(R.id.tvShape, MyStringUtils.isNull(bean.getShapeName(), ""));
                holder.setText(R.id.tvBatch, MyStringUtils.isNull(bean.getInBatch(), ""));
                holder.setText(R.id.tvVendorName, MyStringUtils.isNull(bean.getVendorName(), ""));
                holder.setText(R.id.tvCustomerName, MyStringUtils.isNull(bean.getCustomerName(), ""));
                holder.setText(R.id.tvStockStatus, MyStringUtils.isNull(bean.getProductGradeName(), ""));
                holder.setText(R.id.num, MyStringUtils.isNull(bean.getLyAmount(), "0"));
                // Piece count is the quantity divided by the bag weight with "kg" removed, kept to
                // 3 places with half-up rounding: quantity "50" and weight "25kg" give 2.000. With
                // no weight name the divisor is "1", so the piece count equals the quantity.
                holder.setText(R.id.piece_num, new BigDecimal(MyStringUtils.isNull(bean.getLyAmount(), "0")).divide(new BigDecimal(MyStringUtils.isNull(bean.getWeightName(),"1").replace("kg","")),3,BigDecimal.ROUND_HALF_UP).toString());
                holder.setText(R.id.tvProjectCode, MyStringUtils.isNull(bean.getProjectCode(), ""));
                holder.setText(R.id.tvProjectContent, MyStringUtils.isNull(bean.getProjectDesc(), ""));

                holder.setOnClickListener(R.id.btnProjectCategory, v -> {
                    if (StringUtils.isEmpty(orderInfo.getCompany())) {
                        ToastUtils.showLong("请选择公司");
                        return;
                    }
                    // The row index is saved for the result, and typed numbers go into data first,
                    // because the later notifyDataSetChanged redraws rows from data.
                    position = holder.getPosition();
                    saveEdit();
                    startActivityForResult(new Intent(AddProductionReceiveActivity.this, SelectProjectActivity.class)
                            .putExtra("company", orderInfo.getCompany()), SELECT_PROJECT_CATE);
                });
                EditText etNum = holder.getView(R.id.num);
                EditText etPiece = holder.getView(R.id.piece_num);
                // Quantity -> piece count when the quantity field loses focus
                etNum.setOnFocusChangeListener((v,hasFocus)->{
                    // Runs only when focus leaves, the text is non-empty, and weightValue is
                    // present and not the literal "0". For example, quantity 100 with weightValue
                    // 40 gives 2.500 pieces.
                    if (!hasFocus && MyStringUtils.isNotEmpty(etNum.getText().toString())
                            && MyStringUtils.isNotEmpty(bean.getWeightValue()) && !"0".equals(bean.getWeightValue())) {
                        try {
                            etPiece.setText(new BigDecimal(etNum.getText().toString()).divide(new BigDecimal(bean.getWeightValue()),3,BigDecimal.ROUND_HALF_UP).toString());
                        } catch (NumberFormatException e) {
                            return;
                        }
                    }
                });

                // Piece count -> quantity when the piece field loses focus
                etPiece.setOnFocusChangeListener((v,hasFocus)->{
                    // Reverse direction: pieces × weightValue, scaled to 3 places; 3 pieces with
                    // weightValue 25 give 75.000.
                    if (!hasFocus && !etPiece.getText().toString().equals("") && !StringUtils.isEmpty(bean.getWeightValue())
                            && MyStringUtils.isNotEmpty(bean.getWeightValue()) && !"0".equals(bean.getWeightValue())) {
                        BigDecimal decimal;
                        try {
                            decimal = new BigDecimal(etPiece.getText().toString()).multiply(new BigDecimal(bean.getWeightValue())).setScale(3,BigDecimal.ROUND_HALF_UP);
                        } catch (NumberFormatException e) {
                            return;
                        }
                        // Only the EditText changes here; the bean gets the value when saveEdit
                        // next copies the attached rows.
                        etNum.setText(decimal.toString());
                    }
                });

                // saveEdit runs first so that the typed values in the other rows survive the
                // redraw after removal.
                holder.setOnClickListener(R.id.delete, (View.OnClickListener) v -> {
                    saveEdit();
                    // Rows are removed locally in create mode, or when the item has no id, as with
                    // rows added from the material picker. Otherwise the server decides.
                    if (StringUtils.isEmpty(flag) || StringUtils.isEmpty(bean.getId())) {
                        data.remove(holder.getPosition());
                        commonAdapter.notifyDataSetChanged();
                    } else {
                        deleteItem(bean.getId(), holder.getPosition());
                    }
                });
            }
        };
        listView.setAdapter(commonAdapter);
    }

    /**
     * Sends itemId to the server in a GET and removes the row at the given index only when the
     * response code is 0; any other code shows the server's message.
     */
    final void deleteItem(String itemId, int position) {
        dialog.show();
        Map<String, Object> queryMap = new HashMap<>();
        queryMap.put("itemId", itemId);
        Observable<String> observable = new DataManager(this)
                .loadGetJsonInfoWithJson("http://test.ifms.example/a//api/wms/produce/checkProduceItemStatusForDel", queryMap);
        observable.subscribe(new HttpSubscriber<String>() {
            @Override
            public void onNext(String s) {
                dialog.dismiss();
                BaseResponse baseResponse = JSONObject.parseObject(s, new TypeReference<BaseResponse>() {
                });
                if (baseResponse.getCode() == 0) {
                    // position is the index captured when delete was clicked, not a fresh lookup.
                    data.remove(position);
                    commonAdapter.notifyDataSetChanged();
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
    }

    /**
     * Posts erpId and, when the response code is 0, replaces all of data with the returned items.
     */
    private void getList() {
        dialog.show();
        JSONObject json = new JSONObject();
        json.put("erpId", id);
        final DataManager dataManager = new DataManager(this);
        Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://test.ifms.example/a/" + "api/oms/recipient/itemList", json.toJSONString());
        observable.subscribe(new HttpSubscriber<String>() {
            @Override
            public void onNext(String s) {
                dialog.dismiss();
                // The anonymous TypeReference keeps the generic List element type, so fastjson
                // builds RecipientProduceItem objects and not plain maps.
                BaseResponseObject<List<RecipientProduceItem>> baseResponse = JSONObject.parseObject(s, new TypeReference<BaseResponseObject<List<RecipientProduceItem>>>() {
                });
                if (baseResponse.getCode() == 0) {
                    List<RecipientProduceItem> listBeans = baseResponse.getData();
                    data.clear();
                    data.addAll(listBeans);
                    commonAdapter.notifyDataSetChanged();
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
    }

    @Override
    public void onClick(View v) {
        listView.setFocusable(true);
        listView.setFocusableInTouchMode(true);
        switch (v.getId()) {
            case R.id.add:
                // A material can be added only after a company is set and a warehouse (place) is
                // chosen, because the stock filter needs both.
                if (StringUtils.isEmpty(orderInfo.getCompany())) {
                    ToastUtils.showLong("请维护公司权限");
                    return;
                }
                if (StringUtils.isEmpty(orderInfo.getPlace())) {
                    ToastUtils.showLong("请选择仓库");
                    return;
                }
                // Typed values are stored before leaving, since the picked rows are appended and
                // the whole list is redrawn.
                saveEdit();
                StockSelectFilter filter = new StockSelectFilter();
                filter.setCompany(orderInfo.getCompany());
                // In edit mode the warehouse comes with the order as its place, until one is picked.
                if (storageBean != null) {
                    filter.setWareCode(storageBean.getWareid());
                    filter.setWareId(storageBean.getId());
                } else {
                    filter.setWareId(orderInfo.getPlace());
                }
                // The filter goes to the picker through the OverallFinal singleton and not through
                // intent extras.
                OverallFinal.getInstance().setModel(filter);
                startActivityForResult(new Intent(this, SelectMaterialByInfoActivity.class)
                        .putExtra("flag","ChooseLL")
                        .putExtra("isSearchStore",true)
                        .putExtra("isSelect",true), SELECT_MATERAIL);
                break;
            case R.id.llServiceType:
                startActivityForResult(new Intent(this, SelectDictionaryActivity.class)
                        .putExtra("title", "业务类型")
                        .putExtra("dictType", "bd_ncmatouttype"), SELECT_SERVICE_TYPE);
                break;
            case R.id.llTeam:
                startActivityForResult(new Intent(this, SelectDictionaryActivity.class)
                        .putExtra("title", "班组")
                        .putExtra("dictType", "bd_team"), SELECT_TEAM);
                break;
            case R.id.llWare:
                // The storage picker is limited to the order's company id.
                startActivityForResult(new Intent(this, SelectStorageActivity.class)
                        .putExtra("factoryCode", orderInfo.getCompany()), SELECT_STORAGE);
                break;
            case R.id.llWorkShop:
                // The workshop picker uses the logged-in user's factory, not the order's company.
                startActivityForResult(new Intent(this, SelectWorkShopActivity.class)
                        .putExtra("factoryCode", user.getFactoryCode())
                        .putExtra("factoryName", user.getFactoryName()), SELECT_WORK_SHOP);
                break;
            case R.id.save:
                save();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled pickers change nothing.
        if (resultCode == RESULT_OK) {
            if (requestCode == SELECT_MATERAIL) {
                // The picker leaves its selection in OverallFinal. A JSON round trip copies each
                // SelectMaterial into a RecipientProduceItem, matching fields by property name.
                List<SelectMaterial> listBeans = (List<SelectMaterial>) OverallFinal.getInstance().getModel();
                List<RecipientProduceItem> itemList = JSONObject.parseArray(JSON.toJSONString(listBeans),RecipientProduceItem.class);
                // The picker's ids are running positions, not item ids: picked rows are new items.
                for (RecipientProduceItem item : itemList) {
                    item.setId("");
                }
                data.addAll(itemList);
                commonAdapter.notifyDataSetChanged();
            } else if (requestCode == SELECT_TEAM) {
                Dictionary teamBean = (Dictionary) OverallFinal.getInstance().getModel();
                tvTeam.setText(teamBean.getDictLabel());
                orderInfo.setBdTeam(teamBean.getDictValue());
            } else if (requestCode == SELECT_SERVICE_TYPE) {
                Dictionary typeBean = (Dictionary) OverallFinal.getInstance().getModel();
                tvServiceType.setText(typeBean.getDictLabel());
                orderInfo.setServiceType(typeBean.getDictValue());
            } else if (requestCode == SELECT_PROJECT_CATE) {
                ProjectInfo listBean = (ProjectInfo) OverallFinal.getInstance().getModel();
                // position was set by the row's project button before the picker started.
                data.get(position).setProjectCate(listBean.getProjectCate());
                data.get(position).setProjectCode(listBean.getProjectCode());
                data.get(position).setProjectDesc(listBean.getProjectName());
                commonAdapter.notifyDataSetChanged();
            } else if (requestCode == SELECT_STORAGE) {
                // Kept so that later add clicks filter stock by this warehouse's ware id and id.
                storageBean = (Storage) OverallFinal.getInstance().getModel();
                tvWareName.setText(storageBean.getWarename());
                orderInfo.setPlace(storageBean.getId());
            } else if (requestCode == SELECT_WORK_SHOP) {
                // The workshop result is read through getMode3, not getModel, unlike the other
                // pickers.
                Dept dept = (Dept) OverallFinal.getInstance().getMode3();
                tvWorkshop.setText(dept.getDeptName());
                orderInfo.setPlaceDept(dept.getDeptId());
            }
        }
    }

    /**
     * Checks the header, then each row in order, and stops at the first failure with a toast. Only
     * then does it post the header with the items attached.
     */
    private void save() {
        if (StringUtils.isEmpty(orderInfo.getCompany())) {
            ToastUtils.showLong("请维护公司");
            return;
        }
        if (StringUtils.isEmpty(orderInfo.getServiceType())) {
            ToastUtils.showLong("请选择订单类型");
            return;
        }
        orderInfo.setRemark(etRemark.getText().toString());
        // Source system and open flag are set only for new orders; edited orders keep the values
        // parsed from the intent.
        if(MyStringUtils.isEmpty(flag)){
            orderInfo.setSourceSys("IFMS");
            orderInfo.setOpenFlag("0");
        }

        dialog.show();
        try {
            // The typed numbers of the attached rows go into data first; every row is then read
            // from data, so rows scrolled out of view are checked and sent as well.
            saveEdit();
            for (int i = 0; i < data.size(); i++) {
                if (StringUtils.isEmpty(data.get(i).getMaterialId())) {
                    ToastUtils.showLong("请选择产品" + (i + 1));
                    dialog.dismiss();
                    return;
                }
                if (StringUtils.isEmpty(data.get(i).getLyAmount())) {
                    ToastUtils.showLong("请填写产品" + (i + 1) + "的数量");
                    dialog.dismiss();
                    return;
                }
                // The project code is required only when the shown service type label is "项目领料".
                if ("项目领料".equals(tvServiceType.getText().toString()) && MyStringUtils.isEmpty(data.get(i).getProjectCode())) {
                    ToastUtils.showLong("请填写产品" + (i + 1) + "的项目编码");
                    dialog.dismiss();
                    return;
                }
                // In create mode every row is sent without an id; in edit mode rows keep their ids
                // and each is marked with operFlag "save".
                if(MyStringUtils.isEmpty(flag))
                    data.get(i).setId("");
                data.get(i).setCreateBy(user.getUserName());
                // Items are renumbered 1..n in their current order, so removed rows leave no gaps;
                // after removing row 2 of 3, the old third row becomes item 2.
                data.get(i).setItemNo(String.valueOf(i + 1));
                if(MyStringUtils.isNotEmpty(flag))
                    data.get(i).setOperFlag("save");
            }
            // The data list itself is attached, so the request carries exactly the rows on screen.
            orderInfo.setRecipientItemList(data);
            DataManager dataManager = new DataManager(this);
            Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://test.ifms.example/a/" + saveUrl, JSONObject.toJSONString(orderInfo));
            observable.subscribe(new HttpSubscriber<String>() {
                @Override
                public void onNext(String s) {
                    dialog.dismiss();
                    BaseResponse baseResponse = JSONObject.parseObject(s, BaseResponse.class);
                    if (baseResponse.getCode() == 0) {
                        // On code 0 the caller gets RESULT_OK and this screen closes; the server's
                        // message is still shown as a toast.
                        setResult(RESULT_OK);
                        finish();
                        ToastUtils.showLong(baseResponse.getMsg());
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
     * Copies each attached row's typed quantity and piece count into its data item, so a redraw
     * from data does not discard them. Child i of the list shows item first + i.
     */
    final void saveEdit() {
        // Only attached rows are copied. With first visible position 4 and three children, items
        // 4, 5 and 6 are updated. Each row's root view is cast to LinearLayout.
        int first = listView.getFirstVisiblePosition();
        for (int i = 0; i < listView.getChildCount(); i++) {
            LinearLayout layout = (LinearLayout) listView.getChildAt(i);
            EditText editText = layout.findViewById(R.id.num);
            EditText piece_num = layout.findViewById(R.id.piece_num);
            data.get(first + i).setLyAmount(editText.getText().toString().trim());
            data.get(first + i).setPieceNum(piece_num.getText().toString().trim());
        }

    }
}
