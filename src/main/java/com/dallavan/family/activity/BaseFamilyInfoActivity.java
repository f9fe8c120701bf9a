/*
 * A shared form screen for one family member's details. It reads the record and mode flags from
 * the launching intent, binds the views, and wires pickers for certificate type, relation, sex and
 * birthday, plus an ID-number watcher that fills in birthday and sex. Each picker is built on
 * first tap, and the option pickers reopen at their last index; the chosen dictionary entries are
 * kept in certType, relation and selectedSex. The save menu item runs checkInput, which calls the
 * subclass's submitInfo only when every check passes. fillData copies an existing record into the
 * form and locks the fields when isCanModify is false.
 */
package com.dallavan.family.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallavan.baselib.DictionaryHelper;
import com.dallavan.baselib.activity.base.BaseActivity;
import com.dallavan.baselib.model.DictionaryVo;
import com.dallavan.baselib.model.FamilyVo;
import com.dallavan.baselib.util.ClickUtil;
import com.dallavan.baselib.util.DateUtil;
import com.dallavan.baselib.util.IdCardUtil;
import com.dallavan.baselib.util.KeyboardUtils;
import com.dallavan.baselib.util.PhoneUtil;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.view.picker.OptionsPicker;
import com.dallavan.baselib.view.picker.TimePicker;
import com.dallavan.family.R;
import com.jakewharton.rxbinding2.widget.RxTextView;

import java.util.ArrayList;
import java.util.Date;

/**
 * 就诊人基类
 */

public abstract class BaseFamilyInfoActivity extends BaseActivity {
    /**
     * Record from the familyVo extra; it is null when the extra is absent, and fillData
     * dereferences it without a check.
     */
    protected FamilyVo family;
    /**
     * Flags from intent extras, false when missing. isAddFamily and isModifyFamily choose which
     * extra checks checkInput runs. isCanModify, together with isAddFamily, decides whether the
     * save item appears and whether fillData leaves fields editable.
     */
    protected boolean isAddFamily, isModifyFamily, isCanModify;
    protected EditText nameEdt;
    protected TextView relationTv;
    protected LinearLayout relationLayout;
    protected TextView certificateTypeTv;
    protected LinearLayout certificateTypeLayout;
    protected EditText certificateNumEdt;
    protected TextView sexTv;
    protected LinearLayout sexLayout;
    protected TextView birthdayTv;
    protected LinearLayout birthdayLayout;
    protected EditText mobileEdt;
    protected LinearLayout setDefaultLayout;
    protected ImageView setDefaultIv;
    protected RelativeLayout bottomLayout;
    protected TextView deleteFamilyTv;
    protected ImageView relationArrowIv;
    protected ImageView certificateTypeArrowIv;
    protected ImageView sexArrowIv;
    protected ImageView birthdayArrowIv;

