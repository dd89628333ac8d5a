/*
 * Backs the mention suggestions of a text field with exercises from the server. loadData records
 * the listener weakly, cancels any previous request and asks for exercises matching the query's
 * keywords; a reply replaces the shown list, refreshes the adapter and hands a copy of the list,
 * with the originating token, to the listener. Tapping a row sends that exercise back to the
 * listener for insertion. Failures are only logged, so the previous suggestions stay on screen and
 * the listener hears nothing.
 */
package com.nornetia.ui.exercise;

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
import com.nornetia.model.exercise.ExerciseAutoComplete;
import com.nornetia.model.exercise.ExercisesAutoCompleteList;
import com.nornetia.network.Pagination;
import com.nornetia.network.RestApiBrowse;
import com.nornetia.network.error.GenericException;
import com.nornetia.ui.base.BaseFragment;
import com.nornetia.ui.widget.mention.MentionSuggestionsResultListener;
import com.nornetia.util.LogUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * List of the exercises whose name matches the mention being typed in a workout description.
 * Each query asks the server for the matching exercises; the result goes back to the listener,
 * and a click on an exercise inserts the mention.
 */
public class ExercisesAutoCompleteListFragment extends BaseFragment {

    private static final String TAG = LogUtils.makeLogTag(ExercisesAutoCompleteListFragment.class);

    public static final String NAME = "ExercisesAutoCompleteListFragment";

    /**
     * Shared by the reply handler and the adapter; it is replaced wholesale on each successful
     * reply and left as it was after a failure.
     */
    private final List<ExerciseAutoComplete> mExercises = new ArrayList<>();
    private ExercisesAdapter mAdapter;
    /**
     * Held weakly so a pending request or this fragment does not keep the listener alive; it stays
     * null until loadData first runs.
     */
    private WeakReference<MentionSuggestionsResultListener> mListener;

    public static ExercisesAutoCompleteListFragment newInstance() {
        return new ExercisesAutoCompleteListFragment();
    }

    @Override
    protected int getLayoutResource() {
        // Reuses the layout of the author mention list; onViewCreated looks up its mentions_list
        // view.
        return R.layout.fragment_author_mentions_list;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView listView = view.findViewById(R.id.mentions_list);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new ExercisesAdapter();
        listView.setAdapter(mAdapter);
    }

    /**
     * Searches the exercises matching the keywords of the query.
     */
    public void loadData(final QueryToken queryToken, MentionSuggestionsResultListener listener) {
        // The listener is replaced before the request starts, and the reply reads this field, so a
        // result always goes to the most recent caller.
        mListener = new WeakReference<>(listener);
        cancel();
        mNetworkPendingGetRequest = getWebServicesModule().provideRestApiBrowse().getExercisesAutoCompleteList(
                new RestApiBrowse.OnGetExercisessAutoCompleteListListener() {
                    @Override
                    public void onResult(Pagination pagination, ExercisesAutoCompleteList list) {
                        if (!isAdded()) {
                            return;
                        }
                        LogUtils.LOGD(TAG, "Successful to getExercisesAutoCompleteList() " + queryToken.getKeywords());
                        // Clearing before adding means a null list leaves the suggestions empty
                        // instead of showing the results of an older query.
                        mExercises.clear();
                        if (list != null) {
                            mExercises.addAll(list);
                        }
                        // The adapter exists only after onViewCreated, so a reply that arrives
                        // earlier fills the list without a refresh.
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                        MentionSuggestionsResultListener resultListener = mListener.get();
                        if (resultListener != null) {
                            // A copy is passed so the listener's result does not change when the
                            // next reply clears mExercises.
                            resultListener.onReceiveMentionsSuggestion(new SuggestionsResult(queryToken, new ArrayList<>(mExercises)));
                        }
                    }

                    @Override
                    public void onFailure(GenericException exception) {
                        if (isAdded()) {
                            LogUtils.LOGE(TAG, "Failed to getExercisesAutoCompleteList() " + exception.toString(), exception);
                        }
                    }
                }, null, queryToken.getKeywords());
    }

    /**
     * Stops the running search, if any.
     */
    public void cancel() {
        cancelPendingGetRequest();
        // Nulling the field after cancelling leaves no stale request handle for a later cancel
        // call.
        mNetworkPendingGetRequest = null;
    }

    private class ExercisesAdapter extends RecyclerView.Adapter<ExercisesAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_author_mention_view, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            final ExerciseAutoComplete exercise = mExercises.get(position);
            holder.mNameTextView.setText(exercise.name);
            holder.itemView.setOnClickListener(v -> {
                // mListener is null if no search was run, and its referent may already be
                // collected; in both cases the tap does nothing, as it also does while the
                // multi-click filter blocks it.
                MentionSuggestionsResultListener listener = (mListener != null) ? mListener.get() : null;
                if (listener != null && mMultiClicksFilter.isClickEnable()) {
                    listener.insertMention(exercise);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mExercises.size();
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
