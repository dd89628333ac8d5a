/*
 * Feeds tagged text containing an anchor into the mention edit text. It checks that the anchor
 * markup is removed from the visible text and that a URLSpan carrying the href covers exactly the
 * link words. The span factory is installed before the text is set.
 */
package com.nornetia.newsfeed;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.text.Editable;
import android.text.style.URLSpan;

import androidx.test.core.app.ApplicationProvider;
import androidx.test.ext.junit.runners.AndroidJUnit4;

import com.nornetia.ui.widget.mention.AuthorMentionSpanFactory;
import com.nornetia.ui.widget.mention.ExtendMentionsEditText;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Links in comments and workout descriptions ("<a href=...>") are shown as their text and open
 * their address.
 */
@RunWith(AndroidJUnit4.class)
public class CommentLinksTest {

    private final Context mContext = ApplicationProvider.getApplicationContext();

    @Test
    public void quotedLinkOpensItsAddress() {
        ExtendMentionsEditText edit = new ExtendMentionsEditText(mContext);
        edit.setSpanFactory(new AuthorMentionSpanFactory(true));
        edit.setTagsText("Read <a href=\"https://example.com/plan\">the plan</a> first", true);

        Editable text = edit.getText();
        assertEquals("Read the plan first", text.toString());
        // Exactly one URLSpan is expected, and its start and end must enclose "the plan", so a tap
        // anywhere on those words opens the href.
        URLSpan[] links = text.getSpans(0, text.length(), URLSpan.class);
        assertEquals(1, links.length);
        assertEquals("https://example.com/plan", links[0].getURL());
        assertEquals("the plan", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
    }
}
