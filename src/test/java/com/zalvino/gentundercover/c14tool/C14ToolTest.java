/*
 * Robolectric test of the C14 scanning tool at the location Player.arriveAt(1, 4) reaches, with
 * Phone providing sensors, a back camera, positions and a heading. The test first creates the
 * preview surface, then moves the position and the heading to check when the scan button shows,
 * takes the picture, answers on the found screen and checks which clue holds the answer and that
 * nothing else opens afterwards.
 */
package com.zalvino.gentundercover.c14tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvino.gentundercover.Phone;
import com.zalvino.gentundercover.Player;
import com.zalvino.gentundercover.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
public class C14ToolTest {

	@After
	public void stopTheClock() {
		Player.stopClocks();
	}

	/** The phone's display makes the preview's surface. */
	static void showPreview(Activity scanner) {
		ViewGroup preview = (ViewGroup) ((ViewGroup) scanner.findViewById(R.id.c14tool_c14_tool_camera_frame)).getChildAt(0);
		for (int i = 0; i < preview.getChildCount(); i++) {
			if (preview.getChildAt(i) instanceof SurfaceView) {
				ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) preview.getChildAt(i)).getFakeSurfaceHolder();
				for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
					callback.surfaceCreated(holder);
				}
			}
		}
	}

	@Test
	public void theScanWorksOnlyNearTheTargetAndFacingIt() throws Exception {
		Phone.sensors();
		Phone.camera(Camera.CameraInfo.CAMERA_FACING_BACK);
		Activity scanner = Player.openTool(Player.arriveAt(1, 4), C14ToolActivity.class);
		showPreview(scanner);
		// The target is read from the tool's own data, so every position below is an offset from
		// it: at about 111 km per degree of latitude, 0.00015 degrees is about 16 m and 0.00054
		// degrees about 60 m, all with an accuracy of 5 m.
		float lat = (Float) Player.game().getNextLocation().getNextTool().getToolData().get("locationlat");
		float lng = (Float) Player.game().getNextLocation().getNextTool().getToolData().get("locationlng");
		View scan = scanner.findViewById(R.id.c14tool_c14_tool_camera_button);
		// the first good fix ends the search
		Phone.fix(lat - 0.00015, lng, 5);
		assertEquals(View.VISIBLE, scanner.findViewById(R.id.c14tool_c14_tool_meters_container).getVisibility());

		// 60 m south of the target, facing 350: the target, due north, is a turn of 10 degrees to the right
		Phone.fix(lat - 0.00054, lng, 5);
		Phone.face(350);
		// At 60 m the heading is right but the distance is not, so the button stays hidden until
		// the next position, 16 m away, shows it.
		assertEquals(View.INVISIBLE, scan.getVisibility());
		// 16 m south, still facing it
		Phone.fix(lat - 0.00015, lng, 5);
		assertEquals(View.VISIBLE, scan.getVisibility());
		// facing east, away from it
		Phone.face(90);
		// Facing 90 with the target at 0 means a turn of 90 degrees to the left, so the heading
		// alone hides the button again while the distance is unchanged.
		assertEquals(View.INVISIBLE, scan.getVisibility());
		Phone.face(350);
		assertEquals(View.VISIBLE, scan.getVisibility());

		Player.tap(scanner, R.id.c14tool_c14_tool_camera_button);
		assertEquals(View.VISIBLE, scanner.findViewById(R.id.c14tool_c14_tool_activity_picture_taken_container).getVisibility());
		ImageView picture = scanner.findViewById(R.id.c14tool_c14_tool_activity_picture_taken_image_view);
		assertNotNull(((BitmapDrawable) picture.getDrawable()).getBitmap());
		assertEquals("Gevonden! Op de kluissleutel staat het cijfer 5.",
				((TextView) scanner.findViewById(R.id.c14tool_c14_tool_activity_explanation)).getText().toString());

		Player.tap(scanner, R.id.c14tool_c14_tool_next_page_button);
		Activity found = Player.follow(scanner, C14ToolFoundActivity.class);
		Player.answer(found, "vijf");
		Player.returnResult(found, scanner);
		assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
		// The C14 answer is stored as the clue at index 3 of the clue list, as the digit rather
		// than the word typed on the found screen.
		assertEquals("5", Player.game().getClues().get(3).getValue());
		// VERDER came before the scan's own timer, which then opens nothing more
		Thread.sleep(5500);
		Player.idle();
		assertNull(Player.nextStarted(scanner));
	}
}
