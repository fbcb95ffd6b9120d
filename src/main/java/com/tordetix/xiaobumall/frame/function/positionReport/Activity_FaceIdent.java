/*
 * Screen with no layout of its own that chains three steps. It launches the camera on creation,
 * uploads the photo when the camera returns, and after a successful upload starts the location
 * service. It finishes once the service start reports completion. A cancelled capture, a missing
 * file or a failed upload also finishes it, and upload failures show a toast. The upload runs on a
 * new thread, and results return to the main thread for the toasts and finish.
 */
package com.tordetix.xiaobumall.frame.function.positionReport;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.tordetix.xiaobumall.custom.config.Config;
import com.tordetix.xiaobumall.frame.home.main.base.BaseActivity;
import com.tordetix.xiaobumall.frame.interact.net.NetWork;
import com.tordetix.xiaobumall.frame.util.ToastUtil;
import com.tordetix.xiaobumall.frame.util.location.LocationManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

import okhttp3.ResponseBody;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 位置上报：拍摄人脸照片（extra "Camera" 为1时前置摄像头）并上传，然后开启定位上报
 */
public class Activity_FaceIdent extends BaseActivity {
    private static final int REQUEST_CAMERA = 1;
    private File photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The timestamp in the name gives each capture its own file in the app's external pictures
        // directory.
        photo = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "face" + System.currentTimeMillis() + ".jpg");
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Passes the caller's "Camera" extra, defaulting to 0, unchanged to the camera app.
        camera.putExtra("android.intent.extras.CAMERA_FACING", getIntent().getIntExtra("Camera", 0));
        // The camera app writes into photo through a FileProvider content URI. The authority
        // string must match a provider the app declares, and the flag below grants write access to
        // that URI.
        camera.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.tordetix.xiaobumall", photo));
        camera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(camera, REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If the capture was cancelled or the camera wrote no file, the activity ends without
        // uploading.
        if (resultCode != RESULT_OK || !photo.exists()) {
            finish();
            return;
        }
        NetWork.helloService("https://shop.example/static/")
                .uploadFile(Config.IMG_URLS[0], NetWork.fileToMultipartBody("application/octet-stream", "imgFile", photo))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        uploadFailed();
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            // Only a status of "0" counts as success. Any other status, a missing
                            // key, an unreadable body or invalid JSON ends in uploadFailed.
                            if (!"0".equals(new JSONObject(responseBody.string()).getString("status"))) {
                                uploadFailed();
                                return;
                            }
                        } catch (IOException | JSONException e) {
                            uploadFailed();
                            return;
                        }
                        // The activity stays open until the location service start calls complete.
                        LocationManager.startLocationService(Activity_FaceIdent.this, new LocationManager.permissionCB() {
                            @Override
                            public void complete() {
                                finish();
                            }
                        });
                    }
                });
    }

    private void uploadFailed() {
        ToastUtil.toast("照片上传失败");
        finish();
    }
}
