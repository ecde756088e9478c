/*
 * An Android screen for picking people and either adding them to an existing conversation or
 * sending them invitations. The conversation id, add and invite flags arrive as intent extras, and
 * they choose which contact lists fill the chip field and which request a send click issues. Setup
 * needs the push service: onCreate runs callOnCreate only when the service exists, otherwise
 * onServiceStartCompleted runs it later. Server replies come back through cacheModified and the
 * LinkedIn reply through gotResponse; both post Messages to the inherited handler, and handleUI
 * reads their what/arg1/arg2 codes to rebuild lists, show toasts or close the screen. State is
 * shared through the static _instance reference and the static lists of the colleague, team and
 * conversation caches.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.callback.IGotIMPushCallback;
import com.ms.engage.callback.IHttpListener;
import com.ms.engage.communication.CommunicationManager;
import com.ms.engage.communication.JsonEncoder;
import com.ms.engage.communication.PushService;
import com.ms.engage.invitecontacts.SelectColleaguesScreen;
import com.ms.engage.utils.AnalyticsUtility;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.SettingPreferencesUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MACustomMultiAutoCompleteTextView;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import ms.imfusion.collection.MModelVector;
import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.IHttpTransactionListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MMember;
import ms.imfusion.model.MModel;

/**
 * mHandler, progressDialog_new and isActivityPerformed are not declared here, so they come from
 * EngageBaseActivity; IHttpListener supplies gotResponse for the LinkedIn request.
 */
public class MAAddInviteColleagueScreen extends EngageBaseActivity implements IHttpListener
{
	/**
	 * Points at the most recently created screen. onCreate sets it, and onServiceStartCompleted
	 * sets it again if it was cleared. Nearly every Context and listener cast goes through it, so
	 * those calls assume it is set and points at this live screen.
	 */
	protected static WeakReference	_instance;
	/**
	 * Read from the "extra_info" extra. After a successful invite closes the screen, this flag
	 * makes it call startHomeScreen, which has an empty body here.
	 */
	private boolean					startHomeOnFinish;

	/**
	 * Chip-based recipient field; getSelectedUsers on it is the source of every selection the send
	 * and picker paths use.
	 */
	protected MACustomMultiAutoCompleteTextView toEditText;

	private Button						sendInviteButton;
	private UserPickerAdapter			userPickerAdapter;
	/**
	 * isAddColleague comes from "is_add_coll" and inviteColleague from "invite_coll"; both stay
	 * false when the intent has no extras.
	 */
	private boolean						isAddColleague,
										inviteColleague;
	private View						view_layout;
	private final String				TAG5		= "MAAddInviteColleagueScreen";
	/**
	 * Read from "conv_id". When it is non-null the screen adds people to that conversation; when
	 * it is null the screen sends invitations.
	 */
	private String						conversationId;
	private Bundle						extras;
	/**
	 * Reassigned from toEditText on each click, and rebuilt from the returned ids in
	 * onActivityResult.
	 */
	private ArrayList					selectedUsers;

	public MAAddInviteColleagueScreen()
	{
		startHomeOnFinish = false;
	}

	/**
	 * Checks only the last selected entry. objectType 0 is looked up in the colleague list and any
	 * other type in the team list, and the result is true only when the lookup finds it. Any
	 * exception gives false: an empty list makes get(-1) throw, and a null list throws too.
	 */
	private boolean isSelectedUserValid()
	{
		boolean flag= false;
		try
		{
			MModel model= (MModel)selectedUsers.get(selectedUsers.size()- 1);
			if (model.objectType== 0)
			{
				MAColleaguesCache.getInstance();
				MAColleaguesCache.getInstance();
				if (MAColleaguesCache.getUserFromList(MAColleaguesCache.colleaguesList, model.id)== null)
				{
					return flag;
				}
			}
			else
			{
				MATeamsCache.getInstance();
				MATeamsCache.getInstance();
				if (MATeamsCache.getTeamFromList(MATeamsCache.teamsList, model.id)== null)
				{
					return flag;
				}
			}
			flag= true;
		}
		catch (Exception exception)
		{
		}
		return flag;
	}

