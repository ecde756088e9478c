/*
 * Holds app-wide helpers in one singleton object: a fixed table from time-zone names to country
 * dialling labels, version-dependent choices of HTML parsing and PendingIntent flags, and helpers
 * for fonts, role labels and times of day. It also has view helpers that spot an open soft
 * keyboard, tint mention links, start course and hashtag screens, and fill a ChipGroup with
 * hashtag chips. The map is the only state the object keeps; it is filled once when the object is
 * first used and never changed here afterwards. Other methods take what they need as arguments and
 * share no data.
 */
package com.ms.engage.utils

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Build
import android.text.Html
import android.text.Spanned
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.google.android.material.chip.ChipGroup
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.model.HashtagModel
import com.ms.engage.model.LearnModel
import com.ms.engage.model.MediaGalleryItem
import com.ms.engage.ui.BaseActivity
import com.ms.engage.ui.MediaCategoryModel
import com.ms.engage.ui.hashtag.SelectedHashTagActivity
import com.ms.engage.ui.learns.CourseDetailsActivity
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

@SuppressLint("DefaultLocale")
object
KUtility
{
    // Only state in the object, filled by the init block on first access; getCountryMapCode hands
    // out this same instance, so a caller that changes it changes every later lookup.
    private val countryCodeMap = HashMap<String, String?>()

    // Maps time zone names to the country label with its dialling code
    init {
        // Keys must match the time-zone name exactly, since HashMap lookups are case-sensitive;
        // many zones share one label, e.g. "Sydney" and "Perth" both give "Australia(+61)".
        countryCodeMap["American Samoa"] = "United States & Canada(+1)"
        countryCodeMap["International Date Line West"] = "United States & Canada(+1)"
        countryCodeMap["Midway Island"] = "United States & Canada(+1)"
        countryCodeMap["Hawaii"] = "United States & Canada(+1)"
        countryCodeMap["Alaska"] = "United States & Canada(+1)"
        countryCodeMap["Pacific Time (US & Canada)"] = "United States & Canada(+1)"
        countryCodeMap["Tijuana"] = "Mexico(+52)"
        countryCodeMap["Arizona"] = "United States & Canada(+1)"
        countryCodeMap["Mazatlan"] = "Mexico(+52)"
        countryCodeMap["Mountain Time (US & Canada)"] = "United States & Canada(+1)"
        countryCodeMap["Central America"] = "United States & Canada(+1)"
        countryCodeMap["Central Time (US & Canada)"] = "United States & Canada(+1)"
        countryCodeMap["Guadalajara"] = "Mexico(+52)"
        countryCodeMap["Mexico City"] = "Mexico(+52)"
        countryCodeMap["Monterrey"] = "Mexico(+52)"
        countryCodeMap["Saskatchewan"] = "United States & Canada(+1)"
        countryCodeMap["Bogota"] = "Colombia(+57)"
        countryCodeMap["Eastern Time (US & Canada)"] = "United States & Canada(+1)"
        countryCodeMap["Indiana (East)"] = "United States & Canada(+1)"
        countryCodeMap["Lima"] = "Peru(+51)"
        countryCodeMap["Quito"] = "Ecuador(+593)"
        countryCodeMap["Atlantic Time (Canada)"] = "United States & Canada(+1)"
        countryCodeMap["Caracas"] = "Venezuela(+58)"
        countryCodeMap["Georgetown"] = "Guyana(+592)"
        countryCodeMap["La Paz"] = "Bolivia(+591)"
        countryCodeMap["Santiago"] = "Chile(+56)"
        countryCodeMap["Newfoundland"] = "United States & Canada(+1)"
        countryCodeMap["Brasilia"] = "Brazil(+55)"
        countryCodeMap["Buenos Aires"] = "Argentina(+54)"
        countryCodeMap["Greenland"] = "Greenland(+299)"
        countryCodeMap["Montevideo"] = "Uruguay(+598)"
        countryCodeMap["Mid-Atlantic"] = "United States & Canada(+1)"
        countryCodeMap["Azores"] = "Portugal(+351)"
        countryCodeMap["Cape Verde Is."] = "Cape Verde(+238)"
        countryCodeMap["Edinburgh"] = "United Kingdom(+44)"
        countryCodeMap["Lisbon"] = "Portugal(+351)"
        countryCodeMap["Monrovia"] = "Liberia(+231)"
        countryCodeMap["Amsterdam"] = "Netherlands(+31)"
        countryCodeMap["Belgrade"] = "Yugoslavia(+381)"
        countryCodeMap["Berlin"] = "Germany(+49)"
        countryCodeMap["Bern"] = "Switzerland(+41)"
        countryCodeMap["Bratislava"] = "Slovakia(+421)"
        countryCodeMap["Brussels"] = "Belgium(+32)"
        countryCodeMap["Budapest"] = "Hungary(+36)"
        countryCodeMap["Casablanca"] = "Morocco(+212)"
        countryCodeMap["Copenhagen"] = "Denmark(+45)"
        countryCodeMap["Dublin"] = "Ireland(+353)"
        countryCodeMap["Ljubljana"] = "Slovenia(+386)"
        countryCodeMap["Madrid"] = "Spain(+34)"
        countryCodeMap["Paris"] = "France(+33)"
        countryCodeMap["Prague"] = "Czech Republic(+420)"
        countryCodeMap["Rome"] = "Italy(+39)"
        countryCodeMap["Sarajevo"] = "Capital of Bosnia and Herzegovina(+387)"
        countryCodeMap["Skopje"] = "Macedonia(+389)"
        countryCodeMap["Stockholm"] = "Sweden(+46)"
        countryCodeMap["Vienna"] = "Austria(+43)"
        countryCodeMap["Warsaw"] = "Poland(+48)"
        countryCodeMap["West Central Africa"] = "Zimbabwe(+263)"
        countryCodeMap["Zagreb"] = "Croatia(+385)"
        countryCodeMap["Zurich"] = "Switzerland(+41)"
        countryCodeMap["Athens"] = "Greece(+30)"
        countryCodeMap["Bucharest"] = "Romania(+40)"
        countryCodeMap["Cairo"] = "Egypt(+20)"
        countryCodeMap["Harare"] = "Zimbabwe(+263)"
        countryCodeMap["Helsinki"] = "Finland(+358)"
        countryCodeMap["Jerusalem"] = "Israel(+972)"
        countryCodeMap["Kaliningrad"] = "Russia(+7)"
        countryCodeMap["Kyiv"] = "Ukraine(+380)"
        countryCodeMap["Pretoria"] = "South Africa(+27)"
        countryCodeMap["Riga"] = "Latvia(+371)"
        countryCodeMap["Sofia"] = "Bulgaria(+359)"
        countryCodeMap["Tallinn"] = "Estonia(+372)"
        countryCodeMap["Vilnius"] = "Lithuania(+370)"
        countryCodeMap["Baghdad"] = "Iraq(+964)"
        countryCodeMap["Istanbul"] = "Turkey(+90)"
        countryCodeMap["Kuwait"] = "Kuwait(+965)"
        countryCodeMap["Minsk"] = "Belarus(+375)"
        countryCodeMap["Moscow"] = "Russia(+7)"
        countryCodeMap["Nairobi"] = "Kenya(+254)"
        countryCodeMap["Riyadh"] = "Saudi Arabia(+966)"
        countryCodeMap["St. Petersburg"] = "Russia(+7)"
        countryCodeMap["Tehran"] = "Iran(+98)"
        countryCodeMap["Abu Dhabi"] = "United Arab Emirates(+971)"
        countryCodeMap["Baku"] = "Azerbaijan(+994)"
        countryCodeMap["Muscat"] = "Oman(+968)"
        countryCodeMap["Samara"] = "Russia(+7)"
        countryCodeMap["Volgograd"] = "Russia(+7)"
        countryCodeMap["Yerevan"] = "Armenia(+374)"
        countryCodeMap["Kabul"] = "Afghanistan(+93)"
        countryCodeMap["Ekaterinburg"] = "Russia(+7)"
        countryCodeMap["Islamabad"] = "Pakistan(+92)"
        countryCodeMap["Karachi"] = "Pakistan(+92)"
        countryCodeMap["Tashkent"] = "Uzbekistan(+998)"
        countryCodeMap["Chennai"] = "India(+91)"
        countryCodeMap["Kolkata"] = "India(+91)"
        countryCodeMap["Mumbai"] = "India(+91)"
        countryCodeMap["New Delhi"] = "India(+91)"
        countryCodeMap["Sri Jayawardenepura"] = "Sri Lanka(+94)"
        countryCodeMap["Kathmandu"] = "Nepal(+977)"
        countryCodeMap["Almaty"] = "Russia(+7)"
        countryCodeMap["Astana"] = "Russia(+7)"
        countryCodeMap["Dhaka"] = "Bangladesh(+880)"
        countryCodeMap["Urumqi"] = "China(+86)"
        countryCodeMap["Rangoon"] = "Myanmar(+95)"
        countryCodeMap["Bangkok"] = "Thailand(+66)"
        countryCodeMap["Hanoi"] = "Vietnam(+84)"
        countryCodeMap["Jakarta"] = "Indonesia(+62)"
        countryCodeMap["Krasnoyarsk"] = "Russia(+7)"
        countryCodeMap["Novosibirsk"] = "Russia(+7)"
        countryCodeMap["Beijing"] = "China(+86)"
        countryCodeMap["Chongqing"] = "China(+86)"
        countryCodeMap["Hong Kong"] = "China(+86)"
        countryCodeMap["Irkutsk"] = "Russia(+7)"
        countryCodeMap["Kuala Lumpur"] = "Malaysia(+60)"
        countryCodeMap["Perth"] = "Australia(+61)"
        countryCodeMap["Singapore"] = "Singapore(+65)"
        countryCodeMap["Taipei"] = "Taiwan(+886)"
        countryCodeMap["Ulaanbaatar"] = "Mongolia(+976)"
        countryCodeMap["Osaka"] = "Japan(+81)"
        countryCodeMap["Sapporo"] = "Japan(+81)"
        countryCodeMap["Seoul"] = "Republic of Korea(+82)"
        countryCodeMap["Tokyo"] = "Japan(+81)"
        countryCodeMap["Yakutsk"] = "Russia(+7)"
        countryCodeMap["Adelaide"] = "Australia(+61)"
        countryCodeMap["Darwin"] = "Australia(+61)"
        countryCodeMap["Brisbane"] = "Australia(+61)"
        countryCodeMap["Canberra"] = "Australia(+61)"
        countryCodeMap["Guam"] = "United States & Canada(+1)"
        countryCodeMap["Hobart"] = "Australia(+61)"
        countryCodeMap["Melbourne"] = "Australia(+61)"
        countryCodeMap["Port Moresby"] = "Papua New Guinea(+675)"
        countryCodeMap["Sydney"] = "Australia(+61)"
        countryCodeMap["Vladivostok"] = "Russia(+7)"
        countryCodeMap["Magadan"] = "Russia(+7)"
        countryCodeMap["New Caledonia"] = "New Caledonia(+687)"
        countryCodeMap["Solomon Is."] = "Solomon Islands(+677)"
        countryCodeMap["Srednekolymsk"] = "Russia(+7)"
        countryCodeMap["Auckland"] = "New Zealand(+64)"
        countryCodeMap["Fiji"] = "Fiji(+679)"
        countryCodeMap["Kamchatka"] = "Russia(+7)"
        countryCodeMap["Marshall Is."] = "Marshall Islands(+692)"
        countryCodeMap["Wellington"] = "New Zealand(+64)"
        countryCodeMap["Chatham Is."] = "New Zealand(+64)"
        countryCodeMap["Nuku'alofa"] = "Tonga(+676)"
        countryCodeMap["Samoa"] = "Samoa(+685)"
        countryCodeMap["Tokelau Is."] = "Tokelau(+690)"
    }

    // Flattens a tree of categories depth-first into listData, parents before children, and stamps
    // each model with its depth. For example, A with children B and C, where B has child D, at
    // level 0 gives A(0), B(1), D(2), C(1). Both optionList and every model's optionList must be
    // non-null, or the !! throws.
    fun addChild(listData: ArrayList<MediaCategoryModel>, optionList: ArrayList<MediaCategoryModel>?, level: Int) {
        for (model in optionList!!) {

            model.level = level
            listData.add(model)
            // Only recurse when there are children, so leaf models add nothing beyond themselves.
            if (model.optionList!!.isNotEmpty()) {
                addChild(listData, model.optionList, level + 1)
            }
        }


    }

    // @JvmOverloads also gives Java callers a one-argument form that uses FROM_HTML_MODE_LEGACY.
    @JvmOverloads
    fun fromHtml(
        htmlText: String?,
        mode: Int = Html.FROM_HTML_MODE_LEGACY
        ): Spanned
    {

        /* A null source yields an empty Spanned instead of a NullPointerException */
        return when {
            htmlText == null    ->
                Html.fromHtml("")
            // The mode flag is honoured only from API 24 up; older devices fall through to the
            // single-argument parser, which ignores mode.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> Html.fromHtml(htmlText, mode)

            else                -> {
                @Suppress("DEPRECATION")
                Html.fromHtml(htmlText)
            }
        }
    }

    // From API 31 the result is FLAG_MUTABLE alone, so FLAG_UPDATE_CURRENT is not set there; below
    // 31 it is FLAG_UPDATE_CURRENT with no mutability flag.
    fun getChatMessagePendingIntentFlag(): Int
    {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.FLAG_MUTABLE
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }
    }

    fun getCountryMapCode(): HashMap<String, String?> {
        return countryCodeMap
    }

    fun getCurrentMidNight(): Long
    {
        val c = GregorianCalendar()
        c[Calendar.HOUR_OF_DAY] = 0
        c[Calendar.MINUTE] = 0
        c[Calendar.SECOND] = 0
        c[Calendar.MILLISECOND] = 0
        c.add(Calendar.DATE, 0)
        c.timeZone = TimeUtility.getTimeZoneObject()


        Log.d("@@", c.timeInMillis.toString())
        return c.timeInMillis
    }

    fun getNextDay8PM(): Date {
        val c = GregorianCalendar()
        c[Calendar.HOUR_OF_DAY] = 8
        c[Calendar.MINUTE] = 0
        c[Calendar.SECOND] = 0
        c[Calendar.MILLISECOND] = 0
        c.add(Calendar.DATE, 1)
        c.timeZone = TimeUtility.getTimeZoneObject()
        return Date(c.timeInMillis)
    }

    // From API 31 a PendingIntent must declare whether it is mutable, so this returns
    // FLAG_IMMUTABLE there and FLAG_UPDATE_CURRENT on older devices.
    fun getPendingIntentFlag(): Int
    {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.FLAG_IMMUTABLE
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }
    }

    // Same API 31 split, but older devices get FLAG_ONE_SHOT, so the intent can be sent only once
    // there.
    fun getPendingIntentFlagCancel() : Int
    {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.FLAG_IMMUTABLE
        } else {
            PendingIntent.FLAG_ONE_SHOT
        }
    }

    // Same API 31 split, but older devices get FLAG_CANCEL_CURRENT, which drops any matching
    // existing PendingIntent before making a new one.
    fun getPendingIntentFlagEvent() : Int
    {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.FLAG_IMMUTABLE
        } else {
            PendingIntent.FLAG_CANCEL_CURRENT
        }
    }

    // Matches the font name case-insensitively, e.g. "Grand Hotel" becomes "grand hotel" and picks
    // R.font.grand_hotel. Any unknown name falls back to Balsamiq Sans, and a null name throws
    // because of the !!.
    @SuppressLint("DefaultLocale")
    fun getRequiredFont(options: String?, parentActivity: Context): Typeface? {
        return when (options!!.lowercase()) {
            "balsamiq sans" -> ResourcesCompat.getFont(parentActivity, R.font.balsamiq_sans)
            "bad script" -> ResourcesCompat.getFont(parentActivity, R.font.bad_script)
            "delius" -> ResourcesCompat.getFont(parentActivity, R.font.delius)

            "darker grotesque" -> ResourcesCompat.getFont(parentActivity, R.font.darker_grotesque)
            "bellota text" -> ResourcesCompat.getFont(parentActivity, R.font.bellota_text)
            "handlee" -> ResourcesCompat.getFont(parentActivity, R.font.handlee)

            "m plus rounded 1c" -> ResourcesCompat.getFont(parentActivity, R.font.m_plus_rounded_1c)
            "sacramento" -> ResourcesCompat.getFont(parentActivity, R.font.sacramento)
            "charmonman" -> ResourcesCompat.getFont(parentActivity, R.font.charmonman)
            "grand hotel" -> ResourcesCompat.getFont(parentActivity, R.font.grand_hotel)
            else -> ResourcesCompat.getFont(parentActivity, R.font.balsamiq_sans)
        }
    }


    // Both sides are lowercased, so "EDIT" and "edit" both give str_edit; any value other than an
    // edit match, including the empty string, gives str_view.
    fun getUINameOFShareType(roleName: String, con: Context): String {
        return when {
            roleName.lowercase() == "Edit".lowercase() -> {
                con.getString(R.string.str_edit)
            }
            roleName.lowercase() == "View".lowercase() -> {
                con.getString(R.string.str_view)
            }
            else -> {
                con.getString(R.string.str_view)
            }
        }
    }

    // Checks run in order against the Constants role names after lowercasing the input; a name
    // matching none of them falls back to str_viewer.
    fun getUiNameOfRole(roleName: String, con: Context): String {
        return when {
            roleName.lowercase() == Constants.EDITOR.lowercase() -> {
                con.getString(R.string.str_editor)
            }
            roleName.lowercase() == Constants.OWNER.lowercase() -> {
                con.getString(R.string.str_creator)
            }

            roleName.lowercase() == Constants.VIEWER_NO_DOWNLOAD.lowercase() -> {
                con.getString(R.string.str_viewer_no_download)
            }
            roleName.lowercase() == Constants.VIEWER -> {
                con.getString(R.string.str_viewer)
            }
            else -> {
                con.getString(R.string.str_viewer)
            }
        }
    }



    // Works on the entry's string form, so both key and value are searched. Only entries holding
    // an inline background-colour span count as mentions and return true; the link colour is white
    // when the text contains Engage.felixId and mention_unselected otherwise. Returns false,
    // leaving valueView unchanged, for every other entry.
    fun handTrackerMention(
        entry: MutableMap.MutableEntry<*, *>,
        valueView: TextView,
        context: Context
        ): Boolean {
        if (entry.toString().contains("<span style=\"background-color:")) {
            if (entry.toString()
                            .contains(Engage.felixId)) { //for tag highlight
                valueView.setLinkTextColor(
                        ContextCompat.getColor(
                                context,
                                R.color.white
                        )
                )
            } else {
                valueView.setLinkTextColor(
                        ContextCompat.getColor(
                                context,
                                R.color.mention_unselected
                        )
                )
            }
            return true
        }
        return false
    }

    // Treats the keyboard as shown when the gap between the root view's bottom and the bottom of
    // the visible window frame is over 100 dp. For example, at density 2.75 the threshold is 275
    // px, so a 700 px gap returns true and a 48 px gap returns false.
    fun keyboardShown(rootView: View): Boolean {

        val softKeyboardHeight = 100
        val r = Rect()

        rootView.getWindowVisibleDisplayFrame(r)


        // Uses the root view's own bottom as the reference, so the view must already be laid out
        // for the gap to mean anything.
        val heightDiff: Int = rootView.bottom - r.bottom
        // Convert the dp to pixels.
        val resources = rootView.resources
        val metrics = resources.displayMetrics
        val softKeyboardHeightPx = softKeyboardHeight * metrics.density

        // Threshold for minimal keyboard height.
        return heightDiff > softKeyboardHeightPx
    }

    // Passes the course id and name as extras "courseId" and "courseName"; when the context is a
    // BaseActivity it is flagged as having started an activity before the new screen opens.
    fun openCourseDetail(model: LearnModel, context: Context) {
        var intent = Intent(context, CourseDetailsActivity::class.java)
        intent.putExtra("courseId", model.id)
        intent.putExtra("courseName", model.name)
        // A non-BaseActivity context still starts the screen, but no flag is set.
        if (context is BaseActivity) {
            context.isActivityPerformed = true
        }
        context.startActivity(intent)
    }



    // Copies the list into a primitive IntArray of the same order; an empty list gives an empty
    // array.
    fun toIntArray(menuList: ArrayList<Int>): IntArray {
        return menuList.toIntArray()
    }

    // Returns a new list: every item of allProjectsWithPinned in its order, then each item of
    // mySortedProject whose id is not already in allProjectsWithPinned, in its own order. For
    // example, ids [3, 1] and [1, 2, 3, 4] give [3, 1, 2, 4]. Neither input is changed, and a null
    // second list throws because of the !!.
    fun union(
        allProjectsWithPinned: ArrayList<MediaGalleryItem>, mySortedProject: ArrayList<MediaGalleryItem>?
    ): ArrayList<MediaGalleryItem> {

        val mergeList = ArrayList(allProjectsWithPinned)

        outer@ for (itemMySortedProject in mySortedProject!!) {
            var flag = false
            // Only the original list is searched, not mergeList, so a duplicate id inside
            // mySortedProject is added each time it appears.
            inner@ for (itemAllProjectsWithPinned in allProjectsWithPinned) {
                if (itemMySortedProject.id == itemAllProjectsWithPinned.id) flag = true
                // A match jumps straight to the next outer item, so the add below runs only when
                // no id matched.
                if (flag) continue@outer
            }
            if (!flag) mergeList.add(itemMySortedProject)
        }
        return mergeList
    }

    // Opens the screen for one hashtag, passing its id and name as "tagId" and "name".
    class HashtagClickListener(private val context: Context, private val model: HashtagModel) :
            View.OnClickListener {
        override fun onClick(view: View) {
            // Does nothing unless BaseActivity.baseIntsance is set, so clicks are ignored while
            // that field is null.
            if (null != BaseActivity.baseIntsance) {
                val intent = Intent(context, SelectedHashTagActivity::class.java)
                intent.putExtra("tagId", model.id)
                intent.putExtra("name", model.name)
                context.startActivity(intent)
                (BaseActivity.baseIntsance.get() as BaseActivity).isActivityPerformed = true
            }
        }
    }

    // Rebuilds the ChipGroup from scratch: all old views are removed, then one inflated chip is
    // added per model in list order, so an empty list leaves the group empty. Padding is 5 dp
    // converted to pixels once and reused for every card.
    @SuppressLint("SetTextI18n")
    fun updateTagsToLayout(
            layout: ChipGroup,
            context: Context,
            list: ArrayList<HashtagModel>,
            isClickable: Boolean
        ) {
        layout.removeAllViews()
        val p = UiUtility.dpToPx(context, 5f)


        for (model in list) {
            // Inflated with a null parent and attached later by addView, so the layout's root
            // params come from the ChipGroup.
            val tagText =
                LayoutInflater.from(context).inflate(R.layout.hash_tag_item, null, false) as FrameLayout
            tagText.findViewById<TextView>(R.id.tagText)!!.text = "#" + model.name

            tagText.findViewById<CardView>(R.id.cardView)!!.setPadding(p, p, p, p)
            tagText.findViewById<CardView>(R.id.cardView)!!.cardElevation = 1.0f
            // Only super tags reveal the ivSuperTag marker; the layout's default visibility
            // applies otherwise.
            if (model.isSuper) {//super tag then show view
                tagText.findViewById<RelativeLayout>(R.id.ivSuperTag).show()
            }
            // Guest users and non-clickable layouts get no listener, so their chips do nothing
            // when tapped.
            if (isClickable && !Engage.isGuestUser) {
                tagText.setOnClickListener(HashtagClickListener(context = context, model = model))
            }

            tagText.setBackgroundResource(R.drawable.transparent_bg)
            // The stored colour has no leading '#', so one is added before parsing;
            // Color.parseColor throws IllegalArgumentException on text it cannot parse, and empty
            // or null colours keep the card's default background.
            if (!model.color.isNullOrEmpty()) {
                tagText.findViewById<CardView>(R.id.cardView)!!
                    .setCardBackgroundColor(Color.parseColor("#" + model.color))
            }
            layout.addView(tagText)
        }
    }
}
