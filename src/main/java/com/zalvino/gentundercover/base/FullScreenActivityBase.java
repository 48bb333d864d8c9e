package com.zalvino.gentundercover.base;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * Base of the screens: no title, fullscreen, fonts set over a whole tree, and Back through
 * backBtnClicked.
 */
public class FullScreenActivityBase extends Activity {

	protected static String TAG = FullScreenActivityBase.class.getSimpleName();

	protected View layout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before the subclass calls setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		                     WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	protected void walkTreeDownUpdateFonts(View view, Typeface typeface) {

		if (view instanceof TextView) {
			((TextView) view).setTypeface(typeface);
		}

		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				walkTreeDownUpdateFonts(((ViewGroup) view).getChildAt(i), typeface);
			}
		}
	}

	protected void backBtnClicked() {
		finish();
	}

	@Override
	public void onBackPressed() {
		backBtnClicked();
	}
}
