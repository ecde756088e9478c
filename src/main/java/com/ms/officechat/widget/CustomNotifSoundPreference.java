/*
 * Adds a text view at the end of the notification sound preference row, through a widget layout
 * set in each constructor that takes a context and attributes. setButtonText stores the sound name
 * and calls notifyChanged, which makes the list bind the row again. onBindView then copies the
 * stored name into the text view.
 */
package com.ms.officechat.widget;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.ms.engage.R;

/** The notification sound row: its title, and the chosen sound's name at the row's end. */
public class CustomNotifSoundPreference extends Preference {

    private CharSequence buttonText;

    public CustomNotifSoundPreference(Context context) {
        this(context, null);
    }

    public CustomNotifSoundPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The one-argument constructor passes null attributes to this one, so every constructor
        // ends up installing the same widget layout.
        setWidgetLayoutResource(R.layout.preference_sound_widget);
    }

    public CustomNotifSoundPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWidgetLayoutResource(R.layout.preference_sound_widget);
    }

    public void setButtonText(CharSequence text) {
        buttonText = text;
        // Without this the new name would show only the next time the row happened to be bound.
        notifyChanged();
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        TextView sound = view.findViewById(R.id.preference_sound_name);
        // A widget layout without this id is tolerated and the row just shows no name.
        if (sound != null)
            sound.setText(buttonText);
    }
}
