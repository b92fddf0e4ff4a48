// Replacement for the FancyShowCaseView library (not served): the shape of the focus outline.
package me.toptas.fancyshowcase;

public enum FocusShape {
    /**
     * The library also offers CIRCLE; only this shape exists here.
     */
    ROUNDED_RECTANGLE
}
