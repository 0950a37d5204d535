/*
 * An Android screen that adds (operateFlag "A") or edits (operateFlag "U") one storage-place entry
 * for an outbound order item. Intent extras from the calling screen supply the counts and
 * identifiers. On start, add mode asks the server for a recommended place and edit mode loads the
 * saved entry; both fill the views and storageLocateBean. The user may pick another place in
 * SelectStorageLocateUpActivity, whose choice comes back through the OverallFinal singleton. Save
 * checks the quantity against those counts, posts the entry, and on server code 0 finishes with
 * RESULT_OK.
 */
package com.ralrator.ifms.stockOutManage;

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
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.ralrator.ifms.BaseActivity;
import com.ralrator.ifms.R;
import com.ralrator.ifms.models.BaseResponse;
import com.ralrator.ifms.models.BaseResponseObject;
import com.ralrator.ifms.models.StockResult;
import com.ralrator.ifms.net.DataManager;
import com.ralrator.ifms.net.HttpSubscriber;
import com.ralrator.ifms.select.SelectStorageLocateUpActivity;
import com.ralrator.ifms.utils.OverallFinal;

import rx.Observable;

/**添加出库定位
 */
public class AddStockOutLocateActivity extends BaseActivity implements View.OnClickListener {
    private TextView no_stock_num,material_num,material;
    private EditText num;
    //选择储位的结果
    private StockResult storageLocateBean;
    private TextView tv_sto_locate,tv_sto_status,tv_sto_type,batch_num,standard,brand,distributor,erpCode;
    /**
     * One progress dialog serves all three requests; it is shown before each post and dismissed in
     * both onNext and onError.
     */
    private Dialog dialog;
    //出库单列表带过来的信息
    private String factoryCode,id,tobeLocatedNum,operateFlag,isTookNum,isLocatedNum,serviceType;
    //物料信息及出库明细id
    private String material_id,material_name,itemId;
    /**
     * Request code for the storage place picker; onActivityResult ignores results that carry any
     * other code.
     */
    private static final int SELECT_STORAGE_LOCATE =1002;
    //修改前的数量，用于计算修改差值
    private String oldNum;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_stock_out_locate);
        setCustomActionBar();
        setTitle("添加定位");
        initView();
    }

    private void initView() {
        // INVISIBLE hides these views but keeps their space in the layout.
        add.setVisibility(View.INVISIBLE);
        scan.setVisibility(View.INVISIBLE);
        dialog= ProgressUtil.createDialog(this,"请稍候");
//       上个activity带过来的信息
        id=getIntent().getStringExtra("id");
        factoryCode=getIntent().getStringExtra("factoryCode");//工厂编号
        // This value is parsed as a double in save, so both modes need a numeric value here.
        tobeLocatedNum=getIntent().getStringExtra("tobeLocatedNum");//未定库数量
        isTookNum=getIntent().getStringExtra("isTookNum");//已拣单数量
        isLocatedNum=getIntent().getStringExtra("isLocatedNum");//已定库数量
        serviceType=getIntent().getStringExtra("serviceType");//服务类型
        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.save).setOnClickListener(this);
        findViewById(R.id.sto_locate).setOnClickListener(this);
        no_stock_num=findViewById(R.id.no_stock_num);
        material_num=findViewById(R.id.material_num);
        material=findViewById(R.id.material);
        num=findViewById(R.id.num);
        tv_sto_locate=findViewById(R.id.tv_sto_locate);
        tv_sto_status=findViewById(R.id.tv_sto_status);
        tv_sto_type=findViewById(R.id.tv_sto_type);
        batch_num=findViewById(R.id.batch_num);
        standard=findViewById(R.id.standard);
        brand=findViewById(R.id.brand);
        distributor=findViewById(R.id.distributor);
        erpCode=findViewById(R.id.erpCode);
        no_stock_num.setText(StringUtils.isTrimEmpty(tobeLocatedNum)?"未定库数量:" : "未定库数量:"+tobeLocatedNum);
        // operateFlag must be present, because the equals calls below would throw on null. A value
        // other than A or U starts no request, so save stops at the null place check unless a
        // place is picked first.
        operateFlag=getIntent().getStringExtra("operateFlag");//A添加 U修改
