/*
 * Shows a list of Comment objects as story rows in a RecyclerView and, while isFooter is true,
 * adds one extra footer row after them that asks for more data when it is attached. getItemCount
 * and getItemViewType together reserve index dataList.size for that footer, and onCreateViewHolder
 * inflates a layout for each row type. onBindViewHolder fills comment rows with the avatar, time
 * line, message, attachments, reactions and an optional GIF loaded through Fresco. The reaction,
 * like and total-count views carry the Comment as their tag and use the hosting activity as their
 * click listener, so the activity must implement View.OnClickListener. Profile taps go to
 * showColleagueProfileView, which chooses the self or colleague profile screen.
 */
package com.ms.engage.ui.story

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Animatable
import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.generic.GenericDraweeHierarchy
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.image.ImageInfo
import com.facebook.imagepipeline.request.ImageRequest
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.Comment
import com.ms.engage.Cache.EngageUser
import com.ms.engage.Cache.MAColleaguesCache
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.ui.BaseActivity
import com.ms.engage.ui.ColleagueProfileView
import com.ms.engage.ui.GifViewActivity
import com.ms.engage.ui.SelfProfileView
import com.ms.engage.utils.KUtility
import com.ms.engage.utils.TimeUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.PressEffectHelper
import com.ms.engage.widget.recycler.OnLoadMoreListener

/**
 * dataList is used as passed, not copied, so a caller that changes it must also call a notify
 * method before the list is next drawn.
 */
