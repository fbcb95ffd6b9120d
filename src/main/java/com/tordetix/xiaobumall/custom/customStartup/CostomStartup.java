package com.tordetix.xiaobumall.custom.customStartup;

import android.content.Context;

/**
 * 自定义App的初始化启动动画
 */

 public class CostomStartup {

    /*
     * 启动动效入口，当前为空实现
     */
    public static void startup(Context applicationContxt){
    }
 }
