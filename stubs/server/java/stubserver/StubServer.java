package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

/**
 * A plain stand-in for the app's REST server, bound to 127.0.0.1 only. It keeps what the app
 * sends in a {@link Store} (a POST creates with a new id, PUT and PATCH merge, DELETE removes)
 * and answers reads from what it keeps; a few endpoints that are not plain reads and writes of a
 * collection (sign-up, log-in, sessions, the news feed, the nutrition diary, ...) have their own
 * routes in {@link #special}.
 * <p>
 * Start: {@code java -cp <jar>:<gson.jar> stubserver.StubServer [port]} (or -Dstubserver.port),
 * then run the app with {@code -Dnornetia.server.url=http://127.0.0.1:<port>/v1}. In a test:
 * {@code String url = StubServer.start(0); ... StubServer.stop();}.
 */
public final class StubServer {

    public static final int DEFAULT_PORT = 8090;
    public static final String BASE_PATH = "/v1";
    public static final String PORT_PROPERTY = "stubserver.port";

    /** Loopback only: the server is never reachable from another machine. */
    private static final String LOOPBACK = "127.0.0.1";

    private static final int PER_PAGE = 20;
    private static final String[] MEAL_TYPES = {"breakfast", "morning_snacks", "lunch", "afternoon_snacks",
            "dinner", "evening_snacks", "training", "pre_training", "post_training"};

    /**
     * Paths whose lists the app reads as plain JSON arrays rather than as a list object with
     * "items" ("*" stands for one segment).
     */
    private static final String[] ARRAY_PATHS = {
            "bookings/*", "bookings/*/types", "bookings/*/coaches", "bookings/*/groups", "bookings/clubs",
            "users/*/bookings", "users/*/bookings/history", "connectors",
            "users/*/stats/nutritions/types", "bands", "set_types", "timer_types", "feeds/hashtags",
            "feeds/hashtags/*", "shoppings", "shops/clubs", "nutritions/foods/types", "exercises/mentions",
            "users/*/stats/exercises/*/logs", "users/*/trainings/*/parts", "workouts/*/parts", "emojis"};

    /**
     * A path whose list the app also reads as a plain JSON array, but a page at a time, by the Link
     * header: a food's alternatives.
     */
    private static final String PAGED_ARRAY_PATH = "nutritions/foods/*/alternatives";

    /**
     * Relation collections (PUT collection/{id}) and the collection their items come from.
     */
    private static final Map<String, String> RELATION_SOURCES = Map.of(
            "following", "users", "followers", "users", "blocks", "users", "coachs", "users",
            "skills", "skills");

    /**
     * POSTs whose calls count only 204 as done (reports, hidden ads, a club's discovery and content
     * requests, sharing, health data) and those that count only 200 (joining a club, an
     * invitation, a club booking account's log-in and lost password, the Accuniq report), by the
     * last segment of their path. What they send is kept all the same.
     */
    /** The kinds of a list ("type" parameter) that ofKind keeps. */
    private static final Set<String> LIST_KINDS = Set.of("favorite", "mine", "recent");

    private static final Set<String> POSTS_WITHOUT_CONTENT = Set.of("reports", "hides", "discovery", "requests",
            "sharing", "googlefit", "healthconnect");
    private static final Set<String> POSTS_ANSWERED_OK = Set.of("athletes", "invitations", "login", "forgot_password",
            "accuniq");

    /**
     * Membership collections and the flag of their parent item that tells whether the logged
     * user is in.
     */
    private static final Map<String, String> MEMBER_FLAGS = Map.of(
            "likes", "like", "athletes", "is_member", "attendees", "is_attending");

    /**
     * The sections of an author's dashboard: the key of its "see all" list, the collection its
     * items come from (those whose author is him) and its name.
     */
    private static final String[][] DASHBOARD_SECTIONS = {{"programs", "programs", "Programs"},
            {"workouts", "workouts", "Workouts"}, {"recipes", "nutritions/recipes", "Recipes"},
            {"nutrition_plans", "nutritions/plans", "Nutrition plans"}};

    private static StubServer sRunning;

    private final Gson mGson = new GsonBuilder().serializeNulls().create();
    private final HttpServer mHttpServer;
    private final Store mStore;

    private StubServer(int port, Store store) throws IOException {
        mStore = store;
        mHttpServer = HttpServer.create(new InetSocketAddress(LOOPBACK, port), 0);
        mHttpServer.createContext("/", this::handle);
        mHttpServer.setExecutor(Executors.newFixedThreadPool(4, runnable -> {
            Thread thread = new Thread(runnable, "stub-server");
            thread.setDaemon(true);
            return thread;
        }));
    }

