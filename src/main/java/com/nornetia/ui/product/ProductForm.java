/*
 * Shows one product: it builds a placeholder Product from the launch arguments, fetches the full
 * product from the server, then fills the title, description, images, tags, author and a list of
 * contained items. A subscription product gets a price area with a subscribe or unsubscribe button
 * in a dedicated bottom layout. Any other product gets bottom-bar buttons that open an external
 * URL or a purchase sheet. mProduct is the shared state: it is set before super.onViewCreated and
 * replaced wholesale in refreshProduct. EventBus handlers keep several open instances in step,
 * either closing them, reloading, or marking the product as purchased.
 */
package com.nornetia.ui.product;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.jobs.nutrition.RecipeJob;
import com.nornetia.jobs.program.ProgramJob;
import com.nornetia.jobs.training.TrainingJob;
import com.nornetia.jobs.util.PurchaseJob;
import com.nornetia.jobs.workout.WorkoutJob;
import com.nornetia.model.ImageLabel;
import com.nornetia.model.ImagesList;
import com.nornetia.model.generic.GenericItem;
import com.nornetia.model.generic.Section;
import com.nornetia.model.nutritionplan.NutritionPlanPreview;
import com.nornetia.model.product.Product;
import com.nornetia.model.product.ProductPreview;
import com.nornetia.model.program.ProgramPreview;
import com.nornetia.model.recipe.RecipePreview;
import com.nornetia.model.training.TrainingPreview;
import com.nornetia.model.user.Subscription;
import com.nornetia.model.user.User;
import com.nornetia.model.workout.WorkoutPreview;
import com.nornetia.network.RestApiBrowse;
import com.nornetia.network.error.GenericException;
import com.nornetia.ui.adapter.ItemPremiumSubscriptionAdapter;
import com.nornetia.ui.adapter.generic.ItemSectionAdapter;
import com.nornetia.ui.dialog.AlertDialogFragment;
import com.nornetia.ui.dialog.PurchaseBottomSheetDialogFragment;
import com.nornetia.ui.event.CloseActivitiesEvent;
import com.nornetia.ui.event.EmailValidationEvent;
import com.nornetia.ui.event.ExternalOrderEvent;
import com.nornetia.ui.event.ProductNotFoundEvent;
import com.nornetia.ui.event.PurchaseProductEvent;
import com.nornetia.ui.event.RefreshUnitsEvent;
import com.nornetia.ui.event.RefreshUserAccountTypeEvent;
import com.nornetia.ui.event.RefreshUserLoggedEvent;
import com.nornetia.ui.event.RefreshUserLoggedSubscriptionDetailsEvent;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.generic.GenericItemsListFragment;
import com.nornetia.ui.nutritionplan.NutritionPlanForm;
import com.nornetia.ui.program.ProgramForm;
import com.nornetia.ui.recipe.RecipeForm;
import com.nornetia.ui.settings.SettingsActivity;
import com.nornetia.ui.training.TrainingForm;
import com.nornetia.ui.training.TrainingVideoClassRunnerActivity;
import com.nornetia.ui.widget.button.BottomBarButtonsView;
import com.nornetia.ui.widget.form.ContentFormFragment;
import com.nornetia.ui.widget.slice.SliceAbstractList;
import com.nornetia.ui.widget.slice.SliceCreatedBy;
import com.nornetia.ui.widget.text.BackgroundLabelTextView;
import com.nornetia.ui.workout.WorkoutForm;
import com.nornetia.util.ColorUtils;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Product detail form; it reacts to premium-subscription selection through the adapter listener,
 * and its purchase flows go through the base form's billing and dialog helpers.
 */
