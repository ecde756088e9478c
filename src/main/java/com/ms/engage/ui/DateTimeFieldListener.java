/*
 * Writes a date picked in the slide date-time picker into a profile text field. It keeps the Date
 * as the layout's tag and its milliseconds under the fa_key tag, and clearing empties the text and
 * both tags.
 */
package com.ms.engage.ui;

import com.google.android.material.textfield.TextInputLayout;
import com.ms.engage.Cache.KeyValue;
import com.ms.engage.R;
import com.ms.engage.datetimepicker.SlideDateTimeListener;
import com.ms.engage.utils.TimeUtility;

import java.util.Date;

class DateTimeFieldListener extends SlideDateTimeListener {

	final KeyValue keyValue;
	final boolean showYear;
	final TextInputLayout layout;
	
	DateTimeFieldListener(EditProfileFragment editProfileFragment, boolean showYear, KeyValue keyValue, TextInputLayout layout){
		this.showYear=showYear;
		this.keyValue=keyValue;
		this.layout=layout;
	}
	
    @Override
    public void onDateTimeCancel()
    {
    }
	
	@Override
	public void onDateTimeClear() {
		layout.getEditText().setText("");
		layout.setTag(null);
		layout.setTag(R.string.fa_key, "");
	}
	
	@Override
	public void onDateTimeSet(Date date) {
		String dateText=null;
		// The year-bearing format is used only when showYear is false and the field's isShowYear
		// is set, and then the text ", 1910" is stripped. Every other combination uses the format
		// without a year.
		if(!showYear&&keyValue.isShowYear)	{
			dateText = TimeUtility.getFormatForEventDate(date.getTime());
			if(dateText.contains(", 1910"))
				dateText=dateText.replace(", 1910", "");
		}
        else
            dateText = TimeUtility.getFormatForEventDateWithoutYear(date.getTime());

		layout.getEditText().setText(dateText);
		layout.setTag(date);
		layout.setTag(R.string.fa_key,date.getTime());
	}
}
