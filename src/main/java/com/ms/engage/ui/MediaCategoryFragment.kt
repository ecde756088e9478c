/*
 * Shows one media filter's category options as a flat list tagged with depth levels, and tracks
 * which category ids are selected. onActivityCreated reads the filter and project ids from the
 * arguments. It seeds the selection from the host activity's team map when projectId is set, or
 * from the global Cache map otherwise, then flattens the option tree into listData and calls
 * setListData to build or refresh the adapter. Item clicks reach categoryItemClick through the
 * adapter listener, and setSelectedFilterCache writes the selection back to the same map it was
 * read from. The host must be a MediaFilterActivity.
 */
package com.ms.engage.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.utils.KUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.widget.recycler.EmptyRecyclerView

class MediaCategoryFragment : Fragment() {
    private var adapter: MediaCategoryAdapter? = null

    /**
     * The cast fails when the fragment is detached or hosted by any other activity type.
     */
    private fun getParentActivity(): MediaFilterActivity {
        return activity as MediaFilterActivity
    }

    var listData = ArrayList<MediaCategoryModel>()
    var filterId: String? = null
    var filterName: String? = null
    var projectId: String? = null
    /**
     * The adapter receives this same list object, so edits made in categoryItemClick are visible
     * to it without copying.
     */
    private var selectedCategoryIds = ArrayList<String>()


    fun buildList() {

        // The adapter is null on the first build and after onDestroyView, so a new one is attached
        // to the current view; otherwise the existing adapter only re-reads listData.
        if (adapter == null) {
            adapter = MediaCategoryAdapter(requireContext(),
                listData,
                selectedCategoryIds,
                object : OnMediaItemClickListener {
                    override fun mediaItemClick(
                        position: Int,
                        model: MediaCategoryModel,
                        isChecked: Boolean
                    ) {
                        categoryItemClick(model, isChecked)
                    }
                })
            val list = requireView().findViewById<EmptyRecyclerView>(R.id.mediaCategoryList)
            list.setAdapter(adapter)
        } else {
            adapter!!.notifyDataSetChanged()
        }


    }

    /**
     * A true isChecked removes the id and a false one adds it; the contains checks keep the list
     * free of duplicates and make repeated calls no-ops.
     */
    fun categoryItemClick(model: MediaCategoryModel, isChecked: Boolean) {
        if (isChecked) {
            if (selectedCategoryIds.contains(model.categoryId)) {
                selectedCategoryIds.remove(model.categoryId)
            }
        } else {
            if (!selectedCategoryIds.contains(model.categoryId)) {
                selectedCategoryIds.add(model.categoryId)

            }

        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        filterId = requireArguments().getString("filterId")
        filterName = requireArguments().getString("filterName")
        projectId = requireArguments().getString("projectId")

        var tempList: ArrayList<String>? = null
        var filterModel: FilterCategoryModel? = null
        // A non-null projectId selects the team-scoped selection map and category list; otherwise
        // the global Cache ones are used.
        if (projectId != null) {
            tempList = getParentActivity().tempTeamFilterSelectedHashmap[filterId]
            filterModel =
                (Cache.teamFilterCategoryModelArrayList as ArrayList<FilterCategoryModel>).firstOrNull { model -> model.filterId == filterId }
        } else {
            tempList = Cache.selectedFilterHashMap[filterId] as ArrayList<String>?
            filterModel =
                (Cache.filterCategoryModelArrayList as ArrayList<FilterCategoryModel>).firstOrNull { model -> model.filterId == filterId }
        }



        // Prevents adding the list into itself, which would double every id when the stored map
        // entry is this fragment's own list object.
        if (tempList != null && tempList !== selectedCategoryIds) {
            selectedCategoryIds.addAll(tempList)
        }
        // Cleared so that running this again does not append the tree a second time.
        listData.clear()

        (filterModel?.optionList as ArrayList<MediaCategoryModel>?)?.forEach { categoryModel ->
            categoryModel.level = 0
            // Roots get level 0 and each is followed directly by what KUtility.addChild appends
            // for its optionList, starting at level 1.
            listData.add(categoryModel)
            KUtility.addChild(listData, categoryModel.optionList, 1)
        }



        val list = requireView().findViewById<EmptyRecyclerView>(R.id.mediaCategoryList)
        list.layoutManager = LinearLayoutManager(context)
        list.setPadding(0, UiUtility.dpToPx(context, 10.0f), 0, 0)
        requireView().findViewById<EmptyRecyclerView>(R.id.mediaCategoryList)
            .setEmptyView(
                requireView().findViewById<RelativeLayout>(R.id.emptyView)
            )
        requireView().findViewById<TextView>(R.id.emptyText)
            .let {
                it.text = String.format(
                    getString(R.string.str_format_no_available),
                    filterName
                )

            }

        // Passing true forces a build even when listData is empty, so the empty view still gets an
        // adapter.
        setListData(true)

    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.base_media_category_fragment, container, false)
    }

    /**
     * Stores the live selectedCategoryIds object under filterId, so later clicks also change the
     * stored entry; an empty selection removes the key instead, leaving the filter unset.
     */
    fun setSelectedFilterCache(){
        if(projectId!=null){
            if(selectedCategoryIds.size>0) {
                selectedCategoryIds.forEach { categoryId ->
                    getParentActivity().tempTeamFilterSelectedHashmap
                        .put(filterId!!, selectedCategoryIds)
                }
            }else{
                if(getParentActivity().tempTeamFilterSelectedHashmap.containsKey(filterId)) {
                    getParentActivity().tempTeamFilterSelectedHashmap.remove(filterId)
                }
            }
        }else {
            if(selectedCategoryIds.size>0) {
                selectedCategoryIds.forEach { categoryId ->
                    Cache.selectedFilterHashMap.put(filterId, selectedCategoryIds)
                }
            }else{
                if(Cache.selectedFilterHashMap.containsKey(filterId)){
                    Cache.selectedFilterHashMap.remove(filterId)
                }
            }
        }
    }

    fun setListData(fromReq: Boolean) {
        // The view check keeps buildList's requireView from failing before creation or after
        // destruction; an empty list is built only when fromReq is true.
        if (view != null && (listData.isNotEmpty() || fromReq)) {
            buildList()
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the adapter bound to the destroyed view so the next buildList attaches a fresh
        // one.
        adapter = null
    }

    companion object {
        const val TAG = "MediaCategoryFragment"

    }
}
