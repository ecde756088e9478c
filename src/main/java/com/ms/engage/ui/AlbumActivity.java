/*
 * Lists the device photo albums held in Cache.albumsSorted so the user can pick one, then returns
 * its bucket id. init builds the toolbar, shows a progress bar and posts a what=2, arg1=-132
 * message to the activity's handler. handleUI answers that message by reverse-sorting each album's
 * photos under Cache.lock, then shows the list through an AlbumAdapter that marks the bucket id
 * passed in as "bucketID". A tap on an album stores its id in Cache.albumsLastSelected, sets it as
 * the RESULT_OK extra "bucketID" and finishes.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.ms.engage.Cache.Cache;
import com.ms.engage.R;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.recycler.EmptyRecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class AlbumActivity extends EngageBaseActivity {
	// Bucket id to select
	int bucketId;
	// Components
	EmptyRecyclerView albumList;
	private MAToolBar toolBar;
	RelativeLayout progressBar;

	/**
	 * Weak reference to this activity, set in onCreate before super.onCreate, used by init and
	 * handleUI as Context, AppCompatActivity and click listener.
	 */
	protected WeakReference _instance;
	@Override
	public void handleUI(Message msg) {
	    switch (msg.what) {
        case 2:
            // Only the message posted by init, with arg1 -132, triggers the sort and adapter
            // setup.
            if (msg.arg1 == -132) {
                if (Cache.albumsSorted != null && !Cache.albumsSorted.isEmpty()) {
                    // The list is iterated while holding Cache.lock.
                    synchronized (Cache.lock) {
                        Iterator<CustomGalleryActivity.AlbumEntry> albumPhotos = ((ArrayList<CustomGalleryActivity.AlbumEntry>) Cache.albumsSorted).iterator();
                        while (albumPhotos.hasNext()) {
                            CustomGalleryActivity.AlbumEntry currentAlbum = albumPhotos.next();
                            if (currentAlbum != null) {
                                try {
                                    ArrayList media = currentAlbum.photos;
                                    if (media != null && !media.isEmpty()) {
                                        // Albums with fewer than two photos are not sorted; any
                                        // exception during a sort is ignored, leaving that album
                                        // in its current order.
                                        if (currentAlbum.photos.size() >= 2) {
                                            Collections.sort(currentAlbum.photos, Collections.reverseOrder());
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }
                    }
                }
                progressBar.setVisibility(View.GONE);
                albumList.setVisibility(View.VISIBLE);
                // The activity is both the context and the click listener, so album taps come back
                // to onClick.
                AlbumAdapter albumAdapter = new AlbumAdapter((Context) _instance.get(), (View.OnClickListener) _instance.get(), bucketId);
                albumList.setAdapter(albumAdapter);
            }
            break;
	    }

    }


	public void init() {
		Toolbar toolbar = findViewById(R.id.headerBar);
		toolBar = new MAToolBar((AppCompatActivity) _instance.get(), toolbar);
		toolBar.removeAllActionViews();
		toolBar.setActivityName(getString( R.string.album), (AppCompatActivity)_instance.get(), true );
		toolBar.setTitleTextColor(R.color.header_bar_title_txt_color);
		toolBar.setTitleToCentre();
		albumList = this.findViewById(R.id.albumList);
		albumList.setEmptyView(this.findViewById(R.id.empty_list_txt));
        albumList.setLayoutManager(new LinearLayoutManager((Context) _instance.get()));
		progressBar = this.findViewById(R.id.progress_bar);
		progressBar.setVisibility(View.VISIBLE);
		albumList.setVisibility(View.GONE);
		Message message = mHandler.obtainMessage(2, -132, -132);
		mHandler.sendMessage(message);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Missing key gives -1; with no extras at all bucketId stays 0.
			bucketId = bundle.getInt("bucketID", -1);
		}
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.albumParent) {
            // Tag holds the bucket id that AlbumAdapter set on each row.
            int bucketId = (int) v.getTag();
            Cache.albumsLastSelected = bucketId;
			Intent intent = new Intent();
			isActivityPerformed = true;
			intent.putExtra("bucketID", bucketId);
			setResult(RESULT_OK, intent);
			finish();
			overridePendingTransition(0, R.anim.activity_slide_out_to_top_fast);
		} else {

			super.onClick(v);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 _instance = new WeakReference<AlbumActivity>(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album);
		init();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Finishes with the same slide-out animation as picking an album, then still passes the
		// item to super.
		case android.R.id.home:
			isActivityPerformed = true;
			finish();
			overridePendingTransition(0, R.anim.activity_slide_out_to_top_fast);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

}
