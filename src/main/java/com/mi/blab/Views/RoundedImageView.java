/*
 * Draws the image clipped to a rounded rectangle covering the whole view, with the corner radius
 * set through setRadius.
 */
package com.mi.blab.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that clips what it draws to a rounded rectangle of the given corner radius.
 */
public class RoundedImageView extends ImageView {

	/**
	 * Zero or less means no clipping at all.
	 */
	private float radius = 0;
	private final Path clip = new Path();
	/**
	 * Reused on each draw instead of allocating a new path and rectangle every frame.
	 */
	private final RectF rect = new RectF();

	public RoundedImageView(Context context) {
		super(context);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setRadius(float r) {
		radius = r;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (radius > 0) {
			rect.set(0, 0, getWidth(), getHeight());
			clip.reset();
			clip.addRoundRect(rect, radius, radius, Path.Direction.CW);
			// Clipping before super.onDraw makes the image drawing obey the rounded clip.
			canvas.clipPath(clip);
		}
		super.onDraw(canvas);
	}
}
