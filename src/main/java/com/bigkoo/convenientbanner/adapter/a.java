/*
 * Pager adapter that maps each page position onto an item of its list and builds each page's view
 * through a holder from the creator in b. When c is set, the list repeats 300 times so paging
 * appears endless. instantiateItem reduces the position with the modulo helper before building the
 * view, and finishUpdate then moves the pager's current page away from the first and last
 * positions.
 */
package com.bigkoo.convenientbanner.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.bigkoo.convenientbanner.R;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.view.CBLoopViewPager;

import java.util.List;

public class a<T> extends PagerAdapter {

    protected List<T> a;

    protected CBViewHolderCreator b;
    private CBLoopViewPager d;
    private boolean c;

    /**
     * Reduces a pager position to a list index. With 4 items, position 9 gives 1. An empty or null
     * list gives 0, which avoids a division by zero.
     */
    public int a(int position) {
        int realCount = a();
        if (realCount == 0) {
            return 0;
        }
        return position % realCount;
    }

    @Override
    public int getCount() {
        // In loop mode, 4 items give 1200 pages.
        return c ? a() * 300 : a();
    }

    public int a() {
        return a == null ? 0 : a.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = a(a(position), null, container);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * 这个方法是兼容无限循环和不循环的
     */
    @Override
    public void finishUpdate(ViewGroup container) {
        d = (CBLoopViewPager) container;
        int currentItem = d.getCurrentItem();
        // When the pager is on page 0 or the last page, it jumps without animation to the item the
        // loop pager returns. Any IllegalStateException from that call is ignored.
        if (currentItem == 0) {
            currentItem = d.getFristItem();
        } else if (currentItem == getCount() - 1) {
            currentItem = d.getLastItem();
        }
        try {
            d.setCurrentItem(currentItem, false);
        } catch (IllegalStateException ignored) {
        }
    }

    public void a(boolean canLoop) {
        this.c = canLoop;
    }

    public View a(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        // instantiateItem always passes null, so every page gets a new holder. The holder is
        // stored on the view under cb_item_tag, and the else branch reads it back from there.
        if (convertView == null) {
            holder = (Holder) b.createHolder();
            convertView = holder.createView(parent.getContext());
            convertView.setTag(R.id.cb_item_tag, holder);
        } else {
            holder = (Holder) convertView.getTag(R.id.cb_item_tag);
        }
        if (a != null && !a.isEmpty()) {
            holder.UpdateUI(parent.getContext(), position, a.get(position));
        }
        return convertView;
    }
}
