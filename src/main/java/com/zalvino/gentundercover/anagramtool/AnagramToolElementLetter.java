/*
 * Letter tile whose ID is the displayed text itself, so letters repeated in a puzzle produce tiles
 * with equal IDs. It draws an auto-fitting, centred, unpadded text view. Correctness is shown by
 * colour and weight: the text_fg colour in bold when in place, the warning colour in demi-bold
 * otherwise.
 */
package com.zalvino.gentundercover.anagramtool;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.zalvino.gentundercover.R;
import com.zalvino.gentundercover.util.TypeFaces;
import com.zalvino.gentundercover.views.AutoFitTextView;

public class AnagramToolElementLetter extends AnagramToolElementBase {

	private static final String TAG = AnagramToolElementImage.class.getSimpleName();
	protected TextView view;
	protected int colorCorrect;
	protected int colorIncorrect;
	
	public AnagramToolElementLetter (String letter, Context context){
		
		id = letter;
		view = new AutoFitTextView(context);
		
		view.setPadding(0,  0,  0,  0);
		view.setText(letter);
		view.setTypeface(TypeFaces.exoDemiBold());
		view.setGravity(Gravity.CENTER);
		
		// Both colours are resolved once here, so setViewStyle only switches between stored
		// values.
		colorCorrect = context.getResources().getColor(R.color.text_fg);
		colorIncorrect = context.getResources().getColor(R.color.warning);
		
		// New tiles start in the incorrect style, which matches the base class's initial isCorrect
		// of false.
		view.setTextColor(colorIncorrect);
	}
	
	public View getView() {
		return view;
	}

	@Override
	protected void setViewStyle(boolean correct) {		
		if (correct == true) {
			view.setTextColor(colorCorrect);
			view.setTypeface(TypeFaces.exoBold());
		} else {
			view.setTextColor(colorIncorrect);
			view.setTypeface(TypeFaces.exoDemiBold());
		}
	}
}
