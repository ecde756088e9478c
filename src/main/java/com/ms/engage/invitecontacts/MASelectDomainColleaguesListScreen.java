/*
 * Shows a checkable list of colleagues taken from MAColleaguesCache and hosted by a
 * SelectColleaguesScreen activity. The list drops the user's own email, and when adding to an
 * existing conversation it drops that conversation's members instead. onStart reads the arguments,
 * seeds the cache's tempSelection from the passed ids and may request the conversation's members.
 * onResume builds the list through setColleaguesView and registers for pushes. cacheModified
 * handles request results by posting UI work to the handler, and each tap toggles both the
 * adapter's checkbox map and tempSelection before the host updates its header count.
 */
package com.ms.engage.invitecontacts;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.R;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.communication.PushService;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.Utility;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MMember;
import ms.imfusion.model.MModel;

public class MASelectDomainColleaguesListScreen extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        IPushNotifier {

    private RelativeLayout                   	rootView;
    /**
     * Points at this fragment once onCreateView has run; it is what gets registered as the
     * item-click listener and the push notifier.
     */
    private SoftReference 						screenRef;
    private ListView		 				  colleaguesListView;
    private MASelectColleagueListAdapter adapter;
    /**
     * The list actually shown; each exclude method assigns a new Vector, so an adapter built
     * earlier keeps the old one unless setData is called.
     */
    private Vector colleagues;
    public static final String TAG = "MASelectDomainColleaguesListScreen";
    public static final int 				LIST_TYPE_ALL 			= 0;
    private SelectColleaguesScreen colleaguesScreen;
    private Bundle args;
    private ArrayList selectedColleagueIds;
    /**
     * Created with the fragment, so it is bound to the looper of the thread that constructs it;
     * cacheModified and gotPush post all view changes through it.
     */
    private Handler handler = new Handler();
    private String extraInfo;
    /**
     * Kept in a field so the posted error Runnable can read it after cacheModified returns.
     */
    String errorString = "";
    String conversationId;
    MConversation conversation = null;
    /**
     * True while a conversation with no loaded members is waiting for them; during that time only
     * the user's own entry is filtered out.
     */
    boolean teamMembersMissing = false;
    public boolean isKeyPressed = false;
    private boolean isNewConversation;

    /**
     * Each call makes a fresh adapter, so earlier checkbox state is lost; callers follow it with
     * restoreSelections to re-mark the chosen users.
     */
    private void buildSelectListView() {
        Log.d(TAG, "buildSelectListView()"+" - BEGIN");
        
    	adapter = new MASelectColleagueListAdapter(colleaguesScreen, colleaguesScreen.getApplicationContext(), R.layout.ma_contact_item_layout,
                new int[]{R.id.checkbox_btn, R.id.contact_item_image, R.id.contact_name, R.id.contact_presence_imageView},
                colleagues,colleaguesScreen.getCurrentTabTag());
        
        colleaguesListView.setAdapter(adapter);
        colleaguesListView.setVisibility(View.VISIBLE);

        Log.d(TAG, "buildSelectListView()"+" - END");
    }

    /**
     * Compares every cached colleague with every member by id, for example colleagues A, B, C and
     * member B leave A and C. It does not check emails, so the current user is dropped only if
     * listed as a member.
     */
    private void excludeConversationMembers(Vector conversationMembers) {
        int size1 = conversationMembers.size();
        MMember conversationMember = null;
        (colleagues = new Vector()).clear();
        
		int size = MAColleaguesCache.getInstance().colleaguesList.size();
		for (int i = 0; i < size; i++) {
			EngageUser emailUser = (EngageUser) MAColleaguesCache.getInstance().colleaguesList.get(i);
			boolean flag = false;
			for (int j = 0; j < size1; j++) {
				conversationMember = (MMember) conversationMembers.get(j);
				if (((MModel) conversationMember.user).id.equals(emailUser.id)) {
					flag = true;
					break;
				}
			}
			if (!flag)
				colleagues.add(emailUser);
		}
    }

