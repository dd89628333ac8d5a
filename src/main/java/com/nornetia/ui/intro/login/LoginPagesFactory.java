/*
 * Supplies the login pager's pages, choosing one of three page sets from the build type and the
 * remote setup. White-label builds get the Appart form and lost password. Otherwise, when SSO or
 * Facebook login is on, the set is a provider-choice page, email login and lost password; if
 * neither is on, it is email login and lost password. mSize is fixed in the constructor, while
 * instantiatePage re-checks the same conditions on each call, so the two must agree for every
 * position below size().
 */
package com.nornetia.ui.intro.login;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nornetia.R;
import com.nornetia.model.setup.RemoteSetup;
import com.nornetia.ui.intro.BaseGlobalFormView;
import com.nornetia.ui.presentation.HPresentationPagerAdapter;
import com.nornetia.ui.presentation.HPresentationPagesFactory;
import com.nornetia.util.AnalyticsManager;
import com.nornetia.util.HelpUtils;

public class LoginPagesFactory extends HPresentationPagesFactory {
    private String mEmail;
    private int mSize;

    public LoginPagesFactory(String email) {
        mEmail = email;
        // Mirrors the branches of instantiatePage: 2 pages for white-label, 3 when SSO or Facebook
        // is enabled, otherwise 2.
        mSize = HelpUtils.isAppartFitnessWhiteLabel() ? 2 : (HelpUtils.isLoginBySSOConnectionEnabled() || RemoteSetup.getSetup().getBooleanParam("SSO_FACEBOOK_ENABLED")) ? 3 : 2;
    }

    @Override
    public View instantiatePage(final LayoutInflater inflater, final ViewGroup container, final int position, final HPresentationPagerAdapter.HPresentationPagerListener pagerListener, final Context context) {
        // Any position outside the chosen set leaves view null, so callers must pass a position
        // below size().
        BaseGlobalFormView view = null;
        if (HelpUtils.isAppartFitnessWhiteLabel()) {
            switch (position) {
                case 0:
                    LoginConnectViewAppart loginConnectViewAppart = new LoginConnectViewAppart(context);
                    // Only the white-label form receives the email given to the factory.
                    loginConnectViewAppart.setEmail(mEmail);
                    view = loginConnectViewAppart;
                    view.setViewId(R.id.login_connect_view);
                    break;
                case 1:
                    view = new LostPasswordView(context);
                    view.setViewId(R.id.login_lost_password_view);
                    break;
            }
        } else if (HelpUtils.isLoginBySSOConnectionEnabled() || RemoteSetup.getSetup().getBooleanParam("SSO_FACEBOOK_ENABLED")) {
            switch (position) {
                case 0:
                    view = new LoginConnectView(context);
                    view.setViewId(R.id.login_connect_view);
                    break;
                case 1:
                    view = new LoginConnectByEmailView(context);
                    view.setViewId(R.id.login_connect_by_email_view);
                    break;
                case 2:
                    view = new LostPasswordView(context);
                    view.setViewId(R.id.login_lost_password_view);
                    break;
            }
        } else {
            switch (position) {
                case 0:
                    view = new LoginConnectByEmailView(context);
                    view.setViewId(R.id.login_connect_by_email_view);
                    break;
                case 1:
                    view = new LostPasswordView(context);
                    view.setViewId(R.id.login_lost_password_view);
                    break;
            }
        }

        view.setTag(getPageTagName(position));
        return view;
    }

    @Override
    public int size() {
        return mSize;
    }

    @Override
    public void sendAnalyticsEvent(final int position) {
        String path;
        // Positions 0 and 1 map to fixed screen names; any other position sends a null path.
        switch (position) {
            case 0:
                path = "screen_connect";
                break;
            case 1:
                path = "screen_lost_password";
                break;
            default:
                path = null;
                break;
        }

        AnalyticsManager.sendEvent("tour", "login", path);
    }
}
