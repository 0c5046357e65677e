/*
 * Binds an OnboardingUsername's views and listeners from a view root. inject looks up four ids
 * through the finder, stores two of them in the target's fields and attaches listeners that pass
 * editor actions and the done click on to the target's handlers. reset clears only the two stored
 * fields.
 */
package com.mi.blab.Fragments;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.mi.blab.R;

public class OnboardingUsername$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final OnboardingUsername target, Object source) {
    View view;
    view = finder.findById(source, R.id.username);
    // Each lookup is required: a missing id throws IllegalStateException at once, so the views
    // after it stay unbound.
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.username + "' for field 'username' and method 'onEditorAction' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.username = (EditText) view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
        return target.onEditorAction(p0, p1, p2);
      }
    });
    view = finder.findById(source, R.id.error_view);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.error_view + "' for field 'errorView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.errorView = (TextView) view;
    view = finder.findById(source, R.id.done);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.done + "' for method 'onSubmit' was not found. If this view is optional add '@Optional' annotation.");
    }
    // The done view is used only for its click listener and is not kept in any field.
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(
        View p0
      ) {
        target.onSubmit(p0);
      }
    });
    view = finder.findById(source, R.id.your_name);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.your_name + "' for method 'onNameEditorAction' was not found. If this view is optional add '@Optional' annotation.");
    }
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
        return target.onNameEditorAction(p0, p1, p2);
      }
    });
  }

  /**
   * Listeners attached by inject stay on their views; only the two field references are dropped.
   */
  public static void reset(OnboardingUsername target) {
    target.username = null;
    target.errorView = null;
  }
}
