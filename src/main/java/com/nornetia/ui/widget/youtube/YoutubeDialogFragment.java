/*
 * Shows a YouTube video in a WebView overlay, keyed to one training part id passed through
 * newInstance. The fragment listens on the default EventBus from attach to detach. When a
 * PlayYoutubeVideoEvent carries its id while its view exists, it sets the portrait layout, fills
 * in the title and loads an embed page built from the id and start time that extractUrlParameters
 * parses. WebView callbacks hide the spinner once loading ends. Errors show a toast and exit. The
 * fullscreen button switches to a landscape layout, and exit stops playback, goes back to portrait
 * and hides the overlay.
 */
package com.nornetia.ui.widget.youtube;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.nornetia.R;
import com.nornetia.model.exercise.ExercisePreview;
import com.nornetia.ui.widget.ToastWrapper;
import com.nornetia.util.CrashlyticsUtils;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.LogUtils;
import com.nornetia.util.StringUtils;
import com.nornetia.util.UIUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class YoutubeDialogFragment extends Fragment {
    public static final String TAG = LogUtils.makeLogTag(com.nornetia.ui.widget.youtube.YoutubeDialogFragment.class);
    public static final String NAME = "YoutubeDialogFragment";

    /**
     * Argument key under which newInstance stores the training part id that onCreateView reads
     * back into mUniqueId.
     */
    private static final String BUNDLE_KEY_TRAINING_PART_UNIQUE_ID = "unique_id";
    /**
     * Left and right root padding used in landscape, computed once in onCreateView so a 16:9
     * player fits the rotated screen.
     */
    private int mPaddingLeftRight;
    /**
     * Only PlayYoutubeVideoEvents whose id equals this value are played, so several instances can
     * share the bus.
     */
    private long mUniqueId;
    View mRootView;

    View mButtonCloseView;

    View mYouTubePlayerContainer;

    WebView mWebView;

    View mControlLayout;


    View mTitleButton;

    View mFullScreenButton;
    TextView mTitleTextView;
    View mRootPlayer;
    View mSpinnerView;
    private String mYoutubeVideoUrl;
    private boolean mPlayRequestDone; // Request to play the video
    /**
     * Taken from the exercise on each play event; the portrait layout reads it to choose between a
     * full-screen black player and a 16:9 popup with controls.
     */
    private boolean mIsFullPortraitMode;

    /**
     * Returns a YoutubeParameters whose id stays null and whose sequence stays 0 when the URL does
     * not match; the start time is read only when an id was found.
     */
    public static com.nornetia.ui.widget.youtube.YoutubeDialogFragment.YoutubeParameters extractUrlParameters(String url) {
        com.nornetia.ui.widget.youtube.YoutubeDialogFragment.YoutubeParameters parameters = new com.nornetia.ui.widget.youtube.YoutubeDialogFragment.YoutubeParameters();
        // Group 1 captures an 11-character id of word characters or hyphens that is not the word
        // videoseries, after a youtu.be or youtube.com / youtube-nocookie.com host; the pattern is
        // case-insensitive.
        String pattern = "(?:https?:)?(?:\\/\\/)?(?:[0-9A-Z-]+\\.)?(?:youtu\\.be\\/|youtube(?:-nocookie)?\\.com\\/\\S*?[^\\w\\s-])((?!videoseries)[\\w-]{11})(?=[^\\w-]|$)(?![?=&+%\\w.-]*(?:['\"][^<>]*>|<\\/a>))[?=&+%\\w.-]?(t=[0-9A-Z-]+)*";
        Pattern compiledPattern = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
        Matcher matcher = compiledPattern.matcher(url);
        if (matcher.find() && matcher.groupCount() >= 2) {
            // Extract ID
            parameters.id = matcher.group(1);
            // Extract the start time from the "t" query parameter
            Uri myUri = Uri.parse(url);
            // The start time is read through Uri query parsing instead of the regex, so only a "t"
            // query parameter counts, not a fragment.
            String t = myUri.getQueryParameter("t");
            if (!TextUtils.isEmpty(t)) {
                // Plain seconds such as "90" are converted directly, giving sequence 90.
                if (t.matches("\\d+(?:\\.\\d+)?")) {
                    parameters.sequence = HelpUtils.toInt(t);
                } else {
                    // Unit markers are located by index; a missing unit gives -1, so its branch is
                    // skipped and the next unit's substring starts at index 0.
                    int h = t.indexOf("h");
                    int m = t.indexOf("m");
                    int s = t.indexOf("s");
                    if (h > 0) {
                        parameters.sequence += HelpUtils.toInt(t.substring(0, h)) * 3600;
                    }
                    if (m > 0) {
                        parameters.sequence += HelpUtils.toInt(t.substring(h + 1, m)) * 60;
                    }
                    if (s > 0) {
                        // The seconds part starts after the later of the h and m markers. For
                        // "1h2m3s": h=1, m=3, s=5, giving 3600 + 120 + 3 = 3723. For "2m30s": m=1,
                        // s=4, giving 120 + substring(2,4)=30, so 150.
                        parameters.sequence += HelpUtils.toInt(t.substring(Math.max(h, m) + 1, s));
                    }
                }
            }
        }
        return parameters;
    }

    /**
     * True only on API level 28 when Build.MANUFACTURER equals one of the two listed brand
     * strings; every other device gets false.
     */
    public static boolean enableYouTubeButton() {
        String brand = Build.MANUFACTURER;

        return (Build.VERSION.SDK_INT == 28) &&
                (StringUtils.equals(brand, "HUAWEI") ||
                        StringUtils.equals(brand, "SAMSUNG"));
    }


    /**
     * Passing the id through the argument Bundle lets it survive fragment recreation, because
     * onCreateView reads it from getArguments().
     */
    public static YoutubeDialogFragment newInstance(long trainingPartUniqueId) {
        YoutubeDialogFragment dialogFragment = new YoutubeDialogFragment();
        Bundle args = new Bundle();
        args.putLong(BUNDLE_KEY_TRAINING_PART_UNIQUE_ID, trainingPartUniqueId);
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    /**
     * Binds all views, computes the landscape padding, configures the WebView and sizes it before
     * wiring clicks. Any click on the root, the close button or the title button exits fully,
     * while the fullscreen button requests landscape.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_youtube_dialog, container, false);
        mRootView = rootView.findViewById(R.id.root);
        mButtonCloseView = rootView.findViewById(R.id.close);
        mYouTubePlayerContainer = rootView.findViewById(R.id.video_player_container);
        mWebView = rootView.findViewById(R.id.video_player);
        mControlLayout = rootView.findViewById(R.id.control_layout);
        mTitleButton = rootView.findViewById(R.id.title_button);
        mFullScreenButton = rootView.findViewById(R.id.fullscreen_button);
        mTitleTextView = rootView.findViewById(R.id.title);
        mRootPlayer = rootView.findViewById(R.id.root_player);
        mSpinnerView = rootView.findViewById(R.id.spinner);

        // Scale the player in order to make it fill the full screen height when
        // rotating the mobile.
        float height = (float) (UIUtils.getScreenWidth() - UIUtils.getStatusBarHeight()) *
                1.7777f;
        // The height computed above is the width a 16:9 player needs once the phone is rotated.
        // Example: width 1080 and status bar 60 give 1020 × 1.7777 ≈ 1813. With a screen height of
        // 2340, each side gets round(526.7 / 2) = 263 px. If the screen is shorter than that, a
        // fixed 24dp is used instead.
        if (UIUtils.getScreenHeight() - height < 0.0f) {
            mPaddingLeftRight = UIUtils.getDpAsPixels(24);
        } else {
            mPaddingLeftRight = Math.round((UIUtils.getScreenHeight() - height) / 2.0f);
        }

        // getArguments() is assumed non-null, which holds only for instances built by newInstance.
        mUniqueId = getArguments().getLong(BUNDLE_KEY_TRAINING_PART_UNIQUE_ID);

        // Setup WebView with HTML5 video player
        setupWebView();

        // Initially auto-size player to the 16:9 ratio in portrait mode
        initializePlayerDimensions();

        // The root covers the overlay, so a tap outside the player closes it through the same path
        // as the close button.
        mRootView.setOnClickListener(v -> exit(false));

        mButtonCloseView.setOnClickListener(v -> {
            exit(false);
        });

        mTitleButton.setOnClickListener(v -> {
            exit(false);
        });

        mFullScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View fullScreenButton) {
                // false selects the landscape branch of switchRequestedOrientation.
                switchRequestedOrientation(false);
            }
        });

        return rootView;
    }

    /**
     * Initialize WebView dimensions for 16:9 aspect ratio with screen padding
     */
    private void initializePlayerDimensions() {
        // Calculate video dimensions with horizontal padding
        int screenWidth = UIUtils.getScreenWidth();
        // The player is inset 16dp on each side, matching the root padding applied by the portrait
        // popup layout.
        int horizontalPadding = UIUtils.getDpAsPixels(16);

        int videoWidth = screenWidth - (horizontalPadding * 2); // Subtract left + right padding
        // Example: width 1080 with 42 px of padding per side leaves 996 px, so the height is
        // round(996 × 9 / 16) = round(560.25) = 560. Only the height is changed, and the width
        // keeps its layout value.
        int videoHeight = Math.round(videoWidth * 9.0f / 16.0f);

        LogUtils.LOGD(TAG, "Initialize dimensions: width=" + videoWidth + ", height=" + videoHeight);

        ViewGroup.LayoutParams params = mWebView.getLayoutParams();
        params.height = videoHeight;
        mWebView.setLayoutParams(params);
    }

    /**
     * Setup WebView for YouTube video playback
     */
    private void setupWebView() {
        // Must run before any load, because the clients set here drive hideSpinner and showError
        // for every page.
        WebSettings webSettings = mWebView.getSettings();

        // Enable JavaScript for video player functionality
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);

        // Set viewport for mobile
        webSettings.setUseWideViewPort(true);

        // Security settings
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowContentAccess(false);
        // Allows the autoplay=1 embed to start without a tap inside the WebView.
        webSettings.setMediaPlaybackRequiresUserGesture(false);

        // Set custom user agent
        String userAgent = "Mozilla/5.0 (Linux; Android 10) AppleWebKit/537.36 " +
                "(KHTML, like Gecko) Chrome/91.0.4472.120 Mobile Safari/537.36";
        // Every request from this WebView, including the embedded iframe, carries this fixed
        // mobile Chrome user agent.
        webSettings.setUserAgentString(userAgent);

        // Set WebViewClient for page lifecycle management
        mWebView.setWebViewClient(new WebViewClient() {
            // Fires for each page load, including the about:blank that exit loads; hideSpinner
            // only changes visibility, so repeated calls are harmless.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LogUtils.LOGD(TAG, "WebView page finished loading: " + url);

                // Hide spinner once the page is loaded
                hideSpinner();
            }

            // Any main-frame load error routed here ends in showError, which closes the overlay
            // rather than leaving a blank player.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                LogUtils.LOGE(TAG, "WebView error: " + description + " (code: " + errorCode + ")");
                showError();
            }
        });

        // Set WebChromeClient for progress tracking
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                LogUtils.LOGD(TAG, "WebView loading progress: " + newProgress + "%");
                // Hides the spinner at full progress as well, in case onPageFinished arrives later
                // or not at all for the loaded HTML.
                if (newProgress == 100) {
                    hideSpinner();
                }
            }
        });
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registration spans attach to detach, so events can arrive while the view does not exist;
        // onEvent ignores them then.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        // Unregistering before super.onDetach matches the registration in onAttach, so no events
        // reach a detached fragment.
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the play flag so a recreated view starts with no pending request.
        mPlayRequestDone = false;

        // Destroy WebView to free resources
        if (mWebView != null) {
            // After destroy the field still refers to the destroyed WebView until onCreateView
            // binds a new one.
            mWebView.destroy();
        }
    }


    @Subscribe
    public void onEvent(PlayYoutubeVideoEvent event) {
        LogUtils.LOGD(TAG, "PlayYoutubeVideoEvent received:");
        if (mUniqueId == event.mUniqueId && getView() != null) {
            // The flag must be set before switchRequestedOrientation(true), which reads it to
            // choose the portrait layout.
            mIsFullPortraitMode = event.mExercise.isPortraitMode();
            switchRequestedOrientation(true);
            play(event.mExercise);
        }
    }



    /**
     * Despite its name, the argument chooses the layout: true requests portrait and rebuilds the
     * popup or full-portrait layout, and false requests landscape. Both branches end by forcing a
     * redraw and a relayout of the WebView.
     */
    private void switchRequestedOrientation(boolean isPortraitMode) {
        if (isPortraitMode) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            // Full-portrait mode drops the controls and padding and lets both the container and
            // the WebView fill the parent on a black background.
            if (mIsFullPortraitMode) {
                mButtonCloseView.setVisibility(View.VISIBLE);
                mControlLayout.setVisibility(View.GONE);
                mRootPlayer.setPadding(0, 0, 0, 0);
                mRootView.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.black));
                mYouTubePlayerContainer.setLayoutParams(new LinearLayoutCompat.LayoutParams(
                        LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.MATCH_PARENT));
                mWebView.setLayoutParams(new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                mYouTubePlayerContainer.invalidate();
                mWebView.invalidate();
            } else {
                // The popup layout repeats the 16:9 calculation from initializePlayerDimensions
                // but applies the height to the container, with the WebView filling it.
                mControlLayout.setVisibility(View.VISIBLE);
                mRootView.setPadding(UIUtils.getDpAsPixels(16), 0,
                        UIUtils.getDpAsPixels(16), 0);
                mRootView.setBackgroundColor(ContextCompat.getColor(getContext(),
                        R.color.popup_background_transparent));

                // Set exact dimensions for portrait mode with padding
                int screenWidth = UIUtils.getScreenWidth();
                int horizontalPadding = UIUtils.getDpAsPixels(16);

                int videoWidth = screenWidth - (horizontalPadding * 2); // Subtract left + right padding
                int videoHeight = Math.round(videoWidth * 9.0f / 16.0f);

                LogUtils.LOGD(TAG, "Portrait mode: width=" + videoWidth + ", calculated height=" + videoHeight);

                // The container sits in a LinearLayoutCompat and the WebView in a FrameLayout, so
                // each gets layout params of its parent's type.
                mYouTubePlayerContainer.setLayoutParams(new LinearLayoutCompat.LayoutParams(
                        LinearLayoutCompat.LayoutParams.MATCH_PARENT, videoHeight));
                mWebView.setLayoutParams(new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            }
        } else {
            // Landscape hides the controls and uses the side padding precomputed in onCreateView
            // to keep a roughly 16:9 player centered.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            mControlLayout.setVisibility(View.GONE);
            mRootView.setPadding(mPaddingLeftRight, 0, mPaddingLeftRight, 0);
            mRootView.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.black));

            int availableWidth = UIUtils.getScreenHeight(); // Use full screen height for width in landscape
            // Measured as portrait values, the screen width minus the status bar becomes the
            // usable height after rotation; availableWidth is only logged.
            int availableHeight = UIUtils.getScreenWidth() - UIUtils.getStatusBarHeight(); // Use full screen width minus status bar for height

            LogUtils.LOGD(TAG, "Landscape mode: available width=" + availableWidth + ", available height=" + availableHeight);

            mYouTubePlayerContainer.setLayoutParams(new LinearLayoutCompat.LayoutParams(
                    LinearLayoutCompat.LayoutParams.MATCH_PARENT, availableHeight));
            mWebView.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }

        // Force redraw
        mYouTubePlayerContainer.invalidate();
        // requestLayout is needed on top of invalidate because new layout params change size, not
        // just drawing.
        mWebView.invalidate();
        mWebView.requestLayout();
    }

    /**
     * True while the overlay root is shown, which play sets and hidePlayer clears.
     */
    public boolean isOpen() {
        return mRootView != null && mRootView.getVisibility() == View.VISIBLE;
    }


    /**
     * A non-empty video URL shows the spinner and loads the embed; an empty one goes straight to
     * showError, which toasts and exits.
     */
    private void play(ExercisePreview exercise) {
        // Mark the request
        mPlayRequestDone = true;
        // Retrieve params
        mYoutubeVideoUrl = exercise.video;
        mTitleTextView.setText(exercise.name);
        // Display popup
        mRootView.setVisibility(View.VISIBLE);
        // Display view
        if (!TextUtils.isEmpty(mYoutubeVideoUrl)) {
            showSpinner();
            loadYouTubeVideo();
        } else {
            showError();
        }
    }

    /**
     * Any exception while building or loading the page is logged, reported through
     * CrashlyticsUtils and turned into showError, so the caller never sees it.
     */
    private void loadYouTubeVideo() {
        try {
            // Extract parameters using existing method
            com.nornetia.ui.widget.youtube.YoutubeDialogFragment.YoutubeParameters parameters = extractUrlParameters(mYoutubeVideoUrl);

            // A URL that does not match the pattern leaves id null, and TextUtils.isEmpty treats
            // that as empty.
            if (TextUtils.isEmpty(parameters.id)) {
                LogUtils.LOGE(TAG, "Unable to extract video ID from URL: " + mYoutubeVideoUrl);
                showError();
                return;
            }

            // The server domain is used both as the embed origin parameter and as the base URL of
            // the loaded HTML, so both carry the same value. start takes the seconds parsed from
            // the "t" parameter, defaulting to 0.
            String baseUrl = HelpUtils.getServerDomain();

            // Build YouTube embed URL
            String embedUrl = String.format(
                    "https://www.youtube-nocookie.com/embed/%s?autoplay=1&rel=0&showinfo=0&playsinline=1&modestbranding=1&fs=0&iv_load_policy=3&disablekb=1&origin=%s&start=%d",
                    parameters.id,
                    baseUrl,
                    parameters.sequence
            );

            // The embed page is an iframe sized to the full viewport on a black, non-scrolling
            // body, so the WebView's own size decides the player size.
            LogUtils.LOGD(TAG, "Loading YouTube video with URL: " + embedUrl);

            // Create HTML content with iframe for YouTube embed
            String htmlContent = String.format(
                    "<!DOCTYPE html>" +
                            "<html>" +
                            "<head>" +
                            "<meta name='viewport' content='width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no'>" +
                            "<style>" +
                            "body { margin:0; padding:0; background:#000; overflow:hidden; }" +
                            "iframe { width:100vw; height:100vh; border:none; }" +
                            "</style>" +
                            "</head>" +
                            "<body>" +
                            "<iframe src='%s' frameborder='0' allow='accelerometer; autoplay; encrypted-media; gyroscope; picture-in-picture' allowfullscreen></iframe>" +
                            "</body>" +
                            "</html>",
                    embedUrl
            );

            // Load HTML content in WebView
            mWebView.loadDataWithBaseURL(baseUrl, htmlContent, "text/html", "UTF-8", null);

        } catch (Exception e) {
            // Errors are logged locally and also sent to CrashlyticsUtils before the overlay
            // closes.
            LogUtils.LOGE(TAG, "Error loading YouTube video", e);
            CrashlyticsUtils.log(TAG, e);
            showError();
        }
    }

    /**
     * The player stays INVISIBLE rather than GONE, so it keeps its layout space while loading.
     */
    private void showSpinner() {
        mSpinnerView.setVisibility(View.VISIBLE);
        mRootPlayer.setVisibility(View.INVISIBLE);
    }

    /**
     * Also makes the container visible, undoing any state left by the fade-out animation in
     * hidePlayer.
     */
    private void hideSpinner() {
        mSpinnerView.setVisibility(View.INVISIBLE);
        mRootPlayer.setVisibility(View.VISIBLE);
        mYouTubePlayerContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the spinner first so the toast does not show over a spinning loader, then closes the
     * overlay through the full exit path.
     */
    private void showError() {
        hideSpinner();
        ToastWrapper.showToast(getActivity(), getString(R.string.play_video_failed),
                Toast.LENGTH_SHORT);
        exit(false);
    }

    /**
     * true marks a close request that should first leave landscape. In that case only the portrait
     * layout is restored and playback continues. Otherwise playback stops and the overlay is
     * hidden.
     */
    public void exit(boolean byIntermediateCloseRequest) {
        // getActivity() is dereferenced here and in the later branches, so exit needs the fragment
        // to be attached.
        if (byIntermediateCloseRequest
                && (getActivity().getRequestedOrientation()
                == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)) {
            switchRequestedOrientation(true);
        } else {
            mPlayRequestDone = false;
            if (mWebView != null) {
                // Loading about:blank replaces the embed page, which stops audio and video without
                // destroying the WebView.
                mWebView.loadUrl("about:blank");
            }
            // Restores the portrait layout before hiding, so the next play starts from portrait.
            switchRequestedOrientation(true);
            hidePlayer();
        }
    }

    /**
     * Fades the container in and starts loading only when the animation ends. The isAdded check
     * stops the load if the fragment was removed meanwhile.
     */
    private void showPlayer() {
        mSpinnerView.setVisibility(View.INVISIBLE);
        mRootPlayer.setVisibility(View.VISIBLE);
        Animation fadeInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_enter_youtube_player);

        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (isAdded()) {
                    // Animation finished, load the video
                    loadYouTubeVideo();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        mYouTubePlayerContainer.startAnimation(fadeInAnimation);
    }

    /**
     * A visible player fades out before the root is set to GONE. If the player was not visible,
     * the root is hidden at once and portrait is requested directly.
     */
    private void hidePlayer() {
        if (mRootPlayer.getVisibility() == View.VISIBLE) {
            Animation fadeOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_exit_youtube_player);
            fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) { }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Skips the view change if the fragment was detached while the animation ran.
                    if (isAdded()) {
                        mRootView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) { }
            });
            mYouTubePlayerContainer.startAnimation(fadeOutAnimation);
        } else {
            mRootView.setVisibility(View.GONE);
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Holder for parsed URL values: id is the 11-character video id or null, and sequence is the
     * start offset in seconds, 0 when absent.
     */
    public static class YoutubeParameters {
        public String id;
        public int sequence = 0;
    }
}
