package com.ralrator.ifms;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import rx.Observable;

/** Waits, in bounded loops on the main looper, for replies that DataManager delivers there. */
public final class Ui {
    private Ui() {
    }

    /** Idles the main looper until the condition holds; fails after ten seconds. */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting on the main looper");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Robolectric keeps static state between tests in one sandbox: utilcodex's SPUtils caches its
     * preferences and UserSingle its user. Start each test from a fresh install.
     */
    public static void freshInstall() {
        com.ralrator.ifms.models.UserSingle.getInstance().clear();
        MyApplication.getInstance().spUtils.clear();
    }

    /** Starts the app on the device and logs in as the seeded user zhangsan; returns the main screen. */
    public static String signIn(device.Device device) throws Exception {
        device.launch();
        device.act("type et_login_name zhangsan");
        device.act("type et_password 123456");
        return device.act("tap 登录");
    }

    public static String await(Observable<String> observable) {
        AtomicReference<String> item = new AtomicReference<>();
        AtomicReference<Throwable> error = new AtomicReference<>();
        observable.subscribe(item::set, error::set);
        until(() -> item.get() != null || error.get() != null);
        if (error.get() != null) {
            throw new AssertionError(error.get());
        }
        return item.get();
    }

    public static Throwable awaitError(Observable<String> observable) {
        AtomicReference<Throwable> error = new AtomicReference<>();
        observable.subscribe(s -> { }, error::set);
        until(() -> error.get() != null);
        return error.get();
    }
}
