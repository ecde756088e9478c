/*
 * Checkbox preference that shows its own icon inside a custom widget layout and restyles the
 * checkbox at bind time. Each bind hides the default icon frame, forces the widget frame visible,
 * and applies the check drawable and a tint chosen by app type and a boolean resource. A disabled
 * preference gets a grey tint, and title and summary sizes are fixed. The icon and its visibility
 * live in fields, and setIcon triggers a rebind only when the drawable actually changes.
 */
package com.ms.engage.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceViewHolder;

import com.ms.engage.EngageApp;
import com.ms.engage.R;

public class IconCheckBoxPreference extends CheckBoxPreference {
    /**
     * Null for the constructors that take no drawable, until setIcon supplies one.
     */
    private Drawable icon;

    /**
     * Applied only during bind, and setVisibility does not call notifyChanged, so a change shows
     * on the next rebind.
     */
    private int visibility = View.VISIBLE;
    private Context context;

    public IconCheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, Drawable icon) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        this.icon = icon;
        setWidgetLayoutResource(R.layout.preference_icon_checkbox);
    }

    public IconCheckBoxPreference(Context context, AttributeSet attrs, Drawable icon) {
        super(context, attrs);
        this.context = context;
        this.icon = icon;
        setWidgetLayoutResource(R.layout.preference_icon_checkbox);
    }

    public IconCheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr, Drawable icon) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.icon = icon;
        setWidgetLayoutResource(R.layout.preference_icon_checkbox);
    }

    public IconCheckBoxPreference(Context context, Drawable icon) {
        super(context);
        this.context = context;
        this.icon = icon;
        setWidgetLayoutResource(R.layout.preference_icon_checkbox);
    }

    @Override
    public Drawable getIcon() {
        return icon;
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        // The default icon frame is hidden because the icon is drawn by the ImageView in the
        // widget layout instead.
        holder.findViewById(R.id.icon_frame).setVisibility(View.GONE);

        holder.findViewById(android.R.id.widget_frame).setVisibility(View.VISIBLE);

        ImageView imageView = (ImageView) holder.findViewById(R.id.icon);

        // The cast result is used without a null check, so the bound layout must contain
        // android.R.id.checkbox.
        CheckBox checkBox = (CheckBox) holder.findViewById(android.R.id.checkbox);
        // App type 6 keeps the default check drawable and tint, but the grey disabled tint below
        // still applies to it.
        if(EngageApp.getAppType() != 6)
        {
            checkBox.setButtonDrawable(R.drawable.abc_btn_check_material);
            if(context.getResources().getBoolean(R.bool.isStphApp))
            {
                // setButtonTintList needs API 21, which is what greater than KITKAT means here.
                if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT)
                {
                    checkBox.setButtonTintList(context.getResources().getColorStateList(R.color.unreadCountColor));
                }
            }
            else
            {
                if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT)
                {
                    checkBox.setButtonTintList(context.getResources().getColorStateList(R.color.theme_color));
                }
            }

        }

        TextView title = (TextView)holder.findViewById(android.R.id.title);
        if (title!=null)
        {
            title.setTextSize(18);
        }

        TextView summary = (TextView)holder.findViewById(android.R.id.summary);
        if (summary!=null)
        {
            summary.setTextSize(14);
        }

        // This runs after the theme tint, so for a disabled preference grey replaces whatever tint
        // was set above.
        if (!isEnabled()){
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT)
            {
                checkBox.setButtonTintList(context.getResources().getColorStateList(R.color.grey));
            }
        }

        // With no icon the image view keeps its layout visibility, and the visibility field is
        // ignored.
        if (imageView != null && icon != null) {
			imageView.setVisibility(visibility);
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

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    public IconCheckBoxPreference(Context context, AttributeSet attrs) {
        // Chains to the three-argument constructor below with defStyleAttr 0, so the icon stays
        // null.
        this(context, attrs, 0);
        this.context = context;
        setWidgetLayoutResource(R.layout.preference_icon_checkbox);
    }

    public IconCheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setWidgetLayoutResource(R.layout.preference_icon_checkbox);
    }
}
