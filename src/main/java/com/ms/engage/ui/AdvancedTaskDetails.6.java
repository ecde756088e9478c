package com.ms.engage.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentActivity;
import com.ms.engage.Cache.AdvancedTask;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Cache.TaskCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.ui.hashtag.fragment.HashTagChooserFragment;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.menudrawer.MenuDrawer;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MModel;

public class AdvancedTaskDetails extends EngageBaseActivity {
    WeakReference contextRef;

    public static boolean isChanged;
    private MAToolBar toolBar;
    private AdvancedTask task;
    private String feedId;
    private String headerTitle;
    private View responsibleContainer;
    private ViewGroup reviewerContainer;
    private ViewGroup projectContainer;
    private ViewGroup milestoneContainer;
    private Bundle intentExtras;
    private boolean allowPastDueDate;
    private HashTagChooserFragment hashTagFragment;
    private LinearLayout contentLayout;
    private PopupWindow popupWindow;
    Dialog dialog;

    private NestedScrollView scrollView;
    private boolean isEditable = false;

    private ArrayList cachedColleagueIds = new ArrayList<>();
    private ArrayList allColleagueIds = new ArrayList<>();

    private String projectId = "";
    String selectedAssigneeId = "";
    String priorityId = "";
    private boolean isFromTaskList = false;
    private boolean refreshRequired = false;
    private String reviewerNames = "";
    private String currentAssigneeIds = "";
    private boolean hasMoreMembers = false;

    private Vector getColleaguesForIds(ArrayList ids) {
        Vector colleagueVector = new Vector();

        if (ids.size() > 0) {
            for (int i = 0; i < ids.size(); i++) {
                EngageUser p = MAColleaguesCache.getInstance().getColleague((String) ids.get(i));

                if (p != null) {
                    colleagueVector.add(p);
                }
            }
        }

        // If no id resolves to a cached colleague, the list is never returned empty. It gets the
        // unassign entry for a real project (not empty and not "-1"), otherwise the current user.
        if (colleagueVector.size() == 0) {
            if (projectId != null && !projectId.isEmpty() && !projectId.equals("-1")) {
                colleagueVector.add(new EngageUser("-1", ((AdvancedTaskDetails) contextRef.get()).getString(R.string.select_unassign)));
            } else {
                colleagueVector.add(Engage.myUser);
            }
        }

        // The shared selection map is cleared on every build, so each picker starts with nothing
        // selected.
        if (Cache.selectionMap != null) {
            Cache.selectionMap.clear();
        }
        return colleagueVector;
    }

    private Vector getTaskAssignees() {
        Log.d("AdvancedTaskDetails", "getTaskAssigneeID() -Start");
        Vector colleagueVector = new Vector();

        // A colleague missing from the cache but with a real id and name is added to the master
        // cache, so later lookups find it. The literal string "null" counts as absent.
        if (task != null && task.assigneeId != null) {
            EngageUser mAColleague = MAColleaguesCache.getInstance().getColleague(task.assigneeId);

            if (mAColleague == null) {
                if (!task.assigneeId.equalsIgnoreCase("null") && task.assigneeName != null && !task.assigneeName.equalsIgnoreCase("null")) {
                    mAColleague = new EngageUser(task.assigneeId, task.assigneeName);
                    MAColleaguesCache.addColleaguetoMaster(mAColleague);
                } else {
                    mAColleague = new EngageUser("-1", ((AdvancedTaskDetails) contextRef.get()).getString(R.string.select_unassign));
                }
            }

            colleagueVector.add(mAColleague);
        } else {
            // With no assignee, an existing task first gets the unassign entry. The current user
            // follows only when the project is unknown or is one of the user's own groups.
            Project project = MATeamsCache.getInstance().getProject(projectId);

            if (task != null) {
                colleagueVector.add(new EngageUser("-1", ((AdvancedTaskDetails) contextRef.get()).getString(R.string.select_unassign)));
            }

            if (project == null || project.isMyGroup) {
                colleagueVector.add(Engage.myUser);
            } else {
                colleagueVector.add(new EngageUser("-1", ((AdvancedTaskDetails) contextRef.get()).getString(R.string.select_unassign)));
            }
        }


        if (Cache.selectionMap != null) {
            Cache.selectionMap.clear();
        }

        Log.d("AdvancedTaskDetails", "getTaskAssigneeID() -End");
        return colleagueVector;
    }

