/*
 * Preference whose icon is shown by an ImageView in its own widget layout rather than the standard
 * icon frame. The icon comes from a constructor argument or, for the XML constructors, from the
 * icon1 styled attribute. Binding hides the standard frame and shows the stored drawable, and
 * setIcon rebinds only when the drawable changes.
 */
package com.ms.engage.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.ms.engage.R;

/**
 * Preference that keeps its own icon drawable and uses a custom widget layout
 */
public class IconPreference extends Preference {
    /**
     * Returned by getIcon and drawn at bind; it can be null when no drawable or attribute was
     * given.
     */
    private Drawable icon;

    /**
     * @see Preference#Preference(Context, AttributeSet, int, int)
     */
    public IconPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, Drawable icon) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.icon = icon;
        setWidgetLayoutResource(R.layout.preference_icon);
    }

    /**
     * @see Preference#Preference(Context, AttributeSet, int)
     */
    public IconPreference(Context context, AttributeSet attrs, int defStyleAttr, Drawable icon) {
        super(context, attrs, defStyleAttr);
        this.icon = icon;
        setWidgetLayoutResource(R.layout.preference_icon);
    }

    /**
     * @see Preference#Preference(Context, AttributeSet)
     */
    public IconPreference(Context context, AttributeSet attrs, Drawable icon) {
        super(context, attrs);
        this.icon = icon;
        setWidgetLayoutResource(R.layout.preference_icon);
    }

    /**
     * @see Preference#Preference(Context)
     */
    public IconPreference(Context context, Drawable icon) {
        super(context);
        this.icon = icon;
        setWidgetLayoutResource(R.layout.preference_icon);
    }

    public IconPreference(Context context, AttributeSet attrs) {
        // Chains to the constructor below with defStyleAttr 0, so XML inflation reads the icon
        // from attributes.
        this(context, attrs, 0);
        setWidgetLayoutResource(R.layout.preference_icon);
    }

    public IconPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        // defStyleAttr is passed only to the attribute lookup below, not to the superclass.
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.IconPreference, defStyleAttr, 0);
        // An absent icon1 attribute yields null, leaving the preference without an icon.
        icon = array.getDrawable(R.styleable.IconPreference_icon1);
        // The styled array must be recycled after reading; the drawable already obtained stays
        // valid.
        array.recycle();

        setWidgetLayoutResource(R.layout.preference_icon);
    }


    @Override
    public Drawable getIcon() {
        return icon;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        // The standard icon frame is hidden so the icon appears only in the widget layout.
        holder.findViewById(R.id.icon_frame).setVisibility(View.GONE);

        ImageView imageView = (ImageView) holder.findViewById(R.id.icon);
        // Whenever an icon exists the image view is made visible and shows the drawable.
        // With no icon, the view keeps its layout visibility.
        if (imageView != null && icon != null) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageDrawable(icon);
        }
    }

    @Override
    public void setIcon(Drawable icon) {
        // Two nulls count as no change, a null replacing an icon counts as a change, and otherwise
        // equals decides; only a change calls notifyChanged, which rebinds the view.
        if ((icon == null && this.icon != null) || (icon != null && !icon.equals(this.icon))) {
            this.icon = icon;
            notifyChanged();
        }
    }
}
