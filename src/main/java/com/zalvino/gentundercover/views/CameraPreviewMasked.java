/*
 * Shows a device camera's live preview inside a ViewGroup, letterboxed to the preview's aspect
 * ratio, with an optional dimmed mask window or a full picture drawn over it. The constructor that
 * is used sets the overlay mode. It then opens the camera through initCamera, adds the SurfaceView
 * and enables the orientation listener. Surface callbacks start the preview through
 * startCameraPreview, which sets isReady and notifies the listener. onMeasure picks a preview
 * size, and onLayout centres the surface and overlays and reports the rectangle. takePicture
 * passes a CameraPreviewProportionalPictureCallback the size, facing and current orientation, and
 * releaseCamera stops and frees the camera.
 */
package com.zalvino.gentundercover.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zalvino.gentundercover.util.Logger;

import java.io.IOException;
import java.util.List;

public class CameraPreviewMasked extends ViewGroup implements SurfaceHolder.Callback {

    private final static String TAG = CameraPreviewMasked.class.getSimpleName();

    Camera camera;
    SurfaceView previewSurfaceView;
    SurfaceHolder previewSurfaceHolder;
    Activity activity;

    /**
     * The view's own size in pixels, updated by onLayout only when the layout changed.
     */
    int width, height;

    // Areas preview
    float areaRatio;
    /**
     * Background of maskA and maskB in mask mode; every constructor sets the same value.
     */
    int maskColor;
    /**
     * Bands covering the preview outside the mask window, on both sides or above and below; only
     * the mask constructor creates them, so they are null in the other modes.
     */
    FrameLayout maskA, maskB;
    /**
     * True from a successful startCameraPreview until a picture is taken with the two-argument
     * takePicture or the camera is released; that takePicture refuses to shoot while it is false.
     */
    private boolean isReady;

    Bitmap overlayBitmapMask;
    ImageView overlayViewMask;

    Bitmap overlayBitmapPicture;
    ImageView overlayViewPicture;

    // Current camera being used
    int currentCamera;
    /**
     * Its orientation is sampled at shutter time; it is disabled by takePicture and releaseCamera
     * and re-enabled by startCameraPreview.
     */
    private CameraOrientationListener cameraOrientationListener;

    // Camera size support
    List<Camera.Size> cameraSupportedPreviewSizes;
    /**
     * Picked in onMeasure from the supported sizes; null before the first measure or when no
     * camera could be opened.
     */
    Camera.Size cameraPreviewSize;

    private CameraPreviewMaskedListener listener;

    /**
     * Tell layoutOverlays which overlay to place; each constructor sets at most one of them to
     * true.
     */
    boolean drawOverlayMask, drawOverlayPicture;

    /**
     * Plain preview with no overlay; cameraToUse is a Camera.CameraInfo facing constant.
     */
    public CameraPreviewMasked(Activity activity, int cameraToUse) {
        super(activity);

        // Black at alpha 175 of 255, about 69% opaque, so the preview stays faintly visible behind
        // the bands.
        maskColor = Color.argb(175, 0, 0, 0);

        this.activity = activity;
        drawOverlayMask = false;
        drawOverlayPicture = false;
        this.isReady = false;
        // initCamera has to run before the orientation listener is built, because the listener's
        // front-camera flag is read from currentCamera.
        initCamera(cameraToUse);
        initSurfaceView(activity);
        cameraOrientationListener = new CameraOrientationListener(this.activity, currentCamera == Camera.CameraInfo.CAMERA_FACING_FRONT);
        cameraOrientationListener.enable();

    }

    /**
     * Mask mode: sizeRatio is the width-to-height ratio of the clear window that shows
     * overlayPictureMask, and maskA and maskB cover the rest of the preview.
     */
    public CameraPreviewMasked(Activity activity, int cameraToUse, float sizeRatio, Bitmap overlayPictureMask) {
        super(activity);

        maskColor = Color.argb(175, 0, 0, 0);

        this.activity = activity;
        this.areaRatio = sizeRatio;
        this.overlayBitmapMask = overlayPictureMask;
        drawOverlayMask = true;
        drawOverlayPicture = false;

        initCamera(cameraToUse);
        initSurfaceView(activity);

        // Added after the surface view, so the bands and the mask picture are drawn later than the
        // preview child.
        maskA = new FrameLayout(activity);
        maskA.setBackgroundColor(maskColor);
        addView(maskA);

        overlayViewMask = new ImageView(activity);
        overlayViewMask.setImageBitmap(overlayPictureMask);
        overlayViewMask.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(overlayViewMask);

        maskB = new FrameLayout(activity);
        maskB.setBackgroundColor(maskColor);
        addView(maskB);
        cameraOrientationListener = new CameraOrientationListener(this.activity, currentCamera == Camera.CameraInfo.CAMERA_FACING_FRONT);
        cameraOrientationListener.enable();
    }

