package com.ms.engage.ui;

import android.view.View;

import com.google.android.material.textfield.TextInputLayout;
import com.ms.engage.Cache.KeyValue;
import com.ms.engage.datetimepicker.SlideDateTimeListener;
import com.ms.engage.datetimepicker.SlideDateTimePicker;
import com.ms.engage.utils.TimeUtility;

import java.util.Calendar;
import java.util.Date;

/**
 * A date field of the profile editor: opens the date picker on the field's Date tag and writes the
 * picked date back as text and tag (getData saves the tag). A date without a year (birthday kept
 * without year, or a field not showing the year) is picked and shown without the year, stored in
 * 1910 as populateFields expects.
 */
public final class ProfileDateFieldClickListener implements View.OnClickListener {
    private final EditProfileFragment fragment;
    private final boolean isBirthDateYear;
    private final KeyValue field;
    private final TextInputLayout profileName;

    public ProfileDateFieldClickListener(EditProfileFragment fragment, boolean isBirthDateYear, KeyValue field, TextInputLayout profileName) {
        this.fragment = fragment;
        this.isBirthDateYear = isBirthDateYear;
        this.field = field;
        this.profileName = profileName;
    }

    @Override
    public void onClick(View v) {
        final boolean noYear = isBirthDateYear || !field.isShowYear;
        Date initDate = profileName.getTag() instanceof Date ? (Date) profileName.getTag() : new Date();
        new SlideDateTimePicker.Builder(fragment.getParentFragmentManager())
                .setListener(new SlideDateTimeListener() {
                    @Override
                    public void onDateTimeSet(Date date) {
                        if (noYear) {
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(date);
                            calendar.set(Calendar.YEAR, 1910);
                            date = calendar.getTime();
                        }
                        String value = noYear ? TimeUtility.getFormatForEventDateWithoutYear(date.getTime())
                                : TimeUtility.getFormatForEventDate(date.getTime());
                        profileName.getEditText().setText(value);
                        profileName.setTag(date);
                    }

                    @Override
                    public void onDateTimeClear() {
                        profileName.getEditText().setText("");
                        profileName.setTag(null);
                    }
                })
                .setInitialDate(initDate)
                .setShowClear(profileName.getEditText().length() > 0)
                .setShowDateOnly(true)
                .hideYear(noYear)
                .build().show();
    }
}
