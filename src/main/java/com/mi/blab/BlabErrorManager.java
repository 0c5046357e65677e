/*
 * Shows a coloured banner that slides down from the top_error_view of an activity and slides back
 * up after 2000 ms or when tapped. The @UiThread methods are overridden in BlabErrorManager_ to
 * run through a Handler. The view references live in fields shared by showError, hideError and
 * destroy.
 */
package com.mi.blab;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.api.Scope;
import com.solnelix.bonfire.BonfireConsts;
import com.solnelix.bonfire.BonfireLogger;

/**
 * The singleton scope works together with the static getInstance below. That method builds the
 * object through BlabErrorManager_.getInstance_.
 */
@EBean(scope = Scope.Singleton)
public class BlabErrorManager {
	private ViewGroup error_view;
	private TextView message_view;
	private static BlabErrorManager instance;
	private static int error_location;

	/**
	 * When destroy() has cleared instance, this returns the object that BlabErrorManager_ still
	 * caches.
	 */
	public static synchronized BlabErrorManager getInstance() {
		if (instance == null) {
			instance = BlabErrorManager_.getInstance_(BonfireConsts.getContext());
		}
		return instance;
	}

	@UiThread
	public void showError(Activity activity, int msg_id, String addition) {
		int error_msg_id = 0;
		int color = R.color.blab_msg;
		switch (msg_id) {
			case AppConsts.MSG_SENDING:
				error_msg_id = R.string.Sending;
				break;
			case AppConsts.MSG_SENT:
				error_msg_id = R.string.Sent;
				break;
			case AppConsts.MSG_VIEWED:
				error_msg_id = R.string.Viewed;
				break;
		}

		if (activity != null && error_msg_id != 0) {
			String msg = null;
			if (addition != null) {
				msg = activity.getString(error_msg_id, addition);
			} else {
				msg = activity.getString(error_msg_id);
			}
			showError(activity, msg, color);
		}
	}

	/**
	 * One shared runnable is used so that destroy() can cancel the pending auto-hide with
	 * removeCallbacks.
	 */
	Runnable hideErrorRunnable = new Runnable() {

		@Override
		public void run() {
			hideError();
		}
	};

	@UiThread
	public void showError(Activity activity, String msg, int color) {
		BonfireLogger.Log("too Showing error: " + msg);
		// The banner is looked up in the given activity on every call. An activity without
		// top_error_view gets no banner.
		error_view = (ViewGroup) activity.findViewById(R.id.top_error_view);
		if (error_view != null) {
			message_view = (TextView) error_view.findViewById(R.id.error_msg);

			error_view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					hideError();
				}
			});

			BonfireLogger.Log("too setting up error_view: " + msg);
			if (error_view != null) {
				if (message_view != null) {
					message_view.setText(msg);
				}
				error_view.setBackgroundResource(color);
				error_view.setVisibility(View.VISIBLE);
				// A banner that has not been laid out reports a height of 0, so it starts 400 px
				// above its place. A 120 px banner starts at -120 instead.
				int start = -400;
				if (error_view.getHeight() > 0) {
					start = -error_view.getHeight();
				}
				ObjectAnimator anim = ObjectAnimator.ofFloat(error_view, "translationY", start, 0);
				anim.start();
				error_view.postDelayed(hideErrorRunnable, 2000);

			}
		}
	}

	@UiThread
	public void hideError() {
		if (error_view != null && error_view.getTranslationX() == 0) {
			ObjectAnimator anim = ObjectAnimator.ofFloat(error_view, "translationY", 0,
					-error_view.getHeight());
			anim.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {

				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}

				@Override
				public void onAnimationEnd(Animator animation) {
					if (error_view != null) {
						// When the slide-up animation ends, the view is set to GONE so the hidden
						// banner no longer takes up layout space.
						error_view.setVisibility(View.GONE);
					}

				}

				@Override
				public void onAnimationCancel(Animator animation) {

				}
			});
			anim.start();

		}
	}

	/**
	 * Drops the static and the view references so no Activity's views stay held after pause. A
	 * shown banner is hidden first, since its delayed hide would find no view.
	 */
	public void destroy() {
		instance = null;
		if (error_view != null) {
			error_view.removeCallbacks(hideErrorRunnable);
			error_view.setVisibility(View.GONE);
		}
		error_view = null;
		message_view = null;

	}
}
