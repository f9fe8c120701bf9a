/*
 * Measures heart rate from the camera with the torch on. Each preview frame is reduced to its mean
 * red value, and a drop below the mean of the last four frames counts as one pulse. About every
 * two seconds the pulse count becomes a beats-per-minute figure; plausible figures go into a
 * three-slot ring whose average is shown, and the tenth accepted figure ends the measurement with
 * the mean of all shown values. openCamera and closeCamera follow onResume and onPause, and the
 * surface callback must attach the preview before frames arrive.
 */
package com.selverio.healthy.view.index.detect.monitor;

import android.content.Context;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;
import com.aijk.jkjc.R;
import com.selverio.android.common.util.DateUtils;
import com.selverio.android.common.util.Logger;
import com.selverio.healthy.view.base.BaseActivity2;
import com.selverio.healthy.view.index.detect.ManualRecordPresenter;
import com.selverio.healthy.widget.Ring.RingHeart;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 心率检测
 */
public class MonitorHeartAct extends BaseActivity2 {

    /**
     * Open camera, or null while closed; closeCamera sets it back to null, so a second close
     * (onPause then onDestroy) does nothing.
     */
    Camera camera = null;
    /**
     * Blinks the heart icon while measuring; created once by startAnimation and cancelled when a
     * measurement finishes or is reset.
     */
    ObjectAnimator iconAnimator;
    /**
     * Running averages shown during the current measurement; their mean becomes the final result.
     */
    List<Integer> heartRates = new ArrayList<>();
    RingHeart heartRing;
    /**
     * The save button is enabled only after a measurement finishes; this parses the zero-padded
     * ring text, so "072" uploads 72, along with the current time formatted to seconds.
     */
    View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final int value = Integer.parseInt(getTextString(R.id.m_ring_count));
            uploader.callMethod(11, null, value, DateUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
        }
    };
    ManualRecordPresenter uploader;
    /**
     * 是否已经获得到了心率
     */
    boolean measured;

    /**
     * These pulse-tracking fields are static, so they keep their values across instances of this
     * activity; reset() clears only the beat rate history.
     */
    private final static int[] recentSamples = new int[4];
    private static int lastAverage;
    /**
     * RED means the last frame was darker than the recent average and GREEN means it was brighter;
     * a frame equal to the average keeps the current state.
     */
    public enum PulseState {
        GREEN,
        RED
    }
    private static PulseState pulseState = PulseState.GREEN;
    /**
     * Next slot to write in recentSamples, wrapping from 4 back to 0.
     */
    private static int sampleIndex;
    /**
     * Next slot in beatRates, wrapping from 3 back to 0, so only the latest three accepted rates
     * are averaged.
     */
    private static int beatIndex = 0;
    private final static int[] beatRates = new int[3];
    /**
     * Pulses counted since lastBeatTime; converted to beats per minute and zeroed once the window
     * reaches two seconds.
     */
    private static double beatCount = 0;
    /**
     * Start of the current counting window, in milliseconds.
     */
    private static long lastBeatTime = 0;
    private static double beatFactor = 1;
    /**
     * Set while a frame is being processed, so frames that overlap it are dropped rather than
     * queued.
     */
    private AtomicBoolean processing;
    private PowerManager.WakeLock wakeLock = null;
    private LinkedList<Integer> pendingValues = new LinkedList<>();
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private long startTime = 0L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uploader = new ManualRecordPresenter(this);
        setContentView(R.layout.jkjc_act_monitor_heart);
        processing = new AtomicBoolean(false);
        // Starts the first counting window here, because the static field may still hold an
        // earlier instance's time.
        lastBeatTime = System.currentTimeMillis();
        initViews();


        // Must run after initViews because it uses heartRing and the buttons; false because
        // onResume opens the camera.
        reset(

                false);
    }


    @Override
    protected void onDestroy() {
        closeCamera();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Turns the torch off and releases the camera; onResume reopens it.
        closeCamera();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        openCamera();

    }

    /**
     * 在不超过给定宽高的预览尺寸中找到面积最小的一个
     */
    private Camera.Size findPreviewSize(int width, int height, Camera.Parameters parameters) {
        Camera.Size match = null;

        // Keeps the smallest-area size that fits. For example, with sizes 640x480 and 320x240 and
        // a 720x1280 surface, both fit and 320x240 wins; if none fit, null is returned and the
        // caller keeps the camera's default size.
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            if (size.width <= width && size.height <= height) {
                if (match == null) {
                    match = size;
                } else {
                    int resultArea = match.width * match.height;
                    int newArea = size.width * size.height;

                    if (newArea < resultArea) {
                        match = size;
                    }
                }
            }
        }


        return match;
    }

    /**
     * Returns the screen to its pre-measurement state: buttons disabled, icon blink restarted and
     * the count shown as 000.
     */
    private void reset(boolean openCamera) {
        // Only the reset button passes true, since the camera was closed when the measurement
        // finished.
        if (openCamera) {
            openCamera();
        }
        heartRates.clear();
        measured = false;
        beatCounter = 0;
        Arrays.fill(beatRates, 0);
        beatIndex = 0;
        if (iconAnimator != null)
            iconAnimator.cancel();
        heartRing.clearArc();
        findViewCached(R.id.detect_reset).setEnabled(false);
        findViewCached(R.id.detect_save).setEnabled(false);
        startAnimation();
        setTextViewText(R.id.m_ring_count,
                String.format(Locale.getDefault(), "%03d", 0));

    }

    /**
     * Mean red value of a frame, from 0 to 255; for example, a 2x2 frame whose red values sum to
     * 800 gives 200.
     */
    public static int averagePixel(byte[] data, int width, int height) {
        if (data == null) {
            return 0;
        }
        int sum = sumRed(data, width, height);
        return sum / (width * height);
    }

    /**
     * 将 YUV420sp 数据转换为 RGB 并累加红色分量
     */
    private static int sumRed(byte[] data, int width, int height) {
        if (data == null) {
            return 0;
        }
        int sum = 0;

        // Chroma starts right after the width*height luma bytes; each chroma row of width bytes
        // serves two luma rows, hence y >> 1.
        int uIndex = width * height;
        int yIndex = 0;
        for (int y = 0; y < height; y++) {
            int uvIndex = uIndex + ((y >> 1) * width);
            int cb = 0;
            int cr = 0;
            int y1192;

            for (int x = 0; x < width; x++) {
                // Fixed-point arithmetic scaled by 1024: luma 16 gives 0, and luma 235 gives
                // 261048, which becomes 254 after the later shift by 10.
                y1192 = 1192 * ((data[yIndex] & 0xff) - 16);
                if (y1192 < 0) {
                    y1192 = 0;
                }
                // 每两个像素共用一组色度分量
                if ((x & 1) == 0) {
                    // Interleaved chroma is read V first, then U, each centred on 128, and reused
                    // for the next odd pixel.
                    cr = (data[uvIndex++] & 0xff) - 128;
                    cb = (data[uvIndex++] & 0xff) - 128;
                }

                int r = y1192 + 1634 * cr;
                int g = y1192 - 833 * cr - 400 * cb;
                int b = y1192 + 2066 * cb;
                // Clamping to 262143 (18 bits) keeps each channel at most 255 once the 10 fraction
                // bits are dropped.
                r = r < 0 ? 0 : ((r > 262143) ? 262143 : r);
                g = g < 0 ? 0 : ((g > 262143) ? 262143 : g);
                b = b < 0 ? 0 : ((b > 262143) ? 262143 : b);
                // Packs an ARGB pixel and then keeps only bits 16 to 23, which equal r >> 10, so
                // green and blue never affect the sum.
                sum += ((0xff000000) | ((r << 6) & 0xff0000) |
                        ((g >> 2) & 0xff00) | ((b >> 10) & 0xff)) >> 16 & 0xff;
                ++yIndex;
            }
        }
        return sum;
    }

    /**
     * Number of accepted two-second windows in this measurement; the tenth one finishes it.
     */
    int beatCounter = 0;

    private void initViews() {
        setTitle("手机测量");
        createBackButton();
        heartRing = (RingHeart) findViewCached(R.id.m_ring_heart);

        // The ring scale tops out at 200, above the 180 cap on accepted rates.
        heartRing.setMax(200);
        heartRing.setAnimIsReStart(true);
        // The icon starts invisible; the blink animation fades it in and out.
        findViewCached(R.id.m_ring_icon).setAlpha(0);

        findViewCached(R.id.detect_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reset(true);
            }
        });

        findViewCached(R.id.detect_save).setOnClickListener(saveClickListener);

    }

    void updateHeartRate(int beatCount, int heartRate, boolean finish) {
        if (measured) return;
        int value = heartRate;
        heartRates.add(value);
        if (finish) {
            closeCamera();
            int sum = 0;
            for (Integer v : heartRates) {
                sum += v;
            }
            // heartRates holds at least the value added above, so the size is never zero here. For
            // example, 70, 74 and 72 give 72.
            value = sum / heartRates.size();
            measured = true;
            findViewCached(R.id.detect_reset).setEnabled(true);
            findViewCached(R.id.detect_save).setEnabled(true);
            iconAnimator.cancel();
            // Leaves the icon fully visible once the blink stops.
            findViewCached(R.id.m_ring_icon).setAlpha(1f);
        }
        heartRing.setProgress(value, true);
        setTextViewText(R.id.m_ring_count,
                String.format(Locale.getDefault(), "%03d", value));
    }

    void startAnimation() {
        if (iconAnimator == null) {
            iconAnimator = ObjectAnimator.ofFloat(findViewCached(R.id.m_ring_icon), "alpha",
                    new float[]{0f, 1f});
            // Repeats forever; mode 2 reverses every cycle, so the icon fades in and then out over
            // 600 ms each way.
            iconAnimator.setRepeatCount(-1);
            iconAnimator.setRepeatMode(2);
            iconAnimator.setDuration(600L);
        }
        iconAnimator.start();
    }

    /**
     * Camera.open() takes the first back-facing camera; it must run before the surface callbacks,
     * which dereference camera.
     */
    void openCamera() {
        camera = Camera.open();
        camera.setDisplayOrientation(90);
        // On the first call only: finds the preview surface, registers the callback that attaches
        // the preview once the surface exists, and creates the screen wake lock.
        if (surfaceView == null) {
            surfaceView = (SurfaceView) findViewById(R.id.m_camera);
            surfaceHolder = surfaceView.getHolder();
            surfaceHolder.addCallback(surfaceCallback);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            if (powerManager != null) {
                wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "DoNotDimScreen");
            }
        } else if (surfaceHolder.getSurface().isValid()) {
            // The surface already exists, so its callbacks will not fire again for this camera.
            surfaceCallback.surfaceCreated(surfaceHolder);
            surfaceCallback.surfaceChanged(surfaceHolder, 0, surfaceHolder.getSurfaceFrame().width(),
                    surfaceHolder.getSurfaceFrame().height());
        }
        // Keeps the screen bright during measurement; the timeout releases the lock after ten
        // minutes even if closeCamera is not reached.
        if (wakeLock != null) wakeLock.acquire(10 * 60 * 1000L /*10 minutes*/);


    }


    void closeCamera() {
        if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
            try {
                camera.setPreviewDisplay(null);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Detaching the preview callback before release stops further frames reaching
            // onPreviewFrame.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }



    /**
     * Attaches the preview in surfaceCreated and configures it in surfaceChanged; both dereference
     * camera, which openCamera opens before they can run.
     */
    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            try {
                camera.setPreviewDisplay(surfaceHolder);
                camera.setPreviewCallback(previewCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                   int height) {
            Camera.Parameters parameters = camera.getParameters();
            // Torch mode keeps the flash lit continuously, so the frames stay bright for the
            // red-level test.
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);

            // Uses the smallest supported preview that fits the surface, which keeps the per-frame
            // work small.
            Camera.Size size = findPreviewSize(width, height, parameters);
            if (size != null) {
                parameters.setPreviewSize(size.width, size.height);
            }
            camera.setParameters(parameters);
            camera.startPreview();
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
        }
    };

    private Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {

        @Override
        public void onPreviewFrame(byte[] data, Camera cam) {
            if (data == null) {
                throw new NullPointerException();
            }
            Camera.Size size = cam.getParameters().getPreviewSize();
            if (size == null) {
                throw new NullPointerException();
            }

            // Only one frame is processed at a time; a frame arriving while processing is set is
            // dropped.
            if (!processing.compareAndSet(false, true)) {
                return;
            }
            int width = size.width;
            int height = size.height;
            int value = averagePixel(data.clone(), width, height);
            lastAverage = value;
            Logger.log("平均像素值是" + value);
            // Fully black or fully saturated frames are skipped without touching the history.
            if (value == 0 || value == 255) {
                processing.set(false);
                return;
            }
            int imageAverage = 0;
            int averageArrayCnt = 0;
            PulseState newType = pulseState;
            // Average of the nonzero entries among the last four frames; it is 0 before any sample
            // is stored.
            for (int i = 0; i < recentSamples.length; i++) {
                final int sample = recentSamples[i];
                if (sample > 0) {
                    imageAverage += sample;
                    averageArrayCnt++;
                }
            }
            imageAverage = averageArrayCnt > 0 ? imageAverage / averageArrayCnt : 0;

            // A fall below that average while GREEN counts one pulse, and staying RED across
            // further dark frames counts nothing more. For example, a value of 205 against a
            // recent average of 211 counts one pulse.
            if (value < imageAverage) {
                newType = PulseState.RED;
                if (newType != pulseState) {
                    beatCount++;
                    beatFactor = 0;
                    Logger.log("脉冲数是" + beatCount);
                }
            } else if (value > imageAverage) {
                newType = PulseState.GREEN;
            }

            // The frame is stored after the comparison, so it is never compared with itself.
            if (sampleIndex == 4) sampleIndex = 0;
            recentSamples[sampleIndex] = value;
            sampleIndex++;
            if (newType != pulseState) {
                pulseState = newType;
            }
            // Seconds elapsed in the window, not a count of beats.
            double beats = (System.currentTimeMillis() - lastBeatTime) / 1000d;
            if (beats >= 2) {
                // For example, 3 pulses over 2.1 s gives (int)(3 / 2.1 * 60) = 85 bpm.
                int bpm = (int) (beatCount / beats * 60);
                // A rate is accepted only between 30 and 180 and when this frame's mean red is at
                // least 200; otherwise the window is discarded.
                if (bpm >= 30 && bpm <= 180 && value >= 200) {
                    if (beatIndex == 3) beatIndex = 0;
                    beatRates[beatIndex] = bpm;
                    beatIndex++;
                    int sum = 0, avg;
                    int averageArraycnt = 0;
                    for (int i = 0; i < beatRates.length; i++) {
                        if (beatRates[i] > 0) {
                            sum += beatRates[i];
                            averageArraycnt++;
                        }
                    }
                    beatCounter++;
                    // The slot just written holds at least 30, so averageArraycnt is at least 1;
                    // slots of 80, 86 and 0 show 83.
                    avg = sum / averageArraycnt;

                    Logger.log("您的心率是" + avg + "  值:" + beatRates.length + "    " + beatIndex + "    " + sum + "    " + averageArraycnt);
                    // finish becomes true on the tenth accepted window.
                    updateHeartRate((int) beatCount, avg, beatCounter == 10);
                }
                // A new window starts after every two-second span, whether or not its rate was
                // accepted.
                lastBeatTime = System.currentTimeMillis();
                beatCount = 0;
            }

            processing.set(false);
        }
    };
}
