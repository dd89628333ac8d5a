/*
 * Turns one training part into a flat list of row models and shows it in a RecyclerView, one row
 * type per piece of a set. The static `builder` overloads fill the caller's list: a header per
 * set, then exercise name, notes, value rows (reps/weight/band with drop sets, or cardio
 * duration/distance/energy), add-drop and rest rows, and after the last set an add-set row and the
 * part rest row. While the part is in progress, each set gets a state (NONE, IN_PROGRESS or DONE),
 * which is copied into every row model of that set and drives the bar colour and the timer
 * buttons. `getItemViewType` maps each model class to a view type, and
 * `onCreateDataItemViewHolder` inflates the matching layout. `onBindDataItemViewHolder` then
 * dispatches to one refresh method per row, which reads the mode set through `setMode` to decide
 * what is enabled and forwards clicks to `ItemPartSetContentListener`. A second `builder` overload
 * re-marks the state of rows already built, counting rest rows to find the current set.
 */
package com.nornetia.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.nornetia.R;
import com.nornetia.model.BaseModel;
import com.nornetia.model.ContentState;
import com.nornetia.model.DistanceUnits;
import com.nornetia.model.EnergyUnits;
import com.nornetia.model.TimeUnits;
import com.nornetia.model.TimerState;
import com.nornetia.model.WeightUnits;
import com.nornetia.model.exercise.ElasticBand;
import com.nornetia.model.exercise.ExercisePreview;
import com.nornetia.model.setup.RemoteSetup;
import com.nornetia.model.training.DropSet;
import com.nornetia.model.training.SetType;
import com.nornetia.model.training.TrainingPart;
import com.nornetia.model.training.TrainingPartBodybuilding;
import com.nornetia.model.training.TrainingSet;
import com.nornetia.model.training.TrainingSetContent;
import com.nornetia.model.training.TrainingSetContentDuration;
import com.nornetia.model.training.TrainingSetContentDurationDistance;
import com.nornetia.model.training.TrainingSetContentDurationEnergy;
import com.nornetia.model.training.TrainingSetContentDurationEnergyDistance;
import com.nornetia.model.training.TrainingSetContentDurationRepWeightBand;
import com.nornetia.model.training.TrainingSetContentExercise;
import com.nornetia.model.training.TrainingSetContentRest;
import com.nornetia.model.training.TrainingSetState;
import com.nornetia.ui.event.CloseTrainingCrashAppearsEvent;
import com.nornetia.ui.training.FakeEditItemDurationEnergyDistance;
import com.nornetia.ui.training.FakeEditItemDurationRepWeightBand;
import com.nornetia.ui.training.TrainingPartFragment.TrainingPartMode;
import com.nornetia.ui.widget.FakeEditTextView;
import com.nornetia.ui.widget.IconView;
import com.nornetia.ui.widget.list.BaseRecyclerViewHolder;
import com.nornetia.util.ColorUtils;
import com.nornetia.util.CompatUtils;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.LogUtils;
import com.nornetia.util.StringUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * Adapter whose data is the mixed `BaseModel` list produced by the static builders; every row
 * model except the footer extends `BaseTrainingSet`, so each one carries its set index and set
 * state.
 */
public class ItemTrainingPartDetailsAdapter extends HFRecyclerViewAdapter<BaseModel, ItemTrainingPartDetailsAdapter.BaseItemViewHolder> {

    /**
     * Callbacks the rows raise; `position` is the adapter row captured when the row was bound, and
     * `mSetPosition`/`setPosition` is the zero-based index of the set inside the part.
     */
    public interface ItemPartSetContentListener extends BaseRecyclerViewAdapter.ItemBaseListener {
        /**
         * Raised by a set rest row's timer button, only in RUNNER_MODE for the in-progress set
         * while its rest timer is idle and time remains.
         */
        void startSetRestTimer(int position, int mSetPosition, TrainingSetContentRest trainingSetContentRest);

        /**
         * Raised instead of an edit when a duration or rest value is tapped while its timer is not
         * idle.
         */
        void stopTimer();

        /**
         * Raised by the skip button of the in-progress set's rest row in RUNNER_MODE while the
         * rest timer is idle.
         */
        void skipSetRestTimer(int position, int mSetPosition, TrainingSetContentRest trainingSetContentRest);

        /**
         * Raised by tapping the exercise name; the exercise rows pass `true` for `fromMenu`.
         */
        void showExercise(@NonNull ExercisePreview exercisePreview, boolean fromMenu);

        void editSetRestTime(int position, int mSetPosition, TrainingSetContentRest trainingSetContentRest);

        /**
         * Raised by tapping the part rest value row that closes the list.
         */
        void editPartRestTime(int position, TrainingPart trainingPart);

        /**
         * Raised by the add-set row; it takes no position because a new set can only follow the
         * last one.
         */
        void addSet();

        /**
         * Raised by a set header's delete button; headers only offer it for sets after the first
         * when the part has more than one set.
         */
        void deleteSet(int position, int setPosition);

        /**
         * `dropPosition` is -1 for the main value row and the drop set's index for each drop row.
         */
        void editWeight(int position, int setPosition, ExercisePreview exercise, int dropPosition, TrainingSetContentExercise trainingSetContentExercise);

        void editElasticBand(int position, int setPosition, ExercisePreview exercise, int dropPosition, TrainingSetContentExercise trainingSetContentExercise);

        /**
         * Overload without a drop position, used by cardio rows, which have no drop sets.
         */
        void editDuration(int position, int setPosition, ExercisePreview exercise, TrainingSetContentExercise trainingSetContentExercise);

        /**
         * Overload with a drop position, reached through `onEditDurationClick`.
         */
        void editDuration(int position, int setPosition, ExercisePreview exercise, int dropPosition, TrainingSetContentExercise trainingSetContentExercise);

        void editDistance(int position, int setPosition, ExercisePreview exercise, TrainingSetContentExercise trainingSetContentExercise);

        void editEnergy(int position, int setPosition, ExercisePreview exercise, TrainingSetContentExercise trainingSetContentExercise);

        void editNbReps(int position, int setPosition, ExercisePreview exercise, int dropPosition, TrainingSetContentExercise trainingSetContentExercise);

        /**
         * Raised by tapping the requirements caption under the exercise name (set type,
         * unilateral, tempo).
         */
        void editRequirements(int position, int setPosition, ExercisePreview exercise, TrainingSetContentExercise trainingSetContentExercise);

        /**
         * Raised by the add-drop row that follows a reps/weight/band exercise.
         */
        void addDropSet(int position, int setPosition, ExercisePreview exercise, TrainingSetContentExercise trainingSetContentExercise);

        /**
         * Raised by the delete button of a drop row; only drop sets flagged `isAdd` offer it.
         */
        void deleteDropSet(int position, int setPosition, int dropPosition, ExercisePreview exercise, TrainingSetContentExercise trainingSetContentExercise);

        void openNotes(int position, int mSetPosition, ExercisePreview exercise, String notes);

        /**
         * Raised by the cardio row's timer button in RUNNER_MODE.
         */
        void startCardioTimer(int position, int mSetPosition, ExercisePreview exercise, TrainingSetContentExercise trainingSetContentExercise);

        void startCardioTimer(int position, int mSetPosition, ExercisePreview exercise, int dropPosition, TrainingSetContentExercise trainingSetContentExercise);
    }

    /**
     * Tag for the error logged when no elastic band matches a row's band id.
     */
    private static final String TAG = LogUtils.makeLogTag(ItemTrainingPartDetailsAdapter.class);

    /**
     * These view types only need to be distinct; `getItemViewType` returns them and
     * `onCreateDataItemViewHolder` switches on them, so a new row type needs an entry in both.
     */
    private static final int VIEW_TYPE_SET_EXERCISE_BASE = 22;
    private static final int VIEW_TYPE_SET_EXERCISE_DURATION_REP_WEIGHT = 23;
    private static final int VIEW_TYPE_SET_EXERCISE_CARDIO = 24;
    private static final int VIEW_TYPE_SET_EXERCISE_ADD_DROP = 25;
    private static final int VIEW_TYPE_SET_EXERCISE_NOTES = 32;
    private static final int VIEW_TYPE_SET_REST = 33;
    private static final int VIEW_TYPE_PART_ADD_SET = 34;
    private static final int VIEW_TYPE_PART_REST = 35;
    private static final int VIEW_TYPE_SET_HEADER = 36;
    private static final int VIEW_TYPE_PART_FOOTER = 37;

    /**
     * Stays null until `setMode` is called; `isReadOnlyMode(null)` is false, so rows bound before
     * that are treated as editable.
     */
    private TrainingPartMode mTrainingPartMode;

    /**
     * The listener given here is read back through `getListener()` and cast to
     * `ItemPartSetContentListener` in every click handler. The list starts empty and is filled by
     * a `builder` call.
     */
    public ItemTrainingPartDetailsAdapter(long playerId, Context context, ItemPartSetContentListener itemSetContentListener) {
        super(playerId, context);
        setListener(itemSetContentListener);
        mList = new ArrayList<>();
    }

    /**
     * Only stores the mode; rows already on screen keep their visibility and listeners until they
     * are rebound.
     */
    public void setMode(TrainingPartMode trainingPartMode) {
        mTrainingPartMode = trainingPartMode;
    }

    /**
     * Four modes are read-only; RUNNER_MODE, EDIT_MODE, FORCE_EDIT_MODE and a null mode all count
     * as editable here.
     */
    public static boolean isReadOnlyMode(TrainingPartMode trainingPartMode) {
        return (trainingPartMode == TrainingPartMode.READ_ONLY_EXCEPT_RW_NOTES_MODE_OR_WOD_DESCRIPTION ||
                trainingPartMode == TrainingPartMode.READ_ONLY_EXCEPT_R_NOTES_MODE ||
                trainingPartMode == TrainingPartMode.READ_ONLY_EXCEPT_R_TIPS_MODE ||
                trainingPartMode == TrainingPartMode.READ_ONLY_MODE);
    }

