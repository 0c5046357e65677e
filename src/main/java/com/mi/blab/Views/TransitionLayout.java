package com.mi.blab.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/*
 * An extension of FrameLayout that gets and sets its x and y positions
 * as fractions of its width and height.
 */
public class TransitionLayout extends FrameLayout {

   private int height;
   private int width;
   OnDispatchTouchEventListener listener = null;
   private int count = 0;

   public TransitionLayout(Context context) {
      super(context);
    }

    public TransitionLayout(Context context, AttributeSet attrs) {
      this (context, attrs, 0);
    }

   public TransitionLayout(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
    }

    /**
     * Cached size for the fraction conversions. Both stay 0 until the first layout.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
      height = getHeight();
      width = getWidth();
    }

    @Override
    public float getY() {
      // return y as a fraction of the height
      if (height > 0)
         return super.getY() / height;
      else
         return 0f;
    }

    public void setOnDispatchTouchEventListener(OnDispatchTouchEventListener listener) {
      this.listener = listener;
    }

    /**
     * The listener sees every event first but cannot consume it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
      if (listener != null) {
         listener.onDispatchTouchEvent(e);
      }
      return super.dispatchTouchEvent(e);
    }

    /**
     * Fraction of the height: with height 800, 0.5 moves to 400 px. Before layout it moves to
     * -9999 px, well off-screen.
     */
    @Override
    public void setY(float yFraction) {
      // set y from a fraction of the height
      count++;
      super.setY((height > 0) ? (height * yFraction) : -9999);
    }

    @Override
    public float getX() {
      // return x translation as a fraction of the width
      if (width > 0)
         return getTranslationX() / width;
      else
         return 0f;
    }

    @Override
    public void setX(float xFraction) {
      // set x translation from a fraction of the width
      setTranslationX((width > 0) ? (width * xFraction) : -9999);
    }

    public void set(float x) {}
    public interface OnDispatchTouchEventListener {
      public void onDispatchTouchEvent(MotionEvent e);
    }
}
