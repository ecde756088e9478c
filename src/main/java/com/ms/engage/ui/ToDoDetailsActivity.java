package com.ms.engage.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Spanned;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ToDoItem;
import com.ms.engage.Cache.ToDosCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.Transaction;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.GreaterThanElevenHelper;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MModel;

public class ToDoDetailsActivity extends EngageBaseActivity {
    private MAToolBar toolbar;
    ToDoItem originalItem, editedItem;
    /**
     * Kept in a field because the yes and no buttons reach this activity later, through onClick,
     * and must be able to dismiss it.
     */
    private Dialog confirmDialog;

    private ArrayList priorityOptions;
    Dialog priorityDialog;
    int selectedPriorityIndex;
    // The priority level picked in the priority dialog.
    int reservedCount;

    /**
     * Within this class it is set only by markEdited. It decides whether the tick is shown and
     * whether back asks before discarding.
     */
    boolean isEditing;

    /**
     * Every later call gets the activity through this reference and casts it to the type it needs:
     * Context, listener or FragmentActivity.
     */
    private WeakReference activityRef;
    private boolean supportsDueDate = false;

    /**
     * Sets the flag before rebuilding the toolbar, because refreshToolbarActions reads isEditing
     * to decide whether the tick appears.
     */
    static void markEdited(ToDoDetailsActivity activity) {
        activity.isEditing = true;
        activity.refreshToolbarActions();
    }

    /**
     * Clears the toolbar and rebuilds it on each call, so calling it again does not stack buttons.
     * The tick is added only while editing, and the trash icon only for items that are not
     * restricted. Both send clicks to this activity's onClick, which tells them apart by the
     * drawable stored as the view tag.
     */
    final void refreshToolbarActions() {
        toolbar.removeAllActionViews();
        toolbar.setActivityName(getString(R.string.feed_details_title), (AppCompatActivity) activityRef.get(),true);
        if (isEditing) {
            toolbar.setTextAwesomeButtonAction(R.drawable.tick, R.string.far_fa_check, (View.OnClickListener) activityRef.get());

        }

        if (!originalItem.isRestrict) {
            toolbar.setTextAwesomeButtonAction(R.drawable.material_delete, R.string.far_fa_trash, (View.OnClickListener) activityRef.get());
        }
    }

    @Override
    public MResponse cacheModified(MTransaction transaction) {
        Log.d("", " transaction " + transaction);
        ProgressDialogHandler.dismiss((FragmentActivity) activityRef.get(), "20000");
        Message message;
        if (transaction.requestType == 172) {
            if (transaction.mResponse.response != null && transaction.mResponse.response.containsKey("error_code")) {
                String errorCode = (String) transaction.mResponse.response.get("error_code");
                if (!errorCode.equalsIgnoreCase("200")) {
                    updateCachesAfterEdit();
                    message = mHandler.obtainMessage(-1, 0, 0, getString(R.string.str_modify_fail));
                    mHandler.sendMessage(message);
                }
            } else {
                updateCachesAfterEdit();
                message = mHandler.obtainMessage(-1, 0, 0, getString(R.string.str_modify_fail));
                mHandler.sendMessage(message);
            }
        } else if (transaction.requestType == 173) {
            if (transaction.mResponse.response != null && transaction.mResponse.response.containsKey("error_code")) {
                String errorCode = (String) transaction.mResponse.response.get("error_code");
                if (!errorCode.equalsIgnoreCase("200")) {
                    // The delete path took the item out of the cache before sending, so a failed
                    // delete adds editedItem back to the list that matches its status.
                    if (editedItem.isCompleted) {
                        ToDosCache.addToCompleted(editedItem);
                    } else {
                        ToDosCache.addToPending(editedItem);
                    }
                    message = mHandler.obtainMessage(-1, 0, 0, getString(R.string.str_delete_todo_fail));
                    mHandler.sendMessage(message);
                } else {
                    // isActivityPerformed is set before finish here, as on every exit path in this
                    // class.
                    isActivityPerformed = true;
                    setResult(RESULT_OK);
                    finish();
                }
            } else {
                if (editedItem.isCompleted) {
                    ToDosCache.addToCompleted(editedItem);
                } else {
                    ToDosCache.addToPending(editedItem);
                }
                message = mHandler.obtainMessage(-1, 0, 0, getString(R.string.str_delete_todo_fail));
                mHandler.sendMessage(message);
            }
        }

        // The base class still receives every transaction, including types other than 172 and 173.
        return super.cacheModified(transaction);
    }

