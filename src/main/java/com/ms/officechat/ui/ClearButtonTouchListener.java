/*
 * Clears the forgot-password screen's domain field when its right-hand icon is tapped. Each touch
 * first restores the icon if the field has none, then tests whether the touch x falls in the
 * icon's strip at the field's right edge. A release there empties the text, resets the hint and
 * removes every drawable. Any other touch is passed to the field's own handler.
 */
package com.ms.officechat.ui;

import android.view.MotionEvent;
import android.view.View;

import com.ms.officechat.R;

/** This is the text box clear icon listener **/

class ClearButtonTouchListener implements View.OnTouchListener
{
	final ForgotPasswordScreen screen;
	
	ClearButtonTouchListener(ForgotPasswordScreen forgotPasswordScreen)
	{
		screen = forgotPasswordScreen;	
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		   // Index 2 of getCompoundDrawables is the right-hand drawable.
		   screen.arrowDrawable = screen.domainField.getCompoundDrawables()[2];
		   
		   if(screen.arrowDrawable==null){
			   screen.arrowDrawable = screen.getResources().getDrawable(R.drawable.cross_clear);
			   screen.domainField.setCompoundDrawablesWithIntrinsicBounds(null, null, screen.arrowDrawable, null);
		   }
		   
		   // is your touch on Close Icon or not
		   
		    if (screen.domainField.getCompoundDrawables()[2] != null && event.getX() > (screen.domainField.getWidth() - screen.domainField.getPaddingRight() - screen.arrowDrawable.getIntrinsicWidth())) {
		    	
		    if (event.getAction() == MotionEvent.ACTION_UP)
		    {		
		    	screen.domainField.setText("");
		    	screen.domainField.setHint(screen.getResources().getString(R.string.enter_domain_url_txt));
		    	screen.domainField.setCompoundDrawables(null, null, null, null); 
		    	return false;
		    }
				return screen.domainField.onTouchEvent(event);
			  
		    } 
		    else
		    {
		    	return screen.domainField.onTouchEvent(event);	
		    }
	}

}