public class ProductForm extends ContentFormFragment implements ItemPremiumSubscriptionAdapter.Listener {
    /**
     * Used both as the tag on the CloseActivitiesEvent this form posts and as the name that
     * onEvent(CloseActivitiesEvent) matches against, so other open product forms recognise the
     * event.
     */
    public static final String NAME = "ProductForm";
    private static final String TAG = LogUtils.makeLogTag(ProductForm.class);
    /**
     * Holds a ProductPreview marshalled to a byte array; onViewCreated checks this key before the
     * URL key.
     */
    public static final String BUNDLE_KEY_PRODUCT_PREVIEW = "product_preview";
    /**
     * Lets the form open with only a URL; the real data comes from getProduct, which requests by
     * mProduct.url.
     */
    public static final String BUNDLE_KEY_PRODUCT_URL = "product_url";
    public static final String BUNDLE_KEY_PRODUCT = "product";

    /**
     * Starts as a placeholder built from the arguments and is replaced by the server result in
     * refreshProduct; most event handlers check it for null before using it.
     */
    private Product mProduct;
    private AppCompatTextView mTitleTextView;
    private AppCompatTextView mDescriptionTextView;
    private ChipGroup mTagsView;
    private SliceCreatedBy mCreatedByView;
    private SliceAbstractList mListView;
    /**
     * These bottom views are bound only in bindChildFormBottom, which belongs to the subscription
     * bottom layout, and refreshProduct touches them only for subscription products.
     */
    private AppCompatTextView mOriginalPriceTextView;
    private AppCompatTextView mPriceTextView;
    private BackgroundLabelTextView mDiscountTextView;
    private BottomBarButtonsView mPurchaseButtonView;
    private AppCompatTextView mIndicationTextView;
    private AppCompatTextView mRightsTextView;

