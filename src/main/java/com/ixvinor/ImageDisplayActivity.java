/*
 * Shows a full-screen, swipeable gallery of the images listed in the launching Intent's "images"
 * string extra. onCreate reads the "local" flag, that list and the starting "index", then hands
 * the list to MyAdapter. MyAdapter builds one zoomable page per entry and loads it with Glide,
 * either from a local File or from a fixed server base address. onPageSelected keeps the "n/total"
 * counter in step with swipes, and tapping a photo closes the screen.
 */
package com.ixvinor;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixvinor.widgets.R;
import com.ixvinor.widgets.imageview.ZoomImageView;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

import qiu.niorgai.StatusBarCompat;

public class ImageDisplayActivity extends Activity implements ViewPager.OnPageChangeListener {

    /**
     * Set from the "local" extra in onCreate before the adapter exists; MyAdapter reads it on
     * every page to choose between a File and a server address.
     */
    private boolean fromLocalPath = false;

    public static class PhotoItem {
        public String image;
        public String thumb;
        public String text;
    }

    public class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated with attachToRoot false so the page can be added explicitly below, at index
            // 0, and returned as the key that isViewFromObject compares and destroyItem removes.
            View imageLayout = LayoutInflater.from(ImageDisplayActivity.this)
                    .inflate(R.layout.item_pic_display, container, false);
            final ZoomImageView img = imageLayout.findViewById(R.id.img);
            imageLayout.findViewById(R.id.bar);
            final String info = dataList.get(position);
            // Glide loads only when the view has no drawable yet; the entry is appended to the
            // server base address unless fromLocalPath is set.
            if (img.getDrawable() == null) {
                if (fromLocalPath) {
                    Glide.with(ImageDisplayActivity.this).load(new File(info))
                            .into(img);
                } else {
                    Glide.with(ImageDisplayActivity.this).load("http://203.0.113.1:8101/" + info)
                            .into(img);
                }
            }
            img.setBackgroundColor(getResources().getColor(R.color.black));
            // A tap anywhere on the photo finishes the Activity, closing the gallery.
            img.setOnPhotoTapListener(new ZoomImageView.OnPhotoTapListener() {

                @Override
                public void onPhotoTap(View view, float x, float y) {
                    finish();
                }
            });
            container.addView(imageLayout, 0);
            return imageLayout;
        }

    }

    private TextView txtText, indexText;
    private ViewPager viewPager;
    private List<String> dataList;
    MyAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_display);
        StatusBarCompat.setStatusBarColor(this, Color.BLACK);
        fromLocalPath = getIntent().getBooleanExtra("local", false);
        dataList = getIntent().getStringArrayListExtra("images");
        // With no list the screen stays blank: the views, adapter and page listener are never set
        // up, so onPageSelected can't run.
        if (dataList == null || dataList.size() == 0) {
            return;
        }

        txtText = findViewById(R.id.text);
        indexText = findViewById(R.id.index);
        viewPager = findViewById(R.id.viewPager);
        adapter = new MyAdapter();
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(this);
        int index = getIntent().getIntExtra("index", 0);
        viewPager.setCurrentItem(index);
        // The counter is one-based, so a starting index of 2 in a list of 5 shows "3/5".
        indexText.setText((index + 1) + "/" + dataList.size());
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        indexText.setText((1 + position) + "/" + dataList.size());
    }

}
