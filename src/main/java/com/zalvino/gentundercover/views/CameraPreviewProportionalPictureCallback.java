/*
 * Turns the JPEG bytes of a Camera capture into a bitmap of the target size and orientation and
 * hands it to an OnPictureProcessedListener. onPictureTaken plays a sound and decodes the JPEG
 * subsampled and scaled to cover the target (getScaledBitmap). It then centre-crops the result to
 * targetWidth by targetHeight (getCroppedBitmap), and rotates and possibly mirrors it according to
 * cameraOrientation read as an EXIF orientation code. An exception anywhere before the listener
 * call is logged, and the listener then gets nothing.
 */
package com.zalvino.gentundercover.views;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.util.Log;

import com.crittercism.app.Crittercism;
import com.zalvino.gentundercover.util.AudioUtil;
import com.zalvino.gentundercover.util.Logger;

public class CameraPreviewProportionalPictureCallback implements Camera.PictureCallback {

	private final static String TAG = CameraPreviewProportionalPictureCallback.class.getSimpleName();

	protected int targetHeight, targetWidth;
	protected int cameraInfo;

	protected OnPictureProcessedListener listener;
	protected Activity activity;

    /**
     * Parsed with Integer.parseInt in onPictureTaken; a non-numeric value throws there, and the
     * picture is dropped after logging.
     */
    private String cameraOrientation;

	public CameraPreviewProportionalPictureCallback(int maxHeight, int maxWidth, int cameraInfo, OnPictureProcessedListener listener, Activity activity, String cameraOrientation) {
		targetHeight = maxHeight;
		targetWidth = maxWidth;
		this.cameraInfo = cameraInfo;
		this.listener = listener;
		this.activity = activity;
        this.cameraOrientation = cameraOrientation;
	}

	@Override
	public void onPictureTaken(final byte[] data, Camera camera) {

		try {

			AudioUtil.sharedAudioUtil().playBundleAudio("open_tool", true);
			     /* Fix photo rotation */
            Bitmap resizedImage = getScaledBitmap (data);
            Logger.logDebug(TAG, Log.DEBUG, "Resized Bitmap to " + resizedImage.getWidth() + "x" + resizedImage.getHeight());
            Bitmap croppedImage = getCroppedBitmap(resizedImage);
            Logger.logDebug(TAG, Log.DEBUG, "Cropped Bitmap to " + croppedImage.getWidth() + "x" + croppedImage.getHeight());
            // Read as an EXIF code: 6 (ROTATE_90) gives 90 degrees and no mirror, while 5
            // (TRANSPOSE) gives 270 degrees and a mirror.
            int rotation = getRotation(Integer.parseInt(cameraOrientation));
            boolean flip = getFlip(Integer.parseInt(cameraOrientation));
            Bitmap finalImage = getRotatedBitmap(rotation , flip, croppedImage);
            if (listener != null) {
                listener.onPictureTaken(finalImage);

            }

            // Only the intermediate bitmaps are recycled; finalImage is left to the listener.
            resizedImage.recycle();
            croppedImage.recycle();
            System.gc();

        } catch (Exception e) {
            Logger.logError(activity, TAG, "Error while processing picture from camera: " + e.getLocalizedMessage());
        }

	}

    /**
     * Centre-crops by drawing the source, offset by half the size difference, onto a canvas of the
     * target size. For example, a 1333x1000 image cropped to 1000x1000 is drawn at x = -166,
     * dropping 166 columns on the left and 167 on the right.
     */
    private Bitmap getCroppedBitmap(Bitmap bitmapimg) {
        Bitmap output = Bitmap.createBitmap(targetWidth, targetHeight, bitmapimg.getConfig());
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        Canvas canvas = new Canvas(output);
        canvas.drawBitmap(bitmapimg, (targetWidth - bitmapimg.getWidth())/2, (targetHeight - bitmapimg.getHeight())/2, paint);
        return output;
    }

