/*
 * Decides how many pages the sign-up pager has and builds the view for each position. The
 * white-label variant gets one page with the combined connect form. When SSO or Facebook sign-up
 * is enabled, the pager has two pages, the connect view at position 0 and the email form at
 * position 1; otherwise it has one email form.
 */
package com.nornetia.ui.intro.signup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nornetia.R;
import com.nornetia.model.setup.RemoteSetup;
import com.nornetia.ui.intro.BaseGlobalFormView;
import com.nornetia.ui.presentation.HPresentationPagerAdapter;
import com.nornetia.ui.presentation.HPresentationPagesFactory;
import com.nornetia.util.HelpUtils;

public class SignupPagesFactory extends HPresentationPagesFactory {

    private int mSize;

    public SignupPagesFactory() {
        // Computed once here. For example, the white-label variant gives 1 even when SSO is
        // enabled, matching its single combined page.
        this.mSize = (!HelpUtils.isAppartFitnessWhiteLabel() && (HelpUtils.isSignupBySSOConnectionEnabled() || RemoteSetup.getSetup().getBooleanParam("SSO_FACEBOOK_ENABLED"))) ? 2 : 1;
    }

    @Override
    public View instantiatePage(LayoutInflater inflater, ViewGroup container, int position, HPresentationPagerAdapter.HPresentationPagerListener listener, Context context) {
        BaseGlobalFormView page = null;

        // Flags are read again on each call, and the white-label check comes first so it overrides
        // the SSO and Facebook settings.
        if (HelpUtils.isAppartFitnessWhiteLabel()) {
            page = new SignupConnectViewAppart(context);
            page.setViewId(R.id.signup_connect_view);
        } else if (HelpUtils.isSignupBySSOConnectionEnabled() || RemoteSetup.getSetup().getBooleanParam("SSO_FACEBOOK_ENABLED")) {
            switch (position) {
                case 0: {
                    page = new SignupConnectView(context);
                    page.setViewId(R.id.signup_connect_view);
                    break;
                }

                case 1: {
                    page = new SignupConnectByEmailView(context);
                    page.setViewId(R.id.signup_connect_by_email_view);
                    break;
                }
            }
        } else {
            page = new SignupConnectByEmailView(context);
            page.setViewId(R.id.signup_connect_by_email_view);
        }

        // Each page is tagged by its position through getPageTagName.
        page.setTag(getPageTagName(position));

        return page;
    }

    @Override
    public int size() {
        return this.mSize;
    }

    @Override
    public void sendAnalyticsEvent(int position) {
        // No analytics event.
    }
}
