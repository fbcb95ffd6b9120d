/*
 * Phone-and-password login screen split into a view and a presenter. The button hands both fields
 * to Presenter_Login, which receives this activity as its Contract_Login.View. Through the
 * callbacks below, the presenter drives the toast, the progress indicator and closing the screen.
 */
package com.tordetix.xiaobumall.custom.customLogin.login;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.tordetix.xiaobumall.R;
import com.tordetix.xiaobumall.frame.home.main.base.BaseActivity;
import com.tordetix.xiaobumall.frame.util.ToastUtil;

/**
 * 手机号密码登录
 */
public class Activity_Login2 extends BaseActivity implements Contract_Login.View {
    private EditText et_phone, et_password;
    private View pb_login;
    private Presenter_Login presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login2);
        et_phone = findViewById(R.id.et_phone);
        et_password = findViewById(R.id.et_password);
        pb_login = findViewById(R.id.pb_login);
        presenter = new Presenter_Login(this);
        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone number is trimmed but the password is sent exactly as typed, so spaces
                // in a password are kept.
                presenter.loginInfo(et_phone.getText().toString().trim(), et_password.getText().toString());
            }
        });
    }

    @Override
    public void showToast(String s) {
        ToastUtil.toast(s);
    }

    @Override
    public void showProgress(boolean show) {
        pb_login.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setActivityFinish() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Called before super.onDestroy so the presenter unsubscribes while the activity is still
        // intact.
        presenter.unsubscribe();
        super.onDestroy();
    }
}
