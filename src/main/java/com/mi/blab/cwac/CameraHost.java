package com.mi.blab.cwac;

/**
 * What a CameraView's camera is set up from. Nothing in the app asks a host anything yet, so it
 * declares no methods.
 */
public interface CameraHost {
}
