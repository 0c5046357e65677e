package com.solnelix.bonfire.SlidingMenu;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * A menu kept behind an activity's content: opening it slides the content aside (left for a
 * RIGHT menu) by the behind width. It opens and closes with toggle() or by dragging the content,
 * from its edge (TOUCHMODE_MARGIN) or anywhere (TOUCHMODE_FULLSCREEN); a tap on the uncovered
 * content closes it.
 */
public class SlidingMenu extends RelativeLayout {

	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;
	public static final int SLIDING_WINDOW = 0;
	public static final int SLIDING_CONTENT = 1;

	public interface OnOpenListener {
		void onOpen();
	}

	private final FrameLayout behind;
	private final FrameLayout above;
	private final int margin;
	private final int touchSlop;
	private int mode = LEFT;
	private int touchModeAbove = TOUCHMODE_MARGIN;
	private int behindWidth;
	private boolean showing;
	private OnOpenListener onOpenListener;
	private boolean tracking, dragging;
	private float downX, downTranslation;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		behind.setVisibility(View.INVISIBLE);
		above = new FrameLayout(context);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		margin = (int) (48 * context.getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMode(int mode) {
		this.mode = mode;
		layoutBehind();
	}

	public void setTouchModeAbove(int touchMode) {
		touchModeAbove = touchMode;
	}

	public void setOnOpenListener(OnOpenListener listener) {
		onOpenListener = listener;
	}

	public void setBehindWidth(int width) {
		behindWidth = width;
		layoutBehind();
	}

	private void layoutBehind() {
		LayoutParams params = new LayoutParams(behindWidth > 0 ? behindWidth : LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.addRule(mode == RIGHT ? ALIGN_PARENT_RIGHT : ALIGN_PARENT_LEFT);
		behind.setLayoutParams(params);
		if (showing) {
			above.setTranslationX(openOffset());
		}
	}

	/**
	 * Moves what the activity shows into the sliding content and puts this menu in its place:
	 * the content view's children for SLIDING_CONTENT, the whole window (decor) for SLIDING_WINDOW.
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup root = (ViewGroup) (slideStyle == SLIDING_CONTENT ? activity.findViewById(android.R.id.content)
				: activity.getWindow().getDecorView());
		while (root.getChildCount() > 0) {
			View child = root.getChildAt(0);
			root.removeViewAt(0);
			above.addView(child);
		}
		root.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutRes) {
		behind.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutRes, behind, true);
	}

	public boolean isMenuShowing() {
		return showing;
	}

	public void toggle() {
		slideTo(!showing);
	}

	// Content offset with the menu open: negative for a RIGHT menu.
	private int openOffset() {
		return mode == RIGHT ? -behindWidth : behindWidth;
	}

	private void slideTo(boolean open) {
		boolean opening = open && !showing;
		showing = open;
		behind.setVisibility(View.VISIBLE);
		if (opening && onOpenListener != null) {
			onOpenListener.onOpen();
		}
		above.animate().cancel();
		above.animate().translationX(open ? openOffset() : 0).setDuration(250).withEndAction(new Runnable() {
			@Override
			public void run() {
				if (!showing) {
					behind.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = x;
			downTranslation = above.getTranslationX();
			dragging = false;
			if (showing) {
				// The uncovered part of the content takes the whole gesture.
				tracking = x >= above.getLeft() + downTranslation && x < above.getRight() + downTranslation;
				return tracking;
			}
			tracking = touchModeAbove == TOUCHMODE_FULLSCREEN
					|| (touchModeAbove == TOUCHMODE_MARGIN && (mode == RIGHT ? x > getWidth() - margin : x < margin));
			return false;
		case MotionEvent.ACTION_MOVE:
			// Intercept once the finger moves far enough in the opening direction.
			return tracking && (mode == RIGHT ? downX - x : x - downX) > touchSlop;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!tracking) {
			return false;
		}
		float dx = ev.getX() - downX;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(dx) > touchSlop) {
				dragging = true;
			}
			if (dragging) {
				behind.setVisibility(View.VISIBLE);
				float t = downTranslation + dx;
				above.setTranslationX(Math.max(Math.min(0, openOffset()), Math.min(Math.max(0, openOffset()), t)));
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			tracking = false;
			// A tap on the uncovered content closes; a drag settles on the nearer side.
			slideTo(dragging && Math.abs(above.getTranslationX()) > behindWidth / 2f);
			return true;
		default:
			return true;
		}
	}
}
