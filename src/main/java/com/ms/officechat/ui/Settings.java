/*
 * Hosts SettingsFragment under a toolbar and routes back navigation, cache callbacks and network
 * state for it. onCreate keeps a static weak reference to itself that later methods use for every
 * UI call. The toolbar arrow, home item, back key and header logo all end in handleBackKey. The
 * home item and back key first run Utility.checkForNotificationSettings on KitKat and later. Cache
 * results for two request types go to the fragment. Unhandled errors for two others are sent
 * through mHandler to handleUI, which logs out and shows the login screen.
 */
package com.ms.officechat.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.ms.engage.Cache.Cache;
import com.ms.engage.utils.AnalyticsUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;
import com.ms.officechat.R;
import com.ms.officechat.cache.OCCache;
import com.ms.officechat.util.OCUtility;

import java.lang.ref.WeakReference;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class Settings extends OfficeChatBaseActivity  {

	private static WeakReference<Activity> activityRef25;

	private SettingsFragment settingsFragment;

	public MAToolBar headerBar;

	public LinearLayout no_network_layout;
	public Handler handle = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		activityRef25 = new WeakReference<>(this);

		// When the base-activity check returns true, onCreate stops before setContentView, so no
		// views, toolbar or fragment are created.
		if (OCUtility.checkBaseActivityInstanceLife(activityRef25.get())) return;

		setContentView(R.layout.layout_with_simple_listview_only);
		no_network_layout = findViewById(R.id.no_internet);

		Toolbar toolbar = findViewById(R.id.header_bar);

		headerBar = new MAToolBar((AppCompatActivity) activityRef25.get(), toolbar);


		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				handleBackKey();
			}
		});

		Utility.updateHeaderBarHeightInSettingAct((AppCompatActivity) activityRef25.get());
		Utility.setOCHeaderBar(headerBar, getResources().getString(R.string.settings_str), (AppCompatActivity) activityRef25.get());


		AnalyticsUtility.sendScreenName("a_settings");

		if (getSupportFragmentManager() != null) {
			settingsFragment = new SettingsFragment();
			// The TAG is what cacheModified uses to find the fragment later.
			// commitAllowingStateLoss lets the commit go through even after state has been saved.
			getSupportFragmentManager().beginTransaction().replace(R.id.content, settingsFragment, SettingsFragment.TAG).commitAllowingStateLoss();
		}

	}

	/**
	 * Forwards button clicks to the fragment; clicks arriving before the fragment is created are
	 * dropped.
	 */
	public void onButtonClick(View v) {
		if (settingsFragment != null)
			settingsFragment.onButtonClick(v);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				if (activityRef25 != null && activityRef25.get() != null) {
					Utility.checkForNotificationSettings(activityRef25.get(), (ICacheModifiedListener) activityRef25.get(), getIHttpTransactionListener());
				}
			}
			handleBackKey();
		}
		// Still calls super after finishing, so the base class also sees the home item.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		isActivityPerformed = true;

		// onKeyDown() is called for all keys,so under each key press can get
		// the actual key pressed
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				if (activityRef25 != null && activityRef25.get() != null) {
					Utility.checkForNotificationSettings(activityRef25.get(), (ICacheModifiedListener) activityRef25.get(), getIHttpTransactionListener());
				}
			}
			handleBackKey();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.app_header_logo) {
			handleBackKey();
		}
	}


	private void handleBackKey() {
		// The global notification-request flag is cleared on every exit path before the activity
		// finishes and its exit transition runs.
		Cache.getNotifRequestSent = false;
		isActivityPerformed = true;
		finish();
		UiUtility.endActivityTransition(activityRef25.get());
	}

	@Override
	public MResponse cacheModified(MTransaction transaction) {
		// The progress dialog is dismissed for every transaction, whatever its type.
		dismissProgressDialog();

		int requestType = transaction.requestType;
		// Request types 132 and 133 are answered entirely by the fragment's response and skip the
		// error handling and super below. They fall through only when the fragment is not found.
		if (requestType == 132 || requestType == 133) {
			if(getFragmentManager() != null) {
				Fragment fragment = getSupportFragmentManager().findFragmentByTag(SettingsFragment.TAG);
				if(fragment != null && fragment instanceof SettingsFragment){
					return ((SettingsFragment)fragment).cacheModified(transaction);
				}
			}
		}

		MResponse response = transaction.mResponse;
		// Only errors that nothing has handled yet are considered.
		if (response.isError && !response.isHandled) {
			if (requestType == 1 || requestType == 251) {
				String errorMsg = response.errorString;
				// The message carries what=1, arg1=request type, arg2=4 and obj=error text;
				// handleUI matches exactly this combination.
				Message msg = mHandler.obtainMessage(1, requestType, 4, errorMsg);
				mHandler.sendMessage(msg);
			}
		}
		return super.cacheModified(transaction);
	}

	@Override
	public void handleUI(Message msg) {
		if (msg.what == 1 && msg.arg2 == 4 && (msg.arg1 == 251 || msg.arg1 == 1)) {
			String message = (String) msg.obj;
			// A null or blank error skips the toast, but logout, finish and the login screen still
			// follow.
			if (message != null && message.trim().length() > 0)
				MAToast.makeText(activityRef25.get(), message, Toast.LENGTH_LONG);

			Utility.logoutOnDeviceDisabledForService(activityRef25.get(), OCCache.responseHandler, "");

			setResult(1020);
			finish();

			showLoginScreenUI();
		} else {
			super.handleUI(msg);
		}
	}

	@Override
	public void onNetworkConnected() {
		// Posting runs the visibility change on the thread that created handle, which is the one
		// that built the activity.
		handle.post(new Runnable() {

			@Override
			public void run() {
				no_network_layout.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onNetworkDisconnected() {
		handle.post(new Runnable() {

			@Override
			public void run() {
				no_network_layout.setVisibility(View.VISIBLE);

			}
		});
	}
}
