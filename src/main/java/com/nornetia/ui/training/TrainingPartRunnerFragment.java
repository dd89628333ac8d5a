package com.nornetia.ui.training;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.jobs.exercise.ExerciseJob;
import com.nornetia.jobs.training.TrainingJob;
import com.nornetia.jobs.training.TrainingPartJob;
import com.nornetia.model.ContentState;
import com.nornetia.model.TimeUnits;
import com.nornetia.model.exercise.ExercisePreview;
import com.nornetia.model.training.TrainingPart;
import com.nornetia.model.training.TrainingPartCrossTraining;
import com.nornetia.model.training.TrainingPartScoreType;
import com.nornetia.model.training.TrainingPartWod;
import com.nornetia.model.training.WodTimerType;
import com.nornetia.model.user.User;
import com.nornetia.service.training.TrainingTimersService;
import com.nornetia.ui.adapter.ItemBrowseExerciseAdapter;
import com.nornetia.ui.base.BaseFragment;
import com.nornetia.ui.dialog.AlertDialogFragment;
import com.nornetia.ui.event.CloseTrainingCrashAppearsEvent;
import com.nornetia.ui.event.RefreshChatNotificationsCountEvent;
import com.nornetia.ui.exercise.ExerciseForm;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.util.MultiClicksFilter;
import com.nornetia.ui.widget.IconView;
import com.nornetia.ui.widget.button.BottomBarButtonsView;
import com.nornetia.ui.widget.list.SmoothScrollLinearLayoutManager;
import com.nornetia.ui.widget.list.decoration.VSpacesItemDecoration;
import com.nornetia.ui.widget.mention.ExerciseMentionSpanFactory;
import com.nornetia.ui.widget.mention.ExtendMentionsEditText;
import com.nornetia.ui.widget.youtube.PlayYoutubeVideoEvent;
import com.nornetia.util.ColorUtils;
import com.nornetia.util.CompatUtils;
import com.nornetia.util.CrashlyticsUtils;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.LogUtils;
import com.nornetia.util.UIUtils;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import static com.nornetia.util.LogUtils.LOGD;

/**
 * Implements the exercise-row listener so that taps on the movement list call back into
 * showExercise and playExerciseVideo here; addExercise and replaceExercise are left empty because
 * the list is built with Action.NONE.
 */
public class TrainingPartRunnerFragment extends BaseFragment implements ItemBrowseExerciseAdapter.ItemBrowseExerciseListener {

    private static final String TAG = LogUtils.makeLogTag(TrainingPartRunnerFragment.class);
    public static final String NAME = "TrainingPartRunnerFragment";

    public static final String BUNDLE_KEY_TRAINING_PART_ID = "training_part_id";
    public static final String BUNDLE_KEY_TRAINING_PART_STATE = "training_part_state";
    /**
     * The stored value is -1 when no target user is set; that value also hides the chat menu item
     * and is passed unchanged to every TrainingPartJob.
     */
    public static final String BUNDLE_KEY_USER_TARGET_ID = "user_target_id";

    AppCompatTextView mCounterTextView;
    IconView mCounterIconView;
    View mContentLayout;
    AppCompatTextView mNameTextView;
    View mAddRoundButton;
    View mSubstractRoundButton;
    View mRoundsCounterLayout;
    IconView mSubstractRoundButtonIcon;
    IconView mAddRoundButtonIcon;
    AppCompatTextView mRoundsCounterTextView;
    AppCompatTextView mRoundsCounterScaleTextView;
    TrainingPartRunnerButtonView mDescriptionButton;
    ExtendMentionsEditText mDescriptionTextView;
    NestedScrollView mScrollView;
    TrainingPartRunnerButtonView mTipsButton;
    AppCompatTextView mTipsTextView;
    TrainingPartRunnerButtonView mMovementsListButton;
    RecyclerView mMovementsListView;
    BottomBarButtonsView mBottomBarButtonsView;
    View mDropShadowView;

    private ItemBrowseExerciseAdapter mItemBrowseExerciseAdapter;
    private MenuItem mItemMenuChat;

    private String mTrainingId;
    private TrainingPart mTrainingPart;
    private String mTrainingPartId;

