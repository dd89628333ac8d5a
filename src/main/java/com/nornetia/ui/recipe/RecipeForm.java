/*
 * Shows one recipe fetched from the nutrition REST API and lets the user pick a meal type and
 * portion count, then add the recipe to the diary or update an existing diary entry; locked
 * recipes get an unlock or purchase flow instead. onViewCreated reads the arguments built by
 * createBundle and wires the listeners, and the view fields are used only after
 * super.onViewCreated returns. getRecipe then loads the recipe, and refreshRecipe fills the slices
 * and queues RecipeJob background jobs. Those jobs answer through EventBus events, which are
 * filtered by mUniqueId and update mRecipe and the views. mInitialRecipe is a snapshot from the
 * first load and is the baseline for every scaling ratio, so every ratio computation waits until
 * it exists.
 */
package com.nornetia.ui.recipe;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.jobs.nutrition.RecipeJob;
import com.nornetia.model.EnergyUnits;
import com.nornetia.model.ImageLabel;
import com.nornetia.model.ImagesList;
import com.nornetia.model.TimeUnits;
import com.nornetia.model.meal.MealType;
import com.nornetia.model.nutrition.BasicNutrient;
import com.nornetia.model.nutrition.NutrientType;
import com.nornetia.model.nutritionplan.NutritionPlanLinked;
import com.nornetia.model.recipe.Recipe;
import com.nornetia.model.recipe.RecipeGroup;
import com.nornetia.model.recipe.RecipeIngredient;
import com.nornetia.model.recipe.RecipePreparation;
import com.nornetia.model.recipe.RecipePreview;
import com.nornetia.model.user.User;
import com.nornetia.network.RestApiNutrition;
import com.nornetia.network.error.GenericException;
import com.nornetia.ui.dialog.ListDialogFragment;
import com.nornetia.ui.dialog.PurchaseDialogFragment;
import com.nornetia.ui.dialog.RecipeDialogFragment;
import com.nornetia.ui.event.CloseActivitiesEvent;
import com.nornetia.ui.event.EmailValidationEvent;
import com.nornetia.ui.event.ExternalOrderEvent;
import com.nornetia.ui.event.PurchaseRecipeEvent;
import com.nornetia.ui.event.RecipeNotFoundEvent;
import com.nornetia.ui.event.RefreshUnitsEvent;
import com.nornetia.ui.event.RefreshUserAccountTypeEvent;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.premium.PremiumFragment;
import com.nornetia.ui.widget.form.ContentFormFragment;
import com.nornetia.ui.widget.slice.SliceCreatedBy;
import com.nornetia.ui.widget.slice.SliceDietNutrients;
import com.nornetia.ui.widget.slice.SliceInfoBar;
import com.nornetia.ui.widget.slice.SliceIngredients;
import com.nornetia.ui.widget.slice.SlicePremium;
import com.nornetia.ui.widget.slice.SliceRecipePreparation;
import com.nornetia.ui.widget.slice.SliceServing;
import com.nornetia.ui.widget.slice.SliceTips;
import com.nornetia.util.CompatUtils;
import com.nornetia.util.CrashlyticsUtils;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.LogUtils;
import com.nornetia.util.NetworkUtils;
import com.nornetia.util.ParcelableUtils;
import com.nornetia.util.StringUtils;
import com.nornetia.util.UIUtils;
import com.google.android.material.chip.ChipGroup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;

import static com.nornetia.util.LogUtils.LOGD;
import static com.nornetia.util.LogUtils.LOGE;

/**
 * Recipe Form: Display the information of a recipe.
 */
public class RecipeForm extends ContentFormFragment {

    /**
     * Sent with CloseActivitiesEvent so receivers can tell which kind of screen posted it.
     */
    public static final String NAME = "RecipeForm";

    public static final String BUNDLE_KEY_RECIPE = "recipe";
    public static final String BUNDLE_KEY_PARENT_LINK_ID = "data_id";
    public static final String BUNDLE_KEY_RECIPE_ID = "recipe_id";
    /**
     * Private because it is only read back through createBundle and onViewCreated; the other
     * bundle keys ("meal_date", "meal_type", "notif_id") are written as literals.
     */
    private static final String BUNDLE_KEY_RECIPE_ADDING = "recipe_adding";

    private static final String TAG = LogUtils.makeLogTag(RecipeForm.class);

    private String mDiaryDate;
    private Recipe mRecipe;
    /**
     * Copy of the recipe as first loaded; its nbOfServings is the denominator of every serving
     * ratio, and it stays null until the first successful load.
     */
    private Recipe mInitialRecipe;
    private boolean mIsReadOnly;
    private NutritionPlanLinked mPlanLinked;
    private long mParentLinkId;
    /**
     * True when the recipe is being added, as opposed to an existing entry being edited; it
     * selects the button label and whether the button is always enabled.
     */
    private boolean mIsAdding;
    /**
     * Meal type and portion count at open time, compared against the current values to detect
     * whether the user changed anything.
     */
    private MealType mInitialMealType;
    private float mInitialNbOfServings;
    /**
     * Portion count used only by the ingredient list's plus/minus buttons, independent of
     * mRecipe.nbOfServings, which drives nutrients and the saved quantity.
     */
    private float mNbOfServingsForFoods;
    private MealType mMealType;

