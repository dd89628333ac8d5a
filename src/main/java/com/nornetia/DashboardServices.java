/*
 * Overrides three dashboard hooks of DashboardDefaultServices, each given the calling fragment;
 * the two menu hooks ignore the notification and premium values they receive.
 */
package com.nornetia;

import android.view.View;

import com.nornetia.ui.base.BaseFragment;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.more.MoreFragment;
import com.nornetia.util.UIUtils;
import com.nornetia.whitelabel.DashboardDefaultServices;

/**
 * Dashboard customization: the avatar opens the "more" screen and the
 * notification and premium menus are hidden.
 */

public class DashboardServices extends DashboardDefaultServices {

  @Override
  public void onAvatarClick(BaseFragment fragment) {
    // Opens GenericActivity in its MORE mode with MoreFragment's bundle, started from the
    // fragment's activity.
    UIUtils.startActivityFade(fragment.getActivity(), GenericActivity.newInstance(GenericActivity.GenericType.MORE, MoreFragment.createBundle()));
  }

  @Override
  public void setNotificationMenuVisibility(View navMenu, String notificationValue, BaseFragment fragment) {
    // GONE rather than INVISIBLE, so the hidden menu takes no layout space.
    navMenu.setVisibility(View.GONE);
  }

  @Override
  public void setPremiumMenuVisibility(View navMenu, String premiumValue, BaseFragment fragment) {
    navMenu.setVisibility(View.GONE);
  }
}
