/*
 * A tracker screen built on the shared web view activity, showing a tracker or one of its records
 * in a WebView. It rewrites tracker web paths to their mobile forms before loading them. It
 * fetches the tracker model by trackerId when the cache lacks it and takes the reply in
 * cacheModified, which uses that model to build the more-options popup. That popup offers get
 * link, view activity, and watch or unwatch. It also keeps the swipe-to-refresh view disabled from
 * scroll, resume and refresh callbacks.
 */
package com.ms.engage.ui.trackers;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Base64;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.model.TrackerModel;
import com.ms.engage.ui.BaseWebView;
import com.ms.engage.ui.PostCommentListView;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

/** @noinspection unused*/
public class TrackerDetailsWebView extends BaseWebView {
	/**
	 * Weak reference to this activity, which is passed wherever a Context, ICacheModifiedListener
	 * or OnClickListener is needed.
	 */
	private WeakReference<AppCompatActivity> activityRef12;
	/**
	 * Cached tracker, or null until it is found in Cache.masterTracker; it decides whether the
	 * watch or unwatch option is offered.
	 */
	private TrackerModel trackerModel;

	public static void suspendSwipeView(TrackerDetailsWebView view) {
		view.mSwipeView.setEnabled(false);
	}

	public static void disableSwipeViewAtTop(TrackerDetailsWebView view) {
		if (view.mWebView.getScrollY() == 0) {
			view.mSwipeView.setEnabled(false);
		}
	}

	public static void disableSwipeView(TrackerDetailsWebView view) {
		view.mSwipeView.setEnabled(false);
	}

	@Override
	protected void canOpenScreenFromPendingIntent(Intent intent) {
		// Forwards every pending intent to openScreenFromPendingIntent with no extra checks.
		openScreenFromPendingIntent(intent);
	}

	@Override
	protected void handleGlobalComposeUI() {
		findViewById(R.id.compose_btn).setVisibility(View.GONE);
	}

	@Override
	protected void handleTrackerUrl(String event) {
		// A row link is left to the base class only when the page came from a share URL or a
		// tracker id is known; any other link is rewritten and loaded here.
		if(event.contains("?row_id=") && (originalUrl.contains("/tracker/share/") || isValidTrackerID())){
			super.handleTrackerUrl(event);
		}
		else{
            // Only the first matching path is rewritten, for example ".../tracker/share/x" becomes
            // ".../mobile/v2/trackers/share/x".
            if (event.contains("/tracker/share/")) {
                event = event.replace("/tracker/share/", "/mobile/v2/trackers/share/");
            }
			else if (event.contains("/user/v2/tracker/data")) {
                event = event.replace("/user/v2/tracker/data", "/mobile/v2/tracker/data");
            }
		    mWebView.loadUrl(event);
        }
	}

	@Override
	public void handleUI(Message msg) {
		switch (msg.what) {
		case 1:
			// With arg1 other than 135 there is no break, so control falls through to default and
			// the base class handles the message.
			if(msg.arg1 == 135){
				if(landingPage.equalsIgnoreCase("O")){
					updateHeaderBar(ConfigurationCache.DashboardLabel);
					updateMenuDrawer(true);
				}else{
					updateMenuDrawer(false);
				}
				break;
			}
		default:
			super.handleUI(msg);
			break;
		}
	}

	@Override
	protected void handlleTreeObserver() {
		// Each branch disables the swipe view: at the top-left corner it happens after a 1000 ms
		// delay, otherwise on the next post.
		mSwipeView.getViewTreeObserver().addOnScrollChangedListener(mOnScrollChangedListener = () -> {
			if((mWebView != null)) {
				if((mWebView.getScrollY() <= 0) && mWebView.getScrollX() == 0) {
					mSwipeView.postDelayed(()-> suspendSwipeView(TrackerDetailsWebView.this), 1000);
				}else{
					mSwipeView.post(()-> disableSwipeView(TrackerDetailsWebView.this));
				}
			}
		});
	}

