/*
 * Hosts a team's feed wall as a tabbed pager. Its tabs come from a stored order, filtered by
 * configuration flags and server-version checks. The screen runs either on its own with its own
 * toolbar and drawer, or inside a ProjectDetailsView parent whose header bar it borrows. Network
 * results, stale-UI signals and push notifications reach the activity first; messages with what 1
 * or 2 and unhandled cache responses then go to the visible pager fragment, found through the
 * pager's fragment tag. Push delivery is registered in onResume and removed in onStop.
 */
package com.ms.engage.ui.feed.team;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.R;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.callback.OnHeaderItemClickListener;
import com.ms.engage.communication.PushService;
import com.ms.engage.ui.ProgressDialogHandler;
import com.ms.engage.ui.ProjectBaseActivity;
import com.ms.engage.ui.ProjectDetailsView;
import com.ms.engage.ui.ShareScreen;
import com.ms.engage.ui.TeamActivitiesFragment;
import com.ms.engage.ui.feed.BaseFeedsListFragment;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.OnComposeActionTouch;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.LinkifyWithMangoApps;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.NonSwipeableViewPager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MModel;

public class ProjectWallScreen extends ProjectBaseActivity implements IPushNotifier, DialogInterface.OnCancelListener, OnHeaderItemClickListener, OnComposeActionTouch
{

	public Project project;
	public String projectId = "";
	/**
	 * Weak reference to this activity; each use casts it to whatever the call needs, such as
	 * Context, AppCompatActivity or IPushNotifier.
	 */
	private WeakReference activityRef11;
	/**
	 * Pixel height of the system status bar, left at 0 when the platform dimen resource is not
	 * found.
	 */
	public int statusBarHeight;
	public MAToolBar headerBar;
	/**
	 * Read from the showHeader extra; when false, onOptionsItemSelected leaves the home button to
	 * the base class.
	 */
	private boolean showHeader = true;	
	/**
	 * Set from the FROM_LINK extra; lets onCreate fall back to MATeamsCache.tempProject when the
	 * id is not in the cache.
	 */
	private boolean fromLink4 = false;
	private TabLayout tabLayout;
	private NonSwipeableViewPager viewPager;
	private FeedPagerAdapter pagerAdapter;
	/**
	 * Key of the filter last applied through handleListFilterActions; it is compared first, so
	 * choosing the same filter again does nothing.
	 */
	String currentFilter = "PRIMARY_NEWS_FEED";


	/**
	 * Used as tab index 0 in moveToNext.
	 */
	public static final int NO_VALUE = 0;
	/**
	 * Set by makeActivityPerfromed and cleared in onResume; while it is set, onPause skips its
	 * parent check.
	 */
	public boolean isKeyPressed = false;
	
	/**
	 * Uses alpha rather than visibility, so the hidden button keeps its place in the layout and
	 * can still receive touches.
	 */
	@Override
	public void hideComposeBtn() {
        findViewById(R.id.compose_btn).setAlpha(0.0f);
    }

	@Override
    public void showComposeBtn() {
        findViewById(R.id.compose_btn).setAlpha(1.0f);
    }

	/**
	 * Moves to the second tab only when at least two tabs exist. getItem builds a new fragment for
	 * tab 0 here, so the check passes whenever that tab's key is one the adapter knows.
	 */
	public void moveToNext()
	{
		if (pagerAdapter.getCount() > 1
				&& pagerAdapter.getItem(NO_VALUE) != null)
        {
			viewPager.setCurrentItem(1);
        }
	}
	
	@Override
	public void handleListFilterActions(int Value)
	{
		
	}

