/*
 * Checks the server for a newer app version, shows an update dialog, downloads the APK with
 * DownloadUtil and hands it to the system installer. checkVersion acts only when the status is 0,
 * a server version differs from the installed versionName and a URL is present. It then calls
 * judgeUpdateInfo, which stores the URL in mUrl and opens showUpdateDialog. Confirming the dialog
 * opens a progress dialog and starts downLoad, whose listener runs off the main thread and reaches
 * the views only through mHandler. mUrl, progress and the dialog views are fields of the instance,
 * so these steps must run on the same object and in this order.
 */
package com.tordetix.xiaobumall.frame.mainFrame.baseComponents.version;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.finalteam.toolsfinal.ManifestUtils;

import com.tordetix.xiaobumall.R;
import com.tordetix.xiaobumall.app.MyApplication;
import com.tordetix.xiaobumall.frame.bean.UpdateVerstionBean;
import com.tordetix.xiaobumall.frame.interact.net.NetWork;
import com.tordetix.xiaobumall.frame.util.ToastUtil;

import java.io.File;
import java.util.Arrays;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class VersionControl {

    /**
     * These are the message codes sent to mHandler: DOWN_UPDATE refreshes the progress views and
     * DOWN_OVER closes the progress dialog.
     */
    private static final int DOWN_OVER = 2;
    private static final int DOWN_UPDATE = 1;
    private static final String TAG = "[from:VersionControl]";
    private String mUrl;
    private String defaultInformation = "检测到新版本，是否下载更新";

    private static VersionControl mInstance;
    public VersionControl(){
    }
    private void UpdateManager(){
    }

    public static VersionControl getInstance(){
        if (mInstance == null){
            synchronized (VersionControl.class){
                if (mInstance == null){
                    mInstance = new VersionControl();
                }
            }
        }
        return mInstance;
    }

    public void checkVersion(final Context context){
        Observable<UpdateVerstionBean> observable = NetWork.helloService("http://app.vendor.example")
                .getVersionInfo("xiaobu");
        observable.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UpdateVerstionBean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On a network or parse error the user sees only a toast; no dialog opens.
                        ToastUtil.toast("isShowByAll数据加载失败，请查看网络是否连接");
                    }

                    @Override
                    public void onNext(UpdateVerstionBean updateVerstionBean) {
                        // A non-zero status, missing data or an empty version ends the check
                        // silently.
                        if (updateVerstionBean.getStatus() == 0) {
                            String ver = ManifestUtils.getVersionName(MyApplication.getContext());
                            if (updateVerstionBean.getData() != null && !TextUtils.isEmpty(updateVerstionBean.getData().getVersion())) {
                                Log.e("version_check", "cache---" + updateVerstionBean.getStatus() + "    " + updateVerstionBean.getData().getVersion() + "    " + ver);
                                // Versions are compared as strings, so any difference counts as an
                                // update. For example, "1.2" and "1.2.0" differ and the dialog
                                // opens.
                                if (!ver.equals(updateVerstionBean.getData().getVersion())
                                        && !TextUtils.isEmpty(updateVerstionBean.getData().getUrl())) {
                                    Log.e("versionUpdate2", updateVerstionBean.getData().getUrl());
                                    judgeUpdateInfo(context,updateVerstionBean);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Expects getData() to be non-null, which checkVersion has already ensured. mUrl set here is
     * the URL that downLoad later fetches, so this must run before the user confirms. version and
     * versionName are only logged.
     */
    public void judgeUpdateInfo(Context context,UpdateVerstionBean updateVerstionBean){
        String version = updateVerstionBean.getData().getVersion();
        String url = updateVerstionBean.getData().getUrl();
        String versionName = ManifestUtils.getVersionName(context);
        String versiontype =  updateVerstionBean.getData().getVersiontype();
        String information = updateVerstionBean.getData().getInformation();
        mUrl = updateVerstionBean.getData().getUrl();

        Log.i(TAG, "judgeUpdateInfo:  version :  "+version+" versionName : "+versionName+" versiontype ： "+versiontype+" information"+information);
        showUpdateDialog(context,information,versiontype);
    }

    public void showUpdateDialog(final Context context,String information,String versiontype){
        View pview = LayoutInflater.from(context).inflate(R.layout.update_dialog_layout,
                null);
        Button cancle1 = pview.findViewById(R.id.no);
        Button sure1 = pview.findViewById(R.id.yes);
        TextView context1 = pview.findViewById(R.id.message);
        View line = pview.findViewById(R.id.line);
        Log.e("updateinfo","" + information);
        // Empty information shows only the default prompt padded with blank lines. Otherwise the
        // server text follows the prompt on new lines.
        if (TextUtils.isEmpty(information)) {
            context1.setText("\n" + defaultInformation + "\n");
        } else {
            context1.setText(defaultInformation + "\n" + processLineFeed(information) + "\n");
        }
        context1.setMovementMethod(ScrollingMovementMethod.getInstance());
        // "0" means the update is optional and shows the cancel button. Any other value, or none,
        // hides it, and since the dialog cannot be cancelled, the only way out is to update.
        if ("0".equals(versiontype)) {
            cancle1.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
        } else {
            cancle1.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        }
        final Dialog mDialog = new Dialog(context, R.style.MyCommonDialog);
        // With the dialog non-cancelable, back and outside touches do nothing, so the buttons are
        // the only way to close it.
        mDialog.setCancelable(false);// 对话框不可取消
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setContentView(pview);
        mDialog.show();
        cancle1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        sure1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showProgressDialog must run before downLoad, because the first handler message
                // uses mProgress, mPercent and downloadDialog, which it sets.
                mDialog.dismiss();
                showProgressDialog(context);
                downLoad(context);
            }
        });
    }

    private String processLineFeed(String srcInfo) {
        // This turns the two-character sequences backslash-n and slash-n into real line breaks.
        // For example, received text fix A\nfix B shows as two lines.
        return srcInfo.replace("\\n", "\n").replace("/n", "\n");
    }


    private  Dialog downloadDialog;
    /**
     * progress is written on the download callback thread and read when mHandler handles
     * DOWN_UPDATE, so the view shows the latest value at handling time.
     */
    public  int progress;
    private   ProgressBar mProgress;
    private   TextView mPercent;
    /**
     * The no-argument Handler binds to the looper of the thread that creates this instance. All
     * view updates for the download happen here.
     */
    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 正在下载
                case DOWN_UPDATE:
                    mProgress.setProgress(progress);
                    mPercent.setText("已下载："+progress+"%");
                    break;
                // 下载结束
                case DOWN_OVER:
                    // DOWN_OVER is sent on both success and failure, so the non-cancelable
                    // progress dialog always closes.
                    downloadDialog.dismiss();
                    break;
                default:
                    break;
            }
        };
    };
    private void showProgressDialog(Context context){
        View v = LayoutInflater.from(context).inflate(R.layout.progress,null);
        mProgress = v.findViewById(R.id.progress);
        mPercent = v.findViewById(R.id.text_percent);
        // Non-cancelable, so the user cannot dismiss it while the download runs.
        downloadDialog = new AlertDialog.Builder(context)
                .setTitle("软件版本更新")
                .setView(v)
                .setCancelable(false)
                .show();
    }

    public void downLoad(final Context context){
        DownloadUtil util = DownloadUtil.getInstace();
        if (util.isMounted()) {
            // The APK is saved as xiaobu.apk in the app's external Downloads directory, replacing
            // any earlier copy. When storage is not mounted, nothing is downloaded.
            util.download(context,
                    mUrl,
                    util.getAppExternalFilesDir(context),
                    "xiaobu.apk",
                    new DownloadUtil.OnDownloadListener() {
                        @Override
                        public void onDownloadSuccess(File file) {
                            // The dialog is asked to close before the signature check, and
                            // downLoadFinished itself runs on the download callback thread.
                            mHandler.sendEmptyMessage(DOWN_OVER);
                            downLoadFinished(file,context);
                        }

                        @Override
                        public void onDownloading(int mprogress) {
                            // The field is set before the message is sent so the handler reads the
                            // new value.
                            progress = mprogress;
                            Log.e("下载进度：", "" + mprogress);
                            mHandler.sendEmptyMessage(DOWN_UPDATE);
                        }

                        @Override
                        public void onDownloadFailed() {
                            // 关闭不可取消的进度对话框
                            mHandler.sendEmptyMessage(DOWN_OVER);
                        }
                    });
        }
    }

    /**
     * Returns false when the archive cannot be parsed, has no signatures, or declares a different
     * package name. Otherwise it returns true only when the installed app's signature array equals
     * the archive's element by element, in the same order.
     */
    private boolean isSignedLikeInstalledApp(File apk, Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !context.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void downLoadFinished(File file,Context context){
        // On a mismatch the file is deleted and no installer opens. Nothing is shown to the user,
        // only logged.
        if (!isSignedLikeInstalledApp(file, context)) {
            Log.e(TAG, "downloaded package does not match the installed app signature");
            file.delete();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //如果在Android7.0以上,使用FileProvider获取Uri
            Uri contentUri = FileProvider.getUriForFile(context,
                    "com.tordetix.xiaobumall",file );
            // setFlags replaces all flags, so it must come before addFlags; reversing the two
            // would drop the read grant the installer needs to open the content URI.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // FLAG_ACTIVITY_NEW_TASK is set on both paths, so this works even when context is not an
        // Activity.
        context.startActivity(intent);
    }
}
