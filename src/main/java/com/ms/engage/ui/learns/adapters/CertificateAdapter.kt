/*
 * Shows a list of earned certificates in a RecyclerView, with an optional "fetch more" footer row
 * after the last certificate. Each row shows a preview image loaded through Fresco, or a
 * placeholder glyph when there is no preview URL, along with the course name, the date it was
 * obtained, its validity and its expiry status. Tapping a row opens the certificate preview
 * screen. The adapter keeps two lists: the full set in dataListOriginal and the visible rows in
 * dataList. CertificateFilter searches the full set and swaps a new visible list in, while
 * setListData refills both lists and shows everything again.
 */
package com.ms.engage.ui.learns.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Animatable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder
import com.facebook.drawee.controller.AbstractDraweeController
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.controller.ControllerListener
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.image.ImageInfo
import com.facebook.imagepipeline.request.ImageRequest
import com.ms.engage.R
import com.ms.engage.model.CertificateModel
import com.ms.engage.ui.BaseActivity
import com.ms.engage.widget.DraweeHelper
import com.ms.engage.ui.learns.CertificatePreviewActivity
import com.ms.engage.utils.TimeUtility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import java.util.Locale

/**
 * The list passed in is stored by reference, so dataList starts out as the caller's own list
 * object, while dataListOriginal gets a separate copy.
 */
