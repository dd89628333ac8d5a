/*
 * Searches exercises by name on the server and hands each page of results to the inherited list
 * machinery. A query from the header goes to loadDataList, which leads to sendRequest; that
 * cancels any running request, starts a new one, and on return passes the pagination and list to
 * treatResponse or the error to showLoadingDataFailed. The four text getters supply what is shown
 * before any search and when nothing matches.
 */
package com.nornetia.ui.exercise;

import android.os.Bundle;

import com.nornetia.R;
import com.nornetia.model.exercise.ExercisesContext;
import com.nornetia.model.exercise.ExercisesList;
import com.nornetia.network.Pagination;
import com.nornetia.network.RestApiBrowse;
import com.nornetia.network.UrlParameter;
import com.nornetia.network.error.GenericException;
import com.nornetia.util.LogUtils;
import com.nornetia.util.ParcelableUtils;

import java.util.List;

/**
 * Exercises found by name: nothing is listed until a name is searched; the filters of the header
 * narrow the results.
 */
public class BrowseExercisesListBySearchFragment extends BaseBrowseExercisesListFragment {

    private static final String TAG = LogUtils.makeLogTag(BrowseExercisesListBySearchFragment.class);

    public static final String NAME = "BrowseExercisesListBySearchFragment";

    /**
     * The context (what the chosen exercise is for) may be null.
     */
    public static Bundle createBundle(ExercisesContext exercisesContext) {
        // The context is stored as marshalled parcel bytes under "exercise_ctx", and a null
        // context leaves no key at all in the bundle.
        Bundle args = new Bundle();
        if (exercisesContext != null) {
            args.putByteArray("exercise_ctx", ParcelableUtils.marshall(exercisesContext));
        }
        // Not a page of the explorer's pager.
        args.putInt(BUNDLE_KEY_PAGE_INDEX, -1);
        return createBundle(args, true);
    }

    public static BrowseExercisesListBySearchFragment newInstance(Bundle args) {
        BrowseExercisesListBySearchFragment fragment = new BrowseExercisesListBySearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStartSearchQuery(String query) {
        loadDataList(query);
    }

    @Override
    protected void sendRequest(String url, String searchQuery, List<UrlParameter> urlParameters) {
        // Cancelling first drops the request of an earlier query, so only the latest search stays
        // pending.
        cancelPendingGetRequest();
        mNetworkPendingGetRequest = getWebServicesModule().provideRestApiBrowse().getExercisesList(
                new RestApiBrowse.OnGetExercisesListListener() {
                    @Override
                    public void onResult(Pagination pagination, ExercisesList exercisesList) {
                        // Replies can arrive after the fragment is detached; without this check,
                        // getString or the list updates in the handlers would run with no host.
                        if (isAdded()) {
                            LogUtils.LOGD(TAG, "Successful to getExercisesList() by name " + searchQuery);
                            treatResponse(pagination, exercisesList);
                        }
                    }

                    @Override
                    public void onFailure(GenericException exception) {
                        if (isAdded()) {
                            LogUtils.LOGE(TAG, "Failed to getExercisesList() by name " + searchQuery + " " + exception.toString(), exception);
                            showLoadingDataFailed(exception);
                        }
                    }
                }, url, urlParameters, searchQuery);
    }

    @Override
    protected String getDefaultTitle() {
        return getString(R.string.browse_exercise_by_name_title);
    }

    @Override
    protected String getDefaultSubTitle() {
        return getString(R.string.browse_exercise_by_name_subtitle);
    }

    @Override
    protected String getNoResultTitle() {
        return getString(R.string.browse_exercise_by_name_no_result_title);
    }

    @Override
    protected String getNoResultSubTitle() {
        return getString(R.string.browse_exercise_by_name_no_result_subtitle);
    }
}
