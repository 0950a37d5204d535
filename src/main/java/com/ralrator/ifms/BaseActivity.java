/*
 * Base activity shared by the app's screens: it installs one of two custom action bar layouts and
 * keeps their views in public fields, asks for runtime permissions, shows a list chooser dialog
 * and runs an image picker grid backed by ImagePickerAdapter. Picked images come back through
 * onActivityResult under the request code openGallery uses. Every touch-down passes through
 * dispatchTouchEvent, which uses the timestamp shared with isClick to drop presses arriving within
 * 800 ms of the last accepted one.
 */
package com.ralrator.ifms;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.UtilsTransActivity;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.ralrator.ifms.image.GlideEngine;
import com.ralrator.ifms.image.ImageDisplayActivity;
import com.ralrator.ifms.image.ImagePickerAdapter;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends AppCompatActivity {
    /**
     * Passed to ImageDisplayActivity as the "local" extra when an image is previewed; subclasses
     * can change it before the grid is tapped.
     */
    public boolean local = true;
    private GridView _imageGrid;
    public ImagePickerAdapter<String> _adapter;
    public TextView title;
    public TextView tvLeft;
    public TextView tvRight;
    public View add;
    public View scan;
    public View back;
    private AlertDialog sortDialog;
    public CallBack callBack;
    /**
     * Default labels for showSelectDialog; each call replaces them with the items it is given.
     */
    public String[] select_items = {
            "拍照",
            "本地照片"
    };
    private static final int REQUEST_CODE_PICK_IMAGE = 1000;
    private static final int IMAGE_SIZE_MAX = 5;//选择图片最大数量

    /**
     * 设置actionbar图标和中文
     */
    public void setCustomActionBar() {
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View mActionBarView = LayoutInflater.from(this).inflate(R.layout.actionbar_layout, null);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setCustomView(mActionBarView, lp);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        // These lookups come after setCustomView so the views of the just-attached bar layout can
        // be found; title is only filled with the app name in debug builds.
        back = findViewById(R.id.icon_left);
        add = findViewById(R.id.icon_right2);
        scan = findViewById(R.id.icon_right);
        title = findViewById(R.id.title);
        if (AppUtils.isAppDebug())
        title.setText(R.string.app_name);
        back.setOnClickListener(v -> finish());
    }

    /**
     * 设置actionbar  2个图标和中文
     */
    public void setSelectedActionBar() {
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View mActionBarView = LayoutInflater.from(this).inflate(R.layout.actionbar_two_layout, null);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setCustomView(mActionBarView, lp);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        // This layout has no title lookup, so the title field is left untouched here.
        back = findViewById(R.id.icon_left);
        tvLeft = findViewById(R.id.tv_seg_left);
        tvRight = findViewById(R.id.tv_seg_right);
        back.setOnClickListener(v -> finish());
    }

    /**
     * Overloads Activity.setTitle for String arguments and writes to the custom bar's title view,
     * so setCustomActionBar must have run first.
     */
    public void setTitle(String title2) {
        this.title.setText(title2);
    }

    //检查app权限
    public void checkPermission(final String permission) {
        // Does nothing when already granted. If the user denies without choosing never to be asked
        // again, onDenied calls this method again, so the request repeats until it is granted or
        // denied forever.
        if (!PermissionUtils.isGranted(permission)) {
            PermissionUtils.permission(permission).rationale(new PermissionUtils.OnRationaleListener() {
                @Override
                public void rationale(@NonNull UtilsTransActivity activity, @NonNull ShouldRequest shouldRequest) {
                    shouldRequest.again(true);
                }
            }).callback(new PermissionUtils.FullCallback() {
                @Override
                public void onGranted(List<String> permissionsGranted) {
                }

                @Override
                public void onDenied(List<String> permissionsDeniedForever,
                                     List<String> permissionsDenied) {
                    ToastUtils.showLong("已拒绝");
                    if (permissionsDeniedForever.isEmpty()) {
                        checkPermission(permission);
                    }
                }
            }).request();
        }
    }

    /**
     * 弹出拍照，本地照片选择框
     *
     * @param title
     * @param items
     * @param callBack
     */
    public void showSelectDialog(String title, String[] items, CallBack callBack) {
        // Both fields are overwritten on each call, so the click handler reports against the
        // latest items and callback.
        this.select_items = items;
        this.callBack = callBack;
        //创建警告对话框
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setTitle(title);
        alertBuilder.setItems(select_items, new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        BaseActivity.this.callBack.onCall(which, select_items[which]);
                        sortDialog.dismiss();
                    }
                });
        sortDialog = alertBuilder.create();
        sortDialog.show();
    }

    /**
     * Needs a layout containing R.id.grid; call after setContentView and before any picker result
     * arrives, since onActivityResult writes into the adapter created here.
     */
    public void _initImagePicker() {
        _imageGrid = findViewById(R.id.grid);
        _adapter = new ImagePickerAdapter<>(this);
        _adapter.setMax(IMAGE_SIZE_MAX);
        _adapter.setAddAble(true);
        _adapter.setDeleteAble(true);
        _imageGrid.setAdapter(_adapter);
        // Example with three images: positions 0 to 2 open the preview at that index and position
        // 3 opens the gallery; once five images are held the position check fails and the gallery
        // branch is not taken.
        _imageGrid.setOnItemClickListener((adapterView, view, i, l) -> {
            // the item after the last image is the "add" button
            if (i == _adapter.getPaths().size() && i < IMAGE_SIZE_MAX) {
                openGallery();
            } else {
                ArrayList<String> images = new ArrayList<>(_adapter.getPaths());
                startActivity(new Intent(BaseActivity.this, ImageDisplayActivity.class).putExtra("index", i).putStringArrayListExtra("images", images).putExtra("local", local));
            }
        });
    }

    private long exitTime;
    private static final int EXITTIME = 800;

    /**
     * Clicked fast,discarded this action
     *
     * @return return is quickly
     */
    public boolean isClick() {
        // Returns true and records the time only when more than 800 ms have passed since the last
        // accepted call; e.g. accepted at 1000 ms, a call at 1500 returns false and one at 1801
        // returns true. Rejected calls do not move the timestamp.
        if (System.currentTimeMillis() - exitTime > EXITTIME) {
            exitTime = System.currentTimeMillis();
            return true;
        }
        return false;
    }

    //选择器接口
    public interface CallBack {
        void onCall(int which, String value);
    }

    /**
     * Limits this pick to between one and five images and requests compressed copies; the result
     * returns to onActivityResult under PictureConfig.CHOOSE_REQUEST.
     */
    protected void openGallery() {
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(new GlideEngine())
                .maxSelectNum(5)
                .minSelectNum(1)
                .imageSpanCount(4)
                .selectionMode(PictureConfig.MULTIPLE)
                .compress(true)
                .cropCompressQuality(80)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            // 图片选择结果回调
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            for (LocalMedia media : selectList) {
                // Uses the compressed path, matching compress(true) in openGallery.
                _adapter.addPath(media.getCompressPath());
            }
            _adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only touch-down is filtered; a rejected down is consumed by returning true so no child
        // sees it, while later moves and ups still pass through.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (isClick()) {
                return super.dispatchTouchEvent(ev);
            } else {
                return true;
            }
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }
}
