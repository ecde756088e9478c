/*
 * Shows the details of one office location, identified by the "locationID" intent extra. init
 * renders the entry already in Cache.officeLocationMaster, or shows a progress bar and calls
 * sendRequest when there is none. isServerVersion13_1 picks both the request and the renderer:
 * populateDetailsWithSections for sectioned data, populateDetails for a flat list. Server replies
 * reach cacheModified, which posts a what=1 Message to mHandler, and handleUI then rebuilds the
 * views from the cache or shows an error and closes. Taps on user rows, location links, the people
 * button and the more-options popup open other screens, and startActivity is overridden to route
 * link intents.
 */
package com.ms.engage.ui

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.drawable.Animatable
import android.net.Uri
import android.os.Bundle
import android.os.Message
import android.provider.Browser
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.controller.ControllerListener
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.image.ImageInfo
import com.facebook.imagepipeline.request.ImageRequest
import com.ms.engage.Cache.Cache
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.model.LocationExtraInfoModel
import com.ms.engage.model.LocationWithSection
import com.ms.engage.model.OfficeLocationModel
import com.ms.engage.model.OfficeLocationModelLite
import com.ms.engage.reactactivity.RoosterReactActivity
import com.ms.engage.utils.Constants
import com.ms.engage.utils.KUtility
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.LinkifyWithMangoApps
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.MAToolBar

import java.lang.ref.WeakReference

import kotlinx.android.synthetic.main.location_addtional_item_details.view.*
import kotlinx.android.synthetic.main.location_details_screen.*
import kotlinx.android.synthetic.main.location_user_item.view.*

import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction

class LocationDetailsScreen : EngageBaseActivity(), SwipeRefreshLayout.OnRefreshListener {
    /**
     * Created in init only when the intent has extras. Both populate methods dereference it with
     * !!, so they must run after init.
     */
    private var toolbar: MAToolBar? = null
    /**
     * Kept so MoreOptionsItemClickListener can dismiss the popup after an item is chosen.
     */
    private var moreOptionsPopup: PopupWindow? = null
    /**
     * Read once in onCreate before init. It decides which request sendRequest sends and which
     * renderer init and handleUI use.
     */
    private var isServerVersion13_1 = false
    /**
     * Weak reference to this activity. It is passed everywhere as the context and as the click and
     * refresh listener.
     */
    private var activityRef = WeakReference(this)
    /**
     * Filled from the "locationID" extra. It is the key into Cache.officeLocationMaster and
     * officeLocationMasterLite, and it is sent with every details request.
     */
    private var locationId = ""
    private var locationName = ""
    /**
     * Left padding for user rows. It starts as the raw number 15, and init replaces it with 15dp
     * in pixels, e.g. 45 px on a 3x-density screen.
     */
    private var paddingPx = 15
    /**
     * Reads and replaces activityRef. Setting it changes the context and listener that all later
     * calls use.
     */
    var instance: WeakReference<LocationDetailsScreen>
        get() = activityRef
        set(instance) {
            activityRef = instance
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before init, because init touches synthetic views such as
        // mRefresh and pplAtLocation.
        setContentView(R.layout.location_details_screen)
        this.isServerVersion13_1 = Utility.isServerVersion13_1(this.baseContext)
        init()
    }

    private fun handleBack() {
        // Sets the inherited flag that is also raised before every startActivity in this class,
        // then closes the screen.
        isActivityPerformed = true
        finish()
    }

