/*
 * Shows one user's body data for a single category (measurements, sleep, stress, composition or
 * activity) as a one-column list, and lets the logged-in user edit values through dialogs.
 * onViewCreated reads the user id and category from the arguments, builds the adapter over the
 * base list's mDataList, and starts loading. sendRequest fetches the groups from the REST API,
 * keeps the full response in mBodyDataElementsList, and hands a display list to the base class.
 * Each edit changes the row's elements in place, redraws that row and queues a background save
 * job. The job's outcome comes back as a SetUserBodyEvent: success posts a RefreshBodyEvent and
 * copies the BMI into the stored list, while failure reloads the data and shows an error.
 */
package com.nornetia.ui.author.user.body;

import static com.nornetia.util.LogUtils.LOGD;
import static com.nornetia.util.LogUtils.LOGE;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.jobs.user.UserJob;
import com.nornetia.model.EnergyUnits;
import com.nornetia.model.HeightUnits;
import com.nornetia.model.MassUnits;
import com.nornetia.model.TimeUnits;
import com.nornetia.model.WeightUnits;
import com.nornetia.model.body.BodyData;
import com.nornetia.model.body.BodyDataElement;
import com.nornetia.model.body.BodyDataElementsList;
import com.nornetia.model.user.User;
import com.nornetia.network.RestApiUser;
import com.nornetia.network.UrlParameter;
import com.nornetia.network.error.GenericException;
import com.nornetia.ui.adapter.ItemBodyDataAdapter;
import com.nornetia.ui.dialog.BaseNumberPickerDialogFragment;
import com.nornetia.ui.dialog.EnergyEditTextDialogFragment;
import com.nornetia.ui.dialog.HeightDialogFragment;
import com.nornetia.ui.dialog.NumberPickerDialogFragment;
import com.nornetia.ui.dialog.StepsCountEditTextDialogFragment;
import com.nornetia.ui.dialog.TimeDialogFragment;
import com.nornetia.ui.dialog.WeightDialogFragment;
import com.nornetia.ui.event.CloseActivitiesEvent;
import com.nornetia.ui.event.ConnectorsDataUpdatedEvent;
import com.nornetia.ui.event.RefreshBodyEvent;
import com.nornetia.ui.event.RefreshUnitsEvent;
import com.nornetia.ui.settings.SettingsActivity;
import com.nornetia.ui.statistics.body.BodyDataChartActivity;
import com.nornetia.ui.util.MultiClicksFilter;
import com.nornetia.ui.widget.list.BaseListFragment;
import com.nornetia.ui.widget.list.PagingRecyclerView;
import com.nornetia.ui.widget.list.decoration.GridSpacingItemDecoration;
import com.nornetia.util.CrashlyticsUtils;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.LogUtils;
import com.nornetia.util.UIUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;

/**
 * Acts as the adapter's row listener. The adapter calls onShowStatsData, onShowHistoricData and
 * onEdit with the tapped row's position and its element group.
 */
public class BodyDataListFragment extends BaseListFragment<BodyDataElementsList> implements ItemBodyDataAdapter.ItemUserBodyListener {

    /**
     * Log tag for the LOGD and LOGE calls in this class.
     */
    private static final String TAG = LogUtils.makeLogTag(BodyDataListFragment.class);

    /**
     * Identifier carried in CloseActivitiesEvent, so that a new instance of this screen can close
     * older ones.
     */
    public static final String NAME = "BodyDataListFragment";

    /**
     * Argument key whose value is the BodyDataType ordinal, not its category string.
     */
    public static final String BUNDLE_KEY_DATA_TYPE = "data_type";

    // Data
    private long mUserId;
    /**
     * True when the displayed user is the logged-in user. It is passed to the adapter and to
     * toDataList, so it decides whether rows are editable and how the response is turned into
     * rows.
     */
    private boolean mIsLoggedUser;
    /**
     * Full response from the last successful load. It stays null until the first result arrives.
     * consolidateData writes into it, and it is passed whole to the chart screen.
     */
    private BodyDataElementsList mBodyDataElementsList;
    private ItemBodyDataAdapter mItemUserBodyDataAdapter;
    /**
     * Category decoded from the arguments. Its mCategory string is the category sent with every
     * load request.
     */
    private BodyDataType mBodyDataType;
    /**
     * Shared by statistics taps, edit taps and menu selections, so a rapid second tap is ignored.
     */
    private final MultiClicksFilter mMultiClicksFilter = new MultiClicksFilter();
    /**
     * Stays null until onCreateOptionsMenu runs. This is why refreshItemsMenu checks it.
     */
    private MenuItem mItemMenuSettings;

