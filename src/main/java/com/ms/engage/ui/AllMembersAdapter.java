/*
 * ListView adapter that shows group members (MMember objects whose user is an EngageUser) with
 * name, avatar and an optional admin badge. It keeps its own Vector copy of the members, filled by
 * the constructor and replaced by setData. The activity is held through a WeakReference and used
 * for the photo-shape setting, the placeholder drawable and badge strings.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.utils.Utility;

import java.lang.ref.WeakReference;
import java.util.Vector;

import ms.imfusion.model.MMember;

public class AllMembersAdapter extends BaseAdapter {
    private Vector members;
    private final LayoutInflater inflater;
    private WeakReference activityRef = null;

    public AllMembersAdapter(Vector members, Activity activity) {
        this.activityRef = new WeakReference(activity);
        // Copies the caller's members so later changes to the caller's Vector do not reach the
        // adapter.
        this.members = new Vector();

        this.members.addAll(members);
        inflater =
            (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return this.members.size();
    }

    @Override
    public Object getItem(int position) {
        return this.members.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Recycled rows are reused; new ones are inflated without a parent.
        if (view == null) {
            view = inflater.inflate(R.layout.plain_member_item, null);
        }
        SimpleDraweeView imageView = view.findViewById(R.id.member_image);
        ImageView imageRole = view.findViewById(R.id.img_role);
        TextView roleText = view.findViewById(R.id.txt_user_role);
        MMember member = (MMember) getItem(position);
        EngageUser colleague = (EngageUser) member.user;
        // The row whose user id matches Engage.felixId, ignoring case, gets no selector
        // background; every other row gets custom_selector.
        if (colleague.id.equalsIgnoreCase(Engage.felixId)) {
            view.findViewById(R.id.main_layout).setBackgroundResource(0);
        } else {
            view.findViewById(R.id.main_layout).setBackgroundResource(R.drawable.custom_selector);
        }
        TextView text1 = view.findViewById(R.id.member_name_txt);
        text1.setText(colleague.name);

        // When getPhotoShape returns 2 the avatar is drawn as a circle, but only if the hierarchy
        // already has rounding params.
        if(Utility.getPhotoShape(((Context)activityRef.get())) == 2){
            RoundingParams roundingParams = imageView.getHierarchy().getRoundingParams();
              if(roundingParams != null) {
                  roundingParams.setRoundAsCircle(true);
                  imageView.getHierarchy().setRoundingParams(roundingParams);
              }
          }
          imageView.getHierarchy().setPlaceholderImage((Cache.getDefaultDrawableFromUserName(((Context)activityRef.get()), colleague)));
        if (member.user != null && (EngageUser) member.user != null) {
            // Role "S", or role "C" with user type "S", gives the domain-admin badge; otherwise
            // role "G" or "C" gives the group-admin badge; comparisons ignore case.
            if (((EngageUser) member.user).userRole.equalsIgnoreCase("S")
                || (((EngageUser) member.user).userRole.equalsIgnoreCase("C")
                && ((EngageUser) member.user).userType.equalsIgnoreCase("S"))) {
                imageRole.setVisibility(View.VISIBLE);
                roleText.setVisibility(View.VISIBLE);
                imageRole.setImageResource(R.drawable.ic_domainadmin);
                roleText.setText(((Activity) activityRef.get()).getString(R.string.str_domain_admin_cap));
            } else if ((((EngageUser) member.user).userRole.equalsIgnoreCase("G")) || (
                (((EngageUser) member.user).userRole.equalsIgnoreCase("C")))) {
                imageRole.setVisibility(View.VISIBLE);
                roleText.setVisibility(View.VISIBLE);
                roleText.setText(((Activity) activityRef.get()).getString(R.string.str_group_admin));
                imageRole.setImageResource(R.drawable.ic_groupadmin);
            } else {
                // Hidden and cleared so a recycled row does not keep a previous member's badge.
                imageRole.setVisibility(View.GONE);
                roleText.setVisibility(View.GONE);
                imageRole.setImageResource(0);
                roleText.setText("");
            }
        }

        // A remote photo is loaded only when the user has a non-default, non-empty image URL, with
        // spaces encoded, e.g. "a b.jpg" becomes "a%20b.jpg".
        if (colleague.hasDefaultPhoto == false && colleague.imageUrl != null
                && colleague.imageUrl.length() != 0) {
            String imageurl = colleague.imageUrl;
            imageurl = imageurl.replace(" ", "%20");
            imageView.setImageURI(Uri.parse(imageurl));
        } else {
            // Uri.EMPTY clears any image left by a recycled row, so the placeholder shows.
            imageView.setImageURI(Uri.EMPTY);
        }
        return view;
    }

    /**
     * Clears and refills the adapter's own Vector, recreating it first if it is null.
     */
    public void setData(Vector members) {
        if (this.members == null) {
            this.members = new Vector();
        }
        this.members.clear();
        this.members.addAll(members);
    }
}
