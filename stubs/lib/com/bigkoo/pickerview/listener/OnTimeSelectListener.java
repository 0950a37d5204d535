/*
 * Stand-in for the Android-PickerView library (not served by any registry): the members this app
 * calls, handing on to the platform's date dialog.
 */
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
