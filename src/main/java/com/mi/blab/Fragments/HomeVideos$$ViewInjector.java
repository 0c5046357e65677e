/*
 * Binds the front_video and back_video TransitionLayouts found in the source into HomeVideos'
 * realVideo and fakeVideo fields, and reset sets both fields back to null.
 */
package com.mi.blab.Fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.mi.blab.R;

/** Auto-generated class. Do not modify. */
public class HomeVideos$$ViewInjector {

   
  public static void inject(final ButterKnife.Finder finder, final HomeVideos target, Object source) {
    View view;
    view = finder.findById(source, R.id.front_video);
    // Both views are required, and a missing id throws at once, so realVideo is already assigned
    // if only back_video is missing.
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.front_video
          + "' for field 'realVideo' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.realVideo = (com.mi.blab.Views.TransitionLayout) view;
    view = finder.findById(source, R.id.back_video);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.back_video
          + "' for field 'fakeVideo' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.fakeVideo = (com.mi.blab.Views.TransitionLayout) view;
  }


  public static void reset(HomeVideos target) {
    target.realVideo = null;
    target.fakeVideo = null;
  }
}
