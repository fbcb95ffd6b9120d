/*
 * Keeps one device id as a random UUID string in the private "device" preferences.
 */
package com.tordetix.xiaobumall.frame.util;

import android.content.Context;

import java.util.UUID;

/**
 * 设备标识：首次生成后保存，之后不变
 */
public class GetDeviceNum {
    private final Context context;

    public GetDeviceNum(Context context) {
        this.context = context;
    }

    public UUID getDeviceUuid() {
        String saved = context.getSharedPreferences("device", Context.MODE_PRIVATE).getString("uuid", null);
        if (saved == null) {
            saved = UUID.randomUUID().toString();
            // A value is generated only when none is stored, and commit writes it synchronously so
            // later calls read the same one.
            context.getSharedPreferences("device", Context.MODE_PRIVATE).edit().putString("uuid", saved).commit();
        }
        return UUID.fromString(saved);
    }
}
