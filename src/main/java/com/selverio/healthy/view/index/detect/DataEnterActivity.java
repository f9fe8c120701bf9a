/*
 * Lets the user enter one manual health reading on up to three scrolling wheels, by turning them
 * or by voice. The intent's typeTag picks the kind of reading. onCreate reads it, builds the
 * presenter, then builds the views, and that order matters because initLoopViews both switches on
 * typeTag and calls the presenter with a setup code. initLoopViews fills each wheel's items, unit
 * and start index. The voice callback later moves the same wheels by matching spoken numbers
 * against their item strings, and saveData passes a separate save code to the presenter.
 */
package com.selverio.healthy.view.index.detect;

import android.Manifest;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.aijk.jkjc.R;
import com.selverio.android.common.util.DateUtils;
import com.selverio.basics.util.PermissionUtils;
import com.selverio.healthy.AijkApi2;
import com.selverio.healthy.utils.StandardValueUtils;
import com.selverio.healthy.utils.xfvoice.XFVoiceUtil;
import com.selverio.healthy.view.base.BaseActivity2;
import com.selverio.healthy.view.base.ViewHelper;
import com.selverio.healthy.widget.loopview.LoopView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class DataEnterActivity extends BaseActivity2 implements View.OnClickListener{

    private TextView timeView;
    private TextView dateView;
    /**
     * Kind of reading chosen by the launcher: 0 uses mmHg and bpm wheels, 1 a % wheel, 2 °C, 4 kg
     * and 5 mmol/L; any other value configures no wheel.
     */
    private int typeTag = 0;
    /**
     * Created in onCreate before initViews, since initLoopViews calls it with the typeTag as code;
     * saveData later calls it with codes 8, 9, 6, 7 or 10.
     */
    private ViewHelper recordSaver;

    /**
     * Captured when the activity is constructed; both dialogs open at this instant, not at the
     * last picked value.
     */
    private Calendar calendar = Calendar.getInstance();

    private void readTypeTag(){
        // The launching intent has to carry extras, since getExtras() returns null without them;
        // an absent typeTag key reads as 0.
        typeTag = getIntent().getExtras().getInt("typeTag");
    }

    /**
     * Today as yyyy-MM-dd, set at the end of onCreate; showDateDialog turns it into the latest
     * moment that can be picked.
     */
    String currentDate = "";

    protected void initViews(){
        createBackButton();

        dateView = (TextView) findViewById(R.id.bpenter_date);
        timeView = (TextView) findViewById(R.id.bpenter_time);
        // Tapping the date text opens the date dialog.
        setTouchFeedback(findViewWithClick(R.id.bpenter_date, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateDialog(v);
            }
        }));

        findViewCached(R.id.enter_voice_layout).setOnClickListener(this);

        initLoopViews();

        // The listening panel starts hidden; onClick shows it, and the voice callback and the back
        // button hide it again.
        hideViewById(R.id.e_listen_view);
        // Without the XF_LOAD flag the voice entry is hidden, so only the wheels are offered;
        // otherwise the sample phrase for the current type is shown, which stays empty for types
        // without a case.
        if(!AijkApi2.XF_LOAD){
            hideViewById(R.id.enter_voice_layout);
        }else {
            String listenDemo = "";
            switch (typeTag){
                case 0:
                    listenDemo = "示例：高压120    低压80     心率70";
                    break;
                case 1:
                    listenDemo = "示例：98";
                    break;
                case 2:
                    listenDemo = "示例：36.5";
                    break;
                case 4:
                    listenDemo = "示例：体重60.5";
                    break;
                case 5:
                    listenDemo = "示例：午餐后4.5";
                    break;
            }

            setTextViewText(R.id.e_demo, listenDemo);
        }
    }


    /**
     * Gives each of the three wheels its items, unit and start index for typeTag; a wheel whose
     * list stays empty is not configured, which is how type 1 leaves its left and right wheels
     * alone. A start index is a list position, not a value, so it is read against the list built
     * here.
     */
    public void initLoopViews() {
        LoopView left_lp = (LoopView) findViewCached(R.id.enter_left);
        LoopView center_lp = (LoopView) findViewCached(R.id.enter_center);
        LoopView right_lp = (LoopView) findViewCached(R.id.enter_right);

        List<String> l_list = new ArrayList<String>();
        List<String> c_list = new ArrayList<String>();
        List<String> r_list = new ArrayList<String>();

        String l_unit = "";
        String c_unit = "";
        String r_unit = "";

        int l_handy = 0;
        int c_handy = 0;
        int r_handy = 0;

        switch (typeTag) {
            case 0:
                recordSaver.callMethod(0, null);
                ((LinearLayout.LayoutParams) findViewCached(R.id.enter_parent).getLayoutParams()).weight = 2;
                findViewCached(R.id.enter_center).getLayoutParams().width = getScreenWidth(context) / 3;
                findViewCached(R.id.enter_right).getLayoutParams().width = getScreenWidth(context) / 3;
                ((RelativeLayout.LayoutParams) findViewCached(R.id.enter_right).getLayoutParams()).addRule
                        (RelativeLayout.ALIGN_PARENT_RIGHT);

                // Left and center hold 20..200 (181 entries) and the right holds 30..200; start
                // indexes 100, 60 and 40 select 120, 80 and 70, matching the voice sample.
                for (int i = 20; i < 201; i++) {
                    l_list.add(i + "");
                    c_list.add(i + "");
                }
                for(int i = 30; i < 201; i ++){
                    r_list.add(i + "");
                }

                l_unit = "mmHg";
                c_unit = "mmHg";
                r_unit = "bpm";
                l_handy = 100;
                c_handy = 60;
                r_handy = 40;
                break;
            case 1:
                hideViews(findViewCached(R.id.enter_left_title),findViewCached(R.id.enter_right_title));

                recordSaver.callMethod(1, null);

                setTextViewText(R.id.enter_center_title,"血氧饱和度");
                hideViewById(R.id.enter_left);
                // Holds 75..100; start index 20 selects 95.
                for (int i = 75; i < 101; i++) {
                    c_list.add(i + "");
                }

                c_unit = "%";
                c_handy = 20;
                r_handy = 0;
                break;
            case 2:
                hideViews(findViewCached(R.id.enter_left_title),findViewCached(R.id.enter_right_title));

                recordSaver.callMethod(2, null);

                setTextViewText(R.id.enter_center_title,"体温");
                findViewCached(R.id.enter_left).setVisibility(View.VISIBLE);
                ((LinearLayout.LayoutParams) findViewCached(R.id.enter_left).getLayoutParams()).weight = 0.3F;
                findViewCached(R.id.enter_center).getLayoutParams().width = getScreenWidth(context)/4;

                // The left wheel is only a blank spacer of 401 space strings at weight 0.3, so its
                // position carries no value.
                for(int i = 0; i < 401; i ++){
                    l_list.add(" ");
                }
                // Whole degrees 34..40 on the center, tenths ".0" to ".9" on the right; indexes 3
                // and 5 start at 37.5 °C. Only the right wheel shows the unit.
                for (int i = 34; i < 41; i++) {
                    c_list.add(i + "");
                }
                for(int i = 0; i < 10; i ++){
                    r_list.add("." + i);
                }

                r_unit = "°C";
                r_handy = 5;
                c_handy = 3;
                break;
            case 4:
                hideViews(findViewCached(R.id.enter_left_title),findViewCached(R.id.enter_right_title));

                recordSaver.callMethod(4, null);

                setTextViewText(R.id.enter_center_title,"体重");
                findViewCached(R.id.enter_left).setVisibility(View.VISIBLE);
                ((LinearLayout.LayoutParams) findViewCached(R.id.enter_left).getLayoutParams()).weight = 0.3F;
                findViewCached(R.id.enter_center).getLayoutParams().width = getScreenWidth(context)/4;

                for(int i = 0; i < 401; i ++){
                    l_list.add(" ");
                }
                // Holds 0..400 in whole kg plus tenths on the right; indexes 50 and 5 start at
                // 50.5 kg.
                for (int i = 0; i < 401; i++) {
                    c_list.add(i + "");
                }
                for(int i = 0; i < 10; i ++){
                    r_list.add("." + i);
                }

                r_unit = "kg";
                r_handy = 5;
                c_handy = 50;
                break;
            case 5:
                GONE(findViewCached(R.id.enter_right_title));

                recordSaver.callMethod(5, null);

                setTextViewText(R.id.enter_left_title,"时间段");
                setTextViewText(R.id.enter_center_title,"血糖值");
                findViewCached(R.id.enter_center).getLayoutParams().width = getScreenWidth(context)/4;

                // The left wheel lists the sugar time slots; the slot index found below is used
                // directly as its position, so this list's order has to follow the eight slot
                // ends.
                Collections.addAll(l_list, StandardValueUtils.getSugarItem());

                // Holds 2..30 whole units plus tenths; indexes 2 and 5 start at 4.5 mmol/L.
                for(int i = 2; i <= 30; i++){
                    c_list.add(i + "");
                }
                for(int i = 0; i < 10; i ++){
                    r_list.add("." + i);
                }

                // Slot ends on today's date: 05:59, 07:29, 09:29, 11:59, 13:59, 17:29, 19:29 and
                // 23:59.
                int[] hours = {5,7,9,11,13,17,19,23};
                int[] minutes = {59,29,29,59,59,29,29,59};

                // Preselect the first time slot whose end lies at or after the current time
                Calendar calendar = Calendar.getInstance();
                long now = calendar.getTimeInMillis();
                for(int i = 0; i < hours.length; i ++){
                    // Only hour and minute are set, so seconds and milliseconds stay those of now.
                    // At 08:00 the first end not before now is 09:29, giving index 2, and the last
                    // slot equals or passes any time of day, so some slot is always chosen.
                    calendar.set(Calendar.HOUR_OF_DAY, hours[i]);
                    calendar.set(Calendar.MINUTE, minutes[i]);
                    if(now <= calendar.getTimeInMillis()){
                        l_handy = i;
                        break;
                    }
                }

                r_unit = "mmol/L";
                r_handy = 5;
                c_handy = 2;
                break;
        }

        if (l_list.size() > 0) {
            left_lp.setUnit(l_unit);
            left_lp.setItems(l_list);
            left_lp.setInitPosition(l_handy);
        }
        if (c_list.size() > 0) {
            center_lp.setUnit(c_unit);
            center_lp.setItems(c_list);
            center_lp.setInitPosition(c_handy);
        }
        if (r_list.size() > 0) {
            right_lp.setUnit(r_unit);
            right_lp.setItems(r_list);
            right_lp.setInitPosition(r_handy);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open listening panel; the activity closes only when the panel is
        // not showing.
        if(findViewCached(R.id.e_listen_view).isShown()){
            hideViewById(R.id.e_listen_view);
        }else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jkjc_activity_bloodpressureenter);
        voiceUtil = new XFVoiceUtil(this);
        readTypeTag();
        recordSaver = new ManualRecordPresenter(this);
        initViews();

        currentDate = DateUtils.formatDate(new Date(), "yyyy-MM-dd");
    }

    /**
     * Built in onCreate; onClick hands it the result text view, the level image and voiceCallback.
     */
    XFVoiceUtil voiceUtil;

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.enter_voice_layout){
            // Without RECORD_AUDIO the tap only requests it under request code 1111 and does not
            // start listening; a later tap does.
            if(!PermissionUtils.hasPermission(this, Manifest.permission.RECORD_AUDIO)){
                PermissionUtils.requestPermissions(this, 1111, new String[]{Manifest.permission.RECORD_AUDIO}, null);
            }else {
                showViewById(R.id.e_listen_view);
                // voiceCallback reads its input back from the e_result view passed here, not from
                // its result map.
                voiceUtil.listen((TextView) findViewCached(R.id.e_result), (ImageView) findViewCached(R.id.v_img_count), voiceCallback);
            }
        }
    }

    public void saveData(View view){
        // Nothing is saved when debounceClick returns false.
        if(!debounceClick(view)) {
            return;
        }

        // Save codes differ from setup codes: type 0 sends 8, 1 sends 9, 2 sends 6, 4 sends 7 and
        // 5 sends 10; any other type saves nothing.
        if(typeTag == 0){
            recordSaver.callMethod(8, null);
        }else if(typeTag == 1){
            recordSaver.callMethod(9, null);
        } else if (typeTag == 2) {
            recordSaver.callMethod(6, null);
        } else if(typeTag == 4){
            recordSaver.callMethod(7, null);
        } else if(typeTag == 5){
            recordSaver.callMethod(10,null);
        }
    }

    public void showDateDialog(View view) {
        if(!debounceClick(view)) {
            return;
        }
        android.app.DatePickerDialog dateDialog = new android.app.DatePickerDialog(context,
                new android.app.DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // The month arrives zero-based, so it is incremented before zero-padding;
                        // the text then reads yyyy-MM-dd like currentDate.
                        String date = year + "-"
                                + String.format(Locale.getDefault() ,"%02d", (month + 1)) + "-"
                                + String.format(Locale.getDefault() ,"%02d", dayOfMonth);
                        dateView.setText(date);
                    }
                },
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        // The cap is the last second of today, so no future day can be picked.
        dateDialog.getDatePicker().setMaxDate(DateUtils.parseTimestamp(currentDate + " 23:59:59"));
        dateDialog.show();
    }

    public void showTimeDialog(View view) {
        if(!debounceClick(view)) {
            return;
        }
        android.app.TimePickerDialog timeDialog = new android.app.TimePickerDialog(context, new
                android.app.TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hour, int minute) {
                        // 24-hour HH:mm, matching the true flag passed below.
                        String time = String.format(Locale.getDefault() ,"%02d", hour) + ":"
                                + String.format(Locale.getDefault() ,"%02d", minute);
                        timeView.setText(time);
                    }
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
        timeDialog.show();
    }

    /**
     * Moves the wheels to the spoken values by exact string match against each wheel's items; a
     * number outside a wheel's range leaves that wheel where it was, and only type 1 reports a
     * miss.
     */
    XFVoiceUtil.Callback<HashMap<String, String>> voiceCallback = new XFVoiceUtil.Callback<HashMap<String, String>>() {

        @Override
        public void OnCallback(HashMap<String, String> result) {
            String text = getTextString(R.id.e_result);
            try {
                switch (typeTag) {
                    case 0: {
                        LoopView low = (LoopView) findViewCached(R.id.enter_left);
                        int len = low.getDefaultList().size();
                        // The left wheel takes the number before the marker "低压", the center the
                        // number from that marker up to "心率", and the right the rest; the sample
                        // gives 120, 80 and 70. A missing marker makes indexOf return -1 and
                        // substring throw, which the catch swallows, keeping any wheel already
                        // moved.
                        String lowStr = text.substring(0,
                                text.indexOf("低压"));
                        lowStr = XFVoiceUtil.getNumberForText(lowStr);
                        for(int i = 0; i < len; i ++){
                            if(TextUtils.equals(lowStr, low.getDefaultList().get(i))){
                                low.setCurrentPosition(i);
                                break;
                            }
                        }

                        LoopView high = (LoopView) findViewCached(R.id.enter_center);
                        String highStr = text.substring(text.indexOf("低压"),text.indexOf("心率"));
                        highStr = XFVoiceUtil.getNumberForText(highStr);
                        for(int i = 0; i < high.getDefaultList().size(); i ++){
                            if(TextUtils.equals(highStr, high.getDefaultList().get(i))){
                                high.setCurrentPosition(i);
                                break;
                            }
                        }

                        LoopView rate = (LoopView) findViewCached(R.id.enter_right);
                        String rateStr = text.substring(text.indexOf("心率"), text.length());
                        rateStr = XFVoiceUtil.getNumberForText(rateStr);
                        for(int i = 0; i < rate.getDefaultList().size(); i ++){
                            if(TextUtils.equals(rateStr, rate.getDefaultList().get(i))){
                                rate.setCurrentPosition(i);
                                break;
                            }
                        }
                        break;
                    }
                    case 1: {
                        // The whole text is reduced to its number and compared with the 75..100
                        // items; a miss leaves the wheel unchanged and shows a toast.
                        text = XFVoiceUtil.getNumberForText(text);
                        LoopView center = (LoopView) findViewCached(R.id.enter_center);
                        int len = center.getDefaultList().size();

                        boolean match = false;
                        for(int i = 0; i < len; i ++){
                            if(TextUtils.equals(center.getDefaultList().get(i), text)){
                                match = true;
                                center.setCurrentPosition(i);
                                break;
                            }
                        }
                        if(!match){
                            showToast("未匹配到您说的数值哦");
                        }
                        break;
                    }
                    case 2:
                    case 4: {
                        LoopView high = (LoopView) findViewCached(R.id.enter_center);
                        // The whole part and the fraction both come from the extracted number, the
                        // fraction starting at its first ".". "36.5" gives "36" and ".5",
                        // and text without a dot gives ".0". A fraction like ".55" matches no
                        // entry.
                        String number = XFVoiceUtil.getNumberForText(text);
                        String heightStr = number.substring(0,
                                number.indexOf(".") == -1 ? number.length() : number.indexOf("."));
                        for(int i = 0; i < high.getDefaultList().size(); i ++){
                            if(TextUtils.equals(heightStr, high.getDefaultList().get(i))){
                                high.setCurrentPosition(i);
                                break;
                            }
                        }

                        LoopView low = (LoopView) findViewCached(R.id.enter_right);
                        String lowStr = number.contains(".") ? number.substring(number.indexOf("."),number.length()) : ".0";
                        for(int i = 0; i < low.getDefaultList().size(); i ++){
                            if(TextUtils.equals(lowStr, low.getDefaultList().get(i))){
                                low.setCurrentPosition(i);
                                break;
                            }
                        }
                        break;
                    }
                    case 5: {
                        // The first slot name found anywhere in the text selects the time slot, so
                        // list order decides when one name is contained in another; with "午餐后4.5"
                        // the number then gives center "4" and right ".5".
                        LoopView center_lp = (LoopView) findViewCached(R.id.enter_left);
                        int len = center_lp.getDefaultList().size();
                        for(int i = 0; i < len ; i ++){
                            if(text.contains(center_lp.getDefaultList().get(i))){
                                center_lp.setCurrentPosition(i);
                                break;
                            }
                        }

                        LoopView right_lp = (LoopView) findViewCached(R.id.enter_center);
                        String number = XFVoiceUtil.getNumberForText(text);
                        String heightStr = number.substring(0,
                                number.indexOf(".") == -1 ? number.length() : number.indexOf("."));
                        for(int i = 0; i < right_lp.getDefaultList().size(); i ++){
                            if(TextUtils.equals(heightStr, right_lp.getDefaultList().get(i))){
                                right_lp.setCurrentPosition(i);
                                break;
                            }
                        }

                        LoopView lowLp = (LoopView) findViewCached(R.id.enter_right);
                        String lowStr = number.contains(".") ? number.substring(number.indexOf("."),number.length()) : ".0";
                        for(int i = 0; i < lowLp.getDefaultList().size(); i ++){
                            if(TextUtils.equals(lowStr, lowLp.getDefaultList().get(i))){
                                lowLp.setCurrentPosition(i);
                                break;
                            }
                        }
                        break;
                    }
                }
            }catch (Exception e){
                // Any parse failure is printed and ignored; wheels moved before it keep their new
                // positions.
                e.printStackTrace();
            }
            // Hides the listening panel. If it is already hidden, the screen stays open.
            hideViewById(R.id.e_listen_view);
        }
    };
}
