/*
 * Computes and shows blood sugar statistics for a time type on behalf of a fragment. callMethod
 * either serves records already stored in recordsByType through showChart, or shows loading and
 * hands off to the superclass; queryData forwards to fetchData. showChart stores each list it
 * receives, then splits the readings into fasting and after-meal groups. From these it fills the
 * averages, a simulated glycated value, the status counts and percentages, the total ring, and the
 * min, max and average bars.
 */
package com.selverio.healthy.view.index.detect.category;

import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.widget.TextView;

import com.aijk.jkjc.R;
import com.selverio.android.common.util.Logger;
import com.selverio.basics.util.DensityUtils;
import com.selverio.healthy.bean.MonitorDataBean;
import com.selverio.healthy.utils.StandardValueUtils;
import com.selverio.healthy.view.base.BaseFragment2;
import com.selverio.healthy.view.base.PresenterCallback;
import com.selverio.healthy.widget.Ring.RingColor;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

public class SugarRecordPresenter extends MonitorChartFragment {


    /**
     * fragment and numTimes go straight to the superclass constructor.
     */
    public SugarRecordPresenter(BaseFragment2 fragment,int numTimes) {
        super(fragment,numTimes);
    }

    /**
     * One list per time type. Entries are only ever replaced, so a tab shows its first fetched
     * data until showChart stores a new list for it.
     */
    SparseArray<ArrayList<MonitorDataBean>> recordsByType = new SparseArray<>();

    @Override
    public <T> T callMethod(int timesType, PresenterCallback callback, Object... args) {

        // On a hit, showChart runs with a null date and countFilter 0, the callback is not called,
        // and null is returned.
        ArrayList<MonitorDataBean> beans = recordsByType.get(timesType);
        if (beans != null) {
            showChart(beans, null, 0, timesType);
            return null;
        }

        // Loading shows before the fetch, and showChart hides it again.
        getFragment().showLoading("");
        return super.callMethod(timesType, callback, args);
    }


    /**
     * Always two decimals; for example, 5.5 gives "5.50" and 0.456 gives "0.46".
     */
    public String formatFloat(Float floatValue) {
        DecimalFormat decimalFormat = new DecimalFormat("#0.00");//构造方法的字符格式这里如果小数不足2位,会以0补足.
        String p = decimalFormat.format(floatValue);//format 返回的是字符串
        return p;
    }