    @NonNull
    public static Bundle createBundle(long userId, BodyDataType bodyDataType) {
        // Uses -1 as the notification id when no notification opened this screen.
        return BodyDataListFragment.createBundle(userId, bodyDataType, -1);
    }

    @NonNull
    public static Bundle createBundle(long userId, BodyDataType bodyDataType, long notifId) {
        // Builds the argument bundle in the form that onViewCreated reads back.
        Bundle bundle = new Bundle();
        bundle.putLong("user_id", userId);
        // Stored as an ordinal. For example, COMPOSITION travels as 3 and fromInteger(3) turns it
        // back into COMPOSITION, so the two sides depend on the enum's declaration order.
        bundle.putInt(BUNDLE_KEY_DATA_TYPE, bodyDataType.ordinal());
        // Written for every bundle, with -1 from the two-argument overload.
        bundle.putLong("notif_id", notifId);
        return bundle;
    }

    @NonNull
    public static BodyDataListFragment newInstance(Bundle bundle) {
        // Arguments must be set here because onViewCreated reads them without a fallback.
        BodyDataListFragment bodyDataListFragment = new BodyDataListFragment();
        bodyDataListFragment.setArguments(bundle);
        return bodyDataListFragment;
    }

    // Fragment events
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every other live instance listening for this event exits on receiving it (see the
        // CloseActivitiesEvent handler). This instance skips it because the unique id matches, so
        // only the newest copy of the screen stays open.
        EventBus.getDefault().post(new CloseActivitiesEvent(mUniqueId, new String[]{NAME}));

        // Without this call, onCreateOptionsMenu would not run and mItemMenuSettings would stay
        // null.
        setHasOptionsMenu(true);

        // Get user ID and data type
        Bundle bundle = getArguments();
        // Requires arguments built by createBundle; the bundle is used without a null check.
        mUserId = bundle.getLong("user_id");
        // Expects an ordinal in the range 0 to 4 as written by createBundle. Any other value makes
        // fromInteger return null.
        mBodyDataType = BodyDataType.fromInteger(bundle.getInt(BUNDLE_KEY_DATA_TYPE));
        // The logged-in user's id is compared here, before the adapter is created, because the
        // adapter receives the flag in its constructor.
        mIsLoggedUser =  mUserId == User.getLoggedUser().id;

        // Uses the enum's localized toString, not the category string sent to the server.
        setSubtitle(mBodyDataType.toString());

        // Setup adapter
        mItemUserBodyDataAdapter = new ItemBodyDataAdapter(mUniqueId, getContext(), mIsLoggedUser, mDataList, this);

        // Setup list
        setupList(new GridSpacingItemDecoration(1, Math.round(getResources().getDimension(R.dimen.generic_section_padding_left_right)), true), UIUtils.getDpAsPixels(8), UIUtils.getDpAsPixels(8), 0, false, new GridLayoutManager(getContext(), 1));
        ((PagingRecyclerView) mListView).setAdapter(mItemUserBodyDataAdapter);

        // On first view the menu item may not exist yet, so this can do nothing.
        // onCreateOptionsMenu calls it again once the item is found.
        refreshItemsMenu();

        // Load data
        loadDataList();
    }

    // BaseListFragment events
    @Override
    protected int getContentLayoutResource() {
        // Layout that the base list inflates for this screen.
        return R.layout.fragment_data_recyclerview;
    }

    @Override
    protected boolean clearDataBeforeRefresh() {
        return false;
    }

    @Override
    protected void notifyAdapter() {
        // Full redraw, used when a value may have changed in a row other than the edited one, such
        // as the BMI copied in consolidateData.
        mItemUserBodyDataAdapter.notifyDataSetChanged();
    }

