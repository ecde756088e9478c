/*
 * Stores the start date picked for the profile's date range and shows it, formatted, in the tapped
 * field.
 */
package com.ms.engage.ui;

import android.view.View;
import android.widget.TextView;

import com.ms.engage.datetimepicker.SlideDateTimeListener;
import com.ms.engage.utils.TimeUtility;

import java.util.Date;

class FromDateSetListener extends SlideDateTimeListener {

	final ColleagueProfileView profileView;
	final View view;

	FromDateSetListener(ColleagueProfileView profileView, View view) {
		this.profileView = profileView;
		this.view = view;
	}

	@Override
	public void onDateTimeSet(Date date) {
		// Kept in epoch milliseconds; DateRangeTextWatcher enables Apply only once both this and
		// toDate are non-zero.
		profileView.fromDate = date.getTime();
		((TextView) view).setText(TimeUtility
				.formatTimeOfByUserDate(profileView.fromDate));
	}

	@Override
	public void onDateTimeCancel() {

	}

	@Override
	public void onDateTimeClear() {

	}
}
