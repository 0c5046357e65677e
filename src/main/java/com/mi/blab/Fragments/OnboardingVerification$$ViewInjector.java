/*
 * Binds the fragment's views: each of three ids found in the source is cast into its matching
 * field, and the back control gets a click listener that forwards to onBackClick. reset later
 * clears the fields.
 */
package com.mi.blab.Fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.mi.blab.R;

public class OnboardingVerification$$ViewInjector {
	public static void inject(final ButterKnife.Finder finder, final OnboardingVerification target, Object source) {
		View view;
		// Every lookup is required. A null result throws IllegalStateException naming the id and
		// the field, so a layout that lacks pin, numberView, error_view or back fails at bind time
		// rather than later through a null field.
		view = finder.findById(source, R.id.pin);
		if (view == null) {
			throw new IllegalStateException("Required view with id '" + R.id.pin + "' for field 'pinView' was not found. If this view is optional add '@Optional' annotation.");
		}
		target.pinView = (EditText) view;
		view = finder.findById(source, R.id.numberView);
		if (view == null) {
			throw new IllegalStateException("Required view with id '" + R.id.numberView + "' for field 'numberView' was not found. If this view is optional add '@Optional' annotation.");
		}
		target.numberView = (TextView) view;
		view = finder.findById(source, R.id.error_view);
		if (view == null) {
			throw new IllegalStateException("Required view with id '" + R.id.error_view + "' for field 'errorView' was not found. If this view is optional add '@Optional' annotation.");
		}
		target.errorView = (TextView) view;
		view = finder.findById(source, R.id.back);
		if (view == null) {
			throw new IllegalStateException("Required view with id '" + R.id.back + "' for method 'onBackClick' was not found. If this view is optional add '@Optional' annotation.");
		}
		view.setOnClickListener(
			new android.view.View.OnClickListener() {
				@Override public void onClick(
						android.view.View arg0) {
					target.onBackClick(arg0);
				}
			});
	}

	/**
	 * Only the three fields are cleared. The listener set on the back view stays attached to that
	 * view.
	 */
	public static void reset(OnboardingVerification target) {
		target.pinView = null;
		target.numberView = null;
		target.errorView = null;
	}
}
