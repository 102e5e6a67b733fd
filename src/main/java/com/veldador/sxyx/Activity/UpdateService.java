/*
 * Downloads a file in the background on an IntentService worker thread and reports progress,
 * completion and the saved path through a listener. startUpdate stores the listener in a static
 * field and sends an intent with the URL and target path. onHandleIntent passes them to download,
 * which streams the body to disk in 4096-byte chunks. onDestroy clears the listener, so every
 * update needs a fresh startUpdate call.
 */
package com.veldador.sxyx.Activity;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class UpdateService extends IntentService {

    /**
     * onHandleIntent ignores any intent whose action differs from this value.
     */
    private static final String ACTION_UPDATE = "com.veldador.sxyx1.service.action.update";

    private static final String EXTRA_URL = "url";

    private static final String EXTRA_FILE_NAME = "file_name";

    private boolean isRunning = false;

    /**
     * The listener is static because the static startUpdate has no service instance. Its callbacks
     * run on the worker thread, not the main thread.
     */
    private static OnProgressListener mProgressListener = null;

    private NotificationManager notificationManager;

    private Notification notification;

    public static void startUpdate(Context context, String url, String file, OnProgressListener listener) {
        mProgressListener = listener;

        Intent intent = new Intent(context, UpdateService.class);
        intent.setAction(ACTION_UPDATE);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_FILE_NAME, file);
        context.startService(intent);
    }

    public UpdateService() {
        super("UpdateService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.e("UpdateService", "onHandleIntent() " + intent);

        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_UPDATE.equals(action)) {
                final String url = intent.getStringExtra(EXTRA_URL);
                final String file = intent.getStringExtra(EXTRA_FILE_NAME);
                handleUpdate(url, file);
            }
        }
    }

    private void notification() {
    }

    private void handleUpdate(String url, final String file) {
        Log.e("UpdateService", "url: " + url + " file: " + file);

        // The flag is reset in finally, so an exception does not block later intents.
        if (isRunning) {
            return;
        }

        isRunning = true;

        notification();

        try {
            download(url, file);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            isRunning = false;
        }
    }

    /**
     * 下载文件
     *
     * @param url
     */
    public boolean download(String url, String filename) {

        Response response = null;

        boolean success = false;

        int progress = 0;
        long totalSize = 0;
        long currentSize = 0;
        try {
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Accept-Encoding", "identity")
                    .build();
            response = client.newCall(request).execute();
            if(response.isSuccessful()) {

                InputStream is = null;
                byte[] buf = new byte[4096];
                int len = 0;
                OutputStream os = null;
                try {
                    File file = new File(filename);
                    File dir = file.getParentFile();
                    // Missing parent directories are created first so the FileOutputStream can
                    // open the target path.
                    if(dir != null && !dir.exists()){
                        dir.mkdirs();
                    }

                    is = response.body().byteStream();

                    os = new FileOutputStream(file);
                    // contentLength is -1 when the server sends no length; progress is still
                    // computed but not reported, because of the totalSize > 0 check.
                    totalSize = response.body().contentLength();
                    Log.e("download()", "contentLength: " + totalSize);

                    while ((len = is.read(buf)) != -1) {
                        os.write(buf, 0, len);

                        currentSize += len;
                        // Percent of bytes received, for example 2048 of 8192 gives 0.25 × 100 =
                        // 25.
                        progress = (int) ((currentSize * 1.0f / totalSize) * 100);
                        Log.e("UpdateService", "download() progress: " + progress + "%");

                        if (mProgressListener != null && totalSize > 0) {
                            mProgressListener.onProgress(progress);
                        }
                    }
                    //写入流
                    os.flush();
                    // success becomes true only after the whole body has been written and flushed;
                    // any exception before this leaves it false.
                    success = true;

                    if (mProgressListener != null) {
                        mProgressListener.onInstall(filename);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                        }
                    }
                    if (os != null) {
                        try {
                            os.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (response != null) {
                response.close();
            }
        }

        // onSuccess is called once per download, with false after an HTTP error status or any
        // exception.
        if (mProgressListener != null) {
            mProgressListener.onSuccess(success);
        }

        return success;
    }

    @Override
    public void onDestroy() {
        Log.e("UpdateService", "onDestroy()");

        // Clearing the static field drops the reference to the caller's listener when the service
        // stops.
        mProgressListener = null;

        super.onDestroy();
    }

    /**
     * 下载进度接口定义
     */
    public interface OnProgressListener {
        /**
         * Receives whole percentages from 0 to 100, and only when the total size is known.
         */
        void onProgress(int progress);

        void onSuccess(boolean success);

        void onInstall(String path);
    }
}