    /**
     * Puts editedItem in place of originalItem in the master map and in whichever of the pending
     * or completed lists holds originalItem. A pending entry keeps its index unless it is now
     * completed, in which case it goes into completedToDos at editedItem.position. Each change to
     * the pending list is followed by cleanUpPriority and sortPending, so a kept index lasts only
     * until the sort. If neither list holds originalItem, only the master map changes.
     */
    private void updateCachesAfterEdit() {
        //update master cache
        ToDosCache.masterToDos.put(editedItem.id, editedItem);
        int indexInPending = ToDosCache.pendingToDos.indexOf(originalItem);
        if (indexInPending != -1) {
            if (editedItem.isCompleted) {
                ToDosCache.removeFromPending(originalItem);
                ToDosCache.completedToDos.add(editedItem.position, editedItem);
            } else {
                ToDosCache.pendingToDos.remove(originalItem);
                ToDosCache.pendingToDos.add(indexInPending, editedItem);
            }
            ToDosCache.cleanUpPriority();
            ToDosCache.sortPending();

        } else {
            int indexInCompleted = ToDosCache.completedToDos.indexOf(originalItem);
            if (indexInCompleted != -1) {
                if (!editedItem.isCompleted) {
                    ToDosCache.completedToDos.remove(originalItem);
                    // A to-do moved back to pending is appended at the end, and the sort below
                    // then places it.
                    ToDosCache.pendingToDos.add(editedItem);
                    ToDosCache.cleanUpPriority();
                    ToDosCache.sortPending();

                } else {

                    ToDosCache.completedToDos.remove(originalItem);
                    // Staying completed keeps the same slot, so the completed order is unchanged.
                    ToDosCache.completedToDos.add(indexInCompleted, editedItem);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.priority_layout) {
            priorityOptions = ToDosCache.getTodoPriorityForChangesPriority();
            int selectedIndex = priorityOptions.indexOf(editedItem.priority);
            AlertDialog.Builder builder = new AlertDialog.Builder((Context) activityRef.get(), R.style.AppCompatAlertDialogStyle);
            ToDoPriorityAdapter mPriorityAdapter = new ToDoPriorityAdapter((Context) activityRef.get(), R.layout.bookmark_category_item_layout, priorityOptions, selectedIndex);
            ListView listView = new ListView((Context) activityRef.get());
            listView.setAdapter(mPriorityAdapter);
            listView.setClickable(true);
            listView.setItemsCanFocus(false);
            listView.setSelection(selectedIndex);
            listView.setOnItemClickListener(new ToDoPriorityItemClickListener(this));
            listView.setDivider(null);
            builder.setView(listView);
            priorityDialog = builder.create();
            // The title joins the "select" string and the lower-cased section string with a space.
            priorityDialog.setTitle(getString(R.string.select_str) + " " + getString(R.string.str_section).toLowerCase());
            priorityDialog.show();
        } else if (view.getId() == R.id.image_action_btn) {
            int tag = Utility.getViewTag(view);
            if (tag == R.drawable.tick) {
                EditText mET = findViewById(R.id.todo_txt_item);
                // A title that is empty after trimming blocks the save: focus returns to the
                // field, a toast is shown and nothing is queued.
                if (mET.getText().toString().trim().isEmpty()) {
                    findViewById(R.id.todo_txt_item).requestFocus();
                    MAToast.makeText(this, (getString(R.string.name_validity)), Toast.LENGTH_SHORT);
                    return;
                }
                String[] modifyTodoRequestParams;
                if (supportsDueDate) {
                    // Stays null when no due date is set, so the last request parameter is null.
                    String dueDateStr = null;
                    if (originalItem.dueDate != 0) {
                        // dueDate is held in milliseconds and sent in seconds, for example
                        // 1700000000123 becomes "1700000000"; editedItem.dueDate is set to the
                        // same seconds value.
                        dueDateStr = originalItem.dueDate / 1000 + "";
                        editedItem.dueDate = originalItem.dueDate / 1000;
                    }
                    modifyTodoRequestParams = new String[]{Engage.sessionId, originalItem.id, originalItem.title, originalItem.priority.priority + "", originalItem.isCompleted ? "false" : "true", dueDateStr};
                } else {
                    modifyTodoRequestParams = new String[]{Engage.sessionId, originalItem.id, originalItem.title, originalItem.priority.priority + "", originalItem.isCompleted ? "false" : "true"};
                }

                // Queued as type 172 with this activity as the listener, so the reply comes to
                // cacheModified, and editedItem travels with the transaction. The activity
                // finishes right after queuing, without waiting for that reply.
                Transaction transaction = new Transaction(1, "PUT", Constants.JSON_GET_URL + "todos/" + editedItem.id + ".json", Utility.getCookie(), 172,
                        modifyTodoRequestParams, Cache.responseHandler,
                        (ICacheModifiedListener) activityRef.get(), editedItem, 1);
                TransactionQManager.getInstance().addRoRToQueue(transaction);
                if (originalItem.priority.priority != editedItem.priority.priority && !originalItem.isCompleted) {
                    ToDosCache.sortPending();
                }
                if (!originalItem.isCompleted && editedItem.isCompleted) {
                    ToDosCache.completedToDos.remove(originalItem);
                    ToDosCache.addToPending(originalItem);
                } else if (originalItem.isCompleted && !editedItem.isCompleted) {
                    ToDosCache.removeFromPending(originalItem);
                    ToDosCache.addToCompleted(originalItem);
                }
                isActivityPerformed = true;
                setResult(RESULT_OK);
                finish();
            } else if (tag == R.drawable.material_delete) {
                // The activity is passed as the dialog's click listener, and the yes and no
                // branches below handle its buttons.
                confirmDialog = UiUtility.getDialogBox((Activity) activityRef.get(), (View.OnClickListener) activityRef.get(), getString(R.string.str_delete), getString(R.string.delete_alert_are_you_sure_you) + " " + getString(R.string.str_to_do) + "?");
                confirmDialog.show();

            }
        } else if (view.getId() == R.id.signout_yes_btn_id) {
            // The progress dialog stays up until cacheModified dismisses it under the same "20000"
            // tag.
            ProgressDialogHandler.show((FragmentActivity) activityRef.get(), getString(R.string.processing_str), true, false, "20000");
            if (confirmDialog != null) {
                confirmDialog.dismiss();
            }
            String[] deleteTodoRequestParams = new String[]{Engage.sessionId, ((MModel) originalItem).id};
            Transaction transaction = new Transaction(1, "DELETE", Constants.JSON_GET_URL + "todos/" + editedItem.id + ".json", Utility.getCookie(), 173,
                    deleteTodoRequestParams, Cache.responseHandler,
                    (ICacheModifiedListener) activityRef.get(), editedItem, 1);
            TransactionQManager.getInstance().addRoRToQueue(transaction);
            // The item leaves the cache at once, before the server answers; cacheModified adds it
            // back if the delete fails.
            ToDosCache.deleteToDo(editedItem.id);

        } else if (view.getId() == R.id.signout_no_btn_id) {
            if (confirmDialog != null) {
                confirmDialog.dismiss();
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created first, because every later step reaches the activity through this reference.
        activityRef = new WeakReference(this);
        setContentView(R.layout.todo_details_layout);
        // Versions are compared part by part as numbers. "12.6" and "12.10" both pass the "12.6"
        // check, but "9.0" does not. The default "0.0" never passes.
        String version = PulsePreferencesUtility.INSTANCE.get((Context)activityRef.get()).getString("mangoapps_current_version", "0.0");
        supportsDueDate = Utility.compareVersion(version, "12.6");
        hasSectionLabel = Utility.compareVersion(version, "12.9");
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String todoId = bundle.getString("todo_id");
            // Looks in masterToDos first and then in masterToDosOther; if neither map has the id,
            // the activity closes with a toast.
            originalItem = (ToDoItem) ToDosCache.masterToDos.get(todoId);
            if (originalItem == null) {
                originalItem = (ToDoItem) ToDosCache.masterToDosOther.get(todoId);
            }
            if (originalItem == null) {
                //res deleted do something
                isActivityPerformed = true;
                finish();
            }
            Log.d("", "id " + todoId);
            Log.d("", "oldReferenceNewValueTodo " + originalItem);
            if (originalItem != null) {
                // The copy takes the id, title, priority level, position, last-activity time and
                // completion status. dueDate is not copied here; the save path sets it from
                // originalItem.
                editedItem = new ToDoItem(originalItem.id, originalItem.title, originalItem.priority.priority, originalItem.position, originalItem.getTimeOfLastActivity(), originalItem.isCompleted);
            } else {
                MAToast.makeText((Context) activityRef.get(), R.string.str_todo_not_avail, Toast.LENGTH_LONG);
                isActivityPerformed = true;
                finish();
                return;
            }
        } else {
            MAToast.makeText((Context) activityRef.get(), R.string.str_todo_not_avail, Toast.LENGTH_LONG);
            isActivityPerformed = true;
            finish();
            return;
        }
        Toolbar toolBar = findViewById(R.id.headerBar);
        toolbar = new MAToolBar((AppCompatActivity) activityRef.get(),toolBar);

        // Must run after toolbar and originalItem are set, since it reads originalItem.isRestrict.
        refreshToolbarActions();
        final Spanned htmlTitle = KUtility.INSTANCE.fromHtml(originalItem.title);
        EditText mEditText = findViewById(R.id.todo_txt_item);
        Utility.setEmojiFilter(mEditText);
        // The title is stored as HTML and shown as plain trimmed text, with the cursor placed at
        // its end.
        mEditText.setText(htmlTitle.toString().trim());
        mEditText.setSelection(mEditText.getText().length());
        if(hasSectionLabel){
            ((TextView) findViewById(R.id.priority_label)).setText(R.string.str_section);
        }
        mEditText.addTextChangedListener(new TodoTitleWatcher(this));
        RelativeLayout priorityLayout = findViewById(R.id.priority_layout);
        priorityLayout.setOnClickListener((View.OnClickListener) activityRef.get());
        ToDoItem.Priority  selectedPriority = (ToDoItem.Priority) ToDosCache.toDoPriorityMaster.get(originalItem.priority.priority);
         if(selectedPriority == null){
             selectedPriority = (ToDoItem.Priority) ToDosCache.toDoPriorityMasterOther.get(originalItem.priority.priority);
         }
        if (selectedPriority == null) {
            isActivityPerformed = true;
            finish();
            return;
        }
        ((TextView) findViewById(R.id.priority_value)).setText(selectedPriority.name);
        RadioGroup bookmarkTypeGroup = findViewById(R.id.todo_priority_grp);
        bookmarkTypeGroup.setOnCheckedChangeListener(new ToDoStatusCheckListener(this));
        if (editedItem.isCompleted) {
            ((RadioButton) bookmarkTypeGroup.findViewById(R.id.completed_todo)).setChecked(true);
        }
        final TextInputLayout dueDateET = findViewById(R.id.due_date_txt);
        // Restricted items are read-only: every input is disabled and its listener removed. The
        // radio buttons get the disabled tint, and refreshToolbarActions has already left out the
        // trash icon.
        if (originalItem.isRestrict) {
            //disable all controls
            bookmarkTypeGroup.setEnabled(false);
            ((TextInputLayout)findViewById(R.id.todo_txt_item_layout)).setEnabled(false);
            dueDateET.setEnabled(false);
            bookmarkTypeGroup.setOnCheckedChangeListener(null);
            mEditText.setEnabled(false);
            priorityLayout.setOnClickListener(null);
            findViewById(R.id.priority_value).setEnabled(false);
            findViewById(R.id.pending_todo).setEnabled(false);
            findViewById(R.id.completed_todo).setEnabled(false);
            RadioButton mCompletedButton = findViewById(R.id.completed_todo);
            RadioButton mPendingButton = findViewById(R.id.pending_todo);
            // setButtonTintList exists only from API 21, so older devices keep their default tint.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                mPendingButton.setButtonTintList(getResources().getColorStateList(R.color.disabled_chip_bg_color));
                mCompletedButton.setButtonTintList(getResources().getColorStateList(R.color.disabled_chip_bg_color));

            }

        }

        GreaterThanElevenHelper.invalidateOptionsMenu((Activity) activityRef.get());
        if (supportsDueDate) {
            findViewById(R.id.divider).setVisibility(View.VISIBLE);
            dueDateET.setVisibility(View.VISIBLE);
            // The field is not focusable, so a tap goes to the click listener instead of opening
            // the keyboard; the listener is attached only for unrestricted items.
            dueDateET.getEditText().setFocusable(false);
            if (originalItem.dueDate != 0) {
                // Here dueDate is read as milliseconds since the epoch.
                long dueDateInMillis = new Date(originalItem.dueDate).getTime();
                dueDateET.getEditText().setText(TimeUtility.formatTimeOfByUserDate(dueDateInMillis));
            }
            if (!originalItem.isRestrict)
                dueDateET.getEditText().setOnClickListener(new ToDoDueDateClickListener(this, dueDateET));
        } else {
            findViewById(R.id.due_date_txt).setVisibility(View.GONE);
            findViewById(R.id.divider).setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here so that unsaved edits can be confirmed first.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * With unsaved edits, asks before leaving. The dialog's yes and no buttons get their own
     * revert and cancel listeners, which replace the ones getDialogBox set. With no edits, closes
     * at once with RESULT_CANCELED.
     */
    private void handleBack() {
        if (isEditing) {
            int bodyResId = R.string.str_cancel_edit_text;
            AppCompatDialog dialog = UiUtility.getDialogBox((Activity) activityRef.get(), (View.OnClickListener) activityRef.get(), R.string.discard, bodyResId);
            View yesBtn = dialog.findViewById(R.id.signout_yes_btn_id);
            yesBtn.setOnClickListener(new ToDoDetailsRevertListener(this, dialog));
            View noBtn = dialog.findViewById(R.id.signout_no_btn_id);
            noBtn.setOnClickListener(new ToDoDiscardCancelClickListener(this, dialog));
            dialog.show();
        }
        else {
            setResult(RESULT_CANCELED);
            isActivityPerformed = true;
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up button takes the same path as hardware back, and the call still falls
        // through to the base class.
        if (item.getItemId() == android.R.id.home) {
            handleBack();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Set in onCreate for versions at or above "12.9" (numeric order). When true, the priority
     * label reads as the section string.
     */
    boolean hasSectionLabel = false;
}
