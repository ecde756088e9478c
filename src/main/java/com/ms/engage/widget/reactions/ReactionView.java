/*
 * A pop-up row of six emoticons that the user presses and drags across. The emoticon under the
 * finger grows and shows its label, and lifting the finger inside it reports the choice to a
 * listener. init inflates the layout and fills the images and labels from the first six list
 * entries. It also builds three parallel lists, of images, containers and labels, whose indexes
 * line up. The touch listener keeps the current pick in selectedView, while expandEmoticon and
 * shrinkEmoticon animate an image by 85 pixels each way over 50 ms, with shrink cancelling any
 * running expansion first.
 */
package com.ms.engage.widget.reactions;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ms.engage.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReactionView extends FrameLayout {
    /**
     * Raw list of Emoticon. init reads indexes 0 to 5, so a list shorter than six throws
     * IndexOutOfBoundsException during construction, and entries after the sixth are never shown.
     */
    List emoticons;
    ImageView emoticonOneImg;
    ImageView emoticonTwoImg;
    ImageView emoticonThreeImg;
    ImageView emoticonFourImg;
    ImageView emoticonFiveImg;
    ImageView emoticonSixImg;
    LinearLayout emoticonOneContainer;
    LinearLayout emoticonTwoContainer;
    LinearLayout emoticonThreeContainer;
    LinearLayout emoticonFourContainer;
    LinearLayout emoticonFiveContainer;
    LinearLayout emoticonSixContainer;
    TextView emoticonOneLabel;
    TextView emoticonTwoLabel;
    TextView emoticonThreeLabel;
    TextView emoticonFourLabel;
    TextView emoticonFiveLabel;
    TextView emoticonSixLabel;
    /**
     * Base size taken from the first image's layout params in init. Every expand and shrink
     * animates relative to this one size, so the layout is expected to give all six images the
     * same fixed size.
     */
    private int emoticonWidth;
    private int emoticonHeight;
    /**
     * The image currently enlarged, or null when none is. It is always an element of
     * emoticonImages, and its index there picks the matching container and label.
     */
    private View selectedView;
    private SelectedReactionListener selectedReactionListener;
    /**
     * emoticonImages, containers and emoticonLabels are filled in the same order in init, so one
     * index refers to the same emoticon's image, touch area and label in all three.
     */
    List emoticonImages = new ArrayList();
    List containers = new ArrayList();
    List emoticonLabels = new ArrayList();
    /**
     * Holds the most recent expand animation. shrinkEmoticon cancels it so a half-finished
     * expansion stops before the shrink starts, and the cancel listener then hides the labels.
     */
    private AnimatorSet transitions = new AnimatorSet();
    private Vibrator vibrator;
    /**
     * Off by default; expandEmoticon vibrates only after setVibration(true).
     */
    private boolean vibrationEnabled = false;

    public ReactionView(Context context, List emoticons, SelectedReactionListener selectedReactionListener) {
        super(context);
        // emoticons must be assigned before init runs, because init reads it straight away.
        this.emoticons = emoticons;
        this.selectedReactionListener = selectedReactionListener;
        init();
    }

    @SuppressLint("ClickableViewAccessibility")
    public void init() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, inflate returns this view itself, so vInflated.findViewById and
        // this.findViewById search the same tree.
        View vInflated = layoutInflater.inflate(R.layout.reaction_view_custom, this, true);
        emoticonOneImg = vInflated.findViewById(R.id.emoticon_one_img);
        emoticonTwoImg = this.findViewById(R.id.emoticon_two_img);
        emoticonThreeImg = this.findViewById(R.id.emoticon_three_img);
        emoticonFourImg = this.findViewById(R.id.emoticon_four_img);
        emoticonFiveImg = this.findViewById(R.id.emoticon_five_img);
        emoticonSixImg = this.findViewById(R.id.emoticon_six_img);

        emoticonOneImg.setImageResource(((Emoticon) emoticons.get(0)).getDrawable());
        emoticonTwoImg.setImageResource(((Emoticon) emoticons.get(1)).getDrawable());
        emoticonThreeImg.setImageResource(((Emoticon) emoticons.get(2)).getDrawable());
        emoticonFourImg.setImageResource(((Emoticon) emoticons.get(3)).getDrawable());
        emoticonFiveImg.setImageResource(((Emoticon) emoticons.get(4)).getDrawable());
        emoticonSixImg.setImageResource(((Emoticon) emoticons.get(5)).getDrawable());

        emoticonImages.add(emoticonOneImg);
        emoticonImages.add(emoticonTwoImg);
        emoticonImages.add(emoticonThreeImg);
        emoticonImages.add(emoticonFourImg);
        emoticonImages.add(emoticonFiveImg);
        emoticonImages.add(emoticonSixImg);

        emoticonOneLabel = vInflated.findViewById(R.id.emoticon_one_label);
        emoticonTwoLabel = vInflated.findViewById(R.id.emoticon_two_label);
        emoticonThreeLabel = vInflated.findViewById(R.id.emoticon_three_label);
        emoticonFourLabel = vInflated.findViewById(R.id.emoticon_four_label);
        emoticonFiveLabel = vInflated.findViewById(R.id.emoticon_five_label);
        emoticonSixLabel = vInflated.findViewById(R.id.emoticon_six_label);

        emoticonOneLabel.setText(((Emoticon) emoticons.get(0)).getTitle());
        emoticonTwoLabel.setText(((Emoticon) emoticons.get(1)).getTitle());
        emoticonThreeLabel.setText(((Emoticon) emoticons.get(2)).getTitle());
        emoticonFourLabel.setText(((Emoticon) emoticons.get(3)).getTitle());
        emoticonFiveLabel.setText(((Emoticon) emoticons.get(4)).getTitle());
        emoticonSixLabel.setText(((Emoticon) emoticons.get(5)).getTitle());

        emoticonLabels.add(emoticonOneLabel);
        emoticonLabels.add(emoticonTwoLabel);
        emoticonLabels.add(emoticonThreeLabel);
        emoticonLabels.add(emoticonFourLabel);
        emoticonLabels.add(emoticonFiveLabel);
        emoticonLabels.add(emoticonSixLabel);


        emoticonOneContainer = this.findViewById(R.id.emoticon_one_container);
        emoticonTwoContainer = this.findViewById(R.id.emoticon_two_container);
        emoticonThreeContainer = this.findViewById(R.id.emoticon_three_container);
        emoticonFourContainer = this.findViewById(R.id.emoticon_four_container);
        emoticonFiveContainer = this.findViewById(R.id.emoticon_five_container);
        emoticonSixContainer = this.findViewById(R.id.emoticon_six_container);

        containers.add(emoticonOneContainer);
        containers.add(emoticonTwoContainer);
        containers.add(emoticonThreeContainer);
        containers.add(emoticonFourContainer);
        containers.add(emoticonFiveContainer);
        containers.add(emoticonSixContainer);

        // Read as pixel sizes and used as animation endpoints, so the first image needs fixed
        // dimensions in the layout rather than match or wrap values.
        emoticonHeight = emoticonOneImg.getLayoutParams().height;
        emoticonWidth = emoticonOneImg.getLayoutParams().width;

        // Touch coordinates arrive relative to this row, and isPointInView compares them with each
        // container's getX/getY, which are relative to its parent. The hit test therefore lines up
        // only when the containers are direct children of this row.
        LinearLayout linearLayout = vInflated.findViewById(R.id.container_emoticons);

        linearLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int action = motionEvent.getAction();
                switch (action) {
                    // Pressing inside a container enlarges its emoticon and shrinks any other one
                    // that is enlarged. Pressing the already enlarged emoticon changes nothing.
                    // Pointer-down codes from extra fingers match no case and are ignored.
                    case MotionEvent.ACTION_DOWN:
                        for (LinearLayout container : (List<LinearLayout>) containers) {
                            if (isPointInView(container, (int) motionEvent.getX(), (int) motionEvent.getY())) {
                                int position = containers.indexOf(container);
                                View emoticon = (View) emoticonImages.get(position);
                                if (selectedView != null && emoticon != selectedView) {
                                    int index = emoticonImages.indexOf(selectedView);
                                    shrinkEmoticon(selectedView, index);
                                    expandEmoticon(emoticon, position);
                                    selectedView = emoticon;
                                } else if (selectedView == null) {
                                    expandEmoticon(emoticon, position);
                                    selectedView = emoticon;
                                    selectedView = emoticon;
                                }
                            }
                        }
                        break;
                    // Same logic as ACTION_DOWN, so the enlarged emoticon follows the finger as it
                    // enters each container. Over a gap between containers, the current pick stays
                    // enlarged.
                    case MotionEvent.ACTION_MOVE:
                        for (LinearLayout container : (List<LinearLayout>) containers) {
                            if (isPointInView(container, (int) motionEvent.getX(), (int) motionEvent.getY())) {
                                int position = containers.indexOf(container);
                                View emoticon = (View) emoticonImages.get(position);
                                if (selectedView != null && emoticon != selectedView) {
                                    int index = emoticonImages.indexOf(selectedView);
                                    shrinkEmoticon(selectedView, index);
                                    expandEmoticon(emoticon, position);
                                    selectedView = emoticon;
                                } else if (selectedView == null) {
                                    expandEmoticon(emoticon, position);
                                    selectedView = emoticon;
                                    selectedView = emoticon;
                                }
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // The choice is reported only if the finger is lifted inside the selected
                        // emoticon's container. Lifting anywhere else just shrinks it, and
                        // selectedView is cleared in both cases.
                        if (selectedView != null) {
                            int index = emoticonImages.indexOf(selectedView);
                            LinearLayout container = (LinearLayout) containers.get(index);
                            if (isPointInView(container, (int) motionEvent.getX(), (int) motionEvent.getY())) {
                                String name = null;
                                // The reported name comes from the position, not from
                                // Emoticon.getTitle(). For example, lifting over the second
                                // container sends "Super\nLike" with emoticons.get(1). The index
                                // is always 0 to 5 because selectedView comes from the six-element
                                // image list, so a case always matches.
                                switch (index) {
                                    case 0:
                                        name = "Like";
                                        break;
                                    case 1:
                                        name = "Super\nLike";
                                        break;
                                    case 2:
                                        name = "HaHa";
                                        break;
                                    case 3:
                                        name = "Wow";
                                        break;
                                    case 4:
                                        name = "Yay";
                                        break;
                                    case 5:
                                        name = "Sad";
                                        break;
                                }

                                selectedReactionListener.onSelectReaction(name, (Emoticon) emoticons.get(index));
                            }
                            shrinkEmoticon(selectedView, index);
                            selectedView = null;
                        }
                        break;
                    // A cancelled gesture, for example one a parent takes over, shrinks the pick
                    // without reporting anything.
                    case MotionEvent.ACTION_CANCEL:
                        if (selectedView != null) {
                            int index = emoticonImages.indexOf(selectedView);
                            shrinkEmoticon(selectedView, index);
                            selectedView = null;
                        }
                        break;
                }
                // Consuming every event, including ACTION_DOWN, keeps the MOVE and UP events
                // coming to this listener for the rest of the gesture.
                return true;
            }
        });

        vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);

    }

    /**
     * Always animates from base+85 down to base, whatever the current size. With a base of 100,
     * both dimensions run 185 to 100 over 50 ms. The label is hidden at once, and the local
     * AnimatorSet is not stored in transitions, so a later expansion does not cancel this shrink.
     */
    private void shrinkEmoticon(View emoticon, int position) {
        transitions.cancel();
        TextView textView = (TextView) emoticonLabels.get(position);
        textView.setVisibility(View.GONE);
        ValueAnimator va = ValueAnimator.ofInt(emoticonHeight + 85, emoticonHeight);
        ValueAnimator va1 = ValueAnimator.ofInt(emoticonWidth + 85, emoticonWidth);
        int mDuration = 50; //in millis
        va.setDuration(mDuration);
        va1.setDuration(mDuration);
        // Each frame installs fresh LinearLayout.LayoutParams and copies the other dimension from
        // the current params, so the two animators running together update width and height
        // jointly. Fresh params also reset any margins or weight the layout set on the image.
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                emoticon.setLayoutParams(new LinearLayout.LayoutParams(emoticon.getLayoutParams().width, value.intValue()));
            }
        });

        va1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                emoticon.setLayoutParams(new LinearLayout.LayoutParams(value.intValue(), emoticon.getLayoutParams().height));
            }
        });
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(va, va1);
        animatorSet.start();
    }

    /**
     * Optionally vibrates for 50 ms, then grows both dimensions from base to base+85 over 50 ms.
     * The set is kept in transitions so shrinkEmoticon can cancel it. The label appears only when
     * the growth completes.
     */
    private void expandEmoticon(View emoticon, final int position) {
        if (vibrationEnabled) {
            vibrator.vibrate(50);
        }
        ValueAnimator va = ValueAnimator.ofInt(emoticonHeight, emoticonHeight + 85);
        ValueAnimator va1 = ValueAnimator.ofInt(emoticonWidth, emoticonWidth + 85);
        int mDuration = 50; //in millis
        va.setDuration(mDuration);
        va1.setDuration(mDuration);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                emoticon.setLayoutParams(new LinearLayout.LayoutParams(emoticon.getLayoutParams().width, value.intValue()));
            }
        });

        va1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                emoticon.setLayoutParams(new LinearLayout.LayoutParams(value.intValue(), emoticon.getLayoutParams().height));
            }
        });
        transitions = new AnimatorSet();
        transitions.playTogether(va, va1);

        transitions.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // indexOf gives each label's position because the six labels are distinct objects.
                // Every label except this position's is hidden, so at most one label shows at a
                // time.
                for (TextView textView : (List<TextView>) emoticonLabels) {
                    if (emoticonLabels.indexOf(textView) != position) {
                        textView.setVisibility(View.GONE);
                    }
                }
                TextView textView = (TextView) emoticonLabels.get(position);
                textView.setVisibility(View.VISIBLE);
                // The title background is read at each expansion end, so setTitleBackground
                // changes on an Emoticon take effect the next time it is enlarged.
                textView.setBackgroundResource(((Emoticon) emoticons.get(position)).getTitleBackground());
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // Runs when shrinkEmoticon interrupts this expansion within its 50 ms. Hiding
                // every label stops a label from appearing beside an emoticon that is already
                // shrinking.
                for (TextView textView : (List<TextView>) emoticonLabels) {
                    textView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        transitions.start();
    }

    public void setVibration(boolean b) {
        vibrationEnabled = b;
    }

    /**
     * Inclusive bounds from the view's position in its parent, including any translation. A
     * container at x 200 with width 100 accepts touchX from 200 to 300. On an edge shared by two
     * containers both match, and because the touch loop handles them in list order, the later one
     * ends up enlarged.
     */
    private boolean isPointInView(View view, int touchX, int touchY) {
        int screenX = (int) view.getX();
        int screenY = (int) view.getY();
        int width = view.getWidth();
        int height = view.getHeight();
        return ((touchX >= screenX && touchX <= (screenX + width)) && (touchY >= screenY && touchY <= (screenY + height)));
    }

    /**
     * Builds its message from size, for example "The emoticons list should not be greater than 6
     * emoticons". As a non-static inner class, each instance needs an enclosing ReactionView.
     */
    public class EmoticonListSizeExceededException extends Exception {
        public EmoticonListSizeExceededException(int size) {
            super("The emoticons list should not be greater than " + size + " emoticons");
        }
    }

    /**
     * Called at most once per gesture, on ACTION_UP. It receives the position-based name and the
     * Emoticon at that same index.
     */
    public interface SelectedReactionListener {
        void onSelectReaction(String reaction, Emoticon emoticon);
    }


    /** A reaction chosen from the picker; its tag value goes to the view that applies it. */
    public interface Reaction {
        Object getTagValue();
    }

    /**
     * drawable and titleBackground are resource ids, passed to setImageResource and
     * setBackgroundResource by ReactionView. actionMap is not set by the constructor and stays
     * null until setActionMap is called.
     */
    public static class Emoticon {
        private String title;
        private int drawable;
        private int titleBackground;
        private Map actionMap;
        
        public Emoticon(String title, int drawable, int titleBackground) {
            this.title = title;
            this.drawable = drawable;
            this.titleBackground = titleBackground;
        }

        /**
         * Returns whatever map was last stored, or null; nothing in ReactionView reads it.
         */
        public Map getActionMap() {
            return actionMap;
        }


        public int getDrawable() {
            return drawable;
        }

        public String getTitle() {
            return title;
        }

        public int getTitleBackground() {
            return titleBackground;
        }


        public void setActionMap(Map actionMap) {
            this.actionMap = actionMap;
        }


        /**
         * ReactionView reads drawable and title only in init. Changing them after a ReactionView
         * is built does not update the image or label already shown.
         */
        public void setDrawable(int drawable) {
            this.drawable = drawable;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTitleBackground(int titleBackground) {
            this.titleBackground = titleBackground;
        }
    }


}
