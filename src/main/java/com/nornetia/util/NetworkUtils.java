package com.nornetia.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.nornetia.BuildConfig;
import com.nornetia.MyApplication;
import com.nornetia.network.UrlParameter;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds the server URLs and their query strings, and tells whether a network is available.
 */
public class NetworkUtils {

    /**
     * Java system property that replaces {@link BuildConfig#SERVER_URL} as the server base URL,
     * e.g. -Dnornetia.server.url=http://127.0.0.1:8080/v1 for a stand-in server on loopback.
     */
    public static final String SERVER_URL_PROPERTY = "nornetia.server.url";

    /**
     * Java system property that replaces the fixed address of the muscle statistics
     * (RestApiStatsRetrofit.getMusclesStatsList), e.g.
     * -Dnornetia.muscles_stats.url=http://127.0.0.1:8080/v1/users/me/stats/muscles.
     */
    public static final String MUSCLES_STATS_URL_PROPERTY = "nornetia.muscles_stats.url";

    private static final String UTF8 = "UTF-8";

    private NetworkUtils() {
    }

    /**
     * The server base URL without a trailing slash.
     */
    public static String getServerUrl() {
        String url = System.getProperty(SERVER_URL_PROPERTY);
        if (TextUtils.isEmpty(url)) {
            url = BuildConfig.SERVER_URL;
        }
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    /**
     * Base URL followed by the service and each non-empty path segment, separated by slashes.
     */
    public static String getBaseServerUrl(String service, String... paths) {
        StringBuilder builder = new StringBuilder(getServerUrl());
        appendSegment(builder, service);
        if (paths != null) {
            for (String path : paths) {
                appendSegment(builder, path);
            }
        }
        return builder.toString();
    }

    public static String getBaseServerUrl(String service, long id, String... paths) {
        // The id becomes the first path segment: ("users", 12, "stats") gives the base plus
        // "/users/12/stats".
        String[] segments = new String[(paths != null ? paths.length : 0) + 1];
        segments[0] = Long.toString(id);
        if (paths != null) {
            System.arraycopy(paths, 0, segments, 1, paths.length);
        }
        return getBaseServerUrl(service, segments);
    }

    private static void appendSegment(StringBuilder builder, String segment) {
        // Null or empty segments are skipped, so no "//" appears in the path.
        if (!TextUtils.isEmpty(segment)) {
            builder.append('/').append(segment);
        }
    }

    /**
     * Adds a path segment to the URL's path, before its query string if it has one.
     */
    public static String formatUrlPath(String url, String path) {
        if (TextUtils.isEmpty(path)) {
            return url;
        }
        String query = "";
        int queryIndex = url.indexOf('?');
        if (queryIndex >= 0) {
            query = url.substring(queryIndex);
            url = url.substring(0, queryIndex);
        }
        // Leading slashes are dropped, so the joint holds one slash at most.
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        // A base ending with "/" or a prefix such as "@" takes the segment as it is.
        String separator = url.endsWith("/") || url.endsWith("@") ? "" : "/";
        return url + separator + path + query;
    }

    /**
     * Returns the URL with its query parameters re-encoded.
     */
    public static String formatUrlParameters(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        int queryIndex = url.indexOf('?');
        if (queryIndex < 0) {
            return url;
        }
        return formatUrlParameters(url.substring(0, queryIndex), getParametersFromUrl(url));
    }

    /**
     * Adds the parameter to the URL's query; an empty value adds nothing.
     */
    public static String formatUrlParameters(String url, String key, String value) {
        // An empty key also leaves the URL as it is.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return url;
        }
        // Key and value go through URLEncoder, which writes a space as "+". "&" joins when the URL
        // already has a "?".
        return url + (url.contains("?") ? "&" : "?") + encode(key) + "=" + encode(value);
    }

    public static String formatUrlParameters(String url, String key, boolean value) {
        // Booleans are sent as "1" or "0".
        return formatUrlParameters(url, key, value ? "1" : "0");
    }

    public static String formatUrlParameters(String url, String key, int value) {
        return formatUrlParameters(url, key, Integer.toString(value));
    }

    public static String formatUrlParameters(String url, String key, long value) {
        return formatUrlParameters(url, key, Long.toString(value));
    }

    public static String formatUrlParameters(String url, String key, double value) {
        // From 10^7 up, Double.toString switches to exponent form: 12345678.0 is sent as
        // "1.2345678E7".
        return formatUrlParameters(url, key, Double.toString(value));
    }

    /**
     * An array is sent as its values separated by commas, in their order.
     */
    public static String formatUrlParameters(String url, String key, double[] values) {
        if (values == null || values.length == 0) {
            return url;
        }
        StringBuilder builder = new StringBuilder();
        for (double value : values) {
            if (builder.length() > 0) {
                // The comma is encoded with the rest: {1.5, 2.0} is sent as "1.5%2C2.0".
                builder.append(',');
            }
            builder.append(value);
        }
        return formatUrlParameters(url, key, builder.toString());
    }

    public static String formatUrlParameters(String url, List<UrlParameter> parameters) {
        if (parameters != null) {
            for (UrlParameter parameter : parameters) {
                // Null entries are skipped; the others are added in list order.
                if (parameter != null) {
                    url = formatUrlParameters(url, parameter.name, parameter.value);
                }
            }
        }
        return url;
    }

    /**
     * The URL's query parameters in their order, decoded; null without a URL.
     */
    public static List<UrlParameter> getParametersFromUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        List<UrlParameter> parameters = new ArrayList<>();
        int queryIndex = url.indexOf('?');
        // A URL with no "?", or with "?" as its last character, gives an empty list rather than
        // null.
        if (queryIndex < 0 || queryIndex == url.length() - 1) {
            return parameters;
        }
        String query = url.substring(queryIndex + 1);
        int fragmentIndex = query.indexOf('#');
        if (fragmentIndex >= 0) {
            query = query.substring(0, fragmentIndex);
        }
        // Empty pairs such as those from "&&" are skipped; a pair without "=" gets an empty value.
        for (String pair : query.split("&")) {
            if (TextUtils.isEmpty(pair)) {
                continue;
            }
            int index = pair.indexOf('=');
            String name = index >= 0 ? pair.substring(0, index) : pair;
            String value = index >= 0 ? pair.substring(index + 1) : "";
            parameters.add(new UrlParameter(decode(name), decode(value)));
        }
        return parameters;
    }

    /**
     * The same URI without the query parameter named key.
     */
    public static Uri removeUriParameter(Uri uri, String key) {
        Uri.Builder builder = uri.buildUpon().clearQuery();
        // Values are re-added grouped by name, so all values of one name follow one another in the
        // result.
        for (String name : uri.getQueryParameterNames()) {
            if (!TextUtils.equals(name, key)) {
                for (String value : uri.getQueryParameters(name)) {
                    builder.appendQueryParameter(name, value);
                }
            }
        }
        return builder.build();
    }

    public static boolean isConnectivityAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) MyApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network this is null, which is read as offline.
        return networkInfo != null && networkInfo.isConnected();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, UTF8);
        } catch (UnsupportedEncodingException e) {
            // Java requires every platform to support UTF-8, so the raw value is returned here
            // only in theory.
            return value;
        }
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, UTF8);
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return value;
        }
    }
}
