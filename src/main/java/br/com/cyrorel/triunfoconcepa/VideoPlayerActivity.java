/*
 * Plays the video at the "videoURL" intent extra in a VideoView with standard media controls,
 * locked to sensor landscape from onStart. A progress bar stays up until the player is prepared,
 * and the activity finishes when playback completes. Errors are always logged, and all but two
 * code pairs are also reported with a toast.
 */
package br.com.cyrorel.triunfoconcepa;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.VideoView;

public class VideoPlayerActivity extends Activity {

	private static final String	VideoPlayerLogTag	= "VideoPlayer";

	private ProgressBar			pbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_player);

		String videoUrl = getIntent().getExtras().getString("videoURL");

		// Without a URL it shows a toast and finishes before any view is set up; the return keeps
		// the rest of onCreate from running.
		if (videoUrl == null) {
			Toast.makeText(this, R.string.isul_string_video_erro, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		pbar = (ProgressBar) findViewById(R.id.act_video_progress);
		VideoView videoView = (VideoView) findViewById(R.id.act_video_video_view);
		MediaController mediaController = new MediaController(this);
		mediaController.setAnchorView(videoView);
		videoView.setMediaController(mediaController);
		videoView.setVideoURI(Uri.parse(videoUrl));
		videoView.start();

		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(final MediaPlayer mp, final int what, final int extra) {
				// these error codes are only logged, without notifying the user
				if (!((what == MediaPlayer.MEDIA_ERROR_UNKNOWN && extra == MediaPlayer.MEDIA_ERROR_SYSTEM)
						|| (what == -38 && extra == 0)))
					Toast.makeText(VideoPlayerActivity.this, R.string.isul_string_video_erro,
							Toast.LENGTH_SHORT).show();
				Log.e(VideoPlayerLogTag, "What: " + what + " Extra: " + extra);
				// Returning true marks the error as handled, so MediaPlayer does not go on to call
				// the completion listener and the activity stays open.
				return true;
			}
		});

		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(final MediaPlayer mp) {
				finish();
			}
		});

		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(final MediaPlayer mp) {
				pbar.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		// Applied on each start, so returning to the activity restores the landscape lock.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	}

}
