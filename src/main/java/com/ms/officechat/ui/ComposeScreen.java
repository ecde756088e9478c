/*
 * Chat conversation screen that fills in the base compose screen's hooks with this app's own
 * activities, analytics events, login and logout calls, and a right-side menu drawer.
 * setScreenView calls setMenuDrawer, which attaches the drawer around the conversation layout,
 * inflates the drawer panel and stores its child views in the fields below. When the drawer opens,
 * a listener rebuilds its content: group conversations get an options list (members, settings),
 * while one-to-one conversations get a profile panel with phone, email, about text, presence and
 * custom status. Option taps, clicks and result codes send the user to follow-up screens, most of
 * them through startActivityForResult after setting isActivityPerformed.
 */
package com.ms.officechat.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Phone;
import com.ms.engage.Engage;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.ui.MAComposeScreen;
import com.ms.engage.ui.MAWebView;
import com.ms.engage.utils.AnalyticsUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.menudrawer.MenuDrawer;
import com.ms.engage.widget.menudrawer.Position;
import com.ms.officechat.R;
import com.ms.officechat.cache.OCCache;
import com.ms.officechat.invitecontacts.OCSelectColleaguesScreen;
import com.ms.officechat.service.OCService;
import com.ms.officechat.util.OCRequestUtility;
import com.ms.officechat.util.OCUtility;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.IHttpTransactionListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MConversation;

public class ComposeScreen extends MAComposeScreen {

	protected static final String TAG = ComposeScreen.class.getSimpleName();

	/**
	 * Views inside the right drawer panel, looked up once by setMenuDrawer; they stay null until
	 * it has run, and the setters below that touch them do not check for that.
	 */
	private SimpleDraweeView profileImageView2;
	private TextView profileNameView2;
	private View rightDrawerView;
	private MenuDrawer rightDrawer;
	private ListView optionsList;
	private LinearLayout convInfoLayout;
	private TextView presenceStatusView;
	private LinearLayout addCoworkerLayout;
	private RelativeLayout rightStatusLayout;
	private TextView customStatusView;
	private ImageView statusEditIcon;

	/**
	 * The intent getters all build on the activity held in _instance, which onCreate sets to this
	 * screen right after the base onCreate.
	 */
	@Override
	protected Intent getFileChooserIntent() {
		return new Intent(_instance.get(), OCFileChooserScreen.class);
	}

	@Override
	protected Intent getCameraIntent() {
		return new Intent(_instance.get(), OCCameraActivity.class);
	}

	@Override
	protected Intent getGalleryIntent() {
		return new Intent(_instance.get(), OCCustomGalleryActivity.class);
	}

	@Override
	protected Intent getAudioRecordingIntent() {
		return new Intent(_instance.get(), OCAudioRecordingActivity.class);
	}

	@Override
	protected void login() {
		Log.d(TAG, "login() : BEGIN ");
		// The same baseIntsance is cast both to a cache listener and to a FragmentActivity, so
		// whatever activity it holds must be both, or the cast throws ClassCastException.
		OCUtility.login(getApplicationContext(), (ICacheModifiedListener) BaseActivity.baseIntsance.get(),
				(FragmentActivity) BaseActivity.baseIntsance.get());
		Log.d(TAG, "login() : END ");
	}

	@Override
	protected void showLoginScreen(int flag) {
		Log.d(TAG, "showLoginScreen() BEGIN");
		Intent intent = new Intent(getApplicationContext(), LoginScreen.class);
		// setFlags replaces every flag on the intent with the caller's value rather than adding to
		// it.
		intent.setFlags(flag);
		startActivity(intent);
		Log.d(TAG, "showLoginScreen() END");
	}

	@Override
	public MResponse cacheModified(MTransaction transaction) {
		Log.d(TAG, "cacheModified() : BEGIN");
		return super.cacheModified(transaction);
	}

	@Override
	protected void callOnResume() {
		super.callOnResume();
		Log.d(TAG, "callOnResume() : END ");
	}

	@Override
	protected void callOnStart() {
		super.callOnStart();
	}

	@Override
	public void onClick(View view) {
		Log.d(TAG, "onClick() BEGIN");
		// The status row only has this screen as its click listener when the drawer shows the
		// current user's own profile (see setRightDrawerCustomStatus), so this branch opens the
		// custom status list under request code 300.
		if (view.getId() == R.id.right_status_layout) {
			isActivityPerformed = true;
			startActivityForResult(new Intent(getApplicationContext(), OCCustomStatusListScreen.class), 300);
			UiUtility.startActivityTransition(_instance.get());
		} else if (view.getId() == R.id.add_coworker_btn) {
			addColleagues();
		} else if (view.getId() == R.id.img_permission_msg) {
			Intent intent = new Intent(_instance.get(), MAWebView.class);
			// The page address comes from a string resource, and the title extra is left empty.
			intent.putExtra("url", _instance.get().getString(R.string.str_learn_more_link));
			intent.putExtra("title", "");
			isActivityPerformed = true;
			startActivity(intent);
			ComposeScreen.this.overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
		} else {
			super.onClick(view);
		}
		Log.d(TAG, "onClick() END");
	}

