/*
 * Shows the ambient noise level. Once audio recording is granted, NoiseUtil posts readings to a
 * Handler, and each reading updates the number on screen. A reading flagged as an average replaces
 * the shown value with the mean of the buffered readings, moves the ring and highlights one of
 * five level labels. A denial offers the settings page, and returning from it (request 100) asks
 * again.
 */
package com.selverio.healthy.view.index.detect.monitor;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.widget.TextView;

import com.aijk.jkjc.R;
import com.selverio.android.common.util.Logger;
import com.selverio.android.common.widget.DialogUtils;
import com.selverio.basics.util.PermissionUtils;
import com.selverio.healthy.utils.NoiseUtil;
import com.selverio.healthy.view.base.BaseActivity2;
import com.selverio.healthy.widget.Ring.RingNoise;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 噪音检测
 */
public class MonitorNoiseAct extends BaseActivity2 implements PermissionUtils.PermissionResultListener {

    NoiseUtil noiseUtil;
    /**
     * Readings buffered since the last average; emptied each time a flagged reading arrives.
     */
    ArrayList<Integer> samples = new ArrayList<>();
    RingNoise noiseRing;
    TextView valueText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jkjc_act_monitor_noise);
        initViews();
        // Measurement starts only from onGranted, so nothing is recorded until the permission is
        // granted.
        requestAudioPermission();


    }

    @Override
    protected void onDestroy() {
        // noiseUtil exists only after a grant, hence the null check.
        if (noiseUtil != null)
            noiseUtil.onDestory();
        super.onDestroy();
    }

    private void initViews() {
        createBackButton();
        setTitle("噪音检测");
        noiseRing = (RingNoise) findViewCached(R.id.n_ring);
        // Ring scale runs from 0 to 140.
        noiseRing.setMax(140);
        noiseRing.setAnimIsReStart(true);

        valueText = (TextView) findViewCached(R.id.m_ring_count);
    }

    @Override
    public void onGranted(String[] permissions) {
        // msg.what carries a reading and msg.obj a Boolean that marks it as the point to average;
        // negative readings are ignored.
        Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (isFinishing())
                    return false;

                if (msg.what < 0)
                    return false;
                int v = Math.max(msg.what, 0);
                boolean isAvg = (Boolean) msg.obj;
                samples.add(v);
                if (isAvg) {
                    int sum = 0;
                    for (Integer i : samples) {
                        sum += i;
                    }
                    // The mean includes the current reading: buffered 50 and 60 plus a flagged 70
                    // give 60, and the buffer is then emptied.
                    v = sum / samples.size();
                    samples.clear();
                    Logger.log("分贝=" + v);
                    // Thresholds run from loudest to quietest and pair index by index with the
                    // labels m_n_5 down to m_n_1.
                    int[] levels = new int[] {115, 80, 60, 45, 0};
                    int[] res = new int[] {
                            R.id.m_n_5,
                            R.id.m_n_4,
                            R.id.m_n_3,
                            R.id.m_n_2,
                            R.id.m_n_1

                    };
                    // Only the first threshold exceeded is highlighted, because setting
                    // threanValue to -1 makes every later comparison fail. For example, 70 passes
                    // over 115 and 80 and highlights m_n_3, while a mean of 0 exceeds none and
                    // highlights no label.
                    int threanValue = v;
                    for (int i = 0; i < levels.length; i++) {
                        TextView textView = (TextView) findViewCached(res[i]);
                        if (threanValue > levels[i]) {
                            textView.setTextColor(ContextCompat.getColor(context, R.color.jkjc_themeColor));
                            ViewCompat.setScaleX(textView, 1.2f);
                            ViewCompat.setScaleY(textView, 1.2f);
                            threanValue = -1;
                        } else {
                            textView.setTextColor(ContextCompat.getColor(context, R.color.jkjc_hintTxt));
                            ViewCompat.setScaleX(textView, 1f);
                            ViewCompat.setScaleY(textView, 1f);
                        }
                    }

                    // Only averaged values move the ring.
                    noiseRing.setProgress(v, true);
                }
                // Plain readings show as they arrive and averages show the mean, zero-padded to
                // two digits, so 7 shows as 07.
                valueText.setText(String.format(Locale.getDefault(), "%02d", v));

                return false;
            }
        });
        noiseUtil = new NoiseUtil();
        noiseUtil.getNoiseLevel(handler);
    }


    @Override
    public void onDenied(String[] permissions) {
        for (String p : permissions) {
            if (p.equals(Manifest.permission.RECORD_AUDIO))
                DialogUtils.showMessageDialog(context,
                        "该功能需要对周围噪音进行采集,请在设置中开启录音权限", new DialogUtils.ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                // Returning from settings under request code 100 triggers a new
                                // permission request in onActivityResult.
                                startActivityForResult(PermissionUtils.getAppSettingsIntent(context), 100);
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
        }
    }

    /**
     * 请求录音权限
     */
    void requestAudioPermission() {
        String[] permissions = new String[] {
                Manifest.permission.RECORD_AUDIO
        };
        // Request code 1111; the outcome comes back through onRequestPermissionsResult.
        PermissionUtils.requestPermissions(this, 1111, permissions, this);
    }

    /**
     * 权限是否允许了的回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * 设置返回的回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            requestAudioPermission();
        }
    }
}