    /**
     * Rebuilds the flat details area from detailsList. Each entry is handled by its type: an image
     * becomes the header picture, key "name" becomes the toolbar title, UT becomes a label plus
     * user rows, and OLT becomes an underlined link to another location. Any other entry becomes a
     * label with a linkified value.
     */
    @SuppressLint("InflateParams", "SetTextI18n")
    private fun populateDetails(officeLocationModel: OfficeLocationModel?) {
        // Clears the rows and the toolbar actions first, because handleUI calls this again after
        // each refresh and would otherwise stack duplicates.
        additional.removeAllViews()
        toolbar!!.removeAllActionViews()
        // Re-adds the more-action button. The image_action_btn branch of onClick expects the tag
        // R.drawable.more_action.
        toolbar!!.setTextAwesomeButtonAction(R.drawable.more_action, R.string.far_fa_ellipsis_v, activityRef.get())
        // A null model or null list returns here. This leaves an empty details area with only the
        // toolbar button.
        officeLocationModel?.detailsList ?: return
        for (extraInfo in officeLocationModel.detailsList as ArrayList<LocationExtraInfoModel>) {
            // Each image entry replaces the header controller, so when there are several image
            // entries the last one is shown.
            if (extraInfo.type.equals("image", ignoreCase = true)) {
                loadImageInto(locationImg, "${extraInfo.value}")
                locationImg.visibility = View.VISIBLE
            } else {
                // The "name" entry is used only for the title and never becomes a row, whatever
                // its type; image entries are checked first.
                if (extraInfo.key.equals("name", ignoreCase = true)) {
                    toolbar?.setActivityName("${extraInfo.value}", activityRef.get(), true)
                    continue
                }
                if (extraInfo.type.equals("UT", ignoreCase = true)) {
                    val userList = extraInfo.value
                    // UT entries that are not arrays, or whose list is empty, are skipped
                    // entirely, so no orphan label is added.
                    if (!extraInfo.isArray || userList !is ArrayList<*> || userList.isEmpty()) continue
                    val inflate = LayoutInflater.from(activityRef.get())
                            .inflate(R.layout.location_addtional_item_details, null)
                    inflate.label.text = "${extraInfo.label}:"
                    // The value text is hidden because the users are listed as separate rows below
                    // the label.
                    inflate.value.visibility = View.GONE
                    additional.addView(inflate)
                    if (extraInfo.value is ArrayList<*>) {
                        for (details in extraInfo.value as ArrayList<HashMap<String, Any>>) {
                            val userItem = LayoutInflater.from(activityRef.get()).inflate(R.layout.location_user_item, null)
                            // An id of "-1" gives a plain black name with no tag, so onClick
                            // ignores taps on it. For example, {id:"42", name:"Ann"} is underlined
                            // and tagged "42". A map with no id gives the string "null", which is
                            // not "-1", so that row is tagged "null".
                            if ("${details["id"]}" != "-1") {
                                userItem.userName.text = KUtility.fromHtml(StringBuilder("<u>").append("${details["name"]}").append("</u>").toString())
                                userItem.tag = "${details["id"]}"
                            } else {
                                userItem.userName.text = "${details["name"]}"
                                userItem.userName.setTextColor(ContextCompat.getColor(this, R.color.black))
                            }
                            val thumbnail = details["thumbnail"]
                            // A missing or default thumbnail clears the image and shows a
                            // placeholder made from the user's name instead.
                            if (thumbnail != null && !Utility.isDefaultPhoto(thumbnail.toString())) {
                                userItem.userImg.setImageURI(thumbnail.toString())
                            } else {
                                userItem.userImg.setImageURI("")
                                userItem.userImg.hierarchy.setPlaceholderImage(Cache.getDefaultDrawableFromMessageSenderName(this, "${details["name"]}"))
                            }
                            // Taps on a user row go to this activity's onClick, which reads the
                            // tag set above.
                            userItem.setOnClickListener(activityRef.get())
                            userItem.setPadding(paddingPx, 0, 0, 0)
                            additional.addView(userItem)
                        }
                    }
                } else if (extraInfo.type.equals("OLT", ignoreCase = true)) {
                    val teamLinkValue = "${extraInfo.value}"
                    if (!TextUtils.isEmpty(teamLinkValue)) {
                        val inflate = LayoutInflater.from(activityRef.get())
                                .inflate(R.layout.location_addtional_item_details, null)
                        inflate.label.text = "${extraInfo.label}:"
                        inflate.value.text = KUtility.fromHtml("<u>$teamLinkValue</u>")
                        inflate.value.setTextColor(ContextCompat.getColor(this, R.color.theme_color))
                        // The plain tag holds the location id and R.id.sendIm holds the label. The
                        // R.id.value branch of onClick sends these as "locationID" and "name".
                        inflate.value.tag = officeLocationModel.id
                        inflate.value.setTag(R.id.value, teamLinkValue)
                        inflate.value.setTag(R.id.sendIm, extraInfo.label)
                        // Only OLT values get a click listener. Other rows reuse the same view id
                        // but never reach the R.id.value branch.
                        inflate.value.setOnClickListener(activityRef.get())
                        additional.addView(inflate)
                    }
                } else {
                    // Array values are only shown through the UT branch. Here they are dropped.
                    if (extraInfo.isArray) continue
                    // Entries with empty text produce no row.
                    if ("${extraInfo.value}".isEmpty() && "${extraInfo.value}" == "") continue
                    // Only entries whose visibility is both or detail are shown on this screen.
                    // Other visibility values are left out.
                    if (extraInfo.visibilityInfo.equals(Constants.LOCATION_VISIBLITY_BOTH, true) || extraInfo.visibilityInfo.equals(Constants.LOCATION_VISIBLITY_DETAIL, true)) {
                        val inflate = LayoutInflater.from(activityRef.get())
                                .inflate(R.layout.location_addtional_item_details, null)
                        inflate.label.text = "${extraInfo.label}:"
                        // LinkMovementMethod makes the linkified spans respond to taps. Each tap
                        // arrives at the overridden startActivity as an ACTION_VIEW intent.
                        inflate.value.movementMethod = LinkMovementMethod.getInstance()
                        inflate.value.linksClickable = true
                        inflate.value.text = Utility.linkifyHtml("${extraInfo.value}", Linkify.ALL)
                        additional.addView(inflate)
                    }
                }
            }
        }
    }

