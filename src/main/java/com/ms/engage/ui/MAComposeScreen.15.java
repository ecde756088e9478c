package com.ms.engage.ui;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.ViewTreeObserver;
import androidx.recyclerview.widget.RecyclerView;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageUser;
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
import com.ms.engage.utils.OnComposeActionTouch;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.widget.ChatCustomEditText;
import com.ms.engage.widget.menudrawer.MenuDrawer;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import ms.imfusion.communication.IHttpResponseListener;
import ms.imfusion.model.MConversation;

@SuppressLint("InflateParams,ClickableViewAccessibility,ApplySharedPref")
public class MAComposeScreen extends ProjectBaseActivity implements ViewTreeObserver.OnGlobalLayoutListener,
        IPushNotifier, IHttpResponseListener, ITypingTimeoutListener, IGotColleagueDetailsNotifier,
        IMsgAckUpdateNotifier, IMsgDeliveryStatusPollNotifier, IUpdateFeedCountListener, MediaRecorder.OnInfoListener,
        IGotConversationsListener, IMSettingsPushNotifier, SpecialMessageAdapter.OnSpecialMenuItemClickListener,
        MessageListRecyclerView.MessageListListener, ChatCustomEditText.OnRichContentInsertedListener, OnComposeActionTouch {

    protected EngageUser colleague;
    public EngageUser mConUser;
    protected WeakReference _instance;
    public MConversation conv;
    protected MessageListRecyclerView adapter;
    EmptyRecyclerView emptyRecyclerView;
    // For Action Mode Implementation
    ActionMode actionMode;
    /**
     * Action item ids valid for every currently selected message.
     */
    ArrayList pendingAttachments;
    Handler uiHandler;
    private SpecialMessageAdapter specialMessageAdapter;
    // true if messages are being deleted
    protected boolean isDelete;
    Menu menu;
    ArrayList actionItemIds;
    private MenuDrawer menuDrawer;
    private String audioFilePath;
    private boolean deleteAllEnabled;
    private int lastScrollPosition;

    @Override
    public void hideComposeBtn() {
        // Alpha 0 hides the button visually but keeps its space in the layout.
        findViewById(R.id.compose_btn).setAlpha(0);
    }

    protected void initRightDrawer() {
        updateRightDrawerOptionsList(colleague, conv);
    }

    protected boolean isMangoAppsServerUpdated() {
        // Counts as available when the stored-version comparison returns above -1, with "0.0"
        // given as the fallback value.
        boolean isMangoAppAvailable = PreferenceHtmlUtils.compareStoredString(PulsePreferencesUtility.INSTANCE, (Context) _instance.get(), "mangoapps_current_version", "0.0", "12.8") > -1;

        // App type 6 counts as available whatever the stored version.
        if (EngageApp.getAppType() == 6)
            isMangoAppAvailable = true;
        return isMangoAppAvailable;
    }

    public boolean isRecyclerScrollable(RecyclerView recycle) {
        // True when the content extends past the view's bounds in either direction.
        return recycle.computeHorizontalScrollRange() > recycle.getWidth()
                || recycle.computeVerticalScrollRange() > recycle.getHeight();
    }

    @Override
    public void messageAckUpdated(EngageMMessage message, int ackType) {
        // Only acks for the conversation open here trigger a refresh. Any null id skips it.
        if (message != null && message.conv != null && message.conv.id != null && conv != null
                && conv.id != null && message.conv.id.equals(conv.id))
            mHandler.sendMessage(mHandler.obtainMessage(2, -132, -132));
    }

    /**
     * Rebuilds the action menu for the whole selection by intersecting the actions each selected
     * message allows.
     */
    public void messageRemoveNotifyActionItem() {
        updateDeleteCount();
        ArrayList localActionItemIds = new ArrayList<>();
        ArrayList toBeDeleteMessage = adapter.getToBeDeleteMessage();
        int size = toBeDeleteMessage.size();
        if (size != 0) {
            for (int i = 0; i < size; i++) {
                EngageMMessage engageMMessage = (EngageMMessage) toBeDeleteMessage.get(i);
                // actionItemIds is reused for every message, so it starts empty each time.
                actionItemIds.clear();
                // Action Item Ids added here
                if (canDeleteMessage(engageMMessage)) {

                    actionItemIds.add(R.id.item_delete);
                    if (isCurrentUserGroupAdmin()) {
                        actionItemIds.add(R.id.item_delete_All);
                    }
                    if (!actionItemIds.contains(R.id.item_menu_delete))
                        actionItemIds.add(R.id.item_menu_delete);
                }

                //show copy option
                if (adapter != null && adapter.getToBeDeleteMessage().size() == 1 && shouldDisplayMessage(engageMMessage)) {
                    actionItemIds.add(R.id.item_copy);
                    // Resend is offered only for messages whose sender is Engage.felixId.
                    if (TextUtils.equals(engageMMessage.sender,Engage.felixId)) {
                        actionItemIds.add(R.id.item_resend_message);
                    }

                }

                // list read status option
                if (adapter != null && adapter.getToBeDeleteMessage().size() == 1 && (conv.isGroup && engageMMessage.messageAckType == 1 || (engageMMessage.messageAckType == 3 && engageMMessage.sender.equalsIgnoreCase(Engage.felixId)))) {
                    // Info is offered only for a single selected message with ack status 2 or 3
                    // that this user has acked.
                    if ((engageMMessage.ackStatus == 2 || engageMMessage.ackStatus == 3) && engageMMessage.haveIAcked) {
                        actionItemIds.add(R.id.item_info);
                    }
                }
                if (canExternalShareMessage(engageMMessage)) {
                    actionItemIds.add(R.id.item_share);
                }
                if (canShowReadStatus(engageMMessage)) {
                    actionItemIds.add(R.id.item_forward);
                }
                // The first message seeds the set, and each later message removes the ids it does
                // not allow, so only actions valid for every selected message survive. For
                // example, {delete, copy, share} followed by {delete, share} leaves {delete,
                // share}.
                if (localActionItemIds.size() == 0) {
                    localActionItemIds.addAll(actionItemIds);
                } else {
                    int localActionItemSize = localActionItemIds.size();
                    // Removals go to a copy so the indexed loop over localActionItemIds keeps its
                    // positions.
                    ArrayList tempList = new ArrayList<>(localActionItemIds);
                    for (int i1 = 0; i1 < localActionItemSize; i1++) {
                        if (!actionItemIds.contains(localActionItemIds.get(i1))) {
                            tempList.remove(localActionItemIds.get(i1));
                        }
                    }
                    localActionItemIds = tempList;
                }


            }
            int actionItemSize = localActionItemIds.size();
            for (int i1 = 0; i1 < actionItemSize; i1++) {
                // Items are only made visible here. Ids outside the set are not hidden by this
                // loop.
                menu.findItem((Integer) localActionItemIds.get(i1)).setVisible(true);
            }
            // pendingAttachments holds the actions currently offered for the whole selection.
            pendingAttachments = localActionItemIds;

        } else {
            // An empty selection ends action mode and resets the delete state before the footer
            // and scroll position are refreshed.
            actionMode.finish();
            this.adapter.clearToBeDeleteMessage();
            pendingAttachments.clear();
            actionItemIds.clear();
            actionMode = null;
            isDelete = false;
            adapter.setIsDeleted(false);
            updateFooterBar();
            updateDeleteCount();
            scrollAfterLayout();
        }

    }

    protected void mobileUser() {
        Log.d("MAComposeScreen", "mobileUser() : BEGIN");
        TelephonyManager tm_ = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        if (tm_ != null) {
            // ACTION_DIAL opens the dialer with the number filled in and does not place the call.
            Intent callIntent = new Intent(Intent.ACTION_DIAL);
            String contact = null;
            // The work mobile is preferred and the home mobile is the fallback. With neither,
            // nothing is opened.
            if (mConUser.getWorkMobile() != null)
                contact = mConUser.getWorkMobile();
            else
                contact = mConUser.getHomeMobile();

            if (contact != null) {
                callIntent.setData(Uri.parse("tel:" + contact));
                // Without an app to handle the intent, startActivity would throw
                // ActivityNotFoundException.
                if (callIntent.resolveActivity(this.getPackageManager()) != null) {

                    startActivity(callIntent);
                } else {
                    Log.d("MAComposeScreen", "No Intent available to handle action");
                }
            }
        }

        Log.d("MAComposeScreen", "mobileUser() : END");
    }

    /**
     * Narrows the offered actions when a message joins the selection. Actions the new message does
     * not allow are hidden and dropped from pendingAttachments.
     */
    public void notifyActionItem(EngageMMessage message) {
        updateDeleteCount();
        actionItemIds.clear();
        // Action Item Ids added here
        if (canDeleteMessage(message)) {

            actionItemIds.add(R.id.item_delete);
            if (isCurrentUserGroupAdmin()) {
                actionItemIds.add(R.id.item_delete_All);
            }
            if (!actionItemIds.contains(R.id.item_menu_delete))
                actionItemIds.add(R.id.item_menu_delete);
        }

        if (adapter != null && adapter.getToBeDeleteMessage().size() == 1 && shouldDisplayMessage(message)) {

            actionItemIds.add(R.id.item_copy);
            if (TextUtils.equals(message.sender,Engage.felixId)) {
                actionItemIds.add(R.id.item_resend_message);
            }
        }
        if (adapter != null && adapter.getToBeDeleteMessage().size() == 1 && (conv.isGroup && message.messageAckType == 1 || (message.messageAckType == 3 && message.sender.equalsIgnoreCase(Engage.felixId)))) {
            if ((message.ackStatus == 2 || message.ackStatus == 3) && message.haveIAcked) {
                actionItemIds.add(R.id.item_info);
            }
        }
        if (canExternalShareMessage(message)) {
            actionItemIds.add(R.id.item_share);
        }
        if (canShowReadStatus(message)) {
            actionItemIds.add(R.id.item_forward);
        }


        // Removals go to a copy so the loop over pendingAttachments is not shifted.
        ArrayList tempList = new ArrayList<>(pendingAttachments);
        for (int i = 0; i < pendingAttachments.size(); i++) {
            if (!actionItemIds.contains(pendingAttachments.get(i))) {
                menu.findItem((Integer) pendingAttachments.get(i)).setVisible(false);
                tempList.remove(pendingAttachments.get(i));
            }

        }
        pendingAttachments = tempList;
        // When no action fits every selected message, an alert says so, but only while the
        // activity is still alive.
        if (pendingAttachments.size() == 0) {
            if (UiUtility.isActivityAlive((Activity) _instance.get()))
                UiUtility.showAlertDialog((Activity) _instance.get(), getString(R.string.action_selection_error_msg), getString(R.string.app_name));
        }


    }

    protected void notifyRightDrawer() {

        // The options list is rebuilt only while the drawer reports state 8.
        if (menuDrawer != null && menuDrawer.getDrawerState() == 8)
            updateRightDrawerOptionsList(colleague, conv);

    }

}
