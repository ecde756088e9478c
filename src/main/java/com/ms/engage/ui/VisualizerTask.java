/*
 * Timer task that reads an FFT capture from the Visualizer and posts one scaled magnitude to the
 * message list's handler, leaving the UI work to the thread that handler runs on.
 */
package com.ms.engage.ui;

import android.media.audiofx.Visualizer;
import android.os.Message;

import java.util.TimerTask;

class VisualizerTask extends TimerTask {
   final MessageListRecyclerView view;
   final Visualizer visualizer;

   VisualizerTask(MessageListRecyclerView messageListRecyclerView, Visualizer visualizer) {
      super();
      this.view = messageListRecyclerView;
      this.visualizer = visualizer;
   }

   @Override
   public void run() {
      byte[] fft = new byte[Visualizer.getMaxCaptureRate()];
      visualizer.getFft(fft);
      // Magnitude from the captured FFT bytes, scaled for display
      double firstSquared = Math.pow((double) fft[2], (double) 2);
      double secondSquared = Math.pow((double) fft[3], 2);
      // If fft[2] is 3 and fft[3] is 4, the squares sum to 25, the root is 5, and the posted value
      // is 750. The Float goes in obj, with what left at 0.
      float magnitude = (float) Math.sqrt(firstSquared + secondSquared) * 150F;
      Message message = new Message();
      message.obj = magnitude;
      view.handler.sendMessage(message);
   }
}