    protected TimePicker datePicker;
    protected OptionsPicker<String> sexPicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.family_activity_family_info);
        family = getIntent().getParcelableExtra("familyVo");
        isAddFamily = getIntent().getBooleanExtra("isAddFamily", false);
        isModifyFamily = getIntent().getBooleanExtra("isModifyFamily", false);
        isCanModify = getIntent().getBooleanExtra("isCanModify", false);
        // Views must be bound before bindListeners attaches listeners to them.
        initViews();
        bindListeners();
    }

    private void initViews() {
        nameEdt = findViewById(R.id.name_edt);
        relationTv = findViewById(R.id.relation_tv);
        relationLayout = findViewById(R.id.relation_layout);
        certificateTypeTv = findViewById(R.id.certificate_type_tv);
        certificateTypeLayout = findViewById(R.id.certificate_type_layout);
        certificateNumEdt = findViewById(R.id.certificate_num_edt);
        sexTv = findViewById(R.id.sex_tv);
        sexLayout = findViewById(R.id.sex_layout);
        birthdayTv = findViewById(R.id.birthday_tv);
        birthdayLayout = findViewById(R.id.birthday_layout);
        mobileEdt = findViewById(R.id.mobile_edt);
        setDefaultLayout = findViewById(R.id.set_default_family_layout);
        setDefaultIv = findViewById(R.id.set_default_family_iv);
        bottomLayout = findViewById(R.id.bottom_layout);
        deleteFamilyTv = findViewById(R.id.delete_family_tv);
        relationArrowIv = findViewById(R.id.relation_arrow_iv);
        certificateTypeArrowIv = findViewById(R.id.certificate_type_arrow_iv);
        sexArrowIv = findViewById(R.id.sex_arrow_iv);
        birthdayArrowIv = findViewById(R.id.birthday_arrow_iv);

        // certType already holds a value here because field initializers run at construction,
        // before onCreate. So the certificate dictionary must be loaded and non-empty when the
        // activity object is created.
        certificateTypeTv.setText(certType.title);
    }

    //输入框的监听器
    @SuppressLint("CheckResult")
    private void bindListeners() {
        // RxTextView emits the current text on subscribe and again on each change, so idcard
        // always mirrors the field's text.
        RxTextView.textChanges(certificateNumEdt).map(CharSequence::toString).subscribe(this::setIdcard);
        certificateNumEdt.setOnFocusChangeListener(this::onIdcardFocusChange);
        certificateTypeLayout.setOnClickListener(this::showCertificateTypePicker);
        relationLayout.setOnClickListener(this::showRelationPicker);
        sexLayout.setOnClickListener(this::showSexPicker);
        birthdayLayout.setOnClickListener(this::showBirthdayPicker);
    }

    protected String idcard;

    //获取的证件号
    private void setIdcard(String s) throws Exception {
        // This is the value read by the focus check and by ID validation in checkInput, instead of
        // re-reading the EditText.
        idcard = s;
    }

    //证件号输入框的焦点监听器，身份证号有效时自动填入生日和性别
    private void onIdcardFocusChange(View view, boolean hasFocus) {
        // Acts only when the field loses focus, holds exactly 18 characters and certType.iid is 1.
        // A 17-character entry or another certificate type leaves birthday and sex unchanged, as
        // does a number that fails isValidIdCard.
        if (!hasFocus && idcard.length() == 18 && certType.iid == 1) {
            if (IdCardUtil.isValidIdCard(idcard)) {
                birthday = IdCardUtil.getBirthday(idcard);
                birthdayTv.setText(birthday);
                // Relies on the gender list order: index 0 is used when getGender returns the
                // literal compared here, index 1 otherwise. sexIndex is not updated, so the sex
                // picker still opens at its previous position.
                if (IdCardUtil.getGender(idcard).equals("男")) {
                    selectedSex = DictionaryHelper.getGenders().get(0);
                } else {
                    selectedSex = DictionaryHelper.getGenders().get(1);
                }
                sexTv.setText(selectedSex.title);
            }
        }
    }

    protected OptionsPicker<String> certTypePicker;

    protected ArrayList<String> certTypeOptions;

    /**
     * 显示证件类型选择器
     *
     * @param view 点击的控件
     */
    private void showCertificateTypePicker(View view) {
        KeyboardUtils.hideKeyboard(this);
        // Titles are built once from the dictionary and rebuilt only while the list is null or
        // empty.
        if (certTypeOptions == null || certTypeOptions.size() == 0) {
            certTypeOptions = toStringList(DictionaryHelper.getCertificates());
        }
        if (certTypePicker == null) {
            initCertTypePicker();
        }
        // The picker is created once, but options, cyclic mode and selection are reapplied on
        // every show, so the wheel starts at the last chosen certTypeIndex.
        certTypePicker.setOptions(certTypeOptions);
        certTypePicker.setCyclic(false);
        certTypePicker.setSelectedIndex(certTypeIndex);
        certTypePicker.show();
    }

    protected OptionsPicker<String> relationPicker;

    protected ArrayList<String> relationOptions;

    /**
     * 显示与户主关系选择器
     *
     * @param view 点击的控件
     */
    private void showRelationPicker(View view) {
        KeyboardUtils.hideKeyboard(this);
        // Same lazy build as the certificate picker; the wheel reopens at relationIndex.
        if (relationOptions == null || relationOptions.size() == 0) {
            relationOptions = toStringList(DictionaryHelper.getRelations());
        }
        if (relationPicker == null) {
            initRelationPicker();
        }
        relationPicker.setOptions(relationOptions);
        relationPicker.setCyclic(false);
        relationPicker.setSelectedIndex(relationIndex);
        relationPicker.show();
    }

    protected ArrayList<String> sexOptions;//性别列表

    /**
     * 显示性别选择器
     *
     * @param view 点击的控件
     */
    private void showSexPicker(View view) {
        KeyboardUtils.hideKeyboard(this);
        // Same lazy build as the other pickers; the wheel reopens at sexIndex.
        if (sexOptions == null || sexOptions.size() == 0) {
            sexOptions = toStringList(DictionaryHelper.getGenders());
        }
        if (sexPicker == null) {
            initSexPicker();
        }
        sexPicker.setOptions(sexOptions);
        sexPicker.setCyclic(false);
        sexPicker.setSelectedIndex(sexIndex);
        sexPicker.show();
    }

    protected String birthday = "";//上次选中的日期

    /**
     * 显示生日选择器
     *
     * @param view 点击的控件
     */
    private void showBirthdayPicker(View view) {
        KeyboardUtils.hideKeyboard(this);
        if (datePicker == null) {
            initDatePicker();
        }
        // Opens at the last accepted birthday, set by fillData, the ID-number watcher or
        // onBirthdaySelected.
        datePicker.setTime(DateUtil.parseDate("yyyy-MM-dd", birthday));
        datePicker.show();
    }

    private void initDatePicker() {
        datePicker = new TimePicker(context, TimePicker.Type.YEAR_MONTH_DAY);
        datePicker.setCyclic(false);
        datePicker.setTitle(getResString(R.string.family_select_birthday_please));
        datePicker.setCancelable(true);
        datePicker.setOnTimeSelectListener(this::onBirthdaySelected);
    }

    private void onBirthdaySelected(Date date) {
        String s = DateUtil.formatDate(date, "yyyy-MM-dd");
        // A date that isAfterToday reports as later is refused with a toast, and birthday and its
        // label stay as they were.
        if (DateUtil.isAfterToday(s)) {
            ToastUtil.show(getResString(R.string.family_can_not_select_later_date));
        } else {
            birthday = s;
            birthdayTv.setText(birthday);
        }
    }

    //性别选择器
    protected int sexIndex;

    private void initSexPicker() {
        sexPicker = new OptionsPicker<>(context);
        sexPicker.setCancelable(true);
        sexPicker.setTitle(getResString(R.string.family_select_sex_please));
        sexPicker.setOnOptionsSelectListener(this::onSexSelected);
    }

    private void onSexSelected(int i1, int i2, int i3) {
        // Only the first-column index is used. It indexes the same gender list the options were
        // built from, so both must keep the same order.
        sexIndex = i1;
        selectedSex = DictionaryHelper.getGenders().get(sexIndex);
        sexTv.setText(selectedSex.title);
    }

    //与户主关系选择器
    protected int relationIndex;
    protected DictionaryVo relation;

    private void initRelationPicker() {
        relationPicker = new OptionsPicker<>(context);
        relationPicker.setCancelable(true);
        relationPicker.setTitle(getResString(R.string.family_select_relation_please));
        relationPicker.setOnOptionsSelectListener(this::onRelationSelected);
    }

    private void onRelationSelected(int i1, int i2, int i3) {
        // The index maps straight back into getRelations, the list relationOptions was built from.
        relationIndex = i1;
        relation = DictionaryHelper.getRelations().get(relationIndex);
        relationTv.setText(relation.title);
    }

    //证件类型选择器，默认为第一种证件类型
    protected DictionaryVo certType = DictionaryHelper.getCertificates().get(0);
    /**
     * Starts at 0 to match the default certType, which is the first certificate entry.
     */
    protected int certTypeIndex;

    private void initCertTypePicker() {
        certTypePicker = new OptionsPicker<>(context);
        certTypePicker.setCancelable(true);
        certTypePicker.setTitle(getResString(R.string.family_select_certification_type_please));
        certTypePicker.setOnOptionsSelectListener(this::onCertTypeSelected);
    }

    private void onCertTypeSelected(int i1, int i2, int i3) {
        // The index is used both to reopen the picker and to look up the entry in the list its
        // options came from.
        certTypeIndex = i1;
        certType = DictionaryHelper.getCertificates().get(certTypeIndex);
        certificateTypeTv.setText(certType.title);
    }

    /**
     * Null until sex is picked, inferred from an ID number or set by fillData. checkInput tests
     * the label text, not this field.
     */
    protected DictionaryVo selectedSex;

    //将返回的数据转化成只有名字的列表
    private ArrayList<String> toStringList(ArrayList<DictionaryVo> objects) {
        // Keeps list order, so a picker index maps back to the same entry in the source list; an
        // empty input gives an empty list.
        ArrayList<String> string = new ArrayList<>();
        for (DictionaryVo obj : objects) {
            string.add(obj.title);
        }
        return string;
    }

    /**
     * Checks run in a fixed order and stop at the first failure, showing one warning and, for text
     * fields, opening the keyboard on that field. Only when all checks pass is submitInfo
     * called.
     */
    private void checkInput() {
        //姓名检查
        if (TextUtils.isEmpty(nameEdt.getText().toString())) {
            ToastUtil.show(getResString(R.string.family_input_name_please));
            KeyboardUtils.showSoftInput(context, nameEdt);
            return;
        }
        //身份证号检查
        if (TextUtils.isEmpty(certificateNumEdt.getText().toString())) {
            ToastUtil.show(getResString(R.string.family_input_certification_number_please));
            KeyboardUtils.showSoftInput(context, certificateNumEdt);
            return;
        } else if (certType.iid == 1) {
            // Only certType.iid 1 gets format validation; other types just need a non-empty
            // number.
            if (!IdCardUtil.isValidIdCard(idcard)) {
                ToastUtil.show(getResString(R.string.family_input_correct_certification_number_please));
                KeyboardUtils.showSoftInput(context, certificateNumEdt);
                return;
            }
        }
        //性别检查
        if (TextUtils.isEmpty(sexTv.getText().toString())) {
            // Sex and birthday are set through pickers, so they are checked by label text and no
            // keyboard is opened for them.
            ToastUtil.show(getResString(R.string.family_select_sex_please));
            return;
        }
        //生日检查
        if (TextUtils.isEmpty(birthdayTv.getText().toString())) {
            ToastUtil.show(getResString(R.string.family_select_birthday_please));
            return;
        }
        //与户主关系检查
        if (isAddFamily && TextUtils.isEmpty(relationTv.getText().toString())) {
            // The relation row is required only when adding.
            ToastUtil.show(getResString(R.string.family_select_relation_please));
            return;
        }
        //手机号检查
        if (isAddFamily || isModifyFamily) {
            // The mobile number is checked in add and modify modes: an empty value gets one
            // message and a PhoneUtil.isMobile failure gets another.
            if (TextUtils.isEmpty(mobileEdt.getText().toString())) {
                ToastUtil.show(getResString(R.string.base_input_mobile_number_please));
                KeyboardUtils.showSoftInput(context, mobileEdt);
                return;
            } else if (!PhoneUtil.isMobile(mobileEdt.getText().toString())) {
                ToastUtil.show(getResString(R.string.base_input_correct_mobile_number_please));
                KeyboardUtils.showSoftInput(context, mobileEdt);
                return;
            }
        }

        submitInfo();
    }

    @SuppressLint("CheckResult")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The save item appears only when isCanModify or isAddFamily is true; otherwise nothing on
        // the screen calls checkInput.
        if (isCanModify || isAddFamily) {
            getMenuInflater().inflate(R.menu.base_menu_common_tv, menu);
            TextView tv = (TextView) menu.findItem(R.id.item_common).getActionView();
            tv.setText(getResString(R.string.base_save));
            ClickUtil.setOnClickListener(tv, this::onSaveClick);
        }
        return super.onCreateOptionsMenu(menu);
    }

    private void onSaveClick(View view) {
        checkInput();
    }

    /**
     * Called by checkInput only after every check has passed.
     */
    protected abstract void submitInfo();

    protected void fillData() {
        // Requires family to be non-null. relation and cardtype are parsed with Integer.parseInt,
        // so a non-numeric value throws NumberFormatException.
        nameEdt.setText(family.realname);
        if (!isCanModify) {
            nameEdt.setFocusable(false);
            nameEdt.setTextColor(ContextCompat.getColor(context, R.color.text_tips));
        }

        if (family.isLoginUser()) {
            // For the login user the relation row is hidden and relation keeps its current value.
            relationLayout.setVisibility(View.GONE);
        } else {
            relationLayout.setVisibility(View.VISIBLE);
            // Only iid is set on the new entry; the label comes from getRelationName instead of
            // the entry's title.
            relation = new DictionaryVo();
            relation.iid = Integer.parseInt(family.relation);
            relationTv.setText(DictionaryHelper.getRelationName(Integer.parseInt(family.relation)));

            if (!isCanModify) {
                relationTv.setTextColor(ContextCompat.getColor(context, R.color.text_tips));
                // A picker row is locked by making it unclickable and hiding its arrow; text
                // fields are locked by removing focusability.
                relationLayout.setClickable(false);
                relationArrowIv.setVisibility(View.INVISIBLE);
            }
        }

        certificateTypeTv.setText(DictionaryHelper.getCertificateName(Integer.parseInt(family.cardtype)));
        // Sets iid on a new certType object, so the shared certificate dictionary entry is not
        // changed.
        certType = new DictionaryVo();
        certType.iid = Integer.parseInt(family.cardtype);
        if (!isCanModify) {
            certificateTypeTv.setTextColor(ContextCompat.getColor(context, R.color.text_tips));
            certificateTypeLayout.setClickable(false);
            certificateTypeArrowIv.setVisibility(View.INVISIBLE);
        }

        certificateNumEdt.setText(family.idcard);
        if (!isCanModify) {
            certificateNumEdt.setTextColor(ContextCompat.getColor(context, R.color.text_tips));
            certificateNumEdt.setFocusable(false);
        }

        sexTv.setText(DictionaryHelper.getGenderName(family.sexcode));
        selectedSex = new DictionaryVo();
        // Like relation and certType, only iid is filled in, and the label comes from
        // getGenderName.
        selectedSex.iid = family.sexcode;
        if (!isCanModify) {
            sexTv.setTextColor(ContextCompat.getColor(context, R.color.text_tips));
            sexLayout.setClickable(false);
            sexArrowIv.setVisibility(View.INVISIBLE);
        }

        // Keeps birthday in step with the label so the date picker opens at the stored date.
        birthday = family.getBirthday();
        birthdayTv.setText(birthday);
        if (!isCanModify) {
            birthdayTv.setTextColor(ContextCompat.getColor(context, R.color.text_tips));
            birthdayLayout.setClickable(false);
            birthdayArrowIv.setVisibility(View.INVISIBLE);
        }

        mobileEdt.setText(family.mobile);
        if (!isCanModify) {
            mobileEdt.setTextColor(ContextCompat.getColor(context, R.color.text_tips));
            mobileEdt.setFocusable(false);
        }

        // The bottom area is hidden for the login user and shown for anyone else.
        bottomLayout.setVisibility(family.isLoginUser() ? View.GONE : View.VISIBLE);
    }
}
