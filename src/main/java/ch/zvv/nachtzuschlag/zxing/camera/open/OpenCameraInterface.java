package ch.zvv.nachtzuschlag.zxing.camera.open;

import android.hardware.Camera;

/**
 * <p>
 * API for obtaining an instance of {@link Camera}. For example, one implementation might be very simple
 * and simply call {@link Camera#open()}. Another may select among multiple cameras.
 */
public interface OpenCameraInterface {
  /**
   * Open a {@link Camera} object. The implementor must choose what sort of camera to open if
   * multiple are available.
   *
   * @return instance of {@link Camera} to use.
   */
  Camera open();
}
