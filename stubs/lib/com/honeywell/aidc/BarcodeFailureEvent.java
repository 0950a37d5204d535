/*
 * Stand-in for the Honeywell AIDC SDK (a barcode device's vendor library, not served by any registry).
 * Called members only. No scan engine is present here, so nothing is read from it.
 */
package com.honeywell.aidc;

public class BarcodeFailureEvent {
}
