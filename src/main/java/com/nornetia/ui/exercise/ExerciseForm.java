/*
 * Shows one exercise in detail. It unpacks an exercise preview, an optional selection context and
 * a type from its arguments, fetches the full exercise, and fills the title, characteristics,
 * media, description, tags, author, muscles, records and alternatives only in refreshExercise,
 * after getExercise succeeds. When the form is opened with a selection context, the bottom bar
 * adds, replaces or toggles the exercise and then closes the screen. Record deletion and
 * favourites change local state first and roll back on failure. Duplicate, delete and edit start
 * requests or jobs, and EventBus handlers react to their results by reopening screens or closing
 * this form. Forms showing the same exercise close each other through CloseActivitiesEvent and
 * ExerciseNotFoundEvent.
 */
package com.nornetia.ui.exercise;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.jobs.exercise.ExerciseJob;
import com.nornetia.jobs.training.TrainingJob;
import com.nornetia.model.exercise.Exercise;
import com.nornetia.model.exercise.ExercisePreview;
import com.nornetia.model.exercise.ExercisesContext;
import com.nornetia.model.training.ExerciseValue;
import com.nornetia.model.user.User;
import com.nornetia.network.RestApiBase;
import com.nornetia.network.RestApiBrowse;
import com.nornetia.network.error.GenericException;
import com.nornetia.ui.adapter.ItemAlternativeExerciseAdapter;
import com.nornetia.ui.adapter.ItemAlternativeItemBaseAdapter;
import com.nornetia.ui.dialog.AlertDialogFragment;
import com.nornetia.ui.dialog.ExerciseDialogFragment;
import com.nornetia.ui.dialog.PurchaseDialogFragment;
import com.nornetia.ui.event.AddTrainingPartExercisesEvent;
import com.nornetia.ui.event.CloseActivitiesEvent;
import com.nornetia.ui.event.ExerciseNotFoundEvent;
import com.nornetia.ui.event.RefreshExerciseRecordsEvent;
import com.nornetia.ui.event.RefreshUnitsEvent;
import com.nornetia.ui.event.RefreshUserAccountTypeEvent;
import com.nornetia.ui.event.ReplaceTrainingPartExerciseEvent;
import com.nornetia.ui.event.SelectExerciseEvent;
import com.nornetia.ui.exercise.wizard.ExerciseWizardActivity;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.premium.PremiumFragment;
import com.nornetia.ui.statistics.exercise.ExerciseChartActivity;
import com.nornetia.ui.util.MultiClicksFilter;
import com.nornetia.ui.widget.form.ContentFormFragment;
import com.nornetia.ui.widget.list.PagingList;
import com.nornetia.ui.widget.slice.SliceAlternativesList;
import com.nornetia.ui.widget.slice.SliceCreatedBy;
import com.nornetia.ui.widget.slice.SliceExerciseRecordsList;
import com.nornetia.ui.widget.slice.SliceImpactedMuscles;
import com.nornetia.ui.widget.slice.SliceInfoBar;
import com.nornetia.ui.widget.youtube.PlayYoutubeVideoEvent;
import com.nornetia.util.CompatUtils;
import com.nornetia.util.CrashlyticsUtils;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.LogUtils;
import com.nornetia.util.NetworkUtils;
import com.nornetia.util.ParcelableUtils;
import com.nornetia.util.UIUtils;
import com.google.android.material.chip.ChipGroup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ExerciseForm extends ContentFormFragment {

	private static final String TAG = LogUtils.makeLogTag(ExerciseForm.class);
	/**
	 * Tag placed in CloseActivitiesEvent so that only forms of this class answer the close request
	 * that each form posts when its view is created.
	 */
	public final static String NAME = ExerciseForm.class.getSimpleName();

	public static final String BUNDLE_KEY_EXERCISE_PREVIEW = "exercise_preview";
	public static final String BUNDLE_KEY_EXERCISE = "exercise";
	public static final String BUNDLE_KEY_EXERCISE_CTX = "exercise_ctx";
	public static final String BUNDLE_KEY_EXERCISE_IS_ALTERNATIVES_UNLOCKED = "is_alternatives_locked";
	private static final String BUNDLE_KEY_EXERCISE_TYPE = "type";

	/*
	 ***********************************************************************************************

	 VIEWS

	 ***********************************************************************************************
	 */

	private AppCompatTextView mTitleTextView;
	private AppCompatTextView mDescriptionTextView;
	private ChipGroup mTagsView;
	private SliceCreatedBy mCreatedByView;
	private SliceImpactedMuscles mImpactedMuscles;
	private SliceExerciseRecordsList mRecordsView;
	private SliceAlternativesList mAlternativesView;
	private SliceInfoBar mCharacteristicsView;

	/**
	 * Starts as an Exercise built from the argument preview and is replaced by the server's full
	 * exercise on each successful load; menu and event code null-checks it before use.
	 */
	private Exercise mExercise;
	/**
	 * Copy of the first successfully loaded exercise, set once and never reset; a non-null value
	 * is how RefreshUnitsEvent knows a load has already succeeded.
	 */
	private Exercise mInitialExercise;

	/*
	 ***********************************************************************************************

	 ARGUMENTS

	 ***********************************************************************************************
	 */

	private ExercisesContext mExerciseContext = null;
	/**
	 * Snapshot of the records taken when a delete dialog opens; restoreExerciseRecords puts it
	 * back if the server rejects the deletion.
	 */
	private ArrayList<ExerciseValue> mSavedRecords;
	/**
	 * Exercise type from the arguments, empty when absent; sent with both exercise fetches and
	 * passed on to alternatives opened from this form.
	 */
	private String mType;
	/**
	 * One filter shared by every click handler here, so a fast double tap does not open two
	 * screens or dialogs.
	 */
	private final MultiClicksFilter mMultiClicksFilter = new MultiClicksFilter();

	/*
	 ***********************************************************************************************

	 LIFECYCLE METHODS

	 ***********************************************************************************************
	 */

	public static Bundle createBundle(long exerciseId){
		return createBundle(new ExercisePreview(exerciseId));
	}

	public static Bundle createBundle(ExercisePreview exercisePreview) {
		return createBundle(exercisePreview, null, null, -1);
	}

	public static Bundle createBundle(ExercisePreview exercisePreview, String type) {
		return createBundle(exercisePreview, null, type, -1);
	}

	public static Bundle createBundle(ExercisePreview exercisePreview, ExercisesContext ctx) {
		return createBundle(exercisePreview, ctx, null, -1);
	}

	public static Bundle createBundle(ExercisePreview exercisePreview, ExercisesContext ctx, String type) {
		return createBundle(exercisePreview, ctx, type, -1);
	}

	public static Bundle createBundle(ExercisePreview exercisePreview, long userId) {
		return createBundle(exercisePreview, null, null, userId);
	}

	/**
	 * The preview is always stored, but the context only when non-null and the type only when
	 * non-empty, so onViewCreated tests for the context key and reads a missing type as an empty
	 * string.
	 */
	private static Bundle createBundle(ExercisePreview exercisePreview, ExercisesContext ctx, String type, long userId) {
		Bundle bundle = new Bundle();
		bundle.putByteArray(BUNDLE_KEY_EXERCISE_PREVIEW, ParcelableUtils.marshall(exercisePreview));

		if(ctx != null) {
			bundle.putByteArray(BUNDLE_KEY_EXERCISE_CTX, ParcelableUtils.marshall(ctx));
		}

		if(!TextUtils.isEmpty(type)) {
			bundle.putString(BUNDLE_KEY_EXERCISE_TYPE, type);
		}

		return bundle;
	}

	/**
	 * Writes unique_id into the caller's own bundle before attaching it, so that bundle is changed
	 * and carries this instance's id.
	 */
	public static ExerciseForm newInstance(long uniqueId, Bundle arguments) {
		ExerciseForm contentFormFragment = new ExerciseForm();
		arguments.putLong("unique_id", uniqueId);
		contentFormFragment.setArguments(arguments);
		return contentFormFragment;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		Bundle args = getArguments();

		// Arguments are unpacked before the superclass call, so mExercise already holds the
		// preview's id and name for the close event, the title and the first fetch below.
		mExercise = new Exercise(ParcelableUtils.unmarshall(args.getByteArray(BUNDLE_KEY_EXERCISE_PREVIEW), ExercisePreview.CREATOR));
		if(args.containsKey(BUNDLE_KEY_EXERCISE_CTX)) {
			mExerciseContext = ParcelableUtils.unmarshall(args.getByteArray(BUNDLE_KEY_EXERCISE_CTX), ExercisesContext.CREATOR);
		}
		mType = args.getString(BUNDLE_KEY_EXERCISE_TYPE, "");

		super.onViewCreated(view, savedInstanceState);

		// Només deixarem un formulari obert
		EventBus.getDefault().post(new CloseActivitiesEvent(mUniqueId, mExercise.id, new String[]{NAME}));

		setHasOptionsMenu(true);

		// The preview's name is shown until the full exercise arrives, when refreshExercise sets
		// the title again.
		setTitle(mExercise.name);
		mTitleTextView.setText(mExercise.name);
		// Makes links inside the HTML description, set later from the preview field, respond to
		// taps.
		mDescriptionTextView.setMovementMethod(LinkMovementMethod.getInstance());
		mRecordsView.setMaxDataToShow(5);
		mRecordsView.setHeader(getString(R.string.my_records), getString(R.string.delete_all), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Position -1 is not a row; resetRecords treats an empty repetition count from the
				// records view as a request to delete every record.
				resetRecords(-1);
			}
		});
		mAlternativesView.setHeader(getString(R.string.similar_exercises));
		// The adapter is created once here and kept; each load only hands it new data through
		// setData.
		mAlternativesView.setAdapter(createAlternativeExercisesAdapter());

		startDataLoading();
	}

	@Override
	protected int getChildFormLayoutResource() {
		return R.layout.exercise_form;
	}

	@Override
	protected void bindChildForm(View view) {
		mTitleTextView = view.findViewById(R.id.title);
		mCharacteristicsView = view.findViewById(R.id.characteristics);
		mDescriptionTextView = view.findViewById(R.id.description);
		mTagsView = view.findViewById(R.id.tags);
		mCreatedByView = view.findViewById(R.id.created_by);
		mRecordsView = view.findViewById(R.id.records);
		mAlternativesView = view.findViewById(R.id.alternatives);
		mImpactedMuscles = view.findViewById(R.id.muscles);
	}

	/**
	 * Retry simply reruns the fetch; the main form button reuses the same listener.
	 */
	@Override
	protected View.OnClickListener getOnClickRetryConnectionListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getExercise();
			}
		};
	}

	@Override
	protected View.OnClickListener getOnClickButtonListener() {
		return getOnClickRetryConnectionListener();
	}

	/*
	 ***********************************************************************************************

	 WEB SERVICES

	 ***********************************************************************************************
	 */

	@Override
	protected void startDataLoading() {
		getExercise();
	}

	/**
	 * Does nothing without connectivity. Both callbacks check isAdded, so replies that arrive
	 * after the fragment is detached are dropped. Status 404 closes this form and tells other
	 * forms for the same exercise to close. Status 403 closes the form with the server's message.
	 * Any other failure marks the load as failed, which leaves the retry listener as the way back
	 * in.
	 */
	private void getExercise(){
		if(isConnectivityAvailable()) {
			// Realitzem la request
			mNetworkPendingGetRequest = getWebServicesModule().provideRestApiBrowse().getExercise(
				new RestApiBrowse.OnGetExerciseListener(){
					@Override
					public void onResult(Exercise exercise) {
						if(isAdded()) {
							LogUtils.LOGD(TAG, "Successful to getExercise() #" + mExercise.id);
							refreshExercise(exercise);
						}
					}

					@Override
					public void onFailure(GenericException genericException) {
						if(isAdded()) {
							LogUtils.LOGE(TAG, "Failed to getExercise() #" + mExercise.id + " " + genericException.toString(), genericException);
							if(genericException.getStatusCode() == 404){
								showTipMessage(getString(R.string.exercise_not_found));
								// Carries mUniqueId so that this form ignores its own event while
								// other forms for the same exercise id exit.
								EventBus.getDefault().post(new ExerciseNotFoundEvent(mUniqueId, mExercise.id));
								exit();
							} else if(genericException.getStatusCode() == 403) {
								showTipMessage(genericException.getMessage());
								exit();
							} else {
								adviseDataTreatment(false);
							}
						}
					}
				}, mExercise.id, mType, false, false);
		}
	}

	/**
	 * Replaces mExercise with the server copy and rebuilds every section and the bottom bar from
	 * it. Any exception while filling the views is logged, sent to crash reporting and shown as a
	 * failed load instead of crashing the screen.
	 */
	private void refreshExercise(Exercise exercise) {
		mExercise = exercise;

		try {
			// Only the first successful load is copied; later reloads, such as those caused by a
			// units change, leave it as it was.
			if(mInitialExercise == null) {
				mInitialExercise = new Exercise(mExercise);
			}
			mTitleTextView.setText(exercise.name);
			setTitle(exercise.name);

			// characteristics
			mCharacteristicsView.setInfo(R.id.characteristic_movement, getString(R.string.movement), mExercise.getMovementTypeString());
			mCharacteristicsView.setInfo(R.id.characteristic_tension_type, getString(R.string.tension_type), mExercise.getTensionTypeString());

			setImages(UIUtils.getLargeWideImageUrl(mExercise.images));

			mVideoPlayButton.play();

			// The play button is made visible only for exercises whose video can be played.
			if(mExercise.canPlayVideo()) {
				mVideoPlayButton.show();
			}

			// description
			mDescriptionTextView.setText(CompatUtils.fromHtml(mExercise.preview));
			// TextUtils.isEmpty treats null and "" alike, so the description is hidden in both
			// cases.
			mDescriptionTextView.setVisibility(!TextUtils.isEmpty(mExercise.preview) ? View.VISIBLE : View.GONE);

			// tags
			setTags(mExercise.getTags(), mTagsView, null);

			// created by
			mCreatedByView.setAuthor(mExercise.author, this);

			// impacted muscles
			mImpactedMuscles.setMuscles(mExercise.musclesImages, mExercise.muscles, this);

			// records
			mRecordsView.setRecords(mExercise.recordsToRecordValues(),
				new PagingList.OnItemListClickListener() {
					@Override
					public void onItemClick(int position, boolean isSelected) {
						// Tapping a record row passes its index, so resetRecords offers to delete
						// that single record.
						resetRecords(position);
					}
				},
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(mMultiClicksFilter.isClickEnable()) {
							// The chart is opened for the logged-in user together with the full
							// exercise just loaded.
							Bundle args = ExerciseChartActivity.createBundle(User.getLoggedUser().id, mExercise);
							UIUtils.startActivityFade(ExerciseForm.this, ExerciseChartActivity.newInstance(args));
						}
					}
				});

			// alternatives
			mAlternativesView.setIsAlternativesUnlocked(mExercise.isAlternativesUnlocked);
			mAlternativesView.setData(mExercise.alternatives);

			// bottom bar
			setBottomBarButtons();

			// Reported as successful only once every section above has been filled without
			// throwing.
			adviseDataTreatment(true);
		} catch(Exception e) {
			LogUtils.LOGE(TAG, "refreshExercise() failed: ", e);
			CrashlyticsUtils.log(TAG, e);
			adviseDataTreatment(false);
		}
	}

	/* FIN GET EXERCISE */

	/*
	 ***********************************************************************************************

	 ARGUMENT CALLBACKS METHODS

	 ***********************************************************************************************
	 */

	private ItemAlternativeItemBaseAdapter createAlternativeExercisesAdapter() {
		// Both callbacks read mExercise.isAlternativesUnlocked at tap time, so they follow the
		// latest loaded exercise; while it is locked, they show the unlock prompt instead of
		// acting.
		return new ItemAlternativeExerciseAdapter(HelpUtils.generateUniqueInteger(), new ItemAlternativeExerciseAdapter.ItemAlternativeExerciseListener() {
			@Override
			public void showItem(ExercisePreview exercisePreview) {
				if(!mExercise.isAlternativesUnlocked) {
					unlockFeature(getString(R.string.unlock_feature), getString(R.string.unlock_feature_alternative_exercises));
				} else {
					if(mMultiClicksFilter.isClickEnable()) {
						// The alternative opens with this form's context and type, so choosing
						// from it continues the same selection flow.
						Bundle args = createBundle(exercisePreview, mExerciseContext, mType);
						UIUtils.startActivityFade(getActivity(), GenericActivity.newInstance(GenericActivity.GenericType.EXERCISE, args));
					}
				}
			}

			@Override
			public void playItemVideo(ExercisePreview exercisePreview) {
				if(!mExercise.isAlternativesUnlocked) {
					unlockFeature(getString(R.string.unlock_feature), getString(R.string.unlock_feature_alternative_exercises));
				} else {
					if(mMultiClicksFilter.isClickEnable()) {
						// Posted with the hosting activity's unique id rather than this form's
						// mUniqueId.
						EventBus.getDefault().post(new PlayYoutubeVideoEvent(getBaseActivity().getUniqueId(), exercisePreview));
					}
				}
			}
		}, getContext());
	}

	@Override
	protected void playVideo() {
		EventBus.getDefault().post(new PlayYoutubeVideoEvent(mUniqueId, mExercise));
	}

	/**
	 * Snapshots the records, then asks for confirmation. On confirmation it checks connectivity,
	 * changes the local list at once, and calls the server with the repetition count; an empty
	 * count means all records. An ERROR result or a failure restores the snapshot, while success
	 * broadcasts the remaining records.
	 */
	private void resetRecords(final int position) {
		if(mMultiClicksFilter.isClickEnable()) {
			// Each record is copied into a new list, so the later clear or remove on
			// mExercise.records does not touch the snapshot.
			mSavedRecords = new ArrayList<>(mExercise.records.size());
			for (ExerciseValue exerciseValue : mExercise.records) {
				mSavedRecords.add(new ExerciseValue(exerciseValue));
			}

			// An empty value selects the delete-all wording, request and rollback throughout this
			// method.
			final String nbReps = mRecordsView.getNbRepInfo(position);

			AlertDialogFragment.Builder alertDialogBuilder = new AlertDialogFragment.Builder(getActivity());
			// For a single record, the count picks the plural; for example, "10" goes through
			// HelpUtils.toInt to 10 for R.plurals.nb_reps.
			mCurrentDialogFragment = new WeakReference<>(alertDialogBuilder
					.setContent(
							!TextUtils.isEmpty(nbReps) ?
									getString(R.string.reset_exercise_record_confirmation, nbReps, getResources().getQuantityString(R.plurals.nb_reps, HelpUtils.toInt(nbReps))) :
									getString(R.string.reset_exercise_records_confirmation))
					.setPositiveButtonText(getString(R.string.delete))
					.setPositiveButtonTextColor(ContextCompat.getColor(getContext(), R.color.red))
					.setNegativeButtonText(getString(R.string.no))
					.setOnActionDialogSelectedListener(new AlertDialogFragment.OnActionDialogSelectedListener() {
						@Override
						public void onPositiveClick() {
							// Connectivity is checked at confirmation time, and nothing local
							// changes when offline.
							if (NetworkUtils.isConnectivityAvailable()) {
								// The local change happens before the request so the list updates
								// immediately; both failure paths below undo it.
								if (!TextUtils.isEmpty(nbReps)) {
									removeExerciseRecord(position);
								} else {
									mExercise.records.clear();
									// Clearing the list also hides the whole records section;
									// restoreExerciseRecords shows it again on failure.
									mRecordsView.setVisibility(View.GONE);
								}

								getWebServicesModule().provideRestApiBrowse().resetExerciseRecords(
										new RestApiBrowse.OnResetExerciseRecordsListener() {
											@Override
											public void onResult(RestApiBase.ResultCode resultCode) {
												if (isAdded()) {
													// An ERROR result code counts as a failure exactly
													// like onFailure.
													if (resultCode == RestApiBase.ResultCode.ERROR) {
														LogUtils.LOGE(TAG, "Failed to resetExerciseRecords() #" + mExercise.id);
														showTipMessage(getString(!TextUtils.isEmpty(nbReps) ? R.string.reset_exercise_record_failed : R.string.reset_exercise_records_failed));
														restoreExerciseRecords(nbReps);
													} else {
														LogUtils.LOGD(TAG, "Successful to resetExerciseRecords() #" + mExercise.id);
														showTipMessage(getString(!TextUtils.isEmpty(nbReps) ? R.string.reset_exercise_record_successful : R.string.reset_exercise_records_successful));
														// Other listeners receive the records left after the
														// deletion, now that the server has accepted it.
														EventBus.getDefault().post(new RefreshExerciseRecordsEvent(mUniqueId, mExercise.id, mExercise.records));
													}
												}
											}

											@Override
											public void onFailure(GenericException e) {
												if (isAdded()) {
													LogUtils.LOGE(TAG, "Failed to resetExerciseRecords() #" + mExercise.id + " " + e.toString(), e);
													showTipMessage(getString(!TextUtils.isEmpty(nbReps) ? R.string.reset_exercise_record_failed : R.string.reset_exercise_records_failed));
													restoreExerciseRecords(nbReps);
												}
											}
										}, mExercise.id, nbReps);
							} else {
								showErrorMessage(getString(R.string.no_internet_connection_subtitle));
							}
						}

						@Override
						public void onCancelClick() {
						}

						@Override
						public void onNegativeClick() {
						}
					}).create());
		}
	}

	/**
	 * Removes only the first record whose repetition count matches the tapped row, then redraws.
	 * For example, rows "5" and "10" with position 1 give "10", so the record with nbReps "10" is
	 * removed and the loop stops.
	 */
	private void removeExerciseRecord(int position) {
		String nbReps = mRecordsView.getNbRepInfo(position);
		for (int i = 0, size = mExercise.records.size(); i < size; ++i) {
			ExerciseValue exerciseValue = mExercise.records.get(i);
			if(exerciseValue.nbReps.equals(nbReps)) {
				mExercise.records.remove(i);
				break;
			}

		}
		mRecordsView.setRecords(mExercise.recordsToRecordValues());
	}

	private void restoreExerciseRecords(String nbReps) {
		// Both paths restore mSavedRecords. After a failed delete-all, the records view hidden when
		// the list was cleared is shown again.
		mExercise.records = mSavedRecords;
		if(TextUtils.isEmpty(nbReps)) {
			mRecordsView.setVisibility(View.VISIBLE);
		}
		// The snapshot list itself becomes the records list; a later reset takes a fresh snapshot
		// before changing it.
		mRecordsView.setRecords(mExercise.recordsToRecordValues());
	}

	/*
	 ***********************************************************************************************

	 CONTENT ACTIONS

	 ***********************************************************************************************
	 */

	@Override
	protected void setBottomBarButtons() {
		// Buttons are cleared on each call, so repeated calls from loads and account changes do
		// not stack buttons; visibility is refreshed even when no context adds any.
		clearBottomBarButtons();

		// Only forms opened with a selection context get an action button.
		if(mExerciseContext != null) {
			// Si ja es premium no cal mostrar missatge
			if (!HelpUtils.isFullAccessItem(null, mExercise.isPremium, mExercise.needSubscription)) {
				// Without full access, the unlock button is the only action offered.
				setBottomBarButton(R.id.bottom_bar_unlock_button, getString(R.string.unlock),
						-1, v -> unlockContent());
			} else {
				// Replace mode wins. In multi-selection, the label depends on membership; for
				// example, an exercise id already in the context gives "unselect". Otherwise the
				// label is "add this exercise".
				int nameRes = mExerciseContext.isToReplace() ? R.string.replace_by_this_exercise :
						mExerciseContext.multiSelection ? (mExerciseContext.indexOf(mExercise.id) > -1 ? R.string.unselect : R.string.add_this_exercise) :
								R.string.add_this_exercise;

				setBottomBarButton(R.id.bottom_bar_generic_button, getString(nameRes),
						null, view -> {
							// The context is updated first and its answer is stored as the
							// selected flag, before the event that carries the context is posted.
							mExercise.setSelected(mExerciseContext.refreshExercise(mExercise));

							if (!mExerciseContext.multiSelection) {
								if (mExerciseContext.isToReplace()) {
									// S'ha seleccionat un exercici per reemplaçar
									EventBus.getDefault().post(new ReplaceTrainingPartExerciseEvent(mExerciseContext));
								} else {
									// S'ha seleccionat un exercici per afegir
									EventBus.getDefault().post(new AddTrainingPartExercisesEvent(mExerciseContext));
								}
							} else {
								// Hem seleccionat un o mes exercicis per filtrar
								EventBus.getDefault().post(new SelectExerciseEvent(mUniqueId, mExercise));
							}

							// The form closes after any selection action, whichever event was
							// posted.
							exit();
						});
			}
		}

		refreshBottomBarVisibility();
	}

	/**
	 * Opens a purchase dialog for this exercise; the subscription choice opens the premium screen
	 * from the bottom.
	 */
	private void unlockContent() {
		PurchaseDialogFragment.Builder purchaseDialogBuilder = new PurchaseDialogFragment.Builder(getActivity());
		mCurrentDialogFragment = new WeakReference<>(purchaseDialogBuilder
				.setTitle(getString(R.string.unlock_exercise))
				.setDescription(mExercise.name)
				.setType(PurchaseDialogFragment.Type.EXERCISE, null, mExercise.isPremium)
				.setOnActionDialogSelectedListener(new PurchaseDialogFragment.OnActionDialogSelectedListener() {
					@Override
					public void onInAppClick() {
						//TODO: compra amb IAP. Encara no implementat
					}

					@Override
					public void onSubscriptionClick() {
						UIUtils.startActivityBottomToTop(ExerciseForm.this, GenericActivity.newInstance(GenericActivity.GenericType.PREMIUM,
								PremiumFragment.createBundle(-1)));
					}

					@Override
					public void onCancelClick() {
					}
				}).create());
	}

	/*
	 ***********************************************************************************************

	 OPTIONS MENU

	 ***********************************************************************************************
	 */

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_exercise_form, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	protected boolean isShareItemMenuEnable() {
		// Sharing depends on the exercise currently held, so it follows the latest load.
		return mExercise.canBeShared();
	}

	@Override
	protected boolean isOptionsItemMenuEnable() {
		// The options menu only appears in portrait, and only for exercises that are Nornetia
		// exercises or that can be deleted.
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT &&
				(mExercise.isNornetiaExercise() || mExercise.canBeDeleted());
	}

	@Override
	protected boolean isFavoriteItemMenuEnable() {
		// Guarded against null, unlike the share and options checks.
		return mExercise != null && mExercise.canFavorite;
	}

	@Override
	protected boolean isFavoriteItem() {
		return mExercise != null && mExercise.isFavorite;
	}

	@Override
	protected void setFavoriteItem() {
		// The flag is flipped before the job runs; AddFavoriteEvent and RemoveFavoriteEvent undo
		// it if the job reports failure.
		if(NetworkUtils.isConnectivityAvailable()) {
			mExercise.isFavorite = !mExercise.isFavorite;
			MyApplication.getInstance().getJobManager()
					.addJobInBackground(ExerciseJob.setFavoriteExercise(mExercise));
		} else {
			showErrorMessage(getString(R.string.no_internet_connection_subtitle));
		}
	}

	@Override
	protected void openOptionsBottomSheet() {
		ExerciseDialogFragment.Builder optionsDialogBuilder = new ExerciseDialogFragment.Builder(getActivity(), mExercise);
		// Every action first passes the click filter; DELETE and DELETE_CUSTOMISATION share one
		// confirmation dialog whose text and job flag follow the chosen action.
		optionsDialogBuilder
				.setOnActionDialogSelectedListener( value -> {
					if (mMultiClicksFilter.isClickEnable()) {
						switch (ExerciseDialogFragment.getAction(value)) {
							case DUPLICATE:
								if (NetworkUtils.isConnectivityAvailable()) {
									// The waiting popup stays until the CloneExerciseEvent handler
									// calls destroyCurrentDialog.
									showWaitingPopup();
									MyApplication.getInstance().getJobManager().addJobInBackground(ExerciseJob.cloneExercise(mExercise.id));
								} else {
									showErrorMessage(getString(R.string.no_internet_connection_subtitle));
								}
								break;

							case DELETE:
							case DELETE_CUSTOMISATION:
								AlertDialogFragment.Builder alertDialogBuilder = new AlertDialogFragment.Builder(getActivity());
								mCurrentDialogFragment = new WeakReference<>(alertDialogBuilder
										.setContent(ExerciseDialogFragment.getAction(value) == ExerciseDialogFragment.Action.DELETE ?
												getString(R.string.delete_exercise_confirmation) : getString(R.string.delete_exercise_customisation_confirmation))
										.setPositiveButtonText(getString(R.string.delete))
										.setPositiveButtonTextColor(ContextCompat.getColor(getActivity(), R.color.red))
										.setNegativeButtonText(getString(R.string.no))
										.setOnActionDialogSelectedListener(new AlertDialogFragment.OnActionDialogSelectedListener() {
											@Override
											public void onPositiveClick() {
												if (NetworkUtils.isConnectivityAvailable()) {
													showWaitingPopup();
													// The flag is true for DELETE and false for
													// DELETE_CUSTOMISATION; the DeleteExerciseEvent
													// handler closes or reopens the form once the job
													// reports back.
													MyApplication.getInstance().getJobManager().addJobInBackground(
															ExerciseJob.deleteExercise(mExercise.id, ExerciseDialogFragment.getAction(value) == ExerciseDialogFragment.Action.DELETE));
												} else {
													showErrorMessage(getString(R.string.no_internet_connection_subtitle));
												}
											}

											@Override
											public void onCancelClick() {
											}

											@Override
											public void onNegativeClick() {
											}
										}).create());
								break;

							case MODIFY:
								// Editing first fetches a fresh copy rather than using mExercise.
								getExerciseToUpdate();
								break;
						}
					}
				})
				.create();
	}

	/**
	 * Shows a waiting popup, fetches the exercise with the third flag set to true, and opens the
	 * wizard in edit mode with this form's context. A failure only closes the popup and shows the
	 * server message; unlike getExercise, no status code closes the form.
	 */
	private void getExerciseToUpdate(){
		if(NetworkUtils.isConnectivityAvailable()) {
			showWaitingPopup();
			// Realitzem la request
			mNetworkPendingGetRequest = getWebServicesModule().provideRestApiBrowse().getExercise(
					new RestApiBrowse.OnGetExerciseListener(){
						@Override
						public void onResult(Exercise exercise) {
							if(isAdded()) {
								LogUtils.LOGD(TAG, "Successful to getExercise() #" + mExercise.id);
								destroyCurrentDialog();
								UIUtils.startActivityFade(ExerciseForm.this, ExerciseWizardActivity.newInstance(exercise, true, mExerciseContext));
							}
						}

						@Override
						public void onFailure(GenericException genericException) {
							if(isAdded()) {
								LogUtils.LOGE(TAG, "Failed to getExercise() #" + mExercise.id + " " + genericException.toString(), genericException);
								destroyCurrentDialog();
								showTipMessage(genericException.getMessage());
							}
						}
					}, mExercise.id, mType, true, false);
		} else {
			showErrorMessage(getString(R.string.no_internet_connection_subtitle));
		}
	}

	/*
	 ***********************************************************************************************

	 EVENTS

	 ***********************************************************************************************
	 */

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(ExerciseJob.AddFavoriteEvent event) {
		LogUtils.LOGD(TAG, "AddFavoriteEvent received:");

		// Only failures for this exercise matter; success keeps the value that setFavoriteItem
		// already set.
		if(mExercise != null && mExercise.id == event.mExerciseId) {
			if(!event.mIsSuccessful) {
				// Deixem el favorit com a no seleccionat
				mExercise.isFavorite = false;
				refreshStateFavoriteMenuItem();
				showTipMessage(getString(R.string.add_favorite_exercise_failed));
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(ExerciseJob.RemoveFavoriteEvent event) {
		LogUtils.LOGD(TAG, "RemoveFavoriteEvent received:");

		if(mExercise != null && mExercise.id == event.mExerciseId) {
			if(!event.mIsSuccessful) {
				// deixem el favorit com a seleccionat
				mExercise.isFavorite = true;
				refreshStateFavoriteMenuItem();
				showTipMessage(getString(R.string.remove_favorite_exercise_failed));
			}
		}
	}

	@Subscribe
	public void onEvent(CloseActivitiesEvent event) {
		// For example, form A posts its own id and exercise 7; form B, with another id and also
		// showing 7, exits, while A ignores its own event. A data id of -1 closes every other form
		// of this class.
		if(event.find(NAME) && event.mUniqueId != mUniqueId && (event.mDataId == -1 || (mExercise != null && event.mDataId == mExercise.id))) {
			LogUtils.LOGD(TAG, "CloseActivitiesEvent received:");
			exit();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(RefreshUnitsEvent event) {
		LogUtils.LOGD(TAG, "RefreshUnitsEvent received:");

		// Reloads only after a first successful load, so a units change during the initial load
		// does not start a second request.
		if(mInitialExercise != null) {
			getExercise();
		}

	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(RefreshUserAccountTypeEvent event) {
		LogUtils.LOGD(TAG, "RefreshUserAccountTypeEvent received:");

		// Alternative rows and the bottom bar are redrawn from the exercise already held, without
		// a new fetch.
		if(mExercise != null) {
			mAlternativesView.notifyDataSetChanged();
			setBottomBarButtons();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(ExerciseJob.DeleteExerciseEvent event) {
		LogUtils.LOGD(TAG, "DeleteExerciseEvent received:");

		if(mExercise != null) {
			// Only a successful delete of this exact exercise closes the form.
			if(event.mIsSuccessful && mExercise.id == event.mExerciseId) {
				if(!event.mIsCustomExercise) {
					// Refresquem l'activity per mostrar la versió original de l'exercici
					UIUtils.startActivityFade(getActivity(), GenericActivity.newInstance(GenericActivity.GenericType.EXERCISE, createBundle(mExercise, mExerciseContext)));
				}
				exit();
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(ExerciseJob.RefreshExerciseEvent event) {
		LogUtils.LOGD(TAG, "RefreshExerciseEvent received:");

		// Any successful refresh job for this exercise closes the form.
		if (mExercise != null && event.mIsSuccessful && mExercise.id == event.mExercise.id) {
			exit();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(ExerciseJob.CloneExerciseEvent event) {
		LogUtils.LOGD(TAG, "CloneExerciseEvent received:");

		// The popup is dismissed before the null check, so the waiting popup shown for DUPLICATE
		// never stays on screen.
		destroyCurrentDialog();
		if(mExercise != null) {
			if(event.mIsSuccessful) {
				// The wizard gets the clone with the flag false, whereas MODIFY passes true.
				UIUtils.startActivityFade(ExerciseForm.this, ExerciseWizardActivity.newInstance(event.mExercise, false, mExerciseContext));
			} else {
				showTipMessage(!TextUtils.isEmpty(event.mErrorMessage) ? event.mErrorMessage : getString(R.string.exercise_to_duplicate_failed));
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(TrainingJob.UpdateTrainingEvent event) {
		// Only forms opened inside this training react, and only a forced cancel closes them.
		if(mExerciseContext != null && mExerciseContext.trainingId.equals(event.mTraining.getId())) {
			LogUtils.LOGD(TAG, "UpdateTrainingEventJob received #" + event.mTraining.getId());
			if(event.mForcedCancelTraining) {
				exit();
			}
		}
	}

	@Subscribe
	public void onEvent(ReplaceTrainingPartExerciseEvent event) {
		LogUtils.LOGD(TAG, "ReplaceTrainingPartExerciseEvent received:");
		// There is no id check, so every open form of this class closes when a part exercise is
		// replaced, including the form that posted the event.
		exit();
	}

	@Subscribe
	public void onEvent(AddTrainingPartExercisesEvent event) {
		LogUtils.LOGD(TAG, "AddTrainingPartExercisesEvent received:");
		// Like the replace handler, this closes every open form of this class without comparing
		// ids.
		exit();
	}

	@Subscribe
	public void onEvent(ExerciseNotFoundEvent event) {
		// The form that received the 404 posted this event and exits on its own, so it is excluded
		// by its unique id.
		if(event.mUniqueId != mUniqueId && event.mId == mExercise.id) {
			LogUtils.LOGD(TAG, "ExerciseNotFoundEvent received:");
			super.exit();
		}
	}

}