    /*--------------------------------------------------------*/
    /* Start and stop                                         */
    /*--------------------------------------------------------*/

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger(PORT_PROPERTY, DEFAULT_PORT);
        String url = start(port);
        System.out.println("Stub server listening; run the app with -Dnornetia.server.url=" + url);
    }

    /**
     * Starts a server with a fresh copy of the seed data, on the port (0 for any free port), and
     * returns the value for the app's nornetia.server.url property. A running server is stopped
     * first.
     */
    public static synchronized String start(int port) throws IOException {
        stop();
        StubServer server = new StubServer(port, Store.fromSeed());
        server.mHttpServer.start();
        sRunning = server;
        return baseUrl();
    }

    public static synchronized void stop() {
        if (sRunning != null) {
            sRunning.mHttpServer.stop(0);
            ((java.util.concurrent.ExecutorService) sRunning.mHttpServer.getExecutor()).shutdownNow();
            sRunning = null;
        }
    }

    /**
     * Merges the JSON object's fields into the running server's stored document at the path (for
     * example "setup"), as a PATCH of it would: a test's way to give the app other server data.
     * The next start begins from the seed again.
     */
    public static synchronized void patchDocument(String path, String json) {
        synchronized (sRunning.mStore) {
            JsonObject document = sRunning.mStore.document(path);
            if (document == null) {
                document = new JsonObject();
                sRunning.mStore.putDocument(path, document);
            }
            merge(document, JsonParser.parseString(json));
        }
    }

    /**
     * The base URL of the running server, or null when none runs.
     */
    public static synchronized String baseUrl() {
        return sRunning == null ? null : "http://" + LOOPBACK + ":" + sRunning.mHttpServer.getAddress().getPort() + BASE_PATH;
    }

    /*--------------------------------------------------------*/
    /* HTTP                                                   */
    /*--------------------------------------------------------*/

    private static final class Request {
        String method;
        List<String> segs;
        Map<String, String> query = new LinkedHashMap<>();
        JsonElement body;
        String token;
        long userId;
        String origin;

        String path() {
            return String.join("/", segs);
        }

        String param(String key) {
            return query.get(key);
        }
    }

    private static final class Reply {
        final int status;
        final JsonElement json;
        final byte[] bytes;
        final String type;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status, JsonElement json) {
            this.status = status;
            this.json = json;
            this.bytes = null;
            this.type = "application/json; charset=utf-8";
        }

        Reply(int status, byte[] bytes, String type) {
            this.status = status;
            this.json = null;
            this.bytes = bytes;
            this.type = type;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request request = parse(exchange);
            synchronized (mStore) {
                reply = request == null ? error(404, "Not found") : route(request);
            }
        } catch (RuntimeException e) {
            reply = error(500, e.toString());
        }
        byte[] bytes = reply.json != null ? mGson.toJson(reply.json).getBytes(StandardCharsets.UTF_8) : reply.bytes;
        reply.headers.forEach((key, value) -> exchange.getResponseHeaders().add(key, value));
        if (bytes == null || reply.status == 204) {
            exchange.sendResponseHeaders(reply.status, -1);
        } else {
            exchange.getResponseHeaders().add("Content-Type", reply.type);
            exchange.sendResponseHeaders(reply.status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    private Request parse(HttpExchange exchange) throws IOException {
        String rawPath = exchange.getRequestURI().getRawPath();
        if (!rawPath.equals(BASE_PATH) && !rawPath.startsWith(BASE_PATH + "/")) {
            return null;
        }
        Request request = new Request();
        request.method = exchange.getRequestMethod().toUpperCase();
        request.segs = new ArrayList<>();
        for (String seg : rawPath.substring(BASE_PATH.length()).split("/")) {
            if (!seg.isEmpty()) {
                request.segs.add(URLDecoder.decode(seg, StandardCharsets.UTF_8));
            }
        }
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                request.query.put(key, value);
            }
        }
        String host = exchange.getRequestHeaders().getFirst("Host");
        request.origin = "http://" + (host != null ? host : LOOPBACK + ":" + mHttpServer.getAddress().getPort()) + BASE_PATH;
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization != null && authorization.startsWith("Bearer ")) {
            request.token = authorization.substring("Bearer ".length()).trim();
        }
        byte[] raw;
        try (InputStream in = exchange.getRequestBody()) {
            raw = in.readAllBytes();
        }
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (raw.length > 0) {
            if (contentType != null && contentType.startsWith("multipart/")) {
                request.body = Multipart.parse(raw, contentType, this::storeUpload);
            } else {
                try {
                    request.body = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8));
                } catch (RuntimeException e) {
                    request.body = new JsonPrimitive(new String(raw, StandardCharsets.UTF_8));
                }
            }
        }
        return request;
    }

    /**
     * Keeps an uploaded file and returns the image object that points at it.
     */
    private JsonObject storeUpload(byte[] content, String contentType) {
        String name;
        synchronized (mStore) {
            name = mStore.putFile(content, contentType);
        }
        JsonObject image = new JsonObject();
        image.addProperty("id", name);
        image.addProperty("url", baseUrl() + "/files/" + name);
        return image;
    }

    /*--------------------------------------------------------*/
    /* Routing                                                */
    /*--------------------------------------------------------*/

    private Reply route(Request r) {
        // Calls that need no session
        if (r.method.equals("POST") && is(r, "users")) return signup(r);
        if (r.method.equals("POST") && is(r, "users/login")) return login(r);
        if (r.method.equals("POST") && is(r, "users/confirm")) return confirm(r);
        if (r.method.equals("POST") && is(r, "users/password/forgot")) return forgotPassword(r);
        if (r.method.equals("GET") && is(r, "files/*")) return file(r.segs.get(1));
        boolean publicRead = r.method.equals("GET") && (is(r, "setup") || is(r, "clubs/*/setup") || is(r, "policies/current"));

        Long userId = mStore.sessionUser(r.token);
        if (userId == null && !publicRead) {
            return error(401, "Authentication required");
        }
        r.userId = userId == null ? -1 : userId;
        if (r.segs.size() >= 2 && r.segs.get(0).equals("users") && r.segs.get(1).equals("me")) {
            r.segs.set(1, Long.toString(r.userId));
        }
        if (r.segs.size() >= 1 && r.segs.get(0).equals("admin")) {
            r.segs.remove(0);
        }
        Reply reply = special(r);
        return reply != null ? reply : generic(r);
    }

    /**
     * The endpoints that are not plain reads and writes of a collection.
     */
    private Reply special(Request r) {
        String me = Long.toString(r.userId);
        String m = r.method;
        if (m.equals("GET") && r.segs.size() >= 2 && r.segs.get(r.segs.size() - 1).equals("search")) {
            // A search of a collection: its items whose name holds "input".
            return list(r, items(String.join("/", r.segs.subList(0, r.segs.size() - 1))), true);
        }
        if (m.equals("GET") && is(r, "shoppings")) return shoppings(r);
        if ((m.equals("PUT") || m.equals("DELETE")) && is(r, "shoppings/foods/#")) {
            // Checks or unchecks the shopping list's line of that food.
            boolean found = false;
            for (JsonObject item : items("shoppings")) {
                if (item.has("food") && item.getAsJsonObject("food").get("id").getAsString().equals(r.segs.get(2))) {
                    item.addProperty("checked", m.equals("PUT"));
                    found = true;
                }
            }
            if (!found) {
                JsonObject line = new JsonObject();
                JsonObject food = new JsonObject();
                food.addProperty("id", idOf(r.segs.get(2)));
                line.add("food", food);
                line.addProperty("checked", m.equals("PUT"));
                create(r, "shoppings", line);
            }
            return new Reply(204, (JsonElement) null);
        }
        if (m.equals("PUT") && is(r, "fcm/register")) {
            // The app counts only 204 as a registered token.
            mStore.putDocument("users/" + me + "/fcm", object(r.body));
            return new Reply(204, (JsonElement) null);
        }
        if (m.equals("POST") && is(r, "users/#/progress-galleries")) {
            // A new photo set is dated the day it is made (the app sends its name and description).
            JsonObject set = object(r.body);
            set.addProperty("date", LocalDate.now().toString());
            return create(r, r.path(), set);
        }
        if (m.equals("POST") && is(r, "users/logout")) {
            mStore.closeSession(r.token);
            return new Reply(204, (JsonElement) null);
        }
        if (is(r, "users/#") && r.segs.get(1).equals(me)) {
            if (m.equals("DELETE")) return deleteAccount(r);
            if (m.equals("PATCH")) return updateUser(r);
        }
        if (m.equals("GET") && is(r, "users/#")) return getUser(r, Long.parseLong(r.segs.get(1)));
        if (m.equals("PATCH") && is(r, "users/#/email")) return setEmail(r);
        if (m.equals("PATCH") && is(r, "users/#/password")) return setPassword(r);
        if (is(r, "users/#/settings") || is(r, "setup") || is(r, "clubs/*/setup")) {
            if (m.equals("GET")) return new Reply(200, settingsLike(r));
            if (m.equals("PATCH")) return new Reply(200, merge(settingsLike(r), r.body));
        }
        if (is(r, "users/#/picture")) return picture(r);
        if (is(r, "users/#/body")) return body(r);
        if (m.equals("GET") && is(r, "users/#/body/logs")) return new Reply(200, bodyLogs(r.segs.get(1), r.param("type")));
        if ((m.equals("PUT") || m.equals("DELETE")) && (is(r, "clubs/#/teams/#") || is(r, "coachs/#/teams/#"))) return team(r);
        if (!m.equals("GET") && (is(r, "bookings/#/#/attendees") || is(r, "bookings/#/#/waitinglists"))) return booking(r);
        if ((m.equals("POST") || m.equals("DELETE")) && is(r, "forms/#/responses")) {
            // A form replied to is finished; taking its answers back sets it to do again.
            JsonObject form = mStore.item("forms", idOf(r.segs.get(1)));
            if (form == null) return error(404, "Not found");
            form.addProperty("state", m.equals("POST") ? "finished" : "todo");
            if (m.equals("POST")) return create(r, r.path(), object(r.body));
            mStore.collection(r.path(), true).clear();
            changed(r, r.path());
            return new Reply(204, (JsonElement) null);
        }
        if (m.equals("PATCH") && is(r, "users/#/trainings/#/parts/#/exercises/#/sets/#")) return trainingSet(r);
        if ((m.equals("POST") && is(r, "users/#/trainings/#/parts/#/exercises/#/sets/#/drops"))
                || (!m.equals("GET") && is(r, "users/#/trainings/#/parts/#/exercises/#/sets/#/drops/#"))) return dropSet(r);
        if ((m.equals("POST") && is(r, "users/#/trainings/#/parts/#/exercises"))
                || (m.equals("DELETE") && is(r, "users/#/trainings/#/parts/#/exercises/#"))) return trainingExercise(r);
        if (m.equals("POST") && (is(r, "users/#/feeds") || is(r, "clubs/#/feeds"))) return postFeed(r);
        if (m.equals("GET") && (is(r, "users/#/feeds") || is(r, "clubs/#/feeds"))) {
            String key = r.segs.get(0).equals("users") ? "author.id" : "club_id";
            return list(r, filterBy(items("feeds"), key, r.segs.get(1)), false);
        }
        if (m.equals("GET") && is(r, "leaderboards")) return leaderboard(r);
        if (m.equals("GET") && is(r, "dashboard")) return userDashboard(r);
        if (m.equals("GET") && is(r, "users/#/dashboard")) return authorDashboard(r);
        if (m.equals("GET") && is(r, "users/#/dashboard/*")) {
            for (String[] kind : DASHBOARD_SECTIONS) {
                if (kind[0].equals(r.segs.get(3))) return list(r, filterBy(items(kind[1]), "author.id", r.segs.get(1)), true);
            }
        }
        if (m.equals("PATCH") && is(r, "feeds/#") && mStore.item("feeds", idOf(r.segs.get(1))) != null) {
            // The text of a post lives in its content object.
            JsonObject feed = mStore.item("feeds", idOf(r.segs.get(1)));
            JsonObject body = object(r.body);
            if (body.has("content") && feed.has("object") && feed.get("object").isJsonObject()) {
                feed.getAsJsonObject("object").add("content", body.remove("content"));
            }
            return new Reply(200, merge(feed, body));
        }
        if (is(r, "users/#/feeds/*/comments") || is(r, "clubs/#/feeds/*/comments")) {
            r.segs = new ArrayList<>(r.segs.subList(2, r.segs.size()));
            if (m.equals("POST")) return postComment(r);
        }
        if (m.equals("GET") && is(r, "users/#/trainings") && r.param("from") != null && r.param("to") != null) {
            return calendar(r);
        }
        if (m.equals("POST") && (is(r, "users/#/trainings") || is(r, "users/#/programs") || is(r, "users/#/nutritions/plans"))) {
            JsonObject item = fromReference(r.body, r.path());
            item.add("author", preview(r.userId));
            Reply reply = create(r, r.path(), item);
            // A training takes the parts of the workout or of the training it is made from.
            JsonObject sent = object(r.body);
            String from = sent.has("workout_id") ? "workouts/" + str(sent, "workout_id")
                    : sent.has("training_id") ? r.path() + "/" + str(sent, "training_id") : null;
            if (is(r, "users/#/trainings") && from != null) {
                LinkedHashMap<Long, JsonObject> parts = mStore.collection(r.path() + "/" + str(item, "id") + "/parts", true);
                items(from + "/parts").forEach(part -> parts.put(part.get("id").getAsLong(), part.deepCopy()));
            }
            return reply;
        }
        if ((m.equals("POST") && is(r, "nutritions/meals")) || (m.equals("PATCH") && is(r, "nutritions/meals/#"))) {
            return meal(r);
        }
        if (r.segs.size() >= 2 && r.segs.get(0).equals("nutritions") && r.segs.get(1).equals("diaries")) {
            Reply reply = diary(r);
            if (reply != null) return reply;
        }
        if (m.equals("GET") && is(r, "users/#/stats/nutritions/types")) {
            // The nutrition types a user has logs of.
            JsonArray types = new JsonArray();
            JsonObject logs = mStore.document("users/" + r.segs.get(1) + "/stats/nutritions/logs");
            if (logs != null && logs.has("id")) {
                JsonObject type = new JsonObject();
                type.add("id", logs.get("id"));
                type.add("name", logs.get("name"));
                types.add(type);
            }
            return new Reply(200, types);
        }
        if (m.equals("GET") && is(r, "exercises/mentions")) return list(r, items("exercises"), true);
        if (m.equals("POST") && (is(r, "exercises") || is(r, "nutritions/foods"))) {
            // The user's own exercise or food: he is its author.
            JsonObject item = object(r.body);
            item.add("author", preview(r.userId));
            if (is(r, "nutritions/foods")) {
                // A food's nutrients are per 100 g: it has that serving, and the custom one sent.
                JsonArray servings = new JsonArray();
                servings.add(serving(mStore.newId(), "100 g", "g", 1));
                JsonObject custom = item.has("serving") ? item.getAsJsonObject("serving") : null;
                if (bool(item, "is_custom_serving") && custom != null) {
                    JsonObject mine = serving(mStore.newId(), str(custom, "name"), str(custom, "unit"), number(str(custom, "qty"), 100) / 100);
                    mine.addProperty("is_mine", true);
                    servings.add(mine);
                }
                item.add("servings", servings);
                item.add("serving", servings.get(servings.size() - 1).deepCopy());
                // Its values as the seed's foods hold them: the energy, and the proximates the food page reads.
                JsonObject nutrients = item.has("nutrients") ? item.getAsJsonObject("nutrients") : new JsonObject();
                JsonArray proximates = new JsonArray();
                for (String[] kind : new String[][]{{"energy", "kcal", "Energy", "kcal"}, {"prot", "prot", "Proteins", "g"},
                        {"fat", "fat", "Fats", "g"}, {"carb", "carb", "Carbohydrates", "g"}}) {
                    if (!nutrients.has(kind[0])) continue;
                    JsonObject proximate = new JsonObject();
                    proximate.addProperty("key", kind[1]);
                    proximate.addProperty("name", kind[2]);
                    proximate.add("value", nutrients.get(kind[0]));
                    proximate.addProperty("unit", kind[3]);
                    proximates.add(proximate);
                }
                nutrients.add("proximates", proximates);
                item.add("nutrients", nutrients);
                if (nutrients.has("energy")) item.add("energy", nutrients.get("energy"));
            }
            return create(r, r.path(), item);
        }
        if (m.equals("GET") && (is(r, "feeds/mentions") || is(r, "feeds/*/mentions") || is(r, "clubs/#/feeds/mentions")
                || is(r, "clubs/#/feeds/*/mentions"))) {
            return list(r, mentionables(), true);
        }
        if (m.equals("GET") && is(r, "nutritions/foods/barcode/*")) {
            List<JsonObject> found = filterBy(items("nutritions/foods"), "barcode", r.segs.get(3));
            return found.isEmpty() ? error(404, "No food with this barcode") : new Reply(200, found.get(0));
        }
        if (m.equals("GET") && is(r, "notifications/unseen_count")) {
            long count = items("notifications").stream().filter(n -> !bool(n, "is_read")).count();
            return new Reply(200, Long.toString(count).getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
        }
        if (m.equals("PUT") && is(r, "notifications/read")) {
            items("notifications").forEach(n -> n.addProperty("is_read", true));
            return new Reply(204, (JsonElement) null);
        }
        if (m.equals("PUT") && is(r, "notifications/#/read")) {
            JsonObject notification = mStore.item("notifications", Long.parseLong(r.segs.get(1)));
            if (notification == null) return error(404, "Not found");
            notification.addProperty("is_read", true);
            return new Reply(204, (JsonElement) null);
        }
        if (m.equals("GET") && is(r, "exercises/#/clone")) {
            JsonObject exercise = mStore.item("exercises", Long.parseLong(r.segs.get(1)));
            return exercise == null ? error(404, "Not found") : create(r, "exercises", exercise.deepCopy());
        }
        if (m.equals("GET") && is(r, "forms/*/#")) {
            JsonObject form = mStore.item("forms", Long.parseLong(r.segs.get(1)));
            return form == null ? error(404, "Not found") : new Reply(200, form);
        }
        if (r.segs.size() >= 4 && is(r.segs.subList(0, 3), "shops/*/carts")) return cart(r);
        if (r.segs.size() >= 2 && r.segs.get(0).equals("chat")) return chat(r);
        return null;
    }

    /**
     * Plain reads and writes of the store.
     */
    private Reply generic(Request r) {
        String path = r.path();
        String last = r.segs.isEmpty() ? "" : r.segs.get(r.segs.size() - 1);
        boolean itemPath = r.segs.size() >= 2 && isId(last);
        String parent = r.segs.size() >= 2 ? String.join("/", r.segs.subList(0, r.segs.size() - 1)) : "";
        switch (r.method) {
            case "GET": {
                JsonObject document = mStore.document(path);
                if (document != null) return new Reply(200, document);
                if (mStore.hasCollection(path)) return list(r, items(path), true);
                if (itemPath) {
                    JsonObject item = mStore.item(parent, Long.parseLong(last));
                    return item != null ? new Reply(200, item) : error(404, "Not found");
                }
                return list(r, new ArrayList<>(), true);
            }
            case "POST": {
                if (itemPath && mStore.item(parent, Long.parseLong(last)) != null) {
                    return update(parent, Long.parseLong(last), r.body);
                }
                Reply reply = (isEmpty(r.body) || MEMBER_FLAGS.containsKey(last)) && isItemPath(parent) ? join(r, path)
                        : create(r, path, object(r.body));
                if (POSTS_WITHOUT_CONTENT.contains(last)) return new Reply(204, (JsonElement) null);
                return POSTS_ANSWERED_OK.contains(last) ? new Reply(200, reply.json) : reply;
            }
            case "PUT": {
                if (itemPath) {
                    long id = Long.parseLong(last);
                    if (mStore.item(parent, id) != null && !isRelation(parent)) return update(parent, id, r.body);
                    return relate(r, parent, id);
                }
                if (isEmpty(r.body) && isItemPath(parent)) return join(r, path);
                JsonObject document = object(r.body);
                mStore.putDocument(path, document);
                return new Reply(200, document);
            }
            case "PATCH": {
                if (itemPath && mStore.item(parent, Long.parseLong(last)) != null) {
                    return update(parent, Long.parseLong(last), r.body);
                }
                JsonObject document = mStore.document(path);
                if (document != null) return new Reply(200, merge(document, r.body));
                return error(404, "Not found");
            }
            case "DELETE": {
                if (itemPath && mStore.item(parent, Long.parseLong(last)) != null) {
                    JsonObject removed = mStore.collection(parent, false).remove(Long.parseLong(last));
                    unrelate(r, parent, removed);
                    changed(r, parent);
                    return new Reply(204, (JsonElement) null);
                }
                if (mStore.removeDocument(path) != null) return new Reply(204, (JsonElement) null);
                if (isItemPath(parent)) {
                    mStore.collection(path, true).remove(r.userId);
                    changed(r, path);
                    return new Reply(204, (JsonElement) null);
                }
                return error(404, "Not found");
            }
            default:
                return error(405, "Method not allowed");
        }
    }

    /*--------------------------------------------------------*/
    /* Generic operations                                     */
    /*--------------------------------------------------------*/

    private Reply create(Request r, String collectionPath, JsonObject item) {
        LinkedHashMap<Long, JsonObject> items = mStore.collection(collectionPath, true);
        long id = mStore.newId();
        item.addProperty("id", id);
        // A new or cloned exercise is mentioned by its own tag, as the app reads it.
        if (collectionPath.equals("exercises")) item.addProperty("mention", "<@E" + id + "|" + str(item, "name") + ">");
        if (!item.has("created_at")) item.addProperty("created_at", now());
        if (!item.has("object")) {
            // Lists tell their items apart by "object": a new item takes its neighbours' kind.
            for (JsonObject other : items.values()) {
                if (other.has("object")) {
                    item.add("object", other.get("object"));
                    break;
                }
            }
        }
        items.put(id, item);
        changed(r, collectionPath);
        return new Reply(201, item);
    }

    private Reply update(String collectionPath, long id, JsonElement body) {
        return new Reply(200, merge(mStore.item(collectionPath, id), body));
    }

    /**
     * PUT collection/{id} of an item not held: a relation (following, favorites, skills...) gets a
     * copy of the related item, anything else is created with that id.
     */
    private Reply relate(Request r, String collectionPath, long id) {
        String name = collectionPath.substring(collectionPath.lastIndexOf('/') + 1);
        String source = name.equals("favorites") ? collectionPath.substring(0, Math.max(0, collectionPath.lastIndexOf('/')))
                : RELATION_SOURCES.get(name);
        JsonObject item;
        if (source != null && mStore.item(source, id) != null) {
            JsonObject related = mStore.item(source, id);
            if (name.equals("favorites")) related.addProperty("is_favorite", true);
            if (name.equals("following")) {
                related.addProperty("following", true);
                mStore.collection("users/" + id + "/followers", true).put(r.userId, preview(r.userId));
                changed(r, "users/" + id + "/followers");
            }
            if (name.equals("blocks")) related.addProperty("blocked", true);
            item = related.deepCopy();
        } else {
            item = object(r.body);
        }
        item.addProperty("id", id);
        merge(item, r.body);
        mStore.collection(collectionPath, true).put(id, item);
        changed(r, collectionPath);
        // A relation is answered with no content, as the app's calls (Call<Void>) expect, but for
        // joining a coach, which the app counts as done on 200 only.
        return isRelation(collectionPath) && !name.equals("coachs") ? new Reply(204, (JsonElement) null) : new Reply(200, item);
    }

    private static boolean isRelation(String collectionPath) {
        String name = collectionPath.substring(collectionPath.lastIndexOf('/') + 1);
        return name.equals("favorites") || RELATION_SOURCES.containsKey(name);
    }

    private void unrelate(Request r, String collectionPath, JsonObject removed) {
        String name = collectionPath.substring(collectionPath.lastIndexOf('/') + 1);
        long id = removed.get("id").getAsLong();
        if (name.equals("favorites")) {
            JsonObject source = mStore.item(collectionPath.substring(0, Math.max(0, collectionPath.lastIndexOf('/'))), id);
            if (source != null) source.addProperty("is_favorite", false);
        } else if (name.equals("following") && mStore.item("users", id) != null) {
            mStore.item("users", id).addProperty("following", false);
            if (mStore.hasCollection("users/" + id + "/followers")) {
                mStore.collection("users/" + id + "/followers", false).remove(r.userId);
                changed(r, "users/" + id + "/followers");
            }
        } else if (name.equals("blocks") && mStore.item("users", id) != null) {
            mStore.item("users", id).addProperty("blocked", false);
        }
    }

    /**
     * An empty POST or PUT on a collection under an item (likes, athletes, attendees...) puts the
     * logged user in it.
     */
    private Reply join(Request r, String collectionPath) {
        mStore.collection(collectionPath, true).put(r.userId, preview(r.userId));
        changed(r, collectionPath);
        // The app's PUT joins (likes, attendees) answer no content, as its 204 checks expect.
        return r.method.equals("POST") ? new Reply(201, preview(r.userId)) : new Reply(204, (JsonElement) null);
    }

    /**
     * Keeps the parent item's counter ("likes" gives "likes_count") and membership flag in step
     * with a collection under it.
     */
    private void changed(Request r, String collectionPath) {
        int slash = collectionPath.lastIndexOf('/');
        if (slash < 0) return;
        String parent = collectionPath.substring(0, slash);
        String name = collectionPath.substring(slash + 1);
        JsonObject parentItem = itemAt(parent);
        if (parentItem == null) return;
        LinkedHashMap<Long, JsonObject> items = mStore.collection(collectionPath, true);
        parentItem.addProperty(name + "_count", items.size());
        String flag = MEMBER_FLAGS.get(name);
        if (flag != null) parentItem.addProperty(flag, items.containsKey(r.userId));
        if (name.equals("comments")) {
            JsonObject lastComment = null;
            for (JsonObject comment : items.values()) lastComment = comment;
            parentItem.add("comment", lastComment);
        }
    }

    private JsonObject itemAt(String path) {
        int slash = path.lastIndexOf('/');
        if (slash < 0 || !isId(path.substring(slash + 1))) return null;
        return mStore.item(path.substring(0, slash), Long.parseLong(path.substring(slash + 1)));
    }

    private boolean isItemPath(String path) {
        return itemAt(path) != null;
    }

    /**
     * users/{id}/dashboard: a sectioned list ("object": "section") of what the author offers, one
     * section per kind that has any, each with the URL of its full list.
     */
    private Reply authorDashboard(Request r) {
        String authorId = r.segs.get(1);
        JsonArray sections = new JsonArray();
        for (String[] kind : DASHBOARD_SECTIONS) {
            List<JsonObject> found = filterBy(items(kind[1]), "author.id", authorId);
            if (found.isEmpty()) continue;
            JsonObject section = new JsonObject();
            section.addProperty("name", kind[2]);
            section.addProperty("url", r.origin + "/users/" + authorId + "/dashboard/" + kind[0]);
            JsonArray sectionItems = new JsonArray();
            found.forEach(sectionItems::add);
            section.add("items", sectionItems);
            sections.add(section);
        }
        JsonObject result = new JsonObject();
        result.addProperty("object", "section");
        result.addProperty("total_count", sections.size());
        result.add("items", sections);
        return new Reply(200, result);
    }

    /**
     * dashboard: the logged user's sections ("object": "section"), one per kind of his own items
     * that has any (programs, nutrition plans), each with the URL
     * of its full list and its items in their short ("_simplified") form.
     */
    private Reply userDashboard(Request r) {
        String me = "users/" + r.userId;
        String[][] kinds = {{me + "/programs", "My programs"}, {me + "/nutritions/plans", "My nutrition plans"}};
        JsonArray sections = new JsonArray();
        for (String[] kind : kinds) {
            List<JsonObject> found = items(kind[0]);
            if (found.isEmpty()) continue;
            JsonObject section = new JsonObject();
            section.addProperty("name", kind[1]);
            section.addProperty("url", r.origin + "/" + kind[0]);
            JsonArray sectionItems = new JsonArray();
            for (JsonObject item : found) {
                // A section lists its items in their short form.
                JsonObject preview = item.deepCopy();
                if (!str(item, "object").isEmpty()) preview.addProperty("object", str(item, "object") + "_simplified");
                sectionItems.add(preview);
            }
            section.add("items", sectionItems);
            sections.add(section);
        }
        JsonObject result = new JsonObject();
        result.addProperty("object", "section");
        result.addProperty("total_count", sections.size());
        result.add("items", sections);
        return new Reply(200, result);
    }

    /**
     * A WOD's leaderboard: the scores kept in the training parts of that id, most rounds (then
     * reps) first, each with its rank, of everyone or of the users followed ("type=following"); the logged user's own
     * rows come apart as "my_ranking".
     */
    private Reply leaderboard(Request r) {
        String partId = r.param("training_part_id") != null ? r.param("training_part_id") : r.param("workout_part_id");
        List<String> followed = new ArrayList<>();
        items("users/" + r.userId + "/following").forEach(user -> followed.add(str(user, "id")));
        List<JsonObject> rows = new ArrayList<>();
        JsonArray mine = new JsonArray();
        for (JsonObject user : items("users")) {
            String userId = str(user, "id");
            if ("following".equals(r.param("type")) && !followed.contains(userId)) continue;
            for (JsonObject training : items("users/" + userId + "/trainings")) {
                for (JsonObject part : items("users/" + userId + "/trainings/" + str(training, "id") + "/parts")) {
                    if (str(part, "id").equals(partId) && part.has("score") && part.get("score").isJsonObject()) {
                        JsonObject score = part.getAsJsonObject("score");
                        JsonObject row = preview(Long.parseLong(userId));
                        row.addProperty("score", !str(score, "formatted_score").isEmpty() ? str(score, "formatted_score")
                                : str(score, "rounds") + " rounds");
                        row.addProperty("rounds", str(score, "rounds"));
                        row.addProperty("reps", str(score, "reps"));
                        rows.add(row);
                        if (Long.parseLong(userId) == r.userId) mine.add(row);
                    }
                }
            }
        }
        rows.sort(Comparator.comparingDouble((JsonObject row) -> number(str(row, "rounds"), 0))
                .thenComparingDouble(row -> number(str(row, "reps"), 0)).reversed());
        for (int i = 0; i < rows.size(); i++) rows.get(i).addProperty("rank", i + 1);
        Reply reply = list(r, rows, false);
        reply.json.getAsJsonObject().add("my_ranking", mine);
        return reply;
    }

    /**
     * A page of the items, with the link header that the app's Pagination reads. "name" (or
     * "search", "q", "input") keeps the items whose name holds it; another parameter keeps the items whose
     * field of that name has that value, when they have such a field.
     */
    private Reply list(Request r, List<JsonObject> all, boolean filter) {
        if (filter && r.param("type") != null && LIST_KINDS.contains(r.param("type"))) {
            all = ofKind(r, all, r.param("type"));
        }
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject item : all) {
            if (!filter || matches(item, r.query)) items.add(item);
        }
        if (!items.isEmpty() && items.stream().allMatch(item -> item.has("created_at") && item.get("created_at").isJsonPrimitive())
                && !is(r, "users/#/trainings")) {
            items.sort((a, b) -> b.get("created_at").getAsString().compareTo(a.get("created_at").getAsString()));
        }
        for (String pattern : ARRAY_PATHS) {
            if (is(r, pattern)) {
                JsonArray array = new JsonArray();
                items.forEach(array::add);
                return new Reply(200, array);
            }
        }
        int perPage = intParam(r, "per_page", PER_PAGE);
        int pages = Math.max(1, (items.size() + perPage - 1) / perPage);
        int page = Math.min(Math.max(1, intParam(r, "page", 1)), pages);
        JsonArray pageItems = new JsonArray();
        items.subList((page - 1) * perPage, Math.min(items.size(), page * perPage)).forEach(pageItems::add);
        JsonObject result = new JsonObject();
        // A plain list, not sectioned (DataList.ListType).
        result.addProperty("object", "simple");
        result.addProperty("total_count", items.size());
        result.add("items", pageItems);
        // The diary's day of trainings is a plain list of cards, not sections.
        if (is(r, "users/#/trainings")) result.addProperty("object", "simple");
        Reply reply = new Reply(200, is(r, PAGED_ARRAY_PATH) ? pageItems : result);
        StringBuilder link = new StringBuilder();
        link.append('<').append(pageUrl(r, 1)).append(">; rel=\"first\", ");
        if (page > 1) link.append('<').append(pageUrl(r, page - 1)).append(">; rel=\"prev\", ");
        if (page < pages) link.append('<').append(pageUrl(r, page + 1)).append(">; rel=\"next\", ");
        link.append('<').append(pageUrl(r, pages)).append(">; rel=\"last\", ");
        link.append('<').append(pageUrl(r, page)).append(">; rel=\"self\"");
        reply.headers.put("Link", link.toString());
        return reply;
    }

    /**
     * The page's URL: "?page=" comes first, as the app tells a next-page URL by it.
     */
    private static String pageUrl(Request r, int page) {
        StringBuilder url = new StringBuilder(r.origin);
        for (String seg : r.segs) url.append('/').append(URLEncoder.encode(seg, StandardCharsets.UTF_8));
        url.append("?page=").append(page);
        r.query.forEach((key, value) -> {
            if (!key.equals("page")) {
                url.append('&').append(URLEncoder.encode(key, StandardCharsets.UTF_8))
                        .append('=').append(URLEncoder.encode(value, StandardCharsets.UTF_8));
            }
        });
        return url.toString();
    }

    private static boolean matches(JsonObject item, Map<String, String> query) {
        for (Map.Entry<String, String> entry : query.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (value.isEmpty() || Arrays.asList("page", "per_page", "lat", "lng").contains(key)) continue;
            // The lists' kinds (type=favorite, mine, recent) are kept by ofKind.
            if (key.equals("type") && LIST_KINDS.contains(value)) continue;
            if (key.equals("name") || key.equals("search") || key.equals("q") || key.equals("mention") || key.equals("input")
                    || key.equals("keyword")) {
                String name = (str(item, "name") + " " + str(item, "title") + " " + str(item, "firstname") + " "
                        + str(item, "lastname") + " " + str(item, "mention")).toLowerCase();
                if (!name.contains(value.toLowerCase())) return false;
            } else if (item.has(key) && item.get(key).isJsonPrimitive()
                    && !Arrays.asList(value.toLowerCase().split("\\|")).contains(item.get(key).getAsString().toLowerCase())) {
                // A filter of several values sends them joined by "|".
                return false;
            }
        }
        return true;
    }

    /**
     * The items of a list's kind: the user's favorites, his own (he is their author), or those he
     * used lately (the exercises he has logs of, the foods and recipes of his diary).
     */
    private List<JsonObject> ofKind(Request r, List<JsonObject> all, String kind) {
        List<String> usedIds = new ArrayList<>();
        if (kind.equals("recent")) {
            boolean exercises = r.segs.get(0).equals("exercises");
            boolean recipes = r.path().equals("nutritions/recipes");
            String key = exercises ? "id" : recipes ? "recipe_id" : "food_id";
            String used = "users/" + r.userId + (exercises ? "/stats/exercises" : recipes ? "/nutrition-diary-recipes" : "/nutrition-diary");
            items(used).forEach(item -> usedIds.add(str(item, key)));
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject item : all) {
            JsonElement author = item.get("author");
            // An item with no author was made by the user here (a template, ...).
            boolean mine = author == null || author.isJsonObject() && str(author.getAsJsonObject(), "id").equals(Long.toString(r.userId));
            if (kind.equals("favorite") ? bool(item, "is_favorite") : kind.equals("mine") ? mine : usedIds.contains(str(item, "id"))) {
                found.add(item);
            }
        }
        return found;
    }

    /*--------------------------------------------------------*/
    /* Accounts                                               */
    /*--------------------------------------------------------*/

    private Reply signup(Request r) {
        JsonObject body = object(r.body);
        String email = str(body, "email").trim();
        String password = str(body, "password");
        List<JsonObject> errors = new ArrayList<>();
        if (str(body, "firstname").isBlank()) errors.add(detail("first_name", "Presence", "Enter your first name"));
        if (str(body, "lastname").isBlank()) errors.add(detail("last_name", "Presence", "Enter your last name"));
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) errors.add(detail("email", "Format", "Enter a valid email"));
        if (password.length() < 6) errors.add(detail("password", "Length", "The password needs at least 6 characters"));
        if (mStore.accountByEmail(email) != null) {
            errors.add(0, detail("email", "Uniqueness", "This email is already used by an account"));
        }
        if (!errors.isEmpty()) return error(422, errors.get(0).get("message").getAsString(), errors);

        JsonObject user = new JsonObject();
        long id = mStore.newId();
        user.addProperty("id", id);
        user.addProperty("firstname", str(body, "firstname").trim());
        user.addProperty("lastname", str(body, "lastname").trim());
        user.addProperty("email", email);
        user.addProperty("created_at", now());
        // The onboarding that follows a sign-up sets up the account.
        user.addProperty("is_setup_done", false);
        mStore.collection("users", true).put(id, user);
        mStore.addAccount(email, password, id);
        return new Reply(201, connection(id, mStore.openSession(id)));
    }

    private Reply login(Request r) {
        JsonObject body = object(r.body);
        JsonObject account = mStore.accountByEmail(str(body, "email"));
        if (account == null || !account.get("password").getAsString().equals(str(body, "password"))) {
            return error(401, "Wrong email or password", List.of(detail("password", "Invalid", "Wrong email or password")));
        }
        long userId = account.get("user_id").getAsLong();
        return new Reply(200, connection(userId, mStore.openSession(userId)));
    }

    /**
     * The confirmation token is the token of an open session.
     */
    private Reply confirm(Request r) {
        String token = str(object(r.body), "confirm_token");
        Long userId = mStore.sessionUser(token);
        if (userId == null) return error(401, "This link has expired");
        return new Reply(200, connection(userId, token));
    }

    private Reply forgotPassword(Request r) {
        String email = str(object(r.body), "email");
        if (mStore.accountByEmail(email) == null) {
            return error(404, "No account with this email", List.of(detail("email", "NotFound", "No account with this email")));
        }
        JsonObject message = new JsonObject();
        message.addProperty("message", "A link to reset the password was sent to " + email.trim());
        return new Reply(200, message);
    }

    private JsonObject connection(long userId, String token) {
        JsonObject result = userWithEmail(userId);
        result.addProperty("access_token", token);
        return result;
    }

    private JsonObject userWithEmail(long userId) {
        JsonObject user = mStore.item("users", userId).deepCopy();
        JsonObject account = mStore.accountByUser(userId);
        if (account != null) user.add("email", account.get("email"));
        return user;
    }

    private Reply getUser(Request r, long userId) {
        if (mStore.item("users", userId) == null) return error(404, "Not found");
        return new Reply(200, userId == r.userId ? userWithEmail(userId) : mStore.item("users", userId));
    }

    private Reply deleteAccount(Request r) {
        mStore.collection("users", true).remove(r.userId);
        mStore.removeAccount(r.userId);
        return new Reply(204, (JsonElement) null);
    }

    /**
     * The profile form sends first_name and last_name; the user is read with firstname and
     * lastname. A password in it changes the account's password. The onboarding's answers (gender,
     * measurements, birth date, level and goal, all in one update) mark the account set up.
     */
    private Reply updateUser(Request r) {
        JsonObject body = object(r.body);
        boolean onboarding = true;
        for (String key : new String[]{"gender", "height", "weight", "birthday", "level", "goal"}) {
            onboarding &= body.has(key) && !body.get(key).isJsonNull();
        }
        if (onboarding) body.addProperty("is_setup_done", true);
        if (body.has("first_name")) body.add("firstname", body.remove("first_name"));
        if (body.has("last_name")) body.add("lastname", body.remove("last_name"));
        if (body.has("password") && body.get("password").isJsonPrimitive()) {
            mStore.accountByUser(r.userId).add("password", body.remove("password"));
        }
        merge(mStore.item("users", r.userId), body);
        return new Reply(200, userWithEmail(r.userId));
    }

    private Reply setEmail(Request r) {
        String email = str(object(r.body), "email").trim();
        JsonObject other = mStore.accountByEmail(email);
        if (other != null && other.get("user_id").getAsLong() != r.userId) {
            return error(422, "This email is already used by an account", List.of(detail("email", "Uniqueness", "This email is already used by an account")));
        }
        mStore.accountByUser(r.userId).addProperty("email", email);
        mStore.item("users", r.userId).addProperty("email", email);
        JsonObject message = new JsonObject();
        message.addProperty("message", "Your email is now " + email);
        return new Reply(200, message);
    }

    private Reply setPassword(Request r) {
        JsonObject body = object(r.body);
        JsonObject account = mStore.accountByUser(r.userId);
        if (body.has("old_password") && !account.get("password").getAsString().equals(str(body, "old_password"))) {
            return error(422, "The current password is wrong", List.of(detail("old_password", "Invalid", "The current password is wrong")));
        }
        String password = body.has("new_password") ? str(body, "new_password") : str(body, "password");
        if (password.length() < 6) {
            return error(422, "The password needs at least 6 characters", List.of(detail("password", "Length", "The password needs at least 6 characters")));
        }
        account.addProperty("password", password);
        if (body.has("new_email") && !str(body, "new_email").isBlank()) {
            account.addProperty("email", str(body, "new_email").trim());
        }
        // The app counts a password change as done on 200 only.
        return new Reply(200, (JsonElement) null);
    }

    /**
     * A user's settings, the app's set-up and a club's set-up: kept documents, started from the
     * seed's defaults ("defaults/settings", "setup").
     */
    private JsonObject settingsLike(Request r) {
        String path = r.path();
        JsonObject document = mStore.document(path);
        if (document == null) {
            JsonObject defaults = mStore.document(path.endsWith("settings") ? "defaults/settings" : "setup");
            document = defaults == null ? new JsonObject() : defaults.deepCopy();
            mStore.putDocument(path, document);
        }
        return document;
    }

    private Reply picture(Request r) {
        JsonObject user = mStore.item("users", Long.parseLong(r.segs.get(1)));
        if (user == null) return error(404, "Not found");
        if (r.method.equals("DELETE")) {
            user.add("picture", new JsonArray());
            return new Reply(204, (JsonElement) null);
        }
        if (!r.method.equals("POST")) return new Reply(200, pictureOf(user));
        JsonArray images = new JsonArray();
        for (Map.Entry<String, JsonElement> entry : object(r.body).entrySet()) {
            if (entry.getValue().isJsonObject() && entry.getValue().getAsJsonObject().has("url")) images.add(entry.getValue());
        }
        user.add("picture", images);
        return new Reply(201, pictureOf(user));
    }

    private static JsonObject pictureOf(JsonObject user) {
        JsonObject picture = new JsonObject();
        picture.add("picture", user.has("picture") ? user.get("picture") : new JsonArray());
        return picture;
    }

    /**
     * Body data: a list of elements named by a string id ("weight", ...); a POST sets the values
     * of the elements it sends.
     */
    private Reply body(Request r) {
        String path = r.path();
        JsonObject document = mStore.document(path);
        if (document == null) {
            JsonObject defaults = mStore.document("defaults/body");
            document = defaults == null ? new JsonObject() : defaults.deepCopy();
            if (!document.has("items")) document.add("items", new JsonArray());
            mStore.putDocument(path, document);
        }
        JsonArray elements = document.getAsJsonArray("items");
        if (r.method.equals("POST") || r.method.equals("PATCH")) {
            JsonArray sent = r.body == null ? new JsonArray() : r.body.isJsonArray() ? r.body.getAsJsonArray()
                    : r.body.isJsonObject() && r.body.getAsJsonObject().has("items") ? r.body.getAsJsonObject().getAsJsonArray("items")
                    : new JsonArray();
            for (JsonElement element : sent) {
                JsonObject value = element.getAsJsonObject();
                JsonObject held = null;
                for (JsonElement e : elements) {
                    if (str(e.getAsJsonObject(), "id").equals(str(value, "id"))) held = e.getAsJsonObject();
                }
                if (held == null) elements.add(value);
                else merge(held, value);
                if (!str(value, "data").isEmpty()) addBodyLog(r.segs.get(1), value);
            }
        }
        String category = r.param("category");
        JsonArray result = new JsonArray();
        for (JsonElement e : elements) {
            if (category == null || category.isEmpty() || !e.getAsJsonObject().has("category")
                    || str(e.getAsJsonObject(), "category").equals(category)) {
                result.add(e);
            }
        }
        // The app counts a save as done on 200 only.
        return new Reply(200, result);
    }

    /**
     * The logs of one body value (users/{id}/body/logs/{type}): each value set adds a dated entry.
     */
    private JsonObject bodyLogs(String userId, String type) {
        String path = "users/" + userId + "/body/logs/" + type;
        JsonObject logs = mStore.document(path);
        if (logs == null) {
            logs = new JsonObject();
            logs.addProperty("id", type);
            logs.add("items", new JsonArray());
            mStore.putDocument(path, logs);
        }
        return logs;
    }

    private void addBodyLog(String userId, JsonObject value) {
        JsonArray items = bodyLogs(userId, str(value, "id")).getAsJsonArray("items");
        JsonObject log = new JsonObject();
        log.addProperty("date", str(value, "date").isEmpty() ? LocalDate.now().toString() : str(value, "date").substring(0, 10));
        log.add("value", value.get("data"));
        // The unit of the entries before it.
        if (items.size() > 0) log.add("info", items.get(items.size() - 1).getAsJsonObject().get("info"));
        items.add(log);
    }

    /*--------------------------------------------------------*/
    /* Teams, bookings, trainings                             */
    /*--------------------------------------------------------*/

    /**
     * Joining (PUT) or leaving (DELETE) a club's or a coach's team: its members, their count and
     * the date the logged user joined it ("joined_at", none when he is not in) follow.
     */
    private Reply team(Request r) {
        JsonObject team = mStore.item(String.join("/", r.segs.subList(0, 3)), idOf(r.segs.get(3)));
        if (team == null) return error(404, "Not found");
        LinkedHashMap<Long, JsonObject> members = mStore.collection(r.path() + "/members", true);
        boolean wasMember = members.containsKey(r.userId);
        int count = (int) number(str(team, "members_count"), 0);
        if (r.method.equals("PUT")) {
            members.put(r.userId, preview(r.userId));
            team.addProperty("members_count", wasMember ? count : count + 1);
            team.addProperty("joined_at", now());
        } else {
            members.remove(r.userId);
            team.addProperty("members_count", wasMember ? Math.max(0, count - 1) : count);
            team.remove("joined_at");
        }
        return new Reply(204, (JsonElement) null);
    }

    /**
     * Booking a class (PUT attendees, or waitinglists when it is full) and cancelling (DELETE): the
     * class's attendees, their count and its state for the logged user follow, and so do his
     * bookings (users/{id}/bookings). A PATCH (the booking's options) leaves it booked.
     */
    private Reply booking(Request r) {
        JsonObject booking = mStore.item("bookings/" + r.segs.get(1), idOf(r.segs.get(2)));
        if (booking == null) return error(404, "Not found");
        boolean waitingList = r.segs.get(3).equals("waitinglists");
        boolean attending = str(booking, "state").equals("attending");
        int count = (int) number(str(booking, "attending_count"), 0);
        LinkedHashMap<Long, JsonObject> mine = mStore.collection("users/" + r.userId + "/bookings", true);
        if (r.method.equals("PUT")) {
            mStore.collection(r.path(), true).put(r.userId, preview(r.userId));
            if (!waitingList && !attending) count++;
            booking.addProperty("state", waitingList ? "waiting" : "attending");
        } else if (r.method.equals("DELETE")) {
            mStore.collection(r.path(), true).remove(r.userId);
            if (!waitingList && attending) count--;
            booking.addProperty("state", count < number(str(booking, "attending_limit"), Integer.MAX_VALUE) ? "can_attending" : "can_waiting");
        }
        booking.addProperty("attending_count", count);
        changed(r, r.path());
        if (r.method.equals("DELETE")) mine.remove(booking.get("id").getAsLong());
        else mine.put(booking.get("id").getAsLong(), booking.deepCopy());
        return new Reply(204, (JsonElement) null);
    }

    /**
     * An exercise added to (POST) or taken from (DELETE) a part of the user's training: the part's
     * exercises, and its sets' contents (one per exercise, before the set's rest), follow. The
     * part's first exercise makes its sets, "number_of_sets" of them, with the rest sent.
     */
    private Reply trainingExercise(Request r) {
        JsonObject part = mStore.item(String.join("/", r.segs.subList(0, 5)), idOf(r.segs.get(5)));
        if (part == null) return error(404, "Not found");
        if (!(part.get("exercises") instanceof JsonArray)) part.add("exercises", new JsonArray());
        if (!(part.get("sets") instanceof JsonArray)) part.add("sets", new JsonArray());
        JsonArray exercises = part.getAsJsonArray("exercises");
        JsonArray sets = part.getAsJsonArray("sets");
        if (r.method.equals("DELETE")) {
            String id = r.segs.get(7);
            exercises.asList().removeIf(exercise -> str(exercise.getAsJsonObject(), "id").equals(id));
            sets.forEach(set -> set.getAsJsonObject().getAsJsonArray("sets").asList()
                    .removeIf(content -> str(content.getAsJsonObject(), "exercise_id").equals(id)));
            return new Reply(204, (JsonElement) null);
        }
        JsonObject sent = object(r.body);
        JsonObject exercise = mStore.item("exercises", idOf(str(sent, "exercise_id")));
        if (exercise == null) return error(404, "Not found");
        if (exercises.size() == 0) {
            for (int position = 1; position <= number(str(sent, "number_of_sets"), 1); position++) {
                JsonObject set = new JsonObject();
                set.addProperty("position", position);
                set.add("sets", new JsonArray());
                if (!str(sent, "rest_time").isEmpty()) {
                    JsonObject rest = new JsonObject();
                    rest.addProperty("type", "rest");
                    rest.add("duration", sent.get("rest_time"));
                    set.getAsJsonArray("sets").add(rest);
                }
                sets.add(set);
            }
        }
        exercises.add(exercise.deepCopy());
        for (JsonElement set : sets) {
            JsonArray contents = set.getAsJsonObject().getAsJsonArray("sets");
            JsonObject content = new JsonObject();
            content.addProperty("type", "exercise");
            content.add("exercise_id", exercise.get("id"));
            content.add("values", new JsonObject());
            int last = contents.size() - 1;
            boolean endsWithRest = last >= 0 && str(contents.get(last).getAsJsonObject(), "type").equals("rest");
            JsonElement rest = endsWithRest ? contents.remove(last) : null;
            contents.add(content);
            if (rest != null) contents.add(rest);
        }
        return new Reply(201, (JsonElement) null);
    }

    /**
     * A set of an exercise in a part of the user's training (the part's "sets", each a position and
     * its contents, one per exercise): what is sent goes to its values, "suggested_..." to its
     * suggested values, the rest (rest time, notes, set type, kept as "set_type" as the app reads it)
     * to the content itself, whose drop sets follow its type.
     */
    private Reply trainingSet(Request r) {
        JsonObject content = setContent(r);
        if (content == null) return error(404, "Not found");
        for (Map.Entry<String, JsonElement> entry : object(r.body).entrySet()) {
            String key = entry.getKey().startsWith("suggested_") ? entry.getKey().substring("suggested_".length()) : entry.getKey();
            if (Arrays.asList("rest_time", "notes", "set_type_id", "apply_all").contains(key)) {
                content.add(key.equals("set_type_id") ? "set_type" : key, entry.getValue());
            } else {
                putValue(content, entry.getKey(), entry.getValue());
            }
        }
        // A set made a drop set has its first drop set; made another type, it has none.
        if (object(r.body).has("set_type_id")) {
            if (!str(content, "set_type").equals("drop")) {
                content.remove("drop_sets");
            } else if (!(content.get("drop_sets") instanceof JsonArray)) {
                content.add("drop_sets", new JsonArray());
                content.getAsJsonArray("drop_sets").add(new JsonObject());
            }
        }
        return new Reply(204, (JsonElement) null);
    }

    /** The content of the exercise (segment 7) in the set (segment 9) of the part (segment 5), or null. */
    private JsonObject setContent(Request r) {
        JsonObject part = mStore.item(String.join("/", r.segs.subList(0, 5)), idOf(r.segs.get(5)));
        JsonObject content = null;
        if (part != null && part.get("sets") instanceof JsonArray) {
            for (JsonElement set : part.getAsJsonArray("sets")) {
                if (!str(set.getAsJsonObject(), "position").equals(r.segs.get(9)) || !(set.getAsJsonObject().get("sets") instanceof JsonArray)) continue;
                for (JsonElement element : set.getAsJsonObject().getAsJsonArray("sets")) {
                    if (str(element.getAsJsonObject(), "exercise_id").equals(r.segs.get(7))) content = element.getAsJsonObject();
                }
            }
        }
        return content;
    }

    /**
     * The drop sets of an exercise's set (its content's "drop_sets"): a POST adds an empty one; the
     * one at a position (from 1) takes what a PATCH sends in its values, "suggested_..." in its
     * suggested values, and a DELETE takes it away.
     */
    private Reply dropSet(Request r) {
        JsonObject content = setContent(r);
        if (content == null) return error(404, "Not found");
        if (!(content.get("drop_sets") instanceof JsonArray)) content.add("drop_sets", new JsonArray());
        JsonArray drops = content.getAsJsonArray("drop_sets");
        if (r.method.equals("POST")) {
            drops.add(new JsonObject());
            return new Reply(201, (JsonElement) null);
        }
        int index = (int) idOf(r.segs.get(11)) - 1;
        if (index < 0 || index >= drops.size()) return error(404, "Not found");
        if (r.method.equals("DELETE")) {
            drops.remove(index);
            return new Reply(204, (JsonElement) null);
        }
        JsonObject drop = drops.get(index).getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : object(r.body).entrySet()) {
            if (!entry.getKey().equals("apply_all")) putValue(drop, entry.getKey(), entry.getValue());
        }
        return new Reply(204, (JsonElement) null);
    }

    /** A sent value goes to the target's values, a "suggested_..." one to its suggested values. */
    private static void putValue(JsonObject target, String sentKey, JsonElement value) {
        boolean suggested = sentKey.startsWith("suggested_");
        String values = suggested ? "suggested_values" : "values";
        if (!(target.get(values) instanceof JsonObject)) target.add(values, new JsonObject());
        target.getAsJsonObject(values).add(suggested ? sentKey.substring("suggested_".length()) : sentKey, value);
    }

    /*--------------------------------------------------------*/
    /* News feed                                              */
    /*--------------------------------------------------------*/

    private Reply postFeed(Request r) {
        JsonObject body = object(r.body);
        JsonObject content = new JsonObject();
        content.addProperty("type", "post");
        content.addProperty("content", str(body, "content"));
        JsonArray images = new JsonArray();
        for (Map.Entry<String, JsonElement> entry : body.entrySet()) {
            if (entry.getValue().isJsonObject() && entry.getValue().getAsJsonObject().has("url")) images.add(entry.getValue());
        }
        content.add("images", images);
        JsonObject feed = new JsonObject();
        feed.add("author", preview(r.userId));
        feed.add("object", content);
        feed.addProperty("likes_count", 0);
        feed.addProperty("like", false);
        feed.addProperty("comments_count", 0);
        feed.addProperty("can_comment", true);
        feed.addProperty("can_like", true);
        feed.addProperty("can_remove", true);
        if (r.segs.get(0).equals("clubs")) feed.addProperty("club_id", Long.parseLong(r.segs.get(1)));
        for (String key : new String[]{"training_id", "meal_id", "recipe_id"}) {
            if (!str(body, key).isEmpty()) feed.add(key, body.get(key));
        }
        return create(r, "feeds", feed);
    }

    private Reply postComment(Request r) {
        if (mStore.item("feeds", idOf(r.segs.get(1))) == null) return error(404, "Not found");
        JsonObject comment = object(r.body);
        comment.add("author", preview(r.userId));
        comment.addProperty("likes_count", 0);
        comment.addProperty("like", false);
        comment.addProperty("can_like", true);
        comment.addProperty("can_remove", true);
        return create(r, r.path(), comment);
    }

    /*--------------------------------------------------------*/
    /* Diary                                                  */
    /*--------------------------------------------------------*/

    /**
     * The trainings of a user between two dates: one list per day, each training marked as the
     * diary's "training_simplified" content.
     */
    private Reply calendar(Request r) {
        LocalDate from = LocalDate.parse(r.param("from").substring(0, 10));
        LocalDate to = LocalDate.parse(r.param("to").substring(0, 10));
        JsonArray days = new JsonArray();
        List<JsonObject> trainings = items(r.path());
        for (LocalDate day = from; !day.isAfter(to) && days.size() < 400; day = day.plusDays(1)) {
            JsonArray contents = new JsonArray();
            for (JsonObject training : trainings) {
                if (str(training, "date").startsWith(day.toString())) {
                    JsonObject content = training.deepCopy();
                    content.addProperty("object", "training_simplified");
                    contents.add(content);
                }
            }
            days.add(contents);
        }
        return new Reply(200, days);
    }

    /**
     * The nutrition diary, kept per user under users/{id}/nutrition-diary (foods and meals),
     * -recipes and -notes; GET nutritions/diaries/{date} builds the day from them.
     */
    private Reply diary(Request r) {
        String base = "users/" + r.userId + "/nutrition-diary";
        List<String> rest = r.segs.subList(2, r.segs.size());
        if (rest.size() == 1 && rest.get(0).matches("\\d{4}-\\d{2}-\\d{2}.*") && r.method.equals("GET")) {
            return new Reply(200, dieteticDay(base, rest.get(0).substring(0, 10)));
        }
        if (rest.size() == 3 && rest.get(1).equals("replace")) {
            JsonObject food = mStore.item("nutritions/foods", idOf(rest.get(2)));
            if (food == null) return error(404, "Not found");
            if (r.method.equals("GET")) return new Reply(200, food);
            JsonObject entry = mStore.item(base, idOf(rest.get(0)));
            if (entry == null) return error(404, "Not found");
            entry.addProperty("food_id", rest.get(2));
            // The app counts a replacement or an update of the diary as done on 200 only.
            return new Reply(200, entry);
        }
        String collection = base;
        List<String> tail = rest;
        if (!rest.isEmpty() && (rest.get(0).equals("recipes") || rest.get(0).equals("notes"))) {
            collection = base + "-" + rest.get(0);
            tail = rest.subList(1, rest.size());
        }
        if (r.method.equals("POST") && tail.isEmpty()) {
            JsonObject body = object(r.body);
            JsonObject meal = body.has("meal_id") ? mStore.item("nutritions/meals", idOf(str(body, "meal_id"))) : null;
            if (meal != null && meal.has("foods")) {
                // A meal goes in as its foods.
                for (JsonElement element : meal.getAsJsonArray("foods")) {
                    JsonObject entry = body.deepCopy();
                    entry.remove("meal_id");
                    entry.add("food_id", element.getAsJsonObject().get("id"));
                    JsonElement serving = element.getAsJsonObject().get("serving");
                    if (!entry.has("number_of_servings") && serving != null && serving.isJsonObject()) {
                        entry.add("number_of_servings", serving.getAsJsonObject().get("number_of_servings"));
                    }
                    create(r, collection, entry);
                }
                return new Reply(201, (JsonElement) null);
            }
            create(r, collection, body);
            return new Reply(201, (JsonElement) null);
        }
        if (tail.size() == 1 && isId(tail.get(0))) {
            JsonObject entry = mStore.item(collection, idOf(tail.get(0)));
            if (entry == null) return error(404, "Not found");
            if (r.method.equals("DELETE")) mStore.collection(collection, false).remove(idOf(tail.get(0)));
            else if (r.method.equals("PATCH") || r.method.equals("PUT")) return new Reply(200, merge(entry, r.body));
            else return new Reply(200, entry);
            return new Reply(204, (JsonElement) null);
        }
        return null;
    }

    /**
     * The shopping list of the diary between "from" and "to": a line per food, its servings summed
     * over the diary's foods and the ingredients of its recipes (for the servings planned), ticked
     * as its line in "shoppings" was left.
     */
    private Reply shoppings(Request r) {
        String from = r.param("from") == null ? "" : r.param("from");
        String to = r.param("to") == null ? "9999" : r.param("to");
        String base = "users/" + r.userId + "/nutrition-diary";
        Map<String, JsonObject> lines = new LinkedHashMap<>();
        for (JsonObject entry : items(base)) {
            if (inDates(entry, from, to)) {
                addShopping(lines, mStore.item("nutritions/foods", idOf(str(entry, "food_id"))), number(str(entry, "number_of_servings"), 1));
            }
        }
        for (JsonObject entry : items(base + "-recipes")) {
            JsonObject recipe = mStore.item("nutritions/recipes", idOf(str(entry, "recipe_id")));
            if (!inDates(entry, from, to) || recipe == null || !recipe.has("groups")) continue;
            double share = number(str(entry, "number_of_servings"), 1) / Math.max(1, number(str(recipe, "number_of_servings"), 1));
            for (JsonElement group : recipe.getAsJsonArray("groups")) {
                JsonElement ingredients = group.getAsJsonObject().get("ingredients");
                for (JsonElement ingredient : ingredients == null ? new JsonArray() : ingredients.getAsJsonArray()) {
                    JsonObject food = ingredient.getAsJsonObject().getAsJsonObject("food");
                    JsonObject serving = food == null ? null : food.getAsJsonObject("serving");
                    if (food != null) {
                        addShopping(lines, mStore.item("nutritions/foods", idOf(str(food, "id"))),
                                share * (serving == null ? 1 : number(str(serving, "number_of_servings"), 1)));
                    }
                }
            }
        }
        for (JsonObject item : items("shoppings")) {
            JsonObject line = item.has("food") ? lines.get(str(item.getAsJsonObject("food"), "id")) : null;
            if (line != null) line.add("checked", item.get("checked"));
        }
        return list(r, new ArrayList<>(lines.values()), false);
    }

    private static boolean inDates(JsonObject entry, String from, String to) {
        String date = str(entry, "date");
        date = date.substring(0, Math.min(10, date.length()));
        return date.compareTo(from.substring(0, Math.min(10, from.length()))) >= 0
                && date.compareTo(to.substring(0, Math.min(10, to.length()))) <= 0;
    }

    /**
     * Adds the servings (of the food's own serving) to the food's line.
     */
    private static void addShopping(Map<String, JsonObject> lines, JsonObject food, double servings) {
        if (food == null) return;
        JsonObject line = lines.get(str(food, "id"));
        if (line == null) {
            line = new JsonObject();
            JsonObject copy = food.deepCopy();
            if (!copy.has("serving")) copy.add("serving", new JsonObject());
            copy.getAsJsonObject("serving").addProperty("number_of_servings", "0");
            line.add("food", copy);
            line.addProperty("checked", false);
            lines.put(str(food, "id"), line);
        }
        JsonObject serving = line.getAsJsonObject("food").getAsJsonObject("serving");
        double total = number(str(serving, "number_of_servings"), 0) + servings;
        serving.addProperty("number_of_servings", String.format(java.util.Locale.ROOT, "%.2f", total).replaceAll("\\.?0+$", ""));
    }

    /**
     * A meal is sent with its foods as ids, servings and counts (food_id, food_serving_id,
     * number_of_servings); it is kept with each food as the app reads it (name, serving) and with
     * its proximates, the sums of its foods' for their servings.
     */
    private Reply meal(Request r) {
        JsonObject body = object(r.body);
        if (body.has("foods") && body.get("foods").isJsonArray()) {
            JsonArray foods = new JsonArray();
            Map<String, JsonObject> proximates = new LinkedHashMap<>();
            for (JsonElement element : body.getAsJsonArray("foods")) {
                JsonObject sent = element.getAsJsonObject();
                JsonObject food = mStore.item("nutritions/foods", idOf(str(sent, "food_id")));
                if (food == null) continue;
                JsonObject line = food.deepCopy();
                String servings = sent.has("number_of_servings") ? str(sent, "number_of_servings") : "1";
                JsonObject serving = chooseServing(line, str(sent, "food_serving_id"), servings);
                foods.add(line);
                double factor = number(servings, 1) * number(str(serving, "conversion_factor"), 1);
                JsonObject nutrients = line.getAsJsonObject("nutrients");
                if (nutrients == null || !nutrients.has("proximates")) continue;
                for (JsonElement held : nutrients.getAsJsonArray("proximates")) {
                    JsonObject proximate = held.getAsJsonObject();
                    JsonObject total = proximates.computeIfAbsent(str(proximate, "key"), key -> {
                        JsonObject copy = proximate.deepCopy();
                        copy.addProperty("value", 0.0);
                        return copy;
                    });
                    total.addProperty("value", number(str(total, "value"), 0) + number(str(proximate, "value"), 0) * factor);
                }
            }
            body.add("foods", foods);
            JsonObject nutrients = new JsonObject();
            JsonArray list = new JsonArray();
            for (JsonObject total : proximates.values()) {
                total.addProperty("value", String.format(java.util.Locale.ROOT, "%.1f", number(str(total, "value"), 0)));
                list.add(total);
                if (str(total, "key").equals("kcal")) body.add("energy", total.get("value"));
            }
            nutrients.add("proximates", list);
            body.add("nutrients", nutrients);
        }
        if (r.method.equals("POST")) {
            body.add("author", preview(r.userId));
            return create(r, "nutritions/meals", body);
        }
        JsonObject meal = mStore.item("nutritions/meals", idOf(r.segs.get(2)));
        return meal == null ? error(404, "Not found") : new Reply(200, merge(meal, body));
    }

    private JsonObject dieteticDay(String base, String date) {
        JsonObject meals = new JsonObject();
        double[] dayConsumed = new double[4];
        double energy = 0;
        for (String type : MEAL_TYPES) {
            JsonObject meal = new JsonObject();
            meal.add("foods", new JsonArray());
            meal.add("recipes", new JsonArray());
            meal.add("notes", new JsonArray());
            meals.add(type, meal);
        }
        addDiaryEntries(meals, base, date, "foods", "food", "nutritions/foods", "food_id", "is_consume");
        addDiaryEntries(meals, base + "-recipes", date, "recipes", "recipe", "nutritions/recipes", "recipe_id", "is_consumed");
        for (JsonObject note : items(base + "-notes")) {
            if (str(note, "date").startsWith(date)) mealOf(meals, note).getAsJsonArray("notes").add(note);
        }
        // Each meal's and the day's consumed values: the sums of the eaten entries, as the diary
        // holds them (energy, proteins, fats, carbohydrates for the quantity eaten).
        for (String type : MEAL_TYPES) {
            JsonObject meal = meals.getAsJsonObject(type);
            double[] consumed = new double[4];
            for (String list : new String[]{"foods", "recipes", "notes"}) {
                for (JsonElement element : meal.getAsJsonArray(list)) {
                    JsonObject entry = element.getAsJsonObject();
                    JsonObject item = entry.has("food") ? entry.getAsJsonObject("food")
                            : entry.has("recipe") ? entry.getAsJsonObject("recipe") : entry;
                    JsonObject values = item.has("nutrients") ? item.getAsJsonObject("nutrients") : item;
                    double itemEnergy = number(str(item, "energy"), 0);
                    energy += itemEnergy;
                    if (!str(entry, "is_consume").equals("1") && !str(entry, "is_consume").equalsIgnoreCase("true")) continue;
                    consumed[0] += itemEnergy;
                    consumed[1] += number(str(values, "prot"), 0);
                    consumed[2] += number(str(values, "fat"), 0);
                    consumed[3] += number(str(values, "carb"), 0);
                }
            }
            JsonObject nutrients = new JsonObject();
            nutrients.add("consumed", proximate(consumed));
            meal.add("nutrients", nutrients);
            for (int i = 0; i < 4; i++) dayConsumed[i] += consumed[i];
        }
        JsonObject day = new JsonObject();
        day.add("meals", meals);
        JsonObject nutrients = new JsonObject();
        nutrients.addProperty("energy", Long.toString(Math.round(energy)));
        nutrients.add("consumed", proximate(dayConsumed));
        JsonObject goal = new JsonObject();
        JsonObject params = mStore.document("nutritions/params");
        if (params != null && params.has("goals")) {
            for (JsonElement element : params.getAsJsonArray("goals")) {
                goal.add(str(element.getAsJsonObject(), "id"), element.getAsJsonObject().get("value"));
            }
        }
        nutrients.add("goal", goal);
        day.add("nutrients", nutrients);
        return day;
    }

    /** Energy, proteins, fats and carbohydrates as the app's Proximate reads them. */
    private static JsonObject proximate(double[] values) {
        JsonObject proximate = new JsonObject();
        String[] keys = {"energy", "prot", "fat", "carb"};
        for (int i = 0; i < keys.length; i++) proximate.addProperty(keys[i], formatAmount(values[i]));
        return proximate;
    }

    private static String formatAmount(double value) {
        double rounded = Math.round(value * 10) / 10.0;
        return rounded == Math.rint(rounded) ? Long.toString(Math.round(rounded)) : Double.toString(rounded);
    }

    /**
     * Adds the day's entries of the collection to their meals, each with its food or recipe as
     * eaten: the serving chosen and its number of servings (a food's in food.serving, a recipe's in
     * recipe.number_of_servings), the energy and macros for that quantity.
     */
    private void addDiaryEntries(JsonObject meals, String collection, String date, String listKey, String itemKey,
                                 String source, String idKey, String consumedKey) {
        for (JsonObject entry : items(collection)) {
            if (!str(entry, "date").startsWith(date)) continue;
            JsonObject stored = mStore.item(source, idOf(str(entry, idKey)));
            if (stored == null) continue;
            JsonObject item = stored.deepCopy();
            JsonObject diaryItem = new JsonObject();
            diaryItem.add("id", entry.get("id"));
            boolean consumed = str(entry, consumedKey).equals("1") || str(entry, consumedKey).equalsIgnoreCase("true");
            diaryItem.addProperty("is_consume", consumed);
            diaryItem.add(itemKey, item);
            mealOf(meals, entry).getAsJsonArray(listKey).add(diaryItem);
            String servings = entry.has("number_of_servings") ? str(entry, "number_of_servings") : "1";
            double factor = number(servings, 1);
            if (itemKey.equals("food")) {
                JsonObject serving = chooseServing(item, str(entry, "food_serving_id"), servings);
                factor *= number(str(serving, "conversion_factor"), 1);
            } else {
                item.addProperty("number_of_servings", factor);
            }
            item.addProperty("energy", formatAmount(number(str(item, "energy"), 0) * factor));
            if (item.has("nutrients")) {
                JsonObject nutrients = item.getAsJsonObject("nutrients");
                for (String key : new String[]{"energy", "prot", "fat", "carb"}) {
                    if (nutrients.has(key)) nutrients.addProperty(key, formatAmount(number(str(nutrients, key), 0) * factor));
                }
            }
        }
    }

    /**
     * Puts in the food (a copy) the serving of that id among its servings, or its own serving, with
     * the number of servings chosen, and hands that serving back.
     */
    private static JsonObject chooseServing(JsonObject food, String servingId, String servings) {
        JsonObject serving = food.has("serving") ? food.getAsJsonObject("serving") : new JsonObject();
        if (food.has("servings")) {
            for (JsonElement held : food.getAsJsonArray("servings")) {
                if (str(held.getAsJsonObject(), "food_serving_id").equals(servingId)) serving = held.getAsJsonObject().deepCopy();
            }
        }
        serving.addProperty("number_of_servings", servings);
        food.add("serving", serving);
        return serving;
    }

    private static JsonObject mealOf(JsonObject meals, JsonObject entry) {
        String type = str(entry, "meal_type").toLowerCase();
        if (type.matches("\\d+") && Integer.parseInt(type) < MEAL_TYPES.length) type = MEAL_TYPES[Integer.parseInt(type)];
        if (type.equals("snacks")) type = "afternoon_snacks";
        return meals.has(type) ? meals.getAsJsonObject(type) : meals.getAsJsonObject("lunch");
    }

    /**
     * A new training, program or nutrition plan of the user takes the fields of the workout,
     * program or plan it is made from, or of the user's own item it clones.
     */
    private JsonObject fromReference(JsonElement body, String collectionPath) {
        JsonObject sent = object(body);
        String[][] references = {{"workout_id", "workouts", "workout"}, {"program_version_id", "programs", "program"},
                {"program_id", "programs", "program"}, {"nutrition_plan_id", "nutritions/plans", "nutrition_plan"},
                {"training_id", collectionPath, null}};
        JsonObject item = new JsonObject();
        for (String[] reference : references) {
            JsonObject source = sent.has(reference[0]) ? mStore.item(reference[1], idOf(str(sent, reference[0]))) : null;
            if (source != null) {
                item = source.deepCopy();
                // The copy is of the user's own kind, made by the user.
                item.remove("object");
                item.remove("author");
                item.remove("is_favorite");
                if (reference[2] != null) item.add(reference[2], source.deepCopy());
                break;
            }
        }
        return merge(item, sent);
    }

    /*--------------------------------------------------------*/
    /* Chat                                                   */
    /*--------------------------------------------------------*/

    /**
     * The chat: conversations ("chat/conversations", each with its "members" and the count of
     * messages each member has not seen) and their messages, the oldest first; the contacts are
     * the other users; devices are kept as documents (generic).
     */
    private Reply chat(Request r) {
        String m = r.method;
        if (m.equals("GET") && is(r, "chat/contacts")) {
            List<JsonObject> contacts = new ArrayList<>();
            for (JsonObject user : items("users")) {
                if (user.get("id").getAsLong() != r.userId) contacts.add(preview(user.get("id").getAsLong()));
            }
            return list(r, contacts, true);
        }
        if (m.equals("GET") && is(r, "chat/unseen_count")) {
            int count = 0;
            for (JsonObject conversation : items("chat/conversations")) {
                if (isMember(conversation, r.userId)) count += unseen(conversation, r.userId);
            }
            JsonObject result = new JsonObject();
            result.addProperty("count", count);
            return new Reply(200, result);
        }
        if (m.equals("GET") && is(r, "chat/conversations")) {
            boolean groupsOnly = "group".equals(r.param("type"));
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject conversation : items("chat/conversations")) {
                if (isMember(conversation, r.userId) && (!groupsOnly || bool(conversation, "is_group"))) {
                    found.add(conversationFor(conversation, r.userId));
                }
            }
            // The most recent talk first.
            found.sort((a, b) -> lastActivity(b).compareTo(lastActivity(a)));
            return listInOrder(found);
        }
        if (m.equals("POST") && is(r, "chat/conversations")) {
            long userId = idOf(str(object(r.body), "user_id"));
            if (mStore.item("users", userId) == null) return error(404, "Not found");
            for (JsonObject conversation : items("chat/conversations")) {
                if (!bool(conversation, "is_group") && isMember(conversation, r.userId) && isMember(conversation, userId)) {
                    return new Reply(200, conversationFor(conversation, r.userId));
                }
            }
            JsonObject conversation = new JsonObject();
            JsonArray members = new JsonArray();
            members.add(r.userId);
            if (userId != r.userId) members.add(userId);
            conversation.add("members", members);
            conversation.addProperty("is_group", false);
            conversation.add("unseen", new JsonObject());
            create(r, "chat/conversations", conversation);
            return new Reply(201, conversationFor(conversation, r.userId));
        }
        if (r.segs.size() != 4 || !is(r.segs.subList(0, 2), "chat/conversations") || !isId(r.segs.get(2))) return null;
        JsonObject conversation = mStore.item("chat/conversations", idOf(r.segs.get(2)));
        if (conversation == null || !isMember(conversation, r.userId)) return error(404, "Not found");
        String messages = "chat/conversations/" + r.segs.get(2) + "/messages";
        if (m.equals("GET") && r.segs.get(3).equals("messages")) {
            return listInOrder(items(messages));
        }
        if (m.equals("POST") && r.segs.get(3).equals("messages")) {
            String text = str(object(r.body), "text").trim();
            if (text.isEmpty()) return error(422, "The message is empty", List.of(detail("text", "Presence", "Write a message")));
            JsonObject message = new JsonObject();
            message.addProperty("text", text);
            message.add("user", preview(r.userId));
            Reply reply = create(r, messages, message);
            conversation.add("last_message", message);
            JsonObject unseen = conversation.getAsJsonObject("unseen");
            for (JsonElement member : conversation.getAsJsonArray("members")) {
                if (member.getAsLong() != r.userId) {
                    unseen.addProperty(member.getAsString(), unseen(conversation, member.getAsLong()) + 1);
                }
            }
            return reply;
        }
        if (m.equals("PUT") && r.segs.get(3).equals("seen")) {
            conversation.getAsJsonObject("unseen").addProperty(Long.toString(r.userId), 0);
            return new Reply(204, (JsonElement) null);
        }
        return null;
    }

    private static boolean isMember(JsonObject conversation, long userId) {
        for (JsonElement member : conversation.getAsJsonArray("members")) {
            if (member.getAsLong() == userId) return true;
        }
        return false;
    }

    private static int unseen(JsonObject conversation, long userId) {
        JsonElement count = conversation.getAsJsonObject("unseen").get(Long.toString(userId));
        return count == null ? 0 : count.getAsInt();
    }

    private static String lastActivity(JsonObject conversation) {
        JsonElement last = conversation.get("last_message");
        return last != null && last.isJsonObject() ? str(last.getAsJsonObject(), "created_at") : str(conversation, "created_at");
    }

    /**
     * A conversation as the logged user reads it: the other user of a talk between two, and his
     * own count of unseen messages.
     */
    private JsonObject conversationFor(JsonObject conversation, long userId) {
        JsonObject result = conversation.deepCopy();
        result.remove("members");
        result.remove("unseen");
        result.addProperty("unseen_count", unseen(conversation, userId));
        if (!bool(conversation, "is_group")) {
            for (JsonElement member : conversation.getAsJsonArray("members")) {
                if (member.getAsLong() != userId) result.add("user", preview(member.getAsLong()));
            }
        }
        return result;
    }

    /**
     * A list object of all the items, in the order given.
     */
    private static Reply listInOrder(List<JsonObject> items) {
        JsonArray array = new JsonArray();
        items.forEach(array::add);
        JsonObject result = new JsonObject();
        result.addProperty("total_count", items.size());
        result.add("items", array);
        return new Reply(200, result);
    }

    /*--------------------------------------------------------*/
    /* Shop cart                                              */
    /*--------------------------------------------------------*/

    /**
     * shops/{id}/carts/items and /discounts keep their lines; every change answers the cart.
     */
    private Reply cart(Request r) {
        String cart = String.join("/", r.segs.subList(0, 3));
        String what = r.segs.get(3);
        if (what.equals("info") && r.method.equals("GET")) {
            JsonObject info = new JsonObject();
            List<JsonObject> lines = items(cart + "/items");
            info.addProperty("items_count", lines.stream().mapToInt(line -> (int) quantityOf(line)).sum());
            info.addProperty("total_price", cartTotal(lines));
            return new Reply(200, info);
        }
        if (!what.equals("items") && !what.equals("discounts")) return null;
        String collection = cart + "/" + what;
        if (r.segs.size() == 4 && r.method.equals("POST")) {
            JsonObject line = object(r.body);
            // The app names the product by "id" (SetCartItemParams).
            String itemId = line.has("item_id") ? str(line, "item_id") : line.has("id") ? str(line, "id") : null;
            JsonObject product = itemId != null ? mStore.item("shops/" + r.segs.get(1) + "/items", idOf(itemId)) : null;
            create(r, collection, product == null ? line : mergeLine(product.deepCopy(), line));
        } else if (r.segs.size() == 5) {
            long id = idOf(r.segs.get(4));
            LinkedHashMap<Long, JsonObject> lines = mStore.collection(collection, true);
            if (r.method.equals("DELETE")) {
                lines.remove(id);
                lines.values().removeIf(line -> str(line, "code").equals(r.segs.get(4)));
            } else if (r.method.equals("PATCH") && lines.containsKey(id)) {
                mergeLine(lines.get(id), object(r.body));
            }
        }
        List<JsonObject> lines = items(cart + "/items");
        JsonObject result = new JsonObject();
        JsonArray array = new JsonArray();
        lines.forEach(array::add);
        result.addProperty("object", "simple");
        result.addProperty("total_count", lines.size());
        result.add("items", array);
        result.addProperty("pricing", cartTotal(lines));
        JsonArray discounts = new JsonArray();
        items(cart + "/discounts").forEach(d -> discounts.add(str(d, "code")));
        result.add("discounts", discounts);
        return new Reply(r.method.equals("POST") ? 201 : 200, result);
    }

    /**
     * The app sends a line's quantity as a number; a line holding the product's quantity object
     * (min, max, value) keeps it, with that number as its value.
     */
    private static JsonObject mergeLine(JsonObject line, JsonObject sent) {
        JsonElement quantity = sent.remove("quantity");
        merge(line, sent);
        if (quantity != null && quantity.isJsonPrimitive() && line.get("quantity") instanceof JsonObject) {
            line.getAsJsonObject("quantity").addProperty("value", (int) number(quantity.getAsString(), 1));
        } else if (quantity != null) {
            line.add("quantity", quantity);
        }
        return line;
    }

    private static double quantityOf(JsonObject line) {
        JsonElement quantity = line.get("quantity");
        return quantity instanceof JsonObject ? number(str((JsonObject) quantity, "value"), 1) : number(str(line, "quantity"), 1);
    }

    private static String cartTotal(List<JsonObject> lines) {
        double total = 0;
        for (JsonObject line : lines) total += number(str(line, "pricing"), 0) * quantityOf(line);
        return String.format(java.util.Locale.ROOT, "%.2f", total);
    }

    /*--------------------------------------------------------*/
    /* Helpers                                                */
    /*--------------------------------------------------------*/

    private Reply file(String name) {
        byte[] content = mStore.file(name);
        return content == null ? error(404, "Not found") : new Reply(200, content, mStore.fileType(name));
    }

    /**
     * The user as an author or list entry: his kind ("type", which the app reads an author's kind
     * from), id, names and picture.
     */
    private JsonObject preview(long userId) {
        JsonObject user = mStore.item("users", userId);
        JsonObject preview = new JsonObject();
        preview.addProperty("type", "user");
        preview.addProperty("id", userId);
        if (user != null) {
            for (String key : new String[]{"firstname", "lastname", "picture", "mention", "country_flag"}) {
                if (user.has(key)) preview.add(key, user.get(key));
            }
        }
        return preview;
    }

    /**
     * Who a post can mention: the users and the clubs, each marked with its kind.
     */
    private List<JsonObject> mentionables() {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject user : items("users")) {
            found.add(preview(user.get("id").getAsLong()));
        }
        for (JsonObject club : items("clubs")) {
            JsonObject mention = new JsonObject();
            mention.add("id", club.get("id"));
            mention.add("name", club.get("name"));
            if (club.has("mention")) mention.add("mention", club.get("mention"));
            mention.addProperty("type", "club");
            found.add(mention);
        }
        return found;
    }

    private List<JsonObject> items(String collectionPath) {
        LinkedHashMap<Long, JsonObject> items = mStore.collection(collectionPath, false);
        return items == null ? new ArrayList<>() : new ArrayList<>(items.values());
    }

    /**
     * The items whose field (a dotted path such as "author.id") has the value.
     */
    private static List<JsonObject> filterBy(List<JsonObject> items, String key, String value) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject item : items) {
            JsonElement element = item;
            for (String part : key.split("\\.")) {
                element = element != null && element.isJsonObject() ? element.getAsJsonObject().get(part) : null;
            }
            if (element != null && element.isJsonPrimitive() && element.getAsString().equals(value)) found.add(item);
        }
        return found;
    }

    private static JsonObject merge(JsonObject target, JsonElement body) {
        if (body != null && body.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : body.getAsJsonObject().entrySet()) {
                if (!entry.getKey().equals("id")) target.add(entry.getKey(), entry.getValue().deepCopy());
            }
        }
        return target;
    }

    private static JsonObject serving(long id, String name, String unit, double conversionFactor) {
        JsonObject serving = new JsonObject();
        serving.addProperty("food_serving_id", Long.toString(id));
        serving.addProperty("name", name);
        serving.addProperty("number_of_servings", "1");
        serving.addProperty("unit", unit);
        serving.addProperty("conversion_factor", conversionFactor);
        return serving;
    }

    private static JsonObject object(JsonElement body) {
        return body != null && body.isJsonObject() ? body.getAsJsonObject().deepCopy() : new JsonObject();
    }

    private static boolean isEmpty(JsonElement body) {
        return body == null || body.isJsonNull() || (body.isJsonObject() && body.getAsJsonObject().size() == 0);
    }

    private static Reply error(int status, String message) {
        return error(status, message, null);
    }

    private static Reply error(int status, String message, List<JsonObject> details) {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        if (details != null) {
            JsonArray errors = new JsonArray();
            details.forEach(errors::add);
            error.add("errors", errors);
        }
        return new Reply(status, error);
    }

    private static JsonObject detail(String field, String code, String message) {
        JsonObject detail = new JsonObject();
        detail.addProperty("field", field);
        detail.addProperty("code", code);
        detail.addProperty("message", message);
        return detail;
    }

    /**
     * Whether the request path has the pattern's shape: "*" is any one segment, "#" a number.
     */
    private static boolean is(Request r, String pattern) {
        return is(r.segs, pattern);
    }

    private static boolean is(List<String> segs, String pattern) {
        String[] parts = pattern.split("/");
        if (parts.length != segs.size()) return false;
        for (int i = 0; i < parts.length; i++) {
            if (parts[i].equals("*")) continue;
            if (parts[i].equals("#") ? !isId(segs.get(i)) : !parts[i].equals(segs.get(i))) return false;
        }
        return true;
    }

    private static boolean isId(String seg) {
        return seg.matches("-?\\d{1,18}");
    }

    private static long idOf(String value) {
        return isId(value) ? Long.parseLong(value) : -1;
    }

    private static String str(JsonObject object, String key) {
        JsonElement element = object.get(key);
        return element != null && element.isJsonPrimitive() ? element.getAsString() : "";
    }

    private static boolean bool(JsonObject object, String key) {
        JsonElement element = object.get(key);
        return element != null && element.isJsonPrimitive() && element.getAsBoolean();
    }

    private static double number(String value, double fallback) {
        try {
            return Double.parseDouble(value.replace(',', '.'));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static int intParam(Request r, String key, int fallback) {
        String value = r.param(key);
        return value != null && value.matches("\\d{1,6}") ? Integer.parseInt(value) : fallback;
    }

    private static String now() {
        return Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
    }
}
