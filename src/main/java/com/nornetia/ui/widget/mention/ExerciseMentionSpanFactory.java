/*
 * Turns exercise mention tags of the form <@E digits|text> into ExercisePreview mentions, and
 * builds the spans and the tokenizer an editor uses to show and type them. The constructors chain
 * down to the five-argument one, which compiles the shared tag pattern and sets the text color.
 * Each ExerciseMentionSpan gets the base class's cached span config and its listener. Typing '#'
 * starts tokenizing, and the editor flag raises both the tokenizer threshold and the cursor
 * threshold.
 */
package com.nornetia.ui.widget.mention;

import android.content.Context;

import com.nornetia.model.exercise.ExercisePreview;
import com.nornetia.util.ColorUtils;
import com.nornetia.util.HelpUtils;
import com.linkedin.android.spyglass.mentions.MentionSpan;
import com.linkedin.android.spyglass.mentions.MentionSpanConfig;
import com.linkedin.android.spyglass.mentions.Mentionable;
import com.linkedin.android.spyglass.tokenization.impl.WordTokenizer;
import com.linkedin.android.spyglass.tokenization.impl.WordTokenizerConfig;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExerciseMentionSpanFactory extends ExtendMentionSpanFactory {

    private static final int MAX_NUM_KEYWORDS = 5;
    private static final int CURSOR_THRESHOLD = 2;
    public static final String REGEX_MENTION = "<@(E)(\\d+)\\|(.+?)>";
    /**
     * Any of these characters ends a typed keyword; the line separator comes from the platform, so
     * it may be "\n" or "\r\n".
     */
    private final String mWordBreakChars = " .,;:" + System.getProperty("line.separator");
    private final boolean mWithUnderline;
    private final boolean mWithBold;

    public ExerciseMentionSpanFactory() {
        this(true);
    }

    public ExerciseMentionSpanFactory(boolean withUnderline) {
        this(withUnderline, false);
    }

    public ExerciseMentionSpanFactory(boolean withUnderline, boolean withBold) {
        this(withUnderline, withBold, false);
    }

    public ExerciseMentionSpanFactory(boolean withUnderline, boolean withBold, boolean fromEditor) {
        this(withUnderline, withBold, fromEditor, ColorUtils.getTextMentionColor());
    }

    public ExerciseMentionSpanFactory(boolean withUnderline, boolean withBold, boolean fromEditor, int mentionTextColor) {
        super(fromEditor);
        this.mWithUnderline = withUnderline;
        this.mWithBold = withBold;
        mPatternTag = Pattern.compile(REGEX_MENTION);
        mMentionTextColor = mentionTextColor;
    }

    @Override
    public String getMentionFullName(CustomMentionable mention, int index) {
        return mention.getFullName(mFromEditor);
    }

    @Override
    public MentionSpan createMentionSpan(Mentionable mention, MentionSpanConfig mentionSpanConfig) {
        // A null config, as happens before createMentionSpanConfig has run, selects the span
        // constructor that takes none.
        return mentionSpanConfig != null ?
                new ExerciseMentionSpan(mWithUnderline, mWithBold, mFromEditor, mention, mentionSpanConfig, mListener)
                : new ExerciseMentionSpan(mWithUnderline, mWithBold, mFromEditor, mention, mListener);
    }

    @Override
    public WordTokenizer createWordTokenizer(Context ctx) {
        // In the editor one character must follow the '#' before a query counts, elsewhere none;
        // at most five keywords are kept.
        WordTokenizerConfig config = new WordTokenizerConfig.Builder()
                .setThreshold(mFromEditor ? 1 : 0)
                .setMaxNumKeywords(MAX_NUM_KEYWORDS)
                .setExplicitChars("#")
                .setWordBreakChars(mWordBreakChars)
                .build();
        return new ExerciseWordTokenizer(config);
    }

    @Override
    public String getRegexMention() {
        return REGEX_MENTION;
    }

    @Override
    public Mentionable createMentionFromMatcher(Matcher matcher) {
        // Runs the tag pattern again on the whole outer match and stores the matcher in the shared
        // field, so each call replaces the previous call's matcher state.
        mMatcherTag = mPatternTag.matcher(matcher.group(0));
        if (mMatcherTag.find()) {
            if (mMatcherTag.groupCount() >= 2) {

                long id = HelpUtils.toLong(mMatcherTag.group(2));

                // The full tag text, for example "<@E42|Squats>", goes to the preview along with
                // the parsed id.
                String deleteTag = mMatcherTag.group();

                if (mMatcherTag.group(1).equals("E")) {
                    return new ExercisePreview(id, deleteTag);
                }
            }
        }
        // Input that the tag pattern does not match yields null rather than a mention.
        return null;
    }

    @Override
    public int getCursorThresholdFromEditor() {
        // The base class's getCursorThreshold returns this only when the factory was built for the
        // editor.
        return CURSOR_THRESHOLD;
    }

}
