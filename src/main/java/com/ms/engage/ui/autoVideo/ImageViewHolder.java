/*
 * Shows one image attachment in a RecyclerView row with Fresco and opens a full viewer when the
 * image is tapped. onBind casts the model to an Attachment and builds a low- and high-resolution
 * request pair from its preview URLs. It sizes the view either from width and height query
 * parameters in the URL or as a square of the display width. The feed id, source object and
 * Activity given to the constructor, together with the position stored by onBind, decide which
 * screen onClick starts and what extras it passes. The two static helpers pick a scale type from
 * decoded image dimensions.
 */
package com.ms.engage.ui.autoVideo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PointF;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.ms.engage.Cache.Attachment;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.ui.ColleagueProfileView;
import com.ms.engage.ui.FeedDetailsView;
import com.ms.engage.ui.IdeaCampaignDetailActivity;
import com.ms.engage.ui.IdeaDetailView;
import com.ms.engage.ui.ImagePageViewerActivity;
import com.ms.engage.ui.MAWebView;
import com.ms.engage.ui.NewReaderPostDetailActivity;
import com.ms.engage.ui.PageDetailActivity;
import com.ms.engage.ui.ProjectDetailsView;
import com.ms.engage.ui.feed.team.ProjectWallScreen;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;

import java.util.HashMap;

import ms.imfusion.model.MModel;

public class ImageViewHolder extends BaseViewHolder implements View.OnClickListener{
    /**
     * Layout resource for this holder; it must contain a SimpleDraweeView with id image, which the
     * constructor looks up and casts.
     */
    public static int LAYOUT_ID = R.layout.attachment_image_item;

    SimpleDraweeView imageView;

    private boolean useUrlDimensions;
    private String feedId;
    private RelativeLayout.LayoutParams layoutParams;
    /**
     * If this is a Comment, onClick opens the viewer for that comment's images; for any other
     * object the feed id is used.
     */
    private Object source;
    private Attachment attachment;
    /**
     * Adapter position from the latest onBind, passed to the image viewer as the position extra.
     */
    private int position;
    private boolean autoPlayAnimations = false;
    /**
     * Side length in pixels for the image view; the constructor replaces the 300 default with the
     * full display width.
     */
    private int imageSize = 300;

    public ImageViewHolder(View itemView, RelativeLayout.LayoutParams layoutParams, String feedId, Object source, int position, Activity context, boolean useUrlDimensions) {
        super(itemView);
        this.context = context;
        imageView = (SimpleDraweeView) itemView.findViewById(R.id.image);
        this.layoutParams = layoutParams;
        this.feedId = feedId;
        this.source = source;
        UiUtility.dpToPx(context, 300.0F);
        this.useUrlDimensions = useUrlDimensions;
        imageView.setOnClickListener(this);
        imageSize = UiUtility.getDisplayPixelWidth(context);

        // Animated images auto-play only when hosted by one of these detail screens; elsewhere the
        // controller is built with auto-play off.
        if (context instanceof FeedDetailsView || context instanceof NewReaderPostDetailActivity || context instanceof PageDetailActivity
                || context instanceof IdeaDetailView || context instanceof IdeaCampaignDetailActivity) {
            autoPlayAnimations = true;
        }
    }

