/*
 * Plays a route-specific video held in the assets and moves on when it ends. onCreate builds the
 * file name from videoName and the data controller's route, copyVideo puts the asset in the cache
 * where VideoView can play it, and the completion listener calls videoEnded. Subclasses change
 * only these two hooks, as the landscape screen does to play the message video and simply close.
 */
package com.zalvino.gentundercover.startscreens;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.VideoView;

import com.zalvino.gentundercover.R;
import com.zalvino.gentundercover.base.FullScreenActivityBase;
import com.zalvino.gentundercover.model.GentUndercoverDataController;
import com.zalvino.gentundercover.model.GentUndercoverGlobalConstants;
import com.zalvino.gentundercover.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Plays the chosen route's explanation video from the assets, then opens the profile photo screen.
 */
public class GentUndercoverExplanationVideoActivity extends FullScreenActivityBase {

	protected static final String TAG = GentUndercoverExplanationVideoActivity.class.getSimpleName();

	protected VideoView videoView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.startscreens_gent_undercover_video_activity);
		layout = findViewById(R.id.startscreens_gent_undercover_video_activity_layout);
		videoView = (VideoView) findViewById(R.id.startscreens_gent_undercover_video_activity_video);

		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				videoEnded();
			}
		});

		try {
			// Route 1 plays "jakhals" and any other route plays "hackers"; for route 1 this screen
			// asks for explanation_jakhals.mp4.
			String route = GentUndercoverDataController.getCurrentDataController().getRoute() == 1 ? "jakhals" : "hackers";
			videoView.setVideoPath(copyVideo(videoName() + "_" + route + ".mp4"));
			videoView.start();
		} catch (Exception e) {
			Logger.logError(this, TAG, "Unable to play video", e);
			// Any failure, from the data controller to a missing asset, skips the video as if it
			// had ended.
			videoEnded();
		}
	}

	protected String videoName() {
		return "explanation";
	}

	protected void videoEnded() {
		startActivity(new Intent(this, GentUndercoverCaptureImageActivity.class));
		finish();
	}

	/**
	 * VideoView can't read the assets, so the video is copied to the cache first.
	 */
	protected String copyVideo(String fileName) throws Exception {
		// The copy keeps the asset's name and overwrites an earlier copy; it is read in 1 KB
		// chunks.
		File videoFile = new File(getCacheDir(), fileName);
		InputStream input = getAssets().open(GentUndercoverGlobalConstants.ASSET_FOLDER_VIDEO + "/" + fileName);
		FileOutputStream output = new FileOutputStream(videoFile);
		byte[] buffer = new byte[1024];
		int length;
		while ((length = input.read(buffer)) != -1) {
			output.write(buffer, 0, length);
		}
		output.close();
		input.close();
		return videoFile.getAbsolutePath();
	}
}
