/*
 * Handles the app's own account login and signup through a lazily created singleton. signup or
 * login records which flow is running and hooks the given button. A click that passes the
 * listener's checks, including field validation, stores this provider and reports success at once;
 * no web page or network call is made here. getUserProfile then builds a signup or login user from
 * the listener's field values according to the recorded flow.
 */
package com.nornetia.util.connector.signup;

import android.graphics.Bitmap;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;

import com.nornetia.MyApplication;
import com.nornetia.model.Provider;
import com.nornetia.model.user.UserLogin;
import com.nornetia.model.user.UserSignup;
import com.nornetia.util.NetworkUtils;

public class NornetiaConnect implements ProviderHelper{

    /**
     * Single shared instance made by getInstance. The flow flag lives on it, so signup and login
     * calls from any screen overwrite each other.
     */
    private static NornetiaConnect sInstance;
    /**
     * True after signup and false after login; it is read only by getUserProfile.
     */
    private boolean mIsSignupProcess;

    public static ProviderHelper getInstance() {
        if(sInstance == null) {
            sInstance = new NornetiaConnect();
        }
        return sInstance;
    }

    private NornetiaConnect() {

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
        return Provider.NORNETIA;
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
        // A match also registers this singleton as the platform connector, so
        // ConnectUtils.isProviderConnected updates the data holder when it calls this.
        if (MyApplication.getInstance().getDataHolder().getUserProvider() == Provider.NORNETIA) {
            MyApplication.getInstance().getDataHolder().setPlatformConnect(NornetiaConnect.getInstance());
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
        button.setOnClickListener(arg0 -> {
            // Field validation runs only when clicks are enabled. If validation fails, the click
            // is dropped without any callback, and connectivity is never checked.
            if (onConnectionListener.isClickEnable() && onConnectionListener.onValidateUserFields()) {
                if (NetworkUtils.isConnectivityAvailable()) {
                    // The provider is stored only when onClick accepts; a refusal ends the click
                    // silently.
                    if (onConnectionListener.onClick(Provider.NORNETIA)) {
                        // Save the provider
                        MyApplication.getInstance().getDataHolder().setPlatformConnect(NornetiaConnect.getInstance());
                        MyApplication.getInstance().getDataHolder().setUserProvider(Provider.NORNETIA);

                        // Success is reported straight after saving the provider, on the click's
                        // thread, with nothing awaited.
                        onConnectionListener.onSuccess();
                    }
                } else {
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
            // The signup object also carries first and last names. It is passed where a UserLogin
            // is expected, so UserSignup must extend UserLogin.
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
