/*
 * Click listener that picks one of four static handlers by type: 0 is a company info row, 1 opens
 * an attachment's streaming view, 2 is a message effect release, and any other value opens a
 * post's profile. The target and model must match the classes that branch casts to, or the click
 * throws ClassCastException.
 */
package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.Cache.Attachment;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.Post;
import com.ms.engage.model.CompanyInfoModel;

import ms.imfusion.model.MModel;

public final class ItemActionClickListener implements View.OnClickListener {
   public final int type;
   public final Object target;
   public final Object model;

   public ItemActionClickListener(Object target, MModel model, int type) {
      this.type = type;
      this.target = target;
      this.model = model;
   }

   @Override
   public final void onClick(View view) {
      switch(this.type) {
      case 0:
         CompanyInfoViewHolder.onRowClick((CompanyInfoViewHolder)this.target, (CompanyInfoModel)this.model, view);
         break;
      case 1:
         AttachmentRecyclerAdapter.openStreamingView((AttachmentRecyclerAdapter)this.target, (Attachment)this.model, view);
         break;
      case 2:
         MessageListRecyclerView.onMessageEffectRelease((MessageListRecyclerView)this.target, (EngageMMessage)this.model, view);
         break;
      default:
         ProjectPostAdapterNew.openProfile((ProjectPostAdapterNew)this.target, (Post)this.model, view);
      }

   }
}
