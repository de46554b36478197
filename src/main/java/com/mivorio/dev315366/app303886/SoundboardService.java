/*
 * Plays sounds from app assets without looping, built on AudioService's playback state, commands
 * and notifications. onStartCommand maps action strings to the base-class play, pause, skip, stop,
 * rewind and URL methods. A receiver registered for the lifetime of the service pauses playback
 * when audio output becomes noisy. Audio focus is requested and released through one cached
 * AudioFocusRequest on Android 8.0 and newer, and through the stream type on older releases.
 */
package com.mivorio.dev315366.app303886;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;

@SuppressWarnings("deprecation")
public class SoundboardService extends AudioService {

	@Override
	public final String getPlayAction() {
		return "com.mivorio.dev315366.app303886.soundboard.action.PLAY";
	}
	
	@Override
	public final String getPauseAction() {
		return "com.mivorio.dev315366.app303886.soundboard.action.PAUSE";
	}

	@Override
	public final String getStopAction() {
		return "com.mivorio.dev315366.app303886.soundboard.action.STOP";
	}
	
	@Override
	public final String getSkipAction() {
		return "com.mivorio.dev315366.app303886.soundboard.action.SKIP";
	}
	
	@Override
	public final String getRewindAction() {
		return "com.mivorio.dev315366.app303886.soundboard.action.REWIND";
	}
	
	@Override
	final void play(Intent intent) {
		// Starting a sound while it is already playing restarts it from the beginning, when the
		// player can seek, before the base play runs.
		if(playbackState == PlaybackState.Playing && null != command && command.supports(PlayerController.PlayerCapability.SEEK_TO)) {
			command.seekTo(0);
		}
		super.play(intent);
	}

	@Override
	protected final void prepareSource(String url, long autoResumeAtPosition) {
	}
	
	@Override
	final int getSourceType() {
		return SOURCE_ASSET;
	}

	@Override
	final int getLoopType() {
		return LOOP_NONE;
	}
	
	@Override
	protected final void onBufferStart() {
	}

	@Override
	protected final void onBufferEnd() {
	}	

	@Override
	protected final void onPlaybackStopped() {
	}

	@Override
	protected final void onPlaybackCompleted() {
	}

	@Override
	protected final void onTrackChanged(String trackName) {
	}
	
	public SoundboardService() {
		super();
	}
	
	protected AudioFocusRequest focusRequest = null;
	
	@Override
	final void abandonFocus() {
		// focusState becomes RELEASED only when the focus manager reports success, so a failed
		// release is tried again on the next call.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			if(focusState != FocusState.RELEASED && null != focusManager) {
				if(focusManager.abandonAudioFocus(buildFocusRequest())) {
					focusState = FocusState.RELEASED;
				}
			}
		} else {
			if(focusState != FocusState.RELEASED && null != focusManager) {
				if(focusManager.abandonAudioFocus(AudioManager.STREAM_MUSIC)) {
					focusState = FocusState.RELEASED;
				}
			}
		}
	}
	
	@Override
	final AudioFocusRequest buildFocusRequest() {
		if(null == focusRequest) {
			focusRequest = new AudioFocusRequest.Builder(AudioManager.STREAM_MUSIC)
				.setAudioAttributes(getAudioAttributes())
				.setAcceptsDelayedFocusGain(true)
				.setWillPauseWhenDucked(true)
				.setOnAudioFocusChangeListener(focusManager)
				.build();
		}
		return focusRequest;
	}
	
	@Override
	final void requestFocus() {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Focus is asked for only from the RELEASED state, so repeated calls while focus is
			// held do nothing.
			if(focusState == FocusState.RELEASED && null != focusManager) {
				if(focusManager.requestAudioFocus(buildFocusRequest()))
					focusState = FocusState.HELD;
			}
		} else {
			if(focusState == FocusState.RELEASED && null != focusManager) {
				if(focusManager.requestAudioFocus()) {
					focusState = FocusState.HELD;
				}
			}
		}
	}
		
	private BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
	    @Override
	    public final void onReceive(Context context, Intent intent) {
	        // The system sends this when output is about to switch to the device speaker, for
	        // example when headphones are unplugged.
	        if(intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
	            Intent pauseIntent = new Intent("com.mivorio.dev315366.app303886.soundboard.action.PAUSE", null, context, AudioService.class);
	            pauseIntent.putExtra("com.mivorio.dev315366.app303886.extra.IGNORE_PAUSE_IF_STOPPED", true);
	            // The pause intent is handled directly through onStartCommand rather than being
	            // sent through the system.
	            onStartCommand(pauseIntent, 0, 0);
	        }
	    }
	};
	
	@Override
	public IBinder onBind(Intent intent) {
		return new ServiceBinder<SoundboardService>(this);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(null != intent) {
			String action = intent.getAction();
			// Each action is compared against the strings from the action getters, so an
			// unrecognised or null action does nothing.
			if(getPlayAction().equals(action)) {
				this.play(intent);
			} else if(getPauseAction().equals(action)) {
				pause(true);
			} else if(getSkipAction().equals(action)) {
				skip();
			} else if(getStopAction().equals(action)) {
				stop();
			} else if(getRewindAction().equals(action)) {
				rewind();
			} else if("com.mivorio.dev315366.app303886.soundboard.action.URL".equals(action)) {
				playUrl(intent);
			} else if("com.mivorio.dev315366.app303886.soundboard.action.PAUSE_IF_PLAYING".equals(action)) {
				pauseIfPlaying();
			} else if("com.mivorio.dev315366.app303886.soundboard.action.PLAY_IF_PAUSED".equals(action)) {
				playIfPaused(intent);
			}
		}
		// The system does not recreate the service after its process is killed.
		return START_NOT_STICKY;
	}
	
	@Override
    public void onCreate() {
        super.onCreate();
        // Register noisy receiver
        try {
        	// Registered on the application context, so onDestroy must unregister on that same
        	// context. Failures are ignored in both places.
        	getApplicationContext().registerReceiver(noisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        } catch(Exception e) {
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
        	getApplicationContext().unregisterReceiver(noisyReceiver);
        } catch(Exception e) {
        }
    }

	@Override
	public void onPrepared(MediaPlayer mp) {
		setPlaybackState(PlaybackState.Playing);
		// The notification shows the now-playing text followed by the playing label in
		// parentheses.
		setNotificationText(getNowPlayingText() + " (" + getString(R.string.audio_notification_playing) + ")");
		onPlaybackStarted();
	}
}
