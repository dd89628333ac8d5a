/*
 * Shows the upgrade screen as a vertical pager holding the UpgradeAdapter page, with a bottom
 * button that opens the app on Google Play. While attached, it raises a static flag read through
 * isActive and listens on the event bus for UpgradeAppEvent, which removes the toolbar back action
 * or adds it. Whether back is allowed is read from the data holder's mandatory-upgrade flag each
 * time it is asked.
 */
package com.nornetia.ui.upgrade;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.ui.event.UpgradeAppEvent;
import com.nornetia.ui.presentation.VerticalPagerFragment;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.LogUtils;
import com.nornetia.util.UIUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UpgradePresentationFragment extends VerticalPagerFragment {

    private static final String TAG = LogUtils.makeLogTag(UpgradePresentationFragment.class);

    public static final String NAME = UpgradePresentationFragment.class.getSimpleName();

    /**
     * This flag is static, so all instances share it. It is set in onAttach and cleared in
     * onDetach, which means that with two instances attached, the first one to detach clears it
     * for both.
     */
    private static boolean sIsActive = false;

    public UpgradePresentationFragment() {
    }

    public static boolean isActive() {
        return sIsActive;
    }

    public static UpgradePresentationFragment newInstance() {
        return new UpgradePresentationFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mBottomBarButtonsView.setButton(R.id.bottom_bar_generic_button, getString(R.string.presentation_upgrade_app_action), v -> HelpUtils.openAppOnGooglePlay(false));
        UIUtils.animatePersistentFooter(getActivity(), mBottomBarButtonsView, true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        sIsActive = true;
        // This registration is undone by the unregister call in onDetach, so events only arrive
        // while the fragment is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
        sIsActive = false;
        super.onDetach();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpgradeAppEvent event) {
        // A mandatory upgrade removes the back action. An optional one adds the close action only
        // when getBackActionResId is not -1. That value is decided by the data holder's flag, not
        // by the event, so no action is added if the holder still reports the upgrade as
        // mandatory.
        if (event.mIsMandatory) {
            getBaseActivity().removeBackActionToolbar(getActionBarToolbar());
        } else {
            if (getBackActionResId() != -1) {
                getBaseActivity().addBackActionToolbar(getActionBarToolbar(), getBackActionResId(), view -> exit());
            }
        }
    }

    @Override
    protected RecyclerView.Adapter createPagerAdapter() {
        return new UpgradeAdapter(getContext());
    }

    @Override
    protected int getBackActionResId() {
        // -1 means there is no back action. An optional upgrade gets the close icon, and tapping
        // it leaves the screen through the listener added in onEvent.
        return MyApplication.getInstance().getDataHolder().getMandatoryUpgradeApp() ? -1 : R.drawable.ic_close_white_tb;
    }

    @Override
    public boolean onBackPressed(boolean isHardBackButton) {
        // The result is the mandatory flag alone, true for a mandatory upgrade and false
        // otherwise. The base class handling is not called.
        return MyApplication.getInstance().getDataHolder().getMandatoryUpgradeApp();
    }

    @Override
    protected void sendAnalyticsEvent(int screenId) {
        // Nothing to do here.
    }
}
