/*
 * Shows the member list of one cached conversation and lets the viewer message a member or, with
 * admin rights, promote, demote or remove them. onCreate reads conv_id from the intent and either
 * shows cached members at once or shows a progress layout while a team-members request runs.
 * Responses arrive in cacheModified, which corrects member roles or the list locally and queues
 * what/arg messages on mHandler; handleUI reads those messages to rebuild the list, show a status
 * dialog or log out. Push messages reach gotIM only between onStart/onResume and onPause, and can
 * refresh the list or close the screen. populateMembers also recomputes the viewer's own admin
 * flags and stores them in shared preferences, so it needs conversation.members to be set first.
 */
package com.ms.officechat.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.ms.engage.Cache.CacheIntentUtils;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.callback.ISocketStateChanged;
import com.ms.engage.communication.PushService;
import com.ms.engage.ui.AllMembersAdapter;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;
import com.ms.officechat.R;
import com.ms.officechat.cache.OCCache;
import com.ms.officechat.service.OCService;
import com.ms.officechat.util.OCUtility;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MMember;
import ms.imfusion.model.MModel;

public class TeamMembersListScreen extends OfficeChatBaseActivity implements AdapterView.OnItemClickListener, ISocketStateChanged {
	
	/**
	 * Set first thing in onCreate and read wherever this activity is passed as a context, listener
	 * or click handler, so nothing below may run before onCreate.
	 */
	protected SoftReference<TeamMembersListScreen> _instance;
    /**
     * Conversation whose members are listed; stays null when the intent has no extras or conv_id
     * is not in the master cache, and handlers that check it for null then do nothing.
     */
    protected MConversation conversation;

    /**
     * Built by populateMembers, so it is null until the first list build; callers fall back to
     * populateMembers whenever it is null.
     */
    protected AllMembersAdapter adapter;

    protected MAToolBar headerBar;
    /**
     * Member last tapped in the list; MemberActionClickListener reads its user id when an option
     * is chosen.
     */
    protected MMember selectedMember;
    /**
     * Action dialog opened by onItemClick; closed by the option_cancel button or by choosing any
     * option.
     */
    protected Dialog subMenuDialog;
    private Toolbar toolbar;
    /**
     * Created once on the first status dialog and reused; messageDialog is replaced on each
     * showing.
     */
    private AlertDialog.Builder messageDialogBuilder;
    private AlertDialog messageDialog;
    protected static final String TAG = TeamMembersListScreen.class.getSimpleName();
    
    @Override
	protected void login() {
    	Log.d(TAG, "login() : BEGIN ");
		// Passes the activity held by BaseActivity.baseIntsance, cast to both the cache listener
		// and the fragment activity that OCUtility.login takes.
		OCUtility.login(getApplicationContext(), (ICacheModifiedListener) BaseActivity.baseIntsance.get(),
				(FragmentActivity) BaseActivity.baseIntsance.get());

		Log.d(TAG, "login() : END ");
	}

	@Override
	protected void showLoginScreen(int flags) {
		Log.d(TAG, "showLoginScreen() BEGIN");
		Intent intent = new Intent(getApplicationContext(), LoginScreen.class);
		intent.setFlags(flags);
		startActivity(intent);
		Log.d(TAG, "showLoginScreen() END");
	}

	@Override
	public void showLoginScreenUI() {

		// Set before leaving the screen, as every navigation path in this class does.
		isActivityPerformed = true;

		Log.d(TAG, "showLoginScreenUI() : BEGIN");

		OCUtility.showLoginScreen(TAG,  BaseActivity.baseIntsance);
		
		Log.d(TAG, "showLoginScreenUI() : END");
	}

	@Override
	protected void onDestroy() {

		Log.d("TeamMembersList", "onDestroy() BEGIN");

		super.onDestroy();

		// Runs after the base teardown; the reference is cleared so a later response cannot cancel
		// a dialog of a destroyed screen.
		if (progressDialog_new != null) {
			progressDialog_new.cancel();
			progressDialog_new = null;
		}

		Log.d("TeamMembersList", "onDestroy() END");
	}

    protected void onStart() {
        super.onStart();

        // Routes push IMs to gotIM; onPause clears the listener and onResume sets it again only
        // when PushService.isRunning.
        if(PushService.getPushService() != null)
            PushService.getPushService().setGotIMListener(_instance.get());
    }

