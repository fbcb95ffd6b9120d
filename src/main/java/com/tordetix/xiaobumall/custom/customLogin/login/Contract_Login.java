/*
 * Login contract: the presenter takes phone and password, and the view shows toasts, shows
 * progress and finishes.
 */
package com.tordetix.xiaobumall.custom.customLogin.login;

public interface Contract_Login {

    interface Presenter extends BasePresenter {

        void loginInfo(String phone , String pass);

    }

    interface View {

        void showToast(String s);

        void showProgress(boolean show);

        void setActivityFinish();
    }
}
