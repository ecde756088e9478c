/*
 * Serves two click actions, chosen by actionId. Action 0 removes an entry card and its matching
 * subfield from an EditExperienceFragment section, then renumbers the remaining cards. Any other
 * id deletes a message from the MAComposeScreen conversation, refreshes the list and closes a
 * dialog.
 */
package com.ms.engage.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;

import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.KeyValue;
import com.ms.engage.handler.TransactionQManager;

import ms.imfusion.model.MConversation;
import ms.imfusion.model.MMessage;
import ms.imfusion.model.MModel;

public final class MultiActionClickListener5 implements View.OnClickListener {
    // selects which click action this listener performs
    public final int actionId;

    /**
     * These three Object fields are cast per action: fragment, container and card for 0, and
     * compose screen, message and dialog otherwise.
     */
    public final Object target;
    public final Object view;
    public final Object extra;

    public MultiActionClickListener5(Object target, Object view, Object extra, int actionId) {
        this.actionId = actionId;
        this.target = target;
        this.view = view;
        this.extra = extra;
    }

    @Override
    public final void onClick(View clickedView) {
        switch (this.actionId) {
            case 0:
                EditExperienceFragment fragment = (EditExperienceFragment) this.target;
                LinearLayout container = (LinearLayout) this.view;
                CardView card = (CardView) this.extra;
                String str = EditExperienceFragment.TAG;
                fragment.isDirty = true;
                container.removeView(card);
                // Each card's tag is its Integer index into sectionKeyValue.subFieldsList. A card
                // with no tag, or with a negative or out-of-range index, is only removed from the
                // layout.
                if (card.getTag() != null) {
                    int intValue = ((Integer) card.getTag()).intValue();
                    if (intValue > -1) {
                        KeyValue keyValue = fragment.sectionKeyValue;
                        if (keyValue != null && keyValue.subFieldsList.size() > intValue) {
                            fragment.sectionKeyValue.subFieldsList.remove(intValue);
                            // Later cards shift down one place so their tags keep matching list
                            // positions. With cards tagged 0, 1 and 2, removing 1 drops list entry
                            // 1 and retags the card tagged 2 as 1.
                            for (int j = 0; j < container.getChildCount(); j++) {
                                Object childTag = container.getChildAt(j).getTag();
                                if (childTag instanceof Integer && ((Integer) childTag).intValue() > intValue) {
                                    container.getChildAt(j).setTag(((Integer) childTag).intValue() - 1);
                                }
                            }
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            default:
                MAComposeScreen screen = (MAComposeScreen) this.target;
                EngageMMessage message = (EngageMMessage) this.view;
                Dialog dialog = (Dialog) this.extra;
                // The message is flagged as deleted before its id is removed from convers.
                message.isDeleted = true;
                screen.conv.convers.remove(message.id);
                MModel mModel = screen.conv.lastMessage;
                // If the deleted message was the last message, the new final element replaces it;
                // an emptied conversation gets no last message.
                if (mModel != null && mModel.id.equals(message.id) && screen.conv.convers.size() > 0) {
                    MConversation mConversation = screen.conv;
                    mConversation.lastMessage = (MMessage) mConversation.convers.get(mConversation.convers.size() - 1);
                }
                if (screen.conv.convers.size() == 0) {
                    screen.conv.lastMessage = null;
                }
                MessageListRecyclerView messageListRecyclerView = screen.adapter;
                if (messageListRecyclerView != null) {
                    // The recycler adapter, when present, is rebuilt from the changed
                    // conversation.
                    messageListRecyclerView.setData(screen.conv);
                }
                // A message carrying a file is also removed from the TransactionQManager queue.
                if (message.mfile != null) {
                    TransactionQManager.getInstance().removeMessage(message);
                }
                dialog.dismiss();
                return;
        }
    }

}