    private AppCompatTextView mTitleTextView;
    private AppCompatTextView mTitleNutrientsResumeTextView;
    private SlicePremium mPremiumView;
    private SliceInfoBar mNutrientsResumeView;
    private SliceInfoBar mCharacteristicsView;
    private AppCompatTextView mDescriptionTextView;
    private ChipGroup mTagsView;
    private SliceCreatedBy mCreatedByView;
    private SliceIngredients mFoodsView;
    private SliceRecipePreparation mPreparationView;
    private SliceDietNutrients mNutrientsView;
    private SliceTips mTipsView;

    private SliceServing mServingView;

    public RecipeForm() {
    }

    /**
     * Opens a recipe from a bare id; the parent link id of -1 makes isFromList() true, so the
     * screen acts as an add-from-catalogue view.
     */
    public static Bundle createBundle(long recipeId) {
        return createBundle(new RecipePreview(recipeId), false, -1);
    }

    public static Bundle createBundle(RecipePreview recipe, boolean isAdding, long parentLinkId) {
        return createBundle(recipe, null, null, isAdding, parentLinkId, -1);
    }

    /**
     * The recipe preview is stored as marshalled parcel bytes; an empty diary date and a null meal
     * type are simply omitted, and onViewCreated falls back to "" and a default meal type.
     */
    public static Bundle createBundle(RecipePreview recipe, String diaryDate, MealType mealType,
                                      boolean isAdding, long parentLinkId, long notifId) {

        Bundle args = new Bundle();
        if (recipe != null) {
            args.putByteArray(BUNDLE_KEY_RECIPE, ParcelableUtils.marshall(recipe));
        }
        args.putLong("notif_id", notifId);
        args.putLong(BUNDLE_KEY_PARENT_LINK_ID, parentLinkId);
        args.putBoolean(BUNDLE_KEY_RECIPE_ADDING, isAdding);
        if (!TextUtils.isEmpty(diaryDate)) {
            args.putString("meal_date", diaryDate);
        }
        if (mealType != null) {
            args.putInt("meal_type", mealType.getValue());
        }
        return args;
    }

    public static RecipeForm newInstance(Bundle bundle) {
        RecipeForm f = new RecipeForm();
        f.setArguments(bundle);
        return f;
    }

    /**
     * A parent link id of zero or below means no existing diary or meal entry, so the recipe was
     * opened from a list and saving adds rather than updates.
     */
    private boolean isFromList() {
        return mParentLinkId <= 0;
    }

