/*
 * Shows one pushed message built from its arguments: createBundle packs the author's name, the
 * text, the image, an optional link and the sending time, and startDataLoading fills the views
 * from them once the view exists. The sending time is stored as epoch milliseconds and only when
 * known, which decides whether the date line shows. The bottom bar holds one button only when a
 * link is present, labelled with the link title or a default text.
 */
package com.nornetia.ui.message;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.nornetia.R;
import com.nornetia.model.Author;
import com.nornetia.model.TimeUnits;
import com.nornetia.ui.widget.form.ContentFormFragment;
import com.nornetia.ui.widget.slice.SliceText;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.LogUtils;

import org.joda.time.DateTime;

/**
 * A message pushed by a club or a coach: who sent it and when, its picture, its text and, when it
 * carries a link, a button opening it. The notification it came from is treated when the screen
 * opens.
 */
public class PushMessageForm extends ContentFormFragment {

    private static final String TAG = LogUtils.makeLogTag(PushMessageForm.class);
    public static final String NAME = "PushMessageForm";

    private static final String BUNDLE_KEY_AUTHOR_NAME = "author_name";
    private static final String BUNDLE_KEY_MESSAGE = "message";
    private static final String BUNDLE_KEY_IMAGE = "image";
    private static final String BUNDLE_KEY_URL = "url";
    private static final String BUNDLE_KEY_URL_TITLE = "url_title";
    private static final String BUNDLE_KEY_DATE_TIME = "date_time";

    /**
     * Bound in bindChildForm; startDataLoading writes to them, so it relies on bindChildForm
     * having run first.
     */
    private AppCompatTextView mAuthorTextView;
    private AppCompatTextView mDateTextView;
    private SliceText mMessageView;

    /**
     * Read from the arguments in onViewCreated; setBottomBarButtons uses mUrl to decide whether a
     * button appears.
     */
    private String mUrl;
    private String mUrlTitle;

    /**
     * @param dateTime the sending date as sent by the server
     */
    public static Bundle createBundle(Author author, String message, String image, String url, String urlTitle,
                                      String dateTime, long notificationId) {
        // An empty or null server string gives no date; otherwise it is parsed with
        // TimeUnits.dateTimeServerToDateTime.
        return createBundle(author, message, image, url, urlTitle,
                TextUtils.isEmpty(dateTime) ? null : TimeUnits.dateTimeServerToDateTime(dateTime), notificationId);
    }

    public static Bundle createBundle(Author author, String message, String image, DateTime dateTime, long notificationId) {
        // No link is passed, so the form shows no bottom bar button.
        return createBundle(author, message, image, null, null, dateTime, notificationId);
    }

    public static Bundle createBundle(Author author, String message, String image, String url, String urlTitle,
                                      DateTime dateTime, long notificationId) {
        Bundle bundle = new Bundle();
        // Only the author's full name is kept; a null author gives a null name, which is used as
        // both the title and the author text.
        bundle.putString(BUNDLE_KEY_AUTHOR_NAME, (author != null) ? author.getAuthorFullName() : null);
        bundle.putString(BUNDLE_KEY_MESSAGE, message);
        bundle.putString(BUNDLE_KEY_IMAGE, image);
        bundle.putString(BUNDLE_KEY_URL, url);
        bundle.putString(BUNDLE_KEY_URL_TITLE, urlTitle);
        // Without a date no key is written, and startDataLoading then hides the date line.
        if (dateTime != null) {
            bundle.putLong(BUNDLE_KEY_DATE_TIME, dateTime.getMillis());
        }
        bundle.putLong("notif_id", notificationId);
        return bundle;
    }

    public static PushMessageForm newInstance(Bundle bundle) {
        PushMessageForm fragment = new PushMessageForm();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getChildFormLayoutResource() {
        return R.layout.push_message_form;
    }

    @Override
    protected void bindChildForm(View view) {
        super.bindChildForm(view);
        mAuthorTextView = view.findViewById(R.id.author);
        mDateTextView = view.findViewById(R.id.date);
        mMessageView = view.findViewById(R.id.message);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Bundle args = getArguments();
        mUrl = args.getString(BUNDLE_KEY_URL);
        mUrlTitle = args.getString(BUNDLE_KEY_URL_TITLE);
        // mUrl and mUrlTitle are set before super.onViewCreated, since setBottomBarButtons depends
        // on them and is an override the base form may call.
        super.onViewCreated(view, savedInstanceState);
        startDataLoading();
    }

    @Override
    protected void startDataLoading() {
        Bundle args = getArguments();
        String authorName = args.getString(BUNDLE_KEY_AUTHOR_NAME);
        setTitle(authorName);
        mAuthorTextView.setText(authorName);
        if (args.containsKey(BUNDLE_KEY_DATE_TIME)) {
            // The stored milliseconds become a DateTime again and are formatted by
            // TimeUnits.timeTagToString.
            mDateTextView.setText(TimeUnits.timeTagToString(new DateTime(args.getLong(BUNDLE_KEY_DATE_TIME)), true));
            mDateTextView.setVisibility(View.VISIBLE);
        } else {
            mDateTextView.setVisibility(View.GONE);
        }
        mMessageView.setInfo(args.getString(BUNDLE_KEY_MESSAGE));
        String image = args.getString(BUNDLE_KEY_IMAGE);
        // An empty or absent image leaves the images untouched.
        if (!TextUtils.isEmpty(image)) {
            setImages(image);
        }
        setBottomBarButtons();
        adviseDataTreatment(true);
    }

    @Override
    protected void setBottomBarButtons() {
        // Cleared first, so repeated calls never stack buttons.
        clearBottomBarButtons();
        if (!TextUtils.isEmpty(mUrl)) {
            setBottomBarButton(R.id.bottom_bar_generic_button,
                    !TextUtils.isEmpty(mUrlTitle) ? mUrlTitle : getString(R.string.ads_open), v -> {
                        // Quick repeat taps are filtered, so the link opens once.
                        if (mMultiClicksFilter.isClickEnable()) {
                            HelpUtils.openUrl(this, mUrl);
                        }
                    });
        }
        refreshBottomBarVisibility();
    }
}
