/*
 * Builds the personal-center screen and keeps it in step with the stored login token. onCreateView
 * fills the top pane and two menus from parallel Config arrays. Each menu entry carries a function
 * string that processMenuAppoint splits into either a web page to open or a local action. onResume
 * treats an empty or "0" token as logged out and resets the view; otherwise getMyInfo fetches the
 * profile and updateUIByLogin shows the avatar, the name and the privilege-only rows. An avatar
 * change runs picker activity, then onActivityResult, then getImageKey (upload), then
 * uploadHeadImg, then getMyInfo again, and the two menu maps are the state these steps share.
 */
package com.tordetix.xiaobumall.frame.home.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tordetix.xiaobumall.R;
import com.tordetix.xiaobumall.custom.config.Config;
import com.tordetix.xiaobumall.custom.customLogin.login.Activity_Login;
import com.tordetix.xiaobumall.custom.customLogin.login.Activity_Login2;
import com.tordetix.xiaobumall.custom.customQuit.CostomQuit;
import com.tordetix.xiaobumall.frame.bean.BalanceBean;
import com.tordetix.xiaobumall.frame.bean.IMGBean;
import com.tordetix.xiaobumall.frame.bean.UserInfoBean;
import com.tordetix.xiaobumall.frame.function.positionReport.Activity_FaceIdent;
import com.tordetix.xiaobumall.frame.home.main.CommonWebViewActivity;
import com.tordetix.xiaobumall.frame.interact.net.NetWork;
import com.tordetix.xiaobumall.frame.util.DimensionUtil;
import com.tordetix.xiaobumall.frame.util.DisplayUtil;
import com.tordetix.xiaobumall.frame.util.JsonUtil;
import com.tordetix.xiaobumall.frame.util.OSHelper;
import com.tordetix.xiaobumall.frame.util.PermissionUtils;
import com.tordetix.xiaobumall.frame.util.PickPhotoWindow;
import com.tordetix.xiaobumall.frame.util.SimpleStore;
import com.tordetix.xiaobumall.frame.util.SplitUrlUtil;
import com.tordetix.xiaobumall.frame.util.ToastUtil;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 *
 * 个人中心
 *
 */


public class MyCenterFragment extends Fragment implements View.OnClickListener {
    private LinearLayout lin_unlogin;
    private View view;
    private static final String TAG = "MyCenterFragment";
    private TextView tv_money;
    private TextView tv_moneyTip;
    private LinearLayout ll_func_bar;
    private ImageView iv_head;
    private TextView tv_userName;
    private LinearLayout ll_h_menu_pane;
    private LinearLayout ll_pane;
    private RelativeLayout ll_topPartPane;
    private TextView tv_title;
    private ImageView iv_leftIcon;
    private TextView tv_leftTxt;
    private TextView tv_rightTxt;

    /**
     * Menu rows whose function string contains "local:", keyed by their display text.
     * updateUIByQuit and updateUIByLogin look up the "退出" entry here to hide or show it. Two rows
     * with the same text leave only the later one in the map.
     */
    private Map<String, LinearLayout> mapLocalMenu = new HashMap<>();
    /**
     * Rows whose function contains "[[privilege:2", keyed by their text, plus a separator for
     * each, keyed by text + "_line". setVisibleByPrivilege shows or hides every value in the map
     * together.
     */
    private Map<String, View> mapUpsiteMenu = new HashMap<>();

    /**
     * initView must run first because it assigns ll_pane, ll_h_menu_pane and ll_topPartPane. The
     * two menu builders and adaptiveUI all write into those panes.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_myinfo, null);
        initView(view);
        initHorizontalMenu();
        initVerticalMenu();

        adaptiveUI();
        return view;
    }

    /**
     * Only screens taller than 1920 px change the top pane; shorter screens keep the layout's own
     * height. Example: a height of 2340 px gives a pane height of 2340 / 4 = 585 px.
     */
    private void adaptiveUI() {
        int height = DisplayUtil.getScreenHeight();
        DisplayUtil.getScreenWidth();
        Log.e("当前屏幕高度为:", "-----------" + height);

        if (height > 1920) {
            ViewGroup.LayoutParams vp = ll_topPartPane.getLayoutParams();
            vp.height = height / 4;
            ll_topPartPane.setLayoutParams(vp);
        }
    }

