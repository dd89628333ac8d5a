/*
 * Exercises the chat against the stub server, each test logged in first. One test opens a new
 * conversation with user 2 and sends a padded message. It then checks the input clears and the
 * server keeps the trimmed text, and that the conversations list shows it. The other test sends a
 * message as a second account, logs back in, expects one unseen message, and expects the count to
 * drop to zero once the conversation shows. `Result` turns the REST callbacks into values the
 * waits can poll.
 */
package com.nornetia.chat;

import static com.nornetia.testing.TestApp.waitUntil;
import static com.nornetia.testing.TestApp.findText;
import static com.nornetia.testing.TestApp.serverJson;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import androidx.test.ext.junit.runners.AndroidJUnit4;

import com.google.gson.JsonObject;
import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.model.user.UserCompact;
import com.nornetia.testing.StubServerRule;
import com.nornetia.testing.TestApp;
import com.nornetia.network.error.GenericException;
import com.nornetia.ui.chat.Chat;
import com.nornetia.ui.chat.ChatConversation;
import com.nornetia.ui.chat.ChatConversationFragment;
import com.nornetia.ui.chat.ChatMessage;
import com.nornetia.ui.chat.ChatRestApi;
import com.nornetia.ui.generic.GenericActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The chat: a conversation opened with a user takes a message, which the server keeps and the
 * conversations list then shows; another's messages count as unseen until the conversation shows.
 */
@RunWith(AndroidJUnit4.class)
public class ChatTest {

    /**
     * Gives each test its own stub server, so the conversations and messages start empty.
     */
    @Rule
    public StubServerRule mServer = new StubServerRule();

    /**
     * Runs before every test; the second test switches accounts and then logs back in on its own.
     */
    @Before
    public void logIn() {
        TestApp.logIn();
    }

    @Test
    public void sendsAMessageThatTheConversationsListShows() {
        // No conversation id is given, so the screen starts a conversation with user 2.
        Activity conversation = TestApp.open(GenericActivity.GenericType.CHAT_CONVERSATION,
                ChatConversationFragment.createBundle(new UserCompact(2), null));
        View send = conversation.findViewById(R.id.chat_message_send);
        View empty = conversation.findViewById(R.id.chat_conversation_empty);
        // Sending is allowed only once the conversation is ready, and the empty view shows there
        // are no messages yet.
        waitUntil("the conversation with the user, without messages yet", () -> send.isEnabled() && empty.getVisibility() == View.VISIBLE);
        Toolbar toolbar = conversation.findViewById(R.id.toolbar_actionbar);
        assertTrue("a toolbar with its background and back arrow", toolbar.getBackground() != null && toolbar.getNavigationIcon() != null);

        EditText input = conversation.findViewById(R.id.chat_message_input);
        // The text is padded with spaces, so the checks below show it is sent trimmed.
        input.setText("  See you at the gym ");
        send.performClick();
        // A cleared input and the message in the list together show the send finished.
        waitUntil("the message sent", () -> input.length() == 0 && findText(conversation.findViewById(R.id.chat_messages), "See you at the gym") != null);

        // Takes the first conversation the server holds, which in this test is the only one.
        JsonObject held = serverJson("chat/conversations").getAsJsonArray("items").get(0).getAsJsonObject();
        assertEquals(2, held.getAsJsonObject("user").get("id").getAsLong());
        assertEquals("See you at the gym", held.getAsJsonObject("last_message").get("text").getAsString());

        Activity list = TestApp.open(GenericActivity.newInstance(GenericActivity.GenericType.CHAT_CONVERSATIONS_LIST));
        waitUntil("the conversation listed", () -> findText(list.findViewById(R.id.chat_recycler_view), "See you at the gym") != null);
        // Reads the first title in the list and expects user 2's display name.
        assertEquals("Lina Berg", ((android.widget.TextView) list.findViewById(R.id.chat_item_title)).getText().toString());
    }

    @Test
    public void messagesOfOthersCountAsUnseenUntilTheConversationShows() {
        // Logs in as a second account, so the message below comes from another user.
        TestApp.logIn("lina@example.com", "coach1234");
        Result<ChatConversation> opened = new Result<>();
        // Opens the conversation with user 1 and waits for the callback to fill `opened`.
        ChatRestApi.openConversation(1, opened);
        waitUntil("the conversation", () -> opened.mValue != null);
        Result<ChatMessage> sent = new Result<>();
        ChatRestApi.sendMessage(opened.mValue.id, "Welcome to the club", sent);
        waitUntil("the message", () -> sent.mValue != null);

        // Logs back in as the default user, who receives the message.
        TestApp.logIn();
        // The count is refreshed on request, so the test asks for it before waiting.
        Chat.refreshUnseenMessagesCount();
        waitUntil("one unseen message", () -> MyApplication.getInstance().getDataHolder().getNbUnseenChatNotifs() == 1);

        Activity conversation = TestApp.open(GenericActivity.GenericType.CHAT_CONVERSATION,
                ChatConversationFragment.createBundle(new UserCompact(2), opened.mValue.id));
        // Opening the conversation by its id both shows the message and marks it seen, which
        // brings the count back to 0.
        waitUntil("the message shown and seen", () -> findText(conversation.findViewById(R.id.chat_messages), "Welcome to the club") != null
                && MyApplication.getInstance().getDataHolder().getNbUnseenChatNotifs() == 0);
    }

    /**
     * Keeps the result of an asynchronous REST call for a `waitUntil` to poll. A failure throws
     * `AssertionError` from the callback instead of setting a value.
     */
    private static class Result<T> implements ChatRestApi.OnResultListener<T> {
        /**
         * Stays null until `onResult` runs, which is what the waits test for.
         */
        T mValue;

        @Override
        public void onResult(T result) {
            mValue = result;
        }

        @Override
        public void onFailure(GenericException exception) {
            throw new AssertionError(exception);
        }
    }
}
