/*
 * Supplies the Google entry of the provider family as a lazily created singleton that reports
 * Provider.GOOGLE and claims posting support. Its connection, profile and posting methods have
 * empty bodies, and isLogged is fixed at false.
 */
package com.nornetia.util.connector.signup;

import android.graphics.Bitmap;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;

import com.nornetia.model.Provider;

public class GoogleConnect implements ProviderHelper{

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static GoogleConnect sIntance;

    public static ProviderHelper getInstance() {
        if(sIntance == null) {
            sIntance = new GoogleConnect();
        }
        return sIntance;
    }

    private GoogleConnect() {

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
        return Provider.GOOGLE;
    }

    @Override
    public boolean isPostDataAvailable() {
        // Unlike the generic SSO and Nornetia helpers, this one reports that posting is available.
        return true;
    }

    @Override
    public void postData(OnConnectionListener onConnectionListener, String s, Bitmap bitmap) {

    }

    @Override
    public void postData(OnConnectionListener onConnectionListener, String s, String s1) {

    }

    public static void setup() {}

    @Override
    public void create() {

    }

    /**
     * Check if the provider is logged.
     *
     * @return True if the provider is connected.
     */
    public static boolean isLogged() {
        // Fixed at false, so ConnectUtils.isProviderConnected never succeeds through Google, and
        // this class never registers itself as the platform connector from here.
        return false;
    }

    @Override
    public void signup(Button button, OnConnectionListener onConnectionListener) {

    }

    @Override
    public void login(Button button, OnConnectionListener onConnectionListener) {

    }

    @Override
    public void getUserProfile(ProviderHelper.OnUserProfileListener userPrivacyEntity) {

    }

    @Override
    public void getFriendsList(OnGetFriendsListListener onGetFriendsListListener) {

    }

    @Override
    public String getId() {
        return null;
    }

    @Override
    public void destroy() {

    }
}
