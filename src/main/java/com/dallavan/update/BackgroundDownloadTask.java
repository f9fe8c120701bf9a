/*
 * Runs on its own thread. It registers itself with UpdateUtil, asks the server for the apk's full
 * length, downloads only the bytes the local file still lacks, and starts the installer once the
 * lengths match. The first request only measures; the second, sent with a Range header, transfers.
 * The start is reported on the main thread through onStarted. The shared BaseApplication ready
 * flag is cleared on every ending except an interrupted or short download.
 */
package com.dallavan.update;

import android.app.Activity;

import com.dallavan.baselib.BaseConfig;
import com.dallavan.baselib.activity.base.BaseLoadingActivity;
import com.dallavan.baselib.application.BaseApplication;
import com.dallavan.baselib.util.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The optional update: downloads the apk while the user goes on using the app, resuming a partly
 * downloaded file, then hands it to the installer. UpdateUtil.reset(true) stops it.
 */
public class BackgroundDownloadTask extends Thread {

    private Activity activity;
    private String url;
    private String fileName;

    public BackgroundDownloadTask(Activity activity, String url, String fileName) {
        this.activity = activity;
        this.url = url;
        this.fileName = fileName;
    }

    @Override
    public void run() {
        // Registering first lets UpdateUtil.reset interrupt this thread; the copy loop and the
        // install check both look at that interrupt.
        UpdateUtil.onDownloadStarted(this);
        File file = new File(BaseConfig.getDownloadPath() + fileName);
        try {
            // A failed reply or missing body gives 0 and an unknown length gives -1 from OkHttp;
            // either one ends the task below.
            long contentLength = fetchContentLength();
            activity.runOnUiThread(() -> onStarted(contentLength > 0));
            if (contentLength <= 0) {
                BaseApplication.getInstance().ready = false;
                return;
            }
            // A local file longer than the remote one cannot be a partial copy of it, so it is
            // deleted. For example, 12,000 bytes on disk against 10,000 remote leaves length 0,
            // and the next check downloads everything.
            if (file.length() > contentLength) {
                file.delete();
            }
            // A file that is already complete skips the download and goes straight to the install
            // check.
            if (file.length() < contentLength) {
                download(file);
            }
            // Installs only a complete, uninterrupted download; a cancelled or short file keeps
            // its bytes on disk for a later run to resume from.
            if (!isInterrupted() && file.length() == contentLength) {
                BaseApplication.getInstance().ready = false;
                ApkInstaller.getInstance().install(activity, file);
            }
        } catch (IOException e) {
            // A network or file error in either request ends here, with a failure toast posted to
            // the main thread.
            e.printStackTrace();
            BaseApplication.getInstance().ready = false;
            activity.runOnUiThread(() -> ToastUtil.show(activity.getString(R.string.update_download_failed)));
        }
    }

    private void onStarted(boolean found) {
        ((BaseLoadingActivity) activity).dismissLoading();
        ToastUtil.show(activity.getString(found ? R.string.update_downloading : R.string.update_download_failed));
    }

    private long fetchContentLength() throws IOException {
        // A plain GET whose body is closed unread by try-with-resources; only its declared length
        // is used.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            ResponseBody body = response.body();
            return response.isSuccessful() && body != null ? body.contentLength() : 0;
        }
    }

    /**
     * Asks for the bytes from the end of the local file on and appends them; a server that answers
     * the whole file (not 206) has it written from the start.
     */
    private void download(File file) throws IOException {
        // With 5,000 bytes on disk the header asks for bytes=5000-.
        long localLength = file.length();
        Request request = new Request.Builder().url(url)
                .addHeader("RANGE", "bytes=" + localLength + "-").build();
        try (Response response = new OkHttpClient().newCall(request).execute();
             RandomAccessFile output = new RandomAccessFile(file, "rw")) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                throw new IOException("HTTP " + response.code());
            }
            InputStream input = body.byteStream();
            // A 206 reply continues at offset 5000. Any other success is taken to carry the whole
            // file, so writing starts from 0.
            long start = response.code() == 206 ? localLength : 0;
            // Truncating to start means a full answer never leaves stale bytes past the new end.
            output.setLength(start);
            output.seek(start);
            byte[] buffer = new byte[8192];
            int length;
            // The interrupt is checked before each read, so a cancel stops the copy at the next 8
            // KB buffer and keeps what was written so far.
            while (!isInterrupted() && (length = input.read(buffer)) != -1) {
                output.write(buffer, 0, length);
            }
        }
    }
}
