/*
 * Lets the user choose a city, either from place predictions for typed text or from their current
 * position. A typed query goes through loadDataList to sendRequest, which asks the Google REST
 * wrapper for predictions. "Locate me" first checks the location permission, then queues a
 * background job; when that job succeeds, onEvent reloads with no query, so sendRequest
 * reverse-geocodes the stored current location into a single result. Tapping a result fetches its
 * place details, posts them in an UpdateUserLocationEvent and exits, while tapping the
 * current-city header posts an event with null details instead. The
 * mIsGetCurrentLocationInProgress flag links the job, its event and later typed queries.
 */
package com.nornetia.ui.author.user.location;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.jobs.util.FindUserLocationJob;
import com.nornetia.model.DataList;
import com.nornetia.model.google.DetailPlace;
import com.nornetia.model.google.Geolocation;
import com.nornetia.model.google.PredictionPlace;
import com.nornetia.model.google.PredictionPlacesList;
import com.nornetia.network.RestApiGoogle;
import com.nornetia.network.UrlParameter;
import com.nornetia.ui.adapter.ItemLocationAdapter;
import com.nornetia.ui.event.UpdateUserLocationEvent;
import com.nornetia.ui.widget.list.BaseListFragment;
import com.nornetia.ui.widget.list.PagingRecyclerView;
import com.nornetia.ui.widget.list.stickyheader.HeaderListUserLocationEditorView;
import com.nornetia.util.LocationUtils;
import com.nornetia.util.LogUtils;
import com.nornetia.util.NetworkUtils;
import com.nornetia.util.UIUtils;
import com.birbit.android.jobqueue.TagConstraint;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import static com.nornetia.util.LogUtils.LOGD;
import static com.nornetia.util.LogUtils.LOGE;

public class UserLocationEditorFragment extends BaseListFragment<PredictionPlace> implements OnSearchLocationQueryListener {

    private static final String TAG = LogUtils.makeLogTag(UserLocationEditorFragment.class);

    // Fragment name string
    public static final String NAME = "UserLocationEditorFragment";

    /**
     * Argument keys; each is written only when its value is non-empty, so onViewCreated keeps the
     * "" defaults when a key is missing.
     */
    private static final String BUNDLE_KEY_CURRENT_CITY = "current_city";

    private static final String BUNDLE_KEY_CURRENT_COUNTRY_CODE = "current_country_code";

    /**
     * City and country code shown in the static header; the header appears only when both are
     * non-empty.
     */
    private String mCity, mCountryCode;

    private ItemLocationAdapter mItemLocationAdapter;

    /**
     * Set when a location job is queued, and cleared when its event arrives or when a typed query
     * cancels it; onEvent only reloads while it is set, and doAccessLocationTreatment will not
     * queue a second job while it is set.
     */
    private boolean mIsGetCurrentLocationInProgress;

    {
        // Defaults used when the arguments carry no city or country code.
        mCity = "";
        mCountryCode = "";
    }

    /**
     * Builds the fragment arguments and skips empty values; for example createBundle("", "FR")
     * stores only the country code, which later means no header is shown.
     */
    public static Bundle createBundle(String city, String countryCode) {
        Bundle bundle = new Bundle();
        if(!TextUtils.isEmpty(city))
            bundle.putString(BUNDLE_KEY_CURRENT_CITY, city);
        if(!TextUtils.isEmpty(countryCode))
            bundle.putString(BUNDLE_KEY_CURRENT_COUNTRY_CODE, countryCode);

        return createBundle(bundle, true);
    }

    public static UserLocationEditorFragment newInstance(Bundle args) {
        UserLocationEditorFragment fragment = new UserLocationEditorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // getArguments() is not null-checked, so the fragment must be created with arguments, as
        // newInstance does.
        final Bundle arguments=getArguments();

        // City and country are read before super.onViewCreated, so both fields are set before the
        // base setup runs.
        if(arguments.containsKey(BUNDLE_KEY_CURRENT_CITY))
            mCity=arguments.getString(BUNDLE_KEY_CURRENT_CITY);
        if(arguments.containsKey(BUNDLE_KEY_CURRENT_COUNTRY_CODE))
            mCountryCode=arguments.getString(BUNDLE_KEY_CURRENT_COUNTRY_CODE);

        super.onViewCreated(view, savedInstanceState);

        // The adapter is built over the base class's shared mDataList; notifyAdapter redraws it
        // after that list changes.
        mItemLocationAdapter = new ItemLocationAdapter(mUniqueId, getContext(), mDataList);

        // Setup list
        setupList();

        // Setup the list adapter
        ((PagingRecyclerView) mListView).setAdapter(mItemLocationAdapter);

        // Reset look and update
        mDefaultView.showInfosView(
                getString(R.string.user_profile_bio_city_title),
                getString(R.string.user_profile_bio_city_subtitle)
        );

        // Custom item click
        ((PagingRecyclerView) mListView).setOnItemClickListener(
                (position, id) -> {
                    // Get the clicked data
                    if (mItemLocationAdapter.getData().size() > position && position >= 0)
                        getPlaceDetails(((PredictionPlace) mItemLocationAdapter.getData().get(position)).placeId);
                }
        );
    }

