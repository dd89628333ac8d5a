/*
 * Shows a one-page screen asking the user to accept the terms. It has two bottom buttons: one
 * opens the privacy policy, and the other queues the acceptance job and leaves. Nothing here
 * listens for the job's result. The screen exits as soon as the job is queued, whatever the job's
 * outcome.
 */
package com.nornetia.ui.author.user.validation;

import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.jobs.user.UserJob;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.LogUtils;

/**
 * Asks the user to accept the updated terms of use and privacy policy. A mandatory acceptance
 * cannot be left without accepting.
 */
public class PolicyValidationFragment extends BaseValidationFragment {

    private static final String TAG = LogUtils.makeLogTag(PolicyValidationFragment.class);

    public static final String NAME = "PolicyValidationFragment";

    public static PolicyValidationFragment newInstance(Bundle bundle) {
        PolicyValidationFragment fragment = new PolicyValidationFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void setupBottomBar() {
        // The read button has no multi-click filter and does not close this screen.
        mBottomBarButtonsView.setButton(R.id.bottom_bar_generic2_button, getString(R.string.policy_validation_read),
                v -> HelpUtils.openPrivacyPolicy(getActivity()));
        mBottomBarButtonsView.setButton(R.id.bottom_bar_generic_button, getString(R.string.policy_validation_accept), v -> {
            if (mMultiClicksFilter.isClickEnable()) {
                LogUtils.LOGD(TAG, "Policy accepted");
                // The job is queued before exit(), and only when the shared filter lets the click
                // through.
                MyApplication.getInstance().getJobManager().addJobInBackground(UserJob.acceptPolicy());
                exit();
            }
        });
    }

    @Override
    protected RecyclerView.Adapter createPagerAdapter() {
        return createPageAdapter(R.string.policy_validation_indication, R.string.policy_validation_title,
                getString(R.string.policy_validation_description));
    }
}