    /**
     * Routes taps on items in the product's content list to the matching detail screen, and
     * toggles favorites on those items.
     */
    private ItemSectionAdapter.ItemSectionListener mListListener = new ItemSectionAdapter.ItemSectionListener() {
        @Override
        public void onClickItem(GenericItem item) {
            // The short form delegates to the full handler with no payload and position -1, so
            // both paths share the type dispatch below.
            onClickItem(item, null, -1);
        }

        @Override
        public void onClickItem(GenericItem item, Object payload, int position) {
            // Drops rapid repeated taps so the same screen is not started twice.
            if (mMultiClicksFilter.isClickEnable()) {
                if (item instanceof ProgramPreview) {
                    ProgramPreview programPreview = (ProgramPreview) item;
                    // If the user already has their own copy of the program, that copy is opened
                    // with the logged user; otherwise the catalogue program is opened from its
                    // preview.
                    if (programPreview.userProgram != null) {
                        UIUtils.startActivityFade(ProductForm.this,
                                GenericActivity.newInstance(GenericActivity.GenericType.PROGRAM,
                                        ProgramForm.createBundle(programPreview.userProgram, User.getLoggedUser(), true, -1L)));
                    } else {
                        UIUtils.startActivityFade(ProductForm.this,
                                GenericActivity.newInstance(GenericActivity.GenericType.PROGRAM,
                                        ProgramForm.createBundle(programPreview, -1L)));
                    }
                } else if (item instanceof WorkoutPreview) {
                    WorkoutPreview workoutPreview = (WorkoutPreview) item;
                    // Tutorials that bypass the detail screen go straight to the video class
                    // runner.
                    if (workoutPreview.isTutorialWithByPassDetail()) {
                        UIUtils.startActivityFade(ProductForm.this,
                                TrainingVideoClassRunnerActivity.newInstance(TrainingVideoClassRunnerActivity.createBundle(workoutPreview, -1L)));
                    } else if (workoutPreview.id == 0) {
                        String workoutUrl = NetworkUtils.getBaseServerUrl("workouts");
                        UIUtils.startActivityFade(getActivity(),
                                GenericActivity.newInstance(GenericActivity.GenericType.GENERIC_ITEMS,
                                        GenericItemsListFragment.createBundle(workoutUrl, null),
                                        getString(R.string.main_menu_item_workout), null));
                    } else {
                        UIUtils.startActivityFade(ProductForm.this,
                                GenericActivity.newInstance(GenericActivity.GenericType.WORKOUT,
                                        WorkoutForm.createBundle(workoutPreview, -1L)));
                    }
                } else if (item instanceof ProductPreview) {
                    ProductPreview productPreview = (ProductPreview) item;
                    UIUtils.startActivityFade(ProductForm.this,
                            GenericActivity.newInstance(GenericActivity.GenericType.PRODUCT,
                                    ProductForm.createBundle(productPreview)));
                } else if (item instanceof RecipePreview) {
                    RecipePreview recipePreview = (RecipePreview) item;
                    UIUtils.startActivityFade(ProductForm.this,
                            GenericActivity.newInstance(GenericActivity.GenericType.RECIPE,
                                    RecipeForm.createBundle(recipePreview, false, -1L)));
                } else if (item instanceof NutritionPlanPreview) {
                    NutritionPlanPreview nutritionPlanPreview = (NutritionPlanPreview) item;
                    UIUtils.startActivityFade(ProductForm.this,
                            GenericActivity.newInstance(GenericActivity.GenericType.NUTRITION_PLAN,
                                    NutritionPlanForm.createBundle(nutritionPlanPreview)));
                } else if (item instanceof TrainingPreview) {
                    TrainingPreview trainingPreview = (TrainingPreview) item;
                    UIUtils.startActivityFade(ProductForm.this,
                            GenericActivity.newInstance(GenericActivity.GenericType.TRAINING,
                                    TrainingForm.createBundle(User.getLoggedUser(), trainingPreview)));
                }
            }
        }

        @Override
        public void onClickFavoriteItem(GenericItem item) {
            // Each branch flips isFavorite on the in-memory preview first, so the list reflects it
            // at once, and then queues a background job to persist the change. This handler has no
            // multi-click filter.
            if (item instanceof WorkoutPreview) {
                WorkoutPreview workoutPreview = (WorkoutPreview) item;
                workoutPreview.isFavorite = !workoutPreview.isFavorite;
                MyApplication.getInstance().getJobManager().addJobInBackground(WorkoutJob.setFavoriteWorkout(workoutPreview, -1L));
            } else if (item instanceof ProgramPreview) {
                ProgramPreview programPreview = (ProgramPreview) item;
                programPreview.isFavorite = !programPreview.isFavorite;
                MyApplication.getInstance().getJobManager().addJobInBackground(ProgramJob.setFavoriteProgram(programPreview, -1L));
            } else if (item instanceof RecipePreview) {
                RecipePreview recipePreview = (RecipePreview) item;
                recipePreview.isFavorite = !recipePreview.isFavorite;
                MyApplication.getInstance().getJobManager().addJobInBackground(RecipeJob.setFavoriteRecipe(recipePreview));
            } else if (item instanceof TrainingPreview) {
                // Training favorites depend on the logged user's canSetFavorite flag; without it
                // the unlock-feature prompt is shown and nothing is toggled.
                if (User.getLoggedUser().canSetFavorite) {
                    TrainingPreview trainingPreview = (TrainingPreview) item;
                    trainingPreview.isFavorite = !trainingPreview.isFavorite;
                    MyApplication.getInstance().getJobManager().addJobInBackground(TrainingJob.setFavoriteTraining(trainingPreview, User.getLoggedUser().id, -1L));
                } else {
                    unlockFeature(getString(R.string.unlock_feature_favorite_training));
                }
            }
        }

        // The section, item-button and footer callbacks do nothing on this screen.
        @Override
        public void onClickSectionButton(Section section) {
        }

        @Override
        public void onClickItemButton(GenericItem item, int position) {
        }

        @Override
        public void onClickFooterButton(GenericItem item) {
        }
    };

    /**
     * The preview is marshalled into bytes under BUNDLE_KEY_PRODUCT_PREVIEW; onViewCreated
     * unmarshals it with ProductPreview.CREATOR.
     */
    public static Bundle createBundle(ProductPreview productPreview) {
        Bundle bundle = new Bundle();
        bundle.putByteArray(BUNDLE_KEY_PRODUCT_PREVIEW, ParcelableUtils.marshall(productPreview));
        return bundle;
    }

