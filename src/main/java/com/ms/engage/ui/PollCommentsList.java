/*
 * Shows a poll feed's comments in an expandable list, with one group per poll option, and scrolls
 * to the option given in the intent. loadFromIntent reads the feed and option ids, takes the feed
 * from FeedsCache and passes its comments to populateComments, which builds the map that
 * CommentsExpandableListAdapter displays. cacheModified, gotPush and UIStale post messages to
 * mHandler, and handleUI either rebuilds the list or shows a toast. Likes change the comment
 * locally first and are rolled back if the request fails.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.CacheIntentUtils;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.communication.LogUtils;
import com.ms.engage.communication.PushService;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.Transaction;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.LinkifyWithMangoApps;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Vector;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class PollCommentsList extends EngageBaseActivity implements AdapterView.OnItemClickListener, IPushNotifier {

	/**
	 * This is a weak reference to this activity, used wherever a Context, listener or activity is
	 * needed. onDestroy clears it.
	 */
	private WeakReference activityRef;
	/**
	 * Being static, this vector is shared by every instance. onItemClick reads it by position and
	 * showEmptyState clears it.
	 */
	private static final Vector comments = new Vector();
	private CommentsExpandableListAdapter adapter;
	private ExpandableListView commentsListView;
	private Feed feed;
	private String feedId;
	private MAToolBar toolbar;
	private String optionId;
	private Comment selectedComment;
	/**
	 * Holds the last error text from cacheModified or a push, which handleUI later shows as a
	 * toast.
	 */
	private String errorString;

	/**
	 * Hides the progress bar, search box and both lists, then shows the "option not voted" label
	 * in their place.
	 */
	private void showEmptyState() {
		comments.clear();
		findViewById(R.id.progress_large).setVisibility(View.GONE);
		findViewById(R.id.search_box_layout).setVisibility(View.GONE);
		findViewById(R.id.empty_list_label).setVisibility(View.VISIBLE);
		findViewById(R.id.colleagues_list_id).setVisibility(View.GONE);
		commentsListView.setVisibility(View.GONE);
		((TextView)findViewById(R.id.empty_list_label)).setText(R.string.str_option_not_voted);
	}

	/**
	 * Builds a map from each option's text to the comments that voted for it. Because options are
	 * keyed by text, two options with the same text share one group.
	 */
	private void populateComments(Vector comments) {
		try {
			if (comments != null && comments.size() > 0) {
				HashMap<String, Vector> data = new HashMap<>();
				findViewById(R.id.search_box_layout).setVisibility(View.GONE);
                boolean missOption = false;
				int    count       = feed.pollOptionsList.size();
                int selectedIndex = 0;
				// With four options and an empty first one, the first option is skipped
				if (count == 4 && ((String) feed.pollOptionsList.get(0)).isEmpty()) {
					// For example, with options ["", "A", "B", "C"], count becomes 3 and i runs
					// from 0 to 2 over options 1 to 3. An optionId of "2" then gives selectedIndex
					// 1.
					count = feed.pollOptionsList.size()-1;
					missOption = true;
				} else {
					count = feed.pollOptionsList.size();
				}
				boolean isNotFoundOptionID = false;
				for (int i = 0; i < count; i++) {
					if (missOption) {
						if (data.get(feed.pollOptionsList.get(i+1)) == null) {
							data.put((String) feed.pollOptionsList.get(i+1), new Vector());
						}
                        if (("" + (i+1)).equals(optionId)) {
                            selectedIndex = i;
                        }
					} else {
						if (data.get(feed.pollOptionsList.get(i)) == null) {
							data.put((String) feed.pollOptionsList.get(i), new Vector());
						}
                        if (("" + i).equals(optionId)) {
                            selectedIndex = i;
                        }
					}
					// Every comment is tested against every option, so a comment whose optionID
					// contains several option numbers is added to several groups.
					for (Object gvector : comments) {
						// A comment with no optionID marks the data as unusable. The activity
						// finishes after the loops.
						if (((Comment)gvector).optionID == null) {
							isNotFoundOptionID = true;
							break;
						}
                        if (missOption) {
                            if (((Comment) gvector).optionID.contains("" + (i + 1)))
                                data.get(feed.pollOptionsList.get(i + 1)).add((Comment) gvector);
                        } else {
                            if (((Comment) gvector).optionID.contains("" + i))
                                data.get(feed.pollOptionsList.get(i)).add((Comment) gvector);
                        }
					}
				}
				if (isNotFoundOptionID) {
					isActivityPerformed = true;
					finish();
				}
                // Every option gets an entry even when no comments match it, so the map is
                // non-empty whenever count is above zero.
                if (data.size() > 0) {
                    if (adapter != null)
                        adapter = null;
                    adapter = new CommentsExpandableListAdapter((Activity) activityRef.get(), (Context) activityRef.get(), (AdapterView.OnItemClickListener) activityRef.get(), R.layout.feed_comment_item,
                            data, mHandler);
                    adapter.setFeedId(feed.id);
                    commentsListView.setAdapter(adapter);
                    // Expands groups 0 to count−1 so that every option is shown open. Selection
                    // falls back to group 0 when optionId matches no option.
                    for (int i=0;i < count; i++) {
                        commentsListView.expandGroup(i);
                    }
                    commentsListView.setSelectedGroup(selectedIndex);
                } else {
                    showEmptyState();
                }
			} else {
				showEmptyState();
			}
		} catch (Exception e) {
			// Failures are only printed, and the list keeps whatever it showed before.
			e.printStackTrace();
		}
	}

	/**
	 * Finishes when there are no extras, when the feed is not cached, or when optionId is null or
	 * empty. If feedId itself is missing, nothing loads and the screen stays open.
	 */
	private void loadFromIntent() {
		Bundle bundle = getIntent().getExtras();
		if(null != bundle){
			feedId = bundle.getString("feedId");
			optionId    = bundle.getString("optionId");
			bundle.getString("percentage");
			if (feedId != null) {
				feed = FeedsCache.getInstance().getFeed(feedId);
				if (feed != null && optionId != null && !optionId.isEmpty()) {
					findViewById(R.id.empty_list_label).setVisibility(View.GONE);
					findViewById(R.id.progress_large).setVisibility(View.GONE);
					findViewById(R.id.compose_btn).setVisibility(View.GONE);
					populateComments(feed.comments);
					toolbar.setActivityName("",(AppCompatActivity)activityRef.get(), true);
				} else {
					isActivityPerformed = true;
					finish();
				}
			}
		} else {
			isActivityPerformed = true;
			finish();
		}
	}

	@Override
	public void UIStale(int var) {
		LogUtils.logMessage("UIStale: ", var, "PollCommentsList");
		// Only the value 8 is acted on. It posts what=1 with arg1=8 and arg2=3, and handleUI turns
		// that into a rebuild of the list.
		if (var == 8) {
			Message msg = mHandler.obtainMessage(1, var, 3);
			mHandler.sendMessage(msg);
		}

	}

	@Override
	public MResponse cacheModified(MTransaction requestType) {
		// The superclass handles the response first, and only responses it leaves unhandled are
		// processed here.
		MResponse resp = super.cacheModified(requestType);
	    int type = requestType.requestType;

	    if (!resp.isHandled) {
		    if(resp.isError){
		    	errorString = resp.errorString;
		    	Message msg;
		    	switch(type){
		    	// Type 123 is the like request queued by onItemClick. This branch undoes the
		    	// optimistic like and posts what=2, which rebuilds the list and shows the error.
		    	case 123:
		    		selectedComment.iLiked = false;
		    		selectedComment.likeCount --;
		    		msg = mHandler.obtainMessage(2, errorString);
		  	        mHandler.sendMessage(msg);
		    		break;
				case 9:{
					if(null!=errorString && errorString.trim().length()>0){
						msg = mHandler.obtainMessage(-1, 0, 0, (Object)errorString);
				        mHandler.sendMessage(msg);
					}
					break;
				}
		    	// Makes the send button clickable again and posts what=1 with arg1=8 and arg2=4,
		    	// which handleUI shows as an errorString toast. registerFlag is true whenever a
		    	// comment is selected.
		    	case 8:{
		    		findViewById(R.id.send_btn).setClickable(true);
		    		boolean isOptionId = false;
		    		try {
						if (selectedComment != null) {
							isOptionId = true;
						} else {
							isOptionId = false;
						}
					}catch (Throwable t){
						t.printStackTrace();
					}
		    		HashMap<String,Object> data = new HashMap<>();
		    		data.put("errString",errorString);
		    		data.put("registerFlag",isOptionId);

		    		msg = mHandler.obtainMessage(1, type, 4, data);
		  	        mHandler.sendMessage(msg);
		    		break;
		    	}
		    	}
		    } else {
		    	Message msg;
		    	switch(type){
				// On a non-error response, this branch reuses errorString saved from an earlier
				// error.
				case 9:{
					if(null!=errorString && errorString.trim().length()>0){
						msg = mHandler.obtainMessage(-1, 0, 0, (Object)errorString);
				        mHandler.sendMessage(msg);
					}
					break;
				}
		    	}
		    }
	    }
		return resp;
	}

	@Override
	public void gotPush(HashMap hmPush) {
        Log.d("PollCommentsList", "gotPush - begin -" + hmPush);
        if(null!=hmPush && hmPush.size()>0){
			if(hmPush.containsKey("code")) {
				String errorCode = (String) hmPush.get("code");
				// These error codes post what=2, which rebuilds the list and shows the push's text
				// as a toast.
				if (errorCode.equals("MSSUB_001") || errorCode.equals("MSSUB_002") || errorCode.equals("ERR_001") || errorCode.equals("ERR_002")) {
					errorString = (String)hmPush.get("text");
					Message msg = mHandler.obtainMessage(2, -138, -138, errorString);
					mHandler.sendMessage(msg);
				}
			}else if (hmPush.containsKey("pushType")) { // Normal push
				// The auto-login counter is reset whenever a normal push arrives.
				Engage.autoLoginCounter = 0;
				int pushType = (Integer)hmPush.get("pushType");
				// A type 2 push for the feed on screen closes this activity with result code 1023.
				if (pushType == 2) {
					String iFeedId = CacheIntentUtils.appendMapValue(hmPush, "feedId", new StringBuilder());
					if (feedId.equals(iFeedId)) {
						setResult(1023);
						finish();
					}
				}
			}
        }
        Log.d("PollCommentsList", "gotPush - end -");
	}

	@Override
	public void handleUI(Message msg) {
		Object dataStr = null;
		switch(msg.what){
        // Rebuilds the list only while the feed and the activity both exist. A String in obj is
        // toasted only when it is not blank.
        case 2: {
    		dataStr = msg.obj;
    		String err = null;
    		if(null!=dataStr && dataStr instanceof String){
    			err = (String) dataStr;
    		}
    		if (feed != null && activityRef.get() != null) {
            	populateComments(feed.comments);
    		}
    		if(null!=err && err.trim().length()>0){
    			MAToast.makeText((Context)activityRef.get(), err, Toast.LENGTH_SHORT);
    		}
        	break;
    	}
        case 1:{
        	// The arg pairs come from UIStale (8, 3), which rebuilds the list, and from
        	// cacheModified (8, 4), which shows errorString.
        	if(msg.arg1 == 8 && 3 == msg.arg2){
	        	if (feed != null) {
	                populateComments(feed.comments);
	           }
        	}else if(msg.arg1 == 8 && 4 == msg.arg2){
	        	if(null!=errorString && errorString.trim().length()>0){
        			MAToast.makeText((Context)activityRef.get(), errorString, Toast.LENGTH_SHORT);
        		}
        	}
        	break;
    	}
		}
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		// A tap on either logo closes the screen.
		if (id == R.id.activity_title_logo || id == R.id.app_header_logo) {
			isActivityPerformed = true;
			finish();
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityRef = new WeakReference(this);
        // The colleagues layout is reused here. Its flat list is hidden and only the expandable
        // list is used.
        super.setContentView(R.layout.colleagues_list_layout);
        ((ListView)findViewById(R.id.colleagues_list_id)).setVisibility(View.GONE);
        commentsListView = (ExpandableListView)findViewById(R.id.expandable_colleague_list);
        Toolbar toolbar = findViewById(R.id.headerBar);
        this.toolbar = new MAToolBar((AppCompatActivity) activityRef.get(), toolbar);
        commentsListView.setVisibility(View.VISIBLE);
        // Loads only if the push service is already running. onServiceStartCompleted rebuilds the
        // toolbar and loads the data as well.
        if (PushService.isRunning) {
            loadFromIntent();
        }
	}


	@Override
	protected void onDestroy() {
		activityRef.clear();
        super.onDestroy();
	}


	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		// The position indexes the static comments vector, not the grouped adapter data.
		selectedComment = (Comment)comments.get(position);
		if(v.getId() == R.id.comment_like_txt) {
			// A comment already liked is skipped, so each like is sent once. The POST is queued
			// with request type 123 before the comment is marked as liked and redrawn, and
			// cacheModified reverts this on failure.
			if(feed != null && feed.comments != null && comments.size() > 0 && !selectedComment.iLiked)
			{
				// The URL is JSON_GET_URL, then JSON_COMMENT_URL, then the comment id, then
				// JSON_LIKE_URL.
				String url = Constants.JSON_GET_URL+ Constants.JSON_COMMENT_URL + selectedComment.id +Constants.JSON_LIKE_URL;
				Transaction transaction = new Transaction(1, "POST", url, Utility.getCookie(), 123,
						new String[] {},Cache.responseHandler,(ICacheModifiedListener)activityRef.get(),null,1);
				TransactionQManager.getInstance().addRoRToQueue(transaction);

				selectedComment.iLiked = true;
				selectedComment.likeCount++;
				populateComments(feed.comments);
			}
		} else if (v.getId() == R.id.comment_edit_txt) {
			if (feed != null && feed.comments != null && feed.comments.size() > 0) {
				Comment comObject = selectedComment;
				String feedId = feed.id;
				// Opens ShareScreen to edit the comment, passing shareValue 218, the feed and
				// comment ids, and the comment's current text.
				Intent intent = new Intent((Context) activityRef.get(), ShareScreen.class);
				intent.putExtra("shareValue", 218);
				intent.putExtra("feedId", feedId);
				intent.putExtra("commentId", comObject.id);
				intent.putExtra("data", comObject.message);
				intent.putExtra("isComment", true);
				isActivityPerformed = true;
				startActivity(intent);
			}
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen and consumes the event, so the superclass never sees it.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			isActivityPerformed = true;
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		// Home closes the screen. Any other item returns false.
		case android.R.id.home:
			isActivityPerformed = true;
			finish();
			return true;
		}

		return false;
	}

	@Override
	public void onServiceStartCompleted() {
		super.onServiceStartCompleted();

		// The toolbar is rebuilt and data loaded only while the activity is still alive.
		if (UiUtility.isActivityAlive((Activity) activityRef.get())) {
			Toolbar toolbar = findViewById(R.id.headerBar);
			this.toolbar = new MAToolBar((AppCompatActivity) activityRef.get(), toolbar);
			loadFromIntent();
		}
	}


	@Override
	protected void onStart() {
		super.onStart();
		// Push notifications are registered only if the service is running now, but onStop
		// unregisters whenever a service instance exists.
		if (PushService.isRunning) {
            PushService servicecheck = PushService.getPushService();
            if (servicecheck != null) {

                servicecheck.registerPushNotifier((IPushNotifier) activityRef.get());

            }
        }
	}

	@Override
	protected void onStop() {
		super.onStop();
		PushService servicecheck = PushService.getPushService();
		if (servicecheck != null) {
			servicecheck.unRegisterPushNotifier((IPushNotifier) activityRef.get());
		}
	}

	@Override
	public void startActivity(Intent intent) {
		boolean handled = false;
		// VIEW intents that carry this app's package as the browser application id are offered to
		// LinkifyWithMangoApps first. The normal launch happens only if that class does not handle
		// them.
		if(TextUtils.equals(intent.getAction(), "android.intent.action.VIEW")) {
			String packageName = intent.getStringExtra("com.android.browser.application_id");
			if (TextUtils.equals(getApplicationContext().getPackageName(), packageName)) {
				handled = new LinkifyWithMangoApps((Context) activityRef.get(), intent).handleLinkifyText();
			}
		}
		if(!handled)
			super.startActivity(intent);
	}
}
