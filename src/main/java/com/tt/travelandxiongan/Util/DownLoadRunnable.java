/*
 * Streams an HTTP GET to a temporary ".part" file next to the target APK and renames it to the APK
 * only after the whole body has been read. Progress goes to the handler as WHAT_PROGRESS messages
 * with the percentage boxed in obj, followed by a final 100 and WHAT_FINISHED. A null URL, a
 * non-200 reply, a folder that cannot be created or a failed rename all end the run without any
 * message. run blocks on the network, so it is meant to run off the main thread.
 */
package com.tt.travelandxiongan.Util;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the app update to Download/tjcx/tianjintrek.apk. While it runs, the handler gets
 * what=2 with the percentage (Integer) in obj; when the file is complete, what=8.
 */
public class DownLoadRunnable implements Runnable {

    public static final int WHAT_PROGRESS = 2;
    public static final int WHAT_FINISHED = 8;

    private final String url;
    private final Handler handler;

    public DownLoadRunnable(Context context, String url, Handler handler) {
        this.url = url;
        this.handler = handler;
    }

    /**
     * 安装包保存位置
     */
    public static File getApkFile() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                .getAbsolutePath() + "/tjcx/tianjintrek.apk");
    }

    @Override
    public void run() {
        if (url == null) {
            return;
        }
        File apk = getApkFile();
        // Writing to a separate file means the APK path only ever holds a complete download.
        File part = new File(apk.getParentFile(), apk.getName() + ".part");
        HttpURLConnection connection = null;
        try {
            File dir = apk.getParentFile();
            if (!dir.exists() && !dir.mkdirs()) {
                return;
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return;
            }
            // This is -1 when the server sends no length; then no progress is reported until the
            // final 100.
            long total = connection.getContentLength();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                int lastPercent = -1;
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    done += len;
                    if (total > 0) {
                        // For example, 4,096 of 8,192,000 bytes gives 0%, and a message is sent
                        // only when the whole percentage changes.
                        int percent = (int) (done * 100 / total);
                        // 100 is held back here so that it is sent only after the rename has
                        // succeeded.
                        if (percent != lastPercent && percent < 100) {
                            lastPercent = percent;
                            sendProgress(percent);
                        }
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            // Any earlier APK is removed so that the rename does not run into an existing file.
            if (apk.exists()) {
                apk.delete();
            }
            if (!part.renameTo(apk)) {
                return;
            }
            sendProgress(100);
            handler.sendEmptyMessage(WHAT_FINISHED);
        } catch (IOException e) {
            // On a read or connection error the partial file is deleted and the handler gets no
            // message.
            e.printStackTrace();
            part.delete();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void sendProgress(int percent) {
        Message msg = handler.obtainMessage(WHAT_PROGRESS, Integer.valueOf(percent));
        handler.sendMessage(msg);
    }
}
