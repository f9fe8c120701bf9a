/*
 * Shows the medicine reminders kept as one JSON array in the app's private SharedPreferences, and
 * lets the user add, edit and delete them. onCreate loads the saved array into reminds. Adding
 * goes through selectTimes and then showTimeDialog. Each confirmed dialog and each delete goes
 * through saveReminds, which writes the whole list back and rebuilds the rows with showReminds.
 * The in-memory list feeds both the stored JSON and the rows on screen.
 */
package com.dallavan.healthtool.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.activity.base.BaseActivity;
import com.dallavan.healthtool.R;
import com.dallavan.healthtool.adapter.ListAdapter;
import com.dallavan.healthtool.dialog.TimeSettingDialog;
import com.dallavan.healthtool.model.MedicineRemindModel;
import com.dallavan.healthtool.util.ListDialogHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 健康工具：服药提醒列表（保存在本机），左滑删除，点击修改时间
 */
@Route(path = "/healthtool/HealthToolHomeActivity")
public class HealthToolHomeActivity extends BaseActivity {
    private static final String PREFS = "healthtool";
    private static final String KEY_REMINDS = "medicine_reminds";

    private List<MedicineRemindModel> reminds = new ArrayList<>();
    private LinearLayout remindLayout;
    private TextView emptyTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.healthtool_activity_home);
        setupToolbar("服药提醒");
        remindLayout = findViewById(R.id.remind_layout);
        emptyTv = findViewById(R.id.empty_tv);
        findViewById(R.id.add_tv).setOnClickListener(v -> selectTimes());
        // A missing key reads as an empty array, so a first launch shows the empty text; a null
        // parse result is skipped rather than added.
        List<MedicineRemindModel> saved = JSON.parseArray(getPrefs().getString(KEY_REMINDS, "[]"), MedicineRemindModel.class);
        if (saved != null) {
            reminds.addAll(saved);
        }
        showReminds();
    }

    private SharedPreferences getPrefs() {
        return getSharedPreferences(PREFS, MODE_PRIVATE);
    }

    /**
     * 选择每日服药次数，再设置各次时间
     */
    private void selectTimes() {
        List<String> items = Arrays.asList("每日1次", "每日2次", "每日3次", "每日4次");
        // The picked position counts from zero, so position 0 stores times "1" and position 3
        // stores "4".
        ListDialogHelper.show(context, "每日服药次数", new ListAdapter(context, items), (parent, view, position, id) -> {
            ListDialogHelper.dismiss();
            MedicineRemindModel remind = new MedicineRemindModel();
            remind.setTimes(String.valueOf(position + 1));
            showTimeDialog(remind, true);
        });
    }

    /**
     * isNew decides what confirming does: a new model is appended to the list and then saved,
     * while an existing row's model is already in the list and is only saved. Cancelling never
     * adds a new model to the list.
     */
    private void showTimeDialog(MedicineRemindModel remind, boolean isNew) {
        TimeSettingDialog.Builder builder = new TimeSettingDialog.Builder(context);
        builder.setRemindModel(remind);
        builder.setTitle("设置提醒时间")
                .setPositiveButton("确定", (dialog, which) -> {
                    dialog.dismiss();
                    if (isNew) {
                        reminds.add(remind);
                    }
                    saveReminds();
                })
                .setNegativeButton("取消", (dialog, which) -> dialog.dismiss())
                .create().show();
    }

    private void saveReminds() {
        // The whole list is rewritten under one key on every change; apply writes asynchronously,
        // so the redraw does not wait for the disk.
        getPrefs().edit().putString(KEY_REMINDS, JSON.toJSONString(reminds)).apply();
        showReminds();
    }

    private void showReminds() {
        // Rows are rebuilt from scratch on each call, so what is shown always follows reminds
        // after a save or delete.
        remindLayout.removeAllViews();
        emptyTv.setVisibility(reminds.isEmpty() ? View.VISIBLE : View.GONE);
        for (MedicineRemindModel remind : reminds) {
            View row = LayoutInflater.from(context).inflate(R.layout.healthtool_item_remind, remindLayout, false);
            ((TextView) row.findViewById(R.id.name_tv)).setText("每日" + remind.getTimes() + "次");
            ((TextView) row.findViewById(R.id.time_tv)).setText(remind.getTimesde());
            // Each row's listeners capture that row's own model object, so tapping edits that same
            // object.
            row.findViewById(R.id.content_layout).setOnClickListener(v -> showTimeDialog(remind, false));
            row.findViewById(R.id.delete_tv).setOnClickListener(v -> {
                // The model does not override equals, so removal matches by identity, and two
                // reminders with equal fields stay distinct.
                reminds.remove(remind);
                saveReminds();
            });
            remindLayout.addView(row);
        }
    }
}
