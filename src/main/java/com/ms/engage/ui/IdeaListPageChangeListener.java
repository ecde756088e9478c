/*
 * Keeps the idea list screen in step with its ViewPager. Scrolling records the page as
 * currentHeader, and selecting a page re-expands the app bar with animation.
 */
package com.ms.engage.ui;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.ms.engage.R;

class IdeaListPageChangeListener implements ViewPager.OnPageChangeListener {
	
	final IdeaListView ideaListView;
	
	IdeaListPageChangeListener(IdeaListView ideaListView){
		this.ideaListView = ideaListView;
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Here, position is the leftmost visible page, updated on every scroll frame.
		this.ideaListView.currentHeader = position;
	}

	@Override
	public void onPageSelected(int position) {
		((AppBarLayout) ideaListView.findViewById(R.id.appBar)).setExpanded(true,true);
		ideaListView.pagerAdapter.getItem(position);
	}
}
