/*
 * Image tile whose ID is paired with a drawable looked up by resource name. Correctness is shown
 * through transparency: fully opaque when the tile is in place and about half transparent
 * otherwise. If creating the view or looking up the drawable fails, the error is logged instead of
 * thrown.
 */
package com.zalvino.gentundercover.anagramtool;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.zalvino.gentundercover.util.Logger;
import com.zalvino.gentundercover.util.ResourcesUtil;

public class AnagramToolElementImage extends AnagramToolElementBase {

	private static final String TAG = AnagramToolElementImage.class.getSimpleName();
	protected ImageView view;
	
	public AnagramToolElementImage (String ID, String imageResourceId, Context context){
		
		id = ID;
		
		// If the drawable lookup throws after the ImageView was created, the tile keeps an
		// ImageView with no image.
		try {
			view = new ImageView(context);
			view.setImageDrawable(ResourcesUtil.getDrawableFromImageResourceName(imageResourceId, context));
		} catch (Exception ex) {
			Logger.logError(context, TAG, "Unable to create ImageView from: " + imageResourceId, ex);
		}
	}
	
	public View getView() {
		return view;
	}

	@Override
	protected void setViewStyle(boolean correct) {
		if (correct) {
			// ImageView.setAlpha(int) takes 0 to 255, so 255 is opaque and 125 is roughly half
			// transparent.
			view.setAlpha(255);
		} else {
			view.setAlpha(125);
		}
	}

}
