/*
 * Shows a page telling the user that this session is no longer valid. createBundle stores the
 * server's message, and createPagerAdapter shows it in place of the default description when it is
 * not empty. The single button logs the user out, and both the toolbar back action and the back
 * button are disabled. sIsActive is true while the fragment is attached.
 */
package com.nornetia.ui.author.user.validation;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.recyclerview.widget.RecyclerView;

import com.nornetia.R;
import com.nornetia.model.StatusError;
import com.nornetia.util.LogUtils;
import com.nornetia.util.connector.signup.ConnectUtils;

/**
 * The account was opened on another device and this session is no more valid: the user can only
 * log in again.
 */
public class ConflictSessionFragment extends BaseValidationFragment {

    private static final String TAG = LogUtils.makeLogTag(ConflictSessionFragment.class);

    public static final String NAME = "ConflictSessionFragment";

    private static final String BUNDLE_KEY_MESSAGE = "message";
    private static final String BUNDLE_KEY_UNIQUE_ID_SRC = "unique_id_src";

    /**
     * Static, like the flag in ClubAthleteValidationFragment; true from onAttach until onDetach.
     */
    private static boolean sIsActive = false;

    public static boolean isActive() {
        return sIsActive;
    }

    /**
     * The server's message, when it sent one, replaces the default description.
     */
    public static Bundle createBundle(StatusError statusError, long uniqueIdSrc) {
        Bundle bundle = new Bundle();
        // A null status error stores a null message, which leads to the default description.
        bundle.putString(BUNDLE_KEY_MESSAGE, statusError != null ? statusError.message : null);
        bundle.putLong(BUNDLE_KEY_UNIQUE_ID_SRC, uniqueIdSrc);
        return bundle;
    }

    public static ConflictSessionFragment newInstance(Bundle bundle) {
        ConflictSessionFragment fragment = new ConflictSessionFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        sIsActive = true;
    }

    @Override
    public void onDetach() {
        sIsActive = false;
        super.onDetach();
    }

    @Override
    protected void setupBottomBar() {
        mBottomBarButtonsView.setButton(R.id.bottom_bar_generic_button, getString(R.string.conflict_session_login_again), v -> {
            if (mMultiClicksFilter.isClickEnable()) {
                LogUtils.LOGD(TAG, "Log in again after a session conflict");
                // Logging out is the only way to leave this screen.
                ConnectUtils.logout(getActivity(), false);
            }
        });
    }

    @Override
    protected RecyclerView.Adapter createPagerAdapter() {
        // Missing arguments or an empty message both fall back to conflict_session_description.
        String message = getArguments() != null ? getArguments().getString(BUNDLE_KEY_MESSAGE) : null;
        return createPageAdapter(R.string.conflict_session_indication, R.string.conflict_session_title,
                !TextUtils.isEmpty(message) ? message : getString(R.string.conflict_session_description));
    }

    @Override
    protected int getBackActionResId() {
        // The session is over: there is no way back.
        return -1;
    }

    @Override
    public boolean onBackPressed(boolean isHardBackButton) {
        // Returning true blocks the back press, as BaseValidationFragment does for a mandatory
        // screen.
        return true;
    }
}