	private void populateUserPicker()
	{

		// Makes the field scrollable when many chips wrap past its height.
		toEditText.setMovementMethod(new ScrollingMovementMethod());
		if (isAddColleague)
		{
			setupAddColleagueList();
		}
		else
		{
			view_layout.setVisibility(View.VISIBLE);
			// Looks up the button and binds the click listener only when the field is still null,
			// for example after onDestroy cleared it.
			if (sendInviteButton== null)
			{
				sendInviteButton = findViewById(R.id.send_invite_btn);
				sendInviteButton.setOnClickListener((View.OnClickListener)_instance.get());
			}
			sendInviteButton.setVisibility(View.VISIBLE);

			// The field is then replaced by the button the helper returns for the same id, with
			// the invitation label and tick icon.
			sendInviteButton = UiUtility.createImagewithTextButton((Activity)_instance.get(),
					R.id.send_invite_btn, R.string.send_invitation_str, R.drawable.tick_mark);
			ArrayList arraylist= new ArrayList();
			// In invite mode, all address book contacts are offered when inviting other contacts
			// is allowed. Otherwise only contacts whose email contains Cache.emailDomainID are
			// offered, a substring match that onStart prepares beforehand.
			if (inviteColleague)
			{
				if (Engage.isInviteAllowedToOtherContacts)
				{
					MAColleaguesCache.getInstance();
					arraylist.addAll(MAColleaguesCache.addressBookcolleaguesList);
				}
				else
				{
					MAColleaguesCache.getInstance();
					for(Iterator iterator = MAColleaguesCache.addressBookcolleaguesList.iterator(); iterator.hasNext();)
					{
						EngageUser engageuser= (EngageUser)iterator.next();
						if (engageuser.emailId.contains(Cache.emailDomainID))
						{
							arraylist.add(engageuser);
						}
					}

				}
			}
			else
			{
				// Outside invite mode the list is address book contacts, then Google contacts,
				// then LinkedIn contacts; each of the last two is added only when its preference
				// is on, and both default to on.
				MAColleaguesCache.getInstance();
				arraylist.addAll(MAColleaguesCache.addressBookcolleaguesList);
				if (SettingPreferencesUtility.INSTANCE.get((Context)_instance.get()).getBoolean("gmail_contacts_int_pref_key", true))
				{
					MAColleaguesCache.getInstance();
					arraylist.addAll(MAColleaguesCache.googleContactsColleagueList);
				}
				if (SettingPreferencesUtility.INSTANCE.get((Context)_instance.get()).getBoolean(
						"linkedin_contacts_int_pref_key", true))
				{
					MAColleaguesCache.getInstance();
					arraylist.addAll(MAColleaguesCache.linkedinContactsColleagueList);
				}
			}
			userPickerAdapter = new UserPickerAdapter(this, 17367043, arraylist, R.layout.ma_contact_item_layout);
			// The list is passed both to the adapter and to the field itself.
			toEditText.setAdapter(userPickerAdapter, arraylist);
			toEditText.updateQuickContactList();
			if (isAddColleague)
			{
				userPickerAdapter.setSearchWithSpace(true);
			}
			toEditText.requestFocus();
			findViewById(R.id.progress_large).setVisibility(View.GONE);
		}
	}

	/**
	 * Requests the member list only when the conversation is cached and has no members yet;
	 * otherwise it does nothing. A reply to that request comes back to cacheModified.
	 */
	private void loadTeamMembers()
	{
		if (conversationId!= null)
		{
			MAConversationCache.getInstance();
			if (MAConversationCache.master.containsKey(conversationId))
			{
				MAConversationCache.getInstance();
				MConversation mconversation= MAConversationCache.master.get(conversationId);
				if ((mconversation.members== null) || (mconversation.members.size()== 0))
				{
					RequestUtility.sendOCGetTeamMembersRequest((ICacheModifiedListener)_instance.get(), (Context)_instance.get(),
							mconversation, getIHttpTransactionListener());
				}
			}
		}
	}

	private void fetchContacts()
	{
		(new Thread(new DeferredActionRunnable2(this, 4))).start();
	}

	/**
	 * Builds the add-mode list: address book contacts, plus Google contacts outside invite mode
	 * when their preference is on, then every colleague who is not already a member of the
	 * conversation.
	 */
	private void setupAddColleagueList()
	{
		view_layout.setVisibility(View.VISIBLE);
		sendInviteButton.setVisibility(View.VISIBLE);
		sendInviteButton.setText(getString(R.string.add_colleagues_btn));
		MAColleaguesCache.getInstance();
		MModelVector mmodelvector= MAColleaguesCache.addressBookcolleaguesList;
		ArrayList arraylist= new ArrayList(mmodelvector);
		if (!inviteColleague)
		{
			if (SettingPreferencesUtility.INSTANCE.get((Context)_instance.get()).getBoolean("gmail_contacts_int_pref_key", true))
			{
				MAColleaguesCache.getInstance();
				arraylist.addAll(MAColleaguesCache.googleContactsColleagueList);
			}
		}
		Vector vector= new Vector();
		if (conversationId!= null)
		{
			MAConversationCache.getInstance();
			if (MAConversationCache.master.containsKey(conversationId))
			{
				MAConversationCache.getInstance();
				// members may be null here; the loop below checks for that, and then every
				// colleague counts as a non-member.
				vector = MAConversationCache.master.get(conversationId).members;
			}
		}
		// Colleagues who are not yet members of the conversation
		ArrayList arraylist2= new ArrayList();
		// Membership is matched by user id. Example: members with ids {a, b} and colleagues {a, c}
		// leave only c appended. Each colleague is compared against every member, stopping at the
		// first match.
		for(final Iterator iterator = getUserListIterator(); iterator.hasNext();)
		{
			EngageUser engageuser = (EngageUser)iterator.next();
			boolean flag = false;
			int i;
			for(i = 0; vector!= null&& i< vector.size()&& !flag; i++)
			{
				if (((MModel)((MMember)vector.get(i)).user).id.equals(engageuser.id))
				{
					flag = true;
				}
			}

			if (!flag)
			{
				arraylist2.add(engageuser);
			}
		}

		arraylist.addAll(arraylist2);
		userPickerAdapter = new UserPickerAdapter(this, 17367043, arraylist, R.layout.ma_contact_item_layout);
		toEditText.setAdapter(userPickerAdapter, arraylist);
		toEditText.requestFocus();
		if (isAddColleague)
		{
			userPickerAdapter.setSearchWithSpace(true);
		}
		findViewById(R.id.progress_large).setVisibility(View.GONE);
	}

	private void handleBackKey()
	{
		// Marks the screen as having performed an action before it finishes, then plays the
		// closing transition.
		isActivityPerformed = true;
		finish();
		UiUtility.endActivityTransition((Activity)_instance.get());
	}

