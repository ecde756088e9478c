/*
 * A ViewPager holding a date page and a time page that sizes itself to its tallest child and
 * forwards touches to the picker on the current page. A move beyond the paging touch slop that is
 * mostly horizontal goes to the pager's normal dispatch so it can change pages. Other events go to
 * the picker for page 0 or page 1, then to the pager's own onTouchEvent. onMeasure looks the two
 * pickers up by id after measuring, so forwarding works only after a layout pass has run.
 */
package com.ms.engage.datetimepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.DatePicker;
import android.widget.TimePicker;

import androidx.viewpager.widget.ViewPager;

import com.ms.engage.R;

public class CustomViewPager extends ViewPager
{

	private DatePicker datePicker;
	private TimePicker timePicker;

	private float lastTouchX;
	private float lastTouchY;
	private float touchSlop;

	public CustomViewPager(final Context context)
	{
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledPagingTouchSlop();
	}

	public CustomViewPager(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledPagingTouchSlop();
	}

	@Override
	public boolean dispatchTouchEvent(final MotionEvent ev)
	{
		switch (ev.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				lastTouchX = ev.getX();
				lastTouchY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				final float x = ev.getX();
				final float y = ev.getY();
				// With a slop of 16, a move of dx=20, dy=5 counts as horizontal, while dx=20,
				// dy=25 or dx=10, dy=0 does not.
				final boolean hasMovedHorizontally =
						Math.abs(x - lastTouchX) > touchSlop && Math.abs(x - lastTouchX) > Math.abs(y - lastTouchY);
				if (hasMovedHorizontally)
					return super.dispatchTouchEvent(ev);

		}

		switch (getCurrentItem())
		{
			case 0:
				if (datePicker != null)
					datePicker.dispatchTouchEvent(ev);
				break;
			case 1:
				if (timePicker != null)
					timePicker.dispatchTouchEvent(ev);
				break;
		}
		// This calls onTouchEvent, not dispatchTouchEvent, so on this path the pages' child views
		// get events only through the forwarding above.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int maxChildHeight = 0;
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			// Each child is measured with the pager's width and an unbounded height, to get its
			// natural height.
			child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int h = child.getMeasuredHeight();
			if (h > maxChildHeight)
				maxChildHeight = h;
		}
		// With no children, or only zero-height ones, the pager falls back to the height spec it
		// was given.
		if (maxChildHeight == 0)
		{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(maxChildHeight, MeasureSpec.EXACTLY));
		datePicker = findViewById(R.id.datePicker);
		timePicker = findViewById(R.id.timePicker);
	}
}
