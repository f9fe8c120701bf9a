// Stand-in: ConvenientBanner's looping ViewPager (not served by any registry); the members that CBPageAdapter calls.
package com.bigkoo.convenientbanner.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.support.v4.view.ViewPager;

/**
 * A ViewPager whose adapter repeats the data; the pages to jump to from the two ends are the
 * first and last copies of the data's first and last items in the middle of the range.
 */
public class CBLoopViewPager extends ViewPager {

    public CBLoopViewPager(Context context) {
        super(context);
    }

    public CBLoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The page that shows the data's first item half way through the looped range. */
    public int getFristItem() {
        int realCount = getRealCount();
        if (realCount == 0) {
            return 0;
        }
        PagerAdapter adapter = getAdapter();
        int middle = adapter.getCount() / 2;
        return middle - middle % realCount;
    }

    /** The page that shows the data's last item half way through the looped range. */
    public int getLastItem() {
        return getFristItem() + getRealCount() - 1;
    }

    private int getRealCount() {
        PagerAdapter adapter = getAdapter();
        if (adapter instanceof com.bigkoo.convenientbanner.adapter.a) {
            return ((com.bigkoo.convenientbanner.adapter.a<?>) adapter).a();
        }
        return adapter == null ? 0 : adapter.getCount();
    }
}
