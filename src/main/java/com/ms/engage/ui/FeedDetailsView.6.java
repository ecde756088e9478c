package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.AppConfig;
import com.ms.engage.Drawables;
import com.ms.engage.Engage;
import com.ms.engage.Ids;
import com.ms.engage.Layouts;
import com.ms.engage.Strings;
import com.ms.engage.Styles;
import com.ms.engage.callback.CacheCallback;
import com.ms.engage.callback.TransactionCallback;
import com.ms.engage.model.ConversationData;
import com.ms.engage.model.Feed;
import com.ms.engage.model.FeedComment;
import com.ms.engage.model.LikeMember;
import com.ms.engage.model.LikeStore;
import com.ms.engage.model.MemberCache;
import com.ms.engage.model.ModulePermission;
import com.ms.engage.model.ModuleSettings;
import com.ms.engage.model.NavigationState;
import com.ms.engage.model.PollFeedData;
import com.ms.engage.model.ProjectCache;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.PrefsHelper;
import com.ms.engage.utils.RequestHelper;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.DraweeHelper;
import com.ms.engage.widget.MentionMultiAutoCompleteTextView;
import com.ms.engage.widget.actions.ActionListener;
import com.ms.engage.widget.drawer.MenuDrawer;
import com.ms.engage.widget.piechart.PieChartCallback;
import com.ms.engage.widget.piechart.PieChartItem;
import com.ms.engage.widget.reactions.ReactionView;
import com.ms.engage.widget.recycler.RecyclerItemListener;

