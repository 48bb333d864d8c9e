package com.zalvino.gentundercover.host;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Replaces Robolectric's fake TabActivity with the real one. */
@Implements(TabActivity.class)
public class RealTabActivity extends ShadowActivity {
}
