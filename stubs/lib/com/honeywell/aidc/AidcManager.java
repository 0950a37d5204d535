/*
 * Stand-in for the Honeywell AIDC SDK (a barcode device's vendor library, not served by any registry).
 * Called members only. No scan engine is present here, so nothing is read from it.
 */
package com.honeywell.aidc;

import android.content.Context;

public final class AidcManager {
    public interface CreatedCallback {
        void onCreated(AidcManager manager);
    }

    private AidcManager() {
    }

    /** Creates the manager and hands it to the callback, as the SDK does once its service is bound. */
    public static void create(Context context, CreatedCallback callback) {
        callback.onCreated(new AidcManager());
    }

    public BarcodeReader createBarcodeReader() {
        return new BarcodeReader();
    }
}
