/*
 * Shows task lists in three tabs (pending, delegated, completed) on a non-swipeable view pager,
 * or, in chat mode, a project join fragment in place of the tabs. onCreate picks the layout from
 * the intent extras, chooses the starting tab from a project id, the isPending extra or a saved
 * preference, and builds the header bar. Header and dialog taps all route through onClick: the
 * sort action opens a dialog whose choices set sortMode and ask the visible fragment to re-sort,
 * and other actions open the drawer or the task creation screen. Background events reach the UI as
 * handler messages, which UIStale, updateCounts and cacheModified post and handleUI turns into
 * fragment refreshes or search rebuilds. Push and feed-count listeners are registered in onStart
 * and onResume and removed in onPause and onStop.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.ms.engage.Cache.AppManager;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Cache.TaskCache;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.callback.IGotIMPushCallback;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.callback.IUpdateFeedCountListener;
import com.ms.engage.callback.OnHeaderItemClickListener;
import com.ms.engage.communication.PushService;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.OnComposeActionTouch;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.NonSwipeableViewPager;
import com.ms.engage.widget.PressEffectHelper;
import com.ms.engage.widget.menudrawer.MenuDrawer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class TaskListNewScreen extends ProjectBaseActivity implements IUpdateFeedCountListener, IPushNotifier, OnHeaderItemClickListener, OnComposeActionTouch {
	/**
	 * Loaded in onCreate. It supplies the landing page and the last selected tab under
	 * "TASK_SELECTED_POS", which handleListFilterActions writes back.
	 */
	SharedPreferences preferences;
	/**
	 * Set by makeActivityPerfromed and cleared in onResume and onServiceStartCompleted. onPause
	 * marks the activity performed for a parent only while this flag is false.
	 */
	public boolean isKeyPressed = false;
	public String landingPage;
	
	/**
	 * App names from Utility.getAppsRelatedShareActions for "MangoTasks". An empty list hides the
	 * compose button, and onTouch passes this list to the compose dialog.
	 */
	private ArrayList composeActions;
	/**
	 * An empty value means all of the user's tasks. A non-empty value scopes the screen to one
	 * project: it forces tab 0, adds the menu button, pads the sort arrow and is passed to each
	 * fragment and to the create-task intent.
	 */
	protected String projID="";
	boolean fromProject;
	boolean isChat;
	public MAToolBar headerBar;
	private Dialog sortDialog;
	/**
	 * These match page indices 0 and 2 of TaskPagerAdapter; index 1 is the delegated tab.
	 */
	public static final int PENDING=0,COMPLETED=2;
	private TabLayout tabLayout;
	private NonSwipeableViewPager viewPager;
	/**
	 * Index of the selected tab, 0 to 2, matching the pager positions.
	 */
	protected int currentHeader = 0;
	
	boolean isPending;
	/**
	 * Weak reference to this activity, created first in onCreate and used wherever the activity is
	 * passed on as Context or listener. cacheModified returns null once it has been cleared.
	 */
	private WeakReference activityRef10;
	public EditText filterEditText;
	/**
	 * Finds the visible page by the tag FragmentPagerAdapter gives its pages,
	 * "android:switcher:<pager id>:<position>". Returns null if that page has not been created
	 * yet. viewPager is assigned only outside chat mode.
	 */
	final BaseTaskFragment getCurrentFragment() {
		return (BaseTaskFragment) getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + viewPager.getId() + ":" + viewPager.getCurrentItem());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityRef10 = new WeakReference(this);
		androidx.appcompat.widget.Toolbar mToolbar;
		Intent intent=getIntent();
		Log.d("TaskListNewScreen", "onCreate:");

		preferences = PulsePreferencesUtility.INSTANCE.get((Context) activityRef10.get());
		landingPage = preferences.getString("domain_landing_page","D");
		// With no running PushService, the intent goes to openScreenFromPendingIntent and onCreate
		// returns before any layout, header or pager is set up.
		if( PushService.getPushService() == null){
			openScreenFromPendingIntent(intent);
			return;
		}else{
			// A project_id extra selects the project drawer layout. Otherwise the tab layout is
			// wrapped in the menu drawer when bottom navigation is on or the screen was opened
			// from side navigation, and set directly in every other case.
			if(getIntent()!=null && getIntent().getExtras()!=null && getIntent().getExtras().getString("project_id")!=null){
				setProjectMenuDrawer(R.layout.mangotask_layout_navigation, true);
			}else
			{
				if(BaseActivity.isBottomNavigationOn  || getIntent().hasExtra("from_side_navigation"))
				{
					super.setMenuDrawer(R.layout.tasklist_new_tab_layout);
				}else{
					setContentView(R.layout.tasklist_new_tab_layout);
				}
			
			}
			// When there are extras, the intent is also passed to openScreenFromPendingIntent
			// before the flags are read. With no extras the activity is marked performed and asked
			// to finish.
			Bundle bundle = intent.getExtras();
			if(bundle !=null)
			{

				openScreenFromPendingIntent(intent);
				if(bundle.containsKey("fromProject"))
					fromProject=bundle.getBoolean("fromProject");

				if(bundle.containsKey("isChat"))
					isChat=bundle.getBoolean("isChat");

				if(bundle.containsKey("isPending"))
					isPending=bundle.getBoolean("isPending");

				if(bundle.getString("project_id")!=null)
					projID=((TaskListNewScreen) activityRef10.get()).getIntent().getExtras().getString("project_id");
			}else{
				makeActivityPerfromed();
				finish();
			}
			// Project scope always starts on tab 0; otherwise the saved tab is used, and isPending
			// overrides both. For example, a saved 2 with no project id opens Completed, but the
			// same call with isPending true opens Pending.
			if(projID!=null && !projID.isEmpty()){
				currentHeader = 0;
			}else{
				currentHeader = preferences.getInt("TASK_SELECTED_POS", 0);
			}
			if(isPending)
				currentHeader = 0;
			mToolbar = (androidx.appcompat.widget.Toolbar)findViewById(R.id.headerBar);
			headerBar = new MAToolBar((AppCompatActivity) activityRef10.get() ,mToolbar);

			// TaskCache.initProjectTaskMap is called before any fragment is created by the adapter
			// below.
			TaskCache.initProjectTaskMap();

			// Chat mode hides the tabs and search box and shows the join fragment in the
			// container, so tabLayout and viewPager stay null.
			if(isChat)
			{
				findViewById(R.id.tabs).setVisibility(View.GONE);
				findViewById(R.id.search_box_layout).setVisibility(View.GONE);
				setJointFragment();
			}
			else
			{
				tabLayout = (TabLayout) findViewById(R.id.tabs);
				tabLayout.setVisibility(View.VISIBLE);
				viewPager = (NonSwipeableViewPager) findViewById(R.id.viewpager);
				viewPager.setVisibility(View.VISIBLE);
				// A limit of 3 pages on each side covers all three pages, so none is destroyed
				// once it has been created.
				viewPager.setOffscreenPageLimit(3);
				TaskPagerAdapter adapter=new TaskPagerAdapter(getSupportFragmentManager());
				viewPager.setAdapter(adapter);
				viewPager.addOnPageChangeListener(new TaskPageChangeListener(this));

				tabLayout.setupWithViewPager(viewPager);
				// This is set after setupWithViewPager so that the selected tab and the page
				// match.
				viewPager.setCurrentItem(currentHeader);

				// The compose button shows when the screen is opened from side navigation, where
				// touches go to onTouch, or from a project. In every other case it is hidden.
				View fab = findViewById(R.id.compose_btn);
				if(getIntent().hasExtra("from_side_navigation"))
				{
					fab.setVisibility(View.VISIBLE);
					fab.setOnTouchListener((View.OnTouchListener) activityRef10.get());
				}
				else
				{
					if(fromProject)
					{
						fab.setVisibility(View.VISIBLE);
					}
					else
					{
						fab.setVisibility(View.GONE);
					}
				}
			}


			setupHeaderBar();
		}

		if(!isChat)
		{
			initSearchBox();
		}

		// This runs last and can hide the compose button again when no compose actions exist.
		updateUniversalComposeOptions();
	}
	/**
	 * On tab 0 with an empty filter, the sort action and the search box are hidden; any other tab,
	 * or typed text, shows both. When hosted inside ProjectDetailsView, the parent's header bar is
	 * used. In chat mode only the search box is hidden.
	 */
	protected void updateHeaderBarUI(int heardBarPosition) {

		if (!isChat) {
			if (getParent() != null) {

			    if(heardBarPosition == 0 && filterEditText != null && filterEditText.getText().toString().isEmpty()){
                    ((ProjectDetailsView) getParent()).headerBar.getActionBtnTextByTag(R.drawable.sort_action).setVisibility(View.GONE);
                    findViewById(R.id.search_box_layout).setVisibility(View.GONE);
                }else{
                    ((ProjectDetailsView) getParent()).headerBar.getActionBtnTextByTag(R.drawable.sort_action).setVisibility(View.VISIBLE);
                    findViewById(R.id.search_box_layout).setVisibility(View.VISIBLE);
                }
			} else {

                if(heardBarPosition == 0 && filterEditText != null && filterEditText.getText().toString().isEmpty()){
                    // Null is checked because the sort action may not exist on this header bar.
                    if(headerBar.getActionBtnTextByTag(R.drawable.sort_action)!=null) // as below: the sort action is there only while tasks are on (AppManager.isMangoTasks)
                        headerBar.getActionBtnTextByTag(R.drawable.sort_action).setVisibility(View.GONE);
                    findViewById(R.id.search_box_layout).setVisibility(View.GONE);
                }else{
                    if(headerBar.getActionBtnTextByTag(R.drawable.sort_action)!=null)
                        headerBar.getActionBtnTextByTag(R.drawable.sort_action).setVisibility(View.VISIBLE);
                    findViewById(R.id.search_box_layout).setVisibility(View.VISIBLE);
                }
			}
		} else
			findViewById(R.id.search_box_layout).setVisibility(View.GONE);
	}
	/**
	 * Builds the three task fragments on demand. BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only
	 * the visible page reach the resumed state.
	 */
	private class TaskPagerAdapter extends FragmentPagerAdapter{

		TaskPagerAdapter(FragmentManager fm) {
			super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);

		}

		@Override
		public Fragment getItem(int position) {
			switch(position)
			{
				case 0:
					// Each fragment receives the project id and the fromProject flag before it is
					// returned.
					BaseTaskFragment pendingFragment = new TaskPendingListFragment();
					pendingFragment.setProjectDetailsParameters(projID, fromProject);
					return pendingFragment;
				case 1:
					BaseTaskFragment assignedFragment = new TaskDelegatedListFragment();
					assignedFragment.setProjectDetailsParameters(projID, fromProject);
					return assignedFragment;
				case 2:
					BaseTaskFragment completedFragment = new TaskCompletedListFragment();
					completedFragment.setProjectDetailsParameters(projID, fromProject);
					return completedFragment;
			}
			// Reached only for positions outside 0 to 2, which getCount's value of 3 keeps the
			// pager from asking for.
			return null;
		}

		@Override
		public int getCount() {
			return 3;
		}
		@Override
		public CharSequence getPageTitle(int position) {

			switch (position)
			{
				case 0:
					return getString(R.string.pending);
				case 1:
					return getString(R.string.delegated_task_title);
				case 2:
					return getString(R.string.completed);
				default:
					return "";
			}
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The result is forwarded to the visible fragment only, if it exists.
		BaseTaskFragment fragment = getCurrentFragment();
		if(fragment != null){
			fragment.onActivityResult(requestCode, resultCode, data);
		}
	}
	@Override
	public void UIStale(int requestType) {
		// Only these four request types are queued, as message 1 with the type in arg1. handleUI
		// below reacts only to 103, 104 and 105.
		if(requestType == 154 || requestType == 103 || requestType == 104 || requestType == 105) {
			Message message = mHandler.obtainMessage(1, requestType, requestType);
			mHandler.sendMessage(message);
		}
	}

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		super.onItemClick(parent, view, position, id);
	}  

	@Override
	public void updateCounts() {
		// Message 2 with arg1 -133. handleUI's case 2 acts only when arg1 is 3, so this class does
		// no search rebuild for it.
		Message message = mHandler.obtainMessage(2, -133, -133);
		mHandler.sendMessage(message);
	}

	/**
	 * Both this method and handleUIinParent call the base class handler directly, skipping this
	 * class's handleUI override.
	 */
	public void superHandleUI(Message message) {
		super.handleUI(message);
	}

	public void handleUIinParent(Message message) {
		super.handleUI(message);
	}

	@Override
	public void onServiceStartCompleted() {
		super.onServiceStartCompleted();
		isKeyPressed = false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back is forwarded to a hosting parent first. With a drawer, an open or opening drawer is
		// closed and the key is consumed. Otherwise, unless the landing page is "TASK", the saved
		// landing index is restored as the selected menu and active screen, and the activity
		// finishes. Without a drawer, the base class handles the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (getParent() != null) {
				getParent().onKeyDown(keyCode, event);
			}
			if(mMenuDrawer!=null)
			{
				final int drawerState = mMenuDrawer.getDrawerState();
				if (drawerState == MenuDrawer.STATE_OPEN || drawerState == MenuDrawer.STATE_OPENING) {
					mMenuDrawer.closeMenu();
					return true;
				}
				SharedPreferences preferences = PulsePreferencesUtility.INSTANCE.get((Context) activityRef10.get());

				String landingPage=preferences.getString("domain_landing_page","D");
				if(!landingPage.equalsIgnoreCase("TASK")){
					int position = preferences.getInt("landing_page_index",Constants.DEFAULT_MODEL_POSITION);
					MenuDrawer.setSelectedIndex(position);
					Utility.setActiveScreenPosition((Context) activityRef10.get(),position);
					makeActivityPerfromed();
				}
				finish();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Sets both flags together, so a following onPause skips its parent branch.
	 */
	public void makeActivityPerfromed(){
		isKeyPressed = true;
		isActivityPerformed = true;
	}

	@Override
	protected void onPause() {
		// The IM push listener is removed while paused and set again in onResume.
		PushService pushService = PushService.getPushService();
		if(pushService!=null){
			pushService.setGotIMListener(null);
		}
		
		if(!isKeyPressed){
			if(getParent()!=null)
				isActivityPerformed = true;
		}
		super.onPause();
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The tag of an image action button holds the drawable id that identifies which action was
		// tapped.
		if(id == R.id.image_action_btn){
			
			int action = (Integer) v.getTag();
			if( action == R.drawable.main_menu_logo ){
				if(getParent() !=null)
					((ProjectDetailsView)getParent()).toggleDrawerLayoutNew();
				else
					toggleDrawerLayoutNew();

			} else  if( action == R.drawable.sort_action ){

				// This local copy decides which option carries the checkmark.
				int sortMode = this.sortMode;
				
				sortDialog = new Dialog(this);
				sortDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				sortDialog.setContentView(R.layout.task_sort_layout);
				sortDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
				sortDialog.setCanceledOnTouchOutside(true);
	
				TextView sequenceBtn 	= (TextView) sortDialog.findViewById(R.id.by_sequence);
				TextView priorityBtn 	= (TextView) sortDialog.findViewById(R.id.by_priority);
				TextView dueDateBtn 	= (TextView) sortDialog.findViewById(R.id.by_due_date);
	
				// In project scope the dialog's arrow is padded 50dp on the right.
				if(projID!=null && !projID.isEmpty()){
					View arrow_up = sortDialog.findViewById(R.id.arrow_up);
					arrow_up.setPadding(0, 0, UiUtility.dpToPx((Context) activityRef10.get(), 50.0F), 0);
				}
				
				// The three options call back into this onClick, which handles them in the
				// by_sequence, by_priority and by_due_date branches below.
				sequenceBtn.setOnClickListener(this);
				priorityBtn.setOnClickListener(this);
				dueDateBtn.setOnClickListener(this);
				PressEffectHelper.attach(sequenceBtn);
				PressEffectHelper.attach(priorityBtn);
				PressEffectHelper.attach(dueDateBtn);
	
				TextView viewToAddTick;
	
				// sortMode 0 ticks sequence, 1 ticks priority, and any other value ticks due date.
				switch (sortMode) {
				case 0:
					viewToAddTick = sequenceBtn;
					break;
				case 1:
					viewToAddTick = priorityBtn;
					break;
				default:
					viewToAddTick = dueDateBtn;
					break;
				}

				viewToAddTick.setEms(8);
				viewToAddTick.setCompoundDrawablePadding(4);
				Drawable mDrawable = getResources().getDrawable(R.drawable.checkmark);
				// The checkmark is tinted with theme_selector unless the app type is 6.
				if(EngageApp.getAppType() != 6)
					mDrawable.setColorFilter(((TaskListNewScreen) activityRef10.get()).getResources().getColor(R.color.theme_selector), PorterDuff.Mode.SRC_IN);
				viewToAddTick.setCompoundDrawablesWithIntrinsicBounds( null, null, mDrawable, null);
	
				Window window = sortDialog.getWindow();
				WindowManager.LayoutParams windowAttributes = window.getAttributes();
				int[] pos = new int[2];
				v.getLocationInWindow(pos);
				// The dialog's position is anchored to the tapped button's window coordinates,
				// shifted 5 pixels left.
				windowAttributes.gravity = Gravity.TOP | Gravity.LEFT;
				windowAttributes.x = pos[0] - 5;
				windowAttributes.y = pos[1];
				
				sortDialog.setOnDismissListener(dialog -> dialog.dismiss());
				sortDialog.show();
			}else{
				// Any other image action opens AdvancedTaskDetails with request code 1, passing
				// the project id when it is not blank. When hosted, the parent starts it, so the
				// parent receives the result.
				final Intent createIntent = new Intent((Context) activityRef10.get(), AdvancedTaskDetails.class);
				makeActivityPerfromed();
				if(projID!=null && projID.trim().length() > 0)
					createIntent.putExtra("createTaskForProjectID", projID);
				if (getParent() !=null) {
					getParent().startActivityForResult(createIntent, 1);
				} else {
					startActivityForResult(createIntent, 1);
				}
			}
		}else if(id == R.id.by_sequence){
			openTeamFilter();
			sortMode = 0;
			sortDialog.dismiss();
			getCurrentFragment().sortList();
		}else if(id == R.id.by_priority){
			openTeamFilter();
			sortMode = 1;
			sortDialog.dismiss();
			getCurrentFragment().sortList();
		}else if(id == R.id.by_due_date){
			openTeamFilter();
			sortMode = 2;
			sortDialog.dismiss();
			getCurrentFragment().sortList();
		}else
			super.onClick(v);
	}
	
	@Override
	protected void onResume() {
		isKeyPressed = false;
		super.onResume();
		if(PushService.isRunning){
			PushService pushService = PushService.getPushService();
			if(pushService!=null)
				pushService.setGotIMListener((IGotIMPushCallback) activityRef10.get());
		}
		// The large progress view is hidden only when the intent's action is ACTION_SEARCH.
		if (!Intent.ACTION_VIEW.equals(getIntent().getAction()) && Intent.ACTION_SEARCH.equals(getIntent().getAction())) {
			findViewById(R.id.progress_large).setVisibility(View.GONE);
		}
		// The filter is cleared on every resume, outside chat mode.
		if(!isChat && findViewById(R.id.search_box_layout) != null)
			updateFilterUI();
	}

	public void updateFilterUI(){
		if(filterEditText == null)
			initSearchBox();
		// The watcher is detached while the text is cleared, so clearing does not send a search to
		// the fragment, and it is attached again afterwards.
		filterEditText.removeTextChangedListener(searchWatcher);
		filterEditText.setText("");
		filterEditText.addTextChangedListener(searchWatcher);
		if (filterEditText != null)
        {
            filterEditText.setCursorVisible(false);
            // Making the field unfocusable leaves touches to SwitchTouchListener with argument 1,
            // not to typing.
            filterEditText.setFocusable(false);
			filterEditText.setFocusableInTouchMode(false);
        }
		filterEditText.setOnTouchListener(new SwitchTouchListener(this, 1));
	}

	/**
	 * 0 is sequence, 1 is priority and 2 is due date. handleListFilterActions resets it to 0 on a
	 * tab change.
	 */
	int sortMode = 0;

	/**
	 * Rebuilds the header actions from scratch, on ProjectDetailsView's bar when hosted there. The
	 * back arrow shows for project or chat screens, and the title is the messenger string or
	 * TaskCache.taskLabel. The what's-new icon appears only without a project, and the sort action
	 * only outside chat when AppManager.isMangoTasks is set. This activity's own action bar is
	 * hidden under a parent.
	 */
	private void setupHeaderBar() {
		
		MAToolBar headerBar = this.headerBar;
		if(getParent() != null && getParent() instanceof ProjectDetailsView){
			headerBar = ((ProjectDetailsView) getParent()).headerBar;
		}
		headerBar.removeAllActionViews();
		final boolean leftButton = fromProject || isChat;
		headerBar.setActivityName(isChat ? getString(R.string.str_messenger) : TaskCache.taskLabel,(AppCompatActivity) activityRef10.get(), leftButton);
		if( projID == null || projID.isEmpty()){
			headerBar.setWhatsNewIcon((View.OnClickListener) activityRef10.get(), Cache.allUnreadNotifyCount,MAConversationCache.convUnreadCount);
		}
				
		if(!isChat && AppManager.isMangoTasks){
			headerBar.setTextAwesomeButtonAction(R.drawable.sort_action,R.string.far_fa_exchange,(View.OnClickListener) activityRef10.get());
		}
		
		if (getParent() != null) {
			getSupportActionBar().hide();
		}

		if(projID!=null && !projID.isEmpty()){
			headerBar.setTextAwesomeButtonAction(R.drawable.main_menu_logo, R.string.far_fa_list_ul,(View.OnClickListener) activityRef10.get());
		}
	}

	@Override
	protected void onStart() {
		// Listeners are registered only while PushService.isRunning. onStop unregisters the push
		// notifier and the feed-count listener.
		super.onStart();
		if(PushService.isRunning){
			PushService pushService = PushService.getPushService();
	    	if(pushService!=null)
	    	{
				pushService.registerPushNotifier((IPushNotifier) activityRef10.get());
				pushService.setGotIMListener((IGotIMPushCallback) activityRef10.get());
	    	}
	    	registerFeedCountListener((IUpdateFeedCountListener) activityRef10.get());
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		PushService pushService = PushService.getPushService();
    	if(pushService!=null)
    	{
			pushService.unRegisterPushNotifier((IPushNotifier) activityRef10.get());
	    	unRegisterFeedCountListener();
		}
	}

	@Override
	protected void refreshView() {
		getSupportFragmentManager();
		super.refreshView();
	}

	/**
	 * Expands the app bar with animation before a sort, so the header is shown again.
	 */
	public void openTeamFilter() {
		AppBarLayout layout = (AppBarLayout) findViewById(R.id.appBar);
    	layout.setExpanded(true, true);
	}
	
	@Override
	public void gotPush(HashMap msg) {
		android.util.Log.d("TaskListNewScreen", "gotPush - begin -"+msg);
		if(msg != null && msg.size() > 0){
			if(msg.containsKey("pushType")){
				int pushType = (Integer) msg.get("pushType");
			if(pushType==1 || pushType==3 || pushType==5){
					updateNotificationList(pushType);
				}
			}
		}
	}
	
	@Override
	public void onDestroy() {
		android.util.Log.d("TaskListNewScreen", "onDestroy() - begin"+this);
		super.onDestroy();
	}

	/**
	 * Builds the hint as three spaces followed by the quick-find text, and puts a search icon span
	 * over the first character. The icon is 1.25 times the text size: a 40px text size gives a
	 * 50×50px icon.
	 */
	private void initSearchBox() {
		findViewById(R.id.search_box_layout).setVisibility(View.VISIBLE);

		if(filterEditText == null){
			filterEditText =  (EditText) findViewById(R.id.filter_edit_text);
		}
		filterEditText.setHint(getString(R.string.quick_find));
		// Leading spaces leave room for the search icon span
		StringBuilder build = new StringBuilder("   ");
		build.append(filterEditText.getHint());
		String hintTxt = build.toString();
		SpannableString ss = new SpannableString(hintTxt);  

		Drawable img = ContextCompat.getDrawable((Context) activityRef10.get(),R.drawable.search_icon);  

		int iconSize = (int) (filterEditText.getTextSize() * 1.25);  

		img.setBounds(0, 0, iconSize, iconSize); 
		// The span covers only index 0, the first of the three leading spaces.
		ss.setSpan(new ImageSpan(img), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); 

		filterEditText.setHint(ss);
	}
	@Override
	public void showComposeBtn()
	{
		// Visibility is controlled through alpha only, so the button keeps its place in the
		// layout.
		View fab = findViewById(R.id.compose_btn);
		fab.setAlpha(1);
	}
	@Override
	public void hideComposeBtn()
	{
		View fab = findViewById(R.id.compose_btn);
		fab.setAlpha(0);
	}
	/**
	 * Each text change is sent to the visible fragment's searchText before the sort button is
	 * toggled.
	 */
	private final TextWatcher searchWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			getCurrentFragment().searchText(s);

			// The sort button is shown only while the search text is empty, and hidden otherwise.
			if (s.length() == 0) {
				headerBar.getActionBtnTextByTag(R.drawable.sort_action).setVisibility(View.VISIBLE);
			} else {
				headerBar.getActionBtnTextByTag(R.drawable.sort_action).setVisibility(View.GONE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};
	@Override
	public void onMoreClick() {

		// Passes true to getAppsRelatedShareActions, where updateUniversalComposeOptions passes
		// false.
		String[] appName = Utility.getAppsRelatedShareActions((Context) activityRef10.get(), "MangoTasks", true);
		ArrayList<String> appList = new ArrayList<>(Arrays.asList(appName));
		Dialog dialog = Utility.openComposeDialog((Activity)activityRef10.get(), appList);
		dialog.show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home marks the activity performed and finishes. Every other item is reported as handled
		// without reaching super.
		if(item.getItemId() == android.R.id.home){
			makeActivityPerfromed();
			finish();
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void handleListFilterActions(int position) {
		Log.d("ReactActivity", "handleListFilterActions>>>>>>>>" + position);
		// A tap on the tab already shown is ignored. A new tab resets sortMode to 0, saves the
		// position, rebuilds the header and moves the pager. For example, switching from 0 to 2
		// saves 2, so the next launch without a project or isPending opens Completed.
		if(currentHeader != position){
			sortMode = 0;
			SharedPreferences.Editor editor = preferences.edit();
			currentHeader = position;
			editor.putInt("TASK_SELECTED_POS", currentHeader);
			editor.apply();
			setupHeaderBar();
			viewPager.setCurrentItem(currentHeader);
		}
	}

	@Override
	public void handleListFilterActions(String list) {
		Log.d("ReactActivity", "setFilterListActions 11>>>>>>>>" + list);
	}

	@Override
	public void setFilterListActions(String list) {
		Log.d("ReactActivity", "setFilterListActions>>>>>>>>" + list);
	}
	
	@Override
	public MResponse cacheModified(MTransaction transaction) {
		// Returns null once the activity has been collected. After super, only responses left
		// unhandled for request type 326 are processed here.
		if(activityRef10.get() == null) return null;
		MResponse response = super.cacheModified(transaction);
		int requestType = transaction.requestType;
		if(!response.isHandled){
			if(response.isError){
				String errorMsg = response.errorString;
				// On error, a non-blank message is posted as message -1, then message 2 follows
				// with arg1 326 and arg2 4.
				if(requestType == 326){
					if(errorMsg!=null && errorMsg.trim().length() > 0 ){
						Message message = mHandler.obtainMessage(-1, 0, 0, errorMsg);
						mHandler.sendMessage(message);			
					}
					Message message = mHandler.obtainMessage(2, requestType, 4);
					mHandler.sendMessage(message);
				}
			}else{
				if(requestType == 326){
					// On success, message 2 carries arg1 3 and the search string from the
					// transaction's extra map as obj.
					String searchString = (String) ((HashMap<?,?>)transaction.extraInfo).get("searchString");
					Message message = mHandler.obtainMessage(2, 3, requestType, searchString);
					mHandler.sendMessage(message);
				}
			}
		}
		return response;
	}
	
	@Override
	public void handleUI(Message msg) {
		switch (msg.what) {
			case 2: {
				// The search list is rebuilt only if the returned string still equals the filter
				// text. If "re" comes back after the user has typed "rep", it is skipped.
				if(msg.arg1 == 3){
					BaseTaskFragment fragment = getCurrentFragment();
					if (fragment != null && msg.obj != null && msg.obj.toString().equals(filterEditText.getText().toString())) {
						fragment.buildSearchList();
					}
				}
			}
			break;

			case 1: {
				if(msg.arg1 == 103 || msg.arg1 == 104 || msg.arg1 == 105){
					// The three request-sent flags in TaskCache are cleared before the visible
					// fragment is refreshed.
					TaskCache.isPendingTaskRequestSent = false;
					TaskCache.isDelegatedTaskRequestSent = false;
					TaskCache.isCompletedTaskRequestSent = false;
					BaseTaskFragment fragment = getCurrentFragment();
					if(fragment != null){
						fragment.onRefresh();
					}
				}
			}
			break;
		}
	}
	
	@Override
	public void updateUniversalComposeOptions() {
		// An empty action list hides the compose button; a non-empty one is kept for the compose
		// dialog.
		String[] appName = Utility.getAppsRelatedShareActions((Context) activityRef10.get(), "MangoTasks", false);
		composeActions = new ArrayList<String>(Arrays.asList(appName));
		if(composeActions.isEmpty()){
			findViewById(R.id.compose_btn).setVisibility(View.GONE);
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int id = v.getId();
		if(id == R.id.compose_btn){
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				AlphaAnimation alpha = new AlphaAnimation(0.5F, 1F); 
				alpha.setDuration(0);
				alpha.setFillAfter(true);
				v.startAnimation(alpha);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				alpha = new AlphaAnimation(1F, 0.5F); 
				alpha.setDuration(0);
				alpha.setFillAfter(true);
				v.startAnimation(alpha);
				if(event.getAction() == MotionEvent.ACTION_UP){
					Utility.openComposeDialog((Activity)activityRef10.get(), composeActions).show();
				}
				break;
			}
		}else{
			super.onTouch(v, event);
		}
		return true;
	}
	@Override
	public void updateWhatsNewChats() {
		
	}
	/**
	 * Looks up the project for projID and attaches the join fragment into the container. Any
	 * exception is printed and not rethrown.
	 */
	public void setJointFragment() {
		findViewById(R.id.container).setVisibility(View.VISIBLE);
        Project project=MATeamsCache.getProject(projID);
        try {
            attacheProjectJoinFragment(R.id.container, project);
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	
}
