package com.zalvino.gentundercover.hackingtool;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.zalvino.gentundercover.R;
import com.zalvino.gentundercover.base.ToolActivityBase;
import com.zalvino.gentundercover.util.TextUtil;

/**
 * Shows the hacking text once the password was accepted, read from the same tool data as the
 * password screen.
 */
public class HackingToolDecryptedActivity extends ToolActivityBase {

	///////////////////////////////////////////////////////////////////////
	// Initialize
	///////////////////////////////////////////////////////////////////////

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Use our layout
		super.onCreate(savedInstanceState);

		// Use layout
		setContentView(R.layout.hackingtool_hacking_tool_decrypted_activity);

		// Get layout
		View root = findViewById(R.id.hackingtool_hacking_tool_decrypted_activity_layout);

		// Initialize stuff
		initialize(root);
		titleLabel.setText("HACKING_TOOL");

		// Get data from tool
		String hackingtext = (String) toolData.get("hackingtext");

		// Replace \\ by new line
		hackingtext = TextUtil.fixNewLineDoubleSlash(hackingtext);

		// Show text
		TextView hackingTextView = (TextView) findViewById(R.id.hackingtool_hacking_tool_decrypted_activity_hacking_text);
		hackingTextView.setText(hackingtext);

		// Hide keyboard
		final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard may still be open from typing the password; hiding it needs a window token,
		// taken from answerInput once it is attached.
		answerInput.post(new Runnable() {
			@Override
			public void run() {
				imm.hideSoftInputFromWindow(answerInput.getWindowToken(), 0);
			}
		});

	}

}