    /**
     * Read at click time by the footer and the back handler to choose between an immediate cancel
     * and a confirmation dialog; it only ever goes from false to true, inside setupAfterGoTimer.
     */
    private boolean mIsGoTimerDone = false;
    private long mUserTargetId = -1L;

    /**
     * A single filter is shared by the menu, chat badge, footer, back key, mention taps and
     * exercise rows, so every tap handler here asks the same instance through isClickEnable.
     */
    private final MultiClicksFilter mMultiClicksFilter = new MultiClicksFilter(600);

    /**
     * Packs what onViewCreated reads back. The training id uses the literal key "training_id" on
     * both sides, and the state is stored as its int value, so contentState must not be null here
     * or getValue() throws.
     */
    public static Bundle createBundle(String trainingId, String trainingPartId, ContentState contentState, long userTargetId) {
        Bundle args = new Bundle();
        args.putString("training_id", trainingId);
        args.putLong(BUNDLE_KEY_USER_TARGET_ID, userTargetId);
        args.putString(BUNDLE_KEY_TRAINING_PART_ID, trainingPartId);
        args.putInt(BUNDLE_KEY_TRAINING_PART_STATE, contentState.getValue());
        return args;
    }

    /**
     * Arguments must come from createBundle, because onViewCreated reads them without checking for
     * null.
     */
    public static TrainingPartRunnerFragment newInstance(Bundle args) {
        TrainingPartRunnerFragment fragment = new TrainingPartRunnerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Binds every widget field from the view built by the base class; findViewById returns null
     * for an id the layout lacks, and that field then stays null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mCounterTextView = (AppCompatTextView) view.findViewById(R.id.counter);
        mCounterIconView = (IconView) view.findViewById(R.id.counter_icon);
        mContentLayout = view.findViewById(R.id.content_layout);
        mNameTextView = (AppCompatTextView) view.findViewById(R.id.name);
        mAddRoundButton = view.findViewById(R.id.add_round_button);
        mSubstractRoundButton = view.findViewById(R.id.substract_round_button);
        mRoundsCounterLayout = view.findViewById(R.id.rounds_counter_layout);
        mSubstractRoundButtonIcon = (IconView) view.findViewById(R.id.substract_round_button_icon);
        mAddRoundButtonIcon = (IconView) view.findViewById(R.id.add_round_button_icon);
        mRoundsCounterTextView = (AppCompatTextView) view.findViewById(R.id.rounds_counter);
        mRoundsCounterScaleTextView = (AppCompatTextView) view.findViewById(R.id.rounds_counter_scale);
        mDescriptionButton = (TrainingPartRunnerButtonView) view.findViewById(R.id.description_button);
        mDescriptionTextView = (ExtendMentionsEditText) view.findViewById(R.id.description);
        mScrollView = (NestedScrollView) view.findViewById(R.id.scroll);
        mTipsButton = (TrainingPartRunnerButtonView) view.findViewById(R.id.tips_button);
        mTipsTextView = (AppCompatTextView) view.findViewById(R.id.tips);
        mMovementsListButton = (TrainingPartRunnerButtonView) view.findViewById(R.id.movements_list_button);
        mMovementsListView = (RecyclerView) view.findViewById(R.id.movements_list);
        mBottomBarButtonsView = (BottomBarButtonsView) view.findViewById(R.id.bottom_bar_buttons);
        mDropShadowView = view.findViewById(R.id.dropshadow);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Blank title and subtitle, because the part name is shown in the content instead of the
        // toolbar.
        setTitle("");
        setSubtitle("");
        setHasOptionsMenu(true);

        Bundle args = getArguments();
        mTrainingId = args.getString("training_id");
        mTrainingPartId = args.getString(BUNDLE_KEY_TRAINING_PART_ID);
        // Falls back to -1, the "no target user" value, when the key is absent.
        mUserTargetId = args.getLong(BUNDLE_KEY_USER_TARGET_ID, -1L);

        // Everything below needs the holder's part list; when it is null the else branch logs the
        // problem, posts a close event and exits without building the screen.
        if (MyApplication.getInstance().getDataHolder().getTrainingHolder().getTrainingParts() != null) {
            mTrainingPart = MyApplication.getInstance().getDataHolder().getTrainingHolder().getTrainingParts().getTrainingPart(mTrainingPartId);
            // The int written by createBundle is turned back into a ContentState, and it decides
            // between the resumed path and the animated start further down.
            ContentState contentState = ContentState.fromInteger(args.getInt(BUNDLE_KEY_TRAINING_PART_STATE));

            // Removing the movement method and key listener makes the edit text read-only, and the
            // empty click listener takes plain taps, so only the mention listener below reacts to
            // the user.
            mDescriptionTextView.setSpanFactory(new ExerciseMentionSpanFactory(true, true, false, ColorUtils.getTextMentionColor()));
            mDescriptionTextView.setMovementMethod(null);
            mDescriptionTextView.setKeyListener(null);
            mDescriptionTextView.setOnClickListener(v -> {
                // nothing
            });
            // A tapped mention is matched to this part's own ExercisePreview. If that exercise has
            // a video it is played; otherwise the exercise screen opens. Both branches go through
            // the shared click filter, playExerciseVideo through its own check.
            mDescriptionTextView.setListener(mentionable -> {
                if (mentionable instanceof ExercisePreview) {
                    ExercisePreview exercisePreview = mTrainingPart.getExercise((ExercisePreview) mentionable);
                    if (exercisePreview != null) {
                        if (exercisePreview.canPlayVideo()) {
                            playExerciseVideo(exercisePreview);
                        } else if (mMultiClicksFilter.isClickEnable()) {
                            Bundle bundle = ExerciseForm.createBundle(exercisePreview);
                            Intent exercise = GenericActivity.newInstance(GenericActivity.GenericType.EXERCISE, bundle);
                            UIUtils.startActivityFade(this, exercise);
                        }
                    }
                }
            });

            // The drop shadow appears only once the content is scrolled below the top (scrollY
            // greater than 0).
            mScrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (nestedScrollView, scrollX, scrollY, oldScrollX, oldScrollY) -> {
                mDropShadowView.setVisibility(scrollY > 0 ? View.VISIBLE : View.INVISIBLE);
            });

            mNameTextView.setText(mTrainingPart.getName());
            // The name view is removed from the layout when the name is empty.
            mNameTextView.setVisibility(!TextUtils.isEmpty(mTrainingPart.getName()) ? View.VISIBLE : View.GONE);

            mDescriptionTextView.setTagsText(mTrainingPart.getDescription(false), false);
            // A part resumed IN_PROGRESS shows "-" until the next timer event arrives; a new start
            // shows the five-second value that the go countdown then replaces.
            mCounterTextView.setText(contentState == ContentState.IN_PROGRESS ? "-" : TimeUnits.secondsToSS(5));

            // WOD info
            if (mTrainingPart instanceof TrainingPartWod) {
                // A timed WOD gets the layout for its timer type; an untimed WOD that scores
                // rounds and reps shows a plain counter starting from the stored score.
                if (((TrainingPartWod) mTrainingPart).hasTimer()) {
                    refreshTimerTypeElements();
                } else if (((TrainingPartWod) mTrainingPart).hasScore(TrainingPartScoreType.ROUNDS_REPS)) {
                    refreshNbRounds(false, "");
                }
            }

            mDescriptionButton.setText(getContext().getString(R.string.description));

            mTipsButton.setText(getContext().getString(R.string.notes));
            // Notes are shown only when the tips text is non-empty, and then they start expanded;
            // an empty text hides the notes button entirely.
            mTipsButton.setExpandContainer(mTipsTextView, false);
            // Tips are rendered from HTML, and the cast assumes every part shown here is a
            // TrainingPartCrossTraining.
            mTipsTextView.setText(CompatUtils.fromHtml(((TrainingPartCrossTraining) mTrainingPart).getTips(), true));
            if (!TextUtils.isEmpty(((TrainingPartCrossTraining) mTrainingPart).getTips())) {
                mTipsButton.setVisibility(View.VISIBLE);
                mTipsButton.expand();
            } else {
                mTipsButton.setVisibility(View.GONE);
            }

            // Movements
            mMovementsListButton.setText(getContext().getString(R.string.movements));
            // The adapter starts with null data and receives the exercises through setData below;
            // Action.NONE means its rows offer no add or replace actions.
            mItemBrowseExerciseAdapter = new ItemBrowseExerciseAdapter(mUniqueId, getContext(), null, this, ItemBrowseExerciseAdapter.Action.NONE, true);
            mMovementsListView.setHasFixedSize(true);
            mMovementsListView.setLayoutManager(new SmoothScrollLinearLayoutManager(getContext(), false));
            // Turning off nested scrolling lets the list move with the outer NestedScrollView
            // instead of scrolling on its own, which the drop-shadow listener depends on.
            ViewCompat.setNestedScrollingEnabled(mMovementsListView, false);
            mMovementsListView.addItemDecoration(new VSpacesItemDecoration(UIUtils.getDpAsPixels(10)));
            mItemBrowseExerciseAdapter.setPaddingLeft(UIUtils.getDpAsPixels(16));
            mMovementsListView.setAdapter(mItemBrowseExerciseAdapter);
            mItemBrowseExerciseAdapter.setData(mTrainingPart.getExercises());

            // Resets the outer scroll to the top 150 ms after layout, when the list and notes have
            // been filled in; isAdded guards against the callback running after the fragment has
            // left.
            mScrollView.postDelayed(() -> {
                if (isAdded()) {
                    mScrollView.setScrollY(0);
                }
            }, 150);

            // The movements header and list are both hidden when the part has no exercises.
            mMovementsListButton.setVisibility(mTrainingPart.getExercises().size() > 0 ? View.VISIBLE : View.GONE);
            mMovementsListView.setVisibility(mTrainingPart.getExercises().size() > 0 ? View.VISIBLE : View.GONE);

            // The footer first reads "cancel"; setupAfterGoTimer redraws it as "finish".
            refreshPersistentFooter(false);

            // A resumed part skips the countdown animation, shows the content at once and runs the
            // post-go setup directly. A new start plays the counter zoom animation and fades the
            // content in only when it ends.
            if (contentState == ContentState.IN_PROGRESS) {
                UIUtils.fadeInAndShowView(mContentLayout, 150);
                setupAfterGoTimer();
            } else {
                // Animate
                Animation zoomIn = AnimationUtils.loadAnimation(getContext(), R.anim.anim_zoom_out_runner_counter);
                zoomIn.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The animation can end after the fragment is removed, so the fade runs
                        // only while it is still added.
                        if (isAdded()) {
                            UIUtils.fadeInAndShowView(mContentLayout, 150);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                mCounterTextView.startAnimation(zoomIn);
            }

        } else {
            // Reports the missing holder data, tells listeners to close the training, then leaves
            // this screen.
            CrashlyticsUtils.log(TAG, new Exception(TAG + " Impossible to retrieve getTrainingParts() from holder (=null)"));
            EventBus.getDefault().post(new CloseTrainingCrashAppearsEvent());
            exit();
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_training_part_runner;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_training_part_runner, menu);

        // The chat item is stored so that later events can update its badge; before this runs
        // mItemMenuChat is null and the refresh methods do nothing.
        mItemMenuChat = menu.findItem(R.id.menu_chat);
        refreshItemsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (mMultiClicksFilter.isClickEnable()) {
            switch (item.getItemId()) {
                case R.id.menu_chat:
                    // Clears the badge at once on opening the chat, without waiting for a new
                    // count event.
                    refreshNotificationsCounter(0);
                    Intent generic = GenericActivity.newInstance(GenericActivity.GenericType.CHAT, getString(R.string.conversations));
                    UIUtils.startActivityBottomToTop(this, generic);
                    break;
            }
        }
        // Falls through to the base class for every item, including the chat item it has just
        // handled.
        return super.onOptionsItemSelected(item);
    }

