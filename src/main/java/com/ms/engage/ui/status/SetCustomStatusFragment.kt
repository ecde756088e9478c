/*
 * Lets the user compose a custom status inside a host activity that must be a CustomStatusScreen.
 * onCreateView inflates the layout, then onActivityCreated attaches an emoji popup to the emoji
 * field, hooks the clear and text callbacks of statusTxt, and fills the fields from the screen's
 * selected status; when editing, it then fills them again from Engage.customStatusModel, so those
 * values win. The Done button on the host is enabled or disabled as the emoji state changes. When
 * the host calls onDoneClick, the form values become one model that is sent through RequestUtility
 * and stored in three places.
 */
package com.ms.engage.ui.status

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.EngageUser
import com.ms.engage.Cache.MAColleaguesCache
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.model.ClearAfter
import com.ms.engage.model.CustomStatusModel
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.CustomClearEditText
import androidx.appcompat.widget.SwitchCompat
import android.widget.RelativeLayout
import android.widget.TextView
import com.vanniktech.emoji.EmojiEditText
import com.vanniktech.emoji.EmojiPopup

/**
 * Fragment hosted by [CustomStatusScreen] that lets the user compose a custom status —
 * name (text), emoji (picked via [EmojiPopup]), clear-after option and
 * Do-Not-Disturb toggle.
 *
 * On done, a [CustomStatusModel] is built from the selected values and passed to
 * [RequestUtility.setCustomStatusList].
 */
class SetCustomStatusFragment : Fragment(), CustomClearEditText.CustomTouchListener {

    /** Key into [Cache.clearAftersMaster] of the currently-selected clear-after option. */
    var selecClearAfter: Int = 4
    /**
     * Built in onActivityCreated; the click and focus listeners and handleClearTextView use it, so
     * none of them may run earlier.
     */
    private lateinit var emojiPopup: EmojiPopup
    /**
     * Set to true only by setEmoji and to false by resetEmoji; onEditTextChanged checks it so that
     * typing never replaces an emoji the user picked.
     */
    var isEmojiSet: Boolean = false

    /**
     * The cast throws if the fragment is attached to any other activity type.
     */
    private val statusScreen: CustomStatusScreen
        get() = activity as CustomStatusScreen

    // Views of set_custom_status, looked up by id.
    private val emojiEditTextView: EmojiEditText get() = requireView().findViewById(R.id.emojiEditTextView)
    private val statusTxt: CustomClearEditText get() = requireView().findViewById(R.id.statusTxt)
    private val clearAfter_txt_view: TextView get() = requireView().findViewById(R.id.clearAfter_txt_view)
    private val clearAfter_txt_layout: RelativeLayout get() = requireView().findViewById(R.id.clearAfter_txt_layout)
    /**
     * Each getter calls requireView on every access, so it throws when the fragment has no view.
     */
    private val dnd: SwitchCompat get() = requireView().findViewById(R.id.dnd)

    companion object {
        const val TAG = "SetCustomStatusFragment"

        var obj: SetCustomStatusFragment? = null

        // Each call makes a new fragment and overwrites obj, so obj holds only the most recent
        // instance.
        fun getInstance(): SetCustomStatusFragment {
             obj = SetCustomStatusFragment()
            return obj as SetCustomStatusFragment
        }
    }

    @SuppressLint("SetTextI18n")
    private fun showSmileEmoji() {
        // Inserts a fixed default emoji and enables Done but leaves isEmojiSet false, so later
        // typing applies the default again.
        emojiEditTextView.setText("\uD83D\uDE42")
        statusScreen.isEnableDone(true)
    }

    private fun setEmoji(emoji: String?) {
        statusScreen.isEnableDone(true)
        isEmojiSet = true
        emojiEditTextView.setText("")
        emojiEditTextView.setText(emoji)
    }

    @SuppressLint("SetTextI18n")
    private fun resetEmoji() {
        // Puts a string resource in the emoji field in place of an emoji and disables Done until
        // an emoji or text is supplied.
        emojiEditTextView.setText(R.string.fal_fa_smile)
        isEmojiSet = false
        statusScreen.isEnableDone(false)
    }

    /**
     * CustomClearEditText calls this when its text is cleared; only statusTxt resets the emoji.
     */
    override fun didClearText(v: View) {
        if (v.id == R.id.statusTxt) {
            resetEmoji()
        }
    }

