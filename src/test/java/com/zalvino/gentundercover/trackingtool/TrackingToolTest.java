/*
 * Opens the tracking radar at route 1, location 1 and moves the phone north towards the target
 * held in the next location's tool data. At 0.0006 and 0.0004 degrees of latitude away the radar
 * stays open; at 0.0001 it finishes with RESULT_OK.
 */
package com.zalvino.gentundercover.trackingtool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.zalvino.gentundercover.Phone;
import com.zalvino.gentundercover.Player;
import com.zalvino.gentundercover.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrackingToolTest {

	@After
	public void stopTheClock() {
		Player.stopClocks();
	}

	@Test
	public void reachingTheTargetEndsTheTool() {
		Activity radar = Player.openTool(Player.arriveAt(1, 1), TrackingToolActivity.class);
		// The tool data holds the target as Float; had it held a Double, this cast would throw
		// ClassCastException.
		float lat = (Float) Player.game().getNextLocation().getNextTool().getToolData().get("locationlat");
		float lng = (Float) Player.game().getNextLocation().getNextTool().getToolData().get("locationlng");
		View radarView = radar.findViewById(R.id.trackingtool_tracking_tool_activity_container);

		// One degree of latitude is about 111 km, so these fixes lie about 67 m, 44 m and 11 m
		// south of the target, which puts the radius that ends the tool between 11 m and 44 m.
		Phone.fix(lat - 0.0006, lng, 10);
		assertEquals(View.VISIBLE, radarView.getVisibility());
		Phone.fix(lat - 0.0004, lng, 10);
		assertFalse(radar.isFinishing());

		Phone.fix(lat - 0.0001, lng, 10);
		assertTrue(radar.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(radar).getResultCode());
	}
}
