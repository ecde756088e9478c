/*
 * Lets a settings row recolour its title and summary. Each setter stores a colour resource id and
 * requests a rebind. onBindViewHolder resolves each id to a colour state list and applies it, and
 * any id still at 0 leaves the theme's colour in place.
 */
package com.ms.engage.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

/** A preference row whose title and summary colours can be set (colour resources). */
public class CustomPreference extends Preference {

    private int titleColor;
    private int summaryColor;

    public CustomPreference(Context context) {
        super(context);
    }

    public CustomPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Takes a colour resource id, not a colour value; 0 means the default colour is kept.
     */
    public void setTitleColor(int colorResId) {
        titleColor = colorResId;
        notifyChanged();
    }

    public void setSummaryColor(int colorResId) {
        summaryColor = colorResId;
        notifyChanged();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        TextView title = (TextView) holder.findViewById(android.R.id.title);
        TextView summary = (TextView) holder.findViewById(android.R.id.summary);
        // A colour state list resolves a selector resource as well as a plain colour, so
        // state-dependent colours keep working.
        if (title != null && titleColor != 0)
            title.setTextColor(ContextCompat.getColorStateList(getContext(), titleColor));
        if (summary != null && summaryColor != 0)
            summary.setTextColor(ContextCompat.getColorStateList(getContext(), summaryColor));
    }
}