    /**
     * Switches between the empty label and the list, then marks each selected id that appears in
     * the shown list; ids not in the list, such as excluded members, are ignored.
     */
    private void restoreSelections(Vector colleagues) {
        if (colleagues.size() == 0) {
        	rootView.findViewById(R.id.empty_list_label).setVisibility(View.VISIBLE);
        	colleaguesListView.setVisibility(View.GONE);
        } else {
        	rootView.findViewById(R.id.empty_list_label).setVisibility(View.GONE);
        	colleaguesListView.setVisibility(View.VISIBLE);
        	
            // Replaces the id list read from the arguments in onStart with the host's current
            // selection.
            selectedColleagueIds = colleaguesScreen.getSelectedColleagueIds();
            if (selectedColleagueIds!= null && !selectedColleagueIds.isEmpty()) {
                if  (selectedColleagueIds!= null && selectedColleagueIds.size() > 0) {
                    for (int i = 0; i < selectedColleagueIds.size(); i++) {
                        String colleagueID = (String) selectedColleagueIds.get(i);
                        EngageUser domainUser = null;
                        int size = colleagues.size();
                        for (int index = 0; index < size; ++index) {
                        	domainUser = (EngageUser) colleagues.get(index);
                            if (domainUser != null) {
                            	if (domainUser.id.equals(colleagueID)) {
                                    adapter.mCheckBoxData.put(domainUser, true);
                                    adapter.notifyDataSetChanged();
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            // Re-applies the host's filter text, because the new adapter starts unfiltered.
            refreshColleaguesView();
        }
    }

    /**
     * Keeps non-null users whose trimmed email is non-blank and differs from the stored "my email"
     * preference. For example, emails "a@x", " " and "me@x" with "me@x" stored keep only "a@x".
     * The stored value is not trimmed and the match is case-sensitive.
     */
    private void excludeSelfColleagues(Vector colleaguesList) {
        colleagues = new Vector();
        String myEmailID = PulsePreferencesUtility.INSTANCE.get(colleaguesScreen).getString("my email", "");
        colleagues.clear();
        int size = colleaguesList.size();
        for (int i = 0; i < size; i++) {
        	EngageUser user = (EngageUser) colleaguesList.get(i);
            if (user != null) {
                String emailID = user.emailId;
                if (emailID != null) {
                    if ((emailID.trim().length() != 0) && (!emailID.trim().equals(myEmailID)))
                        colleagues.add(user);
                }
            }
        }
    }

    private void setColleaguesView() {
        Log.d(TAG, "setColleaguesView()"+" - BEGIN");
        // Uses colleaguesList when there is no extra_info and either a conversation id or a new
        // conversation; every other case, including extra_info being set, uses
        // addressBookcolleaguesList.
        if ((conversationId != null && extraInfo == null) || (extraInfo == null && isNewConversation)) {
            if (conversation != null) {
                if (!teamMembersMissing)
                    excludeConversationMembers(conversation.members);
                else excludeSelfColleagues(MAColleaguesCache.getInstance().colleaguesList);
            } else {
                excludeSelfColleagues(MAColleaguesCache.getInstance().colleaguesList);
            }
        } else {
            excludeSelfColleagues(MAColleaguesCache.getInstance().addressBookcolleaguesList);
        }
        colleaguesListView.setOnItemClickListener(((MASelectDomainColleaguesListScreen) screenRef.get()));
        if (extraInfo == null) {
        	
        	// When colleagues are not cached yet, it sends the colleagues and teams request unless
        	// colleaguesRequestResponse is 1, then shows the spinner; the type 256 response calls
        	// this method again.
        	if(!Cache.colleaguesCached) {
        		if(Cache.colleaguesRequestResponse != 1)
        			RequestUtility.sendOCColleaguesTeamsRequest(colleaguesScreen, colleaguesScreen.getApplicationContext(), Cache.responseHandler,
		    				0);
				
				rootView.findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.colleagues_list).setVisibility(View.GONE);
        	} else {
        		if(colleagues != null && colleagues.size() > 0) {
        			rootView.findViewById(R.id.progress_large).setVisibility(View.GONE);
				rootView.findViewById(R.id.colleagues_list).setVisibility(View.VISIBLE);
				buildSelectListView();
				restoreSelections(colleagues);
        		}	else {
        			rootView.findViewById(R.id.colleagues_list).setVisibility(View.VISIBLE);
					rootView.findViewById(R.id.progress_large).setVisibility(View.GONE);
        		}
        	}
        } else {
            // With extra_info set, the list is built right away without waiting for the colleagues
            // cache.
            buildSelectListView();
            restoreSelections(colleagues);
        }
        Log.d(TAG, "setColleaguesView()"+" - END");
    }

	/**
	 * Returns the same response object it was given, and does nothing for responses already marked
	 * handled.
	 */
	public MResponse cacheModified(MTransaction transaction) {
		Log.d(TAG, "cacheModified() - BEGIN");
		MResponse responseObj = transaction.mResponse;
		@SuppressWarnings("unused")
		HashMap response = responseObj.response;
		int requestType = transaction.requestType;
		errorString = "";

		if (!responseObj.isHandled) {

			if (!responseObj.isError) {

				// Type 256 recomputes the list without self and then rebuilds the whole view.
				if (requestType == 256) {  // fetch colleagues

					handler.post(new Runnable() {
						
						@Override
						public void run() {
							rootView.findViewById(R.id.progress_large).setVisibility(View.GONE);
							excludeSelfColleagues(MAColleaguesCache.getInstance().colleaguesList);
							setColleaguesView();
						}
					});
				} else if (requestType == 268) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							teamMembersMissing = false;
							if (adapter != null) {
								if (conversation != null)
									excludeConversationMembers(conversation.members);
								adapter.setData(colleagues);
								adapter.notifyDataSetChanged();
							} else {
								setColleaguesView();
							}
						}
					});
				}

			} else {
				// Errors are acted on only for type 256; a failed 268 leaves teamMembersMissing
				// set.
				errorString = responseObj.errorString;

				if (requestType == 256) { // fetch colleagues

					handler.post(new Runnable() {
						@Override
						public void run() {
							// A toast appears only for a non-blank message, but the spinner is
							// hidden in every case.
							if ((errorString != null) && (errorString.trim().length() > 0)) {
								Utility.showHeaderToast(colleaguesScreen, errorString, Toast.LENGTH_SHORT);
							}
							rootView.findViewById(R.id.progress_large).setVisibility(View.GONE);
							rootView.findViewById(R.id.colleagues_list).setVisibility(View.VISIBLE);
						}
					});
				}
			}
		}
		Log.d(TAG, "cacheModified() - END");
		return responseObj;
	}

    @Override
    public void gotPush(final HashMap pushData) {
        // Only a push whose pushType is 8 triggers a redraw, and the value is unboxed as an
        // Integer.
        handler.post(new Runnable() {
            
            @Override
            public void run() {
                if(pushData != null && pushData.containsKey("pushType") && (Integer)pushData.get("pushType") == 8) {
                	if(adapter != null)
                		adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Clicks are passed to the host activity.
        colleaguesScreen.onClick(view);
    }

    @SuppressLint("InflateParams") @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreate() BEGIN");
        screenRef = new SoftReference(this);
        colleaguesScreen = (SelectColleaguesScreen) getActivity();
        // Inflated without a parent; the lint warning for this is suppressed above.
        rootView = (RelativeLayout) inflater.inflate(R.layout.ma_select_colleague_layout, null, false);
        ((SwipeRefreshLayout)rootView.findViewById(R.id.refreshLayout)).setEnabled(false);
        colleaguesListView = (ListView) rootView.findViewById(R.id.colleagues_list);
        // Stored here and read later in onStart.
        args = getArguments();
        Log.d(TAG, "onCreate() END");
        
        return rootView;
    }

    public void onDestroy() {
        Log.d(TAG, "onDestroy() - BEGIN");
        super.onDestroy();
        Log.d(TAG, "onDestroy() - END");
    }

    @Override
    public void onItemClick(AdapterView adapterView, View v, int position, long id) {
        // The row's holder exposes the checkbox, and the checkbox's tag is the row's user object.
        final MASelectColleagueListAdapter.ViewHolder holder = (MASelectColleagueListAdapter.ViewHolder) v.getTag();
        final CheckBox selectBox = holder.title;
        selectBox.toggle();
        
        adapter.mCheckBoxData.put(selectBox.getTag(), selectBox.isChecked());

        adapter.notifyDataSetChanged();

        final Object obj = selectBox.getTag();
        if (obj instanceof EngageUser) {
        	EngageUser engageUser = (EngageUser) obj;
			// tempSelection is toggled by whether the id is present, not by the checkbox state, so
			// the two stay in step only if they agreed before the tap.
			if (!MAColleaguesCache.getInstance().tempSelection.containsKey(engageUser.id))
				MAColleaguesCache.getInstance().tempSelection.put(engageUser.id, engageUser);
			else {
				if (MAColleaguesCache.getInstance().tempSelection.containsKey(engageUser.id))
					MAColleaguesCache.getInstance().tempSelection.remove(engageUser.id);
			}
            colleaguesScreen.updateHeaderBarNameWithCount();
        }
    }

    public void onPause() {
        super.onPause();
    }

    @SuppressWarnings("unchecked") @Override
    public void onResume() {
        Log.d(TAG, "onResume() - BEGIN");
        super.onResume();
        // The list is built only while the push service runs, and this fragment is registered as a
        // notifier again on each resume.
        if (PushService.isRunning)
            setColleaguesView();

        if(PushService.getPushService() != null) {
            PushService.getPushService().registerPushNotifier((IPushNotifier) screenRef.get());
        }
        Log.d(TAG, "onResume() - END");
    }

    @SuppressWarnings("unchecked") @Override
    public void onStart() {
        Log.d(TAG, "onStart() - BEGIN");
        super.onStart();
        // All argument handling and list preparation is skipped unless the push service is
        // running.
        if (PushService.isRunning) {
            if (args != null) {
                extraInfo = args.getString("extra_info");
                this.isNewConversation = args.getBoolean("isNewConversation");
                selectedColleagueIds = args.getStringArrayList("user_id_list");
                
                // tempSelection is cleared only when a non-empty id list is passed, and ids the
                // cache cannot resolve are skipped.
                if  (selectedColleagueIds != null && selectedColleagueIds.size() > 0) {
                	MAColleaguesCache.getInstance().tempSelection.clear();
                    for (int i = 0; i < selectedColleagueIds.size(); i++) {
                    	EngageUser engageUser = MAColleaguesCache.getInstance().getColleague((String) selectedColleagueIds.get(i));
                        if (engageUser != null)
                        	MAColleaguesCache.getInstance().tempSelection.put((String) selectedColleagueIds.get(i), engageUser);
                    }
                }
                
                boolean isAddColleague = args.getBoolean("is_add_coll");
                // The conversation is looked up only when adding colleagues without extra_info,
                // and only if the conversation cache holds that id.
                if (extraInfo == null && isAddColleague) {
                    conversationId = args.getString("conv_id");
                    if ((conversationId != null) && (MAConversationCache.master.containsKey(conversationId))) {
                        conversation = MAConversationCache.master.get(conversationId);
                        // With no members loaded, it sends a team-members request and marks them
                        // missing so the views filter only the user's own entry until the reply
                        // arrives.
                        if ((conversation.members == null) || (conversation.members.size() == 0)) {
                            teamMembersMissing = true;
                            RequestUtility.sendOCGetTeamMembersRequest(colleaguesScreen, colleaguesScreen, conversation, Cache.responseHandler);
                        } else {
                            teamMembersMissing = false;
                        }
                    }
                }
            }

            if (extraInfo == null) {
                if (Cache.colleaguesCached) {
                    // A cached but empty colleagues list resets the cached flag, re-requests
                    // colleagues unless colleaguesRequestResponse is 1, and returns before
                    // preparing any list.
                    if ((MAColleaguesCache.getInstance().colleaguesList != null) && (MAColleaguesCache.getInstance().colleaguesList.size() == 0)) {
                    	
                    	if(Cache.colleaguesRequestResponse != 1) {
                            Cache.colleaguesCached = false;
                            RequestUtility.sendColleaguesRequest(colleaguesScreen, colleaguesScreen.getApplicationContext());
                    	}
                    	
                    	Log.d(TAG, "onStart() - END");
                    	return;
                    }
                    if (conversation != null) {
                        if (!teamMembersMissing)
                            excludeConversationMembers(conversation.members);
                    } else {
                        excludeSelfColleagues(MAColleaguesCache.getInstance().colleaguesList);
                    }
                } else {
                    // When colleagues are not cached yet, the same list is prepared from whatever
                    // colleaguesList already holds.
                    if (conversation != null) {
                        if (!teamMembersMissing)
                            excludeConversationMembers(conversation.members);
                    } else {
                        excludeSelfColleagues(MAColleaguesCache.getInstance().colleaguesList);
                    }
                }
            }
        }
        Log.d(TAG, "onStart() - END");
    }

	/**
	 * Does nothing until an adapter exists and the host has filter text.
	 */
	public void refreshColleaguesView() {
		if (adapter != null && colleaguesScreen.filterText != null)
			adapter.getFilter().filter(colleaguesScreen.filterText);

	}
}
