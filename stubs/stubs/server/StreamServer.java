package stubs.server;

import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * STAND-IN: the station's stream server (an Icecast/SHOUTcast-style server), which cannot be had
 * here. A small HTTP server on its own loopback port; ApiServer sends the stream addresses that
 * its configuration names here with a redirect. It writes its HTTP answers itself because players
 * look for the ICY header as Icecast writes it, "icy-metaint" in lower case, which the JDK's
 * HttpServer would change.
 *
 * The audio is generated: silent MPEG-1 Layer III frames (48 kHz, mono, 32 kbit/s; each frame a
 * header and zeroed side information, 96 bytes, 24 ms), which ExoPlayer's Mp3Extractor reads.
 * - /stream/podcast/...: a podcast, PODCAST_SECONDS long, with its length and byte ranges, so that
 *   players know its duration and seek in it.
 * - any other path: the live stream, endless, sent at its playing speed a few seconds ahead. A
 *   client asking with "Icy-MetaData: 1" gets "icy-metaint: 4096" and, after every 4096 bytes of
 *   audio (about a second), an ICY metadata block telling what is on air when that audio plays,
 *   as the OnAirSource answers: the format that RDSMediaUtil in the app's library decodes (its
 *   header describes it). Like a SHOUTcast server it repeats the block each time.
 */
public class StreamServer {

    /**
     * What is on air; the API server answers from its schedule and playlist.
     */
    public interface OnAirSource {
        /**
         * What is on air delayMillis from now (by the server's clock); never null.
         */
        OnAir onAirIn(long delayMillis);
    }

    /**
     * The item on air at one moment. For a song: song = true and its fields; otherwise title is the
     * programme's. next* name the next song, null when none is announced.
     */
    public static class OnAir {
        public boolean song;
        public String songId;
        public String title;
        public String artist;
        public String cover;
        public String coverFull;
        public String lyrics;
        public boolean videoOn;
        public String nextId;
        public String nextArtist;
        public String nextTitle;
    }

    public static final int PODCAST_SECONDS = 600;
    static final int META_INTERVAL = 4096;
    static final int BYTES_PER_SECOND = 4000;
    private static final long LEAD_MILLIS = 3000;
    private static final int MAX_META = 16 * 255;
    private static final byte[] FRAME = new byte[96];
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    static {
        // sync, MPEG-1, Layer III, no CRC | 32 kbit/s, 48 kHz, no padding | mono
        FRAME[0] = (byte) 0xFF;
        FRAME[1] = (byte) 0xFB;
        FRAME[2] = (byte) 0x14;
        FRAME[3] = (byte) 0xC0;
    }

    private final OnAirSource source;
    private final ServerSocket serverSocket;