    /**
     * Inflates the alternative top layout that contains the balance views. tv_money and
     * tv_moneyTip are assigned here and nowhere else in this class, so updateBalance depends on
     * this having run before it touches them.
     */
    private void topPartStyle2(){
        getActivity().getLayoutInflater().inflate(R.layout.item_mycenter_style2, ll_topPartPane);

        tv_money = ll_topPartPane.findViewById(R.id.tv_money);
        tv_moneyTip = ll_topPartPane.findViewById(R.id.tv_balance);

        tv_moneyTip.setTextColor(getResources().getColor(R.color.white));
        tv_money.setTextColor(getResources().getColor(R.color.white));
        tv_money.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_big_big));

    }

    /**
     * Inflates the style-1 header into ll_topPartPane and keeps its title, name and avatar views.
     * It routes clicks on the function bar, the name and the avatar to onClick, which tells them
     * apart by view id.
     */
    private void initView(View view) {
        ll_pane = view.findViewById(R.id.ll_pane);
        ll_topPartPane = view.findViewById(R.id.ll_topPartPane);

        getActivity().getLayoutInflater().inflate(R.layout.item_mycenter_style1, ll_topPartPane);
        tv_title = ll_topPartPane.findViewById(R.id.tv_title);
        tv_title.setTextColor(getResources().getColor(R.color.white));
        tv_userName = ll_topPartPane.findViewById(R.id.tv_userName);
        iv_head = ll_topPartPane.findViewById(R.id.iv_head);
        tv_userName.setTextColor(getResources().getColor(R.color.white));

        ll_h_menu_pane = view.findViewById(R.id.ll_h_menu_pane);
        ll_func_bar = view.findViewById(R.id.ll_func_bar);

        ll_topPartPane = view.findViewById(R.id.ll_topPartPane);
        iv_leftIcon = view.findViewById(R.id.iv_leftIcon);
        tv_leftTxt = view.findViewById(R.id.tv_leftTxt);
        tv_rightTxt = view.findViewById(R.id.tv_rightTxt);

        ll_func_bar.setOnClickListener(this);
        tv_userName.setOnClickListener(this);
        iv_head.setOnClickListener(this);

        ll_topPartPane.setBackground(getResources().getDrawable(R.drawable.bg_mine_top_part));

        // The checked text is a non-empty literal, so the else branch runs and the label is shown
        // with that text.
        if (TextUtils.isEmpty("订单管理")) {
            tv_leftTxt.setVisibility(View.GONE);
        } else {
            tv_leftTxt.setText("订单管理");
            tv_leftTxt.setVisibility(View.VISIBLE);
        }

        iv_leftIcon.setVisibility(View.VISIBLE);
        iv_leftIcon.setImageResource(R.drawable.img_dingdan);

        // As above, the else branch runs. Had the text been empty, INVISIBLE rather than GONE
        // would keep the label's space in the bar.
        if (TextUtils.isEmpty("查看订单")) {
            tv_rightTxt.setVisibility(View.INVISIBLE);
        } else {
            tv_rightTxt.setText("查看订单");
            tv_rightTxt.setVisibility(View.VISIBLE);
        }

    }


    /**
     * Builds one cell per index from three parallel Config arrays: image, function and text.
     * Nothing is built unless all three lengths match; on a mismatch only an error is logged and
     * the horizontal pane stays empty.
     */
    private void initHorizontalMenu() {
        int[] imgs = Config.H_MENU_IMAGE;
        String[] functions = Config.H_MENU_FUNCTION;
        String[] texts = Config.H_MENU_TEXT;

        if (texts.length == imgs.length && imgs.length == functions.length) {

            for (int i = 0; i < texts.length; i++) {
                final int imageID = imgs[i];
                final String func = functions[i];
                final String text = texts[i];

                // The item is inflated without a parent, so it has no layout params until addView.
                // Adding it to the LinearLayout pane gives it LinearLayout default params, which
                // is why the cast on the next lines succeeds.
                LinearLayout ll = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.item_personal_menu_h, null);
                ll_h_menu_pane.addView(ll);

                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ll.getLayoutParams();
                // Every cell gets weight 1, so the spare width is split evenly. With four entries,
                // each cell takes a quarter of the extra space.
                lp.weight = 1;
                lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                ll.setLayoutParams(lp);

                ImageView ivImg = ll.findViewById(R.id.iv_img);
                ivImg.setImageDrawable(getResources().getDrawable(imageID));

                TextView tvText = ll.findViewById(R.id.tv_text);
                tvText.setText(text);

                tvText.setTextColor(getResources().getColor(R.color.dark_gray));

                tvText.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.my_center_font_small_size) );

                // The listener captures this cell's own final func copy, so each cell dispatches
                // its own function string to processMenuAppoint.
                ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        processMenuAppoint(func);
                    }
                });
            }
        } else {
            Log.e("TAG", "个人中心配置不正确，查看Config文件");
        }

    }


    /**
     * Adds rows to ll_pane with separators between them. A 15 dp band goes before the first row,
     * and a 1 dp line inset 10 dp on each side goes after every row except the last. With three
     * entries the order is: band, row0, line, row1, line, row2.
     */
    private void initVerticalMenu() {
        int[] imgs = Config.MENU_IMAGE;
        String[] functions = Config.MENU_FUNCTION;
        String[] texts = Config.MENU_TEXT;

        ImageView viewVLine = null;

        if (texts.length == imgs.length && imgs.length == functions.length) {

            for (int i = 0; i < texts.length; i++) {
                final int imageID = imgs[i];
                final String func = functions[i];
                final String text = texts[i];

                // Only the first pass adds the wide band. Later passes reuse viewVLine for the
                // thin lines.
                if (i == 0) {
                    viewVLine = new ImageView(getContext());
                    viewVLine.setBackgroundColor(getResources().getColor(R.color.background));

                    ll_pane.addView(viewVLine);
                    LinearLayout.LayoutParams lineParams = (LinearLayout.LayoutParams) viewVLine.getLayoutParams();
                    lineParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                    lineParams.height = DimensionUtil.dp2px(getContext(), 15.0f);
                    viewVLine.setLayoutParams(lineParams);
                }

                LinearLayout ll = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.item_personal_menu, null);
                ll_pane.addView(ll);

                // The params come from addView on the vertical LinearLayout, as in the horizontal
                // menu. They are set back unchanged.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ll.getLayoutParams();
                ll.setLayoutParams(lp);

                final ImageView ivImg = ll.findViewById(R.id.iv_img);
                ivImg.setImageDrawable(getResources().getDrawable(imageID));

                TextView tvText = ll.findViewById(R.id.tv_text);
                tvText.setText(text);

                tvText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.my_center_font_size));



                // Config.MENU_TEXT is the same array as texts, so the last row gets no trailing
                // line.
                if (i < Config.MENU_TEXT.length - 1) {
                    viewVLine = new ImageView(getContext());
                    viewVLine.setBackgroundColor(getResources().getColor(R.color.background));

                    ll_pane.addView(viewVLine);

                    LinearLayout.LayoutParams lineParams = (LinearLayout.LayoutParams) viewVLine.getLayoutParams();
                    lineParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                    lineParams.height = DimensionUtil.dp2px(getContext(), 1.0f);
                    lineParams.setMargins(DimensionUtil.dp2px(getContext(), 10), 0, DimensionUtil.dp2px(getContext(), 10), 0);
                    viewVLine.setLayoutParams(lineParams);
                }

                // Any string containing "local:" is recorded, whatever action follows the prefix.
                if(-1 != func.indexOf("local:")){
                    mapLocalMenu.put(text, ll);
                }

                //需要权限才显示的菜单及其分隔线
                if(-1 != func.indexOf("[[privilege:2")){
                    // viewVLine is the line just added after this row. For the last row no new
                    // line is added, so it still points to the previous row's line, or to the band
                    // if there is only one row. Example: with three rows and the privileged one
                    // last, its "_line" entry is the line above it.
                    mapUpsiteMenu.put(text, ll);
                    mapUpsiteMenu.put(text + "_line", viewVLine);



                }
                // Clicks pass the row's full function string, privilege marker included, to
                // processMenuAppoint.
                ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        processMenuAppoint(func);
                    }
                });


            }

            ll_pane.requestLayout();


        } else {
            Log.e("TAG", "个人中心配置不正确，查看Config文件");
        }

    }


    /**
     * Function strings take the form "url:<page>[[privilege:..." or
     * "local:<action>[[privilege:...". The part between the prefix and "[[privilege:" is cut out;
     * for example, "local:face[[privilege:2" yields "face". The marker must come after the prefix,
     * or substring throws StringIndexOutOfBoundsException.
     */
    private void processMenuAppoint(String appoint){
        String action = "";

        int index = -1;
        int actionIndex = -1;

        // "url:" is checked before "local:", so a string containing both opens the page.
        index = appoint.indexOf("url:");
        if(-1 != index){

            String url = appoint.substring( (index+("url:").length()),appoint.indexOf("[[privilege:"));
            startNewAcitivity(url);

        } else {

            index = appoint.indexOf("local:");

            if(-1 != index){
                action = appoint.substring( (index+("local:").length()),appoint.indexOf("[[privilege:"));

                // Only "quitLogin" and "face" are mapped; any other action leaves actionIndex at
                // -1, and the second switch does nothing.
                switch (action){
                    case "quitLogin":
                        actionIndex = 0;
                        break;

                    case "face":
                        actionIndex = 1;
                        break;

                    default:
                        break;
                }

                switch (actionIndex){
                    case 0:
                        // The selector is the constant 2, so case 2 runs. It clears the stored
                        // credentials locally and resets the header without calling CostomQuit.
                        // Case 1 has no body of its own and falls into case 0.
                        switch (2) {

                            case 1:

                            case 0:
                                CostomQuit.quit(getActivity(), new CostomQuit.QuitCallBack() {
                                    @Override
                                    public void quitFinished() {
                                        updateUIByQuit();
                                    }

                                    @Override
                                    public void quitFail() {

                                    }
                                });
                                break;

                            case 2:
                                // "0" is the logged-out marker; onResume, the click handlers and
                                // the process methods all test the token for it.
                                SimpleStore.putData("token", "0");
                                SimpleStore.putData("tel", "");

                                updateUIByQuit();
                                break;

                            case 3:
                                SimpleStore.putData("token", "0");
                                SimpleStore.putData("tel", "");

                                updateUIByQuit();
                                updateBalance();
                                break;
                        }

                        break;

                    case 1:
                        openFaceIdent();
                        break;

                    default:
                        break;
                }

            }else{
                Log.e("MyCenterFragment", "菜单协议不合法，请检查config文件");
            }
        }

    }

    /**
     * Asks for camera, coarse location and storage permissions. When all are granted, a logged-out
     * token sends the user to Activity_Login; otherwise Activity_FaceIdent opens with the extra
     * Camera = 1. If any permission is denied, the user gets either a settings dialog or a toast.
     */
    private void openFaceIdent() {

        PermissionUtils.getPermission(getActivity(), new String[]{Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        }, new PermissionUtils.PermissionCallBack() {
            @Override
            public void complete(Map<String, Boolean> resultMap, List<String> neverAgreeList) {

                if (PermissionUtils.isAllPass(resultMap)) {
                    String token = SimpleStore.getData("token");
                    if (TextUtils.isEmpty(token)
                            || token
                            .equals("0")) {
                        startActivity(new Intent(getContext(), Activity_Login.class));
                        getActivity().overridePendingTransition(R.anim.in_from_right,
                                R.anim.out_to_left);

                    }else{

                        Intent intent = new Intent(getActivity(), Activity_FaceIdent.class);
                        intent.putExtra("Camera", 1);
                        startActivity(intent);
                    }
                } else {
                    // A non-empty list means some permissions were permanently refused, and only
                    // the settings page can grant them. Otherwise a plain toast asks the user to
                    // allow them.
                    if (neverAgreeList.size()>0) {
                        // The list begins with a newline and puts each permission name on its own
                        // line. Two refused permissions give "\n", name1, "\n", name2, "\n".
                        String tip="\n";
                        for (int i=0;i<neverAgreeList.size();i++){
                            tip+= PermissionUtils.getPermissionlName(neverAgreeList.get(i))+"\n";
                        }

                        PermissionUtils.showPermissionDialog(getActivity(),"重要提示","有未获取权限，APP将无法正常使用：",
                                tip,"是否进入权限管理页面进行设置?");
                    } else {
                        ToastUtil.toast("上报位置需要有相应权限，请授权哦");
                    }
                }
            }
        });
    }


    /**
     * Runs each time the screen comes back into view, so a login finished in another activity (for
     * example, the web login page) is picked up here.
     */
    @Override
    public void onResume() {
        super.onResume();
        String token = SimpleStore.getData("token");
        Log.e(TAG, "onResume:" + !token.equals("0"));
        // An empty token or "0" both count as logged out. Any other value is sent to the server to
        // fetch the profile.
        if (TextUtils.isEmpty(token)
                || token
                .equals("0")) {
            updateUIByQuit();

        } else {
            getMyInfo(token);
        }
    }




    /**
     * Applies to privileged rows and their separators alike. GONE also frees their space, so the
     * rows below move up.
     */
    private void setVisibleByPrivilege(boolean isShow) {

        Set<String> set = mapUpsiteMenu.keySet();

        for (String s:set){


            if(isShow){
                mapUpsiteMenu.get(s).setVisibility(View.VISIBLE);
            }else{
                mapUpsiteMenu.get(s).setVisibility(View.GONE);
            }

        }

    }


    /**
     * The selector is fixed at 2, so the default branch runs. It shows the enter-button image at
     * wrap width and 40 dp height, in place of the 70 dp avatar set at login.
     */
    private void updateUIByQuit() {
        switch (2){
            case 3:
                //头像
                iv_head.setBackground(null);
                iv_head.setImageResource(R.drawable.head_portraits);

                break;

            default:

                //头像
                iv_head.setBackground(null);
                iv_head.setImageResource(R.drawable.btn_mine_enter_nor);
                iv_head.setAdjustViewBounds(true);
                //获取imageview的布局管理器
                ViewGroup.LayoutParams para = iv_head.getLayoutParams();
                Log.d(TAG, "layout height0: " + para.height);
                Log.d(TAG, "layout width0: " + para.width);
                para.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                para.height = DimensionUtil.dp2px(getContext(), 40.0f);
                iv_head.setLayoutParams(para);

                break;
        }

        // Replaces the name with the login prompt at 12 sp; updateUIByLogin sets 14 sp when it
        // shows a name.
        tv_userName.setText(getResources().getString(R.string.info_login_tip));
        tv_userName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

        setVisibleByPrivilege(false);

        // get returns null when no "local:" row has exactly this text, so the hide is skipped.
        if(null != mapLocalMenu.get("退出")){
            Log.e("隐藏退出按钮", "隐藏了！");
            mapLocalMenu.get("退出").setVisibility(View.GONE);
        }



    }



    /**
     * Fills the header from the profile data in UserInfoBean. It draws the avatar from an image
     * key, shows realname before username, and shows the privileged rows only when upsite is "1".
     * It also shows the "退出" row if one is configured.
     */
    private void updateUIByLogin(UserInfoBean data) {

        String userName = data.getData().getUsername();
        String realName = data.getData().getRealname();
        String headImgName  = data.getData().getUserimg(); //头像的名字
        String upsite  = data.getData().getUpsite(); //高级用户标志
        Log.e("更新ui", userName + " " + headImgName +"   "+upsite );




        //头像

        if (TextUtils.isEmpty(headImgName)) {
            // No image key means the default head icon, with no background drawable.
            iv_head.setBackground(null);
            iv_head.setImageResource(R.drawable.ic_mine_head_nor);
        } else {
            iv_head.setBackground(getResources().getDrawable(R.drawable.head_portraits));

            // The stored image key is appended as a query value to the file-download address.
            // Picasso shows the placeholder until the download finishes, then applies
            // CircleTransform.
            String imgUrl = "https://shop.example/filemanager/file/file?key="+headImgName;

            Picasso.with(getContext()).load(imgUrl).placeholder(R.drawable.ic_mine_head_nor).
                    transform(new CircleTransform()).into(iv_head);


        }
        iv_head.setAdjustViewBounds(true);
        //获取imageview的布局管理器
        ViewGroup.LayoutParams para = iv_head.getLayoutParams();
        Log.d(TAG, "layout height0: " + para.height);
        Log.d(TAG, "layout width0: " + para.width);
        // Logged-in layout: the avatar is a fixed 70 dp square, whichever image is shown.
        para.width = DimensionUtil.dp2px(getContext(), 70.0f);
        para.height = DimensionUtil.dp2px(getContext(), 70.0f);
        iv_head.setLayoutParams(para);

        //用户名

        Log.e("更新用户名！！！！", "准备显示");

        // If both names are empty, the text is left as it was, for example the login prompt set by
        // updateUIByQuit.
        if (!TextUtils.isEmpty(realName)) {
            tv_userName.setText(realName);
            tv_userName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        } else if (!TextUtils.isEmpty(userName)) {
            tv_userName.setText(userName);
            tv_userName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }



        Log.e("更新权限组件", "" + upsite);

        //权限
        if (!TextUtils.isEmpty(upsite)) {


            // Any upsite value other than "1", including an empty one, hides the privileged rows.
            if (upsite.equals("1")) {
                setVisibleByPrivilege(true);
            } else {
                setVisibleByPrivilege(false);
            }

        } else {
            setVisibleByPrivilege(false);
        }


        Log.e("显示退出按钮", "准备显示");

        if(null != mapLocalMenu.get("退出")){
            Log.e("显示退出按钮", "显示了！");
            mapLocalMenu.get("退出").setVisibility(View.VISIBLE);
        }


    }


    //-----------------余额更新

    private void updateBalance() {
        // A logged-out token hides both balance views with INVISIBLE, so their space is kept.
        // Otherwise a GET request with the token in the query string runs on a new thread, and its
        // results arrive on the main thread.
        String token = SimpleStore.getData("token");

        if (TextUtils.isEmpty(token)
                || token
                .equals("0")) {
            tv_money.setVisibility(View.INVISIBLE);
            tv_moneyTip.setVisibility(View.INVISIBLE);
        } else {
            String url = "https://accounts.example/mango/core/account/getAccountBalanceAjax?token=" + token;
            Log.e("请求余额", "getAccountBalanceAjax");

            NetWork.helloService("https://shop.example/static/").get(url).subscribeOn(Schedulers.newThread()).
                    observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ResponseBody>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    Log.e("更新余额失败", "余额更新失败");
                }

                @Override
                public void onNext(ResponseBody responseBody) {
                    // The body is parsed with Gson. A non-null result with status 0 shows the
                    // balance, and any other status leaves the views unchanged. A failure to read
                    // the body is only printed.
                    String str;

                    try {
                        str = responseBody.string();

                        Log.e("更新余额", str);
                        BalanceBean data = new Gson().fromJson(str, BalanceBean.class);
                        if (null != data && 0 == data.getStatus()) {
                            // A null or empty data list is shown as "0.00". Otherwise the first
                            // entry's balance string is shown as is.
                            if (null == data.getData() || data.getData().size() == 0) {
                                tv_money.setVisibility(View.VISIBLE);
                                tv_money.setText("0.00");
                                tv_moneyTip.setVisibility(View.VISIBLE);
                            } else {
                                tv_money.setVisibility(View.VISIBLE);
                                tv_money.setText(data.getData().get(0).getBalance());
                                tv_moneyTip.setVisibility(View.VISIBLE);
                            }
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }


    @Override
    public void onClick(View v) {
        // The login page address is computed once up front. The name and avatar clicks use it when
        // logged out, and the function-bar case replaces it.
        String url = SplitUrlUtil.split("https://shop.example/static/m/login.html");

        switch (v.getId()) {
            case R.id.tv_userName:
                String token = SimpleStore.getData("token");
                if (TextUtils.isEmpty(token)
                        || token
                        .equals("0")) {
                    // A click on the name while logged in does nothing.
                    loginProcess(url);
                }

                break;


            case R.id.ll_func_bar:

                // startNewAcitivity applies SplitUrlUtil.split and the token check to this address
                // itself.
                url = "https://shop.example/static/m/order.html";
                startNewAcitivity(url);

                break;

            case R.id.iv_head:
                String tokenNew = SimpleStore.getData("token");
                if (TextUtils.isEmpty(tokenNew)
                        || tokenNew
                        .equals("0")) {
                    loginProcess(url);
                } else {
                    // Every listed case runs the same code, so the fixed selector 2 always
                    // requests camera and storage before opening the picker.
                    switch (2){

                        case 0:
                        case 1:
                        case 2:
                        case 3:


                            PermissionUtils.getPermission(getActivity(), new String[]{Manifest.permission.CAMERA,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                            }, new PermissionUtils.PermissionCallBack() {
                                @Override
                                public void complete(Map<String, Boolean> resultMap, List<String> neverAgreeList) {

                                    if (PermissionUtils.isAllPass(resultMap)) {
                                        Intent intent = new Intent(getContext(), PickPhotoWindow.class);

                                        intent.putExtra("isCrop", true);

                                        // Request code 291 and isCrop are what onActivityResult
                                        // matches; the picker returns the chosen file's path in
                                        // the "capture" extra.
                                        startActivityForResult(intent, 291);
                                        getActivity().overridePendingTransition(R.anim.pick_photo_in_animi, R.anim.pick_photo_out_animi);
                                    } else {
                                        if (neverAgreeList.size()>0) {
                                            String tip="\n";
                                            for (int i=0;i<neverAgreeList.size();i++){
                                                tip+= PermissionUtils.getPermissionlName(neverAgreeList.get(i))+"\n";
                                            }

                                            PermissionUtils.showPermissionDialog(getActivity(),"重要提示","有未获取权限，APP将无法正常使用：",
                                                    tip,"是否进入权限管理页面进行设置?");
                                        } else {
                                            ToastUtil.toast("更改头像需要相应权限，请授权哦");
                                        }
                                    }
                                }
                            });

                            break;
                        default:
                            break;
                    }


                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 选取头像照片的回调结果
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("MyCenterFragment", "com1," + requestCode);
        // Only RESULT_OK with request code 291 is handled; cancelled or other results are ignored.
        // A null path means nothing is uploaded.
        switch (resultCode) {

            case Activity.RESULT_OK:
                switch (requestCode) {

                    case 291:
                        String fileName = data.getStringExtra("capture");
                        Log.e("拍照返回：", "" + fileName);
                        if (fileName != null) {
                            Log.e("照片所在路径", fileName);

                            // new File always yields an object, so both null checks pass and the
                            // upload starts whenever a path came back. The MIUI branches contain
                            // no code.
                            File file = new File(fileName);

                            if (null != file) {
                                if (OSHelper.isMIUI()) {
                                    /**
                                     * 小米手机
                                     */
                                } else {
                                    /**
                                     * 其它手机
                                     */
                                }
                            }

                            if (null != file) {
                                getImageKey(file);
                            }
                        }
                        break;

                    default:
                        break;
                }
                break;
        }
    }

    /**
     * The selector is fixed at 2, so the login is the web page passed in, opened in
     * CommonWebViewActivity. The slide animation has to be set right after startActivity to apply
     * to that transition.
     */
    private void loginProcess(String url) {
        Intent intent = null;

        switch (2) {
            case 0:
                intent = new Intent(getContext(), Activity_Login.class);
                break;
            case 1:
                intent = new Intent(getContext(), Activity_Login2.class);
                break;

            case 2:
            case 3:
                intent = new Intent(getContext(), CommonWebViewActivity.class);
                intent.putExtra("url", url);
                break;
        }

        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.in_from_right,
                R.anim.out_to_left);

    }


    /**
     * Passes the address through SplitUrlUtil.split and reads the token, then hands both to
     * xiaobuProcess (selector 2). overridePendingTransition runs after the process method has
     * started the activity, so it animates that transition.
     */
    private void startNewAcitivity(String url) {

        url = SplitUrlUtil.split(url);
        String token = SimpleStore.getData("token");

        switch (2) {
            case 0:
                campusProcess(url, token);
                break;

            case 1:
                pixiuProcess(url, token);
                break;

            case 2:
            case 3:
                xiaobuProcess(url, token);
                break;

            default:
                break;
        }


        getActivity().overridePendingTransition(R.anim.in_from_right,
                R.anim.out_to_left);


    }

    private void futureProcess() {


    }

    /**
     * Only a token exactly equal to "0" redirects to the login page. An empty token opens the
     * requested page.
     */
    private void xiaobuProcess(String url, String token) {
        Intent intent = new Intent(getContext(), CommonWebViewActivity.class);
        if (token.equals("0")) {
            intent.putExtra("url", SplitUrlUtil.split("https://shop.example/static/m/login.html"));
        } else {
            intent.putExtra("url", url);

        }
        startActivity(intent);
    }

    /**
     * A token of "0" opens Activity_Login2 and drops the requested address.
     */
    private void pixiuProcess(String url, String token) {
        Intent intent;
        if (token.equals("0")) {
            intent = new Intent(getContext(), Activity_Login2.class);
        } else {
            intent = new Intent(getContext(), CommonWebViewActivity.class);
            intent.putExtra("url", url);
        }
        startActivity(intent);
    }

    /**
     * Unlike xiaobuProcess, an empty token also counts as logged out and leads to Activity_Login.
     */
    private void campusProcess(String url, String token) {
        Intent intent;
        if (TextUtils.isEmpty(token)
                || token
                .equals("0"))
        {
            intent = new Intent(getContext(), Activity_Login.class);
        } else {
            intent = new Intent(getContext(), CommonWebViewActivity.class);
            intent.putExtra("url", url);
        }
        startActivity(intent);
    }


    //上传头像

    /**
     * 第一步：上传图片获取key
     * @param file
     */
    private void getImageKey(File file) {

        // Sends the photo as a multipart part named "imgFile" with type application/octet-stream
        // to Config.IMG_URLS[0]. The request runs on a new thread and is observed on the main
        // thread.
        NetWork.helloService("https://shop.example/static/").uploadFile(Config.IMG_URLS[0], NetWork.fileToMultipartBody("application/octet-stream", "imgFile", file)).subscribeOn(Schedulers.newThread()).
                observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ResponseBody>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Log.e(TAG, "上传图片，获取key失败: ");
                // observeOn already delivers on the main thread; the runOnUiThread wrapper keeps
                // the toast on it either way. Nothing is shown once the fragment is detached.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.toast("数据上传失败");
                        }
                    });
                }
            }

            @Override
            public void onNext(ResponseBody responseBody) {
                // The reply is parsed with org.json. Status "1" only reads errmsg, and any status
                // other than "0" or "1" does nothing. Of the fields read on success, only the key
                // is passed on.
                String str = null;
                try {
                    str = responseBody.string();
                    Log.e(TAG + "上传成功", str);


                    JSONObject obj = new JSONObject(str);

                    String status = "";
                    String errmsg = "";
                    String name = "";
                    String type = "";
                    String realtype = "";
                    String updSize = "";
                    String keyKey = "";
                    String time = "";
                    String url = "";
                    JSONObject data = null;


                    if (obj.has("status")) {
                        // getString turns a numeric status into its text form, so a JSON 0 matches
                        // "0" below.
                        status = "" + obj.getString("status");
                    }

                    Log.e(TAG, status);
                    if (status.equals("1")) {
                        if (obj.has("errmsg")) {
                            errmsg = obj.getString("errmsg");
                        }



                    } else if (status.equals("0")) {
                        /**
                         * 上传文件成功
                         */
                        if (obj.has("data")) {
                            data = obj.getJSONObject("data");
                        }

                        if (data.has("name")) {
                            name = data.getString("name");
                        }

                        if (data.has("type")) {
                            type = data.getString("type");
                        }

                        if (data.has("realtype")) {
                            realtype = data.getString("realtype");
                        }

                        if (data.has("size")) {
                            updSize = data.getString("size");
                        }

                        if (data.has("key")) {
                            keyKey = data.getString("key");
                        }

                        if (data.has("time")) {
                            time = data.getString("time");
                        }

                        if (data.has("url")) {
                            url = data.getString("url");
                        }

                        //上传头像
                        String token = SimpleStore.getData("token");

                        // The second step uses the new file key and the current token to attach
                        // the image to the user's profile.
                        uploadHeadImg(token, getPortraitParam(token, keyKey));

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 组装更换头像需要的参数
     */
    private Map<String,String> getPortraitParam(String token, String key) {
        //参数
        Map<String, String> param =new HashMap<>();
        SimpleStore.getData("userName");
        switch (2) {
            case 0:
            case 1:
            case 2:
            case 3:
                // With the selector fixed at 2, the map holds exactly two entries: the upload key
                // and the token.
                param.put("key", key);
                param.put("token",token);

                break;

            default:

                break;
        }


        return param;
    }

    /**
     * 第二步上传头像
     */
    public void uploadHeadImg(final String token, final Map<String, String> param) {
        // A null map or a null token stops here with only a log entry; no request is sent.
        if (null == param) {
            Log.e(TAG, "uploadHeadImg:param 为空");
        } else if (null == token) {
            Log.e(TAG, "uploadHeadImg: token 为空");
        } else {
            Log.e(TAG, "准备更改头像，参数：");

            for (String key : param.keySet()) {
                // The token's value is logged as *** while every other parameter is logged in
                // full.
                Log.e("key=", key + "  value = " + ("token".equals(key) ? "***" : param.get(key)));
            }

            // Posts the key and token as form parameters to Config.IMG_URLS[1].
            NetWork.helloService("https://shop.example/static/").post(Config.IMG_URLS[1], param).subscribeOn(Schedulers.newThread()).
                    observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ResponseBody>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.toast("头像更新失败");
                            }
                        });
                    }
                }

                @Override
                public void onNext(ResponseBody responseBody) {
                    String str = null;
                    try {
                        str = responseBody.string();
                        Log.e(TAG + "Dev", "cache---" + str);

                        // The body is parsed only if JsonUtil accepts it. Status 0 triggers
                        // getMyInfo, so the new avatar key comes back from the server and is
                        // drawn; any other status changes nothing.
                        if (JsonUtil.isGoodJson(str)) {
                            IMGBean imgBean = new Gson().fromJson(str, IMGBean.class);
                            if (imgBean.getStatus() == 0) {
                                getMyInfo(token);

                            }
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }


    /**
     * 获取用户信息
     */
    public void getMyInfo(final String token) {
        // Posts the token as a form field to the user-info endpoint. Status 0 stores uid, level
        // and userName, then fills the header. Status -1 means the server rejected the token, so
        // it is replaced with "0" and the header is reset. Other statuses change nothing.
        Map<String, String> param = new HashMap<>();
        Log.e("准备获取用户信息", "token:***");
        param.put("token", token);
        NetWork.helloService("https://shop.example/static/").post("https://shop.example/ucenter/user/getUserInfoByTokenAjax", param).subscribeOn(Schedulers.newThread()).
                observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ResponseBody>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.e(TAG, "通过token获取用户信息失败");
                            ToastUtil.toast("获取用户信息失败");
                        }
                    });
                }
            }

            @Override
            public void onNext(ResponseBody responseBody) {
                String str = null;
                try {
                    // If reading fails, str stays null and is handed to JsonUtil.isGoodJson.
                    str = responseBody.string();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Log.e(TAG, "通过token获取用户信息成功" + str);
                if (JsonUtil.isGoodJson(str)) {
                    final UserInfoBean userInfoBean = new Gson().fromJson(str, UserInfoBean.class);
                    if (userInfoBean.getStatus() == 0) {
                        SimpleStore.putData("uid", userInfoBean.getData().getUid());
                        SimpleStore.putData("level", userInfoBean.getData().getLevel());
                        SimpleStore.putData("userName", userInfoBean.getData().getUsername());
                        // The fragment may be detached by the time the reply arrives. Without an
                        // activity the values are still stored, but the views are not updated.
                        if (getActivity() != null) {

                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateUIByLogin(userInfoBean);
                                }
                            });

                        }
                    } else if (-1 == userInfoBean.getStatus()) {
                        // Storing "0" makes the next onResume and every token check treat the user
                        // as logged out.
                        SimpleStore.putData("token", "0");
                        if (getActivity() != null) {
                            updateUIByQuit();
                        }
                    }


                }
            }
        });
    }
}
