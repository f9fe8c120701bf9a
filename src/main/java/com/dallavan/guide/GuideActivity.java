/*
 * Runs a first-run guide: four pages built from parallel arrays of titles, descriptions and images
 * are shown in a ViewPager. A start button that appears only on the last page clears the first-run
 * flag and routes to "/app/LoadingActivity". On later launches onCreate routes there at once and
 * finishes. Three indicator dots follow pages 0 to 2, and the indicator row is hidden on page 3.
 * The back key exits the app through AppUtil.
 */
package com.dallavan.guide;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.activity.base.BaseActivity;
import com.dallavan.baselib.UserPrefs;
import com.dallavan.baselib.util.AppUtil;
import com.dallavan.baselib.util.ScreenUtils;
import com.dallavan.baselib.view.round.RoundTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页
 */
public class GuideActivity extends BaseActivity {

    private ViewPager viewPager;
    private LinearLayout indicatorLayout;
    private ImageView indicator1, indicator2, indicator3;
    /**
     * Every page is built once in buildPages and kept for the activity's life; the pager adapter
     * adds and removes these same views.
     */
    private List<View> pages = new ArrayList<>();

    /**
     * The loop in buildPages indexes titles and descriptions with each image's index, so both
     * arrays need at least as many entries as guideImages; all three hold four now.
     */
    private static final String[] titles = new String[]{"便捷就医", "在线支付", "线上查询", "健康一家"};
    private static final String[] descriptions = new String[]{"动动手指，自由安排", "实时、随地、便捷", "足不出户，轻松查看", "便利，尽在掌中"};
    private static final int[] guideImages = new int[]{R.drawable.guide_img_ydy_1, R.drawable.guide_img_ydy_2, R.drawable.guide_img_ydy_3, R.drawable.guide_img_ydy_4};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_activity_guide);

        //是否是第一次启动
        if (!UserPrefs.isFirstRun()) {
            // finish only schedules the close and onCreate does not return here, so initViews
            // below still runs on this path.
            ARouter.getInstance().build("/app/LoadingActivity").navigation();
            finish();
        }
        initViews();
    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        indicatorLayout = (LinearLayout) findViewById(R.id.indicator_layout);
        indicator1 = findViewById(R.id.indicator_iv_01);
        indicator2 = findViewById(R.id.indicator_iv_02);
        indicator3 = findViewById(R.id.indicator_iv_03);

        buildPages();
        setupPager();
    }

    private void buildPages() {
        for (int i = 0; i < guideImages.length; i++) {
            //每个pageView,里面2个TextView和1个ImageView
            View view = LayoutInflater.from(context).inflate(R.layout.guide_layout_pager, null);
            ImageView imageView = view.findViewById(R.id.pager_iv);
            TextView title01 = view.findViewById(R.id.title_tv_01);
            TextView title02 = view.findViewById(R.id.title_tv_02);
            RoundTextView startBtn = view.findViewById(R.id.btn);

            //是否是最后1个页面
            boolean isLastPage = i == guideImages.length - 1;
            // Only index guideImages.length - 1, that is 3, shows the start button.
            startBtn.setVisibility(isLastPage ? View.VISIBLE : View.GONE);

            imageView.setImageResource(guideImages[i]);
            title01.setText(titles[i]);
            title02.setText(descriptions[i]);

            //调整坐标高度
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            // A top margin of the status bar height moves the image below the status bar.
            layoutParams.setMargins(0, ScreenUtils.getStatusBarHeight(this), 0, 0);

            // Each page gets this listener, but only the last page's button is visible to receive
            // clicks.
            startBtn.setOnClickListener(v -> onStartClick(v));


            pages.add(view);
        }
    }

    private void onStartClick(View v) {
        // The flag is cleared before navigating, so the next launch skips the guide through the
        // check in onCreate.
        UserPrefs.setFirstRun(false);
        ARouter.getInstance().build("/app/LoadingActivity").navigation();
        finish();
    }

    private void setupPager() {
        viewPager.setAdapter(new PagerAdapter() {

            @Override
            public int getCount() {
                // Four, one per image.
                return pages.size();
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // Adds the prebuilt view and returns that same view as the page key, which
                // isViewFromObject matches by identity.
                container.addView(pages.get(position));
                return pages.get(position);
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                // The view must be removed here because it is reused: adding a view that still has
                // a parent throws IllegalStateException when the page comes back.
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // All dots are cleared first so that at most one shows as selected after the
                // switch.
                resetIndicators();
                // Index 3 is the last of four pages and is hard-coded here. For example, position
                // 2 shows the row and selects the third dot; position 3 hides the row, and no case
                // in the switch matches it.
                indicatorLayout.setVisibility(position == 3 ? View.GONE : View.VISIBLE);

                switch (position) {
                    case 0:
                        indicator1.setImageResource(R.drawable.guide_indicator_selected);
                        break;
                    case 1:
                        indicator2.setImageResource(R.drawable.guide_indicator_selected);
                        break;
                    case 2:
                        indicator3.setImageResource(R.drawable.guide_indicator_selected);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void resetIndicators() {
        // Three dots serve the first three pages only; the fourth page has no dot.
        indicator1.setImageResource(R.drawable.guide_indicator_unselected);
        indicator2.setImageResource(R.drawable.guide_indicator_unselected);
        indicator3.setImageResource(R.drawable.guide_indicator_unselected);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back exits through AppUtil instead of returning to an earlier screen. All other keys
        // return false without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppUtil.exitApp(this);
            return true;
        }
        return false;
    }

}
