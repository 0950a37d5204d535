/*
 * Collects one stock-in line for a manufacturing order and hands it back to the screen that opened
 * it. The item arrives through the OverallFinal singleton's getMode2, and optional rows are
 * switched on by the item's "Y" flags. Each row opens a picker activity, and the picker leaves its
 * choice in OverallFinal.getModel, which onActivityResult copies into the item and the view. save
 * validates the form, writes the remaining fields into the same item, stores it with setModel and
 * finishes with RESULT_OK.
 */
package com.ralrator.ifms.productManage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.TimePickerView;
import com.ixvinor.util.StringUtil;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.ralrator.ifms.BaseActivity;
import com.ralrator.ifms.R;
import com.ralrator.ifms.models.Dictionary;
import com.ralrator.ifms.models.SelectCustom;
import com.ralrator.ifms.models.Storage;
import com.ralrator.ifms.models.StoreInProduceItem;
import com.ralrator.ifms.select.SelectCustomActivity;
import com.ralrator.ifms.select.SelectDictionaryActivity;
import com.ralrator.ifms.select.SelectStorageActivity;
import com.ralrator.ifms.utils.MyStringUtils;
import com.ralrator.ifms.utils.OverallFinal;

import java.math.BigDecimal;

/**
 * 制造单入库作业增加明细
 */
public class AddMakeStockInOrderItemActivity extends BaseActivity implements View.OnClickListener{
	private TextView tvMaterialName;
	private TextView tvMaterialId;
	private TextView tvNoWorkNum;
	private EditText etNum;
	private TextView tvDate;//生产日期
	private TextView tvWeight;//包重
	private TextView tvShape;//形态
	private TextView tvPackage;//包装
	private TextView tvLogo;//标识
	private TextView tvVendorName;//原料厂商

	private TextView tvStorage;//仓库
	
	private TextView tvStockStatus;//库存状态
	

	private TextView tvCustomerName;//指定客户
	

	private EditText etStoreOutBatch;//发货批次

	private EditText etStoreInBatch;//入库批次

	
	/**
	 * Rebuilt on every tap of the date row; the selection callback dismisses the picker through
	 * this field.
	 */
	private TimePickerView pvTime;
	/**
	 * The object read from getMode2 in initView is edited in place and is the one passed to
	 * setModel in save.
	 */
	private StoreInProduceItem storeInProduceItem;
	/**
	 * Holds the most recent dictionary pick; every dictionary case in onActivityResult reassigns
	 * it.
	 */
	private Dictionary dictionary;
	private String supplyCode;//供货商代码
	private String wareCode;//仓库编码
	private String wareName; //仓库名称
	private String tobeTookNum;
	private String unit;
	private String material_id;
	private String material_name;
	private String company;
	private String bfree;
	private String operateFlag;
	private String weight;
	private String weightName;
	/**
	 * Request codes that tell onActivityResult which picker returned, so each value must differ
	 * from the others.
	 */
	private static final int SELECT_WARE=1000;
	private static final int SELECT_WEIGHT=1001;
	private static final int SELECT_SHAPE=1002;
	private static final int SELECT_PACKAGE=1003;
	private static final int SELECT_LOGO=1004;
	private static final int SELECT_VENDOR=1005;
	