    /**
     * Re-marks the states of an existing row list so that the set after the `position`-th set rest
     * row becomes current. It does nothing unless the list is non-empty, holds more than
     * `position` rows and the part is IN_PROGRESS. Example with three sets and two rest rows:
     * `position` 0 marks set 0 (its rest row included) DONE, set 1 IN_PROGRESS and set 2 NONE;
     * `position` 1 marks sets 0 and 1 DONE and set 2 IN_PROGRESS.
     */
    public static ArrayList<BaseModel> builder(TrainingPart trainingPart, int position, ArrayList<BaseModel> models) {
        if (models != null && models.size() > 0 && models.size() > position && trainingPart.state == ContentState.IN_PROGRESS) {
            // Stays -1 when fewer than `position + 1` rest rows exist, which leaves every state
            // unchanged.
            int initPosition = -1;
            int count = 0;
            int nbModels = models.size();
            for (int i = 0; i < nbModels; i++) {
                // Only set rest rows are counted; the part rest row is a different class and is
                // not counted.
                if (models.get(i) instanceof TrainingSetRest) {
                    if (count == position) {
                        // The first row after the matching rest row is where the current set
                        // begins.
                        initPosition = i + 1;
                        break;
                    }
                    count++;
                }
            }
            if (initPosition > -1) {
                // Headers, exercise rows, add rows and rest rows are all `BaseTrainingSet`, so
                // every row up to and including the matching rest row becomes DONE.
                for (int i = 0; i < initPosition; i++) {
                    if (models.get(i) instanceof BaseTrainingSet) {
                        (((BaseTrainingSet) models.get(i))).setState = TrainingSetState.DONE;
                    }
                }
                // Becomes true when another set rest row follows, which means later sets exist
                // that must be reset.
                boolean vendor = false;
                nbModels = models.size();
                // The state is assigned before the rest check, so the next rest row is itself
                // marked IN_PROGRESS before the loop stops there.
                for (int i = initPosition; i < nbModels; i++) {
                    if (models.get(i) instanceof BaseTrainingSet) {
                        (((BaseTrainingSet) models.get(i))).setState = TrainingSetState.IN_PROGRESS;
                    }
                    if (models.get(i) instanceof TrainingSetRest) {
                        // Moves the start of the reset pass to the row after that rest row.
                        if (i + 1 < nbModels) {
                            initPosition = i + 1;
                        }
                        vendor = true;
                        break;
                    }
                }
                // Rows after the current set's rest row go back to NONE; when the current set is
                // the last one, no rest row follows and everything after it stays IN_PROGRESS.
                if (vendor) {
                    for (int i = initPosition, nb = models.size(); i < nb; i++) {
                        if (models.get(i) instanceof BaseTrainingSet) {
                            (((BaseTrainingSet) models.get(i))).setState = TrainingSetState.NONE;
                        }
                    }
                }
                // Each branch returns the same list after changing it in place; the caller must
                // notify the adapter to redraw.
                return models;
            } else {
                return models;
            }
        } else {
            return models;
        }
    }

    /**
     * Editable overload: same as the four-argument builder with `readOnly` false.
     */
    public static ArrayList<BaseModel> builder(TrainingPart trainingPart, ArrayList<BaseModel> models, boolean forceEdit) {
        return builder(trainingPart, models, false, forceEdit);
    }

    /**
     * Clears `models` and refills it with one row model per visible piece of the part, so the same
     * list instance can be handed back to the adapter. Non-bodybuilding parts and parts without
     * sets give an empty list. The add-drop and add-set rows are only produced when the remote
     * feature flag is on, the part state is non-null, `readOnly` is false and either `forceEdit`
     * is true or the part is neither FINISHED nor CANCELED.
     */
    @SuppressWarnings("SuspiciousMethodCalls")
    public static ArrayList<BaseModel> builder(TrainingPart trainingPart, ArrayList<BaseModel> models, boolean readOnly, boolean forceEdit) {
        models.clear();
        // Caches lookups in `getExercises()` by exercise id narrowed to int, so each exercise is
        // searched for once per build.
        SparseArray<ExercisePreview> exercisePreviewSparseArray = new SparseArray<>();
        if (trainingPart instanceof TrainingPartBodybuilding) {
            TrainingPartBodybuilding trainingPartBodybuilding = (TrainingPartBodybuilding) trainingPart;
            if (trainingPartBodybuilding.sets != null && trainingPartBodybuilding.sets.size() > 0) {
                int nbSet, nbSets;
                TrainingSet set;
                nbSets = trainingPartBodybuilding.sets.size();

                // Stays null unless the part is IN_PROGRESS; row models then get a null state,
                // which every refresh method draws like a set that is not in progress.
                ArrayList<TrainingSetState> setStates = null;
                // Works out the current set from each set's trailing rest timer: a running rest
                // makes its set current, the first untouched rest makes its set current, and a
                // finished rest marks its set DONE. Example with rests finished, untouched,
                // untouched gives DONE, IN_PROGRESS, NONE; finished, finished, untouched gives
                // DONE, DONE, IN_PROGRESS.
                if (trainingPart.state == ContentState.IN_PROGRESS) {
                    setStates = new ArrayList<>();
                    nbSet = trainingPartBodybuilding.sets.size();
                    // Every set starts at NONE so the per-row lookup by set index always finds an
                    // entry.
                    for (int i = 0; i < nbSet; i++)
                        setStates.add(TrainingSetState.NONE);

                    nbSet = trainingPartBodybuilding.sets.size();
                    // Becomes true once a set has been made current, so no later untouched rest
                    // claims the role too.
                    boolean finish = false;
                    for (int i = 0; i < nbSet; i++) {
                        set = trainingPartBodybuilding.sets.get(i);
                        // Sets that are empty or don't end with a rest content keep NONE.
                        if (set.sets != null && set.sets.size() > 0) {
                            if (set.sets.get(set.sets.size() - 1) instanceof TrainingSetContentRest) {
                                TrainingSetContentRest trainingSetContentRest = (TrainingSetContentRest) set.sets.get(set.sets.size() - 1);
                                // A running rest timer keeps its set current even when an earlier
                                // set was already made current.
                                if (trainingSetContentRest.startedAt > 0 && trainingSetContentRest.timerState == TimerState.IN_PROGRESS) {
                                    setStates.set(i, TrainingSetState.IN_PROGRESS);
                                    finish = true;
                                } else if (!finish && trainingSetContentRest.startedAt == 0 && trainingSetContentRest.timerState == TimerState.IDLE) {
                                    setStates.set(i, TrainingSetState.IN_PROGRESS);
                                    finish = true;
                                } else if (trainingSetContentRest.startedAt > 0 && trainingSetContentRest.timerState == TimerState.IDLE) {
                                    // If a finished set's predecessor had already promoted it,
                                    // clearing `finish` lets it promote the next set in turn.
                                    if (setStates.get(i) == TrainingSetState.IN_PROGRESS)
                                        finish = false;
                                    setStates.set(i, TrainingSetState.DONE);
                                    // Any set but the last can promote its successor.
                                    if (!finish && i < nbSet - 1) {
                                        setStates.set(i + 1, TrainingSetState.IN_PROGRESS);
                                        finish = true;
                                    }
                                }
                            }
                        }
                    }
                }

                // Second pass builds the rows; the states computed above are shared by index with
                // every model of the same set.
                nbSet = trainingPartBodybuilding.sets.size();
                for (int numSet = 0; numSet < nbSet; numSet++) {
                    set = trainingPartBodybuilding.sets.get(numSet);
                    // Captions are requested with a one-based set number.
                    models.add(new TrainingSetHeader(setStates, numSet, set, nbSet, trainingPartBodybuilding.getSetCaption(numSet + 1)));

                    int nbSetContent = set.sets.size();
                    for (int i = 0; i < nbSetContent; i++) {

                        TrainingSetContent trainingSetContent = set.sets.get(i);
                        // Exercise contents produce rows, while any other content produces a set
                        // rest row, which the rest binder casts to `TrainingSetContentRest`.
                        if (trainingSetContent instanceof TrainingSetContentExercise) {
                            TrainingSetContentExercise trainingSetContentExercise = (TrainingSetContentExercise) trainingSetContent;
                            ExercisePreview exercisePreview = exercisePreviewSparseArray.get((int) trainingSetContentExercise.exerciseId);
                            if (exercisePreview == null) {
                                for (ExercisePreview aExercisePreview : trainingPart.getExercises()) {
                                    if (aExercisePreview.id == trainingSetContentExercise.exerciseId) {
                                        exercisePreview = aExercisePreview;
                                        exercisePreviewSparseArray.put((int) trainingSetContentExercise.exerciseId, exercisePreview);
                                        break;
                                    }
                                }
                            }
                            // Base and notes rows are only added when the exercise is found. The
                            // value rows below are skipped as well when it is missing.
                            if (exercisePreview != null) {
                                models.add(new TrainingSetExerciseBase(setStates, numSet, i, trainingSetContent, exercisePreview));
                                // The last argument is true only for rows in the final set.
                                models.add(new TrainingSetExerciseNotes(setStates, numSet, i, trainingSetContent, exercisePreview, numSet == nbSets - 1));
                            }

                            // The reps/weight/band type is tested before the plain duration type,
                            // so content matching both gets value rows and not a cardio row.
                            if (exercisePreview != null && trainingSetContent instanceof TrainingSetContentDurationRepWeightBand) {
                                int nbDrop = 0;
                                models.add(new TrainingSetExerciseDurationRepWeightBand(setStates, numSet, i, trainingSetContent, exercisePreview));
                                // Drop rows follow the main value row only for DROP sets with at
                                // least one drop set; each carries its `DropSet` and index `j`.
                                if (trainingSetContentExercise.setType == SetType.DROP && trainingSetContentExercise.dropSets != null && trainingSetContentExercise.dropSets.size() > 0) {
                                    nbDrop = trainingSetContentExercise.dropSets.size();
                                    for (int j = 0, nbDropSet = trainingSetContentExercise.dropSets.size(); j < nbDropSet; j++) {
                                        DropSet dropSet = trainingSetContentExercise.dropSets.get(j);
                                        models.add(new TrainingSetExerciseDurationRepWeightBand(setStates, numSet, i, trainingSetContent, exercisePreview, dropSet, j));
                                    }
                                }
                                // The add-drop row is offered for every reps/weight/band exercise,
                                // whatever its set type, until 10 drop sets exist; with `nbDrop`
                                // 10 the row is left out.
                                if (RemoteSetup.getSetup().getBooleanParam("FEATURE_UPDATE_TRAINING_ENABLED") && trainingPart.state != null && !readOnly && (forceEdit || (trainingPart.state != ContentState.FINISHED && trainingPart.state != ContentState.CANCELED)) && nbDrop < 10) {
                                    models.add(new TrainingSetExerciseAddDrop(setStates, numSet, i, trainingSetContent, exercisePreview));
                                }

                            } else if (exercisePreview != null && trainingSetContent instanceof TrainingSetContentDuration) {
                                models.add(new TrainingSetExerciseCardio(setStates, numSet, i, trainingSetContent, exercisePreview));
                            }

                        } else if (numSet != nbSets - 1) {
                            // The last set gets no set rest row; the part rest row added below
                            // closes the list instead.
                            models.add(new TrainingSetRest(setStates, numSet, i, trainingSetContent));
                        }
                    }

                    // The closing rows go after the last set's contents.
                    if (numSet == nbSet - 1) {
                        // Adding a set is offered while the part has fewer than 20 sets.
                        if (RemoteSetup.getSetup().getBooleanParam("FEATURE_UPDATE_TRAINING_ENABLED") && trainingPart.state != null && !readOnly && (forceEdit || (trainingPart.state != ContentState.FINISHED && trainingPart.state != ContentState.CANCELED)) && nbSet < 20) {
                            models.add(new TrainingPartAddSet(setStates, numSet));

                        }
                        // The part rest row is added whatever the mode and carries the last set's
                        // state.
                        models.add(new TrainingPartRest(setStates, numSet, trainingPart));
                    }
                }
            }
        }
        return models;
    }


