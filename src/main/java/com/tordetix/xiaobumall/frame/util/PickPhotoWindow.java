/*
 * Returns the path of a JPEG file in the "capture" extra. The user chooses camera or album. The
 * camera writes straight into a new app file through a FileProvider URI, while an album pick is
 * copied into such a file. With the isCrop extra, the file then goes through the system crop
 * screen into another new file. The field photo carries the current file from each request into
 * onActivityResult.
 */
package com.tordetix.xiaobumall.frame.util;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.tordetix.xiaobumall.R;
import com.tordetix.xiaobumall.frame.home.main.base.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 拍照或从相册选取照片（isCrop为true时裁剪为正方形），结果extra "capture"为文件路径
 */
public class PickPhotoWindow extends BaseActivity implements View.OnClickListener {
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_ALBUM = 2;
    private static final int REQUEST_CROP = 3;
    /**
     * Set before each request. crop() replaces it, but only once a crop screen is known to handle
     * the request.
     */
    private File photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_photo);
        findViewById(R.id.btn_take_photo).setOnClickListener(this);
        findViewById(R.id.btn_album).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_take_photo:
                photo = newFile("photo");
                Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                camera.putExtra(MediaStore.EXTRA_OUTPUT, uriOf(photo));
                // Lets the camera app write through the content URI it is given.
                camera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivityForResult(camera, REQUEST_CAMERA);
                break;
            case R.id.btn_album:
                Intent album = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                album.setType("image/*");
                startActivityForResult(album, REQUEST_ALBUM);
                break;
            default:
                // The cancel button, or any other clicked view, only closes the screen.
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel or failure at any step closes the screen without setResult, so the caller
        // receives RESULT_CANCELED.
        if (resultCode != RESULT_OK) {
            finish();
            return;
        }
        if (requestCode == REQUEST_ALBUM) {
            // The picked content is copied into the app's own file, so the crop step and the
            // returned path both work on a plain file.
            photo = newFile("photo");
            try (InputStream in = getContentResolver().openInputStream(data.getData());
                 OutputStream out = new FileOutputStream(photo)) {
                byte[] buf = new byte[8192];
                for (int len; (len = in.read(buf)) != -1; ) {
                    out.write(buf, 0, len);
                }
            } catch (IOException e) {
                // If reading or writing fails, the screen shows a toast and closes with no result.
                ToastUtil.toast("读取照片失败");
                finish();
                return;
            }
        }
        // The crop runs at most once. It is skipped for the crop's own result, and when crop()
        // finds no handler the uncropped file is returned.
        if (requestCode != REQUEST_CROP && getIntent().getBooleanExtra("isCrop", false) && crop()) {
            return;
        }
        // After a crop, photo already points at the cropped file.
        setResult(RESULT_OK, new Intent().putExtra("capture", photo.getAbsolutePath()));
        finish();
    }

    /**
     * 系统裁剪；无应用响应时返回false
     */
    private boolean crop() {
        File cropped = newFile("crop");
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uriOf(photo), "image/*");
        intent.putExtra("crop", "true");
        // The crop uses a square 1:1 selection and scales the output to 300 by 300 pixels.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriOf(cropped));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // When no app handles the action, photo is left as it was, so the original file is
        // returned.
        if (intent.resolveActivity(getPackageManager()) == null) {
            return false;
        }
        photo = cropped;
        startActivityForResult(intent, REQUEST_CROP);
        return true;
    }

    private File newFile(String prefix) {
        // Files are named as the prefix plus the current milliseconds plus .jpg, inside the app's
        // external pictures folder.
        return new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), prefix + System.currentTimeMillis() + ".jpg");
    }

    private Uri uriOf(File file) {
        // The authority must match a FileProvider declared for the app that covers this folder;
        // otherwise getUriForFile throws IllegalArgumentException.
        return FileProvider.getUriForFile(this, "com.tordetix.xiaobumall", file);
    }

    @Override
    public void finish() {
        super.finish();
        // Every exit, including cancel, plays this exit animation with no enter animation.
        overridePendingTransition(0, R.anim.pick_photo_out_animi);
    }
}
