/*
 * Shows a dialog that collects either a weight typed into a numeric field or the id of an elastic
 * band picked from a list, and reports the choice to a listener together with the checkbox state.
 * The nested Builder fills private fields before the fragment's view exists, and onCreateView
 * reads those fields to choose between the weight layout, the band layout and an error panel, so
 * configuration has to happen before the view is created. In weight mode with suggestions,
 * TrainingPartSetJob jobs are queued in the background when the view is created and on each text
 * edit. Their results come back as EventBus events on the main thread, which refill and scroll the
 * suggestion list; the fragment is on the bus only between onAttach and onDetach.
 */
package com.nornetia.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.jobs.training.TrainingPartSetJob;
import com.nornetia.model.WeightUnits;
import com.nornetia.model.exercise.ElasticBand;
import com.nornetia.model.training.SuggestionValue;
import com.nornetia.model.training.TrainingPart;
import com.nornetia.model.training.TrainingPartsList;
import com.nornetia.ui.adapter.ItemElasticBandAdapter;
import com.nornetia.ui.adapter.ItemSuggestionAdapter;
import com.nornetia.ui.dialog.BaseNumberPickerDialogFragment.AdditionalButton;
import com.nornetia.ui.widget.FloatEditText;
import com.nornetia.ui.widget.RecyclerItemClickListener;
import com.nornetia.ui.widget.list.SmoothScrollLinearLayoutManager;
import com.nornetia.util.CompatUtils;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.LogUtils;
import com.nornetia.util.StringUtils;
import com.nornetia.util.UIUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Runs in one of two modes chosen by mIsBandSelection: a weight field with optional quick-adjust
 * buttons and a suggestion list, or a band list. mIsLoadingError overrides both and shows an error
 * panel.
 */
public class WeightEditTextDialogFragment extends BaseDialogFragment {

    private static final String TAG = LogUtils.makeLogTag(WeightEditTextDialogFragment.class);

    /**
     * Its checked state is passed to both onPositiveClick and onClearClick. The layout holding it
     * is shown only when the checkbox text is non-empty.
     */
    protected AppCompatCheckBox mCheckBoxButton;
    protected View mCheckBoxButtonLayout;

    /**
     * Callbacks fire before the dialog dismisses itself. When loading failed, mListener is nulled,
     * so none of them fire.
     */
    public interface OnActionDialogSelectedListener extends BaseDialogFragment.OnBaseActionDialogSelectedListener {

        /**
         * value is the band id in band mode, otherwise the raw text of the weight field.
         */
        void onPositiveClick(String value, boolean isChecked);

        void onNegativeClick();

        /**
         * Sent only in band mode; in weight mode the clear button just empties the field without
         * notifying.
         */
        void onClearClick(boolean isChecked);

    }

    public static class Builder extends BaseDialogFragment.Builder {

        /**
         * An activity that implements OnActionDialogSelectedListener is wired up automatically
         * here. setOnActionDialogSelectedListener can still replace it afterwards.
         */
        public Builder(FragmentActivity activity) {
            super(activity);

            if (activity instanceof OnActionDialogSelectedListener) {
                getDialog().setOnActionDialogSelectedListener((OnActionDialogSelectedListener) activity);
            }
        }

        /**
         * Narrows the base builder's mDialog, which createDialogInstance creates as this fragment
         * type.
         */
        @Override
        protected WeightEditTextDialogFragment getDialog() {
            return (WeightEditTextDialogFragment) mDialog;
        }

        @Override
        protected WeightEditTextDialogFragment createDialogInstance() {
            return new WeightEditTextDialogFragment();
        }

        @Override
        public WeightEditTextDialogFragment create() {
            return (WeightEditTextDialogFragment) super.create();
        }

        /**
         * The same text becomes both the dialog title and the stored hint.
         */
        public Builder setTitle(String title) {
            getDialog().setTitle(title);
            getDialog().setHint(title);
            return this;
        }

        /**
         * Band-mode entry point: passes a null weight value and null additional buttons, so the
         * weight-only widgets get no data.
         */
        public Builder setup(final ArrayList<ElasticBand> elasticBands,
                             final String bandSelected,
                             final String nbReps,
                             final String headerInfoMessage,
                             final boolean withSuggestions,
                             final String trainingId,
                             final TrainingPartsList trainingParts,
                             final TrainingPart trainingPart,
                             final int trainingSetPosition,
                             final long exerciseId,
                             final boolean withClearButton,
                             final String checkButtonTextString) {
            return setup(true, null, elasticBands, bandSelected, nbReps, null, headerInfoMessage, withSuggestions, trainingId, trainingParts, trainingPart, trainingSetPosition, exerciseId, withClearButton, checkButtonTextString);
        }