    /**
     * Picture mode: overlayPicture is stretched over the whole preview rectangle.
     */
    public CameraPreviewMasked(Activity activity, int cameraToUse, Bitmap overlayPicture) {
        super(activity);

        maskColor = Color.argb(175, 0, 0, 0);

        this.activity = activity;

        this.overlayBitmapPicture = overlayPicture;
        drawOverlayMask = false;
        drawOverlayPicture = true;

        initCamera(cameraToUse);
        initSurfaceView(activity);

        overlayViewPicture = new ImageView(activity);
        overlayViewPicture.setImageBitmap(overlayPicture);
        overlayViewPicture.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(overlayViewPicture);
        cameraOrientationListener = new CameraOrientationListener(this.activity, currentCamera == Camera.CameraInfo.CAMERA_FACING_FRONT);
        cameraOrientationListener.enable();
    }


    /**
     * Registering for surface callbacks is what starts the preview. SURFACE_TYPE_PUSH_BUFFERS is
     * ignored on newer platform versions but was needed by the camera on old ones.
     */
    protected void initSurfaceView(Context context) {
        previewSurfaceView = new SurfaceView(context);
        addView(previewSurfaceView);

        previewSurfaceHolder = previewSurfaceView.getHolder();
        previewSurfaceHolder.addCallback(this);
        previewSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /**
     * Opens the first camera whose facing equals cameraToUse, or else the default camera, and
     * stores that camera's supported preview sizes. The loop only runs while camera is null, so a
     * camera that is already held is kept and not reopened.
     */
    public void initCamera(int cameraToUse) {

        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int mNumberOfCameras = Camera.getNumberOfCameras();

        // check to make sure the camera we want to use is available, and if it is available, initialize it
        for (int camIdx = 0; camIdx < mNumberOfCameras && this.camera == null; ++camIdx) {
            Camera.getCameraInfo(camIdx, cameraInfo);
            if (cameraInfo.facing == cameraToUse) {
                try {
                    this.camera = Camera.open(camIdx);
                } catch (RuntimeException e) {
                    Logger.logError(null, TAG, "Camera failed to open: " + e.getLocalizedMessage());
                }
                // When the open fails, the loop goes on with later cameras, and the fallback below
                // replaces this value with -1 if nothing opened.
                currentCamera = cameraInfo.facing;
            }
        }

        // reverts to a different camera if the one requested is not available
        if (this.camera == null) {
            // -1 matches no facing constant. The orientation listener therefore treats the
            // fallback as not front-facing, and a later initCamera(-1) from startCameraPreview
            // goes straight to Camera.open().
            currentCamera = -1;

            try {
                // Opens the first back-facing camera; it returns null when there is none, and the
                // null check below handles that.
                this.camera = Camera.open();
            } catch (RuntimeException e) {
                Logger.logError(null, TAG, "Camera failed to open: " + e.getLocalizedMessage());
            }

        }


        if (this.camera != null) {
            Camera.Parameters parameters = this.camera.getParameters();

            cameraSupportedPreviewSizes = parameters.getSupportedPreviewSizes();
            // The new size list changes what onMeasure will choose, so a fresh layout pass is
            // requested.
            requestLayout();
        } else {
            Logger.logError(null, TAG, "Camera was not retrieved");

        }


    }


    /**
     * Does nothing when no camera is held. After it, startCameraPreview reopens a camera using the
     * facing kept in currentCamera.
     */
    public void releaseCamera() {
        if (this.camera != null) {
            Logger.logDebug(TAG, Log.DEBUG, "releasing camera");
            this.camera.stopPreview();
            this.camera.release();
            this.camera = null;
            isReady = false;
            cameraOrientationListener.disable();
        }
    }

    /**
     * Captures a JPEG that the callback scales and crops to the given size. Unlike the overload
     * below, it does not check isReady and leaves it set. The orientation is sampled at shutter
     * time, and the listener is then disabled until the preview restarts.
     */
    public void takePicture(int width, int height, Activity activity, OnPictureProcessedListener onPictureProcessedListener) {

        Logger.logDebug(TAG, Log.DEBUG, "Request to take picture");

        if (this.camera == null) {
            Logger.logError(activity, TAG, "Trying to take picture with null camera");
        } else {
            CameraPreviewProportionalPictureCallback callBack = new CameraPreviewProportionalPictureCallback(width, height, currentCamera, onPictureProcessedListener, activity, cameraOrientationListener.getCameraOrientation());
            this.camera.takePicture(null, null, callBack);

            cameraOrientationListener.disable();
        }

    }

    /**
     * Uses the current preview size as the output size and needs a running preview; clearing
     * isReady makes a second request, before the preview restarts, only log an error.
     */
    public void takePicture(Activity activity, OnPictureProcessedListener onPictureProcessedListener) {
        Logger.logDebug(TAG, Log.DEBUG, "Request to take picture");

        if (this.camera == null) {
            Logger.logError(activity, TAG, "Trying to take picture with null camera");
        } else if (!this.isReady) {
            Logger.logError(activity, TAG, "Trying to take picture while camera is not ready");
        } else {
            CameraPreviewProportionalPictureCallback callBack = new CameraPreviewProportionalPictureCallback(cameraPreviewSize.width, cameraPreviewSize.height, currentCamera, onPictureProcessedListener, activity, cameraOrientationListener.getCameraOrientation());
            // The camera stays open until the JPEG arrives; the owner releases it, as with the
            // other overload.
            this.camera.takePicture(null, null, callBack);
            this.isReady = false;
            cameraOrientationListener.disable();


        }

    }

    /* PREVIEW */

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {

        Logger.logDebug(TAG, Log.DEBUG, "CameraPreview surface created");
        // A failure here is only logged; isReady then stays false, so the two-argument takePicture
        // refuses to shoot.
        try {
            startCameraPreview(surfaceHolder);

        } catch (IOException e) {
            Logger.logError(this.activity, TAG, "IO error setting camera preview", e);
        } catch (Exception e) {
            Logger.logError(this.activity, TAG, "Error setting camera preview", e);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

        // The camera is neither stopped nor released here; that is left to releaseCamera.
        Logger.logDebug(this.activity, TAG, Log.DEBUG, "CameraPreview surface destroyed");
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

        Logger.logDebug(this.activity, TAG, Log.DEBUG, "CameraPreview surface changed");

        // If your preview can change or rotate, take care of those events here.
        // Make sure to stop the preview before resizing or reformatting it.

        if (surfaceHolder.getSurface() == null) {
            // preview surface does not exist
            return;
        }

        // stop preview before making changes
        try {
            // If the camera was released, this throws a NullPointerException that is swallowed
            // like a missing preview, and startCameraPreview then reopens the camera.
            this.camera.stopPreview();
        } catch (Exception e) {
            // ignore: tried to stop a non-existent preview
        }


// start preview with new settings
        try {
            // Restarts with the size picked by the latest onMeasure, which can differ after a
            // resize.
            startCameraPreview(surfaceHolder);

        } catch (Exception e) {
            Logger.logError(this.activity, TAG, "Error starting camera preview", e);
        }
    }

    public void setListener(CameraPreviewMaskedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // With an exact spec the view takes the parent's size; otherwise it gets no more than the
        // suggested minimum. Children are not measured here and are only placed in onLayout.
        final int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        final int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);

        // For example, a 1080x1920 portrait view asks for a ratio of 1920/1080 ≈ 1.78, which
        // matches landscape sizes such as 1920x1080.
        if (cameraSupportedPreviewSizes != null) {
            // Swapped, as the preview is shown turned by 90 degrees (see startCameraPreview).
            cameraPreviewSize = getOptimalPreviewSize(cameraSupportedPreviewSizes, height, width);
        }
    }

    /**
     * Does work only when the size changed and children exist. It centres the surface at the
     * preview's shown aspect ratio and leaves bands on the sides or at top and bottom. It then
     * places the overlays in the same rectangle and reports it to the listener.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {


        final int childCount = getChildCount();

        if (childCount > 0 && changed) {
            width = r - l;
            height = b - t;

            double viewRatio = ((double) width) / height;

            Logger.logDebug(TAG, Log.DEBUG, "View size: " + width + "x" + height + ", ratio: " + viewRatio);

            int previewWidth = width;
            int previewHeight = height;


            // Before a preview size is known, the view's own size stands in, so the previewRatio
            // below is the view's height over width.
            if (cameraPreviewSize != null) {
                previewWidth = cameraPreviewSize.width;
                previewHeight = cameraPreviewSize.height;
            }


            // cameraPreviewSize is landscape, so its height over width is the width-to-height
            // ratio shown after the 90-degree turn: 1920x1080 gives 0.5625.
            double previewRatio = ((double) previewHeight) / previewWidth;

            Logger.logDebug(TAG, Log.DEBUG, "Preview size: " + previewWidth + "x" + previewHeight + ", ratio: " + previewRatio);

            // Add whitespace on top, bottom, or sides depending of the preview/display ratio
            if (previewRatio < viewRatio) {
                // more vertical - add space to sides

                int spaceWidth = ((int) (height * previewRatio));
                // Example: a 1200x1920 view (ratio 0.625) with a preview ratio of 0.5625 gives
                // spaceWidth 1080 and margin 60, so the surface spans x 60 to 1140.
                int margin = (width - spaceWidth) / 2;

                previewSurfaceView.layout(margin, 0, (width + spaceWidth) / 2, height);
                float spaceRatio = ((float) spaceWidth) / height;
                Logger.logDebug(TAG, Log.DEBUG, "SurfaceView size: " + spaceWidth + "x" + height + ", ratio: " + spaceRatio + " (more vertical - add space to sides)");

                layoutOverlays(margin, 0, ((width + spaceWidth) / 2), height);

                if (listener != null) {
                    listener.onLayout(margin, 0, ((width + spaceWidth) / 2), height);
                }
            } else {
                // more horizontal - add space to bottom and top

                int spaceHeight = ((int) (width / previewRatio));
                // Example: a 1080x2000 view (ratio 0.54) with a preview ratio of 0.5625 gives
                // spaceHeight 1920 and margin 40, so the surface spans y 40 to 1960.
                int margin = (height - spaceHeight) / 2;

                previewSurfaceView.layout(0, margin, width, (height + spaceHeight) / 2);
                float spaceRatio = ((float) width) / spaceHeight;
                Logger.logDebug(TAG, Log.DEBUG, "SurfaceView size: " + width + "x" + spaceHeight + ", ratio: " + spaceRatio + " (more horizontal - add space to bottom and top)");

                layoutOverlays(0, margin, width, ((height + spaceHeight) / 2));

                if (listener != null) {
                    listener.onLayout(0, margin, width, ((height + spaceHeight) / 2));
                }
            }
        }

    }

    /**
     * Places the overlay children inside the preview rectangle l,t,r,b. In mask mode, a centred
     * window with a width-to-height ratio of areaRatio holds the mask picture, and maskA and maskB
     * fill the two leftover bands.
     */
    private void layoutOverlays(int l, int t, int r, int b) {

        if ((drawOverlayMask || drawOverlayPicture)) {

            int width = r - l;
            int height = b - t;

            float otherRatio = ((float) (width)) / height;

            if (drawOverlayMask) {
                if (areaRatio < otherRatio) {
                    // Mask the sides
                    int spaceWidthSys = (int) ((width - areaRatio * height) / 2);

                    // Example: a 1080x1920 rectangle with areaRatio 0.5 gives bands of (1080 -
                    // 960) / 2 = 60 px on each side and a window 960 px wide.
                    maskA.layout(l, t, l + spaceWidthSys, b);
                    maskB.layout(r - spaceWidthSys, t, r, b);
                    overlayViewMask.layout(l + spaceWidthSys, t, r - spaceWidthSys, b);
                    Logger.logDebug(TAG, Log.INFO, "Size=" + width + "x" + height + ". Horizontal mask from " + l + " to " + (l + spaceWidthSys) + " and from " + (r - spaceWidthSys) + " to " + r);

                } else {
                    // Mask top and bottom
                    int spaceHeightSys = (int) ((height - (width / areaRatio)) / 2);

                    // Example: a 1080x1920 rectangle with areaRatio 0.75 gives a 1080x1440 window
                    // and bands of 240 px at the top and the bottom.
                    maskA.layout(l, t, r, t + spaceHeightSys);
                    maskB.layout(l, b - spaceHeightSys, r, b);
                    overlayViewMask.layout(l, t + spaceHeightSys, r, b - spaceHeightSys);
                    Logger.logDebug(TAG, Log.INFO, "Size=" + width + "x" + height + ". Vertical mask from " + t + " to " + (t + spaceHeightSys) + " and from " + (b - spaceHeightSys) + " to " + b);

                }
            } else if (drawOverlayPicture) {
                // FIT_XY stretches the picture to the whole rectangle without keeping its ratio.
                overlayViewPicture.layout(l, t, r, b);
            }

        }
    }


    /* UTILITY */
    protected void startCameraPreview(SurfaceHolder surfaceHolder) throws IOException {

        // Reopens a camera after releaseCamera, using the facing kept in currentCamera.
        if (camera == null) {
            initCamera(currentCamera);
        }

        // Fixed at 90 degrees, which shows the landscape sensor image upright on a portrait
        // display.
        this.camera.setDisplayOrientation(90);
        Camera.Parameters params = this.camera.getParameters();
        // Portrait scene mode is set only when the device lists it; the list can be null.
        if (params.getSupportedSceneModes() != null && params.getSupportedSceneModes().contains(Camera.Parameters.SCENE_MODE_PORTRAIT))
            params.setSceneMode(Camera.Parameters.SCENE_MODE_PORTRAIT);
        // Before the first measure this is skipped, and the camera keeps its default preview size.
        if (cameraPreviewSize != null)
            params.setPreviewSize(cameraPreviewSize.width, cameraPreviewSize.height);
        this.camera.setParameters(params);
        String sceneMode = params.getSceneMode();
        Camera.CameraInfo info = new Camera.CameraInfo();

        Logger.logDebug(TAG, 0, "camera scenemode = " + sceneMode);
        Logger.logDebug(TAG, 0, "camera orientation = " + info.orientation);


        // The surface must be attached before startPreview is called.
        this.camera.setPreviewDisplay(surfaceHolder);
        this.camera.startPreview();
        // Re-enabled here because takePicture and releaseCamera disable it.
        cameraOrientationListener.enable();
        Logger.logDebug(TAG, 0, "Preview started");
        // isReady and onSurfaceIsReady come last, so they fire only once the preview is running.
        isReady = true;
        if (listener != null) {
            listener.onSurfaceIsReady();
        }
    }


    /*
    * Returns the nearest supported preview size from a camera with the same aspect
    * ratio as the given width and height
    *
    * @param sizes    list returned by Camera.getParameters().getSupportedPreviewSizes()
    * @param w        the width to match
    * @param h        the height to match
    * @return the optimal preview size, if found, otherwise return the first preview size
     */
    private Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h) {

        double targetRatio = (double) w / h;
        double minDiff = Double.MAX_VALUE;

        if (sizes == null) return null;

        Camera.Size optimalSize = null;

        // Try to find an size match aspect ratio and size
        Logger.logDebug(TAG, Log.DEBUG, "Getting optimal preview size from " + sizes.size() + " sizes");
        Logger.logDebug(TAG, Log.DEBUG, "Preview area: " + w + "x" + h);

        // Picks the size whose ratio is closest to the target; on equal ratios, the tie rules
        // below decide.
        for (Camera.Size size : sizes) {
            Logger.logDebug(TAG, Log.DEBUG, "Checking: " + size.width + "x" + size.height);

            double ratio = (double) size.width / size.height;
            double curDiff = Math.abs(ratio - targetRatio);

            if (curDiff < minDiff) {
                optimalSize = size;
                minDiff = curDiff;
                Logger.logDebug(TAG, Log.DEBUG, "Ratio is better, new optimal size: " + size.width + "x" + size.height);
            }
            // In case that ratio is equally good, check if the size is better
            else if (curDiff == minDiff) {
                Logger.logDebug(TAG, Log.DEBUG, "Ratio is equally good: " + size.width + "x" + size.height);

                // Check if the current optimal size covers the whole area/view for displaying image
                // If it does, we shouldn't need try another one
                boolean coversTheArea = false;
                // Covering needs both sides strictly larger. With w 1920 and h 1080, a held
                // 1920x1080 does not cover, so an equal-ratio 2560x1440 replaces it because its
                // side sum is larger. Once a covering size is held, only a smaller covering size
                // replaces it.
                if (optimalSize.height > h && optimalSize.width > w) {
                    coversTheArea = true;
                }

                int curTotalSize = size.height + size.width;
                int optimalTotalSize = optimalSize.height + optimalSize.width;

                // If current size doesn't cover the view, then the greater it is, the best it is
                if (!coversTheArea) {
                    if (curTotalSize > optimalTotalSize) {
                        optimalSize = size;
                        Logger.logDebug(TAG, Log.DEBUG, "Size is better, new optimal size: " + size.width + "x" + size.height);
                    }
                }
                // If it covers the view, it is better if it's smaller
                else {
                    if ((size.height > h && size.width > w) && curTotalSize < optimalTotalSize) {
                        optimalSize = size;
                        Logger.logDebug(TAG, Log.DEBUG, "Size is better, new optimal size: " + size.width + "x" + size.height);
                    }
                }
            }
        }
        // Reached only if no difference ever beat Double.MAX_VALUE, for example when every
        // difference is NaN; the first listed size is then used.
        if (optimalSize == null) {
            optimalSize = sizes.get(0);
        }

        Logger.logDebug(TAG, Log.DEBUG, "Most optimal: " + optimalSize.width + "x" + optimalSize.height);

        return optimalSize;
    }

    public boolean getIsReady() {
        return isReady;
    }

}
