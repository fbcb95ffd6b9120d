/*
 * Shares one Baidu LocationClient among many callers. startup must run first: it builds the client
 * from the application context and registers MyListener. MyListener passes each BDLocation to
 * every callback held in the static receiver map. startLocation adds a callback and either starts
 * the client or asks it for a new fix. stopLocation removes a callback and stops the client once
 * none remain, while startLocationService checks permissions and GPS before launching
 * LocationService.
 */
package com.tordetix.xiaobumall.frame.util.location;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.tordetix.xiaobumall.app.MyApplication;
import com.tordetix.xiaobumall.frame.systemService.loaction.service.LocationService;
import com.tordetix.xiaobumall.frame.util.NetUtil;
import com.tordetix.xiaobumall.frame.util.PermissionUtils;
import com.tordetix.xiaobumall.frame.util.SimpleStore;
import com.tordetix.xiaobumall.frame.util.ToastUtil;
import com.tordetix.xiaobumall.frame.util.location.inteface.MyLocationListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 向外提供方法控制定位的开启于关闭
 * 只需要实现onReceiveLocation(BDLocation location)就可以得到需要的定位值了
 * 每次定位完毕后或即在定位过程中移动设备（手机等），BDLocation参数会发生变化，将变化后的BDLocation通过回调接口向外返回,具体参数见官方文档
 */

@SuppressWarnings("all")
public  class LocationManager {
    private static String TAG = "[from:LocationManager]";
    private static final String COORD_TYPE = "bd09ll";
    private static LocationClient mLocationClient = null;
    /**
     * Each callback is keyed by the decimal string of its hashCode, so one whose hashCode is 12345
     * is stored under "12345". Registering the same object twice keeps one entry, and two objects
     * with equal hash codes share a slot, the later replacing the earlier.
     */
    private static Map<String,MyLocationListener> receiver = new HashMap<>();
    private static MyListener listener = null;
    public static void startup() {
        mLocationClient = new LocationClient(MyApplication.getContext());
        listener = new MyListener();
        mLocationClient.registerLocationListener(listener);
    }


    public static void startLocation(LocationClientOption option, MyLocationListener callBack) {
        // Without startup the call only logs, so the callback is not stored either.
        if (mLocationClient == null) {
            Log.e(TAG, "定位服务未启动");
        }else{
            // A null option keeps whatever option the client already has.
            if(option != null){
                mLocationClient.setLocOption(option);
            }
            if (callBack != null)
                receiver.put(callBack.hashCode()+"", callBack);
            // A running client is asked for a fresh fix, and a stopped one is started with its
            // current option.
            if (mLocationClient.isStarted())
                mLocationClient.requestLocation();
            else
                mLocationClient.start();
        }

    }


    public static void stopLocation(MyLocationListener callBack) {
        if (mLocationClient == null) {
            Log.e(TAG, "定位服务未启动");
        } else {
            if (callBack != null)
                //因为是集合的形式，需要根据Listener的hashcode做为标识去一一注销
                receiver.remove(callBack.hashCode() + "");
            // The client stops only when no callback remains, so one caller leaving does not cut
            // off others. A null callback removes nothing but still stops the client if the map is
            // already empty.
            if (receiver.size() == 0)
                mLocationClient.stop();
        }
    }


    /**
     * 权限的回调
     */
    public interface permissionCB {
        void complete();
    }


    /**
     * 申请存储与定位权限，全部通过后判断GPS是否开启，开启则启动定位服务
     *
     * @param permissionCB 权限回调
     */
    public static void startLocationService(Activity activity, permissionCB permissionCB) {
        Log.e("准备开启权限", "啦啦啦");

        PermissionUtils.getPermission(activity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"}, new PermissionUtils.PermissionCallBack() {
            @Override
            public void complete(Map<String, Boolean> result, List<String> neverAgree) {
                if (PermissionUtils.isAllPass(result)) {
                    // Both GPS-off branches show the same toast whatever the stored
                    // isForceLocation flag holds, so the service starts only when every permission
                    // is granted and GPS is on.
                    if (NetUtil.getGpsStatu(MyApplication.getContext()) == false && "1".equals(SimpleStore.getData("isForceLocation"))){
                        ToastUtil.toast("需要开启GPS开关哦");
                    }else if(NetUtil.getGpsStatu(MyApplication.getContext()) == false){
                        //如果没开启GPS开关，GPS定位提供者可能就不会有回调，导致获取不到位置，所以提示用户开启
                        ToastUtil.toast("需要开启GPS开关哦");
                    }else{
                        ToastUtil.toast("开启定位");
                        Intent intents = new Intent(MyApplication.getContext(), LocationService.class);
                        activity.startService(intents);
                    }

                }

                // This runs after every permission result, granted or not, so permissionCB must
                // not be null.
                permissionCB.complete();
            }
        });
    }

    public static class MyListener extends BDAbstractLocationListener {

        @Override
        public void onReceiveLocation(final BDLocation location) {
            //把定位结果分发给所有已注册的回调
            for (String th1 : receiver.keySet()) {
                // The map must not change during this loop, since adding or removing a callback
                // from inside onReceiveLocation would make the HashMap iterator throw
                // ConcurrentModificationException.
                receiver.get(th1).onReceiveLocation(location);
            }

        }

    }

    /**
     * This is a lighter preset: high accuracy, one fix per start or request (scan span 0), address
     * and description, and GPS, with the SDK's default coordinate type.
     */
    public static LocationClientOption getOption2(){
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setScanSpan(0);
        option.setIsNeedLocationDescribe(true);
        option.setOpenGps(true);
        option.setIsNeedAddress(true);
        return option;
    }

    public static LocationClientOption getOption1() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // Unlike getOption2, results come back in bd09ll, Baidu's latitude/longitude coordinates.
        option.setCoorType(COORD_TYPE);
        option.setScanSpan(0);
        option.setIsNeedAddress(true);//可选，设置是否需要地址信息，默认不需要
        option.setIsNeedLocationDescribe(true);//需要
        option.setPriority(1);
        option.setNeedDeviceDirect(true);
        option.setLocationNotify(true);
        option.setIgnoreKillProcess(true);
        option.setIsNeedLocationDescribe(true);//可选，默认false，设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到，结果类似于“在北京天安门附近”
        option.setIsNeedLocationPoiList(true);//可选，默认false，设置是否需要POI结果，可以在BDLocation.getPoiList里得到
        option.SetIgnoreCacheException(false);//可选，默认false，设置是否收集CRASH信息，默认收集
        option.setOpenGps(true);//可选，默认false,设置是否使用gps
        option.setIsNeedAltitude(true);//可选，设置是否需要海拔高度信息，默认不需要

        return option;
    }
}
