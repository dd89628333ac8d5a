/*
 * Checks how ExtendMentionsEditText turns tagged server text into visible mention spans and back,
 * and how HashTagHelper marks hashtags in a TextView and an EditText. Mention tests load text with
 * setTagsText, compare the shown text and the span mentions, and require getTagsText to return the
 * original string unchanged. Hashtag tests count clickable and colour spans, and click the spans
 * to collect the words passed to the listener. The views are built directly on the application
 * context, with no activity or server.
 */
package com.nornetia.newsfeed;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;
import androidx.test.ext.junit.runners.AndroidJUnit4;

import com.linkedin.android.spyglass.mentions.MentionSpan;
import com.nornetia.model.club.ClubPreview;
import com.nornetia.model.user.UserPreview;
import com.nornetia.ui.widget.hashtaghelper.HashTagHelper;
import com.nornetia.ui.widget.mention.AuthorMentionSpanFactory;
import com.nornetia.ui.widget.mention.ExerciseMentionSpanFactory;
import com.nornetia.ui.widget.mention.ExtendMentionsEditText;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.List;

/**
 * The text of posts and comments: mentions of users and clubs ("<@U2|name>") shown as spans and
 * sent back as tags, and #hashtags coloured and clickable.
 */
@RunWith(AndroidJUnit4.class)
public class MentionsAndHashTagsTest {

    /**
     * The application context is enough because none of these views is attached to a window.
     */
    private final Context mContext = ApplicationProvider.getApplicationContext();

    @Test
    public void mentionTagsBecomeSpansAndBackTags() {
        String tagged = "Leg day with <@U2|Lina Berg> at <@C1001|Riverside Gym>!";
        ExtendMentionsEditText edit = new ExtendMentionsEditText(mContext);
        // This factory builds the spans for user (U) and club (C) tags, as the casts below rely
        // on.
        edit.setSpanFactory(new AuthorMentionSpanFactory(true));
        edit.setTagsText(tagged, false);

        // Each tag shows as "@" plus its name, so ids and brackets vanish from the visible text.
        assertEquals("Leg day with @Lina Berg at @Riverside Gym!", edit.getText().toString());
        List<MentionSpan> spans = edit.getMentionsText().getMentionSpans();
        assertEquals(2, spans.size());
        Editable text = edit.getText();
        // The two spans are ordered by their start in the text, not by list position: the earlier
        // one is the user, the later one the club.
        MentionSpan user = text.getSpanStart(spans.get(0)) < text.getSpanStart(spans.get(1)) ? spans.get(0) : spans.get(1);
        MentionSpan club = user == spans.get(0) ? spans.get(1) : spans.get(0);
        assertEquals("@Lina Berg", text.subSequence(text.getSpanStart(user), text.getSpanEnd(user)).toString());
        // Each mention keeps the id from its tag: 2 for U2 and 1001 for C1001.
        assertEquals(2, ((UserPreview) user.getMention()).id);
        assertEquals("@Riverside Gym", text.subSequence(text.getSpanStart(club), text.getSpanEnd(club)).toString());
        assertEquals(1001, ((ClubPreview) club.getMention()).id);

        // The spans turn back into exactly the tagged string that was loaded.
        assertEquals(tagged, edit.getTagsText());
    }

    @Test
    public void mentionNamesKeepTheirDollarSigns() {
        // A "$" in a club's name is text, not a group reference, when shown and when sent back.
        String tagged = "Leg day at <@C1001|Gym $5>!";
        ExtendMentionsEditText edit = new ExtendMentionsEditText(mContext);
        edit.setSpanFactory(new AuthorMentionSpanFactory(true));
        edit.setTagsText(tagged, false);

        assertEquals("Leg day at @Gym $5!", edit.getText().toString());
        // The dollar sign neither splits the mention nor adds one, so there is still a single
        // span.
        assertEquals(1, edit.getMentionsText().getMentionSpans().size());
        assertEquals(tagged, edit.getTagsText());
    }

