/*
 * Builds a two-tab screen on the visit-member base: two title views switch between two fragments
 * in a ViewPager while a RoundTextView indicator slides under them. Subclasses call initTabs after
 * setting a layout with the expected view ids, then bindTabClicks and setFragments, both of which
 * use the views initTabs looks up. Taps jump straight to a page. The page listener keeps the
 * indicator position and the selected, bold tab in step with the pager.
 */
package com.dallavan.baselib.activity.base;

import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.dallavan.baselib.R;
import com.dallavan.baselib.activity.BaseChangeFamilyActivity;
import com.dallavan.baselib.util.DensityUtil;
import com.dallavan.baselib.view.round.RoundTextView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseTwoTabActivity extends BaseChangeFamilyActivity {

  private TextView leftTab;
  private TextView rightTab;
  private RoundTextView indicatorView;
  private ViewPager viewPager;
  private int currentIndex;
  private List<Fragment> fragments = new ArrayList<>();

  protected void initTabs() {
    leftTab = (TextView) findViewById(R.id.left_tv);
    rightTab = (TextView) findViewById(R.id.right_tv);
    indicatorView = (RoundTextView) findViewById(R.id.indicator_view);
    viewPager = (ViewPager) findViewById(R.id.viewpager);

    leftTab.setText(getLeftTabTitle());
    rightTab.setText(getRightTabTitle());

    // Marks the left tab as selected up front, matching page 0 as set later in setFragments.
    leftTab.setSelected(true);
    leftTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

    // With only two pages, a limit of 1 keeps the other page's fragment alive while one is shown.
    viewPager.setOffscreenPageLimit(1);
  }

  protected abstract String getLeftTabTitle();

  protected abstract String getRightTabTitle();

  protected void bindTabClicks() {
    leftTab.setOnClickListener(this::onLeftTabClick);
    rightTab.setOnClickListener(this::onRightTabClick);
  }

  private void onLeftTabClick(View view) {
    currentIndex = 0;
    // Passing false switches pages without a smooth-scroll animation.
    viewPager.setCurrentItem(currentIndex, false);
  }

  private void onRightTabClick(View view) {
    currentIndex = 1;
    viewPager.setCurrentItem(currentIndex, false);
  }

  protected abstract Fragment getLeftFragment();

  protected abstract Fragment getRightFragment();

  /**
   * Screens that load the visit member (PayHomeActivity) override these; the others never call
   * loadFamilyList.
   */
  @Override
  protected void onFamilyReady() {
  }

  @Override
  protected void onFamilyUpdated() {
  }

  protected void setFragments(Fragment left, Fragment right) {
    // Clearing first keeps the list at exactly two entries if this is called again. getCount and
    // getItem read this list, so index 0 is the left page and index 1 the right.
    fragments.clear();
    fragments.add(left);
    fragments.add(right);
    FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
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
    // Each call to setFragments adds another listener to the pager.
    viewPager.addOnPageChangeListener(new TabPageListener());
    viewPager.setCurrentItem(0);
  }

  private class TabPageListener implements ViewPager.OnPageChangeListener {

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      // On page 0 the indicator moves by 136 dp times the swipe fraction; for example, halfway
      // (0.5) moves it 68 dp. On page 1 it sits at the full 136 dp.
      if (position == 0) {
        indicatorView.setTranslationX(DensityUtil.dp2px(17 * 8) * positionOffset);
      }
      if (position == 1) {
        indicatorView.setTranslationX(DensityUtil.dp2px(17 * 8));
      }
    }

    @Override
    public void onPageSelected(int position) {
      // Only the tab matching the new page is selected and bold.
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
