/*
 * Shows a list of people for a feed, comment, document, direct-message conversation or to-do
 * priority: who liked, reacted, voted, downvoted or acknowledged it, who is in the conversation,
 * or who a priority is visible to. loadIntentExtras reads the launch extras, sets the toolbar
 * title, binds the views, picks either the flat recycler (empty type) or the grouped expandable
 * list, and clears the like caches. showLikeColleagues then either draws what the caches hold or
 * shows a spinner and sends a request. cacheModified turns each response into a mHandler message,
 * and handleUI acts on it by calling showLikeColleagues again or showing the empty state.
 * loadIntentExtras must run before refreshOnResume because it assigns colleaguesRecycler,
 * expandableList and type. Every exit path stores a like_count result through setLikeCountResult.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.DirectMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.PreferenceHtmlUtils;
import com.ms.engage.Cache.ToDoItem;
import com.ms.engage.Cache.ToDosCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.communication.PushService;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.recycler.BigramHeaderAdapterColleague;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import com.ms.engage.widget.recycler.RecyclerItemClickListener;
import com.ms.engage.widget.recycler.StickyHeadersBuilder;
import com.ms.engage.widget.recycler.StickyHeadersItemDecoration;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MModel;

/**
 * Registers itself as the expandable list's child-click listener in buildLikeMembersList, so taps
 * on grouped members arrive in onChildClick.
 */
public class LikeMembersListView extends EngageBaseActivity implements ExpandableListView.OnChildClickListener {
	/**
	 * Every context, listener and activity cast in this class goes through this reference. It is
	 * cleared in onDestroy and recreated in onStart when empty.
	 */
	private WeakReference activityRef;
	private Feed feed;
	private EmptyRecyclerView colleaguesRecycler;
	private ColleaguesRecyclerAdapter colleaguesAdapter;
	/**
	 * Rows for the flat recycler. It is final and never reassigned; each mode refills it with
	 * clear and addAll, and buildColleaguesList always receives this same Vector.
	 */
	private final Vector members = new Vector();
	private ExpandableListView expandableList;
	/**
	 * Grouped members for the expandable list, copied from Cache.allLikeList. Each group key is
	 * matched against type to pick the group to scroll to.
	 */
	final private LinkedHashMap likeMembersMap = new LinkedHashMap();
	private ExpandableLikeAdapter expandableLikeAdapter;
	private String feedId = null;
	private String commentId = null;
	private String docId = null;
	private final String tag = "LikeMembersListView";
	/**
	 * A value of 1 selects a reactions title. It may instead hold the resource id
	 * R.string.str_downvote or R.string.str_upvote, and those ids are compared against it to
	 * choose titles and the downvote request.
	 */
	private int from = 0;
	private String parentCommentId = null;
	private boolean isDirectMessage = false, isPost = false;
	private String type = "";
	private boolean isIdea = false,isReadOnlyView = false;
	private boolean isTodoPriority = false;
	private int mode = 0;
	private MAToolBar toolBar;
	/**
	 * Set once in onCreate and sent with every member request as Server_version "yes" or "no".
	 */
	private boolean isCurrentServerVersion = false;
	/**
	 * hasPendingMembers comes from the extraInfo of a 652 response. isMemberRequestSent blocks a
	 * second page request while one is in flight and is reset when a 652 response arrives.
	 */
	private boolean hasPendingMembers=false,isMemberRequestSent=false;
	private int selectedTodoPriority;


	/**
	 * Static helper behind the recycler's item click; position indexes members. The user's own id
	 * (Engage.felixId) opens SelfProfileView and any other id opens ColleagueProfileView. A guest
	 * user gets no intent, so nothing opens.
	 */
	static void showMemberDetails(LikeMembersListView mActivity,int position){
		Intent profileView;
		Log.d(mActivity.tag, "showDetailsView() - end() " + position);
		Cache.getInstance().buildColleaguesActionList((Context) mActivity.activityRef.get());
		Log.d(mActivity.tag, "showDetailsView() - felixId :: " + ((EngageUser) mActivity.members.get(position)).id);
		if (((EngageUser) mActivity.members.get(position)).id != null && ((EngageUser) mActivity.members.get(position)).id.equals(Engage.felixId)) {
			if (!Engage.isGuestUser)
				profileView = new Intent((Context) mActivity.activityRef.get(), SelfProfileView.class);
			else
				profileView = null;
		} else {
			if (!Engage.isGuestUser)
				profileView = new Intent((Context) mActivity.activityRef.get(), ColleagueProfileView.class);
			else
				profileView = null;
		}
		if (profileView != null) {
			profileView.putExtra("felixId", ((EngageUser) mActivity.members.get(position)).id);
			profileView.putExtra("currentTabNumber", 1);
			// Set before startActivity so the base activity sees that navigation came from this
			// screen.
			mActivity.isActivityPerformed = true;
			mActivity.startActivity(profileView);
		}
	}
	/**
	 * The first call creates the adapter and attaches it. Later calls push the new map into the
	 * existing adapter and notify it, so the list keeps its scroll state.
	 */
	private void buildLikeMembersList(final LinkedHashMap likeMembersMap) {
		Log.d(tag, "buildLikeMembersListView() - start() ");

		if (expandableLikeAdapter == null) {
			expandableLikeAdapter = new ExpandableLikeAdapter((Context) activityRef.get(), likeMembersMap);
			expandableList.setAdapter(expandableLikeAdapter);
		} else {
			expandableLikeAdapter.setData(likeMembersMap);
			expandableLikeAdapter.notifyDataSetChanged();
		}

		expandableList.setOnChildClickListener((ExpandableListView.OnChildClickListener) activityRef.get());
		Log.d(tag, "buildTeamMembersListView() - end() ");
	}

