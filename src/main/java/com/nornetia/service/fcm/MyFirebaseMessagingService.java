package com.nornetia.service.fcm;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.nornetia.MyApplication;
import com.nornetia.jobs.util.FcmJob;
import com.nornetia.jobs.util.PushNotificationJob;

/**
 * The service through which Firebase hands the app each new registration token, sent to the server
 * by FcmJob, and each push message, treated by PushNotificationJob.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(@NonNull String token) {
        // Called on every token change. The token reaches the server only through this job.
        FcmJob.sendFcmToken(token);
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage message) {
        // The push goes to the job queue in the background, so this callback returns at once. The
        // job gets only the sender and the data map.
        MyApplication.getInstance().getJobManager().addJobInBackground(
                PushNotificationJob.treatNew(message.getFrom(), message.getData()));
    }
}
