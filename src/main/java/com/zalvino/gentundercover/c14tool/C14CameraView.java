/*
 * Runs a masked back-camera preview inside the given frame, plus a scan button that is shown only
 * while scanning is allowed, and turns one tap into one processed picture. The owning activity
 * calls resume and pause in step with its lifecycle. resume rebuilds the preview unless a picture
 * was already taken. A tap asks the preview for a picture sized like the overlay image. The
 * preview calls back onPictureTaken, which paints overlays onto it, releases the camera and hands
 * the bitmap to the scan listener. Once pictureTakeRequested is set, nothing in this class clears
 * it, so the button stays hidden from then on.
 */
package com.zalvino.gentundercover.c14tool;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.zalvino.gentundercover.util.Logger;
import com.zalvino.gentundercover.util.ResourcesUtil;
import com.zalvino.gentundercover.views.CameraPreviewMasked;
import com.zalvino.gentundercover.views.CameraPreviewMaskedListener;
import com.zalvino.gentundercover.views.OnPictureProcessedListener;

public class C14CameraView extends View implements OnPictureProcessedListener,CameraPreviewMaskedListener{
	protected final static String TAG = C14CameraView.class.getSimpleName();
	protected static final int CAMERA_ROTATION=90;
	/**
	 * Last state applied to the button; setScanButton compares against it so a repeated request
	 * does not vibrate or post again.
	 */
	protected boolean scanButtonEnabled=false;	
	/**
	 * Set after a scan so resume no longer recreates the camera preview.
	 */
	protected boolean pictureTaken=false;
	protected boolean pictureTakeRequested=false;
	protected View btnScan;
	protected Bitmap overlayImage;
	protected Activity activity;
	protected FrameLayout cameraFrame;
	protected CameraPreviewMasked cameraPreview;
	protected C14ScanListener listener;
	