        /**
         * Weight-mode entry point: passes null bands and a null selected band id, so the band list
         * stays unfilled.
         */
        public Builder setup(final String value,
                             final String nbReps,
                             final ArrayList<AdditionalButton> additionalButtons,
                             final String headerInfoMessage,
                             final boolean withSuggestions,
                             final String trainingId,
                             final TrainingPartsList trainingParts,
                             final TrainingPart trainingPart,
                             final int trainingSetPosition,
                             final long exerciseId,
                             final boolean withClearButton,
                             final String checkButtonTextString) {
            return setup(false, value, null, null, nbReps, additionalButtons, headerInfoMessage, withSuggestions, trainingId, trainingParts, trainingPart, trainingSetPosition, exerciseId, withClearButton, checkButtonTextString);
        }

        /**
         * Copies every argument into the dialog's fields. If any setter throws, the remaining
         * setters are skipped and the loading-error flag makes onCreateView show the error panel
         * instead of the inputs.
         */
        private Builder setup(final boolean isBandSelection,
                              final String value,
                              final ArrayList<ElasticBand> elasticBands,
                              final String bandSelected,
                              final String nbReps,
                              final ArrayList<AdditionalButton> additionalButtons,
                              final String headerInfoMessage,
                              final boolean withSuggestions,
                              final String trainingId,
                              final TrainingPartsList trainingParts,
                              final TrainingPart trainingPart,
                              final int trainingSetPosition,
                              final long exerciseId,
                              final boolean withClearButton,
                              final String checkButtonTextString) {

            // Read once here, so the scale label reflects the unit that is current when the dialog
            // is built, not when it is shown.
            final WeightUnits weightUnits = WeightUnits.getCurrentWeightUnit();

            getDialog().setBandSelection(isBandSelection);
            getDialog().setWithClearButton(withClearButton);
            getDialog().setCheckboxButtonText(checkButtonTextString);

            try {
                // The initial value and the unit abbreviation are stored only for the three listed
                // units. Any other unit leaves both null, so the field starts from a null value
                // and the scale label is blank.
                switch (weightUnits) {
                    case KILOGRAMS:
                    case POUNDS:
                    case STONE_POUNDS:
                        getDialog().setValue(value);
                        getDialog().setScale(weightUnits.toAbbrString());
                        break;
                    default:
                        break;

                }

                getDialog().setAdditionalButtons(additionalButtons);
                getDialog().setHeaderInfoMessage(headerInfoMessage);
                getDialog().setWithSuggestions(withSuggestions);
                getDialog().setTrainingId(trainingId);
                getDialog().setTrainingParts(trainingParts);
                getDialog().setTrainingSetPosition(trainingSetPosition);
                getDialog().setTrainingPart(trainingPart);
                getDialog().setExerciseId(exerciseId);
                getDialog().setNbReps(nbReps);
                getDialog().setBands(elasticBands);
                getDialog().setBandId(bandSelected);
            } catch (Exception ex) {
                // Only this flag is set; fields already assigned before the exception keep their
                // values.
                getDialog().setLoadingError(true);
                LogUtils.LOGE(TAG, "Weight dialog creation failed; [weightUnits=" + weightUnits.getDefaultStringValue()
                        + " [value=" + value + "]");
            }

            return this;
        }


        /**
         * Replaces any listener picked up from the activity in the constructor.
         */
        public Builder setOnActionDialogSelectedListener(OnActionDialogSelectedListener listener) {
            getDialog().setOnActionDialogSelectedListener(listener);
            return this;
        }

    }

