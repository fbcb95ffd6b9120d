/*
 * Central static settings read across the app: tab pages with their icons and status bar styles,
 * the AID and PID page parameters, request addresses, and the personal-center menus. The tab
 * arrays are parallel by tab index, and each menu group is parallel by item index. Adding or
 * removing an entry therefore means changing every array in its group together. All fields are
 * public, static and non-final, so any of them can be replaced at run time.
 */
package com.tordetix.xiaobumall.custom.config;

import com.tordetix.xiaobumall.R;

/**
 * App配置：Tab页、个人中心菜单、接口地址
 */
public class Config {

    /*************Tab页（最后一个Tab为个人中心，不需要url）****************/

    public static String[] urls = {
            "https://shop.example/static/m/index.html",
            "https://shop.example/static/m/category.html",
            "https://shop.example/static/m/cart.html"
    };

    /**
     * Four tabs, but urls has one fewer entry because the last tab has no page, so urls[i] is
     * valid only for i from 0 to 2.
     */
    public static String[] names = {"首页", "分类", "购物车", "我的"};

    public static String[] titles = {"小布商城", "分类", "购物车", ""};

    public static int[] icon_on = {R.drawable.tab_home_on, R.drawable.tab_category_on, R.drawable.tab_cart_on, R.drawable.tab_mine_on};
    public static int[] icon_no = {R.drawable.tab_home_no, R.drawable.tab_category_no, R.drawable.tab_cart_no, R.drawable.tab_mine_no};
    // 样式a
    public static int[] icon_on2 = {R.drawable.tab_home_on2, R.drawable.tab_category_on2, R.drawable.tab_cart_on2, R.drawable.tab_mine_on2};
    public static int[] icon_no2 = {R.drawable.tab_home_no2, R.drawable.tab_category_no2, R.drawable.tab_cart_no2, R.drawable.tab_mine_no2};

    public static int[] STATUS_BG_COLOR = {R.color.status_home, R.color.status_category, R.color.status_cart, R.color.status_mine};

    /**
     * One flag per tab, indexed like names; here only the second and third tabs are true.
     */
    public static boolean[] IS_STATUS_BAR_DARK = {false, true, true, false};

    /*************网页参数（JSHook.setID 可修改）****************/

    public static String AID = "0";
    /**
     * MyApplication.onCreate overwrites this with a non-empty value saved in SimpleStore under
     * "PID"; AID is handled the same way.
     */
    public static String PID = "DemoShop";

    /*************接口****************/

    public static String target_base_url = "https://api.example";

    // 0：上传文件，返回 data.key；1：设置头像（key、token）
    public static String[] IMG_URLS = {
            "https://shop.example/filemanager/file/uploadAjax",
            "https://shop.example/ucenter/user/setPortraitAjax"
    };

    // 电子签名提交（processid、key、token）
    public static String SIGN_URL = "https://api.example/leave/core/manage/Process/signAjax";

    /*************个人中心菜单：url:<页面>[[privilege:N]] 或 local:<动作>[[privilege:N]]，privilege:2 仅高级用户可见****************/

    public static int[] H_MENU_IMAGE = {R.drawable.menu_h_pay, R.drawable.menu_h_send, R.drawable.menu_h_receive, R.drawable.menu_h_comment};
    /**
     * Entry i pairs with H_MENU_IMAGE[i] and H_MENU_TEXT[i]; each of the three arrays holds four
     * items.
     */
    public static String[] H_MENU_FUNCTION = {
            "url:https://shop.example/static/m/order.html?state=1[[privilege:1]]",
            "url:https://shop.example/static/m/order.html?state=2[[privilege:1]]",
            "url:https://shop.example/static/m/order.html?state=3[[privilege:1]]",
            "url:https://shop.example/static/m/order.html?state=4[[privilege:1]]"
    };
    public static String[] H_MENU_TEXT = {"待付款", "待发货", "待收货", "待评价"};

    public static int[] MENU_IMAGE = {R.drawable.menu_address, R.drawable.menu_face, R.drawable.menu_rail, R.drawable.menu_quit};
    /**
     * Uses the same entry layout as the row above and pairs with MENU_IMAGE and MENU_TEXT. Two of
     * the entries trigger local actions instead of opening a page.
     */
    public static String[] MENU_FUNCTION = {
            "url:https://shop.example/static/m/address.html[[privilege:1]]",
            "local:face[[privilege:2]]",
            "url:https://shop.example/source/leave/source/app/baidurail.html?pid=DemoShop[[privilege:2]]",
            "local:quitLogin[[privilege:1]]"
    };
    public static String[] MENU_TEXT = {"收货地址", "位置上报", "我的轨迹", "退出"};
}
