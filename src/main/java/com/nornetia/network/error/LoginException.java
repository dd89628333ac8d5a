/*
 * Login failure exception. Every constructor attaches RestApiUser.LoginResultCode.FAILED_UNKNOWN,
 * so getErrorCode() is never null and toString() prints that code instead of any HTTP status.
 */
package com.nornetia.network.error;

import com.nornetia.model.StatusError;
import com.nornetia.network.RestApiUser;

public class LoginException extends BaseException {

    /**
     * Wrapped causes keep the -1 status sentinel.
     */
    public LoginException(Exception e) {
        super(e, RestApiUser.LoginResultCode.FAILED_UNKNOWN);
    }

    public LoginException(Throwable e) {
        super(e, RestApiUser.LoginResultCode.FAILED_UNKNOWN);
    }

    /**
     * getErrorCode() returns FAILED_UNKNOWN.
     */
    public LoginException(int pStatusCode, StatusError statusError) {
        super(pStatusCode, statusError, RestApiUser.LoginResultCode.FAILED_UNKNOWN);
    }

    @Override
    protected void parseError() {

    }

}
