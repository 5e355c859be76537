package com.mivorio.dev86290.app252483;

/**
 * Transient object containing information needed during async load.
 */
final class IconRequest
{
    public DrawableTarget target;
    public int resourceId;
    final IconLoader loader;

    /**
     * target and resourceId are assigned by the caller after construction.
     */
    IconRequest(final IconLoader ldr)
    {
        super();
        loader = ldr;
    }
}
