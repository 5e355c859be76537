/*
 * Receives the result of a stream status check for AudioService. It either reports an error on the
 * service or starts playback setup there.
 */
package com.mivorio.dev86290.app252483;

final class StreamCheckListener implements StreamCheckCallback
{
    final AudioService service;

    StreamCheckListener(AudioService service)
    {
        this.service = service;
    }

    @Override
    public void onStreamChecked(ShoutcastStatus streaminfo)
    {
        // A null status, or one equal to ShoutcastStatus.unknown(), is treated as an unreadable
        // source.
        if(streaminfo == null || streaminfo == ShoutcastStatus.unknown())
        {
            service.showError(service.getString(R.string.error_accessing_audio_file));
        } else
        if(!streaminfo.isOnline())
        {
            service.showError(service.getString(R.string.shoutcast_stream_offline));
        } else
        if(!service.failed)
        {
            // This runs only when the stream is online and the service has not failed. It posts
            // retryRunnable after 100 ms, requests audio focus for the music stream and builds the
            // notification.
            service.handler.postDelayed(service.retryRunnable, 100L);
            service.audioManager.requestFocus(android.media.AudioManager.STREAM_MUSIC);
            service.buildNotification();
        } else
        {
            // An online stream still gets the access error when the service has already failed.
            service.showError(service.getString(R.string.error_accessing_audio_file));
        }
    }
}