import ms.imfusion.comm.ICacheModifiedListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint({"ResourceAsColor", "NewApi"})
public class FeedDetailsView extends BaseActivity implements View.OnClickListener, DialogInterface.OnCancelListener,
		View.OnFocusChangeListener, TransactionCallback, CacheCallback
		, ExpandableListView.OnChildClickListener, SwipeRefreshLayout.OnRefreshListener, PieChartCallback,
		RecyclerItemListener, ActionListener, ReactionView.ReactionListener {

	private boolean isConversation;

	private CommentsAdapter commentAdapter;

	Bundle extras;
	private String feedId;
	public Feed feed;
	private MentionMultiAutoCompleteTextView commentInput;
	private MentionAdapter mentionAdapter;
	private Dialog progressDialog;
	private WeakReference<FeedDetailsView> activityRef;
	private boolean hasPendingRefresh = false;
	private boolean fromNotification;
	private RadioGroup radioGroup;
	private PieChartItem pieChart = null;
	private Dialog dialog;
	View rootView;

	private void showVoteDialog(String item, String text) {
		progressDialog = new AppCompatDialog(activityRef.get(), Styles.AppCompatAlertDialogStyle);
		String title = getString(Strings.str_submit_vote_title);
		progressDialog.setContentView(Layouts.edit_task_title_dialog);
		progressDialog.findViewById(Ids.task_edit_notes_view_id).setVisibility(View.GONE);
		progressDialog.findViewById(Ids.description).setVisibility(View.VISIBLE);
		progressDialog.findViewById(Ids.task_edit_title_view_id).setVisibility(View.VISIBLE);
		progressDialog.setTitle(title);
		final EditText editText = (EditText) progressDialog.findViewById(Ids.edit_task_title);
		editText.setHint(getString(Strings.str_submit_vote_hint));
		((TextView) progressDialog.findViewById(Ids.description))
				.setText(String.format(getString(Strings.str_vote_response_value), text));
		editText.setFocusable(true);
		progressDialog.getWindow()
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		Button ok = (Button) progressDialog.findViewById(Ids.edit_title_btn_ok);
		ok.setText(Strings.str_submit);
		Button cancel = (Button) progressDialog.findViewById(Ids.edit_title_btn_cancel);
		// The typed text goes to postComment as is, an empty string included, together with the
		// chosen poll item.
		ok.setOnClickListener(v -> {
			String s = editText.getText().toString();
			postComment(item, s, feed);
			InputMethodManager imm =
					(InputMethodManager) getSystemService(
							Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(editText
						.getWindowToken(), 0);
			}
			progressDialog.dismiss();
		});
		cancel.setOnClickListener(v -> {
			InputMethodManager imm =
					(InputMethodManager) getSystemService(
							Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(editText
						.getWindowToken(), 0);
			}
			// On cancel the poll selection is cleared, so no option stays checked for a vote that
			// was never sent.
			if (radioGroup != null) {
				radioGroup.clearCheck();
			}
			progressDialog.dismiss();
		});
		progressDialog.show();
	}

	/**
	 * Forwards a push notification payload to the handler, tagged with its push type.
	 *
	 * @param obj : object
	 */
	private void handlePushMessage(HashMap obj) {

		// A null or empty payload sends no message at all.
		if (obj != null && obj.size() > 0) {
			int pushType = -1;
			// The value must be an Integer; any other type under this key throws
			// ClassCastException here.
			if (obj.get("pushType") != null) {
				pushType = ((Integer) obj.get("pushType")).intValue();
			}

			// what is 2, arg1 is -129 and arg2 carries the push type, or -1 when the payload has
			// no "pushType" key; the whole payload rides along as obj.
			Message msg = handler.obtainMessage(2, -129, pushType, obj);
			handler.sendMessage(msg);
		}
	}

	private void restoreLandingPage() {
		// && binds tighter than ||, so fromNotification alone restores the saved landing page;
		// otherwise the intent must carry "from_menu_drawer". pendingFeed is cleared in every
		// case.
		if (fromNotification || getIntent() != null && getIntent().hasExtra("from_menu_drawer")) {
			SharedPreferences prefs = PrefsHelper.instance.getPreferences(activityRef.get());
			int index = prefs.getInt("landing_page_index", Constants.DEFAULT_LANDING_PAGE_INDEX);
			MenuDrawer.setSelectedIndex(index);
		}
		NavigationState.pendingFeed = null;
	}

	private void showDeleteDialog(FeedComment comment) {
		String str;
		// A parentId other than "-1" marks a reply, and this is tested first, so a reply gets the
		// reply wording whatever its commentType. A null parentId throws here.
		if (!comment.parentId.equals("-1")) {
			str = getString(Strings.delete_alert_are_you_sure_you) + " " + getString(Strings.reply).toLowerCase() + "?";
		} else if (comment.commentType == 1) {
			str = getString(Strings.delete_alert_are_you_sure_you) + " " + getString(Strings.str_one_answer).toLowerCase() + "?";
		} else {
			str = getString(Strings.delete_alert_are_you_sure_you) + " " + getString(Strings.comment).toLowerCase() + "?";
		}

		dialog = UiUtility.createConfirmDialog(activityRef.get(), activityRef.get(), getString(Strings.str_delete), str);
		dialog.setTitle(Strings.str_delete);
		// Both buttons carry the comment as their tag so the shared click handler can tell which
		// comment the answer refers to.
		dialog.findViewById(Ids.signout_yes_btn_id).setTag(comment);
		dialog.findViewById(Ids.signout_no_btn_id).setTag(comment);
		dialog.setCancelable(true);
		dialog.show();
	}

	private void showHeader(Feed feed2) {
		rootView.findViewById(Ids.feed_details_header_mainheader).setVisibility(View.VISIBLE);
		rootView.findViewById(Ids.innerlayout2_Separator).setVisibility(View.VISIBLE);
		((TextView) rootView.findViewById(Ids.row_comany_news_headline)).setText(feed2.headline);
	}

	private void setupCommentBox() {
		LinearLayout layout = (LinearLayout) findViewById(Ids.bottom_comment_layout);
		commentInput = (MentionMultiAutoCompleteTextView) layout.findViewById(Ids.write_Comment);
		layout.setVisibility(View.VISIBLE);
		commentInput.setText("");
		commentInput.requestFocus();
		commentInput.setComposeView(false);
		final ArrayList<LikeMember> list = new ArrayList<>();
		mentionAdapter = new MentionAdapter(this, list, Layouts.mention_item_layout,
				commentInput, activityRef.get(), commentInput.getClickListener());

		// For a feed whose project is cached, a restricted project turns off the all-members
		// mention. Without a cached project, only the "FAV" category (any case) turns it off, and
		// a null feed leaves it on.
		if (feed != null && ProjectCache.getProject(feed.projectId) != null) {
			ModulePermission modulePermissionObj = ProjectCache
					.getProject(feed.projectId);
			if (modulePermissionObj != null && modulePermissionObj.restricted) {
				mentionAdapter.setAllMembersEnabled(false);
			} else {
				mentionAdapter.setAllMembersEnabled(true);
			}
		} else if (feed == null || !feed.category.equalsIgnoreCase("FAV")) {
			mentionAdapter.setAllMembersEnabled(true);
		} else {
			mentionAdapter.setAllMembersEnabled(false);
		}
		// Poll feeds get no mention or hashtag suggestions; the flags are set before the adapter
		// is attached.
		if (feed != null && feed instanceof PollFeedData) {
			commentInput.showMentions = false;
			commentInput.showHashTags = false;
		}
		commentInput.setAdapter(mentionAdapter);

		// The keyboard opens on focus only while the input is visible.
		commentInput.setOnFocusChangeListener((v, hasFocus) -> {
			if (hasFocus) {
				if (commentInput.getVisibility() == View.VISIBLE) {
					showKeyboard();
				}
			}
		});
	}

	private void showUndoDialog(FeedComment response) {
		AlertDialog.Builder bg = new AlertDialog.Builder(activityRef.get(), Styles.AppCompatAlertDialogStyle);
		bg.setCancelable(true);
		bg.setTitle(Strings.str_undo);
		bg.setMessage(getString(Strings.undo_accept_ans_msg));
		bg.setNegativeButton(getString(Strings.cancel_txt), (dialog1, id) -> dialog1.dismiss());
		bg.setPositiveButton(Strings.str_undo_answer, (dialog12, id) -> {
			dialog12.dismiss();
			// The accepted flag is cleared locally and the list redrawn right away, without
			// waiting on the request's result.
			response.isAccepted = false;
			HashMap bundle = new HashMap();
			bundle.put("newanswer", response);
			// This local shadows the field so the lambdas below read the feed as it was when Undo
			// was tapped.
			Feed feed = this.feed;
			bundle.put("feed", feed);
			RequestHelper.sendRequest((ICacheModifiedListener) activityRef.get(), 322, response.id, bundle);
			response.spannedMessage = UiUtility.formatComment(response, response.message, response.mentionList);
			LikeStore.updateComments(feed.comments);
			refreshComments(feed.comments);
		});
		bg.show();
	}

	private void hideBookmarkIcon(Feed feed2) {
		findViewById(Ids.bookmark_category_img).setVisibility(View.GONE);
	}

	private void loadProfileImage() {
		String userid = feed.senderId;
		LikeMember likeMember = MemberCache.getMember(userid);
		LikeMember member = likeMember;
		SimpleDraweeView userImage = (SimpleDraweeView) findViewById(Ids.profile_img);
		DraweeHelper.setup(userImage);
		userImage.setOnClickListener(activityRef.get());
		String image;
		if (member != null) {
			userImage.setVisibility(View.VISIBLE);
			int avatarShape = Utility.getAvatarShape(activityRef.get());
			if (avatarShape == 2) {
				RoundingParams roundingParams = userImage.getHierarchy().getRoundingParams();
				if (roundingParams != null) {
					roundingParams.a(true);
					userImage.getHierarchy().setRoundingParams(roundingParams);
				}
			}

			if (feed.categoryType == 18) {
				userImage.getHierarchy().c(LikeStore.getNamePlaceholder(activityRef.get(), feed.senderName));
			} else {
				userImage.getHierarchy().c(LikeStore.getMemberPlaceholder(activityRef.get(), member));
			}

			Uri uri = Uri.EMPTY;
			// A sender image URL is used only when the member has no default image. Spaces become
			// %20, so "a b.png" becomes "a%20b.png". Otherwise Uri.EMPTY is set and the
			// placeholder shows.
			if (!member.hasDefaultImage && feed.senderImageUrl != null) {
				image = feed.senderImageUrl.replaceAll(" ", "%20");
				uri = Uri.parse(image);
			}

			userImage.setImageURI(uri);
			String presenceString = member.presence;
			TextView statusText = (TextView) findViewById(Ids.status_text_img);
			ImageView presence = (ImageView) findViewById(Ids.presence_bottom_imageview);
			// Presence shows only when the user's own saved presence isn't "Offline" (the default
			// when unset) and the member's presence is visible; otherwise both views are hidden.
			final String prefs = PrefsHelper.instance.getPreferences(activityRef.get()).getString("self_presence", "Offline");
			if (!prefs.equalsIgnoreCase("Offline")
					&& Utility.isPresenceVisible(member)) {
				statusText.setText(member.presence);
				statusText.setVisibility(View.GONE);
				presence.setImageResource(UiUtility.getPresenceIcon(member));
				// A mobile presence swaps in the on-mobile icon and also updates presenceStatus on
				// the cached member object.
				if ((presenceString.length() != 0 && presenceString.equalsIgnoreCase("On mobile"))
						|| presenceString.equalsIgnoreCase("Online on mobile")) {
					presence.setImageResource(Drawables.onmobile_bullet);
					member.presenceStatus = 3;
				}
			} else {
				statusText.setVisibility(View.GONE);
				presence.setVisibility(View.GONE);
			}
		} else if (feed.senderImageUrl != null && feed.senderImageUrl.length() > 0) {
			userImage.setVisibility(View.VISIBLE);
			member = new LikeMember(userid, feed.senderName);
			member.presenceStatus = 1;
			member.presence = "";
			member.title = "";
			member.imageUrl = feed.senderImageUrl;
			member.imageId = null;
			MemberCache.addMember(member);
			boolean imageExists = Utility.isDefaultImage(
					member.imageUrl);
			member.hasDefaultImage = imageExists;

			int avatarShape = Utility.getAvatarShape(activityRef.get());
			if (avatarShape == 2) {
				RoundingParams roundingParams = userImage.getHierarchy().getRoundingParams();
				if (roundingParams != null) {
					roundingParams.a(true);
					userImage.getHierarchy().setRoundingParams(roundingParams);
				}
			}
			userImage.getHierarchy().c(LikeStore.getNamePlaceholder(activityRef.get(), feed.senderName));

			Uri uri = Uri.EMPTY;
			if (!member.hasDefaultImage && feed.senderImageUrl != null) {
				image = feed.senderImageUrl.replaceAll(" ", "%20");
				uri = Uri.parse(image);
			}
			userImage.setImageURI(uri);
		}
	}

	private void openLikeMembers(FeedComment response) {
		// likedMembers is a shared static list, so it is emptied before the list screen opens to
		// keep entries from an earlier comment out.
		LikeStore.likedMembers.clear();
		Intent intent = new Intent(activityRef.get(), LikeMembersListView.class);
		intent.putExtra("commentId", response.id);
		intent.putExtra("feedId", feedId);
		intent.putExtra("from", Strings.str_downvote);
		launchingActivity = true;
		startActivity(intent);
	}

	private void updateReactions(boolean isNews) {
		// Conversations read ConversationData's tab and everything else reads Engage's; only the
		// "NTO" tab, in any case, updates news reactions.
		if ((isConversation ? ConversationData.currentFeedTab : Engage.currentFeedTab)
				.equalsIgnoreCase("NTO")) {
			commentAdapter.updateNewsReactions(isNews);
		} else {
			commentAdapter.updateFeedReactions(isNews);
		}
	}

	private void openTaskDetails() {
		if (feed != null) {
			// Without account type 1 or the tasks module this does nothing. The project ID is
			// passed only when it is not blank.
			if (AppConfig.getAccountType() == 1
					|| ModuleSettings.tasksEnabled) {
				Intent intent = new Intent(activityRef.get(), AdvancedTaskDetails.class);
				intent.putExtra("feed_to_task", true);
				intent.putExtra("feed_title", feed.title);
				intent.putExtra("feed_id", feed.id);
				if (feed.projectId != null && feed.projectId.trim().length() > 0) {
					intent.putExtra("createTaskForProjectID", feed.projectId);
				}
				launchingActivity = true;
				startActivity(intent);
			}
		}
	}
}
