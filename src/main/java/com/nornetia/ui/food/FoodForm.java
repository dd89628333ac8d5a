/*
 * Shows one food's details, which are loaded from the REST API, and lets the user choose a
 * serving, an amount and a meal before adding, updating, replacing or deleting that food in a
 * diary day or a custom meal. onViewCreated unpacks the arguments written by createBundle and
 * derives the mode from the diary date, parent link id, adding flag and food context. It then
 * calls getFood, whose response goes to refreshFood. refreshFood settles the current serving and
 * queues a FoodJob that recomputes nutrients; the resulting RefreshFoodNutrientsEvent, filtered by
 * mUniqueId, fills the nutrient views. Edits are compared with snapshots taken after loading to
 * pick the bottom button's label and action, and save() then either posts EventBus events for
 * custom meals or queues FoodJob requests for the diary.
 */
package com.nornetia.ui.food;

import static com.nornetia.util.LogUtils.LOGD;
import static com.nornetia.util.LogUtils.LOGE;
import static com.nornetia.util.LogUtils.makeLogTag;
import static com.nornetia.util.ParcelableUtils.marshall;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.jobs.nutrition.FoodJob;
import com.nornetia.model.EnergyUnits;
import com.nornetia.model.food.Food;
import com.nornetia.model.food.FoodContext;
import com.nornetia.model.food.FoodPreview;
import com.nornetia.model.meal.MealType;
import com.nornetia.model.nutrition.BasicNutrient;
import com.nornetia.model.nutrition.NutrientType;
import com.nornetia.model.nutrition.Serving;
import com.nornetia.model.nutritionplan.NutritionPlanLinked;
import com.nornetia.network.RestApiNutrition;
import com.nornetia.network.error.GenericException;
import com.nornetia.ui.adapter.ItemAlternativeFoodAdapter;
import com.nornetia.ui.adapter.ItemAlternativeItemBaseAdapter;
import com.nornetia.ui.dialog.AlertDialogFragment;
import com.nornetia.ui.dialog.FoodDialogFragment;
import com.nornetia.ui.dialog.ListDialogFragment;
import com.nornetia.ui.dialog.ServingDialogFragment;
import com.nornetia.ui.event.AddFoodIntoMealEvent;
import com.nornetia.ui.event.CloseActivitiesEvent;
import com.nornetia.ui.event.DeleteFoodFromMealEvent;
import com.nornetia.ui.event.FoodNotFoundEvent;
import com.nornetia.ui.event.RefreshFoodEvent;
import com.nornetia.ui.event.RefreshUnitsEvent;
import com.nornetia.ui.event.UpdateFoodIntoMealEvent;
import com.nornetia.ui.food.wizard.FoodWizardActivity;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.widget.form.ContentFormFragment;
import com.nornetia.ui.widget.preference.TextPreference;
import com.nornetia.ui.widget.slice.SliceAlternativesList;
import com.nornetia.ui.widget.slice.SliceCreatedBy;
import com.nornetia.ui.widget.slice.SliceDietNutrients;
import com.nornetia.ui.widget.slice.SliceInfoBar;
import com.nornetia.ui.widget.slice.SliceServing;
import com.nornetia.util.CrashlyticsUtils;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.NetworkUtils;
import com.nornetia.util.ParcelableUtils;
import com.nornetia.util.StringUtils;
import com.nornetia.util.UIUtils;
import com.google.android.material.chip.ChipGroup;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fields prefixed mInitial hold what was shown after loading, and the unprefixed ones hold the
 * user's edits. isAtLeastOneChange, updateFoodIntoDiary and exit compare the two sets, so both
 * must be kept current when new editable state is added.
 */
public class FoodForm extends ContentFormFragment {

    private static final String TAG = makeLogTag(FoodForm.class);

    /**
     * Passed in every CloseActivitiesEvent this form posts, so that other open food forms close.
     */
    public static final String NAME = "FoodForm";

    public static final String BUNDLE_KEY_FOOD = "food";

    /**
     * Private, unlike the other keys: only createBundle writes the adding flag.
     */
    private static final String BUNDLE_KEY_FOOD_ADDING = "food_adding";

    public static final String BUNDLE_KEY_TO_UPDATE_SERVING = "to_update_serving";

    public static final String BUNDLE_KEY_FOOD_CTX = "food_ctx";

    public static final String BUNDLE_KEY_IS_ALTERNATIVE = "food_alternative";

    /**
     * The diary entry or custom meal entry this food belongs to. -1 means none, and together with
     * the diary date it chooses between adding and updating, and between diary and custom meal.
     */
    public static final String BUNDLE_KEY_PARENT_LINK_ID = "data_id";

    private AppCompatTextView mTitleTextView;

    private SliceInfoBar mNutrientsResumeView;

    private ChipGroup mTagsView;

    private SliceCreatedBy mCreatedByView;

    private SliceDietNutrients mNutrientsView;

    private TextPreference mDateView;

    private SliceAlternativesList mAlternativesView;

    private SliceServing mServingView;

    private boolean mIsAdding;

    private boolean mIsAlternative;

    /**
     * Computed once in onViewCreated. It hides the bottom bar, disables the serving slice and
     * hides the meal picker.
     */
    private boolean mIsReadOnly;

    /**
     * Empty string, never null, when no date was passed. The tests for custom meal and read-only
     * rely on that emptiness.
     */
    private String mDiaryDate;

    /**
     * Set only on the first successful load. Later reloads keep the original, so exit can detect
     * any change since the form opened.
     */
    private Food mInitialFood;

