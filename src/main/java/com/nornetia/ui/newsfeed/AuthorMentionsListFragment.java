/*
 * Keeps the list of mention suggestions for a comment being typed and feeds them to a
 * MentionSuggestionsResultListener. Each loadData call cancels the previous request and asks
 * RestApiNewsFeed for the authors matching the query token, for the post and for a club chosen as
 * shown below. A result replaces the whole list, refreshes the adapter and goes to the listener as
 * a SuggestionsResult for that token. Tapping a row asks the same listener to insert that author.
 * The listener is held weakly and is read again when a result or a click comes in.
 */
package com.nornetia.ui.newsfeed;

import static com.nornetia.util.LogUtils.LOGD;
import static com.nornetia.util.LogUtils.LOGE;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.linkedin.android.spyglass.suggestions.SuggestionsResult;
import com.linkedin.android.spyglass.tokenization.QueryToken;
import com.nornetia.R;
import com.nornetia.model.Author;
import com.nornetia.model.AuthorsList;
import com.nornetia.network.Pagination;
import com.nornetia.network.RestApiNewsFeed;
import com.nornetia.network.error.GenericException;
import com.nornetia.ui.base.BaseFragment;
import com.nornetia.ui.widget.mention.MentionSuggestionsResultListener;
import com.nornetia.util.LogUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * List of the authors matching the mention being typed in a comment. Each query asks the server
 * for the authors that can be mentioned in the post (within the club when there is one); the result
 * goes back to the listener, and a click on an author inserts the mention.
 */
public class AuthorMentionsListFragment extends BaseFragment {

    private static final String TAG = LogUtils.makeLogTag(AuthorMentionsListFragment.class);
    public static final String NAME = "AuthorMentionsListFragment";

    private static final String BUNDLE_KEY_CLUB_ID = "club_id";
    private static final String BUNDLE_KEY_IS_CLUB_MANAGER_OR_COACH = "is_club_manager_or_coach";

    /**
     * Read from the arguments in onViewCreated; -1 when absent, and used only as the club fallback
     * for managers and coaches.
     */
    private long mClubId;
    private boolean mIsClubManagerOrCoach;
    /**
     * Shared by the adapter and the request callback; its contents are replaced as a whole on each
     * result.
     */
    private final List<Author> mAuthors = new ArrayList<>();
    private AuthorsAdapter mAdapter;
    /**
     * Weak, so this fragment does not keep the listener alive; null until loadData first runs.
     */
    private WeakReference<MentionSuggestionsResultListener> mListener;

    public static AuthorMentionsListFragment newInstance(long clubId, boolean isClubManagerOrCoach) {
        Bundle args = new Bundle();
        args.putLong(BUNDLE_KEY_CLUB_ID, clubId);
        args.putBoolean(BUNDLE_KEY_IS_CLUB_MANAGER_OR_COACH, isClubManagerOrCoach);
        AuthorMentionsListFragment fragment = new AuthorMentionsListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_author_mentions_list;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        // The -1 default matches the no-club value that loadData tests for.
        mClubId = args.getLong(BUNDLE_KEY_CLUB_ID, -1);
        mIsClubManagerOrCoach = args.getBoolean(BUNDLE_KEY_IS_CLUB_MANAGER_OR_COACH, false);

        RecyclerView listView = view.findViewById(R.id.mentions_list);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new AuthorsAdapter();
        listView.setAdapter(mAdapter);
    }

    /**
     * Searches the authors matching the query; a club manager or coach who posts outside a club
     * still searches within his own club.
     */
    public void loadData(long clubId, String newsFeedId, final QueryToken queryToken, MentionSuggestionsResultListener listener) {
        // Replaced before the request is sent, so the result and later clicks go to the listener
        // of the latest query.
        mListener = new WeakReference<>(listener);
        // The earlier pending request is cancelled before the new one starts, so only one search
        // runs at a time.
        cancel();

        // Example: with clubId -1 and a stored mClubId of 42, a manager or coach searches club 42
        // while anyone else searches with -1; any other clubId is used as given.
        final long searchClubId = (clubId == -1 && mIsClubManagerOrCoach) ? mClubId : clubId;
        mNetworkPendingGetRequest = getWebServicesModule().provideRestApiNewsFeed().getNewsFeedMentionsList(
                new RestApiNewsFeed.OnGetNewsFeedMentionsListListener() {
                    @Override
                    public void onResult(Pagination pagination, AuthorsList list) {
                        // Replies that arrive after the fragment is detached are dropped.
                        if (!isAdded()) {
                            return;
                        }
                        LOGD(TAG, "Successful to getNewsFeedMentionsList() " + queryToken.getKeywords());
                        // The list is cleared even for a null reply, so no match shows as an empty
                        // list.
                        mAuthors.clear();
                        if (list != null && list.items != null) {
                            mAuthors.addAll(list.items);
                        }
                        mAdapter.notifyDataSetChanged();
                        MentionSuggestionsResultListener resultListener = mListener.get();
                        if (resultListener != null) {
                            // The listener gets a copy, so later changes to mAuthors do not alter
                            // what it holds.
                            resultListener.onReceiveMentionsSuggestion(new SuggestionsResult(queryToken, new ArrayList<>(mAuthors)));
                        }
                    }

                    @Override
                    public void onFailure(GenericException exception) {
                        // A failure is only logged; the list and the listener keep the previous
                        // result.
                        if (isAdded()) {
                            LOGE(TAG, "Failed to getNewsFeedMentionsList() " + exception.toString(), exception);
                        }
                    }
                }, newsFeedId, queryToken.getKeywords(), searchClubId, null);
    }

    /**
     * Stops the running search, if any.
     */
    public void cancel() {
        cancelPendingGetRequest();
        // Cleared after cancelling, so the fragment holds no reference to the old request.
        mNetworkPendingGetRequest = null;
    }

    private class AuthorsAdapter extends RecyclerView.Adapter<AuthorsAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_author_mention_view, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            final Author author = mAuthors.get(position);
            holder.mNameTextView.setText(author.getAuthorFullName());
            holder.itemView.setOnClickListener(v -> {
                // mListener stays null until loadData has run, so it is checked before use.
                MentionSuggestionsResultListener listener = (mListener != null) ? mListener.get() : null;
                // The click filter drops quick repeat taps, so one tap inserts one mention.
                if (listener != null && mMultiClicksFilter.isClickEnable()) {
                    listener.insertMention(author);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mAuthors.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            final AppCompatTextView mNameTextView;

            ViewHolder(View itemView) {
                super(itemView);
                mNameTextView = itemView.findViewById(R.id.mention_name);
            }
        }
    }
}
