/*
 * Presenter for phone-number login. loginInfo checks the inputs in a fixed order; if they pass and
 * the network type is not 0, it shows progress and calls the login service. The request runs on
 * the io scheduler and its result arrives on the main thread. On success it stores the token and
 * username through SimpleStore, registers location and push services and tells the view to finish.
 * Every subscription goes into one CompositeSubscription, which unsubscribe clears.
 */
package com.tordetix.xiaobumall.custom.customLogin.login;

import android.support.annotation.NonNull;
import android.util.Log;

import com.tordetix.xiaobumall.app.MyApplication;
import com.tordetix.xiaobumall.custom.config.Config;
import com.tordetix.xiaobumall.frame.bean.BDLocationBean;
import com.tordetix.xiaobumall.frame.bean.LoginBean;
import com.tordetix.xiaobumall.frame.interact.net.NetWork;
import com.tordetix.xiaobumall.frame.mainFrame.baseComponents.device.RegistratPush;
import com.tordetix.xiaobumall.frame.util.NetUtil;
import com.tordetix.xiaobumall.frame.util.SimpleStore;
import com.tordetix.xiaobumall.frame.util.UtilMedthod;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class Presenter_Login implements Contract_Login.Presenter {


    private static final String TAG = "LoginPresenter";


    @NonNull
    private CompositeSubscription mSubscriptions;
    private Contract_Login.View mLoginView;



    public Presenter_Login(Contract_Login.View mLoginView) {
        this.mLoginView = mLoginView;
        mSubscriptions = new CompositeSubscription();
    }

    public void subscribe() {

    }

    public void unsubscribe() {
        mSubscriptions.clear();
    }

    @Override
    public void loginInfo(String phone, String pass) {
        // Checks stop at the first failure: empty phone, phone rejected by isMobileNO, empty
        // password, then a password under 6 characters. A valid phone with 12345 gets the
        // too-short toast, while 123456 moves on to the network check.
        if ("".equals(phone)) {
            Log.e("tag", "mobile=" + phone);
            mLoginView.showToast("手机号码不能为空");
        } else if (!UtilMedthod.isMobileNO(phone)) {
            mLoginView.showToast("请输入正确的手机号码");
        }else if ("".equals(pass)) {
            mLoginView.showToast("密码不能为空");
        } else if (pass.length() < 6) {
            mLoginView.showToast("密码过短");
        } else if (NetUtil.getNetworkType(MyApplication.getContext()) == 0) {
            mLoginView.showToast("网络无连接");
        } else {
            // Progress shown here is hidden again in each result path: success, error status or
            // onError.
            mLoginView.showProgress(true);
            getLogin(phone , pass );
        }
    }

    /**
     * @Description 手机号登陆登录接口
     */
    private void getLogin(String et_phonenumber, String et_password) {
        Observable<LoginBean> observable = NetWork.helloService("https://api.example").getLogin(et_phonenumber, et_password);
        Subscription subscribe = observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<LoginBean>() {
                    @Override
                    public void onCompleted() {
                        Log.i(TAG, "onCompleted: ");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.i(TAG, "onError: ");
                        mLoginView.showToast("登录失败,请重新登录");
                        mLoginView.showProgress(false);
                    }

                    @Override
                    public void onNext(final LoginBean loginBean) {

                        // Status 0 means success. The location service is registered with the
                        // returned username and token before they are stored, and push is bound to
                        // the username afterwards.
                        if (loginBean.getStatus()==0){
                            RegistratPush.registratBDLocationServices(loginBean.getData().getUsername(),loginBean.getData().getToken());
                            // 登陆成功后将token用户名保存起来
                            SimpleStore.putData("token", loginBean.getData().getToken());
                            SimpleStore.putData("username", loginBean.getData().getUsername());
                            SimpleStore.putData("isUpload", "true");//是否需要上传位置信息
                            RegistratPush.registratPushByUid(loginBean.getData().getUsername());
                            mLoginView.showProgress(false);
                            // The view is told to finish only after progress is hidden.
                            mLoginView.setActivityFinish();


                            Log.i(TAG, "getVersionInfo: ");
                        }else{
                            // A nonzero status shows the server's errmsg as the toast.
                            mLoginView.showToast(loginBean.getErrmsg());
                            mLoginView.showProgress(false);

                        }

                    }
                });

        // Kept so unsubscribe can cancel a request that is still running.
        mSubscriptions.add(subscribe);
    }


    /**
     * 【同时注册百度万象鹰眼服务，返回人员标识】
     * */
    private void registratBDLocationServices(final String username, final String token){
        Observable<BDLocationBean> observable = NetWork.helloService("https://api.example").
                registratBDLocationServices(username , token,Config.AID,Config.PID);
        Subscription subscribe = observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BDLocationBean>() {
                    @Override
                    public void onCompleted() {
                        Log.i(TAG, "registratBardianJPush onCompleted: ");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.i(TAG, "registratBardianJPush onError: " + e.toString());
                        mLoginView.showToast("登录失败,请重新登录");
                        mLoginView.showProgress(false);
                    }

                    @Override
                    public void onNext(BDLocationBean returnModel) {
                        // isUpload is written as the string "true" before the status is checked,
                        // so it is set even when registration reports an error.
                        SimpleStore.putData("isUpload", "true");


                        if (returnModel.getStatus()==0){
                            Log.i(TAG, "registratBardianJPush onNext: " + returnModel.getStatus());
                            // 登陆成功后将token用户名保存起来
                            SimpleStore.putData("token", token);
                            SimpleStore.putData("username", username);
                            SimpleStore.putData("isUpload", "true");//是否需要上传位置信息
                            mLoginView.showProgress(false);
                            mLoginView.setActivityFinish();
                        }else{
                            mLoginView.showProgress(false);
                        }
                    }
                });

        mSubscriptions.add(subscribe);
    }


}