    /**
     * Only the value part is colored: prefix "平均血糖" (4 chars) with value "6.20" gives the span 4
     * to 8.
     */
    void setColoredText(TextView textView, String prefix, String value, String sufix) {
        SpannableString spannableString = new SpannableString(prefix + value + sufix);
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.jkjc_blackTxt)), prefix.length(),
                prefix.length() + value.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        textView.setText(spannableString);
    }

    @Override
    public void queryData(String timeMarkStart, String timeMarkEnd, int startPage, Date date, final int timesType) {
        super.fetchData(timeMarkStart, timeMarkEnd, startPage, date, timesType);
    }

    @Override
    public void showChart(ArrayList<MonitorDataBean> dataArray, Date date, int countFilter, int timesType) {
        getFragment().hideLoading();


        // The list is stored before any counting, even when it is empty.
        recordsByType.put(timesType, dataArray);
        float maxMeal = 0f, maxFasting = 0;
        // Minima start as null, so the first reading of a group always becomes its minimum; empty
        // groups are set to 0 after the loop.
        Float minMeal = null, minFasting = null;
        int normalCount = 0, highCount = 0, lowCount = 0;

        float avg = 0, eggAvg = 0;
        float sumFasting = 0, sumMeal = 0;
        int countFasting = 0, countMeal = 0;
        for (int i = 0; i < dataArray.size(); i++) {
            MonitorDataBean bean = dataArray.get(i);

            // A bean with an empty fasting value counts as after-meal. Its postprandialXT is
            // parsed without a check, so each bean needs a parsable value in one of the two
            // fields.
            if (!TextUtils.isEmpty(bean.fastingXT)) {
                Float value = Float.parseFloat(bean.fastingXT);
                sumFasting += value;
                countFasting += 1;
                String status = StandardValueUtils.getFastingBloodStatus(context, bean.fastingXT);
                // avg sums both groups and is later divided by the total count.
                avg += value;
                Logger.log("餐前" + value + "_" + status);
                // Status strings other than these three count nowhere, so the three counts may add
                // up to less than the list size.
                switch (status) {
                    case "normal":
                        normalCount += 1;
                        break;
                    case "high":
                        highCount += 1;
                        break;
                    case "low":
                        lowCount += 1;
                        break;
                }


                if (value > maxFasting)
                    maxFasting = value;
                if (minFasting == null || value < minFasting)
                    minFasting = value;
            } else {
                Float value = Float.parseFloat(bean.postprandialXT);
                sumMeal += value;
                countMeal += 1;
                String status = StandardValueUtils.getPostprandialBloodStatus(context, bean.postprandialXT);
                avg += value;
                Logger.log("餐后" + value + "_" + status);
                switch (status) {
                    case "normal":
                        normalCount += 1;
                        break;
                    case "high":
                        highCount += 1;
                        break;
                    case "low":
                        lowCount += 1;
                        break;
                }
                if (value > maxMeal)
                    maxMeal = value;
                if (minMeal == null || value < minMeal)
                    minMeal = value;
            }
        }


        if (minMeal == null) minMeal = 0f;
        if (minFasting == null) minFasting = 0f;
        // For example, readings 5.0 and 7.0 give avg 6.0, shown as "6.00", and eggAvg (6.0 + 4.29)
        // / 1.98 ≈ 5.197, shown as "5.20". An empty list leaves avg at 0 and shows dashes.
        if (avg > 0) {
            avg /= dataArray.size();
            setColoredText((TextView) getFragment().findView(R.id.sugar_average), "平均血糖", formatFloat(avg), "mmol/L");

            eggAvg = (avg + 4.29f) / 1.98f;
            setColoredText((TextView) findView(R.id.sugar_egg), "模拟糖化", formatFloat(eggAvg), "%");
        } else {
            getFragment().setText(R.id.sugar_average, "平均血糖--mmol/L");
            getFragment().setText(R.id.sugar_egg, "模拟糖化--%");
        }

        getFragment().setText(R.id.sugar_count, dataArray.size() + "");

        RingColor ringColor = (RingColor) findView(R.id.sugar_ring);
        ringColor.setProgressColor(ContextCompat.getColor(context, R.color.jkjc_themeColor));
        // Max and progress both equal the record count.
        ringColor.setMax(dataArray.size());
        ringColor.setProgress(dataArray.size(), false);

        getFragment().setText(R.id.sugar_count_normal, normalCount + "");
        getFragment().setText(R.id.sugar_count_up, highCount + "");
        getFragment().setText(R.id.sugar_count_low, lowCount + "");


        // Each share is rounded on its own. For example, 3 normal readings of 7 give round(42.86)
        // = 43%, and one reading in each class out of 3 shows 33% apiece, totaling 99.
        int preNormal = 0;
        if (normalCount > 0)
            preNormal = Math.round((normalCount * 1f / dataArray.size()) * 100);
        getFragment().setText(R.id.sugar_present_normal, preNormal + "%");

        int preUp = 0;
        if (highCount > 0)
            preUp = Math.round((highCount * 1f / dataArray.size()) * 100);
        getFragment().setText(R.id.sugar_present_up, preUp + "%");

        int preLow = 0;
        if (lowCount > 0)
            preLow = Math.round((lowCount * 1f / dataArray.size()) * 100);
        getFragment().setText(R.id.sugar_present_low, preLow + "%");


        // Bars scale a value over 30 to 100 dp, so a maximum of 7.5 gives 25 dp. The label is the
        // raw Float text, such as "7.5".
        getFragment().setText(R.id.sugar_fast_up_count, maxFasting + "");
        getFragment().findView(R.id.sugar_fast_up).getLayoutParams().height = DensityUtils.dpToPx(context, maxFasting / 30f * 100);

        getFragment().setText(R.id.sugar_fast_low_count, minFasting + "");
        getFragment().findView(R.id.sugar_fast_low).getLayoutParams().height = DensityUtils.dpToPx(context, minFasting / 30f * 100);

        getFragment().setText(R.id.sugar_meal_up_count, maxMeal + "");
        getFragment().findView(R.id.sugar_meal_up).getLayoutParams().height = DensityUtils.dpToPx(context, maxMeal / 30f * 100);

        getFragment().setText(R.id.sugar_meal_low_count, minMeal + "");
        getFragment().findView(R.id.sugar_meal_low).getLayoutParams().height = DensityUtils.dpToPx(context, minMeal / 30f * 100);


        // The check on the sum keeps countFasting from being 0 in the division. For example,
        // readings 5.0 and 6.4 give "5.7" and a 19 dp bar.
        if (sumFasting > 0) {
            getFragment().setText(R.id.sugar_fast_average_count, formatOneDecimal(sumFasting / countFasting) + "");
            getFragment().findView(R.id.sugar_fast_average).getLayoutParams().height = DensityUtils.dpToPx(context, sumFasting / countFasting / 30f * 100);
        } else {
            getFragment().setText(R.id.sugar_fast_average_count, "0.0");
            getFragment().findView(R.id.sugar_fast_average).getLayoutParams().height = 0;
        }


        // The same guard and scaling apply to the after-meal group.
        if (sumMeal > 0) {
            getFragment().setText(R.id.sugar_meal_average_count, formatOneDecimal(sumMeal / countMeal) + "");
            getFragment().findView(R.id.sugar_meal_average).getLayoutParams().height = DensityUtils.dpToPx(context, sumMeal / countMeal / 30f * 100);
        } else {
            getFragment().setText(R.id.sugar_meal_average_count, "0.0");
            getFragment().findView(R.id.sugar_meal_average).getLayoutParams().height = 0;
        }
    }


    /**
     * Always one decimal; for example, 6.0 gives "6.0" and 5.72 gives "5.7".
     */
    public String formatOneDecimal(Float floatValue) {
        DecimalFormat decimalFormat = new DecimalFormat("#0.0");//构造方法的字符格式这里如果小数不足1位,会以0补足.
        String p = decimalFormat.format(floatValue);//format 返回的是字符串
        return p;
    }
}