	@Override
	public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
		// Any notification popup still showing is dismissed after the base class has handled the
		// configuration change.
		resetNotificationPopupWindow();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate() BEGIN");
		super.onCreate(savedInstanceState);
		// The weak reference is replaced only after super.onCreate returns, so code that
		// super.onCreate runs sees whatever _instance held before.
		_instance = new WeakReference<MAComposeScreen>(this);
		OCUtility.setStatusBarColor(_instance.get());
		Log.d(TAG, "onCreate() END");
	}

	@Override
	protected Intent getComposeIntent(Context context) {
		return new Intent(context, ComposeScreen.class);
	}

	@Override
	protected Intent getGifViewerIntent(Context context) {
		return new Intent(context, OCImageViewerActivity.class);
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy() BEGIN");
		super.onDestroy();
		Log.d(TAG, "onDestroy() END");
	}

	@Override
	public void onItemClick(AdapterView adapterView, View view, int position,
			long arg3) {
		// Views with no tag are ignored and not passed to the base handler. Drawer rows carry a
		// ViewHolder tag whose toString returns the row title, so the tag text is compared
		// directly with the option title strings.
		if (view.getTag() != null) {
			String selectedOption = view.getTag().toString();
			if (selectedOption.equals(getString(R.string.members_str))) {
				showTeamMembers();
			} else if (selectedOption.equals(getString(R.string.settings_str))) {
				// Settings opens group settings or user settings depending on the conversation
				// type, and does nothing while conv is null.
				if (conv != null) {
					if (conv.isGroup) {
						showGroupSettings();
					} else {
						showUserSettings();
					}
				}
			} else if (selectedOption.equals(getString(R.string.user_info_str))) {
				if (convId != null) {
					Intent intent = new Intent(getApplicationContext(), UserDetailsActivity.class);
					isActivityPerformed = true;
					isRefreshRequired = false;
					// When the colleague is the signed-in user, "-1" is passed instead of the real
					// conversation id.
					if (colleagueFelixID != null
							&& colleagueFelixID.equals(Engage.felixId)) {
						intent.putExtra("conv_id", "-1");
					} else {
						intent.putExtra("conv_id", convId);
					}
					// The colleague's presence is saved into clPresence and clPresenceString
					// before the details screen opens.
					if (colleague != null) {
						clPresence = colleague.presence;
						clPresenceString = colleague.presenceStr;
					}
					startActivityForResult(intent, 100);
					UiUtility.startActivityTransition(_instance.get());
				}
			} 
			else {
				super.onItemClick(adapterView, view, position, arg3);
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the right drawer when it is open or still opening and consumes the key. In
		// every other case the base class handles the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (rightDrawer != null) {
				int drawerState = rightDrawer.getDrawerState();
				if (drawerState == MenuDrawer.STATE_OPEN
						|| drawerState == MenuDrawer.STATE_OPENING) {
					rightDrawer.closeMenu();
					return true;
				} else {
					return super.onKeyDown(keyCode, event);
				}
			} else {
				return super.onKeyDown(keyCode, event);
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onPause() {
		Log.d(TAG, "onPause() BEGIN");
		super.onPause();
		Log.d(TAG, "onPause() END");
	}

	@Override
	protected void onResume() {
		Log.d(TAG, "onResume() BEGIN");
		super.onResume();
		Log.d(TAG, "onResume() END");
	}

	@Override
	protected void onStart() {
		Log.d(TAG, "onStart() BEGIN");
		super.onStart();
		Log.d(TAG, "onStart() END");
	}

	@Override
	protected void onStop() {
		Log.d(TAG, "onStop() BEGIN");
		super.onStop();
		Log.d(TAG, "onStop() END");
	}

	@Override
	public void resetNotificationPopupWindow() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	@Override
	protected void sendFBEventForNewChat() {
		AnalyticsUtility.sendFBEvent("CustomAppEventNewChat", _instance.get());
	}

	@Override
	protected void sendFBEventForUploadFileSuccess() {
		AnalyticsUtility.sendFBEvent("CustomAppEventFileUpload", _instance.get());
	}


	@Override
	public void sendLogoutRequest() {
		// The logout request is sent with null as its first argument and this activity as its
		// second.
		OCRequestUtility.sendOCLogoutRequest(null, _instance.get());
	}

	/**
	 * Builds the right drawer and must run before any method that uses the drawer view fields. The
	 * passed layout becomes the drawer's content, and compose_right_drawer becomes its menu panel.
	 */
	@Override
	protected void setMenuDrawer(int contentView) {
		Log.d(TAG, "setMenuDrawer: ");
		rightDrawer = MenuDrawer.attach(BaseActivity.baseIntsance.get(), 1, Position.RIGHT);
		rightDrawer.setContentView(contentView);
		LayoutInflater inflater = getLayoutInflater();
		rightDrawerView = inflater.inflate(R.layout.compose_right_drawer, null);
		profileNameView2 = (TextView) rightDrawerView.findViewById(R.id.profileName);
		profileImageView2 = (SimpleDraweeView) rightDrawerView.findViewById(R.id.profile_image);
		presenceStatusView = (TextView) rightDrawerView.findViewById(R.id.presence_status);
		customStatusView = (TextView) rightDrawerView.findViewById(R.id.custom_status);
		rightStatusLayout = (RelativeLayout) rightDrawerView.findViewById(R.id.right_status_layout);
		statusEditIcon = (ImageView) rightDrawerView.findViewById(R.id.status_edit);
		addCoworkerLayout = (LinearLayout) rightDrawerView.findViewById(R.id.add_coworker_btn);
		LinearLayout printChat = rightDrawerView.findViewById(R.id.print_chat);
		// Printing the chat is offered only on API 19 (KITKAT) and newer, where the row is wired
		// to sendChatForPrint; on older versions the row is hidden.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			printChat.setVisibility(View.VISIBLE);
			printChat.setOnClickListener((v -> sendChatForPrint()));
		} else {
			printChat.setVisibility(View.GONE);
		}
		convInfoLayout = (LinearLayout) rightDrawerView.findViewById(R.id.conv_info_layout);
		rightDrawer.setMenuView(rightDrawerView);
		rightDrawer
				.setOnDrawerStateChangeListener(new MenuDrawer.OnDrawerStateChangeListener() {
					@Override
					public void onDrawerStateChange(int oldState, int newState) {
						// This runs on both the OPENING and the OPEN transition, so one open can
						// repeat the refresh below. It first saves the first visible message
						// position in index and hides the keyboard.
						if (newState == MenuDrawer.STATE_OPEN || newState == MenuDrawer.STATE_OPENING) {
							index = linearLayoutManager.findFirstVisibleItemPosition();
							Utility.hideKeyboard(_instance.get());
							updateRightDrawerOptionsList(colleague, conv);
							addCoworkerView();
							// For a one-to-one chat whose user details are not loaded yet, a card
							// request is sent only when the network is up and the colleague id is
							// known. Its response goes to the shared OCCache handler, and
							// setUserInfo runs here only once mConUser is set.
							if (conv != null && !conv.isGroup) {
								if (mConUser == null) {
									if (Utility.isNetworkAvailable(getApplicationContext()) && colleague != null && colleague.id != null ) {
										RequestUtility.sendOfficeCardRequest(_instance.get(), colleague.id, false, false, OCCache.responseHandler, null);
									}
								} else {
									setUserInfo();								
								}
							}
						}
					}
				});

		// The list is looked up through the drawer after setMenuView, and its item taps go to this
		// activity's onItemClick.
		optionsList = (ListView) rightDrawer.findViewById(R.id.options_list_id);
		optionsList.setOnItemClickListener(_instance.get());
	}

	@Override
	protected void toggleRightDrawer() {
		if (rightDrawer != null) {
			rightDrawer.toggleMenu();
		}
	}

	/**
	 * Closes the drawer only if it is open or opening; in any other state the call does nothing.
	 */
	@Override
	protected void dismissRightDrawer() {
		if (rightDrawer != null) {
			int drawerState = rightDrawer.getDrawerState();
			if (drawerState == MenuDrawer.STATE_OPEN || drawerState == MenuDrawer.STATE_OPENING) {
				rightDrawer.closeMenu();
			}
		}
	}

	/**
	 * Same state check as dismissRightDrawer, but closes with closeMenu(true).
	 */
	@Override
	protected void dismissRightDrawerWithAnimation() {
		if (rightDrawer != null) {
			int drawerState = rightDrawer.getDrawerState();
			if (drawerState == MenuDrawer.STATE_OPEN
					|| drawerState == MenuDrawer.STATE_OPENING) {
				rightDrawer.closeMenu(true);
			}
		}
	}

	@Override
	protected void notifyRightDrawer() {
		if (rightDrawer != null) {
			int drawerState = rightDrawer.getDrawerState();
			// Only a fully open drawer is refreshed here; the state listener already refreshes a
			// drawer that is opening.
			if (drawerState == MenuDrawer.STATE_OPEN) {
				updateRightDrawerOptionsList(colleague, conv);
			}
		}
	}

	@Override
	protected void setRightDrawerProfileName(String text) {
		profileNameView2.setText(text);
	}

	/**
	 * GONE hides the whole status row. Otherwise empty or null text shows the prompt hint instead.
	 * The edit icon and click handling are enabled only when the colleague is the signed-in user,
	 * so only that user's own status can be tapped to edit.
	 */
	protected void setRightDrawerCustomStatus(int visibility, String text) {
		if (visibility == View.GONE) {
			rightStatusLayout.setVisibility(View.GONE);
			customStatusView.setVisibility(View.GONE);
		} else {
			rightStatusLayout.setVisibility(View.VISIBLE);
			customStatusView.setVisibility(View.VISIBLE);
			if (text == null || text.length() == 0) {
				customStatusView.setText("");
				customStatusView.setHint("Set your custom status");
			} else {
				customStatusView.setHint("");
				customStatusView.setText(text);
			}
			if (colleague != null && colleague.id != null && colleague.id.equals(Engage.felixId)) {
				statusEditIcon.setVisibility(View.VISIBLE);
				rightStatusLayout.setOnClickListener(_instance.get());
			} else {
				statusEditIcon.setVisibility(View.GONE);
				rightStatusLayout.setOnClickListener(null);
			}
		}
	}

	@Override
	protected void setRightDrawerPresenceText(int visibility, String text, Drawable leftDrawable) {

			if (visibility == View.GONE) {
				presenceStatusView.setVisibility(View.GONE);
			} else {
				presenceStatusView.setVisibility(View.VISIBLE);
				presenceStatusView.setText(text);
				// The presence icon is scaled to a square whose side is the presence_width
				// dimension before it is placed to the left of the text.
				leftDrawable = Utility.scaleDrawable(leftDrawable, (int) getResources().getDimension(R.dimen.presence_width), (int) getResources().getDimension(R.dimen.presence_width));
				presenceStatusView.setCompoundDrawables(leftDrawable, null, null, null);
			}
	}

	/**
	 * Fills the one-to-one profile section of the drawer from mConUser. The whole basic info block
	 * is hidden when mConUser is null, or when there is no about text and neither a phone number
	 * nor an email was shown. For example, a user with only an email keeps the block visible, and
	 * a user with no phone, email or about text hides it.
	 */
	@Override
	protected void setUserInfo() {
		Log.d(TAG, "setUserInfo() : BEGIN");
		convInfoLayout.setVisibility(View.VISIBLE);
		boolean hasBasicInfo = true;
		if (mConUser != null) {
			boolean hasContactInfo = false;
			if (mConUser.phone != null && mConUser.phone.size() > 0) {
				// Only the first mobile number is considered
				for (int i = 0; i < mConUser.phone.size(); i++) {
					Phone phone = mConUser.phone.get(i);
					if (phone.phoneNumber != null
							&& (phone.phoneType.equalsIgnoreCase("MOBILE_HOME")
									|| phone.phoneType.equalsIgnoreCase("MOBILE_WORK"))
							&& phone.phoneNumber.trim().length() > 0) {
						TextView mobileText = (TextView) rightDrawerView.findViewById(R.id.mobile_txt);
						mobileText.setOnClickListener(v -> mobileUser());
						String phoneNumber = phone.phoneNumber;
						// A number that contains the text "null" anywhere is not shown. The loop
						// still stops at this entry, so later mobile entries are not tried and the
						// mobile row stays hidden.
						if (!phoneNumber.equalsIgnoreCase("null") && !phoneNumber.contains("null")) {
							mobileText.setText(phoneNumber);
							hasContactInfo = true;
						}
						break;
					}
				}
				if (!hasContactInfo) {
					rightDrawerView.findViewById(R.id.mobile_layout).setVisibility(View.GONE);
					rightDrawerView.findViewById(R.id.mobile_divider).setVisibility(View.GONE);
				} else {
					rightDrawerView.findViewById(R.id.mobile_layout).setVisibility(View.VISIBLE);
					rightDrawerView.findViewById(R.id.mobile_divider).setVisibility(View.VISIBLE);
				}
			} else {
				rightDrawerView.findViewById(R.id.mobile_layout).setVisibility(View.GONE);
				rightDrawerView.findViewById(R.id.mobile_divider).setVisibility(View.GONE);
				hasContactInfo = false;
			}
			if (mConUser.emailId != null && mConUser.emailId.length() > 0) {
				TextView emailText = (TextView) rightDrawerView.findViewById(R.id.email);
				emailText.setText(mConUser.emailId.toLowerCase());
				emailText.setOnClickListener(v -> emailUser());
				rightDrawerView.findViewById(R.id.email_layout).setVisibility(View.VISIBLE);
				rightDrawerView.findViewById(R.id.email_divider).setVisibility(View.VISIBLE);
				rightDrawerView.findViewById(R.id.email_divider_end).setVisibility(View.VISIBLE);
				hasContactInfo = true;
			} else {
				rightDrawerView.findViewById(R.id.email_layout).setVisibility(View.GONE);
				rightDrawerView.findViewById(R.id.email_divider).setVisibility(View.GONE);
				rightDrawerView.findViewById(R.id.email_divider_end).setVisibility(View.GONE);
			}
			if (mConUser.aboutMe != null && mConUser.aboutMe.length() > 0) {
				((TextView) rightDrawerView.findViewById(R.id.about_txt)).setText(mConUser.aboutMe);
				rightDrawerView.findViewById(R.id.about_text_layout).setVisibility(View.VISIBLE);
				rightDrawerView.findViewById(R.id.about_divider).setVisibility(View.VISIBLE);
				rightDrawerView.findViewById(R.id.about_divider_end).setVisibility(View.VISIBLE);
			} else {
				rightDrawerView.findViewById(R.id.about_text_layout).setVisibility(View.GONE);
				rightDrawerView.findViewById(R.id.about_divider).setVisibility(View.GONE);
				rightDrawerView.findViewById(R.id.about_divider_end).setVisibility(View.GONE);
				rightDrawerView.findViewById(R.id.about_text_layout).setVisibility(View.GONE);
				// With no about text, the block's visibility depends only on whether a phone
				// number or email was shown. When about text exists, hasBasicInfo stays true.
				hasBasicInfo = hasContactInfo;
			}
		} else {
			hasBasicInfo = false;
		}
		// These click handlers are attached on every call, even when their rows are hidden or
		// mConUser is null.
		rightDrawerView.findViewById(R.id.email_layout).setOnClickListener(v -> emailUser());
		rightDrawerView.findViewById(R.id.mobile_layout).setOnClickListener(v -> mobileUser());
		rightDrawerView.findViewById(R.id.email_btn).setOnClickListener(v -> emailUser());
		rightDrawerView.findViewById(R.id.mobile_btn).setOnClickListener(v -> mobileUser());
		if (!hasBasicInfo) {
			rightDrawerView.findViewById(R.id.basic_info_layout).setVisibility(View.GONE);
		} else {
			rightDrawerView.findViewById(R.id.basic_info_layout).setVisibility(View.VISIBLE);
		}
		Log.d(TAG, "setUserInfo() : END");
	}

	@Override
	protected void cancelNotification() {
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is cancelled by using the chat_main_layout resource id as its id, and
		// the cache flag is cleared so other code sees that no chat notification is showing.
		nm.cancel(R.layout.chat_main_layout);
		Cache.isChatNotificationVisible = false;
	}

	@Override
	protected IHttpTransactionListener getIHttpTransactionListener() {
		return OCCache.responseHandler;
	}

	@Override
	protected void addColleagues() {
		// Opens the invite screen in add-colleague mode for this conversation under request code
		// 100.
		Intent intent = new Intent(_instance.get(), AddInviteColleagueScreen.class);
		intent.putExtra("is_add_coll", true);
		intent.putExtra("conv_id", convId);
		isActivityPerformed = true;
		startActivityForResult(intent, 100);
		UiUtility.startActivityTransition(_instance.get());
	}

	@Override
	protected void addCoworkerView() {
		// The add-coworker button shows only for group conversations that allow inviting members,
		// and tapping it goes through onClick to addColleagues.
		if (conv != null && conv.isGroup && conv.canInviteMembers) {
			addCoworkerLayout.setVisibility(View.VISIBLE);
			addCoworkerLayout.setOnClickListener(_instance.get());
		} else {
			addCoworkerLayout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void showGroupSettings() {
		isActivityPerformed = true;
		Intent intent = new Intent(getApplicationContext(), GroupSettingsScreen.class);
		intent.putExtra("conv_id", convId);
		// conv is read without a null check; the only caller shown, onItemClick, has already
		// checked conv.
		intent.putExtra("canInvite", conv.invitationSettings);
		startActivityForResult(intent, 1);
		UiUtility.startActivityTransition(_instance.get());
	}

	/**
	 * Does nothing while colleague is null; otherwise opens user settings for that colleague under
	 * request code 10.
	 */
	protected void showUserSettings() {
		if (colleague != null) {
			isActivityPerformed = true;
			Intent intent = new Intent(getApplicationContext(), UserSettingsScreen.class);
			intent.putExtra("colleague_id", colleague.id);
			startActivityForResult(intent, 10);
			UiUtility.startActivityTransition(_instance.get());

		}
	}

	@Override
	protected void showTeamMembers() {
		Intent intent = new Intent(getApplicationContext(), TeamMembersListScreen.class);
		// Reached from the members option, which updateRightDrawerOptionsList adds only for a
		// non-null group conversation.
		intent.putExtra("conv_id", conv.id);
		isActivityPerformed = true;
		startActivityForResult(intent, 1);
		UiUtility.startActivityTransition(_instance.get());
	}

	@Override
	protected void updateHeader() {
		Log.d(TAG, "updateHeader() BEGIN");
		super.updateHeader();
		Log.d(TAG, "updateHeader() END");
	}

	@Override
	protected Intent getSelectColleaguesScreenIntent() {
		return new Intent(_instance.get(), OCSelectColleaguesScreen.class);
	}

	@Override
	protected Intent getGifImageIntent() {
		return new Intent(_instance.get(), OCGifListActivity.class);
	}

	@Override
	protected void initRightDrawer() {
		updateRightDrawerOptionsList(colleague, conv);
	}

	/**
	 * For a group, "Settings" is always listed, and "Members" is listed unless canViewMember is
	 * "G", in which case it needs a global admin, a team admin, or the creator. For example, a
	 * plain member of a "G" group sees only Settings. A one-to-one chat hides the list and shows
	 * the profile panel only once mConUser is loaded. A null conversation leaves the drawer
	 * unchanged.
	 */
	@Override
	protected void updateRightDrawerOptionsList(EngageUser user, MConversation curConversation) {
		// These locals share the field's name, so the field is reached through this.optionsList;
		// the titles and icons lists are kept index-aligned for the adapter.
		final ArrayList<String> optionsList = new ArrayList<String>();
		final ArrayList<Integer> iconsList = new ArrayList<Integer>();

		if (curConversation != null) {
			if (curConversation.isGroup) {
				if (curConversation.canViewMember.equalsIgnoreCase("G")) {
					if (Engage.isAdmin || curConversation.isTeamAdmin
							|| curConversation.creatorID.equalsIgnoreCase(Engage.felixId)) {
						optionsList.add(getString(R.string.members_str));
						iconsList.add(R.drawable.team_members);
					}
				} else {
					optionsList.add(getString(R.string.members_str));
					iconsList.add(R.drawable.team_members);
				}
				optionsList.add(getString(R.string.settings_str));
				iconsList.add(R.drawable.team_settings);
				convInfoLayout.setVisibility(View.GONE);
				this.optionsList.setVisibility(View.VISIBLE);
				CustomOptionAdapter listAdapter = new CustomOptionAdapter(
						optionsList, iconsList);
				this.optionsList.setAdapter(listAdapter);
			} else {
				if (mConUser == null) {
					convInfoLayout.setVisibility(View.GONE);

				} else {
					convInfoLayout.setVisibility(View.VISIBLE);
				}
				this.optionsList.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void setEditTextBackground() {

	}

	@Override
	protected void setPresenceTextColor() {
		((TextView) chatHeaderView.findViewById(R.id.status_text)).setTextColor(getResources().getColor(R.color.grey));
	}

    @Override
    protected void setRightDrawerCustomStatus(){
        // A non-empty custom status is always shown. Without one, the signed-in user's own profile
        // still shows the row with the prompt hint, while any other user's row is hidden.
        if (colleague != null && colleague.customStatus != null && colleague.customStatus.length() > 0) {
            setRightDrawerCustomStatus(View.VISIBLE, colleague.customStatus);
        } else {
            if (colleague == null || colleague.id == null || !colleague.id.equals(Engage.felixId)) {
                setRightDrawerCustomStatus(View.GONE, null);
            } else {
                setRightDrawerCustomStatus(View.VISIBLE, "");
            }
        }
    }

    @Override
	protected void setScreenView() {
		// The conversation layout is placed inside the right drawer as its content, not set
		// directly on the activity.
		setMenuDrawer(R.layout.conversation_main_layout);
	}

	@Override
	public void showLoginScreenUI() {
		isActivityPerformed = true;
		Log.d(TAG, "showLoginScreenUI() : BEGIN");
		OCUtility.showLoginScreen(TAG, BaseActivity.baseIntsance);
		Log.d(TAG, "showLoginScreenUI() : END");
	}

	@Override
	protected void showPremiumPlanUI() {
		// Nothing happens when offline. The address is built by joining https, the Engage.domain
		// and Engage.url fields, and the upgrade path.
		if (Utility.isNetworkAvailable(_instance.get())) {
			Intent intent = new Intent(_instance.get(), OCPremiumScreen.class);
			intent.putExtra("url",
					"https://" + Engage.domain + "." + Engage.url
							+ "/mobile/domain/upgrade/initiate");
			startActivityForResult(intent, 1003);
			UiUtility.startActivityTransition(_instance.get());
		}
	}

	@Override
	protected void showPlanDialog(View view) {
		// Unlike showLearnMoreScreen, which opens the same page, this uses startActivity, so no
		// result comes back.
		if (Utility.isNetworkAvailable(_instance.get())) {
			Intent intent = new Intent(_instance.get(), OCPremiumScreen.class);
			_instance.get().isActivityPerformed = true;
			intent.putExtra("url",
					"https://" + Engage.domain + "." + Engage.url
							+ "/officechat/security_levels");
			startActivity(intent);
			UiUtility.startActivityTransition(_instance.get());
		}
	}

	@Override
	protected void showAckReport(String msgId) {
		isActivityPerformed = true;
		// Marks a refresh as needed before opening the acknowledgement list for one message under
		// request code 1000.
		isFromInfo = false;
		isRefreshRequired = true;
		Intent mIntent = new Intent(getApplicationContext(), OCMessageAckMemberList.class);
		mIntent.putExtra("msgId", msgId);
		mIntent.putExtra("convId", convId);
		startActivityForResult(mIntent, 1000);
		UiUtility.startActivityTransition(_instance.get());
	}

	@Override
	protected void showLearnMoreScreen() {
		// Opens the security levels page under request code 1003, the same code showPremiumPlanUI
		// uses; it does nothing when offline.
		if (Utility.isNetworkAvailable(_instance.get())) {
			Intent intent = new Intent(_instance.get(), OCPremiumScreen.class);
			isActivityPerformed = true;
			intent.putExtra("url", "https://" + Engage.domain + "." + Engage.url + "/officechat/security_levels");
			startActivityForResult(intent, 1003);
			UiUtility.startActivityTransition(_instance.get());
		}
	}

	/**
	 * The placeholder is generated from the user's name at profile_image_width. A remote photo is
	 * loaded only when the user has no default photo and a non-empty URL; spaces become %20, so "a
	 * b.png" loads as "a%20b.png". Uri.EMPTY clears any earlier image, so the placeholder shows. A
	 * null user gets the fixed contact badge.
	 */
	@Override
	protected void setProfileImage(EngageUser user) {
		if (user != null) {
			profileImageView2.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserName(_instance.get(), user, (int) getResources().getDimension(R.dimen.profile_image_width)));
			String profileImgUrl = user.imageUrl;
			if (!user.hasDefaultPhoto) {
				if (profileImgUrl != null && profileImgUrl.length() != 0) {
					profileImgUrl = profileImgUrl.replaceAll(" ", "%20");
					profileImageView2.setImageURI(Uri.parse(profileImgUrl));
				} else {
					profileImageView2.setImageURI(Uri.EMPTY);
				}
			} else {
				profileImageView2.setImageURI(Uri.EMPTY);
				profileImageView2.setOnClickListener(null);
			}
		} else {
			profileImageView2.getHierarchy().setPlaceholderImage(getResources().getDrawable(R.drawable.contact_badge_profile));
			profileImageView2.setImageURI(Uri.EMPTY);
			profileImageView2.setOnClickListener(null);
		}
	}

	/**
	 * Follows the same rules as the user overload, using the conversation's name and
	 * profileImageUrl.
	 */
	@Override
	protected void setProfileImage(MConversation conv) {
		if (conv != null) {
			profileImageView2.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromConvName(_instance.get(), conv, (int) getResources().getDimension(R.dimen.profile_image_width)));
			String profileImgUrl = conv.profileImageUrl;
			if (!conv.hasDefaultPhoto) {
				if (profileImgUrl != null && profileImgUrl.length() != 0) {
					profileImgUrl = profileImgUrl.replaceAll(" ", "%20");
					profileImageView2.setImageURI(Uri.parse(profileImgUrl));
				} else {
					profileImageView2.setImageURI(Uri.EMPTY);
				}
			} else {
				profileImageView2.setImageURI(Uri.EMPTY);
				profileImageView2.setOnClickListener(null);
			}
		} else {
			profileImageView2.getHierarchy().setPlaceholderImage(getResources().getDrawable(R.drawable.contact_badge_profile));
			profileImageView2.setImageURI(Uri.EMPTY);
			profileImageView2.setOnClickListener(null);
		}

	}

	/**
	 * Adapter for the drawer options; the titles and icons lists must be the same length, since
	 * getView reads both at each position and casts their elements to CharSequence and Integer.
	 */
	class CustomOptionAdapter extends BaseAdapter {
		private ArrayList titles, icons;
		private ViewHolder viewHolder;

		public CustomOptionAdapter(ArrayList list, ArrayList img) {
			this.titles = list;
			this.icons = img;
		}

		public class ViewHolder {
			public ImageView img, arrView;

			public TextView title, subTitleView;

			@Override
			public String toString() {
				// onItemClick matches options through this text, because each row's tag is its
				// ViewHolder.
				return title != null ? title.getText().toString() : "";
			}
		}

		/* ::::::::::: Overriding methods ::::::::::: */
		@Override
		public int getCount() {
			return titles.size();
		}

		@Override
		public Object getItem(int position) {
			return titles.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated only when no recycled view is given; a recycled row reuses the
			// holder stored in its tag. Each row always hides the subtitle and shows the arrow.
			if (convertView == null) {
				LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.compose_right_drawer_item, parent, false);
				viewHolder.title = (TextView) convertView.findViewById(R.id.option_text_id);
				viewHolder.img = (ImageView) convertView.findViewById(R.id.option_icon_id);
				viewHolder.arrView = (ImageView) convertView.findViewById(R.id.arrow);
				viewHolder.subTitleView = (TextView) convertView.findViewById(R.id.option_subtext_view);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.subTitleView.setVisibility(View.GONE);
			viewHolder.arrView.setVisibility(View.VISIBLE);
			viewHolder.title.setText((CharSequence) titles.get(position));
			viewHolder.img.setImageResource((Integer) icons.get(position));
			return convertView;
		}
	}

	@Override
	protected Intent getShareIntent() {
		return new Intent(_instance.get(), OCColleagueListForShare.class);
	}

    @Override
    protected Intent getImportantIntent() {
        return new Intent(_instance.get(), OCImportantMessageListActivity.class);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult() BEGIN");
        super.onActivityResult(requestCode, resultCode, data);

        // Result code 1021 refreshes the header whatever request produced it; every result first
        // goes to the base class.
        if (resultCode == 1021) {
            updateHeader();

		}
        Log.d(TAG, "onActivityResult() END");
    }

    @Override
    public void startService() {
        Log.d(TAG, "startService() - BEGIN");
        try {
            // This calls the Context overload that takes an Intent. Any Throwable is caught and
            // printed, so a failed service start does not stop the screen.
            startService(new Intent(getApplicationContext(), OCService.class));
        } catch(Throwable e) {
            e.printStackTrace();
        }
        Log.d(TAG, "startService() - END");
    }

    @Override
    protected void updateFooterBar() {
        // In delete mode the delete bar replaces the compose bar, the gallery and typing rows are
        // hidden, taps on the bar go to this activity, and the drawer touch mode is set to 0.
        if (isDelete) {
            if(rightDrawer != null)
            rightDrawer.setTouchMode(0);
            findViewById(R.id.delete_message_layout).setVisibility(
                    View.VISIBLE);
            findViewById(R.id.text_compose_layout).setVisibility(
                    View.GONE);

            ViewGroup deleteComposelayout = findViewById(R.id.delete_message_layout);

            deleteComposelayout.setOnClickListener(_instance.get());

            findViewById(R.id.gallery_container).setVisibility(
                    View.GONE);

            findViewById(R.id.typing_text_view_layout).setVisibility(
                    View.GONE);

            if(rightDrawer != null)
            rightDrawer.setTouchMode(0);
        } else {
            ViewGroup deleteComposeView = (ViewGroup) findViewById(R.id.delete_message_layout);

            // The compose bar is restored only if the delete bar is showing, and the drawer touch
            // mode is then set back to 1.
            if (deleteComposeView.getVisibility() == View.VISIBLE) {
                findViewById(R.id.delete_message_layout).setVisibility(
                        View.GONE);
                findViewById(R.id.text_compose_layout).setVisibility(
                        View.VISIBLE);

                deleteComposeView.setOnClickListener(null);
            }
            if(rightDrawer != null)
            rightDrawer.setTouchMode(1);
        }
    }
}
