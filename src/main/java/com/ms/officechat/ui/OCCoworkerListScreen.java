/*
 * Shows the coworker list from MAColleaguesCache as a searchable, pull-to-refresh list inside the
 * OCNewHomeScreen activity, and opens ComposeScreen for a tapped coworker. The cache and presence
 * callbacks do no UI work themselves: each posts a Message with what 2 to the home screen's
 * mHandler, and handleUI maps those messages to refreshAdapter or loadColleagues. buildContentView
 * must run before registerListeners, setColleaguesView or the search handlers, because they all
 * use rootLayout, colleaguesListView, refreshLayout and filterEditText. Each rebuild copies the
 * cache list into a new sorted Vector, which a single adapter then shows until onDestroyView drops
 * it.
 */
package com.ms.officechat.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.callback.IGotColleagueDetailsNotifier;
import com.ms.engage.callback.IGotColleaguesListener;
import com.ms.engage.callback.IGotConversationDetailsListener;
import com.ms.engage.callback.IGotConversationsListener;
import com.ms.engage.callback.IGotPresenceListener;
import com.ms.engage.communication.PushService;
import com.ms.engage.utils.AnalyticsUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.officechat.R;
import com.ms.officechat.cache.OCCache;
import com.ms.officechat.util.OCUtility;

import java.lang.ref.SoftReference;
import java.util.Vector;

import ms.imfusion.collection.MModelVector;
import ms.imfusion.comm.IHttpTransactionListener;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MModel;

public class OCCoworkerListScreen extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener,IGotPresenceListener, IGotColleaguesListener, IGotColleagueDetailsNotifier, IGotConversationDetailsListener, IGotConversationsListener, SwipeRefreshLayout.OnRefreshListener{

    private ListView				 colleaguesListView;
    private ColleagueTeamSubListAdapter					adapter;

    private OCNewHomeScreen homeScreen;
    /**
     * Holds a copy of MAColleaguesCache.colleaguesList that loadColleagues and setColleaguesView
     * replace. gotColleaguesData points it at the cache list itself.
     */
    private Vector 		colleagues;
    private EditText	filterEditText;
    SwipeRefreshLayout 			refreshLayout;

    private RelativeLayout			rootLayout;

    /**
     * Self-reference passed as the listener to Cache, the refresh layout and the click handlers,
     * instead of passing this directly.
     */
    private SoftReference<OCCoworkerListScreen>   screenRef;
    private Resources		resources;

    /**
     * Runs after each edit of the search field and also after setText("") in hideSearchLayout, so
     * clearing the box re-filters with an empty string.
     */
    private final TextWatcher filterTextWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {

            // The shadow stays only while the box is open and empty; typing any character hides it
            // so the filtered list shows through.
            if(s.length()==0){
                if(rootLayout.findViewById(R.id.search_box_layout).getVisibility()==View.VISIBLE) {
                   rootLayout.findViewById(R.id.shadow).setVisibility(View.VISIBLE);
                }else{
                    rootLayout.findViewById(R.id.shadow).setVisibility(View.GONE);
                }
            }else{
                rootLayout.findViewById(R.id.shadow).setVisibility(View.GONE);
            }
            homeScreen.setTabDivider();
            // The text is trimmed before filtering, so "  ann " filters the same as "ann".
            applyFilter(s.toString().trim());
        }

        public void beforeTextChanged(CharSequence s, int start, int count,int after) {

        }

