/*
 * Audio service for a soundboard, built on AudioService. Start intents are dispatched by action
 * string. A play request during playback first rewinds the current sound to 0, so a repeated tap
 * restarts it. Audio focus is requested only when not already held. Once the player is prepared,
 * the service marks itself playing, shows a notification and starts progress tracking. The
 * playback callbacks are left empty.
 */
package com.mivorio.dev86290.app252483;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

public class SoundboardService extends AudioService
{
	@Override
	final void handleIntent(Intent intent)
	{ 
		//if we're already playing then rewind to the start
		if ((playbackState == PlaybackState.Playing) && (player != null))
		{
	        // Seeks only when the player reports SEEK_TO support; otherwise the base class handles
	        // the intent unchanged.
	        if (player.supports(PlayerCapability.SEEK_TO))
	        	player.seekTo(0);
		}
		
		//pass on the fact we've got an intent up to the base class that will normally handle it...
		super.handleIntent(intent);
	}
	
	@Override
	final void updateAudioFocus()
	{		
        //if we don't have audio focus then request it
        if (audioFocus != AudioFocus.Focused)
        {
            // With no audioManager, focus stays unfocused, so the request is tried again on the
            // next call.
            if (audioManager != null)
            {
                // Request audio focus for  playback (when required)
                if (audioManager.requestFocus(AudioManager.STREAM_MUSIC))
                	audioFocus = AudioFocus.Focused; 
            }
        }
        
        //otherwise already got focus so no need to update
	}

	@Override
	final int getServiceType() 
	{
		// Constant code passed to the base class.
		return 1;
	}

	@Override
	final int getNotificationType() 
	{
		return 2;
	}
	
	/**
	 * This callback and those below are empty, so these playback events trigger nothing here.
	 */
	@Override
	protected final void onProgressUpdate(String sTrack, long lProgress) 
	{
	}

	@Override
	protected final void onPlaybackStopped() 
	{
	}

	@Override
	protected final void onPlaybackPaused() 
	{
	}

	@Override
	protected final void onPlaybackResumed() 
	{
	}
	
	@Override
	protected final void onTrackChanged(String trackPath)
	{	
	}

	@Override
	protected final void onPlaybackReleased()
	{
	}
	
	//======================================
	// Miscellaneous overrides
	//======================================
	@Override
	public IBinder onBind(Intent intent) 
	{
		// Each bind returns a new binder wrapping this service.
		return new ServiceBinder(this);
	}

	@Override
	public void onPrepared(MediaPlayer mp) 
	{			    	
		setPlaybackState(PlaybackState.Playing);

		// The notification text is the track title with " (playing)" appended.
		showNotification(getTrackTitle() + " (playing)");
        
        //spin up the seek timer
        startProgressTracking();
    }
    
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		String action = intent.getAction();
		
		// Actions are matched in order with equals; an action matching none of them is ignored.
		if (action.equals(getPlayAction()))
			handleIntent(intent);
		else if (action.equals(getPauseAction()))
			pausePlayback();
		else if (action.equals(getSkipAction()))
			skipTrack();
		else if (action.equals(getStopAction()))
			stopPlayback();
		else if (action.equals(getRewindAction()))
			rewindTrack();
		else if (action.equals("com.mivorio.dev86290.app252483.soundboard.action.URL"))
			handleUrlIntent(intent);
	
		// If the system kills the service, it is not recreated until a new start command arrives.
		return START_NOT_STICKY;
	}

	@Override
	public final String getPlayAction()
	{
		return "com.mivorio.dev86290.app252483.soundboard.action.PLAY";		
	}

	@Override
	public final String getPauseAction()
	{
		return "com.mivorio.dev86290.app252483.soundboard.action.PAUSE";		
	}

	@Override
	public final String getStopAction()
	{
		return "com.mivorio.dev86290.app252483.soundboard.action.STOP";		
	}
	
	@Override
	public final String getSkipAction()
	{
		return "com.mivorio.dev86290.app252483.soundboard.action.SKIP";		
	}
	
    @Override
    public final String getRewindAction()
    {
    	return "com.mivorio.dev86290.app252483.soundboard.action.REWIND";     	
    }
}
