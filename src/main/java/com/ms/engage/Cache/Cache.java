/*
 * Holds the app's in-memory session state in static fields shared across the process: chat
 * conversations and pushed messages, presence, documents and attachments, team module lists and
 * members, posts and wikis, notifications, ideas and campaigns, and many list and filter values
 * read by screens. Server data arrives as HashMap and ArrayList payloads, and the helpers here
 * turn it into model objects and merge them into master maps or MAColleaguesCache by id, so a
 * second parse updates the object already held. Lookups are linear scans over Vector and
 * ArrayList. A lazily built singleton carries a few instance methods and is the outer instance the
 * sort helpers use to create the inner comparator classes. clear() resets session state on
 * sign-out, so state it leaves out carries over to the next session.
 */
package com.ms.engage.Cache;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Editable;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.callback.IFileUploadStatusListener;
import com.ms.engage.callback.IGCMCallbackListener;
import com.ms.engage.callback.IGotColleaguesListener;
import com.ms.engage.callback.IGotConversationDetailsListener;
import com.ms.engage.callback.IGotConversationsListener;
import com.ms.engage.callback.IGotDocsList;
import com.ms.engage.callback.IGotFeedsList;
import com.ms.engage.callback.IGotPresenceListener;
import com.ms.engage.callback.IGotProjectsList;
import com.ms.engage.callback.IMSettingsPushNotifier;
import com.ms.engage.callback.IMsgAckUpdateNotifier;
import com.ms.engage.callback.IPushQueueSizeNotifier;
import com.ms.engage.callback.ITypingTimeoutListener;
import com.ms.engage.callback.IUIHandlerListener;
import com.ms.engage.callback.IUIStaleListener;
import com.ms.engage.callback.IUpdateFeedCountListener;
import com.ms.engage.callback.OnFilterTextChange;
import com.ms.engage.communication.HttpResponseHandler;
import com.ms.engage.model.CompanyInfoModel;
import com.ms.engage.model.Idea;
import com.ms.engage.model.IdeaCampaign;
import com.ms.engage.model.MediaGalleryItem;
import com.ms.engage.profileImageDownloader.ImageProcessor;
import com.ms.engage.search.SearchCache;
import com.ms.engage.storage.DocumentsTable;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.ui.feed.FeedsList;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.TextDrawable;

import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import ms.imfusion.collection.MModelVector;
import ms.imfusion.model.BaseGridModel;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MMember;
import ms.imfusion.model.MMessage;
import ms.imfusion.model.MModel;
import ms.imfusion.model.MUser;

import org.jetbrains.annotations.NotNull;

/**
 * Apart from UIStaleListener, photoShape and the screen context, the fields are static, so a
 * second Cache instance would still share the same lists and maps.
 */
public class Cache {

	/**
	 * Session-wide flag written through setDataAvailable, read through isDataAvailable, and reset
	 * to false by clear().
	 */
	private static boolean dataAvailable;
	private static IUIHandlerListener handlerListener;
	/**
	 * Post holders for the wiki tabs; the is...Parse flags below mark a tab's list as already
	 * parsed. clear() resets the five wiki flags and the draft and schedule post flags, but leaves
	 * isCatlogParse and these five Post fields as they are.
	 */
	public static Post allWikis;
	public static Post myWikis;
	public static Post pinnedWikis;
	public static Post recentWikis;
	public static Post draftWikis;
	public static boolean isRecentWikiParse;
	public static boolean isPinnedWikiParse;
	public static boolean isDraftWikiParse;
	public static boolean isMyWikiParse;
	public static boolean isAllWikiParse;
	public static boolean isDraftPostParse;
	public static boolean isSchedulePostParse;
	public static boolean isCatlogParse;

	/**
	 * 1024 × 1024 gives 1,048,576 bytes.
	 */
	public static final long MAX_LOW_MEMORY = 1024 * 1024; // 1MB

	/**
	 * A single HttpResponseHandler created when the class is initialised and reached by callers
	 * through this static field.
	 */
	public static HttpResponseHandler responseHandler = new HttpResponseHandler();

	public IUIStaleListener UIStaleListener;

	private static Cache instance;
	/**
	 * Creates the instance on the first call and returns that same object on later calls.
	 */
	public static Cache getInstance() {
		if (instance == null) {
			instance = new Cache();
		}
		return instance;
	}

	public void init() {
	}

	/**
	 * Raw Hashtable keyed by autoboxed Integer: slot 0 holds the decoded blank placeholder and
	 * slot 1 the scaled copy that getAttachementPlaceHolder returns. Hashtable refuses null keys
	 * and values, which is why cacheAttachementPlaceHolder tests each bitmap before put.
	 */
	public static Hashtable bitmapCache = new Hashtable();

	/**
	 * Fills both slots of bitmapCache when they are empty, sizing the square placeholder from the
	 * chat image maximum width dimension. Slot 1 is built from the slot 0 bitmap, so slot 0 is
	 * resolved first, and a bitmap already cached in a slot is reused instead of being decoded
	 * again.
	 */
	public static void cacheAttachementPlaceHolder(Context context){
		int placeHolDersize = (int) context.getResources().getDimension(R.dimen.chat_image_max_width);
		Bitmap placeHolder;

		if(Cache.bitmapCache.get(0) != null)
			placeHolder = (Bitmap) Cache.bitmapCache.get(0);
		else{
			placeHolder = FileUtility.decodeResource(context.getResources(), R.drawable.place_holder_blank_bg, placeHolDersize, placeHolDersize);
			if(placeHolder != null)
				Cache.bitmapCache.put(0, placeHolder);
		}

		Bitmap roundBitmap;
		if(Cache.bitmapCache.get(1) != null)
			roundBitmap = (Bitmap) Cache.bitmapCache.get(1);
		else{
			// Only a non-null result is stored, because Hashtable.put throws NullPointerException
			// for a null value.
			roundBitmap = FileUtility.createScaledBitmap(placeHolder,placeHolDersize,placeHolDersize);
			if(roundBitmap != null)
				Cache.bitmapCache.put(1, roundBitmap);
		}		
		// The base bitmap is recycled only when it is not one of the cached values, so a bitmap
		// still held in slot 0 stays usable for later scaling.
		if(placeHolder != null && !Cache.bitmapCache.containsValue(placeHolder))
			placeHolder.recycle();
	}

	public static Bitmap systemBitmapCache;
	/**
	 * Builds the 140-pixel system avatar, a white upper-case "S" on the light gray colour, once
	 * per process; later calls see the non-null field and do nothing.
	 */
	public static void cacheSystemImagePlaceHolder(Context context){
		if(systemBitmapCache == null)
			systemBitmapCache = getDefaultDrawableFromMessageSenderName(context, "S", 140,ContextCompat.getColor(context,R.color.gray_holo_light));
	}

	/**
	 * Returns the same avatar as cacheSystemImagePlaceHolder, creating and storing it here if that
	 * method has not run yet, so it is drawn once whichever path comes first.
	 */
	public static Bitmap getSystemPlaceHolder(Context context){
		Bitmap sysyemImage;
		if(systemBitmapCache != null)
			sysyemImage = systemBitmapCache;
		else
			sysyemImage = systemBitmapCache = getDefaultDrawableFromMessageSenderName(context, "S", 140,context.getResources().getColor(R.color.gray_holo_light));
		return sysyemImage;
	}

	/**
	 * Returns slot 1 of bitmapCache, building it from slot 0 or, when slot 0 is empty too,
	 * decoding the placeholder first and filling both slots. These puts have no null test, so this
	 * path relies on decoding and scaling returning bitmaps, since Hashtable.put throws for null
	 * values. The outer test guards only the bitmapCache field itself.
	 */
	public static Bitmap getAttachementPlaceHolder(Context context){
		if(bitmapCache != null){
			Bitmap roundBitmap;
			Bitmap placeHolder;
			if(bitmapCache.get(1) != null){
				roundBitmap = (Bitmap) bitmapCache.get(1);
			}else{
				int placeHolDersize = (int) context.getResources().getDimension(R.dimen.chat_image_max_width);
				if(bitmapCache.get(0) != null){
					placeHolder = (Bitmap) bitmapCache.get(0);
					roundBitmap = FileUtility.createScaledBitmap(placeHolder,placeHolDersize,placeHolDersize);
					bitmapCache.put(1, roundBitmap);
				}else{
					placeHolder = FileUtility.decodeResource(context.getResources(), R.drawable.place_holder_blank_bg, placeHolDersize, placeHolDersize);
					bitmapCache.put(0, placeHolder);

					roundBitmap = FileUtility.createScaledBitmap(placeHolder,placeHolDersize,placeHolDersize);
					bitmapCache.put(1, roundBitmap);
				}
			}
			return roundBitmap;
		}
		return null;
	}

	/* IM */
	public static Vector chatList = new Vector();
	/**
	 * Presence choices offered to the user; initPresenceList fills it with Online at index 0 and
	 * Busy at index 1, and clear() empties it.
	 */
	public static Vector presenceList = new Vector();
	public static boolean requestInProgress=false;
    /**
     * Index in presenceList of the entry initPresenceList marked as checked.
     */
    public static int currentPresencePosition;
	public static IGotPresenceListener presenceListener;
	public static Object chatUILock = new Object();
	public static Editable lastComposeMsg;
	public static boolean isChatNotificationVisible = false;


	/**
	 * Scans each cached conversation and each message in it, comparing ids without regard to case,
	 * and returns the first hit or null. The cast assumes conversation.convers holds
	 * EngageMMessage objects; chatList is static, so reading it through the instance reaches the
	 * same Vector.
	 */
	public static EngageMMessage getMessage(String msgID) {
		Cache cache = Cache.getInstance();
		int modelCount = cache.chatList.size();
		for (int i = 0; i < modelCount; i++) {
			cache = Cache.getInstance();
			MConversation conversation = (MConversation) cache.chatList.get(i);
			int messageSize = conversation.getSize();
			for (int j = 0; j < messageSize; j++) {
				EngageMMessage message = (EngageMMessage) conversation.convers.get(j);
				if (message.id.equalsIgnoreCase(msgID)) {
					return message;
				}
			}
		}
		return null;
	}

	/**
	 * Exact, case-sensitive id match; null entries and conversations without an id are skipped,
	 * and a null conversationId finds nothing.
	 */
	public static MConversation getConversation(String conversationId) {
		for (int i = 0; i < chatList.size(); i++) {
			MConversation conversation = (MConversation) chatList.get(i);
			if (conversation != null && conversation.id != null && conversation.id.equals(conversationId)) {
				return conversation;
			}
		}
		return null;
	}

	/* Push Notification Tabs */
	public static Vector gotIMPushed=new Vector(); //contains cids(conversationIds)

	/**
	 * Appends with no duplicate test; addPushedMessageToConversation calls isMsgPushedUnread
	 * first, so that path lists a conversation once.
	 */
	public static void addConvToPushNotif(String cid){
		gotIMPushed.add(cid);
	}

	/**
	 * True when the conversation id is in gotIMPushed, which addPushedMessageToConversation fills
	 * for conversations that were not open when a message arrived.
	 */
	public static boolean isMsgPushedUnread(String cid){
		for(int i=0;i<gotIMPushed.size();i++){
			if(((String)gotIMPushed.get(i)).equals(cid))
				return true;
		}
		return false;
	}

	public static void removeConvFromPushNotif(String cid){
		for(int i=0;i<gotIMPushed.size();i++){
			if(((String)gotIMPushed.get(i)).equals(cid)){
				gotIMPushed.remove(i);
			}
		}
	}

	/**
	 * Reports whether FeedsCache.myFeedsList has at least one feed flagged isUnseen, stopping at
	 * the first; an empty list gives false. isWallFeedPushedUnread below does the same for the
	 * wall feed list.
	 */
	public static boolean isFeedPushedUnread(){
		int size = FeedsCache.myFeedsList.size();
		for(int i=0;i<size;i++){
			Feed fm = (Feed)FeedsCache.myFeedsList.get(i);
			if(fm.isUnseen)
				return true;
		}
		return false;
	}
	public static boolean isWallFeedPushedUnread(){
		int size = FeedsCache.myWallFeedsList.size();
		for(int i=0;i<size;i++){
			Feed fm = (Feed)FeedsCache.myWallFeedsList.get(i);
			if(fm.isUnseen)
				return true;
		}
		return false;
	}

	/**
	 * Downloaded attachments; addDownloadedAttachment keeps one entry per attachment as judged by
	 * Attachment.equals.
	 */
	public static Vector donwLoadAttachments=new Vector();
	public static Vector<CustomDrawable> attachmentDrawable = new Vector<>();

	/**
	 * Removing an equal entry before appending moves a re-downloaded attachment to the end, so the
	 * newest object sits there rather than beside an older equal one.
	 */
	public static void addDownloadedAttachment(Attachment attObj){
		if(donwLoadAttachments.contains(attObj)){
			donwLoadAttachments.remove(attObj);
		}
		donwLoadAttachments.add(attObj);
	}

	/**
	 * Returns the first downloaded attachment whose id equals attachmentId, or null.
	 */
	public static Attachment getDownloadedAttachment(String attachmentId){
		for(int i=0;i<donwLoadAttachments.size();i++){
			Attachment att=(Attachment)donwLoadAttachments.get(i);
			if(att.id.equals(attachmentId))
				return att;
		}
		return null;
	}

	/* Docs */
	public static ArrayList docs=new ArrayList();
	public static ArrayList downloadedDocs=new ArrayList();
	public static CompanyInfoModel rootCompanyInfo = new CompanyInfoModel("-1"); 
	public static CompanyInfoModel tempRootCompanyInfo = new CompanyInfoModel("-2");
	public static Hashtable masterCompanyInfo = new Hashtable();
	public static String companyInfoBannerURL;
	public static IGotDocsList docsListener;
	/**
	 * Keeps docs and docHashMap in step: the document is appended to the list and indexed by its
	 * id.
	 */
	public static void addDoc(Document doc){
		docs.add(doc);
		docHashMap.put(doc.id, doc);
	}

	public static HashMap docHashMap=new HashMap();
	/**
	 * Appends with no duplicate test; getDownloadedDocument returns the first entry with a
	 * matching id, so an earlier copy wins over a later one.
	 */
	public static void addDownloadedDocument(Document doc){
		downloadedDocs.add(doc);
	}

	public static Document getDownloadedDocument(String docId){
		for(int i=0;i<downloadedDocs.size();i++){
			Document doc=(Document)downloadedDocs.get(i);
			if(doc.id.equals(docId))
				return doc;
		}
		return null;
	}

	/**
	 * Parses each HashMap into a Document, indexes it in docHashMap and writes it as a
	 * DocumentsTable row, and after the loop replaces the contents of docs with the new documents.
	 * A null docList leaves docs unchanged, while an empty list clears it. docHashMap is only
	 * added to, so ids from earlier lists stay mapped.
	 */
	public void addDocs(ArrayList docList, SQLiteDatabase database) {
		Vector tempDocs = new Vector();
		if(docList != null) {
			for (int i = 0; i < docList.size(); i++) {
				HashMap docMap = (HashMap) docList.get(i);
				Document doc = new Document(docMap);
				tempDocs.add(doc);
				docHashMap.put(doc.id, doc);
				// Numbers reach the table as text through "" + value; for example a size of 2048
				// is stored as "2048".
				DocumentsTable.addRecord(database, doc.name, doc.imgUrl, doc.documentUrl, doc.fromUserId, "" + doc.size, "" + doc.followerCount, doc.toUserId, doc.updatedAt, doc.convId, doc.id, doc.mLink);
			}
			docs.clear();
			docs.addAll(tempDocs);
			tempDocs.clear();
		}
	}

	/**
	 * Matches on documentId, not on id, which is the key addDoc and addDocs use for docHashMap;
	 * returns null when no document matches.
	 */
	public Document getDoc(String docId) {
		for (int i = 0; i < docs.size(); i++) {
			if(((Document) docs.get(i)).documentId.equals(docId))
				return (Document) docs.get(i);
		}
		return null;
	}

	/* App */
	public static Vector appList=new Vector();
	/**
	 * Returns the first app model whose name equals appName exactly, or null.
	 */
	public static BaseGridModel getAppModel(String appName){
		for(int i=0;i<appList.size();i++){
			BaseGridModel myApp=(BaseGridModel)appList.get(i);
			if(myApp.name.equals(appName))
				return myApp;
		}
		return null;
	}

	/* Colleagues */
	public static Vector colleaguesActionsGridItemlist;
	public static String tempProjectID = "";
	public static Vector searchColleagues = new Vector();
	/**
	 * Needs colleaguesActionsGridItemlist to have been created by buildColleaguesActionList;
	 * returns the first grid model whose action code matches, or null.
	 */
	public static BaseGridModel getColleaguesGridModel(int action){
		for(int i=0;i<colleaguesActionsGridItemlist.size();i++){
			BaseGridModel myApp=(BaseGridModel)colleaguesActionsGridItemlist.get(i);
			if(myApp.action==action)
				return myApp;
		}
		return null;
	}

	/**
	 * For app types other than 1 the list is replaced with a new empty Vector; for type 1 the
	 * previous value, which may still be null, is kept.
	 */
	public void buildColleaguesActionList(Context context) {
		if(EngageApp.getAppType() != 1)
			colleaguesActionsGridItemlist = new Vector();
	}

	/* Projects */
	public static Vector projectActionsList;
	/**
	 * Ordered output of buildProjectActionList; projectActionsList is rebuilt at the start of each
	 * call and ends up holding the allowed actions that no module preference claimed.
	 */
	public static Vector tempprojectActionsList = new Vector();
	public static Vector searchTeams;
	public static Vector searchTeamMembers;
	/**
	 * clear() resets isCompleteProjectListFetched and isIdeaCampaignListFetched to false but
	 * leaves iscustomEventSettingsListFetched as it is.
	 */
	public static boolean isCompleteProjectListFetched = false;
	public static boolean isIdeaCampaignListFetched = false;
	public static boolean iscustomEventSettingsListFetched = false;
	
