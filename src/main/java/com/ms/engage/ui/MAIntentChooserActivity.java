/*
 * Takes an incoming link, from the launching intent's data or its "url" extra, and sends the user
 * to the screen that matches it. onCreate stores the link and an optional "key" extra in fields,
 * shows a toolbar with an empty title, then posts routeLink 200 ms later on the inherited handler.
 * routeLink tests the lower-cased link against a chain of link prefixes, and the first match wins.
 * The matching branch pulls an id from the link and either starts its target screen with that id
 * plus every extra of the received intent, or calls showLoginScreen, which hands the link and id
 * to LoginView. Either way it sets isActivityPerformed and finishes this activity.
 */
package com.ms.engage.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.ui.learns.CourseDetailsActivity;
import com.ms.engage.ui.trackers.TrackerDetailsWebView;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import ms.imfusion.model.BaseGridModel;

/**
 * State is shared through instance fields. onCreate fills them, and the static routeLink reads and
 * writes them through the instance it is given, so routeLink must only run after onCreate has set
 * linkUrl and activityRef.
 */
public class MAIntentChooserActivity extends EngageBaseActivity {
	
	/**
	 * Weak reference to this same activity, set in onCreate after the layout is inflated;
	 * routeLink calls get() on it for every Intent context and for the preferences lookup, so
	 * calling routeLink before onCreate sets it would dereference null.
	 */
	private WeakReference<MAIntentChooserActivity> activityRef;
	/**
	 * Id taken from the link by the matched branch. Branches that prefix it with "" store the text
	 * "null" when the link has no id; the post, feed, survey and quiz branches store a real null.
	 * The feed, survey, quiz and project task list branches fill it only on the routing path, so
	 * showLoginScreen gets null for them.
	 */
	private String linkId;
	/**
	 * Raw link from the launching intent; the post branch overwrites it with its tag-decoded form
	 * before parsing.
	 */
	private String linkUrl;
	/**
	 * Value of the launching intent's "key" extra, possibly null; the profile and project/group
	 * branches use it to look up a grid model by name and rewrite that model's stored url.
	 */
	private String intentKey;
	/**
	 * Launching intent kept so its extras can be copied onto whichever screen is started.
	 */
	private Intent receivedIntent;
	/**
	 * Intent for the chosen screen; it stays null when no branch builds one, which makes the
	 * launch guard in each branch skip starting anything.
	 */
	private Intent targetIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		/*
	     * Retrieving the link from the launching intent
		 */
		receivedIntent = getIntent();
		// getDataString returns null when the intent carries no data URI, as with a notification
		// tap, so the "url" extra is tried next.
		linkUrl = receivedIntent.getDataString();
		if(null == linkUrl) {
		    linkUrl = receivedIntent.getStringExtra("url");
		}
		Log.d("MAIntentChooserActivity", "External Link is -- "+linkUrl);
		// The flag is raised for any non-null link, whatever branch later handles it; the post
		// branch raises it again after starting its screen.
		if(null!=linkUrl)
			Cache.isFromPostNotification =true;
		// May be null or empty; the lookups in routeLink are guarded against both.
		intentKey = receivedIntent.getStringExtra("key");

		// The link fields are assigned before the base onCreate runs, so they already hold values
		// during base setup.
		super.onCreate(savedInstanceState);

		/*
		 * Setting contentView
		 */
		setContentView(R.layout.activity_ma_intent_chooser);
		// Later code always goes through this reference instead of using this directly, including
		// the toolbar setup right below.
		activityRef = new WeakReference<>(this);
		Toolbar toolBar = (Toolbar) findViewById(R.id.headerbar);
		// The toolbar is given an empty title because this screen only shows briefly before being
		// finished.
		MAToolBar maToolBar = new MAToolBar((AppCompatActivity) activityRef.get(), toolBar);
		maToolBar.setActivityName("", (AppCompatActivity) activityRef.get(), true);

