package com.nornetia.jobs.util;

import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.nornetia.MyApplication;
import com.nornetia.jobs.BaseJob;
import com.nornetia.model.PhoneAlbum;
import com.nornetia.model.Photo;
import com.nornetia.model.PhotoEditor;
import com.nornetia.model.PhotosList;
import com.nornetia.util.HelpUtils;
import com.birbit.android.jobqueue.Params;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import static com.nornetia.util.LogUtils.LOGE;
import static com.nornetia.util.LogUtils.makeLogTag;

/**
 * Reads device images from MediaStore, groups them by bucket name into albums, and posts one page
 * of photos. It can also wrap a single freshly taken camera photo.
 */
public class FetchLocalAlbumsJob extends BaseJob {
    public static final String TAG = makeLogTag(FetchLocalAlbumsJob.class);
    private static final int DEFAULT_RETRY_LIMIT = 1;

    private final int mFromIndex;
    private final int mMaxCount;
    private final String mLastTakenCameraPhotoPath;
    /**
     * Photos already shown by the caller; null or empty turns off duplicate removal and
     * prepending.
     */
    private final ArrayList<PhotoEditor> mBasePhotos;

    /**
     * Fetch the last taken photo
     *
     * @param lastTakenCameraPhotoPath to fetch
     */
    public static FetchLocalAlbumsJob fetchLastTakenPhoto(String lastTakenCameraPhotoPath) {
        // Index 0 and count 1 because the result holds exactly the one given photo.
        return new FetchLocalAlbumsJob(0, 1, lastTakenCameraPhotoPath, null);
    }

    /**
     * Fetch local albums
     *
     * @param fromIndex of media to get
     * @param maxCount  of media to get
     * @param basePhotos to check duplicata
     */
    public static FetchLocalAlbumsJob fetch(int fromIndex, int maxCount, ArrayList<PhotoEditor> basePhotos) {
        return new FetchLocalAlbumsJob(fromIndex, maxCount, null, basePhotos);
    }
    private FetchLocalAlbumsJob(int fromIndex, int maxCount, String lastTakenCameraPhotoPath,
                               ArrayList<PhotoEditor> basePhotos) {
        // Not persisted and needs no network, since it only reads the local media store.
        super(new Params(1000));
        mFromIndex = fromIndex;
        mMaxCount = maxCount;
        mLastTakenCameraPhotoPath = lastTakenCameraPhotoPath;
        mBasePhotos = basePhotos;
    }

    @Override
    public void onAdded() {

    }

    @Override
    protected void onRunTreatment() {
        try {
            int nextIndex, mediaCount;
            ArrayList<PhoneAlbum> phoneAlbums = new ArrayList<>();
            PhoneAlbum phoneAlbum;
            boolean isLastTakenPhoto = !TextUtils.isEmpty(mLastTakenCameraPhotoPath);

            if (isLastTakenPhoto) {
                // Only create a local album with the last taken photo inside
                PhotoEditor lastTakenPhoto = new PhotoEditor(HelpUtils.computeRandomInt(16777215),
                    "nornetia", mLastTakenCameraPhotoPath);
                phoneAlbum = new PhoneAlbum(lastTakenPhoto.id, "nornetia", "nornetia");
                phoneAlbum.addPhoto(lastTakenPhoto);
                phoneAlbums.add(phoneAlbum);

                // Init
                nextIndex = 0;
                mediaCount = 1;
            } else {
                ArrayList<String> bucketNames = new ArrayList<>();

                String columns[] = {
                        MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                        MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.SIZE,
                        MediaStore.Images.Media._ID,
                        MediaStore.Images.Media.DATE_TAKEN
                };
                Cursor cursor = MyApplication.getInstance().getContentResolver().query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        columns,
                        MediaStore.Images.Media.SIZE + " > ?",
                        new String[]{"0"},
                        MediaStore.Images.Media._ID + " DESC");
                // A fromIndex at or past the end posts an empty page with mediaCount 0, so the
                // event is marked last.
                if (cursor != null && cursor.getCount() > 0 && mFromIndex < cursor.getCount()) {
                    // Media
                    mediaCount = cursor.getCount();
                    // Next position
                    nextIndex = 0;

                    // Move the cursor to the position
                    if (cursor.moveToPosition(mFromIndex)) {
                        // Columns
                        final int bucketColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                        final int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        final int idColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID);

                        do {
                            String name = cursor.getString(bucketColumn);
                            String path = cursor.getString(dataColumn);
                            String id = cursor.getString(idColumn);

                            // Create album photo with right id
                            PhotoEditor photo = new PhotoEditor(Integer.valueOf(id), name, path);

                            // Albums are matched by bucket name, so two folders with the same
                            // display name are merged.
                            if (bucketNames.contains(name)) {
                                for (PhoneAlbum entry : phoneAlbums) {
                                    if (TextUtils.equals(entry.mName, name)) {
                                        entry.addPhoto(photo);
                                        nextIndex++;
                                        break;
                                    }
                                }
                            } else {
                                // Create album
                                phoneAlbum = new PhoneAlbum(photo.id, name, path);
                                // Set first photo
                                phoneAlbum.addPhoto(photo);
                                phoneAlbums.add(phoneAlbum);
                                bucketNames.add(name);
                                nextIndex++;
                            }
                        } while (cursor.moveToNext() && nextIndex < mMaxCount);
                    } else {
                        nextIndex = 0;
                    }
                } else {
                    // Media
                    mediaCount = 0;
                    // Next position
                    nextIndex = 0;
                }

                if (cursor != null) {
                    cursor.close();
                }
            }

