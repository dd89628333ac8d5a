/*
 * A link range styled with two spans. A URLSpan holds the address, and a ClickableSpan passes the
 * same address to an optional listener.
 */
package com.nornetia.ui.widget.mention.tag;

import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;

import com.nornetia.ui.widget.mention.ExtendMentionsEditText;

public class HtmlLinkTag extends StringTag {

    private final String mUrl;
    private final ExtendMentionsEditText.OnLinkClickListener mLinkClickListener;

    public HtmlLinkTag(int start, int end, String tag, String text, String url, ExtendMentionsEditText.OnLinkClickListener linkClickListener) {
        super(start, end, tag, text);

        mUrl = url;
        mLinkClickListener = linkClickListener;
    }

    @Override
    public Object[] getSpans() {
        // Both spans are returned together, so a click can reach the URLSpan as well as the
        // listener.
        return new ClickableSpan[]{
                new URLSpan(mUrl),
                new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // If no listener was given, this span does nothing on click.
                        if (mLinkClickListener != null)
                            mLinkClickListener.onClick(mUrl);
                    }
                }
        };
    }
}
