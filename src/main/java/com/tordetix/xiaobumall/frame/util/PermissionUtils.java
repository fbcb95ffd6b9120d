/*
 * Requests runtime permissions and gives one combined answer. getPermission checks each permission
 * and answers at once when all are granted. Otherwise it attaches a RequestFragment with no view,
 * which holds the result map and callback and asks only for the ungranted permissions. When the
 * system replies, the fragment merges the outcome, detaches and calls back. The other helpers let
 * a caller judge and explain that answer, and askGeolocation answers a single WebView location
 * prompt.
 */
package com.tordetix.xiaobumall.frame.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.webkit.GeolocationPermissions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 动态权限申请
 */
public class PermissionUtils {

    /**
     * resultMap has one entry per requested permission. neverAgreeList holds only denied
     * permissions for which the system will no longer show its prompt.
     */
    public interface PermissionCallBack {
        /**
         * @param resultMap      每个权限是否通过
         * @param neverAgreeList 被永久拒绝（不再询问）的权限
         */
        void complete(Map<String, Boolean> resultMap, List<String> neverAgreeList);
    }

    /**
     * 申请未通过的权限，结果回调一次；全部已通过时立即回调
     */
    public static void getPermission(Activity activity, String[] permissions, PermissionCallBack callBack) {
        // The map keeps the order of the permissions array. A permission given twice ends up as
        // one entry.
        Map<String, Boolean> result = new LinkedHashMap<>();
        List<String> ask = new ArrayList<>();
        for (String permission : permissions) {
            boolean granted = ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
            result.put(permission, granted);
            if (!granted) {
                ask.add(permission);
            }
        }
        // This branch is reached when everything is already granted or the array is empty. The
        // callback then runs synchronously and no fragment is added.
        if (ask.isEmpty()) {
            callBack.complete(result, new ArrayList<String>());
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.result = result;
        fragment.callBack = callBack;
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction().add(fragment, "permission").commitNow();
        fragment.requestPermissions(ask.toArray(new String[0]), 1);
    }

    /**
     * An empty map counts as all passed. Values are unboxed, so they must not be null;
     * getPermission never stores null.
     */
    public static boolean isAllPass(Map<String, Boolean> resultMap) {
        for (Boolean pass : resultMap.values()) {
            if (!pass) {
                return false;
            }
        }
        return true;
    }

    /**
     * Permissions not listed here are returned unchanged, so a caller that joins names still has
     * text to show. A null argument throws in the switch.
     */
    public static String getPermissionlName(String permission) {
        switch (permission) {
            case "android.permission.CAMERA":
                return "相机";
            case "android.permission.WRITE_EXTERNAL_STORAGE":
                return "写入存储";
            case "android.permission.READ_EXTERNAL_STORAGE":
                return "读取存储";
            case "android.permission.ACCESS_COARSE_LOCATION":
                return "大致位置";
            case "android.permission.ACCESS_FINE_LOCATION":
                return "精确位置";
            default:
                return permission;
        }
    }

    /**
     * 提示未获取的权限，可进入应用设置页
     */
    public static void showPermissionDialog(final Activity activity, String title, String tip, String names, String question) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(tip + names + question)
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens this app's details page in system settings, where the user can
                        // turn on denied permissions by hand.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * 网页请求地理位置时由用户决定是否允许，只对本次请求有效
     */
    public static void askGeolocation(Activity activity, final String origin, final GeolocationPermissions.Callback callback) {
        DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Allow is true only for the positive button. Retain is false, so the WebView asks
                // again on its next request.
                callback.invoke(origin, which == DialogInterface.BUTTON_POSITIVE, false);
            }
        };
        new AlertDialog.Builder(activity)
                .setMessage(origin + " 请求获取您的位置")
                .setPositiveButton("允许", answer)
                .setNegativeButton("拒绝", answer)
                .setCancelable(false)
                .show();
    }

    /**
     * 接收权限申请结果
     */
    public static class RequestFragment extends Fragment {
        /**
         * getPermission fills these before adding the fragment. The reply updates this same map,
         * which is then passed to callBack.
         */
        Map<String, Boolean> result;
        PermissionCallBack callBack;

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            List<String> neverAgree = new ArrayList<>();
            // If the system returns empty arrays, the map keeps the values from the first check,
            // so the ungranted permissions stay false.
            for (int i = 0; i < permissions.length; i++) {
                boolean granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                result.put(permissions[i], granted);
                // A denial for which no rationale should be shown is counted as "never ask again".
                if (!granted && !shouldShowRequestPermissionRationale(permissions[i])) {
                    neverAgree.add(permissions[i]);
                }
            }
            // The fragment is removed before the callback runs. commitAllowingStateLoss keeps the
            // removal from throwing once the activity state has been saved.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            callBack.complete(result, neverAgree);
        }
    }
}
