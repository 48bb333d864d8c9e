/*
 * Wraps one answer row of an end screen around an already inflated layout, showing either a
 * read-only text or an input field depending on whether the answer is marked correct. The
 * constructor looks up the views, sets fonts and the keyboard type, and wires the help button and
 * the input's focus changes. Text moves one way on focus: gaining focus empties the input, and
 * losing focus copies it into the display text. Callers set the hint and text, toggle correctness
 * with setCorrect, and read the answer back with getText.
 */
package com.zalvino.gentundercover.endscreens;

import android.app.Activity;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalvino.gentundercover.R;
import com.zalvino.gentundercover.model.GentUndercoverGlobalConstants;
import com.zalvino.gentundercover.util.Logger;
import com.zalvino.gentundercover.util.TypeFaces;
import com.zalvino.gentundercover.util.ViewUtil;

public class GentUndercoverEnterCodeClueElement {
	private static final String TAG = GentUndercoverEnterCodeClueElement.class
			.getSimpleName();

	protected Activity activity;

	protected View layout;
	protected View containerCorrect;
	protected View containerWrong;
	protected TextView displayText;
	protected EditText editText;
	protected ImageButton helpButton;

	/**
	 * Read when the help button is clicked, not when the listener is attached, so setHint may be
	 * called any time after construction.
	 */
	protected String helpText;

	/**
	 * Last flag given to setCorrect, which also decides which of the two containers is visible.
	 */
	protected boolean correct;

	/**
	 * The layout must contain every view id looked up below; any valueType other than the numeric
	 * constant gets capitalised text input.
	 */
	public GentUndercoverEnterCodeClueElement(View layout, Activity activity,
			int valueType) {
		this.activity = activity;
		this.layout = layout;

		displayText = (TextView) layout
				.findViewById(R.id.endscreens_gent_undercover_enter_code_clue_element_display_text);
		editText = (EditText) layout
				.findViewById(R.id.endscreens_gent_undercover_enter_code_clue_element_edit_text);
		helpButton = (ImageButton) layout
				.findViewById(R.id.endscreens_gent_undercover_enter_code_clue_element_help_button);
		containerCorrect = layout
				.findViewById(R.id.endscreens_gent_undercover_enter_code_clue_element_display_container);
		containerWrong = layout
				.findViewById(R.id.endscreens_gent_undercover_enter_code_clue_element_edit_container);

		displayText.setTypeface(TypeFaces.exoBold());
		editText.setTypeface(TypeFaces.exoBold());

		TextView helpText1 = (TextView) layout
				.findViewById(R.id.endscreens_gent_undercover_enter_code_clue_element_help_button_text);
		helpText1.setTypeface(TypeFaces.exoDemiBold());

		// value type 1 means a numeric answer
		if (valueType == GentUndercoverGlobalConstants.VALUE_TYPE_NUMERIC) {
			Logger.logDebug(TAG, 3,
					"Set keyboard type to NUMBER");
			editText.setInputType(InputType.TYPE_CLASS_NUMBER);
		} else {
			ViewUtil.setInputToCapitalText(editText);
		}

		helpButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ViewUtil.showOKPopup("", helpText,
						GentUndercoverEnterCodeClueElement.this.activity);
			}
		});

		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if (hasFocus) {
					inputGotFocus();
				} else {
					inputLostFocus();
				}
			}
		});

	}

	/**
	 * Copying here keeps the display text in step with the last typed answer, so a later
	 * setCorrect(true) shows it.
	 */
	protected void inputLostFocus() {
		Logger.logDebug(TAG, 3, "Input Text lost focus");
		displayText.setText(editText.getText());
	}

	/**
	 * Empties the input each time it gains focus, so the player types from scratch; the display
	 * text keeps the old value until focus leaves again.
	 */
	protected void inputGotFocus() {
		Logger.logDebug(TAG, 3, "Input Text got focus");
		editText.setText("", TextView.BufferType.EDITABLE);
	}

	public void setCorrect(boolean flag) {
		correct = flag;
		if (correct) {
			containerCorrect.setVisibility(View.VISIBLE);
			containerWrong.setVisibility(View.GONE);
		} else {
			containerCorrect.setVisibility(View.GONE);
			containerWrong.setVisibility(View.VISIBLE);
		}

	}

	public void setHint(String hint) {
		helpText = hint;
	}

	/**
	 * Writes both views so the row shows the same value whichever container setCorrect makes
	 * visible.
	 */
	public void setText(String text) {
		displayText.setText(text);
		editText.setText(text);
	}

	/**
	 * Always reads the input field, never the display text; right after the input gains focus this
	 * returns an empty string.
	 */
	public String getText() {
		return editText.getText().toString();
	}

}
