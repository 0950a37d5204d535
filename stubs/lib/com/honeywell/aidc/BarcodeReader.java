/*
 * Stand-in for the Honeywell AIDC SDK (a barcode device's vendor library, not served by any registry).
 * Called members only. No scan engine is present here, so nothing is read from it.
 */
package com.honeywell.aidc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BarcodeReader {
    public interface BarcodeListener {
        void onBarcodeEvent(BarcodeReadEvent event);

        void onFailureEvent(BarcodeFailureEvent event);
    }

    public interface TriggerListener {
        void onTriggerEvent(TriggerStateChangeEvent event);
    }

    private final Map<String, Object> properties = new HashMap<>();
    private final List<BarcodeListener> barcodeListeners = new ArrayList<>();
    private final List<TriggerListener> triggerListeners = new ArrayList<>();
    private boolean claimed;

    BarcodeReader() {
    }

    public void setProperty(String key, String value) throws UnsupportedPropertyException {
        properties.put(key, value);
    }

    public void setProperties(Map<String, Object> map) {
        properties.putAll(map);
    }

    public void claim() throws ScannerUnavailableException {
        claimed = true;
    }

    public void release() {
        claimed = false;
    }

    private void checkClaimed() throws ScannerNotClaimedException {
        if (!claimed) {
            throw new ScannerNotClaimedException("reader not claimed");
        }
    }

    /**
     * Only the claim is checked here, while the SDK's aim, light and decode switch the scanner's
     * aimer, illumination and decoding.
     */
    public void aim(boolean on) throws ScannerUnavailableException, ScannerNotClaimedException {
        checkClaimed();
    }

    public void light(boolean on) throws ScannerUnavailableException, ScannerNotClaimedException {
        checkClaimed();
    }

    public void decode(boolean on) throws ScannerUnavailableException, ScannerNotClaimedException {
        checkClaimed();
    }

    /**
     * Listeners are kept, but this stub never calls them, while the SDK sends them scan events.
     */
    public void addBarcodeListener(BarcodeListener listener) {
        barcodeListeners.add(listener);
    }

    public void removeBarcodeListener(BarcodeListener listener) {
        barcodeListeners.remove(listener);
    }

    public void addTriggerListener(TriggerListener listener) {
        triggerListeners.add(listener);
    }

    public void removeTriggerListener(TriggerListener listener) {
        triggerListeners.remove(listener);
    }
}
