package com.nornetia.network.retrofit;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.nornetia.MyApplication;
import com.nornetia.network.RestCore;
import com.nornetia.provider.DataHolder;
import com.nornetia.util.GsonUtils;
import com.nornetia.util.NetworkUtils;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit core: one OkHttp client on the server base URL of {@link NetworkUtils}, sending the
 * logged user's access token and language with every request. The clients are rebuilt lazily, so
 * the core stays serializable.
 */
public class RestCoreRetrofit implements RestCore {

    private static final String HEADER_AUTHORIZATION = "Authorization";
    private static final String HEADER_ACCEPT_LANGUAGE = "Accept-Language";
    private static final String HEADER_REQUEST_TIMESTAMP = "X-Request-Timestamp";
    private static final String HEADER_USER_TARGET_ID = "X-User-Target-Id";

    private static final long TIMEOUT_SECONDS = 30;

    /**
     * Transient, so these are null after deserialization and are rebuilt on first use. Null always
     * means "not built yet".
     */
    private transient OkHttpClient mHttpClient;
    private transient Retrofit mClient;
    private transient Retrofit mPlainClient;
    private transient String mBaseUrl;

    /**
     * The client that reads and writes JSON bodies with the project's converters.
     */
    public Retrofit getClient() {
        return getClient(true);
    }

    /**
     * With gson false, bodies are read as plain strings instead of JSON.
     */
    public synchronized Retrofit getClient(boolean gson) {
        // Runs first so a changed server URL drops the cached Retrofit clients before one of them
        // is returned.
        checkBaseUrl();
        if (gson) {
            if (mClient == null) {
                mClient = newBuilder(getHttpClient())
                        .addConverterFactory(GsonConverterFactory.create(GsonUtils.createGsonBuilder(true)))
                        .build();
            }
            return mClient;
        }
        if (mPlainClient == null) {
            mPlainClient = newBuilder(getHttpClient())
                    .addConverterFactory(new StringConverterFactory())
                    .build();
        }
        return mPlainClient;
    }

    /**
     * A JSON client whose requests also carry the request time stamp and the user they are made
     * for (a coach's customer); negative values are not sent.
     */
    public Retrofit getClient(final long timestampRequest, final long userTargetId) {
        // With both values negative no extra header is needed, so the shared cached client serves.
        // Otherwise a new Retrofit is built on every call and never cached, because its headers
        // depend on the arguments.
        if (timestampRequest < 0 && userTargetId < 0) {
            return getClient();
        }
        OkHttpClient httpClient;
        synchronized (this) {
            checkBaseUrl();
            // newBuilder() shares the dispatcher and connection pool of the main client, so
            // cancelAllPendingGetRequests also reaches these calls. The token and language
            // interceptor still runs on them.
            httpClient = getHttpClient().newBuilder()
                    .addInterceptor(chain -> {
                        Request.Builder request = chain.request().newBuilder();
                        // header() replaces a header of the same name instead of adding a second
                        // one.
                        if (timestampRequest >= 0) {
                            request.header(HEADER_REQUEST_TIMESTAMP, Long.toString(timestampRequest));
                        }
                        if (userTargetId >= 0) {
                            request.header(HEADER_USER_TARGET_ID, Long.toString(userTargetId));
                        }
                        return chain.proceed(request.build());
                    })
                    .build();
        }
        return newBuilder(httpClient)
                .addConverterFactory(GsonConverterFactory.create(GsonUtils.createGsonBuilder(true)))
                .build();
    }

    @Override
    public void cancelPendingRequests(Object request) {
        if (request instanceof Call) {
            ((Call<?>) request).cancel();
        }
    }

    @Override
    public synchronized void cancelAllPendingGetRequests() {
        // No client built means no call was ever sent, so there is nothing to cancel.
        if (mHttpClient == null) {
            return;
        }
        Dispatcher dispatcher = mHttpClient.dispatcher();
        // The dispatcher returns snapshots, so cancelling while iterating is allowed. Both queued
        // and running calls are covered. Only GETs are cancelled, so writes to the server still
        // complete.
        for (okhttp3.Call call : dispatcher.queuedCalls()) {
            if ("GET".equals(call.request().method())) {
                call.cancel();
            }
        }
        for (okhttp3.Call call : dispatcher.runningCalls()) {
            if ("GET".equals(call.request().method())) {
                call.cancel();
            }
        }
    }

    /**
     * The server setting may change between runs of the same process (tests): the clients follow
     * it.
     */
    private void checkBaseUrl() {
        // Retrofit rejects a base URL that does not end with "/".
        String baseUrl = NetworkUtils.getServerUrl() + "/";
        if (!TextUtils.equals(baseUrl, mBaseUrl)) {
            mBaseUrl = baseUrl;
            // mHttpClient is kept because it holds no URL and can serve the new server as well.
            mClient = null;
            mPlainClient = null;
        }
    }

    private Retrofit.Builder newBuilder(OkHttpClient httpClient) {
        // Answers reach the listeners on the main thread, as Retrofit does on Android by itself.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(mBaseUrl)
                .client(httpClient)
                .callbackExecutor(mainHandler::post);
    }

    /**
     * Called only from blocks synchronized on this, so at most one client is built.
     */
    private OkHttpClient getHttpClient() {
        if (mHttpClient == null) {
            mHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .addInterceptor(chain -> {
                        Request.Builder request = chain.request().newBuilder();
                        // Token and language are read on each request, not when the client is
                        // built. Login, logout and a language change therefore apply without a
                        // rebuild. A null or empty value leaves the header out.
                        DataHolder dataHolder = MyApplication.getInstance().getDataHolder();
                        String accessToken = dataHolder.getUserAccessToken();
                        if (!TextUtils.isEmpty(accessToken)) {
                            request.header(HEADER_AUTHORIZATION, "Bearer " + accessToken);
                        }
                        String language = dataHolder.getLanguage();
                        if (!TextUtils.isEmpty(language)) {
                            request.header(HEADER_ACCEPT_LANGUAGE, language);
                        }
                        return chain.proceed(request.build());
                    })
                    .build();
        }
        return mHttpClient;
    }

    /**
     * Reads response bodies as strings, for the endpoints that answer plain text.
     */
    private static final class StringConverterFactory extends Converter.Factory {

        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            // Returning null lets Retrofit try the next converter factory for other types.
            if (type != String.class) {
                return null;
            }
            return (Converter<ResponseBody, String>) value -> {
                try {
                    // string() reads the whole body; the finally closes it even when reading
                    // fails.
                    return value.string();
                } finally {
                    value.close();
                }
            };
        }
    }
}
