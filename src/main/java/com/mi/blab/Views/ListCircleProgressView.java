/*
 * Draws a centred row of page dots, one per item count given to setNumber. The dot at
 * setPosition's index is white and the rest are translucent grey, each with a radius of half the
 * view's height.
 */
package com.mi.blab.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ListCircleProgressView extends View{

    private int size;
    private int pos;

    private static final int SPLIT_RATIO = 3;

    private final Paint selectedPaint = new Paint();
    private final Paint normalPaint = new Paint();


    public ListCircleProgressView(Context context) {
        this(context, null);
    }

    public ListCircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ListCircleProgressView(Context context, AttributeSet attrs,
                                  int defStyle) {
        super(context, attrs, defStyle);

        selectedPaint.setColor(Color.WHITE);
        normalPaint.setColor(Color.parseColor("#979797"));
        // Overrides the colour's alpha to 155 of 255.
        normalPaint.setAlpha(155);
        setWillNotDraw(false);

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        invalidate();
    }


    public void setNumber(int num){
        this.size = num;
        invalidate();
    }

    public void setPosition(int num){
        this.pos = num;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas){

        // Centres are 2 × r × SPLIT_RATIO apart and the first is shifted left by half the row.
        // With height 10 and three dots: r = 5, and centres fall at width/2 − 30, width/2 and
        // width/2 + 30.
        int r = getHeight()/2;

        int left = getWidth()/2 - ((size-1) * r * SPLIT_RATIO);

        for ( int i = 0; i < size ; i++){
            Paint paint = normalPaint;
            // A position outside 0 to size − 1 leaves every dot grey, and size 0 draws nothing.
            if (i == pos)
                paint = selectedPaint;

            canvas.drawCircle(left + i * (2 * r) * SPLIT_RATIO, getHeight()/2, r, paint);
        }

    }


}
