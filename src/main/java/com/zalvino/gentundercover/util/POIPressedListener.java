/*
 * Handles taps on osmdroid map markers by showing a dialog with the item's title and description.
 * At most one tooltip exists at a time: the toolTip field holds it, and a new tap, the close
 * button or closePopup dismisses it and clears the field.
 */
package com.zalvino.gentundercover.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalvino.gentundercover.R;

import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;

public class POIPressedListener implements ItemizedIconOverlay.OnItemGestureListener<OverlayItem>
{
	private static final String TAG = POIPressedListener.class.getSimpleName();
	
	protected Context context;
	protected Dialog toolTip;
	
	public POIPressedListener(Context context)
	{
		this.context = context;
	}
	
	public void closePopup()
	{
		if (toolTip != null)
		{
			toolTip.dismiss();
			toolTip = null;
		}
	}
	
	@Override
	public boolean onItemLongPress(int index, OverlayItem item) 
	{
		// Returning false leaves long presses unhandled, so other listeners can react to them.
		return false;
	}

	@Override
	public boolean onItemSingleTapUp(int index, OverlayItem item) 
	{
		// Items missing either the title or the description get no tooltip, yet the tap is still
		// reported as handled.
		if(item.mTitle.length() > 0 && item.mDescription.length() > 0)
			createToolTipForOverlayItemOnMap(item);
		
		return true;
	}

	protected void createToolTipForOverlayItemOnMap(OverlayItem overlayItem)
	{
		Logger.logDebug(TAG, 3,"creating tooltip for overlay item");
		// Dismisses any open tooltip first, so two dialogs never stack.
		if (toolTip != null)
		{
			toolTip.dismiss();
			toolTip = null;
		}
		toolTip = new Dialog(context, R.style.seeThroughDialogStyle);
		toolTip.setContentView(R.layout.popup_poi_tooltip);
		TextView title = (TextView)toolTip.findViewById(R.id.popup_poi_tooltip_title);
		TextView text = (TextView)toolTip.findViewById(R.id.popup_poi_tooltip_text);
		title.setText(overlayItem.mTitle);
		text.setText(overlayItem.mDescription);
		
		final ImageButton btnClose = (ImageButton)toolTip.findViewById(R.id.popup_poi_tooltip_button_close);
		TextView btnCloseText = (TextView)toolTip.findViewById(R.id.popup_poi_tooltip_button_close_text);
		btnClose.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (toolTip != null)
				{
					toolTip.dismiss();
					toolTip = null;
				}
			}
		});
		
		// Each TypeFaces call loads the font file from assets again.
		title.setTypeface(TypeFaces.exoBold());
		text.setTypeface(TypeFaces.exoDemiBold());
		btnCloseText.setTypeface(TypeFaces.exoDemiBold());

		toolTip.show();
	}

}