	/**
	 * Maps a localised filter label to a filter key; any label other than primary, secondary or
	 * mentions selects PINNED_FEEDS. The header and fragment are refreshed only when the key
	 * changes: picking the primary label while already on PRIMARY_NEWS_FEED does nothing.
	 */
	@Override
	public void handleListFilterActions(String Value)
	{
				
		if (Value.equals(getString(R.string.str_primary)))
		{
			if (!currentFilter.equals("PRIMARY_NEWS_FEED"))
			{
				currentFilter = "PRIMARY_NEWS_FEED";
				updateHeaderBar();
				switchFragment();
			}
		}
		else if (Value.equals(getString(R.string.str_secondary)))
		{			
			if (!currentFilter.equals("SECONDARY_NEWS_FEED"))
			{
				currentFilter = "SECONDARY_NEWS_FEED";
				updateHeaderBar();
				switchFragment();
			}
		}
		else if (Value.equals(getString(R.string.str_my_mentioned)))
		{
			if (!currentFilter.equals("MENTIONS"))
			{
				currentFilter = "MENTIONS";
				updateHeaderBar();
				switchFragment();
			}
		}
		else			
		{
			if (!currentFilter.equals("PINNED_FEEDS"))
			{
				currentFilter = "PINNED_FEEDS";
				updateHeaderBar();
				switchFragment();
			}		
		}
	}
	
		
	/**
	 * Builds a fresh fragment for currentFilter and replaces the content of feedContainer with it,
	 * tagged by the filter key. PINNED_FEEDS is used only when Utility.isServerVersion13_1 is
	 * true. Otherwise, as with an unknown key, frag stays null and the container is left as it
	 * was.
	 */
	private void switchFragment()  
	{
		String tag = null;
		Fragment frag = null;
		if (currentFilter.equals("PRIMARY_NEWS_FEED"))
		{
			frag = new ProjectWallPrimaryFragment();
			updateHeaderBar();
			tag = "PRIMARY_NEWS_FEED";
		}
		else if (currentFilter.equals("SECONDARY_NEWS_FEED"))
		{
			frag = new ProjectWallSecondaryFragment();
			updateHeaderBar();
			tag = "SECONDARY_NEWS_FEED";					
		}
		else if (currentFilter.equals("MENTIONS"))
		{
			frag = new ProjectWallMentionsFragment();
			updateHeaderBar();
			tag = "MENTIONS";							
		}
		else if (Utility.isServerVersion13_1((Context) activityRef11.get())
				&& currentFilter.equals("PINNED_FEEDS"))
		{
			frag = new ProjectWallPinnedFragment();
			updateHeaderBar();
			tag = "PINNED_FEEDS";			
		} else if (currentFilter.equals("MY_FEEDS")) {
			frag = new ProjectWallMyFeedsFragment();
			updateHeaderBar();
			tag = "MY_FEEDS";
		}else if (currentFilter.equals("UNREAD")) {
			frag = new ProjectWallUnreadFragment();
			updateHeaderBar();
			tag = "UNREAD";
		}else if (currentFilter.equals("ACTIVITIES")) {
			frag = new TeamActivitiesFragment();
			updateHeaderBar();
			tag = "ACTIVITIES";
		}

		if (frag != null)
			getSupportFragmentManager().beginTransaction().replace(R.id.feedContainer, frag, tag).commit();

	}
	
	/**
	 * The getParent checks split the header work. On its own, the screen clears the toolbar's
	 * action views and adds the list-icon menu button with this activity as click listener. Inside
	 * a parent, the shared header is only renamed and this activity's support action bar is
	 * hidden.
	 */
	private void updateHeaderBar()
	{
		if (getParent() == null) {
			headerBar.removeAllActionViews();
		}

		headerBar.setActivityName(ConfigurationCache.InboxLabel, ((AppCompatActivity)activityRef11.get()), true);
		
		if (getParent() == null) {
			headerBar.setTextAwesomeButtonAction(R.drawable.main_menu_logo, R.string.far_fa_list_ul,
					((View.OnClickListener) activityRef11.get()));
		}
		
		if (getParent() != null
				&& getSupportActionBar() != null)
			getSupportActionBar().hide();
	}

