/*
 * Sends notification requests through a Retrofit client and reports each outcome to a listener
 * stored in a field. Each method creates a RestApiNotificationMapping proxy from mRestCore's
 * client. It passes the Call and a ResponseInterface to an inherited onSyncResponse or
 * onAsyncResponse helper, then returns the Call. Only getNotificationsList drops results after
 * cancellation. The list request adds date and filter parameters only on the first page, and the
 * write requests treat only HTTP 204 as success.
 */
package com.nornetia.network.retrofit;

import android.text.TextUtils;

import com.nornetia.model.StatusError;
import com.nornetia.model.notification.NotificationsList;
import com.nornetia.network.Pagination;
import com.nornetia.network.RestApiBase;
import com.nornetia.network.RestApiNotification;
import com.nornetia.network.RestCore;
import com.nornetia.network.error.GenericException;
import com.nornetia.util.NetworkUtils;

import org.joda.time.DateTime;

import java.net.HttpURLConnection;

import retrofit2.Call;

public class RestApiNotificationRetrofit extends RestApiBaseRetrofit implements RestApiNotification {

    /**
     * Constructor
     */

    public RestApiNotificationRetrofit(RestCore restCore) {
        super(restCore);
    }

    /**
     * RestApiNotification implementation
     */

    private OnGetUnseenNotificationsCountListener mOnGetUnseenNotificationsCountListener;
    private OnGetNotificationsListListener mOnGetNotificationsListListener;
    private OnMarkAllNotificationsAsReadListener mOnMarkAllNotificationsAsReadListener;
    /**
     * Each field keeps only the listener from the latest call of its kind, so an earlier response
     * still pending is delivered to the newer listener.
     */
    private OnReadNotificationListener mOnReadNotificationListener;

    @Override
    public Call getUnseenNotificationsCount(OnGetUnseenNotificationsCountListener listener) {
        mOnGetUnseenNotificationsCountListener = listener;
        final Call<String> call = mRestCore.getClient().create(RestApiNotificationMapping.class).getUnseenNotificationsCount();

        onSyncResponse(call, new ResponseInterface<String>() {
            @Override
            public void onSuccessful(int code, Pagination pagination, String value) {
                String result = null;
                // The count arrives as a String. Any success code other than 200 yields null, so
                // the listener must accept a null result.
                if (code == HttpURLConnection.HTTP_OK) {
                    result = value;
                }
                mOnGetUnseenNotificationsCountListener.onResult(result);
            }

            @Override
            public void onFailure(int code, StatusError error) {
                mOnGetUnseenNotificationsCountListener.onFailure(new GenericException(code, error));
            }

            @Override
            public void onFailure(Throwable throwable) {
                mOnGetUnseenNotificationsCountListener.onFailure(new GenericException(throwable));
            }
        });

        return call;
    }

    @Override
    public Call getNotificationsList(OnGetNotificationsListListener listener, DateTime endDate, String pageUrl, String filterId) {
        mOnGetNotificationsListListener = listener;
        if (TextUtils.isEmpty(pageUrl)) {
            pageUrl = NetworkUtils.getBaseServerUrl("notifications");
        }

        // isFirstPage, inherited from the base class, decides whether parameters are added. The
        // from and filter_id values go only onto a first-page URL; any other URL passes through
        // unchanged.
        if (isFirstPage(pageUrl)) {
            if (endDate != null) {
                // from is in whole seconds. getMillis() divided by 1000 uses long division and
                // truncates, so 90500 ms becomes 90.
                pageUrl = NetworkUtils.formatUrlParameters(pageUrl, "from", endDate.getMillis() / 1000);
            }

            if (!TextUtils.isEmpty(filterId)) {
                pageUrl = NetworkUtils.formatUrlParameters(pageUrl, "filter_id", filterId);
            }
        }

        final String finalPageUrl = pageUrl;
        final Call call = mRestCore.getClient().create(RestApiNotificationMapping.class).getNotificationsList(finalPageUrl);

        onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<NotificationsList>() {
            @Override
            public void onSuccessful(int code, Pagination pagination, NotificationsList value) {
                // Results are dropped once the returned Call is canceled; the same guard opens all
                // three callbacks.
                if (call == null || call.isCanceled()) {
                    return;
                }
                mOnGetNotificationsListListener.onResult(pagination, value);
            }

            @Override
            public void onFailure(int code, StatusError error) {
                if (call == null || call.isCanceled()) {
                    return;
                }
                mOnGetNotificationsListListener.onFailure(new GenericException(code, error));
            }

            @Override
            public void onFailure(Throwable throwable) {
                if (call == null || call.isCanceled()) {
                    return;
                }
                mOnGetNotificationsListListener.onFailure(new GenericException(throwable));
            }
        });

        return call;
    }

    @Override
    public Call markAllNotificationsAsRead(OnMarkAllNotificationsAsReadListener listener, String filterId) {
        mOnMarkAllNotificationsAsReadListener = listener;
        final RestApiNotificationMapping restApiNotificationMapping = mRestCore.getClient().create(RestApiNotificationMapping.class);
        // The URL is always built here rather than taken from the caller. filter_id is appended
        // only when filterId is non-empty.
        String pageUrl = NetworkUtils.getBaseServerUrl("notifications", "read");

        if (!TextUtils.isEmpty(filterId)) {
            pageUrl = NetworkUtils.formatUrlParameters(pageUrl, "filter_id", filterId);
        }

        final Call<Void> call = restApiNotificationMapping.markAllNotificationsAsSeen(pageUrl);

        // This write goes through onAsyncResponse like the list request, but its callbacks have no
        // cancellation check.
        onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<Void>() {
            @Override
            public void onSuccessful(int code, Pagination pagination, Void value) {
                RestApiBase.ResultCode result = RestApiBase.ResultCode.ERROR;
                // Only a 204 gives SUCCESS. Any other success code, such as 200, is reported as
                // ERROR through onResult.
                if (code == HttpURLConnection.HTTP_NO_CONTENT) {
                    result = RestApiBase.ResultCode.SUCCESS;
                }
                mOnMarkAllNotificationsAsReadListener.onResult(result);
            }

            @Override
            public void onFailure(int code, StatusError error) {
                mOnMarkAllNotificationsAsReadListener.onFailure(new GenericException(code, error));
            }

            @Override
            public void onFailure(Throwable throwable) {
                mOnMarkAllNotificationsAsReadListener.onFailure(new GenericException(throwable));
            }
        });

        return call;
    }

    @Override
    public Call readNotification(OnReadNotificationListener listener, long notificationId) {
        mOnReadNotificationListener = listener;
        // The mapping puts the id into the notifications/{notification_id}/read path.
        final Call<Void> call = mRestCore.getClient().create(RestApiNotificationMapping.class).readNotification(notificationId);

        onSyncResponse(call, new ResponseInterface<Void>() {
            @Override
            public void onSuccessful(int code, Pagination pagination, Void value) {

                RestApiBase.ResultCode result = RestApiBase.ResultCode.ERROR;
                if (code == HttpURLConnection.HTTP_NO_CONTENT) {
                    result = RestApiBase.ResultCode.SUCCESS;
                }
                mOnReadNotificationListener.onResult(result);
            }

            @Override
            public void onFailure(int code, StatusError error) {
                mOnReadNotificationListener.onFailure(new GenericException(code, error));
            }

            @Override
            public void onFailure(Throwable throwable) {
                mOnReadNotificationListener.onFailure(new GenericException(throwable));
            }
        });

        return call;
    }
}
