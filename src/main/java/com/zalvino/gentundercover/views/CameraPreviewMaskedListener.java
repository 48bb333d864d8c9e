/*
 * Lets an owner know when the camera preview starts and where the preview rectangle is laid out.
 */
package com.zalvino.gentundercover.views;

public interface CameraPreviewMaskedListener {
    void onSurfaceIsReady();
    void onLayout(int l, int t, int r, int b);
}
