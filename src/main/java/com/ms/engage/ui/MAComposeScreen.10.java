package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Handler;
import android.util.Log;
import android.view.ActionMode;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.Project;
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
import com.ms.engage.communication.ThreadTask;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.OnComposeActionTouch;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.TypingIndicatorHandler;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.CameraPreview;
import com.ms.engage.widget.ChatCustomEditText;
import com.ms.engage.widget.MACustomMultiAutoCompleteTextView;
import com.ms.engage.widget.PressEffectHelper;
import com.ms.engage.widget.WaveFormView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import ms.imfusion.communication.IHttpResponseListener;
import ms.imfusion.model.MConversation;

@SuppressLint("InflateParams,ClickableViewAccessibility,ApplySharedPref")
public class MAComposeScreen extends ProjectBaseActivity implements ViewTreeObserver.OnGlobalLayoutListener, IPushNotifier, IHttpResponseListener, ITypingTimeoutListener,IGotColleagueDetailsNotifier,IMsgAckUpdateNotifier, MediaRecorder.OnInfoListener,
        IMsgDeliveryStatusPollNotifier,IUpdateFeedCountListener, IGotConversationsListener, IMSettingsPushNotifier, SpecialMessageAdapter.OnSpecialMenuItemClickListener, MessageListRecyclerView.EffectAnimationListener, ChatCustomEditText.OnRichContentInsertedListener, OnComposeActionTouch  {
    private TypingIndicatorHandler typingIndicatorHandler;
    View specialMenuView;
    private BottomSheetBehavior bottomSheetBehavior;
    /**
     * Weak reference to this screen, cast to Context, Activity or click listener as needed. Most
     * methods dereference get() without a null check and so assume the screen is still alive.
     */
    protected WeakReference _instance;
    private BottomSheetBehavior attachmentSheetBehavior;
    protected MessageListRecyclerView adapter;
    protected View chatHeaderView;
    protected String colleagueFelixID;
    public MConversation conv;
    private MediaRecorder recorder;
    private File file;
    private WaveFormView waveForm;
    private boolean isRecording;
    private Chronometer chronometer;
    Drawable defaultIcon;
    private CameraPreview cameraPreview;
    private Camera camera;
    private MACustomMultiAutoCompleteTextView recipientsTextView;
    private File pendingFile;
    private File outputFile;
    private String attachmentName;
    private LottieAnimationView lottieView;
    private String attachmentPath;
    private String attachmentTitle;
    private Drawable attachmentDrawable;
    private String attachmentDescription;
    boolean isRecordingActive;
    /**
     * Final, so the same handler that posts pendingRunnable is the one that removes it on stop.
     */
    private final Handler recordHandler;
    protected boolean isDelete;
    private int ackCounter;
    Handler uiHandler;
    boolean isStickerLoaded;
    private String lastDraftText;
    private ArrayList itemList;
    private ActionMode.Callback actionModeCallback;
    private Runnable pendingRunnable;

    /**
     * Returns true when the touch is consumed. If the main sheet is expanded or collapsed, the
     * edit layout is reset. Otherwise the main sheet is never collapsed in the else branch, so
     * only the attachment sheet decides: if it is hidden, the touch passes through (false), else
     * the sheet collapses. Both behaviors must already be set, since neither is null-checked here.
     */
    public static boolean handleBottomSheetTouch(MAComposeScreen screen, View view, MotionEvent event) {
        boolean ret = true;
        if (screen.bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED || screen.bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
            screen.resetEditLayout();
        } else {
            if (screen.attachmentSheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN && screen.bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_COLLAPSED) {
                ret = false;
            } else {
                screen.collapseBottomSheet();
            }
        }
        return ret;
    }

    /**
     * Only acts when the main sheet is set and not hidden. A hidden sheet needs no reset.
     */
    private void closeAttachmentSheet() {
        if (bottomSheetBehavior != null && bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            resetEditLayout();
        }
    }

    @SuppressLint("ApplySharedPref")
    private void hideDecryptingLoader() {
        // Reads preferences through _instance, so _instance must be set before this runs.
        Log.d("MAComposeScreen", "showHideDecryptingLoaderInUI---BEGIN"+PulsePreferencesUtility.INSTANCE.get((Context) _instance.get()).getString("current_plan","")+"false");
        findViewById(R.id.decrypt_container_view).setVisibility(View.GONE);
        Log.d("MAComposeScreen", "showHideDecryptingLoaderInUI---END");
    }

    /**
     * Returns quietly once the weak reference is cleared, so no keyboard is requested for a
     * finished screen.
     */
    private void showKeyBoardForNewConversation() {
        if (_instance == null || _instance.get() == null)
            return;
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(this.recipientsTextView, InputMethodManager.SHOW_IMPLICIT);
            this.recipientsTextView.setCursorVisible(true);
        }
    }

    /**
     * Does nothing unless a recorder exists. The pending runnable is removed before the recorder
     * is released so it cannot run against a released recorder. Any exception is logged and
     * swallowed, and if one is thrown part way, isRecording keeps its old value.
     */
    private void stopAudioRecording3() {

        Log.d("MAComposeScreen", "stopAudioRecording() - START ");


        try {
            if(recorder!=null) {

                chronometer.stop();
                chronometer.setText(getString(R.string.completed));
                recordHandler.removeCallbacks(pendingRunnable);
                releaseMediaRecorder(); // release the MediaRecorder object
                waveForm.stopWave();
                isRecording=false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("MAComposeScreen", "stopAudioRecording() - END ");

    }
    /**
     * Group conversations are cast to Project, so every group conversation must be a Project. With
     * uploadAccess 1, only the creator, a domain admin or a team admin may upload. Anyone else
     * gets an alert and false. A null or one-to-one conversation always allows upload.
     */
    private boolean canUploadToProject() {
        if (conv != null && conv.isGroup) {
            Project project = (Project) conv;
            if (project.uploadAccess == 1) {
                if (Engage.felixId == null || !Engage.felixId.equals(conv.creatorID)) {
                    if (!Utility.isDomainAdmin((Context) _instance.get()) && !project.isTeamAdmin) {
                        UiUtility.showAlertDialog((Activity) _instance.get(), getString(R.string.str_project_upload_disabled), "");
                        return false;
                    }
                }
            }
        }

        return true;
    }
    /**
     * isActivityPerformed is set even when nothing is started. Guest users get no profile screen,
     * so the tap does nothing for them. Groups use request code 100 so the result comes back to
     * this screen.
     */
    private void openConversationDetails() {
        isActivityPerformed = true;
        Intent intent = null;
        if (conv != null && conv.isGroup) {
            Project project = (Project) conv;
            intent = new Intent((Context) _instance.get(), ProjectDetailsView.class);
            if(Utility.isAdhocGroup(conv)) {
                intent.putExtra("isAdhoc", true);
            } else {
                intent.putExtra("isAdhoc", false);
            }
            intent.putExtra("fromChat", true);
            intent.putExtra("projectId", project.id);
            startActivityForResult(intent,100);
        } else if (colleagueFelixID != null) {
            Cache.getInstance().buildColleaguesActionList((Context) _instance.get());

            // The user's own id opens the self profile; any other id opens the colleague profile.
            if (colleagueFelixID.equals(Engage.felixId)) {
                if(!Engage.isGuestUser){
                    intent = new Intent((Context) _instance.get(), SelfProfileView.class);
                }

            } else {
                if(!Engage.isGuestUser){
                    intent = new Intent((Context) _instance.get(), ColleagueProfileView.class);
                }

            }

            if (intent != null) {
                intent.putExtra("fromChat", true);
                intent.putExtra("felixId", colleagueFelixID);
                intent.putExtra("currentTabNumber", 1);
                ((MAComposeScreen) _instance.get()).startActivity(intent);
            }
        }
    }

    /**
     * For groups, exactly one of the permission notice and the compose wrapper ends up visible. An
     * imPermission that matches none of the three constants leaves both views as they were.
     * imPermission must be non-null for group conversations.
     */
    private void updateImSettingsVisibility() {
        if(conv!=null && conv.isGroup) {
            boolean isUserCreator = false;

            if (conv.creatorID != null && conv.creatorID.equals(Engage.felixId))
                isUserCreator = true;

            // Only an app admin may post. Everyone else sees the notice instead of the compose
            // area.
            if (conv.imPermission.equalsIgnoreCase(Constants.ONLY_ADMIN)) {
                if (Engage.isAdmin) {
                    findViewById(R.id.lyt_im_settings).setVisibility(View.GONE);
                    findViewById(R.id.wrapper).setVisibility(View.VISIBLE);
                } else {

                    findViewById(R.id.lyt_im_settings).setVisibility(View.VISIBLE);
                    findViewById(R.id.wrapper).setVisibility(View.GONE);
                    TextView img_permit_msg = findViewById(R.id.img_permission_msg);


                    img_permit_msg.setText(KUtility.INSTANCE.fromHtml(String.format(getString(R.string.str_IM_settings_tooltip_chat), getString(R.string.str_domain_admin))));

                    img_permit_msg.setOnClickListener((View.OnClickListener) _instance.get());
                }
            } else if (conv.imPermission.equalsIgnoreCase(Constants.ONLY_ADMIN_GROUP_CREATOR)) {
                if (Engage.isAdmin || isUserCreator || conv.isTeamAdmin) {
                    findViewById(R.id.lyt_im_settings).setVisibility(View.GONE);
                    findViewById(R.id.wrapper).setVisibility(View.VISIBLE);
                } else {

                    findViewById(R.id.lyt_im_settings).setVisibility(View.VISIBLE);
                    findViewById(R.id.wrapper).setVisibility(View.GONE);
                    TextView img_permit_msg = findViewById(R.id.img_permission_msg);
                    img_permit_msg.setText(KUtility.INSTANCE.fromHtml(String.format(getString(R.string.str_IM_settings_tooltip_chat), getString(R.string.str_domain_admin_group_admin))));

                    img_permit_msg.setOnClickListener((View.OnClickListener) _instance.get());
                }

            } else if (conv.imPermission.equalsIgnoreCase(Constants.ANY_USER)) {
                findViewById(R.id.lyt_im_settings).setVisibility(View.GONE);
                findViewById(R.id.wrapper).setVisibility(View.VISIBLE);
            }
        } else {
            findViewById(R.id.lyt_im_settings).setVisibility(View.GONE);
            findViewById(R.id.wrapper).setVisibility(View.VISIBLE);
        }
    }

    /**
     * The message list is hidden behind a loader only if the list exists in this layout. The
     * enterprise plan shows the decrypting message; other plans show a plain progress bar.
     */
    private void showDecryptingProgress() {
        if(findViewById(R.id.chat_messages_list)!=null) {
            findViewById(R.id.chat_messages_list).setVisibility(View.GONE);
            findViewById(R.id.progress_large).setVisibility(View.VISIBLE);


            if (PulsePreferencesUtility.INSTANCE.get((Context) _instance.get()).getString("current_plan", "").equals("enterprise")) {
                findViewById(R.id.progress_msg_decrypting_view).setVisibility(View.VISIBLE);
                findViewById(R.id.progress_bar_view).setVisibility(View.GONE);
            } else {
                findViewById(R.id.progress_msg_decrypting_view).setVisibility(View.GONE);
                findViewById(R.id.progress_bar_view).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Only acts when the attachment sheet is set and not hidden.
     */
    private void closeOptionsSheet() {
        if (attachmentSheetBehavior != null && attachmentSheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            collapseBottomSheet();
        }
    }

    private void updateChatHeaderLoader() {
        if (chatHeaderView != null) {
            chatHeaderView.findViewById(R.id.progress_loader).setVisibility(View.VISIBLE);
            chatHeaderView.findViewById(R.id.status_text).setVisibility(View.GONE);
        }
    }

    /**
     * Only acts when auto-destruct is on. Cached messages are dropped and the conversation is
     * marked stale so it is loaded again. The shared master docs list is cleared for every
     * conversation, not just this one.
     */
    private void clearAutoDestructMessages() {
        if (Engage.autoDestruct) {
            if (conv != null && conv.convers != null) {
                conv.convers.clear();
                conv.isDataStale = true;
            }

            DocsCache.masterDocsList.clear();
        }
    }

    /**
     * The header and tap text are picked from Cache.messageSettings values 5, 3 and 1. Any other
     * value keeps the texts from the layout. Both buttons pass action code 2 to their listeners.
     */
    @SuppressLint({"Recycle","CutPasteId"})
    private void showMessageSettingDialog() {
        Dialog dialog = new Dialog((Context) _instance.get(), R.style.nobackgroudDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.message_setting_dialog);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        TextView txt_dialog_header = dialog.findViewById(R.id.txt_dialog_header);
        TextView txt_tap_here = dialog.findViewById(R.id.txt_tap_here);

        switch (Cache.messageSettings) {
            case 5:

                txt_dialog_header.setText(getString(R.string.str_request_rr));
                txt_tap_here.setText(getString(R.string.str_message_rr));

                break;
            case 3:
                txt_dialog_header.setText(getString(R.string.str_self_destruct_alert_header));
                txt_tap_here.setText(getString(R.string.str_self_destruct_alert));

                break;
            case 1:
                txt_dialog_header.setText(getString(R.string.str_important_alert_title));
                txt_tap_here.setText(getString(R.string.str_important_send_alert));

                break;


        }

        TextView txt_send = dialog.findViewById(R.id.txt_send);
        TextView txt_cancel = dialog.findViewById(R.id.txt_cancel);
        CheckBox check_do_not_show = dialog.findViewById(R.id.check_do_not_show);
        dialog.setOnDismissListener(DialogInterface::dismiss);
        txt_cancel.setOnClickListener(new DialogActionClickListener(this, dialog, 2));
        txt_send.setOnClickListener(new MultiActionViewClickListener(this,dialog,check_do_not_show,2));
        dialog.show();
    }

    /**
     * The counter restarts at 0, and the typing indicator's ack flag is cleared when a handler
     * exists.
     */
    private void resetAckState() {
        ackCounter = 0;
        if (typingIndicatorHandler != null)
            typingIndicatorHandler.setAck(false);
    }

    /**
     * The theme color tint marks the talk item as selected. A null tint restores the image's own
     * colors.
     */
    private void setTalkSelected(boolean bool) {
        TextView txt_talk = specialMenuView.findViewById(R.id.txt_talk);

        if (bool) {
            ImageViewCompat.setImageTintList(((ImageView) specialMenuView.findViewById(R.id.talk_image)),ContextCompat.getColorStateList((Context) _instance.get(),R.color.theme_color));
            txt_talk.setSelected(true);
        } else {
            txt_talk.setSelected(false);
            ImageViewCompat.setImageTintList(((ImageView) specialMenuView.findViewById(R.id.talk_image)), null);
        }
    }
    /**
     * The attachment fields are cleared, and the icon goes back to the default selector if present
     * in this layout.
     */
    private void clearAttachment2() {
        Log.d("MAComposeScreen", "clearAttachment() BEGIN");
        attachmentName = null;
        attachmentPath = null;
        attachmentDescription = null;
        attachmentTitle = null;
        ImageView attachment = findViewById(R.id.attachment_icon);
        if (attachment != null) {
            attachment.setImageResource(R.drawable.attachment_selector);
        }
        Log.d("MAComposeScreen", "clearAttachment() END");
    }
    /**
     * The title is the selected count in brackets followed by the selected label. With 3 messages
     * marked, it starts with "(3)".
     */
    private void updateDeleteCount() {
        StringBuilder buff = new StringBuilder();

        buff.append("(");
        buff.append(adapter.getToBeDeleteMessage().size());
        buff.append(")");
        buff.append(getString(R.string.str_selected));

        TextView myTitle = findViewById(R.id.txtDelete);
        myTitle.setText(buff.toString());
    }
    /**
     * The preview's callback is removed first, and the camera's preview callback is cleared before
     * stopPreview, so no frame arrives during release. Exceptions are ignored. camera is set to
     * null only when release completes, so a failed release leaves it set.
     */
    private void releaseCamera() {
        if (cameraPreview != null) {
            cameraPreview.removeCallback();
        }
        if (camera != null) {
            try {
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
                camera = null;
            } catch (Exception e) {
            }
            Log.d("Camera", "release");
        }
    }
    /**
     * In delete mode, the group creator, app admins and team admins get the text action in place
     * of the drawer button. Others get INVISIBLE rather than GONE, so the header keeps its layout.
     * Only the non-6 branch checks chatHeaderView for null; the type 6 branch needs it already
     * inflated.
     */
    private void updateChatHeaderButtons() {
        if (EngageApp.getAppType() == 6) {
            if (isDelete) {
                if (conv != null && conv.isGroup) {

                    if (Engage.isAdmin || (conv.creatorID != null && conv.creatorID.equals(Engage.felixId)) || conv.isTeamAdmin) {
                        chatHeaderView.findViewById(R.id.drawer_btn).setVisibility(View.GONE);
                        chatHeaderView.findViewById(R.id.drawer_txt).setVisibility(View.VISIBLE);
                        chatHeaderView.findViewById(R.id.drawer_txt).setOnClickListener((View.OnClickListener) _instance.get());

                    }
                    else {
                        chatHeaderView.findViewById(R.id.drawer_btn).setVisibility(View.INVISIBLE);
                        chatHeaderView.findViewById(R.id.drawer_txt).setVisibility(View.GONE);
                    }
                } else {
                    chatHeaderView.findViewById(R.id.drawer_btn).setVisibility(View.INVISIBLE);
                    chatHeaderView.findViewById(R.id.drawer_txt).setVisibility(View.GONE);
                }

                chatHeaderView.findViewById(R.id.mute_img).setVisibility(View.GONE);
            } else {

                if (conv != null && conv.isGroup && conv.isMute) {
                    chatHeaderView.findViewById(R.id.mute_img).setVisibility(View.VISIBLE);
                } else {
                    chatHeaderView.findViewById(R.id.mute_img).setVisibility(View.GONE);
                }
                View btnDrawer = chatHeaderView.findViewById(R.id.drawer_btn);
                chatHeaderView.findViewById(R.id.drawer_txt).setVisibility(View.GONE);
                chatHeaderView.findViewById(R.id.drawer_txt).setOnClickListener(null);
                btnDrawer.setVisibility(View.VISIBLE);
                PressEffectHelper.attach(btnDrawer);
                btnDrawer.setOnClickListener((View.OnClickListener) _instance.get());

            }

        } else {
            if (chatHeaderView != null) {
                if (isDelete) {
                    if (conv != null && conv.isGroup) {
                        if (Engage.isAdmin || (conv.creatorID != null && conv.creatorID.equals(Engage.felixId)) || conv.isTeamAdmin) {
                            chatHeaderView.findViewById(R.id.drawer_btn).setVisibility(View.GONE);
                            chatHeaderView.findViewById(R.id.drawer_txt).setVisibility(View.VISIBLE);
                            chatHeaderView.findViewById(R.id.drawer_txt).setOnClickListener((View.OnClickListener) _instance.get());
                            chatHeaderView.findViewById(R.id.info_btn).setVisibility(View.GONE);
                        }
                        else {
                            chatHeaderView.findViewById(R.id.drawer_btn).setVisibility(View.INVISIBLE);
                            chatHeaderView.findViewById(R.id.drawer_txt).setVisibility(View.GONE);
                            chatHeaderView.findViewById(R.id.info_btn).setVisibility(View.INVISIBLE);
                        }

                    } else {
                        chatHeaderView.findViewById(R.id.drawer_btn).setVisibility(View.INVISIBLE);
                        chatHeaderView.findViewById(R.id.drawer_txt).setVisibility(View.GONE);
                        chatHeaderView.findViewById(R.id.info_btn).setVisibility(View.INVISIBLE);

                    }
                    chatHeaderView.findViewById(R.id.mute_img).setVisibility(View.GONE);
                } else {


                    ImageView image = chatHeaderView.findViewById(R.id.mute_img);
                    image.setImageDrawable(defaultIcon);
                    if (conv != null && conv.isGroup && conv.isMute) {
                        chatHeaderView.findViewById(R.id.mute_img).setVisibility(View.VISIBLE);
                    } else {
                        chatHeaderView.findViewById(R.id.mute_img).setVisibility(View.GONE);
                    }
                     // Chats opened with the fromProject extra show the drawer button. Otherwise
                     // only ad hoc groups show the info button.
                     if (conv != null && conv.isGroup && getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("fromProject")) {
                        chatHeaderView.findViewById(R.id.drawer_btn).setVisibility(View.VISIBLE);
                         chatHeaderView.findViewById(R.id.info_btn).setVisibility(View.GONE);
                        chatHeaderView.findViewById(R.id.drawer_btn).setOnClickListener((View.OnClickListener) _instance.get());
                     } else {
                        PressEffectHelper.attach(chatHeaderView.findViewById(R.id.info_btn));
                        chatHeaderView.findViewById(R.id.drawer_txt).setVisibility(View.GONE);
                        if(Utility.isAdhocGroup(conv)) {

                            chatHeaderView.findViewById(R.id.info_btn).setVisibility(View.VISIBLE);
                        } else {
                            chatHeaderView.findViewById(R.id.info_btn).setVisibility(View.GONE);
                        }
                         chatHeaderView.findViewById(R.id.info_btn).setOnClickListener((View.OnClickListener) _instance.get());
                     }
                }
            }
        }
    }
    /**
     * Upload cancel, failure and success are only logged here. Upload state is set only in
     * OnUploadStarted.
     */
    @Override
    public void OnUploadCancel() {
        Log.d("MAComposeScreen", "OnUploadCancel() : BEGIN");

        Log.d("MAComposeScreen", "OnUploadCancel() : END");
    }

    @Override
    public void OnUploadFailure(String error) {
        Log.d("MAComposeScreen", "OnUploadFailure() : BEGIN");

        Log.d("MAComposeScreen", "OnUploadFailure() : END");

    }

    /**
     * viewID must be an Integer, or the unboxing cast throws. Only transactions carrying an
     * EngageMMessage are tracked. Status 1, the view id and the task are stored on the message so
     * the matching row can be found later.
     */
    @Override
    public void OnUploadStarted(Object obj, Object viewID) {

        ThreadTask mobj = (ThreadTask) obj;

        Object object = mobj.threadModel.getTransaction().extraInfo;
        if (object != null && object instanceof EngageMMessage) {
            EngageMMessage engageMMessage = (EngageMMessage) object;
            int id = ((Integer) viewID).intValue();
            engageMMessage.mfile.fileUploadStatus = 1;
            engageMMessage.viewId = id;
            engageMMessage.task = mobj;

        }
    }

    @Override
    public void OnUploadSuccess(Object obj) {
        Log.d("MAComposeScreen", "OnUploadSuccess() : BEGIN");
        Log.d("MAComposeScreen", "OnUploadSuccess() : END");
    }
}
