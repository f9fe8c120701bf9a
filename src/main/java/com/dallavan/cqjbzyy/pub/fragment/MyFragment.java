/*
 * Drives the "my" profile screen: it shows whether a user is logged in (avatar, real name,
 * certification badge) and routes taps on its entries to other screens through ARouter, after
 * checking for a login and, for most entries, a stored ID card number. A header tap starts the
 * avatar change. A dialog leads to the camera (behind a runtime permission) or to the gallery,
 * onActivityResult passes the chosen image to cropImage, and the crop result triggers
 * uploadHeader, whose success saves and shows the new avatar. The fields capturePath and cropPath
 * carry file locations between these steps and are kept in the saved instance state. EventBus
 * registration from onCreate to onDestroy lets login, logout, profile and certification events
 * redraw the header area.
 */
package com.dallavan.cqjbzyy.pub.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.account.event.AccountLoginEvent;
import com.dallavan.baselib.UserPrefs;
import com.dallavan.baselib.event.ClickEvent;
import com.dallavan.baselib.event.ToggleEvent;
import com.dallavan.baselib.fragment.BaseFragment;
import com.dallavan.baselib.model.LoginUserVo;
import com.dallavan.baselib.net.ApiRequest;
import com.dallavan.baselib.util.ClickUtil;
import com.dallavan.baselib.util.DensityUtil;
import com.dallavan.baselib.util.FileUtil;
import com.dallavan.baselib.util.ScreenUtils;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.view.CircleImageView;
import com.dallavan.baselib.view.round.RoundTextView;
import com.dallavan.cqjbzyy.pub.R;
import com.dallavan.baselib.event.ScrollEvent;
import com.dallavan.baselib.event.CloseEvent;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;

import java.io.File;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的页面
 */
public class MyFragment extends BaseFragment {

    /**
     * The view fields are filled when ButterKnife binds rootView in onCreateView and are cleared
     * again by unbinder in onDestroyView, so they can only be used between those two calls.
     */
    @BindView(R.id.top_layout)
    RelativeLayout mTopLayout;
    @BindView(R.id.header_iv)
    CircleImageView mHeaderIv;
    @BindView(R.id.name_tv)
    TextView mNameTv;
    @BindView(R.id.login_tv)
    RoundTextView mLoginTv;
    @BindView(R.id.certificate_iv)
    ImageView mCertificateIv;
    @BindView(R.id.my_family_layout)
    LinearLayout mMyFamilyLayout;
    @BindView(R.id.record_appoint_layout)
    LinearLayout mRecordAppointLayout;
    @BindView(R.id.complete_info_layout)
    LinearLayout mCompleteInfoLayout;
    @BindView(R.id.account_query_layout)
    LinearLayout mAccountQueryLayout;
    @BindView(R.id.about_layout)
    LinearLayout mAboutLayout;
    @BindView(R.id.setting_layout)
    LinearLayout mSettingLayout;
    /**
     * Handle returned by ButterKnife.bind; onDestroyView calls unbind on it.
     */
    Unbinder unbinder;

