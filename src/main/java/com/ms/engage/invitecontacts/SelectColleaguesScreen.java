/*
 * Activity where the user picks colleagues from tabbed list fragments and gets the chosen ids
 * back. The tabs are network colleagues, shown only for an existing or new conversation; the
 * address book, always shown; and optional Google and LinkedIn tabs gated by settings. The
 * selection lives in MAColleaguesCache's shared tempSelection map: the header count reads its size
 * and the done action returns its values. Back, home, logo and done all clear that map. The filter
 * box stores its text in filterText and asks the current tab's fragment to refresh. Authorization
 * results 100 and 101 record consent, import contacts on a background thread, and refresh the
 * current tab.
 */
package com.ms.engage.invitecontacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Process;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.ui.EngageBaseActivity;
import com.ms.engage.utils.AnalyticsUtility;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.PermissionUtil;
import com.ms.engage.utils.SettingPreferencesUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.CustomFragmentTabHost;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class SelectColleaguesScreen extends EngageBaseActivity implements TabHost.OnTabChangeListener
{
	/**
	 * Weak self-reference used as the context for the toolbar, drawables, colors and dialogs
	 * throughout the activity.
	 */
	protected WeakReference<SelectColleaguesScreen> _instance;
	/**
	 * Tab tags; the current tab's fragment is found with findFragmentByTag using these values.
	 */
	public final static String NETWORK_TAB = "tab1";
	public final static String CONTACTS_TAB = "tab2";
	public final static String GOOGLE_TAB = "tab3";
	public final static String LINKEDIN_TAB = "tab4";
	private MAToolBar toolBar;
	private CustomFragmentTabHost tabHost;
	/**
	 * Ids passed by the caller in "user_id_list"; they are forwarded to every tab's arguments.
	 */
	private ArrayList userIds;
	/**
	 * Reused across calls: getSelectedColleagueIds clears and refills this same list each time.
	 */
	private ArrayList selectedColleagueIds;
	private boolean isNewConversation;
	public EditText filterEditText;
	private String convId;
	private int selectedCount;
	private String extraInfo;
	private boolean gmailContactsSelected;
	private boolean linkedinContactsSelected;
	private LayoutInflater inflater;
	private TabWidget tabWidget;
	/**
	 * Static, so it is shared by all instances; it is created in onCreate and nulled in onDestroy.
	 */
	private static LinearLayout.LayoutParams tabLayoutParams = null;
	/**
	 * Latest text of the filter box, updated on every edit before the current fragment refreshes.
	 */
	public String filterText;

	/**
	 * True between onPause and the next onResume.
	 */
	private boolean parentOnPauseCalled = false;

	protected boolean isParentOnPauseCalled() {
		return this.parentOnPauseCalled;
	}

	protected void setParentOnPauseCalled(final boolean parentOnPauseCalled) {
		this.parentOnPauseCalled = parentOnPauseCalled;
	}

	@SuppressWarnings({"unchecked"})
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		Log.d("SelectColleaguesScreen", "onCreate() BEGIN");

		// Created first because the toolbar and every later lookup use _instance.get() as the
		// context.
		_instance = new WeakReference<>(this);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.new_select_colleagues_layout);

		Toolbar mActionBarToolbar = findViewById(R.id.headerBar);
		toolBar = new MAToolBar((AppCompatActivity) _instance.get(), mActionBarToolbar);

		// Extras are optional. Without them, convId and userIds stay null and isNewConversation is
		// false, so the network and LinkedIn tabs are not added.
		final Bundle extraBundle = getIntent().getExtras();
		if (extraBundle != null) {
			convId = extraBundle.getString("conv_id");
			userIds = extraBundle.getStringArrayList("user_id_list");
			isNewConversation = extraBundle.getBoolean("isNewConversation");
			extraInfo = extraBundle.getString("extra_info");
		}
		selectedCount = 0;

		final SharedPreferences settingsPreference = SettingPreferencesUtility.INSTANCE.get(this);
		// Records whether contacts access was granted earlier; onActivityResult updates both
		// values.
		gmailContactsSelected = settingsPreference.getBoolean("gmail_contacts_pref_key", false);
		linkedinContactsSelected = settingsPreference.getBoolean("linkedin_contacts_pref_key", false);

		tabHost = findViewById(android.R.id.tabhost);
		tabHost.setVisibility(View.VISIBLE);
		// setup must run before getTabWidget and any addTab call.
		tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

		tabWidget = tabHost.getTabWidget();

		// Called early so that the title already shows the count of any selection left in the
		// cache.
		updateHeaderBarNameWithCount();

		// Every tab gets the same weight, so the tabs split the row evenly. For example, three
		// tabs each take one third of the width.
		tabLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.5f);
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		Bundle b;
		// The network tab appears only when adding to a conversation or creating one;
		// "is_add_coll" tells the fragment which mode it is in.
		if((convId != null) || isNewConversation) {
			b = new Bundle();
			b.putBoolean("is_add_coll", true);
			b.putString("conv_id", convId);
			b.putBoolean("isNewConversation", isNewConversation);
			if (userIds != null) {
				b.putStringArrayList("user_id_list", this.userIds);
			}
			tabHost.addTab(tabHost.newTabSpec(NETWORK_TAB).setIndicator(createTabView(R.string.str_network_contacts, R.drawable.networkcolleague)), MASelectDomainColleaguesListScreen.class, b);
		}

		// The address book tab is always added and always marked with extra_info "INVITE".
		b = new Bundle();
		b.putString("extra_info", "INVITE");
		b.putBoolean("isNewConversation", isNewConversation);

		if (userIds != null) {
			b.putStringArrayList("user_id_list", this.userIds);
		}
		tabHost.addTab(tabHost.newTabSpec(CONTACTS_TAB).setIndicator(createTabView(R.string.str_contacts, R.drawable.addressbook)), MASelectAddressbookColleaguesListScreen.class, b);
		tabHost.setOnTabChangedListener(_instance.get());

		// The Google tab needs its integration setting, which defaults to on, and app type 6.
		if (settingsPreference.getBoolean("gmail_contacts_int_pref_key", true) && EngageApp.getAppType() == 6) {
			b = new Bundle();
				b.putBoolean("isNewConversation", isNewConversation);
				if (userIds != null) {
					b.putStringArrayList("user_id_list", this.userIds);
				}
				tabHost.addTab(tabHost.newTabSpec(GOOGLE_TAB).setIndicator(createTabView(R.string.str_google, R.drawable.google)), MASelectGoogleColleaguesListScreen.class, b);
		}

		// The LinkedIn tab needs its integration setting, which defaults to off, and an
		// "extra_info" extra from the caller.
		if (settingsPreference.getBoolean("linkedin_contacts_int_pref_key", false) && extraInfo != null) {
			b = new Bundle();
			b.putBoolean("isNewConversation", isNewConversation);
			if (userIds != null) {
				b.putStringArrayList("user_id_list", this.userIds);
			}
			tabHost.addTab(tabHost.newTabSpec(LINKEDIN_TAB).setIndicator(createTabView(R.string.str_linked_in, R.drawable.linkedin)), MASelectLinkedinColleaguesListScreen.class, b);
		}

		if (extraInfo != null) {
			AnalyticsUtility.sendScreenName("a_invite_coworkers");
		}

		// Runs after all tabs are added, so the tab that is current (the first one added) gets the
		// selected style.
		updateTabStyles();

		filterEditText = findViewById(R.id.filter_edit_text);
		filterEditText.addTextChangedListener(filterWatcher);

		// The first of the three leading spaces is replaced by the search icon through the
		// ImageSpan over range 0 to 1; the other two pad the hint text.
		SpannableString filterSearchText = new SpannableString("   " + getString(R.string.quick_find));
		Drawable filterSearchIcon = ContextCompat.getDrawable(_instance.get(), R.drawable.search_icon);
		double textSize = filterEditText.getTextSize();
		Double.isNaN(textSize);
		// The icon is 1.25 times the text size; for example, 40 px text gives a 50 px square icon.
		int drawSize = (int) (textSize * 1.25);
		filterSearchIcon.setBounds(0, 0, drawSize, drawSize);
		filterSearchText.setSpan(new ImageSpan(filterSearchIcon), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		filterEditText.setHint(filterSearchText);

		Log.d("SelectColleaguesScreen", "onCreate() END");
	}

	private void updateTabStyles()
	{
		// Every tab is first reset to the unselected look, then only the current tab is
		// highlighted.
		for(int i = 0; i < tabWidget.getChildCount(); i++)
		{
			View view = tabWidget.getChildAt(i);
			view.findViewById(R.id.tabSelectedDivider).setVisibility(View.GONE);
			view.findViewById(R.id.tabDivider).setVisibility(View.VISIBLE);
			((TextView) view.findViewById(R.id.tabLabel)).setTextColor(ContextCompat.getColor(_instance.get(), R.color.black));
		}

		View currentTab = tabHost.getCurrentTabView();
		currentTab.findViewById(R.id.tabSelectedDivider).setVisibility(View.VISIBLE);
		currentTab.findViewById(R.id.tabDivider).setVisibility(View.GONE);
		((TextView) currentTab.findViewById(R.id.tabLabel)).setTextColor(ContextCompat.getColor(_instance.get(), R.color.home_text_color));
	}

	/**
	 * Callers clear tempSelection before calling this.
	 */
	private void handleBackKey()
	{
		isActivityPerformed = true;
		finish();
		UiUtility.endActivityTransition(_instance.get());
	}

	@Override
	public void onClick(final View view)
	{
		switch (view.getId()) {
			case R.id.activity_title_logo:
			case R.id.app_header_logo:
			{
				// Leaving through the logo discards the selection without setting a result.
				MAColleaguesCache.getInstance().tempSelection.clear();
				handleBackKey();
			}
			break;

			case R.id.action_btn:
			case R.id.image_action_btn:
			{
				// Only a tag of R.string.done or R.drawable.done returns a result; any other
				// action button does nothing here.
				final int tag = Utility.getViewTag(view);
				if ((tag == R.string.done) || (tag == R.drawable.done)) {
					// The ids must be read before tempSelection is cleared below, since they come
					// from it.
					ArrayList ids = getSelectedColleagueIds();
					final Intent returnIntent = new Intent();
					returnIntent.putStringArrayListExtra("data", ids);
					setResult(RESULT_OK, returnIntent);
					isActivityPerformed = true;
					MAColleaguesCache.getInstance().tempSelection.clear();
					finish();
				}
			}
			break;
		}
	}

	/**
	 * Walks the values of tempSelection, skips nulls, adds any user not yet in the colleagues
	 * cache so the returned ids can be resolved later, and collects each id. An empty selection
	 * gives an empty list, and the order follows the map's iteration order.
	 */
	public ArrayList getSelectedColleagueIds()
	{
		final Collection colleagues = MAColleaguesCache.getInstance().tempSelection.values();
		final Iterator itr = colleagues.iterator();

		if(selectedColleagueIds != null) {
			selectedColleagueIds.clear();
		} else {
			selectedColleagueIds = new ArrayList();
		}

		while (itr.hasNext()) {
			final EngageUser  engageUser = (EngageUser)itr.next();
			if (engageUser != null) {
				if (MAColleaguesCache.getInstance().getColleague(engageUser.id) == null) {
					MAColleaguesCache.getInstance().addColleague(engageUser);
				}
				if(selectedColleagueIds != null) {
					selectedColleagueIds.add(engageUser.id);
				}
			}
		}
		return selectedColleagueIds;
	}

	/**
	 * Inflates without attaching to tabWidget so the tab host can add the view itself. The icon is
	 * tinted with the theme color except on app type 6.
	 */
	private View createTabView(final int textId, final int imageId)
	{
		final View view = inflater.inflate(R.layout.ma_tab_layout, tabWidget, false);
		view.setLayoutParams(tabLayoutParams);
		final TextView label = view.findViewById(R.id.tabLabel);
		label.setText(textId);
		ImageView icon = view.findViewById(R.id.tabIcon);
		icon.setImageResource(imageId);
		if(EngageApp.getAppType() != 6)
			icon.setColorFilter(ContextCompat.getColor(_instance.get(), R.color.theme_color));
		return view;
	}

	/**
	 * Only afterTextChanged acts; it fires once per edit.
	 */
	private final TextWatcher filterWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
			// Abstract Method of TextWatcher Interface.
		}

		@Override
		public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
			// Abstract Method of TextWatcher Interface.
		}

		@Override
		public void afterTextChanged(final Editable s) {
			filterText = filterEditText.getText().toString();
			// Finds the visible tab's fragment by tag and refreshes whichever list type it is; a
			// null or other fragment is ignored.
			Fragment fragment = getSupportFragmentManager().findFragmentByTag(tabHost.getCurrentTabTag());
			if(fragment instanceof MASelectDomainColleaguesListScreen){
				((MASelectDomainColleaguesListScreen)fragment).refreshColleaguesView();
			} else if(fragment instanceof MASelectGoogleColleaguesListScreen){
				((MASelectGoogleColleaguesListScreen)fragment).refreshColleaguesView();
			}else if(fragment instanceof MASelectLinkedinColleaguesListScreen){
				((MASelectLinkedinColleaguesListScreen)fragment).refreshColleaguesView();
			}else if(fragment instanceof MASelectAddressbookColleaguesListScreen){
				((MASelectAddressbookColleaguesListScreen)fragment).refreshColleaguesView();
			}
		}
	};

	@Override
	protected void onResume() {

		Log.d("SelectColleaguesScreen", "onResume() BEGIN");
		// Cleared before super.onResume.
		setParentOnPauseCalled(false);
		super.onResume();

		if (userIds != null) {
			selectedCount = MAColleaguesCache.getInstance().tempSelection.size();
		}
		updateHeaderBarNameWithCount();

		Log.d("SelectColleaguesScreen", "onResume() END");
	}

	@Override
	public void onTabChanged(final String tabId)
	{
		updateTabStyles();
		updateHeaderBarNameWithCount();
	}

	/**
	 * Rebuilds the title from the current selection size. With three users selected, the
	 * colleagues string is followed by " (3)"; with none, no suffix is added. The done action is
	 * then re-added on every call.
	 */
	public void updateHeaderBarNameWithCount() {

		selectedCount = MAColleaguesCache.getInstance().tempSelection.size();
		String appName = getString(R.string.str_colleagues);
		if (selectedCount > 0) {
			appName = appName +" ("+ selectedCount +")";
		}

		if(EngageApp.getAppType() == 6) {
			Utility.setOCHeaderBar(toolBar, appName, (AppCompatActivity) _instance.get());
		} else {
			toolBar.removeAllActionViews();
			toolBar.setActivityName(appName, (AppCompatActivity) _instance.get(), true);
			toolBar.setTitleTextColor(R.color.header_bar_title_txt_color);
			toolBar.setTitleToCentre();
		}

		// The done action is registered with R.drawable.done, which is one of the two tags onClick
		// accepts.
		toolBar.setTextAwesomeButtonAction(R.drawable.done, R.string.far_fa_check, _instance.get());
		if(EngageApp.getAppType() != 6) {
			toolBar.getActionBtnTextByTag(R.drawable.done).setTextColor(ContextCompat.getColor(_instance.get(), R.color.theme_color));
		}
	}

	/**
	 * Never returns null: gives an empty string when the tab host has no current tag.
	 */
	public String getCurrentTabTag(){
		return tabHost.getCurrentTabTag() != null ? tabHost.getCurrentTabTag() : "";
	}

	@Override
	protected void onPause() {
		setParentOnPauseCalled(true);
		super.onPause();
	}

	@Override
	protected void onStart() {
		Log.d("SelectColleaguesScreen", "onStart() BEGIN");
		super.onStart();
		Log.d("SelectColleaguesScreen", "onStart() END");
	}

	@Override
	protected void onStop() {
		Log.d("SelectColleaguesScreen", "onStop() BEGIN");
		super.onStop();
		Log.d("SelectColleaguesScreen", "onStop() END");
	}

	@Override
	protected void onDestroy() {
		Log.d("SelectColleaguesScreen", "onDestroy() BEGIN");
		super.onDestroy();

		toolBar = null;
		tabHost = null;
		userIds = null;
		selectedColleagueIds = null;
		inflater = null;
		tabWidget = null;
		filterEditText = null;
		tabLayoutParams = null;

		Log.d("SelectColleaguesScreen", "onDestroy() END");
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Back discards the selection and finishes without setting a result; the key is consumed.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			MAColleaguesCache.getInstance().tempSelection.clear();
			handleBackKey();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar home button behaves like the back key.
		if (item.getItemId() == android.R.id.home) {
			MAColleaguesCache.getInstance().tempSelection.clear();
			handleBackKey();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public MResponse cacheModified(final MTransaction transaction) {
		Log.d("SelectColleaguesScreen", "cacheModified() - BEGIN" + transaction.requestType);
		MResponse mResponse = super.cacheModified(transaction);
		if (getSupportFragmentManager() != null && tabHost != null && !mResponse.isHandled) {
			Fragment fragment = getSupportFragmentManager().findFragmentByTag(tabHost.getCurrentTabTag());
			if (fragment != null) {
				if (fragment instanceof MASelectDomainColleaguesListScreen) {
					((MASelectDomainColleaguesListScreen) fragment).cacheModified(transaction);
				}
			}
		}
		Log.d("SelectColleaguesScreen", "cacheModified() - END");
		return mResponse;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		Log.d("SelectColleaguesScreen", "onActivityResult() BEGIN");
		super.onActivityResult(requestCode, resultCode, data);
		SharedPreferences settingsPreference = getSharedPreferences(Constants.SETTINGS_SHARED_PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = settingsPreference.edit();

		// Request 100 records the Gmail consent. On success, the import runs on a background
		// thread holding Cache.lock, so it does not interleave with other code synchronized on
		// that lock.
		if (requestCode == 100) {
			if (resultCode == Activity.RESULT_OK) {
				gmailContactsSelected = true;
				(new Thread() {
					public void run() {
						Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
						synchronized (Cache.lock) {
							MAColleaguesCache.getInstance().addThirdPartyGoogleColleaguesToDB();
						}
					}
				}).start();
			} else {
				gmailContactsSelected = false;
			}
			prefEditor.putBoolean("gmail_contacts_pref_key", gmailContactsSelected);
			// commit writes synchronously, so the preference is saved before this method goes on.
			prefEditor.commit();

		} else if (requestCode == 101) {

			if (resultCode == Activity.RESULT_OK) {
				linkedinContactsSelected = true;
				(new Thread() {
					public void run() {
						Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
						synchronized (Cache.lock) {
							MAColleaguesCache.getInstance().addThirdPartyLinkedinColleaguesToDB();
						}
					}
				}).start();
			} else {
				linkedinContactsSelected = false;
			}
			prefEditor.putBoolean("linkedin_contacts_pref_key", linkedinContactsSelected);
			prefEditor.commit();
		}

		//Set Colleagues in Google and Linkedin Tab
		if (tabHost.getCurrentTabTag() != null) {
			Fragment currentFragment = getSupportFragmentManager().findFragmentByTag(tabHost.getCurrentTabTag());

			if (currentFragment instanceof MASelectGoogleColleaguesListScreen) {
				((MASelectGoogleColleaguesListScreen) currentFragment).setColleaguesView();
			} else if (currentFragment instanceof MASelectLinkedinColleaguesListScreen) {
				((MASelectLinkedinColleaguesListScreen) currentFragment).setColleaguesView();
			}
		}

		isActivityPerformed = true;

		Log.d("SelectColleaguesScreen", "onActivityResult() END");

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// For request 1000, only the first permission is checked. If it was not granted and no
		// rationale should be shown, a dialog pointing to the system settings is opened.
		if(requestCode == 1000) {
			if(permissions.length > 0) {
				if(!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])){
					if (ContextCompat.checkSelfPermission(this, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
						PermissionUtil.showPermissionDialogSetting((BaseActivity) _instance.get(), permissions[0], false);
					}
				}
			}
		}
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