class CertificateAdapter(dataList: ArrayList<CertificateModel>, context: Context): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var context: Context
    /**
     * Holds the rows currently bound. A filter result replaces this list object outright rather
     * than refilling it.
     */
    var dataList = ArrayList<CertificateModel>()
    /**
     * Holds the unfiltered set, and every filter pass searches this list rather than dataList.
     */
    var dataListOriginal = ArrayList<CertificateModel>()
    /**
     * When true, one footer row is counted after the data. publishResults sets it to false when a
     * filter finds nothing.
     */
    var isFooter = false
    private var certificateFilter: CertificateFilter? = null

    class CertificateHolder(v: View): RecyclerView.ViewHolder(v)
    /**
     * Declared inner because it needs the adapter's context to load the footer's string. The text
     * is set once when the holder is created, so onBindViewHolder has nothing to bind for it.
     */
    inner class FooterHolder(v: View): RecyclerView.ViewHolder(v) {
        init {
            val course_name = v.findViewById<TextView>(R.id.old_feeds_id)
            course_name.text = context.getString(R.string.fetch_more)
        }
    }

    init {
        this.dataList = dataList
        this.context = context
        // The copy keeps the original set intact when dataList is later cleared or replaced.
        this.dataListOriginal = ArrayList()
        dataListOriginal.clear()
        dataListOriginal.addAll(dataList)
    }

    companion object {
        const val VIEW_ITEM = 1
        const val FOOTER_ITEM = 2
    }

    /**
     * For example, 5 certificates with the footer enabled give 6 rows, and position 5 is the
     * footer.
     */
    override fun getItemCount(): Int {
        if (this.isFooter) {
            return dataList.size + 1
        }
        return dataList.size
    }

    /**
     * Any position at or past the data size is treated as the footer.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position<dataList.size) VIEW_ITEM else FOOTER_ITEM
    }

    /**
     * Only certificate rows are bound here; footer holders fall through untouched.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is CertificateHolder) {
            val certModel = dataList[position]
            val certHolder = holder
            // A non-empty preview URL hides the placeholder text and loads the image. Otherwise
            // the placeholder is shown in place of the image.
            if(certModel.previewUrl.isNotEmpty()) {
                certHolder.itemView.findViewById<TextView>(R.id.placeHolder).hide()
                certHolder.itemView.findViewById<SimpleDraweeView>(R.id.image).show()
                // Both the intermediate and the final image callbacks resize the view, so
                // progressive loads already get the right shape.
                val listener: ControllerListener<Any?> = object : BaseControllerListener<Any?>() {
                    override fun onFinalImageSet(
                        id: String,
                        imageInfo: Any?,
                        animatable: Animatable?
                    ) {
                        super.onFinalImageSet(id, imageInfo, animatable)
                        val image: SimpleDraweeView =
                            certHolder.itemView.findViewById(R.id.image)
                        updateViewSize(image, imageInfo as ImageInfo?)
                    }

                    override fun onIntermediateImageSet(id: String, imageInfo: Any?) {
                        super.onIntermediateImageSet(id, imageInfo)
                        val image: SimpleDraweeView =
                            certHolder.itemView.findViewById(R.id.image)
                        updateViewSize(image, imageInfo as ImageInfo?)
                    }
                }

                // The builder is cast to reach setImageRequest after the placeholder has been
                // applied. Passing the recycled view's old controller lets Fresco reuse it, and
                // retaining on failure keeps the last image if a load fails.
                val controller: AbstractDraweeController<*, *>? =
                    (DraweeHelper.setPlaceholder(
                        context,
                        R.drawable.placeholder_1,
                        Fresco.newDraweeControllerBuilder()
                    ) as PipelineDraweeControllerBuilder)
                        .setImageRequest(ImageRequest.fromUri(certModel.previewUrl))
                        .setOldController(certHolder.itemView.findViewById<SimpleDraweeView>(R.id.image)
                            .controller)
                        .setAutoPlayAnimations(true)
                        .setRetainImageOnFailure(true)
                        .setControllerListener(listener)
                        .build()

                if (controller != null) {
                    certHolder.itemView.findViewById<SimpleDraweeView>(R.id.image).controller =
                        controller
                }
            }
            else{
                // The placeholder shows a glyph string on a default background colour. Any
                // exception here is swallowed, so the rest of the row still binds.
                try {
                    certHolder.itemView.findViewById<TextView>(R.id.placeHolder).setBackgroundColor(ContextCompat.getColor(context, R.color.course_bg_default))
                    certHolder.itemView.findViewById<TextView>(R.id.placeHolder).setTextColor(ContextCompat.getColor(context, R.color.white))
                    certHolder.itemView.findViewById<TextView>(R.id.placeHolder).text = context.getString(R.string.far_fa_image)
                }catch (_: Exception){}
                certHolder.itemView.findViewById<SimpleDraweeView>(R.id.image).hide()
                certHolder.itemView.findViewById<TextView>(R.id.placeHolder).show()
            }
            holder.itemView.findViewById<TextView>(R.id.title).text = certModel.courseName

            // Timestamps in seconds are padded to milliseconds
            var lastUpdated = certModel.obtainedAt
            // A 10-digit value is taken as seconds. For example, 1700000000 becomes 1700000000000
            // before toLong, and values of any other length are used unchanged.
            if (lastUpdated.length == 10) {
                lastUpdated = "${lastUpdated}000"
            }
            val resultObtainedAt = context.getString(R.string.str_obtained)
            // The formatted date is inserted into the localized "obtained" template.
            val resultObtainedAtFormatted = String.format(resultObtainedAt, TimeUtility.formatTimeOfByUserDate(lastUpdated.toLong()))
            holder.itemView.findViewById<TextView>(R.id.obtainAt).text = resultObtainedAtFormatted

            // Validity shows only when it is non-empty and not "No Expiry", compared without
            // regard to case.
            if(certModel.validity.isNotEmpty()) {
                if(!certModel.validity.equals("No Expiry", true)){
                    val validityStr = context.getString(R.string.str_validity)
                    holder.itemView.findViewById<TextView>(R.id.validity).text = String.format(validityStr, certModel.validity)
                    holder.itemView.findViewById<TextView>(R.id.validity).show()
                }else{
                    holder.itemView.findViewById<TextView>(R.id.validity).hide()
                }
            }else {
                holder.itemView.findViewById<TextView>(R.id.validity).hide()
            }

            // Status 1 shows the model's own expiring text, status 2 shows the generic expired
            // label, and any other value hides the view.
            when (certModel.certificateStatus) {
                1 -> {
                    holder.itemView.findViewById<TextView>(R.id.expiredOn).text = certModel.expiringText
                    holder.itemView.findViewById<TextView>(R.id.expiredOn).show()
                }
                2 -> {
                    holder.itemView.findViewById<TextView>(R.id.expiredOn).text = context.getString(R.string.str_expired)
                    holder.itemView.findViewById<TextView>(R.id.expiredOn).show()
                }
                else -> {
                    holder.itemView.findViewById<TextView>(R.id.expiredOn).hide()
                }
            }

            // The listener captures the model bound at this moment, so a recycled view gets a
            // fresh listener for its new item.
            holder.itemView.setOnClickListener {
                val intent = Intent(context, CertificatePreviewActivity::class.java)
                intent.putExtra("certificateId", certModel.certificateId)
                intent.putExtra("courseName", certModel.courseName)
                intent.putExtra("downloadUrl", certModel.downloadUrl)
                intent.putExtra("courseId", certModel.courseId)
                intent.putExtra("previewUrl", certModel.previewUrl)
                // The activity's flag is set before the new screen starts.
                if (context is BaseActivity) {
                    (context as BaseActivity).isActivityPerformed = true
                }
                context.startActivity(intent)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == VIEW_ITEM) {
            val v = LayoutInflater.from(context)
                .inflate(R.layout.certificate_item, parent, false)
            CertificateHolder(v)
        } else {
            val v = LayoutInflater.from(context)
                .inflate(R.layout.old_feeds_footer_layout, parent, false)
            FooterHolder(v)
        }
    }

    /**
     * Both lists are refilled from the new data, which drops any active filter result so that
     * every item shows again.
     */
    fun setListData(listData: ArrayList<CertificateModel>) {
        dataListOriginal.clear()
        dataListOriginal.addAll(listData)
        dataList.clear()
        dataList.addAll(dataListOriginal)
        notifyDataSetChanged()
    }

    /**
     * The filter is created on first access, and the same instance is returned afterwards.
     */
    val filter: Filter?
        get() {
            if (certificateFilter == null) {
                certificateFilter = CertificateFilter()
            }
            return certificateFilter
        }

    /**
     * The aspect ratio is width divided by height; for example, an 800x600 image gives about
     * 1.333. A null imageInfo leaves the view unchanged.
     */
    internal fun updateViewSize(drawView: SimpleDraweeView, imageInfo: ImageInfo?) {
        if (imageInfo != null) {
            drawView.aspectRatio = imageInfo.width.toFloat() / imageInfo.height
        }
    }

    inner class CertificateFilter: Filter() {
        /**
         * Holds the row count of the last published result.
         */
        var count = 0
        /**
         * Holds the last constraint that was published.
         */
        var oldConstraint: CharSequence? = ""
        @SuppressLint("DefaultLocale")
        override fun performFiltering(constraint: CharSequence): FilterResults {
            var constraint = constraint.toString()
            // Matching is done in lower case in both the query and the course names, using the
            // default locale.
            constraint = constraint.lowercase(Locale.getDefault())
            val results = FilterResults()
            val filteredList = ArrayList<CertificateModel>()
            val length = constraint.length
            // Trims characters at or below a space from both ends by hand. i moves forward past
            // leading ones, then endPos moves back past trailing ones. For "  ab ", i ends at 2
            // and endPos at 3, giving "ab". An all-blank query leaves i equal to the length, so
            // the result is empty.
            var i = 0
            var noSpaceStarted = false
            var endPos = length - 1
            while (i <= endPos) {
                val ch: Char = if (!noSpaceStarted) constraint[i] else constraint[endPos]
                if (!noSpaceStarted) {
                    if (ch <= ' ') {
                        i++
                    } else {
                        noSpaceStarted = true
                    }
                } else {
                    if (ch <= ' ') {
                        endPos--
                    } else {
                        break
                    }
                }
            }
            val trimmedString = constraint.subSequence(i, endPos + 1).toString()

            // An empty query matches everything.
            if (!TextUtils.isEmpty(trimmedString)) {
                if (!dataListOriginal.isEmpty()) {
                    // A certificate matches when any space-separated word of its course name
                    // starts with the query. For example, "sci" matches "Data Science" through
                    // "science". The break adds each certificate at most once.
                    for (temp in dataListOriginal) {
                        val searchTerm = temp.courseName.lowercase(Locale.getDefault())
                        val searchTokens =
                            searchTerm.split(" ").toTypedArray()
                        for (wordToSearch in searchTokens) {
                            if (wordToSearch.startsWith(trimmedString) || wordToSearch.equals(
                                    trimmedString,
                                    ignoreCase = true
                                )
                            ) {
                                filteredList.add(temp)
                                break
                            }
                        }
                    }
                }
                results.values = filteredList
                results.count = filteredList.size
            } else {
                // A new list is built, so dataList never becomes the same object as
                // dataListOriginal.
                filteredList.addAll(dataListOriginal)
                results.values = filteredList
                results.count = dataListOriginal.size
            }
            return results
        }

        /**
         * The result list replaces dataList directly. An empty result also turns off the footer,
         * so no "fetch more" row appears for a search with no matches.
         */
        override fun publishResults(constraint: CharSequence, results: FilterResults) {
            if (results.values != null) {
                dataList = results.values as ArrayList<CertificateModel>
                count = results.count
                if (count == 0) {
                    isFooter = false
                }
            }
            notifyDataSetChanged()
            oldConstraint = constraint
        }
    }
}
