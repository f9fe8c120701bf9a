/*
 * Builds a 280dp-wide modal dialog with a department name, a formatted price and two swipeable
 * pages of time slots, each page a two-column grid. Callers fill it through the chained setters,
 * then call create, then show: create builds the Dialog that show and every handler use. The left
 * and right tabs jump to page 0 or 1, and swiping slides an indicator and recolors the tabs.
 * Tapping a slot that still has numbers gives the listener that page's list and the position, then
 * dismisses. The back key and outside taps can't close it, only the close icon or a pick.
 */
package com.dallavan.appoint.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallavan.appoint.R;
import com.dallavan.appoint.model.NumberVo;
import com.dallavan.baselib.adapter.CommonViewHolder;
import com.dallavan.baselib.adapter.SimpleAdapter;
import com.dallavan.baselib.util.ClickUtil;
import com.dallavan.baselib.util.DensityUtil;
import com.dallavan.baselib.util.PriceUtil;
import com.dallavan.baselib.view.round.RoundTextView;

import java.util.ArrayList;
import java.util.List;

public class AllDayNumDialog {
    private Context context;
    private Dialog dialog;
    private String deptName;
    private double price;
    /**
     * The dialog owns both page lists: the setters copy elements into them, so later edits to the
     * caller's lists are not seen. The page adapters hold these same list objects.
     */
    private List<NumberVo> firstPageNumbers = new ArrayList<>();
    private List<NumberVo> secondPageNumbers = new ArrayList<>();
    private OnNumberItemClickListener listener;

    public AllDayNumDialog(Context context) {
        this.context = context;
    }

    /**
     * deptName and price are read once, inside create, so set them before create.
     */
    public AllDayNumDialog setDeptName(String deptName) {
        this.deptName = deptName;
        return this;
    }

    public AllDayNumDialog setPrice(double price) {
        this.price = price;
        return this;
    }

    /**
     * Clears and refills the first page's list in place. An empty list makes that page show its
     * tips text instead of the grid. A null list throws from addAll.
     */
    public AllDayNumDialog setFirstPageNumbers(List<NumberVo> firstNumberVos) {
        firstPageNumbers.clear();
        firstPageNumbers.addAll(firstNumberVos);
        return this;
    }

    public AllDayNumDialog setSecondPageNumbers(List<NumberVo> secondNumberVos) {
        secondPageNumbers.clear();
        secondPageNumbers.addAll(secondNumberVos);
        return this;
    }

