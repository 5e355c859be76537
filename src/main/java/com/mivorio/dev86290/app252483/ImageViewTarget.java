package com.mivorio.dev86290.app252483;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

/**
 * Image view helper.
 */
public final class ImageViewTarget implements DrawableTarget
{
    /**
     * Soft reference to the image view.
     */
    private final SoftReference viewRef;

    /**
     * Icon index expected in the view's tag.
     */
    private final int iconIndex;

    /**
     * Constructor.
     * @param view The image view to set.
     */
    public ImageViewTarget(final ImageView view, final int index)
    {
        super();

        // Held softly so a pending load does not keep the image view reachable.
        viewRef = new SoftReference<ImageView>(view);
        iconIndex = index;
    }

    /**
     * Interface implementation:  Set image drawable if tag is current.
     * @param drawable The drawable to set.
     */
    @Override
    public final void setDrawable(final Drawable drawable)
    {
        final ImageView view = (ImageView)viewRef.get();
        if(null != view)
        {
            final Object viewTag = view.getTag();
            // The drawable is applied only while the tag is still an Integer equal to iconIndex. A
            // view whose tag now holds another index, or nothing, is left unchanged.
            if(null != viewTag && viewTag instanceof Integer)
            {
                Integer viewInt = (Integer)viewTag;
                if(viewInt.intValue() == iconIndex)
                {
                    // The tag is cleared before the image is set, so a second delivery for the
                    // same index no longer matches and is ignored.
                    view.setTag(null);
                    view.setImageDrawable(drawable);
                }
            }
        }
    }
}
