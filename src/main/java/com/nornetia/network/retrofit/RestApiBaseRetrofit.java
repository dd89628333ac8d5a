/*
 * Shared plumbing for the Retrofit-based API classes. Subclasses build a Call and pass it, with a
 * ResponseInterface, to onSyncResponse or onAsyncResponse. Both paths end in treatResponse. It
 * hands a success, with a Pagination parsed from the link header, to onSuccessful. For an HTTP
 * error it first lets an OnHttpErrorListener turn 401, 404 or 423 into an EventBus event, then
 * parses the error body into a StatusError for onFailure. By default a 401 posts a LogoutEvent.
 */
package com.nornetia.network.retrofit;

import android.text.TextUtils;

import com.nornetia.MyApplication;
import com.nornetia.model.StatusError;
import com.nornetia.network.Pagination;
import com.nornetia.network.RestCore;
import com.nornetia.ui.event.BaseEvent;
import com.nornetia.ui.event.LogoutEvent;
import com.nornetia.util.CrashlyticsUtils;
import com.nornetia.util.LogUtils;
import com.nornetia.util.StringUtils;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public abstract class RestApiBaseRetrofit implements Serializable {

    private static final String TAG = LogUtils.makeLogTag(RestApiBaseRetrofit.class);

    /**
     * HttpURLConnection has no constant for status 423, so it is declared here.
     */
    public static final int HTTP_LOCKED = 423;

    /**
     * Marker that isFirstPage() searches for in a link value.
     */
    private static final String NEXT_PAGE = "?page=";

    /**
     * Fallback charset for error bodies whose content type names none.
     */
    private static final Charset UTF8 = Charset.forName("UTF-8");

    final RestCoreRetrofit mRestCore;

    /**
     * Hands the call to the application's data holder as a pending GET request.
     */
    void saveNetworkGetRequest(Call call) {
        MyApplication.getInstance().getDataHolder().saveNetworkPendingGetRequest(call);
    }

    RestApiBaseRetrofit(RestCore pRestCore) {
        // A RestCore of any other type fails this cast with a ClassCastException in the
        // constructor.
        mRestCore = (RestCoreRetrofit) pRestCore;
    }

    <T> void onSyncResponse(Call<T> call, final ResponseInterface pListener) {
        // Blocking variant whose default listener turns HTTP 401 into a LogoutEvent.
        onSyncResponse(call, pListener, new OnHttpError401LogoutListener());
    }

    <T> void onSyncResponse(Call<T> call, final ResponseInterface pListener, final OnHttpErrorListener pOnHttpErrorListener) {
        // execute() runs on the calling thread; an IOException goes to onFailure(Throwable) and is
        // logged, while runtime exceptions propagate to the caller.
        try {
            Response<T> r = call.execute();
            treatResponse(r, pListener, pOnHttpErrorListener);
        } catch (IOException e) {
            pListener.onFailure(e);
            CrashlyticsUtils.log(TAG, e);
        }
    }

    <T> void onAsyncResponse(Call<T> call, Retrofit retrofit, final ResponseInterface callback) {
        // Non-blocking variant with the same default 401 logout handling.
        onAsyncResponse(call, retrofit, callback, new OnHttpError401LogoutListener());
    }

    <T> void onAsyncResponse(Call<T> call, Retrofit retrofit, final ResponseInterface callback, final OnHttpErrorListener onHttpErrorListener) {

        Callback<T> tCallback = new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                treatResponse(response, callback, onHttpErrorListener);
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                // Cancelled calls are not reported
                if (!(t instanceof IOException) || TextUtils.isEmpty(t.getMessage()) || !t.getMessage().contains("Canceled")) {
                    callback.onFailure(t);
                    CrashlyticsUtils.log(TAG, t);
                }
            }
        };

        call.enqueue(tCallback);
    }

    /**
     * A non-2xx response always reaches onFailure(int, StatusError), even after an event was
     * posted for its status.
     */
    private <T> void treatResponse(Response<T> response, final ResponseInterface pListener, final OnHttpErrorListener pOnHttpErrorListener) {
        if (response.isSuccessful()) {
            Pagination pagination = null;
            // The raw link header value, possibly null, is passed to Pagination for parsing.
            if (response.headers() != null) pagination = new Pagination(response.headers().get("link"));
            pListener.onSuccessful(response.code(), pagination, response.body());
        } else {
            if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                LogUtils.LOGW(TAG, "onResponse() error - HTTP 401 detected: ");

                if (pOnHttpErrorListener != null) {
                    BaseEvent event = pOnHttpErrorListener.dispatchOnHttpError401();
                    if (event != null) EventBus.getDefault().post(event);
                }
            } else if (response.code() == HttpURLConnection.HTTP_NOT_FOUND) {
                LogUtils.LOGW(TAG, "onResponse() error - HTTP 404 detected: ");

                if (pOnHttpErrorListener != null) {
                    BaseEvent event = pOnHttpErrorListener.dispatchOnHttpError404();
                    if (event != null) EventBus.getDefault().post(event);
                }
            } else if (response.code() == HTTP_LOCKED) {
                LogUtils.LOGW(TAG, "onResponse() error - HTTP 423 detected: ");

                if (pOnHttpErrorListener != null) {
                    BaseEvent event = pOnHttpErrorListener.dispatchOnHttpError423();
                    if (event != null) EventBus.getDefault().post(event);
                }
            }

            // The StatusError is null when the error body is missing, empty or not valid JSON.
            StatusError statusError = getStatusError(response.errorBody());
            pListener.onFailure(response.code(), statusError);
        }
    }

    private StatusError getStatusError(ResponseBody responseBody) {
        StatusError statusError = null;
        try {
            if (responseBody != null) {
                BufferedSource source = responseBody.source();
                if (source != null) {
                    // Loads the whole body into the source's buffer so it can be read as one
                    // string.
                    source.request(Long.MAX_VALUE); // Buffer the entire body.
                    Buffer buffer = source.getBuffer();

                    Charset charset = UTF8;
                    MediaType contentType = responseBody.contentType();
                    if (contentType != null) {
                        charset = contentType.charset(UTF8);
                    }

                    // Reading from a clone leaves the original buffer unread, so the body stays
                    // readable elsewhere.
                    String jsonString = buffer.clone().readString(charset);
                    if (!TextUtils.isEmpty(jsonString)) {
                        statusError = new GsonBuilder().create().fromJson(jsonString, StatusError.class);
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.LOGW(TAG, "Impossible to get StatusError stream", e);
        }
        return statusError;
    }

    boolean isFirstPage(String link) {
        return isFirstPage(link, true);
    }

    boolean isFirstPage(String link, boolean forced) {
        // With forced true, "" gives true at once. A link containing "?page=", such as
        // "items?page=2", gives false, and one without it gives true. With forced false, only the
        // "?page=" test decides.
        return ((forced && TextUtils.isEmpty(link)) || !StringUtils.contains(link, NEXT_PAGE));
    }

    /**
     * Lets a caller map the three handled HTTP errors to an event; a null return posts nothing.
     */
    interface OnHttpErrorListener {

        BaseEvent dispatchOnHttpError401();

        BaseEvent dispatchOnHttpError404();

        BaseEvent dispatchOnHttpError423();

    }

    /**
     * Adapters that return null for two of the codes, so a subclass implements only the remaining
     * one; this one leaves 401.
     */
    protected abstract class OnHttpError401Listener implements OnHttpErrorListener {

        @Override
        public BaseEvent dispatchOnHttpError404() {
            return null;
        }

        @Override
        public BaseEvent dispatchOnHttpError423() {
            return null;
        }

    }

    /**
     * Leaves only dispatchOnHttpError404 to implement.
     */
    protected abstract class OnHttpError404Listener implements OnHttpErrorListener {

        @Override
        public BaseEvent dispatchOnHttpError401() {
            return null;
        }

        @Override
        public BaseEvent dispatchOnHttpError423() {
            return null;
        }

    }

    /**
     * Leaves only dispatchOnHttpError423 to implement.
     */
    protected abstract class OnHttpError423Listener implements OnHttpErrorListener {

        @Override
        public BaseEvent dispatchOnHttpError401() {
            return null;
        }

        @Override
        public BaseEvent dispatchOnHttpError404() {
            return null;
        }

    }

    /**
     * Default listener for both request paths: a 401 posts a LogoutEvent and other codes post
     * nothing.
     */
    protected class OnHttpError401LogoutListener extends OnHttpError401Listener {

        protected OnHttpError401LogoutListener() {
            super();
        }

        @Override
        public BaseEvent dispatchOnHttpError401() {
            return new LogoutEvent();
        }

    }

}