    private void refreshItemsMenu() {
        if (mItemMenuChat != null) {
            // Chat is offered only when the logged user has chat enabled and no target user was
            // given (mUserTargetId is -1).
            mItemMenuChat.setVisible(User.getLoggedUser().isChatEnabled() && mUserTargetId == -1L);
        }

        refreshNotificationsCounter();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshChatNotificationsCountEvent event) {
        LOGD(TAG, "RefreshChatNotificationsCountEvent received");
        // The count carried by the event replaces the one held in the data holder for the badge.
        refreshNotificationsCounter(event.mCount);
    }

    private void refreshNotificationsCounter() {
        refreshNotificationsCounter(MyApplication.getInstance().getDataHolder().getNbUnseenChatNotifs());
    }

    /**
     * The chat item uses a custom action view, which receives its own clicks, so the same
     * chat-opening path is wired here again on every refresh; a count of 0 or less hides the
     * badge.
     */
    private void refreshNotificationsCounter(int count) {
        if (mItemMenuChat != null) {
            RelativeLayout womHeaderLayout = (RelativeLayout) mItemMenuChat.getActionView();

            View countLayout = womHeaderLayout.findViewById(R.id.count_layout);

            countLayout.setVisibility(count > 0 ? View.VISIBLE : View.GONE);

            womHeaderLayout.setOnClickListener(v -> {
                if (mMultiClicksFilter.isClickEnable()) {
                    refreshNotificationsCounter(0);
                    Intent generic = GenericActivity.newInstance(GenericActivity.GenericType.CHAT, getString(R.string.conversations));
                    UIUtils.startActivityBottomToTop(this, generic);
                }
            });
        }
    }

