/*
 * Binds the contact_name TextView into HomeCameraOverlay.contactName for ButterKnife and clears it
 * on reset.
 */
package com.mi.blab.Fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.mi.blab.R;

public class HomeCameraOverlay$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final HomeCameraOverlay target, Object source) {
    View view;
    view = finder.findById(source, R.id.contact_name);
    // The view is required: a layout without contact_name fails injection with
    // IllegalStateException instead of leaving the field null.
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.contact_name + "' for field 'contactName' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.contactName = (TextView) view;
  }

  public static void reset(HomeCameraOverlay target) {
    target.contactName = null;
  }
}
