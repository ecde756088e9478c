package com.ms.engage.ui.feed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IUpdateFeedCountListener;
import com.ms.engage.ui.ActivitiesFragment;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

/**
 * The feed timeline: one pager page per configured feed tab (Primary, Secondary, Mentions, Pinned,
 * My feeds, Activities, Unread) under one header bar, with the team filter strip above the pages.
 * The pages are BaseFeedsListFragment subclasses and ActivitiesFragment; they reach this host
 * through getActivity() and share its header bar, handler, filter state and team filter.
 * Opened as the "D" (feeds) landing page, from login and from feed notifications.
 */
public class BaseFeedListActivity extends BaseActivity implements IUpdateFeedCountListener, View.OnClickListener {

	public MAToolBar headerBar;
	/** Server 13.2 or later: tab titles come from configuration and more tabs are allowed. */
	public boolean isServer13_2;
	/** isUpdating of the feed the user last opened, so the details screen shows the same state. */
	public boolean isSelectedFeedUpdating;
	/** Set by the team filter's "view all": the team selection was cleared. */
	public boolean isViewAllSelected;
	/** The domain landing page ("D" = feeds); the slide menu is rebuilt to match it. */
	public String landingPage = "D";
	/** The search text of an ACTION_SEARCH intent. */
	public String query;
	/** Index of the list filter chosen for the feed pages; 0 is the default (all). */
	public int selectedFilterPosition;
	/** Shows the direct-message unwatch item for a watched feed. */
	public boolean showDmUnwatchOption;
	public TeamFilterAdapter teamFilterAdapter;

	WeakReference<Context> contextRef;
	/** Tab keys in pager order, e.g. PRIMARY_NEWS_FEED, MENTIONS. */
	ArrayList<String> tabKeys = new ArrayList<>();
	int currentTabPosition;
	/** Key of the tab shown now; saved under SELECTED_TAB on every page change. */
	String selectedTab = "PRIMARY_NEWS_FEED";
	/** Key of the tab the user ended on, reopened next time. */
	String lastSessionTabSelect;

	ViewPager viewPager;
	TabLayout tabLayout;
	View teamFilterLayout;
	RecyclerView teamFilterRecycler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contextRef = new WeakReference<>(this);
		if (BaseActivity.isBottomNavigationOn) {
			setMenuDrawer(R.layout.base_feed_list_layout);
		} else {
			setContentView(R.layout.base_feed_list_layout);
		}
		isServer13_2 = Utility.isServerVersion13_2(this);
		landingPage = PulsePreferencesUtility.INSTANCE.get(this).getString("domain_landing_page", "D");

		Toolbar toolbar = findViewById(R.id.headerBar);
		headerBar = new MAToolBar((AppCompatActivity) contextRef.get(), toolbar);
		customizeHeaderBar();

		tabKeys = getTabOrder();
		tabLayout = findViewById(R.id.tabs);
		viewPager = findViewById(R.id.view_pager);
		viewPager.setAdapter(new FeedPagerAdapter(getSupportFragmentManager()));
		// One offscreen slot per tab keeps every tab's page alive while switching.
		viewPager.setOffscreenPageLimit(Math.max(1, tabKeys.size()));
		tabLayout.setupWithViewPager(viewPager);
		if (tabKeys.size() == 1) {
			tabLayout.setVisibility(View.GONE);
		} else if (tabKeys.size() == 2) {
			tabLayout.setTabMode(TabLayout.MODE_FIXED);
		} else {
			tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
		}

		teamFilterLayout = findViewById(R.id.team_filter_layout);
		teamFilterRecycler = findViewById(R.id.team_filter_recycler);
		teamFilterRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
		teamFilterAdapter = new TeamFilterAdapter(this);
		teamFilterRecycler.setAdapter(teamFilterAdapter);

