/*
 * Host activity for TouchIDFragment. It builds the toolbar, with a title that depends on
 * fingerprint hardware support, and puts the fragment into R.id.content. The hardware back key and
 * the toolbar home button both leave through handleBackKey, which sets isActivityPerformed,
 * returns RESULT_OK when the activity was started with fromBackground, and finishes with the exit
 * transition.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.WeakReference;

import ms.imfusion.comm.ICacheModifiedListener;

public class TouchIDPreferences extends EngageBaseActivity
{

	protected WeakReference _instance;

	@Override
    protected void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);

		_instance = new WeakReference(this);

		// Setup stops here when the instance check returns true, leaving the activity with no
		// layout or fragment.
		if(Utility.checkBaseActivityInstanceLife((Activity)_instance.get())) {
			return;
		}
      
        super.setContentView(R.layout.layout_with_simple_listview_only);

		Toolbar toolbar = findViewById(R.id.header_bar);
		MAToolBar myOwnToolbar = new MAToolBar((AppCompatActivity) _instance.get(),toolbar);
		myOwnToolbar.setActivityName(getResources().getString(R.string.settings_str),((AppCompatActivity) _instance.get()),true);
		if(EngageApp.hasFingerPrintHardwareSupport==1)
			Utility.setOCHeaderBar(myOwnToolbar, getResources().getString(R.string.touch_id_and_pin_str), ((AppCompatActivity) _instance.get()));
		else
			Utility.setOCHeaderBar(myOwnToolbar, getResources().getString(R.string.str_set_passcode), ((AppCompatActivity) _instance.get()));


        Fragment fragment;
		if(getSupportFragmentManager()!=null) {
			fragment = new TouchIDFragment();
			// Replacing under TAG keeps a single fragment in the container;
			// commitAllowingStateLoss lets the commit go through even after the state has been
			// saved.
			getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment, TouchIDFragment.TAG).commitAllowingStateLoss();
		}
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void handleBackKey()
	{
		if(getIntent()!=null && getIntent().getBooleanExtra("fromBackground", false))
			setResult(RESULT_OK);

		isActivityPerformed=true;
		finish();
		UiUtility.endActivityTransition((Activity)_instance.get());
	}

@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
	// The flag is set for every key press, not only for back.
	isActivityPerformed=true;
	if ((keyCode == KeyEvent.KEYCODE_BACK)) {
		handleBackKey();
		return true;
		
	}
	
	return super.onKeyDown(keyCode, event);
}


@Override
public boolean onOptionsItemSelected(MenuItem item) {
	if (item.getItemId() == android.R.id.home) {
		// The notification-settings check runs only for the toolbar home button on API 19 and up;
		// the hardware back key skips it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			if(_instance !=null && _instance.get()!=null) {
				Utility.checkForNotificationSettings((Context) _instance.get(), (ICacheModifiedListener) _instance.get(), getIHttpTransactionListener());
			}
		}
		handleBackKey();
	}
	// The superclass still receives the item, including home after handleBackKey has already
	// finished the activity.
	return super.onOptionsItemSelected(item);
}
}
