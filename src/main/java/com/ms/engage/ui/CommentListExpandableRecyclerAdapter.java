/*
 * Backs a RecyclerView with a two-level list of comments on one feed. Top-level comments bind
 * through ParentCommentViewHolder and replies through ChildCommentViewHolder, and both inflate the
 * same row layout. An optional header or footer row asks the OnLoadMoreListener for more comments.
 * Both bind paths share private helpers for title, body, time, attachments, likes, reactions, edit
 * and delete actions, profile image and GIF. Taps go back to the OnExpandableItemClickListner or
 * to the hosting activity used as a View.OnClickListener. Per-feed flags come from setFeedId and
 * the other setters and are read on every bind, so they must be set before rows bind. Translation
 * runs asynchronously through a lazily created Amazon Translate client, and parent rows act as
 * Toro players whose nested playback state travels in ExtraPlaybackInfo.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Parcel;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.amazonaws.services.translate.AmazonTranslateAsyncClient;
import com.amazonaws.services.translate.model.TranslateTextRequest;
import com.chinalwb.are.android.inner.Html;
import com.chinalwb.are.render.AreTagHandler;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.DirectMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.SettingPreferencesUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.CustomWebView;
import com.ms.engage.widget.FontDrawable;
import com.ms.engage.widget.PressEffectHelper;
import com.ms.engage.widget.expandablerecyclerview.Adapter.ExpandableRecyclerAdapter;
import com.ms.engage.widget.expandablerecyclerview.Model.ParentListItem;
import com.ms.engage.widget.expandablerecyclerview.Model.ParentWrapper;
import com.ms.engage.widget.expandablerecyclerview.OnExpandableItemClickListner;
import com.ms.engage.widget.expandablerecyclerview.ViewHolder.ChildViewHolder;
import com.ms.engage.widget.expandablerecyclerview.ViewHolder.ParentViewHolder;
import com.ms.engage.widget.recycler.OnLoadMoreListener;

import im.ene.toro.CacheManager;
import im.ene.toro.PlayerSelector;
import im.ene.toro.ToroPlayer;
import im.ene.toro.media.PlaybackInfo;
import im.ene.toro.widget.Container;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import ms.imfusion.model.MConversation;

/**
 * The superclass supplies the flattened mItemList and the isHeader flag that findItemPosition and
 * the translation index rely on. The CacheManager side maps each player order to a key equal to
 * itself.
 */
