/*
 * A grid of bitmaps ending in an "add" button tile, capped at maxImageNum cells. The inner adapter
 * keeps an item list whose last entry is the add tile while the grid isn't full. addImage inserts
 * new bitmaps just before that tile and drops the last cell once the cap is exceeded. removeImage
 * appends a new add tile when none remains. Taps go to an OnCustomClick listener, as onAddBtn for
 * the add tile or onItemClick with a position, and getBitmapList returns the picked bitmaps
 * without the add tile.
 */
package com.ixvinor.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class MultiImageView extends GridView {
    private static final String TAG = "MultiImageView";
    private Activity mActivity = null;

    private DynamicImageAreaAdapter mAdapter = null;
    private int maxImageNum = 5;

    private OnCustomClick listener = null;

    public MultiImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The adapter is created only for an Activity context; for any other context mAdapter
        // stays null.
        if (context instanceof Activity) {
            mActivity = (Activity) context;
            mAdapter = new DynamicImageAreaAdapter();
            this.setAdapter(mAdapter);
        }
    }

    public MultiImageView(Fragment fragment, AttributeSet attrs) {
        super(fragment.getActivity(), attrs);
        mActivity = fragment.getActivity();
        // A fragment not yet attached yields no Activity, so the view is left without an adapter.
        if (null == mActivity) {
            Log.e(TAG, "传入的fragment未绑定到activity.");
            return;
        }
        mAdapter = new DynamicImageAreaAdapter();
        this.setAdapter(mAdapter);
    }

    private class DynamicImageAreaAdapter extends BaseAdapter {
        private List<Item> mDataList = new ArrayList<Item>();

        /**
         * Constructor
         */
        private DynamicImageAreaAdapter() {
            // The list starts with just the add tile, decoded from a drawable resource.
            Item item = new Item(BitmapFactory.decodeResource(mActivity.getResources(),
                    R.drawable.addbutton), true);
            mDataList.add(item);
        }

        public void addImage(Bitmap bitmap) {
            if (null == bitmap) return;

            int size = mDataList.size();
            // Inserts at size - 1, just before the last entry, which is the add tile while the
            // grid isn't full. Example with maxImageNum 5: [add] becomes [img, add]; with four
            // images plus the add tile (size 5), a fifth image makes six entries and the last one,
            // the add tile, is removed, leaving five images.
            if (size <= maxImageNum) {
                Item item = new Item(bitmap, false);
                mDataList.add(size - 1, item);

                if (mDataList.size() > maxImageNum) {
                    mDataList.remove(mDataList.size() - 1);
                }
            }
            this.notifyDataSetChanged();
        }

        public void replaceImage(int pos, Bitmap bitmap) {
            Item item = mDataList.get(pos);
            item.bitmap = bitmap;
            this.notifyDataSetChanged();
        }

        public void removeImage(int pos) {
            mDataList.remove(pos);

            // Scans for an add tile because the removed entry may have been that tile, or the grid
            // may have been full without one. Removing one image from a full grid of five
            // therefore brings the add tile back at the end.
            boolean hasAdd = false;
            for (Item item : mDataList) {
                if (item.isAdd) hasAdd = true;
            }
            if (hasAdd == false) {
                Item item = new Item(BitmapFactory.decodeResource(mActivity.getResources(),
                        R.drawable.addbutton), true);
                mDataList.add(item);
            }

            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mDataList.size();
        }

        @Override
        public Item getItem(int position) {
            return mDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Item item;
            ViewHolder holder;
            if (null == convertView) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mActivity).inflate(
                        R.layout.multi_imageview_item, null);
                holder.iv = convertView.findViewById(R.id.icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            item = mDataList.get(position);

            holder.iv.setImageBitmap(item.bitmap);

            // A fresh listener on each bind captures this row's item and position, so recycled
            // views report the cell they now show; with no listener set, taps do nothing.
            holder.iv.setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View v) {
                    if(item.isAdd){
                        if(null != listener){
                            listener.onAddBtn(v);
                        }
                    }else{
                        if(null != listener){
                            listener.onItemClick(v, position);
                        }
                    }
                }
            });
            return convertView;
        }
    }

    private class Item {
        boolean isAdd = false;
        Bitmap bitmap = null;

        public Item(Bitmap bitmap, boolean isAdd) {
            this.bitmap = bitmap;
            this.isAdd = isAdd;
        }
    }

    private class ViewHolder {
        ImageView iv = null;
    }

    public interface OnCustomClick{
        public void onAddBtn(View v);
        public void onItemClick(View v, int position);
    }

    public int getMaxImageNum() {
        return maxImageNum;
    }

    public void setMaxImageNum(int maxImageNum) {
        // Only limits later addImage calls; entries already in the grid are kept.
        this.maxImageNum = maxImageNum;
    }

    public void addImage(Bitmap bitmap){
        if(null == bitmap){
            Log.w(TAG, "传入的Bitmap为空");
            return;
        }else{
            mAdapter.addImage(bitmap);
            return;
        }
    }

    public void replaceImg(int pos, Bitmap bitmap){
        // A null bitmap is ignored, leaving the cell unchanged.
        if(null != bitmap){
            mAdapter.replaceImage(pos, bitmap);
        }
    }

    public void removeImage(int pos){
        mAdapter.removeImage(pos);
    }

    public List<Bitmap> getBitmapList(){
        List<Bitmap> list = new ArrayList<Bitmap>();
        List<Item> data = mAdapter.mDataList;
        // Keeps grid order and skips the add tile.
        for(Item item : data){
            if(!item.isAdd){
                list.add(item.bitmap);
            }
        }
        return list;
    }

    public void setOnCustomClick(OnCustomClick listener){
        this.listener = listener;
    }
}
