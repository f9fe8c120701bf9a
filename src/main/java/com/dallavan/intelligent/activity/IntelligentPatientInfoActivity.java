/*
 * Collects the patient's gender and birthday for intelligent triage. It then opens the triage web
 * page in IntelligentActivity, with the gender's iid and the age in months in the page URL.
 * Tapping an avatar highlights it and clears the other one, and updates the gender field. Choosing
 * a past date in the birthday picker stores it and enables the confirm button. Confirm stays inert
 * until that happens. The screen finishes when a RefreshEvent is delivered.
 */
package com.dallavan.intelligent.activity;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.DictionaryHelper;
import com.dallavan.baselib.activity.base.BaseActivity;
import com.dallavan.baselib.event.RefreshEvent;
import com.dallavan.baselib.model.DictionaryVo;
import com.dallavan.baselib.util.ClickUtil;
import com.dallavan.baselib.util.DateUtil;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.view.CircleImageView;
import com.dallavan.baselib.view.picker.TimePicker;
import com.dallavan.baselib.view.round.RoundTextView;
import com.dallavan.intelligent.R;

import java.util.Date;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 智能导诊：选择患者信息
 */
@Route(path = "/intelligent/IntelligentPatientInfoActivity")
public class IntelligentPatientInfoActivity extends BaseActivity {

	private TextView femaleText;
	private TextView maleText;
	private TextView birthdayText;
	private RoundTextView confirmButton;
	private CircleImageView femaleAvatar;
	private CircleImageView maleAvatar;
	private ImageView femaleSelectIcon;
	private ImageView maleSelectIcon;

	private TimePicker birthdayPicker;
	private String birthday;

	/**
	 * The default is index 1, the same entry onFemaleClick selects, so the initial value matches
	 * the female choice.
	 */
	private DictionaryVo gender = DictionaryHelper.getGenders().get(1);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intelligent_activity_patient_info);

		initViews();

		bindListeners();

		// Birthday starts as today's date so the picker first opens on today. The confirm button
		// stays disabled until a past date is accepted.
		birthday = DateUtil.formatDate("yyyy-MM-dd", System.currentTimeMillis());

	}

	private void initViews() {
		setupToolbar("");
		femaleText = (TextView) findViewById(R.id.female_tv);
		maleText = (TextView) findViewById(R.id.male_tv);
		birthdayText = (TextView) findViewById(R.id.birthday_tv);
		confirmButton = (RoundTextView) findViewById(R.id.confirm_tv);
		femaleAvatar = (CircleImageView) findViewById(R.id.female_iv);
		maleAvatar = (CircleImageView) findViewById(R.id.male_iv);
		femaleSelectIcon = (ImageView) findViewById(R.id.female_select_iv);
		maleSelectIcon = (ImageView) findViewById(R.id.male_select_iv);
	}

	private void bindListeners() {
		femaleAvatar.setOnClickListener(view -> onFemaleClick(view));
		maleAvatar.setOnClickListener(view -> onMaleClick(view));
		findViewById(R.id.birthday_layout).setOnClickListener(view -> onBirthdayClick(view));
		ClickUtil.setOnClickListener(confirmButton, view -> onConfirmClick(view));
		// Confirm starts unclickable. onBirthdaySelected makes it clickable and recolours it once
		// a valid date is chosen.
		confirmButton.setClickable(false);
	}

	/**
	 * The other option is cleared before this one is highlighted, so only one stays selected. The
	 * index used here (1) and in onMaleClick (0) must agree with the default in the gender field.
	 */
	private void onFemaleClick(View view) {
		deselectGender(maleAvatar, maleSelectIcon, maleText);
		selectGender(femaleAvatar, femaleSelectIcon, femaleText);
		gender = DictionaryHelper.getGenders().get(1);
	}

	private void onMaleClick(View view) {
		deselectGender(femaleAvatar, femaleSelectIcon, femaleText);
		selectGender(maleAvatar, maleSelectIcon, maleText);
		gender = DictionaryHelper.getGenders().get(0);
	}

	private void onBirthdayClick(View view) {
		// The picker is built on the first tap and reused afterwards.
		if (birthdayPicker == null) {
			initDatePicker();
		}
		// The picker reopens at the last accepted birthday, or today before any choice.
		birthdayPicker.setTime(DateUtil.parseDate("yyyy-MM-dd", birthday));
		birthdayPicker.show();
	}

	private void onConfirmClick(View view) {
		// gender.iid and the month count from getAgeMonths are appended as query parameters of the
		// triage page URL.
		String url = "https://h5.triage.example/hospital/view/home?gender=" + gender.iid + "&ageMonth=" + getAgeMonths() + "";
		ARouter.getInstance()
				.build("/intelligent/IntelligentActivity")
				.withString("title", "")
				.withString("url", url)
				.navigation();
	}

	private void selectGender(CircleImageView avatar, ImageView selectIcon, TextView textView) {
		avatar.setBorderColor(ContextCompat.getColor(context, R.color.main));
		selectIcon.setVisibility(View.VISIBLE);
		textView.setTextColor(ContextCompat.getColor(context, R.color.main));
		textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
	}

	private void deselectGender(CircleImageView avatar, ImageView selectIcon, TextView textView) {
		avatar.setBorderColor(Color.TRANSPARENT);
		selectIcon.setVisibility(View.GONE);
		textView.setTextColor(ContextCompat.getColor(context, R.color.text_secondary));
		textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
	}

	private void initDatePicker() {
		birthdayPicker = new TimePicker(context, TimePicker.Type.YEAR_MONTH_DAY);
		birthdayPicker.setCyclic(false);
		birthdayPicker.setTitle("请选择出生日期");
		birthdayPicker.setCancelable(true);
		birthdayPicker.setOnTimeSelectListener(date -> onBirthdaySelected(date));
	}

	private void onBirthdaySelected(Date date) {
		String resultDate = DateUtil.formatDate(date, "yyyy-MM-dd");
		// Today or a later date is rejected with a toast. The previous birthday and the button
		// state stay unchanged.
		if (DateUtil.isTodayOrLater(resultDate)) {
			ToastUtil.show("无法选择今天及以后的日期");
			return;
		}
		birthday = resultDate;
		birthdayText.setText(birthday);
		confirmButton.setClickable(true);
		confirmButton.getDelegate().setBackgroundColor(ContextCompat.getColor(context, R.color.main));
	}

	/**
	 * Approximates age in 30-day months with integer division. For example, a birthday 95 days ago
	 * gives 95 × 86,400,000 ms, divided by 30 days of 86,400,000 ms, which is 3. A birthday string
	 * that does not parse yields 0.
	 */
	private long getAgeMonths() {
		Date date = DateUtil.parseDate("yyyy-MM-dd", birthday);
		if (date != null) {
			long current = System.currentTimeMillis();
			return (current - date.getTime()) / 30 / 24 / 60 / 60 / 1000;
		}
		return 0;
	}

	/**
	 * Closes this screen when a RefreshEvent is delivered on the main thread.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onAppointSuccessEvent(RefreshEvent event) {
		finish();
	}

}
