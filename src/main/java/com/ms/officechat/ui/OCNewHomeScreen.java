package com.ms.officechat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.CustomFragmentTabHost;
import com.ms.engage.widget.MAToolBar;
import com.ms.officechat.R;

import java.util.HashMap;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

/**
 * The home screen: a tab host with chats, colleagues, teams and more. The tab fragments post
 * their UI work to mHandler; handleUI hands each message to the fragment of the current tab, and
 * what the fragment does not handle comes back through handleUIinParent.
 */
public class OCNewHomeScreen extends OfficeChatBaseActivity implements TabHost.OnTabChangeListener, IPushNotifier {

    public static final String TAG = "OCNewHomeScreen";

    static final String CHATS_TAB = "chats";
    static final String COLLEAGUES_TAB = "colleagues";
    static final String TEAMS_TAB = "teams";
    static final String MORE_TAB = "more";

    public CustomFragmentTabHost tabHost;
    private MAToolBar headerBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate() BEGIN");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oc_new_home_screen);
        headerBar = new MAToolBar(this, (Toolbar) findViewById(R.id.headerBar));

        tabHost = findViewById(android.R.id.tabhost);
        tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        tabHost.addTab(tabHost.newTabSpec(CHATS_TAB).setIndicator(createTabView(R.string.str_chats, R.drawable.oc_tab_chats_ocui)), OCChatListView.class, null);
        tabHost.addTab(tabHost.newTabSpec(COLLEAGUES_TAB).setIndicator(createTabView(R.string.str_colleagues_tab_ocui, R.drawable.oc_tab_colleagues_ocui)), OCCoworkerListScreen.class, null);
        tabHost.addTab(tabHost.newTabSpec(TEAMS_TAB).setIndicator(createTabView(R.string.str_teams_tab_ocui, R.drawable.oc_tab_teams_ocui)), OCTeamsListScreen.class, null);
        tabHost.addTab(tabHost.newTabSpec(MORE_TAB).setIndicator(createTabView(R.string.str_more_tab_ocui, R.drawable.oc_tab_more_ocui)), OCMoreSettingsScreen.class, null);
        tabHost.setOnTabChangedListener(this);
        setTabDivider();
        updateHeaderBarName();
        handleIntent(getIntent());
        Log.d(TAG, "onCreate() END");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * A notification tap carries FROM_NOTIFICATION; with isRedirect and a conv_id it goes on to
     * that conversation, otherwise the chats tab is shown.
     */
    private void handleIntent(Intent intent) {
        if (intent == null || intent.getExtras() == null)
            return;
        Bundle extras = intent.getExtras();
        if (extras.getBoolean("FROM_NOTIFICATION", false) || extras.getBoolean("from_login", false) || extras.getInt("unread_count", 0) > 0)
            tabHost.setCurrentTabByTag(CHATS_TAB);
        String convId = extras.getString("conv_id");
        if (extras.getBoolean("isRedirect", false) && convId != null && convId.length() != 0) {
            Intent compose = new Intent(this, ComposeScreen.class);
            compose.putExtra("conv_id", convId);
            compose.putExtra("isNewConversation", false);
            compose.putExtra("fromInfo", false);
            compose.putExtra("FROM_NOTIFICATION", true);
            if (extras.getString("colleague_felix_id") != null)
                compose.putExtra("colleague_felix_id", extras.getString("colleague_felix_id"));
            isActivityPerformed = true;
            startActivityForResult(compose, OCTeamsListScreen.MESSAGES_SCREEN_REQUEST_CODE);
            UiUtility.startActivityTransition(this);
        }
    }

    private View createTabView(int title, int icon) {
        View view = LayoutInflater.from(this).inflate(R.layout.oc_home_tab_indicator, null);
        ((TextView) view.findViewById(R.id.tab_title)).setText(title);
        ((ImageView) view.findViewById(R.id.tab_icon)).setImageResource(icon);
        return view;
    }

    /** Marks the current tab: only its indicator is selected, and the widget draws no dividers. */
    public void setTabDivider() {
        if (tabHost == null)
            return;
        TabWidget tabWidget = tabHost.getTabWidget();
        tabWidget.setDividerDrawable(null);
        tabWidget.setStripEnabled(false);
        tabHost.setBackgroundColor(getResources().getColor(R.color.white));
        for (int i = 0; i < tabWidget.getTabCount(); i++)
            tabWidget.getChildTabViewAt(i).setSelected(i == tabHost.getCurrentTab());
    }

