/*
 * Shows one nutrition plan's details and lets the user unlock it, add it to the diary, leave it or
 * delete it. The createBundle overloads pack the arguments, onViewCreated decodes them and then
 * calls getPlan, which fetches the full plan over REST. refreshPlan binds that plan to the views.
 * Each user action enqueues a background job or starts a purchase, and the outcome comes back as
 * an EventBus event that reloads the plan, shows a message or exits. mNutritionPlan is the shared
 * state that every handler reads, and each successful load or update replaces it. mPlanDate keeps
 * the date of the last add request so a forced retry can reuse it.
 */
package com.nornetia.ui.nutritionplan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.jobs.form.FormJob;
import com.nornetia.jobs.nutrition.NutritionPlanJob;
import com.nornetia.jobs.util.PurchaseJob;
import com.nornetia.model.ContentState;
import com.nornetia.model.TimeUnits;
import com.nornetia.model.note.File;
import com.nornetia.model.nutritionplan.AddNutritionPlanRequestParams;
import com.nornetia.model.nutritionplan.NutritionPlan;
import com.nornetia.model.nutritionplan.NutritionPlanPreview;
import com.nornetia.model.user.User;
import com.nornetia.model.user.UserCompact;
import com.nornetia.network.RestApiNutrition;
import com.nornetia.network.error.GenericException;
import com.nornetia.ui.dialog.AlertDialogFragment;
import com.nornetia.ui.dialog.NutritionPlanDialogFragment;
import com.nornetia.ui.dialog.PurchaseBottomSheetDialogFragment;
import com.nornetia.ui.event.CloseActivitiesEvent;
import com.nornetia.ui.event.EmailValidationEvent;
import com.nornetia.ui.event.NutritionPlanNotFoundEvent;
import com.nornetia.ui.event.PurchaseNutritionPlanEvent;
import com.nornetia.ui.event.RefreshUnitsEvent;
import com.nornetia.ui.event.SelectMainNavItemEvent;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.generic.GenericItemsListFragment;
import com.nornetia.ui.main.MainActivity;
import com.nornetia.ui.premium.PremiumFragment;
import com.nornetia.ui.widget.form.ContentFormFragment;
import com.nornetia.ui.widget.list.PagingList;
import com.nornetia.ui.widget.slice.SliceCreatedBy;
import com.nornetia.ui.widget.slice.SliceFilesList;
import com.nornetia.ui.widget.slice.SliceInfoBar;
import com.nornetia.ui.widget.slice.SliceMessage;
import com.nornetia.ui.widget.slice.SlicePremium;
import com.nornetia.ui.widget.text.BackgroundLabelTextView;
import com.nornetia.ui.wizard.plan.PlanWizardActivity;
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

public class NutritionPlanForm extends ContentFormFragment
{
	private static final String TAG = LogUtils.makeLogTag(NutritionPlanForm.class);

	public static final String NAME = "NutritionPlanForm";

	/**
	 * Argument key for the marshalled NutritionPlanPreview, which onViewCreated reads back.
	 */
	public static final String BUNDLE_KEY_NUTRITION_PLAN = "nutrition_plan";

	// Params
	private NutritionPlan mNutritionPlan;
	/**
	 * Filled from the "meal_date" argument, or an empty string when it is absent, and passed on to
	 * PlanWizardActivity.
	 */
	private String mDiaryDate;
	/**
	 * Holds the user from the "user_preview" argument, or else the logged-in user; getPlan sends
	 * its id only when the plan has a state.
	 */
	private UserCompact mUser;
	/**
	 * Date of the most recent add request, reused when the user confirms a forced add after a 409
	 * conflict.
	 */
	private String mPlanDate;

	// Views
	private AppCompatTextView mTitleTextView;
	/**
	 * Like the other view fields here, set by bindChildForm from R.layout.nutrition_plan_form.
	 */
	private AppCompatTextView mDescriptionTextView;
	private SlicePremium mPremiumView;
	private BackgroundLabelTextView mStateTextView;
	private SliceInfoBar mCharacteristicsView;
	private ChipGroup mTagsView;
	private SliceCreatedBy mCreatedByView;
	private SliceMessage mNotesView;
	private SliceFilesList mFilesListView;

