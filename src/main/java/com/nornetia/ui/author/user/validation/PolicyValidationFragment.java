package com.nornetia.ui.author.user.validation;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.jobs.user.UserJob;
import com.nornetia.model.PresentationPage;
import com.nornetia.model.PresentationPageImages;
import com.nornetia.ui.presentation.PresentationPagerAdapter;
import com.nornetia.ui.presentation.VerticalPagerFragment;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.LogUtils;
import com.nornetia.util.UIUtils;

import java.util.Collections;

/**
 * Asks the user to accept the updated terms of use and privacy policy. A mandatory acceptance
 * cannot be left without accepting.
 */
public class PolicyValidationFragment extends VerticalPagerFragment {

    private static final String TAG = LogUtils.makeLogTag(PolicyValidationFragment.class);

    public static final String NAME = "PolicyValidationFragment";

    private static final String BUNDLE_KEY_IS_MANDATORY = "is_mandatory";

    public static Bundle createBundle(boolean isMandatory) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(BUNDLE_KEY_IS_MANDATORY, isMandatory);
        return bundle;
    }

    public static PolicyValidationFragment newInstance(Bundle bundle) {
        PolicyValidationFragment fragment = new PolicyValidationFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private boolean isMandatory() {
        return getArguments() != null && getArguments().getBoolean(BUNDLE_KEY_IS_MANDATORY, false);
    }

    @Override
    protected boolean withPersistentBar() {
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSwipeLayout.setVisibility(View.GONE);
        mBottomBarButtonsView.setButton(R.id.bottom_bar_generic2_button, getString(R.string.policy_validation_read),
                v -> HelpUtils.openPrivacyPolicy(getActivity()));
        mBottomBarButtonsView.setButton(R.id.bottom_bar_generic_button, getString(R.string.policy_validation_accept), v -> {
            if (mMultiClicksFilter.isClickEnable()) {
                LogUtils.LOGD(TAG, "Policy accepted");
                MyApplication.getInstance().getJobManager().addJobInBackground(UserJob.acceptPolicy());
                exit();
            }
        });
        UIUtils.animatePersistentFooter(getActivity(), mBottomBarButtonsView, true);
    }

    @Override
    protected RecyclerView.Adapter createPagerAdapter() {
        PresentationPagerAdapter adapter = new PresentationPagerAdapter(getContext());
        adapter.setData(Collections.singletonList(new PresentationPage(
                getString(R.string.policy_validation_indication),
                getString(R.string.policy_validation_title),
                getString(R.string.policy_validation_description),
                null, false, new PresentationPageImages(R.drawable.default_background_large))));
        return adapter;
    }

    @Override
    protected int getBackActionResId() {
        return isMandatory() ? -1 : R.drawable.ic_close_white_tb;
    }

    @Override
    public boolean onBackPressed(boolean isHardBackButton) {
        // A mandatory acceptance keeps the screen until the user accepts.
        return isMandatory();
    }

    @Override
    protected boolean showIndicatorSwipingText(int lastPagePosition) {
        return false;
    }

    @Override
    protected void sendAnalyticsEvent(int position) {
        // No analytics event.
    }
}