    private void refreshPersistentFooter(boolean isStopVisible) {
        mBottomBarButtonsView.setButton(R.id.bottom_bar_generic_button, getString(isStopVisible ? R.string.finish : R.string.cancel), view -> {
            if (mMultiClicksFilter.isClickEnable()) {
                if (mIsGoTimerDone) {
                    AlertDialogFragment.Builder dialogFragmentBuilder = new AlertDialogFragment.Builder(getActivity());
                    // The dialog is kept in the base class field as a weak reference only; the
                    // negative and cancel buttons leave the part running.
                    mCurrentDialogFragment = new WeakReference<>(dialogFragmentBuilder.setContent(getString(R.string.finish_part_training_fill_confirmation))
                            .setPositiveButtonText(getString(R.string.finish))
                            .setPositiveButtonTextColor(ContextCompat.getColor(getActivity(), R.color.red))
                            .setNegativeButtonText(getString(R.string.no))
                            .setOnActionDialogSelectedListener(new AlertDialogFragment.OnActionDialogSelectedListener() {
                                @Override
                                public void onPositiveClick() {
                                    setTrainingState(ContentState.FINISHED);
                                }

                                @Override
                                public void onNegativeClick() {
                                    // nothing
                                }

                                @Override
                                public void onCancelClick() {
                                    // nothing
                                }
                            }).create());
                } else {
                    setTrainingState(ContentState.TODO);
                }
            }
        });
    }

