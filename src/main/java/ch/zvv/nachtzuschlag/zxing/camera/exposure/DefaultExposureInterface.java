/*
 * ExposureInterface that leaves the camera parameters unchanged, whether the light is on or off.
 */
package ch.zvv.nachtzuschlag.zxing.camera.exposure;

import android.hardware.Camera;

public final class DefaultExposureInterface implements ExposureInterface {
    @Override
    public void setExposure(Camera.Parameters parameters, boolean lightOn) {
        // do nothing
    }
}
