package com.mivorio.dev86290.app252483;

/**
 * Attribute sets of the app's custom views, as declared in res/values/attrs.xml.
 */
final class Styleables {
    /**
     * Index 0 is the panel's animation duration in ms.
     */
    static final int[] SlidingPanel = R.styleable.SlidingPanel;
}
