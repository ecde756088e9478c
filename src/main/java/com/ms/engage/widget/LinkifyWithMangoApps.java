/*
 * Routes the link URL carried in an Intent's data to the matching screen of the app, to an in-app
 * web view, or to an outside browser. The constructor captures the Intent, its "key" extra and two
 * preference stores. handleLinkifyText then trims the URL, swaps it through Cache.shourtcutUrlMap,
 * restores the server domain if the static values are empty, and walks one long if/else chain in
 * which the first matching pattern wins. Links on the app's own host are split by path into
 * deep-link, list and team-detail screens. Other links are matched by custom markers and finally
 * handed to openLink, with small helpers for base64 ids, web views, profiles and the host test.
 */
package com.ms.engage.widget;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;
import android.webkit.URLUtil;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.ms.engage.Cache.AppManager;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.reactactivity.RoosterReactActivity;
import com.ms.engage.ui.AdvancedTaskDetails;
import com.ms.engage.ui.AttachmentDownloadView;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.ui.BaseWebView;
import com.ms.engage.ui.ColleagueProfileView;
import com.ms.engage.ui.ColleaguesListView;
import com.ms.engage.ui.CompanyInfoActivity;
import com.ms.engage.ui.DepartmentListViewKt;
import com.ms.engage.ui.DocsListActivity;
import com.ms.engage.ui.FeedDetailsView;
import com.ms.engage.ui.GroupListViewKt;
import com.ms.engage.ui.IdeaCampaignDetailActivity;
import com.ms.engage.ui.IdeaDetailView;
import com.ms.engage.ui.IdeaListView;
import com.ms.engage.ui.LocationDetailsScreen;
import com.ms.engage.ui.LocationScreen;
import com.ms.engage.ui.MAComposeScreen;
import com.ms.engage.ui.MediaGalleryListActivity;
import com.ms.engage.ui.NewReaderPostDetailActivity;
import com.ms.engage.ui.NotesDetailsViewKt;
import com.ms.engage.ui.NotesListViewKt;
import com.ms.engage.ui.PageDetailActivity;
import com.ms.engage.ui.PostListView;
import com.ms.engage.ui.ProgressDialogHandler;
import com.ms.engage.ui.ProjectDetailsView;
import com.ms.engage.ui.ProjectListViewKt;
import com.ms.engage.ui.QuizActivity;
import com.ms.engage.ui.QuizPlayerList;
import com.ms.engage.ui.SelfProfileView;
import com.ms.engage.ui.SurveyActivity;
import com.ms.engage.ui.TaskListNewScreen;
import com.ms.engage.ui.docs.DocsListView;
import com.ms.engage.ui.feed.questions.QuestionsActivity;
import com.ms.engage.ui.feed.recognition.RecognitionListView;
import com.ms.engage.ui.hashtag.SelectedHashTagActivity;
import com.ms.engage.ui.learns.CourseDetailsActivity;
import com.ms.engage.ui.learns.LMSActivity;
import com.ms.engage.ui.library.LibraryActivity;
import com.ms.engage.ui.todos.ToDoListActivity;
import com.ms.engage.ui.trackers.TrackerDetailsWebView;
import com.ms.engage.ui.trackers.TrackersListView;
import com.ms.engage.ui.wikis.WikiListView;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.SettingPreferencesUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import ms.imfusion.model.BaseGridModel;

public class LinkifyWithMangoApps
{
	/**
	 * Context used to build each Intent and start activities. Some paths cast it to BaseActivity
	 * without an instanceof check (trackerName links and openLink's custom-tab path), so those
	 * paths expect an activity here.
	 */
	private Context context;
	/**
	 * Value of the incoming Intent's "key" extra. Only the profile_info branch reads it, to find a
	 * grid model with that name and point it at the profile just resolved.
	 */
	String extraKey;
	/**
	 * Pulse preference store. It supplies the saved domain and server URL when the static Engage
	 * values are empty, and it receives filter resets (project_filter, group_filter,
	 * POST_SELECTED_POS, selected_post_category_id) from some list branches.
	 */
	SharedPreferences preferences;
	/**
	 * The incoming Intent: its data URI is the link to route, and its extras may hold "key" and
	 * "title". Inside handleLinkifyText several locals named intent shadow this field, which is
	 * why it is reached there as this.intent.
	 */
	private Intent intent;
	/**
	 * Reads everything the router needs up front: the "key" extra, the open_in_app_browser setting
	 * from SettingPreferencesUtility (defaulting to the R.bool.openInAppBrowser resource), and the
	 * Pulse preferences. Reading the extra dereferences the Intent, so a null Intent fails here
	 * rather than later.
	 */
	public LinkifyWithMangoApps(Context context, Intent intent){
		this.context = context;
		this.intent = intent;
		extraKey = this.intent.getStringExtra("key");
		openInAppBrowser = SettingPreferencesUtility.INSTANCE.get(context).getBoolean("open_in_app_browser", this.context.getResources().getBoolean(R.bool.openInAppBrowser));
		preferences = PulsePreferencesUtility.INSTANCE.get(context);
	}
	/**
	 * When true, and the build is not the team-health app, openLink shows outside links in a
	 * custom tab instead of sending them to another app.
	 */
	boolean openInAppBrowser;

