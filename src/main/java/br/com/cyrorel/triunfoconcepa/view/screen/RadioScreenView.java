/*
 * Plays or pauses one fixed radio stream through the shared AudioService and mirrors the playback
 * status in the play button icon. It also ties a 0–100 seek bar to the music stream volume. A
 * listener registered in the constructor sets the status, and clicks choose play or pause from
 * that status while sending an analytics event. Each time the screen becomes visible, the seek bar
 * is resynced from the current system volume.
 */
package br.com.cyrorel.triunfoconcepa.view.screen;

import android.content.Context;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import br.com.cyrorel.lib.util.ISulAnalyticsTracker;
import br.com.cyrorel.triunfoconcepa.MainActivity;
import br.com.cyrorel.triunfoconcepa.R;
import br.com.cyrorel.triunfoconcepa.services.AudioService;
import br.com.cyrorel.triunfoconcepa.services.AudioService.AudioListener;
import br.com.cyrorel.triunfoconcepa.services.AudioService.AudioStatus;

import com.google.android.gms.analytics.HitBuilders;

public class RadioScreenView extends ScreenScreenView {
	private static final String RADIO_URL = "https://www.rodovia-app.example//radiovia.ashx";

	/**
	 * The status stays null until the first listener event. A null status is not PAUSE, so a click
	 * before any event goes to the pause branch.
	 */
	private AudioService.AudioStatus status;

	private AudioManager audio;

	private ImageView btn_radio_play;

	private SeekBar volume;

	public RadioScreenView(final Context context) {
		super(context, R.layout.view_screen_radiovia);

		audio = (AudioManager) MainActivity.getInstance().getSystemService(
				Context.AUDIO_SERVICE);
		btn_radio_play = (ImageView) findViewById(R.id.v_s_radiovia_play);

		volume = (SeekBar) findViewById(R.id.v_s_radiovia_seeker);
		AudioService.getInstance().addOnAudioStatusChangeListener(
				new AudioListener() {

					@Override
					public void onAudioStatusChange(AudioStatus e, String hash) {
						// only react to playback of this screen's stream
						if (e == AudioStatus.PLAY) {

							// The stream is identified by the hex form of RADIO_URL's hash code,
							// compared ignoring case. A PAUSE from any stream is applied without
							// this check.
							if (hash.equalsIgnoreCase(Integer.toHexString(RADIO_URL
									.hashCode()))) {
								changeStatusTo(e);
							}

						} else if (e == AudioStatus.PAUSE) {
							changeStatusTo(e);
						}
					}
				});

		// This runs before the seek-bar listener is attached, so setting 100 here does not change
		// the system volume.
		volume.setProgress(100);
		btn_radio_play.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				togglePlay();

			}
		});

		volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				volume.getThumb().clearColorFilter();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// The thumb is tinted while dragging, and onStopTrackingTouch clears the tint.
				volume.getThumb().setColorFilter(
						ContextCompat.getColor(context, R.color.azul_escuro),
						PorterDuff.Mode.SRC_IN);
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

				// The result is truncated toward zero. With a maximum of 15, progress 47 gives 15
				// × 0.47 = 7.05, so volume 7. fromUser is ignored, so programmatic setProgress
				// calls also write the volume.
				int val = (int) (audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * (progress / 100F));
				audio.setStreamVolume(AudioManager.STREAM_MUSIC, val, 0);
			}
		});

		setListener(new VisibleListener() {
			@Override
			public boolean nowVisible() {

				checkVolume();
				return true;
			}
		});

	}

	public void checkVolume() {
		// Inverse of the seek-bar mapping, rounded up so that the truncating mapping gives back the
		// same volume: volume 7 of 15 gives 47, which maps back to 7.
		int val = (int) Math.ceil((float) audio
				.getStreamVolume(AudioManager.STREAM_MUSIC)
				/ audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 100F);
		// Because setProgress fires onProgressChanged, this write-back reaches the system volume
		// as well; the rounded-up value keeps it at the same level.
		volume.setProgress(val);

	}

	/**
	 * PAUSE shows the play icon and any other status shows the pause icon. The stored status
	 * drives the next togglePlay.
	 */
	protected void changeStatusTo(AudioStatus e) {
		if (e == AudioStatus.PAUSE) {

			btn_radio_play.setImageDrawable(getResources().getDrawable(
					R.drawable.img_play));
		} else {
			btn_radio_play.setImageDrawable(getResources().getDrawable(
					R.drawable.img_pause));
		}
		status = e;
	}

	/**
	 * The icon is not changed here; it follows only when AudioService reports a status through the
	 * listener.
	 */
	private void togglePlay() {
		if (status == AudioStatus.PAUSE) {

			ISulAnalyticsTracker.sendEvent(MainActivity.getInstance(),
					new HitBuilders.EventBuilder().setCategory("Radiovia")
							.setAction("Play").setValue(0));

			AudioService.getInstance().play(RADIO_URL);
		} else {
			ISulAnalyticsTracker.sendEvent(MainActivity.getInstance(),
					new HitBuilders.EventBuilder().setCategory("Radiovia")
							.setAction("Stop").setValue(0));
			AudioService.getInstance().pause();

		}

	}

	@Override
	public int getBackgroundImage() {
		return R.drawable.ico_radio;
	}

	@Override
	public String getName() {
		return "Radiovia";
	}
}
