/*
 * Keeps a static reference to the running application, opens a named preference store and sets up
 * a Honeywell barcode reader without blocking startup. onCreate assigns mInstance and spUtils
 * before initBarcode, so getInstance() and spUtils can be used once onCreate has run. The reader
 * is created inside the AidcManager.create callback, so barcodeReader and manager stay null until
 * that callback has fired. attachBaseContext installs MultiDex before anything else touches the
 * application.
 */
package com.ralrator.ifms;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.blankj.utilcode.util.SPUtils;
import com.honeywell.aidc.AidcManager;
import com.honeywell.aidc.BarcodeReader;
import com.honeywell.aidc.UnsupportedPropertyException;

import java.util.HashMap;
import java.util.Map;

public class MyApplication extends MultiDexApplication {


    /**
     * Assigned in onCreate; getInstance returns null before that.
     */
    private static MyApplication mInstance;
    /**
     * Kept as a field after the create callback, because the barcode reader is built from it.
     */
    private AidcManager manager;
    /**扫码器*/    private BarcodeReader barcodeReader;



    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        // SplishActivity reads loginName and password from this store through
        // MyApplication.getInstance().spUtils.
        spUtils = SPUtils.getInstance("com.sanfeng.ifms");
        initBarcode();
    }

    /**
     * 本地文件存储 user
     */
    public SPUtils spUtils;


    public static synchronized MyApplication getInstance() {
        return mInstance;
    }

    /**
     * Returns null until the asynchronous callback in initBarcode has assigned the reader.
     */
    public BarcodeReader getBarCode(){
        return barcodeReader;
    }

    @Override
    public ApplicationInfo getApplicationInfo() {

        return super.getApplicationInfo();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs right after super.attachBaseContext so the secondary dex files load before
        // onCreate.
        MultiDex.install(this);
    }

    /**初始化Barcode*/
    public void initBarcode() {
        //AidcManager.create()为异步调用，所以必须等待AidcManager创建完毕才能获取到实例
        AidcManager.create(this, aidcManager -> {
            //获取AidcManager实例

            MyApplication.this.manager = aidcManager;

            //创建BarcodeReader实例

            MyApplication.this.barcodeReader = MyApplication.this.manager.createBarcodeReader();

            //设置trigger控制模式

            try {
                // The exception is swallowed so the decoder settings below are still applied on
                // readers without this property.
                barcodeReader.setProperty("TRIG_CONTROL_MODE", "autoControl");
            } catch (UnsupportedPropertyException e) {
                //不支持时忽略
            }
            // All decoder switches go into one map and are applied by a single setProperties call.
            Map<String, Object> properties = new HashMap<String, Object>();
            properties.put("DEC_CODE128_ENABLED", true);          //一维码
            properties.put("DEC_GS1_128_ENABLED", true);          //一维码，支持 code 128
            properties.put("DEC_QR_ENABLED", true);         //二维码
            properties.put("DEC_CODE39_ENABLED", true);        //一维码
            properties.put("DEC_DATAMATRIX_ENABLED", true);    //二维码
            properties.put("DEC_UPCA_ENABLE", true);    //一维码
            properties.put("DEC_EAN13_ENABLED", false);//一维码
            properties.put("DEC_AZTEC_ENABLED", false);  //二维码
            properties.put("DEC_CODABAR_ENABLED", false); //一维码
            properties.put("DEC_I25_ENABLED", false); // 一维码
            properties.put("DEC_PDF417_ENABLED", false);         //二维码
            // Code 39 symbols are read up to a length of 10.
            properties.put("DEC_CODE39_MAX_LENGTH", 10);       //设置Code39码制的最长识别长度
            properties.put("DEC_WINDOW_MODE", true);  //设置窗口模式
            properties.put("NTF_BAD_READ_ENABLED", true); //当读取错误时，开启通知。在 BarcodeReader.BadReadListener 中可以获取通知
            properties.put("DPR_LAUNCH_BROWSER", false);         //这个是识别到二维码后禁止跳转到浏览器打开

            barcodeReader.setProperties(properties);
        });
    }

}
