/*
 * Binds the four required FrameLayout containers of ViralTutorial by resource id and clears them
 * again. inject looks up each id through the given Finder on source, which happens when
 * ViralTutorial calls ButterKnife.inject(this) after setContentView. It stops at the first absent
 * id by throwing an IllegalStateException that names the field. reset sets all four fields back to
 * null.
 */
package com.mi.blab.Fragments;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.mi.blab.R;

public class ViralTutorial$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ViralTutorial target, Object source) {
    View view;
    view = finder.findById(source, R.id.camera);
    // A missing view fails here at once instead of leaving a null container for the later fragment
    // transactions.
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.camera + "' for field 'cameraContainer' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.cameraContainer = (FrameLayout) view;
    view = finder.findById(source, R.id.camera_overlay);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.camera_overlay + "' for field 'overlayContainer' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.overlayContainer = (FrameLayout) view;
    view = finder.findById(source, R.id.contacts);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.contacts + "' for field 'contactContainer' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.contactContainer = (FrameLayout) view;
    view = finder.findById(source, R.id.success);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.success + "' for field 'successContainer' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.successContainer = (FrameLayout) view;
  }

  public static void reset(ViralTutorial target) {
    target.cameraContainer = null;
    target.overlayContainer = null;
    target.contactContainer = null;
    target.successContainer = null;
  }
}
