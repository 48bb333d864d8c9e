/*
 * Covers the screens between choosing a route and playing: the route map, which enables start only
 * after an accurate GPS fix, and the settings prompt when GPS is off. It also covers the tip when
 * the fix timer ends, point-of-interest tooltips, the explanation video, the front-camera profile
 * photo, and the briefing with its message video. Activities are driven through the Player and
 * Phone helpers under Robolectric with native graphics, so drawn pixels can be read from
 * screenshots. The After method stops the game clocks.
 */
package com.zalvino.gentundercover.startscreens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.Camera;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.zalvino.gentundercover.Phone;
import com.zalvino.gentundercover.Player;
import com.zalvino.gentundercover.R;
import com.zalvino.gentundercover.host.PhoneCamera;
import com.zalvino.gentundercover.mainscreens.GentUndercoverTabBarActivity;
import com.zalvino.gentundercover.model.GentUndercoverDataController;
import com.zalvino.gentundercover.model.GentUndercoverLocation;
import com.zalvino.gentundercover.model.GentUndercoverPoi;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BeforeTheGameTest {

	@After
	public void stopTheClock() {
		Player.stopClocks();
	}

	/**
	 * Id of the view holding the map, passed to Player.mapIn to reach the osmdroid MapView in the
	 * map tests.
	 */
	static final int MAP = R.id.startscreens_gent_undercover_choose_game_map_activity_map_container;

	@Test
	public void theRouteMapWaitsForAFixBetterThan100m() throws Exception {
		Phone.gps(true);
		GentUndercoverChooseGameMapActivity map = Player.chooseRoute(1);
		View start = map.findViewById(R.id.startscreens_gent_undercover_choose_game_map_activity_button_start);
		View ready = map.findViewById(R.id.startscreens_gent_undercover_choose_game_map_activity_button_start_ready);
		GentUndercoverLocation first = Player.game().getFirstLocation();

		// Two fixes with 150 m accuracy at the first location leave start disabled and the ready
		// view gone, while one 20 m fix enables both, so the accuracy limit the screen applies
		// lies between these two values.
		Phone.fix(first.getCoordinateLat(), first.getCoordinateLng(), 150);
		Phone.fix(first.getCoordinateLat(), first.getCoordinateLng(), 150);
		assertFalse(start.isEnabled());
		assertEquals(View.GONE, ready.getVisibility());

		Phone.fix(first.getCoordinateLat(), first.getCoordinateLng(), 20);
		assertTrue(start.isEnabled());
		assertEquals(View.VISIBLE, ready.getVisibility());

		Bitmap shot = Player.screenshotWhenDrawn(map, "route_map");
		org.osmdroid.views.MapView mapView = Player.mapIn(map, MAP);
		// Projects the first location to screen pixels of the drawn map; both pixel checks are
		// counted from this point. Exact ARGB values are required, so any change to marker art,
		// tile style or zoom breaks them.
		Point centre = Player.onScreen(mapView, new GeoPoint(first.getCoordinateLat(), first.getCoordinateLng()));
		// the start marker stands above its point, the tiles around it
		assertEquals(0xFF27AE60, shot.getPixel(centre.x, centre.y - 40));
		assertEquals(0xFFE8E0CC, shot.getPixel(centre.x + 100, centre.y + 60));
	}

	@Test
	public void withGpsOffTheLocationSettingsAreOffered() {
		Phone.gps(false);
		GentUndercoverChooseGameMapActivity map = Player.chooseRoute(2);
		assertEquals("GPS Uitgeschakeld", Player.dialogText(R.id.popup_yes_no_title));
		Player.tapInDialog(R.id.popup_yes_no_button_yes);
		// Tapping yes must start an activity whose intent action is the system location-settings
		// action.
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(map).getNextStartedActivity().getAction());
	}

	@Test
	public void twoMinutesWithoutAGoodFixShowTheTip() {
		GentUndercoverChooseGameMapActivity map = Player.chooseRoute(1);
		// The timer end is called directly instead of letting two minutes pass, and the dialog is
		// read only after Player.idle.
		map.onTimerFinished();
		Player.idle();
		assertEquals("GEEN ACCURATE POSITIE", Player.dialogText(R.id.popup_wrong_code_title));
		// contains is case-sensitive, so the tip must name gravensteen in lower case.
		assertTrue(Player.dialogText(R.id.popup_wrong_code_content).contains("gravensteen"));
	}

	@Test
	public void aTappedPointOfInterestShowsItsTooltip() throws Exception {
		GentUndercoverChooseGameMapActivity map = Player.chooseRoute(1);
		GentUndercoverPoi poi = Player.game().getPois().get(0);
		org.osmdroid.views.MapView mapView = Player.mapIn(map, MAP);
		Point point = Player.onScreen(mapView, new GeoPoint(poi.getCoordinateLat(), poi.getCoordinateLng()));
		// The touch falls 10 px above the projected point of the first poi, and the dialog must
		// then show that poi's own name and description.
		Player.touch(map, point.x, point.y - 10);
		assertEquals(poi.getPoiName(), Player.dialogText(R.id.popup_poi_tooltip_title));
		assertEquals(poi.getPoiDescription(), Player.dialogText(R.id.popup_poi_tooltip_text));
	}

	@Test
	public void theExplanationVideoLeadsToTheProfilePhoto() {
		Activity video = Player.toVideo(1);
		// Route 1 must play a path ending in explanation_jakhals.mp4; when it ends, the screen
		// finishes and the capture-image screen is the next one started.
		assertTrue(shadowOf((VideoView) video.findViewById(R.id.startscreens_gent_undercover_video_activity_video)).getVideoPath().endsWith("explanation_jakhals.mp4"));
		Player.finishVideo(video);
		assertTrue(video.isFinishing());
		Player.follow(video, GentUndercoverCaptureImageActivity.class);
	}

	@Test
	public void theProfilePhotoIsWhatTheFrontCameraTook() {
		// The front-facing camera is set before any screen opens, so the capture screen later
		// takes its photo from it.
		Phone.camera(Camera.CameraInfo.CAMERA_FACING_FRONT);
		Activity video = Player.toVideo(2);
		Player.finishVideo(video);
		Activity capture = Player.follow(video, GentUndercoverCaptureImageActivity.class);
		Player.tap(capture, R.id.startscreens_gent_undercover_capture_image_activity_button_take_picture);
		Player.follow(capture, GentUndercoverBriefingActivity.class);

		Bitmap photo = Player.game().getProfilePicture();
		// The saved picture must be 320 px wide, with PHOTO_COLOR at its centre pixel (160, 160).
		assertEquals(320, photo.getWidth());
		Player.assertColorNear(PhoneCamera.PHOTO_COLOR, photo.getPixel(160, 160));
		// a new controller reads it back from its file
		GentUndercoverDataController.initDataController(1, false);
		// This route 2 controller is built after a route 1 one, and its picture must still show
		// the colour taken during the route 2 flow.
		photo = GentUndercoverDataController.initDataController(2, false).getProfilePicture();
		Player.assertColorNear(PhoneCamera.PHOTO_COLOR, photo.getPixel(160, 160));
	}

	@Test
	public void theBriefingPlaysTheMessageAndStartsTheGame() {
		Player.chooseRoute(1);
		Activity briefing = Player.start(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), GentUndercoverBriefingActivity.class));
		// The route 1 briefing text must mention Calfvel.
		assertTrue(((TextView) briefing.findViewById(R.id.startscreens_gent_undercover_briefing_activity_text_briefing)).getText().toString().contains("Calfvel"));
		Player.tap(briefing, R.id.startscreens_gent_undercover_briefing_activity_button_playvideo);
		Activity message = Player.follow(briefing, GentUndercoverLandscapeVideoActivity.class);
		assertTrue(shadowOf((VideoView) message.findViewById(R.id.startscreens_gent_undercover_video_activity_video)).getVideoPath().endsWith("message_jakhals.mp4"));
		Player.finishVideo(message);
		assertTrue(message.isFinishing());
		// When the message video ends its screen finishes and starts nothing, so control falls
		// back to the briefing; only the start button leads on, to the tab bar.
		assertEquals(null, shadowOf(message).getNextStartedActivity());
		Player.tap(briefing, R.id.startscreens_gent_undercover_briefing_activity_button_start);
		assertEquals(GentUndercoverTabBarActivity.class.getName(), shadowOf(briefing).getNextStartedActivity().getComponent().getClassName());
	}
}
