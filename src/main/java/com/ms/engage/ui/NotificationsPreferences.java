/*
 * Hosts the notification settings screen: it builds the toolbar with a save button and places
 * NotificationPreferenceFragment into R.id.content under its tag. Cache transactions of request
 * types 132 and 418, taps on the save button and results for request code 102 are all forwarded to
 * that fragment, found by tag. Back and home both finish the activity after setting
 * isActivityPerformed.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceFragmentCompat;

import com.ms.engage.Cache.PreferenceHtmlUtils;
import com.ms.engage.R;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.WeakReference;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class NotificationsPreferences extends EngageBaseActivity
{
	MAToolBar toolBar;

	/**
	 * Set in onCreate from the stored version comparison, and false until then.
	 */
	boolean isVersionAtLeast12 = false;

	@Override
	public MResponse cacheModified(MTransaction transaction) {
		// Type 132 is always forwarded, but 418 only when getFragmentManager() is non-null. When
		// the fragment handles one, its response replaces the superclass result.
		if (transaction.requestType == 132
				|| (transaction.requestType == 418 && getFragmentManager() != null)) {
			Fragment fragByTag = getSupportFragmentManager().findFragmentByTag(NotificationPreferenceFragment.TAG);
			if (fragByTag != null && fragByTag instanceof NotificationPreferenceFragment) {
				return ((NotificationPreferenceFragment) fragByTag).cacheModified(transaction);
			}
		}
		return super.cacheModified(transaction);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The theme is applied before super.onCreate so that views inflated afterwards pick it up.
		Utility.setTheme(this);
		super.onCreate(savedInstanceState);
		final WeakReference activityRef = new WeakReference(this);
		// If the base-activity check reports this instance as finished, setup stops before any
		// content or fragment is created.
		boolean isActivityFinished = Utility.checkBaseActivityInstanceLife((Activity) activityRef.get());
		if (isActivityFinished) {
			return;
		}
		// With bottom navigation on, the layout goes through setMenuDrawer instead of plain
		// setContentView.
		if(isBottomNavigationOn) {
			setMenuDrawer(R.layout.prefrence_bottom_button_layout);
		}
		else {
			setContentView(R.layout.prefrence_bottom_button_layout);
		}
		Toolbar toolBarXML = (Toolbar) findViewById(R.id.headerBar);
		toolBar = new MAToolBar((AppCompatActivity) activityRef.get(), toolBarXML);

		toolBar.removeAllActionViews();
		toolBar.setActivityName(getResources().getString(R.string.preference_notifications),(AppCompatActivity) activityRef.get(), true);
		// The save button's clicks are routed to this activity's onClick.
		toolBar.setLastActionTextBtn(R.string.save_txt,getString(R.string.save_txt), (View.OnClickListener) activityRef.get());

		FragmentManager obj_fm = getSupportFragmentManager();
		// commitAllowingStateLoss lets the commit go through even after state has been saved,
		// instead of throwing.
		if(obj_fm != null)
			obj_fm.beginTransaction().replace(R.id.content, (Fragment) new NotificationPreferenceFragment(),
					NotificationPreferenceFragment.TAG).commitAllowingStateLoss();

		// Compares the stored current version against 12.0
		int ret;
		ret = PreferenceHtmlUtils
				.compareStoredString(PulsePreferencesUtility.INSTANCE, (Context) activityRef.get(), "mangoapps_current_version", "0.0", "12.0");
		// The flag is set only for a comparison result of zero or more and stays false otherwise.
		if (ret >= 0)
			isVersionAtLeast12 = true;

	}

	@Override
	public void onClick(View v)
	{
		// The flag is set on every click, before the view id is checked.
		isActivityPerformed = true;
		switch (v.getId())
		{
			case R.id.action_btn:
			{
				if (getFragmentManager() != null) {
					// Saving is delegated to the fragment, which sends the update request.
					PreferenceFragmentCompat fragByTag = (PreferenceFragmentCompat) getSupportFragmentManager().findFragmentByTag(NotificationPreferenceFragment.TAG);
					if (fragByTag != null && fragByTag instanceof NotificationPreferenceFragment) {
						((NotificationPreferenceFragment) fragByTag).updateNotificationSettingsRequest();
					}
				}
				break;
			}
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked, so any result for request 102 that carries data is forwarded.
		// A missing "selectedOpt" extra defaults to 1.
		if (getFragmentManager() != null && requestCode == 102 && data != null) {
			Fragment fragByTag = getSupportFragmentManager().findFragmentByTag(NotificationPreferenceFragment.TAG);
			if (fragByTag != null && fragByTag instanceof NotificationPreferenceFragment) {
				int selectedOpt = data.getIntExtra("selectedOpt", 1);
				((NotificationPreferenceFragment) fragByTag).handleNonTeamPrefUI(selectedOpt);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key is consumed here: the activity finishes and returns true, so the superclass
		// never sees the event.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			isActivityPerformed = true;
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
			{
				isActivityPerformed = true;
				finish();
				break;
			}
			default:
				break;
		}
		// Returns true for every menu item, including ids that are not handled.
		return true;
	}
}
