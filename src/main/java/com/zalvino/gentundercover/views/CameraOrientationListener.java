/*
 * Turns sensor rotation angles into one of eight string codes for camera orientation, keeping the
 * latest code for getCameraOrientation. The angle is split into four 90-degree sectors centred on
 * 0, 90, 180 and 270 degrees, and each sector has one code for the front camera and another for
 * the rear camera.
 */
package com.zalvino.gentundercover.views;

import android.app.Activity;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;

import com.zalvino.gentundercover.util.ViewUtil;

public class CameraOrientationListener extends OrientationEventListener{

    protected Activity activity;
    /**
     * Holds "6" until the first known reading arrives.
     */
    private String cameraOrientation = "6";
    private boolean frontFacingCamera = false;

    public CameraOrientationListener(Activity activity, boolean frontFacingCamera) {
        // SENSOR_DELAY_UI sets how often the sensor delivers updates; no readings arrive until the
        // caller calls enable().
        super(activity, SensorManager.SENSOR_DELAY_UI);
        this.activity = activity;
        this.frontFacingCamera = frontFacingCamera;
    }

    public String getCameraOrientation() {
        return cameraOrientation;
    }

    @Override
    public void onOrientationChanged(int rawOrientation) {
        int orientation = rawOrientation;
        // An unknown reading leaves the previous code in place.
        if (orientation != ORIENTATION_UNKNOWN) {
            // landscape device use 90 offset, portrait devices uses 0 offset
            if(ViewUtil.isLandscapeDefault(activity)) {
                // when we are landscape we need to offset orientation by 90 degrees
                orientation -= 90;
            }
            // Raw angles run 0 to 359, so after the offset a single addition of 360 brings them
            // back into that range. For example, 30 on a landscape-default device becomes -60,
            // then 300, which falls in the last sector and gives "1", or "2" for the front camera.
            if (orientation < 0) {
                // add 360 so we get the positive value for this rotation vs negative rotation values
                orientation += 360;
            }

            cameraOrientation = "6";
            if ((orientation >= 315) || (orientation < 45)) {
                if (frontFacingCamera) {
                    cameraOrientation = "5";
                } else {
                    cameraOrientation = "6";
                }
            } else if ((orientation >= 45) && (orientation < 135)) {
                if (frontFacingCamera) {
                    // front-facing images are mirrored
                    cameraOrientation = "4";
                } else {
                    cameraOrientation = "3";
                }
            } else if ((orientation >= 135) && (orientation < 225)) {
                if (frontFacingCamera) {
                    cameraOrientation = "7";
                } else {
                    cameraOrientation = "8";
                }
            } else if ((orientation >= 225) && (orientation < 315)) {
                if (frontFacingCamera) {
                    cameraOrientation = "2";
                } else {
                    cameraOrientation = "1";
                }
            }
        }
    }
}
