/*
 * Displays one set of tagged body pictures and lets its owner edit, save or delete it.
 * createBundle marshals the user and up to two sets into the arguments, and onViewCreated reads
 * them back to decide whether the set is new and whether it can be edited. Every edit changes
 * mGallerySet in memory, and refreshImages then redraws both columns from it. A photo picked in
 * PhotoActivity returns as an AddPhotoEvent, matched by mUniqueId, with the tag's value as its
 * action type. Saving or deleting queues a UserPhotoJob whose result event closes the screen or
 * shows an error, and events arrive only between onAttach and onDetach.
 */
package com.nornetia.ui.author.user.gallery;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.button.MaterialButton;
import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.jobs.photo.UserPhotoJob;
import com.nornetia.model.TimeUnits;
import com.nornetia.model.user.GalleryImage;
import com.nornetia.model.user.GalleryImageTag;
import com.nornetia.model.user.GallerySet;
import com.nornetia.model.user.User;
import com.nornetia.model.user.UserCompact;
import com.nornetia.ui.base.BaseFragment;
import com.nornetia.ui.event.AddPhotoEvent;
import com.nornetia.ui.photo.PhotoActivity;
import com.nornetia.ui.util.GlideUtils;
import com.nornetia.util.LogUtils;
import com.nornetia.util.NetworkUtils;
import com.nornetia.util.ParcelableUtils;
import com.nornetia.util.UIUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;

import java.util.ArrayList;

/**
 * A set of body pictures of a user (front, back, side). The owner adds or replaces a picture by
 * tapping it, removes it by a long tap, and saves the set; a new set starts empty. Given two sets,
 * the screen compares them picture by picture, the latest on the left.
 */
public class GallerySetFragment extends BaseFragment {

    private static final String TAG = LogUtils.makeLogTag(GallerySetFragment.class);

    public static final String NAME = "GallerySetFragment";

    private static final String BUNDLE_KEY_USER = "user";
    /**
     * When this key is absent from the arguments, onViewCreated builds a new empty set; when the
     * compared key is absent, nothing is compared.
     */
    private static final String BUNDLE_KEY_GALLERY_SET = "gallery_set";
    private static final String BUNDLE_KEY_GALLERY_SET_COMPARED = "gallery_set_compared";

    /**
     * These three arrays are read by the same index, so they must keep the same length and order:
     * index 1 pairs BACK with gallery_back_1 on the left and gallery_back_2 on the right.
     */
    private static final GalleryImageTag[] TAGS = {GalleryImageTag.FRONT, GalleryImageTag.BACK, GalleryImageTag.SIDE};
    private static final int[] IMAGE_IDS = {R.id.gallery_front_1, R.id.gallery_back_1, R.id.gallery_side_1};
    private static final int[] COMPARED_IMAGE_IDS = {R.id.gallery_front_2, R.id.gallery_back_2, R.id.gallery_side_2};

    private UserCompact mUser;
    private GallerySet mGallerySet;
    private GallerySet mComparedGallerySet;
    /**
     * Set only when no set was passed in; it makes save add a set rather than update one and keeps
     * the delete menu hidden.
     */
    private boolean mIsNew;
    /**
     * True only when nothing is compared and the shown user is the logged user; otherwise no
     * listeners, save button or menu are set up.
     */
    private boolean mIsEditable;

    public static Bundle createBundle(UserCompact user, GallerySet gallerySet) {
        return createBundle(user, gallerySet, null);
    }

    /**
     * gallerySet null: a new set. comparedGallerySet not null: gallerySet is compared with it.
     */
    public static Bundle createBundle(UserCompact user, GallerySet gallerySet, GallerySet comparedGallerySet) {
        Bundle bundle = new Bundle();
        // Marshalled as a plain UserCompact, the type onViewCreated reads back with
        // UserCompact.CREATOR.
        bundle.putByteArray(BUNDLE_KEY_USER, ParcelableUtils.marshall(new UserCompact(user)));
        // Null sets leave their key out, and onViewCreated tests for that with containsKey.
        if (gallerySet != null) {
            bundle.putByteArray(BUNDLE_KEY_GALLERY_SET, ParcelableUtils.marshall(gallerySet));
        }
        if (comparedGallerySet != null) {
            bundle.putByteArray(BUNDLE_KEY_GALLERY_SET_COMPARED, ParcelableUtils.marshall(comparedGallerySet));
        }
        return bundle;
    }

