package com.ms.engage.tour;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

/** What a showcase points at: a centre point and bounds in window coordinates. */
public interface Target {
    Point getPoint();

    Rect getBounds();

    View getTargetView();
}
