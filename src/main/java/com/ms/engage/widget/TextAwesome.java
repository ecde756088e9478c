package com.ms.engage.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView that draws Font Awesome glyphs (the far_fa_* strings). The face follows the font set with
 * setFont ("" regular, "fas" solid, "fab" brands); a face that the app does not ship falls back to the
 * default one.
 */
public class TextAwesome extends AppCompatTextView {

    private static final java.util.HashMap<String, Typeface> FACES = new java.util.HashMap<>();
    private String font = "";

    public TextAwesome(Context context) {
        super(context);
        init();
    }

    public TextAwesome(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextAwesome(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setFont(String font) {
        this.font = font == null ? "" : font;
        init();
    }

    public void init() {
        if (isInEditMode())
            return;
        Typeface face = getFace(getContext(), font);
        if (face != null)
            setTypeface(face);
    }

    public static Typeface getFace(Context context, String font) {
        String file;
        switch (font) {
            case "fab":
                file = "fonts/fa-brands-400.ttf";
                break;
            case "fas":
                file = "fonts/fa-solid-900.ttf";
                break;
            default:
                file = "fonts/fa-regular-400.ttf";
                break;
        }
        synchronized (FACES) {
            if (!FACES.containsKey(file)) {
                Typeface face = null;
                try {
                    face = Typeface.createFromAsset(context.getAssets(), file);
                } catch (RuntimeException e) {
                    // not shipped: keep the default face
                }
                FACES.put(file, face);
            }
            return FACES.get(file);
        }
    }
}
