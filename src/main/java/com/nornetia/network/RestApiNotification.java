package com.nornetia.network;

import com.nornetia.model.notification.NotificationsList;
import com.nornetia.network.error.GenericException;

import org.joda.time.DateTime;

/**
 * Describes the API service endpoints of Nornetia Notification section
 */
public interface RestApiNotification extends RestApiBase {

    /**
     * Path segments used to build notification endpoint URLs; the values are fixed by the server
     * API.
     */
    String SERVICE_NOTIFICATION = "notifications";
    String SERVICE_USER = "users";
    String SERVICE_ME = "me";
    String SERVICE_READ = "read";

    String FILTER_BY_FILTER_ID = "filter_id";
    /**
     * from is a query key for the DateTime start passed to getNotificationsList.
     */
    String FILTER_BY_FROM = "from";
    String FILTER_BY_TYPE = "type";
    /**
     * following, mine and clubs are values for the type filter, not query keys.
     */
    String FILTER_BY_FOLLOWING = "following";
    String FILTER_BY_MINE = "mine";
    String FILTER_BY_CLUBS = "clubs";

    // Get notifications list
    Object getNotificationsList(OnGetNotificationsListListener listener, DateTime from,
                                String pageUrl, String filterId);

    /**
     * Paged callback for the notification list.
     */
    interface OnGetNotificationsListListener {
        void onResult(Pagination pagination, NotificationsList notificationsList);

        void onFailure(GenericException exception);
    }

    // Change a notification to read
    Object readNotification(OnReadNotificationListener listener, long notificationId);

    /**
     * Marks one notification, chosen by its id, as read.
     */
    interface OnReadNotificationListener {
        void onResult(ResultCode result);

        void onFailure(GenericException exception);
    }

    // Marks all unread user's notifications as read
    Object markAllNotificationsAsRead(OnMarkAllNotificationsAsReadListener listener, String filterId);

    /**
     * filterId narrows which unread notifications are marked as read.
     */
    interface OnMarkAllNotificationsAsReadListener {
        void onResult(ResultCode result);

        void onFailure(GenericException exception);
    }

    // Get user's unseen notification's number
    Object getUnseenNotificationsCount(OnGetUnseenNotificationsCountListener listener);

    interface OnGetUnseenNotificationsCountListener {
        /**
         * The count arrives as a String, not a number; parse it before doing any arithmetic.
         */
        void onResult(String count);

        void onFailure(GenericException exception);
    }
}
