package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaRecorder;
import android.os.Message;
import android.provider.Browser;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import com.ms.engage.Cache.Cache;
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
import com.ms.engage.utils.OnComposeActionTouch;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.ChatCustomEditText;
import com.ms.engage.widget.LinkifyWithMangoApps;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.PressEffectHelper;
import com.ms.engage.widget.TextAwesome;
import com.ms.engage.widget.menudrawer.MenuDrawer;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.communication.IHttpResponseListener;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MModel;

@SuppressLint("InflateParams,ClickableViewAccessibility,ApplySharedPref")
public class MAComposeScreen extends ProjectBaseActivity implements ViewTreeObserver.OnGlobalLayoutListener, IPushNotifier, IHttpResponseListener, ITypingTimeoutListener, IGotColleagueDetailsNotifier, IMsgAckUpdateNotifier, IMsgDeliveryStatusPollNotifier, IUpdateFeedCountListener, MediaRecorder.OnInfoListener, IGotConversationsListener, IMSettingsPushNotifier, SpecialMessageAdapter.OnSpecialMenuItemClickListener, MessageListRecyclerView.EffectAnimationListener, ChatCustomEditText.OnRichContentInsertedListener, OnComposeActionTouch {

    private ChatCustomEditText messageEditText;
    private boolean fromLandingPage;
    private MenuDrawer menuDrawer;
    private ListView drawerOptionsList;
    protected WeakReference _instance;
    protected MessageListRecyclerView adapter;
    protected View chatHeaderView;
    public MConversation conv;
    protected String convId;
    Toolbar toolbar;
    protected boolean isFromInfo;
    protected boolean isRefreshRequired;
    protected PopupWindow popupWindow;
    private boolean isNewChat;
    protected boolean isDelete;
    boolean hasPendingUpdate;
    private ArrayList itemList;

    protected void showAckReport(String msgId) {
        // isActivityPerformed is set before every launch from this screen, as in the other
        // launchers here. isRefreshRequired asks for a reload when the user comes back.
        isActivityPerformed = true;
        isFromInfo = false;
        isRefreshRequired = true;
        Intent intent = new Intent(getApplicationContext(),
                MessageAckMembersList.class);
        intent.putExtra("msgId", msgId);
        intent.putExtra("convId", convId);
        startActivityForResult(intent, 1000);
        // The transition is applied after the launch so it animates the activity just started.
        UiUtility.startActivityTransition((Activity) _instance.get());
    }

