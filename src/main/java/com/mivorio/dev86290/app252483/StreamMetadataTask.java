/*
 * Connects to a stream URL requesting Icy in-band metadata, reads up to the first metadata block
 * and extracts the current title; the station name comes from the icy-name response header. The
 * spacing of metadata blocks comes from the icy-metaint header or, when that is absent, from
 * header text found in the body. The background result is a StreamInfo, which onPostExecute passes
 * to the listener on the UI thread unless the task was cancelled or the listener was cleared.
 */
package com.mivorio.dev86290.app252483;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class StreamMetadataTask extends AsyncTask {

    private StreamMetadataListener listener;
    /**
     * Time limit, in milliseconds, on scanning the body for an embedded icy-metaint line.
     */
    private long timeoutMillis;
    private long startTime;
    private long metadataStart;
    private String streamUrl;
    private boolean aborted = false;

    public StreamMetadataTask(StreamMetadataListener callback, long timeout) {
        listener = callback;
        timeoutMillis = timeout;
    }

    // Performs tasks to obtain stream metadata
    private StreamInfo fetchMetadata(String... strings) {
        StreamInfo retval = new StreamInfo();
        InputStream reader = null;

        try {
            // Only the first parameter is used as the stream URL.
            streamUrl = strings[0];
            startTime = System.currentTimeMillis();
            URL blobUrl = new URL(streamUrl);
            URLConnection urlConnection = blobUrl.openConnection();
            int streamTitleInterval = -1;
            // Icy-MetaData: 1 asks the server to interleave metadata blocks into the stream, with
            // their spacing given as icy-metaint.
            urlConnection.setRequestProperty("Icy-MetaData", "1");
            urlConnection.setRequestProperty("Connection", "close");
            urlConnection.setRequestProperty("Accept", "*/*");
            urlConnection.connect();

            Map<String, List<String>> headers = urlConnection.getHeaderFields();
            reader = new BufferedInputStream(urlConnection.getInputStream());
            String streamName = "";

            if (headers.containsKey("icy-name")) {
                // Only the first value of the header is used.
                streamName = headers.get("icy-name").get(0);
                retval.stationName = streamName;
            }

            if (!headers.containsKey("icy-metaint")) {
                // No icy-metaint header: look for it in the stream itself
                int mediaFormatCount = AudioFormats.FORMATS.size() + VideoFormats.FORMATS.size() + MediaFormats.FORMATS.size() + ImageFormats.FORMATS.size();
                List formats = new ArrayList(mediaFormatCount);
                formats.addAll(AudioFormats.FORMATS);
                formats.addAll(VideoFormats.FORMATS);
                formats.addAll(MediaFormats.FORMATS);
                formats.addAll(ImageFormats.FORMATS);

                // If DownloadHelper.hasKnownContentType accepts the connection against the
                // combined audio, video, media and image format lists, the task returns with only
                // the station name.
                if (DownloadHelper.hasKnownContentType(urlConnection, formats)) {
                    aborted = true;
                    return retval;
                } else {
                    final int winsize = 4096;
                    CharRingBuffer sbuffer = new CharRingBuffer(winsize);
                    int scanned = 0;
                    final long scanStart = System.currentTimeMillis();
                    for (; ; ) {
                        int ch = reader.read();
                        if (ch == -1) {
                            // end of stream: scan what was buffered
                            streamTitleInterval = -1;
                            String sdata = sbuffer.toString();
                            // The line must sit between two CRLFs; the rest of that line is taken
                            // as the interval.
                            Pattern pattern = Pattern.compile("\\r\\n(icy-metaint):\\s*(.*)\\r\\n");
                            Matcher matcher = pattern.matcher(sdata);
                            if (matcher.find()) {
                                streamTitleInterval = Integer.parseInt(matcher.group(2));
                            }
                            break;
                        }
                        sbuffer.addLast((char) ch);
                        // Scanning goes on until startsWithSequence reports the blank-line
                        // sequence, and each character read before that checks for cancellation.
                        if (!sbuffer.startsWithSequence("\r\n\r\n")) {
                            if (isCancelled()) return retval;
                            // The clock is read only about once every 32,770 characters, then the
                            // counter restarts, which keeps time checks off the per-byte path.
                            if (scanned++ > 32768) {
                                scanned = 0;
                                //check elapsed time
                                final long scanTime = System.currentTimeMillis() - scanStart;
                                // A scan time outside 0 to timeoutMillis, including a clock that
                                // went backwards, gives up with only the station name.
                                if (!(scanTime >= 0 && scanTime < timeoutMillis)) {
                                    aborted = true;
                                    return retval;
                                }
                            }
                        } else {
                            Pattern pattern = Pattern.compile("\\r\\n(icy-metaint):\\s*(.*)\\r\\n");
                            Matcher matcher = pattern.matcher(sbuffer.toString());
                            if (matcher.find()) {
                                streamTitleInterval =  Integer.parseInt(matcher.group(2));
                            }
                            break;
                        }
                    }
                }
            } else {
                // The number of stream bytes between metadata blocks, for example 16000.
                streamTitleInterval = Integer.parseInt(headers.get("icy-metaint").get(0));
            }

            if (streamTitleInterval != -1) {
                int offset = 0;
                metadataStart = System.currentTimeMillis();
                // 255 * 16 = 4080 is the largest block one length byte can announce, and it also
                // bounds the loop until the length byte is read.
                StringBuilder metadata = new StringBuilder(255 * 16);
                int metadataSize = 255 * 16;

                for (; ; ) {
                    int c = reader.read();
                    if (c != -1) {
                        offset += 1;
                        // Byte interval+1 is the length byte, and the block is that value times 16
                        // bytes; with interval 16000 and length byte 2, bytes 16002 to 16033 are
                        // metadata.
                        if (offset == streamTitleInterval+1) metadataSize = c * 16;
                        if (offset > streamTitleInterval+1 && offset <= streamTitleInterval+1 + metadataSize) {
                            // Zero bytes pad the block to its 16-byte multiple and are dropped.
                            if (c != 0) metadata.append((char) c); // add to metadata
                        }

                        // Reading goes on while offset is at most interval+metadataSize, so in the
                        // example above it stops after byte 16033. A zero length byte stops it at
                        // once with empty metadata, and end of stream or cancellation parses
                        // whatever was gathered.
                        if (offset <= streamTitleInterval+metadataSize && !isCancelled()) {
                            continue;
                        }
                    }

                    // process the metadata
                    Map<String, String> meta = parseMetadata(metadata.toString());
                    if (meta.containsKey("StreamTitle")) {
                        retval.title = meta.get("StreamTitle");
                        retval.title = retval.title.trim();
                    }
                    break;
                }

            } else {
                aborted = true;
            }
        } catch (MalformedURLException muex) {
        } catch (IOException ioex) {
        } finally {
            try {
                if (reader != null) reader.close();
            } catch (IOException ioex) {
                ioex.printStackTrace();
            }
        }

        return retval;
    }

    private static Map parseMetadata(String sdata) {
        Map retval = new HashMap();
        // StreamTitle='A - B';StreamUrl=''; splits into two parts, and each part of the form
        // key='value' is kept, so StreamTitle maps to A - B; parts not matching that form are
        // skipped.
        String[] meta = sdata.split(";");
        Pattern pattern = Pattern.compile("^([a-zA-Z]+)=\\'(.*)\\'$");
        for (int i = 0; i < meta.length; i++) {
            Matcher matcher = pattern.matcher(meta[i]);
            if (matcher.find()) {
                retval.put(matcher.group(1), matcher.group(2));
            }
        }
        return retval;
    }

    /**
     * Lets the owner detach so onPostExecute skips the callback; the fetch itself keeps running.
     */
    public final void clearListener() {
        this.listener = null;
    }

    /**
     * Never null: empty before the fetch starts and after cancellation.
     */
    public final String getStreamUrl() {
        if (streamUrl != null)
            return streamUrl;
        else
            return "";
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return fetchMetadata((String[]) params);
    }

    @Override
    protected final void onCancelled() {
        // Together with the isCancelled check in onPostExecute, this keeps any result from
        // reaching the listener after cancellation.
        listener = null;
        streamUrl = "";
        metadataStart = 0;
    }

    @Override
    protected final void onPostExecute(Object result) {
        StreamInfo info = (StreamInfo) result;
        if (isCancelled() == false) {
            if (listener != null) {
                if (info != null) {
                    listener.onMetadata(info.title, info.stationName);
                } else {
                    // A null result is reported as empty title and station name.
                    listener.onMetadata("", "");
                }
            }
        }
    }
}
