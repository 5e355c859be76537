package com.mivorio.dev86290.app252483;

import android.content.Context;
import android.media.AudioManager;

/**
 * Convenience class to deal with audio focus. This class deals
 * with everything related to audio focus: requesting and abandoning
 * focus, and monitoring the focus state. To use it, simply
 * instantiate it and call requestFocus when you need to request focus,
 * and abandonFocus when you're done. The
 * {@code AudioFocusHelper#onAudioFocusChange(int)}
 * method gets called whenever the audio focus changes. We react
 * accordingly.
 */
public final class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener
{
    AudioFocusListener listener;
    AudioManager audioManager;

    public AudioFocusHelper(final Context context, final AudioFocusListener audioFocusListener)
    {
        super();

        // The context must not be null. audioManager is fetched once and reused for every request.
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        listener = audioFocusListener;
    }

    /**
     * Requests to abandon audio focus.
     */
    public final boolean abandonFocus()
    {
        // Returns true only when the system reports AUDIOFOCUS_REQUEST_GRANTED.
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.abandonAudioFocus(this);
    }

    /**
     * Requests to request audio focus.
     * @param focusType The type of focus to request.
     */
    public final boolean requestFocus(final int focusType)
    {
        // The stream is always STREAM_MUSIC, and focusType is passed through unchanged, for
        // example AudioManager.AUDIOFOCUS_GAIN.
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.requestAudioFocus
        (
            this,
            AudioManager.STREAM_MUSIC,
            focusType
        );
    }

    /**
     * Invoked when the audio focus of the system is updated.
     * @param focusChange If audio focus is gained, lost, transient, or can duck.
     */
    @Override
    public final void onAudioFocusChange(final int focusChange)
    {
        // Without a listener, focus changes are ignored.
        if(null != listener)
        {
            switch (focusChange)
            {
                case AudioManager.AUDIOFOCUS_GAIN:
                    listener.onFocusGained();
                    break;

                case AudioManager.AUDIOFOCUS_LOSS:
                // Permanent and transient loss are reported the same way, as loss without
                // continued playback.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    listener.onFocusLost(false);
                    break;

                // Ducking is the only case that reports that playback may continue at a lower
                // volume.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    listener.onFocusLost(true);
                    break;

                // Other values, such as AUDIOFOCUS_GAIN_TRANSIENT, are not reported.
                default:
                    break;

            } // switch
        } // if
    }
}
