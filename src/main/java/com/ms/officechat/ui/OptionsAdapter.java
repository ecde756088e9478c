/*
 * Renders parallel arrays of option labels and icon resource IDs as rows of a caller-supplied
 * layout, caching each row's child views in a ViewHolder stored as the row's tag. Most rows show a
 * label, icon and arrow. The row whose label matches the upgrade header shows a plan subtitle. The
 * row matching the security-compliance label shows a security tier. Both read the plan from the
 * "current_plan" preference. Because rows are recycled, each branch of getView sets the subtitle
 * visibility it needs.
 */
package com.ms.officechat.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ms.engage.Engage;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.Utility;
import com.ms.officechat.R;

import java.lang.ref.SoftReference;

public class OptionsAdapter extends BaseAdapter {


    /**
     * getView dereferences this reference on every bind, so the context must still be reachable
     * whenever rows are drawn.
     */
    private SoftReference<Context> contextRef;

    /**
     * Indexed by the same position as options, so it needs at least as many entries as options,
     * since getCount uses only options.length.
     */
    private int[] icons;

    private String[] options;

    private int layoutResId;

    View currentView;

    public ViewHolder holder;


    /**
     * Rows are found once at inflation and reused through the view tag; toString gives the row
     * label, or an empty string before title is bound.
     */
    public class ViewHolder {
        public TextView title;

        public TextView subTitleView;
        public TextView subTitleView2;
        public ImageView img;
        public ImageView arrView;


        @Override
        public String toString() {
            if (title != null) {
                return title.getText().toString();
            }
            return "";
        }
    }

    public OptionsAdapter(Activity act, Context c, int layoutResourceId, String[] options, int[] icons) {

        layoutResId = layoutResourceId;
        contextRef = new SoftReference<Context>(c);
        this.options = options;
        this.icons = icons;

    }

    @Override
    public int getCount() {

        return options.length;
    }

    @Override
    public String getItem(int position) {
        return options[position];
    }

    @Override
    public long getItemId(int position) {
        // Positions double as IDs, so IDs are not stable if the options array changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup ignore) {
        currentView = convertView;
        if (currentView == null) {
            LayoutInflater inflater = (LayoutInflater) contextRef.get().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            holder = new ViewHolder();
            currentView = inflater.inflate(layoutResId, ignore, false);

            holder.title = (TextView) currentView.findViewById(R.id.option_text_id);
            holder.img = (ImageView) currentView.findViewById(R.id.option_icon_id);
            holder.arrView = (ImageView) currentView.findViewById(R.id.arrow);
            holder.subTitleView = (TextView) currentView.findViewById(R.id.option_subtext_view);
            holder.subTitleView2 = (TextView) currentView.findViewById(R.id.option_subtext_view1);
            currentView.setTag(holder);
            // Reads back the holder that was just tagged, so both branches leave holder pointing
            // at the tag of the returned row.
            holder = (ViewHolder) currentView.getTag();
        } else {
            holder = (ViewHolder) currentView.getTag();
        }
        holder.title.setText(options[position]);
        holder.img.setImageResource(icons[position]);
        holder.arrView.setVisibility(View.VISIBLE);
        // Hidden by default here; only the security row can show it again, so a recycled security
        // row does not carry it into another row.
        holder.subTitleView2.setVisibility(View.GONE);

        // The label is matched case-insensitively against a localized string, so the special
        // handling follows the string resource rather than the position.
        if (options[position].equalsIgnoreCase(contextRef.get().getResources().getString(R.string.str_upgrade_header))) {
            SharedPreferences pref = contextRef.get().getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE);
            // A missing preference yields an empty plan string, which is still appended after
            // "Your Current Plan: ".
            String currentPlan = pref.getString("current_plan", "");
            // When the global isDomainUpgrade flag is set, the plan is treated as a trial: the
            // title becomes "Upgrade Now" and " (In Trial)" is appended after the plan as
            // formatted by Utility.startsWithUpperCase.
            if (Engage.isDomainUpgrade) {
                holder.title.setText("Upgrade Now");
                holder.subTitleView.setVisibility(View.VISIBLE);
                holder.subTitleView.setText(new StringBuilder().append("Your Current Plan: ").append(Utility.startsWithUpperCase(currentPlan)).append(" ").append("(In Trial)").toString());
            } else {
                holder.title.setText("Change Plan");

                holder.subTitleView.setText(new StringBuilder().append("Your Current Plan: ").append(Utility.startsWithUpperCase(currentPlan)).toString());
            }

            holder.arrView.setVisibility(View.VISIBLE);
            holder.subTitleView.setVisibility(View.VISIBLE);
            // Returns early so the default branch below cannot hide the subtitle that was just
            // shown.
            return currentView;

        } else if (options[position].equalsIgnoreCase(contextRef.get().getResources().getString(R.string.str_security_complience))) {
            SharedPreferences pref = contextRef.get().getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE);
            String currentPlan = pref.getString("current_plan", "");
            // Starts with the basic tier. An exact, case-sensitive "enterprise" selects the
            // enterprise tier and "business" selects the premium tier, so a plan of "free" or
            // "Business" stays basic.
            String securityPlan = contextRef.get().getResources().getString(R.string.str_security_basic);
            if (currentPlan.equals("enterprise")) {
                securityPlan = contextRef.get().getResources().getString(R.string.str_security_enterprise);
            } else if (currentPlan.equals("business")) {
                securityPlan = contextRef.get().getResources().getString(R.string.str_security_premium);
            }

            holder.subTitleView.setVisibility(View.VISIBLE);
            // The autoDestruct flag overrides the plan: the enterprise tier is always shown, and
            // the second subtitle is revealed with whatever text its layout already holds.
            if (Engage.autoDestruct) {
                holder.subTitleView2.setVisibility(View.VISIBLE);
                holder.subTitleView.setText(new StringBuilder().append(contextRef.get().getResources().getString(R.string.str_security)).append(": ").append(contextRef.get().getResources().getString(R.string.str_security_enterprise)).toString());
            } else {
                holder.subTitleView2.setVisibility(View.GONE);
                holder.subTitleView.setText(new StringBuilder().append(contextRef.get().getResources().getString(R.string.str_security)).append(":").append(" ").append(securityPlan).toString());
            }
            return currentView;
        } else {
            // Ordinary rows hide the subtitle so a recycled upgrade or security row does not leak
            // its text here.
            holder.subTitleView.setVisibility(View.GONE);
            holder.arrView.setVisibility(View.VISIBLE);
        }

        return currentView;
    }

}
