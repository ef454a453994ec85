/*
 * Opens the first back-facing camera through Camera.open and makes no selection of its own.
 */
package ch.zvv.nachtzuschlag.zxing.camera.open;

import android.hardware.Camera;

public final class DefaultOpenCameraInterface implements OpenCameraInterface {
    @Override
    public Camera open() {
        return Camera.open();
    }
}