    private fun handleClearTextView() {
        // Closes the popup and keyboard so that neither stays open over the dialog.
        emojiPopup.dismiss()
        Utility.hideKeyboard(activity)
        // Turns the option's position into a zero-based row to check; an entry with position 3
        // checks row 2. The !! throws if selecClearAfter is not a key in the map.
        val selectedPosition = (Cache.clearAftersMaster[selecClearAfter]!! as ClearAfter).position - 1

        val dialog = context?.let {
            AlertDialog.Builder(
                it,
                R.style.AppCompatAlertDialogStyle
            )
        }!!
        dialog.setTitle(R.string.str_clear_after)
        dialog.setIcon(0)
        // The checked row is right only if each option's position minus one equals its index in
        // Cache.clearAfters; the cast throws if the list is not an ArrayList.
        val list = (Cache.clearAfters as ArrayList<ClearAfter>).toTypedArray<ClearAfter>()
        val clearAfterAdapter = ClearAfterAdapter(
            statusScreen,
            list
        )
        dialog.setSingleChoiceItems(
            clearAfterAdapter,
            selectedPosition,
            ClearAfterClickListener(this, list)
        ).create().show()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Picking an emoji goes through setEmoji, and backspace in the popup restores the default
        // emoji instead of leaving the field empty.
        emojiPopup = EmojiPopup.Builder.fromRootView(view)
            .setOnEmojiClickListener { _, imageView ->
                setEmoji(imageView.unicode)
                Log.e("imageView.unicode", "" + imageView.unicode)
            }.setOnEmojiBackspaceClickListener {
                showSmileEmoji()
            }.build(emojiEditTextView)

        statusTxt.setListener(this)
        emojiEditTextView.setOnClickListener {
            if (!emojiPopup.isShowing) {
                emojiPopup.toggle()
            }
        }

        // Wraps any existing focus listener so that focus opens the popup and losing focus closes
        // it, and the old listener still runs.
        emojiEditTextView.onFocusChangeListener = ForceEmojisOnlyFocusChangeListener(emojiEditTextView.onFocusChangeListener,
            emojiPopup
        )
        // This default label stays only if neither branch below replaces it; selecClearAfter keeps
        // its initial value in that case.
        clearAfter_txt_view.text = getString(R.string.str_until_8_am_tomorrow)
        clearAfter_txt_layout.setOnClickListener {
            handleClearTextView()
        }
        if (statusScreen.selectedCustomStatus != null) {
            setEmoji(statusScreen.selectedCustomStatus!!.emoji)
            statusTxt.setText(statusScreen.selectedCustomStatus!!.name)
            selecClearAfter = statusScreen.selectedCustomStatus!!.clearAfter
            // Only emptiness is checked, so a clearAfter key that is missing from a non-empty map
            // makes the !! throw.
            if (Cache.clearAftersMaster.isNotEmpty()) clearAfter_txt_view.text =
                (Cache.clearAftersMaster.get(
                    statusScreen.selectedCustomStatus!!.clearAfter
                )!! as ClearAfter).name
            dnd.isChecked = statusScreen.selectedCustomStatus!!.isDND
        } else {
            resetEmoji()
            statusTxt.setText("")
        }
        // Runs after the branch above, so when editing, the global model's values overwrite those
        // from selectedCustomStatus.
        if (statusScreen.isEditStatus) {

            // check notNUll
            if (Engage.customStatusModel != null) {
                statusTxt.setText(Engage.customStatusModel!!.name)
                setEmoji(Engage.customStatusModel!!.emoji)
                dnd.isChecked = Engage.customStatusModel!!.isDND
                selecClearAfter = Engage.customStatusModel!!.clearAfter
                if (Cache.clearAftersMaster
                        .isNotEmpty()
                )
                    clearAfter_txt_view.text =
                        (Cache.clearAftersMaster[Engage.customStatusModel!!.clearAfter]!! as ClearAfter).name
            }
        }
    }


    @SuppressLint("NewApi")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View?
    {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.set_custom_status, container, false)
    }

    /**
     * Saves the explicitly what user is selecting
     */
    fun onDoneClick() {

        val changedStatusStr = statusTxt!!.text.toString()
        val changedEmojiStr = emojiEditTextView!!.text.toString()
        val changedDnd = dnd.isChecked
        val changedSelectedClearAfter = selecClearAfter
        // Only the name, emoji text, DND flag and clear-after key come from the form; the other
        // arguments are fixed.
        val customStatus = CustomStatusModel("", changedStatusStr, changedEmojiStr, changedDnd, changedSelectedClearAfter, "", false)
        RequestUtility.setCustomStatusList(
            statusScreen,
            customStatus
        )
        // The same model instance is stored on the current user, on their colleague entry and
        // globally, so all three share one object.
        Engage.myUser.customStatusModel = customStatus
        val myUser: EngageUser? = MAColleaguesCache.getColleague(Engage.felixId)
        // If no colleague is cached for this id, only the other two copies are updated.
        if (myUser != null) {
            myUser.customStatusModel = customStatus
        }
        Engage.customStatusModel = customStatus
    }

    class ForceEmojisOnlyFocusChangeListener : View.OnFocusChangeListener {

        val onFocusChangeListener: View.OnFocusChangeListener?

        private val emojiPopup: EmojiPopup

        /**
         * Sets the wrapped [OnFocusChangeListener] to be called within [.onFocusChange].
         * Will be called _after_ the [EmojiPopup] is toggled.
         *
         * @param onFocusChangeListener The wrapped listener to call if focus changes.
         */

        constructor(onFocusChangeListener: View.OnFocusChangeListener?, emojiPopup: EmojiPopup) {
            this.onFocusChangeListener = onFocusChangeListener
            this.emojiPopup = emojiPopup
        }

        /**
         * toggle is called only when the popup is hidden, because toggling a shown popup would
         * close it; the wrapped listener runs after the popup state changes.
         */
        override fun onFocusChange(view: View, hasFocus: Boolean) {
            if (hasFocus) {
                if (!emojiPopup.isShowing) {
                    emojiPopup.toggle()
                }
            } else {
                emojiPopup.dismiss()
            }
            if (onFocusChangeListener != null) {
                onFocusChangeListener.onFocusChange(view, hasFocus)
            }
        }
    }

    override fun onEditTextChanged(text: String?) {
        // Text typed without a picked emoji brings in the default emoji, and empty text does
        // nothing here; clearing the text is handled in didClearText.
        if (!text.isNullOrEmpty() && !isEmojiSet) {
            showSmileEmoji()
        }
    }
}