	/**
	 * Preview only: delegates to the notification overload with -1, so there is no user and no
	 * meal date.
	 */
	public static Bundle createBundle(@NonNull NutritionPlanPreview nutritionPlan)
	{
		return createBundle(nutritionPlan, -1L);
	}

	public static Bundle createBundle(@NonNull NutritionPlanPreview nutritionPlan, @NonNull String mealDate)
	{
		return createBundle(nutritionPlan, null, mealDate);
	}

	public static Bundle createBundle(@NonNull NutritionPlanPreview nutritionPlan, @Nullable UserCompact user)
	{
		return createBundle(nutritionPlan, user, null);
	}

	/**
	 * Each optional part is written only when present: a null plan, a null user or an empty date
	 * leaves its key out. The user is copied into a new UserCompact before marshalling, and
	 * "notif_id" is always -1 on this path.
	 */
	public static Bundle createBundle(@NonNull NutritionPlanPreview nutritionPlan, @Nullable UserCompact user, @Nullable String mealDate)
	{
		Bundle bundle = new Bundle();
		if (nutritionPlan != null) {
			bundle.putByteArray(BUNDLE_KEY_NUTRITION_PLAN, ParcelableUtils.marshall(nutritionPlan));
		}
		if (user != null) {
			bundle.putByteArray("user_preview", ParcelableUtils.marshall(new UserCompact(user)));
		}
		if (!TextUtils.isEmpty(mealDate)) {
			bundle.putString("meal_date", mealDate);
		}
		bundle.putLong("notif_id", -1L);
		return bundle;
	}

	/**
	 * Stores only the plan and the notification id, so onViewCreated falls back to the logged-in
	 * user and an empty meal date.
	 */
	public static Bundle createBundle(@NonNull NutritionPlanPreview nutritionPlan, long notifId)
	{
		Bundle bundle = new Bundle();
		if (nutritionPlan != null) {
			bundle.putByteArray(BUNDLE_KEY_NUTRITION_PLAN, ParcelableUtils.marshall(nutritionPlan));
		}
		bundle.putLong("notif_id", notifId);
		return bundle;
	}

	/**
	 * Builds a preview from the id alone; for example, id 42 gives a form that knows only that id
	 * until getPlan returns the full plan.
	 */
	public static Bundle createBundle(long nutritionPlanId)
	{
		return createBundle(new NutritionPlanPreview(nutritionPlanId), -1L);
	}

	public static NutritionPlanForm newInstance(@NonNull Bundle bundle)
	{
		NutritionPlanForm nutritionPlanForm = new NutritionPlanForm();
		nutritionPlanForm.setArguments(bundle);
		return nutritionPlanForm;
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		// The arguments are decoded before super.onViewCreated, so mNutritionPlan and mUser are
		// already set when the base class runs.
		Bundle bundle = getArguments();

		mDiaryDate = bundle.getString("meal_date", "");
		// Only the preview's fields are known at this point; the full data arrives through
		// refreshPlan.
		mNutritionPlan = new NutritionPlan(ParcelableUtils.unmarshall(bundle.getByteArray(BUNDLE_KEY_NUTRITION_PLAN), NutritionPlanPreview.CREATOR));

		if (bundle.containsKey("user_preview")) {
			// The passed user is unmarshalled and wrapped in a User; the logged-in user is used
			// only when no "user_preview" key exists.
			mUser = new User(ParcelableUtils.unmarshall(bundle.getByteArray("user_preview"), UserCompact.CREATOR));
		}
		else {
			mUser = User.getLoggedUser();
		}

		super.onViewCreated(view, savedInstanceState);

		// Posts this form's mUniqueId with the plan id and NAME, so other subscribers can tell
		// this instance apart from the ones the event targets.
		EventBus.getDefault().post(new CloseActivitiesEvent(mUniqueId, mNutritionPlan.id, new String[] {NAME}));

		setHasOptionsMenu(true);
        setTitle(mNutritionPlan.getName());

		// The preview name fills the title so the screen is not blank while the full plan loads.
		mTitleTextView.setText(mNutritionPlan.getName());
		mDescriptionTextView.setMovementMethod(LinkMovementMethod.getInstance());
		mFilesListView.setHeader(getString(R.string.files));
		// The notes slice is hidden here, and nothing in this class makes it visible again.
		mNotesView.setVisibility(View.GONE);

		// Get nutrition plan
		startDataLoading();
	}

