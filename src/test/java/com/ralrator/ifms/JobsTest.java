package com.ralrator.ifms;

import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import device.Device;

/** What every job test shares: a fresh install, the backend stand-in and the device that drives the app. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobsTest {
    protected Backend backend;
    protected Device device;

    @Before
    public void start() throws Exception {
        Ui.freshInstall();
        backend = Backend.startAsProxy();
        device = new Device();
    }

    @After
    public void stop() {
        backend.stop();
    }

    protected static void assertShows(String screen, String... texts) {
        for (String text : texts) {
            assertTrue("expected " + text + " in\n" + screen, screen.contains(text));
        }
    }

    /** Runs each command and returns the last screen. */
    protected String act(String... commands) throws Exception {
        String screen = null;
        for (String command : commands) {
            screen = device.act(command);
        }
        return screen;
    }

    /** The server's row of a collection whose field has the value, or null. */
    protected JSONObject row(String collection, String field, String value) {
        JSONArray rows = backend.rows(collection);
        for (int i = 0; i < rows.size(); i++) {
            if (value.equals(rows.getJSONObject(i).getString(field))) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }

    /** The server's last row of a collection. */
    protected JSONObject last(String collection) {
        JSONArray rows = backend.rows(collection);
        return rows.getJSONObject(rows.size() - 1);
    }
}
