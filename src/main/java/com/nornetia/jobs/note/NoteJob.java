/*
 * Sends one favorite change for a note per job through the note REST API. setFavoriteNote picks
 * ADD_FAVORITE or REMOVE_FAVORITE from the note's flag; onRunTreatment makes the matching call,
 * and its listener posts AddFavoriteEvent or RemoveFavoriteEvent on the default EventBus. onCancel
 * posts the same event with isSuccessful false, while request failures go to treatFailedException
 * in BaseJob.
 */
package com.nornetia.jobs.note;

import com.nornetia.jobs.BaseJob;
import com.nornetia.model.note.Note;
import com.nornetia.network.RestApiBase;
import com.nornetia.network.RestApiNote;
import com.nornetia.network.error.GenericException;
import com.birbit.android.jobqueue.Params;

import org.greenrobot.eventbus.EventBus;

import static com.nornetia.util.LogUtils.LOGD;
import static com.nornetia.util.LogUtils.LOGE;
import static com.nornetia.util.LogUtils.makeLogTag;

/**
 * Background job for notes: adds a note to the favorites or removes it. Each outcome is posted on
 * the default EventBus.
 */
public class NoteJob extends BaseJob {

    public static final String TAG = makeLogTag(NoteJob.class);

    /**
     * Both fields are final and set by the private constructor, so setFavoriteNote is the only way
     * to build a NoteJob.
     */
    private final Action mAction;
    private final long mNoteId;

    /**
     * Adds the note to the favorites when it is now marked favorite, else removes it.
     */
    public static NoteJob setFavoriteNote(Note note) {
        // note.favorite holds the state the user wants: true adds the note to the favorites, and
        // false removes it.
        return new NoteJob(note.id, note.favorite ? Action.ADD_FAVORITE : Action.REMOVE_FAVORITE);
    }

    private NoteJob(long noteId, Action action) {
        // Priority 1000 and a required network; TAG is also added as the job-queue tag.
        super(new Params(1000).requireNetwork().addTags(TAG));
        mNoteId = noteId;
        mAction = action;
    }

    @Override
    public void onAdded() {

    }

    @Override
    protected void onRunTreatment() {
        switch (mAction) {
            case ADD_FAVORITE:
                getWebServicesModule().provideRestApiNote().addFavoriteNote(new RestApiNote.OnAddFavoriteNoteListener() {
                    @Override
                    public void onResult(RestApiBase.ResultCode result) {
                        LOGD(TAG, "Successful to addFavoriteNote() #" + mNoteId);
                        // Any result other than ERROR counts as success. The note id is echoed
                        // back so listeners can tell which note changed.
                        EventBus.getDefault().post(new AddFavoriteEvent(result != RestApiBase.ResultCode.ERROR, mNoteId));
                    }

                    @Override
                    public void onFailure(GenericException exception) {
                        LOGE(TAG, "Failed to addFavoriteNote() #" + mNoteId + " " + exception.toString(), exception);
                        // No event is posted on failure; the base class decides what follows.
                        treatFailedException(exception);
                    }
                }, mNoteId);
                break;
            case REMOVE_FAVORITE:
                getWebServicesModule().provideRestApiNote().removeFavoriteNote(new RestApiNote.OnRemoveFavoriteNoteListener() {
                    @Override
                    public void onResult(RestApiBase.ResultCode result) {
                        LOGD(TAG, "Successful to removeFavoriteNote() #" + mNoteId);
                        EventBus.getDefault().post(new RemoveFavoriteEvent(result != RestApiBase.ResultCode.ERROR, mNoteId));
                    }

                    @Override
                    public void onFailure(GenericException exception) {
                        LOGE(TAG, "Failed to removeFavoriteNote() #" + mNoteId + " " + exception.toString(), exception);
                        treatFailedException(exception);
                    }
                }, mNoteId);
                break;
        }
    }

    @Override
    protected String getOnCancelMessage() {
        return TAG + " action=" + mAction;
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable, int statusCode, String errorMessage) {
        // Each action posts its failed event. These events carry no status code or message, so
        // both are dropped.
        switch (mAction) {
            case ADD_FAVORITE:
                EventBus.getDefault().post(new AddFavoriteEvent(false, mNoteId));
                break;
            case REMOVE_FAVORITE:
                EventBus.getDefault().post(new RemoveFavoriteEvent(false, mNoteId));
                break;
        }
    }

    protected enum Action {
        ADD_FAVORITE,
        REMOVE_FAVORITE
    }

    /**
     * Inner, non-static classes, so each event keeps a reference to the NoteJob that posted it.
     */
    public class AddFavoriteEvent extends EventJob {
        public final long mNoteId;

        AddFavoriteEvent(boolean isSuccessful, long noteId) {
            super(isSuccessful);
            mNoteId = noteId;
        }
    }

    public class RemoveFavoriteEvent extends EventJob {
        public final long mNoteId;

        RemoveFavoriteEvent(boolean isSuccessful, long noteId) {
            super(isSuccessful);
            mNoteId = noteId;
        }
    }
}
