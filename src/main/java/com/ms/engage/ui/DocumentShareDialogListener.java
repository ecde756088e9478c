/*
 * Switches a DocumentShareScreen between sharing with colleagues and sharing with teams when an
 * item of the choice dialog is picked. Index 0 picks colleagues, clears the selected team ids and
 * shows the permission controls and dividers. Index 1 picks teams, clears the selected colleague
 * ids and hides those controls. Both cases empty the picked names field and change its hint. Any
 * other index changes nothing but still dismisses the dialog.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.ms.engage.R;

class DocumentShareDialogListener implements DialogInterface.OnClickListener {
    final TextView view;
    final DocumentShareScreen screen;

    DocumentShareDialogListener(DocumentShareScreen documentsharescreen, TextView textview) {
        super();
        screen = documentsharescreen;
        view = textview;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int which)
    {
        if(which==0)
        {
            view.setText(screen.getString(R.string.str_colleagues));
            // Only the other kind's selection is cleared, so ids of the kind being left do not
            // stay selected.
            screen.selectedTeamIds.clear();
            screen.selectedNamesView.setHint(R.string.select_colleagues_share);
            screen.selectedNamesView.setText("");
            screen.findViewById(R.id.permission).setVisibility(View.VISIBLE);
            screen.findViewById(R.id.permission_txt_view).setVisibility(View.VISIBLE);
            screen.findViewById(R.id.divider).setVisibility(View.VISIBLE);
            screen.findViewById(R.id.divider1).setVisibility(View.VISIBLE);
        }
        else
            if(which==1)
            {
                view.setText(screen.getString(R.string.team_txt));
                screen.selectedNamesView.setHint(R.string.select_teams_share);
                screen.selectedColleagueIds.clear();
                screen.selectedNamesView.setText("");
                screen.findViewById(R.id.permission).setVisibility(View.GONE);
                screen.findViewById(R.id.permission_txt_view).setVisibility(View.GONE);
                screen.findViewById(R.id.divider).setVisibility(View.GONE);
                screen.findViewById(R.id.divider1).setVisibility(View.GONE);
            }

        dialoginterface.dismiss();
    }
}
