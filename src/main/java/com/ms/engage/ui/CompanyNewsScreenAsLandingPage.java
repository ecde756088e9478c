/*
 * When the news screen is the landing page, the Up arrow opens the page list in
 * CompanyInfoActivity instead of taking the inherited behaviour.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;

import com.ms.engage.R;

public class CompanyNewsScreenAsLandingPage extends CompanyNewsScreen {
	
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				isOverridePendingTransition = true;
				Intent intent = new Intent((Context) _instance.get(), CompanyInfoActivity.class);
				intent.putExtra("from_side_navigation", false);
				intent.putExtra("showList", true);
				// CLEAR_TOP reuses a CompanyInfoActivity already in the task and finishes the
				// activities above it.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, 1);
				isActivityPerformed = true;
				overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
				return true;
		}
		// Any other menu item gets the inherited handling.
		return super.onOptionsItemSelected(item);
	}
}
