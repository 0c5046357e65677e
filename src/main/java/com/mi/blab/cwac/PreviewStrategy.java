/*
 * Interface for a camera preview: attach a Camera, then expose its view and surface.
 */
package com.mi.blab.cwac;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.View;

import java.io.IOException;

public interface PreviewStrategy {
  void attach(Camera camera) throws IOException;
  View getWidget();
  SurfaceTexture getSurface();
}
