package com.zalvino.gentundercover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;
import android.widget.VideoView;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.zalvino.gentundercover.mainscreens.GentUndercoverMapActivity;
import com.zalvino.gentundercover.mainscreens.GentUndercoverTabBarActivity;
import com.zalvino.gentundercover.mainscreens.GentUndercoverToolIntroActivity;
import com.zalvino.gentundercover.model.GentUndercoverDataController;
import com.zalvino.gentundercover.model.GentUndercoverLocation;
import com.zalvino.gentundercover.startscreens.GentUndercoverBeforeYouBeginActivity;
import com.zalvino.gentundercover.startscreens.GentUndercoverBriefingActivity;
import com.zalvino.gentundercover.startscreens.GentUndercoverCaptureImageActivity;
import com.zalvino.gentundercover.startscreens.GentUndercoverExplanationVideoActivity;
import com.zalvino.gentundercover.startscreens.GentUndercoverChooseGameActivity;
import com.zalvino.gentundercover.startscreens.GentUndercoverChooseGameMapActivity;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Plays the game as a user does: starts it from the launcher, taps views and follows each screen
 * the game opens. Test-side code; it stands in for the phone, not the game.
 */
public class Player {

	/** Starts the game as the launcher does. */
	public static Activity launch() {
		// The phone's storage is mounted: osmdroid reads the map only then.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Every sound and video plays for a second.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertNotNull("no launcher activity", intent);
		return start(intent);
	}