public class CommentListExpandableRecyclerAdapter extends ExpandableRecyclerAdapter
        implements CacheManager {

    /**
     * This is the same Vector handed to the superclass, and setCommentList replaces both together.
     * Only its size is read here, for the remaining-comment count in the header and footer rows.
     */
    private Vector commentList = null;
    /**
     * Weak so the adapter does not keep the activity alive, which means get() can return null once
     * the activity is collected. The activity must also implement View.OnClickListener, because
     * reaction icons and the reaction total cast it to one.
     */
    WeakReference activityRef = null;
    final OnExpandableItemClickListner itemClickListener;
    final Handler handler;
    /**
     * Soft reference to the context used for inflating layouts, reading strings and building the
     * translation client. Every use dereferences it on the spot.
     */
    private final SoftReference contextRef;
    /**
     * Set only by setFeedId. It is true for LST feeds without a category and for every
     * DirectMessage. It switches header and footer layouts, hides the like buttons, and turns on
     * the reaction strip.
     */
    private boolean showPreviousComments = false;
    /**
     * Starts at 20 and is converted once in the constructor. It sizes the plain like icon and is
     * also used as the right padding of attachment views in parent rows.
     */
    private int likeIconSize = 20;
    /**
     * isVersion12_8Plus gates canModerate. isServer14_2 is one of the conditions for hashtag
     * linkifying in bindBody.
     */
    boolean isVersion12_8Plus, isServer14_2;
    /**
     * Empty until setFeedId runs. It is used for FeedsCache lookups in the more-options check and
     * in the category "O" check at the end of each bind.
     */
    String feedId = "";
    OnLoadMoreListener loadMoreListener;
    /**
     * Left padding applied to every child row and to GIF views, which indents replies under their
     * parent.
     */
    private final int indent;
    /**
     * Right padding for GIF views. The tenor icon gets this value plus 10.
     */
    private int endPadding = 5;
    /**
     * Read-only mode suppresses profile navigation, autoplay, reply, delete and several action
     * links.
     */
    private boolean isReadOnly = false;
    /**
     * Decides whether system comments get a reply action; non-system comments do not depend on it.
     */
    private final boolean showSystemComments;
    /**
     * Target language for translation. toggleTranslation rewrites any value starting with "en" to
     * plain "en" and keeps it, so "en_US" becomes "en" for all later requests.
     */
    private String locale;
    private Feed currentFeed;
    /**
     * Parent rows read this field. When it is non-empty, the user's own system comments lose the
     * delete action.
     */
    String feedState;
    /**
     * When set with isLatestServer, the like link turns into an "add a reaction" or upvote link,
     * and the reaction strip is shown. setShowReactionsLayout forces it false for story collection
     * requests.
     */
    private boolean showReactionsLayout = false;
    /**
     * isLatestServer is fixed in the constructor. isStoryRequestDone is set by setFeedId and, once
     * true, makes bindEditActions hide editing.
     */
    boolean isLatestServer, isStoryRequestDone;
    String trackerEntryId;
    /**
     * Shared between calls to bindReactionIcon within one row. The row bind resets it to false
     * before the six icon calls, so the first visible icon gets no overlap margin.
     */
    private boolean reactionMarginApplied;
    /**
     * True when the current feed is a DirectMessage whose action is STORY_COLLECTION_REQUEST. It
     * hides delete and reaction controls and disables the reaction layout setting.
     */
    private boolean isStoryCollectionRequest;
    /**
     * Lets parent rows offer reply even when the cached feed has comments disabled or is missing.
     */
    boolean canComment;
    boolean canHide;
    /**
     * Created on the first translation request and reused for every later one on this adapter.
     */
    private AmazonTranslateAsyncClient translateClient;

    /**
     * Stores the list both here and in the superclass. Fixed sizes are converted to pixels once,
     * using the activity for display metrics. The user locale is read with default_lang as
     * fallback, and the server flags are cached so binds need no preference reads.
     */
    public CommentListExpandableRecyclerAdapter(Activity activity, Context context, OnExpandableItemClickListner listener, int indentPixel, Vector parentItemList, Handler handler, boolean showSystemComments, OnLoadMoreListener loadMoreListener) {
        // The superclass receives the list first, because it builds the flattened item list that
        // positions are computed from.
        super(parentItemList);
        contextRef = new SoftReference(context);
        activityRef = new WeakReference(activity);
        commentList = parentItemList;
        itemClickListener = listener;
        this.handler = handler;
        // Overwrites the default 20 with its converted value, so likeIconSize is a pixel size from
        // here on.
        likeIconSize = Utility.convertPixelsToDP(likeIconSize,activity);
        Utility.convertPixelsToDP(10,activity);
        // Converted once here and stored as a final field, because the same indent is reused on
        // every child bind.
        indent = Utility.convertPixelsToDP(51,activity);
        endPadding = Utility.convertPixelsToDP(endPadding,activity);
        this.showSystemComments = showSystemComments;
        // Utility.isLatestServer returns an int, and only the value 1 counts as the latest server.
        isLatestServer = Utility.isLatestServer(context) == 1;

        this.loadMoreListener = loadMoreListener;


        // The versions are compared part by part as numbers, so "12.10" counts as later than
        // "12.8". The default "0.0" sorts before "12.8", so an unset version counts as older.
        isVersion12_8Plus = Utility.compareVersion(PulsePreferencesUtility.INSTANCE.get(activity).getString("mangoapps_current_version","0.0"), "12.8");

        new FontDrawable.Builder(context, (char)0xf118, Utility.getBrandingFont(context))
                .setColor(context.getResources().getColor(R.color.grey_about)).setSizeDp(12).build();
        // Falls back to the app's default_lang string when the user has no locale preference
        // stored.
        locale = SettingPreferencesUtility.INSTANCE.get(context).getString("user_locale",context.getString(R.string.default_lang));

        // Cached once; a server version change after construction is not picked up until a new
        // adapter is built.
        isServer14_2 = Utility.isServerVersion14_2(context);

    }

    /**
     * Builds the time line as formatted time, then a platform label, then an edited marker.
     * createdAt must be epoch milliseconds as text; anything unparseable, including null, shows
     * the current time instead.
     */
    private void bindCommentTime(TextView timeTXT,Comment comment){
        String timestamp = comment.createdAt;
        long date = System.currentTimeMillis();
        try{
            // Long.parseLong throws on null or non-numeric input, and the catch below handles both
            // cases the same way.
            date = Long.parseLong(timestamp);
        }catch(Exception e){
            // Falls back to now, so a row with a bad timestamp reads as just posted rather than
            // failing to bind.
            date = System.currentTimeMillis();
        }

        String dateFormat = TimeUtility.formatTime(date);

        // A platform made only of spaces counts as absent, so no platform text is added.
        if(comment.platform!=null&&comment.platform.trim().length()!=0){
            dateFormat = new StringBuilder(dateFormat).append(Utility.getPlatform((Context) contextRef.get(), comment.platform)).toString();
            // Only when the time plus platform label is still blank does the raw platform name
            // follow a "from" string. If both helpers return empty for platform "ios", the line
            // becomes " from ios".
            if(dateFormat.trim().length()==0)
                dateFormat = new StringBuilder(dateFormat).append(" ").append(((Context) contextRef.get()).getString(R.string.str_from)).append(" ").append(comment.platform).toString();
        }

        // The edited marker comes last, after any platform text, separated by " . ".
        if(comment.isEdited)
            dateFormat = new StringBuilder(dateFormat).append(" . ").append(((Context) contextRef.get()).getResources().getString(R.string.str_edited)).toString();

        timeTXT.setText(dateFormat);
    }

    /**
     * Titles may contain links. Underlines are stripped from them, and LinkMovementMethod is set
     * so the link spans receive taps.
     */
    private void bindTitle(TextView titleTXT,Comment comment){
        titleTXT.setText(UiUtility.removeUnderlines(comment.commentTitle));
        titleTXT.setLinksClickable(true);
        titleTXT.setMovementMethod(LinkMovementMethod.getInstance());
    }


    /**
     * Only the first URL in the list is shown or opened. An empty list or an empty first entry
     * hides the GIF area, which also clears GIFs left on a recycled row.
     */
    private void bindGif(SimpleDraweeView gifImageComment, ArrayList gifUrlList, View gifLayout) {
        if(!gifUrlList.isEmpty() && !((String)gifUrlList.get(0)).isEmpty()) {
            gifLayout.setVisibility(View.VISIBLE);
            GenericDraweeHierarchy hierarchy = gifImageComment.getHierarchy();
            hierarchy.setPlaceholderImage(R.drawable.placeholder_5);
            // Both callbacks resize the view, so it takes its final proportions as soon as any
            // frame arrives, not only after a full load.
            BaseControllerListener controllerListener = new BaseControllerListener() {

                @Override
                public void onFinalImageSet(String id, @Nullable Object imageInfo, @Nullable Animatable anim) {
                    ImageInfo imageInfo1 = (ImageInfo) imageInfo;
                    Log.i("DraweeUpdate", "Image is fully loaded!" );
                    updateImageAspectRatio(gifImageComment, imageInfo1);
                }

                @Override
                public void onIntermediateImageSet(String id, @Nullable Object imageInfo1) {

                    // The base listener is called first, then the aspect ratio is adjusted for the
                    // intermediate frame.
                    super.onIntermediateImageSet(id, (ImageInfo) imageInfo1);
                    updateImageAspectRatio(gifImageComment, (ImageInfo) imageInfo1);
                }

            };

            PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
            PipelineDraweeControllerBuilder builder1 = builder.setImageRequest(ImageRequest.fromUri(gifUrlList.get(0).toString()));
            // Passing the view's current controller lets Fresco reuse it on a recycled row instead
            // of starting from nothing.
            PipelineDraweeControllerBuilder builder2 = builder1.setOldController(gifImageComment.getController());
            // Without autoplay an animated GIF would show only its first frame.
            PipelineDraweeControllerBuilder builder3 = builder2.setAutoPlayAnimations(true);
            PipelineDraweeControllerBuilder builder4 = builder3.setControllerListener(controllerListener);
            AbstractDraweeController controllerBuilder = builder4.build();


            // The new controller is installed only when the builder returned one, so a null result
            // leaves the old controller in place.
            if (controllerBuilder != null) {
                gifImageComment.setController(controllerBuilder);
            }
            // The click handler gets the whole list plus index 0, which matches the single GIF
            // shown.
            gifImageComment.setOnClickListener(new MultiTypeClickListener(this, gifUrlList, 0));
        }else
            gifLayout.setVisibility(View.GONE);


    }

    /**
     * commentType 1 rows use upvote wording and also track dislikes and a more-options icon; other
     * rows have plain likes only. The like action shows only while the user has not voted. The
     * count area shows only when likeCount is above zero.
     */
    private void bindLikeButtons(View likeCountLayout,View likeLayout,View dislikeCountLayout,TextView likeTxt,View countLayout,Comment comment){
        TextView likeCountTXT = likeCountLayout.findViewById(R.id.comment_like_count_txt);
        int likeCount = comment.likeCount;
        // For a plain comment with iLiked false, a "Like" link shows. For a type 1 comment the
        // user already disliked, the link is hidden even though iLiked is false.
        if (!comment.iLiked && !(comment.commentType == 1 && comment.iDisLiked)) {
            likeLayout.setVisibility(View.VISIBLE);
            likeTxt.setVisibility(View.VISIBLE);
            if (comment.commentType == 1) {
                likeTxt.setText(R.string.str_upvote);

            } else {
                likeTxt.setText(R.string.str_like);
            }
            // The current label is stored as the tag, so the click handler can tell an upvote link
            // from a like link.
            likeTxt.setTag(likeTxt.getText().toString());
            likeTxt.setOnClickListener(new CommentClickListener(this, comment));
        } else {
            likeLayout.setVisibility(View.GONE);
        }

        if (likeCount > 0) {
            likeCountLayout.setVisibility(View.VISIBLE);
            likeCountTXT.setText(String.valueOf(likeCount));
            // Gives the count area a pressed look, since it also acts as a button.
            PressEffectHelper.attach(likeCountLayout);
            ImageView likeIconImg = likeCountLayout.findViewById(R.id.comment_like_img);

            if (comment.commentType == 1) {
                // The tag holds the upvote string's resource id for type 1 rows. Plain rows reset
                // it to null so a recycled row does not carry a stale tag.
                likeCountLayout.setTag(R.string.str_upvote);
                likeIconImg.setImageResource(R.drawable.upvote);
                // Upvote icons use WRAP_CONTENT in both directions, while plain likes use a
                // fixed likeIconSize square.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)likeIconImg.getLayoutParams();
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                likeIconImg.setLayoutParams(lp);
            } else {
                likeCountLayout.setTag(null);
                likeIconImg.setImageResource(R.drawable.like_small);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)likeIconImg.getLayoutParams();
                lp.width = likeIconSize;
                lp.height = likeIconSize;
                likeIconImg.setLayoutParams(lp);
            }
            // Tapping the count goes to CommentLikeClickListener with the comment itself, not its
            // position.
            likeCountLayout.setOnClickListener(new CommentLikeClickListener(this, comment));
        }else
            likeCountLayout.setVisibility(View.GONE);

        // The dislike count and the more-options icon exist only for type 1 comments. Other rows
        // hide both.
        if (comment.commentType == 1) {
            TextView view_text5 = dislikeCountLayout.findViewById(R.id.comment_dislike_count_txt);
            int dislikeCount = comment.disLikeCount;
            if (dislikeCount > 0) {
                dislikeCountLayout.setVisibility(View.VISIBLE);
                view_text5.setText(String.valueOf(dislikeCount));
                PressEffectHelper.attach(dislikeCountLayout);
                // The dislike count uses CommentLikesClickListener, a different listener class
                // from the like count.
                dislikeCountLayout.setOnClickListener(new CommentLikesClickListener(this, comment));
            } else {
                dislikeCountLayout.setVisibility(View.GONE);
            }
            ImageView layoutMoreOptions = countLayout.findViewById(R.id.comment_more_options);
            // All three parts must hold to hide the icon: the user has voted, the comment is not
            // theirs, and the feed is cached and not theirs. If the feed is missing from
            // FeedsCache, the icon stays visible.
            if ((comment.iLiked || comment.iDisLiked) &&
                    (!comment.fromUserId.equalsIgnoreCase(Engage.felixId)) &&
                    (FeedsCache.getInstance().getFeed(feedId) != null && !FeedsCache.getInstance().getFeed(feedId).fromUserId.equalsIgnoreCase(Engage.felixId))) {
                layoutMoreOptions.setVisibility(View.GONE);
            } else {
                layoutMoreOptions.setVisibility(View.VISIBLE);
                layoutMoreOptions.setTag(comment);
                layoutMoreOptions.setOnClickListener(new CommentMoreOptionsClickListener(this, comment));
            }
        } else {
            dislikeCountLayout.setVisibility(View.GONE);
            countLayout.findViewById(R.id.comment_more_options).setVisibility(View.GONE);
        }

    }

    /**
     * A count of zero hides the icon. The first visible icon in a row gets zero margin, and each
     * later one gets -20 px on the left so the icons overlap. Callers must reset
     * reactionMarginApplied before a row's first call.
     */
    private void bindReactionIcon(int count, View layout, Comment comment) {

        if (count > 0) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) layout.getLayoutParams();
            // Check if margin has been applied or not
            if (!reactionMarginApplied) {
                lp.setMargins(0, 0, 0, 0);
                reactionMarginApplied = true;
            } else {
                // The -20 is in raw pixels, not converted, so the overlap varies with screen
                // density.
                lp.setMargins(-20, 0, 0, 0);
            }
            // The comment is stored as the tag, so the activity's shared click handler knows which
            // comment's reactions were tapped.
            layout.setTag(comment);
            layout.setVisibility(View.VISIBLE);
            layout.setOnClickListener((View.OnClickListener) activityRef.get());
            layout.setLayoutParams(lp);
        } else {
            layout.setVisibility(View.GONE);
        }

    }

    /**
     * The link appears only for comments flagged showTranslatedText. The spinner is hidden on
     * every bind, so a rebind after a translation completes clears it. Callers pass an index
     * already shifted for the header.
     */
    private void bindTranslationAction(Comment comment, LinearLayout seeTranslationLayout, int index) {
        if (comment.showTranslatedText) {
            seeTranslationLayout.setVisibility(View.VISIBLE);
            seeTranslationLayout.findViewById(R.id.translation_action_progress).setVisibility(View.GONE);
            if (comment.isShowingTranslatedlText) {
                ((TextView) seeTranslationLayout.findViewById(R.id.translation_txt)).setText(R.string.str_see_original);
            } else {
                ((TextView) seeTranslationLayout.findViewById(R.id.translation_txt)).setText(R.string.str_see_translation);
            }
            // The listener gets the row layout too, so toggleTranslation can show the spinner
            // inside it.
            seeTranslationLayout.setOnClickListener(new ItemClickListener2(this, comment, index, seeTranslationLayout));
        } else {
            seeTranslationLayout.setVisibility(View.GONE);
        }
    }

    /**
     * A static entry point for the click listener. Three outcomes: switch back to the original
     * text, show a cached translation, or start a network translation. Only the last shows a
     * spinner; the first two just refresh the row.
     */
    public static void toggleTranslation(CommentListExpandableRecyclerAdapter adapter, Comment comment, int index, LinearLayout translationLayout, View view) {
        if (comment.isShowingTranslatedlText) {
            comment.isShowingTranslatedlText = false;
            // No network call is needed to go back; the rebind reads fullMessage again.
            adapter.notifyItemChanged(index);
        } else {
            // A translation received earlier is reused, so toggling back and forth after the first
            // request costs no further calls.
            if (comment.commentTranslatedText != null && !comment.commentTranslatedText.isEmpty()) {
                comment.isShowingTranslatedlText = true;
                adapter.notifyItemChanged(index);
                return;
            }
            // The spinner stays visible until the row is rebound, which happens after the async
            // handler refreshes the index.
            translationLayout.findViewById(R.id.translation_action_progress).setVisibility(View.VISIBLE);
            // This changes the adapter's locale permanently, so later requests also target plain
            // "en".
            if (adapter.locale.startsWith("en"))
                adapter.locale = "en";
            // Built once, from Utility.getTranslationInfo, on the first request that reaches the
            // network.
            if (adapter.translateClient == null)
                adapter.translateClient = new AmazonTranslateAsyncClient(Utility.getTranslationInfo((Context) adapter.contextRef.get()));
            AmazonTranslateAsyncClient awsTransalteClient = adapter.translateClient;

            // Each "<br>" becomes a newline, so line breaks survive translation of what is
            // otherwise plain text. The source language comes from the comment's own
            // commentMsgLocale.
            TranslateTextRequest txtRequest = new TranslateTextRequest()
                    .withText(comment.fullMessage.replaceAll("<br>", "\n"))
                    .withSourceLanguageCode(comment.commentMsgLocale)
                    .withTargetLanguageCode(adapter.locale);
            Log.d("AWS Translate", "sourcelang:" + txtRequest.getSourceLanguageCode());
            Log.d("AWS Translate", "targetlang:" + txtRequest.getTargetLanguageCode());
            // The result goes to TranslateAsyncHandler together with the comment and the
            // header-adjusted index, so that the callback can refresh the right row.
            awsTransalteClient.translateTextAsync(txtRequest, new TranslateAsyncHandler(adapter, comment, index));
        }
    }

    /**
     * Opens the first GIF URL only. The tapped view is not used.
     */
    public static void openGifView(CommentListExpandableRecyclerAdapter adapter, ArrayList gifList, View view) {
        Utility.openGIFView((Context) adapter.contextRef.get(), (String) gifList.get(0));
    }

    /**
     * Nothing opens in read-only mode or on feeds whose intCategory is 18. Guest users get no
     * intent at all. The current user's own id leads to SelfProfileView, and any other id leads to
     * ColleagueProfileView.
     */
    static void openProfile(CommentListExpandableRecyclerAdapter adapter,final String felixID) {
        if (adapter.isReadOnly)
            return;
        if (adapter.currentFeed != null && adapter.currentFeed.intCategory == 18)
            return;
        // This runs before the guest check, so the colleague action list is built even when no
        // screen ends up opening.
        Cache.getInstance().buildColleaguesActionList((Context) adapter.contextRef.get());
        Intent intent = null;
        if (felixID.equals(Engage.felixId)) {
            if(!Engage.isGuestUser)
                intent = new Intent((Context) adapter.activityRef.get(), SelfProfileView.class);
        } else {
            if(!Engage.isGuestUser)
                intent = new Intent((Context) adapter.activityRef.get(), ColleagueProfileView.class);
        }
        // The extras always carry the id, an empty "following" value and tab number 1.
        if (intent != null) {
            intent.putExtra("felixId", felixID);
            intent.putExtra("following", "");
            intent.putExtra("currentTabNumber", 1);
            // The flag is set on the host before leaving it, when the host is a BaseActivity.
            if (adapter.activityRef.get() instanceof BaseActivity) {
                ((BaseActivity) adapter.activityRef.get()).isActivityPerformed = true;
            }

            ((Activity) adapter.activityRef.get()).startActivity(intent);
        }
    }

    /**
     * Moderation needs server 12.8 or later. Past that, a domain admin always qualifies. Otherwise
     * the user qualifies only as team admin of the feed's conversation, and only when comments are
     * enabled and convId is set.
     */
    private boolean canModerate(){
        if(!isVersion12_8Plus){
            return false;
        }else if(Utility.isDomainAdmin((Context) contextRef.get())){
            return true;
        }else if(currentFeed != null && currentFeed.areCommentsEnabled && currentFeed.convId != null){
            // A null conversation from MATeamsCache falls through to false.
            MConversation conv = MATeamsCache.getProject(currentFeed.convId);
            if(conv != null && conv.isTeamAdmin)
                return true;
        }
        return false;
    }

    /**
     * Searches the flattened mItemList from the start, matching a parent wrapper's comment or a
     * plain child comment by id, ignoring case. When nothing matches, position stays 0.
     */
    private int findItemPosition(String id){
        int position = 0;
        for(int i=0;i<mItemList.size();i++){
            if(((mItemList.get(i) instanceof ParentWrapper) && (((Comment)((ParentWrapper) mItemList.get(i)).getParentListItem()).id.equalsIgnoreCase(id)))
                    || ((mItemList.get(i) instanceof Comment) && (((Comment)mItemList.get(i)).id.equalsIgnoreCase(id)))){
                position = i;
                break;
            }
        }
        // The header row sits before every list item, so a match at index 3 becomes adapter
        // position 4.
        if(isHeader) {
            position++;
        }
        return position;
    }

    /**
     * Looks up the sender in the colleague cache. A missing sender gets a minimal EngageUser built
     * from the comment's sender fields and added to the master list. The placeholder is drawn from
     * that user's name. A real photo loads only when the user does not have a default photo.
     */
    private void bindProfileImage(View itemView, Comment comment) {
        final SimpleDraweeView profileImgView = itemView.findViewById(R.id.profile_img);
        PressEffectHelper.attach(profileImgView);
        EngageUser user = MAColleaguesCache.getInstance().getColleague(comment.fromUserId);
        if (user == null) {
            // Presence 1 and empty strings fill the fields the cache object needs when no server
            // data exists for this sender.
            user = new EngageUser(comment.fromUserId, comment.senderName);
            user.presence = 1;
            user.presenceStr = "";
            user.userType = "";
            user.imageUrl = comment.senderImgURL;
            user.profileImage = null;
            MAColleaguesCache.getInstance().addColleaguetoMasterAll(user);
            user.hasDefaultPhoto = Utility.isDefaultPhoto(user.imageUrl);
        }
        profileImgView.setVisibility(View.VISIBLE);
        // Photo shape 2 rounds the avatar into a circle. Other shapes keep whatever rounding the
        // layout defines.
        if (Utility.getPhotoShape((Context) contextRef.get()) == 2) {
            RoundingParams roundingParam = profileImgView.getHierarchy().getRoundingParams();
            // When the hierarchy has no rounding params, no circle is applied.
            if (roundingParam != null) {
                roundingParam.setRoundAsCircle(true);
                profileImgView.getHierarchy().setRoundingParams(roundingParam);
            }
        }
        // The placeholder is set before the URI, so it shows while the photo loads or when the URI
        // is empty.
        profileImgView.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserName((Context) contextRef.get(), user));
        if (!user.hasDefaultPhoto) {
            if (comment.senderImgURL != null) {
                // Spaces are escaped to %20, so a URL with spaces still parses as a URI.
                profileImgView.setImageURI(comment.senderImgURL.replace(" ", "%20"));
            } else {
                // Uri.EMPTY clears the image a recycled view may still hold, leaving only the
                // placeholder.
                profileImgView.setImageURI(Uri.EMPTY);
            }
        } else {
            profileImgView.setImageURI(Uri.EMPTY);
        }

        profileImgView.setOnClickListener(new CommentUserClickListener(this, comment));
        // The accepted-answer mark applies only to commentType 1. Every other row hides it
        // explicitly, so a recycled row cannot keep it.
        if (comment.commentType == 1) {
            ImageView acceptAnswerView = itemView.findViewById(R.id.accept_answer_view);
            if (comment.isAcceptedAnswer) {
                acceptAnswerView.setVisibility(View.VISIBLE);
            } else {
                acceptAnswerView.setVisibility(View.GONE);
            }
        } else {
            itemView.findViewById(R.id.accept_answer_view).setVisibility(View.GONE);
        }
    }

    /**
     * The section shows when the comment has attachments or when position is -1.
     * Utility.filterAttachments fills it, using the activity's scrolling container to place the
     * attachment views.
     */
    private void bindAttachments(LinearLayout attachmentsLayout, int position, Comment comment){
        if ((comment.attachments.size() > 0) || (position == -1)) {
            attachmentsLayout.setVisibility(View.VISIBLE);
            View scrollLayout;
            // nestedScroll is preferred when present; otherwise the comments list itself is passed
            // as the scrolling view.
            if(((Activity)activityRef.get()).findViewById(R.id.nestedScroll) == null)
                scrollLayout = ((Activity)activityRef.get()).findViewById(R.id.comments_list_id);
            else
                scrollLayout = ((Activity)activityRef.get()).findViewById(R.id.nestedScroll);
            Utility.filterAttachments(attachmentsLayout, comment,(Activity)activityRef.get(), handler, feedId, scrollLayout);
        } else {
            attachmentsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true only when the edit link should show and be wired; the caller attaches its click
     * listener only in that case. Edit needs edit permission and a story request that is not done.
     * A read-only view blocks it unless reactions are shown. Only the user's own non-system
     * comments that are not HTML qualify.
     */
    private boolean bindEditActions(View editAreaView,View rightDotTxt1,View editTxt,View rightDotTxt2,Comment comment){
        // The first clause hides editing in a read-only view only when reactions are not shown. A
        // read-only view with reactions can still offer edit, subject to the other checks.
        if((!showReactionsLayout && isReadOnly) || !Utility.canEdit((Context) contextRef.get()) || isStoryRequestDone){
            rightDotTxt1.setVisibility(View.GONE);
            editAreaView.setVisibility(View.GONE);
            rightDotTxt2.setVisibility(View.GONE);
            return false;
        }else if (!comment.isSystem) {
            // HTML comments render in a web view and cannot be edited here, even the user's own.
            if (comment.fromUserId.equals(Engage.felixId) && !(comment.msgContentType != null && comment.msgContentType.equals("HTML"))) {
                editAreaView.setVisibility(View.VISIBLE);
                // The first separator dot shows only when no like or dislike text precedes it and
                // the row is not in previous-comments mode.
                if (!comment.iLiked && !comment.iDisLiked && !showPreviousComments)
                    rightDotTxt1.setVisibility(View.VISIBLE);
                else
                    rightDotTxt1.setVisibility(View.GONE);
                // The comment goes into the tag so the edit handler can find it. rightDotTxt2 is
                // not touched on this path; the caller sets it later in the reply logic.
                editTxt.setTag(comment);
                return true;
            } else {
                rightDotTxt1.setVisibility(View.GONE);
                editAreaView.setVisibility(View.GONE);
                rightDotTxt2.setVisibility(View.GONE);
                return false;
            }
        }else {
            rightDotTxt1.setVisibility(View.GONE);
            rightDotTxt2.setVisibility(View.GONE);
            editAreaView.setVisibility(View.GONE);
            return false;
        }
    }

    /**
     * The translated text is used only when translation is on and the translation is non-empty;
     * otherwise fullMessage is used. An empty body hides the view. Wiki revision links are
     * rewritten to a mobile path and an app scheme before rendering. RICH content goes through the
     * ARE Html parser and other content through KUtility.fromHtml.
     */
    private void bindBody(TextView comment, Comment commentItem) {
        String commentStr = commentItem.fullMessage;
        int commentListSize = commentList.size();
        if(commentItem.isShowingTranslatedlText && commentItem.commentTranslatedText != null && !commentItem.commentTranslatedText.isEmpty())
            commentStr = commentItem.commentTranslatedText;

        // After the translation choice, an empty body hides the text view entirely, leaving only
        // title and attachments.
        if (commentStr.isEmpty()) {
            comment.setVisibility(View.GONE);
        } else {
            comment.setVisibility(View.VISIBLE);
            if (commentStr.contains("/view_revision") || commentStr.contains("/mobile/wikis/view_revision")) {
                // String.replace swaps every occurrence, not just the first, and "/user" wins over
                // "mlink" when both appear.
                if (commentStr.contains("/user")) {
                    commentStr = commentStr.replace("/user","/mobile");
                } else if (commentStr.contains("mlink")) {
                    commentStr = commentStr.replace("mlink","/mobile");
                }
                // If "/mobile" is missing, indexOf with fromIndex -1 searches from 0. The
                // mobileIndex >= 0 check below then skips the rewrite.
                int mobileIndex = commentStr.indexOf("/mobile");
                int viewRevisionIndex= commentStr.indexOf("?", mobileIndex);
                // The "?" must come after "/mobile". A link with no query string keeps its
                // original path.
                if (mobileIndex >= 0 && viewRevisionIndex > mobileIndex) {
                    String mobileURL = commentStr.substring(mobileIndex,viewRevisionIndex);
                    commentStr = commentStr.replace(mobileURL,"/mobile/wikis/view_revision");
                }
                if(commentStr.contains("https://")){
                    // Swapping the https scheme for the app's own scheme makes the app handle a
                    // tapped revision link itself.
                    commentStr = commentStr.replace("https://", "engageschemea://");
                }
                commentStr = commentStr.replace("update_changes","web_part");
                // RICH bodies are parsed after Utility.decodeTags, with an AreTagHandler for the
                // editor's custom tags; other bodies use KUtility.fromHtml.
                if ((commentItem.msgContentType != null && commentItem.msgContentType.equalsIgnoreCase("RICH"))) {
                    AreTagHandler custom_tag_handler = new AreTagHandler();
                    comment.setText(Html.fromHtml(Utility.decodeTags(commentStr), 1, null, custom_tag_handler));
                }
                else {
                    comment.setText(KUtility.INSTANCE.fromHtml(commentStr));
                }
                comment.setLinksClickable(true);
            } else {
                if(commentItem.msgContentType!=null&&commentItem.msgContentType.equalsIgnoreCase("RICH")){
                    AreTagHandler custom_tag_handler = new AreTagHandler();
                    // Unlike the revision-link branch, this RICH path also passes the parsed text
                    // through Html.noTrailingwhiteLines.
                    comment.setText(Html.noTrailingwhiteLines(Html.fromHtml(Utility.decodeTags(commentStr), 1, null, custom_tag_handler)));
                } else {
                    comment.setText(KUtility.INSTANCE.fromHtml(commentStr));

                    // Idea campaign messages that already contain anchors keep their HTML links
                    // without being linkified again. Every other plain body is linkified.
                    if (commentStr.contains("<a href") && (commentStr.contains("added a new Idea") || commentStr.contains("under this Idea Campaign") || commentStr.contains("removed this Idea from campaign"))) {
                        comment.setLinksClickable(true);
                    } else {
                        // Hashtags are linkified only outside previous-comments mode, on servers
                        // reporting 14.2, and when the comment says it contains hashtags.
                        Utility.linkifyTextView(comment, (Context) activityRef.get(), false, true, !showPreviousComments && isServer14_2 && commentItem.isContainsHashTag);
                    }
                }
            }

            // Set after every rendering path, so the link spans in any branch respond to taps.
            comment.setMovementMethod(LinkMovementMethod.getInstance());
        }

    }

    // Update aspect ratio for ImageView based on ImageInfo
    void updateImageAspectRatio(SimpleDraweeView imageView, @Nullable ImageInfo imageInfo) {
        // The ratio is width over height; for example, 480x270 gives 1.78. Height
        // WRAP_CONTENT lets the aspect ratio set the height. A null info, as on failure, leaves
        // the view unchanged.
        if (imageInfo != null) {
            float aspectRatio = (float) imageInfo.getWidth() / imageInfo.getHeight();
            imageView.setAspectRatio(aspectRatio);
            imageView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
    }

    /**
     * Identity mapping: order 3 becomes key 3.
     */
    @NonNull
    @Override
    public Object getKeyForOrder(int order) {
        return order;
    }

    @Nullable
    @Override
    public Integer getOrderForKey(@NonNull Object key) {
        // Only Integer keys map back to an order. Any other key type returns null.
        if (key instanceof Integer) {
            return (Integer) key;
        }
        return null;
    }

    /**
     * Refreshes the row holding the given comment id. With an unknown id, findItemPosition returns
     * 0, or 1 with a header.
     */
    public void notifyItemByCommentID(String id){
        int position = findItemPosition(id);
        notifyItemChanged(position);
    }

    /**
     * Casts to the concrete holder created by onCreateChildViewHolder and forwards to the typed
     * overload.
     */
    @Override
    public void onBindChildViewHolder(ChildViewHolder childViewHolder, int position, Object childListItem) {
        onBindChildViewHolder((ChildCommentViewHolder) childViewHolder, position, childListItem);
    }

    /**
     * The spinner is hidden on every bind. In previous-comments mode the label shows how many
     * comments are not loaded yet: for example, commentCount 25 with 10 loaded shows 15. countText
     * is only non-null in that mode, so the count is set only then.
     */
    @Override
    protected void onBindFooterViewHolder(RecyclerView.ViewHolder holder, int position) {
        final LoadMoreViewHolder footerHolder = (LoadMoreViewHolder) holder;
        footerHolder.progressBar.setVisibility(View.GONE);

        if(showPreviousComments) {
            // currentFeed must be set through setFeedId before this runs, because it is
            // dereferenced without a null check.
            int count = currentFeed.commentCount - commentList.size();
            footerHolder.countText.setText(String.valueOf(count));
        }

        footerHolder.itemView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The spinner shows at once and stays until the row is bound again. The
                        // listener itself is optional.
                        footerHolder.progressBar.setVisibility(View.VISIBLE);

                        if (loadMoreListener != null) {
                            loadMoreListener.onLoadMore();
                        }
                    }
                });
    }

    /**
     * Mirrors the footer exactly: same count calculation, same spinner handling, and same
     * load-more callback.
     */
    @Override
    protected void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        final LoadMoreViewHolder headerHolder = (LoadMoreViewHolder) holder;
        headerHolder.progressBar.setVisibility(View.GONE);

        if(showPreviousComments) {
            // Same calculation as the footer, from the feed's total count and the loaded list
            // size.
            int count = currentFeed.commentCount - commentList.size();
            headerHolder.countText.setText(String.valueOf(count));
        }

        headerHolder.itemView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        headerHolder.progressBar.setVisibility(View.VISIBLE);

                        if (loadMoreListener != null) {
                            loadMoreListener.onLoadMore();
                        }
                    }
                });

    }

    /**
     * Casts to the concrete parent holder and forwards to the typed overload.
     */
    @Override
    public void onBindParentViewHolder(ParentViewHolder parentViewHolder, int position, ParentListItem parentListItem) {
        onBindParentViewHolder((ParentCommentViewHolder) parentViewHolder, position, parentListItem);
    }

    /**
     * The layout is chosen when the holder is created. A later change to showPreviousComments does
     * not swap the footer layout until the holder is recreated.
     */
    @Override
    public RecyclerView.ViewHolder onCreateFooterHolder(ViewGroup parent) {

        if (showPreviousComments) {

            return new LoadMoreViewHolder(LayoutInflater.from((Context) contextRef.get()).inflate(R.layout.comment_show_previous_footer, parent, false));
        } else {
            return new LoadMoreViewHolder(LayoutInflater.from((Context) contextRef.get()).inflate(R.layout.old_feeds_footer_layout, parent, false));
        }
    }

    /**
     * Uses the same two layouts as the footer, chosen the same way.
     */
    @Override
    public RecyclerView.ViewHolder onCreateHeaderHolder(ViewGroup parent) {
        if (showPreviousComments) {
            return new LoadMoreViewHolder(LayoutInflater.from((Context) contextRef.get()).inflate(R.layout.comment_show_previous_footer, parent, false));
        } else {
            return new LoadMoreViewHolder(LayoutInflater.from((Context) contextRef.get()).inflate(R.layout.old_feeds_footer_layout, parent, false));
        }
    }



    /**
     * Detaches the shared Utility.snapHelper from whatever RecyclerView it was attached to, every
     * time any row leaves the window.
     */
    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        Utility.snapHelper.attachToRecyclerView(null);
    }

    /**
     * The position is looked up in mItemList, so the comment must still be there when this runs.
     * Otherwise 0, or 1 with a header, is reported as removed.
     */
    public void removeItemByCommentID(String id){
        int position = findItemPosition(id);
        notifyItemRemoved(position);
    }

    public void setCanComment(boolean canComment) {
        this.canComment = canComment;
    }

    /**
     * Both the superclass data and the local reference are replaced before the full refresh, so
     * counts and rows come from the same list.
     */
    public void setCommentList(Vector commentList) {
        super.setData(commentList);
        this.commentList = commentList;
        notifyDataSetChanged();
    }

    /**
     * Caches the feed and derives the mode flags. An LST feed with an empty category turns
     * previous-comments mode on, and one with category "X" turns it off. Any DirectMessage turns
     * it on whatever its type. The story flags are only ever set to true here.
     */
    public void setFeedId(String feedId) {
        this.feedId = feedId;
        currentFeed = FeedsCache.getInstance().getFeed(feedId);
        // A null category counts the same as an empty one.
        if (currentFeed != null && currentFeed.feedType != null && currentFeed.feedType.equals("LST")) {
            if (currentFeed.category == null || currentFeed.category.length() == 0) {
                showPreviousComments = true;
            } else {
                showPreviousComments = false;
            }
        } else {
            showPreviousComments = false;
        }
        // This check runs after the LST check and overrides it for direct messages.
        if (currentFeed instanceof DirectMessage) {
            showPreviousComments = true;
            if(((DirectMessage)currentFeed).feedAction != null && ((DirectMessage)currentFeed).feedAction.getActionType().equalsIgnoreCase("STORY_COLLECTION_REQUEST")) {
                isStoryCollectionRequest = true;
                // A story request counts as done once it is published or its status is exactly
                // "expired".
                isStoryRequestDone = ((DirectMessage) currentFeed).feedAction.isStoryPublished() || ((DirectMessage) currentFeed).feedAction.getStatus().equals("expired");
            }
        }
    }

    public void setCanHide(boolean canHide) {
        this.canHide = canHide;
    }

    public void setIsReadOnlyView(boolean readOnly) {
        this.isReadOnly = readOnly;
    }

    /**
     * A story collection request always forces reactions off. setFeedId must run first, or this
     * override cannot see the flag.
     */
    public void setShowReactionsLayout(boolean showReactionsLayout) {
        this.showReactionsLayout = showReactionsLayout;

        if(isStoryCollectionRequest)
            this.showReactionsLayout = false;
    }

    /**
     * Serves both the header and the footer. The label is set in code to the previous-comments
     * string for either layout. countText is looked up only in previous-comments mode and stays
     * null otherwise.
     */
    class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        final View progressBar;
        TextView countText;

        public LoadMoreViewHolder(View v) {
            super(v);
            TextView categoryNameTXT = (TextView)v.findViewById(R.id.old_feeds_id);
            progressBar = v.findViewById(R.id.old_feeds_footer_progressbar);
            categoryNameTXT.setText(((Context) contextRef.get()).getString(R.string.str_prev_comments));
            // Starts hidden; a tap on the row shows it.
            progressBar.setVisibility(View.GONE);

            // Only the previous-comments layout is looked up for this count view, so the field
            // stays null with the other layout.
            if(showPreviousComments)
                countText =  v.findViewById(R.id.comment_left_count);

        }


    }




    /**
     * Looks up all reply row views once at creation, so binding does no view searches for them.
     * The web view used for HTML comments gets the activity and a transparent background here.
     */
    public class ChildCommentViewHolder extends ChildViewHolder{
        private TextView titleText = null;
        private TextView commentText = null;
        private TextView timeText = null;
        private LinearLayout attachmentsLayout = null;
        private LinearLayout likeTextLayout = null;
        private LinearLayout countLayout = null;
        private TextView likeText;
        private TextView editText = null;
        private TextView replyText = null;
        private LinearLayout editLayout;
        private TextView dot1Text, dot2Text, dot3Text, deleteText;
        private LinearLayout likeCountLayout, dislikeCountLayout;
        private ImageView zendeskImage = null;
        private RelativeLayout reactionLayout;
        public CustomWebView commentWebview;
        public SimpleDraweeView gifImageComment;
        View tenorIcon,gifLayout;
        public LinearLayout mainLayout,webCommentLayout,seeTranslationLayout;
        public TextView webTitleComment;


        public ChildCommentViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.comment_title);
            commentText = (TextView) itemView.findViewById(R.id.comment_txt);
            timeText = (TextView) itemView.findViewById(R.id.comment_time_txt);
            attachmentsLayout = (LinearLayout) itemView.findViewById(R.id.attachments_layout);
            likeTextLayout = (LinearLayout) itemView.findViewById(R.id.like_txt_layout);
            countLayout = (LinearLayout) itemView.findViewById(R.id.count_layout);
            editText = (TextView) itemView.findViewById(R.id.comment_edit_txt);
            replyText = (TextView) itemView.findViewById(R.id.comment_reply_txt);
            likeText = (TextView) itemView.findViewById(R.id.comment_like_txt);
            editLayout = (LinearLayout) itemView.findViewById(R.id.commentEditView);
            dot1Text = (TextView) itemView.findViewById(R.id.dot_txt1);
            dot2Text = (TextView) itemView.findViewById(R.id.dot_txt2);
            dot3Text = (TextView) itemView.findViewById(R.id.dot_txt3);
            deleteText = (TextView) itemView.findViewById(R.id.comment_delete_txt);
            likeCountLayout = (LinearLayout) itemView.findViewById(R.id.like_count_layout);
            dislikeCountLayout = (LinearLayout) itemView.findViewById(R.id.dislike_count_layout);
            zendeskImage = (ImageView) itemView.findViewById(R.id.posted_to_zendesk_img);
            ImageView seperator_1 = (ImageView) itemView.findViewById(R.id.line);
            LinearLayout comment_item_layout = (LinearLayout) itemView.findViewById(R.id.comment_outer_layout);
            reactionLayout = (RelativeLayout)itemView.findViewById(R.id.dm_reply_reaction_layout);
            LinearLayout commentMainLayout = (LinearLayout) itemView.findViewById(R.id.comment_outer_layout);
            gifImageComment = (SimpleDraweeView) itemView.findViewById(R.id.gifImageComment);
            tenorIcon = itemView.findViewById(R.id.tenor_icon);
            gifLayout = itemView.findViewById(R.id.gif_layout);
            commentWebview = itemView.findViewById(R.id.comment_web_view);
            // The web view receives the activity when the holder is built, not on each bind.
            commentWebview.setActivity((Activity)activityRef.get());
            // A fully transparent background lets the row's own background show behind HTML
            // content.
            commentWebview.setBackgroundColor(0x00000000);
            mainLayout = itemView.findViewById(R.id.main_layout);
            webCommentLayout = itemView.findViewById(R.id.web_comment_layout);
            webTitleComment = itemView.findViewById(R.id.comment_title_web);
            seeTranslationLayout = itemView.findViewById(R.id.translation_layout);

        }

    }
    /**
     * Binds one reply row. HTML comments load their URL in the web view. Other comments render
     * title, body and translation link in the main layout. The shared helpers then set time,
     * attachments, likes, reactions, actions and avatar. Later steps can override visibility set
     * by earlier helpers, so the order of the blocks matters.
     */
    public void onBindChildViewHolder(final ChildCommentViewHolder holder, final int position, final Object childListItem) {

        final Comment  comment =(Comment) childListItem;
        if(comment.msgContentType != null && comment.msgContentType.equalsIgnoreCase("HTML")) {
            holder.mainLayout.setVisibility(View.GONE);
            holder.webCommentLayout.setVisibility(View.VISIBLE);
            // HTML comments load from msgContentUrl, not from the message text.
            holder.commentWebview.loadUrl(comment.msgContentUrl);
            bindTitle(holder.webTitleComment, comment);
        } else {
            holder.mainLayout.setVisibility(View.VISIBLE);
            holder.webCommentLayout.setVisibility(View.GONE);
            bindTitle(holder.titleText, comment);
            holder.commentText.setTag(comment);
            bindBody(holder.commentText, comment);
            // The translation index is shifted by one when a header row exists, matching the
            // adapter position the async refresh will notify.
            bindTranslationAction(comment, holder.seeTranslationLayout,isHeader ? position+1 : position);
        }

        // Every reply is indented by the same fixed amount; the right padding is cleared to 0.
        holder.itemView.setPadding(indent, 0, 0, 0);

        bindCommentTime(holder.timeText,comment);

        View view_text3 = holder.zendeskImage;
        if (comment.postedToZendesk) {
            view_text3.setVisibility(View.VISIBLE);
        } else {
            view_text3.setVisibility(View.GONE);
        }

        //Show attachments if any
        bindAttachments(holder.attachmentsLayout,position,comment);
        //Add Like Layout
        if (holder.likeTextLayout != null && holder.countLayout != null && !showPreviousComments) {
            // Like buttons are bound only outside previous-comments mode. In that mode, the like
            // and count layouts are hidden instead.
            bindLikeButtons(holder.likeCountLayout,holder.likeTextLayout,holder.dislikeCountLayout,holder.likeText,holder.countLayout,comment);
        }else if(holder.likeTextLayout != null && holder.countLayout != null){
            holder.likeTextLayout.setVisibility(View.GONE);
            holder.countLayout.setVisibility(View.GONE);
        }
        //Reaction icons

        if(!showReactionsLayout && !showPreviousComments && !isStoryCollectionRequest) {
            // Child rows show reactions whenever reactions, previous-comments mode or a story
            // request is on. Unlike parent rows, they do not check commentType.
            holder.reactionLayout.setVisibility(View.GONE);
        } else if (comment.likeCount == 0 &&
                comment.superlikeCount == 0 &&
                comment.hahaCount == 0 &&
                comment.yayCount == 0 &&
                comment.wowCount == 0 &&
                comment.sadCount == 0) {
            // All six counts at zero hide the strip, even when reactions are enabled.
            holder.reactionLayout.setVisibility(View.GONE);
        } else {
            holder.reactionLayout.setVisibility(View.VISIBLE);
            // The reaction strip replaces the like-count layout, so the count layout is hidden
            // whenever the strip shows.
            holder.countLayout.setVisibility(View.GONE);

            // Reset so the first visible icon in this row gets no overlap margin.
            reactionMarginApplied = false;
            bindReactionIcon(comment.likeCount, holder.reactionLayout.findViewById(R.id.reaction_like_img), comment);
            bindReactionIcon(comment.superlikeCount, holder.reactionLayout.findViewById(R.id.reaction_superlike_img), comment);
            bindReactionIcon(comment.hahaCount, holder.reactionLayout.findViewById(R.id.reaction_haha_img), comment);
            bindReactionIcon(comment.yayCount, holder.reactionLayout.findViewById(R.id.reaction_yay_img), comment);
            bindReactionIcon(comment.wowCount, holder.reactionLayout.findViewById(R.id.reaction_wow_img), comment);
            bindReactionIcon(comment.sadCount, holder.reactionLayout.findViewById(R.id.reaction_sad_img), comment);

            // For example, 3 likes plus 1 haha gives 4, which is then formatted for display.
            int totalCount = comment.likeCount + comment.superlikeCount + comment.sadCount + comment.wowCount + comment.yayCount + comment.hahaCount;
            TextView countTotal = holder.reactionLayout.findViewById(R.id.reaction_count_total);
            countTotal.setTag(comment);
            // Tapping the total goes to the hosting activity, with the comment taken from the tag.
            countTotal.setOnClickListener((View.OnClickListener) activityRef.get());
            countTotal.setText(Utility.formatTotalCount(totalCount));
        }

        // Runs after the like binding, so its dot visibility is what applies until the reaction
        // block below changes it.
        final boolean canEdit = bindEditActions(holder.editLayout,holder.dot1Text,holder.editText,holder.dot2Text,comment);
        if(canEdit) {
            holder.editText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemClickListener.onChildClick(comment, view.getId(), view);
                }
            });
        }

        // On the latest server with reactions shown, the like link becomes an upvote or "add a
        // reaction" link. Its icons are cleared, overriding bindLikeButtons.
        if(showReactionsLayout && isLatestServer) {
            if(canEdit)
                holder.dot1Text.setVisibility(View.VISIBLE);
            else
                holder.dot1Text.setVisibility(View.GONE);

            // Type 1 rows always show the upvote link here and hide the first dot, even when
            // editing is allowed.
            if (comment.commentType == 1) {
                holder.likeTextLayout.setVisibility(View.VISIBLE);
                holder.likeText.setText(R.string.str_upvote);
                holder.likeText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                holder.dot1Text.setVisibility(View.GONE);
            }else{
                holder.likeTextLayout.setVisibility(View.VISIBLE);
                holder.likeText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                holder.likeText.setText(R.string.str_add_a_reaction);
                // The string resource id is stored as the tag, marking the link as the reaction
                // picker for the click handler.
                holder.likeText.setTag(R.string.str_add_a_reaction);
            }
            // Replaces any CommentClickListener set by bindLikeButtons, so the item listener
            // handles the tap instead.
            holder.likeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    itemClickListener.onChildClick(comment, view.getId(), view);
                }
            });
        }
        // Replies are offered only on top-level comments, those with parentID "-1", and only when
        // the cached feed has comments enabled.
        if(currentFeed != null && currentFeed.areCommentsEnabled && comment.parentID.equals("-1")){
            // Replies are hidden throughout previous-comments mode. System comments get a reply
            // link only when showSystemComments is true.
            if (((!comment.isSystem) || (comment.isSystem && showSystemComments)) && !showPreviousComments) {
                holder.replyText.setVisibility(View.VISIBLE);
                holder.replyText.setTag(comment);
                holder.replyText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        itemClickListener.onChildClick(comment, view.getId(), view);
                    }
                });
                // The second dot is hidden when the user has voted and edit is not showing, so no
                // separator is left alone.
                if((comment.iLiked || comment.iDisLiked) && holder.editLayout.getVisibility() == View.GONE)
                    holder.dot2Text.setVisibility(View.GONE);
                else
                    holder.dot2Text.setVisibility(View.VISIBLE);
            }else{
                holder.dot2Text.setVisibility(View.GONE);
                holder.replyText.setVisibility(View.GONE);
            }
        }else{
            holder.dot2Text.setVisibility(View.GONE);
            holder.replyText.setVisibility(View.GONE);
        }
        // Story collection requests never show delete. Otherwise the owner or a moderator may
        // delete a non-system comment.
        if(isStoryCollectionRequest) {
            holder.dot3Text.setVisibility(View.GONE);
            holder.deleteText.setVisibility(View.GONE);
        } else {
            if (!comment.isSystem) {
                if (comment.fromUserId.equals(Engage.felixId) || canModerate()) {
                    holder.deleteText.setVisibility(View.VISIBLE);
                    holder.deleteText.setTag(comment);
                    holder.dot3Text.setVisibility(View.VISIBLE);
                } else {
                    holder.dot3Text.setVisibility(View.GONE);
                    holder.deleteText.setVisibility(View.GONE);
                }
            } else if (comment.isSystem && comment.fromUserId.equals(Engage.felixId)) {
                // A system comment is deletable only by its own author; moderation does not apply
                // to it.
                holder.deleteText.setVisibility(View.VISIBLE);
                holder.deleteText.setTag(comment);
                holder.dot3Text.setVisibility(View.VISIBLE);
            } else {
                holder.dot3Text.setVisibility(View.GONE);
                holder.deleteText.setVisibility(View.GONE);
            }
        }
        // The listener is attached even when delete is hidden, so a hidden link is never left with
        // an old row's comment.
        holder.deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClickListener.onChildClick(comment, view.getId(), view);
            }
        });
        final View view_img = holder.itemView;
        // Also toggles the accepted-answer mark, which lives in the same row view.
        bindProfileImage(view_img,comment);
        ViewGroup parent = (ViewGroup) holder.itemView.getParent();

        // Taps on the row itself also go to the item listener.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onChildClick(comment, v.getId(), v);
            }
        });

        // Feeds with category "O" hide the whole like and action area.
        Feed feed = FeedsCache.getInstance().getFeed(feedId);
        if(feed != null && feed.category != null && feed.category.equalsIgnoreCase("O")){
            holder.itemView.findViewById(R.id.comment_like_main_layout).setVisibility(View.GONE);
        }else{
            holder.itemView.findViewById(R.id.comment_like_main_layout).setVisibility(View.VISIBLE);
            // The id must parse as an integer, or parseInt throws. Negative ids get a grey
            // background and are made unclickable and disabled. Non-negative ids reset these
            // settings, since rows are recycled.
            if (Integer.parseInt(comment.id)<0) {
                holder.itemView.findViewById(R.id.comments_list_item_id).setBackgroundResource(R.color.grey_comment_background);

                holder.editText.setClickable(false);
                holder.commentText.setClickable(false);
                holder.likeTextLayout.setClickable(false);
                holder.countLayout.setClickable(false);
                holder.likeText.setClickable(false);
                holder.itemView.setEnabled(false);
            } else {
                // Resource 0 removes the background a recycled row may have kept from a
                // negative-id comment.
                holder.itemView.findViewById(R.id.comments_list_item_id).setBackgroundResource(0);

                holder.editLayout.setClickable(true);
                holder.commentText.setClickable(true);
                holder.likeTextLayout.setClickable(true);
                holder.countLayout.setClickable(true);
                holder.likeText.setClickable(true);
                holder.itemView.setEnabled(true);
            }
        }

        // The GIF lines up with the indented text. The tenor icon gets 10 extra pixels on the
        // right.
        holder.gifImageComment.setPadding(indent,0,endPadding,0);
        holder.tenorIcon.setPadding(indent,0,endPadding+10,0);
        // Bound last, after all padding is set.
        bindGif(holder.gifImageComment,comment.gifList,holder.gifLayout);

    }

    /**
     * Parent rows double as Toro players: the attachment gallery container inside the row holds
     * nested players. The row's adapter position serves as its player order.
     */
    public class ParentCommentViewHolder extends ParentViewHolder implements ToroPlayer{
        Container playerContainer;
        private TextView titleText = null;
        private TextView commentText = null;
        private TextView timeText = null;
        private LinearLayout attachmentsLayout = null;
        private LinearLayout likeTextLayout = null;
        private LinearLayout countLayout = null;
        private TextView likeText;
        private TextView editText = null;
        private TextView replyText = null;
        private LinearLayout editLayout;
        private TextView dot1Text, dot2Text, dot3Text, deleteText;
        private LinearLayout likeCountLayout, dislikeCountLayout;
        private ImageView zendeskImage = null;
        /**
         * The order of the nested player to scroll back to when play() is called. It is restored
         * from saved playback info in initialize.
         */
        private int resumeWindow = 0;
        private RelativeLayout reactionLayout;
        public CustomWebView commentWebview;
        public SimpleDraweeView gifImageComment;
        View gifLayout;
        public LinearLayout mainLayout,webCommentLayout, seeTranslationLayout, integrationLayout;
        public TextView webTitleComment;


        public ParentCommentViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.comment_title);
            commentText = (TextView) itemView.findViewById(R.id.comment_txt);
            timeText = (TextView) itemView.findViewById(R.id.comment_time_txt);
            attachmentsLayout = (LinearLayout) itemView.findViewById(R.id.attachments_layout);
            likeTextLayout = (LinearLayout) itemView.findViewById(R.id.like_txt_layout);
            countLayout = (LinearLayout) itemView.findViewById(R.id.count_layout);
            editText = (TextView) itemView.findViewById(R.id.comment_edit_txt);
            replyText = (TextView) itemView.findViewById(R.id.comment_reply_txt);
            likeText = (TextView) itemView.findViewById(R.id.comment_like_txt);
            editLayout = (LinearLayout) itemView.findViewById(R.id.commentEditView);
            dot1Text = (TextView) itemView.findViewById(R.id.dot_txt1);
            dot2Text = (TextView) itemView.findViewById(R.id.dot_txt2);
            dot3Text = (TextView) itemView.findViewById(R.id.dot_txt3);
            deleteText = (TextView) itemView.findViewById(R.id.comment_delete_txt);
            likeCountLayout = (LinearLayout) itemView.findViewById(R.id.like_count_layout);
            dislikeCountLayout = (LinearLayout) itemView.findViewById(R.id.dislike_count_layout);
            zendeskImage = (ImageView) itemView.findViewById(R.id.posted_to_zendesk_img);
            ImageView seperator_1 = (ImageView) itemView.findViewById(R.id.line);
            LinearLayout comment_item_layout = (LinearLayout) itemView.findViewById(R.id.comment_outer_layout);
            reactionLayout = (RelativeLayout)itemView.findViewById(R.id.dm_reply_reaction_layout);
            // The nested player container is looked up inside the attachments layout, not directly
            // in the row.
            playerContainer = attachmentsLayout.findViewById(R.id.attachment_gallery_with_img_repository);
            gifImageComment = (SimpleDraweeView) itemView.findViewById(R.id.gifImageComment);
            View tenorIcon = itemView.findViewById(R.id.tenor_icon);
            gifLayout = itemView.findViewById(R.id.gif_layout);
            commentWebview = itemView.findViewById(R.id.comment_web_view);
            commentWebview.setActivity((Activity)activityRef.get());
            commentWebview.setBackgroundColor(0x00000000);
            webCommentLayout = itemView.findViewById(R.id.web_comment_layout);
            webTitleComment = itemView.findViewById(R.id.comment_title_web);
            mainLayout = itemView.findViewById(R.id.main_layout);
            seeTranslationLayout = itemView.findViewById(R.id.translation_layout);
            integrationLayout = itemView.findViewById(R.id.integration_comment_layout);

        }


        /**
         * With no saved player orders, an empty PlaybackInfo is returned. Otherwise live info from
         * playing players is collected first, then saved info for the rest. The first playing
         * player becomes the resume window.
         */
        @NonNull
        @Override
        public PlaybackInfo getCurrentPlaybackInfo() {
            Collection<Integer> playerOrders = playerContainer.getSavedPlayerOrders();
            // Nothing to save, so a plain PlaybackInfo avoids creating an empty container object.
            if (playerOrders.isEmpty()) return new PlaybackInfo();

            SparseArray<PlaybackInfo> binder = new SparseArray<>();
            PlaybackInfo playbackInfo = new ExtraPlaybackInfo(binder);

            List<ToroPlayer> playing = playerContainer.filterBy(Container.Filter.PLAYING);
            for (ToroPlayer player : playing) {
                int order = player.getPlayerOrder();
                binder.put(order, player.getCurrentPlaybackInfo());
                // Collection.remove takes the boxed order and removes it by value, so the loop
                // below does not overwrite live info with older saved info.
                playerOrders.remove(order);
            }

            // Orders that are not playing keep their stored info from the container.
            for (int order : playerOrders) {
                binder.put(order, playerContainer.getPlaybackInfo(order));
            }
            // When several players are playing, only the first one returned by the filter is
            // resumed.
            if (playing.size() >= 1) {
                playbackInfo.setResumeWindow(playing.get(0).getPlayerOrder());
            }

            return playbackInfo;
        }

        @Override
        public int getPlayerOrder() {
            // getAdapterPosition returns RecyclerView.NO_POSITION while the row is not bound to a
            // position.
            return getAdapterPosition();
        }

        @NonNull
        @Override
        public View getPlayerView() {
            return playerContainer;
        }

        /**
         * Copies each nested player's saved info back into the container and records the resume
         * window. The DEFAULT selector then lets the container start players.
         */
        @Override
        public void initialize(@NonNull Container container, @Nullable PlaybackInfo playbackInfo) {
            Log.i("", "initialize: " + playbackInfo);
            // Only ExtraPlaybackInfo carries nested states. A plain PlaybackInfo, or null, just
            // enables playback.
            if (playbackInfo != null && playbackInfo instanceof ExtraPlaybackInfo) {
                SparseArray<PlaybackInfo> binder = ((ExtraPlaybackInfo) playbackInfo).playerInfos;
                if (binder != null) {
                    for (int i = 0; i < binder.size(); i++) {
                        int order = binder.keyAt(i);
                        playerContainer.savePlaybackInfo(order, binder.get(order));
                    }
                }
                // The resume window is taken only from ExtraPlaybackInfo; otherwise resumeWindow
                // keeps its previous value.
                resumeWindow = playbackInfo.getResumeWindow();

            }

            playerContainer.setPlayerSelector(PlayerSelector.DEFAULT);
        }

        @Override
        public boolean isPlaying() {
            // The row counts as playing while any nested player is playing.
            return playerContainer.filterBy(Container.Filter.PLAYING).size() > 0;
        }

        @Override
        public void pause() {
            // Pausing works by switching the selector to NONE, so the container stops choosing
            // players rather than pausing each one.
            playerContainer.setPlayerSelector(PlayerSelector.NONE);
        }

        @Override
        public void play() {
            // Scrolls to the saved window first, so the default selector picks the player that was
            // active before.
            playerContainer.scrollToPosition(resumeWindow);
            playerContainer.setPlayerSelector(PlayerSelector.DEFAULT);



        }

        /**
         * Selection stops first. Each playing player then has its state saved before it is paused,
         * and every managed player is released, playing or not.
         */
        @Override
        public void release() {
            playerContainer.setPlayerSelector(PlayerSelector.NONE);
            for (ToroPlayer player : playerContainer.filterBy(Container.Filter.MANAGING)) {
                if (player.isPlaying()) {
                    playerContainer.savePlaybackInfo(player.getPlayerOrder(), player.getCurrentPlaybackInfo());
                    player.pause();
                }
                player.release();
            }
        }

        /**
         * A read-only view never autoplays. Otherwise at least 85% of the container's drawing area
         * must be visible on screen. For example, 18000 of 20000 pixels is 0.9 and plays, while
         * 16000 is 0.8 and does not.
         */
        @Override
        public boolean wantsToPlay() {
            if(isReadOnly)
                return false;
            Rect r = new Rect();
            // A container that is entirely off screen has no visible rect and cannot play.
            if (!playerContainer.getGlobalVisibleRect(r, new Point())) {
                return false;
            }
            Rect drawRect = new Rect();
            playerContainer.getDrawingRect(drawRect);
            int drawArea = drawRect.width() * drawRect.height();
            float visibleAreaPercent = 0;
            // A zero drawing area leaves the percentage at 0, which never reaches the threshold.
            if (drawArea > 0) {
                int visibleArea = r.height() * r.width();
                visibleAreaPercent = visibleArea / (float) drawArea;
            }
            return visibleAreaPercent >= 0.85;
        }
    }

    /**
     * Binds one top-level comment. This differs from the reply binding in several ways: an
     * integration table can replace the body, and commentType 1 rows skip reactions. Reply needs a
     * writable view, and the read-only flag also affects delete and the category "O" rule. Parent
     * rows are not indented, and attachment views get extra right padding.
     */
    public void onBindParentViewHolder(final ParentCommentViewHolder holder, final int position, final ParentListItem parentListItem) {

        final Comment  comment =(Comment) parentListItem;

        if(comment.msgContentType != null && comment.msgContentType.equalsIgnoreCase("HTML")) {
            // The HTML branch hides the title and body but leaves mainLayout as it is; the web
            // layout shows alongside.
            holder.titleText.setVisibility(View.GONE);
            holder.commentText.setVisibility(View.GONE);
            holder.webCommentLayout.setVisibility(View.VISIBLE);
            holder.commentWebview.loadUrl(comment.msgContentUrl);
            bindTitle(holder.webTitleComment, comment);
        } else {
            holder.mainLayout.setVisibility(View.VISIBLE);
            holder.titleText.setVisibility(View.VISIBLE);
            holder.webCommentLayout.setVisibility(View.GONE);
            holder.commentText.setTag(comment);
            bindTitle(holder.titleText,comment);
            bindBody(holder.commentText, comment);
            // Same header shift as in reply rows, so the async translation refresh hits this row.
            bindTranslationAction(comment, holder.seeTranslationLayout,isHeader ? position+1 : position);
            final LinearLayout integrationCommentLayout = holder.integrationLayout;
            final Context context = (Context) contextRef.get();
            final TextView commentBody = holder.commentText;
            // A non-empty extra-properties map shows one key and value row per entry, and the
            // plain body is hidden.
            if (comment.extraPropertiesMap != null && !comment.extraPropertiesMap.isEmpty()) {
                integrationCommentLayout.setVisibility(View.VISIBLE);
                // The table is rebuilt on every bind. Clearing first keeps a recycled row from
                // piling up entries.
                integrationCommentLayout.removeAllViews();
                commentBody.setVisibility(View.GONE);
                int size = 0;
                for (final Map.Entry pair : comment.extraPropertiesMap.entrySet()) {
                    // Counts from 1. The count becomes each entry's view id and marks the last
                    // entry.
                    size++;
                    // Inflated with a null parent because addView below attaches it.
                    final View integrationCommentItem = LayoutInflater.from(context).inflate(R.layout.integration_feed_item, null);
                    TextView integrationCommentName = (TextView) integrationCommentItem.findViewById(R.id.int_feed_key);
                    TextView integrationCommentValue = (TextView) integrationCommentItem.findViewById(R.id.int_feed_value);
                    KUtility utility = KUtility.INSTANCE;
                    integrationCommentName.setText(utility.fromHtml(pair.getKey().toString()));
                    //append linkifyHtml functionality for integration comment bold text.
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        // Before API 24, values go through the ARE Html parser, which needs the
                        // static Html.sContext set first.
                        Html.sContext = context;
                        final AreTagHandler custom_tag_handler = new AreTagHandler();
                        integrationCommentValue.setText(Html.noTrailingwhiteLines(Utility.linkifyHtml(Html.fromHtml(Utility.decodeTags(pair.getValue().toString()), 1, null, custom_tag_handler), Linkify.ALL)));
                    }
                    else {
                        integrationCommentValue.setText(Utility.linkifyHtml(utility.fromHtml(pair.getValue().toString(), 63), Linkify.ALL));
                    }

                    // Needed so the linkified spans in the value respond to taps.
                    integrationCommentValue.setMovementMethod(LinkMovementMethod.getInstance());
                    integrationCommentItem.setId(size);
                    // Tracker mention handling runs on every value after its text is set.
                    utility.handTrackerMention(pair,integrationCommentValue,(Context) activityRef.get());
                    // Only the last entry hides its separator: with 3 entries, the third.
                    if (size == comment.extraPropertiesMap.size()) {
                        integrationCommentItem.findViewById(R.id.integration_item_separator).setVisibility(View.GONE);
                    }
                    integrationCommentLayout.addView(integrationCommentItem);
                }
            } else {
                // Without integration properties the body is shown again, undoing a hide left on a
                // recycled row.
                integrationCommentLayout.setVisibility(View.GONE);
                commentBody.setVisibility(View.VISIBLE);
            }
        }

        bindCommentTime(holder.timeText,comment);

        View view_text3 = holder.zendeskImage;
        if (comment.postedToZendesk) {
            view_text3.setVisibility(View.VISIBLE);
        } else {
            view_text3.setVisibility(View.GONE);
        }

        //Show attachments if any
        bindAttachments(holder.attachmentsLayout,position,comment);

        //Add Like Layout

        if (holder.likeTextLayout != null && holder.countLayout != null && !showPreviousComments) {
            // Same like-button rule as reply rows: bound only outside previous-comments mode.
            bindLikeButtons(holder.likeCountLayout,holder.likeTextLayout,holder.dislikeCountLayout,holder.likeText,holder.countLayout,comment);
        }else if(holder.likeTextLayout != null && holder.countLayout != null){
            holder.likeTextLayout.setVisibility(View.GONE);
            holder.countLayout.setVisibility(View.GONE);
        }


        //Reaction icons
        if(!(comment.commentType == 1) && (showReactionsLayout || showPreviousComments) && !isStoryCollectionRequest) {
            // Parent rows skip the reaction strip for commentType 1, unlike reply rows. It needs
            // reactions or previous-comments mode and no story request, and at least one non-zero
            // count.
            if (comment.likeCount == 0 &&
                    comment.superlikeCount == 0 &&
                    comment.hahaCount == 0 &&
                    comment.yayCount == 0 &&
                    comment.wowCount == 0 &&
                    comment.sadCount == 0) {
                holder.reactionLayout.setVisibility(View.GONE);
            } else {
                if(isReadOnly)
                    holder.reactionLayout.setVisibility(View.GONE);
                holder.reactionLayout.setVisibility(View.VISIBLE);
                // The count layout is hidden because the reaction strip takes its place.
                holder.countLayout.setVisibility(View.GONE);

                // Reset before the six icon calls, so the overlap margins start fresh for this
                // row.
                reactionMarginApplied = false;
                bindReactionIcon(comment.likeCount, holder.reactionLayout.findViewById(R.id.reaction_like_img), comment);
                bindReactionIcon(comment.superlikeCount, holder.reactionLayout.findViewById(R.id.reaction_superlike_img), comment);
                bindReactionIcon(comment.hahaCount, holder.reactionLayout.findViewById(R.id.reaction_haha_img), comment);
                bindReactionIcon(comment.yayCount, holder.reactionLayout.findViewById(R.id.reaction_yay_img), comment);
                bindReactionIcon(comment.wowCount, holder.reactionLayout.findViewById(R.id.reaction_wow_img), comment);
                bindReactionIcon(comment.sadCount, holder.reactionLayout.findViewById(R.id.reaction_sad_img), comment);

                // Same sum as reply rows; the total opens the reaction list through the activity.
                int totalCount = comment.likeCount + comment.superlikeCount + comment.sadCount + comment.wowCount + comment.yayCount + comment.hahaCount;
                TextView countTotal = holder.reactionLayout.findViewById(R.id.reaction_count_total);
                countTotal.setTag(comment);
                countTotal.setOnClickListener((View.OnClickListener) activityRef.get());
                countTotal.setText(Utility.formatTotalCount(totalCount));
            }
        }else{
            holder.reactionLayout.setVisibility(View.GONE);
        }


        // The edit listener reports through onParentClick, not onChildClick.
        final boolean canEdit = bindEditActions(holder.editLayout,holder.dot1Text,holder.editText,holder.dot2Text,comment);
        if(canEdit) {
            holder.editText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemClickListener.onParentClick(comment, view.getId(), view);
                }
            });
        }

        // Parent rows also switch the link in previous-comments mode, but never in read-only views
        // or story requests.
        if((showReactionsLayout || showPreviousComments) && isLatestServer && !(isReadOnly || isStoryCollectionRequest)) {
            if(canEdit)
                holder.dot1Text.setVisibility(View.VISIBLE);
            else
                holder.dot1Text.setVisibility(View.GONE);

            if (comment.commentType == 1) {
                // For type 1, a vote by the user hides the first dot; otherwise the dot follows
                // canEdit. The link label is set to upvote, but its visibility is left as
                // bindLikeButtons set it.
                if(comment.iLiked || comment.iDisLiked){
                    holder.dot1Text.setVisibility(View.GONE);
                }else if(canEdit || comment.iLiked || comment.iDisLiked){
                    holder.dot1Text.setVisibility(View.VISIBLE);
                }else{
                    holder.dot1Text.setVisibility(View.GONE);
                }
                holder.likeText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                holder.likeText.setText(R.string.str_upvote);
            }else{
                // Other types always show the link as "add a reaction" here, even after the user
                // has reacted.
                holder.likeTextLayout.setVisibility(View.VISIBLE);
                holder.likeText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                holder.likeText.setText(R.string.str_add_a_reaction);
                holder.likeText.setTag(R.string.str_add_a_reaction);
            }
            // Replaces the CommentClickListener set by bindLikeButtons, so the item listener
            // handles the tap.
            holder.likeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemClickListener.onParentClick(comment, view.getId(), view);
                }
            });
        }

        // Reply needs a writable view and a top-level comment, plus either a cached feed with
        // comments enabled or canComment.
        if(!isReadOnly && ((currentFeed != null && currentFeed.areCommentsEnabled) || canComment) && comment.parentID.equals("-1")){
            // Reply is hidden only when reactions and previous-comments mode are both on. Reply
            // rows, by contrast, hide it in previous-comments mode alone.
            if (((!comment.isSystem) || (comment.isSystem && showSystemComments)) && !(showReactionsLayout && showPreviousComments)) {
                holder.replyText.setVisibility(View.VISIBLE);
                holder.replyText.setTag(comment);
                holder.replyText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        itemClickListener.onParentClick(comment, view.getId(), view);
                    }
                });
                if((comment.iLiked || comment.iDisLiked) && holder.editLayout.getVisibility() == View.GONE)
                    holder.dot2Text.setVisibility(View.GONE);
                else
                    holder.dot2Text.setVisibility(View.VISIBLE);

            }else{
                holder.dot2Text.setVisibility(View.GONE);
                holder.replyText.setVisibility(View.GONE);
            }
        }else{
            holder.dot2Text.setVisibility(View.GONE);
            holder.replyText.setVisibility(View.GONE);
        }

        if(isStoryCollectionRequest) {
            holder.dot3Text.setVisibility(View.GONE);
            holder.deleteText.setVisibility(View.GONE);
        }else {
            // The read-only check applies here too, so even the owner cannot delete a non-system
            // comment in a read-only view.
            if (!comment.isSystem && !isReadOnly) {
                if (comment.fromUserId.equals(Engage.felixId) || canModerate()) {
                    holder.deleteText.setVisibility(View.VISIBLE);
                    holder.deleteText.setTag(comment);
                    holder.dot3Text.setVisibility(View.VISIBLE);
                } else {
                    holder.dot3Text.setVisibility(View.GONE);
                    holder.deleteText.setVisibility(View.GONE);
                }

            } else if (comment.isSystem && comment.fromUserId.equals(Engage.felixId)) {
                // A non-empty feedState removes delete even from the user's own system comment.
                if (feedState != null && !feedState.isEmpty()) {
                    holder.dot3Text.setVisibility(View.GONE);
                    holder.deleteText.setVisibility(View.GONE);

                } else {
                    holder.deleteText.setVisibility(View.VISIBLE);
                    holder.deleteText.setTag(comment);
                    holder.dot3Text.setVisibility(View.VISIBLE);

                }
            } else {
                holder.dot3Text.setVisibility(View.GONE);
                holder.deleteText.setVisibility(View.GONE);

            }
        }
        // As in reply rows, the listener is set even when delete is hidden, and it reports through
        // onParentClick.
        holder.deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClickListener.onParentClick(comment, view.getId(), view);
            }
        });
        final View view_img = holder.itemView;
        // Also sets the accepted-answer mark for commentType 1 rows.
        bindProfileImage(view_img,comment);
        ViewGroup parent = (ViewGroup) holder.itemView.getParent();

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onParentClick(comment, v.getId(), v);
            }
        });

        Feed feed = FeedsCache.getInstance().getFeed(feedId);
        // Here category "O" hides the action area only when the view is writable. A read-only view
        // keeps it.
        if(!isReadOnly && feed != null && feed.category != null && feed.category.equalsIgnoreCase("O")){
            holder.itemView.findViewById(R.id.comment_like_main_layout).setVisibility(View.GONE);
        }else{
            holder.itemView.findViewById(R.id.comment_like_main_layout).setVisibility(View.VISIBLE);
            // Same negative-id rule as reply rows: grey and disabled for negative ids, restored
            // otherwise.
            if (Integer.parseInt(comment.id)<0) {
                holder.itemView.findViewById(R.id.comments_list_item_id).setBackgroundResource(R.color.grey_comment_background);

                holder.editText.setClickable(false);
                holder.commentText.setClickable(false);
                holder.likeTextLayout.setClickable(false);
                holder.countLayout.setClickable(false);
                holder.likeText.setClickable(false);
                holder.itemView.setEnabled(false);
            } else {
                holder.itemView.findViewById(R.id.comments_list_item_id).setBackgroundResource(0);

                holder.editLayout.setClickable(true);
                holder.commentText.setClickable(true);
                holder.likeTextLayout.setClickable(true);
                holder.countLayout.setClickable(true);
                holder.likeText.setClickable(true);
                holder.itemView.setEnabled(true);
            }
        }

        // Both attachment views get right padding equal to the like icon size.
        holder.attachmentsLayout.findViewById(R.id.file_references).setPadding(0,0,likeIconSize,0);
        holder.attachmentsLayout.findViewById(R.id.normal_attachment_view).setPadding(0,0,likeIconSize,0);

        // The GIF is bound last, without the indent used in reply rows.
        bindGif(holder.gifImageComment,comment.gifList,holder.gifLayout);
    }

    /**
     * Reply rows and top-level rows inflate the same layout. Only the holder class and the left
     * indent set during binding tell them apart.
     */
    @Override
    public ChildCommentViewHolder onCreateChildViewHolder(ViewGroup childViewGroup) {
        return new ChildCommentViewHolder(LayoutInflater.from((Context) contextRef.get()).inflate(R.layout.feed_comment_header_item, childViewGroup, false));
    }

    @Override
    public ParentCommentViewHolder onCreateParentViewHolder(ViewGroup parentViewGroup) {

        return new ParentCommentViewHolder(LayoutInflater.from((Context) contextRef.get()).inflate(R.layout.feed_comment_header_item, parentViewGroup, false));

    }


    /**
     * A PlaybackInfo that also carries a map from nested player order to that player's own
     * PlaybackInfo, so one row can save and restore several players at once.
     */
    public static class ExtraPlaybackInfo extends PlaybackInfo {
        final SparseArray<PlaybackInfo> playerInfos;

        public ExtraPlaybackInfo(SparseArray<PlaybackInfo> playerInfos) {
            this.playerInfos = playerInfos;
        }

        @Override public String toString() {
            return "ExtraPlaybackInfo{" + "actualInfo=" + playerInfos + '}';
        }

        @Override public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            // The sparse array is written after the superclass fields, the same order the parcel
            // constructor reads them back.
            dest.writeSparseArray(playerInfos);
        }

        protected ExtraPlaybackInfo(Parcel in) {
            super(in);
            // PlaybackInfo's class loader is used to rebuild the nested entries.
            this.playerInfos = in.readSparseArray(PlaybackInfo.class.getClassLoader());
        }

        @Override public int describeContents() {
            return 0;
        }

        /**
         * Both create methods ignore any given class loader and use the same parcel constructor.
         */
        @SuppressWarnings("unused") public static final Creator<ExtraPlaybackInfo> CREATOR =
                new ClassLoaderCreator<ExtraPlaybackInfo>() {
                    @Override public ExtraPlaybackInfo createFromParcel(Parcel source,
                                                                        ClassLoader loader) {
                        return new ExtraPlaybackInfo(source);
                    }

                    @Override public ExtraPlaybackInfo createFromParcel(Parcel source) {
                        return new ExtraPlaybackInfo(source);
                    }

                    @Override public ExtraPlaybackInfo[] newArray(int size) {
                        return new ExtraPlaybackInfo[size];
                    }
                };
    }

}
