/*
 * Recognises anchor, bold and italic HTML fragments inside text matched by a larger pattern. The
 * constructor adds all three patterns, each wrapped in a group, to the caller's list, which
 * therefore must accept additions. parse picks a handler by the matched text's start and end
 * markers. Each handler re-runs its own regex on that text to pull out the inner parts, then
 * builds a tag with the outer match's positions.
 */
package com.nornetia.ui.widget.mention.tag;

import com.nornetia.ui.widget.mention.ExtendMentionsEditText;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlParser {

    private final String REGEX_LINK = "(?i)<a([^>]+)>(.+?)</a>";
    private final String REGEX_BOLD = "<b>(.+?)</b>";
    private final String REGEX_ITALIC = "<i>(.+?)</i>";

    /**
     * Group 1 keeps the surrounding quotes of a quoted value; treatLinkTag drops them.
     */
    private final String REGEX_HREF= "\\s*(?i)href\\s*=\\s*(\"([^\"]*\")|'[^']*'|([^'\">\\s]+))";

    private final String TAG_HREF_BEGIN = "<a ";
    private final String TAG_HREF_END = "</a>";
    private final String TAG_BOLD_BEGIN = "<b>";
    private final String TAG_BOLD_END = "</b>";
    private final String TAG_ITALIC_BEGIN = "<i>";
    private final String TAG_ITALIC_END = "</i>";

    private Pattern mPatternTag;
    private final Pattern mPatternLink;

    /**
     * The handlers overwrite mPatternTag and mMatcherTag on every call, so one parser must not
     * serve two parses at once.
     */
    private Matcher mMatcherTag;

    public HtmlParser(List<String> lstTags) {

        lstTags.add("(" + REGEX_LINK + ")");
        lstTags.add("(" + REGEX_BOLD + ")");
        lstTags.add("(" + REGEX_ITALIC + ")");

        mPatternLink = Pattern.compile(REGEX_HREF);
    }

    public StringTag parse(Matcher matcher, ExtendMentionsEditText.OnLinkClickListener onClickListener) {

        String s = matcher.group(0);

        // These checks are case-sensitive and need "<a " with a space. Any fragment that fits none
        // of them yields null.
        if (s.startsWith(TAG_HREF_BEGIN) && s.endsWith(TAG_HREF_END)) {
            return treatLinkTag(matcher, onClickListener);
        } else if (s.startsWith(TAG_BOLD_BEGIN) && s.endsWith(TAG_BOLD_END)) {
            return treatBoldTag(matcher);
        } else if (s.startsWith(TAG_ITALIC_BEGIN) && s.endsWith(TAG_ITALIC_END)) {
            return treatItalicTag(matcher);
        } else {
            return null;
        }
    }

    private StringTag treatLinkTag(Matcher matcher, ExtendMentionsEditText.OnLinkClickListener onClickListener) {
        String s;

        mPatternTag = Pattern.compile(REGEX_LINK);
        mMatcherTag = mPatternTag.matcher(matcher.group(0));

        if (mMatcherTag.find()) {

            // Get the attributes
            s = mMatcherTag.group(1);

            // Get the url
            Matcher matcher2 = mPatternLink.matcher(s);
            if (matcher2.find()) {
                // For href="p", group 1 is "\"p\""; the backreference removes the quotes only when
                // both ends carry the same quote mark, giving p.
                String url = matcher2.group(1).replaceAll("^([\"'])(.*)\\1$", "$2");

                // Final Name
                String name = mMatcherTag.group(2);

                // Example: "<a href='p'>Site</a>" starting at 4 gives start 4, end 24, the whole
                // markup as tag, Site as text and p as url.
                return new HtmlLinkTag(matcher.start(), matcher.end(), matcher.group(), name, url, onClickListener);
            }
        }
        // Also returns null when the attributes hold no href.
        return null;
    }


    private StringTag treatBoldTag(Matcher matcher) {
        String s;

        mPatternTag = Pattern.compile(REGEX_BOLD);
        mMatcherTag = mPatternTag.matcher(matcher.group(0));

        if (mMatcherTag.find()) {
            // Get the name
            s = mMatcherTag.group(1);

            // Example: "<b>hi</b>" matched at 5 gives an HtmlBoldTag(5, 14, "<b>hi</b>", "hi").
            return new HtmlBoldTag(matcher.start(), matcher.end(), matcher.group(), s);
        }
        return null;
    }

    private StringTag treatItalicTag(Matcher matcher) {
        String s;

        mPatternTag = Pattern.compile(REGEX_ITALIC);
        mMatcherTag = mPatternTag.matcher(matcher.group(0));

        if (mMatcherTag.find()) {
            // Get the name
            s = mMatcherTag.group(1);

            return new HtmlItalicTag(matcher.start(), matcher.end(), matcher.group(), s);
        }
        return null;
    }
}
