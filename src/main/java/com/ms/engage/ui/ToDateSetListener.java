/*
 * Takes the date picker's result for a profile screen: a set date is stored in the screen's toDate
 * as epoch milliseconds and shown, formatted for the user, in dateView; cancel and clear leave
 * both unchanged.
 */
package com.ms.engage.ui;

import android.view.View;
import android.widget.TextView;

import com.ms.engage.datetimepicker.SlideDateTimeListener;
import com.ms.engage.utils.TimeUtility;

import java.util.Date;

class ToDateSetListener extends SlideDateTimeListener {

    final ColleagueProfileView profileView;
    /**
     * Must be a TextView, since onDateTimeSet casts it to one.
     */
    final View dateView;

    ToDateSetListener(ColleagueProfileView profileView, View dateView) {
        this.profileView = profileView;
        this.dateView = dateView;
    }

    @Override
    public void onDateTimeSet(Date date) {
        profileView.toDate = date.getTime();
        ((TextView) dateView).setText(TimeUtility.formatTimeOfByUserDate(profileView.toDate));
    }

    @Override
    public void onDateTimeCancel() {
    }

    @Override
    public void onDateTimeClear() {
    }
}
