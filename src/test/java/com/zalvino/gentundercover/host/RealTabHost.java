package com.zalvino.gentundercover.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Replaces Robolectric's fake TabHost so that the real one starts each tab's activity. */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
}
