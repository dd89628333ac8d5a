/*
 * Shows one meal in a form and lets the user select it, add it to the diary for a date, modify it
 * or delete it. onViewCreated reads the bundle built by createBundle, tells other screens on the
 * same meal to close, and wires the meal-type picker. It then calls startDataLoading, which
 * fetches the meal through getMeal. refreshMeal fills the views, keeps the first loaded meal in
 * mInitialMeal and queues a nutrient job; the job's RefreshMealNutrientsEvent later fills the
 * nutrient figures. Event-bus handlers reload or close the form when other screens or jobs report
 * changes, and mUniqueId is used to skip this form's own broadcasts.
 */
package com.nornetia.ui.meal;

import static com.nornetia.util.LogUtils.LOGD;
import static com.nornetia.util.LogUtils.LOGE;
import static com.nornetia.util.LogUtils.makeLogTag;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.jobs.nutrition.MealJob;
import com.nornetia.model.EnergyUnits;
import com.nornetia.model.food.FoodPreview;
import com.nornetia.model.meal.Meal;
import com.nornetia.model.meal.MealPreview;
import com.nornetia.model.meal.MealType;
import com.nornetia.model.nutrition.BasicNutrient;
import com.nornetia.model.nutrition.NutrientType;
import com.nornetia.model.user.User;
import com.nornetia.network.RestApiNutrition;
import com.nornetia.network.error.GenericException;
import com.nornetia.ui.dialog.AlertDialogFragment;
import com.nornetia.ui.dialog.ListDialogFragment;
import com.nornetia.ui.dialog.MealDialogFragment;
import com.nornetia.ui.event.CloseActivitiesEvent;
import com.nornetia.ui.event.MealNotFoundEvent;
import com.nornetia.ui.event.RefreshMealEvent;
import com.nornetia.ui.event.RefreshUnitsEvent;
import com.nornetia.ui.event.SelectMealEvent;
import com.nornetia.ui.meal.wizard.MealWizardActivity;
import com.nornetia.ui.widget.form.ContentFormFragment;
import com.nornetia.ui.widget.preference.TextPreference;
import com.nornetia.ui.widget.slice.SliceCreatedBy;
import com.nornetia.ui.widget.slice.SliceDietNutrients;
import com.nornetia.ui.widget.slice.SliceInfoBar;
import com.nornetia.ui.widget.slice.SliceIngredients;
import com.nornetia.ui.widget.slice.SliceServing;
import com.nornetia.util.CrashlyticsUtils;
import com.nornetia.util.NetworkUtils;
import com.nornetia.util.ParcelableUtils;
import com.nornetia.util.StringUtils;
import com.nornetia.util.UIUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MealForm extends ContentFormFragment {

    public static final String NAME = "MealForm";

    private final static String TAG = makeLogTag(MealForm.class);

    public static final String BUNDLE_KEY_MEAL = "meal";

    public static final String BUNDLE_KEY_MEAL_ID = "meal_id";

    public static final String BUNDLE_KEY_MEAL_NAME = "meal_name";

    public static final String BUNDLE_KEY_MEAL_TYPE = "meal_type";

    public static final String BUNDLE_KEY_DIARY_DATE = "meal_date";

    private static final String BUNDLE_KEY_MEAL_ADDING = "meal_adding";

    private AppCompatTextView mTitleTextView;

    private SliceInfoBar mNutrientsResumeView;

    private SliceIngredients mFoodsView;

    private SliceDietNutrients mNutrientsView;

    private SliceServing mServingView;

    private TextPreference mDateView;

    private SliceCreatedBy mCreatedByView;

    private Meal mMeal;

    /**
     * First meal loaded by refreshMeal, kept so exit() can tell whether mMeal changed, for example
     * through a new meal type picked here.
     */
    private Meal mInitialMeal;

    /**
     * Read from the arguments with a default of -1. It chooses between the select and unselect
     * labels, and it sets the popup flag in selectDefaultMeal.
     */
    private long mMealId;

    /**
     * Empty when no date was passed. An empty date blocks adding and also changes which meal types
     * the picker offers.
     */
    private String mMealDate;

    /**
     * True only when a non-empty date was given and the arguments asked for adding.
     */
    private boolean mIsAdding;

    public static Bundle createBundle(final MealPreview meal, final String mealDate, final MealType mealType, final boolean add) {
        // Passes -1 as the meal id, so the form later labels its button select (not unselect) and
        // posts its selection with the popup flag set.
        return createBundle(meal, -1L, mealDate, mealType, add);
    }


    public static Bundle createBundle(final MealPreview meal, final long mealId, final String mealDate, final MealType mealType, final boolean add) {
        Bundle args = new Bundle();
        // The preview travels as a marshalled byte array. The type is stored only when non-null,
        // so a missing type makes onViewCreated fall back to MealType.getDefaultMealType for the
        // date.
        args.putByteArray(BUNDLE_KEY_MEAL, ParcelableUtils.marshall(meal));
        args.putBoolean(BUNDLE_KEY_MEAL_ADDING, add);
        args.putString(BUNDLE_KEY_DIARY_DATE, mealDate);
        if (mealType != null) {
            args.putInt(BUNDLE_KEY_MEAL_TYPE, mealType.getValue());
        }
        args.putLong(BUNDLE_KEY_MEAL_ID, mealId);
        return args;
    }


    public static MealForm newInstance(final Bundle arguments) {
        MealForm fragment = new MealForm();
        fragment.setArguments(arguments);
        return fragment;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        final Bundle args = getArguments();
        mMealId = args.getLong(BUNDLE_KEY_MEAL_ID, -1L);
        mMealDate = args.getString(BUNDLE_KEY_DIARY_DATE, "");
        // Builds the working meal from the preview held in the arguments. The full meal replaces
        // it once getMeal answers.
        mMeal = new Meal(ParcelableUtils.unmarshall(args.getByteArray(BUNDLE_KEY_MEAL), MealPreview.CREATOR));
        if (args.containsKey(BUNDLE_KEY_MEAL_TYPE)) {
            mMeal.type = MealType.fromInteger(args.getInt(BUNDLE_KEY_MEAL_TYPE));
        } else {
            mMeal.type = MealType.getDefaultMealType(mMealDate);
        }
        // For example, add=true with an empty date gives false, and the button then offers select
        // or unselect instead of adding.
        mIsAdding = !TextUtils.isEmpty(mMealDate) && args.getBoolean(BUNDLE_KEY_MEAL_ADDING);
        // The argument fields are set before this call. mTitleTextView and mServingView, used
        // below, are assigned only in bindChildForm and bindChildFormBottom.
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);

        // Close others activities referencing this meal
        EventBus.getDefault().post(new CloseActivitiesEvent(mUniqueId, mMeal.id, new String[]{NAME}));

        setTitle(mMeal.name);
        mTitleTextView.setText(mMeal.name);

        // The meal-type picker only matters when adding to the diary, so it is hidden otherwise.
        mServingView.setMealTypeVisibility(mIsAdding ? View.VISIBLE : View.GONE);
        mFoodsView.setTitle(getString(R.string.foods));
        mFoodsView.setButtonsVisibility(View.GONE);
        mServingView.setMealServingVisibility(View.GONE);
        // The list is limited by whether a date is set. Picking a type updates mMeal.type, the
        // serving view and the bottom buttons, and the dialog is held only through a WeakReference
        // in mCurrentDialogFragment.
        mServingView.setMealTypeClickListener((view_) -> {
            final AppCompatDialogFragment dialogMajorNutrient = new ListDialogFragment.Builder(getActivity())
                    .setTitle(getString(R.string.meal))
                    .setItems(MealType.toStringArray(TextUtils.isEmpty(mMealDate)), MealType.getValues(TextUtils.isEmpty(mMealDate)))
                    .setCurrentSelection(mMeal.type != null ? mMeal.type.getValue() : -1)
                    .setOnActionDialogSelectedListener(new ListDialogFragment.OnActionDialogSelectedListener() {

                        @Override
                        public void onChoiceSelected(int which) {
                            LOGD(TAG, "Update meal type #" + mMeal.id);
                            mMeal.type = MealType.fromInteger(which);
                            mServingView.setMealType(mMeal.type);
                            setBottomBarButtons();
                        }


                        @Override
                        public void onClearClick() {

                        }


                        @Override
                        public void onCancelClick() {

                        }

                    }).create();
            mCurrentDialogFragment = new WeakReference<>(dialogMajorNutrient);
        });
        startDataLoading();
    }


    @Override
    protected int getChildFormLayoutResource() {
        return R.layout.meal_form;
    }


    @Override
    protected int getChildFormBottomLayoutResource() {
        return R.layout.meal_bottom_serving;
    }


    @Override
    protected void bindChildForm(View contentView) {
        mTitleTextView = contentView.findViewById(R.id.title);
        mNutrientsResumeView = contentView.findViewById(R.id.nutrients_resume);
        mFoodsView = contentView.findViewById(R.id.foods);
        mNutrientsView = (SliceDietNutrients) contentView.findViewById(R.id.nutrients);
        mServingView = (SliceServing) contentView.findViewById(R.id.serving);
        mDateView = (TextPreference) contentView.findViewById(R.id.date);
        mCreatedByView = (SliceCreatedBy) contentView.findViewById(R.id.created_by);
    }


    @Override
    protected void bindChildFormBottom(View contentView) {
        super.bindChildFormBottom(contentView);
        // mServingView is also assigned in bindChildForm from the same id; whichever binding runs
        // last decides which view the form drives.
        mServingView = (SliceServing) contentView.findViewById(R.id.serving);
    }


    @Override
    protected View.OnClickListener getOnClickRetryConnectionListener() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // A retry reloads by the id of the meal currently held, not by mMealId.
                getMeal(mMeal.id);
            }

        };
    }


    @Override
    protected View.OnClickListener getOnClickButtonListener() {
        // The generic button reuses the retry listener, so both trigger a reload.
        return getOnClickRetryConnectionListener();
    }


    @Override
    protected void startDataLoading() {
        getMeal(mMeal.id);
    }


    private void refreshMeal(final Meal meal) {
        // The server's meal replaces mMeal but would drop the type chosen locally, so the type is
        // saved first and put back afterwards.
        final MealType bck_mealType = mMeal.type;
        mMeal = meal;
        mMeal.type = bck_mealType;
        try {
            // Only the first successful load sets the snapshot, so later reloads are still
            // compared against what the user first saw.
            if (mInitialMeal == null) {
                mInitialMeal = new Meal(mMeal);
            }
            setTitle(mMeal.name);
            mTitleTextView.setText(mMeal.name);
            mCreatedByView.setAuthor(User.getLoggedUser(), this);
            setImages(UIUtils.getLargeWideImageUrl(mMeal.images));
            // Placeholders until the nutrients have been computed
            mNutrientsResumeView.setInfo(R.id.characteristic_energy, EnergyUnits.getCurrentEnergyUnit().toString(), "-");
            mNutrientsResumeView.setInfo(R.id.characteristic_carbs, getString(R.string.carbohydrates), "-");
            mNutrientsResumeView.setInfo(R.id.characteristic_proteins, getString(R.string.proteins), "-");
            mNutrientsResumeView.setInfo(R.id.characteristic_fats, getString(R.string.fats), "-");
            // Foods
            mFoodsView.clear();
            if (mMeal.foods != null && mMeal.foods.size() > 0) {
                mFoodsView.setVisibility(View.VISIBLE);
                ArrayList<String> elements = new ArrayList<>();
                for (FoodPreview food : mMeal.foods) {
                    // Each food becomes one formatted line of serving and name. With no foods, the
                    // whole ingredients slice is hidden.
                    elements.add(StringUtils.formatServingFoodRecipe(food.serving, food.name));
                }
                mFoodsView.setText(elements);
            } else {
                mFoodsView.setVisibility(View.GONE);
            }
            mServingView.setMealType(mMeal.type);
            // Add new work into queue
            MyApplication.getInstance().getJobManager().addJobInBackground(MealJob.computeMealNutrients(mMeal.nutrients, true, mUniqueId));
            // Set button actions
            setBottomBarButtons();
            // Success
            adviseDataTreatment(true);
        } catch (Exception ex) {
            // Any failure while filling the views is logged, reported to Crashlytics and signalled
            // as a failed load through adviseDataTreatment(false).
            LOGE(TAG, "refreshMeal() failed: ", ex);
            CrashlyticsUtils.log(TAG, ex);
            adviseDataTreatment(false);
        }
    }


    @Override
    protected void setBottomBarButtons() {
        // Adding shows add_into_diary. Otherwise the label is unselect when mMealId is not -1 and
        // select when it is. Every label routes to save().
        setBottomBarButton(R.id.bottom_bar_generic_button, mIsAdding ? getString(R.string.add_into_diary) : getString(mMealId != -1 ? R.string.unselect : R.string.select), null, (v) -> {
            save();
        });
        refreshBottomBarVisibility();
    }


    @Override
    public void exit() {
        // Notify the others if the meal has been modified
        if (mInitialMeal != null && mMeal != null && !mInitialMeal.equals(mMeal)) {
            EventBus.getDefault().post(new RefreshMealEvent(mUniqueId, mMeal.id));
        }
        super.exit();
    }


    /**
     * This method is called on the same thread as its event post.
     */
    @Subscribe
    public void onEvent(MealNotFoundEvent event) {
        // Ignores this form's own posts. It closes through super.exit() so no RefreshMealEvent is
        // sent for a meal that no longer exists.
        if (event.mUniqueId != mUniqueId && (event.mId == mMeal.id)) {
            LOGD(TAG, "MealNotFoundEvent received:");
            // This meal has removed and can't be accessed no more
            super.exit();
        }
    }


    /**
     * This method is called on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshUnitsEvent event) {
        LOGD(TAG, "RefreshUnitsEvent received:");
        if (mMeal != null) {
            // Load meal properties to display according to new unit system
            getMeal(mMeal.id);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MealJob.RefreshMealNutrientsEvent event) {
        LOGD(TAG, "RefreshMealNutrientsEvent received:");
        // Only the nutrient job queued by this form, and only a successful one, fills the figures.
        if (mMeal != null && event.mIsSuccessful && event.mUniqueId == mUniqueId) {
            refreshMealCharacteristicsAndNutrients();
        }
    }


    @Subscribe
    public void onEvent(final RefreshMealEvent event) {
        LOGD(TAG, "RefreshMealEvent received:");
        // Events from other forms either show a waiting popup while their change is in progress or
        // reload the meal once it is done. This form's own re-post in the job handler is skipped
        // here.
        if (event.mUniqueId != mUniqueId) {
            if (!event.mInProgress) {
                getMeal(mMeal.id);
            } else {
                showWaitingPopup();
            }
        }
    }


    /**
     * This method is called on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MealJob.RefreshMealEvent event) {
        LOGD(TAG, "RefreshMealEvent received:");
        // Any open dialog is dismissed first, whatever the result.
        destroyCurrentDialog();
        if (mMeal != null) {
            if (event.mIsSuccessful) {
                if (event.mMeal.id == mMeal.id) {
                    // Tells other forms to reload before refreshing this one. A failed job only
                    // shows a tip and keeps the current data.
                    EventBus.getDefault().post(new RefreshMealEvent(mUniqueId, mMeal.id));
                    refreshMeal(event.mMeal);
                }
            } else {
                showTipMessage(getString(R.string.meal_to_update_failed));
            }
        }
    }


    /**
     * This method is called on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MealJob.DeleteMealEvent event) {
        LOGD(TAG, "DeleteMealEvent received:");
        // Closes through super.exit() only after this meal's deletion succeeded, skipping the
        // change notice.
        if (mMeal != null && event.mMealId == mMeal.id && event.mIsSuccessful) {
            super.exit();
        }
    }


    /**
     * Asynchronously get the meal information.
     */
    private void getMeal(final long mealId) {
        // Cancels any earlier request first. When offline no request is sent, and the form keeps
        // whatever it already shows.
        cancelPendingGetRequest();
        if (isConnectivityAvailable()) {
            mNetworkPendingGetRequest = getWebServicesModule().provideRestApiNutrition().getMeal(new RestApiNutrition.OnGetMealListener() {

                @Override
                public void onResult(Meal food) {
                    if (isAdded()) {
                        LOGD(TAG, "Successful to getMeal() #" + mealId);
                        refreshMeal(food);
                    }
                }


                @Override
                public void onFailure(GenericException ex) {
                    if (isAdded()) {
                        LOGE(TAG, "Failed to getMeal() #" + mealId + " " + ex.toString(), ex);
                        // A 404 tells other forms through MealNotFoundEvent that the meal is gone
                        // and closes this one. A 403 shows the server's message and closes. Any
                        // other error marks the load as failed.
                        if (ex.getStatusCode() == 404) {
                            showTipMessage(getString(R.string.meal_not_found));
                            // This Meal has removed and can't be accessed no more
                            EventBus.getDefault().post(new MealNotFoundEvent(mUniqueId, mealId));
                            // Close form
                            exit();
                        } else if (ex.getStatusCode() == 403) {
                            showTipMessage(ex.getMessage());
                            // Close form
                            exit();
                        } else {
                            adviseDataTreatment(false);
                        }
                    }
                }

            }, mealId);
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_meal_form, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    protected void getMenuItemsDrawable(ArrayList<Drawable> drawables) {
        super.getMenuItemsDrawable(drawables);
    }


    @Override
    protected float getAppBarHeightFormat() {
        return 1.95f;
    }


    @Override
    protected boolean isFavoriteItemMenuEnable() {
        return true;
    }


    @Override
    protected boolean isOptionsItemMenuEnable() {
        return true;
    }


    @Override
    protected void openOptionsBottomSheet() {
        // MODIFY opens the wizard with the current meal and date. DELETE asks for confirmation,
        // and only the positive button calls deleteMeal.
        new MealDialogFragment.Builder(getActivity(), mIsAdding)
                .setOnActionDialogSelectedListener(buttonId -> {
                    switch (MealDialogFragment.getAction(buttonId)) {
                        case MODIFY:
                            UIUtils.startActivityFade(MealForm.this, MealWizardActivity.newInstance(mMeal, mMealDate));
                            break;
                        case DELETE:
                            final AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
                            mCurrentDialogFragment = new WeakReference<>(builder.setContent(getString(R.string.delete_meal_confirmation))
                                    .setPositiveButtonText(getString(R.string.delete))
                                    .setPositiveButtonTextColor(ContextCompat.getColor(MealForm.this.getContext(), R.color.red))
                                    .setNegativeButtonText(getString(R.string.no))
                                    .setOnActionDialogSelectedListener(new AlertDialogFragment.OnActionDialogSelectedListener() {

                                        @Override
                                        public void onPositiveClick() {
                                            deleteMeal();
                                        }


                                        @Override
                                        public void onNegativeClick() {
                                        }


                                        @Override
                                        public void onCancelClick() {
                                        }

                                    })
                                    .create());
                            break;
                    }
                })
                .create();
    }


    private void deleteMeal() {
        // The deletion runs as a background job and the form exits at once, without waiting for
        // the outcome. Offline, only an error message is shown.
        if (NetworkUtils.isConnectivityAvailable()) {
            MyApplication.getInstance().getJobManager().addJobInBackground(MealJob.deleteMeal(mMeal.id));
            exit();
        } else {
            showErrorMessage(getString(R.string.no_internet_connection_subtitle));
        }
    }


    private void addMealIntoDiary() {
        if (NetworkUtils.isConnectivityAvailable()) {
            // Queues the diary insert with the date and the meal type picked here, then exits
            // without waiting.
            MyApplication.getInstance().getJobManager().addJobInBackground(MealJob.addMealDiary(mMeal.id, mMealDate, mMeal.type));
            exit();
        } else {
            showErrorMessage(getString(R.string.no_internet_connection_subtitle));
        }
    }


    private void selectDefaultMeal() {
        // The popup flag is set when mMealId is 0 or below, for example the -1 default, and the
        // form exits right after posting.
        EventBus.getDefault().post(new SelectMealEvent(mMeal, mMeal.type, mMealId <= 0));
        exit();
    }

    private final View.OnClickListener mOnClickSave = (View view) -> save();

    private final View.OnClickListener mOnClickCancel = (View view) -> exit();

    private void save() {
        // Repeated taps are gated by mMultiClicksFilter. The chosen type is stored for the date
        // before any branch runs, so it is saved even when the add is refused.
        if (mMultiClicksFilter.isClickEnable()) {
            // Save the last meal type setting
            if (mMeal != null) {
                MealType.saveMealTypeSelection(mMealDate, mMeal.type);
            }
            if (mIsAdding) {
                // A meal without foods is not added; an alert explains why, and the form stays
                // open.
                if (mMeal.foods != null && mMeal.foods.size() > 0) {
                    addMealIntoDiary();
                } else {
                    final AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
                    mCurrentDialogFragment = new WeakReference<>(builder.setContent(getString(R.string.add_meal_into_diary_no_food))
                            .setPositiveButtonText(getString(R.string.ok))
                            .setOnActionDialogSelectedListener(new AlertDialogFragment.OnActionDialogSelectedListener() {

                                @Override
                                public void onPositiveClick() {

                                }


                                @Override
                                public void onNegativeClick() {

                                }


                                @Override
                                public void onCancelClick() {

                                }

                            })
                            .create());
                }
            } else {
                selectDefaultMeal();
            }
        }
    }


    private void refreshMealCharacteristicsAndNutrients() {
        // Energy shows the kcal or kJ figure to match the current unit, replacing the dashes set
        // in refreshMeal. The carbohydrate, protein and fat figures follow, and the full nutrient
        // list last.
        mNutrientsResumeView.setInfo(R.id.characteristic_energy, EnergyUnits.getCurrentEnergyUnit().toString(), (EnergyUnits.getCurrentEnergyUnit() == EnergyUnits.KILOCALORIES) ? mMeal.nutrients.getNutrient(NutrientType.KCAL).computed : mMeal.nutrients.getNutrient(NutrientType.KJ).computed);
        BasicNutrient nutrient = mMeal.nutrients.getNutrient(NutrientType.CARB);
        mNutrientsResumeView.setInfo(R.id.characteristic_carbs, getString(R.string.carbohydrates), nutrient.computed);
        nutrient = mMeal.nutrients.getNutrient(NutrientType.PROT);
        mNutrientsResumeView.setInfo(R.id.characteristic_proteins, getString(R.string.proteins), nutrient.computed);
        nutrient = mMeal.nutrients.getNutrient(NutrientType.FAT);
        mNutrientsResumeView.setInfo(R.id.characteristic_fats, getString(R.string.fats), nutrient.computed);
        mNutrientsView.refreshNutrients(mMeal.nutrients);
    }

}
