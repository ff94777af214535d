/*
 * STAND-IN: the radio station's API backend, which cannot be had here.
 *
 * A small working server on the JDK's com.sun.net.httpserver, bound to the loopback address only.
 * It answers every request that com.solterix.rds.library.api.RDSApi sends, computed from its state
 * in memory and from the data file stubs/rds-api-data.json (the week's schedule with its hosts, the
 * programmes with their podcasts, contacts, songs, sister channels, notifications): users register
 * and log in with the password they chose and get a token that later calls must carry; profile
 * changes, pictures, likes, messages, notification settings and read/deleted notifications are kept;
 * the programme and the song on air follow the schedule and the clock. It also serves the images
 * it names, the uploaded pictures and (see handleStream) the streams.
 *
 * Run:   java -cp <gson jar>:target/test-classes stubs.server.ApiServer 8089 [data file]
 * Tests: ApiServer.start(0) picks a free port; System.setProperty("rds.api.host", server.getBaseUrl()).
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Clock;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class ApiServer {

    /** The API lives under <version>/<radio>, as RDSNextDataManager configures RDSApi. */
    public static final String PREFIX = "/v1/rdsnext";
    private static final String DEFAULT_DATA_FILE = "stubs/rds-api-data.json";
    private static final String[] LIKE_KINDS = {"songLikes", "programLikes", "conduttoreLikes", "commentoLikes", "podcastLikes", "programReaction"};
    private static final int PAGE_SIZE = 20;
    /** Seconds before a song starts in which the stream names it as the next. */
    private static final int NEXT_NOTICE = 30;
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private static ApiServer current;
    private static Clock clock = Clock.systemDefaultZone();

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer http;
    private final ExecutorService executor;
    private final JsonObject data;
    private final String baseUrl;
    private final StreamServer streams;

    private final Map<Integer, JsonObject> users = new HashMap<>();
    private final Map<Integer, String> passwords = new HashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<Integer, JsonObject> likes = new HashMap<>();
    private final Map<Integer, JsonArray> notifications = new HashMap<>();
    private final Map<String, JsonObject> deviceSettings = new HashMap<>();
    private final List<JsonObject> messages = new ArrayList<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private int nextUserId = 1;
    private int nextMessageId = 1;

    private ApiServer(int port, File dataFile) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement seed : data.getAsJsonArray("messaggi")) {
            JsonObject message = seed.getAsJsonObject().deepCopy();
            message.addProperty("msg_id", String.valueOf(nextMessageId++));
            messages.add(message);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "ApiServer");
            thread.setDaemon(true);
            return thread;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        streams = new StreamServer(this::onAirIn);
    }

    /**
     * Starts the server on port (0 = a free one), with the data file named by the system property
     * rds.stub.data or stubs/rds-api-data.json. A server already running is stopped first.
     */
    public static synchronized ApiServer start(int port) throws IOException {
        stop();
        current = new ApiServer(port, new File(System.getProperty("rds.stub.data", DEFAULT_DATA_FILE)));
        current.http.start();
        return current;
    }

    public static synchronized void stop() {
        if (current != null) {
            current.http.stop(0);
            current.executor.shutdownNow();
            try {
                current.streams.stop();
            } catch (IOException e) {
                // already closed
            }
            current = null;
        }
    }

    /** The clock that the schedule and the songs follow (tests pin it). */
    public static void setClock(Clock newClock) {
        clock = newClock;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /** A copy of the data file the server answers from. */
    public JsonObject getData() {
        return data.deepCopy();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        if (args.length > 1) {
            System.setProperty("rds.stub.data", args[1]);
        }
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("API stand-in listening on " + server.getBaseUrl() + PREFIX);
    }

    // region HTTP

    /** One answer: status, body and its type. */
    private static class Reply {
        final int status;
        final byte[] body;
        final String type;

        Reply(int status, byte[] body, String type) {
            this.status = status;
            this.body = body;
            this.type = type;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath();
            if (path.startsWith("/stream/")) {
                handleStream(exchange, path);
                return;
            }
            Reply reply;
            try {
                synchronized (this) {
                    reply = route(exchange, exchange.getRequestMethod(), path);
                }
            } catch (RuntimeException e) {
                reply = error(400, "Richiesta non valida: " + e.getMessage());
            }
            exchange.getResponseHeaders().set("Content-Type", reply.type);
            exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            if (reply.body.length > 0) {
                OutputStream out = exchange.getResponseBody();
                out.write(reply.body);
                out.close();
            }
        } finally {
            exchange.close();
        }
    }

    /**
     * The streams the configuration names ({base}/stream/audio, /video, /video-low, /backstage,
     * /backstage-low, /stream/podcast/<id>/audio and /video) come from the stream server, which
     * writes its own headers (see StreamServer).
     */
    private void handleStream(HttpExchange exchange, String path) throws IOException {
        exchange.getResponseHeaders().set("Location", streams.getBaseUrl() + path);
        exchange.sendResponseHeaders(302, -1);
    }

    /**
     * What the stream tells delayMillis from now: the slot's programme in its talk time, else the
     * song on air; the next song is named only in the last NEXT_NOTICE seconds before it starts.
     */
    private StreamServer.OnAir onAirIn(long delayMillis) {
        LocalDateTime time = now().plusNanos(delayMillis * 1000000);
        StreamServer.OnAir onAir = itemAt(time);
        StreamServer.OnAir soon = itemAt(time.plusSeconds(NEXT_NOTICE));
        if (soon.song && !soon.songId.equals(onAir.songId)) {
            onAir.nextId = soon.songId;
            onAir.nextArtist = soon.artist;
            onAir.nextTitle = soon.title;
        }
        return onAir;
    }

    private StreamServer.OnAir itemAt(LocalDateTime time) {
        StreamServer.OnAir onAir = new StreamServer.OnAir();
        JsonObject slot = slotAt(time);
        onAir.videoOn = slot != null && slot.has("video") && slot.get("video").getAsBoolean();
        if (slot != null && time.toLocalTime().toSecondOfDay() < (minutes(text(slot, "oraInizio")) + slot.get("parlato").getAsInt()) * 60) {
            onAir.title = text(byId("programmi", "conduzioneId", slot.get("conduzioneId").getAsInt()), "conduzioneProg");
            return onAir;
        }
        JsonObject song = songAt(time, 0).song;
        onAir.song = true;
        onAir.songId = song.get("id").getAsString();
        onAir.title = text(song, "title");
        onAir.artist = text(song, "artist");
        onAir.cover = cover(song).replace("{base}", baseUrl);
        onAir.coverFull = onAir.cover;
        onAir.lyrics = text(song, "lyrics");
        return onAir;
    }

    private Reply route(HttpExchange exchange, String method, String path) throws IOException {
        boolean get = method.equals("GET");
        if (get && path.startsWith("/media/img/")) {
            return new Reply(200, image(path.substring("/media/img/".length())), "image/png");
        }
        if (get && path.startsWith("/m/n")) {
            // the next song's cover, at the address Home builds from rds.covers.host
            String id = path.substring("/m/n".length());
            return id.matches("\\d+") && byId("brani", "id", Integer.parseInt(id)) != null
                    ? new Reply(200, image("brano-" + id + ".png"), "image/png") : error(404, "Brano sconosciuto");
        }
        if (get && path.startsWith("/media/upload/")) {
            byte[] picture = uploads.get(path.substring("/media/upload/".length()));
            return picture != null ? new Reply(200, picture, "image/jpeg") : error(404, "Immagine non trovata");
        }
        if (get && path.equals("/concorso")) {
            return contestPage(query(exchange).get("rds_auth_token"));
        }
        if (!path.startsWith(PREFIX + "/")) {
            return error(404, "Indirizzo sconosciuto");
        }
        String rest = path.substring(PREFIX.length() + 1);
        // Paths that end with an id or a name: the route names it "*", param holds it.
        boolean withParam = rest.matches("(likes|palinsesto|podcast/programma|podcast/conduttore|network/current)/[^/]+");
        String param = rest.substring(rest.lastIndexOf('/') + 1);
        String route = method + " " + (withParam ? rest.substring(0, rest.lastIndexOf('/')) + "/*" : rest);
        switch (route) {
            case "GET config":
                return ok(data.getAsJsonObject("configurazione"));
            case "POST user/register":
                return register(body(exchange));
            case "POST user/login":
                return login(body(exchange));
            case "POST user/recover":
                return recover(body(exchange));
            case "GET onair":
                return onair();
            case "GET palinsesto/*":
                return ok(palinsesto(Integer.parseInt(param)));
            case "GET musiclog/current":
                return ok(musicLog(songAt(now(), 0)));
            case "GET playlist/current":
                return ok(playlist(currentPlaylist()));
            case "GET playlist/played":
                return ok(playlist(played(query(exchange))));
            case "GET programmi":
                return programmi();
            case "GET podcast/programma/*":
                return podcastByProgramma(Integer.parseInt(param));
            case "GET podcast/conduttore/*":
                return podcastByConduttore(Integer.parseInt(param));
            case "GET contacts":
                return ok(withStatus("data", data.getAsJsonArray("contatti")));
            case "GET network/channels":
                return ok(withStatus("items", channels()));
            case "GET network/current/*":
                return channelCurrent(param);
            case "GET getMsgs":
                return ok(gson.toJsonTree(messages));
            case "POST notifications/settings":
                return notificationSettings(body(exchange));
            default:
                break;
        }

        // Everything below belongs to a logged user.
        String token = token(exchange);
        Integer userId = token != null ? tokens.get(token) : null;
        if (userId == null) {
            return error(401, "Sessione non valida: effettua di nuovo il login");
        }
        switch (route) {
            case "GET user/me":
                return ok(userJson(userId, token));
            case "POST user/update":
                return updateUser(userId, body(exchange));
            case "POST user/picture":
                return picture(userId, exchange.getRequestBody().readAllBytes());
            case "POST user/logout":
                tokens.remove(token);
                return ok(status("Logout effettuato"));
            case "POST user/delete":
                deleteUser(userId);
                return ok(status("Profilo cancellato"));
            case "GET likes/*":
            case "POST likes/*":
                if (Integer.parseInt(param) != userId) {
                    return error(403, "Utente non autorizzato");
                }
                return method.equals("GET") ? ok(withStatus("likes", likesOf(userId))) : addLikes(userId, body(exchange));
            case "POST sendMsg":
                return sendMessage(userId, body(exchange));
            case "GET notifications/status":
                return notificationStatus(userId);
            case "GET notifications/history":
                return ok(withStatus("received", notifications.get(userId)));
            case "POST notifications/history/read":
                return readNotifications(userId);
            case "POST notifications/history/delete":
                return deleteNotification(userId, body(exchange));
            default:
                return error(404, "Indirizzo sconosciuto");
        }
    }

    private JsonObject body(HttpExchange exchange) throws IOException {
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
    }

    private static String token(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        return header != null && header.startsWith("Bearer ") ? header.substring(7) : null;
    }

    private static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return query;
    }

    /** JSON answer; {base} in the data becomes this server's address. */
    private Reply json(int status, JsonElement body) {
        String text = gson.toJson(body).replace("{base}", baseUrl);
        return new Reply(status, text.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    private Reply ok(JsonElement body) {
        return json(200, body);
    }

    private Reply error(int status, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("status", -1);
        body.addProperty("result", -1);
        body.addProperty("message", message);
        return json(status, body);
    }

    private static JsonObject status(String message) {
        JsonObject body = new JsonObject();
        body.addProperty("status", 0);
        body.addProperty("result", 0);
        body.addProperty("message", message);
        return body;
    }

    private static JsonObject withStatus(String name, JsonElement value) {
        JsonObject body = status(null);
        body.add(name, value);
        return body;
    }

    private static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    // endregion

    // region Users

    private Reply register(JsonObject body) {
        String email = text(body, "rds_user_data_email");
        String password = text(body, "password");
        JsonArray terms = body.getAsJsonArray("terms");
        if (email == null || !email.contains("@")) {
            return error(400, "Indirizzo email non valido");
        }
        if (password == null || password.isEmpty()) {
            return error(400, "Inserisci una password");
        }
        if (terms == null || terms.size() == 0 || !terms.get(0).getAsBoolean()) {
            return error(400, "Per registrarti devi accettare i termini del servizio");
        }
        if (userByEmail(email) != null) {
            return error(409, "Indirizzo email già registrato");
        }
        int userId = nextUserId++;
        JsonObject user = new JsonObject();
        user.addProperty("rds_user_id", userId);
        user.addProperty("rds_user_data_email", email);
        users.put(userId, user);
        passwords.put(userId, password);
        copyProfile(body, user);
        JsonArray received = data.getAsJsonArray("notifiche").deepCopy();
        for (JsonElement notification : received) {
            notification.getAsJsonObject().addProperty("letta", false);
        }
        notifications.put(userId, received);
        return ok(status("Registrazione completata"));
    }

    private static void copyProfile(JsonObject from, JsonObject user) {
        for (String field : new String[]{"rds_user_data_nome", "rds_user_data_cognome", "rds_user_data_nickname",
                "rds_user_data_date_birth", "rds_user_data_tel", "rds_user_data_town", "rds_user_data_sesso"}) {
            if (from.has(field)) {
                user.add(field, from.get(field));
            }
        }
        JsonArray terms = from.getAsJsonArray("terms");
        for (int i = 1; terms != null && i < terms.size() && i <= 3; i++) {
            user.addProperty("profile_privacy_" + (i + 1), terms.get(i).getAsBoolean() ? 1 : 0);
        }
    }

    private Integer userByEmail(String email) {
        for (Map.Entry<Integer, JsonObject> entry : users.entrySet()) {
            if (email.equalsIgnoreCase(text(entry.getValue(), "rds_user_data_email"))) {
                return entry.getKey();
            }
        }
        return null;
    }

    /** The active contest's page, for the user whose token it is opened with. */
    private Reply contestPage(String token) {
        Integer userId = token != null ? tokens.get(token) : null;
        if (userId == null) {
            return error(401, "Sessione non valida: effettua di nuovo il login");
        }
        JsonObject user = users.get(userId);
        String who = text(user, "rds_user_data_nickname") != null ? text(user, "rds_user_data_nickname") : text(user, "rds_user_data_email");
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Concorso</title></head><body><h1>Concorso</h1><p>Partecipa, "
                + who.replace("&", "&amp;").replace("<", "&lt;") + "!</p></body></html>";
        return new Reply(200, page.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }

    private JsonObject userJson(int userId, String token) {
        JsonObject user = users.get(userId).deepCopy();
        user.addProperty("rds_auth_token", token);
        return user;
    }

    private Reply login(JsonObject body) {
        String email = text(body, "email");
        Integer userId = email != null ? userByEmail(email) : null;
        if (userId == null || !passwords.get(userId).equals(text(body, "password"))) {
            return error(401, "Email o password non corretti");
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, userId);
        return ok(userJson(userId, token));
    }

    private Reply recover(JsonObject body) {
        String email = text(body, "email");
        if (email == null || userByEmail(email) == null) {
            return error(404, "Indirizzo email non registrato");
        }
        return ok(status("Ti abbiamo inviato un'email per scegliere una nuova password"));
    }

    private Reply updateUser(int userId, JsonObject body) {
        copyProfile(body, users.get(userId));
        return ok(status("Profilo aggiornato"));
    }

    private Reply picture(int userId, byte[] picture) {
        if (picture.length == 0) {
            return error(400, "Immagine mancante");
        }
        String name = "utente-" + userId + "-" + UUID.randomUUID() + ".jpg";
        uploads.put(name, picture);
        String url = baseUrl + "/media/upload/" + name;
        users.get(userId).addProperty("rds_user_data_avatar", url);
        JsonObject reply = status("Immagine caricata");
        reply.addProperty("url", url);
        return ok(reply);
    }

    private void deleteUser(int userId) {
        users.remove(userId);
        passwords.remove(userId);
        likes.remove(userId);
        notifications.remove(userId);
        tokens.values().removeIf(id -> id == userId);
    }

    // endregion

    // region Likes, messages, notifications

    /** Per kind, each liked object with its count; kinds as in RDSLikeGroupDTO. */
    private JsonObject likesOf(int userId) {
        JsonObject stored = likes.computeIfAbsent(userId, id -> new JsonObject());
        JsonObject group = new JsonObject();
        for (String kind : LIKE_KINDS) {
            JsonArray list = new JsonArray();
            if (stored.has(kind)) {
                for (Map.Entry<String, JsonElement> like : stored.getAsJsonObject(kind).entrySet()) {
                    JsonObject item = new JsonObject();
                    item.addProperty("objId", like.getKey());
                    item.addProperty("likes", like.getValue().getAsInt());
                    list.add(item);
                }
            }
            group.add(kind, list);
        }
        return group;
    }

    /** Each entry adds its likes (+1 or -1) to the object's count; a count down to 0 is dropped. */
    private Reply addLikes(int userId, JsonObject group) {
        JsonObject stored = likes.computeIfAbsent(userId, id -> new JsonObject());
        for (String kind : LIKE_KINDS) {
            JsonArray list = group.getAsJsonArray(kind);
            if (list == null) {
                continue;
            }
            if (!stored.has(kind)) {
                stored.add(kind, new JsonObject());
            }
            JsonObject counts = stored.getAsJsonObject(kind);
            for (JsonElement element : list) {
                JsonObject like = element.getAsJsonObject();
                String objId = text(like, "objId");
                int count = (counts.has(objId) ? counts.get(objId).getAsInt() : 0) + like.get("likes").getAsInt();
                if (count > 0) {
                    counts.addProperty(objId, count);
                } else {
                    counts.remove(objId);
                }
            }
        }
        return ok(status("Like salvati"));
    }

    private Reply sendMessage(int userId, JsonObject body) {
        String text = text(body, "message");
        if (text == null || text.trim().isEmpty()) {
            return error(400, "Il messaggio è vuoto");
        }
        JsonObject user = users.get(userId);
        String nickname = text(body, "nickname") != null ? text(body, "nickname") : text(user, "rds_user_data_nickname");
        String avatar = text(body, "avatar") != null ? text(body, "avatar") : "NOIMG";
        JsonObject message = new JsonObject();
        message.addProperty("msg_id", String.valueOf(nextMessageId++));
        message.addProperty("nickname", nickname);
        message.addProperty("avatar", avatar);
        message.addProperty("servizio", "APP");
        message.addProperty("message", text.trim());
        messages.add(0, message);
        return ok(message);
    }

    private Reply notificationSettings(JsonObject body) {
        String deviceToken = text(body, "device_token");
        if (deviceToken == null || deviceToken.isEmpty()) {
            return error(400, "Dispositivo sconosciuto");
        }
        deviceSettings.put(deviceToken, body);
        return ok(status("Preferenze salvate"));
    }

    private Reply notificationStatus(int userId) {
        int unread = 0;
        for (JsonElement notification : notifications.get(userId)) {
            if (!notification.getAsJsonObject().get("letta").getAsBoolean()) {
                unread++;
            }
        }
        JsonObject reply = status(null);
        reply.addProperty("notificheToRead", unread);
        return ok(reply);
    }

    private Reply readNotifications(int userId) {
        for (JsonElement notification : notifications.get(userId)) {
            notification.getAsJsonObject().addProperty("letta", true);
        }
        return ok(status(null));
    }

    /** Deletes the notification with the same text and time, or all of them. */
    private Reply deleteNotification(int userId, JsonObject body) {
        JsonArray received = notifications.get(userId);
        if (body.has("all") && body.get("all").getAsBoolean()) {
            while (received.size() > 0) {
                received.remove(0);
            }
            return ok(status("Notifiche cancellate"));
        }
        JsonObject wanted = body.getAsJsonObject("notification");
        for (Iterator<JsonElement> it = received.iterator(); wanted != null && it.hasNext(); ) {
            JsonObject notification = it.next().getAsJsonObject();
            if (String.valueOf(text(notification, "messaggio")).equals(text(wanted, "messaggio"))
                    && String.valueOf(text(notification, "orario")).equals(text(wanted, "orario"))) {
                it.remove();
                return ok(status("Notifica cancellata"));
            }
        }
        return error(404, "Notifica non trovata");
    }

    // endregion

    // region Schedule, programmes, songs

    private static LocalDateTime now() {
        return LocalDateTime.now(clock);
    }

    private static int minutes(String hhmm) {
        String[] hm = hhmm.split(":");
        return Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]);
    }

    private JsonObject byId(String array, String idField, int id) {
        for (JsonElement element : data.getAsJsonArray(array)) {
            if (element.getAsJsonObject().get(idField).getAsInt() == id) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** The slots of a day (1 = Monday), in order, as PalinsestoDTO. */
    private JsonArray palinsesto(int day) {
        List<JsonObject> slots = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("palinsesto")) {
            JsonObject slot = element.getAsJsonObject();
            for (JsonElement giorno : slot.getAsJsonArray("giorni")) {
                if (giorno.getAsInt() == day) {
                    slots.add(slot);
                }
            }
        }
        slots.sort((a, b) -> minutes(text(a, "oraInizio")) - minutes(text(b, "oraInizio")));
        JsonArray list = new JsonArray();
        for (JsonObject slot : slots) {
            list.add(palinsestoItem(slot));
        }
        return list;
    }

    private JsonObject palinsestoItem(JsonObject slot) {
        JsonObject programma = byId("programmi", "conduzioneId", slot.get("conduzioneId").getAsInt());
        JsonArray conduttori = new JsonArray();
        StringBuilder names = new StringBuilder();
        for (JsonElement id : programma.getAsJsonArray("conduttori")) {
            JsonObject conduttore = byId("conduttori", "conduttoreId", id.getAsInt());
            conduttori.add(conduttore);
            names.append(names.length() > 0 ? " e " : "").append(text(conduttore, "nomeComepleto"));
        }
        JsonObject item = new JsonObject();
        item.addProperty("conduzioneProg", text(programma, "conduzioneProg"));
        item.addProperty("conduttoriNomeCompleto", names.toString());
        item.addProperty("oraInizio", text(slot, "oraInizio"));
        item.addProperty("oraFine", text(slot, "oraFine"));
        // The programme's id: the app likes a programme under it, from the home page and the list.
        item.addProperty("conduttoriId", programma.get("conduzioneId").getAsInt());
        item.add("conduttori", conduttori);
        return item;
    }

    private Reply onair() {
        JsonObject slot = slotAt(now());
        return slot != null ? ok(palinsestoItem(slot)) : error(404, "Nessun programma in onda");
    }

    /** The schedule's slot (as in the data file) at time, or null. */
    private JsonObject slotAt(LocalDateTime time) {
        int minute = time.getHour() * 60 + time.getMinute();
        int day = time.getDayOfWeek().getValue();
        for (JsonElement element : data.getAsJsonArray("palinsesto")) {
            JsonObject slot = element.getAsJsonObject();
            int end = minutes(text(slot, "oraFine"));
            if (slot.getAsJsonArray("giorni").contains(new com.google.gson.JsonPrimitive(day))
                    && minutes(text(slot, "oraInizio")) <= minute && minute < (end == 0 ? 24 * 60 : end)) {
                return slot;
            }
        }
        return null;
    }

    private JsonObject programmaJson(JsonObject programma) {
        StringBuilder names = new StringBuilder();
        for (JsonElement id : programma.getAsJsonArray("conduttori")) {
            names.append(names.length() > 0 ? " e " : "").append(text(byId("conduttori", "conduttoreId", id.getAsInt()), "nomeComepleto"));
        }
        int id = programma.get("conduzioneId").getAsInt();
        JsonObject item = new JsonObject();
        item.addProperty("conduzioneId", id);
        item.addProperty("conduzioneProg", text(programma, "conduzioneProg"));
        item.addProperty("conduzioneImmagine", "{base}/media/img/programma-" + id + ".png");
        item.addProperty("conduzioneConduttoriDescription", names.toString());
        return item;
    }

    private Reply programmi() {
        JsonArray list = new JsonArray();
        for (JsonElement programma : data.getAsJsonArray("programmi")) {
            if (programma.getAsJsonObject().getAsJsonArray("podcast").size() > 0) {
                list.add(programmaJson(programma.getAsJsonObject()));
            }
        }
        return ok(withStatus("data", list));
    }

    private void addPodcasts(JsonObject programma, JsonArray list) {
        int conduzioneId = programma.get("conduzioneId").getAsInt();
        for (JsonElement element : programma.getAsJsonArray("podcast")) {
            JsonObject podcast = element.getAsJsonObject();
            String id = podcast.get("podcastId").getAsString();
            JsonObject item = podcast.deepCopy();
            item.addProperty("conduzioneId", conduzioneId);
            item.addProperty("conduzioneNome", text(programma, "conduzioneProg"));
            item.addProperty("conduzioneImmagine", "{base}/media/img/programma-" + conduzioneId + ".png");
            item.addProperty("audioUrl", "{base}/stream/podcast/" + id + "/audio");
            item.addProperty("videoUrl", "{base}/stream/podcast/" + id + "/video");
            item.addProperty("shareAudioUrl", "{base}/podcast/" + id);
            item.addProperty("shareVideoUrl", "{base}/podcast/" + id + "/video");
            list.add(item);
        }
    }

    private Reply podcastByProgramma(int conduzioneId) {
        JsonObject programma = byId("programmi", "conduzioneId", conduzioneId);
        if (programma == null) {
            return error(404, "Programma sconosciuto");
        }
        JsonArray list = new JsonArray();
        addPodcasts(programma, list);
        return ok(withStatus("podcast", list));
    }

    private Reply podcastByConduttore(int conduttoreId) {
        if (byId("conduttori", "conduttoreId", conduttoreId) == null) {
            return error(404, "Conduttore sconosciuto");
        }
        JsonArray list = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("programmi")) {
            JsonObject programma = element.getAsJsonObject();
            for (JsonElement id : programma.getAsJsonArray("conduttori")) {
                if (id.getAsInt() == conduttoreId) {
                    addPodcasts(programma, list);
                }
            }
        }
        return ok(withStatus("podcast", list));
    }

    /** A song of the rotation with the time it started. */
    private static class Airing {
        final JsonObject song;
        final long start;

        Airing(JsonObject song, long start) {
            this.song = song;
            this.start = start;
        }
    }

    /**
     * The songs play one after the other, round the clock: the one on air at time, moved by
     * offset songs (negative = earlier).
     */
    private Airing songAt(LocalDateTime time, int offset) {
        JsonArray songs = data.getAsJsonArray("brani");
        long cycle = 0;
        for (JsonElement song : songs) {
            cycle += song.getAsJsonObject().get("duration").getAsLong();
        }
        long second = time.atZone(ZoneId.systemDefault()).toEpochSecond();
        long start = second - Math.floorMod(second, cycle);
        int index = 0;
        long duration = songs.get(0).getAsJsonObject().get("duration").getAsLong();
        while (start + duration <= second) {
            start += duration;
            index++;
            duration = songs.get(index).getAsJsonObject().get("duration").getAsLong();
        }
        for (; offset > 0; offset--) {
            start += songs.get(index).getAsJsonObject().get("duration").getAsLong();
            index = (index + 1) % songs.size();
        }
        for (; offset < 0; offset++) {
            index = (index + songs.size() - 1) % songs.size();
            start -= songs.get(index).getAsJsonObject().get("duration").getAsLong();
        }
        return new Airing(songs.get(index).getAsJsonObject(), start);
    }

    private static String cover(JsonObject song) {
        return "{base}/media/img/brano-" + song.get("id").getAsString() + ".png";
    }

    private JsonObject musicLog(Airing airing) {
        JsonObject item = new JsonObject();
        item.addProperty("music_log_idmusicdb", airing.song.get("id").getAsLong());
        item.addProperty("music_log_title", text(airing.song, "title"));
        item.addProperty("music_log_artist", text(airing.song, "artist"));
        item.addProperty("music_log_cover_200x200", cover(airing.song));
        item.addProperty("music_log_cover_full", cover(airing.song));
        item.addProperty("lyrics", text(airing.song, "lyrics"));
        return item;
    }

    private JsonObject playlist(List<Airing> airings) {
        JsonArray list = new JsonArray();
        for (Airing airing : airings) {
            JsonObject item = new JsonObject();
            item.addProperty("objId", airing.song.get("id").getAsString());
            item.addProperty("title", text(airing.song, "title"));
            item.addProperty("artist", text(airing.song, "artist"));
            item.addProperty("datetime", DATE_TIME.format(java.time.Instant.ofEpochSecond(airing.start).atZone(ZoneId.systemDefault())));
            item.addProperty("cover_thumb", cover(airing.song));
            item.addProperty("cover_medium", cover(airing.song));
            list.add(item);
        }
        JsonObject playlist = status(null);
        playlist.add("list", list);
        return playlist;
    }

    /** The song on air and the next nine. */
    private List<Airing> currentPlaylist() {
        List<Airing> list = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            list.add(songAt(now(), i));
        }
        return list;
    }

    /** Songs played in the last day before the one on air, newest first, within from/to, by page. */
    private List<Airing> played(Map<String, String> query) {
        long now = now().atZone(ZoneId.systemDefault()).toEpochSecond();
        long from = query.containsKey("from") ? epoch(query.get("from")) : now - 24 * 3600;
        long to = query.containsKey("to") ? epoch(query.get("to")) : now;
        int skip = (query.containsKey("page") ? Integer.parseInt(query.get("page")) : 0) * PAGE_SIZE;
        List<Airing> list = new ArrayList<>();
        for (int offset = -1; list.size() < PAGE_SIZE; offset--) {
            Airing airing = songAt(now(), offset);
            if (airing.start < from || airing.start < now - 24 * 3600) {
                break;
            }
            if (airing.start <= to && skip-- <= 0) {
                list.add(airing);
            }
        }
        return list;
    }

    private static long epoch(String dateTime) {
        return LocalDateTime.parse(dateTime, DATE_TIME).atZone(ZoneId.systemDefault()).toEpochSecond();
    }

    private JsonArray channels() {
        JsonArray list = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("canali")) {
            JsonObject channel = element.getAsJsonObject().deepCopy();
            channel.addProperty("currentUrl", "{base}" + PREFIX + "/network/current/" + text(channel, "appID"));
            channel.addProperty("streamUrl", "{base}/stream/audio?channel=" + text(channel, "appID"));
            list.add(channel);
        }
        return list;
    }

    /** A sister channel plays the same rotation, offset seconds ahead. */
    private Reply channelCurrent(String appId) {
        for (JsonElement element : data.getAsJsonArray("canali")) {
            JsonObject channel = element.getAsJsonObject();
            if (appId.equals(text(channel, "appID"))) {
                LocalDateTime time = now().plusSeconds(channel.get("offset").getAsLong());
                JsonObject reply = status(null);
                reply.add("previousSong", musicLog(songAt(time, -1)));
                reply.add("currentSong", musicLog(songAt(time, 0)));
                reply.add("nextSong", musicLog(songAt(time, 1)));
                return ok(reply);
            }
        }
        return error(404, "Canale sconosciuto");
    }

    // endregion

    /** A plain square PNG for each image name, its colour taken from the name. */
    private byte[] image(String name) throws IOException {
        byte[] png = images.get(name);
        if (png == null) {
            BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
            Color color = Color.getHSBColor((name.hashCode() & 0xffff) / 65536f, 0.55f, 0.85f);
            for (int y = 0; y < image.getHeight(); y++) {
                for (int x = 0; x < image.getWidth(); x++) {
                    image.setRGB(x, y, color.getRGB());
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            png = out.toByteArray();
            images.put(name, png);
        }
        return png;
    }
}
