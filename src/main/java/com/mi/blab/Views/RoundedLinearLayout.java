/*
 * Fills its bounds with an optional rounded background colour and clips its own drawing to the
 * same rounded rectangle. The radius and colour come from XML attributes, and setRadius can change
 * the radius later.
 */
package com.mi.blab.Views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.mi.blab.R;

/**
 * A LinearLayout that fills and clips its content to a rounded rectangle.
 */

public class RoundedLinearLayout extends LinearLayout {

	private float radius = 0;
	private RoundedLinearLayout me = null;
	private ColorStateList bgColorList;
	private int bgColor;
	private String hint = "";
	
   /**
    * This constructor reads no attributes, so the radius stays 0 and no fill paint is made.
    */
   public RoundedLinearLayout(Context context) {
      super(context);
   }

   public RoundedLinearLayout(final Context context, final AttributeSet attrs, final int defStyle) {
      super(context, attrs, defStyle);

      TypedArray a =
         context.getTheme().obtainStyledAttributes(attrs, R.styleable.RoundedLinearLayout, 0, 0);

      try {
         // The radius defaults to 0 and radiusColor is the background colour. The fill paint
         // exists only when a colour is given.
         radius = a.getDimension(R.styleable.RoundedLinearLayout_radius, 0);
         bgColorList = a.getColorStateList(R.styleable.RoundedLinearLayout_radiusColor);
         
         // Only the default colour of the state list is used, so the fill does not change with
         // pressed or other view states.
         if (bgColorList != null) {
           bgColor = bgColorList.getDefaultColor();
           paint = new Paint();
           paint.setColor(bgColor);
           paint.setStyle(Paint.Style.FILL);
         }
      } finally {
         a.recycle();
      }
      
      // A LinearLayout skips onDraw by default; this is needed for the fill and clip to run.
      setWillNotDraw(false);

   }

   public RoundedLinearLayout(final Context context, final AttributeSet attrs) {
      this(context, attrs, 0);
   }
   
   @Override
   protected void onDraw(Canvas canvas) {
    	// A new path and rectangle are built on each draw, so a size or radius change shows on the
    	// next frame.
    	Path clip = new Path();
    	RectF rect = new RectF(0,0,getWidth(), getHeight());
    	
    	if (paint != null)
    		canvas.drawRoundRect(rect, radius, radius, paint);
    	
    	// The clip is applied after the fill and before super.onDraw, so the background and
    	// anything drawn later on this canvas stay inside the rounded corners.
    	clip.addRoundRect(rect, radius, radius, Path.Direction.CW);
    	canvas.clipPath(clip);
		super.onDraw(canvas);
   }
   
   private Paint paint;
   
   /**
    * invalidate makes the next onDraw use the new radius for both the fill and the clip.
    */
   public void setRadius(float r) {
	   radius = r;
	   
	   invalidate();
   }
}
