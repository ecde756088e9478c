/*
 * Hosts section management: the section list fragment and the add/edit section fragment share
 * R.id.container, and updateHeaderBar swaps the toolbar actions to match the mode. Tick and add
 * actions arrive in onClick; tick is routed to the onSave of whichever fragment is visible. Back
 * and home both go through onBackRequested, which pops the edit fragment or finishes, first
 * showing a discard dialog when the relevant fragment is dirty; discardPending tells the dialog
 * which of the two to do. Replies to the priority requests dismiss the "101" progress dialog, post
 * status messages and, on success, step back the same way.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.ms.engage.Cache.ToDoItem;
import com.ms.engage.R;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.WeakReference;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class ManageTodoActivity extends EngageBaseActivity {
	MAToolBar toolBar;
	WeakReference activityRef;
	/**
	 * Implemented by the fragments that onClick casts to it when tick is pressed.
	 */
	interface Savable{
		public void onSave();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_edit_team);
		activityRef = new WeakReference(this);
		Toolbar headerBar = (Toolbar) findViewById(R.id.headerBar);
    	toolBar = new MAToolBar((AppCompatActivity)activityRef.get(), headerBar);
    	findViewById(R.id.bottom_menu).setVisibility(View.GONE);
    	// Starts in list mode with no changes, so only the add action shows.
    	updateHeaderBar(true, false);
		// On recreation the fragment manager restores the fragments, so the list is added only on
		// a fresh start. It is put on the back stack, so the list alone counts as one entry.
		if (savedInstanceState == null) {
			ManageToDoSectionsFragment fragment = new ManageToDoSectionsFragment();
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.container,fragment,ManageToDoSectionsFragment.TAG)
					.addToBackStack(ManageToDoSectionsFragment.TAG)
					.commit();
		}
	}

	/**
	 * Clears all actions before adding new ones. List mode shows add, plus tick only when there
	 * are changes, and the next button; edit mode shows only tick, titled new or edit by
	 * editingPriority, and hides the next button. onClick tells the buttons apart by comparing the
	 * view tag with these drawable ids.
	 */
	public void updateHeaderBar(boolean sectionList,boolean hasChanges){
		toolBar.removeAllActionViews();
		if(sectionList) {
			if (hasChanges) {
				toolBar.setTextAwesomeButtonAction(R.drawable.tick, R.string.far_fa_check, (View.OnClickListener) activityRef.get());
			}
			toolBar.setTextAwesomeButtonAction(R.drawable.action_add, R.string.far_fa_plus_circle, (View.OnClickListener) activityRef.get());
			toolBar.setActivityName(getString(R.string.str_manage_sections),(AppCompatActivity) activityRef.get(), true);
			findViewById(R.id.next_btn).setVisibility(View.VISIBLE);
		} else {
			if (editingPriority == null) {
				toolBar.setTextAwesomeButtonAction(R.drawable.tick, R.string.far_fa_check, (View.OnClickListener) activityRef.get());
				toolBar.setActivityName(getString(R.string.str_new_section),(AppCompatActivity)activityRef.get(), true);
			} else {
				toolBar.setTextAwesomeButtonAction(R.drawable.tick, R.string.far_fa_check, (View.OnClickListener) activityRef.get());
				toolBar.setActivityName(getString(R.string.str_edit_section),(AppCompatActivity)activityRef.get(), true);
			}
			findViewById(R.id.next_btn).setVisibility(View.GONE);
		}
	}

	/**
	 * Null means a new section is being added; read for the header title and by
	 * sendDeletedRequest.
	 */
	ToDoItem.Priority editingPriority;
	/**
	 * The first call adds the edit fragment on top of the list and pushes a back-stack entry, so
	 * the list stays underneath. Later calls only show the existing edit fragment and hide the
	 * list in two separate transactions, without updating the header.
	 */
	protected void addEditToDoHeaderFragment(ToDoItem.Priority priority) {
		editingPriority = priority;
		FragmentManager manager = getSupportFragmentManager();
		Fragment addEditToDoSectionFragment = manager.findFragmentByTag(AddEditToDoSectionFragment.TAG);
		if(addEditToDoSectionFragment == null) {
			addEditToDoSectionFragment = new AddEditToDoSectionFragment();
			manager.beginTransaction().add(R.id.container,addEditToDoSectionFragment,AddEditToDoSectionFragment.TAG).addToBackStack(AddEditToDoSectionFragment.TAG).commit();
			updateHeaderBar(false,false);
		}
		else {
			manager.beginTransaction().show(addEditToDoSectionFragment).commit();
			Fragment listFragment = manager.findFragmentByTag(ManageToDoSectionsFragment.TAG);
			manager.beginTransaction().hide(listFragment).commit();
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks on anything but a toolbar action button go to the superclass.
		if(v.getId() == R.id.image_action_btn) {
			int icon = (int) v.getTag();
			FragmentManager manager = getSupportFragmentManager();
			if(R.drawable.action_add == icon){
				addEditToDoHeaderFragment(null);
			} else if(R.drawable.tick == icon) {
				Fragment editFragment = manager.findFragmentByTag(AddEditToDoSectionFragment.TAG);
				// Tick saves the edit fragment when it is visible, otherwise the list's new order.
				if(editFragment != null && editFragment.isVisible()) {
					((Savable) editFragment).onSave();
				}
				else{
					Fragment listFragment = manager.findFragmentByTag(ManageToDoSectionsFragment.TAG);
					if(listFragment != null)
						((Savable)listFragment).onSave();
				}
			}
		} else {
			super.onClick(v);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for every item, so no menu item reaches the superclass.
		if (item.getItemId() == android.R.id.home){
			onBackRequested();
		}
		return true;
		
	}
	/**
	 * True when the dialog's confirm button should pop the edit fragment, false when it should
	 * close the screen.
	 */
	private boolean discardPending = false;
	private void onBackRequested(){
		FragmentManager manager = getSupportFragmentManager();
		int backStackEntry = manager.getBackStackEntryCount();
		Fragment fragment = manager.findFragmentByTag(AddEditToDoSectionFragment.TAG);
		// More than one entry means the edit fragment sits above the list; for example list plus
		// edit gives a count of 2.
		if(backStackEntry > 1 && fragment != null && fragment.isVisible()){
			if(((AddEditToDoSectionFragment)fragment).isDirty) {
				showDiscardDialog();
				discardPending = true;
			}
			else
				popEditFragment();
		}
		else {
			fragment = manager.findFragmentByTag(ManageToDoSectionsFragment.TAG);
			if(fragment != null && ((ManageToDoSectionsFragment)fragment).isDirty) {
				showDiscardDialog();
				// Confirming this dialog closes the screen without saving the order; RESULT_OK is
				// set only on a clean exit below.
				discardPending = false;
			}
			else {
				setResult(RESULT_OK);
				isActivityPerformed = true;
				finish();
			}
		}
	}
	private void showDiscardDialog(){
    	// Both dialog buttons get their own listeners, replacing whatever the helper attached.
    	final AppCompatDialog dialog = UiUtility.getDialogBox((Activity) activityRef.get(), (View.OnClickListener) activityRef.get(), R.string.discard, R.string.str_cancel_edit_text);
		dialog.findViewById(R.id.signout_yes_btn_id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(discardPending) {
					popEditFragment();
					discardPending = false;
				}
				else{
					isActivityPerformed = true;
					finish();
				}
				dialog.dismiss();
			}
		});
    	dialog.findViewById(R.id.signout_no_btn_id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackRequested();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Deletes the section being edited; without a network nothing is sent and no progress dialog
	 * appears. The reply arrives in cacheModified.
	 */
	public void sendDeletedRequest(){
		if (Utility.isNetworkAvailable((Context) activityRef.get())) {
			ProgressDialogHandler.show((FragmentActivity) activityRef.get(), getString(R.string.processing_str), true, false, "101");
			RequestUtility.deletePriorityRequest((ICacheModifiedListener) activityRef.get(), ((ManageTodoActivity) activityRef.get()).editingPriority);
		}
	}

	@Override
	public MResponse cacheModified(MTransaction mtransaction) {
		MResponse mResponse = super.cacheModified(mtransaction);
		int requestType = mtransaction.requestType;
		if(!mResponse.isHandled){
			// 448 to 451: priority requests handled by this screen
			if(mResponse.isError){
				if(requestType == 448 || requestType == 449
						|| requestType == 450 ||requestType == 451 ){
					String msg = mResponse.errorString;
					Message msgObj = mHandler.obtainMessage(-1, 0, 0, msg);
					Message actionItemMessage = mHandler.obtainMessage(1, requestType, 4);
					mHandler.sendMessage(msgObj);
					mHandler.sendMessage(actionItemMessage);
					ProgressDialogHandler.dismiss((FragmentActivity) activityRef.get(), "101");
				}
			} else if(requestType == 448 || requestType == 449
					|| requestType == 450 ||requestType == 451 ){
				Message actionItemMessage = mHandler.obtainMessage(1, requestType, 3);
				mHandler.sendMessage(actionItemMessage);
				ProgressDialogHandler.dismiss((FragmentActivity) activityRef.get(), "101");
				onBackRequested();
			}
		}
		return mResponse;
	}
	/**
	 * Shows the list again, removes the edit fragment at once with commitNow, then pops its
	 * back-stack entry and resets the header to list mode without changes.
	 */
	private void popEditFragment(){
		FragmentManager manager = getSupportFragmentManager();
		Fragment listFragment = manager.findFragmentByTag(ManageToDoSectionsFragment.TAG);
		Fragment editFragment = manager.findFragmentByTag(AddEditToDoSectionFragment.TAG);
		if(listFragment != null)
			manager.beginTransaction().show(listFragment).commit();
		manager.beginTransaction().remove(editFragment).commitNow();
		manager.popBackStack();
		updateHeaderBar(true,false);
	}
}
