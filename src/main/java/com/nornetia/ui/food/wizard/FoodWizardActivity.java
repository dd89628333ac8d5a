/*
 * Runs a three-step wizard that creates a new food or edits an existing one, then sends the result
 * to the server through a background FoodJob. The static newInstance builders put the meal
 * context, and optionally a barcode, a prefilled name or a marshalled Food, into the intent
 * extras, and onCreate reads them back into fields. The pager adapter builds the main, serving and
 * nutrient step views from those fields. Scanner results, category choices and list dialogs write
 * into the same fields and push the new values into any step view that already exists. save()
 * gathers the step values into SetFoodRequestParams, and the job's result events either close the
 * wizard or show an error.
 */
package com.nornetia.ui.food.wizard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.jobs.nutrition.FoodJob;
import com.nornetia.model.food.Food;
import com.nornetia.model.food.FoodCategory;
import com.nornetia.model.food.FoodType;
import com.nornetia.model.food.FoodTypesList;
import com.nornetia.model.food.SetFoodRequestParams;
import com.nornetia.model.meal.MealType;
import com.nornetia.model.nutrition.CustomServing;
import com.nornetia.model.nutrition.CustomServingType;
import com.nornetia.model.nutrition.Serving;
import com.nornetia.ui.codereader.CodeReaderActivity;
import com.nornetia.ui.dialog.AlertDialogFragment;
import com.nornetia.ui.dialog.ExtendAlertDialogFragment;
import com.nornetia.ui.dialog.ListDialogFragment;
import com.nornetia.ui.event.CloseActivitiesEvent;
import com.nornetia.ui.event.CodeReaderEvent;
import com.nornetia.ui.event.CreateFoodEvent;
import com.nornetia.ui.event.RefreshFoodCategoriesEvent;
import com.nornetia.ui.event.RefreshFoodTypesEvent;
import com.nornetia.ui.event.SelectFoodCategoryEvent;
import com.nornetia.ui.food.BrowseFoodsListByCategoryFragment;
import com.nornetia.ui.food.FoodForm;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.widget.wizard.step.WizardBaseStepView;
import com.nornetia.ui.wizard.WizardActivity;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.LogUtils;
import com.nornetia.util.NetworkUtils;
import com.nornetia.util.ParcelableUtils;
import com.nornetia.util.UIUtils;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the main-step and serving-step listener callbacks so that the step views can ask this
 * activity to open the barcode reader, the category browser and the type and serving-unit pickers.
 */
public class FoodWizardActivity extends WizardActivity implements FoodMainStepView.OnFoodMainInformationListener, FoodServingStepView.OnFoodServingListener
{


    public static final String NAME = "GenericActivity";
    /**
     * Extra key for the barcode. The saved-state bundle uses its own key, "mBarcode", instead.
     */
    private static final String BUNDLE_KEY_BARCODE =  "barcode";
    /**
     * Extra key for a name to prefill in the main step. It is only written when the name is
     * non-empty, and onCreate falls back to "" when it is absent.
     */
    private static final String BUNDLE_KEY_FOOD_NAME =  "food_name";


    /**
     * Entry point for creating a food from a typed name. It delegates to the private builder with
     * a null barcode, so only the name, meal type, meal id and date go into the extras.
     */
    public static Intent newInstance(final String pMealDate, MealType pMealType, final long pMealId, String pFoodName)
    {
        return newInstance(pMealDate, pMealType, null, pMealId, pFoodName);
    }

