/*
 * Full-screen image viewer. The launching intent supplies a list of image paths under "images", a
 * "local" flag and a starting "index", and a ViewPager shows one zoomable page per path. The inner
 * adapter builds the pages and loads each image with Glide, either from a file path or from the
 * server base URL plus the path. A page-change listener keeps a "current/total" counter in step,
 * and tapping a photo closes the activity.
 */
package com.ralrator.ifms.image;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixvinor.widgets.imageview.ZoomImageView;
import com.bumptech.glide.Glide;
import com.ralrator.ifms.R;

import java.io.File;
import java.util.List;

import qiu.niorgai.StatusBarCompat;

/**
 * 图片预览
 */
public class ImageDisplayActivity extends Activity implements ViewPager.OnPageChangeListener {
    /**
     * When true, the entries in dataList are local file paths; otherwise they are server-relative
     * paths appended to the base URL.
     */
    private boolean fromLocalPath = false;

    private List<String> dataList;


    private TextView txtText, indexText;

    private ViewPager viewPager;
    MyAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_display);


        StatusBarCompat.setStatusBarColor(this, Color.BLACK);
        fromLocalPath = getIntent().getBooleanExtra("local", false);
        dataList = getIntent().getStringArrayListExtra("images");
        // With no images, the activity stays on its bare layout and none of the pager setup below
        // runs.
        if (dataList == null || dataList.size() == 0) {
            return;
        }
        txtText = findViewById(R.id.text);
        indexText = findViewById(R.id.index);
        viewPager = findViewById(R.id.viewPager);
        adapter = new MyAdapter();
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(this);

        // The index extra is zero-based and defaults to 0, while the counter is one-based, so
        // index 2 of five images shows "3/5".
        int position = getIntent().getIntExtra("index", 0);
        viewPager.setCurrentItem(position);
        indexText.setText((position + 1) + "/" + dataList.size());
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int position) {
        indexText.setText((position + 1) + "/" + dataList.size());
    }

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
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page layout itself as the key object, so an identity
            // comparison is enough.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            // The pager calls this for pages it drops, and the page view is removed from the
            // container here.
            container.removeView((View) object);
        }

        @SuppressWarnings("deprecation")
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View imageLayout = LayoutInflater.from(ImageDisplayActivity.this).inflate(R.layout.item_pic_display, container, false);
            final ZoomImageView imageView = imageLayout.findViewById(R.id.img);
            final View loadingBar = imageLayout.findViewById(R.id.bar);
            String item = dataList.get(position);

            // The layout is freshly inflated on each call, so this is normally empty, and Glide
            // starts a load for every page created.
            if (imageView.getDrawable() == null) {
                if (fromLocalPath) {
                    Glide.with(ImageDisplayActivity.this)
                            .load(new File(item))
                            .into(imageView);
                } else {
                    Glide.with(ImageDisplayActivity.this)
                            .load("http://ifms.example/a" + item)
                            .into(imageView);
                }
            }
            imageView.setBackgroundColor(getResources().getColor(R.color.black));

            // Any tap on the photo closes the viewer.
            imageView.setOnPhotoTapListener((view, x, y) -> finish());
            container.addView(imageLayout, 0);
            return imageLayout;
        }

    }

}
