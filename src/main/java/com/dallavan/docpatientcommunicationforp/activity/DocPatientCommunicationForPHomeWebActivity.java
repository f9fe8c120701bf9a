/*
 * Shows a web page in a WebView and lets that page ask the app for a photo, which is cropped,
 * uploaded and handed back to the page. The page calls jsHandle.showImg(), which opens a chooser
 * dialog. The camera branch passes through a runtime permission check, and the album branch goes
 * straight to a picker. Both end in cropImage, and the crop result triggers uploadImage, whose
 * returned URL is pushed into the page through the script function acceptUrl. The camera and crop
 * file paths are fields shared between the launching methods and onActivityResult, and they are
 * saved with the instance state. Request codes are 1 for the permission, 2 for capture, 23 and 24
 * for the album, and 3 for the crop.
 */
package com.dallavan.docpatientcommunicationforp.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.dallavan.baselib.activity.base.BaseActivity;
import com.dallavan.baselib.UserPrefs;
import com.dallavan.baselib.net.ApiRequest;
import com.dallavan.baselib.util.ClickUtil;
import com.dallavan.baselib.util.ScreenUtils;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.util.FileUtil;
import com.dallavan.docpatientcommunicationforp.R;

import org.json.JSONObject;

import java.io.File;

@Route(path = "/docpatientcommunicationforp/DocPatientCommunicationForPHomeWebActivity")
public class DocPatientCommunicationForPHomeWebActivity extends BaseActivity {

