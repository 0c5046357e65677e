/*
 * Binds three FrameLayout fields on a Home target to the views with ids camera, camera_overlay and
 * contacts, looking each one up in source through the ButterKnife Finder. reset clears the same
 * three fields. inject stops with IllegalStateException at the first id it cannot find, so any
 * field assigned before that point keeps its view.
 */
package com.mi.blab.Fragments;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.mi.blab.R;

public class Home$$ViewInjector {

    /**
     * The local view is reused for all three lookups. Each found view is cast to FrameLayout, so a
     * view of another type throws ClassCastException instead of being stored.
     */
    public static void inject(ButterKnife.Finder finder, final com.mi.blab.Fragments.Home target, Object source) {
        // Field view for id: camera
        View view = finder.findById(source, R.id.camera);
        if (view == null) {
            throw new IllegalStateException("Required view with id '" + R.id.camera + "' for field 'cameraContainer' was not found. If this view is optional add '@Optional' annotation.");
        } else {
            target.cameraContainer = (FrameLayout)view;
        }

        // Field view for id: camera_overlay
        view = finder.findById(source, R.id.camera_overlay);
        if (view == null) {
            throw new IllegalStateException("Required view with id '" + R.id.camera_overlay + "' for field 'overlayContainer' was not found. If this view is optional add '@Optional' annotation.");
        } else {
            target.overlayContainer = (FrameLayout)view;
        }

        // Field view for id: contacts
        view = finder.findById(source, R.id.contacts);
        if (view == null) {
            throw new IllegalStateException("Required view with id '" + R.id.contacts + "' for field 'contactContainer' was not found. If this view is optional add '@Optional' annotation.");
        } else {
            target.contactContainer = (FrameLayout)view;
        }
    }

    /**
     * Sets all three container fields to null, and they stay null until inject runs again.
     */
    public static void reset(com.mi.blab.Fragments.Home target){
        target.cameraContainer = null;
        target.overlayContainer = null;
        target.contactContainer = null;
    }
}
