/*
 * Shows the user's Google contacts as a checkable expandable list so they can be picked on the
 * host SelectColleaguesScreen. Contacts are split into two groups: those whose email contains the
 * user's email domain ID, and all others. onStart seeds the shared MAColleaguesCache.tempSelection
 * from the "user_id_list" argument. onResume and onActivityResult call setColleaguesView, which
 * reads "gmail_contacts_pref_key" and either builds the groups and adapter or shows a connect
 * panel. Row taps toggle both the adapter's checkbox map and tempSelection, and a refresh runs
 * RetreiveGoogleContactsTask, whose completion callback rebuilds the list.
 */
package com.ms.engage.invitecontacts;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.R;
import com.ms.engage.callback.IAsyncTaskOnCompletionListener;
import com.ms.engage.communication.PushService;
import com.ms.engage.utils.AnalyticsUtility;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.SettingPreferencesUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

/**
 * One instance serves as its own click, child-click, task-completion and swipe-refresh listener,
 * so every callback wired up here comes back to this fragment.
 */
public class MASelectGoogleColleaguesListScreen extends Fragment implements View.OnClickListener, ExpandableListView.OnChildClickListener, IAsyncTaskOnCompletionListener, SwipeRefreshLayout.OnRefreshListener {
    public static final String TAG = "MASelectGoogleColleaguesListScreen";
    /**
     * Handler() with no arguments binds to the looper of the thread that constructs the fragment;
     * asyncTaskOnCompleted posts its view updates through it.
     */
    private Handler uiHandler = new Handler();
    private SelectColleaguesScreen parentScreen;
    private Bundle arguments;
    private ArrayList<String> selectedUserIds;
    /**
     * Holds one or two Vector<EngageUser> groups. The adapter receives this same object, so
     * setColleaguesView clears and refills it in place rather than replacing it.
     */
    private Vector sections = new Vector();
    private Vector<EngageUser> googleColleagues;
    SwipeRefreshLayout swipeRefreshLayout;
    private ExpandableListView colleaguesListView;
    private boolean gmailContactsEnabled;
    private SharedPreferences settingsPreferences;

    private Vector<EngageUser> domainColleagues;    // Contacts within the user's email domain
    private Vector otherColleagues;     // Contacts outside the user's email domain

    private MASelectColleagueExpandableListAdapter colleagueAdapter;
    /**
     * The labels last passed to setupListAdapter, compared there to decide whether the adapter
     * must be rebuilt.
     */
    private String[] adapterHeaders;
    private RelativeLayout rootLayout;
    /**
     * Code below casts get() back to this class to reach parentScreen or to register this fragment
     * as a listener.
     */
    private SoftReference fragmentRef;
    public boolean isKeyPressed = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreate() BEGIN");

        // Created before any of the fragmentRef.get() calls below, which rely on it.
        fragmentRef = new SoftReference(this);

        // The host activity must be a SelectColleaguesScreen, or this cast throws
        // ClassCastException.
        parentScreen = (SelectColleaguesScreen) getActivity();

        rootLayout = (RelativeLayout) inflater.inflate(R.layout.ma_manage_colleagues_layout, null, false);

        colleaguesListView = rootLayout
                .findViewById(R.id.listRecycler);

        swipeRefreshLayout = rootLayout.findViewById(R.id.colleagues_list);
        swipeRefreshLayout.setOnRefreshListener(this);
        UiUtility.setSwipeRefreshLayoutColorForOfficechat(swipeRefreshLayout, ((MASelectGoogleColleaguesListScreen) fragmentRef.get()).parentScreen);
        // Swipe stays disabled until setColleaguesView finds Google contacts enabled and turns it
        // on.
        swipeRefreshLayout.setEnabled(false);

        arguments = getArguments();

		View view = rootLayout.findViewById(R.id.tab_to_refresh_g_contacts);
        // This view opens the Google account screen (see onClick).
        view.setOnClickListener((MASelectGoogleColleaguesListScreen) fragmentRef.get());

        settingsPreferences = SettingPreferencesUtility.INSTANCE.get(parentScreen);

