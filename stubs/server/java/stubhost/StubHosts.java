package stubhost;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the hosts the app reaches on the internet: the podcast's audio host (episode files,
 * a Shoutcast-style /7.html status page and an ICY stream at /stream) and the RSS photo feed host.
 * One small HTTP/1.0 server on 127.0.0.1 that serves the files under stubs/server/files and the
 * dynamic paths; the app's settings (track file array, feed URL string) point at it.
 */
public final class StubHosts {
    public static final int PORT = 18089;
    /** The status page line: current, status, peak, max, unique listeners, bitrate, song title. */
    public static final String STATUS_LINE = "3,1,5,100,2,128,Stub Artist - Stub Song";
    public static final String STREAM_TITLE = "Stub Artist - Stub Song, Live Now";
    static final int METAINT = 8192;
    static final int SLOW_BYTES = 256 * 1024;

    private static ServerSocket server;
    private static File root = new File("stubs/server/files");

    /**
     * Starts the server once per process; later calls return at once, also from another class
     * loader (Robolectric gives each sandbox its own), which finds the port taken.
     */
    public static synchronized void start() throws IOException {
        if (server != null) return;
        try {
            server = new ServerSocket(PORT, 50, InetAddress.getByName("127.0.0.1"));
        } catch (BindException taken) {
            return;
        }
        Thread acceptor = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    Thread worker = new Thread(() -> serve(socket), "stub-host-conn");
                    worker.setDaemon(true);
                    worker.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "stub-host");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public static String url(String path) {
        return "http://127.0.0.1:" + PORT + path;
    }

    private static void serve(Socket socket) {
        try (Socket s = socket) {
            s.setSoTimeout(10000);
            InputStream in = s.getInputStream();
            StringBuilder head = new StringBuilder();
            int c;
            while ((c = in.read()) != -1) {
                head.append((char) c);
                if (head.length() >= 4 && head.substring(head.length() - 4).equals("\r\n\r\n")) break;
            }
            String[] request = head.toString().split("\r\n")[0].split(" ");
            if (request.length < 2) return;
            boolean headOnly = request[0].equals("HEAD");
            String path = request[1].split("\\?")[0];
            OutputStream out = s.getOutputStream();
            if (path.equals("/7.html")) {
                byte[] body = ("<html><body>" + STATUS_LINE + "</body></html>").getBytes(StandardCharsets.ISO_8859_1);
                respond(out, "200 OK", "text/html", body, headOnly, "");
            } else if (path.equals("/stream")) {
                String extra = "icy-name: Stub Radio\r\n";
                if (head.toString().toLowerCase().contains("icy-metadata: 1")) extra += "icy-metaint: " + METAINT + "\r\n";
                respond(out, "200 OK", "audio/mpeg", extra.contains("metaint") ? icyBody() : new byte[METAINT], headOnly, extra);
            } else if (path.equals("/slow.mp3")) {
                // A long download, sent in small pieces, that a cancel can reach half way.
                out.write(("HTTP/1.0 200 OK\r\nContent-Type: audio/mpeg\r\nContent-Length: " + SLOW_BYTES
                        + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                for (int sent = 0; sent < SLOW_BYTES && !headOnly; sent += 1024) {
                    out.write(new byte[1024]);
                    out.flush();
                    Thread.sleep(25);
                }
            } else {
                File file = new File(root, path).getCanonicalFile();
                if (!file.getPath().startsWith(root.getCanonicalPath()) || !file.isFile()) {
                    respond(out, "404 Not Found", "text/html", "<html><body>Not found</body></html>".getBytes(StandardCharsets.ISO_8859_1), headOnly, "");
                } else {
                    respond(out, "200 OK", type(file.getName()), Files.readAllBytes(file.toPath()), headOnly, "");
                }
            }
        } catch (IOException | InterruptedException ignored) {
        }
    }

    /** METAINT bytes of silence, one metadata block with the stream title, then more silence. */
    private static byte[] icyBody() {
        byte[] meta = ("StreamTitle='" + STREAM_TITLE + "';").getBytes(StandardCharsets.ISO_8859_1);
        int blocks = (meta.length + 15) / 16;
        byte[] body = new byte[METAINT * 2 + 1 + blocks * 16];
        body[METAINT] = (byte) blocks;
        System.arraycopy(meta, 0, body, METAINT + 1, meta.length);
        return body;
    }

    private static void respond(OutputStream out, String status, String type, byte[] body, boolean headOnly, String extra) throws IOException {
        String header = "HTTP/1.0 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
                + "\r\n" + extra + "Connection: close\r\n\r\n";
        out.write(header.getBytes(StandardCharsets.ISO_8859_1));
        if (!headOnly) out.write(body);
        out.flush();
    }

    private static String type(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "mp3": return "audio/mpeg";
            case "wav": return "audio/x-wav";
            case "png": return "image/png";
            case "jpg": return "image/jpeg";
            case "xml": case "rss": return "application/rss+xml";
            case "html": return "text/html";
            case "json": return "application/json";
            default: return "application/octet-stream";
        }
    }
}
