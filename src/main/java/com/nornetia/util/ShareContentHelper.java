package com.nornetia.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.nornetia.BuildConfig;
import com.nornetia.R;

/**
 * Sends content out of the app: mails and texts to invite someone, and the mail to the support.
 */
public class ShareContentHelper {

    private static final String TAG = LogUtils.makeLogTag(ShareContentHelper.class);

    private ShareContentHelper() {
    }

    /**
     * A mail to the recipient with the subject and text.
     */
    public static void shareSponsorship(Activity activity, String recipient, String title, String description) {
        // ACTION_SENDTO with a mailto: URI offers only apps that handle that scheme. Uri.encode
        // escapes the recipient so characters such as "?" or "&" stay part of the address. A null
        // recipient leaves a bare "mailto:" for the user to fill in.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + (recipient != null ? Uri.encode(recipient) : "")));
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
        }
        intent.putExtra(Intent.EXTRA_TEXT, description);
        start(activity, intent);
    }

    /**
     * A text message to the recipient's phone number.
     */
    public static void shareSponsorship(Activity activity, String recipient, String description) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + (recipient != null ? Uri.encode(recipient) : "")));
        // "sms_body" is the extra that SMS apps read for the message text.
        intent.putExtra("sms_body", description);
        start(activity, intent);
    }

    /**
     * A mail to the support address, naming the app and its version.
     */
    public static void contactUs(Activity activity) {
        // This address is put in as it is, unlike the encoded recipient above.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + BuildConfig.CONTACT_EMAIL));
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.application_name) + " " + BuildConfig.VERSION_NAME);
        start(activity, intent);
    }

    private static void start(Activity activity, Intent intent) {
        if (activity == null) {
            return;
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtils.LOGE(TAG, "No application to send " + intent.getData(), e);
        }
    }
}
