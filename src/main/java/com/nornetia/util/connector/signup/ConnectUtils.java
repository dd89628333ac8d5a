/*
 * Answers whether the logged-in user is bound to a known login provider, and drives the app-wide
 * logout sequence. The shorter logout overloads fill in defaults: false for the SSO-error flag and
 * true for sending an empty push token. All of them end in the four-argument version, which leaves
 * nominal mode, may show a loader and queues a background logout job.
 */
package com.nornetia.util.connector.signup;

import androidx.fragment.app.FragmentActivity;

import com.nornetia.MyApplication;
import com.nornetia.jobs.util.ConnectionJob;
import com.nornetia.ui.dialog.WaitingDialogFragment;
import com.nornetia.util.LogUtils;

public class ConnectUtils {
    private static final String TAG = LogUtils.makeLogTag(ConnectUtils.class);

    /**
     * Check if a provider is really connected.
     *
     * @return True if a provider is connected.
     */
    public static boolean isProviderConnected() {
        // The provider checks short-circuit in this order. GenericSsoConnect and NornetiaConnect
        // also register themselves as the platform connector when they match, so calling this has
        // a side effect on the data holder.
        return MyApplication.getInstance().getDataHolder().isUserLogged()
                && (FacebookConnect.isLogged()
                || GoogleConnect.isLogged()
                || GenericSsoConnect.isLogged()
                || NornetiaConnect.isLogged()
                || SamsungConnect.isLogged()
        );
    }

    /**
     * logout
     */
    public static void logout(final FragmentActivity context, final boolean fromSettings) {
        logout(context, fromSettings, false);
    }

    /**
     * logout
     */
    public static void logout(final FragmentActivity context,
                              final boolean fromSettings,
                              final boolean fromSsoError) {
        logout(context, fromSettings, fromSsoError, true);
    }


    /**
     * logout in full process
     */
    public static void logout(final FragmentActivity context,
                              final boolean fromSettings,
                              final boolean fromSsoError,
                              final boolean sendPushTokenEmpty
    ) {
        MyApplication.getInstance().getDataHolder().setAppOnNominalMode(false);
        // When called from settings or with a null context, no loader is shown, but the logout job
        // is still queued below.
        if (!fromSettings && context != null) {
            // Display a loader.
            new WaitingDialogFragment.Builder(context).create();
        }

        if (ConnectionJob.isLogoutTreatmentEnable()) {
            MyApplication.getInstance().getJobManager().addJobInBackground(
                    ConnectionJob.logout(fromSettings, fromSettings,
                            fromSsoError, sendPushTokenEmpty));
        }
    }
}
