package com.ms.engage.tour;

import android.content.Context;
import android.view.View;

/** The page dots of an intro: built once, then told the page count and which page shows. */
public interface IndicatorController {
    View newInstance(Context context);

    void initialize(int slideCount);

    void selectPosition(int index);

    void setSelectedIndicatorColor(int color);

    void setUnselectedIndicatorColor(int color);
}
