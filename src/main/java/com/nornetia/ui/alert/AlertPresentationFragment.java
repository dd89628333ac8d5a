/*
 * Turns a pushed alert, stored as a JSON string in the application's data holder, into a one-page
 * full-screen presentation. build reads and clears the stored alert and parses it into a map of
 * strings. It keeps the first picture of the image list and opens GenericActivity with the ALERT
 * type and a bundle of title, text, picture and link. The fragment then shows an AlertAdapter
 * holding a single PresentationPage built from those arguments. When a link is present, it adds a
 * bottom-bar button that opens it.
 */
package com.nornetia.ui.alert;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.model.PresentationPage;
import com.nornetia.model.PresentationPageImages;
import com.nornetia.ui.base.BaseActivity;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.presentation.PresentationPagerAdapter;
import com.nornetia.ui.presentation.VerticalPagerFragment;
import com.nornetia.util.GsonUtils;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.LogUtils;
import com.nornetia.util.UIUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Full-screen alert pushed by the server: its picture, title and text, with a button opening its
 * link when it has one. The pushed alert is kept until a screen comes to the front, which shows
 * it once.
 */
public class AlertPresentationFragment extends VerticalPagerFragment {

    private static final String TAG = LogUtils.makeLogTag(AlertPresentationFragment.class);
    public static final String NAME = "AlertPresentationFragment";

    // Keys of the pushed alert, as stored by the push handling.
    private static final String KEY_TITLE = "title";
    /**
     * Keys read from the parsed map of the alert.
     */
    private static final String KEY_CONTENT = "content";
    private static final String KEY_IMAGES = "images";
    private static final String KEY_URL = "url";
    private static final String KEY_URL_TITLE = "url_title";

    /**
     * Keys of the fragment arguments: build writes them, and onViewCreated and AlertAdapter read
     * them.
     */
    private static final String BUNDLE_KEY_TITLE = "alert_title";
    private static final String BUNDLE_KEY_CONTENT = "alert_content";
    private static final String BUNDLE_KEY_PICTURE = "alert_picture";
    private static final String BUNDLE_KEY_URL = "alert_url";
    private static final String BUNDLE_KEY_URL_TITLE = "alert_url_title";

    /**
     * Shows the pushed alert waiting to be seen, if any, over the given screen; the alert is
     * forgotten once shown.
     */
    public static void build(BaseActivity activity) {
        String alert = MyApplication.getInstance().getDataHolder().getAlert();
        // No stored alert means nothing is shown.
        if (TextUtils.isEmpty(alert)) {
            return;
        }
        // The alert is cleared before parsing, so one that fails to parse or lacks a title is
        // dropped too and never retried.
        MyApplication.getInstance().getDataHolder().setAlert(null);

        Map<String, String> data;
        try {
            // The whole alert must be a JSON object whose values read as strings. A Gson parse
            // failure is a RuntimeException: it is logged and nothing is shown.
            data = new Gson().fromJson(alert, new TypeToken<Map<String, String>>() {
            }.getType());
        } catch (RuntimeException e) {
            LogUtils.LOGE(TAG, "build() alert unreadable", e);
            return;
        }
        // A title is required; an alert without one is dropped silently.
        if (data == null || TextUtils.isEmpty(data.get(KEY_TITLE))) {
            return;
        }

        String picture = null;
        // The images entry is itself a string that GsonUtils turns into a list; only its first
        // entry becomes the picture, and no images means no picture.
        List<String> images = GsonUtils.toStringList(data.get(KEY_IMAGES));
        if (images != null && !images.isEmpty()) {
            picture = images.get(0);
        }

        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_KEY_TITLE, data.get(KEY_TITLE));
        bundle.putString(BUNDLE_KEY_CONTENT, data.get(KEY_CONTENT));
        bundle.putString(BUNDLE_KEY_PICTURE, picture);
        bundle.putString(BUNDLE_KEY_URL, data.get(KEY_URL));
        bundle.putString(BUNDLE_KEY_URL_TITLE, data.get(KEY_URL_TITLE));
        // The alert screen slides in from the bottom.
        UIUtils.startActivityBottomToTop(activity, GenericActivity.newInstance(GenericActivity.GenericType.ALERT, bundle));
    }

    public static AlertPresentationFragment newInstance(Bundle bundle) {
        AlertPresentationFragment fragment = new AlertPresentationFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSwipeLayout.setVisibility(View.GONE);

        final String url = getArguments().getString(BUNDLE_KEY_URL);
        // The button and its animated footer appear only when the alert has a url. The label falls
        // back to the generic open string when no link title was pushed.
        if (!TextUtils.isEmpty(url)) {
            String urlTitle = getArguments().getString(BUNDLE_KEY_URL_TITLE);
            mBottomBarButtonsView.setButton(R.id.bottom_bar_generic_button,
                    !TextUtils.isEmpty(urlTitle) ? urlTitle : getString(R.string.ads_open), v -> {
                        // The multi-click filter drops repeated taps on the link button.
                        if (mMultiClicksFilter.isClickEnable()) {
                            HelpUtils.openUrl(this, url);
                        }
                    });
            UIUtils.animatePersistentFooter(getActivity(), mBottomBarButtonsView, true);
        }
    }

    @Override
    protected RecyclerView.Adapter createPagerAdapter() {
        return new AlertAdapter(getContext(), getArguments());
    }

    @Override
    protected boolean showIndicatorSwipingText(int lastPagePosition) {
        // The single page needs no swipe hint.
        return false;
    }

    @Override
    protected void sendAnalyticsEvent(int position) {
        // The alert has a single page: nothing to record per page.
    }

    private static class AlertAdapter extends PresentationPagerAdapter {

        AlertAdapter(Context context, Bundle args) {
            super(context);
            String picture = args.getString(BUNDLE_KEY_PICTURE);
            List<PresentationPage> pages = new ArrayList<>();
            // The only page carries the pushed title and text, with null and false for the other
            // arguments. It gets images only when a picture was kept.
            pages.add(new PresentationPage(null, args.getString(BUNDLE_KEY_TITLE), args.getString(BUNDLE_KEY_CONTENT),
                    null, false, !TextUtils.isEmpty(picture) ? new PresentationPageImages(picture) : null));
            setData(pages);
        }
    }
}
