package com.ms.engage.ui;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageUser;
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
import com.ms.engage.communication.PushService;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.OnComposeActionTouch;
import com.ms.engage.utils.PermissionUtil;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.TypingIndicatorHandler;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.ChatCustomEditText;
import com.ms.engage.widget.MACustomMultiAutoCompleteTextView;
import com.ms.engage.widget.menudrawer.MenuDrawer;
import com.ms.engage.widget.recycler.EmptyRecyclerView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;
import ms.imfusion.communication.IHttpResponseListener;
import ms.imfusion.model.MConversation;

import org.jetbrains.annotations.NotNull;

/**
 * Chat compose screen for one conversation. It also serves as the listener for push, typing,
 * acknowledgement, delivery-status and feed-count callbacks. It can run on its own or embedded in
 * a ProjectDetailsView, and several methods check getParent() for the embedded case.
 */
@SuppressLint({"InflateParams,ClickableViewAccessibility,ApplySharedPref"})
public class MAComposeScreen extends ProjectBaseActivity  implements
        ViewTreeObserver.OnGlobalLayoutListener, IPushNotifier,
        IHttpResponseListener, ITypingTimeoutListener,
        IGotColleagueDetailsNotifier, IMsgAckUpdateNotifier, IMsgDeliveryStatusPollNotifier, IUpdateFeedCountListener, MediaRecorder.OnInfoListener, 
        IGotConversationsListener, IMSettingsPushNotifier, SpecialMessageAdapter.OnSpecialMenuItemClickListener, MessageListRecyclerView.EffectAnimationListener, ChatCustomEditText.OnRichContentInsertedListener, OnComposeActionTouch {
    public final Vector videoAttchmentsList = new Vector();
    public MConversation conv;
    protected int index;
    protected MessageListRecyclerView adapter;
    protected String convId;
    protected String colleagueFelixID;
    protected EngageUser colleague;
    EmptyRecyclerView messageRecyclerView;
    ActionMode actionMode;
    ImageView specialMenuIcon;
    View specialMenuView;
    private ArrayList selectedAttachments;
    // Weak self-reference handed to dialogs, listeners and utilities in place of "this". It is set
    // first in onCreate, because the setup that follows reads it.
    protected WeakReference _instance;
    protected boolean isDelete;

    private File photoFile;
    private File capturedFile;
    private View contentRootView;
    private ChatCustomEditText messageEditText;
    private LinearLayout sendButtonLayout;
    private BottomSheetBehavior bottomSheetBehavior;
    private BottomSheetBehavior attachmentSheetBehavior;
    private ArrayList pendingList;
    private Dialog progressDialog;
    private TypingIndicatorHandler typingIndicatorHandler;
    private EngageMMessage pendingMessage;
    private Drawable attachmentDrawable;
    private MACustomMultiAutoCompleteTextView recipientsTextView;
    protected PopupWindow popupWindow;
    private MenuDrawer menuDrawer;
    private Dialog deleteDialog;
    private SpecialMessageAdapter specialMessageAdapter;
    ArrayList actionItemIds;
    private boolean isSelectionMode;
    private int ackCounter;
    private int pendingCount;
    private int audioSlot;
    private boolean isRecording;
    private String audioFilePath;
    boolean hasPendingUpdate;
    private LottieAnimationView lottieAnimationView;
    private boolean isBackPressed;
    private boolean deleteAllEnabled;
    ArrayList pendingAttachments;
    Handler uiHandler;
    private ActionMode.Callback actionModeCallback;
    private int lastScrollPosition;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        resetNotificationPopupWindow();

        if (EngageApp.getAppType() == 6)
            dismissRightDrawer();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("MAComposeScreen", "onCreate() BEGIN");
        super.onCreate(savedInstanceState);
        // Must come before callOnCreate, since the rest of the screen dereferences
        // _instance.get().
        _instance = new WeakReference(this);

        callOnCreate();
        Log.d("MAComposeScreen", "onCreate() END");
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Long-press on the acknowledgement icon opens a sub-menu instead of entering message
        // selection.
        if (v.getId() == R.ViewIds.ack_status_visibility_icon) {
            isActivityPerformed = true;
            hideAttachmentPopup();
            progressDialog = UiUtility.showSubMenu(1005, (Activity) _instance.get());
        } else if (actionMode == null) {
            adapter.clearToBeDeleteMessage();
            EngageMMessage message = (EngageMMessage) v.getTag();
            adapter.addToBeDeleteMessage(message);
            actionItemIds = new ArrayList();
            if ( canDeleteMessage( message ) ) {
                actionItemIds.add(R.ViewIds.item_delete);
                if (isCurrentUserGroupAdmin()) {
                    actionItemIds.add(R.ViewIds.item_delete_All);
                }
                // The guard keeps item_menu_delete from being listed twice.
                if(!actionItemIds.contains(R.ViewIds.item_menu_delete)) {
                    actionItemIds.add(R.ViewIds.item_menu_delete );
                }
            }
            // Copy and resend are offered only when exactly one message is selected. Resend
            // additionally requires that the current user sent it.
            if (adapter != null && adapter.getToBeDeleteMessage().size() == 1 && shouldDisplayMessage(message)) {
                actionItemIds.add(R.ViewIds.item_copy);
                if (TextUtils.equals(message.sender, Engage.felixId)) {
                    actionItemIds.add(R.ViewIds.item_resend_message);
                }
            }
            if (adapter != null && adapter.getToBeDeleteMessage().size() == 1) {
                // Info is shown for a group message with ack type 1, or for the user's own message
                // with ack type 3. In both cases the user must have acked it and its ack status
                // must be 2 or 3.
                if ((conv.isGroup && message.messageAckType == 1) || (message.messageAckType == 3 && message.sender.equalsIgnoreCase(Engage.felixId))) {
                    if ((message.ackStatus == 2 || message.ackStatus == 3) && message.haveIAcked)
                        actionItemIds.add(R.ViewIds.item_info);
                }
            }
            if (canExternalShareMessage(message)) {
                actionItemIds.add(R.ViewIds.item_share);
            }
            if (canShowReadStatus(message)) {
                actionItemIds.add(R.ViewIds.item_forward);
            }
            // pendingAttachments is filled only when empty, so the first computed action set is
            // kept. The alert below therefore fires only when both were empty, meaning no action
            // applies to the pressed message.
            if (pendingAttachments.size() == 0)
                pendingAttachments.addAll(actionItemIds);
            isDelete = true;
            adapter.setIsDeleted(true);
            updateFooterBar();
            updateDeleteCount();
            scrollAfterLayout();
            // When embedded, the action mode is started on the parent activity so the action bar
            // belongs to the host screen.
            if (getParent() != null && getParent() instanceof ProjectDetailsView) {
                actionMode = getParent().startActionMode(actionModeCallback);
            } else{
                actionMode = startActionMode(actionModeCallback);
            }

            if (pendingAttachments.size() == 0 && UiUtility.isActivityAlive((Activity) _instance.get())) {
                UiUtility.showAlertDialog((Activity) _instance.get(), getString(R.string.action_selection_error_msg), getString(R.string.app_name));
            }
        }
    }

    @Override
    protected void onDestroy() {
        Log.d("MAComposeScreen", "onDestroy() BEGIN");

        // Selection and sharing state on the adapter is reset before super.onDestroy, while the
        // adapter is still referenced. It is nulled further down.
        isDelete = false;
        if (adapter != null) {
            adapter.setHeaderbar(false);
            adapter.setIsDeleted(false);
            adapter.setInternalExternalShare(false);
            adapter.stopAudioPlay(false);
        }
        super.onDestroy();
        if( conv != null ) {
            conv.isOpen = false;
        }
        clearAttachment();
        ackCounter = 0;
        videoAttchmentsList.clear();

        if (progressDialog_new != null) {
            progressDialog_new.cancel();
            progressDialog_new = null;
        }


        // Cache.attachmentDrawable is static and shared, so it is emptied here rather than left to
        // the activity's lifetime.
        Cache.attachmentDrawable.clear();

        popupWindow = null;
        recipientsTextView = null;
        contentRootView = null;
        photoFile = null;
        capturedFile = null;
        adapter = null;
        messageRecyclerView= null;
        colleague=null;
        messageEditText = null;
        sendButtonLayout = null;
        pendingList = null;
        typingIndicatorHandler = null;
        pendingMessage = null;
        Log.d("MAComposeScreen", "onDestroy() END");
    }

    @Override
    public void onGlobalLayout() {
        // An embedded screen with an empty parent list hides the parent's compose button and skips
        // keyboard detection entirely.
        if(getParent()!=null && getParent() instanceof ProjectDetailsView && ((ProjectDetailsView) getParent()).list.isEmpty()){
            ((ProjectDetailsView) getParent()).findViewById(R.ViewIds.compose_btn).setVisibility(View.GONE);
            return;
        }
        // The listener is added only on the first call. After that contentRootView is non-null, so
        // it is never registered twice.
        if (contentRootView == null) {
            contentRootView = findViewById(R.ViewIds.oc_conv_main_layout);
            contentRootView.getViewTreeObserver().addOnGlobalLayoutListener((MAComposeScreen) _instance.get());
        }
        int heightDiff = 0;
        int navigationBarHeight = 0;
        int statusBarHeight = 0;
        boolean isKeyBoardOpened;

        // getIdentifier returns 0 when the system dimension is missing. The bar height then stays
        // 0 and the keyboard test below still works.
        int resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            navigationBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }

        final Rect r = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(r);
        // The keyboard is considered open when the visible frame plus both system bars is shorter
        // than the root view. For example, root 2400 with frame 1500, status 80 and nav 130 gives
        // 2400 - 1710 = 690, which is open. With frame 2190 the difference is 0, which is closed.
        heightDiff = contentRootView.getRootView().getHeight() - (r.height() + statusBarHeight + navigationBarHeight);
        isKeyBoardOpened = heightDiff > 0;
        if(getParent()!=null && getParent() instanceof ProjectDetailsView) {
            if (isKeyBoardOpened) {
                ((ProjectDetailsView) getParent()).findViewById(R.ViewIds.compose_btn).setVisibility(View.GONE);
            } else {
                ((ProjectDetailsView) getParent()).findViewById(R.ViewIds.compose_btn).setVisibility(View.VISIBLE);
            }
        }
        
        // After the keyboard has been closed once, each opening schedules a DispatchRunnable with
        // code 2. It runs 100 ms later rather than inside the layout callback.
        if (isKeyBoardOpened && isSelectionMode) {
            new Handler().postDelayed(new DispatchRunnable(this, 2), 100);
        }
        if(!isKeyBoardOpened)
            isSelectionMode = true;

       
    }
    @Override
    public void onInfo(MediaRecorder arg0, int arg1, int arg2) {
        Log.d("CHATAudioRecording", "onInfo() - START ");
        Log.d("AudioRecording", "onInfo() - END ");
    }

    @Override
    public void onItemClick(@NotNull AdapterView<?> parent, View v, int position, long id) {
        Log.d("MAComposeScreen", "onItemClick() BEGIN");
        
        // The tag string is compared against localized resource strings. Any other tag falls
        // through to the base handler.
        String name = v.getTag().toString();
       
       
        if (name.equals(getString(R.string.tab_members_str))) {
            showTeamMembers();
           
        } else if (name.equals(getString(R.string.settings_str))) {
            // Settings apply only to group conversations. For one-to-one chats the tap does
            // nothing.
            if (conv != null && conv.isGroup) {
                showGroupSettings();
               
            }
        }else{
        	super.onItemClick(parent, v, position, id);
        }

        Log.d("MAComposeScreen", "onItemClick() END");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d("MAComposeScreen", "onKeyDown() BEGIN");

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back is swallowed while an effect animation plays, so the screen cannot close
                // mid-animation.
                if (lottieAnimationView != null && lottieAnimationView.isAnimating()) {
                    return true;
                }
                // The order matters. Open bottom sheets are closed first, then selection mode,
                // then a popup, then the drawer. Only after all of these is the screen finished.
                if (bottomSheetBehavior != null && bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
                    resetEditLayout();
                    return true;
                } else if (attachmentSheetBehavior != null && attachmentSheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
                    collapseBottomSheet();
                    return true;
                }
                // Set before clearAutoDestructMessages runs, and set on every back press that gets
                // past the sheets.
                isBackPressed = true;
                clearAutoDestructMessages();
                if (isDelete) {
                    isDelete = false;
                    if (adapter != null) {
                        adapter.setIsDeleted(false);
                        adapter.stopAudioPlay(false);
                        adapter.releasePlayer();
                        adapter.clearToBeDeleteMessage();
                    }
                    updateFooterBar();
                    updateChatHeaderButtons();
                    scrollAfterLayout();

                    // Leaving selection mode returns false without calling super and without
                    // finishing the screen.
                    return false;
                } else if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    return true;
                } else if (isTaskRoot()) {
                    isActivityPerformed = false;

                }
                
                if (menuDrawer != null) {
                    int drawerState = menuDrawer.getDrawerState();
                    // open or opening
                    if (drawerState == 8
                            || drawerState == 4) {
                        menuDrawer.closeMenu();
                        return true;
                    }
                }
                
                Log.d("MAComposeScreen", "uploadmsg is added to convers so don't cancel the upload!!!");
                // The result is set before super handles back, so the caller receives RESULT_OK.
                finishWithResult(RESULT_OK);
                return super.onKeyDown(keyCode, event);
            default:
                break;
        }
        Log.d("MAComposeScreen", "onKeyDown() END");
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onMoreClick() {
        String[] actions = Utility.getAppsRelatedShareActions((Context) _instance.get(), "MangoTalk", true);
        ArrayList<String> originalItems = new ArrayList<>(Arrays.asList(actions));
        Utility.openComposeDialog((Activity) _instance.get(), originalItems).show();
    }

    @Override
    public void onNetworkConnected() {
        Log.d("MAComposeScreen", "onNetworkConnected() : START ");
        super.onNetworkConnected();
        Log.d("MAComposeScreen", "onNetworkConnected() : END ");
    }

    @Override
    public void onNetworkDisconnected() {
        Log.d("MAComposeScreen", "onNetworkDisconnected() : START ");
        super.onNetworkDisconnected();
        Log.d("MAComposeScreen", "onNetworkDisconnected() : END ");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.d("MAComposeScreen", "onNewIntent() BEGIN");
        super.onNewIntent(intent);
        // Without a running PushService the new intent is not applied and the current screen is
        // kept.
        if (PushService.getPushService() != null) {
            setIntent(intent);
            // Conversation state is nulled before callOnCreate runs again, so nothing from the
            // previous conversation carries over.
            messageRecyclerView = null;
            adapter = null;
            conv = null;
            index = 0;
            colleague = null;
            callOnCreate();
            if (_instance != null && _instance.get() != null) {
                registerFeedCountListener((IUpdateFeedCountListener) _instance.get());
            }
            callOnStart();
            if (_instance != null && _instance.get() != null) {
                Utility.hideKeyboard((Activity) _instance.get());
                hideAttachmentPopup();
            }
        }
        Log.d("MAComposeScreen", "onNewIntent() END");
    }
    

   

    @Override
    protected void onPause() {
        Log.d("MAComposeScreen", "onPause() BEGIN");

        super.onPause();
        isDelete = false;
        unRegisterIMsettingsChange();
       
        // When audioSlot is 0 and pendingCount is 0, this first branch wins over the pendingCount
        // == 0 branch. A recorder that is not recording is simply released.
        if (isRecording && pendingCount == audioSlot) {
            stopRecording();
            resetRecordingViews();
        } else if (isRecording && pendingCount == 0) {
            stopAudioRecording();
            resetRecordingViews();

        } else {
            releaseMediaRecorder();
        }
        // The conversation id is remembered so message settings can be matched to it later.
        Cache.prevConvIDForMessageSettings = convId;
        if (adapter != null) {
            adapter.setIsDeleted(false);
            //clear internal/External Sharing Flag
            adapter.setInternalExternalShare(false);
            adapter.setHeaderbar(false);
            adapter.stopAudioPlay(false);
            adapter.releasePlayer();
        }
        if (deleteDialog != null)
            deleteDialog.dismiss();

        // The IM listener is cleared while paused so incoming messages are not delivered to a
        // screen in the background.
        if (PushService.getPushService() != null)
            PushService.getPushService().setGotIMListener(null);
        SharedPreferences prefs = PulsePreferencesUtility.INSTANCE.get((Context) _instance.get());
        // A minimized app is treated like a back press for the isBackPressed flag.
        if (prefs.getBoolean("isMinimized", false)) {
            isBackPressed = true;
        }

        unRegisterFeedCountListener();
        Log.d("MAComposeScreen", "onPause() END");
    }

   

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1000:
                // Only permissions that are denied with no rationale to show get the settings
                // dialog. The break limits this to the first such permission.
                for (String per : permissions) {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, per) && ContextCompat.checkSelfPermission(this, per) != PackageManager.PERMISSION_GRANTED){
                        PermissionUtil.showPermissionDialogSetting((BaseActivity) _instance.get(), per, false);
                        break;
                    }
            }
                break;
            default:
        	}
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    @Override
    protected void onResume() {
        Log.d("MAComposeScreen", "onResume() BEGIN");
        super.onResume();

        if (PushService.getPushService() != null) {
            // An action mode left from before the pause is closed and the selection is cleared,
            // since onPause already dropped delete mode.
            if (actionMode != null) {
                actionMode.finish();
            }

            if (adapter != null) {
                adapter.setHeaderbar(false);
                adapter.clearToBeDeleteMessage();
            }
            callOnResume();
            if (conv != null && conv.isGroup) {
                dismissRightDrawerWithAnimation();
            }
            registerIMsettingsChange((MAComposeScreen) _instance.get());
            updateAttachMenuState();
            updateFooterBar();
            updateChatHeaderButtons();
            updateFooterBarForForward();

        }
        Log.d("MAComposeScreen", "onResume() END");
    }

    @Override
    public void onRichContentInserted(File file) {
        // The current draft text travels with the file as defaultMessage, so the preview screen
        // can send both together.
        String message = messageEditText.getText().toString();
        String path = convId;
        ArrayList<CustomGalleryItem> listOFSelectedItems = new ArrayList<>();
        CustomGalleryItem item = new CustomGalleryItem();
        item.id = androidx.appcompat.widget.c.c(android.support.v4.media.g.a(""));
        item.sdcardPath = file.getPath();
        item.fileName = file.getName();
        item.isSeleted = true;
        item.fileSize = String.valueOf(file.length());
        // Keyboard-inserted content is always sent as a single generic "file" item, with request
        // code 0.
        item.mimeType = "file";
        item.updatedAt = file.lastModified();
        item.type = FileUtility.getFileExtention(item.sdcardPath);
        listOFSelectedItems.add(item);
        // Manually Start Attachment Activity for checked file
        Intent intent = new Intent((Context) _instance.get(), AttachmentPreviewActivity.class);
        intent.putExtra("headerName", "File");
        intent.putExtra("captured_list", listOFSelectedItems);
        intent.putExtra("convId", path);
        intent.putExtra("fromKeyboard", true);
        intent.putExtra("fromChat", true);
        if (message != null) {
            intent.putExtra("defaultMessage", message);
        }
        startActivityForResult(intent, 0);
    }

    @Override
    public void onServiceStartCompleted() {
        Log.d("MAComposeScreen", "onServiceStartCompleted() : BEGIN ");
        super.onServiceStartCompleted();
        if (conv != null) {
            // Groups use "0" as the tag. A one-to-one chat uses the colleague id, falling back to
            // "0" when it is null.
            String tagStr = conv.isGroup ? "0" : colleagueFelixID != null ? colleagueFelixID : "0";
            Utility.sendFullAck(tagStr, "", "F", "", conv.id, "");
            callOnResume();
        }
        Log.d("MAComposeScreen", "onServiceStartCompleted() : END ");
    }

    @Override
    public void onSpecialMenuItemClicked(String menuItem) {
        // Every option except "special" marks an update as pending.
        hasPendingUpdate = true;
        switch (menuItem) {
            case "important":
                switchToImportantMessage();
                break;

            case "special":
                hasPendingUpdate = false;
                switchToEffectMessage();
                break;
            case "read_recipt":
                closeAttachmentSheet();
                closeOptionsSheet();
                ImageView msgAck = (ImageView) findViewById(R.ViewIds.img_ack);
                msgAck.setImageResource(R.drawable.ic_read_recipt_selected_attachment);
                msgAck.setVisibility(View.VISIBLE);
                msgAck.setOnClickListener((MAComposeScreen) _instance.get());
                ImageViewCompat.setImageTintList(msgAck, ContextCompat.getColorStateList((Context) _instance.get(), R.color.theme_color));
                // Read receipt is recorded as message setting 5 and tied to this conversation's
                // id.
                Cache.messageSettings = 5;

                if (conv != null)
                    Cache.prevConvIDForMessageSettings = conv.id;
                break;
            case "self_destroy":
                switchToSelfDestruct();
                break;
            default:
                break;
        }
        // The special-menu icon is marked selected for any menuItem, including unknown ones that
        // reach the default branch.
        specialMenuIcon.setImageResource(R.drawable.ic_special_message_attachment_selected);
        ImageViewCompat.setImageTintList(specialMenuIcon, ColorStateList.valueOf(ContextCompat.getColor((Context) _instance.get(), R.color.theme_color)));
        specialMenuView.findViewById(R.ViewIds.title_special_menu).setSelected(true);
        collapseBottomSheet();
    }

    @Override
    public void onSpecialMenuItemRemoved() {
        hasPendingUpdate = false;
        // Setting 0 clears any special-message mode chosen in onSpecialMenuItemClicked.
        Cache.messageSettings = 0;
        updateAttachMenuState();
        specialMenuIcon.setImageResource(R.drawable.ic_special_message_attachment);
        ImageViewCompat.setImageTintList(specialMenuIcon, null);
        specialMenuView.findViewById(R.ViewIds.title_special_menu).setSelected(false);
        findViewById(R.ViewIds.img_ack).setVisibility(View.GONE);
        collapseBottomSheet();
    }

    @Override
    protected void onStart() {
        Log.d("MAComposeScreen", "onStart() BEGIN");
        super.onStart();
        if (PushService.getPushService() != null) {
            callOnStart();
        }
        // When embedded, the parent activity is passed to the permission request so it is raised
        // from the host screen.
        if (!PermissionUtil.checkStoragePermission((Context) _instance.get())) {
            PermissionUtil.askStorageStatePermission((BaseActivity) (getParent() == null ? _instance.get() : getParent()));
            
        }
        Log.d("MAComposeScreen", "onStart() END");
    }

    
}
