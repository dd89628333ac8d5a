package com.nornetia.network;

import java.io.Serializable;

/**
 * The HTTP core shared by the REST API implementations: it owns the clients and can cancel the
 * requests it runs.
 */
public interface RestCore extends Serializable {

    /**
     * Cancels the given request, as returned by a RestApi method; other objects are ignored.
     */
    void cancelPendingRequests(Object request);

    /**
     * Cancels every GET request still queued or running.
     */
    void cancelAllPendingGetRequests();
}
