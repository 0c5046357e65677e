/*
 * Chains animations. When the watched animation ends, it calls a BonfireView method, chosen by
 * name, through reflection, passing a listener that increments the optional Counter once that next
 * animation ends.
 */
package com.solnelix.bonfire;

import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NextListener implements AnimationListener {
	private Method method;
	private BonfireView v;
	private Counter counter;

	private void setup(BonfireView v, String methodName, Counter counter) {
		this.v = v;
		this.counter = counter;

		try {
			// The target must be a public method taking a single AnimationListener. If the lookup
			// fails, method stays null.
			method = v.getClass().getMethod(methodName, new Class[] { AnimationListener.class });
		} catch (SecurityException e) {} catch (NoSuchMethodException e) {}
	}

	public NextListener(BonfireView v, String methodName) {
		setup(v, methodName, null);
	}

	public NextListener(BonfireView v, String methodName, Counter counter) {
		setup(v, methodName, counter);
	}

	@Override
	public void onAnimationEnd(Animation animation) {

		try {
			// Exceptions from the reflective call are swallowed, so a failed step simply does
			// nothing.
			method.invoke(v, new AnimationListener() {

				@Override
				public void onAnimationEnd(Animation anim) {
					// The two-argument constructor leaves counter null, and then nothing is
					// counted.
					if (counter != null) {
						counter.add();
					}
				}

				@Override
				public void onAnimationRepeat(Animation animation) {}

				@Override
				public void onAnimationStart(Animation animation) {}
			});
		} catch (IllegalArgumentException e) {} catch (IllegalAccessException e) {} catch (InvocationTargetException e) {}

	}

	@Override
	public void onAnimationRepeat(Animation animation) {}

	@Override
	public void onAnimationStart(Animation animation) {}

}
