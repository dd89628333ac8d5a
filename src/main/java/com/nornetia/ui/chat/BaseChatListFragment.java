/*
 * Loads a list of chat items from the server and shows it in a pull-to-refresh list, with an
 * empty-list message when there are none. A subclass starts the request in loadItems, using a
 * listener built by newItemsListener. refresh calls it on resume, on a pull, and on a chat event
 * while the fragment is resumed, and only the latest call is kept in mPendingCall. The answer goes
 * through the extractor into onItemsLoaded, which replaces mItems and redraws the adapter. The
 * adapter asks the subclass to bind each row and to handle its tap.
 */
package com.nornetia.ui.chat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.nornetia.R;
import com.nornetia.network.error.GenericException;
import com.nornetia.ui.base.BaseFragment;
import com.nornetia.ui.event.RefreshChatNotificationsCountEvent;
import com.nornetia.util.NetworkUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * Base of the chat lists (conversations, groups, contacts): the items are loaded from the server
 * each time the list shows, and again when a chat message arrives.
 */
abstract class BaseChatListFragment<T> extends BaseFragment {

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TextView mEmptyTextView;
    /**
     * Rows shown by the adapter; only onItemsLoaded changes this list, and it replaces the whole
     * content each time.
     */
    private final List<T> mItems = new ArrayList<>();
    private final ChatItemsAdapter mAdapter = new ChatItemsAdapter();
    /**
     * The request in flight, or null; it is cancelled before a new one starts and when the view is
     * destroyed.
     */
    private Call<?> mPendingCall;

    /**
     * Starts the request of the items; its answer goes to {@link #onItemsLoaded}.
     */
    protected abstract Call<?> loadItems();

    /**
     * Holders are reused across items, so any view this leaves unset keeps the state of the last
     * item bound to it.
     */
    protected abstract void bindItem(ItemViewHolder holder, T item);

    /**
     * Runs only for taps that the inherited click filter lets through.
     */
    protected abstract void onItemClick(T item);

    /**
     * Read after each load, for the text shown when the list is empty.
     */
    protected abstract String getEmptyText();

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_chat_list;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mSwipeRefreshLayout = view.findViewById(R.id.chat_swipe_refresh);
        mEmptyTextView = view.findViewById(R.id.chat_empty_view);
        RecyclerView recyclerView = view.findViewById(R.id.chat_recycler_view);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(mAdapter);
        mSwipeRefreshLayout.setOnRefreshListener(this::refresh);
        // Hidden until the first answer, so the empty-list message does not flash before loading.
        mEmptyTextView.setVisibility(View.GONE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events arrive only between onStart and onStop, and onEvent also requires the fragment to
        // be resumed.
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
        // Reloads each time the fragment resumes; in a pager that resumes only its current page,
        // only the visible tab loads.
        refresh();
    }

    @Override
    public void onDestroyView() {
        // Cancels the request so that its answer does not reach views that are being destroyed.
        cancelPendingCall();
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshChatNotificationsCountEvent event) {
        // A new message changes the conversations.
        if (isResumed()) {
            refresh();
        }
    }

    protected void refresh() {
        if (!NetworkUtils.isConnectivityAvailable()) {
            // Stops the spinner that a pull may have started; the items already shown stay as they
            // are.
            mSwipeRefreshLayout.setRefreshing(false);
            showTipMessage(getString(R.string.no_internet_connection_subtitle));
            return;
        }
        // The previous request is cancelled before a new one starts, so only one load is pending
        // at a time.
        cancelPendingCall();
        mSwipeRefreshLayout.setRefreshing(true);
        mPendingCall = loadItems();
    }

    private void cancelPendingCall() {
        if (mPendingCall != null) {
            mPendingCall.cancel();
            mPendingCall = null;
        }
    }

    /**
     * Listener for the request started by {@link #loadItems}.
     */
    protected <L> ChatRestApi.OnResultListener<L> newItemsListener(final ItemsExtractor<L, T> extractor) {
        // Both outcomes clear mPendingCall; the isAdded checks skip the views when the fragment
        // was detached before the answer came.
        return new ChatRestApi.OnResultListener<L>() {
            @Override
            public void onResult(L result) {
                mPendingCall = null;
                if (isAdded()) {
                    // The extractor maps the typed answer to items; a null list is treated as
                    // empty by onItemsLoaded.
                    onItemsLoaded(extractor.getItems(result));
                }
            }

            @Override
            public void onFailure(GenericException exception) {
                mPendingCall = null;
                if (isAdded()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                    showTipMessage(exception, getString(R.string.remote_server_communication_failed));
                }
            }
        };
    }

    /**
     * Takes the item list out of a typed server answer; it may return null.
     */
    interface ItemsExtractor<L, T> {
        List<T> getItems(L result);
    }

    private void onItemsLoaded(List<T> items) {
        mSwipeRefreshLayout.setRefreshing(false);
        mItems.clear();
        // A null list leaves mItems empty, so for example a null answer shows the empty-list text.
        if (items != null) {
            mItems.addAll(items);
        }
        // The whole list has been replaced, so the adapter is told of a full change rather than of
        // single inserts.
        mAdapter.notifyDataSetChanged();
        mEmptyTextView.setText(getEmptyText());
        mEmptyTextView.setVisibility(mItems.isEmpty() ? View.VISIBLE : View.GONE);
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        final ImageView mAvatarImageView;
        final TextView mTitleTextView;
        final TextView mSubtitleTextView;
        final TextView mBadgeTextView;

        ItemViewHolder(View itemView) {
            super(itemView);
            mAvatarImageView = itemView.findViewById(R.id.chat_item_avatar);
            mTitleTextView = itemView.findViewById(R.id.chat_item_title);
            mSubtitleTextView = itemView.findViewById(R.id.chat_item_subtitle);
            mBadgeTextView = itemView.findViewById(R.id.chat_item_badge);
        }
    }

    /**
     * Reads mItems of the enclosing fragment directly; every row uses the same conversation item
     * layout.
     */
    private class ChatItemsAdapter extends RecyclerView.Adapter<ItemViewHolder> {

        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_conversation, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
            final T item = mItems.get(position);
            bindItem(holder, item);
            // The item is captured at bind time, so a tap acts on the item this row was showing.
            holder.itemView.setOnClickListener(v -> {
                if (mMultiClicksFilter.isClickEnable()) {
                    onItemClick(item);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }
    }
}
