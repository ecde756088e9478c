/*
 * Lists skills page by page from Cache.skillsList and checks those in a preselected set passed in
 * the "selectedSkills" argument. Requests go through RequestUtility with this fragment as
 * listener. cacheModified hands each transaction to the host EditProfileScreen first, then posts
 * request type 83 results to uiHandler, whose handleUI refreshes the view or resets state. When
 * the adapter's footer row attaches, onLoadMore asks for the next page, using the cached count as
 * offset. Swipe-to-refresh asks again from offset 0, and the host activity must be an
 * EditProfileScreen because of the cast.
 */
package com.ms.engage.ui;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ms.engage.Cache.Cache;
import com.ms.engage.R;
import com.ms.engage.callback.IUIHandlerListener;
import com.ms.engage.handler.MangoUIHandler;
import com.ms.engage.model.SkillModel;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import com.ms.engage.widget.recycler.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import ms.imfusion.collection.MModelVector;
import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class SelectSkillsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener ,IUIHandlerListener, ICacheModifiedListener, OnLoadMoreListener {

    public static final String TAG = "SelectSkillsFragment";
    /**
     * Set when a page request goes out and cleared on success or error for type 83, so repeated
     * footer attaches send only one request.
     */
    private boolean loadingMore = false;
    /**
     * True from a swipe until the reply is handled; it stops the "no more skills" toast from
     * showing after a refresh.
     */
    private boolean refreshing;
    public SkillsAdapter skillsAdapter;
    /**
     * Decides whether the adapter appends the footer row that triggers the next page load.
     */
    private boolean hasMoreSkills = true;
    private SwipeRefreshLayout swipeRefreshLayout;
    private EmptyRecyclerView recyclerView;
    /**
     * Preselected skills from the arguments; the adapter copies them into its own list.
     */
    private ArrayList tempSkills = new ArrayList();
    private MangoUIHandler uiHandler;
    private TextView emptyView;
    private ProgressBar progressBar;

    /**
     * Refresh starts at offset 0; otherwise the offset is the cached count, so 40 cached skills
     * ask for items from 40 on.
     */
    private void requestSkills(boolean restore) {
        if (restore)
            RequestUtility.sendSkillsRequest(this, restore, 0);
        else
            RequestUtility.sendSkillsRequest(this, restore, Cache.skillsList.size());
    }

    /**
     * Assumes pages of 20: a cached count not divisible by 20 means the last page was short, so
     * the footer is dropped and, unless refreshing, a toast appears. Example: 40 keeps the footer,
     * and attaching it loads more; 47 leaves a remainder of 7 and stops. An empty cache also drops
     * the footer. On the first call the adapter is created on the cache list instead and
     * hasMoreSkills is left as it is.
     */
    private void refreshSkillsView() {
        LinearLayoutManager llm = new LinearLayoutManager(this.getContext());
        swipeRefreshLayout.setRefreshing(false);
        if (skillsAdapter != null) {
            boolean moreStatus = Cache.skillsList.size() % 20 != 0;
            if (moreStatus && !refreshing) {
                MAToast.makeText(getContext(), getString(R.string.no_more_skills_available), Toast.LENGTH_SHORT);
                hasMoreSkills = false;
            } else {
                hasMoreSkills = true;
            }
            if (Cache.skillsList.isEmpty()) {
                hasMoreSkills = false;
            }
            skillsAdapter.setTempSkillList(tempSkills);
            skillsAdapter.setData(Cache.skillsList);
        } else {
            skillsAdapter = new SkillsAdapter(Cache.skillsList, this);
            recyclerView.setAdapter(skillsAdapter);
            recyclerView.setLayoutManager(llm);
            skillsAdapter.setTempSkillList(tempSkills);
        }
        recyclerView.setEmptyView(emptyView);
        progressBar.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        refreshing = false;
    }

    /**
     * Returns null once detached from an activity. A handled response stops here. A type 83 error
     * posts the error text (what -1) if non-blank, then what 2 with arg2 4. Success posts what 2
     * with arg2 3 and txn.extraInfo. Other request types get only the host's handling.
     */
    @Override
    public MResponse cacheModified(MTransaction txn) {
        if(getActivity()!=null) {
            MResponse response = ((EditProfileScreen) getActivity()).cacheModified(txn);
            int requestType = txn.requestType;

            if (response.isHandled) {
            } else if (response.isError) {
                String errorString = response.errorString;

                switch (requestType) {
                    case 83: {
                        if (errorString != null && errorString.trim().length() > 0) {
                            Message msg = uiHandler.obtainMessage(-1, 0, 0, errorString);
                            uiHandler.sendMessage(msg);
                        }

                        Message msg = uiHandler.obtainMessage(2, requestType, 4);
                        uiHandler.sendMessage(msg);
                        break;
                    }
                }
            } else {
                switch (requestType) {
                    case 83: {
                        Message msg = uiHandler.obtainMessage(2, requestType, 3, txn.extraInfo);
                        uiHandler.sendMessage(msg);
                        break;
                    }
                }
            }
            return response;
        }
        return null;
    }

    /**
     * For type 83, arg2 3 means success and redraws from the cache. arg2 4 means error and stops
     * both spinners and clears both flags, so a later swipe or footer attach can retry.
     */
    @Override
    public void handleUI(Message msg) {
        switch (msg.what) {
            case 2: {
                switch (msg.arg1) {

                    case 83: {
                        if (msg.arg2 == 3) {
                            refreshSkillsView();
                            // Cleared after each finished page request, so the footer can ask for
                            // the next one.
                            loadingMore = false;
                        } else if (msg.arg2 == 4) {
                            swipeRefreshLayout.setRefreshing(false);
                            progressBar.setVisibility(View.GONE);
                            refreshing = false;
                            loadingMore = false;
                        }
                        break;
                    }
                }
                break;
            }
        }
    }

    /**
     * The layout is inflated without a parent. The handler tying background replies to handleUI is
     * created here, so cacheModified depends on this having run.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_select_skill, null, false);
        recyclerView = (EmptyRecyclerView) root.findViewById(R.id.select_skill_list);
        emptyView = (TextView) root.findViewById(R.id.emptyView);
        emptyView.setVisibility(View.GONE);
        swipeRefreshLayout =  root.findViewById(R.id.swipe_refresh_view);
        swipeRefreshLayout.setOnRefreshListener(this);
        progressBar = (ProgressBar) root.findViewById(R.id.progressBar);
        UiUtility.setSwipeRefreshLayoutColor(swipeRefreshLayout, getContext());
        UiUtility.setRecyclerDecoration(recyclerView, R.id.emptyView, getActivity(), swipeRefreshLayout);
        uiHandler = new MangoUIHandler(getActivity(), this);
        return root;
    }

    /**
     * Ignored while a page request is still pending.
     */
    @Override
    public void onLoadMore() {
        if (!loadingMore) {
            loadingMore = true;
            requestSkills(false);
        }
    }

    /**
     * refreshing is set before the request, so the next refreshSkillsView skips the toast.
     */
    @Override
    public void onRefresh() {
        refreshing = true;
        requestSkills(true);
    }

    /**
     * A null or empty cache shows the spinner and requests the first page. Otherwise the list is
     * redrawn from the cache with no request.
     */
    @Override
    public void onResume() {
        super.onResume();
        Utility.hideKeyboard(getActivity());
        if (Cache.skillsList == null || Cache.skillsList.isEmpty()) {
            progressBar.setVisibility(View.VISIBLE);
            requestSkills(false);
        } else {
            refreshSkillsView();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        populateBundleData();
    }

    /**
     * Replaces tempSkills only when the key is present. It runs from onViewCreated, before
     * onResume builds the adapter, so the first bind already sees the selection.
     */
    public void populateBundleData(){
        Bundle arguments = getArguments();
        if(arguments==null) return;
        if(arguments.containsKey("selectedSkills")){
            tempSkills = arguments.getParcelableArrayList("selectedSkills");
        }
    }

    /**
     * Skill rows are view type 2. When the fragment's hasMoreSkills is set, one footer row of type
     * 1 is added at position skills.size().
     */
    public class SkillsAdapter extends RecyclerView.Adapter {
        List skills;
        OnLoadMoreListener loadMoreListener;
        public ArrayList tempSkillList = new ArrayList();

        public SkillsAdapter(List skills, OnLoadMoreListener loadMoreListener) {
            this.skills = skills;
            this.loadMoreListener = loadMoreListener;
            if (Cache.skillsList.isEmpty()) {
                hasMoreSkills = false;
            }
        }

        /**
         * Example: 20 skills with more expected give 21 rows, the last being the footer.
         */
        @Override
        public int getItemCount() {
            if (hasMoreSkills) {
                return skills.size() + 1;
            } else {
                return skills.size();
            }
        }

        /**
         * Only the index equal to the list size is the footer, so with hasMoreSkills false no
         * position ever maps to type 1.
         */
        @Override
        public int getItemViewType(int position) {
            return position == skills.size() ? 1 : 2;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == 2) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_skills_item, parent, false);
                return new ViewHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.old_feeds_footer_layout, parent, false);
                return new FooterHolder(view);
            }
        }

        /**
         * The check mark comes from tempSkillList.contains, so it depends on how SkillModel
         * defines equality. Footer rows bind nothing.
         */
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder.getItemViewType() == 2) {
                ViewHolder viewHolder = (ViewHolder) holder;
                SkillModel model = (SkillModel) skills.get(position);
                viewHolder.skillView.setText(model.name);
                viewHolder.skillView.setTag(model);
                viewHolder.skillView.setOnClickListener(new TypedClickListener(this, 2));
                Log.d(TAG, "onBindViewHolder: " + model.id);
                Log.d(TAG, "onBindViewHolder: " + tempSkillList.contains(model));
                if (tempSkillList.contains(model)) {
                    viewHolder.skillView.setChecked(true);
                } else {
                    viewHolder.skillView.setChecked(false);
                }
            }
        }

        /**
         * Attaching the footer is the load-more trigger; duplicate attaches are absorbed by the
         * fragment's loadingMore flag.
         */
        @Override
        public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
            super.onViewAttachedToWindow(holder);
            if (holder.getItemViewType() == 1) {
                loadMoreListener.onLoadMore();
            }
        }

        /**
         * Swaps in the new list and redraws every row.
         */
        public void setData(MModelVector skillList) {
            this.skills = skillList;
            notifyDataSetChanged();
        }

        /**
         * Copies the entries into the adapter's own list, so later changes to the passed list do
         * not affect the check marks.
         */
        public void setTempSkillList(ArrayList list) {
            this.tempSkillList.clear();
            tempSkillList.addAll(list);
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            CheckedTextView skillView;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                skillView = (CheckedTextView) itemView.findViewById(R.id.name);
            }

        }

        public class FooterHolder extends RecyclerView.ViewHolder {
            public FooterHolder(@NonNull View itemView) {
                super(itemView);
                TextView loadMoreText = (TextView) itemView.findViewById(R.id.old_feeds_id);
            }
        }

    }
}
