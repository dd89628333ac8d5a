/*
 * Contract for setting the diary title in two ways and choosing its default view;
 * DiaryDefaultServices supplies the defaults.
 */
package com.nornetia.whitelabel;

import com.nornetia.ui.base.BaseFragment;

public interface WhiteLabelDiaryServices {

    void setTitle(boolean isOnNoNutritionMode, boolean showAllTemporaryGoals, BaseFragment baseFragment);

    void setTitle(boolean isOnNoNutritionMode, boolean isExpandTraining, String eventTitle, BaseFragment baseFragment);

    int getDefaultView();
}