    public static GallerySetFragment newInstance(Bundle bundle) {
        GallerySetFragment fragment = new GallerySetFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_gallery_set;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        // The user key is always written by createBundle, so it is read without a presence check.
        mUser = ParcelableUtils.unmarshall(args.getByteArray(BUNDLE_KEY_USER), UserCompact.CREATOR);
        if (args.containsKey(BUNDLE_KEY_GALLERY_SET)) {
            mGallerySet = ParcelableUtils.unmarshall(args.getByteArray(BUNDLE_KEY_GALLERY_SET), GallerySet.CREATOR);
        } else {
            mIsNew = true;
            // A new set starts with an empty image list and today's date in the server's format;
            // save later formats that date into the set's name.
            mGallerySet = new GallerySet();
            mGallerySet.images = new ArrayList<>();
            mGallerySet.date = TimeUnits.dateTimeToDateServer(DateTime.now());
        }
        if (args.containsKey(BUNDLE_KEY_GALLERY_SET_COMPARED)) {
            mComparedGallerySet = ParcelableUtils.unmarshall(args.getByteArray(BUNDLE_KEY_GALLERY_SET_COMPARED), GallerySet.CREATOR);
        }
        // Example: with a compared set, or with another user's set, mIsEditable is false and the
        // screen is read-only.
        mIsEditable = mComparedGallerySet == null && mUser.id == User.getLoggedUser().id;
        // The delete menu is shown only for an existing set of one's own, because a new set has no
        // id to delete.
        setHasOptionsMenu(mIsEditable && !mIsNew);

        ((AppCompatTextView) view.findViewById(R.id.gallery_date_1)).setText(getDateText(mGallerySet));
        AppCompatTextView comparedDateTextView = view.findViewById(R.id.gallery_date_2);
        comparedDateTextView.setVisibility(mComparedGallerySet != null ? View.VISIBLE : View.GONE);
        if (mComparedGallerySet != null) {
            comparedDateTextView.setText(getDateText(mComparedGallerySet));
        }

        for (int i = 0; i < TAGS.length; i++) {
            final GalleryImageTag tag = TAGS[i];
            AppCompatImageView imageView = view.findViewById(IMAGE_IDS[i]);
            AppCompatImageView comparedImageView = view.findViewById(COMPARED_IMAGE_IDS[i]);
            // The right-hand column is shown only when there is a set to compare with.
            comparedImageView.setVisibility(mComparedGallerySet != null ? View.VISIBLE : View.GONE);
            if (mIsEditable) {
                // The click opens PhotoActivity with mUniqueId and the tag's value; the picked
                // photo comes back through onEvent(AddPhotoEvent).
                imageView.setOnClickListener(v -> {
                    if (mMultiClicksFilter.isClickEnable()) {
                        // The tag comes back as the action type of the photo.
                        UIUtils.startActivityFade(getActivity(), PhotoActivity.newInstance(
                                PhotoActivity.createBundle(mUniqueId, false, tag.getValue())));
                    }
                });
                imageView.setOnLongClickListener(v -> {
                    // The removal only changes mGallerySet; it reaches the server when save sends
                    // the set.
                    mGallerySet.deleteImage(tag);
                    refreshImages();
                    return true;
                });
            }
        }

        MaterialButton saveButton = view.findViewById(R.id.gallery_save);
        saveButton.setVisibility(mIsEditable ? View.VISIBLE : View.GONE);
        saveButton.setOnClickListener(v -> save());

        // Draws the pictures once; edits and returned photos call refreshImages again.
        refreshImages();
    }

    private String getDateText(GallerySet gallerySet) {
        // A set with no date gives an empty date text. With a weight, both go into
        // gallery_set_date_weight; without one, the date alone is shown.
        String date = !TextUtils.isEmpty(gallerySet.date) ? TimeUnits.dateToMMMMDYYYY(gallerySet.date) : "";
        return !TextUtils.isEmpty(gallerySet.weight) ? getString(R.string.gallery_set_date_weight, date, gallerySet.weight) : date;
    }

