/*
 * Shows a settings row whose title line can be switched off while its summary runs long.
 * setHeaderVisibility stores the flag and requests a rebind. Each bind applies the flag to the
 * title and lets the summary show up to ten lines.
 */
package com.ms.engage.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

/** The pin hint row of the security settings: a summary, with its title line shown or hidden. */
public class CustomPreferenceSecurity extends Preference {

    /**
     * Visible by default, so the title shows until setHeaderVisibility(false) is called.
     */
    private boolean headerVisible = true;

    public CustomPreferenceSecurity(Context context) {
        super(context);
    }

    public CustomPreferenceSecurity(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomPreferenceSecurity(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setHeaderVisibility(boolean visible) {
        headerVisible = visible;
        notifyChanged();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View title = holder.findViewById(android.R.id.title);
        if (title != null)
            title.setVisibility(headerVisible ? View.VISIBLE : View.GONE);
        View summary = holder.findViewById(android.R.id.summary);
        // The instanceof check also rules out null when the layout has no summary view.
        if (summary instanceof android.widget.TextView)
            ((android.widget.TextView) summary).setMaxLines(10);
    }
}
