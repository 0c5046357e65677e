/*
 * Binds OnboardingNumber's views and click or editor handlers from a ButterKnife source, either a
 * view or an activity. inject resolves each id in turn and throws IllegalStateException on the
 * first required id that is missing, so a layout lacking any of these five ids fails at bind time.
 * reset clears only the two stored view fields.
 */
package com.mi.blab.Fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.mi.blab.R;

public class OnboardingNumber$$ViewInjector {
  /**
   * target is final so the listener classes below can call back into it.
   */
  public static void inject(ButterKnife.Finder finder, final OnboardingNumber target, Object source) {
    View view;
    view = finder.findById(source, R.id.countryTextView);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.countryTextView + "' for field 'countryTextView' was not found. If this view is optional add '@Optional' annotation.");
    }
    // Of the five ids, only countryTextView and number are stored in fields; header, done and
    // country only get listeners.
    target.countryTextView = (android.widget.TextView) view;
    view = finder.findById(source, R.id.number);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.number + "' for field 'number' and method 'onEditorAction' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.number = (android.widget.EditText) view;
    ((android.widget.TextView) view).setOnEditorActionListener(
      new android.widget.TextView.OnEditorActionListener() {
        @Override public boolean onEditorAction(
              android.widget.TextView p0,
              int p1,
              android.view.KeyEvent p2
            ) {
          // The listener returns whatever target.onEditorAction returns, which decides if the
          // editor action is consumed.
          return target.onEditorAction(p0, p1, p2);
        }
      }
    );
    view = finder.findById(source, R.id.header);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.header + "' for method 'focusText' was not found. If this view is optional add '@Optional' annotation.");
    }
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
              android.view.View p0
            ) {
          // Header clicks ignore the clicked view and call focusText.
          target.focusText();
        }
      }
    );
    view = finder.findById(source, R.id.done);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.done + "' for method 'onClickDone' was not found. If this view is optional add '@Optional' annotation.");
    }
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
              android.view.View p0
            ) {
          // The clicked view is passed on to onClickDone.
          target.onClickDone(p0);
        }
      }
    );
    view = finder.findById(source, R.id.country);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.country + "' for method 'onClickCountry' was not found. If this view is optional add '@Optional' annotation.");
    }
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
              android.view.View p0
            ) {
          target.onClickCountry(p0);
        }
      }
    );
  }

  /**
   * Listeners set by inject stay on their views; only the field references are cleared.
   */
  public static void reset(OnboardingNumber target) {
    target.countryTextView = null;
    target.number = null;
  }
}