        public void onTextChanged(CharSequence s, int start, int before,int count) {

        }
    };

    /**
     * Unregisters the conversation-details and colleagues listeners on pause; onResume registers
     * them again through registerListeners.
     */
    public void onPause() {
        Log.d("OCCoworkerListScreen", "onPause() BEGIN");
        Cache.unregisterGotConversationDetailsListener();
        Cache.unRegisterGotColleaguesListener();
        super.onPause();
        Log.d("OCCoworkerListScreen", "onPause() END");
    }

    public void onResume() {
        Log.d("OCCoworkerListScreen", "onResume() - BEGIN");
        super.onResume();
        // Re-registers listeners on every resume and, when PushService is running, rebuilds the
        // list and resets the search box to empty.
        registerListeners();
        AnalyticsUtility.sendScreenName("a_rhs_coworkers");
        Log.d("OCCoworkerListScreen", "onResume() - END");
    }

    /**
     * Returns the shared OCCache.responseHandler, so responses go to the same handler that the
     * refresh and reinvite requests in this class use.
     */
    protected IHttpTransactionListener getIHttpTransactionListener() {
        return OCCache.responseHandler;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        Log.d("OCCoworkerListScreen", "onCreateView() BEGIN");
        // screenRef must exist before buildContentView, which reads screenRef.get() to reach
        // homeScreen and to set the refresh listener.
        screenRef = new SoftReference<>(this);
        // The cast assumes the host activity is an OCNewHomeScreen; homeScreen supplies resources,
        // the message handler and the tab host.
        homeScreen = (OCNewHomeScreen) super.getActivity();
       // Pan mode keeps the window size fixed and shifts content so the focused search field stays
       // visible above the keyboard.
       getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        resources = homeScreen.getResources();
        View v = buildContentView();
        Log.d("OCCoworkerListScreen", "onCreateView() END");
        return v;
    }

    /**
     * The list and search field are rebuilt here only while PushService.isRunning. Otherwise only
     * the listeners are registered, and the list gets built later by loadColleagues.
     */
    private void registerListeners () {
        if (PushService.isRunning){
            setColleaguesView();
            setupSearchField();
        }
        if(PushService.getPushService() != null) {
            // The home screen, not this fragment, receives instant messages and push
            // notifications.
            PushService.getPushService().setGotIMListener(homeScreen);
            PushService.getPushService().registerPushNotifier(homeScreen);
        }
        Cache.registerGotConversationDetailsListener(screenRef.get());
        Cache.registerGotColleaguesListener(screenRef.get());
        Cache.registerGotConversationsListener(screenRef.get());
    }

    /**
     * Re-initializes the screen reference, content view and listeners.
     */
    public void recoverFragmentAfterCrash() {
        // Recreates the self-reference only when it is missing or has been cleared, so
        // registrations keep using one object.
        if (screenRef == null || screenRef.get() == null)
            screenRef = new SoftReference<>(this);
        homeScreen = (OCNewHomeScreen) super.getActivity();
        resources = homeScreen.getResources();
        // build content view and register listeners.
        buildContentView();
        registerListeners();
    }

    public void onDestroy() {
        Log.d("OCCoworkerListScreen", "onDestroy() BEGIN");
        super.onDestroy();

        Log.d("OCCoworkerListScreen", "onDestroy() END");
    }

    public void onDestroyView(){
        Log.d("OCCoworkerListScreen", "onDestroyView()");
        super.onDestroyView();
        // A later view gets a new adapter because setColleaguesView creates one whenever this
        // field is null.
        adapter = null;
    }

    public void onStart() {
        Log.d("OCCoworkerListScreen", "onStart() - BEGIN");
        super.onStart();
        Log.d("OCCoworkerListScreen", "onStart() - END");
    }

    /**
     * Called from outside as well, so it checks for null in case the view has not been built yet.
     */
    public void updateFilterCursorVisibility(boolean visiblity) {
        if ((filterEditText) != null) {
            (filterEditText).setCursorVisible(visiblity);
            (filterEditText).setFocusable(visiblity);
            (filterEditText).setFocusableInTouchMode(visiblity);
        }
    }

    @Override
    public void gotColleagueDetails() {
        // Posts what 2 with arg1 -166; handleUI sends that case to refreshAdapter, so presence or
        // detail changes only redraw rows.
        Message msg = (homeScreen).mHandler.obtainMessage(2, -166, -166);
        (homeScreen).mHandler.sendMessage(msg);
    }

    @Override
    public void gotColleaguesData() {
        // The field is updated only when the response code is 2. The code is also passed on as
        // arg2, so handleUI case -150 calls loadColleagues(false) for 2 and loadColleagues(true)
        // for 3.
        if (Cache.colleaguesRequestResponse == 2) {
                MAColleaguesCache.getInstance();
            colleagues = MAColleaguesCache.colleaguesList;
        }
        Message msg = homeScreen.mHandler.obtainMessage(2, -150, Cache.colleaguesRequestResponse);
        homeScreen.mHandler.sendMessage(msg);
    }

    @Override
    public void gotConversationDetails(String conversationId) {
        // Skipped while there is no adapter, because the resulting message (arg1 -165) only
        // refreshes an existing adapter.
        if(adapter!=null) {
            Message msg = homeScreen.mHandler.obtainMessage(2, -165, -165);
            homeScreen.mHandler.sendMessage(msg);
        }
    }

    @Override
    public void gotConversationsList(int errorCode) {
        Log.d("OCCoworkerListScreen", "gotConversationsList() :: BEGIN");
        // Reuses arg1 -165, the same redraw path as gotConversationDetails; the error code rides
        // in obj and handleUI does not read it.
        Message msg = homeScreen.mHandler.obtainMessage(2, -165, -165, errorCode);
        homeScreen.mHandler.sendMessage(msg);
        Log.d("OCCoworkerListScreen", "gotConversationsList() :: END");
    }

    @Override
    public void gotPresenceData() {
        // Presence updates take the same path as colleague details: a -166 message and then a
        // redraw of the rows.
        gotColleagueDetails();
    }


    /**
     * Handles the UI messages posted through the home screen handler.
     */
    public void handleUI(final Message msg) {
        // what 1 carries a request id in arg1 and a response code in arg2; what 2 carries the
        // codes posted by this class's callbacks. Any what 2 id not listed below goes to
        // homeScreen.handleUIinParent.
        int operation=msg.what;
        switch (operation) {
            case 1:{
                int request = msg.arg1;
                switch (request) {
                    case 256:{
                        int response = msg.arg2;
                        // For request 256, response 4 shows any non-blank text from obj and calls
                        // loadColleagues(true), which only stops the progress and refresh
                        // spinners. Response 3 rebuilds the list from the cache.
                        if (response == 4) {
                            String errorMessage = (String) msg.obj;
                            if (errorMessage != null && errorMessage.trim().length() > 0)
                                MAToast.makeText((homeScreen), errorMessage, Toast.LENGTH_SHORT);
                            loadColleagues(true);
                        } else if (response == 3) {
                            loadColleagues(false);
                        }
                        break;
                    }
                    case 251:
                    case 1:{
                        int response = msg.arg2;
                        // For requests 1 and 251, response 4 signs the user out for the service,
                        // finishes the home screen with result 1020 and shows the login UI; a
                        // non-blank message in obj is shown first.
                        if (response == 4) {
                                String errorMessage = (String) msg.obj;
                                if (errorMessage != null && errorMessage.trim().length() > 0)
                                    MAToast.makeText((homeScreen), errorMessage, Toast.LENGTH_LONG);
                            Utility.logoutOnDeviceDisabledForService(homeScreen,OCCache.responseHandler,"");
                                homeScreen.setResult(1020);
                                homeScreen.finish();
                                homeScreen.showLoginScreenUI();
                            }
                        break;
                    }
                    case 51:{
                        int response = msg.arg2;

                        if (response == 3) {
                            refreshAdapter();
                        }
                        break;
                    }
                    case 336:{
                        int response = msg.arg2;
                        // Request 336 redraws the rows for both response 3 and response 4; request
                        // 51 redraws only for response 3.
                        if (response == 3 || response==4) {
                              refreshAdapter();
                        }
                        break;
                    }
                }
                break;
            }

            case 2:{
                int req_id = msg.arg1;
                switch (req_id) {
                    case 8:
                    case -130:
                    case 1:
                    case -165:
                    case -166: {
                        refreshAdapter();
                        break;
                    }
                    case 256:{
                        int response = msg.arg2;
                        // With what 2, request 256 only stops the pull-to-refresh spinner for
                        // response 4, and reloads for response 3.
                        if (response == 4) {
                            if (refreshLayout != null)
                                refreshLayout.setRefreshing(false);
                        } else if (response == 3) {
                            loadColleagues(false);
                        }
                        break;
                    }
                    case -150:{
                        int response = msg.arg2;
                        if (response == 2) {
                                loadColleagues(false);
                        } else if (response == 3) {
                                loadColleagues(true);
                        }
                        break;
                    }
                    default: {
                        if(homeScreen!=null){
                            homeScreen.handleUIinParent(msg);
                        }
                        break;
                    }
                }
                break;
            }
        }
    }

    /**
     * For refreshing the adapter with colleagues TeamsList.
     */
    private void refreshAdapter() {
        // Needs both the view and the adapter, since messages can arrive after onDestroyView has
        // cleared the adapter.
        if(colleaguesListView != null && adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Load colleagues/Teams.
     *
     */
    private void loadColleagues(boolean showEmptyTxt) {
        // showEmptyTxt true leaves the list as it is and only hides the progress spinner. false
        // copies the cache again and rebuilds the list and the search field. Both paths stop the
        // pull-to-refresh spinner.
        rootLayout.findViewById(R.id.progress_large).setVisibility(View.GONE);
        if (!showEmptyTxt) {
            colleaguesListView.setVisibility(View.VISIBLE);
            MAColleaguesCache.getInstance();
            MModelVector colleaguesList = MAColleaguesCache.colleaguesList;
            colleagues = new Vector();
            colleagues.addAll(colleaguesList);
                setColleaguesView();
                setupSearchField();
        }

        if (refreshLayout != null)
            refreshLayout.setRefreshing(false);
    }

    private void setColleaguesView() {
        Log.d("OCCoworkerListScreen", "setColleaguesView() - BEGIN");
        // Every rebuild takes a fresh copy of the cache list and sorts the copy by name, so
        // sorting never reorders MAColleaguesCache.colleaguesList itself.
        homeScreen.updateHeaderBarName();
            MAColleaguesCache.getInstance();
            MModelVector colleaguesList = MAColleaguesCache.colleaguesList;
            colleagues = new Vector();
            colleagues.addAll(colleaguesList);
            if (colleagues != null)
                Cache.sortColleaguesByName(colleagues);
        colleaguesListView.setOnItemClickListener(screenRef.get());
        // An empty list while Cache.colleaguesRequestResponse is 1 shows the large spinner in
        // place of the list. Code 3 shows the list, and code 2 only hides the spinner.
        if ((colleagues == null || colleagues.size() == 0) && Cache.colleaguesRequestResponse == 1) {
            rootLayout.findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
            rootLayout.findViewById(R.id.colleagues_list).setVisibility(View.GONE);
        } else {
            if (Cache.colleaguesRequestResponse == 3) {
                rootLayout.findViewById(R.id.progress_large).setVisibility(View.GONE);
                rootLayout.findViewById(R.id.colleagues_list).setVisibility(View.VISIBLE);
            } else if (Cache.colleaguesRequestResponse == 2)
                rootLayout.findViewById(R.id.progress_large).setVisibility(View.GONE);
        }

        if ((!Cache.colleaguesCached && colleagues == null)
                || (colleagues.size() == 0 && Cache.colleaguesRequestResponse == 1)) {
            rootLayout.findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
            colleaguesListView.setVisibility(View.GONE);
        } else {
            rootLayout.findViewById(R.id.progress_large).setVisibility(View.GONE);
            if (colleagues != null) {
                // The adapter is built once with the item layout and the four child view ids it
                // binds. Later rebuilds swap in the new Vector with setData and notify the list.
                if (adapter == null) {
                    adapter = new ColleagueTeamSubListAdapter(homeScreen,homeScreen,colleagues,R.layout.ma_contact_item_layout,new int[]{R.id.checkbox_btn,R.id.contact_item_image,R.id.contact_name,R.id.bottom_imageview},null);
                    colleaguesListView.setAdapter(adapter);
                } else {
                    adapter.setData(colleagues);
                    adapter.notifyDataSetChanged();
                }
                colleaguesListView.setVisibility(View.VISIBLE);
                ((TextView)rootLayout.findViewById(R.id.empty_list_label)).setText(getString(R.string.empty_colleague_list_msg));
                rootLayout.findViewById(R.id.empty_list_label).setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
            }
        }
        Log.d("OCCoworkerListScreen", "setColleaguesView() - END");
    }

    private View buildContentView() {
        LayoutInflater layoutInflater = (LayoutInflater)homeScreen.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent; onCreateView returns this root to the fragment, which attaches
        // it.
        rootLayout = (RelativeLayout) layoutInflater.inflate(R.layout.ma_select_colleague_layout, null, false);
        colleaguesListView = (ListView) rootLayout.findViewById(R.id.colleagues_list);

        refreshLayout = (SwipeRefreshLayout) rootLayout.findViewById(R.id.refreshLayout);

        UiUtility.setSwipeRefreshLayoutColorForOfficechat(refreshLayout,screenRef.get().homeScreen);
        refreshLayout.setOnRefreshListener(screenRef.get());
        // The search box starts hidden; the img_search click in onClick opens it.
        rootLayout.findViewById(R.id.search_box_layout).setVisibility(View.GONE);

        filterEditText = (EditText) rootLayout.findViewById(R.id.filter_edit_text);
        filterEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        filterEditText.setHint(getString(R.string.str_search) + ' ' + getString(R.string.str_coworkers));
        filterEditText.setGravity(Gravity.LEFT);

        // Leading spaces leave room for the search icon drawn over the hint.
        final String appendHint = "   ";
        // The hint becomes three spaces plus "Search Coworkers"-style text, and the image span
        // covers only the first space.
        final String hint = appendHint + filterEditText.getHint();
        final SpannableString spannableString = new SpannableString(hint);
        final Drawable icon = resources.getDrawable(R.drawable.search_icon);
        final double textSize = filterEditText.getTextSize();
        // The icon is 1.25 times the field's text size in pixels, so 32px text gives a 40x40 icon.
        // The int cast truncates, so 30px gives 37.
        final int iconSize = (int) (textSize * 1.25);
        if (icon != null) {
            icon.setBounds(0, 0, iconSize, iconSize);
            spannableString.setSpan(new ImageSpan(icon), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            filterEditText.setHint(spannableString);
        }
        Utility.setEmojiFilter(filterEditText);

        return rootLayout;
    }

    /**
     * Sets a flag on the home screen each time the user does something in this list: a compose
     * click or an item tap.
     */
    private void markActivityPerformed() {
        homeScreen.isActivityPerformed = true;
    }

    /**
     * Setup search field. Add text change listener.
     */
    private void setupSearchField() {
        // The text is cleared before the watcher is attached, so this reset does not start a
        // filter pass.
        filterEditText.setText("");
        // attach text watcher
        filterEditText.addTextChangedListener(filterTextWatcher);

        // The cursor and focus stay off until the user touches the field.
        updateFilterCursorVisibility(false);

        filterEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returns false so the EditText still handles the touch, places the caret and can
                // raise the keyboard.
                updateFilterCursorVisibility(true);
                return false;
            }
        });
    }

    /**
     * Applies the search text as filter on the adapter.
     *
     * @param filterText Text entered by the user for search
     */
    private void applyFilter(String filterText) {
        // Filtering is done by the adapter's Filter, which works on the data last handed to the
        // adapter. With no adapter the text is ignored.
        if(filterText!=null && adapter!=null)
          adapter.getFilter().filter(filterText);
    }

    /**
     * hides search layout
     */
    public void hideSearchLayout() {
        (rootLayout.findViewById(R.id.search_box_layout)).setVisibility(View.GONE);
        (rootLayout.findViewById(R.id.shadow)).setVisibility(View.GONE);
        // Clearing the text runs the watcher, so the full list is filtered back in before the
        // keyboard is hidden.
        filterEditText.setText("");
        homeScreen.setTabDivider();
        Utility.hideKeyboard((homeScreen));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1001 is the request code used by onItemClick; returning from ComposeScreen rebuilds the
        // list and empties the search box.
        if (requestCode == 1001) {
            setColleaguesView();
            setupSearchField();
        }
    }

    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.image_action_btn || id == R.id.action_btn) {
            // Only the compose_chat tag on the action button counts as a performed action; any
            // other tag does nothing here.
            if(Utility.getViewTag(v)== R.drawable.compose_chat){
                markActivityPerformed();
            }
        } else if (id == R.id.img_search) {
            (rootLayout.findViewById(R.id.search_box_layout)).setVisibility(View.VISIBLE);
            filterEditText.setFocusable(true);
            (rootLayout.findViewById(R.id.txt_cancel)).setVisibility(View.VISIBLE);
            (rootLayout.findViewById(R.id.txt_cancel)).setOnClickListener(screenRef.get());
            // The shadow consumes every touch, so while the box is open the list under it cannot
            // be tapped. The cancel button closes it.
            rootLayout.findViewById(R.id.shadow).setVisibility(View.VISIBLE);
            (homeScreen.tabHost).setBackgroundColor(getResources().getColor(R.color.black_trans));
            (rootLayout.findViewById(R.id.shadow)).setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });

            // After 5 ms a synthetic down and up touch is sent to the field, which runs the touch
            // listener from setupSearchField and turns the cursor and focus back on.
            filterEditText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    filterEditText.requestFocus();
                    filterEditText.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                            SystemClock.uptimeMillis(),MotionEvent.ACTION_DOWN, 0, 0, 0));
                    filterEditText.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                            SystemClock.uptimeMillis(),MotionEvent.ACTION_UP, 0, 0, 0));
                }
            }, 5);
        } else if (id == R.id.txt_cancel) {

            hideSearchLayout();

        } else if (id == R.id.reinvite_btn) {
            // Checks connectivity before sending, so with no network neither the request is sent
            // nor the row changes.
            if (!Utility.isNetworkAvailable(homeScreen.getApplicationContext())) {
                OCUtility.showToast(homeScreen,(resources).getString(R.string.network_error),1);
                return;
            }

            // The button's tag must be the row's EngageUser; setting inviteRequestSent to 1 and
            // redrawing updates that row's state at once, without waiting for the response.
            EngageUser colleague = (EngageUser) v.getTag();
            RequestUtility.sendReInviteColleagueRequest(homeScreen,homeScreen.getApplicationContext(), "", colleague,OCCache.responseHandler);

            colleague.inviteRequestSent = 1;
            refreshAdapter();
        }
    }

    public void onItemClick(AdapterView parent, View view, int position, long id) {
        markActivityPerformed();
        // An id of -1 or a missing adapter means there is no coworker row to open.
        if (id == -1 || colleaguesListView.getAdapter() == null)
            return;

        // Reads the item from the list's current adapter, so after filtering the position refers
        // to the filtered rows.
        MModel model = (MModel) (colleaguesListView.getAdapter()).getItem(position);
        Log.d("OCCoworkerListScreen", "showComposeScreen() : BEGIN");
        markActivityPerformed();
        Intent intent = new Intent(homeScreen, ComposeScreen.class);
        intent.putExtra("isNewConversation", false);
        intent.putExtra("fromInfo", false);
        // Only models with objectType 0 are treated as users and open a compose screen; any other
        // type only marks the action.
        if (model != null && model.objectType == 0) {
            EngageUser user = (EngageUser) model;
            intent.putExtra("colleague_felix_id", user.id);
            intent.putExtra("conv_id", user.conversationId);
            MConversation conversationModel = MAConversationCache.getInstance().getConversationFromMaster(user.conversationId);
            // FROM_NOTIFICATION is set when the conversation is already cached and not stale.
            if(conversationModel != null && !conversationModel.isDataStale)			{
                intent.putExtra("FROM_NOTIFICATION", true);
            }
            homeScreen.startActivityForResult(intent, 1001);
            UiUtility.startActivityTransition(homeScreen);
        }
        Log.d("OCCoworkerListScreen", "showComposeScreen() : END");
    }

    @Override
    public void onRefresh() {
        // The reply goes to OCCache.responseHandler; the colleagues callback then posts a -150
        // message, and loadColleagues clears the spinner.
        RequestUtility.sendOCColleaguesTeamsRequest(homeScreen,homeScreen.getApplicationContext(),OCCache.responseHandler,0);
    }

}
