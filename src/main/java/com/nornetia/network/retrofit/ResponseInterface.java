/*
 * Callback for one request: a success with status, pagination and body, or a failure given as
 * status plus parsed error or as a throwable.
 */
package com.nornetia.network.retrofit;

import com.nornetia.model.StatusError;
import com.nornetia.network.Pagination;

interface ResponseInterface<T> {

    void onSuccessful(int statusCode, Pagination pagination, T pBody);

    void onFailure(int pStatusCode, StatusError statusError);

    void onFailure(Throwable pThrowable);

}
