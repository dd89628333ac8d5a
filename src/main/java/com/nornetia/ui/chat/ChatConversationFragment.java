/*
 * Shows the messages of one chat conversation and sends new ones through the chat REST calls.
 * Opened with a conversation id, it loads the messages on every resume. Opened with only a user,
 * it first asks the server for the conversation, stores its id in the arguments and then loads.
 * Each successful load replaces the list, scrolls to the end and marks the conversation as seen,
 * which refreshes the unseen count. mPendingCall holds the current open or load request so that a
 * refresh or the teardown of the view can cancel it, while mIsSending lets only one send run at a
 * time.
 */
package com.nornetia.ui.chat;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nornetia.R;
import com.nornetia.model.TimeUnits;
import com.nornetia.model.user.User;
import com.nornetia.model.user.UserCompact;
import com.nornetia.network.error.GenericException;
import com.nornetia.ui.base.BaseActivity;
import com.nornetia.ui.base.BaseFragment;
import com.nornetia.ui.event.RefreshChatNotificationsCountEvent;
import com.nornetia.util.LogUtils;
import com.nornetia.util.NetworkUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * A chat conversation: its messages, the most recent at the bottom, and the field to write a new
 * one. Opened with a user, the conversation with that user is found or created by the server.
 */
public class ChatConversationFragment extends BaseFragment {

    public static final String TAG = LogUtils.makeLogTag(ChatConversationFragment.class);

    public static final String NAME = ChatConversationFragment.class.getSimpleName();

    /**
     * Argument keys; the conversation id key is also written back once the server has opened the
     * conversation.
     */
    private static final String BUNDLE_KEY_USER = "chat_user";
    private static final String BUNDLE_KEY_CONVERSATION_ID = "chat_conversation_id";
    private static final String BUNDLE_KEY_TITLE = "chat_title";

    /**
     * Null for a group conversation; onBindViewHolder shows author names only in that case.
     */
    private UserCompact mUser;
    /**
     * Null until known; sending stays disabled while it is null.
     */
    private String mConversationId;

    private RecyclerView mMessagesRecyclerView;
    private TextView mEmptyTextView;
    private EditText mMessageEditText;
    private View mSendButton;

    private final List<ChatMessage> mMessages = new ArrayList<>();
    private final MessagesAdapter mAdapter = new MessagesAdapter();

    private Call<?> mPendingCall;
    /**
     * True while a send is in flight, so a second tap or send key press is ignored.
     */
    private boolean mIsSending;

    /**
     * @param user           user to talk with, null for a group
     * @param conversationId the conversation, null to open the one with the user
     */
    public static Bundle createBundle(UserCompact user, String conversationId) {
        // The title defaults to the user's full name; with a null user it is null, and
        // onViewCreated then sets no title.
        return createBundle(user, conversationId, user != null ? user.getAuthorFullName() : null);
    }

