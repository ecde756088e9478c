package com.ms.engage.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

/**
 * The leaderboard's grid inside an expandable list row: the list gives it no height of its own,
 * so the adapter measures the items and sets the grid's height with SetHeight.
 */
public class CustomLeaderBoardGridView extends GridView {

	public CustomLeaderBoardGridView(Context context) {
		super(context);
	}

	public CustomLeaderBoardGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomLeaderBoardGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Fixes the grid's height in pixels. */
	public void SetHeight(int height) {
		ViewGroup.LayoutParams params = getLayoutParams();
		if (params == null) {
			setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
		} else {
			params.height = height;
			setLayoutParams(params);
		}
	}
}
