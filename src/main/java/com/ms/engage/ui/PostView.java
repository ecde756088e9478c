/*
 * Shows a scrollable list of posts or wikis for one of four modes, 0 to 3, taken from the intent's
 * "type" extra. Each mode reads a different cache: mode 0 uses the project's posts, mode 1 uses
 * Cache.masterPostListProject, mode 2 uses Cache.posts and mode 3 uses Cache.masterPostList.
 * loadPosts and refreshList show cached data and fall back to RequestUtility calls when a cache is
 * empty; refresh, load-more and search send more requests. cacheModified turns each finished
 * request into a Message on mHandler, and handleUI branches on its what/arg codes to redraw.
 * parentId names the folder being shown: opening a folder replaces it, and the back key walks up
 * through each post's uiParentId.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Post;
import com.ms.engage.Cache.PreferenceHtmlUtils;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.callback.IUpdateFeedCountListener;
import com.ms.engage.communication.PushService;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.GreaterThanElevenHelper;
import com.ms.engage.utils.OnComposeActionTouch;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.BottomSheetMenu;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.RelativePopupWindow;
import com.ms.engage.widget.TextAwesome;
import com.ms.engage.widget.menudrawer.MenuDrawer;
import com.ms.engage.widget.reactions.ReactionView;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import com.ms.engage.widget.recycler.OnLoadMoreListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MModel;

/**
 * Hosts the list and serves as listener for feed counts, pushes, swipe refresh, load-more paging,
 * reaction picks and compose-button touches. The adapters and requests receive it through
 * activityRef28 as both context and callback.
 */
