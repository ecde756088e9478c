/*
 * Hosts the greetings feed screen: onCreate sets up the drawer layout, toolbar and compose button,
 * then places one greeting feed fragment in the feed container under the tag "AllPostFragment".
 * Later cache changes (cacheModified) and UI messages (handleUI) are looked up by that tag and
 * forwarded to the fragment, which returns messages it ignores through callSuperHandleUI. The
 * activity also routes the back key by the saved landing page, opens a share dialog from the
 * compose button, and intercepts link intents raised from its own package.
 */
package com.ms.engage.ui.feed.greeting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Browser;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.R;
import com.ms.engage.callback.IGotIMPushCallback;
import com.ms.engage.callback.IUpdateFeedCountListener;
import com.ms.engage.callback.OnHeaderItemClickListener;
import com.ms.engage.communication.PushService;
import com.ms.engage.communication.LogUtils;
import com.ms.engage.ui.EngageBaseActivity;
import com.ms.engage.ui.ShareScreen;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.OnComposeActionTouch;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.LinkifyWithMangoApps;
import com.ms.engage.ui.feed.FeedListenerForBaseFragment;
import com.ms.engage.widget.MAToolBar;

import ms.imfusion.comm.ICacheModifiedListener;
import com.ms.engage.widget.menudrawer.MenuDrawer;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class GreetingActivity extends EngageBaseActivity
implements IUpdateFeedCountListener, OnHeaderItemClickListener, OnComposeActionTouch, FeedListenerForBaseFragment,
		AdapterView.OnItemClickListener {

	/**
	 * Every context, listener and activity cast in this class is taken from this reference;
	 * onStart is the one place that checks get() for null first.
	 */
	private SoftReference activityRef;
	public MAToolBar headerBar;
	/**
	 * Restored in onCreate from the "GREETING_SELECTED_POS" preference, default 0.
	 */
	public int selFilter = 0;
	/**
	 * Read from "domain_landing_page" (default "D"); the back key compares it case-insensitively
	 * with "GREETING".
	 */
	private String landingPage;
	private SharedPreferences prefs;

	/** The share actions. */
	private ArrayList shareActions = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets the content layout, so it must run before any findViewById call below.
		super.setMenuDrawer(R.layout.new_feeds_home_layout);
		activityRef = new SoftReference(this);
		
		prefs = PulsePreferencesUtility.INSTANCE.get(((Context)activityRef.get()));
		landingPage = prefs.getString("domain_landing_page", "D");
		findViewById(R.id.team_filter).setVisibility(View.GONE);
		
		Toolbar headerBarFeed = findViewById(R.id.headerBarFeed);
		headerBar =  new MAToolBar((AppCompatActivity) activityRef.get(), headerBarFeed);
		View additionalButton = findViewById(R.id.compose_btn);
		
		headerBar.setActivityName("", (AppCompatActivity) activityRef.get());
		String[] actions;
		
		selFilter = prefs.getInt("GREETING_SELECTED_POS", 0);
		
		// Must follow the MAToolBar construction above, because it clears and refills that
		// toolbar's actions.
		updatedHeaderBar();
		// Passing false here gives the compose-button list; onMoreClick asks for the same
		// "Greetings" actions with true.
		actions = Utility.getAppsRelatedShareActions((Context)activityRef.get(), "Greetings", false);
		shareActions  = new ArrayList<>(Arrays.asList(actions));
		if(shareActions.isEmpty()){
			additionalButton.setVisibility(View.GONE);
		}else{
			additionalButton.setOnTouchListener((View.OnTouchListener)activityRef.get());
		}
		showAllPostFragment();
		openScreenFromPendingIntent(getIntent());
		UiUtility.dpToPx((Context)activityRef.get(), 180.0f);
	}

	/**
	 * Reuses a fragment the manager already holds under the tag, for example after the activity is
	 * recreated, and otherwise builds a new one. The same tag is used on replace so that
	 * cacheModified and handleUI can find it again.
	 */
	private void showAllPostFragment() {

		Fragment fragment = getSupportFragmentManager().findFragmentByTag("AllPostFragment");
		if(fragment==null){
			fragment = AllGreetingFeedFragment.Companion.getInstance();
		}
		getSupportFragmentManager().beginTransaction().replace(R.id.feedContainer, fragment, "AllPostFragment").commit();
		BaseGreetingFeedFragment feedFragment = (BaseGreetingFeedFragment) fragment;
		// These flags are set directly on the instance, while the transaction above is only
		// scheduled by commit and not yet run.
		feedFragment.setGotEmpty(false);
		feedFragment.setListData(false);
	}

	@Override
	public void UIStale(int reqCode) {
		LogUtils.logMessage("UIStale: ",reqCode,"GREETING");
		// transaction codes that require the feed to be refreshed
		if(reqCode == 200
				|| reqCode == 203
				|| reqCode == 8
				|| reqCode == 202
				|| reqCode == 201
				|| reqCode == 209
				|| reqCode == 221
				|| reqCode == 68
				|| reqCode == 473
				|| reqCode == 514
				|| reqCode == 60
				|| reqCode == 216
				|| reqCode == 44
				|| reqCode == 9
				|| reqCode == 129
				|| reqCode == 331
				|| reqCode == 332
				|| reqCode == 323
				|| reqCode == 135)
		{						
			// Only the codes listed above post a message with what 1, arg1 set to the request code
			// and arg2 set to 3; any other code is ignored.
			Message msgType = mHandler.obtainMessage(1, reqCode, 3);
			mHandler.sendMessage(msgType);
		}
	}


	@Override
	public void updateCounts() {
		// Posts what 2 with both arguments set to -133.
		Message msgType = mHandler.obtainMessage(2, -133, -133);
		mHandler.sendMessage(msgType);	
	}

	@Override
	public MResponse cacheModified(MTransaction txn){
		MResponse res = super.cacheModified(txn);
		Fragment prev = null;
		if(getSupportFragmentManager()!=null){
			prev = getSupportFragmentManager().findFragmentByTag("AllPostFragment");
			if(prev != null && prev instanceof BaseGreetingFeedFragment){
				// When the tagged fragment exists, its result replaces the one from the base
				// class; otherwise the base result is returned.
				res =  ((BaseGreetingFeedFragment)prev).cacheModified(txn);
			}
		}
		return res;
	}

	@Override
	public void handleUI(Message msg) {
		Fragment prev = null;
		if(getSupportFragmentManager()!=null){
			prev = getSupportFragmentManager().findFragmentByTag("AllPostFragment");
			// Requiring isAdded drops any message that arrives while the fragment is not attached,
			// for example before the scheduled transaction has run.
			if(prev != null && prev.isAdded() && prev instanceof BaseGreetingFeedFragment){
				((BaseGreetingFeedFragment)prev).handleUI(msg);
			}
		}
	}

	// The greeting fragment hands back the messages it does not handle; they get the base
	// handling here, since handleUI above forwards everything to the fragment.
	@Override
	public void callSuperHandleUI(Message msg) {
		super.handleUI(msg);
	}

	@Override
	public ICacheModifiedListener getICacheListener() {
		return this;
	}

	@Override
	public Handler getHandler() {
		return mHandler;
	}

	@Override
	public MAToolBar getMAToolBar() {
		return headerBar;
	}

	@Override
	public void handleListFilterActions(String strVal) {
	}
	
	@Override
	public void setFilterListActions(String strVal) {
		
	}
	
	@Override
	public void handleListFilterActions(int position) {

	}


	@Override
	public void updateWhatsNewChats() {

	}

	/**
	 * Rebuilds the toolbar from scratch: removes all action views, sets the greetings label and
	 * refreshes the unread notification and conversation counts.
	 */
	protected void updatedHeaderBar(){
		headerBar.removeAllActionViews();
		headerBar.setActivityName(ConfigurationCache.GreetingsLabel, (AppCompatActivity) activityRef.get());
		headerBar.setWhatsNewIcon((View.OnClickListener)activityRef.get(), Cache.allUnreadNotifyCount, MAConversationCache.convUnreadCount);
	}


	@Override
	public void showComposeBtn() {
		// Changes alpha only, not visibility, so the button keeps its place in the layout and
		// still takes touches while it is invisible.
		findViewById(R.id.compose_btn).setAlpha(1.0f);
	}

	@Override
	public void hideComposeBtn() {
		findViewById(R.id.compose_btn).setAlpha(0.0f);
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			int drawerState = mMenuDrawer.getDrawerState();
			// 8: drawer open, 4: drawer opening
			if (drawerState == 8
					|| drawerState == 4) 
			{
				mMenuDrawer.closeMenu();
				return true;
			}

			// If greetings is not the landing page, the drawer selection and active screen are
			// reset to the saved "landing_page_index" before finishing, so the screen shown next
			// is marked as selected.
			if(!landingPage.equalsIgnoreCase("GREETING"))
			{
				int index = prefs.getInt("landing_page_index", Constants.DEFAULT_MODEL_POSITION);
				MenuDrawer.setSelectedIndex(index);
				Utility.setActiveScreenPosition((Context)activityRef.get(), index);
				isActivityPerformed = true;
			}
			finish();
			return true;

		}

		else	if (keyCode == KeyEvent.KEYCODE_HOME)
		{
			// Exits directly only when showExitDialog returns false; in both cases the event still
			// goes on to the base class.
			if(!showExitDialog())
			{
				exitApp();
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStart() {

		super.onStart();
		if((Context)activityRef.get() != null && mMenuDrawer != null){
			
			// Saves 1 as the last active screen each time the activity starts.
			PulsePreferencesUtility.INSTANCE.get(((Context)activityRef.get())).edit().putInt("last_active_screen", 1).apply();
			final int drawerState = mMenuDrawer.getDrawerState();
			// 8: drawer open, 4: drawer opening
			if (drawerState == 8
					|| drawerState == 4) 
			{
				mMenuDrawer.closeMenu();
			}
			if(PushService.isRunning)
			{
				PushService pushService = PushService.getPushService();
				if(pushService!=null)
				{
					// Registers this activity for instant-message pushes, but only while the push
					// service is running and its instance is available.
					pushService.setGotIMListener((IGotIMPushCallback) activityRef.get());
				}
			}	
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the registration in onResume, so count updates arrive only while the screen
		// is in the foreground.
		unRegisterFeedCountListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerFeedCountListener((IUpdateFeedCountListener) activityRef.get());		
	}

	@Override
	public void startActivity(Intent intent) {
		
		boolean handled = false;
		if (TextUtils.equals(intent.getAction(), Intent.ACTION_VIEW)){
			
			final String appId = intent.getStringExtra(Browser.EXTRA_APPLICATION_ID);
			
			// Text links clicked in a view send ACTION_VIEW carrying the sending app's package as
			// EXTRA_APPLICATION_ID; only links from this app go to the in-app link handler, and
			// any link it cannot handle falls through to the normal start.
			if(TextUtils.equals(getApplicationContext().getPackageName(), appId)){
				
				LinkifyWithMangoApps handler = new LinkifyWithMangoApps((Context) activityRef.get(), intent);
				handled  = handler.handleLinkifyText();
				if(handled) isActivityPerformed = true;
			}
		}
		
		if (!handled){
			
			super.startActivity(intent);

		}
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent ev) {
		final int action = ev.getAction();
		int actionId = view.getId();
		// On the compose button, a press shrinks it to half size at full alpha, and a cancel or
		// release restores full size at alpha 0.5; only a release opens the share dialog. Touches
		// on other views go to the base class, and true is returned for every view.
		if(actionId == R.id.compose_btn){
			switch (action) {
			
			case MotionEvent.ACTION_DOWN: {
				view.animate().scaleX(0.5f).scaleY(0.5f).alpha(1f);
				break;
			}
			
			case MotionEvent.ACTION_CANCEL:{
				view.animate().scaleX(1f).scaleY(1f).alpha(0.5f);
				break;
			}
			
			case MotionEvent.ACTION_UP: {
				view.animate().scaleX(1f).scaleY(1f).alpha(0.5f);
				actionId = view.getId();
				if(actionId == R.id.compose_btn){
					Utility.openComposeDialog((Activity) activityRef.get(), shareActions).show();
					view.performClick();
				}
			}
			}
		}
		else
			super.onTouch(view, ev);
		return true;
	}

	@Override
	public void onMoreClick() {
		final String actions[] = Utility.getAppsRelatedShareActions((Context)activityRef.get(), "Greetings", true);
		Utility.openComposeDialog((Activity) activityRef.get(), new ArrayList<String>(Arrays.asList(actions))).show();
	}

	@Override
	public void onClick(View view) {
		
		int id = view.getId();
		if(id == R.id.image_action_btn){
			
			// The tag holds the drawable id of the toolbar action button, so only the "add"
			// variant opens ShareScreen filtered to greetings.
			if((Integer) view.getTag() == R.drawable.action_add){
				
				Intent share = new Intent((Context) activityRef.get(), ShareScreen.class);
				share.putExtra("FILTER_STRING", getString(R.string.str_greeting));
				isActivityPerformed = true;
				startActivity(share);
			}

		}else{

			super.onClick(view);
		}
	}
}