	public boolean isValidTrackerID() {
		return trackerId!=null && !trackerId.isEmpty();
	}

	@Override
	protected void loadCacheSettings() {
		// The network is checked each time, so an offline open serves the WebView's cached pages
		// instead of failing to load.
		if(Utility.isNetworkAvailable(activityRef12.get())){
			mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		}else{
			// offline: use cached data only
			mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
		}
	}


	public void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, because overrides in this class read it and would see
		// null if they ran during base creation.
		activityRef12 = new WeakReference<>(this);
		super.onCreate(savedInstanceState);
		if(mWebView != null){
			mWebView.setPadding(0, 0, 0, 0);
		}
		if (trackerId != null && !trackerId.isEmpty()){
			trackerModel = (TrackerModel) Cache.masterTracker.get(trackerId);
			// The reply is handled in cacheModified, which reloads the model from
			// Cache.masterTracker for request type 578.
			if(trackerModel == null){
				RequestUtility.getTrackerDetails((ICacheModifiedListener) activityRef12.get(), trackerId);
			}
		}
		Utility.setApplicationLocale(activityRef12.get());
	}
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:

			// Home steps back through WebView history first and only closes the screen when there
			// is no earlier page.
			if(mWebView.canGoBack()){
				mWebView.goBack();
			}else{
				finishWebView();
			}

			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// After 500 ms, turns the swipe view off if the page is still scrolled to the top.
		mSwipeView.postDelayed(()-> disableSwipeViewAtTop(TrackerDetailsWebView.this), 500);
	}
	@Override
	public void onStop() {
		super.onStop();
		unRegisterFeedCountListener();

	}
	@Override
	protected void refreshWebView() {
		// Refreshes only a page that has loaded while the network is up; otherwise the spinner is
		// stopped so it does not keep turning.
		if(mWebView.getUrl()!=null && Utility.isNetworkAvailable(activityRef12.get())){
			if (trackerId != null && !trackerId.isEmpty()){
				RequestUtility.getTrackerDetails((ICacheModifiedListener) activityRef12.get(), trackerId);
			}
			mWebView.reload();
		}else{
			mSwipeView.setRefreshing(false);
		}
	}

	@Override
	protected void showMoreOptionPopup() {
		int[] moreOptions;
		if(trackerModel != null){
			// The option list depends on state: a loaded tracker adds watch or unwatch based on
			// isPinned, a record id adds view activity, and otherwise only get link is shown.
			moreOptions = new int[]{R.string.str_get_link, trackerModel.isPinned() ? R.string.str_dm_unwatch_it : R.string.str_watch};
		} else if(trackerEntryId != null && !trackerEntryId.isEmpty()){
			moreOptions = new int[]{R.string.str_get_link, R.string.str_view_activity};
		} else{
			moreOptions = new int[]{R.string.str_get_link};
		}
		moreOptionsPopup = UiUtility.showMoreOptionsAsPopup(moreOptions, activityRef12.get(), new MoreOptionClickListener(), getString(R.string.share_an_update));
		// Anchored at the top end of the action button, offset by arrow_padding across and by half
		// the header bar height plus arrow_padding down.
		moreOptionsPopup.showAtLocation((View) findViewById(R.id.image_action_btn), Gravity.TOP | Gravity.END,
				(int) getResources().getDimension(R.dimen.arrow_padding),
				(int) (getResources().getDimension(R.dimen.headerbar_height) / 2.0F) + (int) getResources().getDimension(R.dimen.arrow_padding));
	}

	private class MoreOptionClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if(parent.getId() == R.id.more_option_list){
				// The clicked row's tag holds the string resource id of its option, which is
				// compared against the ids offered in showMoreOptionPopup.
				Integer resId = (Integer) view.getTag();
				if(resId == R.string.str_get_link){
					String link = originalUrl;
					if(trackerId != null && !trackerId.isEmpty()){
						// The link encodes the tracker id in Base64 with no padding or line wrap;
						// for example "42" becomes "NDI". Without a tracker id the page's
						// originalUrl is copied instead.
						String url = "https://"+Engage.domain+"."+Engage.url+"/mlink/tracker/"+Base64.encodeToString(trackerId.getBytes(), Base64.NO_PADDING | Base64.NO_WRAP);
						link = url;
					}
					boolean copied = Utility.copytext(link, activityRef12.get());
					if(copied){
						MAToast.makeText(activityRef12.get(), getString(R.string.copy_to_clipboard), Toast.LENGTH_SHORT);
					}
					moreOptionsPopup.dismiss();
				} else if(resId == R.string.str_view_activity){
					openCommentList();
					moreOptionsPopup.dismiss();
				} else if(resId == R.string.str_watch){
					setTrackerPinned(true);
					moreOptionsPopup.dismiss();
				} else if(resId == R.string.str_dm_unwatch_it){
					setTrackerPinned(false);
					moreOptionsPopup.dismiss();
				}
			}
		}
	}

	private void openCommentList() {
		Intent showPostCommentListView = new Intent(activityRef12.get(), PostCommentListView.class);
		showPostCommentListView.putExtra("trackerEntryID", trackerEntryId);
		showPostCommentListView.putExtra("canComment", false);
		isActivityPerformed = true;
		startActivity(showPostCommentListView);
	}

	/**
	 * Only reached through the watch or unwatch options, which are shown only when trackerModel is
	 * non-null.
	 */
	private void setTrackerPinned(boolean isPinned) {
		if(isPinned){
			trackerModel.setPinned(true);
			// An empty pinned list is left unchanged, so the model is put at the front only when
			// the list already has entries.
			if(!Cache.pinnedTrackerList.isEmpty()){
				Cache.pinnedTrackerList.add(0, trackerModel);
			}
		} else{
			trackerModel.setPinned(false);
			Cache.pinnedTrackerList.remove(trackerModel);
		}
		RequestUtility.pinUnpinTracker((ICacheModifiedListener) activityRef12.get(), isPinned, trackerId);
		// RESULT_OK tells the calling screen that the pinned state changed.
		setResult(RESULT_OK);
	}

	@Override
	protected void updateHeaderBar(String headerLabel) {
		// headerLabel is not used: the title is blank, or the record label when a record id is
		// set, and the refresh and more buttons are added again with this activity as click
		// listener.
		headerBar.removeAllActionViews();
		headerBar.setActivityName("", activityRef12.get(), true);
		if(trackerEntryId != null && !trackerEntryId.isEmpty()){
			headerBar.setActivityName(getString(R.string.str_record), activityRef12.get(), true);
		}
		headerBar.setTextAwesomeButtonAction(R.drawable.ic_refresh_white, R.string.far_fa_redo_alt, (View.OnClickListener) activityRef12.get());
		headerBar.setTextAwesomeButtonAction(R.drawable.more_action, R.string.far_fa_ellipsis_v, (View.OnClickListener) activityRef12.get());

	}

	@Override
	public MResponse cacheModified(MTransaction mTransaction) {

		// Read before the base class processes the transaction; nothing below uses it.
		HashMap noOfUnreadComments = mTransaction.mResponse.response;

		MResponse mResponse = super.cacheModified(mTransaction);
		int requestType = mTransaction.requestType;
		if(!mResponse.isHandled){
			if(mResponse.isError){

				String errString = mResponse.errorString;
				// Errors the base class did not handle are posted as what 1 with arg1 and arg2 set
				// to 4 and the error text as the message object.
				Message msg = mHandler.obtainMessage(1, 4, 4, errString);
				mHandler.sendMessage(msg);

			}else{
				switch (requestType) {

				case 578:
					trackerModel = (TrackerModel) Cache.masterTracker.get(trackerId);
					break;
				}
			}
		}
		return mResponse;
	}
}
