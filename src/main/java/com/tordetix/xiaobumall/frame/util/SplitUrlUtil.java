/*
 * Adds the app's aid, pid and app query parameters in front of any fragment of a URL, and recover
 * removes that block again. Because split calls recover first, applying split twice does not
 * repeat the parameters.
 */
package com.tordetix.xiaobumall.frame.util;

import android.net.Uri;

import com.tordetix.xiaobumall.custom.config.Config;

/**
 * 给网页地址加上（或去掉）App的参数 aid、pid、app
 */
public class SplitUrlUtil {
    /**
     * Matches the block only when it ends the URL or comes right before '#', which is where split
     * writes it.
     */
    private static final String PARAMS = "[?&]aid=[^&#]*&pid=[^&#]*&app=android(?=$|#)";

    public static String split(String url) {
        String src = recover(url);
        int hash = src.indexOf('#');
        String path = hash < 0 ? src : src.substring(0, hash);
        String params = (path.contains("?") ? "&" : "?") + "aid=" + Uri.encode(Config.AID)
                + "&pid=" + Uri.encode(Config.PID) + "&app=android";
        // Example: with AID 7 and PID Shop7, "a.html#top" becomes
        // "a.html?aid=7&pid=Shop7&app=android#top".
        return path + params + (hash < 0 ? "" : src.substring(hash));
    }

    public static String recover(String url) {
        return url.replaceFirst(PARAMS, "");
    }
}