	public int photoShape=0;

	/**
	 * Computes the module actions for a team. It filters Constants.PROJECT_DEFAULT_MODULE_LIST
	 * against the team's feature flags, AppManager flags and server version checks into
	 * projectActionsList, then orders the survivors by project.modulePrefs into
	 * tempprojectActionsList and sets project.landingPageIndex as a position in that ordered list.
	 * Both outputs are shared static Vectors rebuilt or cleared on each call, so they describe the
	 * team built last. It also seeds modulePrefs when empty and resets the application locale at
	 * the end.
	 */
	public void buildProjectActionList(Context context, Project project) {
		int[] defaultModules = Constants.PROJECT_DEFAULT_MODULE_LIST;
		projectActionsList = new Vector();
		for (int action : defaultModules) {
			// && binds tighter than ||, so this reads action is not files, or the team's file
			// module is enabled and AppManager.isMangoDocs is set; actions other than files always
			// pass this test.
			if (action != Constants.PROJECT_ACTIONS_GET_FILES || project.isFileEnabled && AppManager.isMangoDocs) {
				int tasksAction = Constants.PROJECT_ACTIONS_GET_TASKS;
				// Each clause has the form action != X || condition, so a condition only applies
				// to its own action. Tasks are dropped for team types 2 and 3 and, for type 1,
				// unless isTaskEnabled; archived teams lose invite and remove member; members
				// needs isMemberEnabled and, for guest users, canGuestViewMembers; wall and
				// write-on-wall share isWallEnabled.
				if ((action != tasksAction || project.teamType != 2)
						&& (action != tasksAction || project.teamType != 1 || project.isTaskEnabled)
						&& (!project.isArchived || action != Constants.PROJECT_ACTIONS_INVITE_MEMBER && action != Constants.PROJECT_ACTIONS_REMOVE_MEMBER)
						&& (action != tasksAction || project.teamType != 3)
						&& (action != Constants.PROJECT_ACTIONS_GET_PAGES || project.isPageEnabled)
						&& (action != Constants.PROJECT_ACTIONS_GET_WIKIS || project.isWikiEnabled)
						&& (action != Constants.PROJECT_ACTIONS_GET_POSTS || AppManager.isPostEnable && project.isPostEnabled)
						&& (action != Constants.PROJECT_ACTIONS_MEMBERS || project.isMemberEnabled && (!Engage.isGuestUser || project.canGuestViewMembers))
						&& (action != Constants.PROJECT_ACTIONS_WALL && action != Constants.PROJECT_ACTIONS_WRITE_ON_WALL || project.isWallEnabled)) {
					// Summary is added without the second group of checks below.
					if (action == Constants.PROJECT_ACTIONS_SUMMARY) {
						projectActionsList.add(Integer.valueOf(action));
					} else if ((action != Constants.PROJECT_ACTIONS_GET_IDEAS || project.isIdeaEnabled)
							&& (action != Constants.PROJECT_ACTIONS_CHAT || AppManager.isMangoChat && project.isChatEnabled)
							&& (action != Constants.PROJECT_ACTIONS_CALENDAR || project.isCalendarEnabled)
							&& (action != Constants.PROJECT_ACTIONS_MEDIA_GALLERY || Utility.isServerVersion13_2(context) || AppManager.isMangoMediaGallery)
							&& (action != Constants.PROJECT_ACTIONS_TRACKERS || Utility.isServerVersion13_2(context) || AppManager.isMangoTrackers)
							&& (action != Constants.PROJECT_ACTIONS_LEARNS || Utility.isServerVersion14_3(context) || AppManager.isMangoLearns || project.isLearnEnabled || Constants.isLMSEnable)) {
						// Reached when the second group also passes: ideas, chat (both
						// AppManager.isMangoChat and the team flag), calendar, media gallery and
						// trackers (the 13.2 server check or the matching AppManager flag), and
						// learns (the 14.3 check, AppManager.isMangoLearns, the team flag or
						// Constants.isLMSEnable).
						projectActionsList.add(Integer.valueOf(action));
					}
				}
			}
		}
		// With no stored preferences, the list is seeded with the localized name of each default
		// module in default order, so the ordering step below keeps the default order.
		if (project.modulePrefs.size() == 0) {
			for (int action : Constants.PROJECT_DEFAULT_MODULE_LIST) {
				project.modulePrefs.add(Utility.getStringByLocal(context, action));
			}
		}
		ArrayList modulePrefs = project.modulePrefs;
		if (modulePrefs != null && modulePrefs.size() > 0) {
			tempprojectActionsList.clear();
			// Order the allowed actions by the team's module preferences
			for (int i = 0; i < project.modulePrefs.size(); i++) {
				// Each preference name moves at most one matching action from projectActionsList
				// to tempprojectActionsList; the remove and break stop one action being claimed
				// twice. Names are compared as localized strings from Utility.getStringByLocal.
				// Example: allowed [Wall, Files, Summary] with preferences [Summary, Wall] yields
				// the ordered list [Summary, Wall] and leaves [Files] behind, so Files is absent
				// from the ordered list.
				for (int j = 0; j < projectActionsList.size(); j++) {
					String moduleName = Utility.getStringByLocal(context, (Integer) projectActionsList.get(j));
					if (((String) project.modulePrefs.get(i)).equals(moduleName)) {
						tempprojectActionsList.add((Integer) projectActionsList.get(j));
						projectActionsList.remove(j);
						break;
					}
				}
			}
		}
		// Only the pages and wall landing-page constants map to a module name; any other or null
		// landingPage value gives an empty name and index 0.
		String landingPageName;
		if (project.landingPage != null) {
			if (project.landingPage.equals(Constants.PROJECT_LANDING_PAGE_PAGES)) {
				landingPageName = Utility.getStringByLocal(context, Constants.PROJECT_ACTIONS_GET_PAGES);
			} else if (project.landingPage.equals(Constants.PROJECT_LANDING_PAGE_WALL)) {
				landingPageName = Utility.getStringByLocal(context, Constants.PROJECT_ACTIONS_WALL);
			} else {
				landingPageName = "";
			}
		} else {
			landingPageName = "";
		}
		if (landingPageName != null && !landingPageName.isEmpty()) {
			// landingPageIndex is not reset before this search, so when no module matches it keeps
			// its earlier value, except that -1 is turned into 0 just below.
			for (int i = 0; i < tempprojectActionsList.size(); i++) {
				if (Utility.getStringByLocal(context, (Integer) tempprojectActionsList.get(i)).equals(landingPageName)) {
					project.landingPageIndex = i;
					break;
				}
			}
			if (project.landingPageIndex == -1) {
				project.landingPageIndex = 0;
			}
		} else {
			project.landingPageIndex = 0;
		}
		// Team type 4 ends with an empty ordered list, even though landingPageIndex was already
		// set above.
		if (project.teamType == 4) {
			tempprojectActionsList.clear();
		}
		Utility.setApplicationLocale(context);
	}
	
	/**
	 * Converts team member maps into MMember entries appended to proj.members; existing entries
	 * stay. For each map it builds an EngageUser from the id, name, photo, email, user type,
	 * mention and presence fields. When MAColleaguesCache already knows the id, the new data is
	 * merged into that user and the shared object is used; otherwise the new user is registered in
	 * the master list. Unseen mention names are added to the mention table.
	 */
	public static void getTeamMembers(ArrayList teamMembers, Project proj) {
		for (int i = 0; i < teamMembers.size(); i++) {
			String teamMembersUserID = "";
			// "" + value turns a missing id into the text "null" rather than a null reference.
			teamMembersUserID = teamMembersUserID + (String) (((HashMap) teamMembers.get(i))).get("id");
			String teamMembersUserName = (Utility.decodeUnicode((String) (((HashMap) teamMembers.get(i))).get("name"))).trim();
			MAColleaguesCache.getInstance();
			EngageUser userObj = MAColleaguesCache.getColleague(teamMembersUserID);
			String presenceMSG="";
			int presenceTypeString = 1;
			EngageUser tempUsr = new EngageUser(teamMembersUserID, teamMembersUserName);
			// Team members get IAmFollowing null, whereas the like-list parsers below set "N".
			tempUsr.IAmFollowing = null;
			tempUsr.imageUrl= (String) (((HashMap) teamMembers.get(i))).get("photo");
			if(tempUsr.imageUrl != null) {
				tempUsr.imageUrl = Utility.convertToHDImage(tempUsr.imageUrl);
			}
			tempUsr.emailId =(String) (((HashMap) teamMembers.get(i))).get("email");
			tempUsr.userType = (String)(((HashMap) teamMembers.get(i))).get("user_type");
			// The "@" prefix is added unconditionally, so a missing user_mention gives "@null".
			tempUsr.userMentionName = "@" + (String) (((HashMap) teamMembers.get(i))).get("user_mention");
			tempUsr.userHumanMentionName = (String) (((HashMap) teamMembers.get(i))).get("human_mention");
			// A missing human_mention, or the literal text "null", falls back to the raw
			// user_mention value, which has no "@".
			if(tempUsr.userHumanMentionName == null || tempUsr.userHumanMentionName.equals("null"))
				tempUsr.userHumanMentionName = (String) (((HashMap) teamMembers.get(i))).get("user_mention");
			if(teamMembersUserName != null) {
				tempUsr.name = teamMembersUserName;
			} else {
				tempUsr.name = "";
			}

			String userMemStatus = (String) (((HashMap) teamMembers.get(i))).get("presence_option_id");
			// Integer.parseInt throws NumberFormatException for null as well as for non-numeric
			// text, so a missing or bad presence_option_id leaves the default of 1.
			try{
				presenceTypeString = Integer.parseInt(userMemStatus);
			}catch(NumberFormatException ex){
				//Presence Attribute is not available
			}
			// A server-supplied presence_string wins; otherwise the switch maps 1 to an empty
			// string, 2 to Offline, 3 to Online, 4 to Busy, 5 to Invisible, 6 to Idle and any
			// other code to Offline.
			if((((HashMap) teamMembers.get(i))).get("presence_string") != null){
				presenceMSG = (String) (((HashMap) teamMembers.get(i))).get("presence_string");
			} else {
				switch(presenceTypeString) {  
				case 1:  
					presenceMSG = "";
					break;
				case 2:  
					presenceMSG = "Offline";
					break; 
				case 3:  
					presenceMSG = "Online";
					break;
				case 4:  
					presenceMSG = "Busy";
					break; 
				case 5:  
					presenceMSG = "Invisible";
					break; 
				case 6:  
					presenceMSG = "Idle";
					break; 
				default:
					presenceMSG = "Offline";

				} 
			}
			// Narrowing to byte keeps codes 1 to 6 unchanged. Presence 2 then forces "Offline"
			// even when the server sent another string, so code 2 with the string "Away" ends as
			// "Offline".
			tempUsr.presence = (byte) presenceTypeString;
			tempUsr.presenceStr = presenceMSG;
			if(tempUsr.presence == 2)
                tempUsr.presenceStr = "Offline";
			// hasDefaultPhoto is computed only for a non-empty image URL; otherwise the
			// constructor's value stays.
			if(tempUsr.imageUrl!=null&&tempUsr.imageUrl.length()>0){
				tempUsr.hasDefaultPhoto = Utility.isDefaultPhoto(tempUsr.imageUrl);
			}

			// Merging into the cached user keeps one EngageUser per id, so holders of that object
			// see the update; tempUsr then refers to the shared object for the mention and member
			// steps.
			if(userObj==null){
				MAColleaguesCache.getInstance();
				MAColleaguesCache.addColleaguetoMasterAll(tempUsr);
			}else{ 
				userObj.merge(tempUsr);
				tempUsr = userObj;
			}

			// A mention is registered only when both names are non-empty, userMentionTags exists,
			// and it does not already contain the "@" name.
			if(tempUsr.userMentionName != null && tempUsr.userHumanMentionName != null && tempUsr.userMentionName.length() > 0 && tempUsr.userHumanMentionName.length() > 0 && userMentionTags != null && !userMentionTags.contains(tempUsr.userMentionName)) {
				UiUtility.addMentionToTable(tempUsr.userMentionName, tempUsr.userHumanMentionName ,tempUsr.id, true);
			}
			MMember mem = new MMember(teamMembersUserID, tempUsr, 0, 0, "", (byte)0, false, (byte)0);
			proj.members.add(mem);
		}
	}

	/**
	 * Appends users to the static likeList like setLikeMembers, but reads no presence or mention
	 * fields: presence is copied from an already cached colleague, and no mention is registered. A
	 * cached colleague is used as it is, without merging the new photo or email.
	 */
	public static void setFileLikeMembers(ArrayList members) {
		for (int i = 0; i < members.size(); i++) {
			String likesUserId = "";
			likesUserId = likesUserId + (String) (((HashMap) members.get(i))).get("id");
			String likesUserName = (Utility.decodeUnicode((String) (((HashMap) members.get(i))).get("name"))).trim();
			MAColleaguesCache.getInstance();
			EngageUser userObj = MAColleaguesCache.getColleague(likesUserId);
			EngageUser likesUsr = new EngageUser(likesUserId, likesUserName);
			likesUsr.IAmFollowing = "N";
			likesUsr.imageUrl= (String) (((HashMap) members.get(i))).get("photo");
			if(likesUsr.imageUrl != null) {
				likesUsr.imageUrl = Utility.convertToHDImage(likesUsr.imageUrl);
			}
			likesUsr.emailId =(String) (((HashMap) members.get(i))).get("email");
			if(likesUserName!=null) {
				likesUsr.name = likesUserName;
			} else {
				likesUsr.name = "";
			}
			// Without a cached colleague, presence keeps the EngageUser constructor's value.
			if(userObj != null){
				likesUsr.presence = userObj.presence;
				likesUsr.presenceStr = Utility.getMyPresenceStringFromValue(userObj.presence);
			}
			if(likesUsr.presence == 2)
                likesUsr.presenceStr = "Offline";
			likesUsr.hasDefaultPhoto = Utility.isDefaultPhoto(likesUsr.imageUrl);

			if(userObj==null){
				MAColleaguesCache.getInstance();
				MAColleaguesCache.addColleaguetoMasterAll(likesUsr);
			}else 
				likesUsr = userObj;

			MMember mem = new MMember(likesUserId, likesUsr, 0, 0, "", (byte)0, false, (byte)0);
			likeList.add((EngageUser) mem.user);
		}
	}

	/**
	 * Sets presence on userObj from the k-th map: a missing or non-numeric presence_option_id
	 * gives 2, presence_string wins over the text derived from the code, and code 2 always ends as
	 * "Offline". Example: "4" with no string gives presence 4 and the text from
	 * Utility.getPresenceStringFromValue(4).
	 */
	public static void setMyfollowersColleaguePresence(ArrayList likesMembers, EngageUser userObj,int k){
		if((((HashMap) likesMembers.get(k))).get("presence_option_id") != null){
			String userMemStatus = (String) (((HashMap) likesMembers.get(k))).get("presence_option_id");
			try{
				byte presenceTypeString = (byte)Integer.parseInt(userMemStatus);
				userObj.presence = presenceTypeString;
			}catch(NumberFormatException ex){
				userObj.presence = 2;
				//Presence Attribute is not available
			}
		}else{
			userObj.presence = 2;
		}

		if((((HashMap) likesMembers.get(k))).get("presence_string") != null){
			userObj.presenceStr = (String) (((HashMap) likesMembers.get(k))).get("presence_string");
		}else{
			userObj.presenceStr = Utility.getPresenceStringFromValue(userObj.presence);
		}
		if(userObj.presence == 2)
            userObj.presenceStr = "Offline";
	}

	/**
	 * Appends one EngageUser per like map to the static likeList, which clear() empties. Presence
	 * comes from the map only for users not yet cached; for a cached colleague its current
	 * presence is copied, and then the cached object itself is used, so the freshly parsed photo,
	 * email and mention fields are not merged into it. New users get IAmFollowing "N" and are
	 * registered in MAColleaguesCache.
	 */
	public static void setLikeMembers(ArrayList likesMembers) {
		for (int i = 0; i < likesMembers.size(); i++) {
			String likesUserId = "";
			likesUserId = likesUserId + (String) (((HashMap) likesMembers.get(i))).get("id");
			String likesUserName = (Utility.decodeUnicode((String) (((HashMap) likesMembers.get(i))).get("name"))).trim();
			MAColleaguesCache.getInstance();
			EngageUser userObj = MAColleaguesCache.getColleague(likesUserId);
			String presenceMSG="";
			int presenceTypeString = 1;
			EngageUser likesUsr = new EngageUser(likesUserId, likesUserName);
			likesUsr.IAmFollowing = "N";
			likesUsr.imageUrl= (String) (((HashMap) likesMembers.get(i))).get("photo");
			if(likesUsr.imageUrl != null) {
				likesUsr.imageUrl = Utility.convertToHDImage(likesUsr.imageUrl);
			}
			likesUsr.emailId =(String) (((HashMap) likesMembers.get(i))).get("email");
			likesUsr.userType = (String)(((HashMap) likesMembers.get(i))).get("user_type");
			likesUsr.userMentionName = "@" + (String) (((HashMap) likesMembers.get(i))).get("user_mention");
			likesUsr.userHumanMentionName = (String) (((HashMap) likesMembers.get(i))).get("human_mention");
			if(likesUsr.userHumanMentionName == null || likesUsr.userHumanMentionName.equals("null"))
				likesUsr.userHumanMentionName = (String) (((HashMap) likesMembers.get(i))).get("user_mention");

			if(likesUserName!=null) {
				likesUsr.name = likesUserName;
			} else {
				likesUsr.name = "";
			}
			// As in getTeamMembers, a missing or non-numeric presence_option_id keeps 1 and
			// presence_string overrides the mapped text.
			String userMemStatus = (String) (((HashMap) likesMembers.get(i))).get("presence_option_id");
			try{
				presenceTypeString = Integer.parseInt(userMemStatus);
			}catch(NumberFormatException ex){
				//Presence Attribute is not available
			}
			if((((HashMap) likesMembers.get(i))).get("presence_string") != null){
				presenceMSG = (String) (((HashMap) likesMembers.get(i))).get("presence_string");
			} else {
				switch(presenceTypeString) {  
				case 1:  
					presenceMSG = "";
					break;
				case 2:  
					presenceMSG = "Offline";
					break; 
				case 3:  
					presenceMSG = "Online";
					break;
				case 4:  
					presenceMSG = "Busy";
					break; 
				case 5:  
					presenceMSG = "Invisible";
					break; 
				case 6:  
					presenceMSG = "Idle";
					break; 
				default:
					presenceMSG = "Offline";

				} 
			}
			// A cached colleague's presence takes precedence over the payload's presence code.
			if(userObj == null){
				likesUsr.presence = (byte) presenceTypeString;
				likesUsr.presenceStr = presenceMSG;
			}else{
				likesUsr.presence = userObj.presence;
				likesUsr.presenceStr = Utility.getMyPresenceStringFromValue(userObj.presence);
			}
			if(likesUsr.presence == 2)
                likesUsr.presenceStr = "Offline";
			likesUsr.hasDefaultPhoto = Utility.isDefaultPhoto(likesUsr.imageUrl);

			if(userObj==null){
				MAColleaguesCache.getInstance();
				MAColleaguesCache.addColleaguetoMasterAll(likesUsr);
			}else 
				likesUsr = userObj;

			if(likesUsr.userMentionName != null && likesUsr.userHumanMentionName != null && likesUsr.userMentionName.length() > 0 && likesUsr.userHumanMentionName.length() > 0 && userMentionTags != null && !userMentionTags.contains(likesUsr.userMentionName)) {
				UiUtility.addMentionToTable(likesUsr.userMentionName, likesUsr.userHumanMentionName ,likesUsr.id, true);
			}
			MMember mem = new MMember(likesUserId, likesUsr, 0, 0, "", (byte)0, false, (byte)0);
			likeList.add((EngageUser) mem.user);
		}
	}

