/*
 * Shows the company news feed in a RecyclerView, first filled from FeedsCache.companyNewsFeedsList
 * and then refreshed from the server through RequestUtility, with an offset for paging. Server
 * replies arrive in cacheModified. It posts handler messages whose what is 2, whose arg1 is the
 * request type and whose arg2 is 3 for success or 4 for error. handleUI then copies the cache into
 * feedList and rebuilds the adapter. Taps on rows, reactions, comments, acknowledge buttons and
 * context menu items open detail screens or send like, undo and acknowledge requests. Lifecycle
 * methods add and remove the push and feed count callbacks.
 */
package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.IntentExtrasUtils;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.MapStringAppender;
import com.ms.engage.Cache.PreferenceHtmlUtils;
import com.ms.engage.Cache.TaskCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IGotIMPushCallback;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.callback.IUpdateFeedCountListener;
import com.ms.engage.callback.OnHeaderItemClickListener;
import com.ms.engage.communication.LogUtils;
import com.ms.engage.communication.PushService;
import com.ms.engage.model.CompanyInfoModel;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.LinkifyWithMangoApps;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.RelativePopupWindow;
import com.ms.engage.widget.reactions.ReactionView;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import com.ms.engage.widget.recycler.OnLoadMoreListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

/**
 * The activity is its own listener for refresh, load-more, reaction, click and push callbacks, so
 * each registration below hands over this object through _instance.
 */
