/*
 * Runs the media gallery search screen. With no query it lists recently accessed media, falling
 * back to the main gallery items. With a query it filters through the adapter and merges server
 * results taken from the cache. One dataList is shared with MediaSearchAdapter through buildList,
 * which creates the adapter once and afterwards swaps in the list and refreshes it. The fragment
 * is retained across configuration changes and exposed as a single instance, while the adapter is
 * rebuilt after each detach; handleUI acts on two message cases itself and hands the rest to the
 * activity's superHandleUI.
 */
package com.ms.engage.ui.mediagallery.search

import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.RecentCache
import com.ms.engage.R
import com.ms.engage.model.MediaGalleryItem
import com.ms.engage.ui.MediaGalleryListActivity
import com.ms.engage.ui.ProgressDialogHandler
import com.ms.engage.utils.KUtility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.utils.UiUtility
import com.ms.engage.widget.recycler.EmptyRecyclerView

import java.util.ArrayList

class MediaGallerySearchFragment : Fragment() {
    var searchAdapter: MediaSearchAdapter? = null
    var dataList = ArrayList<Any>()
    private val parentActivity : MediaGalleryListActivity get() = activity as MediaGalleryListActivity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        retainInstance = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.media_gallery_fragment, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Reloading only when the header query is empty keeps search results in place when the
        // screen resumes mid-search.
        if(parentActivity.headerBar.searchQuery().isEmpty())
            loadRecentItems()
    }


    private fun loadRecentItems() {
        dataList.clear()
        var isMainGalleryList = false
        dataList.addAll(RecentCache.recentlyAccessedMedia)
        // This falls back to the main gallery items only when there are no recents. In that case
        // the flag hides the recent header at the end, even though the list is not empty.
        if (dataList.isEmpty()){
            dataList.addAll(Cache.mainMediaGalleryItems)
            isMainGalleryList = true
        }
        buildList()
        if(dataList.isNotEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.recentView).show()
        }else
            requireView().findViewById<LinearLayout>(R.id.recentView).hide()
        if (isMainGalleryList) {
            requireView().findViewById<LinearLayout>(R.id.recentView).hide()
        }
    }

    private fun buildList() {
        if (searchAdapter == null) {
            searchAdapter = MediaSearchAdapter(requireContext(), parentActivity, dataList as ArrayList<MediaGalleryItem>)
            requireView().findViewById<EmptyRecyclerView>(R.id.media_gallery_list).adapter = searchAdapter
        } else {
            val listView = requireView().findViewById<EmptyRecyclerView>(R.id.media_gallery_list)
            // The list view may not hold this adapter, for example when it was freshly inflated,
            // so the adapter is set again before the new list is swapped in.
            if (listView.adapter !== searchAdapter)
                listView.adapter = searchAdapter
            searchAdapter?.dataList = dataList as ArrayList<MediaGalleryItem>
            searchAdapter?.notifyDataSetChanged()
        }
    }

    override fun onDetach() {
        super.onDetach()
        // The adapter holds the hosting activity, so it is dropped and rebuilt for the next host.
        searchAdapter = null
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Pull-to-refresh is turned off for this screen. The empty layout is shown by the list
        // whenever it has no rows.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isEnabled = false
        UiUtility.setRecyclerDecoration(requireView().findViewById<EmptyRecyclerView>(R.id.media_gallery_list), R.id.offline_empty_list_layout, requireActivity(), null)
        requireView().findViewById<EmptyRecyclerView>(R.id.media_gallery_list)
            .setEmptyView(requireView().findViewById<RelativeLayout>(R.id.offline_empty_list_layout))
    }

    fun changerSearchHint() {
        requireView().findViewById<TextView>(R.id.offline_empty_text_view).text = getString(R.string.str_searching)
    }

    fun doFilter(searchQuery: String) {
        requireView().findViewById<TextView>(R.id.emptyLabel).hide()
        // A non-empty query filters the adapter's rows and hides the recent header. An empty query
        // brings the recent list back.
        if (searchQuery.isNotEmpty()) {
            searchAdapter?.filter?.filter(searchQuery)
            requireView().findViewById<LinearLayout>(R.id.recentView).hide()
        } else {
            requireView().findViewById<LinearLayout>(R.id.recentView).show()
            loadRecentItems()
        }
    }

    fun handleUI(message: Message) {
        // Only what == 1 is handled here, and it first dismisses the progress dialog. The 368 case
        // with arg1 3 removes the adapter's item, and the 563 case with arg1 4 refreshes the rows;
        // both reset currPosition to -1. Any other arg2 or what goes to the activity's
        // superHandleUI, while 368 or 563 with other arg1 values do nothing more.
        if(message.what == 1){
            ProgressDialogHandler.dismiss(activity,"-1")
            when (message.arg2) {
                368 -> {
                    if (message.arg1 == 3) {
                        searchAdapter?.removeAndNotify()
                        searchAdapter?.currPosition = -1
                    }
                }
                563 -> {
                    if (message.arg1 == 4) {
                        searchAdapter?.notifyDataSetChanged()
                        searchAdapter?.currPosition = -1
                    }
                }
                else -> {
                    parentActivity.superHandleUI(message)
                }
            }
        }else {
            parentActivity.superHandleUI(message)
        }
    }

    fun setServerData(text: String) {
        // Keep the current list when the server returned nothing but results are already shown
        if (Cache.searchMediaGalleryItems.isEmpty() && searchAdapter?.dataList!!.isNotEmpty())
            return
        dataList.clear()
        // Server results from the cache are combined with the rows the adapter currently shows.
        // The empty-view text is then set to name the searched text.
        dataList.addAll(KUtility.union(Cache.searchMediaGalleryItems as ArrayList<MediaGalleryItem>,searchAdapter?.dataList))
        requireView().findViewById<TextView>(R.id.offline_empty_text_view).text = String.format(getString(R.string.str_media_server_search_hint),text)
        buildList()
        requireView().findViewById<TextView>(R.id.emptyLabel).show()
        requireView().findViewById<LinearLayout>(R.id.recentView).hide()
    }

    companion object {
        const val TAG: String = "MediaGallerySearchFragment"

        @JvmStatic
        val instance = MediaGallerySearchFragment()
    }
}
