/*
 * Started service that registers a listener for location updates through LocationManager and posts
 * each fix as JSON to the track upload endpoint. Uploads happen only when the stored isUpload flag
 * is "true" and a real token is stored. Fixes that arrive while logged out or with uploading off
 * are dropped. The listener is registered on each start command and removed in onDestroy, and the
 * service cannot be bound.
 */
package com.tordetix.xiaobumall.frame.systemService.loaction.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.tordetix.xiaobumall.custom.config.Config;
import com.tordetix.xiaobumall.frame.interact.net.NetWork;
import com.tordetix.xiaobumall.frame.util.SimpleStore;
import com.tordetix.xiaobumall.frame.util.location.LocationManager;
import com.tordetix.xiaobumall.frame.util.location.inteface.MyLocationListener;

import org.json.JSONException;
import org.json.JSONObject;


import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 定位服务：登录且需要上传（isUpload）时把每次定位上传到轨迹接口
 */
public class LocationService extends Service {
    private static final String TAG = "[from:LocationService]";

    private final MyLocationListener listener = new MyLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            String token = SimpleStore.getData("token");
            // An empty, null or "0" token counts as logged out; isEmpty also covers null, so
            // equals is never called on null.
            if (!"true".equals(SimpleStore.getData("isUpload")) || TextUtils.isEmpty(token) || token.equals("0")) {
                return;
            }
            try {
                JSONObject json = new JSONObject();
                json.put("token", token);
                json.put("username", SimpleStore.getData("username"));
                json.put("latitude", location.getLatitude());
                json.put("longitude", location.getLongitude());
                json.put("time", location.getTime());
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());
                // enqueue runs the request asynchronously on OkHttp's threads, and the outcome is
                // only logged.
                NetWork.helloService(Config.target_base_url + "/").uploadBDLocation(body).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        Log.i(TAG, "位置上传：" + response.code());
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Log.e(TAG, "位置上传失败：" + t);
                    }
                });
            } catch (JSONException e) {
                Log.e(TAG, "位置数据错误", e);
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LocationManager.startLocation(LocationManager.getOption1(), listener);
        // START_STICKY asks the system to recreate the service after it is killed and call
        // onStartCommand again with a null intent, which this method does not read.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Passes the same listener instance given to startLocation so that exactly this
        // subscription is removed.
        LocationManager.stopLocation(listener);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