    /**
     * Sectioned version of populateDetails with the same per-entry rules. For each section it adds
     * a header view and then renders that section's subFileds, giving rows a white label
     * background and a visible divider. The model is dereferenced with !!, so it requires a
     * non-null model.
     */
    @SuppressLint("InflateParams", "SetTextI18n")
    private fun populateDetailsWithSections(officeLocationModel: OfficeLocationModel?) {
        additional.removeAllViews()
        toolbar!!.removeAllActionViews()
        toolbar!!.setTextAwesomeButtonAction(R.drawable.more_action, R.string.far_fa_ellipsis_v, activityRef.get())

        for (fileds in officeLocationModel!!.detailsListWithSection as ArrayList<LocationWithSection>) {
            // A section header is added even if every field in it is later skipped.
            val inflateSection = LayoutInflater.from(activityRef.get()).inflate(R.layout.location_section_view, null)
            inflateSection.findViewById<TextView>(R.id.label).text = fileds.label
            additional.addView(inflateSection)

            for (extraInfo in fileds.subFileds as ArrayList<LocationExtraInfoModel>) {
                if (extraInfo.type.equals("image", ignoreCase = true)) {
                    loadImageInto(locationImg, "${extraInfo.value}")
                    locationImg.visibility = View.VISIBLE
                } else {
                    // As in the flat renderer, the "name" entry only sets the title.
                    if (extraInfo.key.equals("name", ignoreCase = true)) {
                        toolbar?.setActivityName("${extraInfo.value}", activityRef.get(), true)
                        continue
                    }
                    if (extraInfo.type.equals("UT", ignoreCase = true)) {
                        val userList = extraInfo.value
                        if (!extraInfo.isArray || userList !is ArrayList<*> || userList.isEmpty()) continue
                        val inflate = LayoutInflater.from(activityRef.get())
                                .inflate(R.layout.location_addtional_item_details, null)
                        inflate.label.text = "${extraInfo.label}:"
                        inflate.value.visibility = View.GONE
                        // The white label background and the visible divider separate rows inside
                        // a section. The flat layout does not use them.
                        inflate.label.setBackgroundColor(resources.getColor(R.color.white))
                        inflate.divider.visibility = View.VISIBLE
                        additional.addView(inflate)
                        if (extraInfo.value is ArrayList<*>) {
                            for (details in extraInfo.value as ArrayList<HashMap<String, Any>>) {
                                val userItem = LayoutInflater.from(activityRef.get()).inflate(R.layout.location_user_item, null)
                                // An id of "-1" means an unlinked, untagged name. Any other id
                                // tags the row for onClick.
                                if ("${details["id"]}" != "-1") {
                                    userItem.userName.text = KUtility.fromHtml(StringBuilder("<u>").append("${details["name"]}").append("</u>").toString())
                                    userItem.tag = "${details["id"]}"
                                } else {
                                    userItem.userName.text = "${details["name"]}"
                                    userItem.userName.setTextColor(ContextCompat.getColor(this, R.color.black))
                                }
                                val thumbnail = details["thumbnail"]
                                if (thumbnail != null && !Utility.isDefaultPhoto(thumbnail.toString())) {
                                    userItem.userImg.setImageURI(thumbnail.toString())
                                } else {
                                    userItem.userImg.setImageURI("")
                                    userItem.userImg.hierarchy.setPlaceholderImage(Cache.getDefaultDrawableFromMessageSenderName(this, "${details["name"]}"))
                                }
                                userItem.setOnClickListener(activityRef.get())
                                userItem.setPadding(paddingPx, 0, 0, 0)
                                additional.addView(userItem)
                            }
                        }
                    } else if (extraInfo.type.equals("OLT", ignoreCase = true)) {
                        val teamLinkValue = "${extraInfo.value}"
                        if (!TextUtils.isEmpty(teamLinkValue)) {
                            val inflate = LayoutInflater.from(activityRef.get())
                                    .inflate(R.layout.location_addtional_item_details, null)
                            inflate.label.text = "${extraInfo.label}:"
                            inflate.label.setBackgroundColor(resources.getColor(R.color.white))
                            inflate.divider.visibility = View.VISIBLE
                            inflate.value.text = KUtility.fromHtml("<u>$teamLinkValue</u>")
                            inflate.value.setTextColor(ContextCompat.getColor(this, R.color.theme_color))
                            // Uses the same tag contract as the flat renderer: location id, link
                            // text and label, which the R.id.value branch of onClick reads.
                            inflate.value.tag = officeLocationModel.id
                            inflate.value.setTag(R.id.value, teamLinkValue)
                            inflate.value.setTag(R.id.sendIm, extraInfo.label)
                            inflate.value.setOnClickListener(activityRef.get())
                            additional.addView(inflate)
                        }
                    } else {
                        if (extraInfo.isArray) continue
                        // Empty values and values that are not shown in the detail view are
                        // dropped, as in populateDetails.
                        if ("${extraInfo.value}".isEmpty() && "${extraInfo.value}" == "") continue
                        if (extraInfo.visibilityInfo.equals(Constants.LOCATION_VISIBLITY_BOTH, true) || extraInfo.visibilityInfo.equals(Constants.LOCATION_VISIBLITY_DETAIL, true)) {
                            val inflate = LayoutInflater.from(activityRef.get())
                                    .inflate(R.layout.location_addtional_item_details, null)
                            inflate.label.text = "${extraInfo.label}:"
                            inflate.label.setBackgroundColor(resources.getColor(R.color.white))
                            inflate.divider.visibility = View.VISIBLE
                            inflate.value.movementMethod = LinkMovementMethod.getInstance()
                            inflate.value.linksClickable = true
                            inflate.value.text = Utility.linkifyHtml("${extraInfo.value}", Linkify.ALL)
                            additional.addView(inflate)
                        }
                    }
                }
            }
        }
    }

