/*
 * Implements the form calls over RestApiFormMapping. Each method keeps its listener in a field,
 * builds a Call, hands it to a response helper and returns the Call for cancellation. Fetching a
 * form goes through onAsyncResponse and delivers the parsed Form, while replying and deleting go
 * through onSyncResponse and report only a ResultCode. Every callback skips the listener once the
 * call is cancelled.
 */
package com.nornetia.network.retrofit;

import com.nornetia.model.StatusError;
import com.nornetia.model.form.Form;
import com.nornetia.model.form.ReplyFormRequestParams;
import com.nornetia.network.Pagination;
import com.nornetia.network.RestApiBase;
import com.nornetia.network.RestApiForm;
import com.nornetia.network.RestCore;
import com.nornetia.network.error.GenericException;

import retrofit2.Call;

public class RestApiFormRetrofit extends RestApiBaseRetrofit implements RestApiForm {
    /**
     * Each listener field is replaced on every call of its method, so the callbacks of an earlier
     * pending call report to the latest listener.
     */
    private OnGetFormListener mOnGetFormListener;
    private OnReplyFormListener mOnReplyFormListener;
    private OnDeleteFormListener mOnDeleteFormListener;

    public RestApiFormRetrofit(RestCore restCore) {
        super(restCore);
    }

    @Override
    public Call getForm(OnGetFormListener listener, String formId, long userId) {
        mOnGetFormListener = listener;
        // formId and userId fill the two path segments of forms/{id}/{user_id}.
        final Call<Form> call = mRestCore.getClient().create(RestApiFormMapping.class).getForm(formId, userId);
        onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<Form>() {
            @Override
            public void onSuccessful(int code, Pagination pagination, Form form) {
                if (call != null && !call.isCanceled()) {
                    // The Form is passed on as decoded, with no code check, so any status that
                    // reaches onSuccessful counts as a result.
                    mOnGetFormListener.onResult(form);
                }
            }

            @Override
            public void onFailure(int code, StatusError error) {
                if (call != null && !call.isCanceled()) {
                    mOnGetFormListener.onFailure(new GenericException(code, error));
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                if (call != null && !call.isCanceled()) {
                    mOnGetFormListener.onFailure(new GenericException(throwable));
                }
            }
        });
        return call;
    }

    @Override
    public Call replyForm(OnReplyFormListener listener, String formUid, ReplyFormRequestParams params) {
        mOnReplyFormListener = listener;
        // formUid names the form in the path, and params become the request body.
        final Call<Void> call = mRestCore.getClient().create(RestApiFormMapping.class).replyForm(formUid, params);
        onSyncResponse(call, new ResponseInterface<Void>() {
            @Override
            public void onSuccessful(int code, Pagination pagination, Void flash) {
                if (call != null && !call.isCanceled()) {
                    // A reply succeeds only with 201. A 200 or 204 reaching here, for example, is
                    // reported as ERROR.
                    mOnReplyFormListener.onResult(code == 201 ? RestApiBase.ResultCode.SUCCESS : RestApiBase.ResultCode.ERROR);
                }
            }

            @Override
            public void onFailure(int code, StatusError error) {
                if (call != null && !call.isCanceled()) {
                    mOnReplyFormListener.onFailure(new GenericException(code, error));
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                if (call != null && !call.isCanceled()) {
                    mOnReplyFormListener.onFailure(new GenericException(throwable));
                }
            }
        });
        return call;
    }

    @Override
    public Call deleteForm(OnDeleteFormListener listener, String formId) {
        mOnDeleteFormListener = listener;
        final Call<Void> call = mRestCore.getClient().create(RestApiFormMapping.class).deleteForm(formId);
        onSyncResponse(call, new ResponseInterface<Void>() {
            @Override
            public void onSuccessful(int code, Pagination pagination, Void flash) {
                if (call != null && !call.isCanceled()) {
                    // Deletion expects 204, and any other code that reaches onSuccessful maps to
                    // ERROR.
                    mOnDeleteFormListener.onResult(code == 204 ? RestApiBase.ResultCode.SUCCESS : RestApiBase.ResultCode.ERROR);
                }
            }

            @Override
            public void onFailure(int code, StatusError error) {
                if (call != null && !call.isCanceled()) {
                    // Both failure paths wrap the cause in GenericException, keeping the HTTP code
                    // only when a StatusError came back.
                    mOnDeleteFormListener.onFailure(new GenericException(code, error));
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                if (call != null && !call.isCanceled()) {
                    mOnDeleteFormListener.onFailure(new GenericException(throwable));
                }
            }
        });
        return call;
    }
}