	/**
	 * Sorts the passed Vector in place by name. The first call creates the adapter, the click
	 * handling and the sticky headers. Later calls only refresh the existing adapter.
	 */
	private void buildColleaguesList(final Vector colleagues) {
		Log.d(tag, "buildLikeMembersListView() - start() ");
		Cache.sortColleaguesByName(colleagues);
		if (colleaguesAdapter == null) {
			if(isDirectMessage){
				colleaguesAdapter = new ColleaguesRecyclerAdapter((Activity)activityRef.get(), getApplicationContext(),
						R.layout.colleague_item_basic, colleagues, false,true);
				LikeMembersListView self = this;
				// Pages hold 200 users, and the next page number is derived from the count already
				// loaded: 400 users give 400/200+1 = 3, and 250 give 250/200+1 = 2. The flag keeps
				// a scroll burst from sending duplicate requests until cacheModified clears it on
				// the 652 response.
				colleaguesAdapter.loadMoreListener= () -> {
					if (!self.isMemberRequestSent) {
						int pageNo = (colleagues.size() / 200) + 1;
						self.isMemberRequestSent = true;
						RequestUtility.getDMUserList((ICacheModifiedListener) self.activityRef.get(),self.feedId,pageNo);
					}
				};
				// The footer is on only when the feed's remainingUserCount is set and not "0", no
				// members are pending, and at least 200 are loaded. Example: remainingUserCount
				// "35", hasPendingMembers false and 200 users loaded turn the footer on; 150 users
				// leave it off.
				if(!hasMoreRemoteUsers() && !hasPendingMembers && colleagues.size() >= 200 ){
					colleaguesAdapter.setFooter(true);
				}else{
					colleaguesAdapter.setFooter(false);
				}
			}else{
				colleaguesAdapter = new ColleaguesRecyclerAdapter((Activity)activityRef.get(), getApplicationContext(),
						R.layout.colleague_item_basic, colleagues, false);
			}

			colleaguesRecycler.setAdapter(colleaguesAdapter);
			colleaguesRecycler.addOnItemTouchListener(new RecyclerItemClickListener((Context) activityRef.get(), new RecyclerItemClickListener.OnItemClickListener() {
				@Override
				public void onItemClick(View view, int position) {
					// Set even when the tap is ignored below.
					isActivityPerformed = true;

					if (view != null) {
						if(isReadOnlyView){
							return;
						}
						// A position equal to the item count lies one past the last member, such
						// as the footer row, and has no member to open.
						final int itemCount = colleagues.size();
						if (position == itemCount)
							return;
						showMemberDetails(LikeMembersListView.this,position);
					}
				}
			}));

			// The header decoration is always built but is attached only outside direct-message
			// mode, so conversation members show no alphabetic headers.
			BigramHeaderAdapterColleague bigramHeaderAdapter = new BigramHeaderAdapterColleague(colleaguesAdapter.getData());
			StickyHeadersItemDecoration headersDecor = new StickyHeadersBuilder()
					.setAdapter(colleaguesAdapter)
					.setRecyclerView(colleaguesRecycler)
					.setStickyHeadersAdapter(bigramHeaderAdapter)
					.build();
			if(!isDirectMessage){
				colleaguesRecycler.addItemDecoration(headersDecor);
			}

		} else {
			// Direct-message mode hands the list over again with setData, because pages can arrive
			// after the adapter exists; the other modes only notify the existing adapter.
			if(isDirectMessage){
				if(!hasMoreRemoteUsers() && !hasPendingMembers && colleagues.size() >= 200){
					colleaguesAdapter.setFooter(true);
				}else{
					colleaguesAdapter.setFooter(false);
				}
				colleaguesAdapter.setData(colleagues);
				colleaguesAdapter.notifyData();
			}else{
				colleaguesAdapter.notifyDataSetChanged();
			}
		}
		Log.d(tag, "buildTeamMembersListView() - end() ");
	}