	private static final int SELECT_CUSTOMER=1006;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_make_stock_in_order_item);
		setCustomActionBar();
		setTitle("入库作业");
		initView();
	}
	/**
	 * The item must already be stored in OverallFinal before this screen starts, because every
	 * flag check below dereferences it.
	 */
	private void initView() {
		// Both buttons come from BaseActivity's action bar and are hidden on this screen.
		add.setVisibility(View.INVISIBLE);
		scan.setVisibility(View.INVISIBLE);
		
		tvMaterialName=findViewById(R.id.tvMaterialName);//成品名称
		tvMaterialId=findViewById(R.id.tvMaterialId);//成品
		tvNoWorkNum=findViewById(R.id.tvNoWorkNum);//未做数量
		tvStorage=findViewById(R.id.tvStorage);//仓库
		tvWeight=findViewById(R.id.tvWeight);//包重
		tvShape=findViewById(R.id.tvShape);//形态
		tvPackage=findViewById(R.id.tvPackage);//包装
		tvLogo=findViewById(R.id.tvLogo);//标识
		tvVendorName=findViewById(R.id.tvVendorName);//原料厂商
		tvStockStatus=findViewById(R.id.tvStockStatus);//库存状态
		tvCustomerName=findViewById(R.id.tvCustomerName);//指定客户
		tvDate=findViewById(R.id.tvDate);//生产日期
		etNum=findViewById(R.id.etNum);//数量
		etStoreOutBatch=findViewById(R.id.etStoreOutBatch);//发货批次
		etStoreInBatch=findViewById(R.id.etStoreInBatch);//入库批次
		// The item comes through the shared singleton rather than the intent, while operateFlag
		// and company come as intent extras.
		storeInProduceItem=(StoreInProduceItem)OverallFinal.getInstance().getMode2();
		operateFlag=getIntent().getStringExtra("operateFlag");
		company=getIntent().getStringExtra("company");
		findViewById(R.id.btnCancel).setOnClickListener(this);
		findViewById(R.id.btnSave).setOnClickListener(this);
		
		findViewById(R.id.llWare).setOnClickListener(this);
		
		// "Y".equals keeps a null flag from throwing; a row gets its click listener and is made
		// visible only when its flag is "Y".
		if("Y".equals(storeInProduceItem.getIsWeight())) {
			findViewById(R.id.llWeight).setOnClickListener(this);
			findViewById(R.id.llWeight).setVisibility(View.VISIBLE);
			// The unconditional setText further down writes the same text again, using "" when the
			// name is null.
			tvWeight.setText(storeInProduceItem.getWeightName());
		}
		if("Y".equals(storeInProduceItem.getIsShape())) {
			findViewById(R.id.llShape).setOnClickListener(this);
			findViewById(R.id.llShape).setVisibility(View.VISIBLE);
		}
		
		if("Y".equals(storeInProduceItem.getIsPackage())) {
			findViewById(R.id.llPackage).setOnClickListener(this);
			findViewById(R.id.llPackage).setVisibility(View.VISIBLE);
		}
		if("Y".equals(storeInProduceItem.getIsLogo())) {
			findViewById(R.id.llLogo).setOnClickListener(this);
			findViewById(R.id.llLogo).setVisibility(View.VISIBLE);
		}
		
		if("Y".equals(storeInProduceItem.getIsVendor())) {
			findViewById(R.id.llVendor).setOnClickListener(this);
			findViewById(R.id.llVendor).setVisibility(View.VISIBLE);
		}
		
		if("Y".equals(storeInProduceItem.getIsReadyCustomer())) {
			findViewById(R.id.llCustomer).setOnClickListener(this);
			findViewById(R.id.llCustomer).setVisibility(View.VISIBLE);
		}
		
		// One flag controls both batch rows, and save then requires both of them to be filled.
		if("Y".equals(storeInProduceItem.getIsBatch())) {
			findViewById(R.id.llInBatch).setVisibility(View.VISIBLE);
			findViewById(R.id.llOutBatch).setVisibility(View.VISIBLE);
		}
		
		// Only the picker row depends on this flag; tvDate is still filled below and written back
		// in save either way.
		if("Y".equals(storeInProduceItem.getIsEffective())) {
			findViewById(R.id.llDate).setVisibility(View.VISIBLE);
			findViewById(R.id.llDate).setOnClickListener(this);
		}
		
		
		
		tvMaterialId.setText(MyStringUtils.isNull(storeInProduceItem.getMaterialId(),""));//成品
		tvMaterialName.setText(MyStringUtils.isNull(storeInProduceItem.getMaterialName(),""));//成品
		// A null able amount shows as "0".
		tvNoWorkNum.setText(MyStringUtils.isNull(storeInProduceItem.getAbleAmount(),"0"));//未做数量
		// With no stored production date, today's date in yyyy-MM-dd form is shown, and save keeps
		// it if the user never opens the picker.
		tvDate.setText(MyStringUtils.isNull(storeInProduceItem.getProduceDate(),StringUtil.getDateFormat("yyyy-MM-dd")));//生产日期
		tvWeight.setText(MyStringUtils.isNull(storeInProduceItem.getWeightName(),""));//包重
		tvShape.setText(MyStringUtils.isNull(storeInProduceItem.getShapeName(),""));//形态
		tvPackage.setText(MyStringUtils.isNull(storeInProduceItem.getPackageName(),""));//包装
		tvLogo.setText(MyStringUtils.isNull(storeInProduceItem.getLogoName(),""));//标识
		tvStockStatus.setText(MyStringUtils.isNull(storeInProduceItem.getStockStatusName(),""));//库存状态
		tvVendorName.setText(MyStringUtils.isNull(storeInProduceItem.getVendorName(),""));//原料厂商
		
		tvCustomerName.setText(MyStringUtils.isNull(storeInProduceItem.getCustomerName(),""));//指定客户
		
		etStoreInBatch.setText(MyStringUtils.isNull(storeInProduceItem.getInBatch(),""));//入库批次
		etStoreOutBatch.setText(MyStringUtils.isNull(storeInProduceItem.getOutBatch(),""));//发货批次
		
		// A non-empty operateFlag marks an edit, so storage and quantity are prefilled. A new item
		// starts with empty storage, which save rejects until a warehouse is picked.
		if(MyStringUtils.isNotEmpty(operateFlag)){ 
			tvStorage.setText(MyStringUtils.isNull(storeInProduceItem.getWareName(),""));//仓库
			etNum.setText(MyStringUtils.isNull(storeInProduceItem.getMaterialNum(),""));//数量
		}
	}
	/**
	 * A cancelled picker leaves the item and view untouched; on RESULT_OK the picker's choice is
	 * read from OverallFinal.getModel.
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case SELECT_WARE:
            	// Both the warehouse id and name go into the item so its data matches the label.
            	Storage bean = (Storage) OverallFinal.getInstance().getModel();
                tvStorage.setText(bean.getWarename());
            	storeInProduceItem.setWareCode(bean.getWareid());
            	storeInProduceItem.setWareName(bean.getWarename());
				break;
            // Weight keeps both value and label on the item; shape, package, logo and vendor below
            // store only the value, and their label lives only on screen.
            case SELECT_WEIGHT:
            	dictionary=(Dictionary) OverallFinal.getInstance().getModel();
            	tvWeight.setText(dictionary.getDictLabel());
            	storeInProduceItem.setWeight(dictionary.getDictValue());
            	storeInProduceItem.setWeightName(dictionary.getDictLabel());
            	break;
            case SELECT_SHAPE:
            	dictionary=(Dictionary) OverallFinal.getInstance().getModel();
            	tvShape.setText(dictionary.getDictLabel());
            	storeInProduceItem.setShape(dictionary.getDictValue());
            	break;
            case SELECT_PACKAGE:
            	dictionary=(Dictionary) OverallFinal.getInstance().getModel();
            	tvPackage.setText(dictionary.getDictLabel());
            	storeInProduceItem.setPackagecode(dictionary.getDictValue());
            	break;
            case SELECT_LOGO:
            	dictionary=(Dictionary) OverallFinal.getInstance().getModel();
            	tvLogo.setText(dictionary.getDictLabel());
            	storeInProduceItem.setLogo(dictionary.getDictValue());
            	break;
            case SELECT_VENDOR:
            	dictionary=(Dictionary) OverallFinal.getInstance().getModel();
            	tvVendorName.setText(dictionary.getDictLabel());
            	storeInProduceItem.setVendor(dictionary.getDictValue());
            	break;
            // The customer id is stored as the item's customer code, and its name is kept for
            // display.
            case SELECT_CUSTOMER:
            	SelectCustom customerBean = (SelectCustom) OverallFinal.getInstance().getModel();
            	tvCustomerName.setText(customerBean.getCustomerName());
            	storeInProduceItem.setCustomer(customerBean.getId());
            	storeInProduceItem.setCustomerName(customerBean.getCustomerName());
            	break;
            default:
                break;
            }

        }
    }
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCancel:
			this.finish();
			break;
		case R.id.btnSave:
			save();
			break;
		case R.id.llWare:
			// The company extra is forwarded as factoryCode, or "" when it was absent.
			startActivityForResult(new Intent(this,SelectStorageActivity.class).putExtra("factoryCode",MyStringUtils.isNull(company,"")), SELECT_WARE);
			break;
		case R.id.llWeight:
			// dictType chooses which dictionary list the shared picker loads, and title is passed
			// along with it.
			startActivityForResult(new Intent(this,SelectDictionaryActivity.class).putExtra("title","包重").putExtra("dictType","bd_material_weight"), SELECT_WEIGHT);
			break;
		case R.id.llShape:
			startActivityForResult(new Intent(this,SelectDictionaryActivity.class).putExtra("title","形态").putExtra("dictType","bd_material_shape"), SELECT_SHAPE);
			break;
		case R.id.llPackage:
			startActivityForResult(new Intent(this,SelectDictionaryActivity.class).putExtra("title","包装").putExtra("dictType","bd_material_package"), SELECT_PACKAGE);
			break;
		case R.id.llLogo:
			startActivityForResult(new Intent(this,SelectDictionaryActivity.class).putExtra("title","标识").putExtra("dictType","bd_material_logo"), SELECT_LOGO);
			break;
		case R.id.llVendor:
			startActivityForResult(new Intent(this,SelectDictionaryActivity.class).putExtra("title","原料厂商").putExtra("dictType","bd_material_vendor"), SELECT_VENDOR);
			break;
			
		case R.id.llCustomer:
			startActivityForResult(new Intent(this,SelectCustomActivity.class), SELECT_CUSTOMER);
			break;
		case R.id.llDate:
			// The soft keyboard, possibly open from the quantity or batch fields, is closed before
			// the picker appears.
			KeyboardUtils.hideSoftInput(this);
			// The lambda reads pvTime when a date is chosen, after the assignment below has
			// completed, so the field is set by then.
			pvTime = new TimePickerBuilder(this,(date,view)->{
				pvTime.dismiss();
				tvDate.setText(StringUtil.getDateFormat(date,"yyyy-MM-dd"));
			}).build();
			pvTime.show();
			break;
		default:
			break;
		}
		
		
	}
	/**
	 * The checks run in order, and the first failure shows a toast and returns before anything is
	 * written to the item.
	 */
	private void save() {
		// Storage is checked through the displayed text, which is filled either by the edit
		// prefill or by a warehouse pick.
		if(MyStringUtils.isEmpty(tvStorage.getText().toString())) {
    		ToastUtils.showLong("请选择仓库");
			return;
    	}
    	String takeNum=etNum.getText().toString().trim();
		if(MyStringUtils.isEmpty(takeNum)) {
    		ToastUtils.showLong("请填写数量");
			return;
    	}
		try {
			// compareTo ignores scale, so "0" and "0.00" are both rejected. Text such as "abc" or
			// "1,5" makes the BigDecimal constructor throw NumberFormatException, which is caught
			// below.
			if(new BigDecimal(takeNum).compareTo(BigDecimal.ZERO)==0) {
				ToastUtils.showLong("数量不能为0");
				return;
			}
		} catch (NumberFormatException e) {
			ToastUtils.showLong("数量格式不正确");
			return;
		}
		
		// Batch entry is checked only when the flag is "Y", matching the rows initView made
		// visible.
		if("Y".equals(storeInProduceItem.getIsBatch())) {//如果需要录入批次
			if(MyStringUtils.isEmpty(etStoreInBatch.getText().toString())) {
				ToastUtils.showLong("请填写入库批次");
				return;
			}

			if(MyStringUtils.isEmpty(etStoreOutBatch.getText().toString())) {
				ToastUtils.showLong("请填写发货批次");
				return;
			}
		}
		
		
		// The quantity is stored as the trimmed text, while the batch fields are stored untrimmed
		// even when their rows are hidden.
		storeInProduceItem.setMaterialNum(takeNum);//数量
		storeInProduceItem.setInBatch(etStoreInBatch.getText().toString());//入库批次
		storeInProduceItem.setOutBatch(etStoreOutBatch.getText().toString());//发货批次
		storeInProduceItem.setProduceDate(tvDate.getText().toString());//生产日期
		// The "save" operation flag is set only in edit mode, when operateFlag was supplied.
		if(MyStringUtils.isNotEmpty(operateFlag)) { 
			storeInProduceItem.setOperFlag("save");//标记为保存操作
		}
		// Replaces whatever the last picker left in getModel; the opening screen reads the item
		// from there after RESULT_OK.
		OverallFinal.getInstance().setModel(storeInProduceItem);
		setResult(RESULT_OK);
		finish();
	}
	
	
}
