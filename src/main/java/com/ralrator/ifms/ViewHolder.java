/*
 * Wraps one inflated row and caches its child views by id, so repeated binds skip findViewById.
 * get either inflates a new row and stores the holder in the row's tag, or takes the holder back
 * from a recycled row's tag, then records the position being bound. Each setter looks up a child
 * by id and returns the holder, so calls can be chained.
 */
package com.ralrator.ifms;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * CommonAdapter 的行视图缓存；getPosition 返回当前绑定的位置（行复用时更新）。
 */
public class ViewHolder {
    /**
     * Child views keyed by id, filled lazily on the first lookup of each id.
     */
    private final SparseArray<View> mViews = new SparseArray<>();
    private final View mConvertView;
    private int mPosition;

    private ViewHolder(Context context, ViewGroup parent, int layoutId) {
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // The tag is how get finds this holder again when the row comes back as convertView.
        mConvertView.setTag(this);
    }

    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        // A recycled convertView must carry a ViewHolder tag, which holds for rows this class
        // inflated.
        ViewHolder holder = convertView == null ? new ViewHolder(context, parent, layoutId) : (ViewHolder) convertView.getTag();
        holder.mPosition = position;
        return holder;
    }

    public View getConvertView() {
        return mConvertView;
    }

    public int getPosition() {
        return mPosition;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            // A null result is stored as well, but get(viewId) then returns null, so the search
            // repeats on the next call.
            mViews.put(viewId, view);
        }
        return (T) view;
    }

    public ViewHolder setText(int viewId, String text) {
        TextView tv = getView(viewId);
        tv.setText(text);
        return this;
    }

    public ViewHolder setVisible(int viewId, boolean visible) {
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public ViewHolder setBackgroundRes(int viewId, int backgroundRes) {
        getView(viewId).setBackgroundResource(backgroundRes);
        return this;
    }

    /** colorName 是 res/values 中的颜色名 */
    public ViewHolder setTextColor(int viewId, String colorName) {
        Context context = mConvertView.getContext();
        // getIdentifier returns 0 when the package has no color of that name.
        int color = context.getResources().getIdentifier(colorName, "color", context.getPackageName());
        TextView tv = getView(viewId);
        tv.setTextColor(context.getResources().getColor(color));
        return this;
    }

    public ViewHolder setTag(int viewId, Object tag) {
        getView(viewId).setTag(tag);
        return this;
    }

    public ViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
        return this;
    }
}
