package com.zalvino.gentundercover.host;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Replaces Robolectric's fake ActivityGroup, so that its LocalActivityManager runs the tabs. */
@Implements(ActivityGroup.class)
public class RealActivityGroup extends ShadowActivity {
}