    /**
     * The share runs only from the OK button. Dismissing the dialog any other way leaves the
     * conversation unshared.
     */
    public AlertDialog showAlertDialog(final int shareType, String conversationId, ArrayList selectedItems, boolean isGroup) {
        final String conversationIdNew = conversationId;
        final ArrayList selectedItemsNew = selectedItems;
        final boolean isUserCreatedGroupNew = isGroup;
        AlertDialog.Builder builder = new AlertDialog.Builder((Context) _instance.get(), R.style.AppCompatAlertDialogStyle);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(getString(R.string.str_error_external_share));
        builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
            shareConversation(shareType, conversationIdNew, selectedItemsNew, isUserCreatedGroupNew);
            dialog.dismiss();
        });
        AlertDialog alert = builder.create();
        alert.show();
        // The framework title is looked up by name, and the lookup can find nothing, so both text
        // views are null-checked before resizing.
        TextView alertTitle = alert.findViewById(getResources().getIdentifier("alertTitle", "id", "android"));
        if (null != alertTitle) {
            alertTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
        }
        TextView alertMessage = (TextView) alert.findViewById(android.R.id.message);
        if (null != alertMessage) {
            alertMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        }

        return alert;
    }

    @Override
    public void showComposeBtn() {
        findViewById(R.id.compose_btn).setAlpha(1.0f);
    }

    protected void showGroupSettings() {
        isActivityPerformed = true;
        Intent intent = new Intent(getApplicationContext(),
                MAGroupSettingsScreen.class);
        intent.putExtra("projectId", ((MModel) conv).id);
        intent.putExtra("canInvite", conv.invitationSettings);
        startActivityForResult(intent, 1);
        UiUtility.startActivityTransition((Activity) _instance.get());
    }

    protected void showLearnMoreScreen() {
        // Without a network, nothing happens and no feedback is shown.
        if (Utility.isNetworkAvailable((Context) _instance.get())) {
            final Intent viewIntent = new Intent((Context) _instance.get(), BaseWebView.class);
            isActivityPerformed = true;
            viewIntent.putExtra("url", new StringBuilder("https://").append(Engage.domain).append(".").append(Engage.url).append("/mangoapps/security_levels").toString());

            viewIntent.putExtra("showHeaderBar", true);
            startActivity(viewIntent);
            overridePendingTransition(R.anim.slide_in_to_top_fast, 0);
        }
    }

    protected void showPlanDialog(View dropdownanchor) {

        // Width is the screen width minus 40 raw pixels, not dp. For example, 1080 px becomes 1040
        // px.
        int screenWidth = getResources().getDisplayMetrics().widthPixels - 40;
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popUpView = inflater.inflate(R.layout.plan_dialog_info_layout, null, false);
        popupWindow = new PopupWindow(popUpView, screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        // A non-null background is needed for setOutsideTouchable to dismiss the popup on older
        // platform versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), ""));
        popupWindow.setTouchable(true);
        popupWindow.setAnimationStyle(R.style.Animations_PopDownMenu_Center);
        popupWindow.setTouchInterceptor(new ComposeTouchListener(this, 0));
        ((View) popUpView.findViewById(R.id.btnClose)).setOnClickListener(new ViewActionClickListener(this, 4));
        if (EngageApp.getAppType() == 6) {
            popUpView.findViewById(R.id.learn_more_view).setVisibility(View.VISIBLE);
            popUpView.findViewById(R.id.learn_more_view).setOnClickListener(new MultiTargetClickListener(this, 1));
        } else {
            popUpView.findViewById(R.id.learn_more_view).setVisibility(View.GONE);
        }
        // get the preferences
        SharedPreferences prefs = PulsePreferencesUtility.INSTANCE.get((Context) _instance.get());

        // A missing preference reads as "", so the basic plan is the fallback. Any value other
        // than "enterprise" or "premium" shows basic text.
        String plan = prefs.getString("current_plan", "");

        String planName = getString(R.string.str_security_level) + " " + getString(R.string.str_security_basic);
        String planDesc = getString(R.string.str_plan_basic_text);

        if (plan != null && plan.equals("enterprise")) {
            planName = getString(R.string.str_security_level) + " " + getString(R.string.str_security_enterprise);
            planDesc = getString(R.string.str_plan_enterprise_text);
        } else {
            if (plan.equals("premium")) {
                planName = getString(R.string.str_security_level) + " " + getString(R.string.str_security_premium);
                planDesc = getString(R.string.str_plan_premium_text);
            }
        }
        ((TextView) popUpView.findViewById(R.id.title)).setText(planName);
        ((TextView) popUpView.findViewById(R.id.msg_text)).setText(planDesc);
        float xOffSet = getResources().getDimension(
                R.dimen.popup_xOffset);
        // Both offsets are negated when shown, so the popup shifts left and up from the anchor.
        // The vertical shift gets an extra 17 px on top of the dimension.
        float yOffSet = getResources().getDimension(
                R.dimen.popup_yOffset) + 17;

        popupWindow.showAsDropDown(dropdownanchor, (int) -xOffSet, (int) -yOffSet);

        Utility.showPopupAtLocation((Context) _instance.get(), popupWindow, popUpView, dropdownanchor, getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
    }

    public void showSpecialMessagePreview() {
        View v = LayoutInflater.from((Context) _instance.get()).inflate(R.layout.dialog_special_message_preview, null);
        // Only settings 1, 3 and 5 pick a preview. Any other value leaves all three preview
        // layouts at their layout defaults.
        switch (Cache.messageSettings) {
            case 1: // Important Message
                v.findViewById(R.id.important_msg_preview_layout).setVisibility(View.VISIBLE);
                v.findViewById(R.id.self_destruct_msg_preview_layout).setVisibility(View.GONE);
                v.findViewById(R.id.read_reciept_msg_preview_layout).setVisibility(View.GONE);
                TextView tv_right = (TextView) v.findViewById(R.id.right_msg_txt);
                // Empty input shows a placeholder, so the preview bubble is never blank.
                if (messageEditText.getText().toString().isEmpty() || messageEditText.getText().toString().equals("")) {
                    tv_right.setText(getString(R.string.str_your_text_here));
                } else {
                    tv_right.setText(messageEditText.getText().toString());
                }
                break;
            case 3: //Self Destruct Message
                v.findViewById(R.id.self_destruct_msg_preview_layout).setVisibility(View.VISIBLE);
                v.findViewById(R.id.important_msg_preview_layout).setVisibility(View.GONE);
                v.findViewById(R.id.read_reciept_msg_preview_layout).setVisibility(View.GONE);
                break;
            case 5: //Read Reciept Message
                v.findViewById(R.id.read_reciept_msg_preview_layout).setVisibility(View.VISIBLE);
                v.findViewById(R.id.self_destruct_msg_preview_layout).setVisibility(View.GONE);
                v.findViewById(R.id.important_msg_preview_layout).setVisibility(View.GONE);
                break;
            default:
                break;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder((Context) _instance.get());
        builder.setView(v);
        final Dialog dialog = builder.create();
        dialog.show();
        // The rounded background is applied to the dialog window after show(), replacing the
        // default frame.
        dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable((Context) _instance.get(), R.drawable.dialog_ack_msg_preview_bg));
        v.findViewById(R.id.dialog_remove_btn).setOnClickListener(new DialogActionClickListener(this, dialog, 1));
        v.findViewById(R.id.dialog_close_btn).setOnClickListener(new MultiTargetClickListener(dialog, 2));
    }

    protected void showTeamMembers() {
        Intent intent = new Intent(getApplicationContext(),
                ProjectMembersScreen.class);
        intent.putExtra("projectId", ((MModel) conv).id);
        intent.putExtra("FROM_LINK", false);
        intent.putExtra("showHeader", true);
        isActivityPerformed = true;
        startActivityForResult(intent, 1);
        UiUtility.startActivityTransition((Activity) _instance.get());
    }

    @Override
    protected void socketConnected() {
        Log.d("MAComposeScreen", "socketConnected() : START");
        if (conv != null) {
            conv.isDataStale = true;
            isRefreshRequired = false;
            // The conversation is marked stale on every reconnect. The last-message update and the
            // colleague presence request are skipped when the screen was opened from the landing
            // page.
            if (!fromLandingPage)
                updateLastMessageId();
        }
        // stop checking message delivery status on long poll
        PushService pushService = PushService.getPushService();
        if (pushService != null)
            pushService.stopMessagePollStatusChecking();

        if (!fromLandingPage) {
            RequestUtility.sendColleaguesPresenceRequest((ICacheModifiedListener) _instance.get(), getIHttpTransactionListener());
        }
        Log.d("MAComposeScreen", "socketConnected() : END");
    }

    @Override
    public void startActivity(Intent intent) {
        boolean isValueHandled = false;
        // Link clicks in this app's text carry the app's own package in
        // Browser.EXTRA_APPLICATION_ID. Those are offered to the in-app link handler first, and
        // the system launch is skipped only if the handler reports the link as handled. Any other
        // intent, or an ACTION_VIEW from elsewhere, goes straight to the platform.
        if (TextUtils.equals(intent.getAction(), Intent.ACTION_VIEW)) {
            String packageName = intent.getStringExtra(Browser.EXTRA_APPLICATION_ID);

            if (TextUtils.equals(getApplicationContext().getPackageName(), packageName)) {
                LinkifyWithMangoApps linkifyWithMangoApps = new LinkifyWithMangoApps((Context) _instance.get(), intent);
                isValueHandled = linkifyWithMangoApps.handleLinkifyText();
            }
        }

        if (!isValueHandled)
            super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Routed through the parent only when hosted inside a ProjectDetailsView, so the result
        // comes back to that parent rather than to this embedded screen. With no parent, or any
        // other parent, this activity starts the request itself.
        if (getParent() == null || !(getParent() instanceof ProjectDetailsView))
            super.startActivityForResult(intent, requestCode);
        else
            getParent().startActivityForResult(intent, requestCode);
    }


    public void switchToEffectMessage() {
        closeAttachmentSheet();
        closeOptionsSheet();
        String text = messageEditText.getText().toString().trim();
        isActivityPerformed = true;
        SpecialEffectPreviewActivity.start((EngageBaseActivity) _instance.get(), text);
    }

    public void switchToImportantMessage() {
        closeAttachmentSheet();
        closeOptionsSheet();
        ImageView imgAck = findViewById(R.id.img_ack);
        imgAck.setImageResource(R.drawable.ic_important_selected);
        imgAck.setVisibility(View.VISIBLE);
        imgAck.setOnClickListener((View.OnClickListener) _instance.get());
        ImageViewCompat.setImageTintList(imgAck, ContextCompat.getColorStateList((Context) _instance.get(), R.color.theme_color));
        // Message settings live in the global Cache, and recording the conversation id ties them
        // to this conversation. This path reads conv.id without a null check, so conv must already
        // be set.
        Cache.messageSettings = 1;
        Cache.prevConvIDForMessageSettings = ((MModel) conv).id;

        updateAttachMenuState();
    }

    public void switchToSelfDestruct() {
        closeAttachmentSheet();
        closeOptionsSheet();
        ImageView imgAck = findViewById(R.id.img_ack);
        imgAck.setImageResource(R.drawable.ic_self_destruct_selected_attachment);
        imgAck.setVisibility(View.VISIBLE);
        imgAck.setOnClickListener((View.OnClickListener) _instance.get());
        ImageViewCompat.setImageTintList(imgAck, ContextCompat.getColorStateList((Context) _instance.get(), R.color.theme_color));
        // Same flow as the important message, but the conversation id is stored only when conv
        // exists.
        Cache.messageSettings = 3;
        if (conv != null) {
            Cache.prevConvIDForMessageSettings = ((MModel) conv).id;
        }

        updateAttachMenuState();
    }

    protected void toggleRightDrawer() {
        if (menuDrawer != null)
            menuDrawer.toggleMenu();
    }

    @Override
    public void typingTimedOut(String userId) {
        // The user id is not forwarded; the handler gets message 2 with fixed arg1 and arg2
        // values. Posting through mHandler moves the work onto that handler's looper instead of
        // running it in the caller of this callback.
        Message msg = mHandler.obtainMessage(2, -175, -175);
        mHandler.sendMessage(msg);
    }

    public void unRegisterIMsettingsChange() {
        // The IM settings notifier is a single global slot. Clearing it drops whatever listener is
        // registered, even one from another screen.
        Cache.imSettingNotifier = null;
    }


    @Override
    public void updateComposeActions() {
        View v = findViewById(R.id.compose_btn);
        // The compose button shows only on a standalone screen opened with the "fromProject"
        // extra. When embedded in a parent or opened any other way, it is hidden.
        if (getParent() == null && v != null && getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("fromProject")) {
            super.updateComposeActions();
        } else {
            if (v != null)
                v.setVisibility(View.GONE);
        }
    }

    protected void updateFooterBar() {
        // Delete mode hides the compose, gallery and typing views and turns off drawer swiping, so
        // only the delete bar can be used.
        if (isDelete) {
            if (menuDrawer != null)
                menuDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_NONE);
            findViewById(R.id.delete_message_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.text_compose_layout).setVisibility(View.GONE);
            findViewById(R.id.delete_message_layout).setOnClickListener((View.OnClickListener) _instance.get());
            findViewById(R.id.gallery_container).setVisibility(View.GONE);
            findViewById(R.id.typing_text_view_layout).setVisibility(View.GONE);
            if (menuDrawer != null)
                menuDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_NONE);
        } else {
            ViewGroup temp = findViewById(R.id.delete_message_layout);
            // The delete bar's listener is cleared only if the bar was showing. The compose layout
            // is made visible either way, and bezel swiping comes back.
            if (temp != null && temp.getVisibility() == View.VISIBLE) {
                findViewById(R.id.delete_message_layout).setVisibility(View.GONE);
                findViewById(R.id.text_compose_layout).setVisibility(View.VISIBLE);
                temp.setOnClickListener(null);
            }
            if (findViewById(R.id.text_compose_layout) != null)
                findViewById(R.id.text_compose_layout).setVisibility(View.VISIBLE);
            if (menuDrawer != null)
                menuDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_BEZEL);
        }
    }

    protected void updateHeader() {
        Log.d("MAComposeScreen", "updateHeader() BEGIN");
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        chatHeaderView = inflater.inflate(R.layout.chat_header_layout, null);
        ImageButton headerBackBtn = chatHeaderView.findViewById(R.id.header_back_btn);
        headerBackBtn.setOnClickListener((View.OnClickListener) _instance.get());
        headerBackBtn.setBackgroundResource(UiUtility.getHeaderBarSelector());
        headerBackBtn.setImageResource(R.drawable.logo_with_arrow);
        headerBackBtn.setColorFilter(ContextCompat.getColor((Context) _instance.get(), R.color.header_bar_icon_txt_color), PorterDuff.Mode.SRC_IN);
        PressEffectHelper.attach(chatHeaderView.findViewById(R.id.header_back_btn));
        TextView drawerBtn = chatHeaderView.findViewById(R.id.drawer_btn);
        drawerBtn.setText(R.string.far_fa_list_ul);
        chatHeaderView.findViewById(R.id.conv_name_text).setOnClickListener((View.OnClickListener) _instance.get());
        // Checks run in a fixed order: a new chat wins, then the app type check, then a group
        // opened from a project, then the default. Reordering them changes which header buttons a
        // conversation gets.
        if (isNewChat) {
            chatHeaderView.findViewById(R.id.info_btn).setVisibility(View.INVISIBLE);
            ((TextView) chatHeaderView.findViewById(R.id.conv_name_text)).setText(R.string.str_new_chat);
            chatHeaderView.findViewById(R.id.status_text).setVisibility(View.GONE);

        } else if (EngageApp.getAppType() == 6) {
            if (isDelete) {
                if (conv != null && conv.isGroup) {
                    chatHeaderView.findViewById(R.id.drawer_btn).setVisibility(View.GONE);
                    chatHeaderView.findViewById(R.id.drawer_txt).setVisibility(View.VISIBLE);
                    chatHeaderView.findViewById(R.id.drawer_txt).setOnClickListener((View.OnClickListener) _instance.get());
                } else {
                    chatHeaderView.findViewById(R.id.drawer_btn).setVisibility(View.GONE);
                    chatHeaderView.findViewById(R.id.drawer_txt).setVisibility(View.GONE);
                }
                chatHeaderView.findViewById(R.id.mute_img).setVisibility(View.GONE);
            } else {
                View drawerBtnView = chatHeaderView.findViewById(R.id.drawer_btn);
                chatHeaderView.findViewById(R.id.drawer_txt).setVisibility(View.GONE);
                chatHeaderView.findViewById(R.id.drawer_txt).setOnClickListener(null);
                drawerBtnView.setVisibility(View.VISIBLE);
                PressEffectHelper.attach(drawerBtnView);
                drawerBtnView.setOnClickListener((View.OnClickListener) _instance.get());
            }
        } else if (conv != null && conv.isGroup && getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("fromProject")) {
            chatHeaderView.findViewById(R.id.drawer_btn).setVisibility(View.VISIBLE);
            chatHeaderView.findViewById(R.id.drawer_btn).setOnClickListener((View.OnClickListener) _instance.get());
            chatHeaderView.findViewById(R.id.info_btn).setVisibility(View.GONE);
        } else {
            PressEffectHelper.attach(chatHeaderView.findViewById(R.id.info_btn));
            if (Utility.isAdhocGroup(conv))
                chatHeaderView.findViewById(R.id.info_btn).setVisibility(View.VISIBLE);
            else
                chatHeaderView.findViewById(R.id.info_btn).setVisibility(View.GONE);

            if (conv != null && conv.isGroup)
                ((TextAwesome) chatHeaderView.findViewById(R.id.info_btn)).setText(R.string.far_fa_list_ul);
            chatHeaderView.findViewById(R.id.drawer_btn).setVisibility(View.GONE);
            PressEffectHelper.attach(chatHeaderView.findViewById(R.id.info_btn));
        }

        MAToolBar toolBar = new MAToolBar((AppCompatActivity) _instance.get(), toolbar);
        toolBar.toolbar.addView(chatHeaderView);

        // The support action bar is hidden only when this screen is hosted inside a parent
        // activity.
        if (getParent() != null)
            if (getSupportActionBar() != null)
                getSupportActionBar().hide();

        Log.d("MAComposeScreen", "updateHeader() END");
    }

    /**
     * For a group, a members entry is added when member viewing isn't limited to "G" (any case),
     * or for an admin, a team admin or the creator. Settings are always added for a group. A
     * one-to-one conversation gets an empty list, and a null conversation leaves the current
     * adapter in place.
     */
    protected void updateRightDrawerOptionsList(EngageUser object, MConversation obj) {

        ArrayList imgs = new ArrayList<Integer>();
        ArrayList<String> optionsList = new ArrayList<String>();
        if (obj != null) {
            MConversation model = (MConversation) obj;
            if (model.isGroup) {
                if (model.canViewMember.equalsIgnoreCase("G")) {
                    if (Engage.isAdmin || model.isTeamAdmin || model.creatorID.equalsIgnoreCase(Engage.felixId)) {
                        // Labels and icons are always added in pairs, so their positions line up
                        // in the adapter.
                        optionsList.add(getString(R.string.tab_members_str));
                        imgs.add(R.drawable.project_member);
                    }
                } else {
                    optionsList.add(getString(R.string.tab_members_str));
                    imgs.add(R.drawable.project_member);
                }

                optionsList.add(getString(R.string.settings_str));
                imgs.add(R.drawable.project_settings);
            }

            MAComposeScreen.CustomOptionAdapter adapter = new MAComposeScreen.CustomOptionAdapter(optionsList, imgs);

            drawerOptionsList.setAdapter(adapter);
        }
    }

}
