package com.zalvino.gentundercover.startscreens;

/**
 * Plays the route's video message in landscape and returns to the briefing when it ends.
 */
public class GentUndercoverLandscapeVideoActivity extends GentUndercoverExplanationVideoActivity {

	@Override
	protected String videoName() {
		return "message";
	}

	@Override
	protected void videoEnded() {
		finish();
	}
}
