/*
 * One page of a horizontally scrolling grid of GIF thumbnails inside GifListActivity. getInstance
 * stores the page index in the arguments. onCreateView builds the grid once and loads that page by
 * slicing up to 16 entries from the list for the host's gifMode: trending from Cache.gifUrl, or
 * search and recent from the host. Tapping a cell wraps its GIF in a CustomGalleryItem, makes it
 * the only entry of the host's capturedList and asks the host to show it. onResume retries the
 * load while no page has been shown.
 */
package com.ms.engage.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.R;
import com.ms.engage.model.GifUrl;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import com.ms.engage.widget.recycler.RecyclerItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class GifGridfragment extends Fragment {

    private View rootView;
    private EmptyRecyclerView recyclerView;
    private GifListActivity activity;
    /**
     * Zero-based page index read from the "num" argument.
     */
    int pageNumber;
    /**
     * Set once a non-empty page reaches the adapter. onResume keeps retrying while this is false.
     */
    boolean loaded = false;
    GiphyImageLoadingRecyclerAdapter adapter;

    public GifGridfragment() {
    }

    // Puts the picked GIF into the host's captured list and shows its preview
    static void showGifPreview(GifGridfragment fragment, GifUrl item) {
        // The item uses the full-size URL as its path, the small URL for thumbnails, and "gif" as
        // its mime type.
        CustomGalleryItem galleryItem = new CustomGalleryItem();
        galleryItem.sdcardPath = item.originalUrl;
        galleryItem.mimeType = "gif";
        galleryItem.id = "";
        galleryItem.fileName = "";
        galleryItem.fileSize = "";
        galleryItem.updatedAt = System.currentTimeMillis();
        galleryItem.isSeleted = false;
        galleryItem.gifSmallUrl = item.smallUrl;
        galleryItem.type = FileUtility.getExtentionOfFile(galleryItem.fileName);
        // Clearing first leaves exactly one captured item for showGif.
        fragment.getHostActivity().capturedList.clear();
        fragment.getHostActivity().capturedList.add(galleryItem);
        fragment.getHostActivity().showGif();
    }

    /**
     * getActivity() is null while the fragment is detached. The host is cached only after the
     * first non-null lookup.
     */
    final GifListActivity getHostActivity() {
        if (activity == null) {
            activity = (GifListActivity) getActivity();
        }
        return activity;
    }

    public static GifGridfragment getInstance(int pageNumber) {
        GifGridfragment myFragment = new GifGridfragment();

        Bundle args = new Bundle();
        args.putInt("num", pageNumber);
        myFragment.setArguments(args);

        return myFragment;
    }

    /**
     * Shows 16 GIFs per page. For page 2 that is indexes 32 to 47. All lists clamp the end,
     * so 40 results give page 2 the indexes 32 to 39.
     */
    void loadGifPage(int page) {
        int perPageItemCount = 16;
        List<GifUrl> list = new ArrayList<>();
        // Only the list for the host's current mode is read. If that list is empty, no branch runs
        // and the page stays empty.
        if (getHostActivity().gifMode == getHostActivity().CONSTANT_TRENDING && Cache.gifUrl.size() != 0) {
            int startIndex = perPageItemCount * page;
            if (Cache.gifUrl.size() > startIndex) {
                list = Cache.gifUrl.subList(startIndex, Math.min(startIndex + perPageItemCount, Cache.gifUrl.size()));
            } else {
                list = new ArrayList<>();
            }
        } else if (getHostActivity().gifMode == getHostActivity().CONSTANT_SEARCH && getHostActivity().searchGifUrl.size() != 0) {
            int startIndex = perPageItemCount * page;
            if (getHostActivity().searchGifUrl.size() > startIndex) {
                if ((startIndex + perPageItemCount) <= getHostActivity().searchGifUrl.size()) {
                    list = getHostActivity().searchGifUrl.subList(startIndex, (startIndex + perPageItemCount));
                } else {
                    list = getHostActivity().searchGifUrl.subList(startIndex, getHostActivity().searchGifUrl.size());
                }
            } else {
                list = new ArrayList<>();
            }
        } else if (getHostActivity().gifMode == getHostActivity().CONSTANT_RECENT && getHostActivity().recentGifUrl.size() != 0) {
            int startIndex = perPageItemCount * page;
            if (getHostActivity().recentGifUrl.size() > startIndex) {
                if ((startIndex + perPageItemCount) <= getHostActivity().recentGifUrl.size()) {
                    list = getHostActivity().recentGifUrl.subList(startIndex, (startIndex + perPageItemCount));
                } else {
                    list = getHostActivity().recentGifUrl.subList(startIndex, getHostActivity().recentGifUrl.size());
                }
            }
        }
        // An empty slice leaves loaded false and the adapter untouched. A page past the end shows
        // the empty view, and onResume tries again.
        if (list.size() != 0) {
            loaded = true;
            updateAdapter(list);
        }
    }

    /**
     *
     * @param inflater the LayoutInflater object that can be used to inflate any views in the fragment,
     * @param container this is the parent view that the fragment's UI should be attached to.
     *                  The fragment should not add the view itself, but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState If this fragment is being re-constructed from a previous saved state as given here.
     * @return Return the View for the fragment's UI:
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Missing arguments fall back to page 0.
        pageNumber = getArguments() != null ? getArguments().getInt("num") : 0;
        // rootView survives view recreation, so the grid is built and loaded only once per
        // fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.gif_grid_item, container, false);
            recyclerView = (EmptyRecyclerView) rootView.findViewById(R.id.gif_list);
            // Four rows laid out horizontally, matching the adapter's square cells of a quarter of
            // the screen width.
            recyclerView.setLayoutManager(new GridLayoutManager(getHostActivity(), 4, GridLayoutManager.HORIZONTAL, false));
            // A zero change duration stops the change animation when notifyDataSetChanged rebinds
            // cells.
            recyclerView.getItemAnimator().setChangeDuration(0);
            recyclerView.setEmptyView(rootView.findViewById(R.id.messenger_empty_list_label));
            recyclerView.setHasFixedSize(true);
            // getItem returns null for positions outside the data, so those taps are ignored.
            recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getHostActivity(), (view, position) -> {
                GifUrl item = adapter.getItem(position);

                if (item != null) {
                    showGifPreview(this, item);
                }
            }));

            GifListActivity activity = getHostActivity();
            // The adapter is created here only if the host exists. Otherwise updateAdapter creates
            // it on the first load.
            if (activity != null) {
                adapter = new GiphyImageLoadingRecyclerAdapter(activity, recyclerView);
                recyclerView.setAdapter(adapter);
            }
            loadGifPage(pageNumber);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        getParentFragment();
        // A non-null view means onCreateView has run.
        if (getView() != null && !loaded) {
            loadGifPage(pageNumber);
        }
    }

    /**
     * setData stores a copy of the slice, then the whole grid is redrawn.
     */
    public void updateAdapter(List<GifUrl> giphyGifList) {
        if(adapter!=null){
            adapter.setData(giphyGifList);
        }else{
            GifListActivity activity = getHostActivity();
            if (activity != null) {
                adapter = new GiphyImageLoadingRecyclerAdapter(activity, recyclerView);
                recyclerView.setAdapter(adapter);
            }
            adapter.setData(giphyGifList);
        }
        adapter.notifyDataSetChanged();
    }
}
