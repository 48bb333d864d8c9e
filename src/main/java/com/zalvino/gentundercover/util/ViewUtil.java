package com.zalvino.gentundercover.util;

import android.app.Activity;
import android.app.Dialog;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalvino.gentundercover.R;

/**
 * Static helpers for keyboard handling, full-screen popups and orientation checks. Both popup
 * helpers share one static dialog.
 */
public class ViewUtil {
	
	private static final String TAG = ViewUtil.class.getSimpleName();
	
	
	/** ------------------------------------
	 * METHODS
	 *  ------------------------------------ */
	
	public static void setInputToCapitalText(EditText editTextView) {
		
		if (editTextView != null)
		{
			Logger.logDebug(TAG, 3, "Set keyboard type to capital TEXT");
			// Replaces the whole input type with only this flag, so any input type set in the
			// layout is lost.
			editTextView.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
			InputFilter[] curFilters = editTextView.getFilters();
			// Existing filters are copied and AllCaps is appended last, so filters already set
			// (such as a length limit) keep running before it. Each call appends one more AllCaps.
			InputFilter[] newFilters = new InputFilter[curFilters.length + 1];
			int i = 0;
			for (InputFilter f : curFilters)
			{
				newFilters[i++] = f;
			}
			newFilters[curFilters.length] = new InputFilter.AllCaps();
			editTextView.setFilters(newFilters);
		}
		
	}
	
	
	public static void hideSoftKeyboard(Activity activity)
	{
		
		try
		{
			InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
			// getCurrentFocus returns null when no view has focus. The resulting exception, like
			// one from a null activity, is only logged, and the call then does nothing.
			inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
		}
		catch (Exception ex) {
			Logger.logDebug(TAG, 3, "Unable to hide soft keyboard");
		}
		
	}
	
	
	/**
	 * Walks through the entire hierarchy, and for any view inside that is not a TextView -> set a touch listener that hides the keyboard
	 *  
	 * @param view
	 * @param activity
	 */
	public static void walkTreeDownSetHideKeyboard(View view, final Activity activity)
	{  
		
		if (view == null)
		{
			Logger.logDebug(TAG, 3, "Unable to walk tree: view is null");
			return;
		}
	
		//Set touch listener hide keyboard
		if (!(view instanceof TextView))
		{
			// TextViews, including EditText and buttons derived from it, keep their own touch
			// handling, so tapping a field does not close the keyboard. This replaces any touch
			// listener already set on the other views.
			view.setOnTouchListener(new View.OnTouchListener() {
			    @Override
			    public boolean onTouch(View v, MotionEvent event) {
			    	hideSoftKeyboard(activity);
			        // Returning false leaves the event unconsumed, so clicks and scrolling on the
			        // view still work.
			        return false;
			    }
			});
		}
	
	    //Walk tree deeper
	    if (view instanceof ViewGroup)
	    {
	        // Recursion depth equals the hierarchy depth. ViewGroups get the listener as well as
	        // their children.
	        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
	        {
	            View innerView = ((ViewGroup) view).getChildAt(i);
	            ViewUtil.walkTreeDownSetHideKeyboard(innerView, activity);
	        }
	    }
	}
	
	
	/**
	 * Single shared dialog, read and written only inside runOnUiThread. Showing any popup
	 * dismisses the previous one without calling its listener.
	 */
	static Dialog popup;
	
