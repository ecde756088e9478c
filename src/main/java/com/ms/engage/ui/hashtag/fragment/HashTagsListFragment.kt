/*
 * Builds the hashtag filter menu inside the HashTagFilter activity. Both lists get vertical
 * layouts and dividers, and three cards get listeners that clear the selection or open the FOLLOW
 * or SUPER category. The tag in Cache.selectedHashTag decides which card shows a check icon or a
 * label naming that tag, and the activity's notShowSelection flag suppresses every marker. Setup
 * runs in onActivityCreated, once the layout from onCreateView exists.
 */
package com.ms.engage.ui.hashtag.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.model.HashtagModel
import com.ms.engage.ui.hashtag.HashTagFilter
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.TextAwesome
import com.ms.engage.widget.recycler.SimpleDividerItemDecoration

class HashTagsListFragment : Fragment() {
    /**
     * Model of the selected tag, looked up in the cache; null when nothing is selected or the id
     * is absent.
     */
    private var fromTag: HashtagModel? = null

    /**
     * The cast throws if the fragment is hosted by another activity type or is detached.
     */
    internal fun getFilterActivity() = activity as HashTagFilter

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        view?.findViewById<RecyclerView>(R.id.categoryList)?.layoutManager = LinearLayoutManager(context)
        view?.findViewById<RecyclerView>(R.id.mostPopularList)?.layoutManager = LinearLayoutManager(context)
        view?.findViewById<RecyclerView>(R.id.categoryList)?.addItemDecoration(SimpleDividerItemDecoration(activity))
        view?.findViewById<RecyclerView>(R.id.mostPopularList)
            ?.addItemDecoration(SimpleDividerItemDecoration(activity))

        // Only a non-empty selection is looked up; a missing key leaves fromTag null.
        if (!Cache.selectedHashTag.isNullOrEmpty()) {
            fromTag = Cache.masterOfHashTags[Cache.selectedHashTag] as HashtagModel?
        }

        // The icon on the all-followed card marks the no-selection state, so it shows only when no
        // tag is selected and markers are allowed.
        if (!Cache.selectedHashTag.isNullOrEmpty()) {
            view?.findViewById<TextAwesome>(R.id.allHashTagFollowedByMeIcon)?.hide()
        } else if (!getFilterActivity().notShowSelection) {
            view?.findViewById<TextAwesome>(R.id.allHashTagFollowedByMeIcon)?.show()
        } else {
            view?.findViewById<TextAwesome>(R.id.allHashTagFollowedByMeIcon)?.hide()
        }

        view?.findViewById<CardView>(R.id.allHashTagFollowedByMe)?.setOnClickListener(ClearSelectionClickListener(this))

        view?.findViewById<CardView>(R.id.followByMe)?.setOnClickListener(FollowTagClickListener(this))
        // The followed tag label is shown only for a selected tag without a parent or with the "FOLLOW" parent
        if (!getFilterActivity().notShowSelection && fromTag != null && fromTag!!.parentId != null) {
            // Example: parentId "SUPER" hides this label, while "" or "FOLLOW" shows "#name"; a
            // null parentId reaches the outer else and hides it.
            if (fromTag!!.parentId!!.isNotEmpty() && !fromTag!!.parentId!!.equals("FOLLOW")) {
                view?.findViewById<TextView>(R.id.followByMeTag)?.hide()
            } else {
                view?.findViewById<TextView>(R.id.followByMeTag)?.text = "#" + fromTag!!.name
                view?.findViewById<TextView>(R.id.followByMeTag)?.show()
            }
        } else {
            view?.findViewById<TextView>(R.id.followByMeTag)?.hide()
        }

        view?.findViewById<CardView>(R.id.superHashTag)?.setOnClickListener(SuperTagClickListener(this))
        // A selected tag under SUPER shows its own name; the special ALL_SUPER_TAG selection shows
        // the all-hashtags string instead.
        if (!getFilterActivity().notShowSelection && fromTag != null && fromTag!!.parentId?.isNotEmpty() == true && fromTag!!.parentId!!.equals("SUPER")) {
            view?.findViewById<TextView>(R.id.superHashTagSelectedTag)?.text = "#" + fromTag!!.name
            view?.findViewById<TextView>(R.id.superHashTagSelectedTag)?.show()
        } else if (!getFilterActivity().notShowSelection && Cache.selectedHashTag == "ALL_SUPER_TAG") {
            view?.findViewById<TextView>(R.id.superHashTagSelectedTag)?.text =
                getString(R.string.str_all_hashtags)
            view?.findViewById<TextView>(R.id.superHashTagSelectedTag)?.show()
        } else {
            view?.findViewById<TextView>(R.id.superHashTagSelectedTag)?.hide()
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Inflated without attaching, because the fragment manager adds the returned view to the
        // container.
        return inflater.inflate(R.layout.hashtah_list, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        const val TAG = "HashTagsListFragment"
    }
} // End of Class
