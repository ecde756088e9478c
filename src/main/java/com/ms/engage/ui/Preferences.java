/*
 * Hosts the settings screen. It builds a menu-drawer layout and toolbar, places a
 * PreferencesFragment under its tag, and hands that fragment cache updates for four request types
 * and permission results. Back either closes an open drawer or restores the stored landing page
 * selection and finishes. Cache.getNotifRequestSent is cleared on back and on destroy.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.ms.engage.Cache.Cache;
import com.ms.engage.R;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.menudrawer.MenuDrawer;

import java.lang.ref.WeakReference;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class Preferences extends EngageBaseActivity {
	
	MAToolBar toolBar;
	private WeakReference activityRef;

	@Override
	public MResponse cacheModified(final MTransaction transaction)  {
		// The four listed request types go to the fragment when it is attached; its response is
		// returned directly. Every other type, or a missing fragment, falls through to the
		// superclass.
		switch (transaction.requestType) {
			case 132:
			case 417:
			case 425:
			case 133:
				if(getFragmentManager() != null) {
					Fragment fragment = getSupportFragmentManager().findFragmentByTag(PreferencesFragment.TAG);
					if(fragment != null && fragment instanceof PreferencesFragment) {
						return ((PreferencesFragment) fragment).cacheModified(transaction);
					}
				}
				break;
			default:
				break;
		}
        return super.cacheModified(transaction);
    }
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityRef= new WeakReference<>(this);

		// When this check returns true, setup stops early, so no layout, toolbar or fragment is
		// created.
		if (Utility.checkBaseActivityInstanceLife((Activity) activityRef.get())) {
			return;
		}

		super.setMenuDrawer(R.layout.layout_with_simple_listview_only);

		Toolbar toolbar = findViewById(R.id.header_bar);
		toolBar = new MAToolBar((AppCompatActivity) activityRef.get(), toolbar);
		toolBar.setActivityName(getResources().getString(R.string.settings_str),(AppCompatActivity) activityRef.get());
		
		if(getSupportFragmentManager() != null) {
			// Adding the fragment under PreferencesFragment.TAG is what lets cacheModified and
			// onRequestPermissionsResult find it. commitAllowingStateLoss commits even after state
			// is saved, at the risk of the change being lost on restore.
			getSupportFragmentManager().beginTransaction().replace(R.id.content, new PreferencesFragment(), PreferencesFragment.TAG).commitAllowingStateLoss();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
        Cache.getNotifRequestSent = false;
	}
	
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
			// In drawer states 8 and 4, Back only closes the drawer. In any other state it leaves
			// the screen.
			int drawerState = mMenuDrawer.getDrawerState();
			if (drawerState != 8 && drawerState != 4) {
				Cache.getNotifRequestSent = false;
				SharedPreferences preferences = PulsePreferencesUtility.INSTANCE.get((Context) activityRef.get());
				// Falls back to Constants.DEFAULT_MODEL_POSITION when no landing index is stored.
				// The drawer and the active screen are then reset to that position.
				int position = preferences.getInt("landing_page_index", Constants.DEFAULT_MODEL_POSITION);
				MenuDrawer.setSelectedIndex(position);
				Utility.setActiveScreenPosition((Context) activityRef.get(), position);
				isActivityPerformed = true;

				// The notification-settings check runs only on KitKat or later and while the
				// activity reference is still alive.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && activityRef != null && activityRef.get() != null)
					Utility.checkForNotificationSettings((Context) activityRef.get(), (ICacheModifiedListener) activityRef.get(), getIHttpTransactionListener());

				finish();
				return true;
			} else {
				mMenuDrawer.closeMenu();
				return true;
			}
		}
        return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
		// Forwards only to a fragment that is found and visible; the superclass is called in every
		// case.
		PreferencesFragment preferencesFragment = (PreferencesFragment) getSupportFragmentManager().findFragmentByTag(PreferencesFragment.TAG);
		if(preferencesFragment != null && preferencesFragment.isVisible()) {
			preferencesFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
