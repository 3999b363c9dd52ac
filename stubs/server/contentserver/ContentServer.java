/*
 * The small working replacement of the app's content server, for the tests and the start command.
 * One HTTP server on 127.0.0.1 that reads stubs/server/data.json (or the file named by the system
 * property contentserver.data) and computes every answer from the request and that data: paging,
 * search by text and type, login, register, forgot password, suggestions and favourites.
 * Protocol: POST application/x-www-form-urlencoded "method=<m>&page=<n>&<key>=<value>..."; answer HTTP 200
 * with a JSON object holding "success" and "message"; an unknown method gets HTTP 400.
 */
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * The content server replacement: start(port), port(), stop(); main(args) runs it from the command line.
 */
public class ContentServer {

    static final int PAGE_SIZE = 4;

    private final JSONObject data;
    private final List<JSONObject> suggestions = new ArrayList<>();
    private final HttpServer server;
    private final ExecutorService executor;

    private ContentServer(JSONObject data, int port) throws IOException {
        this.data = data;
        executor = Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "content-server");
            thread.setDaemon(true);
            return thread;
        });
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    /** Starts the server on the port (0 = any free port) with the data file's content. */
    public static ContentServer start(int port) {
        try {
            File file = dataFile();
            return new ContentServer(new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)), port);
        } catch (Exception e) {
            throw new IllegalStateException("content server could not start: " + e, e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        ContentServer contentServer = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Content server on http://127.0.0.1:" + contentServer.port() + "/");
    }

    /** The system property contentserver.data, else stubs/server/data.json in the working directory or above it. */
    private static File dataFile() {
        String path = System.getProperty("contentserver.data");
        if (path != null && !path.isEmpty()) {
            return new File(path);
        }
        for (File dir = new File("").getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
            File file = new File(dir, "stubs/server/data.json");
            if (file.isFile()) {
                return file;
            }
        }
        throw new IllegalStateException("stubs/server/data.json not found from " + new File("").getAbsolutePath());
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JSONObject answer;
        try {
            Map<String, String> params = new HashMap<>();
            parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
            synchronized (data) {
                answer = answer(params);
            }
            if (answer == null) {
                status = 400;
                answer = reply("0", "Unknown method: " + params.get("method"));
            }
        } catch (RuntimeException e) {
            status = 500;
            answer = reply("0", String.valueOf(e));
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** The answer to one request, or null for an unknown method. */
    private JSONObject answer(Map<String, String> params) {
        String id = params.getOrDefault("id", "");
        String email = params.getOrDefault("email", "").trim();
        String password = params.getOrDefault("password", "");
        int page = 1;
        try {
            page = Math.max(1, Integer.parseInt(params.getOrDefault("page", "1").trim()));
        } catch (NumberFormatException ignored) {
            // no page: the first one
        }
        JSONObject user = user(email);
        switch (params.getOrDefault("method", "")) {
            case "home": {
                JSONObject home = data.optJSONObject("home");
                return ok("banners", list(all("banners"), this::banner, 0),
                        "albums", list(byIds("albums", home.optJSONArray("recent_album_ids")), this::album, 0),
                        "artists", list(byIds("artists", home.optJSONArray("popular_artist_ids")), this::named, 0),
                        "songs", list(byIds("songs", home.optJSONArray("trending_song_ids")), this::song, 0));
            }
            case "album_list":
                return ok("albums", list(all("albums"), this::album, page));
            case "artist_album_list":
                return ok("albums", list(where("albums", a -> id.equals(a.optString("artist_id"))), this::album, page));
            case "artist_list":
                return ok("artists", list(all("artists"), this::named, page));
            case "all_songs":
                return ok("songs", list(all("songs"), this::song, page));
            case "album_songs":
                return ok("songs", list(where("songs", s -> id.equals(s.optString("album_id"))), this::song, page));
            case "artist_songs":
                return ok("songs", list(where("songs", s -> id.equals(s.optString("artist_id"))), this::song, page));
            case "playlist_songs": {
                List<JSONObject> playlist = where("playlists", p -> id.equals(p.optString("id")));
                return ok("songs", list(playlist.isEmpty() ? playlist
                        : byIds("songs", playlist.get(0).optJSONArray("song_ids")), this::song, page));
            }
            case "playlists":
                return ok("playlists", list(all("playlists"), this::named, page));
            case "song_search": {
                String text = params.getOrDefault("search_text", "").replace("%20", " ").trim().toLowerCase(Locale.ROOT);
                String type = params.getOrDefault("search_type", "");
                Predicate<String> hit = value -> value.toLowerCase(Locale.ROOT).contains(text);
                Predicate<String> wanted = kind -> type.isEmpty() || type.equals(kind);
                return ok("songs", list(wanted.test("song") ? where("songs", s -> hit.test(s.optString("title"))
                                || hit.test(artistName(s))) : List.of(), this::song, page),
                        "artists", list(wanted.test("artist") ? where("artists", a -> hit.test(a.optString("name")))
                                : List.of(), this::named, page),
                        "albums", list(wanted.test("album") ? where("albums", a -> hit.test(a.optString("name")))
                                : List.of(), this::album, page));
            }
            case "user_favourites":
                return user == null ? reply("0", "No account with this email")
                        : ok("songs", list(byIds("songs", user.optJSONArray("favourite_song_ids")), this::song, page));
            case "user_login":
                if (user == null) {
                    return reply("0", "No account with this email");
                }
                if (!user.optString("password").equals(password)) {
                    return reply("0", "Incorrect password");
                }
                return obj("success", "1", "message", "Login successful", "name", user.optString("name"),
                        "image", user.optString("image"));
            case "user_register": {
                String name = params.getOrDefault("name", "").trim();
                if (name.isEmpty() || email.isEmpty() || password.isEmpty()) {
                    return reply("0", "Please fill in name, email and password");
                }
                if (user != null) {
                    return reply("0", "This email is already registered");
                }
                data.optJSONArray("users").put(obj("name", name, "email", email, "password", password, "image", "",
                        "phone", params.getOrDefault("phone", ""), "favourite_song_ids", new JSONArray()));
                return reply("1", "Registration successful");
            }
            case "forgot_pass":
                return user == null ? reply("0", "No account with this email")
                        : reply("1", "Password reset instructions were sent to " + user.optString("email"));
            case "suggestion": {
                String message = params.getOrDefault("message", "").trim();
                if (message.isEmpty()) {
                    return reply("0", "Please write your suggestion");
                }
                suggestions.add(obj("email", email, "message", message));
                return reply("1", "Thank you for your suggestion");
            }
            case "app_settings": {
                JSONObject settings = data.optJSONObject("settings");
                Map<String, Object> answer = map("success", "1", "message", "OK");
                for (Iterator<String> keys = settings.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    answer.put(key, settings.opt(key));
                }
                return new JSONObject(answer);
            }
            case "auth_check":
                if (email.isEmpty()) {
                    return reply("1", "Guest");
                }
                return user != null && user.optString("password").equals(password)
                        ? obj("success", "1", "message", "Verified", "name", user.optString("name"))
                        : reply("-1", "Your login is no longer valid");
            default:
                return null;
        }
    }

    // --- the data ---

    private List<JSONObject> all(String kind) {
        return where(kind, item -> true);
    }

    private List<JSONObject> where(String kind, Predicate<JSONObject> test) {
        List<JSONObject> found = new ArrayList<>();
        JSONArray items = data.optJSONArray(kind);
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item != null && test.test(item)) {
                found.add(item);
            }
        }
        return found;
    }

    /** The items of a kind with the ids, in the ids' order (unknown ids left out). */
    private List<JSONObject> byIds(String kind, JSONArray ids) {
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            String id = ids.optString(i);
            found.addAll(where(kind, item -> id.equals(item.optString("id"))));
        }
        return found;
    }

    private JSONObject user(String email) {
        List<JSONObject> users = email.isEmpty() ? List.of() : where("users", u -> email.equalsIgnoreCase(u.optString("email")));
        return users.isEmpty() ? null : users.get(0);
    }

    private String artistName(JSONObject item) {
        List<JSONObject> artists = where("artists", a -> a.optString("id").equals(item.optString("artist_id")));
        return artists.isEmpty() ? "" : artists.get(0).optString("name");
    }

    // --- the answers: one conversion per kind, one paging helper ---

    private JSONObject song(JSONObject s) {
        return obj("id", s.optString("id"), "title", s.optString("title"), "artist", artistName(s), "url", s.optString("url"));
    }

    private JSONObject album(JSONObject a) {
        return obj("id", a.optString("id"), "name", a.optString("name"), "artist", artistName(a));
    }

    /** An artist or a server playlist: {id, name}. */
    private JSONObject named(JSONObject o) {
        return obj("id", o.optString("id"), "name", o.optString("name"));
    }

    private JSONObject banner(JSONObject b) {
        return obj("id", b.optString("id"), "name", b.optString("name"),
                "songs", list(byIds("songs", b.optJSONArray("song_ids")), this::song, 0));
    }

    /** Page n (from 1) of the items, PAGE_SIZE each, converted; page 0 = all of them. */
    private static JSONArray list(List<JSONObject> items, Function<JSONObject, JSONObject> kind, int page) {
        JSONArray out = new JSONArray();
        int from = page == 0 ? 0 : (page - 1) * PAGE_SIZE;
        int to = page == 0 ? items.size() : Math.min(items.size(), page * PAGE_SIZE);
        for (int i = from; i < to; i++) {
            out.put(kind.apply(items.get(i)));
        }
        return out;
    }

    /** A good answer with its lists: ok("songs", [..], ...). */
    private static JSONObject ok(Object... lists) {
        Map<String, Object> answer = map("success", "1", "message", "OK");
        answer.putAll(map(lists));
        return new JSONObject(answer);
    }

    private static JSONObject reply(String success, String message) {
        return obj("success", success, "message", message);
    }

    private static JSONObject obj(Object... keyValues) {
        return new JSONObject(map(keyValues));
    }

    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }
}