class ShareStoryAdapter(
    val context: Context,
    var dataList: ArrayList<Comment>,
    var onLoadMoreListener: OnLoadMoreListener,
    var activity: BaseActivity,
    var feedId: String
) : RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>() {
    /**
     * getItemCount and getItemViewType both read this flag, so changing it alters the row count
     * and needs a matching notify call.
     */
    var isFooter = true
    /**
     * Does a case-insensitive linear search for the comment id and refreshes that row; for
     * example, ids [a, b, c] and id "B" refresh row 1. If nothing matches, i stays 0 and row 0 is
     * refreshed, and a null id throws before any search.
     */
    fun notifyCommentPosition(id: String?) {
        if (id == null) {
            throw NullPointerException()
        }
        val count = dataList.size
        var i = 0
        for (index in 0 until count) {
            if (dataList[index].id.equals(
                    id,
                    ignoreCase = true
                )
            ) {
                i = index
                break
            }
        }
        notifyItemChanged(i)
    }

    override fun onCreateViewHolder(
        viewGroup: ViewGroup,
        viewType: Int
    ): androidx.recyclerview.widget.RecyclerView.ViewHolder {
        if (viewType == FOOTER) {
            val rowView = LayoutInflater.from(context)
                .inflate(R.layout.old_feeds_footer_layout, viewGroup, false)
            return FooterHolder(rowView)
        } else {
            val rowView = LayoutInflater.from(context)
                .inflate(R.layout.story_item, viewGroup, false)
            return CommentHolder(rowView)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // With three comments and isFooter true there are four rows: position 3 is FOOTER and
        // positions 0 to 2 are ITEM.
        return if (isFooter && dataList.size == position) FOOTER else ITEM
    }

    override fun onBindViewHolder(viewHolder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {
        // Footer rows are not bound here; their only behaviour is the load-more call in
        // onViewAttachedToWindow.
        if (viewHolder.getItemViewType() == ITEM) {
            val item = dataList[position]
            val holder = viewHolder as CommentHolder

            // CommentHolder caches no views, so every bind looks each child up by id again.
            val titleTxt = holder.itemView.findViewById<TextView>(R.id.title_txt)
            titleTxt.text = item.senderName
            val profileImg = holder.itemView.findViewById<SimpleDraweeView>(R.id.profile_img)

            PressEffectHelper.attach(profileImg)
            var userObj: EngageUser?
            userObj = MAColleaguesCache.getColleague(item.fromUserId)
            // A sender missing from the colleague cache gets a minimal EngageUser built from the
            // comment's own fields and added to the cache, so later rows from the same sender find
            // it there.
            if (userObj == null) {
                userObj = EngageUser(item.fromUserId, item.senderName)
                userObj.presence = 1
                userObj.presenceStr = ""
                userObj.userType = ""
                userObj.imageUrl = item.senderImgURL
                userObj.profileImage = null
                MAColleaguesCache.addColleaguetoMasterAll(userObj)
                userObj.hasDefaultPhoto = Utility.isDefaultPhoto(userObj.imageUrl)
            }

            profileImg.visibility = View.VISIBLE
            // Photo shape 2 turns the avatar into a circle, but only when the hierarchy already
            // has rounding params to change.
            if (Utility.getPhotoShape(context) == 2) {
                val roundingParams =
                    (profileImg.hierarchy as GenericDraweeHierarchy).roundingParams
                if (roundingParams != null) {
                    roundingParams.setRoundAsCircle(true)
                    (profileImg.hierarchy as GenericDraweeHierarchy).roundingParams =
                        roundingParams
                }
            }

            (profileImg.hierarchy as GenericDraweeHierarchy)
                .setPlaceholderImage(Cache.getDefaultDrawableFromUserName(context, userObj))

            // The name-based placeholder set above stays visible whenever the URI is empty. Spaces
            // in the URL are escaped, so "my pic.png" becomes "my%20pic.png".
            if (!userObj.hasDefaultPhoto) {

                var imageUrl = item.senderImgURL
                if (imageUrl != null) {
                    imageUrl = imageUrl.replace(" ".toRegex(), "%20")
                    profileImg.setImageURI(imageUrl)
                } else
                    profileImg.setImageURI("")
            } else
                profileImg.setImageURI("")
            profileImg.setOnClickListener { showColleagueProfileView(item.fromUserId) }
            var createdAt: Long
            // If createdAt cannot be parsed as a number, the current time is used so the time line
            // can still be formatted.
            try {
                createdAt = item.createdAt.toLong()
            } catch (e: Exception) {
                createdAt = System.currentTimeMillis()
            }

            val feeds_time_txt = holder.itemView.findViewById<TextView>(R.id.feed_time_txt)
            var feedTime = TimeUtility.formatTime(createdAt)
            // A known platform adds its label from getPlatform. An unknown one returns an empty
            // label, and then the raw value follows the str_from string, so "xyz" gives the time
            // plus " <str_from> xyz".
            if (item.platform != null && item.platform.trim().isNotEmpty()) {
                val platform = Utility.getPlatform(context, item.platform)
                feedTime += platform

                if (platform.isEmpty()) {
                    feedTime += " "
                    feedTime += context.getString(R.string.str_from)
                    feedTime += " "
                    feedTime += item.platform
                }
            }
            // Edited comments get the edited label after a " . " separator, following any platform
            // text.
            if (item.isEdited) {
                feedTime += " . "
                feedTime += context.resources.getString(R.string.str_edited)
            }
            feeds_time_txt.text = feedTime

            // The message is tag-decoded, rendered from HTML and made clickable. An empty or null
            // message hides the text view, which a recycled row needs.
            if (item.fullMessage != null && item.fullMessage.isNotEmpty()) {
                show(holder.itemView.findViewById<TextView>(R.id.feed_txt))
                holder.itemView.findViewById<TextView>(R.id.feed_txt).text = KUtility.fromHtml(Utility.decodeTags(item.fullMessage))
                holder.itemView.findViewById<TextView>(R.id.feed_txt).movementMethod = LinkMovementMethod.getInstance()
                holder.itemView.findViewById<TextView>(R.id.feed_txt).setLinksClickable(true)
                Linkify.addLinks(holder.itemView.findViewById<TextView>(R.id.feed_txt), Linkify.ALL)
            } else
                hide(holder.itemView.findViewById<TextView>(R.id.feed_txt))

            val attachmentLayout = holder.itemView.findViewById<RelativeLayout>(R.id.attachments_layout)
            // Attachment views are built by Utility.filterAttachments with the activity's handler
            // and this adapter's feedId.
            if (item.attachments.isEmpty()) {
                attachmentLayout.visibility = View.GONE
            } else {
                attachmentLayout.visibility = View.VISIBLE
                Utility.filterAttachments(attachmentLayout, item, activity, activity.mHandler, feedId, null)
            }

            val likeCount = item.likeCount
            // The whole reaction section is hidden only when all six counts are zero; otherwise
            // each icon is shown or hidden by its own count.
            if (likeCount == 0 && item.superlikeCount == 0 && item.hahaCount == 0 && item.yayCount == 0 && item.wowCount == 0 && item.sadCount == 0) {
                hide(holder.itemView.findViewById<RelativeLayout>(R.id.feed_status_reaction_layout))
            } else {
                updateReactionView(
                    likeCount,
                    holder.itemView.findViewById<ImageView>(R.id.reaction_like_img),
                    item
                )
                updateReactionView(
                    item.superlikeCount,
                    holder.itemView.findViewById<ImageView>(R.id.reaction_superlike_img),
                    item
                )
                updateReactionView(
                    item.hahaCount,
                    holder.itemView.findViewById<ImageView>(R.id.reaction_haha_img),
                    item
                )
                updateReactionView(
                    item.yayCount,
                    holder.itemView.findViewById<ImageView>(R.id.reaction_yay_img), item
                )
                updateReactionView(
                    item.wowCount,
                    holder.itemView.findViewById<ImageView>(R.id.reaction_wow_img), item
                )
                updateReactionView(
                    item.sadCount,
                    holder.itemView.findViewById<ImageView>(R.id.reaction_sad_img), item
                )

                // The total adds all six counts; for example likes 2 and haha 1 give 3, which is
                // then formatted by formatTotalCount.
                val count =
                    item.likeCount + item.superlikeCount + item.sadCount + item.wowCount + item.yayCount + item.hahaCount
                holder.itemView.findViewById<TextView>(R.id.reaction_count_total)
                    .apply {
                        this.tag = item
                        // This cast throws ClassCastException during binding if the activity does
                        // not implement View.OnClickListener.
                        this.setOnClickListener(activity as View.OnClickListener)
                        text = Utility.formatTotalCount(count)
                    }
                show(holder.itemView.findViewById<RelativeLayout>(R.id.feed_status_reaction_layout))

            }
            // The like button is wired on every row, with the comment as its tag so the activity's
            // click handler knows which comment was tapped.
            holder.itemView.findViewById<LinearLayout>(R.id.like_layout)
                .apply {
                    setTag(item)
                    setOnClickListener(activity as View.OnClickListener)
                }


            val draweeView = holder.itemView.findViewById<SimpleDraweeView>(R.id.gifImage)
            val gifList = item.gifList
            val gifLayout: RelativeLayout = holder.itemView.findViewById(R.id.gif_layout)
            // Only the first GIF URL is shown, and an empty first entry hides the GIF area just as
            // an empty list does.
            if (gifList.isNotEmpty() && gifList[0].isNotEmpty()) {
                gifLayout.visibility = View.VISIBLE
                (draweeView.hierarchy as GenericDraweeHierarchy)
                    .setPlaceholderImage(R.drawable.placeholder_5)
                // On both the intermediate and the final image, the view is resized to the image's
                // aspect ratio, so it does not keep its layout height.
                val controllerListener =
                    object : BaseControllerListener<ImageInfo>() {
                        override fun onIntermediateImageSet(
                            id: String?,
                            imageInfo: ImageInfo?
                        ) {
                            super.onIntermediateImageSet(id, imageInfo)
                            updateViewSize(draweeView, imageInfo)
                        }

                        override fun onFinalImageSet(
                            id: String?,
                            imageInfo: ImageInfo?,
                            animatable: Animatable?
                        ) {
                            Log.i(
                                "DraweeUpdate",
                                "Image is fully loaded!"
                            )
                            updateViewSize(draweeView, imageInfo)
                        }
                    }

                // Passing the old controller lets Fresco reuse it when a recycled row is bound
                // again, and animations start on their own once loaded.
                val controller = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(ImageRequest.fromUri(gifList[0]))
                    .setOldController(draweeView.controller)
                    .setAutoPlayAnimations(true)
                    .setControllerListener(controllerListener)
                    .build()
                if (controller != null) {
                    draweeView.controller = controller
                }
                // Tapping the GIF opens GifViewActivity with its URL in the "file_url" extra and a
                // fade transition.
                draweeView.setOnClickListener { v1: View? ->
                    val intent =
                        Intent(activity, GifViewActivity::class.java)
                    intent.putExtra("file_url", gifList[0])
                    activity.startActivity(intent)
                    activity.overridePendingTransition(
                        R.anim.fade_in_anim,
                        R.anim.fade_out_anim
                    )
                }
            } else {
                gifLayout.visibility = View.GONE
            }
        }
    }

    override fun onViewAttachedToWindow(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        // onLoadMore runs every time the footer row is attached, including when it scrolls back
        // into view.
        if (holder.itemViewType == FOOTER) {
            onLoadMoreListener.onLoadMore()
        }
    }

    override fun getItemCount(): Int {
        // The footer adds one row after the data; with an empty list and isFooter true, the only
        // row is the footer.
        return if (isFooter) dataList.size + 1 else dataList.size
    }

    /**
     * Builds the colleague action list first, then opens SelfProfileView for the user's own id and
     * ColleagueProfileView for anyone else. Guest users get no screen at all.
     */
    fun showColleagueProfileView(userId: String?) {
        Cache.getInstance().buildColleaguesActionList(context)
        val intent: Intent? = if (userId == Engage.felixId) {
            if (!Engage.isGuestUser) Intent(context, SelfProfileView::class.java) else null
        } else if (!Engage.isGuestUser) {
            Intent(context, ColleagueProfileView::class.java)
        } else {
            null
        }
        if (intent != null) {
            intent.putExtra("felixId", userId)
            intent.putExtra("following", "")
            intent.putExtra("currentTabNumber", 1)
            // The isActivityPerformed flag is set only when the context is a BaseActivity, before
            // the profile screen starts.
            if (context is BaseActivity) {
                context.isActivityPerformed = true
            }
            context.startActivity(intent)
        }
    }

    /**
     * This holder keeps no view references; onBindViewHolder finds each view by id on every bind.
     */
    inner class CommentHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView)

    /**
     * This holder caches the footer text view, but this adapter never changes its text.
     */
    class FooterHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        var footerTxt: TextView

        init {
            footerTxt = itemView.findViewById(R.id.old_feeds_id)
        }
    }

    companion object {
        /**
         * These are the two values getItemViewType returns and that onCreateViewHolder and
         * onBindViewHolder compare against.
         */
        const val FOOTER = 1
        const val ITEM = 2
    }

    /**
     * Shows one reaction icon only when its count is above zero, tagging it with the comment and
     * sending clicks to the activity. A zero count sets it GONE, so recycled rows drop their old
     * icons.
     */
    private fun updateReactionView(
        count: Int,
        imgView: View,
        item: Comment,
    ) {
        if (count > 0) {
            imgView.tag = item
            imgView.visibility = View.VISIBLE
            imgView.setOnClickListener(activity as View.OnClickListener)
        } else {
            imgView.visibility = View.GONE
        }
    }


    /**
     * Sets the aspect ratio to width divided by height, so a 400 by 200 image gives 2.0. Height is
     * then left to wrap content, and null image info leaves the view unchanged.
     */
    internal fun updateViewSize(draweeView: SimpleDraweeView, imageInfo: ImageInfo?) {
        if (imageInfo != null) {
            draweeView.aspectRatio =
                imageInfo.width.toFloat() / imageInfo.height
            draweeView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
    }

}
