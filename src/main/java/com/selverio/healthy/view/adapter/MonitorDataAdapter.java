/*
 * Renders one list row per MonitorDataBean: its source, a formatted date, a value text and up to
 * two status arrow icons. The dataType given to the constructor picks which bean fields form the
 * value text and which StandardValueUtils status check chooses the arrows. A status of "high"
 * gives the orange up arrow and an empty status gives the green down arrow; any other status
 * leaves the icon invisible. Blood sugar (type 5) sets its value text in the arrow stage instead
 * of the switch, and returns early.
 */
package com.selverio.healthy.view.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.aijk.jkjc.R;
import com.selverio.android.common.BaseListAdapter;
import com.selverio.android.common.util.DateUtils;
import com.selverio.android.common.util.ViewUtils;
import com.selverio.healthy.bean.MonitorDataBean;
import com.selverio.healthy.utils.StandardValueUtils;

import java.util.List;

public class MonitorDataAdapter extends BaseListAdapter<MonitorDataBean> {
    /**
     * Fixed for the adapter's lifetime. The types handled are 0, 1, 2, 4, 5, 7 and 8; any other
     * value gets no value text from the switch and has both icons hidden.
     */
    private int dataType;

    public MonitorDataAdapter(Context context, List<MonitorDataBean> list, int type) {
        super(context, list);
        dataType = type;
    }