    // Layout attributes
    View mRootDialogView;
    /**
     * View references, bound in onCreateView and used by the listeners and event handlers below.
     */
    AppCompatTextView mTitleTextView;
    FloatEditText mValueEditText;
    AppCompatTextView mScaleTextView;
    AppCompatTextView mNegativeButton;
    AppCompatTextView mPositiveButton;
    AppCompatTextView mClearButton;
    View mPanelErrorLayout;
    View mWeightLayout;
    View mBandsLayout;
    RecyclerView mBandsListView;
    AppCompatTextView mHeaderInfoMessageTextView;
    LinearLayoutCompat mAdditionalButtonsLayout;
    View mSuggestionDetailsView;
    RecyclerView mSuggestionsListView;
    View mSuggestionListLayout;
    View mFooterView;
    AppCompatTextView mSuggestionMessageTextView;
    View mSuggestionSpinnerView;
    View mSuggestionListHeader;
    View mDivider1View;
    View mDivider2View;

    //switch weight view and band view
    private boolean mIsBandSelection = false;

    // Arguments handled later
    private String mTitleText;
    /**
     * Initial weight text, formatted through setWeightValue when the view is built; in band mode
     * it is never shown.
     */
    private String mValueText;
    private String mScaleText;
    /**
     * When true, onCreateView skips all normal wiring and shows only the error panel with an OK
     * button.
     */
    private boolean mIsLoadingError = false;
    /**
     * Each entry becomes one equal-width button that rewrites the field with its computed value.
     */
    private ArrayList<AdditionalButton> mAdditionalButtons;
    private String mHeaderInfoMessage;
    private boolean mWithSuggestions = false;

    private String mTrainingId;
    private TrainingPartsList mTrainingParts;
    private TrainingPart mTrainingPart;
    private int mTrainingSetPosition;
    private long mExerciseId;
    private String mNbReps;

    //attributes for bands selection
    private ArrayList<ElasticBand> mBandsDataList;
    private String mBandId;
    private ItemElasticBandAdapter mItemElasticBandAdapter;
    /**
     * Index in mBandsDataList of the preselected band; -1 means no match, in which case no initial
     * scroll is done.
     */
    private int mBandInitialSelectedPosition = -1;

    //attributes for training suggestions
    private ArrayList<SuggestionValue> mSuggestionsDataList;
    private String mHintText;
    private ItemSuggestionAdapter mItemSuggestionAdapter;

    /**
     * Raised only while onSelectWeightValue writes a chosen suggestion into the field. This keeps
     * the TextWatcher from queuing a selectSuggestionWeight job for text that came from the list
     * itself.
     */
    private boolean mUnusedSelectSuggestionWeight = false;

    // Listeners
    private final View.OnClickListener mOnClickCancelButton = view -> {
        // Also serves as the OK button in error mode, where mListener has been nulled, so it then
        // only dismisses.
        if (getListener() != null) {
            getListener().onNegativeClick();
        }
        dismiss();
    };

    private final View.OnClickListener mOnClickClearButton = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            // Emptying the field fires the TextWatcher, which in weight mode with suggestions
            // queues a selection job for the empty text.
            mValueEditText.setText("");

