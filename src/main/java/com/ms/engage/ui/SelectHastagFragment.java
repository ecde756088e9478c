/*
 * Lists hashtags as checkable rows, with a footer row that loads the next page, swipe refresh and
 * a search box. Paged data is kept in Cache.hashtagList and search results in
 * Cache.searchHashtagList, and updateList points the adapter at one of the two. The fragment
 * expects to be hosted by DocMetadataView: cacheModified sends each transaction to that activity
 * and handles unhandled answers to request type 85 itself. Those answers are posted through
 * MangoUIHandler as what 2 and arg1 85, with arg2 3 for success (obj says whether the URL was a
 * search) or 4 for failure. handleUI then refreshes the list and clears the loading and refreshing
 * flags. The starting selection comes from Cache.tempFileMetaData.hashtagList.
 */
package com.ms.engage.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.ms.engage.Cache.Cache;
import com.ms.engage.R;
import com.ms.engage.callback.IUIHandlerListener;
import com.ms.engage.handler.MangoUIHandler;
import com.ms.engage.model.HashtagModel;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import com.ms.engage.widget.recycler.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class SelectHastagFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, IUIHandlerListener, ICacheModifiedListener, OnLoadMoreListener {

    public static final String TAG = "SelectHastagFragment";
    private EmptyRecyclerView hashtagRecyclerView;
    private TextView emptyView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private MangoUIHandler uiHandler;
    private ProgressBar progressBar;
    /**
     * Set by a swipe refresh and cleared by updateList or by a failed answer; the filter passes it
     * along with server searches.
     */
    private boolean refreshing;
    public HashtagAdapter hashtagAdapter;
    /**
     * hasFooter decides whether getItemCount adds the footer row, which triggers the next page
     * load when it appears on screen.
     */
    private boolean loading = false, hasFooter = false;
    /**
     * The checked hashtags. Rows decide their check with contains(), so HashtagModel equality
     * controls matching.
     */
    public ArrayList selectedHashtagsRecieved = new ArrayList();
    TextInputEditText searchEditText;


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(com.ms.engage.R.layout.fragment_select_hastag, null,false);
        hashtagRecyclerView = (EmptyRecyclerView) view.findViewById(R.id.select_hash_tag);
        emptyView = (TextView) view.findViewById(R.id.emptyView);
        emptyView.setVisibility(View.GONE);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_view);
        swipeRefreshLayout.setOnRefreshListener(this);
        progressBar = view.findViewById(R.id.progressBar);
        searchEditText = view.findViewById(R.id.to_edit_text);
        searchEditText.requestFocus();
        setSearchHint();
        UiUtility.setSwipeRefreshLayoutColor(swipeRefreshLayout,getContext());
        UiUtility.setRecyclerDecoration(hashtagRecyclerView, R.id.empty_view, getActivity(),swipeRefreshLayout);
        // A hashtag list in the cached file metadata, when it is not empty, seeds the selection so
        // those rows open checked.
        if(com.ms.engage.Cache.Cache.tempFileMetaData != null && com.ms.engage.Cache.Cache.tempFileMetaData.hashtagList != null && !com.ms.engage.Cache.Cache.tempFileMetaData.hashtagList.isEmpty())
            selectedHashtagsRecieved.addAll(com.ms.engage.Cache.Cache.tempFileMetaData.hashtagList);

        uiHandler = new MangoUIHandler(getActivity(),this);

        // Clearing earlier search results keeps them from showing in a freshly created view.
        Cache.searchHashtagList.clear();

        return view;
    }

    /**
     * Turns the cursor and focus back on for the search box that onResume disabled. Returning
     * false does not consume the touch, so the EditText still gets it.
     */
    public static boolean onSearchTouch(SelectHastagFragment fragment, View v, MotionEvent event) {
        if(fragment.searchEditText!=null) {
            fragment.searchEditText.setCursorVisible(true);
            fragment.searchEditText.setFocusable(true);
            fragment.searchEditText.setFocusableInTouchMode(true);
        }
        return false;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onLoadMore() {
        // The loading flag stops the footer from sending a second page request while one is
        // pending. It is cleared when the response or its failure arrives.
        if (!loading) {
            loading = true;
            requestHashtags(false);
        }
    }

    @Override
    public void onRefresh() {
        // updateList or a failed answer clears this flag again.
        refreshing = true;
        requestHashtags(true);
    }

    /**
     * A refresh asks from offset 0. A page request uses the number of hashtags already cached as
     * its offset, so 20 cached means the next page starts at 20. The empty string means no search
     * text.
     */
    private void requestHashtags(boolean refresh) {
        if(refresh)
            RequestUtility.sendHashtagRequest(this, refresh, 0, "");
        else
            RequestUtility.sendHashtagRequest(this, refresh, Cache.hashtagList.size(), "");
    }

    @Override
    public void onResume(){
        super.onResume();
        Utility.hideKeyboard(getActivity());
        if (Cache.hashtagList!=null && !Cache.hashtagList.isEmpty() ) {
            updateList(false);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            // With nothing cached, the first page is requested and the progress bar stays visible
            // until handleUI gets the answer.
            requestHashtags(false);
        }

        if(searchEditText == null)
            setSearchHint();
        // The search text is cleared, and the cursor and focus are turned off, so the field stays
        // inactive until it is touched.
        searchEditText.setText("");
        if(searchEditText!=null) {
            searchEditText.setCursorVisible(false);
            searchEditText.setFocusable(false);
            searchEditText.setFocusableInTouchMode(false);
        }
        searchEditText.setOnTouchListener(new HashtagTouchListener(this));

        new EditTextDebounce(searchEditText,new HashtagSearchCallback(this)).init();
    }

    /**
     * Puts a search icon in front of the hint. Three spaces are added, and the first one is
     * replaced by an image span sized 1.25 times the text size, so 40px text gives a 50px icon.
     */
    private void setSearchHint() {
        searchEditText.setHint(getString(R.string.type_a_hashtag));

        SpannableString ss = new SpannableString("   " +searchEditText.getHint());
        Drawable d = ContextCompat.getDrawable(getActivity(),R.drawable.search_icon);
        double tenPercentSize = searchEditText.getTextSize() * 1.25;
        d.setBounds(0, 0, (int)tenPercentSize, (int)tenPercentSize);
        ImageSpan span = new ImageSpan(d, DynamicDrawableSpan.ALIGN_BASELINE);

        ss.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        searchEditText.setHint(ss);
    }

    /**
     * Once the adapter exists, it is pointed at the search results when isSearch is true and at
     * the paged list otherwise. The first call builds the adapter from the paged list and sets the
     * layout manager. Every call then hides the progress bar and empty view, ends any refresh and
     * gives the search box focus again.
     */
    private void updateList(boolean isSearch) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        if(hashtagAdapter != null ) {
            int newFeedsCount = Cache.hashtagList.size();
            if (refreshing) {
                hasFooter = false;
            } else {
                hasFooter = false;
            }

            if (Cache.hashtagList.isEmpty()) {
                hasFooter = false;
            }
            hashtagAdapter.setData(isSearch ? Cache.searchHashtagList : Cache.hashtagList);
        } else {
            hashtagAdapter = new HashtagAdapter(Cache.hashtagList, this);
            hashtagRecyclerView.setAdapter(hashtagAdapter);
            hashtagRecyclerView.setLayoutManager(layoutManager);
        }
        hashtagRecyclerView.setEmptyView(emptyView);
        progressBar.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        refreshing = false;
        swipeRefreshLayout.setRefreshing(false);
        searchEditText.requestFocus();
    }

    @Override
    public MResponse cacheModified(MTransaction transactionObj) {
        // Without a DocMetadataView host this returns null and does nothing more; answers that the
        // activity already marked as handled are skipped below.
        if (getActivity()==null || !(getActivity() instanceof DocMetadataView)) return null;
        MResponse response =  ((DocMetadataView)getActivity()).cacheModified(transactionObj);
        int requestType = transactionObj.requestType;

        if(!response.isHandled)
        {
            if (response.isError)
            {
                String errorString = response.errorString;
                switch (requestType) {
                    case 85:
                        if (errorString != null && errorString.trim().length() > 0) {
                            // Any non-blank error text goes out as its own message with what -1
                            // and the text as obj; handleUI here has no case for -1.
                            Message msg = uiHandler.obtainMessage(-1, 0, 0, errorString);
                            uiHandler.sendMessage(msg);
                        }
                        Message msg = uiHandler.obtainMessage(2, requestType, 4);
                        uiHandler.sendMessage(msg);
                        break;
                }
            }
            else
            {
                switch (requestType) {
                    case 85:
                        // Success is posted only when the request's first parameter equals the
                        // trimmed search text at this moment. Answers for text the user has since
                        // changed are dropped, and no message is sent for them.
                        if (transactionObj.requestParam[0].equals(searchEditText.getText().toString().trim())) {
                            // obj is true when the URL contains "search_by", which makes
                            // updateList show Cache.searchHashtagList.
                            Message msg = uiHandler.obtainMessage(2, requestType, 3, Boolean.valueOf(transactionObj.url.contains("search_by")));
                            uiHandler.sendMessage(msg);
                        }
                        break;
                }
            }
        }
        return response;
    }

    @Override
    public void handleUI(Message msg) {
        switch (msg.what) {

            case 2:
                switch (msg.arg1) {
                    case 85:
                        switch (msg.arg2) {
                            case 4:
                                // Transaction failed
                                progressBar.setVisibility(View.GONE);
                                refreshing = false;
                                swipeRefreshLayout.setRefreshing(false);
                                // Clearing loading after a failure lets the footer ask for the
                                // page again the next time it shows.
                                loading = false;
                                break;
                            case 3:
                                // Transaction completed
                                updateList((boolean)msg.obj);
                                loading = false;
                                break;
                        }
                        break;
                }
                break;
        }
    }



    /**
     * Binds hashtag rows, plus a footer row when hasFooter is set, and offers a filter that
     * narrows the current list by word prefix.
     */
    public class HashtagAdapter extends RecyclerView.Adapter implements Filterable {

        /** The fragment this adapter lists for; ActionClickListener3 toggles its selection. */
        final SelectHastagFragment fragment = SelectHastagFragment.this;
        List hashtags;
        OnLoadMoreListener loadMoreListener;
        protected HashtagFilter userFilter;

        public HashtagAdapter(List hashtags, OnLoadMoreListener loadMoreListener) {
            this.hashtags = hashtags;
            this.loadMoreListener = loadMoreListener;
            // With nothing cached there is no further page, so the footer is turned off.
            if(Cache.hashtagList.isEmpty())
                hasFooter = false;
        }

        @Override
        public Filter getFilter() {
            if (userFilter == null)
                userFilter = new HashtagFilter();
            return userFilter;
        }

        @Override
        public int getItemCount() {
            if (hasFooter)
                return hashtags.size() + 1;
            else
                return hashtags.size();
        }

        // 1 is the footer row, 2 a hashtag row
        @Override
        public int getItemViewType(int position) {
            // The position just past the last hashtag is the footer: with 5 hashtags, positions
            // 0–4 are type 2 and position 5 is type 1.
            return position == hashtags.size() ? 1 : 2;
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int index) {
            if(viewHolder.getItemViewType() == 2) {
                ViewHolder holder = (ViewHolder) viewHolder;
                final HashtagModel hashtagModel = (HashtagModel) hashtags.get(index);
                holder.nameView.setText(hashtagModel.name);
                // The row's tag holds its HashtagModel so the click listener can tell which
                // hashtag was tapped.
                holder.nameView.setTag(hashtagModel);
                holder.nameView.setOnClickListener(new ActionClickListener3(this, 3));
                // The check is set on every bind because recycled rows would otherwise keep an
                // earlier row's state.
                if (selectedHashtagsRecieved.contains(hashtagModel)) {
                    holder.nameView.setChecked(true);
                } else {
                    holder.nameView.setChecked(false);
                }
            }
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

            if (viewType==2) {

                View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.single_skills_item, viewGroup, false);
                ViewHolder vh = new ViewHolder(v);
                return vh;
            } else {
                View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.old_feeds_footer_layout, viewGroup, false);
                FooterHolder fh = new FooterHolder(v);
                return fh;
            }
        }

        @Override
        public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
            super.onViewAttachedToWindow(holder);
            // The footer coming on screen means the user has scrolled to the end. The listener is
            // the fragment, whose onLoadMore asks for the next page.
            if(holder.getItemViewType() == 1) {
                loadMoreListener.onLoadMore();
            }
        }


        public class ViewHolder extends RecyclerView.ViewHolder {
            AppCompatCheckedTextView nameView;

            public ViewHolder(View itemView) {
                super(itemView);
                nameView = (itemView.findViewById(R.id.name));
            }
        }


        public class FooterHolder extends RecyclerView.ViewHolder {
            public FooterHolder(View itemView) {
                super(itemView);
                TextView textView = itemView.findViewById(R.id.old_feeds_id);
            }
        }

        /**
         * Swaps the list that is shown; later filtering works on this new list.
         */
        public void setData(ArrayList hashtagList) {
            this.hashtags = hashtagList;
            notifyDataSetChanged();
        }

        /**
         * Narrows the adapter's current list by the typed text and, when few local matches remain,
         * also asks the server to search.
         */
        private class HashtagFilter extends Filter {

            String lastQuery = "";

            @Override
            protected Filter.FilterResults performFiltering(CharSequence charSequence) {
                // A null query counts as empty; the text is trimmed and lower-cased to compare
                // with lower-cased names.
                String searchString = charSequence == null ? "" : charSequence.toString().trim().toLowerCase();
                FilterResults results = new FilterResults();
                if (!TextUtils.isEmpty(searchString)) {
                    Vector filteredList = new Vector<>();

                    for (int i = 0; i < hashtags.size(); i++) {
                        HashtagModel hashtagModel = (HashtagModel) hashtags.get(i);
                        if (hashtagModel != null) {
                            String wholeTagName = hashtagModel.name.toLowerCase();
                            // A tag matches when any space-separated word starts with the query:
                            // "team spirit" matches "spi" through "spirit" but does not match
                            // "am". The break adds a tag only once.
                            String[] arr = wholeTagName.split(" ");
                            for(String s : arr) {
                                if(s.startsWith(searchString) || s.equalsIgnoreCase(searchString)) {
                                    filteredList.add(hashtagModel);
                                    break;
                                }
                            }
                        }
                    }
                    results.values = filteredList;
                    results.count = filteredList.size();
                } else {
                    // An empty query keeps the current list unchanged.
                    results.values = hashtags;
                    results.count = hashtags.size();
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {

                // The filtered list replaces hashtags, so the next filter starts from it and not
                // from the full cache, until setData sets a new list.
                if (filterResults.values != null)
                    hashtags = (List) filterResults.values;

                // Ten or fewer local matches trigger a server search from offset 0, but only for a
                // non-empty query that differs from the last one. For example, 3 matches for "des"
                // send one search, and running "des" again sends none.
                if (filterResults.count<=10) {

                    if (lastQuery!=null && charSequence.length() > 0 && !lastQuery.trim().equalsIgnoreCase(charSequence.toString().trim())) {
                        RequestUtility.sendHashtagRequest(SelectHastagFragment.this, refreshing, 0, charSequence.toString().trim());
                    }
                }
                // The query is recorded after every publish, so a repeated query does not send a
                // request again.
                lastQuery = charSequence.toString().trim();


                HashtagAdapter.this.notifyDataSetChanged();
            }
        }
    }

}
