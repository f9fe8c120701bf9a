/*
 * Lets the user set up to four daily reminder times for a medicine reminder model. The Builder
 * reads the count from the model's times value and the comma-separated time strings from its
 * timesde value. It shows that many rows and fills them in order. Tapping a row opens a 24-hour
 * time picker that writes "HH:mm" into the row. On confirm it joins the visible rows' texts back
 * into timesde and times, then calls the positive listener. setRemindModel must be called before
 * create, because create reads the model straight away.
 */
package com.dallavan.healthtool.dialog;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dallavan.healthtool.R;
import com.dallavan.healthtool.model.MedicineRemindModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 时间设置对话框
 */
public class TimeSettingDialog extends Dialog {

	public TimeSettingDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Collects title, button texts, listeners and the model through chained setters; create reads
	 * them once to build the dialog.
	 */
	public static class Builder {
		private Context context;
		private String title;
		private String positiveText, negativeText;
		private DialogInterface.OnClickListener positiveListener, negativeListener;
		/**
		 * Number of visible time rows, parsed from the model in create and written back on
		 * confirm; stays 0 when the model has no count.
		 */
		public int times = 0;
		private MedicineRemindModel remindModel;
		TextView beginTimeView1, beginTimeView2, beginTimeView3, beginTimeView4;
		private LinearLayout timeLayout1, timeLayout2, timeLayout3, timeLayout4;
		private Calendar calendar = Calendar.getInstance();
		/**
		 * Rebuilt from the row texts on each confirm click.
		 */
		List<String> selectedTimes = new ArrayList<String>();
		List<String> initialTimes = new ArrayList<String>();
		/**
		 * Position k holds the TextView of row k+1, so showTimeRows can fill texts by index.
		 */
		private List<TextView> timeViews = new ArrayList<TextView>();
		
		/**
		 * The confirm handler writes into this same object, so the caller sees the new times
		 * through its own reference.
		 */
		public void setRemindModel(MedicineRemindModel remindModel){
			this.remindModel = remindModel;
		}

		/**
		 * Maps the clicked row layout's id to that row's TextView; any instance handles all four
		 * ids.
		 */
		class TimeClickListener implements View.OnClickListener{
			@Override
			public void onClick(View arg0) {
				if(arg0.getId() == R.id.ll_time1){
					pickTime(beginTimeView1);
				}else if(arg0.getId() == R.id.ll_time2){
					pickTime(beginTimeView2);
				}else if(arg0.getId() == R.id.ll_time3){
					pickTime(beginTimeView3);
				}else if(arg0.getId() == R.id.ll_time4){
					pickTime(beginTimeView4);
				}
			}
			
		}
		
		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * 设置对话框标题
		 */
		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}


		/**
		 * 设置确定按钮和事件
		 */
		public Builder setPositiveButton(String positiveText, DialogInterface.OnClickListener listener) {
			this.positiveText = positiveText;
			this.positiveListener = listener;
			return this;
		}

		/**
		 * 设置取消按钮和事件
		 */
		public Builder setNegativeButton(String negativeText, DialogInterface.OnClickListener listener) {
			this.negativeText = negativeText;
			this.negativeListener = listener;
			return this;
		}

