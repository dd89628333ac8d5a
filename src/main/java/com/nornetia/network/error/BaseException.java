/*
 * Base of the app's network exceptions. Each one carries an HTTP status code, an optional parsed
 * StatusError body and an optional BaseResultEnum result code, and the package-private constructor
 * a subclass calls fixes which of these are present. getMessage() builds user-facing text from the
 * StatusError first, then from the wrapped cause. The field lookups let callers test for errors
 * tied to a form field. toString() puts the result code or status code before that message.
 */
package com.nornetia.network.error;

import android.text.TextUtils;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.model.ErrorDetail;
import com.nornetia.model.StatusError;
import com.nornetia.network.BaseResultEnum;
import com.nornetia.util.StringUtils;

public abstract class BaseException extends Exception {

    public static final int INTERNAL_ERROR_STATUS_CODE = 0xFFFF;

    /**
     * Sentinel stored by every constructor that takes no status code; toString() and
     * GenericException.isThrowableException() compare against it.
     */
    static final int NO_STATUS_CODE = -1;

    int mStatusCode;

    private StatusError mStatusError;

    /**
     * Stays null unless a constructor receives a code; when set, toString() prints it in place of
     * the status code.
     */
    private BaseResultEnum mCode = null;

    BaseException(int pStatusCode, StatusError statusError) {
        super();
        mStatusError = statusError;
        mStatusCode = pStatusCode;
    }

    /**
     * The code argument is stored and returned by getErrorCode() for exceptions built
     * through this constructor.
     */
    BaseException(int pStatusCode, StatusError statusError, BaseResultEnum code) {
        super();
        mStatusError = statusError;
        mStatusCode = pStatusCode;
        mCode = code;
    }

    BaseException(int pStatusCode, Exception e) {
        super(e);
        mStatusCode = pStatusCode;
    }

    BaseException(StatusError statusError) {
        super();
        mStatusCode = NO_STATUS_CODE;
        mStatusError = statusError;
    }

    BaseException(Exception e) {
        super(e);
        mStatusCode = NO_STATUS_CODE;
    }

    BaseException(Throwable e) {
        super(e);
        mStatusCode = NO_STATUS_CODE;
    }

    BaseException(Exception e, BaseResultEnum code) {
        super(e);
        mStatusCode = NO_STATUS_CODE;
        mCode = code;
    }

    BaseException(Throwable e, BaseResultEnum code) {
        super(e);
        mStatusCode = NO_STATUS_CODE;
        mCode = code;
    }

    protected void parseError() {
    }

    public StatusError getStatusError() {
        return mStatusError;
    }

    /**
     * Picks the first non-empty text in this order: a detail message from the errors list, then
     * the StatusError's top-level message, then the message Exception keeps, which for a wrapped
     * cause is the cause's toString().
     */
    @Override
    public String getMessage() {
        String message;
        try {
            if (mStatusError != null && mStatusError.errors != null) {
                message = "";
                // Only the first detail with a non-empty message is used; later details are
                // ignored.
                for (ErrorDetail errorDetail : mStatusError.errors) {
                    if (!TextUtils.isEmpty(errorDetail.message)) {
                        message = errorDetail.message;
                        break;
                    }
                }
            } else {
                message = "";
            }
            if (TextUtils.isEmpty(message)) {
                if (mStatusError != null && !TextUtils.isEmpty(mStatusError.message)) {
                    message = mStatusError.message;
                }
            }
            if (TextUtils.isEmpty(message) && !TextUtils.isEmpty(super.getMessage())) {
                message = super.getMessage();
            }

            // Connection and socket errors are shown as a "no internet" message
            if (!TextUtils.isEmpty(message) && (message.contains(".Connect") || message.contains(".Socket"))) {
                message = MyApplication.getInstance().getString(R.string.no_internet_connection_subtitle);
            }

            return message;
        } catch (Exception ignored) {
            return "";
        }
    }

    /**
     * Compares only each detail's field name; the two-argument overload also requires the error
     * code to match.
     */
    public boolean isStatusErrorFieldFound(String field) {
        if (mStatusError != null && mStatusError.errors != null) {
            for (ErrorDetail errorDetail : mStatusError.errors) {
                if (StringUtils.equals(errorDetail.field, field)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isStatusErrorFieldFound(String field, String code) {
        if (mStatusError != null && mStatusError.errors != null) {
            for (ErrorDetail errorDetail : mStatusError.errors) {
                if (StringUtils.equals(errorDetail.field, field) && StringUtils.equals(errorDetail.code, code)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the message of the first detail for that field, which may itself be null, or an
     * empty string when nothing matches or no StatusError is held.
     */
    public String getStatusErrorFieldMessage(String field) {
        if (mStatusError != null && mStatusError.errors != null) {
            for (ErrorDetail errorDetail : mStatusError.errors) {
                if (StringUtils.equals(errorDetail.field, field)) {
                    return errorDetail.message;
                }
            }
        }
        return "";
    }

    @Override
    public String toString() {
        // With no code and status -1 the output is "message=..."; with status 404 and no code it
        // is "code=404 - message=...". A set code is printed through its own toString() instead of
        // the status.
        if ((mCode == null) && (mStatusCode == NO_STATUS_CODE)) {
            return "message=" + getMessage();
        } else {
            return "code=" + (((mCode == null) ? mStatusCode : mCode)) + " - message=" + getMessage();
        }
    }

    public BaseResultEnum getErrorCode() {
        return mCode;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

}
