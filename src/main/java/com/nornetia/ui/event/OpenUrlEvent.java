package com.nornetia.ui.event;

/**
 * Opens an url, in the app or in an external browser.
 */
public class OpenUrlEvent extends BaseEvent {

    public final String mUrl;
    public final boolean mIsExternalLink;


    /**
     * When isExternalLink is true, the url goes to an external browser.
     */
    public OpenUrlEvent(String url, boolean isExternalLink) {
        mUrl = url;
        mIsExternalLink = isExternalLink;
    }
}
