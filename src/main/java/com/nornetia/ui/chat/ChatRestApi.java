/*
 * Builds each chat URL under the "chat" service path, creates the matching call from
 * RestApiChatMapping on the Retrofit client held by the application's rest core, and hands it to
 * one shared enqueue helper. The helper turns the outcome into either onResult with the parsed
 * body or onFailure with a GenericException, and posts that to the main looper. A non-2xx status
 * carries its code and the error body read as StatusError when possible. A transport failure is
 * logged and reported unless the call was cancelled. The posted runnable checks cancellation
 * again, so cancelling on the main thread before it runs suppresses it.
 */
package com.nornetia.ui.chat;

import android.os.Handler;
import android.os.Looper;

import com.nornetia.MyApplication;
import com.nornetia.model.StatusError;
import com.nornetia.network.error.GenericException;
import com.nornetia.network.retrofit.RestCoreRetrofit;
import com.nornetia.util.CrashlyticsUtils;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.LogUtils;
import com.nornetia.util.NetworkUtils;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Chat requests to the app's server. Each request answers its listener on the main thread; the
 * returned call can be cancelled, after which the listener hears nothing.
 */
public final class ChatRestApi {

    private static final String TAG = LogUtils.makeLogTag(ChatRestApi.class);

    private static final String SERVICE_CHAT = "chat";

    /**
     * Created once when the class loads; every listener callback is posted through it, so
     * listeners may touch views directly.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private ChatRestApi() {
    }

    /**
     * At most one of the two methods runs per request, and neither runs once the call has been
     * cancelled.
     */
    public interface OnResultListener<T> {
        void onResult(T result);

        void onFailure(GenericException exception);
    }

    /**
     * Gson writes this as the body {"user_id": ...}; the field name comes from the annotation, not
     * the Java name.
     */
    static class OpenConversationRequest {
        @SerializedName("user_id")
        final long userId;

        OpenConversationRequest(long userId) {
            this.userId = userId;
        }
    }

    static class SendMessageRequest {
        @SerializedName("text")
        final String text;

        SendMessageRequest(String text) {
            this.text = text;
        }
    }

    /**
     * Each registration sends the token together with the fixed platform value "android".
     */
    static class RegisterDeviceRequest {
        @SerializedName("token")
        final String token;

        @SerializedName("platform")
        final String platform = "android";

        RegisterDeviceRequest(String token) {
            this.token = token;
        }
    }

    /**
     * Body of the unseen count response; count keeps its default of 0 if the server omits the
     * field.
     */
    static class UnseenCount {
        @SerializedName("count")
        int count;
    }

    /**
     * Looks up the rest core and creates a new mapping proxy on every request. The cast throws
     * ClassCastException if the web services module provides any other rest core type.
     */
    private static RestApiChatMapping getMapping() {
        RestCoreRetrofit restCore = (RestCoreRetrofit) MyApplication.getInstance().getDataHolder().getWebServicesModule().provideRestCore();
        return restCore.getClient().create(RestApiChatMapping.class);
    }

    /**
     * With groupsOnly, the conversations URL gets the parameter type=group added by
     * formatUrlParameters; without it, all conversations are listed.
     */
    public static Call<ChatConversationsList> getConversations(boolean groupsOnly, OnResultListener<ChatConversationsList> listener) {
        String url = NetworkUtils.getBaseServerUrl(SERVICE_CHAT, "conversations");
        if (groupsOnly) {
            url = NetworkUtils.formatUrlParameters(url, "type", "group");
        }
        return enqueue(getMapping().getConversations(url), listener);
    }

    /**
     * POST to chat/conversations with the user id in the body; the server answers with the
     * conversation for that user.
     */
    public static Call<ChatConversation> openConversation(long userId, OnResultListener<ChatConversation> listener) {
        return enqueue(getMapping().openConversation(NetworkUtils.getBaseServerUrl(SERVICE_CHAT, "conversations"),
                new OpenConversationRequest(userId)), listener);
    }

