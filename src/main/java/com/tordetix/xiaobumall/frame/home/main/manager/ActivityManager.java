/*
 * Keeps static registries of open screens so any code can close them: a general list, a list of
 * CommonWebViewActivity pages and a single login slot. exit finishes both lists, then ends the
 * process.
 */
package com.tordetix.xiaobumall.frame.home.main.manager;

import android.app.Activity;

import com.tordetix.xiaobumall.frame.home.main.CommonWebViewActivity;
import com.tordetix.xiaobumall.frame.home.main.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理所有的activity
 */
public class ActivityManager {
    private static BaseActivity  loginActivity;
    private static List<Activity> activitys = new ArrayList<Activity>();
    /**
     * Entries stay here after closeCommonActivity finishes them; only removeCommonActivity takes
     * them out. Duplicates are allowed, and each remove drops one occurrence.
     */
    private static List<Activity> CommonActivitys = new ArrayList<>();

    public static void add(Activity activity){

        activitys.add(activity);

    }
    public static void remove(Activity activity){
        activitys.remove(activity);
    }


    public static void addCommonActivity(CommonWebViewActivity activity){
        CommonActivitys.add(activity);
    }
    public static void removeCommonActivity(CommonWebViewActivity activity){
        CommonActivitys.remove(activity);
    }

    public static void addLoginActivity(BaseActivity activity){
        loginActivity=activity;
    }
    /**
     * The argument is ignored, so the slot is cleared whichever activity is passed.
     */
    public static void removeLoginActivity(BaseActivity activity){
        loginActivity=null;
    }

    public static void closeLoginActivity(){
        if (loginActivity!=null){
            loginActivity.finish();
            loginActivity=null;
        }
    }
    public static void closeCommonActivity(){
       for (Activity act : CommonActivitys){
           act.finish();
       }
    }

    public static void exit(){
        for (Activity act : activitys){
            act.finish();
        }
        for (Activity act : CommonActivitys){
            act.finish();
        }
        System.gc();
        // System.exit(0) ends the process right after the finish calls, so no code after the
        // caller's call to exit runs.
        System.exit(0);
    }



}
