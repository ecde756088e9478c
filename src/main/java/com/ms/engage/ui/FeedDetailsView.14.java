package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.ms.engage.Engage;
import com.ms.engage.Layouts;
import com.ms.engage.ResourceIds;
import com.ms.engage.Strings;
import com.ms.engage.callback.PushListener;
import com.ms.engage.callback.UpdateListener;
import com.ms.engage.communication.PushService;
import com.ms.engage.model.Feed;
import com.ms.engage.model.FeedComment;
import com.ms.engage.model.LikeStore;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.PreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.ExternalLinkHandler;
import com.ms.engage.widget.MenuPopupWindow;
import com.ms.engage.widget.ToastMessage;
import com.ms.engage.widget.options.OptionListener;
import com.ms.engage.widget.piechart.PieChartListener;
import com.ms.engage.widget.reactions.ReactionView;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import com.ms.engage.widget.recycler.LoadMoreListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

@SuppressLint({"ResourceAsColor", "NewApi"})
public class FeedDetailsView extends BaseToolbarActivity implements View.OnClickListener,
		DialogInterface.OnCancelListener, View.OnFocusChangeListener,
		PushListener, UpdateListener,ExpandableListView.OnChildClickListener,
		SwipeRefreshLayout.OnRefreshListener, PieChartListener,
        LoadMoreListener, OptionListener, ReactionView.ReactionListener{

    private final static String TAG = FeedDetailsView.class.getSimpleName();
	private static String logTag = "FDV";
    public Feed feed=null;

    Bundle extras;

	private WeakReference<FeedDetailsView> activityRef;

    private String feedId;
	public boolean canReply = false;
	private boolean ideaAccessible;
	private boolean hasLoaded = false;
	private boolean fromLink;
	private boolean fromNotification;
	private boolean focusChart=false;
	private String fromTab="";

	private Dialog    secondaryDialog;
	private PopupWindow actionPopup;
	private Dialog    optionsDialog;
	private Dialog    categoryDialog;
	private MenuPopupWindow popupWindow;

	private CommentsAdapter commentAdapter;
    private EmptyRecyclerView commentsRecycler;

	private boolean canHide  = false;
	private boolean hasMore  = false;
	private boolean archived = false;
	private boolean isFromTask;
	View             rootView;
	private SwipeRefreshLayout swipeRefreshLayout;
	private int selectedIndex = -1;
	private FeedComment selectedComment;
	private String linkUrl;
	private String likeTargetId=null;
	private String category;
	private boolean isConversation;
    private boolean isAcknowledged=false;
	private boolean hasPendingRefresh =false;
	private boolean hasPendingUpdate =false;
	private boolean feedUpdated = false;
	private boolean hashtagsEnabled = false;
	private final ArrayList<Integer> positions = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		logTag = Utility.getLogTag(BaseActivity.contextRef.get(), TAG, "FDV");
		Log.d(logTag, "onCreate() - begin");
		if (BaseActivity.useBaseContentView) {
			super.setBaseContentView(Layouts.feed_details_layout);
		} else {
			setContentView(Layouts.feed_details_layout);
		}
		activityRef = new WeakReference<>(this);

		swipeRefreshLayout = findViewById(ResourceIds.feed_details_swipeRefreshLayout);
		swipeRefreshLayout.setOnRefreshListener(this);
		UiUtility.setRefreshColors(swipeRefreshLayout,activityRef.get());

		SharedPreferences preferences = PreferencesUtility.INSTANCE.getPreferences(activityRef.get());

		preferences.getBoolean("last_logged_in",true);
		
		Intent intent = getIntent();
		linkUrl = intent.getDataString();
        Log.d("FEED DETAILS", "_____________ link :" + linkUrl);
		extras = intent.getExtras();

		if (null != extras) {
			
			if (extras.get("feedId") != null) {
				// Concatenating with "" turns any boxed value stored under "feedId" into a String.
				feedId = "" + extras.get("feedId");
			}
			if (extras.containsKey("FROM_LINK"))
				fromLink = extras.getBoolean("FROM_LINK");
			// Read without a containsKey check, so a missing extra leaves fromNotification false.
			fromNotification = extras.getBoolean("FROM_NOTIFICATION");
			if (extras.containsKey("COMPANY_NEWS_SCREEN")) {
				hasLoaded = extras.getBoolean("COMPANY_NEWS_SCREEN");
			}
			if (extras.containsKey("focusComments")) {
				focusChart = extras.getBoolean("focusComments");
			}
			if (extras.containsKey("fromTab")) {
				fromTab = extras.getString("fromTab");
			}
			if (extras.containsKey("LINK_URL")) {
				// A LINK_URL extra replaces the URI read from the intent data above.
				linkUrl = extras.getString("LINK_URL");
			}
			if (extras.containsKey("from_task")) {
				isFromTask = extras.getBoolean("from_task");
			}
			if (extras.containsKey("fromReadOnlyDMView")) {
				canReply = extras.getBoolean("fromReadOnlyDMView");
			}

		} else {
			// finish() only schedules the close; the steps below still run, with feedId left null.
			exiting = true;
			finish();
		}
		ideaAccessible = Utility.getIdeaAccessLevel(activityRef.get()) == 1;
		String currentVersion = preferences.getString("mangoapps_current_version", "0.0");
		// String.compareTo is lexicographic and "> -1" means at least equal, so "12.93" turns on
		// both canHide and hasMore, "12.92" turns on only canHide, and the "0.0" default turns on
		// neither.
		canHide        = (currentVersion.compareTo("12.92") > -1);
		hasMore        = (currentVersion.compareTo("12.93") > -1); 
		hashtagsEnabled = Utility.isHashtagsEnabled(activityRef.get());

		Log.d(logTag, "onCreate() - " + feedId + " " + isConversation + " fromNotification - " + fromNotification);
		loadFeed();
		updateToolbar();
	}

	@Override
	protected void onDestroy() {
		Log.d(logTag, "onDestroy() - begin");

		SharedPreferences preferences = PreferencesUtility.INSTANCE.getPreferences(activityRef.get());
		SharedPreferences.Editor editor = preferences.edit();
		// commit() writes synchronously, so the flag is already false when this screen is gone.
		editor.putBoolean("in_details_view", false);
		editor.commit();

		// The shared LikeStore cache is emptied for every instance on destroy.
		LikeStore.cache.clear();
		commentsRecycler=null;
		rootView=null;
		if(commentAdapter!=null){
			commentAdapter=null;
		}
		super.onDestroy();
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			restoreLandingPage();
			releaseAttachments();
			exiting=true;

			// Comments are written back to LikeStore only if the feed changed during this visit.
			if(feedUpdated){
				if(feed!=null)
					LikeStore.saveComments(feed.comments);
			}
			finish();
		}
		else if (keyCode==KeyEvent.KEYCODE_MENU){
			if(feed!=null){
				showActionMenu();
			}
		}
		// The key is still passed to super after finish() has been called.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onLowMemory() {
		Log.d(logTag, "onLowMemory : BEGIN");
		Utility.freeMemory();
		super.onLowMemory();
		Log.d(logTag, "onLowMemory : END");
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			exiting=true;
			// Unlike the back key, this path also checks that feed.comments is not null before
			// saving.
			if(feedUpdated){
				if(feed!=null && null!=feed.comments)
					LikeStore.saveComments(feed.comments);
			}
			restoreLandingPage();
			releaseAttachments();
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) 
	{
		// super is called only for a non-null bundle.
		if (outState != null) {
			super.onSaveInstanceState(outState);
		}
	}

	@Override
	protected void onStart() 
	{
		Log.d(logTag, "onStart()");
		super.onStart();

		// The weak reference is rebuilt if it was cleared, because the listener registration below
		// casts its referent.
		if (activityRef == null || activityRef.get() == null) {
			activityRef = new WeakReference<>(this);
		}

		Utility.setCurrentFeedId(feedId);

		// Push and update listeners are added only while PushService is running and the feed is
		// not acknowledged. onStop removes them again.
		if (PushService.isRunning) {
			if (!isAcknowledged)
			{
				PushService shared = PushService.getInstance();
				if (shared != null) 
				{
					shared.addPushListener((PushListener) activityRef.get());
					shared.addUpdateListener((UpdateListener) activityRef.get());
					// This feed's notification is cancelled unless the screen was opened from that
					// notification.
					if(!fromNotification){
						LikeStore.cancelNotification((NotificationManager) getSystemService(NOTIFICATION_SERVICE),feedId);
					}
				}
				populateFeed();
				linkifyUrls();
			}
		}
		Log.d(logTag, "onStart() - end");
	}

	@Override
	protected void onStop() {
		Log.d(logTag, "onStop() - begin");
		PushService serviceProxy = PushService.getInstance();

		if (serviceProxy != null) {
			serviceProxy.removePushListener((PushListener) activityRef.get());
			serviceProxy.removeUpdateListener((UpdateListener) activityRef.get());
		}

		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		super.onStop();
		Log.d(logTag, "onStop() - end");
	}

	@Override
	protected void openLoginView(int identifier) {
		// The link URL and feed id are passed to LoginView so that it can come back to this feed
		// after login.
		Intent intent = new Intent(getApplicationContext(), LoginView.class);
		intent.putExtra("FROM_LINK", true);
		intent.putExtra("LINK_URL", linkUrl);
		intent.putExtra("ID_FROM_LINK", feedId);
		exiting = true;

		// The caller's identifier is used as the intent flags.
		intent.setFlags(identifier);

		startActivity(intent);
	}

	@Override
	public void refreshCommentList() {
		try {
			if (commentAdapter != null) {
				// Sent through the handler so that the list refresh is carried out by the handler
				// rather than by the caller.
				Message message = handler.obtainMessage(
						2, -132, -132);
				handler.sendMessage(message);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void startActivity(Intent intent) {
		boolean handled;
		// Only VIEW intents whose browser application id is this app's own package are
		// intercepted; link spans put that id on the intents they send, so these are links tapped
		// inside this screen's text.
		if (TextUtils.equals(intent.getAction(), "android.intent.action.VIEW")) {
			String applicationId = intent.getStringExtra("com.android.browser.application_id");
			if (TextUtils.equals(getApplicationContext().getPackageName(), applicationId)) {
				Uri data = intent.getData();
				// For feed type 11 the title is passed along with every TITLE_MARKER removed.
				if (feed != null && feed.feedType == 11) {
					intent.putExtra("title", feed.title.replace("" + Constants.TITLE_MARKER, ""));
				}
				// A missing data URI gives an empty string, so it never matches the feed URL.
				String url = data != null && data.toString() != null ? data.toString().trim() : "";
				// links other than the feed's own URL go through the in-app link handler
				handled = feed != null && !url.equalsIgnoreCase(feed.url.trim())
						? new ExternalLinkHandler(activityRef.get(), intent).handle() : true;
			} else {
				handled = false;
			}
		} else {
			handled = false;
		}
		if (!handled) {
			try {
				exiting = true;
				super.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Uri data = intent.getData();
				String url = null;
				if (data != null && data.toString() != null) {
					url = data.toString().trim();
				}
				if (url != null && !url.isEmpty()) {
					// no app can open the link, fall back to the in-app browser
					Intent webIntent = new Intent(activityRef.get(), BaseWebView.class);
					webIntent.putExtra("url", url);
					webIntent.putExtra("headertitle", "");
					webIntent.putExtra("showHeaderBar", true);
					webIntent.putExtra("fromFallBack", true);
					exiting = true;
					activityRef.get().startActivity(webIntent);
				} else {
					ToastMessage.show(activityRef.get(), getString(Strings.url_app_not_available), 0);
				}
			}
		}
	}

	// Extends ForegroundColorSpan rather than ClickableSpan, so the text is only coloured. Taps
	// reach onClick2 through SafeLinkMovementMethod and not through the stock link handling.
	public abstract class ClickableColorSpan extends ForegroundColorSpan {
		public ClickableColorSpan(int color) {
			super(color);
		}

		public abstract void onClick2(View widget);
	}

	public class ColorLinkSpan extends ClickableColorSpan {

		public ColorLinkSpan(int color) {
			super(color);
		}

		@Override
		public void onClick2(View widget) {
		}
	}

    // Lazily created shared instance with no locking, so it is used from the UI thread.
    public static class SafeLinkMovementMethod extends LinkMovementMethod {
		private static SafeLinkMovementMethod instance;

		public static SafeLinkMovementMethod getInstance() {
			if (instance == null) {
				instance = new SafeLinkMovementMethod();
			}
			return instance;
		}

		@Override
		public boolean onTouchEvent(TextView widget, Spannable buffer,
				MotionEvent event) {
			// Only DOWN and UP are handled; every other action returns false and leaves the event
			// unconsumed.
			int action = event.getAction();

			if (action == MotionEvent.ACTION_UP
					|| action == MotionEvent.ACTION_DOWN) {
				int x = (int) event.getX();
				int y = (int) event.getY();

				// The touch point is moved from view coordinates into layout coordinates. Padding
				// is removed and scroll is added, so a touch at y=40 with 8 padding and 100 scroll
				// lands on layout y=132.
				x -= widget.getTotalPaddingLeft();
				y -= widget.getTotalPaddingTop();

				x += widget.getScrollX();
				y += widget.getScrollY();

				Layout layout = widget.getLayout();
				int line = layout.getLineForVertical(y);
				int off = layout.getOffsetForHorizontal(line, x);

				// Only ClickableColorSpan is looked up. Other span types under the touch are not
				// dispatched here, because super is never called.
				ClickableColorSpan[] link = buffer.getSpans(off, off,
						ClickableColorSpan.class);

				if (link.length != 0) {
					// DOWN only highlights the span and UP fires onClick2, so a press that ends on
					// the same span triggers it.
					if (action == MotionEvent.ACTION_UP) {
						link[0].onClick2(widget);
					} else if (action == MotionEvent.ACTION_DOWN) {
						Selection.setSelection(buffer,
								buffer.getSpanStart(link[0]),
								buffer.getSpanEnd(link[0]));
					}
					return true;
				} else {
					Selection.removeSelection(buffer);
				}
			}
			return false;
		}
	}

	// With a comment set, this handles that comment's options. Without one, it handles feed
	// actions from actionPopup, split by whether the feed is a conversation.
	class CommentOptionListener implements
			AdapterView.OnItemClickListener {
		FeedComment item = null;

		CommentOptionListener(FeedComment comment) {
			item = comment;
		}

		CommentOptionListener() {
		}

		@Override
		public void onItemClick(final AdapterView<?> parent, final View view,
				final int position, long id) {
			int key;

			// Clicks from any list other than more_option_list are ignored.
			if (parent.getId() != ResourceIds.more_option_list)
				return;

			if (null != item) {
				// Each option row's tag holds the string resource id of its label, which is what
				// the branches compare against.
				key = (Integer) view.getTag();

				if (Utility.isNetworkAvailable(activityRef.get())) {
					if (key == Strings.str_downvote) {
						optionsDialog.dismiss();
						// The downvote is applied locally before the request is sent, and the list
						// is redrawn from feed.comments at once.
						item.isDownvoted = true;
						item.downvoteCount+=1;
						RequestUtility.downvoteComment(activityRef.get(),item.id, item);
						showComments(feed.comments);
					} else if (key == Strings.str_view_downvote) {
						optionsDialog.dismiss();
						showDownvoteMembers(selectedComment);
					} else if (key == Strings.str_upvote) {
						optionsDialog.dismiss();
						markFeedAsRead(selectedComment);
					} else if (key == Strings.str_view_upvotes) {
						optionsDialog.dismiss();
						showLikeMembers(selectedComment);
					}else if(key==Strings.str_delete_answer){
						optionsDialog.dismiss();
						showDeleteAnswerDialog(item);
					}else if(key==Strings.str_undo_answer){
						optionsDialog.dismiss();
						showUndoDialog(item);
					}else if(key==Strings.str_accept_answer){
						optionsDialog.dismiss();
						confirmAcceptAnswer(item);
					}

				} else {
					optionsDialog.dismiss();
				}
				return;
			}

			if (isConversation) {
				key = (Integer) view.getTag();
				if (key == Strings.copy_link_conv) {
					actionPopup.dismiss();
					copyContent();
				} else if (key == Strings.str_watch || key == Strings.str_unwatch) {
					actionPopup.dismiss();
					// category is set to "U" when the feed is not watched and to "N" when it is;
					// updateAcknowledgement then uses it.
					if(!feed.isWatched){
						category="U";
					}else{
						category="N";
					}
					updateAcknowledgement();
				} else if (key == Strings.str_delete) {
					actionPopup.dismiss();
					showDeleteDialog();
				}
				else if (key == Strings.add_colleagues_btn) {
					actionPopup.dismiss();
					openShareScreen();
				}
				else if (key == Strings.str_view_recipient_list) {
					actionPopup.dismiss();
					showRecipientList();
				} else if (key == Strings.str_edit) {
					actionPopup.dismiss();
					shareFeed();
				} else if (key == Strings.copy_feed_text) {
					actionPopup.dismiss();
					copyFeedText();
				} else if (key == Strings.str_dm_mute || key == Strings.str_dm_unmute) {
					actionPopup.dismiss();
					saveFeed();
				} else if (key == Strings.str_dm_archive_conversation) {
					actionPopup.dismiss();
					archived = true;
					openFeedMenu();
				} else if (key == Strings.str_dm_unarchive_conversation) {
					actionPopup.dismiss();
					archived = false;
					openFeedMenu();
				} else if (key == Strings.str_mark_as_unread) {
					actionPopup.dismiss();
					restoreFeedFromCache();
				}
			} else {
				key = (Integer) view.getTag();
				if (key == Strings.str_get_link) {
					actionPopup.dismiss();
					copyContent();
				} else if(key == Strings.str_add_a_task){
					actionPopup.dismiss();
					// Restricted users get a toast instead of the task screen.
					if(Engage.isRestrictedUser){
						ToastMessage.show(activityRef.get(),getString(Strings.not_authorized),0);
					}else{
						openTaskDetails();
					}
				} else if(key == Strings.view_task){
					actionPopup.dismiss();
					openTaskView();
				} else if (key == Strings.str_like) {
					actionPopup.dismiss();
					if(!feed.isLiked) {
						likeTargetId = feed.id;
						applyFeedAction(feed, "ALL");
						applyStatusVisibility(feed.contentType);
					}
				} else if (key == Strings.str_watch || key == Strings.unwatch ||
                        key == Strings.str_dm_unwatch_it) {
					actionPopup.dismiss();

					// Without hasMore (server before 12.93), watching goes through the category
					// dialog instead of a direct toggle.
					if (!hasMore) {
						showCategoryDialog();
						return;
					}

					if(!feed.isWatched){
						category="U";
					} else {
						category="N";
					}

					updateAcknowledgement();
				} else if (key == Strings.str_delete) {
					actionPopup.dismiss();
					showDeleteDialog();
				} else if(key==Strings.cancel_txt){
					actionPopup.dismiss();
				} else if (key == Strings.str_hide_feed){
					actionPopup.dismiss();
					processAndOpenFeed();
				} else if(key == Strings.str_visibility){
					actionPopup.dismiss();
					showUpdateVisibilityDialog();
				}
				else if (key == Strings.copy_feed_text) {
					actionPopup.dismiss();
					copyFeedText();
				} else if (key == Strings.str_edit) {
					actionPopup.dismiss();
					shareFeed();
				} else if (key == Strings.str_flag_this_feed) {
					actionPopup.dismiss();
					UiUtility.showFlagDialog(activityRef.get(), "1", feed.referenceId,activityRef.get(), feed.ownerId);
				} else if (key == Strings.str_mark_as_unread) {
					actionPopup.dismiss();
					openFeedItem();
				}
			}
		}
	}
}