    @Override
    public int getItemCount() {
        // Returns 0 while no data list is set.
        return getData() != null ? getData().size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Any model not matched by these checks, such as `TrainingPartFooter`, falls through to
        // the footer view type.
        if (getData().get(position) instanceof TrainingSetExerciseBase) {
            return VIEW_TYPE_SET_EXERCISE_BASE;
        } else if (getData().get(position) instanceof TrainingSetExerciseNotes) {
            return VIEW_TYPE_SET_EXERCISE_NOTES;
        } else if (getData().get(position) instanceof TrainingSetExerciseDurationRepWeightBand) {
            return VIEW_TYPE_SET_EXERCISE_DURATION_REP_WEIGHT;
        } else if (getData().get(position) instanceof TrainingSetExerciseAddDrop) {
            return VIEW_TYPE_SET_EXERCISE_ADD_DROP;
        } else if (getData().get(position) instanceof TrainingSetExerciseCardio) {
            return VIEW_TYPE_SET_EXERCISE_CARDIO;
        } else if (getData().get(position) instanceof TrainingSetRest) {
            return VIEW_TYPE_SET_REST;
        } else if (getData().get(position) instanceof TrainingPartRest) {
            return VIEW_TYPE_PART_REST;
        } else if (getData().get(position) instanceof TrainingSetHeader) {
            return VIEW_TYPE_SET_HEADER;
        } else if (getData().get(position) instanceof TrainingPartAddSet) {
            return VIEW_TYPE_PART_ADD_SET;
        }
        return VIEW_TYPE_PART_FOOTER;
    }

    /**
     * A failure while binding a row is answered by posting `CloseTrainingCrashAppearsEvent` on the
     * default EventBus.
     */
    @Override
    protected void onBindViewHolderExceptionTreatment(Exception e) {
        EventBus.getDefault().post(new CloseTrainingCrashAppearsEvent());
    }

    /**
     * Dispatches on the holder class to the refresh method that reads the model at `position`.
     */
    @Override
    public void onBindDataItemViewHolder(BaseItemViewHolder viewHolder, int position) {
        if (viewHolder instanceof TrainingSetExerciseBaseViewHolder) {
            refreshTrainingSetExerciseBase((TrainingSetExerciseBaseViewHolder) viewHolder, position);
        } else if (viewHolder instanceof TrainingSetExerciseNotesViewHolder) {
            refreshTrainingSetExerciseNotes((TrainingSetExerciseNotesViewHolder) viewHolder, position);
        } else if (viewHolder instanceof TrainingSetExerciseDurationRepWeightBandViewHolder) {
            refreshTrainingSetExerciseDurationRepWeightBand((TrainingSetExerciseDurationRepWeightBandViewHolder) viewHolder, position);
        } else if (viewHolder instanceof TrainingSetExerciseAddDropViewHolder) {
            refreshTrainingSetExerciseAddDrop((TrainingSetExerciseAddDropViewHolder) viewHolder, position);
        } else if (viewHolder instanceof TrainingSetExerciseCardioViewHolder) {
            refreshTrainingSetExerciseCardio((TrainingSetExerciseCardioViewHolder) viewHolder, position);
        } else if (viewHolder instanceof TrainingPartRestViewHolder) {
            refreshTrainingPartRest((TrainingPartRestViewHolder) viewHolder, position);
        } else if (viewHolder instanceof TrainingSetRestViewHolder) {
            refreshTrainingSetRest((TrainingSetRestViewHolder) viewHolder, position);
        } else if (viewHolder instanceof TrainingSetHeaderViewHolder) {
            refreshTrainingSetHeader((TrainingSetHeaderViewHolder) viewHolder, position);
        } else if (viewHolder instanceof TrainingPartAddSetViewHolder) {
            refreshTrainingPartAddSet((TrainingPartAddSetViewHolder) viewHolder, position);
        } else if (viewHolder instanceof TrainingPartFooterViewHolder) {
            refreshFooter((TrainingPartFooterViewHolder) viewHolder, position);
        }
    }

    /**
     * Draws a set header: the number badge switches to its in-progress background, and the caption
     * gets a suffix for IN_PROGRESS or DONE sets, with nothing added for null or NONE.
     */
    private void refreshTrainingSetHeader(TrainingSetHeaderViewHolder viewHolder, int position) {
        TrainingSetHeader trainingSetHeader = (TrainingSetHeader) getData().get(position);
        setBarColor(trainingSetHeader.setState, viewHolder.mBarView);
        viewHolder.mSectionNameTextView.setBackgroundResource(trainingSetHeader.setState != TrainingSetState.IN_PROGRESS ? R.drawable.bg_training_set_number : R.drawable.bg_training_set_number_in_progress);
        String caption = trainingSetHeader.mCaption;
        if (trainingSetHeader.setState != null && trainingSetHeader.setState != TrainingSetState.NONE) {
            caption += " — " + getContext().getString(trainingSetHeader.setState == TrainingSetState.IN_PROGRESS ? R.string.set_inprogress : R.string.set_finished);
        }
        // Clears any click listener left on a recycled row.
        viewHolder.itemView.setOnClickListener(null);
        // Delete is shown only with the remote feature flag on, in an editable mode and for a
        // removable set.
        viewHolder.mDeleteButton.setVisibility(RemoteSetup.getSetup().getBooleanParam("FEATURE_UPDATE_TRAINING_ENABLED") && !isReadOnlyMode(mTrainingPartMode) && trainingSetHeader.mIsRemovable ? View.VISIBLE : View.GONE);
        // The click is wired in every editable mode, even while the button is hidden; the row
        // position is captured at bind time.
        viewHolder.mDeleteButton.setOnClickListener(!isReadOnlyMode(mTrainingPartMode) ? (view) -> {
            if (getListener() != null) {
                ((ItemPartSetContentListener) getListener()).deleteSet(position, trainingSetHeader.mSetPosition);
            }
        } : null);
        viewHolder.mSectionNameTextView.setText(caption);
    }

    /**
     * The text, icon and click of the add-set row all follow the read-only test on the current
     * mode.
     */
    private void refreshTrainingPartAddSet(TrainingPartAddSetViewHolder viewHolder, int position) {
        TrainingPartAddSet trainingPartAddSet = (TrainingPartAddSet) getData().get(position);
        setBarColor(trainingPartAddSet.setState, viewHolder.mBarView);
        viewHolder.mAddNextSetTextView.setVisibility(isReadOnlyMode(mTrainingPartMode) ? View.GONE : View.VISIBLE);
        viewHolder.mAddNextSetIconView.setVisibility(!isReadOnlyMode(mTrainingPartMode) ? View.VISIBLE : View.GONE);
        viewHolder.mAddActionButton.setOnClickListener(!isReadOnlyMode(mTrainingPartMode) ? (view) -> {
            if (getListener() != null) {
                ((ItemPartSetContentListener) getListener()).addSet();
            }
        } : null);
    }

    /**
     * The footer is visible only in read-only modes.
     */
    private void refreshFooter(TrainingPartFooterViewHolder viewHolder, int position) {
        TrainingPartFooter trainingPartFooter = (TrainingPartFooter) getData().get(position);
        viewHolder.itemView.setVisibility(isReadOnlyMode(mTrainingPartMode) ? View.VISIBLE : View.GONE);
    }

    /**
     * Binds a set rest row; its content is the `TrainingSetContentRest` that follows the set's
     * exercises.
     */
    private void refreshTrainingSetRest(TrainingSetRestViewHolder viewHolder, int position) {
        TrainingSetRest trainingSetRest = (TrainingSetRest) getData().get(position);
        TrainingSetContentRest trainingSetContentRest = (TrainingSetContentRest) trainingSetRest.mTrainingSetContent;
        setBarColor(trainingSetRest.setState, viewHolder.mBarView);
        // The icon takes the in-progress colour only for the current set.
        viewHolder.mIconView.setFillColor(ContextCompat.getColor(getContext(), trainingSetRest.setState != TrainingSetState.IN_PROGRESS ? R.color.icon_4_color : R.color.training_vertical_bar_in_progress));
        // The value background shows the focus colour while the rest timer runs, the disabled
        // colour in read-only modes and the enabled colour otherwise.
        viewHolder.mRestDurationTextView.setValueBackgroundShapeColor(ContextCompat.getColor(getContext(), trainingSetContentRest.timerState == TimerState.IN_PROGRESS ? R.color.edittext_background_focus : isReadOnlyMode(mTrainingPartMode) ? R.color.edittext_background_disable : R.color.edittext_background_enable));
        // The start button is offered only in RUNNER_MODE, for the current set, with an idle timer
        // and a positive remaining duration; a remaining duration of 0 hides it.
        if (mTrainingPartMode == TrainingPartMode.RUNNER_MODE && HelpUtils.toLong(trainingSetContentRest.remainingDuration) > 0 && trainingSetRest.setState == TrainingSetState.IN_PROGRESS && trainingSetContentRest.timerState == TimerState.IDLE) {
            viewHolder.mTimerButton.setOnClickListener(view -> {
                if (getListener() != null) {
                    // The timer state is checked again on click because the content can change
                    // after the row was bound.
                    if (trainingSetContentRest.timerState == TimerState.IDLE) {
                        ((ItemPartSetContentListener) getListener()).startSetRestTimer(position, trainingSetRest.mSetPosition, trainingSetContentRest);
                    }
                }
            });
            viewHolder.mTimerButton.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mTimerButton.setOnClickListener(null);
            viewHolder.mTimerButton.setVisibility(View.GONE);
        }
        // Skip has the same conditions as start but no remaining-time check, so it stays offered
        // when no time remains.
        if (mTrainingPartMode == TrainingPartMode.RUNNER_MODE && trainingSetRest.setState == TrainingSetState.IN_PROGRESS && trainingSetContentRest.timerState == TimerState.IDLE) {
            viewHolder.mSkipButton.setOnClickListener(view -> {
                if (getListener() != null) {
                    ((ItemPartSetContentListener) getListener()).skipSetRestTimer(position, trainingSetRest.mSetPosition, trainingSetContentRest);
                }
            });
            viewHolder.mSkipButton.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mSkipButton.setOnClickListener(null);
            viewHolder.mSkipButton.setVisibility(View.GONE);
        }
        // The value text takes the theme accent colour only while the timer runs.
        viewHolder.mRestDurationTextView.setValueColor(trainingSetContentRest.timerState == TimerState.IN_PROGRESS ? ColorUtils.getThemeAccent1Color(getContext()) : ContextCompat.getColor(getContext(), R.color.text_1_color));
        // RUNNER_MODE shows the seconds still remaining; other modes show the configured rest
        // duration in seconds.
        viewHolder.mRestDurationTextView.setValue(TimeUnits.secondsToHHMMSSWithUnits(HelpUtils.toInt(mTrainingPartMode == TrainingPartMode.RUNNER_MODE ? trainingSetContentRest.remainingDuration : trainingSetContentRest.duration)));
        viewHolder.mRestDurationTextView.setScale("");
        // In editable modes a tap edits the rest time while the timer is idle, and stops the timer
        // otherwise.
        viewHolder.mRestDurationTextView.setOnClickListener(!isReadOnlyMode(mTrainingPartMode) ? (view) -> {
            if (getListener() != null) {
                if (trainingSetContentRest.timerState == TimerState.IDLE) {
                    ((ItemPartSetContentListener) getListener()).editSetRestTime(position, trainingSetRest.mSetPosition, trainingSetContentRest);
                } else {
                    ((ItemPartSetContentListener) getListener()).stopTimer();
                }
            }
        } : null);
    }

