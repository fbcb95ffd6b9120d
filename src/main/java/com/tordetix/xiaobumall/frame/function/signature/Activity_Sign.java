/*
 * Signature screen: the user draws in a SignView, and submitting saves the drawing as a PNG in the
 * cache directory and uploads it. The file key returned by the upload is then posted, together
 * with the processid and token extras, to the signature endpoint. flatMap chains the two requests,
 * so the post starts only after the upload answers, and a failure in either ends in the same error
 * toast. A success status closes the screen; any other status shows the server's message and keeps
 * the drawing for another try.
 */
package com.tordetix.xiaobumall.frame.function.signature;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.tordetix.xiaobumall.R;
import com.tordetix.xiaobumall.custom.config.Config;
import com.tordetix.xiaobumall.frame.bean.ReturnBean;
import com.tordetix.xiaobumall.frame.home.main.base.BaseActivity;
import com.tordetix.xiaobumall.frame.interact.net.NetWork;
import com.tordetix.xiaobumall.frame.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;
import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 电子签名：手写签名，保存为PNG上传后，与流程id、token一起提交
 */
public class Activity_Sign extends BaseActivity {
    private SignView signView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign);
        signView = new SignView(this);
        ((FrameLayout) findViewById(R.id.fl_sign)).addView(signView);
        findViewById(R.id.btn_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signView.clear();
            }
        });
        findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        // signed is set by any touch event after a press, so even a single tap counts as a
        // signature.
        if (!signView.signed) {
            ToastUtil.toast("请先签名");
            return;
        }
        final File file = new File(getCacheDir(), "sign" + System.currentTimeMillis() + ".png");
        // try-with-resources closes the stream even if compress fails; PNG is lossless, so the
        // quality value 100 has no effect.
        try (FileOutputStream out = new FileOutputStream(file)) {
            signView.toBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            ToastUtil.toast("签名保存失败");
            return;
        }
        final String processid = getIntent().getStringExtra("processid");
        final String token = getIntent().getStringExtra("token");
        // subscribeOn below runs the upload, and the flatMap step that follows it, on a new
        // thread; observeOn brings the result back to the main thread.
        NetWork.helloService("https://shop.example/static/")
                .uploadFile(Config.IMG_URLS[0], NetWork.fileToMultipartBody("image/png", "imgFile", file))
                .flatMap(new Func1<ResponseBody, Observable<ResponseBody>>() {
                    @Override
                    public Observable<ResponseBody> call(ResponseBody responseBody) {
                        Map<String, String> param = new HashMap<>();
                        param.put("processid", processid);
                        param.put("token", token);
                        try {
                            // The upload reply must contain data.key. If the body cannot be read
                            // or the key is missing, the error goes down the chain to onError and
                            // no post is made.
                            param.put("key", new JSONObject(responseBody.string()).getJSONObject("data").getString("key"));
                        } catch (IOException | JSONException e) {
                            return Observable.error(e);
                        }
                        // Runs only after the upload answered, using target_base_url plus a slash
                        // as the Retrofit base URL.
                        return NetWork.helloService(Config.target_base_url + "/").post(Config.SIGN_URL, param);
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.toast("签名提交失败");
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        ReturnBean bean;
                        try {
                            bean = new Gson().fromJson(responseBody.string(), ReturnBean.class);
                        } catch (IOException e) {
                            // Routes an unreadable body to onError so the user sees the same
                            // failure toast.
                            onError(e);
                            return;
                        }
                        if (bean.getStatus() == 0) {
                            ToastUtil.toast("签名提交成功");
                            finish();
                        } else {
                            ToastUtil.toast(bean.getErrmsg());
                        }
                    }
                });
    }

    /**
     * 手写板
     */
    static class SignView extends View {
        /**
         * One path collects every stroke since the last clear.
         */
        private final Path path = new Path();
        boolean signed;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        SignView(Context context) {
            super(context);
            setBackgroundColor(Color.WHITE);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(8);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // A press starts a new subpath at the touch point; every other action, including move,
            // up and cancel, draws a line to the event point. Example: press at (10,10), move to
            // (40,10), lift at (40,12) gives two segments and sets signed.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                path.moveTo(event.getX(), event.getY());
            } else {
                path.lineTo(event.getX(), event.getY());
                signed = true;
            }
            invalidate();
            // Returning true keeps this view receiving the rest of the gesture after the press.
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawPath(path, paint);
        }

        void clear() {
            path.reset();
            signed = false;
            invalidate();
        }

        Bitmap toBitmap() {
            // Width and height are kept at least 1 because Bitmap.createBitmap rejects zero sizes,
            // which occur before the view is laid out.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // The view draws its white background itself, outside onDraw, so it is painted here as
            // well; without it the PNG background would be transparent.
            canvas.drawColor(Color.WHITE);
            canvas.drawPath(path, paint);
            return bitmap;
        }
    }
}
