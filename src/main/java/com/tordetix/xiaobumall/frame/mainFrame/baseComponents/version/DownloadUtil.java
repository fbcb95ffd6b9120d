/*
 * Downloads a file over HTTP with OkHttp into a given directory, reporting progress and the
 * outcome through OnDownloadListener. download only enqueues the request. The listener methods
 * then run on OkHttp's callback thread, not on the caller's thread, so callers that update views
 * must hand off to the main thread themselves. The remaining methods help choose where to save and
 * under what name. One shared instance is handed out by getInstace.
 */
package com.tordetix.xiaobumall.frame.mainFrame.baseComponents.version;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadUtil {
    private static DownloadUtil mInstance;
    private final OkHttpClient okHttpClient;

    /**
     * During a download, onDownloading fires once per buffer written. It is followed by
     * onDownloadSuccess after the file is flushed, or by onDownloadFailed on a connection error,
     * an error status or any exception.
     */
    public interface OnDownloadListener {
        /**
         * 下载成功
         */
        void onDownloadSuccess(File file);

        /**
         * @param progress
         * 下载进度
         */
        void onDownloading(int progress);

        /**
         * 下载失败
         */
        void onDownloadFailed();
    }
    /**
     * The first call creates the instance under the class lock. Later calls return that same
     * object.
     */
    public static DownloadUtil getInstace() {
        if (mInstance == null) {
            synchronized (DownloadUtil.class) {
                if (mInstance == null) {
                    mInstance = new DownloadUtil();
                }
            }
        }
        return mInstance;
    }
    private DownloadUtil() {
        okHttpClient = new OkHttpClient();
    }

    /**
     * @param savePath 保存路径
     * @param saveName 保存文件名
     */
    public void download(Context mContect, String url, final String savePath, final String saveName, final OnDownloadListener listener) {
        Log.e("download0", "http://app.vendor.example===" + url);
        // The call is enqueued, so download returns at once. All file work happens in the
        // callbacks below.
        OkHttpClient mOkHttpClient = new OkHttpClient();
        final Request request = new Request.Builder()
                .url(url)
                .build();
        Call mcall = mOkHttpClient.newCall(request);
        mcall.enqueue(new Callback() {
            // This is called when no response was received at all, so no file has been opened.
            @Override
            public void onFailure(Call call, IOException e) {
                // 下载失败
                listener.onDownloadFailed();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream is = null;
                // Each read fills at most 2048 bytes, and each chunk is written and reported
                // before the next read.
                byte[] buf = new byte[2048];
                Log.e("download2", "223");
                int len = 0;
                FileOutputStream fos = null;
                try {
                    // An error status is a failed download, not an APK.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    is = response.body().byteStream();
                    // contentLength() is -1 when the server sends no length; progress then stays 0.
                    long total = response.body().contentLength();
                    // An existing file of this name is overwritten. savePath must already exist,
                    // because FileOutputStream does not create directories; if it is missing, the
                    // exception below turns into onDownloadFailed.
                    File file = new File(savePath, saveName);
                    fos = new FileOutputStream(file);
                    long sum = 0;
                    Log.e("download3", "总量：" + total);
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        // Example: with total 1,000,000 and sum 250,000, 250000 / 1000000 * 100
                        // gives 25. When total is 0 or -1, the guard avoids dividing and reports
                        // 0.
                        int progress = total > 0 ? (int) (sum * 1.0f / total * 100) : 0;
                        Log.e("进度：", "" + progress);
                        // 下载中
                        listener.onDownloading(progress);
                    }
                    fos.flush();
                    Log.e("download4", "444");
                    // 下载完成
                    listener.onDownloadSuccess(file);
                } catch (Exception e) {
                    listener.onDownloadFailed();
                    e.printStackTrace();
                } finally {
                    // Both streams are closed whatever happened. Close errors are caught so they
                    // cannot replace the outcome already reported to the listener.
                    try {
                        if (is != null)
                            is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        if (fos != null)
                            fos.close();
                    } catch (IOException e) {
                    }
                }
            }
        });
    }
    public String getAppExternalFilesDir(Context mContext) {

        // This is the app-specific Downloads directory on external storage, created if it is
        // absent. The absolute path is returned for use as savePath.
        File downlodPath = new File(mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
        if (!downlodPath.exists())
            downlodPath.mkdirs();
        return downlodPath.getAbsolutePath();
    }
    /**
     * @return
     * SD卡是否挂载
     */
    public boolean isMounted() {
        // This is true only for the read-write mounted state. A read-only mount or removed media
        // gives false.
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }
    /**
     * @return 从下载连接中解析出文件名
     */
    public String getNameFromUrl(String url) {
        // Example: "a/b/app.apk" gives "app.apk". With no slash, lastIndexOf returns -1 and the
        // whole string is returned. Any query text after the last slash is kept.
        return url.substring(url.lastIndexOf("/") + 1);
    }
}
