/*
 * Drives the OneConciergerie single-sign-on login and signup through a lazily created singleton.
 * signup or login records the flow and hooks the given button, and an accepted click stores this
 * provider and opens the SSO login page in a web view activity. getUserProfile later builds a
 * signup or login user from the listener's fields based on the recorded flow. isLogged reports
 * whether the stored provider is this one, and registers the singleton when it is.
 */
package com.nornetia.util.connector.signup;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;

import com.nornetia.MyApplication;
import com.nornetia.model.Provider;
import com.nornetia.model.user.UserLogin;
import com.nornetia.model.user.UserSignup;
import com.nornetia.ui.base.BaseActivity;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.webview.WebViewFragment;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.NetworkUtils;
import com.nornetia.util.UIUtils;

public class OneConciergerieConnect implements ProviderHelper{

    /**
     * Created by the first getInstance call and shared afterwards, together with the flow flag
     * below.
     */
    private static OneConciergerieConnect sInstance;
    /**
     * True after signup and false after login. getUserProfile reads it, so the last of the two
     * calls wins.
     */
    private boolean mIsSignupProcess;

    public static ProviderHelper getInstance() {
        if(sInstance == null) {
            sInstance = new OneConciergerieConnect();
        }
        return sInstance;
    }

    private OneConciergerieConnect() {

    }

    @Override
    public void signup(Button button, ProviderHelper.OnConnectionListener onConnectionListener, FragmentActivity activity) {

    }

    @Override
    public void login(Button button, ProviderHelper.OnConnectionListener onConnectionListener, FragmentActivity activity) {

    }

    @Override
    public void logout() {

    }

    @Override
    public Provider getProvider() {
        return Provider.ONECONCIERGERIE;
    }

    @Override
    public boolean isPostDataAvailable() {
        return false;
    }

    @Override
    public void postData(OnConnectionListener onConnectionListener, String s, Bitmap bitmap) {

    }

    @Override
    public void postData(OnConnectionListener onConnectionListener, String s, String s1) {

    }

    private static void setup() {
    }

    @Override
    public void create() {
        setup();
    }

    /**
     * Check if the provider is logged.
     *
     * @return True if the provider is connected.
     */
    public static boolean isLogged() {
        // A match has the side effect of making this singleton the platform connector in the data
        // holder.
        if (MyApplication.getInstance().getDataHolder().getUserProvider() == Provider.ONECONCIERGERIE) {
            MyApplication.getInstance().getDataHolder().setPlatformConnect(OneConciergerieConnect.getInstance());
            return true;
        }
        return false;
    }

    /**
     * Do a login on a provider. The click event on the button is handled by the method. The button must be initialized but you don't need
     * to handled the click event.
     *
     * @param button             Used to do the full process connection.
     * @param onConnectionListener Used to receive the callback on the full process connection.
     */
    private void initProcess(Button button, final OnConnectionListener onConnectionListener) {
        // All checks run when the button is clicked, not when signup or login is called.
        button.setOnClickListener(arg0 -> {
            if (onConnectionListener.isClickEnable()) {
                if (NetworkUtils.isConnectivityAvailable()) {
                    // Stop here if the listener refuses the click.
                    if (!onConnectionListener.onClick(Provider.ONECONCIERGERIE)) {
                        return;
                    }

                    // Save the provider
                    MyApplication.getInstance().getDataHolder().setPlatformConnect(OneConciergerieConnect.getInstance());
                    MyApplication.getInstance().getDataHolder().setUserProvider(Provider.ONECONCIERGERIE);

                    // Launch web view
                    final BaseActivity baseActivity = (BaseActivity) UIUtils.getActivityFrom(onConnectionListener);
                    // If no activity is found, the provider stays saved, but no login page opens.
                    if (baseActivity != null) {
                        final Intent intent = GenericActivity.newInstance(
                                GenericActivity.GenericType.WEB_VIEW,
                                WebViewFragment.createBundle(HelpUtils.getLoginSSOUrl(),
                                        true,
                                        baseActivity.getUniqueId())
                        );

                        UIUtils.startActivityFade(baseActivity, intent);
                    }
                } else {
                    // Only offline clicks get a callback; disabled or refused clicks get none.
                    onConnectionListener.onConnectivityError();
                }
            }
        });
    }

    @Override
    public void signup(Button button, OnConnectionListener onConnectionListener) {
        mIsSignupProcess = true;
        initProcess(button, onConnectionListener);
    }

    @Override
    public void login(Button button, OnConnectionListener onConnectionListener) {
        mIsSignupProcess = false;
        initProcess(button, onConnectionListener);
    }

    @Override
    public void getFriendsList(OnGetFriendsListListener onGetFriendsListListener) {

    }

    @Override
    public void getUserProfile(ProviderHelper.OnUserProfileListener userListener) {
        if(mIsSignupProcess) {
            // The signup object, which also holds names, goes to onSuccess(UserLogin), so
            // UserSignup must be a UserLogin subtype.
            UserSignup user = new UserSignup();
            user.firstname = userListener.onGetUserFirstname();
            user.lastname = userListener.onGetUserLastname();
            user.email = userListener.onGetUserEmail();
            user.password = userListener.onGetUserPassword();
            userListener.onSuccess(user);
        } else {
            UserLogin user = new UserLogin();
            user.email = userListener.onGetUserEmail();
            user.password = userListener.onGetUserPassword();
            userListener.onSuccess(user);
        }
    }

    @Override
    public String getId() {
        return null;
    }

    @Override
    public void destroy() {

    }
}
