package com.mivorio.dev86290.app252483;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

/**
 * Reads the /7.html status page of a stream's Shoutcast server in the background and reports it
 * to a StreamCheckCallback. An unreachable server reports ShoutcastStatus.unknown().
 */
final class RemoteTrackInfoTask extends AsyncTask<String, Void, ShoutcastStatus> implements Cancellable
{
    private final StreamCheckCallback listener;
    private String url = "";

    RemoteTrackInfoTask(StreamCheckCallback listener)
    {
        this.listener = listener;
    }

    /**
     * The stream URL this task checks; empty until it runs.
     */
    final String getUrl()
    {
        return url;
    }

    @Override
    protected final ShoutcastStatus doInBackground(String... urls)
    {
        url = urls[0];
        try
        {
            URLConnection connection = new URL(new URL(url), "/7.html").openConnection();
            // Shoutcast serves the status page only to browser user agents.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "ISO-8859-1"));
            StringBuilder page = new StringBuilder();
            for (String line = reader.readLine(); line != null; line = reader.readLine())
                page.append(line);
            reader.close();
            return ShoutcastStatus.parse(page.toString());
        }
        catch (IOException e)
        {
            return ShoutcastStatus.unknown();
        }
    }

    @Override
    protected final void onPostExecute(ShoutcastStatus info)
    {
        listener.onStreamChecked(info);
    }
}