public class PostView extends ProjectBaseActivity implements IUpdateFeedCountListener,
		IPushNotifier, SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener, ReactionView.SelectedReactionListener, OnComposeActionTouch
{
	private SwipeRefreshLayout swipeRefresh;
	private EmptyRecyclerView postsList;
	/**
	 * The rows every adapter shows. setListData and PostsAdapter.setData replace its contents.
	 * PostFilter.publishResults swaps in a new list object, so code must not hold an old reference
	 * to it.
	 */
	private ArrayList postItems;
	PostsAdapter postsAdapter;
	
	private ProjectPostRecyclerAdapter projectPostAdapter;
	private ProjectPostAdapterNew projectPostAdapterNew;
	/**
	 * Weak handle to this activity, passed as context, listener and callback to requests, dialogs
	 * and adapters. onServiceStartCompleted rebuilds it if it has been cleared.
	 */
	private WeakReference<PostView> activityRef28;
	private PopupWindow subpagesPopup;
	private EditText searchEdit;
	/**
	 * Last page requested. updatePageCount derives it from the cached item count, onLoadMore adds
	 * one before each page request, and the -131 "no more items" message subtracts one again.
	 */
	private int pageNumber = 1;
	/**
	 * Page size for wiki and post requests. reloadData sets it back to 20 after each reload it
	 * does not leave early.
	 */
	private int pageSize = 20;
	/**
	 * Static, so every PostView instance shares it. onCreate sets it from the "type" extra, and
	 * onResume sets it again unless a sub-wiki is showing. A value of -1 (no extra) matches no
	 * branch in loadPosts, refreshList or reloadData, so nothing loads.
	 */
	private static int listMode;
	public MAToolBar headerBar;
	public static final int NO_FLAG = 0;
	/**
	 * Id of the folder whose children are listed. "0" is the root: at the root swipe refresh is
	 * off outside mode 0, the search box is hidden, and posts are not sorted.
	 */
	private String parentId="0";
	String progressTag = "DIALOG";
	/**
	 * Set in onCreate from PreferenceHtmlUtils.compareStoredString. In mode 0 it decides between
	 * ProjectPostAdapterNew (true) and ProjectPostRecyclerAdapter (false).
	 */
	boolean isNewVersion = true;
	/**
	 * True when ConfigurationCache.fontAwesomeIconStyle is set. onBindViewHolder then picks the
	 * "far_" icon strings instead of the "fa_" ones.
	 */
	boolean hasIconFont = false;
	/**
	 * Set in onCreate exactly when the intent lacks the "from_side_navigation" extra; it then
	 * keeps the compose button visible.
	 */
	boolean fromSideNav = false;
	private Project project5;
	/**
	 * Stops onLoadMore from sending a second page request while one is pending. cacheModified
	 * clears it for every response the base class leaves unhandled.
	 */
	private boolean loadingMore;
	private boolean isSubWiki;

	/**
	 * Builds the screen only when a PushService instance exists; without one it just hands the
	 * intent to openScreenFromPendingIntent. It then picks the layout by entry point, wires swipe
	 * refresh and the list, handles view links, sets up the toolbar, reads the mode and loads the
	 * first data.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// A parent activity means this screen is embedded (elsewhere cast to ProjectDetailsView),
		// so it uses the no-title theme and later hides the support action bar.
		if(getParent()!=null){
			setTheme(R.style.AppThemeNoTitle);
		}

		this.activityRef28 = new WeakReference<PostView>(PostView.this);
		Intent intent = getIntent();
		
		if (PushService.getPushService() != null)
		{

			// Side-navigation entries get the plain menu drawer layout. Any other entry gets the
			// project drawer layout and is marked fromSideNav.
			if (getIntent().hasExtra("from_side_navigation"))
			{
				super.setMenuDrawer(R.layout.posts_list_layout);
			}
			else
			{
				fromSideNav = true;
				super.setProjectMenuDrawer(R.layout.posts_list_layout_navigation,true);
			}
			
			final View composeBtn = findViewById(R.id.compose_btn);
			// Only the side-navigation entry attaches the touch listener that opens the compose
			// dialog. In the fromSideNav case the button is made visible, but no listener is set
			// here.
			if (getIntent().hasExtra("from_side_navigation"))
			{
				composeBtn.setVisibility(View.VISIBLE);
				composeBtn.setOnTouchListener(activityRef28.get());
			}
			else if(fromSideNav)
			{
				composeBtn.setVisibility(View.VISIBLE);
			}
			else
			{
				composeBtn.setVisibility(View.GONE);
			}
			
			this.postItems = new ArrayList();
			
			this.pageNumber = 1;

			Bundle extras = intent.getExtras();
			if (extras != null)
			{
				openScreenFromPendingIntent(intent);

				if (extras.containsKey("showHeader"))
					extras.getBoolean("showHeader");
				if (extras.containsKey("isSubWiki")) {
					isSubWiki = extras.getBoolean("isSubWiki");
				}

				// The "id" extra becomes the starting folder only for a sub-wiki. Otherwise
				// parentId stays "0" until loadPosts sets it (mode 1 uses ALL_WIKIS_ID).
				if (extras.containsKey("id")) {
					if (isSubWiki)
						parentId = extras.getString("id");
				}

			}

			readIntent();

			isNewVersion = PreferenceHtmlUtils.compareStoredString(PulsePreferencesUtility.INSTANCE, activityRef28.get(), "mangoapps_current_version", "0.0",
					"12.6") > -1;
			UiUtility.dpToPx(activityRef28.get(), 16);
			hasIconFont = ConfigurationCache.fontAwesomeIconStyle!=-1;

			swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
			postsList = (EmptyRecyclerView) findViewById(R.id.posts_list);

			// If the list has no children, or the user is at the top (first fully visible row is
			// 0) and not scrolling down, the enabled state is checked again after 500 ms. The root
			// rule (disabled at "0" outside mode 0) applies then. In every other case swipe
			// refresh is enabled at once.
			postsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
				@Override
				public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
					super.onScrolled(recyclerView, dx, dy);
					LinearLayoutManager layoutManager = (LinearLayoutManager) postsList.getLayoutManager();
					if (!((dy > 0) || (layoutManager.findFirstCompletelyVisibleItemPosition() != 0)) || postsList.getChildCount() == 0) {
						swipeRefresh.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (parentId.equalsIgnoreCase("0") && listMode != 0)
									swipeRefresh.setEnabled(false);
								else
									swipeRefresh.setEnabled(true);
							}
						}, 500);
					} else {
						swipeRefresh.setEnabled(true);
					}
				}
			});


			// The posted runnable applies the root rule after the first layout pass. The
			// setEnabled(false) right after it keeps refresh off until that runnable runs.
			swipeRefresh.post(new Runnable() {
				@Override
				public void run() {
					if (parentId.equalsIgnoreCase("0") && listMode != 0)
						swipeRefresh.setEnabled(false);
					else
						swipeRefresh.setEnabled(true);
				}
			});

			swipeRefresh.setEnabled(false);
			swipeRefresh.setOnRefreshListener(this);
			UiUtility.setSwipeRefreshLayoutColor(swipeRefresh, activityRef28.get());
			
			UiUtility.setRecyclerDecoration(postsList, R.id.emptyView, PostView.this, swipeRefresh);
			
			registerForContextMenu(postsList);

			// A VIEW intent is not shown as a list. Its data string is opened in BaseWebView and
			// this activity finishes; onServiceStartCompleted does the same if the service starts
			// later.
			if (Intent.ACTION_VIEW.equals(intent.getAction())) {
				String docLink = intent.getDataString();

				Intent linkIntent = new Intent(activityRef28.get(), BaseWebView.class);
				linkIntent.putExtra("url", docLink);
				linkIntent.putExtra("type", listMode);
				linkIntent.putExtra("headertitle", "");
				linkIntent.putExtra("showHeaderBar", true);
				makeActivityPerfromed();
				startActivity(linkIntent);
				overridePendingTransition(R.anim.slide_in_to_top_fast, 0);
				finish();
			}

			

			Toolbar toolbar = (Toolbar) findViewById(R.id.headerBar);
			headerBar = new MAToolBar(activityRef28.get(),toolbar);

			// Clears any toolbar actions before the title is set; updateHeaderBar adds
			// mode-specific actions later.
			headerBar.removeAllActionViews();

			String action = getIntent().getStringExtra("action");
			headerBar.setActivityName(action==null?"":action, activityRef28.get());
			
			if(getIntent().hasExtra("from_side_navigation") && listMode == 3)
			{
				action = getIntent().getStringExtra("action");
				headerBar.setActivityName(action!=null?action:"", activityRef28.get());
				headerBar.setWhatsNewIcon(activityRef28.get(), Cache.allUnreadNotifyCount, MAConversationCache.getInstance().convUnreadCount);
			}
			
			if(getParent()!=null){
				if(getSupportActionBar()!=null)
					getSupportActionBar().hide();
			}

			showSearchBox();

			listMode = getIntent().getIntExtra("type", -1);
			
			// Opening mode 1 fresh empties the project wiki cache so loadPosts fetches again.
			// Returning with "fromDetails" keeps it. getExtras() must not be null here.
			if (listMode == 1 && !getIntent().getExtras().containsKey("fromDetails"))
			{
				Cache.masterPostListProject.clear();
			}
			// Must follow the listMode assignment above, because loadPosts branches on the mode.
			loadPosts();
		}
		else{
			openScreenFromPendingIntent(intent);
		}
		
		
		// Modes 1 and 3 ask for wiki share actions, the others for post actions. An empty result
		// hides the compose button and makes onLoadMore return at once.
		String[] actionsList = Utility.getAppsRelatedShareActions(activityRef28.get(), listMode==3||listMode==1?"Wikis":"Posts",false);
		shareActions = new ArrayList<String>(Arrays.asList(actionsList));
		if(shareActions.isEmpty()){
			findViewById(R.id.compose_btn).setVisibility(View.GONE);
		}
		
	}

   /**
    * Unless a key or makeActivityPerfromed already marked this pause as navigation, an embedded
    * screen sets isActivityPerformed to the opposite of whether the parent ProjectDetailsView has
    * already paused.
    */
   @Override
	protected void onPause() {
		if (!isKeyPressed)
		{
			if(getParent()!=null)
			{
				if(((ProjectDetailsView)getParent()).isParentOnPauseCalled())
					isActivityPerformed = false;
				else
					isActivityPerformed = true;
			}
		}
		super.onPause();
		PushService pushService = PushService.getPushService();
		if(pushService != null)
		{
			// The chat listener is cleared on every pause. onResume sets it again only for the
			// side-navigation entry.
			pushService.setGotIMListener(null);
		}


	}


	/**
	 * Set by makeActivityPerfromed just before another screen opens and cleared in onResume. While
	 * it is true, onPause leaves isActivityPerformed alone.
	 */
	public boolean isKeyPressed = false;



	/**
	 * Re-registers push listeners for side-navigation entries and resets the search box so it
	 * shows no text and only takes focus after a tap. It also reloads the current folder if a
	 * detail or move screen flagged it as explored.
	 */
	@Override
	protected void onResume()
	{
		isKeyPressed = false;
		super.onResume();
		PushService pushService = PushService.getPushService();
		if(getIntent().hasExtra("from_side_navigation") && null != pushService)
		{
			pushService.registerPushNotifier(activityRef28.get());
			pushService.setGotIMListener(activityRef28.get());
		}


		if (!Intent.ACTION_VIEW.equals(getIntent().getAction()))
		{

			if (Intent.ACTION_SEARCH.equals(getIntent().getAction()))
			{

				findViewById(R.id.progress_large).setVisibility(View.GONE);

			}

		}
		
		if(getParent()==null)
			updateHeaderBar();
		// listMode is static, so another instance may have changed it. It is re-read from this
		// intent unless a sub-wiki is showing, in which case the current value is kept.
		if(!isSubWiki)
			listMode = getIntent().getIntExtra("type", -1);
		// The watcher is taken off before the text is cleared, so clearing does not re-filter the
		// list. Then the field is made non-editable until an ACTION_UP touch enables it.
		if(searchEdit!=null){
			searchEdit.removeTextChangedListener(searchWatcher);
			searchEdit.setText("");
			searchEdit.addTextChangedListener(searchWatcher);
			setSearchEditable(false);
			searchEdit.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
						setSearchEditable(true);
					}
					return false;
				}
			});
		}

		// isExplored marks a folder whose contents changed elsewhere. It forces one refresh with
		// the spinner and is then cleared so the refresh does not repeat on the next resume.
		Post post = Cache.masterPostList.get(parentId);

		if(post != null && post.isExplored){
			swipeRefresh.setRefreshing(true);
			onRefresh();
			post.isExplored = false;
		}

	}
	
	/**
	 * One bottom sheet is reused for every row's "more" action. Its menu items, listener, post and
	 * dismiss listener are set again each time it is shown.
	 */
	BottomSheetMenu bottomSheet = new BottomSheetMenu();


	/**
	 * Opens a post or wiki detail with request code 10001. When embedded, the parent starts it so
	 * the result reaches ProjectDetailsView. The projectID extra is project5.id when a project is
	 * known, otherwise the post's conversation_id as a string; post_type is "P" in modes 0 and 2
	 * and "W" otherwise.
	 */
	void openPostDetail(Post post) {
		Intent intent = new Intent(activityRef28.get(), NewReaderPostDetailActivity.class);
		intent.putExtra("id", post.id);
		intent.putExtra("type", listMode);
		intent.putExtra("projectID", project5 != null ? project5.id : "" + post.conversation_id);
		intent.putExtra("post_type",  (listMode == 2 || listMode == 0) ? "P" : "W");
		intent.putExtra("headertitle", post.name != null ? post.name : "");
		intent.putExtra("showHeaderBar", true);
		intent.putExtra("isFromLink", true);
		makeActivityPerfromed();
		if (getParent() != null) {
			((ProjectDetailsView) getParent()).startActivityForResult(intent, 10001);
		} else {
			startActivityForResult(intent, 10001);
		}
		overridePendingTransition(R.anim.slide_in_to_top_fast, 0);
	}

	/**
	 * An OK result from a detail (10001) or move (40001) screen that carries a non-empty "wikiID"
	 * moves the list into that wiki: new parentId and sub-wiki flag, spinner, load, header, and an
	 * emptied search box. A 10001 result with code 10002 reloads: mode 3 through a spinner
	 * refresh, other modes by redrawing from cache.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if(data!=null && resultCode == Activity.RESULT_OK && (requestCode == 10001 || requestCode == 40001)) {

			String wikiID = data.getStringExtra("wikiID");
			if(wikiID == null || wikiID.isEmpty())
				return;
			parentId = wikiID;
			isSubWiki = data.getBooleanExtra("isSubWiki", false);
			showLoading(1);
			loadPosts();

			updateHeaderBar();
			if (searchEdit != null)
				searchEdit.setText("");
			showSearchBox();
			refreshIfExplored();
		}
		else if(requestCode == 10001) {

			if(resultCode == 10002){
				if(listMode == 3)
				{
					swipeRefresh.setRefreshing(true);
					onRefresh();
				}
				else
					refreshList();
			}

		}
	}

	/**
	 * Decides between cached data and a request for the current mode. Example in mode 3 with no
	 * cached entry for parentId: a sub-wiki fetches its children with getSubWikisById and returns;
	 * any other folder restores the root wiki into the cache and is then drawn like found data.
	 */
	private void loadPosts() {

		boolean isDataFound = false;
		if(listMode == 2 || listMode == 3)
		{
			if(listMode == 2)
			{
				if(Cache.posts != null && !Cache.posts.isEmpty())
					isDataFound = true;
			}
			else if(listMode == 3)
			{
				// An entry with an empty posts list counts as missing, just like an absent entry.
				if(Cache.masterPostList == null || Cache.masterPostList.get(parentId) == null
						|| Cache.masterPostList.get(parentId).posts.isEmpty())
				{
					if(isSubWiki)
					{
						RequestUtility.getSubWikisById(activityRef28.get(), parentId, activityRef28.get(),1,1);
						showLoading(1);
						// Clearing isExplored keeps onResume and refreshIfExplored from starting a
						// second reload while this fetch is pending.
						if(Cache.masterPostListProject.get(parentId) != null)
							((Post) Cache.masterPostListProject.get(parentId)).isExplored = false;
						return;
					}
					Utility.restoreRootWiki(activityRef28.get());
				}
				isDataFound = true;
			}

			if (isDataFound) {
				updatePageCount();
				refreshList();
			} else {
				requestPosts(1, 1);
			}
		}
		else if(listMode == 0 || listMode == 1)
		{
			// Modes 0 and 1 need the project. It is looked up by the "id" extra, and for sub-wikis
			// by "team_id" as a fallback; with neither found the screen finishes.
			MATeamsCache.getInstance();
			project5 = MATeamsCache
					.getProject(getIntent().getStringExtra("id"));
			if (project5 == null && getIntent().getStringExtra("team_id") != null && isSubWiki == true) {
				MATeamsCache.getInstance();
				project5 = MATeamsCache
						.getProject(getIntent().getStringExtra("team_id"));
			}

			if (project5 == null) {
				finish();
				return;
			}

			if(listMode == 0)
			{
				if (project5.posts != null && !project5.posts.isEmpty())
					isDataFound = true;
			}
			else if(listMode == 1)
			{
				// A mode 1 root view always starts at the all-wikis folder, not at "0".
				if(!isSubWiki)
					parentId = Constants.ALL_WIKIS_ID;

				if (Cache.masterPostListProject == null || Cache.masterPostListProject.get(parentId) == null
						|| ((Post) Cache.masterPostListProject.get(parentId)).posts.isEmpty()) {
					if (isSubWiki) {
						RequestUtility.getSubWikisById(activityRef28.get(), parentId, activityRef28.get(),1,0);
						showLoading(1);
						if(Cache.masterPostListProject.get(parentId) != null)
							((Post) Cache.masterPostListProject.get(parentId)).isExplored = false;
						return;
					}
					// With nothing cached, the default project wiki is restored and its children
					// are requested from offset 0. The method returns, so the list is drawn when
					// the response comes back.
					Utility.restoreProjectDefaultWiki(activityRef28.get());
					showLoading(1);
					RequestUtility.getWikisById(activityRef28.get(), parentId,
							(project5 != null) ? project5.id : "", activityRef28.get(),
							0, pageSize, false);
					return;
				}
				isDataFound = true;
			}

			if (isDataFound)
				refreshList();
			else
				requestProjectPosts(1, 1);
		}

		// The offline empty image is hidden only for the post modes, and only when the code above
		// did not return early.
		if(listMode == 2 || listMode == 0)
		{
			findViewById(R.id.offline_empty_img_view)
					.setVisibility(View.GONE);
		}

	}
	
	/**
	 * Call before starting another screen. isKeyPressed makes onPause skip its parent check, and
	 * isActivityPerformed is set here and, when embedded, on the parent ProjectDetailsView.
	 */
	public void makeActivityPerfromed(){
		this.isKeyPressed = true;
		this.isActivityPerformed = true;
		if(this.getParent()!=null){
			((ProjectDetailsView)getParent()).isActivityPerformed = true;
		}
	}

	/**
	 * Dispatches clicks by view id. Views are tagged as follows: the toolbar action button with
	 * its drawable id, the row "more" button with its position, reaction views with a Post or an
	 * action map, and the delete-confirm button with the post id. Unmatched ids go to the base
	 * class.
	 */
	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		if (id == R.id.activity_title_logo) {
			if (mMenuDrawer != null)
				mMenuDrawer.toggleMenu();
		} else if (id == R.id.image_action_btn) {
			int tag = (Integer) v.getTag();
			if (tag == R.drawable.action_add) {
				Utility.hideKeyboard(activityRef28.get());

				MAToolBar header = headerBar;

				optionsDialog = new Dialog(activityRef28.get());

				optionsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

				optionsDialog.setContentView(R.layout.wiki_option_dialog_layout);
				optionsDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

				optionsDialog.setCanceledOnTouchOutside(true);

				// The options dialog is pinned to the top-right corner, 10 px from the right and
				// 60 px above the bottom edge of the header bar.
				WindowManager.LayoutParams wmlp = optionsDialog.getWindow().getAttributes();
				wmlp.gravity = Gravity.END | Gravity.TOP;
				wmlp.x = 10;   //x position
				wmlp.y = (int) getResources().getDimension(R.dimen.headerbar_height) - 60;   //y position

				optionsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
					}
				});

				View addButton = header.getActionBtnByTag(R.drawable.action_add);

				int[] location=new int[2];
				addButton.getLocationInWindow(location);
				float xInDp = addButton.getWidth()/2;
				Display display = getWindowManager().getDefaultDisplay();
				Point size = new Point();
				display.getSize(size);
				int width = size.x;

				// Place the arrow of the options dialog under the action button
				RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

				// The right margin places the arrow under the add button's centre. Example: screen
				// width 1080, button at x=960 and 96 px wide (half is 48), 12 dp is 36 px at
				// density 3: 1080-960-48-36 = 36 px. The bottom margin is -2 dp plus 3 px.
				layoutParams.setMargins(0,0,width-location[0]-(int)xInDp- UiUtility.dpToPx(activityRef28.get(),12),UiUtility.dpToPx(activityRef28.get(),-2)+3);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				optionsDialog.findViewById(R.id.arrow_up).setLayoutParams(layoutParams);

				optionsDialog.findViewById(R.id.multi_selection).setOnClickListener(activityRef28.get());
				optionsDialog.findViewById(R.id.sort_action).setOnClickListener(activityRef28.get());
				optionsDialog.findViewById(R.id.multi_selection).setOnClickListener(activityRef28.get());
				optionsDialog.show();
			} else if (tag == R.drawable.main_menu_logo) {
				toggleDrawerLayoutNew();
			}
		} else if (id == R.id.multi_selection) {
			// Toggles multi-select. The bottom bulk menu and the compose button swap visibility.
			// setSelectionActions(false) empties the selection and greys out the bulk actions
			// until a checkbox picks an item.
			dismissOptionsDialog();
			if (postsAdapter != null) {
				if (postsAdapter.isSelectMode()) {
					postsAdapter.setSelectMode(false);
					findViewById(R.id.bottom_menu).setVisibility(View.GONE);
					findViewById(R.id.compose_btn).setVisibility(View.VISIBLE);

					setSelectionActions(false);
				} else {
					postsAdapter.setSelectMode(true);
					setSelectionActions(false);
					findViewById(R.id.bottom_menu).setVisibility(View.VISIBLE);
					findViewById(R.id.compose_btn).setVisibility(View.GONE);

				}
			}
		} else if (id == R.id.sort_action) {
			dismissOptionsDialog();
		} else if (id == R.id.create_new_wiki) {
			dismissOptionsDialog();
		} else if (id == R.id.more_action_wiki) {
			// The tag is the row position set in onBindViewHolder. Any "bottom" sheet already
			// showing is closed, the row is highlighted, and its menu is built; if the post yields
			// no items, nothing opens.
			dismissOptionsDialog();
			final int index = (Integer) v.getTag();
			DialogFragment dialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag("bottom");
			if (dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing()) {
				dialog.dismiss();
			}
			selectedPosition = index;
			final Post post = postsAdapter.getItem(index);
			postsAdapter.setSelectedPosition(index);
			postsAdapter.notifyItemChanged(index);
			ArrayList menuItems = new ArrayList();
			UiUtility.getBottomMenus(menuItems, post, activityRef28.get(), false, false);
			if (menuItems.size() == 0)
				return;
			bottomSheet.setMenuItems(menuItems);

			bottomSheet.setListener(bottomSheetListener);
			bottomSheet.setPost(post);
			bottomSheet.setStateExpanded(true);
			Dialog alDialog = bottomSheet.getDialog();
			if (alDialog != null && alDialog.isShowing()) {
				alDialog.dismiss();
			}
			bottomSheet.show(getSupportFragmentManager(), "bottom");

			// If the post's permissions are not yet known, the sheet shows a spinner while
			// sendWikiAction runs. Operation 390 then reaches handleUI, which rebuilds the menu
			// from the updated post or just hides the spinner on error.
			if (!post.isExploredPermission) {
				bottomSheet.showProgress();
				RequestUtility.sendWikiAction(activityRef28.get(), post, activityRef28.get());
			}
			// Closing the sheet removes the highlight from the row stored in selectedPosition.
			bottomSheet.setDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (postsAdapter != null) {
						postsAdapter.setSelectedPosition(-1);
						postsAdapter.notifyItemChanged(selectedPosition);
					}
				}

			});
		} else if (id == R.id.signout_yes_btn_id) {
			hideKeyboardAndDialog();
			ProgressDialogHandler.show(activityRef28.get(),
					getString(R.string.processing_str), true, false,progressTag);

			RequestUtility.sendDeletePost(activityRef28.get(), (String) v.getTag(), activityRef28.get(), true, null, project5!=null?project5.id:null);
		} else if (id == R.id.signout_no_btn_id) {
			hideKeyboardAndDialog();
		} else if (id == R.id.deleteAll) {
			hideKeyboardAndDialog();
			activeDialog = UiUtility.getDialogBox(activityRef28.get(),activityRef28.get(),R.string.str_remove,R.string.delete_all_wiki);
			activeDialog.show();
			MAToast.makeText(PostView.this, postsAdapter.getSelectedPost().size()+" to delete", Toast.LENGTH_SHORT);
		} else if (id == R.id.moveAll) {
			hideKeyboardAndDialog();
			MAToast.makeText(PostView.this, postsAdapter.getSelectedPost().size()+" to move", Toast.LENGTH_SHORT);
		} else if (id == R.id.duplicate) {
			hideKeyboardAndDialog();
		} else if (id == R.id.checkBox) {
			if (postsAdapter != null) {
				if (postsAdapter.getSelectedPost().size() == 0)
					setSelectionActions(false);
				else
					setSelectionActions(true);
			}
		} else if (id == R.id.activity_title || id == R.id.activity_title_img) {
			Utility.hideKeyboard(activityRef28.get());
			showFlyout();
		} else if (id == R.id.like_txt) {

			if (v.getTag() == null || (!(v.getTag() instanceof Post)))
				return;

			Post feedModel = (Post) v.getTag();

			actionPopup = UiUtility.showAddaReactionDialog(feedModel, this, this);

			if (actionPopup != null && actionPopup.isShowing()) {
				actionPopup.dismiss();
			} else {
				actionPopup.showOnAnchor(v, 1, 3, false);
			}
		} else if (id == R.id.reaction_like_img || id == R.id.reaction_count_total) {
			openReactionList(((Post) v.getTag()).assocFeedID,"Like");
		} else if (id == R.id.reaction_superlike_img) {
			openReactionList(((Post) v.getTag()).assocFeedID,"SuperLike");
		} else if (id == R.id.reaction_haha_img) {
			openReactionList(((Post) v.getTag()).assocFeedID,"Haha");
		} else if (id == R.id.reaction_yay_img) {
			openReactionList(((Post) v.getTag()).assocFeedID,"Yay");
		} else if (id == R.id.reaction_wow_img) {
			openReactionList(((Post) v.getTag()).assocFeedID,"Wow");
		} else if (id == R.id.reaction_sad_img) {
			openReactionList(((Post) v.getTag()).assocFeedID,"Sad");
		} else if (id == R.id.reaction_like_action) {
			sendReactionAction(v,"Like");
		} else if (id == R.id.reaction_superlike_action) {
			sendReactionAction(v,"SuperLike");
		} else if (id == R.id.reaction_haha_action) {
			sendReactionAction(v,"Haha");
		} else if (id == R.id.reaction_yay_action) {
			sendReactionAction(v,"Yay");
		} else if (id == R.id.reaction_wow_action) {
			sendReactionAction(v,"Wow");
		} else if (id == R.id.reaction_sad_action) {
			sendReactionAction(v,"Sad");
		} else if (id == R.id.ackPostBtn) {
			Post post1= (Post) v.getTag();
			if(Utility.isNetworkAvailable(activityRef28.get())) {
				headerBar.showProgressLoaderInUI();
				RequestUtility.sendAckPostRequest(activityRef28.get(),activityRef28.get(),post1.id, Engage.felixId);
			}
		} else {
			super.onClick(v);
		}
	}

	/**
	 * Empties the cached like lists so the reaction screen does not show another post's members
	 * first, then opens it with request code 4.
	 */
	private void openReactionList(String assocFeedId, String type) {

		Cache.likeList.clear();
		Cache.allLikeList.clear();

		Intent intent = new Intent(activityRef28.get(), ListMemberReactionListView.class);
		intent.putExtra("feedId", assocFeedId);
		intent.putExtra("type", type);
		intent.putExtra("from", 1);
		intent.putExtra("inital_reaction_type",type);


		activityRef28.get().isActivityPerformed = true;
		activityRef28.get().startActivityForResult(intent, 4);
	}

	private void dismissOptionsDialog() {

		if (optionsDialog != null) {
			optionsDialog.dismiss();
		}
	}

	private void hideKeyboardAndDialog() {
		Utility.hideKeyboard(activityRef28.get());
		if (activeDialog != null) {
			activeDialog.dismiss();
		}
	}

	// Enables or disables the multi-selection bottom menu actions
	private void setSelectionActions(boolean enable) {
		if (enable) {
			findViewById(R.id.deleteAll).setOnClickListener(activityRef28.get());
			((TextView) findViewById(R.id.deleteAll)).setTextColor(ContextCompat.getColor(activityRef28.get(), R.color.red));
			findViewById(R.id.duplicate).setOnClickListener(activityRef28.get());
			((TextView) findViewById(R.id.duplicate)).setTextColor(ContextCompat.getColor(activityRef28.get(), R.color.theme_color));
			findViewById(R.id.moveAll).setOnClickListener(activityRef28.get());
			((TextView) findViewById(R.id.moveAll)).setTextColor(ContextCompat.getColor(activityRef28.get(), R.color.theme_color));
		} else {
			// Disabling also empties the adapter's selected-post map, so every false call drops
			// the current selection. postsAdapter must exist.
			postsAdapter.getSelectedPost().clear();
			findViewById(R.id.deleteAll).setOnClickListener(null);
			((TextView) findViewById(R.id.deleteAll)).setTextColor(ContextCompat.getColor(activityRef28.get(), R.color.grey_about));
			findViewById(R.id.duplicate).setOnClickListener(null);
			((TextView) findViewById(R.id.duplicate)).setTextColor(ContextCompat.getColor(activityRef28.get(), R.color.grey_about));
			findViewById(R.id.moveAll).setOnClickListener(null);
			((TextView) findViewById(R.id.moveAll)).setTextColor(ContextCompat.getColor(activityRef28.get(), R.color.grey_about));
		}
	}

	/**
	 * Reloads the current folder once if it is flagged as explored. At the root only the flag is
	 * cleared. It always looks in masterPostList, even in mode 1.
	 */
	private void refreshIfExplored()
	{

		Post post = Cache.masterPostList.get(parentId);

		if(post != null && post.isExplored || post != null && post.isExplored && post.children_count >0){

			if(parentId.equalsIgnoreCase("0")) {
				post.isExplored = false;
			}else{
				swipeRefresh.setRefreshing(true);
				reloadData(3);
				post.isExplored = false;
			}
		}

	}

	/**
	 * Moves one folder up. Mode 1 looks in the project map first and falls back to masterPostList.
	 * The folder's uiParentId (the folder it was last shown from) wins over its stored parentId.
	 * The current folder must be in one of the maps.
	 */
	private void handleBackKey()
	{
		Post prevParent = (listMode == 1)? (Post) Cache.masterPostListProject.get(parentId) : null;

		if(prevParent == null)
			prevParent = Cache.masterPostList.get(parentId);

		if(prevParent.uiParentId != null)
			parentId = prevParent.uiParentId;
		else
			parentId = prevParent.parentId;
		// Back at the root the paging footer is removed, and swipe refresh follows the same root
		// rule as in onCreate.
		if(parentId.equalsIgnoreCase("0")) {
			if (postsAdapter != null)
				postsAdapter.setNoFooter(false);
		}
		if(parentId.equalsIgnoreCase("0") && listMode != 0)
			swipeRefresh.setEnabled(false);
		else
			swipeRefresh.setEnabled(true);
		swipeRefresh.setRefreshing(false);
		Utility.hideKeyboard(activityRef28.get());
		// pageNumber is recomputed from the cache before the parent folder is redrawn, so the next
		// load-more asks for the right page.
		updatePageCount();
		
		refreshList();
		updateHeaderBar();
		if(searchEdit != null)
			searchEdit.setText("");
		showSearchBox();
		refreshIfExplored();
	}

	public void setSearchEditable(boolean tf){
		if(searchEdit != null){
			searchEdit.setCursorVisible(tf);
			searchEdit.setFocusable(tf);
			searchEdit.setFocusableInTouchMode(tf);
		}
	}

	/**
	 * Redraws postItems from the current mode's cache. showEmptyText runs first, so the empty
	 * label is ready and the spinner is hidden. If both postItems and the source are empty, only
	 * the menu and adapter are refreshed; otherwise setListData copies the source in.
	 */
	private void refreshList()
	{
		Post post;
		switch (listMode) {
			case 2:
				showEmptyText(getString(R.string.no_posts));
				if (postItems.isEmpty() && (Cache.posts == null || Cache.posts.isEmpty())) {
					postInvalidateMenu();
					updateAdapter();
				}
				else {
					showListView();
					setListData(Cache.posts);
				}
				break;
			case 0:
				showEmptyText(getString(R.string.no_posts));
				if (postItems.isEmpty() && (project5.posts == null || project5.posts.isEmpty())) {
					postInvalidateMenu();
					updateAdapter();
				} else {
					showListView();
					setListData(project5.posts);
				}
				break;
			case 1:
				showEmptyText(getString(R.string.no_wikis));
				post = (Post) Cache.masterPostListProject.get(parentId);

				// A sub-wiki opened in mode 1 may only be cached in masterPostList.
				if (post == null && isSubWiki)
					post = Cache.masterPostList.get(parentId);
				if (postItems.isEmpty() && post != null && post.posts != null && post.posts.isEmpty()) {
					postInvalidateMenu();
					updateAdapter();
					// An empty project wiki list for a non-member adds the project join fragment
					// in the container.
					if (!project5.isMyGroup) {

					    View container = findViewById(R.id.container);
					    container.setVisibility(View.VISIBLE);
						attacheProjectJoinFragment(R.id.container, project5);
					}
				} else {
					showListView();
					// A null posts list is replaced with an empty one so setListData copies
					// nothing instead of taking its null path, which removes the scroll listener.
					if (post != null && post.posts == null)
						post.posts = new ArrayList();
					if (post != null)
						setListData(post.posts);
				}
				break;
			case 3:
				showEmptyText(getString(R.string.no_wikis));
				if (postItems.isEmpty() && (Cache.masterPostList.get(parentId) == null || Cache.masterPostList.get(parentId).posts.isEmpty())) {
					postInvalidateMenu();
					updateAdapter();
				} else {
					showListView();
					// Same null guard as in mode 1, applied to the masterPostList entry.
					if (Cache.masterPostList.get(parentId) != null && Cache.masterPostList.get(parentId).posts == null)
						Cache.masterPostList.get(parentId).posts = new ArrayList();
					if (Cache.masterPostList.get(parentId) != null)
						setListData(Cache.masterPostList.get(parentId).posts);
				}
				break;

		}
		
	}

	private void showListView() {
		findViewById(R.id.progress_large).setVisibility(View.GONE);
		postsList.setVisibility(View.VISIBLE);
	}

	/**
	 * what=2 with arg1 -135 makes handleUI invalidate the options menu through
	 * GreaterThanElevenHelper.
	 */
	private void postInvalidateMenu() {
		Message message = mHandler.obtainMessage(2, -135, -135);

		// Send the message
		mHandler.sendMessage(message);
	}

	/**
	 * Copies a cached list into postItems and sets each post's uiParentId to the current folder,
	 * which handleBackKey and showFlyout follow back up. Real folders are sorted in place with
	 * PostTimeComparer, so the cached list itself is reordered. The root, all-wikis and recent
	 * folders keep their stored order. A null list removes the scroll listener and leaves
	 * postItems as it is.
	 */
	private void setListData(ArrayList inputList) {
		
		if(inputList!=null)
		{
			if (!parentId.equalsIgnoreCase(Constants.ALL_WIKIS_ID)
					&& !parentId.equalsIgnoreCase(Constants.RECENT_WIKI_ID)
					&& !parentId.equalsIgnoreCase("0"))
				Collections.sort(inputList, Cache.getInstance().new PostTimeComparer());

			postItems.clear();
			postItems.addAll(inputList);
			for (Object object : inputList)
			{
				((Post)object).uiParentId = parentId;
				
			}

		}
		else
		{
			postsList.setOnScrollListener(null);
		}
		updateAdapter();

	}

	/**
	 * Only action 1 swaps the list for the large spinner. Load-more calls pass 3 and keep the list
	 * visible.
	 */
	private void showLoading(int action) {
		if (action == 1) {
			postsList.setVisibility(View.GONE);
			findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Attaches or updates the adapter for the mode, then sets footer and search box visibility.
	 * Mode 0 creates its adapter once and afterwards only replaces its data. Other modes share
	 * PostsAdapter, whose setNoFooter(true) shows the footer.
	 */
	private void updateAdapter() {
		boolean hasFooter = true;
		if (listMode == 0) {
			if (isNewVersion) {
				if (projectPostAdapterNew == null) {
					projectPostAdapterNew = new ProjectPostAdapterNew(activityRef28.get(), activityRef28.get(), postItems, postsList,
							activityRef28.get(), activityRef28.get());
					projectPostAdapterNew.setProjectId(project5.id);
					// On first creation the new adapter gets a footer only with at least 20 items.
					if (postItems.size() < 20)
						projectPostAdapterNew.setNoFooter(false);
					else
						projectPostAdapterNew.setNoFooter(true);
					if (postsList.getItemDecorationAt(0) != null)
						postsList.removeItemDecoration(postsList.getItemDecorationAt(0));
					postsList.setAdapter(projectPostAdapterNew);
				} else {
					if (postItems.size() > 0) {
						// On later updates a footer stays only when the count is a whole number of
						// 20-item pages: 40 items keep it, 45 drop it, because a short last page
						// means nothing is left.
						if (postItems.size() >= 20 && postItems.size() % 20 == 0)
							projectPostAdapterNew.setNoFooter(true);
						else
							projectPostAdapterNew.setNoFooter(false);
					}
					projectPostAdapterNew.setData(postItems);
					projectPostAdapterNew.notifyDataSetChanged();
					projectPostAdapterNew.setProjectId(project5.id);
				}
			} else if (projectPostAdapter == null) {
				projectPostAdapter = new ProjectPostRecyclerAdapter(activityRef28.get(), activityRef28.get(), R.layout.company_post_item,
						postItems, postsList, this);
				if (postItems.size() <= Constants.WIKIS_LIMIT)
					projectPostAdapter.setNoFooter(false);
				else
					projectPostAdapter.setNoFooter(true);
				postsList.setAdapter(projectPostAdapter);
			} else {
				if (postItems.size() > 0) {
					if (postItems.size() < Constants.WIKIS_LIMIT)
						projectPostAdapter.setNoFooter(false);
					else
						projectPostAdapter.setNoFooter(true);
				}
				projectPostAdapter.setData(postItems);
				projectPostAdapter.notifyDataSetChanged();
			}
		} else {
			// Other modes show the footer only from WIKIS_LIMIT items up. Once PostsAdapter
			// exists, the root and the recent folder never get one.
			if (postItems.size() < Constants.WIKIS_LIMIT)
				hasFooter = false;
			if ((parentId.equalsIgnoreCase(Constants.RECENT_WIKI_ID) || parentId.equalsIgnoreCase("0")) && postsAdapter != null && hasFooter)
				hasFooter = false;
			if (postsAdapter == null) {
				postsAdapter = new PostsAdapter();
				postsAdapter.setNoFooter(hasFooter);
				postsList.setAdapter(postsAdapter);
			} else {
				postsAdapter.setNoFooter(hasFooter);
				postsAdapter.notifyDataSetChanged();
			}
		}
		if (searchEdit != null) {
			// The search box is hidden for an empty list with no query, and always at the root.
			if (postItems.size() == 0 && searchEdit.getText().toString().trim().isEmpty() || parentId.equalsIgnoreCase("0"))
				searchEdit.setVisibility(View.GONE);
			else
				searchEdit.setVisibility(View.VISIBLE);
		}
		// A non-member's empty project list shows the join fragment and hides search; searchEdit
		// must already exist here.
		if (postItems.isEmpty() && project5 != null && !project5.isMyGroup) {
			findViewById(R.id.container).setVisibility(View.VISIBLE);
			attacheProjectJoinFragment(R.id.container, project5);
			searchEdit.setVisibility(View.GONE);
		}
	}


	Dialog optionsDialog;

	/**
	 * Fetches the current list again for the mode. The -148 message sent first is ignored by
	 * handleUI. Wiki folders are re-requested from offset 0. showSubWiki is set when the folder
	 * was opened from all-wikis and is itself a folder (type 5). The current folder must be
	 * cached.
	 */
	private void reloadData(int action)
	{
		switch (listMode)
		{
			case 1:
			case 3:
				Message message = mHandler
						.obtainMessage(2, -148, -148);
				mHandler.sendMessage(message);
				if(isSubWiki) {
					RequestUtility.getSubWikisById(activityRef28.get(), parentId, activityRef28.get(), 1, 1);
					return;
				}

				String projectID = project5 != null? project5.id : "";
				Post post;
				
				if(listMode  == 1)
					post = (Post) Cache.masterPostListProject.get(parentId);
				else
					post = Cache.masterPostList.get(parentId);
				boolean showSubWiki = post.uiParentId.equalsIgnoreCase(Constants.ALL_WIKIS_ID)&&post.type==5;
				RequestUtility.getWikisById(activityRef28.get(), parentId, projectID,activityRef28.get(), 0,pageSize,showSubWiki);
				
				break;
			case 0:
				Message message2 = mHandler
						.obtainMessage(2, -148, -148);
				mHandler.sendMessage(message2);
				MATeamsCache.getInstance();
				// Mode 0 looks the project up again in case its cache entry changed. If it is
				// gone, a toast reports it and the reload stops before pageSize is reset.
				project5 = MATeamsCache
						.getProject(getIntent().getStringExtra("id"));
				if(project5 == null)
				{
					MAToast.makeText(getApplicationContext(), getString(R.string.str_unable_to_reload), Toast.LENGTH_SHORT);
					return;
				}
				requestProjectPosts(action,1);
				break;
			case 2:
				requestPosts(action, 1);
				break;
			default:
				break;
		}
		this.pageSize = 20;
	}
	

	 /**
	  * Last non-empty empty-list text. PostFilter puts it back once a query matches again, because
	  * showEmptyText("") never overwrites it.
	  */
	 private String emptyMessage = "";
	 /**
	  * Besides setting the text, this makes the list visible and hides the large spinner, so
	  * refreshList and the search handlers can call it before drawing.
	  */
	 private void showEmptyText(String message)
	 {
		 EmptyRecyclerView lv = this.postsList;
			if(lv != null)
				lv.setVisibility(View.VISIBLE);
			
			findViewById(R.id.progress_large).setVisibility(View.GONE);
			TextView emptyText = (TextView) findViewById(R.id.empty_text);

			emptyText.setText(message);
			if (message.length() != 0)
			 emptyMessage = message;

	 }

	/**
	 * Sets the title, home-as-up arrow, toolbar actions, what's-new icon and the down arrow that
	 * marks the ancestor flyout. Each case depends on the mode, whether the screen is embedded,
	 * and the folder shown.
	 */
	private void updateHeaderBar() {

		Post post;
		MAToolBar header = headerBar;

		if(listMode == 1)
			post = (Post) Cache.masterPostListProject.get(parentId);
		else
			post = Cache.masterPostList.get(parentId);

		String title = "";

		// Inside a real folder outside mode 1, the folder name becomes the title (falling back to
		// the "action" extra). Toolbar actions, the what's-new icon and the compose button are
		// hidden.
		if(header != null && post!=null && listMode != 1 && !post.id.equalsIgnoreCase("0"))
		{
			String action = getIntent().getStringExtra("action");
			title = post.name!=null&&!post.name.isEmpty()?post.name:(action != null ? action : "");
			header.setActivityName(title, activityRef28.get(), true);
			header.removeAllActionViews();
			header.hideWhatsNewIcon();
			findViewById(R.id.compose_btn).setVisibility(View.GONE);

		}
		else if (header != null) {

			// Home-as-up is shown for mode 1, for any non-root folder, when a project is known, or
			// when the intent opened a sub-wiki.
			boolean showHomeAsUp = listMode == 1 || (!parentId.equalsIgnoreCase("0") || project5 != null);
			if (getIntent() != null && getIntent().getExtras() != null
					&& getIntent().getExtras().getBoolean("isSubWiki", false))
				showHomeAsUp = true;

			// Embedded at the project's own folder, the parent's header shows the Wikis label or
			// the posts string; in any other folder this toolbar takes the folder's name and a
			// menu button.
			if (getParent() != null && ((ProjectDetailsView) getParent()).project != null) {
				if (((MModel) ((ProjectDetailsView) getParent()).project).id.equalsIgnoreCase(parentId)) {
					((ProjectDetailsView) getParent()).setHeaderBarUI(listMode == 1? ConfigurationCache.WikisLabel : getString(R.string.str_posts));
				} else {
					post = Cache.masterPostList.get(parentId);
					if (post != null) {
						String action = getIntent().getStringExtra("action");
						title = post.name!=null&&!post.name.isEmpty()?post.name:(action != null ? action : "");
						header.setActivityName(title, activityRef28.get(), showHomeAsUp);

					}
					if (getParent() != null) {
						header.setTextAwesomeButtonAction(R.drawable.main_menu_logo,R.string.far_fa_list_ul,((ProjectDetailsView) getParent()));
					}

				}
			} else {
				header.removeAllActionViews();
				post = Cache.masterPostList.get(parentId);
				String headerText = getIntent().getStringExtra("action");
				// A standalone project screen in mode 0 or 1 shows the configured posts or wikis
				// label with a menu button, whatever folder is open.
				if (getParent() == null && (listMode == 1 || listMode == 0)) {
					title = listMode == 1 ? ConfigurationCache.WikisLabel : ConfigurationCache.PostLable;
					header.setActivityName(title, activityRef28.get(), true);
					header.setTextAwesomeButtonAction(R.drawable.main_menu_logo, R.string.far_fa_list_ul, activityRef28.get());
				} else if (post != null) {
					title = post.name!=null&&!post.name.isEmpty()?post.name:headerText!=null?headerText:"";
					header.setActivityName(title, activityRef28.get(), showHomeAsUp);

				} else {
					title = headerText != null ? headerText : "";
					header.setActivityName(title, activityRef28.get(), showHomeAsUp);
				}

			}

			if(listMode == 3){
				header.setWhatsNewIcon(activityRef28.get(), Cache.allUnreadNotifyCount, MAConversationCache.getInstance().convUnreadCount);
				findViewById(R.id.compose_btn).setVisibility(View.VISIBLE);
			}

		}

		// The root and the virtual folders (my, all, recent, pinned) can never be sub-wikis, so
		// the flag is reset here.
		if(parentId.equalsIgnoreCase("0") || parentId.equalsIgnoreCase(Constants.MY_WIKIS_ID) || parentId.equalsIgnoreCase(Constants.ALL_WIKIS_ID) || parentId.equalsIgnoreCase(Constants.RECENT_WIKI_ID) || parentId.equalsIgnoreCase(Constants.PINNED_WIKI_ID))
			isSubWiki = false;
		// The down arrow is shown for sub-wikis, and for non-sub-wiki views only when the cached
		// entry exists and is not a folder (type 5).
		if(!isSubWiki && (post==null || post.type==5) || header == null)
		{
			if(header  != null)
				header.hideDownIcon();
		}

		else
			header.setDownIcon();

	}

	/**
	 * Only the side-navigation entry reacts. The -133 message makes handleUI refresh the
	 * what's-new counts while the root is shown.
	 */
	@Override
	public void updateCounts()
	{
		if (getIntent().hasExtra("from_side_navigation"))
		{
			Message message = mHandler.obtainMessage(2, -133, -133);

			// Send the message
			mHandler.sendMessage(message);
		}
	}

	/* The method that displays the popup. */
	protected void showFlyout() {

		if(isSubWiki)
		{
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View popupUser = layoutInflater.inflate(R.layout.intranet_subpages_list, null, false);

			popupUser.findViewById(R.id.arrow_up).setVisibility(View.GONE);
			View currView = popupUser.findViewById(R.id.notifications_list_container);

			currView.startAnimation(AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.slide_from_top));


			Post post = Cache.masterPostList.get(parentId);

			ArrayList wikis = new ArrayList();

			if(post == null) return;

			// Collect the ancestors of the current wiki
			while(true){
				// The loop follows uiParentId links through masterPostList and ends only at an id
				// missing from the map. Example: current C points to B, B to A, and A's parent is
				// not cached; this collects [B, A], which becomes [A, B] after the reverse,
				// root-most first.
				post = Cache.masterPostList.get(post.uiParentId);
				if(post == null)
					break;
				wikis.add(post);
			}

			Collections.reverse(wikis);

			// The project is looked up again the same way loadPosts does, so the hierarchy adapter
			// gets it even if project5 was never set.
			MATeamsCache.getInstance();
			project5 = MATeamsCache
					.getProject(getIntent().getStringExtra("id"));
			if (project5 == null) {
				if (getIntent().getStringExtra("team_id") != null && isSubWiki == true) {
					MATeamsCache.getInstance();
					project5 = MATeamsCache
							.getProject(getIntent().getStringExtra("team_id"));
				}
			}

			final WikiHierarchyAdapter hierarchyAdapter = new WikiHierarchyAdapter(wikis,project5,listMode);

			ListView subpagesList = (ListView) popupUser.findViewById(R.id.subpages_list_id);

			subpagesList.setAdapter(hierarchyAdapter);

			subpagesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

					// Jumping to an ancestor replaces parentId before the header and list are
					// rebuilt. loadPosts then reads that folder's cache or fetches it.
					MModel item = (MModel) hierarchyAdapter.getItem(position);

					parentId = item.id;
					updateHeaderBar();
					showSearchBox();
					loadPosts();
					subpagesPopup.dismiss();
				}
			});

			// Touching the popup's background closes it. The listener clears the field afterwards,
			// so the dismiss callback below sees null and skips its own work.
			popupUser.findViewById(R.id.intranet_pages_layout).setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					subpagesPopup.dismiss();
					subpagesPopup = null;
					return false;
				}
			});

			subpagesPopup = new PopupWindow(popupUser, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, true);

			subpagesPopup.setOutsideTouchable(true);

			subpagesPopup.setBackgroundDrawable(new BitmapDrawable());

			// An embedded screen may have no toolbar of its own, so the parent's toolbar serves as
			// the anchor.
			Toolbar view = headerBar.toolbar;
			if(view == null)
				view = ((ProjectDetailsView)getParent()).headerBar.toolbar;

			popupUser.findViewById(R.id.intranet_pages_layout).setOnClickListener(activityRef28.get());
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) currView.getLayoutParams();
			// From API 25 on, the list is pushed below the header by its height; on earlier
			// versions it has no top margin.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
				layoutParams.setMargins(0, (int) getResources().getDimension(R.dimen.headerbar_height), 0, 0);
			} else {
				layoutParams.setMargins(0, 0, 0, 0);
			}
			currView.setLayoutParams(layoutParams);

			if (view != null) {
				UiUtility.showPopupWindowWithPointer((Context) BaseActivity.baseIntsance.get(), subpagesPopup, popupUser, view, (int) getResources().getDimension(R.dimen.notification_popup_xoffset), (int) getResources().getDimension(R.dimen.notification_popup_xoffset));
			}

			if(headerBar.toolbar!=null)
			{
				TextView title = (TextView) headerBar.toolbar.findViewById(R.id.activity_title);
				title.setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.drawable.nav_down_arrow, 0);
			}

			// A dismiss that is not triggered by the background touch restores the down arrow and
			// clears the reference, so showFlyout builds a new popup next time.
			subpagesPopup.setOnDismissListener(() -> {
				if(subpagesPopup!=null)
				{
					subpagesPopup.dismiss();
					headerBar.setDownIcon();
					subpagesPopup = null;
				}

			});

		}
	}


	/**
	 * Requests mode 2 with operation 178 for the first page and 179 for later ones, and other
	 * modes with 177 and 180. No project id is passed. cacheModified sends all four results to the
	 * same redraw.
	 */
	private void requestPosts(int action, int pageNumber) {

		showLoading(action);

		if(listMode == 2)
		{

			if(pageNumber == 1)
				RequestUtility.getProjectPostsOrWikis(activityRef28.get(),null, getApplicationContext(),
						178,pageNumber,pageSize);
			else
				RequestUtility.getProjectPostsOrWikis(activityRef28.get(),null, getApplicationContext(),
						179,pageNumber,pageSize);
		}
		else
		{

			if(pageNumber == 1)
				RequestUtility.getProjectPostsOrWikis(activityRef28.get(),null, getApplicationContext(),
						177,pageNumber,pageSize);
			else
				RequestUtility.getProjectPostsOrWikis(activityRef28.get(),null, getApplicationContext(),
						180,pageNumber,pageSize);
		}

	}


		/**
		 * Project variant: mode 0 uses operation 176 for the first page and 182 later, other modes
		 * 175 and 181. project5 must not be null.
		 */
		private void requestProjectPosts(int action, int pageNumber) {

		showLoading(action);
			if(listMode == 0)
		{

			if(pageNumber == 1)
				RequestUtility.getProjectPostsOrWikis(activityRef28.get(),project5.id, activityRef28.get(),
						176,pageNumber,pageSize);
			else
				RequestUtility.getProjectPostsOrWikis(activityRef28.get(),project5.id, activityRef28.get(),
						182,pageNumber,pageSize);
		}
		else
		{

			if(pageNumber == 1)
				RequestUtility.getProjectPostsOrWikis(activityRef28.get(),project5.id, activityRef28.get(),
						175,pageNumber,pageSize);
			else
				RequestUtility.getProjectPostsOrWikis(activityRef28.get(),project5.id, activityRef28.get(),
						181,pageNumber,pageSize);
		}

	}
	
	/**
	 * Stale notices for operation 176 in mode 0, for 1 and for 387 become what=1, arg1=3 messages.
	 * handleUI runs onRefresh for operation 1 and stops the spinner and redraws from cache for the
	 * others.
	 */
	@Override
	public void UIStale(int operation) {
		if(listMode == 0 && operation == 176)
		{
			Message message = mHandler.obtainMessage(1, 3, operation);
			mHandler.sendMessage(message);
		}
		else if(operation == 1)
		{
			Message message = mHandler.obtainMessage(1, 3, operation);
			mHandler.sendMessage(message);
		}
		else if(operation == 387)
		{
			Message message = mHandler.obtainMessage(1, 3, operation);
			mHandler.sendMessage(message);
		}
		else
		{
			super.UIStale(operation);
		}
	}


	/**
	 * Runs after the base class has processed a finished request. Unless the base marked it
	 * handled, the result is passed on as mHandler messages. The load-more guard is cleared first,
	 * so a failed page can be asked for again.
	 */
	@Override
	public MResponse cacheModified(MTransaction transaction) {

		HashMap data = transaction.mResponse.response;

		// Call base class implmentation
		MResponse response = super.cacheModified(transaction);

		int operation = transaction.requestType;

		ProgressDialogHandler.dismiss(activityRef28.get(), "3");
		if (!response.isHandled) {
			this.loadingMore = false;
			// Every error first sends the generic arg1=4 message, which shows the error text and
			// redraws. Some operations then add a second, specific message.
			if (response.isError) {
				String errorMessage = response.errorString;

				Message message = mHandler.obtainMessage(1, 4, 4,
						errorMessage);
				mHandler.sendMessage(message);

				postInvalidateMenu();

				// A failed permission lookup (390) also sends arg2=390, which makes handleUI hide
				// the bottom sheet's spinner.
				if(operation == 390)
				{
					if(transaction.extraInfo!=null){
						String postId=(String) transaction.extraInfo;
						Post post = Cache.masterPostList.get(postId);
						Message msg1 = mHandler.obtainMessage(1, 4,
								operation, post);
						mHandler.sendMessage(msg1);
					}

				}
				else if(operation == 393) 	{
					ProgressDialogHandler.dismiss(activityRef28.get(), progressTag);
					Message message2 = mHandler.obtainMessage(1, 4, 4,
							"");
					mHandler.sendMessage(message2);
				}
				else if(operation == 387){
					ProgressDialogHandler.dismiss(activityRef28.get(), progressTag);
				}
				else if(operation == 343){
					// For 343 the server's error map is sent with arg1=343. handleUI shows its
					// message unless the status is POST_ALREADY_ACKNOWLEDGED.
					Handler handler = mHandler;
					handler.sendMessage(handler.obtainMessage(1, operation,
							4, transaction.mResponse.response.get("error")));
				}
			}
			else
			{
				if(operation == 343){
					Handler handler = mHandler;
					handler.sendMessage(handler.obtainMessage(1, operation,
							3));
				}
				else if(operation==393)
				{

					ProgressDialogHandler.dismiss(activityRef28.get(), progressTag);
					// A successful 393 passes the response's "data" map on. handleUI toasts its
					// message, opens the new wiki when it has an id and title, and then refreshes.
					Message message2 = mHandler.obtainMessage(1, 3,operation,response.response.get("data"));
					mHandler.sendMessage(message2);
				}
				else if(operation == 389 || operation == 384)
				{
					// 389 and 384 land in handleUI's default branch, which stops the spinner and
					// redraws from cache.
					Message message2 = mHandler.obtainMessage(1, 3, operation, transaction.extraInfo);
					mHandler.sendMessage(message2);
				}
				else if(operation == 390)
				{
					// Sends the post, now carrying its permissions, so handleUI can rebuild the
					// open bottom sheet.
					if(transaction.extraInfo!=null){
						String postId=(String) transaction.extraInfo;
						Post post = Cache.masterPostList.get(postId);
						Message message1 = mHandler.obtainMessage(1, 3,
								operation, post);
						mHandler.sendMessage(message1);
					}
				}
				else if(operation == 175
						|| operation == 176
						|| operation == 181
						|| operation == 182) {
					Message message2 = mHandler.obtainMessage(1, 3,
							3, data);
					mHandler.sendMessage(message2);
				} else if (operation == 177) {
					// A first page with operation 177 also stores the current time under
					// "wiki_refresh_time", written synchronously with commit, before the redraw.
					PulsePreferencesUtility.INSTANCE.get(activityRef28.get()).edit()
							.putLong("wiki_refresh_time", System.currentTimeMillis())
							.commit();
					Message message2 = mHandler.obtainMessage(1, 3,
							3, data);
					mHandler.sendMessage(message2);
				}else if (operation == 178
						|| operation == 179
						|| operation == 180) {
					Message message2 = mHandler.obtainMessage(1, 3,
							3, data);
					mHandler.sendMessage(message2);
				}
				else if(operation >= 294 && operation <= 297)
				{
					// Search results; the search text travels as extra info
					Message message2 = mHandler.obtainMessage(1, 3, operation, transaction.extraInfo);
					mHandler.sendMessage(message2);
				}
				else if(operation == 385)
				{
					// Operation 385 redraws the list only while the pinned folder is open; -129
					// reloads that folder from cache.
					if (transaction.extraInfo != null && parentId.equals(Constants.PINNED_WIKI_ID)) {
						Message message = mHandler
								.obtainMessage(2, -129,
										operation, parentId);
						mHandler.sendMessage(message);
					}
				}
				else if(operation == 386 || operation == 387)
				{
					if (transaction.extraInfo != null) {
						Message message = mHandler
								.obtainMessage(2, -129,
										operation, parentId);
						mHandler.sendMessage(message);
					}
				}
			}
		}

		return response;
	}

	/**
	 * The compose dialog opened from "more" asks for the full action list (last argument true),
	 * not the one kept in shareActions.
	 */
	@Override
	public void onMoreClick() {
		String[] actionsList = Utility.getAppsRelatedShareActions(activityRef28.get(), listMode==3||listMode==1?"Wikis":"Posts",true);
		ArrayList<String> shareActions = new ArrayList<String>(Arrays.asList(actionsList));
		Utility.openComposeDialog(activityRef28.get(), shareActions).show();
	}

	/**
	 * what=1 carries request results (arg1 343 acknowledgements, 4 errors, 3 successes); what=2
	 * carries UI commands in arg1. Search messages with arg2 294 to 297 hold the query text in
	 * obj.
	 */
	@Override
	public void handleUI(Message message) {

		if (message.what == 1) {
			if (message.arg1 == 343) {
				if (message.arg2 == 4) {
					HashMap result = (HashMap) message.obj;
					if(result!=null) {
						String error_s = (String) result.get("message");
						String status = (String) result.get("status");
						// Errors are toasted only when the message is non-empty and the status is
						// not POST_ALREADY_ACKNOWLEDGED.
						if((status==null || !status.equalsIgnoreCase("POST_ALREADY_ACKNOWLEDGED")) && error_s!=null && !error_s.isEmpty())
							MAToast.makeText(activityRef28.get(), error_s, Toast.LENGTH_SHORT);
					}
				}
				if (headerBar != null && headerBar != null) {
					headerBar.hideProgressLoaderInUI();
				}

				refreshList();
			} else if (message.arg1 == 4) {
				if (message.arg2 == 390) {
					BottomSheetMenu sheet = bottomSheet;
					if (sheet != null) {
						sheet.hideProgress();
					}
				} else {
					String error = (String)message.obj;
					if(error != null && error.trim().length()>0)
						MAToast.makeText(activityRef28.get(),error, Toast.LENGTH_SHORT);

					swipeRefresh.setRefreshing(false);

					refreshList();
				}
			} else if (message.arg1 == 3) {
				int arg2 = message.arg2;
				if (arg2 != 294 && arg2 != 296 && arg2 != 295 && arg2 != 297) {
					if (arg2 == 1) {
						onRefresh();
					} else if (arg2 == 390) {
						if(bottomSheet!=null) {
							if(message.obj != null) {
								ArrayList menuItems2 = new ArrayList();
								Post post =(Post) message.obj;

								UiUtility.getBottomMenus(menuItems2,post,activityRef28.get(),false,false);

								bottomSheet.clearData();
								bottomSheet.menuItems.addAll(menuItems2);
								bottomSheet.notifyData();
							}
							bottomSheet.hideProgress();
						}
					} else if (arg2 == 393) {
						if (message.obj != null) {
							HashMap map = (HashMap) message.obj;

							if (map.get("message") != null)
								MAToast.makeText(activityRef28.get(), (String) map.get("message"), Toast.LENGTH_LONG);
							if (map.get("id") != null && map.get("title") != null) {
								Intent intent = new Intent(activityRef28.get(),
										NewReaderPostDetailActivity.class);
								intent.putExtra("id", map.get("id") + "");

								intent.putExtra("post_type", "W");
								intent.putExtra("headertitle", map.get("title") + "");
								intent.putExtra("showHeaderBar", true);
								intent.putExtra("isFromLink", true);
								makeActivityPerfromed();
								if (getParent() != null)
									((ProjectDetailsView) getParent()).startActivityForResult(intent, 10001);
								else
									startActivityForResult(intent, 10001);

								overridePendingTransition(R.anim.slide_in_to_top_fast, 0);
							}
							swipeRefresh.setRefreshing(true);
							onRefresh();
						}
					} else {
						swipeRefresh.setRefreshing(false);

						// After a successful page inside a folder, the footer is shown again so
						// scrolling to the end can ask for more.
						if (!parentId.equalsIgnoreCase("0")) {
							if (postsAdapter != null)
								postsAdapter.setNoFooter(true);
						}
						refreshList();
					}
				} else {
					// Results are applied only if the search box still holds the query they were
					// made for, so answers to older keystrokes are dropped.
					String query = (String) message.obj;
					if (arg2 == 294) {
						// Project post search results are shown only when the project's posts are
						// cached and the search found something. The footer stays when more than
						// SEARCH_COUNT_POST_WIKI rows are listed.
						if (project5 != null && project5.posts != null
								&& Cache.searchPosts != null && Cache.searchPosts.size() > 0) {
							if (listMode == 2 && postsAdapter != null
									&& postsAdapter.getItemCount() > Constants.SEARCH_COUNT_POST_WIKI) {
								postsAdapter.setNoFooter(true);
							} else if (projectPostAdapter != null
									&& projectPostAdapter.getItemCount() > Constants.SEARCH_COUNT_POST_WIKI) {
								projectPostAdapter.setNoFooter(true);
							}
							if (searchEdit != null && searchEdit.getText().toString().length() > 0
									&& searchEdit.getText().toString().equalsIgnoreCase(query)) {
								showEmptyText(emptyMessage);
								setListData(Cache.searchPosts);
							}
						}
					} else if (arg2 == 296) {
						if (searchEdit != null && searchEdit.getText().toString().length() > 0
								&& searchEdit.getText().toString().equalsIgnoreCase(query)) {
							showEmptyText(emptyMessage);
							setListData(Cache.searchPosts);
						}
						Log.d("POST VIEW_____", "____________________________SEARCH COUNT POSTS" + Cache.searchPosts.size());
					} else if (arg2 == 295 && project5 != null && project5.wikis != null) {
						if (searchEdit != null && searchEdit.getText().toString().length() > 0
								&& searchEdit.getText().toString().equalsIgnoreCase(query)) {
							showEmptyText(emptyMessage);
							setListData(Cache.searchWikis);
						}
					} else {
						// 297, or 295 without project wikis
						Log.d("POST VIEW_____", "____________________________SEARCH COUNT WIKIS " + Cache.searchWikis.size());
						if (searchEdit != null && searchEdit.getText().toString().length() > 0
								&& searchEdit.getText().toString().equalsIgnoreCase(query)) {
							showEmptyText(emptyMessage);
							setListData(Cache.searchWikis);
						}
					}
				}
				// Every arg1=3 result also reaches the base class handler after this class's own
				// work.
				super.handleUI(message);
			}
		} else if (message.what == 2) {
			int arg1 = message.arg1;
			if (arg1 == -135) {
				GreaterThanElevenHelper.invalidateOptionsMenu(activityRef28.get());
			} else if (arg1 == -131) {
				// An empty page: if the empty label is not showing, a "no more" toast appears and
				// the footer is removed. Paging stops and pageNumber goes back one, so any later
				// load asks for the same page again.
				ArrayList postList = (ArrayList) message.obj;
				if (postList == null || postList.size() == 0) {
					if (findViewById(R.id.empty_text) != null
							&& findViewById(R.id.empty_text)
							.getVisibility() != View.VISIBLE) {
						int messageId = 0;
						if(listMode == 0 || listMode == 2)
							messageId = R.string.no_more_posts;
						else
							messageId = R.string.no_more_wikis;
						MAToast.makeText(getApplicationContext(),
								getString(messageId),
								Toast.LENGTH_SHORT);

						// Mode 0 here uses projectPostAdapter; every other mode uses postsAdapter.
						if(listMode == 0)
						{
							projectPostAdapter.setNoFooter(false);
							projectPostAdapter.notifyDataSetChanged();
						}
						else {
							postsAdapter.setNoFooter(false);
							postsAdapter.notifyDataSetChanged();
						}

					}

					if(listMode== 0) {
						projectPostAdapter.setLoading(false);
					}
					postsList.setOnScrollListener(null);

					--pageNumber;
				}
			} else if (arg1 == -133) {
				if (headerBar != null && parentId.equalsIgnoreCase("0")) {
					headerBar.setWhatsNewIcon(activityRef28.get(),Cache.allUnreadNotifyCount, MAConversationCache.getInstance().convUnreadCount);
				}
			} else if (arg1 == -129) {
				if( listMode == 1){
					setListData(((Post) Cache.masterPostListProject.get(message.obj+"")).posts);
				}else {
					setListData(Cache.masterPostList.get(message.obj+"").posts);
				}
				ProgressDialogHandler.dismiss(activityRef28.get(), progressTag);
			} else if (arg1 != -149 && arg1 != -148) {
				// -149 and -148 need no UI work here
				super.handleUI(message);
			}
		}
	}

	/**
	 * Pairs with onStart and onResume: the feed count listener and the push notifier are removed
	 * whenever the screen stops.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();
		// Retrive the feed push service intance
		PushService pushService = PushService.getPushService();
		if (null != pushService)
		{

			// Undoes the registrations made in onStart and onResume.
			unRegisterFeedCountListener();
			pushService.unRegisterPushNotifier(this.activityRef28.get());
		}
	}
	
	/**
	 * The feed count registration happens each time the screen becomes visible and is undone in
	 * onStop.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// The feed count listener is registered only for the side-navigation entry while the
		// service runs. onResume registers the push listeners for the same entry.
		if(getIntent().hasExtra("from_side_navigation") && PushService.isRunning){
			PushService pushService = PushService.getPushService();
			if (null != pushService)
			{
				registerFeedCountListener(this.activityRef28.get());
			}
		}
	}

	/**
	 * Row whose bottom sheet is open. The sheet's click and dismiss listeners use it to find the
	 * post and clear the highlight.
	 */
	int selectedPosition;
	/**
	 * Handles bottom sheet items. The tag of the clicked view picks the action: 101 share link,
	 * 102 pin, 103 open as a sub-wiki folder, 105 rename, 106 duplicate, 107 move, 108 delete. Any
	 * other tag does nothing.
	 */
	View.OnClickListener bottomSheetListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (bottomSheet != null) {
				bottomSheet.dismiss();
			}

			final Post post = postsAdapter.getItem(selectedPosition);
			if (post == null) {
				return;
			}
			int tag = (Integer) v.getTag();

			switch (tag) {
				case 101:
					Intent intent = new Intent(activityRef28.get(),
							ShareDocumentLink.class);
					intent.putExtra("fromWiki", true);
					intent.putExtra("wiki_name", post.name);
					intent.putExtra("docLink", post.mLink);
					isActivityPerformed = true;
					startActivity(intent);
					break;
				case 102:
					RequestUtility.sendPinWikiRequest(activityRef28.get(), post, activityRef28.get());
					break;
				case 103:
					//Retreive the subwikis
					parentId =post.id;
					isSubWiki = true;
					updateHeaderBar();
					showSearchBox();
					loadPosts();
					if (post.isExplored) {
						swipeRefresh.setRefreshing(true);
						onRefresh();
						post.isExplored = false;
					}
					break;
				case 105:
					UiUtility.handleRenamePost(activityRef28.get(), "3", post, activityRef28.get());
					break;
				case 106:

					// The processing dialog stays up under progressTag until a result handler
					// dismisses it.
					ProgressDialogHandler.show(activityRef28.get(),
							getString(R.string.processing_str), true, false,progressTag);
					RequestUtility.sendDuplicateWiki(activityRef28.get(), post.id, activityRef28.get());
					break;
				case 107:
					// MoveWiki returns through onActivityResult with request code 40001, which
					// opens the target folder.
					startMoveWiki(post, true);
					break;

				case 108:
					showDeleteDialog(post);
					break;
			}
		}
	};
	/**
	 * The confirmation dialog currently open. Its yes/no buttons route back to onClick, and
	 * hideKeyboardAndDialog closes it.
	 */
	AppCompatDialog activeDialog;


	/**
	 * The yes-button is tagged with the post id, which onClick passes to sendDeletePost. A wiki
	 * with children also shows a warning line.
	 */
	private void showDeleteDialog(final Post post) {
		activeDialog = UiUtility.getDialogBox(activityRef28.get(),activityRef28.get(), getString(R.string.str_delete), getString(R.string.delete_alert_are_you_sure_you) + " " + getString(R.string.str_wiki).toLowerCase() + "?");
		activeDialog.findViewById(R.id.signout_yes_btn_id).setTag(post.id);

		if(post.children_count>0){
			((TextView)activeDialog.findViewById(R.id.message_txt2)).setText(R.string.deleted_wiki_warning);
			activeDialog.findViewById(R.id.message_txt2).setVisibility(View.VISIBLE);
		}

		activeDialog.show();

	}


	/**
	 * Opens MoveWiki for one wiki with request code 40001. Only post.id and the mode are passed.
	 */
	private void startMoveWiki(Post post, boolean singleItem) {
		Intent moveWikiIntent = new Intent(this, MoveWiki.class);
		moveWikiIntent.putExtra("wikiID",post.id);
		moveWikiIntent.putExtra("type", listMode);
		makeActivityPerfromed();
		startActivityForResult(moveWikiIntent, 40001);
	}

	@Override
	public void updateWhatsNewChats()
	{
	}

	/**
	 * Each change resets the adapter to the mode's full cached list and then filters it, so a
	 * query always runs against all items, not against the last result. Mode 3 needs the current
	 * folder cached. Mode 0 filters only when projectPostAdapter exists.
	 */
	private final TextWatcher searchWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {

			if (s != null && postsAdapter != null) {
				if (listMode == 2)
					postsAdapter.setData(Cache.posts);
				else if (listMode == 1) {
					if (Cache.masterPostListProject.get(parentId) != null && ((Post) Cache.masterPostListProject.get(parentId)).posts != null)
						postsAdapter.setData(((Post) Cache.masterPostListProject.get(parentId)).posts);
				}
				else if (listMode == 3 && postsAdapter != null) {
					postsAdapter.setData(Cache.masterPostList.get(parentId).posts);
				}

				if (postsAdapter.getItemCount() != 0)
					postsAdapter.getFilter().filter(s.toString().trim());
			}
			if (s != null && listMode == 0 && projectPostAdapter != null) {

				if (project5 != null && project5.posts != null) {
					projectPostAdapter.setData(project5.posts);
				}

				if (projectPostAdapter.getItemCount() != 0)
					projectPostAdapter.getFilter().filter(s.toString().trim());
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

	/**
	 * Shows the search field and rebuilds its hint. The hint is first reset from the string
	 * resource, so repeated calls do not add more spaces or icons.
	 */
	private void showSearchBox() {
		findViewById(R.id.search_box_layout).setVisibility(View.VISIBLE);
		findViewById(R.id.search_box_layout)
				.setBackgroundResource(R.color.white);
		if (searchEdit == null)
			searchEdit = (EditText) findViewById(R.id.filter_edit_text);

		searchEdit.setHint(R.string.quick_find);
		searchEdit.setBackgroundResource(R.drawable.search_background_grey);

		// Leading spaces leave room for the search icon span
		StringBuilder sb = new StringBuilder("   ");
		
		String hintString = sb.append(searchEdit.getHint()).toString();
		SpannableString ss = new SpannableString(hintString);

		Drawable image =  getResources().getDrawable(R.drawable.search_icon);
		// The icon is 1.25 times the text size: 40 px text gives a 50 px square. The span replaces
		// only the first of the three leading spaces.
		int iconSize = (int) (searchEdit.getTextSize() * 1.25);
		if (image != null) {
			image.setBounds(0, 0, iconSize, iconSize);
			ImageSpan span = new ImageSpan(image, DynamicDrawableSpan.ALIGN_BASELINE);
			ss.setSpan(span, 0, 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		}
		searchEdit.setHint(ss);
	}

	/**
	 * Only push types 1, 3 and 5 update the notification list; any other type, or data without
	 * "pushType", is ignored.
	 */
	@Override
	public void gotPush(HashMap pushData)
	{
		Log.d("DocsBaseActivity", "gotPush - begin -" + pushData);
		if((pushData != null) && (pushData.size() > 0) && (pushData.containsKey("pushType"))){
			int pushType = (Integer) pushData.get("pushType");
			if (pushType == 1 || pushType == 3 || pushType == 5)
				updateNotificationList(pushType);
		}
	}

	/**
	 * Rounds the cached count up to whole pages of 20 and stores the page count: 45 becomes 60, so
	 * page 3; 40 gives page 2; 0 gives page 0. Mode 3 counts Cache.wikis, not the current folder.
	 * Modes 0 and 1 need project5.
	 */
	private void updatePageCount() {
		int originalCount = 0;
		switch (listMode)
		{
		case 0 :
			originalCount = project5.posts != null? project5.posts.size() : 0;
			break;
		case 3 :
			originalCount = Cache.wikis.size();
			break;
		case 1 :
			originalCount = project5.wikis != null? project5.wikis.size() : 0;
			break;
		case 2 :
			originalCount = Cache.posts.size();
			
		}
		originalCount = originalCount%20  != 0 ? (originalCount/20 + 1)*20: originalCount;
		pageNumber = originalCount/20;
	}

	/**
	 * The view's tag is a map holding "post" and "type". "do" sends the reaction and "undo"
	 * removes it; either way the list is redrawn at once without waiting for the server. Offline,
	 * a network error toast appears instead. actionPopup must exist.
	 */
	private void sendReactionAction(View v,String action) {

		HashMap values = (HashMap) v.getTag();
		Post feedModel = (Post) values.get("post");
		String type = (String) values.get("type");
		actionPopup.dismiss();


		if(type.equalsIgnoreCase("do"))
		{
			Log.d("OLD FEED",feedModel.id);

			if (Utility.isNetworkAvailable(this.activityRef28.get()))
			{
				Log.d("NEW FEED FROM LIST",feedModel.id);

				RequestUtility.sendLikeWikiRequest(feedModel, activityRef28.get(),action);
				refreshList();
			}
			else
			{
				MAToast.makeText(activityRef28.get(), getString(R.string.network_error), Toast.LENGTH_LONG);
			}
		}
		else if(type.equalsIgnoreCase("undo"))
		{
			Log.d("OLD FEED",feedModel.id);
			if (Utility.isNetworkAvailable(this.activityRef28.get()))
			{

				RequestUtility.sendUndoLikeWikiRequest(feedModel, activityRef28.get(),action);
				refreshList();
			}
			else
			{
				MAToast.makeText(activityRef28.get(), getString(R.string.network_error), Toast.LENGTH_LONG);
			}
		}
	}

	private RelativePopupWindow actionPopup;

	/**
	 * Converts the picker's labels to request names ("Super\nLike" becomes "SuperLike", "HaHa"
	 * becomes "Haha"). A throwaway View carries the emoticon's action map as its tag so
	 * sendReactionAction can be reused. Unknown labels send nothing.
	 */
	@Override
	public void onSelectReaction(String position, ReactionView.Emoticon reactionInfoMap)
	{
		switch (position)
		{
			case "Like":
			{
				View v = new View(this.activityRef28.get());
				v.setTag(reactionInfoMap.getActionMap());

				sendReactionAction(v,"Like");
			}break;

			case "Super\nLike":
			{
				View v = new View(this.activityRef28.get());
				v.setTag(reactionInfoMap.getActionMap());

				sendReactionAction(v,"SuperLike");
			}break;

			case "HaHa":
			{
				View v = new View(this.activityRef28.get());
				v.setTag(reactionInfoMap.getActionMap());

				sendReactionAction(v,"Haha");
			}break;

			case "Sad":
			{
				View v = new View(this.activityRef28.get());
				v.setTag(reactionInfoMap.getActionMap());

				sendReactionAction(v,"Sad");
			}break;
			case "Yay":
			{
				View v = new View(this.activityRef28.get());
				v.setTag(reactionInfoMap.getActionMap());

				sendReactionAction(v,"Yay");
			}break;

			case "Wow":
			{
				View v = new View(this.activityRef28.get());
				v.setTag(reactionInfoMap.getActionMap());

				sendReactionAction(v,"Wow");
			}break;

		}

		actionPopup.dismiss();

	}


	/**
	 * Draws postItems of the enclosing activity directly, so outer changes to it appear after the
	 * next notify. View type 1 is a row; type 2 is the one footer row after the last item, which
	 * triggers paging.
	 */
	class PostsAdapter extends RecyclerView.Adapter implements Filterable
	{
		private PostFilter filter;
		private int selectedIndex = -1;
		final LayoutInflater inflater;

		private final OnLoadMoreListener loadMoreListener;

		/**
		 * Selected posts, keyed by post id. Leaving select mode empties it, and the row checkboxes
		 * read it when bound.
		 */
		private HashMap selectedPosts = new HashMap();
		private boolean selectMode;

		public boolean isSelectMode() {
			return selectMode;
		}

		public void setSelectMode(boolean selectMode) {
			this.selectMode = selectMode;
			if(!selectMode)
				selectedPosts.clear();
			notifyDataSetChanged();
		}

		/**
		 * Load-more requests go back to the activity. At the root the footer starts hidden;
		 * elsewhere it shows when there is at least one item.
		 */
		public PostsAdapter() {
			inflater = getLayoutInflater();
			loadMoreListener = PostView.this;

			if(parentId.equalsIgnoreCase("0"))
				hasFooter = false;
			else
				hasFooter = postItems.size() > 0;
		}

		/**
		 * Replaces postItems' contents, creating the list if needed; null input is ignored. Any
		 * non-empty list turns the footer on.
		 */
		public void setData(ArrayList posts)
		{
			if(posts != null)
			{
				if(postItems == null)
					postItems = new ArrayList();

				postItems.clear();
				postItems.addAll(posts);
				hasFooter = postItems.size() > 0;
			}
		}

		@Override
		public Filter getFilter()
		{
			if(filter == null)
				filter = new PostFilter();

			return filter;
		}

		public Post getItem(int position) {
			return (Post) postItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private boolean hasFooter = false;
		@Override
		public int getItemCount() {
			// The footer adds one extra row after the last post.
			return hasFooter ? postItems.size() +1 : postItems.size();
		}



		@Override
		public int getItemViewType(int position) {
			return position == postItems.size() ? 2 : 1;
		}



		/**
		 * Matches by word prefix: the lowercased name is split on spaces, and a post matches if
		 * any word starts with the lowercased query. "Team Handbook" matches "hand" but not
		 * "book". An empty or blank query returns every item. Each post needs a non-null name.
		 */
		public class PostFilter extends Filter {

			int matchCount = 0;

			@Override
			protected FilterResults performFiltering(CharSequence s) {

				String filterString = (s == null) ?"":s.toString().toLowerCase();

				FilterResults results = new FilterResults();
				ArrayList list = new ArrayList();

				if(!TextUtils.isEmpty(filterString.trim()))
				{
					if(!postItems.isEmpty())
					{
						for( int i = 0 ; i < postItems.size(); i++)
						{
							Post item = (Post)postItems.get(i);

							String[] array = item.name.toLowerCase().split(" ");
							for (String anArray : array) {
								if(anArray.startsWith(filterString) || anArray.equalsIgnoreCase(filterString))
								{
									list.add(item);
									break;
								}
							}

						}
					}
					results.values = list;
					results.count = list.size();
				}
				else
				{
					for( int i = 0 ; i < postItems.size(); i++)
					{
						list.add((Post) postItems.get(i));
					}
					results.values = list;
					results.count = list.size();
				}

				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {

				// The filtered list replaces postItems itself. With no matches the empty label is
				// blanked, otherwise the saved emptyMessage returns. The footer is off after any
				// filtering.
				if(results.values != null)
				{
					postItems = (ArrayList) results.values;
					matchCount = results.count;
				}

				if(matchCount == 0)
				{
					showEmptyText("");

					hasFooter = false;
				}
				else
				{
					showEmptyText(emptyMessage);
				}
				
				hasFooter = false;

				notifyDataSetChanged();
			}

		}

		public HashMap getSelectedPost(){
			return selectedPosts;
		}

		public void setSelectedPosition(int position){
			selectedIndex = position;
		}


		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
		{
			// Folder rows (type 5) get an icon and a right arrow instead of the "more" menu. Other
			// rows get the wiki logo, the tagged "more" button, the checkbox in select mode and
			// the sub-wiki count.
			if (holder.getItemViewType() == 1)
			{
				final PostViewHolder holder1 = (PostViewHolder) holder;
				final Post post = (Post) postItems.get(position);

				holder1.titleText.setText(post.name);
				if (post.updatedAt != null) {
					// updatedAt must hold a number parsed as a long time value; a non-numeric
					// string would throw here.
					holder1.createdText.setText(activityRef28.get().getString(R.string.str_modified)+" "+TimeUtility.formatActiveAtTime(Long.parseLong(post.updatedAt), false));
				}

				if (post.type == 5) {
					// In mode 3 inside the all-wikis folder, sub-folders show the sub-wiki logo
					// instead of the font icon.
					if(listMode == 3 && parentId.equalsIgnoreCase(Constants.ALL_WIKIS_ID)){
						holder1.itemView.findViewById(R.id.wiki_logo).setVisibility(View.VISIBLE);
						((ImageView)holder1.itemView.findViewById(R.id.wiki_logo)).setImageResource(R.drawable.sub_wiki_icon);
						holder1.folderIcon.setVisibility(View.GONE);

					}
					else{
						holder1.itemView.findViewById(R.id.wiki_logo).setVisibility(View.INVISIBLE);
						holder1.folderIcon.setVisibility(View.VISIBLE);
						TextAwesome folderIcon = holder1.folderIcon;

						// Virtual folders get their own icons, recent, pinned, my and all, in the
						// "far_" style when the icon font is set. Every other folder shows a
						// briefcase.
						if(post.id.equalsIgnoreCase(Constants.RECENT_WIKI_ID)) {
							if(hasIconFont)folderIcon.setText(R.string.far_fa_clock); else folderIcon.setText(R.string.fa_clock_o);
						}
						else if(post.id.equalsIgnoreCase(Constants.PINNED_WIKI_ID)) {
							if(hasIconFont)folderIcon.setText(R.string.far_fa_thumbtack); else folderIcon.setText(R.string.fa_thumb_tack);
						}
						else if(post.id.equalsIgnoreCase(Constants.MY_WIKIS_ID)) {
							if(hasIconFont)folderIcon.setText(R.string.far_fa_user); else folderIcon.setText(R.string.fa_user_o);
						}
						else if(post.id.equalsIgnoreCase(Constants.ALL_WIKIS_ID)) {
							folderIcon.setText(R.string.fa_file_word_o);
							if(hasIconFont)folderIcon.setText(R.string.far_fa_file_word);else folderIcon.setText(R.string.fa_file_word_o);
						}
						else
							folderIcon.setText(R.string.fa_briefcase);

					}
					
					holder1.moreButton.setOnClickListener(null);
					holder1.moreButton.setImageResource(R.drawable.right_drawer_arrow);
					holder1.createdText.setVisibility(View.GONE);
					holder1.subWikiCount.setVisibility(View.GONE);
					holder1.dotText.setVisibility(View.GONE);
					holder1.titleText.setPadding(0,paddingTop,0,0);
					holder1.moreButton.setPadding(paddingIcon,paddingIcon,0,paddingIcon);
				} else {
					holder1.itemView.findViewById(R.id.wiki_logo).setVisibility(View.VISIBLE);
					((ImageView)holder1.itemView.findViewById(R.id.wiki_logo)).setImageResource(R.drawable.wikis_icon);
					holder1.folderIcon.setVisibility(View.INVISIBLE);
					holder1.moreButton.setVisibility(View.VISIBLE);
					holder1.createdText.setVisibility(View.VISIBLE);
					holder1.titleText.setPadding(0,0,0,paddingSmall);

					holder1.moreButton.setOnClickListener(activityRef28.get());
					holder1.moreButton.setPadding(paddingSmall,paddingSmall,paddingSmall,paddingSmall);
					// onClick reads this position back to find the row's post for the bottom
					// sheet.
					holder1.moreButton.setTag(position);
					if(selectedIndex==position)
						holder1.moreButton.setImageResource(R.drawable.down_arrow_active);
					else
						holder1.moreButton.setImageResource(R.drawable.down_arrow);

					if(selectMode){
						holder1.checkBox.setVisibility(View.VISIBLE);
						if(selectedPosts.containsKey(post.id))
							holder1.checkBox.setChecked(true);
						else
							holder1.checkBox.setChecked(false);


						// The checkbox updates selectedPosts itself, then forwards the click to
						// the activity so the bulk actions are switched on or off.
						holder1.checkBox.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								if(selectedPosts.containsKey(post.id))
								{
									holder1.checkBox.setChecked(false);
									selectedPosts.remove(post.id);
								}
								else
								{
									holder1.checkBox.setChecked(true);
									selectedPosts.put(post.id, post);
								}
								PostView.this.onClick(view);
							}
						});

					}
					else{
						holder1.checkBox.setVisibility(View.GONE);
						holder1.checkBox.setChecked(false);
					}
					if(post.children_count == 0) {
						holder1.subWikiCount.setVisibility(View.GONE);
						holder1.dotText.setVisibility(View.GONE);
					}
					else {
						holder1.subWikiCount.setVisibility(View.VISIBLE);
						holder1.dotText.setVisibility(View.VISIBLE);
						// One child gives "1" with the singular string; 3 gives "3" with the
						// plural.
						String subWiki = post.children_count==1 ? activityRef28.get().getString(R.string.subwiki) : activityRef28.get().getString(R.string.subwikis);
						holder1.subWikiCount.setText(post.children_count + " " + subWiki);
					}
				}

				holder1.container.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						activityRef28.get().onItemClick(v,position);
					}
				});
			}
			else
			{
				// Footer binding drives paging. If the last fully visible row reaches the end of
				// the list, everything fits and the footer is removed after 200 ms. Otherwise,
				// when the footer is the row just past the last visible one, the next page is
				// requested.
				LinearLayoutManager mLayoutManager = (LinearLayoutManager) postsList.getLayoutManager();
				
				Log.d("last Visible item ", (mLayoutManager.findLastVisibleItemPosition()+1)+"");
				Log.d("position ", position+"");
				if(postItems.size() == 0)
					return;
				
				int lastvisibleItem = mLayoutManager.findLastCompletelyVisibleItemPosition();
				if (lastvisibleItem + 1 >= postItems.size())
				{
					hasFooter = false;
					new Handler().postDelayed(new Runnable() {
						
						
						@Override
						public void run() {
							notifyDataSetChanged();
							
						}
					}, 200);
				}
				else if ((mLayoutManager.findLastVisibleItemPosition()+1) == position)
				{
					if (loadMoreListener != null)
					{
						
						loadMoreListener.onLoadMore();
					}
				}
			}

		}

		/**
		 * Pixel paddings for rows, computed from dp in each view holder's constructor.
		 */
		int paddingTop=0,paddingIcon =0,paddingSmall=0;


		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			if(viewType == 1)
			{
				View view = inflater.inflate(R.layout.posts_item, parent, false);
				PostViewHolder viewHolder = new PostViewHolder(view);
				return viewHolder;
			}
			else {
				View view = inflater.inflate(R.layout.old_feeds_footer_layout, parent, false);
				return new FooterViewHolder(view);
			}
		}

		class PostViewHolder extends RecyclerView.ViewHolder
		{

			CheckBox checkBox;
			final TextView titleText,createdText,dotText,subWikiCount;
			final RelativeLayout container;
			ImageView moreButton;
			TextAwesome folderIcon;

			public PostViewHolder(View view) {
				super(view);
				titleText = (TextView) view.findViewById(R.id.post_title);
				createdText = (TextView) view.findViewById(R.id.post_created_at);
				container = (RelativeLayout) view.findViewById(R.id.post_container);
				moreButton = (ImageView) view.findViewById(R.id.more_action_wiki);
				subWikiCount = (TextView) view.findViewById(R.id.sub_wiki_count);
				dotText = (TextView) view.findViewById(R.id.dot_txt);
				checkBox = (CheckBox) view.findViewById(R.id.checkBox);
				folderIcon = (TextAwesome) view.findViewById(R.id.folder_img);
				moreButton.setOnClickListener(activityRef28.get());
				container.setBackgroundResource(R.drawable.custom_selector);
				paddingTop = UiUtility.dpToPx(activityRef28.get(), 10);
				paddingIcon = UiUtility.dpToPx(activityRef28.get(), 8);
				paddingSmall = UiUtility.dpToPx(activityRef28.get(), 2);

			}

		}

		/**
		 * true shows the footer row; false hides it.
		 */
		public void setNoFooter(boolean isNoFooter) {
			this.hasFooter = isNoFooter;
		}

		class FooterViewHolder extends RecyclerView.ViewHolder {

			public FooterViewHolder(View view) {
				super(view);

				((TextView)view.findViewById(R.id.old_feeds_id)).setText(getString(R.string.fetch_older_wikis));
			}
		}
	}


	private ArrayList shareActions;


	/**
	 * Requests the next chunk. The guard flag stays set until cacheModified clears it. Without a
	 * query, fewer than 200 items load the next page for the mode; at 200 or more the domain opens
	 * in the browser. With a query, mode 3 loads more of the folder and other modes run a server
	 * search.
	 */
	@Override
	public void onLoadMore() {

		if(shareActions.size() == 0)
			return;

		if (!loadingMore )
		{
			loadingMore = true;
			// searchEdit must exist here, because the query length is read without a check.
			if(this.searchEdit.getText().toString().trim().length() == 0)
			{
				if (this.postItems != null)
				{
					if (this.postItems.size() < 200 )
					{
						this.pageNumber += 1;
						if (listMode == 0)
							requestProjectPosts(3, this.pageNumber);
						else if(listMode == 1 || listMode == 3){
							if(isSubWiki){
								RequestUtility.getSubWikisById(activityRef28.get(), parentId,
										activityRef28.get(),1,0);
								showLoading(3);
							}
							else {
								Post parent;
								if(listMode == 1)
									parent = (Post) Cache.masterPostListProject.get(parentId);
								else
									parent = Cache.masterPostList.get(parentId);
								boolean showSubWiki = parent.uiParentId.equalsIgnoreCase(Constants.ALL_WIKIS_ID)&&parent.type==5;
								// Wiki paging asks from one past the current count: 20 items shown
								// means starting at 21.
								RequestUtility.getWikisById(activityRef28.get(), parentId,(project5 != null) ? project5.id : "",
										activityRef28.get(),postItems.size()+1,pageSize,showSubWiki);
							}
						}
						else
							requestPosts(3, this.pageNumber );
					}
					else
					{
						Intent browserIntent = new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("https://"
										+ Engage.domain+"."
										+ Engage.url));

						makeActivityPerfromed();
						startActivity(browserIntent);
					}
				}
			}
			else if(listMode == 3)
			{
				RequestUtility.getWikisById(activityRef28.get(), parentId,(project5 != null) ? project5.id : "",
						activityRef28.get(),postItems.size()+1,pageSize,false);
			}
			else
			{
				// Search operation by mode: 296 for mode 2, 294 for mode 0, 295 for mode 1.
				// handleUI matches on the same codes.
				int operation = -1;
				if(listMode == 2)
					operation = 296;
				else if(listMode == 0)
					operation = 294;
				else if (listMode == 1)
					operation = 295;

				RequestUtility.searchProjectPostsOrWikis(activityRef28.get(),getIntent().getStringExtra("id") != null ? getIntent().getStringExtra("id") : null, getApplicationContext(),
						operation,1,Constants.SEARCH_COUNT_POST_WIKI,searchEdit.getText().toString());
			}
		}
		Log.e(this.getClass().getName(), "onloadmore");
	}






	/**
	 * Online, the search text is cleared without starting the watcher; offline, the spinner is
	 * stopped, but the method still goes on. At the root outside mode 0, refresh is switched off
	 * and nothing reloads. Otherwise paging restarts at page 1.
	 */
	@Override
	public void onRefresh() {
		if(Utility.isNetworkAvailable(getApplicationContext())){
			if(this.searchEdit != null){
				searchEdit.removeTextChangedListener(searchWatcher);
				searchEdit.setText("");
				searchEdit.addTextChangedListener(searchWatcher);
			}
		}else if(swipeRefresh.isRefreshing()){
			swipeRefresh.setRefreshing(false);
		}

			if(parentId.equalsIgnoreCase("0") && listMode != 0)
			{
				swipeRefresh.setRefreshing(false);
				swipeRefresh.setEnabled(false);
				return;
			}
			this.pageNumber = 1;
			reloadData(3);

	}

	/**
	 * Only the alpha changes, so the button keeps its place in the layout and still receives
	 * touches.
	 */
	@Override
	public void hideComposeBtn() {
		findViewById(R.id.compose_btn).setAlpha(0f);

	}

	@Override
	public void showComposeBtn() {
		findViewById(R.id.compose_btn).setAlpha(1f);

	}

	/**
	 * The compose button dims on press and brightens on release or cancel, and the compose dialog
	 * opens on release. Touches on other views go to the base class. Every touch reports as
	 * consumed.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {

		if (view.getId() == R.id.compose_btn) {
			switch (event.getAction()){
				case MotionEvent.ACTION_DOWN: 
					view.animate().alpha(0.5f).setDuration(1).start();
				break;
				case MotionEvent.ACTION_UP:
					view.animate().alpha(1f).setDuration(1).start();
					if(view.getId()==R.id.compose_btn)
						Utility.openComposeDialog(activityRef28.get(), shareActions).show();


				break;
				case MotionEvent.ACTION_CANCEL: // consider cancel as action up and can reset the ui
					view.animate().alpha(1f).setDuration(1).start();
				break;
			}
		} else {
			super.onTouch(view, event);
		}

		return true;
	}

	/**
	 * Takes the post from projectPostAdapter when it exists, otherwise from postsAdapter. A folder
	 * (type 5) becomes the new parent: it is shown from cache or fetched with a spinner. Any other
	 * post opens its detail screen with request code 10001.
	 */
	public void onItemClick(View view, int index) {

		Post post;

		if(projectPostAdapter!=null)
			post = projectPostAdapter.getItem(index);
		else {
			if (postsAdapter != null)
				post = postsAdapter.getItem(index);
			else
				return;
		}

		if(post.type == 5){
			// In mode 1 an empty all-wikis folder first borrows the posts of the masterPostList
			// entry named by the intent's "id". post.posts must not be null.
			if(listMode == 1 && post.posts.size()== 0 && post.id.equalsIgnoreCase(Constants.ALL_WIKIS_ID)&& getIntent().getExtras()!=null) {
				Post parent = Cache.masterPostList.get(getIntent().getExtras().getString("id",""));
				if (parent != null && parent.posts != null && parent.posts.size() > 0)
					post.posts.addAll(parent.posts);
			}
			if(post.posts.size() == 0) {
				showLoading(1);
				String projectId = project5 != null ? project5.id : "";
				// The fetch asks for sub-wikis only when a folder is opened from the all-wikis
				// level.
				boolean showSubWiki = post.type == 5 && parentId.equalsIgnoreCase(Constants.ALL_WIKIS_ID);
				RequestUtility.getWikisById(activityRef28.get(), post.id, projectId, activityRef28.get(), 0, pageSize, showSubWiki);
				post.isExplored = false;
				parentId = post.id;
			} else {
				parentId = post.id;
				if(listMode == 3) {
					setListData(Cache.masterPostList.get(parentId).posts);
				}else {
					setListData(((Post) Cache.masterPostListProject.get(parentId)).posts);
				}
			}

			updateHeaderBar();
			showSearchBox();
			if(post.isExplored){
				swipeRefresh.setRefreshing(true);
				onRefresh();
				post.isExplored = false;
			}
		}
		else {
			Intent intent = new Intent(activityRef28.get(), NewReaderPostDetailActivity.class);
			intent.putExtra("id", post.id);
			intent.putExtra("type", listMode);
			intent.putExtra("projectID", project5 != null ? project5.id : "" + post.conversation_id);
			intent.putExtra("post_type", (listMode == 2 || listMode == 0) ? "P" : "W");
			intent.putExtra("headertitle", post.name != null ? post.name : "");
			intent.putExtra("showHeaderBar", true);
			intent.putExtra("isFromLink", true);
			makeActivityPerfromed();
			if (getParent() != null) {
				((ProjectDetailsView) getParent()).startActivityForResult(intent, 10001);
			} else {
				startActivityForResult(intent, 10001);
			}
			overridePendingTransition(R.anim.slide_in_to_top_fast, 0);
		}
	}

	/**
	 * Back is handled in this order: leave select mode, close a sub-wiki screen, move up a folder
	 * (mode 3 below the root, mode 1 below all-wikis), close an open drawer, and finally finish.
	 * The intent must have extras.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		MenuDrawer mDrawer;
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (postsAdapter != null && postsAdapter.isSelectMode()) {

				postsAdapter.setSelectMode(false);
				findViewById(R.id.bottom_menu).setVisibility(View.GONE);
				findViewById(R.id.compose_btn).setVisibility(View.VISIBLE);

				return true;
			}
			else if(getIntent().getExtras().containsKey("isSubWiki")){
				makeActivityPerfromed();
				if(getParent()!=null){
					Utility.cleanProjectData(project5);
				}
				finish();
				return true;
			}
			else if (!parentId.equalsIgnoreCase("0") && listMode == 3) {
				handleBackKey();
				return true;
			} else if (!parentId.equalsIgnoreCase(Constants.ALL_WIKIS_ID) && listMode == 1) {
				handleBackKey();
				return true;
			}

			mDrawer = mMenuDrawer;


			if (mDrawer != null) {
				final int drawerState = mDrawer.getDrawerState();
				// 8 and 4: drawer open or opening
				if (drawerState == 8 || drawerState == 4) {
					mMenuDrawer.closeMenu();
					return true;
				}

				if(getParent()!=null){
					Utility.cleanProjectData(project5);
				}

				SharedPreferences sharedPreferences = PulsePreferencesUtility.INSTANCE.get(activityRef28.get());
				String landingPage = sharedPreferences.getString("domain_landing_page", "D");

				// Unless the landing page is WIKI, the stored landing index is selected in the
				// drawer before finishing, so that screen becomes the active one.
				if (!landingPage.equalsIgnoreCase("WIKI")) {
					int menuPosition = sharedPreferences.getInt("landing_page_index", Constants.DEFAULT_MODEL_POSITION);
					MenuDrawer.setSelectedIndex(menuPosition);
					Utility.setActiveScreenPosition(activityRef28.get(), menuPosition);
					makeActivityPerfromed();
				}
				finish();
				return true;
			} else {
				makeActivityPerfromed();
				if(getParent()!=null){
					Utility.cleanProjectData(project5);
				}
				finish();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The home button follows the back-key order, except that with a drawer and no project it
	 * toggles the drawer instead of finishing.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// handle close button click here
				if (getIntent().getExtras().containsKey("isSubWiki")) {
					if (getParent() != null) {
						Utility.cleanProjectData(project5);
					}
					makeActivityPerfromed();
					finish();
				} else if (!parentId.equalsIgnoreCase("0") && listMode == 3) {
					handleBackKey();
				} else if (!parentId.equalsIgnoreCase(Constants.ALL_WIKIS_ID) && listMode == 1) {
					handleBackKey();
				} else if (mMenuDrawer != null && project5 == null) {
					mMenuDrawer.toggleMenu();
				} else {
					if(getParent()!=null){
						Utility.cleanProjectData(project5);
					}
					makeActivityPerfromed();
					finish();
				}
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * The service may start after onCreate, so the weak reference is rebuilt if cleared, and a
	 * VIEW intent is forwarded to BaseWebView here as well.
	 */
	@Override
	public void onServiceStartCompleted() {
		super.onServiceStartCompleted();
		if (activityRef28 == null || activityRef28.get() == null) {

			activityRef28 = new WeakReference<PostView>(PostView.this);
		}
		if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
			String docLink = getIntent().getDataString();

			Intent linkIntent = new Intent(activityRef28.get(), BaseWebView.class);
			linkIntent.putExtra("url", docLink);
			linkIntent.putExtra("headertitle", "");
			linkIntent.putExtra("showHeaderBar", true);
			makeActivityPerfromed();
			startActivity(linkIntent);
			overridePendingTransition(R.anim.slide_in_to_top_fast, 0);
			finish();
		}
	}

}