	/**
	 * Same parsing and caching as setLikeMembers, but users go into a new list that is returned
	 * instead of into the shared likeList, so repeated calls do not accumulate.
	 */
	public static ArrayList setLikeMembersAll(ArrayList likesMembers) {
		ArrayList likelist = new ArrayList();
		for (int i = 0; i < likesMembers.size(); i++) {
			String likesUserId = "";
			likesUserId = likesUserId + (String) (((HashMap) likesMembers.get(i))).get("id");
			String likesUserName = (Utility.decodeUnicode((String) (((HashMap) likesMembers.get(i))).get("name"))).trim();
			MAColleaguesCache.getInstance();
			EngageUser userObj = MAColleaguesCache.getColleague(likesUserId);
			String presenceMSG="";
			int presenceTypeString = 1;
			EngageUser likesUsr = new EngageUser(likesUserId, likesUserName);
			likesUsr.IAmFollowing = "N";
			likesUsr.imageUrl= (String) (((HashMap) likesMembers.get(i))).get("photo");
			if(likesUsr.imageUrl != null) {
				likesUsr.imageUrl = Utility.convertToHDImage(likesUsr.imageUrl);
			}
			likesUsr.emailId =(String) (((HashMap) likesMembers.get(i))).get("email");
			likesUsr.userType = (String)(((HashMap) likesMembers.get(i))).get("user_type");
			likesUsr.userMentionName = "@" + (String) (((HashMap) likesMembers.get(i))).get("user_mention");
			likesUsr.userHumanMentionName = (String) (((HashMap) likesMembers.get(i))).get("human_mention");
			if(likesUsr.userHumanMentionName == null || likesUsr.userHumanMentionName.equals("null"))
				likesUsr.userHumanMentionName = (String) (((HashMap) likesMembers.get(i))).get("user_mention");

			if(likesUserName!=null) {
				likesUsr.name = likesUserName;
			} else {
				likesUsr.name = "";
			}
			String userMemStatus = (String) (((HashMap) likesMembers.get(i))).get("presence_option_id");
			try{
				presenceTypeString = Integer.parseInt(userMemStatus);
			}catch(NumberFormatException ex){
				//Presence Attribute is not available
			}
			if((((HashMap) likesMembers.get(i))).get("presence_string") != null){
				presenceMSG = (String) (((HashMap) likesMembers.get(i))).get("presence_string");
			} else {
				switch(presenceTypeString) {  
				case 1:  
					presenceMSG = "";
					break;
				case 2:  
					presenceMSG = "Offline";
					break; 
				case 3:  
					presenceMSG = "Online";
					break;
				case 4:  
					presenceMSG = "Busy";
					break; 
				case 5:  
					presenceMSG = "Invisible";
					break; 
				case 6:  
					presenceMSG = "Idle";
					break; 
				default:
					presenceMSG = "Offline";

				} 
			}
			if(userObj == null){
				likesUsr.presence = (byte) presenceTypeString;
				likesUsr.presenceStr = presenceMSG;
			}else{
				likesUsr.presence = userObj.presence;
				likesUsr.presenceStr = Utility.getMyPresenceStringFromValue(userObj.presence);
			}
			if(likesUsr.presence == 2)
                likesUsr.presenceStr = "Offline";
			likesUsr.hasDefaultPhoto = Utility.isDefaultPhoto(likesUsr.imageUrl);

			if(userObj==null){
				MAColleaguesCache.getInstance();
				MAColleaguesCache.addColleaguetoMasterAll(likesUsr);
			}else 
				likesUsr = userObj;

			if(likesUsr.userMentionName != null && likesUsr.userHumanMentionName != null && likesUsr.userMentionName.length() > 0 && likesUsr.userHumanMentionName.length() > 0 && userMentionTags != null && !userMentionTags.contains(likesUsr.userMentionName)) {
				UiUtility.addMentionToTable(likesUsr.userMentionName, likesUsr.userHumanMentionName ,likesUsr.id, true);
			}
			MMember mem = new MMember(likesUserId, likesUsr, 0, 0, "", (byte)0, false, (byte)0);
			likelist.add((EngageUser) mem.user);
		}
		return likelist;
	}

	/**
	 * Marks each element offline with code 2 and text "Offline"; elements must be EngageUser or
	 * the cast fails.
	 */
	public static void makeColleaguesOffline(Vector colleagues) {
		for (int i = 0; i < colleagues.size(); i++) {
			MUser user = (EngageUser) colleagues.get(i);
			user.presence = 2;
			user.presenceStr = "Offline";
		}
	}

