/*
 * Shows an idea screen with two pager tabs, an idea box and a campaign list, either on its own or
 * inside a project when a non-empty projectId extra is present. onCreate picks the layout from the
 * intent extras, builds the tab adapter and reopens the tab saved under "idea_filter", except in a
 * project, which opens the idea tab. Cache responses, pushes, UI-stale signals and count updates
 * become handler messages. handleUI either refreshes the header's what's-new icon or passes the
 * message to the visible fragment. The push notifier is registered in onResume and removed in
 * onStop, the IM listener is cleared in onPause, and the feed count listener is added in onStart
 * and removed in onStop.
 */
package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.R;
import com.ms.engage.callback.IGotIMPushCallback;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.callback.IUpdateFeedCountListener;
import com.ms.engage.communication.PushService;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.OnComposeActionTouch;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.menudrawer.MenuDrawer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class IdeaListView extends ProjectBaseActivity implements IUpdateFeedCountListener,IPushNotifier, OnComposeActionTouch {

	/**
	 * Pager index of the idea box tab; it is the default tab and the tab forced for project views.
	 */
	public static final int IDEAS = 0;
	/**
	 * Set by makeActivityPerfromed and cleared in onResume and onServiceStartCompleted; onPause
	 * only updates isActivityPerformed from the parent while this is false.
	 */
	public boolean isKeyPressed = false;
	public Project project;
	/**
	 * Tab index read from the "idea_filter" preference and passed to the pager in onCreate.
	 */
	protected int currentHeader = 0;
    private ViewPager viewPager;
	/**
	 * Weak reference to this activity, set in onCreate; every later cast to Context, listener or
	 * AppCompatActivity goes through it.
	 */
	private WeakReference activityRef5;

    public String projectId;
	/**
	 * Taken from the FROM_LINK extra; only when true may the project fall back to
	 * MATeamsCache.tempProject.
	 */
	private boolean fromLink2;
	public MAToolBar headerBar;
	IdeaTabAdapter  pagerAdapter;
	/**
	 * True when onCreate got a non-empty projectId extra; the compose button is then shown without
	 * a touch listener.
	 */
	private boolean hasProjectExtra;
	/**
	 * Filled by updateUniversalComposeOptions and handed to the compose dialog when the compose
	 * button is released.
	 */
	private ArrayList composeOptions;

    @Override
    public void UIStale(int UIId){
		// UI id 60 sends what 2 with arg1 -130; because arg1 is not -133, handleUI passes it to
		// the visible tab fragment.
		if(UIId == 60){
			Message msg = mHandler.obtainMessage(2, -130, 3);
			mHandler.sendMessage(msg);
		}
	}

	@NonNull
	@Override
	public MResponse cacheModified(@NonNull MTransaction respObj) {
		// The raw response map is read before the base class handles the transaction and is sent
		// on as the message payload.
		final HashMap _mapResponse = respObj.mResponse.response;
		MResponse response = super.cacheModified(respObj);
		int requestType = respObj.requestType;
		// Only responses the base class left unhandled reach the handler: errors as arg1 4 with
		// the error string, and successes for request types 357, 363, 404 and 405 as arg1 3 with
		// the map; other successful types are dropped.
		if (!response.isHandled) {
			if (response.isError){
				final Message msg = mHandler.obtainMessage(1, 4, requestType, response.errorString);
				mHandler.sendMessage(msg);
			} else {
				switch (requestType) {
					case 357:
                        Message msg = null;
                        msg = mHandler.obtainMessage(1, 3, requestType, _mapResponse);
                        mHandler.sendMessage(msg);
						break;
					case 363:
						msg = mHandler.obtainMessage(1, 3, requestType, _mapResponse);
						mHandler.sendMessage(msg);
						break;
					case 404:
						msg = mHandler.obtainMessage(1, 3, requestType, _mapResponse);
						mHandler.sendMessage(msg);
						break;
					case 405:
						msg = mHandler.obtainMessage(1, 3, requestType, _mapResponse);
						mHandler.sendMessage(msg);
						break;
				}
			}
		}
		return response;
	}

	@Override
	public void gotPush(@NonNull final HashMap response) {
		Log.w("IdeaListView", "gotPush - begin -" + response);
		// Only push types 1, 3 and 5 refresh the notification list; any other type, or a map
		// without "pushType", is ignored.
		if (response != null && response.size()>0 && response.containsKey("pushType")){
			int pushTypeValue = (int) response.get("pushType");
			switch (pushTypeValue){
				case 1:
				case 3:
				case 5:
					updateNotificationList(pushTypeValue);
					break;
			}
		}
	}

	@Override
	public void updateCounts() {
		// The -133 marker asks handleUI for a count refresh of the header icon.
		final Message msg = mHandler.obtainMessage(2, -133, -133);
		mHandler.sendMessage(msg);
	}

	@Override
	public void updateWhatsNewChats() {

	}

	@Override
	public void handleUI(@NonNull Message msg) {
		// The icon is refreshed only outside a project; with a projectId, even a -133 message goes
		// to the fragment branch below.
		if (msg.arg1 == -133 && projectId == null){
			if(this.headerBar != null){
				this.headerBar.setWhatsNewIcon((View.OnClickListener) activityRef5.get(),Cache.feedUnreadCount, MAConversationCache.getInstance().convUnreadCount);
			}
		} else {
			if(getSupportFragmentManager() != null && pagerAdapter != null){
				// getItem returns the instance kept by instantiateItem, so the message reaches the
				// live fragment. Messages are dropped while it is not visible. Any fragment that
				// is not an IdeaListFragment is cast to IdeaCampaignListFragment, because the
				// adapter holds only those two.
				Fragment mCurrentFragment = pagerAdapter.getItem(viewPager.getCurrentItem());
				if(mCurrentFragment != null && mCurrentFragment.isVisible()){
					if(mCurrentFragment instanceof IdeaListFragment){
						((IdeaListFragment)mCurrentFragment).handleUI(msg);
					}else {
						((IdeaCampaignListFragment)mCurrentFragment).handleUI(msg);
					}
				}
			}
		}
	}

	/**
	 * Gives the fragments access to the base class UI handling, which the handleUI override never
	 * calls.
	 */
	public void superHandleUI(@NonNull Message msg){
		super.handleUI(msg);
	}

	@Override
	public void hideComposeBtn() {
		// Only alpha changes, so the button keeps its layout space and still receives touches.
		findViewById(R.id.compose_btn).setAlpha(0F);
	}

	@Override
	public void showComposeBtn() {
		findViewById(R.id.compose_btn).setAlpha(1F);
	}

	/**
	 * Marks the screen as left on purpose. When it is embedded, the flag is also set on the
	 * parent, which must be a ProjectDetailsView for the cast to succeed.
	 */
	public void makeActivityPerfromed() {
		isKeyPressed = true;
		isActivityPerformed = true;
		if(getParent() != null){
			ProjectDetailsView parent = (ProjectDetailsView) getParent();
			parent.isActivityPerformed = true;
		}
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		if(id == R.id.image_action_btn){
			// The action button's tag holds the drawable id it shows. The add icon opens
			// ShareScreen with the post-an-idea filter and, in a project, its projectId. The menu
			// logo toggles the drawer.
			int imageResourceId = (int) v.getTag();
			if(imageResourceId == R.drawable.action_add){
				Intent shareScreen = new Intent((Context) activityRef5.get(), ShareScreen.class);
				shareScreen.putExtra("FILTER_STRING",getString(R.string.post_an_idea));
				if (projectId != null && !projectId.isEmpty()) {
					shareScreen.putExtra("projectId",projectId);
				}
				makeActivityPerfromed();
				startActivity(shareScreen);
			} else if(imageResourceId == R.drawable.main_menu_logo){
				toggleDrawerLayoutNew();
			}
		}else if(id == R.id.sort_action) {
			Log.e("IdeaListView", "sort ideas");
		}
		else{
			super.onClick(v);
		}
	}



	@Override
	protected void onCreate(@NonNull Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityRef5 = new WeakReference(this);
		Intent _oIntent = getIntent();
		Log.d("IdeaListView", "onCreate:");
		// Without a running push service, only the pending intent is handled and no pager is
		// built.
		if(PushService.getPushService() != null){
			// A non-empty projectId gets the project drawer layout. Otherwise bottom navigation or
			// a side-navigation launch gets the menu drawer, and anything else gets the plain
			// layout.
			if(_oIntent != null && _oIntent.getExtras() != null && _oIntent.getExtras().getString("projectId") != null
					&& !_oIntent.getExtras().getString("projectId").isEmpty()){
				super.setProjectMenuDrawer(R.layout.idea_view_navigation, true);
				hasProjectExtra = true;
			}else{
				if(BaseActivity.isBottomNavigationOn || getIntent().hasExtra("from_side_navigation")){
					super.setMenuDrawer(R.layout.idea_view);
				}else{
					setContentView(R.layout.idea_view);
				}
			}
			final Bundle extras = _oIntent.getExtras();
			if (extras != null)   {
				openScreenFromPendingIntent(_oIntent);
				projectId = extras.getString("projectId");
				if (extras.containsKey("FROM_LINK")) {
					fromLink2 = extras.getBoolean("FROM_LINK");
				}

				// A project missing from the cache is replaced by the temporary project only for
				// link launches; otherwise it stays null.
				project = MATeamsCache.getProject(projectId);

				if (project == null && fromLink2) {
					project = MATeamsCache.tempProject;
				}
			} else {
				makeActivityPerfromed();
				finish();
			}
			readIntent();
			updateUniversalComposeOptions();
			viewPager = (ViewPager) findViewById(R.id.viewpager);
			// A limit of 2 keeps both tabs' fragments alive when the user switches between them.
			viewPager.setOffscreenPageLimit(2);
			TabLayout tabLayout = (TabLayout)findViewById(R.id.tabs);
			tabLayout.setupWithViewPager(viewPager);
			pagerAdapter = new IdeaTabAdapter(getSupportFragmentManager());
			Bundle bundle;
			Fragment fragment;
			// Both fragments receive the same empty Bundle.
			bundle = new Bundle();
			fragment = new IdeaListFragment();
			fragment.setArguments(bundle);
			// Tab order matters: index 0 is IDEAS and index 1 is campaigns, and "idea_filter"
			// stores this index.
			pagerAdapter.addFragment(fragment, getString(R.string.str_idea_box));

			fragment = new IdeaCampaignListFragment();
			fragment.setArguments(bundle);
			pagerAdapter.addFragment(fragment, getString(R.string.str_campaigns));

			viewPager.setAdapter(pagerAdapter);
			viewPager.addOnPageChangeListener(new IdeaListPageChangeListener(this));

			SharedPreferences prefs = PulsePreferencesUtility.INSTANCE.get((Context) activityRef5.get());
			currentHeader = prefs.getInt("idea_filter", IDEAS);

			if (projectId != null && !projectId.isEmpty()){
				currentHeader = IDEAS;
			}

			// For example, a saved value of 1 opens campaigns, but any project launch opens index
			// 0.
			viewPager.setCurrentItem(currentHeader);

			View compose_btn = findViewById(R.id.compose_btn);
			// These settings run after updateUniversalComposeOptions, so they decide the button's
			// final visibility. Only side-navigation launches attach the touch handler that opens
			// the compose dialog.
			if(getIntent().hasExtra("from_side_navigation")){
				compose_btn.setVisibility(View.VISIBLE);
				compose_btn.setOnTouchListener((View.OnTouchListener) activityRef5.get());
			}else if(hasProjectExtra){
				compose_btn.setVisibility(View.VISIBLE);
			}else {
				compose_btn.setVisibility(View.GONE);
			}

		} else {
			openScreenFromPendingIntent(_oIntent);
			return;
		}
	}

	/**
	 * Keeps fragments and titles in two parallel lists indexed by tab position; addFragment must
	 * be called before setAdapter. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the selected
	 * tab is resumed.
	 */
	class IdeaTabAdapter extends FragmentPagerAdapter {
		private final List fragments = new ArrayList();
		private final List titles = new ArrayList();

		IdeaTabAdapter(FragmentManager mFragmentManager) {
			super(mFragmentManager,BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
		}

		void addFragment(Fragment fragment, String title) {
			fragments.add(fragment);
			titles.add(title);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			return (Fragment) fragments.get(position);
		}

		@NonNull
		@Override
		public Object instantiateItem(@NonNull ViewGroup container, int position) {
			// The FragmentManager may return a fragment it restored instead of the one added.
			// Storing it keeps getItem, handleUI and refreshView working on the attached instance.
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			fragments.set(position, fragment);
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return (CharSequence) titles.get(position);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode,@NonNull KeyEvent event) {
		// An embedded screen first forwards Back to its parent. Then, for drawer states other than
		// 8 and 4, the screen finishes; in those two states only the drawer closes.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if (getParent() != null) {
				getParent().onKeyDown(keyCode, event);
			}
			if (mMenuDrawer != null) {
				int drawerState = mMenuDrawer.getDrawerState();
				if (drawerState != 8 && drawerState != 4) {
					PulsePreferencesUtility prefsUtility = PulsePreferencesUtility.INSTANCE;
					SharedPreferences defaultPrefs = prefsUtility.get((Context) activityRef5.get());
					String defaultDomain = defaultPrefs.getString("domain_landing_page", "D");
					// Unless the saved landing page is "IDEA" (ignoring case), the menu selection
					// is reset to the stored landing index. Outside a project the current tab is
					// also saved, and the exit is marked as performed.
					if (!defaultDomain.equalsIgnoreCase("IDEA")) {
						int defaultPos = defaultPrefs.getInt("landing_page_index", Constants.DEFAULT_MODEL_POSITION);
						MenuDrawer.setSelectedIndex(defaultPos);
						Utility.setActiveScreenPosition((Context) activityRef5.get(), defaultPos);
						if (pagerAdapter != null && projectId == null) {
                            SharedPreferences.Editor editor = prefsUtility.get((Context) activityRef5.get()).edit();
							editor.putInt("idea_filter", viewPager.getCurrentItem());
							editor.apply();
                        }
						makeActivityPerfromed();
					}
					finish();
					return true;
				} else {
					mMenuDrawer.closeMenu();
					return true;
				}
			}

		}
		return super.onKeyDown(keyCode, event);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(@NonNull View v, @NonNull MotionEvent event) {
		int id = v.getId();
		if(id == R.id.compose_btn){
			// Pressing shrinks the button to half size at full alpha. Release or cancel restores
			// the size at alpha 0.5, and only release opens the compose dialog. Every event
			// returns true, so the view consumes the whole gesture.
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					v.animate().scaleX(0.5f).scaleY(0.5f).alpha(1.0f);
					break;
				case MotionEvent.ACTION_UP:
					v.animate().scaleX(1.0f).scaleY(1.0f).alpha(0.5f);
					if(v.getId() == R.id.compose_btn){
						Utility.openComposeDialog((Activity) activityRef5.get(), composeOptions).show();
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					v.animate().scaleX(1.0f).scaleY(1.0f).alpha(0.5f);
					break;
			}
		}else{
			super.onTouch(v,event);
		}
		return true;
	}

	@Override
	public void onMoreClick() {
		String title = "Ideas";
		// Builds the options with the flag true, while updateUniversalComposeOptions uses false
		// for the compose button's list.
		String[] shareContentArray = Utility.getAppsRelatedShareActions((Context) activityRef5.get(),title, true);
		ArrayList shareContent;
		shareContent = new ArrayList<>(Arrays.asList(shareContentArray));
		Utility.openComposeDialog((Activity) activityRef5.get(), shareContent).show();
	}

	@Override
	public boolean onOptionsItemSelected(@NonNull MenuItem item) {
		// Home defers to the base class outside a project and finishes the screen inside one.
		// Every item returns true, so other items never reach the base handler.
		if (item.getItemId() ==   android.R.id.home) {
			makeActivityPerfromed();
			if(projectId == null) {
				return super.onOptionsItemSelected(item);
			} else {
				finish();
			}
		}
		return true;
	}

	@Override
	protected void onResume() {
		isKeyPressed = false;
		super.onResume();
		PushService mPushService = PushService.getPushService();
		if (mPushService != null) {
			mPushService.registerPushNotifier((IPushNotifier) activityRef5.get());
			mPushService.setGotIMListener((IGotIMPushCallback) activityRef5.get());
		}
		// View intents need nothing here; search intents hide the large progress indicator.
		if(Intent.ACTION_VIEW.equals(getIntent().getAction())){}
		else if(Intent.ACTION_SEARCH.equals(getIntent().getAction())){
			View progressIndicator = findViewById(R.id.progress_large);
			progressIndicator.setVisibility(View.GONE);
		}
		Toolbar mToolBar = (Toolbar)findViewById(R.id.headerBar);
		// The header bar is rebuilt on each resume, and its old action views are cleared first.
		this.headerBar = new MAToolBar((AppCompatActivity) activityRef5.get(), mToolBar);
		headerBar.removeAllActionViews();

		if (this.projectId == null) {
			this.headerBar.setActivityName(ConfigurationCache.IdeaPluralName, (AppCompatActivity) activityRef5.get(), this.projectId != null);
			// The icon here shows Cache.allUnreadNotifyCount, while the -133 refresh in handleUI
			// shows Cache.feedUnreadCount.
			this.headerBar.setWhatsNewIcon((View.OnClickListener) activityRef5.get(), Cache.allUnreadNotifyCount, MAConversationCache.getInstance().convUnreadCount);
		} else {
			this.headerBar.setActivityName(ConfigurationCache.IdeaPluralName, (AppCompatActivity) activityRef5.get(), this.projectId != null);
		}
		// An embedded screen hides its own action bar. A standalone project view instead shows the
		// ideas title and a list button whose click reaches onClick's main_menu_logo branch.
		if(getParent() != null){
			getSupportActionBar().hide();
		}

		if(getParent() == null && projectId != null && !projectId.isEmpty()){
			this.headerBar.setActivityName(getString(R.string.str_ideas), (AppCompatActivity) activityRef5.get(), true);
			this.headerBar.setTextAwesomeButtonAction(R.drawable.main_menu_logo, R.string.far_fa_list_ul, (View.OnClickListener) activityRef5.get());
		}
		AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appBar);
		appBarLayout.setExpanded(true, true);
	}

	@Override
	protected void refreshView() {
		if(getSupportFragmentManager() != null && pagerAdapter != null){
			Fragment mCurrentFragment = pagerAdapter.getItem(viewPager.getCurrentItem());
			if(null != mCurrentFragment){
				// Calls the selected fragment's onResume directly so it reloads its data.
				mCurrentFragment.onResume();
			}
		}
		super.refreshView();
	}

	@Override
	public void onServiceStartCompleted() {
		super.onServiceStartCompleted();
		isKeyPressed = false;
	}

	@Override
	protected void onPause() {
		PushService mPushService = PushService.getPushService();
		if (mPushService != null) {
			mPushService.setGotIMListener(null);
		}
		// When embedded and not leaving through a key, isActivityPerformed becomes false if the
		// parent's onPause already ran and true otherwise.
		if (!isKeyPressed && getParent() != null) {
			ProjectDetailsView parent = (ProjectDetailsView) getParent();
			if(parent.isParentOnPauseCalled()){
				isActivityPerformed = false;
			}else{
				isActivityPerformed = true;
			}
		}
		super.onPause();
	}

	public void setJointFragment(){
		findViewById(R.id.container).setVisibility(View.VISIBLE);
		// Reveals the container and places the join fragment for the current project in it.
		attacheProjectJoinFragment(R.id.container, project);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The feed count listener is registered only while the push service is running.
		if (!PushService.isRunning) {
		} else {
			registerFeedCountListener((IUpdateFeedCountListener) activityRef5.get());
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		PushService mPushService = PushService.getPushService();
		if (mPushService != null) {
			mPushService.unRegisterPushNotifier((IPushNotifier) activityRef5.get());
			unRegisterFeedCountListener();
		}
	}

	@Override
	public void updateUniversalComposeOptions(){
		String title = "Ideas";
		String[] shareContentArray = Utility.getAppsRelatedShareActions((Context) activityRef5.get(),title, false);
		composeOptions = new ArrayList<>(Arrays.asList(shareContentArray));
		// With no share actions the compose button is hidden, although onCreate may show it again
		// afterwards.
		if(composeOptions.isEmpty()){
			findViewById(R.id.compose_btn).setVisibility(View.GONE);
		}
	}
}
