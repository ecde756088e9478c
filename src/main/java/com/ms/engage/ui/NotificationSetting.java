/*
 * Lets the user either pick a team's notification level or edit their feed filter settings, chosen
 * in onCreate from the intent extras "selectedOpt", "teamID" and "fromFeedSettings" and from the
 * server version kept in preferences. On a 13.2 server the team path is handed to a
 * TeamNotificationSettingsFragment; otherwise a four-option list or a set of feed filter switches
 * is shown. Saving sends a request through RequestUtility with this activity as listener.
 * cacheModified turns each response into a handler message whose arg1 is the request type and arg2
 * is 3 for success or 4 for failure, which handleUI applies. Back and up go through handleBackKey,
 * which prompts before discarding changes, or through handleBack.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.WeakReference;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class NotificationSetting extends EngageBaseActivity implements
    CompoundButton.OnCheckedChangeListener {

  /**
   * Notification level picked in the option list: 0 everything, 1 importance, 2 nothing, 3 admin,
   * following the view ids handled in onClick.
   */
  int selectedOption = 0;
  /**
   * Level the team had when the screen opened; stays 0 when no team is resolved. Comparing it with
   * selectedOption decides both the Save button and the discard prompt.
   */
  int originalOption = 0;

  String teamId;
  String teamName;
  /**
   * True only when the "teamID" extra resolves to a cached team with a non-empty name.
   */
  boolean isTeamSetting;
  /**
   * Set in onCreate when the option list is shown without a team; the first handleBack call only
   * clears it rather than finishing.
   */
  boolean isNoTeamSettings = false;
  boolean isFromFeedSettings = false;
  /**
   * Assigned only in the feed-settings branch of onCreate.
   */
  SwitchCompat feedTeamFilterSwitch;

  /**
   * These four filter switches are assigned only on 12.92 or later servers in feed-settings mode.
   */
  SwitchCompat primaryFilterSwitch;
  SwitchCompat secondaryFilterSwitch;
  SwitchCompat mentionsFilterSwitch;
  SwitchCompat pinnedFilterSwitch;
  SharedPreferences preferences;
  /**
   * Weak reference to this activity, cast at each use to the role needed: Activity, click
   * listener, ICacheModifiedListener or check listener.
   */
  private WeakReference activityRef;
  private boolean isAtLeast1291;
  private boolean isAtLeast1292;
  protected MAToolBar headerBar;
  /**
   * Same tag for showing and dismissing the processing dialog, so cacheModified closes the dialog
   * opened by the save path.
   */
  String progressTag = "1";
  /**
   * Set by any switch toggle; cleared only after a successful save made while the filter fragment
   * was open.
   */
  boolean hasUnsavedChanges;
  boolean isServerVersion13_1;

  /**
   * Confirm dialog for leaving with an unsaved team option; Yes finishes without putting
   * selectedOpt into a result, No just closes the dialog.
   */
  private void showDiscardDialog() {

    int string = R.string.str_cancel_edit_text;

    final AppCompatDialog dialog = UiUtility.getDialogBox((Activity) activityRef.get(), (View.OnClickListener) activityRef.get(), R.string.discard, string);

    dialog.findViewById(R.id.signout_yes_btn_id).setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            dialog.dismiss();
            isActivityPerformed = true;
            finish();
          }
        });

    dialog.findViewById(R.id.signout_no_btn_id).setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            dialog.dismiss();
          }
        });

    dialog.show();
  }

  /**
   * Clears the header actions, then adds Save back only while the selection differs. Example:
   * original 1, tap nothing, selected becomes 2 and Save appears; tap importance again and Save is
   * removed.
   */
  private void updateSaveButton() {
    headerBar.removeAllActionTextViews();

    if (originalOption != selectedOption)
      headerBar.setLastActionTextBtn(R.string.save_txt,
          getString(R.string.save_txt), (View.OnClickListener) activityRef.get()
      );
  }

  /**
   * Copies the switch states into the ConfigurationCache and Engage statics, then persists all
   * five flags. The four filter switches exist only on 12.92 or later, so older servers rewrite
   * the four cached values unchanged.
   */
  private void saveFilterSettings() {
    if (isAtLeast1292) {
      ConfigurationCache.primaryOnlyFilterEnabled = primaryFilterSwitch
          .isChecked();
      ConfigurationCache.secondaryOnlyFilterEnabled = secondaryFilterSwitch
          .isChecked();
      ConfigurationCache.mentionsOnlyFilterEnabled = mentionsFilterSwitch
          .isChecked();
      ConfigurationCache.pinnedOnlyFilterEnabled = pinnedFilterSwitch
          .isChecked();
    }
    Engage.isFeedTeamFilterEnable = feedTeamFilterSwitch.isChecked();

    SharedPreferences.Editor editor = preferences.edit();
    editor.putBoolean(Constants.PRIMARY_ONLY_FILTER,
        ConfigurationCache.primaryOnlyFilterEnabled);
    editor.putBoolean(Constants.SECONDARY_ONLY_FILTER,
        ConfigurationCache.secondaryOnlyFilterEnabled);
    editor.putBoolean(Constants.MENTIONS_ONLY_FILTER,
        ConfigurationCache.mentionsOnlyFilterEnabled);
    editor.putBoolean(Constants.PINNED_ONLY_FILTER,
        ConfigurationCache.pinnedOnlyFilterEnabled);
    editor.putBoolean("recentSelectedTeam_enable",
        Engage.isFeedTeamFilterEnable);
    // commit writes synchronously, so the values are on disk before the screen closes.
    editor.commit();

  }

  private void finishWithResult() {
    Intent data = new Intent();
    data.putExtra("selectedOpt", selectedOption);
    setResult(RESULT_OK, data);
    isActivityPerformed = true;
    finish();
  }

  @Override
  public MResponse cacheModified(MTransaction transaction) {
    // Dismissed first, so the progress dialog closes for every response, handled or not.
    ProgressDialogHandler.dismiss((FragmentActivity) activityRef.get(), progressTag);
    Log.d("NotificationSetting", "cacheModified() " + transaction.mResponse.response);
    MResponse response = super.cacheModified(transaction);
    int requestType = transaction.requestType;

    // When the base class already handled the response, none of the local messages are posted.
    if (response.isHandled) return super.cacheModified(transaction);

    if (response.isError) {
      String str = response.errorString;
      String errStr = str;

      // Only 439, 440 and 455 get error handling here; errors for other request types post
      // nothing.
      switch (requestType) {
        case 439:
        case 440:
          // A 439 or 440 error without text posts no message, so handleUI never runs for it.
          if (str == null || str.isEmpty()) break;

          Message msgObj = mHandler.obtainMessage(-1, 0, 0, errStr);
          mHandler.sendMessage(msgObj);

          // Only 439 also posts a failure message; handleUI uses it to flip the team switch back.
          if (requestType == 439)
            mHandler.sendMessage(mHandler.obtainMessage(2, requestType, 4));

          break;
        case 455:
          // Posts a failure for 455, but handleUI acts on 455 only when arg2 is 3, so the screen
          // stays open.
          mHandler.sendMessage(mHandler.obtainMessage(2, requestType, 4));
      }

    } else {
      // Success is posted for any request type; handleUI decides what it means.
      Message msgObj = mHandler.obtainMessage(2, requestType, 3);
      mHandler.sendMessage(msgObj);
    }

    return super.cacheModified(transaction);
  }

  /**
   * Back path without prompts, used after a successful save or when an option is tapped outside
   * team mode. In feed-settings mode an open filter fragment is closed first; otherwise the
   * activity finishes with selectedOpt.
   */
  protected void handleBack() {
    if (isNoTeamSettings || isFromFeedSettings) {
      if (isFromFeedSettings) {

        if (getSupportFragmentManager() != null && getSupportFragmentManager().findFragmentByTag(MyFeedFilterSettingsFragment.TAG) != null) {
          // Swaps the main content back in before removing the fragment, so the settings list
          // reappears.
          findViewById(R.id.main_act_content)
              .setVisibility(View.VISIBLE);
          findViewById(R.id.fragment_content)
              .setVisibility(View.GONE);
          FragmentManager fragmentManager = getSupportFragmentManager();
          if (fragmentManager != null) {
            fragmentManager
                .beginTransaction()
                .remove(getSupportFragmentManager()
                    .findFragmentByTag(MyFeedFilterSettingsFragment.TAG))
                .commit();
          }
        } else {
          isActivityPerformed = true;
          finishWithResult();
        }
      } else if (isNoTeamSettings) {
        // Consumes the synthetic click made in onCreate. Example: with no team, onCreate sets this
        // flag and replays onClick, which calls handleBack and only clears the flag; a later real
        // tap then reaches finishWithResult.
        isNoTeamSettings = false;
      }
    } else {
      // In team mode a changed selection needs confirmation; an unchanged one finishes at once.
      if (isTeamSetting) {
        // checking for changes
        if (originalOption != selectedOption) {
          showDiscardDialog();
        } else {
          finishWithResult();
        }
      } else {
        finishWithResult();
      }
    }
  }

  /**
   * Back handling with prompts. When the team fragment is showing, it is asked to send its data
   * and the activity finishes with a result; execution still continues into the checks below.
   */
  protected void handleBackKey() {
    if (findViewById(R.id.fragment_content)
        .getVisibility() == View.VISIBLE) {
      TeamNotificationSettingsFragment f = (TeamNotificationSettingsFragment) getSupportFragmentManager()
          .findFragmentByTag(TeamNotificationSettingsFragment.TAG);
      if (f != null) {
        f.sendSaveData();
        finishWithResult();
      }
    }
    if (isNoTeamSettings || isFromFeedSettings) {
      if (isFromFeedSettings) {

        if (getSupportFragmentManager() != null && getSupportFragmentManager().findFragmentByTag(MyFeedFilterSettingsFragment.TAG) != null) {
          // A dirty filter fragment gets a discard prompt whose Yes closes only the fragment, not
          // the activity.
          if (((MyFeedFilterSettingsFragment) getSupportFragmentManager()
              .findFragmentByTag(MyFeedFilterSettingsFragment.TAG))
              .isDirty) {
            int string = R.string.str_cancel_edit_text;

            final AppCompatDialog dialog = UiUtility.getDialogBox((Activity) activityRef.get(), (View.OnClickListener) activityRef.get(), R.string.discard, string);

            dialog.findViewById(R.id.signout_yes_btn_id).setOnClickListener(
                new View.OnClickListener() {
                  @Override
                  public void onClick(View view) {
                    dialog.dismiss();
                    findViewById(R.id.main_act_content)
                        .setVisibility(View.VISIBLE);
                    findViewById(R.id.fragment_content)
                        .setVisibility(View.GONE);
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    if (fragmentManager != null) {
                      fragmentManager
                          .beginTransaction()
                          .remove(getSupportFragmentManager()
                              .findFragmentByTag(
                                  MyFeedFilterSettingsFragment.TAG))
                          .commit();
                    }
                  }
                });

            dialog.findViewById(R.id.signout_no_btn_id).setOnClickListener(
                new View.OnClickListener() {
                  @Override
                  public void onClick(View view) {
                    dialog.dismiss();
                  }
                });

            dialog.show();
          } else {

            // A clean filter fragment is closed straight away, returning to the settings list.
            findViewById(R.id.main_act_content)
                .setVisibility(View.VISIBLE);
            findViewById(R.id.fragment_content)
                .setVisibility(View.GONE);
            FragmentManager fragmentManager = getSupportFragmentManager();
            if (fragmentManager != null) {
              fragmentManager
                  .beginTransaction()
                  .remove(getSupportFragmentManager()
                      .findFragmentByTag(MyFeedFilterSettingsFragment.TAG))
                  .commit();
            }
          }
        } else {
          // With no fragment open, toggled switches need confirmation; Yes finishes without a
          // result.
          if (hasUnsavedChanges) {

            int string = R.string.str_cancel_edit_text;

            final AppCompatDialog dialog = UiUtility.getDialogBox((Activity) activityRef.get(), (View.OnClickListener) activityRef.get(), R.string.discard, string);

            dialog.findViewById(R.id.signout_yes_btn_id).setOnClickListener(
                new View.OnClickListener() {
                  @Override
                  public void onClick(View view) {
                    dialog.dismiss();
                    isActivityPerformed = true;
                    finish();
                  }
                });

            dialog.findViewById(R.id.signout_no_btn_id).setOnClickListener(
                new View.OnClickListener() {
                  @Override
                  public void onClick(View view) {
                    dialog.dismiss();
                  }
                });

            dialog.show();
          } else {
            isActivityPerformed = true;
            finish();
          }
        }
      } else if (isNoTeamSettings) {
        // Same flag consumption as in handleBack, so a first back press here does not finish.
        isNoTeamSettings = false;
      }
    } else {
      if (isTeamSetting) {
        // checking for changes
        if (originalOption != selectedOption) {
          showDiscardDialog();
        } else {
          finishWithResult();
        }
      } else {
        finishWithResult();
      }
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The toolbar up button follows the same path as the hardware back key.
    if (item.getItemId() == android.R.id.home) {
      handleBackKey();
      return true;
    }
    return false;
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back is always consumed; other keys return false here instead of going through the
    // superclass.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      handleBackKey();
      return true;
    }
    return false;
  }

  @Override
  public void handleUI(Message msg) {
    // Dispatches on arg1, the request type, not on msg.what.
    int id = msg.arg1;
    switch (id) {
      case 439:
      case 440:
        headerBar.hideProgressLoaderInUI();
        feedTeamFilterSwitch.setEnabled(true);
        // Failure: shows the error text if not blank; for 439 it flips the team switch back, so a
        // switch that reads on when the failure arrives is turned off.
        if (msg.arg2 == 4 /* Request Failed */) {
          if (msg.obj != null) {
            String errStr = "" + msg.obj;
            if (errStr.trim().length() > 0)
              MAToast.makeText((Context) activityRef.get(), errStr, Toast.LENGTH_SHORT);
          }
          if (msg.arg1 == 439)
            feedTeamFilterSwitch.setChecked((!feedTeamFilterSwitch.isChecked()));

        } else if (msg.arg2 == 3 /* Success */) {
          // A 440 success syncs the switch to the global flag.
          if (msg.arg1 == 440) {
            feedTeamFilterSwitch
                .setChecked(Engage.isFeedTeamFilterEnable);
          } else if (msg.arg1 == 439) {

            // A 439 success with the filter fragment open lets the fragment save, saves the
            // switches, clears the dirty flag and sets RESULT_OK; handleBack then closes the
            // fragment.
            if (getSupportFragmentManager() != null && getSupportFragmentManager().findFragmentByTag(MyFeedFilterSettingsFragment.TAG) != null) {
              ((MyFeedFilterSettingsFragment) getSupportFragmentManager()
                  .findFragmentByTag(MyFeedFilterSettingsFragment.TAG))
                  .saveFeedFilterSettings();
              saveFilterSettings();
              hasUnsavedChanges = false;
              setResult(RESULT_OK);
            } else {
              // Without the fragment the switches are saved and the remembered team selections are
              // cleared; handleBack then finishes with the selected option.
              saveFilterSettings();
              MATeamsCache.recentActiveTeam.clear();
              Cache.selectedFilterTeam.clear();
              setResult(RESULT_OK);
            }
            handleBack();
          }
        }
        // Runs again after the branches, so the loader is hidden and the switch re-enabled
        // whatever the outcome.
        headerBar.hideProgressLoaderInUI();
        feedTeamFilterSwitch.setEnabled(true);
        break;

      // On success the new level is written to the cached team, then the screen closes with it as
      // result.
      case 455:
        if (msg.arg2 == 3) {
          MATeamsCache.getTeam(teamId).notificationSetting = selectedOption;
          finishWithResult();
        }
        break;
      default:
        super.handleUI(msg);
        break;
    }

  }

  @Override
  public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
    // Fires only when a switch actually changes, whether from the user or from setChecked after
    // the listener is attached.
    hasUnsavedChanges = true;
  }

  @Override
  public void onClick(View v) {
    // Each option row shows only its own check mark and sets the matching level.
    if (v.getId() == R.id.everything) {
      findViewById(R.id.checkbox_btn).setVisibility(View.VISIBLE);
      findViewById(R.id.checkbox_btn2).setVisibility(View.INVISIBLE);
      findViewById(R.id.checkbox_btn3).setVisibility(View.INVISIBLE);
      findViewById(R.id.checkbox_btn21).setVisibility(View.INVISIBLE);
      selectedOption = 0;
      // Outside team mode a tap leaves the screen through handleBack; in team mode it only
      // refreshes the Save button.
      if (!isTeamSetting)
        handleBack();
      else
        updateSaveButton();
    } else if (v.getId() == R.id.importance) {
      findViewById(R.id.checkbox_btn).setVisibility(View.INVISIBLE);
      findViewById(R.id.checkbox_btn2).setVisibility(View.VISIBLE);
      findViewById(R.id.checkbox_btn3).setVisibility(View.INVISIBLE);
      findViewById(R.id.checkbox_btn21).setVisibility(View.INVISIBLE);
      selectedOption = 1;
      if (!isTeamSetting)
        handleBack();
      else
        updateSaveButton();
    } else if (v.getId() == R.id.nothing) {
      findViewById(R.id.checkbox_btn).setVisibility(View.INVISIBLE);
      findViewById(R.id.checkbox_btn2).setVisibility(View.INVISIBLE);
      findViewById(R.id.checkbox_btn3).setVisibility(View.VISIBLE);
      findViewById(R.id.checkbox_btn21).setVisibility(View.INVISIBLE);
      selectedOption = 2;
      if (!isTeamSetting)
        handleBack();
      else
        updateSaveButton();
    } else if (v.getId() == R.id.admin) {
      findViewById(R.id.checkbox_btn).setVisibility(View.INVISIBLE);
      findViewById(R.id.checkbox_btn2).setVisibility(View.INVISIBLE);
      findViewById(R.id.checkbox_btn3).setVisibility(View.INVISIBLE);
      findViewById(R.id.checkbox_btn21).setVisibility(View.VISIBLE);
      selectedOption = 3;
      if (!isTeamSetting)
        handleBack();
      else
        updateSaveButton();
    } else if (v.getId() == R.id.action_btn
        || v.getId() == R.id.image_action_btn) {
      // The view tag tells whether the action is the Save text or the done image.
      int tag = Utility.getViewTag(v);
      if (tag == R.string.save_txt || tag == R.drawable.done) {

        // Saves the feed filters. On 12.92 or later an open filter fragment saves itself;
        // otherwise a request is sent only if a switch changed. Older servers compare just the
        // team switch with the global flag.
        if (!isTeamSetting) {
          if (isAtLeast1292) {
            if (getSupportFragmentManager() != null && getSupportFragmentManager().findFragmentByTag(MyFeedFilterSettingsFragment.TAG) != null) {
              ((MyFeedFilterSettingsFragment) getSupportFragmentManager()
                  .findFragmentByTag(MyFeedFilterSettingsFragment.TAG))
                  .sendSaveData();
            } else {

              if (hasUnsavedChanges) {
                if (isServerVersion13_1) {
                  // On 13.1, at least one feed must remain. Example: both my-feeds flags false and
                  // all four switches off gives cnt 0, so an alert shows and nothing is sent; one
                  // switch on gives 1 and the save goes ahead. The team switch is not counted.
                  int cnt = 0;
                  if (ConfigurationCache.myFeedsPrimaryFilterEnabled
                      || ConfigurationCache.myFeedsSecondaryFilterEnabled) {
                    cnt++;
                  }
                  if (primaryFilterSwitch.isChecked()) {
                    cnt++;
                  }
                  if (secondaryFilterSwitch.isChecked()) {
                    cnt++;
                  }
                  if (mentionsFilterSwitch.isChecked()) {
                    cnt++;
                  }
                  if (pinnedFilterSwitch.isChecked()) {
                    cnt++;
                  }

                  if (cnt < 1) {
                    UiUtility.showAlertDialog((Activity) activityRef.get(), getString(R.string.min_feed_count), "").show();
                    return;
                  }
                }

                boolean isUpdateTeam = feedTeamFilterSwitch
                    .isChecked();

                // Progress is shown before the request and dismissed in cacheModified.
                ProgressDialogHandler.show((FragmentActivity) activityRef.get(), getString(R.string.processing_str), true, false, progressTag);
                RequestUtility.setFeedFilterChange((ICacheModifiedListener) activityRef.get(), isUpdateTeam,
                    ConfigurationCache
                        .myFeedsPrimaryFilterEnabled,
                    ConfigurationCache
                        .myFeedsSecondaryFilterEnabled,
                    primaryFilterSwitch
                        .isChecked(),
                    secondaryFilterSwitch
                        .isChecked(),
                    mentionsFilterSwitch
                        .isChecked(),
                    pinnedFilterSwitch
                        .isChecked()
                );
              } else
                handleBack();
            }
          } else {
            boolean updateFlag = feedTeamFilterSwitch
                .isChecked();

            if (updateFlag != Engage.isFeedTeamFilterEnable) {
              ProgressDialogHandler.show((FragmentActivity) activityRef.get(), getString(R.string.processing_str), true, false, progressTag);
              RequestUtility.setFeedFilterChange((ICacheModifiedListener) activityRef.get(), updateFlag);
            } else
              handleBack();
          }
        } else {
          // Team save: an unchanged option finishes at once; otherwise the new level is sent as a
          // string with the team id.
          if (originalOption == selectedOption) {
            finishWithResult();
          } else {
            RequestUtility.setGroupNotificationSetting((ICacheModifiedListener) activityRef.get(),
                selectedOption + "", teamId);
            ProgressDialogHandler.show((FragmentActivity) activityRef.get(), getString(R.string.processing_str), true, false, progressTag);
          }
        }
      }


    } else if (v.getId() == R.id.my_feeds_filter_layout) {

      // Opens the filter fragment in fragment_content. Flags 0 to 3 mirror the four filter
      // switches and flag 4 the team switch; cnt counts only the four. Example: primary, pinned
      // and team on gives true, false, false, true, true and cnt 2.
      FragmentManager fragmentManager = getSupportFragmentManager();

      if (fragmentManager != null) {
        findViewById(R.id.main_act_content).setVisibility(View.GONE);
        findViewById(R.id.fragment_content).setVisibility(View.VISIBLE);

        Bundle bundle = new Bundle();
        int cnt = 0;
        boolean updateFlag[] = new boolean[5];
        if (primaryFilterSwitch.isChecked()) {
          updateFlag[0] = true;
          cnt++;
        }
        if (secondaryFilterSwitch.isChecked()) {
          updateFlag[1] = true;
          cnt++;
        }
        if (mentionsFilterSwitch.isChecked()) {
          updateFlag[2] = true;
          cnt++;
        }
        if (pinnedFilterSwitch.isChecked()) {
          updateFlag[3] = true;
          cnt++;
        }
        if (feedTeamFilterSwitch.isChecked()) {
          updateFlag[4] = true;
        }
        bundle.putBooleanArray("updated_flags", updateFlag);
        MyFeedFilterSettingsFragment myFeedFilterSettingsFragment = new MyFeedFilterSettingsFragment();
        myFeedFilterSettingsFragment.setPreviousSelectedTabCount(cnt);
        myFeedFilterSettingsFragment.setArguments(bundle);

        // commitAllowingStateLoss commits even after the activity state has been saved, without
        // throwing.
        fragmentManager.beginTransaction()
            .replace(R.id.fragment_content, myFeedFilterSettingsFragment, MyFeedFilterSettingsFragment.TAG).commitAllowingStateLoss();
      }
    } else
      super.onClick(v);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Created before any other use, since every listener and cast below goes through it.
    activityRef = new WeakReference(this);
    if (BaseActivity.isBottomNavigationOn) {
      setMenuDrawer(R.layout.activity_notification_setting);
    } else
      setContentView(R.layout.activity_notification_setting);

    selectedOption = 0;
    // "selectedOpt" wins over "teamID": the team extra is read only when selectedOpt is missing.
    Bundle bundle = getIntent().getExtras();
    if (bundle != null) {
      if (bundle.containsKey("selectedOpt"))
        selectedOption = bundle.getInt("selectedOpt", 0);
      else if (bundle.containsKey("teamID")) {
        teamId = bundle.getString("teamID", "");
        Project team = MATeamsCache.getTeam(teamId);
        if (team != null) {
          teamName = team.getName();
          selectedOption = team.notificationSetting;
          originalOption = selectedOption;
        }

        // An unknown team leaves teamName null, so both options stay 0 and team mode stays off.
        if (teamName != null && teamName.length() > 0)
          isTeamSetting = true;
      }
      if (bundle.containsKey("fromFeedSettings")) {
        isFromFeedSettings = bundle.getBoolean("fromFeedSettings", false);
      }
    }
    preferences = PulsePreferencesUtility.INSTANCE.get(((Context) activityRef.get()));
    String currentVersion = preferences.getString("mangoapps_current_version", "0.0");
    // Versions are compared part by part as numbers; each flag means equal or later. Example:
    // "12.92" is at or after both 12.91 and 12.92, so both flags are true. The default "0.0" is
    // below both, so both stay false.
    isAtLeast1291 = Utility.compareVersion(currentVersion, "12.91");
    isAtLeast1292 = Utility.compareVersion(currentVersion, "12.92");
    // Enables the minimum-feed check in onClick.
    isServerVersion13_1 = Utility.isServerVersion13_1(TimeUtility.getContext());
    Toolbar toolbar = (Toolbar) findViewById(R.id.headerBar);
    headerBar = new MAToolBar((AppCompatActivity) activityRef.get(), toolbar);

    if (!isFromFeedSettings) {
      // On a 13.2 server the team path is handed to the fragment; teamId stays null when no teamID
      // extra was given.
      if (Utility.isServerVersion13_2((Context) activityRef.get())) {

        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager != null) {
          findViewById(R.id.main_act_content).setVisibility(View.GONE);
          findViewById(R.id.fragment_content).setVisibility(View.VISIBLE);
          TeamNotificationSettingsFragment notificationSettingsFragment = new TeamNotificationSettingsFragment();
          Bundle b = new Bundle();
          b.putString("teamId", teamId);
          notificationSettingsFragment.setArguments(b);
          fragmentManager.beginTransaction().replace(R.id.fragment_content, notificationSettingsFragment, TeamNotificationSettingsFragment.TAG).commitAllowingStateLoss();
        }
      } else {
        headerBar.setActivityName(
            getString(R.string.str_selct_notif_pref_title),
            (AppCompatActivity) activityRef.get(), true
        );

        findViewById(R.id.everything).setOnClickListener((View.OnClickListener) activityRef.get());
        findViewById(R.id.importance).setOnClickListener((View.OnClickListener) activityRef.get());
        findViewById(R.id.nothing).setOnClickListener((View.OnClickListener) activityRef.get());
        if (isTeamSetting) {
          ((TextView) findViewById(R.id.importance_text))
              .setText(String.format(getString(R.string.important_notification_team_desc), teamName));
          ((TextView) findViewById(R.id.everything_desc))
              .setText(String.format(getString(R.string.everything_notification_team_desc), teamName));
          ((TextView) findViewById(R.id.nothing_desc))
              .setText(String.format(getString(R.string.nothing_notification_team_desc), teamName));
          ((TextView) findViewById(R.id.admin_text))
              .setText(String.format(getString(R.string.admin_item_notification_desc), teamName));
          // The admin option is shown and clickable only on 12.91 or later.
          if (isAtLeast1291) {
            findViewById(R.id.admin).setVisibility(View.VISIBLE);
            findViewById(R.id.admin).setOnClickListener((View.OnClickListener) activityRef.get());
          } else {
            findViewById(R.id.admin).setVisibility(View.GONE);
          }
          // Selection equals the original here, so no Save button appears yet.
          updateSaveButton();
        } else {
          findViewById(R.id.admin).setVisibility(View.GONE);
          // not Team Notification Setting
          isNoTeamSettings = true;
        }
        // A detached view carrying the option's id replays onClick to show the stored check mark;
        // without a team this call only clears isNoTeamSettings through handleBack.
        View tempView = new View(this);
        if (selectedOption == 0) {
          tempView.setId(R.id.everything);
        } else if (selectedOption == 1) {
          tempView.setId(R.id.importance);
        } else if (selectedOption == 2) {
          tempView.setId(R.id.nothing);
        } else if (selectedOption == 3) {
          tempView.setId(R.id.admin);
        }
        onClick(tempView);
      }
    } else {

      // Feed-settings mode: the option list is hidden and a Save button is always present.
      headerBar.setActivityName(getString(R.string.settings_str),
          (AppCompatActivity) activityRef.get(), true
      );

      headerBar.setTextButtonAction(R.string.save_txt,
          getString(R.string.save_txt), (View.OnClickListener) activityRef.get()
      );
      findViewById(R.id.options_layout).setVisibility(
          View.GONE
      );
      feedTeamFilterSwitch = (SwitchCompat) findViewById(R.id.feed_filter_setting_switch
      );
      // Starts from the global flag, which the Save path compares against on older servers.
      feedTeamFilterSwitch.setChecked(Engage.isFeedTeamFilterEnable);
      findViewById(R.id.feed_filter_setting_switch_layout).setVisibility(View.VISIBLE
      );
      feedTeamFilterSwitch.setEnabled(true);

      // From 12.92 the filter switches are shown, titled with the inbox label, and opening the
      // my-feeds row starts the filter fragment.
      if (isAtLeast1292) {
        headerBar.setActivityName(
            String.format(getString(R.string.str_news_setting_title_format), ConfigurationCache.InboxLabel),
            (AppCompatActivity) activityRef.get(), true
        );

        findViewById(R.id.feed_filter_layout).setVisibility(View.VISIBLE
        );

        findViewById(R.id.my_feeds_filter_layout).setOnClickListener((View.OnClickListener) activityRef.get()
        );

        primaryFilterSwitch = (SwitchCompat) findViewById(R.id.primary_feed_filter_setting_switch
        );
        secondaryFilterSwitch = (SwitchCompat) findViewById(R.id.secondary_feed_filter_setting_switch
        );
        mentionsFilterSwitch = (SwitchCompat) findViewById(R.id.mentions_feed_filter_setting_switch
        );
        pinnedFilterSwitch = (SwitchCompat) findViewById(R.id.pinned_feed_filter_setting_switch
        );

        // Values are set before the listeners are attached, so filling the switches does not mark
        // the screen dirty.
        primaryFilterSwitch
            .setChecked(ConfigurationCache.primaryOnlyFilterEnabled);
        secondaryFilterSwitch
            .setChecked(ConfigurationCache.secondaryOnlyFilterEnabled);
        mentionsFilterSwitch
            .setChecked(ConfigurationCache.mentionsOnlyFilterEnabled);
        pinnedFilterSwitch
            .setChecked(ConfigurationCache.pinnedOnlyFilterEnabled);

        primaryFilterSwitch
            .setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener) activityRef.get()
            );
        secondaryFilterSwitch
            .setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener) activityRef.get()
            );
        mentionsFilterSwitch
            .setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener) activityRef.get()
            );
        pinnedFilterSwitch
            .setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener) activityRef.get()
            );
        feedTeamFilterSwitch
            .setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener) activityRef.get()
            );
      }
    }

  }

}
