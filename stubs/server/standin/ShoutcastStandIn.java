package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for a Shoutcast radio server (the real one can't be had here). On one port it serves
 * {@code /stream}, a short live audio stream (a generated WAV tone); {@code /7.html}, the server's
 * stats line computed from the streams it serves ({@code current listeners, status, peak listeners,
 * max listeners, unique listeners, bitrate, song title}); {@code /listen.pls} and
 * {@code /listen.m3u}, playlists that point at its stream; and {@code /clip.wav}, a short audio
 * file to download.
 *
 * <p>Each of these is served under any folder too ({@code /radio7/stream}), so that stations can
 * have addresses of their own. Start it with {@code java stubs/server/standin/ShoutcastStandIn.java [port]} (8765 by
 * default); tests start it with {@link #start(int)}, port 0 taking a free one.
 */
public final class ShoutcastStandIn {
    public static final int MAX_LISTENERS = 32;
    public static final String SONG_TITLE = "Stand-in Tone - 440 Hz";
    private static final int RATE = 8000;

    private final HttpServer server;
    private final Set<String> uniqueListeners = new HashSet<>();
    private int currentListeners;
    private int peakListeners;

    private ShoutcastStandIn(HttpServer server) {
        this.server = server;
    }

    public static ShoutcastStandIn start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        ShoutcastStandIn standIn = new ShoutcastStandIn(server);
        server.createContext("/", standIn::handle);
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
        return standIn;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The address of a path on this server, e.g. {@code url("/stream")}. */
    public String url(String path) {
        return "http://localhost:" + port() + path;
    }

    public void stop() {
        server.stop(0);
    }

    /** Seconds of a 440 Hz tone as an 8 kHz, 8-bit mono WAV: 64 kbit/s. */
    static byte[] tone(int seconds) {
        int n = RATE * seconds;
        byte[] wav = new byte[44 + n];
        java.nio.ByteBuffer buffer = java.nio.ByteBuffer.wrap(wav).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        buffer.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + n)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(RATE).putInt(RATE).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(n);
        for (int t = 0; t < n; t++) {
            buffer.put((byte) (128 + 60 * Math.sin(2 * Math.PI * 440 * t / RATE)));
        }
        return wav;
    }

    private void handle(HttpExchange exchange) throws IOException {
        // A station's files may stand under a folder of its own (/radio7/stream).
        String path = exchange.getRequestURI().getPath();
        String folder = path.substring(0, Math.max(0, path.lastIndexOf('/')));
        String host = exchange.getRequestHeaders().getFirst("Host");
        String stream = "http://" + (host != null ? host : "localhost:" + port()) + folder + "/stream";
        switch (path.substring(folder.length())) {
            case "/stream":
                serveStream(exchange);
                break;
            case "/7.html":
                String stats;
                synchronized (this) {
                    // The status field is always 1 here, whereas a real Shoutcast server reports 0
                    // when no source is connected.
                    stats = currentListeners + ",1," + peakListeners + "," + MAX_LISTENERS + ","
                            + uniqueListeners.size() + "," + (RATE * 8 / 1000) + "," + SONG_TITLE;
                }
                send(exchange, 200, "text/html", "<html><body>" + stats + "</body></html>");
                break;
            case "/listen.pls":
                send(exchange, 200, "audio/x-scpls", "[playlist]\nNumberOfEntries=1\nFile1=" + stream
                        + "\nTitle1=Stand-in Radio\nLength1=-1\nVersion=2\n");
                break;
            case "/listen.m3u":
                send(exchange, 200, "audio/x-mpegurl", "#EXTM3U\n#EXTINF:-1,Stand-in Radio\n" + stream + "\n");
                break;
            case "/clip.wav":
                byte[] clip = tone(2);
                exchange.getResponseHeaders().set("Content-Type", "audio/wav");
                exchange.sendResponseHeaders(200, clip.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(clip);
                }
                break;
            default:
                send(exchange, 404, "text/plain", "not found");
        }
    }

    /** Streams a few seconds of tone; the listener counts while the stream is open. */
    private void serveStream(HttpExchange exchange) throws IOException {
        synchronized (this) {
            currentListeners++;
            peakListeners = Math.max(peakListeners, currentListeners);
            uniqueListeners.add(exchange.getRemoteAddress().getAddress().getHostAddress());
        }
        try {
            exchange.getResponseHeaders().set("Content-Type", "audio/wav");
            exchange.getResponseHeaders().set("icy-name", "Stand-in Radio");
            exchange.getResponseHeaders().set("icy-br", String.valueOf(RATE * 8 / 1000));
            exchange.sendResponseHeaders(200, 0);
            byte[] audio = tone(5);
            try (OutputStream out = exchange.getResponseBody()) {
                // Each chunk is one second of audio (8000 bytes) followed by a 200 ms pause, so
                // five seconds arrive in about one. A real server sends at playback rate and keeps
                // streaming until the listener leaves.
                for (int i = 0; i < audio.length; i += RATE) {
                    out.write(audio, i, Math.min(RATE, audio.length - i));
                    out.flush();
                    Thread.sleep(200);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } finally {
            synchronized (this) {
                currentListeners--;
            }
        }
    }

    private static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        ShoutcastStandIn standIn = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("Shoutcast stand-in on " + standIn.url("/"));
    }
}