    private MealType mInitialMealType;

    /**
     * Unlike mInitialFood, this is retaken on every refreshFood, so a reload resets what counts as
     * an unsaved serving change.
     */
    private Serving mInitialCurrentServing;

    private Food mFood;

    private MealType mMealType;

    private Serving mCurrentServing;

    private FoodContext mFoodContext;

    /**
     * Read with a default of -1, matching createBundle's "no link" value.
     */
    private long mParentLinkId;

    /**
     * When non-null, the meal picker is hidden and the DELETE action is refused with a tip
     * instead.
     */
    private NutritionPlanLinked mPlanLinked;

    /**
     * Used as the button action unless the form is in update mode with nothing changed.
     */
    private final View.OnClickListener mOnClickSave = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            save();
        }
    };

    private final View.OnClickListener mOnClickCancel = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            exit();
        }
    };

    /**
     * Builds a read-only view: no date, meal or context, link id -1 and not adding, so
     * onViewCreated sets mIsReadOnly to true.
     */
    public static Bundle createBundle(FoodPreview food) {
        return createBundle(food, null, null, false, -1, null, false);
    }

    public static Bundle createBundle(FoodPreview food, String diaryDate, MealType meal, boolean isAdding, long parentLinkId) {
        return createBundle(food, diaryDate, meal, isAdding, parentLinkId, null, false);
    }

    /**
     * Food and context are marshalled to byte arrays. The date, meal and context are written only
     * when present, so onViewCreated can fall back with containsKey and default values. The meal
     * is stored as its integer value and restored with MealType.fromInteger.
     */
    public static Bundle createBundle(FoodPreview food, String diaryDate, MealType meal, boolean isAdding, long parentLinkId, FoodContext foodCtx, boolean isAlternative) {
        final Bundle bundle = new Bundle();
        bundle.putByteArray(BUNDLE_KEY_FOOD, marshall(food));
        if (!TextUtils.isEmpty(diaryDate)) {
            bundle.putString("meal_date", diaryDate);
        }
        if (meal != null) {
            bundle.putInt("meal_type", meal.getValue());
        }

        bundle.putBoolean(BUNDLE_KEY_FOOD_ADDING, isAdding);
        bundle.putBoolean(BUNDLE_KEY_IS_ALTERNATIVE, isAlternative);
        bundle.putLong(BUNDLE_KEY_PARENT_LINK_ID, parentLinkId);
        if (foodCtx != null) {
            bundle.putByteArray(BUNDLE_KEY_FOOD_CTX, marshall(foodCtx));
        }
        return bundle;
    }

    /**
     * The Bundle should come from createBundle, because onViewCreated reads the food bytes without
     * checking that they exist.
     */
    public static FoodForm newInstance(Bundle bundle) {
        final FoodForm fragment = new FoodForm();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getChildFormLayoutResource() {
        return R.layout.food_form;
    }

    @Override
    protected int getChildFormBottomLayoutResource() {
        return R.layout.form_bottom_serving;
    }

    @Override
    protected boolean isChildFormBottomContainerEnabled() {
        // Read-only forms get no bottom bar, and therefore no serving slice or save button.
        return !mIsReadOnly;
    }

    @Override
    protected void bindChildForm(View view) {
        mTitleTextView = (AppCompatTextView) view.findViewById(R.id.title);
        mNutrientsResumeView = (SliceInfoBar) view.findViewById(R.id.nutrients_resume);
        mTagsView = (ChipGroup) view.findViewById(R.id.tags);
        mCreatedByView = (SliceCreatedBy) view.findViewById(R.id.created_by);
        mNutrientsView = (SliceDietNutrients) view.findViewById(R.id.nutrients);
        mDateView = (TextPreference) view.findViewById(R.id.date);
        mAlternativesView = (SliceAlternativesList) view.findViewById(R.id.alternatives);
    }

    @Override
    protected void bindChildFormBottom(View view) {
        super.bindChildFormBottom(view);
        // The serving slice belongs to the bottom layout, not the main form layout, so it is bound
        // here after the parent's own bottom binding.
        mServingView = (SliceServing) view.findViewById(R.id.serving);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        final Bundle bundle = getArguments();

        // Until getFood returns, the form holds only the preview's fields wrapped in a Food.
        // refreshFood later replaces this object.
        mFood = new Food((FoodPreview) ParcelableUtils.unmarshall(bundle.getByteArray(BUNDLE_KEY_FOOD), FoodPreview.CREATOR));
        mDiaryDate = bundle.getString("meal_date", "");
        mIsAlternative = bundle.getBoolean(BUNDLE_KEY_IS_ALTERNATIVE, false);
        // A food context (replace mode) takes precedence over an explicit meal_type; the meal
        // comes from the context's meal.
        if (bundle.containsKey(BUNDLE_KEY_FOOD_CTX)) {
            mFoodContext = ParcelableUtils.unmarshall(bundle.getByteArray(BUNDLE_KEY_FOOD_CTX), FoodContext.CREATOR);
            mMealType = mFoodContext.meal.mealType;
        } else if (bundle.containsKey("meal_type")) {
            mMealType = MealType.fromInteger(bundle.getInt("meal_type"));
        }

        // if meal not set, use the default meal type for this date
        if (mMealType == null) {
            mMealType = MealType.getDefaultMealType(mDiaryDate);
        }

        // Read before mIsReadOnly and isForCustomMeal, which both test it against -1.
        mParentLinkId = bundle.getLong(BUNDLE_KEY_PARENT_LINK_ID, -1);
        mIsAdding = bundle.getBoolean(BUNDLE_KEY_FOOD_ADDING, false);
        // Snapshot taken before any listener can change mMealType, so isAtLeastOneChange only sees
        // user choices.
        mInitialMealType = mMealType;
        mPlanLinked = mFood.plan;
        // Example: createBundle(food) gives an empty date, link -1, not adding and no context, so
        // the form is read-only. Any one of these being set makes it editable.
        mIsReadOnly = TextUtils.isEmpty(mDiaryDate) && mParentLinkId == -1 && !mIsAdding && mFoodContext == null;
        // The preview's serving is only a starting point; refreshFood checks it against the loaded
        // food's servings.
        mCurrentServing = mFood.serving;
        // All mode fields are assigned before super.onViewCreated, so overrides that read them,
        // such as isChildFormBottomContainerEnabled, see their final values.
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);

        // Close other open food forms
        EventBus.getDefault().post(new CloseActivitiesEvent(mUniqueId, mFood.id, new String[]{FoodForm.NAME}));

        setTitle(mFood.name);
        mTitleTextView.setText(mFood.name);

        if (mMealType != null) {
            mServingView.setMealType(mMealType);
        }
        // The meal picker is hidden when the meal is fixed elsewhere: the food is plan-linked, the
        // form is read-only, a food is being replaced, or the entry is in a custom meal.
        mServingView.setMealTypeVisibility(mPlanLinked != null || mIsReadOnly || mFoodContext != null || isForCustomMeal() ? View.GONE : View.VISIBLE);
        mServingView.setValueChangedListener(new SliceServing.OnValueChangedListener() {
            @Override
            public void onValueChanged(String value) {
                // The slice can report values after the fragment detaches; isAdded prevents
                // touching fields or queuing jobs then.
                if (isAdded()) {
                    String serverNewValue = StringUtils.formatStringFloatToServer(value);
                    // The comparison uses the server-formatted string, the same form stored in
                    // nbOfServings. Empty or unchanged input leaves the serving untouched and
                    // queues no job.
                    if (mCurrentServing != null && mFood != null && !TextUtils.isEmpty(serverNewValue) && !StringUtils.equals(serverNewValue, mCurrentServing.nbOfServings)) {
                        mCurrentServing.nbOfServings = serverNewValue;
                        // Check display Add into diary button
                        setBottomBarButtons();

                        //run job to compute new sum of nutrients only if there is a real change
                        MyApplication.getInstance().getJobManager().addJobInBackground(FoodJob.computeFoodNutrients(mFood.nutrients, mCurrentServing, false, mUniqueId));
                    }
                }
            }
        });
        // Opens a picker over the loaded food's servings, preselecting the current one.
        mServingView.setScaleClickListener(scaleView -> {
            final ServingDialogFragment.Builder builder = new ServingDialogFragment.Builder(getActivity());
            builder.setServings(mFood.servings);
            builder.setTitle(getString(R.string.serving));
            builder.setCurrentSelection(mCurrentServing);
            // The dialog is held through a WeakReference in mCurrentDialogFragment, which
            // destroyCurrentDialog uses when a food refresh arrives.
            mCurrentDialogFragment = new WeakReference<>(builder.setOnActionDialogSelectedListener(new ServingDialogFragment.OnActionDialogSelectedListener() {
                @Override
                public void onChoiceSelected(Serving serving) {
                    LOGD(TAG, "Update food serving #" + mFood.id);
                    // Choosing the serving that is already selected (same id) does nothing, so no
                    // job is queued.
                    if (mCurrentServing != null && mFood != null && mCurrentServing.getId() != serving.getId()) {

                        mServingView.setScale(serving.name);
                        // A new Serving built from the choice becomes current, rather than the
                        // list entry itself, and it takes the amount currently typed in the slice.
                        mCurrentServing = new Serving(serving);
                        mCurrentServing.nbOfServings = StringUtils.formatStringFloatToServer(mServingView.getValue());

                        // Check display Add into diary button
                        setBottomBarButtons();

                        //run job to compute new sum of nutrients only if there is a real change
                        MyApplication.getInstance().getJobManager().addJobInBackground(FoodJob.computeFoodNutrients(mFood.nutrients, mCurrentServing, false, mUniqueId));
                    }
                }

                @Override
                public void onChoiceSelected(int choice) {

                }

                @Override
                public void onClearClick() {

                }

                @Override
                public void onCancelClick() {

                }
            }).create());
        });
        // The list shows every meal type by label with its integer value. The chosen integer is
        // mapped back with MealType.fromInteger.
        mServingView.setMealTypeClickListener(mealTypeView -> {
            final ListDialogFragment.Builder builder = new ListDialogFragment.Builder(getActivity());
            mCurrentDialogFragment = new WeakReference<>(builder
                    .setTitle(getString(R.string.meal))
                    .setItems(MealType.toStringArray(), MealType.getValues())
                    .setCurrentSelection(mMealType.getValue())
                    .setOnActionDialogSelectedListener(new ListDialogFragment.OnActionDialogSelectedListener() {
                        @Override
                        public void onChoiceSelected(int choice) {
                            LOGD(TAG, "Update meal type #" + mFood.id);
                            mMealType = MealType.fromInteger(choice);
                            mServingView.setMealType(mMealType);
                            // Check display Add into diary button
                            setBottomBarButtons();
                        }

                        @Override
                        public void onClearClick() {

                        }

                        @Override
                        public void onCancelClick() {

                        }
                    }).create());

        });
        mServingView.setEnabled(!mIsReadOnly);

        mAlternativesView.setHeader(getString(R.string.similar_foods));
        mAlternativesView.setAdapter(createAlternativeFoodsAdapter());
        mAlternativesView.setAction(getString(R.string.see_all), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the full list of alternatives for this food with the currently selected
                // meal.
                UIUtils.startActivityFade(FoodForm.this, GenericActivity.newInstance(GenericActivity.GenericType.ALTERNATIVE_FOOD, BrowseFoodsListByAlternativeFragment.createBundle(null, mMealType, mFood, true)));
            }
        });

        startDataLoading();
    }

    @Override
    protected View.OnClickListener getOnClickRetryConnectionListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retrying reloads by id, which also covers the generic button below.
                getFood(mFood.id);
            }
        };
    }

    @Override
    protected View.OnClickListener getOnClickButtonListener() {
        return getOnClickRetryConnectionListener();
    }

    @Override
    protected void startDataLoading() {
        getFood(mFood.id);
    }

    @Override
    protected void shareItem() {
    }

    /**
     * A custom meal entry has a parent link but no diary date. Example: date "" with link 42 is
     * true, while date set with link 42 is a diary entry, so false.
     */
    private boolean isForCustomMeal() {
        return TextUtils.isEmpty(mDiaryDate) && mParentLinkId != -1;
    }

    private ItemAlternativeItemBaseAdapter createAlternativeFoodsAdapter() {
        // Each adapter gets its own generated integer.
        return new ItemAlternativeFoodAdapter(HelpUtils.generateUniqueInteger(), new ItemAlternativeFoodAdapter.ItemAlternativeFoodListener() {
            @Override
            public void showItem(FoodPreview item) {
                if (mMultiClicksFilter.isClickEnable()) {
                    if (!mIsAdding) {
                        FoodContext foodContext = mFoodContext;
                    }
                    // Display a new form with an alternative food of the original.
                    UIUtils.startActivityFade(FoodForm.this, GenericActivity.newInstance(GenericActivity.GenericType.FOOD, createBundle(item, null, mMealType, mIsAdding, -1, null, true)));
                }
            }

            @Override
            public void playItemVideo(FoodPreview item) {
                // nothing to do
            }
        }, getContext());
    }

    /**
     * Refresh form.
     *
     * @param originalFood the original food instance.
     */
    private void refreshFood(Food originalFood) {
        // The loaded food replaces the preview-based one, including its servings, nutrients and
        // alternatives.
        mFood = originalFood;
        try {
            // Only the first load is kept as the baseline; reloads from unit or refresh events
            // must not hide earlier changes from exit.
            if (mInitialFood == null) {
                mInitialFood = new Food(mFood);
            }

            setTitle(mFood.name);
            mTitleTextView.setText(mFood.name);

            setImages(UIUtils.getLargeWideImageUrl(mFood.images));

            //refresh food characteristics
            mNutrientsResumeView.setInfo(R.id.characteristic_energy, EnergyUnits.getCurrentEnergyUnit().toString(), "-");
            mNutrientsResumeView.setInfo(R.id.characteristic_carbs, getString(R.string.carbohydrates), "-");
            mNutrientsResumeView.setInfo(R.id.characteristic_proteins, getString(R.string.proteins), "-");
            mNutrientsResumeView.setInfo(R.id.characteristic_fats, getString(R.string.fats), "-");

            mCreatedByView.setAuthor(mFood.author, this, false);

            //refresh food tags
            setTags(mFood.getTags(), mTagsView, null);

            mNutrientsView.setCertified(mFood.isCertified());

            // The food's own default serving wins when it matches an entry in mFood.servings. That
            // list entry becomes current and takes the default's amount.
            if (mFood.defaultServing != null) {
                Serving currentServing = retrieveCurrentServing(mFood.defaultServing);
                if (currentServing != null) {
                    mCurrentServing = currentServing;
                    mCurrentServing.nbOfServings = mFood.defaultServing.nbOfServings;
                }
            }
            // Fallback chain: the preview's serving, then its matching list entry (for the
            // conversion factor), then, when it is missing or unmatched, the first serving marked
            // isMine, else the first serving.
            if (mCurrentServing == null) {
                mCurrentServing = mFood.serving;
            }
            if (mCurrentServing == null) {
                mCurrentServing = retrieveMostAppropriateServing();
            } else {
                final Serving currentServing = retrieveCurrentServing(mCurrentServing);
                if (currentServing == null) {
                    mCurrentServing = retrieveMostAppropriateServing();
                } else {
                    mCurrentServing.conversionFactor = currentServing.conversionFactor;
                }
            }

            // Snapshot taken after the serving is settled, so loading itself never counts as a
            // user change.
            mInitialCurrentServing = new Serving(mCurrentServing);
            mServingView.setScale(mCurrentServing.name);
            mServingView.setValue(StringUtils.formatNbOfServing(mCurrentServing.nbOfServings));

            mAlternativesView.setData(mFood.alternatives);

            //compute nutrients with current serving option
            MyApplication.getInstance().getJobManager().addJobInBackground(FoodJob.computeFoodNutrients(mFood.nutrients, mCurrentServing, true, mUniqueId));

            // Check display Add into diary button
            setBottomBarButtons();

            //show the loaded data
            adviseDataTreatment(true);
        } catch (Exception e) {
            LOGE(TAG, "refreshFood() failed: ", e);
            CrashlyticsUtils.log(TAG, e);
            adviseDataTreatment(false);
        }
    }

    @Override
    protected void setBottomBarButtons() {
        // Rebuilt from scratch on every call, since every edit can change the label, enabled state
        // or action.
        clearBottomBarButtons();

        if (!mIsReadOnly) {

            boolean isButtonEnabled = true;
            // Only update mode (not adding, no context) can act as a cancel. Example: editing a
            // diary entry without changes gives a disabled "Update" wired to exit; once the amount
            // changes, the button is enabled and wired to save.
            boolean hasButtonChangedText = !mIsAdding && mFoodContext == null && isAtLeastOneChange();
            boolean isCancelAction = !mIsAdding && mFoodContext == null;
            if (isCancelAction && !hasButtonChangedText) {
                isButtonEnabled = false;
            }

            // Label: adding gives "add into meal" for a custom meal or "add into diary" otherwise;
            // not adding gives "update" without a context or "replace" with one.
            setBottomBarButton(
                    R.id.bottom_bar_generic_button,
                    mIsAdding
                            ? isForCustomMeal()
                            ? getString(R.string.add_into_meal)
                            : getString(R.string.add_into_diary)
                            : mFoodContext == null
                            ? getString(R.string.update)
                            : getString(R.string.replace),
                    isCancelAction && !hasButtonChangedText ? mOnClickCancel : mOnClickSave);

            setBottomBarButtonsEnabled(isButtonEnabled);
        }

        refreshBottomBarVisibility();
    }

    @Override
    public void exit() {
        // Nothing is posted if the food never loaded, because mInitialFood is still null.
        if (mInitialFood != null && mFood != null) {
            // Custom meal entries are excluded. The last argument tells listeners whether the
            // favorite flag was the only difference.
            if (!isForCustomMeal() && !mInitialFood.equals(mFood)) {
                EventBus.getDefault().post(new RefreshFoodEvent(mUniqueId, mFood.id, mFood.name, mFood.isFavorite, false,
                        mInitialFood.isOnlyFavoriteUpdated(mFood)));
            }
        }
        super.exit();
    }

    @Subscribe
    public void onEvent(FoodNotFoundEvent event) {
        // Events from this same form are ignored through mUniqueId. Another form's not-found
        // report for the same food closes this one via super.exit, which skips exit's refresh
        // broadcast.
        if (event.mUniqueId != mUniqueId && event.mId == mFood.id) {
            LOGD(TAG, "FoodNotFoundEvent received:");
            super.exit();
        }
    }

    /**
     * Reloads so the energy label and values follow the new unit.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshUnitsEvent event) {
        LOGD(TAG, "RefreshUnitsEvent received:");
        if (mFood != null) {
            getFood(mFood.id);
        }
    }

    /**
     * Get a given Food from webservices.
     *
     * @param foodId the identifier of food to select.
     */
    private void getFood(final long foodId) {
        // Any earlier request is cancelled first, so only the latest response reaches refreshFood.
        cancelPendingGetRequest();

        // Without connectivity, no request is sent from here.
        if (isConnectivityAvailable()) {
            RestApiNutrition restApi = getWebServicesModule().provideRestApiNutrition();
            mNetworkPendingGetRequest = restApi.getFood(new RestApiNutrition.OnGetFoodListener() {
                @Override
                public void onResult(Food response) {
                    // Responses can arrive after the fragment detaches; isAdded guards every view
                    // access.
                    if (isAdded()) {
                        LOGD(TAG, "Successful to getFood() #" + foodId);

                        refreshFood(response);
                    }
                }

                @Override
                public void onFailure(GenericException ex) {
                    if (isAdded()) {

                        LOGE(TAG, "Failed to getFood() #" + foodId + " " + ex.toString(), ex);

                        // A 404 shows a tip, tells other forms for the same id to close, and
                        // exits. A 403 shows the server's message and exits. Any other failure
                        // shows the error state, whose retry button calls getFood again.
                        if (ex.getStatusCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                            showTipMessage(getString(R.string.food_not_found));
                            EventBus.getDefault().post(new FoodNotFoundEvent(mUniqueId, foodId));
                            exit();
                        } else if (ex.getStatusCode() == HttpURLConnection.HTTP_FORBIDDEN) {
                            showTipMessage(ex.getMessage());
                            exit();
                        } else {
                            adviseDataTreatment(false);
                        }
                    }
                }
            }, mFoodContext == null ? -1 : mFoodContext.originalFood.id, foodId);
        }
    }

    @Override
    public boolean onBackPressed(boolean backKey) {
        // Handles only non-back-key requests that pass the multi-click filter; otherwise it
        // returns false and leaves handling to the caller.
        if (mMultiClicksFilter.isClickEnable() && !backKey) {
            // Adding or replacing never asks for confirmation, and neither does an unchanged
            // update.
            if (mIsAdding || mFoodContext != null || !isAtLeastOneChange()) {
                exit();
            } else {
                final AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
                mCurrentDialogFragment = new WeakReference<>(builder
                        .setContent(getString(R.string.food_update_without_saving))
                        .setPositiveButtonText(getString(R.string.exit))
                        .setNegativeButtonText(getString(R.string.stay))
                        .setPositiveButtonTextColor(ContextCompat.getColor(getContext(), R.color.red))
                        .setOnActionDialogSelectedListener(new AlertDialogFragment.OnActionDialogSelectedListener() {
                            @Override
                            public void onPositiveClick() {
                                exit();
                            }

                            @Override
                            public void onNegativeClick() {

                            }

                            @Override
                            public void onCancelClick() {

                            }
                        }).create());
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * An alternative always counts as changed, so its button is never a disabled cancel. Otherwise
     * the meal (compared by reference) or the serving (compared with equals against the snapshot)
     * must differ.
     */
    private boolean isAtLeastOneChange() {
        if (mIsAlternative) {
            return true;
        }
        if (mInitialMealType != mMealType) {
            return true;
        }
        if (mCurrentServing != null && !mCurrentServing.equals(mInitialCurrentServing)) {
            return true;
        }
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_food_form, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    protected boolean isShareItemMenuEnable() {
        return mFood != null && mFood.canBeShared();
    }

    @Override
    protected boolean isOptionsItemMenuEnable() {
        // The options menu shows for foods the user does not own, and for owned foods that are
        // outside a plan, on an editable form and allowed to be updated.
        return mFood != null && (!mFood.isMine() || (mFood.getPlanId() == -1 && !mIsReadOnly && mFood.canBeUpdated()));
    }

    @Override
    protected boolean isFavoriteItemMenuEnable() {
        return mFood != null && mFood.canFavorite;
    }

    @Override
    protected boolean isFavoriteItem() {
        return mFood != null && mFood.isFavorite;
    }

    @Override
    protected void setFavoriteItem() {
        // The flag is flipped at once. The Add and Remove favorite failure events below restore it
        // if the job fails.
        if (NetworkUtils.isConnectivityAvailable()) {
            mFood.isFavorite = !mFood.isFavorite;
            MyApplication.getInstance().getJobManager().addJobInBackground(FoodJob.setFavoriteFood(mFood));
        } else {
            showErrorMessage(getString(R.string.no_internet_connection_subtitle));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FoodJob.AddFavoriteEvent event) {
        LOGD(TAG, "AddFavoriteEvent received:");
        // Example: the heart was turned on, the add job fails, so isFavorite goes back to false
        // and the menu icon is refreshed.
        if (mFood != null && mFood.id == event.mFoodId && !event.mIsSuccessful) {
            mFood.isFavorite = false;
            refreshStateFavoriteMenuItem();
            showTipMessage(getString(R.string.add_favorite_food_failed));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FoodJob.RemoveFavoriteEvent event) {
        LOGD(TAG, "RemoveFavoriteEvent received:");
        if (mFood != null && mFood.id == event.mFoodId && !event.mIsSuccessful) {
            mFood.isFavorite = true;
            refreshStateFavoriteMenuItem();
            showTipMessage(getString(R.string.remove_favorite_food_failed));
        }
    }

    @Override
    protected void openOptionsBottomSheet() {

        // The last flag is true only on an editable, non-plan form in one of the three cases
        // deleteFoodRequest handles: an existing custom meal entry, an existing diary entry, or
        // the user's own food.
        new FoodDialogFragment.Builder(
                getActivity(),
                mFood,
                mIsReadOnly || mFood.getPlanId() != -1,
                !mIsReadOnly && mFood.getPlanId() == -1 && (isForCustomMeal() && !mIsAdding || !TextUtils.isEmpty(mDiaryDate) && mParentLinkId != -1 || mFood.isMine()))
                .setOnActionDialogSelectedListener(action -> {
                    switch (FoodDialogFragment.getAction(action)) {
                        case MODIFY:
                            // Go to food wizard view to update the food.
                            UIUtils.startActivityFade(FoodForm.this, FoodWizardActivity.newInstance(mDiaryDate, mMealType, mFood, mParentLinkId));
                            break;
                        case REPORT:
                            // Go to food report form with the current food.
                            UIUtils.startActivityFade(FoodForm.this, FoodReportActivity.newInstance(mFood));
                            break;
                        case DELETE:
                            // Plan-linked foods cannot be deleted from here; only a tip is shown.
                            if (mPlanLinked == null) {
                                deleteFoodRequest();
                            } else {
                                showTipMessage(getString(R.string.delete_food_into_diary_forbidden));
                            }
                            break;
                        default:
                            break;
                    }
                }).create();
    }

    /**
     * The cases are checked in order: custom meal entry, then diary entry, then the user's own
     * food. Each asks for confirmation before deleting, and if none applies, nothing happens.
     */
    private void deleteFoodRequest() {
        if (isForCustomMeal() && !mIsAdding) {
            final AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
            mCurrentDialogFragment = new WeakReference<>(builder
                    .setContent(getString(R.string.delete_food_into_meal_confirmation))
                    .setPositiveButtonText(getString(R.string.delete))
                    .setPositiveButtonTextColor(ContextCompat.getColor(getContext(), R.color.red))
                    .setNegativeButtonText(getString(R.string.no))
                    .setOnActionDialogSelectedListener(new AlertDialogFragment.OnActionDialogSelectedListener() {
                        @Override
                        public void onPositiveClick() {
                            deleteFoodIntoMeal();
                        }

                        @Override
                        public void onNegativeClick() {

                        }

                        @Override
                        public void onCancelClick() {

                        }
                    }).create());
        } else if (!TextUtils.isEmpty(mDiaryDate) && mParentLinkId != -1) {
            final AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
            mCurrentDialogFragment = new WeakReference<>(builder
                    .setContent(getString(R.string.delete_food_into_diary_confirmation, mInitialMealType.toString().toLowerCase()))
                    .setPositiveButtonText(getString(R.string.delete))
                    .setPositiveButtonTextColor(ContextCompat.getColor(getContext(), R.color.red))
                    .setNegativeButtonText(getString(R.string.no))
                    .setOnActionDialogSelectedListener(new AlertDialogFragment.OnActionDialogSelectedListener() {

                        @Override
                        public void onPositiveClick() {
                            deleteFoodIntoDiary();
                        }

                        @Override
                        public void onNegativeClick() {

                        }

                        @Override
                        public void onCancelClick() {

                        }
                    }).create());
        } else if (mFood.isMine()) {
            final AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
            mCurrentDialogFragment = new WeakReference<>(builder
                    .setContent(getString(R.string.delete_food_confirmation))
                    .setPositiveButtonText(getString(R.string.delete))
                    .setPositiveButtonTextColor(ContextCompat.getColor(getContext(), R.color.red))
                    .setNegativeButtonText(getString(R.string.no))
                    .setOnActionDialogSelectedListener(new AlertDialogFragment.OnActionDialogSelectedListener() {
                        @Override
                        public void onPositiveClick() {
                            deleteFood();
                        }

                        @Override
                        public void onNegativeClick() {

                        }

                        @Override
                        public void onCancelClick() {

                        }
                    }).create());
        }
    }

    /**
     * The chosen serving's name, amount and ids are written into mFood.serving, which is created
     * if missing, before the food is handed to the meal screen through AddFoodIntoMealEvent.
     */
    private void addFoodIntoMeal() {
        if (mFood.serving == null) {
            mFood.serving = new Serving();
        }
        mFood.serving.nbOfServings = mCurrentServing.nbOfServings;
        mFood.serving.foodServerId = mCurrentServing.foodServerId;
        mFood.serving.foodTypeServerId = mCurrentServing.foodTypeServerId;
        mFood.serving.name = mCurrentServing.name;

        mFood.nutrients.fillProximatesSimplified();
        EventBus.getDefault().post(new AddFoodIntoMealEvent(mFood));
        EventBus.getDefault().post(new CloseActivitiesEvent(mUniqueId, new String[]{FoodForm.NAME}));
        exit();
    }

    /**
     * Same field copy as addFoodIntoMeal, but posts UpdateFoodIntoMealEvent so the existing meal
     * entry is changed rather than a new one added.
     */
    private void updateFoodIntoMeal() {
        if (mFood.serving == null) {
            mFood.serving = new Serving();
        }
        mFood.serving.name = mCurrentServing.name;
        mFood.serving.nbOfServings = mCurrentServing.nbOfServings;
        mFood.serving.foodServerId = mCurrentServing.foodServerId;
        mFood.serving.foodTypeServerId = mCurrentServing.foodTypeServerId;

        mFood.nutrients.fillProximatesSimplified();
        EventBus.getDefault().post(new UpdateFoodIntoMealEvent(mFood));
        EventBus.getDefault().post(new CloseActivitiesEvent(mUniqueId, new String[]{FoodForm.NAME}));
        exit();
    }

    /**
     * Removal from a custom meal is only an event; no network job runs here.
     */
    private void deleteFoodIntoMeal() {
        EventBus.getDefault().post(new DeleteFoodFromMealEvent(mFood.id));
        EventBus.getDefault().post(new CloseActivitiesEvent(mUniqueId, new String[]{FoodForm.NAME}));
        exit();
    }

    private void deleteFood() {
        if (NetworkUtils.isConnectivityAvailable()) {
            // Exits right after queuing. A successful DeleteFoodEvent also closes any other form
            // showing this food.
            MyApplication.getInstance().getJobManager().addJobInBackground(FoodJob.deleteFood(mFood.id));
            exit();
        } else {
            showErrorMessage(getString(R.string.no_internet_connection_subtitle));
        }
    }

    private void deleteFoodIntoDiary() {
        if (NetworkUtils.isConnectivityAvailable()) {
            // The diary entry is identified by the parent link id together with the date.
            MyApplication.getInstance().getJobManager().addJobInBackground(FoodJob.deleteFoodDiary(mParentLinkId, mDiaryDate));
            exit();
            EventBus.getDefault().post(new CloseActivitiesEvent(mUniqueId, new String[]{FoodForm.NAME}));
        } else {
            showErrorMessage(getString(R.string.no_internet_connection_subtitle));
        }
    }

    private void addFoodIntoDiary() {
        if (NetworkUtils.isConnectivityAvailable()) {
            // Uses the meal and serving currently selected, not the snapshots.
            MyApplication.getInstance().getJobManager().addJobInBackground(FoodJob.addFoodDiary(mFood.id, mDiaryDate, mMealType, mCurrentServing));
            exit();
            EventBus.getDefault().post(new CloseActivitiesEvent(mUniqueId, new String[]{FoodForm.NAME}));
        } else {
            showErrorMessage(getString(R.string.no_internet_connection_subtitle));
        }
    }

    private void updateFoodIntoDiary() {
        // Same test as isAtLeastOneChange without the alternative case. With nothing changed, the
        // form just exits and queues no job.
        if (mInitialMealType != mMealType || (mCurrentServing != null && !mCurrentServing.equals(mInitialCurrentServing))) {
            if (NetworkUtils.isConnectivityAvailable()) {
                MyApplication.getInstance().getJobManager().addJobInBackground(FoodJob.updateFoodDiary(mParentLinkId, mFood.getPlanId(), mDiaryDate, mMealType, mCurrentServing));
                exit();
                EventBus.getDefault().post(new CloseActivitiesEvent(mUniqueId, new String[]{FoodForm.NAME}));
            } else {
                showErrorMessage(getString(R.string.no_internet_connection_subtitle));
            }
        } else {
            exit();
        }
    }

    private void replaceFoodIntoDiary() {
        if (NetworkUtils.isConnectivityAvailable()) {
            // The plan id is taken from the food being replaced, not from the new one.
            long planId = mFoodContext.originalFood.food.getPlanId();
            MyApplication.getInstance().getJobManager().addJobInBackground(FoodJob.replaceFoodDiary(mFoodContext.originalFood.id, mFood.id, planId, mDiaryDate, mCurrentServing));
            exit();
            // Also closes generic screens, such as the alternatives list this form may have been
            // opened from.
            EventBus.getDefault().post(new CloseActivitiesEvent(mUniqueId, new String[]{FoodForm.NAME, GenericActivity.NAME}));
        } else {
            showErrorMessage(getString(R.string.no_internet_connection_subtitle));
        }
    }

    private void save() {
        // The chosen meal is remembered for the date before any branch runs, even if the save then
        // fails for lack of connectivity.
        MealType.saveMealTypeSelection(mDiaryDate, mMealType);
        if (isForCustomMeal()) {
            if (mIsAdding) {
                addFoodIntoMeal();
            } else {
                updateFoodIntoMeal();
            }
        } else {
            //Food from my Diary
            if (mParentLinkId == -1) {
                //New food
                if (mFoodContext != null) {
                    replaceFoodIntoDiary();
                } else {
                    addFoodIntoDiary();
                }
            } else {
                //update food
                updateFoodIntoDiary();
            }
        }
    }

    /**
     * Finds the loaded food's serving with the same id, or returns null when there is no serving,
     * no list, or no match.
     */
    private Serving retrieveCurrentServing(Serving serving) {
        if (serving != null && mFood.servings != null && mFood.servings.size() > 0) {
            for (Serving currentServing : mFood.servings) {
                if (currentServing.getId() == serving.getId()) {
                    return currentServing;
                }
            }
        }
        return null;
    }

    private Serving retrieveMostAppropriateServing() {
        if (mFood.servings != null && mFood.servings.size() > 0) {
            //Return the 1st serving which belongs to the user.
            for (Serving serving : mFood.servings) {
                if (serving.isMine) {
                    return serving;
                }
            }
            //Otherwise returning the 1st serving is enough
            return mFood.servings.get(0);
        } else {
            return null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FoodJob.RefreshFoodNutrientsEvent event) {
        LOGD(TAG, "RefreshFoodNutrientsEvent received:");
        // Only results of jobs queued by this form (same mUniqueId) update the views.
        if (mFood != null && event.mIsSuccessful && event.mUniqueId == mUniqueId) {
            refreshFoodCharacteristicsAndNutrients();
        }
    }

    @Subscribe
    public void onEvent(RefreshFoodEvent event) {
        LOGD(TAG, "RefreshFoodEvent received:");
        if (event.mUniqueId != mUniqueId) {
            if (!event.mInProgress) {
                getFood(mFood.id);
            } else {
                showWaitingPopup();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FoodJob.RefreshFoodEvent event) {
        LOGD(TAG, "RefreshFoodEvent received:");
        // Any open picker is closed on every job refresh, even for another food, because its data
        // may be stale.
        destroyCurrentDialog();
        if (mFood != null && event.mIsSuccessful && event.mFood.id == mFood.id) {
            // Other screens are told the new name and favorite state before this form redraws with
            // the refreshed food.
            EventBus.getDefault().post(new RefreshFoodEvent(mUniqueId, mFood.id, event.mFood.name, event.mFood.isFavorite));
            refreshFood(event.mFood);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FoodJob.DeleteFoodEvent event) {
        LOGD(TAG, "DeleteFoodEvent received:");
        if (mFood != null && event.mFoodId == mFood.id && event.mIsSuccessful) {
            // super.exit skips this form's own RefreshFoodEvent, since the food no longer exists.
            super.exit();
        }
    }

    private void refreshFoodCharacteristicsAndNutrients() {
        //refresh food characteristics
        mNutrientsResumeView.setInfo(R.id.characteristic_energy, EnergyUnits.getCurrentEnergyUnit().toString(), EnergyUnits.getCurrentEnergyUnit() == EnergyUnits.KILOCALORIES ? mFood.nutrients.getNutrient(NutrientType.KCAL).computed : mFood.nutrients.getNutrient(NutrientType.KJ).computed);
        BasicNutrient carbs = mFood.nutrients.getNutrient(NutrientType.CARB);
        mNutrientsResumeView.setInfo(R.id.characteristic_carbs, getString(R.string.carbohydrates), carbs.computed);
        BasicNutrient protein = mFood.nutrients.getNutrient(NutrientType.PROT);
        mNutrientsResumeView.setInfo(R.id.characteristic_proteins, getString(R.string.proteins), protein.computed);
        BasicNutrient fat = mFood.nutrients.getNutrient(NutrientType.FAT);
        mNutrientsResumeView.setInfo(R.id.characteristic_fats, getString(R.string.fats), fat.computed);

        //refresh food nutrients
        mNutrientsView.refreshNutrients(mFood.nutrients);
    }

    @Override
    protected float getAppBarHeightFormat() {
        return 1.95f;
    }
}
