package com.nornetia.ui.author.user.validation;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.jobs.user.UserJob;
import com.nornetia.model.PresentationPage;
import com.nornetia.model.PresentationPageImages;
import com.nornetia.model.user.User;
import com.nornetia.ui.event.EmailActivatedEvent;
import com.nornetia.ui.presentation.PresentationPagerAdapter;
import com.nornetia.ui.presentation.VerticalPagerFragment;
import com.nornetia.util.LogUtils;
import com.nornetia.util.NetworkUtils;
import com.nornetia.util.UIUtils;

import java.util.Collections;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Asks the user to confirm his email address with the link sent to it; the email can be sent
 * again. The screen closes once the address is confirmed. A mandatory validation cannot be left.
 */
public class EmailValidationFragment extends VerticalPagerFragment {

    private static final String TAG = LogUtils.makeLogTag(EmailValidationFragment.class);

    public static final String NAME = "EmailValidationFragment";

    private static final String BUNDLE_KEY_IS_MANDATORY = "is_mandatory";

    public static Bundle createBundle(boolean isMandatory) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(BUNDLE_KEY_IS_MANDATORY, isMandatory);
        return bundle;
    }

    public static EmailValidationFragment newInstance(Bundle bundle) {
        EmailValidationFragment fragment = new EmailValidationFragment();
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
        mBottomBarButtonsView.setButton(R.id.bottom_bar_generic_button, getString(R.string.email_validation_send_again), v -> {
            if (mMultiClicksFilter.isClickEnable()) {
                if (NetworkUtils.isConnectivityAvailable()) {
                    // Setting the address again sends a new confirmation link to it.
                    MyApplication.getInstance().getJobManager().addJobInBackground(UserJob.setEmail(User.getLoggedUser().email));
                } else {
                    showErrorMessage(getString(R.string.no_internet_connection_subtitle));
                }
            }
        });
        UIUtils.animatePersistentFooter(getActivity(), mBottomBarButtonsView, true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UserJob.SetEmailEventJob event) {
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
        PresentationPagerAdapter adapter = new PresentationPagerAdapter(getContext());
        adapter.setData(Collections.singletonList(new PresentationPage(
                getString(R.string.email_validation_indication),
                getString(R.string.email_validation_title),
                getString(R.string.email_validation_description, User.getLoggedUser().email),
                null, false, new PresentationPageImages(R.drawable.default_background_large))));
        return adapter;
    }

    @Override
    protected int getBackActionResId() {
        return isMandatory() ? -1 : R.drawable.ic_close_white_tb;
    }

    @Override
    public boolean onBackPressed(boolean isHardBackButton) {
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

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }
}
