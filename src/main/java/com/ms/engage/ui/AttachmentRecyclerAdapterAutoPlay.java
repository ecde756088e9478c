/*
 * Feeds a RecyclerView of post attachments, choosing an image holder or a player holder for each
 * item by its file name's extension. The host activity is held weakly and supplies the context for
 * inflation and binding. Item width is the display width, less 20 dp when the list is a
 * RecyclerViewTouchEventBlocker, and it is recomputed whenever setData swaps in a new list.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.ms.engage.Cache.Attachment;
import com.ms.engage.ui.autoVideo.BaseViewHolder;
import com.ms.engage.ui.autoVideo.ImageViewHolder;
import com.ms.engage.ui.autoVideo.SimpleExoPlayerViewHolder;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.RecyclerViewTouchEventBlocker;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class AttachmentRecyclerAdapterAutoPlay extends RecyclerView.Adapter {

  /**
   * Image extensions map to this type; everything else is type 1 and gets the player holder.
   */
  public static final int IMAGE_TYPE = 2;

  protected ArrayList list;
  private RecyclerView recyclerView;
  protected Handler handler;
  protected WeakReference host = null;
  protected String feedId = "";
  private int itemWidth = 300;
  private RelativeLayout.LayoutParams itemLayoutParams;
  private Object payload;
  protected SoftReference imageViewReference;


  public AttachmentRecyclerAdapterAutoPlay(ArrayList list, Activity host, Handler handler, Object payload, RecyclerView recyclerView) {
    this.list = list;
    this.host = new WeakReference(host);
    // One 50 by 50 dp params object is built here and passed to every holder this adapter creates.
    itemLayoutParams = new RelativeLayout.LayoutParams(Utility.convertSizeInDP((Context) this.host.get(), 50),Utility.convertSizeInDP((Context) this.host.get(), 50));
    this.handler = handler;
    this.payload = payload;
    this.recyclerView = recyclerView;
    itemWidth = UiUtility.getDisplayPixelWidth((Context) this.host.get()) - (recyclerView instanceof RecyclerViewTouchEventBlocker ?  UiUtility.dpToPx((Context) this.host.get(), 20) : 0);
  }

  @Override
  public int getItemCount() {
    return list.size();
  }

  @Override
  public int getItemViewType(int position) {
    String ext = FileUtility.getExtentionOfFile(((Attachment)list.get(position)).name);
    return FileUtility.isImage(ext) ? IMAGE_TYPE : 1;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // The cast holds because onCreateViewHolder only returns BaseViewHolder subclasses.
    onBindViewHolder((BaseViewHolder)holder, position);
  }

  public void setData(ArrayList list, Object payload, RecyclerView recyclerView) {
    this.list = list;
    this.payload = payload;
    this.recyclerView = recyclerView;
    itemWidth = UiUtility.getDisplayPixelWidth((Context) this.host.get()) - (this.recyclerView instanceof RecyclerViewTouchEventBlocker ?  UiUtility.dpToPx((Context) this.host.get(), 20) : 0);
    notifyDataSetChanged();
  }

  /**
   * The feed id is read only when an image holder is created, so it must be set before those
   * holders exist.
   */
  public void setFeedId(String feedId) {
    this.feedId = feedId;
  }

  public void onBindViewHolder(BaseViewHolder holder, int position) {
    Attachment attachment = (Attachment)list.get(position);
    // The context is reset on every bind from the weak host reference.
    holder.setContext((Activity)host.get());
    holder.onBind(holder, attachment, position);
  }

  @Override
  public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    if(viewType == 1) {
      // The final argument tells the holder whether the list holds exactly one attachment, judged
      // at the moment the holder is created.
      return new SimpleExoPlayerViewHolder(LayoutInflater.from((Context)this.host.get())
          .inflate(SimpleExoPlayerViewHolder.LAYOUT_RES, parent, false), itemLayoutParams, itemWidth, list.size() == 1);
    } else {
      return new ImageViewHolder(LayoutInflater.from((Context)this.host.get())
          .inflate(ImageViewHolder.LAYOUT_ID, parent, false), itemLayoutParams, feedId, payload, itemWidth, (Activity) host.get(), list.size() == 1);
    }
  }
}