    /**
     * Entry point for creating a food from a scanned barcode. A null barcode or null meal type
     * simply leaves that key out, and onCreate then keeps the field null.
     */
    public static Intent newInstance(final String pMealDate, final MealType pMealType, @Nullable final String pBarcode,
                                     final long pMealId)
    {
        Bundle wBundle = new Bundle();

        if (pBarcode != null)
        {
            wBundle.putString(BUNDLE_KEY_BARCODE, pBarcode);
        }
        if (pMealType != null)
        {
            wBundle.putInt("meal_type", pMealType.getValue());
        }

        // The meal id goes under "data_id"; onCreate reads it back into mMealId and later passes it
        // to FoodForm as the parent link id.
        wBundle.putLong("data_id", pMealId);
        wBundle.putString("meal_date", pMealDate);

        Intent wIntent = new Intent(MyApplication.getInstance(), FoodWizardActivity.class);
        wIntent.putExtras(wBundle);

        return wIntent;
    }
    /**
     * Builder used by the name-based entry point. It writes the same keys as the barcode overload,
     * plus BUNDLE_KEY_FOOD_NAME when the name has text. For example, passing "" or null leaves the
     * key out, and the wizard opens with an empty name field.
     */
    private static Intent newInstance(@NonNull final String pMealDate, final MealType pMealType, @Nullable final String pBarcode,final long pMealId, @Nullable final String pFoodName)
    {
        Bundle wBundle = new Bundle();

        if (pBarcode != null)
        {
            wBundle.putString(BUNDLE_KEY_BARCODE, pBarcode);
        }
        if (pMealType != null)
        {
            wBundle.putInt("meal_type", pMealType.getValue());
        }

        wBundle.putLong("data_id", pMealId);
        wBundle.putString("meal_date", pMealDate);
        if(!TextUtils.isEmpty(pFoodName))
        {
            wBundle.putString(BUNDLE_KEY_FOOD_NAME, pFoodName);
        }

        Intent wIntent = new Intent(MyApplication.getInstance(), FoodWizardActivity.class);
        wIntent.putExtras(wBundle);

        return wIntent;
    }
    /**
     * Entry point for editing an existing food. The Food is marshalled to a byte array under
     * "food", and the presence of that key is what makes onCreate switch the wizard into update
     * mode.
     */
    public static Intent newInstance(@NonNull final String pMealDate, final MealType pMealType, Food pFood, final long pMealId)
    {
        Bundle wBundle = new Bundle();
        wBundle.putByteArray("food", ParcelableUtils.marshall(pFood));
        if (pMealType != null)
        {
            wBundle.putInt("meal_type", pMealType.getValue());
        }

        wBundle.putLong("data_id", pMealId);
        wBundle.putString("meal_date", pMealDate);

        Intent wIntent = new Intent(MyApplication.getInstance(), FoodWizardActivity.class);
        wIntent.putExtras(wBundle);

        return wIntent;
    }

    /**
     * Holds the barcode shown in the main step and sent in save(). It is set from the extras or
     * the edited food, replaced by scan results, and kept in saved state.
     */
    private String mBarcode;
    /**
     * Holds the chosen category. When it is non-null, the serving step hides its food-type
     * selector, and its id is sent as categoryId.
     */
    private FoodCategory mFoodCategory;
    private Food mFood;
    /**
     * Set to true only when a Food arrived in the extras. It drives the subtitle, the final button
     * label and the update-or-create decision in save().
     */
    private boolean mIsFoodUpdating;
    private MealType mMealType;
    private FoodType mFoodType;
    /**
     * Starts as GRAM. onCreate replaces it with the unit of the edited food's own serving, and the
     * serving-unit dialog can change it.
     */
    private CustomServingType mCustomServingType = CustomServingType.GRAM;
    private String mMealDate;
    /**
     * Defaults to -1 when the extras carry no "data_id". It is passed on to FoodForm after a
     * successful create.
     */
    private long mMealId;
    private String mFoodName;


    /**
     * Saves only the values the user can change while the wizard is open (barcode, category, type
     * and serving unit). Each one is written only when it is non-null, so restore must check
     * containsKey. The meal data and the edited food are not saved because onCreate reads them
     * again from the intent.
     */
    @Override
    protected void onSaveInstanceState(final Bundle pOutState)
    {
        if (mBarcode != null)
        {
            pOutState.putString("mBarcode", mBarcode);
        }
        if (mFoodCategory != null)
        {
            // FoodCategory and FoodType are stored as marshalled byte arrays and are rebuilt with
            // their CREATOR in onRestoreInstanceState.
            pOutState.putByteArray("mFoodCategory", ParcelableUtils.marshall(mFoodCategory));
        }
        if (mFoodType != null)
        {
            pOutState.putByteArray("mFoodType", ParcelableUtils.marshall(mFoodType));
        }
        if (mCustomServingType != null)
        {
            pOutState.putInt("mCustomServingType", mCustomServingType.getValue());
        }
        super.onSaveInstanceState(pOutState);
    }

