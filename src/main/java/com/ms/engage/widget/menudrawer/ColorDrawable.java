package com.ms.engage.widget.menudrawer;

/** A drawable that fills its bounds with one colour (transparent when none is given). */
public class ColorDrawable extends android.graphics.drawable.ColorDrawable {

    public ColorDrawable() {
        super();
    }

    public ColorDrawable(int color) {
        super(color);
    }
}
