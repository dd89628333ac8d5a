package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * What the server holds: collections of JSON objects keyed by their collection path (for example
 * "exercises" or "users/1/trainings") and by id, single documents keyed by path ("setup",
 * "users/1/settings"), the accounts (email, password, user id), the open sessions and the files
 * the app uploaded. Everything starts from the seed file and lives in memory.
 */
final class Store {

    static final String SEED_RESOURCE = "/seed.json";

    private final Map<String, LinkedHashMap<Long, JsonObject>> mCollections = new HashMap<>();
    private final Map<String, JsonObject> mDocuments = new HashMap<>();
    private final List<JsonObject> mAccounts = new ArrayList<>();
    private final Map<String, Long> mSessions = new HashMap<>();
    private final Map<String, byte[]> mFiles = new HashMap<>();
    private final Map<String, String> mFileTypes = new HashMap<>();
    private static final Pattern RELATIVE_DATE = Pattern.compile("@(day|time)([+-]\\d+)(?:h(\\d+))?");

    private long mNextId = 1;

    /**
     * Loads the seed shipped on the class path.
     */
    static Store fromSeed() throws IOException {
        try (InputStream in = Store.class.getResourceAsStream(SEED_RESOURCE)) {
            if (in == null) {
                throw new IOException("Seed data not found on the class path: " + SEED_RESOURCE);
            }
            return new Store(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
        }
    }

    Store(JsonObject seed) {
        long maxId = 0;
        JsonObject collections = seed.getAsJsonObject("collections");
        if (collections != null) {
            for (Map.Entry<String, JsonElement> entry : collections.entrySet()) {
                LinkedHashMap<Long, JsonObject> items = collection(entry.getKey(), true);
                for (JsonElement element : entry.getValue().getAsJsonArray()) {
                    JsonObject item = resolveDates(element).getAsJsonObject();
                    long id = item.get("id").getAsLong();
                    items.put(id, item);
                    maxId = Math.max(maxId, id);
                }
            }
        }
        JsonObject documents = seed.getAsJsonObject("documents");
        if (documents != null) {
            for (Map.Entry<String, JsonElement> entry : documents.entrySet()) {
                mDocuments.put(entry.getKey(), resolveDates(entry.getValue()).getAsJsonObject());
            }
        }
        JsonArray accounts = seed.getAsJsonArray("accounts");
        if (accounts != null) {
            for (JsonElement element : accounts) {
                mAccounts.add(element.getAsJsonObject());
            }
        }
        mNextId = Math.max(1000, maxId + 1);
    }

    /**
     * The seed's dates are relative to the day the server starts, so that today's diary and the
     * coming classes have something to show: "@day+N" (or -N) is a date N days from today,
     * "@time+N" this hour N days from now ("@time+NhH": H hours later), in ISO 8601.
     */
    private static JsonElement resolveDates(JsonElement element) {
        if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                entry.setValue(resolveDates(entry.getValue()));
            }
        } else if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                array.set(i, resolveDates(array.get(i)));
            }
        } else if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
            Matcher matcher = RELATIVE_DATE.matcher(element.getAsString());
            if (matcher.matches()) {
                long days = Long.parseLong(matcher.group(2));
                return new JsonPrimitive(matcher.group(1).equals("day")
                        ? LocalDate.now().plusDays(days).toString()
                        : Instant.now().truncatedTo(ChronoUnit.HOURS).plus(days, ChronoUnit.DAYS)
                        .plus(matcher.group(3) == null ? 0 : Long.parseLong(matcher.group(3)), ChronoUnit.HOURS).toString());
            }
        }
        return element;
    }

    long newId() {
        return mNextId++;
    }

    /*--------------------------------------------------------*/
    /* Collections and documents                              */
    /*--------------------------------------------------------*/

    LinkedHashMap<Long, JsonObject> collection(String path, boolean create) {
        LinkedHashMap<Long, JsonObject> items = mCollections.get(path);
        if (items == null && create) {
            items = new LinkedHashMap<>();
            mCollections.put(path, items);
        }
        return items;
    }

    boolean hasCollection(String path) {
        return mCollections.containsKey(path);
    }

    JsonObject item(String collectionPath, long id) {
        LinkedHashMap<Long, JsonObject> items = mCollections.get(collectionPath);
        return items == null ? null : items.get(id);
    }

    JsonObject document(String path) {
        return mDocuments.get(path);
    }

    void putDocument(String path, JsonObject document) {
        mDocuments.put(path, document);
    }

    JsonObject removeDocument(String path) {
        return mDocuments.remove(path);
    }

    /*--------------------------------------------------------*/
    /* Accounts and sessions                                  */
    /*--------------------------------------------------------*/

    JsonObject accountByEmail(String email) {
        if (email == null) {
            return null;
        }
        for (JsonObject account : mAccounts) {
            if (email.trim().equalsIgnoreCase(account.get("email").getAsString())) {
                return account;
            }
        }
        return null;
    }

    JsonObject accountByUser(long userId) {
        for (JsonObject account : mAccounts) {
            if (account.get("user_id").getAsLong() == userId) {
                return account;
            }
        }
        return null;
    }

    void addAccount(String email, String password, long userId) {
        JsonObject account = new JsonObject();
        account.addProperty("email", email.trim());
        account.addProperty("password", password);
        account.addProperty("user_id", userId);
        mAccounts.add(account);
    }

    void removeAccount(long userId) {
        mAccounts.removeIf(account -> account.get("user_id").getAsLong() == userId);
        mSessions.values().removeIf(id -> id == userId);
    }

    String openSession(long userId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        mSessions.put(token, userId);
        return token;
    }

    Long sessionUser(String token) {
        return token == null ? null : mSessions.get(token);
    }

    void closeSession(String token) {
        mSessions.remove(token);
    }

    /*--------------------------------------------------------*/
    /* Uploaded files                                         */
    /*--------------------------------------------------------*/

    String putFile(byte[] content, String contentType) {
        String name = Long.toString(newId());
        mFiles.put(name, content);
        mFileTypes.put(name, contentType);
        return name;
    }

    byte[] file(String name) {
        return mFiles.get(name);
    }

    String fileType(String name) {
        return mFileTypes.get(name);
    }
}
