/*
 * Builds a new stock-move order or edits an existing one. The user picks a factory, a move type
 * and the outgoing and incoming warehouses, adds material rows from a stock picker, types a move
 * quantity for each row, and the whole order is posted as JSON. Each picker is started with
 * startActivityForResult and hands its choice back through the OverallFinal singleton, which
 * onActivityResult casts according to the request code. The shared `data` list backs the ListView
 * adapter, per-row TextWatchers write typed quantities into it, and save() sends it as the order's
 * out-item list. An "id" extra switches to edit mode: the order comes from the "storeMove" extra,
 * its rows are fetched from the server, and the save path changes.
 */
package com.ralrator.ifms.stockControl;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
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
import com.ralrator.ifms.models.BaseResponsePage;
import com.ralrator.ifms.models.Dictionary;
import com.ralrator.ifms.models.SelectFactory;
import com.ralrator.ifms.models.SelectMaterial;
import com.ralrator.ifms.models.StockSelectFilter;
import com.ralrator.ifms.models.Storage;
import com.ralrator.ifms.models.StoreMove;
import com.ralrator.ifms.models.StoreMoveItem;
import com.ralrator.ifms.net.DataManager;
import com.ralrator.ifms.net.HttpSubscriber;
import com.ralrator.ifms.select.SelectDictionaryActivity;
import com.ralrator.ifms.select.SelectFactoryActivity;
import com.ralrator.ifms.select.SelectMaterialByInfoActivity;
import com.ralrator.ifms.select.SelectStorageActivity;
import com.ralrator.ifms.utils.MyStringUtils;
import com.ralrator.ifms.utils.OverallFinal;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

