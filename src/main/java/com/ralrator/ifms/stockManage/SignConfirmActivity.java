/*
 * Lets the user sign a stock-in notice on a signature pad and stores that signature on the server.
 * If the Intent carries a non-empty signFile, the previously stored signature is loaded into
 * down_sign. Pressing save runs addJpgSignatureToGallery, which writes the pad as a JPG to the
 * public Pictures directory and records the file in the path field. postImage then uploads that
 * file, and saveSign sends the returned server path with the notice id, finishing the activity on
 * success. The progress dialog is shown in postImage and dismissed at whichever step the chain
 * stops.
 */
package com.ralrator.ifms.stockManage;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.ixvinor.util.ProgressUtil;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.github.gcacace.signaturepad.views.SignaturePad;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.ralrator.ifms.BaseActivity;
import com.ralrator.ifms.R;
import com.ralrator.ifms.models.BaseResponse;
import com.ralrator.ifms.models.BaseResponseObject;
import com.ralrator.ifms.models.SignResponse;
import com.ralrator.ifms.net.DataManager;
import com.ralrator.ifms.net.HttpSubscriber;
import com.ralrator.ifms.net.UploadParam;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import rx.Observable;

public class SignConfirmActivity extends BaseActivity implements View.OnClickListener {
    private SignaturePad mSignaturePad;
    private TextView save, cancel, material;
    /**
     * The notice id from the Intent. It is shown in the header and sent as id to the sign-file
     * update.
     */
    private String id;
    private Dialog dialog;
    private ImageView down_sign;
    /**
     * Server-relative path of an earlier signature, or an empty string when there is none. The
     * caller must supply it, since initView calls equals on it.
     */
    private String signFile;
    /**
     * Absolute path of the last JPG written by saveBitmapToJPG. postImage uploads whatever file
     * this names.
     */
    private String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_confirm);
        setCustomActionBar();
        setTitle("签字确认");
        initView();
        // Saving the JPG writes into shared external storage, which needs the write permission
        // checked here.
        checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

    }


    private void initView() {
        add.setVisibility(View.INVISIBLE);
        scan.setVisibility(View.INVISIBLE);
        id = getIntent().getStringExtra("id");
        signFile = getIntent().getStringExtra("signFile");
        // Created once here and reused for every upload attempt.
        dialog = ProgressUtil.createDialog(SignConfirmActivity.this, "上传中...");
        material = findViewById(R.id.material);
        cancel = findViewById(R.id.cancel);
        cancel.setOnClickListener(this);
        save = findViewById(R.id.save);
        save.setOnClickListener(this);
        material.setText("入库通知单:" + id);
        mSignaturePad = findViewById(R.id.sign);
        mSignaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onStartSigning() {
                // down_sign is assigned only when signFile is non-empty, so it can still be null
                // here.
                if (down_sign != null) {
                    down_sign.setVisibility(View.GONE);
                }
                ToastUtils.showLong("OnStartSigning");

            }

            @Override
            public void onSigned() {
                // Signing enables save and cancel, and clearing the pad disables them, so a save
                // cannot start from a pad that was just cleared.
                save.setEnabled(true);
                cancel.setEnabled(true);
            }

            @Override
            public void onClear() {
                save.setEnabled(false);
                cancel.setEnabled(false);
            }
        });
        if (!signFile.equals("")) {
            down_sign = findViewById(R.id.down_sign);
            // The stored relative path is appended to the fixed server address to form the image
            // URL.
            Glide.with(this).load("http://test.server.example/a:8087/" + signFile).into(down_sign);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel:
                // Also hides the earlier signature so only the new drawing remains visible.
                mSignaturePad.clear();
                if (down_sign != null) {
                    down_sign.setVisibility(View.GONE);
                }
                break;
            case R.id.save:
                Bitmap signatureBitmap = mSignaturePad.getSignatureBitmap();
                // The upload runs only after the local write succeeds, because postImage sends the
                // file named by path.
                if (addJpgSignatureToGallery(signatureBitmap)) {
                    ToastUtils.showLong("Signature saved into the Gallery");
                    postImage();
                } else {
                    ToastUtils.showLong("Unable to store the signature");
                }
                break;
        }
    }

    private void postImage() {
        dialog.show();
        ArrayList<UploadParam> fileList = new ArrayList<>();
        UploadParam uploadParam = new UploadParam();
        uploadParam.key = "file";
        uploadParam.value = path;
        fileList.add(uploadParam);
        DataManager dataManager = new DataManager(this);
        Observable<String> observable = dataManager.uploadFileWithDataBack("http://test.server.example/a//api/system/file/fileUpload",
                fileList, null);
        observable.subscribe(new HttpSubscriber<String>() {
            @Override
            public void onNext(String s) {
                BaseResponseObject<SignResponse> baseResponse = JSONObject.parseObject(s,
                        new TypeReference<BaseResponseObject<SignResponse>>() {
                        });
                if (baseResponse.getCode() == 0) {
                    // On success the dialog stays up, and saveSign dismisses it when the second
                    // request ends. On failure it is dismissed here.
                    saveSign(baseResponse.getData().getPath());
                } else {
                    dialog.dismiss();
                    ToastUtils.showLong(baseResponse.getMsg());
                }
            }

            @Override
            public void onError(Throwable e) {
                //请求失败
                dialog.dismiss();
                super.onError(e);
                ToastUtils.showLong(e.toString());
            }
        });
    }

    private void saveSign(String path) {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("signFile", path);
            DataManager dataManager = new DataManager(this);
            Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://test.server.example/a//api/wms/storein/updateSignFile", json.toString());
            observable.subscribe(new HttpSubscriber<String>() {

                @Override
                public void onNext(String s) {
                    dialog.dismiss();
                    BaseResponse baseResponse = JSONObject.parseObject(s, BaseResponse.class);
                    // Only code 0 closes the screen. Other codes show the message and leave the
                    // pad as it is, so the user can save again.
                    if (baseResponse.getCode() == 0) {
                        ToastUtils.showLong(baseResponse.getMsg());
                        SignConfirmActivity.this.finish();

                    } else {
                        ToastUtils.showLong(baseResponse.getMsg());
                    }

                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    dialog.dismiss();
                    ToastUtils.showLong(e.toString());
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    // Asks the media scanner to index the saved file
    private void scanMediaFile(File photo) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(photo);
        mediaScanIntent.setData(contentUri);
        sendBroadcast(mediaScanIntent);
    }


    // Method to create a JPG file, compress it, then add it to gallery
    public boolean addJpgSignatureToGallery(Bitmap signature) {
        boolean result = false;
        try {
            // The file name carries the current time in milliseconds, for example
            // Signature_<millis>.jpg under Pictures/SignaturePad, so each save writes a new file.
            File photo = new File(getAlbumStorageDir("SignaturePad"), String.format("Signature_%d.jpg", System.currentTimeMillis()));
            saveBitmapToJPG(signature, photo);
            scanMediaFile(photo);
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }


    // Method to save an image as a JPG on a white background and remember its path
    public void saveBitmapToJPG(Bitmap bitmap, File photo) throws IOException {
        // JPEG stores no alpha channel, so the pad bitmap is drawn over a white canvas of the same
        // size before it is compressed at quality 80.
        Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bitmap, 0, 0, null);
        OutputStream stream = new FileOutputStream(photo);
        newBitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
        stream.close();
        // Set only after the stream is written and closed, so path never names a file whose write
        // threw.
        path = photo.getAbsolutePath();
    }

    // Method to get the external storage directory
    public File getAlbumStorageDir(String albumName) {
        // Get the directory for the user's public pictures directory.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), albumName);
        // mkdirs also returns false when the directory already exists, so this message is logged
        // on every save after the first. The directory is returned either way.
        if (!file.mkdirs()) {
            Log.e("SignaturePad", "Directory not created");
        }
        return file;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the picture library's cached image files when the screen is destroyed.
        PictureFileUtils.deleteCacheDirFile(this, com.luck.picture.lib.config.PictureMimeType.ofImage());
    }

}
