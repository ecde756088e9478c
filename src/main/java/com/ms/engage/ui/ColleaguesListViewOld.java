package com.ms.engage.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.reflect.TypeToken;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.callback.IGotColleaguesListener;
import com.ms.engage.callback.IGotIMPushCallback;
import com.ms.engage.callback.IPushListener;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.callback.IUpdateFeedCountListener;
import com.ms.engage.callback.OnHeaderItemClickListener;
import com.ms.engage.communication.PushService;
import com.ms.engage.model.Transaction;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.UsersTable;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.GreaterThanElevenHelper;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.menudrawer.MenuDrawer;
import com.ms.engage.widget.recycler.BigramHeaderAdapterColleague;
import com.ms.engage.widget.recycler.IndexFastScrollRecyclerView;
import com.ms.engage.widget.recycler.OnLoadMoreListener;
import com.ms.engage.widget.recycler.StickyHeadersBuilder;
import com.ms.engage.widget.recycler.StickyHeadersItemDecoration;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MModel;

/**
 * Implements many callback interfaces so the same instance can be registered with the push
 * service, Cache.listener, the toolbar and the adapter; each registration hands over
 * activityRef.get() rather than this.
 */
public class ColleaguesListViewOld extends EngageBaseActivity implements IPushListener,
		IPushNotifier, IGotColleaguesListener, IUpdateFeedCountListener, OnHeaderItemClickListener,
		SwipeRefreshLayout.OnRefreshListener, DecorationCallBack, OnLoadMoreListener, AdapterView.OnItemClickListener {
	
	/**
	 * Static, so it outlives this instance; setColleagueList refills the existing Vector instead
	 * of replacing it, while onCreate and onServiceStartCompleted start over with a fresh empty
	 * Vector.
	 */
	private static Vector colleagueList;
	/**
	 * listFilter uses the values 0, 1 and 2, but only 0 and 2 have names; the followers mode is
	 * written as the literal 1 throughout, going by the my_followers heading it gets.
	 */
	public static final int COLLEAGUES = 0;
	public static final int EVERYONE = 2;
	private ColleaguesRecyclerAdapter adapter;
	/**
	 * Chooses colleaguesList (true) or followers (false) as the source in refreshColleaguesList
	 * and gotColleaguesData, unless the user is a guest; read from the "following" extra and
	 * defaulting to true.
	 */
	private boolean following = true;
	/**
	 * When the "toHeaderEveryone" extra is true, onCreate forces listFilter to EVERYONE whatever
	 * preference was saved.
	 */
	private boolean showEveryoneHeader = false;
	/**
	 * Holds server search results: it is pointed at searchColleaguesList when a type-290 response
	 * arrives and grows when type-38 pages are merged in; it is handed to Cache.searchColleagues
	 * when a profile is opened.
	 */
	private Vector searchResults;
	/**
	 * Starts at 1 and is incremented once for each successful type-38 response.
	 */
	private int pageNumber = 1;
	
	public static String query;

	/**
	 * An empty string means no document; a non-empty ID from the "docId" extra makes onResume show
	 * that document's followers instead of a mode list.
	 */
	String docId = "";
	/**
	 * The EVERYONE default holds only until onCreate reads the "colleague_filter" preference;
	 * handleListFilterActions writes that preference back on every change.
	 */
	private int listFilter = EVERYONE;
	/**
	 * Comes from the "filter_users" extra. When non-empty it hides the search box, leaves the
	 * toolbar to showFilterUserList, and sends everyone-mode loads to
	 * sendEveryoneFilterUserRequest and the locationBaseEveryone cache.
	 */
	private String userFilter = "";
	private SwipeRefreshLayout swipeRefreshLayout;
	private IndexFastScrollRecyclerView recyclerView;
	private MAToolBar toolBar;
	/**
	 * Built from Utility.getAppsRelatedShareActions in onCreate; an empty list hides the compose
	 * button, and the list is passed to the compose dialog that onTouch opens.
	 */
	private ArrayList shareActions;

	/**
	 * Created in onCreate before its first use and recreated in onStart if it has been cleared;
	 * onDestroy clears it, so any get() after destruction returns null.
	 */
	private WeakReference<ColleaguesListViewOld> activityRef;
	/**
	 * Keeps the current sticky-header decoration so setHeaderDecorator can remove it before adding
	 * a new one; without this, rebuilds would stack decorations.
	 */
	private StickyHeadersItemDecoration headerDecoration;
	private EditText filterEditText;

	/**
	 * Shows colleagueList, sorting it first unless firstTime is set. The adapter is created only
	 * on the first call; later calls swap data through setData and notifyData. Every call in this
	 * class passes false, so the sort always runs and new adapters get the cache-modified
	 * listener, the location flag and a hidden footer. Exceptions are caught and printed, not
	 * rethrown.
	 */
	private void buildColleaguesListView(boolean firstTime) {
		Log.d("ColleaguesListView", "buildColleaguesListView() - begin");
		try{
			if(!firstTime)
				Cache.sortColleaguesByName(colleagueList);
			if(adapter == null){
				adapter = new ColleaguesRecyclerAdapter(activityRef.get(), getApplicationContext(), R.layout.colleague_item_basic, colleagueList, true);
				adapter.loadMoreListener = activityRef.get();
				adapter.setItemClick(activityRef.get());
				adapter.setDecorationCallBack(activityRef.get());
				// The firstTime branch leaves out the cache-modified listener, the location flag
				// and the footer setting that the other branch applies.
				if(firstTime){
					recyclerView.setAdapter(adapter);
					setHeaderDecorator();
				}else {
					adapter.setCacheModifiedListener(activityRef.get());
					// Location filtering in the adapter is on only in office-location mode while
					// the EVERYONE list is selected, so building a colleague list in any other
					// mode turns it off.
					adapter.setLocationFilterEnabled(Engage.isOfficeLocation && listFilter == EVERYONE);
					adapter.setFooter(false);
					recyclerView.setAdapter(adapter);
					setHeaderDecorator();
				}
				recyclerView.setVisibility(View.VISIBLE);
			}else {
				adapter.setLocationFilterEnabled(Engage.isOfficeLocation && listFilter == EVERYONE); 
				adapter.setData(colleagueList);
				adapter.setItemClick(activityRef.get());
				adapter.setDecorationCallBack(activityRef.get());
				adapter.setFooter(false);
				adapter.notifyData();
				// Headers are rebuilt after the data swap because the letter sections come from
				// the adapter's new data.
				setHeaderDecorator();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		Log.d("ColleaguesListView", "buildColleaguesListView() - end");
	}

	/**
	 * Shows one everyone list (the plain or the location/user-filtered cache). makeFooterVisible
	 * controls the load-more footer, and callers set it once the list has reached the 1000-entry
	 * first page. A null list skips sorting and is passed on unchanged; as in the colleague
	 * builder, failures are only printed.
	 */
	private void buildEveryoneListView(Vector everyoneList, boolean firstTime, boolean makeFooterVisible) {
		Log.d("ColleaguesListView", "buildEveryoneColleaguesListView() - begin");
		try {
			if(everyoneList != null)
				Cache.sortColleaguesByName(everyoneList);
			if(adapter == null){
				adapter = new ColleaguesRecyclerAdapter(activityRef.get(), getApplicationContext(), R.layout.colleague_item_basic, everyoneList, true);
				adapter.loadMoreListener = activityRef.get();
				adapter.setItemClick(activityRef.get());
				// Every caller here passes false, so the non-first-time setup is the one that runs
				// when the adapter is first created.
				if(firstTime){
					recyclerView.setAdapter(adapter);
					setHeaderDecorator();
				}else {
					adapter.setCacheModifiedListener(activityRef.get());
					adapter.setLocationFilterEnabled(Engage.isOfficeLocation && listFilter == EVERYONE);
					adapter.setFooter(makeFooterVisible);
					recyclerView.setAdapter(adapter);
					setHeaderDecorator();
				}
				recyclerView.setVisibility(View.VISIBLE);
			}else {
				adapter.setLocationFilterEnabled(Engage.isOfficeLocation && listFilter == EVERYONE);
				adapter.setData(everyoneList);
				adapter.setItemClick(activityRef.get());
				adapter.setDecorationCallBack(activityRef.get());
				adapter.setFooter(makeFooterVisible);
				adapter.notifyData();
				setHeaderDecorator();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d("ColleaguesListView", "buildFollowerColleaguesListView() - end");
	}

	/**
	 * Checks a follower-style response: error_code must equal the String "200" and data.users must
	 * be a non-empty list; only then is arg2 3 posted, which makes handleUI reload followers or
	 * everyone by mode. Every other shape, for example {"error_code":"200","data":{"users":[]}} or
	 * a missing error_code, takes the empty path with arg2 4.
	 */
	private void handleFollowerResponse(MTransaction mTransaction) {
		Log.d("MyFollowerListView", "gotResponse() - response :: " + mTransaction.mResponse.response);
		if(mTransaction.mResponse.response.containsKey("error_code"))
		{
			if(mTransaction.mResponse.response.get("error_code").equals("200"))
			{
				ArrayList userList = null;
				if(mTransaction.mResponse.response.get("data")!=null)
				{
					// Assumes data is a HashMap whose "users" entry is an ArrayList; any other
					// type throws a ClassCastException here.
					userList = (ArrayList)((HashMap)mTransaction.mResponse.response.get("data")).get("users");
				}
				if(userList!=null && userList.size() > 0)
				{
					Message msg = mHandler.obtainMessage(2, -186, 3);
					mHandler.sendMessage(msg);
				}
				else{
					postEmptyResultMessage();
				}
			}else {
				postEmptyResultMessage();
			}
		}else {
			postEmptyResultMessage();
		}
	}

	/**
	 * Posts arg1 -186 with arg2 4; handleUI then hides the spinner, rebuilds the everyone list
	 * from cache, and shows a no-colleagues toast only when the everyone cache is not empty.
	 */
	private void postEmptyResultMessage() {
		Message msg = mHandler.obtainMessage(2, -186, 4);
		mHandler.sendMessage(msg);
	}

	/**
	 * Both conditions are needed: the office-location feature must be on, and at least one
	 * location must be selected.
	 */
	private boolean isLocationFilterActive() {
		return Engage.isOfficeLocation && Cache.selectedLocations.size() > 0;
	}

	/**
	 * Used for ACTION_VIEW intents, where the intent's data string is the user ID. It opens the
	 * self profile when the ID equals Engage.felixId and the colleague profile otherwise, always
	 * with following true and tab 1, and then finishes this screen so Back does not return to it.
	 */
	private void openColleagueProfile(String felixID) {
		Cache.getInstance().buildColleaguesActionList(getApplicationContext());
		Intent mIntent;
		if(felixID.equals(Engage.felixId)){
			mIntent = new Intent(activityRef.get(), SelfProfileView.class);
		}else {
			mIntent = new Intent(activityRef.get(), ColleagueProfileView.class);
		}
		mIntent.putExtra("felixId",felixID);
		mIntent.putExtra("following",true);
		mIntent.putExtra("currentTabNumber",1);
		Log.d("launchCollActionView", "Vector passed via intent"+ searchResults);
		if(searchResults!=null && searchResults.isEmpty()){
			Cache.searchColleagues = searchResults;
		}
		startActivity(mIntent);
		isActivityPerformed = true;
		finish();
	}

	/**
	 * Stores the selection as JSON under "colleague_location_filter", for example ["A","B"];
	 * onCreate parses it back as ArrayList<String> only when Cache.selectedLocations is empty.
	 * apply() writes in the background.
	 */
	private void saveLocationFilter() {
		SharedPreferences prefs = PulsePreferencesUtility.INSTANCE.get(activityRef.get());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("colleague_location_filter", Utility.gson.toJson(Cache.selectedLocations));
		editor.apply();
	}

	/**
	 * Refills the shared Vector in place once it exists. The argument must be non-null because
	 * addAll needs it, and passing colleagueList itself would clear it before copying and leave it
	 * empty.
	 */
	private void setColleagueList(Vector list) {
		if(colleagueList != null){
			colleagueList.clear();
			colleagueList.addAll(list);
		}else {
			colleagueList = new Vector();
			colleagueList.addAll(list);
		}
	}

	private void setupSearchBox() {
		// The search box is shown only when no user filter is set.
		findViewById(R.id.search_box_layout).setVisibility(userFilter.isEmpty() ? View.VISIBLE : View.GONE);
		if(filterEditText == null) {
			filterEditText = findViewById(R.id.filter_edit_text);
		}
		// The hint is reset to the plain string first, so repeated calls do not add the three
		// leading spaces again.
		filterEditText.setHint(getString(R.string.quick_find));

		// leading spaces leave room for the search icon span
		StringBuilder hint = new StringBuilder("   ");
		hint.append(filterEditText.getHint());

        SpannableString ss = new SpannableString(hint.toString());
        Drawable d = ContextCompat.getDrawable(activityRef.get(), R.drawable.search_icon);
		// The icon is sized to 1.25 times the text size; for example, a 40 px text size gives a 50
		// x 50 icon.
		int s= (int)(1.25 * filterEditText.getTextSize());
        d.setBounds(0,0,s,s);
        ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
        // The span covers only the first of the leading spaces, so the icon replaces that
        // character and the remaining spaces separate it from the hint text.
        ss.setSpan(span,0,1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		filterEditText.setHint(ss);
	}

	/**
	 * Does nothing when userFilter is set, because showFilterUserList owns the toolbar then.
	 * Otherwise it clears earlier action views so repeated calls do not duplicate buttons, sets
	 * the title or the filter dropdown, and adds the location-filter button only in
	 * office-location EVERYONE mode. The invite button is added only for non-guest users whose
	 * domain is not LDAP-disabled and whose invite access is not "D". Every call shown passes
	 * valueFromSearch false.
	 */
	private void setupToolbar(boolean valueFromSearch, String heading) {
		if (userFilter.isEmpty()) {
			toolBar.removeAllActionViews();
			if (!valueFromSearch) {
				// App type 7 gets a plain plural title instead of the filter dropdown.
				if (EngageApp.getAppType() != 7){
					toolBar.setActivityName("", activityRef.get());
					toolBar.setDropDownButtonAction(getResources().getStringArray(R.array.colleague_list_filters), heading, activityRef.get());
				} else {
					toolBar.setActivityName(ConfigurationCache.ColleaguePluralName, activityRef.get());
				}
				toolBar.setWhatsNewIcon(activityRef.get(), Cache.allUnreadNotifyCount, MAConversationCache.getInstance().convUnreadCount);
			}else {
				toolBar.setActivityName(getString(R.string.str_search_results), activityRef.get());
			}
			if(Engage.isOfficeLocation && listFilter == EVERYONE)
				toolBar.setTextAwesomeButtonAction(R.drawable.feed_filter, R.string.far_fa_filter, activityRef.get());
			if(!Engage.isGuestUser && !Engage.isDomainLDAPDisabled &&!Engage.inviteOtherEmployeesAccess.equalsIgnoreCase("D"))
				toolBar.setTextAwesomeButtonAction(R.drawable.more_action, R.string.far_fa_plus_circle, activityRef.get());

			updateFilterButtonColor();
		}
	}
	
	/**
	 * Fills colleagueList for the COLLEAGUES mode. When both the followers and colleagues caches
	 * are empty, it first loads the users table from the database under Cache.lock, and on failure
	 * drops and recreates that table. It then picks guest, following or follower data, sets the
	 * spinner from Cache.colleaguesRequestResponse, and builds the list only once
	 * Cache.colleaguesCached is true.
	 */
	private void refreshColleaguesList(){
		if(MAColleaguesCache.getInstance().followers.size() == 0 && MAColleaguesCache.getInstance().colleaguesList.size() == 0) {
			SQLiteDatabase sqliteDB = null;
			synchronized (Cache.lock) {
				try {
					DBManager dbManager = new DBManager(activityRef.get());
					sqliteDB = dbManager.getReadableDatabase();
					UsersTable.loadToCache(sqliteDB);
				} catch ( Exception e ) {
					// If getReadableDatabase itself threw, sqliteDB is still null, so execSQL
					// throws and the inner catch swallows it.
					try {
						sqliteDB.execSQL("DROP TABLE IF EXISTS users_table");
						DBManager dbManager = new DBManager((Context) BaseActivity.baseIntsance.get());
						dbManager.createUsersTable(sqliteDB);
					} catch (Exception ignored) {
					}
				} finally {
					// The finally block closes the database on both the success and the recovery
					// paths.
					if(sqliteDB != null)
						sqliteDB.close();
				}
			}
		}
		if (Engage.isGuestUser) {
			setColleagueList(MAColleaguesCache.getInstance().allColleagues);
		} else if (following) {
            setColleagueList(MAColleaguesCache.getInstance().colleaguesList);
        } else {
            setColleagueList(MAColleaguesCache.getInstance().followers);
        }

		// The spinner stays visible only when the list is empty and the response status is 1, the
		// same status that stops onCreate from sending another request; statuses 2 and 3 hide it.
		if((colleagueList != null && colleagueList.size() != 0) || Cache.colleaguesRequestResponse != 1){
            if (Cache.colleaguesRequestResponse == 3) {
                findViewById(R.id.progress_large).setVisibility(View.GONE);
            } else if (Cache.colleaguesRequestResponse == 2) {
                findViewById(R.id.progress_large).setVisibility(View.GONE);
            }
        }else{
            findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
        }
        if (Cache.colleaguesCached) {
            findViewById(R.id.progress_large).setVisibility(View.GONE);
            buildColleaguesListView(false);
        }
    }

    /**
     * Looks up the clicked item by adapter position and reads its id as an MModel. Unlike
     * openColleagueProfile, it passes the current following flag and does not finish, so Back
     * returns to this list. Search results are handed over only when non-empty.
     */
    private void showColleagueDetails(int position) {
        Cache.getInstance().buildColleaguesActionList(activityRef.get());
        String felixID = ((MModel) adapter.getItemAt(position)).id;
        Log.i("ColleaguesListView", "showDetailsView() - felixId :: " + felixID);
		Intent mIntent;
        if (felixID.equals(Engage.felixId)) {
            mIntent = new Intent(activityRef.get(), SelfProfileView.class);
        } else {
            mIntent = new Intent(activityRef.get(), ColleagueProfileView.class);
        }
        mIntent.putExtra("felixId", felixID);
        mIntent.putExtra("following", following);
        mIntent.putExtra("currentTabNumber", 1);
        if(searchResults!=null && !(searchResults.isEmpty())){
			Cache.searchColleagues = searchResults;
		}
		isActivityPerformed = true;
		startActivity(mIntent);
    }

    /**
     * The spinner is hidden first, so when docId is not in DocsCache.masterDocsList the screen
     * shows no spinner and the list is left as it was.
     */
    private void showDocColleagues() {
        findViewById(R.id.progress_large).setVisibility(View.GONE);
        MFile docProperties = (MFile) DocsCache.masterDocsList.get(docId);
        if (docProperties != null) {
            Log.d("ColleaguesListView", "showDocsColleagues :: " + docProperties);
            setColleagueList(docProperties.followers);
            buildColleaguesListView(false);
        }
    }

    /**
     * Holds the selection joined with commas from before the last location-filter result, so
     * onActivityResult can tell whether the selection changed.
     */
    String selectedLocationsText = "";
    /**
     * Decides between showing cached everyone data and requesting it. With a location filter, it
     * requests when locationBaseEveryone is empty; with a user filter, it requests filtered users
     * when that same cache is empty; otherwise it uses the plain everyone cache. Each request asks
     * for 1000 entries at offset 0 and shows the spinner; the reply returns through cacheModified.
     */
    private void loadEveryoneList() {
        if (isLocationFilterActive()) {
            Log.d("",  "old List: "+selectedLocationsText);
            if (MAColleaguesCache.locationBaseEveryone != null
                    && MAColleaguesCache.locationBaseEveryone.isEmpty()) {
                findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
                RequestUtility.sendEveryoneRequest(activityRef.get(), "1000", "0", Cache.selectedLocations);
            } else {
                findViewById(R.id.progress_large).setVisibility(View.GONE);
                updateEveryoneList();
            }
        } else if (!userFilter.isEmpty()) {
            if (MAColleaguesCache.locationBaseEveryone != null
                    && !MAColleaguesCache.locationBaseEveryone.isEmpty()) {
                findViewById(R.id.progress_large).setVisibility(View.GONE);
                updateEveryoneList();
            } else{
                findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
                RequestUtility.sendEveryoneFilterUserRequest(activityRef.get(), "1000", "0", userFilter);
            }
        } else {
            if (MAColleaguesCache.everyone != null
                    && !MAColleaguesCache.everyone.isEmpty()) {
                findViewById(R.id.progress_large).setVisibility(View.GONE);
                updateEveryoneList();
            } else{
                findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
                RequestUtility.sendEveryoneRequest(activityRef.get(), "1000", "0", Cache.selectedLocations);
            }
        }
    }

	/**
	 * Picks the same cache loadEveryoneList used and shows the footer once the list has 1000 or
	 * more entries. For example, 1000 entries shows it so onLoadMore can fetch the next 200 from
	 * offset 1000, while 999 hides it.
	 */
	private void updateEveryoneList() {
		if (isLocationFilterActive()) {
			buildEveryoneListView(MAColleaguesCache.locationBaseEveryone, false, MAColleaguesCache.locationBaseEveryone.size() >= Integer.parseInt("1000"));
		} else if (!userFilter.isEmpty() ) {
			buildEveryoneListView(MAColleaguesCache.locationBaseEveryone, false, MAColleaguesCache.locationBaseEveryone.size() >= Integer.parseInt("1000"));
		} else {
			buildEveryoneListView(MAColleaguesCache.everyone, false, MAColleaguesCache.everyone.size() >= Integer.parseInt("1000"));
		}
	}

	/**
	 * Builds from cached followers when there are any; otherwise it shows the spinner and requests
	 * followers. The inner test repeats the outer one.
	 */
	private void loadFollowersList(){
		if(MAColleaguesCache.getInstance().followers != null && MAColleaguesCache.getInstance().followers.size() != 0){
			if(MAColleaguesCache.getInstance().followers != null && MAColleaguesCache.getInstance().followers.size() > 0){
				findViewById(R.id.progress_large).setVisibility(View.GONE);
				buildFollowerColleaguesListView(MAColleaguesCache.getInstance().followers);
			}
		}else {
			//getting followers data
			findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
			RequestUtility.sendMyFollowersRequest(activityRef.get(), null, null, false);
		}
	}

	private void hideProgress() {
		findViewById(R.id.progress_large).setVisibility(View.GONE);
	}

	/**
	 * Finds the location button by its feed_filter tag; when setupToolbar did not add it (not
	 * office-location EVERYONE mode), nothing changes. The highlight color marks a non-empty
	 * selection.
	 */
	private void updateFilterButtonColor() {
		TextView filterButton = toolBar.getActionBtnTextByTag(R.drawable.feed_filter);
		if (filterButton != null) {
			if (!Cache.selectedLocations.isEmpty()) {
				filterButton.setTextColor(ContextCompat.getColor(activityRef.get(), R.color.unreadCountColor));
			} else {
				filterButton.setTextColor(ContextCompat.getColor(activityRef.get(), R.color.header_bar_icon_txt_color));
			}
		}
	}

	/**
	 * Always sorts, and the footer is always hidden because followers have no paging here; a
	 * failure during the sort or the bind is caught and printed.
	 */
	private void buildFollowerColleaguesListView(Vector followersList) {
		Log.d("ColleaguesListView", "buildFollowerColleaguesListView() - begin");
		try {
			Cache.sortColleaguesByName(followersList);
			if(adapter == null){
				adapter = new ColleaguesRecyclerAdapter(activityRef.get(), getApplicationContext(), R.layout.colleague_item_basic, followersList, true);
				adapter.loadMoreListener = activityRef.get();
				adapter.setItemClick(activityRef.get());
				adapter.setCacheModifiedListener(activityRef.get());
				adapter.setLocationFilterEnabled(Engage.isOfficeLocation && listFilter == EVERYONE);
				adapter.setFooter(false);
				recyclerView.setAdapter(adapter);
				setHeaderDecorator();
				recyclerView.setVisibility(View.VISIBLE);
			}else {
				adapter.setLocationFilterEnabled(Engage.isOfficeLocation && listFilter == EVERYONE);
				adapter.setData(followersList);
				adapter.setFooter(false);
				adapter.setItemClick(activityRef.get());
				adapter.setDecorationCallBack(activityRef.get());
				adapter.notifyData();
				setHeaderDecorator();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d("ColleaguesListView", "buildFollowerColleaguesListView() - end");
	}

	/**
	 * Creates the search field if needed, sets the text, and makes the field unfocusable so it
	 * does not take focus or raise the keyboard until touched. The touch listener restores
	 * editing, and the debounce helper sends text changes on to filterColleagues. Each call
	 * attaches a new touch listener and a new EditTextDebounce.
	 */
	private void setSearchText(String strSearchString) {
		if(filterEditText == null) {
			setupSearchBox();
		}
		filterEditText.setText(strSearchString);
		if (filterEditText != null) {
			filterEditText.setCursorVisible(false);
			filterEditText.setFocusable(false);
			filterEditText.setFocusableInTouchMode(false);
		}
		filterEditText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				setSearchEditable(ColleaguesListViewOld.this, true);
				return false;
			}
		});
		EditTextDebounce editTextDebounce = new EditTextDebounce(filterEditText, s->filterColleagues(ColleaguesListViewOld.this,s));
		editTextDebounce.init();
	}

	/**
	 * Static and given the instance, so the touch listener can call it; cursor and both focus
	 * flags always change together, and a missing field is ignored.
	 */
	static void setSearchEditable(ColleaguesListViewOld colleaguesListView, boolean isEdittable){
		if (colleaguesListView.filterEditText != null) {
			colleaguesListView.filterEditText.setCursorVisible(isEdittable);
			colleaguesListView.filterEditText.setFocusable(isEdittable);
			colleaguesListView.filterEditText.setFocusableInTouchMode(isEdittable);
		}
	}

	/**
	 * Needs filterEditText to exist for its window token; handleListFilterActions calls
	 * setupSearchBox first for that reason.
	 */
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager)getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(filterEditText.getWindowToken(), 0);
	}


	
	/**
	 * Asks handleUI (arg1 -129) to redraw the adapter and headers, but only for a non-empty push
	 * map.
	 */
	private void update(HashMap hashMap) {
		if(hashMap.size() > 0){
			Message msg = mHandler.obtainMessage(2, -129, -129);
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Type 15 goes through mHandler so handleUI can reload from colleaguesList; type 343 rebuilds
	 * at once without the handler.
	 */
	@Override
	public void UIStale(int nReqType) {
		if (nReqType == 15) {
			Message msg = mHandler.obtainMessage(1,nReqType,nReqType);
			mHandler.sendMessage(msg);
		} else if(nReqType == 343){
			buildColleaguesListView(false);
		}
	}

	/**
	 * Static and given the instance. Before filtering it resets the adapter to the full list for
	 * the current mode, so each filter starts from unfiltered data; for example, typing "an" after
	 * "a" filters the whole list again, not the "a" results. The text is trimmed, and the
	 * empty-list label reads searching_on_server. A non-empty filter hides the footer; an empty
	 * one restores the 1000-entry footer rule in EVERYONE mode and redraws. A null string or a
	 * missing adapter does nothing.
	 */
	public static void filterColleagues(ColleaguesListViewOld colleaguesListView, String filterString ) {
		if(filterString != null && colleaguesListView.adapter!=null){
			if (colleaguesListView.listFilter == EVERYONE) {
				if ( !colleaguesListView.isLocationFilterActive() && colleaguesListView.userFilter.isEmpty()) {
					colleaguesListView.adapter.setData(MAColleaguesCache.everyone);
				}else {
					colleaguesListView.adapter.setData(MAColleaguesCache.locationBaseEveryone);
				}
			}
			else if (colleaguesListView.listFilter == 1) {
				colleaguesListView.adapter.setData(MAColleaguesCache.followers);
			} else {
				colleaguesListView.adapter.setData(MAColleaguesCache.colleaguesList);
			}
			
			TextView prompt = (TextView) colleaguesListView.findViewById(R.id.empty_list_label1);
			prompt.setText(colleaguesListView.getString(R.string.searching_on_server));
			colleaguesListView.adapter.getFilter().filter(filterString.trim());
			if(filterString.length() != 0){
				colleaguesListView.adapter.setFooter(false);
			}else{
				if(colleaguesListView.listFilter == EVERYONE){
					boolean makeFooter;
					if (colleaguesListView.isLocationFilterActive() || !colleaguesListView.userFilter.isEmpty()) {
						makeFooter = MAColleaguesCache.locationBaseEveryone.size() >= Integer.parseInt("1000");
					}else {
						makeFooter = MAColleaguesCache.everyone.size() >= Integer.parseInt("1000");
					}
					colleaguesListView.adapter.setFooter(makeFooter);
				}else {
					colleaguesListView.adapter.setFooter(false);
				}
				colleaguesListView.adapter.notifyData();
			}
		}
	}

	/**
	 * Handles server results after the base class. Unhandled errors post request-type messages
	 * with arg2 4, plus a toast (what -1) when errorString is non-blank. Unhandled successes
	 * dismiss progress dialog "1" and branch by request type; handled errors stop the loader and
	 * the pull refresh. Every path ends by posting arg1 -135 so handleUI invalidates the options
	 * menu.
	 */
	@Override
	public MResponse cacheModified(MTransaction mTransaction) {
		HashMap tempHashMap = mTransaction.mResponse.response;
		Cache.requestInProgress = false;
		MResponse mResponse = super.cacheModified(mTransaction);
		int nReqType = mTransaction.requestType;
		if (!mResponse.isHandled) {
			if(mResponse.isError){
				if (nReqType == 14) {
					Cache.colleaguesRequestResponse = 3;
					Message msg = mHandler.obtainMessage(1, nReqType, 4);
					mHandler.sendMessage(msg);
				}else if (nReqType == 54 || nReqType == 38) {
					Message msg = mHandler.obtainMessage(1, nReqType, 4);
					mHandler.sendMessage(msg);
				}else if (nReqType == 110) {
					Message msg = mHandler.obtainMessage(1, nReqType, 4);
					mHandler.sendMessage(msg);
				}
				if(mResponse.errorString != null && mResponse.errorString.trim().length() > 0){
					Message msg = mHandler.obtainMessage(-1, 0,0, mResponse.errorString);
					mHandler.sendMessage(msg);
				}
			}else {
				ProgressDialogHandler.dismiss(activityRef.get(), "1");
				switch (nReqType) {
					case 14:
					case 54: {
						Message msg = mHandler.obtainMessage(2, -149, -149);
						mHandler.sendMessage(msg);
						// The "last_logged_in" flag defaults to true; when it is false, the
						// response is marked handled and the list is refreshed here.
						boolean loggedIn = PulsePreferencesUtility.INSTANCE.get(activityRef.get()).getBoolean("last_logged_in", true);
						if (!loggedIn) {
							mResponse.isHandled = true;
							refreshColleaguesList();
						}
						if(swipeRefreshLayout != null)
							swipeRefreshLayout.setRefreshing(false);
						break;
					}
					case 17: {
						Message msg = mHandler.obtainMessage(-1, 0, 0, getString(R.string.invitation_successful));
						mHandler.sendMessage(msg);
						break;
					}
					case 38: {
						// Merges a page of users into searchResults and skips IDs already present;
						// for example, {u1,u2} plus a page {u2,u3} gives {u1,u2,u3}. Exceptions in
						// the merge are caught, so the page counter and the UI message still go
						// ahead.
						ArrayList collegueList = (ArrayList) tempHashMap.get("COLLEAGUE_LIST");
						String pageStr = (String) tempHashMap.get("PE");
						try {
							for (int i = 0; i < collegueList.size(); i++) {
								MModel iuser = (EngageUser) collegueList.get(i);
								if (MAColleaguesCache.getInstance().getUserFromList(searchResults, iuser.id) == null) {
									searchResults.add(iuser);
								}
							}
							setColleagueList(searchResults);
						} catch (Exception e) {
							e.printStackTrace();
						}
						pageNumber++;
						HashMap<String, Object> data = new HashMap<>();
						data.put("colleagueList", collegueList);
						data.put("searchPageStr", pageStr);
						Message msg = mHandler.obtainMessage(1, nReqType, 3, data);
						mHandler.sendMessage(msg);
						break;
					}
					case 110: {
						Message msg = mHandler.obtainMessage(1, nReqType, 3);
						mHandler.sendMessage(msg);
						if (listFilter == 1) {
							handleFollowerResponse(mTransaction);
						}
						break;
					}
					case 290: {
						// Posts only when the search field still holds the query this response was
						// for (case ignored). If "ann" is answered after the user has typed
						// "anna", the reply is dropped and does not overwrite newer results.
						String searchString = (String) ((HashMap) mTransaction.extraInfo).get("searchString");
						if (filterEditText != null && filterEditText.getText().toString().length() > 0 && filterEditText.getText().toString().equalsIgnoreCase(searchString)) {
							Message msg = mHandler.obtainMessage(1, nReqType, 3);
							mHandler.sendMessage(msg);
						}
						break;
					}
					case 515: {
						Message msg = mHandler.obtainMessage(1, nReqType, 3);
						mHandler.sendMessage(msg);
						handleFollowerResponse(mTransaction);
						break;
					}
					case 516:
					case 355: {
						// The response's "data" map is passed on, and handleUI reads its "users"
						// list to decide between a toast and a reload.
						Message msg = mHandler.obtainMessage(1, nReqType, 3, tempHashMap.get("data"));
						mHandler.sendMessage(msg);
						break;
					}
					case 354: {
						Message msg = mHandler.obtainMessage(1, nReqType, 3);
						mHandler.sendMessage(msg);
						// The follower-style response check applies here only while EVERYONE is
						// the selected mode.
						if (listFilter == EVERYONE) {
							handleFollowerResponse(mTransaction);
						}
						break;
					}
					case 356: {
						Message msg = mHandler.obtainMessage(2, -149, -149);
						mHandler.sendMessage(msg);
						boolean loggedIn = PulsePreferencesUtility.INSTANCE.get(activityRef.get()).getBoolean("last_logged_in", true);
						if (!loggedIn) {
							mResponse.isHandled = true;
							loadFollowersList();
						}
						if(swipeRefreshLayout != null)
							swipeRefreshLayout.setRefreshing(false);
						break;
					}
					default:
						break;
				}
			}
		}else if(mResponse.isError){
			Message msg = mHandler.obtainMessage(2, -149, -149);
			mHandler.sendMessage(msg);
			if(swipeRefreshLayout != null)
				swipeRefreshLayout.setRefreshing(false);
		}
		// Sent whether or not the response was handled or an error.
		Message msg = mHandler.obtainMessage(2, -135, 2);
		mHandler.sendMessage(msg);
		return mResponse;
	}

	/**
	 * Copies the mode's source list only when Cache.colleaguesRequestResponse is 2, but always
	 * posts arg1 -150 with that status and colleagueList; handleUI builds only for status 2 with a
	 * non-empty list and just hides the spinner for 3.
	 */
	@Override
	public void gotColleaguesData() {
		if(Cache.colleaguesRequestResponse == 2){
			Log.v("ColleaguesList", "gotColleaguesData() :: followingColleaguesFlag :: "+following);
            if (Engage.isGuestUser) {
                setColleagueList(MAColleaguesCache.getInstance().allColleagues);
            } else if (following) {
                setColleagueList(MAColleaguesCache.getInstance().colleaguesList);
            } else {
                setColleagueList(MAColleaguesCache.getInstance().followers);
            }
        }
        Message msg = mHandler.obtainMessage(2, -150,
                Cache.colleaguesRequestResponse, colleagueList);
        mHandler.sendMessage(msg);
	}

	/**
	 * Push maps with a "code" forward their "text" for a toast only for the four listed codes.
	 * Maps with "pushType" reset Engage.autoLoginCounter and then act by type: -1 reloads
	 * colleagues when the stored user matches Engage.felixId, 1, 3 and 5 update notifications, 7
	 * redraws, and 8 re-sorts.
	 */
	@Override
	public void gotPush(HashMap pushHash) {
		Log.d("ColleaguesListView", "gotPush - begin -" + pushHash);
		if (pushHash != null && pushHash.size() > 0) {
			if (pushHash.containsKey("code")) {
				String code = (String) pushHash.get("code");
				if (code.equals("MSSUB_001") || code.equals("MSSUB_002") ||
						code.equals("ERR_001") || code.equals("ERR_002")) {
					String msg = (String) pushHash.get("text");
					Message message = mHandler.obtainMessage(2, -138, -138, msg);
					mHandler.sendMessage(message);
				}
				
			}else if (pushHash.containsKey("pushType") ) {
				Engage.autoLoginCounter = 0;
				// pushType must be stored as an Integer; any other type throws a
				// ClassCastException here.
				int pushType = (Integer)pushHash.get("pushType");
				if(pushType == -1){
					Log.d("ColleaguesListView","------------ gotPush - begin -------- " );
					if(((MModel) Engage.myUser).id.equalsIgnoreCase(Engage.felixId)){
                        setColleagueList(MAColleaguesCache.getInstance().colleaguesList);
                        update(pushHash);
                    }
                }
                else if (pushType == 1
                        || pushType == 3
                        || pushType == 5) {
                    updateNotificationList(pushType);
                } else if (pushType == 7) {
                    update(pushHash);
                } else if (pushType == 8) {
                    Message message = mHandler.obtainMessage(2, -139, -139);
                    mHandler.sendMessage(message);
                }
            }
        }
		Log.d("ColleaguesListView", "gotPush - end -");
	}

	/**
	 * Ignores a repeat of the current mode. Otherwise it saves the new mode, rebuilds the toolbar
	 * and search box, hides the keyboard, loads the mode's data and clears the search text, in
	 * that order. The followers mode calls removeMyFollowers before loadFollowersList, and a
	 * position above 2 is saved but runs no branch.
	 */
	@Override
	public void handleListFilterActions(int position) {
		if(listFilter != position){
			SharedPreferences preferences = PulsePreferencesUtility.INSTANCE.get(activityRef.get());
			SharedPreferences.Editor editor = preferences.edit();
            listFilter = position;
			editor.putInt("colleague_filter", position);
			editor.apply();
			if (position == COLLEAGUES) {
				MAColleaguesCache.getInstance().removeMyFollowers();
				setupToolbar(false, getString(R.string.str_i_am_following));
				setupSearchBox();
				hideKeyboard();
				refreshColleaguesList();
				setSearchText("");
			} else if (position == 1) {
				setupToolbar(false, getString(R.string.my_followers));
				MAColleaguesCache.getInstance().removeMyFollowers();
				setupSearchBox();
				hideKeyboard();
				loadFollowersList();
				setSearchText("");
			} else if (position == EVERYONE) {
				setupToolbar(false, getString(R.string.everyone));
				setupSearchBox();
				hideKeyboard();
				loadEveryoneList();
				setSearchText("");
			}
		}
	}

	@Override
	public void handleListFilterActions(String strAction) {

	}

	/**
	 * what 1 carries a request type in arg1 and, from cacheModified, arg2 3 for success or 4 for
	 * error; request types not listed go to the base class. what 2 carries local UI events keyed
	 * by negative arg1 codes.
	 */
	@Override
	public void handleUI(Message msg) {
		if (msg.what == 1) {
			if (msg.arg1 == 14) {
				if (msg.arg2 == 4) {
					refreshColleaguesList();
				}
			} else if(msg.arg1 == 54 || msg.arg1 == 38){
				if (msg.arg2 == 4) {
					toolBar.hideProgressLoaderInUI();
					ProgressDialogHandler.dismiss(activityRef.get(), "1");
					if(msg.arg1 == 38){
						findViewById(R.id.search_on_server_txt).setVisibility(View.VISIBLE);
					} else if(swipeRefreshLayout != null)
						swipeRefreshLayout.setRefreshing(false);
				}
			} else if (msg.arg1 == 15) {
				setColleagueList(MAColleaguesCache.colleaguesList);
				buildColleaguesListView(false);
			} else if (msg.arg1 == 110) {
				if(listFilter == 1){
					if(msg.arg2 == 4){
						toolBar.hideProgressLoaderInUI();
						if(MAColleaguesCache.followers.size() == 0){
							hideProgress();
						}
					} else if(msg.arg2 == 3){
						toolBar.hideProgressLoaderInUI();
					}
				}
			} else if(msg.arg1 == 354) {
				if(listFilter == EVERYONE){
					if(msg.arg2 == 4) {
						toolBar.hideProgressLoaderInUI();
						// The spinner is hidden only when the list this mode would show is empty,
						// so a populated list keeps its current state.
						if ((isLocationFilterActive() && MAColleaguesCache.locationBaseEveryone.isEmpty()) || MAColleaguesCache.everyone.size() == 0) {
							hideProgress();
						}
					} else if (msg.arg2 == 3) {
						toolBar.hideProgressLoaderInUI();
					}
					swipeRefreshLayout.setRefreshing(false);
				}
			} else if(msg.arg1 == 515) {
				if(msg.arg2 == 4) {
					toolBar.hideProgressLoaderInUI();
					hideProgress();
				} else if(msg.arg2 == 3) {
					toolBar.hideProgressLoaderInUI();
				}
				swipeRefreshLayout.setRefreshing(false);
			} else if(msg.arg1 == 355) {
				if(listFilter == EVERYONE){
					if (msg.arg2 == 4) {
						toolBar.hideProgressLoaderInUI();
						if ((isLocationFilterActive() && MAColleaguesCache.locationBaseEveryone.isEmpty()) || MAColleaguesCache.everyone.size() == 0) {
							hideProgress();
						}
					} else if (msg.arg2 == 3) {
						toolBar.hideProgressLoaderInUI();
						if (msg.obj != null) {
							ArrayList userlist =
									(ArrayList)((HashMap)msg.obj).get("users");
							if (userlist != null) {
								// An empty users list shows a toast and rebuilds from cache
								// without a footer; a non-empty one goes back through
								// loadEveryoneList, which shows or requests as the caches allow.
								if (userlist.size() == 0) {
									String noUserAvailable = activityRef.get().getString(R.string.no_colleagues_available);
									MAToast.makeText(activityRef.get(), noUserAvailable, Toast.LENGTH_SHORT);
									updateEveryoneList();
									if (adapter != null)
										adapter.setFooter(false);
								} else {
									loadEveryoneList();
								}
							}
						}
					}
					swipeRefreshLayout.setRefreshing(false);
				}
			} else if(msg.arg1 == 516) {
				if (msg.arg2 == 4) {
					toolBar.hideProgressLoaderInUI();
					hideProgress();
				} else if (msg.arg2 == 3) {
					toolBar.hideProgressLoaderInUI();
					if (msg.obj != null) {
						ArrayList userlist =
								(ArrayList)((HashMap)msg.obj).get("users");
						if (userlist != null) {
							if (userlist.size() == 0) {
								String noUserAvailable = activityRef.get().getString(R.string.no_colleagues_available);
								MAToast.makeText(activityRef.get(), noUserAvailable, Toast.LENGTH_SHORT);
								updateEveryoneList();
								if (adapter != null)
									adapter.setFooter(false);
							} else {
								loadEveryoneList();
							}
						}
					}
				}
				swipeRefreshLayout.setRefreshing(false);
			} else if (msg.arg1 == 290) {
				// Restores the normal empty-list label that filterColleagues had changed to
				// searching_on_server.
				TextView prompt = (TextView) findViewById(R.id.empty_list_label1);
				prompt.setText(getString(R.string.empty_colleague_list_msg));
				// searchResults now refers to the cache's search list, so later type-38 merges add
				// to that list.
				searchResults = MAColleaguesCache.getInstance().searchColleaguesList;
				if(adapter != null){
					adapter.setData(MAColleaguesCache.getInstance().searchColleaguesList);
					adapter.notifyData();
					setHeaderDecorator();
				}
			} else {
				super.handleUI(msg);
			}
		} else if (msg.what == 2) {
			if(msg.arg1 == -148) {
				toolBar.showProgressLoaderInUI();
			} else if(msg.arg1 == -149) {
				toolBar.hideProgressLoaderInUI();
			} else if(msg.arg1 == -129) {
				RecyclerView.Adapter listAdapter = adapter;
				if(listAdapter != null) {
					listAdapter.notifyDataSetChanged();
					setHeaderDecorator();
				}
			} else if (msg.arg1 == -138) {
				// Shows the push text only on every second such message: with the counter at 0 the
				// first message raises it to 1 and shows nothing, and the next one resets it to 0
				// and shows the toast. A pushType push in between resets the counter.
				String str = (String)msg.obj;
				try {
					if (Engage.autoLoginCounter > 0) {
						Engage.autoLoginCounter = 0;
						MAToast.makeText(activityRef.get(), str, Toast.LENGTH_LONG);
					} else {
						Engage.autoLoginCounter++;
					}
				} catch (Exception e) {
				}
			} else if (msg.arg1 == -139) {
				// Sorting all three lists keeps whichever one the adapter is showing in name
				// order.
				Cache.sortColleaguesByName(MAColleaguesCache.getInstance().followers);
				Cache.sortColleaguesByName(MAColleaguesCache.getInstance().colleaguesList);
				Cache.sortColleaguesByName(colleagueList);
				if(adapter != null){
					adapter.notifyData();
					setHeaderDecorator();
				}
			} else if(msg.arg1 == -150) {
				if(msg.arg2 == 2) {
					Vector downloadedList = (Vector) msg.obj;
					findViewById(R.id.progress_large).setVisibility(View.GONE);
					if(downloadedList != null && downloadedList.size() != 0){
						buildColleaguesListView(false);
					}
				}else if(msg.arg2 == 3){
					findViewById(R.id.progress_large).setVisibility(View.GONE);
					// The size() result is not used.
					if(MAColleaguesCache.getInstance().followers.size() == 0){
						MAColleaguesCache.getInstance().colleaguesList.size();
					}
				}
			}else if(msg.arg1 == -135){
				if (msg.arg2 == 2) {
					GreaterThanElevenHelper.invalidateOptionsMenu(activityRef.get());
				}
			}else if (msg.arg1 == -186) {
				// arg2 3 reloads the current mode (followers, or everyone in any other mode); arg2
				// 4 always hides the spinner and rebuilds everyone from cache, with a toast only
				// when that cache is not empty.
				if (msg.arg2 == 3) {
					if(listFilter == 1){
						loadFollowersList();
					}else {
						loadEveryoneList();
					}
				} else if (msg.arg2 == 4) {
					if (MAColleaguesCache.everyone.size() == 0) {
						hideProgress();
						updateEveryoneList();
					} else {
						hideProgress();
						updateEveryoneList();
						MAToast.makeText(getApplicationContext(), getString(R.string.no_colleagues_available), Toast.LENGTH_SHORT);
					}
				}
			}else if(msg.arg1 == -133){
				// Refreshes the unread counts on the toolbar and, if there is one, the bottom
				// menu.
				if(toolBar != null){
					toolBar.setWhatsNewIcon(activityRef.get(), Cache.allUnreadNotifyCount, MAConversationCache.getInstance().convUnreadCount);
					if(bottomMenuAdapter != null){
						bottomMenuAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

	/**
	 * The shared action button tells the location filter from the invite action by its tag, the
	 * feed_filter drawable ID; a null tag falls through to invite. A colleague_container tag holds
	 * the adapter position.
	 */
	@Override
	public void onClick(android.view.View v) {
		int id = v.getId();
		if(id == R.id.activity_title_logo){
			mMenuDrawer.toggleMenu();
		}else if(id == R.id.image_action_btn){
			if(v.getTag()!= null && (int) v.getTag() == R.drawable.feed_filter ){
				openLocationFilter();
			}else{
				Intent invite_coll = new Intent(activityRef.get(),MAAddInviteColleagueScreen.class);
				invite_coll.putExtra("invite_coll",true);
				isActivityPerformed = true;
				startActivity(invite_coll);
			}
		}else if(id == R.id.colleague_container){
			onItemClick((int)v.getTag());
		}
		else
			super.onClick(v);
	}

	@Override
	public void updateWhatsNewChats() {
		
	}

	@Override
	public void gotPush(Transaction transaction) {
	}

	@Override
	public void gotRawIM(String rawIM) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The old selection is joined before it is replaced so the two can be compared; the
		// location cache is cleared only when the selection changed. For example, "A,B" then "A,B"
		// keeps the loaded list, while "A" then "A,B" clears it.
		if (resultCode == Activity.RESULT_OK && requestCode == Constants.FILTER_LOCATION && data != null) {
			selectedLocationsText = TextUtils.join(",", Cache.selectedLocations);
			Cache.selectedLocations = data.getExtras().getStringArrayList(Constants.SELECTED_LOCATION);
			String newSelectedLocation = TextUtils.join(",", Cache.selectedLocations);
			if(!newSelectedLocation.equals(selectedLocationsText)){
				MAColleaguesCache.locationBaseEveryone.clear();
			}
			// Passing true lets showFilterLocationList request the plain everyone list when the
			// selection became empty and that cache is empty.
			showFilterLocationList(true);
		}
	}

	/**
	 * Sets the layout through setMenuDrawer and creates activityRef before anything calls
	 * activityRef.get(). Full setup runs only when PushService exists; otherwise only the pending
	 * intent is handled. Missing extras finish the screen. An ACTION_VIEW intent opens a profile
	 * straight away; otherwise the toolbar is set up by mode or by user filter, and a colleagues
	 * request is sent unless the status is 1 or the data is cached. Office-location mode then
	 * restores the saved selection and updates the filter controls.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("ColleaguesListView", "onCreate() - start ");
		super.setMenuDrawer(R.layout.colleagues_list_layout_new);
		activityRef = new WeakReference<>(this);
		// This activity is the touch listener; onTouch gives the compose button its press
		// animation and opens the compose dialog.
		findViewById(R.id.compose_btn).setOnTouchListener(activityRef.get());
		PushService instance = PushService.getPushService();
		if (instance != null) {
			// Add Refresh Controls
			colleagueList = new Vector();
			swipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.colleague_swipeRefreshLayout);
			swipeRefreshLayout.setOnRefreshListener(this);
			swipeRefreshLayout.setVisibility(View.VISIBLE);
			recyclerView = (IndexFastScrollRecyclerView) findViewById(R.id.colleagues_list);
			recyclerView.setVisibility(View.VISIBLE);
			// Item animations are off; the list is rebuilt wholesale through notifyData.
			recyclerView.setItemAnimator(null);
			UiUtility.setSwipeRefreshLayoutColor(swipeRefreshLayout, activityRef.get());
			UiUtility.addAlphabetIndexToRecycler(recyclerView);
			recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){
				@Override
				public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
					super.onScrolled(recyclerView, dx, dy);
					LinearLayoutManager layoutManager = (LinearLayoutManager) ((RecyclerView)ColleaguesListViewOld.this.recyclerView).getLayoutManager();
					// Pull-to-refresh is enabled only at the top of the list (first item fully
					// visible while not scrolling down) or when the list is empty, and re-enabling
					// waits 500 ms. Scrolling anywhere else disables it at once, so an upward
					// scroll inside the list does not start a refresh.
					if ((dy <= 0 && layoutManager.findFirstCompletelyVisibleItemPosition() == 0) || ColleaguesListViewOld.this.recyclerView.getChildCount() == 0) {
						swipeRefreshLayout.postDelayed(new Runnable() {
							@Override
							public void run() {
								swipeRefreshLayout.setEnabled(true);
							}
						},500);
					}else {
						swipeRefreshLayout.post(new Runnable() {
							@Override
							public void run() {
								swipeRefreshLayout.setEnabled(false);
							}
						});
					}
				}
			});
			// Enables pull-to-refresh once after layout, before any scroll event has arrived.
			swipeRefreshLayout.post(new Runnable() {
				@Override
				public void run() {
					ColleaguesListViewOld.this.swipeRefreshLayout.setEnabled(true);
				}
			});
			UiUtility.setRecyclerDecoration(recyclerView, R.id.empty_list_label1, activityRef.get(), null);
			// Cleared again in onStop and onDestroy.
			Cache.listener = activityRef.get();
			Intent intent = getIntent();
			Bundle extras = intent.getExtras();
			listFilter = PulsePreferencesUtility.INSTANCE.get(activityRef.get()).getInt("colleague_filter", EVERYONE);

			if (extras != null) {
				openScreenFromPendingIntent(intent);
				if (extras.containsKey("following")) {
					following = extras.getBoolean("following");
				} else {
					following = true;
				}
				if (extras.containsKey("toHeaderEveryone")) {
					showEveryoneHeader = extras.getBoolean("toHeaderEveryone");
				}
				if (extras.containsKey("locationList")) {
					// A location list passed in the intent replaces the current selection and is
					// saved at once, so later screens restore it.
					Cache.selectedLocations = extras.getStringArrayList("locationList");
					saveLocationFilter();
				}
				if(extras.containsKey("filter_users")){
					userFilter = extras.getString("filter_users");
				}
				if(showEveryoneHeader){
					listFilter = EVERYONE;
				}

				Log.d("ColleaguesListView", "onCreate() - followingColleaguesFlag :: " + following);
				docId = extras.getString("docId");
				if (docId == null) {
					docId = "";
				}
			} else {
				isActivityPerformed = true;
				finish();
			}
			Log.d("ColleaguesListView", "onCreate() - intent.getAction() :: " + intent.getAction());

			Toolbar toolbar = findViewById(R.id.headerBar);
			toolBar = new MAToolBar(activityRef.get(), toolbar);
			if (Intent.ACTION_VIEW.equals(intent.getAction())) {
				if (listFilter == COLLEAGUES) {
					setupToolbar(false, getString(R.string.str_i_am_following));
				} else if (listFilter == 1) {
					setupToolbar(false, getString(R.string.my_followers));
				} else {
					setupToolbar(false, getString(R.string.everyone));
				}
				openColleagueProfile(intent.getDataString());
			} else {
				// With a user filter, showFilterUserList replaces the mode toolbar and starts its
				// own request, which is why setupToolbar is skipped.
				if (!userFilter.isEmpty()) {
					showFilterUserList();
				}else if (listFilter == COLLEAGUES) {
					setupToolbar(false, getString(R.string.str_i_am_following));
				} else if (listFilter == 1) {
					setupToolbar(false, getString(R.string.my_followers));
				} else {
					setupToolbar(false, getString(R.string.everyone));
				}
				// Avoids sending a colleagues request when status 1 is set or the data is already
				// cached.
				if (Cache.colleaguesRequestResponse != 1 && !Cache.colleaguesCached) {
					RequestUtility.sendColleaguesRequest(activityRef.get(), getApplicationContext());
				}
				setupSearchBox();
			}
		} else {
			openScreenFromPendingIntent(getIntent());
		}
		String[] appsRelatedShareActionsArrays = Utility.getAppsRelatedShareActions(activityRef.get());
		shareActions = new ArrayList<>(Arrays.asList(appsRelatedShareActionsArrays));
		if (shareActions.isEmpty()) {
			findViewById(R.id.compose_btn).setVisibility(View.GONE);
		}

		if(Engage.isOfficeLocation) {
			// Restores the saved selection only when none is in memory, so a selection passed in
			// the intent is kept.
			if (Cache.selectedLocations.isEmpty()) {
				String ss = PulsePreferencesUtility.INSTANCE.get(activityRef.get()).getString("colleague_location_filter", "");
				if (!ss.isEmpty()) {
					Type listType = new TypeToken<ArrayList<String>>() {
					}.getType();
					Cache.selectedLocations = Utility.gson.fromJson(ss, listType);
				}
			}

			// A request is allowed only when location-based data is already cached; with an empty
			// selection and an empty everyone cache, showFilterLocationList then asks for the
			// first 1000.
			showFilterLocationList(!MAColleaguesCache.locationBaseEveryone.isEmpty());
		}else {
			findViewById(R.id.location_layout).setVisibility(View.GONE);
		}
		Log.d("ColleaguesListView", "onCreate() - end :: ");
	}

	/**
	 * Clears shared search and follower state and detaches this screen from Cache.listener. A
	 * user-filtered screen also clears locationBaseEveryone, because that cache holds its filtered
	 * users and a later location-filtered everyone list would otherwise reuse them.
	 */
	@Override
	protected void onDestroy() {
		Log.d("ColleaguesListView", "onDestroy() - begin");
		super.onDestroy();
		if(Cache.searchColleagues != null)
			Cache.searchColleagues.clear();
		Cache.searchColleagues = null;
		MAColleaguesCache.getInstance().removeMyFollowers();
		Cache.listener = null;
		activityRef.clear();
		if (!userFilter.isEmpty()) {
			MAColleaguesCache.locationBaseEveryone.clear();
		}
		Log.d("ColleaguesListView", "onDestroy() - end");
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		isActivityPerformed = true;
		if(id != -1){
			// A list-view click position is shifted down by one before lookup, and an id of -1 is
			// ignored.
			showColleagueDetails(position - 1);
		}
		Log.d("ColleaguesListView", "onItemClick() - end");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode){
		case KeyEvent.KEYCODE_MENU:
			break;
		// Back first closes the drawer when its state is 8 or 4; otherwise, unless the landing
		// page preference is "PEOPLE", it selects the default landing entry in the menu, and then
		// it finishes.
		case KeyEvent.KEYCODE_BACK:
			final int drawerState = mMenuDrawer.getDrawerState();
			// drawer open or opening
			if (drawerState == 8 || drawerState == 4) {
				mMenuDrawer.closeMenu();
				return true;
			}
			SharedPreferences prefs = PulsePreferencesUtility.INSTANCE.get(activityRef.get());
			String landingPref = prefs.getString("domain_landing_page", "D");
			if(!landingPref.equalsIgnoreCase("PEOPLE")){
				int nDefTabPos = prefs.getInt("landing_page_index", Constants.DEFAULT_MODEL_POSITION);
				MenuDrawer.setSelectedIndex(nDefTabPos);
				Utility.setActiveScreenPosition(activityRef.get(), nDefTabPos);
				isActivityPerformed = true;
			}
			finish();
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Requests the next 200 users, starting at the current cache size as the offset; for example,
	 * 1000 loaded entries gives ("200", "1000"). It uses the same three-way cache choice as
	 * loadEveryoneList and does nothing when the matching cache is empty.
	 */
	@Override
	public void onLoadMore() {
		Log.d("onLoadMore: ", "onLoadMore");
		if (isLocationFilterActive() && MAColleaguesCache.locationBaseEveryone.size() > 0) {
			int pageEnd = MAColleaguesCache.locationBaseEveryone.size();
			RequestUtility.sendEveryoneRequest(activityRef.get(), "200", "" + (pageEnd), Cache.selectedLocations);
		} else if (!userFilter.isEmpty() && MAColleaguesCache.locationBaseEveryone.size() > 0) {
			int pageEnd = MAColleaguesCache.locationBaseEveryone.size();
			RequestUtility.sendEveryoneFilterUserRequest(activityRef.get(), "200", "" + (pageEnd), userFilter);
		} else if (MAColleaguesCache.everyone.size() > 0) {
			int pageEnd = MAColleaguesCache.everyone.size();
			RequestUtility.sendEveryoneRequest(activityRef.get(), "200", "" + (pageEnd), Cache.selectedLocations);
		}
	}

	@Override
	public void onLowMemory() {
		Log.d("ColleaguesListView", "onLowMemory : BEGIN");
		Utility.handleLowMemory();
		super.onLowMemory();
		Log.d("ColleaguesListView", "onLowMemory : END");
	}

	/**
	 * Removes the feed-count and IM listeners; onResume registers them again.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		unRegisterFeedCountListener();
		PushService instance = PushService.getPushService();
		if (instance != null) {
			instance.setGotIMListener(null);
		}
	}

	/**
	 * Without a network, the refresh spinner stops at once. In EVERYONE mode both everyone caches
	 * are cleared and the same number of entries is requested again from offset 0: 1200 loaded
	 * asks for 1200, and an empty cache asks for 20. A user filter always asks for the first 1000
	 * filtered users.
	 */
	@Override
	public void onRefresh() {
		if(Utility.isNetworkAvailable(getApplicationContext())){
			if (!userFilter.isEmpty()){
				RequestUtility.sendEveryoneFilterUserRequest(activityRef.get(), "1000", "0", userFilter);
			}else {
				if (listFilter == EVERYONE) {
					int pageSize = (MAColleaguesCache.everyone.size() == 0) ? 20 : MAColleaguesCache.everyone.size();
					MAColleaguesCache.everyone.clear();
					MAColleaguesCache.locationBaseEveryone.clear();
					RequestUtility.sendEveryoneRequest(activityRef.get(), "" + pageSize, "" + 0, Cache.selectedLocations);
				} else if (listFilter == 1) {
					RequestUtility.sendMyFollowersRequest(activityRef.get(), null, null, true);
				} else {
					RequestUtility.refreshColleaguesRequest(activityRef.get());
				}
			}
		}else{
			swipeRefreshLayout.setRefreshing(false);
		}
	}

	/**
	 * Loads data only when PushService exists and the intent is not a view or search action. A
	 * document ID shows that document's followers; otherwise the current mode loads, with a
	 * user-filtered everyone list left to showFilterUserList. Listeners are registered on every
	 * resume to pair with onPause.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Log.d("ColleaguesListView", "Cache.colleaguesCached :: "+Cache.colleaguesCached);
		Intent intent = getIntent();
		if (PushService.getPushService() != null && !Intent.ACTION_VIEW.equals(intent.getAction()) && !Intent.ACTION_SEARCH.equals(intent.getAction())) {
			if (docId.length() != 0) {
				showDocColleagues();
			} else {
				if (listFilter == COLLEAGUES) {
					refreshColleaguesList();
				} else if (listFilter == 1) {
					loadFollowersList();
				} else {
					if (userFilter.isEmpty()) {
						loadEveryoneList();
					}
				}
				setSearchText("");
			}
		}
		PushService instance = PushService.getPushService();
		if (instance != null) {
			instance.registerPushNotifier(activityRef.get());
			instance.setGotIMListener((IGotIMPushCallback) activityRef.get());
		}
		registerFeedCountListener(activityRef.get());
	}

	/**
	 * Repeats the core onCreate setup for when the push service starts later: it resets
	 * colleagueList, the refresh view, the extras and the toolbar. It keeps the current listFilter
	 * without rereading the preference, and for non-view intents it loads through
	 * refreshColleaguesList or the document followers whatever the mode is.
	 */
	@Override
	public void onServiceStartCompleted() {
		super.onServiceStartCompleted();

		colleagueList = new Vector();
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.colleague_swipeRefreshLayout);
		swipeRefreshLayout.setOnRefreshListener(this);
		recyclerView = (IndexFastScrollRecyclerView) findViewById(R.id.colleagues_list);
		UiUtility.addAlphabetIndexToRecycler(recyclerView);
		Cache.listener = activityRef.get();
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null && extras.containsKey("following")) {
			following = extras.getBoolean("following");
		} else {
			following = true;
		}
		Log.v("ColleaguesListView", "onCreate() - followingColleaguesFlag :: " + following);
		if (extras != null) {
		    docId = extras.getString("docId");
		}else {
		    docId = "";
		}
		if (docId == null) {
			docId = "";
		}
		Log.d("ColleaguesListView", "onCreate() - intent.getAction() :: " + intent.getAction());

		Toolbar toolbar = findViewById(R.id.headerBar);
		toolBar = new MAToolBar(activityRef.get(), toolbar);
		if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			if (listFilter == COLLEAGUES) {
				setupToolbar(false, getString(R.string.str_i_am_following));
			} else if (listFilter == 1) {
				setupToolbar(false, getString(R.string.my_followers));
			} else {
				setupToolbar(false, getString(R.string.everyone));
			}
			openColleagueProfile(intent.getDataString());
		} else {
			if (listFilter == COLLEAGUES) {
				setupToolbar(false, getString(R.string.str_i_am_following));
			} else if (listFilter == 1) {
				setupToolbar(false, getString(R.string.my_followers));
			} else {
				setupToolbar(false, getString(R.string.everyone));
			}
			if (Cache.colleaguesRequestResponse != 1 && !Cache.colleaguesCached) {
				RequestUtility.sendColleaguesRequest(activityRef.get(), getApplicationContext());
			}
		}
		PushService instance = PushService.getPushService();
		if (instance != null) {
			instance.registerPushNotifier(activityRef.get());
		}
		if (!Intent.ACTION_VIEW.equals(intent.getAction()) && !Intent.ACTION_SEARCH.equals(intent.getAction())) {
			if (docId.length() != 0) {
				showDocColleagues();
			} else {
				refreshColleaguesList();
			}
		}
	}

	@Override
	protected void onStart() {
		Log.d("ColleaguesListView", "onStart() - begin");
		// Recreated before super.onStart because onDestroy clears it while the activity object may
		// still be reused.
		if(activityRef==null || activityRef.get()==null)
		activityRef = new WeakReference<>(this);
		super.onStart();
		if(PushService.isRunning){
			updateCounts();
			// Address-book contacts are fetched only when invites are allowed and none are cached
			// yet.
			if(!Engage.isGuestUser && !Engage.isDomainLDAPDisabled &&!Engage.inviteOtherEmployeesAccess.equalsIgnoreCase("D") && (MAColleaguesCache.addressBookcolleaguesList == null || MAColleaguesCache.addressBookcolleaguesList.isEmpty() ))
				MAColleaguesCache.addressBookcolleaguesList = Utility.fetchContactsFromAddressBook(activityRef.get().getApplicationContext());
		}
		updateFilterButtonColor();
		Log.d("ColleaguesListView", "onStart() - end");
	}

	@Override
	protected void onStop() {
		// Unregisters from the push service so pushes stop arriving while the screen is not
		// visible.
		Log.d("ColleaguesListView", "onStop() - begin");
		PushService instance = PushService.getPushService();
		if (instance != null) {
			instance.unRegisterPushNotifier(activityRef.get());
		}
		Cache.listener = null;
		super.onStop();
		Log.d("ColleaguesListView", "onStop() - end");
	}

	@Override
	public void updateCounts() {
		Message msg = mHandler.obtainMessage(2, -133, -133);
		mHandler.sendMessage(msg);
	}

	/**
	 * The compose button shrinks to half size on press and returns to full size on release or
	 * cancel; the dialog opens only on release. Every event is consumed by returning true,
	 * including those the base class handles.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(v.getId() == R.id.compose_btn){
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					v.animate().scaleX(0.5f).scaleY(0.5f).setDuration(0).start();
					break;
				}
				case MotionEvent.ACTION_UP: {
					v.animate().scaleX(1.0f).scaleY(1.0f).setDuration(0).start();
					int id = v.getId();
					if (id == R.id.compose_btn) {
						Utility.openComposeDialog(activityRef.get(), shareActions).show();
					}
					break;
				}
				case MotionEvent.ACTION_CANCEL: {
					v.animate().scaleX(1.0f).scaleY(1.0f).setDuration(0).start();
					break;
				}
				default:
					break;
			}
		}else {
			super.onTouch(v, event);
		}
		return true;
	}

	/**
	 * A null selection is replaced with an empty list before it is passed on; the result comes
	 * back in onActivityResult under FILTER_LOCATION.
	 */
	public void openLocationFilter(){
		Intent intent = new Intent(activityRef.get(),LocationSelection.class);
		if(Cache.selectedLocations == null){
			Cache.selectedLocations = new ArrayList<>();
		}
		intent.putExtra(Constants.SELECTED_LOCATION, Cache.selectedLocations);
		isActivityPerformed = true;
		startActivityForResult(intent, Constants.FILTER_LOCATION);
	}

	@Override
	public void setFilterListActions(String str) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(activityRef.get());
		builder.setIcon(0);

		final ArrayList<String> array = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.colleague_list_filters)));
		// indexOf returns -1 when str is not a filter name, so the dialog opens with nothing
		// checked.
		final int checkedItem = array.indexOf(str);
		builder.setSingleChoiceItems(getResources().getStringArray(R.array.colleague_list_filters), checkedItem,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						if(item != checkedItem) {
							// The chosen row index is used directly as the listFilter value, so
							// the colleague_list_filters array must stay in the order 0
							// COLLEAGUES, 1 followers, 2 EVERYONE.
							handleListFilterActions(item);
						}
						dialog.dismiss();
					}
				});
		AlertDialog alert = builder.create();
		alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alert.show();
	}

	/**
	 * Called from colleague_container clicks with the adapter position from the view tag, with no
	 * shift, unlike the list-view overload.
	 */
	public void onItemClick(int  position) {
		isActivityPerformed = true;
		if(position != -1){
			showColleagueDetails(position);
		}
		Log.d("ColleaguesListView", "onItemClick() - end");
	}

	/**
	 * Replaces the sticky-header decoration with one built from the adapter's current data, and
	 * adds none for empty data. It needs a non-null adapter, so callers run it only after one of
	 * the build methods has made it.
	 */
	@Override
	public void setHeaderDecorator() {
		if(headerDecoration != null){
			recyclerView.removeItemDecoration(headerDecoration);
		}
		if(!adapter.getData().isEmpty()) {
			BigramHeaderAdapterColleague adapterheader = new BigramHeaderAdapterColleague(adapter.getData());
			headerDecoration = new StickyHeadersBuilder().setAdapter(adapter).setRecyclerView(recyclerView).setStickyHeadersAdapter(adapterheader).build();
			recyclerView.addItemDecoration(headerDecoration);
		}
	}

	/**
	 * location_layout is hidden in both branches. The filter button color is then refreshed to
	 * match the selection. With no selection, isLoadList set, and an empty everyone cache,
	 * the first 1000 entries are requested. The selection is always saved.
	 */
	public void showFilterLocationList(boolean isLoadList) {
		if (Cache.selectedLocations != null && Cache.selectedLocations.size() > 0) {
			findViewById(R.id.location_layout).setVisibility(View.GONE);
			// Tints the button tagged R.drawable.filter, which is a different button from the
			// feed_filter text button that updateFilterButtonColor colors.
			if (toolBar != null && toolBar.getActionBtnByTag(R.drawable.filter) != null) {
				toolBar.getActionBtnByTag(R.drawable.filter).setColorFilter(getResources().getColor(R.color.theme_color), PorterDuff.Mode.SRC_IN);
			}
			TextUtils.join(",", Cache.selectedLocations);
			Log.d("",  "old List: "+selectedLocationsText);
		} else {
			findViewById(R.id.location_layout).setVisibility(View.GONE);
			if (toolBar != null && toolBar.getActionBtnByTag(R.drawable.filter) != null) {
				toolBar.getActionBtnByTag(R.drawable.filter).setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
			}
			if (isLoadList && toolBar != null && MAColleaguesCache.everyone.isEmpty()) {
				findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
				RequestUtility.sendEveryoneRequest(activityRef.get(), "1000", "0", Cache.selectedLocations);
			}
		}
		saveLocationFilter();
		if (toolBar != null)
			updateFilterButtonColor();
	}

	/**
	 * Clears the shared location cache so the filtered users are not mixed with location results,
	 * then replaces the toolbar with the filter_lists title and a navigation listener and requests
	 * the first 1000 matching users. When toolBar has not been created yet, only the clear
	 * happens.
	 */
	public void showFilterUserList() {
		MAColleaguesCache.locationBaseEveryone.clear();
		if( toolBar != null){
			findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
			toolBar.removeAllActionViews();
			toolBar.setActivityName(getString(R.string.filter_lists), activityRef.get(), true);
			toolBar.toolbar.setNavigationOnClickListener(new SwitchClickListener4(this, 2));
			RequestUtility.sendEveryoneFilterUserRequest(activityRef.get(), "1000", "0", userFilter);
		}
	}
}
