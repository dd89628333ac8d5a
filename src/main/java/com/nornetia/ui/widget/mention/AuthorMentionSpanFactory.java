/*
 * Configures mentions of users and clubs. It builds AuthorMentionSpan spans bound to the shared
 * listener, creates a word tokenizer triggered by "@", and parses stored tags back into
 * UserPreview or ClubPreview objects. The fromEditor flag passed to the constructor changes the
 * tokenizer threshold and the full name shown.
 */
package com.nornetia.ui.widget.mention;

import android.content.Context;

import com.nornetia.model.club.ClubPreview;
import com.nornetia.model.user.UserPreview;
import com.nornetia.util.HelpUtils;
import com.linkedin.android.spyglass.mentions.MentionSpan;
import com.linkedin.android.spyglass.mentions.MentionSpanConfig;
import com.linkedin.android.spyglass.mentions.Mentionable;
import com.linkedin.android.spyglass.tokenization.impl.WordTokenizer;
import com.linkedin.android.spyglass.tokenization.impl.WordTokenizerConfig;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Mentions of users ("<@U12|name>") and clubs ("<@C12|name>"), typed with "@".
 */
public class AuthorMentionSpanFactory extends ExtendMentionSpanFactory {

    private static final int MAX_NUM_KEYWORDS = 2;
    private static final int CURSOR_THRESHOLD = 1;
    public static final String REGEX_MENTION = "<@([CU])(\\d+)\\|(.+?)>";
    /**
     * Typing one of these characters ends the current keyword. The line separator is taken from
     * the running system.
     */
    private final String mWordBreakChars = " .,;:" + System.getProperty("line.separator");

    public AuthorMentionSpanFactory() {
        this(false);
    }

    public AuthorMentionSpanFactory(boolean fromEditor) {
        super(fromEditor);
        // Compiled once here and reused by createMentionFromMatcher for every tag.
        mPatternTag = Pattern.compile(REGEX_MENTION);
    }

    @Override
    public MentionSpan createMentionSpan(Mentionable mention, MentionSpanConfig config) {
        return config != null ? new AuthorMentionSpan(mention, config, mListener)
                : new AuthorMentionSpan(mention, mListener);
    }

    @Override
    public String getMentionFullName(CustomMentionable mention, int index) {
        return mention.getFullName(mFromEditor);
    }

    @Override
    public WordTokenizer createWordTokenizer(Context ctx) {
        // The threshold is 1 in the editor and 0 elsewhere, and at most 2 keywords make up one
        // query.
        WordTokenizerConfig config = new WordTokenizerConfig.Builder()
                .setThreshold(mFromEditor ? 1 : 0)
                .setMaxNumKeywords(MAX_NUM_KEYWORDS)
                .setExplicitChars("@")
                .setWordBreakChars(mWordBreakChars)
                .build();
        return new ExtendWordTokenizer(config);
    }

    @Override
    public String getRegexMention() {
        return REGEX_MENTION;
    }

    @Override
    public Mentionable createMentionFromMatcher(Matcher matcher) {
        // Matches the found text again with this pattern to read its groups. When the text holds
        // no tag, null is returned.
        mMatcherTag = mPatternTag.matcher(matcher.group(0));
        if (mMatcherTag.find() && mMatcherTag.groupCount() >= 2) {
            long id = HelpUtils.toLong(mMatcherTag.group(2));
            // The whole tag is the author's mention, from which its name is read back.
            String mentionTag = mMatcherTag.group();
            // A user gets only its id and the whole tag, while a club gets both through its
            // constructor. Any other letter returns null.
            if ("U".equals(mMatcherTag.group(1))) {
                UserPreview user = new UserPreview();
                user.id = id;
                user.mention = mentionTag;
                return user;
            } else if ("C".equals(mMatcherTag.group(1))) {
                return new ClubPreview(id, mentionTag);
            }
        }
        return null;
    }

    @Override
    protected int getCursorThresholdFromEditor() {
        return CURSOR_THRESHOLD;
    }
}
