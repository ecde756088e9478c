/*
 * Lets the user share one document or media gallery item with a single team or with a set of
 * colleagues, and copy its internal or public link. onCreate resolves the item from the intent
 * extras, fills the header, and sends requests for the access roles and, when the server version
 * allows, for the public link. cacheModified turns unhandled responses into what-1 messages on
 * mHandler, and handleUI then refreshes the access list, the external link row or the clipboard.
 * Choice dialogs and picker activities set the share mode, the permission and the selected ids.
 * The action button turns these into a share request and finishes the screen.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.AdvancedDocument;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Cache.PreferenceHtmlUtils;
import com.ms.engage.R;
import com.ms.engage.model.MediaGalleryItem;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.recycler.EmptyRecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MUser;

/**
 * This class displays the share screen. It lets users to share files with colleague or team.
 */
public class DocumentShareScreen extends EngageBaseActivity {
    /**
     * Set in onCreate when the "fromDoc" extra is true; otherwise mediaItem may be set from
     * "fromMediaGallery". Most click paths read mediaItem whenever this is null.
     */
    private AdvancedDocument document;
    private MediaGalleryItem mediaItem;
    /**
     * Both selection lists are replaced whole by picker results in onActivityResult, not merged.
     */
    ArrayList<String> selectedTeamIds = new ArrayList<>();
    ArrayList<String> selectedColleagueIds = new ArrayList<>();
    private MAToolBar toolBar;
    private AccessMemberAdapter accessMemberAdapter;
    /**
     * The adapter is built on this same list object, so handleUI clears and refills it in place
     * instead of replacing it.
     */
    private final ArrayList accessMembers = new ArrayList();
    private EmptyRecyclerView accessMemberList;
    /**
     * Created first in onCreate; every context, dialog and click listener in this screen comes
     * from it.
     */
    private WeakReference<DocumentShareScreen> activityRef;
    TextView selectedNamesView;
    /**
     * Decides in onCreate whether the existing public link is fetched for a document.
     */
    private boolean publicLinkSupported;

    /**
     * The first call creates the adapter and attaches it to accessMemberList, which onCreate must
     * already have looked up. Later calls pass the same list again through setData so the rows are
     * redrawn.
     */
    private void refreshAccessMembers() {
        if (accessMemberAdapter == null) {
            accessMemberAdapter = new AccessMemberAdapter(activityRef.get(), accessMembers);
            accessMemberList.setAdapter(accessMemberAdapter);
        } else
            accessMemberAdapter.setData(accessMembers);
    }

    /**
     * Reached from the external link click when the link is already known, and from handleUI after
     * a 447 success.
     */
    private void copyPublicLink() {
        // Requires document or mediaItem to be set. For a media item this copies its publicLink.
        String publicLink = document != null ? document.publicLink : mediaItem.publicLink;
        // The toast appears only when copytext reports that the copy worked.
        if (Utility.copytext(publicLink, activityRef.get()))
            MAToast.makeText(activityRef.get(), getString(R.string.copy_to_clipboard), Toast.LENGTH_SHORT);
    }

    /**
     * fromUser true builds the line from colleague names, false from team names. Each team id is
     * looked up in the main project cache and then in the search list, and ids found in neither
     * are skipped. For example, if ids [a, b] are selected and only a resolves, the field shows
     * just a's name.
     */
    private void updateSelectedNames(boolean fromUser) {
        String message;
        ArrayList names = new ArrayList();
        if (!fromUser) {
            for (String projectId : selectedTeamIds) {
                MConversation project = MATeamsCache.getInstance().getProject(projectId);
                if (project == null) {
                    project = MATeamsCache.getInstance().getProjectFromSearchList(projectId);
                }
                if (project != null)
                    names.add(project.name);
            }
        } else
            for (String UserID : selectedColleagueIds) {
                MAColleaguesCache.getInstance();
                // Colleague ids missing from the master map are skipped like unknown teams.
                MUser user = (EngageUser) MAColleaguesCache.master.get(UserID);
                if (user != null)
                    names.add(user.name);
            }
        // An empty selection joins to an empty string, which clears the field.
        message = TextUtils.join(", ", names);
        if (selectedNamesView != null)
            selectedNamesView.setText(message);
    }

