/*
 * An ImageView that starts the spinner animation once inflation finishes and restarts it at the
 * next layout pass after each change of visibility.
 */
package com.mi.blab.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.mi.blab.R;
import com.solnelix.bonfire.BonfireConsts;

public class Spinner extends ImageView {

   Animation anim;
   Context context;
   private boolean recreateAnimation = false;

   public Spinner(Context context) {
      this(context, null);
   }

   public Spinner(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
   }   

   public Spinner(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      this.context = context;
   }

   @Override 
   public void onLayout(boolean changed, int left, int top, int right, int bottom) {
       super.onLayout(changed, left, top, right, bottom);
       // The flag set by setVisibility is handled here, after layout, so the animation starts on
       // the view in its new state.
       if (recreateAnimation) {
           putAnimation();
           recreateAnimation = false;
       }
   }

   @Override 
      public void onFinishInflate() {
         super.onFinishInflate();
        putAnimation();
   } 

   @Override
   public void setVisibility(int visibility) {
        // Calls with the current visibility are ignored, so they neither reset the drawable nor
        // restart the animation.
        if (getVisibility() != visibility) {
            super.setVisibility(visibility);
            // Becoming GONE drops the bitmap and cancels the animation; any other visibility
            // restores the spinner drawable.
            if (visibility == View.GONE) {
                setImageBitmap(null);
                if (anim != null)
                    anim.cancel();
            }
            else
                setImageResource(R.drawable.spinner_green);

            recreateAnimation = true;
      }
   }

   /**
    * Cancelling the old animation first means only one animation runs on the view at a time.
    */
   public void putAnimation() {
    if (anim!=null)
      anim.cancel();
    anim = AnimationUtils.loadAnimation(BonfireConsts.getContext(), R.anim.spinner);
    startAnimation(anim); 
   }

}
