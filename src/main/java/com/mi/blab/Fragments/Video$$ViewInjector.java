/*
 * Binds the two TransitionLayout views of a Video through a ButterKnife Finder: front_video goes
 * into realVideo and back_video into fakeVideo. It throws IllegalStateException if either id is
 * not found in source. reset sets both fields back to null.
 */
package com.mi.blab.Fragments;

import android.view.View;

import butterknife.ButterKnife.Finder;

import com.mi.blab.R;
import com.mi.blab.Views.TransitionLayout;

public class Video$$ViewInjector {
  public static void inject(Finder finder, final Video target, Object source) {
    View view;
    view = finder.findById(source, R.id.front_video);
    // A missing view is an error because neither field is marked optional.
    if (null == view) {
      throw new IllegalStateException("Required view with id '" + R.id.front_video + "' for field 'realVideo' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.realVideo = (TransitionLayout) view;
    view = finder.findById(source, R.id.back_video);
    if (null == view) {
      throw new IllegalStateException("Required view with id '" + R.id.back_video + "' for field 'fakeVideo' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.fakeVideo = (TransitionLayout) view;
  }

  public static void reset(Video target) {
    target.realVideo = null;
    target.fakeVideo = null;
  }
}