	private void showKeyBoardForNewConversation()
	{
		// Skips the keyboard request once the weak reference has no live screen.
		if ((_instance!= null)&& (_instance.get()!= null))
		{
			InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			if (imm!= null)
			{
				imm.showSoftInput(toEditText, InputMethodManager.SHOW_IMPLICIT);
				toEditText.setCursorVisible(true);
			}
		}
	}

	/**
	 * Static entry point to the private list builder, so code outside this class can rebuild the
	 * picker.
	 */
	public static void refreshUserPickerList(MAAddInviteColleagueScreen maaddinvitecolleaguescreen)
	{
		maaddinvitecolleaguescreen.populateUserPicker();
	}

	/**
	 * Loads the address book when the cached list is null or empty, and loads Google contacts from
	 * the database when their preference is on (default off here) and the list is empty. In
	 * conversation mode it then asks for colleagues and teams unless they are cached or
	 * colleaguesRequestResponse is 1; when they are already cached it loads team members instead.
	 */
	public static void prepareContactsAndRequests(MAAddInviteColleagueScreen maaddinvitecolleaguescreen)
	{
		MAColleaguesCache.getInstance();
		if ((MAColleaguesCache.addressBookcolleaguesList== null)|| (MAColleaguesCache.addressBookcolleaguesList.isEmpty()))
		{
			MAColleaguesCache.getInstance();
			MAColleaguesCache.addressBookcolleaguesList = Utility.fetchContactsFromAddressBook(((MAAddInviteColleagueScreen)_instance.get()).getApplicationContext());
		}
		if (!maaddinvitecolleaguescreen.inviteColleague)
		{
			if (SettingPreferencesUtility.INSTANCE.get((Context)_instance.get()).getBoolean("gmail_contacts_pref_key", false))
			{
				MAColleaguesCache.getInstance();
				if (MAColleaguesCache.googleContactsColleagueList.isEmpty())
				{
					Utility.loadGContactsFromDB((Context)_instance.get());
				}
			}
			if (maaddinvitecolleaguescreen.conversationId!= null)
			{
				if (!Cache.colleaguesCached)
				{
					if (Cache.colleaguesRequestResponse!= 1)
					{
						RequestUtility.sendOCColleaguesTeamsRequest((ICacheModifiedListener)_instance.get(), maaddinvitecolleaguescreen.getApplicationContext(), maaddinvitecolleaguescreen.getIHttpTransactionListener(), 0);
					}
				}
				else
				{
					maaddinvitecolleaguescreen.loadTeamMembers();
				}
			}
		}
		if (maaddinvitecolleaguescreen.toEditText!= null)
		{
			// Posts the follow-up with code 1 to the handler, and only once the views exist, that
			// is, after callOnCreate.
			maaddinvitecolleaguescreen.mHandler.post(new DispatchRunnable3(maaddinvitecolleaguescreen, 1));
		}
	}

	@Override
	public MResponse cacheModified(MTransaction mtransaction)
	{
		Log.d(TAG5, "cacheModified() : BEGIN");
		if (progressDialog_new!= null)
		{
			progressDialog_new.cancel();
		}
		int i= mtransaction.requestType;
		String as[];
		String s;
		HashMap hashmap;
		if ((mtransaction.mResponse.response!= null)&& (mtransaction.mResponse.response.containsKey("error_code")))
		{
			s = (String)mtransaction.mResponse.response.get("error_code");
			// Code "200" with an "error" map carries a server message. Request 251 goes to the
			// what=1, arg2=4 path, where handleUI logs the user out. Any other request goes to
			// what=2, arg1=4, with the request type in arg2.
			if (s.equals("200"))
			{
				if (mtransaction.mResponse.response.containsKey("error"))
				{
					HashMap hashmap1= (HashMap)mtransaction.mResponse.response.get("error");
					s = (String)hashmap1.get("message");
					if (mtransaction.requestType== 251)
					{
						Message message = mHandler.obtainMessage(1, mtransaction.requestType, 4, s);
						mHandler.sendMessage(message);
					}
					else
					{
						Message message1= mHandler.obtainMessage(2, 4, i, s);
						mHandler.sendMessage(message1);
					}
				}
				else
				{
					hashmap = (HashMap)mtransaction.mResponse.response.get("data");
					if (i== 134)
					{
						boolean flag= false;
						// A "CO" value of "INVALID_SESSION" is treated as a failure and shows the
						// generic error text.
						if ((mtransaction.mResponse.response.containsKey("CO"))&& (mtransaction.mResponse.response.get("CO").equals("INVALID_SESSION")))
						{
							flag = true;
						}
						if (flag)
						{
							s = getString(R.string.EXP_MALFORMED_URL);
							Message message2= mHandler.obtainMessage(1, i, 4, s);
							mHandler.sendMessage(message2);
						}
						else
						{
							// Outside invite mode the colleague list is requested again, and the
							// sendFBInviteEvent hook is called.
							if (!inviteColleague)
							{
								RequestUtility.sendOCColleaguesRequest((ICacheModifiedListener)_instance.get(), getApplicationContext(), getIHttpTransactionListener());
								sendFBInviteEvent();
							}
							if (hashmap!= null)
							{
								String s2 = getString(R.string.str_invite_colleague_msg);
								// Uses the server's "message" when the data map has one, else the
								// default invite text. For app types other than 6, access level
								// "M" replaces it with the moderated-invite text.
								if (hashmap.containsKey("message"))
								{
									s = (String)hashmap.get("message");
								}
								else
								{
									s = s2;
								}
								String s4= s;
								if (EngageApp.getAppType()!= 6)
								{
									if (Engage.inviteOtherEmployeesAccess.equalsIgnoreCase("M"))
									{
										s4 = getString(R.string.str_moderate_invite_msg);
									}
								}
								Message message3 = mHandler.obtainMessage(1, i, 3, s4);
								mHandler.sendMessage(message3);
							}
							// Finishes right away with RESULT_CANCELED, even though the invite
							// succeeded. The toast is delivered later through the handler.
							isActivityPerformed = true;
							setResult(Activity.RESULT_CANCELED);
							finish();
							if (startHomeOnFinish)
							{
								startHomeScreen();
							}
						}
					}
					else
					if (i== 267)
					{
						boolean flag1 = false;
						if ((mtransaction.mResponse.response.containsKey("CO"))&& (mtransaction.mResponse.response.get("CO").equals("INVALID_SESSION")))
						{
							flag1 = true;
						}
						if (flag1)
						{
							String s1 = getString(R.string.EXP_MALFORMED_URL);
							Message message4 = mHandler.obtainMessage(1, i, 4, s1);
							mHandler.sendMessage(message4);
						}
						else
						{
							as = mtransaction.requestParam;
							// A non-empty second request parameter also triggers a fresh colleague
							// request.
							if ((as[1]!= null)&& (!as[1].isEmpty()))
							{
								RequestUtility.sendOCColleaguesRequest((ICacheModifiedListener)_instance.get(), getApplicationContext(), getIHttpTransactionListener());
							}
							s = getString(R.string.str_add_col_succ);
							// what -1 is neither 1 nor 2, so handleUI passes this success toast to
							// the base class.
							Message message5 = mHandler.obtainMessage(-1,
									-162, 0, s);
							mHandler.sendMessage(message5);
							setResult(Activity.RESULT_OK);
							isActivityPerformed = true;
							finish();
						}
					}
					else
					if (i== 268)
					{
						// Requests 268 and 256 post what=1, arg2=3, so handleUI rebuilds the add
						// list or loads team members.
						Message message6 = mHandler.obtainMessage(1, i, 3);
						mHandler.sendMessage(message6);
					}
					else
					if (i== 256)
					{
						Message message7 = mHandler.obtainMessage(1, i, 3);
						mHandler.sendMessage(message7);
					}
				}
			}
			else
			{
				// Any code other than "200" shows the generic error text on the what=1, arg2=4
				// path.
				s = getString(R.string.EXP_MALFORMED_URL);
				Message message8 = mHandler.obtainMessage(1, i, 4, s);
				mHandler.sendMessage(message8);
			}
		}
		
		Log.d(TAG5, "cacheModified() : END");
		// The transaction's own response is always returned, whatever branch ran.
		return mtransaction.mResponse;
	}

