/*
 * Routes a view click to one of five behaviours, chosen by the action id fixed at construction,
 * and casts the target to match. Id 0 stops the audio service and clears the bottom player of a
 * BaseActivity. Id 1 shows an info dialog with an OK button for an EditAddressFragment's subfield.
 * Id 2 dismisses a Dialog. Id 3 opens a reacting user's profile. Any other id dismisses the
 * compose screen's popup. A target whose type does not match its id throws a ClassCastException.
 */
package com.ms.engage.ui;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.service.AudioExoService;

import java.lang.ref.SoftReference;

public final class ViewActionClickListener implements android.view.View.OnClickListener
{

    public ViewActionClickListener(Object obj, int i)
    {
        actionId = i;
        target = obj;
    }

    @Override
    public final void onClick(View view)
    {
        switch(actionId)
        {
        default:
            ((MAComposeScreen)target).popupWindow.dismiss();
            return;

        case 0:
            BaseActivity baseactivity = (BaseActivity)target;
            SoftReference softreference = BaseActivity.baseIntsance;
            // The audio service is stopped before the player bar is cleared from the activity.
            baseactivity.stopService(new Intent(baseactivity, AudioExoService.class));
            baseactivity.cleanPlayerBottom();
            return;

        case 1:
            EditAddressFragment editaddressfragment = (EditAddressFragment)target;
            String s = EditAddressFragment.TAG;
            AlertDialog.Builder builder = new AlertDialog.Builder(editaddressfragment.getContext(), R.style.customMaterialDialogNoTiitle);
            builder.setMessage(editaddressfragment.subField.infoText);
            builder.setPositiveButton(editaddressfragment.getString(R.string.ok), DialogDismissClickListener2.editAddressListener);
            builder.create().show();
            return;

        case 2:
            Dialog dialog = (Dialog)target;
            int ai[] = com.ms.engage.ui.FeedDetailsView.pieColors;
            dialog.dismiss();
            return;

        case 3:
            ListMemberReactionFragmentNew.ReactionAdapter.ViewHolder viewholder = (com.ms.engage.ui.ListMemberReactionFragmentNew.ReactionAdapter.ViewHolder)target;
            Intent intent;
            // The user is read at the holder's current adapter position. The signed-in user's own
            // id opens the self profile and any other id opens the colleague profile. A null id
            // takes the colleague branch.
            if(((EngageUser)viewholder.adapter.items.get(viewholder.getAdapterPosition())).id != null && ((EngageUser)viewholder.adapter.items.get(viewholder.getAdapterPosition())).id.equals(Engage.felixId))
            {
                // Guest users get no intent, so the tap does nothing for them.
                if(!Engage.isGuestUser)
                    intent = new Intent(viewholder.adapter.fragment.getContext(), SelfProfileView.class);
                else
                    intent = null;
            } else
            if(!Engage.isGuestUser)
                intent = new Intent(viewholder.adapter.fragment.getContext(), ColleagueProfileView.class);
            else
                intent = null;
            if(intent != null)
            {
                intent.putExtra("felixId", ((EngageUser)viewholder.adapter.items.get(viewholder.getAdapterPosition())).id);
                // The profile opens on tab 1 and receives the user's id as "felixId".
                intent.putExtra("currentTabNumber", 1);
                viewholder.adapter.fragment.startActivity(intent);
            }
            return;
        }
    }

    public final int actionId;
    public final Object target;
}
