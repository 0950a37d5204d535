/*
 * Grid adapter for a list of picked images. It shows one cell per entry in paths, plus a trailing
 * add cell while adding is allowed and the list is below max. Entries starting with "/f" are
 * loaded from the server base URL and all others as local files, both with a grey placeholder and
 * error image. Each image cell has a delete button that removes its entry and refreshes the grid.
 * Callers add entries through addPath and read them back through getPaths, which returns the live
 * list.
 */
package com.ralrator.ifms.image;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ralrator.ifms.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImagePickerAdapter<T> extends BaseAdapter implements View.OnClickListener {


    private Activity context;
    private List<T> paths = new ArrayList<>();


    /**
     * Changing either flag calls notifyDataSetChanged, so the grid redraws with or without the
     * delete buttons and the add cell.
     */
    private boolean deleteAble = true;
    private boolean addAble = true;
    /**
     * Defaults to -1, so until setMax is called with a positive value, no add cell is ever shown;
     * setMax does not refresh the grid by itself.
     */
    private int max = -1;

    RequestOptions requestOptions;

    public ImagePickerAdapter(Activity context) {
        this.context = context;
        requestOptions = new RequestOptions();
        requestOptions.placeholder(R.drawable.default_img_grey);
        requestOptions.error(R.drawable.default_img_grey);
    }

    public void setDeleteAble(boolean deleteAble) {
        this.deleteAble = deleteAble;
        notifyDataSetChanged();
    }

    public void setAddAble(boolean addAble) {
        this.addAble = addAble;
        notifyDataSetChanged();
    }

    public void setMax(int max) {
        this.max = max;
    }

    public List<T> getPaths() {
        return paths;
    }

    public void addPath(T path) {
        paths.add(path);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Example: with max 3 and two paths, getCount returns three cells, the last being the add
        // cell; with three paths, only those three cells are counted.
        if (addAble && paths.size() < max) {
            return paths.size() + 1;
        } else {
            return paths.size();
        }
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater miner = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Cell views are reused through the ViewHolder stored in the tag, so every branch
            // below must reset the visibility of both the cell and its delete button.
            convertView = miner.inflate(R.layout.item_image_pick, null);
            holder.img = convertView.findViewById(R.id.image);
            holder.delete = convertView.findViewById(R.id.delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (position > paths.size()) {
            convertView.setVisibility(View.GONE);
        } else if (position == paths.size()) {
            holder.delete.setVisibility(View.INVISIBLE);
            Glide.with(context)
                    .setDefaultRequestOptions(requestOptions)
                    .load(R.drawable.post_add_red)
                    .into(holder.img);
            convertView.setVisibility(View.VISIBLE);
        } else {
            convertView.setVisibility(View.VISIBLE);
            holder.delete.setVisibility(View.VISIBLE);
            T path = paths.get(position);
            // Entries are read through toString, so T can be any type whose string form is either
            // a server path starting with "/f" or a local file path.
            if (path.toString().startsWith("/f")) {
                Glide.with(context)
                        .setDefaultRequestOptions(requestOptions)
                        .load("http://ifms.example/a" + path.toString())
                        .into(holder.img);
            } else {
                Glide.with(context)
                        .setDefaultRequestOptions(requestOptions)
                        .load(new File(path.toString()))
                        .into(holder.img);
            }
            holder.delete.setOnClickListener(this);
            // The tag carries the cell's position so onClick knows which entry to remove; it is
            // set again on every bind because a recycled view may now show another position.
            holder.delete.setTag(position);
            if (deleteAble) {
                holder.delete.setVisibility(View.VISIBLE);
            } else {
                holder.delete.setVisibility(View.GONE);
            }
        }
        return convertView;
    }


    @Override
    public void onClick(View v) {
        int position = (Integer) v.getTag();
        switch (v.getId()) {
            case R.id.delete:
                // Removing by int index shifts later entries down by one; the refresh that follows
                // rebinds the tags to the new positions.
                paths.remove(position);
                notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    static class ViewHolder {
        ImageView img;
        View delete;
    }

}