            // Convert to photos list
            PhotosList photos = convertPhoneAlbumsToPhotosList(phoneAlbums);

            // Consolidate the list and return new size of the photos list
            if (!isLastTakenPhoto) {
                // Duplicates are removed and base photos are added; nextIndex keeps the count of
                // rows read. The next fromIndex, reported below, is derived from it.
                consolidatePhotosList(photos, mFromIndex == 0);
            }

            // Notify the ui
            EventBus.getDefault().post(new FetchLocalAlbumsEvent(
                true, photos, mFromIndex == 0 && !isLastTakenPhoto,
                mFromIndex + nextIndex >= mediaCount, mFromIndex + nextIndex, isLastTakenPhoto));
        } catch (Exception e) {
            LOGE(TAG, "Failed to fetch local albums", e);
            treatFailedException(e);
        }
    }

    /**
     * Consolidate the photos list by removing photos in the base list and adding the base list photos if necessary
     * @param loaded photos list
     * @param addBasePhotos flag to add base photos in the loaded photos list
     * @return the new size of the photos list
     */
    private int consolidatePhotosList(PhotosList loaded, boolean addBasePhotos) {
        // Check the base list
        if (mBasePhotos != null && mBasePhotos.size() > 0) {
            // Size
            int size = loaded.items.size();
            // for each item in the loaded list
            for (int i = 0; i < size; i++) {
                Photo loadedItem = loaded.items.get(i);
                // loop on base list to find duplicates
                for (PhotoEditor basePhoto : mBasePhotos) {
                    // Check duplication
                    if (loadedItem.equals(basePhoto)) {
                        loaded.items.remove(i); // Delete
                        size = loaded.items.size(); // Set the new size
                        // Keeps i on the element that shifted into the removed slot.
                        i--; // decrement the i so its value doesn't change
                        break;
                    }
                }
            }

            // Check the flag
            if (addBasePhotos) {
                // add reverse order
                for (int i = mBasePhotos.size() - 1; i >= 0; i--) {
                    // Add base photo
                    loaded.items.add(0, mBasePhotos.get(i));
                }
            }
        }

        return loaded.items.size();
    }

    private PhotosList convertPhoneAlbumsToPhotosList(ArrayList<PhoneAlbum> phoneAlbums) {
        // Create local albums
        PhotosList photos = new PhotosList();
        photos.items = new ArrayList<>();
        // Add all photos from the current item
        for (PhoneAlbum album : phoneAlbums) {
            if (album.mPhotos != null) {
                photos.items.addAll(album.mPhotos);
            }
        }
        photos.total = photos.items.size();

        return photos;
    }

    @Override
    protected int getRealRetryLimit() {
        return DEFAULT_RETRY_LIMIT;
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable, int errorCode, String errorMessage) {
        // A failure always says first and last, with next index -1, so the UI stops paging.
        EventBus.getDefault().post(new FetchLocalAlbumsEvent(false, null, true, true,
            -1, !TextUtils.isEmpty(mLastTakenCameraPhotoPath)));
    }

    /**
     * EventJob for each fetch
     */
    public class FetchLocalAlbumsEvent extends EventJob {
        public final PhotosList mPhotosList;
        public final boolean mIsLast, mIsFirst, mLastTakenPhoto;
        public final int mNextIndex;

        FetchLocalAlbumsEvent(boolean success, PhotosList list, boolean isFirst, boolean isLast,
                              int nextIndex, boolean lastTakenPhoto) {
            super(success);
            mPhotosList = list;
            mIsLast = isLast;
            mIsFirst = isFirst;
            mNextIndex = nextIndex;
            mLastTakenPhoto = lastTakenPhoto;
        }
    }
}
