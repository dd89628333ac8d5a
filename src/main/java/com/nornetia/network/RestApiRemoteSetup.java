package com.nornetia.network;

import com.nornetia.model.setup.RemoteSetup;
import com.nornetia.network.error.GenericException;

/**
 * Describes the API service endpoint of the remote setup: theme, menus and navigation that the
 * server sets for the application, or for the club the user is linked to.
 */
public interface RestApiRemoteSetup extends RestApiBase {

    /**
     * A clubId of 0 or less asks for the application's own setup.
     */
    Object getRemoteSetup(OnGetRemoteSetupListener listener, long clubId, boolean sync);

    /**
     * One listener serves both club and application setups, and onResult does not say which clubId
     * was asked for, so a caller with several requests in flight has to track that itself.
     */
    interface OnGetRemoteSetupListener {
        void onResult(RemoteSetup remoteSetup);

        void onFailure(GenericException exception);
    }
}
