package ch.zvv.nachtzuschlag.zxing.camera.exposure;

import android.hardware.Camera;

/**
 * Interface to plug in an exposure/white balance controller.
 */
public interface ExposureInterface {
  /**
   * Called when camera is being initialized, and when torch is turned on or off.
   */
  void setExposure(Camera.Parameters parameters, boolean lightOn);
}
