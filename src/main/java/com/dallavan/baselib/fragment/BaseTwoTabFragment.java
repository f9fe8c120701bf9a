/*
 * Tab clicks jump the pager without animation. Page scrolls slide the indicator, and page
 * selection bolds and selects the matching tab. The three setup calls share the found views and
 * the fragments list. initTabLayout must run before initViewPager, because the pager and tab
 * listeners use the views it finds. addFragments must fill the list before the adapter asks for
 * pages, since getItem indexes into it directly.
 */
package com.dallavan.baselib.fragment;

import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.dallavan.baselib.R;
import com.dallavan.baselib.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment version of BaseTwoTabActivity: two tab labels over a two-page ViewPager, with a sliding
 * indicator. Subclasses inflate rootView, then call initTabLayout, addFragments and initViewPager.
 */
public abstract class BaseTwoTabFragment extends BaseFragment {

    private TextView leftTab;
    private TextView rightTab;
    private TextView indicatorView;
    private ViewPager viewPager;
    /**
     * Holds the two pages; addFragments clears it first, so a repeat call replaces them rather
     * than adding more.
     */
    private List<Fragment> fragments = new ArrayList<>();

    protected void initTabLayout() {
        leftTab = rootView.findViewById(R.id.left_tv);
        rightTab = rootView.findViewById(R.id.right_tv);
        indicatorView = rootView.findViewById(R.id.indicator_view);
        viewPager = rootView.findViewById(R.id.viewpager);
        leftTab.setText(getFirstTitle());
        rightTab.setText(getSecondTitle());
        // The tabs jump without animation; the indicator still follows through onPageScrolled.
        leftTab.setOnClickListener(v -> viewPager.setCurrentItem(0, false));
        rightTab.setOnClickListener(v -> viewPager.setCurrentItem(1, false));
        // Marks the left tab selected at start, before any page event arrives.
        selectTab(0);
    }

    protected void addFragments(Fragment first, Fragment second) {
        fragments.clear();
        fragments.add(first);
        fragments.add(second);
    }

    /**
     * Pages are child fragments, so they live and die with this fragment.
     */
    protected void initViewPager() {
        // With two pages, a limit of 1 keeps both pages attached once created.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Example: halfway from page 0 to page 1 gives offset 0.5, moving the indicator 68
                // dp; on page 1 the offset is held at 1, the full 136 dp.
                float offset = position == 0 ? positionOffset : 1f;
                // dp2px turns the 136 dp travel into pixels for this screen.
                indicatorView.setTranslationX(DensityUtil.dp2px(136.0F) * offset);
            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
    }

    private void selectTab(int position) {
        leftTab.setSelected(position == 0);
        rightTab.setSelected(position == 1);
        leftTab.setTypeface(Typeface.defaultFromStyle(position == 0 ? Typeface.BOLD : Typeface.NORMAL));
        rightTab.setTypeface(Typeface.defaultFromStyle(position == 1 ? Typeface.BOLD : Typeface.NORMAL));
    }

    protected abstract Fragment getFirstFragment();

    protected abstract Fragment getSecondFragment();

    protected abstract String getFirstTitle();

    protected abstract String getSecondTitle();
}
