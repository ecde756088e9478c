/*
 * Shows the phone's contacts as one group in an expandable list and lets the user tick them.
 * onResume rebuilds the list, but only while PushService is running. setColleaguesView loads the
 * address book into MAColleaguesCache when that list is empty and the contacts permission is
 * granted. It then copies and sorts the list, switches between the list and the empty message,
 * creates the adapter on first use, pre-ticks people the parent already selected, and reapplies
 * the parent's search filter. A tick records the state in the adapter's map and in tempSelection,
 * then updates the parent's header count.
 */
package com.ms.engage.invitecontacts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.R;
import com.ms.engage.communication.PushService;
import com.ms.engage.utils.AnalyticsUtility;
import com.ms.engage.utils.PermissionUtil;
import com.ms.engage.utils.Utility;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Contacts tab of SelectColleaguesScreen: the phone's contacts that have an email address. A
 * checked contact goes into MAColleaguesCache.tempSelection, as on the other tabs.
 */
public class MASelectAddressbookColleaguesListScreen extends Fragment implements ExpandableListView.OnChildClickListener {
    public static final String TAG = "MASelectAddressbookColleaguesListScreen";
    private SelectColleaguesScreen parentScreen;
    private View rootLayout;
    private ExpandableListView colleaguesListView;
    /**
     * The adapter's list of groups; this one Vector is handed to the adapter once and refilled in
     * place, so notifyDataSetChanged shows new contents.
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
        // The layout is shared with tabs that need a sign-in; this tab has none, so its connect
        // panel stays hidden.
        rootLayout.findViewById(R.id.google_contacts_connect).setVisibility(View.GONE);
        return rootLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // While the service is not running, the list keeps whatever it showed before, which is
        // nothing on the first resume.
        if (PushService.isRunning) {
            setColleaguesView();
        }
    }

    public void setColleaguesView() {
        // The address book is read once, and only with the contacts permission.
        if (MAColleaguesCache.addressBookcolleaguesList.isEmpty() && PermissionUtil.checkContactPermission(parentScreen)) {
            // If the address book yields no contacts, the cached list stays empty and the fetch
            // runs again on every call.
            MAColleaguesCache.getInstance().addressBookcolleaguesList = Utility.fetchContactsFromAddressBook(parentScreen);
        }
        // Sorting a copy leaves the order of the cached list untouched.
        Vector contacts = new Vector(MAColleaguesCache.addressBookcolleaguesList);
        Cache.sortColleaguesByName(contacts);
        // Clearing before adding keeps exactly one group at index 0, matching the single header
        // name given to the adapter.
        sections.clear();
        sections.add(contacts);

        boolean empty = contacts.isEmpty();
        rootLayout.findViewById(R.id.no_contacts_available).setVisibility(empty ? View.VISIBLE : View.GONE);
        colleaguesListView.setVisibility(empty ? View.GONE : View.VISIBLE);
        // Returning here can leave colleagueAdapter null, which refreshColleaguesView checks for.
        if (empty)
            return;
        // Built once, bound to the shared sections Vector; later calls only notify it of the
        // refilled contents.
        if (colleagueAdapter == null) {
            colleagueAdapter = new MASelectColleagueExpandableListAdapter(parentScreen, parentScreen, R.layout.ma_contact_item_layout,
                    new int[]{R.id.checkbox_btn, R.id.contact_item_image,
                            R.id.contact_name, R.id.bottom_imageview, R.id.contact_item_about_txt
                    }, sections, new String[]{getString(R.string.str_contacts)}, "tab2");
            colleaguesListView.setAdapter(colleagueAdapter);
        } else {
            colleagueAdapter.notifyDataSetChanged();
        }

        // Contacts already picked are shown checked.
        ArrayList selectedUserIds = parentScreen.getSelectedColleagueIds();
        // Only sets ticks, never clears them, so a tick made earlier in the adapter's map survives
        // a reload.
        for (Object o : contacts) {
            EngageUser user = (EngageUser) o;
            if (selectedUserIds != null && selectedUserIds.contains(user.id))
                colleagueAdapter.mCheckBoxData.put(user, true);
        }
        // Reapplies the parent's current search text so the rebuilt list stays filtered.
        refreshColleaguesView();
        // Reached only when there are contacts to show, because the empty case returned above.
        AnalyticsUtility.sendScreenName("a_invite_coworkers_contacts_tab");
    }

    public void refreshColleaguesView() {
        if (parentScreen.filterText != null && colleagueAdapter != null) {
            colleagueAdapter.getFilter().filter(parentScreen.filterText);
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // The row's tag holds its ViewHolder, and the checkbox's own tag holds the item the row
        // shows.
        MASelectColleagueExpandableListAdapter.ViewHolder holder = (MASelectColleagueExpandableListAdapter.ViewHolder) v.getTag();
        CheckBox checkBox = holder.title;
        checkBox.toggle();
        // The tick is kept per item in the adapter because row views are recycled and cannot hold
        // it themselves.
        colleagueAdapter.mCheckBoxData.put(checkBox.getTag(), checkBox.isChecked());
        colleagueAdapter.notifyDataSetChanged();
        Object value = checkBox.getTag();
        if (value instanceof EngageUser) {
            EngageUser user = (EngageUser) value;
            // tempSelection is keyed by user id, so ticking the same person again just replaces
            // the entry, and unticking removes it.
            if (checkBox.isChecked())
                MAColleaguesCache.getInstance().tempSelection.put(user.id, user);
            else
                MAColleaguesCache.getInstance().tempSelection.remove(user.id);
            parentScreen.updateHeaderBarNameWithCount();
        }
        // false leaves the click unconsumed by this handler.
        return false;
    }
}
