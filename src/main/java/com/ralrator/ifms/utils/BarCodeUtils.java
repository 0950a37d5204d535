/*
 * Wraps a Honeywell BarcodeReader that the application object supplies, and hands each decoded
 * barcode to an OnScanListener. registerScanListener must run first to store the activity,
 * listener and reader; onResume then claims the reader and attaches this object as barcode and
 * trigger listener, and onPause releases it and detaches. Each read is posted to the activity's UI
 * thread before the listener sees it. In keep mode (openScanKeep) every result re-arms the scanner
 * through openScan, until closeKeepScan clears the mode.
 */
package com.ralrator.ifms.utils;

import android.app.Activity;
import android.widget.Toast;

import com.honeywell.aidc.BarcodeFailureEvent;
import com.honeywell.aidc.BarcodeReadEvent;
import com.honeywell.aidc.BarcodeReader;
import com.honeywell.aidc.ScannerNotClaimedException;
import com.honeywell.aidc.ScannerUnavailableException;
import com.honeywell.aidc.TriggerStateChangeEvent;
import com.ralrator.ifms.MyApplication;

import java.io.UnsupportedEncodingException;

/**
*@Description honeywell扫码
*
*/
public class BarCodeUtils implements BarcodeReader.BarcodeListener, BarcodeReader.TriggerListener {

    /**
     * Set only by openScanKeep and cleared only by closeKeepScan; onBarcodeEvent reads it to
     * decide whether to restart decoding after a result.
     */
    private boolean needScan = false;

    /**
     * Clears keep mode and turns off aimer, light and decoding; reader exceptions are only logged,
     * so a failure leaves needScan false but the hardware state unknown.
     */
    public void closeKeepScan() {
        try {
            if (barcodeReader != null) {
                needScan = false;
                barcodeReader.aim(false);
                barcodeReader.light(false);
                barcodeReader.decode(false);
            }
        } catch (ScannerUnavailableException | ScannerNotClaimedException e) {
            T.d(e.toString());
        }
    }

    public void openScanKeep() {
        try {
            if (barcodeReader != null) {
                needScan = true;
                barcodeReader.aim(true);
                barcodeReader.light(true);
                barcodeReader.decode(true);
            }
        } catch (ScannerUnavailableException | ScannerNotClaimedException e) {
            T.d(e.toString());
        }
    }

    /**
     * One-shot scan: turns the hardware on without touching needScan, so no automatic restart
     * follows the result.
     */
    public void openScan() {
        try {
            if (barcodeReader != null) {
                barcodeReader.aim(true);
                barcodeReader.light(true);
                barcodeReader.decode(true);
            }
        } catch (ScannerUnavailableException | ScannerNotClaimedException e) {
            T.d(e.toString());
        }
    }

    /**
     * Stays null until registerScanListener, and every method that touches it does nothing while
     * it is null.
     */
    BarcodeReader barcodeReader = null;

    // 创建监听器接口
    public interface OnScanListener {
        void onResult(String code);
    }
    // 声明一个监听器实例
    OnScanListener scanListener = null;

    /**
     * Must be called before onResume, which needs barcodeReader, and before any read arrives,
     * since onBarcodeEvent posts through ctx and calls scanListener.
     */
    public void registerScanListener(Activity activity, OnScanListener listener) {
        scanListener = listener;
        ctx = activity;
        barcodeReader = ((MyApplication) activity.getApplication()).getBarCode();
    }

    public BarCodeUtils() {
    }

    @Override
    public void onBarcodeEvent(final BarcodeReadEvent barcodeReadEvent) {
        // The reader's callback is moved onto the activity's UI thread, so the listener and the
        // openScan restart run there.
        ctx.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Re-encodes the data as ISO-8859-1 bytes and decodes them as UTF-8, e.g. the
                    // two chars U+00C3 U+00A9 become bytes C3 A9 and then "é".
                    scanListener.onResult(new String(barcodeReadEvent.getBarcodeData().getBytes("ISO-8859-1"), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // In keep mode each delivered result immediately starts the next decode.
                if (needScan) {
                    openScan();
                }
            }
        });

    }

    @Override
    public void onFailureEvent(BarcodeFailureEvent barcodeFailureEvent) {
        T.d("扫码错误：" + barcodeFailureEvent.toString());
    }

    @Override
    public void onTriggerEvent(TriggerStateChangeEvent event) {
        T.d("onTriggerEvent===>>");
    }

    Activity ctx;


    /**
     * Releases the reader and detaches both listeners, undoing onResume; does nothing if
     * registerScanListener was never called.
     */
    public void onPause() {
        if (barcodeReader != null) {
            T.d("pause_code");
            barcodeReader.release();
            barcodeReader.removeBarcodeListener(this);
            barcodeReader.removeTriggerListener(this);
        }
    }

    public void onResume() {
        if (barcodeReader != null) {
            T.d("resume_code");
            try {
                // Claiming must succeed before the listeners are attached; if the scanner is
                // unavailable no listener is added and only a toast is shown.
                barcodeReader.claim();
                barcodeReader.addBarcodeListener(this);
                barcodeReader.addTriggerListener(this);
            } catch (ScannerUnavailableException e) {
                e.printStackTrace();
                Toast.makeText(ctx, "Scanner unavailable", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