        Log.d(TAG, "onCreate() END");
        return rootLayout;
    }

    private void setupListAdapter(String value[]) {
        // The adapter reads the shared sections vector, so later calls refresh it through that
        // vector. It is rebuilt only when the header labels passed here change.
        if (colleagueAdapter == null || !Arrays.equals(adapterHeaders, value)) {
            adapterHeaders = value;
            colleagueAdapter = new MASelectColleagueExpandableListAdapter(parentScreen, parentScreen, R.layout.ma_contact_item_layout,
                    new int[]{R.id.checkbox_btn, R.id.contact_item_image,
                            R.id.contact_name, R.id.bottom_imageview, R.id.contact_item_about_txt
                    }, sections, value, "tab3");
        }
        // Set on every call, even when the existing adapter is kept, so the list always shows the
        // current adapter.
        colleaguesListView.setAdapter(colleagueAdapter);
        colleaguesListView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart() - BEGIN");
        super.onStart();

        // Preselection is seeded only while the push service runs. tempSelection is cleared only
        // when the argument list is non-empty, and ids with no cached colleague are skipped.
        // Example: ids ["a","b"] with only "a" cached leaves tempSelection = {a}.
        if (PushService.isRunning) {
            if (arguments != null) {
                selectedUserIds = arguments.getStringArrayList("user_id_list");
                if (selectedUserIds != null && selectedUserIds != null
                        && selectedUserIds.size() > 0) {
                    MAColleaguesCache.getInstance().tempSelection.clear();
                    for (int i = 0; i < selectedUserIds.size(); i++) {
                        EngageUser user = MAColleaguesCache.getInstance().getColleague(selectedUserIds.get(i));
                        if (user != null) {
                            MAColleaguesCache.getInstance().tempSelection.put(selectedUserIds.get(i), user);
                        }
                    }
                }
            }
        }

        Log.d(TAG, "onStart() - END");
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume() - BEGIN");
        super.onResume();

		// The list is built only while the push service is running.
		if (PushService.isRunning) {
            setColleaguesView();
        }

        Log.d(TAG, "onResume() - END");
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause() - BEGIN");
        super.onPause();

        // Stops any refresh spinner so it is not left running while the fragment is paused.
        if (colleaguesListView != null) {
            swipeRefreshLayout.setRefreshing(false);
        }

        Log.d(TAG, "onPause() - END");
    }

    @Override
    public void onStop() {
        Log.d(TAG, "onStop() - BEGIN");
        super.onStop();
        // Same spinner reset as in onPause, for when the fragment stops.
        if (colleaguesListView != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
        Log.d(TAG, "onStop() - END");
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id: the connect button, the pull-to-refresh text and the
        // tap-to-refresh view are handled here, and any other id goes to parentScreen.onClick.
        int viewId = v.getId();
        if (viewId == R.id.connect_btn) {
            // Appending to a StringBuilder turns a null tag into the text "null" instead of
            // throwing. Only the "Google" tag set in setColleaguesView starts the account screen.
            String strTag = new StringBuilder("").append(v.getTag()).toString();
            if (Utility
                    .isNetworkAvailable(((MASelectGoogleColleaguesListScreen) fragmentRef.get()).parentScreen)) {
                if (strTag.equals("Google")) {
                    Intent intent = new Intent(
                            ((MASelectGoogleColleaguesListScreen) fragmentRef.get()).parentScreen,
                            AccountMangerForGoogle.class);
                    // The host is flagged before it starts the account screen with request code
                    // 100.
                    parentScreen.isActivityPerformed = true;
                    parentScreen.startActivityForResult(intent, 100);
                }
            }
        } else if (viewId == R.id.pull_to_refresh_text) {
            if (Utility
                    .isNetworkAvailable(((MASelectGoogleColleaguesListScreen) fragmentRef.get()).parentScreen)) {
                refreshGContacts();
            } else {
                // With no network, the spinner is simply stopped.
                swipeRefreshLayout.setRefreshing(false);
            }
        }
        else if (viewId == R.id.tab_to_refresh_g_contacts) {
            Object objDeco = v.getTag();
            if (objDeco != null) {
                objDeco.toString();
            }
            // Unlike the connect button, this path checks no tag and opens the account screen
            // whenever a network is available.
            if (Utility
                    .isNetworkAvailable(((MASelectGoogleColleaguesListScreen) fragmentRef.get()).parentScreen)) {
                    Intent intent = new Intent(
                            ((MASelectGoogleColleaguesListScreen) fragmentRef.get()).parentScreen,
                            AccountMangerForGoogle.class);
                    parentScreen.isActivityPerformed = true;
                    parentScreen.startActivityForResult(intent, 100);
            }
        }
        else {
            parentScreen.onClick(v);
        }
    }

    /**
     * Toggles the tapped row's checkbox and stores its state in the adapter, keyed by the checkbox
     * tag. For user rows it flips membership in tempSelection: the user is added if absent,
     * otherwise removed (id "u1" is added on the first tap and removed on the second). The header
     * count is then updated. Returning false reports the click as not consumed.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
                                long id) {
        MASelectColleagueExpandableListAdapter.ViewHolder holder = (MASelectColleagueExpandableListAdapter.ViewHolder) v.getTag();

        CheckBox checkBox = holder.title;
        checkBox.toggle();
        // For user rows the tag is the EngageUser, the same key setColleaguesView uses when it
        // marks preselected users.
        colleagueAdapter.mCheckBoxData.put(checkBox.getTag(), checkBox.isChecked());
        colleagueAdapter.notifyDataSetChanged();
        Object value = checkBox.getTag();
        if (value instanceof EngageUser) {
            EngageUser user = (EngageUser) value;
            if (!MAColleaguesCache.getInstance().tempSelection.containsKey(user.id)) {
                MAColleaguesCache.getInstance().tempSelection.put(user.id, user);
            } else {
                if (MAColleaguesCache.getInstance().tempSelection.containsKey(user.id)) {
                    MAColleaguesCache.getInstance().tempSelection.remove(user.id);
                }
            }
            parentScreen.updateHeaderBarNameWithCount();
        }

        return false;
    }

    /**
     * Rebuilds whatever the request or result code, so a preference change made in the Google
     * account flow takes effect.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        setColleaguesView();
    }

    /**
     * Re-applies the parent's current filter text so a rebuilt list stays filtered. It does
     * nothing if there is no filter text or no adapter yet.
     */
    public void refreshColleaguesView() {
        if (parentScreen.filterText != null && colleagueAdapter != null) {
            colleagueAdapter.getFilter().filter(parentScreen.filterText);
        }
    }

    public void refreshGContacts() {
        Log.d(TAG, "refreshGContacts() - BEGIN");

        // This fragment is the completion listener, so asyncTaskOnCompleted runs when the task
        // finishes.
        RetreiveGoogleContactsTask task = new RetreiveGoogleContactsTask(parentScreen, false, false);
        task.setOnCompletionListener((MASelectGoogleColleaguesListScreen) fragmentRef.get());
        task.execute();

        Log.d(TAG, "refreshGContacts() - END");
    }

    @Override
    public void asyncTaskOnCompleted() {
        uiHandler.post(new Runnable() {
            public void run() {
                if (colleaguesListView != null) {
                    swipeRefreshLayout.setRefreshing(false);

                    gmailContactsEnabled = settingsPreferences.getBoolean(
                            "gmail_contacts_pref_key", false);
                    // Clear the filter text when Google contacts are disabled
                    if (!gmailContactsEnabled) {
                        if (parentScreen.filterEditText != null && parentScreen.filterEditText
                                .length() != 0) {
                            parentScreen.filterEditText.setText("");
                        }
                    } else {
                        if (fragmentRef != null && UiUtility
                                .isActivityAlive(parentScreen)) {
                            // Any exception while showing the dialog is printed and swallowed, so
                            // the rebuild below still runs.
                            try {
                                showRefreshSuccessDialog();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    setColleaguesView();
                    refreshColleaguesView();
                }
            }
        });
    }

    /**
     * Reuses a two-button dialog layout as a single OK dialog: the yes button dismisses it, the no
     * button is hidden, and back or outside taps can cancel it.
     */
    protected void showRefreshSuccessDialog() {
        final Dialog dialog = UiUtility
                .getDialogBox(parentScreen, null, R.string.app_name, R.string.gmail_refesh_success);

        dialog.findViewById(R.id.signout_yes_btn_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.signout_no_btn_id).setVisibility(View.GONE);
        dialog.setCancelable(true);
        dialog.show();
    }

    public void setColleaguesView() {
        Log.d(TAG, "setColleaguesView() - BEGIN");

        // Read on every call so that enabling or disabling Google contacts shows up on the next
        // resume, activity result or task completion.
        gmailContactsEnabled = settingsPreferences.getBoolean(
                "gmail_contacts_pref_key", false);
        if (gmailContactsEnabled) {
            // This is the cache's own list, not a copy. After the DB load it is fetched from the
            // cache again, because the load may leave a different list object there.
            googleColleagues = MAColleaguesCache.getInstance().googleContactsColleagueList;
            if (googleColleagues.isEmpty()) {
                // If the cached Google contacts list is empty, load the contacts from the DB
                Utility.loadGContactsFromDB(parentScreen);
                googleColleagues = MAColleaguesCache.getInstance().googleContactsColleagueList;
            }

            // Cleared in place because the adapter holds a reference to this same Vector.
            sections.clear();

            domainColleagues = new Vector<>();
            otherColleagues = new Vector<>();
            Vector<EngageUser> temp = new Vector<>();
            Vector<EngageUser> temp1 = new Vector<>();

            // The domain ID is stored in the static Cache.emailDomainID before the partition that
            // uses it.
            Cache.emailDomainID = Utility.getEmailDomainiD(parentScreen);

            for (int i = 0, length = googleColleagues.size(); i < length; i++) {
                EngageUser user = googleColleagues.get(i);
                if (user.emailId.contains(Cache.emailDomainID)) {
                    temp.add(user);
                } else {
                    temp1.add(user);
                }
            }
            // Each group is sorted by name on its own before being copied into the group vectors.
            Cache.sortColleaguesByName(temp);
            Cache.sortColleaguesByName(temp1);
            domainColleagues.addAll(temp);
            otherColleagues.addAll(temp1);

            // Index 0 is the domain group and index 1 the other group; the header array built
            // below follows the same order.
            sections.add(domainColleagues);
            sections.add(otherColleagues);

            Log.d(TAG, "buildSelectListView() - BEGIN");
            // Three cases. If both groups are empty, the no-contacts message shows and the adapter
            // is not touched. If one group is empty, it is removed and a single header is used.
            // Otherwise both groups keep their own headers. Example: 3 domain and 0 other contacts
            // removes index 1, leaving one header of the uppercased domain plus "CONTACTS" text.
            if (((Vector) sections.get(0)).size() == 0
                    && ((Vector) sections.get(1)).size() == 0) {
                rootLayout.findViewById(R.id.no_contacts_available).setVisibility(
                        View.VISIBLE);
            } else if (((Vector) sections.get(0)).size() == 0
                    || ((Vector) sections.get(1)).size() == 0) {
                rootLayout.findViewById(R.id.no_contacts_available).setVisibility(
                        View.GONE);
                colleaguesListView.setVisibility(View.VISIBLE);
                String value[] = new String[1];
                if (((Vector) sections.get(0)).size() != 0) {
                    value[0] = Utility.getEmailDomain(parentScreen).toUpperCase() + " " + getString(R.string.str_contacts)
                            .toUpperCase();
                    // Removing the empty group keeps sections aligned with the one-element header
                    // array.
                    sections.remove(1);
                } else if (((Vector) sections.get(1)).size() != 0) {
                    value[0] = getString(R.string.str_other_contacts);
                    sections.remove(0);
                }
                setupListAdapter(value);
            } else {
                rootLayout.findViewById(R.id.no_contacts_available).setVisibility(
                        View.GONE);
                colleaguesListView.setVisibility(View.VISIBLE);
                String value[] = new String[]{Utility.getEmailDomain(parentScreen).toUpperCase() + " " + getString(R.string.str_contacts)
                        .toUpperCase(), getString(R.string.str_other_contacts)};
                setupListAdapter(value);
            }
            Log.d(TAG, "buildSelectListView() - END");

            // This is the whole unsplit list. When it is empty, the block below overrides the
            // visibilities set above and shows the already-exist panel in place of the list.
            Vector<EngageUser> frndCollaguesList = googleColleagues;
            if (frndCollaguesList.size() == 0) {
                if (gmailContactsEnabled) {
                    rootLayout.findViewById(R.id.already_exist_in_contact)
                            .setVisibility(View.VISIBLE);
                    colleaguesListView.setVisibility(View.GONE);
                    rootLayout.findViewById(R.id.no_contacts_available)
                            .setVisibility(View.GONE);
                } else {
                    rootLayout.findViewById(R.id.no_contacts_available).setVisibility(
                            View.VISIBLE);
                    colleaguesListView.setVisibility(View.GONE);
                    rootLayout.findViewById(R.id.already_exist_in_contact)
                            .setVisibility(View.GONE);
                }
            } else {
                rootLayout.findViewById(R.id.no_contacts_available).setVisibility(
                        View.GONE);
                rootLayout.findViewById(R.id.already_exist_in_contact)
                        .setVisibility(View.GONE);
                colleaguesListView.setVisibility(View.VISIBLE);

                // Each selected id is matched against the full contact list. The first user with
                // that id is marked checked in the adapter, and the inner loop breaks, so each id
                // marks at most one user.
                selectedUserIds = parentScreen.getSelectedColleagueIds();

                // Check the contacts that are already selected
                if (selectedUserIds != null && !selectedUserIds.isEmpty()) {
                    if (selectedUserIds != null
                            && selectedUserIds.size() > 0) {
                        for (int i = 0; i < selectedUserIds.size(); i++) {
                            String id = selectedUserIds.get(i);
                            for (int j = 0, colleagueSize = frndCollaguesList.size(); j < colleagueSize; j++) {
                                EngageUser user = frndCollaguesList.get(j);
                                if (user != null) {
                                    if (user.id.equals(id)) {
                                        colleagueAdapter.mCheckBoxData.put(user, true);
                                        colleagueAdapter.notifyDataSetChanged();
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                // Re-filtering after the checkbox marks keeps the parent's filter text applied to
                // the rebuilt list.
                refreshColleaguesView();
            }

            // The connect panel is hidden and swipe is enabled only once Google contacts are on.
            rootLayout.findViewById(R.id.google_contacts_connect)
                    .setVisibility(View.GONE);

            swipeRefreshLayout.setEnabled(true);

            AnalyticsUtility.sendScreenName("a_invite_coworkers_google_tab");
        } else {
            // With Google contacts off, the list is replaced by the connect panel. The connect
            // button is tagged "Google" so onClick starts the account screen.
            colleaguesListView.setVisibility(View.GONE);
            rootLayout.findViewById(R.id.google_contacts_connect)
                    .setVisibility(View.VISIBLE);

            rootLayout.findViewById(R.id.connect_btn).setTag("Google");

            ((TextView) rootLayout.findViewById(R.id.info_txt)).setText(KUtility.INSTANCE.fromHtml(getString(R.string.str_gcontacts_connect)));
            ((Button) rootLayout.findViewById(R.id.connect_btn))
                    .setText(getString(R.string.str_connect_google));
            rootLayout.findViewById(R.id.connect_btn).setOnClickListener(
                    ((MASelectGoogleColleaguesListScreen) fragmentRef.get()));
        }

        Log.d(TAG, "setColleaguesView() - END");
    }

    /**
     * Swipe-to-refresh starts the same task as the pull-to-refresh text, but without the network
     * check that onClick performs.
     */
    @Override
    public void onRefresh() {
        refreshGContacts();
    }

}