    /**
     * Android calls this after onCreate, so the restored values replace the ones that onCreate
     * derived from the intent extras. This keeps a barcode scanned or a category picked before
     * recreation. A missing key leaves the onCreate value in place.
     */
    @Override
    protected void onRestoreInstanceState(final Bundle pSavedInstanceState)
    {
        if (pSavedInstanceState.containsKey("mBarcode"))
        {
            mBarcode = pSavedInstanceState.getString("mBarcode");
        }
        if (pSavedInstanceState.containsKey("mFoodCategory"))
        {
            mFoodCategory = ParcelableUtils.unmarshall(pSavedInstanceState.getByteArray("mFoodCategory"), FoodCategory.CREATOR);
        }
        if (pSavedInstanceState.containsKey("mFoodType"))
        {
            mFoodType = ParcelableUtils.unmarshall(pSavedInstanceState.getByteArray("mFoodType"), FoodType.CREATOR);
        }
        if (pSavedInstanceState.containsKey("mCustomServingType"))
        {
            // The serving unit is stored as its integer value and mapped back with fromInteger,
            // the same mapping the unit dialog uses for its choices.
            mCustomServingType = CustomServingType.fromInteger(pSavedInstanceState.getInt("mCustomServingType"));
        }

        super.onRestoreInstanceState(pSavedInstanceState);

    }




    /**
     * All extras are read into fields before super.onCreate runs, so the wizard state is in place
     * before any base-class setup. For an edit, the type, category and barcode come from the Food
     * itself, which overrides any barcode extra.
     */
    @Override
    protected void onCreate(final Bundle pSavedInstanceState)
    {
        Bundle wBundle = getIntent().getExtras();
        if (wBundle != null && wBundle.containsKey(BUNDLE_KEY_BARCODE))
        {
            mBarcode = wBundle.getString(BUNDLE_KEY_BARCODE);
        }
        if (wBundle != null && wBundle.containsKey("meal_type"))
        {
            mMealType = MealType.fromInteger(wBundle.getInt("meal_type"));
        }
        if (wBundle != null && wBundle.containsKey("food"))
        {
            mFood = ParcelableUtils.unmarshall(wBundle.getByteArray("food"), Food.CREATOR);
            // In edit mode the food's own type and category become the starting selections. This
            // is what the type dialog and the serving step's type visibility see first.
            mFoodType = mFood.type;
            mFoodCategory = mFood.category;
            mBarcode = mFood.barcode;
            mIsFoodUpdating = true;
        }

        // These reads use the bundle without the null check used above, and they fall back to ""
        // for the date and -1 for the meal id.
        mMealDate = wBundle.getString("meal_date", "");
        mMealId = wBundle.getLong("data_id", -1L);

        mFoodName = wBundle.getString(BUNDLE_KEY_FOOD_NAME, "");

        // For an edited food, the serving unit starts from the unit string of the food's own
        // serving when it has one. Otherwise it stays GRAM.
        if(mFood != null)
        {
            Serving wServing = mFood.getMineServing();
            if(wServing != null)
            {
                mCustomServingType = CustomServingType.fromStringUnit(wServing.unit);
            }
        }

        super.onCreate(pSavedInstanceState);

        setTitle(getString(R.string.food));
        // The subtitle shows modification or creation according to mIsFoodUpdating, which is
        // already final at this point.
        setSubtitle(getString(mIsFoodUpdating ? R.string.modification : R.string.creation));

    }


    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Replaces the base exit with a confirmation dialog. Only the positive button calls the base
     * exit. The negative and cancel callbacks do nothing, so the user stays in the wizard. The
     * click filter prevents a second dialog from stacking on rapid taps, and the dialog is kept
     * through mCurrentDialogFragment.
     */
    @Override
    public void exit()
    {
        if (mMultiClicksFilter.isClickEnable())
        {
            AlertDialogFragment.Builder wBuilder = new AlertDialogFragment.Builder(this);
            mCurrentDialogFragment = new WeakReference<>(wBuilder.setContent(getString(R.string.food_without_saving))
                                                                               .setPositiveButtonText(getString(R.string.exit))
                                                                               .setNegativeButtonText(getString(R.string.stay))
                                                                               .setPositiveButtonTextColor(ContextCompat.getColor(this, R.color.red))
                                                                               .setOnActionDialogSelectedListener(new AlertDialogFragment.OnActionDialogSelectedListener()
                                                                               {
                                                                                   @Override
                                                                                   public void onNegativeClick()
                                                                                   {

                                                                                   }

                                                                                   @Override
                                                                                   public void onCancelClick()
                                                                                   {

                                                                                   }

                                                                                   @Override
                                                                                   public void onPositiveClick()
                                                                                   {
                                                                                       // Calls the base exit directly, because calling
                                                                                       // exit() here would open this same confirmation
                                                                                       // again.
                                                                                       FoodWizardActivity.super.exit();
                                                                                   }
                                                                               })
                                                                               .create());
        }
    }