    /**
     * Shows first followed by second, with second drawn in the hint colour at 0.8 of the text
     * size. Every caller here passes an empty second, so both spans cover zero characters and the
     * whole text appears in the default style.
     */
    void setSpannedText(TextView textView, String first, String second) {
        SpannableString spannableString = new SpannableString(first + second);

        ForegroundColorSpan fgSpan = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.jkjc_hintTxt));
        // With EXCLUSIVE_INCLUSIVE, text inserted at the span's end extends the span, but text
        // inserted at its start does not.
        spannableString.setSpan(fgSpan, first.length(), first.length() + second.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.8f);
        spannableString.setSpan(sizeSpan, first.length(), first.length() + second.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        textView.setText(spannableString);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its previous text and icons, so every field this method does not
        // reset shows stale data.
        convertView = (convertView != null)
                ? convertView : inflater.inflate(R.layout.jkjc_layout_bloodpressurelist, parent, false);
        TextView lable_B = (TextView) ViewUtils.findCachedView(convertView, R.id.jkjc_list_data);
        ImageView iv_left = (ImageView) ViewUtils.findCachedView(convertView, R.id.jkjc_list_flag_left);
        ImageView iv_right = (ImageView) ViewUtils.findCachedView(convertView, R.id.jkjc_list_flag_right);
        //空腹就是fasting，餐后就是postprandial
        MonitorDataBean bloodPressureBean = getItem(position);
        bindText(convertView, R.id.jkjc_list_srouce, bloodPressureBean.getSource());
        // "----" is shown when the bean has no date. Otherwise the date is parsed with the pattern
        // yyyy-MM-dd HH:mm:ss and the result of convertDateFormat is displayed.
        String date = "----";
        if (!TextUtils.isEmpty(bloodPressureBean.date)) {
            date = DateUtils.convertDateFormat(bloodPressureBean.date, "yyyy-MM-dd HH:mm:ss", "");
        }
        // For blood sugar the title is appended straight after the date text. Nothing is appended
        // when the title is empty.
        if (dataType == 5) {
            date += !TextUtils.isEmpty(bloodPressureBean.title) ? bloodPressureBean.title.replace("", "") : "";
        }
        bindText(convertView, R.id.jkjc_list_time, date);
        // Builds the main value text for each type. Type 5 is left empty here because its text
        // depends on the title.
        switch (dataType) {
            case 0: //血压
                // Displays, for example, "120/80" for systolic 120 and diastolic 80.
                setSpannedText(lable_B, bloodPressureBean.systolic + "/" + bloodPressureBean.diastolic, "");
                break;
            case 1: //血氧
                setSpannedText(lable_B, bloodPressureBean.value + " ", "");
                break;
            case 2:  //体温
                setSpannedText(lable_B, bloodPressureBean.value + " ", "");
                break;
            case 4:  //体重
                setSpannedText(lable_B, bloodPressureBean.value + " ", "");
                break;
            case 5: //血糖
                break;
            case 7: //脂肪
                // Builds three lines: fat followed by " %", then BMI, then BMR followed by "
                // kcal". Empty fields fall back to "0", "0" and "0000".
                String fat = "";
                fat += TextUtils.isEmpty(bloodPressureBean.fat) ? "0" : bloodPressureBean.fat;
                String BMI = "";
                BMI += TextUtils.isEmpty(bloodPressureBean.BMI) ? "0" : bloodPressureBean.BMI;
                // The newline is part of BMI, so BMI.length() counts it when the kcal offsets are
                // worked out below.
                BMI += "\n";
                String BMR = "";
                BMR += TextUtils.isEmpty(bloodPressureBean.BMR) ? "0000" : bloodPressureBean.BMR;
                SpannableString strTitle = new SpannableString(fat + " %\n" + BMI + BMR + " kcal");
                ForegroundColorSpan span1 = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.jkjc_hintTxt));
                // Example: fat "20", BMI "22.5\n" and BMR "1500" give "20 %\n22.5\n1500 kcal".
                // This span covers offsets 2 to 5, which is " %\n".
                strTitle.setSpan(span1, fat.length(), fat.length() + " %\n".length(),
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                RelativeSizeSpan span2 = new RelativeSizeSpan(0.8f);
                strTitle.setSpan(span2, fat.length(), fat.length() + " %\n".length(),
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                ForegroundColorSpan span3 = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.jkjc_hintTxt));
                // For the same example, this span starts at 2+3+5+4 = 14 and ends at 19, covering
                // " kcal" at the end of the 19-character text.
                strTitle.setSpan(span3, fat.length() + " %\n".length() + BMI.length() +
                                BMR.length(), fat.length() + " %\n".length() + BMI.length() + BMR.length() + " kcal".length(),
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                RelativeSizeSpan span4 = new RelativeSizeSpan(0.8f);
                strTitle.setSpan(span4, fat.length() + " %\n".length() + BMI.length() + BMR.length(),
                        fat.length() + " %\n".length() + BMI.length() + BMR.length() + " kcal".length(),
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                lable_B.setText(strTitle);
                break;
            case 8: //心率
                setSpannedText(lable_B, bloodPressureBean.value + "", "");
                break;
        }
        // Blood pressure uses both icons. The left icon reflects the systolic status and the right
        // icon the diastolic status. A flag left at 0 means no icon applies, and that view is made
        // invisible.
        if (dataType == 0) {
            String sFlag_2 = StandardValueUtils.getDiastolicStatus(context, bloodPressureBean.diastolic);
            String sFlag_1 = StandardValueUtils.getSystolicStatus(context, bloodPressureBean.systolic);
            int flag_1 = 0, flag_2 = 0;
            if (sFlag_2.equals("high")) {
                flag_2 = R.drawable.jkjc_img_up_orange;
            } else if (sFlag_2.equals("")) {
                flag_2 = R.drawable.jkjc_img_down_green;
            }
            if (sFlag_1.equals("high")) {
                flag_1 = R.drawable.jkjc_img_up_orange;
            } else if (sFlag_1.equals("")) {
                flag_1 = R.drawable.jkjc_img_down_green;
            }
            iv_left.setVisibility(flag_1 == 0 ? View.INVISIBLE : View.VISIBLE);
            iv_left.setImageResource(flag_1);
            iv_right.setVisibility(flag_2 == 0 ? View.INVISIBLE : View.VISIBLE);
            iv_right.setImageResource(flag_2);
        } else {
            // Single-value types use only the left icon. The right icon is hidden after this
            // chain.
            int flag_1 = 0;
            if (dataType == 1) {
                String oxygenStatus = StandardValueUtils.getOxygenStatus(context, bloodPressureBean.value);
                if (oxygenStatus.equals("high")) {
                    flag_1 = R.drawable.jkjc_img_up_orange;
                } else if (oxygenStatus.equals("")) {
                    flag_1 = R.drawable.jkjc_img_down_green;
                }
                iv_left.setVisibility(flag_1 == 0 ? View.INVISIBLE : View.VISIBLE);
                // The image is replaced only when an icon was chosen; otherwise the view is just
                // hidden.
                if (flag_1 > 0) {
                    iv_left.setImageResource(flag_1);
                }
            } else if (dataType == 8) {
                String heartStatus = StandardValueUtils.getRateStatus(context, bloodPressureBean.value);
                if (heartStatus.equals("high")) {
                    flag_1 = R.drawable.jkjc_img_up_orange;
                } else if (heartStatus.equals("")) {
                    flag_1 = R.drawable.jkjc_img_down_green;
                }
                iv_left.setVisibility(flag_1 == 0 ? View.INVISIBLE : View.VISIBLE);
                if (flag_1 > 0) {
                    iv_left.setImageResource(flag_1);
                }
            } else if (dataType == 2) {
                String tempStatus = StandardValueUtils.getTemperatureStatus(context, bloodPressureBean.value);
                if (tempStatus.equals("high")) {
                    flag_1 = R.drawable.jkjc_img_up_orange;
                } else if (tempStatus.equals("")) {
                    flag_1 = R.drawable.jkjc_img_down_green;
                }
                iv_left.setVisibility(flag_1 == 0 ? View.INVISIBLE : View.VISIBLE);
                if (flag_1 > 0) {
                    iv_left.setImageResource(flag_1);
                }
            } else if (dataType == 4) {
                String weightStatus = StandardValueUtils.getWeightStatus(context, bloodPressureBean.value);
                if (weightStatus.equals("high")) {
                    flag_1 = R.drawable.jkjc_img_up_orange;
                } else if (weightStatus.equals("")) {
                    flag_1 = R.drawable.jkjc_img_down_green;
                }
                iv_left.setVisibility(flag_1 == 0 ? View.INVISIBLE : View.VISIBLE);
                if (flag_1 > 0) {
                    iv_left.setImageResource(flag_1);
                }
            } else if (dataType == 5) {
                // A null or false result from isBeforeEat both fall to the postprandial branch,
                // which shows postprandialXT.
                Boolean isBeforeEat = StandardValueUtils.isBeforeEat(bloodPressureBean.title);
                int flagOne = 0, flagTwo = 0;
                if (isBeforeEat != null && isBeforeEat) {
                    lable_B.setText(bloodPressureBean.fastingXT);
                    String fastingStatus = StandardValueUtils.getFastingBloodStatus(context, bloodPressureBean.fastingXT);
                    if (fastingStatus.equals("high")) {
                        flagOne = R.drawable.jkjc_img_up_orange;
                    } else if (fastingStatus.equals("")) {
                        flagOne = R.drawable.jkjc_img_down_green;
                    }
                    iv_right.setVisibility(View.INVISIBLE);
                    // Copies the fasting flag into flagTwo so that the shared left-icon code below
                    // uses it.
                    flagTwo = flagOne;
                } else {
                    lable_B.setText(bloodPressureBean.postprandialXT);
                    String postStatus = StandardValueUtils.getPostprandialBloodStatus(context, bloodPressureBean.postprandialXT);
                    if (postStatus.equals("high")) {
                        flagTwo = R.drawable.jkjc_img_up_orange;
                    } else if (postStatus.equals("")) {
                        flagTwo = R.drawable.jkjc_img_down_green;
                    }
                    // Both blood sugar branches hide the right icon themselves, because the early
                    // return skips the shared hide further down.
                    iv_right.setVisibility(View.INVISIBLE);
                }
                iv_left.setVisibility(flagTwo == 0 ? View.INVISIBLE : View.VISIBLE);
                iv_left.setImageResource(flagTwo);
                // Returns here so that the value text already set for blood sugar is kept.
                return convertView;
            } else {
                // Fat (type 7) and any unhandled type show no status icon.
                iv_left.setVisibility(View.INVISIBLE);
            }
            iv_right.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }
}