@SuppressLint("ClickableViewAccessibility")
public class CompanyNewsScreen extends EngageBaseActivity implements OnItemClick,
		IPushNotifier, DialogInterface.OnCancelListener,
		IUpdateFeedCountListener, SwipeRefreshLayout.OnRefreshListener, OnHeaderItemClickListener,
		OnLoadMoreListener, ReactionView.SelectedReactionListener, AdapterView.OnItemClickListener {
	
	/**
	 * Taken from the FROM_WHICH_SCREEN extra and defaulting to 2; it is sent with every news
	 * request.
	 */
	private int fromWhichScreen;
	/**
	 * Set only when the FROM_WHICH_SCREEN extra is present; otherwise it stays null and null goes
	 * into the request.
	 */
	private String conversationId;
	/**
	 * The reference is static, so it is shared by every instance of this screen; onDestroy clears
	 * it only while it still points at the instance being destroyed.
	 */
	protected static WeakReference _instance;
	/**
	 * Looked up by the id extra and stays null when there is none; cacheModified writes the
	 * server's total_entries into it.
	 */
	CompanyInfoModel companyInfo;
	/**
	 * Read by the context menu actions, which expect it to be set before they run; only Open Post
	 * checks it for null.
	 */
	private Feed selectedFeed;
	private MAToolBar toolBar;
	/**
	 * Hidden as soon as a list is built or any server reply is processed.
	 */
	private LinearLayout progressBar;
	private CompanyPostAdapter postAdapter;
	/**
	 * Only one of the two adapters is ever created, chosen by useNewAdapter.
	 */
	private CompanyPostAdapterNew newPostAdapter;
	
	protected SwipeRefreshLayout pulltoRefreshListView;
	private EmptyRecyclerView recyclerView;
	String companyId;
	/**
	 * The adapters receive this same list object, so updateFeedList clears and refills it in place
	 * instead of replacing it.
	 */
	private ArrayList feedList;
	/**
	 * When true, the next updateFeedList keeps the current contents of feedList rather than
	 * copying the cache; it is consumed by that one call.
	 */
	private boolean skipReload;
	/**
	 * Zero for a refresh and feedList.size() for load-more; with 20 items shown, the next page is
	 * asked for at offset 20.
	 */
	private int feedOffset = 0;
	private RelativePopupWindow reactionPopup;
	private boolean useNewAdapter = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setMenuDrawer(R.layout.company_news_layout);
		// Listeners and contexts below are passed as _instance.get(). onDestroy clears the
		// reference, and buildFeedsList checks it.
		_instance = new WeakReference(this);

		Toolbar headerToolbar = findViewById(R.id.headerBar);
		toolBar = new MAToolBar((AppCompatActivity) _instance.get(), headerToolbar);
		progressBar = findViewById(R.id.company_news_progressbar);
		pulltoRefreshListView = findViewById(R.id.company_news_pulltorefresh_listview);
		UiUtility.setSwipeRefreshLayoutColor(pulltoRefreshListView, (Context) _instance.get());
		// the new adapter is used from server version 12.6 on
		useNewAdapter = PreferenceHtmlUtils.compareStoredString(PulsePreferencesUtility.INSTANCE, (Context) _instance.get(), "mangoapps_current_version", "0.0", "12.6") > -1;
		recyclerView = findViewById(R.id.company_list_id);
		TextView emptyView = findViewById(R.id.feeds_empty_list_label);
		emptyView.setText(String.format(getString(R.string.str_format_no_available), ConfigurationCache.CompanyNewsLabelName));
		UiUtility.setRecyclerDecoration(recyclerView, R.id.feeds_empty_list_label, (Activity) _instance.get(), pulltoRefreshListView);
		// With the new adapter, the first item decoration on the list is removed again after the
		// shared setup.
		if(useNewAdapter){
			RecyclerView.ItemDecoration decoration = recyclerView.getItemDecorationAt(0);
			if (decoration != null)
				recyclerView.removeItemDecoration(decoration);
		}
		
		// Copying the cached news here lets onStart show them at once and skip the first server
		// request.
		feedList = new ArrayList();
		
		if (FeedsCache.companyNewsFeedsList.size() > 0)
			feedList.addAll(FeedsCache.companyNewsFeedsList);
		
		Intent data = getIntent();
		Bundle b = data.getExtras();
		if (b != null) {
			if (b.getString("id") != null)
				companyId = b.getString("id");
			
			// If there is no id extra, companyInfo stays null and the total count from the server
			// is not stored.
			String companyKey = companyId;
			
			if(companyId != null)
				companyInfo = (CompanyInfoModel) Cache.masterCompanyInfo.get(companyKey);
			
			// The screen falls back to 2 both when there are no extras and when the key is absent.
			if(b.containsKey("FROM_WHICH_SCREEN")) {
				fromWhichScreen = b.getInt("FROM_WHICH_SCREEN", 0);
				conversationId = b.getString("conversation_id");
			} else {
				fromWhichScreen = 2;
			}
		} else {
			fromWhichScreen = 2;
		}
		
		String labelName = ConfigurationCache.CompanyNewsLabelName;
		// When the activity is hosted inside a parent activity, its own action bar is hidden;
		// otherwise the toolbar is set up with the unread counts and the configured label.
		if(getParent() != null && getSupportActionBar() != null) {
			getSupportActionBar().hide();
		} else {
			toolBar.removeAllActionViews();
			toolBar.setWhatsNewIcon((View.OnClickListener) _instance.get(), Cache.allUnreadNotifyCount, MAConversationCache.getInstance().convUnreadCount);
			toolBar.setActivityName(labelName, this,true);
			// Only the landing-page subclass swaps the navigation icon for the main menu one.
			if (this instanceof CompanyNewsScreenAsLandingPage) {
				toolBar.toolbar.setNavigationIcon(R.drawable.company_main_menu);
			}
		}
		pulltoRefreshListView.setOnRefreshListener((SwipeRefreshLayout.OnRefreshListener) _instance.get());
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		PushService service = PushService.getPushService();
		if(service != null) {
			service.registerPushNotifier((IPushNotifier) _instance.get());
			// register im callback
			service.setGotIMListener((IGotIMPushCallback) _instance.get());
		}
		// Posted with a 100 ms delay, so it runs after the resume itself has finished.
		pulltoRefreshListView.postDelayed(new RunnableDispatcher2(this,1), 100);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// With an empty list and no network, the failure text becomes the list's empty view
		// instead of showing a spinner that never stops.
		if(feedList.size() == 0) {
			if (Utility.isNetworkAvailable((Context) _instance.get())) {
				requestFeeds();
			} else {
				TextView emptyListLabel = findViewById(R.id.feeds_empty_list_label);
				emptyListLabel.setVisibility(View.VISIBLE);
				emptyListLabel.setText(R.string.str_feed_fail_load);
				pulltoRefreshListView.setVisibility(View.VISIBLE);
				recyclerView.setEmptyView(emptyListLabel);
				progressBar.setVisibility(View.GONE);
			}
		} else {
			// A non-empty list is shown from memory. When offline, a what -1 message shows the
			// no-network text and the refresh spinner is stopped.
			buildFeedsList();
			
			if (!Utility.isNetworkAvailable((Context) _instance.get())) {
				Message message = mHandler.obtainMessage(-1, 0, 0,
						getResources().getString(R.string.no_network));
				mHandler.sendMessage(message);
				pulltoRefreshListView.setRefreshing(false);
				clearSkipReload();
			}
		}
		
		// The feed count listener is registered only while PushService runs. onResume registers
		// the push callbacks. onStop removes the notifier and feed count listener, and onPause
		// removes the IM listener.
		if (PushService.isRunning) {
			PushService service = PushService.getPushService();
			if(service != null) {
				registerFeedCountListener((IUpdateFeedCountListener) _instance.get());
				toolBar.setWhatsNewIcon((View.OnClickListener) _instance.get(), Cache.allUnreadNotifyCount, MAConversationCache.getInstance().convUnreadCount);
			}
		}
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	Log.d("CompanyNewsScreen", "onActivityResult -resultCode" + resultCode + "requestCode" + requestCode);
    	// Result 100 closes this screen too and passes RESULT_OK upward. Any other result sets
    	// skipReload, so the following updateFeedList keeps feedList unchanged and only rebuilds
    	// the view.
    	if (requestCode == 13) {
    		if(resultCode == 100) {
    			setResult(RESULT_OK);
    			finish();
    		} else {
    			skipReload=true;
    			updateFeedList(FeedsCache.companyNewsFeedsList);
    		}
    	} else if (resultCode == 10002 && newPostAdapter != null) {
				feedList = new ArrayList();
				if (FeedsCache.companyNewsFeedsList.size() > 0)
					feedList.addAll(FeedsCache.companyNewsFeedsList);

				newPostAdapter.setFeedList(feedList);
				newPostAdapter.notifyDataSetChanged();
			} else
			super.onActivityResult(requestCode, resultCode, intent);
	}
	
	@Override
	protected void loadFeeds() {
		updateFeedList(FeedsCache.companyNewsFeedsList);
	}
	
	private void clearSkipReload() {
		skipReload = false;
	}
	
	/**
	 * Called with the cache list. Nothing happens before onCreate has built feedList.
	 */
	private void updateFeedList(ArrayList incomingList) {
		if (feedList != null) {
			// For example, after a return with request code 13 the flag is true, so this call
			// leaves the list alone, and the next call copies the cache again.
			if (skipReload) {
				skipReload = false;
			} else {
				feedList.clear();
				feedList.addAll(incomingList);
			}
			// Reset on both branches, so a skip never lasts past one update.
			skipReload = false;
			buildFeedsList();
			if(pulltoRefreshListView!=null)
				pulltoRefreshListView.setRefreshing(false);
		}
	}

	/**
	 * Exceptions from sending are only printed, so a failed send leaves the current list and
	 * spinner state unchanged.
	 */
	private void requestFeeds() {
		try {
			RequestUtility.sendCompanyNewsServerRequest(
					(ICacheModifiedListener) _instance.get(),
					(Context) _instance.get(), feedOffset, true, fromWhichScreen, conversationId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void refreshView() {
		// Sends the same request as requestFeeds but without catching exceptions.
		RequestUtility.sendCompanyNewsServerRequest(
				(ICacheModifiedListener) _instance.get(),
				(Context) _instance.get(), feedOffset, true, fromWhichScreen, conversationId);
	}
	
	/**
	 * Re-enables pull-to-refresh. Only the new adapter is notified; the old adapter is not
	 * refreshed here.
	 */
	public static void refreshAdapter(CompanyNewsScreen myRef) {
		myRef.pulltoRefreshListView.setEnabled(true);

		if (myRef.newPostAdapter != null) {
			myRef.newPostAdapter.notifyDataSetChanged();
		}
	}
	
	
	private void buildFeedsList() {
		// Skipped once onDestroy has cleared _instance, so late replies do not touch a destroyed
		// screen.
		if (_instance != null && _instance.get() != null) {
			recyclerView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			
			if (useNewAdapter) {
				if (newPostAdapter  == null) {
					newPostAdapter  = new CompanyPostAdapterNew(
							(BaseActivity) _instance.get(),
							(Context) _instance.get(), feedList, recyclerView,
							(OnLoadMoreListener) _instance.get(), (View.OnClickListener) _instance.get(), (OnItemClick) _instance.get());
					
					// With 10 or more items the footer is turned off. A shorter list leaves the
					// adapter's footer setting as it was, because nothing here sets it back to
					// true.
					if(feedList.size() >= 10)
						newPostAdapter.setNoFooter(true);
					
					recyclerView.setAdapter(newPostAdapter);
				} else {
					Log.d("FeedsList", "size of news" + feedList.size() + "newslist");
					
					if (feedList.size() >= 10)
						newPostAdapter.setNoFooter(true);
					
					// Later builds pass the same feedList to the existing adapter instead of
					// creating a new one.
					newPostAdapter.setFeedList(feedList);
					Log.d("FeedsList", "buildFeedsList() - refreshing adapter");
				}
			} else {
				if (postAdapter == null) {
					
					postAdapter = new CompanyPostAdapter(
							(CompanyNewsScreen) _instance.get(),
							(Context) _instance.get(), R.layout.company_post_item,
							feedList, recyclerView, (OnLoadMoreListener) _instance.get());
					
					if(feedList.size() >= 10)
						postAdapter.setNoFooter(true);
					
					recyclerView.setAdapter(postAdapter);
				} else {
					Log.d("FeedsList", "size of news" + feedList.size() + "newslist");
					
					if (feedList.size() >= 10)
						postAdapter.setNoFooter(true);
					
					postAdapter.setFeedList(feedList);
					Log.d("FeedsList", "buildFeedsList() - refreshing adapter");
				}
			}
		}
		
		Log.d("CompanyNewsScreen", "buildFeedsList() - end");
	}

	@Override
	public void UIStale(int requestCode) {
		LogUtils.logMessage("UIStale: ", requestCode, "CompanyNewsScreen");
		// Stale notices for types 324 and 8 are posted as success messages (arg2 3). In handleUI,
		// type 324 then reloads from the cache, while type 8 matches none of this class's
		// branches.
		if (requestCode == 324
				|| requestCode == 8) {
			Message msg = mHandler.obtainMessage(2, requestCode, 3); 
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void onItemClick(View listView, int position) {
		// The position indexes feedList directly, so it must match what the adapter is showing.
		Feed feed = (Feed) feedList.get(position);
		String detailsURIString = feed.detailsURL;
		Intent intent = null;
		// Category 15 opens the page screen; every other category opens the post reader.
		if(feed.intCategory == 15) {
			intent = new Intent((Context) _instance.get(),PageDetailActivity.class);
		} else {
			intent = new Intent((Context) _instance.get(),NewReaderPostDetailActivity.class);
		}
		// Falls back to mLink when there is no details URL, so the URL is expected to be non-null.
		String url = feed.detailsURL == null ? feed.mLink : detailsURIString;
		intent.putExtra("url", url);
		intent.putExtra("feed_id", feed.id);
		// The id extra is built from the text after the last slash. For host/news/123 the index is
		// 10, which is where 123 begins.
		int startIndex = url.lastIndexOf("/") + 1;
		IntentExtrasUtils.putSubstringExtra(url, startIndex, intent, "id");
		intent.putExtra("projectID", feed.convId);
		intent.putExtra("post_type", feed.category);
		String companyNewsHeader = feed.companyNewsHeader;
		if(companyNewsHeader == null)
			companyNewsHeader = "";
		intent.putExtra("headertitle",companyNewsHeader);
		intent.putExtra("showHeaderBar", true);
		intent.putExtra("isFromLink", true);
		isActivityPerformed = true;
		// Request code 1000 is not one of the codes onActivityResult handles here, so its result
		// goes to super.
		startActivityForResult(intent, 1000);
        overridePendingTransition(R.anim.slide_in_to_top_fast, 0);
	}

	@Override
	 public MResponse cacheModified(MTransaction transaction) {
		
		Log.d("FeedsList", "cacheModified() - BEGIN ");
		// The base class gets the first chance at the reply. If it marks the reply handled, this
		// method only hides the progress bar.
		MResponse mResponse = super.cacheModified(transaction);
		int requestType = transaction.requestType;
		
		if (mResponse.isHandled) {
			progressBar.setVisibility(View.GONE);
			return mResponse;
		}
		
		if (mResponse.isError){
			String error = mResponse.errorString;
			// When the code is "Not Specified", the error string on the response object is
			// cleared.
			if(mResponse.code != null && mResponse.code.trim().length() > 0 && mResponse.code.equalsIgnoreCase("Not Specified")){
				mResponse.errorString = null;

			}
			switch (requestType) {
			case 324:
				// A failed news request (324) posts an error message (arg2 4) with the error text.
				// handleUI then stops the spinner and rebuilds from the current feedList.
				Message msg = mHandler.obtainMessage(2, requestType, 4, error);
				mHandler.sendMessage(msg);
				break;
			case 343:
				// A failed acknowledge request (343) passes the response's error map, and handleUI
				// reads its message and status keys.
				msg = mHandler.obtainMessage(2, requestType, 4, transaction.mResponse.response.get("error"));
				mHandler.sendMessage(msg);
				break;
			}
			
			// Any non-empty error text is also shown through the what -1 message.
			if (error != null && error.trim().length() > 0) {
				Message message = mHandler.obtainMessage(-1, 0, 0, error);
				mHandler.sendMessage(message);
			}
		} else {
			
				// A successful acknowledge posts a success message, which hides the toolbar loader
				// and rebuilds the list.
				if (requestType == 343) {
					Handler handler = mHandler;
					handler.sendMessage(handler.obtainMessage(2, requestType, 3));
				} else if (requestType == 324) {
				
					if (_instance != null) {
						Message message = mHandler.obtainMessage(2, requestType, 3);
						mHandler.sendMessage(message);

							recyclerView.setVisibility(View.VISIBLE);

						StringBuilder cmpNewsCount = new StringBuilder();
						// The literal text "null" from the map is not stored, so an absent total
						// keeps the previous count.
						String totalCount = MapStringAppender.appendMapValueWithSuffix(mResponse.response, "total_entries", cmpNewsCount, "");
						if(companyInfo != null && !totalCount.equals("null"))
							companyInfo.totalCount = totalCount;
					}
				}
				// Only a successful reply is marked handled here; an error reply is returned
				// unhandled.
				mResponse.isHandled = true;
			}
			progressBar.setVisibility(View.GONE);
			return mResponse;
	}
	
	@Override
	public void onCancel(DialogInterface arg0) {
	}
	
	@Override
	public void onRefresh() {
		// A manual refresh cancels any pending skip and restarts from the first page.
		clearSkipReload();
		feedOffset = 0;
		requestFeeds();
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		// Tapping the like control while the reaction popup is open closes it; otherwise a new
		// popup is anchored to the tapped view.
		if (viewId == R.id.like_txt) {
			if(v.getTag()!= null && v.getTag() instanceof Feed) {
				Feed feedItem = (Feed) v.getTag();
				if (reactionPopup != null && reactionPopup.isShowing()) {
					reactionPopup.dismiss();
				} else {
					reactionPopup = UiUtility.showAddaReactionDialog(feedItem, this, this);
					reactionPopup.showOnAnchor(v, 1, 3, false);
				}
			}
		} else if (viewId == R.id.comment_txt) {
			if(v.getTag()!= null && v.getTag() instanceof Feed) {
				Feed feedItem1 = (Feed) v.getTag();
				Intent commentIntent = new Intent((Context) _instance.get(), ShareScreen.class);
				// The share screen opens in comment mode (shareValue 207) for the tagged feed.
				commentIntent.putExtra("shareValue", 207);
				commentIntent.putExtra("feedId", feedItem1.id);
				isActivityPerformed = true;
				startActivity(commentIntent);
			}
		} else if (viewId == R.id.app_header_logo || viewId == R.id.activity_title_logo) {
			if(mMenuDrawer != null)
				mMenuDrawer.toggleMenu();
		} else if(viewId == R.id.ackPostBtn){
			// The post id sent is the text after the first slash of detailsURL; for host/posts/55
			// it is posts/55. When offline, nothing is sent and no message is shown.
			Feed feed = (Feed) v.getTag();
			if (Utility.isNetworkAvailable((Context) _instance.get())) {
				String s = feed.detailsURL;
				int index = s.indexOf("/");
				toolBar.showProgressLoaderInUI();
				RequestUtility.sendAckPostRequest(
						(ICacheModifiedListener) _instance.get(),
						(Context) _instance.get(), s.substring(index+1), Engage.felixId);
			}
		}else if (R.id.reaction_like_img == viewId||R.id.reaction_count_total == viewId) {
			// The image and count views carry the Feed as their tag and open the member list on
			// the matching reaction tab.
			Feed feed = (Feed) v.getTag();
			openReactionList(feed,feed.id,"Like");
			
		}else if(R.id.reaction_superlike_img == viewId) {
			Feed feed=(Feed) v.getTag();
			openReactionList(feed,feed.id,"SuperLike");
			
		}else if(R.id.reaction_haha_img == viewId) {
			Feed feed=(Feed) v.getTag();
			openReactionList(feed,feed.id,"Haha");
			
		}else if(R.id.reaction_yay_img == viewId) {
			Feed feed=(Feed) v.getTag();
			openReactionList(feed,feed.id,"Yay");
			
		}else if(R.id.reaction_wow_img == viewId) {
			Feed feed=(Feed) v.getTag();
			openReactionList(feed,feed.id,"Wow");
			
		}else if(R.id.reaction_sad_img == viewId) {
			Feed feed=(Feed) v.getTag();
			openReactionList(feed,feed.id,"Sad");
			
		} else if (R.id.reaction_like_action == viewId) {
				sendReactionAction(v, "Like");
		} else if (R.id.reaction_superlike_action == viewId) {
			sendReactionAction(v, "SuperLike");
		} else if (R.id.reaction_haha_action == viewId) {
			sendReactionAction(v, "Haha");
		} else if (R.id.reaction_yay_action == viewId) {
			sendReactionAction(v, "Yay");
		} else if (R.id.reaction_wow_action == viewId) {
			sendReactionAction(v, "Wow");
		} else if (R.id.reaction_sad_action == viewId) {
			sendReactionAction(v, "Sad");
		}else
        	super.onClick(v);
	}
	
	private void openReactionList(Feed feed,String feedId,String initialReactionType){
		// The shared like lists are emptied first, so the member list screen starts with no
		// earlier data.
		Cache.likeList.clear();
		Cache.allLikeList.clear();
		Intent intent = new Intent((Context) _instance.get(), ListMemberReactionListView.class);
		intent.putExtra("feedId",feedId);
		intent.putExtra("type",initialReactionType);
		intent.putExtra("from", 1);
		// The counts are in the fixed order Like, SuperLike, Haha, Yay, Wow, Sad.
		ArrayList<String> reactionCount = new ArrayList<>();
		reactionCount.add(String.valueOf(feed.likeCount));
		reactionCount.add(String.valueOf(feed.superlikeCount));
		reactionCount.add(String.valueOf(feed.hahaCount));
		reactionCount.add(String.valueOf(feed.yayCount));
		reactionCount.add(String.valueOf(feed.wowCount));
		reactionCount.add(String.valueOf(feed.sadCount));
		intent.putExtra("reactionCount",reactionCount);
		intent.putExtra("inital_reaction_type",initialReactionType);
		((CompanyNewsScreen) _instance.get()).isActivityPerformed = true;
		((CompanyNewsScreen) _instance.get()).startActivityForResult(intent, 4);
	}
	
	private void sendReactionAction(View v,String action){
		// The tag must be a map holding a Feed under "feed" and "do" or "undo" under "type"; any
		// other type only closes the popup.
		HashMap<String,Object> dataToPass = (HashMap<String, Object>) v.getTag();
		Feed feedItem = (Feed)dataToPass.get("feed");
		String type = (String) dataToPass.get("type");

		reactionPopup.dismiss();

		if(type.equalsIgnoreCase("do")){
			Log.d("OLD FEED", feedItem.id);
			if (Utility.isNetworkAvailable((Context) _instance.get())) {
				// The tagged feed is swapped for the equal instance held in feedList, so the
				// request updates the object the list shows. A feed that is not in the list sends
				// nothing.
				if (feedList.contains(feedItem)) {
					feedItem = (Feed) feedList.get(feedList.indexOf(feedItem));
					Log.d("NEW FEED FROM LIST", feedItem.id);
					RequestUtility.sendLikeFeedRequest(
							feedItem,
							(ICacheModifiedListener) _instance.get(),action);
					buildFeedsList();
				}
			} else {
				MAToast.makeText((Context) _instance.get(), (getString(R.string.network_error)), Toast.LENGTH_LONG);
			}
		}else if(type.equalsIgnoreCase("undo")){
			Log.d("OLD FEED", feedItem.id);
			if (Utility.isNetworkAvailable((Context) _instance.get())) {
				if (feedList.contains(feedItem)) {
					feedItem = (Feed) feedList.get(feedList.indexOf(feedItem));
					Log.d("NEW FEED FROM LIST", feedItem.id);
					RequestUtility.sendUndoLikeFeedRequest(
							feedItem,
							(ICacheModifiedListener) _instance.get(),action);
					buildFeedsList();
				}
			} else {
				MAToast.makeText((Context) _instance.get(), (getString(R.string.network_error)), Toast.LENGTH_LONG);
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Guest users get a not-authorized toast instead of the task screen.
		case 5: // Add To Task
			if(Engage.isGuestUser){
				MAToast.makeText((Context) _instance.get(), getString(R.string.not_authorized), Toast.LENGTH_SHORT);
			}else{
				Intent intent = new Intent((Context) _instance.get(), AdvancedTaskDetails.class);
				intent.putExtra("feed_to_task", true);
				intent.putExtra("feed_title", selectedFeed.feedMessage);
				intent.putExtra("feed_id", selectedFeed.id);
				if(selectedFeed.convId!=null && selectedFeed.convId.trim().length()>0)
					intent.putExtra("createTaskForProjectID", selectedFeed.convId);
				isActivityPerformed = true;
				startActivity(intent);
			}
			break;
		case 1: // Like
			Log.d("CompanyNewsScreen", selectedFeed.id);
			if (feedList.contains(selectedFeed)) {
				selectedFeed = (Feed) feedList
						.get(feedList.indexOf(selectedFeed));
				Log.d("NEW FEED FROM LIST", selectedFeed.id);
				// The context-menu like sends the reaction action "ALL", unlike the popup, which
				// sends a named reaction.
				RequestUtility.sendLikeFeedRequest(
						selectedFeed,
						(ICacheModifiedListener) _instance.get(),"ALL");
				buildFeedsList();
			}
			break;
		case 4: // delete
			// The button clicks of the confirmation dialog come back to this activity's onClick.
			UiUtility.getDialogBox((Activity) _instance.get(), (View.OnClickListener) _instance.get(),R.string.str_delete, R.string.delete_feed_comments_attachment_dialog_txt).show();
			break;
		case 6: // Copy link
			isActivityPerformed = true;
			if(Utility.copytext(selectedFeed.mLink, (Context) _instance.get()))
			{
				Message message = mHandler.obtainMessage(-1, 0, 0,
						getString(R.string.copy_to_clipboard));
				mHandler.sendMessage(message);
			}
			break;
		case 11: // Go to Task
	        	String feedAdditionalInfoUrl = selectedFeed.feedAdditionalInfoUrl;
	    		if (feedAdditionalInfoUrl != null && feedAdditionalInfoUrl.length() != 0) {
	             	// The task id sits between the last slash and the first question mark, so the
	             	// URL needs a '?' after that slash. For .../tasks/42?x=1 the id is 42. A task
	             	// already cached opens directly; otherwise it is fetched from the server.
	             	String s = feedAdditionalInfoUrl.substring(feedAdditionalInfoUrl.lastIndexOf("/")+1, feedAdditionalInfoUrl.indexOf("?"));
	             	if(TaskCache.master.contains(s)){
	             	Intent intent11 = new Intent((Context) _instance.get(), AdvancedTaskDetails.class);
	    				intent11.putExtra("feed_id", selectedFeed.id);	
	    				intent11.putExtra("task_id", ""+s);
	    				isActivityPerformed = true;
	    				startActivity(intent11);
	    				}
	        		else {
	            		RequestUtility.getAdvancedTaskRequest(s, (ICacheModifiedListener) _instance.get());
	    				}
	        	}
	       		break;
		case 12:
			// Go to Page
			String pageUrl = selectedFeed.feedAdditionalInfoUrl;
			if (pageUrl != null && pageUrl.length() != 0) {
				isActivityPerformed = true;
                Utility.launchRequestInBrowser((Activity) _instance.get(),pageUrl);
			}else{
				MAToast.makeText(this.getApplicationContext(),R.string.str_page_not_available, Toast.LENGTH_SHORT);
			}
			break;
    	case 10: // Open Post
    		if(null != selectedFeed) {
        		int itemCategory = selectedFeed.intCategory;
    			Intent intent10 = new Intent((Context) _instance.get(), itemCategory != 15 ? NewReaderPostDetailActivity.class : PageDetailActivity.class);

    			String url = "https://";
    			url = url + selectedFeed.detailsURL;
				url = selectedFeed.detailsURL == null ? selectedFeed.mLink : url;

    			intent10.putExtra("url", url);
    			intent10.putExtra("feed_id", selectedFeed.id);
    			IntentExtrasUtils.putSubstringExtra(url, url.lastIndexOf("/")+1, intent10, "id");
    			intent10.putExtra("projectID", selectedFeed.convId);
    			
    			intent10.putExtra("post_type", selectedFeed.category);
    			String companyNewsHeader = selectedFeed.companyNewsHeader;
    			if(companyNewsHeader == null)
    				companyNewsHeader = "";
    			intent10.putExtra("headertitle",companyNewsHeader);
    			intent10.putExtra("showHeaderBar", true);
    			intent10.putExtra("isFromLink", true);
    			isActivityPerformed = true;
    			startActivity(intent10);
    	        overridePendingTransition(R.anim.slide_in_to_top_fast, 0);
    		}
    		break;
		}
		Log.d("FeedsList", "onContextItemSelected() - end");
		// super always runs, so the base class also sees each item.
		return super.onContextItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case android.view.KeyEvent.KEYCODE_BACK:
			// Back closes an open or opening drawer first; only a second Back finishes the screen.
			int drawerState = mMenuDrawer.getDrawerState();
			// drawer open (8) or opening (4)
			if (drawerState == 8 || drawerState == 4)
			{
				mMenuDrawer.closeMenu();
				return true;
			}
			isActivityPerformed = true;
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			isActivityPerformed = true;
			finish();
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

    @Override
    protected void onPause() {
		super.onPause();
		PushService service = PushService.getPushService();
        if(service != null) {
	    	// The IM listener is cleared on pause, while the push notifier stays registered until
	    	// onStop.
	    	service.setGotIMListener(null);
        }
	}

    @Override
	protected void onStop() {
		super.onStop();
		PushService service = PushService.getPushService();
		if(service != null) {
			unRegisterFeedCountListener();
			service.unRegisterPushNotifier((IPushNotifier) _instance.get());
		}
	}

	@Override
	protected void onDestroy() {
		if (feedList != null) {
			// The feed count listener is cleared before the weak reference, so it no longer points
			// at this screen.
			registerFeedCountListener(null);
			if (_instance.get() == this)
				_instance.clear();
		}
		super.onDestroy();
	}

	@Override
	public void updateWhatsNewChats() {
		
	}

	@Override
	public void gotPush(HashMap pushMap) {
		Log.d("CompanyNewsScreen", "gotPush - begin -" + pushMap);
		if (pushMap != null && pushMap.size() > 0) {
			// Any push that carries a pushType resets the auto-login counter, whatever its type.
			// The value must be an Integer.
			if(pushMap.containsKey("pushType")) {
				Engage.autoLoginCounter = 0;
			int pushNumType = (Integer) pushMap.get("pushType");
				switch (pushNumType) {
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				// News-related push types post arg1 -129 with arg2 -129. Because that arg2 is not
				// 4, handleUI copies the cache into the list.
				case 8:
					if (pushMap.size() > 0) {
						Message message = mHandler.obtainMessage(2, -129, -129);
						mHandler.sendMessage(message);
					}
					updateNotificationList(pushNumType);
					break;
				default:
					break;
				}
			}
		}
		Log.d("CompanyNewsScreen", "gotPush - end -");
	}

	@Override
	public void updateCounts() {
		if(null != toolBar) {
			// The toolbar badge refresh runs on the handler as arg1 -133.
			Message message = mHandler.obtainMessage(2, -133, -133); 
			mHandler.sendMessage(message);
		}
	}

	@Override
	public void setFilterListActions(String currentTopic) {
		AlertDialog.Builder builder = new AlertDialog.Builder((Context) _instance.get());
		builder.setIcon(0);
		// The option order sets the positions: news is 0 and info is 1.
		String[] options = { ConfigurationCache.CompanyNewsLabelName, ConfigurationCache.CompanyInfoLabelName };
		final ArrayList<String> topicList = new ArrayList<>(Arrays.asList(options));
		// A topic that matches neither label gives -1, so no item is preselected and any choice
		// acts.
		final int selectedIndex = topicList.indexOf(currentTopic);
		builder.setSingleChoiceItems(options, selectedIndex, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Choosing the topic that is already current only closes the dialog.
				if(which != selectedIndex)
					handleListFilterActions(which);
        		dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alert.show();
	}

	@Override
	public void handleListFilterActions(String unselectedText) {

	}

	@Override
	public void handleListFilterActions(int selectedPos) {
		// Both choices start their screen and then finish this one; for any other position the
		// screen still finishes.
		isActivityPerformed = true;
		switch (selectedPos) {
			case 1:
				Intent intent11 = new Intent((Context) _instance.get(), CompanyInfoActivity.class);
				intent11.putExtra("from_side_navigation", true);
				startActivity(intent11);
				break;
			case 0:
				Intent intent =  new Intent((Context) _instance.get(), CompanyNewsScreen.class);
				startActivity(intent);
				break;
		}
		finish();
	}
	
	@Override
	public void startActivity(Intent intent) {
		boolean handledByLinkify = false;
		// links opened from inside the app are handled by the app itself
		if (TextUtils.equals(intent.getAction(), "android.intent.action.VIEW")) {
			String applicationId = intent.getStringExtra("com.android.browser.application_id");
			if (TextUtils.equals(getApplicationContext().getPackageName(), applicationId))
				handledByLinkify = new LinkifyWithMangoApps((Context) _instance.get(), intent).handleLinkifyText();
		}
		if (!handledByLinkify)
			super.startActivity(intent);
	}
	
	@Override
	public void handleUI(Message msg) {
		super.handleUI(msg);
		if (msg.what == 2) {
			// An error for the news list or a news push stops the spinner and rebuilds from the
			// current feedList without reading the cache.
			if (msg.arg2 == 4) {
				if (msg.arg1 == 324
						|| msg.arg1 == -129) {
					if(pulltoRefreshListView!=null)
						pulltoRefreshListView.setRefreshing(false);
					buildFeedsList();
				}
			} else {
				
				// A success for the news list, a news push or a stale notice copies the cache into
				// feedList through updateFeedList.
				if (msg.arg1 == 324
						|| msg.arg1 == -129) {
					updateFeedList(FeedsCache.companyNewsFeedsList);
				} else if (msg.arg1 == -133) {
					if (toolBar != null) {
						toolBar.setWhatsNewIcon((View.OnClickListener) _instance.get(), Cache.allUnreadNotifyCount, MAConversationCache.getInstance().convUnreadCount);
						if (bottomMenuAdapter != null)
							bottomMenuAdapter.notifyDataSetChanged();
					}
				}
			}
			// This switch runs after the branches above for every what 2 message, so type -133
			// reaches the toolbar code in both places.
			switch (msg.arg1) {
				case -133:
					if (toolBar != null) {
							toolBar.setWhatsNewIcon((View.OnClickListener) _instance.get(), Cache.allUnreadNotifyCount, MAConversationCache.getInstance().convUnreadCount);
						if (bottomMenuAdapter != null)
							bottomMenuAdapter.notifyDataSetChanged();
					}
					break;
				case 343:
					// For a failed acknowledge, a status of POST_ALREADY_ACKNOWLEDGED shows no
					// toast; any other non-empty message is shown.
					if (msg.arg2 == 4 && msg.obj != null) {
						HashMap<String, String> resMap = (HashMap<String, String>) msg.obj;
						String errMsg = resMap.get("message");
						String errStatus = resMap.get("status");
						if (errStatus != null
								&& errStatus.equalsIgnoreCase("POST_ALREADY_ACKNOWLEDGED")) {

						} else if (errMsg != null && !errMsg.isEmpty()) {
							MAToast.makeText((Context) _instance.get(), errMsg, Toast.LENGTH_SHORT);
						}
					}
					// Both success and failure of an acknowledge hide the toolbar loader that was
					// started in onClick.
					if (toolBar != null)
						toolBar.hideProgressLoaderInUI();
					buildFeedsList();
					break;
			}


		}
	}

	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {}

	@Override
	public void onLoadMore() {
		// The next page starts right after the items already held; 10 items give offset 10.
		feedOffset = feedList.size();
		requestFeeds();
	}

	@Override
	public void onSelectReaction(String reactionType, ReactionView.Emoticon emoticon) {
		// A temporary view carries the emoticon's action map as its tag, so sendReactionAction
		// reads it as if a popup action view had been tapped.
		View v = new View(((Context) _instance.get()));
		switch (reactionType) {
			case "Like":
				v.setTag(emoticon.getActionMap());
				sendReactionAction(v, "Like");
				break;
			// The popup's labels "Super\nLike" and "HaHa" are mapped to the action names SuperLike
			// and Haha.
			case "Super\nLike":
				v.setTag(emoticon.getActionMap());
				sendReactionAction(v, "SuperLike");
				break;
			case "HaHa":
				v.setTag(emoticon.getActionMap());
				sendReactionAction(v, "Haha");
				break;
			case "Yay":
				v.setTag(emoticon.getActionMap());
				sendReactionAction(v, "Yay");
				break;
			case "Wow":
				v.setTag(emoticon.getActionMap());
				sendReactionAction(v, "Wow");
				break;
			case "Sad":
				v.setTag(emoticon.getActionMap());
				sendReactionAction(v, "Sad");
				break;
		}
		reactionPopup.dismiss();
	}
}
