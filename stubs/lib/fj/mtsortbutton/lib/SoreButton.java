/* Stand-in: FJMtSortButton's SoreButton, a small working replacement: a ViewPager of the given page layouts
 * (each handed to the ViewControl once inflated) over a row of page dots. */
package fj.mtsortbutton.lib;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import fj.mtsortbutton.lib.Interface.ViewControl;

import java.util.ArrayList;
import java.util.List;

public class SoreButton extends LinearLayout {
    private final ViewPager viewPager;
    private final LinearLayout dotLayout;
    private final List<View> pages = new ArrayList<>();
    private List<Integer> layouts = new ArrayList<>();
    private ViewControl viewControl;

    public SoreButton(Context context) {
        this(context, null);
    }

    public SoreButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        viewPager = new ViewPager(context);
        viewPager.setId(View.generateViewId());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        dotLayout = new LinearLayout(context);
        dotLayout.setGravity(Gravity.CENTER);
        addView(dotLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setViewControl(ViewControl viewControl) {
        this.viewControl = viewControl;
    }

    public SoreButton setView(List<Integer> layouts) {
        this.layouts = layouts;
        return this;
    }

    public void init() {
        pages.clear();
        dotLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < layouts.size(); i++) {
            View page = inflater.inflate(layouts.get(i), viewPager, false);
            if (viewControl != null)
                viewControl.setView(page, i);
            pages.add(page);
            View dot = new View(getContext());
            int size = (int) (6 * getResources().getDisplayMetrics().density);
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(size / 2, size, size / 2, size);
            dotLayout.addView(dot, params);
        }
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pages.get(position));
                return pages.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showDots(position);
            }
        });
        showDots(0);
    }

    private void showDots(int selected) {
        for (int i = 0; i < dotLayout.getChildCount(); i++) {
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(i == selected ? Color.parseColor("#1E88E5") : Color.parseColor("#BDBDBD"));
            dotLayout.getChildAt(i).setBackground(shape);
        }
    }
}
