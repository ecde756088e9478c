/*
 * Shows the user's LinkedIn connections as one group in an expandable list, but only once the
 * "linkedin_contacts_pref_key" preference is true. Until then setColleaguesView swaps the list for
 * a connect panel whose button starts LinkedinWebView for a result. When the preference is true,
 * it copies and sorts MAColleaguesCache.linkedinContactsColleagueList into the single group. It
 * shows the empty message or the list, creates the adapter once, pre-ticks people already selected
 * and reapplies the parent's filter. Ticks go to the adapter's map and to tempSelection, and
 * refresh the parent's header count. Other clicks on this fragment's views are passed to the
 * parent.
 */
package com.ms.engage.invitecontacts;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.R;
import com.ms.engage.communication.PushService;
import com.ms.engage.utils.SettingPreferencesUtility;
import com.ms.engage.utils.Utility;

import java.util.ArrayList;
import java.util.Vector;

/**
 * LinkedIn tab of SelectColleaguesScreen: the user's LinkedIn connections held in
 * MAColleaguesCache.linkedinContactsColleagueList. While LinkedIn contacts are off
 * ("linkedin_contacts_pref_key"), a connect panel opens LinkedinWebView with request code 101.
 */
public class MASelectLinkedinColleaguesListScreen extends Fragment implements View.OnClickListener, ExpandableListView.OnChildClickListener {
    public static final String TAG = "MASelectLinkedinColleaguesListScreen";
    private SelectColleaguesScreen parentScreen;
    private View rootLayout;
    private ExpandableListView colleaguesListView;
    /**
     * The adapter's list of groups, refilled in place so the adapter built once keeps seeing
     * current data.
     */
    private final Vector sections = new Vector();
    private MASelectColleagueExpandableListAdapter colleagueAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentScreen = (SelectColleaguesScreen) getActivity();
        rootLayout = inflater.inflate(R.layout.ma_manage_colleagues_layout, container, false);
        colleaguesListView = rootLayout.findViewById(R.id.listRecycler);
        colleaguesListView.setOnChildClickListener(this);
        rootLayout.findViewById(R.id.colleagues_list).setEnabled(false);
        return rootLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // While the service is not running, neither the connect panel nor the list is set up on
        // resume.
        if (PushService.isRunning) {
            setColleaguesView();
        }
    }

    public void setColleaguesView() {
        // Defaults to false, so until the preference is written this tab shows only the connect
        // panel.
        boolean linkedinEnabled = SettingPreferencesUtility.INSTANCE.get(parentScreen).getBoolean("linkedin_contacts_pref_key", false);
        // Hides the list and the empty message, and shows the shared connect panel with the
        // LinkedIn label on both its button and its info text; the early return leaves
        // colleagueAdapter null.
        if (!linkedinEnabled) {
            colleaguesListView.setVisibility(View.GONE);
            rootLayout.findViewById(R.id.no_contacts_available).setVisibility(View.GONE);
            rootLayout.findViewById(R.id.google_contacts_connect).setVisibility(View.VISIBLE);
            Button connectButton = rootLayout.findViewById(R.id.connect_btn);
            connectButton.setText(getString(R.string.str_linked_in));
            connectButton.setOnClickListener(this);
            ((TextView) rootLayout.findViewById(R.id.info_txt)).setText(getString(R.string.str_linked_in));
            return;
        }
        // Hides the panel in case an earlier call showed it before the preference became true.
        rootLayout.findViewById(R.id.google_contacts_connect).setVisibility(View.GONE);

        // Sorting a copy leaves the cached connections in their stored order.
        Vector connections = new Vector(MAColleaguesCache.linkedinContactsColleagueList);
        Cache.sortColleaguesByName(connections);
        sections.clear();
        sections.add(connections);

        // No connections shows the empty message instead of the list, and skips creating the
        // adapter.
        boolean empty = connections.isEmpty();
        rootLayout.findViewById(R.id.no_contacts_available).setVisibility(empty ? View.VISIBLE : View.GONE);
        colleaguesListView.setVisibility(empty ? View.GONE : View.VISIBLE);
        if (empty)
            return;
        // Created once over the shared sections Vector with this tab's "tab4" tag; later calls
        // only notify it.
        if (colleagueAdapter == null) {
            colleagueAdapter = new MASelectColleagueExpandableListAdapter(parentScreen, parentScreen, R.layout.ma_contact_item_layout,
                    new int[]{R.id.checkbox_btn, R.id.contact_item_image,
                            R.id.contact_name, R.id.bottom_imageview, R.id.contact_item_about_txt
                    }, sections, new String[]{getString(R.string.str_linked_in)}, "tab4");
            colleaguesListView.setAdapter(colleagueAdapter);
        } else {
            colleagueAdapter.notifyDataSetChanged();
        }

        // Pre-ticks connections whose id the parent already has selected; existing ticks are never
        // cleared here.
        ArrayList selectedUserIds = parentScreen.getSelectedColleagueIds();
        for (Object o : connections) {
            EngageUser user = (EngageUser) o;
            if (selectedUserIds != null && selectedUserIds.contains(user.id))
                colleagueAdapter.mCheckBoxData.put(user, true);
        }
        // Keeps the rebuilt list filtered by the parent's current search text;
        // refreshColleaguesView skips this while the adapter is still null.
        refreshColleaguesView();
    }

    public void refreshColleaguesView() {
        if (parentScreen.filterText != null && colleagueAdapter != null) {
            colleagueAdapter.getFilter().filter(parentScreen.filterText);
        }
    }

    @Override
    public void onClick(View v) {
        // Without a network the connect button does nothing, because the else branch below
        // excludes it.
        if (v.getId() == R.id.connect_btn && Utility.isNetworkAvailable(parentScreen)) {
            parentScreen.isActivityPerformed = true;
            // Started from the parent activity, so the result comes back to the parent under
            // request code 101, not to this fragment.
            parentScreen.startActivityForResult(new Intent(parentScreen, LinkedinWebView.class), 101);
        } else if (v.getId() != R.id.connect_btn) {
            // Clicks on any other view this fragment listens to are left to the parent activity.
            parentScreen.onClick(v);
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // The ViewHolder comes from the row's tag, and the checkbox's own tag holds the row's
        // item.
        MASelectColleagueExpandableListAdapter.ViewHolder holder = (MASelectColleagueExpandableListAdapter.ViewHolder) v.getTag();
        CheckBox checkBox = holder.title;
        checkBox.toggle();
        // The tick is stored per item in the adapter, since recycled row views cannot keep it.
        colleagueAdapter.mCheckBoxData.put(checkBox.getTag(), checkBox.isChecked());
        colleagueAdapter.notifyDataSetChanged();
        Object value = checkBox.getTag();
        if (value instanceof EngageUser) {
            EngageUser user = (EngageUser) value;
            // tempSelection is keyed by user id: ticking adds or replaces the entry, and unticking
            // removes it.
            if (checkBox.isChecked())
                MAColleaguesCache.getInstance().tempSelection.put(user.id, user);
            else
                MAColleaguesCache.getInstance().tempSelection.remove(user.id);
            parentScreen.updateHeaderBarNameWithCount();
        }
        // Returns false, leaving the click unconsumed by this handler.
        return false;
    }
}
