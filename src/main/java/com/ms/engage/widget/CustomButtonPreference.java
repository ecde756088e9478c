/*
 * Keeps the button texts, tags, logout visibility and info text of one settings row, and applies
 * them to the row's views whenever the preference list binds it. Each setter stores its value and
 * then asks for a rebind, through notifyChanged or setSummary, so values set before the row exists
 * are applied on the first bind. onBindViewHolder then copies them onto the button, the logout
 * button and the summary line, skipping any of these views the layout lacks.
 */
package com.ms.engage.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.ms.engage.R;

/**
 * A preference row with a button (connect or reconnect) and a logout button; both call the activity's
 * onButtonClick(View) with the tag set here, and a line of info under the title.
 */
public class CustomButtonPreference extends Preference {

    private CharSequence buttonText;
    private CharSequence infoText;
    private Object buttonTag;
    private Object logoutButtonTag;
    private boolean logoutVisible;

    public CustomButtonPreference(Context context) {
        this(context, null);
    }

    public CustomButtonPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The button and the logout button come from this widget layout, and onBindViewHolder
        // looks both up by id in it.
        setWidgetLayoutResource(R.layout.preference_button_widget);
    }

    public CustomButtonPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWidgetLayoutResource(R.layout.preference_button_widget);
    }

    public void setButtonText(CharSequence text) {
        buttonText = text;
        notifyChanged();
    }

    public void setInfoText(CharSequence text) {
        infoText = text;
        // An empty text becomes a null summary, so the base class has nothing to show, and
        // onBindViewHolder hides the summary line in the same case.
        setSummary(text == null || text.length() == 0 ? null : text);
    }

    public void setButtonTag(Object tag) {
        buttonTag = tag;
        notifyChanged();
    }

    public void setLogoutButtonTag(Object tag) {
        logoutButtonTag = tag;
        notifyChanged();
    }

    public void setLogoutButtonVisibility(boolean visible) {
        logoutVisible = visible;
        notifyChanged();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        Button button = (Button) holder.findViewById(R.id.preference_button);
        if (button != null) {
            button.setText(buttonText);
            button.setTag(buttonTag);
            // The button follows the preference's enabled state, so disabling the preference also
            // disables its button.
            button.setEnabled(isEnabled());
        }
        View logout = holder.findViewById(R.id.preference_logout_button);
        if (logout != null) {
            logout.setTag(logoutButtonTag);
            // GONE rather than INVISIBLE, so a hidden logout button takes no space in the row.
            logout.setVisibility(logoutVisible ? View.VISIBLE : View.GONE);
        }
        // This uses the same empty-text rule as setInfoText: null or an empty info text hides the
        // line, and any other text shows it.
        TextView summary = (TextView) holder.findViewById(android.R.id.summary);
        if (summary != null)
            summary.setVisibility(infoText == null || infoText.length() == 0 ? View.GONE : View.VISIBLE);
    }
}
