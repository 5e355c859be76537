package com.mivorio.dev86290.app252483;

import android.view.View;

/**
 * Host of a banner that picks another ad network when one cannot fill its view.
 */
interface ViewCallback {
    void resetFallback();

    void chooseFallbackNetwork(View container);
}
