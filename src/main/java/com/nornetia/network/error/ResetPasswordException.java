/*
 * Password-reset failure exception. Every constructor attaches
 * RestApiUser.ResetPasswordResultCode.FAILED_UNKNOWN, so getErrorCode() is never null and
 * toString() prints that code instead of any HTTP status.
 */
package com.nornetia.network.error;

import com.nornetia.model.StatusError;
import com.nornetia.network.RestApiUser;

public class ResetPasswordException extends BaseException {

    /**
     * Wrapped causes keep the -1 status sentinel, so getStatusCode() returns -1.
     */
    public ResetPasswordException(Exception e) {
        super(e, RestApiUser.ResetPasswordResultCode.FAILED_UNKNOWN);
    }

    public ResetPasswordException(Throwable e) {
        super(e, RestApiUser.ResetPasswordResultCode.FAILED_UNKNOWN);
    }

    /**
     * getErrorCode() returns FAILED_UNKNOWN.
     */
    public ResetPasswordException(int pStatusCode, StatusError statusError) {
        super(pStatusCode, statusError, RestApiUser.ResetPasswordResultCode.FAILED_UNKNOWN);
    }

    @Override
    protected void parseError() {

    }

}
