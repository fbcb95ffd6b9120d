/*
 * Per-page display settings that Preload reads from page_info.json with Gson. A key missing from
 * the JSON leaves its int at 0, which means hidden, and leaves addurl null.
 */
package com.tordetix.xiaobumall.frame.bean;

/**
 * 页面设置：标题栏、返回键、添加键（及其页面）、底部栏，1为显示
 */
public class PageInfoBean {
    int title;
    int left;
    int right;
    int bottom;
    String addurl;

    public int getTitle() {
        return title;
    }

    public int getLeft() {
        return left;
    }

    public int getRight() {
        return right;
    }

    public int getBottom() {
        return bottom;
    }

    public String getAddurl() {
        return addurl;
    }
}