    /**
     * Runs from the resumed path and again for every GoTimerEvent whose remaining time is zero or
     * below, so each step here must give the same result when repeated.
     */
    private void setupAfterGoTimer() {
        mIsGoTimerDone = true;

        refreshPersistentFooter(true);

        if (mTrainingPart instanceof TrainingPartWod) {
            // Manual round buttons are switched on for parts whose rounds-reps score is available,
            // or for timed parts whose timer type is FOR_TIME or AMRAP; TABATA and EMOM keep them
            // hidden because the timer drives their rounds.
            if (((TrainingPartWod) mTrainingPart).isScoreAvailable(TrainingPartScoreType.ROUNDS_REPS)
                    || (((TrainingPartWod) mTrainingPart).hasTimer()) && (((TrainingPartWod) mTrainingPart).getTimerType() == WodTimerType.FOR_TIME || (((TrainingPartWod) mTrainingPart).getTimerType() == WodTimerType.AMRAP))) {
                mAddRoundButtonIcon.setFillColor(Color.WHITE);
                mSubstractRoundButtonIcon.setFillColor(Color.WHITE);

                mAddRoundButton.setOnClickListener(view -> {
                    // Rounds are kept within 0 to 99. A stored "99" ignores the plus tap and "0"
                    // ignores the minus tap; otherwise the new value is written back as a string
                    // and saved through refreshNbRounds.
                    int nbRounds = HelpUtils.toInt(((TrainingPartWod) mTrainingPart).getScoreNbRounds());
                    if (nbRounds < 99) {
                        ((TrainingPartWod) mTrainingPart).setScoreNbRounds(Integer.toString(nbRounds + 1));
                        refreshNbRounds(true, "");
                    }
                });

                mSubstractRoundButton.setOnClickListener(view -> {
                    int nbRounds = HelpUtils.toInt(((TrainingPartWod) mTrainingPart).getScoreNbRounds());
                    if (nbRounds > 0) {
                        ((TrainingPartWod) mTrainingPart).setScoreNbRounds(Integer.toString(nbRounds - 1));
                        refreshNbRounds(true, "");
                    }
                });
            }

            // A timer that has already finished, as after resuming, shows the done icon at once
            // instead of waiting for a completion event.
            if (((TrainingPartWod) mTrainingPart).isTimerFinished()) {
                showDoneTimerIcon();
            }
        }
    }

