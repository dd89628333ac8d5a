/*
 * Shows a one-page validation screen whose text includes the logged user's email, with a bottom
 * button to resend the confirmation. The resend queues a UserJob that sets the same address again,
 * and the job's result comes back on the event bus and is shown as a tip. An EmailActivatedEvent
 * closes the screen through exit(). The fragment is on the bus only between onAttach and onDetach,
 * so both handlers run only while it is attached.
 */
package com.nornetia.ui.author.user.validation;

import android.content.Context;
import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.jobs.user.UserJob;
import com.nornetia.model.user.User;
import com.nornetia.ui.event.EmailActivatedEvent;
import com.nornetia.util.LogUtils;
import com.nornetia.util.NetworkUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Asks the user to confirm his email address with the link sent to it; the email can be sent
 * again. The screen closes once the address is confirmed. A mandatory validation cannot be left.
 */
public class EmailValidationFragment extends BaseValidationFragment {

    private static final String TAG = LogUtils.makeLogTag(EmailValidationFragment.class);

    public static final String NAME = "EmailValidationFragment";

    /**
     * The bundle becomes the fragment arguments, so the Android framework restores it when it
     * recreates the fragment.
     */
    public static EmailValidationFragment newInstance(Bundle bundle) {
        EmailValidationFragment fragment = new EmailValidationFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void setupBottomBar() {
        // Clicks that the shared multi-click filter rejects are ignored, so no job is queued for
        // them.
        mBottomBarButtonsView.setButton(R.id.bottom_bar_generic_button, getString(R.string.email_validation_send_again), v -> {
            if (mMultiClicksFilter.isClickEnable()) {
                // Without connectivity nothing is queued and an error message is shown instead.
                if (NetworkUtils.isConnectivityAvailable()) {
                    // Setting the address again sends a new confirmation link to it.
                    MyApplication.getInstance().getJobManager().addJobInBackground(UserJob.setEmail(User.getLoggedUser().email));
                } else {
                    showErrorMessage(getString(R.string.no_internet_connection_subtitle));
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UserJob.SetEmailEventJob event) {
        // On success the tip shows the address read from the logged user when the event arrives,
        // otherwise the generic error.
        if (isAdded()) {
            showTipMessage(event.mIsSuccessful ?
                    getString(R.string.email_validation_sent, User.getLoggedUser().email) :
                    getString(R.string.generic_error));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EmailActivatedEvent event) {
        LogUtils.LOGD(TAG, "EmailActivatedEvent received");
        exit();
    }

    @Override
    protected RecyclerView.Adapter createPagerAdapter() {
        // The description reads the logged user's email when the adapter is built, so a later
        // change of address is not shown on the page.
        return createPageAdapter(R.string.email_validation_indication, R.string.email_validation_title,
                getString(R.string.email_validation_description, User.getLoggedUser().email));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registers after super.onAttach, and onDetach unregisters before super.onDetach, so the
        // subscribers above never run while the fragment is detached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }
}