    /**
     * Binds the rest after the whole part; the builder creates this row only for
     * `TrainingPartBodybuilding`, which makes the casts below hold.
     */
    private void refreshTrainingPartRest(TrainingPartRestViewHolder viewHolder, int position) {
        TrainingPartRest trainingPartRest = (TrainingPartRest) getData().get(position);
        TrainingPart trainingPart = trainingPartRest.mTrainingPart;
        setBarColor(trainingPartRest.setState, viewHolder.mBarView);
        viewHolder.mIconView.setFillColor(ContextCompat.getColor(getContext(), R.color.icon_4_color));
        // Read-only modes disable the value view instead of recolouring its background as set rest
        // rows do.
        viewHolder.mRestDurationTextView.setEnabled(!isReadOnlyMode(mTrainingPartMode));
        // RUNNER_MODE shows the part rest timer's remaining seconds; other modes show the
        // configured part rest time.
        viewHolder.mRestDurationTextView.setValue(TimeUnits.secondsToHHMMSSWithUnits(mTrainingPartMode == TrainingPartMode.RUNNER_MODE ? HelpUtils.toInt(((TrainingPartBodybuilding) trainingPart).restTimerRemainingDuration) : HelpUtils.toInt(((TrainingPartBodybuilding) trainingPart).restTime)));
        viewHolder.mRestDurationTextView.setScale("");
        viewHolder.mRestDurationTextView.setOnClickListener(!isReadOnlyMode(mTrainingPartMode) ? (view) -> {
            if (getListener() != null) {
                ((ItemPartSetContentListener) getListener()).editPartRestTime(position, trainingPart);
            }
        } : null);
    }

    /**
     * Binds the notes row: an expand button showing the exercise tips and the user's notes, whose
     * expanded flag is stored on the content model so it survives view recycling.
     */
    private void refreshTrainingSetExerciseNotes(TrainingSetExerciseNotesViewHolder viewHolder, int position) {
        TrainingSetExerciseNotes trainingSetExerciseNotes = (TrainingSetExerciseNotes) getData().get(position);
        TrainingSetContentExercise trainingSetContentExercise = (TrainingSetContentExercise) trainingSetExerciseNotes.mTrainingSetContent;
        setBarColor(trainingSetExerciseNotes.setState, viewHolder.mBarView);
        // Note availability is asked with `false` only in READ_ONLY_MODE; the result only colours
        // the collapsed button.
        boolean availableNote = trainingSetContentExercise.isNoteAvailable(mTrainingPartMode != TrainingPartMode.READ_ONLY_MODE);
        refreshStateNote(viewHolder, trainingSetExerciseNotes, trainingSetContentExercise, availableNote);
        // `&&` binds tighter than `||`: the toggle is wired in every mode other than the three
        // read-only-note/tip modes, and in those modes too whenever tips are not empty.
        viewHolder.mNotesButton.setOnClickListener(mTrainingPartMode != TrainingPartMode.READ_ONLY_MODE && mTrainingPartMode != TrainingPartMode.READ_ONLY_EXCEPT_R_NOTES_MODE && mTrainingPartMode != TrainingPartMode.READ_ONLY_EXCEPT_R_TIPS_MODE || !TextUtils.isEmpty(trainingSetContentExercise.tips) ? (view) -> {
            // Flips the stored flag and redraws this holder directly, without an adapter
            // notification.
            trainingSetContentExercise.isNotesExpand = !trainingSetContentExercise.isNotesExpand;
            refreshStateNote(viewHolder, trainingSetExerciseNotes, trainingSetContentExercise, availableNote);
        } : null);
        // READ_ONLY_EXCEPT_R_NOTES_MODE labels the notes as the user's tips; other modes use the
        // "your tips" label.
        viewHolder.mNotesTitleTextView.setText(getContext().getString(mTrainingPartMode == TrainingPartMode.READ_ONLY_EXCEPT_R_NOTES_MODE ? R.string.training_user_tips : R.string.training_your_tips));
        if (mTrainingPartMode == TrainingPartMode.READ_ONLY_EXCEPT_R_NOTES_MODE) {
            viewHolder.mNotesTextView.setForeground(null);
        }
        // Opening the notes editor is refused in READ_ONLY_MODE and READ_ONLY_EXCEPT_R_NOTES_MODE.
        viewHolder.mNotesTextView.setOnClickListener(mTrainingPartMode != TrainingPartMode.READ_ONLY_MODE && mTrainingPartMode != TrainingPartMode.READ_ONLY_EXCEPT_R_NOTES_MODE ? (view) -> {
            if (getListener() != null) {
                ((ItemPartSetContentListener) getListener()).openNotes(position, trainingSetExerciseNotes.mSetPosition, trainingSetExerciseNotes.mExercise, trainingSetContentExercise.notes);
            }
        } : null);
    }

    /**
     * Applies the expanded or collapsed look from `isNotesExpand` and refills the tips and notes
     * texts.
     */
    private void refreshStateNote(TrainingSetExerciseNotesViewHolder viewHolder, TrainingSetExerciseNotes trainingSetExerciseNotes, TrainingSetContentExercise trainingSetContentExercise, boolean availableNote) {
        // READ_ONLY_MODE clears the flag on every refresh, so the row stays collapsed there even
        // after a toggle.
        trainingSetContentExercise.isNotesExpand = mTrainingPartMode != TrainingPartMode.READ_ONLY_MODE && trainingSetContentExercise.isNotesExpand;
        viewHolder.mNotesButtonIconView.setImageResource(trainingSetContentExercise.isNotesExpand ? R.drawable.ic_close : R.drawable.ic_info);
        // Expanded uses the first icon colour; collapsed uses the accent when a note is available
        // and the edit-text background colour otherwise.
        viewHolder.mNotesButtonIconView.setColorFilter(ContextCompat.getColor(getContext(), trainingSetContentExercise.isNotesExpand ? R.color.icon_1_color : availableNote ? R.color.theme_accent_2 : R.color.edittext_background_enable));
        viewHolder.mNotesButton.setBackgroundResource(trainingSetContentExercise.isNotesExpand ? R.drawable.bg_training_button_notes_expand : R.drawable.bg_training_button_notes_collapse);
        viewHolder.mNotesTextView.setBackgroundResource(mTrainingPartMode != TrainingPartMode.READ_ONLY_MODE && mTrainingPartMode != TrainingPartMode.READ_ONLY_EXCEPT_R_NOTES_MODE ? R.drawable.bg_training_notes_enable : R.drawable.bg_training_notes_disable);
        // The notes block is hidden in READ_ONLY_MODE and READ_ONLY_EXCEPT_R_TIPS_MODE, even when
        // expanded.
        viewHolder.mNotesLayout.setVisibility(mTrainingPartMode != TrainingPartMode.READ_ONLY_MODE && mTrainingPartMode != TrainingPartMode.READ_ONLY_EXCEPT_R_TIPS_MODE ? View.VISIBLE : View.GONE);
        // Tips are rendered from HTML; the holder's `LinkMovementMethod` makes their links
        // clickable.
        viewHolder.mTipsTextView.setText(CompatUtils.fromHtml(trainingSetContentExercise.tips, true));
        viewHolder.mNotesTextView.setText(trainingSetContentExercise.notes);
        viewHolder.mNotesTextView.setMinLines(mTrainingPartMode != TrainingPartMode.READ_ONLY_MODE ? 2 : 1);
        // Tips show only when expanded and not empty, and the whole data block shows only when
        // expanded.
        viewHolder.mTipsLayout.setVisibility(trainingSetContentExercise.isNotesExpand && !TextUtils.isEmpty(trainingSetContentExercise.tips) ? View.VISIBLE : View.GONE);
        viewHolder.mDatasLayout.setVisibility(!trainingSetContentExercise.isNotesExpand ? View.GONE : View.VISIBLE);
    }

    /**
     * Only IN_PROGRESS gets the highlighted bar; NONE, DONE and null share the plain colour.
     */
    private void setBarColor(TrainingSetState trainingSetState, View view) {
        view.setBackgroundColor(ContextCompat.getColor(getContext(), trainingSetState != TrainingSetState.IN_PROGRESS ? R.color.training_vertical_bar : R.color.training_vertical_bar_in_progress));
    }

    /**
     * Binds the exercise name row, with an optional requirements caption under it.
     */
    private void refreshTrainingSetExerciseBase(TrainingSetExerciseBaseViewHolder viewHolder, int position) {
        TrainingSetExerciseBase trainingSetExerciseBase = (TrainingSetExerciseBase) getData().get(position);
        TrainingSetContentExercise trainingSetContentExercise = (TrainingSetContentExercise) trainingSetExerciseBase.mTrainingSetContent;
        ExercisePreview exercisePreview = ((TrainingSetExerciseBase) getData().get(position)).mExercise;
        setBarColor(trainingSetExerciseBase.setState, viewHolder.mBarView);
        viewHolder.mBulletView.setBackgroundResource(trainingSetExerciseBase.setState != TrainingSetState.IN_PROGRESS ? R.drawable.circle_training_exercise : R.drawable.circle_training_exercise_in_progress);
        // Showing the exercise stays available in every mode, read-only included.
        viewHolder.mExerciseNameTextView.setOnClickListener((view) -> {
            if (getListener() != null) {
                ((ItemPartSetContentListener) getListener()).showExercise(exercisePreview, true);
            }
        });
        viewHolder.mExerciseNameTextView.setText(exercisePreview.name);
        // The caption needs both the remote feature flag and an exercise where set type, tempo or
        // unilateral settings apply.
        boolean withSpecificRequirements = RemoteSetup.getSetup().getBooleanParam("FEATURE_UPDATE_TRAINING_ENABLED") && withSpecificRequirements(trainingSetContentExercise, exercisePreview);
        if (withSpecificRequirements) {
            String strExerciseRequirements = formatExerciseCaption(trainingSetContentExercise);
            // An empty caption hides the layout; in read-only modes a standard set with no tempo
            // and not unilateral gives an empty caption.
            if (!TextUtils.isEmpty(strExerciseRequirements)) {
                viewHolder.mExerciseRequirementsTextView.setText(strExerciseRequirements);
                viewHolder.mExerciseRequirementsLayout.setVisibility(View.VISIBLE);
            } else {
                viewHolder.mExerciseRequirementsLayout.setVisibility(View.GONE);
            }
        } else {
            viewHolder.mExerciseRequirementsLayout.setVisibility(View.GONE);
        }
        viewHolder.mExerciseRequirementsTextView.setBackgroundResource(isReadOnlyMode(mTrainingPartMode) ? R.drawable.bg_fake_link_disable : R.drawable.bg_fake_link_enable);
        // The requirements editor opens only in editable modes and when the caption is enabled.
        viewHolder.mExerciseRequirementsLayout.setOnClickListener(!isReadOnlyMode(mTrainingPartMode) && withSpecificRequirements ? (view) -> {
            if (getListener() != null) {
                ((ItemPartSetContentListener) getListener()).editRequirements(position, trainingSetExerciseBase.mSetPosition, exercisePreview, trainingSetContentExercise);
            }
        } : null);
    }

