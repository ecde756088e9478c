/*
 * Touch listener for message list rows that uses the adapter's shared longPressed flag to consume
 * the ACTION_UP ending a long press, so no click follows it.
 */
package com.ms.engage.ui;

import android.view.MotionEvent;
import android.view.View;

class MessageTouchListener4 implements View.OnTouchListener
{
  MessageTouchListener4(MessageListAdapter messageListAdapter)
  {
    adapter = messageListAdapter;
  }

  final MessageListAdapter adapter;

  public boolean onTouch(View view, MotionEvent motionEvent)
  {
    if (motionEvent.getAction() == MotionEvent.ACTION_UP && adapter.longPressed)
    {
      adapter.longPressed = false;
      return true;
    }
    // Each new press clears the flag; then the event goes to the view's own touch handling.
    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
      adapter.longPressed = false;
    return view.onTouchEvent(motionEvent);
  }
}
