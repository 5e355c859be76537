/*
 * Holds the state shared with IconLoadRunnable: a Handler for posting results, the pending request
 * list, the icon cache, and weak references to the context and to a TypedArray obtained from
 * R.array.activity_icons. The constructor wraps the runnable in a Thread but does not start it.
 * refreshTypedArray recycles the current array before obtaining a new one.
 */
package com.mivorio.dev86290.app252483;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class IconLoader {
    final Handler handler;
    final IconLoadRunnable loadRunnable;
    final ArrayList pendingRequests;
    final IconCache iconCache;
    Thread loaderThread;
    WeakReference contextRef = null;
    WeakReference typedArrayRef = null;

    private int iconArrayId = 0;

    IconLoader(final IconCache cache, final Context context) {
        super();

        // new Handler() binds to the constructing thread's Looper, so posted results run on that
        // thread, and that thread must have a Looper.
        handler = new Handler();
        loadRunnable = new IconLoadRunnable(this);
        loaderThread = new Thread(loadRunnable);
        iconCache = cache;
        pendingRequests = new ArrayList();
        this.iconArrayId = R.array.activity_icons;
        contextRef = new WeakReference(context);

        final Resources resources = context.getResources();
        if(null != resources) {
            typedArrayRef = new WeakReference(resources.obtainTypedArray(R.array.activity_icons));
        }
    }

    /**
     * Called when a TypedArray is to be replaced.
     */
    public final void recycleTypedArray() {
        if(null != typedArrayRef) {
            final TypedArray array = (TypedArray)typedArrayRef.get();
            if(null != array) {
                array.recycle();
            }
        }
    }

    /**
     * Called by a context to create the TypedArray object.
     * @param resources The app resources accessor.
     */
    public final void refreshTypedArray(final Resources resources) {
        // Recycled first, so the old array is released before its reference is replaced.
        recycleTypedArray();
        if(null != resources) {
            final int id = this.iconArrayId;
            typedArrayRef = new WeakReference(resources.obtainTypedArray(id));
        }
    }

}