    /**
     * Casts model to Attachment, so any other model type throws ClassCastException; the attachment
     * and position are kept for onClick.
     */
    @Override
    public void onBind(BaseViewHolder holder, Object model, int position){
        attachment = (Attachment)model;
        this.position = position;

        // Only attachments without a repository type get a Fresco image load; the rest just get
        // FIT_XY scaling and the layout params passed to the constructor.
        if(attachment.repositoryType == null) {
            // -1 marks an unset placeholder; the chosen resource is written back to the attachment
            // so later binds reuse it.
            if(attachment.placeHolderID == -1) {
                attachment.placeHolderID = Utility.getPlaceHoldeImageResourceID();
            }
            Uri lowRes;
            Uri highRes;

            // A missing small preview gives an empty low-res URI, and a missing full preview falls
            // back to the low-res one, so both requests always have a URI.
            if (attachment.smallPreviewURL == null) {
                lowRes = Uri.EMPTY;
            } else {
                lowRes = Uri.parse(this.attachment.smallPreviewURL);
            }

            if (attachment.previewURL == null) {
                highRes = lowRes;
            } else {
                highRes = Uri.parse(this.attachment.previewURL);
            }

            AbstractDraweeController imageController = null;
            if(useUrlDimensions) {
                //Get this image height and width too
                String previewURL = attachment.previewURL!=null?attachment.previewURL:"";
                if(previewURL.startsWith("file://")) {
                    lowRes = Uri.EMPTY;
                    previewURL = attachment.extraData!=null?attachment.extraData:"";
                }
                HashMap<String, String> urlMap = Utility.getParameterFromURL(previewURL);
                String height = urlMap.get("height");
                String width = urlMap.get("width");
                ViewGroup.LayoutParams layoutParams;
                layoutParams = imageView.getLayoutParams();
                // Width is always the display width; height then comes from the URL's aspect ratio
                // or, without both parameters, equals that width.
                layoutParams.width = imageSize;
                // Example: width=800 and height=400 give aspect ratio 800/400 = 2.0, so on a
                // 1080-pixel display the view is 1080 wide and about 540 tall. A non-numeric value
                // makes parseInt throw NumberFormatException.
                if(height != null && !height.isEmpty() && width != null && !width.isEmpty()) {
                    int depth = Integer.parseInt(height);
                    int pixlpermm = Integer.parseInt(width);
                    layoutParams = imageView.getLayoutParams();
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    imageView.setAspectRatio((float) pixlpermm / depth);

                    ViewGroup parent = (ViewGroup) imageView.getParent();
                    // Padding on the parent is cleared so the image spans the row edge to edge
                    // when its ratio is known.
                    parent.setPadding(0,0,0,0);
                }
                else {
                    layoutParams = imageView.getLayoutParams();
                    layoutParams.height = imageSize;
                }

                GenericDraweeHierarchy hierarchy = imageView.getHierarchy();
                // A zero corner radius keeps the URL-sized image square-cornered.
                RoundingParams roundingParams = new RoundingParams().setCornersRadius(0);
                hierarchy.setRoundingParams(roundingParams);

                ImageViewHolderUpdateListener controllerUpdateListener = new ImageViewHolderUpdateListener(this);

                // setOldController lets Fresco reuse the controller already attached to this
                // recycled view instead of creating a fresh one.
                imageController = Fresco.newDraweeControllerBuilder()
                        .setLowResImageRequest(ImageRequest.fromUri(lowRes))
                        .setImageRequest(ImageRequest.fromUri(highRes))
                        .setOldController(imageView.getController())
                        .setControllerListener(controllerUpdateListener)
                        .setAutoPlayAnimations(autoPlayAnimations)
                        .build();
            }
            else {
                // Without URL dimensions the attachment's placeholder is set before the load
                // starts, and a different controller listener is attached.
                GenericDraweeHierarchy hierarchy = imageView.getHierarchy();
                hierarchy.setPlaceholderImage(attachment.placeHolderID);

                ImageViewHolderInfoListener controllerInfoListener = new ImageViewHolderInfoListener(this);
                imageController = Fresco.newDraweeControllerBuilder()
                        .setLowResImageRequest(ImageRequest.fromUri(lowRes))
                        .setImageRequest(ImageRequest.fromUri(highRes))
                        .setOldController(imageView.getController())
                        .setAutoPlayAnimations(autoPlayAnimations)
                        .setControllerListener(controllerInfoListener)
                        .build();
            }
            if(imageController != null)
                imageView.setController(imageController);
            // Applied after the controller on both paths: the placeholder stretches to fill, and
            // the loaded image is cropped around the focus point x 0.5, y 0, so the top edge of a
            // tall image stays visible.
            GenericDraweeHierarchy hierarchy = imageView.getHierarchy();
            hierarchy.setPlaceholderImage(attachment.placeHolderID, ScalingUtils.ScaleType.FIT_XY);
            hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FOCUS_CROP);
            hierarchy.setActualImageFocusPoint(new PointF(0.5f,0));
        }
        else {
            GenericDraweeHierarchy hierarchy = imageView.getHierarchy();
            hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
            // Uses the layout params given to the constructor, not a size derived from URL
            // parameters.
            imageView.setLayoutParams(layoutParams);
        }

