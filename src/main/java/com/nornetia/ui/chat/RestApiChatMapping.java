package com.nornetia.ui.chat;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Url;

/**
 * Retrofit declarations for the chat endpoints of the app's server. The caller builds each URL:
 * chat/conversations, chat/conversations/{id}/messages, chat/conversations/{id}/seen,
 * chat/contacts, chat/unseen_count and chat/devices/{device_id}.
 */
interface RestApiChatMapping {

    /**
     * Conversations of the logged user; "type=group" keeps the groups only.
     */
    @GET
    Call<ChatConversationsList> getConversations(@Url String url);

    /**
     * Gives the conversation with a user, created when there is none yet.
     */
    @POST
    Call<ChatConversation> openConversation(@Url String url, @Body ChatRestApi.OpenConversationRequest request);

    /**
     * The messages of one conversation, the most recent last.
     */
    @GET
    Call<ChatMessagesList> getMessages(@Url String url);

    /**
     * The answer is the message as stored by the server.
     */
    @POST
    Call<ChatMessage> sendMessage(@Url String url, @Body ChatRestApi.SendMessageRequest request);

    /**
     * Marks every message of the conversation as seen.
     */
    @PUT
    Call<Void> setConversationSeen(@Url String url);

    /**
     * The users the logged user can start a conversation with.
     */
    @GET
    Call<ChatContactsList> getContacts(@Url String url);

    /**
     * The body holds the count of unseen messages under "count".
     */
    @GET
    Call<ChatRestApi.UnseenCount> getUnseenCount(@Url String url);

    /**
     * Registers the push token of this device for the chat messages.
     */
    @PUT
    Call<Void> registerDevice(@Url String url, @Body ChatRestApi.RegisterDeviceRequest request);

    /**
     * Removes this device's push registration; the answer has no body.
     */
    @DELETE
    Call<Void> unregisterDevice(@Url String url);
}
