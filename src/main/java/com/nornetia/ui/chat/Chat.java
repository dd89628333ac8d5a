package com.nornetia.ui.chat;

import com.nornetia.MyApplication;
import com.nornetia.network.error.GenericException;
import com.nornetia.util.LogUtils;

/**
 * Entry point of the chat, which runs through the app's own server: the application sets it up
 * at start, the push token of the device is registered for the chat messages, and a logout stops
 * them.
 */
public final class Chat {

    private static final String TAG = LogUtils.makeLogTag(Chat.class);

    private Chat() {
    }

    /**
     * Outcome of a chat request.
     */
    public interface CallbackListener {
        void onSuccess();

        void onError(Exception e);
    }

    /**
     * Called by the application at start. With a logged user, the count of unseen chat messages
     * is refreshed from the server.
     */
    public static void setup(MyApplication application) {
        // Without a logged user nothing is read at start.
        if (application.getDataHolder().isUserLogged()) {
            refreshUnseenMessagesCount();
        }
    }

    /**
     * Reads the count of unseen chat messages from the server; the main screen badge follows it.
     */
    public static void refreshUnseenMessagesCount() {
        ChatRestApi.getUnseenCount(new ChatRestApi.OnResultListener<ChatRestApi.UnseenCount>() {
            @Override
            public void onResult(ChatRestApi.UnseenCount result) {
                // A null answer leaves the stored count unchanged, and so does a failure, which is
                // only logged.
                if (result != null) {
                    MyApplication.getInstance().getDataHolder().setNbUnseenChatNotifs(result.count);
                }
            }

            @Override
            public void onFailure(GenericException exception) {
                LogUtils.LOGE(TAG, "Failed to get the unseen chat messages count", exception);
            }
        });
    }

    /**
     * Registers the push token of this device, so chat messages come as push notifications.
     */
    public static void registerTokenForPushNotification(String token, final CallbackListener listener) {
        // The listener is called exactly once, on success or on failure, and must not be null.
        ChatRestApi.registerDevice(token, new ChatRestApi.OnResultListener<Void>() {
            @Override
            public void onResult(Void result) {
                listener.onSuccess();
            }

            @Override
            public void onFailure(GenericException exception) {
                LogUtils.LOGE(TAG, "Failed to register the chat push token", exception);
                listener.onError(exception);
            }
        });
    }

    /**
     * Stops the chat push notifications of this device and forgets the unseen messages.
     */
    public static void logout(final CallbackListener listener) {
        // Cleared locally before the request, so the unseen count is gone even if unregistering
        // fails.
        MyApplication.getInstance().getDataHolder().clearUnseenChatNotifs(false);
        ChatRestApi.unregisterDevice(new ChatRestApi.OnResultListener<Void>() {
            @Override
            public void onResult(Void result) {
                listener.onSuccess();
            }

            @Override
            public void onFailure(GenericException exception) {
                LogUtils.LOGE(TAG, "Failed to unregister the chat device", exception);
                // The failure is reported, but the local unseen count stays cleared.
                listener.onError(exception);
            }
        });
    }
}
