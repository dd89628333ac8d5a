/*
 * Lets the user link his account in the club's booking system. onViewCreated reads the club from
 * the arguments and wires three buttons. Log in and sign up both go through sendCredentials, which
 * checks the fields and connectivity before queuing a BookingJob. Forgot password queues its job
 * after the click and connectivity checks only. The jobs answer with events on the main thread,
 * received between onAttach and onDetach. Each answer closes the waiting popup. A successful login
 * or signup posts RefreshBookingsEvent and closes the screen, and a failure shows the server's
 * message when there is one.
 */
package com.nornetia.ui.author.user.validation;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.button.MaterialButton;
import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.jobs.booking.BookingJob;
import com.nornetia.model.club.ClubPreview;
import com.nornetia.ui.base.BaseFragment;
import com.nornetia.ui.event.RefreshBookingsEvent;
import com.nornetia.util.LogUtils;
import com.nornetia.util.NetworkUtils;
import com.nornetia.util.ParcelableUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The club's booking system refused the user: he logs in to it (or creates his account in it)
 * with his email and password, or asks for a new password.
 */
public class ERPValidationFragment extends BaseFragment {

    private static final String TAG = LogUtils.makeLogTag(ERPValidationFragment.class);

    public static final String NAME = "ERPValidationFragment";

    private static final String BUNDLE_KEY_CLUB = "club";

    /**
     * Read from the arguments in onViewCreated; used for the description text and for every job.
     */
    private ClubPreview mClub;

    private AppCompatEditText mEmailEditText;
    private AppCompatEditText mPasswordEditText;

    public static Bundle createBundle(ClubPreview club) {
        Bundle bundle = new Bundle();
        bundle.putByteArray(BUNDLE_KEY_CLUB, ParcelableUtils.marshall(club));
        return bundle;
    }

    public static ERPValidationFragment newInstance(Bundle bundle) {
        ERPValidationFragment fragment = new ERPValidationFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_erp_validation;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The fields are found in onCreateView, so they are set before onViewCreated wires the
        // buttons.
        mEmailEditText = view.findViewById(R.id.erp_email);
        mPasswordEditText = view.findViewById(R.id.erp_password);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mClub = ParcelableUtils.unmarshall(getArguments().getByteArray(BUNDLE_KEY_CLUB), ClubPreview.CREATOR);

        AppCompatTextView descriptionTextView = view.findViewById(R.id.erp_description);
        descriptionTextView.setText(getString(R.string.erp_validation_description, mClub.getAuthorFullName()));
        MaterialButton loginButton = view.findViewById(R.id.erp_login);
        MaterialButton signupButton = view.findViewById(R.id.erp_signup);
        MaterialButton forgotButton = view.findViewById(R.id.erp_forgot_password);

        loginButton.setOnClickListener(v -> sendCredentials(false));
        signupButton.setOnClickListener(v -> sendCredentials(true));
        forgotButton.setOnClickListener(v -> {
            // Only the club is sent, so the email field does not need to be filled for this.
            if (mMultiClicksFilter.isClickEnable() && isConnected()) {
                showWaitingPopup();
                MyApplication.getInstance().getJobManager().addJobInBackground(BookingJob.forgotPassword(mUniqueId, mClub));
            }
        });
    }

    private boolean isConnected() {
        // On failure, shows the no-connection error and returns false, so callers only need to
        // test the result.
        if (!NetworkUtils.isConnectivityAvailable()) {
            showErrorMessage(getString(R.string.no_internet_connection_subtitle));
            return false;
        }
        return true;
    }

    private void sendCredentials(boolean signup) {
        String email = mEmailEditText.getText() != null ? mEmailEditText.getText().toString().trim() : "";
        String password = mPasswordEditText.getText() != null ? mPasswordEditText.getText().toString() : "";
        // An error stops the check there, so at most one field shows an error at a time.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            mEmailEditText.setError(getString(R.string.error_email_invalid));
            return;
        }
        // Any non-empty password passes; only an empty one shows the "too short" error.
        if (TextUtils.isEmpty(password)) {
            mPasswordEditText.setError(getString(R.string.error_password_too_short));
            return;
        }
        // Field errors show even without a connection; only valid input reaches the click filter
        // and the connectivity check.
        if (mMultiClicksFilter.isClickEnable() && isConnected()) {
            showWaitingPopup();
            MyApplication.getInstance().getJobManager().addJobInBackground(signup ?
                    BookingJob.signup(mUniqueId, mClub, email, password) :
                    BookingJob.login(mUniqueId, mClub, email, password));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BookingJob.LoginBookingEventJob event) {
        // Login and signup results take the same path.
        onCredentialsResult(event.mIsSuccessful, event.mErrorMessage);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BookingJob.SignupBookingEventJob event) {
        onCredentialsResult(event.mIsSuccessful, event.mErrorMessage);
    }

    /**
     * Once the booking system knows the user, the bookings are loaded again and the screen closes.
     */
    private void onCredentialsResult(boolean isSuccessful, String errorMessage) {
        destroyCurrentDialog();
        if (isSuccessful) {
            LogUtils.LOGD(TAG, "Booking account of club #" + mClub.id + " validated");
            EventBus.getDefault().post(new RefreshBookingsEvent());
            exit();
        } else {
            // A non-empty server message is shown first; otherwise erp_validation_failed is shown.
            showErrorMessage(!TextUtils.isEmpty(errorMessage) ? errorMessage : getString(R.string.erp_validation_failed));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BookingJob.ForgotBookingPasswordEventJob event) {
        destroyCurrentDialog();
        // A non-empty server message wins even on success; otherwise the text tells whether the
        // new password was sent.
        showTipMessage(!TextUtils.isEmpty(event.mErrorMessage) ? event.mErrorMessage :
                getString(event.mIsSuccessful ? R.string.erp_validation_password_sent : R.string.erp_validation_failed));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registered only while attached, so job events that arrive after detach are not delivered
        // here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }
}
