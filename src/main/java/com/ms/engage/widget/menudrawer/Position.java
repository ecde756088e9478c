package com.ms.engage.widget.menudrawer;

/** The edge of the screen a MenuDrawer's menu opens from. */
public enum Position {
    LEFT, TOP, RIGHT, BOTTOM, START, END
}
