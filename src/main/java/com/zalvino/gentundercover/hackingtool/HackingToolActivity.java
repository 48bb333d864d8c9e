/*
 * Gates a tool behind a password, then hands off to a second screen that shows the tool's text.
 * onCreate reads the strings from toolData, supplied by the base class, and fills the hint,
 * explanation and button views. When the answer button is pressed, showAnswerPopup compares the
 * entry with the password and, on a match, starts HackingToolDecryptedActivity for a result.
 * onActivityResult relays that screen's outcome back to whoever opened this activity and then
 * finishes, so the caller receives one combined result.
 */
package com.zalvino.gentundercover.hackingtool;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalvino.gentundercover.R;
import com.zalvino.gentundercover.base.ToolActivityBase;
import com.zalvino.gentundercover.util.AudioUtil;
import com.zalvino.gentundercover.util.Logger;
import com.zalvino.gentundercover.util.ViewUtil;

public class HackingToolActivity extends ToolActivityBase {

	///////////////////////////////////////////////////////////////////////
	// Static Fields
	///////////////////////////////////////////////////////////////////////

	// TAG
	protected static final String TAG = HackingToolActivity.class.getSimpleName();

	///////////////////////////////////////////////////////////////////////
	// Fields
	///////////////////////////////////////////////////////////////////////

	// Information
	protected String explanation;
	protected String hackingtext;
	protected String hackinghint;
	/**
	 * Read from toolData; compareToIgnoreCase in showAnswerPopup needs it to be non-null.
	 */
	protected String password;

	// Wrong answer warning
	protected FrameLayout wrongAnswerWarning;
	/**
	 * The warning starts out in the layout and is only ever made visible here, never hidden again.
	 */
	protected TextView wrongAnswerWarningText;

	///////////////////////////////////////////////////////////////////////
	// Initialize
	///////////////////////////////////////////////////////////////////////

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Use our layout
		super.onCreate(savedInstanceState);

		// Use layout
		setContentView(R.layout.hackingtool_hacking_tool_activity);

		// Get layout
		View root = findViewById(R.id.hackingtool_hacking_tool_activity_layout);

		// Initialize stuff
		initialize(root);
		titleLabel.setText("HACKING_TOOL");

		// Get data from tool
		hackingtext = (String) toolData.get("hackingtext");
		password = (String) toolData.get("password");
		explanation = (String) toolData.get("explanation");
		hackinghint = (String) toolData.get("hackinghint");

				// Wrong answer warning: replace the last three characters with the tip icon
				wrongAnswerWarning = (FrameLayout)findViewById(R.id.wrong_answer_warning);
				wrongAnswerWarningText = (TextView)findViewById(R.id.wrong_answer_warning_textview);
		        Bitmap icon = BitmapFactory.decodeResource(this.getResources(), R.drawable.background_button_tip);
		        // The tip drawable is scaled to a 40 by 40 pixel bitmap before it is placed in the
		        // text.
		        Bitmap scaledIcon = Bitmap.createScaledBitmap(icon, 40, 40, true);
		        SpannableStringBuilder ssb = new SpannableStringBuilder(wrongAnswerWarningText.getText());
		        // The ImageSpan draws the bitmap over the last three characters, so the warning
		        // text from the layout must be at least three characters long.
		        ssb.setSpan(new ImageSpan(scaledIcon), ssb.length() - 3, ssb.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		        wrongAnswerWarningText.setText(ssb, TextView.BufferType.SPANNABLE);

		// Pass strings to layout elements
		hintPopupText.setText(hackinghint);
		explanationTextView.setText(explanation);
		answerBtnText.setText("ENTER");

		// Change input to caps
		ViewUtil.setInputToCapitalText(answerInput);

	}

	///////////////////////////////////////////////////////////////////////
	// Implementation of ToolActivityBase
	///////////////////////////////////////////////////////////////////////

	@Override
	protected void showAnswerPopup() {
		Logger.logDebug(TAG, 3, "Answer button clicked");
		// Every space is removed and case is ignored, so "open sesame" matches a password
		// "OPENSESAME"; other whitespace such as tabs is kept.
		String enteredPassword = answerInput.getText().toString().replaceAll(" ", "");
		if (enteredPassword.compareToIgnoreCase(password) == 0) {
			Logger.logDebug(TAG, 3, "Correct answer: " + enteredPassword);

			// Play audio
			AudioUtil.sharedAudioUtil().playBundleAudio("open_tool", true);

			Intent i = new Intent(getApplicationContext(),
					HackingToolDecryptedActivity.class);
			// The decrypted screen starts with hintShown false and reports its own value back in
			// the result data.
			i.putExtra("hintShown", false);
			// Request code 1 is the value onActivityResult checks to recognise this return.
			startActivityForResult(i, 1);
		} else {
			Logger.logDebug(TAG, 3, "Wrong answer: " + enteredPassword + " (should be: " + password + ")");
			// Show wrong answer warning
			wrongAnswerWarning.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// call super
		super.onActivityResult(requestCode, resultCode, data);

		// check request code
		if (requestCode == 1) {
			// The incoming intent is reused as the result, so its extras go back to the caller
			// together with the two added here.
			Intent output = getIntent();
			output.putExtra("secondScreenOpened", true);
			boolean hintShown = data.getBooleanExtra("hintShown", false);
			output.putExtra("hintShown", hintShown);
			// The child screen's result code is passed through unchanged, and finishing delivers
			// it to the caller.
			setResult(resultCode, output);
			finish();
		}
	}

}
