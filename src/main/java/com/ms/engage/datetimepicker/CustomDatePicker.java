/*
 * A DatePicker, built from layout attributes, whose constructor looks up the month, day and year
 * fields of com.android.internal.R$id by reflection. A missing class or field, or an
 * IllegalArgumentException, is logged with the exception and construction still completes.
 */
package com.ms.engage.datetimepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.DatePicker;

import java.lang.reflect.Field;

public class CustomDatePicker extends DatePicker {

	public CustomDatePicker(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		
		// Looks up the platform's internal ids of the date picker spinners
		Class<?> internalIds;
		try 
		{
			// The internal id class can be absent on some platform builds. Class.forName then
			// throws, which ends in the first catch below.
			internalIds = Class.forName("com.android.internal.R$id");
			Field monthSpinner = internalIds.getField("month");
			Field daySpinner = internalIds.getField("day");
			Field yearSpinner = internalIds.getField("year");
		} 
		catch (ClassNotFoundException e) 
		{
			Log.e("CustomDatePicker", "ClassNotFoundException in CustomDatePicker", e);

		} 
		catch (NoSuchFieldException e) 
		{
			Log.e("CustomDatePicker", "NoSuchFieldException in CustomDatePicker", e);

		} 
		catch (IllegalArgumentException e) 
		{
			Log.e("CustomDatePicker", "IllegalArgumentException in CustomDatePicker", e);

		}
	}
}
