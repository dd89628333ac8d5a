/*
 * Signup failure exception. Every constructor attaches
 * RestApiUser.SignupResultCode.FAILED_UNKNOWN, so getErrorCode() is never null and toString()
 * prints that code instead of any HTTP status.
 */
package com.nornetia.network.error;

import com.nornetia.model.StatusError;
import com.nornetia.network.RestApiUser;

public class SignupException extends BaseException {

    /**
     * Wrapped causes keep the -1 status sentinel.
     */
    public SignupException(Exception e) {
        super(e, RestApiUser.SignupResultCode.FAILED_UNKNOWN);
    }

    public SignupException(Throwable e) {
        super(e, RestApiUser.SignupResultCode.FAILED_UNKNOWN);
    }

    /**
     * getErrorCode() returns FAILED_UNKNOWN.
     */
    public SignupException(int pStatusCode, StatusError statusError) {
        super(pStatusCode, statusError, RestApiUser.SignupResultCode.FAILED_UNKNOWN);
    }

    @Override
    protected void parseError() {

    }

}
