/*
 * Base adapter for list rows. getView reuses or inflates a row through ViewHolder, then hands it,
 * with the item at that position, to the subclass's convert. The adapter keeps the caller's list
 * by reference, so edits made outside and those made by addLast and remove share it. After editing
 * the list outside the adapter, the caller must call notifyDataSetChanged.
 */
package com.ralrator.ifms;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用列表适配器：保存并直接使用调用方传入的同一个 List，调用方改动后 notifyDataSetChanged 即可。
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
    protected Context mContext;
    protected List<T> mDatas;
    protected int mLayoutId;

    public CommonAdapter(Context context, List<T> datas, int layoutId) {
        this.mContext = context;
        this.mDatas = datas;
        this.mLayoutId = layoutId;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(mContext, convertView, parent, mLayoutId, position);
        convert(holder, getItem(position));
        return holder.getConvertView();
    }

    public abstract void convert(ViewHolder holder, T bean);

    public void addLast(T item) {
        mDatas.add(item);
        notifyDataSetChanged();
    }

    public void remove(int position) {
        // This is List.remove(int), so it removes by index. Each change through these helpers
        // triggers a redraw.
        mDatas.remove(position);
        notifyDataSetChanged();
    }
}
