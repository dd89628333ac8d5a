/*
 * Runs changes to the user's photos on the job queue: uploading a new avatar and adding, updating
 * or deleting a gallery set. A static factory picks the action and sets only the fields it uses,
 * and every instance requires a network connection. onRunTreatment gets the user REST API once,
 * switches on the action and passes it a listener that posts an event of that action's type, with
 * errors going to treatFailedException from BaseJob. onCancel posts a failed event of the same
 * type, keeping the ids for a delete so the caller can tell which set it was.
 */
package com.nornetia.jobs.photo;

import com.nornetia.jobs.BaseJob;
import com.nornetia.model.Photo;
import com.nornetia.model.PhotoEditor;
import com.nornetia.model.Picture;
import com.nornetia.model.user.GallerySet;
import com.nornetia.network.RestApiBase;
import com.nornetia.network.RestApiUser;
import com.nornetia.network.error.GenericException;
import com.nornetia.util.HelpUtils;
import com.birbit.android.jobqueue.Params;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

import static com.nornetia.util.LogUtils.LOGD;
import static com.nornetia.util.LogUtils.LOGE;
import static com.nornetia.util.LogUtils.makeLogTag;

/**
 * Background job for the user's photos: the avatar and the gallery sets. Each outcome is posted on
 * the default EventBus.
 */
public class UserPhotoJob extends BaseJob {

    public static final String TAG = makeLogTag(UserPhotoJob.class);

    private final Action mAction;
    /**
     * Caller-chosen id returned in the delete event, so the screen can find the item it asked to
     * remove.
     */
    private long mUniqueId = -1;
    private long mUserId = -1;
    /**
     * Kept as text and turned into a number with HelpUtils.toLong only when sent, while the events
     * give back the text.
     */
    private String mGallerySetId;
    private String mName;
    private String mDescription;
    private String mSection;
    /**
     * Used by POST_AVATAR only; its outputFilePath names the file that is uploaded, so it must be
     * set before the job runs.
     */
    private PhotoEditor mPhotoEditor;
    /**
     * Edited photos of a gallery set, passed to the API as they are for both add and update.
     */
    private ArrayList<PhotoEditor> mPhotoEditors;

    /**
     * Every action here needs the server, so unlike a job with local work the network requirement
     * is fixed.
     */
    private UserPhotoJob(Action action) {
        super(new Params(1000).requireNetwork().addTags(TAG));
        mAction = action;
    }

    /**
     * Uploads the edited photo as the logged user's avatar.
     */
    public static UserPhotoJob postAvatar(PhotoEditor photoEditor) {
        UserPhotoJob job = new UserPhotoJob(Action.POST_AVATAR);
        job.mPhotoEditor = photoEditor;
        return job;
    }

    /**
     * The user id is sent with the new set, and the set the server creates comes back in the
     * event.
     */
    public static UserPhotoJob addGallerySet(String name, String description, ArrayList<PhotoEditor> photoEditors, long userId) {
        UserPhotoJob job = new UserPhotoJob(Action.ADD_GALLERY_SET);
        job.mName = name;
        job.mDescription = description;
        job.mPhotoEditors = photoEditors;
        job.mUserId = userId;
        return job;
    }

    /**
     * The section is read only by an update; it is sent with the name, description and photos.
     */
    public static UserPhotoJob updateGallerySet(String gallerySetId, String name, String description, String section,
                                                ArrayList<PhotoEditor> photoEditors) {
        UserPhotoJob job = new UserPhotoJob(Action.UPDATE_GALLERY_SET);
        job.mGallerySetId = gallerySetId;
        job.mName = name;
        job.mDescription = description;
        job.mSection = section;
        job.mPhotoEditors = photoEditors;
        return job;
    }

    /**
     * Both ids are kept for the events, but only the gallery set id is sent to the server.
     */
    public static UserPhotoJob deleteGallerySet(long userId, String gallerySetId, long uniqueId) {
        UserPhotoJob job = new UserPhotoJob(Action.DELETE_GALLERY_SET);
        job.mUserId = userId;
        job.mGallerySetId = gallerySetId;
        job.mUniqueId = uniqueId;
        return job;
    }

    @Override
    public void onAdded() {

    }