    /**
     * Flag 0 returns allColleagueIds and flag 1 returns cachedColleagueIds. In the first branch
     * any other flag yields a new empty list, while in the second any non-zero flag yields
     * cachedColleagueIds.
     */
    private ArrayList getColleagueIdList(int flag) {
        ArrayList ids = new ArrayList();

        if (task == null || !Cache.colleaguesCached) {

            if (flag == 0) {
                ids = allColleagueIds;
            } else if (flag == 1) {
                ids = cachedColleagueIds;
            }

        } else {
            ids = flag == 0 ? allColleagueIds : cachedColleagueIds;
        }

        return ids;
    }

    private Vector buildColleagueVector(ArrayList ids) {
        Vector colleagueVector = new Vector();

        if (ids.size() > 0) {
            for (int i = 0; i < ids.size(); i++) {
                EngageUser p = MAColleaguesCache.getInstance().getColleague((String) ids.get(i));

                if (p != null) {
                    colleagueVector.add(p);
                }
            }
        }

        // Same fallback to the current user as above, but without the unassign entry.
        if (colleagueVector.size() == 0) {
            colleagueVector.add(Engage.myUser);
        }

        if (Cache.selectionMap != null) {
            Cache.selectionMap.clear();
        }

        return colleagueVector;
    }


    private void setLandingPageIndexIfRequired() {
        // The drawer index is restored from the saved landing page preference only when the screen
        // was opened from the menu drawer.
        if (getIntent() != null && getIntent().hasExtra("from_menu_drawer")) {
            MenuDrawer.setSelectedIndex(PulsePreferencesUtility.INSTANCE.get((Context) contextRef.get()).getInt("landing_page_index", Constants.DEFAULT_MODEL_POSITION));
        }
    }

    private void showMessage(int str) {
        Message msg = mHandler.obtainMessage(-1, 0, 0,
                getString(str));
        mHandler.sendMessage(msg);
    }

    private boolean validateUploadAccess() {
        String s1;
        // Checked before the project rule, so this alert wins when both apply.
        if (!Utility.canShowImage((Context) contextRef.get())) {
            UiUtility.showAlertDialog((Activity) contextRef.get(),
                    getString(R.string.str_not_logged_into_box),
                    getString(R.string.str_not_configured));
            return false;
        }
        s1 = projectId;
        if (s1 != null && !s1.equals("-1")) {
            Project p = MATeamsCache.getInstance().getProject(projectId);
            // Upload is refused only for a known project with uploadAccess 1 whose user is not its
            // creator, a domain admin or a team admin. An unknown project passes.
            if (!(p == null || p.uploadAccess != 1 || // No upload access
                    Engage.felixId.equals(p.creatorID) ||
                    Utility.isDomainAdmin((Context) contextRef.get()) ||
                    p.isTeamAdmin)) {
                UiUtility.showAlertDialog((Activity) contextRef.get(), getString(R.string.str_project_upload_disabled), "");
                return false;
            }
        }
        return true;
    }

    private void updateHeaderBar(String headerTitle) {
        // Existing action views are removed first so repeated calls do not stack buttons.
        toolBar.removeAllActionViews();
        toolBar.setActivityName(headerTitle, (AppCompatActivity) contextRef.get(), true);
        // An existing task in view mode gets the overflow button. A new task, or one being edited,
        // gets the save button unless the screen was opened from the task list.
        if (task != null && !isEditable) {
            toolBar.setTextAwesomeButtonAction(R.drawable.more_action, R.string.far_fa_ellipsis_v, (View.OnClickListener) contextRef.get());
        } else if (!isFromTaskList && (task == null || isEditable)) {
            toolBar.setLastActionTextBtn(R.string.save_txt, getString(R.string.save_txt), (View.OnClickListener) contextRef.get());
        }
    }

