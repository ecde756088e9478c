package com.ms.engage.widget.colorpicker;

/** The shape of a colour swatch. */
public enum ColorShape {
    SQUARE, CIRCLE
}