	/**
	 * Turns a stale-UI notice into a handler message. The listed types and 343 post what 1, with
	 * arg1 holding the type and arg2 set to 3. Type 403 posts what 2 with both args 403. Any other
	 * type is ignored.
	 */
	@Override
	public void UIStale(int viewType)
	{
		Message msg = null;
		switch (viewType)
		{
		case 343:
			msg = mHandler.obtainMessage(1, viewType, 3);
			mHandler.sendMessage(msg);
			break;
		// Request types whose stale state is forwarded to the current feed fragment
		case 202:
		case 201:
		case 209:
		case 221:
		case 216:
		case 473:
		case 514:
		case 44:
		case 8:
		case 68:
		case 331:
		case 56:
		case 400:
			msg = mHandler.obtainMessage(1, viewType, 3);
			mHandler.sendMessage(msg);
			break;
		case 403:
			msg = mHandler.obtainMessage(2, 403, 403);
			mHandler.sendMessage(msg);
			break;
		}
	}

	/**
	 * A code entry takes precedence over pushType. Only the four listed codes are posted, as what
	 * -1 carrying the text, which handleUI passes to the base class. The listed push types post
	 * what 2 with arg1 -129, arg2 the type, and the feed id as a string or null, so they reach the
	 * current fragment. The pushType value must be stored as an Integer for the cast.
	 */
	@Override
	public void gotPush(HashMap map)
	{
		if (map != null && map.size() > 0)
		{
			if (map.containsKey("code"))
			{
				String code = (String) map.get("code");
				if (code.equals("MSSUB_001") || code.equals("MSSUB_002") || code.equals("ERR_001") || code.equals("ERR_002"))
				{
					String text = (String) map.get("text");
					Message msg = mHandler.obtainMessage(-1, 1, 1, text);
					mHandler.sendMessage(msg);
				}
			}
			else if (map.containsKey("pushType"))
			{
				int pushType = (Integer) map.get("pushType");
				if (pushType == 1 || pushType == 2 || pushType == 3 || pushType == 4 || pushType == 5 || pushType == 8)
				{
					String feedId = map.get("feedId") != null ? "" + map.get("feedId") : null;
					Message msg = mHandler.obtainMessage(2, -129, pushType, feedId);
					mHandler.sendMessage(msg);
				}
			}
		}
	}

	/**
	 * Sends a message straight to the base class handling, skipping the fragment forwarding in
	 * handleUI.
	 */
	public void callParentHandleUi(Message msg_obj) 
	{
		super.handleUI(msg_obj);
	}

	/**
	 * Messages with what 1 or 2 go only to the visible fragment, and only if it is added and is a
	 * BaseProjectWallFeedsListFragment or TeamActivitiesFragment; otherwise they are dropped.
	 * Every other what value goes to the base class.
	 */
	@Override
	public void handleUI(Message msg_obj)
	{
		switch (msg_obj.what)
		{
		case 1:
		case 2:
			Fragment frag = getCurrentFragment();
			if (frag != null && frag.isAdded()) 
			{
				if (frag instanceof BaseProjectWallFeedsListFragment) {
					((BaseProjectWallFeedsListFragment) frag).handleUI(msg_obj);
				} else if (frag instanceof TeamActivitiesFragment) {
					((TeamActivitiesFragment) frag).handleUI(msg_obj);
				}

			}
			break;

		default:
			super.handleUI(msg_obj);
			break;
		}
	}

    /**
     * Relies on FragmentPagerAdapter tagging each page "android:switcher:<pager id>:<position>".
     * For a pager with id 42 on tab 1, the lookup tag is "android:switcher:42:1". Returns null
     * before onCreate sets viewPager, or when that page has not been created yet.
     */
    public Fragment getCurrentFragment()
	{
		if (viewPager != null)
		{
			String fragName = "android:switcher:" + viewPager.getId() + ":" + viewPager.getCurrentItem();

			FragmentManager fragmentManager = getSupportFragmentManager();
			
			Fragment page = fragmentManager.findFragmentByTag(fragName);
			
			return page;
		}
		return null;
	}

	/**
	 * The progress dialog is dismissed first. The base class sees each transaction before the
	 * fragments do. Only when it reports the response unhandled does the visible feed or
	 * activities fragment get it. The base response is returned in every case.
	 */
	@Override
	public MResponse cacheModified(MTransaction transaction)
	{
		ProgressDialogHandler.dismiss((FragmentActivity) activityRef11.get(),"3");
		Log.d("ProjectWallScreen", "cacheModified() " + transaction.mResponse.response);

		MResponse respObj = super.cacheModified(transaction);
		
		if (!respObj.isHandled)
		{
			Fragment frag = getCurrentFragment();
			if (frag != null && frag.isAdded()) 
			{
				if (frag instanceof BaseProjectWallFeedsListFragment) {
					((BaseProjectWallFeedsListFragment) frag).cacheModified(transaction);
				} else if (frag instanceof TeamActivitiesFragment) {
					((TeamActivitiesFragment) frag).cacheModified(transaction);
				}
			}
		}

		return respObj;

	}


