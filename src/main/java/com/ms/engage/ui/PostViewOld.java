/*
 * Shows a paged, searchable list of posts or wikis, either for one project (intent extra "type" 0
 * or 1) or across all projects (type 2 or 3). loadData shows a cached list when one exists and
 * otherwise requests page 1 through RequestUtility. Each server response reaches cacheModified,
 * which hands the result to mHandler, and handleUI then redraws through displayData, setList and
 * PostsAdapter. The adapter appends a footer row whose binding calls onLoadMore for the next page.
 * Typing in the filter box filters the shared posts list in place and, once few matches remain,
 * asks the server to search. Setup runs in onCreate when the push service is already running,
 * otherwise in onServiceStartCompleted, and onResume reloads the data on every resume.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Post;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IGotIMPushCallback;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.callback.IUpdateFeedCountListener;
import com.ms.engage.communication.PushService;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.GreaterThanElevenHelper;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.menudrawer.MenuDrawer;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import com.ms.engage.widget.recycler.OnLoadMoreListener;
import com.ms.engage.widget.recycler.RecyclerItemClickListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

/**
 * Acts as its own refresh listener for the swipe layout, as the load-more listener for the adapter
 * footer, and as push and feed-count listener while it was opened from the side navigation.
 */
public class PostViewOld extends EngageBaseActivity implements IUpdateFeedCountListener, IPushNotifier, SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener {
	private EmptyRecyclerView postsList;

	/**
	 * Every request, dialog and callback casts get() of this reference to the Context or listener
	 * type it needs. It is set in onCreate and rebuilt in onServiceStartCompleted if it was
	 * cleared.
	 */
	private WeakReference activityRef;
	/**
	 * Rows the adapter shows. setList and setData refill this list in place, but the filter's
	 * publishResults swaps in a different list object, so later refills act on that object.
	 */
	private ArrayList posts;
	/**
	 * Last page requested. onLoadMore increments it before requesting, loadData derives it from
	 * the cached size, and onRefresh resets it to 1.
	 */
	private int pageNumber = 1;
	/**
	 * Page size sent with every list request, and reset to 20 by onRefresh.
	 */
	private int pageSize = 20;
	private SwipeRefreshLayout refreshLayout;
	private Project project;
	/**
	 * Static, so it is shared by every instance, and the last intent that was read wins. Selects
	 * the source: 0 is project posts, 1 is project wikis, 2 is Cache.posts and 3 is Cache.wikis.
	 */
	private static int viewType;
	private PostsAdapter postsAdapter;
	/**
	 * Stops onLoadMore from sending a second page request while one is pending. It is cleared in
	 * cacheModified when the base class did not handle the response.
	 */
	private boolean loadingMore;
	/**
	 * Read from the "showHeader" extra. When it is false, setupHeaderBar builds no toolbar.
	 */
	private boolean showHeader = true;
	private EditText filterEditText;
	public boolean isKeyPressed = false;
	public MAToolBar headerBar;
	/**
	 * Last non-empty text passed to showEmptyMessage. The filter restores it after it has blanked
	 * the empty view.
	 */
	private String emptyMessage = "";
	/**
	 * Starts as 16 and is converted from dp to px in onCreate; it is the corner radius for
	 * placeholder avatars.
	 */
	private int avatarRadius = 16;
	/**
	 * Options passed to the compose dialog that opens from the compose button.
	 */
	private ArrayList shareActions;


	/**
	 * Runs the base handling first and acts only on responses the base leaves unhandled. Errors go
	 * to handleUI as arg1 4 with the error text. Page responses (175 to 182) go as arg1 3 with
	 * arg2 3, which handleUI treats as a plain redisplay. Search responses (294 to 297) carry
	 * their own request type in arg2 so handleUI can tell them apart.
	 */
	@Override
	public MResponse cacheModified(MTransaction poTransaction) {
		HashMap response= poTransaction.mResponse.response;

		MResponse poResponse = super.cacheModified(poTransaction);


		int requestType = poTransaction.requestType;
		// A -149 message is sent for every response, handled or not. handleUI ignores it.
		Message message = mHandler.obtainMessage(2, -149, -149);
		mHandler.sendMessage(message);
		if (!poResponse.isHandled) {
			// Lets onLoadMore request again once any response, success or error, has come back.
			loadingMore = false;
			if (poResponse.isError) {
				String msg = poResponse.errorString;
				message = mHandler.obtainMessage(1, 4, 4, msg);
				mHandler.sendMessage(message);
				invalidatePostsMenu();
			} else {
				switch (requestType) {
					case 178:
					case 179:
					case 180:
					case 175:
					case 176:
					case 181:
					case 182:
						message = mHandler.obtainMessage(1, 3, 3, response);
						mHandler.sendMessage(message);
						break;
					case 177:
						// 177 is the first page of all wikis. The stored time is what onCreate
						// compares against its four-hour threshold.
						PulsePreferencesUtility.INSTANCE.get((Context) activityRef.get()).edit().putLong("wiki_refresh_time", System.currentTimeMillis()).commit();
						message = mHandler.obtainMessage(1, 3, 3, response);
						mHandler.sendMessage(message);
						break;
					case 294: //search
					case 295:
					case 296:
					case 297:
						// extraInfo travels as msg.obj. handleUI casts it to a String and compares
						// it with the current filter text, so results for an outdated query are
						// not shown.
						message = mHandler.obtainMessage(1, 3, requestType, poTransaction.extraInfo);
						mHandler.sendMessage(message);
						break;
					default:
						break;
				}
			}

		}
		return poResponse;
	}

	/**
	 * Second setup path, used when the push service starts after onCreate found it not running.
	 * Layout setup must come before loadData, because displayData and updateAdapter use postsList
	 * and refreshLayout. setupSearchBox must run before the watcher is added, because it finds
	 * filterEditText.
	 */
	@Override
	public void onServiceStartCompleted() {
		super.onServiceStartCompleted();
		if(activityRef == null || activityRef.get() == null){
			activityRef = new WeakReference(this);
		}
		// Opened from the side navigation, the layout is wrapped in the menu drawer; otherwise it
		// is set directly.
		if(getIntent().hasExtra("from_side_navigation")){
			super.setMenuDrawer(R.layout.posts_list_layout);
		}else{
			setContentView(R.layout.posts_list_layout);
		}
		String action = getIntent().getAction();
		// A VIEW intent opens its data URL in BaseWebView and finishes this screen. The list setup
		// below still runs afterwards.
		if (Intent.ACTION_VIEW.equals(action)) {
			String id = getIntent().getDataString();
			Intent openUrl = new Intent((Context) activityRef.get(), BaseWebView.class);
			openUrl.putExtra("url", id);
			openUrl.putExtra("headertitle", "");
			openUrl.putExtra("showHeaderBar", true);
			makeActivityPerfromed();
			startActivity(openUrl);
			overridePendingTransition(R.anim.slide_in_to_top_fast, 0);
			finish();
		}
		// posts must be non-null before loadData; onResume treats a null list as setup not yet
		// done and returns early.
		posts = new ArrayList();
		setupPostsList();
		setupHeaderBar();
		viewType = getIntent().getIntExtra("type", -1);
		loadData();
		setupSearchBox();
		filterEditText.addTextChangedListener(searchWatcher);
	}

