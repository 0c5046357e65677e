/*
 * Interface for any object that can supply a CameraHost.
 */
package com.mi.blab.cwac;

public interface CameraHostProvider {
  CameraHost getCameraHost();
}
