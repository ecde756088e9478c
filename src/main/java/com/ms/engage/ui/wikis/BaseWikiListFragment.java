package com.ms.engage.ui.wikis;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ms.engage.Cache.Post;
import com.ms.engage.R;
import com.ms.engage.callback.IUIHandlerListener;
import com.ms.engage.ui.NewReaderPostDetailActivity;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.recycler.OnLoadMoreListener;
import com.ms.engage.widget.recycler.SwipeMenuRecyclerView;

import java.util.ArrayList;

/**
 * One tab of the wiki list screen ({@link WikiListView}): a swipe-to-refresh list of wikis, paged
 * through {@link #sendRequest()}. Each tab keeps its own posts in {@link #wikiList}; responses
 * reach it through WikiListView.handleUI.
 */
public abstract class BaseWikiListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        OnLoadMoreListener, View.OnClickListener, IUIHandlerListener {

    public ArrayList<Post> wikiList = new ArrayList<>();
    public WikiAdapter postAdapter;
    public WikiListView parentActivity;
    /** A page request is in flight. */
    protected boolean reqSend;
    /** The server answered with no more wikis; an empty list then stops asking again. */
    protected boolean gotEmpty;

    public abstract void sendRequest();

    public abstract void setEmptyViewText();

    public abstract void setListData(boolean showList);

    public boolean isReqSend() {
        return reqSend;
    }

    public void setReqSend(boolean reqSend) {
        this.reqSend = reqSend;
    }

    public boolean isGotEmpty() {
        return gotEmpty;
    }

    public void setGotEmpty(boolean gotEmpty) {
        this.gotEmpty = gotEmpty;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wiki_list_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        parentActivity = (WikiListView) getActivity();
        SwipeMenuRecyclerView recycler = view.findViewById(R.id.wikiRecycler);
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        ((SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout)).setOnRefreshListener(this);
        setEmptyViewText();
        setListData(false);
    }

    /**
     * Draws wikiList, creating the adapter on first use. The footer asks for older wikis only while
     * the last answer was not empty.
     */
    public void buildListView() {
        if (getView() == null) {
            return;
        }
        SwipeMenuRecyclerView recycler = requireView().findViewById(R.id.wikiRecycler);
        updateEmptyView();
        if (postAdapter == null) {
            postAdapter = new WikiAdapter(wikiList, requireContext(), this, this, recycler);
            postAdapter.setData(wikiList);
            recycler.setAdapter(postAdapter);
        } else {
            postAdapter.setData(wikiList);
        }
        if (gotEmpty) {
            postAdapter.setNoFooter(false);
        }
        postAdapter.notifyDataSetChanged();
    }

    /** Points the list at the empty view of this layout. */
    public void updateEmptyView() {
        SwipeMenuRecyclerView recycler = requireView().findViewById(R.id.wikiRecycler);
        recycler.setEmptyView(requireView().findViewById(R.id.offline_empty_list_layout));
    }

    /**
     * Default handling: an error (arg2 4) shows its text, every other result redraws the list from
     * the cache.
     */
    @Override
    public void handleUI(Message message) {
        if (message.what == 1 && message.arg2 == 4) {
            reqSend = false;
            if (message.obj != null) {
                MAToast.makeText(parentActivity, message.obj.toString(), Toast.LENGTH_SHORT);
            }
            if (getView() != null) {
                ((SwipeRefreshLayout) requireView().findViewById(R.id.swipeRefreshLayout)).setRefreshing(false);
                requireView().findViewById(R.id.progressBar).setVisibility(View.GONE);
            }
        } else if (getView() != null) {
            setListData(true);
        }
    }

    @Override
    public void onLoadMore() {
        if (!reqSend && !gotEmpty) {
            sendRequest();
        }
    }

    /**
     * A project row opens its wikis in place of the tabs, a wiki opens its page.
     */
    public void onItemClick(Post selPost) {
        if (selPost.type == 5) {
            parentActivity.attachProjectFragment(selPost);
            return;
        }
        Intent intent = new Intent(getContext(), NewReaderPostDetailActivity.class);
        intent.putExtra("url", selPost.postURL);
        intent.putExtra("feed_id", selPost.id);
        intent.putExtra("id", selPost.id);
        intent.putExtra("isFromLink", true);
        intent.putExtra("showHeaderBar", true);
        parentActivity.isActivityPerformed = true;
        parentActivity.startActivityForResult(intent, 1000);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.post_container && v.getTag() instanceof Post) {
            onItemClick((Post) v.getTag());
        } else if (v.getId() == R.id.more_action_wiki && v.getTag() instanceof Integer && postAdapter != null) {
            int position = (Integer) v.getTag();
            Post post = postAdapter.getItem(position);
            postAdapter.setSelectedPosition(position);
            postAdapter.notifyDataSetChanged();
            AlertDialog dialog = new AlertDialog.Builder(parentActivity)
                    .setTitle(post.name)
                    .setPositiveButton(R.string.str_view, (d, which) -> onItemClick(post))
                    .create();
            dialog.setOnDismissListener(new PostAdapterDismissListener(this));
            dialog.show();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        postAdapter = null;
    }
}