    @Override
    protected void notifyAdapter(int position) {
        // Redraws only the edited row after a dialog confirms a value.
        mItemUserBodyDataAdapter.notifyItemChanged(position);
    }

    @Override
    protected void sendRequest(String url, String searchQuery, List<UrlParameter> parameters) {
        // Ignores the url, searchQuery and parameters supplied by the base class. Each request
        // asks only for this user and category, and passes false as the final flag. The pending
        // request is kept in mNetworkPendingGetRequest.
        mNetworkPendingGetRequest = getWebServicesModule().provideRestApiUser().getUserBody(new RestApiUser.OnGetUserBodyListener() {
            @Override
            public void onResult(BodyDataElementsList bodyDataElementsList) {
                // Skips the result if the fragment is no longer attached, so a late response does
                // not touch views or resources.
                if (isAdded()) {
                    LOGD(TAG, "Successful to getUserBody() #" + mUserId);
                    // Keeps the raw response because consolidateData and the chart screen need the
                    // complete element list, not just the display rows.
                    mBodyDataElementsList = bodyDataElementsList;
                    // The base class receives the rows built for the current viewer, with null as
                    // the first argument.
                    treatResponse(null, bodyDataElementsList.toDataList(mIsLoggedUser));
                }
            }

            @Override
            public void onFailure(GenericException error) {
                if (isAdded()) {
                    LogUtils.LOGE(TAG, "Failed to getUserBody()  #" + mUserId + " " + error.toString(), error);
                    // On failure the default view is told the data was not handled. The previous
                    // rows are left in place.
                    mDefaultView.adviseDataTreatment(false);
                }
            }
        }, mUserId, mBodyDataType.mCategory, false);
    }

    @Override
    protected boolean isSwipeEnable() {
        // Enables pull-to-refresh for this list.
        return true;
    }

    /**
     * Sends the whole element group, not just the changed element. When there is no connectivity
     * no job is queued, but the in-place edit still shows in the list.
     */
    private void setUserBody(ArrayList<BodyDataElement> elements) {
        if (mDefaultView.isConnectivityAvailable()) {
            // The job runs in the background and reports back through UserJob.SetUserBodyEvent,
            // handled below on the main thread.
            MyApplication.getInstance().getJobManager().addJobInBackground(UserJob.setUserBody(elements, false));
        }
    }

    /**
     * Only the BMI is copied back from a save result. A null result is ignored.
     */
    private void consolidateData(BodyDataElementsList elements) {
        if (elements != null) {
            consolidateData(elements, BodyData.BMI);
        }
    }