    @Override
    public void showExercise(ExercisePreview movement) {
        if (mMultiClicksFilter.isClickEnable()) {
            Bundle bundle = ExerciseForm.createBundle(movement);
            Intent exercise = GenericActivity.newInstance(GenericActivity.GenericType.EXERCISE, bundle);
            UIUtils.startActivityFade(this, exercise);
        }
    }

    @Override
    public void addExercise(ExercisePreview movement) {

    }

    @Override
    public void replaceExercise(ExercisePreview movement) {

    }

    @Override
    public void playExerciseVideo(ExercisePreview movement) {
        if (mMultiClicksFilter.isClickEnable()) {
            // Playback is delegated by posting an event that carries the hosting activity's unique
            // id, so the activity's video player can pick it up.
            EventBus.getDefault().post(new PlayYoutubeVideoEvent(getUniqueIdFromActivity(), movement));
        }
    }


    /**
     * Used for every state change, not only finishing. The waiting popup stays up while the job
     * runs, and the reply comes back as UpdateTrainingPartEventJob, which exits once the state is
     * no longer IN_PROGRESS.
     */
    private void setTrainingState(ContentState contentState) {
        LOGD(TAG, "Finish training part #" + mTrainingPartId);
        showWaitingPopup();
        MyApplication.getInstance().getJobManager().addJobInBackground(TrainingPartJob.updatePartState(mTrainingId, mTrainingPart, contentState, false, false, true, mUserTargetId));
    }

    /**
     * Both ids must match, so events for another part of the same training are ignored.
     */
    private boolean isSameTrainingPart(String trainingId, String trainingPartId) {
        return mTrainingId.equals(trainingId) && mTrainingPartId.equals(trainingPartId);
    }

    /**
     * Shows the rounds layout and writes the stored round count followed by the suffix. For
     * example, a score of "3" with suffix "/8" reads "3/8" over the lowercased plural label. The
     * isWithAnimations flag also decides whether the score is saved: true sends an updateScore job
     * with the part's variation id, false only redraws.
     */
    private void refreshNbRounds(boolean isWithAnimations, String textSuffix) {
        mRoundsCounterLayout.setVisibility(View.VISIBLE);
        if (mTrainingPart instanceof TrainingPartWod) {
            int nbRounds = HelpUtils.toInt(((TrainingPartWod) mTrainingPart).getScoreNbRounds());
            mRoundsCounterTextView.setText(nbRounds + textSuffix);
            mRoundsCounterScaleTextView.setText(getResources().getQuantityString(R.plurals.nb_rounds, nbRounds).toLowerCase());
            if (isWithAnimations) {
                MyApplication.getInstance().getJobManager().addJobInBackground(TrainingPartJob.updateScore(mTrainingId, mTrainingPart, ((TrainingPartWod) mTrainingPart).getVariation().id, Integer.toString(nbRounds), true, false, mUserTargetId));
            }
        }
    }

