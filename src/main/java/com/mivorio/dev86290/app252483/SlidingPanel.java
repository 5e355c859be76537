/*
 * A LinearLayout that shows or hides itself, optionally sliding by its own height. The isOpen flag
 * makes repeat requests no-ops. Opening pins the panel to the bottom of its RelativeLayout parent,
 * then makes it visible. Closing animates only when asked and partly on screen, handing the
 * slide's end to animationListener; otherwise it goes GONE at once. SavedState carries one int
 * through a Parcel after the base view state.
 */
package com.mivorio.dev86290.app252483;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class SlidingPanel extends LinearLayout
{
	private boolean isOpen = false;
	private int animationDuration = 300;
	private Animation fadeAnimation = null;
	
	/**
	 * Reads the duration from the layout attributes and loads R.anim.fade once, for reuse by every
	 * animated close.
	 */
	public SlidingPanel(Context context, AttributeSet attrs)
    {
        super(context, attrs);

    	//get the animation duration
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingPanel, 0, 0);
        // 300 ms is used when the layout does not set it.
        animationDuration  = a.getInt(R.styleable.SlidingPanel_animationDuration, 300);        
        // The TypedArray must be recycled once the value is read; it is not used after this.
        a.recycle();
        
        fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.fade);
    }

    public final void setPanelVisible(boolean bVisible, boolean bAnimate)
    {
    	//check if we're already doing what we've being asked to do (and do nothing if we are)
    	if (bVisible == isOpen)
    		return;
    	
    	boolean bViewVisible;
    	
    	Rect rect = new Rect();
    	
    	// False when no part of the panel is on screen, so closing an off-screen panel skips the
    	// animation.
    	bViewVisible = getLocalVisibleRect(rect);
    	
    	//calculate which animation we want
    	Animation a1 = null;
    	
        //create the 2 animations
        AnimationSet set = new AnimationSet(true);

    	// The flag changes before any layout or visibility change, even when nothing is animated.
    	isOpen = bVisible;
    	
    	if (isOpen)
    	{
		    // Replaces the layout params, so the parent must be a RelativeLayout.
		    RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		    relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		    this.setLayoutParams(relativeParams);

	        this.setVisibility(View.VISIBLE);
	        
	        // Starts one panel height below and moves to rest: a height of 120 starts 120 px down;
	        // an unmeasured height of 0 gives no movement.
	        if (bAnimate)
	           	a1 = new TranslateAnimation(0, 0, this.getHeight(), 0);
	      }
	      else if (bAnimate && bViewVisible)
	    	  {
		        // Moves from rest down by one panel height; visibility is not changed here.
		        a1 = new TranslateAnimation(0, 0, 0, this.getHeight());
		        a1.setAnimationListener(animationListener);
		        set.addAnimation(fadeAnimation);
	    	  }
	    	  else
	    	  {
	    	    this.setVisibility(View.GONE);
	    	  }
    	
    	// a1 stays null when not animating, so nothing starts.
    	if (bAnimate && (a1 != null))
    	{
	        //set relevant properties to the animations
	      	set.addAnimation(a1);
	
	      	// The set's duration and shared interpolator apply to every child, including the
	      	// loaded fade.
	      	set.setDuration(animationDuration);
	      	AccelerateInterpolator ai = new AccelerateInterpolator(1.0f);
	      	set.setInterpolator(ai);
	        
	      	//start the animation
	      	this.startAnimation(set);
    	}
    }
    
    /**
     * Created with this panel, one listener per instance.
     */
    Animation.AnimationListener animationListener = new SlidingPanelListener(this);

    static class SavedState extends View.BaseSavedState {
        public static final Parcelable.Creator CREATOR = new SavedStateCreator();
        int state;

        /**
         * Fields must be read in the order writeToParcel writes them: base state first, then the
         * int.
         */
        SavedState(Parcel in) {
            super(in);
            state = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(state);
        }
    }
}
