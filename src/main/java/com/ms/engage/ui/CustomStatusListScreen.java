/*
 * Shows the custom status options and lets the user pick, add, edit or clear a status. Options
 * come from the shared cache, falling back to a resource array, and the current status is appended
 * if missing. Server errors, push errors and results from the add/edit screen become handler
 * messages, so list updates and toasts all run in handleUI. New statuses are also written to the
 * database on a background thread. Leaving through back, home or the header logo sets RESULT_OK
 * only when statusChanged is true, and push registration is held between onStart and onStop.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.CustomStatusModel;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.communication.PushService;
import com.ms.engage.storage.CustomStatusTable;
import com.ms.engage.storage.DBManager;
import com.ms.engage.utils.AnalyticsUtility;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.recycler.SimpleDividerItemDecoration;
import com.ms.engage.widget.recycler.SwipeMenuRecyclerView;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Vector;

import ms.imfusion.comm.IHttpTransactionListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

/*
 * 
 * CustomStatusListScreen creates a screen where a user can set his custom
 * status either by selecting from the listed statuses
 * or by entering a new status.
 * 
 */

public class CustomStatusListScreen extends EngageBaseActivity implements
		 IPushNotifier {
	/**
	 * Soft reference to this activity, assigned first in onCreate; every context, listener and
	 * notifier the screen hands out is read through it, so it must be set before setupStatusList
	 * runs.
	 */
	protected SoftReference _instance;
	private Vector statusOptions;
	private final String TAG2 = "CustomStatusListScreen";
	private CustomStatusListAdapter adapter;
	/**
	 * Set when a new status is added or the add/edit screen returns OK; the back, home and logo
	 * exits read it to decide whether to set a result.
	 */
	private boolean statusChanged = false;
	private SwipeMenuRecyclerView statusList;

	/**
	 * Marks the activity as acted on and sets resultCode only when result is true, otherwise the
	 * caller receives Android's default canceled result; then finishes and plays the exit
	 * transition.
	 */
	private void finishWithResult(boolean result,int resultCode) {
		isActivityPerformed = true;
		if(result){
			setResult(resultCode);						
		}
		finish();
		UiUtility.endActivityTransition((Activity) _instance.get());
	}

	/**
	 * Builds the option list and binds it to the recycler view; it runs again from handleUI after
	 * a status error to redraw from the cache.
	 */
	private void setupStatusList() {
		// The cached Vector itself is used, so the adds below also change
		// Cache.customStatusOptions.
		statusOptions = Cache.customStatusOptions;

		// With no cached options, each default string from the resource array is added and the
		// list is saved by a CustomStatusSaveTask.
		if (statusOptions == null || statusOptions.isEmpty()) {
			String[] statusOptionA = getResources().getStringArray(R.array.custom_status_default_options);
			for (String option : statusOptionA) {
				statusOptions.add(new CustomStatusModel(option));
			}
			new CustomStatusSaveTask(this).start();
		}

		// The current status is appended only when not blank and when contains, which uses
		// CustomStatusModel.equals, finds no match.
		String curStatus = Utility.getMyCustomStatus((Context)_instance.get()).trim();
		if (curStatus.length() != 0) {
			CustomStatusModel cStatusMdl = new CustomStatusModel(curStatus);
			if (!statusOptions.contains(cStatusMdl)) {
				statusOptions.add(cStatusMdl);
			}
		}

		adapter = new CustomStatusListAdapter((Context)_instance.get(),R.layout.single_choice_checkmark_layout,statusOptions,(View.OnClickListener)_instance.get(),getIHttpTransactionListener());
		statusList = findViewById(R.id.status_list);
		statusList.setLayoutManager(new LinearLayoutManager((Context)_instance.get()));
		// Only the first call adds a divider, because this method can run again and a second
		// decoration would draw doubled dividers.
		if (statusList.getItemDecorationCount() == 0) {
			statusList.addItemDecoration(new SimpleDividerItemDecoration((Context)_instance.get()));
		}
		RelativeLayout footer = (RelativeLayout) getLayoutInflater().inflate(R.layout.custom_status_list_footer,null);
		footer.setVisibility(View.VISIBLE);

		statusList.setAdapter(adapter);
		adapter.clearVisibility();
	}

	/**
	 * The base class processes the response first; then a failed request of type 214 posts what=1,
	 * arg1=214, arg2=4 with the error text, so handleUI shows it and rebuilds the list on the UI
	 * thread. Type 10 and empty response maps return the base result unchanged.
	 */
	public MResponse cacheModified(MTransaction transaction) {
		Log.d(TAG2,"cacheModified() :BEGIN ");
		HashMap objMap = transaction.mResponse.response;
		MResponse response = null;
		response = super.cacheModified(transaction);
		if(objMap != null && objMap.size() > 0) {
			int requestType = transaction.requestType;
			com.ms.engage.communication.LogUtils.logMessage("cacheModified() :requestType ", requestType,TAG2);
			switch (requestType) {
			case 10:
				return response;
			default:
				if(response.isError){
					if (requestType == 214) {						
						Message message = mHandler.obtainMessage(1, requestType, 4, response.errorString);
						mHandler.sendMessage(message);

					}
				}
			}
		}
		return response;
	}

	/*
	 * This method returns the intent for adding the custom status
	 */
	protected Intent getAddCustomStatusIntent() {
		return new Intent((Context)_instance.get(), AddCustomStatusScreen.class);
	}

	protected IHttpTransactionListener getIHttpTransactionListener() {
		return Cache.responseHandler;
	}

	/*
	 * Handles a push reporting a custom status error and restores the status it carries.
	 * @see com.ms.engage.callback.IPushNotifier#gotPush(java.util.HashMap)
	 */
	@Override
	public void gotPush(HashMap response) {

		// Reacts only to pushes whose gotResponse is errorMessage; extraInfo carries the status to
		// restore, and null becomes the empty string.
		if (response != null
				&& response.containsKey("gotResponse")
				&& response.get("gotResponse").equals(
						"errorMessage")) {
			String extraInfo = "";
			if (response.containsKey("extraInfo")) {
				extraInfo = (String) response.get("extraInfo");
				if (extraInfo == null || extraInfo.length() == 0) {
					extraInfo = "";
				}

				// Restores the status in the user object, the static copy and the my_status
				// preference together so all three agree; skipped when no user is loaded.
				if(Engage.myUser!=null){
					Engage.myUser.customStatus=extraInfo;
					Engage.myCustomStatus=extraInfo;
					PulsePreferencesUtility.INSTANCE.get((Context)_instance.get())
							.edit()
							.putString("my_status", extraInfo)
							.commit();
				}				
			}

			// Reuses the 214/4 message from cacheModified, so toast and list rebuild follow one
			// path.
			Message message = mHandler.obtainMessage(1, 214, 4, getString(R.string.EXP_MALFORMED_URL));
			mHandler.sendMessage(message);
		}
	}

	/**
	 * what=2 carries list updates: arg1 -132 only refreshes, -151 adds the status text in obj.
	 * what=1 with arg1 214 and arg2 4 shows the error text and rebuilds the list, while 214 with
	 * any other arg2 is ignored. Everything else goes to the base class.
	 */
	@Override
	public void handleUI(Message message) {
		if (message.what == 2) {
			if (message.arg1 == -132) {
				adapter.notifyDataSetChanged();
			} else if (message.arg1 == -151) {
				String answer = (String) message.obj;
				final CustomStatusModel status = new CustomStatusModel(answer);
				statusOptions.add(status);
				adapter.notifyDataSetChanged();
				statusChanged = true;

				Utility.updateCustomStatusOnUI(Engage.myUser.presence,answer,(Context)_instance.get(),getIHttpTransactionListener());
				// The database write runs on a background-priority thread and holds Cache.lock so
				// it cannot interleave with other code locked on it; failures are only printed and
				// the database is closed in every case.
				new Thread() {
					public void run() {
						android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
						synchronized (Cache.lock) {
							SQLiteDatabase database = null;
							try {
								DBManager dbManager = new DBManager((Context)_instance.get());
								database = dbManager.getWritableDatabase();
								CustomStatusTable.addRecord(database, status);
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								if (database != null) {
									database.close();
								}
							}
						}
					}
				}.start();
			}
			else {
				super.handleUI(message);
			}
		} 
		 else if (message.what == 1) {
			if(message.arg1 == 214){
				if(message.arg2 == 4){
					// A null or blank text skips the toast, but the list is still rebuilt.
					if(message.obj != null && ((String)message.obj).trim().length() >0){
						MAToast.makeText((Context)baseIntsance.get(), (String)message.obj, Toast.LENGTH_LONG);
					}
					setupStatusList();
				}
			} else {
				super.handleUI(message);
			}
		} else {
			super.handleUI(message);
		}
	}

	/**
	 * Request code 100 comes from both the new-status and edit buttons. A non-blank trimmed
	 * CUSTOM_STATUS, for example " Busy " becoming "Busy", is added through a -151 message; a
	 * blank one only refreshes through -132.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == 100 && resultCode == RESULT_OK) {
			if(data!=null && data.getExtras()!=null && data.getExtras().getString("CUSTOM_STATUS")!=null){
				String data2 = (""+data.getExtras().getString("CUSTOM_STATUS")).trim();
				if(!data2.isEmpty()){
					Message message = mHandler.obtainMessage(2, -151, -151,data2);
					mHandler.sendMessage(message);
				} else {
					Message message = mHandler.obtainMessage(2, -132, -132);
					mHandler.sendMessage(message);	
				}
			}
			// Any OK result counts as a change, even when no status text came back.
			statusChanged = true;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/*
	 * This method handles the click events on header,newStatus,clearStatus
	 * buttons,the elements of the list and edit button for a particular item in
	 * the list
	 */
	public void onClick(View view) {
		isActivityPerformed = true;

		int id = view.getId();

		// Header logo exit: a result is set only if statusChanged is true.
		if (id == R.id.activity_title_logo
				|| id == R.id.app_header_logo) {
			if (statusChanged) {
				finishWithResult(true, RESULT_OK);
			} else {
				finishWithResult(false, RESULT_OK);
			}
		}
		// Clicked on new status button
		else if (id == R.id.new_status) {
			isActivityPerformed = true;
			Intent intent = getAddCustomStatusIntent();
			intent.putExtra("from", "customstatus");
			startActivityForResult(intent, 100);
			UiUtility.startActivityTransition((Activity) _instance.get());
		}
		// Clicked on clear status button
		else if (id == R.id.clear_status) {
			// Clearing sends an empty status with the current presence and finishes with RESULT_OK
			// regardless of statusChanged.
			Utility.updateCustomStatusOnUI(Engage.myUser.presence,"",(Context)_instance.get(),getIHttpTransactionListener());
			finishWithResult(true, RESULT_OK);
		} else if (id == R.id.smContentView) {
			
			CustomStatusListAdapter.Holder holder=(CustomStatusListAdapter.Holder)view.getTag();
			
			view.requestFocusFromTouch();
			view.setBackgroundResource(R.drawable.custom_status_list_selector);
			// The row position is read from the tag of the holder's remove button.
			int selectedPosition= (Integer)holder.btn_remove.getTag();
				
				String status = Engage.myCustomStatus;
				// Only a status different from the current one is sent; with no user loaded the
				// presence argument falls back to 3. The result becomes OK but the screen stays
				// open.
				if (status == null
						|| !status.equals(((CustomStatusModel) statusOptions
								.get(selectedPosition)).toString())) {
					Utility.updateCustomStatusOnUI(Engage.myUser!=null?((int)Engage.myUser.presence):3,((CustomStatusModel) statusOptions.get(selectedPosition)).toString(),(Context)_instance.get(),getIHttpTransactionListener());
					Message message = mHandler.obtainMessage(2, -132, -132);
					mHandler.sendMessage(message);
					setResult(RESULT_OK);
				}
		}
		// Clicked on edit status button in the list
		else if (id == R.id.btn_edit) {
			Intent intent = getAddCustomStatusIntent();

			// The edit button's tag holds the row position; that row is marked not visible before
			// the edit screen opens, and the position is passed as SELECTED_STATUS_POS.
			int pos = Integer.parseInt("" + view.getTag());
			adapter.getItem(pos).setVisible(false);
			intent.putExtra("SELECTED_STATUS_POS", pos);
			startActivityForResult(intent, 100);
			UiUtility.startActivityTransition((Activity) _instance.get());
		} else {
			super.onClick(view);
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Assigned before setupStatusList and the toolbar setup, which read the context through
		// it.
		_instance = new SoftReference(this);

		setContentView(R.layout.custom_status_list);

		setupStatusList();
		Toolbar toolbar = findViewById(R.id.headerBar);
		MAToolBar toolbarhelper = new MAToolBar((AppCompatActivity)_instance.get(), toolbar);			
		// App type 6 gets its own header bar helper; other types get a plain Status title with its
		// colour, and both are centred.
		if (EngageApp.getAppType() == 6) {
			Utility.setOCHeaderBar(toolbarhelper, "Status", (AppCompatActivity)_instance.get());
		} else {
			toolbarhelper.removeAllActionViews();
			toolbarhelper.setActivityName("Status",(AppCompatActivity)_instance.get(),true);
			toolbarhelper.setTitleTextColor(R.color.header_bar_title_txt_color);
		}		
		toolbarhelper.setTitleToCentre();
		AnalyticsUtility.sendScreenName("a_custom_status");
	}

	protected void onDestroy() {
		super.onDestroy();
		if(statusList!=null)
			unregisterForContextMenu(statusList);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back uses the same exit rule as the header logo and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (statusChanged) {
				finishWithResult(true, RESULT_OK);
			} else {
				finishWithResult(false, RESULT_OK);
			}
			return true;
		} 
		return super.onKeyDown(keyCode, event);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId())
		{
		case android.R.id.home:
			// Home finishes the same way but still passes the item to the base class.
			if (statusChanged) {
				finishWithResult(true, RESULT_OK);
			} else {
				finishWithResult(false, RESULT_OK);
			}
			break;
		}		
		return super.onOptionsItemSelected(item);
	}

	protected void onStart() {

		super.onStart();

		// Refreshes the list on every start, such as after returning from the add/edit screen,
		// then registers for pushes; onStop removes the same registration.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}

		PushService progressService = PushService.getPushService();
		if (progressService != null) {
			progressService.registerPushNotifier((IPushNotifier)_instance.get());
		}
	}

	protected void onStop() {
		super.onStop();
		
		PushService progressService = PushService.getPushService();
		if (progressService != null) {
			progressService.unRegisterPushNotifier((IPushNotifier)_instance.get());
		}
	}
}
