/*
 * Draws one dot per slide in a horizontal LinearLayout and recolors the dots as the selection
 * moves. newInstance must run first, because it stores the context and inflates the layout that
 * initialize fills. initialize then builds the dots and selects position zero, and each color
 * setter redraws the dots at the remembered position.
 */
package com.ms.engage.tour;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ms.engage.R;

import java.util.ArrayList;
import java.util.List;

public class DefaultIndicatorController implements IndicatorController{

	/**
	 * Sentinel meaning no tint: a color equal to 1 skips the color filter.
	 */
	public static final int DEFAULT_COLOR=1;
	int selectedPosition;
	private LinearLayout indicatorLayout;
	private List indicators;
	private Context context;
	private int count;
	int selectedIndicatorColor=DEFAULT_COLOR,unselectedIndicatorColor=DEFAULT_COLOR;

	@Override
	public void initialize(int slideCount) {

		indicators = new ArrayList<ImageView>();
		count = slideCount;
		// Both colors become white here, so after initialize every dot is tinted unless a setter
		// later passes DEFAULT_COLOR.
		selectedIndicatorColor = Color.WHITE;
		unselectedIndicatorColor = Color.WHITE;

		for (int i = 0; i < count; i++) {
			ImageView indicator = new ImageView(context);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				indicator.setImageDrawable(context.getDrawable(R.drawable.indicator_dot_grey));
			else
				indicator.setImageDrawable(context.getResources().getDrawable(R.drawable.indicator_dot_grey));

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			indicatorLayout.addView(indicator, params);

			indicators.add(indicator);
		}

		selectPosition(0);
	}

	@Override
	public View newInstance(Context context) {
		this.context = context;
		indicatorLayout = (LinearLayout) View.inflate(context, R.layout.default_indicator, null);

		return indicatorLayout;
	}

	@Override
	public void selectPosition(int index) {
		selectedPosition = index;

		Drawable drawable;

		// Each dot gets a freshly loaded drawable; with count 4 and index 2, dot 2 gets the white
		// dot and dots 0, 1 and 3 the grey one, each then tinted with its color.
		for (int i = 0; i < count; i++) {
			int indicatorDrawable = i == index ? R.drawable.indicator_dot_white : R.drawable.indicator_dot_grey;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				drawable = context.getDrawable(indicatorDrawable);
			} else {
				drawable = context.getResources().getDrawable(indicatorDrawable);
			}

			if (selectedIndicatorColor != DEFAULT_COLOR && i == index) {
				// mutate() keeps the tint on this drawable instead of on the state shared by other
				// drawables loaded from the same resource.
				drawable.mutate()
						.setColorFilter(new PorterDuffColorFilter(selectedIndicatorColor, PorterDuff.Mode.SRC_IN));
			}

			if (unselectedIndicatorColor != DEFAULT_COLOR && (i != index)) {
				drawable.mutate()
						.setColorFilter(new PorterDuffColorFilter(unselectedIndicatorColor, PorterDuff.Mode.SRC_IN));
			}
			((ImageView) indicators.get(i)).setImageDrawable(drawable);
		}
	}

	@Override
	public void setSelectedIndicatorColor(int color) {
		selectedIndicatorColor = color;
		selectPosition(selectedPosition);
	}

	@Override
	public void setUnselectedIndicatorColor(int color) {
		unselectedIndicatorColor = color;
		selectPosition(selectedPosition);
	}
}
