/*
 * Shows a grid of chosen media items as square thumbnails, each half the screen width less 24dp,
 * and shows each item's upload state on top. The holder's init hides the row's menu, bottom bar
 * and status badge and sizes the fixed image. onBindViewHolder then loads the picture through
 * processView, picks the scale type from the mime type, and sets the badge, bottom bar and
 * progress view from the attachment's status. Every retry and delete tap goes to the one
 * clickListener given to the constructor, with the tapped item stored in the view's tag.
 */
package com.ms.engage.ui

import android.content.Context
import android.graphics.Color
import android.graphics.PointF
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.generic.GenericDraweeHierarchy
import com.facebook.drawee.view.SimpleDraweeView
import com.ms.engage.Cache.Attachment
import com.ms.engage.Cache.CustomGalleryItem
import com.ms.engage.R
import com.ms.engage.handler.TransactionQManager
import com.ms.engage.utils.FileUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.FontDrawable

class UploadMediaAdapter(
    context: Context,
    attachmentList: ArrayList<CustomGalleryItem>,
    clickListener: View.OnClickListener
) : RecyclerView.Adapter<UploadMediaAdapter.MediaGalleryItemHolder>() {
    var context: Context
    /**
     * Square edge in pixels for every thumbnail, set once in init. Holders read it, and init runs
     * at construction, so it is set before any holder exists.
     */
    internal var width: Int
    var attachmentList: ArrayList<CustomGalleryItem>
    /**
     * With FOCUS_CROP, the point (0.5, 0) keeps the horizontal centre and the top edge of the
     * image when it is cropped.
     */
    private var cropFocusPoint = PointF(0.5f, 0.0f)
    private var fitFocusPoint = PointF(0.5f, 0.0f)
    /**
     * White 12dp glyph drawn from the regular icon font. It is placed left of the Retry text for
     * failed uploads.
     */
    internal var retryDrawble : FontDrawable
    var clickListener: View.OnClickListener

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MediaGalleryItemHolder {
        val v =
            LayoutInflater.from(context).inflate(R.layout.media_gallery_item, parent, false)
        return MediaGalleryItemHolder(v)
    }

    override fun getItemCount(): Int {
        return attachmentList.size
    }

    fun processView(image: SimpleDraweeView?, item: CustomGalleryItem) {
        val mimeType: String = item.mimeType

        if (mimeType.contains("audio")) {
            image!!.setActualImageResource(R.drawable.doc_mp3)
        } else {
            if (item.sdcardPath?.isNotEmpty() == true) {
                val path = StringBuilder("file://").append(item.sdcardPath).toString()
                val imageRequest = Fresco.newDraweeControllerBuilder().setUri(path).setAutoPlayAnimations(true).build()

                imageRequest?.let { controller ->
                    image!!.controller = controller
                }
            } else  {
                image!!.setImageURI("")
            }
        }
    }

    /**
     * Inner class, so it can read the adapter's width. Each row is set up here once, as a square
     * fixed-size image with its overlays hidden. onBindViewHolder shows the overlays again when an
     * item needs them.
     */
    inner class MediaGalleryItemHolder(var view: View) : RecyclerView.ViewHolder(view) {
        init {
            view.findViewById<TextView>(R.id.more_action_menu).hide()
            view.findViewById<RelativeLayout>(R.id.bottom_layout).hide()

            view.findViewById<SimpleDraweeView>(R.id.media_image_fixed).show()
            view.findViewById<SimpleDraweeView>(R.id.media_image_variable).hide()

            view.findViewById<SimpleDraweeView>(R.id.media_image_fixed).layoutParams.width = width
            view.findViewById<SimpleDraweeView>(R.id.media_image_fixed).layoutParams.height = width
            view.findViewById<SimpleDraweeView>(R.id.media_image_fixed).maxHeight = width
            view.findViewById<SimpleDraweeView>(R.id.media_image_fixed).maxWidth = width

            view.findViewById<TextView>(R.id.upload_status_view).hide()
        }
    }

    /**
     * Swaps in the new list reference and redraws every row. No per-item diffing is done.
     */
    fun setData(attachmentList: ArrayList<CustomGalleryItem>) {
        this.attachmentList = attachmentList
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: MediaGalleryItemHolder, position: Int) {
        val item: CustomGalleryItem = attachmentList[position]
        val draweeView = holder.itemView.findViewById<SimpleDraweeView>(R.id.media_image_fixed)
        val hierarchy = draweeView.hierarchy as GenericDraweeHierarchy
        // The placeholder is set before the load starts, so it shows until the image arrives.
        hierarchy.setPlaceholderImage(MediaGalleryAdapter.getNextDrawable())
        processView(holder.itemView.findViewById(R.id.media_image_fixed), item)

        // Audio icons are stretched to fill the square. Photos and videos are cropped around the
        // top-centre focus point.
        if (item.mimeType.contains("audio")) {
            hierarchy.setActualImageFocusPoint(fitFocusPoint)
            hierarchy.actualImageScaleType = ScalingUtils.ScaleType.FIT_XY
        } else {
            hierarchy.actualImageScaleType = ScalingUtils.ScaleType.FOCUS_CROP
            hierarchy.setActualImageFocusPoint(cropFocusPoint)
        }

        // This check ignores case, unlike the "audio" check above, so "video/mp4" and "Video" both
        // show the play overlay.
        if(item.mimeType.contains("Video", true)){
            holder.itemView.findViewById<TextView>(R.id.play_image).show()
        } else {
            holder.itemView.findViewById<TextView>(R.id.play_image).hide()
        }

        val attachment: Attachment? = item.attachmemt

        // Rows are reused, so each branch must set every property another branch may have changed.
        // Otherwise a row could keep a stale retry button, listener or tag.
        if(attachment != null) {
            val pinnedView = holder.itemView.findViewById<RelativeLayout>(R.id.bottom_layout).findViewById<TextView>(R.id.pinned_view)
            // Rotation is reset on each bind, so a reused row always shows the icon unrotated.
            pinnedView.rotation = 0f

            when(attachment.status) {
                // Uploaded: show the file size and a delete action
                1 -> {
                    holder.itemView.findViewById<TextView>(R.id.upload_status_view).visibility = View.VISIBLE
                    holder.itemView.findViewById<TextView>(R.id.upload_status_view).setBackgroundResource(R.drawable.green_circle)
                    holder.itemView.findViewById<TextView>(R.id.upload_status_view).setText(R.string.far_fa_check)
                    holder.itemView.findViewById<RelativeLayout>(R.id.bottom_layout).visibility = View.VISIBLE
                    // Clears the retry background, icon, tag and listener that a failed-status
                    // binding may have left on this reused view.
                    holder.itemView.findViewById<RelativeLayout>(R.id.bottom_layout).findViewById<TextView>(R.id.views_count_view).setBackgroundResource(0)
                    holder.itemView.findViewById<RelativeLayout>(R.id.bottom_layout).findViewById<TextView>(R.id.views_count_view).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                    holder.itemView.findViewById<RelativeLayout>(R.id.bottom_layout).findViewById<TextView>(R.id.views_count_view).tag = null
                    holder.itemView.findViewById<RelativeLayout>(R.id.bottom_layout).findViewById<TextView>(R.id.views_count_view).setOnClickListener(null)
                    // An uploaded item shows its size where failed items show Retry.
                    holder.itemView.findViewById<RelativeLayout>(R.id.bottom_layout).findViewById<TextView>(R.id.views_count_view).text =  FileUtility.getFileSize(item.fileSize)
                    holder.itemView.findViewById<RelativeLayout>(R.id.bottom_layout).findViewById<TextView>(R.id.pinned_view).setText(R.string.far_fa_trash_alt)
                    // The shared listener gets the item back from the tag to know which item to
                    // delete.
                    holder.itemView.findViewById<RelativeLayout>(R.id.bottom_layout).findViewById<TextView>(R.id.pinned_view).tag = item
                    holder.itemView.findViewById<RelativeLayout>(R.id.bottom_layout).findViewById<TextView>(R.id.pinned_view).setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View?) {
                            clickListener.onClick(view)
                        }
                    })
                }
                // Not uploaded: offer retry and delete actions
                2, 3 -> {
                    holder.itemView.findViewById<TextView>(R.id.upload_status_view).visibility = View.VISIBLE
                    holder.itemView.findViewById<TextView>(R.id.upload_status_view).setBackgroundResource(R.drawable.red_circle)
                    holder.itemView.findViewById<TextView>(R.id.upload_status_view).setText(R.string.far_fa_info)
                    holder.itemView.findViewById<RelativeLayout>(R.id.bottom_layout).visibility = View.VISIBLE
                    val viewCountView = holder.itemView.findViewById<RelativeLayout>(R.id.bottom_layout).findViewById<TextView>(R.id.views_count_view)
                    viewCountView.setBackgroundResource(R.color.theme_color)
                    viewCountView.setText(R.string.str_retry)
                    viewCountView.setCompoundDrawablesWithIntrinsicBounds(retryDrawble, null, null, null)
                    // The retry and delete views both carry the item. The shared listener can tell
                    // them apart only by which view was clicked.
                    viewCountView.tag = item
                    viewCountView.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View?) {
                            clickListener.onClick(view)
                        }
                    })

                    holder.itemView.findViewById<RelativeLayout>(R.id.bottom_layout).findViewById<TextView>(R.id.pinned_view).setText(R.string.far_fa_trash_alt)
                    holder.itemView.findViewById<RelativeLayout>(R.id.bottom_layout).findViewById<TextView>(R.id.pinned_view).tag = item
                    holder.itemView.findViewById<RelativeLayout>(R.id.bottom_layout).findViewById<TextView>(R.id.pinned_view).setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View?) {
                            clickListener.onClick(view)
                        }
                    })
                }
                else -> {
                    // Any other status hides the badge and bottom bar. The progress section below
                    // treats these same statuses as still uploading.
                    holder.itemView.findViewById<TextView>(R.id.upload_status_view).visibility = View.GONE
                    holder.itemView.findViewById<RelativeLayout>(R.id.bottom_layout).visibility = View.GONE
                }
            }
        } else {
            holder.itemView.findViewById<TextView>(R.id.upload_status_view).visibility = View.GONE
            holder.itemView.findViewById<RelativeLayout>(R.id.bottom_layout).visibility = View.GONE
        }

        val progressLayout = holder.itemView.findViewById<LinearLayout>(R.id.attachment_progress)

        if (attachment != null) {
            // Statuses 1, 2 and 3 are final states. Any other status counts as in progress. For
            // example, status 0 tags the layout with the attachment's viewId, hands the layout to
            // TransactionQManager with the attachment's task, and dims the thumbnail to half
            // opacity.
            if (attachment.status != 1 && attachment.status != 2 && attachment.status != 3) {
                progressLayout.tag = attachment.viewId
                TransactionQManager.getInstance().setProgressView(attachment, attachment.task, progressLayout)
                progressLayout.show()
                holder.itemView.findViewById<SimpleDraweeView>(R.id.media_image_fixed).alpha = 0.5f
            } else {
                // Full opacity is restored explicitly, because a reused row may still be dimmed
                // from an earlier in-progress item.
                progressLayout.hide()
                holder.itemView.findViewById<SimpleDraweeView>(R.id.media_image_fixed).alpha = 1.0f
            }
        } else {
            progressLayout.hide()
            holder.itemView.findViewById<SimpleDraweeView>(R.id.media_image_fixed).alpha = 1.0f
        }
    }

    init {
        this.attachmentList = attachmentList
        this.clickListener = clickListener
        this.context = context
        // Half of the screen width minus 24dp. For example, on a 1080px-wide screen where 24dp is
        // 72px, this gives (1080 − 72) / 2 = 504px per tile.
        this.width = (UiUtility.getDisplayPixelWidth(context) - UiUtility.dpToPx(
            this.context,
            24F
        )) / 2
        retryDrawble = FontDrawable.Builder(this.context, '\uf2f9', ResourcesCompat.getFont(this.context, R.font.fa_regular_400)).setColor(Color.WHITE).setSizeDp(12).build()
    }
}
