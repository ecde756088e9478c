/*
 * On any touch it makes the post screen's search focusable, then returns false so the touch still
 * reaches the view.
 */
package com.ms.engage.ui;

import android.view.MotionEvent;
import android.view.View;

class PostViewTouchListener implements View.OnTouchListener {
	final PostViewOld postView;

	PostViewTouchListener(PostViewOld postView) {
		this.postView = postView;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		PostViewOld.setSearchFocusable(postView,true);
		return false;
	}
}