		// The last tab of the previous session is reopened; a join-request notification opens
		// the activities tab.
		String tab = PulsePreferencesUtility.INSTANCE.get(this).getString("SELECTED_TAB", "PRIMARY_NEWS_FEED");
		String notificationType = getIntent().getStringExtra("NOTIFICATION_TYPE");
		if (Constants.NOTIFY_JOIN_REQUEST.equals(notificationType) && tabKeys.contains("ACTIVITIES"))
			tab = "ACTIVITIES";
		int position = Math.max(0, tabKeys.indexOf(tab));
		FeedTabPageChangeListener pageChangeListener = new FeedTabPageChangeListener(this);
		viewPager.addOnPageChangeListener(pageChangeListener);
		currentTabPosition = position;
		if (!tabKeys.isEmpty())
			selectedTab = tabKeys.get(position);
		viewPager.setCurrentItem(position);
		lastSessionTabSelect = getCurrentTabSelection();
		openTeamFilter();
	}

	/**
	 * The saved tab order ("feed_tab_order"), less the tabs configuration disables or the server
	 * is too old for. Unknown keys are dropped; primary is kept when nothing else is left.
	 */
	private ArrayList<String> getTabOrder() {
		ArrayList<String> tabOrder = new ArrayList<>();
		String tabIds = getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE).getString("feed_tab_order",
				"PRIMARY_NEWS_FEED,MENTIONS,SECONDARY_NEWS_FEED,PINNED_FEEDS");
		boolean serverVersion13_1 = Utility.isServerVersion13_1(this);
		for (String tab : Arrays.asList(tabIds.split(","))) {
			tab = tab.trim().toUpperCase();
			if (tab.equals("PRIMARY_NEWS_FEED") && ConfigurationCache.primaryOnlyFilterEnabled)
				tabOrder.add(tab);
			else if (tab.equals("SECONDARY_NEWS_FEED") && ConfigurationCache.secondaryOnlyFilterEnabled)
				tabOrder.add(tab);
			else if (tab.equals("MENTIONS") && ConfigurationCache.mentionsOnlyFilterEnabled)
				tabOrder.add(tab);
			else if (serverVersion13_1 && tab.equals("PINNED_FEEDS") && ConfigurationCache.pinnedOnlyFilterEnabled)
				tabOrder.add(tab);
			else if (isServer13_2 && tab.equals("MY_FEEDS") && ConfigurationCache.myFeedsFilterEnabled)
				tabOrder.add(tab);
			else if (isServer13_2 && tab.equals("ACTIVITIES") && ConfigurationCache.activitiesOnlyFilterEnabled)
				tabOrder.add(tab);
			else if (isServer13_2 && tab.equals("UNREAD") && ConfigurationCache.unreadOnlyFilterEnabled)
				tabOrder.add(tab);
		}
		if (tabOrder.isEmpty())
			tabOrder.add("PRIMARY_NEWS_FEED");
		return tabOrder;
	}

	/** One page per tab key. */
	class FeedPagerAdapter extends FragmentPagerAdapter {

		FeedPagerAdapter(FragmentManager manager) {
			super(manager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
		}

		@Override
		public Fragment getItem(int position) {
			switch (tabKeys.get(position)) {
				case "SECONDARY_NEWS_FEED":
					return new SecondaryFeedListFragment();
				case "MENTIONS":
					return new MentionFeedListFragment();
				case "PINNED_FEEDS":
					return new WatchFeedListFragment();
				case "MY_FEEDS":
					return new MyFeedListFragment();
				case "ACTIVITIES":
					return new ActivitiesFragment();
				case "UNREAD":
					return new UnreadFeedListFragment();
				default:
					return new PrimaryFeedListFragment();
			}
		}

		@Override
		public int getCount() {
			return tabKeys.size();
		}

		@Nullable
		@Override
		public CharSequence getPageTitle(int position) {
			switch (tabKeys.get(position)) {
				case "PRIMARY_NEWS_FEED":
					// On 13.2 servers these titles come from configuration.
					return isServer13_2 ? ConfigurationCache.primaryTabName : getString(R.string.str_primary);
				case "SECONDARY_NEWS_FEED":
					return isServer13_2 ? ConfigurationCache.secondaryTabName : getString(R.string.str_secondary);
				case "MENTIONS":
					return getString(R.string.str_my_mentioned);
				case "PINNED_FEEDS":
					return getString(R.string.unwatch);
				case "MY_FEEDS":
					return isServer13_2 ? ConfigurationCache.myFeedTabName : getString(R.string.i_am_following_str);
				case "ACTIVITIES":
					return getString(R.string.str_activities);
				case "UNREAD":
					return getString(R.string.str_unread);
				default:
					return "";
			}
		}
	}

	/** The page shown now; null until the pager has added it. */
	public Fragment getCurrentFragment() {
		if (viewPager == null)
			return null;
		// FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>".
		return getSupportFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + viewPager.getCurrentItem());
	}

	/** Key of the tab shown now. */
	public String getCurrentTabSelection() {
		if (viewPager == null || tabKeys.isEmpty())
			return selectedTab;
		return tabKeys.get(viewPager.getCurrentItem());
	}

	/** A new tab is shown: the header is rebuilt for it. */
	public void onTabChanged(int position) {
		currentTabPosition = position;
		customizeHeaderBar();
	}

	/** Shows the next tab, if any (the unread tab moves on once nothing is left unread). */
	public void moveToNext() {
		if (viewPager != null && viewPager.getCurrentItem() < tabKeys.size() - 1)
			viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
	}

	/** Title, plus the slide-menu button when there is no bottom navigation. Composing goes
	 * through the compose dialog (ActionClickListener), which starts ShareScreen for result 13. */
	public void customizeHeaderBar() {
		if (headerBar == null)
			return;
		headerBar.removeAllActionViews();
		headerBar.setActivityName(ConfigurationCache.InboxLabel, (AppCompatActivity) contextRef.get(), !isBottomNavigationOn);
		if (!isBottomNavigationOn)
			headerBar.setTextAwesomeButtonAction(R.drawable.main_menu_logo, R.string.far_fa_list_ul, this);
	}

	@Override
	public void onClick(View view) {
		Object tag = view.getTag();
		if (tag instanceof Integer && (int) tag == R.drawable.main_menu_logo) {
			if (mMenuDrawer != null)
				mMenuDrawer.toggleMenu();
		}
	}

	/**
	 * Shows the team filter strip over feed pages when the team filter is on and there are recent
	 * teams; hides it otherwise. Its "view all" goes to the page, which clears the selection.
	 */
	public void openTeamFilter() {
		Fragment fragment = getCurrentFragment();
		boolean show = Engage.isFeedTeamFilterEnable && !MATeamsCache.recentActiveTeam.isEmpty()
				&& (fragment == null || fragment instanceof BaseFeedsListFragment);
		if (show && fragment != null)
			findViewById(R.id.view_all).setOnClickListener((View.OnClickListener) fragment);
		setTeamFilterView(show);
	}

	public void setTeamFilterView(boolean show) {
		if (teamFilterLayout != null)
			teamFilterLayout.setVisibility(show && Engage.isFeedTeamFilterEnable ? View.VISIBLE : View.GONE);
	}

	/** Reloads the recent teams into the filter strip. */
	public void updateTeamFilter() {
		if (teamFilterAdapter != null) {
			teamFilterAdapter.setData();
			teamFilterAdapter.notifyDataSetChanged();
		}
	}

	/** A team was picked or dropped in the strip: the shown page reloads for the selection. */
	public void filterTeamChange() {
		isViewAllSelected = Cache.selectedFilterTeam.isEmpty();
		Fragment fragment = getCurrentFragment();
		if (fragment instanceof BaseFeedsListFragment)
			((BaseFeedsListFragment) fragment).teamChangeRefresh();
		else if (fragment instanceof ActivitiesFragment)
			((ActivitiesFragment) fragment).teamChangeRefresh();
	}

	/** A list filter was chosen: the feed pages show that filter. */
	public void handleListFilterActions(int position) {
		selectedFilterPosition = position;
		Fragment fragment = getCurrentFragment();
		if (fragment instanceof BaseFeedsListFragment && fragment.isAdded())
			((BaseFeedsListFragment) fragment).setFeedListByFilter(position);
	}

	/** Choice dialog shown by this screen (FeedDialogClickListener mode 0): picks the list filter. */
	public static void onChoiceDialogClick(BaseFeedListActivity activity, DialogInterface dialogInterface, int which) {
		dialogInterface.dismiss();
		activity.handleListFilterActions(which);
	}

	/**
	 * Sends the ids the page marked read as one comma-joined request; "from" names the tab
	 * (tab1 primary, tab2 mentions, tab3 secondary, tab4 my feeds). Nothing is sent for no ids.
	 */
	public void sendMarkAsReadFeedsRequest(ArrayList readFeedIDList, String from) {
		if (readFeedIDList == null || readFeedIDList.isEmpty())
			return;
		StringBuilder feedIDs = new StringBuilder();
		for (Object id : readFeedIDList) {
			if (feedIDs.length() > 0)
				feedIDs.append(',');
			feedIDs.append(id);
		}
		Hashtable<String, Object> extraInfo = new Hashtable<>();
		extraInfo.put("feed_size", readFeedIDList.size());
		extraInfo.put("from", from);
		if (headerBar != null)
			headerBar.showProgressLoaderInUI();
		RequestUtility.sendMarkFeedAsReadRequest(this, this, feedIDs.toString(), extraInfo);
	}

	/** Forwards a long press in a feed row to the page that owns the row. */
	public void onLongRecyclerItem(View view, int pos) {
		Fragment fragment = getCurrentFragment();
		if (fragment instanceof BaseFeedsListFragment && fragment.isAdded())
			((BaseFeedsListFragment) fragment).onLongRecyclerItem(view, pos);
	}

	/** A push arrived for a feed page: the counts in the header and menus are refreshed. */
	public void updateNotificationList(int pushType) {
		updateCounts();
	}

	@Override
	public void updateCounts() {
		// -133 refreshes the toolbar badges and the bottom menu on the UI thread.
		if (mHandler != null)
			mHandler.sendMessage(mHandler.obtainMessage(2, -133, -133));
	}

	@Override
	public void updateWhatsNewChats() {
		updateCounts();
	}

	/**
	 * Lets a page reach the base handling without going through handleUI below, which would send
	 * the message back to the page.
	 */
	public void handleUIinParent(Message msg) {
		super.handleUI(msg);
	}

	/** Messages 1 and 2 go to the page shown now; with no page they get the base handling. */
	@Override
	public void handleUI(Message msg) {
		if (msg.what == 1 || msg.what == 2) {
			Fragment fragment = getCurrentFragment();
			if (fragment != null && fragment.isAdded()) {
				if (fragment instanceof BaseFeedsListFragment) {
					((BaseFeedsListFragment) fragment).handleUI(msg);
					return;
				} else if (fragment instanceof ActivitiesFragment) {
					((ActivitiesFragment) fragment).handleUI(msg);
					return;
				}
			}
		}
		super.handleUI(msg);
	}

	/** The base class sees every transaction first; what it leaves goes to the page shown now. */
	@Override
	public MResponse cacheModified(MTransaction transaction) {
		MResponse response = super.cacheModified(transaction);
		if (response != null && !response.isHandled) {
			Fragment fragment = getCurrentFragment();
			if (fragment != null && fragment.isAdded()) {
				if (fragment instanceof BaseFeedsListFragment)
					((BaseFeedsListFragment) fragment).cacheModified(transaction);
				else if (fragment instanceof ActivitiesFragment)
					((ActivitiesFragment) fragment).cacheModified(transaction);
			}
		}
		return response;
	}

	/** Results of screens this host started for a page (details 123, compose 13) go to that page. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Fragment fragment = getCurrentFragment();
		if (fragment instanceof BaseFeedsListFragment && fragment.isAdded())
			fragment.onActivityResult(requestCode, resultCode, data);
	}
}
