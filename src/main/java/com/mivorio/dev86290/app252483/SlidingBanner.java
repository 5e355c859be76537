/*
 * Base for a banner view that a subclass supplies through getLayoutId, getStubId, isEnabled and
 * bindView. showInStub inflates the layout into the activity's ViewStub and hides the stub if the
 * banner cannot be shown. inflate builds a detached view. showWithAnimation adds one to a parent
 * and, for UP or DOWN, schedules it to slide out later. All three return null or false without
 * inflating anything when isEnabled is false.
 */
package com.mivorio.dev86290.app252483;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.TranslateAnimation;

public abstract class SlidingBanner
{
    ViewCallback host;
    boolean dismissed = false;

    /**
     * Returns true only when the banner was inflated and bindView accepted it. In every other case
     * where the stub was found, the stub is set to GONE so it takes no space.
     */
    public boolean showInStub(Activity activity)
    {
        boolean result = false;
        if(isEnabled() && activity != null)
        {
            ViewStub stub = (ViewStub)activity.findViewById(getStubId());
            if(activity != null && stub != null)
            {
                // If CompatUtils rejects the activity, nothing is inflated and result stays false,
                // so the stub is hidden below.
                if(CompatUtils.isSupported(activity))
                {
                    float density = activity != null ? activity.getResources().getDisplayMetrics().density : 1.0F;
                    // 50 dp is converted to pixels with rounding: density 2.0 gives (int)(100 +
                    // 0.5) = 100, and density 1.5 gives 75.
                    int HEIGHT = (int)(50F * density + 0.5F);
                    stub.setLayoutResource(getLayoutId());
                    // -1 is View.NO_ID, so the inflated root keeps the id from its own layout
                    // instead of taking one from the stub.
                    stub.setInflatedId(-1);
                    View banner = stub.inflate();
                    if(banner != null)
                    {
                        if(HEIGHT > 0)
                            banner.setMinimumHeight(HEIGHT);
                        result = bindView(banner);
                    }
                }
                if(!result)
                    stub.setVisibility(View.GONE);
            }
        }
        return result;
    }

    protected abstract int getStubId();

    /**
     * Unlike showInStub, this ignores the bindView result. A disabled banner or a null inflater
     * returns null.
     */
    public View inflate(LayoutInflater inflater)
    {
        View result = null;
        int layoutId = getLayoutId();
        if(isEnabled() && inflater != null)
        {
            // Inflating without a parent ignores the root's layout_ attributes, so the view gets
            // the parent's default layout parameters when addView runs.
            result = inflater.inflate(layoutId, null);
            if(result != null)
                bindView(result);
        }
        return result;
    }

    /**
     * Returns true once a view has been inflated and added, whatever the direction. NONE and any
     * other value add the view without scheduling an animation.
     */
    public boolean showWithAnimation(Activity activity, ViewGroup parent, SlideDirection direction)
    {
        boolean result = false;
        if(activity != null && parent != null)
        {
            View inflatedView = inflate(activity.getLayoutInflater());
            if(inflatedView != null)
            {
                parent.addView(inflatedView);
                switch(direction)
                {
                default:
                    break;

                case DOWN:
                    if(ActivityUtils.isActive(activity))
                    {
                        Handler handler1 = new Handler();
                        // Relative-to-self translation on Y from 0 to 1 times the view's own
                        // height, so the banner slides down by its height. The slide takes 500 ms
                        // and is posted 20000 ms later, with ViewHider as the animation listener.
                        TranslateAnimation slide = new TranslateAnimation(1, 0.0F, 1, 0.0F, 1, 0.0F, 1, 1.0F);
                        slide.setDuration(500L);
                        slide.setInterpolator(new AccelerateInterpolator(1.0F));
                        slide.setAnimationListener(new ViewHider(inflatedView));
                        handler1.postDelayed(new AnimateViewRunnable(inflatedView, slide), 20000L);
                        result = true;
                    }
                    break;

                case UP:
                    // The animation is scheduled only while ActivityUtils reports the activity as
                    // active; the view stays added either way.
                    if(ActivityUtils.isActive(activity))
                    {
                        Handler handler2 = new Handler();
                        // Same as DOWN, but the translation goes to -1 times the height, moving
                        // the banner up.
                        TranslateAnimation slide = new TranslateAnimation(1, 0.0F, 1, 0.0F, 1, 0.0F, 1, -1F);
                        slide.setDuration(500L);
                        slide.setInterpolator(new AccelerateInterpolator(1.0F));
                        slide.setAnimationListener(new ViewHider(inflatedView));
                        handler2.postDelayed(new AnimateViewRunnable(inflatedView, slide), 20000L);
                    }
                    break;
                }
                result = true;
            }
        }
        return result;
    }

    protected abstract int getLayoutId();

    protected abstract boolean isEnabled();

    protected abstract boolean bindView(View view);
}
