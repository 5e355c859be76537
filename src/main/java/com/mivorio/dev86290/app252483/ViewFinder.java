package com.mivorio.dev86290.app252483;

import android.view.View;

/**
 * findView returns the view with the given id inside container (container itself included), or null.
 */
final class ViewFinder {
    static View findView(View container, int id) {
        return container.findViewById(id);
    }
}