    @Override
    protected WizardAppearanceType getWizardType()
    {
        return WizardAppearanceType.VERSION_2;
    }

    @Override
    protected WizardPagerAdapter createAdapter()
    {
        return new FoodPagerAdapter(this);
    }

    /**
     * Every step's action button only advances. This override never calls save() directly.
     */
    @Override
    protected void doUserAction(int pViewPosition)
    {
        goNextStep();
    }

    /**
     * Positions 0 and 1 label the button "next". Position 2, the nutrients step and last of the
     * three pages, and any other value, get "update" when editing and "create" otherwise.
     */
    @Override
    protected String getActionName(int pViewPosition)
    {
        String wActionName;
        switch (pViewPosition)
        {
            case 0:
                wActionName = getString(R.string.next);
                break;
            case 1:
                wActionName = getString(R.string.next);
                break;
            case 2:
                wActionName = getString(mIsFoodUpdating ? R.string.update: R.string.create);
                break;
            default:
                wActionName = getString(mIsFoodUpdating ? R.string.update: R.string.create);
        }
        return wActionName;
    }

    /**
     * Reads the three step views by the ids that FoodPagerAdapter assigns. If any page has not
     * been created, it only logs and sends nothing. Category and type ids go out as decimal
     * strings, or null when nothing is chosen. For example, a category with id 12 is sent as "12".
     */
    @Override
    protected void save()
    {
        FoodMainStepView wFoodMainStepView = (FoodMainStepView) getStepViewById(R.id.food_main_step);
        FoodNutrientsStepView wFoodNutrientsStepView = (FoodNutrientsStepView) getStepViewById(R.id.food_nutrients_step);
        FoodServingStepView wFoodServingStepView = (FoodServingStepView) getStepViewById(R.id.food_serving_step);
        if (wFoodMainStepView != null && wFoodNutrientsStepView != null && wFoodServingStepView != null)
        {
            SetFoodRequestParams wSetFoodRequestParams = new SetFoodRequestParams();
            wSetFoodRequestParams.name = wFoodMainStepView.getName();
            wSetFoodRequestParams.brand = wFoodMainStepView.getBrand();
            wSetFoodRequestParams.barcode = mBarcode;
            wSetFoodRequestParams.nutrients = wFoodNutrientsStepView.getNutrients();
            wSetFoodRequestParams.isCustomServing = wFoodNutrientsStepView.isCustomServing();
            wSetFoodRequestParams.categoryId = mFoodCategory != null ? Long.toString(mFoodCategory.id) : null;
            wSetFoodRequestParams.typeId = mFoodType != null ? Long.toString(mFoodType.id) : null;
            // A custom serving is attached only when the serving step reports it is in use. Its
            // unit is the abbreviation of mCustomServingType, so a unit picked in the dialog after
            // the view was built still applies.
            if (wFoodServingStepView.isCustomServingUsed())
            {
                wSetFoodRequestParams.serving = new CustomServing();
                wSetFoodRequestParams.serving.name = wFoodServingStepView.getCustomServingName();
                wSetFoodRequestParams.serving.quantity = wFoodServingStepView.getCustomServingValue();
                wSetFoodRequestParams.serving.unit = mCustomServingType.toAbbrString();
            }

            // Connectivity is checked before any job is queued. When offline, an error message is
            // shown, the wizard stays open and nothing is sent.
            if (NetworkUtils.isConnectivityAvailable())
            {
                // An edit becomes an update only when the edited food cannot be duplicated. In
                // every other case, including a new food, a create request is sent instead. mFood
                // is non-null whenever mIsFoodUpdating is true, so the second check is reached
                // only with a food.
                if (mIsFoodUpdating && !mFood.canBeDuplicated())
                {
                    updateFood(wSetFoodRequestParams, false);
                } else
                {
                    createFood(wSetFoodRequestParams, false);
                }
            } else
            {
                showErrorMessage(getString(R.string.no_internet_connection_subtitle));
            }
        } else
        {
            LogUtils.LOGE(TAG, "Impossible to save result; some step view(s) are null!");
        }
    }


