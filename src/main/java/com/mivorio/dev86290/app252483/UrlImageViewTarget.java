/*
 * Puts a loaded image into an ImageView held only through a soft reference, so a pending load does
 * not hold the view strongly. The view's tag records the URL it currently wants; the image is
 * applied only when the tag matches case-insensitively or is null, and the tag is then cleared.
 */
package com.mivorio.dev86290.app252483;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

public final class UrlImageViewTarget implements ImageCallback
{
    private final SoftReference viewRef;
    private final String url;

    public UrlImageViewTarget(ImageView view, String u)
    {
        viewRef = new SoftReference(view);
        url = u;
    }

    @Override
    public final void onLoaded(Drawable d)
    {
        ImageView view = (ImageView) viewRef.get();
        if (view != null) {
            String tag = (String) view.getTag();
            if(tag != null ? tag.equalsIgnoreCase(url) : true){
                view.setImageDrawable(d);
                view.setTag(null);
            }
        }
    }
}