public class WareMoveAddActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvFactoryName,tvMoveType,tvOutWare,tvInWare;//工厂、移库类型、出库仓库、入库仓库
    private EditText etMoveReason;//移库原因
    private StoreMove storeMove;//新增、修改的移库单
    private ListView listView;
    private Dialog dialog;
    /**
     * Shared by the adapter, the row watchers, onActivityResult and save(). It must stay the same
     * list object the adapter holds, so getList clears and refills it instead of replacing it.
     */
    List<StoreMoveItem> data = new ArrayList<>();//明细数据
    CommonAdapter<StoreMoveItem> commonAdapter;
    /**
     * Overwritten on every row bind and read at once to build that row's watcher.
     */
    int itemPosition;
    /**
     * Request codes tell onActivityResult which picker returned, and so which model type the
     * OverallFinal singleton now holds.
     */
    private final static int SELECT_FACTORY = 1000;//工厂
    private final static int SELECT_WARE_IN = 1001;//入仓库
    private final static int SELECT_WARE_OUT = 1002;//出仓库
    private final static int SELECT_STOCK_TYPE = 1003;//类型
    private final static int SELECT_TO_MATERIAL_CODE = 1004;//添加库存物料
    /**
     * Set to empty objects in initView, so reads before any pick, such as outStoBean.getWareid()
     * in the add-material branch, get an empty bean rather than null.
     */
    private SelectFactory factoryBean ;
    private Dictionary typeBean ;
    private Storage outStoBean;
    private Storage inStoBean ;
    private StockSelectFilter filter;
    private String moveId;
    /**
     * Relative path appended to the server base in save(); initView switches it to the edit path
     * when an id is passed.
     */
    private String saveUrl = "api/wms/storemove/add";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before initList: it may replace `data`, and the adapter has to be
        // built on the final list.
        setContentView(R.layout.activity_ware_move_add);
        setCustomActionBar();
        initView();
        initList();
    }

    private void initView() {
        dialog = ProgressUtil.createDialog(this, "请稍候");
        // scan and add are inherited action-bar views that this screen hides.
        scan.setVisibility(View.INVISIBLE);
        add.setVisibility(View.GONE);
        tvFactoryName = findViewById(R.id.tvFactoryName);
        tvMoveType = findViewById(R.id.tvMoveType);
        tvOutWare = findViewById(R.id.tvOutWare);
        tvInWare = findViewById(R.id.tvInWare);
        etMoveReason = findViewById(R.id.etMoveReason);
        findViewById(R.id.llFactory).setOnClickListener(this);
        findViewById(R.id.llMoveType).setOnClickListener(this);
        findViewById(R.id.llInWare).setOnClickListener(this);
        findViewById(R.id.llOutWare).setOnClickListener(this);
        findViewById(R.id.btnAdd).setOnClickListener(this);
        findViewById(R.id.btnSave).setOnClickListener(this);
        typeBean = new Dictionary();
        factoryBean = new SelectFactory();
        outStoBean = new Storage();
        inStoBean = new Storage();
        storeMove = new StoreMove();
        // A non-empty "id" extra means edit mode; the same id is sent as moveId to fetch the rows
        // and makes save() mark each row with operFlag.
        moveId = getIntent().getStringExtra("id");
        if (!StringUtils.isEmpty(moveId)){//修改移库单
            setTitle("修改移库单");
            saveUrl = "api/wms/storemove/edit";
            // Replaces the empty StoreMove with the passed order, so its company, type and
            // warehouse ids already satisfy save()'s checks and feed the material filter.
            storeMove = JSONObject.parseObject(getIntent().getStringExtra("storeMove"),StoreMove.class);
            tvFactoryName.setText(MyStringUtils.isNull(storeMove.getCompanyName(),""));
            tvMoveType.setText(MyStringUtils.isNull(storeMove.getMoveTypeName(),""));
            tvOutWare.setText(MyStringUtils.isNull(storeMove.getOutWareName(),""));
            tvInWare.setText(MyStringUtils.isNull(storeMove.getInWareName(),""));
            etMoveReason.setText(MyStringUtils.isNull(storeMove.getMoveReason(),""));
            getList();
        }else{
            setTitle("新建移库单");
            data = new ArrayList<>();
        }

    }

    private void initList() {//数据列表
        listView = findViewById(R.id.list);
        // 创建明细数据适配器对象
        commonAdapter = new CommonAdapter<StoreMoveItem>(this, data, R.layout.item_ware_move_detail) {
            @Override
            public void convert(final ViewHolder holder, final StoreMoveItem bean) {
                holder.setText(R.id.tvMaterialId, StringUtils.isTrimEmpty(bean.getMaterialId()) ? "产品编码" : "产品编码:" + bean.getMaterialId());//物料编码
                holder.setText(R.id.tvMaterialName, StringUtils.isTrimEmpty(bean.getMaterialName()) ? "产品名称" : "产品名称:" + bean.getMaterialName());//物料名称
                holder.setText(R.id.tvFreeNum, StringUtils.isTrimEmpty(bean.getMaterialNum()) ? "可用数量" : "可用数量:" + bean.getMaterialNum());//可用数量

                // The watcher built next captures this index for good, so a recycled view must
                // drop its old watcher and take a new one on every bind.
                itemPosition = holder.getPosition();
                final TextWatcher textWatcher = setTextWatcher(itemPosition);//每行的watcher
                //明细数量
                final EditText etWorkNum = holder.getView(R.id.etMoveNum);
                // A recycled EditText still carries the watcher of the row it showed before;
                // removing the one kept in its tag stops typing from writing into that earlier
                // row.
                if (etWorkNum.getTag() instanceof TextWatcher) {
                    etWorkNum.removeTextChangedListener((TextWatcher) etWorkNum.getTag());
                }
                etWorkNum.setTag(textWatcher);
                //设置焦点改变的监听
                etWorkNum.setOnFocusChangeListener((view, hasFocus) -> {
                    if (hasFocus) {
                        //获得焦点
                        etWorkNum.addTextChangedListener(textWatcher);
                    } else {
                        //失去焦点
                        etWorkNum.removeTextChangedListener(textWatcher);
                    }
                });
                // This runs with no watcher attached, so filling a row
                // does not write back into the list. materialNum is both the shown available
                // quantity and the move quantity, so a typed value also changes the tvFreeNum text
                // on the next bind.
                etWorkNum.setText(MyStringUtils.isNull(bean.getMaterialNum(), ""));
                // When the rebound view already has focus, the focus listener will not fire again,
                // so the watcher is attached here directly.
                if (etWorkNum.hasFocus()) {
                    etWorkNum.addTextChangedListener(textWatcher);
                }

               // Removes the row at the holder's current position and redraws; rows below shift up
               // and get fresh watchers when rebound.
               holder.setOnClickListener(R.id.ivDelete,v -> {//删除操作
                    data.remove(holder.getPosition());
                    commonAdapter.notifyDataSetChanged();
                });

            }
        };
        listView.setAdapter(commonAdapter);
    }

    /**
     * Builds a watcher tied to one index of data. Only afterTextChanged acts: it stores the raw
     * text as that row's materialNum, with no numeric parsing here.
     */
    final TextWatcher setTextWatcher(final int position) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                //回写该行的移库数量
                data.get(position).setMaterialNum(editable.toString());
            }
        };
    }

    /**
     * Posts {"moveId": id} to the item-list endpoint. On code 0 the rows replace the contents of
     * data in place; on any other code the server message is shown and the list is left as it was.
     */
    private void getList() {//获取移库单明细行
        JSONObject json=new JSONObject();
        json.put("moveId",moveId);
        DataManager dataManager = new DataManager(this);
        Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://wms.example/a/api/wms/storemove/itemList", json.toJSONString());
        observable.subscribe(new HttpSubscriber<String>() {
            @Override
            public void onNext(String s) {//返回值类型
                // The reply is a paged wrapper whose data.list holds StoreMoveItem rows.
                BaseResponsePage<StoreMoveItem> baseResponse = JSONObject.parseObject(s, new TypeReference<BaseResponsePage<StoreMoveItem>>(){});
                if(baseResponse.getCode() == 0){//请求成功
                    List<StoreMoveItem> list = baseResponse.getData().getList();
                    data.clear();
                    data.addAll(list);
                    commonAdapter.notifyDataSetChanged();
                }else {
                    ToastUtils.showLong(baseResponse.getMsg());
                }
            }
        });
    }

    /**
     * Checks run in order (factory, move type, out warehouse, in warehouse, at least one row, then
     * each row's quantity), and the first failure shows a toast and returns before the dialog
     * appears.
     */
    private void save() {//保存到服务端
        if (StringUtils.isEmpty(storeMove.getCompany())) {
            ToastUtils.showLong("请选择工厂");
            return;
        }
        if (StringUtils.isEmpty(storeMove.getMoveType())) {
            ToastUtils.showLong("请选择移库类型");
            return;
        }
        if (StringUtils.isEmpty(storeMove.getOutWare())) {
            ToastUtils.showLong("请选择移出仓库");
            return;
        }
        if (StringUtils.isEmpty(storeMove.getInWare())) {
            ToastUtils.showLong("请选择移入仓库");
            return;
        }
        if (data==null || data.size()==0){
            ToastUtils.showLong("请选择产品");
            return;
        }
        for (int i = 0; i < data.size(); i++) {
            StoreMoveItem detail = data.get(i);
            // The quantity is compared as text: an empty value or exactly "0" stops the save and
            // names the row's material, while any other string passes.
            if (StringUtils.isEmpty(detail.getMaterialNum()) || "0".equals(detail.getMaterialNum())) {
                ToastUtils.showLong("请输入产品" + detail.getMaterialName() + "的移库数量" );
                return;
            }
            // In edit mode every row is marked with operFlag "save" before the order is sent.
            if(MyStringUtils.isNotEmpty(moveId)){
                detail.setOperFlag("save");
            }
        }
        // The dialog is shown only once validation passes, and it is dismissed in both onNext and
        // onError.
        dialog.show();
        try {
            // The trimmed reason and the rows are set on the order, so the header and all rows
            // travel in one JSON body.
            storeMove.setMoveReason(etMoveReason.getText().toString().trim());
            storeMove.setOutItemList(data);
            String jsonStr = JSON.toJSONString(storeMove);
            DataManager dataManager = new DataManager(this);
            Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://wms.example/a/"+saveUrl, jsonStr);
            observable.subscribe(new HttpSubscriber<String>() {
                @Override
                public void onNext(String s) {//返回值类型
                    dialog.dismiss();
                    BaseResponse baseResponse = JSONObject.parseObject(s, BaseResponse.class);
                    // On code 0, RESULT_OK is returned to the caller and the screen closes; on any
                    // other code the form stays open with the server's message.
                    if(baseResponse.getCode() == 0){//请求成功
                        ToastUtils.showLong(baseResponse.getMsg());
                        setResult(RESULT_OK);
                        finish();
                    }else {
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llFactory://工厂
                startActivityForResult(new Intent(this, SelectFactoryActivity.class), SELECT_FACTORY);
                break;
            case R.id.llMoveType://选择移库类型
                startActivityForResult(new Intent(this, SelectDictionaryActivity.class).putExtra("title","移动类型").putExtra("dictType","wms_move_type"), SELECT_STOCK_TYPE);
                break;
            case R.id.llOutWare://出库仓库
                // The warehouse picker receives the factory code, so a factory must be set on the
                // order first; in edit mode it comes from the passed order.
                if(storeMove==null || StringUtils.isEmpty(storeMove.getCompany())){
                    ToastUtils.showLong("请先选择工厂！");
                    return;
                }
                // The out-warehouse and in-warehouse pickers are the same activity with the same
                // extra; only the request code tells the two results apart.
                startActivityForResult(new Intent(this, SelectStorageActivity.class).putExtra("factoryCode",storeMove.getCompany()), SELECT_WARE_OUT);
                break;
            case R.id.llInWare:
                if(storeMove==null || StringUtils.isEmpty(storeMove.getCompany())){
                    ToastUtils.showLong("请先选择工厂！");
                    return;
                }
                startActivityForResult(new Intent(this, SelectStorageActivity.class).putExtra("factoryCode",storeMove.getCompany()), SELECT_WARE_IN);
                break;
            case R.id.btnAdd://添加移库产品
                // This reads the displayed out-warehouse text, which is filled either by the
                // picker or from the edited order.
                if (MyStringUtils.isEmpty(tvOutWare.getText().toString())) {

                    ToastUtils.showLong("请先选择出库仓库");
                    return;
                }
                // The filter is placed in the OverallFinal singleton before the material picker
                // starts, and is built from outStoBean's wareid, the order's outWare id and its
                // factoryCode.
                filter = new StockSelectFilter();
                filter.setWareCode(outStoBean.getWareid());//筛选条件仓库
                // An edited order keeps its out-warehouse id until another is picked.
                filter.setWareId(storeMove.getOutWare());
                filter.setFactoryCode(storeMove.getFactoryCode());//筛选条件工厂
                OverallFinal.getInstance().setModel(filter);
                startActivityForResult(new Intent(this, SelectMaterialByInfoActivity.class).putExtra("flag","StockOut"), SELECT_TO_MATERIAL_CODE);
                break;
            case R.id.btnSave://保存
                save();
                break;
            default:
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // Any result other than RESULT_OK leaves the form unchanged. Each branch below reads the
        // singleton's model and casts it to the type its picker returns.
        if(resultCode == RESULT_OK){
            if (requestCode == SELECT_FACTORY) {//选择工厂
                factoryBean = (SelectFactory) OverallFinal.getInstance().getModel();
                storeMove.setCompany(factoryBean.getWorksId());//选择工厂编码
                tvFactoryName.setText(factoryBean.getWorksName());//选择工厂名称
                // Changing the factory clears both warehouses in the view and on the order,
                // because they were picked for the previous factory; save() will refuse the order
                // until both are picked again.
                tvOutWare.setText("");
                tvInWare.setText("");
                storeMove.setOutWare(null);
                storeMove.setOutWareName(null);
                storeMove.setInWare(null);
                storeMove.setInWareName(null);
            }else if (requestCode == SELECT_STOCK_TYPE) {//移库类型
                typeBean = (Dictionary) OverallFinal.getInstance().getModel();
                tvMoveType.setText(typeBean.getDictLabel());
                storeMove.setMoveType(typeBean.getDictValue());
                storeMove.setMoveTypeName(typeBean.getDictLabel());
            }
            else if (requestCode == SELECT_WARE_OUT) {//出库仓库
                outStoBean = (Storage) OverallFinal.getInstance().getModel();
                tvOutWare.setText(outStoBean.getWarename());
                // The order stores the warehouse's id and name, while the material filter uses
                // outStoBean's wareid as its ware code.
                storeMove.setOutWare(outStoBean.getId());
                storeMove.setOutWareName(outStoBean.getWarename());
            }
            else if (requestCode == SELECT_WARE_IN) {//入库仓库
                inStoBean = (Storage) OverallFinal.getInstance().getModel();
                tvInWare.setText(inStoBean.getWarename());
                storeMove.setInWare(inStoBean.getId());
                storeMove.setInWareName(inStoBean.getWarename());
            }
            else if (requestCode == SELECT_TO_MATERIAL_CODE) {
                // Every pick appends a new row and never merges with an existing one; picking the
                // same stock twice gives two rows.
                SelectMaterial materialBean = (SelectMaterial) OverallFinal.getInstance().getModel();//添加产品信息
                StoreMoveItem item = new StoreMoveItem();
                item.setMaterialId(materialBean.getMaterialCode());
                item.setMaterialName(materialBean.getMaterialName());
                item.setPlaceCode(materialBean.getPlaceCode());//所属库位
                item.setAreaCode(materialBean.getAreaCode());//所属库区
                // The move quantity starts at the available quantity, so a row passes save()'s
                // check unchanged unless that value is empty or "0".
                item.setMaterialNum(materialBean.getAvailNum());//移库数量
                item.setWeight(materialBean.getWeight());//毛重
                item.setShape(materialBean.getShape());//形态
                item.setPackagecode(materialBean.getPackageCode());//包装形式
                item.setLogo(materialBean.getLogo());//牌号
                item.setVendor(materialBean.getVendor());//厂家

                item.setCustomer(materialBean.getCustomer());//客户
                item.setGrade(materialBean.getProductGrade());//等级
                item.setInBatch(materialBean.getInBatch());//入库批次
                item.setOutBatch(materialBean.getOutBatch());//出库批次
                item.setProduceDate(materialBean.getProduceDate());//生产日期
                item.setInvalidDate(materialBean.getInvalidDate());//失效日期
                // Restores a list if data is null, so add() has a target.
                if(this.data==null){
                    this.data = new ArrayList<>();
                }
                this.data.add(item);
                commonAdapter.notifyDataSetChanged();
            }
        }
    }

}