	/*
	 * Public methods
	 */
	public C14CameraView(Activity activity, FrameLayout cameraFrame, View btnScan, Bitmap overlayImage, C14ScanListener listener){
		super(activity.getApplicationContext());
		
		if (activity==null || cameraFrame==null || btnScan==null || overlayImage == null){
			Logger.logError(activity, TAG, "Received invalid arguments. Cannot create Camera View.");
		}		
		this.activity=activity;
		this.cameraFrame=cameraFrame;
		this.overlayImage=overlayImage;
		this.listener=listener;
		
		//configure btnScan
		this.btnScan=btnScan;
		// Starts hidden and becomes visible only through setScanButton(true).
		this.btnScan.setVisibility(View.INVISIBLE);		
		this.btnScan.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {				
				C14CameraView.this.btnScanClicked();
			}	
		});		
	}
	
	public View getScanButton(){
		return this.btnScan;
	}
	
	/**
	 * set to true to set the scan button enabled. Set to false to disable
	 * @param buttonEnable
	 */
	public void setScanButton(boolean buttonEnable, boolean forceUpdate){
		// After a picture has been requested, any enable request is turned into a disable, so the
		// button cannot come back.
		if (pictureTakeRequested) buttonEnable=false;
		// Example: with the button already enabled, setScanButton(true) does nothing, while
		// setScanButton(true, true) applies it again and vibrates again.
		if (forceUpdate || scanButtonEnabled!=buttonEnable){
			scanButtonEnabled=buttonEnable;
			//run on UI thread
			activity.runOnUiThread(new Runnable(){
				public void run() {
					if (scanButtonEnabled){
						//ENABLE, vibration message
						Logger.logDebug(TAG, 3, "Scan button ENABLED");
						Vibrator vibGenerator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
						vibGenerator.vibrate(300L);
						C14CameraView.this.btnScan.setVisibility(View.VISIBLE);
					}
					else{
						//DISABLE						
						Logger.logDebug(TAG, 3, "Scan button DISABLED");
						C14CameraView.this.btnScan.setVisibility(View.INVISIBLE);
					}						
				}		
			});
		}		
	}
	
	/**
	 * set to true to set the scan button enabled. Set to false to disable
	 * @param buttonEnable
	 */
	public void setScanButton(boolean buttonEnable){
		// Without forcing, only a change of state is applied.
		setScanButton(buttonEnable,false);
	}
	
	/*
	 * Activity Lifecyle methods
	 */
	public void resume(){
		// After a scan the camera is not reopened and the frame keeps its current content.
		if (!pictureTaken){
			//add camera view with mask overlay
			Bitmap bmpMask=null;
			
			//try to load mask from resources
			try {
				// If loading fails, bmpMask stays null and is passed to the preview as it is.
				bmpMask = ResourcesUtil.getBitmapFromImageResourceName("dna_scanner_overlay", this.activity);
			} catch (Exception e) {				
				Logger.logError(activity, TAG, "Unable to load overlay picture");
			}
			
			//use the back camera
			cameraFrame.removeAllViews();
			cameraPreview=new CameraPreviewMasked(activity,Camera.CameraInfo.CAMERA_FACING_BACK,bmpMask);
			cameraPreview.setListener(this);
			cameraFrame.addView(cameraPreview);
		}
	}
	
	/**
	 * Expects resume to have created cameraPreview first.
	 */
	public void pause(){
		//release camera
		cameraPreview.releaseCamera();
	}
	
	
	/*
	 * Private methods
	 */
	
	protected void btnScanClicked() {
		// Ignores taps while a picture is pending or while the preview is not ready.
		if (!pictureTakeRequested && cameraPreview.getIsReady()){
			btnScan.setVisibility(View.INVISIBLE);
			// Asks for a picture the size of the overlay; the result comes back through
			// onPictureTaken.
			cameraPreview.takePicture(overlayImage.getWidth(), overlayImage.getHeight(), activity, this);
			pictureTakeRequested=true;
		}		
	}

	/**
	 * Draws onto processedBitmap in place, so the bitmap must be mutable for Canvas; both overlays
	 * are stretched over the whole picture, the second on top of the first.
	 */
	@Override
	//Called with the processed picture
	public void onPictureTaken(Bitmap processedBitmap) {
		//process
		Canvas c = new Canvas(processedBitmap);
        Paint p = new Paint(Paint.FILTER_BITMAP_FLAG);
        p.setAntiAlias(true);
        // A null source rectangle takes the whole overlay; for example, a 300x400 overlay drawn
        // onto a 600x800 picture is scaled 2x in each direction.
        c.drawBitmap(overlayImage, null, new Rect(0, 0, processedBitmap.getWidth(), processedBitmap.getHeight()), p);	
        
        //get stylish overlay
        try {
        	// If this fails, the picture keeps only the first overlay and the failure is only
        	// logged.
        	Bitmap overlayStylish=ResourcesUtil.getBitmapFromImageResourceName("dna_scanner_overlay_picturetaken",this.activity);
    		c.drawBitmap(overlayStylish, null, new Rect(0, 0, processedBitmap.getWidth(), processedBitmap.getHeight()), p);
    		
    		//release resources
    		overlayStylish.recycle();    		
        }
        catch (Exception e){
        	Logger.logDebug(TAG, 1, "Unable to load bitmap");
        }
		
		//release camera
		cameraFrame.removeAllViews();
		// The camera is released and pictureTaken is set before the listener runs, so a later
		// resume will not reopen the camera.
		cameraPreview.releaseCamera();
		pictureTaken=true;
		
		//now show image
		if (listener!=null){
			// With no listener, the finished bitmap is not passed on.
			listener.onScanPerformed(processedBitmap);
		}
	}
	
	//Implement other Camera Listener Methods doing nothing
	@Override
	public void onSurfaceIsReady() {
		//do nothing
		
	}

	/**
	 * Listener callback with bounds; it sizes the scan button to the same width and height and
	 * centres it, e.g. left 0 and right 720 give a width of 720.
	 */
	@Override
	public void onLayout(int left, int top, int right, int bottom) {	
		//set width of the button same as the width
		if (btnScan!=null){
			try{
				// The cast needs the button's parent to be a FrameLayout; any failure here is
				// caught and only logged.
				FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams) btnScan.getLayoutParams();
				layout.width=right-left;
				layout.height=bottom-top;
				layout.gravity=Gravity.CENTER;
				btnScan.setLayoutParams(layout);
				btnScan.requestLayout();
			}
			catch(Exception ex){
				Logger.logDebug(TAG, 1, "Problem while layouting scan button : "+ex.getLocalizedMessage());				
			}
		}
	}	
	
	
	

}
