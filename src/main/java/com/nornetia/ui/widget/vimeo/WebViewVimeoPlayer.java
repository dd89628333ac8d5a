/*
 * WebView set up for embedded media playback. Each of the five constructors calls init, which
 * enables JavaScript, lets media start without a user gesture and makes loads skip the cache.
 */
package com.nornetia.ui.widget.vimeo;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class WebViewVimeoPlayer extends WebView{

    public WebViewVimeoPlayer(Context context) {
        super(context);
        init();
    }

    public WebViewVimeoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }    
    
    public WebViewVimeoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public WebViewVimeoPlayer(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public WebViewVimeoPlayer(Context context, AttributeSet attrs, int defStyleAttr,
            boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
        init();
    }

    private void init(){
	WebSettings settings = getSettings();
	settings.setJavaScriptEnabled(true);
	// Without this, playback started by page script would wait for a user tap.
	settings.setMediaPlaybackRequiresUserGesture(false);
	// LOAD_NO_CACHE fetches every load from the network and ignores cached copies.
	settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    }
}
