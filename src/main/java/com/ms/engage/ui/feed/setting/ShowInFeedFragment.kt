package com.ms.engage.ui.feed.setting

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.Fragment
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.R

/**
 * The names the feed tabs show: primary and secondary, and the single tab's name when the feed
 * has one tab. The settings screen reads the fields and saves them when the user goes back, if
 * any name was edited.
 */
class ShowInFeedFragment : Fragment() {
    private var dirty = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.show_in_feed_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bind(view.findViewById(R.id.primaryRenameEdit), ConfigurationCache.primaryTabName)
        bind(view.findViewById(R.id.secondaryRenameEdit), ConfigurationCache.secondaryTabName)
        bind(view.findViewById(R.id.myFeedRenameEdit), ConfigurationCache.myFeedTabName)
        // The single tab's name applies only when the feed shows one tab.
        view.findViewById<View>(R.id.myFeedRenameLayout).visibility = if (isSingleTab()) View.VISIBLE else View.GONE
    }

    // The current name is filled in first, so only the user's edits mark the fragment dirty.
    private fun bind(edit: EditText, name: String?) {
        edit.setText(name ?: "")
        edit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                dirty = true
            }
        })
    }

    fun isDirty(): Boolean = dirty

    fun isSingleTab(): Boolean = ConfigurationCache.isSingleTab
}
