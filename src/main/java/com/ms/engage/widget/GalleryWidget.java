/*
 * Gallery that moves exactly one item per fling: each fling is turned into a single left or right
 * D-pad key press instead of the default momentum scroll.
 */
package com.ms.engage.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class GalleryWidget extends Gallery
{
	public GalleryWidget(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public GalleryWidget(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public GalleryWidget(Context context)
	{
		super(context);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY)
	{
		int kEvent;
		boolean kLeft = false;
		// A rightward finger movement brings in the previous item, so it becomes DPAD_LEFT. Equal
		// x values fall through to DPAD_RIGHT.
		if (e2.getX() > e1.getX())
		{
			kLeft = true;
		}
		if (kLeft == true)
		{
			kEvent = KeyEvent.KEYCODE_DPAD_LEFT;
		}
		else
		{
			kEvent = KeyEvent.KEYCODE_DPAD_RIGHT;
		}
		onKeyDown(kEvent, null);
		// Returning true consumes the fling, so the default scroll never runs.
		return true;
	}
}
