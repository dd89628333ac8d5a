/*
 * Edits the description of one training part, where exercises appear as inline mentions and the
 * parts of the page work through shared state. Typing a mention query makes the child suggestion
 * list load results, which come back to show, size or hide the mentions container; picking one
 * inserts the mention and records its exercise in mExercises. Exercises also arrive from the
 * add-exercise screen as AddTrainingPartExercisesEvent and are updated by RefreshExerciseEvent,
 * while copy, cut and paste use a static cache so pasted mentions keep their exercise records.
 * Saving drops exercises no longer mentioned and posts an EditWorkoutDescriptionEvent; leaving
 * with unsaved text asks for confirmation.
 */
package com.nornetia.ui.workout.template;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.nornetia.R;
import com.nornetia.jobs.exercise.ExerciseJob;
import com.nornetia.model.exercise.Exercise;
import com.nornetia.model.exercise.ExerciseAutoComplete;
import com.nornetia.model.exercise.ExercisePreview;
import com.nornetia.model.exercise.ExercisesContext;
import com.nornetia.model.training.TrainingPartType;
import com.nornetia.ui.base.BaseActivity;
import com.nornetia.ui.base.BaseFragment;
import com.nornetia.ui.dialog.AlertDialogFragment;
import com.nornetia.ui.dialog.PurchaseDialogFragment;
import com.nornetia.ui.event.AddTrainingPartExercisesEvent;
import com.nornetia.ui.event.EditWorkoutDescriptionEvent;
import com.nornetia.ui.exercise.BrowseExercisesFragment;
import com.nornetia.ui.exercise.ExerciseForm;
import com.nornetia.ui.exercise.ExercisesAutoCompleteListFragment;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.premium.PremiumFragment;
import com.nornetia.ui.widget.mention.ExerciseMentionSpanFactory;
import com.nornetia.ui.widget.mention.ExtendMentionsEditText;
import com.nornetia.ui.widget.mention.MentionSuggestionsResultListener;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.LogUtils;
import com.nornetia.util.StringUtils;
import com.nornetia.util.UIUtils;
import com.linkedin.android.spyglass.mentions.MentionSpan;
import com.linkedin.android.spyglass.mentions.Mentionable;
import com.linkedin.android.spyglass.suggestions.SuggestionsResult;
import com.linkedin.android.spyglass.suggestions.interfaces.SuggestionsResultListener;
import com.linkedin.android.spyglass.suggestions.interfaces.SuggestionsVisibilityManager;
import com.linkedin.android.spyglass.tokenization.QueryToken;
import com.linkedin.android.spyglass.tokenization.interfaces.QueryTokenReceiver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own query token receiver, suggestion visibility manager and suggestion result
 * listener for the mentions edit text and the child list fragment.
 */
