package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.util.function.BiFunction;

/**
 * Reads a multipart/form-data body into a JSON object: a text part becomes a field (parsed as
 * JSON when it is JSON), a file part is handed to the file keeper and becomes the image object it
 * returns.
 */
final class Multipart {

    private Multipart() {
    }

    static JsonObject parse(byte[] raw, String contentType, BiFunction<byte[], String, JsonObject> fileKeeper) {
        JsonObject fields = new JsonObject();
        String boundary = null;
        for (String param : contentType.split(";")) {
            param = param.trim();
            if (param.startsWith("boundary=")) {
                boundary = param.substring("boundary=".length()).replace("\"", "");
            }
        }
        if (boundary == null) {
            return fields;
        }
        // ISO-8859-1 maps each byte to one char, so the parts can be cut as text and turned back
        // into the same bytes.
        String body = new String(raw, StandardCharsets.ISO_8859_1);
        for (String part : body.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            String name = headerValue(headers, "name");
            if (name == null) {
                continue;
            }
            String partType = null;
            for (String line : headers.split("\r\n")) {
                if (line.toLowerCase().startsWith("content-type:")) {
                    partType = line.substring("content-type:".length()).trim();
                }
            }
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (headerValue(headers, "filename") != null) {
                fields.add(name, fileKeeper.apply(bytes, partType != null ? partType : "application/octet-stream"));
            } else {
                String text = new String(bytes, StandardCharsets.UTF_8);
                JsonElement value = new JsonPrimitive(text);
                if (partType != null && partType.startsWith("application/json")) {
                    try {
                        value = JsonParser.parseString(text);
                    } catch (RuntimeException ignored) {
                        // kept as text
                    }
                }
                fields.add(name, value);
            }
        }
        return fields;
    }

    private static String headerValue(String headers, String key) {
        java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(headers);
        return matcher.find() ? matcher.group(1) : null;
    }
}
