/*
 * Binds the four views that BlabHeader marks with @InjectView to its package-visible fields. Each
 * view is looked up by id through the given finder and cast to the type of its field. An id that
 * is not found throws IllegalStateException, so the header layout must contain all four views, and
 * a view of another type fails at the cast. reset clears the same fields back to null.
 */
package com.mi.blab.Views;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.mi.blab.R;

public class BlabHeader$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, BlabHeader target, Object source) {
    View view;
    view = finder.findById(source, R.id.header);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.header + "' for field 'header' was not found. If this view is optional add '@Optional' annotation.");
    } else {
      target.header = (TextView) view;
    }
    view = finder.findById(source, R.id.back);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.back + "' for field 'back' was not found. If this view is optional add '@Optional' annotation.");
    } else {
      target.back = (Button) view;
    }
    view = finder.findById(source, R.id.done);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.done + "' for field 'done' was not found. If this view is optional add '@Optional' annotation.");
    } else {
      target.done = (Button) view;
    }
    view = finder.findById(source, R.id.blab_header);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.blab_header + "' for field 'layout' was not found. If this view is optional add '@Optional' annotation.");
    } else {
      target.layout = (RelativeLayout) view;
    }
  }

  /**
   * Only the target's references are dropped; the views themselves are left untouched.
   */
  public static void reset(BlabHeader target) {
    target.header = null;
    target.back = null;
    target.done = null;
    target.layout = null;
  }
}
