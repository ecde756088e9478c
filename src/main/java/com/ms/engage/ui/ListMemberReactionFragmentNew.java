/*
 * Shows the members who gave one reaction type to a feed or comment, as one page of the reaction
 * screen. Each instance reads its reaction key, feed id and comment ids from its arguments.
 * sendRequest then shows the list already held in Cache.allLikeList under that key, or, when that
 * entry is missing or empty, asks the server for it with request type 122. Server answers come
 * back through cacheModified, which gives the hosting activity the first chance to handle them and
 * otherwise posts a message to uiHandler; handleUI then reads the cache again and shows either the
 * list or the empty text. The hosting activity must implement OnReactionListLoadedListener, and it
 * is told the list size so it can retitle its tab.
 */
package com.ms.engage.ui;

import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.R;
import com.ms.engage.callback.IUIHandlerListener;
import com.ms.engage.handler.MangoUIHandler;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import com.ms.engage.widget.recycler.SimpleDividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

/**
 * Receives cache changes for the requests it sends, handler messages for redrawing, and visibility
 * calls from the activity when its pager page is selected.
 */
public class ListMemberReactionFragmentNew extends Fragment implements ICacheModifiedListener, IUIHandlerListener, ListMemberReactionListView.FragmentVisibilityListener{
    /**
     * Copied from the arguments in initializeValues; commentId and parentCommentId may be null,
     * and sendRequest handles both cases.
     */
    private String feedId, commentId, parentCommentId;
    /**
     * isPost stays false when the arguments lack that key; serverVersionSupported is set once in
     * initializeValues and sent as the Server_version flag.
     */
    private boolean isPost, serverVersionSupported;
    /**
     * Working list that is cleared and refilled from the cache on every sendRequest call.
     */
    List members = new ArrayList();
    private MangoUIHandler uiHandler;
    private EmptyRecyclerView recyclerView;
    private ProgressBar progressBar;
    /**
     * Page key such as liked_list; it indexes Cache.allLikeList and is turned into the server type
     * name by getReactionTypeConstant.
     */
    String reactionType;
    private TextView emptyText;
    /**
     * The hosting activity, cast in initializeValues; it is told the list size after each display.
     */
    private OnReactionListLoadedListener reactionListLoadedListener;
    /**
     * Page index passed back through onReactionListloaded, so the activity knows which tab title
     * to change.
     */
    private int fragmentPos;
    private String logTag = "FragmentReactionView";

    /**
     * The activity's cacheModified runs first; this fragment acts only on responses it leaves
     * unhandled.
     */
    @Override
    public MResponse cacheModified(MTransaction mtransaction) {
        if(null != getActivity()) {
            ListMemberReactionListView activity = (ListMemberReactionListView) getActivity();
            MResponse mResponse = activity.cacheModified(mtransaction);
            int requestType = mtransaction.requestType;
            if (!mResponse.isHandled) {
                if (mResponse.isError) {
                    // The error text goes into the message, but handleUI ignores the message
                    // fields and only re-checks the cache.
                    Message msg = uiHandler.obtainMessage(1, requestType, 4, mResponse.errorString);
                    uiHandler.sendMessage(msg);
                } else if (requestType == 122 || requestType == 320 || requestType == 348 || requestType == 359) {
                    HashMap data = null;
                    if (mtransaction.mResponse.response.get("data") != null) {
                        data = (HashMap) mtransaction.mResponse.response.get("data");
                    }
                    // Both branches post the same message, so handleUI re-reads the cache either
                    // way; the empty case only adds a log line.
                    if (data != null && data.size() > 0) {
                        Message msg = uiHandler.obtainMessage(1, 3, 3);
                        uiHandler.sendMessage(msg);
                    } else {
                        Log.i(logTag, "handleFailureResponse: "+reactionType);
                        Message msg = uiHandler.obtainMessage(1, 3, 3);
                        uiHandler.sendMessage(msg);
                    }
                }
            }
        }
        return null;
    }