    /**
     * Binds the add-drop row; its click is wired whatever the mode, because the builder only adds
     * the row when editing is allowed.
     */
    private void refreshTrainingSetExerciseAddDrop(TrainingSetExerciseAddDropViewHolder viewHolder, int position) {
        TrainingSetExerciseAddDrop trainingSetExerciseAddDrop = (TrainingSetExerciseAddDrop) getData().get(position);
        TrainingSetContentExercise trainingSetContentExercise = (TrainingSetContentExercise) trainingSetExerciseAddDrop.mTrainingSetContent;
        setBarColor(trainingSetExerciseAddDrop.setState, viewHolder.mBarView);
        viewHolder.mTextView.setText(getContext().getString(R.string.add_drop));
        viewHolder.mRootView.setOnClickListener((view) -> {
            if (getListener() != null) {
                ((ItemPartSetContentListener) getListener()).addDropSet(position, trainingSetExerciseAddDrop.mSetPosition, trainingSetExerciseAddDrop.mExercise, trainingSetContentExercise);
            }
        });
    }

    /**
     * Binds a reps/weight/band value row, for the exercise's main values when `mDropSet` is null
     * or for one drop set otherwise.
     */
    private void refreshTrainingSetExerciseDurationRepWeightBand(TrainingSetExerciseDurationRepWeightBandViewHolder viewHolder, int position) {
        TrainingSetExerciseDurationRepWeightBand trainingSetExerciseDurationRepWeightBand = (TrainingSetExerciseDurationRepWeightBand) getData().get(position);
        TrainingSetContentExercise trainingSetContentExercise = (TrainingSetContentExercise) trainingSetExerciseDurationRepWeightBand.mTrainingSetContent;
        LogUtils.LOGD("XXXX", "************* TRAINING PART DETAILS ******");
        setBarColor(trainingSetExerciseDurationRepWeightBand.setState, viewHolder.mBarView);
        viewHolder.mInputView.setEnabled(!isReadOnlyMode(mTrainingPartMode));
        boolean isRepsSupported = trainingSetExerciseDurationRepWeightBand.mExercise.isRepsSupported();
        boolean isBandSupported = trainingSetExerciseDurationRepWeightBand.mExercise.isBandSupported();
        // Weight and band are exclusive: an exercise that supports a band shows the band input
        // instead of a weight.
        boolean isWeightSupported = !isBandSupported;
        // Duration is off for this row type; timed content is shown by cardio rows.
        boolean isDurationSupported = false;
        boolean isRecordSupported = isRepsSupported;
        LogUtils.LOGD("XXXX", "isRepsSupported=" + isRepsSupported);
        LogUtils.LOGD("XXXX", "isDurationSupported=" + isDurationSupported);
        LogUtils.LOGD("XXXX", "isBandSupported=" + isBandSupported);
        LogUtils.LOGD("XXXX", "isWeightSupported=" + isWeightSupported);
        LogUtils.LOGD("XXXX", "isRecordSupported=" + isRecordSupported);
        viewHolder.mInputView.refreshSetup(isRepsSupported, isWeightSupported, isBandSupported, isDurationSupported);
        String nbReps, weight, bandId;
        // The main row reads the content's own values; drop rows cast to
        // `TrainingSetContentDurationRepWeightBand` and read the values stored for their
        // `DropSet`.
        nbReps = isRepsSupported ? (trainingSetExerciseDurationRepWeightBand.mDropSet == null ? trainingSetContentExercise.getNbReps() : ((TrainingSetContentDurationRepWeightBand) trainingSetContentExercise).getNbReps(trainingSetExerciseDurationRepWeightBand.mDropSet)) : null;
        weight = isWeightSupported ? (trainingSetExerciseDurationRepWeightBand.mDropSet == null ? trainingSetContentExercise.getWeight() : ((TrainingSetContentDurationRepWeightBand) trainingSetContentExercise).getWeight(trainingSetExerciseDurationRepWeightBand.mDropSet)) : null;
        bandId = isBandSupported ? (trainingSetExerciseDurationRepWeightBand.mDropSet == null ? trainingSetContentExercise.getBandId() : ((TrainingSetContentDurationRepWeightBand) trainingSetContentExercise).getBandId(trainingSetExerciseDurationRepWeightBand.mDropSet)) : null;
        // Differences are forced to 0 in EDIT_MODE, and the reps difference also when reps are not
        // supported.
        float diffNbReps = isRepsSupported && mTrainingPartMode != TrainingPartMode.EDIT_MODE ? (trainingSetExerciseDurationRepWeightBand.mDropSet == null ? trainingSetContentExercise.getNbRepsDiff() : ((TrainingSetContentDurationRepWeightBand) trainingSetContentExercise).getNbRepsDiff(trainingSetExerciseDurationRepWeightBand.mDropSet)) : 0;
        float diffWeight = mTrainingPartMode != TrainingPartMode.EDIT_MODE ? (trainingSetExerciseDurationRepWeightBand.mDropSet == null ? trainingSetContentExercise.getWeightDiff() : ((TrainingSetContentDurationRepWeightBand) trainingSetContentExercise).getWeightDiff(trainingSetExerciseDurationRepWeightBand.mDropSet)) : 0;
        // Values can carry a suggestion marker; it is detected first and stripped before display,
        // and the flag is passed along to the setters.
        boolean isSuggestedWeight = StringUtils.isSuggestedValue(weight);
        boolean isSuggestedNbReps = isRepsSupported && StringUtils.isSuggestedValue(nbReps);
        boolean isSuggestedBand = StringUtils.isSuggestedValue(bandId);
        weight = isSuggestedWeight ? StringUtils.getValueWithoutSuggestion(weight) : weight;
        nbReps = isSuggestedNbReps ? StringUtils.getValueWithoutSuggestion(nbReps) : nbReps;
        bandId = isSuggestedBand ? StringUtils.getValueWithoutSuggestion(bandId) : bandId;
        LogUtils.LOGD("XXXX", "isSuggestedWeight=" + isSuggestedWeight);
        LogUtils.LOGD("XXXX", "isSuggestedNbReps=" + isSuggestedNbReps);
        LogUtils.LOGD("XXXX", "isSuggestedBand=" + isSuggestedBand);
        LogUtils.LOGD("XXXX", "nbReps=" + nbReps);
        LogUtils.LOGD("XXXX", "weight=" + weight);
        LogUtils.LOGD("XXXX", "bandId=" + bandId);
        LogUtils.LOGD("XXXX", "time=" + null);
        if (isRepsSupported) {
            // The second argument is true for a suggested value and in every case in EDIT_MODE.
            viewHolder.mInputView.setNbReps(nbReps, isSuggestedNbReps || mTrainingPartMode == TrainingPartMode.EDIT_MODE);
            viewHolder.mInputView.setNbRepsIndicationVisibility(diffNbReps);
            viewHolder.mInputView.setNbRepsScale(getContext().getString(R.string.repetitions_count_abbr));
        }
        if (isWeightSupported) {
            viewHolder.mInputView.setWeight(WeightUnits.toString(weight, false, true), isSuggestedWeight || mTrainingPartMode == TrainingPartMode.EDIT_MODE);
            viewHolder.mInputView.setWeightIndicationVisibility(diffWeight);
            viewHolder.mInputView.setWeightScale(WeightUnits.getCurrentWeightUnit().toAbbrString());
            // For body-weight exercises, a non-empty weight that does not convert to a positive
            // number shows the "without weight" info, and tapping it opens the weight editor.
            if (trainingSetExerciseDurationRepWeightBand.mExercise.isBodyWeight) {
                float fWeight = HelpUtils.toFloat(weight);
                viewHolder.mInputView.setWeightInfoVisibility(!(fWeight > 0f) && !TextUtils.isEmpty(weight) ? View.VISIBLE : View.INVISIBLE);
                viewHolder.mInputView.setWeightInfoText(getContext().getString(R.string.bodyweight_without_weight));
                viewHolder.mInputView.setWeightInfoTextColor(getWeightInfoColorValue(isSuggestedWeight || mTrainingPartMode == TrainingPartMode.EDIT_MODE));
                viewHolder.mInputView.setOnClickBodyWeightTypeListener(!isReadOnlyMode(mTrainingPartMode) ? (view) -> {
                    if (getListener() != null) {
                        ((ItemPartSetContentListener) getListener()).editWeight(position, trainingSetExerciseDurationRepWeightBand.mSetPosition, trainingSetExerciseDurationRepWeightBand.mExercise, trainingSetExerciseDurationRepWeightBand.mDropPosition, trainingSetContentExercise);
                    }
                } : null);
            } else {
                // INVISIBLE keeps the info's space in the layout; its listener is cleared for
                // recycled rows.
                viewHolder.mInputView.setWeightInfoVisibility(View.INVISIBLE);
                viewHolder.mInputView.setOnClickBodyWeightTypeListener(null);
            }
        }
        if (isBandSupported) {
            // An unknown band id gives colour 0 and the name "-", and logs an error.
            ElasticBand elasticBand = trainingSetExerciseDurationRepWeightBand.mExercise.getBandById(bandId);
            viewHolder.mInputView.setBandColor(elasticBand != null ? HelpUtils.toColor(elasticBand.color) : 0);
            viewHolder.mInputView.setBandName(elasticBand != null ? elasticBand.name : "-", isSuggestedBand || mTrainingPartMode == TrainingPartMode.EDIT_MODE);
            if(elasticBand == null) {
                LogUtils.LOGE(TAG, "Impossible to find a default an elastic band!");
            }
        }
        // The record badge is shown only on the main row of a reps exercise flagged as a record,
        // outside EDIT_MODE and FORCE_EDIT_MODE.
        viewHolder.mInputView.setNewRecordVisibility(isRepsSupported && mTrainingPartMode != TrainingPartMode.EDIT_MODE && mTrainingPartMode != TrainingPartMode.FORCE_EDIT_MODE && trainingSetExerciseDurationRepWeightBand.mDropSet == null && trainingSetContentExercise.isRecord ? View.VISIBLE : View.GONE);
        // Each field's editor opens only when the field is supported and the mode is editable; it
        // passes this row's drop position.
        viewHolder.mInputView.setOnClickNbRepsListener(isRepsSupported && !isReadOnlyMode(mTrainingPartMode) ? (view) -> {
            if (getListener() != null) {
                ((ItemPartSetContentListener) getListener()).editNbReps(position, trainingSetExerciseDurationRepWeightBand.mSetPosition, trainingSetExerciseDurationRepWeightBand.mExercise, trainingSetExerciseDurationRepWeightBand.mDropPosition, trainingSetContentExercise);
            }
        } : null);
        viewHolder.mInputView.setOnClickWeightListener(isWeightSupported && !isReadOnlyMode(mTrainingPartMode) ? (view) -> {
            if (getListener() != null) {
                ((ItemPartSetContentListener) getListener()).editWeight(position, trainingSetExerciseDurationRepWeightBand.mSetPosition, trainingSetExerciseDurationRepWeightBand.mExercise, trainingSetExerciseDurationRepWeightBand.mDropPosition, trainingSetContentExercise);
            }
        } : null);
        viewHolder.mInputView.setOnClickBandListener(isBandSupported && !isReadOnlyMode(mTrainingPartMode) ? (view) -> {
            if (getListener() != null) {
                ((ItemPartSetContentListener) getListener()).editElasticBand(position, trainingSetExerciseDurationRepWeightBand.mSetPosition, trainingSetExerciseDurationRepWeightBand.mExercise, trainingSetExerciseDurationRepWeightBand.mDropPosition, trainingSetContentExercise);
            }
        } : null);
        // The duration field has no action on this row type.
        viewHolder.mInputView.setOnClickDurationListener(null);
        // Only drop rows flagged `isAdd` can be deleted, and only in editable modes; the main row
        // hides the button.
        if (trainingSetExerciseDurationRepWeightBand.mDropSet != null) {
            viewHolder.mInputView.setDeleteButtonVisibility(!isReadOnlyMode(mTrainingPartMode) && trainingSetExerciseDurationRepWeightBand.mDropSet.isAdd ? View.VISIBLE : View.GONE);
            viewHolder.mInputView.setOnClickDeleteButtonListener(!isReadOnlyMode(mTrainingPartMode) && trainingSetExerciseDurationRepWeightBand.mDropSet.isAdd ? (view) -> {
                if (getListener() != null) {
                    ((ItemPartSetContentListener) getListener()).deleteDropSet(position, trainingSetExerciseDurationRepWeightBand.mSetPosition, trainingSetExerciseDurationRepWeightBand.mDropPosition, trainingSetExerciseDurationRepWeightBand.mExercise, trainingSetContentExercise);
                }
            } : null);
        } else
            viewHolder.mInputView.setDeleteButtonVisibility(View.GONE);
    }

