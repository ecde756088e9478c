/*
 * Switches the SelectIdeaCampaign search to editable on every touch of the field, whatever the
 * touch action is.
 */
package com.ms.engage.ui;

import android.view.MotionEvent;
import android.view.View;

class CampaignTouchListener implements View.OnTouchListener {
   final SelectIdeaCampaign campaign;

   CampaignTouchListener(SelectIdeaCampaign campaign) {
      this.campaign = campaign;
   }

   @Override
   public boolean onTouch(View view, MotionEvent event) {
      SelectIdeaCampaign.setSearchEditable(this.campaign, true);
      // Returning false leaves the event unconsumed, so the field still handles it normally.
      return false;
   }
}
