/*
 * Keeps a tagged string and the displayed text in step. The tagged string contains mention tags
 * that the span factory's regex matches, and may contain HTML. setTagsText turns each matched tag
 * into a StringTag, swaps the tag for its display text and then places spans over the new ranges.
 * getTagsText goes the other way by writing each MentionSpan's tag back over its range.
 * setSpanFactory must run before most other calls, since the tokenizer, span config, regex and
 * cursor threshold all come from the factory. The selection and touch overrides keep the caret and
 * any range out of the middle of a mention.
 */
package com.nornetia.ui.widget.mention;

import android.content.Context;
import android.text.Editable;
import android.text.Layout;
import android.text.Selection;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.accessibility.AccessibilityEvent;

import com.nornetia.ui.widget.mention.tag.HtmlParser;
import com.nornetia.ui.widget.mention.tag.MentionTag;
import com.nornetia.ui.widget.mention.tag.StringTag;
import com.nornetia.util.StringUtils;
import com.linkedin.android.spyglass.mentions.MentionSpan;
import com.linkedin.android.spyglass.mentions.Mentionable;
import com.linkedin.android.spyglass.mentions.MentionsEditable;
import com.linkedin.android.spyglass.tokenization.impl.WordTokenizer;
import com.linkedin.android.spyglass.ui.MentionsEditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExtendMentionsEditText extends MentionsEditText {
    private KeyPressed mKeyPressedListener;
    /**
     * Stays null until setSpanFactory runs; insertString and insertMentions return without editing
     * while it is null.
     */
    private WordTokenizer mTokenizer;
    /**
     * setListener, setTagsText and getTouchedSpan use this without a null check, so it has to be
     * set before they run.
     */
    private ExtendMentionSpanFactory mMentionSpanFactory;
    private OnLinkClickListener mLinkClickListener;
    private OnCopyCutPasteListener mOnCopyCutPasteListener;
    /**
     * Holds the withHtml value from the last setTagsText call, so replaceMention renders again in
     * the same mode.
     */
    private boolean mWithHtml;

    public ExtendMentionsEditText(Context context) {
        super(context);
        init();
    }

    public ExtendMentionsEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ExtendMentionsEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // The framework does not save or restore this view's text and spans, so a caller that
        // needs them back has to supply them again, for example through setTagsText.
        setSaveEnabled(false);
    }

    /**
     * Calling this again replaces the tokenizer and span config with new ones built from the new
     * factory.
     */
    public void setSpanFactory(ExtendMentionSpanFactory spanFactory) {
        mMentionSpanFactory = spanFactory;
        setMentionSpanFactory(mMentionSpanFactory);
        setMentionSpanConfig(mMentionSpanFactory.createMentionSpanConfig(getContext()));
        mTokenizer = mMentionSpanFactory.createWordTokenizer(getContext());
        setTokenizer(mTokenizer);
    }

    public void setListener(final ExtendMentionSpan.OnSelectMentionListener listener) {
        mMentionSpanFactory.setListener(listener);
    }

    public void setLinkClickListener(OnLinkClickListener linkClickListener) {
        mLinkClickListener = linkClickListener;
    }

    public void setCopyCutPasteListener(OnCopyCutPasteListener copyCutPasteListener) {
        this.mOnCopyCutPasteListener = copyCutPasteListener;
    }

    /**
     * Replaces the token around the caret with k, or inserts k at the token start when the token
     * is empty. If the tokenizer reports start 3 and end 6, those three characters become k and
     * the caret lands at 3 + k.length().
     */
    public void insertString(String k) {
        if (mTokenizer == null) return;
        final Editable editable = getEditableText();
        final int cursorPosition = getSelectionStart();
        final int start = mTokenizer.findTokenStart(editable, cursorPosition);
        final int end = mTokenizer.findTokenEnd(editable, cursorPosition);
        // A token range the tokenizer reports outside the text leaves the text as it is.
        if (start < 0 || end > editable.length()) return;
        if (start >= end) {
            editable.insert(start, k);
        } else {
            editable.replace(start, end, k);
        }
        Selection.setSelection(editable, start + k.length());
    }

    /**
     * Replaces the current token with the primary texts of the mentions, joined by newlines, then
     * puts one MentionSpan over each name. The tokenizer's by-pass flag is set for the edit and
     * cleared on both branches.
     */
    public void insertMentions(ArrayList<? extends Mentionable> mentions) {
        if (mTokenizer == null) return;
        ((ExerciseWordTokenizer) mTokenizer).setByPassSearchIndex(true);
        final Editable editable = getEditableText();
        final int selectionStart = getSelectionStart();
        final int selectionEnd = getSelectionEnd();
        final int start = mTokenizer.findTokenStart(editable, selectionStart);
        // Taking the later of the token end and the selection end makes a selected range be
        // replaced in full.
        int end = Math.max(mTokenizer.findTokenEnd(editable, selectionStart), selectionEnd);

        // 光标位于词首且没有选中文字时，只在光标处插入
        // 否则都要扩展到了end

        if (selectionStart == selectionEnd && selectionStart == start && selectionEnd < end) {
            // With no selection and the caret at the token start, end shrinks to the caret, so the
            // text is inserted and the word after it is kept.
            end = selectionEnd;
        }

        if (start >= 0 && end <= editable.length()) {
            // 删除其中所有的@
            if (start < end) { // 至少一个字符
                MentionSpan[] spans = editable.getSpans(start, end, MentionSpan.class);
                for (MentionSpan span : spans) {
                    // A mention that ends exactly at start lies just before the insertion point
                    // and keeps its span.
                    if (editable.getSpanEnd(span) != start) {
                        editable.removeSpan(span);
                    }
                }
            }
            String txt = "";
            for (Mentionable mentionable : mentions) {
                if (!TextUtils.isEmpty(txt)) {
                    txt += "\n";
                }
                txt += mentionable.getSuggestiblePrimaryText();
            }

            if (start >= end) {
                editable.insert(start, txt);
            } else {
                editable.replace(start, end, txt);
            }

            int offset = start + txt.length();
            int sequence = start;

            for (Mentionable mentionable : mentions) {
                MentionSpan mention = mMentionSpanFactory.createMentionSpan(mentionable);
                // Each span covers one name, and sequence then skips the single newline. Inserting
                // "Ann" and "Bo" at 4 gives "Ann\nBo", spans [4,7) and [8,10), and the caret at
                // 10.
                int endOffset = sequence + mentionable.getSuggestiblePrimaryText().length();
                editable.setSpan(mention, sequence, endOffset, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                sequence = endOffset + 1;
            }
            Selection.setSelection(editable, offset);

            ((ExerciseWordTokenizer) mTokenizer).setByPassSearchIndex(false);
        } else {
            ((ExerciseWordTokenizer) mTokenizer).setByPassSearchIndex(false);
        }
    }

    public String replaceMention(final CustomMentionable mentionable) {
        String content = getTagsText();
        Matcher m = Pattern.compile("<@(E)(\\d+)\\|(.+?)>").matcher(content);
        String regex = null;
        while (m.find()) {
            if (m.groupCount() >= 2 && StringUtils.equals(mentionable.getId(), m.group(2))) {
                regex = m.group(0);
                break;
            }
        }

        if (!TextUtils.isEmpty(regex)) {
            // \Q…\E makes the tag's characters count as literal in the pattern, and
            // quoteReplacement keeps any $ or \ in the new tag literal.
            regex = "\\Q" + regex + "\\E";
            content = content.replaceAll(regex, Matcher.quoteReplacement(mentionable.getMention()));
            setTagsText(content, mWithHtml);
        }

        return content;
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        // While we don't directly modify the selection here, we enforce that text
        // cursoring must not move inside a MentionSpan.
        if (selStart == selEnd) {
            // Move the cursor out of a MentionSpan if it landed inside one.
            if (!onCursorChanged(selStart)) {
                // Cursor didn't change. Need to re-notify accessibility.
                sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_TEXT_SELECTION_CHANGED);
            }
        } else {
            // For a range, the endpoints are widened instead of snapped, so that a selection
            // always holds whole mentions.
            updateSelectionIfRequired(selStart, selEnd);

            // Range selection. Need to re-notify accessibility.
            sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_TEXT_SELECTION_CHANGED);
        }
    }

    /*
     * 检查选择范围，保证不要落到MentionSpan里面
     */
    private void updateSelectionIfRequired(int start, int end) {
        // A start strictly inside a span moves back to that span's start, and an end strictly
        // inside a span moves forward to that span's end. With a span at [5,10), the selection
        // 7..12 becomes 5..12.
        boolean needsToUpdateSelection = false;
        final MentionsEditable editable = getMentionsText();

        MentionSpan startSpan = editable.getMentionSpanAtOffset(start);
        MentionSpan endSpan = editable.getMentionSpanAtOffset(end);
        if (editable.getSpanStart(startSpan) < start
                && start < editable.getSpanEnd(startSpan)) {
            start = editable.getSpanStart(startSpan);
            needsToUpdateSelection = true;
        }
        if (editable.getSpanStart(endSpan) < end && end < editable.getSpanEnd(endSpan)) {
            end = editable.getSpanEnd(endSpan);
            needsToUpdateSelection = true;
        }

        if (needsToUpdateSelection) {
            // setSelection fires onSelectionChanged again, but the new endpoints now sit on span
            // boundaries, so the same spans do not move them a second time.
            setSelection(start, end);
        }
    }

    /*
     * 检查光标位置，如果落在范围内，进行修改
     */
    private boolean onCursorChanged(final int selStart) {
        // A caret strictly inside the first span found at its offset snaps to the nearer edge, and
        // a tie goes to the start. With a span at [5,10), caret 8 compares 3 > 2 and moves to 10,
        // while caret 7 compares 2 > 3, which is false, and moves to 5. Returns true only when the
        // caret moved.
        boolean needsToUpdateSelection = false;
        Editable text = getText();
        if (text == null) {
            return false;
        }

        int newSelStart = selStart;
        MentionSpan[] spans = text.getSpans(selStart, selStart, MentionSpan.class);
        if (spans.length != 0) {
            MentionSpan span = spans[0];
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);

            if ((selStart > start) && (selStart < end)) {
                newSelStart = ((selStart - start) > (end - selStart)) ? end : start;
                needsToUpdateSelection = true;
            }
        }
        if (needsToUpdateSelection) {
            // Calling super fires onSelectionChanged again, and because the caret now sits on an
            // edge, that second pass moves nothing.
            super.setSelection(newSelStart);
            return true;
        }

        return false;
    }

    /*
     * 1, 判断点击在某个区域，这是不限制的 2, 要判断点击的x在不在这个范围里面，用来保证只有点到@区域才能取出来这个锁 3,
     * 判断点击的这个地方是不是在另外一段中间，这种要排除。
     */
    @Override
    protected MentionSpan getTouchedSpan(MotionEvent event) {
        // Turns the touch point into a text offset and returns the first span there. It returns
        // null when the touch falls within the first off characters after the span start or within
        // off characters of its end, which leaves those edges free for placing the caret.
        final Layout layout = getLayout();
        if (event == null || layout == null) {
            return null;
        }
        // pre-calculate x,y co-ordinates to detect overlap
        final int x = (int) event.getX();
        final int y = (int) event.getY();

        // Convert from view space to inline text layout space
        final int inlineX = x - getTotalPaddingLeft();
        final int inlineY = y - getTotalPaddingTop();
        final float adjustedX = inlineX + getScrollX();
        final float adjustedY = inlineY + getScrollY();

        final int line = layout.getLineForVertical((int) adjustedY);
        // lineStart holds the character offset nearest the touch on that line, not the start of
        // the line.
        final int lineStart = layout.getOffsetForHorizontal(line, adjustedX);

        final Editable text = getText();
        if (text != null && lineStart >= getText().length()) {
            // cursor was placed at an offset greater than the length of the
            // text. Ignore.
            return null;
        }

        // Find region currently touched
        final MentionSpan[] mentionSpans = getText().getSpans(lineStart, lineStart,
                MentionSpan.class);

        if (mentionSpans.length > 0) {
            int spanStart = text.getSpanStart(mentionSpans[0]);
            int spanEnd = text.getSpanEnd(mentionSpans[0]);
            int len = (spanEnd - spanStart) / 2;
            // off is the factory's cursor threshold, capped at half the span length, and one less
            // when the two are equal. For a span at [10,20) with threshold 3, off is 3: a touch at
            // 15 returns the span, while touches at 12 and 18 return null.
            int off = Math.min(mMentionSpanFactory.getCursorThreshold(), len);
            if (mMentionSpanFactory.getCursorThreshold() == len) {
                off = off - 1;
                off = Math.max(0, off);
            }
            if (off <= 0 || lineStart - spanStart > off) {
                // 最后可能会点到整个span的结尾，因为这个span是有结束标志的，所以也要考虑，但要注意off为0的情况
                int offset = spanEnd - lineStart;
                // When off is 0 or less, only a touch within one character of the span end is
                // ignored.
                if (offset < 0 || offset > (off <= 0 ? 1 : off))
                    return mentionSpans[0];
            }
        }
        return null;
    }

    public void setKeyPressedListener(KeyPressed listener) {
        mKeyPressedListener = listener;
    }

    /**
     * Rebuilds the tagged form by replacing the text of each mention span with its tag.
     */
    public String getTagsText() {
        String text = null;
        MentionsEditable mentionsText = getMentionsText();
        // With no mention spans, the displayed text is returned as it stands. Every span's mention
        // is cast to CustomMentionable, so each one has to be that type.
        text = getText().toString();
        List<MentionSpan> mentionsList = mentionsText.getMentionSpans();
        if (mentionsList.size() > 0) {
            // Only the spans' own ranges are replaced, from the last to the first so the positions
            // still to come stay valid; plain words and tags already put in are never matched.
            Collections.sort(mentionsList, (x, y) -> Integer.compare(mentionsText.getSpanStart(y), mentionsText.getSpanStart(x)));
            StringBuilder builder = new StringBuilder(text);
            for (MentionSpan mention : mentionsList) {
                builder.replace(mentionsText.getSpanStart(mention), mentionsText.getSpanEnd(mention),
                        ((CustomMentionable) mention.getMention()).getMention());
            }
            text = builder.toString();
        }
        return text;
    }

    /**
     * withHtml: 如果withHtml=true, tagsText中的HTML标签由HtmlParser解析
     */
    public void addMention(String tagsText, boolean withHtml) {
        // Appends the tag text and a trailing space to the current tagged text, then renders
        // everything again, so all existing spans are rebuilt from their tags.
        setTagsText(getTagsText().concat(tagsText).concat(" "), withHtml);
    }

    /**
     * withHtml: 如果withHtml=true, tagsText中的HTML标签由HtmlParser解析
     */
    public void setTagsText(String tagsText, boolean withHtml) {
        mWithHtml = withHtml;
        int length = tagsText != null ? tagsText.length() : 0;
        if (length > 0) {
            List<StringTag> spans = new ArrayList<>();
            MentionTag tag;
            List<String> exp = new ArrayList<>();
            // exp can carry several patterns joined by "|". Here it holds only the factory's
            // mention regex, wrapped in a group, and HtmlParser receives the same list.
            exp.add("(" + mMentionSpanFactory.getRegexMention() + ")");
            HtmlParser htmlParser = withHtml ? new HtmlParser(exp) : null;
            StringBuilder expressionBuilder = new StringBuilder();
            for (String r : exp) {
                expressionBuilder.append(r);
                expressionBuilder.append("|");
            }
            // Drops the trailing "|" added after the last pattern.
            expressionBuilder.setLength(expressionBuilder.length() - 1);
            Matcher matcher = Pattern.compile(expressionBuilder.toString()).matcher(tagsText);
            int tagMentionIndex = 0;
            while (matcher.find()) {
                StringTag added = null;
                if (withHtml) {
                    added = htmlParser.parse(matcher, mLinkClickListener);
                }
                // When the HTML parser yields nothing, the match is tried as a mention. A match
                // that yields neither stays in the text as raw characters.
                if (added == null) {
                    Mentionable mention = mMentionSpanFactory.createMentionFromMatcher(matcher);
                    if (mention != null) {
                        tag = new MentionTag(matcher.start(), matcher.end(), matcher.group(), mention, tagMentionIndex++,
                                mMentionSpanFactory);
                        added = tag;
                    }
                }
                if (added != null) {
                    spans.add(added);
                }
            }
            StringTag stringTag;
            int spanOffset;
            int spanEnd;
            String spanText;
            int offset = 0;
            int size = spans.size();
            for (int i = 0; i < size; i++) {
                stringTag = spans.get(i);
                // Shifts each tag by the total change in length made by the tags before it, then
                // ends it at start plus mText length. A 10-character tag at [2,12) with a
                // 3-character mText gives spanOffset -7 and range [2,5); a later 8-character tag
                // at [15,23) with a 2-character mText becomes [8,16) and then [8,10).
                stringTag.mStart += offset;
                stringTag.mEnd += offset;
                spanOffset = stringTag.mText.length() - (stringTag.mEnd - stringTag.mStart);
                stringTag.mEnd += spanOffset;
                offset += spanOffset;

                spanEnd = stringTag.mEnd;
                spanText = stringTag.mText;
                Pattern target = Pattern.compile(stringTag.mTag, Pattern.LITERAL);
                Matcher targetMatcher = target.matcher(tagsText);
                // Each tag is replaced as its first remaining literal copy, in match order, so the
                // copies before it have already been swapped out.
                tagsText = targetMatcher.replaceFirst(Matcher.quoteReplacement(spanText));
            }
            // The plain text is set first, because the span ranges computed above only apply to
            // the text once the tags are swapped out.
            setText(tagsText, spans, withHtml);

            MentionsEditable editable = getMentionsText();
            int count = spans.size();
            int totalLength = getText().length();
            for (int i = 0; i < count; i++) {
                StringTag stringTag2 = spans.get(i);
                Object[] tagSpans = stringTag2.getSpans();
                if (tagSpans != null && tagSpans.length > 0) {
                    // 如果超过范围，那么不set
                    if (totalLength < stringTag2.mEnd) {
                        // The first tag that reaches past the text's end stops the loop, so
                        // neither it nor any later tag gets spans.
                        break;
                    }
                    for (Object span : tagSpans) {
                        editable.setSpan(span, stringTag2.mStart, stringTag2.mEnd,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        } else {
            // Null or empty input clears the text; mWithHtml is still updated.
            super.setText("");
        }
    }

    /**
     * Package-private hook that sets only the plain text and ignores spans and withHtml; code in
     * this package can override it.
     */
    void setText(String tagsText, List<StringTag> spans, boolean withHtml) {
        super.setText(tagsText);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {

        // For the back key, the listener's result decides whether the event is consumed; every
        // other key returns false without calling super.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (mKeyPressedListener != null)
                return mKeyPressedListener.onKeyPreIme(true);
        }
        return false;
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // super runs first, so the listeners are told after the copy, cut or paste has been
        // applied.
        boolean consumed = super.onTextContextMenuItem(id);
        switch (id) {
            case android.R.id.paste: {
                if (mOnCopyCutPasteListener != null) {
                    mOnCopyCutPasteListener.onPaste();
                }

                // Pasted text can bring spans in, so after a paste the click listener is set on
                // the mentions again.
                consolidateSpans();
            }
            break;
            case android.R.id.cut: {
                if (mOnCopyCutPasteListener != null) {
                    mOnCopyCutPasteListener.onCut();
                }
            }
            break;
            case android.R.id.copy: {
                if (mOnCopyCutPasteListener != null) {
                    mOnCopyCutPasteListener.onCopy();
                }
            }
            break;
        }

        return consumed;
    }

    /**
     * Gives every ExtendMentionSpan in the text the factory's current listener, not only spans
     * that came from the paste.
     */
    private void consolidateSpans() {
        MentionsEditable editable = getMentionsText();
        List<MentionSpan> spans = editable.getMentionSpans();

        for (MentionSpan span : spans) {
            if (span instanceof ExtendMentionSpan && mMentionSpanFactory != null) {
                ((ExtendMentionSpan) span).setClickListener(mMentionSpanFactory.mListener);
            }
        }
    }

    public interface OnCopyCutPasteListener {
        void onCopy();

        void onCut();

        void onPaste();
    }

    /**
     * setTagsText passes this to HtmlParser.parse when it parses HTML.
     */
    public interface OnLinkClickListener {
        void onClick(String url);
    }

    /**
     * onKeyPreIme calls this only for the back key, always passing true.
     */
    public interface KeyPressed {
        boolean onKeyPreIme(boolean fromHardKey);
    }
}