    /**
     * Arguments must be parsed before super.onViewCreated, because the serving and meal-type
     * decisions below depend on them.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Bundle arguments
        Bundle arguments = getArguments();
        mDiaryDate = arguments.getString("meal_date", "");
        mRecipe = new Recipe((RecipePreview) ParcelableUtils.unmarshall(arguments.getByteArray(BUNDLE_KEY_RECIPE), RecipePreview.CREATOR));
        mParentLinkId = arguments.getLong(BUNDLE_KEY_PARENT_LINK_ID, -1);
        mIsAdding = arguments.getBoolean(BUNDLE_KEY_RECIPE_ADDING, false);
        if (arguments.containsKey("meal_type")) {
            // A stored meal type that fromInteger cannot map leaves mMealType null, which the next
            // check replaces with the default for the diary date.
            mMealType = MealType.fromInteger(arguments.getInt("meal_type"));
        }
        if (mMealType == null) {
            mMealType = MealType.getDefaultMealType(mDiaryDate);
        }
        mInitialMealType = mMealType;
        mPlanLinked = mRecipe.plan;
        // From a list the form starts at one portion; for an existing entry it starts at the
        // preview's portion count, which later counts as "unchanged".
        mInitialNbOfServings = isFromList() ? 1 : mRecipe.nbOfServings;
        mNbOfServingsForFoods = mRecipe.nbOfServings;
        // Read-only means an existing entry with no diary date that is not being added;
        // setBottomBarButtons then shows no action button.
        mIsReadOnly = TextUtils.isEmpty(mDiaryDate) && !isFromList() && !mIsAdding;

        // Super
        super.onViewCreated(view, savedInstanceState);

        // Clear other activities showing the same recipe
        EventBus.getDefault().post(new CloseActivitiesEvent(mUniqueId, mRecipe.id, NAME));

        // Options menu
        setHasOptionsMenu(true);

        // Toolbar
        setTitle(mRecipe.name);

        // Title
        mTitleTextView.setText(mRecipe.name);

        // Serving bottom bar
        if (mMealType != null) {
            mServingView.setMealType(mMealType);
        }
        // The serving bar is hidden for custom meals, and the meal-type picker is hidden when the
        // recipe belongs to a nutrition plan.
        mServingView.setVisibility(isForCustomMeal() ? View.GONE : View.VISIBLE);
        mServingView.setMealTypeVisibility(mPlanLinked != null ? View.GONE : View.VISIBLE);
        mServingView.setScaleIconVisibility(View.GONE);
        mServingView.setValueRegex("0|5");
        mServingView.setValue(Float.toString(isFromList() ? 1 : mInitialNbOfServings));
        // The plural form takes an int, so a value such as 2.5 portions is truncated to 2 here.
        mServingView.setScale(getResources().getQuantityString(R.plurals.nb_portions, isFromList() ? 1 : (int) mInitialNbOfServings).toLowerCase());
        mServingView.setValueChangedListener(new SliceServing.OnValueChangedListener() {
            @Override
            public void onValueChanged(String value) {
                // Ignores input before the first load (mInitialRecipe null) and input equal to the
                // current portion count, so only real changes trigger a recompute.
                if (isAdded()) {
                    scrollToTop();
                    String formattedValue = StringUtils.formatStringFloatToServer(value);
                    if (mRecipe != null && mInitialRecipe != null && !TextUtils.isEmpty(formattedValue) && !StringUtils.equals(formattedValue, Float.toString(mRecipe.nbOfServings))) {
                        mRecipe.nbOfServings = HelpUtils.toFloat(formattedValue);
                        // Scales relative to the recipe as loaded: a recipe for 4 set to 2
                        // portions gives ratio 0.5.
                        float ratio = Math.abs(mRecipe.nbOfServings / mInitialRecipe.nbOfServings);
                        refreshNbServings(ratio);
                    }
                }
            }
        });

        // Description
        mDescriptionTextView.setMovementMethod(LinkMovementMethod.getInstance());

        // Foods
        mFoodsView.setTitle(getString(R.string.ingredients));
        mFoodsView.setMinusButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mInitialRecipe != null) {
                    // Steps by half a portion with a floor of 1; for a recipe of 4 currently at 4,
                    // one press gives 3.5 and ratio 3.5/4 = 0.875.
                    mNbOfServingsForFoods = Math.max(1, mNbOfServingsForFoods - 0.5f);
                    float ratio = Math.abs(mNbOfServingsForFoods / mInitialRecipe.nbOfServings);
                    refreshFoodsQuantity(ratio, mNbOfServingsForFoods);
                }
            }
        });
        mFoodsView.setPlusButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mInitialRecipe != null) {
                    // Same half-portion step, capped at 100 portions.
                    mNbOfServingsForFoods = Math.min(100, mNbOfServingsForFoods + 0.5f);
                    float ratio = Math.abs(mNbOfServingsForFoods / mInitialRecipe.nbOfServings);
                    refreshFoodsQuantity(ratio, mNbOfServingsForFoods);
                }
            }
        });

        // Preparation
        mPreparationView.setTitle(getString(R.string.preparation));

        // Parameters
        mServingView.setMealTypeClickListener(view1 -> {
            ListDialogFragment.Builder builder = new ListDialogFragment.Builder(getActivity());
            // Kept only as a weak reference so the fragment does not hold the dialog alive.
            mCurrentDialogFragment = new WeakReference<>(builder
                    .setTitle(getString(R.string.meal))
                    .setItems(MealType.toStringArray(), MealType.getValues())
                    .setCurrentSelection(mMealType.getValue())
                    .setOnActionDialogSelectedListener(new ListDialogFragment.OnActionDialogSelectedListener() {
                        @Override
                        public void onChoiceSelected(int position) {
                            LOGD(TAG, "Update meal type #" + mRecipe.id);
                            // The chosen list position is mapped directly through
                            // MealType.fromInteger, and the bottom bar is rebuilt so the change
                            // enables the save button.
                            mMealType = MealType.fromInteger(position);
                            mServingView.setMealType(mMealType);
                            setBottomBarButtons();
                        }

                        @Override
                        public void onCancelClick() {
                        }

                        @Override
                        public void onClearClick() {
                        }
                    })
                    .create());
        });

        // Start data loading
        startDataLoading();
    }

    @Override
    protected int getChildFormLayoutResource() {
        return R.layout.recipe_form;
    }

    @Override
    protected int getChildFormBottomLayoutResource() {
        return R.layout.form_bottom_serving;
    }

    @Override
    protected void bindChildForm(View v) {
        // Finds each content slice in the recipe_form layout; the casts fail if the layout ids
        // point to other widget types.
        mTitleTextView = (AppCompatTextView) v.findViewById(R.id.title);
        mTitleNutrientsResumeTextView = (AppCompatTextView) v.findViewById(R.id.title_nutrients_resume);
        mPremiumView = (SlicePremium) v.findViewById(R.id.premium);
        mNutrientsResumeView = (SliceInfoBar) v.findViewById(R.id.nutrients_resume);
        mCharacteristicsView = (SliceInfoBar) v.findViewById(R.id.characteristics);
        mDescriptionTextView = v.findViewById(R.id.description);
        mTagsView = (ChipGroup) v.findViewById(R.id.tags);
        mCreatedByView = (SliceCreatedBy) v.findViewById(R.id.created_by);
        mFoodsView = (SliceIngredients) v.findViewById(R.id.foods);
        mPreparationView = (SliceRecipePreparation) v.findViewById(R.id.preparation);
        mNutrientsView = (SliceDietNutrients) v.findViewById(R.id.nutrients);
        mTipsView = (SliceTips) v.findViewById(R.id.tips);
    }

    @Override
    protected void bindChildFormBottom(View v) {
        super.bindChildFormBottom(v);
        // The serving bar lives in the separate bottom layout, so it is bound here rather than in
        // bindChildForm.
        mServingView = (SliceServing) v.findViewById(R.id.serving);
    }

    @Override
    protected void onPurchaseSuccessful(String sku) {
        // Only acts when the purchased sku belongs to this recipe, so purchases made from other
        // screens do not unlock it here.
        if (mRecipe.purchase != null && StringUtils.equals(mRecipe.purchase.sku, sku)) {

            // Recipe
            mRecipe.setPurchaseSuccessful();

            // Accessibility
            refreshPremiumAccessibility();

            // Buttons
            setBottomBarButtons();

            // Event
            EventBus.getDefault().post(new PurchaseRecipeEvent(mUniqueId, mRecipe.id));

            // Message
            showTipMessage(getString(R.string.purchase_successful));
        }
    }

    @Override
    protected View.OnClickListener getOnClickRetryConnectionListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getRecipe();
            }
        };
    }

    @Override
    protected View.OnClickListener getOnClickButtonListener() {
        // The generic button also retries loading the recipe.
        return getOnClickRetryConnectionListener();
    }

    @Override
    protected void startDataLoading() {
        getRecipe();
    }

    private void getRecipe() {
        // Without connectivity nothing is requested.
        if (isConnectivityAvailable()) {
            mNetworkPendingGetRequest = getWebServicesModule().provideRestApiNutrition()
                    .getRecipe(new RestApiNutrition.OnGetRecipeListener() {
                        @Override
                        public void onResult(Recipe recipe) {
                            if (isAdded()) {
                                LOGD(TAG, "Successful to getRecipe() #" + mRecipe.id);

                                // Refresh recipe
                                refreshRecipe(recipe);
                            }
                        }

                        @Override
                        public void onFailure(GenericException ex) {
                            if (isAdded()) {
                                LOGE(TAG, "Failed to getRecipe() #" + mRecipe.id + " " + ex.toString(), ex);

                                // Advise error
                                if (ex.getStatusCode() == 404) {
                                    showTipMessage(getString(R.string.recipe_not_found));
                                    EventBus.getDefault().post(new RecipeNotFoundEvent(mUniqueId, mRecipe.id));
                                    exit();
                                } else if (ex.getStatusCode() == 403) {
                                    showTipMessage(ex.getMessage());
                                    exit();
                                } else {
                                    adviseDataTreatment(false);
                                }
                            }
                        }
                    }, mRecipe.id);
        }
    }

    private void refreshRecipe(Recipe recipe) {
        // Saved before mRecipe is replaced, so a reload can keep the portion count the user had
        // chosen.
        float previousNbOfServings = mRecipe.nbOfServings;
        mRecipe = recipe;
        try {
            // Set below on the first load and on every later reload alike.
            float ratio = 0;
            if (mInitialRecipe == null) {
                if (isFromList()) {
                    // From a list the form always starts at one portion, and the foods counter
                    // starts at the recipe's own portion count.
                    mInitialNbOfServings = 1;
                    mNbOfServingsForFoods = mRecipe.nbOfServings;
                }
                // The snapshot is taken before nbOfServings is overwritten, so it keeps the
                // server's portion count as the baseline.
                mInitialRecipe = new Recipe(mRecipe);

                // Calculate ratio before setting nbOfServings
                ratio = Math.abs(mInitialNbOfServings / mRecipe.nbOfServings);
                mRecipe.nbOfServings = mInitialNbOfServings;
            } else {
                // Reloads keep the user's current portion count.
                mRecipe.nbOfServings = previousNbOfServings;
                // On reload, if the user had chosen 3 portions of a recipe for 4, the ratio is
                // 0.75.
                ratio = Math.abs(mRecipe.nbOfServings / mInitialRecipe.nbOfServings);
            }

            // Title
            mTitleTextView.setText(recipe.name);
            setTitle(recipe.name);

            // Premium
            mPremiumView.setContent(mRecipe.needSubscription, getString(R.string.premium), mRecipe.subscriptionsInfo);

            // Characteristics and nutrients
            mNutrientsResumeView.setInfo(R.id.characteristic_energy, EnergyUnits.getCurrentEnergyUnit().toString(), "-");
            mNutrientsResumeView.setInfo(R.id.characteristic_carbs, getString(R.string.carbohydrates), "-");
            mNutrientsResumeView.setInfo(R.id.characteristic_proteins, getString(R.string.proteins), "-");
            mNutrientsResumeView.setInfo(R.id.characteristic_fats, getString(R.string.fats), "-");

            // Images
            setImages(ImagesList.getImagesFromLabel(ImageLabel.LARGE_WIDE, mRecipe.images));

            // Description
            mDescriptionTextView.setText(CompatUtils.fromHtml(mRecipe.description));
            mDescriptionTextView.setVisibility(!TextUtils.isEmpty(mRecipe.description) ? View.VISIBLE : View.GONE);

            // Tags
            setTags(mRecipe.getTags(), mTagsView, null);

            // Tips
            mTipsView.setTips(getString(R.string.tips), mRecipe.tips);

            // Created by
            mCreatedByView.setAuthor(mRecipe.author, this);

            // Characteristics
            mCharacteristicsView.setInfo(R.id.characteristic_preparation_time, getString(R.string.preparation_duration), TimeUnits.secondsToHHMMSSWithUnits(mRecipe.preparationTime * 60), R.drawable.ic_time);
            mCharacteristicsView.setInfo(R.id.characteristic_cooking_time, getString(R.string.cooking_duration), TimeUnits.secondsToHHMMSSWithUnits(mRecipe.cookingTime * 60), R.drawable.ic_time);
            mCharacteristicsView.setInfo(R.id.characteristic_level, getString(R.string.difficulty), mRecipe.getLevel(), R.drawable.ic_level);

            // Fill data
            refreshNbServings(ratio);
            // Draws the unscaled ingredients and preparations now; the quantity job below later
            // redraws only the ingredients.
            refreshFoodsPreparation(true);

            // Refresh recipe ingredient (runs as a background job)
            float foodRatio = Math.abs(mNbOfServingsForFoods / mInitialRecipe.nbOfServings);
            refreshFoodsQuantity(foodRatio, mNbOfServingsForFoods);

            // Refresh accessibility
            refreshPremiumAccessibility();

            // Bottom bar
            setBottomBarButtons();

            // Advise valid data treatment
            adviseDataTreatment(true);
        } catch (Exception e) {
            LOGE(TAG, "refreshRecipe() failed: ", e);
            CrashlyticsUtils.log(TAG, e);

            // Advise error
            adviseDataTreatment(false);
        }
    }

    private void refreshPremiumAccessibility() {
        // Full access is decided from purchase, premium, subscription and author; without it the
        // ingredient, preparation, nutrient and tip slices and the whole bottom form are hidden.
        boolean enable = HelpUtils.isFullAccessItem(mRecipe.getPurchase(), mRecipe.isPremium(), mRecipe.needSubscription, mRecipe.author);

        // Enable slices
        mFoodsView.setVisibility(enable ? View.VISIBLE : View.GONE);
        mPreparationView.setVisibility(enable && mRecipe.preparationAvailable() ? View.VISIBLE : View.GONE);
        mNutrientsView.setVisibility(enable ? View.VISIBLE : View.GONE);
        // Relies on setTips having already run in refreshRecipe, so the tips slice knows whether
        // it has content.
        mTipsView.setVisibility(enable && mTipsView.isInfoAvailable() ? View.VISIBLE : View.GONE);

        // Form bottom
        mChildFormBottom.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    private void refreshFoodsNbOfServing(float nbOfServings) {
        // The plural is chosen from the rounded count, so 1.5 portions uses the form for 2.
        mFoodsView.setSubTitle(getString(R.string.recipe_serving_persons,
                RecipePreview.formatNbOfServingToString(nbOfServings),
                getResources().getQuantityString(R.plurals.nb_portions, Math.round(nbOfServings)).toLowerCase()));
    }

    private void refreshFoodsQuantity(float ratio, float nbOfServings) {
        refreshFoodsNbOfServing(nbOfServings);
        // Runs off the main thread and answers with RefreshFoodsEvent tagged with mUniqueId, which
        // onEvent matches so only this instance applies it.
        MyApplication.getInstance().getJobManager().addJobInBackground(RecipeJob.computeFoodsQuantity(
                mRecipe.groups,
                ratio,
                nbOfServings,
                mUniqueId));
    }

    private void refreshNbServings(float ratio) {
        // Scales by the current portion count against the loaded recipe's count; the result comes
        // back as RefreshNutrientsEvent.
        mServingView.setScale(getResources().getQuantityString(R.plurals.nb_portions, Math.round(mRecipe.nbOfServings)).toLowerCase());
        MyApplication.getInstance().getJobManager().addJobInBackground(RecipeJob.computeNutrients(
                mRecipe.nutrients,
                mRecipe.groups,
                ratio,
                mRecipe.nbOfServings,
                mInitialRecipe.nbOfServings,
                mUniqueId));

        // Bottom bar
        setBottomBarButtons();
    }

    /**
     * Passing false keeps the preparation slice untouched, which is how the scaled-ingredient
     * refresh avoids redrawing the steps.
     */
    private void refreshFoodsPreparation(boolean fillPreparations) {
        mFoodsView.clear();
        if (fillPreparations) {
            mPreparationView.clear();
        }
        if (mRecipe.groups != null && mRecipe.groups.size() > 0) {
            // One list is reused for every group and for both slices, cleared before each fill.
            ArrayList<String> foods = new ArrayList<>();
            for (RecipeGroup group : mRecipe.groups) {

                // Foods
                foods.clear();
                if (group.ingredients != null) {
                    for (RecipeIngredient ingredient : group.ingredients) {
                        // Ingredients without a food are skipped; a server-formatted line is
                        // preferred over one built from serving and name.
                        if (ingredient.food != null) {
                            if (!TextUtils.isEmpty(ingredient.formattedFood)) {
                                foods.add(ingredient.formattedFood);
                            } else {
                                foods.add(StringUtils.formatServingFoodRecipe(ingredient.food.serving, ingredient.food.name));
                            }
                        }
                    }
                    mFoodsView.setText(group.name, foods);
                }

                // Preparation
                if (fillPreparations) {
                    foods.clear();
                    // Groups without preparations add no section, and empty step texts are
                    // dropped.
                    if (group.preparations != null && group.preparations.size() > 0) {
                        for (RecipePreparation preparation : group.preparations) {
                            if (!TextUtils.isEmpty(preparation.text)) {
                                foods.add(preparation.text);
                            }
                        }
                        mPreparationView.setText(group.name, foods);
                    }
                }
            }
        }
    }