    /**
     * Both requests carry locationId. Their replies come back through cacheModified, which handles
     * request types 460 and 501.
     */
    private fun sendRequest() {
        if (isServerVersion13_1) {
            RequestUtility.getOfficeLocationDetailsWithSection(this.activityRef.get(), locationId)

        } else {
            RequestUtility.getOfficeLocationDetails(this.activityRef.get(), locationId)
        }
    }

    /**
     * Runs messages posted by cacheModified. In a what=1 message, arg1 is the request type and
     * arg2 is 4 for an error or 3 for success. For example, (1, 460, 4, "text") shows "text" as a
     * toast and closes the screen.
     */
    override fun handleUI(message: Message) {
        if (message.what == 1) {
            val currentTNumber = message.arg1
            when (currentTNumber) {
                460, 501 -> {
                    val errorResponse = message.arg2
                    if (errorResponse == 4) {
                        MAToast.makeText(activityRef.get(), message.obj as String, Toast.LENGTH_LONG)
                        handleBack()
                    } else {
                        // On success the details are re-read from the cache, not from message.obj.
                        // The obj is only checked for null.
                        progressBar.visibility = View.GONE
                        detail_layout.visibility = View.VISIBLE
                        if (message.obj != null) {
                            val locationModel = Cache.officeLocationMaster[locationId] as OfficeLocationModel?
                            if (isServerVersion13_1) {
                                populateDetailsWithSections(locationModel)
                            } else {
                                populateDetails(locationModel)
                            }
                        }
                    }
                    // Stops the pull-to-refresh spinner after both success and error.
                    mRefresh.isRefreshing = false
                }
            }
        } else {
            // Any other what value goes to the base class.
            super.handleUI(message)
        }
    }