    private String pageTitle;//标题
    private String pageUrl;//网址
    private WebView webView;
    private LinearLayout loadingLayout;
    private ApiRequest uploader;
    /**
     * File the camera is told to write to; set in openCamera and read back when request code 2
     * returns.
     */
    private String cameraPhotoPath;
    /**
     * Crop output file; set in cropImage and uploaded by uploadImage after request code 3 returns.
     */
    private String cropPhotoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity can be recreated while the camera or crop app is in front, so the paths are
        // restored here; otherwise onActivityResult would see null paths.
        if (savedInstanceState != null) {
            cameraPhotoPath = savedInstanceState.getString("cameraPhotoPath");
            cropPhotoPath = savedInstanceState.getString("cropPhotoPath");
        }
        setContentView(R.layout.base_activity_web);
        pageTitle = getIntent().getStringExtra("title");
        pageUrl = getIntent().getStringExtra("url");
        // The user id is concatenated with no separator, so the url extra must already end with
        // whatever precedes the id, e.g. "...?userId=" plus 17 gives "...?userId=17".
        pageUrl +=""+ UserPrefs.getLoginUser().id;
        initView();
        initToolbar();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("cameraPhotoPath", cameraPhotoPath);
        outState.putString("cropPhotoPath", cropPhotoPath);
    }

    /**
     * Hook for both shouldOverrideUrlLoading overloads; returning false lets the WebView load
     * every link itself, so navigation stays inside this activity.
     */
    protected boolean shouldOverrideUrl(Uri uri) {
        return false;
    }

    private void initView() {
        setupToolbar(pageTitle);
        initWebView();
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void initWebView() {
        webView = (WebView) findViewById(R.id.webView);
        webView.requestFocus(View.FOCUS_DOWN);
// 设置Web视图
        WebSettings settings = webView.getSettings();
//开启定位
        settings.setGeolocationEnabled(true);
// 开启本地 DOM storage
        settings.setDomStorageEnabled(true);
// 开启Javascript
        settings.setJavaScriptEnabled(true);
// 不使用缓存
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Exposes JsInterface to page script as the global object jsHandle, so the page triggers
        // the photo flow with jsHandle.showImg().
        webView.addJavascriptInterface(new JsInterface(), "jsHandle");
        webView.setWebViewClient(new WebViewClient(){
            // 设置在webView点击打开的新网页在当前界面显示,而不跳转到新的浏览器中
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url){
                // The String overload is the one older platforms call; it shares the same decision
                // as the request-based overload below.
                return shouldOverrideUrl(Uri.parse(url));// 在当前的webview中跳转到新的url
            }

            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request){
                // Called from Android N onward, where the URL comes as a Uri on the request.
                return shouldOverrideUrl(request.getUrl());
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient(){

            @Override
            public void onProgressChanged(WebView view, int newProgress){
                // Any progress below 100, including the start of a new navigation, shows the
                // loading overlay again.
                if(newProgress==100){
                    loadingLayout.setVisibility(View.GONE);
                }else{
                    loadingLayout.setVisibility(View.VISIBLE);
                }
                super.onProgressChanged(view, newProgress);
            }

        });
        // Assigned before loadUrl runs, so the overlay exists before the first progress callback
        // of this load.
        loadingLayout = (LinearLayout) findViewById(R.id.layout_loading);
        if (!TextUtils.isEmpty(pageUrl)) {
            webView.loadUrl(pageUrl);
        }
    }

    private void initToolbar() {
        // The toolbar's back arrow behaves like the hardware back key: it steps back in web
        // history first.
        toolbar.setNavigationOnClickListener(view -> goBackOrFinish(view));
    }

    private void goBackOrFinish(View view) {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key is consumed only when the WebView has history; otherwise the default handling
        // runs.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        webView.destroy();
        super.onDestroy();
        // 退出后清除Cookie
        CookieSyncManager.createInstance(this);
        // Clears every cookie in the app's shared cookie store once the page is closed, so the
        // next visit starts without the old web session.
        CookieManager.getInstance().removeAllCookie();
    }

    private void showSelectPicDialog() {
        Dialog selectDialog = new Dialog(context, R.style.CustomDialog);
        View view1 = LayoutInflater.from(context).inflate(R.layout.docpatientcommunicationforp_dialog_select_pic, null);
        // The dialog is 85% of the screen width, e.g. 1080 px wide gives 1080 * 85 / 100 = 918 px.
        selectDialog.setContentView(view1, new LinearLayout.LayoutParams(ScreenUtils.getScreenWidth()
                * 85 / 100, LinearLayout.LayoutParams.WRAP_CONTENT));

        ClickUtil.setOnClickListener(view1.findViewById(R.id.camera_tv), view -> onCameraOption(selectDialog, view));
        ClickUtil.setOnClickListener(view1.findViewById(R.id.album_tv), view -> onAlbumOption(selectDialog, view));
        view1.findViewById(R.id.cancel_tv).setOnClickListener(v -> onCancelOption(selectDialog, v));
        selectDialog.show();
    }

    private void onCameraOption(Dialog selectDialog, View view) {
        selectDialog.dismiss();
        checkCameraPermission();
    }

    private void onAlbumOption(Dialog selectDialog, View view) {
        selectDialog.dismiss();
        openAlbum();
    }

    private static void onCancelOption(Dialog selectDialog, View view) {
        selectDialog.dismiss();
    }

    private void checkCameraPermission() {
        // Runtime permissions exist only from Android M; older versions grant CAMERA at install,
        // so the camera opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (hasPermission(Manifest.permission.CAMERA)) {
                openCamera();
            } else {
                // Request code 1 is matched in onRequestPermissionsResult, which opens the camera
                // once the user grants it.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
            }
        } else {
            openCamera();
        }
    }

    private void openCamera() {
        if (!isSdCardMounted()) {
            ToastUtil.show("");
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Each capture gets a new timestamped path, kept in the field so the result handler for
        // code 2 can find the file.
        cameraPhotoPath = newCapturePath();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //大于7.0使用此方法
            intent.putExtra(MediaStore.EXTRA_OUTPUT, getFileUri(cameraPhotoPath));
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            //小于7.0使用此方法
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraPhotoPath)));
        }
        startActivityForResult(intent, 2);
    }

    private void openAlbum() {
        if (!isSdCardMounted()) {
            ToastUtil.show("");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        // The two request codes tell onActivityResult which Uri handling applies to the picked
        // image.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //大于7.0使用此方法
            intent.putExtra(MediaStore.EXTRA_OUTPUT, getFileUri(newPhotoPath()));
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(intent, 24);
        } else {
            //小于7.0使用此方法
            startActivityForResult(intent, 23);
        }
    }

    private Uri getFileUri(String photoPath) {
        // Turns a local path into a content Uri that other apps may open under the granted URI
        // permissions.
        return FileProvider.getUriForFile(context, "", new File(photoPath));
    }

    private String newCapturePath() {
        // The millisecond timestamp gives each capture its own file name under the user cache
        // directory.
        return UserPrefs.getCachePath() + "headerCapture" + System.currentTimeMillis() + ".jpg";
    }

    private String newPhotoPath() {
        return UserPrefs.getCachePath() + "headerPhoto" + System.currentTimeMillis() + ".jpg";
    }

    private String newCropPath() {
        return UserPrefs.getCachePath() + "headerCrop" + System.currentTimeMillis() + ".jpg";
    }

    private boolean isSdCardMounted() {
        // Capture, album and crop output all go to files, so each entry point stops with a toast
        // when external storage isn't mounted.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    private boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(context, permission) ==
                PackageManager.PERMISSION_GRANTED;
    }

    /**
     * A null Uri, e.g. an album result with no data, ends the flow silently. Otherwise the system
     * crop is asked for a square 600 x 600 JPEG written to cropPhotoPath, and it is started with
     * request code 3.
     */
    public void cropImage(Uri uri) {
        if (uri == null) {
            return;
        }
        cropPhotoPath = newCropPath();
        Intent intent = new Intent("com.android.camera.action.CROP");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //大于7.0使用此方法

            Uri imageUri = Uri.fromFile(new File(cropPhotoPath));
            intent.setDataAndType(uri, "image/*");
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            //进行权限的读写
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            Uri imageUri = Uri.fromFile(new File(cropPhotoPath));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Before N but from KitKat, the album may return a document Uri, so it is resolved
                // to a real path and passed as a file Uri.
                String filePath = FileUtil.getPathFromUri(context, uri);
                if (filePath != null) {
                    intent.setDataAndType(Uri.fromFile(new File(filePath)), "image/*");
                }
            } else {
                intent.setDataAndType(uri, "image/*");
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        }

        intent.putExtra("crop", "true");//设置允许裁剪

        intent.putExtra("aspectX", 1);//X方向上的比例
        intent.putExtra("aspectY", 1);//Y方向上的比例
        intent.putExtra("outputX", 600);//裁剪区的宽
        intent.putExtra("outputY", 600);//裁剪区的高
        // With return-data false the crop result is read from the output file rather than from a
        // Bitmap in the result Intent.
        intent.putExtra("return-data", false);//是否将数据保留在Bitmap中返回

        //输出截图的格式,注意返回的Bitmap
        //可能会因为内存太大而无法返回,所以将照片输出到一个路径，有需要可以从这个路径得到Bitmap
        intent.putExtra("noFaceDetection", false);//人脸识别
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

        startActivityForResult(intent, 3);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not examined; completion is judged from the file or the returned data
        // instead.
        switch (requestCode) {
            case 2:
                //拍照
                if (new File(cameraPhotoPath).exists()) {
                    if (isSdCardMounted()) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            cropImage(getFileUri(cameraPhotoPath));
                        } else {
                            cropImage(Uri.fromFile(new File(cameraPhotoPath)));
                        }
                    } else {
                        ToastUtil.show("\u672a\u627e\u5230\u5b58\u50a8\u5361\uff0c\u65e0\u6cd5\u5b58\u50a8\u7167\u7247\uff01");
                    }
                }
                break;
            case 24:
                //相册
                if (data != null) {
                    String path = FileUtil.getPathFromUri(context, data.getData());
                    // If the picked Uri resolves to a path, it is rewrapped as a FileProvider Uri;
                    // otherwise the original Uri goes to the crop.
                    cropImage(path == null ? data.getData() : getFileUri(path));
                }
                break;
            case 23:
                //相册
                if (data != null) {
                    cropImage(data.getData());
                }
                break;
            case 3:
                //裁剪完成
                if (data != null) {
                    // Only a non-null result Intent starts the upload, which sends the file at
                    // cropPhotoPath.
                    uploadImage();
                }
                break;
        }
    }

    private void uploadImage() {
        showLoadingMessage("");
        // Created once and reused for later uploads from this activity.
        if (uploader == null) {
            uploader = new ApiRequest();
        }
        // The success listener forwards the URL to the page, the fail listener shows a toast, and
        // the finish listener dismisses the loading message shown above.
        uploader.setUrl("appUpload")
                .setFiles(new String[]{cropPhotoPath})
                .setSuccessListener((message, url, extras) -> onUploadResult(message, url, extras))
                .setFailListener((code, message) -> onUploadError(code, message))
                .setFinishListener(this::dismissLoading)
                .upload();

    }

    private void onUploadResult(String message, String url, String extras) {
        // An empty URL is treated as a failure and only the server message is shown.
        if (!TextUtils.isEmpty(url)) {
            notifyJsAcceptUrl(url);
            ToastUtil.show("\u56fe\u7247\u4e0a\u4f20\u6210\u529f");
        } else {
            ToastUtil.show(message);
        }
    }

    private void onUploadError(int code, String message) {
        showToast(message);
    }

    private void showToast(String msg) {
        ToastUtil.show(msg);
    }


    /**
     * JSONObject.quote escapes quotes and backslashes, so the URL becomes one script string
     * literal, e.g. a"b becomes "a\"b". The call is posted to the UI thread because the WebView
     * must be touched there.
     */
    private void notifyJsAcceptUrl(final String url) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 以转义后的字符串字面量传给页面脚本
                webView.loadUrl("javascript:acceptUrl(" + JSONObject.quote(url) + ")");
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                // An empty grantResults array, as with an interrupted request, is treated as a
                // denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                } else {
                    ToastUtil.show("");
                }
                break;
            default:
                break;
        }
    }

    public class JsInterface {
        @JavascriptInterface
        public void showImg() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showSelectPicDialog();
                }
            });
        }
    }
}
