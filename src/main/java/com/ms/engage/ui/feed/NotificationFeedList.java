/*
 * Activity that shows the notifications feed on top of FeedsList and keeps its empty, progress,
 * reload and list views in step with the cached notification list. Once the service has started,
 * it builds the toolbar, binds FeedsCache.notifiationFeedsList and sends a notifications request.
 * The reply reaches cacheModified, which clears requestPending and posts a message to mHandler:
 * what 1 with arg2 3 on success or 4 on error. handleUI then rebuilds the list.
 * Cache.whatsnewFeedRequestResponse is shared across screens; while it is false the views show a
 * progress spinner instead of the empty-list state. A more-options popup offers mark all as read,
 * search and refresh.
 */
package com.ms.engage.ui.feed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.R;
import com.ms.engage.R;
import com.ms.engage.callback.IGCMCallbackListener;
import com.ms.engage.communication.PushService;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.ui.ProgressDialogHandler;
import com.ms.engage.ui.ShareScreen;
import com.ms.engage.utils.GreaterThanElevenHelper;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class NotificationFeedList extends FeedsList {

	/**
	 * True from the moment a notifications request is sent until cacheModified sees a reply. It
	 * stops sendRequest, sendOldFeedsRequest and unforced refreshFeeds from sending duplicates,
	 * and it drives the swipe-refresh spinner in setFeedsListState.
	 */
	private boolean requestPending = false;
    /**
     * Kept as a field so MoreOptionsItemClickListener can dismiss the popup that onClick created.
     */
    private PopupWindow morePopupWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d("NotificationFeedList", "onCreate() - begin" +FeedsCache.notifiationFeedsList+ Cache.whatsnewFeedRequestResponse);

		// Assigned before super.onCreate, so the base class setup already sees the
		// bottom-navigation setting.
		isMenuDrawerEnabled = BaseActivity.isBottomNavigationOn;
		super.onCreate(savedInstanceState);
		
		// Weak self reference that the rest of the class casts to listener, context, click
		// listener and activity when it registers callbacks.
		_instance = new WeakReference<Activity>(this);
		// Clearing the shared flag makes buildFeedsList show the progress spinner rather than an
		// empty message until this screen's own request is answered.
		if (PushService.isRunning) {
			Cache.whatsnewFeedRequestResponse = false;
		}
		
		Log.d("NotificationFeedList", "onCreate() - end");
	}

	@Override
	public void onServiceStartCompleted() {
		super.onServiceStartCompleted();
		// The toolbar must exist before customizeHeaderBar, which calls methods on headerBar. The
		// list is bound before the request is sent, so buildFeedsList works on the cached
		// notifications.
		Toolbar toolbar = (Toolbar) findViewById(R.id.headerBar);
		toolbar.setVisibility(View.VISIBLE);
		headerBar = new MAToolBar((AppCompatActivity) _instance.get(), toolbar);
		customizeHeaderBar();

		setFeedsList(FeedsCache.notifiationFeedsList);
		sendRequest();
		buildFeedsList(false);
	}

	@Override
	protected void customizeHeaderBar() {
		// Clearing the action views first means repeated calls (onStart also calls this) start
		// from an empty bar instead of adding buttons again.
		headerBar.removeAllActionViews();
		headerBar.setActivityName(getResources().getString(R.string.str_all_notifications),
				(AppCompatActivity) _instance.get(), true);
		// Clicks on the more button come back to this activity's onClick, which recognises the
		// button by its more_action tag.
		headerBar.setTextAwesomeButtonAction(R.drawable.more_action, R.string.far_fa_ellipsis_v,
				(View.OnClickListener) _instance.get());
		findViewById(R.id.compose_btn).setVisibility(View.VISIBLE);
	}

	/**
	 * Sends the first notifications request unless one is already pending.
	 */
	private void sendRequest() {
		if (!requestPending) {
			// With no reply yet, the footer is hidden while the first page loads.
			if (!Cache.whatsnewFeedRequestResponse) {
				findViewById(R.id.footer_layout).setVisibility(View.GONE);
			}
			RequestUtility.sendNotificationsFeedRequest(
					(ICacheModifiedListener) _instance.get(), getApplicationContext(), 0,
					"");
			requestPending = true;
		}
	}

	@Override
	protected void loadFeeds() {
		setFeedsList(FeedsCache.notifiationFeedsList);
		buildFeedsList(false);
		buildList(false);
	}

	@Override
	protected void refreshFeeds(boolean forcepull) {
		// forcepull skips the pending guard, so the refresh menu item always sends. The what-2
		// message with arg1 -130 makes handleUI switch to the loading layout before the request
		// goes out.
		if(!requestPending || forcepull){
			Message msg = mHandler.obtainMessage(2, -130, -130);
			mHandler.sendMessage(msg);

			RequestUtility.sendNotificationsFeedRequest(
					(ICacheModifiedListener) _instance.get(), getApplicationContext(), 0,
					"");
			requestPending = true;
		}
	}

	@Override
	protected void deleteDraftFeed() {
		// Deleting a draft here only rebuilds the visible list from the cache.
		buildFeedsList(false);
	}

	/**
	 * Sets which of list, empty label, spinner and reload link is visible for the cached
	 * notifications. withNetworkData true means the request failed or there is no network, so an
	 * empty list gets a click-to-reload link. Example: an empty list with no reply yet ends on the
	 * spinner; an empty list after an error, with true, ends on the empty label and the reload
	 * link.
	 */
	private void updateFeedListVisibility(boolean withNetworkData) {
		Log.d("NotificationFeedList", "filterFeedsByCategoryType() - BEGIN" +FeedsCache.notifiationFeedsList);
		findViewById(R.id.compose_btn).setVisibility(View.VISIBLE);

		if (FeedsCache.notifiationFeedsList == null
				|| (FeedsCache.notifiationFeedsList != null && FeedsCache.notifiationFeedsList.size() == 0 && feedRecyclerView != null)) {

			feedRecyclerView.setVisibility(View.GONE);

            String newMessage = getString(R.string.empty_feed_list_msg);
            ((TextView)findViewById(R.id.empty_list_label)).setText(newMessage);

			findViewById(R.id.empty_data_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.empty_list_label).setVisibility(View.VISIBLE);
			if (findViewById(R.id.click_to_reload).getVisibility() == View.VISIBLE) {
				findViewById(R.id.click_to_reload).setVisibility(View.GONE);
			}

			findViewById(R.id.progress_large).setVisibility(View.GONE);

    		// Before any reply, an empty list means still loading, so the empty message set above
    		// is replaced by the spinner.
    		if (!Cache.whatsnewFeedRequestResponse) {
    			if (findViewById(R.id.empty_data_layout).getVisibility() == View.VISIBLE) {
    				findViewById(R.id.empty_data_layout).setVisibility(View.GONE);
    			}
    			feedRecyclerView.setVisibility(View.GONE);
    			findViewById(R.id.empty_list_label).setVisibility(
    					View.GONE);
	    	    findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
    		}
		} else {
			findViewById(R.id.progress_large).setVisibility(View.GONE);
			if (findViewById(R.id.empty_data_layout).getVisibility() == View.VISIBLE) {
				findViewById(R.id.empty_list_label).setVisibility(View.GONE);
				findViewById(R.id.empty_data_layout).setVisibility(View.GONE);
			}
            if (mSwipeRefreshLayout != null && feedRecyclerView != null) {
                feedRecyclerView.setVisibility(View.VISIBLE);
                mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                // A non-empty cache is rebound and rendered through the base class, not this
                // class's override.
                setFeedsList(FeedsCache.notifiationFeedsList);
                super.buildFeedsList(false);
            }
		}

		// Second pass for an empty list: the reload link appears only when withNetworkData is true
		// and is hidden otherwise.
		if (null == FeedsCache.notifiationFeedsList || null != FeedsCache.notifiationFeedsList && FeedsCache.notifiationFeedsList.size() == 0) {
			if(withNetworkData) {
				findViewById(R.id.empty_data_layout).setVisibility(View.VISIBLE);
				findViewById(R.id.empty_list_label).setVisibility(View.VISIBLE);
				findViewById(R.id.click_to_reload).setVisibility(View.VISIBLE);
				mSwipeRefreshLayout.setVisibility(View.VISIBLE);
				findViewById(R.id.click_to_reload).setOnClickListener((View.OnClickListener) _instance.get());

	    		feedRecyclerView.setVisibility(View.GONE);
	    		findViewById(R.id.progress_large).setVisibility(View.GONE);
			} else{
				findViewById(R.id.click_to_reload).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Method to send request on GCM callback
	 */
	@Override
	public void onGCMReceived() {
		// A new push sends a first-page request unless an older-feeds request is running and a
		// request is pending. Example: both true skips the send. This path does not set
		// requestPending.
		if(!isOlderFeedsRequested || !requestPending) {
			RequestUtility.sendNotificationsFeedRequest(
					(ICacheModifiedListener) _instance.get(), getApplicationContext(), 0,
					"");
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Dropped here and registered again in onResume, so push callbacks reach this screen only
		// while it is in the foreground.
		Cache.gcmCallbackListener = null;
	}

	@Override
	protected void clearData() {

	}

	@Override
	protected void onDestroy() {
		Log.d("NotificationFeedList", "onDestroy() - begin" + this);

		super.onDestroy();
	}

	/**
	 * Reads the cached list directly, so callers rely on FeedsCache.notifiationFeedsList being
	 * non-null.
	 */
	private boolean isNotificationFeedsEmpty() {
		if (FeedsCache.notifiationFeedsList.isEmpty()) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public MResponse cacheModified(final MTransaction mTransaction) {
		Log.d("NotificationFeedList", "cacheModified() - begin");
		// The base class handles the transaction first. The pending and older-feeds flags are then
		// reset for every reply, handled or not, so that a new request can be sent.
		final MResponse mResponse = super.cacheModified(mTransaction);
		requestPending = false;
		isOlderFeedsRequested = false;
		Log.d("NotificationFeedList", "cacheModified() - response.isHandled "	+ mResponse.isHandled);
		if (!mResponse.isHandled) {
			// A failed request still counts as a reply: setting the flag lets the views leave the
			// spinner and show the empty or reload state. arg1 carries the request type and obj
			// carries the error text for a toast.
			if (mResponse.isError) {
				Cache.whatsnewFeedRequestResponse = true;
				Message msg = mHandler.obtainMessage(1, mTransaction.requestType, 4, mResponse.errorString);
				mHandler.sendMessage(msg);
			} else {
				Message msg = mHandler.obtainMessage(1, mTransaction.requestType, 3, mTransaction.mResponse.response);
				mHandler.sendMessage(msg);
			}
		}

		Log.d("NotificationFeedList", "cacheModified() - end");
		return mResponse;
	}

	@Override
	protected void sendOldFeedsRequest(int minID, String feedTypetoFetch) {
		// minID and the feed type select an older page. The pending flag is shared with the
		// first-page request, so only one of them can be in flight.
		if(!requestPending){

			RequestUtility.sendNotificationsFeedRequest((ICacheModifiedListener) _instance.get(), getApplicationContext(), minID,feedTypetoFetch);

			requestPending = true;
		}
	}

	@Override
	protected void buildFeedsList(boolean showReload) {

		Log.d("NotificationFeedList", "buildFeedsList() : Cache.whatsnewFeedRequestResponse " + Cache.whatsnewFeedRequestResponse + " FeedsCache.notifiationFeedsList.isEmpty() : " + FeedsCache.notifiationFeedsList.isEmpty());

		if (Cache.whatsnewFeedRequestResponse && isNotificationFeedsEmpty()) {
    		findViewById(R.id.progress_large).setVisibility(View.GONE);
    		findViewById(R.id.empty_list_label).setVisibility(View.VISIBLE);
            feedRecyclerView.setVisibility(View.GONE);
    		// Binding a new empty list gives the adapter nothing to render, while the cached list
    		// is left alone.
    		setFeedsList(new ArrayList<Feed>());
		}

		// Runs between the first and second checks, so the branches below override whatever it
		// set.
		updateFeedListVisibility(false);

		if (Cache.whatsnewFeedRequestResponse) {
    		if (!FeedsCache.notifiationFeedsList.isEmpty()) {
    			if (findViewById(R.id.empty_data_layout).getVisibility() == View.VISIBLE) {
    				findViewById(R.id.empty_data_layout).setVisibility(View.GONE);
    			}
    			feedRecyclerView.setVisibility(View.VISIBLE);
    			mSwipeRefreshLayout.setVisibility(View.VISIBLE);
    			findViewById(R.id.progress_large).setVisibility(View.GONE);

			}else if(!showReload){
    			if(isNotificationFeedsEmpty()){
    				findViewById(R.id.progress_large).setVisibility(View.GONE);
    				findViewById(R.id.empty_list_label).setVisibility(View.VISIBLE);
    				feedRecyclerView.setVisibility(View.GONE);
    				findViewById(R.id.empty_data_layout).setVisibility(View.VISIBLE);
    				mSwipeRefreshLayout.setVisibility(View.VISIBLE);
    			} else {
	    			if (findViewById(
	    					R.id.empty_data_layout).getVisibility() == View.VISIBLE) {
	    				findViewById(R.id.empty_data_layout).setVisibility(View.GONE);
	    			}
	    			feedRecyclerView.setVisibility(View.VISIBLE);
	    			mSwipeRefreshLayout.setVisibility(View.VISIBLE);
	    			findViewById(R.id.progress_large).setVisibility(View.GONE);
    			}
    		}else {
				findViewById(R.id.empty_data_layout).setVisibility(View.VISIBLE);
				findViewById(R.id.empty_list_label).setVisibility(View.VISIBLE);
				findViewById(R.id.click_to_reload).setVisibility(View.VISIBLE);
				findViewById(R.id.click_to_reload).setOnClickListener((View.OnClickListener) _instance.get());

				feedRecyclerView.setVisibility(View.GONE);
				mSwipeRefreshLayout.setVisibility(View.VISIBLE);
				findViewById(R.id.progress_large).setVisibility(View.GONE);
			}
		} else {
			if (findViewById(R.id.empty_data_layout).getVisibility() == View.VISIBLE) {
				findViewById(R.id.empty_data_layout).setVisibility(View.GONE);
			}
			if(feedRecyclerView != null) {
				feedRecyclerView.setVisibility(View.GONE);
				mSwipeRefreshLayout.setVisibility(View.GONE);
			}
			findViewById(R.id.empty_list_label).setVisibility(View.GONE);
			findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void buildList(boolean forceload) {

		Log.d("NotificationFeedList", "buildList() FeedsCache.notifiationFeedsList.isEmpty() " + FeedsCache.notifiationFeedsList.isEmpty());

		if (Cache.whatsnewFeedRequestResponse && isNotificationFeedsEmpty()) {
    		findViewById(R.id.progress_large).setVisibility(View.GONE);
    		findViewById(R.id.empty_list_label).setVisibility(View.VISIBLE);
    		findViewById(R.id.click_to_reload).setVisibility(View.GONE);
			((TextView)findViewById(R.id.empty_list_label)).setText(R.string.empty_feed_list_msg);
    		feedRecyclerView.setVisibility(View.GONE);
		} else {
			findViewById(R.id.progress_large).setVisibility(View.GONE);
			findViewById(R.id.empty_list_label).setVisibility(View.GONE);
			feedRecyclerView.setVisibility(View.VISIBLE);
			mSwipeRefreshLayout.setVisibility(View.VISIBLE);
		}

		// Empty with no reply yet: list and spinner are both hidden here, unlike buildFeedsList,
		// which shows the spinner.
		if (isNotificationFeedsEmpty()&& !Cache.whatsnewFeedRequestResponse) {
			feedRecyclerView.setVisibility(View.GONE);
    		findViewById(R.id.progress_large).setVisibility(View.GONE);
		} else if (isNotificationFeedsEmpty()) {
			findViewById(R.id.empty_data_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.empty_list_label).setVisibility(View.VISIBLE);
			findViewById(R.id.click_to_reload).setVisibility(View.GONE);
			if(forceload) {
				((TextView)findViewById(R.id.empty_list_label)).setText(R.string.empty_feed_list_msg);

				findViewById(R.id.click_to_reload).setVisibility(View.VISIBLE);
				findViewById(R.id.click_to_reload).setOnClickListener((View.OnClickListener) _instance.get());
			}
			feedRecyclerView.setVisibility(View.GONE);
			findViewById(R.id.progress_large).setVisibility(View.GONE);
		} else {
			feedRecyclerView.setVisibility(View.VISIBLE);
			mSwipeRefreshLayout.setVisibility(View.VISIBLE);
			findViewById(R.id.progress_large).setVisibility(View.GONE);
		}
        // Rebuilds the options menu; onPrepareOptionsMenu below returns true without changing
        // items.
        GreaterThanElevenHelper.invalidateOptionsMenu((Activity) _instance.get());

    }

	@Override
	public void handleUI(Message msg) {
		// what 1 comes from cacheModified: arg2 4 is an error and arg2 3 is success, with arg1
		// holding the request type.
		if (msg.what == 1) {
			if(msg.arg2 == 4){
                if(mSwipeRefreshLayout != null)
                    mSwipeRefreshLayout.setRefreshing(false);

                // The reload argument true followed by updateFeedListVisibility(true) leaves an
                // empty list showing the click-to-reload link after an error.
                buildFeedsList(true);
                headerBar.hideProgressLoaderInUI();
				updateFeedListVisibility(true);

                if (msg.obj != null && msg.obj instanceof String) {
                    // Concatenating with "" gives a String copy, and errors that are empty after
                    // trimming raise no toast.
                    String err = "" + ((String) msg.obj);
                    if (err.trim().length() > 0)
                        MAToast.makeText((Context) _instance.get(), err, Toast.LENGTH_SHORT);
                }
			}else if(msg.arg2 == 3){
				setFeedsList(FeedsCache.notifiationFeedsList);
				buildFeedsList(false);
                // For request type 341, footer text comes from the map in obj or, without one,
                // from feedsList, and the passcode screen is shown after the refresh task.
                if (msg.arg1 == 341) {
                    if (msg.obj != null) {
                        setFooterText((HashMap) msg.obj);
                    } else {
                        setFooterString(feedsList);
                    }

                }
				headerBar.hideProgressLoaderInUI();
                ProgressDialogHandler.dismiss((FragmentActivity) _instance.get(), "IMPLICIT_LOGGING");
                doPostRefreshTask();
				
				if(msg.arg1 == 341)
				 Utility.showSetPasscodeScreen((Context) _instance.get());
			}
		}else if(msg.what == 2){
			// what 2 messages: -130 is posted by refreshFeeds to show the loading state, -133 is
			// ignored, and any other value goes to the base class.
			switch (msg.arg1) {
			case -130:
				findViewById(R.id.compose_btn).setVisibility(View.VISIBLE);
				// If the reload link is showing, the empty layout is removed; the spinner appears
				// only when the cache is still empty, otherwise the existing list stays visible
				// while loading.
				if(findViewById(R.id.click_to_reload) != null && findViewById(R.id.click_to_reload).getVisibility()==View.VISIBLE){
					findViewById(R.id.empty_data_layout).setVisibility(View.GONE);
					if(FeedsCache.notifiationFeedsList != null && FeedsCache.notifiationFeedsList.isEmpty()) {
                        feedRecyclerView.setVisibility(View.GONE);
                        mSwipeRefreshLayout.setVisibility(View.GONE);
                        findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
                    }else{
                        feedRecyclerView.setVisibility(View.VISIBLE);
                        mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                    }
				}else if(!isNotificationFeedsEmpty()){
    				feedRecyclerView.setVisibility(View.VISIBLE);
    				mSwipeRefreshLayout.setVisibility(View.VISIBLE);
    	    		findViewById(R.id.progress_large).setVisibility(View.GONE);
				}else{
					feedRecyclerView.setVisibility(View.GONE);
					mSwipeRefreshLayout.setVisibility(View.GONE);
					findViewById(R.id.empty_data_layout).setVisibility(View.GONE);
					findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
				}
				break;
			case -133:
				break;
			default:
				super.handleUI(msg);
			}
		}
	}

    @Override
    protected void onStart() {
        super.onStart();
        customizeHeaderBar();

		// A request is sent on start only while this screen has no reply; sendRequest's own guard
		// still blocks duplicates.
		if(PushService.isRunning && !Cache.whatsnewFeedRequestResponse)
			sendRequest();

		buildFeedsList(false);
    }

	@Override
	public void onResume() {
		super.onResume();
		if (PushService.isRunning) {
			Cache.gcmCallbackListener = (IGCMCallbackListener) _instance.get();
			// Offline counts as having no network data, so an empty list offers the reload link
			// instead of waiting.
			if(Utility.isNetworkAvailable((Context) _instance.get()))
                updateFeedListVisibility(false);
			else
                updateFeedListVisibility(true);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back reports RESULT_CANCELED to the caller and marks the activity as performed before
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(Activity.RESULT_CANCELED);
			isActivityPerformed = true;
			return super.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home arrow is handled here; it finishes the screen.
		if (item.getItemId() != android.R.id.home) {
			return super.onOptionsItemSelected(item);
		}
		isActivityPerformed = true;
		finish();
		return true;
	}

    @Override
    public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.activity_title_logo || viewId == R.id.app_header_logo) {
			isActivityPerformed = true;
			finish();
		} else if (viewId == R.id.image_action_btn) {
			int tag = Utility.getViewTag(v);
			if (tag == R.drawable.more_action) {
				// The menu opens only once a reply exists. Mark all as read is offered only if at
				// least one feed in feedsList is unseen; for example, one unseen feed gives three
				// items, and none gives search and refresh only.
				if (Cache.whatsnewFeedRequestResponse) {
					int[] items;
					boolean unreadFeed = false;
					if(feedsList != null && !feedsList.isEmpty()) {
						for (Feed data : feedsList) {
							if (data.isUnseen) {
								unreadFeed = true;
								break;
							}
						}
					}

					if(unreadFeed){
						items = new int[]{R.string.str_mark_all_as_read, R.string.str_search, R.string.refresh_feed_menu};
					}else{
						items = new int[]{R.string.str_search, R.string.refresh_feed_menu};
					}

					morePopupWindow = UiUtility.showMoreOptionsAsPopup(items, (Context) _instance.get(),
							new MoreOptionsItemClickListener(), getString(R.string.str_mark_all_as_read));

					// Anchored at the top right, with the vertical offset set to half the header
					// height plus the arrow padding.
					morePopupWindow.showAtLocation((View) findViewById(R.id.image_action_btn), Gravity.TOP | Gravity.RIGHT, (int)getResources().getDimension(R.dimen.arrow_padding),
							(int) (getResources().getDimension(R.dimen.headerbar_height) / 2) + (int)getResources().getDimension(R.dimen.arrow_padding));
				}
			}

		}else if(viewId == R.id.compose_title || viewId == R.id.compose_image){
			String activityTitle = (String) v.getTag();
			String composeTitle = getString(R.string.str_write_a_post);
			// The view tag must be a String. Only the write-a-post title opens ShareScreen,
			// flagged as coming from notifications.
			if(activityTitle.equalsIgnoreCase(composeTitle)){
				Intent intent = new Intent((Context) _instance.get(), ShareScreen.class);
				intent.putExtra("FILTER_STRING", activityTitle);
				intent.putExtra("fromNotification", true);
				isActivityPerformed = true;
				startActivity(intent);
			}
		}else {
			super.onClick(v);
		}
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 210 is passed back to this screen's caller before finishing.
		if (resultCode == 210) {
			setResult(210);
			finish();
		}
	}

	@Override
	protected void setFeedsListState(){
		// While the reload link is visible the swipe spinner is left as it is; otherwise it
		// follows requestPending.
		if(mSwipeRefreshLayout != null && findViewById(R.id.click_to_reload) != null && findViewById(R.id.click_to_reload).getVisibility() != View.VISIBLE) {
			if(requestPending){
				mSwipeRefreshLayout.setRefreshing(true);
			}else {
				mSwipeRefreshLayout.setRefreshing(false);
			}
		}
	}

    @Override
    public void handleListFilterActions(int viewtag) {}

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Each popup row carries its string resource id as its tag, and that id picks the action.
     * Every action dismisses the popup first.
     */
    private class MoreOptionsItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

            int viewId = adapterView.getId();
            if (viewId == R.id.more_option_list) {
                final int feedActionId = (int) view.getTag();
				if (feedActionId == R.string.str_search) {
					morePopupWindow.dismiss();
					isActivityPerformed = true;
					onSearchRequested();
				} else if (feedActionId == R.string.refresh_feed_menu) {
					morePopupWindow.dismiss();
					headerBar.showProgressLoaderInUI();
					refreshFeeds(true);
				}else if (feedActionId == R.string.str_mark_all_as_read) {
					morePopupWindow.dismiss();
					headerBar.showProgressLoaderInUI();
					markAllNotificationAllAsRead();
				}
            }
        }
    }

	private void markAllNotificationAllAsRead() {
		// Marks every unseen feed in feedsList as seen locally, records it in
		// FeedsCache.unreadFeedsList, sends one mark-as-read request with comma-separated ids,
		// then rebuilds the list. Example: unseen ids 5 and 9 give feed_ids "5,9" and feed_size 2.
		ArrayList<String> unReadMessageIds = new ArrayList<String>();

		if (null == feedsList || (feedsList != null && feedsList.isEmpty())) {
			return;
		}

		String feed_ids = "";
		for (int i = 0; i < feedsList.size(); i++) {
			Feed feedData = feedsList.get(i);
			if (feedData.isUnseen) {
				String msgId = (feedData).feedId;
				feedData.isUnseen = false;

				unReadMessageIds.add(msgId);
				FeedsCache.unreadFeedsList.put("" + msgId, feedData);
				feed_ids = feed_ids + msgId + ",";
			}
		}

		// Drops the trailing comma. With no unseen feeds the string stays empty and the request is
		// still sent, with feed_size 0.
		if (feed_ids.length() != 0) {
			feed_ids = feed_ids.substring(0, feed_ids.length() - 1);
		}

		Hashtable<String, Object> extras = new Hashtable<String, Object>();
		extras.put("feed_size", unReadMessageIds.size());
		extras.put("from", 1);
		extras.put("isDirectMessage",false);
		extras.put("fromTab", "");

		RequestUtility.sendMarkFeedAsReadRequest((ICacheModifiedListener) _instance.get(),
				(Context) _instance.get(), feed_ids, extras);

        // The list is rebuilt at once from the local changes, without waiting for the server
        // reply.
        buildFeedsList(false);

	}
}
