package com.ms.engage.ui.hashtag.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.model.HashtagModel

/**
 * Bottom sheet that lets a compose screen pick hashtags. The selection is the shared
 * Cache.selectedHashTagsForCompose map, keyed by tag id, so the opening screen reads it back
 * when the sheet is dismissed.
 */
class HashTagChooserFragment : BottomSheetDialogFragment() {

    @Suppress("UNCHECKED_CAST")
    val selectedHashTagsForCompose: MutableMap<String?, HashtagModel>
        get() = Cache.selectedHashTagsForCompose as MutableMap<String?, HashtagModel>

    private var rootView: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.hash_tag_chooser_layout, container, false)
        setData()
        return rootView
    }

    /** Rebuilds the tag list from the hashtag master cache, marking the tags already selected. */
    fun setData() {
        val view = rootView ?: return
        val list = view.findViewById<LinearLayout>(R.id.hashtag_chooser_list)
        list.removeAllViews()
        val inflater = LayoutInflater.from(view.context)
        for (value in Cache.masterOfHashTags.values) {
            val hashTag = value as? HashtagModel ?: continue
            val item = inflater.inflate(R.layout.hash_tag_chooser_item, list, false)
            val toggleLayout = item.findViewById<FrameLayout>(R.id.hashtag_chooser_toggle)
            item.findViewById<TextView>(R.id.hashtag_chooser_name).text = "#" + hashTag.name
            if (selectedHashTagsForCompose.containsKey(hashTag.id))
                toggleLayout.setBackgroundResource(R.drawable.hashtag_selected_bg)
            toggleLayout.setOnClickListener(HashTagSelectClickListener(this, toggleLayout, hashTag, view))
            list.addView(item)
        }
        updateHashCountView(view)
    }

    /** Shows how many tags are selected; hidden when none is. */
    fun updateHashCountView(tagView: View) {
        val countView = tagView.findViewById<TextView>(R.id.hashtag_chooser_count) ?: return
        val count = selectedHashTagsForCompose.size
        countView.visibility = if (count == 0) View.GONE else View.VISIBLE
        countView.text = count.toString()
    }

    companion object {
        @JvmStatic
        fun newInstance(): HashTagChooserFragment = HashTagChooserFragment()
    }
}