	/**
	 * Dispatches the link and reports whether it was consumed. true means a screen, web view,
	 * toast or request was started, or the link was dropped on purpose, for example for a guest
	 * user. false leaves the link to the caller: mailto/tel links, an empty URL, project
	 * get_all_posts links without project_id, a failing user/group/get_all_posts parse, and
	 * own-host links whose branch starts nothing and falls out of the chain. Branch order matters
	 * because most tests are plain substring checks that overlap.
	 */
	@SuppressWarnings({ "deprecation" })
	public boolean handleLinkifyText() {
		// intent.getData() must be non-null. Trimming here means every later substring, prefix and
		// suffix test sees no surrounding spaces.
		String posURL = intent.getData().toString().trim();
		Log.w("LWM", "url: "+posURL);
		// The office widget and stream embed-login URLs skip the shortcut lookup, so they reach
		// their own branches unchanged.
		if (isAllowedUrl(posURL)){
			if(Cache.shourtcutUrlMap.containsKey(posURL)){
				if (!Cache.shourtcutUrlMap.get(posURL).isEmpty()){
					if (posURL.lastIndexOf('/') != -1)
						Cache.tempProjectName = posURL.substring(posURL.lastIndexOf('/') + 1, posURL.length());
					posURL = Cache.shourtcutUrlMap.get(posURL);
					Log.w("LWM", "replace url: "+posURL);
				}
			}
		}
		// Links with this custom scheme go straight to BaseWebView, before the server settings are
		// restored; a "title" extra on the incoming Intent becomes the header title.
		if (posURL != null && posURL.startsWith("engageschemea://")) {
			Intent intent = new Intent(context, BaseWebView.class);
			intent.putExtra("url", posURL);
			if (this.intent.getExtras() != null && this.intent.getExtras().containsKey("title")) {
				intent.putExtra("headertitle", this.intent.getExtras().getString("title"));
			}
			intent.putExtra("url", posURL);
			if (context instanceof BaseActivity) {
				((BaseActivity) context).isActivityPerformed = true;
			}
			context.startActivity(intent);
			return true;
		}
		String temp = Engage.domain;
		if (temp == null || temp.trim().length() == 0 || Engage.url == null || Engage.url.trim().length() == 0) {
			Engage.domain = preferences.getString("domain", "");
			Engage.url = preferences.getString("server_url", "");
			Constants.JSON_GET_URL = "https://"+Engage.domain+"."+Engage.url+"/api/";
		}
		// Returning false leaves mail and phone links to the caller.
		if (posURL.startsWith("mailto") || posURL.startsWith("tel"))
			return false;
		else if (posURL.startsWith("trackerName/")) {
			String name = posURL.substring(posURL.indexOf('/')+1);
			UiUtility.openTrackerView(name, (BaseActivity) context);
			return true;
		}
		else if (isEngageHost(posURL)) {
			if (posURL.trim().contains("/mlink/feed/".toLowerCase())) {
				String feedID = "";
				if (posURL.contains("?"))
				{	posURL = posURL.substring(0 , posURL.indexOf("?"));
				}
				// Example: ".../mlink/feed/MTIz?src=x" is first cut to ".../mlink/feed/MTIz", the
				// segment "MTIz" decodes to "123", and FeedDetailsView opens with feedId "123".
				feedID = posURL.substring(posURL.lastIndexOf('/') + 1, posURL.length());
				feedID = getBase64DecodedString(feedID);
				Intent fintent = new Intent(context, FeedDetailsView.class);
				fintent.putExtra("feedId", feedID);
				fintent.putExtra("FROM_LINK", true);
				if (context instanceof BaseActivity) {
					((BaseActivity) context).isActivityPerformed = true;
				}
				context.startActivity(fintent);
				return true;
			}
			else if (posURL.trim().contains("/mlink/quiz/".toLowerCase())) {
				String feedID = "";
				if (posURL.contains("?"))
				{	posURL = posURL.substring(0 , posURL.indexOf("?"));
				}
				feedID = posURL.substring(posURL.lastIndexOf('/') + 1, posURL.length());
				feedID = getBase64DecodedString(feedID);
				Intent fintent = new Intent(context, QuizActivity.class);
				fintent.putExtra("quizID", feedID);
				fintent.putExtra("FROM_LINK", true);
				fintent.putExtra("quizFeedID", "");
				if (context instanceof BaseActivity) {
					((BaseActivity) context).isActivityPerformed = true;
				}
				context.startActivity(fintent);
				return true;
			}
			else if (posURL.trim().contains("/mlink/survey/".toLowerCase())) {
				String feedID = "";
				if (posURL.contains("?"))
				{	posURL = posURL.substring(0 , posURL.indexOf("?"));
				}
				feedID = posURL.substring(posURL.lastIndexOf('/') + 1, posURL.length());
				feedID = getBase64DecodedString(feedID);
				Intent fintent = new Intent(context, SurveyActivity.class);
				fintent.putExtra("surveyID", feedID);
				fintent.putExtra("FROM_LINK", true);
				fintent.putExtra("quizFeedID", "");
				if (context instanceof BaseActivity) {
					((BaseActivity) context).isActivityPerformed = true;
				}
				context.startActivity(fintent);
				return true;
			}
			else if (posURL.trim().contains("mlink/task/".toLowerCase())) {
				String feedID = "";
				if (posURL.contains("?"))
				{	posURL = posURL.substring(0 , posURL.indexOf("?"));
				}
				feedID = posURL.substring(posURL.lastIndexOf('/') + 1, posURL.length());
				feedID = getBase64DecodedString(feedID);
				Intent fintent = new Intent(context, AdvancedTaskDetails.class);
				fintent.putExtra("task_id", "" + feedID);
				fintent.putExtra("FROM_LINK", true);
				if (context instanceof BaseActivity) {
					((BaseActivity) context).isActivityPerformed = true;
				}
				context.startActivity(fintent);
				return true;
			}
			else if (posURL.trim().contains("/mlink/post/".toLowerCase()) || posURL.trim().contains("/mlink/pd/".toLowerCase()))
			{
				// Podcast posts start no screen here: a loading dialog is shown on the current
				// BaseActivity instance and RequestUtility.getPodCastMetaData is asked to fetch
				// the podcast by its decoded id. The branch still returns true.
				if (posURL.contains("type=podcast")){
					String feedID = "";
					if (posURL.contains("?"))
					{	posURL = posURL.substring(0 , posURL.indexOf("?"));
					}
					feedID = posURL.substring(posURL.lastIndexOf('/') + 1, posURL.length());
					feedID = getBase64DecodedString(feedID);
					ProgressDialogHandler.show((FragmentActivity) BaseActivity.getBaseInstance().get(), context.getString(R.string.loading), false, false, "5121");
					RequestUtility.getPodCastMetaData(feedID);
				}
				else {
					String postID = "";
					if (posURL.contains("?")) {
						posURL = posURL.substring(0, posURL.indexOf("?"));
					}
					postID = posURL.substring(posURL.lastIndexOf('/') + 1, posURL.length());
					postID = getBase64DecodedString(postID);
					Intent intent = new Intent(context, NewReaderPostDetailActivity.class);
					intent.putExtra("id", postID);
					intent.putExtra("isFromLink", true);
					intent.putExtra("post_type", "P");
					intent.putExtra("showHeaderBar", true);
					// isDraft is evaluated after the query string was removed, so it depends on
					// the path alone.
					intent.putExtra("isDraft", posURL.contains("/mlink/pd/"));
					if (context instanceof BaseActivity) {
						((BaseActivity) context).isActivityPerformed = true;
					}
					context.startActivity(intent);
				}
				return true;
			}
			else if (posURL.trim().contains("/mlink/wiki/".toLowerCase()))
			{
				String wikiID = "";
				if (posURL.contains("?"))
				{	posURL = posURL.substring(0 , posURL.indexOf("?"));
				}
				wikiID = posURL.substring(posURL.lastIndexOf('/') + 1, posURL.length());
				wikiID = getBase64DecodedString(wikiID);
				Intent intent = new Intent(context, NewReaderPostDetailActivity.class);
				intent.putExtra("id", wikiID);
				intent.putExtra("isFromLink", true);
				intent.putExtra("post_type", "W");
				intent.putExtra("showHeaderBar", true);
				intent.putExtra("feed_id", "");
				if (context instanceof BaseActivity) {
					((BaseActivity) context).isActivityPerformed = true;
				}
				context.startActivity(intent);
				return true;
			}
			else if (posURL.trim().contains("/mlink/site_page/".toLowerCase()))
			{
				String wikiID = "";
				if (posURL.contains("?"))
				{	posURL = posURL.substring(0 , posURL.indexOf("?"));
				}
				wikiID = posURL.substring(posURL.lastIndexOf('/') + 1, posURL.length());
				wikiID = getBase64DecodedString(wikiID);
				Intent fintent = new Intent(context, PageDetailActivity.class);
				fintent.putExtra("id", wikiID);
				fintent.putExtra("isFromLink", true);
				fintent.putExtra("post_type", "C");
				fintent.putExtra("showHeaderBar", true);
				fintent.putExtra("url", "");
				fintent.putExtra("FROM_LINK", true);
				if (context instanceof BaseActivity) {
					((BaseActivity) context).isActivityPerformed = true;
				}
				context.startActivity(fintent);
				return true;
			}
			else if (posURL.trim().contains("/mlink/event/".toLowerCase()))
			{	String eventID = "";
				Intent intent = new Intent(context, RoosterReactActivity.class);
				if (posURL.contains("?"))
				{	posURL = posURL.substring(0 , posURL.indexOf("?"));
				}
				eventID = posURL.substring(posURL.lastIndexOf('/') + 1, posURL.length());
				eventID = getBase64DecodedString(eventID);
				intent.putExtra("url", posURL);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("eventID", eventID);
				intent.putExtra("screenType", "showeventdetails");
				intent.putExtra("OrganizerName" , "");
				if (context instanceof BaseActivity) {
					((BaseActivity) context).isActivityPerformed = true;
				}
				context.startActivity(intent);
				return true;
			}
			else if (posURL.trim().contains("/mlink/idea/".toLowerCase()))
			{
				String idea_id = "";
				if (posURL.contains("?"))
				{	posURL = posURL.substring(0 , posURL.indexOf("?"));
				}
				idea_id = posURL.substring(posURL.lastIndexOf('/') + 1, posURL.length());
				idea_id = getBase64DecodedString(idea_id);
				Intent intent = null;
				if (Utility.isLatestServer(context) == 1)
				{
					intent = new Intent(context, IdeaDetailView.class);
					intent.putExtra("id", idea_id);
				}else {
					intent = new Intent(context, FeedDetailsView.class);
					intent.putExtra("feedId", idea_id);
					intent.putExtra("FROM_LINK", true);
				}
				if (context instanceof BaseActivity) {
					((BaseActivity) context).isActivityPerformed = true;
				}
				context.startActivity(intent);
				return true;

			}
			else if (posURL.trim().contains("/mlink/idea_session/".toLowerCase()))
			{	String idea_campaign_id = "";
				if (posURL.contains("?"))
				{	posURL = posURL.substring(0 , posURL.indexOf("?"));
				}
				idea_campaign_id = posURL.substring(posURL.lastIndexOf('/') + 1, posURL.length());
				idea_campaign_id = getBase64DecodedString(idea_campaign_id);
				Intent intent = null;
				if (Utility.isLatestServer(context) == 1)
				{
					intent = new Intent(context, IdeaCampaignDetailActivity.class);
					intent.putExtra("id", idea_campaign_id);
				}else {
					intent = new Intent(context, FeedDetailsView.class);
					intent.putExtra("feedId", idea_campaign_id);
					intent.putExtra("FROM_LINK", true);
				}
				if (context instanceof BaseActivity) {
					((BaseActivity) context).isActivityPerformed = true;
				}
				context.startActivity(intent);
				return true;

			}
			
			else if (((posURL.contains("teams/group/") && !posURL.contains("/user/teams/group/index".toLowerCase()) && !posURL.contains("/user/teams/group/all_projects".toLowerCase()) && !posURL.toLowerCase().contains("/user/teams/group/info?project_id".toLowerCase()) && !posURL.toLowerCase().contains("/teams/group/chats_history".toLowerCase()) && !posURL.toLowerCase().contains("user/group/get_all_posts/".toLowerCase()) && !posURL.toLowerCase().contains("user/teams/group/get_all_posts".toLowerCase()) && !posURL.toLowerCase().contains("/pulse/user/teams/group/member_list_view?".toLowerCase()) && !posURL.toLowerCase().contains("/user/teams/group/uploaded_files?project_id=".toLowerCase())) || (posURL.contains("mlink/group"))) && !posURL.contains("category_id=")) {
				// objId has three outcomes that choose the screen. null (a teams/group URL without
				// project_id) opens the group list. A non-empty id opens the team. "" (the mlink
				// segment did not decode to a number) opens the URL in a web view.
				String objId = "";
				if (posURL.contains("teams/group/")) {
					objId = Utility.getParameterFromURL(posURL).get("project_id");
				} else {
					if (posURL.contains("?"))
					{	posURL = posURL.substring(0 , posURL.indexOf("?"));
					}
					// A mlink URL that still holds "=" in its path uses the text after the last
					// "=" as a raw id, without decoding.
					if (posURL.contains("=") && !posURL.endsWith("="))
					{
						objId = posURL.substring(posURL.lastIndexOf('=') + 1, posURL.length());
					}else {
						// Example: segment "MTIz" decodes to "123", parseLong accepts it, and
						// objId becomes "123". A segment that decodes to text such as "abc" fails
						// parseLong, and objId stays empty.
						String uId = posURL.substring(posURL.lastIndexOf('/') + 1, posURL.length());
						uId = getBase64DecodedString(uId);
						try{
							Long.parseLong(uId);
							objId = uId;
						}catch(Exception e){
							// not a numeric id, keep it empty
						}
					}
				}
				if(objId == null){
					Intent intent = new Intent(context, GroupListViewKt.class);
					intent.putExtra("FROM_LINK", true);
					intent.putExtra("whichTeam", "GRP");
					if (context instanceof BaseActivity) {
						((BaseActivity) context).isActivityPerformed = true;
					}
					context.startActivity(intent);
					return true;
				}else
				if (!objId.isEmpty()) {
					Intent intent = new Intent(context, ProjectDetailsView.class);
					intent.putExtra("projectId", objId);
					intent.putExtra("FROM_LINK", true);
					if (context instanceof BaseActivity) {
						((BaseActivity) context).isActivityPerformed = true;
					}
					// On servers passing isServerVersion13_00, full teams/group URLs (not mlink
					// ones) also ask the team screen to open on its feeds.
					if (Utility.isServerVersion13_00(context)) {
						if (posURL.contains("teams/group/"))
							intent.putExtra("openTeamFeeds", true);
					}
					context.startActivity(intent);
					return true;
				} else {
					// posURL was reassigned in the mlink path, so the web view receives the URL
					// without its query.
					if (posURL.length() != 0) {
						openWebView(posURL);
						return true;
					}
				}

			} else if ((posURL.contains("teams/project_teams/profile_view?project_id=") || (posURL.contains("mlink/project"))) && !posURL.contains("category_id="))
			{
				String objId = "";
				if(posURL.contains("teams/project_teams/profile_view?project_id=")){
					objId = Utility.getParameterFromURL(posURL).get("project_id");
				}else {
					if (posURL.contains("?"))
					{	posURL = posURL.substring(0 , posURL.indexOf("?"));
					}
					if (posURL.contains("=") && !posURL.endsWith("="))
					{
						objId = posURL.substring(posURL.lastIndexOf('=') + 1, posURL.length());
					}else {
						String uId = posURL.substring(posURL.lastIndexOf('/') + 1, posURL.length());
						uId = getBase64DecodedString(uId);
						try{
							Long.parseLong(uId);
							objId = uId;
						}catch(Exception e){
							// not a numeric id, keep it empty
						}
					}
				}
				if(objId == null){
					Intent intent = new Intent(context, ProjectListViewKt.class);
					intent.putExtra("FROM_LINK", true);
					intent.putExtra("whichTeam", "PRJ");
					if (context instanceof BaseActivity) {
						((BaseActivity) context).isActivityPerformed = true;
					}
					context.startActivity(intent);
					return true;
				}else
				if (!objId.isEmpty()) {
					Intent intent = new Intent(context, ProjectDetailsView.class);
					intent.putExtra("projectId", objId);
					intent.putExtra("FROM_LINK", true);
					if (context instanceof BaseActivity) {
						((BaseActivity) context).isActivityPerformed = true;
					}
					if (Utility.isServerVersion13_00(context)) {
						if (posURL.contains("teams/project_teams/profile_view?project_id="))
							intent.putExtra("openTeamFeeds", true);
					}
					context.startActivity(intent);
					return true;
				} else {
					if (posURL.length() != 0) {
						openWebView(posURL);
						return true;
					}
				}

			}else if ((posURL.contains("teams/department/") || (posURL.contains("mlink/department")))) {
				String objId = "";
				if (posURL.contains("teams/department/")) {
					objId = Utility.getParameterFromURL(posURL).get("project_id");
				}else {
					if (posURL.contains("?"))
					{	posURL = posURL.substring(0 , posURL.indexOf("?"));
					}
					if (posURL.contains("=") && !posURL.endsWith("="))
					{
						objId = posURL.substring(posURL.lastIndexOf('=') + 1, posURL.length());
					}else {
						String uId = posURL.substring(posURL.lastIndexOf('/') + 1, posURL.length());
						uId = getBase64DecodedString(uId);
						try{
							Long.parseLong(uId);
							objId = uId;
						}catch(Exception e){
							// not a numeric id, keep it empty
						}
					}
				}
				if(objId == null){
					Intent intent = new Intent(context, DepartmentListViewKt.class);
					intent.putExtra("FROM_LINK", true);
					intent.putExtra("whichTeam", "DEP");
					if (context instanceof BaseActivity) {
						((BaseActivity) context).isActivityPerformed = true;
					}
					context.startActivity(intent);
					return true;
				}else
				if (!objId.isEmpty()) {
					Intent intent = new Intent(context, ProjectDetailsView.class);
					intent.putExtra("projectId", objId);
					intent.putExtra("FROM_LINK", true);
					if (context instanceof BaseActivity) {
						((BaseActivity) context).isActivityPerformed = true;
					}
					if (Utility.isServerVersion13_00(context)) {
						if (posURL.contains("teams/department/"))
							intent.putExtra("openTeamFeeds", true);
					}
					context.startActivity(intent);
					return true;
				} else {
					if (posURL.length() != 0) {
						openWebView(posURL);
						return true;
					}
				}
			} else if (posURL.contains("/mlink/form/".toLowerCase())) {
				String formID = "";
				if (posURL.contains("?"))
				{	posURL = posURL.substring(0 , posURL.indexOf("?"));
				}
				formID = posURL.substring(posURL.lastIndexOf('/') + 1, posURL.length());
				formID = getBase64DecodedString(formID);

				String url = "https://" + Engage.domain + "." + Engage.url + "/mobile/forms/" + formID;
				Intent intent = new Intent(context, BaseWebView.class);
				intent.putExtra("url", url);
				intent.putExtra("FROM_LINK", true);
				String appName = Utility.getApplicationName(context);
				if(appName == null){
					appName = "";
				}
				intent.putExtra("headertitle", appName);
				intent.putExtra("showHeaderBar", true);
				if (context instanceof BaseActivity) {
					((BaseActivity) context).isActivityPerformed = true;
				}
				context.startActivity(intent);
				return true;
			} else if (posURL.trim().contains("/mlink/user/".toLowerCase())) {
				String felixId = "";
				if (posURL.contains("?"))
				{	posURL = posURL.substring(0 , posURL.indexOf("?"));
				}
				felixId = posURL.substring(posURL.lastIndexOf('/') + 1, posURL.length());
				felixId = getBase64DecodedString(felixId);
				Intent fintent = null;
				if (felixId.equals(Engage.felixId)) {
					if (!Engage.isGuestUser) {
						fintent = new Intent(context, SelfProfileView.class);
					}
				} else {
					if (!Engage.isGuestUser) {
						fintent = new Intent(context, ColleagueProfileView.class);
					}
				}
				if (fintent != null) {
					fintent.putExtra("felixId", felixId);
					fintent.putExtra("FROM_LINK", true);
					fintent.putExtra("following", "");
					fintent.putExtra("currentTabNumber",1);
					if (context instanceof BaseActivity) {
						((BaseActivity) context).isActivityPerformed = true;
					}
					context.startActivity(fintent);
				}
				return true;
			} else if (posURL.contains("/user/profile/profile_info/".toLowerCase())) {
				String felixId = "";
				if (posURL.contains("?"))
				{	posURL = posURL.substring(0 , posURL.indexOf("?"));
				}
				felixId = posURL.substring(posURL.lastIndexOf('/') + 1, posURL.length());
				Intent fintent = null;
				Class<?> cls = null;
				if (felixId.equals(Engage.felixId)) {
					if (!Engage.isGuestUser) {
						fintent = new Intent(context, SelfProfileView.class);
						cls = SelfProfileView.class;
					}
				} else {
					if (!Engage.isGuestUser) {
						fintent = new Intent(context, ColleagueProfileView.class);
						cls = ColleagueProfileView.class;
					}
				}
				// When the link came from a grid item named by the "key" extra, that item is
				// rewritten to point at the resolved profile. Its url becomes the text before
				// "/profile/" plus the felixId, the old url is mapped to the new one in
				// shourtcutUrlMap, and actionClass is set to the chosen profile class. Example:
				// old url ".../profile/me" with felixId "42" becomes ".../profile/42". For a
				// guest, cls is null, so actionClass becomes null.
				if(extraKey != null && !extraKey.isEmpty()) {
					BaseGridModel model = Utility.getBaseGridModelByName(extraKey);
					if(model != null) {
						if (model.name.equalsIgnoreCase(extraKey)) {
							String oldUrl = model.intentData.getString("url");
							String url = oldUrl.split("/profile/")[0] + "/profile/" + felixId;
							Cache.shourtcutUrlMap.put(oldUrl, url);
							model.intentData.putString("url", url);
							model.actionClass = cls;
							model.intentData.putBoolean("FROM_LINK", true);
							model.intentData.putString("ID_FROM_LINK", felixId);
						}
					}
				}
				if (fintent != null) {
					fintent.putExtra("felixId", felixId);
					fintent.putExtra("FROM_LINK", true);
					fintent.putExtra("following", "");
					fintent.putExtra("currentTabNumber",1);
					if (context instanceof BaseActivity) {
						((BaseActivity) context).isActivityPerformed = true;
					}
					context.startActivity(fintent);
				}
				return true;
			}
			else if (posURL.contains("mlink/file/".toLowerCase())) {
				String fileID = "";
				if (posURL.contains("?"))
				{	posURL = posURL.substring(0 , posURL.indexOf("?"));
				}
				fileID = posURL.substring(posURL.lastIndexOf('/') + 1, posURL.length());
				fileID = getBase64DecodedString(fileID);
				Intent fintent = new Intent(context, AttachmentDownloadView.class);
				fintent.putExtra("doc_id", fileID);
				fintent.putExtra("FROM_LINK", true);
				if (context instanceof BaseActivity) {
					((BaseActivity) context).isActivityPerformed = true;
				}
				context.startActivity(fintent);
				return true;
			}else if (posURL.contains("mlink/folder/".toLowerCase())) {
				String fileID = "";
				if (posURL.contains("?"))
				{	posURL = posURL.substring(0 , posURL.indexOf("?"));
				}
				fileID = posURL.substring(posURL.lastIndexOf('/') + 1, posURL.length());
				fileID = getBase64DecodedString(fileID);
				Intent fintent = new Intent(context, DocsListActivity.class);
				fintent.putExtra("intentDocId", fileID);
				fintent.putExtra("FROM_LINK", true);
				fintent.putExtra("showHeader", true);
				if (context instanceof BaseActivity) {
					((BaseActivity) context).isActivityPerformed = true;
				}
				context.startActivity(fintent);
				return true;
			}else if (posURL.contains("/user/document".toLowerCase())) {
				String fileID = "";
				if (posURL.contains("?"))
				{	posURL = posURL.substring(0 , posURL.indexOf("?"));
				}
				fileID = posURL.substring(posURL.lastIndexOf('/') + 1, posURL.length());
				fileID = getBase64DecodedString(fileID);
				Intent fintent = new Intent(context, DocsListView.class);
				fintent.putExtra("intentDocId", fileID);
				fintent.putExtra("FROM_LINK", true);
				if (context instanceof BaseActivity) {
					((BaseActivity) context).isActivityPerformed = true;
				}
				context.startActivity(fintent);
				return true;
			}else if (posURL.contains("/user/teams/group/uploaded_files?project_id=".toLowerCase())) {
				HashMap<String, String> data = Utility.getURLQueryMap(posURL);
				if(data.containsKey("project_id"))
				{
					Intent fintent = new Intent(context, ProjectDetailsView.class);
					try {
						String projectId = posURL.contains("?") && data.containsKey("project_id") ? data.get("project_id") : "";
						fintent.putExtra("projectId", projectId);
						fintent.putExtra("showFile", true);
					}catch (Exception e){
						
					}
					fintent.putExtra("FROM_LINK", true);
					if (context instanceof BaseActivity) {
						((BaseActivity) context).isActivityPerformed = true;
					}
					context.startActivity(fintent);
				}
				return true;
			}else if (posURL.contains("/user/todos/shared_box".toLowerCase())) {
				String taskDoerId = null;
				if (posURL.contains("?")) {
					HashMap<String, String> data = Utility.getURLQueryMap(posURL);
					if (data != null) {
						if(data.containsKey("user_id")) {
							taskDoerId = data.get("user_id");
						}
					}
				}

				Intent intent = new Intent(context, ToDoListActivity.class);
				if(taskDoerId != null && !taskDoerId.isEmpty()) {
					intent.putExtra("user_id", taskDoerId);
				}
				intent.putExtra("FROM_LINK", true);
				if (context instanceof BaseActivity) {
					((BaseActivity) context).isActivityPerformed = true;
				}
				context.startActivity(intent);
				return true;
			}else if (posURL.contains("/user/todos".toLowerCase())) {
				int priority = -1;
				if (posURL.contains("?")) {
					HashMap<String, String> data = Utility.getURLQueryMap(posURL);
					if (data != null) {
						if(data.containsKey("priority")) {
							priority = Integer.parseInt(data.get("priority"));
						}
					}
				}

				Intent intent = new Intent(context, ToDoListActivity.class);
				if(priority != -1){
					intent.putExtra("priority", priority);
				}
				intent.putExtra("FROM_LINK", true);
				if (context instanceof BaseActivity) {
					((BaseActivity) context).isActivityPerformed = true;
				}
				context.startActivity(intent);
				return true;
			}else if (posURL.contains("/open_chat?user_id".toLowerCase())) {
				String senderId = null;
				if (posURL.contains("?")) {
					HashMap<String, String> data = Utility.getURLQueryMap(posURL);
					if (data != null) {
						if(data.containsKey("user_id")) {
							senderId = data.get("user_id");
						}
					}
				}
				if(senderId != null && !senderId.isEmpty()) {
					Intent intent = new Intent(context, MAComposeScreen.class);
					EngageUser engageUser = MAColleaguesCache.getColleague(senderId);
					if (engageUser != null) {
						if (engageUser.conversationId != null && engageUser.conversationId.trim().length() != 0) {
							if (Cache.getConversation(engageUser.conversationId) == null) {
								Cache.getInstance().addChat(engageUser.conversationId, new String[]{Utility.getFelixID(context), engageUser.id});
							}
							intent.putExtra("conv_id", engageUser.conversationId);
						}
					}
					intent.putExtra("colleague_felix_id", senderId);
					intent.putExtra("isNewConversation", false);
					intent.putExtra("fromInfo", true);
					if (context instanceof BaseActivity) {
						((BaseActivity) context).isActivityPerformed = true;
					}
					context.startActivity(intent);
					return true;
				}

			}else if (posURL.contains("/pulse/user/files/document_viewer".toLowerCase())) {
				String fileVersionNo = "";
				String docId = "";
				if (posURL.contains("?")) {
					HashMap<String, String> data = Utility.getURLQueryMap(posURL);
					if (data != null) {
						if(data.containsKey("file_version_no")) {
							fileVersionNo = data.get("file_version_no");
						}
						if(data.containsKey("doc_id")) {
							docId = data.get("doc_id");
						}
					}
				}
				if(fileVersionNo != null && !fileVersionNo.isEmpty()) {
					Intent intent = new Intent(context, AttachmentDownloadView.class);
					intent.putExtra("from_updated_version", true);
					intent.putExtra("version_url", posURL);
					intent.putExtra("doc_id", docId);
					intent.putExtra("FROM_LINK", true);
					if (context instanceof BaseActivity) {
						((BaseActivity) context).isActivityPerformed = true;
					}
					context.startActivity(intent);
					return true;
				}

			}
			else if (posURL.trim().contains("mlink/office_location/".toLowerCase())) {
				String locationID = "";
				if (posURL.contains("?"))
				{	posURL = posURL.substring(0 , posURL.indexOf("?"));
				}
				locationID = posURL.substring(posURL.lastIndexOf('/') + 1, posURL.length());
				locationID = getBase64DecodedString(locationID);
				Intent intent = new Intent(context, LocationDetailsScreen.class);
				intent.putExtra("locationID", locationID);
				intent.putExtra("name", "");
				if (context instanceof BaseActivity) {
					((BaseActivity) context).isActivityPerformed = true;
				}
				context.startActivity(intent);
				return true;
			}
			else if (posURL.trim().contains("/sites/office_locations".toLowerCase())) {
				Intent intent = new Intent(context, LocationScreen.class);
				intent.putExtra("name", "");
				if(posURL.contains("?")){
					String filterText = posURL.substring( posURL.indexOf("?")+1);
					intent.putExtra("filter_locations", filterText);
				}
				if (context instanceof BaseActivity) {
					((BaseActivity) context).isActivityPerformed = true;
				}
				context.startActivity(intent);
				return true;
			}else if (posURL.contains("/learn/courses/".toLowerCase()) && Constants.isLMSEnable && Utility.isServerVersion14_3(context)) {
				if (posURL.contains("?")) {
					posURL = posURL.substring(0, posURL.indexOf("?"));
				}
				String courseId = posURL.substring(posURL.lastIndexOf('/') + 1, posURL.length());
				Intent fintent = new Intent(context, CourseDetailsActivity.class);
				fintent.putExtra("courseId", courseId);
				fintent.putExtra("courseName", "");
				fintent.putExtra("IS_FROM_LINK", true);
				if (context instanceof BaseActivity) {
					((BaseActivity) context).isActivityPerformed = true;
				}
				context.startActivity(fintent);
				return true;
			} else if (posURL.contains("mlink/course/".toLowerCase()) && Utility.isServerVersion14_3(context)) {
				if (posURL.contains("?")) {
					posURL = posURL.substring(0, posURL.indexOf("?"));
				}
				String courseId = posURL.substring(posURL.lastIndexOf('/') + 1);
				courseId = getBase64DecodedString(courseId);
				Intent fintent = new Intent(context, CourseDetailsActivity.class);
				fintent.putExtra("courseId", courseId);
				fintent.putExtra("courseName", "");
				fintent.putExtra("IS_FROM_LINK", true);
				if (context instanceof BaseActivity) {
					((BaseActivity) context).isActivityPerformed = true;
				}
				context.startActivity(fintent);
				return true;
			}
			else if (posURL.trim().contains("/sites/peoples/people_directory".toLowerCase())) {
				Intent intent = new Intent(context, ColleaguesListView.class);
				intent.putExtra("name", "");
				String dept = "";
				if(posURL.contains("?")){
					dept = posURL.substring(posURL.indexOf("?")+1);
					intent.putExtra("filter_users", dept);
				}
				if (context instanceof BaseActivity) {
					((BaseActivity) context).isActivityPerformed = true;
				}
				context.startActivity(intent);
				return true;
			}
			else if(posURL.toLowerCase().contains("/events/calendar?loc=T".toLowerCase())) {
				Intent intent = new Intent(context , RoosterReactActivity.class);
				intent.putExtra("from_side_navigation", true);
				intent.putExtra("screenType", "calendar");
				if (context instanceof BaseActivity) {
					((BaseActivity) context).isActivityPerformed = true;
				}
				context.startActivity(intent);
				return true;
			}
			else if(posURL.toLowerCase().contains("/user/project?category_id=".toLowerCase())) {
				Intent intent = new Intent(context, ProjectListViewKt.class);
				intent.putExtra("from_side_navigation", true);
				intent.putExtra("whichTeam","PRJ");
				preferences.edit().putInt("project_filter", 0).commit();
				try{
					HashMap<String, String> hashMap = Utility.getParameterFromURL(posURL);
					if (hashMap.get("category_id") != null) {
						Cache.selectedProjectCategoryID = hashMap.get("category_id");
						MATeamsCache.allFilteredProjects.clear();
					}
				}catch (Exception e){
					
				}
				if (context instanceof BaseActivity) {
					((BaseActivity) context).isActivityPerformed = true;
				}
				context.startActivity(intent);
				return true;
			}
			else if(posURL.contains("/user/projectteam/get_all_posts/".toLowerCase())) {
				String showPost_projectId = posURL.substring(posURL.lastIndexOf('/') + 1);
				Intent fintent = new Intent(context, ProjectDetailsView.class);
				fintent.putExtra("FROM_LINK", true);
				if (context instanceof BaseActivity) {
					((BaseActivity) context).isActivityPerformed = true;
				}
				fintent.putExtra("projectId", showPost_projectId);
				fintent.putExtra("showHeaderBar", true);
				fintent.putExtra("showPost", true);
				context.startActivity(fintent);
				return true;
			}
			else if(posURL.toLowerCase().contains("/user/project".toLowerCase()) && posURL.toLowerCase().contains("/calendars?forced_subview=month".toLowerCase())) {
				Intent fintent = new Intent(context, ProjectDetailsView.class);
				try{
					fintent.putExtra("projectId", posURL.split("/projects/")[1].split("/")[0]);
					fintent.putExtra("openCalendar", true);
				}catch (Exception e){
					
				}
				fintent.putExtra("FROM_LINK", true);
				if (context instanceof BaseActivity) {
					((BaseActivity) context).isActivityPerformed = true;
				}
				context.startActivity(fintent);
				return true;
			}
			else if(posURL.contains("/user/project") || posURL.contains("/user/allprojects")) {
				Intent intent = new Intent(context, ProjectListViewKt.class);
				intent.putExtra("from_side_navigation", true);
				try{
					HashMap<String, String> hashMap = Utility.getParameterFromURL(posURL);
					if (hashMap.get("category_id") != null) {
						Cache.selectedProjectCategoryID = hashMap.get("category_id");
					}else {
						Cache.selectedProjectCategoryID = "0";
					}
					MATeamsCache.allFilteredProjects.clear();
				}catch (Exception e){
					
				}
				if (context instanceof BaseActivity) {
					((BaseActivity) context).isActivityPerformed = true;
				}
				if(posURL.contains("/user/allprojects")) {
					intent.putExtra("all", true);
				}else {
					intent.putExtra("my", true);
				}
				context.startActivity(intent);
				return true;
			}
			else if(posURL.contains("/user/teams/group/index") || posURL.contains("/user/teams/group/all_projects")) {
				Intent intent = new Intent(context, GroupListViewKt.class);
				intent.putExtra("from_side_navigation", true);
				try{
					HashMap<String, String> hashMap = Utility.getParameterFromURL(posURL);
					if (hashMap.get("category_id") != null) {
						Cache.selectedGroupCategoryID = hashMap.get("category_id");
					}else {
						Cache.selectedGroupCategoryID = "0";
					}
					MATeamsCache.allFilteredProjects.clear();
				}catch (Exception e){
					
				}
				if (context instanceof BaseActivity) {
					((BaseActivity) context).isActivityPerformed = true;
				}
				if(posURL.contains("/user/teams/group/all_projects")) {
					intent.putExtra("all", true);
				}else {
					intent.putExtra("my", true);
				}
				context.startActivity(intent);
				return true;
			}
			else if(posURL.contains("/sites/departments") ) {
				Intent intent = new Intent(context, DepartmentListViewKt.class);
				intent.putExtra("from_side_navigation", true);
				try{
					HashMap<String, String> hashMap = Utility.getParameterFromURL(posURL);
					if (hashMap.get("category_id") != null) {
						Cache.selectedDepartmentCategoryID = hashMap.get("category_id");
					}else {
						Cache.selectedDepartmentCategoryID = "0";
					}
				}catch (Exception e){

				}
				if(posURL.contains("?pf=my")) {
					intent.putExtra("my", true);
				}else {
					intent.putExtra("all", true);
				}
				if (context instanceof BaseActivity) {
					((BaseActivity) context).isActivityPerformed = true;
				}
				context.startActivity(intent);
				return true;
			}else if (posURL.toLowerCase().contains("/user/posts/new_index".toLowerCase())) {
				if(AppManager.isPostEnable) {
					Intent intent;
					intent = new Intent(context, PostListView.class);

					intent.putExtra("from_side_navigation", true);
					preferences.edit().putInt("POST_SELECTED_POS", 0).commit();
					try{
						HashMap<String, String> hashMap = Utility.getParameterFromURL(posURL);
						if (hashMap.get("category_id") != null) {
							String selectedPostCategoryID = hashMap.get("category_id");
							intent.putExtra("postCatFilter", selectedPostCategoryID);
							preferences.edit().putString("selected_post_category_id", selectedPostCategoryID).commit();
						}
					}catch (Exception e){
						
					}

					if (context instanceof BaseActivity) {
						((BaseActivity) context).isActivityPerformed = true;
					}
					context.startActivity(intent);
				}else  {
					MAToast.makeText(context, context.getString(R.string.not_authorized), Toast.LENGTH_SHORT);
				}
				return true;

			}else if (posURL.toLowerCase().contains("/user/questions".toLowerCase())) {
				if(AppManager.isMangoQuestions) {
					Intent intent;
					intent = new Intent(context, QuestionsActivity.class);

					if (context instanceof BaseActivity) {
						((BaseActivity) context).isActivityPerformed = true;
					}
					context.startActivity(intent);
				}else  {
					MAToast.makeText(context, context.getString(R.string.not_authorized), Toast.LENGTH_SHORT);
				}
				return true;

			}else if (posURL.toLowerCase().contains("/ce/pulse/user/teams/group/index?category_id=".toLowerCase())) {
				Intent intent = new Intent(context, GroupListViewKt.class);
				intent.putExtra("from_side_navigation", true);
				intent.putExtra("whichTeam","GRP");
				preferences.edit().putInt("group_filter", 0).commit();
				try{
					HashMap<String, String> hashMap = Utility.getParameterFromURL(posURL);
					if (hashMap.get("category_id") != null) {
						Cache.selectedGroupCategoryID = hashMap.get("category_id");
						MATeamsCache.allFilteredProjects.clear();
					}
				}catch (Exception e){
					
				}
				if (context instanceof BaseActivity) {
					((BaseActivity) context).isActivityPerformed = true;
				}
				context.startActivity(intent);
				return true;
			}
			else if (posURL.toLowerCase().contains("ce/pulse/user/teams/project_teams/profile_view?project_id=".toLowerCase())
					|| posURL.toLowerCase().contains("user/teams/group/profile_view?".toLowerCase())) {
				Intent fintent = new Intent(context, ProjectDetailsView.class);
				try {
					int start = posURL.lastIndexOf("=");
					// The project id runs from the last "=" to a later "&", or to the end.
					// Example: "...profile_view?project_id=42" gives "42", and
					// "...?a=1&project_id=42" also gives "42". The team opens on its feeds.
					String projectId = posURL.substring(start+1, posURL.lastIndexOf("&") != -1 && posURL.lastIndexOf("&") >= start ? posURL.lastIndexOf("&") : posURL.length());
					fintent.putExtra("projectId", projectId);
					fintent.putExtra("openTeamFeeds", true);
				}catch (Exception e){
					
				}
				fintent.putExtra("FROM_LINK", true);
				if (context instanceof BaseActivity) {
					((BaseActivity) context).isActivityPerformed = true;
				}
				context.startActivity(fintent);
				return true;
			} else if (posURL.toLowerCase().contains("/user/team/".toLowerCase()) || (posURL.toLowerCase().contains("/user/group/".toLowerCase()) && !(posURL.contains("user/group/get_all_posts/".toLowerCase()) || posURL.contains("user/teams/group/get_all_posts".toLowerCase())))) {
				Intent fintent = new Intent(context, ProjectDetailsView.class);
				try {
					int start = posURL.lastIndexOf("/");
					String projectId = posURL.substring(start+1, posURL.lastIndexOf("&") != -1 && posURL.lastIndexOf("&") >= start ? posURL.lastIndexOf("&") : posURL.length());
					fintent.putExtra("projectId", projectId);
					fintent.putExtra("openTeamFeeds", true);
				}catch (Exception e){
					
				}
				fintent.putExtra("FROM_LINK", true);
				if (context instanceof BaseActivity) {
					((BaseActivity) context).isActivityPerformed = true;
				}
				context.startActivity(fintent);
				return true;
			} else if(posURL.toLowerCase().contains("/calendars?forced_subview=month".toLowerCase())) {
				Intent fintent = new Intent(context, ProjectDetailsView.class);
				try{
					int end = posURL.lastIndexOf("/");
					// Example: ".../9/calendars?forced_subview=month": end is the "/" before
					// "calendars", and the id is the segment before it, "9".
					String projectId = posURL.substring(posURL.lastIndexOf("/" , end - 1) + 1, end);
					fintent.putExtra("projectId", projectId);
					fintent.putExtra("openCalendar", true);
				}catch (Exception e){
					
				}
				fintent.putExtra("FROM_LINK", true);
				if (context instanceof BaseActivity) {
					((BaseActivity) context).isActivityPerformed = true;
				}
				context.startActivity(fintent);
				return true;
			}
			else if(posURL.toLowerCase().contains("/user/members/".toLowerCase())) {
				Intent fintent = new Intent(context, ProjectDetailsView.class);
				try{
					// Example: ".../user/members/55?page=2" gives "55"; without a query the id
					// runs to the end.
					int end = posURL.lastIndexOf("?");
					if (end == -1)
						end = posURL.length();
					String projectId = posURL.substring(posURL.lastIndexOf("/") + 1, end);
					fintent.putExtra("projectId", projectId);
					fintent.putExtra("openMembers",true);
				}catch (Exception e){
					
				}
				fintent.putExtra("FROM_LINK", true);
				if (context instanceof BaseActivity) {
					((BaseActivity) context).isActivityPerformed = true;
				}
				context.startActivity(fintent);
				return true;
			}else if(posURL.toLowerCase().contains("ce/pulse/user/teams/project_teams/member_list_view".toLowerCase()) ||
					posURL.toLowerCase().contains("/pulse/user/teams/group/member_list_view?".toLowerCase())) { // ce/pulse/user/teams/project_teams/member_list_view?project_id=2KKCYJR&show_all=true
				Intent fintent = new Intent(context, ProjectDetailsView.class);
				try{
					String projectId = "";
					if (posURL.contains("?")) {
						HashMap<String, String> data = Utility.getURLQueryMap(posURL);
						if (data != null) {
							if(data.containsKey("project_id")) {
								projectId = data.get("project_id");
							}
						}
					}

					fintent.putExtra("projectId", projectId);
					fintent.putExtra("openMembers",true);
				}catch (Exception e){
					
				}
				fintent.putExtra("FROM_LINK", true);
				if (context instanceof BaseActivity) {
					((BaseActivity) context).isActivityPerformed = true;
				}
				context.startActivity(fintent);
				return true;
			}
			else if(posURL.toLowerCase().contains("/user/teams/project_teams/uploaded_files?project_id=".toLowerCase())) {
				Intent fintent = new Intent(context, ProjectDetailsView.class);
				try{
					String projectId = "";
					if (posURL.contains("?")) {
						HashMap<String, String> data = Utility.getURLQueryMap(posURL);
						if (data != null) {
							if(data.containsKey("project_id")) {
								projectId = data.get("project_id");
							}
						}
					}

					fintent.putExtra("projectId", projectId);
					fintent.putExtra("showFile", true);
				}catch (Exception e){
					
				}
				fintent.putExtra("FROM_LINK", true);
				if (context instanceof BaseActivity) {
					((BaseActivity) context).isActivityPerformed = true;
				}
				context.startActivity(fintent);
				return true;
			}else if(posURL.toLowerCase().contains("user/task/".toLowerCase()) && posURL.toLowerCase().endsWith("/conversation")) {
				Intent fintent = new Intent(context, ProjectDetailsView.class);
				try{
					// Example: ".../user/task/99/conversation" gives "99".
					String projectId = posURL.split("user/task/".toLowerCase())[1].split("/")[0];

					fintent.putExtra("projectId", projectId);
					fintent.putExtra("showTask", true);
				}catch (Exception e){
					
				}
				fintent.putExtra("FROM_LINK", true);
				if (context instanceof BaseActivity) {
					((BaseActivity) context).isActivityPerformed = true;
				}
				context.startActivity(fintent);
				return true;
			}else if(posURL.toLowerCase().contains("/user/task/new_index?".toLowerCase())) {
				HashMap<String, String> hashMap = Utility.getURLQueryMap(posURL);
				Intent fintent = null;
				if(hashMap.containsKey("scope")  && hashMap.get("scope").equals("person")) {
					fintent = new Intent(context, TaskListNewScreen.class);
				}else {
					fintent = new Intent(context, ProjectDetailsView.class);
					try{
						String projectId = posURL.contains("?") && hashMap.containsKey("scope_id") ? hashMap.get("scope_id") : "";
						fintent.putExtra("projectId", projectId);
						fintent.putExtra("showTask", true);
					}catch (Exception e){
						
					}
				}
				fintent.putExtra("FROM_LINK", true);
				if (context instanceof BaseActivity) {
					((BaseActivity) context).isActivityPerformed = true;
				}
				context.startActivity(fintent);
				return true;
			}else if(posURL.toLowerCase().contains("user/teams/project_teams/chats_history?project_id".toLowerCase()) || posURL.toLowerCase().contains("/teams/group/chats_history".toLowerCase())) {
				Intent fintent = new Intent(context, ProjectDetailsView.class);
				try{
					String projectId = "";
					if (posURL.contains("?")) {
						HashMap<String, String> data = Utility.getURLQueryMap(posURL);
						if (data != null) {
							if(data.containsKey("project_id")) {
								projectId = data.get("project_id");
							}
						}
					}
					fintent.putExtra("projectId", projectId);
					fintent.putExtra("showChat", true);
				}catch (Exception e){
					
				}
				fintent.putExtra("FROM_LINK", true);
				if (context instanceof BaseActivity) {
					((BaseActivity) context).isActivityPerformed = true;
				}
				context.startActivity(fintent);
				return true;
			}else if(posURL.toLowerCase().contains("/user/teams/project_teams/info?project_id".toLowerCase()) || (posURL.toLowerCase().contains("/user/teams/group/info?project_id".toLowerCase()))) {
				Intent fintent = new Intent(context, ProjectDetailsView.class);
				try{
					String projectId = "";
					if (posURL.contains("?")) {
						HashMap<String, String> data = Utility.getURLQueryMap(posURL);
						if (data != null) {
							if(data.containsKey("project_id")) {
								projectId = data.get("project_id");
							}
						}
					}
					fintent.putExtra("projectId", projectId);
					fintent.putExtra("showPage", true);
				}catch (Exception e){
					
				}
				fintent.putExtra("FROM_LINK", true);
				if (context instanceof BaseActivity) {
					((BaseActivity) context).isActivityPerformed = true;
				}
				context.startActivity(fintent);
				return true;
			}else if(posURL.toLowerCase().contains("/teams/project_teams/".toLowerCase()) && posURL.toLowerCase().contains("/ideas/ideas".toLowerCase())) {
				Intent fintent = new Intent(context, ProjectDetailsView.class);
				try{
					// Example: ".../teams/project_teams/12/ideas/ideas" gives "12".
					String projectId = posURL.split("/project_teams/")[1].split("/ideas/ideas")[0];

					fintent.putExtra("projectId", projectId);
					fintent.putExtra("showIdea", true);
				}catch (Exception e){
					
				}
				fintent.putExtra("FROM_LINK", true);
				if (context instanceof BaseActivity) {
					((BaseActivity) context).isActivityPerformed = true;
				}
				context.startActivity(fintent);
				return true;
			}
			else if (posURL.toLowerCase().contains("/user/recognitions/feeds".toLowerCase())) {
				// The recognition feed opens on its first header tab.
				Intent fintent = new Intent(context, RecognitionListView.class);
				fintent.putExtra("FROM_LINK", true);
				fintent.putExtra("header_pos", 0);
				if (context instanceof BaseActivity) {
					((BaseActivity) context).isActivityPerformed = true;
				}
				context.startActivity(fintent);
				return true;
			}else if (posURL.toLowerCase().contains("/user/v2/media_gallery".toLowerCase()) || posURL.toLowerCase().contains("mlink/mg/".toLowerCase())) {
				Intent fintent = null;
				fintent = new Intent(context, MediaGalleryListActivity.class);
				try {
					int start = 0;
					boolean fromLink = false;
					if (posURL.contains("?")) {
						HashMap<String, String> data = Utility.getURLQueryMap(posURL);
						if(Utility.isServerVersion14_4(context)) {
							fintent.putExtra("mediaGalleryFilters", posURL.substring(posURL.indexOf("?")));
						}else {
							if(data.containsKey("media_types")) {
								fintent.putExtra("mediaGalleryFilters", "media_types=" + data.get("media_types"));
							}
						}

						start = posURL.indexOf("?");
						fromLink = true;
					}

					// start stays 0 when there is no query, so the segment runs to the end;
					// otherwise it stops before "?". The segment is passed still encoded and is
					// decoded only for the log line.
					if(posURL.toLowerCase().contains("mlink/mg/".toLowerCase())) {
						String strParams = "";
						if(start == 0) {
							strParams = posURL.substring(posURL.lastIndexOf("/") + 1);
						}else {
							strParams = posURL.substring(posURL.lastIndexOf("/") + 1, start);
						}
						fintent.putExtra("mediaGalleryEncodedFilters", strParams);
						Log.e("LW::filters",getBase64DecodedString(strParams));
						fromLink = true;
					}

					// FROM_LINK is true only when a query or an mlink segment was present.
					fintent.putExtra("FROM_LINK", fromLink);
				}catch (Exception e){
					
				}
				if (context instanceof BaseActivity) {
					((BaseActivity) context).isActivityPerformed = true;
				}
				context.startActivity(fintent);
				return true;
			}
			else if(posURL.toLowerCase().contains("/user/media_gallery/".toLowerCase())) {
				Intent fintent = new Intent(context, ProjectDetailsView.class);
				try{
					int end = 0;
					if (posURL.contains("?")) {
						end = posURL.indexOf("?");
						HashMap<String, String> data = Utility.getURLQueryMap(posURL);
						if(data.containsKey("media_types")) {
							fintent.putExtra("mediaGalleryFilters", data.get("media_types"));
						}
					}

					String projectId = "";
					if(end == 0) {
						end = posURL.lastIndexOf("/");
						if (end != -1) {
							projectId = posURL.substring(posURL.lastIndexOf("/", end-1) +1, end);
						}
					}else{
						end = posURL.substring(0, end).lastIndexOf("/");
						if (end != -1) {
							projectId = posURL.substring(posURL.lastIndexOf("/", end-1) +1, end);
						}
					}

					fintent.putExtra("projectId", projectId);
					fintent.putExtra("projectName", "");
					fintent.putExtra("showHeaderBar", true);
					fintent.putExtra("showMediaGallery", true);
					fintent.putExtra("FROM_LINK", true);
					if (context instanceof BaseActivity) {
						((BaseActivity) context).isActivityPerformed = true;
					}
					context.startActivity(fintent);
				}catch (Exception e){
					
				}
				return true;
			}
			else if(posURL.toLowerCase().contains("mlink/note/".toLowerCase())) {
				Intent fintent = new Intent(context, NotesDetailsViewKt.class);
				try{
					if (posURL.contains("?")) {
						posURL = posURL.substring(0, posURL.indexOf("?"));
					}
					// Note ids are base64-decoded like other mlink ids; a failure leaves the
					// screen without a noteId.
					String noteId = posURL.substring(posURL.lastIndexOf('/') + 1);
					noteId = getBase64DecodedString(noteId);
					fintent.putExtra("noteId", noteId);
				}catch (Exception e){
					
				}
				fintent.putExtra("FROM_LINK", true);
				if (context instanceof BaseActivity) {
					((BaseActivity) context).isActivityPerformed = true;
				}
				context.startActivity(fintent);
				return true;
			}
			else if(posURL.toLowerCase().contains("/user/notes".toLowerCase())) {
				// The notes list opens for any other path containing "/user/notes".
				Intent fintent = new Intent(context, NotesListViewKt.class);

				fintent.putExtra("FROM_LINK", true);
				if (context instanceof BaseActivity) {
					((BaseActivity) context).isActivityPerformed = true;
				}
				context.startActivity(fintent);
				return true;
			}
			else if (posURL.contains("/user/wikis/list".toLowerCase())) {
				// There are three outcomes by parameter. "open" opens that wiki in the reader,
				// with project_id if present. Otherwise "project_id" opens the team's wiki tab.
				// Otherwise the wiki list opens only when AppManager.isWorkSchedule is set. In
				// each case true is returned.
				HashMap<String, String> hashMap = Utility.getParameterFromURL(posURL);
				if(hashMap.containsKey("open")) {
					Intent fintent = new Intent(context, NewReaderPostDetailActivity.class);
					fintent.putExtra("FROM_LINK", true);
					if (context instanceof BaseActivity) {
						((BaseActivity) context).isActivityPerformed = true;
					}
					fintent.putExtra("id", hashMap.get("open"));
					fintent.putExtra("projectID", hashMap.get("project_id"));
					fintent.putExtra("action", "Wikis");
					fintent.putExtra("type", 1);
					fintent.putExtra("post_type", "W");
					fintent.putExtra("showHeaderBar", true);
					fintent.putExtra("isFromLink", true);
					context.startActivity(fintent);
				}else if(hashMap.containsKey("project_id")){
					Intent fintent = new Intent(context, ProjectDetailsView.class);
					fintent.putExtra("FROM_LINK", true);
					if (context instanceof BaseActivity) {
						((BaseActivity) context).isActivityPerformed = true;
					}
					fintent.putExtra("projectId", hashMap.get("project_id"));
					fintent.putExtra("projectName", "");
					fintent.putExtra("showHeaderBar", true);
					fintent.putExtra("showWiki", true);
					context.startActivity(fintent);
				} else if(AppManager.isWorkSchedule) {
					Intent fintent = new Intent(context, WikiListView.class);
					fintent.putExtra("FROM_LINK", true);
					fintent.putExtra("mode", hashMap.get("mode"));
					if (context instanceof BaseActivity) {
						((BaseActivity) context).isActivityPerformed = true;
					}
					context.startActivity(fintent);
				}
				return true;
			}
			else if (posURL.contains("user/idea/all_ideas".toLowerCase())) {

				Utility.getParameterFromURL(posURL);
				// The idea list opens only when AppManager.isMangoIdeas is set; otherwise nothing
				// is shown, and true is still returned.
				if(AppManager.isMangoIdeas) {
					Intent fintent = new Intent(context, IdeaListView.class);
					fintent.putExtra("FROM_LINK", true);
					if (context instanceof BaseActivity) {
						((BaseActivity) context).isActivityPerformed = true;
					}
					context.startActivity(fintent);
				}
				return true;
			}
			else if (posURL.contains("/user/teams/project_teams/get_all_posts?".toLowerCase()) || posURL.contains("user/teams/group/get_all_posts".toLowerCase())) {
				// This is one of the few own-host branches that returns false, which happens when
				// project_id is missing.
				HashMap<String, String> hashMap = Utility.getParameterFromURL(posURL);
				if(hashMap.containsKey("project_id")){
					Intent fintent = new Intent(context, ProjectDetailsView.class);
					fintent.putExtra("FROM_LINK", true);
					if (context instanceof BaseActivity) {
						((BaseActivity) context).isActivityPerformed = true;
					}
					fintent.putExtra("projectId", hashMap.get("project_id"));
					fintent.putExtra("showHeaderBar", true);
					fintent.putExtra("showPost", true);
					context.startActivity(fintent);
					return true;
				}
				return false;
			}
			else if (posURL.contains("user/group/get_all_posts/")) {
				try {
					// Example: ".../user/group/get_all_posts/42" gives "42". With nothing after
					// the marker, the split yields one element, index 1 throws, and false is
					// returned.
					String projectId = posURL.split("/get_all_posts/")[1];
					Intent fintent = new Intent(context, ProjectDetailsView.class);
					fintent.putExtra("FROM_LINK", true);
					if (context instanceof BaseActivity) {
						((BaseActivity) context).isActivityPerformed = true;
					}
					fintent.putExtra("projectId", projectId);
					fintent.putExtra("showHeaderBar", true);
					fintent.putExtra("showPost", true);
					context.startActivity(fintent);
					return true;
				} catch (Exception ex) {
					return false;
				}
			} else if (posURL.contains("/tracker/share/".toLowerCase()) || posURL.contains("/user/v2/tracker/data".toLowerCase())) {
				// Tracker web links are rewritten to their mobile paths before loading; for
				// example, "/tracker/share/" becomes "/mobile/v2/trackers/share/". The untouched
				// URL is also passed as original_url, and trackerId comes from the id parameter,
				// or is empty when that is absent.
				HashMap<String, String> hashMap = Utility.getParameterFromURL(posURL);
				String trackerId = "";
				trackerId = hashMap.containsKey("id") ? hashMap.get("id") : "";

				String url = "";
				if(posURL.contains("/tracker/share/")){
					url = posURL.replace("/tracker/share/", "/mobile/v2/trackers/share/");
				}else if(posURL.contains("/user/v2/tracker/data")){
					url = posURL.replace("/user/v2/tracker/data", "/mobile/v2/tracker/data");
				}

				String entryId = UiUtility.getTrackerEntryIdfromUrl(posURL);

				Intent fintent = new Intent(context, TrackerDetailsWebView.class);
				fintent.putExtra("url", url);
				fintent.putExtra("original_url", posURL);
				fintent.putExtra("trackerId", trackerId);
				fintent.putExtra("trackerEntryId", entryId);
				fintent.putExtra("FROM_LINK", true);
				String appName = Utility.getApplicationName(context);
				if(appName == null){
					appName = "";
				}
				fintent.putExtra("headertitle", appName);
				fintent.putExtra("showHeaderBar", true);
				if (context instanceof BaseActivity) {
					((BaseActivity) context).isActivityPerformed = true;
				}
				context.startActivity(fintent);
				return true;
			} else if (posURL.contains("/user/v2/trackers".toLowerCase())) {
				// The tracker list, LMS home and libraries open plainly after their substring
				// tests; LMS also needs the flag and the 14.3 server check.
				Intent fintent = new Intent(context, TrackersListView.class);
				fintent.putExtra("FROM_LINK", true);
				if (context instanceof BaseActivity) {
					((BaseActivity) context).isActivityPerformed = true;
				}
				context.startActivity(fintent);
				return true;
			} else if (posURL.contains("/learn/my_learning".toLowerCase()) && Constants.isLMSEnable && Utility.isServerVersion14_3(context)) {
				Intent fintent = new Intent(context, LMSActivity.class);
				fintent.putExtra("FROM_LINK", true);
				if (context instanceof BaseActivity) {
					((BaseActivity) context).isActivityPerformed = true;
				}
				context.startActivity(fintent);
				return true;
			} else if (posURL.contains("/user/libraries".toLowerCase())) {
				Intent fintent = new Intent(context, LibraryActivity.class);
				fintent.putExtra("FROM_LINK", true);
				if (context instanceof BaseActivity) {
					((BaseActivity) context).isActivityPerformed = true;
				}
				context.startActivity(fintent);
				return true;
			}
			else if (posURL.trim().toLowerCase().contains("mlink/tracker/".toLowerCase())) {
				String trackerId = "";
				Intent intent = new Intent(context, TrackerDetailsWebView.class);
				try{
					// The url extra is set before the query is cut, so the web view receives the
					// full link while the id comes from the decoded last segment.
					intent.putExtra("url", posURL);
					if (posURL.contains("?"))
					{	posURL = posURL.substring(0 , posURL.indexOf("?"));
					}
					trackerId = posURL.substring(posURL.lastIndexOf('/') + 1, posURL.length());
					trackerId = getBase64DecodedString(trackerId);
					intent.putExtra("trackerId", trackerId);
				}catch (Exception e){
					
				}
				intent.putExtra("FROM_LINK", true);
				if (context instanceof BaseActivity) {
					((BaseActivity) context).isActivityPerformed = true;
				}
				context.startActivity(intent);
				return true;
			} else if (posURL.toLowerCase().contains("ce/pulse/teams/trackers/v2/masters".toLowerCase())) {
				// Tracker masters open the team's tracker tab using project_id.
				HashMap<String, String> hashMap = Utility.getParameterFromURL(posURL);
				Intent fintent = new Intent(context, ProjectDetailsView.class);
				try{
					String projectId = "";
					if(hashMap.containsKey("project_id")) {
						projectId = hashMap.get("project_id");
					}

					fintent.putExtra("projectId", projectId);
					fintent.putExtra("projectName", "");
					fintent.putExtra("showTrackers", true);
				}catch (Exception e){
					
				}
				fintent.putExtra("FROM_LINK", true);
				fintent.putExtra("showHeader", true);
				if (context instanceof BaseActivity) {
					((BaseActivity) context).isActivityPerformed = true;
				}
				context.startActivity(fintent);
				return true;
			} else if (posURL.toLowerCase().contains("/user/hashtags".toLowerCase())) {
				// With hashtags enabled, the tag id is the segment after "/user/hashtags/". If it
				// cannot be split, the screen opens without a tagId.
				if(AppManager.isMangoHashTag) {
					Intent fintent = new Intent(context, SelectedHashTagActivity.class);
					fintent.putExtra("showHeader", true);
					try{
						String tagId = posURL.split("/user/hashtags/")[1].split("/")[0];

						fintent.putExtra("tagId", tagId);
					}catch (Exception e){
						
					}
					if (context instanceof BaseActivity) {
						((BaseActivity) context).isActivityPerformed = true;
					}
					context.startActivity(fintent);
				}else{
					MAToast.makeText(context, context.getString(R.string.not_authorized), Toast.LENGTH_SHORT);
				}

				// Links with "/ss/" or "/vc/" go to an outside viewer with the session id appended
				// as request_token, joined with "&" when a query already exists. Example:
				// ".../ss/5" becomes ".../ss/5?request_token=" followed by Engage.sessionId.
				return true;
			}else if((posURL.toLowerCase().contains("/ss/".toLowerCase()) || posURL.toLowerCase().contains("/vc/".toLowerCase())) && isEngageHost(posURL)) {
				Intent visualCreation = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse(posURL+(posURL.contains("?") ? "&" : "?")+"request_token="+ Engage.sessionId));
				if (context instanceof BaseActivity) {
					((BaseActivity) context).isActivityPerformed = true;
				}
				context.startActivity(visualCreation);
				return true;

			}else if(posURL.toLowerCase().contains("ce/pulse/user/files/preview".toLowerCase())) {
				// File previews read the doc id from the id query parameter.
				HashMap<String, String> hashMap = Utility.getURLQueryMap(posURL);
				String docId = hashMap.get("id");
				Intent fintent = new Intent(context, AttachmentDownloadView.class);
				fintent.putExtra("doc_id", docId);
				fintent.putExtra("FROM_LINK", true);
				if (context instanceof BaseActivity) {
					((BaseActivity) context).isActivityPerformed = true;
				}
				context.startActivity(fintent);
				return true;
			}else if (posURL.contains("/oauth2/widget_init?provider=M&from=OFFICE365_WIDGET&location=")) {
				Intent fintent = new Intent(context, BaseWebView.class);
				fintent.putExtra("url", posURL);
				fintent.putExtra("forceOpenURL",true);
				String appName = Utility.getApplicationName(context);
				if(appName == null){
					appName = "";
				}
				fintent.putExtra("headertitle", appName);
				fintent.putExtra("showHeaderBar", true);
				if (context instanceof BaseActivity) {
					((BaseActivity) context).isActivityPerformed = true;
				}
				context.startActivity(fintent);
				return true;
			}else {
				// Any other own-host URL opens in the in-app web view; an empty one falls through
				// and returns false.
				if (posURL.length() != 0) {
					openWebView(posURL);
					return true;
				}
			}
		}		
		else if (posURL.trim().toLowerCase().contains("mention")) {
			if(!Engage.isGuestUser) {
				String[] metaDataArray = posURL.substring(posURL.lastIndexOf('/') + 1, posURL.length()).split(":-:");
				if (metaDataArray.length < 2)
					return openLink(posURL);
				String ID = metaDataArray[0];
				String name = null;
				String team_flag = null;
				boolean isPrivateTeam = false;

				if (metaDataArray[1].contains(":")) {
					team_flag = metaDataArray[1].split(":")[1];
					name = metaDataArray[1].split(":")[0];
					isPrivateTeam = team_flag.equalsIgnoreCase("true");

					if (ID != null && !ID.isEmpty()) {
						if (isPrivateTeam) {
							openColleagueProfile(ID);
						} else {
							Intent intent = new Intent(context, ProjectDetailsView.class);
							intent.putExtra("projectId", ID);
							intent.putExtra("projectName", name);
							intent.putExtra("FROM_LINK", true);
							if (context instanceof BaseActivity) {
								((BaseActivity) context).isActivityPerformed = true;
							}
							// A FeedDetailsView host launches for result with request code 40;
							// other hosts launch normally.
							if (context instanceof FeedDetailsView)
								((FeedDetailsView) context).startActivityForResult(intent, 40);
							else
								context.startActivity(intent);
						}
					}
				} else {
					name = metaDataArray[1];
					openColleagueProfile(ID);
				}
			}
			return true;
		} else if (posURL.contains("senderId/")) {
			try {
				posURL = posURL.substring(posURL.lastIndexOf('/') + 1, posURL.length());
				String[] values = posURL.split("-");
				String felixId = values[0];
				String name = values[1];
				openColleagueProfile(felixId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		} else if (posURL.contains("projectId/")) {
			// Guests are ignored. An id equal to ConfigurationCache.IntranetConvId opens the
			// company info screen instead of a team.
			if(!Engage.isGuestUser) {
				posURL = posURL.substring(posURL.lastIndexOf('/') + 1, posURL.length());
				if (posURL != null && !posURL.isEmpty()) {
					Intent intent;
					if (ConfigurationCache.IntranetConvId != null && !ConfigurationCache.IntranetConvId.isEmpty() && ConfigurationCache.IntranetConvId.equals(posURL)) {
						intent = new Intent(context, CompanyInfoActivity.class);
						intent.putExtra("from_side_navigation", false);
					} else {
						intent = new Intent(context, ProjectDetailsView.class);
						intent.putExtra("projectId", posURL);
						intent.putExtra("FROM_LINK", true);
					}
					if (context instanceof BaseActivity) {
						((BaseActivity) context).isActivityPerformed = true;
					}
					if (context instanceof FeedDetailsView)
						((FeedDetailsView) context).startActivityForResult(intent, 40);
					else
						context.startActivity(intent);
				}
			}
			return true;
		} else if (posURL.contains("recipientId/")) {
			// Uses the same "<felixId>-<name>" form as senderId, but without a try block, so a
			// segment without "-" throws ArrayIndexOutOfBoundsException to the caller.
			String[] values = posURL.substring(posURL.lastIndexOf('/') + 1, posURL.length()).split("-");
			String felixId = values[0];
			String name = values[1];
			openColleagueProfile(felixId);
			return true;
		} else if (posURL.contains("quizSurveyAudience/")) {
			// The last segment is read as "<feedId>-<count>". The feed's category is read from
			// FeedsCache, so the feed is expected to be cached.
			String[] values = posURL.substring(posURL.lastIndexOf('/') + 1, posURL.length()).split("-");
			String feedID = values[0];
			String count = values[1];
			Intent fintent = new Intent(context, QuizPlayerList.class);
			fintent.putExtra("feedID", feedID);
			fintent.putExtra("category", FeedsCache.getInstance().getFeed(feedID).category);
			fintent.putExtra("quizSurveyAudience", true);
			fintent.putExtra("quizSurveyAudienceCount", count);
			if (context instanceof BaseActivity) {
				((BaseActivity) context).isActivityPerformed = true;
			}
			context.startActivity(fintent);
			return true;
		} else if (posURL.trim().toLowerCase().contains("hashtags")) {
			if(!Engage.isGuestUser) {
				// Hashtag markers use the same ":-:" form as mentions; "5:-:travel" opens tag 5
				// named travel.
				String[] metaDataArray = posURL.substring(posURL.lastIndexOf('/') + 1).split(":-:");
				if (metaDataArray.length < 2)
					return openLink(posURL);
				String ID = metaDataArray[0];
				if (ID != null && !ID.isEmpty()) {
					Intent intent = new Intent(context, SelectedHashTagActivity.class);
					intent.putExtra("FROM_LINK", true);
					intent.putExtra("tagId", ID);
					intent.putExtra("name", metaDataArray[1]);
					if (context instanceof BaseActivity) {
						((BaseActivity) context).isActivityPerformed = true;
					}
					context.startActivity(intent);
				}
			}
			return true;
		} else if (posURL.toLowerCase().contains("mangoapps://project")|| posURL.toLowerCase().contains("mangoapps://group")) {

			// The id is whatever follows the last "=". The intranet conversation id maps to the
			// company info screen.
			String projectId = posURL.substring(posURL.lastIndexOf('=') + 1, posURL.length());

			if(projectId != null && !projectId.isEmpty()) {
				Intent intent;
				if (ConfigurationCache.IntranetConvId != null && !ConfigurationCache.IntranetConvId.isEmpty() && ConfigurationCache.IntranetConvId.equals(projectId)) {
					intent = new Intent(context, CompanyInfoActivity.class);
					intent.putExtra("from_side_navigation", false);
				} else {
					intent = new Intent(context, ProjectDetailsView.class);
					intent.putExtra("projectId", projectId);
					intent.putExtra("FROM_LINK", true);
				}
				if (context instanceof BaseActivity) {
					((BaseActivity) context).isActivityPerformed = true;
				}
				context.startActivity(intent);
			}
			return true;
		} else if (posURL.toLowerCase().contains("mangoapps://profile")) {
			Intent fintent = null;
			// felixId is taken after the last "=", with the same self/colleague split as the other
			// profile links.
			String felixId = posURL.substring(posURL.lastIndexOf('=') + 1, posURL.length());

			if (felixId.equals(Engage.felixId)) {
				if (!Engage.isGuestUser) {
					fintent = new Intent(context, SelfProfileView.class);
				}
			} else {
				if (!Engage.isGuestUser) {
					fintent = new Intent(context, ColleagueProfileView.class);
				}
			}
			if (fintent != null) {
				fintent.putExtra("felixId", felixId);
				fintent.putExtra("FROM_LINK", true);
				fintent.putExtra("following", "");
				fintent.putExtra("currentTabNumber",1);
				if (context instanceof BaseActivity) {
					((BaseActivity) context).isActivityPerformed = true;
				}
				context.startActivity(fintent);
			}
			return true;
		}else if(posURL.contains("https://web.microsoftstream.com/embed/login") || posURL.contains("https://login.microsoftonline.com/common/oauth2/authorize") && posURL.contains("web.microsoftstream.com")){
			Intent fintent = new Intent(context, BaseWebView.class);
			fintent.putExtra("url", posURL);
			fintent.putExtra("forceOpenURL",true);
			fintent.putExtra("fromFallBack",!posURL.contains("https://web.microsoftstream.com/embed/login"));
			String appName = Utility.getApplicationName(context);
			if(appName == null){
				appName = "";
			}
			fintent.putExtra("headertitle", appName);
			fintent.putExtra("showHeaderBar", true);
			if (context instanceof BaseActivity) {
				((BaseActivity) context).isActivityPerformed = true;
			}
			context.startActivity(fintent);
			return true;
		}
		else if (posURL.length() == 0) {
			// Empty links are left to the caller.
			return false;
		}else {
			return openLink(posURL);
		}
		// Reached only when an own-host branch starts nothing and does not return, as in the
		// open_chat and document_viewer cases.
		return false;
	}
	/**
	 * Returns false only for the office widget and stream embed-login URLs, which keeps them out
	 * of the shortcut lookup.
	 */
	private boolean isAllowedUrl(String posURL){
		if(posURL.contains("/oauth2/widget_init?provider=M&from=OFFICE365_WIDGET&location=")
				|| posURL.contains("https://web.microsoftstream.com/embed/login")){
			return false;
		}else{
			return true;
		}
	}
	/**
	 * Compares the link's lowercased host with "<domain>.<url>" after the port is cut off.
	 * Example: domain "team" and url "host.com:8443" give "team.host.com"; "team.host.com" and
	 * "files.team.host.com" match, but "otherteam.host.com" does not, because the suffix test
	 * needs a leading dot. A URL without a host, or an unset domain or url, gives false.
	 */
	public static boolean isEngageHost(String url) {
		String host = Uri.parse(url.trim()).getHost();
		if (host == null || Engage.domain == null || Engage.url == null) {
			return false;
		}
		String engageHost = (Engage.domain.trim() + "." + Engage.url.trim()).toLowerCase().split(":")[0];
		host = host.toLowerCase();
		return host.equals(engageHost) || host.endsWith("." + engageHost);
	}

	/**
	 * Rebuilds the colleagues action list before opening the profile, and sends FROM_LINK false,
	 * unlike the URL-driven profile branches. Guests get no screen.
	 */
	private void openColleagueProfile(String felixId) {
		Intent fintent = null;
		Cache.getInstance().buildColleaguesActionList(context);
		if (felixId.equals(Engage.felixId)) {
			if (!Engage.isGuestUser) {
				fintent = new Intent(context, SelfProfileView.class);
			}
		} else {
			if (!Engage.isGuestUser) {
				fintent = new Intent(context, ColleagueProfileView.class);
			}
		}
		if(fintent != null) {
			fintent.putExtra("FROM_LINK", false);
			fintent.putExtra("felixId", felixId);
			fintent.putExtra("following", "");
			fintent.putExtra("currentTabNumber",1);
			if (context instanceof BaseActivity) {
				((BaseActivity) context).isActivityPerformed = true;
			}
			context.startActivity(fintent);
		}
	}

	/**
	 * Default fallback for own-host URLs: BaseWebView with an empty header title and the header
	 * bar shown.
	 */
	private void openWebView(String url) {
		Intent intent = new Intent(context, BaseWebView.class);
		intent.putExtra("url", url);
		intent.putExtra("headertitle", "");
		intent.putExtra("showHeaderBar", true);
		if (context instanceof BaseActivity) {
			((BaseActivity) context).isActivityPerformed = true;
		}
		context.startActivity(intent);
	}

	/**
	 * Decodes standard base64 into a UTF-8 string; for example, "MTIz" gives "123". Text that is
	 * not valid base64 raises IllegalArgumentException, which is caught, so the input is returned
	 * unchanged. Callers therefore receive either decoded or raw text and must accept both.
	 */
	public String getBase64DecodedString(String str){
		try {
			byte[] data = Base64.decode(str, Base64.DEFAULT);
			str = new String(data, "UTF-8");
		}catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * Fallback for outside links; it always returns true. Team-health builds use BaseWebView.
	 * Otherwise a custom tab is used when openInAppBrowser is set. Failing that, URLs that
	 * Utility.isFacebookURL accepts go through Utility.getFacebookIntent, and the rest are opened
	 * with ACTION_VIEW. Any exception falls back to the in-app web view.
	 */
	private boolean openLink(String posURL) {
		if (context.getResources().getBoolean(R.bool.isTeamHealthApp)) {
			openWebView(posURL);
		}else {
			if(openInAppBrowser){
				UiUtility.openCustomTab((BaseActivity) context, posURL);
			}else{
				try {
					if (Utility.isFacebookURL(posURL)) {
						Utility.getFacebookIntent(posURL, context);
					} else {
						String url = posURL.trim();
						// Text that URLUtil does not accept as a URL is passed through
						// URLUtil.guessUrl to build a full URL before the view intent is created.
						if(!URLUtil.isValidUrl(posURL.trim())){
							url = URLUtil.guessUrl(posURL.trim());
						}
						Log.d("showCustomTab: ", url);
						final Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(url));
						// The view intent is launched from BaseActivity.getBaseInstance() rather
						// than from context, and that activity is the one marked as having
						// performed an action.
						BaseActivity.getBaseInstance().get().isActivityPerformed = true;
						BaseActivity.getBaseInstance().get().startActivity(intent);
					}
				} catch (Exception e) {
					openWebView(posURL);
				}
			}
		}
		return true;
	}
}
