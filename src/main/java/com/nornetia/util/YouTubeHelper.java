package com.nornetia.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Recognises YouTube video links.
 */
public class YouTubeHelper {

    /**
     * Case-insensitive; youtu.be/abc matches, but a bare host with nothing after the slash fails,
     * since .+ needs a path.
     */
    private static final Pattern YOUTUBE_URL = Pattern.compile(
            "^(https?://)?(www\\.|m\\.)?(youtube\\.com|youtu\\.be|youtube-nocookie\\.com)/.+",
            Pattern.CASE_INSENSITIVE);

    private YouTubeHelper() {
    }

    public static boolean isYoutubeUrl(String url) {
        return !TextUtils.isEmpty(url) && YOUTUBE_URL.matcher(url.trim()).matches();
    }
}
