/*
 * Backs a grid of picked images, held as generic items whose toString() gives a path, plus an
 * optional trailing "add" tile. Callers feed items through addPath and read them back with
 * getPaths. setAddAble, setDeleteAble and setMax decide whether the add tile and the delete
 * buttons appear. getView draws the images first and the add tile at position paths.size(),
 * loading each with Glide using shared placeholder options. A tap on a delete button removes the
 * item at that button's tagged position and redraws the grid.
 */
package com.ixvinor.image_picker;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixvinor.widgets.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImagePickerAdapter<T> extends BaseAdapter implements View.OnClickListener {

    private Activity context;
    RequestOptions requestOptions;


    public ImagePickerAdapter(Activity context) {
        this.context = context;
        requestOptions = new RequestOptions();
        // The loading placeholder and the error image are the same grey drawable, applied as
        // default options to every Glide load in getView.
        requestOptions.placeholder(R.drawable.default_img_grey);
        requestOptions.error(R.drawable.default_img_grey);

    }

    private List<T> paths = new ArrayList<T>();
    private boolean deleteAble = true;
    private boolean addAble = true;
    /**
     * With the default of -1 there is no add tile until setMax is called, because getCount
     * requires paths.size() < max.
     */
    private int max = -1;

    public void setDeleteAble(boolean deleteAble) {
        this.deleteAble = deleteAble;
        notifyDataSetChanged();
    }

    public void setAddAble(boolean addAble) {
        this.addAble = addAble;
        notifyDataSetChanged();
    }

    /**
     * Doesn't redraw; the new limit shows on the next notifyDataSetChanged.
     */
    public void setMax(int max) {
        this.max = max;
    }

    public List<T> getPaths() {
        return paths;
    }

    public void addPath(T t) {
        paths.add(t);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Example: max 9 with 3 paths gives 4 cells, the fourth being the add tile; with 9 paths,
        // or with addAble false, only the images are counted.
        if (addAble && paths.size() < max)
            return paths.size() + 1;
        return paths.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (null == view) {
            holder = new ViewHolder();
            LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflate.inflate(R.layout.item_image_pick, null);
            holder.img = view.findViewById(R.id.image);
            holder.delete = view.findViewById(R.id.delete);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        if (position > paths.size()) {
            view.setVisibility(View.GONE);
            return view;
        } else if (position == paths.size()) {
            holder.delete.setVisibility(View.INVISIBLE);
            Glide.with(context)
                    .setDefaultRequestOptions(requestOptions)
                    .load(R.drawable.post_add_red)
                    .into(holder.img);
            view.setVisibility(View.VISIBLE);
            return view;
        } else {
            view.setVisibility(View.VISIBLE);
            holder.delete.setVisibility(View.VISIBLE);
            T t = paths.get(position);

            // Values starting with "file" are appended to a fixed server base address; any other
            // value is read as a local file path.
            if (t.toString().startsWith("file")) {
                Glide.with(context)
                        .setDefaultRequestOptions(requestOptions)
                        .load("http://203.0.113.1:8101/" + t.toString())
                        .into(holder.img);
            } else {
                Glide.with(context)
                        .setDefaultRequestOptions(requestOptions)
                        .load(new File(t.toString()))
                        .into(holder.img);
            }

            holder.delete.setOnClickListener(this);
            // The tag is rewritten on every bind so that a recycled view deletes the position it
            // now shows; onClick reads it back.
            holder.delete.setTag(position);

            if (deleteAble) {
                holder.delete.setVisibility(View.VISIBLE);
            } else {
                holder.delete.setVisibility(View.GONE);
            }
            return view;
        }
    }

    @Override
    public void onClick(View v) {
        int position = (int) v.getTag();
        if (v.getId() == R.id.delete) {
            // Removes by index, shifting later items down one; the rebuilt grid then reassigns
            // every tag.
            paths.remove(position);
            notifyDataSetChanged();
        }

    }

    static class ViewHolder {
        ImageView img;
        View delete;
    }

}
