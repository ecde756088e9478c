/*
 * A link span drawn in the given colour until clicked, then in white on a dark grey background.
 */
package com.ms.engage.widget;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;

public class CustomURLSpan extends URLSpan{
	private int linkColor;
	private int pressedColor;
	boolean clicked = false;
	public CustomURLSpan(String url, int linkColor)
	{
		super(url);
		clicked = false;
		this.linkColor = linkColor;
		this.pressedColor = Color.DKGRAY;
	}
	@Override
	public void onClick(View widget)
	{
		super.onClick(widget);
		// Nothing in this class resets the flag, so the pressed look stays; invalidate forces the
		// redraw.
		clicked = true;
		widget.invalidate();
	}

	@Override
	public void updateDrawState(TextPaint ds)
	{
		if(clicked)
		{
			ds.bgColor = pressedColor;
			ds.linkColor = Color.WHITE;
		}
		else
		{
			ds.bgColor = Color.TRANSPARENT;
			ds.linkColor = linkColor;
		}
		
		super.updateDrawState(ds);
	}
}
