/*
 * Drives a task list screen: a recycler view inside a swipe-refresh layout, header actions for
 * adding and sorting tasks, paging of older tasks, and a server search. Requests go out through
 * RequestUtility or TransactionQManager, and their responses return to cacheModified.
 * cacheModified reads the error code and request type and posts Messages to mHandler. handleUI
 * then stops spinners, dismisses the progress dialog, resets request flags and rebuilds the list.
 * Screen-specific behaviour comes from hook methods that do nothing or return defaults here, such
 * as createViews, resetFlag and getRequestTypeForCurrentScreen. The weak self-reference _instance
 * is set in onCreate, and most other methods read it, so onCreate must run first.
 */
package com.ms.engage.ui;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ms.engage.Cache.AdvancedTask;
import com.ms.engage.Cache.AppManager;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Cache.TaskCache;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.callback.IGotTaskListener;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.callback.OnHeaderItemClickListener;
import com.ms.engage.communication.PushService;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.Transaction;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.GreaterThanElevenHelper;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.PressEffectHelper;
import com.ms.engage.widget.menudrawer.MenuDrawer;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import com.ms.engage.widget.recycler.OnLoadMoreListener;
import com.ms.engage.widget.recycler.RecyclerItemClickListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MModel;

/**
 * The activity acts as its own listener for task and push callbacks, header and sort-dialog
 * clicks, list scrolling and load-more, so each of those events ends up in a method of this class.
 */
