/*
 * Shows a colleague's badges in a RecyclerView with a caller-supplied row layout, binding each
 * badge's title, created date and image. The badge vector is copied from the user at construction
 * and again in setData. The context and activity are held through soft and weak references, and
 * the context is read at creation and bind time. clear() releases and nulls the references and the
 * list, so afterwards getItemCount reports zero.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.Badge;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.R;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.Vector;

public class BadgesListAdapter extends RecyclerView.Adapter<BadgesListAdapter.BadgeViewHolder> {

	/**
	 * Read every time a row is created or bound, for the inflater and the placeholder drawable, so
	 * it must still hold a context then.
	 */
	private SoftReference contextRef;
	private WeakReference activityRef;
	private Vector badges = new Vector();
	private final int layoutRes;

	public BadgesListAdapter(Activity activity, Context context, int layoutRes, EngageUser colleague) {
		super();
		this.layoutRes = layoutRes;
		this.contextRef = new SoftReference(context);
		this.activityRef = new WeakReference(activity);
		// Copies the elements, so later changes to colleague.badges appear only after setData. The
		// fragment replaces a null vector with an empty one before building this adapter.
		badges.addAll(colleague.badges);
	}

	public void clear(){
		contextRef.clear();
		contextRef = null;
		badges.clear();
		badges = null;
		activityRef.clear();
		activityRef = null;
	}

	public Badge getItem(int position) {
		return (Badge) badges.get(position);
	}

	@Override
	public int getItemCount() {
		// The badges list is null after clear(), so this check returns zero instead of throwing.
		if( badges != null && badges.size() > 0) {
			return badges.size();
		} else {
			return 0;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	public void setData(EngageUser user){
		// Doesn't notify the adapter, so callers follow it with notifyDataSetChanged, as the
		// badges fragment does.
		badges.clear();
		badges.addAll(user.badges);
	}

	@Override
	public BadgeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		Context context = (Context) contextRef.get();
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(layoutRes, parent, false);
		return new BadgeViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final BadgeViewHolder holder,int position) {
		Badge badge = getItem(position);
		String title = badge.title;
		String createdAt = badge.createdDate;
		final TextView txview = holder.nameView;
		txview.setText(title);
		holder.dateView.setText(createdAt);

		View view = holder.itemView;
		Badge badge2 = getItem(position);

		SimpleDraweeView facebookDraweeView = (SimpleDraweeView) view.findViewById(R.id.badge_view);
		facebookDraweeView.setVisibility(View.VISIBLE);
		String url = badge2.imgUrl;
		// Every branch sets the award placeholder. A null URL or a failure while building the URI
		// loads Uri.EMPTY, so a recycled view shows the placeholder instead of the previous badge.
		if (url != null) {
			try {
				GenericDraweeHierarchy hierarchy = facebookDraweeView.getHierarchy();
				hierarchy.setPlaceholderImage(ContextCompat.getDrawable((Context) contextRef.get(), R.drawable.award));
				// Spaces are percent-encoded before parsing, for example 'a b.png' becomes
				// 'a%20b.png'.
				Uri imageUri = Uri.parse(url.replaceAll(" ", "%20"));
				facebookDraweeView.setImageURI(imageUri);
			} catch (Exception e) {
				GenericDraweeHierarchy hierarchy = facebookDraweeView.getHierarchy();
				hierarchy.setPlaceholderImage(ContextCompat.getDrawable((Context) contextRef.get(), R.drawable.award));
				facebookDraweeView.setImageURI(Uri.EMPTY);
				Log.d("BadgesListAdapter", "Exception trying to fetch image", e);
			}
		} else {
			GenericDraweeHierarchy hierarchy = facebookDraweeView.getHierarchy();
			hierarchy.setPlaceholderImage(ContextCompat.getDrawable((Context) contextRef.get(), R.drawable.award));
			facebookDraweeView.setImageURI(Uri.EMPTY);
		}
	}

	/**
	 * Caches the two text views of a badge row. The image view is looked up again at each bind.
	 */
	static class BadgeViewHolder extends RecyclerView.ViewHolder {
		TextView nameView;
		TextView dateView;
		public BadgeViewHolder(View parent) {
			super(parent);
			nameView = (TextView) parent.findViewById(R.id.badge_name);
			dateView = (TextView) parent.findViewById(R.id.badge_date);
		}
	}
}