        imageView.setVisibility(View.VISIBLE);
    }

    /**
     * With Box storage enabled the tap opens the file in MAWebView through the server's box viewer
     * page; otherwise it opens ImagePageViewerActivity for the feed or comment that owns the
     * image.
     */
    @Override
    public void onClick(View v) {
        if(Utility.isBoxStorageEnabled(context)){
            if(attachment != null) {
                Intent intent = new Intent(context.getApplicationContext(),MAWebView.class);

                // The viewer URL is built from the configured domain and host plus the
                // attachment's model id.
                String viewUrl = "https://" + Engage.domain + "." + Engage.url + "/mobile/files/box_viewer?file_id="+((MModel)attachment).id;
                intent.putExtra("url",viewUrl);
                intent.putExtra("title",attachment.name);
                if(context instanceof BaseActivity){
                    ((BaseActivity)context).isActivityPerformed = true;
                }
                context.startActivity(intent);
            }
            else {
                // Without a bound attachment there is no file id, so an error toast is shown
                // instead.
                MAToast.makeText(context, context.getResources().getString(R.string.EXP_MALFORMED_URL), Toast.LENGTH_LONG);
            }
        }
        else {
            Intent intent = new Intent(context.getApplicationContext(),ImagePageViewerActivity.class);
            // Type 2 marks a comment image and sends the comment id and its parent; type 1 marks a
            // feed image keyed by the feed id. Ids that parse to zero or less end the tap without
            // opening a viewer.
            if(source instanceof Comment) {
                String id = ((Comment)source).id;
                if(Integer.parseInt(id) <=0){
                    return;
                }
                intent.putExtra("Id", id);
                intent.putExtra("type", 2);
                intent.putExtra("feedId", feedId);
                intent.putExtra("commentParentID", ((Comment)source).parentID);
            }
            else {
                if(Integer.parseInt(feedId) <=0){
                    return;
                }
                intent.putExtra("feedId", feedId);
                intent.putExtra("Id",feedId);
                intent.putExtra("type", 1);
            }
            intent.putExtra("position",position);
            intent.putExtra("attachmentId",((MModel)attachment).id);
            // Other hosts launch from the application context, which needs FLAG_ACTIVITY_NEW_TASK;
            // ColleagueProfileView starts the viewer itself with request code 13 so it can get a
            // result.
            if(!(context instanceof ColleagueProfileView))
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The host's isActivityPerformed flag is set before launching, and
            // ColleagueProfileView also refreshes its wall tab details.
            if(context instanceof ColleagueProfileView){
                ((ColleagueProfileView)context).isActivityPerformed = true;
                ((ColleagueProfileView)context).updateWallTabDetails();
            }
            else if(context instanceof BaseActivity){
                ((BaseActivity)context).isActivityPerformed = true;
            }
            // When hosted inside a ProjectDetailsView, both the parent and the embedded screen are
            // flagged before the launch.
            if(context.getParent() != null && context.getParent() instanceof ProjectDetailsView){
                ((ProjectDetailsView)context.getParent()).isActivityPerformed = true;
                ((ProjectWallScreen)context).isKeyPressed = true;
            }
            if(context instanceof ColleagueProfileView)
                context.startActivityForResult(intent, 13);
            else
                context.getApplicationContext().startActivity(intent);
        }
    }
    /**
     * Picks a scale type from the decoded size: images under 200 pixels in both dimensions are
     * centered without upscaling, larger ones set the view's aspect ratio and fill it. Example:
     * 150x120 gives CENTER_INSIDE, 150x300 gives aspect 0.5 and FIT_XY. A null imageInfo leaves
     * the view unchanged.
     */
    static void applyImageSizeScale(ImageViewHolder holder, SimpleDraweeView imageView, ImageInfo imageInfo){
        if (imageInfo != null) {
            int width = imageInfo.getWidth();
            int height = imageInfo.getHeight();

            if (width < 200 && height < 200) {
                imageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE);
            } else {
                float aspectRatio = (float) width / height;

                imageView.setAspectRatio(aspectRatio);
                imageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
            }
        }
    }

    /**
     * Uses the same 200-pixel threshold, but larger images keep the view's size and are cropped
     * around the top-center point instead of changing its aspect ratio; imageInfo must not be null
     * here.
     */
    static void applyFocusCropScale(ImageViewHolder holder,ImageInfo imageInfo, SimpleDraweeView imageView){
        int width = imageInfo.getWidth();
        int height = imageInfo.getHeight();

        if (width < 200 && height < 200) {
            imageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE);
        } else {
            imageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FOCUS_CROP);
            imageView.getHierarchy().setActualImageFocusPoint(new PointF(0.5f,0));
        }
    }
}