//        如果操作是添加 就请求推荐储位
        if (operateFlag.equals("A")){
            // In add mode the material comes from the intent; in edit mode upGet sets it from the
            // server response instead.
            material_id=getIntent().getStringExtra("material_num");//物料id
            material_name=getIntent().getStringExtra("material_name");//物料名称
            material_num.setText(StringUtils.isTrimEmpty(material_id)?"产品编号:" : "产品编号:"+material_id);
            material.setText(StringUtils.isTrimEmpty(material_name)?"产品:" : "产品:"+material_name);
            get();
        }else if (operateFlag.equals("U")){
            // itemId names the existing outbound detail being edited; save sends it as "id", while
            // the id extra is sent as "itemId".
            itemId=getIntent().getStringExtra("itemId");//出库明细id
            upGet();//请求储位信息
        }

    }



    /**请求储位信息
     */
    private void upGet() {
        // Posts {"id": itemId} and, on code 0, fills every view, including material and quantity,
        // from the saved entry.
        JSONObject json=new JSONObject();
        dialog.show();
        try {
            json.put("id",itemId);//出库明细id
                DataManager dataManager=new DataManager(this);
            final Observable<String> upGet=dataManager.loadPostJsonInfoWithJson("http://wms.example/a//api/wms/storeoutItem/outLocateView",json.toString());
            upGet.subscribe(new HttpSubscriber<String>() {
                @Override
                public void onNext(String s) {
                    dialog.dismiss();
                    BaseResponseObject<StockResult> baseResponse= JSONObject.parseObject(s,
                            new TypeReference<BaseResponseObject<StockResult>>(){});
                    if (baseResponse.getCode()==0) {
                        storageLocateBean=baseResponse.getData();
                        material_num.setText(StringUtils.isTrimEmpty(storageLocateBean.getMaterialId())?"产品编号:" : "产品编号:"+storageLocateBean.getMaterialId());
                        material_id=storageLocateBean.getMaterialId();
                        material.setText(StringUtils.isTrimEmpty(storageLocateBean.getMaterialName())?"产品:" : "产品:"+storageLocateBean.getMaterialName());
                        material_name=storageLocateBean.getMaterialName();
                        tv_sto_locate.setText(storageLocateBean.getPlaceCode());
                        tv_sto_status.setText(storageLocateBean.getStockStatusName());//库存状态
                        tv_sto_type.setText(storageLocateBean.getStockTypeName());//库存类型
                        batch_num.setText(storageLocateBean.getPatchNum());//批号
                        standard.setText(storageLocateBean.getMaterialSpecName());//产品规格
                        brand.setText(storageLocateBean.getMaterialOriginName());//产地
                        distributor.setText(storageLocateBean.getSupplyName());//经销商
                        erpCode.setText(storageLocateBean.getErpCode());//erp编码
                        num.setText(storageLocateBean.getLocateNum());
                        // save subtracts oldNum from the new quantity to get the change; if this
                        // request fails, oldNum stays null and save refuses edits.
                        oldNum=storageLocateBean.getLocateNum();//存储修改之前的数目
                    }else {
                        // Any non-zero code only shows the server message, so storageLocateBean
                        // and oldNum stay unset.
                        ToastUtils.showLong(baseResponse.getMsg());
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    // Only the dialog is closed here; no view or field changes.
                    dialog.dismiss();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**请求推荐储位
     */
    private void get() {
        dialog.show();
        JSONObject json=new JSONObject();
        try {

                // The request carries the order item id and the outstanding quantity, so the
                // server can recommend a place and a quantity for it.
                json.put("itemId",id);
                json.put("tobeLocatedNum",tobeLocatedNum);

            DataManager getData=new DataManager(this);
            final Observable<String> stockOutListGet=getData.loadPostJsonInfoWithJson("http://wms.example/a//api/wms/storeoutItem/recommendList",json.toString());
            stockOutListGet.subscribe(new HttpSubscriber<String>() {
                @Override
                public void onNext(String s) {
                    dialog.dismiss();
                    BaseResponseObject<StockResult> baseResponse= JSONObject.parseObject(s,
                            new TypeReference<BaseResponseObject<StockResult>>(){});
                    // A non-zero code is ignored without a message, which leaves the views blank
                    // and storageLocateBean null until the user picks a place.
                    if (baseResponse.getCode()==0) {//成功
                        storageLocateBean=baseResponse.getData();
                        tv_sto_locate.setText(storageLocateBean.getPlaceCode());
                        tv_sto_status.setText(storageLocateBean.getStockStatusName());//库存状态
                        tv_sto_type.setText(storageLocateBean.getStockTypeName());//库存类型
                        batch_num.setText(storageLocateBean.getPatchNum());//批号
                        standard.setText(storageLocateBean.getMaterialSpecName());//产品规格
                        brand.setText(storageLocateBean.getMaterialOriginName());//产地
                        distributor.setText(storageLocateBean.getSupplyName());//经销商
                        erpCode.setText(storageLocateBean.getErpCode());//erp编码
                        // The recommended quantity prefills the input; oldNum is not set because
                        // add mode never reads it.
                        num.setText(storageLocateBean.getLocateNum());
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
        // The cancel path finishes without setResult, so the caller receives RESULT_CANCELED.
        switch (v.getId()){
            case R.id.cancel://取消
                finish();
                break;
            case R.id.save://保存
                save();
                break;
            case R.id.sto_locate://选择储位
                // serviceType must be non-null. For these three service types the picker receives
                // fixed stockType "9" and stockStatus "0" filters; other types send only factory
                // and material.
                if(serviceType.equals("ZZOR")||serviceType.equals("ZOR")||serviceType.equals("HHCK")){
                    startActivityForResult(new Intent(this,SelectStorageLocateUpActivity.class).
                            putExtra("factoryCode",factoryCode).putExtra("materialId",material_id)
                            .putExtra("stockType","9").putExtra("stockStatus","0"),SELECT_STORAGE_LOCATE);
                }else {//不用传库存状态和库存类型
                    startActivityForResult(new Intent(this, SelectStorageLocateUpActivity.class).
                            putExtra("factoryCode", factoryCode).putExtra("materialId", material_id), SELECT_STORAGE_LOCATE);
                }
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode==RESULT_OK&&requestCode==SELECT_STORAGE_LOCATE){
            // The picker returns its choice through the OverallFinal singleton, not the Intent, so
            // the cast depends on the picker storing a StockResult there. The quantity box is left
            // as it was, unlike in the two requests.
            storageLocateBean= (StockResult) OverallFinal.getInstance().getModel();
          tv_sto_locate.setText(storageLocateBean.getPlaceCode());
          tv_sto_status.setText(storageLocateBean.getStockStatusName());//库存状态
          tv_sto_type.setText(storageLocateBean.getStockTypeName());//库存类型
          batch_num.setText(storageLocateBean.getPatchNum());//批号
          brand.setText(storageLocateBean.getMaterialOriginName());//产地
          standard.setText(storageLocateBean.getMaterialSpecName());//产品规格
          distributor.setText(storageLocateBean.getSupplyName());//经销商
          erpCode.setText(storageLocateBean.getErpCode());//erp编码
        }

    }
    /**保存
     */
    private void save() {
        // The check needs a place from the recommendation, the loaded entry or the picker.
        if (storageLocateBean==null){
            ToastUtils.showLong("请选择储位");
            return;
        }
        //        验证数量
        String locateNum=num.getText().toString().trim();
        // Quantities are parsed as doubles, so fractions such as "2.5" pass; both empty text and
        // any value equal to zero are rejected.
        if (locateNum.equals("")||Double.parseDouble(locateNum)==0){
            ToastUtils.showLong("数量不能为空或0");
            return;
        }else if (operateFlag.equals("A")){
            // Add mode caps the quantity at the outstanding amount, e.g. with tobeLocatedNum 10,
            // 12 is rejected and 10 is accepted.
            if (Double.parseDouble(locateNum)>Double.parseDouble(tobeLocatedNum)){
                ToastUtils.showLong("数量不能大于未出库数量");
                return;
            }
        }else {
            // Every non-A flag takes this branch; oldNum is set only by a successful upGet.
            if (oldNum==null){
                ToastUtils.showLong("储位信息加载失败");
                return;
            }
            // nowNum is the change from the saved quantity, e.g. old 5 and new 8 give 3, which
            // must not exceed tobeLocatedNum.
            Double nowNum=Double.parseDouble(locateNum)-Double.parseDouble(oldNum);
//            修改数量比通知单实际数量大
            if (nowNum>Double.parseDouble(tobeLocatedNum)){
                ToastUtils.showLong("该修改不满足通知单数量");
                return;
            }
            // The located total after the change must not fall below the picked count. Example:
            // isLocatedNum 6, isTookNum 4, old 5, new 2 gives change -3, and 6 - 3 = 3 < 4, so it
            // is rejected. Edit mode therefore needs both extras to be numeric.
            if (Double.parseDouble(isLocatedNum)+nowNum<Double.parseDouble(isTookNum)){
                ToastUtils.showLong("该修改不满足通知单作业数量");
                return;
            }
        }

        JSONObject json=new JSONObject ();
        dialog.show();
        try {
            // Add requests carry no "id", so the server receives only the order item id and the
            // operateFlag.
            if (operateFlag.equals("U")){
//                只有修改才需要出库明细id
                json.put("id",itemId);
            }
            // material_id and material_name come from the intent in add mode or from upGet in edit
            // mode.
            json.put("materialId",material_id);//物料号
            json.put("materialName",material_name);//物料名称
            json.put("itemId",id);
            json.put("locateNum",locateNum);//数量
            json.put("operateFlag",operateFlag);//操作标志
            // Warehouse, place, stock and material codes are taken from whichever StockResult is
            // current: recommended, loaded or picked.
            json.put("wareCode",storageLocateBean.getWareCode());//仓库编码
            json.put("wareName",storageLocateBean.getWareName());//仓库名称
            json.put("placeCode",storageLocateBean.getPlaceCode());//储位编码
            json.put("stockStatus",storageLocateBean.getStockStatus());//库存状态
            json.put("stockType",storageLocateBean.getStockType());//库存类型
            json.put("materialSpec",storageLocateBean.getMaterialSpec());//产品规格编码
            json.put("materialOrigin",storageLocateBean.getMaterialOrigin());//产地编码
            json.put("patchNum",storageLocateBean.getPatchNum());//批号
            // A blank or whitespace-only supplier or ERP code is sent as an empty string.
            json.put("supplyCode",StringUtils.isTrimEmpty(storageLocateBean.getSupplyCode())?"":storageLocateBean.getSupplyCode());//供应商编号
            json.put("erpCode",StringUtils.isTrimEmpty(storageLocateBean.getErpCode())?"":storageLocateBean.getErpCode());//erp编号
            DataManager dataManager=new DataManager(this);
            final Observable<String> requestOrder=dataManager.loadPostJsonInfoWithJson("http://wms.example/a//api/wms/storeoutItem/locate",json.toString());
            requestOrder.subscribe(new HttpSubscriber<String>() {
                @Override
                public void onNext(String s) {
                    dialog.dismiss();
                    // Only the code and message of the reply are read; no data is parsed.
                    BaseResponse baseResponse=JSONObject.parseObject(s,BaseResponse.class);
                    if (baseResponse.getCode()==0) {
                        ToastUtils.showLong(baseResponse.getMsg());
                        // The shared holder that carried the picked place is cleared only after a
                        // successful save.
                        OverallFinal.getInstance().clear();
                        // RESULT_OK tells the calling screen that an entry was added or changed.
                        setResult(RESULT_OK);
                        finish();
                    }else {
                        // On failure the screen stays open with its input, so the user can adjust
                        // and save again.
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
            // A failure while building the body is only logged, and no request is sent.
            e.printStackTrace();
        }

    }
}