            if (mIsBandSelection) {
                if (getListener() != null) {
                    getListener().onClearClick(mCheckBoxButton.isChecked());
                }
                WeightEditTextDialogFragment.this.dismiss();
            }
        }
    };

    /**
     * In band mode the result is whatever band was last tapped, or the preselected id if none was
     * tapped; it can be null.
     */
    private String getResult() {
        return mIsBandSelection ? mBandId : mValueEditText.getText().toString();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, final ViewGroup viewGroup, Bundle savedInstanceState) {
        // Inflated into the container passed in, so the returned view is already attached to it.
        View view = layoutInflater.inflate(R.layout.dialog_weight, viewGroup);

        final LayoutInflater inflater = layoutInflater;

        mRootDialogView = view.findViewById(R.id.root);
        mTitleTextView = (AppCompatTextView) view.findViewById(R.id.title);
        mValueEditText = (FloatEditText) view.findViewById(R.id.value);
        mScaleTextView = (AppCompatTextView) view.findViewById(R.id.scale);
        mNegativeButton = (AppCompatTextView) view.findViewById(R.id.negative_button);
        mPositiveButton = (AppCompatTextView) view.findViewById(R.id.positive_button);
        mClearButton = (AppCompatTextView) view.findViewById(R.id.clear_button);
        mPanelErrorLayout = view.findViewById(R.id.panel_error_layout);
        mWeightLayout = view.findViewById(R.id.weight_layout);
        mBandsLayout = view.findViewById(R.id.bands_layout);
        mBandsListView = (RecyclerView) view.findViewById(R.id.bands_list);
        mHeaderInfoMessageTextView = (AppCompatTextView) view.findViewById(R.id.header_info_message);
        mAdditionalButtonsLayout = (LinearLayoutCompat) view.findViewById(R.id.additional_buttons);
        mSuggestionDetailsView = view.findViewById(R.id.suggestion_details);
        mSuggestionsListView = (RecyclerView) view.findViewById(R.id.suggestion_list);
        mSuggestionListLayout = view.findViewById(R.id.suggestion_list_layout);
        mFooterView = view.findViewById(R.id.footer);
        mSuggestionMessageTextView = (AppCompatTextView) view.findViewById(R.id.suggestion_message);
        mSuggestionSpinnerView = view.findViewById(R.id.suggestion_spinner);
        mCheckBoxButtonLayout = (View) view.findViewById(R.id.check_button_layout);
        mCheckBoxButton = (AppCompatCheckBox) view.findViewById(R.id.check_button);
        mSuggestionListHeader = (View) view.findViewById(R.id.suggestion_list_header);
        mDivider1View = (View) view.findViewById(R.id.divider_1);
        mDivider2View = (View) view.findViewById(R.id.divider_2);

        mTitleTextView.setText(mTitleText);

        // Normal path. Visibility is decided from the mode flags, and the suggestion machinery
        // (layout sizing, TextWatcher, first suggestion job) is set up only when mWithSuggestions
        // is true or band mode is on.
        if (!mIsLoadingError) {

            mNegativeButton.setOnClickListener(mOnClickCancelButton);

            // The result is read at click time, so edits made after the dialog opened are
            // included.
            mPositiveButton.setOnClickListener(view1 -> {
                if (getListener() != null) {
                    getListener().onPositiveClick(getResult(), mCheckBoxButton.isChecked());
                }
                WeightEditTextDialogFragment.this.dismiss();
            });

            mWeightLayout.setVisibility(mIsBandSelection ? View.GONE : View.VISIBLE);
            mBandsLayout.setVisibility(mIsBandSelection ? View.VISIBLE : View.GONE);
            mSuggestionDetailsView.setVisibility(mIsBandSelection ? View.GONE : View.VISIBLE);
            mClearButton.setVisibility(mWithClearButton ? View.VISIBLE : View.GONE);
            mClearButton.setOnClickListener(mOnClickClearButton);
            mCheckBoxButtonLayout.setVisibility(!TextUtils.isEmpty(mCheckboxButtonText) ? View.VISIBLE : View.GONE);

            //For weight only
            if (!mIsBandSelection) {
                // init digits
                mValueEditText.setNbDigitsBeforeZero(3);

                // Additional buttons
                if (mAdditionalButtons != null && mAdditionalButtons.size() > 0) {
                    for (int i = 0; i < mAdditionalButtons.size(); i++) {
                        final AdditionalButton additionalButton = mAdditionalButtons.get(i);

                        // Inflated without a parent; the layout params set below decide its size
                        // inside mAdditionalButtonsLayout.
                        FrameLayout layout = (FrameLayout) inflater.inflate(R.layout.dialog_button_additional_view, null);

                        AppCompatTextView textView = (AppCompatTextView) layout.findViewById(R.id.text);
                        textView.setText(additionalButton.mText);

                        layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view1) {
                                // The button's compute receives the field's current text parsed as
                                // a float, and its result is reformatted before it replaces the
                                // field content.
                                final String value = additionalButton.compute(HelpUtils.toFloat(mValueEditText.getText().toString()));
                                setWeightValue(WeightUnits.toString(value, false, true));
                            }
                        });

                        mAdditionalButtonsLayout.addView(layout);

                        // Width 0 with weight 1 gives every button an equal share of the row. The
                        // keyline_0 left margin is added only from the second button on, so the
                        // first sits flush.
                        LinearLayoutCompat.LayoutParams params = new LinearLayoutCompat.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
                        if (i > 0) {
                            float marginWidth = getResources().getDimensionPixelSize(R.dimen.keyline_0);
                            params.setMargins((int) marginWidth, 0, 0, 0);
                        }

                        layout.setLayoutParams(params);
                    }

                    mAdditionalButtonsLayout.setVisibility(View.VISIBLE);
                }

            }

            // Header info message
            if (!TextUtils.isEmpty(mHeaderInfoMessage)) {
                mHeaderInfoMessageTextView.setVisibility(View.VISIBLE);
                mHeaderInfoMessageTextView.setText(CompatUtils.fromHtml(mHeaderInfoMessage));
            }

            //For weight only
            if (!mIsBandSelection) {
                // Value
                setWeightValue(mValueText);

                mScaleTextView.setText(mScaleText);
            }
            if (!mIsBandSelection) {
                mSuggestionDetailsView.setVisibility(mWithSuggestions ? View.VISIBLE : View.GONE);
                if (!mWithSuggestions) {
                    // Without the suggestion area the footer gets a 24dp top padding to keep space
                    // above the buttons.
                    mFooterView.setPadding(mFooterView.getPaddingLeft(), UIUtils.getDpAsPixels(24), mFooterView.getPaddingRight(), mFooterView.getPaddingBottom());
                }
            }

            // Focus & keyboard
            if (!mIsBandSelection) {
                // Delayed 150 ms so the keyboard is requested after the dialog window is up.
                // isAdded guards against the fragment having been removed in the meantime.
                mValueEditText.postDelayed(() -> {
                    if (isAdded()) {
                        UIUtils.showKeyboard(mValueEditText, getActivity());
                    }
                }, 150);
                mValueEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);

                // Either an Enter key event or the Done action acts as a positive-button tap.
                // Returning false lets the default editor handling still run.
                mValueEditText.setOnEditorActionListener((view1, actionId, keyEvent) -> {
                    if (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER
                            || actionId == EditorInfo.IME_ACTION_DONE) {
                        mPositiveButton.callOnClick();
                    }

                    return false;
                });
            }

            //setting element bands window
            if (mIsBandSelection) {
                mBandsListView.setHasFixedSize(true); // Improve performance
                mBandsListView.setLayoutManager(new SmoothScrollLinearLayoutManager(getActivity()));

                // Each adapter gets a fresh integer as its list context id.
                final int listContextId = HelpUtils.generateUniqueInteger();
                mItemElasticBandAdapter = new ItemElasticBandAdapter(listContextId, true, getContext(), mBandId, mBandsDataList);

                // Handle clicks on the element band list
                mBandsListView.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), mBandsListView, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Guards against positions outside the adapter data, such as a touch that
                        // hits no row.
                        if (mItemElasticBandAdapter.getData().size() > position && position >= 0) {
                            final ElasticBand band = mItemElasticBandAdapter.getData().get(position);
                            // Only the local selection changes; nothing is reported until the
                            // positive button is pressed.
                            mBandId = Long.toString(band.id);
                            mItemElasticBandAdapter.setSelectedBandId(mBandId);
                            mItemElasticBandAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {
                    }
                }));

                // Use adapter
                mBandsListView.setAdapter(mItemElasticBandAdapter);

                // look for the list position to scroll
                if (mBandsDataList != null) {
                    // Compares the string form of each band id with mBandId and keeps the first
                    // match. A null list or no match leaves the index at -1.
                    for (int i = 0; i < mBandsDataList.size(); i++) {
                        final ElasticBand band = mBandsDataList.get(i);
                        if (StringUtils.equals(Long.toString(band.id), mBandId)) {
                            mBandInitialSelectedPosition = i;
                            break;
                        }
                    }
                }

            }

            //setting training suggestions window
            if (!mIsBandSelection) {
                // Screens at most 900 px tall get no right padding on the header and a wider
                // keyline_4 divider. Taller screens get keyline_1 padding and a keyline_2 divider.
                mSuggestionListHeader.setPadding(0, 0, (int) (UIUtils.getScreenHeight() <= 900 ? 0 : getResources().getDimension(R.dimen.keyline_1)), 0);

                LinearLayoutCompat.LayoutParams lp = new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.width = (int) (UIUtils.getScreenHeight() <= 900 ? getResources().getDimension(R.dimen.keyline_4) : getResources().getDimension(R.dimen.keyline_2));
                mDivider1View.setLayoutParams(lp);

                // This same list instance is handed to the adapter and to the TrainingPartSetJob
                // calls, and the suggestion event refills it in place rather than replacing it.
                mSuggestionsDataList = new ArrayList<>();
                //setting list for root element adapter
                mSuggestionsListView.setHasFixedSize(true); // Improve performance
                mSuggestionsListView.setLayoutManager(new SmoothScrollLinearLayoutManager(getActivity()));

                final int listContextId = HelpUtils.generateUniqueInteger();
                // The two callbacks differ only in which weight onSelectWeightValue tries first:
                // the estimation/record value or the latest performance.
                mItemSuggestionAdapter = new ItemSuggestionAdapter(listContextId, getContext(), mSuggestionsDataList, new ItemSuggestionAdapter.ItemSuggestionListener() {
                    @Override
                    public void selectRecordOrEstimation(int position) {
                        if (mItemSuggestionAdapter.getData().size() > position && position >= 0) {
                            onSelectWeightValue(position, true);
                        }
                    }

                    @Override
                    public void selectLatestPerf(int position) {
                        if (mItemSuggestionAdapter.getData().size() > position && position >= 0) {
                            onSelectWeightValue(position, false);
                        }
                    }
                });
                mSuggestionsListView.setAdapter(mItemSuggestionAdapter);
            }

            if (mWithSuggestions || mIsBandSelection) {
                //Measuring view height and adapting to list height
                mRootDialogView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    // Sizes the list once from the measured dialog, then removes itself. Until the
                    // root view has a non-zero height it returns early and stays registered, so a
                    // later layout pass retries.
                    @Override
                    public void onGlobalLayout() {
                        if (mRootDialogView != null) {
                            // remove listener once the layout has been measured
                            ViewTreeObserver obs = mRootDialogView.getViewTreeObserver();
                            if (obs != null) {
                                if (mRootDialogView.getHeight() <= 0) {
                                    return;
                                }

                                if (obs.isAlive()) {
                                    // Available height is 71% of the screen minus 42dp. For a 2000
                                    // px screen where 42dp is 126 px: round(1420) - 126 = 1294.
                                    // With a 600 px root, the weight list gets 694 px.
                                    float listHeight = Math.round(UIUtils.getScreenHeight() * 0.71f) - UIUtils.getDpAsPixels(42); //dialog height
                                    if (!mIsBandSelection) {
                                        listHeight = (listHeight - mRootDialogView.getHeight()); //no suggestion details height
                                    } else {
                                        listHeight = (listHeight - mRootDialogView.getHeight()) * 0.55f; //recyclerView size
                                    }

                                    if (mIsBandSelection) {
                                        //recycler view height
                                        int bandsListHeight = Math.round(((Math.round(UIUtils.getScreenHeight() * 0.71f) - UIUtils.getDpAsPixels(42)) - mRootDialogView.getHeight()) * 0.75f);
                                        ViewGroup.LayoutParams lp = mBandsListView.getLayoutParams();
                                        lp.height = bandsListHeight;
                                        mBandsListView.setLayoutParams(lp);

                                        // The scroll to the preselected band is queued only after
                                        // the list has its final height.
                                        setBandsListInitialPosition();
                                    }


                                    if (!mIsBandSelection) {
                                        ViewGroup.LayoutParams lp = mSuggestionsListView.getLayoutParams();
                                        lp.height = Math.round(listHeight);
                                        mSuggestionsListView.setLayoutParams(lp);
                                    }
                                }

                                // Reached after one sizing pass, so later layouts (keyboard, list
                                // refresh) do not resize the lists again.
                                obs.removeOnGlobalLayoutListener(this);
                            }
                        }
                    }
                });

                // Value
                if (!mIsBandSelection) {
                    mValueEditText.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                            // Every user edit queues a background selection job with the new text.
                            // Its outcome arrives as SelectSuggestionWeightExerciseEventJob.
                            if (mUnusedSelectSuggestionWeight == false) {
                                MyApplication.getInstance().getJobManager().addJobInBackground(TrainingPartSetJob.selectSuggestionWeight(mTrainingId, mTrainingParts, mTrainingPart, mSuggestionsDataList, editable.toString()));
                            }
                        }
                    });
                }

                // Request a weight suggestion
                if (!mIsBandSelection) {
                    // Queued once per view creation. Its answer arrives as
                    // SuggestNbRepsWeightExerciseEventJob and fills the suggestion list.
                    MyApplication.getInstance().getJobManager().addJobInBackground(TrainingPartSetJob.suggestWeight(mTrainingId, mTrainingParts, mTrainingPart, mTrainingSetPosition, mExerciseId, mNbReps));
                }
            }
        } else {
            // Show the error panel if loading failed
            mListener = null;

            // Only the error panel and an OK button remain. OK reuses the cancel listener, which
            // just dismisses because the listener was cleared above.
            mWeightLayout.setVisibility(View.GONE);
            mPanelErrorLayout.setVisibility(View.VISIBLE);
            mNegativeButton.setVisibility(View.INVISIBLE);
            mPositiveButton.setText(getString(R.string.ok));
            mPositiveButton.setOnClickListener(mOnClickCancelButton);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registering here and unregistering in onDetach keeps the @Subscribe handlers limited to
        // while the fragment is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    /**
     * Posted so the scroll runs after the pending layout that applied the new list height; offset
     * 0 puts the band at the top.
     */
    private void setBandsListInitialPosition() {
        if (mBandInitialSelectedPosition != -1) {
            mBandsListView.post(new Runnable() {
                @Override
                public void run() {
                    SmoothScrollLinearLayoutManager layoutManager = (SmoothScrollLinearLayoutManager) mBandsListView.getLayoutManager();
                    layoutManager.scrollToPositionWithOffset(mBandInitialSelectedPosition, 0);
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final TrainingPartSetJob.SuggestNbRepsWeightExerciseEventJob eventJob) {
        LogUtils.LOGD(TAG, "SuggestNbRepsWeightExerciseEventJob received");

        // An empty message means data arrived: the message and spinner are hidden, and the list is
        // shown only when there is at least one value. A non-empty message replaces the list with
        // that text.
        if (TextUtils.isEmpty(eventJob.mSuggestionMessage)) {
            mSuggestionMessageTextView.setVisibility(View.GONE);
            mSuggestionSpinnerView.setVisibility(View.GONE);
            mSuggestionListLayout.setVisibility(eventJob.mValues.size() > 0 ? View.VISIBLE : View.GONE);

            //only if data is available to diplay
            if (eventJob.mValues.size() > 0) {
                if (mIsBandSelection) {
                    mSuggestionDetailsView.setPadding(mSuggestionDetailsView.getPaddingLeft(), UIUtils.getDpAsPixels(24), mSuggestionDetailsView.getPaddingRight(), mSuggestionDetailsView.getPaddingBottom());
                }
                // Cleared and refilled in place because the adapter holds this same list instance.
                mSuggestionsDataList.clear();
                mSuggestionsDataList.addAll(eventJob.mValues);
                mSuggestionListLayout.setVisibility(View.VISIBLE);

                mItemSuggestionAdapter.notifyDataSetChanged();
                // Waits 250 ms after the refresh, then jumps without animation so the row at the
                // event's position is at the top. isAdded skips the jump if the fragment has gone.
                mSuggestionListLayout.postDelayed(() -> {
                    if (isAdded()) {
                        SmoothScrollLinearLayoutManager layoutManager = (SmoothScrollLinearLayoutManager) mSuggestionsListView.getLayoutManager();
                        layoutManager.scrollToPositionWithOffset(eventJob.mPosition, 0);
                    }
                }, 250); // no smooth scrolling
            } else {
                // With no values to show, the footer top padding is set to 16dp instead of leaving
                // the list space.
                mFooterView.setPadding(mFooterView.getPaddingLeft(), UIUtils.getDpAsPixels(16), mFooterView.getPaddingRight(), mFooterView.getPaddingBottom());
            }
        } else {
            mSuggestionMessageTextView.setText(eventJob.mSuggestionMessage);
            mSuggestionMessageTextView.setVisibility(View.VISIBLE);
            mSuggestionSpinnerView.setVisibility(View.GONE);
            mSuggestionListLayout.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final TrainingPartSetJob.SelectSuggestionWeightExerciseEventJob eventJob) {
        LogUtils.LOGD(TAG, "SelectSuggestionWeightExerciseEventJob received");

        // Scroll if needed
        if (eventJob.mIsSuccessful) {
            // Only a successful selection redraws the list and jumps, after 250 ms, to the event's
            // position; a failed one leaves the list as it is.
            mItemSuggestionAdapter.notifyDataSetChanged();

            mSuggestionListLayout.postDelayed(() -> {
                if (isAdded()) {
                    SmoothScrollLinearLayoutManager layoutManager = (SmoothScrollLinearLayoutManager) mSuggestionsListView.getLayoutManager();
                    layoutManager.scrollToPositionWithOffset(eventJob.mPosition, 0);
                }
            }, 250); // no smooth scrolling
        }
    }

    /**
     * Chooses a weight from the clicked suggestion, writes it into the field without triggering a
     * selection job, and marks that row alone as selected.
     */
    private void onSelectWeightValue(int position, boolean estimationFirst) {
        mUnusedSelectSuggestionWeight = true;

        final SuggestionValue value = mItemSuggestionAdapter.getData().get(position);

        //setting content for the management of the suggestion of training

        String strWeight = estimationFirst ? value.getWeight() : (value.latestPerf != null ? value.latestPerf.weight : null);
        if (TextUtils.isEmpty(strWeight)) {
            strWeight = estimationFirst ? (value.latestPerf != null ? value.latestPerf.weight : strWeight) : value.getWeight();
        }

        // Set value
        mValueEditText.setText(WeightUnits.toString(strWeight, false, true));
        // Places the cursor after the new text so further typing appends rather than inserting at
        // the start.
        mValueEditText.setSelection(mValueEditText.getText().length());

        // Reset only after setText has returned, since the TextWatcher runs synchronously inside
        // it.
        mUnusedSelectSuggestionWeight = false;

        final int size = mItemSuggestionAdapter.getData().size();
        // Clears every other row's flag, so exactly one row, the clicked one, stays selected.
        for (int i = 0; i < size; i++) {
            mItemSuggestionAdapter.getData().get(i).isSelected = position == i;
        }

        mItemSuggestionAdapter.notifyDataSetChanged();
    }

    /**
     * Formats the value for display and selects all of it, so the next keystroke replaces the
     * whole number. Unlike onSelectWeightValue it does not raise the suppression flag, so once the
     * TextWatcher is attached, an additional-button tap also queues a selection job.
     */
    private void setWeightValue(String value) {
        mValueEditText.setText(WeightUnits.toString(value, false, true));
        mValueEditText.setSelection(mValueEditText.getText().length());
        mValueEditText.selectAll();
    }

    /**
     * The cast relies on the listener being set through this class's Builder, which accepts only
     * OnActionDialogSelectedListener.
     */
    @Override
    protected OnActionDialogSelectedListener getListener() {
        return (OnActionDialogSelectedListener) mListener;
    }

    /**
     * The private setters below only store values for onCreateView. They are called by the Builder
     * before the view exists.
     */
    private void setTitle(String title) {
        this.mTitleText = title;
    }

    private void setHint(String hint) {
        this.mHintText = hint;
    }


    private void setValue(String value) {
        mValueText = value;
    }

    private void setScale(String scale) {
        this.mScaleText = scale;
    }

    private void setLoadingError(boolean loadingError) {
        this.mIsLoadingError = loadingError;
    }

    private void setAdditionalButtons(ArrayList<AdditionalButton> additionalButtons) {
        this.mAdditionalButtons = additionalButtons;
    }

    private void setHeaderInfoMessage(String headerInfoMessage) {
        this.mHeaderInfoMessage = headerInfoMessage;
    }

    private void setWithSuggestions(boolean withSuggestions) {
        this.mWithSuggestions = withSuggestions;
    }

    private void setTrainingId(String trainingId) {
        this.mTrainingId = trainingId;
    }

    private void setTrainingParts(TrainingPartsList trainingParts) {
        this.mTrainingParts = trainingParts;
    }

    private void setTrainingSetPosition(int trainingSetPosition) {
        this.mTrainingSetPosition = trainingSetPosition;
    }

    private void setTrainingPart(TrainingPart trainingPart) {
        this.mTrainingPart = trainingPart;
    }

    private void setExerciseId(long exerciseId) {
        this.mExerciseId = exerciseId;
    }

    private void setNbReps(String nbReps) {
        this.mNbReps = nbReps;
    }

    /**
     * Decides which layout onCreateView shows and which value getResult returns.
     */
    private void setBandSelection(boolean isBandSelection) {
        this.mIsBandSelection = isBandSelection;
    }

    private void setBands(ArrayList<ElasticBand> elasticBands) {
        this.mBandsDataList = elasticBands;
    }

    /**
     * Holds the preselected band id and is later overwritten by each tap in the band list.
     */
    private void setBandId(String bandId) {
        this.mBandId = bandId;
    }
}
