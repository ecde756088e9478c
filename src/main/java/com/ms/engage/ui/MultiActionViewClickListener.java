/*
 * A click listener that uses kind to pick one of three actions and casts target, arg and arg2 to
 * the types each action needs. Kind 0 removes an address card from its LinearLayout in
 * EditAddressFragment, marks the fragment dirty and drops the matching entry from the fragment's
 * sub field list. Kind 1 forwards to FeedsListRecyclerAdapter, and every other kind forwards to
 * MAComposeScreen.
 */
package com.ms.engage.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;

import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.KeyValue;

public final class MultiActionViewClickListener implements android.view.View.OnClickListener {

  public final Object arg;
  public final Object target;
  public final Object arg2;
  public final int kind;

  public MultiActionViewClickListener(Object target, Object arg, Object arg2, int kind) {
    this.kind = kind;
    this.target = target;
    this.arg = arg;
    this.arg2 = arg2;
  }

  @Override public final void onClick(View v) {
    switch (kind) {
      case 0: {
        EditAddressFragment fragment = (EditAddressFragment) target;
        LinearLayout container = (LinearLayout) arg;
        FrameLayout card = (CardView) arg2;
        fragment.isDirty = true;
        container.removeView(card);
        // the card's tag holds the index of its sub field
        if (card.getTag() != null) {
          int index = (Integer) card.getTag();
          // A negative tag or an index at or past the list size leaves the list alone. For
          // example, tag 3 with three entries removes only the view.
          if (index > -1) {
            KeyValue keyValue = fragment.subField;
            if (keyValue != null && keyValue.subFieldsList.size() > index) {
              // index is a primitive int, so remove(int) drops the entry at that position instead
              // of searching for an equal Integer.
              fragment.subField.subFieldsList.remove(index);
            }
          }
        }
        break;
      }
      case 1:
        FeedsListRecyclerAdapter.openProfileIfNotEmpty((FeedsListRecyclerAdapter) target, (String) arg, (Feed) arg2, v);
        break;
      default:
        MAComposeScreen.onSendConfirmed((MAComposeScreen) target, (Dialog) arg, (CheckBox) arg2, v);
        break;
    }
  }
}
