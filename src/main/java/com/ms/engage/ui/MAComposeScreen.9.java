package com.ms.engage.ui;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.ActionMode;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.PreferenceHtmlUtils;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.callback.IGotColleagueDetailsNotifier;
import com.ms.engage.callback.IGotConversationsListener;
import com.ms.engage.callback.IMSettingsPushNotifier;
import com.ms.engage.callback.IMsgAckUpdateNotifier;
import com.ms.engage.callback.IMsgDeliveryStatusPollNotifier;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.callback.ITypingTimeoutListener;
import com.ms.engage.callback.IUpdateFeedCountListener;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.utils.AnalyticsUtility;
import com.ms.engage.utils.OnComposeActionTouch;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.ChatCustomEditText;
import com.ms.engage.widget.MACustomMultiAutoCompleteTextView;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.communication.IHttpResponseListener;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MMessage;
import ms.imfusion.model.MModel;

/**
 * Chat compose screen for one conversation. It handles message deletion, outside sharing, opening
 * the acknowledgement composer and resetting the audio and video recording controls. Many listener
 * roles are joined here, so callbacks for this class arrive through the one activity.
 */
@SuppressLint("InflateParams,ClickableViewAccessibility,ApplySharedPref")
public class MAComposeScreen extends ProjectBaseActivity implements ViewTreeObserver.OnGlobalLayoutListener, IPushNotifier, IHttpResponseListener, ITypingTimeoutListener, IGotColleagueDetailsNotifier, IMsgAckUpdateNotifier, IMsgDeliveryStatusPollNotifier, IUpdateFeedCountListener, MediaRecorder.OnInfoListener, IGotConversationsListener, IMSettingsPushNotifier, SpecialMessageAdapter.OnSpecialMenuItemClickListener, MessageListRecyclerView.EffectAnimationListener, ChatCustomEditText.OnRichContentInsertedListener, OnComposeActionTouch {


    private String pendingDocumentUrl;

    protected MessageListRecyclerView adapter;
    protected String convId;
    /**
     * Holds this screen weakly. Callers cast get() to Context, Activity, MAComposeScreen or
     * ICacheModifiedListener as each call needs.
     */
    protected WeakReference _instance;
    public MConversation conv;

    protected boolean isRefreshRequired;


    EmptyRecyclerView messageRecyclerView;

    Handler uiHandler;

    ActionMode actionMode;
    ImageView specialMenuIcon;

    private MACustomMultiAutoCompleteTextView recipientsTextView;
    private SpecialMessageAdapter specialMessageAdapter;
    private int pendingCount;


    protected boolean isDelete;

    ArrayList pendingAttachments, actionItemIds;

    private boolean isSelectionMode;


    private Dialog progressDialog;
    private int ackCounter;
    private boolean deleteAllEnabled;

    private Dialog deleteDialog;
    private int lastScrollPosition;

    private final Handler recordHandler = new Handler();
    private Runnable pendingRunnable;


