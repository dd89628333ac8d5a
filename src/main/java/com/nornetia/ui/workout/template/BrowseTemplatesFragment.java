/*
 * Lists the workout templates for one training part's type, paged and searchable through the base
 * list fragment, which calls sendRequest and takes results through treatResponse. Tapping a row
 * opens the template screen with the training, part and type. An AddWorkoutTemplateEvent for the
 * same part closes this list. The arguments are read in onViewCreated before the base setup, then
 * the adapter is attached and the first load started.
 */
package com.nornetia.ui.workout.template;

import static com.nornetia.util.LogUtils.LOGD;
import static com.nornetia.util.LogUtils.LOGE;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.nornetia.R;
import com.nornetia.model.training.TrainingPartType;
import com.nornetia.model.workout.WorkoutTemplate;
import com.nornetia.model.workout.WorkoutTemplatesList;
import com.nornetia.network.Pagination;
import com.nornetia.network.RestApiBrowse;
import com.nornetia.network.UrlParameter;
import com.nornetia.network.error.GenericException;
import com.nornetia.ui.event.AddWorkoutTemplateEvent;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.util.MultiClicksFilter;
import com.nornetia.ui.widget.list.BaseListFragment;
import com.nornetia.ui.widget.list.PagingRecyclerView;
import com.nornetia.util.LogUtils;
import com.nornetia.util.UIUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

/**
 * Searchable list of the workout templates of a part's type. A template opens its preview, from
 * which it can be put into the part; this list then closes too.
 */
public class BrowseTemplatesFragment extends BaseListFragment<WorkoutTemplate> {

    private static final String TAG = LogUtils.makeLogTag(BrowseTemplatesFragment.class);
    public static final String NAME = "BrowseTemplatesFragment";

    private static final String BUNDLE_KEY_TRAINING_ID = "training_id";
    private static final String BUNDLE_KEY_TRAINING_PART_ID = "training_part_id";
    private static final String BUNDLE_KEY_TRAINING_PART_TYPE = "training_part_type";

    /**
     * Shared by all rows, so taps pass only while the filter reports clicks as enabled.
     */
    private final MultiClicksFilter mClickFilter = new MultiClicksFilter();
    private TemplatesAdapter mTemplatesAdapter;
    private String mTrainingId;
    private String mTrainingPartId;
    private TrainingPartType mTrainingPartType;

    /**
     * The part type is stored as its integer value and rebuilt with fromInteger; trainingPartType
     * must be non-null.
     */
    public static Bundle createBundle(String trainingId, String trainingPartId, TrainingPartType trainingPartType) {
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_KEY_TRAINING_ID, trainingId);
        bundle.putString(BUNDLE_KEY_TRAINING_PART_ID, trainingPartId);
        bundle.putInt(BUNDLE_KEY_TRAINING_PART_TYPE, trainingPartType.getValue());
        return bundle;
    }

    public static BrowseTemplatesFragment newInstance(Bundle bundle) {
        BrowseTemplatesFragment fragment = new BrowseTemplatesFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Fields come from the arguments before super.onViewCreated runs, so they are already set
        // during the base setup.
        Bundle args = getArguments();
        mTrainingId = args.getString(BUNDLE_KEY_TRAINING_ID);
        mTrainingPartId = args.getString(BUNDLE_KEY_TRAINING_PART_ID);
        mTrainingPartType = TrainingPartType.fromInteger(args.getInt(BUNDLE_KEY_TRAINING_PART_TYPE));
        super.onViewCreated(view, savedInstanceState);

        // The list is set up, given its adapter and only then loaded, so the first results have an
        // adapter to refresh.
        setupList();
        mTemplatesAdapter = new TemplatesAdapter();
        ((PagingRecyclerView) mListView).setAdapter(mTemplatesAdapter);
        loadDataList();
    }

    @Override
    protected int getContentLayoutResource() {
        return R.layout.fragment_data_recyclerview;
    }

    /**
     * Redraws every row, as the adapter reads mDataList directly.
     */
    @Override
    protected void notifyAdapter() {
        mTemplatesAdapter.notifyDataSetChanged();
    }

    @Override
    protected boolean isSwipeEnable() {
        return true;
    }

    /**
     * Starts the template request for this part type and keeps the pending request in the base
     * field; the URL, search text and parameters come from the base class.
     */
    @Override
    protected void sendRequest(String url, String searchQuery, List<UrlParameter> parameters) {
        mNetworkPendingGetRequest = getWebServicesModule().provideRestApiBrowse().getWorkoutTemplatesList(
                new RestApiBrowse.OnGetWorkoutTemplatesListListener() {
                    @Override
                    public void onResult(Pagination pagination, WorkoutTemplatesList workoutTemplatesList) {
                        // Results arriving once the fragment is no longer added are ignored.
                        if (isAdded()) {
                            LOGD(TAG, "Successful to getWorkoutTemplatesList() " + mTrainingPartType);
                            treatResponse(pagination, workoutTemplatesList);
                        }
                    }

                    @Override
                    public void onFailure(GenericException exception) {
                        // Failures are logged and shown only while the fragment is added.
                        if (isAdded()) {
                            LOGE(TAG, "Failed to getWorkoutTemplatesList() " + exception.toString(), exception);
                            showLoadingDataFailed(exception);
                        }
                    }
                }, url, false, false, mTrainingPartType, parameters, searchQuery);
    }

    @Override
    protected String getNoResultTitle() {
        // Shown when the list comes back empty; there is no subtitle.
        return getString(R.string.no_result_currently);
    }

    @Override
    protected String getNoResultSubTitle() {
        return null;
    }

    /**
     * The template screen receives the training id, part id and type, the template itself, and the
     * template's name as title.
     */
    private void showTemplate(WorkoutTemplate template) {
        if (mClickFilter.isClickEnable()) {
            UIUtils.startActivityFade(getActivity(), GenericActivity.newInstance(GenericActivity.GenericType.WORKOUT_TEMPLATE,
                    WorkoutTemplateFragment.createBundle(mTrainingId, mTrainingPartId, mTrainingPartType, template, 0),
                    template.getName(), null));
        }
    }

    /**
     * Once a template is put into the part, browsing is over.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AddWorkoutTemplateEvent event) {
        // Only an event for this part closes the list; a null part id never matches.
        if (mTrainingPartId != null && mTrainingPartId.equals(event.mTrainingPartId)) {
            exit();
        }
    }

    /**
     * Binds rows straight from the base list's mDataList.
     */
    private class TemplatesAdapter extends RecyclerView.Adapter<TemplatesAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_workout_template_view, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            final WorkoutTemplate template = mDataList.get(position);
            holder.mNameTextView.setText(template.getName());
            // Without an author the line is cleared and hidden, so a recycled row never shows a
            // previous author.
            holder.mAuthorTextView.setText(template.author != null ? template.author.getAuthorFullName() : null);
            holder.mAuthorTextView.setVisibility(template.author != null ? View.VISIBLE : View.GONE);
            // The click listener is rebound on each bind, so a recycled row opens its current
            // template.
            holder.itemView.setOnClickListener(v -> showTemplate(template));
        }

        @Override
        public int getItemCount() {
            return mDataList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            final AppCompatTextView mNameTextView;
            final AppCompatTextView mAuthorTextView;

            ViewHolder(View itemView) {
                super(itemView);
                mNameTextView = itemView.findViewById(R.id.template_name);
                mAuthorTextView = itemView.findViewById(R.id.template_author);
            }
        }
    }
}
