/*
 * Static helpers shared by many screens. They build the HTML strings that feed headers, comment
 * titles and wall titles are rendered from, map presence values, access actions, emoji file names
 * and bookmark categories to drawables, colours and labels, and create the app's dialogs, popups
 * and option menus. The text builders escape ids and names through htmlText and nest them in font,
 * b and a tags. Several helpers read shared static state: BaseActivity.baseIntsance supplies a
 * Context for localized words, with English text used when it is absent, the caches supply names
 * and the mention table, and Engage holds the signed-in user's id and full name. Two static
 * counters cycle through the colour tables for every caller, and the rename and flag dialogs show
 * a progress dialog before sending their request through RequestUtility.
 */
package com.ms.engage.utils;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.util.Base64;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chinalwb.are.Util;
import com.facebook.drawee.drawable.RoundedColorDrawable;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.ms.engage.Cache.AdvancedDocument;
import com.ms.engage.Cache.AppMessage;
import com.ms.engage.Cache.Attachment;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.DirectMessage;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Post;
import com.ms.engage.Cache.PostPageBaseModel;
import com.ms.engage.Cache.Project;
import com.ms.engage.Cache.TaskCache;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.communication.PushService;
import com.ms.engage.datetimepicker.DialogClickListener;
import com.ms.engage.mentions.MentionSpan;
import com.ms.engage.mentions.MentionsEditable;
import com.ms.engage.model.CompanyInfoModel;
import com.ms.engage.model.CoreValue;
import com.ms.engage.model.HashtagModel;
import com.ms.engage.model.MAMenuItem;
import com.ms.engage.model.NoteModel;
import com.ms.engage.model.UserMentionModel;
import com.ms.engage.ui.ActionClickListener2;
import com.ms.engage.ui.AssociateLocationView;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.ui.BaseWebView;
import com.ms.engage.ui.ColleagueProfileView;
import com.ms.engage.ui.CompanyInfoActivity;
import com.ms.engage.ui.CoreValueClickListener;
import com.ms.engage.ui.DirectMessagesListView;
import com.ms.engage.ui.DocumentCommentListView;
import com.ms.engage.ui.FlowLayout;
import com.ms.engage.ui.MAChatListView;
import com.ms.engage.ui.MoreOptionsAdapter;
import com.ms.engage.ui.MultiActionClickListener6;
import com.ms.engage.ui.PostCommentListView;
import com.ms.engage.ui.PostListView;
import com.ms.engage.ui.ProgressDialogHandler;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.ui.feed.DocsOptionClickListener;
import com.ms.engage.ui.feed.FeedsList;
import com.ms.engage.ui.feed.team.ProjectWallScreen;
import com.ms.engage.ui.learns.CourseDetailsActivity;
import com.ms.engage.ui.learns.LMSActivity;
import com.ms.engage.ui.story.ShareStoriesActivity;
import com.ms.engage.ui.trackers.TrackerDetailsWebView;
import com.ms.engage.ui.trackers.TrackersListView;
import com.ms.engage.widget.CustomURLSpan;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.RelativePopupWindow;
import com.ms.engage.widget.URLSpanNoUnderline;
import com.ms.engage.widget.menudrawer.ColorDrawable;
import com.ms.engage.widget.reactions.ReactionView;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import com.ms.engage.widget.recycler.IndexFastScrollRecyclerView;
import com.ms.engage.widget.recycler.SimpleDividerItemDecoration;
import com.ms.engage.widget.shared.CustomTabActivityHelper;
import com.ms.engage.widget.shared.CustomTabsBroadcastReceiver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.model.MModel;
import ms.imfusion.model.MUser;

/**
 * Only static members and one nested callback interface, so nothing here is tied to one screen;
 * the two colour counters are the only mutable state and are shared by every caller in the
 * process.
 */
public class UiUtility {

	/**
	 * Action codes stored on the MAMenuItem entries built by the first getBottomMenus, so the code
	 * that handles a tapped menu item can tell the actions apart by number rather than by its
	 * translated title.
	 */
	public static final int PIN_IT = 102 ;
	public static final int COPY_LINK = 101;
	public static final int SUB_WIKI = 103 ;
	public static final int RENAME = 105 ;
	public static final int DUPLICATE = 106 ;
	public static final int MOVE = 107 ;
	public static final int DELETE = 108 ;
	public static final int DELETE_DRAFT = 109 ;

	/**
	 * Ten colour resource ids that getNextColor hands out in a repeating cycle, one per call.
	 */
	private static final int[] backgroundColors = new int[]{R.color.bg_color1,R.color.bg_color2,R.color.bg_color3,R.color.bg_color4,R.color.bg_color5,R.color.bg_color6,R.color.bg_color7,R.color.bg_color8,R.color.bg_color9,R.color.bg_color10};

	/**
	 * Fourteen colour resource ids read by getCompanyInfoColorNew with no bounds check, so an
	 * index outside 0 to 13 throws ArrayIndexOutOfBoundsException.
	 */
	private static final int[] companyInfoColorsNew = new int[]{R.color.c1n,R.color.c2n,R.color.c3n,R.color.c4n,R.color.c5n,R.color.c6n,R.color.c7n
		,R.color.c8n,R.color.c9n,R.color.c10n,R.color.c11n,R.color.c12n,R.color.c13n,R.color.c14n};
	/**
	 * Fourteen entries whose last two repeat c1 and c8; getNextCompanyPageColor returns indexes
	 * into this table and getCompanyInfoColor reads it by index without a bounds check.
	 */
	private static final int[] companyInfoColors = new int[]{R.color.c1,R.color.c2,R.color.c3,R.color.c4,R.color.c5,R.color.c6,R.color.c7,R.color.c8,R.color.c9,R.color.c10,R.color.c11,R.color.c12,
		R.color.c1,R.color.c8};

	/**
	 * Starts at -1 so the very first getNextCompanyPageColor call returns 0; being static, the
	 * position carries over from one screen to the next.
	 */
	private static int companyPageColorIndex = -1;
	/**
	 * Index of the next backgroundColors entry to hand out; getNextColor resets it to 0 once it
	 * passes the end of the table.
	 */
	private static int colorIndex = 0;

	/**
	 * Only turns the fast-scroll index bar off; no letters are supplied to the view here.
	 */
	public static void addAlphabetIndexToRecycler(final IndexFastScrollRecyclerView recyclerView) {
		recyclerView.setIndexBarVisibility(false);
	}

	/**
	 * Stores a new UserMentionModel in the shared Cache.userMentionTags map, keyed by the literal
	 * mention text. A later call with the same key replaces the earlier model; processMentionTags
	 * avoids that by checking the key before calling in.
	 */
	public static void addMentionToTable(String mentionString,
			String mentionName, String id, boolean isTeam) {
		UserMentionModel model = new UserMentionModel(id, mentionName, isTeam);
		Cache.userMentionTags.put(mentionString, model);
	}

	public static String changeScreenShareUrlToJoinButton(Context context, String feedMessageHeader, boolean joinTextOnly)
	{
		StringBuffer sb = new StringBuffer();
		// Matches http or https followed by every character up to the next whitespace, so
		// punctuation stuck to the end of a link, such as a full stop, counts as part of the URL.
		Pattern p = Pattern.compile("(https?:\\/\\/[^\\s]+)");
		Matcher m = p.matcher(feedMessageHeader);
		while (m.find())
		{
			String mentionString = m.group(0);
			// Only URLs whose path contains /ss/ or /vc/ are converted; the check is a plain
			// substring test anywhere in the matched text.
			if((mentionString.contains("/ss/") || mentionString.contains("/vc/")))
			{
				if(joinTextOnly)
					m.appendReplacement(sb, context.getString(R.string.str_join_session));
				else
					m.appendReplacement(sb, Matcher.quoteReplacement("<br><br><small>\u2004\u2004<a href='"+mentionString+"'>"+context.getString(R.string.str_join_session)+"</a></small>\u2004\u2004<br><br>"));
			}
			else
			{
				// Other URLs are put back unchanged; quoteReplacement is needed because
				// appendReplacement treats $ and backslash in the replacement as group references
				// and escapes.
				m.appendReplacement(sb, Matcher.quoteReplacement(mentionString));
			}
		}
		// Copies the text after the last match; without it everything following the final URL
		// would be lost.
		m.appendTail(sb);
		return sb.toString();
	}

	/**
	 * Validates a comma-separated list of poll choices and returns the empty string when it is
	 * acceptable, otherwise a localized error message. Traces: "a,b" gives "", "a" gives the
	 * minimum-choice error, "a,,b" gives the invalid-choices error because the middle part is
	 * empty, and "a,b," splits into only two parts since split drops trailing empty strings, so it
	 * is caught by the endsWith test below instead.
	 */
	public static String checkCustomChoiceValidity(String customChoice, Activity baseActivity)
	{
		String[] choicesString = customChoice.split(",");
		if(choicesString == null || choicesString.length == 0)
		{
			return baseActivity.getString(R.string.str_choices_error);
		}
		else if(choicesString.length<2 || choicesString.length>10)
		{
			return baseActivity.getString(R.string.str_min_choice_error);
		}
		else
		{
			// Needed because split keeps a leading empty part but drops trailing ones, so a
			// trailing comma would otherwise pass unnoticed.
			if(customChoice.startsWith(",") || customChoice.endsWith(","))
			{
				return baseActivity.getString(R.string.str_invalid_choices);
			}
			else
			{
				int len = choicesString.length;
				// Checks each part in order and returns on the first failure, so an empty part
				// reports invalid choices even if a later part is too long.
				for (int i = 0; i < len; i++) {
					if(choicesString[i] == null)
					{
						return baseActivity.getString(R.string.str_invalid_choices);
					}
					else if(choicesString[i].isEmpty())
					{
						return baseActivity.getString(R.string.str_invalid_choices);
					}
					else if(choicesString[i].length() > 100)
					{
						return baseActivity.getString(R.string.str_max_char_poll_choice_warn);
					}
				}
			}
		}
		return "";
	}

	/**
	 * Stops the inline media player of the current base activity and clears its URL; does nothing
	 * when there is no base activity reference or that activity has no player.
	 */
	public static void cleanUpMediaInline(){
		if(BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get().releasePlayer != null){
			BaseActivity.baseIntsance.get().releasePlayer.cleanUpPlayer();
			BaseActivity.baseIntsance.get().releasePlayer.cleanUpURL();
		}
	}

	/**
	 * Drops cached image objects from every colleague, team and feed entry on a new background
	 * thread, so those images can be garbage-collected unless something else still holds them. The
	 * call returns at once; the caches are walked while other code may be reading them.
	 */
	public static void clearData() {
		Thread thread = new Thread() {
			@Override
			public void run() {

				// Runs at background priority so the sweep competes less with the UI thread for
				// the CPU.
				android.os.Process
						.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

				Iterator<Map.Entry<String, EngageUser>> masterIte = MAColleaguesCache.master.entrySet().iterator();
				Map.Entry<String, EngageUser> userEntry;
				EngageUser value;
				while (masterIte.hasNext()) {
					userEntry = masterIte.next();
					value = userEntry.getValue();
					// Map entries with a null value are skipped rather than dereferenced.
					if (value == null) continue;
					value.profileImage = null;
					value.badgeImage = null;
					value.badges = null;
				}

				Iterator<Map.Entry<String, Project>> groupIte = MATeamsCache.master.entrySet().iterator();
				Map.Entry<String, Project> projectEntry;
				Project group;
				while (groupIte.hasNext()) {
					projectEntry = groupIte.next();
					group = projectEntry.getValue();
					if (group == null) continue;
					group.profileImage = null;
				}

				// Feeds come from FeedsCache.getMasterFeedsList rather than a public master field,
				// but are cleared the same way: only the activity image is dropped.
				Iterator<Map.Entry<String, Feed>> feedsIte = FeedsCache.getMasterFeedsList().entrySet().iterator();
				Map.Entry<String, Feed> feedsEntry;
				Feed feed;
				while (feedsIte.hasNext()) {
					feedsEntry = feedsIte.next();
					feed = feedsEntry.getValue();
					if (feed == null) continue;
					feed.activityImg = null;
				}
			}
		};
		thread.start();
	}

	/**
	 * Looks the button up by id in the activity and decorates it through the Button overload;
	 * returns null when the activity or the view is missing, so callers must check the result.
	 */
	public static Button createImagewithTextButton(Activity context, int viewid, int labelTextId, int iconId)
	{
		if(context != null)
		{
			Button label = (Button) context.findViewById(viewid);
			if(label != null)
				return createImagewithTextButton(context, label, labelTextId, iconId);
		}
		return null;
	}