    /**
     * With a known feed id the feed opens directly. Otherwise the feed is requested under progress
     * dialog "1", and the 108 response stores the returned id and calls back here.
     */
    private void openFeedOrFetchTask() {
        if (feedId != null) {
            Intent intent = new Intent((Context) contextRef.get(), FeedDetailsView.class);
            intent.putExtra("feedId", feedId);
            intent.putExtra("from_task", true);
            // The updating flag is cleared before the feed screen opens.
            FeedsCache.getInstance().updateIsUpdatingFlag(feedId, false);
            isActivityPerformed = true;
            startActivity(intent);
        } else if (task != null) {
            ProgressDialogHandler.show((FragmentActivity) contextRef.get(), getString(R.string.processing_str), true, false, "1");
            RequestUtility.getFeedAdvanceTaskRequest(((MModel) task).id, (ICacheModifiedListener) contextRef.get(), task);
        }
    }

    private void initImageLoader() {
        // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, halving bitmap memory at the
        // cost of alpha.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)// to consider image rotation
                .build();

        // Decoding goes through SmartUriDecoder wrapping BaseImageDecoder.
        SmartUriDecoder smartUriDecoder = new SmartUriDecoder((Context) contextRef.get(), getContentResolver(), new BaseImageDecoder(false));

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(defaultOptions)
                .memoryCache(new WeakMemoryCache())
                .imageDecoder(smartUriDecoder)
                .build();
        ImageLoader.getInstance().init(config);
    }

    private void hideOptionalLayouts() {
        Log.d("AdvancedTaskDetails", "initializeLayoutInflaters() - Responsible user - Start");
        // Each section's action button is hidden, and the containers are kept for later lookups
        // such as the milestone tag.
        responsibleContainer = findViewById(R.id.task_responsible_layout);
        (responsibleContainer.findViewById(R.id.mt_task_responsible_btn)).setVisibility(View.GONE);
        reviewerContainer = (ViewGroup) findViewById(R.id.task_reviewer_layout);
        reviewerContainer.findViewById(R.id.mt_task_reviewer_btn).setVisibility(View.GONE);
        projectContainer = (ViewGroup) findViewById(R.id.task_project_layout);
        projectContainer.findViewById(R.id.mt_task_project_btn).setVisibility(View.GONE);
        milestoneContainer = (ViewGroup) findViewById(R.id.task_milestone_layout);
        milestoneContainer.findViewById(R.id.mt_task_milestone_btn).setVisibility(View.GONE);

        Log.d("AdvancedTaskDetails", "initializeLayoutInflaters() - End");
    }

    public static void setDialogDismissListener(AdvancedTaskDetails detailsActivity) {
        // Attaches only when the fragment's dialog already exists, so call this after the dialog
        // is shown.
        if (detailsActivity.hashTagFragment != null &&
                detailsActivity.hashTagFragment.getDialog() != null) {
            detailsActivity.hashTagFragment.getDialog().setOnDismissListener(
                    dialog -> onHashTagDialogDismissed(detailsActivity, dialog));
        }
    }

    private void openCamera2() {
        Intent intent = new Intent((Context) contextRef.get(), CameraActivity.class);
        intent.putExtra("fromCompose", true);
        isActivityPerformed = true;
        startActivityForResult(intent, 8);
    }

    public static void onHashTagDialogDismissed(AdvancedTaskDetails detailsActivity, DialogInterface dialog) {
        if (detailsActivity.hashTagFragment != null) {
            TextView hashTagCountTv = (TextView) detailsActivity.findViewById(R.id.hashTagCount);
            // The badge is hidden when no hashtag is selected and otherwise shows the count, for
            // example "3".
            if (Cache.selectedHashTagsForCompose.isEmpty()) {
                hashTagCountTv.setVisibility(View.GONE);
            } else {
                hashTagCountTv.setVisibility(View.VISIBLE);
                hashTagCountTv.setText(java.lang.String.valueOf(Cache.selectedHashTagsForCompose.size()));
            }
            detailsActivity.hashTagFragment.dismiss();
        }
    }


    private void openProjectList2() {
        Log.d("AdvancedTaskDetails",
                "openProjectList- start project_Id :: " + projectId);
        Intent intent = new Intent(getApplicationContext(), SelectProjects.class);
        intent.putExtra("action", 2);
        intent.putExtra("whichTeam", "PRJ");
        // The shared selection is reset to hold only the current project before the picker opens.
        Cache.selectedProjects.clear();
        Cache.selectedProjects.put(projectId, "");

        ArrayList s = new ArrayList();
        s.add(projectId);
        intent.putExtra("projectId", s);
        isActivityPerformed = true;
        startActivityForResult(intent, 1);
        Log.d("AdvancedTaskDetails", "openProjectList() - end");
    }

