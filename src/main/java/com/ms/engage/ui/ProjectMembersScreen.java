/*
 * Shows the members of one team or conversation held as a Project, lets permitted users add
 * members or guests, and offers per-member actions such as opening a profile, removing a member or
 * changing admin status. onCreate resolves project3 from projectId through the teams cache, the
 * conversation cache and the team search results, and finishes when none matches.
 * onServiceStartCompleted and onResume then fill the list from Cache.getProjectMembers or request
 * members from the server in pages of 500. Server replies reach cacheModified, which posts
 * Messages to mHandler so that handleUI rebuilds the list, shows the empty state or shows a toast.
 * Static projectId and the weak activityRef7 are shared by these callbacks, and projectId is
 * cleared in onDestroy.
 */
package com.ms.engage.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.callback.IGotIMPushCallback;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.communication.PushService;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.MAMenuItem;
import com.ms.engage.model.Transaction;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.OnComposeActionTouch;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.BottomSheetMenu;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.recycler.BigramHeaderAdapterColleague;
import com.ms.engage.widget.recycler.IndexFastScrollRecyclerView;
import com.ms.engage.widget.recycler.OnLoadMoreListener;
import com.ms.engage.widget.recycler.StickyHeadersBuilder;
import com.ms.engage.widget.recycler.StickyHeadersItemDecoration;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MModel;

public class ProjectMembersScreen extends ProjectBaseActivity implements IPushNotifier, SwipeRefreshLayout.OnRefreshListener,OnLoadMoreListener, OnComposeActionTouch {

	/**
	 * Set from the "projectId" extra in onCreate and cleared in onDestroy; read by
	 * onServiceStartCompleted, handleLeaveConversation and onActivityResult. Being static, it
	 * holds the id of the most recently created instance.
	 */
	public static String projectId = "";
	/**
	 * Member list last read by showColleagues; that method replaces the whole Vector with whatever
	 * Cache.getProjectMembers returns.
	 */
	Vector colleagues = new Vector();
	IndexFastScrollRecyclerView recyclerView;
	StickyHeadersItemDecoration stickyHeaderDecoration;
	BigramHeaderAdapterColleague headerAdapter;
	SwipeRefreshLayout swipeRefreshLayout;
	ColleaguesRecyclerAdapter colleaguesAdapter;
	public static String query;
	/**
	 * Weak reference to the current instance, used as the Context and as the listener passed to
	 * requests, adapters and the push service; onStart recreates it if it was cleared.
	 */
	private static WeakReference<ProjectMembersScreen> activityRef7;
	/**
	 * Defaults to true and is overridden only when the intent carries a "showHeader" extra.
	 */
	public boolean showHeader = true;
	/**
	 * Team or conversation whose members are shown; onCreate finishes the activity when it cannot
	 * be found, and onServiceStartCompleted swaps in the teams cache copy when one exists.
	 */
	private Project project3;
	private Dialog dialog;
	private EditText searchBox;
	/**
	 * Set by makeActivityPerfromed just before this screen starts another one or finishes, and
	 * cleared in onResume; onPause only follows the parent's pause state while it is false.
	 */
	public boolean isKeyPressed = false;
	private MAToolBar toolBar;
	/**
	 * Filled from MAColleaguesCache.searchColleaguesList when a search reply matches the text
	 * still in the search box.
	 */
	private Vector searchResults;
	private PopupWindow moreOptionsPopup;

	/**
	 * True when the last page held at least 500 members, so another page may exist; it drives the
	 * adapter's load-more footer.
	 */
	boolean hasMoreData=true;