    /**
     * TABATA and EMOM count rounds themselves, so a stored 0 is raised to 1 and shown against the
     * timer's round total, with both buttons made INVISIBLE to keep the layout in place. FOR_TIME
     * and AMRAP show a plain counter that setupAfterGoTimer later makes editable.
     */
    private void refreshTimerTypeElements() {
        if (mTrainingPart instanceof TrainingPartWod && ((TrainingPartWod) mTrainingPart).hasTimer()) {
            if (((TrainingPartWod) mTrainingPart).getTimerType() == WodTimerType.TABATA || ((TrainingPartWod) mTrainingPart).getTimerType() == WodTimerType.EMOM) {
                if (HelpUtils.toInt(((TrainingPartWod) mTrainingPart).getScoreNbRounds()) == 0) {
                    ((TrainingPartWod) mTrainingPart).setScoreNbRounds(Integer.toString(1));
                }
                refreshNbRounds(false, "/" + ((TrainingPartWod) mTrainingPart).timer.rounds);
                mSubstractRoundButton.setVisibility(View.INVISIBLE);
                mAddRoundButton.setVisibility(View.INVISIBLE);
            } else if (((TrainingPartWod) mTrainingPart).getTimerType() == WodTimerType.FOR_TIME || ((TrainingPartWod) mTrainingPart).getTimerType() == WodTimerType.AMRAP) {
                refreshNbRounds(false, "");
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TrainingJob.UpdateTrainingEvent event) {
        if (mTrainingId.equals(event.mTrainingId)) {
            LOGD(TAG, "UpdateTrainingEventJob received #" + mTrainingId);
            // Only a forced cancel of this training closes the screen; other updates to the same
            // training are ignored.
            if (event.mForcedCancelTraining) {
                exit();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TrainingPartJob.UpdateTrainingPartEventJob event) {
        if (isSameTrainingPart(event.mTrainingId, event.mTrainingPart.getId())) {
            LOGD(TAG, "UpdateTrainingPartEventJob received #" + mTrainingId);
            if (event.mTrainingPart.state != ContentState.IN_PROGRESS) {
                exit();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TrainingTimersService.CountDownTimerEvent event) {
        if (event.mTrainingId.equals(mTrainingId)) {
            // Countdown and chrono events both show hours, minutes and seconds.
            mCounterTextView.setText(TimeUnits.secondsToHHMMSS(event.mElapsedTime, true));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TrainingTimersService.ChronoTimerEvent event) {
        if (event.mTrainingId.equals(mTrainingId)) {
            mCounterTextView.setText(TimeUnits.secondsToHHMMSS(event.mElapsedTime, true));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TrainingTimersService.GoTimerEvent event) {
        if (event.mTrainingId.equals(mTrainingId)) {
            // Shows the remaining seconds, then "GO" once the value reaches zero or below, at
            // which point the post-go setup runs.
            mCounterTextView.setText(event.mElapsedTime > 0 ? TimeUnits.secondsToSS(event.mElapsedTime) : "GO");

            if (event.mElapsedTime <= 0) {
                setupAfterGoTimer();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TrainingTimersService.TabataTimerEvent event) {
        if (event.mTrainingId.equals(mTrainingId) && mTrainingPart instanceof TrainingPartWod) {
            if (!event.mComplete) {
                // The round is written and saved only when the timer's round differs from the
                // stored one, so a save job goes out once per new round rather than on every tick.
                // For example, stored "2" and event round 3 store "3", show "3/8" for eight rounds
                // and send one job.
                if (HelpUtils.toInt(((TrainingPartWod) mTrainingPart).getScoreNbRounds()) != event.mCurrentNbRounds) {
                    ((TrainingPartWod) mTrainingPart).setScoreNbRounds(Integer.toString(event.mCurrentNbRounds));
                    refreshNbRounds(true, "/" + ((TrainingPartWod) mTrainingPart).timer.rounds);
                }

                // Colour follows work or rest, and the text is either that state's word in
                // capitals or the remaining MM:SS, as the event's message flag selects.
                String msg = getString(event.mIsWorkState ? R.string.timer_work : R.string.timer_rest).toUpperCase();
                mCounterTextView.setTextColor(ContextCompat.getColor(getContext(), event.mIsWorkState ? R.color.state_timer_work : R.color.state_timer_rest));
                mCounterTextView.setText(!event.mShowTimerMessageStateInfo ? TimeUnits.secondsToMMSS(event.mElapsedTime) : msg);
            } else {
                showDoneTimerIcon();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TrainingTimersService.EmomTimerEvent event) {
        if (event.mTrainingId.equals(mTrainingId) && mTrainingPart instanceof TrainingPartWod) {
            if (!event.mComplete) {
                // Same once-per-round sync as the Tabata handler, without the work and rest
                // colouring.
                if (HelpUtils.toInt(((TrainingPartWod) mTrainingPart).getScoreNbRounds()) != event.mCurrentNbRounds) {
                    ((TrainingPartWod) mTrainingPart).setScoreNbRounds(Integer.toString(event.mCurrentNbRounds));
                    refreshNbRounds(true, "/" + ((TrainingPartWod) mTrainingPart).timer.rounds);
                }

                mCounterTextView.setText(TimeUnits.secondsToMMSS(event.mElapsedTime));
            } else {
                showDoneTimerIcon();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TrainingTimersService.ForTimeTimerEvent event) {
        if (event.mTrainingId.equals(mTrainingId) && mTrainingPart instanceof TrainingPartWod) {
            if (!event.mComplete) {
                // FOR_TIME and AMRAP only tick the clock and have no automatic rounds; a complete
                // event swaps the clock for the done icon.
                mCounterTextView.setText(TimeUnits.secondsToMMSS(event.mElapsedTime));
            } else {
                showDoneTimerIcon();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TrainingTimersService.AmrapTimerEvent event) {
        if (event.mTrainingId.equals(mTrainingId) && mTrainingPart instanceof TrainingPartWod) {
            if (!event.mComplete) {
                mCounterTextView.setText(TimeUnits.secondsToMMSS(event.mElapsedTime));
            } else {
                showDoneTimerIcon();
            }
        }
    }

    private void showDoneTimerIcon() {
        mCounterIconView.setImageResource(R.drawable.ic_added, R.color.content_finished);
        mCounterIconView.setVisibility(View.VISIBLE);
        // Stops any running counter animation, such as the opening zoom, before the text is hidden
        // behind the done icon.
        mCounterTextView.clearAnimation();
        mCounterTextView.setVisibility(View.INVISIBLE);

        // Animate
        Animation animZoomIn = AnimationUtils.loadAnimation(getContext(), R.anim.anim_zoom_in_badge);
        mCounterIconView.startAnimation(animZoomIn);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Registration spans onAttach to onDetach, so every @Subscribe handler here can run
        // whenever the fragment is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);

        super.onDetach();
    }

    @Override
    public boolean onBackPressed(boolean showMessage) {
        if (mMultiClicksFilter.isClickEnable()) {
            if (mIsGoTimerDone) {
                AlertDialogFragment.Builder dialogFragmentBuilder = new AlertDialogFragment.Builder(getActivity());
                mCurrentDialogFragment = new WeakReference<>(dialogFragmentBuilder.setContent(getString(R.string.training_stop_part, mTrainingPart.type.toString()))
                        .setPositiveButtonText(getString(R.string.stop))
                        .setPositiveButtonTextColor(ContextCompat.getColor(getActivity(), R.color.red))
                        .setNegativeButtonText(getString(R.string.no))
                        .setOnActionDialogSelectedListener(new AlertDialogFragment.OnActionDialogSelectedListener() {
                            @Override
                            public void onPositiveClick() {
                                setTrainingState(ContentState.TODO);
                            }

                            @Override
                            public void onNegativeClick() {
                                // nothing
                            }

                            @Override
                            public void onCancelClick() {
                                // nothing
                            }
                        }).create());
            } else {
                setTrainingState(ContentState.TODO);
            }
        }

        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ExerciseJob.RefreshExerciseEvent event) {
        LOGD(TAG, "RefreshExerciseEvent received:");

        // On success the mention in the description is replaced with the refreshed exercise, and
        // the rebuilt tag text is written back to the part so a later redraw keeps it.
        if (event.mIsSuccessful) {
            mDescriptionTextView.replaceMention(event.mExercise);
            ((TrainingPartCrossTraining) mTrainingPart).setDescription(mDescriptionTextView.getTagsText());
            if (mItemBrowseExerciseAdapter != null) {
                int n = mItemBrowseExerciseAdapter.getData().size();
                boolean found = false;

                // The loop does not stop at the first hit, so every row with the same exercise id
                // is replaced, and the adapter is notified once only if at least one row changed.
                for (int i = 0; i < n; i++) {
                    ExercisePreview exercisePreview = (ExercisePreview) mItemBrowseExerciseAdapter.getData().get(i);
                    if (exercisePreview != null && exercisePreview.id == event.mExercise.id) {
                        mItemBrowseExerciseAdapter.getData().set(i, event.mExercise);
                        found = true;
                    }
                }

                if (found) {
                    mItemBrowseExerciseAdapter.notifyDataSetChanged();
                }
            }
        }
    }
}
