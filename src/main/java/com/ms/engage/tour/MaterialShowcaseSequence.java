/*
 * Runs a list of showcases one at a time: addSequenceItem builds each view and queues it, start
 * drops steps already seen, and showNextItem shows the head of the queue with this object as its
 * listener. Each dismissal calls back into onShowcaseDismissed, which saves progress and shows the
 * next one, so the queue empties as the user works through it. With an id, the step count lives in
 * PrefsManager, and SEQUENCE_FINISHED stops all later starts.
 */
package com.ms.engage.tour;

import android.app.Activity;
import android.view.View;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Shows showcases one after the other, each when the previous is dismissed; with an id, the sequence
 * remembers its progress and runs only until finished once.
 */
public class MaterialShowcaseSequence implements IShowcaseListener {

    private final Activity activity;
    private final Queue<MaterialShowcaseView> showcaseQueue = new LinkedList<>();
    private ShowcaseConfig config;
    private PrefsManager prefsManager;
    /**
     * Number of steps already dismissed; it is only read or written when singleUse is set.
     */
    private int sequencePosition = 0;
    private boolean singleUse;

    public MaterialShowcaseSequence(Activity activity) {
        this.activity = activity;
    }

    public MaterialShowcaseSequence(Activity activity, String sequenceID) {
        this(activity);
        singleUse = true;
        prefsManager = new PrefsManager(activity, sequenceID);
    }

    public void setConfig(ShowcaseConfig config) {
        this.config = config;
    }

    public MaterialShowcaseSequence addSequenceItem(View targetView, String content, String dismissText, int gravity, int shapePadding) {
        MaterialShowcaseView view = new MaterialShowcaseView.Builder(activity)
                .setTarget(targetView)
                .setDismissText(dismissText)
                .setContentText(content)
                .setGravity(gravity)
                .setShapePadding(shapePadding)
                .build();
        // The config only reaches items added after setConfig, so it must be set before the items.
        if (config != null)
            view.setConfig(config);
        showcaseQueue.add(view);
        return this;
    }

    public boolean hasFired() {
        return prefsManager != null && prefsManager.getSequenceStatus() == PrefsManager.SEQUENCE_FINISHED;
    }

    public void start() {
        if (singleUse) {
            if (hasFired())
                return;
            // The stored status counts dismissed steps, so status 2 polls the first two items and
            // the third is shown next; the finished value never gets here because hasFired
            // returned first.
            sequencePosition = prefsManager.getSequenceStatus();
            for (int i = 0; i < sequencePosition && !showcaseQueue.isEmpty(); i++)
                showcaseQueue.poll();
        }
        showNextItem();
    }

    private void showNextItem() {
        // An empty queue or a finishing activity ends the sequence, and a single-use one is then
        // stored as finished.
        if (showcaseQueue.isEmpty() || activity.isFinishing()) {
            if (singleUse)
                prefsManager.setFired();
            return;
        }
        MaterialShowcaseView view = showcaseQueue.remove();
        view.addShowcaseListener(this);
        view.show(activity);
    }

    @Override
    public void onShowcaseDisplayed(MaterialShowcaseView showcaseView) {
    }

    @Override
    public void onShowcaseDismissed(MaterialShowcaseView showcaseView) {
        if (singleUse) {
            // Saved on every dismissal, so a later start resumes after the last step the user
            // closed.
            sequencePosition++;
            prefsManager.setSequenceStatus(sequencePosition);
        }
        showNextItem();
    }
}