	/**
	 * Exceptions from the comparator, such as a null name, are printed and swallowed, so the
	 * caller gets no signal that sorting stopped.
	 */
	public static void sortColleaguesByName(Vector colleagues){
		try {
			Collections.sort(colleagues, Cache.getInstance().new NameComparator());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static boolean colleaguesCached = false;

	/**
	 * Orders by name ignoring case through toLowerCase; a null name throws NullPointerException,
	 * which the sort wrapper catches. Being an inner class, it is created through the Cache
	 * instance.
	 */
	class NameComparator implements Comparator{
		public int compare(Object o1, Object o2) {

			EngageUser user1 	= (EngageUser)o1;
			EngageUser user2	= (EngageUser)o2;
			String name1 		= user1.name;
			String name2 		= user2.name;
			return (name1.toLowerCase().compareTo(name2.toLowerCase()));

		}
	}

	/**
	 * Orders by availability. While the signed-in user is offline (presence 2) it compares by name
	 * only. Otherwise codes 3, 4 and 6 rank ahead of other codes, with 3 before 4 before 6, and
	 * equal codes or two codes outside that set compare by name. Examples: Online (3) against Busy
	 * (4) returns -1, Busy against Online returns 1, and Offline (2) against Idle (6) returns 1.
	 */
	class PresenceComparator implements Comparator{
		public int compare(Object o1, Object o2) {

			EngageUser user1 			= (EngageUser)o1;
			EngageUser user2			= (EngageUser)o2;
			byte pres1 					= user1.presence;
			byte pres2 					= user2.presence;
			String name1 				= user1.name;
			String name2 				= user2.name;

			if(Engage.myUser != null && Engage.myUser.id.equalsIgnoreCase(Engage.felixId) && Engage.myUser.presence == 2){
				return name1.toLowerCase().compareTo(name2.toLowerCase());
			}else {

				if(pres1==pres2){   
					/*We have to make compare the 2 String on Name*/
					return(name1.toLowerCase().compareTo(name2.toLowerCase()));
				}
				else if(pres1 != 3 && pres1 != 4 && pres1 != 6)
				{
					if(pres2 != 3 && pres2 != 4 && pres2 != 6)
						return name1.toLowerCase().compareTo(name2.toLowerCase());
					return 1; 
				}
				else if ((pres1 ==4 && pres2 == 3) || (pres1 == 6 && pres2 == 4) || (pres1 == 6 && pres2 == 3)){
					return 1;
				}else{
					return -1;
				}
			}

		}
	}

	/**
	 * Sorts with PresenceComparator; exceptions are printed and swallowed as in
	 * sortColleaguesByName.
	 */
	public static void sortColleaguesByPresence(Vector colleagues){
		try {
			Collections.sort(colleagues, Cache.getInstance().new PresenceComparator());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * listener is a single slot: registering replaces the earlier listener and unregistering sets
	 * it to null.
	 */
	public static void unRegisterGotColleaguesListener() {
		listener = null;
	}

	public static IGotColleaguesListener listener; 

	public static void registerGotColleaguesListener(IGotColleaguesListener obj) {
		listener = obj;
	}

	public static OnFilterTextChange onFilterTextChange;

	/**
	 * Single slot like the colleague listener; removeOnFilterTextChange sets it back to null.
	 */
	public static void setOnFilterTextChange(OnFilterTextChange onFilterTextChangeObj) {
		Cache.onFilterTextChange = onFilterTextChangeObj;
	}

	public static void removeOnFilterTextChange() {
		onFilterTextChange = null;
	}

	/*Teams */

	public static Vector getProjectMembers(Project doc){
		// Returns a new Vector of the members' users in member order, or null for a null project.
		if (doc != null) {
			Vector vect = new Vector();
			for (int i = 0; i < doc.members.size(); i++) {
				vect.add((EngageUser) ((MMember) doc.members.get(i)).user);
			}
			return vect;
		} else {
			return null;
		}
	}

	/**
	 * Removes the feed with the given id from a team's feed lists. The feed is looked up in
	 * Project.masterTeamFeedsList, then FeedsCache, and the method returns with no change when
	 * neither has it. statusType 1 selects primaryTeamfeeds and 2 secondaryTeamfeeds; other values
	 * select a fresh empty list, so nothing is removed at that step.
	 */
	public static void deleteProjectFeed(Project proj, String id) {
		if (proj != null) {

			Feed obj = Project.masterTeamFeedsList.get(id);
			if(obj == null)
				obj= FeedsCache.getInstance().getFeed(id);
			if(obj == null)
				return;

			ArrayList tmpList = new ArrayList();
			if(obj.statusType == 1)
				tmpList = proj.primaryTeamfeeds;
			else if(obj.statusType == 2)
				tmpList = proj.secondaryTeamfeeds;

			for (int i = 0; i < tmpList.size(); i++) {
				Feed fdObj = (Feed) tmpList.get(i);
				if (fdObj.id.equals(id)) {
					tmpList.remove(i);
				}
			}

			// Each of the next four scans returns right after its first removal, so later lists
			// are visited only when earlier ones lacked the feed.
			for (int i = 0; i < proj.mentionTeamfeeds.size(); i++) {
				Feed fdObj = proj.mentionTeamfeeds.get(i);
				if (fdObj.id.equals(id)) {
					proj.mentionTeamfeeds.remove(i);
					return;
				}
			}

			for (int i = 0; i < proj.pinnedTeamFeeds.size(); i++) {
				Feed fdObj = proj.pinnedTeamFeeds.get(i);
				if (fdObj.id.equals(id)) {
					proj.pinnedTeamFeeds.remove(i);
					return;
				}
			}

			for (int i = 0; i < proj.unreadTeamFeeds.size(); i++) {
				Feed fdObj = proj.unreadTeamFeeds.get(i);
				if (fdObj.id.equals(id)) {
					proj.unreadTeamFeeds.remove(i);
					return;
				}
			}	
			for (int i = 0; i < proj.myFeedsTeamfeeds.size(); i++) {
				Feed fdObj = proj.myFeedsTeamfeeds.get(i);
				if (fdObj.id.equals(id)) {
					proj.myFeedsTeamfeeds.remove(i);
					return;
				}
			}	


		}
	}

	/**
	 * Index of the attachment with the given id, or -1 when absent or msgUid is null;
	 * getColleaguePosition below does the same for EngageUser ids.
	 */
	public static int getAttachmnetPosition(ArrayList msgs, String msgUid) {
		if (msgUid != null) {
			for (int i = 0; i < msgs.size(); i++) {
				if (((Attachment) msgs.get(i)).id.equals(msgUid)) {
					return i;
				}
			}
		}
		return -1;
	}

	public static int getColleaguePosition(Vector colleagues ,String colleagueUid) {
		if (colleagueUid != null) {
			for (int i = 0; i < colleagues.size(); i++) {
				if (((EngageUser)colleagues.get(i)).id.equals(colleagueUid)) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Builds a new member Vector and assigns it to proj.members in one step, replacing the old
	 * list, whereas getTeamMembers appends. A null teamMembers leaves proj.members unchanged. new
	 * Vector(1, 100) starts with capacity 1 and grows by 100 elements at a time.
	 */
	public static void storeMembers(ArrayList teamMembers, Project proj) {
		Vector mem = new Vector(1, 100);
		if (teamMembers != null) {
			for (int i = 0; i < teamMembers.size(); i++) {
				String teamMembersUserID = "";
				Map<String, String> memberMap = (Map<String, String>) teamMembers.get(i);

				// The user id is read from key FD and the MMember id from key BI.
				teamMembersUserID = memberMap.get("FD");


				String teamMembersUserName = "";
				Object obj = memberMap.get("BN");

				// The BN value is used only when it is a String; any other type gives an empty
				// name.
				if(obj instanceof String) {
					teamMembersUserName = memberMap.get("BN").trim();
				} else {
					teamMembersUserName = "";
				}

				String teamMembers1st5gUserID = memberMap.get("BI");

				String presenceValue = "";
				String presenceStrig = "";
				int userPersistentPresence = -1;

				presenceValue = (String) ((HashMap) teamMembers.get(i)).get("ZV");
				presenceStrig = (String) ((HashMap) teamMembers.get(i)).get("ZT");
				if ((presenceValue != null) && (presenceValue.trim().length() > 0)) {
					userPersistentPresence = Integer.parseInt(presenceValue);
				}

				MAColleaguesCache.getInstance();
				EngageUser userObj = MAColleaguesCache.getColleague(teamMembersUserID);
				// A cached colleague is reused unchanged; an unknown id gets a new EngageUser with
				// IAmFollowing "N", added through MAColleaguesCache.addColleague.
				if (userObj != null) {
					MMember memeber = new MMember(teamMembers1st5gUserID, userObj, 0, 0, "", (byte)0, false, (byte)0);
					mem.add(memeber);
				} else {
					EngageUser newuser = new EngageUser(teamMembersUserID, teamMembersUserName);
					newuser.IAmFollowing = "N";
					MMember memeber = new MMember(teamMembers1st5gUserID, newuser, 0, 0, "", (byte)0, false, (byte)0);
					mem.add(memeber);


					MAColleaguesCache.getInstance();
					MAColleaguesCache.addColleague(newuser);
				}
			}
			proj.members = mem;
		}
	}

	/**
	 * Request state codes start at -1 and clear() returns them to -1; setResponseFailureFlags
	 * writes 3 after a failed request.
	 */
	public static int colleaguesRequestResponse = -1;
	public static int docsRequestResponse = -1;
	public static int projectsRequestResponse = -1;
	public static int tasksRequestResponse = -1;
	public static int delegatedTaskRequestResponse = -1;

	/**
	 * 3,145,728 bytes is 3 × 1024 × 1024.
	 */
	public static long memAvailable = 3145728L;

	public static Object lock = new Object();
	public static Object colleaguesLock = new Object();
	public static Object pushQLock = new Object();

	/**
	 * Only stages the value in the editor; the caller must commit or apply it, as
	 * updateSelfPresenceStatus does with commit().
	 */
	public void storeMyLastKnownPresence(SharedPreferences.Editor editor, String presenceStr){
		Log.d("Cache", "storeMyLastKnownPresence() :: presence :: "+presenceStr);
		editor.putString("last_known_presence_status", presenceStr);
	}

	/**
	 * Global id-to-post map; addWikis and addWikisProject merge into an existing entry, so one
	 * Post object per id is shared.
	 */
	public static Hashtable<String, Post> masterPostList = new Hashtable<>();
	public static Hashtable masterPostDraftList = new Hashtable();
	public static Hashtable masterPostListProject = new Hashtable();
	
	/**
	 * Inserts at the front without the 10-conversation cap that addChat(MConversation) applies.
	 */
	public void addConversation(MConversation mObj) {
		chatList.insertElementAt(mObj, 0);
	}

	/**
	 * Acts only when fromID is the signed-in user's id, ignoring case, and Engage.myUser exists.
	 * The stored text comes from Utility.getMyPresenceStringFromValue for the numeric presence,
	 * and both "self_presence" and "last_known_presence_status" are written and committed
	 * synchronously.
	 */
	public static void updateSelfPresenceStatus(String fromID, int presence ,String presenceStr, Context context) {
		if(  Engage.felixId.equalsIgnoreCase(fromID) ){
			if(Engage.myUser !=null){
				Engage.myUser.presence = (byte) presence;
				Engage.myUser.presenceStr = Utility.getMyPresenceStringFromValue(Engage.myUser.presence);
				Log.d("Cache", "updateSelfPresenceStatus():: presence "+Engage.myUser.presence +" presenceString "+Engage.myUser.presenceStr);
				SharedPreferences.Editor myPrefsEditor = PulsePreferencesUtility.INSTANCE.get(context).edit();
				myPrefsEditor.putString("self_presence", Engage.myUser.presenceStr);
				getInstance().storeMyLastKnownPresence(myPrefsEditor, Engage.myUser.presenceStr);
				myPrefsEditor.commit();
			}
		}
	}

	public static void setDataAvailable(boolean dataAvailable) {
		Cache.dataAvailable = dataAvailable;
	}

	public static boolean isDataAvailable() {
		return Cache.dataAvailable;
	}

	/**
	 * Resets session state on sign-out: chat, feed, team, colleague, notification, post, idea,
	 * learning and filter state is emptied or replaced, request flags and counters return to their
	 * start values, and Engage.myUser is dropped. A collection cleared in place is also emptied
	 * for any other holder of that reference, whereas one replaced with a new instance leaves an
	 * old reference holding its former contents.
	 */
	public static void clear() {
		Log.d("Cache", "Clear() : BEGIN");
		msgAckTable.clear();
		MATeamsCache mATCache = MATeamsCache.getInstance();
		mATCache.clearCacheData();
		gotIMPushed.clear();
		presenceList.clear();
		donwLoadAttachments.clear();
		messageSettings = 0;
		appList.clear();
		docs.clear();
		prevConvIDForMessageSettings = "";

		DocsCache.getInstance().clearAll();

		isCompleteProjectListFetched = false;
		docsRequestResponse = -1;
		projectsRequestResponse = -1;
		tasksRequestResponse = -1;
		colleaguesRequestResponse = -1;
		delegatedTaskRequestResponse = -1;
		watchedFeedRequestResponse = false;
		refreshFeedsRequestNotSent = false;
		refreshUnreadFeedsRequestNotSent = false;
		unreadMyFeedRequestResponse = false;
		refreshMyFeedsRequestNotSent = false;
		Engage.myUser = null;
		Engage.myWallFeeds.clear();
		AppManager.reset();
		SearchCache.clear();

		FeedsCache.getInstance().clear();


		// Conversation objects stay in chatList; only their message lists are emptied, skipping
		// null entries and lists.
		int modelCount = chatList.size();
		for (int i = 0; i < modelCount; i++) {
			MConversation conversation = (MConversation) chatList.get(i);
			if(conversation != null && conversation.convers != null){
				conversation.convers.clear();
			}
		}
		setDataAvailable(false);
		allUnreadNotifyCount = 0;
		feedUnreadCount = 0;
		dirMsgFeedCount = 0;
		mentionFeedCount = 0;
		primaryUnreadFeedCount = 0;
		secondaryUnreadFeedCount=0;
		attachmentDrawable.clear();
		whatsnewFeedRequestResponse = false;
		whatsnewChatRequestResponse = false;
		whatsnewChatMessages.clear();
		pushMsgIdTable.clear();
		pushAckMsgIdTable.clear(); 
		isWhatsNewRequestSent = false;
		wallFeedRequestResponse = false;
		mentionFeedRequestResponse = false;
		unreadMentionFeedRequestResponse = false;
		likeList.clear();
		emailDomainID = "";
		notificationsList = new ArrayList<>();
		dirMsgNotificationsList = new ArrayList<>();
		FeedsCache.screenTimeMap = new HashMap<>();
		sectionMenuList3 = null;
		posts.clear();
		wikis.clear();
		colleaguesCached	= false;

		MAColleaguesCache mACache = MAColleaguesCache.getInstance();
		mACache.clearColleaguesCacheData();
		inboxRequestResponse = -1;
		customStatusOptions = new Vector();
		// rootCompanyInfo keeps its identity; only its subpages are emptied.
		rootCompanyInfo.subpages.clear();
		fromSocketError = false;

		urgentWatchedFeedRequestResponse = false;
		importantWatchedFeedRequestResponse = false;
		followWatchedFeedRequestResponse = false;
		rememberWatchedFeedRequestResponse = false;
		allWatchedFeedRequestResponse = false;
		unreadSecondaryFeedRequestResponse = false;
		secondaryFeedRequestResponse = false;

		updateUrl = "";
		isUpdateAvailable = false;
		lastupdatedRequestTime = 0;
		tempPagePostHashMap.clear();
		tempCommentList.clear();
		masterCompanyInfo.clear();
		exitFromApp = false;
		getNotifRequestSent = false;
		unsubOverSocketSent = false;
		unsubRequestType = -1;
		fromScreen = -1;
		tempTaskMileStoneList = new ArrayList<>();
		specialNotificationsList = new ArrayList<>();
		deletedSpecialNotificationsList = new ArrayList<>();
		// A new, empty userMentionTags makes the mention checks in the member parsers treat each
		// name as unseen again.
		userMentionTags = new Hashtable();
		tempProjectID = "";
		lastUploadFolderId = "0";
		masterIdeaList = new HashMap<>();
		allIdeasList = new MModelVector();
		masterIdeaCampaignList = new HashMap<>();
		ideaCampaignList = new MModelVector();
		searchIdeaCampaignList = new MModelVector();
		selectedIdeaCampaigns = new HashMap<>();
		shourtcutUrlMap = new HashMap<>();
		isIdeaCampaignListFetched = false;
		SELECTED_ATTACHMENT_COUNT = 0;
		loginRequestSend = -1;
		isPasscodeScreenShown = false;
		deviceDisableStatus = "";
		tempProjectName = "";
		albumsSorted.clear();
		albums.clear();
		tempAccessModelHistory.clear();
		tempDocRoles.clear();
		masterPostList.clear();
		wikisViewerList.clear();
		masterPostListProject.clear();

		quizPlayerList.clear();

		isProjectMentionRefreshFeedsRequestsent = false;
		isProjectPrimaryiRefreshFeedsRequestsent = false;
		isProjectSecondRefreshFeedsRequestsent = false;
		isProjectPinnedRefreshFeedsRequestsent = false;

		convertedUrl.clear();
		gifUrl.clear();
		nextIndex = "";
		ideaCampaignListLite = new MModelVector();
		reminderArrayList = new ArrayList<>();
		masterNotification.clear();
		allNotificationsList.clear();
		BaseActivity.selectedModel = null;

		selectedFilterTeam.clear();
		tempTeamModule.clear();
		ToDosCache.shareUser.clear();
		ToDosCache.init(); // the signed-out user's to-dos and fetch flags
		Project.masterTeamFeedsList.clear(); // the signed-out user's team feeds
		isDirectMessageReqSend = false;
		lastVisibleFeedTab=FeedsList.class;
		tempComment = null;
		officeLocationLists = new ArrayList<>();
		searchOfficeLocationLists =  new ArrayList<>();
		officeLocationMaster = new Hashtable<>();
		selectedLocation.clear();
		officeLocationMasterLite = new Hashtable<>();
		officeLocationListsLite = new ArrayList<>();
		searchOfficeLocationListsLite =  new ArrayList<>();
		associateOfficeLocationLists = new ArrayList<>();
		allQuestionsFeedRequestResponse = false;
		answeredQuestionsFeedRequestResponse = false;
		unansweredQuestionsFeedRequestResponse = false;
		pinnedQuestionsFeedRequestResponse = false;
		skillsList.clear();
		hashtagList.clear();
		categoryProjectlistItems = new ArrayList<>();
		masterProjectCategorylist = new HashMap<>();
		categoryGrouplistItems = new ArrayList<>();
		masterGroupCategorylist = new HashMap<>();
		categoryDepartmentlistItems = new ArrayList<>();
		masterDepartmentCategorylist = new HashMap<>();
		masterCategoriesPostFilter = new HashMap<>();
		categoriesPostFilter = new ArrayList<>();
		selectedProjectCategoryID = "0";
		selectedGroupCategoryID = "0";
		selectedDepartmentCategoryID = "0";
		searchHashtagList = new ArrayList<>();
		userLeaderBoardList = new ArrayList<>();
		teamLeaderBoardList= new ArrayList<>();
		customEventSettings.clear();
		selectedPostCategoryID = "0";
		isImplicitLoginRequest = false;
		selectedLocations = new ArrayList<>();
		forceLoadFeeds = false;
		jointReqTeamList = new HashMap<>();
		coreValueList.clear();
		selectedCoreValues = new ArrayList<>();
		allNotes = new ArrayList<>();
		myNotes = new ArrayList<>();
		pinnedNotes = new ArrayList<>();
		sharedNotes = new ArrayList<>();
		masterNotes =new HashMap<>();
		isNotePinUnpinPerformed = false;
		ConfigurationCache.clear();
		BaseActivity.selectedModelName = null;
		recognitionFeedRequestResponse = false;
		mediaGalleryMasterList = new HashMap<>();
		mainMediaGalleryItems = new ArrayList<>();
		projectMediaGalleryItems = new ArrayList<>();
		tempMediaGalleryItems =  new ArrayList<>();
		teamMediaFilter = "";
		teamMediaSortBy = 0;
		mediaGalleryForceRefresh = false;

		draftPost = new ArrayList<>();
		schedulePost = new ArrayList<>();


		masterStory.clear();
		allTrackerList = new ArrayList<>();
		pinnedTrackerList = new ArrayList<>();
		projectTrackerList = new ArrayList<>();
		masterTracker.clear();
		suggestionStatus.clear();
		recentStatus.clear();
		clearAfters = new ArrayList<>();
		clearAftersMaster.clear();
		primaryConfigItems.clear();
		secondaryConfigItems.clear();
		myLearningList = new ArrayList<>();
		learnMasterMap = new HashMap<>();
		selectedSkillLearnList=new ArrayList<>();
		courseCategoriesHashMap.clear();
		learnSectionMasterMap.clear();
		recommandedCourse.clear();
		otherCourse.clear();
		teamLearningList = new ArrayList<>();
		tempReviewsList = new ArrayList<>();
		tempCourseQuestionList.clear();
		otherLearnSectionMasterMap.clear();
		questionMaster.clear();
		courseCategoriesMaster.clear();
		courseOngoingUsersList.clear();
		courseCompletedUsersList.clear();
		selectedHashTagCategories.clear();
		tempSelectedHashTagCategories.clear();
		searchHashTags = new ArrayList<>();
		selectedHashTagsForCompose.clear();
		hashTagCatList.clear();
		alertPostID = "";
		currentAlertPostDetails.clear();
		hashTagsMasterWithName.clear();
		alertAcknowledgedList.clear();
		alertNonAcknowledgedList.clear();
		acknowledgedModeList.clear();
		nonAckCount = 0;

		isRecentWikiParse = false;
		isPinnedWikiParse = false;
		isDraftWikiParse = false;
		isMyWikiParse = false;
		isAllWikiParse = false;

		isDraftPostParse = false;
		isSchedulePostParse =false;

		upvoteList.clear();
		downvoteList.clear();
		libraryModelList.clear();
		allMySubmission = new ArrayList<>();
		filterCategoryModelArrayList.clear();
		selectedFilterHashMap.clear();
		teamSelectedFilterHashMap.clear();
		teamFilterCategoryModelArrayList.clear();
		certificateModelArrayList.clear();
		profileCertificateModelArrayList.clear();
		selectedCertificateFilter = "all";
		dmMemberList.clear();
		isCertificateRefresh = false;
		selectedPostCategory.clear();
		postCategoryModelArraylist.clear();

		isCurriculumRatingShown = false;
		Log.d("Cache", "Clear() : END");
	}

	/**
	 * Entries are matched by emailId ignoring case, and only the first match is removed; null
	 * entries are skipped.
	 */
	public static void removeColleagueFromList(Vector colleagueList,String colleagueUid) {
		for (int i = 0; i < colleagueList.size(); i++) {
			if(colleagueList.get(i) !=null &&	((EngageUser)colleagueList.get(i)).emailId.equalsIgnoreCase(colleagueUid)) {
				colleagueList.remove(i);
				return;
			}
		}
	}

	/**
	 * Returns the first non-null colleague whose non-null emailId equals emailID ignoring case, or
	 * null.
	 */
	public static EngageUser getColleagueFromEmailID(Vector colleagueList, String emailID) {
		for (int i = 0; i < colleagueList.size(); i++) {
			if(colleagueList.get(i) !=null && ((EngageUser)colleagueList.get(i)).emailId != null && ((EngageUser)colleagueList.get(i)).emailId.equalsIgnoreCase(emailID)) {
				return ((EngageUser)colleagueList.get(i));
			}
		}
		return null;
	}

	/**
	 * Exact, case-sensitive comparison with the stored mention name; the parsers in this class
	 * store it with a leading "@", so a match against those users needs the "@" form.
	 */
	public static String getUserIdFromMentionName(String mentionName, Vector colleagueList) {
		for (int i = 0; i < colleagueList.size(); i++) {
			if(colleagueList.get(i) != null && ((EngageUser)colleagueList.get(i)).userMentionName != null && ((EngageUser)colleagueList.get(i)).userMentionName.equals(mentionName)) {
				return ((EngageUser)colleagueList.get(i)).id;
			}
		}
		return null;
	}

	/**
	 * Scans MAColleaguesCache.allColleagues for the user whose conversationId equals cid, skipping
	 * null entries and null ids.
	 */
	public static EngageUser getUserFromConvID(String cid) {
		for (int i = 0; i < MAColleaguesCache.getInstance().allColleagues.size(); i++) {
			EngageUser conv = (EngageUser) MAColleaguesCache.getInstance().allColleagues.get(i);
			if (conv != null && conv.conversationId != null && conv.conversationId.equals(cid)) {
				return conv;
			}
		}
		return null;
	}

	/**
	 * Removes only the first conversation with the given id.
	 */
	public static void removeChat(String id) {
		for (int i = 0; i < chatList.size(); i++) {
			MConversation conversation = (MConversation) chatList.get(i);
			if (conversation.id.equals(id)) {
				chatList.remove(i);
				return;
			}
		}
	}

	/**
	 * Resolves each member id through MAColleaguesCache, falling back to Engage.myUser for the
	 * signed-in user's id, and adds one MMember per id with the array index as member id. If an id
	 * cannot be resolved it returns null at once, though members added before that stay on conv. A
	 * null convMembers returns conv unchanged.
	 */
	public static MConversation addChatMembers(MConversation conv, String[] convMembers) {
		if(convMembers != null){
			int engageSelfFoundCount = 0;
			EngageUser user = null;
			for (int i = 0; i < convMembers.length; i++) {
				MAColleaguesCache.getInstance();
				user = MAColleaguesCache.getColleague(convMembers[i]);
				if (user == null && convMembers[i]!=null && convMembers[i].equals(Engage.felixId))
					user = Engage.myUser;
				if(user == null)
					return null;
				// For other users the conversation id is recorded on the user, and a conversation
				// still named "chat" takes that user's name, so a two-person chat is named after
				// the other member.
				if(!user.id.equalsIgnoreCase(Engage.felixId)){
					user.conversationId = conv.id;
					if(conv.name.equalsIgnoreCase("chat"))
						conv.name = user.name;
				}else{
					engageSelfFoundCount++;
				}
				conv.addMember(new MMember("" + i, user, 0, 0, "", (byte)0, false, (byte)0));
			}
			// Two self entries mean a chat with oneself; user is then the last resolved member,
			// the signed-in user, who gets the conversation id. Example: members [me, me] give a
			// count of 2.
			if(engageSelfFoundCount==2 && user!=null) {
				user.conversationId = conv.id;
			}
		}
		return conv;
	}

	/**
	 * Builds a conversation with the placeholder name "chat", fills its members, marks it
	 * isDataStale and puts it at the front of chatList; when a member cannot be resolved it
	 * returns null and adds nothing.
	 */
	public MConversation addChat(String id, String[] convMembers) {         
		MConversation conv = addChatMembers(new MConversation(id, "chat", 0), convMembers);
		if(conv != null){
			conv.isDataStale = true;
			addChat(conv);
		}
		return conv;
	}

	/**
	 * Same as the overload above for an existing conversation object, without marking it stale.
	 */
	public MConversation addChat(MConversation conv, String[] convMembers) {         
		MConversation memberConv = addChatMembers(conv, convMembers);
		if(memberConv != null){
			addChat(memberConv);
		}
		return memberConv;
	}

	/**
	 * No duplicate test: adding a conversation whose id is already listed keeps both, and
	 * getConversation returns the newer, front entry.
	 */
	public void addChat(MConversation conv) {
		// Keep at most 10 conversations, newest first
		if(chatList.size() >= 10)
			chatList.remove(chatList.size() - 1);
		chatList.insertElementAt(conv, 0);
	}

	public static boolean isWhatsNewRequestSent = false;

	/**
	 * Drops the gallery entry keyed by item.id and removes the item from the recently accessed
	 * media list held by RecentCache.
	 */
	public static void removeMediaGallaryItem(@NotNull MediaGalleryItem item) {
		Cache.mediaGalleryMasterList.remove(item);
		Cache.mediaGalleryMasterList.remove(item.id);
		RecentCache.INSTANCE.getRecentlyAccessedMedia().remove(item);
	}

	/**
	 * Adds a batch of messages from a response map to a cached conversation: the conversation id
	 * comes from key OI and the messages from CHAT_MESSAGE_LIST inside data. An unknown
	 * conversation or a null list changes nothing. With shouldUpdateMessageTime set, the batch is
	 * prepended as one block in its own order; otherwise each message goes through addMessage.
	 */
	public static void addMessagesToConversation(HashMap map, boolean shouldUpdateMessageTime) {
		String conversationId = (String) map.get("OI");
		HashMap conversationHashMap = (HashMap) map.get("data");
		ArrayList list = (ArrayList) conversationHashMap.get("CHAT_MESSAGE_LIST");

		ArrayList oldMesgList=new ArrayList();
		MConversation conversation = getConversation(conversationId);
		if(conversation !=null){
			if(list!=null){
				for (int j = 0; j < list.size(); j++) {
					EngageMMessage msg = (EngageMMessage) list.get(j);
					if(shouldUpdateMessageTime){
						oldMesgList.add(msg);
					}else
						conversation.addMessage(msg);
				}
			}
			// Example: convers [m5, m6] and batch [m3, m4] give [m3, m4, m5, m6].
			if(shouldUpdateMessageTime){
				conversation.convers.addAll(0,oldMesgList);		
			}	
		}
	}

	/**
	 * Turns a pushed chat payload into an EngageMMessage, attaches it to its conversation and
	 * updates the unread and what's-new lists. Subtypes UFO and COF build a message from userId,
	 * UFO adding a file; USC, UUP, VEG and huddle payloads return null, USC first asking the live
	 * base activity to log out; other subtypes also end with null. Payloads without a subtype
	 * build a plain message. pushMsgIdTable keeps the first object per message id, and repeats are
	 * merged into it.
	 */
	public EngageMMessage addPushedMessageToConversation(HashMap map, Context context) {
		String conversationId = (String) map.get("to");
		String fromId = (String) map.get("from");
		boolean hasSubType = map.containsKey("msgSubType");
		String defaultPlatform = "-1";
		EngageMMessage message = null;
		if(hasSubType) {
			if(!((String) map.get("msgSubType")).equalsIgnoreCase("UFO") && !((String) map.get("msgSubType")).equalsIgnoreCase("COF")) {
				if(((String) map.get("msgSubType")).equalsIgnoreCase("USC") || ((String) map.get("msgSubType")).equalsIgnoreCase("UUP") || ((String) map.get("type")).equalsIgnoreCase("huddle") || ((String) map.get("msgSubType")).equalsIgnoreCase("VEG")) {
					if(((String) map.get("msgSubType")).equalsIgnoreCase("USC")) {
						SoftReference baseInstance = BaseActivity.baseIntsance;
						// BaseActivity.baseIntsance is a SoftReference, so the activity may
						// already be collected; the get() null test covers that, and the call is
						// wrapped so a logout failure is printed instead of stopping push
						// handling.
						if(baseInstance != null && baseInstance.get() != null) {
							try {
								BaseActivity.baseIntsance.get().logoutOnDeviceDisabled();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					return null;
				}
			} else {
				fromId = (String) map.get("userId");
				message = new EngageMMessage(fromId, (String) map.get("msgID"), ((String) map.get("body")).getBytes(), (byte) 1, Byte.parseByte("-1"), System.currentTimeMillis(), (String) map.get("userName"));
				if(((String) map.get("msgSubType")).equalsIgnoreCase("UFO")) {
					message.type = 16;
					message.mLink = (String) map.get("mlink");
					String attachmentId = (String) map.get("attachmentId");
					String previewUrl = (String) map.get("preview_medium");
					String fileSize = (String) map.get("size");
					String contentType = (String) map.get("contentType");
					String downloadUrl = (String) map.get("download_url");
					String attachmentName = (String) map.get("attachmentName");
					// The file is reused from DocsCache.masterDocsList by attachment id when
					// present; otherwise a new MFile is built from the payload and registered
					// there, so later pushes of the same attachment share it.
					MFile file = (MFile) DocsCache.masterDocsList.get(attachmentId);
					if(file == null) {
						file = new MFile(attachmentId, "" + attachmentName, "", downloadUrl, previewUrl, "" + message.dateTime, fileSize, "", "" + message.sender, "", "", contentType, message.fromUserName, "", "", "", "", "N", "N", "N", "", "");
						if(map.containsKey("videoURLMobile")) {
							String videoUrl = "" + (String) map.get("videoURLMobile");
							// "" + value turns a missing URL into "null", which this test rejects
							// along with the empty string.
							if(videoUrl.length() != 0 && !videoUrl.equalsIgnoreCase("null"))
								file.videoMobileURL = videoUrl;
						}
						DocsCache.masterDocsList.put(file.id, file);
					}
					message.mfile = file;
					message.data = file.name.getBytes();
					// Content types starting with image or video get bubble type 1 and all others
					// 2; for example "application/pdf" gives 2.
					if(!message.mfile.contentType.startsWith("image") && !message.mfile.contentType.startsWith("video"))
						message.bubbleUIFileType = 2;
					else
						message.bubbleUIFileType = 1;
				}
			}
		} else {
			// A missing platform defaults to "-1"; Byte.parseByte throws NumberFormatException for
			// non-numeric text or values outside -128 to 127.
			String platform = map.get("platform") != null ? (String) map.get("platform") : defaultPlatform;
			message = new EngageMMessage(fromId, (String) map.get("msgID"), ((String) map.get("body")).getBytes(), (byte) 0, Byte.parseByte(platform), System.currentTimeMillis(), (String) map.get("userName"));
		}
		MConversation conversation = getConversation(conversationId);
		if(message == null)
			return message;
		// First sighting of this message id: it is remembered before the conversation is found or
		// created.
		if(!pushMsgIdTable.containsKey(message.id)) {
			pushMsgIdTable.put(message.id, message);
			Log.d("Cache", "addPushedMessageToConversation :: conv :: " + conversation);
			// Lookup order when chatList lacks the id: a team with that id from MATeamsCache; for
			// type groupchat, a new group conversation named "Unknown" plus a team details
			// request; a direct chat with the colleague whose conversationId matches; and finally
			// a placeholder user from the payload, with presence 1 and empty text, put into
			// MAColleaguesCache.master, followed by a colleague details request and a new chat.
			if(conversation == null) {
				MATeamsCache.getInstance();
				conversation = MATeamsCache.getProject(conversationId);
				Log.d("Cache", "addPushedMessageToConversation :: project :: " + conversation);
				if(conversation != null) {
					addChat(conversation);
				} else {
					String type = (String) map.get("type");
					Log.d("Cache", "addPushedMessageToConversation :: type :: " + type);
					if(type.equalsIgnoreCase("groupchat")) {
						conversation = new MConversation(conversationId, "Unknown", 0);
						conversation.isGroup = true;
						addChat(conversation);
						Utility.sendTeamDetailsRequest(conversation, context);
					} else {
						EngageUser convUser = getUserFromConvID(conversationId);
						Log.d("Cache", "addPushedMessageToConversation :: user :: " + convUser);
						if(convUser != null) {
							Log.d("Cache", "addPushedMessageToConversation :: ----1 ");
							conversation = addChat(conversationId, new String[]{Engage.felixId, convUser.id});
							Log.d("Cache", "addPushedMessageToConversation :: from me conv :: " + conversation);
						} else {
							Log.d("Cache", "addPushedMessageToConversation :: ----2 ");
							EngageUser user = new EngageUser(fromId, ((String) map.get("userName")).trim());
							user.conversationId = conversationId;
							user.presence = 1;
							user.presenceStr = "";
							MAColleaguesCache.getInstance();
							MAColleaguesCache.master.put(user.id, user);
							Utility.sendColleagueDetailsRequest(user);
							getInstance().addChat(conversationId, new String[]{Engage.felixId, user.id});
							conversation = getConversation(conversationId);
							Log.d("Cache", "addPushedMessageToConversation :: from other colleague conv :: " + conversation);
						}
					}
				}
			}
			if(conversation != null) {
				conversation.addMessage(message);
				// A conversation that is not open is recorded in gotIMPushed once, thanks to the
				// isMsgPushedUnread test.
				if(!conversation.isOpen && !isMsgPushedUnread(conversation.id))
					addConvToPushNotif(conversation.id);
				// whatsnewChatMessages holds one latest message per conversation: an existing
				// entry for the conversation is replaced at its position, otherwise the message is
				// appended.
				if(getWhatsnewChatMessages(((MModel) message.conv).id) != null)
					setWhatsnewChatMessage(message);
				else
					whatsnewChatMessages.add(message);
			}
			return message;
		}
		// A repeat of a known id is merged into the first stored object, and that object, not the
		// new one, is returned and placed in the what's-new list.
		EngageMMessage existingMessage = (EngageMMessage) pushMsgIdTable.get(message.id);
		existingMessage.merge(message);
		if(getWhatsnewChatMessages(((MModel) existingMessage.conv).id) != null)
			setWhatsnewChatMessage(existingMessage);
		else
			whatsnewChatMessages.add(existingMessage);
		return existingMessage;
	}

	public static void setHandlerListener(IUIHandlerListener handlerListener) {
		Cache.handlerListener = handlerListener;
	}

	public static IUIHandlerListener getHandlerListener() {
		return handlerListener;
	}

	/**
	 * Returns the first what's-new message whose conversation id equals conversationId, or null.
	 */
	public static EngageMMessage getWhatsnewChatMessages(String conversationId) {
		int size = whatsnewChatMessages.size();
		for(int j = 0 ;j<size;j++){
			EngageMMessage msg = (EngageMMessage)whatsnewChatMessages.get(j);
			if(((MModel)msg.conv).id.equals(conversationId)){
				return (EngageMMessage)whatsnewChatMessages.get(j);
			}
		}
		return null;
	}

	/**
	 * Removes the conversation's what's-new entry and returns its former index, or -1 when there
	 * is none.
	 */
	public static int removeWhatsNewChatFromConvID(String conversationId) {
		int size = whatsnewChatMessages.size();
		for(int j = 0; j < size; j++){
			EngageMMessage msg = (EngageMMessage) whatsnewChatMessages.get(j);
			if(((MModel) msg.conv).id.equals(conversationId)){
				whatsnewChatMessages.remove(j);
				return j;
			}
		}
		return -1;
	}

	/**
	 * Replaces the conversation's entry at the same index. When the conversation has no entry
	 * nothing is added, so callers append in that case, as addPushedMessageToConversation does.
	 * Example: [A for c1, B for c2] with a new c2 message removes index 1 and inserts the message
	 * there.
	 */
	public static void setWhatsnewChatMessage(EngageMMessage message) {
		int position = removeWhatsNewChatFromConvID(((MModel) message.conv).id);
		if(position != -1)
			whatsnewChatMessages.add(position, message);
	}

	/**
	 * Orders messages oldest first by dateTime.
	 */
	public class ChatMessageTimeComparer implements Comparator{
		public int compare(Object o1, Object o2) {

			MMessage obj1 = (MMessage)o1;
			MMessage obj2 = (MMessage)o2;
			long time1 = obj1.dateTime;
			long time2 = obj2.dateTime;

			if (time1==time2) {
				return 0;
			} 
			else if (time1 <time2) {
				return -1;
			} else {
				return 1;
			}
		}
	}

	/**
	 * Orders conversations newest first by updatedTime parsed as a long; a null or non-numeric
	 * value throws NumberFormatException.
	 */
	public class ConvTimeComparer implements Comparator{
		public int compare(Object o1, Object o2) {

			MConversation obj1 = (MConversation)o1;
			MConversation obj2 = (MConversation)o2;
			long time1 = Long.parseLong(obj1.updatedTime);
			long time2 = Long.parseLong(obj2.updatedTime);

			if (time1==time2) {
				return 0;
			} else if (time1 > time2) {
				return -1;
			} else {
				return 1;
			}
		}
	}

	/**
	 * Orders models newest first by getTimeOfLastActivity.
	 */
	public class TimeComparer implements Comparator{
		public int compare(Object o1, Object o2) {

			MModel obj1 = (MModel)o1;
			MModel obj2 = (MModel)o2;
			long time1 = obj1.getTimeOfLastActivity();
			long time2 = obj2.getTimeOfLastActivity();

			if (time1==time2) {
				return 0;
			} else if (time1 > time2) {
				return -1;
			} else {
				return 1;
			}
		}
	}

	/**
	 * Builds the two presence choices only while the list is empty: Online at index 0 and Busy at
	 * 1. Presence 4 checks Busy; any other code, including 2, checks Online, and
	 * currentPresencePosition records the index. A later call with another presence leaves the
	 * list as it is, so the first call decides. Example: presence 3 checks index 0.
	 */
	public static void initPresenceList(int presence) {
		if (presenceList.size() == 0) {
			{
				Presence pObj = new Presence("Online");
				presenceList.add(pObj);
			}

			{
				Presence pObj = new Presence("Busy");
				presenceList.add(pObj);
			}
			if(presence == 4) {
				presence = 1;
				((Presence) presenceList.get(presence)).checked = true;
                currentPresencePosition=presence;
			}
			else {
				presence = 0;
				((Presence) presenceList.get(presence)).checked = true;
                currentPresencePosition=presence;
			}
		}
	}

	/**
	 * The first unseen direct message decides the result: 1 when its subCategory is "H", 2
	 * otherwise, and 0 when none is unseen. Example: an unseen non-H item ahead of an unseen H
	 * item returns 2.
	 */
	public static int isDirectFeedPushedUnread() {
		int sizeList = FeedsCache.directMessagesList.size();
		for(int i=0;i<sizeList;i++){
			Feed fm = (Feed)FeedsCache.directMessagesList.get(i);
			if(fm.isUnseen && fm.subCategory !=null && fm.subCategory.equals("H")){
				return 1;
			}
			if(fm.isUnseen)
				return 2;
		}
		return 0;
	}

	/**
	 * Applies a presence update map with from, status and show to the matching colleague in
	 * myCollList. show must be numeric, as parseInt throws otherwise, and a status of the literal
	 * "null" is replaced with the text derived from the code. Offline (2) or idle (6) updates
	 * about the signed-in user are skipped for both the list and the stored self presence; other
	 * self updates are persisted through updateSelfPresenceStatus.
	 */
	public static void setColleaguePresence(Vector myCollList, HashMap userObj, Context context) {
		int presence = 2;
		String fromID = (String) userObj.get("from");
		int position = getColleaguePosition(myCollList, fromID);
		String presenceStr =(String) userObj.get("status");
		presence = Integer.parseInt((String) userObj.get("show"));

		if(presenceStr != null && presenceStr.equalsIgnoreCase("null"))
			presenceStr = Utility.getPresenceStringFromValue(presence);
		if(fromID.equalsIgnoreCase(Engage.felixId) && (presence ==2 || presence == 6)){
			position  = -1;
		}
		if (position != -1) {
			((EngageUser)myCollList.get(position)).setPresenceString(presenceStr);
			((EngageUser) myCollList.get(position)).setPresence((byte)presence);
		}
		if(Engage.myUser != null && Engage.myUser.id.equalsIgnoreCase(fromID)){	
			if( presence != 2 && presence != 6)
				updateSelfPresenceStatus(fromID, presence ,presenceStr, context);
		}
	}

	/**
	 * Single listener slot; registering replaces the previous project listener. The conversation
	 * details, typing timeout and conversations slots below follow the same replace-or-null
	 * pattern.
	 */
	public static void registerGotProjectListener(IGotProjectsList projectListener) {
		Cache.projectListener = projectListener;
	}

	public static IGotProjectsList projectListener;

	public static void unRegisterGotProjectListener() {
		projectListener = null;
	}

	public static void unregisterGotConversationDetailsListener() {
		Cache.gotConvDetailsListener =null;
	}

	public static void registerGotConversationDetailsListener(IGotConversationDetailsListener obj) {
		Cache.gotConvDetailsListener = obj;
	}

	public static IGotConversationDetailsListener gotConvDetailsListener;

	public static void removeTypingTimeoutListener() {
		Cache.typingTimeoutListener=null;
	}

	public static void setTypingTimeoutListener(ITypingTimeoutListener typingTimeoutListener) {
		Cache.typingTimeoutListener = typingTimeoutListener;
	}

	public static ITypingTimeoutListener typingTimeoutListener;

	public static void registerGotConversationsListener(IGotConversationsListener obj) {
		Cache.conversationsListener = obj;
	}

	public static void unregisterGotConversationsListener() {
		Cache.conversationsListener = null;
	}

	public static void setIMsgAckNotifier(IMsgAckUpdateNotifier iMsgAckNotifier) {
		Cache.iMsgAckNotifier = iMsgAckNotifier;
	}

	public static IGotConversationsListener conversationsListener;
	public static IUpdateFeedCountListener notifier;
	public static IMsgAckUpdateNotifier iMsgAckNotifier;
	public static IMSettingsPushNotifier imSettingNotifier;
	public static IPushQueueSizeNotifier queueNotifier;
	public static IGCMCallbackListener gcmCallbackListener;
	public static IGotFeedsList feedsListner;
	public static boolean fromSocketError = false;
	public static boolean isUnreadNotificationCount = false;
	public static boolean isImportantDates = false;
	public static boolean isUnreadConv = false;
	public static int inboxRequestResponse =-1;
	public static int unreadInboxRequestResponse = -1;
	public static boolean isDirectMessageNotificationAvailable = false;


	/**
	 * Operation 14 marks the colleague request and sets colleaguesCached without any listener
	 * call; 31 and 55 fail the docs request; 24 fails both docs and projects, notifying each
	 * listener when one is registered. Other ids change nothing.
	 */
	public static void setResponseFailureFlags(int operationId) {
		// Mark the failed request as errored (3) and notify the waiting listeners
		if (operationId == 14) {
			colleaguesRequestResponse = 3;
			Cache.colleaguesCached = true;
		} else if (operationId == 31 || operationId == 55) {
			docsRequestResponse = 3;
			if (Cache.docsListener != null) {
				Cache.docsListener.gotDocsList(docsRequestResponse);
			}
		} else if (operationId == 24) {
			docsRequestResponse = 3;
			if (Cache.docsListener != null) {
				Cache.docsListener.gotDocsList(docsRequestResponse);
			}
			projectsRequestResponse = 3;
			if (Cache.projectListener != null) {
				Cache.projectListener.gotProjectList(projectsRequestResponse);
			}
		}
	}

	/**
	 * Badge counters; clear() sets these five and mentionFeedCount back to 0.
	 */
	public static int feedUnreadCount = 0;
	public static int dirMsgFeedCount = 0;
	public static int primaryUnreadFeedCount =0;
	public static int allUnreadNotifyCount = 0;
	public static int secondaryUnreadFeedCount=0;
	public static boolean whatsnewFeedRequestResponse = false;
	public static boolean whatsnewChatRequestResponse = false;
	/**
	 * Latest pushed message per conversation, maintained by addPushedMessageToConversation and
	 * setWhatsnewChatMessage.
	 */
	public static ArrayList whatsnewChatMessages = new ArrayList();
	public static boolean watchedFeedRequestResponse = false;
	public static boolean urgentWatchedFeedRequestResponse = false;
	public static boolean importantWatchedFeedRequestResponse = false;
	public static boolean followWatchedFeedRequestResponse = false;
	public static boolean allQuestionsFeedRequestResponse = false;
	public static boolean answeredQuestionsFeedRequestResponse = false;
	public static boolean unansweredQuestionsFeedRequestResponse = false;
	public static boolean pinnedQuestionsFeedRequestResponse = false;
	public static boolean rememberWatchedFeedRequestResponse = false;
	public static boolean allWatchedFeedRequestResponse = false;
	public static boolean secondaryFeedRequestResponse = false;
	public static boolean unreadSecondaryFeedRequestResponse = false;
	public static boolean wallFeedRequestResponse = false;
	public static boolean mentionFeedRequestResponse = false;
	public static boolean unreadMentionFeedRequestResponse = false;
	public static boolean refreshFeedsRequestNotSent = false;
	public static boolean unreadMyFeedRequestResponse = false;
	public static boolean refreshMyFeedsRequestNotSent = false;
	public static boolean isPushSubscribedSuccessfully = false;
	public static Vector customStatusOptions = new Vector();

	public static boolean refreshUnreadFeedsRequestNotSent = false;
	/**
	 * Message id to the first pushed EngageMMessage with that id, used to detect repeated pushes;
	 * clear() empties it.
	 */
	public static HashMap pushMsgIdTable = new HashMap();	
	public static HashMap pushAckMsgIdTable = new HashMap();
	public static boolean isHTTPFallback =false;
	public static String emailDomainID = null;

	public static boolean isAwardCategoryListFetched=false;
	public static boolean teamawardFeedListRequestResponse = false;
	public static boolean colleagueawardFeedListRequestResponse = false;


	public static boolean minValueSetbyObserver=false;

	public static ArrayList notificationsList = new ArrayList();
	public static ArrayList allNotificationsList = new ArrayList<>();
	public static HashMap masterNotification = new HashMap();
	public static ArrayList specialNotificationsList = new ArrayList();
	public static ArrayList deletedSpecialNotificationsList = new ArrayList();

	public static ArrayList dirMsgNotificationsList = new ArrayList();
	public static boolean isNotificationReqSend;
	public static String notifSoundPath;

	public static HashMap selectionMap;

	public static Hashtable collectionOfNotificationTags = new Hashtable(); 

	public static ArrayList sectionMenuList3 = new ArrayList();

	public static boolean isLoginReqSend = false;

	/**
	 * Merges into masterNotification by id, or stores the notification when new. It joins
	 * allNotificationsList unless its id is in deletedSpecialNotificationsList or an equal one is
	 * already listed, so a deleted special notification is not listed again when it arrives once
	 * more.
	 */
	public static void addNotification(EngageNotification notification) {
		if(masterNotification != null && !masterNotification.isEmpty() && masterNotification.containsKey(notification.id)) {
			((EngageNotification) masterNotification.get(notification.id)).merge(notification);
		} else {
			masterNotification.put(notification.id, notification);
		}
		if((deletedSpecialNotificationsList == null || deletedSpecialNotificationsList.size() <= 0 || !deletedSpecialNotificationsList.contains(notification.id)) && !allNotificationsList.contains(notification)) {
			allNotificationsList.add(notification);
		}
	}

	/**
	 * Appends unless an equal notification is present; the overload below instead prepends to the
	 * list it is given.
	 */
	public void addEngageNotification(EngageNotification notification) {
		if(!notificationsList.contains(notification))
			notificationsList.add(notification);
	}

	public void addEngageNotification(EngageNotification notification, ArrayList notifications) {
		if(!notifications.contains(notification))
			notifications.add(0, notification);
	}

	public void addEngageDirectMsgNotification(EngageNotification notification) {
		if(!dirMsgNotificationsList.contains(notification))
			dirMsgNotificationsList.add(notification);
	}

	/**
	 * Inserts at index 0 when no equal notification is present.
	 */
	public void addEngageDirectMsgNotification(EngageNotification notification, int position) {
		if(!dirMsgNotificationsList.contains(notification))
			dirMsgNotificationsList.add(0, notification);
	}

	public void emptyEngageDirectMsgNotifications() {
		dirMsgNotificationsList.clear();
	}

	public void emptyEngageNotifications() {
		notificationsList.clear();
	}

	/**
	 * Removes the first direct-message notification with the same feedID;
	 * removeEngageDirectMsgNotificationbyFeedId does the same from a bare id.
	 */
	public void removeEngageDirectMsgNotification(EngageNotification notification) {
		int size = dirMsgNotificationsList.size();
		for (int i = 0; i < size; i++) {
			if(((EngageNotification) dirMsgNotificationsList.get(i)).feedID.equals(notification.feedID)) {
				dirMsgNotificationsList.remove(i);
				break;
			}
		}
	}

	public void removeEngageDirectMsgNotificationbyFeedId(String feedId) {
		int size = dirMsgNotificationsList.size();
		for (int i = 0; i < size; i++) {
			if(((EngageNotification) dirMsgNotificationsList.get(i)).feedID.equals(feedId)) {
				dirMsgNotificationsList.remove(i);
				break;
			}
		}
	}

	/**
	 * Uses EngageNotification.equals and removes only the first match.
	 */
	public void removeEngageNotification(EngageNotification notification) {
		int size = notificationsList.size();
		for (int i = 0; i < size; i++) {
			if(((EngageNotification) notificationsList.get(i)).equals(notification)) {
				notificationsList.remove(i);
				break;
			}
		}
	}

	public void removeEngageNotificationbyFeedId(String feedId) {
		int size = notificationsList.size();
		for (int i = 0; i < size; i++) {
			if(((EngageNotification) notificationsList.get(i)).feedID.equals(feedId)) {
				notificationsList.remove(i);
				break;
			}
		}
	}

	/**
	 * Drops the matching special notification from the live lists and records its id as deleted
	 * both in memory and in the persisted string set. The set from getStringSet is copied into a
	 * new HashSet before it is changed, as SharedPreferences does not allow the returned set to be
	 * modified. The set is written back and committed even when nothing matched.
	 */
	public void removeEngageSpecialNotification(EngageNotification notification, Context context) {
		int size = specialNotificationsList.size();
		SharedPreferences preferences = PulsePreferencesUtility.INSTANCE.get(context);
		SharedPreferences.Editor editor = preferences.edit();
		HashSet<String> deletedIds = new HashSet<>(preferences.getStringSet("deletedSpecialNotificationsList", new HashSet<>()));
		for (int i = 0; i < size; i++) {
			EngageNotification specialNotification = (EngageNotification) specialNotificationsList.get(i);
			if(!specialNotification.equals(notification))
				continue;
			if(!deletedIds.contains(specialNotification.id))
				deletedIds.add(specialNotification.id);
			deletedSpecialNotificationsList.add(specialNotification.id);
			specialNotificationsList.remove(i);
			allNotificationsList.remove(specialNotification);
			break;
		}
		editor.putStringSet("deletedSpecialNotificationsList", deletedIds);
		editor.commit();
	}

	/**
	 * Removes the first reminder with the same reminder_id.
	 */
	public void removeReminderNotification(Reminder reminder) {
		int size = reminderArrayList.size();
		for (int i = 0; i < size; i++) {
			if(((Reminder) reminderArrayList.get(i)).reminder_id.equals(reminder.reminder_id)) {
				reminderArrayList.remove(i);
				break;
			}
		}
	}

	public static int mentionFeedCount = 0;
	
	/**
	 * clear() resets prevConvIDForMessageSettings to "" and messageSettings to 0.
	 */
	public static String prevConvIDForMessageSettings = "";
	public static int messageSettings = 0;
	public static Hashtable msgAckTable = new Hashtable();

	public static String getPreviousConversationID() {
		return prevConvIDForMessageSettings;
	}

	/**
	 * Groups notification ids under a collapse key so removeNotificationFromCache can cancel them
	 * together.
	 */
	public static void addNotificationIDToCache(String collapse_key,int id){
		if(collectionOfNotificationTags.get(collapse_key) != null){
			((ArrayList)collectionOfNotificationTags.get(collapse_key)).add(id);	
		}		
		else{
			ArrayList list = new ArrayList();
			list.add(id);
			collectionOfNotificationTags.put(collapse_key,list);
		}
	}
	/**
	 * Cancels the notification whose id is the collapse key itself, then each id grouped under it,
	 * and leaves an empty group behind. The key must parse as an int, or Integer.parseInt throws
	 * before anything is cancelled; null or empty keys return at once. Example: key "42" with ids
	 * [7, 9] cancels 42, 7 and 9.
	 */
	public static void removeNotificationFromCache(NotificationManager manager,String collapse_key){
		if(collapse_key == null || collapse_key.isEmpty()){
			return;
		}
		ArrayList list = (ArrayList) collectionOfNotificationTags.get(collapse_key);
		manager.cancel(Integer.parseInt(collapse_key));
		if(list != null && !list.isEmpty()){
			for(Integer notificationId : (ArrayList<Integer>) list){
				manager.cancel(notificationId);
			}
		}
		collectionOfNotificationTags.put(collapse_key, new ArrayList());
	}

	public static String updateUrl="";

	public static boolean isUpdateAvailable=false;
	public static long lastupdatedRequestTime;

	public static boolean getNotifRequestSent = false;

	public static boolean unsubOverSocketSent = false;
	public static int unsubRequestType = -1;
	public static int fromScreen = -1;
	public static ArrayList tempTaskMileStoneList = new ArrayList();
	public static HashMap integrationsUserList = new HashMap();
	/**
	 * Mention names already registered; the member parsers test it before adding to the mention
	 * table, and clear() replaces it.
	 */
	public static Hashtable userMentionTags = new Hashtable();
	public static String lastUploadFolderId = "0";

	public static HashMap<String, Idea> masterIdeaList = new HashMap<>();
	public static MModelVector allIdeasList = new MModelVector();
	public static String ideaCampaignRefreshId="";

	public static MModelVector awardCategoryList = new MModelVector();

	public static MModelVector greetingCategoryList = new MModelVector();

	public static MModelVector coreValueList = new MModelVector();

	public static MModelVector skillsList = new MModelVector();

	public static ArrayList hashtagList = new ArrayList();
	public static int superHashTagItemCount;

	public static HashMap<String, IdeaCampaign> masterIdeaCampaignList = new HashMap<>();
	public static MModelVector ideaCampaignList = new MModelVector();
	public static MModelVector ideaCampaignListLite = new MModelVector();
	public static MModelVector searchIdeaCampaignList = new MModelVector();
	public static HashMap selectedIdeaCampaigns = new HashMap();
	public static String teamLastIdeaCampaignID = "";

	/**
	 * Keeps one Idea per id: a known id is merged into the stored object, which is returned in
	 * place of the argument. The stored object joins allIdeasList unless already there or skipList
	 * is true. Example: parsing idea 7 twice returns the first object both times, updated by the
	 * second.
	 */
	public static Idea addIdea(Idea idea, boolean skipList) {
		if(masterIdeaList.containsKey(idea.id)) {
			masterIdeaList.get(idea.id).merge(idea);
			idea = masterIdeaList.get(idea.id);
		} else {
			masterIdeaList.put(idea.id, idea);
		}
		if(!allIdeasList.contains(idea) && !skipList)
			allIdeasList.add(idea);
		return idea;
	}

	/**
	 * Null for a null id or an empty master map; otherwise the stored idea, or null when absent.
	 */
	public static Idea getIdea(String ideaId) {
		if(ideaId != null && masterIdeaList != null && masterIdeaList.size() > 0)
			return masterIdeaList.get(ideaId);
		return null;
	}

	/**
	 * Same merge-and-return pattern as addIdea for campaigns, listing them in ideaCampaignList
	 * unless skipList is true.
	 */
	public static IdeaCampaign addIdeaCampaign(IdeaCampaign campaign, boolean skipList) {
		if(masterIdeaCampaignList.containsKey(campaign.id)) {
			masterIdeaCampaignList.get(campaign.id).merge(campaign);
			campaign = masterIdeaCampaignList.get(campaign.id);
		} else {
			masterIdeaCampaignList.put(campaign.id, campaign);
		}
		if(!ideaCampaignList.contains(campaign) && !skipList)
			ideaCampaignList.add(campaign);
		return campaign;
	}

	public static IdeaCampaign getIdeaCampaign(String campaignId) {
		if(campaignId != null && masterIdeaCampaignList != null && masterIdeaCampaignList.size() > 0)
			return masterIdeaCampaignList.get(campaignId);
		return null;
	}

	/**
	 * Looks the campaign up through MModelVector.getElement; an empty search list gives null.
	 */
	public static IdeaCampaign getIdeaCampaignFromSearchList(String campaignId) {
		if(searchIdeaCampaignList != null && searchIdeaCampaignList.size() > 0)
			return (IdeaCampaign) searchIdeaCampaignList.getElement(campaignId);
		return null;
	}

	public static IdeaCampaign getIdeaCampaignWithFeedID(String feedId) {
		if(masterIdeaList == null && masterIdeaList.size() == 0)
			return null;
		// Returns the first campaign whose assocFeedID equals feedId ignoring case; HashMap
		// iteration order is unspecified, so with several matches which one is returned is not
		// fixed.
		for(Map.Entry entry : masterIdeaCampaignList.entrySet()) {
			IdeaCampaign campaign = (IdeaCampaign) entry.getValue();
			if(campaign.assocFeedID.equalsIgnoreCase(feedId))
				return campaign;
		}
		return null;
	}

	/**
	 * Returns a new vector of the lite campaigns whose status is not "closed", ignoring case.
	 */
	public static MModelVector getIdeaCampaignsForShare() {
		MModelVector openCampaigns = new MModelVector();
		for(IdeaCampaign campaign : (Iterable<IdeaCampaign>) ideaCampaignListLite) {
			if(!campaign.status.equalsIgnoreCase("closed"))
				openCampaigns.add(campaign);
		}
		return openCampaigns;
	}

	public static HashMap<String, String> shourtcutUrlMap = new HashMap<>();

	public static int SELECTED_ATTACHMENT_COUNT = 0;
	public static boolean isPasscodeScreenShown = false;
	public static int isAppKilledState;

	public static int loginRequestSend = -1;

	public static String deviceDisableStatus = "";
	public static String tempProjectName = "";

	public static ArrayList wikisViewerList =new ArrayList();
	public static ArrayList albumsSorted = new ArrayList();
	public static HashMap albums = new HashMap();
	public static int albumsLastSelected = -1;

	public static HashMap fileUploadTransactionHashMap = new HashMap();
	public static IFileUploadStatusListener fileUploadStatusListener;
	public static ArrayList tempAccessModelHistory = new ArrayList();
	public static ArrayList tempDocRoles = new ArrayList();
	public static ArrayList importantDatesIds = new ArrayList();
	public static boolean forceRefreshWebView = false;

	public static Comment tempComment;

	public static ArrayList quizPlayerList = new ArrayList();
	public static boolean isProjectPrimaryiRefreshFeedsRequestsent = false;
	public static boolean isProjectSecondRefreshFeedsRequestsent = false;
	public static boolean isProjectMentionRefreshFeedsRequestsent = false;
	public static boolean isProjectPinnedRefreshFeedsRequestsent = false;
	public static boolean isProjectMyFeedsRefreshFeedsRequestsent = false;
	public static boolean isProjectUnreadRefreshFeedsRequestsent = false;

	/**
	 * First post whose non-null assocFeedID equals the argument, or null; findPostById below
	 * matches on id instead.
	 */
	private static Post findPostByAssocFeedId(String assocFeedID, ArrayList container) {
		int s = container.size();
		for (int i = 0; i < s; i++) {
			Post wiki = (Post) container.get(i);
			String mWikiAssocFeedId = wiki.assocFeedID;
			if (mWikiAssocFeedId != null && mWikiAssocFeedId.equals(assocFeedID)) {
				return wiki;
			}
		}
		return null;
	}

	private static Post findPostById(String wikiID, ArrayList container) {
		int s = container.size();
		for (int i = 0; i < s; i++) {
			Post wiki = (Post) container.get(i);
			if (wiki.id.equals(wikiID)) {
				return wiki;
			}
		}
		return null;
	}

	/**
	 * Returns the stored Post for the id: an existing one after merging the argument into it,
	 * otherwise the argument after storing it.
	 */
	public Post addWikis(Post post) {
		if(masterPostList.containsKey(post.id)) {
			masterPostList.get(post.id).merge(post);
			return masterPostList.get(post.id);
		}
		masterPostList.put(post.id, post);
		return post;
	}

	/**
	 * Merges into the project map first and then passes the resolved object to the global map, so
	 * a post new to both maps is the same object in each. Example: a new post P is stored in
	 * masterPostListProject and masterPostList as P, and a later copy of it is merged into P.
	 */
	public void addWikisProject(Post post) {
		if(masterPostListProject.containsKey(post.id)) {
			((Post) masterPostListProject.get(post.id)).merge(post);
			post = (Post) masterPostListProject.get(post.id);
		} else {
			masterPostListProject.put(post.id, post);
		}
		if(masterPostList.containsKey(post.id)) {
			masterPostList.get(post.id).merge(post);
		} else {
			masterPostList.put(post.id, post);
		}
	}

	public static HashMap convertedUrl = new HashMap();
	public static ArrayList gifUrl = new ArrayList();
	public static String nextIndex = "";

	/**
	 * Linear scan of the map's values for the first non-null model with an equal assocFeedID; a
	 * null or empty id returns null at once. getObjectFromCompanyInfoMap below does the same over
	 * company info.
	 */
	public static PostPageBaseModel getObjectFromTempPostMap(String assocFeedID, HashMap tempPageMap){
		if (assocFeedID == null || assocFeedID.length() == 0)
			return null;
		for(PostPageBaseModel mCurrentBaseObj : (Collection<PostPageBaseModel>) tempPageMap.values()){
			if (mCurrentBaseObj != null) {
				String mCurrentObjAssocFeedId = mCurrentBaseObj.assocFeedID;
				if (null != mCurrentObjAssocFeedId && mCurrentObjAssocFeedId.equals(assocFeedID)) {
					return mCurrentBaseObj;
				}
			}
		}
		return null;
	}

	public static CompanyInfoModel getObjectFromCompanyInfoMap(String assocFeedID, Hashtable masterCompanyInfoMap){

		if (assocFeedID == null || assocFeedID.length() == 0)
			return null;
		for(CompanyInfoModel mCurrentBaseObj : (Collection<CompanyInfoModel>) masterCompanyInfoMap.values()){
			if (mCurrentBaseObj != null) {
				String mCurrentObjAssocFeedId = mCurrentBaseObj.assocFeedID;
				if (null != mCurrentObjAssocFeedId && mCurrentObjAssocFeedId.equals(assocFeedID)) {
					return mCurrentBaseObj;
				}
			}
		}
		return null;
	}


	/**
	 * Search order: wikis, searchWikis, posts, searchPosts, company info, then the temporary page
	 * and post map; the first hit wins.
	 */
	public static PostPageBaseModel getPostFromFeedID(String assocFeedID){
		ArrayList container = wikis;
		PostPageBaseModel mPostBaseObj = null;
		if (container != null) {
			mPostBaseObj = findPostByAssocFeedId(assocFeedID, container);
			if(mPostBaseObj == null)
				mPostBaseObj = findPostByAssocFeedId(assocFeedID, searchWikis);
			if (null != mPostBaseObj) {
				return mPostBaseObj;
			}
		}

		container = posts;
		if (container != null) {
			mPostBaseObj = findPostByAssocFeedId(assocFeedID, container);
			if(mPostBaseObj == null)
				mPostBaseObj = findPostByAssocFeedId(assocFeedID, searchPosts);
			if (null != mPostBaseObj) {
				return mPostBaseObj;
			}
		}
		//object from master company info 
		if(!masterCompanyInfo.isEmpty()) {
			mPostBaseObj = getObjectFromCompanyInfoMap(assocFeedID, masterCompanyInfo);
			if (null != mPostBaseObj) {
				return mPostBaseObj;
			}
		}
		//take out object from temp map
		if (!tempPagePostHashMap.isEmpty()) {
			mPostBaseObj = getObjectFromTempPostMap(assocFeedID, tempPagePostHashMap);
			if (null != mPostBaseObj) {
				return mPostBaseObj;
			}
		}
		return null;
	}

	/**
	 * Looks in the team's wikis and posts first when projectId is given and the team is cached,
	 * then falls back to the global search.
	 */
	public static PostPageBaseModel getPostFromFeedID(String assocFeedID, String projectId) {
		if( projectId != null && !projectId.isEmpty()) {
			ArrayList container;
			MATeamsCache mATeamsCache = MATeamsCache.getInstance();
			Project project = mATeamsCache.getProject(projectId);

			// check for project
			if(project != null && project.wikis != null) {
				container = project.wikis;
				PostPageBaseModel model = findPostByAssocFeedId(assocFeedID, container);
				if(model != null) {
					return model;
				}
			}
			if(project != null && project.posts != null) {
				container = project.posts;
				PostPageBaseModel model = findPostByAssocFeedId(assocFeedID, container);
				if(model != null) {
					return model;
				}
			}
		}

		return getPostFromFeedID(assocFeedID);
	}


	/**
	 * Same search order as getPostFromFeedID but by id; the company info and temporary maps are
	 * read by key rather than scanned.
	 */
	public static PostPageBaseModel getPostFromId(String wikiID){
		ArrayList container = wikis;
		PostPageBaseModel mPostBaseObj = null;
		if (container != null) {
			mPostBaseObj = findPostById(wikiID, container);
			if(mPostBaseObj == null)
				mPostBaseObj = findPostById(wikiID, searchWikis);
		}

		container = posts;
		if (container != null && mPostBaseObj == null) {
			mPostBaseObj = findPostById(wikiID, container);
			if(mPostBaseObj == null)
				mPostBaseObj = findPostById(wikiID, searchPosts);
		}

		//object from master company info 
		if(!masterCompanyInfo.isEmpty() ) {
			if(mPostBaseObj == null)
				mPostBaseObj = (PostPageBaseModel) masterCompanyInfo.get(wikiID);
		}

		//take out object from temp map
		if (!tempPagePostHashMap.isEmpty()) {
			if(mPostBaseObj == null)
				mPostBaseObj = (PostPageBaseModel) tempPagePostHashMap.get(wikiID);
		}
		return mPostBaseObj;
	}

	// type: 2 = post, 3 = wiki, 4 = company info
	public static PostPageBaseModel getPost(String wikiID, int type, String projectID){

		PostPageBaseModel mPostBaseObj = null;
		if(projectID!=null && !projectID.isEmpty()){
			MATeamsCache mATeamsCache = MATeamsCache.getInstance();
			Project project = mATeamsCache.getProject(projectID);
			if(type == 3){
				if(project != null  && masterPostListProject != null){
					mPostBaseObj = (PostPageBaseModel) masterPostListProject.get(wikiID);
				}
			} else if(type == 2){
				if(project != null  && project.posts != null){
					mPostBaseObj = findPostById(wikiID, project.posts);
				}
			} else if(type == 4){
				if(!masterCompanyInfo.isEmpty() ) {
					mPostBaseObj = (PostPageBaseModel) masterCompanyInfo.get(wikiID);
				}
			}
		}

		if(mPostBaseObj == null){
			if (type == 3 && masterPostList != null) {
				mPostBaseObj = masterPostList.get(wikiID);
				if(mPostBaseObj == null)
					mPostBaseObj = findPostById(wikiID, searchWikis);
			} else if (type == 2 && posts != null) {
				ArrayList container = posts;
				mPostBaseObj = findPostById(wikiID, container);
				if(mPostBaseObj == null)
					mPostBaseObj = findPostById(wikiID, searchPosts);
			} else if(type == 4){
				if(!masterCompanyInfo.isEmpty() ) {
					mPostBaseObj = (PostPageBaseModel) masterCompanyInfo.get(wikiID);
				}
			}
		}

		//take out object from temp map
		if (!tempPagePostHashMap.isEmpty()) {
			if(mPostBaseObj == null)
				mPostBaseObj = (PostPageBaseModel) tempPagePostHashMap.get(wikiID);
		}
		return mPostBaseObj;
	}


	public static ArrayList posts = new ArrayList();
	public static ArrayList wikis = new ArrayList();
	public static ArrayList searchPosts = new ArrayList();
	public static ArrayList searchWikis = new ArrayList();
	public static ArrayList draftPost = new ArrayList();
	public static ArrayList schedulePost = new ArrayList();
	public static HashMap tempPagePostHashMap = new HashMap();
	public static MModelVector tempCommentList = new MModelVector();
	public static boolean exitFromApp =false;
	
	public static ImageProcessor imageProcessor = new ImageProcessor();
	
	/**
	 * Draws a square ARGB_8888 bitmap with side length, filled with backgroundColor, with the
	 * whole name in white upper case at text size height / 2.5. The baseline height / 2 − (descent
	 * + ascent) / 2 centres the glyphs vertically, since ascent is negative. Example: length 140
	 * gives text size 56 centred at x 70. An empty name leaves only the colour.
	 */
	public static Bitmap getDefaultDrawableFromMessageSenderName(Context context, String name, int length, int backgroundColor) {
		Bitmap myBitmap;
		myBitmap = Bitmap.createBitmap(length, length, Bitmap.Config.ARGB_8888);

		Canvas tempCanvas = new Canvas(myBitmap);
		tempCanvas.drawColor(backgroundColor);


		Paint pt = new Paint();
		pt.setColor(Color.WHITE);
		pt.setAntiAlias(true);
		pt.setFakeBoldText(false);
		pt.setStyle(Paint.Style.FILL);
		pt.setTextAlign(Paint.Align.CENTER);
		int canvasWidth = tempCanvas.getWidth();
		int canvasHeight = tempCanvas.getHeight();
		pt.setTextSize((float) (canvasHeight / 2.5));

		String temp="";
		if(!name.isEmpty()){
			temp = name.toUpperCase();
		}
		tempCanvas.drawText(temp, canvasWidth/2, canvasHeight/2 - ((pt.descent() + pt.ascent()) / 2) , pt);
		return myBitmap;
	}

	/**
	 * Uses only the first upper-case character and takes a new colour from UiUtility.getNextColor
	 * on each call, so the same name can get different colours.
	 */
	public static TextDrawable getDefaultDrawableFromMessageSenderName(Context context, String name, int length) {
		TextDrawable myDrawable;
		int color = UiUtility.getNextColor();

		String temp="";
		if(!name.isEmpty()){
			temp = name.toUpperCase();
			temp = String.valueOf(temp.charAt(0));
		}

		myDrawable = TextDrawable.createDrawable(
				context, temp,
				length / 2.5, color, length);
		return myDrawable;
	}

	/**
	 * The colour is picked once and stored on the user, with bgColor 0 meaning none yet, so a user
	 * keeps one colour across calls.
	 */
	public static TextDrawable getDefaultDrawableFromUserName(Context context, EngageUser conv, int length) {
		TextDrawable myDrawable;
		if(conv.bgColor==0)
			conv.bgColor= UiUtility.getNextColor();
		myDrawable = TextDrawable.createDrawable(
				context,   Utility.getDefaultSingleConversationName(conv.name),
				length / 2.5, conv.bgColor, length);
		return myDrawable;
	}

	/**
	 * Fixed size 150 with text size 60; a null or empty name is replaced with "Unknown" on the
	 * user object itself.
	 */
	public static TextDrawable getDefaultDrawableFromUserNameChat(Context context, EngageUser conv) {
		TextDrawable myDrawable;
		if(conv.bgColor == 0)
			conv.bgColor = UiUtility.getNextColor();
		if(conv.name == null || conv.name.isEmpty()) {
			Log.d("getDefaultDrawableFromUserNameChat", "updated user name to Unknown"+context);
			conv.name = "Unknown";
		}
		myDrawable = TextDrawable.createDrawableChat(
				context,  Utility.getDefaultSingleConversationName(conv.name),
				150 / 2.5, conv.bgColor,  150);
		return myDrawable;
	}

	
	public static TextDrawable getDefaultDrawableFromUserName(Context context, EngageUser conv) {
		return getDefaultDrawableFromUserName(context, conv, 150);
	}

	/**
	 * This two-argument form goes through getDefaultDrawableFromSenderName, so its text comes from
	 * Utility.getDefaultSingleConversationName rather than the first letter used by the
	 * three-argument form.
	 */
	public static TextDrawable getDefaultDrawableFromMessageSenderName(Context context, String name) {
		return getDefaultDrawableFromSenderName(context, name, 150);
	}
	public static TextDrawable getDefaultDrawableFromSenderName(Context context, String name, int length) {
		TextDrawable myDrawable;
		int color = UiUtility.getNextColor();

		String temp="";
		if(!name.isEmpty()){
			temp = Utility.getDefaultSingleConversationName(name);
		}

		myDrawable = TextDrawable.createDrawable(
				context, temp,
				length / 2.5, color, length);
		return myDrawable;
	}

	public static TextDrawable getDefaultDrawableFromConvName(Context context, MConversation conv) {
		return getDefaultDrawableFromConvName(context, conv, 150);
	}

	/**
	 * When iconProperties is set, its text and colours are drawn at text size length / 2; a
	 * malformed value, such as fewer than three parts or an unparsable colour, lands in the catch
	 * and draws the first letter on the stored colour at that same size. Without iconProperties
	 * the first letter is drawn at length / 2.5. Example: length 150 gives 75 in the icon path and
	 * 60 otherwise.
	 */
	public static TextDrawable getDefaultDrawableFromConvName(Context context, MConversation conv, int length) {
		TextDrawable myDrawable;
		if(conv.iconProperties!=null&&!conv.iconProperties.isEmpty()) {
			// iconProperties format: textColor:backgroundColor:text
			try {
				String[] iconProperties = conv.iconProperties.split(":");
				String textColor = iconProperties[0];
				String backgroundColor = iconProperties[1];
				String text = iconProperties[2];
				int backgroundColorObj = Color.parseColor(backgroundColor);
				int textColorObj = Color.parseColor(textColor);

				myDrawable = TextDrawable.createDrawable(
						context,  text,
						length / 2, backgroundColorObj, length, textColorObj);

			} catch (Exception e) {
				if(conv.bgColor == 0)
					conv.bgColor = UiUtility.getNextColor();
				if(conv.name == null || conv.name.isEmpty()) {
					conv.name = "Unknown";
				}

				myDrawable = TextDrawable.createDrawable(
						context,  String.valueOf(conv.name.toUpperCase().charAt(0)),
						length / 2, conv.bgColor, length);
			}
		}
		else {
			if(conv.bgColor==0)
				conv.bgColor= UiUtility.getNextColor();
			if(conv.name == null || conv.name.isEmpty()) {
				conv.name = "Unknown";
			}

			myDrawable = TextDrawable.createDrawable(
					context,  String.valueOf(conv.name.toUpperCase().charAt(0)),
					length / 2.5, conv.bgColor, length);
		}
		return myDrawable;
	}

	/**
	 * Fills Engage.myUser from the profile map, reusing the current user, else the cached
	 * colleague with the profile id, else a new EngageUser. Phones, faxes and addresses are
	 * appended to the user's existing lists without clearing them. Missing follower counts become
	 * "0", formatted as for example "12 Followers, " and "0 Following ". A blank presence value
	 * gives 1, and user type "S" sets Engage.isAdmin. initPresenceList runs last with the parsed
	 * presence.
	 */
	public static void addProfileInfo(HashMap profileMap) {
		Log.d("", "Adding profile info.............");
		String userName = profileMap.get("ME") != null ? ((String) profileMap.get("ME")).trim() : "";
		String userId = (String) profileMap.get("FD");
		String imageUrl = (String) profileMap.get("UU");
		String followingMe = (String) profileMap.get("FW");
		String iAmFollowing = (String) profileMap.get("IC");
		String aka = (String) profileMap.get("NM");
		String followerCount = (String) profileMap.get("FH");
		String followingCount = (String) profileMap.get("FK");
		if(followerCount == null)
			followerCount = "0";
		if(followingCount == null)
			followingCount = "0";
		String expertise = (String) profileMap.get("EP");
		String title = (String) profileMap.get("JT");
		ArrayList phoneList = (ArrayList) profileMap.get("PHONE_LIST");
		ArrayList faxList = (ArrayList) profileMap.get("FAX_LIST");
		ArrayList addressList = (ArrayList) profileMap.get("ADDRESS_LIST");
		String contactId = (String) profileMap.get("ND");
		String emailId = (String) profileMap.get("EI");
		String aboutMe = (String) profileMap.get("BM");
		String presenceStr = (String) profileMap.get("ZT");
		String presenceValue = (String) profileMap.get("ZV");
		int presence;
		if(presenceValue != null && presenceValue.trim().length() > 0)
			presence = Integer.parseInt(presenceValue);
		else
			presence = 1;
		if(Engage.myUser == null) {
			MAColleaguesCache.getInstance();
			Engage.myUser = MAColleaguesCache.getColleague(userId);
		}
		if(Engage.myUser == null)
			Engage.myUser = new EngageUser(userId, userName);
		if(phoneList != null) {
			for (int i = 0; i < phoneList.size(); i++) {
				String phoneNumber = (String) ((HashMap) phoneList.get(i)).get("FN");
				String phoneType = (String) ((HashMap) phoneList.get(i)).get("YE");
				Phone phone = new Phone(phoneNumber, phoneType);
				Engage.myUser.phone.add(phone);
				Log.d("", "phoneCache " + phone);
			}
		}
		if(faxList != null) {
			for (int i = 0; i < faxList.size(); i++) {
				String faxNumber = (String) ((HashMap) faxList.get(i)).get("XN");
				String faxType = (String) ((HashMap) faxList.get(i)).get("YX");
				Fax fax = new Fax(faxNumber, faxType);
				Engage.myUser.fax.add(fax);
			}
		}
		if(addressList != null) {
			for (int i = 0; i < addressList.size(); i++) {
				String addressText = Utility.decodeUnicode((String) ((HashMap) addressList.get(i)).get("OS"));
				String addressType = (String) ((HashMap) addressList.get(i)).get("DP");
				Address address = new Address(addressText, addressType);
				Engage.myUser.address.add(address);
				Log.d("", "addressCache " + addressText);
			}
		}
		if(imageUrl != null)
			Engage.myUser.imageUrl = Utility.convertToHDImage(imageUrl);
		else
			Engage.myUser.imageUrl = imageUrl;
		Engage.myUser.platform = "Active from Android";
		Engage.myUser.aka = aka;
		Engage.myUser.followerCount = followerCount + " Followers, ";
		Engage.myUser.followingCount = followingCount + " Following ";
		Engage.myUser.setPresenceString(presenceStr);
		Engage.myUser.setPresence((byte) presence);
		Engage.myUser.conversationId = (String) profileMap.get("OI");
		Engage.myUser.IAmFollowing = iAmFollowing;
		Engage.myUser.contactId = contactId;
		Engage.myUser.emailId = emailId;
		Engage.myUser.aboutMe = aboutMe;
		Engage.myUser.followingMe = followingMe;
		Engage.myUser.title = title;
		Engage.myUser.expertise = expertise;
		Engage.myUser.isDetailsAvailable = true;
		if(profileMap.containsKey("UT")) {
			Engage.myUser.userType = (String) profileMap.get("UT");
			if(Engage.myUser.userType.equalsIgnoreCase("S"))
				Engage.isAdmin = true;
		}
		if(profileMap.containsKey("UM")) {
			String mentionName = (String) profileMap.get("UM");
			if(mentionName != null && mentionName.trim().length() != 0)
				Engage.myUser.userMentionName = "@" + mentionName;
		}
		Log.d("", "my user " + Engage.myUser);
		initPresenceList(presence);
	}

	/**
	 * Empties the team's member list and rebuilds MAColleaguesCache.allColleagues from a snapshot,
	 * dropping users with IAmFollowing "N" and no loaded details, such as those storeMembers and
	 * the like-list parsers create. The snapshot from toArray is taken before clear() so the loop
	 * can re-add the kept users. A null project changes nothing.
	 */
	public static void removeTeamMembers(Project project) {
		if(project != null) {
			project.members.clear();
			Object[] allConv = MAColleaguesCache.getInstance().allColleagues.toArray();
			MAColleaguesCache.getInstance().allColleagues.clear();
			int s = allConv.length;
			for (int i = 0; i < s; i++) {
				EngageUser member = (EngageUser) allConv[i];
				if(member != null && member.IAmFollowing!= null && member.IAmFollowing.equals("N") && !member.isDetailsAvailable) {
					Log.v("Cache", "removeTeamMembers :: removed " + member);
					continue;
				}
				MAColleaguesCache.getInstance().addColleaguetoAll(member);
			}
		}
	}

	/**
	 * Sorting helpers for AdvancedDocument lists, by name ignoring case or newest first by
	 * updatedAt; exceptions are printed and swallowed.
	 */
	public static void sortAdvancedDocumentsByName(Vector converstaions){
		try {
			Collections.sort(converstaions, Cache.getInstance().new AdvancedDocNameComparator());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	public static void sortAdvancedDocuments(Vector converstaions){
		try {
			Collections.sort(converstaions, Cache.getInstance().new AdvancedDocTimeComparer());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public class AdvancedDocNameComparator implements Comparator{
		public int compare(Object o1, Object o2) {

			AdvancedDocument doc1 = (AdvancedDocument)o1;
			AdvancedDocument doc2 = (AdvancedDocument)o2;

			return doc1.name.toLowerCase().compareTo(doc2.name.toLowerCase());
		}
	}
	
	/**
	 * updatedAt is parsed as a long, so a non-numeric value throws NumberFormatException inside
	 * the sort.
	 */
	public class AdvancedDocTimeComparer implements Comparator {
		public int compare(Object object1, Object object2) {
			AdvancedDocument doc1 = (AdvancedDocument) object1;
			AdvancedDocument doc2 = (AdvancedDocument) object2;
			long time1 = Long.parseLong(doc1.updatedAt);
			long time2 = Long.parseLong(doc2.updatedAt);
			if (time1 == time2) {
				return 0;
			} else if (time1 > time2) {
				return -1;
			} else {
				return 1;
			}
		}
	}

	/**
	 * Orders notifications newest first by updatedAt parsed as a long.
	 */
	public class NotificationTimeComparer implements Comparator {
		public int compare(Object object1, Object object2) {
			EngageNotification notification1 = (EngageNotification) object1;
			EngageNotification notification2 = (EngageNotification) object2;
			long time1 = Long.parseLong(notification1.updatedAt);
			long time2 = Long.parseLong(notification2.updatedAt);
			if (time1 == time2) {
				return 0;
			} else if (time1 > time2) {
				return -1;
			} else {
				return 1;
			}
		}
	}

	
	/** Shared like/comment store of the feed details screen; emptied when that screen closes. */
	public static HashMap<String, Object> cache = new HashMap<>();
	public static boolean cacheEnabled = true;
	public static boolean needsRefresh = false;
	public static ArrayList members = new ArrayList();
	public static ArrayList reactions = new ArrayList();
	public static ArrayList reactionMembers = new ArrayList();
	public static ArrayList reactionFilters = new ArrayList();
	public static HashMap<String, ArrayList> reactionMembersByType = new HashMap<>();
	public static int unreadPollCount = 0;
	public static int unreadTotalCount = 0;

	/** Keeps the given comment list in the shared store. */
	public static void saveComments(MModelVector comments) {
		// A null list is ignored and the previously stored comments stay.
		if (comments != null)
			cache.put("comments", comments);
	}

	/** Re-sorts the given comment list and keeps it in the shared store. */
	public static void updateComments(MModelVector comments) {
		if (comments == null)
			return;
		// The sort reorders the caller's list in place before it is stored, so the caller sees the
		// new order as well.
		sortFeedComments(comments);
		saveComments(comments);
	}

	/** The screen currently working with the shared store. */
	private Context context;

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Filled by setLikeMembers and setFileLikeMembers and emptied by clear().
	 */
	public static Vector likeList = new Vector();


	/**
	 * Adds the users only when MAColleaguesCache has no colleague list yet or it is empty;
	 * otherwise the whole batch is ignored.
	 */
	public static void addIMFollowingColleagues(ArrayList colleaguesList) {
		if(MAColleaguesCache.getInstance().colleaguesList == null || MAColleaguesCache.getInstance().colleaguesList.size() == 0){
			for (int i = 0; i < colleaguesList.size(); i++) {
				MAColleaguesCache.getInstance().addColleague((EngageUser) colleaguesList.get(i));
			}
		}
	}

	public static void sortFeedComments(MModelVector converstaions){
		try {
			Collections.sort(converstaions, Cache.getInstance().new CommentTimeComparer());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * Direction follows Engage.commentsOrder: "OTN", ignoring case, sorts oldest first, and any
	 * other value newest first. Example: times 100 and 200 compare as -1 under OTN and 1
	 * otherwise.
	 */
	public class CommentTimeComparer implements Comparator{
		public int compare(Object o1,Object o2){
			Comment obj1	= (Comment)o1;
			Comment obj2	= (Comment)o2;
			long time1 		= Long.parseLong(obj1.updatedAt);
			long time2 		= Long.parseLong(obj2.updatedAt);

			if(time1 == time2){
				return 0;
			}
			if(Engage.commentsOrder.equalsIgnoreCase("OTN")){
				if (time1 > time2){
					return 1;
				}
				else{
					return -1;
				}
			}else{
				if (time1 > time2){
					return -1;
				}
				else{
					return 1;
				}
			}
		}
	}

	/**
	 * Orders posts newest first by updatedAt parsed as a long.
	 */
	public class PostTimeComparer implements Comparator{
		public int compare(Object obj1,Object obj2){
			Post wiki1 		= (Post)obj1;
			Post wiki2 		= (Post)obj2;
			long time1 		= Long.parseLong(wiki1.updatedAt);
			long time2 		= Long.parseLong(wiki2.updatedAt);

			if(time1 == time2){
				return 0;
			}
			else if (time1 > time2){
				return -1;
			}
			else{
				return 1;
			}
		}
	}
	
	/**
	 * Sorts CustomGalleryItem entries newest first through ListComparer; exceptions are printed
	 * and swallowed.
	 */
	public void sortListByUpdatedTime(ArrayList converstaions){
		try {
			Collections.sort(converstaions, Cache.getInstance().new ListComparer());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public class ListComparer implements Comparator{
		public int compare(Object o1,Object o2){
			CustomGalleryItem custObj1	= (CustomGalleryItem)o1;
			CustomGalleryItem custObj2	= (CustomGalleryItem)o2;

			long date1 		= custObj1.updatedAt;
			long date2 		= custObj2.updatedAt;
			if(date1 == date2){
				return 0;
			}
			else if (date1 > date2){
				return -1;
			}
			else{
				return 1;
			}
		}
	}

	/**
	 * LinkedHashMap keeps keys in insertion order.
	 */
	public static LinkedHashMap<String, ArrayList> allLikeList=new LinkedHashMap<>();

	/**
	 * Orders reminders earliest first by reminder_date in the form yyyy-MM-dd'T'HH:mm: 0 when
	 * equal, 1 when the first is later, -1 otherwise. A parse failure is printed and also yields
	 * -1. Example: 10:00 against 11:30 on the same day gives -1.
	 */
	public class AdvancedDateComparator implements Comparator{
		public int compare(Object o1, Object o2) {

			Reminder doc1 = (Reminder)o1;
			Reminder doc2 = (Reminder)o2;
			int compareVal=-1;
			try{
				String startTime=doc1.reminder_date.trim();
				String endTime=doc2.reminder_date.trim();
				String pattern="yyyy-MM-dd'T'HH:mm";
				SimpleDateFormat sdf=new SimpleDateFormat(pattern);
				Date date1=sdf.parse(startTime);

				Date date2=sdf.parse(endTime);
				Calendar calendarObj=Calendar.getInstance();
				calendarObj.setTime(date1);
				Calendar calendarObj1=Calendar.getInstance();
				calendarObj1.setTime(date2);
				if(calendarObj.getTimeInMillis()==calendarObj1.getTimeInMillis()){
					compareVal=0;
				}
				else if(calendarObj.getTimeInMillis()>=calendarObj1.getTimeInMillis())
				{
					compareVal=1;
				}
			}
			catch(Exception e){
				e.printStackTrace();
			}
			return compareVal;
		}
	}

	public static ArrayList reminderArrayList = new ArrayList();
	public static Set selectedFilterTeam = new LinkedHashSet();
	public static ArrayList tempTeamModule = new ArrayList();
	public static boolean isDirectMessageReqSend = false;
	/**
	 * Defaults to FeedsList.class, and clear() restores that value.
	 */
	public static Class lastVisibleFeedTab = FeedsList.class;
	public static ArrayList providerList = new ArrayList();
	public static HashMap mfaFactor;

	public static HashMap selectedComposeUsers = new HashMap();
	public static HashMap selectedProjects = new HashMap();
	public static HashMap selectedLocation = new HashMap();

	public static Hashtable officeLocationMaster = new Hashtable();
	public static ArrayList officeLocationLists = new ArrayList();
	public static ArrayList filterOfficeLocationLists = new ArrayList();
	public static ArrayList searchOfficeLocationLists = new ArrayList();
	public static ArrayList draftMessagesList = new ArrayList();
	public static ArrayList archivedMessagesList = new ArrayList();
	public static Hashtable officeLocationMasterLite = new Hashtable();
	public static ArrayList officeLocationListsLite = new ArrayList();
	public static ArrayList searchOfficeLocationListsLite = new ArrayList();
	public static ArrayList associateOfficeLocationLists = new ArrayList();

	public static ArrayList categoryProjectlistItems = new ArrayList();
	public static HashMap masterProjectCategorylist = new HashMap();
	public static ArrayList categoryGrouplistItems = new ArrayList();
	public static HashMap masterGroupCategorylist = new HashMap();
	public static ArrayList categoryDepartmentlistItems = new ArrayList();
	public static HashMap masterDepartmentCategorylist = new HashMap();
	public static ArrayList categoriesPostFilter = new ArrayList();
	public static HashMap masterCategoriesPostFilter = new HashMap();

	public static ArrayList searchHashtagList = new ArrayList();
	public static MModelVector customEventSettings = new MModelVector();
	public static String selectedEventFilterMenu = "0";
	public static boolean isImplicitLoginRequest = false;

	public static ArrayList selectedLocations=new ArrayList();
	public static boolean forceLoadFeeds = false;
	public static int everyonePplReqSend=-1;
	public static int myFollowerPplReqSend=-1;
	public static boolean isTeamJoin=false;
	public static HashMap jointReqTeamList = new HashMap();

	public static ArrayList selectedCoreValues=new ArrayList();

	public static ArrayList allNotes = new ArrayList();
	public static ArrayList myNotes = new ArrayList();
	public static ArrayList pinnedNotes = new ArrayList();
	public static ArrayList sharedNotes = new ArrayList();
	public static HashMap masterNotes =new HashMap();
	public static HashMap<String, ArrayList> masterAttachment =new HashMap<>();
	public static boolean isNotePinUnpinPerformed = false;
	public static boolean allNotesForceRefresh;
	public static boolean myNotesForceRefresh;
	public static boolean pinnedNotesForceRefresh;
	public static boolean recognitionFeedRequestResponse = false;
	public static boolean greetingsForceRefresh;
	public static boolean hashtagsForceRefresh;

	public static HashMap<String, MediaGalleryItem> mediaGalleryMasterList = new HashMap<>();
	public static ArrayList mainMediaGalleryItems = new ArrayList();
	public static ArrayList projectMediaGalleryItems = new ArrayList();
	public static ArrayList tempMediaGalleryItems = new ArrayList();
	public static ArrayList searchMediaGalleryItems = new ArrayList();
	public static String teamMediaFilter = "";
	public static int teamMediaSortBy = 0;
	public static boolean mediaGalleryForceRefresh = false;

	public static HashMap<String, ArrayList<Comment>> masterStory = new HashMap<>();

	public static ArrayList allTrackerList = new ArrayList();
	public static ArrayList pinnedTrackerList = new ArrayList();
	public static ArrayList projectTrackerList = new ArrayList();
	public static HashMap masterTracker =new HashMap();
	public static boolean trackerForceRefreshAll;
	public static boolean trackerForceRefreshPinned;
	public static ArrayList suggestionStatus=new ArrayList();
	public static ArrayList recentStatus=new ArrayList();
	public static ArrayList clearAfters=new ArrayList();
	public static HashMap clearAftersMaster=new HashMap();
	
	public static ArrayList primaryConfigItems = new ArrayList();
	public static ArrayList secondaryConfigItems = new ArrayList();


	public static ArrayList myLearningList = new ArrayList();
	public static ArrayList otherCourse = new ArrayList();
	public static ArrayList recommandedCourse = new ArrayList();
	public static ArrayList teamLearningList = new ArrayList();
	public static boolean forceRefreshLearnList;

	public static HashMap learnMasterMap =new HashMap();
	public static HashMap learnSectionMasterMap = new HashMap();
	public static HashMap otherLearnSectionMasterMap = new HashMap();
	public static ArrayList selectedSkillLearnList=new ArrayList();

	public static ArrayList tempCourseQuestionList = new ArrayList();
	public static ArrayList tempReviewsList = new ArrayList();
	public static HashMap questionMaster =new HashMap();

	public static ArrayList selectedHashTagCategories = new ArrayList();
	public static ArrayList tempSelectedHashTagCategories = new ArrayList();
	public static String totalTrainingTime = "";
	public static int ongoingCourseCount = 0;
	public static int completedCourseCount = 0;
	public static int assignedCourseCount = 0;
	public static int creditsEarnedCount = 0;
	public static boolean isCurriculumRatingShown = false;

	public static boolean isCustomTabOpen = false;
	public static HashMap courseCategoriesHashMap = new HashMap();
	public static HashMap courseCategoriesMaster = new HashMap();

	public static ArrayList courseOngoingUsersList = new ArrayList();
	public static ArrayList courseCompletedUsersList = new ArrayList();

	/**
	 * clear() resets the project, group, department and post category ids to "0" but leaves
	 * selectedCourseCategoryID as it is.
	 */
	public static String selectedProjectCategoryID = "0";
	public static String selectedGroupCategoryID = "0";
	public static String selectedDepartmentCategoryID = "0";
	public static String selectedPostCategoryID = "0";
	public static String selectedCourseCategoryID = "0";

	public static ArrayList userLeaderBoardList = new ArrayList();
	public static ArrayList teamLeaderBoardList = new ArrayList();

	public static ArrayList selectedPostCategory = new ArrayList();
	public static ArrayList postCategoryModelArraylist = new ArrayList();

	
	public static MFile tempFileMetaData = null;

	public static String selectedHashTag="";
	public static String lastReqForHashTag="";
	public static ArrayList searchHashTags = new ArrayList();

	public static HashMap selectedHashTagsForCompose = new HashMap();

	public static HashMap masterOfHashTags = new HashMap();
	public static HashMap hashTagsMasterWithName = new HashMap();

	public static HashMap hashTagCatList = new HashMap();

	public static String alertPostID="";
	public static HashMap currentAlertPostDetails = new HashMap();

	public static ArrayList alertAcknowledgedList = new ArrayList();
	public static ArrayList alertNonAcknowledgedList = new ArrayList();

	public static int nonAckCount = 0;

	public static ArrayList acknowledgedModeList = new ArrayList();


	public static int totalUserRatings=0;
	public static double averageRating = 0;
	public static double myRating = 0;
	public static HashMap ratingStars= new HashMap();
	public static boolean isFromPostNotification = false;

	public static ArrayList upvoteList = new ArrayList();
	public static ArrayList downvoteList = new ArrayList();

	public static ArrayList libraryModelList = new ArrayList();
	public static boolean isLibraryReqSent;

	public static ArrayList allMySubmission = new ArrayList();

	public static ArrayList teamFilterCategoryModelArrayList = new ArrayList();
	public static ArrayList filterCategoryModelArrayList = new ArrayList();

	public static HashMap selectedFilterHashMap = new HashMap();
	public static HashMap teamSelectedFilterHashMap = new HashMap();

	public static String ongoingText="";
	public static String completedText="";
	public static String assignedText="";

	public static ArrayList certificateModelArrayList = new ArrayList();
	public static ArrayList profileCertificateModelArrayList = new ArrayList();
	/**
	 * clear() restores the "all" filter.
	 */
	public static String selectedCertificateFilter="all";

	public static ArrayList dmMemberList=new ArrayList();

	public static boolean isCertificateRefresh = false;
	public static String lastVisitedDMUserListFeedId = "";
	
}