    @Override
    protected int getContentLayoutResource() {
        return R.layout.fragment_data_recyclerview;
    }

    @Override
    protected View getStaticHeaderView() {

        // No header unless both values are known; for example city "Paris" with an empty country
        // code returns null.
        if(TextUtils.isEmpty(mCountryCode) || TextUtils.isEmpty(mCity))
            return null;

        HeaderListUserLocationEditorView headerListUserLocationEditorView=new HeaderListUserLocationEditorView(getContext());

        // Set the headerLocation
        headerListUserLocationEditorView.setOnClickListener(
                v -> {
                    // Tapping the current-city header closes the editor with an event that carries
                    // no place details, whereas a tap on a result posts full details.
                    EventBus.getDefault().post(new UpdateUserLocationEvent(null));
                    exit();
                }
        );

        // Set the data and show
        headerListUserLocationEditorView.refresh(mCity+", "+ LocationUtils.convertCountryCodeToCountryName(mCountryCode));
        // The view is registered as a sticky header and is also returned to the caller.
        addStickyHeader(headerListUserLocationEditorView);

        return headerListUserLocationEditorView;
    }

    @Override
    public void onStartSearchQuery(String query) {
        // A typed query replaces a pending locate-me: clearing the flag first makes onEvent ignore
        // the job's result if it still arrives, and then every job tagged FindUserLocationJob.TAG
        // is cancelled.
        if(mIsGetCurrentLocationInProgress) {
            mIsGetCurrentLocationInProgress = false;
            MyApplication.getInstance().getJobManager().cancelJobsInBackground(null, TagConstraint.ANY, FindUserLocationJob.TAG);
        }

        loadDataList(query);

    }

    @Override
    public void onLocateMe() {
        // Hide keyboard
        UIUtils.hideKeyboard(getActivity());

        // The pending request is cancelled before the connectivity check, so it is dropped even
        // when the method returns early while offline.
        cancelPendingGetRequest();

        if (!mDefaultView.isConnectivityAvailable())
            return;

        checkAccessLocationPerms();

    }


    @Override
    protected void doAccessLocationTreatment(boolean isPermissionAllowed) {
        // Repeated calls are ignored while a job is running; otherwise a granted permission queues
        // the location job and a refused one shows the locate-me error.
        if(!mIsGetCurrentLocationInProgress) {
            if(isPermissionAllowed) {
                mIsGetCurrentLocationInProgress = true;
                MyApplication.getInstance().getJobManager().addJobInBackground(FindUserLocationJob.findLocation());
            } else
                showSpecificMessage(
                    getString(R.string.error_locate_me_title),
                    getString(R.string.error_locate_me_subtitle)
                );
        }
    }

    /**
     * <p>Called when the user location lookup job has finished.</p>
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FindUserLocationJob.UserLocationEventJob event) {
        LOGD(TAG, "UserLocationEventJob event received:");
        // Check it is possible to load the data
        if(mIsGetCurrentLocationInProgress) {

            // On success the list reloads with a null query, which sends sendRequest down its
            // reverse-geocoding branch.
            if(event.mIsSuccessful)
                // Load data without input data
                loadDataList(null, null, true, false, true, false);
            else
                showSpecificMessage(
                        getString(R.string.error_locate_me_title),
                        getString(R.string.error_locate_me_subtitle)
                );
        }

        // Set the flag has done
        mIsGetCurrentLocationInProgress = false;

    }

    /**
     * Fetches details for the tapped prediction's placeId and shows a waiting popup while the
     * request runs; when offline, only an error message appears and no request is made.
     */
    private void getPlaceDetails(String placeId) {
        if (!NetworkUtils.isConnectivityAvailable()) {
            showErrorMessage(getString(R.string.no_internet_connection_subtitle));
            return;
        }

        showWaitingPopup();

        mNetworkPendingGetRequest = getWebServicesModule().provideRestApiGoogle().getLocationDetails(
                new RestApiGoogle.OnGetLocationDetailsListener() {

                    @Override
                    public void onResult(DetailPlace details) {

                        // The callback may arrive after the fragment is detached, so isAdded()
                        // guards the event post and exit().
                        if (isAdded()) {

                            LOGD(TAG, "Successful to getLocationDetails()");

                            // Post data to listeners
                            EventBus.getDefault().post(new UpdateUserLocationEvent(details));

                            exit();

                        }

                    }

                    @Override
                    public void onFailure(Exception exception) {

                        if (isAdded()) {

                            LOGE(TAG, "getLocationDetails(): failed", exception);

                            // On failure the waiting popup is closed before the error view is
                            // shown.
                            destroyCurrentDialog();

                            showLoadingDataFailed(getString(R.string.user_profile_bio_city_no_result_title), getString(R.string.user_profile_impossible_to_locate_you));

                        }

                    }

                },
                placeId
        );

    }

