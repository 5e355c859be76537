package com.mivorio.dev86290.app252483;

/**
 * Removes the panel from the layout once its hide animation has ended.
 */
final class SlidingPanelListener extends ViewHider {
    SlidingPanelListener(SlidingPanel panel) {
        super(panel);
    }
}
