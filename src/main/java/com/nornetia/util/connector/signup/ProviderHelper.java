package com.nornetia.util.connector.signup;

import android.graphics.Bitmap;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;

import com.nornetia.model.Provider;
import com.nornetia.model.user.FriendsList;
import com.nornetia.model.user.UserLogin;

/**
 * Common contract for the sign-in providers, covering button wiring, profile retrieval, friends,
 * posting and lifecycle.
 */
public interface ProviderHelper {
    /**
     * <p>Interface used to get different callback from signup/login process</p>
     */
    interface OnConnectionListener {
        /**
         * Used to verify if the click on the button linked to the provider to do a signup/login is allowed.
         *
         * @return True if the click is allowed. False otherwise.
         * @see OnConnectionListener
         */
        boolean isClickEnable();

        /**
         * Called when the user clicks the linked button to do a signup/login.
         *
         * @param provider The provider used.
         * @return True if the action requested is allowed. False otherwise.
         */
        boolean onClick(Provider provider);

        /**
         * Called before the signup/login process. all user fields must be valid.
         *
         * @return True if all required fields are valid. False otherwise.
         */
        boolean onValidateUserFields();

        /**
         * Called if a success occurred in the signup/login process.
         */
        void onSuccess();

        /**
         * Called when a cancellation occurred.
         */
        void onCancel();

        /**
         * Called when a communication error occurred.
         */
        void onConnectivityError();

        /**
         * Called when an error occurred.
         *
         * @param mException The Exception instance.
         */
        void onError(Exception mException);
    }

    /**
     * <p>Interface used to get callback from ProviderHelper when you want retrieve the friend list.
     * You can use the response of the getFriendsList to extract all friends for a provider.</p>
     */
    interface OnGetFriendsListListener {
        /**
         * Called when the list is retrieved and success.
         *
         * @param response The response contains a list of friends.
         */
        void onSuccess(final FriendsList response);

        /**
         * Called when a cancellation occurred.
         */
        void onCancel();

        /**
         * Called when a communication error occurred.
         */
        void onConnectivityError();

        /**
         * Called when an error occurred.
         *
         * @param e The Exception instance.
         */
        void onError(Exception e);
    }

    /**
     * Used to get user information from the component on the activity.
     */
    public interface OnUserProfileListener {

        /**
         * User informations retrieved successfully.
         *
         * @param entity The entity containing all information of the user.
         */
        void onSuccess(final UserLogin entity);

        /**
         * Get the user first name.
         *
         * @return The user first name.
         */
        String onGetUserFirstname();

        /**
         * Get the user last name.
         *
         * @return The user last name.
         */
        String onGetUserLastname();

        /**
         * Get the user email.
         *
         * @return The user email.
         */
        String onGetUserEmail();

        /**
         * Get the user password.
         *
         * @return The user password.
         */
        String onGetUserPassword();

        /**
         * Called if you can't get the user informations.
         *
         * @param e The Exception instance.
         */
        void onError(Exception e);
    }

    /**
     * Do a signup a provider. The click event on the button is handled by the method. The button must be initialized but you don't need
     * to handled the click event.
     *
     * @param button             Used to do the full process connection.
     * @param onConnectionListener Used to receive the callback on the full process connection.
     */
    void signup(Button button, OnConnectionListener onConnectionListener);

    /**
     * Do a signup a provider. The click event on the button is handled by the method. The button must be initialized but you don't need
     * to handled the click event.
     *
     * @param button             Used to do the full process connection.
     * @param onConnectionListener Used to receive the callback on the full process connection.
     * @param activity           Host activity.
     */
    void signup(Button button, OnConnectionListener onConnectionListener, final FragmentActivity activity);

    /**
     * Do a login on a provider. The click event on the button is handled by the method. The button must be initialized but you don't need
     * to handled the click event.
     *
     * @param button             Used to do the full process connection.
     * @param onConnectionListener Used to receive the callback on the full process connection.
     */
    void login(Button button, OnConnectionListener onConnectionListener);

    /**
     * Do a login on a provider. The click event on the button is handled by the method. The button must be initialized but you don't need
     * to handled the click event.
     *
     * @param button             Used to do the full process connection.
     * @param onConnectionListener Used to receive the callback on the full process connection.
     * @param activity           Host activity.
     */
    void login(Button button, OnConnectionListener onConnectionListener, final FragmentActivity activity);

    /**
     * Log-out from a provider.
     */
    void logout();

    /**
     * Retrieve the user informations form the provider.
     *
     * @param userListener Used to get the user informations from the widget on the
     *                      activity.
     */
    void getUserProfile(OnUserProfileListener userListener);

    /**
     * Retrieve the friend list linked this user and the provider.
     *
     * @param onGetFriendsListListener To get the callback of the request result.
     */
    void getFriendsList(OnGetFriendsListListener onGetFriendsListListener);

    /**
     * Get the provider type.
     *
     * @return The provider type.
     */
    Provider getProvider();

    /**
     * Return the id that could be use for the application.
     *
     * @return The id that could be use for the application.
     */
    String getId();

    /**
     * Check if post data a provider is enabled for the application.
     *
     * @return true if you can post data to an account otherwise false.
     */
    boolean isPostDataAvailable();

    /**
     * Post data on a provider for a user.
     *
     * @param onConnectionListener To get callback during post data process.
     * @param text               The message sent with the picture.
     * @param bitmap             The picture to post.
     */
    void postData(final OnConnectionListener onConnectionListener,
                  final String text, final Bitmap bitmap);

    /**
     * Post data on a provider for a user.
     *
     * @param onConnectionListener To get callback during post data process.
     * @param text               The message sent with the picture.
     * @param imagePath          The path of the picture to post.
     */
    void postData(final OnConnectionListener onConnectionListener,
                  final String text, final String imagePath);

    /**
     * Called to prepare the provider before use; in the providers shown here it does nothing or
     * calls an empty setup.
     */
    void create();

    /**
     * Counterpart of create for releasing provider resources; in the providers shown here it does
     * nothing.
     */
    void destroy();
}