    @Override
    public void onDestroyView() {

        // Remove all the listeners
        mItemLocationAdapter.removeListeners();

        super.onDestroyView();
    }

    @Override
    protected void notifyAdapter() {
        mItemLocationAdapter.notifyDataSetChanged();
    }

    /**
     * Cancels any earlier request, then branches on the query: non-empty text asks for place
     * predictions, while an empty or null query (as onEvent sends after locating) reverse-geocodes
     * the current user location held in the app's data holder into at most one result.
     */
    @Override
    protected void sendRequest(String url, String searchQuery, List<UrlParameter> urlParameters) {

        cancelPendingGetRequest();

        if(!TextUtils.isEmpty(searchQuery)) {

            mNetworkPendingGetRequest = getWebServicesModule().provideRestApiGoogle().getLocationPredictions(
                    new RestApiGoogle.OnGetLocationPredictionsListener() {

                        @Override
                        public void onResult(PredictionPlacesList predictions) {

                            if (isAdded()) {

                                LOGD(TAG, "Successful to getLocationPredictions() by query #" + searchQuery);

                                // Predictions are converted to a DataList and passed on with no
                                // pagination.
                                treatResponse(null, predictions.toDataList());

                            }

                        }

                        @Override
                        public void onFailure(Exception exception) {

                            if (isAdded()) {

                                LOGE(TAG, "Failed to getLocationPredictions() by query #" + searchQuery + " " + exception.toString(), exception);

                                showLoadingDataFailed();

                            }

                        }

                    },
                    searchQuery
            );

        } else {

            // Perform the search by address geographical coordinates
            mNetworkPendingGetRequest = getWebServicesModule().provideRestApiGoogle().getLocationDetailsByReverseGeocoding(
                    new RestApiGoogle.OnGetLocationDetailsByReverseGeocodingListener() {

                        @Override
                        public void onResult(Geolocation geolocation) {

                            if (isAdded()) {

                                LOGD(TAG, "Successful to getLocationDetailsByReverseGeocoding()");

                                // A null geolocation or an empty address counts as no result and
                                // shows the no-result-by-location message.
                                if(geolocation!=null && !TextUtils.isEmpty(geolocation.mCompleteAddress)) {

                                    // The address is wrapped in a single PredictionPlace, with the
                                    // geolocation id as its placeId, so tapping it goes through
                                    // getPlaceDetails like any typed result.
                                    PredictionPlace prediction=new PredictionPlace();

                                    prediction.description=geolocation.mCompleteAddress;

                                    prediction.placeId=geolocation.mId;

                                    DataList<PredictionPlace> dataList=new DataList<>();

                                    dataList.items=new ArrayList<>();

                                    dataList.items.add(prediction);

                                    treatResponse(null, dataList);
                                } else
                                    showLoadingDataFailed(
                                            getString(R.string.user_profile_bio_city_no_result_title),
                                            getString(R.string.user_profile_bio_city_no_result_by_location_subtitle)
                                    );

                            }

                        }

                        @Override
                        public void onFailure(Exception exception) {
                            if (isAdded()) {

                                LOGD(TAG, "Successful to getLocationDetailsByReverseGeocoding()");

                                showLoadingDataFailed(getString(R.string.user_profile_bio_city_no_result_title), getString(R.string.user_profile_impossible_to_locate_you));

                            }

                        }

                    },
                    MyApplication.getInstance().getDataHolder().getCurrentUserLocation()
            );

        }

    }

    @Override
    protected String getNoResultTitle() {
        return getString(R.string.user_profile_bio_city_no_result_title);
    }

    @Override
    protected String getNoResultSubTitle() {
        return getString(R.string.user_profile_bio_city_no_result_subtitle);
    }
}
