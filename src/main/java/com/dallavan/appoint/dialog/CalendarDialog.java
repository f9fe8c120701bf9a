/*
 * Wraps a CustomCalendar in a 330dp-wide dialog. The status list and the date listener are
 * supplied through chained setters before create. create hands status to the calendar and routes
 * its date picks back here. A pick dismisses the dialog and then reports the date; the close icon
 * only dismisses. create must run before show.
 */
package com.dallavan.appoint.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dallavan.appoint.R;
import com.dallavan.appoint.view.CustomCalendar;
import com.dallavan.baselib.util.DensityUtil;

import java.util.List;

public class CalendarDialog {
    private Context context;
    private Dialog dialog;
    private String minDate;
    private List<String> status;
    private DateSelectListener listener;

    public CalendarDialog(Context context) {
        this.context = context;
    }

    public CalendarDialog setStatus(List<String> status) {
        this.status = status;
        return this;
    }

    public CalendarDialog create() {
        dialog = new Dialog(context, R.style.CustomDialog);
        View rootView = LayoutInflater.from(context).inflate(R.layout.appoint_dialog_calendar, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtil.dp2px(330.0F), LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.setContentView(rootView, layoutParams);
        CustomCalendar calendar = rootView.findViewById(R.id.calendar);
        // minDate and status are passed on only when non-null, so otherwise the calendar keeps its
        // own values.
        if (minDate != null)
            calendar.setMinDateStr(minDate);
        if (status != null)
            calendar.setStatus(status);
        calendar.setOnDateSelectListener(this::onDateSelected);
        rootView.findViewById(R.id.close_iv).setOnClickListener(this::onCloseClick);
        return this;
    }

    private void onDateSelected(String date) {
        // With no listener set, a pick is ignored and the dialog stays open. When a listener is
        // set, the dismiss runs before the callback.
        if (listener != null) {
            dialog.dismiss();
            listener.dateSelect(date);
        }
    }

    private void onCloseClick(View view) {
        dialog.dismiss();
    }

    /**
     * Needs create first, since dialog is assigned only there.
     */
    public void show() {
        dialog.show();
    }

    public interface DateSelectListener {
        void dateSelect(String date);
    }

    public CalendarDialog setDateSelectListener(DateSelectListener listener) {
        this.listener = listener;
        return this;
    }
}