    /**
     * Starts serving on a free loopback port.
     */
    public StreamServer(OnAirSource source) throws IOException {
        this.source = source;
        serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                accept();
            }
        }, "StreamServer");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + serverSocket.getLocalPort();
    }

    public void stop() throws IOException {
        serverSocket.close();
    }

    private void accept() {
        try {
            while (true) {
                final Socket socket = serverSocket.accept();
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(socket);
                    }
                }, "StreamServer listener");
                thread.setDaemon(true);
                thread.start();
            }
        } catch (IOException e) {
            // stopped
        }
    }

    private void serve(Socket socket) {
        try (Socket connection = socket) {
            InputStream in = connection.getInputStream();
            String[] request = readLine(in).split(" ");
            Map<String, String> headers = new HashMap<>();
            for (String line = readLine(in); line.length() > 0; line = readLine(in)) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
                }
            }
            OutputStream out = new BufferedOutputStream(connection.getOutputStream());
            if (request.length < 2 || !request[0].equals("GET")) {
                out.write("HTTP/1.0 405 Method Not Allowed\r\ncontent-length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            } else if (request[1].startsWith("/stream/podcast/")) {
                sendFile(out, headers.get("range"));
            } else {
                sendLive(out, "1".equals(headers.get("icy-metadata")));
            }
            out.flush();
        } catch (IOException | InterruptedException e) {
            // the listener left
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c == -1) {
                throw new EOFException();
            }
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    /**
     * The live stream, until the listener leaves; the headers as an Icecast server writes them.
     */
    private void sendLive(OutputStream out, boolean icy) throws IOException, InterruptedException {
        String head = "HTTP/1.0 200 OK\r\ncontent-type: audio/mpeg\r\ncache-control: no-cache\r\nicy-name: Live\r\nicy-br: 32\r\n"
                + (icy ? "icy-metaint: " + META_INTERVAL + "\r\n" : "") + "\r\n";
        out.write(head.getBytes(StandardCharsets.US_ASCII));
        long start = System.currentTimeMillis();
        long audioBytes = 0;
        byte[] block = new byte[META_INTERVAL];
        while (true) {
            for (int i = 0; i < block.length; i++) {
                block[i] = FRAME[(int) ((audioBytes + i) % FRAME.length)];
            }
            out.write(block);
            audioBytes += block.length;
            long ahead = audioBytes * 1000 / BYTES_PER_SECOND - (System.currentTimeMillis() - start);
            if (icy) {
                out.write(metadataBlock(metadata(source.onAirIn(ahead))));
            }
            out.flush();
            if (ahead > LEAD_MILLIS) {
                Thread.sleep(ahead - LEAD_MILLIS);
            }
        }
    }

    /**
     * A podcast: PODCAST_SECONDS of audio, whole or the byte range asked for ("bytes=a-b").
     */
    private void sendFile(OutputStream out, String range) throws IOException {
        long length = (long) PODCAST_SECONDS * BYTES_PER_SECOND;
        long first = 0;
        long last = length - 1;
        Matcher matcher = range != null ? RANGE.matcher(range) : null;
        boolean partial = matcher != null && matcher.matches();
        if (partial) {
            first = Long.parseLong(matcher.group(1));
            if (matcher.group(2).length() > 0) {
                last = Math.min(last, Long.parseLong(matcher.group(2)));
            }
        }
        if (first > last) {
            out.write(("HTTP/1.1 416 Range Not Satisfiable\r\ncontent-range: bytes */" + length
                    + "\r\ncontent-length: 0\r\nconnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            return;
        }
        String head = (partial ? "HTTP/1.1 206 Partial Content\r\ncontent-range: bytes " + first + "-" + last + "/" + length + "\r\n" : "HTTP/1.1 200 OK\r\n")
                + "content-type: audio/mpeg\r\naccept-ranges: bytes\r\ncontent-length: " + (last - first + 1) + "\r\nconnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.US_ASCII));
        for (long position = first; position <= last; position++) {
            out.write(FRAME[(int) (position % FRAME.length)]);
        }
    }

    /**
     * One ICY metadata block: a length byte n, then the text in 16 * n bytes padded with zeros.
     */
    static byte[] metadataBlock(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        int blocks = (bytes.length + 15) / 16;
        byte[] out = new byte[1 + blocks * 16];
        out[0] = (byte) blocks;
        System.arraycopy(bytes, 0, out, 1, bytes.length);
        return out;
    }

    /**
     * The metadata text for the item on air, shortening the lyrics to fit one block.
     */
    static String metadata(OnAir onAir) {
        String lyrics = onAir.lyrics;
        while (true) {
            String text = metadata(onAir, lyrics);
            int excess = text.getBytes(StandardCharsets.UTF_8).length - MAX_META;
            if (excess <= 0) {
                return text;
            }
            if (lyrics == null || lyrics.length() == 0) {
                return "StreamTitle='" + plain(onAir.title) + "';";
            }
            lyrics = lyrics.substring(0, Math.max(0, lyrics.length() - excess));
        }
    }

    private static String metadata(OnAir onAir, String lyrics) {
        String streamTitle;
        String jsi3;
        if (onAir.song) {
            streamTitle = plain(onAir.artist) + " - " + plain(onAir.title);
            jsi3 = json("metadataType", "song", "idMasterControl", onAir.songId, "title", onAir.title,
                    "artist", onAir.artist, "cover", onAir.cover, "coverFull", onAir.coverFull, "lyrics", lyrics);
        } else {
            streamTitle = plain(onAir.title);
            jsi3 = json("metadataType", "program", "title", onAir.title);
        }
        String next = onAir.nextId == null ? "" : plain(onAir.nextId) + " - " + plain(onAir.nextArtist) + " - " + plain(onAir.nextTitle);
        return "StreamTitle='" + streamTitle + "';JSI3='" + jsi3 + "';EXTR='{\"videoOn\":" + onAir.videoOn
                + "}';StreamNext='" + next + "';";
    }

    /**
     * Text for a plain field: no quote may end it early.
     */
    private static String plain(String value) {
        return value == null ? "" : value.replace('\'', '\u2019');
    }

    /**
     * A JSON object of string fields (null ones left out), with ' written as \u0027.
     */
    private static String json(String... keysAndValues) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            if (keysAndValues[i + 1] == null) {
                continue;
            }
            if (sb.length() > 1) {
                sb.append(',');
            }
            sb.append('"').append(keysAndValues[i]).append("\":\"");
            for (char c : keysAndValues[i + 1].toCharArray()) {
                if (c == '"' || c == '\\') {
                    sb.append('\\').append(c);
                } else if (c < 0x20 || c == '\'') {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
            sb.append('"');
        }
        return sb.append('}').toString();
    }
}