    /**
     * Package-visible variant with an explicit title, for callers that already know the
     * conversation's name.
     */
    static Bundle createBundle(UserCompact user, String conversationId, String title) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(BUNDLE_KEY_USER, user);
        bundle.putString(BUNDLE_KEY_CONVERSATION_ID, conversationId);
        bundle.putString(BUNDLE_KEY_TITLE, title);
        return bundle;
    }

    public static ChatConversationFragment newInstance(Bundle bundle) {
        ChatConversationFragment fragment = new ChatConversationFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_chat_conversation;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            mUser = args.getParcelable(BUNDLE_KEY_USER);
            mConversationId = args.getString(BUNDLE_KEY_CONVERSATION_ID);
            String title = args.getString(BUNDLE_KEY_TITLE);
            // An empty or missing title leaves the current title unchanged.
            if (!TextUtils.isEmpty(title)) {
                setTitle(title);
            }
        }

        mMessagesRecyclerView = view.findViewById(R.id.chat_messages);
        mEmptyTextView = view.findViewById(R.id.chat_conversation_empty);
        mMessageEditText = view.findViewById(R.id.chat_message_input);
        mSendButton = view.findViewById(R.id.chat_message_send);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        // Stacks from the end so that a short conversation sits at the bottom, next to the input
        // field.
        layoutManager.setStackFromEnd(true);
        mMessagesRecyclerView.setLayoutManager(layoutManager);
        mMessagesRecyclerView.setAdapter(mAdapter);
        mEmptyTextView.setVisibility(View.GONE);

        mSendButton.setOnClickListener(v -> sendMessage());
        // The keyboard's send action also sends; any other action returns false and keeps its
        // default handling.
        mMessageEditText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                sendMessage();
                return true;
            }
            return false;
        });
        // Nothing can be sent before the conversation is known.
        mSendButton.setEnabled(mConversationId != null);
        // The screen's toolbar gets no back action from its activity: the conversation gives it.
        ((BaseActivity) getActivity()).addBackActionToolbar(v -> exit());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started; onEvent also requires the fragment to be resumed.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so messages received while the screen was away show on return.
        refresh();
    }

    @Override
    public void onDestroyView() {
        // Cancels an open or load request; a send is not tracked here and relies on its own
        // isAdded checks.
        if (mPendingCall != null) {
            mPendingCall.cancel();
            mPendingCall = null;
        }
        super.onDestroyView();
    }

    /**
     * Delivered on the main thread; an event whose count is zero or less does not reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshChatNotificationsCountEvent event) {
        // A message arrived: it may belong to this conversation.
        if (isResumed() && event.mCount > 0) {
            refresh();
        }
    }

    private void refresh() {
        // Without a network nothing is cancelled or started, and the messages already shown stay.
        if (!NetworkUtils.isConnectivityAvailable()) {
            showTipMessage(getString(R.string.no_internet_connection_subtitle));
            return;
        }
        // The previous open or load is cancelled, so only one of them runs at a time.
        if (mPendingCall != null) {
            mPendingCall.cancel();
        }
        // With no id the conversation must be opened first; with neither an id nor a user, nothing
        // is loaded.
        if (mConversationId == null) {
            if (mUser != null) {
                openConversation();
            }
        } else {
            loadMessages();
        }
    }

    private void openConversation() {
        // Sends the user's id; the answer carries the conversation id that every later request
        // needs.
        mPendingCall = ChatRestApi.openConversation(mUser.id, new ChatRestApi.OnResultListener<ChatConversation>() {
            @Override
            public void onResult(ChatConversation conversation) {
                mPendingCall = null;
                // A null conversation leaves the id unset and sending disabled, and the next
                // refresh tries again.
                if (isAdded() && conversation != null) {
                    mConversationId = conversation.id;
                    // A recreated fragment gets the same arguments back, so it goes straight to
                    // loading messages instead of opening the conversation again.
                    getArguments().putString(BUNDLE_KEY_CONVERSATION_ID, mConversationId);
                    // When the screen was opened with a user, this is the only place that enables
                    // sending.
                    mSendButton.setEnabled(true);
                    loadMessages();
                }
            }

            @Override
            public void onFailure(GenericException exception) {
                mPendingCall = null;
                if (isAdded()) {
                    showTipMessage(exception, getString(R.string.remote_server_communication_failed));
                }
            }
        });
    }

    private void loadMessages() {
        mPendingCall = ChatRestApi.getMessages(mConversationId, new ChatRestApi.OnResultListener<ChatMessagesList>() {
            @Override
            public void onResult(ChatMessagesList result) {
                mPendingCall = null;
                if (isAdded()) {
                    // The server's list replaces the whole list; a missing list shows the
                    // empty-conversation text.
                    mMessages.clear();
                    if (result != null && result.items != null) {
                        mMessages.addAll(result.items);
                    }
                    mAdapter.notifyDataSetChanged();
                    scrollToLastMessage();
                    mEmptyTextView.setVisibility(mMessages.isEmpty() ? View.VISIBLE : View.GONE);
                    // Marks the conversation as seen after every successful load, including loads
                    // that return no messages.
                    setSeen();
                }
            }

            @Override
            public void onFailure(GenericException exception) {
                mPendingCall = null;
                if (isAdded()) {
                    showTipMessage(exception, getString(R.string.remote_server_communication_failed));
                }
            }
        });
    }

    /**
     * The messages shown are seen: the server and the unseen counter are told.
     */
    private void setSeen() {
        // A failure is only logged; the user sees nothing and the unseen count is not refreshed.
        ChatRestApi.setConversationSeen(mConversationId, new ChatRestApi.OnResultListener<Void>() {
            @Override
            public void onResult(Void result) {
                // Reads the count again from the server rather than lowering it locally.
                Chat.refreshUnseenMessagesCount();
            }

            @Override
            public void onFailure(GenericException exception) {
                LogUtils.LOGE(TAG, "Failed to set the conversation as seen", exception);
            }
        });
    }

    private void sendMessage() {
        // The text is trimmed first: for example "  hi " is sent as "hi", and a field of only
        // spaces sends nothing.
        final String text = mMessageEditText.getText().toString().trim();
        // A missing conversation id, or a send already in flight, also makes the tap do nothing.
        if (TextUtils.isEmpty(text) || mConversationId == null || mIsSending) {
            return;
        }
        if (!NetworkUtils.isConnectivityAvailable()) {
            showTipMessage(getString(R.string.no_internet_connection_subtitle));
            return;
        }
        // The flag and the disabled button both block a second send until an answer comes back.
        mIsSending = true;
        mSendButton.setEnabled(false);
        // This call is not kept in mPendingCall, so refresh and onDestroyView do not cancel it.
        ChatRestApi.sendMessage(mConversationId, text, new ChatRestApi.OnResultListener<ChatMessage>() {
            @Override
            public void onResult(ChatMessage message) {
                // Reset before the isAdded check, so the flag is cleared even if the fragment has
                // gone away.
                mIsSending = false;
                if (isAdded()) {
                    mSendButton.setEnabled(true);
                    // The field is cleared on success even when the server returns no message.
                    mMessageEditText.setText("");
                    if (message != null) {
                        mMessages.add(message);
                        // Appended at the end: with four messages the new one goes to index 4, and
                        // only that row is bound.
                        mAdapter.notifyItemInserted(mMessages.size() - 1);
                        scrollToLastMessage();
                        // The list cannot be empty once a message has been added.
                        mEmptyTextView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(GenericException exception) {
                mIsSending = false;
                if (isAdded()) {
                    // The text stays in the field to be sent again.
                    mSendButton.setEnabled(true);
                    showTipMessage(exception, getString(R.string.chat_message_not_sent));
                }
            }
        });
    }

    private void scrollToLastMessage() {
        // The guard avoids scrolling to position -1 in an empty conversation.
        if (!mMessages.isEmpty()) {
            mMessagesRecyclerView.scrollToPosition(mMessages.size() - 1);
        }
    }

    /**
     * Both the author and the logged user must be known; otherwise the message is drawn as someone
     * else's, so with nobody logged in every message is drawn that way.
     */
    private static boolean isMine(ChatMessage message) {
        User loggedUser = User.getLoggedUser();
        return message.user != null && loggedUser != null && message.user.id == loggedUser.id;
    }

    /**
     * Views of one message row; the gravity of the root layout puts the bubble on the start or end
     * side.
     */
    private static class MessageViewHolder extends RecyclerView.ViewHolder {
        final LinearLayout mRootLayout;
        final TextView mAuthorTextView;
        final TextView mTextView;
        final TextView mDateTextView;

        MessageViewHolder(View itemView) {
            super(itemView);
            mRootLayout = itemView.findViewById(R.id.chat_message_root);
            mAuthorTextView = itemView.findViewById(R.id.chat_message_author);
            mTextView = itemView.findViewById(R.id.chat_message_text);
            mDateTextView = itemView.findViewById(R.id.chat_message_date);
        }
    }

    private class MessagesAdapter extends RecyclerView.Adapter<MessageViewHolder> {

        @NonNull
        @Override
        public MessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MessageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_message, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull MessageViewHolder holder, int position) {
            ChatMessage message = mMessages.get(position);
            boolean mine = isMine(message);
            // Own messages align to the end with their own bubble, and the others align to the
            // start.
            holder.mRootLayout.setGravity(mine ? Gravity.END : Gravity.START);
            holder.mTextView.setBackgroundResource(mine ? R.drawable.chat_bubble_mine : R.drawable.chat_bubble_other);
            holder.mTextView.setText(message.text);
            // In a group the author of each message is named.
            boolean showAuthor = !mine && mUser == null && message.user != null;
            // Visibility is set on every bind because rows are reused between own messages and
            // those of others.
            holder.mAuthorTextView.setVisibility(showAuthor ? View.VISIBLE : View.GONE);
            if (showAuthor) {
                holder.mAuthorTextView.setText(message.user.getAuthorFullName());
            }
            // Without a creation date the date line is hidden; otherwise it shows the time
            // relative to now, such as a number of minutes ago.
            if (!TextUtils.isEmpty(message.createdAt)) {
                DateTime date = TimeUnits.dateTimeServerToDateTime(message.createdAt);
                holder.mDateTextView.setText(DateUtils.getRelativeTimeSpanString(date.getMillis()));
                holder.mDateTextView.setVisibility(View.VISIBLE);
            } else {
                holder.mDateTextView.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return mMessages.size();
        }
    }
}