    /**
     * Value 3 shows the self-destruct label and 5 the read-receipt label. Any other value hides
     * the label.
     */
    private void updateMessageSettingsLabel() {
        TextView txtMsgType = findViewById(R.ViewIds.txt_msg_typ);
        if (Cache.messageSettings == 3) {
            txtMsgType.setText(R.string.str_self_destruct_enable);
            txtMsgType.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable((Context) _instance.get(), R.drawable.ic_self_destruct_selected_attachment), null, null, null);
            txtMsgType.setVisibility(View.VISIBLE);
        } else if (Cache.messageSettings == 5) {
            txtMsgType.setText(R.string.read_receipt_enabled);
            txtMsgType.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable((Context) _instance.get(), R.drawable.ic_read_recipt_selected_attachment), null, null, null);
            txtMsgType.setVisibility(View.VISIBLE);
        } else {
            txtMsgType.setVisibility(View.GONE);
        }
    }

    /**
     * Assumes the delete dialog has already been created.
     */
    public static void dismissDeleteDialog(MAComposeScreen composeScreen, View view) {
        composeScreen.deleteDialog.dismiss();
    }

    /**
     * Decides from the team or private chat setting whether the selected message may be deleted. A
     * null setting throws. Under "A", only an app admin, the conversation creator or a team admin
     * may delete, and only for ackStatus 1, 2 or 3. Anyone else under "A" falls through to the "U"
     * check, which does not match, so they get false.
     */
    private boolean canDeleteMessage(EngageMMessage message) {
        String deleteAccess = conv.isGroup ? Engage.teamChatSettings : Engage.privateChatSettings;
        // Allow All
        if (deleteAccess.equals("A")) {
            if ((Engage.isAdmin)) {// Admin
                return message.ackStatus == 2
                        || message.ackStatus == 3
                        || message.ackStatus == 1;
            } else if ((conv.creatorID != null && conv.creatorID.equals(Engage.felixId)) || conv.isTeamAdmin) { // Owner
                return message.ackStatus == 2
                        || message.ackStatus == 3
                        || message.ackStatus == 1;
            }
        }
        // Allow Own
        if (deleteAccess.equals("U")) {

            if (message.ackStatus == 2
                    || message.ackStatus == 3
                    || message.ackStatus == 1) {

                // Under "U", a group's app admin or creator may delete anyone's message.
                // isTeamAdmin is not checked here, so a team admin who is neither can only delete
                // their own messages.
                if (conv.isGroup && (Engage.isAdmin || (conv.creatorID != null && conv.creatorID.equals(Engage.felixId)))) {
                    return true;
                }


                // Throws if sender is null.
                return message.sender.equals(Engage.felixId);
            }
            return false;
        }
        return false;
    }

    /**
     * Returns the recording area to its idle state. Drag targets are detached and fresh long-click
     * listeners are attached, so a new recording starts from a long press.
     */
    final void resetRecordingViews() {
        LinearLayout ll = findViewById(R.ViewIds.lyt_release_ro_send);
        ll.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // -1 marks that no recording count is pending.
        pendingCount = -1;

        findViewById(R.ViewIds.lyt_delete_audio).setVisibility(View.GONE);
        findViewById(R.ViewIds.lyt_delete_video).setVisibility(View.GONE);

        findViewById(R.ViewIds.invisible_audio).setOnDragListener(null);

        findViewById(R.ViewIds.invisible_video).setOnDragListener(null);

        findViewById(R.ViewIds.start_audio_recording).setOnLongClickListener(new RecordingLongClickListener());
        findViewById(R.ViewIds.start_video_recording).setOnLongClickListener(new RecordingLongClickListener());

        findViewById(R.ViewIds.start_audio_recording).setAlpha(1.0f);
        findViewById(R.ViewIds.start_video_recording).setAlpha(1.0f);

        findViewById(R.ViewIds.wave).setVisibility(View.GONE);
        findViewById(R.ViewIds.lyt_audio_bubble).setVisibility(View.GONE);
        findViewById(R.ViewIds.lyt_video_bubble).setVisibility(View.GONE);
        ((ImageView) findViewById(R.ViewIds.start_audio_recording)).setImageResource(R.drawable.audio_talk);
        ((ImageView) findViewById(R.ViewIds.start_video_recording)).setImageResource(R.drawable.video_talk);


        findViewById(R.ViewIds.img_drag).setVisibility(View.GONE);
        findViewById(R.ViewIds.txt_record_hint).setVisibility(View.VISIBLE);

        // Re-applies the message-type label, which the recording state may have hidden.
        updateMessageSettingsLabel();

        findViewById(R.ViewIds.start_video_recording).setVisibility(View.VISIBLE);
        findViewById(R.ViewIds.start_audio_recording).setVisibility(View.VISIBLE);
        findViewById(R.ViewIds.preview).setVisibility(View.INVISIBLE);
        findViewById(R.ViewIds.arrow_up).setVisibility(View.INVISIBLE);
        findViewById(R.ViewIds.transparent_bubble_view_video).setVisibility(View.GONE);
        findViewById(R.ViewIds.transparent_bubble_view_audio).setVisibility(View.GONE);

        findViewById(R.ViewIds.txt_release).setVisibility(View.VISIBLE);

        // Drops any queued recording step so it cannot fire after the views are reset.
        recordHandler.removeCallbacks(pendingRunnable);


    }

    /**
     * Skipped while the RecyclerView is computing layout, because notifying the adapter then
     * throws IllegalStateException.
     */
    public static void refreshAdapterHeader(MAComposeScreen composeScreen) {
        if (composeScreen.adapter != null && composeScreen.messageRecyclerView != null && (!composeScreen.messageRecyclerView.isComputingLayout())) {
            composeScreen.adapter.setHeaderbar(false);
            composeScreen.adapter.notifyDataSetChanged();
        }

    }


    /**
     * False for a missing conversation or a one-to-one chat. Otherwise true for an app admin, the
     * creator or a team admin.
     */
    private boolean isCurrentUserGroupAdmin() {
        if (conv == null || !conv.isGroup) {
            return false;
        }
        return Engage.isAdmin || (conv.creatorID != null && conv.creatorID.equals(Engage.felixId)) || conv.isTeamAdmin;
    }


    /**
     * With no uris and empty text, nothing is started. Text is attached as EXTRA_TEXT whenever
     * present, including alongside files.
     */
    private void shareConversation(int count, String buffer, ArrayList uris, boolean isAttachment) {

        AnalyticsUtility.sendEventOnScreen("a_chat_share", "conversation", count + "_message", "share_chat");

        Intent secretIntent = new Intent();

        if (buffer.length() != 0) secretIntent.putExtra(Intent.EXTRA_TEXT, buffer);
        if (uris == null || uris.size() == 0) {
            if (buffer.length() != 0) {
                secretIntent.setType("text/plain");
                secretIntent.setAction(Intent.ACTION_SEND);
                startActivity(Intent.createChooser(secretIntent, getString(R.string.str_share)));
            }
        } else {


            // Attachments use a wildcard type so any target app is offered. Otherwise the stream
            // is treated as images.
            if (isAttachment)
                secretIntent.setType("*/*");
            else
                secretIntent.setType("image/*");

            // A single uri uses ACTION_SEND with one EXTRA_STREAM. More than one needs
            // ACTION_SEND_MULTIPLE with an ArrayList extra.
            if (uris.size() > 1) {
                secretIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                secretIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            } else {
                secretIntent.setAction(Intent.ACTION_SEND);
                secretIntent.putExtra(Intent.EXTRA_STREAM, (Parcelable) uris.get(0));
            }
            startActivity(Intent.createChooser(secretIntent, getString(R.string.str_share)));
        }
    }


    public static void onToolbarClick(MAComposeScreen composeScreen, View view) {
        composeScreen.handleToolbarClick();
    }

    /**
     * Outside sharing needs app type 6, the share permission and auto-destruct off. The message
     * must be non-system, not subType 17, and have ack type 0, or ack type 1 already acked by the
     * user. It must also have ackStatus 2 or 3.
     */
    private boolean canExternalShareMessage(EngageMMessage message) {

        if (EngageApp.getAppType() != 6) return false;
        if (!Engage.canExternalShare) return false;
        if (Engage.autoDestruct) return false;

        if (message.type == 1) return false;
        if (message.subType == 17) return false;
        if (message.messageAckType == 3) return false;
        if (message.messageAckType == 1 && !message.haveIAcked)
            return false;


        if (!(message.messageAckType == 0 || message.messageAckType == 1))
            return false;

        if (!(message.ackStatus == 2 || message.ackStatus == 3))
            return false;

        int bubbleType = message.bubbleUIFileType;
        // These bubble types share with no file check.
        if (bubbleType == 6 || bubbleType == 7 || bubbleType == 12 || bubbleType == 11) {
            return true;
        }

        // These file types can be shared only once downloaded
        if (bubbleType == 10 || bubbleType == 9) {
            return message.mfile.isDownloaded;
        }

        // Only 13 to 16 reach here, and they need a non-empty local path. Every other bubble type
        // cannot be shared. mfile must be non-null for types 9, 10 and 13 to 16.
        if (!(bubbleType == 15 || bubbleType == 16 || bubbleType == 13 || bubbleType == 14)) {
            return false;
        }
        String localPath = message.mfile.localStorageDownloadedPath;
        return localPath != null && localPath.length() != 0;
    }

    /**
     * Both flags are set before the premium check, so they stay set even when the premium screen
     * is shown instead.
     */
    private void openAckMessageScreen() {
        isActivityPerformed = true;
        isRefreshRequired = true;
        SharedPreferences sharedPreferences = PulsePreferencesUtility.INSTANCE.get((Context) _instance.get());
        // Only app type 6 is gated on the premium preference. Other app types open the composer
        // regardless.
        if (!sharedPreferences.getBoolean("premium_subscribe_pref", false)) {
            if (EngageApp.getAppType() == 6) {
                showPremiumPlanUI();
                return;
            }
        }
        Intent ackIntent = new Intent((Context) _instance.get(), CreateAckMsgScreen.class);
        // The composer index is one less than ackCounter, floored at 0. For example, 3 gives 2,
        // and both 0 and 1 give 0. The result comes back under request code 1023.
        ackIntent.putExtra("selectedIndex", ackCounter == 0 ? 0 : ackCounter - 1);
        startActivityForResult(ackIntent, 1023);

        UiUtility.startActivityTransitionFromBottom((Activity) _instance.get());
    }


    public static void refreshMessageData(MAComposeScreen composeScreen) {
        // Also skipped during layout. Unlike the header refresh, this does not check
        // messageRecyclerView for null.
        if (composeScreen.adapter != null && (!composeScreen.messageRecyclerView.isComputingLayout())) {
            composeScreen.adapter.setMessageData(composeScreen.conv);
            // Notifies an insert at the position equal to the current item count after the data is
            // replaced.
            composeScreen.adapter.notifyItemInserted(composeScreen.adapter.getItemCount());
        }
    }

    /**
     * Uses the same message gates as outside sharing, without the app type, share permission or
     * file type checks.
     */
    private boolean canShowReadStatus(EngageMMessage message) {

        if (Engage.autoDestruct) return false;

        if (message.type == 1) return false;
        if (message.subType == 17) return false;
        if (message.messageAckType == 3) return false;
        if (message.messageAckType == 1 && !message.haveIAcked)
            return false;

        if (!(message.messageAckType == 0 || message.messageAckType == 1))
            return false;


        return (message.ackStatus == 2 || message.ackStatus == 3);
    }

    /**
     * Not cancelable, so the dialog only closes through OK. For msgId 279, OK only dismisses. Any
     * other id also deletes the conversation and closes the screen.
     */
    private void showConfirmDialog(String message, int msgId) {
        AlertDialog.Builder dlgAlert = new AlertDialog.Builder((Context) BaseActivity.baseIntsance.get(), R.style.customMaterialDialogNoTiitle);
        dlgAlert.setMessage(message);
        dlgAlert.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
            dialog.dismiss();
            if (msgId != 279) deleteConversationAndFinish();
        });
        dlgAlert.setCancelable(false);
        dlgAlert.create().show();
    }

    private void cancelUploadTransaction() {
        TransactionQManager.getInstance().removeUploadTransaction(null);
        // Clears the pending URL so a cancelled upload is not reused later.
        this.pendingDocumentUrl = null;
    }

    private void showDeleteMessagesDialog(boolean isDeleteAll) {
        // Stored in a field so the static dismiss helper and the button handlers close the same
        // dialog.
        deleteDialog = UiUtility.getDialogBox((Activity) _instance.get(), null, R.string.str_delete_all, R.string.str_delete_all_comformation);
        deleteDialog.findViewById(R.ViewIds.title).setVisibility(View.GONE);
        deleteDialog.findViewById(R.ViewIds.message_txt).setPadding(Utility.convertPixelsToDP(20, (Context) _instance.get()), Utility.convertPixelsToDP(20, (Context) _instance.get()), Utility.convertPixelsToDP(20, (Context) _instance.get()), Utility.convertPixelsToDP(10, (Context) _instance.get()));
        if (isDeleteAll) {
            ((TextView) deleteDialog.findViewById(R.ViewIds.message_txt)).setText(getString(R.string.str_delete_all_comformation));
            ((Button) deleteDialog.findViewById(R.ViewIds.signout_yes_btn_id)).setText(((MAComposeScreen) _instance.get()).getString(R.string.str_delete_all));
        } else {
            ((Button) deleteDialog.findViewById(R.ViewIds.signout_yes_btn_id)).setText(((MAComposeScreen) _instance.get()).getString(R.string.str_delete));
            if (adapter != null) {
                int arraySize = adapter.getToBeDeleteMessage().size();
                if (!conv.isGroup) {
                    if (arraySize > 1)
                        ((TextView) deleteDialog.findViewById(R.ViewIds.message_txt)).setText(String.format(getString(R.string.str_multi_delete_comformation), conv.name));
                    else
                        ((TextView) deleteDialog.findViewById(R.ViewIds.message_txt)).setText(String.format(getString(R.string.str_single_delete_comformation), conv.name));
                } else {
                    if (arraySize > 1)
                        ((TextView) deleteDialog.findViewById(R.ViewIds.message_txt)).setText(getString(R.string.str_grp_multi_delete_comformation));
                    else
                        ((TextView) deleteDialog.findViewById(R.ViewIds.message_txt)).setText(getString(R.string.str_grp_single_delete_comformation));
                }
            }
        }

        deleteDialog.setOnDismissListener(DialogInterface::dismiss);
        deleteDialog.findViewById(R.ViewIds.signout_no_btn_id).setOnClickListener(new SwitchClickListener3(this, 3));
        // The airplane-mode branch is tested first, so with no network it shows the airplane
        // notice rather than the generic offline one. Both offline branches undo the pending marks
        // and leave selection mode without sending anything.
        deleteDialog.findViewById(R.ViewIds.signout_yes_btn_id).setOnClickListener(v -> {

            deleteDialog.dismiss();

            boolean isConnected = Utility.isNetworkAvailable(getApplicationContext());
            if (Utility.isAirplaneMode(getApplicationContext()) && !isConnected) {
                Message message = mHandler.obtainMessage(-1, -162, 1, getString(R.string.in_airplane_mode) + " " + getString(R.string.app_name));
                mHandler.sendMessage(message);
                if (adapter != null) {
                    ArrayList array = adapter.getToBeDeleteMessage();
                    int arraySize = array.size();
                    for (int i = 0; i < arraySize; i++) {
                        EngageMMessage mMessage = (EngageMMessage) array.get(i);
                        if (mMessage != null) mMessage.isDeleted = false;
                    }
                    adapter.setIsDeleted(false);
                    scrollAfterLayout();
                    if (adapter != null) adapter.clearToBeDeleteMessage();
                }
                isDelete = false;
                if (actionMode != null) actionMode.finish();
                updateChatHeaderButtons();
                updateFooterBar();
            } else if (!isConnected) {

                Message message = mHandler.obtainMessage(2, -168, -168);
                mHandler.sendMessage(message);
                if (adapter != null) {
                    ArrayList array = adapter.getToBeDeleteMessage();
                    int arraySize = array.size();
                    for (int i = 0; i < arraySize; i++) {
                        EngageMMessage mMessage = (EngageMMessage) array.get(i);
                        if (mMessage != null) mMessage.isDeleted = false;
                    }
                    adapter.setIsDeleted(false);
                    scrollAfterLayout();
                    if (adapter != null) adapter.clearToBeDeleteMessage();
                }
                isDelete = false;
                if (actionMode != null) actionMode.finish();
                updateChatHeaderButtons();
                updateFooterBar();
            } else {
                // Each selected message either goes into the server request or is removed locally
                // at once. Any message with messageAckType 3, subType 10, 15 or 16, or ackStatus 1
                // leaves the first path.
                if (!isDeleteAll) {
                    StringBuilder msgIds = new StringBuilder();
                    for (int i = 0; i < adapter.getToBeDeleteMessage().size(); i++) {

                        EngageMMessage mMessage = (EngageMMessage) adapter.getToBeDeleteMessage().get(i);
                        if (mMessage != null) {
                            if (mMessage.messageAckType != 3 && mMessage.subType != 10 && mMessage.subType != 16 && mMessage.subType != 15 && mMessage.ackStatus != 1) {
                                mMessage.isDeleted = true;
                                // Ids are joined with a trailing comma. For example, ids 12 and 15
                                // give "12,15,".
                                msgIds.append(mMessage.id).append(",");
                                continue;
                            }

                            if (conv.isGroup) {

                                // In a group, a message not yet acknowledged by every member is
                                // still sent to the server unless its subType or ackStatus
                                // excludes it. The rest are removed locally.
                                if (mMessage.messageAckCount != conv.memberTotalCount) {
                                    if (mMessage.subType != 10 && mMessage.subType != 16 && mMessage.subType != 15 && mMessage.ackStatus != 1) {
                                        mMessage.isDeleted = true;
                                        msgIds.append(mMessage.id).append(",");
                                        continue;
                                    }
                                }

                                // Removed locally instead of being sent for deletion on the server
                                mMessage.isDeleted = true;

                                // The local removal clears both the in-memory map and the stored
                                // copy, so the message does not come back on reload.
                                this.conv.convers.remove(mMessage.id);
                                MAConversationCache.getInstance().cleanMessageFromDB(((MModel) conv).id, mMessage.id);
                                if (this.conv.lastMessage != null && ((MModel) this.conv.lastMessage).id.equals(mMessage.id)) {
                                    // lastMessage is only moved when more than one message remains
                                    // after removal. Otherwise it keeps pointing at the removed
                                    // message until the empty check below.
                                    if (this.conv.convers.size() > 1) {
                                        this.conv.lastMessage = (MMessage) PreferenceHtmlUtils.getFromEnd(this.conv.convers, 1);
                                    }
                                }
                            } else {
                                // In a one-to-one chat, only a message with no acknowledgements
                                // and an ackStatus other than 1 goes to the server.
                                if (mMessage.messageAckCount == 0 && mMessage.ackStatus != 1) {
                                    mMessage.isDeleted = true;
                                    msgIds.append(mMessage.id).append(",");
                                } else {
                                    mMessage.isDeleted = true;
                                    this.conv.convers.remove(mMessage.id);
                                    MAConversationCache.getInstance().cleanMessageFromDB(((MModel) conv).id, mMessage.id);
                                    if (this.conv.lastMessage != null && ((MModel) this.conv.lastMessage).id.equals(mMessage.id)) {
                                        if (this.conv.convers.size() > 1)
                                            this.conv.lastMessage = (MMessage) PreferenceHtmlUtils.getFromEnd(this.conv.convers, 1);
                                    }
                                }
                            }

                        }
                    }
                    // The progress dialog and request run only when at least one id was collected.
                    // If every message was removed locally, selection is reset here instead.
                    if (msgIds.length() > 0) {
                        showProgressDialog();
                        RequestUtility.sendDeleteConversationMultipleMessageRequest(convId, msgIds.toString(), false, (ICacheModifiedListener) _instance.get());
                    } else {
                        isDelete = false;
                        if (adapter != null)
                            adapter.setIsDeleted(false);
                        scrollAfterLayout();
                        // Runs even when adapter is null, which would throw.
                        adapter.clearToBeDeleteMessage();
                        updateChatHeaderButtons();
                        updateFooterBar();
                        // Clears lastMessage once the conversation has no messages left.
                        if (conv.convers.size() == 0)
                            conv.lastMessage = null;
                    }
                    if (conv != null && conv.isGroup) {
                        AnalyticsUtility.sendEventOnScreen("a_team_conversation", "conversation", "messages_stats", "multi_msg_delete");
                    } else {
                        AnalyticsUtility.sendEventOnScreen("a_coworker_conversation", "conversation", "messages_stats", "multi_msg_delete");
                    }

                } else { // Delete all
                    showProgressDialog();
                    // Delete-all sends an empty id list with the all flag set, and keeps no local
                    // state until the response arrives.
                    RequestUtility.sendDeleteConversationMultipleMessageRequest(convId, "", true, (ICacheModifiedListener) _instance.get());

                    if (conv != null && conv.isGroup) {
                        AnalyticsUtility.sendEventOnScreen("a_team_conversation", "conversation", "messages_stats", "all_msg_delete");
                    } else {
                        AnalyticsUtility.sendEventOnScreen("a_coworker_conversation", "conversation", "messages_stats", "all_msg_delete");
                    }

                }

            }
        });
        deleteDialog.show();


    }

    /**
     * Only dismisses when the dialog exists and is showing.
     */
    private void dismissPhotoDialog() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }
}