	/**
	 * Computed once in onCreate and read by FeedPagerAdapter.getPageTitle to choose configured tab
	 * names.
	 */
	boolean serverVersion13_2 = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// With no parent, the layout is wrapped in the project menu drawer; inside a parent, the
		// plain layout is used.
		if (getParent() == null) {
			setProjectMenuDrawer(R.layout.project_wall_layout_navigation, true);
		} else {
			setContentView(R.layout.project_wall_layout);
		}
		activityRef11 = new WeakReference(ProjectWallScreen.this);
		Bundle intentExtras = getIntent().getExtras();
		if (intentExtras != null)
		{
			projectId = intentExtras.getString("projectId");
			if (intentExtras.containsKey("FROM_LINK")) {
				fromLink4 = intentExtras.getBoolean("FROM_LINK");
			}
			// The project is looked up in the cache by id; the temporary project is used only for
			// screens opened from a link.
			project = MATeamsCache.getProject(projectId);
			if (project == null && fromLink4) {
				project = MATeamsCache.tempProject;
			}
			if(intentExtras.containsKey("showHeader"))
				showHeader = intentExtras.getBoolean("showHeader");

		} else {
			isActivityPerformed = true;
			finish();
		}

		// Looks up the platform's status_bar_height dimen by name; a result of 0 means there is no
		// such resource, so statusBarHeight stays 0.
		int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
	    if (id > 0) {
	    	statusBarHeight = getResources().getDimensionPixelSize(id);
	    }
	    serverVersion13_2 = Utility.isServerVersion13_2((Context) activityRef11.get());

		readIntent(); 

