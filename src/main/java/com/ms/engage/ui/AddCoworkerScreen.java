/*
 * Builds a filterable list of colleagues, or of one team's members, and tracks what the user picks
 * until Done returns it. onCreate reads the extras, preloads earlier picks, and wires the adapter,
 * the filter box and the Done button; onItemClick updates the picks and redraws the rows. Picks
 * live in two stores kept in step: the local id map that becomes the result, and the shared
 * Cache.selectedComposeUsers, which this screen empties on creation.
 */
package com.ms.engage.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * Colleague picker. Extras: "action" 0 picks one colleague (radio rows), any other value several
 * (check rows); "list_title"; "colleague_id_list", the ids already picked; "projectId" with
 * "list_type" 1 or 4 lists that team's members instead of all colleagues; "fromTask", "fromAward",
 * "excludeGuestUser" are handed to the list adapter. Done answers RESULT_OK with the picked ids
 * under "data", as SelectColleaguesScreen does. With "showGenerateFeedSetting", Done first asks
 * whether a feed post is made about the new members; the answer goes back as "generate_feed"
 * ("Y" or "N").
 */
public class AddCoworkerScreen extends EngageBaseActivity implements AdapterView.OnItemClickListener {

    /** "Y" while the generate-feed box of the Done dialog is checked, else "N". */
    String sortOrder = "N";
    /**
     * 0 for a single pick; any other value, including the default 1 when the extra is missing,
     * allows several.
     */
    private int action;
    private AddCoworkerListAdapter adapter;
    /**
     * Keyed by user id so each user is held once, and insertion ordered so "data" lists ids in the
     * order they were picked.
     */
    private final LinkedHashMap<String, EngageUser> picked = new LinkedHashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_coworker_layout);
        // A launch without extras behaves as if every extra were absent.
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        action = extras.getInt("action", 1);
        if (extras.getString("list_title") != null)
            ((TextView) findViewById(R.id.header_title)).setText(extras.getString("list_title"));

        Project project = null;
        String projectId = extras.getString("projectId");
        int listType = extras.getInt("list_type", 0);
        // A team is used only for list types 1 and 4 and only when the cache knows the project;
        // otherwise all colleagues are listed.
        if (projectId != null && (listType == 1 || listType == 4))
            project = MATeamsCache.getProject(projectId);
        Vector users = new Vector();
        users.addAll(project != null ? Cache.getProjectMembers(project) : MAColleaguesCache.allColleagues);

        // Rows are drawn checked from Cache.selectedComposeUsers, keyed by email.
        Cache.selectedComposeUsers.clear();
        // Ids that the colleague cache cannot resolve are dropped and so are missing from the
        // result.
        ArrayList<String> ids = extras.getStringArrayList("colleague_id_list");
        if (ids != null) {
            for (String id : ids) {
                EngageUser user = MAColleaguesCache.getInstance().getColleague(id);
                if (user != null)
                    pick(user);
            }
        }

        // The adapter gets 0 for single-pick rows and 1 for multi-pick rows.
        adapter = new AddCoworkerListAdapter(this, R.layout.add_coworker_list_item, action == 0 ? 0 : 1, users);
        adapter.setProject(project);
        adapter.setFromTask(extras.getBoolean("fromTask", false));
        adapter.setFromAward(extras.getBoolean("fromAward", false));
        adapter.excludeGuests = extras.getBoolean("excludeGuestUser", false);
        ListView listView = findViewById(R.id.list);
        listView.setEmptyView(findViewById(R.id.empty_text_list));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        ((EditText) findViewById(R.id.filter_edit_text)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit filters the adapter by the whole current text.
                adapter.getFilter().filter(s.toString());
            }
        });
        findViewById(R.id.action_btn).setOnClickListener(v -> {
            if (getIntent().getBooleanExtra("showGenerateFeedSetting", false))
                showGenerateFeedDialog();
            else
                submitSelection();
        });
    }

    /**
     * Writes both stores: the id map for the result, and the shared cache under the user's email
     * for the rows.
     */
    private void pick(EngageUser user) {
        picked.put(user.id, user);
        Cache.selectedComposeUsers.put(user.emailId, user.name);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        EngageUser user = (EngageUser) adapter.getItem(position);
        // Single pick replaces whatever was picked, even when the same user is tapped again; multi
        // pick toggles the tapped user.
        if (action == 0) {
            picked.clear();
            Cache.selectedComposeUsers.clear();
            pick(user);
        } else if (picked.containsKey(user.id)) {
            picked.remove(user.id);
            Cache.selectedComposeUsers.remove(user.emailId);
        } else {
            pick(user);
        }
        adapter.notifyAdapters();
    }

    private void showGenerateFeedDialog() {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        CheckBox generateFeed = new CheckBox(this);
        generateFeed.setText(R.string.str_generate_feed);
        layout.addView(generateFeed);
        TextView add = new TextView(this);
        add.setText(R.string.done);
        layout.addView(add);
        TextView cancel = new TextView(this);
        cancel.setText(R.string.cancel_txt);
        layout.addView(cancel);
        // The dialog is built in code: a generate-feed box, then done and cancel rows, each with
        // its own listener that holds this screen and the dialog.
        AlertDialog dialog = new AlertDialog.Builder(this).setView(layout).create();
        generateFeed.setOnCheckedChangeListener(new AddCoworkerCheckListener(this));
        add.setOnClickListener(new AddCoworkerCancelListener(this, dialog));
        cancel.setOnClickListener(new AddCoworkerDismissListener(this, dialog));
        dialog.show();
    }

    /** Answers the caller with the picked ids and closes. */
    void submitSelection() {
        Intent result = new Intent();
        // A copy of the key set in pick order; an empty list when nothing is picked.
        result.putStringArrayListExtra("data", new ArrayList<>(picked.keySet()));
        // Still "N" when no dialog was shown.
        result.putExtra("generate_feed", sortOrder);
        setResult(RESULT_OK, result);
        isActivityPerformed = true;
        finish();
    }
}