    @Test
    public void eachMentionGetsItsOwnTagAndPlainWordsStayText() {
        // "Squat" is the start of "Squat Jump" and is also typed once as a plain word.
        String exercises = "Squat first, then <@E5|Squat> and <@E6|Squat Jump>";
        ExtendMentionsEditText edit = new ExtendMentionsEditText(mContext);
        edit.setSpanFactory(new ExerciseMentionSpanFactory());
        // Exercise tags show without an "@": "<@E5|Squat>" becomes plain "Squat".
        edit.setTagsText(exercises, false);
        assertEquals("Squat first, then Squat and Squat Jump", edit.getText().toString());
        // The typed "Squat" stays text, and each span returns its own id, E5 and E6, although
        // "Squat" is a prefix of "Squat Jump".
        assertEquals(exercises, edit.getTagsText());

        // Two members who go by the same name, and a longer name typed after one of them.
        String users = "<@U2|Lina Berg> meets <@U3|Lina Berg> and @Lina Bergson";
        edit = new ExtendMentionsEditText(mContext);
        edit.setSpanFactory(new AuthorMentionSpanFactory(true));
        edit.setTagsText(users, false);
        // Both "Lina Berg" spans keep their own ids, U2 and U3, and the typed "@Lina Bergson"
        // stays text instead of becoming a third tag.
        assertEquals(users, edit.getTagsText());
    }

    @Test
    public void hashTagsAreClickableWithoutTheirSign() {
        TextView view = new TextView(mContext);
        // Two hashtags, plus a "#" followed by a space that must not count as one.
        view.setText("Monday #LegDay and #run_5k, not # alone");
        List<String> clicked = new ArrayList<>();
        // The creator takes the colour and the click listener, here collecting each tag; handle
        // puts the spans on the view's text.
        HashTagHelper.Creator.create(Color.RED, clicked::add).handle(view);

        Spanned text = (Spanned) view.getText();
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        // Two spans, for #LegDay and #run_5k, so the underscore and the digits belong to the tag;
        // the lone "#" gives none.
        assertEquals(2, spans.length);
        ClickableSpan first = text.getSpanStart(spans[0]) < text.getSpanStart(spans[1]) ? spans[0] : spans[1];
        ClickableSpan second = first == spans[0] ? spans[1] : spans[0];
        // The span covers the "#" while the click passes the word without it.
        assertEquals("#LegDay", text.subSequence(text.getSpanStart(first), text.getSpanEnd(first)).toString());
        first.onClick(view);
        second.onClick(view);
        // The spans are clicked in text order, so the list checks both words and that the sign is
        // stripped.
        assertEquals(List.of("LegDay", "run_5k"), clicked);
    }

    @Test
    public void typedHashTagsAreOnlyColouredAndFollowTheText() {
        EditText edit = new EditText(mContext);
        // The leading true sets the mode checked below: colour spans only, and no clickable spans,
        // so the listener is left empty.
        HashTagHelper.Creator.create(true, Color.RED, tag -> {
        }).handle(edit);

        edit.setText("#Run fast");
        Editable text = edit.getText();
        assertEquals(0, text.getSpans(0, text.length(), ClickableSpan.class).length);
        // The single "#Run" gives one colour span and no clickable span.
        assertEquals(1, text.getSpans(0, text.length(), ForegroundColorSpan.class).length);

        text.append(" #again");
        // Appending " #again" adds a second colour span, so the spans keep following edits made
        // after handle.
        assertEquals(2, text.getSpans(0, text.length(), ForegroundColorSpan.class).length);
        // Replacing chars 0 to 4, "#Run", with "Run" drops the sign, and its colour span goes with
        // it, leaving only the span for #again.
        text.replace(0, 4, "Run");
        assertEquals(1, text.getSpans(0, text.length(), ForegroundColorSpan.class).length);
    }
}