	/** Starts the activity the intent names and brings it to the foreground. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent intent) {
		try {
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
			idle();
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Follows the screen the activity opened last, checking that it is of the given class. */
	public static <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull(from.getClass().getSimpleName() + " opened no screen", next);
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return start(next);
	}

	/** From the launcher through the route choice to the route's map. */
	public static GentUndercoverChooseGameMapActivity chooseRoute(int route) {
		Activity start = launch();
		tap(start, R.id.startscreens_gent_undercover_game_start_activity_button_start);
		Activity beforeYouBegin = follow(start, GentUndercoverBeforeYouBeginActivity.class);
		tap(beforeYouBegin, R.id.startscreens_gent_undercover_before_you_begin_activity_button);
		Activity choose = follow(beforeYouBegin, GentUndercoverChooseGameActivity.class);
		tap(choose, route == 1 ? R.id.startscreens_gent_undercover_choose_game_activity_button_route1
				: R.id.startscreens_gent_undercover_choose_game_activity_button_route2);
		return follow(choose, GentUndercoverChooseGameMapActivity.class);
	}

	/** From the launcher through the route map, video, photo and briefing into the game. */
	public static GentUndercoverTabBarActivity playToGame(int route) {
		Phone.camera(Camera.CameraInfo.CAMERA_FACING_FRONT);
		Activity video = toVideo(route);
		finishVideo(video);
		Activity capture = follow(video, GentUndercoverCaptureImageActivity.class);
		tap(capture, R.id.startscreens_gent_undercover_capture_image_activity_button_take_picture);
		Activity briefing = follow(capture, GentUndercoverBriefingActivity.class);
		tap(briefing, R.id.startscreens_gent_undercover_briefing_activity_button_start);
		return follow(briefing, GentUndercoverTabBarActivity.class);
	}

	/** From the launcher to the route map, a good fix there, and on to the explanation video. */
	public static Activity toVideo(int route) {
		GentUndercoverChooseGameMapActivity map = chooseRoute(route);
		GentUndercoverLocation first = game().getFirstLocation();
		// the player waits some 300 m south of the first location
		Phone.fix(first.getCoordinateLat() - 0.0027, first.getCoordinateLng(), 10);
		Phone.fix(first.getCoordinateLat() - 0.0027, first.getCoordinateLng(), 10);
		tap(map, R.id.startscreens_gent_undercover_choose_game_map_activity_button_next);
		return follow(map, GentUndercoverExplanationVideoActivity.class);
	}


	/** Into the game, through the four tutorial steps. */
	public static GentUndercoverTabBarActivity playing(int route) {
		GentUndercoverTabBarActivity tabBar = playToGame(route);
		finishTutorial(tabBar);
		return tabBar;
	}

	/** Taps through the map's four tutorial steps. */
	public static void finishTutorial(GentUndercoverTabBarActivity tabBar) {
		Activity map = mapTab(tabBar);
		for (int step = 0; step < 4; step++) {
			tap(map, R.id.popup_tutorial_button_ok);
		}
	}

	/** The tab bar's map tab, selected. */
	public static GentUndercoverMapActivity mapTab(GentUndercoverTabBarActivity tabBar) {
		tabBar.getTabHost().setCurrentTab(0);
		idle();
		return (GentUndercoverMapActivity) tabBar.getLocalActivityManager().getCurrentActivity();
	}


	/** The game's tab bar, once arriveAt went through it. */
	public static GentUndercoverTabBarActivity tabBar;

	/** Walks to the route's location with the given index, the ones before it done, and opens its tool intro. */
	public static GentUndercoverToolIntroActivity arriveAt(int route, int index) {
		tabBar = playing(route);
		while (game().getLastVisitedLocationId() + 1 < index) {
			game().setNextLocationVisited();
		}
		GentUndercoverLocation location = game().getNextLocation();
		Phone.fix(location.getCoordinateLat() - 0.0001, location.getCoordinateLng(), 10);
		tapInDialog(R.id.popup_open_tool_next_location_button_yes);
		return follow(tabBar, GentUndercoverToolIntroActivity.class);
	}

	/** The tool of the location, opened from its intro. */
	public static <T extends Activity> T openTool(Activity intro, Class<T> tool) {
		tap(intro, R.id.mainscreens_gent_undercover_tool_intro_activity_button_open_tool);
		return follow(intro, tool);
	}

	/** The video comes to its end. */
	public static void finishVideo(Activity activity) {
		VideoView video = activity.findViewById(R.id.startscreens_gent_undercover_video_activity_video);
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		idle();
	}

	/** Types the answer into a tool and sends it, saying yes in the popup. */
	public static void answer(Activity tool, String text) {
		((TextView) tool.findViewById(R.id.tool_activity_base_answer_field)).setText(text);
		tap(tool, R.id.tool_activity_base_button_answer);
		tapInDialog(R.id.popup_answer_button_yes);
	}

	/** Hands what the finished activity set as its result back to the one that started it. */
	public static void returnResult(Activity finished, Activity caller) {
		assertTrue(finished.isFinishing());
		ShadowActivity shadow = shadowOf(finished);
		shadowOf(caller).receiveResult(finished.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
		idle();
	}

	/** The class of the screen the activity opened last. */
	public static String nextStarted(Activity activity) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	/** The map view the screen added to the container. */
	public static MapView mapIn(Activity activity, int containerId) {
		ViewGroup container = activity.findViewById(containerId);
		for (int i = 0; i < container.getChildCount(); i++) {
			if (container.getChildAt(i) instanceof MapView) {
				return (MapView) container.getChildAt(i);
			}
		}
		throw new AssertionError("no map");
	}

	/** The two colours differ by little, as a photo's JPEG colour does from what was shot. */
	public static void assertColorNear(int expected, int actual) {
		int diff = Math.abs(((expected >> 16) & 0xFF) - ((actual >> 16) & 0xFF)) + Math.abs(((expected >> 8) & 0xFF) - ((actual >> 8) & 0xFF))
				+ Math.abs((expected & 0xFF) - (actual & 0xFF));
		assertTrue("colour " + Integer.toHexString(actual), diff < 40);
	}

	/** Each data controller the test saw, so that their clocks stop with the test. */
	static final java.util.Set<GentUndercoverDataController> games = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());

	/** The game's data controller. */
	public static GentUndercoverDataController game() {
		try {
			GentUndercoverDataController game = GentUndercoverDataController.getCurrentDataController();
			games.add(game);
			return game;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The test ends: the clock thread of each game it played stops, so it writes into no later test's database. */
	public static void stopClocks() {
		if (GentUndercoverDataController.isInitialized()) {
			game();
		}
		for (GentUndercoverDataController game : games) {
			if (game.getCountDownTimer() != null) {
				game.getCountDownTimer().stopCountDownTimer();
			}
		}
		games.clear();
	}

	/** The dialog shown last, with the text of the view it holds under the given id. */
	public static String dialogText(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull("no dialog", dialog);
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	public static void tapInDialog(int id) {
		tap(ShadowDialog.getLatestDialog().findViewById(id));
	}

	/** Taps the screen at a point of the activity's window. */
	public static void touch(Activity activity, float x, float y) {
		// what is tapped was on screen first
		draw(activity);
		View root = activity.getWindow().getDecorView();
		long now = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	public static void tap(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull("no view to tap", view);
		tap(view);
	}

	/** Taps the view, which stands whole on the screen. */
	public static void tap(View view) {
		view.getRootView().requestLayout();
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
		android.graphics.Rect shown = new android.graphics.Rect();
		assertTrue("not on screen", view.isShown() && view.getGlobalVisibleRect(shown)
				&& shown.width() == view.getWidth() && shown.height() == view.getHeight());
		view.performClick();
		idle();
	}

	/** Lets the main thread run until what other threads posted shows the condition, for ten seconds at most. */
	public static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle();
		}
		assertTrue("waited in vain", condition.getAsBoolean());
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Saves what the activity shows as target/screenshots/<name>.png. */
	public static File screenshot(Activity activity, String name) throws Exception {
		File file = new File("target/screenshots/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			draw(activity).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** A screenshot taken once the map's tiles, read on other threads, had time to load. */
	public static Bitmap screenshotWhenDrawn(Activity activity, String name) throws Exception {
		for (int i = 0; i < 20; i++) {
			draw(activity);
			Thread.sleep(100);
			idle();
		}
		screenshot(activity, name);
		return draw(activity);
	}

	public static Bitmap draw(Activity activity) {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** Where a point of the map stands in the activity's window. */
	public static Point onScreen(MapView map, GeoPoint point) {
		// The map's scroll position is the map pixel at the middle of the view.
		Point pixels = map.getProjection().toMapPixels(point, null);
		int[] origin = new int[2];
		map.getLocationInWindow(origin);
		return new Point(pixels.x - map.getScrollX() + map.getWidth() / 2 + origin[0],
				pixels.y - map.getScrollY() + map.getHeight() / 2 + origin[1]);
	}
}