public class WorkoutDescriptionEditorFragment extends BaseFragment
        implements QueryTokenReceiver, SuggestionsResultListener, SuggestionsVisibilityManager, MentionSuggestionsResultListener {

    public static final String NAME = "WorkoutDescriptionEditorFragment";

    // Debugging
    private static final String TAG = LogUtils.makeLogTag(WorkoutDescriptionEditorFragment.class);

    /**
     * Static, so it is shared by every instance in the process: copy or cut fills it, and paste
     * reads it, so mentions pasted into another editor instance can still find their exercise
     * records.
     */
    private static ArrayList<ExercisePreview> sExercisesCache;

    // Constants
    private static final String BUNDLE_KEY_TRAINING_PART_ID = "training_part_id";
    private static final String BUNDLE_KEY_TRAINING_PART_TYPE = "training_part_type";
    private static final String BUNDLE_KEY_DESCRIPTION = "description";
    private static final String BUNDLE_KEY_DESCRIPTION_HINT = "hint";
    private static final String BUNDLE_KEY_UPDATED_DESCRIPTION = "updated_description";
    private static final String BUNDLE_KEY_IS_EDIT_MODE = "is_edit_mode";

    /**
     * The single bucket name returned for every query and passed along when mention suggestions
     * arrive.
     */
    private static final String BUCKET = "exercise";

    // Variables
    private WeakReference<ExercisesAutoCompleteListFragment> mMentionsListFragment;
    private MenuItem mItemMenuSave;
    private ArrayList<ExercisePreview> mExercises;
    private String mTrainingId;
    private String mTrainingPartId;
    private String mOriginalDescriptionText;
    /**
     * True only while insertMentions runs in the AddTrainingPartExercisesEvent handler, so tokens
     * produced by that programmatic insertion do not start a suggestion load.
     */
    private boolean mDisableOnQueryReceived = false;
    /**
     * Bottom edge in pixels of the window's visible frame, refreshed on each layout pass and used
     * to place and size the suggestion list.
     */
    private int mCurrentHeightSpaceAvailable;
    /**
     * Whether the current touch gesture started within the mentions container area
     */
    private boolean mIsMentionsContainerTouchDownDone;

    // Page's components
    View mRootView;
    ExtendMentionsEditText mDescriptionEditText;
    View mActionBarLayout;
    View mAddExerciseButton;
    FrameLayout mMentionsContainer;

    /**
     * The "unique_id" long is sent back unchanged in EditWorkoutDescriptionEvent. The part type is
     * stored as its int value and read back through TrainingPartType.fromInteger, so
     * trainingPartType must not be null here.
     */
    public static Bundle createBundle(long uniqueId,
                                      String trainingId,
                                      String trainingPartId,
                                      TrainingPartType trainingPartType,
                                      String description,
                                      String descriptionHint,
                                      ArrayList<ExercisePreview> exercises,
                                      boolean isEditMode) {
        Bundle bundle = new Bundle();
        bundle.putLong("unique_id", uniqueId);
        bundle.putString("training_id", trainingId);
        bundle.putString(BUNDLE_KEY_TRAINING_PART_ID, trainingPartId);
        bundle.putInt(BUNDLE_KEY_TRAINING_PART_TYPE, trainingPartType.getValue());
        bundle.putString(BUNDLE_KEY_DESCRIPTION, description);
        bundle.putParcelableArrayList("training_part_exercises", exercises);
        bundle.putString(BUNDLE_KEY_DESCRIPTION_HINT, descriptionHint);
        bundle.putBoolean(BUNDLE_KEY_IS_EDIT_MODE, isEditMode);
        return bundle;
    }

    public static WorkoutDescriptionEditorFragment newInstance(Bundle bundle) {
        WorkoutDescriptionEditorFragment fragment = new WorkoutDescriptionEditorFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the tags text with its mentions so that a recreated fragment shows the edited
        // text instead of the argument text.
        outState.putString(BUNDLE_KEY_UPDATED_DESCRIPTION, mDescriptionEditText.getTagsText());
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentLayout = super.onCreateView(inflater, container, savedInstanceState);
        mRootView = fragmentLayout.findViewById(R.id.root);
        mDescriptionEditText = (ExtendMentionsEditText) fragmentLayout.findViewById(R.id.description);
        mActionBarLayout = fragmentLayout.findViewById(R.id.action_bar_layout);
        mAddExerciseButton = fragmentLayout.findViewById(R.id.add_exercise_button);
        mMentionsContainer = (FrameLayout) fragmentLayout.findViewById(R.id.mentions_container);
        return fragmentLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);

        Bundle bundle = getArguments();
        mTrainingId = bundle.getString("training_id");
        mTrainingPartId = bundle.getString(BUNDLE_KEY_TRAINING_PART_ID);
        // The empty default keeps this field non-null, so isEquals can call equals on it without a
        // null check.
        mOriginalDescriptionText = bundle.getString(BUNDLE_KEY_DESCRIPTION, "");
        mExercises = bundle.getParcelableArrayList("training_part_exercises");
        // A missing list becomes empty so that later size checks, loops and adds work.
        if (mExercises == null){
            mExercises = new ArrayList<>();
        }

        setSubtitle(TrainingPartType.fromInteger(bundle.getInt(BUNDLE_KEY_TRAINING_PART_TYPE)).toString());

        mDescriptionEditText.setHint(bundle.getString(BUNDLE_KEY_DESCRIPTION_HINT));
        mDescriptionEditText.setSpanFactory(new ExerciseMentionSpanFactory(false, false, true));

        // On first creation the suggestion list fragment is added; after recreation the restored
        // one is looked up by name, so a second copy is never added.
        if (savedInstanceState == null) {
            mMentionsListFragment = new WeakReference<ExercisesAutoCompleteListFragment>(ExercisesAutoCompleteListFragment.newInstance());
            addFragment(mMentionsListFragment.get(), ExercisesAutoCompleteListFragment.NAME, R.id.mentions_container);
        } else {
            mMentionsListFragment = new WeakReference<ExercisesAutoCompleteListFragment>((ExercisesAutoCompleteListFragment) getFragment(ExercisesAutoCompleteListFragment.NAME));
        }

        // Tapping a mention opens that exercise's screen; the context is cast to BaseActivity, so
        // the host must be one.
        mDescriptionEditText.setListener((mentionable) -> {
            if (mentionable instanceof ExercisePreview) {
                ExercisePreview exercise = (ExercisePreview) mentionable;

                UIUtils.startActivityFade((BaseActivity) getContext(),
                        GenericActivity.newInstance(GenericActivity.GenericType.EXERCISE, ExerciseForm.createBundle(exercise)));
            }
        });

        // Copy and cut take a snapshot of the exercise list, and paste adds back any pasted
        // mention whose exercise is missing.
        mDescriptionEditText.setCopyCutPasteListener(new ExtendMentionsEditText.OnCopyCutPasteListener() {
            @Override
            public void onCopy() {
                saveExercisesListIntoCache();
            }

            @Override
            public void onCut() {
                saveExercisesListIntoCache();
            }

            @Override
            public void onPaste() {
                consolidateExercisesListWithCache();
            }
        });

        mDescriptionEditText.setLinkClickListener(link -> HelpUtils.openUrl(WorkoutDescriptionEditorFragment.this, link));

        mAddExerciseButton.setOnClickListener(v -> {
            UIUtils.startActivityFade(getActivity(),
                    GenericActivity.newInstance(GenericActivity.GenericType.ADD_EXERCISE,
                            BrowseExercisesFragment.createBundle(false, new ExercisesContext(mTrainingId, mTrainingPartId, true))));
        });

        // Every edit re-decides whether the Save item is shown.
        mDescriptionEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Nothing to do
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Nothing to do
            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshItemsMenu();
            }
        });

        // Returns true to consume the key only when the flag is true and suggestions were showing
        // and have just been hidden.
        mDescriptionEditText.setKeyPressedListener((keyCode) -> {
            boolean result = false;

            if (keyCode && isDisplayingSuggestions()) {
                displaySuggestions(false);
                result = true;
            }

            return result;
        });

        // Saved text wins over the argument text, while mOriginalDescriptionText still holds the
        // argument text, so unsaved edits still count as changes after recreation.
        String descriptionToDisplay = mOriginalDescriptionText;
        if (savedInstanceState != null) {
            descriptionToDisplay = savedInstanceState.getString(BUNDLE_KEY_UPDATED_DESCRIPTION, descriptionToDisplay);
        }

        mDescriptionEditText.setTagsText(descriptionToDisplay, false);
        mDescriptionEditText.setQueryTokenReceiver(this);
        mDescriptionEditText.setSuggestionsVisibilityManager(this);

        // Runs on every layout pass. For example, with a root height of 2000 and a visible bottom
        // of 1200 the covered height is 800, above the 200 threshold, so the action bar is shown;
        // with a bottom of 1950 it is 50 and the bar is hidden.
        getView().getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            if (mDescriptionEditText != null) {
                Rect r = new Rect();
                mDescriptionEditText.getWindowVisibleDisplayFrame(r);
                int screenHeight = mDescriptionEditText.getRootView().getHeight();

                int keypadHeight = screenHeight - r.bottom;

                if (keypadHeight > screenHeight * 0.1) {
                    mActionBarLayout.setVisibility(View.VISIBLE);
                }
                else {
                    mActionBarLayout.setVisibility(View.GONE);
                }
            }

            // Keeps the available height current for onReceiveSuggestionsResult, which positions
            // the list against it.
            if (mRootView != null && getActivity() != null) {
                final ViewTreeObserver observer = mRootView.getViewTreeObserver();
                if (observer != null && observer.isAlive()) {
                    Rect r = new Rect();
                    getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                    mCurrentHeightSpaceAvailable = r.bottom;
                }
            }
        });

        startDataLoadingHandler();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_description_editor;
    }

    @Override
    protected void startDataLoading() {
        // Focus and keyboard are requested here and again in onResume, so returning from the
        // exercise or add-exercise screens brings the keyboard back.
        setDescriptionFocusWithKeyboard();
    }

    @Override
    public void onResume() {
        super.onResume();

        setDescriptionFocusWithKeyboard();
    }

    private void setDescriptionFocusWithKeyboard() {
        mDescriptionEditText.requestFocus();
        UIUtils.showKeyboard(mDescriptionEditText, getActivity());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registration lasts from attach to detach, so both event handlers can be called during
        // that whole span.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    /**
     * Override onBack to close the suggestions list or ask for confirmation before leaving unsaved changes
     */
    @Override
    public boolean onBackPressed(boolean isOnScreenButton) {
        // onBack -> close suggestions list
        if (!isOnScreenButton && isDisplayingSuggestions()) {
            // Only a hardware back closes the list; an on-screen button skips straight to the
            // unsaved-changes check.
            displaySuggestions(false);
            return true;
        }

        // With unsaved text a dialog is shown and true is returned so the screen stays; exit runs
        // only from the positive button, and the other two buttons do nothing.
        if (!isEquals()) {
            AlertDialogFragment.Builder dialogBuilder = new AlertDialogFragment.Builder(getActivity());
            mCurrentDialogFragment = new WeakReference<>(dialogBuilder
                    .setContent(getString(R.string.exit_editor_description_confirmation))
                    .setPositiveButtonText(getString(R.string.exit))
                    .setPositiveButtonTextColor(ContextCompat.getColor(getActivity(), R.color.red))
                    .setNegativeButtonText(getString(R.string.stay))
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
                    })
                    .create());

            return true;
        }

        return super.onBackPressed(isOnScreenButton);
    }

    private void saveDescription() {
        List<MentionSpan> mentionSpans = mDescriptionEditText.getMentionsText().getMentionSpans();

        // With no mentions left or no exercises recorded, the list is cleared before posting.
        if (mentionSpans.size() > 0 && mExercises.size() > 0) {
            // Keep only the exercises still mentioned in the description
            int i = 0;
            // After a removal the index steps back one, so the earlier item is checked again
            // before moving on. For example, with [A, B, C] and only A and C mentioned: A stays
            // (i=1), B is removed (i=0), A again (i=1), C stays (i=2), leaving [A, C].
            while (i < mExercises.size()) {
                ExercisePreview exercisePreview = mExercises.get(i);
                boolean isMentioned = false;
                for (MentionSpan mentionSpan : mentionSpans) {
                    // Every span's mention is cast to ExercisePreview, and a match is by id only.
                    if (((ExercisePreview) mentionSpan.getMention()).id == exercisePreview.id) {
                        isMentioned = true;
                        break;
                    }
                }
                if (isMentioned) {
                    i++;
                }
                else {
                    mExercises.remove(i);
                    i = Math.max(0, i - 1);
                }
            }
        }
        else {
            mExercises.clear();
        }
        // The event carries the unique id from the arguments, the text formatted by StringUtils
        // and the pruned list; exit follows right after posting.
        EventBus.getDefault().post(new EditWorkoutDescriptionEvent(getArguments().getLong("unique_id"),
                mTrainingId,
                mTrainingPartId,
                StringUtils.formatWorkoutDescription(mDescriptionEditText.getTagsText()),
                mExercises));
        exit();
    }

    @Subscribe
    public void onEvent(AddTrainingPartExercisesEvent event) {
        LogUtils.LOGD(TAG, "AddTrainingPartExercisesEvent received");

        if (event.mExerciseContext.newExercises != null && event.mExerciseContext.newExercises.size() > 0) {
            // Sorted by selectedDateTime ascending so mentions go in the order they were picked,
            // for example times 30, 10, 20 become 10, 20, 30; Long.compare avoids overflow from
            // subtracting.
            Collections.sort(event.mExerciseContext.newExercises, (ExercisePreview exercise1, ExercisePreview exercise2)
                    -> Long.compare(exercise1.selectedDateTime, exercise2.selectedDateTime));

            refreshExercisesList(event.mExerciseContext.newExercises);

            // Set only around insertMentions so that onQueryReceived skips suggestion loading for
            // tokens the insertion produces.
            mDisableOnQueryReceived = true;
            mDescriptionEditText.insertMentions(event.mExerciseContext.newExercises);
            mDisableOnQueryReceived = false;

            setDescriptionFocusWithKeyboard();
        }
    }

    /**
     * Dedupes by id: when an exercise with the same id is already listed, the existing entry is
     * kept and the new one is ignored.
     */
    private void refreshExercisesList(ExercisePreview exercise) {
        // Add exercise only if it is not already in the list
        for (ExercisePreview exerciseLoop : mExercises) {
            if (exerciseLoop.id == exercise.id) {
                return;
            }
        }
        mExercises.add(exercise);
    }

    private void refreshExercisesList(ArrayList<ExercisePreview> exercises) {
        for (ExercisePreview exercise : exercises) {
            refreshExercisesList(exercise);
        }
    }

    private boolean isEquals() {
        // Compares the serialized tags text, so a change to a mention counts as an edit just as
        // typed text does.
        return mOriginalDescriptionText.equals(mDescriptionEditText.getTagsText());
    }

    private void refreshItemsMenu() {
        // The text watcher can fire before the menu exists, for example when setTagsText runs in
        // onViewCreated; onCreateOptionsMenu calls this again once the item is found.
        if (mItemMenuSave != null) {
            boolean saveVisible = !isEquals();

            mItemMenuSave.setVisible(saveVisible);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_workout_description_editor, menu);
        mItemMenuSave = menu.findItem(R.id.menu_save);
        refreshItemsMenu();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.menu_save:
                saveDescription();
                handled = true;
                break;
            default:
                break;
        }
        // Stays false for other items so they can be handled elsewhere.
        return handled;
    }

    @Override
    public List<String> onQueryReceived(QueryToken queryToken) {
        // The bucket list is returned even when loading is skipped; results come back through
        // onReceiveMentionsSuggestion, which always uses this bucket.
        List<String> buckets = Collections.singletonList(BUCKET);
        if (!mDisableOnQueryReceived && mMentionsListFragment != null && mMentionsListFragment.get() != null) {
            mMentionsListFragment.get().loadData(queryToken, this);
        }
        return buckets;
    }

    @Override
    public void onReceiveMentionsSuggestion(SuggestionsResult result) {
        onReceiveSuggestionsResult(result, BUCKET);
    }

    @Override
    public void onReceiveSuggestionsResult(SuggestionsResult result, String bucket) {
        // A null result or an empty list hides the container; position and height are computed
        // only when there is something to show.
        List suggestions = result != null ? result.getSuggestions() : null;

        boolean shouldDisplaySuggestions = suggestions != null && suggestions.size() > 0;

        if (shouldDisplaySuggestions) {
            UIUtils.computePositionAndHeightOfMentionsList(mDescriptionEditText,
                    suggestions,
                    mCurrentHeightSpaceAvailable,
                    mMentionsContainer,
                    false,
                    getContext());
        }

        displaySuggestions(shouldDisplaySuggestions);
    }

    @Override
    public void insertMention(Mentionable suggestion) {
        // Every suggestion must be an ExerciseAutoComplete for this cast.
        ExercisePreview exercise = new ExercisePreview((ExerciseAutoComplete) suggestion);

        // Without full access the list closes and the purchase dialog opens; no mention is
        // inserted and the exercise list is left as it was.
        if (!HelpUtils.isFullAccessItem(null, exercise.isPremium)) {
            displaySuggestions(false);
            unlockContent(exercise);
        }
        else {
            // Recorded before insertion so that every inserted mention has an entry in mExercises.
            refreshExercisesList(exercise);

            mDescriptionEditText.insertMention(exercise);
            displaySuggestions(false);
            mDescriptionEditText.requestFocus();
        }
    }

    /**
     * Of the three buttons only the subscription one acts: it opens the premium screen with -1L,
     * while cancel and in-app do nothing here.
     */
    private void unlockContent(ExercisePreview exercise) {
        PurchaseDialogFragment.Builder unlockDialogBuilder = new PurchaseDialogFragment.Builder(getActivity());
        mCurrentDialogFragment = new WeakReference<>(unlockDialogBuilder
                .setTitle(getString(R.string.unlock_exercise))
                .setDescription(exercise.name)
                .setType(PurchaseDialogFragment.Type.EXERCISE, null, exercise.isPremium)
                .setOnActionDialogSelectedListener(new PurchaseDialogFragment.OnActionDialogSelectedListener() {
                    @Override
                    public void onSubscriptionClick() {
                        UIUtils.startActivityBottomToTop(getActivity(),
                                GenericActivity.newInstance(GenericActivity.GenericType.PREMIUM, PremiumFragment.createBundle(-1L)));
                    }

                    @Override
                    public void onCancelClick() {
                    }

                    @Override
                    public void onInAppClick() {
                    }
                })
                .create());
    }

    @Override
    public void displaySuggestions(boolean display) {
        mMentionsContainer.setVisibility(display ? View.VISIBLE : View.GONE);

        // Hiding also cancels any load still running in the child list.
        if (!display && mMentionsListFragment != null && mMentionsListFragment.get() != null) {
            mMentionsListFragment.get().cancel();
        }
    }

    @Override
    public boolean notifyDispatchTouchEvent(MotionEvent event) {
        // Returns true to consume a touch only when it falls outside the shown container and
        // closes the list; false lets the touch pass on.
        if (isDisplayingSuggestions()) {
            Rect rect = new Rect();
            mMentionsContainer.getGlobalVisibleRect(rect);

            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: {
                    // Extend the touch area by 16dp above and below the mentions container
                    Rect r2 = new Rect(rect);
                    // With 16dp at 48px and a container from 800 to 1200, a down at y=780 or
                    // y=1240 still sets the flag, so moves that follow pass through to the list.
                    r2.top = r2.top - UIUtils.getDpAsPixels(16);
                    r2.bottom = r2.bottom + UIUtils.getDpAsPixels(16);

                    mIsMentionsContainerTouchDownDone = r2.contains((int) event.getRawX(), (int) event.getRawY());
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    // The gesture flag is reset and the up event always passes through while the
                    // list is shown.
                    mIsMentionsContainerTouchDownDone = false;
                    return false;
                }
                case MotionEvent.ACTION_MOVE: {
                    if (mIsMentionsContainerTouchDownDone) {
                        return false;
                    }
                    break;
                }
            }

            // Checked against the unextended rectangle, so a down in the extra band still closes
            // the list even though it set the flag.
            if (!rect.contains((int) event.getRawX(), (int) event.getRawY())) {
                displaySuggestions(false);

                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isDisplayingSuggestions() {
        return mMentionsContainer.getVisibility() == View.VISIBLE;
    }

    private void saveExercisesListIntoCache() {
        // The cache is rebuilt, not merged, on each copy or cut, holding new ExercisePreview
        // objects built from the current list.
        if (sExercisesCache == null) {
            sExercisesCache = new ArrayList<>();
        }
        else {
            sExercisesCache.clear();
        }
        for (ExercisePreview exercisePreviewLoop : mExercises) {
            sExercisesCache.add(new ExercisePreview(exercisePreviewLoop));
        }
    }

    private void consolidateExercisesListWithCache() {
        if (sExercisesCache != null && sExercisesCache.size() > 0) {
            // Group 2 of each mention tag is its numeric id. An id already listed is skipped, one
            // found in the cache is added, and one found in neither is only logged.
            Pattern pattern = Pattern.compile("<@(E)(\\d+)\\|(.+?)>");

            String descriptionWorkout = mDescriptionEditText.getTagsText();

            Matcher matcher = pattern.matcher(descriptionWorkout);

            while (matcher.find()) {
                if (matcher.groupCount() >= 2) {
                    long idExercise = HelpUtils.toLong(matcher.group(2));

                    if (searchExercise(idExercise, mExercises) == null) {
                        ExercisePreview exercisePreview = searchExercise(idExercise, sExercisesCache);
                        if (exercisePreview != null) {
                            // The cache entry itself is added, so a repeated mention of the same
                            // id is found in mExercises the next time and is not added twice.
                            mExercises.add(exercisePreview);
                        }
                        else {
                            LogUtils.LOGW(TAG, "Impossible to treatNew exercise #" + idExercise);
                        }
                    }
                }
            }
        }
    }

    private ExercisePreview searchExercise(long exerciseId, ArrayList<ExercisePreview> exercises) {
        // Linear scan returning the first entry with the id, or null when none matches.
        for (int i = 0, length = exercises.size(); i < length; i++) {
            ExercisePreview exerciseLoop = exercises.get(i);
            if (exerciseLoop.id == exerciseId) {
                return exerciseLoop;
            }
        }

        return null;
    }

    public static String replaceExerciseMention(Exercise exercise, String text) {
        Pattern pattern = Pattern.compile("<@(E)(\\d+)\\|(.+?)>");

        Matcher matcher = pattern.matcher(text);

        String searchString = null;

        while (matcher.find()) {
            if (matcher.groupCount() >= 2) {
                long idExercise = HelpUtils.toLong(matcher.group(2));
                if (exercise.id == idExercise) {
                    searchString = matcher.group(0);
                    break;
                }
            }
        }

        // Pattern replacing
        if (!TextUtils.isEmpty(searchString)) {
            // The quoting makes the tag match literally, and quoteReplacement keeps any $ or
            // backslash in the new mention from being read as a group reference.
            text = text.replaceAll("\\Q" + searchString + "\\E", Matcher.quoteReplacement(exercise.getMention()));
        }

        return text;
    }

    /**
     * Delivered on the main thread, and only a successful refresh changes anything.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ExerciseJob.RefreshExerciseEvent event) {
        LogUtils.LOGD(TAG, "RefreshExerciseEvent received:");

        if (event.mIsSuccessful) {
            mDescriptionEditText.replaceMention(event.mExercise);

            if (mExercises != null) {
                // Every list entry with the refreshed id is replaced by the new object, not only
                // the first one.
                for (int i = 0; i < mExercises.size(); i++){
                    if (mExercises.get(i).id == event.mExercise.id){
                        mExercises.set(i, event.mExercise);
                    }
                }
            }
        }
    }
}