    /**
     * Forwards a duration tap with the row's drop position: edit while the content's timer is
     * idle, stop the timer otherwise. The view argument is not read.
     */
    private void onEditDurationClick(TrainingSetContentExercise trainingSetContentExercise, int position, TrainingSetExerciseDurationRepWeightBand trainingSetExerciseDurationRepWeightBand, View view) {
        if (getListener() != null) {
            if (trainingSetContentExercise.timerState == TimerState.IDLE) {
                ((ItemPartSetContentListener) getListener()).editDuration(position, trainingSetExerciseDurationRepWeightBand.mSetPosition, trainingSetExerciseDurationRepWeightBand.mExercise, trainingSetExerciseDurationRepWeightBand.mDropPosition, trainingSetContentExercise);
            } else {
                ((ItemPartSetContentListener) getListener()).stopTimer();
            }
        }
    }

    /**
     * Starts the content's cardio timer for this drop position, but only while it is idle.
     */
    private void onStartCardioTimerClick(TrainingSetContentExercise trainingSetContentExercise, int position, TrainingSetExerciseDurationRepWeightBand trainingSetExerciseDurationRepWeightBand, View view) {
        if (getListener() != null) {
            if (trainingSetContentExercise.timerState == TimerState.IDLE) {
                ((ItemPartSetContentListener) getListener()).startCardioTimer(position, trainingSetExerciseDurationRepWeightBand.mSetPosition, trainingSetExerciseDurationRepWeightBand.mExercise, trainingSetExerciseDurationRepWeightBand.mDropPosition, trainingSetContentExercise);
            }
        }
    }

    /**
     * Binds a timed exercise row; its optional distance and energy fields depend on the content
     * class.
     */
    private void refreshTrainingSetExerciseCardio(TrainingSetExerciseCardioViewHolder viewHolder, int position) {
        TrainingSetExerciseCardio trainingSetExerciseCardio = (TrainingSetExerciseCardio) getData().get(position);
        TrainingSetContentExercise trainingSetContentExercise = (TrainingSetContentExercise) trainingSetExerciseCardio.mTrainingSetContent;
        setBarColor(trainingSetExerciseCardio.setState, viewHolder.mBarView);
        viewHolder.mInputView.setEnabled(!isReadOnlyMode(mTrainingPartMode));
        // The first matching content type wins; a duration-only content hides the whole bottom
        // area.
        if (trainingSetContentExercise instanceof TrainingSetContentDurationEnergyDistance) {
            viewHolder.mInputView.setDistanceVisibility(View.VISIBLE);
            viewHolder.mInputView.setEnergyVisibility(View.VISIBLE);
            viewHolder.mInputView.setBottomAreaVisibility(View.VISIBLE);
            viewHolder.mInputView.restorePositions();
        } else if (trainingSetContentExercise instanceof TrainingSetContentDurationDistance) {
            viewHolder.mInputView.setDistanceVisibility(View.VISIBLE);
            viewHolder.mInputView.setEnergyVisibility(View.GONE);
            viewHolder.mInputView.setBottomAreaVisibility(View.VISIBLE);
            // With distance alone, the distance field is swapped into the energy field's place;
            // the other branches restore the default order.
            viewHolder.mInputView.swapPositionsOfEnergyDistance();
        } else if (trainingSetContentExercise instanceof TrainingSetContentDurationEnergy) {
            viewHolder.mInputView.setDistanceVisibility(View.GONE);
            viewHolder.mInputView.setEnergyVisibility(View.VISIBLE);
            viewHolder.mInputView.setBottomAreaVisibility(View.VISIBLE);
            viewHolder.mInputView.restorePositions();
        } else {
            viewHolder.mInputView.setDistanceVisibility(View.GONE);
            viewHolder.mInputView.setEnergyVisibility(View.GONE);
            viewHolder.mInputView.setBottomAreaVisibility(View.GONE);
            viewHolder.mInputView.restorePositions();
        }

        String strValue;
        // Distance is filled for the distance-bearing types, stripped of any suggestion marker.
        if (trainingSetContentExercise instanceof TrainingSetContentDurationEnergyDistance || trainingSetContentExercise instanceof TrainingSetContentDurationDistance) {
            strValue = trainingSetContentExercise.getDistance();
            boolean isSuggested = StringUtils.isSuggestedValue(strValue);
            if (isSuggested) {
                strValue = StringUtils.getValueWithoutSuggestion(strValue);
            }
            viewHolder.mInputView.setDistance(DistanceUnits.toString(strValue, false), isSuggested || mTrainingPartMode == TrainingPartMode.EDIT_MODE, 0);
            // Uses the metre abbreviation when the content stores metres, and the user's current
            // distance unit otherwise.
            viewHolder.mInputView.setDistanceScale(HelpUtils.toBoolean(trainingSetContentExercise.getDistanceIsMeters()) ? getContext().getString(R.string.metrics_distance_abbr_m) : DistanceUnits.getCurrentDistanceUnit().toAbbrString());
        }
        if (trainingSetContentExercise instanceof TrainingSetContentDurationEnergy) {
            strValue = trainingSetContentExercise.getEnergy();
            boolean isSuggested = StringUtils.isSuggestedValue(strValue);
            if (isSuggested) {
                strValue = StringUtils.getValueWithoutSuggestion(strValue);
            }
            viewHolder.mInputView.setEnergy(EnergyUnits.toString(strValue, false), isSuggested || mTrainingPartMode == TrainingPartMode.EDIT_MODE, 0);
            viewHolder.mInputView.setEnergyScale(EnergyUnits.getCurrentEnergyUnit().toAbbrString());
        }

        // RUNNER_MODE shows the remaining time, other modes the planned time, both in seconds.
        strValue = mTrainingPartMode == TrainingPartMode.RUNNER_MODE ? trainingSetContentExercise.getRemainingTime() : trainingSetContentExercise.getTime();
        boolean isSuggestedCardioValue = StringUtils.isSuggestedValue(strValue);
        if (isSuggestedCardioValue)
            strValue = StringUtils.getValueWithoutSuggestion(strValue);
        viewHolder.mInputView.setDurationWithHours(trainingSetExerciseCardio.mExercise.isCardio);

        // An empty value stays empty; otherwise the seconds are formatted with units, so "90" is
        // shown as 90 seconds in hours/minutes/seconds form.
        String strDuration = TextUtils.isEmpty(strValue) ? "" : TimeUnits.secondsToHHMMSSWithUnits(HelpUtils.toInt(strValue));
        viewHolder.mInputView.setDuration(strDuration, isSuggestedCardioValue || mTrainingPartMode == TrainingPartMode.EDIT_MODE, trainingSetContentExercise.timerState == TimerState.IN_PROGRESS, 0, 1, trainingSetExerciseCardio.mExercise.isCardio);
        viewHolder.mInputView.setDurationScale("");
        // Unlike reps rows, the record badge stays visible in FORCE_EDIT_MODE; only EDIT_MODE
        // hides it.
        viewHolder.mInputView.setNewRecordVisibility(mTrainingPartMode != TrainingPartMode.EDIT_MODE && trainingSetContentExercise.isRecord ? View.VISIBLE : View.GONE);


        // The builder creates cardio rows only for `TrainingSetContentDuration`, so the cast for
        // the timer state holds.
        viewHolder.mInputView.setOnClickDurationListener(!isReadOnlyMode(mTrainingPartMode) ? (view) -> {
            if (getListener() != null) {
                if (((TrainingSetContentDuration) trainingSetContentExercise).timerState == TimerState.IDLE) {
                    ((ItemPartSetContentListener) getListener()).editDuration(position, trainingSetExerciseCardio.mSetPosition, trainingSetExerciseCardio.mExercise, trainingSetContentExercise);
                } else {
                    ((ItemPartSetContentListener) getListener()).stopTimer();
                }
            }
        } : null);
        viewHolder.mInputView.setOnClickDistanceListener(!isReadOnlyMode(mTrainingPartMode) ? (view) -> {
            if (getListener() != null) {
                ((ItemPartSetContentListener) getListener()).editDistance(position, trainingSetExerciseCardio.mSetPosition, trainingSetExerciseCardio.mExercise, trainingSetContentExercise);
            }
        } : null);
        viewHolder.mInputView.setOnClickEnergyListener(!isReadOnlyMode(mTrainingPartMode) ? (view) -> {
            if (getListener() != null) {
                ((ItemPartSetContentListener) getListener()).editEnergy(position, trainingSetExerciseCardio.mSetPosition, trainingSetExerciseCardio.mExercise, trainingSetContentExercise);
            }
        } : null);
        // The timer is offered in RUNNER_MODE for the current set with an idle timer, when the
        // time is empty or positive; "" shows the button and "0" hides it.
        if (mTrainingPartMode == TrainingPartMode.RUNNER_MODE && (TextUtils.isEmpty(strValue) || HelpUtils.toLong(strValue) > 0) && trainingSetExerciseCardio.setState == TrainingSetState.IN_PROGRESS && ((TrainingSetContentDuration) trainingSetContentExercise).timerState == TimerState.IDLE) {
            viewHolder.mInputView.setOnClickTimerButtonListener((view) -> {
                if (getListener() != null) {
                    if (((TrainingSetContentDuration) trainingSetContentExercise).timerState == TimerState.IDLE) {
                        ((ItemPartSetContentListener) getListener()).startCardioTimer(position, trainingSetExerciseCardio.mSetPosition, trainingSetExerciseCardio.mExercise, trainingSetContentExercise);
                    }
                }
            });
            viewHolder.mInputView.setTimerButtonVisibility(View.VISIBLE);
        } else {
            viewHolder.mInputView.setOnClickTimerButtonListener(null);
            viewHolder.mInputView.setTimerButtonVisibility(View.GONE);
        }
        // The running state is passed with the editable flag, so read-only modes show the timer
        // state without offering interaction.
        viewHolder.mInputView.setTimerInProgress(((TrainingSetContentDuration) trainingSetContentExercise).timerState == TimerState.IN_PROGRESS, !isReadOnlyMode(mTrainingPartMode));
    }

