/*
 * Plays one audio stream at a time through a shared MediaPlayer. play hops to the UI thread, and
 * internalPlay either resumes the prepared source or builds a fresh player and prepares it
 * asynchronously. Playback then starts in onPrepared. Every status change goes through fireEvent,
 * which records the status and tells listeners, with the hex hash of the URL when playing. A
 * call-state listener pauses on a ringing or active call and resumes on idle if the last status
 * was PLAY. kill unregisters that listener and releases the player.
 */
package br.com.cyrorel.triunfoconcepa.services;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import br.com.cyrorel.triunfoconcepa.MainActivity;

import java.util.concurrent.CopyOnWriteArrayList;

public class AudioService {
	
	public interface AudioListener {
		void onAudioStatusChange(AudioStatus status, String hash);
	}
	
	public enum AudioStatus {
		PLAY,
		PAUSE
	}
	
	private static AudioService instance;
	// Esse player gerencia o player de audio
	private MediaPlayer player;
	// Nessa varável esta gravado o nome do arquivo que esta tocando atualmente
	private String current = null;
	// Lista de Ouvintes
	private final CopyOnWriteArrayList<AudioListener> listeners = new CopyOnWriteArrayList<AudioService.AudioListener>();
    private AudioStatus status;
	
	/**
	 * Field initializers run before this body, so phoneStateListener already exists when it is
	 * registered. If the lookup fails the error is only printed and the service plays without call
	 * handling.
	 */
	public AudioService() {
		player = new MediaPlayer();
        try {
            TelephonyManager mgr = (TelephonyManager) MainActivity.getInstance().getSystemService(MainActivity.TELEPHONY_SERVICE);
            if(mgr != null)
                mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	public static AudioService getInstance() {
		if(instance == null)
			instance = new AudioService();
		return instance;
	}
	
	/**
	 * MediaPlayer setup and the Toast in playerError are done on the UI thread of MainActivity, so
	 * the activity instance must exist.
	 */
	public void play(final String url) {
		MainActivity.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				internalPlay(url);
			}
		});
	}
	
	/**
	 * Set to true only by onPrepared, and cleared for each new player and on every player error;
	 * playerStart does nothing while it is false.
	 */
	private boolean isPrepared = false;
	
	private void internalPlay(final String url) {
		try {
			// Switching source fires PAUSE through pause() and stops the old player before it is
			// released below.
			if(!url.equalsIgnoreCase(current)) {
				pause();
				player.stop();
			}
			// A new player replaces the old, released one for a new source or after a failed
			// prepare. The same prepared source only resumes.
			if(current == null || !url.equalsIgnoreCase(current) || !isPrepared) {
				player.release();
				player = new MediaPlayer();
				isPrepared = false;
				player.setOnCompletionListener(new OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
                        fireEvent(AudioStatus.PAUSE, null);
					}
				});
				player.setOnPreparedListener(new OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mediaPlayer) {
						isPrepared = true;
						playerStart(url);
					}
				});
				player.setOnErrorListener(new OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
						isPrepared = false;
						playerError();
						return true;
					}
				});
				player.setDataSource(url);
				// Preparation is asynchronous. onPrepared sets isPrepared and starts playback.
				player.prepareAsync();
			}
			// For a fresh player isPrepared is still false, so this start is a no-op and
			// onPrepared starts playback. Trace: play(A) first builds and prepares; a later
			// play(A) after a pause finds A prepared and resumes here at once.
			current = url;
			playerStart(url);
		} catch (Exception e) {
			// Any failure in setup, including a bad data source, shows the unavailable message;
			// isPrepared is left as it was.
			player.stop();
			playerError();
			e.printStackTrace();
		}
	}
	
	private void playerStart(final String url) {
		if(isPrepared) {
			player.start();
			// The hash lets listeners match the PLAY event to the URL they asked for; the same URL
			// in any letter case gives a different hash.
			fireEvent(AudioStatus.PLAY, Integer.toHexString(url.hashCode()));
		}
	}
	
	private void playerError() {
		Toast.makeText(MainActivity.getInstance(), "Audio não disponível.\nTente novamente mais tarde.", Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Fires PAUSE even if nothing was playing, so listeners can reset their controls.
	 */
	public void pause() {
		player.pause();
        fireEvent(AudioStatus.PAUSE, null);
	}
	
	public boolean addOnAudioStatusChangeListener(AudioListener listener) {
		return listeners.add(listener);
	}

    /**
     * status is written before the listeners run, so the call-state listener and getStatus see the
     * latest fired state.
     */
    private void fireEvent(AudioStatus newStatus, String hash) {
        status = newStatus;
        for(AudioListener c : listeners)
            c.onAudioStatusChange(newStatus, hash);
    }

    public boolean removeListener(AudioListener al) {
        return listeners.remove(al);
    }
	
	public boolean playingThis(String url) {
		return url.equalsIgnoreCase(current);
	}

    /**
     * Ringing and off-hook pause the player directly without firing an event, so status stays
     * PLAY. On idle, play(current) finds the same prepared source and resumes it.
     */
    private final PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                player.pause();
            } else if(state == TelephonyManager.CALL_STATE_IDLE) {
                if(status == AudioStatus.PLAY) {
                    play(current);
                }
            } else if(state == TelephonyManager.CALL_STATE_OFFHOOK) {
                player.pause();
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    };

    /**
     * Stops call-state updates for the current instance and releases its player before dropping
     * it. The next getInstance builds a fresh player.
     */
    public static void kill() {
        TelephonyManager mgr = (TelephonyManager) MainActivity.getInstance().getSystemService(MainActivity.TELEPHONY_SERVICE);
        if (mgr != null) {
            mgr.listen(instance.phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }

        instance.player.release();
        instance = null;
    }

    public AudioStatus getStatus() {
        return status;
    }

    public void checkStatus() {
        if(player != null) {
            // Re-announces the player's real state, with a null hash when no source was ever set;
            // listeners can use it to resync their controls.
            fireEvent(player.isPlaying() ? AudioStatus.PLAY : AudioStatus.PAUSE, current == null ? null : Integer.toHexString(current.hashCode()));
        }
    }
}
