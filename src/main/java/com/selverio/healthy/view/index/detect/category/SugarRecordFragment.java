/*
 * Sets up the blood-sugar record screen as three tabs (statistics, curve, log) over a ViewPager.
 * The pages are a SugarCountFragment, a GraphPeriodFragment and a GeneralListFragment, all built
 * once. The tab buttons and the pager keep each other in step. A tap selects its tab and scrolls
 * the pager, and a page change selects the matching tab. An indicator a third of the screen wide
 * slides under the tabs as the pages scroll.
 */
package com.selverio.healthy.view.index.detect.category;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aijk.jkjc.R;
import com.selverio.basics.util.DensityUtils;
import com.selverio.healthy.view.base.BaseFragment2;

import java.util.ArrayList;
import java.util.List;

public class SugarRecordFragment extends BaseFragment2 implements View.OnClickListener {

    ViewPager viewPager;
    /**
     * Order matches the page order, so tabIds[position] is the tab for pager position.
     */
    final int[] tabIds = new int[]{R.id.sugar_tab_count, R.id.sugar_tab_chart, R.id.sugar_tab_log};

    private void initViews(int id) {
        for (int tabId : tabIds) {
            findView(tabId).setSelected(id == tabId);
        }
    }

    private void initViewPager() {
        // For a 1080-pixel-wide screen each tab and the indicator get 360 pixels.
        final int tabWidth = DensityUtils.getScreenWidth(context) / 3;
        findView(R.id.sugar_flag).getLayoutParams().width = tabWidth;
        findViewWithClick(R.id.sugar_tab_count, this).setSelected(true);
        findViewWithClick(R.id.sugar_tab_chart, this);
        findViewWithClick(R.id.sugar_tab_log, this);


        viewPager = (ViewPager) findView(R.id.sugar_viewpager);
        final List<Fragment> tabFragments = new ArrayList<>();
        tabFragments.add(new SugarCountFragment());
        tabFragments.add(new GraphPeriodFragment());
        tabFragments.add(new GeneralListFragment());
        final String[] tabTitles = {"统计", "曲线", "日志"};
        // getItem returns the pre-built instances; FragmentPagerAdapter asks for a page only when
        // its fragment is not already in the child manager.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return tabFragments.get(position);
            }

            @Override
            public int getCount() {
                return tabFragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabTitles[position];
            }
        });
        // A limit of the page count keeps every page attached, so none is destroyed and rebuilt
        // while the user swipes.
        viewPager.setOffscreenPageLimit(tabFragments.size());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Halfway from page 0 to page 1 the offset is 0.5, so with 360-pixel tabs the
                // indicator sits at 180 pixels.
                findView(R.id.sugar_flag).setTranslationX((position + positionOffset) * tabWidth);
            }

            @Override
            public void onPageSelected(int position) {
                // Also runs after a tab tap, so selection is set again to the same tab; swipes
                // reach the tabs only through here.
                initViews(tabIds[position]);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViewPager();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.sugar_tab_count) {
            initViews(v.getId());
            // Passing true smooth-scrolls, so onPageScrolled moves the indicator through the tabs
            // in between.
            viewPager.setCurrentItem(0, true);
        } else if (id == R.id.sugar_tab_chart) {
            initViews(v.getId());
            viewPager.setCurrentItem(1, true);
        } else if (id == R.id.sugar_tab_log) {
            initViews(v.getId());
            viewPager.setCurrentItem(2, true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.jkjc_fragment_sugar_record, container, false);
        return rootView;
    }

}