    /**
     * Suggested values use the requirements colour; entered values are drawn in black.
     */
    private int getWeightInfoColorValue(boolean isSuggestedWeight) {
        return isSuggestedWeight ? ContextCompat.getColor(getContext(), R.color.item_exercise_requirements) : Color.BLACK;
    }

    /**
     * Reps/weight/band content always gets a requirements caption; other content only when the
     * exercise has a tempo or unilateral notion.
     */
    private boolean withSpecificRequirements(TrainingSetContentExercise trainingSetContentExercise, ExercisePreview exercisePreview) {
        return (trainingSetContentExercise instanceof TrainingSetContentDurationRepWeightBand) || exercisePreview.isExerciseWithTempoNotion() || exercisePreview.isExerciseWithUnilateralNotion();
    }

    /**
     * Builds the comma-separated caption: set type abbreviation, then the unilateral label, then
     * the tempo. Example: a DROP set that is unilateral with tempo "3010" gives the DROP
     * abbreviation, the lowercased unilateral label and the lowercased tempo label with "3010".
     */
    private String formatExerciseCaption(TrainingSetContentExercise trainingSetContentExercise) {
        String strExerciseRequirements = "";

        // Unilateral value:
        String strUnilateralValue = StringUtils.getValueWithoutSuggestion(trainingSetContentExercise.getUnilateral(mTrainingPartMode == TrainingPartMode.EDIT_MODE));
        // Despite its name, this is true when the set type is not STANDARD, which means the
        // caption will start with the set type abbreviation.
        boolean fromStandard = trainingSetContentExercise.setType != SetType.STANDARD;

        boolean unilateral = false;
        // The unilateral label is added only when the stored value, stripped of its suggestion
        // marker, is non-empty and reads as true.
        if (!TextUtils.isEmpty(strUnilateralValue) && HelpUtils.toBoolean(strUnilateralValue)) {
            unilateral = true;
            strExerciseRequirements = getContext().getString(R.string.unilateral);
            if (fromStandard) {
                strExerciseRequirements = strExerciseRequirements.toLowerCase();
            }
        }

        // Tempo value:
        String strTempoValue = StringUtils.getValueWithoutSuggestion(trainingSetContentExercise.getTempo(mTrainingPartMode == TrainingPartMode.EDIT_MODE));
        // The tempo is skipped when empty or equal to the four-dash literal.
        if (!TextUtils.isEmpty(strTempoValue) && !strTempoValue.equals("----")) {
            if (!TextUtils.isEmpty(strExerciseRequirements)) {
                strExerciseRequirements += ", ";
            }
            String strTempo = getContext().getString(R.string.movment_delay) + " " + strTempoValue;
            // The tempo is lowercased whenever it does not open the caption.
            strExerciseRequirements += fromStandard || unilateral ? strTempo.toLowerCase() : strTempo;
        }

        // Set type value:
        if (fromStandard) {
            // The set type abbreviation goes first, followed by any other parts.
            strExerciseRequirements = trainingSetContentExercise.setType.toAbbrString() + (TextUtils.isEmpty(strExerciseRequirements) ? "" : ", " + strExerciseRequirements);
        } else if (TextUtils.isEmpty(strExerciseRequirements) && !isReadOnlyMode(mTrainingPartMode)) {
            // A standard set with nothing else shows an "advanced setting" invitation, but only in
            // editable modes.
            strExerciseRequirements = getContext().getString(R.string.advanced_setting);
        }

        return strExerciseRequirements;
    }


