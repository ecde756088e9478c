/*
 * Shows the options of one filter category, picked by the filterId argument, as a checkable list
 * and tracks the selected option ids. onActivityCreated reads the arguments and seeds
 * selectedCategoryList, from the host activity's temporary team map when projectId is set or from
 * the global Cache map otherwise. It then fills listData from the matching FilterCategoryModel and
 * builds the adapter. Taps reach categoryItemClick, which edits the same selectedCategoryList the
 * adapter reads. setSelectedFilterCache writes that list back to whichever map projectId selects.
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
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.SimpleDividerItemDecoration

class MediaOtherCategoriesFragment : Fragment() {

  var mediaOtherCategoriesAdapter: MediaOtherCategoriesAdapter? = null

  var filterId: String? = null
  var filterName: String? = null
  var projectId: String? = null
  var listData: ArrayList<MediaCategoryModel> = ArrayList()
  var selectedCategoryList = ArrayList<String>()

  /**
   * The cast throws if the host activity is not a MediaFilterActivity.
   */
  private val parentActivity: MediaFilterActivity
    get() = activity as MediaFilterActivity


  /**
   * The adapter is given the listData and selectedCategoryList instances themselves, so later
   * edits to them appear after notifyDataSetChanged without a new adapter.
   */
  fun buildList() {
    if (mediaOtherCategoriesAdapter == null) {
      mediaOtherCategoriesAdapter = MediaOtherCategoriesAdapter(context!!, listData, selectedCategoryList, object : OnMediaItemClickListener {
        override fun mediaItemClick(position: Int, model: MediaCategoryModel, isChecked: Boolean) {
          categoryItemClick(model, isChecked)
        }
      });
      requireView().findViewById<EmptyRecyclerView>(R.id.mediaCategoryList).adapter = mediaOtherCategoriesAdapter
    } else {
      mediaOtherCategoriesAdapter!!.notifyDataSetChanged()
    }
  }

  /**
   * isChecked is the pre-tap state, so true removes the id and false adds it. The contains checks
   * keep the list free of duplicates.
   */
  fun categoryItemClick(model: MediaCategoryModel, isChecked: Boolean) {
    if(isChecked){ //Checkbox was already selected
      if(selectedCategoryList.contains(model.categoryId))
        selectedCategoryList.remove(model.categoryId)
    }else{
      if(!selectedCategoryList.contains(model.categoryId))
        selectedCategoryList.add(model.categoryId)
    }
  }


  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    filterId = arguments!!.getString("filterId")
    filterName = arguments!!.getString("filterName")
    projectId = arguments!!.getString("projectId")
    // A non-null projectId selects the team sources for both the saved selection and the category
    // model.
    val list = if(projectId != null){
      parentActivity.tempTeamFilterSelectedHashmap[filterId]
    }else{
      Cache.selectedFilterHashMap[filterId] as ArrayList<String>?
    }
    val model = if(projectId != null){
      (Cache.teamFilterCategoryModelArrayList as ArrayList<FilterCategoryModel>).firstOrNull { it.filterId == filterId }
    }else{
      (Cache.filterCategoryModelArrayList as ArrayList<FilterCategoryModel>).firstOrNull { it.filterId == filterId }
    }
    if (list != null) {
      // Saved ids are merged into any ids already present, skipping duplicates.
      list.forEach { if (!selectedCategoryList.contains(it)) selectedCategoryList.add(it) }
    }

    // listData is cleared and refilled in place rather than replaced, because an existing adapter
    // holds this same instance.
    listData.clear()
    (model?.optionList as ArrayList<MediaCategoryModel>?)?.forEach { listData.add(it) }

    val recyclerView = requireView().findViewById<EmptyRecyclerView>(R.id.mediaCategoryList)
    recyclerView.layoutManager = LinearLayoutManager(context)
    recyclerView.addItemDecoration(
        SimpleDividerItemDecoration(context)
    )
    val emptyView = requireView().findViewById<RelativeLayout>(R.id.emptyView)
    recyclerView.setEmptyView(emptyView)
    requireView().findViewById<TextView>(R.id.emptyText).text = String.format(getString(R.string.str_format_no_available), filterName)
    // Passing true builds the adapter even when listData is empty, so the empty view with its
    // message is still shown.
    setListData(true)
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.base_media_category_fragment, container, false)
  }

  /**
   * The map stores the selectedCategoryList object itself, so later taps also change the stored
   * value. An empty selection removes the key instead of storing an empty list.
   */
  fun setSelectedFilterCache() {
    if(projectId != null){
      if (selectedCategoryList.size > 0) {
        selectedCategoryList.forEach { _ ->
          parentActivity.tempTeamFilterSelectedHashmap[filterId!!] = selectedCategoryList
        }
      } else {
        if (parentActivity.tempTeamFilterSelectedHashmap.containsKey(filterId)) {
          parentActivity.tempTeamFilterSelectedHashmap.remove(filterId)
        }
      }
    }else {
      if (selectedCategoryList.size > 0) {
        selectedCategoryList.forEach { _ ->
          Cache.selectedFilterHashMap[filterId] = selectedCategoryList
        }
      } else {
        if (Cache.selectedFilterHashMap.containsKey(filterId)) {
          Cache.selectedFilterHashMap.remove(filterId)
        }
      }
    }
  }

  /**
   * Nothing is built without a view. With fromReq false, an empty listData also skips the build.
   */
  fun setListData(fromReq: Boolean) {
    if (view != null && (listData.isNotEmpty() || fromReq)) {
      buildList()
    }
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // Dropping the adapter makes the next buildList create one and attach it to the newly created
    // RecyclerView.
    mediaOtherCategoriesAdapter = null
  }

  companion object {
    const val TAG = "MediaOtherCategoriesFragment"
  }
}
