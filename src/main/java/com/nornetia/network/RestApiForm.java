/*
 * Declares three form calls: fetching a Form for a user, posting a reply, and deleting a form.
 * Each reports through its own listener, which includes onFailure(GenericException).
 */
package com.nornetia.network;

import com.nornetia.model.form.Form;
import com.nornetia.model.form.ReplyFormRequestParams;
import com.nornetia.network.error.GenericException;

/**
 * Describes the API service endpoints of forms
 */
public interface RestApiForm extends RestApiBase {

    Object getForm(OnGetFormListener listener, String formId, long userId);

    interface OnGetFormListener {
        void onResult(Form form);

        void onFailure(GenericException exception);
    }

    /**
     * The form is identified by a string named formUid, whereas the get and delete calls use
     * formId; the reply body goes in ReplyFormRequestParams.
     */
    Object replyForm(OnReplyFormListener listener, String formUid, ReplyFormRequestParams params);

    interface OnReplyFormListener {
        void onResult(ResultCode resultCode);

        void onFailure(GenericException exception);
    }

    Object deleteForm(OnDeleteFormListener listener, String formId);

    interface OnDeleteFormListener {
        void onResult(ResultCode resultCode);

        void onFailure(GenericException exception);
    }
}