	/**
	 * Send message back to handle UI
	 */
	private void sendEmptyListMessage() {
		// An empty members list posts what 2 with arg1 4, which handleUI turns into the empty
		// state. Otherwise the message carries what -1 and a "no members" text.
		Message msg;
		if (members.size() == 0) {
			msg = mHandler.obtainMessage(2, 4, 4);
			mHandler.sendMessage(msg);
		} else {
			msg = mHandler.obtainMessage(-1, 0, 0,(getString(R.string.no_members_available)));
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Title precedence follows the checks in order: commentId, then feedId, then docId, then
	 * isTodoPriority. A non-empty "title" extra is checked last and replaces any of these titles
	 * while also showing the post header.
	 */
	private void loadIntentExtras() {
		final Intent intent = getIntent();
		Log.d(tag, "onCreate() - intent.getAction() :: " + intent.getAction());
		toolBar.removeAllActionViews();
		findViewById(R.id.compose_btn).setVisibility(View.GONE);

		// An ACTION_VIEW launch reads no extras, so every field keeps its default. refreshOnResume
		// also returns early for such launches, so nothing is loaded for them.
		if(!Intent.ACTION_VIEW.equals(intent.getAction())){
			final Bundle bundle = intent.getExtras();
			if (bundle != null) {
				feedId = bundle.getString("feedId");
				commentId = bundle.getString("commentId");
				docId = bundle.getString("docId");
				parentCommentId = bundle.getString("parentCommentId");
				from = bundle.getInt("from", 0);
				isDirectMessage = bundle.getBoolean("isDirectMessage");
				isIdea = bundle.getBoolean("isIdea");
				isTodoPriority = bundle.getBoolean("isTodoPriority");
				mode = bundle.getInt("mode");
				selectedTodoPriority=bundle.getInt("selectedTodoPriority");

				if (bundle.containsKey("type")) {
					type = bundle.getString("type");
				}
				if (bundle.containsKey("isPost")) {
					isPost = bundle.getBoolean("isPost");
				}
				if (bundle.containsKey("isReadOnlyView")) {
					isReadOnlyView = bundle.getBoolean("isReadOnlyView");
				}

				if (commentId != null) {

					toolBar.removeAllActionViews();
					if (from == 1) {
						toolBar.setActivityName(getString(R.string.str_reactions),
								(AppCompatActivity) activityRef.get(), true);
					}
					else {
						String str_save = getString(R.string.str_like_this);
						// from is compared against string resource ids, so a caller selects the
						// downvote or upvote wording by passing that resource id as "from".
						if(from == R.string.str_downvote)
								str_save = getString(R.string.str_who_downvoted);
						else if(from == R.string.str_upvote)
							str_save = getString(R.string.who_upvote);
						toolBar.setActivityName(ConfigurationCache.ColleaguePluralName + " " + str_save,
								(AppCompatActivity) activityRef.get(), true);
					}

				} else if (feedId != null) {
					toolBar.removeAllActionViews();
					// feed may be null when the cache lacks it. The direct-message paths later
					// cast it to DirectMessage and read its member fields.
					feed = FeedsCache.getInstance().getFeed(feedId);
					if(isDirectMessage) {
						toolBar.setActivityName(getString(R.string.str_members_in_conv),
								(AppCompatActivity) activityRef.get(), true);
						// The add-member button appears only in an editable conversation that is
						// not an approval DM. Its clicks go to this activity's onClick.
						if(!isReadOnlyView&&!isApprovalDM())
							toolBar.setTextAwesomeButtonAction(R.drawable.add_coworker_to_dm, R.string.far_fa_user_plus, (View.OnClickListener) activityRef.get());
					} else if(isIdea) {
						toolBar.setActivityName(getString(R.string.str_relevant), (AppCompatActivity) activityRef.get(), true);
					} else if (feed != null) {
						if (from == 1) {
							toolBar.setActivityName(getString(R.string.str_reactions),
									(AppCompatActivity) activityRef.get(), true);
						}
						else if ((feed.category != null && feed.category.equalsIgnoreCase("A")) || feed.isAcked) {
							String ackType = getString(feed instanceof DirectMessage ? R.string.str_read_this : R.string.str_ack_this);
							toolBar.setActivityName(ConfigurationCache.ColleaguePluralName + " " + ackType,
									(AppCompatActivity) activityRef.get(), true);
						} else if (feed.category != null
								&& (feed.category.equalsIgnoreCase("I") || feed.category.equalsIgnoreCase("S"))) {
							toolBar.setActivityName(getString(R.string.ppl_who_u_vote),
									(AppCompatActivity) activityRef.get(), true);
						} else {
							toolBar.setActivityName(getString(R.string.str_reactions),
									(AppCompatActivity) activityRef.get(), true);
						}
					} else {
						if (from == 1) {
							toolBar.setActivityName(getString(R.string.str_reactions),
									(AppCompatActivity) activityRef.get(), true);

						}
						else {
							String str_save = getString(R.string.str_like_this);
							String str = ConfigurationCache.ColleaguePluralName + " " + str_save;
							toolBar.setActivityName(str, (AppCompatActivity) activityRef.get(), true);
						}
					}
				} else if (docId != null) {
					toolBar.removeAllActionViews();
					String str_save = getString(R.string.str_like_this);
					String str = ConfigurationCache.ColleaguePluralName + " " + str_save;
					toolBar.setActivityName(str, (AppCompatActivity) activityRef.get(), true);

				}
				else if (isTodoPriority) {
					toolBar.removeAllActionViews();
					String str = getString(R.string.str_visible_to);
					toolBar.setActivityName(str, (AppCompatActivity) activityRef.get(), true);
				}


				// Defaults to "" so length() is safe when the extra is missing.
				String title = bundle.getString("title", "");
				if (title.length() != 0) {
					String senderAvatar = bundle.getString("creatorImageURL");
					String senderName = bundle.getString("creatorName", "");
					if (!senderName.isEmpty()) {
						findViewById(R.id.post_header_layout).setVisibility(View.VISIBLE);
						findViewById(R.id.post_header_separator).setVisibility(View.VISIBLE);
						final SimpleDraweeView senderImageView = findViewById(R.id.sender_profile_img);
						int photoShape = Utility.getPhotoShape((Context) activityRef.get());
						// When Utility.getPhotoShape returns 2, the sender avatar is rounded to a
						// circle; any other value keeps the hierarchy's existing rounding.
						if (photoShape == 2) {
							RoundingParams roundingParam = senderImageView.getHierarchy().getRoundingParams();
							if (roundingParam != null) {
								roundingParam.setRoundAsCircle(true);
								senderImageView.getHierarchy().setRoundingParams(roundingParam);
							}
						}
						// The placeholder is derived from the sender's name so a drawable shows
						// even without an avatar URL.
						Drawable placeHolder = Cache.getDefaultDrawableFromMessageSenderName((Context) activityRef.get(), senderName);
						senderImageView.getHierarchy().setPlaceholderImage(placeHolder);
						// A missing or empty URL sets Uri.EMPTY instead of being parsed.
						if (senderAvatar != null && !senderAvatar.isEmpty()) {
							senderImageView.setImageURI(Uri.parse(senderAvatar));
						} else {
							senderImageView.setImageURI(Uri.EMPTY);
						}
					}
					((TextView) findViewById(R.id.post_title)).setText(title);
					String str_save = getString(R.string.str_like_this);
					String str = ConfigurationCache.ColleaguePluralName + " " + str_save;
					toolBar.setActivityName(str, (AppCompatActivity) activityRef.get(), true);
				}
			}
		}
		// These view bindings run for every launch, ACTION_VIEW included, so later code can use
		// colleaguesRecycler and expandableList.
		findViewById(R.id.colleague_swipeRefreshLayout).setVisibility(View.GONE);
		colleaguesRecycler = findViewById(R.id.colleagues_recycler);
		UiUtility.setRecyclerDecoration(colleaguesRecycler,R.id.empty_list_label,(Activity)activityRef.get(),null);
		findViewById(R.id.search_box_layout).setVisibility(View.GONE);
		expandableList = findViewById(R.id.expandable_colleague_list);
		// An empty type selects the flat liked list. A non-empty type selects the grouped list,
		// whose groups are later matched against type.
		if (type.isEmpty()) {
			colleaguesRecycler.setVisibility(View.VISIBLE);
			expandableList.setVisibility(View.GONE);
		} else {
			colleaguesRecycler.setVisibility(View.GONE);
			expandableList.setVisibility(View.VISIBLE);
		}
		// The like caches are cleared on every load so showLikeColleagues finds them empty and
		// requests fresh data. dmMemberList is kept only when the same feedId is opened again; a
		// null feedId never equals the stored id, so the list is cleared then.
		Cache.likeList.clear();
		Cache.allLikeList.clear();
		if(!Cache.lastVisitedDMUserListFeedId.equals(feedId)){
			Cache.dmMemberList.clear();
			Cache.lastVisitedDMUserListFeedId = feedId;
		}
	}
	/**
	 * Runs on each resume and after the service starts, so returning from a profile or the share
	 * screen re-reads the caches.
	 */
	private void refreshOnResume() {

		final Intent intent = getIntent();

		if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			return;
		}
		showLikeColleagues();
	}
	
	@Override
	public MResponse cacheModified(MTransaction transaction) {
		// The base class gets the transaction first; a response it marks handled is returned
		// untouched.
		MResponse mResponse = super.cacheModified(transaction);
		int requestType = transaction.requestType;
		if (mResponse.isHandled)
			return mResponse;
		
		if (mResponse.isError){
			String errorString =  mResponse.errorString;
			// An error posts what 1 with arg2 4, which hides the spinner, shows the empty label
			// and toasts the error text when it is not blank.
			Message msg = mHandler.obtainMessage(1, requestType, 4, errorString);
			mHandler.sendMessage(msg);
		} else {
			switch (requestType) {
		
				case 122:
				case 320:
				case 348:
				case 359: {
					Log.d(tag, "gotResponse() - response :: " + transaction.mResponse.response);

					// Success requires error_code "200". Idea and grouped modes then need a
					// non-empty data map, while the flat mode looks one level deeper for a
					// non-empty liked_list inside data.
					if (transaction.mResponse.response.containsKey("error_code") && (transaction.mResponse.response.get("error_code")).equals("200")) {
						if(isIdea) {
							HashMap data = null;
							if (transaction.mResponse.response.get("data") != null)
								data = (HashMap) transaction.mResponse.response.get("data");
							if (data != null && data.size() > 0) {
								// what 1 with arg2 3 makes handleUI re-read the caches instead of
								// parsing the response here.
								Message msg = mHandler.obtainMessage(1, 3, 3);
								mHandler.sendMessage(msg);
							} else {
								sendEmptyListMessage();
							}
						} else if (type.isEmpty()) {
							ArrayList likedList = null;
							if (transaction.mResponse.response.get("data") != null)
								likedList = (ArrayList) ((HashMap) transaction.mResponse.response.get("data")).get("liked_list");

							if (likedList != null && likedList.size() > 0) {
								Message msg = mHandler.obtainMessage(1, 3, 3);
								mHandler.sendMessage(msg);
							} else {
								sendEmptyListMessage();
							}

						} else {

							HashMap data = null;
							if (transaction.mResponse.response.get("data") != null)
								data = (HashMap) transaction.mResponse.response.get("data");
							if (data != null && data.size() > 0) {
								Message msg = mHandler.obtainMessage(1, 3, 3);
								mHandler.sendMessage(msg);
							} else {
								sendEmptyListMessage();
							}

						}
					} else {
						sendEmptyListMessage();
					}
					break;
				}
				case 652: {
					isMemberRequestSent = false;
					// extraInfo is carried through as msg.obj and read back in handleUI as
					// hasPendingMembers.
					Message msg = mHandler.obtainMessage(1, requestType, 3,transaction.extraInfo);
					mHandler.sendMessage(msg);
					break;
				}


			}
		}
		return mResponse;
	}

	/**
	 * Runs the UI work for the messages posted by cacheModified (what 1), sendEmptyListMessage,
	 * UIStale, onActivityResult and update (what 2).
	 */
	@Override
	public void handleUI(Message msg) {
		switch (msg.what) {
			case 1:
				if (msg.arg2 == 4) {
					String message = (String) msg.obj;
					findViewById(R.id.progress_large).setVisibility(View.GONE);
					findViewById(R.id.empty_list_label).setVisibility(View.VISIBLE);
					((TextView) findViewById(R.id.empty_list_label)).setText(R.string.empty_colleague_list_msg);
					if (message != null && message.trim().length() > 0)
						MAToast.makeText((Context) activityRef.get(), message, Toast.LENGTH_SHORT);
				} else if (msg.arg2 == 3) {
					// Each mode re-reads the cache it draws from: allLikeList for idea and grouped
					// modes, likeList for the flat mode. A 652 page goes to loadDmMembers with
					// isLoadMore true, so it renders without sending another request.
					if(isIdea){
						if (!Cache.allLikeList.isEmpty()) {
							showLikeColleagues();
						} else {
							showEmptyState();
						}
					} else if (isDirectMessage && msg.arg1 == 652) {
						hasPendingMembers = (boolean) msg.obj;
						loadDmMembers(true);
					} else if (type.isEmpty()) {
						if (!Cache.likeList.isEmpty()) {
							showLikeColleagues();
						} else {
							showEmptyState();
						}
					} else {

						if (!Cache.allLikeList.isEmpty()) {
							showLikeColleagues();
						} else {
							showEmptyState();
						}
					}
				}
				break;
				
			case 2:
				switch (msg.arg1) {
				case 4:
					showEmptyState();
					
					break;
				case -129:
				case 220:
					if(isDirectMessage){
						if (feed == null)
							break;
						// With no remote remainder, the members are rebuilt from the feed's
						// recipients plus the sender. Otherwise the cached pages and paging flags
						// are cleared, and loadDmMembers(false) then sees an empty list and
						// requests page 1 again.
						if (hasMoreRemoteUsers()) {
							members.clear();
							members.addAll(((DirectMessage) feed).toUsers);
							// The sender is added only when toUsers does not already contain it,
							// so the sender is not listed twice.
							final EngageUser sender = MAColleaguesCache.getColleague(feed.fromUserId);
							if (!((DirectMessage) feed).toUsers.contains(sender)) {
								members.add(sender);
							}
							buildColleaguesList(members);
						} else {
							Cache.dmMemberList.clear();
							isMemberRequestSent=false;
							hasPendingMembers=false;
							loadDmMembers(false);
						}
					}else{
						buildColleaguesList(members);
					}
					break;
				}
				break;
		}
	}

	/**
	 * An approval DM is a DirectMessage whose feedAction is set. It hides the add-member button.
	 */
	public boolean isApprovalDM() {
		return (feed instanceof DirectMessage) && ((DirectMessage) feed).feedAction != null;
	}

	/**
	 * Requires a non-null feed. Returns true when remainingUserCount is null, empty or "0". For
	 * example, "0" gives true and the list comes from the feed itself, while "35" gives false and
	 * members are paged from the server.
	 */
	private boolean hasMoreRemoteUsers(){
		return TextUtils.isEmpty(feed.remainingUserCount) || feed.remainingUserCount.equals("0");
	}

	/**
	 * The flat mode reports the number of rows shown. The grouped mode reports the size of the
	 * "liked_list" group, or 0 when that group is missing. Both clear likeList so the next screen
	 * starts without stale likes.
	 */
	private void setLikeCountResult(){
		if (type.isEmpty()) {
			Intent intent = new Intent();
			intent.putExtra("like_count", members != null ? members.size() : 0);
			setResult(Activity.RESULT_OK, intent);
			Cache.likeList.clear();
		} else {
			Intent intent = new Intent();
			intent.putExtra("like_count", likeMembersMap != null && likeMembersMap.get("liked_list") != null ?
					((List) likeMembersMap.get("liked_list")).size() : 0);
			setResult(Activity.RESULT_OK, intent);
			Cache.likeList.clear();
		}
	}

	/**
	 * Copies the cached pages into members. A page-1 request goes out only when that copy is
	 * empty, this is not a load-more, and no members are pending. Every other case renders
	 * immediately, even an empty list.
	 */
	private void loadDmMembers(boolean isLoadMore){
		members.clear();
		members.addAll(Cache.dmMemberList);
		if(members.isEmpty() && !isLoadMore && !hasPendingMembers){
			findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
			RequestUtility.getDMUserList((ICacheModifiedListener) activityRef.get(),feedId,1);
		}else{
			findViewById(R.id.progress_large).setVisibility(View.GONE);
			buildColleaguesList(members);
		}
	}

	/**
	 * Dispatches by mode in this order: direct message, to-do priority, idea, flat likes, grouped
	 * likes. Each list mode draws from its cache when the cache has data. Otherwise it shows the
	 * spinner and sends a request whose response comes back through cacheModified and handleUI
	 * into this method again.
	 */
	private void showLikeColleagues() {
		Log.d(tag, "showLikeColleagues() - start()");
		if (isDirectMessage) {
			if(feed!=null) {
				if (hasMoreRemoteUsers()) {
					members.clear();
					members.addAll(((DirectMessage) feed).toUsers);
					final EngageUser sender = MAColleaguesCache.getColleague(feed.fromUserId);
					if (!((DirectMessage) feed).toUsers.contains(sender)) {
						members.add(sender);
					}
					buildColleaguesList(members);
				} else {
					loadDmMembers(false);
				}
			}
		} else if (isTodoPriority) {
			members.clear();
			ToDoItem.Priority priority = (ToDoItem.Priority) ToDosCache.toDoPriorityMaster.get(selectedTodoPriority);
			if (priority == null || mode==1) {
				priority = (ToDoItem.Priority) ToDosCache.toDoPriorityMasterOther.get(selectedTodoPriority);
			}
			members.addAll(priority.shareUsersList);
			buildColleaguesList(members);
		} else if(isIdea) {
			likeMembersMap.clear();
			likeMembersMap.putAll(Cache.allLikeList);
			// Idea mode does nothing without a feedId.
			if (feedId != null && !feedId.isEmpty()) {
				if (likeMembersMap == null || likeMembersMap.size() == 0) {
					findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
					findViewById(R.id.empty_list_label).setVisibility(View.GONE);
					final HashMap extraParams = new HashMap();
					extraParams.put("feedID", feedId);
					extraParams.put("Server_version", !isCurrentServerVersion ? "no" : "yes");
					RequestUtility.sendIdeaLikeMembersRequest((ICacheModifiedListener) activityRef.get(),feedId, 359, extraParams);
				} else if(likeMembersMap != null && likeMembersMap.size() > 0) {
					int selectedGroupPos = 0;
					findViewById(R.id.empty_list_label).setVisibility(View.GONE);
					findViewById(R.id.progress_large).setVisibility(View.GONE);
					colleaguesRecycler.setVisibility(View.GONE);
					findViewById(R.id.expandable_colleague_list).setVisibility(View.VISIBLE);
					buildLikeMembersList(likeMembersMap);
					int groupPos = 0;
					// Every group is expanded, and the last key that starts with type (ignoring
					// case) is selected. Example: keys Like, Love, Laugh with type "l" select
					// group 2. With an empty type every key matches, so the last group is
					// selected.
					for (Map.Entry entry : (Set<Map.Entry>) likeMembersMap.entrySet()) {
						if (String.valueOf(entry.getKey()).toLowerCase().
								startsWith(type.toLowerCase())) {
							selectedGroupPos = groupPos;
						}
						expandableList.expandGroup(groupPos);
						groupPos++;
					}
					expandableList.setSelectedGroup(selectedGroupPos);
				}
			}
		} else {
			if (type.isEmpty()){
				members.clear();
				members.addAll(Cache.likeList);
				if (members == null || members.size() == 0) {
					findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
					findViewById(R.id.empty_list_label).setVisibility(View.GONE);
					final HashMap extraParams = new HashMap();
					extraParams.put("feedID", feedId);
					extraParams.put("isPost", "" + isPost);
					extraParams.put("Server_version", !isCurrentServerVersion ? "no" : "yes");
					if (commentId != null)
						extraParams.put("commentID", commentId);
					if (parentCommentId != null)
						extraParams.put("parentCommentID", parentCommentId);
					else
						extraParams.put("parentCommentID", "-1");
					// A downvote request is chosen by from alone, then a document's file like list
					// when docId is set, and otherwise the like-members request with type 122 and
					// an empty filter.
					if(from == R.string.str_downvote) {
						RequestUtility.sendDownvoteMembersRequest((ICacheModifiedListener) activityRef.get(),commentId, extraParams);
					}
					else if (docId != null) {
						RequestUtility.getFileLikeList(docId, (ICacheModifiedListener) activityRef.get());
					}
                    else {
						RequestUtility.sendLikeMembersRequest((ICacheModifiedListener) activityRef.get(),feedId,commentId, 122, extraParams,"");
                    }
				} else if (members != null && members.size() > 0) {
					findViewById(R.id.empty_list_label).setVisibility(View.GONE);
					findViewById(R.id.progress_large).setVisibility(View.GONE);
					colleaguesRecycler.setVisibility(View.VISIBLE);
					buildColleaguesList(members);
				}
			}else{
				likeMembersMap.clear();
				likeMembersMap.putAll(Cache.allLikeList);
				if (likeMembersMap == null || likeMembersMap.size() == 0) {
					findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
					findViewById(R.id.empty_list_label).setVisibility(View.GONE);
					final HashMap extraParams = new HashMap();
					extraParams.put("feedID", feedId);
					extraParams.put("isPost", "" + isPost);
					extraParams.put("Server_version", !isCurrentServerVersion ? "no" : "yes");
					if (commentId != null)
						extraParams.put("commentID", commentId);
					if (parentCommentId != null)
						extraParams.put("parentCommentID", parentCommentId);
					else
						extraParams.put("parentCommentID", "-1");
					if(from == R.string.str_downvote) {
						RequestUtility.sendDownvoteMembersRequest((ICacheModifiedListener) activityRef.get(),commentId, extraParams);
					}
					else {
						// Grouped mode asks for the "ALL" filter, which is what fills the map of
						// groups rather than a single list.
						RequestUtility.sendLikeMembersRequest((ICacheModifiedListener) activityRef.get(), feedId, commentId, 122, extraParams,"ALL");
					}
				} else if (likeMembersMap != null && likeMembersMap.size() > 0) {
					int selectedGroupPos = 0;
					findViewById(R.id.empty_list_label).setVisibility(View.GONE);
					findViewById(R.id.progress_large).setVisibility(View.GONE);
					expandableList.setVisibility(View.VISIBLE);
					buildLikeMembersList(likeMembersMap);
					int groupPos = 0;
					for (Map.Entry entry : (Set<Map.Entry>) likeMembersMap.entrySet()) {
						if (String.valueOf(entry.getKey()).toLowerCase().
								startsWith(type.toLowerCase())) {
							selectedGroupPos = groupPos;
						}
						expandableList.expandGroup(groupPos);
						groupPos++;
					}
					expandableList.setSelectedGroup(selectedGroupPos);
				}
			}
		}

		Log.d(tag, "showLikeColleagues() - end() ");
	}

	/**
	 * Hides the expandable list and spinner and shows the empty label. The recycler's own
	 * visibility is left as it was.
	 */
	private void showEmptyState(){
		findViewById(R.id.expandable_colleague_list).setVisibility(View.GONE);
		findViewById(R.id.progress_large).setVisibility(View.GONE);
		findViewById(R.id.empty_list_label).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.empty_list_label)).setText(R.string.empty_colleague_list_msg);
	}

	/**
	 * Only request type 220 triggers a redraw, by posting what 2 with arg1 -129.
	 */
	@Override
	public void UIStale(int requestType) {
		if (requestType == 220)
			mHandler.sendMessage(mHandler.obtainMessage(2, -129, requestType));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 52 is the request code used when opening the share screen in onClick. The result code is
		// ignored, and the member list is redrawn on return either way.
		if (requestCode == 52) {
			Message msg = mHandler.obtainMessage(2, -129, -129);
			mHandler.sendMessage(msg);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}

	}

	/**
	 * Mirrors showMemberDetails for grouped rows: the user's own id opens SelfProfileView and
	 * other ids open ColleagueProfileView, while guests get nothing. An id of -1 is ignored.
	 * Always returns false.
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		Intent mIntent;
		isActivityPerformed = true;
		if (id != -1) {
			Log.d(tag, "showDetailsView() - end() " + groupPosition);
			Cache.getInstance().buildColleaguesActionList((Context) activityRef.get());
			Log.d(tag, "showDetailsView() - felixId :: " + ((MModel) expandableLikeAdapter.getUser(groupPosition, childPosition)).id);
			if (((MModel) expandableLikeAdapter.getUser(groupPosition, childPosition)).id != null &&
					(((MModel) expandableLikeAdapter.getUser(groupPosition, childPosition)).id).equals(Engage.felixId)) {
				if (!Engage.isGuestUser)
					mIntent = new Intent((Context) activityRef.get(), SelfProfileView.class);
				else
					mIntent = null;
			} else {
				if (!Engage.isGuestUser)
					mIntent = new Intent((Context) activityRef.get(), ColleagueProfileView.class);
				else
					mIntent = null;
			}
			if (mIntent != null) {
				mIntent.putExtra("felixId", ((MModel) expandableLikeAdapter.getUser(groupPosition, childPosition)).id);
				mIntent.putExtra("currentTabNumber", 1);
				isActivityPerformed = true;
				startActivity(mIntent);
			}
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.image_action_btn) {
			Intent shareIntent = new Intent((Context) activityRef.get(), ShareScreen.class);
			// Treats feed as a DirectMessage and passes its current recipient ids so the share
			// screen can add members to the conversation.
			shareIntent.putExtra("feedId", feed.id);
			shareIntent.putExtra("data", "");
			shareIntent.putExtra("shareValue", 229);
			shareIntent.putStringArrayListExtra("userIDList", ((DirectMessage) feed).toUserIDList);
			isActivityPerformed = true;
			startActivityForResult(shareIntent, 52);
		} else {
			super.onClick(v);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(tag, "onCreate() - start");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.colleagues_list_layout);
		activityRef = new WeakReference(this);
		final Toolbar headerBar = findViewById(R.id.headerBar);
		toolBar = new MAToolBar((AppCompatActivity) activityRef.get(), headerBar);
		// Compares the stored version string, defaulting to "0.0", against "12.92". Any result
		// above -1 sets isCurrentServerVersion.
		isCurrentServerVersion = PreferenceHtmlUtils.compareStoredString(PulsePreferencesUtility.INSTANCE,
				(Context) activityRef.get(), "mangoapps_current_version", "0.0", "12.92") > -1 ? true : false;
		headerBar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The navigation arrow stores the like count result before finishing, just like
				// the back key and the home menu item.
				isActivityPerformed = true;
				setLikeCountResult();
				finish();
			}
		});
		// Loading waits for the push service. If it is not running yet, onServiceStartCompleted
		// performs the same setup later.
		if (PushService.isRunning) {
			loadIntentExtras();
		}
		Log.d(tag, "onCreate() - end");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(tag, "onDestroy() - start() ");
		// Clears the reference so later activityRef.get() calls return null instead of holding a
		// destroyed activity.
		activityRef.clear();
		Log.d(tag, "onDestroy() - end() ");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d(tag, "onKeyDown() - start " + keyCode);
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Stores the count result here because super.onKeyDown goes on to handle the back
			// press.
			setLikeCountResult();
			isActivityPerformed = true;
		}
		else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			isActivityPerformed = true;
		}
		Log.d(tag, "onKeyDown() - end");
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				isActivityPerformed = true;
				setLikeCountResult();
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Log.d(tag, "onPause() - start() ");
		Log.d(tag, "onPause() - end() ");
	}

	@Override
	protected void onResume() {
		Log.d(tag, "onResume() - start() ");
		super.onResume();
		// Refreshes only once the service runs; the service-start callback covers the earlier
		// case.
		if (PushService.isRunning) {
			refreshOnResume();
		}
		Log.d(tag, "onResume() - end() ");
	}

	@Override
	public void onServiceStartCompleted() {
		Log.d(tag, "onServiceStartCompleted : BEGIN ");
		super.onServiceStartCompleted();
		final Toolbar headerBar = findViewById(R.id.headerBar);
		// Rebuilds the toolbar with a default likes title, which loadIntentExtras then replaces to
		// match the extras. Because loadIntentExtras clears the like caches, the refresh that
		// follows sends fresh requests.
		toolBar = new MAToolBar((AppCompatActivity) activityRef.get(), headerBar);
		String str_save = getString(R.string.str_like_this);
		String str = ConfigurationCache.ColleaguePluralName + " " + str_save;
		toolBar.setActivityName(str, (AppCompatActivity) activityRef.get(), true);
		loadIntentExtras();
		refreshOnResume();
		Log.d(tag, "onServiceStartCompleted : END");
	}

	@Override
	protected void onStart() {
		Log.d(tag, "onStart() - start() ");
		super.onStart();
		// Restores the reference if onDestroy cleared it or it was never set.
		if (activityRef == null || activityRef.get() == null)
			activityRef = new WeakReference(this);
		Log.d(tag, "onStart() - end() ");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d(tag, "onStop() - start() ");
		Log.d(tag, "onStop() - end() ");
	}

	/**
	 * A non-empty map triggers a member list redraw through the same what 2, arg1 -129 message; a
	 * null or empty map does nothing.
	 */
	public void update(HashMap map) {
		if (map != null && map.size() > 0) {
			Message msg = mHandler.obtainMessage(2, -129, -129);
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Returning false keeps the options menu from being shown.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return false;
	}
}
