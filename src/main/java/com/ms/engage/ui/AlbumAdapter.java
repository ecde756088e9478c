/*
 * Binds each entry of the shared Cache.albumsSorted list to a row with a cover thumbnail, album
 * name and photo count. The row whose bucket id equals the id given to the constructor shows a
 * check mark. Each row's parent view carries its album's bucket id as a tag and uses the click
 * listener supplied by the caller, so the owning screen can tell which album was tapped.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.ms.engage.Cache.Cache;
import com.ms.engage.R;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder> {

    Context context;
    View.OnClickListener clickListener;
    int selectedBucketId;

    public AlbumAdapter(Context context, View.OnClickListener clickListener, int bucketId) {
        this.context = context;
        this.clickListener = clickListener;
        this.selectedBucketId = bucketId;
    }


    @Override
    public int getItemCount() {
        // Reads the shared cache live on every call, so the list must exist whenever the adapter
        // is attached.
        return Cache.albumsSorted.size();
    }

    // Bind the album view
    @Override
    public void onBindViewHolder(AlbumViewHolder albumViewHolder, int position) {
        // Get the current album
        CustomGalleryActivity.AlbumEntry albumEntry = (CustomGalleryActivity.AlbumEntry) Cache.albumsSorted.get(position);
        // Count shown is simply the size of the album's photo list.
        albumViewHolder.albumCount.setText(String.valueOf(albumEntry.photos.size()));
        albumViewHolder.albumName.setText(albumEntry.bucketName);

        //Loading from sdcard
        String uri = albumEntry.coverItem.sdcardPath;
        if (uri != null && !uri.isEmpty() && !uri.startsWith("file://")) {
            // uri might be without a protocol, so always put a file prefix
            uri = "file://" + uri;
        }

        // The cover is decoded downsampled toward 80 by 80 pixels instead of full size.
        ImageRequest request = ImageRequestBuilder
                .newBuilderWithSource(Uri.parse(uri))
                .setResizeOptions(new ResizeOptions(80, 80))
                .build();

        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(albumViewHolder.albumImage.getController())
                .build();
        albumViewHolder.albumImage.setController(controller);

        // AlbumActivity.onClick reads this tag back as an int.
        albumViewHolder.albumParent.setTag(albumEntry.bucketId);

        if (selectedBucketId == albumEntry.bucketId) {
            albumViewHolder.checkView.setVisibility(View.VISIBLE);
        } else {
            albumViewHolder.checkView.setVisibility(View.GONE);
        }
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new AlbumViewHolder(LayoutInflater.from(context).inflate(R.layout.album_tem, viewGroup, false));

    }
    class AlbumViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView albumImage;
        TextView albumName, albumCount;
        View albumParent, checkView;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            // Album image
            albumImage = itemView.findViewById(R.id.albumImage);
            // Album name
            albumName = itemView.findViewById(R.id.albumName);
            // Album count
            albumCount = itemView.findViewById(R.id.albumCount);
            // Album's parent view
            albumParent = itemView.findViewById(R.id.albumParent);
            checkView = itemView.findViewById(R.id.check);
            // The listener is attached once per holder, not on every bind.
            albumParent.setOnClickListener(clickListener);
        }
    }
}
