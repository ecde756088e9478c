/*
 * Shows a toast built from a custom layout, with the text placed in its toast_text view. One
 * overload takes a string and the other a string resource id. The duration is passed straight to
 * Toast.setDuration, so callers give the Toast length constants.
 */
package com.ms.engage.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ms.engage.R;

public class MAToast
{
    public static void makeText(Context context, String value, int Length_short)
    {
    	// Inflated without a parent because the toast itself hosts the view.
    	View view = LayoutInflater.from(context).inflate( R.layout.ma_toast_layout, null);
    	TextView textView = (TextView)view.findViewById(R.id.toast_text);
        textView.setText(value);
        Toast toast = new Toast(context);
        toast.setDuration(Length_short);
        toast.setView(view);
        toast.show();
    }
    
    public static void makeText(Context context, int value, int Length_short)
    {
    	View view = LayoutInflater.from(context).inflate( R.layout.ma_toast_layout, null);
    	TextView textView = (TextView)view.findViewById(R.id.toast_text);
        // setText with an int loads that string resource; a plain number here would not be shown
        // as digits.
        textView.setText(value);
        Toast toast = new Toast(context);
        toast.setDuration(Length_short);
        toast.setView(view);
        toast.show();
    }
}
