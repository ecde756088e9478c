package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.SuggestionSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.ms.engage.Colors;
import com.ms.engage.Drawables;
import com.ms.engage.Engage;
import com.ms.engage.ResourceIds;
import com.ms.engage.Strings;
import com.ms.engage.Styles;
import com.ms.engage.callback.ActionCallback;
import com.ms.engage.callback.ScreenCallback;
import com.ms.engage.data.MentionData;
import com.ms.engage.model.Feed;
import com.ms.engage.model.FeedComment;
import com.ms.engage.model.LikeMember;
import com.ms.engage.model.LikeStore;
import com.ms.engage.model.PollFeedData;
import com.ms.engage.utils.PreferencesUtil;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.ActionPopupWindow;
import com.ms.engage.widget.MentionMultiAutoCompleteTextView;
import com.ms.engage.widget.chips.ChipSpan;
import com.ms.engage.widget.listeners.WidgetCallback;
import com.ms.engage.widget.piechart.PieChartItem;
import com.ms.engage.widget.piechart.PieChartListener;
import com.ms.engage.widget.reactions.ReactionView;
import com.ms.engage.widget.recycler.RecyclerCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

@SuppressLint({"ResourceAsColor", "NewApi"})
public class FeedDetailsView extends BaseActivity implements
        View.OnClickListener, DialogInterface.OnCancelListener, View.OnFocusChangeListener,
        ScreenCallback, ActionCallback, ExpandableListView.OnChildClickListener,
        SwipeRefreshLayout.OnRefreshListener, PieChartListener, RecyclerCallback, WidgetCallback,
        ReactionView.ReactionListener {

    private WeakReference<FeedDetailsView> activityRef;

    View rootView;

    private MentionMultiAutoCompleteTextView commentInput;

    private String feedId;
    Bundle extras;
    private boolean fromLink;
    private boolean fromNotification;
    public Feed feed;

    private boolean marginApplied;
    private CommentsAdapter commentAdapter;

    private ActionPopupWindow popupWindow;

    private Button actionButton;

    String locale = "auto";

    private Dialog dialog;

    private boolean isConversation;
    public boolean canReply = false;

    private int pendingCount;
    private boolean hasPendingUpdate = false;

    private boolean hasMore = false;
    private boolean isLoading = false;

    private PieChartItem pieChart = null;
    // Ten colours, public and static.
    public static final int[] pieColors = { Colors.pie_c1, Colors.pie_c2, Colors.pie_c3, Colors.pie_c4, Colors.pie_c5,
            Colors.pie_c6, Colors.pie_c7, Colors.pie_c8, Colors.pie_c9, Colors.pie_c10 };

    private void loadFeed() {
        // A notification always refetches from the server; otherwise a locally loaded feed takes
        // the push-intent path, and only polls, links or a feed not loaded locally may trigger a
        // fetch.
        if (!fromNotification) {
            locale = PreferencesUtil.Companion.getPreferences(activityRef.get()).getString("user_locale", getString(Strings.default_lang));
            // Every English variant collapses to one code, e.g. "en_GB" becomes "en"; other
            // locales pass through unchanged.
            if(locale.startsWith("en")){
                locale = "en";
            }

            if (loadFeedFromId(feedId)) {

                if (fromLink) {
                    // Removing the extra means anything reading getIntent() afterwards no longer
                    // sees FROM_LINK.
                    getIntent().removeExtra("FROM_LINK");
                    handlePushIntent();
                    // This return skips setupCommentBox, so a linked feed that loaded locally
                    // leaves the comment box setup to another path.
                    return;
                } else {
                    handlePushIntent();
                }
            } else {
                if (feed instanceof PollFeedData) {
                    isConversation = true;

                    // The && parts bind first, so a fetch starts when (needsFetch with no
                    // requestInfo) or (isPollFeed() and requestInfo status is "request"); any
                    // other poll goes straight to setFeedDetailsData2.
                    if ((((PollFeedData)feed).needsFetch && ((PollFeedData)feed).requestInfo == null) ||
                            isPollFeed() && ((PollFeedData)feed).requestInfo.getStatus().equals("request")) {
                        // The spinner replaces the list until the response arrives, and isLoading
                        // is set before the request goes out.
                        findViewById(ResourceIds.progress_large).setVisibility(View.VISIBLE);
                        findViewById(ResourceIds.feed_details_swipeRefreshLayout).setVisibility(View.GONE);
                        isLoading = true;
                        RequestUtility.getFeedDetails(activityRef.get(), activityRef.get(), feedId, false);
                    }
                    else {
                        setFeedDetailsData2();
                    }

                }else {
                    if (fromLink || fromNotification) {
                        isLoading = true;
                        RequestUtility.getFeedDetails(activityRef.get(), activityRef.get(), feedId, false);
                    } else {
                        setFeedDetailsData2();
                    }
                }

            }
        } else {

            findViewById(ResourceIds.progress_large).setVisibility(View.VISIBLE);
            findViewById(ResourceIds.feed_details_swipeRefreshLayout).setVisibility(View.GONE);

            // The extra is removed from the intent, so later reads of getIntent() no longer see
            // FROM_LINK's counterpart FROM_NOTIFICATION.
            getIntent().removeExtra("FROM_NOTIFICATION");

            // eventID wins over noteID when both are present; with neither, no message is posted
            // and only the fetch below runs.
            if (extras != null && extras.getString("eventID") != null) {
                handler.sendMessage(handler.obtainMessage(2, -137, -137, extras != null ? extras.getString("eventID") : ""));
            } else if (extras != null && extras.getString("noteID") != null) {
                handler.sendMessage(handler.obtainMessage(2, -137, -215, extras != null ? extras.getString("noteID") : ""));
            }

            isLoading = true;
            RequestUtility.getFeedDetails(activityRef.get(), activityRef.get(), feedId, false);
        }
        setupCommentBox();
    }

    private void hideLockIcon() {
        ImageView lock = rootView.findViewById(ResourceIds.lock_img);
        lock.setVisibility(View.GONE);
    }

    // A Spannable is changed in place; a Spanned that is not Spannable is copied and the copy
    // returned, so callers must use the return value. Plain text comes back unchanged.
    private CharSequence stripSuggestionSpans(CharSequence text) {
        if (text instanceof Spanned) {
            Spannable spannableString;
            if (text instanceof Spannable) {
                spannableString = (Spannable) text;
            } else {
                spannableString = new SpannableString(text);
                text = spannableString;
            }

            final SuggestionSpan[] spans = spannableString.getSpans(0, text.length(), SuggestionSpan.class);
            for (SuggestionSpan span : spans) {
                spannableString.removeSpan(span);
            }
        }
        return text;
    }



    // Only the first badge ever shown gets a zero margin; every later one gets -20 px on the left
    // so badges overlap. marginApplied is never reset here. A count of zero or less hides the
    // badge.
    private void showBadge(int count, View badgeView) {
        if (count > 0) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) badgeView.getLayoutParams();
            if (!marginApplied) {
                layoutParams.setMargins(0, 0, 0, 0);
                marginApplied = true;
            } else {
                layoutParams.setMargins(-20, 0, 0, 0);
            }

            badgeView.setVisibility(View.VISIBLE);
            badgeView.setOnClickListener(activityRef.get());
            badgeView.setLayoutParams(layoutParams);
        } else {
            badgeView.setVisibility(View.GONE);
        }
    }



    // The view tag must hold "type" ("do" or "undo", any case) and either "feed" or "comment"; a
    // null feed means the action targets the comment. The popup is dismissed before the request is
    // made.
    private void applyAction(View v, String id){
        HashMap map = (HashMap<String,Object>) v.getTag();
        Feed feed = (Feed) map.get("feed");
        String type = (String) map.get("type");
        FeedComment comment = (FeedComment) map.get("comment");
        popupWindow.dismiss();
        if(type.equalsIgnoreCase("do")){
            if(feed != null){
                applyFeedAction(feed,id);
            }else{
                RequestUtility.doCommentAction(comment,activityRef.get(),id);
            }
        }else if(type.equalsIgnoreCase("undo")){
            if(feed != null){
                performFeedAction(feed,id);
            }else{
                RequestUtility.undoCommentAction(comment,activityRef.get(),id);
            }
        }
        // A feed action updates the status area, while a comment action stops video playback
        // before refreshing the adapter.
        if(feed != null){
            applyStatusVisibility(feed.feedType);
        }else{
            if(commentAdapter != null){
                stopVideoPlayer();
                commentAdapter.refresh();
            }
        }
    }

    // Nested scrolling is off so the options list scrolls with its enclosing view instead of on
    // its own.
    private void setupOptionsList(View v, ArrayList<PieChartItem> actions) {
        RecyclerView recyclerView = v.findViewById(ResourceIds.optionsRecycler);
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(activityRef.get()));
        PollOptionsAdapter adapter = new PollOptionsAdapter(activityRef.get(), actions, activityRef.get());
        recyclerView.setAdapter(adapter);
    }

    // The view tag holds the feed id; "QZ" opens the quiz and every other type opens the survey.
    // Request code 4000 comes back through onActivityResult.
    private void openQuiz(View v, boolean showResult, String quizType) {
        String feedId = (String) v.getTag();
        Intent intent;

        if (quizType.equals("QZ")) {
            intent = new Intent(activityRef.get(), QuizActivity.class);
        } else {
            intent = new Intent(activityRef.get(), SurveyActivity.class);
        }
        intent.putExtra("quizFeedID", feedId);
        intent.putExtra("showResults", showResult);
        isActivityPerformed = true;
        startActivityForResult(intent, 4000);
    }


    // Type codes are matched case-sensitively; unknown codes hide the icon. "E" shows the award
    // icon only while hasMore is false, otherwise it also hides. "P" and "G" share the post icon.
    private void setGiftIcon(ImageView iv, String feedType) {

        iv.setVisibility(View.VISIBLE);
        int res;

        if (feedType.equals("B")) {
            res = Drawables.gifts;
        } else if (feedType.equals("K")) {
            res = Drawables.poke;
        } else if (feedType.equals("I")) {
            res = Drawables.idea;
        } else if (feedType.equals("E") && !hasMore) {
            res = Drawables.award;
        } else if (feedType.equals("O")) {
            res = Drawables.poll;
        } else if (feedType.equals("T")) {
            res = Drawables.task;
        } else if (feedType.equals("P")) {
            res = Drawables.post;
        } else if (feedType.equals("Q")) {
            res = Drawables.question;
        } else if (feedType.equals("G")) {
            res = Drawables.post;
        } else if (feedType.equals("M")) {
            res = Drawables.release;
        } else if (feedType.equals("W")) {
            res = Drawables.wiki;
        } else if (feedType.equals("V")) {
            res = Drawables.event;
        } else if (feedType.equals("S")) {
            res = Drawables.idea_camp;
        } else if (feedType.equals("TR")) {
            res = Drawables.tracker;
        } else if (feedType.equals("C")) {
            res = Drawables.page_feed_icon;
        } else {
            iv.setVisibility(View.GONE);
            return;
        }

        iv.setImageResource(res);
    }

    // The composer is hidden for poll feeds ("O") and for conversations that allow replies or have
    // comments disabled. The send button starts disabled.
    private void setupComposer(LinearLayout commentAddLayout) {
        ImageView composerIcon;
        actionButton = commentAddLayout.findViewById(ResourceIds.send_comment);
        actionButton.setEnabled(false);
        d.b.a.a_2.j();
        // Returning false lets the text field still handle the touch; performClick on ACTION_DOWN
        // keeps click handling consistent for the touch listener.
        commentInput.setOnTouchListener((v, event) -> {
            showKeyboard();
            if( event.getAction() == MotionEvent.ACTION_DOWN){
                v.performClick();
            }
            return false;
        });

        composerIcon = commentAddLayout.findViewById(ResourceIds.compose_icon);

        if( (feed.feedType != null && feed.feedType.equalsIgnoreCase("O")) ||
                (isConversation && (canReply || feed.isCommentDisabled))) {
            commentAddLayout.setVisibility(View.GONE);
        }
        else {
            commentAddLayout.setVisibility(View.VISIBLE);

            // Question feeds ("Q") use the response hint and the post-as label.
            if( feed.feedType != null && feed.feedType.equalsIgnoreCase("Q")) {
                commentInput.setHint(Strings.str_write_response);
                actionButton.setText(Strings.str_post_as);
            }
            else if (isConversation && (feed.feedType != null && (feed.feedType.isEmpty() ||  (!feed.feedType.equalsIgnoreCase("GM")
                    && feed.feedType.equalsIgnoreCase("B") && feed.feedType.equalsIgnoreCase("K") && feed.feedType.equalsIgnoreCase("E"))))) {
                    commentInput.setHint(Strings.str_reply_to_all);
                    actionButton.setText(Strings.reply);
            }
            composerIcon.setOnClickListener(activityRef.get());


            // The button is enabled, with its listener attached, only while the trimmed text is
            // non-empty, so whitespace alone can never be sent; both callbacks apply the same
            // rule.
            commentInput.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (FeedDetailsView.this.commentInput.getText().toString().trim().length() == 0) {
                        actionButton.setEnabled(false);
                        actionButton.setOnClickListener(null);
                    } else {
                        actionButton.setEnabled(true);
                        actionButton.setOnClickListener(activityRef.get());
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                    if (FeedDetailsView.this.commentInput.getText().toString().trim().length() == 0) {
                        actionButton.setEnabled(false);
                        actionButton.setOnClickListener(null);
                    } else {
                        actionButton.setEnabled(true);
                        actionButton.setOnClickListener(activityRef.get());
                    }
                }
            });
        }
    }

    // Chip padding is 4 without projects and 2 with them.
    private void bindMentionText(TextView headline, MentionData mentionModel) {
        headline.setMovementMethod(SafeLinkMovementMethod.getInstance());
        headline.setHighlightColor(Color.TRANSPARENT);
        ChipSpan.Builder ssb = new ChipSpan.Builder(activityRef.get());

        ssb.setCornerRadius(2.0f);
        ssb.setStrokeWidth(0.0f);
        ssb.setStrokeColor(Color.TRANSPARENT);
        ssb.setPadding(!mentionModel.hasProjects() ? 4.0f : 2.0f);
        if (!mentionModel.hasProjects()) {

            bindMentionSpans(mentionModel,ssb);
        } else {
            // Project links first, then the mentioned members in parentheses
            for(final String spanSelectable : mentionModel.getProjects().keySet()){

                SpannableString spanString = new SpannableString(spanSelectable);

                // Each project name opens its project, looked up by name in the projects map when
                // tapped.
                spanString.setSpan(new ColorLinkSpan(activityRef.get().getResources().getColor(Colors.theme_selector)) {
                    @Override
                    public void onClick2(View v) {
                        super.onClick2(v);
                        Intent intent = new Intent(activityRef.get(), ProjectDetailsView.class);
                        intent.putExtra("projectId", (String) mentionModel.getProjects().get(spanSelectable));
                        intent.putExtra("FROM_LINK",true);
                        isActivityPerformed = true;
                        startActivity(intent);
                    }
                }, 0, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


                ssb.appendSpan(spanString, activityRef.get().getResources().getColor(Colors.transparentColor));
            }

            if(!mentionModel.getMembers().isEmpty()) {
                ssb.appendText("( ");
                bindMentionSpans(mentionModel, ssb);
                ssb.appendText(" ) ");
            }
        }

        // With nothing appended the headline keeps its existing text.
        if(ssb.length() != 0)
            headline.setText(ssb.build());
    }

    private void setLinkText(TextView tv, String str) {
        tv.setText(UiUtility.getLinkifiedText(str));
        tv.setLinksClickable(true);
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }


    // Only the first URL is used; an empty list or an empty first entry hides the container.
    private void bindImageView(SimpleDraweeView imgView, View aspectView, ArrayList<String> list) {
        if (list.isEmpty() || list.get(0).isEmpty()) {
            aspectView.setVisibility(View.GONE);
        }
        else{
            aspectView.setVisibility(View.VISIBLE);
            GenericDraweeHierarchy hierarchy = imgView.getHierarchy();
            hierarchy.b(Drawables.placeholder_5);
            // Resizing runs on both the intermediate and the final image, so the view follows the
            // real image size as soon as any frame arrives.
            BaseControllerListener<ImageInfo> controllerListener = new BaseControllerListener<ImageInfo>() {
                @Override
                public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
                    super.onIntermediateImageSet(id, imageInfo);
                    resizeGif(imgView, imageInfo);
                }

                @Override
                public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                    Log.i("DraweeUpdate", "Image is fully loaded!");
                    resizeGif(imgView, imageInfo);
                }
            };
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .b(ImageRequest.fromUri(list.get(0)))
                    .setOldController(imgView.getController())
                    .a(true)
                    .c(true)
                    .setControllerListener(controllerListener)
                    .build();
            if (controller != null) {
                imgView.setController(controller);
            }

            imgView.setOnClickListener((view1) -> Utility.openImage(activityRef.get(), list.get(0)));
        }
    }

    // A default image or a null URL loads Uri.EMPTY, so only the fallback avatar shows; spaces in
    // the URL are encoded as %20 before parsing.
    private void bindAvatar(SimpleDraweeView imgView, LikeMember item) {

        // Rounding params are only adjusted when image style is 2 and the hierarchy already has
        // them.
        if(Utility.getImageStyle(activityRef.get()) == 2){
            RoundingParams d = imgView.getHierarchy().getRoundingParams();
            if( d != null) {
                d.a(true);
                imgView.getHierarchy().setRoundingParams(d);
            }
        }
        imgView.getHierarchy().c(LikeStore.getDefaultAvatar(activityRef.get(), item));

        Uri uri;
        if (!item.isDefaultImage && item.imageUrl != null){
            uri = Uri.parse(item.imageUrl.replaceAll(" ", "%20"));
        }else{
            uri = Uri.EMPTY;
        }

        imgView.setImageURI(uri);
    }

    // The aspect ratio is width / height, e.g. 400 x 200 gives 2.0; the height then wraps, and
    // gif_layout takes the image view's current height.
    private void resizeGif(SimpleDraweeView mImage, ImageInfo imageInfo) {

        if(imageInfo != null) {
            float h = (float) imageInfo.getWidth() / (float) imageInfo.getHeight();
            mImage.setAspectRatio(h);
            mImage.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
            rootView.findViewById(ResourceIds.gif_layout).getLayoutParams().height = mImage.getHeight();
        }
    }

    // Any Throwable, including a failed parse, falls back to the placeholder with an empty URI; a
    // null link does the same.
    private void loadImage(SimpleDraweeView imgView, String link, int imgName) {
        try {
            if(link != null) {
                link = link.replaceAll(" ", "%20");

                imgView.getHierarchy().c(ContextCompat.getDrawable(activityRef.get(), imgName));

                imgView.setImageURI(Uri.parse(link));
            }else {
                imgView.getHierarchy().c(ContextCompat.getDrawable(activityRef.get(), imgName));
                imgView.setImageURI(Uri.EMPTY);
            }

        } catch (Throwable th) {
            imgView.getHierarchy().c(ContextCompat.getDrawable(activityRef.get(), imgName));
            imgView.setImageURI(Uri.EMPTY);
        }
    }

    // At most one comment is best answer: the first one found is cleared and passed as
    // "currentanswer" only when it exists, and the newly accepted one is moved to index 0 after
    // sorting.
    private void confirmAcceptAnswer( FeedComment comment){
        AlertDialog.Builder builder = new AlertDialog.Builder(activityRef.get(), Styles.AppCompatAlertDialogStyle);
        builder.setCancelable(true);
        builder.setTitle(getString(Strings.str_confirm));
        builder.setMessage(getString(Strings.accept_ans_msg));
        builder.setNegativeButton(getString(Strings.cancel_txt),
                (dialog, which) -> dialog.dismiss());
        builder.setPositiveButton(getString(Strings.str_accept),
                (dialog, which) ->
                {
                    FeedComment oldCmnt = null;
                    dialog.dismiss();
                    int size = feed.comments.size();
                    for(int i = 0 ; i < size ; i++){
                        if(feed.comments.get(i).isBestAnswer) {
                            oldCmnt = feed.comments.get(i);
                            oldCmnt.isBestAnswer = false;
                            break;
                        }
                    }
                    HashMap<String,Object> objectHashMap = new HashMap<>();
                    objectHashMap.put("newanswer",comment);
                    objectHashMap.put("feed",feed);
                    if(oldCmnt != null){
                        objectHashMap.put("currentanswer",oldCmnt);
                    }
                    // The flag is set before the request and the local reorder, so the list shown
                    // below already reflects the new answer.
                    comment.isBestAnswer = true;
                    RequestUtility.performObjectAction(activityRef.get(), 321, comment.id, objectHashMap);
                    feed.comments.remove(comment.id);

                    LikeStore.sortComments(feed.comments);

                    feed.comments.insertElementAt(comment,0);

                    comment.formattedText = UiUtility.formatComment(comment, comment.message, comment.mentions);

                    showComments(feed.comments);

                    feed.notifyChanged();
                });
        builder.show();
    }

    // The popup toggles: it is dismissed if showing and shown at the anchor otherwise; a null
    // popup does nothing.
    private void showCommentPopup(FeedComment comment, View anchor){
        popupWindow = UiUtility.createCommentPopup(comment,this,this);
        if(popupWindow != null){
            if(popupWindow.isShowing()){
                popupWindow.dismiss();
            }
            else{
                popupWindow.show(anchor, 1, 3, true);
            }
        }
    }

    // With an update pending, the story share opens instead of the comment share.
    private void shareComment(FeedComment comment, String parentId){
        if(hasPendingUpdate)
            openStoryShare();
        else {
            Intent intent = new Intent(activityRef.get(), ShareScreen.class);
            intent.putExtra("shareValue", 218);
            intent.putExtra("feedId", parentId);
            intent.putExtra("commentId", comment.id);
            // "-1" marks a comment with no parent, so parentCommentId is added only for replies.
            if (!comment.parentId.equalsIgnoreCase("-1")) {
                intent.putExtra("parentCommentId", comment.parentId);
            }
            intent.putExtra("data", comment.content);
            intent.putExtra("isComment", true);
            isActivityPerformed = true;
            startActivity(intent);
        }
    }

    // The static reaction lists are cleared first so the list screen does not show entries from a
    // previous comment.
    private void openReactionList(FeedComment comment, String commentId, String type){
        LikeStore.reactionMembers.clear();
        LikeStore.reactionFilters.clear();
        Intent in = new Intent(activityRef.get(), ListMemberReactionListView.class);
        in.putExtra("feedId", feedId);
        in.putExtra("commentId", commentId);
        in.putExtra("type", type);
        in.putExtra("from", 1);
        // Counts go in the fixed order like, love, laugh, wow, sad, angry, and are passed as
        // strings.
        ArrayList<String> reactionCounts = new ArrayList<>();
        reactionCounts.add(String.valueOf(comment.likeCount));
        reactionCounts.add(String.valueOf(comment.loveCount));
        reactionCounts.add(String.valueOf(comment.laughCount));
        reactionCounts.add(String.valueOf(comment.wowCount));
        reactionCounts.add(String.valueOf(comment.sadCount));
        reactionCounts.add(String.valueOf(comment.angryCount));
        in.putStringArrayListExtra("reactionCount",reactionCounts);
        in.putExtra("inital_reaction_type", type);
        isActivityPerformed = true;
        startActivityForResult(in, 4);
    }

    // Same toggle as the comment popup, with false as the last argument instead of true.
    private void showFeedPopup(Feed feed, View anchor){
        popupWindow = UiUtility.createFeedPopup(feed,this,this);
        if(popupWindow != null){
            if(popupWindow.isShowing()){
                popupWindow.dismiss();
            }
            else{
                popupWindow.show(anchor, 1, 3, false);
            }
        }
    }

    private void applyFeedAction(Feed feed, String id){
        RequestUtility.doFeedAction(feed,activityRef.get(),id);
    }

    // The base click does nothing; each anonymous subclass supplies the navigation.
    public class ColorLinkSpan extends ClickableColorSpan {

        public ColorLinkSpan(int color) {
            super(color);
        }

        @Override
        public void onClick2(View widget) {
        }

    }

    // A comma separates member names, with none after the last: three members give "A,B,C".
    private void bindMentionSpans(final MentionData mentionModel, ChipSpan.Builder ssb) {

        int count = 0;
        Set<String> keys = mentionModel.getMembers().keySet();
        int key_count = keys.size();

        for (final String spanSelectable : keys) {
            count++;
            SpannableString spanString = new SpannableString(spanSelectable);

            spanString.setSpan(new ColorLinkSpan(activityRef.get().getResources().getColor(Colors.theme_selector)) {
                @Override
                public void onClick2(View v) {
                    super.onClick2(v);
                    Intent intent;

                    // The signed-in user opens the own profile, others the colleague profile
                    if (((String) mentionModel.getMembers().get(spanSelectable)).equalsIgnoreCase(Engage.felixId)) {
                        intent = new Intent(activityRef.get(), SelfProfileView.class);
                    } else {
                        intent = new Intent(activityRef.get(), ColleagueProfileView.class);
                    }
                    intent.putExtra("felixId", (String) mentionModel.getMembers().get(spanSelectable));
                    intent.putExtra("currentTabNumber", 1);
                    intent.putExtra("FROM_LINK", true);
                    isActivityPerformed = true;
                    startActivity(intent);

                }
            }, 0, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            ssb.appendSpan(spanString, activityRef.get().getResources().getColor(Colors.transparentColor));
            if (count != key_count) {
                ssb.appendText(",");
            }
        }
    }
}
