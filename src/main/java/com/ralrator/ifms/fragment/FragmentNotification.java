/*
 * Placeholder page whose whole view is one centered text label built in code, with no layout
 * resource, showing a no-messages notice.
 */
package com.ralrator.ifms.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * 消息页（底部第一个页签）
 */
public class FragmentNotification extends Fragment {
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getContext is non-null here because onCreateView runs only while the fragment is
        // attached.
        TextView empty = new TextView(getContext());
        empty.setGravity(Gravity.CENTER);
        empty.setText("暂无消息");
        return empty;
    }
}
