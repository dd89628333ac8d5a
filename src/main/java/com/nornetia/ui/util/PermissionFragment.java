/*
 * Reads the target id and permission kind from its arguments, fills title and description for that
 * kind, and waits for one of two buttons. Allow runs the matching checkAccess*Perms call, whose
 * outcome comes back through the doAccess*Treatment overrides; later and back answer false
 * directly. Each path ends in answer, which posts the result on the default EventBus at most once
 * and then exits. Both buttons go through the same mMultiClicksFilter check.
 */
package com.nornetia.ui.util;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.nornetia.R;
import com.nornetia.ui.base.BaseFragment;
import com.nornetia.ui.event.LocationPermissionEvent;
import com.nornetia.ui.event.PermissionEvent;
import com.nornetia.util.LogUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * Explains why a permission is needed before the system asks for it. The answer goes back to the
 * screen that opened it as a {@link PermissionEvent} carrying that screen's unique id.
 */
public class PermissionFragment extends BaseFragment {

    public static final String TAG = LogUtils.makeLogTag(PermissionFragment.class);

    public static final String NAME = PermissionFragment.class.getSimpleName();

    private static final String BUNDLE_KEY_TARGET_UNIQUE_ID = "target_unique_id";
    private static final String BUNDLE_KEY_PERMISSION_TARGET = "permission_target";

    /**
     * Stored with putSerializable, which keeps enum constants by name, so renaming one breaks
     * arguments saved with the old name.
     */
    public enum PermissionTarget {
        LOCATION,
        STORAGE,
        BLUETOOTH,
        CAMERA,
        RECOGNITION,
        NOTIFICATIONS,
        CONTACTS,
        HEALTH
    }

    /**
     * Unique id of the screen waiting for the answer.
     */
    private long mTargetUniqueId = -1;

    /**
     * Kept when the arguments carry no target, so the screen then asks for location.
     */
    private PermissionTarget mPermissionTarget = PermissionTarget.LOCATION;

    /**
     * Set once the answer has been posted, so it is posted only once.
     */
    private boolean mIsAnswered;

    public static Bundle createBundle(long targetUniqueId, PermissionTarget target) {
        Bundle bundle = new Bundle();
        bundle.putLong(BUNDLE_KEY_TARGET_UNIQUE_ID, targetUniqueId);
        bundle.putSerializable(BUNDLE_KEY_PERMISSION_TARGET, target);
        return bundle;
    }

    public static PermissionFragment newInstance(Bundle bundle) {
        PermissionFragment fragment = new PermissionFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_permission;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            mTargetUniqueId = args.getLong(BUNDLE_KEY_TARGET_UNIQUE_ID, -1);
            // The null check keeps the LOCATION default when the key is absent.
            if (args.getSerializable(BUNDLE_KEY_PERMISSION_TARGET) != null) {
                mPermissionTarget = (PermissionTarget) args.getSerializable(BUNDLE_KEY_PERMISSION_TARGET);
            }
        }

        TextView titleTextView = view.findViewById(R.id.permission_title);
        TextView descriptionTextView = view.findViewById(R.id.permission_description);
        View allowButton = view.findViewById(R.id.permission_allow_button);
        View laterButton = view.findViewById(R.id.permission_later_button);

        titleTextView.setText(getString(getTitleResId()));
        descriptionTextView.setText(getString(getDescriptionResId()));

        allowButton.setOnClickListener(v -> {
            if (mMultiClicksFilter.isClickEnable()) {
                requestPermission();
            }
        });
        laterButton.setOnClickListener(v -> {
            if (mMultiClicksFilter.isClickEnable()) {
                answer(false);
            }
        });
    }

    /**
     * Every constant has a case, so each kind has a request; a new constant needs one here or
     * allow would do nothing.
     */
    private void requestPermission() {
        // The system dialog variants answer through the doAccess*Treatment hooks below.
        switch (mPermissionTarget) {
            case LOCATION:
                checkAccessLocationPerms(true, true);
                break;
            case STORAGE:
                checkAccessStoragePerms(true);
                break;
            case BLUETOOTH:
                checkAccessBluetoothPerms(true);
                break;
            case CAMERA:
                checkAccessCameraPerms(false, true);
                break;
            case RECOGNITION:
                checkAccessRecognitionPerms(true);
                break;
            case NOTIFICATIONS:
                checkAccessNotificationPerms(true);
                break;
            case CONTACTS:
                checkAccessContactsPerms(true);
                break;
            case HEALTH:
                checkAccessHealthPerms(true);
                break;
        }
    }

    /**
     * LOCATION shares the default branch, so a constant with no case of its own gets the location
     * title; the description below falls back the same way.
     */
    private int getTitleResId() {
        switch (mPermissionTarget) {
            case STORAGE:
                return R.string.permission_storage_title;
            case BLUETOOTH:
                return R.string.permission_bluetooth_title;
            case CAMERA:
                return R.string.permission_camera_title;
            case RECOGNITION:
                return R.string.permission_recognition_title;
            case NOTIFICATIONS:
                return R.string.permission_notifications_title;
            case CONTACTS:
                return R.string.permission_contacts_title;
            case HEALTH:
                return R.string.permission_health_title;
            case LOCATION:
            default:
                return R.string.permission_location_title;
        }
    }

    private int getDescriptionResId() {
        switch (mPermissionTarget) {
            case STORAGE:
                return R.string.permission_storage_description;
            case BLUETOOTH:
                return R.string.permission_bluetooth_description;
            case CAMERA:
                return R.string.permission_camera_description;
            case RECOGNITION:
                return R.string.permission_recognition_description;
            case NOTIFICATIONS:
                return R.string.permission_notifications_description;
            case CONTACTS:
                return R.string.permission_contacts_description;
            case HEALTH:
                return R.string.permission_health_description;
            case LOCATION:
            default:
                return R.string.permission_location_description;
        }
    }

    /**
     * Posts the answer to the waiting screen and closes this one.
     */
    private void answer(boolean success) {
        if (!mIsAnswered) {
            mIsAnswered = true;
            if (mPermissionTarget == PermissionTarget.LOCATION) {
                EventBus.getDefault().post(new LocationPermissionEvent(mTargetUniqueId, success));
            }
            EventBus.getDefault().post(new PermissionEvent(mTargetUniqueId, mPermissionTarget, success));
        }
        exit();
    }

    @Override
    public boolean onBackPressed(boolean onBackPressed) {
        // Back counts as a refusal; returning true consumes it because answer has already exited.
        answer(false);
        return true;
    }

    @Override
    protected void doAccessLocationTreatment(boolean success) {
        // Each treatment hook forwards the outcome of the system request unchanged.
        answer(success);
    }

    @Override
    protected void doAccessBluetoothTreatment(boolean success) {
        answer(success);
    }

    @Override
    protected void doAccessCameraTreatment(boolean success) {
        answer(success);
    }

    @Override
    protected void doAccessNotificationTreatment(boolean success) {
        answer(success);
    }

    @Override
    protected void doAccessRecognitionTreatment(boolean success) {
        answer(success);
    }

    @Override
    protected void doAccessStorageTreatment(boolean success) {
        answer(success);
    }

    @Override
    protected void doAccessContactsTreatment(boolean success) {
        answer(success);
    }

    @Override
    protected void doAccessHealthTreatment(boolean success) {
        answer(success);
    }
}
