/*
 * General-purpose BaseException with no result code, so toString() shows only the status code and
 * message, or only the message.
 */
package com.nornetia.network.error;

import com.nornetia.model.StatusError;

public class GenericException extends BaseException {

    public GenericException(Exception e) {
        super(e);
    }

    public GenericException(Throwable e) {
        super(e);
    }

    public GenericException(StatusError statusError) {
        super(statusError);
    }

    public GenericException(int pStatusCode, StatusError statusError) {
        super(pStatusCode, statusError);
    }

    public GenericException(int pStatusCode, Exception e) {
        super(pStatusCode, e);
    }

    @Override
    protected void parseError() {

    }

    /**
     * True for the Exception, Throwable and StatusError-only constructors, which store the -1
     * sentinel; false whenever a status code was passed in.
     */
    public boolean isThrowableException() {
        return mStatusCode == NO_STATUS_CODE;
    }

}
