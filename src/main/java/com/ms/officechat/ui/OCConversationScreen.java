/*
 * Adapts the new-conversation screen. After recipients are picked in the to-field, handleNext
 * opens an existing conversation or starts a one-to-one one. For several recipients it instead
 * goes to NameConvScreen with colon-separated user, email and group ids. showComposeScreen opens
 * ComposeScreen for a chosen conversation and then closes this screen, setting result 1015 only
 * when it came from team creation. The class also supplies OCCache's handler, the
 * colleague-selection screen, and login, logout and service routing. _instance is assigned in
 * onCreate after super.onCreate returns, not in callOnCreate as in the other screens.
 */
package com.ms.officechat.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.ui.MAConversationScreen;
import com.ms.engage.utils.AnalyticsUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.OCCustomMultiAutoCompleteTextView;
import com.ms.officechat.R;
import com.ms.officechat.cache.OCCache;
import com.ms.officechat.invitecontacts.OCSelectColleaguesScreen;
import com.ms.officechat.service.OCService;
import com.ms.officechat.util.OCRequestUtility;
import com.ms.officechat.util.OCUtility;

import java.lang.ref.WeakReference;
import java.util.Iterator;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.IHttpTransactionListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MModel;

public class OCConversationScreen extends MAConversationScreen {

    @Override
    protected void onStop() {
	  super.onStop();
    }