	/**
	 * Converts density-independent pixels to device pixels with the display's metrics; the int
	 * cast truncates, so 16dp at density 2.625 gives 42 rather than 42.0 rounded.
	 */
	public static int dpToPx(Context context, float dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	/**
	 * Joins the strings with ":" between them. ["a","b","c"] gives "a:b:c"; an empty list returns
	 * null, not the empty string; a null element appears as the text null.
	 */
	public static String encodeData(ArrayList<String> params) {
		String mergedData = "";
		for (int i = 0; i < params.size(); i++) {
			mergedData += params.get(i) + ":";
		}
		// Only the trailing ":" added by the loop is cut here, which is why an empty list is
		// handled first.
		if(mergedData.length() == 0) return null;
		return mergedData.substring(0, mergedData.length() - 1);
	}

	/**
	 * Applies the slide-right exit animation only when the app type is 6; for every other type the
	 * platform's default transition stays. Any exception is printed and swallowed.
	 */
	public static void endActivityTransition(Activity baseActivity) {
		try {
			if(baseActivity != null && EngageApp.getAppType() == 6)
				baseActivity.overridePendingTransition(0, R.anim.activity_slide_right_out);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Same rule as endActivityTransition, but the closing screen slides down to the bottom.
	 */
	public static void endActivityTransitionToBottom(Activity baseActivity) {
		try {
			if(baseActivity != null && EngageApp.getAppType() == 6)
				baseActivity.overridePendingTransition(0, R.anim.activity_slide_out_to_bottom);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Splits attachments by whether repositoryType is set: with isRepositoryAttachments it returns
	 * those that have one, otherwise those that do not. A new list is returned each call and the
	 * input is left unchanged.
	 */
	public static ArrayList<Attachment> filterAttachments(ArrayList<Attachment> originalAttachments, boolean isRepositoryAttachments) {
		ArrayList<Attachment> attachmentsToPreview1 = new ArrayList<Attachment>();
		ArrayList<Attachment> attachmentsToPreview2 = new ArrayList<Attachment>();

		if(isRepositoryAttachments) {
			attachmentsToPreview1.clear();
			for (int i = 0; i < originalAttachments.size(); i++) {
				if ((originalAttachments.get(i)).repositoryType != null)
					attachmentsToPreview1.add(originalAttachments.get(i));
			}
			return attachmentsToPreview1;
		} else {
			attachmentsToPreview2.clear();
			for (int i = 0; i < originalAttachments.size(); i++) {
				if ((originalAttachments.get(i)).repositoryType == null)
					attachmentsToPreview2.add(originalAttachments.get(i));
			}
			return attachmentsToPreview2;
		}
	}

	/**
	 * Wraps the text in a bold font tag whose colour is the int written in decimal; the text
	 * itself is not escaped, so markup in it stays live. Null becomes an empty bold tag.
	 */
	public static String formatContinueReading(String str, int color) {
		if(str == null) str = "";
		return "<font color='"+ color+"'><b>"+str+"</b></font>";
	}

	/**
	 * Builds a bold anchor whose href is "projectId/" plus the escaped id. For id "12" and name
	 * "A&B" the result is <a href = 'projectId/12'><b>A&amp;B</b></a>.
	 */
	public static String formatConversation(String id, String name) {
		return "<a href = 'projectId/" + htmlText(id)
				+ "'><b>"
				+ htmlText(name) + "</b></a>";
	}

	/**
	 * HTML-escapes the value with TextUtils.htmlEncode and passes null through; a null returned
	 * here and concatenated into markup appears as the text null.
	 */
	private static String htmlText(String value) {
		return value == null ? null : TextUtils.htmlEncode(value);
	}

	/**
	 * Returns null or empty input as "", returns text that Util.isHtml reports as HTML untouched,
	 * and wraps anything else in the feed text colour.
	 */
	public static String formatFeedMessage(String str) {
		if(str == null) str = "";
		if(str.isEmpty()) return str;
		if(Util.isHtml(str)){
			return str;
		}
		return "<font color='"+Constants.COLOR_FEED_TEXT+"'>"+str+"</font>";
	}

	/**
	 * The href carries both id and escaped name separated by "-" (senderId/7-Ann for id 7 and name
	 * Ann), and the bold label repeats the name.
	 */
	public static String formatFromUser(String id, String name) {
		return "<a href = 'senderId/" + htmlText(id) + "-" + htmlText(name) + "'><b>" + htmlText(name) + "</b></a>";
	}

	/**
	 * name must not be null. With a non-empty conversation name the result reads "sender in
	 * conversation", each part a link; with an empty one only the sender link is returned.
	 */
	public static String formatGroupTitle(String senderName, String name, String senderId, String id) {
		if(name.length() > 0) {
			return "<font color='"+Constants.COLOR_BLACK+"'>"+formatFromUser(senderId, senderName)+"</font>" + " " +

					"<font color='"+0+"'>"+ "in" +"</font>" + " " +

					"<font color='"+ Constants.COLOR_BLACK +"'>"+formatConversation(id, name)+"</font>";
		} else {
			return "<font color='"+ Constants.COLOR_BLACK +"'>"+formatFromUser(senderId, senderName)+"</font>";
		}
	}

	/**
	 * Only the black sender link, the same markup as the no-conversation case of formatGroupTitle.
	 */
	public static String formatMessage(String senderName, String senderId) {
		return "<font color='"+ Constants.COLOR_BLACK +"'>"+formatFromUser(senderId, senderName)+"</font>";
	}

	/**
	 * The href joins the escaped id and name with "-" under quizSurveyAudience/, while the visible
	 * bold text is the audience label.
	 */
	public static String formatQuizSurveyAudiance(String id, String name, String audience) {
		return "<a href = 'quizSurveyAudience/" + htmlText(id)
				+ "-"
				+ htmlText(name) + "'>"
				+ "<b>"+htmlText(audience)+"</b></a>";
	}

	/**
	 * The recipient counterpart of formatFromUser, using the recipientId/ prefix in the href.
	 */
	public static String formatToUser(String id, String name) {
		return "<a href = 'recipientId/" + htmlText(id) + "-" + htmlText(name) + "'><b>" + htmlText(name) + "</b></a>";
	}

	/**
	 * Note the space inside the bold tag before the name, which sets the name apart from preceding
	 * text.
	 */
	public static String formatTrackerName(String id, String name) {
		return "<a href = 'trackerName/" + htmlText(id) + "'><b> " + htmlText(name) + "</b></a>";
	}

	/**
	 * name must not be null; with a non-empty name the title reads "sender to recipient",
	 * otherwise it is the sender link alone.
	 */
	public static String formatWallTitle(String senderName, String name, String senderId, String id) {
		if(name.length() > 0) {
			return "<font color='"+Constants.COLOR_BLACK+"'>"+formatFromUser(senderId, senderName)+"</font>" + " " +

					"<font color='"+0+"'>"+ "to" +"</font>" + " " +

					"<font color='"+ Constants.COLOR_BLACK +"'>"+formatToUser(id, name)+"</font>";
		}else{
			return "<font color='"+ Constants.COLOR_BLACK +"'>"+formatFromUser(senderId, senderName)+"</font>";
		}
	}

	/**
	 * Maps an access-history action to its icon; unmatched actions keep the clock icon set first.
	 * Checks run in this order, so the first matching branch wins.
	 */
	public static int getAccessHistoryIcon(String action) {
		int actionIcon=R.drawable.access_time;

		if( action.equalsIgnoreCase( Constants.DOWNLOADED) ) {
			actionIcon = R.drawable.access_download;
		}
		else if(action.equalsIgnoreCase(Constants.VIEWED)) {
			actionIcon = R.drawable.access_view;
		}
		else if(action.contains(Constants.UPLOADED)) {
			actionIcon = R.drawable.access_upload;
		}
		else if(action.equalsIgnoreCase(Constants.RENAMED)) {
			actionIcon = R.drawable.access_rename;
		}
		else if(action.equalsIgnoreCase(Constants.MOVED)) {
			actionIcon = R.drawable.access_move;
		}
		else if(action.equalsIgnoreCase(Constants.SHARED)) {
			actionIcon = R.drawable.access_share;
		}
		else if(action.equalsIgnoreCase(Constants.CHECKED_OUT)) {
			actionIcon = R.drawable.access_checkout;
		}
		else if(action.equalsIgnoreCase(Constants.CHECKED_IN)) {
			actionIcon = R.drawable.access_checkin;
		}
		else if(action.equalsIgnoreCase(Constants.DISCARDED_CHECKOUT)) {
			actionIcon = R.drawable.access_checkout_cross;
		}
		else if(action.equalsIgnoreCase(Constants.PUBLIC_SHARED)) {
			actionIcon = R.drawable.access_public_share;
		}
		else if(action.equalsIgnoreCase(Constants.PUBLISH)) {
			actionIcon = R.drawable.access_publish;
		}
		else if(action.equalsIgnoreCase(Constants.CREATED)) {
			actionIcon = R.drawable.access_create_new_folder;
		}
		else if(action.equalsIgnoreCase(Constants.TIME)) {
			actionIcon = R.drawable.access_time;
		}
		else if(action.equalsIgnoreCase(Constants.RESTORED)) {
			actionIcon = R.drawable.access_restore;
		}
		else if(action.equalsIgnoreCase(Constants.PERMISSION_CHANGED)) {
			actionIcon = R.drawable.access_share_permission;
		}
		else if(action.equalsIgnoreCase(Constants.MODIFIED)) {
			actionIcon = R.drawable.access_modified;
		}
		return actionIcon;
	}

	/**
	 * subject must not be null. An empty subject gives the message between line breaks; otherwise
	 * the subject is shown bold in the decimal colour 3772093 and the message follows in small
	 * text.
	 */
	public static String getAlertDialogMsg(String subject, String msg)
	{
		String str = "";
		if(subject.isEmpty())
			str = "<br></br> <br></br>"+msg+"<br></br>";
		else
			str = "<br></br><font color='3772093'><b>"+subject+"</b></font><br></br><br></br><small>"+msg+"</small><br></br>";

		return str;
	}

	/**
	 * Returns "#" followed by A to Z, 27 entries in all, built with an anonymous ArrayList
	 * subclass whose initializer block adds each letter.
	 */
	public static List getAlphabetData() {
		List<String> dataList = new ArrayList<String>() {
			{
				add("#");
				add("A");
				add("B");
				add("C");
				add("D");
				add("E");
				add("F");
				add("G");
				add("H");
				add("I");
				add("J");
				add("K");
				add("L");
				add("M");
				add("N");
				add("O");
				add("P");
				add("Q");
				add("R");
				add("S");
				add("T");
				add("U");
				add("V");
				add("W");
				add("X");
				add("Y");
				add("Z");
			}
		};
		return dataList;

	}

	/**
	 * A zero-length alpha animation with fillAfter, so starting it jumps the view straight to the
	 * "to" alpha and keeps it there after the animation ends.
	 */
	public static AlphaAnimation getAnimation(Float from, Float to)
	{
		AlphaAnimation alphaAnimation = new AlphaAnimation(from, to);
		alphaAnimation.setDuration(0);
		alphaAnimation.setFillAfter(true);
		return alphaAnimation;
	}

	/**
	 * Picks the presence background colour: 6 gives idle, 4 gives do-not-disturb, 3 gives online
	 * unless the text reads On mobile or Online on mobile, and any other id keeps the offline
	 * colour.
	 */
	public static int getBackgroundTextColorForUserPresence(Context context, String presenceStr, byte presenceId)
	{
		int color = context.getResources().getColor(R.color.offline_bg_color);

		if(presenceId == 6)
		{
			color = context.getResources().getColor(R.color.idle_bg_color);
		}
		else if(presenceId == 4)
		{
			color = context.getResources().getColor(R.color.dnd_bg_color);
		}
		else if(presenceId == 4)
		{
			color = context.getResources().getColor(R.color.dnd_bg_color);
		}
		else if(presenceId == 3)
		{
			// presenceStr must not be null here. An empty string counts as online; the two mobile
			// phrases, matched ignoring case, fall back to the offline colour.
			if(presenceStr.length() == 0 || (!presenceStr.equalsIgnoreCase("On mobile") && !presenceStr.equalsIgnoreCase("Online on mobile")) )
				color = context.getResources().getColor(R.color.online_bg_color);
			else
				color = context.getResources().getColor(R.color.offline_bg_color);
		}
		return color;
	}

	/**
	 * Wraps the decoded header in a fixed stylesheet for the promotion and boost markup and a
	 * justified paragraph, returning a complete HTML document.
	 */
	public static String getBoostPostHtml(String header) {
		String html = "<html><head><style type=\"text/css\">.promo-boost-main{font-size:14px;margin-top:10px}.promo-boost-main p{line-height:19.5px}.promo-boost-box{border:solid 1px #dce1e7;padding:10px;margin:20px 0 0 0;display:flex}.promo-boost-img{width:162px;height:100px;background-size:cover;background-position:center center;margin-right:10px;background-color:#eaeaea}.promoboost-rhs{flex:1}.bold{font-weight:700}.bottom-5{margin-bottom:5px}.top-5{margin-top:5px}.ma-grey{color:#717171}.post-boost-mlink{display:inline-block;color:#fff;-webkit-border-radius:2px;-moz-border-radius:2px;border-radius:2px;padding:7px 20px;line-height:1.3;margin:15px 0 0 0;text-decoration:none;background:#1497d5;font-size:16px}</style></head><body><p align=\"justify\">"
			+Utility.decodeTags(header)+"</p> </body></html>";

		// Logs the whole generated document at debug level on every call.
		Log.d("$$", "getBoostPostHtml: " + html);
		return html;
	}

	/**
	 * Appends the wiki page's menu entries to actions with the codes declared at the top. A draft
	 * opened in draft mode gets only the discard entry; otherwise copy link always comes first,
	 * the watch entry needs an associated feed id, sub-pages need children outside create mode,
	 * and rename, move and delete each need both explored permission and their own flag.
	 */
	public static void getBottomMenus(List<MAMenuItem> actions, Post post, Context context, boolean isCreateAction, boolean isDraftMode){

		if(post.isDraft && isDraftMode){
			MAMenuItem menu = new MAMenuItem();
			menu.setTittle(context.getString(R.string.str_discard_draft)).setCode(DELETE_DRAFT);
			actions.add(menu);
		}else{

			int iconsStyle = ConfigurationCache.fontAwesomeIconStyle;

			MAMenuItem menu;
			menu = new MAMenuItem();
			// Copy link is added unconditionally in the non-draft branch, so that list is never
			// empty.
			menu.setTittle(context.getString(R.string.str_get_link)).setCode(COPY_LINK);
			actions.add(menu);

			String assocId = post.assocFeedID;
			// The watch entry's title follows isPinned: a pinned post shows the unwatch string and
			// an unpinned one the watch string, both under the PIN_IT code.
			if( assocId != null && !assocId.isEmpty() ) {
				menu = new MAMenuItem();
				menu.setTittle( context.getString(post.isPinned ? R.string.str_dm_unwatch : R.string.str_watch) ).setCode(PIN_IT);
				actions.add(menu);
			}

			// Sub-page browsing is hidden while creating, even for a post that has children.
			if(post.children_count > 0 && !isCreateAction){
				menu = new MAMenuItem();
				menu.setTittle(context.getString(R.string.str_view_sub_wiki)).setCode(SUB_WIKI);
				actions.add(menu);
			}

			// Without explored permission none of rename, move or delete is offered, whatever
			// canEdit, canMove or canDelete say.
			if(post.isExploredPermission) {
				if(post.canEdit){
					menu = new MAMenuItem()	;
					menu.setTittle(context.getString(R.string.str_rename)).setCode(RENAME);
					actions.add(menu);
				}

				if(post.canMove) {
					menu = new MAMenuItem();
					menu.setTittle(context.getString(R.string.str_move)).setCode(MOVE);
					actions.add(menu);
				}
				if(post.canDelete) {
					menu = new MAMenuItem()	;
					menu.setTittle(context.getString(R.string.str_delete)).setCode(DELETE);
					actions.add(menu);
				}
			}
		}


	}
	/**
	 * Builds "name last commented" style text for a comment. commentType 1 reads as an answer, a
	 * parentID other than "-1" as a reply, anything else as a comment; the signed-in user's own
	 * comments show Engage.myFullName instead of the given name.
	 */
	public static String getCommentTitle(Comment comment, String comSender_id, String comSenderName)
	{
		Context context = null;
		// The localized verbs need a Context; when the base activity reference is missing or
		// cleared, the English phrases below are used instead.
		if(BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null) context = (Context) BaseActivity.baseIntsance.get();
		String commented;
		if(context != null){
			commented = context.getString(R.string.str_last_commented);
			if(comment.commentType == 1)
				commented = context.getString(R.string.str_last_answered);
			else if(!comment.parentID.equals("-1"))
				commented = context.getString(R.string.str_last_replied);
		}else{
			if (comment.commentType == 1)
				commented = "last answered";
			else if (!comment.parentID.equals("-1"))
				commented = "last replied";
			else
				commented = "last commented";
		}

		// comSender_id must not be null. The name is a sender link built by formatFromUser, so
		// tapping it goes through the same senderId/ href as feed headers.
		if(comSender_id.equals(Engage.felixId)) {
			return "<font color='"+ Constants.COLOR_FEED_TEXT+"'>"+formatFromUser(comSender_id, Engage.myFullName)+"</font>" + " " +

					"<font color='"+0+"'>"+ commented +"</font>";
		}else {
			return "<font color='"+ Constants.COLOR_FEED_TEXT+"'>"+formatFromUser(comSender_id, comSenderName)+"</font>" + " " +

					"<font color='"+0+"'>"+ commented +"</font>";
		}
	}
	/**
	 * Same verb and name rules as getCommentTitle, but the name is plain escaped bold text with no
	 * link.
	 */
	public static String getCommentTitleForZendesk(Comment comment, String comSender_id, String comSenderName)
	{
		Context context = null;
		if(BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null) context = (Context) BaseActivity.baseIntsance.get();
		String commented;
		if(context != null){
			commented = context.getString(R.string.str_last_commented);
			if(comment.commentType == 1)
				commented = context.getString(R.string.str_last_answered);
			else if(!comment.parentID.equals("-1"))
				commented = context.getString(R.string.str_last_replied);
		}else{
			if (comment.commentType == 1)
				commented = "last answered";
			else if (!comment.parentID.equals("-1"))
				commented = "last replied";
			else
				commented = "last commented";
		}

		if(comSender_id.equals(Engage.felixId)) {
			return "<font color='"+ Constants.COLOR_FEED_TEXT+"'>"+"<b>"+htmlText(Engage.myFullName)+"</b>"+"</font>" + " " +
					"<font color='"+0+"'>"+ commented +"</font>";
		}else {
			return "<font color='"+ Constants.COLOR_FEED_TEXT+"'>"+"<b>"+htmlText(comSenderName)+"</b>"+"</font>" + " " +
					"<font color='"+0+"'>"+ commented +"</font>";
		}
	}

	/**
	 * Returns the colour resource at the index; callers usually pass an index from
	 * getNextCompanyPageColor, which stays within 0 to 13.
	 */
	public static int getCompanyInfoColor(int index) {
		return companyInfoColors[index];
	}

	public static int getCompanyInfoColorNew(int index) {
		return companyInfoColorsNew[index];
	}

	/**
	 * Chooses black or white text for a background colour by its weighted brightness.
	 */
	@ColorInt
	public static int getContrastColor(@ColorInt int color) {

		// Uses the 0.299, 0.587, 0.114 luma weights. White gives darkness 0 and so black text;
		// pure blue gives 1 - 0.114 = 0.886 and so white text; exactly 0.5 counts as dark.
		double darkness = 1-(0.299*Color.red(color) + 0.587*Color.green(color) + 0.114*Color.blue(color))/255;
		int color1 = 0;
		if(darkness < 0.5)
			color1 = 0; // It's a light color
		else
			color1 = 255; // It's a dark color

		int fontcolor = Color.rgb(color1, color1, color1);
		return fontcolor;
	}

	/**
	 * A yes/no dialog on the sign-out layout with the given title and message. The same listener
	 * is attached to both buttons, so it must tell them apart by view id; with a null listener
	 * neither button gets a handler.
	 */
	public static AppCompatDialog getDialogBox(Activity context, View.OnClickListener onClickListener, String title, String message) {
		AppCompatDialog cancelDialog = new AppCompatDialog(context, R.style.customMaterialDialogNoTiitle);
		cancelDialog.setContentView(R.layout.signout_dialog_layout);

		TextView mtitle = (TextView) cancelDialog.findViewById(R.id.title);
		mtitle.setText(title);

		TextView messageTxt = (TextView) cancelDialog.findViewById(R.id.message_txt);
		messageTxt.setText(message);

		if(cancelDialog.findViewById(R.id.signout_yes_btn_id) != null && onClickListener != null)
			cancelDialog.findViewById(R.id.signout_yes_btn_id).setOnClickListener(onClickListener);
		if(cancelDialog.findViewById(R.id.signout_no_btn_id) != null && onClickListener != null)
			cancelDialog.findViewById(R.id.signout_no_btn_id).setOnClickListener(onClickListener);

		cancelDialog.setCanceledOnTouchOutside(true);

		return cancelDialog;
	}

	/**
	 * Height in pixels as reported by Display.getSize for the default display.
	 */
	public static int getDisplayPixelHeight(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		return size.y;
	}

	/**
	 * Width in pixels as reported by Display.getSize for the default display.
	 */
	public static int getDisplayPixelWidth(Context context ) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		return size.x;
	}

	/**
	 * Maps an emoji image file name to its drawable by exact, case-sensitive match; unknown names
	 * return -1, and a null name throws NullPointerException because switch on a String
	 * dereferences it.
	 */
	public static int getDrawableByName(String imageName) {
		switch (imageName){
			case "+1.png":
				return R.drawable.os_thumbs_up;

			case "-1.png":
				return R.drawable.os_thumbs_down;

			case "smile.png":
				return R.drawable.smile;

			case "smiley.png":
				return R.drawable.smiley;

			case "satisfied.png":
				return R.drawable.satisfied;

			case "laughing.png":
				return R.drawable.laughing;

			case "blush.png":
				return R.drawable.blush;

			case "smirk.png":
				return R.drawable.smirk;

			case "relaxed.png":
				return R.drawable.relaxed;

			case "joy.png":
				return R.drawable.joy;

			case "sleeping.png":
				return R.drawable.sleeping;

			case "cry.png":
				return R.drawable.cry;

			case "astonished.png":
				return R.drawable.astonished;

			case "angry.png":
				return R.drawable.angry;

			case "scream.png":
				return R.drawable.scream;

			case "cold_sweat.png":
				return R.drawable.cold_sweat;

			case "stuck_out_tongue_closed_eyes.png":
				return R.drawable.stuck_out_tongue_closed_eyes;

			case "stuck_out_tongue_winking_eye.png":
				return R.drawable.stuck_out_tongue_winking_eye;

			case "stuck_out_tongue.png":
				return R.drawable.stuck_out_tongue;

			case "anguished.png":
				return R.drawable.anguished;

			case "neutral_face.png":
				return R.drawable.neutral_face;

			case "beer.png":
				return R.drawable.beer;

			case "beers.png":
				return R.drawable.beers;

		}
		return -1;
	}

	/**
	 * Gives the display name of a drive folder. Special folders are recognised by name ("My
	 * Drive", "Network Drive") or by id and get localized titles; the project, group and
	 * department folders combine the configured singular name with the files word. Any other
	 * folder returns its own name.
	 */
	public static String getFolderName(AdvancedDocument doc, Context context){
		boolean bLang = false;

		// When the stored locale is Dutch, the compound names are written as one word with a
		// lower-case files word; otherwise a space separates the two words.
		String lang = SettingPreferencesUtility.INSTANCE.get(context).getString("user_locale", context.getString(R.string.default_lang));
		if(lang.equalsIgnoreCase(Constants.LANGUAGE_DUTCH)) {
			bLang = true;
		}

		if(doc.name.equalsIgnoreCase("My Drive")){
			return context.getString(R.string.str_my_drive);
		}else if(doc.id.equalsIgnoreCase("PROJECT")){
			return ConfigurationCache.ProjectSingularName+ (bLang? "" + context.getString(R.string.str_files).toLowerCase() : " " + context.getString(R.string.str_files));
		}else if(doc.id.equalsIgnoreCase("GROUP")){
			// The group folder adds "s" between the group name and the files word in Dutch only.
			return ConfigurationCache.GroupSingularName + (bLang? "s" + context.getString(R.string.str_files).toLowerCase() : " " + context.getString(R.string.str_files));
		}else if(doc.id.equalsIgnoreCase("OPPORTUNITY")){
			// The opportunity folder shows only the lower-cased files word, with no prefix.
			return context.getString(R.string.str_files).toLowerCase();
		}else if(doc.id.equalsIgnoreCase("DEPARTMENT")){
			return ConfigurationCache.DepartmentSingularName + (bLang? "" + context.getString(R.string.str_files).toLowerCase() : " " + context.getString(R.string.str_files));
		}else if(doc.id.equalsIgnoreCase("RECENT")){
			return context.getString(R.string.str_recent_drive);
		}else if(doc.id.equalsIgnoreCase("SHARED")){
			return context.getString(R.string.str_share_drive);
		}else if(doc.name.equalsIgnoreCase("Network Drive")){
			return context.getString(R.string.str_network_drive);
		}else if(doc.id.equalsIgnoreCase("PINNED")){
			return context.getString(R.string.str_pin_drive);
		}else if(doc.id.equalsIgnoreCase("REPORTS_FOLDER_NAME")){
			return context.getString(R.string.str_report_drive);
		}else{
			return doc.name;
		}
	}

	/**
	 * App type 6 uses the transparent header button selector; every other app type uses the custom
	 * header action selector.
	 */
	public static int getHeaderBarSelector() {
		int headerBarSelector = R.drawable.header_button_transparent;
		if(EngageApp.getAppType() != 6) headerBarSelector = R.drawable.custom_header_action_btn;
		return headerBarSelector;
	}

	/**
	 * Converts "rgb(r, g, b)" text to lower-case hex, for example "rgb(255, 0, 16)" gives
	 * "#ff0010". Input that does not split into exactly three parts returns "", and a part that is
	 * not an integer throws NumberFormatException.
	 */
	public static String getHexColorValueFromRGB(String rgbString)
	{
		String hexValue = "";
		rgbString = rgbString.replace("rgb", "").replace("(","").replace(")", "");
		String colors[] = rgbString.split(",");
		if(colors.length == 3)
		{
			int red = Integer.parseInt(colors[0].trim());
			int green = Integer.parseInt(colors[1].trim());
			int blue = Integer.parseInt(colors[2].trim());

			// %02x pads each channel to two digits, so 0 becomes 00; values above 255 would
			// produce more than two digits.
			String formattedColorBitString = String.format("#%02x%02x%02x", red, green, blue);

			hexValue = formattedColorBitString;
		}

		return hexValue;
	}

	/**
	 * Matches the full localized category names first and returns the small icons; the single
	 * letters I, U, F and R, ignoring case, return the larger icons. Anything else returns null.
	 */
	public static Drawable getImageForBookmarkCategory(Context context, String categoryName)
	{
		Resources resources = context.getResources();

		if(categoryName.equalsIgnoreCase(resources.getString(R.string.str_important)))
		{
			return ContextCompat.getDrawable(context, R.drawable.important_small);
		}
		else if(categoryName.equalsIgnoreCase(resources.getString(R.string.str_urgent)))
		{
			return ContextCompat.getDrawable(context, R.drawable.urgent_small);
		}
		else if(categoryName.equalsIgnoreCase(resources.getString(R.string.str_follow_up)))
		{
			return ContextCompat.getDrawable(context, R.drawable.follow_up_small);
		}
		else if(categoryName.equalsIgnoreCase(resources.getString(R.string.str_remember)))
		{
			return ContextCompat.getDrawable(context, R.drawable.read_it_later_small);
		}
		else if(categoryName.equalsIgnoreCase("I"))
		{
			return ContextCompat.getDrawable(context, R.drawable.important);
		}
		else if(categoryName.equalsIgnoreCase("U"))
		{
			return ContextCompat.getDrawable(context, R.drawable.urgent);
		}
		else if(categoryName.equalsIgnoreCase("F"))
		{
			return ContextCompat.getDrawable(context, R.drawable.follow_up);
		}
		else if(categoryName.equalsIgnoreCase("R"))
		{
			return ContextCompat.getDrawable(context, R.drawable.read_it_later);
		}
		return null;
	}

	/**
	 * Pulls the learn entry id out of a link whose last path segment is Base64-encoded parameters.
	 * Links containing "?" and segments without learn_datarow_id give "". For a segment that
	 * decodes to "learn_datarow_id=42" the result is "42"; with several parameters joined by "&"
	 * the value is read from the parsed map.
	 */
	public static String getLearnsEntryIdfromUrl(String url) {
		String learnEntryId = "";
		try {
			// Links carrying a query string are not decoded at all, which keeps plain parameter
			// URLs out of the Base64 path.
			if (!url.contains("?")) {
				String urlPramString = url.substring(url.lastIndexOf("/") + 1);
				if (!urlPramString.isEmpty()) {
					urlPramString = Utility.getBase64DecodedString(urlPramString);
					HashMap<String, String> hashMap;
					if (urlPramString.contains("learn_datarow_id")) {
						if (urlPramString.contains("&")) {
							hashMap = Utility.getParameterFromString(urlPramString, "&", "=");
							if (hashMap.containsKey("learn_datarow_id")) {
								learnEntryId = hashMap.get("learn_datarow_id");
							}
						} else {
							// With a single parameter the id is everything after the last "=",
							// without checking the key name in front of it.
							learnEntryId = urlPramString.substring(urlPramString.lastIndexOf("=") + 1);
						}
					}
				}
			}
		} catch (Exception e) {

		}
		return learnEntryId;
	}

	/**
	 * Returns the longest string; on a tie the earliest one wins because only a strictly longer
	 * length replaces it. An empty array throws ArrayIndexOutOfBoundsException, and a null element
	 * throws NullPointerException.
	 */
	public static String getLongestString(String[] strings)
	{
		String longest = strings[0];
		int longestIndex = 0;
		int longestString = longest.length();

		for(int i=1;i<strings.length; i++)
		{
			if(strings[i].length() > longestString)
			{
				longestIndex = i;
				longestString = strings[i].length();
			}
		}

		return strings[longestIndex];
	}

	/**
	 * Returns the colour resource at colorIndex and then advances it, so successive calls give
	 * bg_color1 through bg_color10 and start over.
	 */
	public static int getNextColor() {
		int color;
		try {
			// Resets once the index runs past the last entry, so the eleventh call returns the
			// first colour again.
			if(colorIndex > backgroundColors.length -1 || colorIndex >= backgroundColors.length) colorIndex = 0;
			color = backgroundColors[colorIndex];
			colorIndex++;
		} catch (Exception e) {
			colorIndex = 0;
			color = backgroundColors[colorIndex];
			colorIndex++;
		}
		return color;
	}

	/**
	 * Returns an index into companyInfoColors, not a colour. From the initial -1 the calls return
	 * 0, 1, up to 13; at 13 the index is reset and incremented, so the next call returns 1 and 0
	 * is not returned again.
	 */
	public static int getNextCompanyPageColor() {

		try {
			if(companyPageColorIndex > companyInfoColors.length -1 || companyPageColorIndex >= companyInfoColors.length-1) companyPageColorIndex = 0;
			companyPageColorIndex++;
		} catch (Exception e) {
			companyPageColorIndex = 0;
			companyPageColorIndex++;
		}
		return companyPageColorIndex;
	}

	/**
	 * The presence icon for a user: 6 idle, 4 do-not-disturb, 3 online or on-mobile by the
	 * presence text, and any other value the offline bullet. presenceStr must not be null when
	 * presence is 3.
	 */
	public static int getPresenceStatusIcon(EngageUser user)
	{
		int presence = user.presence;
		String presenceStr=user.presenceStr;

		if(presence == 6)
		{
			return R.drawable.idle_icon;
		}
		else if(presence == 4)
		{
			return R.drawable.dnd_icon;
		}
		else if(presence == 4)
		{
			return R.drawable.dnd_icon;
		}
		else if(presence == 3)
		{
			if(presenceStr.length() == 0 || (!presenceStr.equalsIgnoreCase("On mobile") && !presenceStr.equalsIgnoreCase("Online on mobile")) )
				return R.drawable.online_icon;
			else
				return R.drawable.onmobile_bullet;
		}
		return R.drawable.offline_bullet;
	}


	/**
	 * A dialog showing the colleague's photo. The placeholder is generated from the user's name at
	 * 250dp; when the user has only the default photo or no URL, Uri.EMPTY leaves that placeholder
	 * showing.
	 */
	public static AppCompatDialog getProfilePicDialog(final Activity context, EngageUser userDetails) {
		AppCompatDialog cancelDialog = new AppCompatDialog(context, R.style.nobackgroudDialog);
		cancelDialog.setContentView(R.layout.colleague_profile_img_dialog);

		SimpleDraweeView profileImg = (SimpleDraweeView) cancelDialog.findViewById(R.id.profile_img);
		profileImg.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserName(context, userDetails, Utility.convertSizeInDP(context,250)));

		// Spaces in the image URL are replaced with %20 before loading.
		if(!userDetails.hasDefaultPhoto && userDetails.imageUrl != null)
			profileImg.setImageURI(userDetails.imageUrl.replaceAll(" ", "%20"));
		else
			profileImg.setImageURI(Uri.EMPTY);

		// Sets the window animation before the dialog is shown; the caller shows it.
		cancelDialog.getWindow().getAttributes().windowAnimations = R.style.animationdialog;
		return cancelDialog;
	}


	/**
	 * Builds a state list from six drawable and colour pairs indexed 0 pressed and focused, 1
	 * selected, 2 checked, 3 not checked, 4 default, 5 disabled. Both arrays need at least six
	 * entries, and a drawable id of -1 skips that state. Each drawable is mutated before tinting
	 * so the filter does not change other users of the same resource.
	 */
	public static StateListDrawable getStateListDrawable(Context context, int[] drawableIds, int[] colorIds) {

		StateListDrawable sld = new StateListDrawable();

		// Pressed and focused share one drawable and colour, and they are added first so they win
		// over the later states.
		if(drawableIds[0] != -1) {
			Drawable pressed = context.getResources().getDrawable(drawableIds[0]).mutate();
			pressed.setColorFilter(new PorterDuffColorFilter(colorIds[0], PorterDuff.Mode.SRC_IN));
			sld.addState(new int[]{android.R.attr.state_pressed}, pressed);
			sld.addState(new int[]{android.R.attr.state_focused}, pressed);
		}

		if(drawableIds[1] != -1) {
			Drawable selected = context.getResources().getDrawable(drawableIds[1]).mutate();
			selected.setColorFilter(new PorterDuffColorFilter(colorIds[1], PorterDuff.Mode.SRC_IN));
			sld.addState(new int[]{android.R.attr.state_selected}, selected);
		}

		if(drawableIds[2] != -1) {
			Drawable sl2 = context.getResources().getDrawable(drawableIds[2]).mutate();
			sl2.setColorFilter(new PorterDuffColorFilter(colorIds[2], PorterDuff.Mode.SRC_IN));
			sld.addState(new int[]{android.R.attr.state_checked}, sl2);
		}

		if(drawableIds[3] != -1) {
			Drawable sl3 = context.getResources().getDrawable(drawableIds[3]).mutate();
			sl3.setColorFilter(new PorterDuffColorFilter(colorIds[3], PorterDuff.Mode.SRC_IN));
			sld.addState(new int[]{-android.R.attr.state_checked}, sl3);
		}

		// Disabled is added before the default so the empty state set added last stays the
		// catch-all; an unchecked disabled view still matches the not-checked entry first because
		// that was added earlier.
		if(drawableIds[5] != -1) {
			Drawable disable = context.getResources().getDrawable(drawableIds[5]).mutate();
			disable.setColorFilter(new PorterDuffColorFilter(colorIds[5], PorterDuff.Mode.SRC_IN));
			sld.addState(new int[]{-android.R.attr.state_enabled}, disable);
		}

		// An empty state set matches any state, so this entry must stay last or it would hide
		// every entry added after it.
		if(drawableIds[4] != -1) {
			Drawable defaultdraw = context.getResources().getDrawable(drawableIds[4]).mutate();
			defaultdraw.setColorFilter(new PorterDuffColorFilter(colorIds[4], PorterDuff.Mode.SRC_IN));
			sld.addState(new int[0], defaultdraw);
		}

		return sld;
	}

	/**
	 * Returns the header title colour whatever the presence text or id.
	 */
	public static int getTextColorForUserPresence(Context context, String presenceStr, byte presenceId)
	{
		int color = context.getResources().getColor(R.color.header_bar_title_txt_color);
		return color;
	}

	/**
	 * Turns the mention spans in the edit text into the plain text sent to the server: hashtags
	 * become their primary text, users their userMentionName, and any other mention is cast to
	 * Project and becomes its teamMention, each followed by one space. The result is trimmed; with
	 * no spans the text is returned as typed, trimmed.
	 */
	public static String getTextFromSpan(Editable editable)
	{
		String replacedMentionsString = null;

		MentionsEditable mentionsEditable = new MentionsEditable(editable);
		MentionSpan[] mentionSpans = editable.getSpans(0, editable.length(), MentionSpan.class);
		// Positions are read from mentionsEditable at the moment of each replacement, so earlier
		// replacements that change the text length do not leave later spans at stale offsets.
		if(mentionSpans != null && mentionSpans.length > 0)
		{
			int i = mentionSpans.length;
			while (--i >= 0)
			{
				MentionSpan span = mentionSpans[i];
				if(span.getMention() instanceof HashtagModel)
				{
					HashtagModel hashtagModel = (HashtagModel) span.getMention();
					int spanStart = mentionsEditable.getSpanStart(span);
					int spanEnd = mentionsEditable.getSpanEnd(span);
					mentionsEditable.replace(spanStart, spanEnd, hashtagModel.getPrimaryText() +" ");
				}
				else if(span.getMention() instanceof EngageUser)
				{
					EngageUser colleague = (EngageUser) span.getMention();
					int spanStart = mentionsEditable.getSpanStart(span);
					int spanEnd = mentionsEditable.getSpanEnd(span);
					mentionsEditable.replace(spanStart, spanEnd, colleague.userMentionName +" ");
				}
				else
				{
					// Mentions that are neither HashtagModel nor EngageUser must be Project, or
					// the cast throws ClassCastException.
					Project group = (Project) span.getMention();
					int spanStart = mentionsEditable.getSpanStart(span);
					int spanEnd = mentionsEditable.getSpanEnd(span);
					mentionsEditable.replace(spanStart, spanEnd, group.teamMention +" ");
				}
			}
			replacedMentionsString = mentionsEditable.toString();
		}
		else
		{
			replacedMentionsString = editable.toString();
		}

		if(replacedMentionsString != null)
			replacedMentionsString = replacedMentionsString.trim();

		return replacedMentionsString;
	}

	/**
	 * The tracker counterpart of getLearnsEntryIdfromUrl with the tracker_datarow_id key: links
	 * without "?" are Base64-decoded from their last segment, "&" lists are parsed into a map, a
	 * single parameter yields the text after its last "=", and any failure gives "".
	 */
	public static String getTrackerEntryIdfromUrl(String url) {
		String trackerEntryId = "";
		try {
			if(!url.contains("?"))
			{
				String urlPramString = url.substring(url.lastIndexOf("/") + 1);

				if (!urlPramString.isEmpty()) {
					urlPramString = Utility.getBase64DecodedString(urlPramString);
					HashMap<String, String> hashMap;
					if (urlPramString.contains("tracker_datarow_id")) {
						if (urlPramString.contains("&")) {
							hashMap = Utility.getParameterFromString(urlPramString, "&", "=");
							if (hashMap.containsKey("tracker_datarow_id")) {
								trackerEntryId = hashMap.get("tracker_datarow_id");
							}
						} else {
							trackerEntryId = urlPramString.substring(urlPramString.lastIndexOf("=") + 1);
						}
					}
				}
			}
		} catch (Exception e) {

		}
		return trackerEntryId;
	}

	/**
	 * The chat status icon. Without a colleague the status text decides: Online, Offline, Busy and
	 * Do Not Disturb are matched ignoring case, and any other text gives the mobile bullet only
	 * for the two on-mobile phrases, otherwise offline. With a colleague its presence id decides
	 * as in getPresenceStatusIcon.
	 */
	public static int getUserChatStatusDrawableId(String status, EngageUser colleague)
	{
		if(colleague == null)
		{
			if(status.equalsIgnoreCase("Online"))
			{
				return R.drawable.online_icon;
			}
			else if(status.equalsIgnoreCase("Offline"))
			{
				return R.drawable.offline_bullet;
			}
			else if(status.equalsIgnoreCase("Busy"))
			{
				return R.drawable.dnd_icon;
			}
			else if(status.equalsIgnoreCase("Do Not Disturb"))
			{
				return R.drawable.dnd_icon;
			}
			else
			{
				if(status.length() == 0 || (!status.equalsIgnoreCase("On mobile") && !status.equalsIgnoreCase("Online on mobile")) )
					return R.drawable.offline_bullet;
				else
					return R.drawable.onmobile_bullet;
			}
		}
		else
		{
			int presence = colleague.presence;
			String presenceStr = colleague.presenceStr;

			if(presence == 6)
			{
				return R.drawable.idle_icon;
			}
			else if(presence == 4)
			{
				// Both branches return the do-not-disturb icon, so the presence text does not
				// change the result for presence 4.
				if(presenceStr.equalsIgnoreCase("Do Not Disturb"))
				{
					return R.drawable.dnd_icon;
				}
				else
				{
					return R.drawable.dnd_icon;
				}
			}
			else if(presence == 3)
			{
				if(presenceStr.length() == 0 || (!presenceStr.equalsIgnoreCase("On mobile") && !presenceStr.equalsIgnoreCase("Online on mobile")) )
					return R.drawable.online_icon;
				else
					return R.drawable.onmobile_bullet;
			}
			return R.drawable.offline_bullet;
		}
	}

	/**
	 * Builds the label for the options the user voted for. yourVote holds comma-separated indexes
	 * into pollOptionsList; indexes past the end are skipped, and one that is not a number throws
	 * NumberFormatException. With votes "0,2" and options Red, Green, Blue the labels are Red and
	 * Blue, giving "Red, +1".
	 */
	public static String getVoteLabel(Feed feed, boolean isFeedView) {

		Vector allSelectedIds = Utility.decodeString(feed.yourVote, ",");
		ArrayList<String> labelArrayList = new ArrayList<String>();

		for (int i = 0; i < allSelectedIds.size(); i++) {
			int selectId = Integer.parseInt("" + allSelectedIds.get(i));
			if(feed.pollOptionsList.size() > selectId)
			{
				String vote= (String) feed.pollOptionsList.get(selectId );
				labelArrayList.add(vote);
			}
		}

		if (labelArrayList.size() == 0) {
			return "";
		} else if (labelArrayList.size() == 1) {
			return labelArrayList.get(0);
		} else {
			// The feed view always uses the short "first, +N" form whatever the number of votes.
			if(isFeedView) {
				return labelArrayList.get(0)+", +"+ (labelArrayList.size()-1);
			}
			else if (labelArrayList.size() >= 5) {
				// Outside the feed view, five or more votes also shorten a first label longer than
				// six characters to five plus "...": "Excellent" with four more votes gives
				// "Excel... , +4".
				String finalStr = labelArrayList.get(0);
				if(finalStr.length() > 6) finalStr = finalStr.substring(0, 5) + "...";
				return finalStr+" "+", +"+ (labelArrayList.size()-1);
			} else {
				return labelArrayList.get(0)+", +"+ (labelArrayList.size()-1);
			}
		}
	}

	/**
	 * Shows the flag-this-feed dialog. Submit and the keyboard Done action run the same steps:
	 * dismiss, show a progress dialog for the from screen, and send the flag request with the
	 * typed comment and a reason code picked by the checked radio button. _context must be a
	 * BaseActivity because the progress dialog is shown on it.
	 */
	public static void handleFlagThisFeed(final Context _context, final String from, final String feedId, final ICacheModifiedListener javascriptInterface, final String feedImpressionId) {
		final AppCompatDialog dialog = new AppCompatDialog(_context, R.style.AppCompatAlertDialogStyle);
		dialog.setTitle(_context.getString(R.string.str_flag_this_feed));

		dialog.setContentView(R.layout.flag_this_feed_layout);

		final RadioGroup radioGroup = (RadioGroup) dialog.findViewById(R.id.radio_group);
		final AppCompatEditText editText = (AppCompatEditText) dialog.findViewById(R.id.ed_comment);
		final TextView countTextView = (TextView) dialog.findViewById(R.id.count_text_view);

		dialog.setCanceledOnTouchOutside(true);
		dialog.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null)
					dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.submit_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null)
					dialog.dismiss();
				ProgressDialogHandler.show((BaseActivity) _context, _context.getString(R.string.processing_str), true, false, from);
				// The inappropriate radio button sends "IC"; any other choice, including none
				// checked, sends "ACP".
				RequestUtility.sendFeedFlagRequest(feedId, javascriptInterface, editText.getText().toString(), radioGroup.getCheckedRadioButtonId() == R.id.inappropriate ? "IC" : "ACP");
			}
		});

		Utility.setEmojiFilter(editText);
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					InputMethodManager imm = (InputMethodManager) _context.getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm != null) {
						imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
					}
				}
			}
		});
		// Turning horizontal scrolling off with unlimited lines lets the comment wrap onto as many
		// lines as it needs.
		editText.setHorizontallyScrolling(false);
		editText.setMaxLines(Integer.MAX_VALUE);
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				// Only the Done action submits; returning false for others leaves them to the
				// default handling.
				if (EditorInfo.IME_ACTION_DONE == actionId) {

					if (dialog != null)
						dialog.dismiss();
					ProgressDialogHandler.show((BaseActivity) _context, _context.getString(R.string.processing_str), true, false, from);
					RequestUtility.sendFeedFlagRequest(feedId, javascriptInterface, editText.getText().toString(), radioGroup.getCheckedRadioButtonId() == R.id.inappropriate ? "IC" : "ACP");
					return true;
				}
				return false;
			}
		});

		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Shows 250 minus the current length; the text is updated after each change, so
				// pasted text is counted at once.
				countTextView.setText(String.format(_context.getString(R.string.str_char_left), String.valueOf(250 - s.length())));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		dialog.show();
	}

	/**
	 * Shows a rename dialog for a file or folder from DocsCache; the id must be in the cache or
	 * advDoc is null. The field shows the name without its extension, and for files the original
	 * extension is added back to the typed name, so the user cannot change it. Typing the current
	 * name, ignoring case, just closes the dialog without a request.
	 */
	public static void handleRenameDocument(final Context _context, final String from, final String id, final ICacheModifiedListener _cacheModifiedListener, String url)
	{

		final AdvancedDocument advDoc = DocsCache.masterDocsList.get(id);

		final AppCompatDialog dialog = new AppCompatDialog(_context, R.style.AppCompatAlertDialogStyle);
		dialog.setTitle(_context.getString(R.string.str_rename) + " "+_context.getString(advDoc.isFolder ? R.string.folder : R.string.file));

		dialog.setContentView(R.layout.flag_this_feed_layout);


		dialog.findViewById(R.id.radio_group).setVisibility(View.GONE);
		final AppCompatEditText text = (AppCompatEditText) dialog.findViewById(R.id.ed_comment);
		Utility.setEmojiFilter(text);

		final TextView countTextView = (TextView) dialog.findViewById(R.id.count_text_view);
		countTextView.setVisibility(View.GONE);

		dialog.setCanceledOnTouchOutside(true);
		dialog.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null)
					dialog.dismiss();
			}
		});
		((AppCompatButton)dialog.findViewById(R.id.submit_btn)).setText(_context.getString(R.string.str_rename));
		dialog.findViewById(R.id.submit_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The input is trimmed, so a name of only spaces counts as empty and shows the
				// enter-name toast while the dialog stays open.
				String fileName = text.getText().toString().trim();
				String originalExtention = FileUtility.getExtentionOfFile(advDoc.name);

				if (fileName.length() == 0) {
					MAToast.makeText(_context, _context.getString(advDoc.isFolder ? R.string.str_enter_folder_name : R.string.str_enter_fileName), Toast.LENGTH_SHORT);
					return;
				}

				// The comparison appends the extension even for folders; a folder whose name has a
				// dot compares with that part added back.
				if(advDoc.name.equalsIgnoreCase(fileName+originalExtention))
				{
					dialog.dismiss();
					return;
				}

				// The name is validated without the extension, and a failure keeps the dialog open
				// with a toast.
				if(!FileUtility.isFilenameValid(fileName))
				{
					MAToast.makeText(_context, _context.getString(advDoc.isFolder ? R.string.str_valid_folder_name : R.string.str_invalid_fileName), Toast.LENGTH_SHORT);
					return;
				}
				// _context must be an Activity for hiding the keyboard and a BaseActivity for the
				// progress dialog, or these casts throw ClassCastException.
				Utility.hideKeyboard((Activity) _context);
				if (dialog != null)
					dialog.dismiss();
				ProgressDialogHandler.show((BaseActivity) _context, _context.getString(R.string.processing_str), true, false, from);
				// Folders are renamed to the typed name alone, files to the typed name plus the
				// original extension.
				if(advDoc.isFolder){
					RequestUtility.sendRenameFolderRequest(_cacheModifiedListener, advDoc.id, fileName);
				}else{
					RequestUtility.sendRenameFileRequest(_cacheModifiedListener, advDoc.id, fileName+originalExtention);
				}
			}
		});

		Utility.setEmojiFilter(text);
		// Everything before the last dot is prefilled, so "report.v2.pdf" shows "report.v2"; with
		// no dot the whole name is shown and the cursor is placed at its end.
		int lastIndexOfDot = advDoc.name.lastIndexOf(".");
		if(lastIndexOfDot == -1) lastIndexOfDot = advDoc.name.length();
		String name = advDoc.name.substring(0, lastIndexOfDot);
		text.setText(name);
		text.setSelection(name.length());

		text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					InputMethodManager imm = (InputMethodManager) _context.getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm != null) {
						imm.showSoftInput(text, InputMethodManager.SHOW_IMPLICIT);
					}
				}
			}
		});
		text.setHorizontallyScrolling(true);
		text.setMaxLines(Integer.MAX_VALUE);
		text.setHint("");
		// The Done key repeats the submit checks, but its toasts use the file messages even for
		// folders, and returning false on a failed check lets the keyboard's default handling
		// continue.
		text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (EditorInfo.IME_ACTION_DONE == actionId) {

					String fileName = text.getText().toString().trim();
					String originalExtention = FileUtility.getExtentionOfFile(advDoc.name);

					if (fileName.length() == 0) {
						MAToast.makeText(_context, _context.getString(R.string.str_enter_fileName), Toast.LENGTH_SHORT);
						return false;
					}

					if(advDoc.name.equalsIgnoreCase(fileName+originalExtention))
					{
						dialog.dismiss();
						return false;
					}

					if(!FileUtility.isFilenameValid(fileName))
					{
						MAToast.makeText(_context, _context.getString(R.string.str_invalid_fileName), Toast.LENGTH_SHORT);
						return false;
					}

					Utility.hideKeyboard((Activity) _context);
					if (dialog != null)
						dialog.dismiss();
					ProgressDialogHandler.show((BaseActivity) _context, _context.getString(R.string.processing_str), true, false, from);
					if(advDoc.isFolder){
						RequestUtility.sendRenameFolderRequest(_cacheModifiedListener, advDoc.id, fileName);
					}else{
						RequestUtility.sendRenameFileRequest(_cacheModifiedListener, advDoc.id, fileName+originalExtention);
					}
					return true;
				}
				return false;
			}
		});
		dialog.show();
	}

	/**
	 * The wiki counterpart of handleRenameDocument: no extension handling or file-name validation,
	 * just a non-empty trimmed name that differs from the current one ignoring case. Submit and
	 * Done both send the rename through RequestUtility.sendRenamePost using the post's model id.
	 */
	public static void handleRenamePost(final Context _context, final String from, final Post post, final ICacheModifiedListener _cacheModifiedListener) {

		final AppCompatDialog dialog = new AppCompatDialog(_context, R.style.AppCompatAlertDialogStyle);
		dialog.setTitle(_context.getString(R.string.str_rename) + " "+_context.getString(R.string.str_wiki));

		dialog.setContentView(R.layout.flag_this_feed_layout);


		dialog.findViewById(R.id.radio_group).setVisibility(View.GONE);
		final AppCompatEditText text = (AppCompatEditText) dialog.findViewById(R.id.ed_comment);
		Utility.setEmojiFilter(text);

		final TextView countTextView = (TextView) dialog.findViewById(R.id.count_text_view);
		countTextView.setVisibility(View.GONE);

		dialog.setCanceledOnTouchOutside(true);
		dialog.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null)
					dialog.dismiss();
			}
		});
		((AppCompatButton)dialog.findViewById(R.id.submit_btn)).setText(_context.getString(R.string.str_rename));
		dialog.findViewById(R.id.submit_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				String newName = text.getText().toString().trim();

				if (newName.length() == 0) {
					MAToast.makeText(_context, _context.getString(R.string.str_enter_wikiName), Toast.LENGTH_SHORT);
					return;
				}

				// A name that differs only in letter case counts as unchanged, so a case-only
				// rename is not sent.
				if(post.name.equalsIgnoreCase(newName))
				{
					dialog.dismiss();
					return;
				}
				if (dialog != null)
					dialog.dismiss();
				ProgressDialogHandler.show((BaseActivity) _context, _context.getString(R.string.processing_str), true, false, from);
				RequestUtility.sendRenamePost(_cacheModifiedListener, ((MModel) post).id, newName, _context);
			}
		});

		Utility.setEmojiFilter(text);
		String name = post.name;
		text.setText(name);
		text.setSelection(name.length());

		text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					InputMethodManager imm = (InputMethodManager) _context.getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm != null) {
						imm.showSoftInput(text, InputMethodManager.SHOW_IMPLICIT);
					}
				}
			}
		});
		text.setHorizontallyScrolling(true);
		text.setMaxLines(Integer.MAX_VALUE);
		text.setHint("");
		text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (EditorInfo.IME_ACTION_DONE == actionId) {

					String newName = text.getText().toString().trim();

					if (newName.length() == 0) {
						MAToast.makeText(_context, _context.getString(R.string.str_enter_wikiName), Toast.LENGTH_SHORT);
						return false;
					}

					if(post.name.equalsIgnoreCase(newName))
					{
						dialog.dismiss();
						return false;
					}

					if (dialog != null)
						dialog.dismiss();
					ProgressDialogHandler.show((BaseActivity) _context, _context.getString(R.string.processing_str), true, false, from);
					RequestUtility.sendRenamePost(_cacheModifiedListener, ((MModel) post).id, newName, _context);
					return true;
				}
				return false;
			}
		});

		// The soft keyboard is requested visible on the window before show so it opens with the
		// dialog.
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		dialog.show();

		// Focus is requested only after show, when the field is attached to the dialog window.
		text.requestFocus();
	}

	/** A yes/no dialog on feed_confirm_dialog; both buttons go to the listener, or just close it without one. */
	public static Dialog createConfirmDialog(Context context, View.OnClickListener listener, String title, String message) {
		final Dialog dialog = new Dialog(context);
		dialog.setContentView(R.layout.feed_confirm_dialog);
		dialog.setTitle(title);
		((TextView) dialog.findViewById(R.id.confirm_message)).setText(message);
		// A caller's listener replaces the default dismiss, so that listener must close the dialog
		// itself.
		View.OnClickListener onClick = listener != null ? listener : v -> dialog.dismiss();
		dialog.findViewById(R.id.signout_yes_btn_id).setOnClickListener(onClick);
		dialog.findViewById(R.id.signout_no_btn_id).setOnClickListener(onClick);
		return dialog;
	}

	public static Dialog createConfirmDialog(Context context, View.OnClickListener listener, int titleId, int messageId) {
		return createConfirmDialog(context, listener, context.getString(titleId), context.getString(messageId));
	}

	/** The text with its web addresses, e-mail addresses and phone numbers made into links. */
	public static CharSequence getLinkifiedText(String text) {
		// A null text is treated as "" so Linkify always gets a string.
		SpannableString spannable = new SpannableString(text == null ? "" : text);
		android.text.util.Linkify.addLinks(spannable, android.text.util.Linkify.WEB_URLS
				| android.text.util.Linkify.EMAIL_ADDRESSES | android.text.util.Linkify.PHONE_NUMBERS);
		return spannable;
	}

	/**
	 * An activity counts as alive unless it is finishing or, on API 17 and later, destroyed;
	 * isDestroyed is not available below that level, so older devices check finishing only.
	 */
	public static boolean isActivityAlive(Activity activity){
		boolean isAlive = true;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
			if(activity.isFinishing() || activity.isDestroyed()){
				isAlive = false;
			}
		}else if(activity.isFinishing()){
			isAlive = false;
		}

		return isAlive;
	}

	/**
	 * Looks for a mail app whose package name ends in ".gm" or whose activity name contains
	 * "gmail", ignoring case. When one exists the intent is changed in place to target the first
	 * such activity and true is returned; otherwise the intent is left as it was and false is
	 * returned.
	 */
	public static boolean isGmailClientExists(Intent email, PackageManager pm) {
		List<ResolveInfo> emailApps = pm.queryIntentActivities(email,0);
		boolean isGmailExists = false;
		for(int i=0; i<emailApps.size(); i++) {
			if(emailApps.get(i).activityInfo.packageName.endsWith(".gm") ||
					emailApps.get(i).activityInfo.name.toLowerCase().contains("gmail")) {
				isGmailExists = true;
				break;
			}
		}

		// The second pass stops at the first match, so with several candidates the one listed
		// first by the package manager is chosen.
		if(isGmailExists) {
			for (int i = 0; i < emailApps.size(); i++) {
				int position = 0;
				if(emailApps.get(i).activityInfo.packageName.endsWith(".gm") ||
						emailApps.get(i).activityInfo.name.toLowerCase().contains("gmail")) {
					position = i;
				} else {
					continue;
				}
				email.setClassName(emailApps.get(position).activityInfo.packageName, emailApps.get(position).activityInfo.name);
				break;
			}
		}
		return isGmailExists;
	}

	/**
	 * Parses the HTML and swaps every URLSpan for a CustomURLSpan with the same URL and range,
	 * carrying the given colour. Other spans are kept, and link text is not changed.
	 */
	public static Spannable makeCustomUrlSpans(final String inputEmail, int selectedColor) {
		final Spannable spannable = Spannable.Factory.getInstance().newSpannable(KUtility.INSTANCE.fromHtml(inputEmail));
		final URLSpan[] urlSpanList = spannable.getSpans(0, spannable.length(), URLSpan.class);

		for (URLSpan urlSpan : urlSpanList) {
			final int urlSpanStart = spannable.getSpanStart(urlSpan);
			final int urlSpanEnd = spannable.getSpanEnd(urlSpan);
			// to clear current span
			spannable.removeSpan(urlSpan);
			spannable.setSpan(
				// converted to our custom clickable span
				new CustomURLSpan(urlSpan.getURL(), selectedColor),
				// with same position
				urlSpanStart,
				urlSpanEnd,
				0
			);
		}
		return spannable;
	}

	/**
	 * Opens the URL in a custom tab coloured with the dark theme colour and sliding animations.
	 * The action button opens the same URL through ACTION_VIEW, a "Copy link" menu item broadcasts
	 * to CustomTabsBroadcastReceiver, and the session id is passed as a browser header. When no
	 * custom tab provider is available the fallback opens the in-app web view.
	 */
	public static void openCustomTab(final BaseActivity _context, final String url) {

		Uri uri = Uri.parse(url);
		// Set before anything is launched; openWebView clears it again when it falls back to the
		// in-app view.
		Cache.isCustomTabOpen = true;

		CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
		builder.setToolbarColor(ContextCompat.getColor(_context, R.color.theme_color_dark));
		builder.setSecondaryToolbarColor(ContextCompat.getColor(_context, R.color.theme_color_dark));
		builder.setShowTitle(true);
		builder.setStartAnimations(_context, R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
		builder.setExitAnimations(_context, R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);


		// The action button reopens the same URL outside the custom tab through a plain
		// ACTION_VIEW intent.
		Intent actionIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		PendingIntent pendingIntent = PendingIntent.getActivity(_context, 0, actionIntent, KUtility.INSTANCE.getPendingIntentFlag());
		// add menu item to custom tabs
		builder.addMenuItem("Copy link", PendingIntent.getBroadcast(_context, 0, new Intent(_context, CustomTabsBroadcastReceiver.class), KUtility.INSTANCE.getChatMessagePendingIntentFlag()));

		// Marks the activity as having started another screen before the tab is launched.
		_context.isActivityPerformed = true;
		builder.setActionButton(BitmapFactory.decodeResource(_context.getResources() ,R.drawable.ic_web_white), "description", pendingIntent, false);

		final CustomTabsIntent customTabsIntent = builder.build();
		// Headers passed in this extra go along with the first request of the tab, so the page
		// opens with the current session.
		Bundle headers = new Bundle();
		headers.putString("_felix_session_id", Engage.sessionId);
		customTabsIntent.intent.putExtra("com.android.browser.headers", headers);
		// The fallback ignores the Activity and Uri it receives and reuses the original url and
		// _context.
		CustomTabActivityHelper.openCustomTab(_context, customTabsIntent, uri,
			new CustomTabActivityHelper.CustomTabFallback() {
				@Override
				public void openUri(Activity activity, Uri uri) {
					openWebView(url, _context);
				}
			});


	}

	/**
	 * Opens ShareStoriesActivity with the feed's first poll label as the name and the feed id.
	 */
	public static void openShowMyStory(BaseActivity _context, Feed feed) {
		Intent intent = new Intent(_context,ShareStoriesActivity.class);
		intent.putExtra("name",feed.pollLable1);
		intent.putExtra("feedId",feed.id);
		_context.isActivityPerformed = true;
		_context.startActivity(intent);
	}

	/**
	 * Opens a tracker in TrackerDetailsWebView. A /user/v2/tracker/data link is switched to its
	 * /mobile/v2 path and its entry id extracted; otherwise, when the link has an id parameter, a
	 * /mlink/tracker/ URL is built on the configured domain from the Base64 of that id without
	 * padding. If neither applies the url extra is "".
	 */
	public static void openTrackerView(String originalUrl, BaseActivity _context) {
		String trackerUrl = "";
		String trackerEntryId = "";
		if(originalUrl.contains("/user/v2/tracker/data"))
		{
			trackerUrl = originalUrl.replace("/user/v2/tracker/data", "/mobile/v2/tracker/data");
			trackerEntryId = getTrackerEntryIdfromUrl(originalUrl);
		}
		HashMap<String, String> hashMap = Utility.getParameterFromURL(originalUrl);
		String trackerId1 = "";
		if(hashMap.containsKey("id"))
			trackerId1 = hashMap.get("id");
		String url = "";
		// The rewritten data link takes priority; the mlink form is used only when no rewrite
		// happened and an id parameter exists.
		if(trackerUrl.isEmpty() && !trackerId1.isEmpty())
			url = "https://" + Engage.domain + "." + Engage.url + "/mlink/tracker/" + Base64.encodeToString(trackerId1.getBytes(), Base64.NO_PADDING);
		else
			url = trackerUrl;
		Intent intent = new Intent(_context, TrackerDetailsWebView.class);
		intent.putExtra("url", url);
		intent.putExtra("original_url", originalUrl);
		intent.putExtra("trackerId", trackerId1);
		intent.putExtra("trackerEntryId", trackerEntryId);
		_context.isActivityPerformed = true;
		_context.startActivity(intent);
	}

	/**
	 * URLs under /moodle that carry the session id go to an external ACTION_VIEW handler, and if
	 * starting it throws, for example because nothing handles the intent, the in-app BaseWebView
	 * opens instead. Every other URL goes straight to BaseWebView.
	 */
	public static void openWebView(String url, BaseActivity _context) {
		if(url.contains("/moodle") && url.contains("_felix_session_id"))
		{
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.trim()));
				_context.isActivityPerformed = true;
				_context.startActivity(intent);
			} catch (Exception ex) {
				// The fallback clears Cache.isCustomTabOpen; a successful external launch leaves
				// the flag as it was.
				Intent intent = new Intent(_context, BaseWebView.class);
				intent.putExtra("url", url);
				intent.putExtra("headertitle", "");
				intent.putExtra("showHeaderBar", true);
				intent.putExtra("fromFallBack", true);
				_context.isActivityPerformed = true;
				_context.startActivity(intent);
				Cache.isCustomTabOpen = false;
			}
		}
		else
		{
			Intent intent = new Intent(_context, BaseWebView.class);
			intent.putExtra("url", url);
			intent.putExtra("headertitle", "");
			intent.putExtra("showHeaderBar", true);
			intent.putExtra("fromFallBack", true);
			_context.isActivityPerformed = true;
			_context.startActivity(intent);
			Cache.isCustomTabOpen = false;
		}
	}

	/**
	 * Cuts the text at the first "?": "a/b?x=1" gives "a/b"; text without one is returned
	 * unchanged.
	 */
	public static String parseAdditionalInfoUrl(String content) {
		if(content.contains("?"))
			return content.substring(0,content.indexOf("?"));
		return content;
	}

	/**
	 * Flattens a header message to one line by turning newlines, <br> and </br> into spaces, then
	 * wraps it in the feed text colour. Empty input is returned as is; null throws
	 * NullPointerException.
	 */
	public static String processFeedHeaderMessage(String message) {
		if(message.isEmpty()) return message;
		if(message.contains("\n"))message = message.replaceAll("\n", " ");
		if(message.contains("<br>"))message = message.replaceAll("<br>", " ");
		if(message.contains("</br>"))message = message.replaceAll("</br>", " ");

		return "<font color='"+ Constants.COLOR_FEED_TEXT +"'>"+message+"</font>";
	}

	/**
	 * Builds the feed header markup for a category. When the sender or receiver id is the
	 * signed-in user, that side shows Engage.myFullName. The "second line" (receiver plus
	 * "posted") is placed before the "first line" (category text and wall) in the result. For
	 * category P, receiver Ann and wall Design the text reads "Ann in Design", because "posted" is
	 * blanked when a wall name is present.
	 */
	public static String processFeedHeaderTitle(String senderName, String senderId, String topReceiverUserName, String topReceiverId, String category, String wallName, String subject, String conversationType) {

		String from = senderName, to = topReceiverUserName;

		if(senderId != null && senderId.trim().length() > 0 && senderId.equalsIgnoreCase(Engage.felixId))
		{
			from = Engage.myFullName;
		}

		if(topReceiverId != null && topReceiverId.trim().length() > 0 && topReceiverId.equalsIgnoreCase(Engage.felixId))
		{
			to = Engage.myFullName;
		}

		// The wall name and subject are escaped once here and reused raw below; sender and
		// receiver names are escaped where they are inserted.
		wallName = htmlText(wallName);
		subject = htmlText(subject);


		String firstLine = "";
		// Task headers: the task noun, then "in wall" when a wall is named, then "for sender" when
		// a sender name is present.
		if(category != null && category.equals("T"))
		{
			firstLine += "<font color='"+Constants.COLOR_BLACK+"'>"+TaskCache.taskNameSingular+"</font>" + " ";

			if(wallName != null && wallName.trim().length() > 0)
			{
				firstLine += "<font color='"+ 0 +"'>"+ "in" +"</font>" + " " +

						"<font color='"+Constants.COLOR_BLACK+"'>"+ "<b>"+wallName+"</b>" +"</font>" + " ";
			}

			if(from != null && from.trim().length() > 0)
			{
				firstLine += "<font color='"+ 0 +"'>"+ "for" +"</font>" + " " +

						"<font color='"+Constants.COLOR_BLACK+"'>"+ "<b>"+htmlText(from)+"</b>" +"</font>" + " ";
			}
		}
		else if(category != null && category.equals("BL"))
		{
			// Blog headers start with the receiver as a link, then the subject, then "in wall"
			// without bold.
			firstLine += "<font color='"+Constants.COLOR_BLACK+"'>"+formatFromUser(topReceiverId, to)+"</font>";
			firstLine += " " + "<font color='"+Constants.COLOR_FEED_TEXT+"'>"+subject+"</font>";

			if(wallName != null && wallName.trim().length() > 0)
			{
				firstLine += " " + "<font color='"+ 0 +"'>"+ "in" +"</font>" + " " +

						"<font color='"+ Constants.COLOR_BLACK +"'>"+wallName+"</font>";
			}
		}
		else if(category != null && (category.equals("P") || category.equals("G") || category.equals("W") || category.equals("C") || category.equals("TR")))
		{
			if(wallName != null && wallName.trim().length() > 0)
			{
				firstLine += "<font color='"+ 0 +"'>"+ "in" +"</font>" + " " +

						"<font color='"+Constants.COLOR_BLACK+"'>"+ "<b>"+wallName+"</b>" +"</font>" + " ";
			}

			if(to != null && to.trim().length() > 0)
			{
			}
		}
		else if(category != null && category.equals("Q"))
		{
			if(wallName != null && wallName.trim().length() > 0)
			{
				firstLine += "<font color='"+ 0 +"'>"+ "in" +"</font>" + " " +

						"<font color='"+Constants.COLOR_BLACK+"'>"+ "<b>"+wallName+"</b>" +"</font>" + " ";
			}

			if(to != null && to.trim().length() > 0)
			{
			}
		}
		else if(category != null && (category.equals("GM") || category.equals("M") || category.equals("V") || category.equals("I") || category.equals("S") ))
		{
			firstLine += "<font color='"+Constants.COLOR_BLACK+"'>"+ "<b>"+htmlText(to)+"</b>" +"</font>" + " ";

			if(subject != null && subject.trim().length() > 0) {
				firstLine += "<font color='"+ 0 +"'>"+ subject +"</font>" + " ";
				if((category.equals("S") || category.equals("I")) )
				{
					if(wallName != null && wallName.trim().length() > 0)
					{
						firstLine += "<font color='"+ 0 +"'>"+ "in" +"</font>" + " " +

								"<font color='"+Constants.COLOR_BLACK+"'>"+ "<b>"+wallName+"</b>" +"</font>" + " ";
					}
				}
			}
		}
		else if(conversationType.equals("GRP"))
		{
			// Reached only when the category matches none of the branches above, including null;
			// conversationType must then not be null, and the wall name is added even if empty.
			firstLine += "<font color='"+ 0 +"'>"+ "in" +"</font>" + " " +

					"<font color='"+Constants.COLOR_BLACK+"'>"+ "<b>"+wallName+"</b>" +"</font>" + " ";
		}

		// I, S and BL headers have no second part; the others show the receiver bold followed by
		// "posted".
		String secondLine = "";
		if(category != null && (category.equals("I") || category.equals("S") || category.equals("BL")))
		{

		}
		else
		{
			String postedText = "posted";
			if(BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null)
			{
				postedText = ((Context) BaseActivity.baseIntsance.get()).getString(R.string.str_posted);
			}

			// With a wall name the word "posted" is dropped, leaving just the receiver before the
			// "in wall" text.
			if(wallName != null && wallName.trim().length() > 0)
				postedText = "";

			if(topReceiverId != null && topReceiverId.equals(Engage.felixId))
			{
				String userName = htmlText(Engage.myFullName);
				secondLine += "<font color='"+ Constants.COLOR_FEED_TEXT +"'>"+"<b>"+userName+"</b>" +"</font>" + " " +

						"<font color='"+0+"'>"+ postedText +"</font>";
			}
			else
			{
				secondLine = "<font color='"+ Constants.COLOR_FEED_TEXT +"'>"+"<b>"+htmlText(to)+"</b>" +"</font>" + " " +

						"<font color='"+0+"'>"+ postedText +"</font>";
			}
		}
		// The second part is deliberately placed first, so the receiver leads the header text.
		return  secondLine + firstLine;
	}

	/**
	 * Builds the "to ..." header for a direct message or conversation. Up to two recipient names
	 * are listed, names missing or equal to Unknown are looked up in the colleagues cache, and the
	 * rest are summarised as "and N more". A non-empty conversation title replaces everything with
	 * "in title".
	 */
	public static String processFeedHeaderTitleForDirectMessage(String topReceiverUserName, Feed feed, String conversationTitle, boolean _isConversation) {
		String to="";
		to += "<font color='0'>"+ "to" +"</font>" + " " +

					"<font color='"+Constants.COLOR_BLACK+"'>"+ "<b>";
		ArrayList<String> userNames = null;
		ArrayList<String> userIds = null;
		// feed must be a DirectMessage when _isConversation is false and an AppMessage when true,
		// or the cast throws ClassCastException.
		if(!_isConversation) {
			userNames = ((DirectMessage)feed).toUserNameList;
			userIds = ((DirectMessage)feed).toUserIDList;
		} else if(_isConversation) {
			userNames = ((AppMessage)feed).toUserNameList;
			userIds = ((AppMessage)feed).toUserIDList;
		}

		Context context = null;
		if(BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null) context = (Context) BaseActivity.baseIntsance.get();

		String name;
		int unknownCount = 0;
		// Without a name list the label is Unknown, localized when a Context is available.
		if(userNames == null)
		{
			if(context != null)
				name = context.getString(R.string.unknown);
			else
				name = "Unknown";
		}
		else
		{
			int size = userIds.size();
			if(size > 0)
			{
				name = " ";

				MUser unableToResolvedUser = null;
				// Only the first two recipients are named; userNames must have at least as many
				// entries as are read from userIds.
				if(size <= 2)
					for(int i=0; i<size; i++)
					{
						String userName = userNames.get(i);
						if(userName != null && !userName.equalsIgnoreCase(context != null ? context.getString(R.string.unknown) : "Unknown") )
						{
							name += userName + ", ";
						}
						else
						{
							unableToResolvedUser = MAColleaguesCache.getColleague(userIds.get(i));
							if(unableToResolvedUser == null)
							{
								unknownCount++;
							}
							else
							{
								name += unableToResolvedUser.name + ", ";
							}
						}
					}
				else
					for(int i=0; i<2; i++)
					{
						String userName = userNames.get(i);
						if(userName != null && !userName.equalsIgnoreCase(context != null ? context.getString(R.string.unknown) : "Unknown"))
						{
							name += userName + ", ";
						}
						else
						{
							unableToResolvedUser = MAColleaguesCache.getColleague(userIds.get(i));
							if(unableToResolvedUser == null)
							{
								unknownCount++;
							}
							else
							{
								name += unableToResolvedUser.name + ", ";
							}
						}
					}

				// Removes the ", " after the last listed name; the leading space from the initial
				// " " stays in the name.
				if(name.trim().length() > 0)
				{
					int commaPosition = name.lastIndexOf(",");
					if(commaPosition > -1)
						name = name.substring(0,commaPosition);
				}
			}
			else
			{
				if(context != null)
					name = context.getString(R.string.unknown);
				else
					name = "Unknown";
			}
		}

		// The summary counts recipients by id. Examples: five recipients with both first names
		// known give "Ann, Bob and 3 more"; two recipients with one unknown give the known name
		// plus "and 1 more"; with both of the first two unknown, the signed-in user's name starts
		// the text.
		if(userIds != null)
		{
			String and = "and";
			if(context != null) and = context.getString(R.string.str_and);

			String more = "more";
			if(context != null) more = context.getString(R.string.str_more_lower);

			// A single unresolvable recipient shows just Unknown.
			if(unknownCount == 1 && userIds.size() == 1)
			{
				if(context != null)
				{
					name = context.getString(R.string.unknown);
				}
				else
				{
					name = "Unknown";
				}
			}
			else if(unknownCount == 1 && userIds.size() == 2)
			{
				name += " "+and+" " + String.valueOf(userIds.size()-1) +" " + more;
			}
			else if(unknownCount == 2 && userIds.size() == 2)
			{
				name = Engage.myFullName+" "+and+" " + String.valueOf(userIds.size()-1) +" " + more;
			}
			else if(unknownCount == 0 && userIds.size() > 2)
			{
				name += " "+and+" " + String.valueOf(userIds.size()-2) +" " + more;
			}
			else if(unknownCount == 1 && userIds.size() > 2)
			{
				name += " "+and+" " + String.valueOf(userIds.size()-1) +" " + more;
			}
			else if(unknownCount == 2 && userIds.size() > 2)
			{
				name = Engage.myFullName+" "+and+" " + String.valueOf(userIds.size()-2) +" " + more;
			}
		}

		// Conversations show the names bold in black; direct messages use the decimal colour
		// 39372, still inside the bold tag opened at the start.
		to += _isConversation ? "<font color='"+Constants.COLOR_BLACK+"'>"+ "<b>" + htmlText(name) + "</b></font>" :
				"<font color='39372'>" + htmlText(name) + "</font>";

		to += "</b></font>";

		// The title replaces the whole "to" text rather than being appended to it.
		if(conversationTitle != null && conversationTitle.trim().length() > 0)
		{
			to = "<font color='0'>"+ "in" +"</font>" + " " +

					"<font color='"+Constants.COLOR_BLACK+"'>"+ "<b>"+htmlText(conversationTitle)+"</b>" +"</font>" + " ";
		}
		return to;
	}

	/** The comment's text from its html, with each mentioned name in bold. */
	public static CharSequence formatComment(Comment comment, String message, ArrayList<String> mentions) {
		android.text.SpannableStringBuilder text = new android.text.SpannableStringBuilder(
				KUtility.INSTANCE.fromHtml(message == null ? "" : message, android.text.Html.FROM_HTML_MODE_LEGACY));
		if (mentions != null) {
			String plain = text.toString();
			for (String name : mentions) {
				if (name == null || name.isEmpty())
					continue;
				// Each occurrence in the plain text after HTML conversion is bolded; the search
				// resumes after the end of each match, so "Ann Ann" with mention Ann bolds both
				// and overlapping matches are not counted twice.
				for (int at = plain.indexOf(name); at >= 0; at = plain.indexOf(name, at + name.length()))
					text.setSpan(new android.text.style.StyleSpan(android.graphics.Typeface.BOLD), at, at + name.length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return text;
	}

	/** A response's text with its mentions marked, as for a comment. */
	public static CharSequence parseMentions(Comment comment, String message, ArrayList<String> mentions) {
		return formatComment(comment, message, mentions);
	}

	/** The user's current name from the colleagues cache, else the name the feed carried. */
	public static String getUserName(String userId, String name) {
		// A null id, a user missing from the cache or an empty cached name all fall back to the
		// name passed in.
		EngageUser user = userId == null ? null : MAColleaguesCache.getColleague(userId);
		return user != null && user.name != null && !user.name.isEmpty() ? user.name : name;
	}

	/** "You", "You and N others" or "N likes" from the feed's like count and own like. */
	public static String getLikeSummary(Feed feed) {
		// Traces: liked with count 1 gives "You", liked with 2 gives "You and 1 other", liked with
		// 4 gives "You and 3 others", not liked with 1 gives "1 like", and not liked with 0 gives
		// "0 likes". A liked feed with count 0 also gives "You".
		int count = feed.likeCount;
		if (feed.isLiked)
			return count <= 1 ? "You" : "You and " + (count - 1) + (count == 2 ? " other" : " others");
		return count + (count == 1 ? " like" : " likes");
	}

	public static String processMentionString(String mentionString) {
		if(mentionString != null && !mentionString.isEmpty()) {
			StringBuffer sb = new StringBuffer();
			// Mention names are letters, digits, underscore, dot and hyphen; the captured text
			// cannot contain $ or backslash, so it can go into appendReplacement without quoting.
			Pattern p = Pattern.compile("@([A-Za-z0-9_.-]+)");
			Matcher m = p.matcher(mentionString);
			while (m.find())
			{
				String value = m.group(1);
				m.appendReplacement(sb, value);
			}
			m.appendTail(sb);
			mentionString = sb.toString();
		}
		return mentionString;
	}

	public static void processMentionTags(String name, String mentionString, String id)
	{
		// Adds the mention only when the table exists and does not hold the key yet, so the first
		// registration of a mention string is kept.
		if(Cache.userMentionTags != null && !Cache.userMentionTags.containsKey(mentionString))
		{
			// an id with a ":" suffix is stored without it and flagged false
			boolean isPlainId = true;
			if(id.contains(":"))
			{
				// Only the part before the first ":" is kept: "12:team" is stored as id "12".
				String[] splits = id.split(":");
				id = splits[0];
				isPlainId = false;
			}
			// The flag computed above is passed into addMentionToTable's isTeam argument.
			addMentionToTable(mentionString, name, id, isPlainId);
		}
	}

	/**
	 * Divides by the display density and adds 0.5 before truncating, which rounds to the nearest
	 * dp: 45px at density 2.0 gives 23.
	 */
	public static int pxToDp(Context context, int px) {
		double scale = context.getResources().getDisplayMetrics().density;
		return (int) ((px/scale) + 0.5);
	}

	/**
	 * Like makeCustomUrlSpans, but each URLSpan becomes a URLSpanNoUnderline with the same URL and
	 * range.
	 */
	public static Spannable removeUnderlines(final String inputEmail) {
		final Spannable spannable = Spannable.Factory.getInstance().newSpannable(KUtility.INSTANCE.fromHtml(inputEmail));
		final URLSpan[] urlSpanList = spannable.getSpans(0, spannable.length(), URLSpan.class);

		for (URLSpan urlSpan : urlSpanList) {
			final int urlSpanStart = spannable.getSpanStart(urlSpan);
			final int urlSpanEnd = spannable.getSpanEnd(urlSpan);
			// to clear current span
			spannable.removeSpan(urlSpan);
			spannable.setSpan(
				// converted to our custom clickable span
				new URLSpanNoUnderline(urlSpan.getURL()),
				// with same position
				urlSpanStart,
				urlSpanEnd,
				0
			);
		}
		return spannable;
	}

	public static Uri resourceToUri(Context context, int resID) {
		return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
			"://" + context.getResources().getResourcePackageName(resID)
			+ '/' + context.getResources().getResourceTypeName(resID)
			+ '/' + context.getResources().getResourceEntryName(resID) );
	}

	/**
	 * Animates both scale axes back to 1 over 200ms, starting from whatever scale the view
	 * currently has.
	 */
	public static void scaleDown(View v) {
		ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(v, "scaleX", 1f);
		ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(v, "scaleY", 1f);
		scaleDownX.setDuration(200);
		scaleDownY.setDuration(200);

		AnimatorSet scaleDown = new AnimatorSet();
		scaleDown.play(scaleDownX).with(scaleDownY);

		scaleDown.start();
	}

	/**
	 * Animates both scale axes to 1.5 over 200ms together, the counterpart of scaleDown.
	 */
	public static void scaleUp(View v) {
		ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(v, "scaleX", 1.5f);
		ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(v, "scaleY", 1.5f);
		scaleDownX.setDuration(200);
		scaleDownY.setDuration(200);

		AnimatorSet scaleDown = new AnimatorSet();
		scaleDown.play(scaleDownX).with(scaleDownY);

		scaleDown.start();
	}

	/**
	 * Chooses the bubble layout code for a message with a file from who sent it and the content
	 * type; messages without a file are left unchanged. contentType must not be null.
	 */
	public static void setAttachmentBubbleType(EngageMMessage message) {
		if (message.mfile != null) {
			// A message counts as incoming when there is no signed-in user or the sender is not
			// the signed-in user's id.
			if (Engage.myUser == null || !TextUtils.equals(message.sender, Engage.felixId)) {
				if (message.mfile.contentType.startsWith("image")) {
					// Incoming files show their typed bubble once acknowledged or when the ack
					// type is 0 or 1; otherwise code 8 is used for images, videos, audio and other
					// files alike.
					if(message.haveIAcked || message.messageAckType == 0 || message.messageAckType == 1) {
						message.bubbleUIFileType = 10;
					} else {
						message.bubbleUIFileType = 8;
					}
				} else if (message.mfile.contentType.startsWith("video")) {
					if(message.haveIAcked || message.messageAckType == 0 || message.messageAckType == 1) {
						message.bubbleUIFileType = 17;
					} else {
						message.bubbleUIFileType = 8;
					}
				} else if (message.mfile.contentType.contains("audio")) {
					if(message.haveIAcked || message.messageAckType == 0 || message.messageAckType == 1) {
						message.bubbleUIFileType = 15;
					} else {
						message.bubbleUIFileType = 8;
					}
				} else {
					if(message.haveIAcked || message.messageAckType == 0 || message.messageAckType == 1) {
						message.bubbleUIFileType = 13;
					} else {
						message.bubbleUIFileType = 8;
					}
				}
			} else {
				// Outgoing files skip the acknowledgement check: image 9, video 18, audio 16,
				// anything else 14. Audio is matched by substring while image and video must start
				// the type.
				if (message.mfile.contentType.startsWith("image")) {
					message.bubbleUIFileType = 9;
				} else if (message.mfile.contentType.startsWith("video")) {
					message.bubbleUIFileType = 18;
				} else if (message.mfile.contentType.contains("audio")) {
					message.bubbleUIFileType = 16;
				} else {
					message.bubbleUIFileType = 14;
				}
			}
		}
	}

	/**
	 * Paints the given views with the base colour only for app types 0, 1, 2, 3 and 5; other
	 * types, a null array, null views and a null context leave backgrounds alone.
	 */
	public static void setBackgroundColor(Context context, View[] views)
	{
		int appType = EngageApp.getAppType();
		if((appType == 0 || appType == 1 || appType == 2 || appType == 3 || appType == 5) && views != null)
		{
			for (View view : views) {
				if(view != null && context != null)
				{
					view.setBackgroundColor(context.getResources().getColor(R.color.mt_base));
				}
			}
		}
	}

	/**
	 * The context reference must not have been cleared, or ContextCompat.getColor receives null.
	 */
	public static void setColorFilter(Drawable drawable, int colorId, WeakReference<? extends Context> context) {
		drawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(context.get(), colorId), PorterDuff.Mode.SRC_IN));
	}

	/**
	 * Tints both drawables with the theme selector colour and shows the first while pressed and
	 * the second otherwise, fading out of the pressed state over 200ms.
	 */
	@SuppressWarnings("deprecation")
	public static void setImageResourceSelector(ImageView imageview, int drawableId1, int drawableId2, Context context)
	{
		Drawable depressed = context.getResources().getDrawable(drawableId1);
		Drawable normal = context.getResources().getDrawable(drawableId2);
		depressed.setColorFilter( new PorterDuffColorFilter(context.getResources().getColor(R.color.theme_selector), PorterDuff.Mode.SRC_IN)  );
		normal.setColorFilter( new PorterDuffColorFilter(context.getResources().getColor(R.color.theme_selector), PorterDuff.Mode.SRC_IN)  );
		StateListDrawable sld = new StateListDrawable();
		sld.setExitFadeDuration(200);
		sld.addState(new int[]{android.R.attr.state_pressed}, depressed );
		sld.addState(new int[0], normal);
		imageview.setImageDrawable(sld);
	}

	/**
	 * Sizes an embedded recycler to fit at most its first three rows. The work is posted so it
	 * runs after layout, when view holders exist; rows without a holder yet add nothing. If
	 * nothing could be measured the height falls back to 240 pixels.
	 */
	public static void setListViewHeightBasedOnChildren(final EmptyRecyclerView recyclerView) {
		RecyclerView.Adapter recylerAdapter = recyclerView.getAdapter();
		if (recylerAdapter == null) {
			return;
		}

		recyclerView.post(new Runnable() {

			@Override
			public void run() {

				RecyclerView.Adapter recylerAdapter = recyclerView.getAdapter();
				if (recylerAdapter == null) {
					return;
				}

				// Rows are measured at most as wide as the recycler with unlimited height, giving
				// their natural wrapped height.
				int desiredWidth = View.MeasureSpec.makeMeasureSpec(recyclerView.getWidth(), View.MeasureSpec.AT_MOST);

				int totalHeight = 0;
				int itemMargin = 0;

				if(recylerAdapter.getItemCount() >= 1)
				{
					// The top plus bottom margin of the first row is used for every row.
					View view = recyclerView.findViewHolderForAdapterPosition(0) != null ? recyclerView.findViewHolderForAdapterPosition(0).itemView : null;
					if(view != null)
					{
						RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
						// top+bottom margin on view
						itemMargin = layoutParams.bottomMargin + layoutParams.topMargin;
					}
				}

				if(recylerAdapter.getItemCount() < 3)
				{
					for (int i = 0; i < recylerAdapter.getItemCount(); i++)
					{
						if (recyclerView.findViewHolderForAdapterPosition(i) != null)
						{
							View view = recyclerView.findViewHolderForAdapterPosition(i).itemView;
							view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
							totalHeight += view.getMeasuredHeight();
						}
					}

					if(totalHeight != 0)
					{
						// With fewer than three items, for example two rows of 100px and margins
						// of 8 and 8, the height is 200 + 16 times the child count of 2, which is
						// 232.
						recyclerView.getLayoutParams().height = totalHeight + (itemMargin* (recyclerView.getChildCount()));
					}
					else
					{
						recyclerView.getLayoutParams().height = 240;
					}
				}
				else
				{
					// With three or more items only the first three are measured, so the list
					// shows about three rows and scrolls for the rest.
					for (int i = 0; i < 3; i++)
					{
						RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
						if (holder != null)
						{
							View view = holder.itemView;
							view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
							totalHeight += view.getMeasuredHeight();
						}

					}

					if(totalHeight != 0)
						recyclerView.getLayoutParams().height = totalHeight+(itemMargin* 3);
					else
					{
						recyclerView.getLayoutParams().height = 240;
					}

				}

				if(recyclerView.getMeasuredWidth() != 0)
					recyclerView.getLayoutParams().width = recyclerView.getMeasuredWidth();
				else
					recyclerView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;

				recyclerView.requestLayout();
				// requestLayout applies the new size and notifyDataSetChanged rebinds the rows at
				// it.
				recylerAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Chooses the bubble code for a message without a file. Type 1 uses 4 for subType 17 and 5
	 * otherwise. Type 0 from the signed-in user uses 12, 21 or 7 for subTypes 20, 21 and the rest;
	 * from others, when acknowledged or the ack type is 0 or 1, 11, 20 or 6, and otherwise 8.
	 * Other types keep their current code.
	 */
	public static void setNormalMessageBubbleType(EngageMMessage message) {
		if(message.type == 1) {
			if(message.subType == 17){
				message.bubbleUIFileType = 4;
			}else{
				message.bubbleUIFileType = 5;
			}
		} else if(message.type == 0) {
			// The sender is compared with the id read through PushService, not with Engage.felixId
			// as in setAttachmentBubbleType.
			if (TextUtils.equals(message.sender, Utility.getFelixID(PushService.getPushService()))) {

				if(message.subType == 20){
					message.bubbleUIFileType = 12;
				}else if(message.subType == 21) {
					message.bubbleUIFileType = 21;
				}else{
					message.bubbleUIFileType = 7;
				}
			} else {
				if(message.haveIAcked || message.messageAckType == 0 || message.messageAckType == 1){
					if(message.subType == 20){
						message.bubbleUIFileType = 11;
					}else if(message.subType == 21) {
						message.bubbleUIFileType = 20;
					}else{
						message.bubbleUIFileType = 6;
					}

				}else{
					message.bubbleUIFileType = 8;
				}
			}
		}
	}

	/**
	 * Gives the recycler a vertical LinearLayoutManager and its empty view, adds a divider except
	 * on the listed screens, and ties the swipe refresh layout to scrolling. Returns early when
	 * the activity or recycler is null.
	 */
	public static void setRecyclerDecoration(final EmptyRecyclerView recyclerView, final int emptyViewId, final Activity activity, final SwipeRefreshLayout swipeRefreshLayout) {
		if(activity == null || recyclerView == null) return;
		final LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setEmptyView(activity.findViewById(emptyViewId));
		// The listed screens draw their own separation, so they get no SimpleDividerItemDecoration
		// here.
		if (!(activity instanceof FeedsList || activity instanceof ColleagueProfileView || activity instanceof BaseFeedListActivity || activity instanceof ProjectWallScreen
			|| activity instanceof PostCommentListView || activity instanceof DocumentCommentListView || activity instanceof AssociateLocationView || activity instanceof PostListView
			|| activity instanceof CompanyInfoActivity || activity instanceof LMSActivity || activity instanceof CourseDetailsActivity || activity instanceof TrackersListView
			|| activity instanceof MAChatListView)) {
			recyclerView.addItemDecoration(new SimpleDividerItemDecoration(activity));
		}else if (activity instanceof DirectMessagesListView){
			recyclerView.addItemDecoration(new SimpleDividerItemDecoration(activity));
		}

		// Pull-to-refresh starts enabled, and the scroll listener then turns it on only at the top
		// of the list.
		if (swipeRefreshLayout != null) {
			swipeRefreshLayout.setEnabled(true);

			recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
				@Override
				public void onScrolled(RecyclerView scrolledView, int dx, int dy) {
					super.onScrolled(scrolledView, dx, dy);
					// Refresh is re-enabled 500ms after reaching the top or when the list is
					// empty, and disabled on the next frame whenever the first row is not fully
					// visible, so pulling down mid-list scrolls instead of refreshing.
					if ((dy <= 0 && layoutManager.findFirstCompletelyVisibleItemPosition() == 0) || recyclerView.getChildCount() == 0) {
						swipeRefreshLayout.postDelayed(new Runnable() {
							@Override
							public void run() {
								swipeRefreshLayout.setEnabled(true);
							}
						}, 500);
					} else {
						swipeRefreshLayout.post(new Runnable() {
							@Override
							public void run() {
								swipeRefreshLayout.setEnabled(false);
							}
						});
					}
				}
			});
		}
	}

	/**
	 * Uses the pull-to-refresh colour on a light gray disc and enables the layout; null arguments
	 * do nothing.
	 */
	public static void setSwipeRefreshLayoutColor(SwipeRefreshLayout swipeRefreshLayout, Context context) {
		if(swipeRefreshLayout == null || context == null) return;
		swipeRefreshLayout.setColorSchemeResources(
			R.color.pull_to_refresh);
		swipeRefreshLayout.setProgressBackgroundColorSchemeColor(context.getResources().getColor(R.color.gray_holo_light));
		swipeRefreshLayout.setEnabled(true);
	}

	/**
	 * Same as setSwipeRefreshLayoutColor but with the theme colour for the spinner.
	 */
	public static void setSwipeRefreshLayoutColorForOfficechat(SwipeRefreshLayout swipeRefreshLayout, Context context) {
		if(swipeRefreshLayout == null || context == null) return;
		swipeRefreshLayout.setColorSchemeResources(
			R.color.theme_color);
		swipeRefreshLayout.setProgressBackgroundColorSchemeColor(context.getResources().getColor(R.color.gray_holo_light));
		swipeRefreshLayout.setEnabled(true);
	}

	/**
	 * Tints every non-null compound drawable of the text view with the colour resource.
	 */
	@SuppressWarnings("deprecation")
	public static void setTextViewDrawableColor(TextView textView, int colorId, Context context)
	{
		for (Drawable drawable : textView.getCompoundDrawables()) {
		    if (drawable != null) {
		        drawable.setColorFilter( new PorterDuffColorFilter( context.getResources().getColor(colorId), PorterDuff.Mode.SRC_IN));
		    }
		}
	}

	/**
	 * One ActionClickListener2 with mode 1 handles gallery, camera, video and audio, telling them
	 * apart by the tapped view.
	 */
	public static void showAddMediaDialog(final BaseActivity baseActivity, String senderId ) {
		AppCompatDialog dialog = new AppCompatDialog(baseActivity, R.style.customMaterialDialogNoTiitle);
		dialog.setContentView(R.layout.media_upload_dialog);

		dialog.setCanceledOnTouchOutside(true);

		View.OnClickListener onClickListener = new ActionClickListener2(dialog, baseActivity, senderId, 1);
		dialog.findViewById(R.id.choose_from_gallery).setOnClickListener(onClickListener);
		dialog.findViewById(R.id.capture_picture).setOnClickListener(onClickListener);
		dialog.findViewById(R.id.record_video).setOnClickListener(onClickListener);
		dialog.findViewById(R.id.record_audio).setOnClickListener(onClickListener);
		dialog.show();
	}

	/**
	 * Opens the add-to-do dialog with the keyboard always visible; Add goes to
	 * MultiActionClickListener6 with action 3 and Cancel to a DialogDismissListener.
	 */
	public static void showAddTODOs(final BaseActivity context) {

		final AppCompatDialog dialog = new AppCompatDialog(context, R.style.AppCompatAlertDialogStyle);

		dialog.setContentView(R.layout.add_todos_layout);
	    dialog.setTitle(R.string.add_a_todo);

		// Focus is requested before show so the field has it when the keyboard opens.
		dialog.findViewById(R.id.editText).requestFocus();
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		dialog.findViewById(R.id.add).setOnClickListener(new MultiActionClickListener6(dialog, context, 3) );
		dialog.findViewById(R.id.cancel).setOnClickListener( new DialogDismissListener(dialog) );
		dialog.show();
	}

	/**
	 * Builds, without showing, the reaction picker for a feed, company page, post or comment. Each
	 * of the six reactions shows its "off" drawable and action "undo" when the user already gave
	 * it, otherwise its "on" drawable and "do". Any object that is not one of the first three
	 * types is cast to Comment.
	 */
	@SuppressLint("ClickableViewAccessibility")
	public static RelativePopupWindow showAddaReactionDialog(Object object, Activity activity, ReactionView.SelectedReactionListener reactionListener) {
		HashMap<String, Object> actionMap1;

		boolean isYayIt;
		boolean isLike;
		boolean isSuperliked = false;
		boolean isHaha;
		boolean isWow;
		boolean isSad;
		String likeValue, superLikeValue, haHaValue, wowValue, yayItValue, sadValue;

		String type;
		// The type string becomes the key under which the object is stored in each reaction's
		// action map, so the listener can tell what was reacted to.
		if(object instanceof Feed) {
			Feed feed = (Feed)object;
			isLike = feed.isLiked;
			isSuperliked = feed.isSuperliked;
			isHaha = feed.isHaha;
			isWow = feed.isWow;
			isYayIt = feed.isYay;
			isSad = feed.isSad;
			type = "feed";
		} else if(object instanceof CompanyInfoModel) {
			CompanyInfoModel post = (CompanyInfoModel) object;
			isLike = post.isLiked;
			isSuperliked = post.isSuperliked;
			isHaha = post.isHaha;
			isWow = post.isWow;
			isYayIt = post.isYay;
			isSad = post.isSad;
			type = "page";
		} else if(object instanceof PostPageBaseModel) {
			PostPageBaseModel post = (PostPageBaseModel) object;
			isLike = post.isLiked;
			isSuperliked = post.isSuperliked;
			isHaha = post.isHaha;
			isWow = post.isWow;
			isYayIt = post.isYay;
			isSad = post.isSad;
			type = "post";
		} else {
			Comment comment = (Comment)object;
			isLike = comment.iLiked;
			isSuperliked = comment.isSuperliked;
			isHaha = comment.isHaha;
			isWow = comment.isWow;
			isYayIt = comment.isYay;
			isSad = comment.isSad;
			type = "comment";
		}

		// A fresh map is made for each reaction below because each carries its own do or undo
		// value; sharing one map would leave every reaction with the last value written.
		int likeResourceId = isLike ? R.drawable.like_high_res_off : R.drawable.like_high_res_on;
		int likeBackgroundColor = isLike ? R.drawable.label_background_unselected : R.drawable.label_background;

		likeValue = isLike ? "undo" : "do";
		actionMap1 = new HashMap<String, Object>();
		actionMap1.put(type, object);
		actionMap1.put("type", likeValue);
	    ReactionView.Emoticon like = new ReactionView.Emoticon(activity.getString(R.string.str_like), likeResourceId, likeBackgroundColor);
		like.setActionMap(actionMap1);

		int superLikeResourceId = isSuperliked ? R.drawable.superlike_high_res_off : R.drawable.superlike_high_res_on;
		int superLikeBackgroundColor = isSuperliked ? R.drawable.label_background_unselected : R.drawable.label_background;

		superLikeValue = isSuperliked ? "undo" : "do";
		actionMap1 = new HashMap<String, Object>();
		actionMap1.put(type, object);
		actionMap1.put("type", superLikeValue);
		ReactionView.Emoticon superLike = new ReactionView.Emoticon(activity.getString(R.string.super_like), superLikeResourceId, superLikeBackgroundColor);
		superLike.setActionMap(actionMap1);

		int haHaResourceId = isHaha ? R.drawable.haha_high_res_off : R.drawable.haha_high_res_on;
		int haHaBackgroundColor = isHaha ? R.drawable.label_background_unselected : R.drawable.label_background;

		haHaValue = isHaha ? "undo" : "do";
		actionMap1 = new HashMap<String, Object>();
		actionMap1.put(type, object);
		actionMap1.put("type", haHaValue);
	    ReactionView.Emoticon haha = new ReactionView.Emoticon(activity.getString(R.string.ha_ha), haHaResourceId, haHaBackgroundColor);
		haha.setActionMap(actionMap1);


		int wowResourceId = isWow ? R.drawable.wow_high_res_off : R.drawable.wow_high_res_on;
		int wowBackgroundColor = isWow ? R.drawable.label_background_unselected : R.drawable.label_background;

		wowValue = isWow ? "undo" : "do";
		actionMap1 = new HashMap<String, Object>();
		actionMap1.put(type, object);
		actionMap1.put("type", wowValue);
	    ReactionView.Emoticon wow = new ReactionView.Emoticon(activity.getString(R.string.wow), wowResourceId, wowBackgroundColor);
		wow.setActionMap(actionMap1);

		int yayItResourceId = isYayIt ? R.drawable.yay_high_res_off : R.drawable.yay_high_res_on;
		int yayItBackgroundColor = isYayIt ? R.drawable.label_background_unselected : R.drawable.label_background;

		yayItValue = isYayIt ? "undo" : "do";
		actionMap1 = new HashMap<String, Object>();
		actionMap1.put(type, object);
		actionMap1.put("type", yayItValue);
	    ReactionView.Emoticon yayIt = new ReactionView.Emoticon(activity.getString(R.string.yay), yayItResourceId, yayItBackgroundColor);
		yayIt.setActionMap(actionMap1);

		int sadResourceId = isSad ? R.drawable.sad_high_res_off : R.drawable.sad_high_res_on;
		int sadBackgroundColor = isSad ? R.drawable.label_background_unselected : R.drawable.label_background;
		sadValue = isSad ? "undo" : "do";

		actionMap1 = new HashMap<String, Object>();
		actionMap1.put(type, object);
		actionMap1.put("type", sadValue);
		ReactionView.Emoticon sad = new ReactionView.Emoticon(activity.getString(R.string.sad), sadResourceId, sadBackgroundColor);
		sad.setActionMap(actionMap1);

		// The list order fixes the on-screen order: like, super like, haha, wow, yay, sad.
		ArrayList<ReactionView.Emoticon> list = new ArrayList<>();
		list.add(like);
		list.add(superLike);
		list.add(haha);
		list.add(wow);
		list.add(yayIt);
		list.add(sad);
		ReactionView view = new ReactionView(activity, list, reactionListener);
		view.setVibration(true);
		// The popup is focusable and touchable, closes on outside touches and gets an empty
		// background; the caller positions and shows it.
		RelativePopupWindow popupWindow = new RelativePopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable());
		return popupWindow;
	}

	/**
	 * Shows a simple message dialog with an OK button and returns it, or returns null without
	 * showing anything when the activity is finishing or destroyed.
	 */
	public static AlertDialog showAlertDialog( Activity _context, String message, String title) {

		AlertDialog dialog = null;

		if(isActivityAlive(_context))
		{

			AlertDialog.Builder builder;
			// A non-empty title selects the titled style; otherwise the no-title style is used and
			// the title is not set.
			if(title != null && !title.isEmpty())
				builder = new AlertDialog.Builder(_context, R.style.AppCompatAlertDialogStyle).
					setTitle(title);
			else
				builder = new AlertDialog.Builder(_context, R.style.customMaterialDialogNoTiitle);
			dialog = builder.setMessage(message).
				setPositiveButton(_context.getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
																int whichButton) {
							dialog.dismiss();
						}
					}
				).create();

			// The dialog is shown before its text views are looked up, because they are created
			// only then.
			dialog.show();

			// The platform's title view is found by its resource name and may not exist, so the
			// null check is kept.
			TextView alertTitle = ((TextView) dialog.findViewById(_context.getResources().getIdentifier("alertTitle", "id", "android")));
			if(alertTitle != null)
				alertTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0F);

			TextView messageView = ((TextView) dialog.findViewById(android.R.id.message));
			if(messageView != null)
				messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
		}
		return dialog;
	}

	/**
	 * Shows the anonymous info popup 40 pixels narrower than the screen, closing on any touch
	 * outside it, and returns it.
	 */
	public static PopupWindow showAnonymousInfoPopup(View view, final Context context) {

		int windowWidth = context.getResources().getDisplayMetrics().widthPixels - 40;
		LayoutInflater layoutInflater
			= (LayoutInflater)context
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popUpView = layoutInflater.inflate(R.layout.survey_info_pop_up_layout, null, false);
		final RelativePopupWindow popupWindow = new RelativePopupWindow(popUpView, windowWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);

		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setTouchable(true);

		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				int action = event.getAction();

				if (action == MotionEvent.ACTION_OUTSIDE) {
					popupWindow.dismiss();
					return true;
				}
				return false;
			}
		});

		// Positions the popup through RelativePopupWindow.showPopupAtLocation with the screen
		// size, then anchors it with showOnAnchor.
		RelativePopupWindow.showPopupAtLocation(context,popupWindow, popUpView,view,context.getResources().getDisplayMetrics().widthPixels,context.getResources().getDisplayMetrics().heightPixels);
		popupWindow.showOnAnchor(view, 1, 3, true);

		return popupWindow;
	}

	/**
	 * Rebuilds the flow layout with one item per core value, tagging each item with its CoreValue.
	 * Items get a click handler only when a callback is given, and are highlighted when their id
	 * is in Cache.selectedCoreValues while colours are shown.
	 */
	public static void showCoreValues(ArrayList<CoreValue> allCoreValues, FlowLayout coreValues, boolean showCoreValueColor, boolean iShowCount, final CoreValueCallBack coreValueCallBack) {
		coreValues.removeAllViews();
		for (CoreValue coreValue : allCoreValues) {
			FrameLayout item = (FrameLayout) LayoutInflater.from(coreValues.getContext()).inflate(R.layout.core_value_text_view, null);
			((TextView) item.findViewById(R.id.name)).setText(coreValue.name);
			item.findViewById(R.id.name).setSelected(true);
			int pixel = UiUtility.dpToPx(coreValues.getContext(), 4);

			// The count badge is hidden for a count of exactly "1", so only repeated values show a
			// number; count must not be null when counts are shown.
			if(iShowCount && !coreValue.count.equalsIgnoreCase("1"))
			{
				item.findViewById(R.id.count).setVisibility(View.VISIBLE);
				((TextView) item.findViewById(R.id.count)).setText(coreValue.count);
			}

			// The colour is stored without "#", so "ff8800" becomes #ff8800; text that is not a
			// valid colour makes Color.parseColor throw.
			if(showCoreValueColor)
			{
				((CardView) item.findViewById(R.id.coreValueLayout)).setCardBackgroundColor(Color.parseColor("#"+coreValue.color));
			}

			item.setTag(coreValue);
			if(coreValueCallBack != null) {
				item.setOnClickListener(new CoreValueClickListener(pixel, coreValueCallBack));
				if(Cache.selectedCoreValues.contains(coreValue.id) && showCoreValueColor) {
					item.setBackground(new RoundedColorDrawable(pixel, ContextCompat.getColor(coreValues.getContext(), R.color.theme_color)));
				}
			}
			coreValues.addView(item);
		}
	}

	/**
	 * Returns false for categories O, V and BL and for feeds still waiting on a required
	 * acknowledgement; otherwise true only when the feed has at least one comment.
	 */
	public static boolean showExpandableView(Feed feed) {
		if((feed.category != null && (feed.category.equals("O") || feed.category.equals("V") || feed.category.equals("BL"))))
			return false;
		else if(feed.isAckRequired && !feed.isAcknowledge)
			return false;
		else if(feed.comments != null && feed.comments.size() > 0)
			return true;
		else
			return false;
	}

	/**
	 * Confirms hiding a feed. OK goes to the caller's listener and Undo to an UnhideFeedListener
	 * for the feed; the dialog cannot be dismissed by back or outside touches, so one of the two
	 * must be chosen.
	 */
	public static void showHideFeedDialog(final BaseActivity _context, final DialogInterface.OnClickListener onClickListener, String message, String feedId, String from) {
		AlertDialog builder = new AlertDialog.Builder(_context)
			.setMessage(message)
			.setPositiveButton(_context.getString(R.string.ok), onClickListener )
			.setNegativeButton(_context.getString(R.string.str_undo), new UnhideFeedListener(_context, from, feedId)).create();
		builder.setCancelable(false);
		builder.setCanceledOnTouchOutside(false);
		builder.show();
	}

	/**
	 * Confirms sign-out. Yes marks a BaseActivity as having performed an action and calls
	 * Utility.logOutPulse, printing any exception; No only closes the dialog.
	 */
	public static void showLogOutDialog(final Activity activity) {
		final Dialog cancelDialog = new AppCompatDialog(activity, R.style.customMaterialDialogNoTiitle);
		cancelDialog.setContentView(R.layout.signout_dialog_layout);

		cancelDialog.findViewById(R.id.signout_yes_btn_id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelDialog.cancel();
				try {
					if(activity instanceof BaseActivity)
						((BaseActivity)activity).isActivityPerformed = true;
					Utility.logOutPulse(v.getContext());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		cancelDialog.findViewById(R.id.signout_no_btn_id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelDialog.cancel();
			}
		});

		// The dialog is shown only while the activity is alive, which avoids showing a window for
		// a finished activity.
		if(UiUtility.isActivityAlive(activity))
			cancelDialog.show();
	}

	/**
	 * Uses style 0 for the options adapter.
	 */
	public static Dialog showMoreOptions(int[] moreOptions, Context context, final AdapterView.OnItemClickListener onItemClickListener) {
		return showMoreOptions(moreOptions, context, onItemClickListener, 0);
	}

	/**
	 * A popup list of options sized from the title's width. The listener receives item clicks, and
	 * touches outside the popup dismiss it.
	 */
	public static PopupWindow showMoreOptionsAsPopup(int[] moreOptions, Context context, final AdapterView.OnItemClickListener onItemClickListener, String feedTitle) {

		Paint paint = new Paint();
		int width = (int) paint.measureText( feedTitle );

		int add30dp = dpToPx(context, 40);
		// dpToPx is applied to a value that already holds 40dp in pixels: at density 2 with a
		// title 100 pixels wide, the 40dp become 80, and 80 + 100 = 180 becomes a width of 360.
		width = dpToPx(context, ( add30dp + width) );

		View popUpView = LayoutInflater.from(context).inflate(R.layout.more_option_layout_popup, null);
		popUpView.getLayoutParams();
		final PopupWindow popupWindow = new PopupWindow(popUpView, width, WindowManager.LayoutParams.WRAP_CONTENT, true);
		ListView moreOptionList = (ListView) popUpView.findViewById(R.id.more_option_list);
		MoreOptionsAdapter moreOptionsAdapter = new MoreOptionsAdapter(context, moreOptions, R.color.list_item_text_selector);
		moreOptionList.setAdapter(moreOptionsAdapter);

		moreOptionList.setOnItemClickListener(onItemClickListener);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);

		popupWindow.setTouchInterceptor(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{

				int action = event.getAction();
				if (action == MotionEvent.ACTION_OUTSIDE)
				{
					popupWindow.dismiss();
					return true;
				}
				return false;

			}
		});

		return popupWindow;
	}

	/**
	 * Works out the options for a feed's more menu. The array holds at key 0 whether any option
	 * exists, at key 1 the string ids of the options in display order, and at key 2 the links
	 * found in the feed text, or null. Feeds that are null or whose numeric id is not above zero
	 * get no options; an id that is not a number throws NumberFormatException.
	 */
	public static SparseArray showMoreView(Feed feed, View feedView, Activity _context) {

		ArrayList<Object> optionsList = new ArrayList<Object>();
		ArrayList<String> linksList = null;
		if(feed != null && Integer.parseInt(feed.id) > 0)
		{
			// The reply option is left out for empty categories, LST feeds and categories O, QZ
			// and SU; H sub-category feeds offer join, Q feeds answer, and the rest comment.
			if(feed.category != null && (!feed.category.trim().isEmpty()) && !feed.feedType.equals("LST") && !feed.category.equalsIgnoreCase("O")
				&& !feed.category.equals("QZ") && !feed.category.equals("SU") )
			{
				if(feed.subCategory != null && feed.subCategory.equalsIgnoreCase("H"))
				{
					optionsList.add(R.string.str_join);
				}
				else if(feed.category.equalsIgnoreCase("Q"))
				{
					optionsList.add(R.string.str_answer_like);
				}
				else
				{
					optionsList.add(R.string.str_comment_like);
				}
			}

			TextView feedTxt = (TextView) feedView.findViewById(R.id.feed_txt);
			if(feedTxt != null)
			{
				URLSpan[] urls = feedTxt.getUrls();
				if(urls.length > 0)
				{
					linksList = new ArrayList<String>();
					// http links are kept whole; for tel and mailto links only the text after the
					// first ":" is kept, so "tel:555" gives "555". Other links are ignored.
					for (URLSpan urlSpk : urls)
					{
						String url = urlSpk.getURL();
						if( url.contains("http"))
						{
							linksList.add(url);
						}
						else if(url.contains("tel") || url.contains("mailto"))
						{
							url = url.substring(url.indexOf(":")+1);
							linksList.add(url);
						}
					}
				}
			}

			if( Utility.canHideFeed(feed) ) {
				optionsList.add(R.string.str_hide_feed);
			}

			if( linksList != null && linksList.size() > 0 )
			{
				optionsList.add(R.string.str_view_link);
			}

			if(Utility.canDeleteFeed(feed) ) {
				optionsList.add(R.string.str_delete);
			}

			if(Utility.shouldAddAsTask(feed) ) {
				optionsList.add(R.string.str_add_a_task);
			}

			if(feed.category != null)
			{
				if(feed.category.equals("W"))
					optionsList.add(R.string.view_wiki);
				if(feed.category.equals("P"))
					optionsList.add(R.string.view_post);
				if(feed.category.equals("G"))
					optionsList.add(R.string.view_blog);
				if(feed.category.equals("I"))
					optionsList.add(R.string.view_idea);
				if(feed.category.equals("S"))
					optionsList.add(R.string.view_idea_camp);
				if(feed.category.equals("C"))
					optionsList.add(R.string.view_page);
			}
			// The view-task option is left out for app type 7.
			if(EngageApp.getAppType() != 7 && "T".equals(feed.category))
			{
				optionsList.add(R.string.view_task);
			}

			if(Utility.canAddAsFlagFeed(feed, _context))
				optionsList.add(R.string.str_flag_this_feed);
		}

		// Key 0 reports only whether options exist; the links at key 2 are returned even when no
		// option was added.
		SparseArray array = new SparseArray();
		if(optionsList.isEmpty())
			array.put(0, false);
		else
			array.put(0, true);
		array.put(1, optionsList);
		array.put(2, linksList);
		return array;
	}

	/**
	 * An unshown mute options dialog that closes on back or an outside touch, with the divider
	 * visible and the title padded by 20 and 15 converted units; the listener receives item
	 * clicks.
	 */
	public static Dialog showMuteDialog(int[] moreOptions, Context context, final AdapterView.OnItemClickListener onItemClickListener) {

		final AppCompatDialog dialog = new AppCompatDialog( context, R.style.customMaterialDialogNoTiitle );
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(R.layout.mute_option_layout);
		MoreOptionsAdapter moreOptionsAdapter = new MoreOptionsAdapter(context, moreOptions, -1, false);

		dialog.findViewById(R.id.divider).setVisibility(View.VISIBLE);
		dialog.findViewById(R.id.title).setPadding(Utility.convertPixelsToDP(20, context), Utility.convertPixelsToDP(15, context),
				0, Utility.convertPixelsToDP(15, context));

		ListView moreOptionList = (ListView) dialog.findViewById(R.id.more_option_list);
		moreOptionList.setAdapter(moreOptionsAdapter);

		moreOptionList.setOnItemClickListener(onItemClickListener);
		return dialog;
	}

	/**
	 * Opens the note title dialog for action 542 (rename, prefilled with the note title), 543
	 * (duplicate, empty) or 538 (create, empty). Other actions get no title or text set. The
	 * keyboard is forced visible, and saving is handled by NoteSaveListener with the note and
	 * action.
	 */
	public static void showNoteDialog(final BaseActivity context, NoteModel note, int action) {

		final AppCompatDialog dialog = new AppCompatDialog(context, R.style.AppCompatAlertDialogStyle);

		dialog.setContentView(R.layout.add_todos_layout);

		switch (action) {
			case 542:
			{
				dialog.setTitle(context.getString(R.string.str_rename) +" "+context.getString(R.string.note));
				((TextInputEditText)dialog.findViewById(R.id.editText)).setText(note.getTitle());
				((TextView)dialog.findViewById(R.id.add)).setText(R.string.str_rename);
			} break;
			case 543:
			{
				dialog.setTitle(context.getString(R.string.str_duplicate) +" "+context.getString(R.string.note));
				((TextInputEditText)dialog.findViewById(R.id.editText)).setText("");

				((TextView)dialog.findViewById(R.id.add)).setText(R.string.str_duplicate);
			} break;
			case 538: {
				dialog.setTitle(R.string.create_a_note);
				((TextInputEditText)dialog.findViewById(R.id.editText)).setText("");

			} break;
		}
		dialog.findViewById(R.id.editText).requestFocus();
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		((TextInputLayout)dialog.findViewById(R.id.inputText)).setHint(context.getString(R.string.str_enter_note_title));
		dialog.findViewById(R.id.add).setOnClickListener(new NoteSaveListener(dialog, context, note, action) );
		dialog.findViewById(R.id.cancel).setOnClickListener( new DialogClickListener(dialog, 1) );
		dialog.show();
	}

	/**
	 * Shows a popup with an up arrow below anchorView. The horizontal offset is clamped so the
	 * popup stays within the visible frame, and the arrow is padded to point at the anchor's
	 * centre.
	 */
	public static void showPopupWindowWithPointer(final Context context, PopupWindow popup, View view, View anchorView, int backX, int backY) {

		Rect r = new Rect();
		anchorView.getWindowVisibleDisplayFrame(r);
		int screenWidth = r.right - r.left;
		int[] location = new int[2];

		anchorView.getLocationInWindow(location);
		int xpos  = location[0] + backX;
		// If the popup would pass the right edge the offset is pulled back: with a 1080px frame,
		// the anchor at x 900 and a 400px popup, backX becomes 1080 - 400 - 900 = -220.
		if ((xpos + popup.getWidth()) > screenWidth)
		{
			backX = screenWidth - popup.getWidth() - location[0];
		}
		if(xpos < r.left){
			backX = r.left - location[0];
		}

		// Half the width left over beside the arrow, minus the offset and 12 converted units,
		// becomes the arrow's left padding, so the shifted popup still points at the anchor's
		// centre.
		int diff = anchorView.getWidth() - ((ImageView) view.findViewById(R.id.arrow_up)).getDrawable().getIntrinsicWidth();

		((ImageView) view.findViewById(R.id.arrow_up)).setPadding( (diff/2) - backX - Utility.convertPixelsToDP(12, context), 0, 0, 0);

		// With no vertical offset on API 24 and later the popup is placed directly under the
		// anchor at x 0 of the decor view; context must then be an Activity.
		if(backY == 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
		{
			int[] location1 = new int[2];
			anchorView.getLocationInWindow(location1);

			// Using location, the PopupWindow will be displayed right under anchorView
			View contentView = ((Activity) context).getWindow().getDecorView();
			int yLocation = location1[1] + anchorView.getHeight();
			popup.showAtLocation(contentView, Gravity.NO_GRAVITY,0, yLocation);

		}
		else
		{
			popup.showAsDropDown(anchorView, backX, backY);
		}
	}

	/**
	 * Shows the RSVP dialog titled from the current answer. "Y" preselects the first option, any
	 * other non-empty value the third, and an empty value none. The submit button is tagged with
	 * the feed so the caller's listener can read it back.
	 */
	public static AppCompatDialog showRSVPDialog(final Context context, View.OnClickListener onClickListener, Feed feed) {
		final AppCompatDialog dialog = new AppCompatDialog(context, R.style.AppCompatAlertDialogStyle);
		dialog.setTitle(Utility.getMessageFromValue(feed.feedEventRSVPValue, context));

		dialog.setContentView(R.layout.flag_this_feed_layout);
		dialog.findViewById(R.id.radio_group).setVisibility(View.GONE);
		dialog.findViewById(R.id.count_text_view).setVisibility(View.GONE);
		dialog.findViewById(R.id.rsvp_radio).setVisibility(View.VISIBLE);

		int selected = -1;
		String feedEventRSVPValue = feed.feedEventRSVPValue;
		if(feedEventRSVPValue == null || feedEventRSVPValue.equals("")) {
			selected = -1;
		} else if(feedEventRSVPValue.equalsIgnoreCase("Y")) {
			selected = 0;
		} else {
			selected = 1;
		}

		if(selected != -1) {
			if(selected==0)
				((RadioButton)dialog.findViewById(R.id.opt1)).setChecked(true);
			else if(selected==1)
				((RadioButton)dialog.findViewById(R.id.opt3)).setChecked(true);
		}

		final EditText text = (AppCompatEditText) dialog.findViewById(R.id.ed_comment);
		dialog.setCanceledOnTouchOutside(true);
		Utility.setEmojiFilter(text);
		text.setHint("Add RSVP note");
		dialog.show();
		// Listeners are attached after show; the views exist once the content view is set, so they
		// work from the first tap.
		dialog.findViewById(R.id.submit_btn).setOnClickListener(onClickListener);
		dialog.findViewById(R.id.submit_btn).setTag(feed);
		dialog.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null)
					dialog.dismiss();
			}
		});

		return dialog;
	}

	/**
	 * Shows a two-option sheet whose buttons and cancel all report to the activity, which must
	 * implement View.OnClickListener or the casts throw ClassCastException. viewId 1000 to 1005
	 * pick the photo, video, audio, attachment, message and acknowledgement options; any other id
	 * leaves the layout's default texts.
	 */
	public static Dialog showSubMenu(int viewId, Activity context) {
		final Dialog optionSearchMenu = new Dialog(context);
		optionSearchMenu.requestWindowFeature(Window.FEATURE_NO_TITLE);
		optionSearchMenu.setContentView(R.layout.attachment_submenu_layout);

		Button option1Button 	= (Button) optionSearchMenu.findViewById(R.id.option_one);
		option1Button.setOnClickListener((View.OnClickListener) context);
		Button option2Button 	= (Button) optionSearchMenu.findViewById(R.id.option_two);
		option2Button.setOnClickListener((View.OnClickListener) context);
		TextView titleText 		= (TextView) optionSearchMenu.findViewById(R.id.dialog_title);
		optionSearchMenu.findViewById(R.id.option_cancel).setOnClickListener((View.OnClickListener) context);

		switch(viewId)
		{
			case 1000: {
				option1Button.setText(context.getString(R.string.take_photo_txt));
				option2Button.setText(context.getString(R.string.choose_photo_txt));
				// Each button is tagged with its string id so the activity's shared click handler
				// can tell the options apart.
				option1Button.setTag(R.string.take_photo_txt);
				option2Button.setTag(R.string.choose_photo_txt);
				titleText.setText(context.getString(R.string.add_photo_str));
			}
			break;

			case 1001: {
				option1Button.setText(context.getString(R.string.take_video_txt));
				option2Button.setText(context.getString(R.string.choose_video_txt));
				option1Button.setTag(R.string.take_video_txt);
				option2Button.setTag(R.string.choose_video_txt);
				titleText.setText(context.getString(R.string.add_video_str));
			}
			break;

			case 1002: {
				option1Button.setText(context.getString(R.string.record_audio_txt));
				option2Button.setText(context.getString(R.string.select_audio_txt));
				option1Button.setTag(R.string.record_audio_txt);
				option2Button.setTag(R.string.select_audio_txt);
				titleText.setText(context.getString(R.string.add_audio_str));
			}
			break;

			case 1003: {
				option1Button.setText(context.getString(R.string.view_txt));
				option2Button.setText(context.getString(R.string.str_remove));
				option1Button.setTag(R.string.view_txt);
				option2Button.setTag(R.string.str_remove);
				titleText.setText(context.getString(R.string.change_attachment_title_txt));
			} break;

			case 1004: {
				option1Button.setText(context.getString(R.string.str_message));
				option2Button.setText(context.getString(R.string.str_remove));
				option1Button.setTag(R.string.str_message);
				option2Button.setTag(R.string.str_remove);
				titleText.setText(context.getString(R.string.str_action));
			} break;

			case 1005: {
				option1Button.setText(context.getString(R.string.edit_ack_txt));
				option2Button.setText(context.getString(R.string.delete_ack_txt));
				option1Button.setTag(R.string.edit_ack_txt);
				option2Button.setTag(R.string.delete_ack_txt);
				titleText.setText(context.getString(R.string.change_attachment_title_txt));
			} break;

		}

		optionSearchMenu.setCancelable(true);
		optionSearchMenu.setCanceledOnTouchOutside(true);
		optionSearchMenu.show();

		// The width is set to MATCH_PARENT after show by copying the window attributes and
		// applying them again, overriding the default dialog width.
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		Window window = optionSearchMenu.getWindow();
		layoutParams.copyFrom(window.getAttributes());
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(layoutParams);

		return optionSearchMenu;
	}

	/**
	 * Shows the photo source dialog with camera and library rows, each tagged with its string id.
	 * activity must implement View.OnClickListener because it receives the clicks.
	 */
	public static AppCompatDialog showTakePhotoLibraryDialog(final Activity activity){
		AppCompatDialog takePhotoDialog = new AppCompatDialog(activity, R.style.AppCompatAlertDialogStyle);
		takePhotoDialog.setTitle( activity.getString(R.string.add_photo_str) );

		takePhotoDialog.setContentView(R.layout.app_rating_layout);
		takePhotoDialog.findViewById(R.id.layout_rate).setVisibility(View.GONE);
		takePhotoDialog.findViewById(R.id.take_photo_video_layout).setVisibility(View.VISIBLE);
		takePhotoDialog.findViewById(R.id.take_photo_layout).setTag(R.string.take_photo_txt);
		((TextView) takePhotoDialog.findViewById(R.id.take_photo)).setText(activity.getString(R.string.take_photo_txt));

		takePhotoDialog.setCanceledOnTouchOutside(true);
		takePhotoDialog.findViewById(R.id.take_photo_layout).setOnClickListener((View.OnClickListener) activity);
		takePhotoDialog.findViewById(R.id.choose_file_layout).setOnClickListener((View.OnClickListener) activity);
		takePhotoDialog.findViewById(R.id.choose_file_layout).setTag(R.string.choose_photo_txt);
		((TextView) takePhotoDialog.findViewById(R.id.choose_from_lib)).setText(activity.getString(R.string.choose_photo_txt));
		takePhotoDialog.show();
		return takePhotoDialog;
	}

	/**
	 * Shows the document upload dialog with camera, file, chooser, audio and create-folder rows;
	 * one DocsOptionClickListener with mode 1 handles all of them.
	 */
	public static void showTakePhotoVideoDialog(BaseActivity baseActivity, String feedId, String mode) {
		final AppCompatDialog takePhotoAlertDialog = new AppCompatDialog(baseActivity, R.style.customMaterialDialogNoTiitle);
		takePhotoAlertDialog.setContentView(R.layout.app_rating_layout);
		takePhotoAlertDialog.findViewById(R.id.layout_rate).setVisibility(View.GONE);
		takePhotoAlertDialog.findViewById(R.id.take_photo_video_layout).setVisibility(View.VISIBLE);
		takePhotoAlertDialog.findViewById(R.id.choose_file_chooser).setVisibility(View.VISIBLE);
		takePhotoAlertDialog.findViewById(R.id.record_audio_layout).setVisibility(View.VISIBLE);
		takePhotoAlertDialog.setCanceledOnTouchOutside(true);
		View.OnClickListener onClickListener = new DocsOptionClickListener(takePhotoAlertDialog, baseActivity, feedId, mode, 1);
		takePhotoAlertDialog.findViewById(R.id.take_photo_layout).setOnClickListener(onClickListener);
		takePhotoAlertDialog.findViewById(R.id.choose_file_layout).setOnClickListener(onClickListener);
		takePhotoAlertDialog.findViewById(R.id.choose_file_chooser).setOnClickListener(onClickListener);
		takePhotoAlertDialog.findViewById(R.id.record_audio_layout).setOnClickListener(onClickListener);
		takePhotoAlertDialog.findViewById(R.id.divider).setVisibility(View.VISIBLE);
		takePhotoAlertDialog.findViewById(R.id.create_folder_name).setVisibility(View.VISIBLE);
		takePhotoAlertDialog.findViewById(R.id.create_folder_name).setOnClickListener(onClickListener);
		takePhotoAlertDialog.show();
   }

	/**
	 * Applies the slide-left enter and exit animations only when the app type is 6; any exception
	 * is printed and swallowed.
	 */
	public static void startActivityTransition(Activity baseActivity) {

		try {
			if(baseActivity != null && EngageApp.getAppType() == 6)
				baseActivity.overridePendingTransition(R.anim.activity_slide_left_in, R.anim.activity_slide_left_out);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Like startActivityTransition, but the new screen slides in from the bottom and the old one
	 * out to the top.
	 */
	public static void startActivityTransitionFromBottom(Activity baseActivity) {

		try {
			if(baseActivity != null && EngageApp.getAppType() == 6)
				baseActivity.overridePendingTransition(R.anim.activity_slide_in_from_bottom, R.anim.activity_slide_out_to_top);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Builds, without showing, an untitled options dialog with a transparent window background
	 * whose adapter uses the given style; back and outside touches close it.
	 */
	public static Dialog showMoreOptions(int[] moreOptions, Context context, final AdapterView.OnItemClickListener onItemClickListener, int style) {

		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialog.setContentView(R.layout.more_option_layout);

		MoreOptionsAdapter moreOptionsAdapter = new MoreOptionsAdapter(context, moreOptions, style);
		ListView moreOptionList = (ListView) dialog.findViewById(R.id.more_option_list);
		moreOptionList.setAdapter(moreOptionsAdapter);

		moreOptionList.setOnItemClickListener(onItemClickListener);
		return dialog;
	}
	
	/**
	 * Puts the icon before the label by replacing the first of two leading spaces with an
	 * ImageSpan; iconId must resolve to a drawable or setBounds throws NullPointerException.
	 */
	public static Button createImagewithTextButton(Activity context, Button label,int labelTextId, int iconId) {
		// drawable icon definition
		String label_text = context.getResources().getString(labelTextId);
		SpannableString s = new SpannableString("  "+label_text);
		Drawable image_delivery_indiator = null;
		image_delivery_indiator = ContextCompat.getDrawable(context, iconId);
		// The bounds are moved up 3 pixels so the icon sits closer to the text baseline.
		image_delivery_indiator.setBounds(0, -3, image_delivery_indiator.getIntrinsicWidth(), image_delivery_indiator.getIntrinsicHeight() - 3);
		s.setSpan(new ImageSpan(image_delivery_indiator), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		label.setText(s);
		return label;
	}

	/**
	 * The resource-id version of getDialogBox; an id of 0 keeps the layout's text, and a cancel
	 * view, when present, also gets the listener.
	 */
	public static AppCompatDialog getDialogBox(Activity context, View.OnClickListener onClickListener, int title, int message) {
		AppCompatDialog cancelDialog = new AppCompatDialog(context, R.style.customMaterialDialogNoTiitle);
		cancelDialog.setContentView(R.layout.signout_dialog_layout);

		if(title != 0) {
			TextView mtitle = (TextView) cancelDialog.findViewById(R.id.title);
			mtitle.setText(title);
		}

		if(message != 0) {
			TextView messageTxt = (TextView) cancelDialog.findViewById(R.id.message_txt);
			messageTxt.setText(message);
		}

		if(cancelDialog.findViewById(R.id.signout_yes_btn_id) != null && onClickListener != null)
			cancelDialog.findViewById(R.id.signout_yes_btn_id).setOnClickListener(onClickListener);
		if(cancelDialog.findViewById(R.id.signout_no_btn_id) != null && onClickListener != null)
			cancelDialog.findViewById(R.id.signout_no_btn_id).setOnClickListener(onClickListener);

		if(cancelDialog.findViewById(R.id.cancel) != null && onClickListener != null) {
			cancelDialog.findViewById(R.id.cancel).setOnClickListener(onClickListener);
		}

		cancelDialog.setCanceledOnTouchOutside(true);

		return cancelDialog;
	}

	/**
	 * Like the other showMoreOptionsAsPopup, but the width is 100 plus the title width converted
	 * by Utility.convertPixelToDP, and showIcon controls whether the adapter shows option icons.
	 */
	public static PopupWindow showMoreOptionsAsPopup(int[] moreOptions, Context context,
													 final AdapterView.OnItemClickListener onItemClickListener,
													 String feedTitle, boolean showIcon) {

		Paint paint = new Paint();
		int width = (int) paint.measureText( feedTitle );
		int add30dp = 100;
		width = Utility.convertPixelToDP(context, (add30dp + width) );

		LayoutInflater layoutInflater = (LayoutInflater)context
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popUpView = layoutInflater.inflate(R.layout.more_option_layout_popup, null);
		popUpView.getLayoutParams();
		final PopupWindow popupWindow = new PopupWindow(popUpView, width, WindowManager.LayoutParams.WRAP_CONTENT, true);
		ListView moreOptionList = (ListView) popUpView.findViewById(R.id.more_option_list);
		MoreOptionsAdapter moreOptionsAdapter = new MoreOptionsAdapter(context, moreOptions, R.color.list_item_text_selector);
		moreOptionsAdapter.setShowIcon(showIcon);

		moreOptionList.setAdapter(moreOptionsAdapter);

		moreOptionList.setOnItemClickListener(onItemClickListener);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);

		popupWindow.setTouchInterceptor(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{

				int action = event.getAction();
				if (action == MotionEvent.ACTION_OUTSIDE)
				{
					popupWindow.dismiss();
					return true;
				}
				return false;

			}
		});

		return popupWindow;
	}

	/**
	 * Appends string ids for the wiki menu: get link always, sub-pages when children exist, and
	 * rename, move, edit and delete under explored permission with their flags.
	 */
	public static void getBottomMenus(List<Object> actions, Post post, Context context, boolean isDraftAllowed, int mode) {

		int iconsStyle = ConfigurationCache.fontAwesomeIconStyle;
		actions.add( R.string.str_get_link );

		if(post.children_count > 0)
			actions.add( R.string.str_view_sub_wiki );

		if(post.isExploredPermission) {
			if(post.canEdit){
				actions.add(R.string.str_rename);
			}

			if(post.canMove) {
				actions.add(R.string.str_move);
			}

			// The single & evaluates both sides, so the server version check runs even when
			// canEdit is false.
			if(Utility.isServerVersion13_2(context) & post.canEdit) {
				actions.add(R.string.str_edit);
			}
			if(post.canDelete) {
				actions.add(R.string.str_delete);
			}
		}
	}

	/**
	 * The callback handed to each core value item's CoreValueClickListener in showCoreValues.
	 */
	public interface CoreValueCallBack {
		public void updateCoreValues();
	}
}