	/**
	 * Needs setContentView and _instance to be set first, because it finds views and casts
	 * _instance to the click listener. It clears the shared compose selection, reads the extras,
	 * configures the field and toolbar, and then decides whether contacts must be fetched.
	 */
	protected void callOnCreate()
	{
		toEditText = findViewById(R.id.to_edit_text);
		view_layout = findViewById(R.id.to_layout);
		sendInviteButton = findViewById(R.id.send_invite_btn);
		sendInviteButton.setOnClickListener((View.OnClickListener)_instance.get());
		Cache.selectedComposeUsers.clear();
		if (extras!= null)
		{
			startHomeOnFinish = extras.getBoolean("extra_info");
			conversationId = extras.getString("conv_id");
			isAddColleague = extras.getBoolean("is_add_coll");
			inviteColleague = extras.getBoolean("invite_coll");
		}
		if (isAddColleague)
		{
			// Add mode allows spaces inside entries and hides the IME Next action; invite mode
			// does the reverse.
			toEditText.isAllowSpace = true;
			toEditText.showNextinIME(false);
			toEditText.fromAddMember = true;
		}
		else
		{
			toEditText.isAllowSpace = false;
			toEditText.showNextinIME(true);
		}
		Toolbar toolbar = findViewById(R.id.headerBar);
		MAToolBar matoolbar = new MAToolBar((AppCompatActivity)_instance.get(),toolbar);
		String s;
		if (isAddColleague)
		{
			s = getString(R.string.add_colleagues_btn);
		}
		else
		{
			s = getString(R.string.invite_colleague_str);
		}
		// App type 6 uses the dedicated header bar helper; other types set the title and its
		// colour on the toolbar directly.
		if (EngageApp.getAppType() == 6)
			Utility.setOCHeaderBar(matoolbar, s,(AppCompatActivity)_instance.get());
		else
		{
			matoolbar.removeAllActionViews();
			matoolbar.setActivityName(s,(AppCompatActivity)_instance.get(),true);
			matoolbar.setTitleTextColor(R.color.header_bar_title_txt_color);
		}
		if (conversationId!= null)
		{
			MAColleaguesCache.getInstance();
			// In conversation mode contacts are fetched only when the address book list is empty.
			if (MAColleaguesCache.addressBookcolleaguesList.isEmpty())
				fetchContacts();
			((EditText)findViewById(R.id.to_edit_text)).setHint(getString(R.string.hint_to_invite_txt));
			AnalyticsUtility.sendScreenName("a_add_coworker_to_team");
		}
		else
		{
			AnalyticsUtility.sendScreenName("a_invite");
			if (inviteColleague)
			{
				MAColleaguesCache.getInstance();
				// In invite mode contacts are fetched when the address book list is null or empty.
				if (MAColleaguesCache.addressBookcolleaguesList!= null)
				{
					MAColleaguesCache.getInstance();
					if (MAColleaguesCache.addressBookcolleaguesList.isEmpty())
					{
						fetchContacts();
					}
				}
				else
				{
					fetchContacts();
				}
			}
			else
			{
				// In the remaining mode contacts are fetched when the address book is empty, or
				// when the Google preference (default on) is set and the Google list is empty.
				boolean flag2= SettingPreferencesUtility.INSTANCE.get((Context)_instance.get()).getBoolean("gmail_contacts_pref_key", true);
				MAColleaguesCache.getInstance();
				if (!MAColleaguesCache.addressBookcolleaguesList.isEmpty())
				{
					if (flag2)
					{
						MAColleaguesCache.getInstance();
						if (MAColleaguesCache.googleContactsColleagueList.isEmpty())
						{
							fetchContacts();
						}
					}
				}
				else
				{
					fetchContacts();
				}
			}
		}
		toEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View view, boolean flag)
			{
				if (flag)
				{
					showKeyBoardForNewConversation();
				}
			}
		});
		// Returns false so the field still handles the touch normally after the keyboard is
		// requested.
		toEditText.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent motionevent)
			{
				showKeyBoardForNewConversation();
				return false;
			}
		});
		toEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView textview, int actionId, KeyEvent keyevent)
			{
				// Action 5 (IME_ACTION_NEXT) injects a space key press into the field. Action 6
				// (IME_ACTION_DONE) injects a slash key press only in add mode with text present.
				// Returning true consumes every editor action.
				if (actionId== 5)
				{
					toEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SPACE));
				}
				else
				if (actionId== 6)
				{
					if ((isAddColleague) && (!toEditText.getText().toString().isEmpty()))
					{
						toEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SLASH));
					}
				}
				return true;
			}
		});
		findViewById(R.id.addColleague).setOnClickListener(this);
	}

	@Override
	protected IHttpTransactionListener getIHttpTransactionListener()
	{
		// Every request from this screen shares the app-wide response handler in Cache.
		return Cache.responseHandler;
	}

	/**
	 * Overridable so that a different picker screen can be launched.
	 */
	protected Intent getSelectColleaguesScreenIntent()
	{
		return new Intent((Context)_instance.get(), SelectColleaguesScreen.class);
	}

	/**
	 * Overridable source of the colleagues that setupAddColleagueList filters.
	 */
	protected Iterator getUserListIterator()
	{
		MAColleaguesCache.getInstance();
		return MAColleaguesCache.allColleagues.iterator();
	}

	@Override
	public MResponse gotResponse(HashMap hashmap)
	{
		Log.d(TAG5, "table " + hashmap);
		String s;
		int i;
		if (hashmap.get("requestType")!= null)
		{
			i = ((Integer)hashmap.get("requestType")).intValue();
		}
		else
		{
			i = -1;
		}
		if (i== 276)
		{
			s = (String)hashmap.get("gotResponse");
			if ((s!= null)&& (s.trim().length()> 0)&& (!s.equals("success")))
			{
				s = ((MAAddInviteColleagueScreen)_instance.get()).getString(R.string.EXP_MALFORMED_URL);
				Message message = mHandler.obtainMessage(-1, 0, 0, s);
				mHandler.sendMessage(message);
			}
		}
		return null;
	}

	@Override
	protected void handleLeaveConversation(EngageMMessage emessage)
	{
		super.handleLeaveConversation(emessage);
		// When the user leaves the conversation this screen is editing, the screen closes with
		// result 1015 after the base class has handled the event.
		if (conversationId!= null)
		{
			String s = ((MModel)emessage.conv).id;
			if (s.equalsIgnoreCase(conversationId))
			{
				setResult(1015);
				isActivityPerformed = true;
				finish();
			}
		}
	}

	@Override
	public void handleUI(Message message)
	{
		if (message.what== 1)
		{
			if (message.arg2== 4)
			{
				if (message.arg1== 268)
				{
					setupAddColleagueList();
				}
				else
				if (message.arg1== 256)
				{
					loadTeamMembers();
				}
				else
				if ((message.arg1== 251)|| (message.arg1== 1))
				{
					Utility.logoutOnDeviceDisabledForService((Context)_instance.get(), getIHttpTransactionListener(), "");
					setResult(1020);
					finish();
					showLoginScreenUI();
				}

				String s = (String)message.obj;
				if (s!= null && s.trim().length()> 0)
				{
					// Makes the send button clickable again before the error toast is shown.
					findViewById(R.id.send_invite_btn).setClickable(true);
					Utility.showHeaderToast((Context)_instance.get(), s, Toast.LENGTH_LONG);
				}
			}
			else
			if (message.arg2== 3)
			{
				if (message.arg1== 268)
				{
					setupAddColleagueList();
				}
				else
				if (message.arg1== 256)
				{
					loadTeamMembers();
				}
				else
				if (message.arg1== 134)
				{
					// A successful invite shows its message, finishes with RESULT_CANCELED, and
					// may call startHomeScreen.
					String s1= (String)message.obj;
					Utility.showHeaderToast((Context)_instance.get(), s1, Toast.LENGTH_LONG);
					isActivityPerformed = true;
					setResult(Activity.RESULT_CANCELED);
					finish();
					if (startHomeOnFinish)
					{
						startHomeScreen();
					}
				}
			}
			else
			{
				super.handleUI(message);
			}
		}
		else
		if (message.what== 2)
		{
			if (message.arg1== 4)
			{
				String s2= (String)message.obj;
				findViewById(R.id.send_invite_btn).setClickable(true);
				view_layout.setVisibility(View.VISIBLE);
				Utility.showHeaderToast((Context)_instance.get(), s2, Toast.LENGTH_LONG);
				// For app type 6, a failed request 134 under access level "D" also closes the
				// screen after the toast.
				if ((EngageApp.getAppType() == 6)
						&& (message.arg2== 134)
						&& (Engage.inviteOtherEmployeesAccess.equalsIgnoreCase("D")))
				{
					handleBackKey();
				}
			}
			else
			{
				super.handleUI(message);
			}
		}
		else
		{
			super.handleUI(message);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		Log.d(TAG5, "onActivityResult() BEGIN");
		// Request 1 is the picker launched from onClick, and its "data" extra carries user ids.
		// Each id is resolved through the colleague cache.
		if ((resultCode == Activity.RESULT_OK)&& (requestCode== 1)&& (intent!= null)&& (intent.getStringArrayListExtra("data")!= null))
		{
			ArrayList arraylist= intent.getStringArrayListExtra("data");
			selectedUsers = new ArrayList();
			toEditText.setText("");
			for (int txtIndex = 0; txtIndex < arraylist.size(); txtIndex++)
			{
				MAColleaguesCache.getInstance();
				EngageUser engageuser= MAColleaguesCache.getColleague((String)arraylist.get(txtIndex));
				selectedUsers.add(engageuser);
			}

			int k= 0;
			for(int l= selectedUsers.size(); k< l; k++)
			{
				EngageUser engageuser1= (EngageUser)selectedUsers.get(k);
				// Each pass copies the current text so that earlier names are kept. It appends the
				// name and a space, moves the cursor to the end, and then adds the chip for that
				// user.
				SpannableStringBuilder spannablestringbuilder= new SpannableStringBuilder(toEditText.getText());
				spannablestringbuilder.append(engageuser1.name).append(" ");
				toEditText.setText(spannablestringbuilder, TextView.BufferType.SPANNABLE);
				toEditText.setCursorVisible(true);
				toEditText.resetFlags();
				toEditText.setSelection(toEditText.getText().toString().length());
				toEditText.addChip("", engageuser1);
			}

		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onClick(View view)
	{
		if (view.getId()== R.id.image_action_btn || view.getId()== R.id.addColleague)
		{
			Intent intent= getSelectColleaguesScreenIntent();
			// Conversation mode passes the add flag and the conversation id to the picker; invite
			// mode passes "INVITE". The ids of the current chips go along in "user_id_list".
			if (conversationId!= null)
			{
				intent.putExtra("is_add_coll", true);
				intent.putExtra("conv_id", conversationId);
			}
			else
			{
				intent.putExtra("extra_info", "INVITE");
			}
			selectedUsers = toEditText.getSelectedUsers();
			if (selectedUsers!= null)
			{
				ArrayList arraylist= new ArrayList();
				for (int listIndex = 0; listIndex < selectedUsers.size(); listIndex++)
				{
					arraylist.add(((EngageUser)selectedUsers.get(listIndex)).id);
				}

				intent.putStringArrayListExtra("user_id_list", arraylist);
			}
			isActivityPerformed = true;
			// Request code 1 is the one onActivityResult checks for.
			startActivityForResult(intent, 1);
			UiUtility.startActivityTransition((Activity)_instance.get());
		}
		else if (view.getId()== R.id.send_invite_btn)
		{
			Utility.hideKeyboard((Activity)_instance.get());
			selectedUsers = toEditText.getSelectedUsers();
			// With nothing selected, the base class shows the prompt text (what -1) and the
			// keyboard is reopened.
			if (selectedUsers== null || selectedUsers.size()== 0)
			{
				Message message1= mHandler.obtainMessage(-1, -162, 0,
						getString(R.string.str_enter_colleagues));
				mHandler.sendMessage(message1);
				showKeyBoardForNewConversation();
			}
			else if (Utility.isNetworkAvailable((Context)_instance.get()))
			{
				String s5;
				StringBuffer stringbuffer;
				StringBuffer s2;
				if (conversationId!= null)
				{
					StringBuffer stringbuffer1= new StringBuffer();
					StringBuffer stringbuffer2= new StringBuffer();
					selectedUsers = toEditText.getSelectedUsers();
					// Known colleagues are sent by id and everyone else by email, each list joined
					// with ":". Example: colleagues u1 and u2 plus one outside contact give
					// "u1:u2:" and "<email>:", and the trailing colon is then removed from each.
					for (int userIdx = 0; userIdx < selectedUsers.size(); userIdx++)
					{
						MAColleaguesCache.getInstance();
						if (MAColleaguesCache.colleaguesList.contains(selectedUsers.get(userIdx)))
						{
							stringbuffer1.append(((EngageUser)selectedUsers.get(userIdx)).id);
							stringbuffer1.append(":");
						}
						else
						{
							stringbuffer2.append(((EngageUser)selectedUsers.get(userIdx)).emailId);
							stringbuffer2.append(":");
						}
					}

					// Drop the trailing separator
					s5 = stringbuffer1.toString();
					if (!s5.isEmpty())
					{
						s5 = s5.substring(0, s5.length() - 1);
					}
					String s9 = stringbuffer2.toString();
					if (!s9.isEmpty())
					{
						s9 = s9.substring(0, s9.length() - 1);
					}
					boolean flag1;
					// A non-admin adding people without access level "A" is checked with
					// isSelectedUserValid, which looks only at the last chip. If that check fails,
					// the unauthorized dialog covers the range from the last chip to the end of
					// the text.
					if (isAddColleague&& !Engage.isAdmin && !Engage.inviteOtherEmployeesAccess.equalsIgnoreCase("A"))
					{
						flag1 = isSelectedUserValid();
					}
					else
					{
						flag1 = true;
					}
					if (flag1)
					{
						ICacheModifiedListener icachemodifiedlistener= (ICacheModifiedListener)_instance.get();
						Context context= (Context)_instance.get();
						MAConversationCache.getInstance();
						MConversation mconversation1= MAConversationCache.master.get(conversationId);
						RequestUtility.sendOCAddColleaguesToChat(icachemodifiedlistener,
								context, s5, s9, mconversation1, getIHttpTransactionListener());
						showProgressDialog();
					}
					else
					{
						int len= toEditText.getText().toString().length();
						toEditText.showUnauthorizeToInviteDialog(toEditText.lastChipIndex, len);
					}
				}
				else
				{
					stringbuffer = new StringBuffer();
					selectedUsers = toEditText.getSelectedUsers();
					if (selectedUsers!= null)
					{
						for (int i = 0; i < selectedUsers.size(); i++)
						{
							// Each LinkedIn contact becomes a JSON recipient entry. Example: ids
							// p1 and p2 give
							// {"person":{"_path":"/people/p1"}},{"person":{"_path":"/people/p2"}}
							// once the final comma is removed.
							EngageUser engageuser= (EngageUser)selectedUsers.get(i);
							if ((engageuser.userType!= null)&& (engageuser.userType.equals("linkedin")))
							{
								stringbuffer.append("{\"person\":{");
								stringbuffer.append("\"_path\":");
								stringbuffer.append("\"/people/");
								stringbuffer.append(engageuser.id);
								stringbuffer.append("\"}}");
								stringbuffer.append(",");
							}
						}

					}
					String s1= stringbuffer.toString();
					if (!s1.isEmpty())
					{
						s1 = s1.substring(0, s1.length() - 1);
					}
					Log.d(TAG5, "send_invite_btn()" + s1);
					if (s1!= null && s1.length()!= 0)
					{
						// The subject and body text go through JsonEncoder.getRequiredValue before
						// being appended. The body is built from the two message strings, a thanks
						// line, the user's full name, the SMS text and the app link.
						s2 = new StringBuffer();
						s2.append("{\"subject\":");
						String s7= getString(R.string.invite_linkedin_subject_msg);
						String s8= (new StringBuilder(String.valueOf(s7))).append(" ").append(Engage.domain).append(".").append(Engage.url).toString();
						s8= JsonEncoder.getRequiredValue(s8);
						s2.append(s8);
						s2.append(",\"body\":");
						String s10= getString(R.string.invite_linkedin_body_msg1);
						String s12= KUtility.INSTANCE.fromHtml(getString(R.string.invite_linkedin_body_msg2)).toString();
						s10 = (new StringBuilder(String.valueOf(s10))).append(" \\n \\n").append(s12).append("\\n").append("Thanks!\\n").append(Engage.myFullName).append("\\n").append(getString(R.string.sms_body)).append(" ").append(KUtility.INSTANCE.fromHtml(getString(R.string.str_officechat_link))).toString();
						s10= JsonEncoder.getRequiredValue(s10);
						s2.append(s10);
						s2.append(",\"recipients\":{");
						s2.append("\"values\":[");
						s2.append(s1);
						s2.append("]}}");
						Log.d(TAG5, (new StringBuilder("send_invite_btn()")).append(s2.toString()).toString());
						SharedPreferences sharedpreferences= getSharedPreferences(Constants.LINKEDIN_AUTH_PREF_NAME, Context.MODE_PRIVATE);
						// The stored LinkedIn token (empty if absent) is appended to the mailbox
						// URL. Request type 276 routes the reply to gotResponse.
						String s13= sharedpreferences.getString("access_token", "");
						String s15= (new StringBuilder("https://api.linkedin.com/v1/people/~/mailbox?oauth2_access_token=")).append(s13).toString();
						CommunicationManager communicationmanager= new CommunicationManager();
						communicationmanager.sendRequest(s15,
								(IHttpListener)_instance.get(), 276, new String[0], s2.toString());
					}
					StringBuffer s3= new StringBuffer();
					selectedUsers = toEditText.getSelectedUsers();
					if (selectedUsers!= null)
					{
						// Non-LinkedIn contacts are invited by email joined with ":". Entries with
						// a null userType are skipped as well, and no such contacts leaves s4
						// null.
						for (int j = 0; j < selectedUsers.size(); j++)
						{
							EngageUser engageuser1= (EngageUser)selectedUsers.get(j);
							if (engageuser1!= null)
							{
								if ((engageuser1.userType== null)|| (engageuser1.userType.equals("linkedin")))
								{
									continue;
								}
								s3.append(engageuser1.emailId);
								s3.append(":");
							}
						}

					}
					String s4= s3.toString();
					if (!s4.isEmpty())
					{
						s4 = s4.substring(0, s4.length() - 1);
					}
					else
					{
						s4 = null;
					}
					Log.d(TAG5, (new StringBuilder("send_invite_btn()")).append(s4).toString());
					// The invite is sent unless all four restrictions hold: app type 6, not an
					// admin, not add mode, and access level "D". In that restricted case a last
					// chip that is a known colleague or team opens the unauthorized dialog; any
					// other last chip is still sent.
					if ((EngageApp.getAppType()!= 6)
							|| (Engage.isAdmin)
							|| (isAddColleague)
							|| (!Engage.inviteOtherEmployeesAccess.equalsIgnoreCase("D")))
					{
						showProgressDialog();
						RequestUtility.sendInviteColleagueRequest(
								(ICacheModifiedListener)_instance.get(),
								getApplicationContext(),
								"",
								s4,
								getIHttpTransactionListener());

					}
					else
					{
						if (isSelectedUserValid())
						{
							int len = toEditText.getText().toString().length();
							toEditText.showUnauthorizeToInviteDialog(toEditText.lastChipIndex, len);
						}
						else
						{
							showProgressDialog();
							RequestUtility.sendInviteColleagueRequest(
									(ICacheModifiedListener)_instance.get(),
									getApplicationContext(),
									"",
									s4,
									getIHttpTransactionListener());
						}
					}

				}
			}
			else
			{
				// With no network the request is not sent, and the base class shows the offline
				// message.
				handleNoNetworkMessage("");
			}
		}
		else if (view.getId()== R.id.activity_title_logo || view.getId()== R.id.app_header_logo)
		{
			Utility.hideKeyboard((Activity)_instance.get());
			handleBackKey();
		}
		else if (view.getId()== R.id.action_btn)
		{
			handleSkipBtn();
		}
	}

	@Override
	protected void onCreate(Bundle bundle)
	{
		Log.d(TAG5, "onCreate() - BEGIN");
		super.onCreate(bundle);
		// isAddColleague is read here, before callOnCreate reads it again, so it is set even when
		// setup is deferred. _instance must be set before setContentView and callOnCreate, because
		// both the listener casts and the context casts use it.
		extras = getIntent().getExtras();
		if (extras!= null)
		{
			isAddColleague = extras.getBoolean("is_add_coll");
		}
		_instance = new WeakReference(this);
		setContentView(R.layout.add_invite_colleague_layout);
		// Without a running push service, setup waits for onServiceStartCompleted.
		if (PushService.getPushService()!= null)
		{
			callOnCreate();
		}
		Log.d(TAG5, "onCreate() - END");
	}

	@Override
	protected void onDestroy()
	{
		Log.d(TAG5, "onDestroy() - BEGIN");
		// Cancels the progress dialog and drops the view and adapter references. _instance is
		// weak, so it is left in place.
		super.onDestroy();
		if (progressDialog_new!= null)
		{
			progressDialog_new.cancel();
			progressDialog_new = null;
		}
		toEditText = null;
		selectedUsers = null;
		view_layout = null;
		sendInviteButton = null;
		userPickerAdapter = null;
		Log.d(TAG5, "onDestroy() - END");
	}

	@Override
	public boolean onKeyDown(int i, KeyEvent keyevent)
	{
		// The back key closes the screen, and the event is still passed on to super.
		if (i== KeyEvent.KEYCODE_BACK)
		{
			// The back key closes the screen, and the event is still passed on to super.
			handleBackKey();
		}
		return super.onKeyDown(i, keyevent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuitem)
	{
		switch (menuitem.getItemId())
		{
			case android.R.id.home:
				// The toolbar home button closes the screen the same way the back key does.
				handleBackKey();
				break;
		}
		return super.onOptionsItemSelected(menuitem);
	}

	@Override
	protected void onPause()
	{
		Log.d(TAG5, "onPause() BEGIN");
		super.onPause();
		PushService pushservice= PushService.getPushService();
		// The IM push listener is registered in onResume and cleared here, so this screen receives
		// pushes only while it is in the foreground.
		if (pushservice!= null)
		{
			pushservice.setGotIMListener(null);
		}
		Log.d(TAG5, "onPause() END");
	}

	@Override
	protected void onResume()
	{
		Log.d(TAG5, "onResume() - BEGIN");
		super.onResume();
		PushService pushservice;
		if (PushService.isRunning)
		{
			pushservice = PushService.getPushService();
			if (pushservice!= null)
			{
				pushservice.setGotIMListener((IGotIMPushCallback)_instance.get());
			}
		}
		Log.d(TAG5, "onResume() - END");
	}

	@Override
	public void onServiceStartCompleted()
	{
		Log.d(TAG5, "onServiceStartCompleted() : BEGIN ");
		// Restores the weak reference if it is gone, then runs the setup that onCreate skipped. It
		// always fetches contacts, whatever is already cached.
		super.onServiceStartCompleted();
		if ((_instance== null)|| (_instance.get()== null))
		{
			_instance = new WeakReference(this);
		}
		callOnCreate();
		fetchContacts();
		Log.d(TAG5, "onServiceStartCompleted() : END ");
	}

	@Override
	protected void onStart()
	{
		Log.d(TAG5, "onStart() - BEGIN");
		super.onStart();
		// The email domain must be set before populateUserPicker, because the invite-mode filter
		// matches against it. toEditText is null until callOnCreate has run, so in that case the
		// list and keyboard are skipped.
		Cache.emailDomainID = Utility.getEmailDomainiD((Context)_instance.get());
		if (toEditText!= null)
		{
			populateUserPicker();
			InputMethodManager inputmethodmanager= (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			if (inputmethodmanager!= null)
			{
				inputmethodmanager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
				toEditText.setCursorVisible(true);
			}
		}
		Log.d(TAG5, "onStart() - END");
	}

	/**
	 * Empty hook that the toolbar action button calls.
	 */
	protected void handleSkipBtn()
	{
	}

	/**
	 * Empty hook called after a successful invite outside invite mode.
	 */
	protected void sendFBInviteEvent()
	{
	}

	/**
	 * Empty hook called when startHomeOnFinish is set and an invite succeeds.
	 */
	protected void startHomeScreen()
	{
	}


}
