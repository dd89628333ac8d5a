/*
 * Contract for brand-specific dashboard behaviour: title, avatar click, and whether the search,
 * notification, premium and avatar toolbar items show, each given the dashboard fragment;
 * DashboardDefaultServices is the default implementation.
 */
package com.nornetia.whitelabel;

import android.view.MenuItem;
import android.view.View;

import com.nornetia.ui.base.BaseFragment;

public interface WhiteLabelDashboardServices {

    void setSearchMenuVisibility(MenuItem searchMenuItem, String title, BaseFragment baseFragment);

    void setTitle(String title, BaseFragment baseFragment);

    void onAvatarClick(BaseFragment baseFragment);

    void setNotificationMenuVisibility(View notificationMenuIcon, String title, BaseFragment baseFragment);

    void setPremiumMenuVisibility(View premiumMenuIcon, String title, BaseFragment baseFragment);

    void setAvatarMenuVisibility(View avatarMenuIcon, String title, BaseFragment baseFragment);

    boolean withOptionsMenu(BaseFragment baseFragment);
}