    @Override
    public MResponse cacheModified(MTransaction mtransaction) {

        Log.d("AdvancedTaskDetails", "cacheModified(): BEGIN");
        Log.d("AdvancedTaskDetails", "cacheModified response: " + mtransaction.mResponse.response);
        // The base class sees the response first, and a handled response skips all handling below.
        MResponse mresponse = super.cacheModified(mtransaction);
        int i = mtransaction.requestType;

        if (mresponse.isHandled) {

        } else if (mresponse.isError) {
            // Clearing isFromTaskList here means a later updateHeaderBar call can offer the save
            // button again.
            isFromTaskList = false;
            String s = mresponse.errorString;
            // Every error path dismisses progress dialog "1" before posting the message.
            ProgressDialogHandler.dismiss((FragmentActivity) contextRef.get(), "1");
            Message msg = mHandler.obtainMessage(-1, 0, 0,
                    s);
            mHandler.sendMessage(msg);

            // For this request type an error also closes the screen with RESULT_CANCELED.
            if (i == 107) {
                setResult(Activity.RESULT_CANCELED);
                isActivityPerformed = true;
                finish();
            }
        } else {
            // Success also clears isFromTaskList, so a later updateHeaderBar call can show the
            // save button.
            isFromTaskList = false;

            if (i == 105) {
                ProgressDialogHandler.dismiss((FragmentActivity) contextRef.get(), "1");

                Message msg = mHandler.obtainMessage(-1, 0, 0,
                        TaskCache.taskNameSingular + " " + getString(R.string.deleted) + " " + getString(R.string.successfully));
                mHandler.sendMessage(msg);
                Intent intent = new Intent();
                // The caller receives refreshRequired true with RESULT_OK.
                refreshRequired = true;
                intent.putExtra("refreshRequired", true);
                setResult(Activity.RESULT_OK, intent);

                isActivityPerformed = true;
                finish();


            } else if (i == 112) {
                Log.d("AdvancedTaskDetails", "gotResponse() - response :: " + mtransaction.mResponse.response);
                ProgressDialogHandler.dismiss((FragmentActivity) contextRef.get(), "1");
                HashMap data = (HashMap) mtransaction.mResponse.response.get("data");
                int original;
                if(data!=null) {
                    ArrayList members = (ArrayList) data.get("members");

                    if (members != null && members.size() > 0) {
                        // projectId is taken from the request's extra info, so the members list
                        // opens for the project that was queried.
                        projectId = (String) ((HashMap) mtransaction.extraInfo).get("ProjectId");
                        original = (int) ((HashMap) mtransaction.extraInfo).get("original");

                        // A count of 500 or more sets hasMoreMembers and anything less clears it:
                        // 499 members gives false, 500 gives true.
                        if (members.size() < Integer.valueOf("500"))
                            hasMoreMembers = false;

                        else
                            hasMoreMembers = true;

                        // original comes from the same extra info and is passed through unchanged.
                        openProjectMembersList(original);
                    } else {
                        showMessage(R.string.no_team_members_available);
                    }
                }
                else {
                    showMessage(R.string.no_team_members_available);
                }

            } else if (i == 107) {
                ProgressDialogHandler.dismiss((FragmentActivity) contextRef.get(), "1");
                // The layout is swapped back and the screen rebuilt from the saved extras.
                contentLayout.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);
                callOnCreate(intentExtras);
            } else if (i == 106) {
                ProgressDialogHandler.dismiss((FragmentActivity) contextRef.get(), "1");
                if (mresponse.response.containsKey("data")) {
                    String action = (String) ((HashMap) mtransaction.extraInfo).get("action");

                    if (action != null && !action.isEmpty()) {
                        // Builds the past tense from the action name, so "Complete" becomes
                        // "Completed" and "Start" becomes "Started".
                        if (action.endsWith("e")) {
                            Message msg = mHandler.obtainMessage(-1, 0, 0,
                                    "" + TaskCache.taskNameSingular + " " + action + "d successfully ! ");
                            mHandler.sendMessage(msg);
                        } else {
                            Message msg = mHandler.obtainMessage(-1, 0, 0,
                                    "" + TaskCache.taskNameSingular + " " + action + "ed successfully ! ");
                            mHandler.sendMessage(msg);
                        }
                    }

                    // Assumes "data" carries an AdvancedTask under "task". Once it has no actions
                    // left, the header is rebuilt so its buttons match that state.
                    if (((AdvancedTask) ((HashMap) mresponse.response.get("data")).get("task")).actions.size() == 0) {
                        updateHeaderBar(headerTitle);

                    }

                    // Any action other than "Start" (case-insensitive) marks the list for refresh.
                    // A null action clears the flag as well.
                    if (action != null && !action.equalsIgnoreCase("Start")) {
                        refreshRequired = true;
                    } else {
                        refreshRequired = false;
                    }

                } else { // show error
                    String err = mresponse.errorString;
                    Message msg = mHandler.obtainMessage(-1, 0, 0,
                            err);
                    mHandler.sendMessage(msg);
                }
            } else if (i == 344) {
                Log.d("AdvancedTaskDetails", "gotResponse() - response :: " + mtransaction.mResponse.response);
                ProgressDialogHandler.dismiss((FragmentActivity) contextRef.get(), "1");
                if (Cache.tempTaskMileStoneList != null && Cache.tempTaskMileStoneList.size() > 0) {
                    Intent intent = new Intent(getApplicationContext(), SelectProjectTaskMileStone.class);
                    // The milestone name view's tag holds the current selection, and an empty
                    // string is sent when it has none.
                    intent.putExtra("selected_id", milestoneContainer.findViewById(R.id.mt_task_milestone_name).getTag() != null ?
                            (String) milestoneContainer.findViewById(R.id.mt_task_milestone_name).getTag() : "");
                    intent.putExtra("projectId", projectId);
                    isActivityPerformed = true;
                    startActivityForResult(intent, 3);
                } else {
                    showMessage(R.string.no_milestone_available);
                }
            } else if (i == 345) {
                Log.d("AdvancedTaskDetails", "gotResponse() - response :: " + mtransaction.mResponse.response);
                ProgressDialogHandler.dismiss((FragmentActivity) contextRef.get(), "1");
                if (Cache.tempTaskMileStoneList != null && Cache.tempTaskMileStoneList.size() > 0) {
                    Intent intent = new Intent(getApplicationContext(), SelectProjectTaskMileStone.class);
                    intent.putExtra("selected_id", milestoneContainer.findViewById(R.id.mt_task_milestone_name).getTag() != null ?
                            (String) milestoneContainer.findViewById(R.id.mt_task_milestone_name).getTag() : "");
                    // Same as the branch above but without a projectId extra.
                    isActivityPerformed = true;
                    startActivityForResult(intent, 3);
                } else {
                    showMessage(R.string.no_milestone_available);
                }
            } else if (i == 108) {
                ProgressDialogHandler.dismiss((FragmentActivity) contextRef.get(), "1");
                String fid = (String) mresponse.response.get("id");

                // A null or blank id leaves feedId unchanged and opens nothing.
                if (fid != null && fid.trim().length() > 0) {
                    feedId = fid;
                    openFeedOrFetchTask();
                }
            } else if (i == 103 || i == 104) {
                ProgressDialogHandler.dismiss((FragmentActivity) contextRef.get(), "1");
                // A static flag, so it is shared by every instance of this screen.
                isChanged = true;

                isActivityPerformed = true;
                Intent intent = new Intent();
                // Carries whatever refreshRequired the earlier responses left, false by default.
                intent.putExtra("refreshRequired", refreshRequired);

                setResult(Activity.RESULT_OK, intent);
                finish();

            } else if (i == 403) {
                showAttachments();
            } else if ((i == 614) || (i == 615)) {
                Message msg = mHandler.obtainMessage(2, i, 3);
                // The hashtag list is refreshed only while its fragment exists.
                if (msg.what == 2 && (msg.arg1 == 614 || msg.arg1 == 615) && hashTagFragment != null) {
                    hashTagFragment.setData();
                }
            }
        }
        Log.d("AdvancedTaskDetails", "cacheModified(): END");
        return mresponse;
    }
}