    fun init() {
        // This converts 15dp to pixels, and it must run before any populate call uses paddingPx.
        paddingPx = UiUtility.dpToPx(activityRef.get(), 15f)
        UiUtility.setSwipeRefreshLayoutColor(mRefresh, activityRef.get())
        pplAtLocation.setOnClickListener(activityRef.get())
        // Registers this activity as the pull-to-refresh listener, so onRefresh calls sendRequest.
        mRefresh.setOnRefreshListener(activityRef.get())
        if (intent.extras != null) {
            locationName = getString(R.string.str_locations)
            toolbar = MAToolBar(activityRef.get() as AppCompatActivity, findViewById<Toolbar>(R.id.toolbar))
            // The "name" extra overwrites the default title. It is shown only until a "name"
            // detail entry sets the real title.
            locationName = intent.extras!!.getString("name", null)
            if (intent.extras!!.containsKey("locationID")) {
                locationId = intent.extras!!.getString("locationID", null)
                // The cache check looks at detailsList in both server modes.
                val locationModel = Cache.officeLocationMaster[locationId] as OfficeLocationModel?
                if (locationModel != null && !locationModel.detailsList.isEmpty()) {
                    if (isServerVersion13_1) {
                        populateDetailsWithSections(locationModel)
                    } else {
                        populateDetails(locationModel)
                    }
                    // A force-refresh flag keeps the cached view on screen, shows the spinner and
                    // refetches. The flag is cleared so that the next open uses the cache alone.
                    if (locationModel.isForceRefresh) {
                        mRefresh.isRefreshing = true
                        sendRequest()
                        locationModel.isForceRefresh = false
                    }
                } else {
                    // With nothing cached, the progress bar stays until handleUI shows
                    // detail_layout.
                    progressBar.visibility = View.VISIBLE
                    detail_layout.visibility = View.GONE
                    sendRequest()
                    toolbar!!.setActivityName(locationName, activityRef.get(), true)
                }
            } else {
                // Without a locationID there is nothing to show, so the screen closes.
                handleBack()
            }
        }
    }

    /**
     * Dispatches taps by view id. A null view and unknown ids are passed to the base class.
     */
    override fun onClick(v: View?) {
        if (v == null) {
            super.onClick(v)
            return
        }
        when (v.id) {
            R.id.userItem -> {
                val tag = v.tag
                if (tag != null) {
                    tag as String
                    // The signed-in user's own id opens SelfProfileView. Any other id opens
                    // ColleagueProfileView.
                    intent = if (tag == Engage.felixId) {
                        Intent(activityRef.get(), SelfProfileView::class.java)
                    } else {
                        Intent(activityRef.get(), ColleagueProfileView::class.java)
                    }
                    intent.putExtra("felixId", tag)
                    intent.putExtra("following", "")
                    intent.putExtra("FROM_LINK", true)
                    intent.putExtra("currentTabNumber", 1)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    isActivityPerformed = true
                    startActivity(intent)
                }
            }
            R.id.pplAtLocation -> openLocationPeople()
            // Location link rows. The tag is the location id and R.id.sendIm is the label. For
            // example, label "Region" on location "17" opens AssociateLocationView with locationID
            // "17", and both name and dimension_name set to "Region".
            R.id.value -> {
                val teamID = v.tag
                if (teamID != null) {
                    val intent = Intent(activityRef.get(), AssociateLocationView::class.java)
                    val teamLinkValue = v.tag.toString()
                    val headerValue = v.getTag(R.id.sendIm).toString()
                    intent.putExtra("locationID", teamLinkValue)
                    intent.putExtra("name", headerValue)
                    intent.putExtra("dimension_name", headerValue)
                    isActivityPerformed = true
                    startActivity(intent)
                }
            }
            // The more-action button builds its menu from the cached model. Holidays appear only
            // if holidaysAvailable, people always appear, and the group option appears only for a
            // non-empty locationGroup. For example, holidays true and group "" give [holidays,
            // people]. With no cached model the list is empty.
            R.id.image_action_btn -> {

                val tag = v.tag
                if (tag != null) {
                    val tagInt = tag as Int
                    when (tagInt) {
                        R.drawable.more_action -> {
                            val list = ArrayList<Int>()
                            val locationModel = Cache.officeLocationMaster[locationId] as OfficeLocationModel?
                            if (locationModel != null) {
                                if (locationModel.holidaysAvailable) {
                                    list.add(R.string.str_view_holidays)
                                }
                                list.add(R.string.str_view_ppl_at_location)
                                // locationGroup must be non-null here because of the !!.
                                if (locationModel.locationGroup!!.isNotEmpty()) {
                                    list.add(R.string.str_go_to_location_grp)
                                }
                            }
                            moreOptionsPopup = UiUtility.showMoreOptionsAsPopup(list.toIntArray(), activityRef.get(), MoreOptionsItemClickListener(), getString(R.string.team_chat_desc), false)
                            // Anchors the popup to the top-end of the window. It is offset by the
                            // arrow padding horizontally, and by half the header height plus the
                            // arrow padding vertically.
                            moreOptionsPopup!!.showAtLocation(findViewById<View>(R.id.image_action_btn), Gravity.TOP or Gravity.END, resources.getDimension(R.dimen.arrow_padding).toInt(),
                                    (resources.getDimension(R.dimen.headerbar_height) / 2).toInt() + resources.getDimension(R.dimen.arrow_padding).toInt())
                        }
                    }
                }
            }
            else -> super.onClick(v)
        }
    }

