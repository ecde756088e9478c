/*
 * Runs a two-step screen for creating or editing a team: a CreateTeamFragment form first, then a
 * TeamModuleListFragment for choosing modules, both swapped into R.id.container by tag. A null
 * project means create mode; a "projectID" extra loads an existing team from MATeamsCache and
 * switches to edit mode. Saves go out through RequestUtility with this activity as the
 * ICacheModifiedListener, and cacheModified turns each response into a mHandler message. handleUI
 * then decodes that message on the UI thread to toast an error, move to the module step, or pass
 * it to the visible fragment. The next button's text marks the current step, and isSaveRequested
 * and openDetailsAfterSave decide whether a finished save stays on screen, closes it, or opens
 * ProjectDetailsView.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.R;
import com.ms.engage.R;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.SettingPreferencesUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MModel;

public class AddEditTeamScreen extends EngageBaseActivity {
    /**
     * Team kind sent with every create, update and module request and used to pick the title
     * wording; "PRJ" stays unless the intent carries a "whichTeam" extra.
     */
    public String whichTeam = "PRJ";
    /**
     * Holds this activity; it is read back and cast whenever a Context, listener or
     * FragmentActivity is needed.
     */
    WeakReference activityRef;
    /**
     * Null while creating; set from the cache in onCreate or from the "teams" entry of a
     * successful 433 response.
     */
    Project project;
    MAToolBar actionToolBar;
    TextView nextButton;
    boolean isDutchLocale;
    /**
     * True when the next button started the save and false for the toolbar action button; on a 433
     * success it decides between going on to the module list and closing the screen.
     */
    private boolean isSaveRequested;
    /**
     * Set only by submitNewTeam, so only a newly created team opens its details page after the
     * screen finishes.
     */
    private boolean openDetailsAfterSave;
    /**
     * Singular name of the team kind chosen in onCreate, lowercased for the Dutch locale.
     */
    String teamTypeName = "";

    public AddEditTeamScreen() {
        isSaveRequested = false;
        openDetailsAfterSave = false;
    }

    /**
     * Does nothing if the form is missing, fails validation, or is still uploading a photo;
     * otherwise it sends the create request and shows a blocking progress dialog tagged "3", which
     * cacheModified dismisses when the response arrives.
     */
    private void submitNewTeam() {
        final Fragment fragment = getSupportFragmentManager().findFragmentByTag("CreateTeamFragment");
        if (fragment == null) {
            return;
        }

        final CreateTeamFragment createTeamFragment = (CreateTeamFragment) fragment;
        if (!createTeamFragment.validate() || createTeamFragment.isPhotoUploading) {
            return;
        }

        final ArrayList teamData = createTeamFragment.getData();
        RequestUtility.sendCreateTeam(whichTeam, teamData, (ICacheModifiedListener) activityRef.get());
        ProgressDialogHandler.show((FragmentActivity) activityRef.get(), getString(R.string.processing_str),
                true, false, "3");
        // Set after the request is sent so that, whichever path ends the screen, the created
        // team's details are opened.
        openDetailsAfterSave = true;
    }

    /**
     * From the module list, back returns to a fresh form instead of leaving. From the form,
     * unsaved edits (isDirty) bring up a discard dialog; with no edits the screen finishes at
     * once.
     */
    private void handleBackPressed() {
        final Fragment fragment = getSupportFragmentManager().findFragmentByTag(TeamModuleListFragment.Tag);
        if (fragment != null && fragment.isVisible()) {
            showCreateTeamFragment();
        } else {
            final Fragment createTeamFragment = getSupportFragmentManager().findFragmentByTag("CreateTeamFragment");
            if ((createTeamFragment != null) && (((CreateTeamFragment) createTeamFragment)).isDirty) {
                final AppCompatDialog dialogBox = UiUtility.getDialogBox((Activity) activityRef.get(), (View.OnClickListener) activityRef.get(),
                        R.string.discard, R.string.str_cancel_edit_text);
                // Confirming discards the edits by finishing; isActivityPerformed is set before
                // finish here as at every other finish in this class.
                dialogBox.findViewById(R.id.signout_yes_btn_id).setOnClickListener(view -> {
                    isActivityPerformed = true;
                    finish();
                    dialogBox.dismiss();
                });
                dialogBox.findViewById(R.id.signout_no_btn_id).setOnClickListener(view -> {
                    dialogBox.dismiss();
                });
                dialogBox.show();
            } else {
                isActivityPerformed = true;
                finish();
            }
        }
    }

    /**
     * Sends the module choices only when the module list is visible and has changes; the reply
     * comes back as request type 434 and the screen stays open. In every other case the screen
     * finishes, and for a team just created it also opens ProjectDetailsView with that team's id.
     */
    private void saveTeamModules() {
        if (getSupportFragmentManager() == null) {
            return;
        }

        final Fragment fragment = getSupportFragmentManager().findFragmentByTag(TeamModuleListFragment.Tag);
        if (fragment != null && fragment.isVisible()) {
            final TeamModuleListFragment teamModuleListFragment = (TeamModuleListFragment) fragment;
            if (teamModuleListFragment.isDirty) {
                RequestUtility.sendTeamModule(whichTeam, (ICacheModifiedListener) activityRef.get(),
                        teamModuleListFragment.getData(), ((MModel) project).id);
                ProgressDialogHandler.show((FragmentActivity) activityRef.get(), getString(R.string.processing_str),
                        true, false, "3");
                return;
            }
        }

        // Reached when nothing needs saving, for example when Save is pressed on an unchanged
        // module list.
        isActivityPerformed = true;
        finish();
        if ((project != null) && openDetailsAfterSave) {
            final Intent intent = new Intent((Context) activityRef.get(), ProjectDetailsView.class);
            intent.putExtra("projectId", ((MModel) project).id);
            isActivityPerformed = true;
            startActivity(intent);
        }
    }

    /**
     * In edit mode with an unchanged form, no request is sent: finishOnly false moves on to the
     * module list and true closes the screen. Otherwise a valid form with no photo upload running
     * is sent as an update of project, and cacheModified handles the reply.
     */
    private void saveTeamDetails(final boolean finishOnly) {
        final Fragment fragment = getSupportFragmentManager().findFragmentByTag("CreateTeamFragment");
        if (fragment == null) {
            return;
        }

        if ((project != null) && !((CreateTeamFragment) fragment).isDirty) {
            if (!finishOnly) {
                showTeamModuleList();
            } else {
                isActivityPerformed = true;
                finish();
            }
            return;
        }

        final CreateTeamFragment createTeamFragment = (CreateTeamFragment) fragment;
        if (createTeamFragment.validate() && !createTeamFragment.isPhotoUploading) {
            final ArrayList teamData = ((CreateTeamFragment) fragment).getData();
            RequestUtility.sendUpdateTeam(whichTeam, teamData, (ICacheModifiedListener) activityRef.get(), project);
            ProgressDialogHandler.show((FragmentActivity) activityRef.get(), getString(R.string.processing_str),
                    true, false, "3");
        }
    }

    /**
     * Clears the toolbar's action views and adds one text button: Save in edit mode, Create
     * otherwise. onClick checks the clicked button's tag against R.string.save_txt to tell the two
     * apart.
     */
    private void updateHeaderBar() {
        actionToolBar.removeAllActionViews();
        if (project != null) {
            actionToolBar.setLastActionTextBtn(R.string.save_txt, getString(R.string.save_txt),
                    (View.OnClickListener) activityRef.get());
        } else {
            actionToolBar.setLastActionTextBtn(R.string.create, getString(R.string.create),
                    (View.OnClickListener) activityRef.get());
        }
        // In edit mode the title becomes the team's own name instead of the "create a ..." text
        // set in onCreate.
        if (project != null) {
            actionToolBar.setActivityName(((MConversation) project).name, (AppCompatActivity) activityRef.get(), true);
        }
    }

    /**
     * Puts the next button back to the "configure modules" text. onClick reads that text to know
     * the form step is showing, so the text and the fragment must change together.
     */
    private void showCreateTeamFragment() {
        nextButton.setText(R.string.str_configure_modules);
        updateHeaderBar();
        getSupportFragmentManager().beginTransaction().replace(R.id.container, new CreateTeamFragment(),
                "CreateTeamFragment")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE).commit();
    }

    /**
     * The "save" text makes the next click go to saveTeamModules instead of saving the form again.
     */
    private void showTeamModuleList() {
        Utility.hideKeyboard((Activity) activityRef.get());
        nextButton.setText(R.string.save_txt);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, new TeamModuleListFragment(), TeamModuleListFragment.Tag)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
    }

    /**
     * Handles each request result after the base class has seen it. Only responses the base left
     * unhandled are processed here; UI work is posted as what 1, arg1 the request type and arg2 4
     * (error text in obj) or 3 (success), which handleUI decodes. Each unhandled response ends
     * with the "3" progress dialog dismissed.
     */
    public MResponse cacheModified(MTransaction transaction) {
        Log.d("AddEditScreen", "cacheModified() " + transaction.mResponse.response);
        MResponse mResponse = super.cacheModified(transaction);
        final int requestType = transaction.requestType;
        if (!mResponse.isHandled) {
            String errorText;
            if (mResponse.isError) {
                errorText = mResponse.errorString;
                if (requestType == 433) {
                    // A 433 error may carry an "errors" map whose "error" entry is either a list
                    // or a map. The field name found there is put before the message, so field
                    // "name" with error text "is taken" becomes "name is taken".
                    final HashMap errorMap = (HashMap) mResponse.response.get("errors");
                    if (errorMap == null) {
                        if (errorText != null && !errorText.isEmpty()) {
                            final Message obtainMessage = mHandler.obtainMessage(1, requestType, 4, errorText);
                            mHandler.sendMessage(obtainMessage);
                        }
                    } else {
                        if (errorMap.get("error") instanceof ArrayList) {
                            final ArrayList errorArr = (ArrayList) errorMap.get("error");
                            // Only a two-element list is used, and its second element supplies the
                            // field name.
                            if (!errorArr.isEmpty() && errorArr.size() == 2) {
                                final HashMap errorArr2 = (HashMap) errorArr.get(1);
                                final StringBuilder fieldBuilder = new StringBuilder();
                                final String fieldError = fieldBuilder.append(errorArr2.get("field")).append(" ").toString();
                                if (errorText != null && !errorText.isEmpty() && fieldError != null && !fieldError.isEmpty()) {
                                    errorText = fieldError + errorText;
                                }
                            }
                        } else if (errorMap.get("error") instanceof HashMap) {
                            final HashMap errorMap2 = (HashMap) ((HashMap) mResponse.response.get("errors")).get("error");
                            final StringBuilder errorBuilder = new StringBuilder();
                            final String fieldError = errorBuilder.append(errorMap2.get("field")).append(" ").toString();
                            if (errorText != null && !errorText.isEmpty() && fieldError != null && !fieldError.isEmpty()) {
                                errorText = fieldError + errorText;
                            }
                        }
                        // Posted even when errorText is null or empty; handleUI shows a toast only
                        // for a non-blank obj.
                        final Message message = mHandler.obtainMessage(1, requestType, 4, errorText);
                        mHandler.sendMessage(message);
                    }
                } else if (requestType == 435) {
                    if (errorText == null || errorText.isEmpty()) {
                        // Do nothing
                    } else {
                        // what -1 with arg1 0 matches no case in handleUI, so the message falls
                        // through to the visible form fragment or the base handler.
                        final Message message = mHandler.obtainMessage(-1, 0, 0, errorText);
                        mHandler.sendMessage(message);
                    }
                } else if (getSupportFragmentManager() != null) {
                    // Errors for any other request type go to the form fragment, and only while it
                    // is visible.
                    final Fragment fragment = getSupportFragmentManager().findFragmentByTag("CreateTeamFragment");
                    if (fragment != null && fragment.isVisible()) {
                        ((CreateTeamFragment) fragment).cacheModified(transaction);
                    }
                }
            } else {
                if (requestType == 433) {
                    // Toolbar-started create: the screen closes with result 1016, and the new team
                    // is taken from data.teams to open its details. finish only schedules the
                    // close, so the lines after it still run.
                    if (!isSaveRequested) {
                        isActivityPerformed = true;
                        setResult(1016);
                        finish();
                        project = (Project) ((HashMap) mResponse.response.get("data")).get("teams");
                        if ((project != null) && openDetailsAfterSave) {
                            final Intent intent = new Intent((Context) activityRef.get(), ProjectDetailsView.class);
                            intent.putExtra("projectId", ((MModel) project).id);
                            isActivityPerformed = true;
                            startActivity(intent);
                        }
                    } else if ((mResponse.response.get("data") != null) && ((HashMap) mResponse.response.get("data")).get("teams") != null) {
                        project = (Project) ((HashMap) mResponse.response.get("data")).get("teams");
                        final Message obtainMessage2 = mHandler.obtainMessage(1, requestType, 3);
                        mHandler.sendMessage(obtainMessage2);
                        setResult(1016);
                    }
                } else if (requestType == 434) {
                    // A module save that worked is passed through handleUI to the module list
                    // fragment.
                    final Message obtainMessage3 = mHandler.obtainMessage(1, requestType, 3);
                    mHandler.sendMessage(obtainMessage3);
                } else if (requestType == 435) {
                    // Closes with result 1016, and opens details only if the team was created on
                    // this screen.
                    isActivityPerformed = true;
                    setResult(1016);
                    finish();
                    if ((project != null) && openDetailsAfterSave) {
                        final Intent intent = new Intent((Context) activityRef.get(), ProjectDetailsView.class);
                        intent.putExtra("projectId", ((MModel) project).id);
                        isActivityPerformed = true;
                        startActivity(intent);
                    }
                } else if (getSupportFragmentManager() != null) {
                    // Successes for any other request type are passed to the visible form
                    // fragment.
                    final Fragment fragment = getSupportFragmentManager().findFragmentByTag("CreateTeamFragment");
                    if (fragment != null && fragment.isVisible()) {
                        ((CreateTeamFragment) fragment).cacheModified(transaction);
                    }
                }
            }

            ProgressDialogHandler.dismiss((FragmentActivity) activityRef.get(), "3");
        }

        // The value returned is the result of this second call to the base class.
        mResponse = super.cacheModified(transaction);
        return mResponse;
    }

    @Override
    public void handleUI(Message msg) {
        // 433 with arg2 4 shows the error toast, and 433 with arg2 3 moves to the module step and
        // refreshes the toolbar. 434 goes to the module list if it is visible; every other message
        // goes to the visible form fragment, or to the base class if the form is not visible.
        if (msg.arg1 == 433) {
            if (msg.arg2 == 4) {
                if (msg.obj != null) {
                    final String errorText = msg.obj.toString();
                    if (errorText.trim().length() > 0) {
                        MAToast.makeText((Context) activityRef.get(), errorText, Toast.LENGTH_SHORT);
                    }
                }
            } else if (msg.arg2 == 3) {
                showTeamModuleList();
                updateHeaderBar();
            }
        } else if (msg.arg1 == 434) {
            if (getSupportFragmentManager() == null) {
                return;
            }
            final Fragment fragment = getSupportFragmentManager().findFragmentByTag(TeamModuleListFragment.Tag);
            if (fragment != null && fragment.isVisible()) {
                ((TeamModuleListFragment) fragment).handleUI(msg);
            } else {
                super.handleUI(msg);
            }
        } else {
            if (getSupportFragmentManager() == null) {
                super.handleUI(msg);
                return;
            }
            final Fragment fragment = getSupportFragmentManager().findFragmentByTag("CreateTeamFragment");
            if (fragment != null && fragment.isVisible()) {
                ((CreateTeamFragment) fragment).handleUI(msg);
            } else {
                super.handleUI(msg);
            }
        }
    }

    /**
     * Gives direct access to the base class's result handling, skipping the fragment routing in
     * onActivityResult below.
     */
    protected void onActivityParentResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Gives direct access to the base class's message handling, skipping the routing in handleUI.
     */
    public void handleUIParent(Message msg) { super.handleUI(msg); }

    /**
     * Results go to the form fragment only while it is visible; otherwise the base class gets
     * them.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (getSupportFragmentManager() != null) {
            final Fragment fragment = getSupportFragmentManager().findFragmentByTag("CreateTeamFragment");
            if (fragment != null && fragment.isVisible()) {
                ((CreateTeamFragment) fragment).onActivityResult(requestCode, resultCode, intent);
            } else {
                super.onActivityResult(requestCode, resultCode, intent);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * For the next button, the "configure modules" text means the form step: it creates or updates
     * the team, and on success moves to modules. Any other text saves the modules. The toolbar
     * action button saves or creates while a form fragment exists, and saves modules otherwise.
     */
    public void onClick(View view) {
        final int viewId = view.getId();
        if (viewId == R.id.next_btn) {
            // Compares with the localized string, so this stays correct in any language the
            // resources provide.
            if (nextButton.getText().toString().equalsIgnoreCase(getString(R.string.str_configure_modules))) {
                isSaveRequested = true;
                Utility.hideKeyboard((Activity) activityRef.get());
                if (project == null) {
                    submitNewTeam();
                } else {
                    saveTeamDetails(false);
                }
            } else {
                saveTeamModules();
            }
        } else if (viewId == R.id.action_btn) {
            if (getSupportFragmentManager().findFragmentByTag("CreateTeamFragment") != null) {
                Utility.hideKeyboard((Activity) activityRef.get());
                isSaveRequested = false;
                // A Save tag means edit mode, so saveTeamDetails(true) closes the screen after
                // saving instead of moving to the module list.
                if ((int)view.getTag() == R.string.save_txt) {
                    saveTeamDetails(true);
                } else {
                    submitNewTeam();
                }
            } else {
                saveTeamModules();
            }
        } else {
            super.onClick(view);
        }
    }


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_edit_team);
        activityRef = new WeakReference<>(this);
        final Toolbar toolbar = findViewById(R.id.headerBar);
        actionToolBar = new MAToolBar((AppCompatActivity) activityRef.get(), toolbar);
        // The locale is Dutch when the stored "user_locale" (R.string.default_lang if unset)
        // matches Constants.LANGUAGE_DUTCH; Dutch lowercases the type names.
        isDutchLocale = SettingPreferencesUtility.INSTANCE.get((Context) activityRef.get()).getString("user_locale", getString(R.string.default_lang)).equalsIgnoreCase(Constants.LANGUAGE_DUTCH);
        final Bundle bundle = getIntent().getExtras();
        String projectName;
        if ((bundle != null) && (bundle.getString("whichTeam") != null)) {
            whichTeam = bundle.getString("whichTeam");
        }
        // Project wording is the default title, so an unrecognized whichTeam keeps it. For
        // example, "GRP" in Dutch gives str_create_a, a space, and the group singular name in
        // lowercase.
        projectName = getString(R.string.str_create_a) + " " + (isDutchLocale ? ConfigurationCache.ProjectSingularName.toLowerCase() : ConfigurationCache.ProjectSingularName);
        teamTypeName = ConfigurationCache.ProjectSingularName;
        if ((whichTeam != null) && whichTeam.equalsIgnoreCase("GRP")) {
            projectName = getString(R.string.str_create_a) + " " + (isDutchLocale ? ConfigurationCache.GroupSingularName.toLowerCase() : ConfigurationCache.GroupSingularName);
            teamTypeName = ConfigurationCache.GroupSingularName;
        } else if ((whichTeam != null) && whichTeam.equalsIgnoreCase("PRJ")) {
            projectName = getString(R.string.str_create_a) + " " + (isDutchLocale ? ConfigurationCache.ProjectSingularName.toLowerCase() : ConfigurationCache.ProjectSingularName);
        } else if ((whichTeam != null) && whichTeam.equalsIgnoreCase("DEP")) {
            teamTypeName = ConfigurationCache.DepartmentSingularName;
            // The department title is never lowercased, but teamTypeName is lowercased below for
            // Dutch.
            projectName = getString(R.string.str_create_a) + " " + ConfigurationCache.DepartmentSingularName;
        }

        if (isDutchLocale) {
            teamTypeName = teamTypeName.toLowerCase();
        }
        actionToolBar.setActivityName(projectName, (AppCompatActivity) activityRef.get(), true);
        nextButton = findViewById(R.id.next_btn);
        nextButton.setOnClickListener((View.OnClickListener) activityRef.get());
        // A "projectID" extra switches to edit mode; an absent value is looked up as the empty
        // string.
        if (bundle != null && bundle.containsKey("projectID")) {
            project = MATeamsCache.getProject(bundle.getString("projectID", ""));
        }

        // showCreateTeamFragment also refreshes the header, so the toolbar matches edit or create
        // mode before the form appears.
        updateHeaderBar();
        showCreateTeamFragment();
    }

    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        // Back is always consumed so the discard check in handleBackPressed cannot be bypassed.
        if (i == KeyEvent.KEYCODE_BACK) {
            handleBackPressed();
            return true;
        }
        // Keys other than back keep the base behaviour.
        return super.onKeyDown(i, keyEvent);
    }

    /**
     * The toolbar home button takes the same route as back. true is returned for every item, so
     * the base class never receives menu selections.
     */
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            handleBackPressed();
        }
        return true;
    }

    /**
     * Permission results go to the form fragment when it is visible, and the base class always
     * receives them as well.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        final Fragment fragment = getSupportFragmentManager().findFragmentByTag("CreateTeamFragment");
        if (fragment != null && fragment.isVisible()) {
            ((CreateTeamFragment) fragment).onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
