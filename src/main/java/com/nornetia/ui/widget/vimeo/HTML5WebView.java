/*
 * WebView set up at construction for page viewing, with JavaScript, DOM storage, a wide viewport
 * and a transparent background. Every constructor calls init, which installs a client that logs
 * each navigation and resource load while leaving navigation to the WebView. On each touch-up it
 * notifies its context when that context implements HTML5WebViewListener, and then normal touch
 * handling continues.
 */
package com.nornetia.ui.widget.vimeo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nornetia.util.LogUtils;

public class HTML5WebView extends WebView {

    private static final String TAG = LogUtils.makeLogTag(HTML5WebView.class);

    public HTML5WebView(Context context) {
        super(context);
        init(context);
    }

    public HTML5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HTML5WebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init(Context context) {
        // Zero alpha makes the view fully transparent, so whatever is behind it shows until the
        // page paints.
        setBackgroundColor(0x00000000);

        setWebViewClient(new MyWebViewClient());

        WebSettings webSettings = getSettings();
        webSettings.setBuiltInZoomControls(false);
        // Together with overview mode, the wide viewport lets pages that declare a viewport width
        // load zoomed out to fit the view.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSavePassword(true);
        webSettings.setSaveFormData(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);

        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setGeolocationEnabled(false);
        webSettings.setDomStorageEnabled(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_UP) {
            // The context is checked on every event, so hosts that don't implement the interface
            // are skipped without error.
            if (getContext() instanceof HTML5WebViewListener) {
                ((HTML5WebViewListener) this.getContext()).onTouchUpEvent();
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Implemented by the hosting context to be notified of touch-up events.
     */
    public interface HTML5WebViewListener {

        public void onTouchUpEvent();

    }

    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtils.LOGD(TAG, "shouldOverrideUrlLoading: " + url);
            // Returning false lets this WebView load the URL itself instead of passing it to
            // another app.
            return false;
        }

        @Override
        public void onLoadResource(WebView view,
                                   String url) {
            LogUtils.LOGD(TAG, "onLoadResource. url: " + url);
            super.onLoadResource(view, url);
        }

    }
}
