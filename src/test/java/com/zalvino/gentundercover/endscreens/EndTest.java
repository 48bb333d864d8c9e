/*
 * Robolectric tests of the end of the game. codeScreen sets the clue values and marks every
 * location visited until the code screen opens, and resetOrJoin enters the right code for a route
 * and passes the correct-answer screen to that route's reset-or-join choice. From there the tests
 * cover the reset and join screens with their composite images, posting the photo online, offline
 * and without a photo, wrong codes with their tips, the time-up screen, and the thanks screen that
 * ends the game on the map and offers a restart.
 */
package com.zalvino.gentundercover.endscreens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvino.gentundercover.Player;
import com.zalvino.gentundercover.R;
import com.zalvino.gentundercover.host.PhoneCamera;
import com.zalvino.gentundercover.mainscreens.GentUndercoverMapActivity;
import com.zalvino.gentundercover.mainscreens.GentUndercoverTabBarActivity;
import com.zalvino.gentundercover.model.GentUndercoverClue;
import com.zalvino.gentundercover.model.GentUndercoverDataController;
import com.zalvino.gentundercover.startscreens.GentUndercoverGameStartActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EndTest {

	@After
	public void stopTheClock() {
		Player.stopClocks();
	}

	/** Every location done with the given answers as clues; the code screen opens. */
	static Activity codeScreen(int route, String... answers) {
		GentUndercoverTabBarActivity tabBar = Player.playing(route);
		GentUndercoverDataController game = Player.game();
		for (GentUndercoverClue clue : game.getClues()) {
			clue.setValue(answers[clue.getClueId()]);
		}
		// Stops once the last visited id is one below the total: with 5 locations it calls
		// setNextLocationVisited until the id is 4, and visiting the last one is what opens the
		// code screen followed below.
		while (game.getLastVisitedLocationId() + 1 < game.getTotalNumberOfLocations()) {
			game.setNextLocationVisited();
		}
		return Player.follow(tabBar, GentUndercoverEnterCodeActivity.class);
	}

	static void enterCode(Activity codeScreen, String code) {
		((TextView) codeScreen.findViewById(R.id.tool_activity_base_answer_field)).setText(code);
		Player.tap(codeScreen, R.id.tool_activity_base_button_answer);
	}

	/**
	 * Route 1 gets digits whose code, 37859, is the answers in clue order. Route 2 gets words
	 * whose first letters, taken in the slot order GameTest checks (ids 0, 1, 3, 4, 2), spell
	 * KUNST; it is entered as "kun st", so lower case and a space must still count as correct.
	 */
	static Activity resetOrJoin(int route) {
		Activity code = route == 1 ? codeScreen(1, "3", "7", "8", "5", "9")
				: codeScreen(2, "KRAANLEI", "UITLEG", "TUNNEL", "NAGEL", "SCHILDERIJ");
		enterCode(code, route == 1 ? "37859" : "kun st");
		Activity correct = Player.follow(code, GentUndercoverCorrectAnswerActivity.class);
		// The correct-answer screen shows the content of the route's own side, jakhals for route 1
		// and hackers for route 2, before its button leads on.
		assertEquals(View.VISIBLE, correct.findViewById(route == 1 ? R.id.endscreens_gent_undercover_correct_answer_activity_content_jakhals
				: R.id.endscreens_gent_undercover_correct_answer_activity_content_hackers).getVisibility());
		Player.tap(correct, R.id.endscreens_gent_undercover_correct_answer_activity_button);
		Class<? extends Activity> next = route == 1 ? GentUndercoverResetOrJoinJakhalsActivity.class : GentUndercoverResetOrJoinHackersActivity.class;
		return Player.follow(correct, next);
	}

	/**
	 * The cast assumes the ImageView holds a BitmapDrawable; any other drawable makes the helper
	 * throw ClassCastException.
	 */
	static Bitmap shown(Activity activity, int imageId) {
		return ((BitmapDrawable) ((ImageView) activity.findViewById(imageId)).getDrawable()).getBitmap();
	}

	@Test
	public void theJakhalsCodeOpensTheSafeAndTheResetShowsThePhoto() throws Exception {
		Activity choice = resetOrJoin(1);
		Player.tap(choice, R.id.endscreens_gent_undercover_reset_or_join_jakhals_activity_button_reset);
		Activity reset = Player.follow(choice, GentUndercoverResetActivity.class);
		Bitmap composite = shown(reset, R.id.endscreens_gent_undercover_reset_activity_image);
		// PHOTO_COLOR is compared with a tolerance because PhoneCamera.takePicture passes the
		// photo through JPEG compression at quality 95, which shifts colours slightly; the other
		// pixel is compared exactly.
		Player.assertColorNear(PhoneCamera.PHOTO_COLOR, composite.getPixel(687, 465));
		assertEquals(0xFF1F618D, composite.getPixel(100, 100));
		Player.screenshot(reset, "reset");

		// the photo is posted with its caption
		Player.tap(reset, R.id.endscreens_gent_undercover_post_or_skip_base_button_facebook);
		// The result dialog does not appear at once, so the test polls until the latest dialog has
		// the title view and that title reads Succes; checking earlier could find no dialog or an
		// older one.
		Player.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.popup_wrong_code_title) != null
				&& "Succes".equals(Player.dialogText(R.id.popup_wrong_code_title)));
		assertEquals("Succes", Player.dialogText(R.id.popup_wrong_code_title));
		// Posting leaves the caption in facebook/photo.txt and the picture in facebook/photo.jpg
		// under the activity's files directory; the caption is decoded as UTF-8 and only has to
		// contain the phrase, and the picture only has to be non-empty.
		assertTrue(new String(Files.readAllBytes(new File(reset.getFilesDir(), "facebook/photo.txt").toPath()), "UTF-8").contains("echte held"));
		assertTrue(new File(reset.getFilesDir(), "facebook/photo.jpg").length() > 0);
		Player.tapInDialog(R.id.popup_wrong_code_button_ok);
		Player.follow(reset, GentUndercoverThanksForPlayingActivity.class);
	}

	@Test
	public void theHackersCodeLetsThePlayerJoinThem() {
		Activity choice = resetOrJoin(2);
		Player.tap(choice, R.id.endscreens_gent_undercover_reset_or_join_hackers_activity_button_join);
		Activity join = Player.follow(choice, GentUndercoverJoinActivity.class);
		Bitmap composite = shown(join, R.id.endscreens_gent_undercover_join_activity_image);
		Player.assertColorNear(PhoneCamera.PHOTO_COLOR, composite.getPixel(26 + 160, 311 + 160));
		assertEquals(0xFF4A235A, composite.getPixel(5, 5));
		Player.tap(join, R.id.endscreens_gent_undercover_post_or_skip_base_button_skip);
		Player.follow(join, GentUndercoverThanksForPlayingActivity.class);
	}

	@Test
	public void offlineTheResetCannotPost() {
		Activity choice = resetOrJoin(2);
		Player.tap(choice, R.id.endscreens_gent_undercover_reset_or_join_hackers_activity_button_reset);
		Activity reset = Player.follow(choice, GentUndercoverResetActivity.class);
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network set before the tap, the reset screen answers the post button with
		// an Offline dialog instead of posting.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		Player.tap(reset, R.id.endscreens_gent_undercover_post_or_skip_base_button_facebook);
		assertEquals("Offline", Player.dialogText(R.id.popup_wrong_code_title));
	}

	@Test
	public void withoutAPhotoTheResetOnlyCannotPost() {
		Activity choice = resetOrJoin(1);
		// The picture is cleared after the correct-answer screen but before the reset screen
		// opens, and that screen is expected to disable its post button and show an Error dialog
		// straight away.
		Player.game().clearProfilePicture();
		new File(RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath() + "profilePicture.png").delete();
		Player.tap(choice, R.id.endscreens_gent_undercover_reset_or_join_jakhals_activity_button_reset);
		Activity reset = Player.follow(choice, GentUndercoverResetActivity.class);
		assertFalse(reset.findViewById(R.id.endscreens_gent_undercover_post_or_skip_base_button_facebook).isEnabled());
		assertEquals("Error", Player.dialogText(R.id.popup_wrong_code_title));
	}

	@Test
	public void aWrongCodeTellsTheTriesLeftAndTipsTheWrongClues() {
		// OEPS is the only wrong answer, so the letters in slot order give KONST, which is what
		// the player enters and what the code screen must reject.
		Activity code = codeScreen(2, "KRAANLEI", "OEPS", "TUNNEL", "NAGEL", "SCHILDERIJ");
		enterCode(code, "KONST");
		// Three tries in all: the first wrong code leaves 2, the second leaves 1, and the third
		// opens the incorrect-answer screen.
		assertEquals("JE HEBT NOG 2 POGINGEN. JE KAN NU BIJ DE FOUTE SPOREN NOG EEN EXTRA TIP OPVRAGEN.", Player.dialogText(R.id.popup_wrong_code_content));
		Player.tapInDialog(R.id.popup_wrong_code_button_ok);

		// Slot 1 holds a right clue and keeps its display container; slot 2 holds clue id 1, the
		// wrong OEPS, and switches to its edit container, whose help button gives the extra tip.
		View right = code.findViewById(R.id.endscreens_gent_undercover_enter_code_clue_1_layout);
		View wrong = code.findViewById(R.id.endscreens_gent_undercover_enter_code_clue_2_layout);
		assertEquals(View.VISIBLE, right.findViewById(R.id.endscreens_gent_undercover_enter_code_clue_element_display_container).getVisibility());
		assertEquals(View.VISIBLE, wrong.findViewById(R.id.endscreens_gent_undercover_enter_code_clue_element_edit_container).getVisibility());
		assertEquals(View.GONE, wrong.findViewById(R.id.endscreens_gent_undercover_enter_code_clue_element_display_container).getVisibility());
		Player.tap(wrong.findViewById(R.id.endscreens_gent_undercover_enter_code_clue_element_help_button));
		// The tip dialog only appears after the tap's posted work has run, hence the idle before
		// reading it; the tip names the right word for that slot.
		Player.idle();
		assertEquals("De letters vormen UITLEG.", Player.dialogText(R.id.popup_wrong_code_content));
		Player.tapInDialog(R.id.popup_wrong_code_button_ok);

		enterCode(code, "KUNSS");
		assertEquals("JE HEBT NOG 1 POGING. JE KAN NU BIJ DE FOUTE SPOREN NOG EEN EXTRA TIP OPVRAGEN.", Player.dialogText(R.id.popup_wrong_code_content));
		Player.tapInDialog(R.id.popup_wrong_code_button_ok);
		enterCode(code, "KUNTS");
		Activity incorrect = Player.follow(code, GentUndercoverIncorrectAnswerActivity.class);
		Player.tap(incorrect, R.id.endscreens_gent_undercover_incorrect_answer_activity_button);
		Player.follow(incorrect, GentUndercoverThanksForPlayingActivity.class);
	}

	@Test
	public void timeUpLeadsToTheThanks() {
		Player.playing(1);
		// The screen is opened directly by Intent rather than by the clock, with route 1 playing,
		// so it must show the jakhals content.
		Activity timeUp = Player.start(new android.content.Intent(RuntimeEnvironment.getApplication(), GentUndercoverTimeUpActivity.class));
		assertEquals(View.VISIBLE, timeUp.findViewById(R.id.endscreens_gent_undercover_time_up_activity_content_jakhals).getVisibility());
		Player.tap(timeUp, R.id.endscreens_gent_undercover_time_up_activity_button);
		Player.follow(timeUp, GentUndercoverThanksForPlayingActivity.class);
	}

	@Test
	public void theThanksLeadToTheEndedMapWhichRestartsAndAsksForARating() throws Exception {
		Player.playing(1);
		GentUndercoverMapActivity map = null;
		// The thanks screen is launched three times from a fresh Intent, and only after the third
		// launch must an AlertDialog be showing on the map.
		for (int launch = 1; launch <= 3; launch++) {
			Activity thanks = Player.start(new android.content.Intent(RuntimeEnvironment.getApplication(), GentUndercoverThanksForPlayingActivity.class));
			// The button is absent from the layout at first and only appears later, so the test
			// checks that it is missing and then polls for it before tapping.
			assertEquals(null, thanks.findViewById(R.id.endscreens_gent_undercover_thanks_for_playing_activity_button));
			Player.waitFor(() -> thanks.findViewById(R.id.endscreens_gent_undercover_thanks_for_playing_activity_button) != null);
			Player.tap(thanks, R.id.endscreens_gent_undercover_thanks_for_playing_activity_button);
			map = Player.follow(thanks, GentUndercoverMapActivity.class);
			assertEquals(launch == 3, ShadowAlertDialog.getLatestAlertDialog() != null);
		}
		// Once the game has ended, the map hides its progress and shows the restart button, which
		// leads to the start screen.
		assertTrue(Player.game().getSettings().isGameEnded());
		assertEquals(View.GONE, map.findViewById(R.id.mainscreens_gent_undercover_map_activity_progress_container).getVisibility());
		assertEquals(View.VISIBLE, map.findViewById(R.id.mainscreens_gent_undercover_map_activity_button_restart_container).getVisibility());
		Player.tap(map, R.id.mainscreens_gent_undercover_map_activity_button_restart);
		Player.follow(map, GentUndercoverGameStartActivity.class);
	}
}