	/** The pull-to-refresh layout and the posts list, whose row taps open the post. */
	private void setupPostsList() {
		// The swipe layout calls onRefresh on this activity. The decoration links the list to the
		// empty_text view and the refresh layout.
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		refreshLayout.setOnRefreshListener(this);
		UiUtility.setSwipeRefreshLayoutColor(refreshLayout, (Context) activityRef.get());
		postsList = (EmptyRecyclerView) findViewById(R.id.posts_list);
		UiUtility.setRecyclerDecoration(postsList, R.id.empty_text, (Activity) activityRef.get(), refreshLayout);
		// Row taps go through the static openPostDetail, which reads the post from the adapter's
		// current posts list by position, so a tap matches what the filtered list shows.
		postsList.addOnItemTouchListener(new RecyclerItemClickListener((Context)PostViewOld.this, new RecyclerItemClickListener.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				openPostDetail((PostViewOld) activityRef.get(), view, position);
			}
		}));
	}

	/**
	 * Does the full setup only when PushService.isRunning. Otherwise posts stays null, onResume
	 * returns early, and onServiceStartCompleted does the setup later.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityRef = new WeakReference(this);
		Intent intent = getIntent();
		if (PushService.isRunning) {
			View compose_btn;
			if(getIntent().hasExtra("from_side_navigation")){
				super.setMenuDrawer(R.layout.posts_list_layout);
			}else{
				setContentView(R.layout.posts_list_layout);
			}
			// The compose button is shown only for the side-navigation entry, and its touches go
			// to this activity's onTouch.
			compose_btn = findViewById(R.id.compose_btn);
			if(getIntent().hasExtra("from_side_navigation")){
				compose_btn.setVisibility(View.VISIBLE);
				compose_btn.setOnTouchListener((View.OnTouchListener) activityRef.get());
			}else{
				compose_btn.setVisibility(View.GONE);
			}
			posts = new ArrayList();
			pageNumber = 1;
			Bundle bd = intent.getExtras();
			if (bd != null && bd.containsKey("showHeader")) {
				showHeader = bd.getBoolean("showHeader");
			}
			// Converts 16 dp to pixels once, for every placeholder avatar the adapter draws.
			avatarRadius = UiUtility.dpToPx((Context) activityRef.get(), 16);
			setupPostsList();

			registerForContextMenu(postsList);
			//check if intent opened from a URL
			String action = intent.getAction();
			// A screen launched from a URL forwards that URL to the web view and closes itself.
			if (Intent.ACTION_VIEW.equals(action)) {
				String id = intent.getDataString();
				Intent openUrl = new Intent((Context) activityRef.get(), BaseWebView.class);
				openUrl.putExtra("url", id);
				openUrl.putExtra("type", viewType);
				openUrl.putExtra("headertitle", "");
				openUrl.putExtra("showHeaderBar", true);
				makeActivityPerfromed();
				startActivity(openUrl);

				overridePendingTransition(R.anim.slide_in_to_top_fast, 0);
				finish();
			}
			setupHeaderBar();
			viewType = getIntent().getIntExtra("type", -1);
			loadData();
			setupSearchBox();
		}
		// For the side-navigation entry, the spinner is shown when the last all-wikis fetch is at
		// least 14400000 ms (4 × 60 × 60 × 1000, four hours) old. A missing stored time defaults
		// to now, so the difference is about 0 and no spinner shows.
		if(getIntent().hasExtra("from_side_navigation")) {
			long refreshTime = PulsePreferencesUtility.INSTANCE.get((Context) activityRef.get()).getLong("wiki_refresh_time", System.currentTimeMillis());
			long currentSystemTime = System.currentTimeMillis();
			if ((currentSystemTime - refreshTime) >= 14400000L) {
				if (refreshLayout != null) {
					refreshLayout.setRefreshing(true);
				}
			}
		}
		// The share actions are copied into a mutable list and later passed to the compose dialog.
		String[] appsRelatedShareActions = Utility.getAppsRelatedShareActions((Context) activityRef.get());
		shareActions = new ArrayList<>(Arrays.asList(appsRelatedShareActions));
	}

	/**
	 * For the compose button, ACTION_DOWN dims the button to half opacity. ACTION_UP restores it
	 * and opens the compose dialog, and ACTION_CANCEL only restores it. Below API 14, a
	 * zero-duration AlphaAnimation with fillAfter gives the same look. Other views go to the base
	 * handler. Every event is reported as consumed.
	 */
	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		if (arg0.getId() == R.id.compose_btn) {
			switch (arg1.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						arg0.setAlpha(0.5f);
					} else {
						AlphaAnimation alpha = new AlphaAnimation(0.5F, 0.5F);
						alpha.setDuration(0); // Make animation instant
						alpha.setFillAfter(true); // Tell it to persist after the animation ends
						arg0.startAnimation(alpha);
					}
				}
				break;
				case MotionEvent.ACTION_UP:
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						if (arg0.getId() == R.id.compose_btn) {
							arg0.setAlpha(1f);
							Utility.openComposeDialog((Activity) activityRef.get(), shareActions).show();
							break;
						}
					} else {
						AlphaAnimation alpha = new AlphaAnimation(1F, 1F);
						alpha.setDuration(0); // Make animation instant
						alpha.setFillAfter(true); // Tell it to persist after the animation ends
						arg0.startAnimation(alpha);
						break;
					}
				case MotionEvent.ACTION_OUTSIDE:
				case MotionEvent.ACTION_MOVE:
					break;
				case MotionEvent.ACTION_CANCEL: {
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						arg0.setAlpha(1f);
					} else {
						AlphaAnimation alpha = new AlphaAnimation(1F, 1F);
						alpha.setDuration(0); // Make animation instant
						alpha.setFillAfter(true); // Tell it to persist after the animation ends
						arg0.startAnimation(alpha);

					}
					break;
				}
			}
		} else {
			super.onTouch(arg0, arg1);
		}

		return true;
	}

	/**
	 * The title comes from the "action" extra when it is non-empty, and falls back to str_wikis
	 * otherwise. Existing action views are removed first, so calling this again from onResume does
	 * not stack them.
	 */
	private void setupHeaderBar() {
		if (showHeader) {
			String title = null;
			String intentTitle = getIntent().getStringExtra("action");
			if (intentTitle != null && !intentTitle.isEmpty()) {
				title = intentTitle;
			} else {
				title = getString(R.string.str_wikis);
			}
			Toolbar toolBar = (Toolbar) findViewById(R.id.headerBar);
			headerBar = new MAToolBar((AppCompatActivity) activityRef.get(), toolBar);
			headerBar.removeAllActionViews();
			headerBar.setActivityName(title, (AppCompatActivity) activityRef.get(), true);
			// The side-navigation entry also shows the what's-new icon with the unread
			// notification and conversation counts. updateCounts later refreshes it through a -133
			// message.
			if(getIntent().hasExtra("from_side_navigation")){
				headerBar.setActivityName(title, (AppCompatActivity) activityRef.get());
				headerBar.setWhatsNewIcon((View.OnClickListener) activityRef.get(), Cache.allUnreadNotifyCount, MAConversationCache.getInstance().convUnreadCount);
			}
		}
	}

	/*
	 * shows cached data if present, otherwise requests it from the server
	 */
	private void loadData() {
		// Project types need the project from MATeamsCache under the "id" extra, and the screen
		// finishes when it is absent. Any type outside 0 to 3, such as the -1 default for a
		// missing extra, loads nothing.
		if (viewType == 0 || viewType == 1) {
			MATeamsCache.getInstance();
			project = MATeamsCache.getProject(getIntent().getStringExtra("id"));
			if (project == null) {
				finish();
				return;
			}
			boolean showCache = false;
			// Only a non-empty cached list counts. An empty or null list triggers a first-page
			// request, which also shows the full-screen loading state.
			if (viewType == 0 && project.posts != null && !project.posts.isEmpty()) {
				showCache = true;
			} else if (viewType == 1 && project.wikis != null && !project.wikis.isEmpty()) {
				showCache = true;
			}
			if (showCache) {
				displayData();
			} else {
				//get data from server
				requestProjectPostsOrWikis(1, 1);
			}
		} else if (viewType == 2 || viewType == 3) {
			boolean showCache = false;
			if (viewType == 2 && Cache.posts != null && !Cache.posts.isEmpty()) {
				showCache = true;
			} else if (viewType == 3 && Cache.wikis != null && !Cache.wikis.isEmpty()) {
				showCache = true;
			}
			// Cached lists for all projects also set pageNumber, so the next load-more asks for
			// the page after those already held.
			if (showCache) {
				int number_of_records = 0;
				int defaultPageSize = 20;
				if (viewType == 0) {
					if (project.posts != null) {
						number_of_records = project.posts.size();
					}
				} else if (viewType == 1) {
					if (project.wikis != null) {
						number_of_records = project.wikis.size();
					}
				} else if (viewType == 2) {
					number_of_records = Cache.posts.size();

				} else if (viewType == 3) {
					number_of_records = Cache.wikis.size();
				}


				// Rounds the count up to whole pages of 20. For example, 45 records gives 45 % 20
				// = 5, so (2 + 1) × 20 = 60 and pageNumber 3. 40 records stays 40, giving
				// pageNumber 2.
				if (number_of_records % defaultPageSize != 0) {
					number_of_records = (number_of_records / defaultPageSize + 1) * defaultPageSize;
				}
				pageNumber = number_of_records / defaultPageSize;
				displayData();
			} else {
				//get data from server
				requestAllPostsOrWikis(1, 1);
			}
		}
	}

	/*
	 * Request for all wikis and posts
	 */
	private void requestAllPostsOrWikis(int case_Id, int page_Num) {
		// Sends a null project id, so the request covers all projects. Type 2 uses 178 for page 1
		// and 179 for later pages; otherwise 177 and 180 are used. Responses return through
		// cacheModified.
		showLoading(case_Id);
		if (viewType == 2) {
			if (page_Num == 1) {
				RequestUtility.getProjectPostsOrWikis((ICacheModifiedListener) activityRef.get(), null, getApplicationContext(), 178, page_Num, pageSize);
			} else {
				RequestUtility.getProjectPostsOrWikis((ICacheModifiedListener) activityRef.get(), null, getApplicationContext(), 179, page_Num, pageSize);
			}
		} else {
			if (page_Num == 1) {
				RequestUtility.getProjectPostsOrWikis((ICacheModifiedListener) activityRef.get(), null, getApplicationContext(), 177, page_Num, pageSize);
			} else {
				RequestUtility.getProjectPostsOrWikis((ICacheModifiedListener) activityRef.get(), null, getApplicationContext(), 180, page_Num, pageSize);
			}
		}
	}

	/**
	 * Same request for the loaded project. Type 0 uses 176 or 182 and type 1 uses 175 or 181, with
	 * page 1 taking the first code. project must already be set, as loadData and onRefresh ensure.
	 */
	private void requestProjectPostsOrWikis(int case_Id, int page_Num) {
		showLoading(case_Id);
		if (viewType == 0) {
			if (page_Num == 1) {
				RequestUtility.getProjectPostsOrWikis((ICacheModifiedListener) activityRef.get(), project.id, (Context) activityRef.get(), 176, page_Num, pageSize);
			} else {
				RequestUtility.getProjectPostsOrWikis((ICacheModifiedListener) activityRef.get(), project.id, (Context) activityRef.get(), 182, page_Num, pageSize);
			}
		} else {
			if (page_Num == 1) {
				RequestUtility.getProjectPostsOrWikis((ICacheModifiedListener) activityRef.get(), project.id, (Context) activityRef.get(), 175, page_Num, pageSize);
			} else {
				RequestUtility.getProjectPostsOrWikis((ICacheModifiedListener) activityRef.get(), project.id, (Context) activityRef.get(), 181, page_Num, pageSize);
			}
		}
	}

	/**
	 * A stale type-0 posts request (176), or request type 1, is turned into a handleUI message
	 * carrying that type in arg2. For arg2 1, handleUI runs onRefresh; for 176 it redisplays from
	 * the caches.
	 */
	@Override
	public void UIStale(int poRequestType) {
		if (viewType == 0 && poRequestType == 176) {
			Message message = mHandler.obtainMessage(1, 3, poRequestType);
			mHandler.sendMessage(message);
		} else if (poRequestType == 1) {
			Message message = mHandler.obtainMessage(1, 3, poRequestType);
			mHandler.sendMessage(message);
		} else {
			super.UIStale(poRequestType);
		}

	}


	/**
	 * For type 0 the list's adapter is set to null and no PostsAdapter is created. Other types
	 * create the adapter once and afterwards only notify it. The refresh spinner is always
	 * stopped.
	 */
	private void updateAdapter() {
		if (viewType == 0) {
			postsList.setAdapter(null);
		} else {
			if (postsAdapter == null) {
				postsAdapter = new PostsAdapter();
				postsList.setAdapter(postsAdapter);
			} else {
				postsAdapter.notifyDataSetChanged();
			}
		}
		refreshLayout.setRefreshing(false);
	}

	/**
	 * Marks the next pause as deliberate navigation. isKeyPressed stops onPause from recomputing
	 * isActivityPerformed, and a ProjectDetailsView parent gets the same flag.
	 */
	private void makeActivityPerfromed() {
		isKeyPressed = true;
		isActivityPerformed = true;
		if (getParent() != null) {
			((ProjectDetailsView) getParent()).isActivityPerformed = true;
		}
	}

	/**
	 * The title logo toggles the side menu when one exists; every other click goes to the base
	 * class.
	 */
	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.activity_title_logo) {
			if (mMenuDrawer != null) {
				mMenuDrawer.toggleMenu();
			}
		} else {
			super.onClick(v);
		}
	}

	/**
	 * Keeps the list visible so its empty view can show msg. An empty msg blanks the text without
	 * overwriting emptyMessage, so the filter can restore it later.
	 */
	private void showEmptyMessage(String msg) {
		postsList.setVisibility(View.VISIBLE);
		findViewById(R.id.progress_large).setVisibility(View.GONE);
		TextView emptyText = (TextView) findViewById(R.id.empty_text);
		emptyText.setText(msg);
		if (msg.length() != 0) {
			emptyMessage = msg;
		}
	}


	/**
	 * Hides the large progress view and shows the list.
	 */
	private void hideProgress() {
		findViewById(R.id.progress_large).setVisibility(View.GONE);
		postsList.setVisibility(View.VISIBLE);
	}

	/**
	 * Each type sets its empty text, then copies its source into posts when either side has rows.
	 * If both are empty, it refreshes the menu and the adapter. The !posts.isEmpty() test means
	 * existing rows still pass a null source to setList, which keeps them and drops the scroll
	 * listener.
	 */
	private void displayData() {
		switch (viewType) {
			case 0:
				showEmptyMessage(getString(R.string.no_posts));
				if (!posts.isEmpty() || (project.posts != null && !project.posts.isEmpty())) {
					hideProgress();
					setList(project.posts);
				} else {
					invalidatePostsMenu();
					updateAdapter();
				}
				break;

			case 1:
				showEmptyMessage(getString(R.string.no_wikis));
				if (!posts.isEmpty() || (project.wikis != null && !project.wikis.isEmpty())) {
					hideProgress();
					setList(project.wikis);
				} else {
					invalidatePostsMenu();
					updateAdapter();
				}
				break;

			case 2:
				showEmptyMessage(getString(R.string.no_posts));
				if (!posts.isEmpty() || (Cache.posts != null && !Cache.posts.isEmpty())) {
					hideProgress();
					setList(Cache.posts);
				} else {
					invalidatePostsMenu();
					updateAdapter();
				}
				break;
			case 3:
				showEmptyMessage(getString(R.string.no_wikis));
				if (!posts.isEmpty() || (Cache.wikis != null && !Cache.wikis.isEmpty())) {
					hideProgress();
					setList(Cache.wikis);
				} else {
					invalidatePostsMenu();
					updateAdapter();
				}
				break;
		}
	}

	/**
	 * The menu invalidation is sent to handleUI as -135, like the other UI updates triggered from
	 * cacheModified.
	 */
	private void invalidatePostsMenu() {
		Message message = mHandler.obtainMessage(2, -135, -135);
		mHandler.sendMessage(message);
	}

	/*
	 * hides the list and shows the progress views for the first page
	 */
	private void showLoading(int poPageNumber) {
		// Only a page-1 request (case 1) hides the list and shows the progress views. Load-more
		// and refresh requests pass 3 and keep the current rows visible.
		if (poPageNumber == 1) {
			postsList.setVisibility(View.GONE);
			refreshLayout.setRefreshing(true);
			findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Copies into the existing posts object so the adapter sees the new rows, then notifies it or
	 * creates it.
	 */
	private void setList(ArrayList list) {
		if (list != null) {
			posts.clear();
			posts.addAll(list);
		} else {
			postsList.setOnScrollListener(null);
		}
		updateAdapter();
	}


	/**
	 * isKeyPressed is reset so onPause can judge the next pause. Push and IM listeners are
	 * registered only for the side-navigation entry, and onPause clears the IM listener again.
	 */
	@Override
	protected void onResume() {
		isKeyPressed = false;
		super.onResume();
		PushService ps = PushService.getPushService();
		if (getIntent().hasExtra("from_side_navigation") && ps != null) {
			ps.registerPushNotifier((IPushNotifier) activityRef.get());
			ps.setGotIMListener((IGotIMPushCallback) activityRef.get());
		}
		// A null posts list means neither setup path has run yet.
		if (posts == null) {
			return;
		}

		// A search intent hides the large progress view.
		String action = getIntent().getAction();
		if (!Intent.ACTION_VIEW.equals(action) && Intent.ACTION_SEARCH.equals(action)) {
			View loadingView = findViewById(R.id.progress_large);
			loadingView.setVisibility(View.GONE);
		}
		setupHeaderBar();
		viewType = getIntent().getIntExtra("type", -1);
		loadData();
		// The filter is cleared with its watcher detached, so the clearing does not run a filter
		// pass over the rows loadData just set.
		filterEditText.removeTextChangedListener(searchWatcher);
		filterEditText.setText("");
		filterEditText.addTextChangedListener(searchWatcher);
		if(filterEditText != null) {
			PostViewOld.setSearchFocusable(this, false);
		}
		// Search stays unfocusable after a resume until the box is touched. The listener returns
		// false so the EditText still handles the touch itself.
		filterEditText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				PostViewOld.setSearchFocusable(PostViewOld.this, true);
				return false;
			}

		});

	}

	/**
	 * Makes the search box visible and gives it a hint with a search icon in front of the text.
	 */
	private void setupSearchBox() {
		View progressLoading = findViewById(R.id.search_box_layout);
		progressLoading.setVisibility(View.VISIBLE);
		if (filterEditText == null) {
			filterEditText = (EditText) findViewById(R.id.filter_edit_text);
		}

		filterEditText.setHint(getString(R.string.quick_find));
		// Three leading spaces: the first is replaced by the icon span (index 0 to 1), and the
		// other two keep a gap before the hint text.
		StringBuilder hint = new StringBuilder("   ");
		hint.append(filterEditText.getHint());
		SpannableString ss1 = new SpannableString(hint.toString());
		Drawable d = getResources().getDrawable(R.drawable.search_icon);
		// The icon is drawn at 1.25 times the text size, so 40 px text gives 40 × 1.25 = 50 px
		// square bounds.
		double actualIconSize = (filterEditText.getTextSize() * 1.25);
		int iconSize = (int) actualIconSize;
		if (d != null) {
			d.setBounds(0, 0, iconSize, iconSize);
			ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
			ss1.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		filterEditText.setHint(ss1);
	}


	/**
	 * On each change, the adapter is first refilled from the full source list and then filtered by
	 * the trimmed text, so every query starts from all rows. Type 0 has no refill and filters
	 * whatever posts holds. Filtering is skipped while the adapter has no items.
	 */
	private final TextWatcher searchWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (s != null && postsAdapter != null) {
				if (viewType == 2) {
					postsAdapter.setData(Cache.posts);
				} else if (viewType == 1) {
					if (project != null && project.wikis != null) {
						postsAdapter.setData(project.wikis);
					}
				} else if (viewType == 3) {
					postsAdapter.setData(Cache.wikis);
				}
				if (postsAdapter.getItemCount() != 0) {
					postsAdapter.getFilter().filter(s.toString().trim());
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * Rows come from the activity's posts field, read at every call, plus an optional footer row
	 * at index posts.size(). Binding that footer drives pagination.
	 */
	class PostsAdapter extends RecyclerView.Adapter implements Filterable {
		final LayoutInflater inflater = getLayoutInflater();
		private boolean showFooter;
		private postFilter filter;
		final PostViewOld owner;
		private final OnLoadMoreListener loadMoreListener;

		public PostsAdapter() {
			owner = PostViewOld.this;
			loadMoreListener = PostViewOld.this;
			// The footer starts out shown only when there are rows.
			showFooter = posts.size() > 0;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			// Binds a post row. The date line is the updatedAt string parsed as a long and
			// formatted with "ago" removed. The byline uses the updater's name, falling back to
			// the creator's. When conversation_id resolves to a cached project, " in " and that
			// project's text are added.
			if (holder.getItemViewType() == 1) { //post holder
				PostHolder postHolder = (PostHolder) holder;

				Post p = (Post) posts.get(position);
				postHolder.titleView.setText(p.name);
				String p_updatedAt = p.updatedAt;
				if (p_updatedAt != null) {
					postHolder.createdAtView.setText(TimeUtility.formatActiveAtTime(Long.parseLong(p_updatedAt), true).replace("ago", ""));
				}
				if (p.updatedByName != null) {
					if (MATeamsCache.getProject("" + p.conversation_id) != null) {
						postHolder.createdByView.setText(String.format("%s in %s", p.updatedByName, MATeamsCache.getProject("" + p.conversation_id)));
					} else {
						postHolder.createdByView.setText(p.updatedByName);
					}
				} else {
					if (MATeamsCache.getProject("" + p.conversation_id) != null) {
						postHolder.createdByView.setText(String.format("%s in %s", p.creatorName, MATeamsCache.getProject("" + p.conversation_id)));
					} else {
						postHolder.createdByView.setText(p.creatorName);
					}
				}
				// Blank descriptions hide the view. Non-blank ones are shown trimmed.
				String shortDescrition = p.stripDesc;
				if (shortDescrition != null) {
					if (shortDescrition.trim().length() != 0) {
						postHolder.shortDescView.setText(p.stripDesc.trim());
						postHolder.shortDescView.setVisibility(View.VISIBLE);
					} else {
						postHolder.shortDescView.setVisibility(View.GONE);
					}
				}

				if (p.isAnnouncement || p.isCompanyAnnouncement) {
					postHolder.announcementView.setVisibility(View.VISIBLE);
				} else {
					postHolder.announcementView.setVisibility(View.GONE);
				}

				if (p.isCompanyMustRead || p.isDepartmentMustRead) {
					postHolder.mustReadView.setVisibility(View.VISIBLE);
				} else {
					postHolder.mustReadView.setVisibility(View.GONE);
				}

				// Picks the placeholder avatar. Without updater id and name, the creator is used;
				// otherwise the updater. A user found in the colleague cache by id gives a
				// drawable from that user. Otherwise the bare name is used.
				SimpleDraweeView creatorImage = postHolder.creatorImage;
				if (creatorImage != null) {
					Post post = (Post) posts.get(position);
					if (post != null) {
						if (post.updatedByID == null && post.updatedByName == null) {
							EngageUser user = null;
							if (post.creatorID != null || post.creatorName != null) {
								if (post.creatorID != null) {
									user = (EngageUser) MAColleaguesCache.getInstance().master.get(post.creatorID);
								}
								if (user != null) {
									creatorImage.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserName(owner, user, owner.avatarRadius));
								} else if (post.creatorName != null) {
									creatorImage.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromMessageSenderName(owner, post.creatorName, owner.avatarRadius));
								}
							}
						} else {
							EngageUser user = null;
							if (post.updatedByID != null) {
								user = (EngageUser) MAColleaguesCache.getInstance().master.get(post.updatedByID);
							}
							if (user != null) {
								creatorImage.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserName(owner, user, owner.avatarRadius));
							} else if (post.updatedByName != null) {
								creatorImage.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromMessageSenderName(owner, post.updatedByName, owner.avatarRadius));
							}
						}

						// The avatar is drawn as a circle with a 1-pixel grey border.
						RoundingParams roundingParams = RoundingParams.fromCornersRadius(5f);
						roundingParams.setBorder(owner.getResources().getColor(R.color.grey), 1.0f);
						roundingParams.setRoundAsCircle(true);
						creatorImage.getHierarchy().setRoundingParams(roundingParams);
						// A default photo or a missing URL sets Uri.EMPTY, so a recycled row shows
						// only the placeholder and not the previous row's image.
						if (post.updatedByImgUrl != null && !post.updatedByImgUrl.isEmpty() && !Utility.isDefaultPhoto(post.updatedByImgUrl)) {
							Uri uri = Uri.parse(post.updatedByImgUrl);

							creatorImage.setImageURI(uri);
						} else {
							Uri uri = Uri.EMPTY;
							creatorImage.setImageURI(uri);
						}
					}
				}
			} else { //footer holder

				// Footer row: decides whether to hide itself or to load the next page.
				LinearLayoutManager layoutManager = (LinearLayoutManager) postsList.getLayoutManager();
				Log.e("last Visible item ", "" + (layoutManager.findLastVisibleItemPosition() + 1));
				Log.e("position ", "" + position);

				// With no rows there is nothing to page.
				if (posts.size() == 0) {
					return;
				}
				// If the last completely visible row is the last post, the whole list fits on
				// screen and the footer is dropped. For example, with 5 posts and index 4 fully
				// visible, 4 + 1 >= 5. The notify is posted 200 ms later, outside this bind call.
				if (layoutManager.findLastCompletelyVisibleItemPosition() + 1 >= posts.size()) {
					showFooter = false;
					Handler h = new Handler();
					h.postDelayed(new Runnable() {

						@Override
						public void run() {
							notifyDataSetChanged();
						}
					}, 200);

				} else if ((layoutManager.findLastVisibleItemPosition() + 1) == position) {
					if (loadMoreListener != null) {
						loadMoreListener.onLoadMore();
					}

				}
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// The parameter shadows the static viewType. 1 is a post row; any other value, in
			// practice the 2 from getItemViewType, is the footer.
			if (viewType == 1) { //post view
				return new PostHolder(inflater.inflate(R.layout.posts_item_old, parent, false));
			} else { //footer view
				return new FooterHolder(inflater.inflate(R.layout.old_feeds_footer_layout, parent, false));
			}
		}

		/**
		 * The footer label is fetch_older_wikis for every list type.
		 */
		class FooterHolder extends RecyclerView.ViewHolder {
			public FooterHolder(View itemView) {
				super(itemView);
				TextView fetchButton = (TextView) itemView.findViewById(R.id.old_feeds_id);
				CharSequence str = PostViewOld.this.getString(R.string.fetch_older_wikis);
				fetchButton.setText(str);
			}
		}

		/**
		 * Caches the row's views once per holder and gives the container the selector background.
		 */
		class PostHolder extends RecyclerView.ViewHolder {
			final TextView titleView;
			final TextView createdAtView;
			final TextView createdByView;
			final TextView shortDescView;
			final TextView announcementView;
			final TextView mustReadView;
			final SimpleDraweeView creatorImage;

			public PostHolder(View itemView) {
				super(itemView);

				titleView = (TextView) itemView.findViewById(R.id.post_title);
				createdAtView = (TextView) itemView.findViewById(R.id.post_created_at);
				createdByView = (TextView) itemView.findViewById(R.id.post_created_by);
				shortDescView = (TextView) itemView.findViewById(R.id.post_short_desc);
				announcementView = (TextView) itemView.findViewById(R.id.announcement_txt);
				mustReadView = (TextView) itemView.findViewById(R.id.mustread_txt);
				creatorImage = (SimpleDraweeView) itemView.findViewById(R.id.creator_profile_img);
				RelativeLayout holder = (RelativeLayout) itemView.findViewById(R.id.post_container);
				holder.setBackgroundResource(R.drawable.custom_selector);
			}
		}

		/**
		 * Only index posts.size() is the footer; it exists only while getItemCount adds one for
		 * it.
		 */
		@Override
		public int getItemViewType(int position) {
			if (position == posts.size()) {
				return 2; //footer view type
			} else
				return 1; //post view type
		}

		/**
		 * One extra slot for the footer while showFooter is set.
		 */
		@Override
		public int getItemCount() {
			if (showFooter) {
				return posts.size() + 1;
			} else
				return posts.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * The argument becomes showFooter directly, so true shows the footer row.
		 */
		public void setNoFooter(boolean show) {
			showFooter = show;
		}

		/**
		 * Refills posts in place, creating the list if it is null, and turns the footer on when
		 * rows exist. A null list is ignored. No notify happens here; the filter pass that follows
		 * does it.
		 */
		public void setData(ArrayList list) {
			if (list != null) {
				if (posts == null) {
					posts = new ArrayList();
				}
				posts.clear();
				posts.addAll(list);
				showFooter = posts.size() > 0;
			}
		}

		/**
		 * The filter is created once and kept, so lastQuery survives between queries.
		 */
		@Override
		public Filter getFilter() {
			if (filter == null) {
				filter = new postFilter();
			}
			return filter;
		}

		/**
		 * Matches post names by word prefix, then decides whether few enough matches remain to
		 * also search the server.
		 */
		public class postFilter extends Filter {

			/**
			 * Kept from the previous pass when a result carries no values.
			 */
			int resultCount = 0;
			/**
			 * Previous constraint. A server search needs it to be non-empty and different from the
			 * new one.
			 */
			CharSequence lastQuery = "";

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {

				if (constraint == null) {
					constraint = "";
				}
				final String query = constraint.toString().toLowerCase();
				FilterResults results = new FilterResults();
				ArrayList<Post> tempList = new ArrayList<Post>();
				// The name is lower-cased and split on single spaces, and a post matches when any
				// word starts with the query. Example: "Team Holiday Plan" with query "hol" gives
				// "team", "holiday", "plan", and "holiday" matches. Query "day plan" matches no
				// single word, so that post is dropped.
				if (!TextUtils.isEmpty(query.trim())) {
					if (!owner.posts.isEmpty()) {
						for (int i = 0; i < owner.posts.size(); i++) {
							Post w = (Post) owner.posts.get(i);
							String[] filterText = w.name.toLowerCase().split(" ");
							for (int j = 0; j < filterText.length; j++) {
								String d = filterText[j];
								if (d.startsWith(query) || d.equalsIgnoreCase(query)) {
									tempList.add(w);
									break;
								}
							}
						}
					}
					results.values = tempList;
					results.count = tempList.size();

				} else {
					// A blank query returns a copy of every row.
					for (int i = 0; i < owner.posts.size(); i++) {
						tempList.add((Post) owner.posts.get(i));
					}
					results.values = tempList;
					results.count = tempList.size();
				}

				return results;
			}

			/**
			 * Publishes the matches to the list and to the empty view, and may start a server
			 * search.
			 */
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {

				if (results.values != null) {
					// The activity's posts field now points at the result list, so the adapter and
					// later setList or setData calls work on this new object.
					owner.posts = (ArrayList<Post>) results.values;
					resultCount = results.count;
				}
				// No matches blanks the empty text; otherwise the saved message is restored.
				if (resultCount == 0) {
					PostsAdapter.this.owner.showEmptyMessage("");
					showFooter = false;
				} else {
					PostsAdapter.this.owner.showEmptyMessage(owner.emptyMessage);
				}

				// The footer stays off after any filter pass, so scrolling does not page while
				// filtered results are shown.
				showFooter = false;
				notifyDataSetChanged();
				// With 3 or fewer matches, a changed query asks the server. Typing "a" after an
				// empty box sends nothing because lastQuery is "". Typing "ab" next, with at most
				// 3 local matches, sends a search for "ab".
				if (resultCount <= 3) {
					if (lastQuery != null && lastQuery.length() > 0 && constraint.length() > 0 && !lastQuery.toString().equalsIgnoreCase(constraint.toString())) {
						//make a server request
						int searchType = -1;
						// Search type by list: 296 all posts, 297 all wikis, 294 project posts,
						// 295 project wikis. The request asks for page 1 with 50 results, scoped
						// to the "id" extra or to none.
						if (viewType == 2) { //for search request types
							searchType = 296;
						} else if (viewType == 3) {
							searchType = 297;
						} else if (viewType == 0) {
							searchType = 294;
						} else if (viewType == 1) {
							searchType = 295;
						}
						RequestUtility.searchProjectPostsOrWikis((ICacheModifiedListener) owner.activityRef.get(), owner.getIntent().getStringExtra("id") != null ? owner.getIntent().getStringExtra("id") : null, owner.getApplicationContext(), searchType, 1, 50, constraint.toString());
					}
					Log.d("POST VIEW_____", "____________________________REQUEST SENT");
				}
				// Stored even when no request was sent, so the next pass compares against the
				// query shown now.
				lastQuery = constraint;
			}

		}
	}
	//Pagination methods | Start
	@Override
	public void onLoadMore() {
		// Only one page request can be pending; cacheModified clears the flag when a response
		// arrives.
		if (!loadingMore) {
			loadingMore = true;
			// An empty filter means normal paging, with request case 3, which keeps the list
			// visible.
			if (filterEditText.getText().toString().trim().length() == 0) {
				if (posts != null) {
					// Below 200 rows the next page is fetched. At 200 or more rows, the site built
					// from Engage.domain and Engage.url opens in a browser instead.
					if (posts.size() < 200) {
						pageNumber++;
						if (viewType == 0 || viewType == 1) {
							requestProjectPostsOrWikis(3, pageNumber);
						} else {
							requestAllPostsOrWikis(3, pageNumber);
						}
					} else {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://" + Engage.domain+"." + Engage.url));
						makeActivityPerfromed();
						startActivity(intent);
					}
				}
			} else {
				// With filter text, paging becomes a server search for that text. It uses the same
				// type mapping as the filter, page 1, and Constants.SEARCH_COUNT_POST_WIKI
				// results.
				int searchType = -1;
				if (viewType == 2) { //for search request types
					searchType = 296;
				} else if (viewType == 3) {
					searchType = 297;
				} else if (viewType == 0) {
					searchType = 294;
				} else if (viewType == 1) {
					searchType = 295;
				}
				RequestUtility.searchProjectPostsOrWikis((ICacheModifiedListener) activityRef.get(), getIntent().getStringExtra("id") != null ? getIntent().getStringExtra("id") : null, getApplicationContext(), searchType, 1, Constants.SEARCH_COUNT_POST_WIKI, filterEditText.getText().toString());
			}
		}
		Log.e(getClass().getName(), "onloadmore");
	}
	//Pagination methods | End

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home toggles the side menu only for a drawer screen with no project loaded; otherwise it
		// leaves the screen.
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			if (mMenuDrawer != null && project == null) {
				mMenuDrawer.toggleMenu();
				return true;
			} else {
				makeActivityPerfromed();
				finish();
				return true;
			}
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * When hosted in a ProjectDetailsView and this pause was not started by this screen,
	 * isActivityPerformed is false if the parent is already pausing and true otherwise. The IM
	 * listener is then cleared.
	 */
	@Override
	protected void onPause() {
		if(!isKeyPressed && getParent() != null) {
			if(((ProjectDetailsView)getParent()).isParentOnPauseCalled()) {
				isActivityPerformed = false;
			} else {
				isActivityPerformed = true;
			}
		}
		super.onPause();
		PushService ps = PushService.getPushService();
		if (ps == null) {
			return;
		}
		// The IM listener set in onResume is cleared on every pause.
		ps.setGotIMListener(null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * what 1 carries response results (arg1 3) or errors (arg1 4). what 2 carries paging end
	 * (-131), menu refresh (-135) and count refresh (-133), while -148 and -149 are no-ops.
	 */
	@Override
	public void handleUI(Message msg) {
		switch (msg.what) {
			case 1:
				switch (msg.arg1) {
					case 3:
						int requestType = msg.arg2;
						// Search results are applied only when the box still holds the same query,
						// compared ignoring case. Results for an older query are dropped.
						if (requestType == 294 || requestType == 296 || requestType == 295 || requestType == 297) { //search case for posts and wikis
							String requestString = (String) msg.obj;
							switch (requestType) {
								case 294: //posts search
									if (project != null && project.posts != null) {
										if (Cache.searchPosts != null) {
											if (Cache.searchPosts.size() > 0) {
												if (viewType == 2) {
													// For all-posts lists, the footer is turned back on
													// when the adapter holds more rows than one search
													// page.
													if (postsAdapter != null && postsAdapter.getItemCount() > Constants.SEARCH_COUNT_POST_WIKI) {
														postsAdapter.setNoFooter(true);
													}
												}
												if (filterEditText != null && filterEditText.getText().toString().length() > 0) {
													if (filterEditText.getText().toString().equalsIgnoreCase(requestString)) {
														showEmptyMessage(emptyMessage);
														setList(Cache.searchPosts);
													}
												}
											}
										}
									}
									break;
								// Project wiki searches and searches without a loaded project both
								// show Cache.searchWikis under the same query check.
								case 295: //wikis search
									if (project != null && project.wikis != null) {
										if (filterEditText != null && filterEditText.getText().toString().length() > 0) {
											if (filterEditText.getText().toString().equalsIgnoreCase(requestString)) {
												showEmptyMessage(emptyMessage);
												setList(Cache.searchWikis);
											}
										}
										break;
									}
									Log.d("POST VIEW_____", "____________________________SEARCH COUNT WIKIS " + Cache.searchWikis.size());
									if (filterEditText != null && filterEditText.getText().toString().length() > 0) {
										if (filterEditText.getText().toString().equalsIgnoreCase(requestString)) {
											showEmptyMessage(emptyMessage);
											setList(Cache.searchWikis);
										}
									}
									break;
								case 296:
									if (filterEditText != null && filterEditText.getText().toString().length() > 0) {
										if (filterEditText.getText().toString().equalsIgnoreCase(requestString)) {
											showEmptyMessage(emptyMessage);
											setList(Cache.searchPosts);
										}
									}
									Log.d("POST VIEW_____", "____________________________SEARCH COUNT POSTS" + Cache.searchPosts.size());

									break;
								case 297:
									Log.d("POST VIEW_____", "____________________________SEARCH COUNT WIKIS " + Cache.searchWikis.size());
									if (filterEditText != null && filterEditText.getText().toString().length() > 0) {
										if (filterEditText.getText().toString().equalsIgnoreCase(requestString)) {
											showEmptyMessage(emptyMessage);
											setList(Cache.searchWikis);
										}
									}
									break;
								default:
									break;
							}
						} else {
							// arg2 1 comes from UIStale and forces a full refresh. Any other value
							// stops the spinner and redisplays from the caches.
							if (msg.arg2 == 1) {
								onRefresh();
							} else {
								refreshLayout.setRefreshing(false);
								displayData();
							}
						}
						super.handleUI(msg);
						break;

					// Shows a non-blank error text as a toast, then redisplays whatever is cached.
					case 4:
						String err = (String) msg.obj;
						if (err != null && err.trim().length() > 0) {
							MAToast.makeText((Context) activityRef.get(), err, Toast.LENGTH_SHORT);
						}
						refreshLayout.setRefreshing(false);
						displayData();
						break;
					default:
						break;
				}
				break;

			case 2:
				switch (msg.arg1) {
					case -131:
						ArrayList comments = (ArrayList) msg.obj;
						// An empty page means the list is exhausted. A "no more" toast appears
						// only while the empty view is hidden, that is while rows are shown.
						if (comments == null || comments.size() == 0) { //we have already done pagenumber++ and then we have to adjust it to the previous one
							if (findViewById(R.id.empty_text) != null && findViewById(R.id.empty_text).getVisibility() != View.VISIBLE) {
								String postsString = (viewType == 0 || viewType == 2) ? getString(R.string.no_more_posts) : getString(R.string.no_more_wikis);
								MAToast.makeText(getApplicationContext(), postsString, Toast.LENGTH_SHORT);
								if (viewType == 0) {
									throw new NullPointerException();
								} else {
									postsAdapter.setNoFooter(false);
									postsAdapter.notifyDataSetChanged();
								}
							}
							if (viewType == 0) {
								throw new NullPointerException();
							} else {
								postsList.setOnScrollListener(null);
								// Undoes the increment onLoadMore made before requesting the page
								// that came back empty.
								pageNumber--;
							}
						}
						break;

					case -135:
						GreaterThanElevenHelper.invalidateOptionsMenu((Activity) activityRef.get());
						break;

					// Refreshes the unread badges when a header bar exists.
					case -133:
						if(headerBar != null) {
							headerBar.setWhatsNewIcon((View.OnClickListener) activityRef.get(), Cache.allUnreadNotifyCount, MAConversationCache.getInstance().convUnreadCount);
						}
						break;
					case -149:
					case -148:
						break;

					default:
						break;
				}
				break;
			default:
				break;
		}
	}


	/**
	 * Static helper for row taps. It does nothing when no adapter exists, as for type 0, where
	 * updateAdapter never creates one.
	 */
	private static void openPostDetail(PostViewOld context, View view, int position) {
		PostsAdapter adapter = context.postsAdapter;
		if(adapter != null) {
			// Reads from the adapter's current list, so the position refers to the filtered rows.
			Post post = ((Post)(adapter.owner.posts.get(position)));
			Intent intent = new Intent((Context)context.activityRef.get(), NewReaderPostDetailActivity.class);
			intent.putExtra("id", post.id);
			// The project id comes from the loaded project or, for all-project lists, from the
			// post's conversation_id.
			intent.putExtra("projectID", (context.project != null)?context.project.id:"" + post.conversation_id);
			// Post type 2 is sent as "P"; every other type is sent as "W".
			intent.putExtra("post_type", (post.type == 2)?"P":"W");
			String activityTitle = post.name;
			intent.putExtra("headertitle", (activityTitle != null)?activityTitle:"");
			intent.putExtra("showHeaderBar", true);
			context.makeActivityPerfromed();
			context.startActivity(intent);
			context.overridePendingTransition(R.anim.slide_in_to_top_fast, 0);
		}
	}


	/**
	 * Without a network connection, only the spinner is stopped. Otherwise the filter is cleared
	 * and page 1 is requested with case 3, so the current rows stay visible while loading.
	 */
	@Override
	public void onRefresh() {

		if (Utility.isNetworkAvailable(getApplicationContext())) {
			if (filterEditText != null) {
				// The text is cleared with the watcher detached, so no filter pass runs on the
				// rows about to be replaced.
				filterEditText.removeTextChangedListener(searchWatcher);
				filterEditText.setText("");
				filterEditText.addTextChangedListener(searchWatcher);
			}
			if (viewType == 0 || viewType == 1) {
				Message message = mHandler.obtainMessage(2, -148, -148);
				mHandler.sendMessage(message);

				MATeamsCache.getInstance();
				// The project is re-read from the cache. If it is gone, the refresh stops with a
				// toast and paging state is left unchanged.
				project = MATeamsCache.getProject(getIntent().getStringExtra("id"));
				if (project == null) { //unable to reload
					MAToast.makeText(getApplicationContext(), getString(R.string.str_unable_to_reload), Toast.LENGTH_SHORT);
					return;
				} else {
					requestProjectPostsOrWikis(3, 1);
				}
			} else if (viewType == 2 || viewType == 3) {
				Message message = mHandler.obtainMessage(2, -148, -148);
				mHandler.sendMessage(message);
				requestAllPostsOrWikis(3, 1);
			}
			// Paging restarts from page 1 once the first-page request is queued.
			pageSize = 20;
			pageNumber = 1;
		} else {
			refreshLayout.setRefreshing(false);
		}
	}

	/**
	 * Turns the cursor and both focus modes on or off together. onResume turns them off and a
	 * touch on the box turns them on, so the box takes no focus on resume until touched.
	 */
	static void setSearchFocusable(PostViewOld context, boolean isFocusable){
		if(context.filterEditText != null) {
			context.filterEditText.setCursorVisible(isFocusable);
			context.filterEditText.setFocusable(isFocusable);
			context.filterEditText.setFocusableInTouchMode(isFocusable);
		}
	}

	/**
	 * Back closes the side menu when its drawer reports state 8 or 4. Otherwise it leaves the
	 * screen; when the screen is hosted in a parent, the project's data is cleaned up first.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mMenuDrawer != null) {
				if (mMenuDrawer.getDrawerState() == 8 || mMenuDrawer.getDrawerState() == 4) {
					mMenuDrawer.closeMenu();
				} else {
					makeActivityPerfromed();
					if (getParent() != null) {
						Utility.cleanProjectData(project);
					}
					finish();
					// Leaving a drawer screen resets the selected menu entry and active screen to
					// the stored landing page index, or to the default one.
					int defaultPosition = PulsePreferencesUtility.INSTANCE.get((Context) activityRef.get()).getInt("landing_page_index", Constants.DEFAULT_MODEL_POSITION);
					MenuDrawer.setSelectedIndex(defaultPosition);
					Utility.setActiveScreenPosition((Context) activityRef.get(), defaultPosition);
				}
			} else {
				makeActivityPerfromed();
				if (getParent() != null) {
					Utility.cleanProjectData(project);
				}
				finish();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Feed count and (in onResume) push callbacks are registered only when the screen was
		// opened from the side navigation.
		if (getIntent().hasExtra("from_side_navigation") && PushService.isRunning) {
			PushService ps = PushService.getPushService();
			if (ps != null) {
				registerFeedCountListener((IUpdateFeedCountListener) activityRef.get());
			}
		}
	}

	/**
	 * Unregisters the feed-count listener and the push notifier that onStart and onResume
	 * registered.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		PushService ps = PushService.getPushService();
		if (ps != null) {
			unRegisterFeedCountListener();
			// Unregisters the notifier that onResume registered.
			ps.unRegisterPushNotifier((IPushNotifier) activityRef.get());
		}
	}

	@Override
	public void updateWhatsNewChats(){
	}

	/**
	 * Only the side-navigation entry shows the what's-new icon, so only it posts the -133 refresh.
	 */
	@Override
	public void updateCounts() {
		if(getIntent().hasExtra("from_side_navigation")) {
			Message message = mHandler.obtainMessage(2, -133, -133);
			mHandler.sendMessage(message);
		}
	}

	/**
	 * Push types 1, 3 and 5 refresh the notification list; every other type, and any payload
	 * without "pushType", is ignored.
	 */
	@Override
	public void gotPush(HashMap userInfo) {
		Log.d("DocsBaseActivity", "gotPush - begin -" + userInfo);
		if (userInfo != null && userInfo.size() > 0) {
			if (userInfo.containsKey("pushType")) {
				// The pushType value is unboxed as an Integer.
				int type = ((Integer)userInfo.get("pushType")).intValue();
				switch (type) {
					case 1:
					case 3:
					case 5:
						updateNotificationList(type);
						break;
				}
			}
		}
	}
}
