/*
 * Lets the user pick a colleague or a team as the destination for content shared from another app
 * (plain text, or one or more files) or for messages forwarded from inside the app. Setup reads
 * the incoming intent, resolves shared files to local paths in ShareAttachmentTask, and builds a
 * two-section list from the colleague and team caches, fetching them first if they are not loaded.
 * The tag on the header button picks the flow: Next opens the attachment preview for one target,
 * Share sends the text, and Send forwards messages to several targets. Forwarding posts text-type
 * messages directly and hands attachment messages to CopyFileRunnable, whose OnSuccessfulCopy or
 * OnFailure callback posts them and closes the screen. Server and push results arrive in
 * cacheModified, gotPush and messageAckUpdated, which pass UI work to handleUI through mHandler.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Cache.PreferenceHtmlUtils;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.callback.FileCopyListener;
import com.ms.engage.callback.IGotColleaguesListener;
import com.ms.engage.callback.IMsgAckUpdateNotifier;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.callback.IUpdateFeedCountListener;
import com.ms.engage.communication.PushService;
import com.ms.engage.runnable.CopyFileRunnable;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.MAConversationTable;
import com.ms.engage.utils.AnalyticsUtility;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.StringUtils;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.CustomProgressDialog;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.PinnedHeaderExpandableListAdapter;
import com.ms.engage.widget.PinnedHeaderExpandableListView;
import com.ms.engage.widget.PressEffectHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import ms.imfusion.collection.MModelVector;
import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.IHttpTransactionListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MMessage;
import ms.imfusion.model.MModel;

public class MAColleagueListForShare extends EngageBaseActivity implements IPushNotifier, IMsgAckUpdateNotifier, IGotColleaguesListener, FileCopyListener, IUpdateFeedCountListener {

    /**
     * Receives a new adapter each time populateColleagueList finds at least one non-empty section.
     */
    private PinnedHeaderExpandableListView coworkerList;
    /**
     * Both are replaced on every populateColleagueList call: colleagues holds all cached users
     * except the current one, and teamsOrProjects holds either the team list or the project list,
     * before permission filtering.
     */
    private Vector colleagues, teamsOrProjects;
    /**
     * Stays null until the list is first populated, which is why refreshColleaguesView checks it
     * before filtering.
     */
    private SelectConversationExpandableListAdapter selectConversationAdapter;
    /**
     * The single target for shares from other apps; child clicks set or clear it when
     * isInternalShare is false. While it is null, Next shows a "select" toast and Share returns
     * without doing anything.
     */
    private MModel selectedModel;
    /**
     * Last kind chosen by ShareAttachmentTask ("Gallery", "Audio" or "File"); Next passes it to
     * the preview screen as headerName.
     */
    private String attachmentType;
    /**
     * Set in onCreate before callOnCreate runs; almost every Context, listener and handler
     * argument in this class is read from it, so it must exist before any setup step.
     */
    protected WeakReference<Activity> _instance;
    private EditText filterEditText;
    /**
     * Created in onCreate and shared by every flow; the isTaskRunning and isWaitingColleagues
     * flags decide which finishing step may dismiss it.
     */
    private CustomProgressDialog progressDialog;
    /**
     * EXTRA_TEXT of a text/plain share; it is the body sent by the Share button and by the 261
     * success path of cacheModified.
     */
    private String sharedText;
    /**
     * Target conversation of the current text share, or the one loaded while checking team
     * permission on Next; messageAckUpdated and the error path for request 12 also remove messages
     * from it.
     */
    private MConversation conversation;
    /**
     * True when the intent carries the isInternalShare extra; it switches child clicks to
     * multi-select, the header button to Send, and handleBackKey to mark the activity as
     * performed.
     */
    private boolean isInternalShare;
    /**
     * Ids of messages in conversationId to forward; forwardMessagesToSelected replaces it with the
     * ids still waiting after the direct sends, and OnFailure walks that shorter list.
     */
    private ArrayList messageIds;
    private String conversationId;
    /**
     * Groups handed to the adapter, teams before coworkers, each kept only when non-empty so it
     * stays index-aligned with the header labels.
     */
    private final Vector sections = new Vector<>();
    /**
     * CustomGalleryItem attachments to share; filled from the capturedList extra, by
     * ShareAttachmentTask, or from the preview result, and cleared in onDestroy.
     */
    private ArrayList capturedList = new ArrayList<>();
    /**
     * Targets chosen for forwarding; child clicks keep it in step with Cache.selectedComposeUsers
     * (keyed by email) and Cache.selectedProjects (keyed by id).
     */
    private final Vector selectedItems = new Vector<>();

    /**
     * noneType starts at 0 and takes the type code of the first uri classified in a multiple
     * share; galleryType, audioType and fileType are the codes later compared against it to set
     * hasMixedTypes.
     */
    private int noneType = 0;
    private int galleryType = 1;
    private int audioType = 2;
    private int fileType = 3;
    private boolean hasMixedTypes = false;

    /**
     * True from onPreExecute to onPostExecute of ShareAttachmentTask; cacheModified leaves the
     * progress dialog up while it is set, so the dialog is not dismissed under a running copy.
     */
    private boolean isTaskRunning = false;
    private boolean isTextShare = false;

    /**
     * Request code given to the preview screen, and the value onActivityResult compares against
     * the returned resultCode; requestCodeCapture plays the same part for a replacement capture
     * list.
     */
    private int requestCodeChat = 2;
    private int requestCodeCapture = 3;

    /**
     * True while the colleague and team request sent by callOnCreate is outstanding; onPostExecute
     * leaves the dialog showing while it is set.
     */
    private boolean isWaitingColleagues = false;
    /**
     * Counts conversation creation requests sent by the Send button; forwarding starts only when
     * it returns to zero, through success or error responses in cacheModified.
     */
    private int pendingRequestCount = 0;
    /**
     * Number of messages in the current forward, used only in analytics labels such as
     * "3_message".
     */
    private int messageCount = 0;

    /**
     * Filters the list on every edit using the trimmed text, so typing "  ann " filters by "ann".
     */
    public final TextWatcher mTextEditorWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            refreshColleaguesView(s.toString().trim());

        }
    };

    /**
     * Maps a target conversation id to the message objects built for it by
     * forwardMessagesToSelected, in the same order as the remaining message ids; it is handed to
     * CopyFileRunnable.
     */
    Hashtable messagesByConversation = new Hashtable<>();

    /**
     * Rebuilds the sections from the caches and installs a fresh adapter and click listener each
     * call. The flag picks which group list is shown: teamsList when it is false or the app type
     * is 6, the projects list otherwise. callOnCreate passes false when the caches are already
     * loaded, and handleUI passes true once the colleague request completes.
     */
    private void populateColleagueList(boolean isCopyError) {
        sections.clear();
        colleagues = new Vector();
        teamsOrProjects = new Vector();
        // Removes the current user from the cached colleagues and sorts the rest by name before
        // they become the coworker section.
        MModelVector usersExceptMe = MAColleaguesCache.getInstance().getUsersExceptMeFromList(MAColleaguesCache.colleaguesList);
        Cache.sortColleaguesByName(usersExceptMe);


        colleagues.addAll(usersExceptMe);

        // Example: opened with caches loaded, the flag is false, so teamsList is used; after a
        // network load handleUI passes true, so projects is used unless the app type is 6.
        if (EngageApp.getAppType() == 6 || !isCopyError) {
            try {
                // A failed sort is printed and ignored; the list is still added unsorted below.
                MATeamsCache.getInstance();
                Collections.sort(MATeamsCache.teamsList, MATeamsCache.getInstance().new TeamNameComparer());
            } catch (Exception e) {
                e.printStackTrace();
            }
            MATeamsCache.getInstance();
            teamsOrProjects.addAll(MATeamsCache.teamsList);
        } else {
            try {
                MATeamsCache.getInstance();
                Collections.sort(MATeamsCache.projects, MATeamsCache.getInstance().new TeamNameComparer());
            } catch (Exception e) {
                e.printStackTrace();
            }
            MATeamsCache.getInstance();
            teamsOrProjects.addAll(MATeamsCache.projects);
        }

        ArrayList headerLabels = new ArrayList();

        // Entries are removed from a copy so that the index loop over teamsOrProjects keeps its
        // positions.
        Vector tempList = new Vector(teamsOrProjects);
        // Domain admins keep every team. Anyone else keeps a team only when its imPermission is
        // ANY_USER, or ONLY_ADMIN_GROUP_CREATOR and either the user's felix ID equals creatorID or
        // the team's isTeamAdmin flag is set; any other permission value drops it. Entries are
        // cast to Project and imPermission must be non-null here.
        for (int i = 0; i < teamsOrProjects.size(); i++) {
            MConversation conversation = (Project) teamsOrProjects.get(i);
            boolean isTeamAdmin = false;
            if (conversation.creatorID != null && conversation.creatorID.equals(Utility.getFelixID((Context) _instance.get())))
                isTeamAdmin = true;
            if (!Utility.isDomainAdmin((Context) _instance.get())) {
                if (!conversation.imPermission.equalsIgnoreCase(Constants.ANY_USER) &&
                        (!conversation.imPermission.equalsIgnoreCase(Constants.ONLY_ADMIN_GROUP_CREATOR) || !isTeamAdmin && !conversation.isTeamAdmin)) {
                    tempList.remove(conversation);
                }

            }
        }

        // Teams are added before coworkers; an empty group gets neither a label nor a section,
        // keeping the two lists the same length.
        if (tempList.size() > 0) {
            headerLabels.add(getString(R.string.str_header_teams).toUpperCase());
            sections.add(tempList);
        }

        if (colleagues != null && colleagues.size() > 0) {
            headerLabels.add(getString(R.string.str_coworkers).toUpperCase());
            sections.add(colleagues);
        }


        // With nothing to show, no adapter, click listener or filter watcher is installed.
        if (headerLabels.size()==0)
            return;

        selectConversationAdapter = new SelectConversationExpandableListAdapter(_instance.get(), getApplicationContext(), R.layout.ma_contact_item_layout, sections, headerLabels, "conversationTab");
        PinnedHeaderExpandableListAdapter adapter = new PinnedHeaderExpandableListAdapter(selectConversationAdapter);
        coworkerList.setAdapter(adapter);
        selectConversationAdapter.setExpandableList(coworkerList);

        // Every group starts expanded so both teams and coworkers are visible at once.
        int count = selectConversationAdapter.getGroupCount();
        for (int i = 0; i < count; i++)
            coworkerList.expandGroup(i);

        coworkerList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            // Returning true consumes the click; the toggled selection is stored in the Cache maps
            // and the list is redrawn.
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                MModel model = selectConversationAdapter.getChild(groupPosition, childPosition);
                if (model == null)
                    return true;

                // Forwarding allows several targets: a click adds the user or team when its key is
                // absent from the matching Cache map, and a second click removes it from both the
                // map and selectedItems.
                if (isInternalShare) {
                    if (model.objectType == 0) {
                        EngageUser user = (EngageUser) model;
                        if (Cache.selectedComposeUsers.get(user.emailId) == null) {
                            selectedItems.add(model);
                            Cache.selectedComposeUsers.put(user.emailId, user.name);
                        } else {
                            selectedItems.remove(model);
                            Cache.selectedComposeUsers.remove(user.emailId);
                        }
                    } else if (model.objectType == 1) {
                        Project project = (Project) model;
                        if (Cache.selectedProjects.get(project.id) == null) {
                            Cache.selectedProjects.put(project.id, project.name);
                            selectedItems.add(model);
                        } else {
                            selectedItems.remove(model);
                            Cache.selectedProjects.remove(project.id);
                        }

                    }
                } else {
                    // External shares allow one target: picking a user clears all projects and
                    // vice versa, and a new pick replaces the old one, so the two maps hold at
                    // most one entry together. Clicking the current target clears its map and sets
                    // selectedModel to null.
                    if (model.objectType == 0) {
                        Cache.selectedProjects.clear();
                        EngageUser user = (EngageUser) model;
                        if (Cache.selectedComposeUsers.get(user.emailId) == null) {
                            selectedModel = model;
                            Cache.selectedComposeUsers.clear();
                            Cache.selectedComposeUsers.put(user.emailId, user.name);
                        } else {
                            Cache.selectedComposeUsers.clear();
                            selectedModel = null;
                        }
                    } else if (model.objectType == 1) {
                        Cache.selectedComposeUsers.clear();
                        Project project = (Project) model;

                        if (Cache.selectedProjects.get(project.id) == null) {
                            Cache.selectedProjects.clear();
                            Cache.selectedProjects.put(project.id, project.name);
                            selectedModel = model;
                        } else {
                            Cache.selectedProjects.clear();
                            selectedModel = null;
                        }
                    }
                }

                selectConversationAdapter.notifyDataSetChanged();
                return true;
            }
        });
        // The field is emptied before the watcher is attached, so this reset does not run a filter
        // pass.
        filterEditText.setText("");

        filterEditText.addTextChangedListener(mTextEditorWatcher);
        // The search field starts without focus or cursor; updateFilterCursorVisibility is the
        // public switch for turning them back on.
        updateFilterCursorVisibility(false);
        filterEditText.setOnTouchListener(new ColleagueShareTouchListener(this));

    }

    /**
     * Turns shared uris into local file paths off the UI thread and appends one CustomGalleryItem
     * per readable uri to capturedList, setting attachmentType as it goes. ACTION_SEND uses the
     * single uri and the intent's mime type; ACTION_SEND_MULTIPLE uses the list and looks up a
     * mime type for each entry.
     */
    private class ShareAttachmentTask extends AsyncTask {
        String actionType;

        Uri uri;
        ArrayList uriList;
        String mimeType;

        public ShareAttachmentTask(ArrayList list, String actionType, Uri uri, String mimeType) {
            this.actionType = actionType;
            this.uri = uri;
            this.uriList = list;
            this.mimeType = mimeType;
        }

        @Override
        protected Object doInBackground(Object[] args) {
            // A file-scheme uri gives its path directly; any other scheme is looked up through the
            // _data column, which may yield null when the provider has no such column.
            if (Intent.ACTION_SEND.equals(actionType) && mimeType != null) {
                String imagePath = "";
                String newPath = "";
                if ("file".equalsIgnoreCase(uri.getScheme()))
                    imagePath = Uri.encode(uri.getPath());
                else
                    imagePath = Uri.encode(getPath(uri));

                // The resolved path is used as is unless the uri comes from one of the two
                // providers checked below or no path was found; then the content is copied into
                // the temp folder under a name from buildFileName. savefile returns "" on failure,
                // and createGalleryItem turns that into no item at all.
                if (!isGooglePhotosUri(uri) && !isDownloadsDocument(uri) && imagePath != null) {
                    newPath = Uri.decode(imagePath);
                } else {
                    String updatedFileName = buildFileName(uri + "", mimeType);
                    newPath = savefile(uri, updatedFileName);
                }


                // The kind follows the mime prefix: images and videos become "Gallery" items
                // labelled Image or Video, audio becomes "Audio", and everything else becomes
                // "File".
                if (mimeType.startsWith("image/")) {
                    attachmentType = "Gallery";
                    CustomGalleryItem item = createGalleryItem(MAColleagueListForShare.this, uri, "Image", newPath);
                    if (item != null)
                        capturedList.add(item);
                } else if (mimeType.startsWith("video/")) {
                    attachmentType = "Gallery";
                    CustomGalleryItem item = createGalleryItem(MAColleagueListForShare.this, uri, "Video", newPath);
                    if (item != null)
                        capturedList.add(item);
                } else if (mimeType.startsWith("audio/")) {
                    attachmentType = "Audio";
                    CustomGalleryItem item = createGalleryItem(MAColleagueListForShare.this, uri, attachmentType, newPath);
                    if (item != null)
                        capturedList.add(item);
                } else {
                    attachmentType = "File";
                    CustomGalleryItem item = createGalleryItem(MAColleagueListForShare.this, uri, attachmentType, newPath);

                    if (item != null)
                        capturedList.add(item);
                }

                return null;
            } else if (Intent.ACTION_SEND_MULTIPLE.equals(actionType) && mimeType != null) {
                if (uriList == null) {
                    return null;
                }

                String imagePath = "";
                String newPath = "";

                for (int i = 0; i < uriList.size(); i++) {
                    int type = 0;
                    String tempMimeType = "";

                    // Both branches take the mime type from the content resolver and fall back to
                    // an extension lookup; they differ only in where the file path comes from.
                    if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(((Uri) uriList.get(i)).getScheme())) {

                        tempMimeType = ((MAColleagueListForShare) _instance.get()).getContentResolver().getType(((Uri) uriList.get(i)));
                        if (tempMimeType == null || tempMimeType.length() == 0)
                            tempMimeType = getMimeType(Uri.encode(((Uri) uriList.get(i)).getPath()));

                        imagePath = Uri.encode(((Uri) uriList.get(i)).getPath());
                    } else {
                        tempMimeType = ((MAColleagueListForShare) _instance.get()).getContentResolver().getType(((Uri) uriList.get(i)));
                        if (tempMimeType == null || tempMimeType.length() == 0)
                            tempMimeType = getMimeType(Uri.encode(((Uri) uriList.get(i)).getPath()));

                        imagePath = Uri.encode(getPath(((Uri) uriList.get(i))));
                    }

                    // Same rule as the single-uri case: copy into the temp folder when the
                    // provider is one of the two checked or no local path was found.
                    if (!isGooglePhotosUri(((Uri) uriList.get(i))) && !isDownloadsDocument((Uri) uriList.get(i)) && imagePath != null) {
                        newPath = Uri.decode(imagePath);

                    } else {
                        String updatedFileName = buildFileName(uriList.get(i) + "", tempMimeType);
                        newPath = savefile(((Uri) uriList.get(i)), updatedFileName);

                    }

                    // A null or unknown mime type falls through to the File branch.
                    if (tempMimeType != null && tempMimeType.startsWith("image/")) {
                        attachmentType = "Gallery";
                        type = galleryType;
                        CustomGalleryItem item = createGalleryItem(MAColleagueListForShare.this, ((Uri) uriList.get(i)), "Image", newPath);
                        if (item != null)
                            capturedList.add(item);
                    } else if (tempMimeType != null && tempMimeType.startsWith("video/")) {
                        attachmentType = "Gallery";
                        type = galleryType;
                        CustomGalleryItem item = createGalleryItem(MAColleagueListForShare.this, ((Uri) uriList.get(i)), "Video", newPath);
                        if (item != null)
                            capturedList.add(item);
                    } else if (tempMimeType != null && tempMimeType.startsWith("audio/")) {
                        attachmentType = "Audio";
                        type = audioType;
                        CustomGalleryItem item = createGalleryItem(MAColleagueListForShare.this, ((Uri) uriList.get(i)), "Audio", newPath);
                        if (item != null)
                            capturedList.add(item);
                    } else {
                        attachmentType = "File";
                        type = fileType;
                        CustomGalleryItem item = createGalleryItem(MAColleagueListForShare.this, ((Uri) uriList.get(i)), "File", newPath);
                        if (item != null)
                            capturedList.add(item);
                    }
                    // Example: image, image, audio gives noneType 1 from the first image, then the
                    // audio's type 2 differs and hasMixedTypes becomes true. Both fields belong to
                    // the activity and are not reset between runs.
                    if (noneType == 0) {
                        noneType = type;
                    }

                    if (type != noneType && !hasMixedTypes)
                        hasMixedTypes = true;
                }

                // Mixed attachment kinds are all shared as plain files
                if (hasMixedTypes) {
                    // Every collected item has its kind label overwritten with "File", and
                    // attachmentType becomes "File", so the preview screen receives one uniform
                    // kind.
                    int size = capturedList.size();
                    for (int i = 0; i < size; i++) {
                        CustomGalleryItem item = (CustomGalleryItem) capturedList.get(i);
                        item.mimeType = "File";
                        capturedList.set(i, item);
                        attachmentType = "File";
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            if (progressDialog != null && !isWaitingColleagues) {
                progressDialog.dismiss();
            }
            isTaskRunning = false;
            if (capturedList != null && capturedList.size() == 0) {
                Utility.showHeaderToast((Context) _instance.get(), getString(R.string.EXP_MALFORMED_URL), Toast.LENGTH_LONG);
                handleBackKey();
                return;
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            isTaskRunning = true;
            showProgressDialog();
            super.onPreExecute();
        }

    }




    /**
     * Builds the item from the file at path; mimeType here is the kind label (Image, Video, Audio
     * or File), while type gets the lowercase extension from getMimeType(uri). Returns null for an
     * empty path or when any step throws, including the uri lookup.
     */
    static CustomGalleryItem createGalleryItem(MAColleagueListForShare activity, Uri uri, String mimeType, String path) {
        CustomGalleryItem galleryItem = null;
        try {
            galleryItem = new CustomGalleryItem();
            String type = activity.getMimeType(uri);
            galleryItem.id = String.valueOf(System.currentTimeMillis());


            if (path == null || path.length() == 0)
                return null;
            else {
                path = Uri.decode(path);
                galleryItem.sdcardPath = path;
            }

            File imageFile = new File(galleryItem.sdcardPath);

            galleryItem.mimeType = mimeType;
            // The timestamp id set above is replaced by the File's hashCode, and updatedAt by
            // lastModified, which is 0 for a missing file.
            galleryItem.id = String.valueOf(imageFile.hashCode());
            galleryItem.updatedAt = System.currentTimeMillis();
            galleryItem.fileName = imageFile.getName();
            galleryItem.type = type;
            galleryItem.isSeleted = false;
            galleryItem.fileSize = String.valueOf(imageFile.length());
            galleryItem.updatedAt = imageFile.lastModified();

            // For audio the duration is read in milliseconds and formatted as mm:ss; for example
            // "125000" becomes 125 seconds, so 2 minutes and 5 seconds, "02:05". The retriever is
            // released even if setDataSource throws, and that exception reaches the outer catch so
            // no item is returned.
            if (mimeType.equals("Audio")) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                String duration;
                try {
                    retriever.setDataSource(galleryItem.sdcardPath);
                    duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                } finally {
                    retriever.release();
                }

                if (duration != null && duration.length() != 0) {
                    long seconds = TimeUnit.SECONDS.convert(Long.parseLong(duration), TimeUnit.MILLISECONDS);
                    long minutesPart = seconds / 60;
                    long secondsPart = seconds % 60;
                    String time = String.format("%02d:%02d", minutesPart, secondsPart);
                    galleryItem.duration = time;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return galleryItem;

    }

    /**
     * Builds a new outgoing copy of a forwarded attachment message: a fresh id and time from the
     * clock, the current user as sender, the ack type from Cache.messageSettings, and an MFile
     * copied field by field under a new id. The bubble type is folded to one value per pair, for
     * example 10 becomes 9, 15 becomes 16, 17 becomes 18, and any unlisted type becomes 14.
     */
    private EngageMMessage createAttachmentMessage(EngageMMessage messageObj, MConversation conversation) {

        Log.d("MAColleagueListForShare", "sendAttachment(msgTobeSend) BEGIN");
        EngageMMessage msgObj = null;
        MFile mFile = null;
        long ts = System.currentTimeMillis();
        msgObj = new EngageMMessage(Engage.felixId, "" + ts, messageObj.toString().getBytes(), messageObj.type, (byte) 1, Long.parseLong("" + ts), Engage.myFullName);
        msgObj.messageAckType = Cache.messageSettings;
        mFile = new MFile("" + System.currentTimeMillis(), messageObj.mfile.name, "", messageObj.mfile.documentUrl, messageObj.mfile.docPreviewUrl, "" + messageObj.mfile.updatedAt, messageObj.mfile.size, "", messageObj.sender + "", "", "", "", messageObj.fromUserName, "", "0", "", "", "N", "N",
                "N", "", "");
        mFile.previewImage = messageObj.mfile.previewImage;
        mFile.localStorageDownloadedPath = messageObj.mfile.localStorageDownloadedPath;
        mFile.localStorageViewPath = messageObj.mfile.localStorageViewPath;
        mFile.contentType = messageObj.mfile.contentType;
        // This overwrites the view path copied two lines above, so the copy's localStorageViewPath
        // is the source's documentUrl.
        mFile.localStorageViewPath = messageObj.mfile.documentUrl;
        mFile.mLink = messageObj.mfile.mLink;
        mFile.contentType = messageObj.mfile.contentType;


        if (messageObj.bubbleUIFileType == 9 || messageObj.bubbleUIFileType == 10)
            msgObj.bubbleUIFileType = 9;
        else if (messageObj.bubbleUIFileType == 16 || messageObj.bubbleUIFileType == 15)
            msgObj.bubbleUIFileType = 16;
        else if (messageObj.bubbleUIFileType == 18 || messageObj.bubbleUIFileType == 17)
            msgObj.bubbleUIFileType = 18;
        else
            msgObj.bubbleUIFileType = 14;

        msgObj.mfile = mFile;
        // The conversation link is always set, but the message is added to the conversation and
        // becomes its last message only when its text is empty; otherwise OnSuccessfulCopy adds it
        // once the copy succeeds.
        if (conversation != null) {
            msgObj.conv = conversation;
            if (msgObj.toString() == null || msgObj.toString().length() == 0) {
                conversation.addMessage(msgObj);
                conversation.lastMessage = msgObj;
                conversation.setLastActiveAt(msgObj.dateTime);
            }

        }

        Log.d("MAColleagueListForShare", "sendAttachment(msgTobeSend) END");
        return msgObj;
    }

    /**
     * Concatenates one entry by hand; values are inserted verbatim, so each must already be valid
     * inside a JSON string. Example: ("f1", "true", "c9", "123") gives
     * {"id":"f1","isText":"true","conversationId":"c9","clientMsgId":"123"}.
     */
    private String buildMessageJson(String attchFileID, String isText, String conversationId, String messageID) {
        return "{\"id\":\"" + attchFileID + "\",\"isText\":\"" + isText + "\",\"conversationId\":\"" + conversationId + "\",\"clientMsgId\":\"" + messageID + "\"}";
    }

    /**
     * Forwards messageIds from conversationId to every item in selectedItems in two phases. First
     * it sends the leading text-type messages straight away; then, if any remain, it builds new
     * message objects and a JSON list of attachment ids for each target and starts
     * CopyFileRunnable. OnSuccessfulCopy and OnFailure below are the FileCopyListener methods that
     * post the built messages and close the screen. It expects the source conversation to be
     * cached and is run from Send or when pendingRequestCount returns to zero.
     */
    private void forwardMessagesToSelected() {
        messageCount = messageIds.size();
        EngageMMessage msgObj = null;
        MConversation tempConv;
        MConversation msgConversation = MAConversationCache.getInstance().getConversationFromMaster(conversationId);
        // A local list that shadows the capturedList field; it starts as all message ids and loses
        // each one sent in the first phase.
        ArrayList capturedList = new ArrayList<>(messageIds);
        if (!progressDialog.isShowing() && messageIds != null && messageIds.size() >= 1) {
            showProgressDialog();
        }
        // Leading messages of types 6, 7, 11 and 12 are sent directly as chat messages (11 and 12 as GIFs)
        for (int k = 0; k <= messageIds.size() - 1; k++) {
            // Example: ids [a(type 7), b(file), c(type 7)] sends a directly, then stops at b, so b
            // and c both go to the copy phase and c is sent later as a built message.
            msgObj = (EngageMMessage) msgConversation.getMessageById((String) messageIds.get(k));
            if (msgObj.bubbleUIFileType == 6 || msgObj.bubbleUIFileType == 7 || msgObj.bubbleUIFileType == 11 || msgObj.bubbleUIFileType == 12) {
                for (int i = 0; i < selectedItems.size(); i++) {
                    if (((MModel) selectedItems.get(i)).objectType == 0) {
                        EngageUser user = (EngageUser) selectedItems.get(i);
                        // For a user target, the conversation is taken from the cache through the
                        // user's conversationId; Send has already created or requested it. 11 and
                        // 12 are sent with the GIF flag.
                        tempConv = MAConversationCache.getInstance().getConversationFromMaster(user.conversationId);

                        if (msgObj.bubbleUIFileType != 11 && msgObj.bubbleUIFileType != 12) {
                            sendChatMessage(msgObj.toString(), tempConv.id, false, tempConv, false);
                        } else {
                            sendChatMessage(msgObj.toString(), tempConv.id, false, tempConv, true);
                        }
                        if ((tempConv != null) && (MAConversationCache.getInstance().getConversationFromMaster(tempConv.id) == null))
                            MAConversationCache.getInstance().addConversation(tempConv, (Context) _instance.get(), true);
                    } else if (((MModel) selectedItems.get(i)).objectType == 1) {

                        Project project = (Project) selectedItems.get(i);
                        if (msgObj.bubbleUIFileType != 11 && msgObj.bubbleUIFileType != 12) {
                            sendChatMessage(msgObj.toString(), project.id, true, project, false);
                        } else {
                            sendChatMessage(msgObj.toString(), project.id, true, project, true);
                        }
                        if (project != null && MAConversationCache.getInstance().getConversationFromMaster(project.id) == null)
                            MAConversationCache.getInstance().addConversation(project, (Context) _instance.get(), true);

                    }
                }// for loop for selected items

                // Removal is by value, so each directly sent id leaves the list that the copy
                // phase will use.
                capturedList.remove(messageIds.get(k));

            } else {

                break;
            }
        }

        // Every message went out directly, so no copy request is needed and the screen finishes
        // here.
        if (capturedList.size() == 0) {

            AnalyticsUtility.sendEventOnScreen("a_chat_forward", "conversation", messageCount + "_message", "forward_chat");
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            MAConversationCache.getInstance().sortConversationsByUpdatedTime();
            // With a single target, the caller gets its conversation id as "convID": the user's
            // conversationId or the team's own id. With several targets the screen just closes.
            if (selectedItems.size() == 1) {
                Intent mainIntent = new Intent();

                if (((MModel) selectedItems.get(0)).objectType == 0) {
                    String conversationId = ((EngageUser) selectedItems.get(0)).conversationId;
                    mainIntent.putExtra("convID", conversationId);
                } else {
                    mainIntent.putExtra("convID", ((MModel) selectedItems.get(0)).id);
                }

                setResult(RESULT_OK, mainIntent);
                isActivityPerformed = true;
                finish();

            } else
                handleBackKey();

            return;
        } else {
            // From here messageIds holds only the remaining ids, which is the list OnFailure walks
            // if the copy fails.
            messageIds = capturedList;

            // One buffer collects entries across all targets. The check j != capturedList.size()
            // holds for every j in the loop, so in practice each entry after the first is preceded
            // by a comma, for example two targets with one attachment each give "{...},{...}".
            StringBuffer attchmentIDBuffer = new StringBuffer();
            int lenght = selectedItems.size();
            for (int i = 0; i < lenght; i++) {
                ArrayList dataList = new ArrayList();
                if (((MModel) selectedItems.get(i)).objectType == 0) {
                    EngageUser user = (EngageUser) selectedItems.get(i);
                    MConversation tempConversation = MAConversationCache.getInstance().getConversationFromMaster(user.conversationId);
                    for (int j = 0; j <= messageIds.size() - 1; j++) {
                        msgObj = (EngageMMessage) msgConversation.getMessageById((String) capturedList.get(j));
                        Log.d("MAColleagueListForShare", "forwardMessage: " + msgObj.anim);
                        MModel mModel = null;
                        if (msgObj.bubbleUIFileType != 6 && msgObj.bubbleUIFileType != 7 && msgObj.bubbleUIFileType != 11 && msgObj.bubbleUIFileType != 12) {

                            boolean isTxt = false;
                            String attchmntString = null;

                            // isText is true when the source message has text, so the server knows
                            // a caption goes with the file.
                            if (msgObj.toString().length() == 0) {
                                isTxt = false;
                            } else {
                                isTxt = true;
                            }

                            MModel mFile = msgObj.mfile;

                            if (mFile != null) {
                                attchmntString = msgObj.mfile.id;
                            }

                            // The copy is linked to the target conversation and its new id is sent
                            // as clientMsgId so the server result can be matched to it.
                            mModel = createAttachmentMessage(msgObj, tempConversation);
                            if (attchmentIDBuffer.length() != 0 && j != capturedList.size()) {
                                attchmentIDBuffer.append(",");
                                attchmentIDBuffer.append(buildMessageJson(attchmntString, String.valueOf(isTxt), tempConversation.id, mModel.id));
                            } else {
                                attchmentIDBuffer.append(buildMessageJson(attchmntString, String.valueOf(isTxt), tempConversation.id, mModel.id));
                            }

                        } else {

                            // Text-type messages inside the copy phase are only built with
                            // CreateMessage here; OnSuccessfulCopy sends them later through
                            // sendMessage.
                            if (msgObj.bubbleUIFileType != 11 && msgObj.bubbleUIFileType != 12) {
                                mModel = CreateMessage(msgObj.toString(), tempConversation.id, false, tempConversation, false);
                            } else {
                                mModel = CreateMessage(msgObj.toString(), tempConversation.id, false, tempConversation, true);
                            }
                            if ((tempConversation != null) && (MAConversationCache.getInstance().getConversationFromMaster(tempConversation.id) == null))
                                MAConversationCache.getInstance().addConversation(tempConversation, (Context) _instance.get(), true);

                        }
                        dataList.add(mModel);
                    }// for loop over the messages to forward

                    if ((tempConversation != null) && (MAConversationCache.getInstance().getConversationFromMaster(tempConversation.id) == null))
                        MAConversationCache.getInstance().addConversation(tempConversation, (Context) _instance.get(), true);
                    // Each target gets its own list in the same order as the remaining ids;
                    // CopyFileRunnable receives the whole table.
                    messagesByConversation.put(tempConversation.id, dataList);
                } else if (((MModel) selectedItems.get(i)).objectType == 1) {
                    Project project = (Project) selectedItems.get(i);

                    for (int j = 0; j <= messageIds.size() - 1; j++) {
                        msgObj = (EngageMMessage) msgConversation.getMessageById((String) capturedList.get(j));

                        MModel mModel = null;
                        if (msgObj.bubbleUIFileType != 6 && msgObj.bubbleUIFileType != 7 && msgObj.bubbleUIFileType != 11 && msgObj.bubbleUIFileType != 12) {

                            boolean isTxt = false;
                            String attchmntString = null;

                            if (msgObj.toString().length() == 0) {
                                isTxt = false;
                            } else {
                                isTxt = true;
                            }

                            MModel mFile = msgObj.mfile;

                            if (mFile != null) {
                                attchmntString = msgObj.mfile.id;
                            }

                            mModel = createAttachmentMessage(msgObj, project);
                            if (attchmentIDBuffer.length() != 0 && j != capturedList.size()) {
                                attchmentIDBuffer.append(",");
                                attchmentIDBuffer.append(buildMessageJson(attchmntString, String.valueOf(isTxt), project.id, mModel.id));
                            } else {
                                attchmentIDBuffer.append(buildMessageJson(attchmntString, String.valueOf(isTxt), project.id, mModel.id));
                            }
                            if (project != null && MAConversationCache.getInstance().getConversationFromMaster(project.id) == null)
                                MAConversationCache.getInstance().addConversation(project, (Context) _instance.get(), true);

                        } else {
                            if (msgObj.bubbleUIFileType != 11 && msgObj.bubbleUIFileType != 12) {
                                mModel = CreateMessage(msgObj.toString(), project.id, true, project, false);
                            } else {
                                mModel = CreateMessage(msgObj.toString(), project.id, true, project, true);
                            }
                        }
                        dataList.add(mModel);
                    }// for loop over the messages to forward

                    if (project != null && MAConversationCache.getInstance().getConversationFromMaster(project.id) == null)
                        MAConversationCache.getInstance().addConversation(project, (Context) _instance.get(), true);
                    messagesByConversation.put(project.id, dataList);
                }

            }  // for loop for selected item
            Log.e("string is", attchmentIDBuffer.toString());
            String jarray[] = new String[1];

            jarray[0] = attchmentIDBuffer.toString();


            // The copy endpoint is built from the session's domain, url and felix ID; request code
            // 436 and the joined JSON entries go to CopyFileRunnable with the targets and built
            // messages.
            String requestUrl = "https://" + Engage.domain + "." + Engage.url + "/cp?attachment_type=IM&felix_id=" + Engage.felixId;

            CopyFileRunnable fCopyRunable = new CopyFileRunnable((Context) _instance.get(), requestUrl, 436, jarray, selectedItems,
                    capturedList, conversationId, messagesByConversation, mHandler);
            fCopyRunable.execute(new String[0]);


        }
    }

    /**
     * Builds a text or GIF message object without adding it to a conversation or sending it, and
     * returns null when txt is null. Unlike sendChatMessage it sets no animation; the escaped text
     * stays in the local variable, while the object keeps the original bytes.
     */
    protected EngageMMessage CreateMessage(String txt, String conversationId, boolean isGroup, MConversation conv, boolean isGifImage) {
        Log.d("MAColleagueListForShare", "sendChatMessage() BEGIN");
        EngageMMessage engageMObj = null;
        if (txt != null) {


            long ts = System.currentTimeMillis();
            engageMObj = new EngageMMessage(Engage.felixId, "" + ts, txt.getBytes(), (byte) 0, (byte) 1, ts, Engage.myFullName);

            engageMObj.strDateTime = TimeUtility.formatTime(engageMObj.dateTime);


            if (!isInternalShare) {
                AnalyticsUtility.sendEventOnScreen("share_user/group_list", "conversation", "messages_stats", "shared_from_other_app");
            }
            // The constructor sets the ack type; any non-zero value marks the message as
            // acknowledged by the sender.
            if (engageMObj.messageAckType != 0)
                engageMObj.haveIAcked = true;


            if (conv != null) {
                engageMObj.conv = conv;
            }

            // GIF messages get bubble type 12 and subType 20, which is what makes sendMessage add
            // the "GIF" parameter; everything else becomes type 7.
            if (isGifImage) {
                engageMObj.bubbleUIFileType = 12;
                engageMObj.subType = 20;
            } else {
                engageMObj.bubbleUIFileType = 7;
            }

            txt = txt.replaceAll("&", "&amp;");
            return engageMObj;


        }
        Log.d("MAColleagueListForShare", "sendChatMessage() END");
        return engageMObj;
    }

    @Override
    public void OnFailure() {

        AnalyticsUtility.sendEventOnScreen("a_chat_share", "conversation", messageCount + "_message", "forward_chat");
        EngageMMessage msgObj = null;
        MConversation tempConv;
        MConversation msgConversation = MAConversationCache.getInstance().getConversationFromMaster(conversationId);
        for (int k = 0; k <= messageIds.size() - 1; k++) {
            msgObj = (EngageMMessage) msgConversation.getMessageById((String) messageIds.get(k));
            if (msgObj.bubbleUIFileType == 6 || msgObj.bubbleUIFileType == 7 || msgObj.bubbleUIFileType == 11 || msgObj.bubbleUIFileType == 12) {
                for (int i = 0; i < selectedItems.size(); i++) {
                    if (((MModel) selectedItems.get(i)).objectType == 0) {
                        EngageUser user = (EngageUser) selectedItems.get(i);
                        tempConv = MAConversationCache.getInstance().getConversationFromMaster(user.conversationId);

                        if (msgObj.bubbleUIFileType != 11 && msgObj.bubbleUIFileType != 12) {
                            // The source message is stored under the target conversation before a
                            // new copy of its text is sent.
                            Utility.addMessageToDB(msgObj, tempConv.id, (Context) _instance.get());
                            sendChatMessage(msgObj.toString(), tempConv.id, false, tempConv, false);
                        } else {
                            Utility.addMessageToDB(msgObj, tempConv.id, (Context) _instance.get());
                            sendChatMessage(msgObj.toString(), tempConv.id, false, tempConv, true);
                        }
                        if ((tempConv != null) && (MAConversationCache.getInstance().getConversationFromMaster(tempConv.id) == null))
                            MAConversationCache.getInstance().addConversation(tempConv, (Context) _instance.get(), true);
                    } else if (((MModel) selectedItems.get(i)).objectType == 1) {

                        Project project = (Project) selectedItems.get(i);
                        if (msgObj.bubbleUIFileType != 11 && msgObj.bubbleUIFileType != 12) {
                            Utility.addMessageToDB(msgObj, project.id, (Context) _instance.get());
                            sendChatMessage(msgObj.toString(), project.id, true, project, false);
                        } else {
                            Utility.addMessageToDB(msgObj, project.id, (Context) _instance.get());
                            sendChatMessage(msgObj.toString(), project.id, true, project, true);
                        }
                        if (project != null && MAConversationCache.getInstance().getConversationFromMaster(project.id) == null)
                            MAConversationCache.getInstance().addConversation(project, (Context) _instance.get(), true);

                    }
                }// for loop for selected items
            }
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        MAConversationCache.getInstance().sortConversationsByUpdatedTime();
        if (selectedItems.size() == 1) {
            Intent mainIntent = new Intent();

            if (((MModel) selectedItems.get(0)).objectType == 0) {
                String conversationId = ((EngageUser) selectedItems.get(0)).conversationId;
                mainIntent.putExtra("convID", conversationId);
            } else {
                mainIntent.putExtra("convID", ((MModel) selectedItems.get(0)).id);
            }
            setResult(RESULT_OK, mainIntent);
            isActivityPerformed = true;
            finish();
        } else
            handleBackKey();

    }

    @Override
    public void OnSuccessfulCopy(Hashtable tempDataTableNew, StringBuffer blockedNames) {

        AnalyticsUtility.sendEventOnScreen("a_chat_forward", "conversation", messageCount + "_message", "forward_chat");

        // Targets that refused the copy are reported in one toast, sent through mHandler so it
        // reaches the UI thread.
        if (blockedNames != null && blockedNames.length() != 0) {
            Message smg = mHandler.obtainMessage(-1, -162, 1, (getString(R.string.str_not_allow_to_share, blockedNames.toString())));
            mHandler.sendMessage(smg);
        }

        DBManager dbManager = null;
        SQLiteDatabase db = null;
        String key = null;

        try {

            // If the database cannot be opened, db stays null and only the two caches are
            // searched.
            dbManager = new DBManager((Context) _instance.get());
            db = dbManager.getReadableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {


            Set set = tempDataTableNew.entrySet();
            Iterator it = set.iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                key = (String) entry.getKey();

                MConversation tmdl = MAConversationCache.getInstance().getConversationFromMaster(key);
                if (tmdl == null && db != null) {
                    tmdl = MAConversationTable.loadToCacheConversation(db, (Context) _instance.get(), key);
                }

                if (tmdl == null) {
                    tmdl = MATeamsCache.getTeam(key);
                }

                if (tmdl != null) {
                    ArrayList dataList = (ArrayList) entry.getValue();
                    int lentgh = dataList.size();
                    for (int j = 0; j < lentgh; j++) {
                        EngageMMessage msgObj = (EngageMMessage) dataList.get(j);
                        MMessage existingMessage = tmdl.getMessageById(msgObj.id);
                        if (existingMessage == null) {
                            // Text-type messages are sent before being added, while attachment
                            // messages are added and saved first and then sent with their file id.
                            if (msgObj.bubbleUIFileType == 6 || msgObj.bubbleUIFileType == 7 || msgObj.bubbleUIFileType == 11 || msgObj.bubbleUIFileType == 12) {
                                sendMessage(msgObj.toString(), msgObj.id, msgObj, tmdl.id, tmdl.isGroup);
                                tmdl.addMessage(msgObj);
                                tmdl.lastMessage = msgObj;
                                tmdl.setLastActiveAt(msgObj.dateTime);
                            } else {

                                tmdl.addMessage(msgObj);
                                tmdl.lastMessage = msgObj;
                                tmdl.setLastActiveAt(msgObj.dateTime);
                                Utility.addMessageToDB(msgObj, tmdl.id, (Context) _instance.get());
                                sendPendingMessage(msgObj);

                            }

                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The database opened above is closed here even when the loop throws.
            if (db != null)
                db.close();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        MAConversationCache.getInstance().sortConversationsByUpdatedTime();
        // With exactly one conversation, key holds its id from the loop, so the caller gets that
        // id; otherwise the screen just closes.
        if (tempDataTableNew.size() == 1) {
            Intent mainIntent = new Intent();
            mainIntent.putExtra("convID", key);
            setResult(RESULT_OK, mainIntent);
            isActivityPerformed = true;
            finish();
        } else
            handleBackKey();
    }


    /**
     * Sends one chat message through Utility.sendChatMessage using a fixed parameter order. Ack
     * types map as 1 to "T", 3 to "D" and 5 to "R" with needsAck "true"; any other value sends
     * "false" and an empty type. The test is true exactly when subType is not 20, so only subType
     * 20 adds a twelfth "GIF" parameter. Example: ack 3 and subType 20 send "true", "D", the file
     * id or "", anim, then "GIF".
     */
    protected void sendMessage(String desc, String msgID, EngageMMessage messageObj, String conversationId, boolean isGroup) {
        Log.d("MAColleagueListForShare", "sendMessage() BEGIN ");
        boolean needsAck = false;
        String ackType = "";
        int messageAckType = messageObj.messageAckType;
        if (messageAckType == 1) {
            needsAck = true;
            ackType = "T";
        } else if (messageAckType == 3) {
            needsAck = true;
            ackType = "D";
        } else if (messageAckType == 5) {
            needsAck = true;
            ackType = "R";
        }

        if (messageObj.messageAckType != 0)
            messageObj.haveIAcked = true;

        if (messageObj.subType == 0 || messageObj.subType != 20) {
            Log.d("MAColleagueListForShare", "sendMessage() msgObj.id " + messageObj.id);
            // isGroup picks "chat" or "groupchat"; the message's file id is sent when it has an
            // MFile, "" otherwise.
            Utility.sendChatMessage(new String[] { Engage.sessionId, conversationId, Engage.felixId, !isGroup ? "chat" : "groupchat", messageObj.id, Engage.myFullName, desc,
                    !needsAck ? "false" : "true", ackType, messageObj.mfile != null ? messageObj.mfile.id : "", messageObj.anim }, messageObj, (ICacheModifiedListener) _instance.get());

        } else {
            Log.d("MAColleagueListForShare", "sendMessage() msgObj.id " + messageObj.id);
            Utility.sendChatMessage(new String[] { Engage.sessionId, conversationId, Engage.felixId, !isGroup ? "chat" : "groupchat", messageObj.id, Engage.myFullName, desc,
                    !needsAck ? "false" : "true", ackType, messageObj.mfile != null ? messageObj.mfile.id : "", messageObj.anim, "GIF" }, messageObj, (ICacheModifiedListener) _instance.get());
        }
        Log.d("MAColleagueListForShare", "sendMessage() END");

    }

    String buildFileName(String uri, String mimeType) {
        String fileName = uri.substring(uri.lastIndexOf("/") + 1);
        if (fileName.indexOf(".") == -1) {
            String extension = mimeType.substring(mimeType.indexOf("/") + 1);
            fileName = TimeUtility.attachFileFormatDateAndTimeWithMileSecond(System.currentTimeMillis()) + "." + extension;
        }

        return fileName;
    }

    /**
     * Overridable target of the Next button; the extras are added by onClick.
     */
    protected Intent attachmentPreviewIntent() {
        return new Intent((Context) _instance.get(), AttachmentPreviewActivity.class);
    }


    @Override
    public MResponse cacheModified(MTransaction transaction) {
        Log.d("MAColleagueListForShare", "cacheModified() : BEGIN");
        MResponse response = super.cacheModified(transaction);
        int requestType = transaction.requestType;
        if (!response.isHandled) {
            if (response.isError) {

                // The dialog stays up while ShareAttachmentTask is still running so its own finish
                // can dismiss it.
                if (progressDialog != null && !isTaskRunning) {
                    progressDialog.dismiss();
                }
                String errorString = response.errorString;
                if (requestType == 256) {
                    isWaitingColleagues = false;

                    // handleUI shows this text as a toast and then rebuilds the list from whatever
                    // the caches hold.
                    Message msg = mHandler.obtainMessage(1, requestType, 4, errorString);
                    mHandler.sendMessage(msg);
                } else if (requestType == 261) {
                    if (isInternalShare) {

                        // params[0] holds the user id, and the matching target is removed so
                        // forwarding goes ahead without it. The comparison uses == on Strings, so
                        // it matches only the same String object.
                        String[] params = transaction.requestParam;
                        if (params != null && params[0] != null) {
                            String userId = params[0];
                            for (int i = 0; i < selectedItems.size(); i++) {
                                if (((MModel) selectedItems.get(i)).id == userId) {
                                    pendingRequestCount--;
                                    selectedItems.remove(i);
                                    break;
                                }
                            }
                            if (pendingRequestCount == 0) {
                                forwardMessagesToSelected();
                            }
                        }
                    }
                } else if (requestType == 12) {
                    // extraInfo holds the message that failed; it is marked deleted, removed from
                    // the current conversation, and the conversation's last message moves to the
                    // newest remaining one.
                    final EngageMMessage msg = (EngageMMessage) transaction.extraInfo;
                    if (conversation != null) {
                        msg.isDeleted = true;
                        conversation.convers.remove(msg.id);
                        if (conversation.convers.size() > 0) {
                            conversation.lastMessage = (MMessage) PreferenceHtmlUtils.getFromEnd(conversation.convers, 1);
                        }
                        // The database cleanup runs on its own thread so the response handler does
                        // not wait on storage.
                        new Thread() {
                            public void run() {
                                MAConversationCache.getInstance().cleanMessageFromDB(conversation.id, msg.id);
                            }
                        }.start();

                    }
                    Message uiMsg = mHandler.obtainMessage(1, requestType, 4, errorString);
                    mHandler.sendMessage(uiMsg);
                }
            } else {
                if (requestType == 256) {
                    isWaitingColleagues = false;
                    if (progressDialog != null && !isTaskRunning) {
                        progressDialog.dismiss();
                    }

                    // The same message gotColleaguesData posts; handleUI answers it by rebuilding
                    // the list.
                    Message msg = mHandler.obtainMessage(1, requestType, 3);
                    mHandler.sendMessage(msg);
                } else if (requestType == 12) {

                    if (!isInternalShare) {
                        if (progressDialog != null && !isTaskRunning) {
                            progressDialog.dismiss();
                        }
                    }

                    // handleUI answers this for external shares by caching the conversation and
                    // closing the screen; for forwarding it is ignored.
                    Message msg = mHandler.obtainMessage(1, requestType, 3, "");
                    mHandler.sendMessage(msg);
                } else if (requestType == 261) {

                    // For forwarding, each conversation that now exists reduces the pending count,
                    // and the last one starts forwardMessagesToSelected.
                    if (transaction.extraInfo != null && transaction.extraInfo instanceof MConversation) {
                        String conversationId = ((MConversation) transaction.extraInfo).id;

                        if (conversationId != null && conversationId.length() != 0) {
                            if (isInternalShare) {
                                pendingRequestCount--;
                                if (pendingRequestCount == 0)
                                    forwardMessagesToSelected();

                            } else {
                                // For an external share, the new conversation becomes the target
                                // and the shared text is sent at once. handleUI has no branch for
                                // 261, so the posted message does nothing there.
                                conversation = (MConversation) transaction.extraInfo;
                                Message msg = mHandler.obtainMessage(1, requestType, 3);
                                mHandler.sendMessage(msg);

                                showProgressDialog();
                                sendChatMessage(sharedText, conversationId, false, conversation, false);
                            }
                        }
                    }
                }
            }
        }

        Log.d("MAColleagueListForShare", "cacheModified() : END");
        return transaction.mResponse;
    }


    /**
     * Builds the screen and chooses the flow from the intent; it runs from onCreate when the push
     * service is already running and last_logged_in is false, otherwise from
     * onServiceStartCompleted. The intent checks go in order: a capturedList extra wins, then
     * isInternalShare, then a text/plain send, a single send, and a multiple send. The colleague
     * list is built at once when Cache.colleaguesRequestResponse is 1 or 2; otherwise it is
     * requested and built when the answer arrives.
     */
    protected void callOnCreate() {



        setContentView(R.layout.colleague_list_for_link_share);
        // Selection maps live in the shared Cache, so they are emptied first to drop choices left
        // by an earlier screen.
        Cache.selectedComposeUsers.clear();
        Cache.selectedProjects.clear();
        Utility.setAutoDestrucationFlag((Context) _instance.get());
        coworkerList = findViewById(R.id.coworker_list);
        coworkerList.setVisibility(View.VISIBLE);

        filterEditText = findViewById(R.id.filter_edit_text);
        filterEditText.setHint(getString(R.string.str_search));
        // Leading spaces leave room for the search icon drawn over the first character
        StringBuilder hintBuilder = new StringBuilder("   ");
        hintBuilder.append(filterEditText.getHint());
        String hintString = hintBuilder.toString();
        SpannableString ss = new SpannableString(hintString);

        Drawable d = getResources().getDrawable(R.drawable.search_icon);


        // The search icon is drawn at 1.25 times the text size, for example 40px text gives a 50px
        // square, and it replaces only the first of the leading spaces.
        int sz = (int) ((filterEditText.getTextSize()) * 1.25);
        d.setBounds(0, 0, sz, sz);
        ss.setSpan(new ImageSpan(d, DynamicDrawableSpan.ALIGN_BASELINE), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        filterEditText.setHint(ss);
        Utility.setEmojiFilter(filterEditText);

        Intent sharingIntent = getIntent();
        String action = sharingIntent.getAction();
        String type = sharingIntent.getType();

        if (sharingIntent.getSerializableExtra("capturedList") != null) {
            capturedList = (ArrayList) getIntent().getSerializableExtra("capturedList");
        } else if (sharingIntent.getBooleanExtra("isInternalShare", false)) {
            isInternalShare = true;
            messageIds = sharingIntent.getStringArrayListExtra("msgIds");
            conversationId = sharingIntent.getStringExtra("convId");
        } else if (Intent.ACTION_SEND.equals(action) && "text/plain".equalsIgnoreCase(type)) {
            sharedText = sharingIntent.getStringExtra(Intent.EXTRA_TEXT);
            if (sharedText != null) {
                isTextShare = true;
            } else {
                Uri imageUri = (Uri) sharingIntent.getParcelableExtra(Intent.EXTRA_STREAM);
                ShareAttachmentTask task = new ShareAttachmentTask(null, action, imageUri, type);
                task.execute(new String[0]);
            }
        } else if (Intent.ACTION_SEND.equals(action) && type != null) {
            Uri imageUri = (Uri) sharingIntent.getParcelableExtra(Intent.EXTRA_STREAM);
            ShareAttachmentTask task = new ShareAttachmentTask(null, action, imageUri, type);
            task.execute(new String[0]);
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
            ArrayList imageUris = sharingIntent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (imageUris != null) {
                // More than 10 files are refused with a toast and the screen closes; exactly 10
                // are accepted, and a null list starts nothing.
                if (imageUris.size() > 10) {
                    Utility.showHeaderToast((Context) _instance.get(), getString(R.string.str_cannot_share_media_file), Toast.LENGTH_LONG);
                    handleBackKey();
                } else {
                    ShareAttachmentTask task = new ShareAttachmentTask(imageUris, action, null, type);
                    task.execute(new String[0]);
                }
            }

        }
        if (Cache.colleaguesRequestResponse == 1 || Cache.colleaguesRequestResponse == 2) {
            populateColleagueList(false);
        } else {
            showProgressDialog();
            isWaitingColleagues = true;
            RequestUtility.sendOCColleaguesTeamsRequest((ICacheModifiedListener) _instance.get(), getApplicationContext(), getIHttpTransactionListener(), 0);

        }

        // Header wording and the button tag follow the flow: Share for text, Send for forwarding,
        // Next for attachments.
        if (isTextShare) {
            updateHeader(getString(R.string.share_with), R.string.str_share, getString(R.string.str_share));
        } else if (isInternalShare) {
            updateHeader(getString(R.string.str_forward_to), R.string.str_send, getString(R.string.str_send));
        } else {
            updateHeader(getString(R.string.share_with), R.string.str_next, getString(R.string.str_next));
        }

    }

    @Override
    protected IHttpTransactionListener getIHttpTransactionListener() {
        return Cache.responseHandler;
    }

    /**
     * Returns a lowercase file extension rather than a mime type, or "" when none is found.
     * Content uris ask the resolver for their type and map it to an extension; other uris are
     * rebuilt as a file-provider uri above API 23 or a file uri below, and the extension is taken
     * from that string, so ".../Photo.JPG" gives "jpg".
     */
    public String getMimeType(Uri uri) {
        String mimeType = null;
        if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            ContentResolver cr = this.getContentResolver();
            mimeType = MimeTypeMap.getSingleton().getExtensionFromMimeType(cr.getType(uri));
        } else {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {

                uri = Utility.getFileProvider((Context) _instance.get(), new File(uri.getPath()));
            } else {
                uri = Uri.fromFile(new File(uri.getPath()));
            }

            mimeType = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        }
        return mimeType != null ? mimeType.toLowerCase() : "";
    }

    /**
     * Reads the _data column for the uri. It returns null when the provider has no such column,
     * returns no cursor or an empty one, or any step throws; the cursor is closed in every case it
     * was opened.
     */
    public String getPath(Uri uri) {
        String path = null;
        try {
            String column = "_data";
            String[] projection = {column};
            Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null) {
                try {
                    int column_index = cursor.getColumnIndexOrThrow(column);
                    cursor.moveToFirst();
                    path = cursor.getString(column_index);
                } finally {
                    cursor.close();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return path;
    }


    @Override
    public void gotColleaguesData() {
        isWaitingColleagues = false;
        Message msg = mHandler.obtainMessage(1, 256, 3);
        mHandler.sendMessage(msg);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.activity_title_logo || viewId == R.id.app_header_logo || viewId == R.id.header_back_btn) {
            Utility.hideKeyboard(_instance.get());
            handleBackKey();
        } else if (viewId == R.id.drawer_txt) {
            Cache.messageSettings = 0;

            int tagValue = Utility.getViewTag(v);

            // Next needs a chosen target and at least one captured item; with no target, the toast
            // wording depends on whether exactly one item was captured.
            if (tagValue == R.string.str_next) {
                if (selectedModel != null) {
                    if (capturedList == null || capturedList.size() == 0) {
                        handleBackKey();
                        return;
                    }
                    Intent intent = attachmentPreviewIntent();
                    intent.putExtra("headerName", attachmentType);
                    intent.putExtra("captured_list", capturedList);
                    intent.putExtra("fromShare", true);
                    intent.putExtra("fromGallery", true);

                    // A colleague target sends its felix id, conversation id and name to the
                    // preview, started with requestCodeChat.
                    if (selectedModel.objectType == 0) {
                        EngageUser user = (EngageUser) selectedModel;

                        if (user != null) {
                            intent.putExtra("colleague_felix_id", user.id);
                            intent.putExtra("convId", user.conversationId);
                            intent.putExtra("userName", user.name);
                            intent.putExtra("isGroup", false);
                        }

                        isActivityPerformed = true;
                        startActivityForResult(intent, requestCodeChat);

                    } else if (selectedModel.objectType == 1) {
                        // Team permission is checked on the project when it has an imPermission
                        // value; otherwise the conversation is loaded from the cache or the
                        // database, and a team with no stored conversation is allowed. The rule
                        // matches the list filter: domain admin, ANY_USER, or
                        // ONLY_ADMIN_GROUP_CREATOR together with being the creator or a team
                        // admin.
                        boolean isTeamAdmin = false;
                        boolean isProfileAccessible = false;
                        Project project = (Project) selectedModel;

                        project.isGroup = true;

                        if (project.imPermission.length() != 0) {
                            if (project.creatorID != null && project.creatorID.equals(Utility.getFelixID((Context) _instance.get())))
                                isTeamAdmin = true;
                            if (Utility.isDomainAdmin((Context) _instance.get()) || project.imPermission.equalsIgnoreCase(Constants.ANY_USER) ||
                                    (project.imPermission.equalsIgnoreCase(Constants.ONLY_ADMIN_GROUP_CREATOR)
                                            && (isTeamAdmin || project.isTeamAdmin))) {
                                isProfileAccessible = true;
                            }
                        } else {
                            SQLiteDatabase db = null;

                            conversation = MAConversationCache.getInstance().getConversationFromMaster(project.id);
                            try {
                                if (conversation == null) {
                                    DBManager dbManager = new DBManager((Context) _instance.get());
                                    db = dbManager.getReadableDatabase();
                                    conversation = MAConversationTable.loadToCacheConversation(db, (Context) _instance.get(), project.id);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                if (db != null) {
                                    db.close();
                                }
                            }

                            if ((conversation == null)) {
                                isProfileAccessible = true;
                            } else {

                                if (conversation != null && conversation.creatorID != null && conversation.creatorID.equals(Utility.getFelixID((Context) _instance.get())))
                                    isTeamAdmin = true;

                                if (Utility.isDomainAdmin((Context) _instance.get()) || conversation.imPermission.equalsIgnoreCase(Constants.ANY_USER) ||
                                        (conversation.imPermission.equalsIgnoreCase(Constants.ONLY_ADMIN_GROUP_CREATOR) && (isTeamAdmin || conversation.isTeamAdmin))) {
                                    isProfileAccessible = true;
                                }
                            }
                        }

                        if (isProfileAccessible) {
                            intent.putExtra("convId", project.id);
                            intent.putExtra("userName", project.name);
                            intent.putExtra("isGroup", true);
                            isActivityPerformed = true;
                            startActivityForResult(intent, requestCodeChat);
                        } else {
                            // The refusal toast names who may post: domain and group admins for
                            // ONLY_ADMIN_GROUP_CREATOR, otherwise domain admins only.
                            if (project.imPermission.equalsIgnoreCase(Constants.ONLY_ADMIN_GROUP_CREATOR)) {//admin only
                                MAToast.makeText((Context) _instance.get(), String.format(getString(R.string.str_IM_settings_tooltip__share), getString(R.string.str_domain_admin_group_admin)), Toast.LENGTH_LONG);
                            } else {
                                MAToast.makeText((Context) _instance.get(), String.format(getString(R.string.str_IM_settings_tooltip__share), getString(R.string.str_domain_admin)), Toast.LENGTH_LONG);
                            }
                        }
                    }
                } else if (capturedList.size() == 1) {
                    Utility.showHeaderToast((Context) _instance.get(), getString(R.string.str_select_colleague_share_attachment), Toast.LENGTH_LONG);
                } else {
                    Utility.showHeaderToast((Context) _instance.get(), getString(R.string.str_select_colleague_share_attachments), Toast.LENGTH_LONG);
                }
            } else if (tagValue == R.string.str_share) {
                // Airplane mode without a network and a plain lack of network post different
                // messages, and nothing is sent in either case.
                boolean isNetWorkAvailable = false;
                isNetWorkAvailable = Utility.isNetworkAvailable(getApplicationContext());
                if (Utility.isAirplaneMode(getApplicationContext()) && !isNetWorkAvailable) {
                    Message msg = mHandler.obtainMessage(-1, -162, 1, getString(R.string.in_airplane_mode) + " " + getString(R.string.app_name));
                    mHandler.sendMessage(msg);
                } else if (!isNetWorkAvailable) {
                    Message msg = mHandler.obtainMessage(2, -168, -168);
                    mHandler.sendMessage(msg);
                } else {


                    if (selectedModel == null)
                        return;

                    if (selectedModel.objectType == 0) {
                        EngageUser shareToUser = (EngageUser) selectedModel;
                        String conversationId = shareToUser.conversationId;
                        // A colleague without a conversation gets one requested first; the 261
                        // success path in cacheModified then sends sharedText.
                        if (conversationId == null) {
                            String userId = shareToUser.id;
                            showProgressDialog();
                            RequestUtility.startOCNewConversationRequest((ICacheModifiedListener) _instance.get(), (Context) _instance.get(), userId, "", "", "", 1, "", "", "", getIHttpTransactionListener());
                        } else {
                            showProgressDialog();
                            String[] members = new String[2];
                            members[0] = shareToUser.id;
                            members[1] = Engage.felixId;
                            // A known conversation id not yet in the cache is added as a
                            // two-member chat of the target and the current user before the text
                            // is sent.
                            conversation = MAConversationCache.getInstance().getConversationFromMaster(conversationId);
                            if (conversation == null) {
                                conversation = MAConversationCache.getInstance().addChat(conversationId, members, getApplicationContext(), true, true, shareToUser.name);
                                conversation.isGroup = false;
                            }
                            sendChatMessage(sharedText, conversationId, false, conversation, false);

                        }
                    } else if (selectedModel.objectType == 1) {
                        boolean isTeamAdmin = false;
                        boolean isProfileAccessible = false;
                        Project project = (Project) selectedModel;
                        String conversationId = project.id;
                        if (project.imPermission.length() != 0) {
                            conversation = project;

                            if (conversation.creatorID != null && conversation.creatorID.equals(Utility.getFelixID((Context) _instance.get())))
                                isTeamAdmin = true;
                            if (Utility.isDomainAdmin((Context) _instance.get()) || conversation.imPermission.equalsIgnoreCase(Constants.ANY_USER) ||
                                    (conversation.imPermission.equalsIgnoreCase(Constants.ONLY_ADMIN_GROUP_CREATOR) && (isTeamAdmin || conversation.isTeamAdmin))) {
                                isProfileAccessible = true;
                            }
                        } else {
                            SQLiteDatabase db = null;
                            conversation = MAConversationCache.getInstance().getConversationFromMaster(conversationId);
                            try {
                                if (conversation == null) {
                                    DBManager dbManager = new DBManager((Context) _instance.get());
                                    db = dbManager.getReadableDatabase();
                                    conversation = MAConversationTable.loadToCacheConversation(db, (Context) _instance.get(), project.id);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                if (db != null) {
                                    db.close();
                                }
                            }

                            // A team with no cached or stored conversation is used as its own
                            // conversation, added to the cache without being saved, and allowed.
                            if (conversation == null) {
                                conversation = (MConversation) selectedModel;
                                conversation.isGroup = true;
                                MAConversationCache.getInstance().addConversation(conversation, (Context) _instance.get(), false);
                                isProfileAccessible = true;
                            } else {

                                if (conversation.creatorID != null && conversation.creatorID.equals(Utility.getFelixID((Context) _instance.get())))
                                    isTeamAdmin = true;
                                if (Utility.isDomainAdmin((Context) _instance.get()) || conversation.imPermission.equalsIgnoreCase(Constants.ANY_USER) ||
                                        (conversation.imPermission.equalsIgnoreCase(Constants.ONLY_ADMIN_GROUP_CREATOR) && (isTeamAdmin || conversation.isTeamAdmin))) {
                                    isProfileAccessible = true;
                                }
                            }
                        }

                        if (isProfileAccessible) {

                            showProgressDialog();
                            sendChatMessage(sharedText, conversationId, true, conversation, false);
                        } else {
                            if (project.imPermission.equalsIgnoreCase(Constants.ONLY_ADMIN_GROUP_CREATOR)) {//admin only
                                MAToast.makeText((Context) _instance.get(), String.format(getString(R.string.str_IM_settings_tooltip__share), getString(R.string.str_domain_admin_group_admin)), Toast.LENGTH_LONG);
                            } else {
                                MAToast.makeText((Context) _instance.get(), String.format(getString(R.string.str_IM_settings_tooltip__share), getString(R.string.str_domain_admin)), Toast.LENGTH_LONG);
                            }
                        }

                    } else {
                        // Reached only for a selected model whose objectType is neither 0 nor 1.
                        Utility.showHeaderToast((Context) _instance.get(), getString(R.string.str_select_colleague_share_link), Toast.LENGTH_LONG);
                    }
                }
            } else if (tagValue == R.string.str_send) {
                // Only colleagues may need a conversation first: each one without a conversationId
                // sends a request and adds to pendingRequestCount, and teams need nothing. If no
                // request was sent, forwarding starts at once; otherwise cacheModified starts it
                // when the count returns to zero.
                if (selectedItems.size() != 0) {

                    for (int k = 0; k < selectedItems.size(); k++) {

                        if (((MModel) selectedItems.get(k)).objectType == 0) {
                            EngageUser shareToUser = (EngageUser) selectedItems.get(k);

                            if (shareToUser.conversationId != null) {
                                MConversation conversation1 = MAConversationCache.getInstance().getConversationFromMaster(shareToUser.conversationId);
                                if (conversation1 == null) {
                                    // A missing cached chat is created here and also stored in the
                                    // conversation field, replacing its earlier value.
                                    conversation = MAConversationCache.getInstance().addChat(shareToUser.conversationId, new String[] { shareToUser.id, Engage.felixId }, getApplicationContext(), true, true, shareToUser.name);
                                    conversation.isGroup = false;
                                }
                            } else {
                                Log.e("MAColleagueListForShare", "Conversation does not exist");
                                showProgressDialog();
                                RequestUtility.startOCNewConversationRequest((ICacheModifiedListener) _instance.get(), (Context) _instance.get(), shareToUser.id, "", "", "", 1, "", "", "", getIHttpTransactionListener());
                                pendingRequestCount++;
                            }
                        }
                    }
                    if (pendingRequestCount == 0) {
                        forwardMessagesToSelected();
                    }
                } else {
                    Utility.showHeaderToast((Context) _instance.get(), getString(R.string.str_select_colleague_share_message), Toast.LENGTH_LONG);
                }
            }
        }
    }

    /**
     * Matches the downloads documents provider by its exact authority string; ShareAttachmentTask
     * copies such uris instead of using a resolved path.
     */
    public boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    /**
     * Matches any authority containing the checked package prefix; these uris are also copied to
     * the temp folder.
     */
    public boolean isGooglePhotosUri(Uri uri) {
        return uri.getAuthority().contains("com.google.android.apps");
    }


    @Override
    public void gotPush(HashMap obj) {

        try {
            Log.d("MAColleagueListForShare", "gotPush() BEGIN " + obj);
            PulsePreferencesUtility.INSTANCE.get((Context) _instance.get());
            if (obj != null && obj.containsKey("pushType")) {
                int pushType = ((Integer) obj.get("pushType")).intValue();
                if (pushType == 9) {
                    if (!isInternalShare)
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    Message msg = mHandler.obtainMessage(1, 12, 3, getResources().getString(R.string.str_success_share_link));
                    mHandler.sendMessage(msg);
                } else if (pushType == -1 && obj.containsKey("code") && ((
                        (String) obj.get("code")).equalsIgnoreCase("CONV_003"))) {

                    String from = (String) obj.get("from");

                    MConversation conversation = MAConversationCache.getInstance().getConversationFromMaster(from);

                    if (conversation != null) {
                        if (!isInternalShare)
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                        Message msg = mHandler.obtainMessage(1, 256, 4, (getString(R.string.str_not_allow_to_share, conversation.name.toString())));
                        mHandler.sendMessage(msg);
                    }
                }
                Log.d("MAColleagueListForShare", "gotPush() END ");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleUI(Message msg) {
        switch (msg.what) {

            case 1:
                if (msg.arg1 == 256) {
                    if (msg.arg2 == 4) {
                        String errMsg = (String) msg.obj;
                        if (errMsg != null && errMsg.trim().length() > 0) {
                            Utility.showHeaderToast((Context) _instance.get(), errMsg, Toast.LENGTH_LONG);
                            populateColleagueList(true);
                        }
                    } else if (msg.arg2 == 3) {
                        populateColleagueList(true);
                    }

                } else if (msg.arg1 == 12) {
                    if (msg.arg2 == 4) {
                        String errMsg = (String) msg.obj;
                        if (errMsg != null && errMsg.trim().length() > 0)
                            MAToast.makeText((Context) _instance.get(), errMsg, Toast.LENGTH_LONG);

                    } else if (msg.arg2 == 3) {
                        if (!isInternalShare) {
                            if (conversation != null && MAConversationCache.getInstance().getConversationFromMaster(conversation.id) == null)
                                MAConversationCache.getInstance().addConversation(conversation, (Context) _instance.get(), true);

                            String errMsg = (String) msg.obj;
                            if (errMsg != null && errMsg.trim().length() > 0)
                                MAToast.makeText((Context) _instance.get(), errMsg, Toast.LENGTH_LONG);

                            handleBackKey();
                        }
                    } else
                        super.handleUI(msg);
                }
                break;
            case 2:
                if (msg.arg1 == 4) {
                    String errMsg = (String) msg.obj;

                    Utility.showHeaderToast((Context) _instance.get(), errMsg, Toast.LENGTH_LONG);

                } else
                    super.handleUI(msg);
                break;


            default:
                super.handleUI(msg);
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        _instance = new WeakReference<>(this);
        progressDialog = new CustomProgressDialog((Context) _instance.get(), R.layout.progress_component_layout);
        if (PushService.isRunning && !PulsePreferencesUtility.INSTANCE.get((Context) _instance.get()).getBoolean("last_logged_in", true)) {
            callOnCreate();
        }
    }

    @Override
    protected void onDestroy() {
        Log.d("MAColleagueListForShare", "onDestroy() :: BEGIN ");

        // Drops the captured attachment list held by this activity when it is destroyed.
        capturedList.clear();

        if (progressDialog != null)
            progressDialog.dismiss();
        super.onDestroy();
        Log.d("MAColleagueListForShare", "onDestroy() :: END ");
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {


        if (item.getItemId() == android.R.id.home) {
            handleBackKey();

        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onStart() {
        Log.d("MAColleagueListForShare", "onStart() :: BEGIN ");
        super.onStart();

        if (PushService.isRunning) {
            callOnStart();
        }

        Log.d("MAColleagueListForShare", "onStart() :: END ");
    }

    @Override
    public void updateWhatsNewChats() {
    }

    @Override
    protected void onStop() {
        super.onStop();

        Cache.setIMsgAckNotifier(null);

        if (PushService.getPushService() != null)
            PushService.getPushService().unRegisterPushNotifier((IPushNotifier) _instance.get());
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (PushService.getPushService() != null) {
            callOnResume();
        }
    }

    @Override
    public void onServiceStartCompleted() {
        Log.d("MAColleagueListForShare", "onServiceStartCompleted() : BEGIN ");
        super.onServiceStartCompleted();
        callOnCreate();
        callOnStart();
        callOnResume();
        Log.d("MAColleagueListForShare", "onServiceStartCompleted() : END ");
    }

    @Override
    protected void onPause() {

        super.onPause();
        if (PushService.getPushService() != null) {
            PushService.getPushService().setGotIMListener(null);
        }
        Cache.unRegisterGotColleaguesListener();

        unRegisterFeedCountListener();


    }


    private void callOnResume() {

        registerFeedCountListener((IUpdateFeedCountListener) _instance.get());
        Cache.registerGotColleaguesListener((IGotColleaguesListener) _instance.get());
    }

    private void callOnStart() {

        if (PushService.getPushService() != null) {
            PushService.getPushService().registerPushNotifier((IPushNotifier) _instance.get());
            Cache.setIMsgAckNotifier((IMsgAckUpdateNotifier) _instance.get());
        }
    }

    /**
     * Closes the screen and its transition; forwarding marks the activity as performed, while
     * shares from other apps clear the mark, which onActivityResult then reads.
     */
    private void handleBackKey() {
        if (isInternalShare) {
            isActivityPerformed = true;
        } else {
            isActivityPerformed = false;
        }
        finish();
        UiUtility.endActivityTransition(_instance.get());
    }



    @Override
    public void messageAckUpdated(final EngageMMessage msg, int status) {

        if (msg != null && msg.conv != null && msg.conv.id != null && conversation != null && conversation.id != null && msg.conv.id.equals(conversation.id)) {
            if (conversation != null) {
                msg.isDeleted = true;
                conversation.convers.remove(msg.id);
                if (conversation.convers.size() > 0) {
                    conversation.lastMessage = (MMessage) PreferenceHtmlUtils.getFromEnd(conversation.convers, 1);
                }
                new Thread() {
                    public void run() {
                        MAConversationCache.getInstance().cleanMessageFromDB(conversation.id, msg.id);
                    }
                }.start();

            }

            if (!isInternalShare) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
            Message uiMsg = mHandler.obtainMessage(1, 12, 4, getResources().getString(R.string.EXP_MALFORMED_URL));
            mHandler.sendMessage(uiMsg);
        }
    }

    /**
     * Hands the text to the adapter's filter; calls made before the first list is built do
     * nothing.
     */
    public void refreshColleaguesView(String newText) {
        if (newText != null) {
            if (selectConversationAdapter != null) {
                selectConversationAdapter.getFilter().filter(newText);
            }
        }
    }

    /**
     * Copies the uri's content into the temp folder under fileName and returns the absolute path,
     * or "" when the name is not plain, the copy fails, or any step throws. mkdirs on the full
     * path creates the parent folders, and the delete that follows removes the empty folder made
     * for the name itself, or any older file with that name, so the output stream can create a
     * fresh file.
     */
    public String savefile(Uri sourceuri, String fileName) {
        String sourceFilename = "";
        String destinationFilename = "";
        try {
            if (!isPlainFileName(fileName))
                return "";
            destinationFilename = new File(getResources().getString(R.string.sdcard_temp_folder_path), fileName).getPath();

            File imageIcon = new File(destinationFilename);
            if (!imageIcon.exists()) {
                imageIcon.mkdirs();
            }
            if (imageIcon.exists()) {
                imageIcon.delete();
            }

            InputStream bis = getContentResolver().openInputStream(sourceuri);
            OutputStream bos = null;
            try {
                // available() only sizes the buffer, capped at 8192 bytes; for example 500 gives a
                // 500-byte buffer and 100000 gives 8192.
                int size = bis.available();
                bos = new FileOutputStream(destinationFilename, false);

                // available() may be 0 for content streams; a zero-length buffer would never reach end of stream
                byte[] buf = new byte[size > 0 ? Math.min(size, 8192) : 8192];
                int bytesRead;
                while ((bytesRead = bis.read(buf)) != -1)
                    bos.write(buf, 0, bytesRead);
                bos.flush();
            } finally {
                try {
                    if (bos != null)
                        bos.close();
                } finally {
                    if (bis != null)
                        bis.close();
                }
            }
            sourceFilename = imageIcon.getAbsolutePath();
        } catch (Exception e) {
            sourceFilename = "";
            e.printStackTrace();
        }
        return sourceFilename;
    }

    /**
     * Accepts only a bare name: null, empty, "." and ".." are refused, and so is any name with a
     * path part, since "a/b.jpg" gives "b.jpg" from getName, which differs.
     */
    private static boolean isPlainFileName(String fileName) {
        return fileName != null && fileName.length() != 0 && !".".equals(fileName) && !"..".equals(fileName)
                && new File(fileName).getName().equals(fileName);
    }

    /**
     * Builds a text or GIF message, links it to conv, and sends it through sendMessage. The
     * message is added to conv unless Engage.autoDestruct is set, but it becomes the last message
     * either way. With special messages enabled and Cache.messageSettings at 0, a match on
     * Constants.HAPPY_BIRTHDAY gives balloons and a match on the congratulation constants gives
     * confetti, checked in that order and ignoring case.
     */
    protected void sendChatMessage(String txt, String conversationId, boolean isGroup, MConversation conv, boolean isGifImage) {
        Log.d("MAColleagueListForShare", "sendChatMessage() BEGIN");
        EngageMMessage engageMObj = null;
        if (txt != null) {
            long ts = System.currentTimeMillis();

            engageMObj = new EngageMMessage(Engage.felixId, "" + ts, txt.getBytes(), (byte) 0, (byte) 1, ts, Engage.myFullName);

            engageMObj.strDateTime = TimeUtility.formatTime(engageMObj.dateTime);

            if (!isInternalShare) {
                AnalyticsUtility.sendEventOnScreen("share_user/group_list", "conversation", "messages_stats", "shared_from_other_app");
            }
            if (engageMObj.messageAckType != 0)
                engageMObj.haveIAcked = true;

            if (conv != null) {
                engageMObj.conv = conv;
                if (!Engage.autoDestruct) {
                    conv.addMessage(engageMObj);
                }
                conv.lastMessage = engageMObj;
                conv.setLastActiveAt(engageMObj.dateTime);
            }
            if (isGifImage) {
                engageMObj.bubbleUIFileType = 12;
                engageMObj.subType = 20;
            } else {
                engageMObj.bubbleUIFileType = 7;
            }

            if (Engage.canSendSpecialMessage && Cache.messageSettings == 0) {
                if (StringUtils.containsIgnoreCase(txt, Constants.HAPPY_BIRTHDAY))
                    engageMObj.anim = "effectBalloons";
                else if (StringUtils.containsIgnoreCase(txt, Constants.CONGRATULATION))
                    engageMObj.anim = "effectConfetti";
                else if (StringUtils.containsIgnoreCase(txt, Constants.CONGRATS))
                    engageMObj.anim = "effectConfetti";
                else
                    engageMObj.anim = "";
            } else {
                engageMObj.anim = "";
            }

            // Only the sent text is escaped, so "Tom & Jerry" goes out as "Tom &amp; Jerry" while
            // the stored message keeps the original bytes.
            txt = txt.replaceAll("&", "&amp;");
            sendMessage(txt, engageMObj.id, engageMObj, conversationId, isGroup);
        }
        Log.d("MAColleagueListForShare", "sendChatMessage() END");
    }

    /**
     * Sends a message already linked to its conversation, taking the target and group flag from
     * msgObj.conv and the text from its data bytes. The network checks only post warnings; the
     * send is attempted either way. The ack mapping matches sendMessage, but no animation or GIF
     * parameter is added.
     */
    private void sendPendingMessage(EngageMMessage msgObj) {
        Log.d("MAColleagueListForShare", "sendMessage() BEGIN ");
        boolean needsAck = false;
        String ackType = "";
        boolean isNetWorkAvailable = false;
        isNetWorkAvailable = Utility.isNetworkAvailable(getApplicationContext());
        if (Utility.isAirplaneMode(getApplicationContext()) && !isNetWorkAvailable) {
            Message msg = mHandler.obtainMessage(-1, -162, 1, getString(R.string.in_airplane_mode) + " " + getString(R.string.app_name));
            mHandler.sendMessage(msg);
        } else if (!isNetWorkAvailable) {
            Message msg = mHandler.obtainMessage(2, -168, -168);
            mHandler.sendMessage(msg);
        }

        int messageAckType = msgObj.messageAckType;
        if (messageAckType == 1) {
            needsAck = true;
            ackType = "T";
        } else if (messageAckType == 3) {
            needsAck = true;
            ackType = "D";
        } else if (messageAckType == 5) {
            needsAck = true;
            ackType = "R";
        }

        if (msgObj.messageAckType != 0)
            msgObj.haveIAcked = true;

        String[] params = new String[] { Engage.sessionId, msgObj.conv.id, Engage.felixId, !msgObj.conv.isGroup ? "chat" : "groupchat", msgObj.id, Engage.myFullName, new String(msgObj.data),
                !needsAck ? "false" : "true", ackType, msgObj.mfile != null ? msgObj.mfile.id : "" };
        Log.d("MAColleagueListForShare", "sendMessage() msgObj.id " + msgObj.id);
        Utility.sendChatMessage(params, msgObj, (ICacheModifiedListener) _instance.get());

        Log.d("MAColleagueListForShare", "sendMessage() END");
    }


    @Override
    public void showProgressDialog() {

        if (UiUtility.isActivityAlive(_instance.get()))
            progressDialog.show();
    }


    @Override
    public void updateCounts() {
    }

    /**
     * Turns the cursor and both focus modes on or off together.
     */
    public void updateFilterCursorVisibility(boolean value) {
        if (filterEditText != null) {
            filterEditText.setCursorVisible(value);
            filterEditText.setFocusable(value);
            filterEditText.setFocusableInTouchMode(value);
        }
    }



    /**
     * @param headerName  - Header for screen
     * @param drawerValue string resource id set as tag on the clickable drawer text,
     *                    identifying its action
     * @param headerTitle - Text of the drawer button
     */
    protected void updateHeader(String headerName, int drawerValue, String headerTitle) {
        // Inflates a new header and appends it to share_header_layout, so each call adds one more
        // header view.
        Log.d("MAColleagueListForShare", "updateHeader() BEGIN");
        View header = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.chat_header_layout, null);
        ImageButton backButtonImg = header.findViewById(R.id.header_back_btn);
        TextView title = (TextView) header.findViewById(R.id.drawer_txt);

        backButtonImg.setOnClickListener((View.OnClickListener) _instance.get());
        backButtonImg.setBackgroundResource(UiUtility.getHeaderBarSelector());
        backButtonImg.setImageResource(R.drawable.logo_with_arrow);
        PressEffectHelper.attach(backButtonImg);

        title.setVisibility(View.VISIBLE);

        // The title colour is set unless the package name contains the checked substring.
        if (!getPackageName().contains("officechat")) {
            title.setTextColor(ContextCompat.getColor((Context) _instance.get(), R.color.header_bar_title_txt_color));
        }
        title.setText(headerTitle);
        title.setOnClickListener((View.OnClickListener) _instance.get());
        // The tag stored here is the string id that onClick reads with Utility.getViewTag to pick
        // Next, Share or Send.
        title.setTag(drawerValue);
        PressEffectHelper.attach(title);

        ((TextView) header.findViewById(R.id.conv_name_text)).setText(headerName);

        if (!getPackageName().contains("officechat")) {
            ((TextView) header.findViewById(R.id.conv_name_text)).setTextColor(ContextCompat.getColor((Context) _instance.get(), R.color.header_bar_title_txt_color));
        } else {
            ((TextView) header.findViewById(R.id.conv_name_text)).setTextColor(getResources().getColor(R.color.theme_color));

        }

        header.findViewById(R.id.info_btn).setVisibility(View.GONE);
        header.findViewById(R.id.drawer_btn).setVisibility(View.GONE);
        // The "select one" subtitle appears only for shares from other apps, which allow a single
        // target; forwarding hides it.
        if (!isInternalShare) {
            TextView statusText = (TextView) header.findViewById(R.id.status_text);
            statusText.setVisibility(View.VISIBLE);
            statusText.setText(getResources().getString(R.string.str_select_one));
            statusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            statusText.setTextColor(getResources().getColor(R.color.header_bar_title_txt_color));
        } else
            header.findViewById(R.id.status_text).setVisibility(View.GONE);

        header.findViewById(R.id.mute_img).setVisibility(View.GONE);
        header.findViewById(R.id.plan_img).setVisibility(View.GONE);
        LinearLayout shareHeaderLayout = findViewById(R.id.share_header_layout);
        shareHeaderLayout.addView(header);

        Log.d("MAColleagueListForShare", "updateHeader() END");

    }

    /**
     * Maps a url's extension to a mime type, or null when there is no extension or it is unknown;
     * ShareAttachmentTask uses it when the resolver gives no type.
     */
    public String getMimeType(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        String mimeType = null;
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            mimeType = mime.getMimeTypeFromExtension(extension.toLowerCase());
        }
        return mimeType;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == requestCodeChat) {
            handleBackKey();

            SharedPreferences mainPreferences = PulsePreferencesUtility.INSTANCE.get((Context) _instance.get());
            SharedPreferences.Editor editor = mainPreferences.edit();

            if (isActivityPerformed) {
                Log.d("MAColleagueListForShare", "onPause()  : storing min val as false.... for " + this);
                editor.putBoolean("isMinimized", false);
            } else {
                Log.d("MAColleagueListForShare", "onPause()  : storing min val as true.... for " + this);
                editor.putBoolean("isMinimized", true);
                editor.putBoolean("isPasscodeScreenShown", false);

                // With auto-destruct on, leaving to the background also wipes the last messages
                // and current conversation through the base activity's context.
                if (Engage.autoDestruct)
                    Utility.cleanLastMessagesAndCurrentConv((Context) BaseActivity.baseIntsance.get());

            }

            isActivityPerformed = false;
            editor.commit();
            return;

        } else if (resultCode == requestCodeCapture) {
            capturedList.clear();
            capturedList.addAll((ArrayList) data.getSerializableExtra("captured_list"));
            if (!(capturedList.size() > 0)) {
                handleBackKey();
                SharedPreferences mainPreferences = PulsePreferencesUtility.INSTANCE.get((Context) _instance.get());
                SharedPreferences.Editor editor = mainPreferences.edit();

                if (isActivityPerformed) {
                    Log.d("MAColleagueListForShare", "onPause()  : storing min val as false.... for " + this);
                    editor.putBoolean("isMinimized", false);
                } else {
                    Log.d("MAColleagueListForShare", "onPause()  : storing min val as true.... for " + this);
                    editor.putBoolean("isMinimized", true);
                    editor.putBoolean("isPasscodeScreenShown", false);

                    if (Engage.autoDestruct)
                        Utility.cleanLastMessagesAndCurrentConv((Context) BaseActivity.baseIntsance.get());

                }

            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
}
