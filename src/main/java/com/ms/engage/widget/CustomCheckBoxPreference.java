/*
 * Adds an explanation text under a check box row and lets the whole row be hidden. setTitleText
 * stores the text as the summary, and each bind lets that summary wrap over up to five lines.
 * setVisibility stores the view visibility for the bind and also tells the preference framework
 * whether the row is shown.
 */
package com.ms.engage.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceViewHolder;

/** A check box preference with a second line of text under the title, which can also be hidden. */
public class CustomCheckBoxPreference extends CheckBoxPreference {

    private CharSequence titleText;
    private int visibility = View.VISIBLE;

    public CustomCheckBoxPreference(Context context) {
        super(context);
    }

    public CustomCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomCheckBoxPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** The explanation shown in the summary line. */
    public void setTitleText(CharSequence text) {
        titleText = text;
        setSummary(text);
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
        // Only View.VISIBLE counts as visible for the framework; INVISIBLE and GONE both hide the
        // preference.
        setVisible(visibility == View.VISIBLE);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        TextView summary = (TextView) holder.findViewById(android.R.id.summary);
        // Without a title text, the summary keeps the base class's line settings.
        if (summary != null && titleText != null) {
            summary.setSingleLine(false);
            summary.setMaxLines(5);
        }
        // The stored visibility is applied to the row view again on every bind.
        holder.itemView.setVisibility(visibility);
    }
}
