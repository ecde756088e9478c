/*
 * One click listener class that serves two actions, chosen by actionId, and holds up to three
 * extra arguments as Objects. Id 0 submits a poll through FeedsListRecyclerAdapter with a Feed, a
 * RadioGroup and a LinearLayout. Any other id passes a String array, a String and an
 * OnHeaderItemClickListener to MAToolBar's filter title handler. Each argument is cast by
 * position, so the construction must follow that order for the chosen id.
 */
package com.ms.engage.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.ms.engage.Cache.Feed;
import com.ms.engage.callback.OnHeaderItemClickListener;
import com.ms.engage.widget.MAToolBar;

public final class MultiFieldClickListener implements View.OnClickListener {
    // Selects which click action this shared listener performs
    public final int actionId;
    public final Object target;
    public final Object firstArg;
    public final Object secondArg;
    public final Object thirdArg;

    public MultiFieldClickListener(Object target, Object firstArg, Object secondArg, Object thirdArg, int actionId) {
        this.actionId = actionId;
        this.target = target;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.thirdArg = thirdArg;
    }

    @Override 
    public final void onClick(View view) {
        switch (this.actionId) {
            case 0:
                FeedsListRecyclerAdapter.submitPoll((FeedsListRecyclerAdapter) this.target, (Feed) this.firstArg, (RadioGroup) this.secondArg, (LinearLayout) this.thirdArg, view);
                return;
            default:
                MAToolBar.onFilterTitleClick((MAToolBar) this.target, (String[]) this.firstArg, (String) this.secondArg, (OnHeaderItemClickListener) this.thirdArg, view);
                return;
        }
    }
}