	@Override
	protected int getChildFormLayoutResource()
	{
		return R.layout.nutrition_plan_form;
	}

	@Override
	protected void bindChildForm(@NonNull View v)
	{
		// Runs against the child layout; onViewCreated uses these fields only after
		// super.onViewCreated returns.
		mTitleTextView = v.findViewById(R.id.title);
		mStateTextView = v.findViewById(R.id.state);
		mPremiumView = v.findViewById(R.id.premium);
		mCharacteristicsView = v.findViewById(R.id.characteristics);
		mDescriptionTextView = v.findViewById(R.id.description);
		mTagsView = v.findViewById(R.id.tags);
		mCreatedByView = v.findViewById(R.id.created_by);
		mNotesView = v.findViewById(R.id.notes);
		mFilesListView = v.findViewById(R.id.files);
	}

	@Override
	protected boolean isBillingEnable() {
		// Enables billing in the base class; unlockContent relies on mBillingManager for in-app
		// purchases.
		return true;
	}

	@Override
	protected void onPurchaseSuccessful(String sku)
	{
		// Purchases for any other SKU are ignored. On a match, the files are rebuilt so locked
		// entries can open, the buttons are rebuilt, and other screens are told through
		// PurchaseNutritionPlanEvent.
		if (mNutritionPlan.purchase != null && StringUtils.equals(mNutritionPlan.purchase.sku, sku))
		{
			mNutritionPlan.setPurchaseSuccessful();
			refreshFilesList();
			setBottomBarButtons();
			EventBus.getDefault().post(new PurchaseNutritionPlanEvent(mUniqueId, mNutritionPlan.id));
			showTipMessage(getString(R.string.purchase_successful));
		}
	}

