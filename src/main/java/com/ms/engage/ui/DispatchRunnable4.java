/*
 * Runs one of two actions on the activity given at construction, chosen by actionId. Id 0 shows
 * the API error header of an MAComposeScreen. Any other id marks a ProjectDetailsView as performed
 * and finishes it. The activity's type must match the id, or the cast throws.
 */
package com.ms.engage.ui;

public final class DispatchRunnable4 implements Runnable {
    // Selects which action this shared runnable performs
    public final int actionId;
    public final Object target;

    public DispatchRunnable4(EngageBaseActivity activity, int actionId) {
        this.actionId = actionId;
        this.target = activity;
    }

    @Override 
    public final void run() {
        switch (this.actionId) {
            case 0:
                MAComposeScreen.showApiErrorHeader((MAComposeScreen) this.target);
                return;
            // Every non-zero id lands here, and the activity is marked as performed before
            // finish() is called.
            default:
                ProjectDetailsView projectDetailsView = (ProjectDetailsView) this.target;
                projectDetailsView.markActivityAsPerformed();
                projectDetailsView.finish();
                return;
        }
    }
}