    /**
     * Set by openCamera just before the camera starts and read when request code 2 returns, so it
     * has to outlive a recreation of the fragment.
     */
    private String capturePath;//拍照保存路径
    /**
     * Set by cropImage and uploaded by uploadHeader once request code 3 returns.
     */
    private String cropPath;//剪裁头像保存路径
    /**
     * Created on the first upload and reused for later ones.
     */
    private ApiRequest uploader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores both paths so that a camera or crop result that arrives after recreation can
        // still find its file.
        if (savedInstanceState != null) {
            capturePath = savedInstanceState.getString("capturePath");
            cropPath = savedInstanceState.getString("cropPath");
        }
        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("capturePath", capturePath);
        outState.putString("cropPath", cropPath);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.app_fragment_my, container, false);
        // Binding fills every @BindView field from the inflated layout.
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView and setListener use the bound views, so they run only after onCreateView has
        // bound them.
        initView();
        setListener();
    }

    private void initView() {
        // The card gets the screen width minus 30dp and a 690:240 shape. For example, a 1080px
        // screen where 30dp is 90px gives a width of 990 and a height of 990 * 240 / 690 = 344 in
        // integer math; the multiplication comes first so the fraction is not truncated to zero.
        int clientWidth = ScreenUtils.getScreenWidth() - DensityUtil.dp2px(30.0F);
        // The cast needs mTopLayout's parent to be a LinearLayout; otherwise it throws
        // ClassCastException.
        LinearLayout.LayoutParams topParams = (LinearLayout.LayoutParams) mTopLayout.getLayoutParams();
        topParams.width = clientWidth;
        topParams.height = clientWidth * 240 / 690;
        mTopLayout.setLayoutParams(topParams);

        if (UserPrefs.isLoggedIn()) {
            showLoggedInState();
        } else {
            showLoggedOutState();
        }
    }

    @SuppressLint("CheckResult")
    private void setListener() {
        // Login, settings and about open their screens directly. Every other entry first goes
        // through checkLoggedIn, and all of them except complete-info also go through
        // checkIdCardComplete.
        ClickUtil.setOnClickListener(mLoginTv, v -> onLoginClick(v));
        ClickUtil.setOnClickListener(mCertificateIv, v -> onCertificateClick(v));
        ClickUtil.setOnClickListener(mMyFamilyLayout, v -> onMyFamilyClick(v));
        ClickUtil.setOnClickListener(mRecordAppointLayout, v -> onAppointRecordClick(v));
        ClickUtil.setOnClickListener(mHeaderIv, v -> onHeaderClick(v));
        ClickUtil.setOnClickListener(mCompleteInfoLayout, v -> onCompleteInfoClick(v));
        ClickUtil.setOnClickListener(mAccountQueryLayout, v -> onAccountQueryClick(v));
        ClickUtil.setOnClickListener(mSettingLayout, v -> onSettingClick(v));
        ClickUtil.setOnClickListener(mAboutLayout, v -> onAboutClick(v));
    }

    /**
     * Static because it touches no fragment state.
     */
    private static void onLoginClick(View v) {
        ARouter.getInstance().build("/account/LoginActivity").navigation();
    }

    /**
     * Checks run in order (login, then ID card, then certification); the first one that fails ends
     * the tap.
     */
    private void onCertificateClick(View v) {
        if (!checkLoggedIn()) {
            return;
        }
        if (!checkIdCardComplete()) {
            return;
        }
        // An already certified user gets no screen, so the tap does nothing.
        if (UserPrefs.getLoginUser().isCertificated()) {
            return;
        }
        ARouter.getInstance().build("/family/CertificateActivity").withParcelable("familyVo", UserPrefs.buildFamilyMember()).navigation();
    }

    private void onMyFamilyClick(View v) {
        if (!checkLoggedIn()) {
            return;
        }
        if (!checkIdCardComplete()) {
            return;
        }
        ARouter.getInstance().build("/family/MyFamilyListActivity").navigation();
    }

    private void onAppointRecordClick(View v) {
        if (!checkLoggedIn()) {
            return;
        }
        if (!checkIdCardComplete()) {
            return;
        }
        ARouter.getInstance().build("/appoint/AppointRecordActivity").navigation();
    }

    private void onHeaderClick(View v) {
        if (!checkLoggedIn()) {
            return;
        }
        if (!checkIdCardComplete()) {
            return;
        }
        showPickDialog();
    }

    private void onCompleteInfoClick(View v) {
        if (!checkLoggedIn()) {
            return;
        }
        // Passes the logged-in user as a family member, with isCanModify true only while the user
        // is not certified.
        ARouter.getInstance().build("/family/CompleteInfoActivity").withParcelable("familyVo", UserPrefs.buildFamilyMember()).withBoolean("isCanModify", !UserPrefs.getLoginUser().isCertificated()).navigation();
    }

    private void onAccountQueryClick(View v) {
        if (!checkLoggedIn()) {
            return;
        }
        if (!checkIdCardComplete()) {
            return;
        }
        ARouter.getInstance().build("/recharge/AccountQueryActivity").navigation();
    }

    private static void onSettingClick(View v) {
        ARouter.getInstance().build("/app/SettingActivity").navigation();
    }

    private static void onAboutClick(View v) {
        ARouter.getInstance().build("/app/AboutActivity").navigation();
    }

    //展示选择头像弹窗
    private void showPickDialog() {
        // The dialog is 85% of the screen wide; for example, 1080px gives 918px.
        final Dialog dialog = new Dialog(context, R.style.CustomDialog);
        View contentView = LayoutInflater.from(context).inflate(R.layout.app_dialog_select_pic, null);
        dialog.setContentView(contentView, new LinearLayout.LayoutParams(ScreenUtils.getScreenWidth() * 85 / 100, LinearLayout.LayoutParams.WRAP_CONTENT));

        ClickUtil.setOnClickListener(contentView.findViewById(R.id.camera_tv), v -> onCameraClick(dialog, v));
        ClickUtil.setOnClickListener(contentView.findViewById(R.id.album_tv), v -> onAlbumClick(dialog, v));
        contentView.findViewById(R.id.cancel_tv).setOnClickListener(v -> onDialogCancelClick(dialog, v));
        dialog.show();
    }

    private void onCameraClick(Dialog dialog, View v) {
        // The dialog is dismissed before the permission request or the camera launch.
        dialog.dismiss();
        //相机
        checkCameraPermission();
    }

    private void onAlbumClick(Dialog dialog, View v) {
        dialog.dismiss();
        //相册
        openAlbum();
    }

    private static void onDialogCancelClick(Dialog dialog, View v) {
        dialog.dismiss();
    }

    private void checkCameraPermission() {
        //6.0权限问题
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            if (hasPermission(Manifest.permission.CAMERA)) {//已经有相机权限
                openCamera();
            } else {
                // Without an attached activity no request is made and the tap has no effect.
                if (getActivity() != null) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 1);
                }
            }
        } else {
            openCamera();
        }
    }

    //调用相机拍照
    private void openCamera() {
        // Without mounted external storage a toast is shown and nothing is launched.
        if (!isSdCardMounted()) {
            ToastUtil.show("");
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A new timestamped file for each shot; keeping it in the field is what lets request code
        // 2 find it.
        capturePath = newCapturePath();//拍照保存路径
        if (Build.VERSION.SDK_INT >= 24) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, toContentUri(capturePath));
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(capturePath)));
        }
        // The result returns as request code 2.
        startActivityForResult(intent, 2);
    }

    //从相册选择照片
    private void openAlbum() {
        if (!isSdCardMounted()) {
            ToastUtil.show("");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");

        // The request code records which branch was taken: 24 means API 24 or later, 23 means
        // older. onActivityResult treats the two differently.
        if (Build.VERSION.SDK_INT >= 24) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, toContentUri(newPhotoPath()));
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(intent, 24);
        } else {
            startActivityForResult(intent, 23);
        }
    }

    //将file转化为content://Uri
    private Uri toContentUri(String path) {
        // The file must lie under a directory that the FileProvider's configuration exposes;
        // otherwise getUriForFile throws IllegalArgumentException.
        return FileProvider.getUriForFile(context, "", new File(path));
    }

    //获取拍照保存路径
    private String newCapturePath() {
        // The name is the cache path, then "headerCapture", then the current milliseconds, then
        // ".jpg"; no separator is inserted, so the cache path is used as a prefix exactly as
        // returned.
        return UserPrefs.getCachePath() + "headerCapture" + System.currentTimeMillis() + ".jpg";
    }

    private String newPhotoPath() {
        // Used only as the EXTRA_OUTPUT of the gallery intent on API 24 and later.
        return UserPrefs.getCachePath() + "headerPhoto" + System.currentTimeMillis() + ".jpg";
    }

    //获取剪裁保存路径
    private String newCropPath() {
        return UserPrefs.getCachePath() + "headerCrop" + System.currentTimeMillis() + ".jpg";
    }

    private boolean isSdCardMounted() {
        // Only MEDIA_MOUNTED counts, so storage that is mounted read-only is treated as missing.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    //判断是否有某权限
    private boolean hasPermission(String permission) {
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    //上传头像
    private void uploadHeader() {
        // The loading indicator stays until the finish listener dismisses it.
        showLoading("");
        if (uploader == null) {
            uploader = new ApiRequest();
        }
        // Sends the user id as a string parameter and the single cropped file at cropPath. Success
        // goes to onUploadResult and failure to showUploadError.
        uploader.setUrl("upload/header")
                .addParam("uid", UserPrefs.getLoginUser().id + "")
                .setFiles(new String[]{cropPath})
                .setSuccessListener((message, data, extras) -> onUploadResult(message, data, extras))
                .setFailListener((code, message) -> showUploadError(code, message))
                .setFinishListener(() -> dismissLoading())
                .upload();
    }

    //头像上传结果
    private void onUploadResult(String message, String data, String extras) {
        // A non-empty data value is taken as the new header and stored in the saved login user
        // before it is displayed. An empty value counts as failure, and the server message is
        // shown instead.
        if (!TextUtils.isEmpty(data)) {
            LoginUserVo loginUser = UserPrefs.getLoginUser();
            loginUser.header = data;
            UserPrefs.saveLoginUser(loginUser);
            loadHeader(data);
            ToastUtil.show("头像上传成功");
        } else {
            ToastUtil.show(message);
        }
    }

    //上传头像错误
    private static void showUploadError(int code, String message) {
        ToastUtil.show(message);
    }

    //剪裁头像
    public void cropImage(Uri cameraUri) {
        // A null Uri, such as a pick that returned no data, starts no crop.
        if (cameraUri == null) {
            return;
        }
        Intent intent = null;
        // Each crop writes to a new file, which the upload after request code 3 reads from
        // cropPath.
        cropPath = newCropPath();//剪裁后的file
        intent = new Intent("com.android.camera.action.CROP");

        // From API 24 the input is a content Uri and the read/write grant flags let the crop
        // activity open it. The output stays a file Uri for cropPath.
        if (Build.VERSION.SDK_INT >= 24) {
            Uri outputUri = Uri.fromFile(new File(cropPath));
            intent.setDataAndType(cameraUri, "image/*");
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            Uri outputUri = Uri.fromFile(new File(cropPath));
            // On API 19 to 23 the picked Uri is resolved to a real path. If it cannot be resolved,
            // the intent is sent without data.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                String imgPath = FileUtil.getPathFromUri(context, cameraUri);
                if (imgPath != null) {
                    intent.setDataAndType(Uri.fromFile(new File(imgPath)), "image/*");
                }
            } else {
                intent.setDataAndType(cameraUri, "image/*");
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        }

        // Asks the crop activity for a 1:1 frame and a 250x250 JPEG written to EXTRA_OUTPUT;
        // "return-data" false keeps the bitmap out of the result intent.
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);// 裁剪框比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 250);// 输出图片大小
        intent.putExtra("outputY", 250);
        intent.putExtra("return-data", false);
        intent.putExtra("noFaceDetection", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        // The cropped result returns as request code 3.
        startActivityForResult(intent, 3);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 2 is the camera, 3 the crop, 23 the gallery below API 24 and 24 the gallery from
        // API 24. Each case checks for an existing file or non-null data rather than resultCode.
        switch (requestCode) {
            case 2:
                //拍照
                File cameraFile = new File(capturePath);
                // Cropping starts only when the capture file exists.
                if (cameraFile.exists()) {
                    if (isSdCardMounted()) {
                        // Build.VERSION_CODES.N is API 24, the same threshold openCamera uses, so
                        // the Uri type matches the one the camera was given.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            cropImage(toContentUri(capturePath));
                        } else {
                            cropImage(Uri.fromFile(new File(capturePath)));
                        }
                    } else {
                        ToastUtil.show("未找到存储卡，无法存储照片！");
                    }
                }
                break;
            case 3:
                //使用裁剪后的图片
                if (data != null) {
                    uploadHeader();
                }
                break;
            case 23:
                if (data != null) {
                    cropImage(data.getData());
                }
                break;
            case 24:
                if (data != null) {
                    // Resolves the picked Uri to a real path where possible and wraps that path in
                    // this app's FileProvider Uri; otherwise the picker's own Uri is cropped.
                    String path = FileUtil.getPathFromUri(context, data.getData());
                    cropImage(path == null ? data.getData() : toContentUri(path));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                // Empty grantResults, as from an interrupted request, is treated the same as a
                // denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                } else {
                    ToastUtil.show("");
                }
                break;
        }
    }

    private boolean checkLoggedIn() {
        // On failure it shows a toast and opens the login screen, then returns false so the caller
        // stops.
        if (!UserPrefs.isLoggedIn()) {
            ToastUtil.show("");
            ARouter.getInstance().build("/account/LoginActivity").navigation();
            return false;
        }
        return true;
    }

    private boolean checkIdCardComplete() {
        // Called only after checkLoggedIn has passed. A null or empty ID card number sends the
        // user to the complete-info screen with editing enabled and returns false.
        if (TextUtils.isEmpty(UserPrefs.getLoginUser().idcard)) {
            ToastUtil.show("");
            ARouter.getInstance().build("/family/CompleteInfoActivity").withBoolean("isCanModify", true).navigation();
            return false;
        } else {
            return true;
        }
    }

    private void loadHeader(String path) {
        //随机签名，避免使用缓存
        Glide.with(context)
                .load(path)
                .apply(new RequestOptions().signature(new ObjectKey(UUID.randomUUID().toString())).
                        placeholder(R.drawable.app_header_default).error(R.drawable.app_header_default))
                .into(mHeaderIv);
    }

    /**
     * Hides the login button and fills the avatar, name and certification badge from the stored
     * login user.
     */
    private void showLoggedInState() {
        mLoginTv.setVisibility(View.GONE);
        loadHeader(UserPrefs.getLoginUser().header);
        mNameTv.setVisibility(View.VISIBLE);
        mNameTv.setText(UserPrefs.getLoginUser().realname);
        mCertificateIv.setVisibility(View.VISIBLE);
        if (UserPrefs.getLoginUser().isCertificated()) {
            mCertificateIv.setImageResource(R.drawable.app_certificated);
        } else {
            //未认证，或认证不通过
            mCertificateIv.setImageResource(R.drawable.app_not_certificate);
        }
    }

    private void showLoggedOutState() {
        // Shows the login button and resets the avatar to the default image.
        mLoginTv.setVisibility(View.VISIBLE);
        mHeaderIv.setImageResource(R.drawable.app_header_default);
        mNameTv.setVisibility(View.GONE);
        mCertificateIv.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this the bound view fields are null.
        unbinder.unbind();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }

    //触发此方法，账号登录成功
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginSuccessEvent(AccountLoginEvent event) {
        // Redraws the logged-in header from the stored user once a login succeeds.
        showLoggedInState();
    }

    //触发此方法，完善身份信息成功
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCompleteInfoSuccessEvent(ScrollEvent event) {
        // Redraws from the stored user so that completed identity details, such as the real name,
        // show up.
        showLoggedInState();
    }

    //触发此方法，实名认证成功
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCertificateSuccessEvent(ToggleEvent event) {
        // Only an enabled event changes the badge; a disabled one is ignored here.
        if (event.enabled) {
            mCertificateIv.setImageResource(R.drawable.app_certificated);
        }
    }

    //触发此方法，认证状态更新为未认证
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateCertificatedStatusEvent(CloseEvent event) {
        // Switches the badge back to the not-certified image.
        mCertificateIv.setImageResource(R.drawable.app_not_certificate);
    }

    //触发此方法，用户退出
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogoutEvent(ClickEvent event) {
        // Returns the header area to its logged-out look.
        showLoggedOutState();
    }
}