    /**
     * Shows the external link row and its divider when the document allows public sharing or the
     * media item is publicable, and hides both otherwise. onCreate calls it, and handleUI calls it
     * again after 446 and 381 succeed.
     */
    private void updateExternalLinkVisibility() {
        if ((document != null && document.isPublicShareEnabled) || (mediaItem != null && mediaItem.isPublicable)) {
            findViewById(R.id.share_external_link).setVisibility(View.VISIBLE);
            findViewById(R.id.divider2).setVisibility(View.VISIBLE);
            // The click listener is attached only when the row is shown.
            findViewById(R.id.share_external_link).setOnClickListener(activityRef.get());
        } else {
            findViewById(R.id.share_external_link).setVisibility(View.GONE);
            findViewById(R.id.divider2).setVisibility(View.GONE);
        }
    }

    /**
     * Only responses the base class left unhandled are routed. Errors for 378, 381 and 447 post the
     * error text (what -1) and then a what-1 message with arg2 4. Successes for 378, 381, 446 and
     * 447 post what 1 with arg2 3. In every case the request type goes in arg1, and the UI work
     * happens in handleUI.
     */
    @Override
    public MResponse cacheModified(MTransaction transaction) {
        int requestType = transaction.requestType;

        // The base class sees the response first; only what it leaves unhandled is routed here.
        MResponse response = super.cacheModified(transaction);

        if (!response.isHandled) {
            if (response.isError) {
                if (requestType == 378 || requestType == 381 || requestType == 447) {
                    // The error text is queued before the status message, so its toast is handled
                    // first. It goes to the base class handleUI through the default branch.
                    Message msg2 = mHandler.obtainMessage(-1, 0, 0, response.errorString);
                    Message msg3 = mHandler.obtainMessage(1, requestType, 4);
                    mHandler.sendMessage(msg2);
                    mHandler.sendMessage(msg3);
                }
            } else {
                if (requestType == 378) {
                    Message msg3 = mHandler.obtainMessage(1, requestType, 3);
                    mHandler.sendMessage(msg3);
                } else if (requestType == 446 || requestType == 447) {
                    Message msg3 = mHandler.obtainMessage(1, requestType, 3);
                    mHandler.sendMessage(msg3);
                } else if (requestType == 381) {
                    Message msg3 = mHandler.obtainMessage(1, requestType, 3);
                    mHandler.sendMessage(msg3);
                }
            }
        }
        return response;
    }