		Toolbar toolbar = findViewById(R.id.headerBar);
		// Inside a parent, the parent's header bar is reused and this screen's toolbar is hidden,
		// so only one header shows.
		if (getParent() != null) {
			headerBar = ((ProjectDetailsView) getParent()).headerBar;
			toolbar.setVisibility(View.GONE);
		} else {
			headerBar = new MAToolBar((AppCompatActivity) activityRef11.get(), toolbar);
		}
		ArrayList<String> tabOrder = new ArrayList<>();
		// Each stored key is kept only when its ConfigurationCache flag is on. Pinned also needs
		// Utility.isServerVersion13_1, and my feeds, activities and unread need
		// isServerVersion13_2. Order is kept and unknown keys are dropped. With the default
		// string, the primary, secondary and mentions flags on and the pinned flag off, the result
		// is PRIMARY_NEWS_FEED, MENTIONS, SECONDARY_NEWS_FEED.
		String tabIds = getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE).getString("feed_tab_order",
				"PRIMARY_NEWS_FEED,MENTIONS,SECONDARY_NEWS_FEED,PINNED_FEEDS");
		boolean serverVersion13_1 = Utility.isServerVersion13_1((Context) activityRef11.get());
		for (String tab : Arrays.asList(tabIds.split(","))) {
			if(tab.equalsIgnoreCase("PRIMARY_NEWS_FEED") && ConfigurationCache.primaryOnlyFilterEnabled)
				tabOrder.add(tab);
			else if(tab.equalsIgnoreCase("SECONDARY_NEWS_FEED") && ConfigurationCache.secondaryOnlyFilterEnabled)
				tabOrder.add(tab);
			else if(tab.equalsIgnoreCase("MENTIONS") && ConfigurationCache.mentionsOnlyFilterEnabled)
				tabOrder.add(tab);
			else if(serverVersion13_1 && tab.equalsIgnoreCase("PINNED_FEEDS") && ConfigurationCache.pinnedOnlyFilterEnabled)
				tabOrder.add(tab);
			else if(serverVersion13_2 && tab.equalsIgnoreCase("MY_FEEDS") && ConfigurationCache.myFeedsFilterEnabled)
				tabOrder.add(tab);
			else if(serverVersion13_2 && tab.equalsIgnoreCase("ACTIVITIES") && ConfigurationCache.activitiesOnlyFilterEnabled)
				tabOrder.add(tab);
			else if(serverVersion13_2 && tab.equalsIgnoreCase("UNREAD") && ConfigurationCache.unreadOnlyFilterEnabled)
				tabOrder.add(tab);
		}

        tabLayout = findViewById(R.id.tabs);

		viewPager = findViewById(R.id.view_pager);
		pagerAdapter = new FeedPagerAdapter(getSupportFragmentManager(), tabOrder);

		viewPager.setAdapter(pagerAdapter);

        tabLayout.setupWithViewPager(viewPager);

		// Keeping every tab alive off screen lets getCurrentFragment find any page by its tag;
		// four tabs give a limit of 4.
		int pageLimit = tabOrder.size();
		viewPager.setOffscreenPageLimit(pageLimit);

		// Two tabs fill the width, one tab hides the strip, and any other count, including zero,
		// scrolls.
		if(pageLimit == 2) {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
        }
		else if (pageLimit == 1) {
            tabLayout.setVisibility(View.GONE);
        }
        else {
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }

        viewPager.addOnPageChangeListener(new AppBarExpandPageListener(this));

		// The header is set up last, after headerBar has been chosen above.
		updateHeaderBar();
	}

	/**
	 * action_btn expects an Integer tag. For the share label it opens ShareScreen. The project id
	 * is added only for a project that is not adhoc or archived and is flagged isMyGroup, present
	 * in MATeamsCache.projects, or not private.
	 */
	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.action_btn: {
			if ((int)view.getTag() == R.string.share_an_update) {
				Intent intent = new Intent((Context) activityRef11.get(), ShareScreen.class);
				intent.putExtra("FILTER_STRING", getString(R.string.share_an_update));
				if (project != null && !Utility.isAdhocGroup(project) && !project.isArchived
					&& (project.isMyGroup || MATeamsCache.projects.contains(project) || !project.isPrivate)) {
					intent.putExtra("projectId", ((MModel) project).id);
				}
				// Marks the navigation as intentional before leaving, which changes how onPause
				// behaves here and in the parent.
				makeActivityPerfromed();
				startActivity(intent);
			}
			break;
		}
			case R.id.image_action_btn:
				toggleDrawerLayoutNew();
				break;

			default:
				super.onClick(view);
				break;
		}
	}


	/**
	 * Clears the project id and resets the five project refresh-request flags in Cache, so they
	 * start cleared for the next reader.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		projectId = "";

		Cache.isProjectMentionRefreshFeedsRequestsent = false;
		Cache.isProjectSecondRefreshFeedsRequestsent = false;
		Cache.isProjectPrimaryiRefreshFeedsRequestsent = false;
		Cache.isProjectUnreadRefreshFeedsRequestsent = false;
		Cache.isProjectMyFeedsRefreshFeedsRequestsent = false;
	}


	@Override
	public void onItemClick(AdapterView arg0, View arg1, int arg2, long arg3)
	{
		super.onItemClick(arg0, arg1, arg2, arg3);
	}

	/**
	 * Back is consumed here. The exit is marked as intentional, a screen inside a parent cleans
	 * the project's data, and the activity finishes without calling super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			makeActivityPerfromed();
			if (getParent() != null) {
				Utility.cleanProjectData(project);
			}
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Long presses reach the visible fragment only when it is a BaseFeedsListFragment.
	 */
	public void onLongRecyclerItem(View view, int action)
	{
		Log.d("ProjectWallScreen", "onLongRecyclerItem :: " + view.getId());
		Fragment frag = getCurrentFragment();
		if (frag != null && frag.isAdded())
		{
			if(frag instanceof BaseFeedsListFragment)
				((BaseFeedsListFragment)frag).onLongRecyclerItem(view,action);
		}

	}

	/**
	 * isKeyPressed stops onPause from overwriting isActivityPerformed; the parent's flag is set
	 * too when there is one.
	 */
	public void makeActivityPerfromed() {
		isKeyPressed = true;
		isActivityPerformed = true;
		if (getParent() != null) {
			((ProjectDetailsView) getParent()).isActivityPerformed = true;
		}
	}

	/**
	 * Opens the same compose dialog as the compose button, but passes true instead of false to
	 * getAppsRelatedShareActions.
	 */
	@Override
	public void onMoreClick() {
		String[] apps = Utility.getAppsRelatedShareActions(((Context) activityRef11.get()), "Messages", true);
		ArrayList<String> appsList = new ArrayList<>(Arrays.asList(apps));

		Activity activity = (Activity) activityRef11.get();
		Utility.openComposeDialog(activity, appsList).show();
	}

	/**
	 * With showHeader false, the home press is left to the base class. Otherwise the screen marks
	 * the exit, finishes and consumes the event.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			if(!showHeader)
				return super.onOptionsItemSelected(item);

			makeActivityPerfromed();
			finish();
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void onCancel(DialogInterface dialog) {

	}

	@Override
	public void setFilterListActions(String value) {

	}

	/**
	 * Android's URLSpan puts the app's package in the browser application id extra. So a VIEW
	 * intent carrying this app's package comes from a link tapped inside the app.
	 * LinkifyWithMangoApps gets the first chance to open it, and the normal launch runs only if it
	 * reports the link not handled.
	 */
	@Override
	public void startActivity(Intent intent) {

		boolean isStarted = false;

		if (TextUtils.equals(intent.getAction(), Intent.ACTION_VIEW)) {
			String id = intent.getStringExtra("com.android.browser.application_id");
			if(TextUtils.equals(getApplicationContext().getPackageName(), id)) {
				LinkifyWithMangoApps linkifyWithMangoApps = new LinkifyWithMangoApps((Context) activityRef11.get(), intent);
				isStarted = linkifyWithMangoApps.handleLinkifyText();
				if(isStarted) {
					makeActivityPerfromed();
				}
			}
		}

		if(!isStarted)
			super.startActivity(intent);
	}

    /**
     * Unless the pause follows a marked exit, a screen inside a parent sets isActivityPerformed to
     * the inverse of the parent's isParentOnPauseCalled before the base class pauses.
     */
    @Override
    protected void onPause() {
		if(!isKeyPressed && getParent() != null) {
			isActivityPerformed = !((ProjectDetailsView) getParent()).isParentOnPauseCalled();
		}
        super.onPause();
    }

	/**
	 * isKeyPressed is cleared first so later pauses check the parent again. Push registration here
	 * pairs with the unregistration in onStop, so pushes arrive only between these two callbacks.
	 * The app bar is then re-expanded with animation.
	 */
	@Override
    public void onResume() {
		isKeyPressed = false;
        super.onResume();
		PushService pushService = PushService.getPushService();
		if(pushService != null)
			if(activityRef11 != null && activityRef11.get()!= null)
				pushService.registerPushNotifier((IPushNotifier)activityRef11.get());

		AppBarLayout mActionBar = findViewById(R.id.appBar);
		mActionBar.setExpanded(true, true);
    }

    @Override
    protected void onStop() {
        super.onStop();
		PushService pushService = PushService.getPushService();
		if(pushService != null)
			if(activityRef11 != null)
				pushService.unRegisterPushNotifier((IPushNotifier)activityRef11.get());

    }

	/**
	 * Always returns true, consuming the gesture; for other views the base result is ignored. On
	 * the compose button, a press shrinks it to half size and a release or cancel restores the
	 * size at half opacity. Only a release opens the compose dialog.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		switch (v.getId()) {

			case R.id.compose_btn: {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						v.animate().scaleX(0.5f).scaleY(0.5f).alpha(1.0f);
						break;
					case MotionEvent.ACTION_CANCEL:
						v.animate().scaleX(1.0f).scaleY(1.0f).alpha(0.5f);

						break;
					case MotionEvent.ACTION_UP:
						v.animate().scaleX(1.0f).scaleY(1.0f).alpha(0.5f);
						if(v.getId() == R.id.compose_btn){
							String[] apps = Utility.getAppsRelatedShareActions(((Context) activityRef11.get()), "Messages", false);
							ArrayList<String> appsList = new ArrayList<>(Arrays.asList(apps));
							Activity activity = (Activity) activityRef11.get();
							Utility.openComposeDialog(activity, appsList).show();
						}
						break;
				}
				break;
			}

			default:
				super.onTouch(v, event);
		}



		return true;
	}


	/**
	 * Needs a non-null project. Private projects also lose the tab strip. Any failure while
	 * attaching the join fragment is only printed.
	 */
	public void setJointFragment() {
		findViewById(R.id.feedContainer).setVisibility(View.VISIBLE);
		if (project.isPrivate)
			findViewById(R.id.tabs).setVisibility(View.GONE);
		try {
			attacheProjectJoinFragment(R.id.feedContainer, project);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The compose button is shown and given this activity as touch listener only when at least one
	 * share app is returned; an empty list hides it.
	 */
	@Override
	public void updateUniversalComposeOptions() {
		String[] apps = Utility.getAppsRelatedShareActions(this, "Messages", false);
		ArrayList<String> appsList = new ArrayList<>(Arrays.asList(apps));
		if (appsList.isEmpty()) {
			findViewById(R.id.compose_btn).setVisibility(View.GONE);
		} else {
			findViewById(R.id.compose_btn).setVisibility(View.VISIBLE);
			findViewById(R.id.compose_btn).setOnTouchListener(this);
		}
	}

	/**
	 * Pager adapter over the filtered tab keys; each page is created from its key. With
	 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the selected page is resumed and the others stay
	 * started.
	 */
	class FeedPagerAdapter extends FragmentPagerAdapter {
		private ArrayList feeds;

		public FeedPagerAdapter(FragmentManager manager, ArrayList feeds) {
			super(manager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
			this.feeds = feeds;
		}
		
		/**
		 * Returns a new fragment on each call; a key outside the seven known ones gives null.
		 */
		@Override
		public Fragment getItem(int position)
        {
			Fragment f = null;

			String feedType = (String) feeds.get(position);
			switch (feedType){
				case "PRIMARY_NEWS_FEED":{
					f = new ProjectWallPrimaryFragment();
					break;
				}
				case "SECONDARY_NEWS_FEED":{
					f = new ProjectWallSecondaryFragment();
					break;
				}
				case "MENTIONS":{
					f = new ProjectWallMentionsFragment();
					break;
				}
				case "PINNED_FEEDS":{
					f = new ProjectWallPinnedFragment();
					break;
				}
				case "MY_FEEDS":{
					f = new ProjectWallMyFeedsFragment();
					break;
				}
				case "UNREAD":{
					f = new ProjectWallUnreadFragment();
					break;
				}
				case "ACTIVITIES":{
					f = new TeamActivitiesFragment();
					break;
				}

			}
            return f;
        }
		 
		@Override
        public int getCount()
        {
			return feeds.size();
        }
		
		/**
		 * When serverVersion13_2 is set, the primary, secondary and my-feeds titles come from
		 * ConfigurationCache; otherwise they come from string resources. Unknown keys get an empty
		 * title.
		 */
		@Nullable
		@Override
		public CharSequence getPageTitle(int position) {
			String feedType = (String) feeds.get(position);
			switch (feedType) {
				case "PRIMARY_NEWS_FEED":
					return serverVersion13_2 ? ConfigurationCache.primaryTabName : getString(R.string.str_primary);
				case "SECONDARY_NEWS_FEED":
					return serverVersion13_2 ? ConfigurationCache.secondaryTabName : getString(R.string.str_secondary);
				case "MENTIONS":
					return getString(R.string.str_my_mentioned);
				case "PINNED_FEEDS":
					return getString(R.string.unwatch);
				case "MY_FEEDS":
					return serverVersion13_2 ? ConfigurationCache.myFeedTabName : getString(R.string.i_am_following_str);
				case "ACTIVITIES":
					return getString(R.string.str_activities);
				case "UNREAD":
					return getString(R.string.str_unread);

				default:
					return "";

			}
		}
		
	}
}
