/*
 * Shows the appointment notice with two tappable phone numbers and an agreement tick that gates
 * moving on to department selection. Tapping a number stores a call intent and asks for
 * confirmation in a dialog. Confirming starts the call if CALL_PHONE is granted or requests the
 * permission, and the permission callback starts the stored intent once it is granted. Ticking the
 * box enables the continue button, which opens department selection and finishes this screen.
 */
package com.dallavan.appoint.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.appoint.R;
import com.dallavan.baselib.activity.base.BaseActivity;
import com.dallavan.baselib.util.ClickUtil;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.view.MessageDialog;

/**
 * 预约须知
 */
@Route(path = "/appoint/AppointNoticeActivity")
public class AppointNoticeActivity extends BaseActivity {

    private ImageView selectIv;
    private TextView appointTv;

    private String zoneNumber;
    private String phoneNumber01;
    private String phoneNumber02;
    /**
     * Starts false, so the continue button stays disabled until the first tick.
     */
    private boolean agreed;
    /**
     * Set by whichever number was tapped last and kept across the permission request, so
     * onRequestPermissionsResult can start the same call.
     */
    private Intent callIntent;

    /**
     * Each span builds its call intent before showing the dialog, so callIntent is never null when
     * the dialog's confirm button runs.
     */
    private ClickableSpan phoneSpan01 = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("" + zoneNumber + phoneNumber01));
            showCallDialog(zoneNumber + "-" + phoneNumber01);
        }
    };

    private ClickableSpan phoneSpan02 = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("" + zoneNumber + phoneNumber02));
            showCallDialog(zoneNumber + "-" + phoneNumber02);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appoint_activity_notice);
        initViews();
        bindListeners();
    }

    private void initViews() {
        setupToolbar("");
        selectIv = (ImageView) findViewById(R.id.select_iv);
        appointTv = (TextView) findViewById(R.id.appoint_tv);
        TextView noticeTv = (TextView) findViewById(R.id.notice_tv);
        zoneNumber = getResString(R.string.zone_number);
        phoneNumber01 = getResString(R.string.phone_number_01);
        phoneNumber02 = getResString(R.string.phone_number_02);
        String oldText = getResString(R.string.appoint_notice);
        // The notice string must contain the **** placeholder, which is replaced by both numbers
        // joined with a slash; for example, 1234 and 5678 give 1234/5678.
        String newText = oldText.replace("****", phoneNumber01 + "/" + phoneNumber02);
        SpannableString ss = new SpannableString(newText);
        // Each span covers the first occurrence of its number, from indexOf to indexOf plus
        // length; if a number were missing, indexOf would return -1 and setSpan would reject the
        // range.
        ss.setSpan(phoneSpan01, newText.indexOf(phoneNumber01), newText.indexOf(phoneNumber01) + phoneNumber01.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ss.setSpan(phoneSpan02, newText.indexOf(phoneNumber02), newText.indexOf(phoneNumber02) + phoneNumber02.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        noticeTv.setText(ss);
        // LinkMovementMethod routes taps inside the text to the ClickableSpans.
        noticeTv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void bindListeners() {
        ClickUtil.setOnClickListener(appointTv, this::onAppointClick);
        // Set after the listener is attached so the button starts disabled until onSelectClick
        // enables it.
        appointTv.setClickable(false);
        selectIv.setOnClickListener(this::onSelectClick);
    }

    /**
     * Opens department selection and finishes, so returning from there skips this notice.
     */
    private void onAppointClick(View view) {
        ARouter.getInstance()
                .build("/appoint/SelectDeptActivity")
                .navigation();
        finish();
    }

    /**
     * Each tap flips agreed and applies the matching icon, background colour and clickability to
     * the continue button.
     */
    private void onSelectClick(View view) {
        agreed = !agreed;
        if (agreed) {
            selectIv.setImageResource(R.drawable.base_icon_selected);
            appointTv.setBackgroundColor(ContextCompat.getColor(context, R.color.main));
            appointTv.setClickable(true);
        } else {
            selectIv.setImageResource(R.drawable.base_icon_unselected);
            appointTv.setBackgroundColor(ContextCompat.getColor(context, R.color.text_hint));
            appointTv.setClickable(false);
        }
    }

    private void showCallDialog(String phoneStr) {
        MessageDialog dialog = new MessageDialog.MessageDialogBuilder(context)
                .setMessage("" + phoneStr + "")
                .setNegativeButton("", AppointNoticeActivity::onDialogCancel)
                .setPositiveButton("", this::onCallConfirm)
                .create();
        dialog.show();
    }

    private static void onDialogCancel(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void onCallConfirm(DialogInterface dialog, int which) {
        callPhone();
        dialog.dismiss();
    }

    /**
     * Starts the stored intent directly when the permission is held; otherwise asks for it with
     * request code 123, which onRequestPermissionsResult matches.
     */
    private void callPhone() {
        if (checkPermission("android.permission.CALL_PHONE")) {
            startActivity(callIntent);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 123);
        }
    }

    private boolean checkPermission(String permission) {
        int result = ContextCompat.checkSelfPermission(context, permission);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 123) {
            // Starts the call only when the first result is a grant; an empty result array, as on
            // a cancelled request, falls through to the refusal toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startActivity(callIntent);
            } else {
                ToastUtil.show("拨打电话权限被拒绝，您可以在系统设置中开启");
            }
        }
    }
}
