/*
 * Downloads an APK on its own thread into the download directory, resuming from any bytes already
 * on disk, then hands the finished file to ApkInstaller. download first asks the server for the
 * full length, then requests the remainder with a Range header and writes it through
 * RandomAccessFile. All view work is posted with runOnUiThread, because the task runs off the UI
 * thread. BaseApplication's ready flag is cleared when no length comes back, when the file is
 * already complete, when progress reaches 100 and on IOException. The activity must be a
 * BaseLoadingActivity, because hideLoading and onDownloadError cast it.
 */
package com.dallavan.update;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dallavan.baselib.BaseConfig;
import com.dallavan.baselib.activity.base.BaseLoadingActivity;
import com.dallavan.baselib.application.BaseApplication;
import com.dallavan.baselib.util.DensityUtil;
import com.dallavan.baselib.util.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ApkDownloadTask extends Thread {

    private Activity activity;
    private String url;
    private String fileName;
    //上次更新的下载进度(百分比)
    private int lastProgress;
    /**
     * The dialog and its three views are created in showProgressDialog on the UI thread;
     * updateProgress assumes they already exist.
     */
    private Dialog progressDialog;
    private TextView promptText;
    private ProgressBar progressBar;
    private TextView progressText;

    public ApkDownloadTask(Activity activity, String url, String fileName) {
        this.activity = activity;
        this.url = url;
        this.fileName = fileName;
    }

    @Override
    public void run() {
        super.run();
        download();
    }

    private void download() {
        // The directory and fileName are concatenated with no separator inserted between them.
        File file = new File(BaseConfig.getDownloadPath() + fileName);
        //本地已下载的文件大小以及总的文件大小
        long localFileLength = 0;
        long contentLength;
        if (file.exists()) {
            // A partial file from an earlier attempt sets the resume offset; for example, 3,000
            // bytes on disk leads to a Range of bytes=3000-.
            localFileLength = file.length();
        }
        InputStream inputStream = null;
        ResponseBody responseBody;
        RandomAccessFile randomAccessFile = null;
        try {
            // This first request is a full GET whose body is closed unread and used only for its
            // length. It runs before any dialog, so the activity's loading indicator stays up
            // until the length is known.
            contentLength = fetchContentLength(url);
            activity.runOnUiThread(this::hideLoading);
            // fetchContentLength returns 0 when the probe fails or has no body. In that case the
            // task closes any showing dialog, clears ready and shows a toast.
            if (contentLength == 0) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                BaseApplication.getInstance().ready = false;
                ToastUtil.show("");
                return;
            }
            // A local file as long as the server's copy counts as complete and is installed
            // without another download.
            if (contentLength == localFileLength) {
                BaseApplication.getInstance().ready = false;
                ApkInstaller.getInstance().install(activity, file);
                return;
            }
            // For example, 3,000 of 10,000 bytes gives 3000*100/10000 = 30, so the dialog opens at
            // 30%. The multiplication is done in long, so large files do not overflow an int here.
            lastProgress = (int) ((localFileLength * 100) / contentLength);
            // This is posted before the read loop starts, so on the UI queue it runs ahead of
            // every updateProgress call.
            activity.runOnUiThread(this::showProgressDialog);
            Response response = new OkHttpClient().newCall(new Request.Builder()
                    .addHeader("RANGE", "bytes=" + localFileLength + "-")
                    .url(url).build())
                    .execute();
            // A non-success status becomes an IOException, so the catch block shows the server's
            // message.
            if (response != null && !response.isSuccessful()) {
                throw new IOException(response.message());
            }
            if (response != null && (responseBody = response.body()) != null) {
                inputStream = responseBody.byteStream();
                randomAccessFile = new RandomAccessFile(file, "");
                // A server that ignores the range sends the whole file (200, not 206).
                if (response.code() != 206) {
                    localFileLength = 0;
                }
                // After a 206 reply, writing continues past the existing bytes; otherwise the
                // offset is 0 and the whole body is written from the start.
                randomAccessFile.seek(localFileLength);
                byte[] buffer = new byte[1024];
                int length;
                int totalRead = 0;
                while ((length = inputStream.read(buffer)) != -1) {
                    totalRead += length;
                    randomAccessFile.write(buffer, 0, length);
                    // Counts bytes already on disk plus bytes read now; for example, 3,000 on disk
                    // plus 2,000 read of 10,000 gives 50.
                    int progress = (int) ((totalRead + localFileLength) * 100 / contentLength);
                    // Publishes only when the percentage is exactly two above the last published
                    // value, or at 100. At 100 it clears ready, sleeps 200 ms after posting the
                    // final update, and starts installation from this worker thread.
                    if (progress - lastProgress == 2 || progress == 100) {
                        publishProgress(progress);
                        lastProgress = progress;
                        if (progress == 100) {
                            BaseApplication.getInstance().ready = false;
                            SystemClock.sleep(200);
                            ApkInstaller.getInstance().install(activity, file);
                        }
                    }
                }
                responseBody.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            BaseApplication.getInstance().ready = false;
            activity.runOnUiThread(() -> onDownloadError(e));
        } finally {
            // Both streams are closed whatever happened; a failure while closing is only logged.
            try {
                if (randomAccessFile != null) {
                    randomAccessFile.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void hideLoading() {
        ((BaseLoadingActivity) activity).dismissLoading();
    }

    private void showProgressDialog() {
        showProgressDialog(lastProgress);
    }

    /**
     * Runs on the UI thread. It clears the loading indicator and any progress dialog, then toasts
     * the exception message.
     */
    private void onDownloadError(IOException e) {
        ((BaseLoadingActivity) activity).dismissLoading();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        ToastUtil.show(e.getMessage());
    }

    @SuppressLint("")
    private void publishProgress(int progress) {
        activity.runOnUiThread(() -> updateProgress(progress));
    }

    /**
     * Runs on the UI thread; at 100 the prompt text is replaced as well as the bar and percentage.
     */
    private void updateProgress(int progress) {
        progressText.setText(progress + "%");
        progressBar.setProgress(progress);
        if (progress == 100) {
            promptText.setText("");
        }
    }

    @SuppressLint("")
    private void showProgressDialog(int lastProgress) {
        // Builds a new 300 dp wide dialog on each call and keeps the prompt, bar and percent views
        // for later updates.
        progressDialog = new Dialog(activity, R.style.CustomDialog);
        //填充对话框的布局
        View inflate = View.inflate(activity, R.layout.update_dialog_force_update, null);
        //将布局设置给Dialog
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(DensityUtil.dp2px(300.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
        progressDialog.setContentView(inflate, layoutParams);
        promptText = inflate.findViewById(R.id.prompt_tv);
        progressBar = inflate.findViewById(R.id.progress_bar);
        progressText = inflate.findViewById(R.id.progress_tv);
        progressText.setText(lastProgress + "%");
        progressBar.setProgress(lastProgress);

        // The dialog cannot be dismissed by the user during the download, and it is not shown at
        // all if the activity is already finishing.
        progressDialog.setCancelable(false);
        if (!activity.isFinishing()) {
            progressDialog.show();
        }
    }

    //请求网络，得到下载文件的总长度
    private long fetchContentLength(String url) throws IOException {
        // Returns 0 when the response is unsuccessful or has no body; otherwise it returns the
        // body's declared length.
        Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
        ResponseBody responseBody;
        long contentLength = 0;
        if (response != null && response.isSuccessful() && (responseBody = response.body()) != null) {
            contentLength = responseBody.contentLength();
            responseBody.close();
        }
        return contentLength;
    }
}
