/*
 * Fixes the list and order of onboarding steps once, when the factory is built, and turns a pager
 * position into the matching page view. The five profile steps always come first; a password step
 * is appended only when a platform connection exists and its provider is not NORNETIA. Each page
 * gets its position and the total from size(), which BaseFormView uses to draw the step count and
 * to make the last page save instead of moving on.
 */
package com.nornetia.ui.intro.onboarding;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nornetia.MyApplication;
import com.nornetia.model.Provider;
import com.nornetia.ui.intro.BaseGlobalFormView;
import com.nornetia.ui.presentation.HPresentationPagerAdapter;
import com.nornetia.ui.presentation.HPresentationPagesFactory;
import com.nornetia.util.connector.signup.ProviderHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Builds the onboarding pager: the steps whose answers the user's setup needs (gender, measurements,
 * birth date, level, goal), and a password for a user who signed up through another platform.
 */
public class OnBoardingPagesFactory extends HPresentationPagesFactory {

    private enum Step {
        GENDER, BODY, BIRTHDAY, LEVEL, GOAL, PASSWORD
    }

    /**
     * Pager positions index this list, so its order is the order the user sees.
     */
    private final List<Step> mSteps = new ArrayList<>(Arrays.asList(Step.GENDER, Step.BODY, Step.BIRTHDAY, Step.LEVEL, Step.GOAL));

    public OnBoardingPagesFactory() {
        // An email sign-up already gave a password; Facebook or an SSO did not.
        ProviderHelper connect = MyApplication.getInstance().getDataHolder().getPlateformConnect(false);
        // With no platform connection at all, the password step is left out as well.
        if (connect != null && connect.getProvider() != Provider.NORNETIA) {
            mSteps.add(Step.PASSWORD);
        }
    }

    @Override
    public View instantiatePage(LayoutInflater inflater, ViewGroup container, int position, HPresentationPagerAdapter.HPresentationPagerListener listener, Context context) {
        BaseGlobalFormView page;
        switch (mSteps.get(position)) {
            case GENDER:
                // Passing size() gives a flow of five or six steps; in a six-step flow the
                // password page at position 5 is the last one and saves the answers.
                page = new OnBoardingGenderView(context, position, size());
                break;
            case BODY:
                page = new OnBoardingBodyView(context, position, size());
                break;
            case BIRTHDAY:
                page = new OnBoardingBirthdayView(context, position, size());
                break;
            case LEVEL:
                page = new OnBoardingLevelView(context, position, size());
                break;
            case GOAL:
                page = new OnBoardingGoalView(context, position, size());
                break;
            // Every step not matched above, which here can only be PASSWORD, falls to this branch.
            default:
                page = new OnBoardingPasswordView(context, position, size());
                break;
        }

        page.setTag(getPageTagName(position));
        return page;
    }

    @Override
    public int size() {
        return mSteps.size();
    }

    @Override
    public void sendAnalyticsEvent(int position) {
        // No analytics event.
    }
}
