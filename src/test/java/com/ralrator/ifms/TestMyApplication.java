package com.ralrator.ifms;

import com.blankj.utilcode.util.Utils;

/**
 * Robolectric uses a class named Test + the manifest's application class. It creates no content
 * providers, so utilcodex's UtilsFileProvider never calls Utils.init: do it here, as the provider
 * would on a device (before Application.onCreate).
 */
public class TestMyApplication extends MyApplication {
    @Override
    public void onCreate() {
        Utils.init(this);
        super.onCreate();
    }
}