    /**
     * Inflates each layout without attaching it to `parent`; rest holders also get the adapter
     * context for their styling, and an unknown view type returns null.
     */
    @Override
    public BaseItemViewHolder onCreateDataItemViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case VIEW_TYPE_SET_EXERCISE_BASE:
                return new TrainingSetExerciseBaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_exercise_base_training_view, parent, false));
            case VIEW_TYPE_SET_EXERCISE_NOTES:
                return new TrainingSetExerciseNotesViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_exercise_notes_training_view, parent, false));
            case VIEW_TYPE_SET_EXERCISE_DURATION_REP_WEIGHT:
                return new TrainingSetExerciseDurationRepWeightBandViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_exercise_duration_rep_weight_band_training_view, parent, false));
            case VIEW_TYPE_SET_EXERCISE_ADD_DROP:
                return new TrainingSetExerciseAddDropViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_exercise_add_drop_training_view, parent, false));
            case VIEW_TYPE_SET_EXERCISE_CARDIO:
                return new TrainingSetExerciseCardioViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_exercise_cardio_training_view, parent, false));
            case VIEW_TYPE_SET_REST:
                return new TrainingSetRestViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rest_set_training_view, parent, false), getContext());
            case VIEW_TYPE_PART_REST:
                return new TrainingPartRestViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rest_part_training_view, parent, false), getContext());
            case VIEW_TYPE_SET_HEADER:
                return new TrainingSetHeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_header_training_set_view, parent, false));
            case VIEW_TYPE_PART_ADD_SET:
                return new TrainingPartAddSetViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_set_training_view, parent, false));
            case VIEW_TYPE_PART_FOOTER:
                return new TrainingPartFooterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_footer_training_view, parent, false));
        }
        return null;
    }

    /**
     * Base holder for every row; it measures its view once when created and keeps the height.
     */
    public static class BaseItemViewHolder extends BaseRecyclerViewHolder {
        private final int mItemHeight;

        BaseItemViewHolder(View itemView) {
            super(itemView);
            // Measures with an unspecified size, so the height is the layout's natural height
            // before any data is bound.
            itemView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

            mItemHeight = itemView.getMeasuredHeight();
        }

        int getItemHeight() {
            return mItemHeight;
        }

        @Override
        public void onClearHolder(Context context) {

        }
    }

    /**
     * Holder for the read-only footer; only the bar view is looked up.
     */
    public static class TrainingPartFooterViewHolder extends BaseItemViewHolder {
        public View mBarView;

        TrainingPartFooterViewHolder(View itemView) {
            super(itemView);
            mBarView = itemView.findViewById(R.id.bar);
        }

        @Override
        public void onClearHolder(Context context) {

        }
    }

    /**
     * Model with no data; `getItemViewType` maps it to the footer row through its fallback.
     */
    private static class TrainingPartFooter extends BaseModel {
        public TrainingPartFooter() {
        }
    }


    /**
     * Holder for the add-set row; the root view is the click target, with a text and an icon
     * hidden in read-only modes.
     */
    public static class TrainingPartAddSetViewHolder extends BaseItemViewHolder {
        public View mBarView;
        View mAddActionButton;
        AppCompatTextView mAddNextSetTextView;
        View mAddNextSetIconView;

        TrainingPartAddSetViewHolder(View itemView) {
            super(itemView);
            mBarView = itemView.findViewById(R.id.bar);
            mAddActionButton = itemView.findViewById(R.id.root);
            mAddNextSetTextView = itemView.findViewById(R.id.add_next_set_text);
            mAddNextSetIconView = itemView.findViewById(R.id.add_next_set_icon);
        }

        @Override
        public void onClearHolder(Context context) {

        }
    }

    /**
     * Model for the add-set row, carrying the last set's index and state.
     */
    private static class TrainingPartAddSet extends BaseTrainingSet {
        TrainingPartAddSet(ArrayList<TrainingSetState> trainingSetStates, int setPosition) {
            super(trainingSetStates, setPosition);
        }
    }

    /**
     * Part rest holder: reuses the set rest layout and views, but with the part rest width and
     * look.
     */
    public static class TrainingPartRestViewHolder extends TrainingSetRestViewHolder {

        TrainingPartRestViewHolder(View itemView, Context context) {
            super(itemView, context);
        }

        /**
         * Runs from the parent constructor after the views are looked up, so it may only use the
         * parent's fields. It applies the part rest background and white icon in both themes and
         * hides the timer button, which `refreshTrainingPartRest` does not show again.
         */
        @Override
        protected void setup(Context context) {
            mRestDurationTextView.setMinWidth(Math.round(context.getResources().getDimension(R.dimen.edittext_part_rest_time_width)));
            mTimerButton.setVisibility(View.GONE);
            mIconLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_training_rest_part));
            mIconView.setBackground(null);
            mIconView.setFillColor(Color.WHITE);
        }



        @Override
        public void onClearHolder(Context context) {
            super.onClearHolder(context);
        }
    }

    /**
     * Model for the closing part rest row; it keeps the part so the binder can read its rest time
     * and remaining rest timer.
     */
    private static class TrainingPartRest extends BaseTrainingSet {
        final TrainingPart mTrainingPart;

        TrainingPartRest(ArrayList<TrainingSetState> trainingSetStates, int setPosition, TrainingPart trainingPart) {
            super(trainingSetStates, setPosition);
            mTrainingPart = trainingPart;
        }
    }


    /**
     * Holder for the add-drop row: the root view takes the click and the text view gets the label.
     */
    public static class TrainingSetExerciseAddDropViewHolder extends BaseItemViewHolder {
        public View mBarView;
        public View mRootView;
        public AppCompatTextView mTextView;

        TrainingSetExerciseAddDropViewHolder(View itemView) {
            super(itemView);
            mBarView = itemView.findViewById(R.id.bar);
            mRootView = itemView.findViewById(R.id.root);
            mTextView = itemView.findViewById(R.id.add_button_text);
        }

        @Override
        public void onClearHolder(Context context) {
        }
    }

    /**
     * Model for the add-drop row; it keeps the content and exercise passed back through
     * `addDropSet`.
     */
    private static class TrainingSetExerciseAddDrop extends BaseTrainingSet {
        final int mSetContentPosition;
        final TrainingSetContent mTrainingSetContent;
        final ExercisePreview mExercise;

        TrainingSetExerciseAddDrop(ArrayList<TrainingSetState> trainingSetStates, int setPosition, int setContentPosition, TrainingSetContent trainingSetContent, ExercisePreview exercisePreview) {
            super(trainingSetStates, setPosition);
            mSetContentPosition = setContentPosition;
            mTrainingSetContent = trainingSetContent;
            mExercise = exercisePreview;
        }
    }

    /**
     * Holder for cardio rows; all duration, distance and energy fields live in one composite input
     * view.
     */
    public static class TrainingSetExerciseCardioViewHolder extends BaseItemViewHolder {
        public View mBarView;
        public FakeEditItemDurationEnergyDistance mInputView;

        TrainingSetExerciseCardioViewHolder(View itemView) {
            super(itemView);
            mBarView = itemView.findViewById(R.id.bar);
            mInputView = itemView.findViewById(R.id.input);
        }

        @Override
        public void onClearHolder(Context context) {

        }
    }

    /**
     * Model for a timed exercise row; `mTrainingSetContent` is a `TrainingSetContentDuration`
     * subtype.
     */
    private static class TrainingSetExerciseCardio extends BaseTrainingSet {
        final int mSetContentPosition;
        final TrainingSetContent mTrainingSetContent;
        final ExercisePreview mExercise;

        TrainingSetExerciseCardio(ArrayList<TrainingSetState> trainingSetStates, int setPosition, int setContentPosition, TrainingSetContent trainingSetContent, ExercisePreview exercisePreview) {
            super(trainingSetStates, setPosition);
            mSetContentPosition = setContentPosition;
            mTrainingSetContent = trainingSetContent;
            mExercise = exercisePreview;
        }
    }


    /**
     * Holder for reps/weight/band rows; main and drop rows share this layout.
     */
    public static class TrainingSetExerciseDurationRepWeightBandViewHolder extends BaseItemViewHolder {
        public View mBarView;
        public FakeEditItemDurationRepWeightBand mInputView;

        TrainingSetExerciseDurationRepWeightBandViewHolder(View itemView) {
            super(itemView);
            mBarView = itemView.findViewById(R.id.bar);
            mInputView = itemView.findViewById(R.id.input);
        }

        @Override
        public void onClearHolder(Context context) {

        }
    }

    /**
     * Model for a reps/weight/band value row; a null `mDropSet` with `mDropPosition` -1 marks the
     * main row.
     */
    private static class TrainingSetExerciseDurationRepWeightBand extends BaseTrainingSet {
        final int mSetContentPosition;
        final int mDropPosition;
        final TrainingSetContent mTrainingSetContent;
        final ExercisePreview mExercise;
        final DropSet mDropSet;

        /**
         * Main-row constructor: no drop set and drop position -1.
         */
        TrainingSetExerciseDurationRepWeightBand(ArrayList<TrainingSetState> trainingSetStates, int setPosition, int setContentPosition, TrainingSetContent trainingSetContent, ExercisePreview exercisePreview) {
            this(trainingSetStates, setPosition, setContentPosition, trainingSetContent, exercisePreview, null, -1);
        }

        /**
         * Drop-row constructor: `dropPosition` is the drop set's index within the content's drop
         * set list.
         */
        TrainingSetExerciseDurationRepWeightBand(ArrayList<TrainingSetState> trainingSetStates, int setPosition, int setContentPosition, TrainingSetContent trainingSetContent, ExercisePreview exercisePreview, DropSet dropSet, int dropPosition) {
            super(trainingSetStates, setPosition);
            mSetContentPosition = setContentPosition;
            mTrainingSetContent = trainingSetContent;
            mExercise = exercisePreview;
            mDropSet = dropSet;
            mDropPosition = dropPosition;
        }
    }

    /**
     * Holder for the notes row: expand button and icon, tips block, notes block and the container
     * shown when expanded.
     */
    public static class TrainingSetExerciseNotesViewHolder extends BaseItemViewHolder {
        public View mBarView;
        public View mDatasLayout;
        public View mNotesButton;
        public IconView mNotesButtonIconView;
        public View mTipsLayout;
        public AppCompatTextView mTipsTextView;
        public View mNotesLayout;
        public AppCompatTextView mNotesTitleTextView;
        public AppCompatTextView mNotesTextView;

        TrainingSetExerciseNotesViewHolder(View itemView) {
            super(itemView);
            mBarView = itemView.findViewById(R.id.bar);
            mDatasLayout = itemView.findViewById(R.id.datas_layout);
            mNotesButton = itemView.findViewById(R.id.notes_button);
            mNotesButtonIconView = itemView.findViewById(R.id.notes_button_icon);
            mTipsLayout = itemView.findViewById(R.id.tips_layout);
            mTipsTextView = itemView.findViewById(R.id.tips);
            mNotesLayout = itemView.findViewById(R.id.notes_layout);
            mNotesTitleTextView = itemView.findViewById(R.id.notes_title);
            mNotesTextView = itemView.findViewById(R.id.notes);
            // Lets links inside the HTML tips be tapped.
            mTipsTextView.setMovementMethod(LinkMovementMethod.getInstance());
        }

        @Override
        public void onClearHolder(Context context) {

        }
    }

    /**
     * Model for the notes row; `mIsLastSet` is true for rows of the final set.
     */
    private static class TrainingSetExerciseNotes extends BaseTrainingSet {
        final int mSetContentPosition;
        final TrainingSetContent mTrainingSetContent;
        final ExercisePreview mExercise;
        final boolean mIsLastSet;

        TrainingSetExerciseNotes(ArrayList<TrainingSetState> trainingSetStates, int setPosition, int setContentPosition, TrainingSetContent trainingSetContent, ExercisePreview exercisePreview, boolean isLastSet) {
            super(trainingSetStates, setPosition);
            mSetContentPosition = setContentPosition;
            mTrainingSetContent = trainingSetContent;
            mExercise = exercisePreview;
            mIsLastSet = isLastSet;
        }
    }

    /**
     * Holder for set rest rows, and parent of the part rest holder, which changes the styling
     * through `setup`.
     */
    public static class TrainingSetRestViewHolder extends BaseItemViewHolder {
        public View mBarView;
        public FakeEditTextView mRestDurationTextView;
        public View mTimerButton;
        public IconView mTimerIcon;
        public View mIconLayout;
        public IconView mIconView;
        public View mSkipButton;

        TrainingSetRestViewHolder(View itemView, Context context) {
            super(itemView);
            mBarView = itemView.findViewById(R.id.bar);
            mRestDurationTextView = itemView.findViewById(R.id.rest_duration);
            mTimerButton = itemView.findViewById(R.id.timer_button);
            mTimerIcon = itemView.findViewById(R.id.timer_button_icon);
            mIconLayout = itemView.findViewById(R.id.icon_layout);
            mIconView = itemView.findViewById(R.id.icon);
            mSkipButton = itemView.findViewById(R.id.skip);
            // The value never shows its indication, whatever the data.
            mRestDurationTextView.setIndicationVisibility(View.GONE);
            // Called last so an override of `setup` finds every view already assigned.
            setup(context);
        }

        /**
         * Styles the row once per holder: value size 20, the set rest minimum width, and an icon
         * look that depends on the dark-mode setting.
         */
        void setup(Context context) {
            mRestDurationTextView.setValueSize(20);
            mRestDurationTextView.setMinWidth(Math.round(context.getResources().getDimension(R.dimen.edittext_set_rest_time_width)));
            if (RemoteSetup.getSetup().isDarkMode()) {
                mIconLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_training_rest_part));
                mIconView.setBackground(null);
                mIconView.setFillColor(Color.WHITE);
            } else {
                mIconLayout.setBackground(null);
                mIconView.setBackgroundColor(Color.WHITE);
                mIconView.setFillColor(ContextCompat.getColor(context, R.color.icon_1_color));
            }
        }

        @Override
        public void onClearHolder(Context context) {
        }
    }

    /**
     * Model for a set rest row; the content is the `TrainingSetContentRest` that holds the
     * duration and timer.
     */
    private static class TrainingSetRest extends BaseTrainingSet {
        final int mSetContentPosition;
        final TrainingSetContent mTrainingSetContent;

        TrainingSetRest(ArrayList<TrainingSetState> trainingSetStates, int setPosition, int setContentPosition, TrainingSetContent trainingSetContent) {
            super(trainingSetStates, setPosition);
            mSetContentPosition = setContentPosition;
            mTrainingSetContent = trainingSetContent;
        }
    }

    /**
     * Holder for set headers, with the set caption badge and the delete button.
     */
    public static class TrainingSetHeaderViewHolder extends BaseItemViewHolder {
        public View mBarView;
        public AppCompatTextView mSectionNameTextView;
        public View mDeleteButton;

        TrainingSetHeaderViewHolder(View itemView) {
            super(itemView);
            mBarView = itemView.findViewById(R.id.bar);
            mSectionNameTextView = itemView.findViewById(R.id.section_name);
            mDeleteButton = itemView.findViewById(R.id.delete_button);
        }

        @Override
        public void onClearHolder(Context context) {

        }
    }

    /**
     * Model for a set header; it keeps the set, the set count and the caption built by the part.
     */
    private static class TrainingSetHeader extends BaseTrainingSet {
        final TrainingSet mTrainingSet;
        final boolean mIsRemovable;
        private final String mCaption;
        private final int mNbSets;

        TrainingSetHeader(ArrayList<TrainingSetState> trainingSetStates, int setPosition, TrainingSet trainingSet, int nbSets, String caption) {
            super(trainingSetStates, setPosition);
            mTrainingSet = trainingSet;
            mNbSets = nbSets;
            // The first set can never be removed, and neither can a lone set; with 3 sets, sets 1
            // and 2 are removable.
            mIsRemovable = setPosition > 0 && mNbSets > 1;
            mCaption = caption;
        }

        /**
         * Returns the set's own `position` field, not the adapter row.
         */
        public int getPosition() {
            return mTrainingSet.position;
        }
    }

    /**
     * Common base of the row models: the set index and a state copied once from the shared state
     * list.
     */
    private static class BaseTrainingSet extends BaseModel {
        final int mSetPosition;
        /**
         * Not final, because the `position`-based builder rewrites it directly; later changes to
         * the state list do not reach rows already built.
         */
        TrainingSetState setState;

        BaseTrainingSet(ArrayList<TrainingSetState> trainingSetStates, int setPosition) {
            mSetPosition = setPosition;
            // Reads index `setPosition` from the list, which holds one entry per set; a null list
            // leaves the state null.
            setState = trainingSetStates != null ? trainingSetStates.get(setPosition) : null;
        }
    }

    /**
     * Holder for the exercise name row: bar, bullet, name and the requirements caption with its
     * layout.
     */
    public static class TrainingSetExerciseBaseViewHolder extends BaseItemViewHolder {
        public View mBarView;
        public View mBulletView;
        public AppCompatTextView mExerciseNameTextView;
        public View mExerciseRequirementsLayout;
        public AppCompatTextView mExerciseRequirementsTextView;

        TrainingSetExerciseBaseViewHolder(View itemView) {
            super(itemView);
            mBarView = itemView.findViewById(R.id.bar);
            mBulletView = itemView.findViewById(R.id.bullet);
            mExerciseNameTextView = itemView.findViewById(R.id.exercise_name);
            mExerciseRequirementsLayout = itemView.findViewById(R.id.exercise_requirements_layout);
            mExerciseRequirementsTextView = itemView.findViewById(R.id.exercise_requirements);
        }

        @Override
        public void onClearHolder(Context context) {

        }
    }

    /**
     * Model for the exercise name row; unlike the other row models it is public, with a public
     * exercise field.
     */
    public static class TrainingSetExerciseBase extends BaseTrainingSet {
        final int mSetContentPosition;
        final TrainingSetContent mTrainingSetContent;
        public ExercisePreview mExercise;

        TrainingSetExerciseBase(ArrayList<TrainingSetState> trainingSetStates, int setPosition, int setContentPosition, TrainingSetContent trainingSetContent, ExercisePreview exercisePreview) {
            super(trainingSetStates, setPosition);
            mSetContentPosition = setContentPosition;
            mTrainingSetContent = trainingSetContent;
            mExercise = exercisePreview;
        }
    }
}
