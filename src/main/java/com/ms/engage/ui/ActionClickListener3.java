/*
 * Routes one click listener by actionId to one of four jobs. Id 0 stops the audio service on a
 * BaseActivity and clears its bottom player. Ids 1 and 2 pass the click to static handlers on
 * LoginView and MAComposeScreen. Any other id toggles a hashtag row in the hashtag picker. The
 * target must be the type its id expects, or the cast throws ClassCastException.
 */
package com.ms.engage.ui;

import android.content.Intent;
import android.view.View;
import android.widget.CheckedTextView;

import com.ms.engage.model.HashtagModel;
import com.ms.engage.service.AudioExoService;

public final class ActionClickListener3 implements View.OnClickListener {
    public final int actionId;
    public final Object target;

    public ActionClickListener3(Object target, int actionId) {
        this.actionId = actionId;
        this.target = target;
    }

    public final void onClick(View v) {
        switch (actionId) {
            case 0: {
                BaseActivity activity = (BaseActivity) target;
                activity.stopService(new Intent(activity, AudioExoService.class));
                activity.cleanPlayerBottom();
                return;
            }
            case 1:
                LoginView.clearDomainField((LoginView) target, v);
                return;
            case 2:
                MAComposeScreen.onSpecialMenuButtonClick((MAComposeScreen) target, v);
                return;
            // Every id other than 0, 1 and 2 lands here, so the target must be a HashtagAdapter
            // and the clicked view a CheckedTextView tagged with its HashtagModel.
            default: {
                SelectHastagFragment.HashtagAdapter adapter = (SelectHastagFragment.HashtagAdapter) target;
                CheckedTextView checkedView = (CheckedTextView) v;
                if (checkedView.isChecked()) {
                    checkedView.setChecked(false);
                    // Unchecking removes the row's tagged model from the fragment's selected
                    // collection, so the check mark and the collection stay in step.
                    adapter.fragment.selectedHashtagsRecieved.remove((HashtagModel) v.getTag());
                } else {
                    adapter.fragment.selectedHashtagsRecieved.add((HashtagModel) v.getTag());
                    checkedView.setChecked(true);
                    // After a pick, any non-blank search text is cleared. A field holding only
                    // spaces is left as is.
                    if (!adapter.fragment.searchEditText.getText().toString().trim().isEmpty()) {
                        adapter.fragment.searchEditText.setText("");
                    }
                }
                return;
            }
        }
    }
}