public class MangoTaskListView extends ProjectBaseActivity
        implements IGotTaskListener, IPushNotifier, DialogInterface.OnDismissListener, OnHeaderItemClickListener, AbsListView.OnScrollListener, OnLoadMoreListener {
    public String currentBucket;
    /**
     * One request code covers both opening an existing task and creating a new one;
     * onActivityResult reacts only to this code.
     */
    protected static final int TASK_DETAILS_REQUEST = 1;
    public EditText filterEditText;
    public TaskRecyclerViewAdapter mListAdapter;
    protected EmptyRecyclerView listView;
    /**
     * Compared in handleUI with AdvanceTaskView.getTaskBucketTypeForCurrentRequest(requestType),
     * so the list is rebuilt only for responses that belong to the bucket on screen; -1 until a
     * subclass sets it.
     */
    protected int action = -1;
    /**
     * An empty value means the list is not scoped to a project; it picks both the request helper
     * in fetchOlderTasks and which TaskCache flags onActivityResult clears.
     */
    protected String projID = "";
    /**
     * Set in onCreate and read almost everywhere to pass this activity to listeners, dialogs and
     * intents; any use before onCreate would dereference null.
     */
    protected WeakReference _instance;
    private Dialog sortDialog;
    private ArrayList shareActions;
    /**
     * Page number sent by sendSearchRequest; it starts at 1 and cacheModified increments it after
     * every search response.
     */
    private int searchPage = 1;
    /**
     * Becomes true once a paged response comes back with zero tasks; onScroll then stops asking
     * for older tasks.
     */
    private boolean reachedEnd = false;
    /**
     * Checked and cleared in handleUI after a 141, 142 or 152 response, which then restores the
     * adapter header if the list has items.
     */
    protected boolean isPullToRefresh = false;
    /**
     * Current sort choice: 0 by sequence, 1 by priority, 2 by due date; the sort dialog sets it
     * and showSortDialog puts the checkmark on the matching row.
     */
    protected int posTaskSortList = 0;
    protected MAToolBar headerBar;
    protected boolean showHeader = true;
    /**
     * Set by makeActivityPerfromed and cleared in onResume and onServiceStartCompleted; while it
     * is true, onPause leaves isActivityPerformed unchanged.
     */
    public boolean isKeyPressed = false;
    protected SwipeRefreshLayout tasklistView;
    /**
     * onStart hides the compose button when this is true and shows it otherwise.
     */
    protected boolean fromProject = false;

    /**
     * Runs when a request finishes and turns the response into handler messages; the return value
     * is always null, whatever super returns. On success each branch posts what 1 with arg1 set to
     * the request type and arg2 3. Errors post arg1 4 followed by a what -1 text message. A
     * no-network reply posts arg1 -168 and returns at once. Every other path ends by posting what
     * 2 with arg1 -135.
     */
    @Override
    public MResponse cacheModified(MTransaction transaction) {
        String errorMessage = "";
        Log.d("MangoTaskListView", "gotResponse() - BEGIN ");
        Log.d("MangoTaskListView", "gotResponse() - response " + transaction.mResponse.response);
        // super runs first; its isHandled flag and errorString decide whether this class posts its
        // own UI message or only reports the error text.
        MResponse responseObject = super.cacheModified(transaction);

        // A null response skips all parsing and is reported as "Network connection error".
        if (transaction.mResponse.response != null) {
            if (transaction.mResponse.response.containsKey("error_code")) {
                String errorCode = (String) transaction.mResponse.response.get("error_code");
                // Only the code "200" goes through the request-type branches; the other codes
                // listed below are turned into an error string.
                if (errorCode.equals("200")) {
                    if (transaction.requestType == 109) {
                        if (responseObject.isHandled)
                            errorMessage = responseObject.errorString;
                        else {
                            // This message carries no obj, and handleUI only calls refreshView and
                            // stops the swipe spinner for request 109.
                            Message msg = mHandler.obtainMessage(1, transaction.requestType, 3);
                            mHandler.sendMessage(msg);
                        }
                    } else if ((transaction.requestType == 142
                            || transaction.requestType == 141
                            || transaction.requestType == 152) && transaction.mResponse.response.containsKey("data")) {
                        if (responseObject.isHandled)
                            errorMessage = responseObject.errorString;
                        else {
                            // The request type is passed again as obj so that handleUI can unbox
                            // it with (Integer) and hand it to createViews and doPostRefreshTask.
                            Message msg = mHandler.obtainMessage(1, transaction.requestType, 3, transaction.requestType);
                            mHandler.sendMessage(msg);
                        }
                    } else if ((transaction.requestType == 147
                            || transaction.requestType == 148
                            || transaction.requestType == 153) && transaction.mResponse.response.containsKey("data")) {
                        if (responseObject.isHandled)
                            errorMessage = responseObject.errorString;
                        else {
                            // Counts the tasks in data.task; it stays 0 when data or task is
                            // missing. For example, a page with 10 tasks posts taskSize 10, while
                            // an empty array posts 0, which makes handleUI set reachedEnd.
                            int taskSize = 0;
                            if (((HashMap) transaction.mResponse.response.get("data")) != null
                                    && ((HashMap) transaction.mResponse.response.get("data")).get("task") != null)
                                taskSize = ((ArrayList) ((HashMap) transaction.mResponse.response
                                        .get("data")).get("task")).size();
                            // A Message has only one obj slot, so the request type and the task
                            // count travel together in this map.
                            HashMap taskMap = new HashMap<>();
                            taskMap.put("requestType", transaction.requestType);
                            taskMap.put("taskSize", taskSize);
                            Message msg = mHandler.obtainMessage(1, transaction.requestType, 3, taskMap);
                            mHandler.sendMessage(msg);
                        }

                    } else if ((transaction.requestType == 154
                            || transaction.requestType == 155
                            || transaction.requestType == 156)
                            && transaction.mResponse.response.containsKey("data")) {
                        if (responseObject.isHandled)
                            errorMessage = responseObject.errorString;
                        else {
                            Message msg = mHandler.obtainMessage(1, transaction.requestType, 3, transaction.requestType);
                            mHandler.sendMessage(msg);
                        }

                    } else if ((transaction.requestType == 158
                            || transaction.requestType == 159
                            || transaction.requestType == 160)
                            && transaction.mResponse.response.containsKey("data")) {
                        if (responseObject.isHandled)
                            errorMessage = responseObject.errorString;
                        else {
                            // Same count as in the 147, 148 and 153 branch; the only difference
                            // downstream is that handleUI does not clear the adapter's loading
                            // state for 158, 159 and 160.
                            int taskSize = 0;
                            if (((HashMap) transaction.mResponse.response.get("data")) != null
                                    && ((HashMap) transaction.mResponse.response.get("data")).get("task") != null)
                                taskSize = ((ArrayList) ((HashMap) transaction.mResponse.response
                                        .get("data")).get("task")).size();
                            HashMap taskMap = new HashMap<>();
                            taskMap.put("requestType", transaction.requestType);
                            taskMap.put("taskSize", taskSize);
                            Message msg = mHandler.obtainMessage(1, transaction.requestType, 3, taskMap);
                            mHandler.sendMessage(msg);
                        }

                    } else if (transaction.requestType == 38) {
                        // A search response hands over both the task list and the PE string;
                        // handleUI uses a blank PE to switch the adapter header.
                        ArrayList<AdvancedTask> searchTaskList = (ArrayList<AdvancedTask>) transaction.mResponse.response
                                .get("TASK_LIST");

                        String searchPageStr = (String) transaction.mResponse.response.get("PE");
                        // searchPage advances on every search response, so the next
                        // sendSearchRequest asks for the following page. The first request sends
                        // page 1, and after its response the next one sends page 2.
                        searchPage = searchPage + 1;
                        HashMap taskMap = new HashMap<>();
                        taskMap.put("searchTaskList", searchTaskList);
                        taskMap.put("searchPageStr", searchPageStr);
                        Message msg = mHandler.obtainMessage(1, transaction.requestType, 3, taskMap);
                        mHandler.sendMessage(msg);

                    } else if (transaction.requestType == 142) {
                        // Reached for request 142 only when the response has no "data" key,
                        // because the earlier branch catches 142 with data. It just hides the
                        // header progress loader through what 2, arg1 -130.
                        Message refresh_msg = mHandler.obtainMessage(2, -130, -130);
                        mHandler.sendMessage(refresh_msg);
                    } else if (transaction.requestType == 326) {

                        // Results are rendered only if the search string sent still equals the
                        // current filter text, trimmed as it was sent. A response for an older query that arrives late is
                        // dropped.
                        String searchText = (String) ((HashMap) transaction.extraInfo).get("searchString");
                        if (searchText.equals(filterEditText.getText().toString().trim())) {
                            Message refresh_msg = mHandler.obtainMessage(2,
                                    transaction.requestType, transaction.requestType);
                            mHandler.sendMessage(refresh_msg);
                        }
                    }

                } else if (errorCode.equals("exp_malformed_url"))
                    errorMessage = getString(R.string.EXP_MALFORMED_URL);

                else if (errorCode.equals("exp_json"))
                    errorMessage = getString(R.string.EXP_MALFORMED_URL);

                else if (errorCode.equals("exp_key_management"))
                    errorMessage = getString(R.string.EXP_MALFORMED_URL);

                else if (errorCode.equals("exp_malformed_url"))
                    errorMessage = getString(R.string.EXP_MALFORMED_URL);

                else if (errorCode.equals("exp_no_such_algorithm"))
                    errorMessage = getString(R.string.EXP_MALFORMED_URL);
            }

            // A server message replaces any error text set above, even under code "200", so it is
            // always shown as an error.
            if (transaction.mResponse.response.containsKey("server_error_msg")) {
                errorMessage = "" + transaction.mResponse.response.get("server_error_msg");
            }
        } else {
            // With no response at all, the error path below posts arg1 4 and the message text.
            errorMessage = "Network connection error";
        }

        // The no-data-network case returns before the error and menu messages. handleUI still
        // resets the request flag and rebuilds the views through arg1 -168, but shows no error
        // text.
        if (transaction.mResponse.response != null && transaction.mResponse.response.containsKey("gotResponse")
                && transaction.mResponse.response.get("gotResponse").equals("No data network available")) {
            responseObject.errorString = "";
            Message msg = mHandler.obtainMessage(1, -168, 4, transaction.requestType);
            mHandler.sendMessage(msg);
            return null;
        }

        // Two messages go out in order: arg1 4 stops the refresh spinner and header loader and
        // resets the flag, then what -1 carries the error text.
        if (errorMessage != null && errorMessage.trim().length() > 0) {
            Message msg = mHandler.obtainMessage(1, 4, 4, transaction.requestType);
            mHandler.sendMessage(msg);

            Message error_message = mHandler.obtainMessage(-1, 0, 0, errorMessage);
            mHandler.sendMessage(error_message);
        }

        // Posted after every response that did not return early; handleUI answers arg1 -135 by
        // invalidating the options menu.
        Message refresh_msg = mHandler.obtainMessage(2, -135, -135);
        mHandler.sendMessage(refresh_msg);

        Log.d("MangoTaskListView", "gotResponse(): END");
        return null;
    }

    /**
     * Requests the next page of older tasks, but only when the request-flag hook returns true.
     * After sending, it calls resetFlag(type, true), and handleUI calls resetFlag(type, false)
     * when the response arrives.
     */
    protected void fetchOlderTasks() {
        if (getRequestFlagForCurrentScreen()) {

            Utility.setURLs();
            int currentSize = getListSizeForCurrentScreen();
            // Assumes 10 tasks per page and adds one more page when the count is not a multiple of
            // 10. For example, 20 tasks gives 20/10+1 = 3, and 25 tasks gives 25/10+1 = 3, then 4
            // because 25 % 10 is 5.
            int pageNo = getListSizeForCurrentScreen() / 10 + 1;
            if (currentSize % 10 != 0) {
                pageNo++;
            }

            // The plain task request is used without a project; otherwise the project-scoped
            // request carries projID as well.
            if (projID.trim().length() == 0) {
                RequestUtility.sendAdvancedTaskRequest((ICacheModifiedListener) _instance.get(),
                        getRequestTypeForCurrentScreen(true), getBucketNameForAction(), pageNo, Constants.TASK_PAGE_LIMIT);
            } else {
                RequestUtility.sendAdvancedProjectTaskRequest((ICacheModifiedListener) _instance.get(),
                        getRequestTypeForCurrentScreen(true), getBucketNameForAction(), pageNo, projID,
                        Constants.TASK_PAGE_LIMIT);
            }
            // Marks the request as sent; the base resetFlag is empty, so this has an effect only
            // where a subclass overrides it.
            resetFlag(getRequestTypeForCurrentScreen(true), true);
        }
    }

    /**
     * Notifies only when both the adapter and the list exist, so calling this before
     * renderListView does nothing.
     */
    protected void refreshListView() {
        Log.d("MangoTaskListView", "refreshListView() Start");
        if (mListAdapter != null) {
            if (listView != null) {
                mListAdapter.notifyDataSetChanged();
            }
        }
        Log.d("MangoTaskListView", "refreshListView() End");
    }

    /**
     * Hook called from handleUI after responses and errors; empty here.
     */
    @Override
    protected void refreshView() {
    }

    /**
     * On the first call, creates the adapter and attaches the item touch listener; later calls
     * only swap the task list. The header actions are then rebuilt on every call, using the
     * parent's header bar when the screen is hosted in ProjectDetailsView.
     */
    public void renderListView(Vector itemList) {
        Log.d("MangoTaskListView", "renderListView() Start");
        tasklistView.setVisibility(View.VISIBLE);
        // The touch listener is added only while the adapter is created, so it is not stacked
        // again on each render.
        if (mListAdapter == null) {
            mListAdapter = new TaskRecyclerViewAdapter(
                    (Activity) _instance.get(), getApplicationContext(),
                    R.layout.mangotask_item_basic, itemList, listView);
            mListAdapter.setProjectID(projID);
            listView.setAdapter(mListAdapter);
            listView.addOnItemTouchListener(new RecyclerItemClickListener((Context) _instance.get(), new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // A row whose view has no id (View.NO_ID, -1) acts as the search-on-server row
                    // and sends the next search page; any other row opens task details for the
                    // model's id.
                    MModel model = (AdvancedTask) mListAdapter.getData(position);
                    if (model != null) {
                        isActivityPerformed = true;
                        if (view.getId() != -1)
                            openTaskDetails(MangoTaskListView.this, model.id);
                        else {
                            Log.d("ColleaguesListView", "onItemClick() - Search on Server");
                            sendSearchRequest(MangoTaskListView.this);
                        }
                    }
                }
            }));
        } else {
            mListAdapter.setTasksList(itemList);
            // A non-empty list turns the adapter header on, and an empty one turns it off.
            if (itemList.size() > 0)
                mListAdapter.setNoHeader(true);
            else
                mListAdapter.setNoHeader(false);
            mListAdapter.notifyDataSetChanged();
        }
        int taskSize = itemList.size();

        // When hosted inside ProjectDetailsView, the sort and add actions go into the parent's
        // header bar instead of this activity's own.
        MAToolBar temp_headerBar = headerBar;
        if (getParent() != null && getParent() instanceof ProjectDetailsView)
            temp_headerBar = ((ProjectDetailsView) getParent()).headerBar;

        temp_headerBar.removeAllActionViews();
        if (taskSize == 0) {
            temp_headerBar.getActionBtnLayout().removeView(temp_headerBar.getActionBtnByTag(R.drawable.sort_action));
        } else {
            temp_headerBar.getActionBtnLayout().removeView(temp_headerBar.getActionBtnByTag(R.drawable.sort_action));
            Drawable drawable1 = temp_headerBar.getActionBtnByTag(R.drawable.sort_action).getDrawable();
            drawable1.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN));
            temp_headerBar.getActionBtnByTag(R.drawable.sort_action).setImageDrawable(drawable1);
        }

        // The add action stays only when projects are enabled or personal tasks are allowed;
        // otherwise it is removed from the header.
        if (!(AppManager.isMangoProjects || ConfigurationCache.isPersonalTaskAllowed)) {
            temp_headerBar.getActionBtnLayout().removeView(temp_headerBar.getActionBtnByTag(R.drawable.action_add));
        } else {
            Project projectObject = null;
            if (projID != null) {
                projectObject = MATeamsCache.getProject(projID);
            }

            // An archived project hides both the add-task button in the layout and the header add
            // action.
            if (projectObject != null && projectObject.isArchived) {
                findViewById(R.id.add_task_btn).setVisibility(View.GONE);
                temp_headerBar.getActionBtnLayout().removeView(temp_headerBar.getActionBtnByTag(R.drawable.action_add));
            } else {
                temp_headerBar.setTextAwesomeButtonAction(R.drawable.action_add, R.string.far_fa_plus_circle, (View.OnClickListener) _instance.get());
                // Guest users keep the add action only inside a project whose canGuestCreateTask
                // is true; with no project found, it is removed.
                if (Engage.isGuestUser) {
                    if (projectObject == null || !projectObject.canGuestCreateTask) {
                        temp_headerBar.getActionBtnLayout().removeView(temp_headerBar.getActionBtnByTag(R.drawable.action_add));
                    }
                }
            }
        }

        Log.d("MangoTaskListView", "renderListView() End");
    }

    /**
     * Static helper that marks the screen as acting, then starts AdvancedTaskDetails for
     * TASK_DETAILS_REQUEST. When the screen is hosted, the parent starts it, so Android delivers
     * the result to the parent activity.
     */
    static void openTaskDetails(MangoTaskListView mangoTaskListView, String id) {
        mangoTaskListView.makeActivityPerfromed();
        Log.d("MangoTaskListView", "onItemClick() - BEGIN ");

        Intent taskDetailsIntent = new Intent((Context) mangoTaskListView._instance.get(), AdvancedTaskDetails.class);
        taskDetailsIntent.putExtra("task_id", "" + id);
        if (mangoTaskListView.getParent() != null) {
            mangoTaskListView.getParent().startActivityForResult(taskDetailsIntent, TASK_DETAILS_REQUEST);
        } else {
            mangoTaskListView.startActivityForResult(taskDetailsIntent, TASK_DETAILS_REQUEST);
        }
        Log.d("MangoTaskListView", "onItemClick() - END");
    }

    /**
     * Never returns null; a null projID becomes an empty string.
     */
    public String getProjID() {
        return projID == null ? "" : projID;
    }

    @Override
    public void setFilterListActions(String textToSearch) {
    }

    /**
     * Queues a type-38 search for tasks and shows a progress dialog tagged "1", the tag that
     * ProgressDialogHandler.dismiss uses in handleUI. The response comes back through
     * cacheModified, which advances searchPage.
     */
    static void sendSearchRequest(MangoTaskListView mangoTaskListView) {
        ProgressDialogHandler.show((FragmentActivity) mangoTaskListView._instance.get(),
                mangoTaskListView.getString(R.string.processing_str), true, false, "1");

        Log.d("MangoTaskListView", "sendSearchRequest() - Search on Server :: " + mangoTaskListView.searchPage);
        // Parameters in order: session id, null, the "TASK" type, a page size of "10", and the
        // current searchPage as text.
        String[] params = new String[5];
        params[0] = Engage.sessionId;
        params[1] = null;
        params[2] = "TASK";
        params[3] = "10";
        params[4] = "" + mangoTaskListView.searchPage;

        Transaction transaction = new Transaction(1, "POST", Engage.completeUrl,
                Utility.getCookie(), 38,
                params, Cache.responseHandler, (ICacheModifiedListener) mangoTaskListView._instance.get(), null,
                0);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    /**
     * Hook giving the request type for the current screen; the base returns -1, and
     * fetchOlderTasks always passes true.
     */
    protected int getRequestTypeForCurrentScreen(boolean olderTasks) {
        return -1;
    }

    /**
     * Gate for fetchOlderTasks; the base reads TaskCache.isPendingTaskRequestSent, and subclasses
     * may return the flag for their own bucket.
     */
    protected boolean getRequestFlagForCurrentScreen() {
        return TaskCache.isPendingTaskRequestSent;
    }

    /**
     * Number of tasks already loaded, used to work out the next page; the base returns 0, which
     * gives page 2.
     */
    protected int getListSizeForCurrentScreen() {
        return 0;
    }

    protected String getBucketNameForAction() {
        return null;
    }

    public void updateFilterUI() {
    }

    protected void sendRefreshRequest(boolean isForceRequest) {
    }

    protected void doPostRefreshTask(int what) {
    }

    protected void resetFlag(int what, boolean value) {
    }

    /**
     * Sets isKeyPressed and isActivityPerformed on this activity and on the parent. Any parent is
     * cast to ProjectDetailsView, so this must only run when the host is of that type.
     */
    private void makeActivityPerfromed() {
        isKeyPressed = true;
        isActivityPerformed = true;
        if (getParent() != null) {
            ((ProjectDetailsView) getParent()).isActivityPerformed = true;
        }
    }

    /**
     * Builds an untitled, transparent dialog with three sort rows whose clicks go to onClick.
     * position selects the row that gets the checkmark: 0 sequence, 1 priority, anything else due
     * date. The dialog is anchored to the top-left of v's window location, shifted 5 px left.
     */
    private void showSortDialog(int position, View v) {
        sortDialog = new Dialog(this);
        sortDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        sortDialog.setContentView(R.layout.task_sort_layout);
        sortDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        sortDialog.setCanceledOnTouchOutside(true);

        TextView by_sequence = (TextView) sortDialog.findViewById(R.id.by_sequence);
        TextView by_priority = (TextView) sortDialog.findViewById(R.id.by_priority);
        TextView by_due_date = (TextView) sortDialog.findViewById(R.id.by_due_date);

        by_sequence.setOnClickListener(this);
        by_priority.setOnClickListener(this);
        by_due_date.setOnClickListener(this);

        PressEffectHelper.attach(by_sequence);
        PressEffectHelper.attach(by_priority);
        PressEffectHelper.attach(by_due_date);
        TextView temp = by_sequence;

        if (position == 0)
            temp = by_sequence;
        else if (position == 1)
            temp = by_priority;
        else
            temp = by_due_date;

        temp.setEms(8);
        temp.setCompoundDrawablePadding(4);
        Drawable drawable1 = getResources().getDrawable(R.drawable.checkmark);
        // For app type 6 the checkmark keeps its own colour; otherwise it is tinted with
        // theme_selector.
        if (EngageApp.getAppType() != 6)
            drawable1.setColorFilter(new PorterDuffColorFilter(((MangoTaskListView) _instance.get()).getResources().getColor(R.color.theme_selector), PorterDuff.Mode.SRC_IN));
        temp.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable1, null);

        WindowManager.LayoutParams wmlp = sortDialog.getWindow().getAttributes();
        int[] location = new int[2];
        v.getLocationInWindow(location);
        wmlp.gravity = Gravity.TOP | Gravity.LEFT;
        wmlp.x = location[0] - 5;
        wmlp.y = location[1];

        sortDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface arg0) {
                arg0.dismiss();
            }
        });

        sortDialog.show();
    }

    /**
     * Runs the UI side of the messages posted by cacheModified and gotTask. what 1 carries request
     * results keyed by arg1, with arg2 3 meaning success and arg1 4 or -168 meaning failure. what
     * 2 covers menu invalidation (-135), hiding the loader (-130), search results (326) and, for
     * any other arg1, refreshView.
     */
    @Override
    public void handleUI(Message msg) {
        switch (msg.what) {
            case 1:
                // No-network path: resets the request flag, rebuilds the views and stops the
                // spinner; setToastMessage(0, false) removes the header without a toast.
                if (msg.arg1 == -168) {
                    if (msg.arg2 == 4) {
                        int requestType = (Integer) msg.obj;
                        resetFlag(requestType, false);
                        createViews();
                        if (tasklistView != null) {
                            tasklistView.setRefreshing(false);
                            setToastMessage(0, false);
                        }
                    }
                } else if (msg.arg1 == 4) {
                    // Error path: obj is the failed request type, and its flag is reset so that a
                    // later fetch can run.
                    int requestType = (Integer) msg.obj;
                    resetFlag(requestType, false);
                    refreshView();
                    if (tasklistView != null) {
                        tasklistView.setRefreshing(false);
                        setToastMessage(0, false);
                    }
                    if (getParent() != null) {
                        if (getParent() instanceof ProjectDetailsView) {
                            if (((ProjectDetailsView) getParent()).headerBar != null)
                                ((ProjectDetailsView) getParent()).headerBar.hideProgressLoaderInUI();
                        }
                    } else {
                        if (headerBar != null)
                            headerBar.hideProgressLoaderInUI();
                    }
                } else if (msg.arg1 == 109) {
                    if (msg.arg2 == 3) {
                        refreshView();
                        if (tasklistView != null) {
                            tasklistView.setRefreshing(false);
                        }

                    }
                } else if (msg.arg1 == 154
                        || msg.arg1 == 155
                        || msg.arg1 == 156) {
                    // Unlike the other paged groups, this branch does not reset the request flag.
                    if (msg.arg2 == 3) {
                        if (getParent() != null) {
                            if (getParent() instanceof ProjectDetailsView) {
                                if (((ProjectDetailsView) getParent()).headerBar != null)
                                    ((ProjectDetailsView) getParent()).headerBar.hideProgressLoaderInUI();
                            }
                        } else {
                            if (headerBar != null)
                                headerBar.hideProgressLoaderInUI();
                        }
                        ProgressDialogHandler.dismiss((FragmentActivity) _instance.get(), "1");

                        // createViews runs only when the response belongs to the bucket on screen,
                        // so a response for another bucket does not redraw this list.
                        int requestType = (Integer) msg.obj;
                        if (AdvanceTaskView.getTaskBucketTypeForCurrentRequest(requestType) == action)
                            createViews();

                        doPostRefreshTask(requestType);
                        if (tasklistView != null)
                            tasklistView.setRefreshing(false);

                    }
                } else if (msg.arg1 == 158
                        || msg.arg1 == 159
                        || msg.arg1 == 160) {
                    if (msg.arg2 == 3) {
                        // Unpacks the map built in cacheModified; taskSize 0 ends paging for the
                        // list.
                        HashMap infoMap = (HashMap) msg.obj;
                        int requestType = (Integer) infoMap.get("requestType");
                        int taskSize = (Integer) infoMap.get("taskSize");
                        if (getParent() != null) {
                            if (getParent() instanceof ProjectDetailsView) {
                                if (((ProjectDetailsView) getParent()).headerBar != null)
                                    ((ProjectDetailsView) getParent()).headerBar.hideProgressLoaderInUI();
                            }
                        } else {
                            if (headerBar != null)
                                headerBar.hideProgressLoaderInUI();
                        }

                        ProgressDialogHandler.dismiss((FragmentActivity) _instance.get(), "1");
                        resetFlag(requestType, false);
                        if (AdvanceTaskView.getTaskBucketTypeForCurrentRequest(requestType) == action)
                            createViews();

                        // An empty page shows the "no more tasks" toast, sets reachedEnd so
                        // onScroll stops fetching, and removes the adapter header.
                        if (taskSize == 0) {
                            setToastMessage(0, true);
                            reachedEnd = true;
                            mListAdapter.setNoHeader(false);
                        }

                        doPostRefreshTask(requestType);

                        if (tasklistView != null)
                            tasklistView.setRefreshing(false);

                    }
                } else if (msg.arg1 == 147
                        || msg.arg1 == 148
                        || msg.arg1 == 153) {
                    // Same flow as the 158 group, but it also clears the adapter's loading state
                    // and, on an empty page, notifies the adapter so the header change shows.
                    if (msg.arg2 == 3) {
                        HashMap infoMap = (HashMap) msg.obj;
                        int requestType = (Integer) infoMap.get("requestType");
                        int taskSize = (Integer) infoMap.get("taskSize");
                        if (getParent() != null) {
                            if (getParent() instanceof ProjectDetailsView) {
                                if (((ProjectDetailsView) getParent()).headerBar != null)
                                    ((ProjectDetailsView) getParent()).headerBar.hideProgressLoaderInUI();
                            }
                        } else {
                            if (headerBar != null)
                                headerBar.hideProgressLoaderInUI();
                        }

                        ProgressDialogHandler.dismiss((FragmentActivity) _instance.get(), "1");
                        resetFlag(requestType, false);
                        if (AdvanceTaskView.getTaskBucketTypeForCurrentRequest(requestType) == action)
                            createViews();
                        mListAdapter.setLoading(false);
                        if (taskSize == 0) {
                            setToastMessage(0, true);
                            reachedEnd = true;
                            mListAdapter.setNoHeader(false);
                            mListAdapter.notifyDataSetChanged();
                        }
                        doPostRefreshTask(requestType);
                        if (tasklistView != null)
                            tasklistView.setRefreshing(false);

                    }
                } else if (msg.arg1 == 142
                        || msg.arg1 == 141
                        || msg.arg1 == 152) {
                    // Refresh responses: after rebuilding, a pull-to-refresh restores the adapter
                    // header when items exist, and the flag is cleared.
                    if (msg.arg2 == 3) {
                        int requestType = (Integer) msg.obj;
                        if (getParent() != null) {
                            if (getParent() instanceof ProjectDetailsView) {
                                if (((ProjectDetailsView) getParent()).headerBar != null)
                                    ((ProjectDetailsView) getParent()).headerBar.hideProgressLoaderInUI();
                            }
                        } else {
                            if (headerBar != null)
                                headerBar.hideProgressLoaderInUI();
                        }
                        ProgressDialogHandler.dismiss((FragmentActivity) _instance.get(), "1");
                        if (AdvanceTaskView.getTaskBucketTypeForCurrentRequest(requestType) == action)
                            createViews();
                        doPostRefreshTask(requestType);
                        if (tasklistView != null)
                            tasklistView.setRefreshing(false);

                        if (isPullToRefresh) {
                            isPullToRefresh = false;
                            if (mListAdapter.getItemCount() > 0)
                                mListAdapter.setNoHeader(true);
                        }
                    }
                } else if (msg.arg1 == 38) {
                    // Search response: the search row's label changes to the "search next" text,
                    // and a blank PE string turns the adapter header on.
                    if (msg.arg2 == 3) {
                        HashMap taskMap = (HashMap) msg.obj;
                        String searchPageStr = (String) taskMap.get("searchPageStr");
                        refreshView();
                        TextView textView = (TextView) findViewById(R.id.search_on_server_txt);
                        textView.setText(getString(R.string.search_next_on_server));

                        if (searchPageStr.trim().length() == 0)
                            mListAdapter.setNoHeader(true);
                        if (tasklistView != null)
                            tasklistView.setRefreshing(false);

                    }
                }
                break;
            case 2:
                // Lets the options menu rebuild after each response.
                if (msg.arg1 == -135) {
                    GreaterThanElevenHelper.invalidateOptionsMenu((Activity) _instance.get());

                } else if (msg.arg1 == -130) {
                    // Hides the progress loader of whichever header bar is in use, the parent's
                    // when hosted.
                    if (getParent() != null) {
                        if (getParent() instanceof ProjectDetailsView) {
                            if (((ProjectDetailsView) getParent()).headerBar != null)
                                ((ProjectDetailsView) getParent()).headerBar.hideProgressLoaderInUI();
                        }
                    } else {
                        if (headerBar != null)
                            headerBar.hideProgressLoaderInUI();
                    }
                } else if (msg.arg1 == 326) {
                    // Shows the server search results kept in TaskCache.searchTaskList.
                    TaskCache.getInstance();
                    renderListView(TaskCache.searchTaskList);
                } else
                    refreshView();
                break;
        }

    }

    @Override
    public void gotTask() {
        // what 2 with arg1 0 matches none of the branches in handleUI, so a task push ends in
        // refreshView.
        Message msg = mHandler.obtainMessage(2);
        mHandler.sendMessage(msg);
    }

    /**
     * what 0 removes the adapter header. isToastReq shows a "no more … available" toast built from
     * string resources and TaskCache.taskNamePlural.
     */
    public void setToastMessage(int what, boolean isToastReq) {
        if (what == 0)
            mListAdapter.setNoHeader(false);
        if (isToastReq)
            MAToast.makeText((Context) _instance.get(),
                    getString(R.string.no_more_tasks_available) + " "
                            + TaskCache.taskNamePlural + " "
                            + getString(R.string.available_txt).toLowerCase(), Toast.LENGTH_SHORT);
    }

    /**
     * Null-tolerant helper that sets a view to GONE.
     */
    protected void hideView(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Null-tolerant helper that sets a view to VISIBLE.
     */
    protected void showView(View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * After task details or task creation returns RESULT_OK with refreshRequired true, clears the
     * three request-sent flags for the current scope and forces a refresh. super is called in
     * every case.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == TASK_DETAILS_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.getExtras() != null) {
                    if (data.getExtras().containsKey("refreshRequired")) {
                        boolean refreshRequired = data.getExtras().getBoolean("refreshRequired");
                        if (refreshRequired) {
                            // Without a project the global task flags are cleared; with one, the
                            // project task flags are.
                            if (projID.trim().length() == 0) {
                                TaskCache.isPendingTaskRequestSent = false;
                                TaskCache.isCompletedTaskRequestSent = false;
                                TaskCache.isDelegatedTaskRequestSent = false;
                            } else {
                                TaskCache.isPendingProjectTaskRequestSent = false;
                                TaskCache.isDelegatedProjectTaskRequestSent = false;
                                TaskCache.isCompletedProjectTaskRequestSent = false;
                            }
                            sendRefreshRequest(true);
                        }
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Routes clicks by view id: header actions, the logo, the older-tasks row, the add and sort
     * buttons and the three sort rows. Any other id goes to super.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.image_action_btn) {
            // Header action buttons carry their drawable resource id as an Integer tag, which
            // tells add and sort apart.
            int key = (int) v.getTag();
            if (key == R.drawable.action_add) {
                Intent intent = new Intent((Context) _instance.get(), AdvancedTaskDetails.class);
                makeActivityPerfromed();
                if (projID != null && projID.trim().length() > 0) {
                    intent.putExtra("createTaskForProjectID", projID);
                }
                if (getParent() != null) {
                    getParent().startActivityForResult(intent, TASK_DETAILS_REQUEST);
                } else {
                    startActivityForResult(intent, TASK_DETAILS_REQUEST);
                }
            } else if (key == R.drawable.sort_action) {

                // Spins the sort icon from 0 to its current rotation plus 180 degrees about its
                // centre over 500 ms, then opens the dialog.
                RotateAnimation anim = new RotateAnimation(0.0f, v.getRotation() + 180,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                anim.setDuration(500);
                anim.setInterpolator(new LinearInterpolator());
                v.startAnimation(anim);
                showSortDialog(posTaskSortList, v);
            }

        } else if (id == R.id.activity_title_logo || id == R.id.app_header_logo) {
            // The logo marks the screen as acting before toggling the side menu.
            isActivityPerformed = true;
            mMenuDrawer.toggleMenu();
        } else if (id == R.id.old_feeds_list_layout_id) {
            fetchOlderTasks();
        } else if (id == R.id.add_task_btn) {
            Intent intent = new Intent((Context) _instance.get(), AdvancedTaskDetails.class);
            makeActivityPerfromed();
            if (projID != null && projID.trim().length() > 0) {
                intent.putExtra("createTaskForProjectID", projID);
            }
            if (getParent() != null) {
                getParent().startActivityForResult(intent, TASK_DETAILS_REQUEST);
            } else {
                startActivityForResult(intent, TASK_DETAILS_REQUEST);
            }
        } else if (id == R.id.sort_action) {
            RotateAnimation anim = new RotateAnimation(0.0f, findViewById(R.id.sort_action).getRotation() + 180,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            anim.setDuration(500);
            anim.setInterpolator(new LinearInterpolator());
            findViewById(R.id.sort_action).startAnimation(anim);
            showSortDialog(posTaskSortList, v);
        } else if (id == R.id.by_sequence) {
            // Each sort row stores its position before dismissing the dialog, so that
            // updateFilterUI and createViews rebuild the list in the new order.
            posTaskSortList = 0;
            sortDialog.dismiss();
            updateFilterUI();
            createViews();
        } else if (id == R.id.by_priority) {
            posTaskSortList = 1;
            sortDialog.dismiss();
            updateFilterUI();
            createViews();
        } else if (id == R.id.by_due_date) {
            posTaskSortList = 2;
            sortDialog.dismiss();
            updateFilterUI();
            createViews();
        } else
            super.onClick(v);
    }

    /**
     * Hook that builds the list for the current bucket and sort; empty here.
     */
    protected void createViews() {
    }

    /**
     * Sets _instance, picks a layout from the intent, registers with the push service and wires up
     * the swipe layout, recycler and compose button. The order matters because every later step
     * reads _instance.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("MangoTaskListView", "onCreate() Start");
        super.onCreate(savedInstanceState);
        // Must come before any _instance.get() below and in the other methods.
        _instance = new WeakReference(this);
        
        // A project_id extra selects the project drawer layout, a from_side_navigation extra
        // selects the menu drawer layout, and anything else uses the plain layout.
        if(getIntent() != null && getIntent().getExtras() != null
        		&& getIntent().getExtras().getString("project_id") != null){
        	setProjectMenuDrawer(R.layout.mangotask_layout_navigation, true);
        }else if (getIntent().hasExtra("from_side_navigation"))
            super.setMenuDrawer(R.layout.mangotask_layout);
        else
            setContentView(R.layout.mangotask_layout);

        findViewById(R.id.task_header_layout_id).setVisibility(View.GONE);

        PushService svc = PushService.getPushService();
        if (svc != null) {
            // Lets the push service reach gotTask; onDestroy clears it again.
            svc.gotAdTaskListener = (IGotTaskListener) _instance.get();
        }

        tasklistView = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        UiUtility.setSwipeRefreshLayoutColor(tasklistView, (Context) _instance.get());

        listView = (EmptyRecyclerView) findViewById(R.id.task_list);
        // The recycler shows empty_list_label when it has no items, inside the swipe layout.
        UiUtility.setRecyclerDecoration(listView, R.id.empty_list_label, (Activity) _instance.get(), tasklistView);

        findViewById(R.id.compose_btn).setOnTouchListener((View.OnTouchListener) _instance.get());
        String actionStr[] = Utility.getAppsRelatedShareActions((Context) _instance.get());
        shareActions = new ArrayList<String>(Arrays.asList(actionStr));
        // With no share actions the compose button is hidden here, but onStart later sets its
        // visibility again from fromProject alone.
        if (shareActions.isEmpty())
            findViewById(R.id.compose_btn).setVisibility(View.GONE);
        Log.d("MangoTaskListView", "onCreate() End");
    }

    @Override
    protected void onDestroy() {
        // Detaches from the push service so it no longer calls gotTask on this activity.
        super.onDestroy();
        PushService svc = PushService.getPushService();
        if (svc != null) {
            svc.gotAdTaskListener = null;
        }
    }

    @Override
    public void gotPush(HashMap pushMap) {

    }

    @Override
    public void onItemClick(AdapterView parent, View v, int position, long id) {
        super.onItemClick(parent, v, position, id);
    }

    /**
     * Search and back close the side menu when the drawer state is 8 or 4 and consume the key.
     * Otherwise back always finishes the screen and is consumed. Before finishing, if the stored
     * landing page is not "TASK" (default "D"), the stored landing index becomes the selected menu
     * item and the active screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int drawerState = -1;
        if (mMenuDrawer != null) {
            drawerState = mMenuDrawer.getDrawerState();
        }

        // The search key is consumed only when it closes the drawer; otherwise it falls through to
        // super.
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            makeActivityPerfromed();
            if (drawerState == 8 || drawerState == 4) {
                mMenuDrawer.closeMenu();
                return true;
            }

        } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (drawerState == 8 || drawerState == 4) {
                mMenuDrawer.closeMenu();
                return true;
            } else {
                SharedPreferences extSharedPrefs = PulsePreferencesUtility.INSTANCE.get((Context) _instance.get());

                String defaultLandingPage = extSharedPrefs.getString("domain_landing_page", "D");
                if (!defaultLandingPage.equalsIgnoreCase("TASK")) {
                    int landingPageIndex = extSharedPrefs.getInt(
                            "landing_page_index", Constants.DEFAULT_MODEL_POSITION);
                    MenuDrawer.setSelectedIndex(landingPageIndex);
                    Utility.setActiveScreenPosition((Context) _instance.get(), landingPageIndex);
                    makeActivityPerfromed();
                }
                finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLoadMore() {
        // Load-more from the recycler uses the same paging as scrolling to the bottom.
        Log.e(getClass().getName(), "load more");
        fetchOlderTasks();
    }

    @Override
    protected void onPause() {
        // Only for a hosted screen not left by a key press: isActivityPerformed becomes false if
        // the parent's pause has already begun and true otherwise, and it is set before
        // super.onPause().
        if (!isKeyPressed && getParent() != null) {
            if (((ProjectDetailsView) getParent()).isParentOnPauseCalled())
                isActivityPerformed = false;
            else
                isActivityPerformed = true;
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        Log.d("MangoTaskListView", "onResume() Start");
        // Cleared before super.onResume(), so a new pause starts with no pending key press.
        isKeyPressed = false;
        super.onResume();
        PushService svc = PushService.getPushService();
        if (svc != null)
            svc.registerPushNotifier((IPushNotifier) _instance.get());
        Log.d("MangoTaskListView", "onResume() End");
    }

    /**
     * Fires when the last item is visible. For example, first 5, visible 5 and total 10 gives 5+5
     * == 10. With filter text it only turns the header on; otherwise, until reachedEnd, it
     * requests older tasks. An empty list never triggers.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount > 0 && (firstVisibleItem + visibleItemCount == totalItemCount)) {
            if (filterEditText.getText().length() > 0) {
                mListAdapter.setNoHeader(true);
            } else if (!reachedEnd) {
                if (mListAdapter.getItemCount() > 0) {
                    mListAdapter.setNoHeader(true);
                }
                fetchOlderTasks();
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onServiceStartCompleted() {
        super.onServiceStartCompleted();
        // Clears the key-press mark once the service start finishes.
        isKeyPressed = false;
    }

    @Override
    protected void onStart() {
        // Runs on every start, so the compose button's visibility follows fromProject each time
        // the screen becomes visible.
        super.onStart();
        if (fromProject) {
            findViewById(R.id.compose_btn).setVisibility(View.GONE);
        } else
            findViewById(R.id.compose_btn).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onStop() {
        Log.d("MangoTaskListView", "onStop() Start");
        super.onStop();
        PushService svc = PushService.getPushService();
        // Registers this activity with the push service again, as onResume does.
        if (svc != null)
            svc.registerPushNotifier((IPushNotifier) _instance.get());
        Log.d("MangoTaskListView", "onStop() End");
    }

    /**
     * Handles touches on the compose button itself and sends all other views to super. It returns
     * true for every view, so super's result is not used.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.compose_btn) {
            // Dim the button while pressed and restore it on release or cancel
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    ObjectAnimator.ofFloat(v, "alpha", 1f, 0.5f).setDuration(0).start();
                    break;
                case MotionEvent.ACTION_UP:
                    ObjectAnimator.ofFloat(v, "alpha", 0.5f, 1f).setDuration(0).start();
                    // The compose dialog opens on release only, after the button returns to full
                    // opacity; a cancelled touch just restores the opacity.
                    if (v.getId() == R.id.compose_btn)
                        Utility.openComposeDialog((Activity) _instance.get(), shareActions).show();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    ObjectAnimator.ofFloat(v, "alpha", 0.5f, 1f).setDuration(0).start();
                    break;
            }

        } else
            super.onTouch(v, event);
        return true;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }

    @Override
    public void handleListFilterActions(String filterText) {
    }

    @Override
    public void handleListFilterActions(int position) {
    }

}