    @Override
    public void handleUI(Message msg) {
        // The message contents are not read. A cache entry that is missing or empty shows the
        // empty text.
        if (Cache.allLikeList.get(reactionType)!= null && !Cache.allLikeList.get(reactionType).isEmpty()) {
            // The adapter is given the cached list itself, not a copy.
            showReactions(Cache.allLikeList.get(reactionType));
        } else {
            // No cached entries: the spinner and the list are hidden and the empty text is shown.
            progressBar.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Called from onCreateView only after the three views are bound, because it writes to
     * emptyText and may call sendRequest, which uses all three.
     */
    public void initializeValues() {
        // Versions are compared part by part as numbers, at least 12.92 passes. For example,
        // "13.0" passes and "12.5" fails. The "0.0" default also fails.
        serverVersionSupported = Utility.compareVersion(PulsePreferencesUtility.INSTANCE.get(getContext()).getString("mangoapps_current_version", "0.0"), "12.92");

        // The activity always sets arguments on these fragments; a key missing from them reads as
        // null.
        Bundle b = getArguments();
        feedId = b.getString("feedId");
        commentId = b.getString("commentId");
        parentCommentId = b.getString("parentCommentId");
        b.getInt("from", 0);

        if (b.containsKey("isPost"))
            isPost = b.getBoolean("isPost");

        uiHandler = new MangoUIHandler(getActivity(), this);
        reactionType = b.getString(ListMemberReactionListView.REACTION_TYPE);
        fragmentPos = b.getInt(ListMemberReactionListView.REACTION_FRAGMENT_POS);
        // Throws ClassCastException if the host activity does not implement
        // OnReactionListLoadedListener.
        reactionListLoadedListener = (OnReactionListLoadedListener) getActivity();
        emptyText.setText(String.format(getString(R.string.str_format_no_available),getString(R.string.str_reactions)));

        Feed feed = FeedsCache.getInstance().getFeed(feedId);
        if(feed != null){
            if(feed.category != null && (feed.category.equalsIgnoreCase("I") || feed.category.equalsIgnoreCase("S")))
                sendRequest();
        }
        recyclerView.setEmptyView(emptyText);
        emptyText.setText(String.format(getString(R.string.str_format_no_available),getString(R.string.str_reactions)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_like_list_member_reaction, container, false );
       recyclerView = view.findViewById(R.id.fragment_reaction_list);
       recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
        progressBar = view.findViewById(R.id.loading_indicator);
        emptyText= (TextView) view.findViewById(R.id.empty_list_text);
        initializeValues();
        Log.i(logTag, "onCreateView: "+reactionType);
        return view;
    }

    /**
     * Binds each EngageUser of the given list to a colleague_item_basic row showing the name and
     * the profile image.
     */
    public class ReactionAdapter extends RecyclerView.Adapter<ReactionAdapter.ViewHolder> {


        final List items;
        final ListMemberReactionFragmentNew fragment = ListMemberReactionFragmentNew.this;

        ReactionAdapter(List items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int position) {
            // Items are cast to EngageUser, so any other type throws ClassCastException.
            viewHolder.messageText.setText(((EngageUser) items.get(position)).name);
            SimpleDraweeView profile_image = viewHolder.profileImage;
            EngageUser engageUser = (EngageUser) items.get(position);

            if (engageUser != null) {

                profile_image.setVisibility(View.VISIBLE);

                // When getPhotoShape returns 2 the avatar is rounded as a circle; if the hierarchy
                // has no rounding params, nothing changes.
                if (Utility.getPhotoShape(getActivity()) == 2) {

                    GenericDraweeHierarchy hierarchy = profile_image.getHierarchy();
                    RoundingParams roundingParams = hierarchy.getRoundingParams();

                    if (roundingParams != null) {
                        roundingParams.setRoundAsCircle(true);
                        hierarchy.setRoundingParams(roundingParams);
                    }
                }

                GenericDraweeHierarchy hierarchy = profile_image.getHierarchy();
                // The placeholder, built from the user's name, stays visible until an image loads,
                // so rows set to Uri.EMPTY below show only it.
                hierarchy.setPlaceholderImage(Cache.getDefaultDrawableFromUserName(getContext(), engageUser));

                if (!engageUser.hasDefaultPhoto) {
                    if (engageUser.imageUrl != null) {
                        // Spaces are percent-encoded so that the URL parses; for example "a b.png"
                        // becomes "a%20b.png".
                        profile_image.setImageURI((engageUser.imageUrl).replace(" ", "%20"));
                    } else {
                        // Setting Uri.EMPTY clears the image left by the previous user of a
                        // recycled row.
                        profile_image.setImageURI(Uri.EMPTY);
                    }
                } else {
                    profile_image.setImageURI(Uri.EMPTY);
                }
            }
        }

        @Override
        public ReactionAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.colleague_item_basic, viewGroup, false);
            return new ReactionAdapter.ViewHolder(v);
        }

        public class ViewHolder extends RecyclerView.ViewHolder  {
            TextView messageText;
            SimpleDraweeView profileImage;
            final ReactionAdapter adapter = ReactionAdapter.this;

            public ViewHolder(View itemView) {
                super(itemView);

                messageText = itemView.findViewById(R.id.msg_txt);
                profileImage = itemView.findViewById(R.id.profile_img);

                // Row clicks go to ViewActionClickListener with this holder and the code 3.
                itemView.setOnClickListener(new ViewActionClickListener(this, 3));
            }

        }
    }


    /**
     * Builds a fresh adapter and layout manager on each call, then reports the count to the
     * activity, but only while this fragment still has a view.
     */
    private void showReactions(List likes) {
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        RecyclerView.Adapter adapter = new ListMemberReactionFragmentNew.ReactionAdapter(likes);
        RecyclerView.LayoutManager manager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        if (reactionListLoadedListener != null && getView() != null){
            reactionListLoadedListener.onReactionListloaded(fragmentPos, likes.size());
        }

    }

    /**
     * Maps a page key to the server type name; for example haha_list gives Haha, and an unknown
     * key gives null. A null argument throws NullPointerException in the string switch.
     */
    public static String getReactionTypeConstant(String fragmentName){
        String type;
        switch (fragmentName) {
            case "liked_list":
                type = "Like";
                break;
            case "superlike_list":
                type = "SuperLike";
                break;
            case "haha_list":
                type = "Haha";
                break;
            case "yay_list":
                type = "Yay";
                break;
            case "wow_list":
                type = "Wow";
                break;
            case "sad_list":
                type = "Sad";
                break;
            default:
                type = null;
                break;
        }
        return type;
    }

    /**
     * Inverse of getReactionTypeConstant; for example Wow gives wow_list, and an unknown name
     * gives null.
     */
    public static String getReactionTypeRequest(String fragmentName){
        String type;
        switch (fragmentName) {
            case "Like":
                type = "liked_list";
                break;
            case "SuperLike":
                type = "superlike_list";
                break;
            case "Haha":
                type = "haha_list";
                break;
            case "Yay":
                type = "yay_list";
                break;
            case "Wow":
                type = "wow_list";
                break;
            case "Sad":
                type = "sad_list";
                break;
            default:
                type = null;
                break;
        }
        return type;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(logTag, "onDestroy: "+reactionType);
    }
    @Override
    public void onFragmentVisible() {
        if(getView() != null){
            sendRequest();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(logTag, "onResume: "+reactionType);
    }

    /**
     * Shows the spinner, then serves the cached list when it has entries. Only a missing or empty
     * cache entry leads to a server request, whose answer arrives in cacheModified, so a list
     * stays cached and is not fetched again.
     */
    public void sendRequest() {
        emptyText.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        members.clear();
        if(Cache.allLikeList.get(reactionType)!= null && Cache.allLikeList.get(reactionType).size() !=0) {
            members.addAll(Cache.allLikeList.get(reactionType));
        }

        if (members == null || members.size() == 0) {

            HashMap<String, String> map = new HashMap<>();
            // commentID is left out when null, but parentCommentID is always sent, as -1 when none
            // was given.
            map.put("feedID", feedId);

            map.put("isPost", (isPost) + "");
            if (serverVersionSupported)
                map.put("Server_version", "yes");
            else
                map.put("Server_version", "no");
            if (commentId != null) {
                map.put("commentID", commentId);
            }
            if (parentCommentId != null) {
                map.put("parentCommentID", parentCommentId);
            } else {
                map.put("parentCommentID", "-1");
            }
            // For example the key sad_list becomes Sad.
            String type = getReactionTypeConstant(reactionType);
            RequestUtility.sendLikeMembersRequest(this, feedId, commentId, 122,map, type);
        }else {
            if(members!= null)
                showReactions(members);
        }
    }

    public void showToast(){
        MAToast.makeText(getActivity(),"Toaster",Toast.LENGTH_SHORT);
    }


}