    /**
     * what 1 carries the request type in arg1 and the outcome in arg2, with 3 for success and 4
     * for failure. Every other what value, including the -1 error text, goes to the base class.
     */
    @Override
    public void handleUI(Message msg) {
        switch (msg.what) {
            // A failure of 378 shows the empty state. A failure of 447 only hides the loader, and
            // a failure of 381 leaves the loaded list as it is.
            case 1:
                // Hides the progress bar shown by onCreate and empties the list, so the empty view
                // shows its no-data text.
                if (msg.arg2 == 4 && msg.arg1 == 378) {
                    // request failed: show the empty state
                    TextView emptyView = findViewById(R.id.empty_access_member);
                    emptyView.setText(R.string.str_no_data_available);
                    findViewById(R.id.progressBar).setVisibility(View.GONE);
                    accessMembers.clear();
                    refreshAccessMembers();
                } else if (msg.arg2 == 4) {
                    if (msg.arg1 == 447)
                        toolBar.hideProgressLoaderInUI();
                } else if (msg.arg1 == 378) {
                    accessMembers.clear();
                    // The roles returned for 378 are read from Cache.tempDocRoles; an empty result
                    // leaves the no-data text visible.
                    accessMembers.addAll(Cache.tempDocRoles);
                    refreshAccessMembers();
                    findViewById(R.id.progressBar).setVisibility(View.GONE);
                    TextView emptyView = findViewById(R.id.empty_access_member);
                    emptyView.setText(R.string.str_no_data_available);
                } else if (msg.arg1 == 447) {
                    // Hides the loader that the external link click showed, and then copies the
                    // link that was just created.
                    toolBar.hideProgressLoaderInUI();
                    copyPublicLink();
                } else if (msg.arg1 == 446) {
                    // 446 and 381 may arrive after onCreate has already set the row's visibility,
                    // so the row is evaluated again.
                    updateExternalLinkVisibility();
                } else if (msg.arg1 == 381) {
                    updateExternalLinkVisibility();
                }
                break;
            default:
                super.handleUI(msg);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (data != null && data.getExtras() != null) {
                switch (requestCode) {
                    case 1:
                        // The "data" list becomes the whole new selection, and the names field is
                        // rebuilt from it.
                        selectedColleagueIds = data.getExtras().getStringArrayList("data");
                        updateSelectedNames(true);
                        break;
                    case 225:
                        selectedTeamIds = data.getExtras().getStringArrayList("data");
                        updateSelectedNames(false);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each clickable row of this screen is handled by its view id. Ids not matched here go to
        // the base class.
        int id = v.getId();
        if (id == R.id.share_with) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(activityRef.get(),
                    R.style.AppCompatAlertDialogStyle);
            dialog.setTitle(getString(R.string.select_colleague_team));
            dialog.setIcon(0);
            TextView textView = findViewById(R.id.share_with_txt);
            String lastValue = textView.getText().toString();
            // The dialog preselects the current mode: the colleagues label gives 0 and the team
            // label gives 1. Any other text also gives 1.
            int idx = 1;
            if (lastValue.equalsIgnoreCase(getString(R.string.str_colleagues))) {
                idx = 0;
            } else if (lastValue.equalsIgnoreCase(getString(R.string.team_txt))) {
                idx = 1;
            }
            // The listener writes the chosen mode back into share_with_txt; the other branches
            // read that label to choose the team or colleague path.
            dialog.setSingleChoiceItems(R.array.file_share_with, idx, new DocumentShareDialogListener(this, textView)).create().show();
        } else if (id == R.id.permission) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activityRef.get(),
                    R.style.AppCompatAlertDialogStyle);
            builder.setTitle(getString(R.string.select_permission));
            builder.setIcon(0);
            TextView permissionView = findViewById(R.id.permission_txt);
            String lastPermission = permissionView.getText().toString();
            // Owner gives 0, editor 1, viewer 2 and viewer-no-download 3, matching the order of
            // the choice array. Unknown text falls back to 1.
            int selected = 1;
            if (lastPermission.equalsIgnoreCase(getString(R.string.str_owner))) {
                selected = 0;
            } else if (lastPermission.equalsIgnoreCase(getString(R.string.str_editor))) {
                selected = 1;
            } else if (lastPermission.equalsIgnoreCase(getString(R.string.str_viewer))) {
                selected = 2;
            } else if (lastPermission.equalsIgnoreCase(getString(R.string.str_viewer_no_download))) {
                selected = 3;
            }
            builder.setSingleChoiceItems(R.array.file_permission, selected, new DocumentShareRoleClickListener(this, permissionView)).create().show();
        } else if (id == R.id.action_btn) {
            String message = ((TextView) findViewById(R.id.message_text)).getText().toString().trim();
            if (selectedNamesView != null) {
                // The share mode is read back from the label set by the share-with dialog. Any
                // text other than the team label takes the colleague path.
                String role = ((TextView) findViewById(R.id.share_with_txt)).getText().toString();
                if (role.equalsIgnoreCase(getString(R.string.team_txt))) {
                    if (!selectedTeamIds.isEmpty()) {
                        // Only the first selected team id is sent. params[4] is left null on this
                        // path.
                        String[] params = new String[5];
                        params[0] = "Team";
                        params[1] = selectedTeamIds.get(0);
                        params[2] = message;
                        params[3] = "FolderAndFiles";

                        String documentID = document != null ? document.id : mediaItem.id;
                        // A media item is always shared as a non-folder.
                        RequestUtility.sendShareDocumentRequest(activityRef.get(), documentID, activityRef.get(), params, document != null ? document.isFolder : false);

                        isActivityPerformed = true;
                        finish();
                    } else {
                        MAToast.makeText(getApplicationContext(), getString(R.string.str_plz_select_team),
                                Toast.LENGTH_LONG);
                    }

                } else {
                    if (!selectedColleagueIds.isEmpty()) {
                        String colleague = getString(R.string.colleague);
                        StringBuffer userBuffer = new StringBuffer();
                        StringBuffer guestUserBuffer = new StringBuffer();
                        for (int i = 0; i < selectedColleagueIds.size(); i++) {
                            MAColleaguesCache.getInstance();
                            EngageUser user = (EngageUser) MAColleaguesCache.master.get(selectedColleagueIds.get(i));
                            if (user != null) {
                                // Colleagues with a positive numeric id are sent by id, and all
                                // others are sent by email as guests. parseInt throws if an id is
                                // not numeric.
                                if (Integer.parseInt(user.id) > 0) {
                                    userBuffer.append(user.id);
                                    userBuffer.append(":");
                                } else {
                                    guestUserBuffer.append(user.emailId);
                                    guestUserBuffer.append(":");
                                }
                            }
                        }
                        String userList = userBuffer.toString();
                        // Drops the trailing colon. For example, ids 12 and 34 give "12:34:" and
                        // then "12:34", and an empty buffer is left as it is.
                        if (!userList.isEmpty()) userList = userList.substring(0, userList.length() - 1);
                        String guestUserList = guestUserBuffer.toString();
                        if (!guestUserList.isEmpty()) guestUserList = guestUserList.substring(0, guestUserList.length() - 1);

                        String permission = ((TextView) findViewById(R.id.permission_txt)).getText().toString().trim();
                        // Only the viewer-no-download label is mapped to a constant; every other
                        // permission is sent as the displayed label text.
                        permission = permission.equals(getString(R.string.str_viewer_no_download)) ? Constants.VIEWER_NO_DOWNLOAD : permission;

                        String[] params = new String[5];
                        params[0] = colleague;
                        params[1] = userList;
                        params[2] = guestUserList;
                        params[3] = permission;
                        params[4] = message;

                        String documentID = document != null ? document.id : mediaItem.id;
                        RequestUtility.sendShareDocumentRequest(activityRef.get(), documentID, activityRef.get(), params, document != null ? document.isFolder : false);

                        isActivityPerformed = true;
                        finish();
                    } else {
                        String alertMessage = getString(R.string.please_select_atleast_one);
                        alertMessage = alertMessage + " " + getString(R.string.colleague);
                        MAToast.makeText(getApplicationContext(), alertMessage, Toast.LENGTH_SHORT);
                    }
                }
            }
        } else if (id == R.id.to_edit_text) {
            Intent i_add;
            // The team label opens the project picker with result code 225; otherwise the
            // colleague picker opens with code 1. onActivityResult uses these codes to route each
            // result.
            if (((TextView) findViewById(R.id.share_with_txt)).getText().toString().equalsIgnoreCase(getString(R.string.team_txt))) {
                i_add = new Intent(getApplicationContext(), SelectProjects.class);
                i_add.putExtra("action", 2);
                i_add.putExtra("whichTeam", "TEAM");
                if (selectedTeamIds != null) {
                    i_add.putExtra("projectId", selectedTeamIds);
                }
                // The shared selection cache is cleared before launch, and the current ids are
                // passed in the intent instead.
                Cache.selectedProjects.clear();
                isActivityPerformed = true;
                startActivityForResult(i_add, 225);
            } else {
                i_add = new Intent(getApplicationContext(), AddCoworkerScreen.class);
                i_add.putExtra("action", 1);
                i_add.putExtra("list_type", 3);
                i_add.putExtra("list_title", getString(R.string.select_colleagues));
                i_add.putStringArrayListExtra("colleague_id_list", selectedColleagueIds);
                i_add.putExtra("canServerSearch", true);
                Cache.selectedComposeUsers.clear();
                isActivityPerformed = true;
                startActivityForResult(i_add, 1);
            }
        } else if (id == R.id.share_internal_link) {
            // The internal link is copied as it is stored, without a server request.
            String mLink = document != null ? document.mLink : mediaItem.mlink;
            if (Utility.copytext(mLink, activityRef.get()))
                MAToast.makeText(activityRef.get(), getString(R.string.copy_to_clipboard), Toast.LENGTH_SHORT);
        } else if (id == R.id.share_external_link) {
            if (document != null) {
                // When no public link is stored yet, a create request is sent and the loader is
                // shown; handleUI hides the loader and copies the link when 447 completes. If
                // public sharing is off, the click does nothing.
                if (document.isPublicShareEnabled) {
                    if (document.publicLink != null) {
                        copyPublicLink();
                    } else {
                        RequestUtility.createDocumentPublicLinkRequest(activityRef.get(), activityRef.get(), document.id, document.isFolder);
                        toolBar.showProgressLoaderInUI();
                    }
                }
            } else if (mediaItem != null) {
                if (mediaItem.isPublicable) {
                    if (mediaItem.publicLink != null) {
                        copyPublicLink();
                    } else {
                        RequestUtility.createDocumentPublicLinkRequest(activityRef.get(), activityRef.get(), mediaItem.id, false);
                        toolBar.showProgressLoaderInUI();
                    }
                }
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come first, because every later call in onCreate takes its context or listener from
        // this reference.
        activityRef = new WeakReference<>(this);

        setContentView(R.layout.activity_file_share);
        toolBar = new MAToolBar(activityRef.get(), findViewById(R.id.headerBar));
        toolBar.setLastActionTextBtn(R.id.action_btn, getString(R.string.str_share), activityRef.get());
        findViewById(R.id.share_with).setOnClickListener(activityRef.get());
        findViewById(R.id.permission).setOnClickListener(activityRef.get());
        findViewById(R.id.share_internal_link).setOnClickListener(activityRef.get());
        selectedNamesView = findViewById(R.id.to_edit_text);
        selectedNamesView.setOnClickListener(activityRef.get());
        accessMemberList = findViewById(R.id.who_has_access_list);
        UiUtility.setRecyclerDecoration(accessMemberList, R.id.empty_access_member, activityRef.get(), null);

        // Starts each screen with no team or colleague selected.
        selectedTeamIds.clear();
        selectedColleagueIds.clear();

        // The stored server version string is compared with "12.9". Any result above -1 enables
        // fetching the existing public link for a document.
        publicLinkSupported = (PreferenceHtmlUtils.compareStoredString(PulsePreferencesUtility.INSTANCE, activityRef.get(), "mangoapps_current_version", "0.0", "12.9") > -1);

        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            if (extra.getBoolean("fromDoc")) {
                String docID = extra.getString("id");
                document = DocsCache.masterDocsList.get(docID);
                // A document that is not in the master list is looked up in the search results.
                // The next line reads isFolder, so one of the two must hold the id.
                if (document == null)
                    document= (AdvancedDocument) DocsCache.searchDocsList.getElement(docID);
                toolBar.setActivityName(document.isFolder ? getString(R.string.share_folder) : getString(R.string.str_share_file),
                        activityRef.get(), true);
            } else if (extra.getBoolean("fromMediaGallery")) {
                String mediaItemId = extra.getString("id");
                mediaItem = Cache.mediaGalleryMasterList.get(mediaItemId);
                toolBar.setActivityName(getString(R.string.str_share), activityRef.get(), true);
            }
        }

        TextView fileNameView = findViewById(R.id.file_name_view);
        SimpleDraweeView typeImg = findViewById(R.id.profile_img);
        if (document != null) {
            findViewById(R.id.doc_title_layout).setVisibility(View.VISIBLE);
            updateExternalLinkVisibility();

            if (publicLinkSupported)
                RequestUtility.getDocumentPublicLinkRequest(activityRef.get(), activityRef.get(), document.id, document.isFolder);

            fileNameView.setText(document.name);
            if (document.isFolder) {
                GenericDraweeHierarchy mHierarchy = typeImg.getHierarchy();
                mHierarchy.setPlaceholderImage(R.drawable.folder_icon);
                typeImg.setImageURI(Uri.EMPTY);
            } else {
                MFile file = (MFile) document;
                // Spaces in the preview URL are encoded as %20 before parsing. A missing URL
                // becomes an empty string, which takes the icon-only branch.
                String docURL = file.docPreviewUrl != null ? file.docPreviewUrl.replaceAll(" ", "%20") : "";
                // A remote preview is loaded only for image extensions, with the extension icon as
                // placeholder. If parsing or loading setup throws, only the placeholder is shown.
                if (docURL != null && !docURL.isEmpty() && FileUtility.isImageExtension(document.name)) {
                    try {
                        int res = FileUtility.getImageForExtension(document.name);
                        GenericDraweeHierarchy mHierarchy = typeImg.getHierarchy();
                        mHierarchy.setPlaceholderImage(activityRef.get().getResources().getDrawable(res));
                        typeImg.setImageURI(Uri.parse(docURL.replaceAll(" ", "%20")));
                    } catch (Exception e) {
                        int res = FileUtility.getImageForExtension(document.name);
                        GenericDraweeHierarchy mHierarchy = typeImg.getHierarchy();
                        mHierarchy.setPlaceholderImage(activityRef.get().getResources().getDrawable(res));
                        typeImg.setImageURI(Uri.EMPTY);
                    }
                } else {
                    String docType = FileUtility.getExtentionOfFile(document.name);
                    int res = FileUtility.getImageForExtension(document.name);
                    // The generic file icon is replaced by the video icon when the content type
                    // starts with "video" or the extension is a video type.
                    if ((res == R.drawable.d_file && (file.contentType != null && file.contentType.startsWith("video"))) || FileUtility.isVideo(docType))
                        res = R.drawable.d_video;
                    GenericDraweeHierarchy mHierarchy = typeImg.getHierarchy();
                    mHierarchy.setPlaceholderImage(res);
                    typeImg.setImageURI(Uri.EMPTY);
                }
            }

            // The parent name uses localized labels for the parent ids "0", "My Drive" and
            // "Network Drive". A parent that is not in the master list hides the view.
            AdvancedDocument doc = DocsCache.masterDocsList.get(document.parentDocID);
            TextView folderNameView = findViewById(R.id.file_parent_name_view);

            if (doc != null) {
                String Name = doc.name;
                if (doc.id.equalsIgnoreCase("0"))
                    Name = getString(R.string.str_files);
                else if (doc.id.equalsIgnoreCase("My Drive"))
                    Name = getString(R.string.str_my_drive);
                else if (doc.id.equalsIgnoreCase("Network Drive"))
                    Name = getString(R.string.str_network_drive);
                folderNameView.setText(Name);
            } else {
                folderNameView.setVisibility(View.GONE);
            }
            // The progress bar stays visible until handleUI receives the 378 result, whether it
            // succeeds or fails.
            RequestUtility.getDocumentAccessRoles(activityRef.get(), document.id, activityRef.get(), document.isFolder);
            findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        } else if (mediaItem != null) {
            // Related actions are fetched only when the item has no role stored yet.
            if (mediaItem.userRole == null || mediaItem.userRole.isEmpty()) {
                RequestUtility.getMediaGalleryItemRelatedActionsRequest(activityRef.get(), activityRef.get(), mediaItem);
            }
            findViewById(R.id.doc_title_layout).setVisibility(View.VISIBLE);
            updateExternalLinkVisibility();

            fileNameView.setText(mediaItem.name);
            TextView folderNameView = findViewById(R.id.file_parent_name_view);
            // For media items, the parent line shows the media type instead of a folder name.
            folderNameView.setText(mediaItem.type);

            String docURL = mediaItem.previewUrl != null ? mediaItem.previewUrl.replaceAll(" ", "%20") : "";
            if (docURL != null && !docURL.isEmpty()) {
                try {
                    typeImg.setImageURI(Uri.parse(docURL.replaceAll(" ", "%20")));
                } catch (Exception e) {
                    typeImg.setImageURI(Uri.EMPTY);
                }
            } else {
                typeImg.setImageURI(Uri.EMPTY);
            }
            RequestUtility.getDocumentAccessRoles(activityRef.get(), mediaItem.id, activityRef.get(), false);
            findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        } else {
            // With neither item resolved, an empty adapter is attached and no request is sent.
            refreshAccessMembers();
        }
        // Each of these listeners gets this screen so it can drive the names field, for example
        // through showKeyboard.
        selectedNamesView.setOnFocusChangeListener(new DocumentShareFocusListener(this));

        selectedNamesView.setOnTouchListener(new DocumentShareTouchListener(this));

        selectedNamesView.setOnEditorActionListener(new EnterKeyListener(this));

    }

    /**
     * Does nothing once the activity reference is gone. Otherwise it shows the soft keyboard
     * implicitly for the names field and makes its cursor visible.
     */
    static void showKeyboard(DocumentShareScreen shareDocScreen) {
        if (shareDocScreen.activityRef == null || shareDocScreen.activityRef.get() == null)
            return;
        InputMethodManager imm = (InputMethodManager) shareDocScreen.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(shareDocScreen.selectedNamesView, InputMethodManager.SHOW_IMPLICIT);
            shareDocScreen.selectedNamesView.setCursorVisible(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the screen. Every item is reported as consumed, so the base class never
        // sees menu selections.
        if (item.getItemId() == android.R.id.home) {
            isActivityPerformed = true;
            finish();
        }
        return true;
    }
}