    public AllDayNumDialog setListener(OnNumberItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Must run before show, because show and both dismiss paths use the dialog built here. The
     * content width is 280dp converted to pixels, and the height wraps the content.
     */
    public AllDayNumDialog create() {
        dialog = new Dialog(context, R.style.CustomDialog);
        View rootView = LayoutInflater.from(context).inflate(R.layout.appoint_dialog_select_all_day_num, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtil.dp2px(280.0F), LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.setContentView(rootView, layoutParams);
        bindViews(rootView);
        rootView.findViewById(R.id.close_iv).setOnClickListener(this::onCloseClick);
        // Not cancelable, so the close icon or a slot pick are the only ways to close it.
        dialog.setCancelable(false);
        return this;
    }

    private void onCloseClick(View view) {
        dialog.dismiss();
    }

    private void bindViews(View rootView) {
        TextView deptTv = rootView.findViewById(R.id.dept_tv);
        TextView priceTv = rootView.findViewById(R.id.price_tv);
        TextView leftTv = rootView.findViewById(com.dallavan.baselib.R.id.left_tv);
        TextView rightTv = rootView.findViewById(com.dallavan.baselib.R.id.right_tv);
        View indicatorView = rootView.findViewById(com.dallavan.baselib.R.id.indicator_view);
        ViewPager viewPager = rootView.findViewById(com.dallavan.baselib.R.id.viewpager);

        deptTv.setText(deptName);
        priceTv.setText(PriceUtil.formatPrice(price, 12, 16));

        // Tab taps jump straight to a page with smoothScroll false, so no slide animation plays.
        leftTv.setOnClickListener(v -> switchToFirstPage(viewPager, v));
        rightTv.setOnClickListener(v -> switchToSecondPage(viewPager, v));

        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // Always exactly two pages. Position 0 uses firstPageNumbers and any other
                // position uses secondPageNumbers.
                return 2;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // Each page is keyed by its own view, so the object instantiateItem returns must
                // be the view it added.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // Each call builds both page views, but only the one for this position is added to
                // the container and returned.
                View pageView1 = createPageView(firstPageNumbers);
                View pageView2 = createPageView(secondPageNumbers);
                if (position == 0) {
                    container.addView(pageView1);
                    return pageView1;
                } else {
                    container.addView(pageView2);
                    return pageView2;
                }
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The indicator moves 48dp between the tabs. On page 0 it follows the swipe
                // offset, so halfway (offset 0.5) puts it 24dp to the right. Once page 1 is
                // reached it sits at the full 48dp.
                if (position == 0) {
                    indicatorView.setTranslationX(DensityUtil.dp2px(48.0F) * positionOffset);
                }
                if (position == 1) {
                    indicatorView.setTranslationX(DensityUtil.dp2px(48.0F));
                }
            }

            @Override
            public void onPageSelected(int position) {
                // The selected tab gets main and the other gets text_secondary. This runs only on
                // a page change, so the colors at first display come from the layout.
                leftTv.setTextColor(ContextCompat.getColor(context, position == 0 ? R.color.main : R.color.text_secondary));
                rightTv.setTextColor(ContextCompat.getColor(context, position == 1 ? R.color.main : R.color.text_secondary));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private static void switchToFirstPage(ViewPager viewPager, View v) {
        viewPager.setCurrentItem(0, false);
    }

    private static void switchToSecondPage(ViewPager viewPager, View v) {
        viewPager.setCurrentItem(1, false);
    }

    /**
     * Each page gets a fresh inflated layout, set to fill the pager, with its own adapter over the
     * given list.
     */
    private View createPageView(List<NumberVo> numberVos) {
        View pageView = LayoutInflater.from(context).inflate(R.layout.appoint_layout_select_num, null);
        pageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        TextView tipsTv = pageView.findViewById(R.id.tips_tv);
        RecyclerView recyclerView = pageView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
        recyclerView.setAdapter(createAdapter(numberVos));

        // Tips and grid are mutually exclusive: an empty list shows only the tips text, and
        // anything else shows only the grid.
        tipsTv.setVisibility(numberVos.size() == 0 ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(numberVos.size() == 0 ? View.GONE : View.VISIBLE);
        return pageView;
    }

    private SimpleAdapter<NumberVo> createAdapter(List<NumberVo> numberVos) {
        return new SimpleAdapter<NumberVo>(context, R.layout.appoint_item_select_num, numberVos) {
            @Override
            protected void convert(CommonViewHolder holder, NumberVo numberVo, int position) {
                RoundTextView timeTv = holder.getView(R.id.time_tv);
                timeTv.setText(numberVo.getTime());
                // A slot with leftNumber 0 uses the text_tips and bg_color_has_not_number colors.
                // Any other value uses the has-number colors.
                timeTv.setTextColor(ContextCompat.getColor(context, numberVo.leftNumber == 0 ? R.color.text_tips : R.color.text_has_number));
                timeTv.getDelegate().setBackgroundColor(ContextCompat.getColor(context, numberVo.leftNumber == 0 ? R.color.bg_color_has_not_number : R.color.bg_color_has_number));
                // The position is captured when the cell is bound and is later used to index
                // numberVos in the listener.
                ClickUtil.setOnClickListener(holder.getView(R.id.time_tv), v -> onItemClick(numberVo, numberVos, position, v));
            }

            private void onItemClick(NumberVo numberVo, List numberVos, int position, View v) {
                // Only slots with leftNumber above zero react. A full slot, or a missing listener,
                // leaves the dialog open. The listener gets the whole page list so it can read
                // numbers.get(position).
                if (numberVo.leftNumber > 0) {
                    if (listener != null) {
                        listener.onDialogItemClick(numberVos, position);
                        dialog.dismiss();
                    }
                }
            }
        };
    }

    /**
     * dialog is null until create has run.
     */
    public void show() {
        dialog.show();
    }
}