	@Override
	protected View.OnClickListener getOnClickRetryConnectionListener()
	{
		return new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				// Retry simply reloads the plan.
				getPlan();
			}
		};
	}

	@Override
	protected View.OnClickListener getOnClickButtonListener()
	{
		// The main content button behaves exactly like the retry action.
		return getOnClickRetryConnectionListener();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		// The plan menu is inflated before super so the base class sees its items.
		inflater.inflate(R.menu.menu_plan_form, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	protected boolean isOptionsItemMenuEnable() {
		// Options stay off until a plan with a state is loaded; openOptionsBottomSheet handles
		// only DELETE.
		return mNutritionPlan != null && mNutritionPlan.getState() != null;
	}

	@Override
	protected boolean isFavoriteItemMenuEnable() {
		return false;
	}

	@Override
	protected void startDataLoading()
	{
		getPlan();
	}

	private void getPlan()
	{
		// Without connectivity nothing is requested and no error is shown from here. The pending
		// request is kept in mNetworkPendingGetRequest.
		if (isConnectivityAvailable()) {
			mNetworkPendingGetRequest = getWebServicesModule().provideRestApiNutrition().getNutritionPlan(new RestApiNutrition.OnGetNutritionPlanListener() {

				@Override
				public void onResult(NutritionPlan nutritionPlan)
				{
					// isAdded drops results that arrive after the fragment has been detached, when
					// views and getString would be unusable.
					if (isAdded()) {
						LogUtils.LOGD(TAG, "Successful to getPlan() #" + mNutritionPlan.id);
						refreshPlan(nutritionPlan);
					}
				}

				@Override
				public void onFailure(GenericException e)
				{
					if (isAdded()) {
						LogUtils.LOGE(TAG, "Failed to getPlan() #" + mNutritionPlan.id + " " + e.toString(), e);

						// 404 shows a tip, tells other instances showing the same plan to close,
						// then exits. 403 shows the server message and exits. Any other status
						// shows the failed-data state, from which retry is possible.
						if (e.getStatusCode() == 404) {
							showTipMessage(getString(R.string.nutrition_plan_not_found));
							EventBus.getDefault().post(new NutritionPlanNotFoundEvent(mUniqueId, mNutritionPlan.id));
							exit();
						}
						else if (e.getStatusCode() == 403) {
							showTipMessage(e.getMessage());
							exit();
						}
						else {
							adviseDataTreatment(false);
						}
					}
				}
			}, mNutritionPlan.id, mNutritionPlan.getState() == null ? -1L : mUser.id);
		}
	}

	private void refreshPlan(@NonNull NutritionPlan nutritionPlan)
	{
		// mNutritionPlan is replaced first because refreshFilesList and setBottomBarButtons read
		// the field, not the parameter.
		mNutritionPlan = nutritionPlan;

		try {
			mTitleTextView.setText(nutritionPlan.getName());
            setTitle(nutritionPlan.getName());

			// State
			if (mNutritionPlan.getState() != null) {
				// The state label is only ever made visible here, never hidden again in this
				// class.
				mStateTextView.setVisibility(View.VISIBLE);
				UIUtils.setAbstractItemState(mNutritionPlan, mStateTextView, getContext());
			}

			// Characteristics
			mCharacteristicsView.setInfo(R.id.characteristic_weeks_count, getString(R.string.duration),
				getString(mNutritionPlan.getNbWeeks() > 0 ? R.string.nb_weeks : R.string.nb_days,
					mNutritionPlan.getNbWeeks() > 0 ? mNutritionPlan.getNbWeeks() : mNutritionPlan.getNbDays(),
					getResources().getQuantityString(mNutritionPlan.getNbWeeks() > 0 ? R.plurals.nb_weeks : R.plurals.nb_days,
						mNutritionPlan.getNbWeeks() > 0 ? mNutritionPlan.getNbWeeks() : mNutritionPlan.getNbDays()).toLowerCase()));
			// Start and end dates appear only for a plan with a state. The duration above prefers
			// weeks; with 0 weeks and 10 days it shows the nb_days text with 10 and the lowercased
			// day plural.
			if (mNutritionPlan.getState() != null) {
				mCharacteristicsView.setInfo(R.id.characteristic_started_date, getString(R.string.from_date),
					TimeUnits.dateToDDMMM(mNutritionPlan.getStartedAt()));
				mCharacteristicsView.setInfo(R.id.characteristic_ended_date, getString(R.string.to_date),
					TimeUnits.dateToDDMMM(mNutritionPlan.getEndedAt()));
			}
			// The recipe count is formatted the same way, with the number and its lowercased
			// plural noun.
			mCharacteristicsView.setInfo(R.id.characteristic_recipes_count, getString(R.string.recipes),
				getString(R.string.nb_recipes,
					mNutritionPlan.getNbRecipes(),
					getResources().getQuantityString(R.plurals.nb_recipes, mNutritionPlan.getNbRecipes()).toLowerCase()));

			// Picture
			setImages(mNutritionPlan.getImageUri());

			// Premium
			mPremiumView.setContent(mNutritionPlan.needSubscription, getString(R.string.premium), mNutritionPlan.getSubscriptionsInfo());

			// Description
			mDescriptionTextView.setText(CompatUtils.fromHtml(mNutritionPlan.getDescription()));
			// The description is rendered from HTML, and its links are clickable because
			// onViewCreated set LinkMovementMethod; an empty description hides the view.
			mDescriptionTextView.setVisibility(!TextUtils.isEmpty(mNutritionPlan.getDescription()) ? View.VISIBLE : View.GONE);

			// Files
			refreshFilesList();

			// Tags
			setTags(mNutritionPlan.getTags(), mTagsView, null);

			// Created by
			mCreatedByView.setAuthor(mNutritionPlan.getAuthor(), this);

		    // The buttons are rebuilt because the available actions depend on the newly loaded
		    // state and purchase.
		    setBottomBarButtons();

			// Binding finished, so the content is shown. Any exception above is logged, reported
			// to Crashlytics and shown as a failed load instead.
			adviseDataTreatment(true);
		}
		catch (Exception e) {
			LogUtils.LOGE(TAG, "refreshPlan() failed: ", e);
			CrashlyticsUtils.log(TAG, e);
			adviseDataTreatment(false);
		}
	}

	private void refreshFilesList()
	{
		// The click reads the file at that position from the current mNutritionPlan at click time.
		// An open-disabled file opens the purchase sheet instead of its URL.
		mFilesListView.setFiles(mNutritionPlan.getFiles(), new PagingList.OnItemListClickListener() {

			@Override
			public void onItemClick(int position, boolean isLongClick)
			{
				if (!((File) mNutritionPlan.getFiles().get(position)).openDisabled) {
					HelpUtils.openUrl(NutritionPlanForm.this, ((File) mNutritionPlan.getFiles().get(position)).url);
				}
				else {
					unlockContent();
				}
			}
		});
	}

	@Override
	protected void openOptionsBottomSheet()
	{
	    // Only the DELETE action is handled; any other action selected in the sheet does nothing.
	    new NutritionPlanDialogFragment.Builder(getActivity()).setOnActionDialogSelectedListener(
	        (action) -> {
				switch(NutritionPlanDialogFragment.getAction(action)) {

					case DELETE:
						deleteNutritionPlan();
						break;
				}
	        }).create();
	}

	@Override
	protected void setBottomBarButtons()
	{
		// At most one button is added after clearing. With no state, the choice depends on full
		// access: Unlock when access is missing, otherwise Plan, which opens PlanWizardActivity
		// and returns through mPlanNutritionPlanActivityResultLauncher. IN_PROGRESS gets Leave,
		// and any other state gets no button.
		clearBottomBarButtons();

		// Add button
		if (mNutritionPlan.getState() == null) {

			// Unlock button
			if (!HelpUtils.isFullAccessItem(mNutritionPlan.purchase, mNutritionPlan.needSubscription, mNutritionPlan.subscriptionsUrl)) {

				// The unlock button shows the purchase advertisement text for the plan's purchase
				// and author.
				setBottomBarButton(R.id.bottom_bar_unlock_button, getString(R.string.unlock), -1,
					HelpUtils.getPurchaseAds(mNutritionPlan.purchase, mNutritionPlan.getAuthor()), v -> unlockContent());
			}
			else {

				// Plan button
				setBottomBarButton(R.id.bottom_bar_plan_button, getString(R.string.plan), view ->
						UIUtils.startActivityForResultFade(NutritionPlanForm.this,
							PlanWizardActivity.newInstance(3, mNutritionPlan, mDiaryDate), mPlanNutritionPlanActivityResultLauncher));
			}
		}
		else if (mNutritionPlan.getState() == ContentState.IN_PROGRESS) {

			// Leave button
			setBottomBarButton(R.id.bottom_bar_leave_button, getString(R.string.leave), view -> {
				LogUtils.LOGD(TAG, "Leave nutrition plan #" + mNutritionPlan.id);
				leaveNutritionPlan();
			});
		}

		refreshBottomBarVisibility();
	}

	/**
	 * Asks for confirmation before leaving; the update job's result arrives as
	 * UpdateNutritionPlanEvent.
	 */
	private void leaveNutritionPlan()
	{
		// The multi-click filter keeps repeated taps from stacking several confirmation dialogs.
		if (mMultiClicksFilter.isClickEnable()) {

			// dialog
			mCurrentDialogFragment = new WeakReference<>(
				new AlertDialogFragment.Builder(getActivity())
					.setContent(getString(R.string.leave_nutrition_plan_confirmation))
					.setPositiveButtonText(getString(R.string.leave))
					.setPositiveButtonTextColor(ContextCompat.getColor(getActivity(), R.color.red))
					.setNegativeButtonText(getString(R.string.no))
					.setOnActionDialogSelectedListener(new AlertDialogFragment.OnActionDialogSelectedListener() {

						@Override
						public void onPositiveClick()
						{
							// Leave nutrition plan
							if (NetworkUtils.isConnectivityAvailable()) {
								showWaitingPopup();
								// Leaving is sent as a state update to CANCELED, processed in the
								// background.
								MyApplication.getInstance().getJobManager().addJobInBackground(NutritionPlanJob.updateNutritionPlan(mNutritionPlan.id, ContentState.CANCELED));

							}
							else {
								// Offline, only an error is shown and no job is queued.
								showErrorMessage(getString(R.string.no_internet_connection_subtitle));
							}
						}

						@Override
						public void onNegativeClick() {}

						@Override
						public void onCancelClick() {}
					}).create());
		}
	}

	/**
	 * Opens the purchase sheet; each callback below handles one way of paying, and most of them
	 * first check that the user's email is valid.
	 */
	private void unlockContent()
	{
		mCurrentDialogFragment = new WeakReference<>(new PurchaseBottomSheetDialogFragment.Builder(getActivity())
				.setPurchase(mNutritionPlan.purchase, mNutritionPlan.isPremium, mNutritionPlan.author, mNutritionPlan.needSubscription, mNutritionPlan.subscriptionsCaption, mNutritionPlan.subscriptionsInfo, mNutritionPlan.subscriptionsTitle)
				.setOnActionDialogSelectedListener(new PurchaseBottomSheetDialogFragment.OnActionDialogSelectedListener()
				{

					@Override
					public void onBuyOnOneShot()
					{
						// A purchase URL means an external checkout, allowed only with a valid
						// email; otherwise an email validation event is posted. Without a URL, the
						// in-app billing flow is started by SKU, and success comes back through
						// onPurchaseSuccessful.
						if (!TextUtils.isEmpty(mNutritionPlan.purchase.url)) {

							if (User.getLoggedUser().isValidEmail()) {
								HelpUtils.openUrl(NutritionPlanForm.this, mNutritionPlan.getPurchase().url);
							}
							else {
								EventBus.getDefault().post(new EmailValidationEvent(true, true));
							}
						}
						else {
							mBillingManager.purchaseInApp(mNutritionPlan.purchase.sku);
						}
					}

					@Override
					public void onBuyWithCredits()
					{
						if (User.getLoggedUser().isValidEmail()) {

							// The server-provided confirmation text is shown; on Yes a PurchaseJob
							// tagged with mUniqueId is queued.
							mCurrentDialogFragment = new WeakReference<>(new AlertDialogFragment.Builder(getActivity())
							.setContent(mNutritionPlan.purchase.credits.buyConfirmation)
							.setPositiveButtonText(getString(R.string.yes))
							.setNegativeButtonText(getString(R.string.no))
							.setOnActionDialogSelectedListener(new AlertDialogFragment.OnActionDialogSelectedListener() {

								@Override
								public void onPositiveClick()
								{
									showWaitingPopup();
									MyApplication.getInstance().getJobManager().addJobInBackground(PurchaseJob.purchase(mUniqueId, mNutritionPlan.purchase.sku));

								}

								@Override
								public void onNegativeClick() {}

								@Override
								public void onCancelClick() {}
							}).create());
						} else {
							EventBus.getDefault().post(new EmailValidationEvent(true, true));
						}
					}

					@Override
					public void onReloadCredits(String url)
					{
						// Opens a generic list at the URL given by the sheet so the user can buy
						// credits.
						UIUtils.startActivityFade(getActivity(), GenericActivity.newInstance(GenericActivity.GenericType.GENERIC_ITEMS, GenericItemsListFragment.createBundle(url, null), getString(R.string.buy_credits), null));
					}

					@Override
					public void onBuyWithPremium()
					{
						// A subscriptions URL opens that list when the email is valid; without
						// one, the generic premium screen opens bottom to top.
						if (!TextUtils.isEmpty(mNutritionPlan.subscriptionsUrl)) {

							if (User.getLoggedUser().isValidEmail()) {
								UIUtils.startActivityFade(getActivity(), GenericActivity.newInstance(GenericActivity.GenericType.GENERIC_ITEMS, GenericItemsListFragment.createBundle(mNutritionPlan.subscriptionsUrl, null), getString(R.string.subscriptions), null));
							}
							else {
								EventBus.getDefault().post(new EmailValidationEvent(true, true));
							}
						}
						else {
							UIUtils.startActivityBottomToTop(NutritionPlanForm.this, GenericActivity.newInstance(GenericActivity.GenericType.PREMIUM, PremiumFragment.createBundle(-1L)));
						}
					}

				}).create());
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(FormJob.UpdateFormEvent event)
	{
		LogUtils.LOGD(TAG, "UpdateFormEvent received:");

		// Any successful form update or delete triggers a full reload, whichever form it
		// concerned.
		if (event.mIsSuccessful && mNutritionPlan != null) {
			getPlan();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(FormJob.DeleteFormEvent event)
	{
		LogUtils.LOGD(TAG, "DeleteFormEvent received:");

		if (event.mIsSuccessful && mNutritionPlan != null) {
			getPlan();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(NutritionPlanJob.UpdateNutritionPlanEvent event)
	{
		LogUtils.LOGD(TAG, "UpdateNutritionPlanEvent received:");

		// The current dialog is closed whatever the outcome, including for other plans.
		destroyCurrentDialog();

		if (mNutritionPlan != null) {

			if (event.mIsSuccessful) {

				// The plan is refreshed only when the ids match; a failure shows its tip without
				// checking the id.
				if (event.mNutritionPlan.id == mNutritionPlan.id) {
					refreshPlan(event.mNutritionPlan);
				}
			}
			else {
				showTipMessage(getString(R.string.update_nutrition_plan_failed));
			}
		}
	}

	/**
	 * Has no threadMode, so it runs on the posting thread.
	 */
	@Subscribe
	public void onEvent(NutritionPlanNotFoundEvent event)
	{
		// Ignores the event this instance posted itself and exits only for the same plan id.
		if (event.mUniqueId != mUniqueId && event.mId == mNutritionPlan.id) {
			LogUtils.LOGD(TAG, "NutritionPlanNotFoundEvent received:");
			exit();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(RefreshUnitsEvent event)
	{
		LogUtils.LOGD(TAG, "RefreshUnitsEvent received:");

		if (mNutritionPlan != null) {
			// A unit change reloads the plan so that values are shown in the new units.
			getPlan();
		}
	}

	/**
	 * Registered as a field initializer so that registration happens while the fragment is
	 * created, which AndroidX requires. On RESULT_OK the wizard's params are sent with force "0",
	 * a first attempt that does not override.
	 */
	ActivityResultLauncher<Intent> mPlanNutritionPlanActivityResultLauncher = registerForActivityResult(
		new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {

			@Override
			public void onActivityResult(ActivityResult result) {
				if (result.getResultCode() == Activity.RESULT_OK){
					Intent data = result.getData();
					AddNutritionPlanRequestParams params = data.getParcelableExtra("plan_result");
					params.force = "0";
					planNutritionPlan(params);
				}
			}
		});

	/**
	 * Deletion asks for confirmation first; on a positive answer the removal from the diary is
	 * queued.
	 */
	private void deleteNutritionPlan() {
		mCurrentDialogFragment = new WeakReference<>(new AlertDialogFragment.Builder(getActivity())
			.setContent(getString(R.string.delete_nutrition_plan_into_diary_confirmation))
			.setPositiveButtonText(getString(R.string.delete))
			.setPositiveButtonTextColor(ContextCompat.getColor(getContext(), R.color.red))
			.setNegativeButtonText(getString(R.string.no))
			.setOnActionDialogSelectedListener(new AlertDialogFragment.OnActionDialogSelectedListener() {

				@Override
				public void onPositiveClick()
				{
					deleteNutritionPlanIntoDiary();
				}

				@Override
				public void onNegativeClick() {}

				@Override
				public void onCancelClick() {}
			}).create());
	}

	/**
	 * Sets the plan id from this form and stores the date in mPlanDate before queueing, so a later
	 * 409 retry can rebuild the request. The result arrives as AddNutritionPlanEvent.
	 */
	private void planNutritionPlan(AddNutritionPlanRequestParams params) {
		if (NetworkUtils.isConnectivityAvailable()) {
			showWaitingPopup();
			params.nutritionPlanId = Long.toString(mNutritionPlan.id);
			mPlanDate = params.date;
			MyApplication.getInstance().getJobManager().addJobInBackground(NutritionPlanJob.addNutritionPlan(params));
		}
		else {
			showErrorMessage(getString(R.string.no_internet_connection_subtitle));
		}
	}	

	private void deleteNutritionPlanIntoDiary() {
		if (NetworkUtils.isConnectivityAvailable()) {
			showWaitingPopup();
			// The result arrives as DeleteNutritionPlanEvent, which exits when the id matches.
			MyApplication.getInstance().getJobManager().addJobInBackground(NutritionPlanJob.deleteNutritionPlan(mNutritionPlan.id));
		}
		else {
			showErrorMessage(getString(R.string.no_internet_connection_subtitle));
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(NutritionPlanJob.AddNutritionPlanEvent event) {
		LogUtils.LOGD(TAG, "AddNutritionPlanEvent received:");

		// Does not check the plan id; any add event reaches this handler while a plan is set.
		if (mNutritionPlan != null) {

			if (event.mIsSuccessful) {
				destroyCurrentDialog();
				showTipMessage(getString(R.string.nutrition_plan_to_plan_successful));
				// After a successful add, the diary tab is opened at the plan's start time,
				// converted from server format to milliseconds, and this form closes.
				EventBus.getDefault().post(new SelectMainNavItemEvent(MainActivity.NAV_ITEM_DIARY, TimeUnits.dateServerToDateTime(event.mNutritionPlan.startedAt).getMillis(), 0, 2));
				exit();
			}
			else {
				destroyCurrentDialog();

				// A 409 conflict offers a forced retry that rebuilds the request from the plan id
				// and mPlanDate with force "1". Any other error shows the server message, with the
				// generic failure text as fallback.
				if (event.mErrorCode == 409) {

					mCurrentDialogFragment = new WeakReference<>(
						new AlertDialogFragment.Builder(getActivity())
							.setContent(event.mErrorMessage + " " + getString(R.string.force_nutrition_plan_to_plan))
							.setTitle(getString(R.string.force_plan))
							.setPositiveButtonText(getString(R.string.yes))
							.setPositiveButtonTextColor(ContextCompat.getColor(getContext(), R.color.red))
							.setNegativeButtonText(getString(R.string.cancel))
							.setOnActionDialogSelectedListener(new AlertDialogFragment.OnActionDialogSelectedListener() {

								@Override
								public void onPositiveClick()
								{
									AddNutritionPlanRequestParams params = new AddNutritionPlanRequestParams();
									params.nutritionPlanId = Long.toString(mNutritionPlan.id);
									params.date = mPlanDate;
									params.force = "1";
									planNutritionPlan(params);
								}

								@Override
								public void onNegativeClick() {}

								@Override
								public void onCancelClick() {}
							}).create());
				}
				else {
					showTipMessage(event.mErrorMessage, getString(R.string.nutrition_plan_to_plan_failed));
				}
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(NutritionPlanJob.DeleteNutritionPlanEvent event) {
		LogUtils.LOGD(TAG, "DeleteNutritionPlanEvent received:");

		// Only a deletion of this same plan closes the form.
		if (mNutritionPlan != null && event.mNutritionPlanId == mNutritionPlan.id) {
			destroyCurrentDialog();
			exit();	
		}
	}
}