    /**
     * Opens the code reader tagged with this wizard's mUniqueId. The result comes back as a
     * CodeReaderEvent, which is handled below only when the scan type and id match.
     */
    @Override
    public void onRunBarcodeReader()
    {
        UIUtils.startActivityFade(this, CodeReaderActivity.newInstance(CodeReaderActivity.createBundle(CodeReaderActivity.ScanType
                .FOOD_WIZARD, mUniqueId)));
    }

    /**
     * Opens the category browser seeded with the current category id, or Long.MAX_VALUE when none
     * is set. The user's choice comes back as a SelectFoodCategoryEvent.
     */
    @Override
    public void onShowFoodCategories()
    {
        UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.BROWSE_FOODS_BY_CATEGORY, BrowseFoodsListByCategoryFragment.createBundle(null, MealType.NONE, mFoodCategory != null ? mFoodCategory.id : Long.MAX_VALUE, -1L), getString(R.string.browse_by_categories), null));
    }

    /**
     * Shows the food-type picker only when FoodTypesList.get() returns a list. Otherwise the tap
     * does nothing. The preselected entry is the current type id cast to int, or -1 when no type
     * is set.
     */
    @Override
    public void onShowFoodType()
    {
        if (mMultiClicksFilter.isClickEnable())
        {
            FoodTypesList wFoodTypesList = FoodTypesList.get();
            if (wFoodTypesList != null)
            {
                ListDialogFragment.Builder wBuilder = new ListDialogFragment.Builder(this);
                mCurrentDialogFragment = new WeakReference<>(wBuilder.setTitle(getString(R.string.food_type))
                                                                                   .setItems(wFoodTypesList.toStringArray(), wFoodTypesList.getValues())
                                                                                   .setCurrentSelection(mFoodType != null ? (int) mFoodType.id : -1)
                                                                                   .setOnActionDialogSelectedListener(new ListDialogFragment.OnActionDialogSelectedListener()
                                                                                   {
                                                                                       @Override
                                                                                       public void onChoiceSelected(final int pChosen)
                                                                                       {
                                                                                           // The chosen value is mapped back through the same
                                                                                           // list. The comparison is by reference, so a
                                                                                           // different object is treated as a change and pushed
                                                                                           // to the serving step when that page exists.
                                                                                           // Otherwise the page picks it up from mFoodType when
                                                                                           // it is built.
                                                                                           FoodType wFoodType = wFoodTypesList.getFoodType(pChosen);
                                                                                           if (mFoodType != wFoodType)
                                                                                           {
                                                                                               mFoodType = wFoodType;
                                                                                               FoodServingStepView wFoodServingStepView = (FoodServingStepView) getStepViewById(R.id.food_serving_step);
                                                                                               if (wFoodServingStepView != null)
                                                                                               {
                                                                                                   wFoodServingStepView.setFoodType(mFoodType);
                                                                                               }
                                                                                           }
                                                                                       }

                                                                                       @Override
                                                                                       public void onClearClick()
                                                                                       {

                                                                                       }

                                                                                       @Override
                                                                                       public void onCancelClick()
                                                                                       {

                                                                                       }


                                                                                   })
                                                                                   .create());
            }
        }
    }

    /**
     * Shows the serving-unit picker with every CustomServingType. It preselects the current value,
     * or 0 when the field is null.
     */
    @Override
    public void onShowCustomServingType()
    {
        if (mMultiClicksFilter.isClickEnable())
        {
            ListDialogFragment.Builder wBuilder = new ListDialogFragment.Builder(this);
            mCurrentDialogFragment = new WeakReference<>(wBuilder
                                                                               .setTitle(getString(R.string.custom_serving_type))
                                                                               .setItems(CustomServingType.toStringArray(), CustomServingType.getValues
                                                                                       ())
                                                                               .setCurrentSelection(mCustomServingType != null ? mCustomServingType
                                                                                       .getValue() : 0)
                                                                               .setOnActionDialogSelectedListener(new ListDialogFragment
                                                                                                                          .OnActionDialogSelectedListener()
                                                                               {
                                                                                   @Override
                                                                                   public void onChoiceSelected(final int pChosen)
                                                                                   {
                                                                                       // The chosen item value is converted with
                                                                                       // fromInteger, the same mapping used when restoring
                                                                                       // saved state. Only a real change is stored and
                                                                                       // pushed to an existing serving step.
                                                                                       CustomServingType wCustomServingType = CustomServingType
                                                                                               .fromInteger
                                                                                                       (pChosen);
                                                                                       if (mCustomServingType != wCustomServingType)
                                                                                       {
                                                                                           mCustomServingType = wCustomServingType;
                                                                                           FoodServingStepView wFoodServingStepView =
                                                                                                   (FoodServingStepView) getStepViewById
                                                                                                           (R.id.food_serving_step);
                                                                                           if (wFoodServingStepView != null)
                                                                                           {
                                                                                               wFoodServingStepView.setCustomServingType
                                                                                                       (mCustomServingType);
                                                                                           }
                                                                                       }
                                                                                   }

                                                                                   @Override
                                                                                   public void onClearClick()
                                                                                   {

                                                                                   }

                                                                                   @Override
                                                                                   public void onCancelClick()
                                                                                   {

                                                                                   }


                                                                               })
                                                                               .create());
        }
    }

    /**
     * Updates the barcode shown in the main step when that page exists. If it does not exist yet,
     * instantiateView later reads mBarcode instead.
     */
    private void refreshBarcode(final String pBarcode)
    {
        FoodMainStepView wFoodMainStepView = (FoodMainStepView) getStepViewById(R.id.food_main_step);
        if (wFoodMainStepView != null)
        {
            wFoodMainStepView.setBarcodeValue(pBarcode);
        }
    }

    /**
     * A category refresh closes the wizard through the base exit, with no confirmation. With no
     * thread mode given, EventBus runs this on the posting thread.
     */
    @Subscribe
    public void onEvent(final RefreshFoodCategoriesEvent pRefreshFoodCategoriesEvent)
    {
        LogUtils.LOGD(TAG, "RefreshFoodCategoriesEvent received:");
        super.exit();
    }

    /**
     * Handles a type refresh the same way as a category refresh. The wizard closes at once through
     * the base exit, without the unsaved-changes dialog.
     */
    @Subscribe
    public void onEvent(final RefreshFoodTypesEvent pRefreshFoodTypesEvent)
    {
        LogUtils.LOGD(TAG, "RefreshFoodTypesEvent received:");
        super.exit();
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final CodeReaderEvent pBarcodeEvent)
    {
        LogUtils.LOGD(TAG, "BarcodeEvent received");

        // Accepts only scans started from this wizard instance. A scan from another screen or
        // another wizard carries a different scan type or source id and is ignored.
        if (pBarcodeEvent.mScanType == CodeReaderActivity.ScanType.FOOD_WIZARD && pBarcodeEvent.mUniqueIdSrc == mUniqueId)
        {
            mBarcode = pBarcodeEvent.mBarcode.content;
            refreshBarcode(mBarcode);
        }
    }

    /**
     * Unlike the barcode handler, this applies any category selection without checking its source.
     * The field is updated even when the step views are missing, and instantiateView then reads
     * it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final SelectFoodCategoryEvent pSelectFoodCategoryEvent)
    {
        LogUtils.LOGD(TAG, "SelectFoodCategoryEvent received");
        mFoodCategory = pSelectFoodCategoryEvent.mFoodCategory;
        FoodMainStepView wFoodMainStepView = (FoodMainStepView) getStepViewById(R.id.food_main_step);
        FoodServingStepView wFoodServingStepView = (FoodServingStepView) getStepViewById(R.id.food_serving_step);
        if (wFoodMainStepView != null && wFoodServingStepView != null)
        {
            wFoodMainStepView.setCategoryName(mFoodCategory != null ? mFoodCategory.name : "");
            // Selecting a category hides the food-type selector, and a null category shows it
            // again. instantiateView applies the same rule when the serving page is built.
            wFoodServingStepView.setFoodTypeVisibility(mFoodCategory != null ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Posts a CloseActivitiesEvent naming FoodForm.NAME with this wizard's id, shows the waiting
     * popup and queues the create job in the background. The wizard stays open until
     * FoodJob.CreateFoodEvent arrives. Every call in this file passes false for pIsCustom.
     */
    private void createFood(final SetFoodRequestParams pSetFoodRequestParams, final boolean pIsCustom)
    {
        EventBus.getDefault().post(new CloseActivitiesEvent(mUniqueId, new String[]{FoodForm.NAME}));
        showWaitingPopup();
        MyApplication.getInstance().getJobManager().addJobInBackground(FoodJob.createFood(pSetFoodRequestParams, pIsCustom));
    }

    /**
     * Handles the result of the create job on the main thread. The current dialog is destroyed
     * first on both outcomes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final FoodJob.CreateFoodEvent pEvent)
    {
        LogUtils.LOGD(TAG, "CreateFoodEvent received:");

        destroyCurrentDialog();
        if (pEvent.mIsSuccessful)
        {
            // Only when the server returns a non-empty category id is it converted with
            // HelpUtils.toLong and broadcast in a CreateFoodEvent.
            if(!TextUtils.isEmpty(pEvent.mCategoryId))
            {
                EventBus.getDefault().post(new CreateFoodEvent(HelpUtils.toLong(pEvent.mCategoryId)));
            }

            // On success, opens FoodForm for the new food with the wizard's meal date, type and
            // id, then leaves through the base exit so the unsaved-changes dialog is skipped.
            UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.FOOD,
                                                                        FoodForm.createBundle(pEvent.mFood, mMealDate, mMealType, true, mMealId)));
            super.exit();
        } else
        {
            // The server's message is preferred, and the generic create-failed text is used only
            // when that message is empty or null. The wizard stays open so the user can retry.
            String wError = !TextUtils.isEmpty(pEvent.mErrorMessage) ? pEvent.mErrorMessage : getString(R.string.food_to_create_failed);
            showError(wError);
        }
    }

    /**
     * Queues the update job for the edited food's id and shows the waiting popup. pIsUploadAnyway
     * is false on the first attempt and true when the user forces the update after a 422 response.
     */
    private void updateFood(final SetFoodRequestParams pSetFoodRequestParams, final boolean pIsUploadAnyway)
    {
        showWaitingPopup();
        MyApplication.getInstance().getJobManager().addJobInBackground(FoodJob.updateFood(mFood.id, pSetFoodRequestParams, pIsUploadAnyway));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final FoodJob.RefreshFoodEvent pFoodUpdatedEvent)
    {
        LogUtils.LOGD(TAG, "RefreshFoodEvent received:");
        final FoodJob.RefreshFoodEvent wEvent = pFoodUpdatedEvent;
        destroyCurrentDialog();

        // A 422 status gets its own dialog offering a forced update. Any other failure shows a
        // message, and success simply closes the wizard, with no FoodForm opened as happens after
        // a create.
        if (!wEvent.mIsSuccessful)
        {
            if(wEvent.mHttpStatusCode == 422)
            {
                ExtendAlertDialogFragment.Builder wBuilder = new ExtendAlertDialogFragment.Builder(this);
                mCurrentDialogFragment = new WeakReference<>(wBuilder.setContent(getString(R.string.food_to_update_values_errors))
                                                                                   .setPositiveButtonText(getString(R.string.force_update))
                                                                                   .setPositiveButtonTextColor(ContextCompat.getColor(this, R.color.red))
                                                                                   .setChoice1ButtonText(getString(R.string.cancel))

                                                                                   .setOnActionDialogSelectedListener(new ExtendAlertDialogFragment
                                                                                                                              .OnActionDialogSelectedListener()
                                                                                   {
                                                                                       @Override
                                                                                       public void onPositiveClick()
                                                                                       {
                                                                                           // Resends the exact request parameters carried back
                                                                                           // in the event, with the force flag set, so the
                                                                                           // values the user entered are not rebuilt from the
                                                                                           // step views.
                                                                                           updateFood(wEvent.mSetFoodRequestParams, true);
                                                                                       }

                                                                                       @Override
                                                                                       public void onChoice1Click()
                                                                                       {

                                                                                       }

                                                                                       @Override
                                                                                       public void onNegativeClick()
                                                                                       {

                                                                                       }

                                                                                       @Override
                                                                                       public void onChoice2Click()
                                                                                       {

                                                                                       }

                                                                                       @Override
                                                                                       public void onCancelClick()
                                                                                       {

                                                                                       }

                                                                                       @Override
                                                                                       public void onChoice3Click()
                                                                                       {

                                                                                       }
                                                                                   })
                                                                                   .create());
            }
            else
            {
                // For non-422 failures, the server message is used when it is present, and the
                // generic update-failed text otherwise.
                String wError = !TextUtils.isEmpty(wEvent.mErrorMessage) ? wEvent
                        .mErrorMessage : getString(R.string.food_to_update_failed);
                showError(wError);
            }
        } else
        {
            super.exit();
        }
    }

    /**
     * Builds the wizard pages in a fixed order: main (0), serving (1) and nutrients (2). Each view
     * gets the id that save() and the event handlers use to find it later, and each is seeded from
     * the activity fields at the moment it is built.
     */
    private class FoodPagerAdapter extends WizardPagerAdapter
    {

        FoodPagerAdapter(final Context pContext)
        {
            super(pContext);
        }

        @Override
        protected View instantiateView(int position)
        {
            WizardBaseStepView wWizardBaseStepView = null;
            FoodMainStepView wFoodMainStepView;
            FoodNutrientsStepView wFoodNutrientsStepView;
            FoodServingStepView wFoodServingStepView;
            switch (position)
            {
                case 0:
                    wFoodMainStepView = new FoodMainStepView(getContext());
                    wWizardBaseStepView = wFoodMainStepView;
                    wFoodMainStepView.setFood(mFood);
                    wWizardBaseStepView.setId(R.id.food_main_step);
                    wFoodMainStepView.setBarcodeValue(mBarcode);
                    // The name extra is applied only for a new food, so an edited food always
                    // shows its own name.
                    if(mFood == null)
                    {
                        wFoodMainStepView.setName(mFoodName);
                    }

                    break;
                case 1:
                    wFoodServingStepView = new FoodServingStepView(getContext());
                    wWizardBaseStepView = wFoodServingStepView;
                    wFoodServingStepView.setFood(mFood);
                    wFoodServingStepView.setFoodType(mFoodType);
                    wFoodServingStepView.setCustomServingType(mCustomServingType);
                    // Applies the same visibility rule as the category event, so a page built
                    // after a category is picked already hides the type selector.
                    wFoodServingStepView.setFoodTypeVisibility(mFoodCategory != null ? View.GONE : View.VISIBLE);
                    wWizardBaseStepView.setId(R.id.food_serving_step);
                    break;
                case 2:
                    wFoodNutrientsStepView = new FoodNutrientsStepView(getContext());
                    wWizardBaseStepView = wFoodNutrientsStepView;
                    wFoodNutrientsStepView.setFood(mFood);
                    wWizardBaseStepView.setId(R.id.food_nutrients_step);
                    break;
            }
            // Positions outside 0 to 2 fall through the switch and return null, and getCount keeps
            // the pager within those three.
            return wWizardBaseStepView;
        }

        @Override
        public int getCount()
        {
            return 3;
        }

        /**
         * Under the standard PagerAdapter contract, the main step is reported as unchanged, while
         * the serving and nutrient steps return POSITION_NONE. A data-set change therefore
         * rebuilds those two pages from the current fields.
         */
        @Override
        public int getItemPosition(Object pObject)
        {
            return (pObject instanceof FoodMainStepView) ? POSITION_UNCHANGED : POSITION_NONE;
        }
    }
}
