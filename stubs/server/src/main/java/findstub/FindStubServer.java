/*
 * Stand-in for the app's backend: the Find REST API (/api/), the SignalR chat hub (/signalr/, see ChatHub),
 * the Kin backend (root paths, see KinBackend), Google Places autocomplete/details (/maps/api/place/) and the
 * S3 picture store used by AwsHelper (any other PUT/GET path). One JDK HTTP server on a loopback port, state in
 * memory, optionally seeded from a JSON file of users and places.
 */
package findstub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FindStubServer {

    static final Gson GSON = new Gson();
    /** ApiUser fields that user/login takes from the app. */
    private static final List<String> PROFILE_KEYS = Arrays.asList("sn_id", "fullName", "first_name", "last_name",
            "userEmail", "access_token", "profile_pic_url", "gender", "college_name", "current_work", "description",
            "birthday", "age", "currentLongitude", "currentLatitude", "relationship_status", "intrested_in",
            "isGetNotifications", "profile_pic_url_android", "kin_user_id");
    /** Stored user keys never shown to other users. */
    private static final List<String> PRIVATE_KEYS = Arrays.asList("friends", "likes", "access_token", "userEmail",
            "device_token", "birthday", "currentLatitude", "currentLongitude");
    static final int STATUS_READ = 2;

    private final HttpServer http;
    private final KinBackend kin = new KinBackend();
    final ChatHub hub = new ChatHub(this);

    // State, guarded by this.
    final Map<Integer, JsonObject> users = new TreeMap<Integer, JsonObject>();
    final List<JsonObject> messages = new ArrayList<JsonObject>();
    private final List<JsonObject> likePages = new ArrayList<JsonObject>();
    private final List<JsonObject> places = new ArrayList<JsonObject>();
    private final List<JsonObject> relations = new ArrayList<JsonObject>();
    private final Map<String, byte[]> pictures = new HashMap<String, byte[]>();
    private final Map<String, String> pictureTypes = new HashMap<String, String>();
    private int nextUserId = 1;

    private FindStubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "find-stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
    }

    /** Starts a server on the port (0 = any free port), seeded from the JSON file if a path is given. */
    public static FindStubServer start(int port, String seedPath) throws IOException {
        FindStubServer server = new FindStubServer(port);
        if (seedPath != null) {
            server.seed(JsonParser.parseString(new String(Files.readAllBytes(Paths.get(seedPath)),
                    StandardCharsets.UTF_8)).getAsJsonObject());
        }
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        FindStubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? args[1] : null);
        System.out.println("Find stub server listening on " + server.url());
        Thread.currentThread().join();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** http://127.0.0.1:PORT */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    /** Points the app's settings (find.api.url, kin.api.url, places.api.url, s3.endpoint, signalr.url) here. */
    public void setSystemProperties() {
        System.setProperty("find.api.url", url() + "/api/");
        System.setProperty("kin.api.url", url() + "/");
        System.setProperty("places.api.url", url() + "/maps/api/place");
        System.setProperty("s3.endpoint", url());
        System.setProperty("signalr.url", url() + "/signalr/chathub");
    }

    /** A copy of the stored user (private keys included), or null. */
    public synchronized JsonObject user(int userId) {
        JsonObject user = users.get(userId);
        return user == null ? null : user.deepCopy();
    }

    public synchronized JsonObject userByFacebookId(String snId) {
        JsonObject user = userBySnId(snId);
        return user == null ? null : user.deepCopy();
    }

    /** Copies of every stored chat message, oldest first. */
    public synchronized List<JsonObject> messages() {
        List<JsonObject> copies = new ArrayList<JsonObject>();
        for (JsonObject message : messages) copies.add(message.deepCopy());
        return copies;
    }

    // ---- seed

    private synchronized void seed(JsonObject seed) {
        if (seed.has("users")) {
            for (JsonElement element : seed.getAsJsonArray("users")) {
                JsonObject user = element.getAsJsonObject().deepCopy();
                JsonArray likes = new JsonArray();
                if (user.has("likes")) {
                    for (JsonElement like : user.getAsJsonArray("likes")) {
                        JsonObject page = like.getAsJsonObject();
                        likes.add(likePage(str(page, "id"), str(page, "name")));
                    }
                }
                user.add("likes", likes);
                if (!user.has("friends")) user.add("friends", new JsonArray());
                int id = user.has("user_id") ? intOf(user, "user_id", 0) : nextUserId;
                user.addProperty("user_id", String.valueOf(id));
                users.put(id, user);
                nextUserId = Math.max(nextUserId, id + 1);
            }
        }
        if (seed.has("places")) {
            for (JsonElement place : seed.getAsJsonArray("places")) places.add(place.getAsJsonObject());
        }
    }

    /** The stored like page's Facebook id, added to the page list on first sight. */
    private String likePage(String snId, String name) {
        for (JsonObject page : likePages) {
            if (snId.equals(str(page, "like_page_sn_id"))) return snId;
        }
        JsonObject page = new JsonObject();
        page.addProperty("like_page_id", String.valueOf(likePages.size() + 1));
        page.addProperty("like_page_sn_id", snId);
        page.addProperty("like_page_name", name);
        page.addProperty("status", "1");
        likePages.add(page);
        return snId;
    }

    // ---- HTTP

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        try {
            if (path.startsWith("/signalr/")) {
                hub.handle(ex, path, form(ex.getRequestURI().getRawQuery()), body(ex));
                return;
            }
            JsonElement answer;
            if (path.startsWith("/api/")) {
                answer = api(ex, path.substring("/api/".length()));
            } else if (path.startsWith("/maps/api/place/")) {
                answer = places(path.substring("/maps/api/place/".length()), form(ex.getRequestURI().getRawQuery()));
            } else if (KinBackend.PATHS.contains(path)) {
                answer = kin.answer(path, form(ex.getRequestURI().getRawQuery()), new String(body(ex), StandardCharsets.UTF_8));
            } else {
                picture(ex, path);
                return;
            }
            send(ex, 200, answer);
        } catch (ApiError e) {
            sendError(ex, e.code, e.getMessage());
        } catch (RuntimeException e) {
            sendError(ex, 400, String.valueOf(e));
        }
    }

    static void send(HttpExchange ex, int code, JsonElement json) throws IOException {
        byte[] bytes = GSON.toJson(json).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** The error body: ErrorResponse's code and message, and "body" for network/ErrorHandler. */
    static void sendError(HttpExchange ex, int code, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        error.addProperty("body", message);
        send(ex, code, error);
    }

    static byte[] body(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /** Form fields or query parameters as a JsonObject of strings. */
    static JsonObject form(String encoded) throws UnsupportedEncodingException {
        JsonObject fields = new JsonObject();
        if (encoded == null || encoded.isEmpty()) return fields;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            fields.addProperty(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return fields;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static Double dbl(JsonObject o, String key) {
        String s = str(o, key);
        return s == null || s.isEmpty() ? null : Double.valueOf(s);
    }

    static int intOf(JsonObject o, String key, int defaultValue) {
        Double d = dbl(o, key);
        return d == null ? defaultValue : d.intValue();
    }

    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    // ---- Find REST API

    private JsonElement api(HttpExchange ex, String call) throws IOException {
        if (!"POST".equals(ex.getRequestMethod())) throw new ApiError(405, "POST only");
        String text = new String(body(ex), StandardCharsets.UTF_8);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        JsonObject p = type != null && type.contains("json") ? JsonParser.parseString(text).getAsJsonObject() : form(text);
        JsonElement result;
        synchronized (this) {
            switch (call) {
                case "user/login": result = login(p); break;
                case "user/find":
                case "User/find": result = find(p); break;
                case "userLikes/find": result = findLikePages(str(p, "search_text")); break;
                case "user/edit":
                case "user/Edit": result = edit(p); break;
                case "Messages/Conversations": result = conversations(p); break;
                case "Messages/Correspondence": result = correspondence(intOf(p, "user1", 0), intOf(p, "user2", 0)); break;
                case "user/block": result = block(p); break;
                case "user/GetMutual": result = mutualFriends(p); break;
                default: throw new ApiError(404, "No such call: " + call);
            }
        }
        JsonObject response = new JsonObject();
        response.add("body", result);
        return response;
    }

    private JsonObject userBySnId(String snId) {
        for (JsonObject user : users.values()) {
            if (snId.equals(str(user, "sn_id"))) return user;
        }
        return null;
    }

    private JsonObject user(JsonObject p, String key) {
        int id = intOf(p, key, 0);
        JsonObject user = users.get(id);
        if (user == null) throw new ApiError(404, "Unknown user " + id);
        return user;
    }

    private JsonObject login(JsonObject p) {
        String snId = str(p, "sn_id");
        if (snId == null || snId.isEmpty()) throw new ApiError(400, "sn_id is required");
        JsonObject user = userBySnId(snId);
        if (user == null) {
            user = new JsonObject();
            user.addProperty("user_id", String.valueOf(nextUserId));
            user.add("likes", new JsonArray());
            user.add("friends", new JsonArray());
            users.put(nextUserId++, user);
        }
        for (String key : PROFILE_KEYS) {
            JsonElement value = p.get(key);
            if (value != null && value.isJsonPrimitive() && !value.getAsString().isEmpty()) user.add(key, value);
        }
        JsonObject response = new JsonObject();
        response.addProperty("user_id", Integer.parseInt(str(user, "user_id")));
        String picture = absolute(str(user, "profile_pic_url_android"));
        response.addProperty("profile_pic_android", picture == null ? "" : picture);
        String description = str(user, "description");
        response.addProperty("description", description == null ? "" : description);
        response.addProperty("kin_user_id", str(user, "kin_user_id"));
        return response;
    }

    /** Seed pictures may be paths on this server. */
    private String absolute(String url) {
        return url != null && url.startsWith("/") ? url() + url : url;
    }

    /** Miles between the point and the user's stored location, or null if either is unknown. */
    private static Double miles(Double lat, Double lng, JsonObject user) {
        Double userLat = dbl(user, "currentLatitude");
        Double userLng = dbl(user, "currentLongitude");
        if (lat == null || lng == null || userLat == null || userLng == null) return null;
        double dLat = Math.toRadians(userLat - lat);
        double dLng = Math.toRadians(userLng - lng);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat))
                * Math.cos(Math.toRadians(userLat)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 3958.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** The user as others see it, with the distance from the given point. */
    private JsonObject view(JsonObject user, Double miles) {
        JsonObject view = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : user.entrySet()) {
            if (!PRIVATE_KEYS.contains(entry.getKey())) view.add(entry.getKey(), entry.getValue().deepCopy());
        }
        for (String key : Arrays.asList("profile_pic_url", "profile_pic_url_android")) {
            if (str(user, key) != null) view.addProperty(key, absolute(str(user, key)));
        }
        if (miles != null) {
            view.addProperty("distance", miles);
            view.addProperty("distance_formatted", String.format(Locale.US, "%.1f", miles));
        }
        return view;
    }

    private boolean blocked(String userA, String userB) {
        for (JsonObject relation : relations) {
            String one = str(relation, "user_1");
            String two = str(relation, "user_2");
            if ((userA.equals(one) && userB.equals(two)) || (userA.equals(two) && userB.equals(one))) return true;
        }
        return false;
    }

    private static boolean contains(JsonArray array, String value) {
        for (JsonElement e : array) {
            if (value.equals(e.getAsString())) return true;
        }
        return false;
    }

    private JsonArray find(JsonObject p) {
        JsonObject me = user(p, "user_id");
        String myId = str(me, "user_id");
        if (str(p, "device_token") != null) me.addProperty("device_token", str(p, "device_token"));
        Double lat = dbl(p, "latitude");
        Double lng = dbl(p, "longitude");
        if (lat == null || lng == null) {
            lat = dbl(me, "currentLatitude");
            lng = dbl(me, "currentLongitude");
        }
        Double maxMiles = dbl(p, "distance");
        String pageId = str(p, "like_page_id");
        String pageSnId = null;
        for (JsonObject page : likePages) {
            if (page.get("like_page_id").getAsString().equals(pageId)) pageSnId = str(page, "like_page_sn_id");
        }
        final Map<JsonObject, Double> found = new LinkedHashMap<JsonObject, Double>();
        for (JsonObject user : users.values()) {
            String id = str(user, "user_id");
            if (id.equals(myId) || blocked(myId, id)) continue;
            if (pageId != null && (pageSnId == null || !contains(user.getAsJsonArray("likes"), pageSnId))) continue;
            Double miles = miles(lat, lng, user);
            if (maxMiles != null && (miles == null || miles > maxMiles)) continue;
            found.put(user, miles);
        }
        List<JsonObject> sorted = new ArrayList<JsonObject>(found.keySet());
        Collections.sort(sorted, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                Double da = found.get(a);
                Double db = found.get(b);
                if (da == null || db == null) return da == null ? (db == null ? 0 : 1) : -1;
                return Double.compare(da, db);
            }
        });
        int offset = Math.max(0, intOf(p, "offset", 0));
        int limit = intOf(p, "limit", 0);
        int end = limit > 0 ? Math.min(sorted.size(), offset + limit) : sorted.size();
        JsonArray page = new JsonArray();
        for (int i = offset; i < end; i++) page.add(view(sorted.get(i), found.get(sorted.get(i))));
        return page;
    }

    /** Like pages whose name starts with the text, then those that contain it. */
    private JsonArray findLikePages(String text) {
        JsonArray result = new JsonArray();
        if (text == null || text.trim().isEmpty()) return result;
        String needle = text.trim().toLowerCase(Locale.ROOT);
        for (int pass = 0; pass < 2; pass++) {
            for (JsonObject page : likePages) {
                String name = str(page, "like_page_name").toLowerCase(Locale.ROOT);
                if (pass == 0 ? name.startsWith(needle) : !name.startsWith(needle) && name.contains(needle)) {
                    result.add(page.deepCopy());
                }
            }
        }
        return result;
    }

    /** user/edit (JSON) and user/Edit (form): location, device token, Kin user id, picture, description. */
    private JsonObject edit(JsonObject p) {
        JsonObject user = user(p, "user_id");
        String[][] fields = {{"current_location_latitude", "currentLatitude"}, {"current_location_longitude", "currentLongitude"},
                {"device_token", "device_token"}, {"kin_user_id", "kin_user_id"},
                {"profile_pic_url_android", "profile_pic_url_android"}, {"description", "description"}};
        for (String[] field : fields) {
            JsonElement value = p.get(field[0]);
            if (value != null && !value.isJsonNull()) user.add(field[1], value);
        }
        JsonObject response = new JsonObject();
        response.addProperty("user_id", Integer.parseInt(str(user, "user_id")));
        return response;
    }

    private JsonArray conversations(JsonObject p) {
        JsonObject me = user(p, "user_id");
        int myId = Integer.parseInt(str(me, "user_id"));
        Double lat = dbl(p, "latitude");
        Double lng = dbl(p, "longitude");
        if (lat == null || lng == null) {
            lat = dbl(me, "currentLatitude");
            lng = dbl(me, "currentLongitude");
        }
        Map<Integer, JsonObject> last = new LinkedHashMap<Integer, JsonObject>();
        Map<Integer, Integer> unread = new HashMap<Integer, Integer>();
        for (JsonObject message : messages) {
            int from = intOf(message, "from_user", 0);
            int to = intOf(message, "to_user", 0);
            int other = from == myId ? to : to == myId ? from : 0;
            if (other == 0 || other == myId) continue;
            last.remove(other);
            last.put(other, message);
            int count = unread.containsKey(other) ? unread.get(other) : 0;
            if (to == myId && intOf(message, "status", 0) != STATUS_READ) count++;
            unread.put(other, count);
        }
        List<Integer> newestFirst = new ArrayList<Integer>(last.keySet());
        Collections.reverse(newestFirst);
        JsonArray result = new JsonArray();
        for (int other : newestFirst) {
            JsonObject user = users.get(other);
            if (user == null || blocked(String.valueOf(myId), String.valueOf(other))) continue;
            JsonObject view = view(user, miles(lat, lng, user));
            String date = str(last.get(other), "created_date");
            view.addProperty("last_message_date", date == null ? "" : date);
            view.addProperty("last_message_body", str(last.get(other), "body"));
            view.addProperty("unread", unread.get(other));
            result.add(view);
        }
        return result;
    }

    private JsonArray correspondence(int user1, int user2) {
        JsonArray result = new JsonArray();
        for (JsonObject message : messages) {
            int from = intOf(message, "from_user", 0);
            int to = intOf(message, "to_user", 0);
            if ((from == user1 && to == user2) || (from == user2 && to == user1)) result.add(message.deepCopy());
        }
        return result;
    }

    private JsonObject block(JsonObject p) {
        String one = String.valueOf(intOf(user(p, "user_1"), "user_id", 0));
        String two = String.valueOf(intOf(user(p, "user_2"), "user_id", 0));
        JsonObject relation = new JsonObject();
        relation.addProperty("relation_id", relations.size() + 1);
        relation.addProperty("user_1", one);
        relation.addProperty("user_2", two);
        relation.add("block", p.get("block"));
        relation.add("block_chat", p.get("block_chat"));
        relations.add(relation);
        JsonObject response = new JsonObject();
        response.add("relation_id", relation.get("relation_id"));
        return response;
    }

    private JsonObject mutualFriends(JsonObject p) {
        JsonArray friendsOne = user(p, "user_1").getAsJsonArray("friends");
        JsonArray friendsTwo = user(p, "user_2").getAsJsonArray("friends");
        int count = 0;
        for (JsonElement friend : friendsOne) {
            if (contains(friendsTwo, friend.getAsString())) count++;
        }
        JsonObject response = new JsonObject();
        response.addProperty("mutual_friends", count);
        return response;
    }

    /** Stores a hub message (once per client_id and sender); returns the stored copy and whether it is new. */
    synchronized Object[] storeMessage(JsonObject message) {
        for (JsonObject stored : messages) {
            if (str(stored, "client_id").equals(str(message, "client_id"))
                    && intOf(stored, "from_user", 0) == intOf(message, "from_user", 0)) {
                return new Object[]{stored.deepCopy(), false};
            }
        }
        JsonObject stored = message.deepCopy();
        stored.addProperty("message_id", messages.size() + 1);
        stored.addProperty("status", 1);
        stored.addProperty("isOnline", true);
        String now = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss Z", Locale.US).format(new Date());
        if (str(stored, "created_date") == null) stored.addProperty("created_date", now);
        stored.addProperty("realDateCreated", now);
        messages.add(stored);
        return new Object[]{stored.deepCopy(), true};
    }

    /** Marks the messages from one user to the reader as read. */
    synchronized void markRead(int reader, int other) {
        for (JsonObject message : messages) {
            if (intOf(message, "from_user", 0) == other && intOf(message, "to_user", 0) == reader) {
                message.addProperty("status", STATUS_READ);
            }
        }
    }

    synchronized void saveDeviceToken(int userId, String token) {
        JsonObject user = users.get(userId);
        if (user != null && token != null) user.addProperty("device_token", token);
    }

    // ---- Google Places

    private synchronized JsonObject places(String call, JsonObject query) {
        // No key parameter is required and no status field is returned, unlike Google Places,
        // which rejects requests without an API key and puts a status such as OK or ZERO_RESULTS
        // in every answer.
        JsonObject response = new JsonObject();
        if (call.equals("autocomplete/json")) {
            String input = String.valueOf(str(query, "input")).trim().toLowerCase(Locale.ROOT);
            JsonArray predictions = new JsonArray();
            // Predictions come only from the seeded places, first those whose description starts
            // with the input, then those with a word starting with it; each carries just
            // description and place_id, without the terms, matched_substrings and
            // structured_formatting Google adds.
            for (int pass = 0; pass < 2 && !input.isEmpty(); pass++) {
                for (JsonObject place : places) {
                    String description = str(place, "description").toLowerCase(Locale.ROOT);
                    if (pass == 0 ? description.startsWith(input) : !description.startsWith(input) && wordStarts(description, input)) {
                        JsonObject prediction = new JsonObject();
                        prediction.add("description", place.get("description"));
                        prediction.add("place_id", place.get("place_id"));
                        predictions.add(prediction);
                    }
                }
            }
            response.add("predictions", predictions);
        } else if (call.equals("details/json")) {
            // An unknown or missing placeid leaves the answer an empty object here, where Google
            // answers with a NOT_FOUND or INVALID_REQUEST status.
            for (JsonObject place : places) {
                if (place.get("place_id").getAsString().equals(str(query, "placeid"))) {
                    JsonObject location = new JsonObject();
                    location.add("lat", place.get("lat"));
                    location.add("lng", place.get("lng"));
                    JsonObject geometry = new JsonObject();
                    geometry.add("location", location);
                    JsonObject result = new JsonObject();
                    result.add("geometry", geometry);
                    response.add("result", result);
                }
            }
        } else {
            throw new ApiError(404, "No such Places call: " + call);
        }
        return response;
    }

    private static boolean wordStarts(String text, String prefix) {
        for (String word : text.split("[\\s,\\-]+")) {
            if (word.startsWith(prefix)) return true;
        }
        return false;
    }

    // ---- picture store (S3 path style: /bucket/key)

    private void picture(HttpExchange ex, String path) throws IOException {
        String method = ex.getRequestMethod();
        // No request signature or credentials are checked, unlike S3, which refuses unsigned or
        // wrongly signed requests with 403.
        if ("PUT".equals(method)) {
            byte[] data = body(ex);
            String encoding = String.valueOf(ex.getRequestHeaders().getFirst("Content-Encoding"));
            String sha = String.valueOf(ex.getRequestHeaders().getFirst("x-amz-content-sha256"));
            // The chunk signatures are dropped without being checked, whereas S3 verifies each
            // one.
            if (encoding.contains("aws-chunked") || sha.startsWith("STREAMING")) data = decodeAwsChunked(data);
            synchronized (this) {
                pictures.put(path, data);
                pictureTypes.put(path, ex.getRequestHeaders().getFirst("Content-Type"));
            }
            ex.getResponseHeaders().set("ETag", "\"" + md5Hex(data) + "\"");
            ex.sendResponseHeaders(200, -1);
            ex.close();
            return;
        }
        byte[] data;
        String type;
        synchronized (this) {
            data = pictures.get(path);
            type = pictureTypes.get(path);
        }
        // HEAD and DELETE get a 404 here, though S3 supports both on stored objects.
        if (data == null || !"GET".equals(method)) {
            // The error body is this server's JSON error, not the XML error document (such as
            // NoSuchKey) that S3 returns.
            sendError(ex, 404, "No such object: " + path);
            return;
        }
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, data.length);
        OutputStream out = ex.getResponseBody();
        out.write(data);
        out.close();
    }

    /** Strips the aws-chunked framing: "hex;chunk-signature=..\r\n" data "\r\n" ... "0;..\r\n". */
    private static byte[] decodeAwsChunked(byte[] in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int i = 0;
        while (i < in.length) {
            int eol = i;
            while (eol + 1 < in.length && !(in[eol] == '\r' && in[eol + 1] == '\n')) eol++;
            String header = new String(in, i, eol - i, StandardCharsets.US_ASCII);
            int size = Integer.parseInt(header.split(";")[0].trim(), 16);
            i = eol + 2;
            if (size == 0) break;
            out.write(in, i, size);
            i += size + 2;
        }
        return out.toByteArray();
    }

    private static String md5Hex(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