    private boolean isForCustomMeal() {
        // A custom meal is an existing parent link with no diary date.
        return TextUtils.isEmpty(mDiaryDate) && !isFromList();
    }

    private boolean isAtLeastOneChange() {
        // Uses exact float comparison: an entry opened at 2 portions and set to 2.5 counts as
        // changed, and set back to 2 counts as unchanged.
        return mInitialMealType != mMealType
                || mInitialNbOfServings != mRecipe.nbOfServings;
    }

    @Override
    protected void setBottomBarButtons() {
        clearBottomBarButtons();
        // Read-only screens get no action button, only the visibility refresh at the end.
        if (!mIsReadOnly) {
            if (HelpUtils.isFullAccessItem(mRecipe.getPurchase(), mRecipe.isPremium(), mRecipe.needSubscription, mRecipe.author)) {
                boolean atLeastOneChange = !mIsAdding && isAtLeastOneChange();
                // When editing with nothing changed the button is wired to cancel and disabled;
                // when adding it is always enabled with an add label chosen by custom meal versus
                // diary.
                boolean cancel = !mIsAdding && !atLeastOneChange;
                String buttonText = mIsAdding ? (isForCustomMeal() ? getString(R.string.add_into_meal) : getString(R.string.add_into_diary)) : getString(R.string.update);
                setBottomBarButton(R.id.bottom_bar_generic_button, buttonText, cancel ? mOnClickCancel : mOnClickSave);
                setBottomBarButtonsEnabled(mIsAdding || atLeastOneChange);
            } else {
                // Locked recipes get an unlock button whose click path depends on the purchase
                // type.
                final HelpUtils.PurchaseType purchaseType = HelpUtils.getPurchaseType(mRecipe.purchase, mRecipe.author, mRecipe.needSubscription);
                setBottomBarButton(
                        R.id.bottom_bar_unlock_button,
                        mRecipe.getPurchaseLabel(getString(R.string.unlock)),
                        -1,
                        HelpUtils.getPurchaseAds(mRecipe.purchase, mRecipe.author),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (purchaseType == HelpUtils.PurchaseType.STRIPE) {
                                    // A Stripe purchase opens the purchase URL in the browser only
                                    // for a user with a valid email; otherwise an email validation
                                    // request is posted.
                                    if (mRecipe.getPurchase() != null) {
                                        if (User.getLoggedUser().isValidEmail()) {
                                            HelpUtils.openUrl(RecipeForm.this, mRecipe.getPurchase().url);
                                        } else {
                                            EventBus.getDefault().post(new EmailValidationEvent(true, true));
                                        }
                                    } else {
                                        showTipMessage(getString(R.string.external_link_failed));
                                    }
                                } else {
                                    unlockContent(false);
                                }
                            }
                        });
            }
        }
        refreshBottomBarVisibility();
    }

    private void unlockContent(boolean displaySubscriptionPages) {

        // Premium recipes, or callers asking for subscription pages, get a dialog offering in-app
        // purchase or subscription; otherwise the in-app purchase of the recipe's sku starts
        // directly.
        if (displaySubscriptionPages || mRecipe.isPremium) {
            PurchaseDialogFragment.Builder builder = new PurchaseDialogFragment.Builder(getActivity());
            mCurrentDialogFragment = new WeakReference<>(builder
                    .setTitle(getString(R.string.unlock_recipe))
                    .setDescription(mRecipe.name)
                    .setType(PurchaseDialogFragment.Type.RECIPE, mRecipe.getPurchase(), mRecipe.isPremium, mRecipe.author)
                    .setOnActionDialogSelectedListener(new PurchaseDialogFragment.OnActionDialogSelectedListener() {
                        @Override
                        public void onInAppClick() {

                            // A purchase with a URL is bought on the web after the same email
                            // check; one without a URL goes through the billing manager.
                            if (!TextUtils.isEmpty(mRecipe.purchase.url)) {
                                if (User.getLoggedUser().isValidEmail()) {
                                    HelpUtils.openUrl(RecipeForm.this, mRecipe.getPurchase().url);
                                } else {
                                    EventBus.getDefault().post(new EmailValidationEvent(true, true));
                                }
                            } else {
                                mBillingManager.purchaseInApp(mRecipe.purchase.sku);
                            }
                        }

                        @Override
                        public void onSubscriptionClick() {
                            UIUtils.startActivityBottomToTop(
                                    RecipeForm.this,
                                    GenericActivity.newInstance(GenericActivity.GenericType.PREMIUM, PremiumFragment.createBundle(-1)));
                        }

                        @Override
                        public void onCancelClick() {
                        }
                    })
                    .create());
        } else {
            mBillingManager.purchaseInApp(mRecipe.purchase.sku);
        }
    }

    @Override
    protected boolean isBillingEnable() {
        return true;
    }

    private void save() {

        // Save meal type
        MealType.saveMealTypeSelection(mDiaryDate, mMealType);

        // Add or update
        if (isForCustomMeal()) {
            if (mIsAdding) {
                addRecipeIntoMeal();
            } else {
                updateRecipeIntoMeal();
            }
        } else if (isFromList()) {
            addRecipeIntoDiary();
        } else {
            updateRecipeIntoDiary();
        }
    }

    private void addRecipeIntoMeal() {
    }

    private void deleteRecipeIntoMeal() {
    }

    private void updateRecipeIntoMeal() {
    }

    private void deleteRecipeIntoDiary() {
        // Queues the delete of the diary link for this date, then closes this screen and the other
        // screens registered under NAME.
        if (NetworkUtils.isConnectivityAvailable()) {

            // Delete recipe into diary
            MyApplication.getInstance().getJobManager().addJobInBackground(RecipeJob.deleteRecipeDiary(
                    mParentLinkId,
                    mDiaryDate));

            // Close fragments
            exit();
            EventBus.getDefault().post(new CloseActivitiesEvent(mUniqueId, NAME));
        } else {
            showErrorMessage(getString(R.string.no_internet_connection_subtitle));
        }
    }

    private void addRecipeIntoDiary() {
        if (NetworkUtils.isConnectivityAvailable()) {

            // Diary date
            if (TextUtils.isEmpty(mDiaryDate)) {
                // A missing date means today, formatted for the server.
                mDiaryDate = TimeUnits.dateTimeToDateServer(DateTime.now());
            }

            // Add recipe into diary
            MyApplication.getInstance().getJobManager().addJobInBackground(RecipeJob.addRecipeDiary(
                    mRecipe.id,
                    mDiaryDate,
                    mMealType,
                    mRecipe.nbOfServings));

            // Close fragments
            exit();
            EventBus.getDefault().post(new CloseActivitiesEvent(mUniqueId, NAME));
        } else {
            showErrorMessage(getString(R.string.no_internet_connection_subtitle));
        }
    }

    private void updateRecipeIntoDiary() {
        // With no change the screen just closes, with no network check and no job.
        if (mInitialMealType == mMealType && mInitialNbOfServings == mRecipe.nbOfServings) {

            // Close fragments
            exit();
        } else {
            if (NetworkUtils.isConnectivityAvailable()) {

                // Edit recipe into diary
                MyApplication.getInstance().getJobManager().addJobInBackground(RecipeJob.updateRecipeDiary(
                        mParentLinkId,
                        mRecipe.getPlanId(),
                        mDiaryDate,
                        mMealType,
                        mRecipe.nbOfServings));

                // Close fragments
                exit();
                EventBus.getDefault().post(new CloseActivitiesEvent(mUniqueId, NAME));
            } else {
                showErrorMessage(getString(R.string.no_internet_connection_subtitle));
            }
        }
    }

    @Override
    protected boolean isOptionsItemMenuEnable() {
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The recipe menu is inflated before the base class adds its own items.
        inflater.inflate(R.menu.menu_recipe_form, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    protected boolean isFavoriteItemMenuEnable() {
        return mRecipe != null && mRecipe.canFavorite;
    }

    @Override
    protected boolean isShareItemMenuEnable() {
        return mRecipe != null && mRecipe.canBeShared();
    }

    @Override
    protected boolean isFavoriteItem() {
        return mRecipe != null && mRecipe.isFavorite;
    }

    @Override
    protected void setFavoriteItem() {
        // The flag is toggled right away and the job runs in the background; the failure events
        // below restore the previous value.
        if (NetworkUtils.isConnectivityAvailable()) {
            mRecipe.isFavorite = !mRecipe.isFavorite;
            MyApplication.getInstance().getJobManager().addJobInBackground(RecipeJob.setFavoriteRecipe(mRecipe));
        } else {
            showErrorMessage(getString(R.string.no_internet_connection_subtitle));
        }
    }

    @Override
    protected void openOptionsBottomSheet() {
        new RecipeDialogFragment.Builder(getActivity(), mRecipe)
                .setOnActionDialogSelectedListener(new RecipeDialogFragment.OnActionDialogSelectedListener() {
                    @Override
                    public void onItemClick(int position) {
                        // Each action is matched, and every case simply breaks.
                        RecipeDialogFragment.Action selectedAction = RecipeDialogFragment.getAction(position);
                        switch (selectedAction) {
                            case DELETE:
                                break;

                            case MODIFY:
                                break;

                            default:
                                break;
                        }
                    }
                })
                .create();
    }

    private void refreshRecipeCharacteristicsAndNutrients() {

        // Characteristics
        mNutrientsResumeView.setInfo(R.id.characteristic_energy, EnergyUnits.getCurrentEnergyUnit().toString(),
                EnergyUnits.getCurrentEnergyUnit() == EnergyUnits.KILOCALORIES ?
                        mRecipe.nutrients.getNutrient(NutrientType.KCAL).computed :
                        mRecipe.nutrients.getNutrient(NutrientType.KJ).computed);
        BasicNutrient basicNutrient = mRecipe.nutrients.getNutrient(NutrientType.CARB);
        mNutrientsResumeView.setInfo(R.id.characteristic_carbs, getString(R.string.carbohydrates), basicNutrient.computed);
        basicNutrient = mRecipe.nutrients.getNutrient(NutrientType.PROT);
        mNutrientsResumeView.setInfo(R.id.characteristic_proteins, getString(R.string.proteins), basicNutrient.computed);
        basicNutrient = mRecipe.nutrients.getNutrient(NutrientType.FAT);
        mNutrientsResumeView.setInfo(R.id.characteristic_fats, getString(R.string.fats), basicNutrient.computed);

        // Nutrients
        mNutrientsView.refreshNutrients(mRecipe.nutrients);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RecipeJob.AddFavoriteEvent event) {
        LOGD(TAG, "AddFavoriteEvent received:");
        // Only a failed add for the displayed recipe is handled: the favorite flag set by
        // setFavoriteItem is reverted and the user is told.
        if (mRecipe != null && mRecipe.id == event.mRecipeId && !event.mIsSuccessful) {

            // Update item
            mRecipe.isFavorite = false;

            // Refresh favorite item menu
            refreshStateFavoriteMenuItem();

            // Message
            showTipMessage(getString(R.string.add_favorite_recipe_failed));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RecipeJob.RemoveFavoriteEvent event) {
        LOGD(TAG, "RemoveFavoriteEvent received:");
        // A failed removal sets the flag back to favorite.
        if (mRecipe != null && mRecipe.id == event.mRecipeId && !event.mIsSuccessful) {

            // Update item
            mRecipe.isFavorite = true;

            // Refresh favorite item menu
            refreshStateFavoriteMenuItem();

            // Message
            showTipMessage(getString(R.string.remove_favorite_recipe_failed));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RecipeJob.RefreshFoodsEvent event) {
        LOGD(TAG, "RefreshFoodsEvent received:");
        if (mRecipe != null && event.mIsSuccessful) {
            // Results tagged with another instance's id are ignored, so several open recipe
            // screens do not overwrite each other's quantities.
            if (event.mUniqueId == mUniqueId) {

                // Refresh
                mRecipe.groups = event.mGroups;
                // Only the ingredient list is redrawn with the scaled groups; preparation steps
                // are left as they are.
                refreshFoodsPreparation(false);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RecipeJob.RefreshNutrientsEvent event) {
        LOGD(TAG, "RefreshRecipeNutrientsEvent received:");
        if (mRecipe != null && event.mIsSuccessful) {
            if (event.mUniqueId == mUniqueId) {

                // Refresh
                mRecipe.groups = event.mGroups;
                refreshRecipeCharacteristicsAndNutrients();
            }
        }
    }

    @Subscribe
    public void onEvent(RecipeNotFoundEvent event) {
        // Another screen got a 404 for this recipe id, so this one closes too; its own post is
        // skipped by the id check.
        if (event.mUniqueId != mUniqueId && event.mId == mRecipe.id) {
            LOGD(TAG, "RecipeNotFoundEvent received:");
            super.exit();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshUnitsEvent event) {
        LOGD(TAG, "RefreshUnitsEvent received:");

        // Refresh recipe
        if (mRecipe != null) {
            // Reloads so values come back in the new units; the reload branch of refreshRecipe
            // keeps the current portion count.
            getRecipe();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PurchaseRecipeEvent event) {
        LOGD(TAG, "PurchaseRecipeEvent received:");

        // Refresh recipe if it isn't the current instance
        if (event.mUniqueId != mUniqueId && mRecipe != null && mRecipe.id == event.mRecipeId && mRecipe.purchase != null) {

            // Recipe
            mRecipe.setPurchaseSuccessful();

            // Accessibility
            refreshPremiumAccessibility();

            // Buttons
            setBottomBarButtons();
        }
    }

    @Subscribe
    public void onEvent(ExternalOrderEvent event) {
        LOGD(TAG, "ExternalOrderEvent received");

        // Refresh recipe
        if (mRecipe != null) {
            // Reloads the recipe so changes from an external order, such as purchase state, are
            // shown.
            getRecipe();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshUserAccountTypeEvent event) {
        LOGD(TAG, "RefreshUserAccountTypeEvent received:");

        // Accessibility
        if (mRecipe != null) {
            // A change of account type can grant or remove full access, so the slices and the
            // bottom bar are recomputed.
            refreshPremiumAccessibility();

            // Bottom bar (could be non accessible)
            setBottomBarButtons();
        }
    }

    /**
     * Created with the fragment, so the listener already exists when setBottomBarButtons wires it.
     */
    private final View.OnClickListener mOnClickSave = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            save();
        }
    };

    /**
     * Closes without saving; used when an existing entry is unchanged.
     */
    private final View.OnClickListener mOnClickCancel = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            exit();
        }
    };
}
