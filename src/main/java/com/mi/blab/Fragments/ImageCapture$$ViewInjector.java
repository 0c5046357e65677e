/*
 * Binds the required FrameLayout with id camera into ImageCapture.cameraContainer, throwing
 * IllegalStateException when the view is missing.
 */
package com.mi.blab.Fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.mi.blab.R;

/** Auto-generated class. Do not modify. */
public class ImageCapture$$ViewInjector {

   
  public static void inject(final ButterKnife.Finder finder, final ImageCapture target, Object source) {
    View view;
    view = finder.findById(source, R.id.camera);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.camera
          + "' for field 'cameraContainer' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.cameraContainer = (android.widget.FrameLayout) view;
  }


  /**
   * Only the field reference is cleared; the view itself is untouched.
   */
  public static void reset(ImageCapture target) {
    target.cameraContainer = null;
  }
}