    /**
     * Builds arguments carrying only a product URL; the form then shows "-" as its name until the
     * server answers.
     */
    public static Bundle createBundle(String productUrl) {
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_KEY_PRODUCT_URL, productUrl);
        return bundle;
    }

    public static ProductForm newInstance(Bundle bundle) {
        ProductForm fragment = new ProductForm();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // When both keys are present, the preview wins and the URL key is ignored.
        if (bundle.containsKey(BUNDLE_KEY_PRODUCT_PREVIEW)) {
            mProduct = new Product(ParcelableUtils.unmarshall(bundle.getByteArray(BUNDLE_KEY_PRODUCT_PREVIEW),
                    ProductPreview.CREATOR));
        } else if (bundle.containsKey(BUNDLE_KEY_PRODUCT_URL)) {
            mProduct = new Product();
            // "-" is the visible title until refreshProduct replaces the placeholder.
            mProduct.name = "-";
            mProduct.url = bundle.getString(BUNDLE_KEY_PRODUCT_URL);
        }

        // mProduct is assigned before this call because getChildFormBottomLayoutResource reads
        // mProduct.isSubscription(). The views used just below, such as mTitleTextView and
        // mListView, are assigned only in bindChildForm.
        super.onViewCreated(view, savedInstanceState);

        // Asks other open ProductForm instances showing the same product id to close. This
        // instance ignores its own event because onEvent(CloseActivitiesEvent) rejects a matching
        // mUniqueId.
        EventBus.getDefault().post(new CloseActivitiesEvent(mUniqueId, mProduct.id, new String[]{NAME}));
        setTitle(mProduct.name);
        mTitleTextView.setText(mProduct.name);

        // Makes links inside the HTML description clickable.
        mDescriptionTextView.setMovementMethod(LinkMovementMethod.getInstance() );
        mListView.setListener(mListListener);

        // Loading always goes through startDataLoading, which calls getProduct.
        startDataLoading();
    }

    @Override
    protected int getChildFormLayoutResource() {
        return R.layout.product_form;
    }

    @Override
    protected int getChildFormBottomLayoutResource() {
        // Returning -1 means no bottom layout. The choice follows whatever mProduct holds at the
        // moment of the call, which is the placeholder during first setup.
        return mProduct.isSubscription() ? R.layout.form_bottom_product : -1;
    }

    @Override
    protected void bindChildForm(View view) {
        mTitleTextView = (AppCompatTextView) view.findViewById(R.id.title);
        mDescriptionTextView = (AppCompatTextView) view.findViewById(R.id.description);
        mTagsView = (ChipGroup) view.findViewById(R.id.tags);
        mCreatedByView = (SliceCreatedBy) view.findViewById(R.id.created_by);
        mListView = (SliceAbstractList) view.findViewById(R.id.content);
    }

    @Override
    protected void bindChildFormBottom(View view) {
        // The base class binds its own bottom views first; the subscription-specific ones are
        // added afterwards.
        super.bindChildFormBottom(view);
        mOriginalPriceTextView = (AppCompatTextView) view.findViewById(R.id.previous_price);
        mPriceTextView = (AppCompatTextView) view.findViewById(R.id.price);
        mDiscountTextView = (BackgroundLabelTextView) view.findViewById(R.id.discount);
        mIndicationTextView = (AppCompatTextView) view.findViewById(R.id.indication);
        mPurchaseButtonView = (BottomBarButtonsView) view.findViewById(R.id.button);
        mRightsTextView = (AppCompatTextView) view.findViewById(R.id.rights);
    }

    @Override
    protected void onPurchaseSuccessful(String purchaseSku) {
        // Reacts only when the completed sku matches this product's purchase sku. The raw purchase
        // field is null-checked before getPurchase() is dereferenced.
        if (mProduct.purchase != null && StringUtils.equals(mProduct.getPurchase().sku, purchaseSku)) {
            mProduct.setPurchaseSuccessful();
            setBottomBarButtons();
            // Other forms showing the same product receive this event and mark their copy
            // purchased; this instance skips it by mUniqueId.
            EventBus.getDefault().post(new PurchaseProductEvent(mUniqueId, mProduct.id));
            showTipMessage(getString(R.string.purchase_successful));
        }
    }

    @Override
    protected View.OnClickListener getOnClickRetryConnectionListener() {
        // Retry simply repeats the product request.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getProduct();
            }
        };
    }

    @Override
    protected View.OnClickListener getOnClickButtonListener() {
        // The generic form button reuses the retry behaviour and reloads the product.
        return getOnClickRetryConnectionListener();
    }

    @Override
    protected void startDataLoading() {
        getProduct();
    }

    private void getProduct() {
        // With no connectivity no request is made and nothing is reported here. The pending
        // request is kept in mNetworkPendingGetRequest.
        if (isConnectivityAvailable()) {
            mNetworkPendingGetRequest = getWebServicesModule().provideRestApiBrowse().getProduct(new RestApiBrowse.OnGetProductListener() {
                @Override
                public void onResult(Product product) {
                    // Callbacks may arrive after the fragment is detached, so both result paths do
                    // nothing unless isAdded().
                    if (isAdded()) {
                        LogUtils.LOGD(TAG, "Successful to getProduct() #" + mProduct.id);
                        destroyCurrentDialog();
                        refreshProduct(product);
                    }
                }

                @Override
                public void onFailure(GenericException exception) {
                    if (isAdded()) {
                        LogUtils.LOGE(TAG, "Failed to getProduct() #" + mProduct.id + " " + exception.toString(), exception);
                        destroyCurrentDialog();
                        // 404 tells other forms this product is gone and exits. 403 shows the
                        // server's message and exits. Any other status leaves the form in its
                        // failed-data state so the retry listener can reload.
                        if (exception.getStatusCode() == 404) {
                            showTipMessage(getString(R.string.product_not_found));
                            EventBus.getDefault().post(new ProductNotFoundEvent(mUniqueId, mProduct.id));
                            exit();
                        } else if (exception.getStatusCode() == 403) {
                            showTipMessage(exception.getMessage());
                            exit();
                        } else {
                            adviseDataTreatment(false);
                        }
                    }
                }
            }, mProduct.url, User.getLoggedUser().id);
        }
    }

    private void refreshProduct(Product product) {
        // The whole object is replaced, so any local purchase state on the placeholder is
        // discarded in favour of the server's.
        mProduct = product;

        // Any exception while filling the views is logged and sent to Crashlytics, and the form
        // reports failure instead of crashing.
        try {
            mTitleTextView.setText(mProduct.name);
            setTitle(mProduct.name);
            setDescription(mProduct);
            setImages(ImagesList.getImagesFromLabel(ImageLabel.LARGE_WIDE, mProduct.images));
            setTags(mProduct.getTags(), mTagsView, null);
            mCreatedByView.setAuthor(mProduct.author, this);

            // The content list is hidden when items is null or empty.
            if (mProduct.items != null && mProduct.items.size() > 0) {
                mListView.setVisibility(View.VISIBLE);
                mListView.setData(mProduct.items);
            } else {
                mListView.setVisibility(View.GONE);
            }

            // Only subscription products fill the price area. Discount, original price and rights
            // each hide themselves when their text is empty, while price and indication are always
            // set.
            if (mProduct.isSubscription()) {
                mDiscountTextView.setText(mProduct.getPurchase().ads);
                mDiscountTextView.setBackgroundColor(ColorUtils.getThemeAccent1Color(getContext()));
                mDiscountTextView.setVisibility(!TextUtils.isEmpty(mProduct.getPurchase().ads) ? View.VISIBLE : View.GONE);

                mOriginalPriceTextView.setText(mProduct.getPurchase().originalPrice);
                // Shows the previous price struck through so it reads as a crossed-out price next
                // to the current one.
                mOriginalPriceTextView.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                mOriginalPriceTextView.setVisibility(!TextUtils.isEmpty(mProduct.getPurchase().originalPrice) ? View.VISIBLE : View.GONE);

                mPriceTextView.setText(mProduct.getPurchase().price);
                mPriceTextView.setTypeface(null, Typeface.BOLD);

                mIndicationTextView.setText(mProduct.getPurchase().indication);

                mRightsTextView.setText(CompatUtils.fromHtml(mProduct.getPurchase().rights));
                mRightsTextView.setVisibility(!TextUtils.isEmpty(mProduct.getPurchase().rights) ? View.VISIBLE : View.GONE);

                // Before purchase the button shows urlTitle with urlTitle2 as secondary text;
                // after purchase it shows the unsubscribe label with no secondary text. The click
                // reads isPurchased again when tapped, so it follows the current state.
                mPurchaseButtonView.setButton(R.id.bottom_bar_unlock_button,
                        -1,
                        !mProduct.getPurchase().isPurchased ? mProduct.getPurchase().urlTitle : getString(R.string.unsubscribe2),
                        !mProduct.getPurchase().isPurchased ? mProduct.getPurchase().urlTitle2 : null, null,
                        view -> {
                            if (mProduct.getPurchase().isPurchased) {
                                unsubscribe();
                            } else {
                                subscribe();
                            }
                        });
                // The whole button is hidden when urlTitle is empty, even if the subscription is
                // already purchased.
                mPurchaseButtonView.setVisibility(!TextUtils.isEmpty(mProduct.getPurchase().urlTitle) ? View.VISIBLE : View.GONE);
            }

            // This runs for every product; for subscriptions setBottomBarButtons only clears the
            // bar and refreshes its visibility.
            setBottomBarButtons();
            adviseDataTreatment(true);
        } catch (Exception e) {
            LogUtils.LOGE(TAG, "refreshProduct() failed: ", e);
            CrashlyticsUtils.log(TAG, e);
            adviseDataTreatment(false);
        }
    }

    private void subscribe() {
        // When the purchase can be updated, a yes/no confirmation naming the product is shown
        // first and the URL opens only on "yes". Otherwise the purchase URL opens directly. The
        // dialog is kept through a WeakReference in mCurrentDialogFragment.
        if (mProduct.getPurchase().canUpdate) {
            AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
            mCurrentDialogFragment = new WeakReference<>(builder.setContent(getString(R.string.subscription_upgrade_confirmation, mProduct.name))
                    .setPositiveButtonText(getString(R.string.yes))
                    .setPositiveButtonTextColor(ContextCompat.getColor(getContext(), R.color.red))
                    .setNegativeButtonText(getString(R.string.no))
                    .setOnActionDialogSelectedListener(new AlertDialogFragment.OnActionDialogSelectedListener() {
                        @Override
                        public void onPositiveClick() {
                            HelpUtils.openUrl(getActivity(), mProduct.getPurchase().url);
                        }

                        @Override
                        public void onCancelClick() {
                        }

                        @Override
                        public void onNegativeClick() {
                        }
                    }).create());
        } else {
            HelpUtils.openUrl(getActivity(), mProduct.getPurchase().url);
        }
    }

    private void unsubscribe() {
        // Looks up the logged user's subscription by this product's sku; if the user has none, the
        // tap does nothing.
        Subscription subscription = User.getLoggedUser().getSubscription(mProduct.purchase.sku);
        if (subscription != null) {
            UIUtils.startActivityBottomToTop(getActivity(), SettingsActivity.newInstance(SettingsActivity.createBundle(SettingsActivity.Preference.SUBSCRIPTION_INFO, subscription)));
        }
    }

    /**
     * The description is rendered from HTML and hidden when the raw string is empty.
     */
    private void setDescription(Product product) {
        String description = product.getDescription();
        mDescriptionTextView.setText(CompatUtils.fromHtml(description, true));
        mDescriptionTextView.setVisibility(!TextUtils.isEmpty(description) ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void setBottomBarButtons() {
        // Clearing first lets this method be called repeatedly, after loading, a purchase or an
        // account change, without stacking buttons.
        clearBottomBarButtons();

        // Subscription products get no bar buttons here because their purchase button lives in the
        // bottom layout.
        if (!mProduct.isSubscription()) {
            // A non-empty product URL takes precedence over any purchase: the only button opens
            // that URL.
            if (!TextUtils.isEmpty(mProduct.url)) {
                setBottomBarButton(R.id.bottom_bar_generic_button, mProduct.urlTitle, view -> HelpUtils.openUrl(getActivity(), mProduct.url));
            } else {
                // An unpurchased purchase shows "unlock" with ad text and opens the purchase
                // sheet. A purchased one shows the purchase label and acts by purchase type. With
                // no purchase at all, no button is added.
                if (mProduct.getPurchase() != null && !mProduct.getPurchase().isPurchased) {
                    setBottomBarButton(R.id.bottom_bar_unlock_button, getString(R.string.unlock), -1, HelpUtils.getPurchaseAds(mProduct.purchase, mProduct.author), view -> unlockContent());
                } else if (mProduct.purchase != null && mProduct.getPurchase().isPurchased) {
                    // The purchase type is computed once when the buttons are built and captured
                    // by the click handler. STRIPE purchases open the purchase URL, and every
                    // other type reopens the purchase sheet.
                    final HelpUtils.PurchaseType type = HelpUtils.getPurchaseType(mProduct.purchase, mProduct.getAuthor(), false);
                    setBottomBarButton(R.id.bottom_bar_unlock_button, mProduct.getPurchaseLabel(getString(R.string.cancel_subscribe)), -1, null, view -> {
                        if (type == HelpUtils.PurchaseType.STRIPE) {
                            if (mProduct.getPurchase() != null) {
                                HelpUtils.openUrl(getActivity(), mProduct.getPurchase().url);
                            } else {
                                showTipMessage(getString(R.string.external_link_failed));
                            }
                        } else {
                            unlockContent();
                        }
                    });
                }
            }
        }

        refreshBottomBarVisibility();
    }

    /**
     * Opens the purchase sheet for mProduct.purchase and handles its choices: one-shot purchase,
     * purchase with credits, and reloading credits. Premium does nothing.
     */
    private void unlockContent() {
        PurchaseBottomSheetDialogFragment.Builder builder = new PurchaseBottomSheetDialogFragment.Builder(getActivity());
        mCurrentDialogFragment = new WeakReference<>(builder.setPurchase(mProduct.purchase, false, mProduct.author, false, null, null, null)
                .setOnActionDialogSelectedListener(new PurchaseBottomSheetDialogFragment.OnActionDialogSelectedListener() {
                    @Override
                    public void onBuyOnOneShot() {
                        // With a purchase URL, payment happens on the web and needs a validated
                        // email; without one, an EmailValidationEvent is posted instead. With no
                        // URL, in-app billing is started with the sku.
                        if (!TextUtils.isEmpty(mProduct.purchase.url)) {
                            if (User.getLoggedUser().isValidEmail()) {
                                HelpUtils.openUrl(ProductForm.this, mProduct.getPurchase().url);
                            } else {
                                EventBus.getDefault().post(new EmailValidationEvent(true, true));
                            }
                        } else {
                            mBillingManager.purchaseInApp(mProduct.purchase.sku);
                        }
                    }

                    @Override
                    public void onBuyWithCredits() {
                        // Buying with credits also needs a validated email. It then shows the
                        // credits confirmation text, and only "yes" shows the waiting popup and
                        // queues the PurchaseJob tagged with mUniqueId.
                        if (User.getLoggedUser().isValidEmail()) {
                            AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
                            mCurrentDialogFragment = new WeakReference<>(
                                    builder.setContent(mProduct.purchase.credits.buyConfirmation)
                                            .setPositiveButtonText(getString(R.string.yes))
                                            .setNegativeButtonText(getString(R.string.no))
                                            .setOnActionDialogSelectedListener(new AlertDialogFragment.OnActionDialogSelectedListener() {
                                                @Override
                                                public void onPositiveClick() {
                                                    showWaitingPopup();
                                                    MyApplication.getInstance().getJobManager().addJobInBackground(PurchaseJob.purchase(mUniqueId, mProduct.purchase.sku));
                                                }

                                                @Override
                                                public void onCancelClick() {
                                                }

                                                @Override
                                                public void onNegativeClick() {
                                                }
                                            }).create());
                        } else {
                            EventBus.getDefault().post(new EmailValidationEvent(true, true));
                        }
                    }

                    @Override
                    public void onReloadCredits(String url) {
                        UIUtils.startActivityFade(getActivity(),
                                GenericActivity.newInstance(GenericActivity.GenericType.GENERIC_ITEMS,
                                        GenericItemsListFragment.createBundle(url, null),
                                        getString(R.string.buy_credits), null));
                    }

                    @Override
                    public void onBuyWithPremium() {
                    }
                }).create());
    }

    @Subscribe
    public void onEvent(CloseActivitiesEvent event) {
        // Exits only if the event names this form, came from another instance, and either targets
        // every product (data id -1) or this product's id.
        if (event.find(NAME) && event.mUniqueId != mUniqueId && (event.mDataId == -1 || mProduct != null && event.mDataId == mProduct.id)) {
            LogUtils.LOGD(TAG, "CloseActivitiesEvent received:");
            exit();
        }
    }

    @Subscribe
    public void onEvent(ProductNotFoundEvent event) {
        // Another instance got a 404 for this same product, so this one closes as well.
        if (event.mUniqueId != mUniqueId && event.mId == mProduct.id) {
            LogUtils.LOGD(TAG, "ProductNotFoundEvent received:");
            exit();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshUserAccountTypeEvent event) {
        LogUtils.LOGD(TAG, "RefreshUserAccountTypeEvent received:");
        if (mProduct != null) {
            setBottomBarButtons();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PurchaseProductEvent event) {
        LogUtils.LOGD(TAG, "PurchaseProductEvent received:");
        // A purchase completed in another instance of this product is mirrored locally, and the
        // buttons and description are redrawn without a server call.
        if (event.mUniqueId != mUniqueId && mProduct != null && mProduct.id == event.mProductId) {
            if (mProduct.purchase != null) {
                mProduct.setPurchaseSuccessful();
                setBottomBarButtons();
                setDescription(mProduct);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshUnitsEvent event) {
        LogUtils.LOGD(TAG, "RefreshUnitsEvent received:");
        if (mProduct != null) {
            getProduct();
        }
    }

    @Subscribe
    public void onEvent(ExternalOrderEvent event) {
        LogUtils.LOGD(TAG, "ExternalOrderEvent received");
        if (mProduct != null) {
            getProduct();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshUserLoggedEvent event) {
        LogUtils.LOGD(TAG, "RefreshUserLoggedEvent received");
        if (mProduct != null) {
            getProduct();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshUserLoggedSubscriptionDetailsEvent event) {
        LogUtils.LOGD(TAG, "RefreshUserLoggedSubscriptionDetailsEvent received");
        if (mProduct != null) {
            getProduct();
        }
    }

    @Override
    protected boolean isBillingEnable() {
        // Returns true so the base form treats this screen as one that uses billing, which
        // unlockContent relies on for in-app purchases.
        return true;
    }

    @Override
    public void onSelectSubscription(com.nornetia.model.purchase.Subscription subscription) {

    }
}