    /**
     * Finds the first element with the given id in the incoming list, then the first matching
     * element in the stored response. It copies that element's data and date across and redraws
     * the whole list. Both loops stop at their first match. If either list lacks the id, nothing
     * changes.
     */
    private void consolidateData(BodyDataElementsList elements, BodyData bodyData) {
        for (BodyDataElement element : elements) {
            if (element.id == bodyData) {
                for (BodyDataElement action : mBodyDataElementsList) {
                    if (action.id == bodyData) {
                        action.data = element.data;
                        action.date = element.date;
                        notifyAdapter();
                        break;
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onShowStatsData(int position, @NonNull BodyData bodyData, BodyDataElementsList elements) {
        // Opens the chart only for a non-empty group and a click the filter accepts. The chart
        // receives the group's first element and the full stored response.
        if (mMultiClicksFilter.isClickEnable()) {
            if (elements != null && elements.size() > 0) {
                UIUtils.startActivityFade(getActivity(), BodyDataChartActivity.newInstance(BodyDataChartActivity.createBundle(mUserId, bodyData.getBodyDataType(), elements.get(0), mBodyDataElementsList)));
            }
        }
    }

    /**
     * Historic data taps are accepted but do nothing here.
     */
    @Override
    public void onShowHistoricData(int position, @NonNull BodyData bodyData, BodyDataElementsList elements) {
    }

    @Override
    public void onEdit(final int position, boolean isEditable, BodyData bodyData, final BodyDataElementsList elements) {
        // Any exception thrown while building a dialog is caught below and reported as a failed
        // data treatment. Code inside the dialog callbacks runs later, outside this try.
        try {
            // Only rows the adapter marks as editable, and clicks the filter lets through, open a
            // dialog.
            if (isEditable && mMultiClicksFilter.isClickEnable()) {
                if (elements != null && elements.size() > 0) {
                    // The first element is the value being edited. A second element, when present,
                    // is the partner measure used by the paired-limb dialog.
                    final BodyDataElement element = elements.get(0);
                    BodyDataElement elementWidth = elements.size() > 1 ? elements.get(1) : null;

                    // Single length measures. Only HEIGHT falls back to a default value when it is
                    // empty, and HEIGHT is the only one that passes false as the last setup flag.
                    if (element.id == BodyData.HEIGHT || element.id == BodyData.SHOULDERS || element.id == BodyData.HIPS || element.id == BodyData.NECK || element.id == BodyData.CHEST || element.id == BodyData.WAIST) {
                        AppCompatDialogFragment heightDialogFragment = new HeightDialogFragment.Builder(getActivity())
                                .setTitle(element.name)
                                .setup(TextUtils.isEmpty(element.data) && element.id == BodyData.HEIGHT ? HeightUnits.getDefaultBodyHeight() : element.data, element.min, element.max, element.id == BodyData.HEIGHT ? false : true)
                                .setOnActionDialogSelectedListener(new BaseNumberPickerDialogFragment.OnActionDialogSelectedListener() {
                                    @Override
                                    public void onPositiveClick(String value, boolean isCentimeter) {
                                        // An empty confirmation leaves the element unchanged and
                                        // sends nothing.
                                        if (!TextUtils.isEmpty(value)) {
                                            LOGD(TAG, "Update user data " + element.id + " value: " + value);
                                            // Updates the shared element object that the adapter
                                            // row also holds, so redrawing the row shows the new
                                            // value. The date is set to now in the server date
                                            // format.
                                            element.data = value;
                                            element.date = TimeUnits.dateTimeToDateServer(new DateTime());
                                            element.toUpdate = false;
                                            notifyAdapter(position);

                                            // Saves the whole group that contains the edited
                                            // element.
                                            setUserBody(elements);
                                        }
                                    }

                                    @Override
                                    public void onNegativeClick() {
                                    }

                                    @Override
                                    public void onCancelClick() {
                                    }

                                    @Override
                                    public void onClearClick(boolean isCentimeter) {

                                    }

                                }).create();
                        // Only a weak reference is kept, so this field does not by itself keep the
                        // dialog alive.
                        mCurrentDialogFragment = new WeakReference<>(heightDialogFragment);
                    } else if (element.id == BodyData.FOREARM_LEFT || element.id == BodyData.FOREARM_RIGHT || element.id == BodyData.ARM_LEFT || element.id == BodyData.ARM_RIGHT || element.id == BodyData.CALF_LEFT || element.id == BodyData.CALF_RIGHT || element.id == BodyData.THIGH_LEFT || element.id == BodyData.THIGH_RIGHT) {
                        // Paired limb measures need a second element. If the group has only one,
                        // elementWidth is null, the call that reads its name throws, and the catch
                        // block reports the failure.
                        AppCompatDialogFragment heightDialogFragment = new HeightDialogFragment.Builder(getActivity())
                                .setTitle(element.name, elementWidth.name)
                                .setup(TextUtils.isEmpty(element.data) && element.id == BodyData.HEIGHT ? HeightUnits.getDefaultBodyHeight() : element.data, elementWidth.data, element.min, element.max, element.id == BodyData.HEIGHT ? false : true)
                                .setOnActionDialogSelectedListener(new BaseNumberPickerDialogFragment.OnActionDialogSelectedListener() {
                                    @Override
                                    public void onPositiveClick(String value, boolean isCentimeter) {
                                        if (!TextUtils.isEmpty(value)) {
                                            LOGD(TAG, "Update user data " + element.id + " value: " + value);
                                            // Value holds both measures separated by "_"
                                            element.data = value.split("_")[0];
                                            element.date = TimeUnits.dateTimeToDateServer(new DateTime());
                                            element.toUpdate = false;

                                            // The part after the underscore belongs to the partner
                                            // element. For example, "34_36" stores "34" on the
                                            // element and "36" on elementWidth.
                                            elementWidth.data = value.split("_")[1];
                                            // Both halves get the same timestamp, so the pair
                                            // stays dated together.
                                            elementWidth.date = element.date;
                                            elementWidth.toUpdate = false;
                                            notifyAdapter(position);

                                            setUserBody(elements);
                                        }
                                    }

                                    @Override
                                    public void onNegativeClick() {
                                    }

                                    @Override
                                    public void onCancelClick() {
                                    }

                                    @Override
                                    public void onClearClick(boolean isCentimeter) {

                                    }

                                }).create();
                        mCurrentDialogFragment = new WeakReference<>(heightDialogFragment);
                    } else if (element.id == BodyData.WEIGHT || element.id == BodyData.SKELETAL_MUSCLE_MASS || element.id == BodyData.BONE_MINERAL_CONTENT || element.id == BodyData.FAT_FREE_MASS || element.id == BodyData.MUSCLE_VOLUME) {
                        // Mass measures. Any of them that is empty falls back to the default body
                        // weight, and the last setup flag is always false.
                        AppCompatDialogFragment weightDialogFragment = new WeightDialogFragment.Builder(getActivity())
                                .setTitle(element.name)
                                .setup(!TextUtils.isEmpty(element.data) ? element.data : WeightUnits.getDefaultBodyWeight(), element.min, element.max, false)
                                .setOnActionDialogSelectedListener(new BaseNumberPickerDialogFragment.OnActionDialogSelectedListener() {
                                    @Override
                                    public void onPositiveClick(String value, boolean isKilogramm) {
                                        if (!TextUtils.isEmpty(value)) {
                                            LOGD(TAG, "Update user data " + element.id + " value: " + value);
                                            element.data = value;
                                            element.date = TimeUnits.dateTimeToDateServer(new DateTime());
                                            element.toUpdate = false;
                                            notifyAdapter(position);

                                            setUserBody(elements);
                                        }
                                    }

                                    @Override
                                    public void onNegativeClick() {
                                    }

                                    @Override
                                    public void onCancelClick() {
                                    }

                                    @Override
                                    public void onClearClick(boolean isKilogramm) {

                                    }

                                }).create();
                        mCurrentDialogFragment = new WeakReference<>(weightDialogFragment);
                    } else if (element.id == BodyData.BASAL_METABOLIC_RATE) {
                        // Basal metabolic rate. The min and max are converted with
                        // HelpUtils.toInt, and the setup passes 4 when the current energy unit is
                        // kilocalories and 5 otherwise.
                        AppCompatDialogFragment bmrDialogFragment = new EnergyEditTextDialogFragment.Builder(getActivity())
                                .setTitle(element.name)
                                .setup(element.data, null, HelpUtils.toInt(element.min), HelpUtils.toInt(element.max), EnergyUnits.getCurrentEnergyUnit() == EnergyUnits.KILOCALORIES ? 4 : 5, false)
                                .setOnActionDialogSelectedListener(new EnergyEditTextDialogFragment.OnActionDialogSelectedListener() {
                                    @Override
                                    public void onPositiveClick(String value) {
                                        if (!TextUtils.isEmpty(value)) {
                                            LOGD(TAG, "Update user data " + element.id + " value: " + value);
                                            element.data = value;
                                            element.date = TimeUnits.dateTimeToDateServer(new DateTime());
                                            element.toUpdate = false;
                                            notifyAdapter(position);

                                            setUserBody(elements);
                                        }
                                    }

                                    @Override
                                    public void onNegativeClick() {
                                    }

                                    @Override
                                    public void onCancelClick() {
                                    }

                                    @Override
                                    public void onClearClick() {

                                    }
                                }).create();
                        mCurrentDialogFragment = new WeakReference<>(bmrDialogFragment);
                    } else if (element.id == BodyData.CALORIES) {
                        // Calories always pass 5 to setup, whatever the current energy unit.
                        AppCompatDialogFragment caloriesDialogFragment = new EnergyEditTextDialogFragment.Builder(getActivity())
                                .setTitle(element.name)
                                .setup(element.data, null, HelpUtils.toInt(element.min), HelpUtils.toInt(element.max), 5, false)
                                .setOnActionDialogSelectedListener(new EnergyEditTextDialogFragment.OnActionDialogSelectedListener() {
                                    @Override
                                    public void onPositiveClick(String value) {
                                        if (!TextUtils.isEmpty(value)) {
                                            LOGD(TAG, "Update user data " + element.id + " value: " + value);
                                            element.data = value;
                                            element.date = TimeUnits.dateTimeToDateServer(new DateTime());
                                            element.toUpdate = false;
                                            notifyAdapter(position);

                                            setUserBody(elements);
                                        }
                                    }

                                    @Override
                                    public void onNegativeClick() {
                                    }

                                    @Override
                                    public void onCancelClick() {
                                    }

                                    @Override
                                    public void onClearClick() {

                                    }
                                }).create();
                        mCurrentDialogFragment = new WeakReference<>(caloriesDialogFragment);
                    } else if (element.id == BodyData.SLEEP) {
                        // Stored value is converted by a factor of 60 for the time dialog
                        AppCompatDialogFragment sleepDialogFragment = new TimeDialogFragment.Builder((FragmentActivity) getContext())
                                .setTitle(element.name)
                                .setup(Integer.toString(HelpUtils.toInt(element.data) * 60), false, true, false, null, false)
                                .setOnActionDialogSelectedListener(new BaseNumberPickerDialogFragment.OnActionDialogSelectedListener() {
                                    @Override
                                    public void onPositiveClick(String value, boolean isKilogramm) {
                                        if (!TextUtils.isEmpty(value)) {
                                            LOGD(TAG, "Update user data " + element.id + " value: " + value);
                                            // Integer division converts the dialog value back to
                                            // the stored unit and drops any remainder. For
                                            // example, "450" becomes "7", and a stored "8" is sent
                                            // to the dialog as "480".
                                            element.data = Integer.toString(HelpUtils.toInt(value) / 60);
                                            element.date = TimeUnits.dateTimeToDateServer(new DateTime());
                                            element.toUpdate = false;
                                            notifyAdapter(position);

                                            setUserBody(elements);
                                        }
                                    }

                                    @Override
                                    public void onNegativeClick() {
                                    }

                                    @Override
                                    public void onCancelClick() {
                                    }

                                    @Override
                                    public void onClearClick(boolean isKilogramm) {

                                    }

                                }).create();
                        mCurrentDialogFragment = new WeakReference<>(sleepDialogFragment);
                    } else if (element.id == BodyData.STRESS_LEVEL || element.id == BodyData.METABOLIC_AGE || element.id == BodyData.BODY_MASS_INDEX || element.id == BodyData.BODY_WATER_PERCENTAGE || element.id == BodyData.VISCERA_FAT_RANK || element.id == BodyData.BODY_SCORE || element.id == BodyData.PHASE_ANGLE || element.id == BodyData.PROTEIN_PERCENTAGE || element.id == BodyData.BFP) {
                        // Stays null for types that have no unit label, such as STRESS_LEVEL or
                        // BODY_SCORE.
                        String unit = null;

                        if (element.id == BodyData.METABOLIC_AGE) {
                            // Metabolic age is labelled in years.
                            unit = getString(R.string.year);
                        } else if (element.id == BodyData.BODY_MASS_INDEX) {
                            // BMI uses the kilogram abbreviation as its label.
                            unit = MassUnits.KILOGRAMS.toAbbrString();
                        } else if (element.id == BodyData.BFP || element.id == BodyData.PROTEIN_PERCENTAGE || element.id == BodyData.BODY_WATER_PERCENTAGE) {
                            // The three percentage measures share a literal "%" label.
                            unit = "%";
                        }

                        // Only BFP gets a suggested default of 20, and only BMI enables the
                        // decimal flag.
                        AppCompatDialogFragment numberPickerDialogFragment = new NumberPickerDialogFragment.Builder(getActivity())
                                .setTitle(element.name)
                                .setup(element.data, element.min, element.max, unit, element.id == BodyData.BFP ? Integer.toString(20) : null, element.id == BodyData.BODY_MASS_INDEX, false)
                                .setOnActionDialogSelectedListener(new BaseNumberPickerDialogFragment.OnActionDialogSelectedListener() {
                                    @Override
                                    public void onPositiveClick(String value, boolean isDecimal) {
                                        if (!TextUtils.isEmpty(value)) {
                                            LOGD(TAG, "Update user data " + element.id + " value: " + value);
                                            element.data = value;
                                            element.date = TimeUnits.dateTimeToDateServer(new DateTime());
                                            element.toUpdate = false;
                                            notifyAdapter(position);

                                            setUserBody(elements);
                                        }
                                    }

                                    @Override
                                    public void onNegativeClick() {
                                    }

                                    @Override
                                    public void onCancelClick() {
                                    }

                                    @Override
                                    public void onClearClick(boolean isDecimal) {

                                    }

                                }).create();
                        mCurrentDialogFragment = new WeakReference<>(numberPickerDialogFragment);
                    } else if (element.id == BodyData.STEPS) {
                        // Steps use a fixed string resource as the title instead of the element's
                        // name.
                        AppCompatDialogFragment stepsCountDialogFragment = new StepsCountEditTextDialogFragment.Builder(getActivity())
                                .setTitle(getString(R.string.nb_steps))
                                .setup(element.data, HelpUtils.toInt(element.min), HelpUtils.toInt(element.max), false)
                                .setOnActionDialogSelectedListener(new EnergyEditTextDialogFragment.OnActionDialogSelectedListener() {
                                    @Override
                                    public void onPositiveClick(String value) {
                                        if (!TextUtils.isEmpty(value)) {
                                            LOGD(TAG, "Update user data " + element.id + " value: " + value);
                                            element.data = value;
                                            element.date = TimeUnits.dateTimeToDateServer(new DateTime());
                                            element.toUpdate = false;
                                            notifyAdapter(position);

                                            setUserBody(elements);
                                        }
                                    }

                                    @Override
                                    public void onNegativeClick() {
                                    }

                                    @Override
                                    public void onCancelClick() {
                                    }

                                    @Override
                                    public void onClearClick() {

                                    }
                                }).create();
                        mCurrentDialogFragment = new WeakReference<>(stepsCountDialogFragment);
                    }
                }
            }
        } catch(Exception e) {
            // Failures are logged locally, recorded through CrashlyticsUtils, and then signalled
            // to the default view.
            LOGE(TAG, "Edit body element failed: ", e);
            CrashlyticsUtils.log(TAG, e);
            mDefaultView.adviseDataTreatment(false);
        }
    }

    /**
     * Each constant carries the category string sent to the body-data request. The ordinal is used
     * only to pass the type through the argument bundle.
     */
    public enum BodyDataType {
        MEASUREMENTS("measurements"),
        SLEEP("sleep"),
        STRESS("stress"),
        COMPOSITION("composition"),
        ACTIVITY("activity");

        /**
         * Package-private, so sendRequest in the outer class reads it directly.
         */
        String mCategory;
        BodyDataType(String category) {
            this.mCategory = category;
        }

        /**
         * Returns the raw category string, not the localized label that toString gives.
         */
        public String getName(){
            return mCategory;
        }

        /**
         * Linear scan over values(). For example, 1 returns SLEEP, and a number outside 0 to 4
         * returns null.
         */
        public static BodyDataType fromInteger(int x) {
            for (BodyDataType type : values()) {
                if (type.ordinal() == x) {
                    return type;
                }
            }
            return null;
        }

        /**
         * Localized label used as the screen subtitle. Each of the five constants has its own
         * case, so the default branch returns null only to satisfy the switch.
         */
        public String toString() {
            switch (this) {
                case MEASUREMENTS:
                    return MyApplication.getInstance().getString(R.string.measurements);
                case SLEEP:
                    return MyApplication.getInstance().getString(R.string.sleep);
                case STRESS:
                    return MyApplication.getInstance().getString(R.string.stress_level);
                case COMPOSITION:
                    return MyApplication.getInstance().getString(R.string.body_composition);
                case ACTIVITY:
                    // The ACTIVITY label changes when HelpUtils.isLbcTrainingWhiteLabel() is true.
                    return MyApplication.getInstance().getString(HelpUtils.isLbcTrainingWhiteLabel() ? R.string.nb_steps : R.string.activity);
                default:
                    return null;
            }
        }
    }

    // Event Bus events
    @Subscribe
    public void onEvent(CloseActivitiesEvent event) {
        // Reacts only to close events that include this screen's NAME.
        if (event.find(NAME)) {
            // The instance that posted the event has the same unique id, so it stays open while
            // the others exit.
            if (event.mUniqueId != mUniqueId) {
                LOGD(TAG, "CloseActivitiesEvent received:");
                exit();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The settings item is looked up right after inflation so that refreshItemsMenu can act on
        // it.
        inflater.inflate(R.menu.menu_user_body, menu);

        // Locate settings MenuItem
        mItemMenuSettings = menu.findItem(R.id.menu_settings);

        // Called here as well as in onViewCreated, because this is the first point where the item
        // is guaranteed to be found.
        refreshItemsMenu();

        // Calls super after inflating so the base class still handles its own menu setup.
        super.onCreateOptionsMenu(menu, inflater);
    }

    // OptionsMenu events
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A filtered repeat click returns false without acting.
        if (mMultiClicksFilter.isClickEnable()) {
            switch (item.getItemId()) {
                case R.id.menu_settings:
                    // Opens settings at the user-body confidentiality preference, sliding in from
                    // the bottom.
                    UIUtils.startActivityBottomToTop(this, SettingsActivity.newInstance(SettingsActivity.createBundle(SettingsActivity.Preference.USER_BODY_CONFIDENTIALITY)));
                    return true;
            }
        }

        // Returning false lets other menu handlers process the item.
        return false;
    }

    /**
     * Hides the settings item whenever it exists, and does nothing while it is still null.
     */
    private void refreshItemsMenu() {
        if (mItemMenuSettings != null) {
            mItemMenuSettings.setVisible(false);
        }
    }

    @Override
    protected String getNoResultTitle() {
        // Title shown when the list comes back empty.
        return getString(R.string.no_result_title);
    }

    @Override
    protected String getNoResultSubTitle() {
        // Subtitle shown when the list comes back empty.
        return getString(R.string.no_shared_data);
    }

    @Override
    protected View.OnClickListener getNoDataAvailableActionListener() {
        // The action offered on the no-data view simply reloads the list.
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadDataList();
            }
        };
    }

    @Override
    protected String getNoDataAvailableActionTitle() {
        // Label for that reload action.
        return getString(R.string.refresh);
    }

    /**
     * Delivered on the main thread because the handler touches the adapter and the views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(@NonNull final UserJob.SetUserBodyEvent event) {
        LOGD(TAG, "SetUserBodyEvent received:");
        if (event.mIsSuccessful) {
            // Shares the saved HEIGHT and WEIGHT elements with other listeners through a
            // RefreshBodyEvent.
            EventBus.getDefault().post(new RefreshBodyEvent(event.mElements.getBodyElement(BodyData.HEIGHT), event.mElements.getBodyElement(BodyData.WEIGHT)));
            // Copies the BMI from the saved result into the stored response and redraws the list.
            consolidateData(event.mElements);
        } else {
            // The rows already show the values set in onEdit, so a failed save starts a reload to
            // bring back the server's values.
            loadDataBySwipe();
            // Shows the job's own error message when it has one, and a generic update-failed
            // string otherwise.
            showErrorMessage(!TextUtils.isEmpty(event.mErrorMessage) ? event.mErrorMessage : getString(R.string.user_profile_body_update_failed));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final RefreshUnitsEvent event) {
        LOGD(TAG, "RefreshUnitsEvent received:");
        // Units changed elsewhere, so the data is loaded again to refresh the displayed values.
        loadDataList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(@NonNull final UserJob.SetSettingEvent event) {
        LOGD(TAG, "Successful to SetSettingEventJob()");
        // Redraws only when the settings update succeeded. The log line above runs either way.
        if (event.mIsSuccessful) {
            notifyAdapter();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConnectorsDataUpdatedEvent event) {
        LOGD(TAG, "ConnectorsDataUpdatedEvent received:");
        // Connector updates only bring in data for the logged-in user, so the list reloads only
        // when it shows that user.
        if (mUserId == User.getLoggedUser().id) {
            loadDataList();
        }
    }
}
