/*
 * Reads URL, sign-on flag, target id and keep-screen-on flag from its arguments, sets the toolbar
 * by host, enables JavaScript and DOM storage, and loads the URL or restores the saved WebView
 * state. An inner WebViewClient drives the progress bar and posts WebViewResponseEvent: a failure
 * as soon as a page-level error arrives, a success when a page finishes without one. Lifecycle
 * callbacks forward resume and pause to the WebView, set and clear the screen flag, save its
 * state, and destroy it with the view. Back walks the page history before leaving.
 */
package com.nornetia.ui.webview;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.nornetia.R;
import com.nornetia.ui.base.BaseFragment;
import com.nornetia.ui.event.WebViewResponseEvent;
import com.nornetia.util.LogUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * Shows a web page inside the app, either as a main screen tab or alone in a generic activity.
 * The outcome of each page load is posted as a {@link WebViewResponseEvent} carrying the unique id
 * of the screen that opened it.
 */
public class WebViewFragment extends BaseFragment {

    private static final String TAG = LogUtils.makeLogTag(WebViewFragment.class);

    public static final String NAME = WebViewFragment.class.getSimpleName();

    private static final String BUNDLE_KEY_URL = "url";
    private static final String BUNDLE_KEY_IS_SSO = "is_sso";
    private static final String BUNDLE_KEY_TARGET_UNIQUE_ID = "target_unique_id";
    private static final String BUNDLE_KEY_KEEP_SCREEN_ON = "keep_screen_on";

    private WebView mWebView;
    private ProgressBar mProgressBar;

    private String mUrl;
    private boolean mIsSso;
    /**
     * -1 when no screen waits; the keep-screen-on overload always uses it, so events from that
     * screen carry -1.
     */
    private long mTargetUniqueId = -1;
    private boolean mKeepScreenOn;

    /**
     * @param isSso          the page is a single sign-on page
     * @param targetUniqueId unique id of the screen waiting for the page result
     */
    public static Bundle createBundle(String url, boolean isSso, long targetUniqueId) {
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_KEY_URL, url);
        bundle.putBoolean(BUNDLE_KEY_IS_SSO, isSso);
        bundle.putLong(BUNDLE_KEY_TARGET_UNIQUE_ID, targetUniqueId);
        return bundle;
    }

    /**
     * @param keepScreenOn keeps the screen awake while the page shows, for a page scanned at a
     *                     desk such as a member card
     */
    public static Bundle createBundle(String url, boolean isSso, boolean keepScreenOn) {
        Bundle bundle = createBundle(url, isSso, -1L);
        bundle.putBoolean(BUNDLE_KEY_KEEP_SCREEN_ON, keepScreenOn);
        return bundle;
    }

    public static WebViewFragment newInstance(Bundle bundle) {
        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_webview;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            mUrl = args.getString(BUNDLE_KEY_URL);
            mIsSso = args.getBoolean(BUNDLE_KEY_IS_SSO, false);
            mTargetUniqueId = args.getLong(BUNDLE_KEY_TARGET_UNIQUE_ID, -1L);
            mKeepScreenOn = args.getBoolean(BUNDLE_KEY_KEEP_SCREEN_ON, false);
        }

        mWebView = view.findViewById(R.id.webview);
        mProgressBar = view.findViewById(R.id.webview_progress);

        // mToolbar may be absent; as a main tab there is no navigation icon, alone it gets a close
        // icon.
        if (mToolbar != null) {
            if (isFromMainActivity()) {
                mToolbar.setNavigationIcon(null);
            } else {
                setNavigationActionToolbar(mToolbar, R.drawable.ic_close_tb);
            }
        }

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {

            // Per-page error flag: cleared at each page start and set by a page-level error, so
            // the onPageFinished that still follows a failed load posts no success. Example: a DNS
            // failure posts one false event and no true one.
            private boolean mMainFrameFailed;

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                super.onPageStarted(webView, url, favicon);
                mProgressBar.setVisibility(View.VISIBLE);
                mMainFrameFailed = false;
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                // Callbacks can arrive after the fragment is detached, so views are only touched
                // while added; the event is posted either way.
                if (isAdded()) {
                    mProgressBar.setVisibility(View.GONE);
                    setTitle(webView.getTitle());
                }
                if (!mMainFrameFailed) {
                    EventBus.getDefault().post(new WebViewResponseEvent(url, true, mTargetUniqueId, mIsSso));
                }
            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(webView, request, error);
                // Only the page itself counts; a failed image or script does not.
                if (request.isForMainFrame()) {
                    LogUtils.LOGE(TAG, "Failed to load " + request.getUrl());
                    mMainFrameFailed = true;
                    if (isAdded()) {
                        mProgressBar.setVisibility(View.GONE);
                    }
                    EventBus.getDefault().post(new WebViewResponseEvent(request.getUrl().toString(), false, mTargetUniqueId, mIsSso));
                }
            }
        });

        // Restoring brings back the history and current page instead of reloading the first URL;
        // with no saved state and no URL the page stays blank.
        if (savedInstanceState != null) {
            mWebView.restoreState(savedInstanceState);
        } else if (mUrl != null) {
            mWebView.loadUrl(mUrl);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mWebView != null) {
            // mWebView is null after onDestroyView, so nothing is saved then.
            mWebView.saveState(outState);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mWebView != null) {
            mWebView.onResume();
        }
        // The flag is on the host activity's window, so it is set only while this screen is
        // resumed and cleared in onPause.
        if (mKeepScreenOn && getActivity() != null) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void onPause() {
        if (mWebView != null) {
            mWebView.onPause();
        }
        if (mKeepScreenOn && getActivity() != null) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (mWebView != null) {
            // Stops loading before destroying, and clears the field so the null checks in later
            // callbacks skip it.
            mWebView.stopLoading();
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroyView();
    }

    /**
     * Back goes to the previous page of the site first.
     */
    @Override
    public boolean onBackPressed(boolean onBackPressed) {
        // Returning false when there is no history lets the host handle back, such as closing the
        // screen.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }
}