    private void refreshImages() {
        View view = getView();
        // getView is null once the view is gone, for example when an event arrives late; nothing
        // is drawn then.
        if (view == null) {
            return;
        }
        for (int i = 0; i < TAGS.length; i++) {
            showImage(mGallerySet, TAGS[i], view.findViewById(IMAGE_IDS[i]));
            if (mComparedGallerySet != null) {
                showImage(mComparedGallerySet, TAGS[i], view.findViewById(COMPARED_IMAGE_IDS[i]));
            }
        }
    }

    private void showImage(GallerySet gallerySet, GalleryImageTag tag, AppCompatImageView imageView) {
        // The entry is used without a null check, so getImage must return an entry for every tag
        // it is given.
        GalleryImage image = gallerySet.getImage(tag);
        // The placeholder is shown when the entry has no picture or is marked toDelete.
        String url = image.image != null && !image.toDelete ? image.image.url : null;
        if (!TextUtils.isEmpty(url)) {
            GlideUtils.loadImage(getContext(), url, R.drawable.default_background_small, imageView);
        } else {
            imageView.setImageResource(R.drawable.default_background_small);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AddPhotoEvent event) {
        // The event is accepted only when the photo succeeded, came from this fragment's own
        // request and carries a photo editor.
        if (event.mIsSuccessful && event.mUniqueId == mUniqueId && event.mPhotoEditor != null) {
            // An action type that maps to no tag gives null and is ignored.
            GalleryImageTag tag = GalleryImageTag.fromInteger(event.mActionType);
            if (tag != null) {
                // getImage adds the entry of the tag when the set has none yet.
                mGallerySet.getImage(tag);
                mGallerySet.addImage(tag, event.mPhotoEditor);
                refreshImages();
            }
        }
    }

    private void save() {
        // The checks run in order: the double-click filter, then connectivity, and only then the
        // waiting popup and the job.
        if (!mMultiClicksFilter.isClickEnable()) {
            return;
        }
        if (!NetworkUtils.isConnectivityAvailable()) {
            showErrorMessage(getString(R.string.no_internet_connection_subtitle));
            return;
        }
        // The popup is closed in onSaved when the job's event arrives.
        showWaitingPopup();
        String name = TimeUnits.dateToMMMMDYYYY(mGallerySet.date);
        // The description is the date line the screen shows (with the weight when the set has one).
        String description = getDateText(mGallerySet);
        // A new set is added for mUser.id with its photos. An existing set is updated by its id,
        // and the update also sends the images removed from it.
        if (mIsNew) {
            MyApplication.getInstance().getJobManager().addJobInBackground(
                    UserPhotoJob.addGallerySet(name, description, mGallerySet.getPhotosEditorList(), mUser.id));
        } else {
            MyApplication.getInstance().getJobManager().addJobInBackground(
                    UserPhotoJob.updateGallerySet(mGallerySet.id, name, description, mGallerySet.getDeletedImages(),
                            mGallerySet.getPhotosEditorList()));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_gallery_set, menu);
        // Menu inflation happens only when setHasOptionsMenu was enabled in onViewCreated.
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_gallery_set_delete) {
            if (mMultiClicksFilter.isClickEnable()) {
                showWaitingPopup();
                // The delete job carries mUniqueId, and its result event is filtered by it below.
                MyApplication.getInstance().getJobManager().addJobInBackground(
                        UserPhotoJob.deleteGallerySet(mUser.id, mGallerySet.id, mUniqueId));
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UserPhotoJob.AddUserGallerySetEvent event) {
        onSaved(event.mIsSuccessful);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UserPhotoJob.UpdateUserGallerySetEvent event) {
        onSaved(event.mIsSuccessful);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UserPhotoJob.DeleteUserGallerySetEvent event) {
        // Only a delete started by this fragment is handled; the add and update events are not
        // filtered.
        if (event.mUniqueId == mUniqueId) {
            onSaved(event.mIsSuccessful);
        }
    }

    private void onSaved(boolean isSuccessful) {
        // Closes the waiting popup opened by save or delete before showing the result.
        destroyCurrentDialog();
        if (isSuccessful) {
            exit();
        } else {
            showErrorMessage(getString(R.string.generic_error));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registration lasts from attach to detach, so job events reach the fragment only while it
        // is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }
}
