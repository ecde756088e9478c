/*
 * Focus handler for a people-picker field. On gaining focus it calls the selector's
 * updateOriginalList and then opens the suggestion drop-down; on losing focus it calls clearFocus
 * on the field.
 */
package com.ms.engage.ui;

import android.view.View;
import android.widget.AutoCompleteTextView;

public final class TeamPeopleFocusListener implements View.OnFocusChangeListener {
    public final TeamPeopleSelector teamPeopleSelector;
    public final AutoCompleteTextView autoCompleteView;

    public TeamPeopleFocusListener(TeamPeopleSelector teamPeopleSelector, AutoCompleteTextView autoCompleteTextView) {
        this.teamPeopleSelector = teamPeopleSelector;
        this.autoCompleteView = autoCompleteTextView;
    }

    @Override // android.view.View.OnFocusChangeListener
    public final void onFocusChange(View view, boolean hasFocus) {
        TeamPeopleSelector teamPeopleSelector = this.teamPeopleSelector;
        AutoCompleteTextView autoCompleteTextView = this.autoCompleteView;
        int i = ShareScreen.mViewClicked;
        if (hasFocus) {
            // updateOriginalList runs before showDropDown, so the drop-down opens only after the
            // selector's list update has finished.
            teamPeopleSelector.updateOriginalList();
            autoCompleteTextView.showDropDown();
            return;
        }
        autoCompleteTextView.clearFocus();
    }
}
