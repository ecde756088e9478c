/*
 * One click listener class serves two adapters, chosen by kind. Kind 0, set by the attachment
 * constructor, forwards to AttachmentRecyclerAdapter.onAttachmentClick with the view holder. Kind
 * 1, set by the notification constructor, forwards to
 * NotificationsRecyclerAdapter.removeNotificationAndRefresh with the notification. The adapter and
 * payload are kept as Object and cast back by kind in onClick.
 */
package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.Cache.EngageNotification;

public final class ItemClickListener
        implements View.OnClickListener
{
    public ItemClickListener(AttachmentRecyclerAdapter adapter, int position, AttachmentRecyclerAdapter.AttachmentViewHolder holder)
    {
        kind = 0;


        this.adapter=adapter;
        this.position=position;
        this.data=holder;
    }

    public ItemClickListener(NotificationsRecyclerAdapter adapter, EngageNotification notification, int position)
    {
        kind = 1;



        this.adapter=adapter;
        this.data=notification;
        this.position=position;
    }

    @Override
    public final void onClick(View view)
    {

        switch (kind) {
            case 0 :

                AttachmentRecyclerAdapter.onAttachmentClick((AttachmentRecyclerAdapter)adapter,position,(AttachmentRecyclerAdapter.AttachmentViewHolder) data,view);

                break;
            // Every kind other than 0 lands here; because kind is final and set only by the two
            // constructors, this branch always holds a notifications adapter and notification.
            default:
                NotificationsRecyclerAdapter.removeNotificationAndRefresh((NotificationsRecyclerAdapter)adapter,(EngageNotification)data,position,view);

                break;

        }

    }
    public final int kind;


    public final  Object adapter;
    // view holder or notification, depending on kind
    public final  Object data;
    public final int position;
}