    /**
     * Makes sure officeLocationMasterLite has an entry for this id, built from locationId and
     * locationName. It then opens ColleaguesListView with a one-element locationList.
     */
    private fun openLocationPeople() {
        val intent = Intent(activityRef.get(), ColleaguesListView::class.java)
        val locationList = arrayListOf<String>()
        locationList.add(locationId)
        if (Cache.officeLocationMasterLite[locationId] == null) {
            Cache.officeLocationMasterLite[locationId] = (OfficeLocationModelLite(locationId, locationName))
        }
        intent.putExtra("toHeaderEveryone", true)
        intent.putExtra("locationList", locationList)
        isActivityPerformed = true
        startActivity(intent)
    }

    /**
     * Maps the tapped item's tag, a string resource id, to an action. After any item in
     * more_option_list it dismisses moreOptionsPopup.
     */
    private inner class MoreOptionsItemClickListener : AdapterView.OnItemClickListener {
        override fun onItemClick(parent: AdapterView<*>, v: View, position: Int, id: Long) {
            when (parent.id) {
                R.id.more_option_list -> {
                    val strResId = v.tag as Int
                    when (strResId) {
                        R.string.str_view_holidays -> {
                            // Holidays are shown by RoosterReactActivity in its "locationcalendar"
                            // mode for this location id.
                            val barousIntent = Intent(activityRef.get(), RoosterReactActivity::class.java)
                            barousIntent.putExtra("screenType", "locationcalendar")
                            barousIntent.putExtra("location_id", locationId)
                            startActivity(barousIntent)
                        }
                        R.string.str_view_ppl_at_location -> openLocationPeople()
                        R.string.str_go_to_location_grp -> {
                            val locationModel = Cache.officeLocationMaster[locationId] as OfficeLocationModel?
                            if (locationModel != null) {
                                // The location group is treated as a URI and trimmed of spaces and
                                // control characters at both ends. It is then passed to
                                // LinkifyWithMangoApps.
                                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(locationModel.locationGroup!!.trim { it <= ' ' }))
                                LinkifyWithMangoApps(activityRef.get(), intent).handleLinkifyText()
                            }
                        }
                    }
                    moreOptionsPopup!!.dismiss()
                }
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // The toolbar home button goes back the same way as handleBack.
        return if (id == android.R.id.home) {
            handleBack()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onRefresh() {
        // The spinner started by the swipe is stopped in handleUI once the reply arrives.
        sendRequest()
    }

    /**
     * Routes every activity launch from this screen. Link taps from URLSpan carry
     * Browser.EXTRA_APPLICATION_ID set to this package, and those ACTION_VIEW intents are first
     * offered to LinkifyWithMangoApps. Intents it does not handle start normally. If no app can
     * take one, a non-empty data URL opens in BaseWebView; otherwise a toast is shown.
     */
    override fun startActivity(`in`: Intent) {
        var handled = false
        if (TextUtils.equals(`in`.action, Intent.ACTION_VIEW)) {
            val extraUrl = `in`.getStringExtra(Browser.EXTRA_APPLICATION_ID)
            if (TextUtils.equals(applicationContext.packageName, extraUrl)) {
                val dataUri = `in`.data
                val url = dataUri?.toString()?.trim { it <= ' ' }
                        ?: ""

                // URLs containing "/maps/search/" skip the in-app handling and go to the system.
                if (!url.contains("/maps/search/")) {
                    val linkWithMangoApps = LinkifyWithMangoApps(activityRef.get(), `in`)
                    handled = linkWithMangoApps.handleLinkifyText()
                }
            }
        }
        if (!handled) {
            try {
                isActivityPerformed = true
                super.startActivity(`in`)
            } catch (e: ActivityNotFoundException) {
                // The data URI is trimmed the same way as above. An empty or missing URI ends in
                // the toast.
                val dataUri = `in`.data
                var dataUrl: String? = null
                if (dataUri != null) {
                    dataUrl = dataUri.toString().trim { it <= ' ' }
                }
                if (dataUrl != null && !dataUrl.isEmpty()) {
                    val webViewIntent = Intent(activityRef.get(), BaseWebView::class.java)
                    webViewIntent.putExtra("url", dataUrl)
                    webViewIntent.putExtra("headertitle", "")
                    webViewIntent.putExtra("showHeaderBar", true)
                    webViewIntent.putExtra("fromFallBack", true)
                    isActivityPerformed = true
                    // The web-view intent has no action, so this re-entry into the override goes
                    // straight to super.startActivity.
                    activityRef.get()!!.startActivity(webViewIntent)
                } else {
                    MAToast.makeText(activityRef.get(), getString(R.string.url_app_not_available), Toast.LENGTH_SHORT)
                }
            }
        }
    }

    /**
     * An empty URL is ignored and leaves any earlier image in place. Intermediate and final images
     * both resize the view, so a progressive image keeps the right shape. setOldController lets
     * Fresco reuse the view's current controller.
     */
    private fun loadImageInto(imageView: SimpleDraweeView, url: String) {
        if (url.isNotEmpty()) {
            val controllerListener: ControllerListener<ImageInfo> = object : BaseControllerListener<ImageInfo>() {
                override fun onFinalImageSet(id: String?, imageInfo: ImageInfo?, anim: Animatable?) {
                    updateViewSize(imageView, imageInfo)
                }

                override fun onIntermediateImageSet(id: String?, imageInfo: ImageInfo?) {
                    super.onIntermediateImageSet(id, imageInfo)
                    updateViewSize(imageView, imageInfo)
                }
            }

            val controller = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(ImageRequest.fromUri(url))
                    .setOldController(imageView.controller)
                    .setAutoPlayAnimations(true)
                    .setControllerListener(controllerListener)
                    .build()

            if (controller != null) {
                imageView.controller = controller
            }
        }
    }

    /**
     * Sets the view's aspect ratio from the decoded image and wraps its height, so the height
     * follows the width. For example, a 1200x600 image gives 2.0, and a 1080 px wide view becomes
     * 540 px tall. Null info leaves the view unchanged.
     */
    internal fun updateViewSize(drawView: SimpleDraweeView, imageInfo: ImageInfo?) {
        if (imageInfo == null) {
            return
        }
        val aspectRatio = imageInfo.width.toFloat() / imageInfo.height
        drawView.aspectRatio = aspectRatio
        drawView.layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT
    }

    override fun cacheModified(transaction: MTransaction): MResponse {
        // Clears the global in-progress flag before anything else, including the base class's
        // handling.
        Cache.requestInProgress = false
        val response = super.cacheModified(transaction)
        val currentTNumber = transaction.requestType
        // Replies already handled by the base class are not posted to the UI.
        if (response.isHandled) {
            return response
        } else {
            if (response.isError) {
                when (currentTNumber) {
                    460, 501 -> {
                        // Errors for request types 460 and 501 post arg2=4 with the error text, so
                        // handleUI shows a toast and closes the screen.
                        mHandler.sendMessage(mHandler.obtainMessage(1, currentTNumber, 4, response.errorString))
                    }
                }
            } else {
                when (currentTNumber) {
                    460, 501 -> {
                        // Success posts arg2=3 with transaction.extraInfo. If extraInfo is null,
                        // handleUI hides the progress bar but does not rebuild the details.
                        mHandler.sendMessage(mHandler.obtainMessage(1, currentTNumber, 3, transaction.extraInfo))
                    }
                }
            }
            return response
        }
    }
}