    /** The header shows the name of the current tab, and on Colleagues and Teams the search icon (img_search) that opens the tab's search box. */
    public void updateHeaderBarName() {
        if (tabHost == null || headerBar == null)
            return;
        String tag = tabHost.getCurrentTabTag();
        int title = R.string.str_chats;
        if (COLLEAGUES_TAB.equals(tag))
            title = R.string.str_colleagues_tab_ocui;
        else if (TEAMS_TAB.equals(tag))
            title = R.string.str_teams_tab_ocui;
        else if (MORE_TAB.equals(tag))
            title = R.string.str_more_tab_ocui;
        headerBar.setActivityNameWithoutArrowAppIcon(getString(title));
        headerBar.removeAllActionViews();
        if (title == R.string.str_colleagues_tab_ocui || title == R.string.str_teams_tab_ocui) {
            headerBar.setTextAwesomeButtonAction(R.id.img_search, R.string.far_fa_search, this);
            headerBar.getViewByTag(R.id.img_search).setId(R.id.img_search);
        }
    }

    @Override
    public void onTabChanged(String tabId) {
        setTabDivider();
        updateHeaderBarName();
        Utility.hideKeyboard(this);
    }

    private Fragment getCurrentFragment() {
        if (tabHost == null || tabHost.getCurrentTabTag() == null)
            return null;
        return getSupportFragmentManager().findFragmentByTag(tabHost.getCurrentTabTag());
    }

    /** The tabs send their requests with this screen as listener; each answer reaches the current tab's handleUI as what 1, arg1 the request type, arg2 3 (done) or 4 (error). */
    @Override
    public MResponse cacheModified(MTransaction transaction) {
        MResponse response = super.cacheModified(transaction);
        if (response != null && !response.isHandled)
            mHandler.sendMessage(mHandler.obtainMessage(1, transaction.requestType, response.isError ? 4 : 3, response.isError ? response.errorString : null));
        return response;
    }

    @Override
    public void handleUI(Message msg) {
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof OCChatListView && fragment.isAdded())
            ((OCChatListView) fragment).handleUI(msg);
        else if (fragment instanceof OCCoworkerListScreen && fragment.isAdded())
            ((OCCoworkerListScreen) fragment).handleUI(msg);
        else if (fragment instanceof OCTeamsListScreen && fragment.isAdded())
            ((OCTeamsListScreen) fragment).handleUI(msg);
        else if (fragment instanceof OCMoreSettingsScreen && fragment.isAdded())
            ((OCMoreSettingsScreen) fragment).handleUI(msg);
        else
            handleUIinParent(msg);
    }

    /** The More tab's photo dialog (UiUtility.showTakePhotoLibraryDialog) reports its rows to the activity: they belong to the tab, as does the header's search icon. */
    @Override
    public void onClick(View v) {
        Fragment fragment = getCurrentFragment();
        int id = v.getId();
        if (fragment instanceof OCMoreSettingsScreen && fragment.isAdded()
                && (id == R.id.take_photo_layout || id == R.id.choose_file_layout || id == R.id.option_cancel))
            ((OCMoreSettingsScreen) fragment).onClick(v);
        else if (id == R.id.img_search && fragment instanceof View.OnClickListener && fragment.isAdded())
            ((View.OnClickListener) fragment).onClick(v);
        else
            super.onClick(v);
    }

    /** What the tab fragments leave unhandled goes to the base activity. */
    public void handleUIinParent(Message msg) {
        super.handleUI(msg);
    }

    @Override
    public void gotPush(HashMap h) {
        if (h != null && h.get("pushType") instanceof Integer) {
            int pushType = (Integer) h.get("pushType");
            mHandler.sendMessage(mHandler.obtainMessage(2, pushType, pushType, h));
        } else if (h != null && h.get("msgSubType") instanceof String
                && (((String) h.get("msgSubType")).equalsIgnoreCase("UUP") || ((String) h.get("msgSubType")).equalsIgnoreCase("UTP"))) {
            mHandler.sendMessage(mHandler.obtainMessage(2, -185, -185, h));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The profile photo's gallery (3) and crop (9) results belong to the More tab (see onClick):
        // EngageBaseActivity would open a second crop screen for them.
        if (requestCode != 3 && requestCode != 9)
            super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1020) {
            isActivityPerformed = true;
            setResult(1020);
            finish();
            return;
        }
        Fragment fragment = getCurrentFragment();
        if (fragment != null && fragment.isAdded())
            fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof OCMoreSettingsScreen && fragment.isAdded())
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
