/*
 * Screen for naming a new group conversation. Member ids, email ids, group ids, a total size and a
 * default name arrive as intent extras. The Start action and the keyboard Done key send a create
 * request, and the server reply comes back through cacheModified. That method posts a handler
 * message, which handleUI turns into opening the compose screen for the new conversation or, for a
 * disabled-device error, logging out. Setup runs in callOnCreate, either directly from onCreate or
 * later from onServiceStartCompleted.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ms.engage.Cache.CacheIntentUtils;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.communication.PushService;
import com.ms.engage.utils.AnalyticsUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MConversation;

public class NameConvScreen extends EngageBaseActivity{
	/**
	 * Weak reference to this activity, used as context and as the listener passed to requests and
	 * the toolbar.
	 */
	private WeakReference activityRef;
	
	private EditText nameEdit;
	
	private MAToolBar toolBar;
	
	/**
	 * Filled from intent extras in callOnCreate and passed unchanged to the create request.
	 */
	String userIds="",emailIds="",groupIds="";
	
	int totalSize=0;
	
	@Override
    public MResponse cacheModified(MTransaction response) {
        Log.d("NameConvScreen", "cacheModified() : BEGIN");
		// Read before super.cacheModified runs, so it holds the response map as it was delivered.
		HashMap mResponseData = response.mResponse.response;
		MResponse mResponse = super.cacheModified(response);
		int requestType = response.requestType;
		
		if (!mResponse.isHandled) {
			if (mResponse.isError) { 
				if (progressDialog_new != null) 
					progressDialog_new.cancel();
				
				String errorMessage = mResponse.errorString;
				
				// Request type 251 errors are posted with arg2 4, which handleUI turns into a
				// logout.
				if (requestType == 251) {
					Message message = mHandler.obtainMessage(1, requestType, 4, errorMessage);
					mHandler.sendMessage(message);
				} else {
					boolean isStatusError = false;
					if (mResponseData != null && mResponseData.get("error") != null) {
						StringBuilder result = new StringBuilder("");
						String status = CacheIntentUtils.appendMapValue((HashMap)mResponseData.get("error"), "status", result);
						// These three statuses mark the error as a status error, and then no error
						// message is posted.
						if(status != null && status.trim().length() != 0 && (status.equals("USER_DEACTIVATED") || status.equals("CONV_DELETED") || status.equals("INAPPROPRIATE_USER"))){
							isStatusError = true;
						}
					}
		        	
					if(!isStatusError){
						if (mResponseData != null && mResponseData.get("error") != null) {	
							// Both branches post the same message; the second covers a response
							// with no error map but a non-blank error string.
							Message message = mHandler.obtainMessage(-1, -162, -162, errorMessage);
							mHandler.sendMessage(message);
						}else if (errorMessage != null && errorMessage.trim().length() != 0) {
							Message message = mHandler.obtainMessage(-1, -162, -162, errorMessage);
							mHandler.sendMessage(message);
						}
					}
					// For app type 6, a failed request of type 335 also closes this screen with
					// the go-to-root result.
					if (EngageApp.getAppType() == 6
							&& requestType == 335 ) {
						handleBackKey(true);
					}
				}
			} else {
					if (requestType == 335) {
						if(response.extraInfo != null && response.extraInfo instanceof MConversation){
							// A non-empty second request parameter also triggers a colleagues
							// request.
							if(response.requestParam[1] != null && !response.requestParam[1].isEmpty())
								RequestUtility.sendOCColleaguesRequest(ms.imfusion.comm.ICacheModifiedListener.class.cast(activityRef.get()), getApplicationContext(), getIHttpTransactionListener());
							MConversation mConversation = (MConversation)response.extraInfo;
							String store_data = mConversation.id;
							
							// Only a conversation with a non-empty id is posted to handleUI to
							// open the compose screen.
							if (store_data != null && store_data.length() != 0) {
								Message message = mHandler.obtainMessage(1,requestType, 3, mConversation); 
								mHandler.sendMessage(message);
							}
							AnalyticsUtility.sendFBEvent("CustomAppEventNewTeamChat", (Context)activityRef.get());
						}
						
					}
			
				
			}
		}
		return mResponse;
	}

	/**
	 * Enables the toolbar action button only while the trimmed name is non-empty; for example, "
	 * " disables it and " Team " enables it.
	 */
	TextWatcher nameWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence sequence, int start, int before, int count) {
			if (sequence == null || toolBar==null)
				return;
			
			Button actionButton = toolBar.getActionButton();
			
			if(actionButton==null)
				return;
			
			if((sequence.toString().trim().length()) > 0)
				actionButton.setEnabled(true);
			else
				actionButton.setEnabled(false);
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}
		@Override
		public void afterTextChanged(Editable s) {}
	};
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d("NameConvScreen", "onCreate() BEGIN");
		super.onCreate(savedInstanceState);
		// Must be set before callOnCreate, which passes activityRef.get() as the toolbar's
		// activity and click listener.
		activityRef = new WeakReference(this);
		
		setContentView(R.layout.name_conv_layout);
		
		// If the push service is not running yet, toolbar and field setup wait for
		// onServiceStartCompleted, which repeats these same steps.
		if (PushService.isRunning) {
			Toolbar toolbar = findViewById(R.id.headerBar);
			toolBar = new MAToolBar((AppCompatActivity) activityRef.get(), toolbar);
			callOnCreate();
		}
		Log.d("NameConvScreen", "onCreate() END");
	}
	
	@Override
    protected void onResume() {
        Log.d("NameConvScreen", "onResume() - BEGIN");
        super.onResume();
        
        Log.d("NameConvScreen", "onResume() - END");
    }
	
	@Override
	protected void onStart() {
		Log.d("NameConvScreen", "onStart() - BEGIN");
		super.onStart();
		Log.d("NameConvScreen", "onStart() - END");
	}
	
	@Override
    protected void onDestroy() {
        Log.d("NameConvScreen", "onDestroy() - BEGIN");
        super.onDestroy();
        Log.d("NameConvScreen", "onDestroy() - END");
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Closes the screen without the go-to-root result, then still lets the superclass see
			// the item.
			handleBackKey(false);
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handleBackKey(false);
			// Returning true consumes the back key, so only handleBackKey closes the screen.
			return true;
		}
		else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	public void handleUI(Message msg) {
		// Only messages with what 1 are handled here; arg1 carries the request type and arg2 the
		// case posted by cacheModified.
		if (msg.what == 1) {
			int requestType = msg.arg1;
			
			if (requestType == 335) {
				
				switch (msg.arg2) {
				
				case 3:
					if (progressDialog_new != null)
						progressDialog_new.cancel();
					MConversation mConversation = (MConversation) msg.obj;
					String conv_id = mConversation.id;
					
					// The new conversation goes into the conversation cache before the compose
					// screen opens, even if this activity is no longer alive.
					MAConversationCache.getInstance().addConversationAtPosition(mConversation, (Context)activityRef.get(), true);
					if (UiUtility.isActivityAlive((Activity)activityRef.get())) {
						// Marks the cached conversation stale before the compose screen opens for
						// it.
						mConversation.isDataStale = true;
						showComposeScreen(conv_id);
					    
						AnalyticsUtility.sendScreenName("a_new_conversation");
					     
					}
					break;
				}
			} else if (requestType == 251) {

				switch (msg.arg2) {

				case 4:
					String message = (String) msg.obj;
					if (message != null && message.trim().length() > 0) {
						Utility.showHeaderToast((Context)activityRef.get(),message, Toast.LENGTH_LONG);
					}
					
					
					// Logs out, sets result 1020, finishes and shows the login screen, in that
					// order.
					Utility.logoutOnDeviceDisabledForService((Context)activityRef.get(),getIHttpTransactionListener(),"");
					setResult(1020);
					finish();
					showLoginScreenUI();
					break;
				}
			}
		}
	}
	
	/**
	 * Opens the compose screen for the created conversation, then closes this screen with result
	 * 1015 through handleBackKey(true).
	 */
	protected void showComposeScreen(String conv_id) {
		Intent intent = new Intent((Context)activityRef.get(), MAComposeScreen.class);
		intent.putExtra("isNewConversation", false);
		intent.putExtra("fromInfo", true);
		intent.putExtra("conv_id", conv_id);
		intent.putExtra("show_rename", false);
		isActivityPerformed = true;
		startActivity(intent);
		UiUtility.startActivityTransition((Activity)activityRef.get());
		handleBackKey(true);
	}
	
	/**
	 * Passing true sets result 1015 before finishing; false finishes with whatever result was set
	 * earlier.
	 */
	protected void handleBackKey(boolean gotoRootScreen) {
		isActivityPerformed = true;
		if (gotoRootScreen)
			setResult(1015);
		finish();
		UiUtility.endActivityTransition((Activity)activityRef.get());
	}

	@Override
	public void onClick(View v) {
		Log.d("NameConvScreen", "onClick() BEGIN");
		isActivityPerformed = true;
		if (v.getId() == R.id.activity_title_logo || v.getId() == R.id.app_header_logo) {
			handleBackKey(false);
		} else if (v.getId() == R.id.action_btn) {
			// Only the action button tagged with the Start string creates a conversation.
			if (Utility.getViewTag(v) == R.string.str_start) {
				createConversation();
			}
		}
		Log.d("NameConvScreen", "onClick() END");
	}
	
	/**
	 * Without a network connection no request is sent and the no-network message is shown instead.
	 */
	private void createConversation () {
		if (Utility.isNetworkAvailable(getApplicationContext())) {
			showProgressDialog();
			// The name is trimmed before sending; the two empty strings after groupIds and the two
			// after the name are passed as blanks.
			RequestUtility.startOCNewGroupConversationRequest((ICacheModifiedListener)activityRef.get(), (Context)activityRef.get(), userIds, emailIds, groupIds, "", "", totalSize, nameEdit.getText().toString().trim(), "", "", getIHttpTransactionListener());
		} else {
			handleNoNetworkMessage("");
		}
	}
	
	@Override
    public void onServiceStartCompleted() {
        Log.d("NameConvScreen","onServiceStartCompleted() : BEGIN ");
        super.onServiceStartCompleted();
        Toolbar toolbar = findViewById(R.id.headerBar);
        toolBar = new MAToolBar((AppCompatActivity) activityRef.get(), toolbar);
        callOnCreate();
        Log.d("NameConvScreen","onServiceStartCompleted() : END ");
    }
	
	private void callOnCreate() {
		
		// Runs once the toolbar exists, because it configures toolBar directly.
		Utility.setOCHeaderBar(toolBar, getString(R.string.str_new_conv), (AppCompatActivity)activityRef.get());

		toolBar.setLastActionTextBtn(R.string.str_start, getString(R.string.str_start), (View.OnClickListener) activityRef.get());
		
		Button actionButton = toolBar.getActionButton();
		// The button starts disabled; the watcher added below re-enables it when the name becomes
		// non-blank.
		if(actionButton != null)
			actionButton.setEnabled(false);
		
		nameEdit = findViewById(R.id.edit_name_txt);
		
		// Added before setText, so a non-blank default name such as "Team" fires the watcher and
		// enables Start right away.
		nameEdit.addTextChangedListener(nameWatcher);
		
		String defaultName = "";
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			defaultName = extras.getString("convName");
			userIds = extras.getString("userIds");
			emailIds = extras.getString("emailIds");
			groupIds = extras.getString("groupIds");
			totalSize = extras.getInt("totalSize");
		}
		
		nameEdit.setText(defaultName);
		nameEdit.setSelection(defaultName.length());
		Utility.setEmojiFilter(nameEdit);
		
		// Done with a blank name shows a toast instead of sending a request, and returning true
		// consumes every editor action.
		nameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        if (actionId == EditorInfo.IME_ACTION_DONE) {
		            if(nameEdit.getText().toString().trim().length() > 0) {
		                createConversation();
		            }else {
		            	Utility.showHeaderToast((Context)activityRef.get(),getString(R.string.str_enter_conv_name), Toast.LENGTH_SHORT);
		            }
		        }
		        return true;
		    }
		});
	}
}
