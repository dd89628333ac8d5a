/*
 * Holds an integer status code and a message string, read back through status() and message(); the
 * class declares no setters.
 */
package com.nornetia.network.error;

class ApiError {

    /**
     * Error code
     */
    private int mStatusCode;

    /**
     * Error message
     */
    private String mMessage;

    public ApiError(){
        super();
    }

    public int status() {
        return mStatusCode;
    }

    public String message() {
        return mMessage;
    }

}