    /**
     * Decodes twice: the first pass reads only the JPEG bounds, and the second decodes subsampled.
     * The result is then scaled exactly to the cover size. When both targets are zero or negative,
     * the image is decoded at full size.
     */
    private Bitmap getScaledBitmap(byte[] data) {
        Bitmap scaledBitmap;
        if (targetWidth <= 0 && targetHeight <= 0) {
            scaledBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);

            // Example: a 4000x3000 JPEG with a 1000x1000 target gives a scale of max(0.25, 0.333)
            // and a cover size of 1333x1000.
            int widthHeight[] = calculateCroppedAspectRatio(options.outWidth, options.outHeight);
            options.inJustDecodeBounds = false;
            // outWidth and outHeight still hold the bounds from the first pass here.
            options.inSampleSize = calculateSampleSize(options.outWidth, options.outHeight, targetWidth, targetHeight);
            Bitmap unscaledBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            scaledBitmap = Bitmap.createScaledBitmap(unscaledBitmap, widthHeight[0], widthHeight[1], true);

        }
        return scaledBitmap;
    }

    /**
     * Divides along the side where the source is relatively shorter, so the decoded bitmap still
     * covers the target: 4000x3000 to 1000x1000 gives 3. Results below 1 count as 1, and the
     * decoder rounds down to a power of two. A zero target side ends in integer division by zero.
     */
    public static int calculateSampleSize(int srcWidth, int srcHeight, int dstWidth, int dstHeight) {
        String cmd = "CaptureImageActivity calculateSampleSize";
        Crittercism.leaveBreadcrumb(cmd);
        final float srcAspect = (float)srcWidth / (float)srcHeight;
        final float dstAspect = (float)dstWidth / (float)dstHeight;

        if (srcAspect > dstAspect) {
            return srcHeight / dstHeight;
        } else {
            return srcWidth / dstWidth;
        }
    }

    /**
     * Scales uniformly by the larger target-to-source ratio, so both sides reach the target, give
     * or take truncation by the int casts; getCroppedBitmap later trims the excess.
     */
    public int[] calculateCroppedAspectRatio(int origWidth, final int origHeight) {
        /*
         based on determined size, determine the maximum size to which the image can be cropped
         */
        final float scaleFactor = Math.max(
                (float) targetWidth / (float) origWidth,
                (float) targetHeight / (float) origHeight
        );

        int[] retval = {
                (int)(origWidth * scaleFactor),
                (int)(origHeight * scaleFactor)
        };
        return retval;
    }

    /**
     * Maintain the aspect ratio so the resulting image does not look smooshed
     */
    public int[] calculateAspectRatio(int origWidth, int origHeight) {
        // This fits inside the target instead of covering it: 4000x3000 into 1000x1000 has
        // origRatio 1.33 > 1, so the height becomes 1000 * 3000 / 4000 = 750. Equal ratios keep
        // both target sides.
        int newWidth = targetWidth;
        int newHeight = targetHeight;

        // If no new width or height were specified return the original size
        if (newWidth <= 0 && newHeight <= 0) {
            newWidth = origWidth;
            newHeight = origHeight;
        }
        // Only the width was specified
        else if (newWidth > 0 && newHeight <= 0) {
            newHeight = (newWidth * origHeight) / origWidth;
        }
        // only the height was specified
        else if (newWidth <= 0 && newHeight > 0) {
            newWidth = (newHeight * origWidth) / origHeight;
        }
        // If the user specified both a positive width and height
        // (potentially different aspect ratio) then the width or height is
        // scaled so that the image fits while maintaining aspect ratio.
        else {
            double newRatio = ((double) newWidth) / newHeight;
            double origRatio = ((double) origWidth) / origHeight;

            if (origRatio > newRatio) {
                newHeight = (newWidth * origHeight) / origWidth;
            } else if (origRatio < newRatio) {
                newWidth = (newHeight * origWidth) / origHeight;
            }
        }

        int[] retval = { newWidth, newHeight };
        return retval;
    }

    /**
     * Maps EXIF orientation codes to rotation degrees for the Matrix. Each mirrored code shares
     * the angle of its unmirrored partner, and unknown codes give 0.
     */
    public int getRotation(int orientation) {
        int value = 0;

        switch (orientation) {
            case ExifInterface.ORIENTATION_UNDEFINED:
            case ExifInterface.ORIENTATION_NORMAL:
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                value = 0;
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
            case ExifInterface.ORIENTATION_TRANSVERSE:
                value = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                value = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
            case ExifInterface.ORIENTATION_TRANSPOSE:
                value = 270;
                break;
        }

        return value;
    }

    /**
     * True for the four mirrored EXIF codes; getRotatedBitmap turns them into a horizontal mirror.
     */
    public boolean getFlip(int orientation) {
        return (
                ExifInterface.ORIENTATION_FLIP_HORIZONTAL == orientation
                        || ExifInterface.ORIENTATION_TRANSVERSE == orientation
                        || ExifInterface.ORIENTATION_FLIP_VERTICAL == orientation
                        || ExifInterface.ORIENTATION_TRANSPOSE == orientation);
    }

    /**
     * createBitmap moves the transformed bounds back to the origin, so the pivot does not change
     * the result. The mirror is applied after the rotation because it uses postScale.
     */
    private Bitmap getRotatedBitmap(int rotate, boolean flip, Bitmap bitmap) {
        String cmd = "CaptureImageActivity getRotatedBitmap";
        Crittercism.leaveBreadcrumb(cmd);
        Log.d("ForegroundCameraLauncher", "rotating bitmap: rotate = " + rotate + ", flip = " + flip);
        Matrix matrix = new Matrix();
        if (rotate == 180 ) {
            matrix.setRotate(rotate);

        } else {
            matrix.setRotate(rotate, ((float) bitmap.getWidth()) / 2f, ((float) bitmap.getHeight()) / 2f);
        }
        if (flip) {
            matrix.postScale(-1, 1);
        }

        // Create a new bitmap with the transformation applied
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

    }



}
