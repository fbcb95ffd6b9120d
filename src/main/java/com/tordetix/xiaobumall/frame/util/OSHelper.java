/*
 * Compares Build.MANUFACTURER with one fixed vendor name, ignoring case.
 */
package com.tordetix.xiaobumall.frame.util;

import android.os.Build;

public class OSHelper {
    public static boolean isMIUI() {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
