/*
 * Accepts exactly eleven ASCII digits that begin with 1; null gives false.
 */
package com.tordetix.xiaobumall.frame.util;

public class UtilMedthod {
    /**
     * 大陆手机号：1开头的11位数字
     */
    public static boolean isMobileNO(String mobile) {
        return mobile != null && mobile.matches("1\\d{10}");
    }
}
