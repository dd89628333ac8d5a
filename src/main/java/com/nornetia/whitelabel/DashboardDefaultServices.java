/*
 * Default dashboard behaviour: the title and the notification, premium and avatar icons are only
 * shown when the fragment is hosted by the main activity, with further checks on the logged user
 * and remote setup flags.
 */
package com.nornetia.whitelabel;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.nornetia.R;
import com.nornetia.model.setup.RemoteSetup;
import com.nornetia.model.user.User;
import com.nornetia.ui.base.BaseFragment;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.more.MoreFragment;
import com.nornetia.util.UIUtils;

public class DashboardDefaultServices implements WhiteLabelDashboardServices {

    @Override
    public void setSearchMenuVisibility(MenuItem searchMenuItem, String title, BaseFragment fragment) {
        // The search item is hidden whatever the arguments.
        searchMenuItem.setVisible(false);
    }

    @Override
    public void onAvatarClick(BaseFragment fragment) {
        // When the setup reports the More nav item available, the avatar opens the user screen;
        // otherwise it opens the More screen with its default bundle.
        UIUtils.startActivityFade(fragment.getActivity(), RemoteSetup.getSetup().isNavBarMoreAvailable() ? GenericActivity.newInstance(GenericActivity.GenericType.USER, (Bundle) null) : GenericActivity.newInstance(GenericActivity.GenericType.MORE, MoreFragment.createBundle()));
    }

    @Override
    public void setTitle(String title, BaseFragment fragment) {
        if (fragment.isFromMainActivity()) {
            // The passed title is not used; the welcome text is built from the logged user's first
            // name.
            fragment.setTitle(fragment.getString(R.string.welcome_dashboard, User.getLoggedUser().firstname));
        }
    }

    @Override
    public void setNotificationMenuVisibility(View notificationMenuIcon, String title, BaseFragment fragment) {
        notificationMenuIcon.setVisibility(!fragment.isFromMainActivity() || !RemoteSetup.getSetup().isNavBarDashboardUsedForBadge() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setPremiumMenuVisibility(View premiumMenuIcon, String title, BaseFragment fragment) {
        // Visible only when all four hold: main activity host, freemium user, premium not disabled
        // for that user, and the FEATURE_PREMIUM_DASHBOARD_ENABLED setup flag set.
        premiumMenuIcon.setVisibility(!fragment.isFromMainActivity() || !User.getLoggedUser().isFreemium() || User.getLoggedUser().disabledPremium || !RemoteSetup.getSetup().getBooleanParam("FEATURE_PREMIUM_DASHBOARD_ENABLED") ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setAvatarMenuVisibility(View avatarMenuIcon, String title, BaseFragment fragment) {
        avatarMenuIcon.setVisibility(!fragment.isFromMainActivity() ? View.GONE : View.VISIBLE);
    }

    @Override
    public boolean withOptionsMenu(BaseFragment fragment) {
        return false;
    }
}