    @Override
    protected void onRunTreatment() {
        LOGD(TAG, "onRunTreatment() mAction=" + mAction);
        // One API instance serves whichever case runs.
        RestApiUser api = getWebServicesModule().provideRestApiUser();
        switch (mAction) {
            case POST_AVATAR:
                api.addUserPicture(new RestApiUser.OnAddUserPictureListener() {
                    @Override
                    public void onResult(RestApiBase.ResultCode result, Picture picture) {
                        LOGD(TAG, "Successful to addUserPicture()");
                        // The avatar counts as uploaded only when the code is not ERROR and a
                        // picture came back; the Photo is built only then, so picture is never
                        // read when null.
                        boolean isSuccessful = result != RestApiBase.ResultCode.ERROR && picture != null;
                        Photo photo = null;
                        if (isSuccessful) {
                            photo = new Photo();
                            // Copies the images of the server's picture into a Photo, the type the
                            // avatar event carries.
                            photo.images = picture.picture;
                        }
                        EventBus.getDefault().post(new PostUserAvatarEvent(isSuccessful, photo));
                    }

                    @Override
                    public void onFailure(GenericException exception) {
                        LOGE(TAG, "Failed to addUserPicture() " + exception.toString(), exception);
                        treatFailedException(exception);
                    }
                }, mPhotoEditor.outputFilePath, true);
                break;
            case ADD_GALLERY_SET:
                api.addGallerySet(new RestApiUser.OnAddGallerySetListener() {
                    @Override
                    public void onResult(RestApiBase.ResultCode result, GallerySet gallerySet) {
                        LOGD(TAG, "Successful to addGallerySet()");
                        // Success is judged by the result code only, so the set in the event may
                        // still be null.
                        EventBus.getDefault().post(new AddUserGallerySetEvent(result != RestApiBase.ResultCode.ERROR, gallerySet));
                    }

                    @Override
                    public void onFailure(GenericException exception) {
                        LOGE(TAG, "Failed to addGallerySet() " + exception.toString(), exception);
                        treatFailedException(exception);
                    }
                }, mName, mDescription, mPhotoEditors, mUserId);
                break;
            case UPDATE_GALLERY_SET:
                api.updateGallerySet(new RestApiUser.OnUpdateGallerySetListener() {
                    @Override
                    public void onResult(RestApiBase.ResultCode result, GallerySet gallerySet) {
                        LOGD(TAG, "Successful to updateGallerySet() #" + mGallerySetId);
                        EventBus.getDefault().post(new UpdateUserGallerySetEvent(result != RestApiBase.ResultCode.ERROR, gallerySet));
                    }

                    @Override
                    public void onFailure(GenericException exception) {
                        LOGE(TAG, "Failed to updateGallerySet() #" + mGallerySetId + " " + exception.toString(), exception);
                        treatFailedException(exception);
                    }
                }, null, mName, mDescription, mSection, mPhotoEditors, HelpUtils.toLong(mGallerySetId));
                break;
            case DELETE_GALLERY_SET:
                api.deleteGallerySet(new RestApiUser.OnDeleteGallerySetListener() {
                    @Override
                    public void onResult(RestApiBase.ResultCode result) {
                        LOGD(TAG, "Successful to deleteGallerySet() #" + mGallerySetId);
                        // The ids are echoed from the job, since the reply carries only a result
                        // code.
                        EventBus.getDefault().post(new DeleteUserGallerySetEvent(result != RestApiBase.ResultCode.ERROR, mUniqueId, mGallerySetId));
                    }

                    @Override
                    public void onFailure(GenericException exception) {
                        LOGE(TAG, "Failed to deleteGallerySet() #" + mGallerySetId + " " + exception.toString(), exception);
                        treatFailedException(exception);
                    }
                }, null, HelpUtils.toLong(mGallerySetId));
                break;
        }
    }

    @Override
    protected String getOnCancelMessage() {
        return TAG + " action=" + mAction;
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable, int statusCode, String errorMessage) {
        // Each case posts a failed event of the type the action uses on success; only the delete
        // event can name its target, the others carry null.
        switch (mAction) {
            case POST_AVATAR:
                EventBus.getDefault().post(new PostUserAvatarEvent(false, null));
                break;
            case ADD_GALLERY_SET:
                EventBus.getDefault().post(new AddUserGallerySetEvent(false, null));
                break;
            case UPDATE_GALLERY_SET:
                EventBus.getDefault().post(new UpdateUserGallerySetEvent(false, null));
                break;
            case DELETE_GALLERY_SET:
                EventBus.getDefault().post(new DeleteUserGallerySetEvent(false, mUniqueId, mGallerySetId));
                break;
        }
    }

    protected enum Action {
        POST_AVATAR,
        ADD_GALLERY_SET,
        UPDATE_GALLERY_SET,
        DELETE_GALLERY_SET
    }

    /**
     * The photo is null whenever the event reports failure, on a bad reply or on cancel.
     */
    public class PostUserAvatarEvent extends EventJob {
        // the new avatar, in the sizes the server made
        public final Photo mPicture;

        PostUserAvatarEvent(boolean isSuccessful, Photo picture) {
            super(isSuccessful);
            mPicture = picture;
        }
    }

    public class AddUserGallerySetEvent extends EventJob {
        public final GallerySet mGallerySet;

        AddUserGallerySetEvent(boolean isSuccessful, GallerySet gallerySet) {
            super(isSuccessful);
            mGallerySet = gallerySet;
        }
    }

    public class UpdateUserGallerySetEvent extends EventJob {
        public final GallerySet mGallerySet;

        UpdateUserGallerySetEvent(boolean isSuccessful, GallerySet gallerySet) {
            super(isSuccessful);
            mGallerySet = gallerySet;
        }
    }

    /**
     * Carries both ids in success and failure, so the caller can match the outcome to its request
     * either way.
     */
    public class DeleteUserGallerySetEvent extends EventJob {
        public final long mUniqueId;
        public final String mGallerySetId;

        DeleteUserGallerySetEvent(boolean isSuccessful, long uniqueId, String gallerySetId) {
            super(isSuccessful);
            mUniqueId = uniqueId;
            mGallerySetId = gallerySetId;
        }
    }
}
