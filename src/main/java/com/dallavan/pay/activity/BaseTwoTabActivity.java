package com.dallavan.pay.activity;

import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.support.v4.app.n;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.dallavan.baselib.activity.BaseChangeFamilyActivity;
import com.dallavan.baselib.util.DensityUtil;
import com.dallavan.baselib.view.round.RoundTextView;
import com.dallavan.pay.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for screens with two tabs over a ViewPager. Subclasses call initTabViews, then
 * bindTabListeners, then setFragments once both pages can be built.
 */
public abstract class BaseTwoTabActivity extends BaseChangeFamilyActivity {
    private TextView leftTab;
    private TextView rightTab;
    private RoundTextView indicatorView;
    private ViewPager viewPager;
    private List<Fragment> fragments = new ArrayList<>();
    private int currentIndex;

    protected void initTabViews() {
        leftTab = (TextView) findViewById(R.id.left_tv);
        rightTab = (TextView) findViewById(R.id.right_tv);
        indicatorView = (RoundTextView) findViewById(R.id.indicator_view);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        leftTab.setText(getLeftTitle());
        rightTab.setText(getRightTitle());
        // The left tab starts selected and bold to match page 0 before any page event arrives.
        leftTab.setSelected(true);
        leftTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        // With only two pages, limit 1 keeps the other page alive, so switching tabs does not
        // rebuild it.
        viewPager.setOffscreenPageLimit(1);
    }

    protected void bindTabListeners() {
        leftTab.setOnClickListener(this::selectLeftTab);
        rightTab.setOnClickListener(this::selectRightTab);
    }

    private void selectLeftTab(View v) {
        currentIndex = 0;
        // false jumps without a scroll animation. Tab styling still updates through
        // onPageSelected.
        viewPager.setCurrentItem(currentIndex, false);
    }

    private void selectRightTab(View v) {
        currentIndex = 1;
        viewPager.setCurrentItem(currentIndex, false);
    }

    protected void setFragments(Fragment left, Fragment right) {
        // The list always holds exactly two entries, left at index 0 and right at index 1.
        fragments.clear();
        fragments.add(left);
        fragments.add(right);
        // The adapter reads the fragments list live, so its count and pages follow that list.
        n adapter = new n(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }
        };
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new TabPageChangeListener());
        viewPager.setCurrentItem(0);
    }

    protected abstract String getLeftTitle();

    protected abstract String getRightTitle();

    protected abstract Fragment createLeftFragment();

    protected abstract Fragment createRightFragment();

    private class TabPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (position == 0) {
                // The indicator slides 136 dp between tabs. Halfway through the swipe (offset 0.5)
                // it sits at 68 dp.
                indicatorView.setTranslationX(DensityUtil.dpToPx(136.0F) * positionOffset);
            }
            if (position == 1) {
                // On page 1 the indicator stays pinned at the full 136 dp.
                indicatorView.setTranslationX(DensityUtil.dpToPx(136.0F));
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Selection and bold style follow the page, whether it changed by a swipe or a tab
            // tap.
            leftTab.setSelected(position == 0);
            rightTab.setSelected(position == 1);
            leftTab.setTypeface(Typeface.defaultFromStyle(position == 0 ? Typeface.BOLD : Typeface.NORMAL));
            rightTab.setTypeface(Typeface.defaultFromStyle(position == 1 ? Typeface.BOLD : Typeface.NORMAL));
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}
