package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.widget.piechart.PieEntry;

/**
 * Listener to respond on each
 * pie entry click
 */
class PieEntryClickListener implements View.OnClickListener {

    //reference to parent pie entry adapter
    final PieEntryAdapter owner;

    //reference to pie entry
    final PieEntry entry;

    //initialize the reference
    PieEntryClickListener(PieEntryAdapter owner,PieEntry entry)
    {
        this.owner=owner;
        this.entry=entry;
    }

    @Override
    public void onClick(View view) {
        // Forwards the tapped entry to the owner's listener, with null as the second argument.
        owner.listener.onValueSelected(entry, null);
    }
}