		/**
		 * 生成对话框
		 */
		public TimeSettingDialog create() {
			LayoutInflater inflater = (LayoutInflater) context	.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final TimeSettingDialog dialog = new TimeSettingDialog(context,R.style.health_tool_fy_dialog);
			View layout = inflater.inflate(R.layout.healthtool_fuyao_dialog_normal_layout, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			
			((TextView) layout.findViewById(R.id.title)).setText(title);

			// A null or empty count leaves times at 0, which hides every row; a non-numeric value
			// makes parseInt throw NumberFormatException.
			if (remindModel.getTimes() != null && !remindModel.getTimes().equals("")){
				times = Integer.parseInt(remindModel.getTimes());
			}
			if (remindModel.getTimesde() !=null && !remindModel.getTimesde().equals("")){
				// For example "08:00,20:30" becomes two entries, which later fill rows 1 and 2.
				String[] tvalues = remindModel.getTimesde().split(",");
				for (int j=0; j<tvalues.length;j++){
					initialTimes.add(tvalues[j]);
				}
			}
			beginTimeView1 = (TextView)layout.findViewById(R.id.textview_begintime1);
			beginTimeView2 = (TextView)layout.findViewById(R.id.textview_begintime2);
			beginTimeView3 = (TextView)layout.findViewById(R.id.textview_begintime3);
			beginTimeView4 = (TextView)layout.findViewById(R.id.textview_begintime4);
			timeViews.add(beginTimeView1);
			timeViews.add(beginTimeView2);
			timeViews.add(beginTimeView3);
			timeViews.add(beginTimeView4);
			timeLayout1 = (LinearLayout)layout.findViewById(R.id.ll_time1);
			timeLayout2 = (LinearLayout)layout.findViewById(R.id.ll_time2);
			timeLayout3 = (LinearLayout)layout.findViewById(R.id.ll_time3);
			timeLayout4 = (LinearLayout)layout.findViewById(R.id.ll_time4);

			timeLayout1.setOnClickListener(new TimeClickListener());
			timeLayout2.setOnClickListener(new TimeClickListener());
			timeLayout3.setOnClickListener(new TimeClickListener());
			timeLayout4.setOnClickListener(new TimeClickListener());
			// Runs after the views and listeners are bound, because showTimeRows uses both the row
			// layouts and timeViews.
			showTimeRows(times, initialTimes);
			// set the confirm button
			if (positiveText != null) {
				((Button) layout.findViewById(R.id.positiveButton))	.setText(positiveText);
				// With text but no listener the button is shown but has no click handler.
				if (positiveListener != null) {
					((Button) layout.findViewById(R.id.positiveButton))	.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// Cleared so that repeated confirm clicks do not add to the earlier
							// entries.
							selectedTimes.clear();
							// Only the first `times` rows are read; any other count gives an empty
							// list and an empty timesde.
							if (times == 1){
								selectedTimes.add(beginTimeView1.getText().toString());
							}else if (times == 2){
								selectedTimes.add(beginTimeView1.getText().toString());
								selectedTimes.add(beginTimeView2.getText().toString());
							}else if (times == 3){
								selectedTimes.add(beginTimeView1.getText().toString());
								selectedTimes.add(beginTimeView2.getText().toString());
								selectedTimes.add(beginTimeView3.getText().toString());
							}else if (times == 4){
								selectedTimes.add(beginTimeView1.getText().toString());
								selectedTimes.add(beginTimeView2.getText().toString());
								selectedTimes.add(beginTimeView3.getText().toString());
								selectedTimes.add(beginTimeView4.getText().toString());
							}
							// Joins without a trailing comma, e.g. ["08:00","20:00"] gives
							// "08:00,20:00".
							StringBuffer sb = new StringBuffer();
							for (int i = 0; i < selectedTimes.size(); i++){
								if (i < selectedTimes.size() - 1){
									sb.append(selectedTimes.get(i) + ",");
								}else {
									sb.append(selectedTimes.get(i));
								}
							}
							// The model is updated before the listener runs, so the listener sees
							// the new values; this handler does not dismiss the dialog itself.
							remindModel.setTimesde(sb.toString());
							remindModel.setTimes(String.valueOf(times));
							positiveListener.onClick(dialog,DialogInterface.BUTTON_POSITIVE);

						}
					});
				}
			} else {
				// With no text set, the button is removed from the layout.
				layout.findViewById(R.id.positiveButton).setVisibility(View.GONE);
			}
			// set the cancel button
			if (negativeText != null) {
				((Button) layout.findViewById(R.id.negativeButton)).setText(negativeText);
				if (negativeListener != null) {
					((Button) layout.findViewById(R.id.negativeButton)).setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							negativeListener.onClick(dialog,
									DialogInterface.BUTTON_NEGATIVE);
						}
					});
				}
			} else {
				// if no cancel button just set the visibility to GONE
				layout.findViewById(R.id.negativeButton).setVisibility(View.GONE);
			}
			// set the content view
			dialog.setContentView(layout);
			return dialog;
		}
		/**
		 * Hides all rows, then shows the first `times` of them; a count outside 1 to 4 leaves
		 * every row hidden.
		 */
		private void showTimeRows(int times, List<String> timesde){
			hideAllTimeRows();
			switch(times){
			case 1:{
				timeLayout1.setVisibility(View.VISIBLE);
			}
			break;
			case 2:{
				timeLayout1.setVisibility(View.VISIBLE);
				timeLayout2.setVisibility(View.VISIBLE);
			}
			break;
			case 3:{
				timeLayout1.setVisibility(View.VISIBLE);
				timeLayout2.setVisibility(View.VISIBLE);
				timeLayout3.setVisibility(View.VISIBLE);
			}
			break;
			case 4:{
				timeLayout1.setVisibility(View.VISIBLE);
				timeLayout2.setVisibility(View.VISIBLE);
				timeLayout3.setVisibility(View.VISIBLE);
				timeLayout4.setVisibility(View.VISIBLE);
			}
			break;
			}
			if (timesde != null){
				if (timesde.size() > 0){
					for (int k = 0; k < timesde.size(); k ++){
						// Entry k goes into row k+1, whether or not that row is visible; rows past
						// the list keep the text from the layout.
						timeViews.get(k).setText(timesde.get(k));
					}
				}
			}
		}
		private void hideAllTimeRows(){
			timeLayout1.setVisibility(View.GONE);
			timeLayout2.setVisibility(View.GONE);
			timeLayout3.setVisibility(View.GONE);
			timeLayout4.setVisibility(View.GONE);
		
		}
		/**
		 * The picker starts at the current clock time, not at the time the row shows; only the
		 * TextView changes here, and the model changes on confirm.
		 */
		private void pickTime(final TextView textView)
		{
			calendar.setTimeInMillis(System.currentTimeMillis());
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int minute = calendar.get(Calendar.MINUTE);
			TimePickerDialog dlg = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener()
			{
				@Override
				public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour)
				{
					calendar.setTimeInMillis(System.currentTimeMillis());
					calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
					calendar.set(Calendar.MINUTE, minuteOfHour);
					calendar.set(Calendar.SECOND, 0);
					calendar.set(Calendar.MILLISECOND, 0);
					// Pads hour and minute to two digits, e.g. 9 and 5 give "09:05".
					textView.setText(new StringBuilder().append(hourOfDay < 10 ? "0"+hourOfDay : hourOfDay).append(":").append(minuteOfHour < 10 ? "0"+minuteOfHour : minuteOfHour).toString());
				}
			}, hour, minute, true);										

			dlg.show();
		}
	}
}