		/*
		 * Processes the link after a short delay
		 */
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Routing runs once the layout is up. If linkUrl is null, or matches no prefix, or
				// hits the form branch, nothing is started and this activity stays open.
				routeLink(MAIntentChooserActivity.this);

			}
		}, 200);
	}

	/** This method will route/redirect the user on the appropriate screen based on the link coming from PN, deeplink or outer world
	 * @param intentChooserActivity reference of this activity
	 */
	public static void routeLink(MAIntentChooserActivity intentChooserActivity) {
		// The flag defaults to true when the key is missing. In every branch, true sends the user
		// to showLoginScreen, and only a stored false lets the branch start its target screen.
		boolean isAppLoggedIn = PulsePreferencesUtility.INSTANCE.get(intentChooserActivity.activityRef.get()).getBoolean("last_logged_in", true);
		// Branch order matters because matching uses contains on the lower-cased link while ids
		// are read from the original. For example, the project task list prefix also contains the
		// project prefix, so it must be tested first.
		if(null != intentChooserActivity.linkUrl) {

			/*
			 * Link for launching profile screen
			 */
			if(intentChooserActivity.linkUrl.toLowerCase().contains("mangoapps://profile")) {
				// Parsed query values keyed by name. For a profile link ending in ?id=42, linkId
				// becomes "42"; with no id parameter the concatenation gives the four-letter text
				// "null".
				HashMap<String, String> urlKeyValues = Utility.getURLQueryMap(intentChooserActivity.linkUrl);
				intentChooserActivity.linkId = ""+urlKeyValues.get("id");
				// Stays null for guest users, and that null is also written into the grid model
				// below.
				Class actionClass = null;
				if(!isAppLoggedIn) {
					// linkId is compared with Engage.felixId to choose between the self profile
					// screen and the colleague profile screen.
					if(intentChooserActivity.linkId.equals(Engage.felixId)) {
						// Guest users get no target intent in either case, so the launch guard
						// below fails and this activity remains.
						if(!Engage.isGuestUser) {
							actionClass = SelfProfileView.class;
							intentChooserActivity.targetIntent = new Intent(intentChooserActivity.activityRef.get(), actionClass);
						}
					} else {
						if(!Engage.isGuestUser) {
							actionClass = ColleagueProfileView.class;
							intentChooserActivity.targetIntent = new Intent(intentChooserActivity.activityRef.get(), actionClass);
						}
					}
					// Rewrites a named grid model so that it points at the linked profile. The
					// lookup result is used only when its name equals the key ignoring case.
					if(null != intentChooserActivity.intentKey && !intentChooserActivity.intentKey.isEmpty()) {
						BaseGridModel baseGridModel = Utility.getBaseGridModelByName(intentChooserActivity.intentKey);
						if(null != baseGridModel && baseGridModel.name.equalsIgnoreCase(intentChooserActivity.intentKey)) {
							String urlString = baseGridModel.intentData.getString("url");
							// The stored url is cut at the first "/profile/" and the link id is
							// appended. For example, a url ending in /profile/12 with linkId "45"
							// ends in /profile/45. If the url has no "/profile/", the whole url is
							// kept and "/profile/45" is appended to it.
							String[] keyArray = urlString.split("/profile/");
							String serverURL = keyArray[0]+"/profile/"+intentChooserActivity.linkId;
							baseGridModel.intentData.putString("url",serverURL);
							baseGridModel.actionClass = actionClass;
							baseGridModel.intentData.putBoolean("FROM_LINK", true);
							baseGridModel.intentData.putString("ID_FROM_LINK", intentChooserActivity.linkId);
						}
					}

					// The link markers are put first, then putExtras copies every received extra
					// over them, so a received extra with the same key replaces FROM_LINK or
					// ID_FROM_LINK.
					if(null != intentChooserActivity.receivedIntent && null != intentChooserActivity.targetIntent) {
						intentChooserActivity.targetIntent.putExtra("FROM_LINK", true);
						intentChooserActivity.targetIntent.putExtra("ID_FROM_LINK", intentChooserActivity.linkId);
						intentChooserActivity.targetIntent.putExtras(intentChooserActivity.receivedIntent);
						intentChooserActivity.startActivity(intentChooserActivity.targetIntent);
						// Set just before finish, the same as in every routing branch and in
						// showLoginScreen.
						intentChooserActivity.isActivityPerformed = true;
						intentChooserActivity.finish();
					}
				} else {
					// Same flag set in every branch: clear activities above the target, bring it
					// to the front, and reset the task when needed.
					intentChooserActivity.showLoginScreen(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				}
			}

			/*
			 * Link for launching/Opening part for Project Task Listing Screen
			 */
			else if(intentChooserActivity.linkUrl.toLowerCase().contains("mangoapps://project_tasks_list")) {
				// Only the text after the last '=' is kept. A link ending in ?id=77 gives "77"; a
				// link with no '=' gives the whole link, since lastIndexOf returns -1.
				if(!isAppLoggedIn) {
					intentChooserActivity.linkId = intentChooserActivity.linkUrl.substring(intentChooserActivity.linkUrl.lastIndexOf('=')+1);
					// Reaches the task list through the project_id extra, whereas the pending task
					// list branch uses isPending.
					intentChooserActivity.targetIntent = new Intent(intentChooserActivity.activityRef.get(), TaskListNewScreen.class);
					if(null != intentChooserActivity.receivedIntent && null != intentChooserActivity.targetIntent) {
						intentChooserActivity.targetIntent.putExtra("FROM_LINK", true);
						intentChooserActivity.targetIntent.putExtra("project_id", intentChooserActivity.linkId);
						intentChooserActivity.targetIntent.putExtras(intentChooserActivity.receivedIntent);
						intentChooserActivity.startActivity(intentChooserActivity.targetIntent);
						intentChooserActivity.isActivityPerformed = true;
						intentChooserActivity.finish();
					}
				} else {
					intentChooserActivity.showLoginScreen(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				}
			}

			/*
			 * Link for launching/Opening part for Project Details Screen
			 */
			else if(intentChooserActivity.linkUrl.toLowerCase().contains("mangoapps://project") || intentChooserActivity.linkUrl.toLowerCase().contains("mangoapps://group")) {
				HashMap<String, String> urlKeyValues = Utility.getURLQueryMap(intentChooserActivity.linkUrl);
				intentChooserActivity.linkId = ""+urlKeyValues.get("id");
				// Unlike the profile branch, this grid model rewrite runs whether or not the login
				// flag is set, and the action class is fixed to ProjectDetailsView.
				if (null != intentChooserActivity.intentKey && !intentChooserActivity.intentKey.isEmpty()) {
					BaseGridModel baseGridModel = Utility.getBaseGridModelByName(intentChooserActivity.intentKey);
					if(null != baseGridModel && baseGridModel.name.equalsIgnoreCase(intentChooserActivity.intentKey)) {
						String urlString = baseGridModel.intentData.getString("url");
						// For example, a stored url ending in /project/3 with linkId "9" becomes
						// one ending in /project/9.
						String[] keyArray = urlString.split("/project/");
						String serverURL = keyArray[0]+"/project/"+intentChooserActivity.linkId;
						baseGridModel.intentData.putString("url",serverURL);
						baseGridModel.actionClass = ProjectDetailsView.class;
						baseGridModel.intentData.putBoolean("FROM_LINK", true);
						baseGridModel.intentData.putString("ID_FROM_LINK", intentChooserActivity.linkId);
					}
				}
				if(!isAppLoggedIn) {
					// The target is always built here, so the null check below depends only on
					// receivedIntent.
					intentChooserActivity.targetIntent = new Intent(intentChooserActivity.activityRef.get(), ProjectDetailsView.class);
					if(null != intentChooserActivity.receivedIntent && null != intentChooserActivity.targetIntent) {

						intentChooserActivity.targetIntent.putExtra("FROM_LINK", true);
						intentChooserActivity.targetIntent.putExtra("ID_FROM_LINK", intentChooserActivity.linkId);
						intentChooserActivity.targetIntent.putExtras(intentChooserActivity.receivedIntent);
						intentChooserActivity.startActivity(intentChooserActivity.targetIntent);
						intentChooserActivity.isActivityPerformed = true;
						intentChooserActivity.finish();
					}
				} else {
					intentChooserActivity.showLoginScreen(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				}
			}

			/*
			 * Form links are not routed anywhere
			 */
			else if(intentChooserActivity.linkUrl.toLowerCase().contains("mangoapps://form")) {

			}

			/*
			 * Link for launching/Opening part for Wiki Details Screen
			 */
			else if(intentChooserActivity.linkUrl.toLowerCase().contains("mangoapps://wiki")) {
				HashMap<String, String> urlKeyValues = Utility.getURLQueryMap(intentChooserActivity.linkUrl);
				// Wiki links open the same reader detail screen as posts, told apart by post_type
				// "W" versus "P".
				intentChooserActivity.linkId = ""+urlKeyValues.get("id");
				if(!isAppLoggedIn) {
					intentChooserActivity.targetIntent = new Intent(intentChooserActivity.activityRef.get(), NewReaderPostDetailActivity.class);
					if(null != intentChooserActivity.receivedIntent && null != intentChooserActivity.targetIntent) {
						// isTemp and isFromLink are the flag names this reader screen is given,
						// instead of FROM_LINK.
						intentChooserActivity.targetIntent.putExtra("isTemp", true);
						intentChooserActivity.targetIntent.putExtra("id", intentChooserActivity.linkId);
						intentChooserActivity.targetIntent.putExtra("post_type", "W");
						intentChooserActivity.targetIntent.putExtra("isFromLink", true);
						intentChooserActivity.targetIntent.putExtras(intentChooserActivity.receivedIntent);
						intentChooserActivity.startActivity(intentChooserActivity.targetIntent);
						intentChooserActivity.isActivityPerformed = true;
						intentChooserActivity.finish();
					}
				} else {
					intentChooserActivity.showLoginScreen(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				}
			}

			/*
			 * Link for launching/Opening part for Post Details Screen
			 */
			else if(intentChooserActivity.linkUrl.toLowerCase().contains("mangoapps://post")) {
				// Tags are decoded before parsing so the id and the draft check both read the
				// decoded link.
				intentChooserActivity.linkUrl = Utility.decodeTags(intentChooserActivity.linkUrl);
				HashMap<String, String> urlKeyValues = Utility.getURLQueryMap(intentChooserActivity.linkUrl);
				// Stored without the "" prefix, so a post link lacking id leaves linkId null.
				intentChooserActivity.linkId = urlKeyValues.get("id");
				String extraParamURL="";
				// Every query parameter except id is joined back into "key=value&" pairs. For
				// id=5&type=draft&x=1, extraParamURL holds type=draft& and x=1&, in HashMap
				// iteration order, with a trailing '&'. A link whose only parameter is id keeps it
				// empty and the extra is not sent.
				if(urlKeyValues.size() > 1){
					urlKeyValues.remove("id");
					StringBuilder extraParams = new StringBuilder();
					for (Map.Entry<String, String> entry: urlKeyValues.entrySet()) {
						extraParams.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
					}
					extraParamURL = extraParams.toString();
				}
				if(!isAppLoggedIn) {
					intentChooserActivity.targetIntent = new Intent(intentChooserActivity.activityRef.get(), NewReaderPostDetailActivity.class);
					if(null != intentChooserActivity.receivedIntent && null != intentChooserActivity.targetIntent) {
						intentChooserActivity.targetIntent.putExtra("isTemp", true);
						intentChooserActivity.targetIntent.putExtra("id", intentChooserActivity.linkId);
						intentChooserActivity.targetIntent.putExtra("isFromLink", true);
						intentChooserActivity.targetIntent.putExtra("post_type", "P");
						// A plain substring test on the decoded link, so type=draft anywhere in it
						// marks the post as a draft.
						intentChooserActivity.targetIntent.putExtra("isDraft", intentChooserActivity.linkUrl.contains("type=draft"));
						if(!extraParamURL.isEmpty())
							intentChooserActivity.targetIntent.putExtra("extraParams", extraParamURL);
						intentChooserActivity.targetIntent.putExtras(intentChooserActivity.receivedIntent);
						intentChooserActivity.startActivity(intentChooserActivity.targetIntent);
						// Raised again after the post screen starts, even though onCreate already
						// set it for any non-null link.
						Cache.isFromPostNotification = true;
						intentChooserActivity.isActivityPerformed = true;
						intentChooserActivity.finish();
					}
				} else {
					intentChooserActivity.showLoginScreen(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				}
			}

			/*
			 * Link for launching/Opening part for Site Page Detail Screen
			 */
			else if(intentChooserActivity.linkUrl.toLowerCase().contains("mangoapps://site_page")) {
				HashMap<String, String> urlKeyValues = Utility.getURLQueryMap(intentChooserActivity.linkUrl);
				// An absent id yields the text "null" here, which is then sent as the page id.
				intentChooserActivity.linkId =""+urlKeyValues.get("id");
				if(!isAppLoggedIn) {
					intentChooserActivity.targetIntent = new Intent(intentChooserActivity.activityRef.get(), PageDetailActivity.class);
					if(null != intentChooserActivity.receivedIntent && null != intentChooserActivity.targetIntent) {

						intentChooserActivity.targetIntent.putExtra("isTemp", true);
						intentChooserActivity.targetIntent.putExtra("id", intentChooserActivity.linkId);
						intentChooserActivity.targetIntent.putExtra("isFromLink", true);
						intentChooserActivity.targetIntent.putExtras(intentChooserActivity.receivedIntent);
						intentChooserActivity.startActivity(intentChooserActivity.targetIntent);
						intentChooserActivity.isActivityPerformed = true;
						intentChooserActivity.finish();
					}
				} else {
					intentChooserActivity.showLoginScreen(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				}
			}

			/*
			 * Link for launching/Opening part for Task Details Screen
			 */
			else if(intentChooserActivity.linkUrl.toLowerCase().contains("mangoapps://task")) {
				HashMap<String, String> urlKeyValues = Utility.getURLQueryMap(intentChooserActivity.linkUrl);
				// The task id is read before the login check, so it also reaches the login screen
				// as ID_FROM_LINK.
				intentChooserActivity.linkId = ""+urlKeyValues.get("id");
				if (!isAppLoggedIn) {
					intentChooserActivity.targetIntent = new Intent(intentChooserActivity.activityRef.get(), AdvancedTaskDetails.class);
					if(null != intentChooserActivity.receivedIntent && null != intentChooserActivity.targetIntent) {
						// linkId is already a string here; the extra "" keeps "null" as text if
						// the id was missing.
						intentChooserActivity.targetIntent.putExtra("task_id", ""+intentChooserActivity.linkId);
						intentChooserActivity.targetIntent.putExtra("FROM_LINK", true);
						intentChooserActivity.targetIntent.putExtras(intentChooserActivity.receivedIntent);
						intentChooserActivity.startActivity(intentChooserActivity.targetIntent);
						intentChooserActivity.isActivityPerformed = true;
						intentChooserActivity.finish();
					}

				} else {
					intentChooserActivity.showLoginScreen(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				}
			}

			/*
			 * Link for launching/Opening part for Document Details Screen
			 */
			else if(intentChooserActivity.linkUrl.toLowerCase().contains("mangoapps://doc")) {
				HashMap<String, String> urlKeyValues = Utility.getURLQueryMap(intentChooserActivity.linkUrl);
				// The document id is read before the login check, so it reaches showLoginScreen as
				// well.
				intentChooserActivity.linkId = ""+urlKeyValues.get("id");
				if(!isAppLoggedIn) {
					intentChooserActivity.targetIntent = new Intent(intentChooserActivity.activityRef.get(), AttachmentDownloadView.class);
					if(null != intentChooserActivity.receivedIntent && null != intentChooserActivity.targetIntent) {
						// Passed under doc_id together with FROM_LINK; any received extra with
						// either name replaces them.
						intentChooserActivity.targetIntent.putExtra("doc_id", intentChooserActivity.linkId);
						intentChooserActivity.targetIntent.putExtra("FROM_LINK", true);
						intentChooserActivity.targetIntent.putExtras(intentChooserActivity.receivedIntent);
						intentChooserActivity.startActivity(intentChooserActivity.targetIntent);
						intentChooserActivity.isActivityPerformed = true;
						intentChooserActivity.finish();
					}
				} else {
					intentChooserActivity.showLoginScreen(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				}
			}

			/*
			 * Link for launching/Opening part for Basewebview Screen
			 */
			else if(intentChooserActivity.linkUrl.toLowerCase().contains("mangoapps://launch_external") || intentChooserActivity.linkUrl.toLowerCase().contains("mangoapps://murl")) {
				intentChooserActivity.linkId = intentChooserActivity.linkUrl.substring(intentChooserActivity.linkUrl.indexOf('=')+1);
				if(!isAppLoggedIn) {
					intentChooserActivity.targetIntent = new Intent(intentChooserActivity.activityRef.get(), BaseWebView.class);
					if(null != intentChooserActivity.receivedIntent && null != intentChooserActivity.targetIntent) {
						// Here the received extras are copied first, so the "url" put next
						// replaces any received "url" extra, including the one onCreate may have
						// read the link from.
						intentChooserActivity.targetIntent.putExtras(intentChooserActivity.receivedIntent);
						intentChooserActivity.targetIntent.putExtra("url", intentChooserActivity.linkId);
						intentChooserActivity.targetIntent.putExtra("showHeaderBar", true);
						intentChooserActivity.startActivity(intentChooserActivity.targetIntent);
						intentChooserActivity.isActivityPerformed = true;
						intentChooserActivity.finish();
					}
				} else {
					intentChooserActivity.showLoginScreen(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				}
			}

			/*
			 * Link for launching/Opening part for Docs List Screen
			 */
			else if(intentChooserActivity.linkUrl.toLowerCase().contains("mangoapps://folder")) {
				HashMap<String, String> urlKeyValues = Utility.getURLQueryMap(intentChooserActivity.linkUrl);
				// Sent below as intentDocId, so a folder link without id opens the list with the
				// text "null".
				intentChooserActivity.linkId = ""+urlKeyValues.get("id");
				if(!isAppLoggedIn) {
					intentChooserActivity.targetIntent = new Intent(intentChooserActivity.activityRef.get(), DocsListActivity.class);
					if(null != intentChooserActivity.receivedIntent  && null != intentChooserActivity.targetIntent) {
						intentChooserActivity.targetIntent.putExtra("intentDocId", ""+intentChooserActivity.linkId);
						intentChooserActivity.targetIntent.putExtra("FROM_LINK", true);
						intentChooserActivity.targetIntent.putExtra("showHeader", true);
						intentChooserActivity.targetIntent.putExtras(intentChooserActivity.receivedIntent);
						intentChooserActivity.startActivity(intentChooserActivity.targetIntent);
						intentChooserActivity.isActivityPerformed = true;
						intentChooserActivity.finish();
					}
				} else {
					intentChooserActivity.showLoginScreen(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				}
			}

			/*
			 * Link for launching/Opening part for Home Feed Screen
			 */
			else if(intentChooserActivity.linkUrl.toLowerCase().contains("mangoapps://home")) {
				if(!isAppLoggedIn) {
					intentChooserActivity.targetIntent = new Intent(intentChooserActivity.activityRef.get(), BaseFeedListActivity.class);
					if(null != intentChooserActivity.receivedIntent && null != intentChooserActivity.targetIntent) {
						// commit writes synchronously, so SELECTED_POS is already stored when the
						// feed screen starts and reads its preferences.
						SharedPreferences.Editor editor = PulsePreferencesUtility.INSTANCE.get(intentChooserActivity.activityRef.get()).edit();
						editor.putInt("SELECTED_POS", 1);
						editor.commit();

						intentChooserActivity.targetIntent.putExtra("FROM_LINK", true);
						intentChooserActivity.targetIntent.putExtras(intentChooserActivity.receivedIntent);
						intentChooserActivity.startActivity(intentChooserActivity.targetIntent);
						intentChooserActivity.isActivityPerformed = true;
						intentChooserActivity.finish();
					}
				} else {
					intentChooserActivity.showLoginScreen(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				}
			}

			/*
			 * Link for launching/Opening part for Group List Screen
			 */
			else if(intentChooserActivity.linkUrl.toLowerCase().contains("mangoapps://all_groups_list")) {
				if(!isAppLoggedIn) {
					// The three list branches for groups, projects and departments send the same
					// "all" flag to their own list screens.
					intentChooserActivity.targetIntent = new Intent(intentChooserActivity.activityRef.get(), GroupListViewKt.class);
					if(null != intentChooserActivity.receivedIntent && null != intentChooserActivity.targetIntent) {
						intentChooserActivity.targetIntent.putExtra("all",true);
						intentChooserActivity.targetIntent.putExtra("FROM_LINK", true);
						intentChooserActivity.targetIntent.putExtras(intentChooserActivity.receivedIntent);
						intentChooserActivity.startActivity(intentChooserActivity.targetIntent);
						intentChooserActivity.isActivityPerformed = true;
						intentChooserActivity.finish();
					}
				} else {
					intentChooserActivity.showLoginScreen(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				}
			}

			/*
			 * Link for launching/Opening part for Project List Screen
			 */
			else if(intentChooserActivity.linkUrl.toLowerCase().contains("mangoapps://all_projects_list")) {
				if(!isAppLoggedIn) {
					intentChooserActivity.targetIntent = new Intent(intentChooserActivity.activityRef.get(), ProjectListViewKt.class);
					if(null != intentChooserActivity.receivedIntent && null != intentChooserActivity.targetIntent) {
						intentChooserActivity.targetIntent.putExtra("all",true);
						intentChooserActivity.targetIntent.putExtra("FROM_LINK", true);
						intentChooserActivity.targetIntent.putExtras(intentChooserActivity.receivedIntent);
						intentChooserActivity.startActivity(intentChooserActivity.targetIntent);
						intentChooserActivity.isActivityPerformed = true;
						intentChooserActivity.finish();
					}
				} else {
					intentChooserActivity.showLoginScreen(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				}
			}

			/*
			 * Link for launching/Opening part for Department List Screen
			 */
			else if(intentChooserActivity.linkUrl.toLowerCase().contains("mangoapps://all_departments_list")) {
				if(!isAppLoggedIn) {
					intentChooserActivity.targetIntent = new Intent(intentChooserActivity.activityRef.get(), DepartmentListViewKt.class);
					if(null != intentChooserActivity.receivedIntent && null != intentChooserActivity.targetIntent) {
						intentChooserActivity.targetIntent.putExtra("all",true);
						intentChooserActivity.targetIntent.putExtra("FROM_LINK", true);
						intentChooserActivity.targetIntent.putExtras(intentChooserActivity.receivedIntent);
						intentChooserActivity.startActivity(intentChooserActivity.targetIntent);
						intentChooserActivity.isActivityPerformed = true;
						intentChooserActivity.finish();
					}
				} else {
					intentChooserActivity.showLoginScreen(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				}
			}

			/*
			 * Link for launching/Opening part for People Directory Listing Screen
			 */
			else if(intentChooserActivity.linkUrl.toLowerCase().contains("mangoapps://all_people_directory")) {
				if(!isAppLoggedIn) {
					// People directory links open the colleague list with toHeaderEveryone set.
					intentChooserActivity.targetIntent = new Intent(intentChooserActivity.activityRef.get(), ColleaguesListView.class);
					if(null != intentChooserActivity.receivedIntent && null != intentChooserActivity.targetIntent) {
						intentChooserActivity.targetIntent.putExtra("toHeaderEveryone", true);
						intentChooserActivity.targetIntent.putExtra("FROM_LINK", true);
						intentChooserActivity.targetIntent.putExtras(intentChooserActivity.receivedIntent);
						intentChooserActivity.startActivity(intentChooserActivity.targetIntent);
						intentChooserActivity.isActivityPerformed = true;
						intentChooserActivity.finish();
					}
				} else {
					intentChooserActivity.showLoginScreen(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				}
			}

			/*
			 * Link for launching/Opening part for Chat List Screen
			 */
			else if(intentChooserActivity.linkUrl.toLowerCase().contains("mangoapps://all_chats_list")) {
				if(!isAppLoggedIn) {
					// The chat list is opened with landing_tab_pos set to 1.
					intentChooserActivity.targetIntent = new Intent(intentChooserActivity.activityRef.get(), MAChatListView.class);
					if(null != intentChooserActivity.receivedIntent && null != intentChooserActivity.targetIntent) {
						intentChooserActivity.targetIntent.putExtra("landing_tab_pos",1);
						intentChooserActivity.targetIntent.putExtra("FROM_LINK", true);
						intentChooserActivity.targetIntent.putExtras(intentChooserActivity.receivedIntent);
						intentChooserActivity.startActivity(intentChooserActivity.targetIntent);
						intentChooserActivity.isActivityPerformed = true;
						intentChooserActivity.finish();
					}
				} else {
					intentChooserActivity.showLoginScreen(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				}
			}

			/*
			 * Link for launching/Opening part for Pending Task Listing Screen
			 */
			else if(intentChooserActivity.linkUrl.toLowerCase().contains("mangoapps://pending_tasks_list")) {
				if(!isAppLoggedIn) {
					// Uses the same task list screen as the project task branch, but sends
					// isPending instead of a project id.
					intentChooserActivity.targetIntent = new Intent(intentChooserActivity.activityRef.get(), TaskListNewScreen.class);
					if(null != intentChooserActivity.receivedIntent && null != intentChooserActivity.targetIntent) {
						intentChooserActivity.targetIntent.putExtra("FROM_LINK", true);
						intentChooserActivity.targetIntent.putExtra("isPending", true);
						intentChooserActivity.targetIntent.putExtras(intentChooserActivity.receivedIntent);
						intentChooserActivity.startActivity(intentChooserActivity.targetIntent);
						intentChooserActivity.isActivityPerformed = true;
						intentChooserActivity.finish();
					}
				} else {
					intentChooserActivity.showLoginScreen(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				}
			}

			/*
			 * Link for launching/Opening part for Company Page Listing Screen
			 */
			else if(intentChooserActivity.linkUrl.toLowerCase().contains("mangoapps://company_pages_list")) {
				if(!isAppLoggedIn) {
					// Company page links open CompanyInfoActivity with showList set.
					intentChooserActivity.targetIntent = new Intent(intentChooserActivity.activityRef.get(), CompanyInfoActivity.class);
					if(null != intentChooserActivity.receivedIntent && null != intentChooserActivity.targetIntent) {
						intentChooserActivity.targetIntent.putExtra("showList", true);
						intentChooserActivity.targetIntent.putExtra("FROM_LINK", true);
						intentChooserActivity.targetIntent.putExtras(intentChooserActivity.receivedIntent);
						intentChooserActivity.startActivity(intentChooserActivity.targetIntent);
						intentChooserActivity.isActivityPerformed = true;
						intentChooserActivity.finish();
					}
				} else {
					intentChooserActivity.showLoginScreen(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				}
			}

			/*
			 * Link for launching/Opening part for Company Posts Listing Screen
			 */
			else if(intentChooserActivity.linkUrl.toLowerCase().contains("mangoapps://company_posts_list")) {
				if(!isAppLoggedIn) {
					// Only FROM_LINK and the received extras are passed; no id is parsed for this
					// branch.
					intentChooserActivity.targetIntent = new Intent(intentChooserActivity.activityRef.get(), CompanyNewsScreen.class);
					if(null != intentChooserActivity.receivedIntent && null != intentChooserActivity.targetIntent) {
						intentChooserActivity.targetIntent.putExtra("FROM_LINK", true);
						intentChooserActivity.targetIntent.putExtras(intentChooserActivity.receivedIntent);
						intentChooserActivity.startActivity(intentChooserActivity.targetIntent);
						intentChooserActivity.isActivityPerformed = true;
						intentChooserActivity.finish();
					}
				} else {
					intentChooserActivity.showLoginScreen(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				}
			}

			/*
			 * Link for launching/Opening part for Note Details Screen
			 */
			else if(intentChooserActivity.linkUrl.toLowerCase().contains("mangoapps://note")) {
				HashMap<String, String> urlKeyValues = Utility.getURLQueryMap(intentChooserActivity.linkUrl);
				// The note id is read before the login check and is sent as noteId.
				intentChooserActivity.linkId = ""+urlKeyValues.get("id");
				if(!isAppLoggedIn) {
					intentChooserActivity.targetIntent = new Intent(intentChooserActivity.activityRef.get(), NotesDetailsViewKt.class);
					if(null != intentChooserActivity.receivedIntent && null != intentChooserActivity.targetIntent) {
						intentChooserActivity.targetIntent.putExtra("FROM_LINK", true);
						intentChooserActivity.targetIntent.putExtra("noteId", intentChooserActivity.linkId);
						intentChooserActivity.targetIntent.putExtras(intentChooserActivity.receivedIntent);
						intentChooserActivity.startActivity(intentChooserActivity.targetIntent);
						intentChooserActivity.isActivityPerformed = true;
						intentChooserActivity.finish();
					}
				} else {
					intentChooserActivity.showLoginScreen(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				}
			}

			/*
			 * Link for launching/Opening part for Tracker Detail Screen
			 */
			else if(intentChooserActivity.linkUrl.toLowerCase().contains("mangoapps://tracker_url") || intentChooserActivity.linkUrl.toLowerCase().contains("mangoapps://tracker_entry_url")) {
				String trackerUrl = intentChooserActivity.linkUrl.substring(intentChooserActivity.linkUrl.indexOf('=') + 1).replaceAll("&amp;", "&");
				HashMap<String, String> urlKeyValues = Utility.getParameterFromURL(trackerUrl);
				// Stays empty when the address has no id parameter.
				String trackerId = "";
				if (urlKeyValues.containsKey("id"))
					trackerId = urlKeyValues.get("id");
				String linkURL = "";
				// Web paths are mapped to their mobile API forms: /tracker/share/ becomes
				// /mobile/v2/trackers/share/, and /user/v2/tracker/data becomes
				// /mobile/v2/tracker/data. Any other address leaves linkURL empty.
				if (trackerUrl.contains("/tracker/share/")) {
					linkURL = trackerUrl.replace("/tracker/share/", "/mobile/v2/trackers/share/");
				} else if (trackerUrl.contains("/user/v2/tracker/data")) {
					linkURL = trackerUrl.replace("/user/v2/tracker/data", "/mobile/v2/tracker/data");
				}
				String trackerEntryId = UiUtility.getTrackerEntryIdfromUrl(trackerUrl);
				if (!isAppLoggedIn) {
					intentChooserActivity.targetIntent = new Intent(intentChooserActivity.activityRef.get(), TrackerDetailsWebView.class);
					if(null != intentChooserActivity.receivedIntent && null != intentChooserActivity.targetIntent) {
						intentChooserActivity.targetIntent.putExtra("FROM_LINK", true);
						intentChooserActivity.targetIntent.putExtra("trackerId", trackerId);
						// The url, original_url and trackerEntryId extras are put after the
						// received extras are copied, so they replace any received values with
						// those names; FROM_LINK and trackerId can be replaced.
						intentChooserActivity.targetIntent.putExtras(intentChooserActivity.receivedIntent);
						intentChooserActivity.targetIntent.putExtra("url", linkURL);
						intentChooserActivity.targetIntent.putExtra("original_url", trackerUrl);
						intentChooserActivity.targetIntent.putExtra("trackerEntryId", trackerEntryId);
						intentChooserActivity.startActivity(intentChooserActivity.targetIntent);
						intentChooserActivity.isActivityPerformed = true;
						intentChooserActivity.finish();
					}
				} else {
					intentChooserActivity.showLoginScreen(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				}
			}

			/*
			 * Link for launching/Opening part for Feed Detail Screen
			 */
			else if(intentChooserActivity.linkUrl.toLowerCase().contains("mangoapps://feed")) {
				if(!isAppLoggedIn) {
					// The id is parsed only on the routing path, so a login redirect from this
					// branch carries no id.
					HashMap<String, String> urlKeyValues = Utility.getURLQueryMap(intentChooserActivity.linkUrl);
					intentChooserActivity.linkId = urlKeyValues.get("id");
					intentChooserActivity.targetIntent = new Intent(intentChooserActivity.activityRef.get(), FeedDetailsView.class);
					if(null != intentChooserActivity.receivedIntent && null != intentChooserActivity.targetIntent) {
						intentChooserActivity.targetIntent.putExtra("feedId", intentChooserActivity.linkId);
						intentChooserActivity.targetIntent.putExtra("FROM_LINK", true);
						intentChooserActivity.targetIntent.putExtras(intentChooserActivity.receivedIntent);
						intentChooserActivity.startActivity(intentChooserActivity.targetIntent);
						intentChooserActivity.isActivityPerformed = true;
						intentChooserActivity.finish();
					}
				} else {
					intentChooserActivity.showLoginScreen(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				}
			}

			/*
			 * Link for launching/Opening part for Survey Screen
			 */
			else if(intentChooserActivity.linkUrl.toLowerCase().contains("mangoapps://survey")) {
				if (!isAppLoggedIn) {
					// As with feed links, the survey id is read only when routing and may be null
					// if the link lacks it.
					HashMap<String, String> urlKeyValues = Utility.getURLQueryMap(intentChooserActivity.linkUrl);
					intentChooserActivity.linkId = urlKeyValues.get("id");
					intentChooserActivity.targetIntent = new Intent(intentChooserActivity.activityRef.get(), SurveyActivity.class);
					if(null != intentChooserActivity.receivedIntent && null != intentChooserActivity.targetIntent) {
						intentChooserActivity.targetIntent.putExtra("surveyID", intentChooserActivity.linkId);
						intentChooserActivity.targetIntent.putExtra("FROM_LINK", true);
						intentChooserActivity.targetIntent.putExtras(intentChooserActivity.receivedIntent);
						intentChooserActivity.startActivity(intentChooserActivity.targetIntent);
						intentChooserActivity.isActivityPerformed = true;
						intentChooserActivity.finish();
					}
				} else {
					intentChooserActivity.showLoginScreen(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				}
			}

			/*
			 * Link for launching/Opening part for Quiz Screen
			 */
			else if(intentChooserActivity.linkUrl.toLowerCase().contains("mangoapps://quiz")) {
				if (!isAppLoggedIn) {
					// The quiz id is read only when routing and is sent as quizID.
					HashMap<String, String> urlKeyValues = Utility.getURLQueryMap(intentChooserActivity.linkUrl);
					intentChooserActivity.linkId = urlKeyValues.get("id");
					intentChooserActivity.targetIntent = new Intent(intentChooserActivity.activityRef.get(), QuizActivity.class);
					if(null != intentChooserActivity.receivedIntent && null != intentChooserActivity.targetIntent) {
						intentChooserActivity.targetIntent.putExtra("quizID", intentChooserActivity.linkId);
						intentChooserActivity.targetIntent.putExtra("FROM_LINK", true);
						intentChooserActivity.targetIntent.putExtras(intentChooserActivity.receivedIntent);
						intentChooserActivity.startActivity(intentChooserActivity.targetIntent);
						intentChooserActivity.isActivityPerformed = true;
						intentChooserActivity.finish();
					}
				} else {
					intentChooserActivity.showLoginScreen(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				}
			}

			/*
			 * Link for launching/Opening part for Course Details Screen
			 */
			else if(intentChooserActivity.linkUrl.toLowerCase().contains("mangoapps://course")) {
				HashMap<String, String> urlKeyValues = Utility.getURLQueryMap(intentChooserActivity.linkUrl);
				// The course id is read before the login check, so a login redirect also carries
				// it.
				intentChooserActivity.linkId = ""+urlKeyValues.get("id");
				if (!isAppLoggedIn) {
					intentChooserActivity.targetIntent = new Intent(intentChooserActivity.activityRef.get(), CourseDetailsActivity.class);
					if(null != intentChooserActivity.receivedIntent && null != intentChooserActivity.targetIntent) {
						intentChooserActivity.targetIntent.putExtra("courseId", intentChooserActivity.linkId);
						// An empty course name is sent with the id only; the course screen gets
						// this branch's marker as IS_FROM_LINK, unlike the FROM_LINK used
						// elsewhere.
						intentChooserActivity.targetIntent.putExtra("courseName", "");
						intentChooserActivity.targetIntent.putExtra("IS_FROM_LINK", true);
						intentChooserActivity.targetIntent.putExtras(intentChooserActivity.receivedIntent);
						intentChooserActivity.startActivity(intentChooserActivity.targetIntent);
						intentChooserActivity.isActivityPerformed = true;
						intentChooserActivity.finish();
					}
				} else {
					intentChooserActivity.showLoginScreen(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				}
			}
		}
	}

	/**
	 * Opens LoginView and passes along the raw link and whatever linkId the branch had set by
	 * then, so routing details survive the login step. It then sets isActivityPerformed and
	 * finishes this activity.
	 */
	@Override
	protected void showLoginScreen(int intentFlag) {
		// Built from the application context, not from activityRef.
		Intent intent = new Intent(getApplicationContext(), LoginView.class);
		intent.putExtra("FROM_LINK", true);
		intent.putExtra("LINK_URL", linkUrl);
		intent.putExtra("ID_FROM_LINK", linkId);
		isActivityPerformed = true;
		// setFlags replaces any flags already on the intent with the value given by the caller.
		// Every caller passes CLEAR_TOP, BROUGHT_TO_FRONT and RESET_TASK_IF_NEEDED.
		intent.setFlags(intentFlag);
		startActivity(intent);

		/*
		 * Finishing this activity as Login screen is opened for the user to login
		 */
		MAIntentChooserActivity.this.finish();
	}
}