    protected void onPause() {

    	Log.d(TAG, "onPause() BEGIN");

        super.onPause();

        if (PushService.getPushService() != null) {
			// Clearing the listener keeps gotIM from running while the screen is paused.
			PushService.getPushService().setGotIMListener(null);
		}

        Log.d(TAG, "onPause() END");
    }

    protected void onResume() {
    	
    	Log.d(TAG, "onResume() - BEGIN");
    	
        super.onResume();

        if(PushService.isRunning){
        	if(PushService.getPushService() != null)
        		PushService.getPushService().setGotIMListener(_instance.get());
        }
        
        Log.d(TAG, "onResume() - END");
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();


        // Both header logos act as the back action.
        if(id == R.id.activity_title_logo || id == R.id.app_header_logo) {
            handleBackKey();
        } else if(id == R.id.option_cancel) {

            if(subMenuDialog != null && subMenuDialog.isShowing())
                subMenuDialog.dismiss();

        } else if(id == R.id.add_coworker_btn) {
            addColleagues();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {
        
        case android.R.id.home:
        	// The home arrow goes through handleBackKey, and the item is still passed on to super
        	// below.
        	handleBackKey();
        	break;
        default:
        	break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

    	// back key
        if(keyCode == KeyEvent.KEYCODE_BACK) {
           handleBackKey();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
    	Bundle extras = null;
        super.onCreate(savedInstanceState);
        // Must come right after super.onCreate because every step below reads _instance.
        _instance = new SoftReference<>(this);

        setContentView(R.layout.team_members_list);

        // The header view is made visible before it is wrapped in MAToolBar.
        findViewById(R.id.team_members_header_bar).setVisibility(View.VISIBLE);
        toolbar = (Toolbar) findViewById(R.id.team_members_header_bar);

        headerBar = new MAToolBar(_instance.get(),toolbar);
        
        Utility.setOCHeaderBar(headerBar, "View Members", _instance.get());

        extras = getIntent().getExtras();
        
        // Without extras the screen keeps only its header: no conversation, list or invite button.
        if (extras == null) {
			return;
		}
        String convId = extras.getString("conv_id");
		
		// Only a conversation already in the master cache is shown; an unknown id leaves the body
		// empty.
		if (convId != null && MAConversationCache.getInstance().master.containsKey(convId)) {
			 
	        	conversation = MAConversationCache.getInstance().master.get(convId);

	        	// With no cached members the spinner replaces the list until a response leads to
	        	// populateMembers.
	        	if(conversation.members == null || conversation.members.size() == 0) {
	        		findViewById(R.id.member_progress_layout).setVisibility(View.VISIBLE);
	        		findViewById(R.id.view_team_members_list).setVisibility(View.GONE);
	        		RequestUtility.sendOCGetTeamMembersRequest(_instance.get(),_instance.get(), conversation, OCCache.responseHandler);
	        	}
	        	
	        	else {
					// Cached members are shown at once, and the request is still sent so the list
					// can be refreshed once the server answers.
					populateMembers();
					RequestUtility.sendOCGetTeamMembersRequest(_instance.get(), _instance.get(), conversation, OCCache.responseHandler);
				}
	        	
	        	// The invite button is shown only when the conversation allows inviting; taps
	        	// reach onClick, which calls addColleagues.
	        	if(conversation.canInviteMembers) {
	        		findViewById(R.id.add_coworker_btn).setVisibility(View.VISIBLE);
	        		findViewById(R.id.add_coworker_btn).setOnClickListener(_instance.get());
	        	}
	        	else {
					findViewById(R.id.add_coworker_btn).setVisibility(View.GONE);
				}
		     }
    }

	private void handleBackKey() {
		isActivityPerformed = true;
		// RESULT_OK is set before finish so the caller receives it; the exit transition runs after
		// finish.
		setResult(Activity.RESULT_OK);
		finish();
		
		UiUtility.endActivityTransition((Activity) _instance.get());
	}

    protected void addColleagues() {

        // Request code 100 is the one onActivityResult checks to refresh the list when the invite
        // screen returns RESULT_OK.
        Intent intent = new Intent(_instance.get(), AddInviteColleagueScreen.class);
        intent.putExtra("is_add_coll", true);
        intent.putExtra("conv_id", conversation.id);

        isActivityPerformed = true;
        startActivityForResult(intent,  100);
        
        UiUtility.startActivityTransition((Activity) _instance.get());
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // After a successful invite the adapter is pointed at the current conversation.members and
        // redrawn; with no adapter yet, nothing is done.
        if(resultCode ==  Activity.RESULT_OK && requestCode == 100) {

            if(adapter != null) {
                adapter.setData(conversation.members);
                adapter.notifyDataSetChanged();
            }
        } else if(resultCode == 1015) {
        	isActivityPerformed = true;
        	Intent intent = new Intent();
			intent.putExtra("convId", conversation.id);
			setResult(1015, intent);
			finish();
			UiUtility.endActivityTransition(_instance.get());
		}

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void gotIM(EngageMMessage msg) {

		Log.d("MATeamMembersListScreen", "gotIM() :: BEGIN"+msg+conversation);

		if (msg != null) {

			// Subtype 5 goes to the base handler, and processing then continues through the checks
			// below, since there is no return here.
			if (msg.subType == 5) {
				super.gotIM(msg);
			}
			
			// Subtype 8 refreshes the list whatever conversation the message names.
			if (msg.subType == 8) {
				
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				else {
					populateMembers();
				}
			}

			// Subtype 13 stops here, so only the subtype 5 and 8 handling above applies to it.
			if (msg.subType == 13) {

				return;
			}

			// Subtypes 6 and 11 for this conversation queue what 2, arg1 -132, which handleUI uses
			// to redraw only when the member list is non-empty.
			if(conversation != null && msg.conv != null && msg.conv.id.equalsIgnoreCase(conversation.id)
					&& (msg.subType == 6
				|| msg.subType == 11)) {
				Message message = mHandler.obtainMessage(2, -132, -132);
				mHandler.sendMessage(message);
			}
			else if(conversation != null && msg.conv != null && msg.conv.id.equalsIgnoreCase(conversation.id)
					&& msg.subType == 10) {
				if(adapter != null)
					adapter.notifyDataSetChanged();
				else
					populateMembers();
			}
			
			// Subtype 12 for this conversation goes to the base handler; for any other
			// conversation it goes to handleLeaveConversation.
			if (conversation != null && msg.subType == 12) {
				
				if(msg.conv != null && msg.conv.id.equalsIgnoreCase(conversation.id)) {
					super.gotIM(msg);
				}
				else if (msg.conv != null) {
					handleLeaveConversation(msg);
				}
				
			}
		}

			Log.d("MATeamMembersListScreen", "gotIM() :: END");
	}

    @Override
    protected void handleLeaveConversation(EngageMMessage msg) {
    	
    	// The base handling runs first; this screen then returns 1015 and closes only when the
    	// message names the shown conversation. Both conversation and msg.conv must be non-null
    	// here.
    	super.handleLeaveConversation(msg);
    	
    	String convId = conversation.id;
		
		if (convId != null && msg.conv.id.equalsIgnoreCase(convId)) {
			setResult(1015);
			isActivityPerformed = true;
			finish();
		}
	}
    
    @Override
	public MResponse cacheModified(MTransaction transaction) {
		
		Log.d("TeamMembersList", "cacheModified() : BEGIN");
		
		// The raw response map is read before super.cacheModified, whose returned isHandled and
		// isError flags decide everything below.
		HashMap<String, Object> maResponse = transaction.mResponse.response;
		String err = null;
		String status = null;
		int reqType = transaction.requestType;
		MResponse response = super.cacheModified(transaction);
		
		// The progress dialog is cancelled for every response, handled or not.
		if(progressDialog_new != null) {
			progressDialog_new.cancel();
		}
		
		// Only responses the base class did not handle are processed here.
		if(!response.isHandled) {

			if(response.isError)
			{
				
				// status stays null unless the error map carries a status entry; handleUI uses it
				// to pick between a dialog and a toast.
				if (maResponse.get("error") != null  && ((HashMap<String, Object>) maResponse.get("error")).get("status") != null) {
					status = CacheIntentUtils.appendMapValue((HashMap<String, Object>)maResponse.get("error"), "status", new StringBuilder(""));
				}
				
				err = response.errorString;
			
				// Blank error text is not reported. Request type 258 is skipped here because its
				// error reaches handleUI through the status map built below.
				if( err != null && err.trim().length() > 0) {
					if(reqType != 258){
						Message message = mHandler.obtainMessage(-1, -162, 0, err);
						mHandler.sendMessage(message);
					}
				}
				
				// The header loader started by a member action is hidden on every error.
				headerBar.hideProgressLoaderInUI();
				
				// For 268 and 258, status and err are packed into a map and posted as what 1, arg1
				// reqType, arg2 4.
				if (reqType == 268 || reqType == 258) {
					
					HashMap<String, String> dataListObj = new HashMap<String, String>();
					dataListObj.put("status", status);
					dataListObj.put("err", err);
					Message message = mHandler.obtainMessage(1, reqType, 4, (Object) dataListObj);
					mHandler.sendMessage(message);
				} 
				else if (reqType == 427 || reqType == 431) {
					
					// The first request parameter is the id of the member acted on; error_code
					// decides how the local list is corrected before the (2, -129) rebuild.
					String[] params = transaction.requestParam;
					
					if (params != null) {
						
						String felixID = params[0];
						
						if (felixID != null) {
							
							if ( (HashMap<String, String>) maResponse.get("error") != null && ((HashMap<String, String>) maResponse.get("error")).get("error_code") != null) {
								
								String error_code = ((HashMap<String, String>) maResponse.get("error")).get("error_code");
								
								// The server says the target is already an admin, so the target's
								// role becomes "G" locally.
								if ( error_code.equalsIgnoreCase("ALREADY_ADMIN")) {
									
									for (int i = 0 ; i <= conversation.members.size() - 1; i++) {
										
										EngageUser user = (EngageUser) ((MMember) conversation.members.get(i)).user;
										
										if (user.id.equalsIgnoreCase(felixID)) {
											user.userRole = "G";
										}
									}
									
									Message message = mHandler.obtainMessage(2, -129, -129);
									mHandler.sendMessage(message);
								}
								
								else if (error_code.equalsIgnoreCase("DOMAIN_ADMIN_GROUP_ADMIN_ONLY") ) {
									
									for (int i = 0 ; i <= conversation.members.size() - 1; i++) {
										
										EngageUser user = (EngageUser) ((MMember) conversation.members.get(i)).user;
										
										if (user.id.equalsIgnoreCase(Engage.felixId)) {
											user.userRole = "B";
										}
									}
									
									conversation.isTeamAdmin = false;
									Engage.isAdmin = false;
									SharedPreferences preference = EngageApp.baseAppIntsance.get().getSharedPreferences(Constants.PULSE_PREF,Context.MODE_PRIVATE);
									SharedPreferences.Editor editor = preference.edit();
									editor.putBoolean("user_type", false);
									editor.commit();
									Message message = mHandler.obtainMessage(2, -129, -129);
									mHandler.sendMessage(message);
								}
								
								else if (error_code.equalsIgnoreCase("USER_NOT_PRESENT"  ) || error_code.equalsIgnoreCase("NON_GROUP_MEMBER")) {
									
									for (int i = 0 ; i <= conversation.members.size() - 1; i++) {
										
										MMember member = (MMember) conversation.members.get(i);
										EngageUser user = (EngageUser) member.user;
										
										if (user.id.equalsIgnoreCase(felixID)) {
											conversation.members.remove(member);
										}
									}
									
									Message message = mHandler.obtainMessage(2, -129, -129);
									mHandler.sendMessage(message);
								}
								
							}
						}
					}
				} else if (reqType == 1 || reqType == 251) {
					
					Message message = mHandler.obtainMessage(1, reqType, 4, err);
					mHandler.sendMessage(message);

				}
				
			}
			else
			{
				// On success, 273, 427 and 431 hide the loader and rebuild the list; 268 posts
				// arg2 3, which handleUI answers with populateMembers. Other request types are
				// ignored here.
				switch (reqType) {
				
				case 273:
				case 427:
				case 431:
				{
					headerBar.hideProgressLoaderInUI();
					
					
					Message message = mHandler.obtainMessage(2, -129, -129);
					mHandler.sendMessage(message);
				}
					break;
					
				case 268:
				{
					
					Message message = mHandler.obtainMessage(1, reqType, 3);
					mHandler.sendMessage(message);
				}
					break;
					
				default:
					break;
				}
				
					
			}
		}

		return response;
	}
    
    /**
     * Needs conversation.members to be non-null. It scans for the viewer's own entry to set the
     * admin flags, then builds a new adapter on each call.
     */
    private void populateMembers() {
		
		findViewById(R.id.member_progress_layout).setVisibility(View.GONE);
		
		for (int i = 0 ; i <= conversation.members.size() - 1; i++) {
			
			MMember member = (MMember) conversation.members.get(i);
			EngageUser user = (EngageUser) member.user;
			
			// Only the viewer's own entry changes the flags; if the viewer is not in the list, the
			// flags keep their previous values.
			if (user.id.equalsIgnoreCase(Engage.felixId)) {
				
				if (user.userRole.equalsIgnoreCase("G")
						|| user.userRole.equalsIgnoreCase("C")) {// G for Group admin and C for Creator 
					
					// A group admin or creator is team admin of this conversation only;
					// Engage.isAdmin and the preference are left unchanged.
					conversation.isTeamAdmin = true;
					
				} else if (user.userRole.equalsIgnoreCase("S") || user.userType.equalsIgnoreCase("S")) { // S for Domain Admin
					
					conversation.isTeamAdmin = true;
					Engage.isAdmin = true;
					SharedPreferences preference = EngageApp.baseAppIntsance.get().getSharedPreferences(Constants.PULSE_PREF,Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = preference.edit();
					editor.putBoolean("user_type", true);
					editor.commit();
				}
				else{
					
					// Any other role clears both flags and stores user_type false.
					conversation.isTeamAdmin = false;
					Engage.isAdmin = false;
					SharedPreferences preference = EngageApp.baseAppIntsance.get().getSharedPreferences(Constants.PULSE_PREF,Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = preference.edit();
					editor.putBoolean("user_type", false);
					editor.commit();
				}
			}
		}


        // The new adapter replaces any earlier one, and onItemClick reads its rows from this
        // field.
        adapter = new AllMembersAdapter(conversation.members, (Activity) _instance.get());
        ListView listView = (ListView) findViewById(R.id.view_team_members_list);
        listView.setVisibility(View.VISIBLE);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(_instance.get());
	}

	@Override
    public void onItemClick(AdapterView<?> adapter1, View view, int position, long arg3) {

        // No adapter means no list has been built yet, so there is nothing to act on.
        if(adapter == null)
            return;

        // get current member

        MMember member = (MMember) adapter.getItem(position);
        // Stored before the null-user check, so a tap on a member without a user still replaces
        // selectedMember.
        selectedMember = member;
        
        isActivityPerformed = true;
        
        if (member.user == null) {
			return;
		}

        EngageUser user = (EngageUser) member.user;
        
        ArrayList<Integer> optionsList = new ArrayList<>();
        
        // Tapping your own entry gives no options, so actionList is empty and no dialog opens.
        if (!((MModel) selectedMember.user).id.equals(Engage.felixId)) {
			
        	optionsList.add(R.string.str_message);
        
		        // Management options need the viewer to be the creator, team admin or domain
		        // admin. For example, a team admin tapping a "G" member gets Message, Remove admin
		        // and Remove member; a role outside B, G and S gets only Message.
		        if (conversation.creatorID.equals(Engage.felixId) || conversation.isTeamAdmin || Engage.isAdmin ) {
		        	
		        	if (user.userRole.equalsIgnoreCase("B")) { // 'B' represents user is a normal
						optionsList.add(R.string.str_make_admin);
						optionsList.add(R.string.remove_member_project_str);
					} else if (user.userRole.equalsIgnoreCase("G")) { // 'G' represents user is a Group admin
						optionsList.add(R.string.str_remove_admin);
						optionsList.add(R.string.remove_member_project_str);
					} else if (user.userRole.equalsIgnoreCase("S")) { // 'S' represents user is a Domain admin
						optionsList.add(R.string.remove_member_project_str);
					}
				}
		}

        int[] actionList;

        int index = 0;
        int size = optionsList.size();

		// Copies the options in order into the int array that showMuteDialog takes.
		int[] tempArray = new int[size];
	    Iterator<Integer> iterator1 = optionsList.iterator();
	    while (iterator1.hasNext()) {
	    	tempArray[index] = iterator1.next();
	        index++;
	    }
		
        actionList = tempArray;
        
        if (actionList.length == 0 ) {
			return;
		}
        
        // MemberActionClickListener reads each row's tag as the string resource of the chosen
        // option.
        subMenuDialog = UiUtility.showMuteDialog(actionList, this, new MemberActionClickListener(-1));
        
        subMenuDialog.findViewById(R.id.dialog_layout).setVisibility(View.VISIBLE);
        TextView titleTextView = (TextView) subMenuDialog.findViewById(R.id.title);
        titleTextView.setText(R.string.str_action);
        // Pixel values 20 and 15 are converted for this screen's density before being used as
        // left, top and bottom padding.
        titleTextView.setPadding(Utility.convertPixelsToDP(20, _instance.get()) , Utility.convertPixelsToDP(15, _instance.get()) , 0, Utility.convertPixelsToDP(15, _instance.get()) );
        
        subMenuDialog.show();
    }

    /**
     * Turns a choice in the action dialog into a request or a compose screen for selectedMember.
     */
    private class MemberActionClickListener implements AdapterView.OnItemClickListener {

        public MemberActionClickListener(int messageId) {
        }

        private void showHeaderProgress() {
            headerBar.showProgressLoaderInUI();
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            
            // Only clicks from the options list are handled.
            if (adapterView.getId() == R.id.more_option_list) {
            	
                int titleRes = (Integer) view.getTag();
                
                isActivityPerformed = true;
                // The dialog is closed before any action starts.
                subMenuDialog.dismiss();
                if (titleRes == R.string.remove_member_project_str) {
                    if(selectedMember != null) {
                        // The loader stays up until cacheModified gets a response: it is hidden on
                        // any error or on success for 273, 427 or 431.
                        showHeaderProgress();
                        
                        RequestUtility.sendOCremoveColleaguesFromChat(_instance.get(),_instance.get(), ((MModel) selectedMember.user).id, conversation, OCCache.responseHandler);
                    }
                }else if (titleRes == R.string.str_make_admin) {
                	
                	if (selectedMember != null) {
                        showHeaderProgress();
                        
                        RequestUtility.sendOCMakeGroupAdmin(_instance.get(),_instance.get(), ((MModel) selectedMember.user).id, conversation, OCCache.responseHandler);
                    }
				}else if (titleRes == R.string.str_remove_admin) {
					
					if (selectedMember != null) {
                        showHeaderProgress();
                        
                        RequestUtility.sendOCRemoveGroupAdmin(_instance.get(),_instance.get(), ((MModel) selectedMember.user).id, conversation, OCCache.responseHandler);
                    }
				}else if (titleRes == R.string.str_message) {
					
					// Opens ComposeScreen for the direct conversation stored on the member's user;
					// FROM_NOTIFICATION is added only when that conversation is cached and not
					// stale.
					if (selectedMember != null) {
						
						isActivityPerformed = true;
						
			            Intent intent = new Intent(_instance.get(), ComposeScreen.class);
			            intent.putExtra("isNewConversation", false);
			            intent.putExtra("fromInfo", true);
			            intent.putExtra("colleague_felix_id", ((MModel)selectedMember.user).id);
			            intent.putExtra("conv_id", ((EngageUser)selectedMember.user).conversationId);
			            
			            MConversation target = MAConversationCache.getInstance().getConversationFromMaster(((EngageUser)selectedMember.user).conversationId);
			            
			            if (target != null && !target.isDataStale) {
							intent.putExtra("FROM_NOTIFICATION", true);
						}
			            	
			            
			            startActivity(intent);
			            
			            UiUtility.startActivityTransition((Activity) _instance.get());
					}
				}
            }
        }
    }

    @Override
    public void startService() {

        Log.d(TAG, "startService() - BEGIN");

        // Any Throwable from starting OCService is printed instead of being rethrown.
        try {
            startService(new Intent(getApplicationContext(), OCService.class));
        } catch (Throwable th) {
            th.printStackTrace();
        }

        Log.d(TAG, "startService() - END");
    }

	@Override
	public void resetStatus(int status, int reason) {
	}

	@Override
	public void socketConnecting() {
	}

	@Override
	public void socketConnected() {
		
		String TAG = TeamMembersListScreen.class.getSimpleName();
		Log.d(TAG, "socketConnected() : START");
		
		if (conversation != null) {
			// On reconnect, older chats are requested for the shown conversation; with no
			// conversation nothing is sent.
			RequestUtility.sendOlderChatsRequest(_instance.get(), conversation.id, "0", 10, _instance.get(), this.getIHttpTransactionListener());
		}
		
		Log.d(TAG, "socketConnected() : END");
	}

	@Override
	public void socketDisconnected() {
	}

	@Override
	public void socketNotReachable(String err) {
	}

	@Override
	public void UIStale(int id) {
		// Id 4 is treated as a reconnect and repeats socketConnected's request.
		if(id == 4) 
			socketConnected();
	}
	
	@Override
    public void handleUI(Message msg) {
    	// what 1 carries a request type in arg1 and a status in arg2 (3 success, 4 error, as
    	// posted by cacheModified); what 2 carries -129 or -132 in arg1; everything else goes to
    	// super.
    	int what = msg.what;
		switch(what) {
	    	case 1:
			{
				int reqType = msg.arg1;
				
    			switch (reqType) {
    			case 268:
    			case 258:
				{
					int status = msg.arg2;
					// Error status for 268 or 258, with msg.obj being the status map built in
					// cacheModified.
					if (status == 4) {
						
						@SuppressWarnings("unchecked")
						HashMap<String, String> dataListObj = (HashMap<String, String>) msg.obj;
						String strStatus = dataListObj.get("status");
						String err = dataListObj.get("err");
						
						if (strStatus != null && strStatus.trim().length() != 0) {
						
							// These statuses show a dialog that cannot be cancelled, with the
							// server error text and an OK button handled by
							// DeleteConvClickListener.
							if (strStatus.equals("USER_DEACTIVATED") 	
									|| strStatus.equals("CONV_DELETED") | strStatus.equals("INAPPROPRIATE_USER")  ) {

								// The builder is created on the first such error; on later ones
								// any dialog still showing is dismissed before a new one replaces
								// it.
								if (messageDialogBuilder == null) {
									messageDialogBuilder = new AlertDialog.Builder((Context) BaseActivity.baseIntsance.get(), R.style.customMaterialDialogNoTiitle);
									messageDialogBuilder.setCancelable(false);
								} else if (messageDialog.isShowing()) {
									messageDialog.dismiss();
								}

								messageDialogBuilder.setMessage(err);
								messageDialogBuilder.setPositiveButton(getString(R.string.ok), new DeleteConvClickListener(this));
								messageDialog = messageDialogBuilder.create();
								messageDialog.show();
							}
						} 
						
						else if (err != null && err.trim().length() > 0 && strStatus == null) {
							MAToast.makeText((Context) _instance.get(), err, Toast.LENGTH_SHORT);
						}
					
						// The list is rebuilt after the error whenever members exist.
						if (conversation.members != null) {
							populateMembers();
						}
					}
					else if (status == 3) {
						// Success for 268 builds the list, which also hides the progress layout
						// shown in onCreate.
						populateMembers();
					}	
				}	
					break;
    			case 251:
    			case 1:
				{
					// An error status for request types 1 and 251 logs out, returns result 1020 to
					// the caller, closes this screen and opens the login screen.
					if (msg.arg2 == 4) {
						Utility.logoutOnDeviceDisabledForService(_instance.get(), OCCache.responseHandler, "");
						setResult(1020);
						finish();
						showLoginScreenUI();
					}
				}
					break;
				default:
					super.handleUI(msg);
					break;
				
    		} 
    	}
		break;
		
		case 2:
		{
			int reqType = msg.arg1;
			// -129 rebuilds the list with a new adapter; -132 redraws the existing adapter and
			// builds one only if none exists, and only when members are non-empty.
			if (reqType == -129) {
				
				populateMembers();
			}
			else if (reqType == -132) {
				if (conversation.members != null && conversation.members.size() > 0) {

					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}else{
						populateMembers();
					}
				}
			}
			
			else {
				super.handleUI(msg);
			}
		}
			break;
			
			default:
				super.handleUI(msg);
		}  
    }

}