	/**
	 * Shows a popup with a message (with OK button)
	 * 
	 * @param title
	 * @param content
	 * @param activity
	 */
	public static void showOKPopup(final String title, final String content, final Activity activity)
	{
		showOKPopup(title, content, activity, null);
	}
	
	
	public static void showOKPopup(final String title, final String content, final Activity activity, final PopupOKClosedListener listener)
	{
		
		Logger.logDebug(TAG, 4, "Showing OK Popup: " + title + ", " + content);
		
		// runOnUiThread runs at once when called on the UI thread and posts otherwise, so the
		// popup may appear after this method returns.
		activity.runOnUiThread (new Runnable () 
		{
				
			@Override
			public void run() 
			{
				if (popup != null)
				{
					popup.dismiss();
					popup = null;
				}
				popup = new Dialog(activity, R.style.seeThroughDialogStyle);
				LayoutInflater inflater = LayoutInflater.from(activity);
				final View helpPopupView = inflater.inflate(R.layout.popup_wrong_code, null);
				popup.setContentView(helpPopupView);
				
				TextView titleText = (TextView) helpPopupView.findViewById(R.id.popup_wrong_code_title);
				// A null or empty title hides the title view completely.
				if (title != null && !title.isEmpty())
				{
					titleText.setText(title);
					titleText.setTypeface(TypeFaces.exoBold());
				}
				else
				{
					titleText.setVisibility(View.GONE);
				}
				
				TextView contentText = (TextView) helpPopupView.findViewById(R.id.popup_wrong_code_content);
				contentText.setText(content);
				contentText.setTypeface(TypeFaces.exoDemiBold());
				
				// OK button
				ImageButton btnOk = (ImageButton) popup.findViewById(R.id.popup_wrong_code_button_ok);
				TextView btnOkText = (TextView) popup.findViewById(R.id.popup_wrong_code_button_ok_text);
				btnOkText.setTypeface(TypeFaces.exoDemiBold());
				
				btnOk.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Popup OK
						popup.dismiss();
						popup = null;
						// The field is cleared before the listener runs, so the listener may open
						// another popup.
						if (listener != null)
						{
							listener.OnPopupClosed();
						}
					}
				});
				
				WindowManager.LayoutParams lp = new WindowManager.LayoutParams();	// Generate old dialog's params
		        // Copying keeps the window settings from the dialog style, and only the size is
		        // overridden. The new attributes are applied after show().
		        lp.copyFrom(popup.getWindow().getAttributes());
		        lp.width = WindowManager.LayoutParams.MATCH_PARENT;			// Set dialog to fill full screen
		        lp.height = WindowManager.LayoutParams.MATCH_PARENT;

		        popup.show();
		        popup.getWindow().setAttributes(lp);
				
			} // end run ...
				
		});
		
	}
	
	
	public static void showYesNoPopup(final String title, final String content, final Activity activity, final PopupYesNoClosedListener listener)
	{
		
		Logger.logDebug(TAG, 4, "Showing YES NO Popup: " + title + ", " + content);
		
		activity.runOnUiThread (new Runnable () 
		{
				
			@Override
			public void run() 
			{
				if (popup != null)
				{
					popup.dismiss();
					popup = null;
				}
				popup = new Dialog(activity, R.style.seeThroughDialogStyle);
				LayoutInflater inflater = LayoutInflater.from(activity);
				final View helpPopupView = inflater.inflate(R.layout.popup_yes_no, null);
				popup.setContentView(helpPopupView);
				
				TextView titleText = (TextView) helpPopupView.findViewById(R.id.popup_yes_no_title);
				if (title != null && !title.isEmpty())
				{
					titleText.setText(title);
					titleText.setTypeface(TypeFaces.exoBold());
				}
				else
				{
					titleText.setVisibility(View.GONE);
				}
				
				TextView contentText = (TextView) helpPopupView.findViewById(R.id.popup_yes_no_content);
				contentText.setText(content);
				contentText.setTypeface(TypeFaces.exoDemiBold());
				
				// Yes button
				ImageButton btnYes = (ImageButton) popup.findViewById(R.id.popup_yes_no_button_yes);
				TextView btnYesText = (TextView) popup.findViewById(R.id.popup_yes_no_button_yes_text);
				btnYesText.setTypeface(TypeFaces.exoDemiBold());
				
				btnYes.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) {
						// Popup Yes
						if (popup != null)
						{
							popup.dismiss();
							popup = null;
						}
						// Cancelling with the back key calls neither button, so no listener runs
						// and popup stays set until the next popup replaces it.
						if (listener != null)
						{
							listener.OnPopupClosed(true);
						}
					}
				});
				
				ImageButton btnNo = (ImageButton) popup.findViewById(R.id.popup_yes_no_button_no);
				TextView btnNoText = (TextView) popup.findViewById(R.id.popup_yes_no_button_no_text);
				btnNoText.setTypeface(TypeFaces.exoDemiBold());
				
				btnNo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Popup No
						if (popup != null)
						{
							popup.dismiss();
							popup = null;
						}
						if (listener != null)
						{
							listener.OnPopupClosed(false);
						}
					}
				});
				
				WindowManager.LayoutParams lp = new WindowManager.LayoutParams();	// Generate old dialog's params
		        lp.copyFrom(popup.getWindow().getAttributes());
		        lp.width = WindowManager.LayoutParams.MATCH_PARENT;			// Set dialog to fill full screen
		        lp.height = WindowManager.LayoutParams.MATCH_PARENT;

		        popup.show();
		        popup.getWindow().setAttributes(lp);
				
			} // end run ...
				
		});
		
	}
	

	
	/**
	 * Return TRUE if device is in landscape vs. return false if device is in portrait.
	 * This method takes into account the DEFAULT orientation setting for the device
	 * 
	 * @param activity
	 * 
	 * @return
	 */
	public static boolean isLandscapeDefault(Activity activity){
	    //get the current display info
	    WindowManager wm = activity.getWindowManager();
	    Display d = wm.getDefaultDisplay();

	    //get the width and height of the screen, and the natural orientation of the device
	    int width = d.getWidth();
	    int height = d.getHeight();

	    // If the rotation is 0 or 180 degrees and the width is larger than the height of the screen, then it is currently landscape
	    // If the rotation is 90 or 270 degrees and the width is smaller than the height of the screen, then it is currently landscape
	    switch (d.getOrientation())
	    {
	        // getOrientation gives the rotation in quarter turns, 0 to 3. Being wider at rotation
	        // 0/2, or taller at 1/3, both mean the natural orientation is landscape. The result is
	        // about the device default, not the current pose. For example, a phone turned sideways
	        // (rotation 1, 1920x1080) gives false, and a tablet held upright (rotation 1,
	        // 800x1280) gives true.
	        case 0:
	        case 2:
	            return width > height;
	        case 1:
	        case 3:
	            return width < height;
	        default:
	            // Values outside 0 to 3 give false, and a square display gives false in every
	            // case.
	            return false;
	    }
	}
	
}