    @Override
    protected void callOnCreate(final Bundle savedInstanceState) {
	  // The launching intent's extras, not savedInstanceState, are passed to the superclass; the
	  // savedInstanceState parameter itself goes unused.
	  super.callOnCreate(getIntent().getExtras());
	  OCUtility.setStatusBarColor(this);
	  // Read after the superclass has built the to-field; when it exists, it is switched into
	  // invite mode with updateFromInviteFlag(true).
	  OCCustomMultiAutoCompleteTextView toEditText = this.toEditText;
	  if(null != toEditText){
	      toEditText.updateFromInviteFlag(true);
	  }
	}
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned only after super.onCreate returns, so superclass code that runs inside onCreate
        // and reads _instance sees its earlier value.
        _instance = new WeakReference<Activity>(this);
	 }
    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onStart() {
        super.onStart();
    }
    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	  Log.d("OCConversationScreen", "onActivityResult() BEGIN");
	  super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected IHttpTransactionListener getIHttpTransactionListener() {
	  return OCCache.responseHandler;
    }
    
    protected Intent getSelectColleaguesScreenIntent(){
	  return new Intent(_instance.get(), OCSelectColleaguesScreen.class);
    }
    
    protected void sendFBInviteEvent() {
	  AnalyticsUtility.sendFBEvent("CustomAppEventInviteCoworkers",_instance.get());
    }
    
    @Override
    public void onClick(View view) {
	  super.onClick(view);
    }

    @Override
    protected void handleNext() {
	  // The selection is re-read from the to-field on every call, so chips added or removed since
	  // the last call are reflected.
	  selectedColleagues = toEditText.getSelectedModels();
	  if (null != selectedColleagues
			   && !selectedColleagues.isEmpty()) {
		     Utility.hideKeyboard(_instance.get());
		     // One recipient: a user with a non-empty conversationId reopens that conversation, a
		     // user without one starts a new single conversation, and a team (objectType 1) is
		     // opened using its project id as the conversation id. Other object types do nothing.
		     if (selectedColleagues.size() == 1) {

			   MModel model = (MModel) selectedColleagues.get(0);
			   if (model != null) {
				     if (model.objectType == 0) {
					   EngageUser user = (EngageUser) model;
					   if (user.conversationId != null	&& user.conversationId.length()!=0) {
						     handleExistingConversation(user.conversationId,user.id);
					     } else {
						      handleNewSingleConversation(user);
					   }
					 
				     } else if (model.objectType == 1) {
					   Project project = (Project) model;
					   handleExistingConversation(project.id,null);
				     }
			   }

		     } else {
			    String userIds;
			    String groupIds;
			    String emailIds;
			    StringBuffer userIdsBuffer = new StringBuffer();
			    StringBuffer emailIdsBuffer = new StringBuffer();
			    StringBuffer groupIdsBuffer = new StringBuffer();

			    Iterator<MModel> modelsIterator = selectedColleagues.iterator();
			    while (modelsIterator.hasNext()) {
				      MModel model = modelsIterator.next();
				      // Users found in the colleagues cache are listed by id and all other users
				      // by e-mail; a team is listed only if the teams cache has it, and unknown
				      // teams are dropped.
				      if (model.objectType == 0) {
					    // known colleagues go by id, others by e-mail
					    if (MAColleaguesCache.getInstance().getUserFromList(
					            MAColleaguesCache.getInstance().colleaguesList, model.id) != null) {
						     userIdsBuffer.append(model.id + ":");
					    } else {
						     emailIdsBuffer.append(((EngageUser) model).emailId + ":");
					    }
				      } else if (model.objectType == 1) {
					    if (MATeamsCache.getInstance().getTeamFromList(
					            MATeamsCache.getInstance().teamsList, model.id) != null) {
						     groupIdsBuffer.append(model.id + ":");
					    }
				      }
			    }
			    userIds = userIdsBuffer.toString();
			    // Strips the trailing ':' from each list. For example, ids 12 and 34 build
			    // "12:34:", which becomes "12:34"; an empty buffer stays "".
			    if (userIds.length() > 0)
				     userIds = userIds
					    .substring(0, userIds.length() - 1);
			    emailIds = emailIdsBuffer.toString();
			    if (emailIds.length() > 0)
				     emailIds = emailIds.substring(0, emailIds.length() - 1);
			    groupIds = groupIdsBuffer.toString();
			    if (groupIds.length() > 0)
				     groupIds = groupIds
					    .substring(0, groupIds.length() - 1);

			    boolean inviteAuthorization = true;
			    try {
				      // The restriction applies only to non-admins whose invite access is set to
				      // something other than "A". Even then, only the last selected model is
				      // checked: an unknown e-mail user or an uncached team as the last chip
				      // blocks the invite.
				      if (!Engage.isAdmin	&& Engage.inviteOtherEmployeesAccess != null
					        && !Engage.inviteOtherEmployeesAccess.equalsIgnoreCase("A")) {
					    MModel model = (MModel) selectedColleagues.get(selectedColleagues.size()-1);
					    if (model.objectType == 0) {
						     inviteAuthorization = MAColleaguesCache.getInstance().getUserFromList(MAColleaguesCache.getInstance().colleaguesList, model.id) != null;
					    } else {
					     inviteAuthorization = MATeamsCache.getInstance().getTeamFromList(MATeamsCache.getInstance().teamsList, model.id) != null;
					    }
				      }

			    } catch (Exception e) {
				      // on failure the invite is not authorized
				      inviteAuthorization = false;
			    }
			    if (inviteAuthorization) {
				      Intent nameConv = new Intent(_instance.get(),NameConvScreen.class);
				      nameConv.putExtra("userIds", userIds);
				      nameConv.putExtra("emailIds", emailIds);
				      nameConv.putExtra("groupIds", groupIds);
				      nameConv.putExtra("totalSize",selectedColleagues.size());
				      // The default name is the first recipient's name followed by " +" and the
				      // number of other recipients, so three recipients give "<first name> +2".
				      nameConv.putExtra("convName", ((MModel) selectedColleagues.get(0)).getName()
					        + " +" + (selectedColleagues.size() - 1));
				      isActivityPerformed = true;
				      // Request code 1 is used; the result is handled by the inherited
				      // onActivityResult.
				      startActivityForResult(nameConv, 1);
				     UiUtility.startActivityTransition(_instance.get());
			    } else {
				      // When unauthorized, the text from lastChipIndex to the end of the field,
				      // the last typed token, is handed to the dialog along with its start and end
				      // positions.
				      int fromIndex = toEditText.lastChipIndex ;
				      int toIndex = toEditText.getText().toString().length();
				      String token = toEditText.getText().toString().substring(toEditText.lastChipIndex, toIndex);
					 toEditText.showUnauthorizeToInviteDialog(fromIndex,toIndex,token);
			    }
		     }
	  } else {
		     // A null or empty selection leads to the invalid-email message through MAToast.
		     MAToast.makeText(_instance.get(),getString(R.string.str_enter_valid_email),
			        Toast.LENGTH_SHORT);
	  }
    }
    @Override
    protected void showComposeScreen(String convId, String colleagueId) {
	  Intent composeScreen= new Intent(_instance.get(),ComposeScreen.class);
	  composeScreen.putExtra("isNewConversation",false);
	  composeScreen.putExtra("fromInfo",false);
	  composeScreen.putExtra("conv_id", convId);
	  // The colleague id is attached only when it is non-null and not blank after trimming.
	  if(colleagueId != null && colleagueId.trim().length()!=0 ){
		 composeScreen.putExtra("colleague_felix_id",colleagueId);
	    }
	  
	  MConversation	tempConversation = getConversations(convId);
	  
	  // FROM_NOTIFICATION is set only when the conversation is found and its data is not stale.
	  if(tempConversation != null && !tempConversation.isDataStale){

		 composeScreen.putExtra("FROM_NOTIFICATION",true);
		}

	  isActivityPerformed = true;

	  startActivity(composeScreen);

	  UiUtility.startActivityTransition(_instance.get());

	  // Coming from team creation sets result 1015; otherwise finishWithResult is called with
	  // false, so no result is set.
	  if (fromCreateTeam) {
		     finishWithResult(true, 1015);
		}
	  else{
		    finishWithResult(false, -1);	     
	  }
	  finish();

    }
    
    /**
     * The result argument is applied only when isBrowseTeam is true. The closing transition runs
     * after finish() so it animates this screen's exit.
     */
    private void finishWithResult(boolean isBrowseTeam, int result) {
	  isActivityPerformed = true;
	  if (isBrowseTeam)
		     setResult(result);
	  finish();
	  UiUtility.endActivityTransition(_instance.get());
    }
    
    /**
     * Opens OCNewHomeScreen for result with request code 1 and marks the activity as performed
     * before starting it.
     */
    protected void startHomeScreen() {

	  Intent homeScreen = new Intent(_instance.get(),

	  OCNewHomeScreen.class);
	  isActivityPerformed = true;
	  startActivityForResult(homeScreen, 1);
	  UiUtility.startActivityTransition(_instance.get());
    }
    
    @Override
    public MResponse cacheModified(MTransaction transaction) {

	  Log.d("OCConversationScreen", "cacheModified() : BEGIN");

	  // The superclass result is returned as-is; only logging is added.
	  MResponse response = super.cacheModified(transaction);

	  Log.d("OCConversationScreen", "cacheModified() : END");

	  return response;
    }


    @Override
    public void sendLogoutRequest() {
	  OCRequestUtility.sendOCLogoutRequest(null, _instance.get());
    }

    @Override
    public void onServiceStartCompleted() {
	  Log.d("OCConversationScreen", "onServiceStartCompleted() : BEGIN ");
	  super.onServiceStartCompleted();
	  Log.d("OCConversationScreen", "onServiceStartCompleted() : END ");
    }

    @Override
    protected void login() {
	  Log.d("OCConversationScreen", "login() : BEGIN ");
	  // Login goes through the activity held in BaseActivity.baseIntsance, cast to both the
	  // listener and FragmentActivity types, not necessarily this screen.
	  OCUtility.login(getApplicationContext(),(ICacheModifiedListener) BaseActivity.baseIntsance.get(),(FragmentActivity)BaseActivity.baseIntsance.get());
	  Log.d("OCConversationScreen", "login() : END ");
	}

    @Override
    public void showLoginScreenUI() {

        isActivityPerformed = true;

	  Log.d("OCConversationScreen",	"showLoginScreenUI() : BEGIN");

	  // Login-screen routing is left to OCUtility, given this class's log tag and the shared
	  // base-activity reference.
	  OCUtility.showLoginScreen("OCConversationScreen",BaseActivity.baseIntsance);

	  Log.d("OCConversationScreen", "showLoginScreenUI() : END");
    }
    
	@Override
	protected void showLoginScreen(int flags) {
        Log.d("OCConversationScreen", "showLoginScreen() BEGIN");
		Intent intent;
		intent = new Intent(getApplicationContext(),
		    LoginScreen.class);
		// setFlags replaces any existing flags, so the caller's value alone controls how
		// LoginScreen is launched.
		intent.setFlags(flags);
	      startActivity(intent);
        Log.d("OCConversationScreen", "showLoginScreen() END");

	}
	
	@Override
	public void startService() {
        Log.d("OCConversationScreen", "startService() - BEGIN");
        try {
			// A Throwable from starting OCService is printed and swallowed, so the screen carries
			// on.
			startService(new Intent(getApplicationContext(), OCService.class));
		} catch (Throwable e) {
			e.printStackTrace();
		}
        Log.d("OCConversationScreen", "startService() - END");
    }
}
