package com.mivorio.dev86290.app252483;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/*
 * Our own version of an image view. We need to support both being able to zoom the image out (so we can see nice and big for
 * reading!) but also being able to respond correctly to taps for whole screen navigation. 
*/
public class TouchImageView extends ImageView
{
    Matrix matrix = new Matrix();
    int mode = 0;
    PointF lastTouch = new PointF();
    PointF startTouch = new PointF();
    float minZoom = 1f;
    float maxZoom = 3f;
    float currentZoom = 1f;
    ScaleGestureDetector scaleDetector;
    Context context;
    float imageWidth;
    float imageHeight;
    float viewWidth;
    float viewHeight;
    float translateX;
    float translateY;
    float maxTranslateX;
    float maxTranslateY;
    float scaledWidth;
    float scaledHeight;
    float[] matrixValues; //small cache for our Matrix values

    public TouchImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        super.setClickable(true);
        this.context = context;
        scaleDetector = new ScaleGestureDetector(context, new PinchZoomListener(this));
        // Placeholder only; onMeasure replaces it, because setScale clears any earlier
        // translation.
        matrix.setTranslate(1f, 1f);
        matrixValues = new float[9];
        setImageMatrix(matrix);
        // The image matrix only takes effect with the MATRIX scale type.
        setScaleType(ImageView.ScaleType.MATRIX);
        setOnTouchListener(new TouchListener(this));
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        //pick up our dimensions
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        
        //fit the whole image inside the view
        float scale = Math.min(viewWidth / imageWidth, viewHeight / imageHeight);

        //default our matrix transform so we view full fit of image in view
        matrix.setScale(scale, scale);
        setImageMatrix(matrix);
        // Every measure pass resets the zoom to the fitted view.
        currentZoom = 1;
        
        //calc how much unclaimed space is availed in our view on either axis and translate by half to center
        translateX = (float)viewWidth - (scale * imageWidth);
        translateY = (float)viewHeight - (scale * imageHeight);
        
        translateX /= 2;
        translateY /= 2;

        matrix.postTranslate(translateX, translateY);
        
        // This gives the displayed image size: 1000 - 2*100 = 800 in the example above.
        scaledWidth = (float)viewWidth - (translateX * 2);
        scaledHeight = (float)viewHeight - (translateY * 2);
        
        //calc maximum translation when we zoom in
        maxTranslateX = (viewWidth * currentZoom) - viewWidth - (translateX * 2 * currentZoom);
        maxTranslateY = (viewHeight * currentZoom) - viewHeight - (translateY * 2 * currentZoom);
        
        setImageMatrix(matrix);
    }

    @Override
    public void setImageBitmap(Bitmap bm) 
    {
        super.setImageBitmap(bm);
        
        // A null bitmap keeps the previous image dimensions.
        if (bm != null)
        {
            imageWidth = bm.getWidth();
            imageHeight = bm.getHeight();
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable)
    {
        super.setImageDrawable(drawable);  
        
        //check if we've got a bitmap; if we do this our height & width will be reliable
        if ((drawable instanceof BitmapDrawable) && ((BitmapDrawable)drawable).getBitmap() != null)
        {
            imageWidth = ((BitmapDrawable)drawable).getBitmap().getWidth();
            imageHeight = ((BitmapDrawable)drawable).getBitmap().getHeight();
        }
    }
   
    @Override
    public void setImageResource(int resId)
    {
    	//a max zoom below the minimum effectively locks the zoom at its default
    	setMaxZoom(0.1f);
    	
        super.setImageResource(resId);
        // Re-applies the loaded drawable through the override above so the bitmap's size is
        // recorded.
        setImageDrawable(getDrawable());
    }
   
    @Override
    public boolean canScrollHorizontally(int movementX) 
    {
    	//report whether the displayed image can still scroll horizontally by the given amount
        matrix.getValues(matrixValues);
        // The absolute horizontal translation is treated as the current scroll offset.
        float scrollX = Math.abs(matrixValues[Matrix.MTRANS_X]);
        float maxX = Math.round(scaledWidth * currentZoom);
        
    	//check for special cases: 1) displayed image is not as wide as view
    	//2) If we've scrolled to far right or left can not scroll in that direction
    	// 3) If we've reached the end of the image
    	if (maxX < viewWidth)
    		return false;
    	if ((scrollX - movementX) <= 0)
    		return false;
    	// Example: scaledWidth 1600 at zoom 1, view 1000, scrollX 500, movement 0 gives 1500 <
    	// 1600, so scrolling is still allowed.
    	if ((scrollX + viewWidth - movementX) >= maxX)
    		return false;

    	return true;
    }

    /**
     * No bounds check: any value is stored, including values below minZoom.
     */
    public void setMaxZoom(float x)
    {
        maxZoom = x;
    }
}