    public static Call<ChatMessagesList> getMessages(String conversationId, OnResultListener<ChatMessagesList> listener) {
        return enqueue(getMapping().getMessages(NetworkUtils.getBaseServerUrl(SERVICE_CHAT, "conversations", conversationId, "messages")), listener);
    }

    public static Call<ChatMessage> sendMessage(String conversationId, String text, OnResultListener<ChatMessage> listener) {
        return enqueue(getMapping().sendMessage(NetworkUtils.getBaseServerUrl(SERVICE_CHAT, "conversations", conversationId, "messages"),
                new SendMessageRequest(text)), listener);
    }

    /**
     * Success reaches onResult with a null body, since the declared type is Void.
     */
    public static Call<Void> setConversationSeen(String conversationId, OnResultListener<Void> listener) {
        return enqueue(getMapping().setConversationSeen(NetworkUtils.getBaseServerUrl(SERVICE_CHAT, "conversations", conversationId, "seen")), listener);
    }

    public static Call<ChatContactsList> getContacts(OnResultListener<ChatContactsList> listener) {
        return enqueue(getMapping().getContacts(NetworkUtils.getBaseServerUrl(SERVICE_CHAT, "contacts")), listener);
    }

    static Call<UnseenCount> getUnseenCount(OnResultListener<UnseenCount> listener) {
        return enqueue(getMapping().getUnseenCount(NetworkUtils.getBaseServerUrl(SERVICE_CHAT, "unseen_count")), listener);
    }

    /**
     * The device URL ends with HelpUtils.getDeviceID(), so register and unregister address the
     * same resource only while that id stays the same.
     */
    static Call<Void> registerDevice(String token, OnResultListener<Void> listener) {
        return enqueue(getMapping().registerDevice(NetworkUtils.getBaseServerUrl(SERVICE_CHAT, "devices", HelpUtils.getDeviceID()),
                new RegisterDeviceRequest(token)), listener);
    }

    static Call<Void> unregisterDevice(OnResultListener<Void> listener) {
        return enqueue(getMapping().unregisterDevice(NetworkUtils.getBaseServerUrl(SERVICE_CHAT, "devices", HelpUtils.getDeviceID())), listener);
    }

    /**
     * Returns the same call it was given so the caller can cancel it; the listener is captured
     * until the response or failure arrives.
     */
    private static <T> Call<T> enqueue(final Call<T> call, final OnResultListener<T> listener) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> c, Response<T> response) {
                if (response.isSuccessful()) {
                    final T body = response.body();
                    deliver(call, () -> listener.onResult(body));
                } else {
                    // The error body may be missing or unreadable, in which case the exception
                    // carries only the status code.
                    final GenericException exception = new GenericException(response.code(), readStatusError(response));
                    deliver(call, () -> listener.onFailure(exception));
                }
            }

            @Override
            public void onFailure(Call<T> c, Throwable throwable) {
                // A cancelled call also ends in onFailure; that case is neither logged nor
                // delivered.
                if (!call.isCanceled()) {
                    CrashlyticsUtils.log(TAG, throwable);
                    final GenericException exception = new GenericException(throwable);
                    deliver(call, () -> listener.onFailure(exception));
                }
            }
        });
        return call;
    }

    /**
     * Cancellation is checked on the main thread just before running, because the call may be
     * cancelled after the response arrived but before this runnable executes.
     */
    private static void deliver(final Call<?> call, final Runnable runnable) {
        sMainHandler.post(() -> {
            if (!call.isCanceled()) {
                runnable.run();
            }
        });
    }

    /**
     * Returns null when there is no error body, when reading it fails, or when Gson rejects the
     * JSON. An empty body also yields null from Gson.
     */
    private static StatusError readStatusError(Response<?> response) {
        try {
            if (response.errorBody() != null) {
                return new GsonBuilder().create().fromJson(response.errorBody().string(), StatusError.class);
            }
        } catch (IOException | RuntimeException e) {
            LogUtils.LOGE(TAG, "Unreadable error body", e);
        }
        return null;
    }
}