	/**
	 * The first call finds the box, shows its layout and builds a hint with a search icon; every
	 * call sets the text, makes the box unfocusable until touched and attaches an EditTextDebounce
	 * that reports to ProjectMemberSearchCallback.
	 */
	private void setupSearchBox(String searchVal)
	{
		if(searchBox == null)
		{
			findViewById(R.id.search_box_layout).setVisibility(View.VISIBLE);

			if(searchBox == null)
				searchBox= findViewById(R.id.filter_edit_text);
			searchBox.setHint(getString(R.string.quick_find));
			// The hint begins with spaces because the icon span below replaces the first
			// character, range 0 to 1, leaving a gap before the hint text.
			String hintTxt = "   ";
			hintTxt = EditTextHintReader.appendHint(searchBox, new StringBuilder(hintTxt));

			SpannableString ss = new SpannableString(hintTxt);
			Drawable searchIcon = ContextCompat.getDrawable(activityRef7.get(),R.drawable.search_icon);
			// Replace size of drawable
			int textSize = (int) (searchBox.getTextSize() * 1.25);
			// The icon is a square 1.25 times the text size, so a 40 px text size gives a 50 px
			// icon.
			searchIcon.setBounds( 0, 0, textSize, textSize );
			ImageSpan imageSpan = new ImageSpan(searchIcon);
			ss.setSpan( imageSpan, 0,1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			searchBox.setHint(ss);
		}
		searchBox.setText(searchVal);
		if(searchBox!=null)
		{
			// Focus stays off so the keyboard does not open when the screen shows; the touch
			// listener turns focus on and returns false so the EditText still handles that touch.
			searchBox.setCursorVisible(false);
			searchBox.setFocusable(false);
			searchBox.setFocusableInTouchMode(false);
		}
		searchBox.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				setSearchBoxFocusable(true);
				return false;
			}
		});
		new EditTextDebounce(searchBox,new ProjectMemberSearchCallback(ProjectMembersScreen.this)).init();

	}
	/**
	 * Cursor and both focus flags change together; nothing happens before searchBox has been
	 * looked up.
	 */
	private void setSearchBoxFocusable(boolean isFocusable)
	{
		if(searchBox!=null)
		{
			searchBox.setCursorVisible(isFocusable);
			searchBox.setFocusable(isFocusable);
			searchBox.setFocusableInTouchMode(isFocusable);
		}
	}


	/**
	 * Cache.selectedComposeUsers is cleared first so the picker starts with no users selected;
	 * "isAdhoc" is true only for teamType 4.
	 */
	private void openAddCoworker() {
		Cache.selectedComposeUsers.clear();
		Intent intent = new Intent(activityRef7.get(), AddCoworkerScreen.class);
		intent.putExtra("projectId", ((MModel) project3).id);
		intent.putExtra("showGenerateFeedSetting", true);
		intent.putExtra("fromInvite", true);
		intent.putExtra("action", 1);
		intent.putExtra("isAdhoc", project3.teamType == 4);
		intent.putExtra("list_type", 4);
		intent.putExtra("canServerSearch", true);

		// Marks the navigation as deliberate before leaving, which onPause and the parent screen
		// read.
		makeActivityPerfromed();
		startActivity(intent);
	}

	private void openInviteGuest() {
		Intent intent = new Intent(activityRef7.get(), InviteGuestUserActivity.class);
		intent.putExtra("projectId", ((MModel) project3).id);
		intent.putExtra("teamType", project3.teamType);
		makeActivityPerfromed();
		startActivity(intent);
	}

	/**
	 * Handles the two-entry popup built in onClick when both adding members and adding guests are
	 * allowed; each row's tag holds the string resource id it was built from, and the add-member
	 * path rechecks admin or invite rights and guest status before opening the picker.
	 */
	private class MoreOptionsItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView parent, View itemView, int position, long id) {
			if (parent.getId() == R.id.more_option_list) {
				moreOptionsPopup.dismiss();
				int res = (Integer) itemView.getTag();
				if (res == R.string.add_member) {
					if ((Utility.isDomainAdmin(activityRef7.get()) || project3.isTeamAdmin || (project3.canInviteMembers && project3.invitationSettings)) && !Engage.isGuestUser) {
						openAddCoworker();
					}
				} else if (res == R.string.str_add_guest_user) {
					openInviteGuest();

				}
			}
		}
	}
	/**
	 * One sheet reused for every member tap; its items, listener and title are replaced before
	 * each show.
	 */
	BottomSheetMenu bottomSheetMenu =new BottomSheetMenu();

	/**
	 * Sorts the given Vector by name in place, then either creates the adapter and wires this
	 * activity as its load-more, cache and click listener, or swaps the adapter's data. Both paths
	 * set hasMoreData from the size: 499 members means the last page arrived and no footer shows,
	 * while 500 shows the footer and allows onLoadMore. Nothing is built while recyclerView is
	 * still null.
	 */
	private void buildColleaguesList(Vector colleagues) {
		Log.d("ProjectMembersScreen", "buildColleaguesListView() - begin");
		Cache.sortColleaguesByName(colleagues);
		if (recyclerView != null) {
			if (colleaguesAdapter == null) {
				colleaguesAdapter=new ColleaguesRecyclerAdapter(activityRef7.get(), getApplicationContext(),R.layout.colleague_item_basic, colleagues,false);
				colleaguesAdapter.loadMoreListener = (OnLoadMoreListener) activityRef7.get();
				colleaguesAdapter.setProject(project3);
				recyclerView.setAdapter(colleaguesAdapter);
				colleaguesAdapter.setCacheModifiedListener((ICacheModifiedListener) activityRef7.get());
				// Sticky headers read colleaguesAdapter.getData, so they must be set up after the
				// adapter exists.
				setupStickyHeaders();
				colleaguesAdapter.setItemClick((View.OnClickListener) activityRef7.get());
				//Lets decide whether we will give a next cycle call or not
				if (colleagues.size()<500) {

					hasMoreData=false;
				} else {

					hasMoreData=true;
				}

				colleaguesAdapter.setFooter(hasMoreData);
				// On first build the adapter is only notified when no footer is shown.
				if(!hasMoreData)
					colleaguesAdapter.notifyData();

			} else {
				colleaguesAdapter.setData(colleagues);

				if (colleagues.size()<500) {

					hasMoreData=false;
				} else {

					hasMoreData=true;
				}
				colleaguesAdapter.setFooter(hasMoreData);
				colleaguesAdapter.notifyDataSetChanged();
				// Headers are rebuilt after the data swap so their letters follow the new list.
				setupStickyHeaders();
			}
		}
		Log.d("ProjectMembersScreen", "buildColleaguesListView() - end");
	}

	/**
	 * Looks up the refresh layout and list, registers this as the refresh listener, and adds
	 * colours, a decoration tied to empty_list_label and the alphabet index; both onCreate and
	 * onServiceStartCompleted call it.
	 */
	private void initViews(){
		swipeRefreshLayout = findViewById(R.id.colleague_swipeRefreshLayout);
		swipeRefreshLayout.setOnRefreshListener(this);
		recyclerView = findViewById(R.id.colleagues_list);
		UiUtility.setSwipeRefreshLayoutColor(swipeRefreshLayout, activityRef7.get());
		UiUtility.setRecyclerDecoration(recyclerView, R.id.empty_list_label, activityRef7.get(), swipeRefreshLayout);
		UiUtility.addAlphabetIndexToRecycler(recyclerView);
	}


	/**
	 * True when the user is a domain admin, a team admin, or the team allows invites with
	 * invitation settings on, and the user is also not a guest and belongs to the group.
	 */
	private boolean canAddMembers(){
		return (Utility.isDomainAdmin(activityRef7.get()) || project3.isTeamAdmin || (project3.canInviteMembers && project3.invitationSettings))&& !Engage.isGuestUser && project3.isMyGroup;
	}

	/**
	 * Non-guests qualify, and so do guests when canGuestInviteMembers is set; in both cases guests
	 * must be enabled for the team and the user must belong to it.
	 */
	private boolean canAddGuestUser(){
		return (!Engage.isGuestUser || (Engage.isGuestUser && project3.canGuestInviteMembers)) && project3.isGuestEnabled && project3.isMyGroup;
	}


	/**
	 * For intents other than VIEW or SEARCH the list is reloaded; the activity registers as the IM
	 * listener while the push service runs, which onPause undoes, and the search box is reset to
	 * empty.
	 */
	private void handleResumeIntent(){

		Intent resumeIntent = getIntent();
		if (Intent.ACTION_VIEW.equals(resumeIntent.getAction())|| Intent.ACTION_SEARCH.equals(resumeIntent.getAction())) {

		}else {
			Log.d("ProjectMembersScreen", "ProjectMembersScreen onResume ELSE() - end() ");
			showColleagues(false);
		}



		if (PushService.isRunning && PushService.getPushService() != null) {
			PushService.getPushService().setGotIMListener((IGotIMPushCallback) activityRef7.get());
		}

		setupSearchBox("");

	}

	/**
	 * A VIEW intent carries a felixId as its data string: the signed-in user's id opens
	 * SelfProfileView, any other opens ColleagueProfileView, guests get neither, and a started
	 * profile finishes this screen. The push notifier registered at the end is removed in onStop.
	 */
	private void handleCreateIntent(){
		Intent intent = getIntent();
		Log.d("ProjectMembersScreen", "onCreate() - intent.getAction() :: "+intent.getAction());

		if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			Log.d("ProjectMembersScreen", "ProjectMembersScreen ACTION_VIEW() - start() ");
			String felixId = intent.getDataString();

			Cache.getInstance().buildColleaguesActionList(getApplicationContext());

			Intent profileIntent=null;
			if (felixId.equals(Engage.felixId)) {
				if (!Engage.isGuestUser)
					profileIntent =new Intent(activityRef7.get(), SelfProfileView.class);
			}
			else {
				if (!Engage.isGuestUser)
					profileIntent = new Intent(activityRef7.get(), ColleagueProfileView.class);
			}

			if(profileIntent!=null) {
				profileIntent.putExtra("felixId", felixId);
				profileIntent.putExtra("following", true);
				profileIntent.putExtra("currentTabNumber", 1);

				Log.d("ProjectMembersScreen", "launchColleagueActionView() Vector passed via intent"+ searchResults);

				if (searchResults != null && searchResults.isEmpty())
					Cache.searchColleagues = searchResults;
				makeActivityPerfromed();
				startActivity(profileIntent);
				finish();
			}
		}else if ( Intent.ACTION_SEARCH.equals(intent.getAction())) {
			Log.d("ProjectMembersScreen", "ProjectMembersScreen ACTION_SEARCH() - start() ");
		} else {
			Log.d("ProjectMembersScreen", "ProjectMembersScreen ELSE() - start() ");
		}

		if( PushService.getPushService()!=null)
			PushService.getPushService().registerPushNotifier((IPushNotifier) activityRef7.get());
	}

	/**
	 * Reads members from the cache; with none, the spinner shows and, unless called from a reply,
	 * the first page is requested with limit "500", offset "0" and type 112. Replies call back
	 * with isOnNotify true, so an empty cache after a reply does not send another request.
	 */
	private void showColleagues(boolean isOnNotify) {
		Log.d("ProjectMembersScreen", "showColleagues() - start() " + project3);
		if (colleagues == null) {
			colleagues = new Vector();
		}
		colleagues.clear();
		colleagues = Cache.getProjectMembers(project3);
		if (colleagues==null || colleagues.size()==0) {
			findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
			if(!isOnNotify && project3!=null) {
				RequestUtility.sendTeamMembersRequest((ICacheModifiedListener) activityRef7.get(), "500", "0", project3,
						112, null);
			}
		} else {
			if (colleagues!=null&&colleagues.size()>0) {
				findViewById(R.id.progress_large).setVisibility(View.GONE);
				buildColleaguesList(colleagues);
			}
		}
		Log.d("ProjectMembersScreen", "showColleagues() - end() ");
	}

	/**
	 * Opens SelfProfileView when the id matches Engage.felixId and ColleagueProfileView for any
	 * other non-null id; a null id opens nothing.
	 */
	private void openProfile(EngageUser model_) {
		Intent intent =null;
		Cache.getInstance().buildColleaguesActionList(activityRef7.get());

		if(model_.id!=null && model_.id.equals(Engage.felixId)) {
			intent =new Intent(activityRef7.get(), SelfProfileView.class);
		} else if (model_.id!=null) {
			intent =new Intent(activityRef7.get(), ColleagueProfileView.class);
		}

		if(intent!=null) {
			intent.putExtra("felixId", model_.id);
			intent.putExtra("currentTabNumber", 1);
			makeActivityPerfromed();
			startActivity(intent);
		}
	}
	/**
	 * Runs view setup, then create-time and resume-time intent handling in that order; project3 is
	 * refreshed from the teams cache only afterwards, so the list loaded during this call uses the
	 * earlier project3.
	 */
	@Override
	public void onServiceStartCompleted() {
		super.onServiceStartCompleted();
		Log.d("ProjectMembersScreen", "onServiceStartCompleted : BEGIN "+projectId);
		initViews();
		handleCreateIntent();
		handleResumeIntent();
		Project cachedProject = MATeamsCache.getInstance().getProject(projectId);
		if (cachedProject != null)
			project3 = cachedProject;
		Log.d("ProjectMembersScreen", "onServiceStartCompleted : END");
	}


	/**
	 * Member last tapped in the list; the bottom sheet listener acts on it.
	 */
	EngageUser selectedUser;
	/**
	 * Dispatches on the view id: header logos finish, the two buttons of the removal dialogs send
	 * or cancel, the toolbar action button adds members or toggles the drawer, a list row opens a
	 * profile or the member menu, and anything else goes to the base class.
	 */
	@Override
	public void onClick(View view) {

		if (view.getId() == R.id.activity_title_logo || view.getId() == R.id.app_header_logo) {
			makeActivityPerfromed();
			finish();
			return;
		}
		// The yes button of both removal dialogs carries the target EngageUser as its tag. The URL
		// path follows teamType: 1 projects, 2 groups, 3 departments, 4 conversations, others
		// projects; teamType 2 with id "g9" gives JSON_GET_URL +
		// "groups/g9/members/manage.json?send_member_list=false".
		if (view.getId() == R.id.signout_yes_btn_id) {
			Log.e("id is", "v,gettag"+view.getTag());
			EngageUser model = (EngageUser)view.getTag();
			String ids = model.id;
			Log.d("Id is","members.get(pos).id"+model.id);

			ArrayList userIds  = new ArrayList();
			userIds.add(model.id);
			// "group" only for teamType 2; every other type sends "project".
			String type = ((project3.teamType == 2)?"group":"project");
			HashMap<String,Object> data = new HashMap<String, Object>();
			data.put("selectedColleagueList", userIds);
			data.put("project_id", ((MModel) project3).id);
			String[] params = new String[]{type,ids};


			String url = Constants.JSON_GET_URL;
			if(project3.teamType == 1){
				url += "projects/";
				url += ((MModel) project3).id+"/members/manage.json?send_member_list=false";
			} else if(project3.teamType == 2){
				url += "groups/";
				url += ((MModel) project3).id+"/members/manage.json?send_member_list=false";
			} else if(project3.teamType == 3){
				url += "departments/";
				url += ((MModel) project3).id+"/members/manage.json?send_member_list=false";
			} else if(project3.teamType == 4){
				url += "conversations/";
				url += ((MModel) project3).id+"/manage.json?send_member_list=false";
				// For conversations both params hold the user id, giving {ids, ids}.
				params[0] = ids;
			} else {
				url += "projects/";
				url += ((MModel) project3).id+"/members/manage.json?send_member_list=false";
			}
			Transaction transaction;
			// Conversations use POST with request type 273 and the project as extra data; other
			// types use PUT with type 28 and the data map.
			if( project3.teamType == 4){
				transaction = new Transaction(1,"POST", url, Utility.getCookie(),273,params,Cache.responseHandler,(ICacheModifiedListener) activityRef7.get(),project3,1);

			}else{
				transaction = new Transaction(1,"PUT", url, Utility.getCookie(),28,params,Cache.responseHandler,(ICacheModifiedListener) activityRef7.get(),data,1);
			}
			// The reply reaches cacheModified as type 28 or 273, and both post a rebuild of the
			// list already held in colleagues.
			TransactionQManager.getInstance().addRoRToQueue(transaction);
			dialog.cancel();
			showProgressLoader();
		}else if (view.getId() == R.id.signout_no_btn_id) {
			dialog.cancel();
		}else if(view.getId() == R.id.image_action_btn){
			// The tag is the drawable id given to the toolbar button in onCreate.
			int tag = (Integer) view.getTag();
			if (tag == R.drawable.action_add)
			{
				if (project3 != null) {
					// With both rights a popup offers both choices; otherwise the one allowed
					// screen opens directly, and with neither nothing happens.
					if(canAddMembers() && canAddGuestUser()){
						ArrayList<Integer> selStrings = new ArrayList<>();
						selStrings.add(R.string.add_member);
						selStrings.add(R.string.str_add_guest_user);

						// showMoreOptionsAsPopup takes an int array, so the Integer list is copied
						// into one.
						int[] stringArr = new int[selStrings.size()];
						for(int i=0;i< selStrings.size();i++){
							stringArr[i] = selStrings.get(i);
						}
						moreOptionsPopup = UiUtility.showMoreOptionsAsPopup(stringArr, activityRef7.get(), new MoreOptionsItemClickListener(),getString(R.string.str_add_guest_user), false);
						// When embedded in ProjectDetailsView the popup anchors to the parent's
						// action button, otherwise to this activity's.
						View anchorView = (getParent() == null) ? findViewById(R.id.image_action_btn) : ((ProjectDetailsView) getParent()).findViewById(R.id.image_action_btn);
						// Placed from the top right: arrow_padding in from the right, and half the
						// header bar height plus arrow_padding down from the top.
						moreOptionsPopup.showAtLocation(anchorView, Gravity.TOP|Gravity.RIGHT, (int) getResources().getDimension(R.dimen.arrow_padding), (int) (getResources().getDimension(R.dimen.headerbar_height)/2)+(int)getResources().getDimension(R.dimen.arrow_padding));
					}else {
						if (canAddMembers()) {
							openAddCoworker();
						} else if (canAddGuestUser()) {
							openInviteGuest();
						}
					}

				}
			}
			else if (tag == R.drawable.main_menu_logo) {
				toggleDrawerLayoutNew();
			}
		}else if (view.getId() == R.id.colleague_container) {
			// The row tag is the adapter position; a position with no item returns early.
			int position = (Integer) view.getTag();
			EngageUser itemAt = colleaguesAdapter.getItemAt(position);
			if (itemAt == null){
				return;
			}
			// For app type 7 a tap always opens the profile without a menu.
			if (EngageApp.getAppType() == 7) {
				openProfile(itemAt);
				return;
			}
			ArrayList<MAMenuItem> menuItems=new ArrayList<>();
			// Guests get no response from a row tap.
			boolean isAllowToShowProfile =!Engage.isGuestUser;
			if(isAllowToShowProfile){
				// saveProj becomes 1 when the viewer may manage members: the project is the user's
				// group or an adhoc group, and the viewer is a domain admin, team admin or the
				// creator. Special conversation types that are not office location groups open the
				// profile instead.
				int saveProj = 0;
				if (project3!=null && (project3.isMyGroup || Utility.isAdhocGroup(project3))) {
					if (project3.convSpecialType && !project3.isOfficeLocationGrp) {
						openProfile(itemAt);
						return;
					} else if (Utility.isDomainAdmin(activityRef7.get())
							|| project3.isTeamAdmin || (project3.creatorID != null && project3.creatorID.equals(Engage.felixId))) {
						saveProj = 1;
					}
				}

				selectedUser = itemAt;
				// The user's own row and rows without manage rights open the profile without a
				// menu.
				boolean isNotMe = !itemAt.id.equals(Engage.felixId);
				String title="";

				if(saveProj!=0 && isNotMe){
					MAMenuItem btn;
					title = itemAt.name;
					// Only users whose userType is not "G" can get an admin item: role "B" gets
					// make admin (1005), role "G" gets remove admin (1006), and role "S" gets
					// neither.
					if (itemAt.userType == null || !itemAt.userType.equals("G")) {
						if (itemAt.userRole != null && !itemAt.userRole.isEmpty()) {
							if (itemAt.userRole.equalsIgnoreCase("B")) {
								btn = new MAMenuItem();
								btn.setTittle(getString(R.string.str_make_admin)).setCode(1005);
								menuItems.add(btn);
							} else if (itemAt.userRole.equalsIgnoreCase("G")) {
								btn = new MAMenuItem();
								btn.setTittle(getString(R.string.str_remove_admin)).setCode(1006);
								menuItems.add(btn);
							} else if (itemAt.userRole.equalsIgnoreCase("S")) {
							}
						}
					}
					// Remove member (1003) is added outside office location groups unless the role
					// is "C"; an empty or null role also gets it.
					if (!project3.isOfficeLocationGrp) {
						if (itemAt.userRole != null && !itemAt.userRole.isEmpty()) {
							if (!itemAt.userRole.equalsIgnoreCase("C")) {
								btn = new MAMenuItem();
								btn.setTittle(getString(R.string.remove_member_project_str)).setCode(1003);
								menuItems.add(btn);
							}
						} else {
							btn = new MAMenuItem();
							btn.setTittle(getString(R.string.remove_member_project_str)).setCode(1003);
							menuItems.add(btn);
						}
					}
					// Show profile (1001) is always added last.
					btn = new MAMenuItem();
					btn.setTittle(getString(R.string.str_show_profile)).setCode(1001);
					menuItems.add(btn);

					// If show profile is the only item, for example role "S" in an office location
					// group, the profile opens directly instead of a one-item sheet.
					if(menuItems.size()==1)
					{
						MAMenuItem menuItem = menuItems.get(0);
						if (menuItem.getCode() == 1001) {
							openProfile(itemAt);
							return;
						}
					}

				}else {
					openProfile(itemAt);
					return ;
				}

				if (menuItems.size() != 0) {
					bottomSheetMenu.setMenuItems(menuItems);
					bottomSheetMenu.setListener(bottomSheetListener);
					bottomSheetMenu.setStateExpanded(true);
					bottomSheetMenu.setTittle(title);
					bottomSheetMenu.show(getSupportFragmentManager(), "bottom");
				}

			}


		}
		else{
			super.onClick(view);
		}
		return;
	}

	/**
	 * Dismisses the sheet, copies selectedUser into actionUser and dispatches on the code in the
	 * clicked view's tag: 1002 chat, 1001 profile, 1003 removal dialog, 1004 direct message share,
	 * 1005 make admin, 1006 remove admin.
	 */
	View.OnClickListener bottomSheetListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (bottomSheetMenu!=null) {
				bottomSheetMenu.dismiss();
			}
			actionUser=selectedUser;

			if(actionUser!=null) {

				int code=(Integer) v.getTag();
				if (code == 1002) {
					if(selectedUser!=null) {
						actionUser=selectedUser;
						openConversation();
					}

				} else if(code==1001){
					if(selectedUser!=null) {
						openProfile(actionUser);
					}
				}else if(1003==code){
					if(selectedUser!=null) {
						showRemoveMemberDialog(selectedUser);
					}
				}else if(1004==code){
					if(selectedUser!=null) {
						shareToDirectMessage();
					}
				} else if (1005 == code) {
					if (selectedUser != null) {
						makeAdmin(selectedUser);
					}
				} else if (1006 == code) {
					if (selectedUser != null) {
						// Admin removal is sent at once unless the group is an office location
						// group and the member is in another location; then a dialog asks first,
						// and its yes button goes to the removal branch of onClick.
						if (!project3.isOfficeLocationGrp || selectedUser.isSameLocation) {
							removeAdmin(selectedUser);
						} else {
							showRemoveAdminDialog(selectedUser);
						}
					}
				}
			}
		}
	};

	/**
	 * Member the chat and share actions act on, set from selectedUser by the sheet listener.
	 */
	EngageUser actionUser;
	/**
	 * A non-blank conversationId reuses the cached chat or registers one for the signed-in user
	 * and the member; a blank or null id skips the cache and is passed on as it is.
	 * FROM_NOTIFICATION is added only when the cached chat exists and is not stale.
	 */
	private void openConversation() {
		Intent intent = new Intent(activityRef7.get(),MAComposeScreen.class);
		String convId = actionUser.conversationId;
		MConversation cachedConv = null;

		if (convId!= null && convId.trim().length() != 0) {
			cachedConv = Cache.getConversation(actionUser.conversationId);
			if (cachedConv== null) {
				cachedConv = Cache.getInstance().addChat(actionUser.conversationId,new String[]{Engage.felixId,actionUser.id});
			}
		}
		intent.putExtra("conv_id", actionUser.conversationId);
		intent.putExtra("colleague_felix_id",actionUser.id);
		intent.putExtra("isNewConversation",false);
		intent.putExtra("fromInfo",false);

		if (cachedConv != null && !cachedConv.isDataStale)
			intent.putExtra("FROM_NOTIFICATION", true);

		makeActivityPerfromed();
		startActivity(intent);
	}

	/**
	 * Sends the request with this activity as listener and shows the loader; cacheModified hides
	 * it when the reply comes.
	 */
	private void makeAdmin(EngageUser user) {
		RequestUtility.sendOCMakeGroupAdmin((ICacheModifiedListener) activityRef7.get(), activityRef7.get(), user.id, project3, Cache.responseHandler);
		showProgressLoader();

	}

	private void removeAdmin(EngageUser user) {

		RequestUtility.sendOCRemoveGroupAdmin((ICacheModifiedListener) activityRef7.get(), activityRef7.get(), user.id, project3, Cache.responseHandler);
		showProgressLoader();

	}

	/**
	 * Cache.selectionMap is replaced by a new map holding only this member before ShareScreen
	 * starts.
	 */
	private void shareToDirectMessage() {
		Intent intent = new Intent(activityRef7.get(),ShareScreen.class);
		intent.putExtra("FILTER_STRING",getString(R.string.send_direct_messages));
		intent.putExtra("felixId",actionUser.id);
		intent.putExtra("isDirectMessage",true);
		Cache.selectionMap =new HashMap<>();
		Cache.selectionMap.put(actionUser.id,actionUser);
		makeActivityPerfromed();
		startActivity(intent);
	}

	/**
	 * The dialog is kept in a field so onClick can cancel it, and the member rides on the yes
	 * button's tag.
	 */
	private void showRemoveMemberDialog(EngageUser user){
		dialog= UiUtility.getDialogBox(activityRef7.get(), (View.OnClickListener) activityRef7.get(),R.string.str_remove, R.string.delete_member_dialog_txt);

		dialog.findViewById(R.id.signout_yes_btn_id).setTag(user);
		dialog.show();
	}

	/**
	 * Builds the same dialog but replaces its message with str_location_remove_admin filled in
	 * order with member name, location, member name, project name and the group singular name
	 * twice.
	 */
	private void showRemoveAdminDialog(EngageUser user) {
		dialog = UiUtility.getDialogBox(activityRef7.get(), (View.OnClickListener) activityRef7.get(), R.string.str_remove, R.string.delete_member_dialog_txt);
		TextView textView = (TextView) dialog.findViewById(R.id.message_txt);
		String s = String.format(
				getString(R.string.str_location_remove_admin),
				user.name,
				user.locationName,
				user.name,
				project3.name,
				ConfigurationCache.GroupSingularName,
				ConfigurationCache.GroupSingularName
		);
		textView.setText(s);

		dialog.findViewById(R.id.signout_yes_btn_id).setTag(user);
		dialog.show();
	}

	/**
	 * Hides the spinner; a user who is not a member and sees no members gets the join fragment,
	 * and everyone else gets the empty-list message.
	 */
	private void showEmptyState() {
		findViewById(R.id.progress_large).setVisibility(View.GONE);
		if(!project3.isMyGroup && colleagues.isEmpty())
			setJointFragment();
		else {
			findViewById(R.id.empty_list_label).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.empty_list_label)).setText(R.string.empty_team_members_list_msg);
		}
	}

	/**
	 * The loader goes in the parent's header bar when embedded, otherwise in this toolbar;
	 * cacheModified hides it the same way.
	 */
	private void showProgressLoader() {
		if(getParent() != null)
			((ProjectDetailsView) getParent()).headerBar.showProgressLoaderInUI();
		else if(toolBar != null)
			toolBar.showProgressLoaderInUI();
	}

	/**
	 * Flags this activity, and its parent when embedded, as leaving by its own action, and sets
	 * isKeyPressed so onPause leaves isActivityPerformed as set here.
	 */
	private void makeActivityPerfromed() {
		isKeyPressed = true;
		isActivityPerformed = true;
		if(getParent()!=null)
			((ProjectDetailsView)getParent()).isActivityPerformed = true;
	}
	/**
	 * Every request type except 412 is posted as what 1 with arg2 3; handleUI then reloads members
	 * for 28, 29, 267, 273 and 456 and passes others to the base class.
	 */
	@Override
	public void UIStale(int reqType) {
		if(reqType != 412)
		{
			Message message = mHandler.obtainMessage(1, reqType, 3);
			mHandler.sendMessage(message);
		}
		
	}

	/**
	 * The base class sees the reply first and the loader is always hidden; a reply the base class
	 * marks handled stops here. Errors finish the screen on HANDLE_INVALID_SESSION, or else post
	 * what 1, arg1 4 with the request type and message, which handleUI shows as a toast and, for
	 * type 112, as the empty state.
	 */
	@Override
	public MResponse cacheModified(MTransaction transaction) {
		
		HashMap response = transaction.mResponse.response;
		MResponse mResponse= super.cacheModified(transaction);

		int requestType = transaction.requestType;


		if(getParent()!= null)
			((ProjectDetailsView) getParent()).headerBar.hideProgressLoaderInUI();
		else if(toolBar != null)
			toolBar.hideProgressLoaderInUI();

		if(mResponse.isHandled)
			return mResponse;

		if(mResponse.isError){
			String errorMsg = mResponse.errorString;
			if(response.containsKey("CO"))
			{
				String action = response.get("CO").toString();
				if(action.equals("HANDLE_INVALID_SESSION"))
				{
					isActivityPerformed = true;
					finish();
				}
			}
			else {
				Message message = mHandler.obtainMessage(1, 4, requestType, errorMsg);
				mHandler.sendMessage(message);
				if (swipeRefreshLayout != null) {
					swipeRefreshLayout.setRefreshing(false);
				}
			}
		}else {

			switch (requestType) {
				case 28:
					if (response.get("data") != null) {
						Message message = mHandler.obtainMessage(2, 28, 3);
						mHandler.sendMessage(message);
					}
					break;

				// For error_code "200", a non-empty members list posts a reload and, with fewer
				// than 500 entries, clears hasMoreData; a page of 120 reloads and ends paging. An
				// empty list posts arg2 4, leading to the empty state or a "no members" toast, and
				// a missing members list posts nothing.
				case 112:
					Log.d("ProjectMembersScreen", "gotResponse() - response :: "+transaction.mResponse.response);
					if (transaction.mResponse.response.containsKey("error_code")) {
						Object errorCode = transaction.mResponse.response.get("error_code");
						if (errorCode.equals("200")) {
							int size = 0;
							ArrayList arrayList = null;
							if (transaction.mResponse.response.get("data") != null) {
								HashMap hashMap = (HashMap) transaction.mResponse.response.get("data");
								arrayList = (ArrayList) hashMap.get("members");

							}
							if (arrayList != null) {
								size = arrayList.size();
								if (size > 0) {
									Message message = mHandler.obtainMessage(2, -186, 3);
									mHandler.sendMessage(message);
									if (size < Integer.valueOf("500")) {
										hasMoreData = false;
									}
								} else {
									Message message = mHandler.obtainMessage(2, -186, 4);
									mHandler.sendMessage(message);
								}
							}

						}
					}
					break;
				// The search string from extraInfo goes to handleUI, which applies results only if
				// it still equals the box text ignoring case, so replies for older text are
				// dropped.
				case 412:
					String query = (String) ((HashMap) transaction.extraInfo).get("searchString");
					Message message = mHandler.obtainMessage(1, requestType, 3, query);
					mHandler.sendMessage(message);
					break;
				// Conversation member removal is treated like type 28 and rebuilds the list.
				case 273: {
					if (response.get("data") != null) {
						Message message2 = mHandler.obtainMessage(2, 28, 3);
						mHandler.sendMessage(message2);
					}
					break;
				}
				// Both types post the same reload as a non-empty member page.
				case 427:
				case 431:
					Message message3 = mHandler.obtainMessage(2, -186, 3);
					mHandler.sendMessage(message3);
					break;
				default:
					break;


			}
		}
		return mResponse;
	}


	/**
	 * Pushes with code MSSUB_001, MSSUB_002, ERR_001 or ERR_002 post their text as what 2, arg1
	 * -138; other pushes are ignored here.
	 */
	@Override
	public void gotPush(HashMap hashMap) {
		Log.d("ProjectMembersScreen", "gotPush - begin -" + hashMap);
		if (hashMap != null && hashMap.size() > 0) {
			if (hashMap.containsKey("code")) {
				String errorCode = (String) hashMap.get("code");
				if (errorCode.equals("MSSUB_001")|| errorCode.equals("MSSUB_002") || errorCode.equals("ERR_001")|| errorCode.equals("ERR_002")) {
					String errorMessage = (String) hashMap.get("text");
					Message message = mHandler.obtainMessage(2, -138, -138, errorMessage);
					mHandler.sendMessage(message);
				}
			} else if (hashMap.containsKey("pushType")) {
				
			}
		}
		Log.d("ProjectMembersScreen", "gotPush - end -");
	}

	/**
	 * Leaving the conversation shown here sets result 1015 and finishes; ids are compared ignoring
	 * case.
	 */
	@Override
	protected void handleLeaveConversation(EngageMMessage message) {
		super.handleLeaveConversation(message);
		
		if (projectId != null && ((MModel) message.conv).id.equalsIgnoreCase(projectId)) {
			setResult(1015);
			isActivityPerformed = true;
			finish();
		}
	}

	/**
	 * what 1 carries request results (errors, search replies, reloads); what 2 carries list
	 * rebuilds, push errors and member-page outcomes; any other message goes to the base class.
	 */
	@Override
	public void handleUI(Message message)
	{
		
		switch (message.what) {

		case 1:
			if (message.arg1 == 4) {
				String errorMsg = (String) message.obj;
				if(message.arg2 == 112)
					showEmptyState();
				// activityRef7 is weak, so the toast only shows while the activity is still
				// referenced, and blank messages are skipped.
				if(activityRef7!=null && activityRef7.get()!=null){
					if(errorMsg != null && errorMsg.trim().length() > 0)
						MAToast.makeText(activityRef7.get(), errorMsg,Toast.LENGTH_SHORT);
				}
			}
			else if(message.arg1 ==412)
			{
				String teamPage_no = (String) message.obj;
				if(searchBox!=null && searchBox.getText().toString().length()>0 &&  searchBox.getText().toString().equalsIgnoreCase(teamPage_no))
				{
					MAColleaguesCache.getInstance();
					searchResults = MAColleaguesCache.searchColleaguesList;
					if (colleaguesAdapter != null) {
						MAColleaguesCache.getInstance();
						colleaguesAdapter.setData(MAColleaguesCache.searchColleaguesList);
						colleaguesAdapter.notifyData();
					}
				}

			}
			else if (message.arg1 == 29 || message.arg1 == 28 || message.arg1 == 456 || message.arg1 == 267 || message.arg1 == 273) {
				if (message.arg2 == 3) {
					// isOnNotify true keeps an empty cache here from sending another request.
					showColleagues(true);
				}
			}
			else {
				super.handleUI(message);
			}
			break;

		case 2:
			if (message.arg1 == -129) {
				buildColleaguesList(colleagues);
			}
			else if (message.arg1 == -138) {
				String errorMessage = (String) message.obj;
				// The toast shows only on every second such push: counter 0 becomes 1 silently,
				// and the next push shows the toast and resets it to 0.
				if(Engage.autoLoginCounter >0){
					Engage.autoLoginCounter = 0;
					try{
						MAToast.makeText(activityRef7.get(), errorMessage, Toast.LENGTH_LONG);
					}catch(Exception e){

					}
				}else{
					Engage.autoLoginCounter = Engage.autoLoginCounter + 1;
				}
			}
			else if (message.arg1 == -186) {
				if (message.arg2 == 3) {
					showColleagues(true);
					if(swipeRefreshLayout!=null)
						swipeRefreshLayout.setRefreshing(false);
				}
				else if (message.arg2 == 4) {
					// An empty page with no members held shows the empty state; with members
					// already held it ends paging by removing the footer.
					if (colleagues.size() == 0) {
						showEmptyState();
					}else {
						MAToast.makeText(getApplicationContext(), getString(R.string.no_members_available),Toast.LENGTH_SHORT);
						colleaguesAdapter.setFooter(false);
						colleaguesAdapter.notifyData();
					}
					if (swipeRefreshLayout != null) {
						swipeRefreshLayout.setRefreshing(false);
					}
				}
			}
			else if (message.arg1 == 28) {
				buildColleaguesList(colleagues);
			}
			else {
				super.handleUI(message);
			}
			break;
		default:
			super.handleUI(message);
			break;
		}
	}

	/**
	 * A child screen returning 1015 is passed on to this screen's caller with the project id as
	 * "convId", then this screen finishes with the end transition.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("Project Member", "onActivityResult() BEGIN");
		if (resultCode == 1015) {
			isActivityPerformed = true;
			Intent resultIntent = new Intent();
			resultIntent.putExtra("convId", projectId);
			setResult(1015, resultIntent);
			finish();
			UiUtility.endActivityTransition(activityRef7.get());
		}
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("Project Member", "onActivityResult() END");
	}

	/**
	 * Back always finishes; when embedded the project's data is cleaned with
	 * Utility.cleanProjectData first.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			makeActivityPerfromed();
			if (getParent() != null) {
				Utility.cleanProjectData(project3);
			}
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();
		if (id == android.R.id.home) {
			makeActivityPerfromed();
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Clears the static projectId and the shared search caches so the next screen does not see
	 * this project's results.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		projectId = "";
		if(colleaguesAdapter != null){
			colleaguesAdapter=null;
		}
		
		if(colleagues != null){
			colleagues.clear();
			colleagues=null;
		}
		
		if(Cache.searchColleagues != null)
			Cache.searchColleagues.clear();
		if(Cache.searchTeamMembers != null)
			Cache.searchTeamMembers.clear();
	}
	
	/**
	 * Applies the no-title theme when embedded, builds the layout and sets activityRef7 before
	 * anything uses it, then resolves project3 and builds the toolbar buttons.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("ProjectMembersScreen", "onCreate():BEGIN");
		if (getParent() != null) {
			this.setTheme(R.style.AppThemeNoTitle);
		}
		setProjectMenuDrawer(R.layout.project_members_layout_navigation,true);
		activityRef7=new WeakReference<>(this);
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null) {
			projectId = bundle.getString("projectId");
			if (bundle.containsKey("showHeader"))
				showHeader = bundle.getBoolean("showHeader");
		}

		project3 = MATeamsCache.getInstance().getProject(projectId);
		// If it is not a team, look it up among the conversations.
		if(project3==null){
			MConversation mConversation= MAConversationCache.master.get(projectId);
			// Only conversations that are Project instances are accepted.
			if(mConversation!=null && mConversation instanceof Project)
				project3= (Project) mConversation;
		}

		// As a last resort the team search results are searched for the id.
		if(project3==null && Cache.searchTeams != null && !Cache.searchTeams.isEmpty()){
			project3=MATeamsCache.getInstance().getProject(Cache.searchTeams,projectId);
		}

		// Finishing and returning keeps the rest of onCreate from running with a null project3.
		if(project3==null){
			finish();
			return;
		}
		readIntent();
		if (toolBar == null) {
			Toolbar mToolbar = findViewById(R.id.headerBar);
			toolBar = new MAToolBar(activityRef7.get(), mToolbar);
		}

		toolBar.removeAllActionViews();
		toolBar.setActivityName(Utility.startsWithUpperCase(getString(R.string.members_txt)), activityRef7.get(), true);

		// The add button shows only for non-special conversation types where the user may add
		// members or guests; the menu button only when standalone and not an adhoc group.
		if(!project3.convSpecialType &&(canAddGuestUser() || canAddMembers()))
			toolBar.setTextAwesomeButtonAction(R.drawable.action_add, R.string.far_fa_plus_circle, (View.OnClickListener) activityRef7.get());
		if (getParent() == null && !Utility.isAdhocGroup(project3)) {
			toolBar.setTextAwesomeButtonAction(R.drawable.main_menu_logo, R.string.far_fa_list_ul, (View.OnClickListener) activityRef7.get());
		}

		// When embedded the parent provides the header, so this action bar is hidden.
		if (getParent() != null && getSupportActionBar() != null)
			getSupportActionBar().hide();
		initViews();

		Log.d("ProjectMembersScreen", "onCreate():END");
	}

	@Override
	protected void onStart() {
		Log.d("ProjectMembersScreen", "onStart():END");
		super.onStart();

		// The weak reference may have been cleared while stopped, so it is rebuilt before
		// handleCreateIntent uses it.
		if(activityRef7==null || activityRef7.get()==null)
			activityRef7=new WeakReference<>(this);

		if(PushService.isRunning)
			handleCreateIntent();

		Log.d("ProjectMembersScreen", "onStart():END");
	}

	@Override
	protected void onPause() {
		Log.d("ProjectMembersScreen", "onPause():END");
		// Unless this screen left by its own action, an embedded screen copies the parent's state:
		// false when the parent's onPause ran, true otherwise.
		if (!isKeyPressed && getParent() != null) {
			if (((ProjectDetailsView)getParent()).isParentOnPauseCalled()){
				isActivityPerformed = false;

			}

			else
				isActivityPerformed = true;
		}
		// Removes the IM listener that handleResumeIntent set.
		if (PushService.getPushService() != null)
			PushService.getPushService().setGotIMListener(null);

		super.onPause();
		Log.d("ProjectMembersScreen", "onPause():END");
	}

	@Override
	protected void onResume() {
		// Cleared before the reload so later pauses follow the parent again.
		isKeyPressed = false;
		super.onResume();
		handleResumeIntent();
	}

	@Override
	protected void onStop() {
		// Undoes the push notifier registration made in handleCreateIntent.
		if( PushService.getPushService()!=null && activityRef7!=null)
			PushService.getPushService().unRegisterPushNotifier((IPushNotifier) activityRef7.get());
		super.onStop();
	}

	/**
	 * Passes isOnNotify false, so an empty cache sends a member request.
	 */
	public void refreshTeamMembers() {
		showColleagues(false);
	}

	/**
	 * Shows the container and attaches the project join fragment into it.
	 */
	public void setJointFragment() {
		findViewById(R.id.container).setVisibility(View.VISIBLE);
		super.attacheProjectJoinFragment(R.id.container, project3);
	}

	@Override
	public void onMoreClick() {
		// The true flag is passed to getAppsRelatedShareActions here, while the compose button
		// path passes false.
		String[] appSpecificAction = Utility.getAppsRelatedShareActions(activityRef7.get(),"Colleagues",true);
		ArrayList<String> vector = new ArrayList<>(Arrays.asList(appSpecificAction));
		Utility.openComposeDialog(activityRef7.get(),vector).show();
	}

	@Override
	public void hideComposeBtn() {
		// Alpha 0 hides the button while it keeps its place in the layout.
		findViewById(R.id.compose_btn).setAlpha(0);
	}

	@Override
	public void showComposeBtn() {
		findViewById(R.id.compose_btn).setAlpha(1);
	}

	/**
	 * Requests the next 500 members starting at the member count plus one; with 500 loaded the
	 * offset is "501". The reply is handled as type 112.
	 */
	@Override
	public void onLoadMore() {
		String offset=String.valueOf(project3.members.size()+1);
		RequestUtility.sendTeamMembersRequest((ICacheModifiedListener) activityRef7.get(), "500", offset,  project3, 112, null);
	}



	public void update(HashMap data) {
	}

	/**
	 * The old decoration is removed first so headers do not stack, and a new one is built only
	 * when the adapter has data; colleaguesAdapter must already exist.
	 */
	void setupStickyHeaders() {
		recyclerView.removeItemDecoration(stickyHeaderDecoration);
		if(!colleaguesAdapter.getData().isEmpty()) {
			headerAdapter = new BigramHeaderAdapterColleague(colleaguesAdapter.getData());
			stickyHeaderDecoration = new StickyHeadersBuilder()
					.setAdapter(colleaguesAdapter)
					.setRecyclerView(recyclerView)
					.setStickyHeadersAdapter(headerAdapter)
					.build();
			recyclerView.addItemDecoration(stickyHeaderDecoration);
		}
	}

	@Override
	public void onRefresh() {
		// The search is cleared so the refreshed list is unfiltered.
		searchBox.setText("");
		setupSearchBox("");
		String limit="500";
		if(colleagues!=null){
			// Reloads from offset 0; with more than 500 members held the limit becomes the count
			// plus one, for example 750 gives "751", so one request covers every page already
			// shown.
			if(colleagues.size()>Integer.valueOf("500")){
				limit= String.valueOf(colleagues.size()+1);
			}
		}
		RequestUtility.sendTeamMembersRequest((ICacheModifiedListener) activityRef7.get(), limit, "0",  project3, 112, null);
	}

	@Override
	public void updateUniversalComposeOptions() {
		// With no actions for "Colleagues" the compose button is hidden; otherwise it shows and
		// this activity handles its touches.
		String[] appSpecificAction = Utility.getAppsRelatedShareActions(this,"Colleagues",false );
		ArrayList<String> vector = new ArrayList<>(Arrays.asList(appSpecificAction));
		if(vector.isEmpty()){
			findViewById(R.id.compose_btn).setVisibility(View.GONE);
		} else {
			findViewById(R.id.compose_btn).setVisibility(View.VISIBLE);
			findViewById(R.id.compose_btn).setOnTouchListener(this);
		}
	}

	/**
	 * Scales the touched button between the two sizes and gives back its id.
	 */
	private int onTouchView(View v, float from, float to) {
		Utility.scaleAnimation(from, to, v);
		return v.getId();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(v.getId() == R.id.compose_btn){
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					onTouchView(v, 0.5f, 1);
					break;
				case MotionEvent.ACTION_UP:
					if(onTouchView(v, 1.0f, 0.5f) == v.getId()) {
						String[] appSpecificAction = Utility.getAppsRelatedShareActions(activityRef7.get(), "Colleagues", false);
						ArrayList<String> vector = new ArrayList<>(Arrays.asList(appSpecificAction));
						Utility.openComposeDialog(activityRef7.get(), vector).show();
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					onTouchView(v, 1.0f, 0.5f);
					break;
			}
		}
		else
			super.onTouch(v, event);
		return true;
	}
}
