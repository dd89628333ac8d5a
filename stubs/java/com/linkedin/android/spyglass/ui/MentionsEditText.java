// Stand-in for LinkedIn spyglass's MentionsEditText, written for this project: an EditText that
// keeps mentions as MentionSpans over their names and asks for suggestions while a mention is
// being typed.
package com.linkedin.android.spyglass.ui;

import android.content.Context;
import android.text.Editable;
import android.text.Layout;
import android.text.Selection;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

import com.linkedin.android.spyglass.mentions.MentionSpan;
import com.linkedin.android.spyglass.mentions.MentionSpanConfig;
import com.linkedin.android.spyglass.mentions.Mentionable;
import com.linkedin.android.spyglass.mentions.MentionsEditable;
import com.linkedin.android.spyglass.suggestions.interfaces.SuggestionsVisibilityManager;
import com.linkedin.android.spyglass.tokenization.QueryToken;
import com.linkedin.android.spyglass.tokenization.impl.WordTokenizer;
import com.linkedin.android.spyglass.tokenization.interfaces.QueryTokenReceiver;

import java.util.ArrayList;
import java.util.List;

/**
 * Text editor with mentions.
 * <ul>
 * <li>Its text is a {@link MentionsEditable}; each mention is a {@link MentionSpan} made by the
 * {@link MentionSpanFactory} over the name the span displays.</li>
 * <li>After each edit, the tokenizer finds the token at the cursor; when it is a valid mention
 * query, the {@link QueryTokenReceiver} gets it, and otherwise the suggestions are hidden.</li>
 * <li>{@link #insertMention(Mentionable)} replaces the token at the cursor with the mention
 * followed by a space.</li>
 * <li>An edit that cuts into a mention's text removes the mention: with
 * {@link Mentionable.MentionDeleteStyle#FULL_DELETE} its remaining text goes too, otherwise that
 * text stays as plain text.</li>
 * <li>A tap on a mention (as {@link #getTouchedSpan(MotionEvent)} finds it) calls its span's
 * onClick.</li>
 * </ul>
 */
public class MentionsEditText extends AppCompatEditText {
    private WordTokenizer mTokenizer;
    private QueryTokenReceiver mQueryTokenReceiver;
    private SuggestionsVisibilityManager mSuggestionsVisibilityManager;
    private MentionSpanFactory mMentionSpanFactory = new MentionSpanFactory();
    private MentionSpanConfig mMentionSpanConfig = new MentionSpanConfig.Builder().build();
    /** Mentions cut into by the edit in progress. */
    private final List<MentionSpan> mBrokenMentions = new ArrayList<>();
    /** Set while this class edits the text itself, so the watcher leaves those edits alone. */
    private boolean mIsEditingInternally;

    /** Makes the mention spans of a mentions editor. */
    public static class MentionSpanFactory {
        public MentionSpan createMentionSpan(@NonNull Mentionable mention, @Nullable MentionSpanConfig config) {
            return config != null ? new MentionSpan(mention, config) : new MentionSpan(mention);
        }
    }

    public MentionsEditText(@NonNull Context context) {
        super(context);
        init();
    }

    public MentionsEditText(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MentionsEditText(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setEditableFactory(new Editable.Factory() {
            @Override
            public Editable newEditable(CharSequence source) {
                return new MentionsEditable(source);
            }
        });
        // The text set while inflating was made before the factory: wrap it again.
        final CharSequence initial = getText();
        setText(initial != null ? initial : "");
        addTextChangedListener(new MentionWatcher());
    }

    public void setTokenizer(@Nullable WordTokenizer tokenizer) {
        mTokenizer = tokenizer;
    }

    public void setQueryTokenReceiver(@Nullable QueryTokenReceiver queryTokenReceiver) {
        mQueryTokenReceiver = queryTokenReceiver;
    }

    public void setSuggestionsVisibilityManager(@Nullable SuggestionsVisibilityManager suggestionsVisibilityManager) {
        mSuggestionsVisibilityManager = suggestionsVisibilityManager;
    }

    public void setMentionSpanFactory(@NonNull MentionSpanFactory factory) {
        mMentionSpanFactory = factory;
    }

    public void setMentionSpanConfig(@NonNull MentionSpanConfig config) {
        mMentionSpanConfig = config;
    }

    /** The text with its mentions. */
    @NonNull
    public MentionsEditable getMentionsText() {
        final Editable text = getText();
        if (text instanceof MentionsEditable) {
            return (MentionsEditable) text;
        }
        return new MentionsEditable(text != null ? text : "");
    }

    /**
     * Replaces the token at the cursor (the whole of it, or nothing when there is no tokenizer)
     * with the mention's display text and a space, and puts the cursor after the space.
     */
    public void insertMention(@NonNull Mentionable mention) {
        final Editable text = getText();
        if (text == null) return;
        int cursor = Math.max(0, getSelectionStart());
        int start = cursor;
        int end = cursor;
        // Without a tokenizer, or when the token is empty, this stub inserts at the cursor;
        // spyglass's insertMention does nothing in either case.
        if (mTokenizer != null) {
            start = mTokenizer.findTokenStart(text, cursor);
            end = mTokenizer.findTokenEnd(text, cursor);
        }
        if (start < 0 || end > text.length() || start > end) return;

        final MentionSpan span = mMentionSpanFactory.createMentionSpan(mention, mMentionSpanConfig);
        final String name = span.getDisplayString();
        mIsEditingInternally = true;
        try {
            text.replace(start, end, name + " ");
            text.setSpan(span, start, start + name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } finally {
            mIsEditingInternally = false;
        }
        Selection.setSelection(text, start + name.length() + 1);
        if (mSuggestionsVisibilityManager != null) {
            mSuggestionsVisibilityManager.displaySuggestions(false);
        }
    }

    /** Redraws the span, e.g. after its selection changed. */
    public void updateSpan(@NonNull MentionSpan span) {
        final Editable text = getText();
        if (text == null) return;
        final int start = text.getSpanStart(span);
        final int end = text.getSpanEnd(span);
        if (start < 0 || end < start) return;
        mIsEditingInternally = true;
        try {
            text.removeSpan(span);
            text.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } finally {
            mIsEditingInternally = false;
        }
        invalidate();
    }

    /** The mention under the touch point, or null. */
    @Nullable
    protected MentionSpan getTouchedSpan(MotionEvent event) {
        final Layout layout = getLayout();
        final Editable text = getText();
        if (event == null || layout == null || text == null) return null;
        final int x = (int) event.getX() - getTotalPaddingLeft() + getScrollX();
        final int y = (int) event.getY() - getTotalPaddingTop() + getScrollY();
        final int line = layout.getLineForVertical(y);
        final int offset = layout.getOffsetForHorizontal(line, x);
        if (offset >= text.length()) return null;
        final MentionSpan[] spans = text.getSpans(offset, offset, MentionSpan.class);
        return spans.length > 0 ? spans[0] : null;
    }

    /**
     * A tap that ends on a mention goes to the mention's onClick alone: the editor (and its
     * movement method) see it cancelled, so the span is not clicked twice.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            final MentionSpan touched = getTouchedSpan(event);
            if (touched != null) {
                final MotionEvent cancel = MotionEvent.obtain(event);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
                touched.onClick(this);
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    private void onTextEdited(Editable text) {
        if (!mBrokenMentions.isEmpty()) {
            final List<MentionSpan> broken = new ArrayList<>(mBrokenMentions);
            mBrokenMentions.clear();
            mIsEditingInternally = true;
            try {
                for (MentionSpan span : broken) {
                    final int start = text.getSpanStart(span);
                    final int end = text.getSpanEnd(span);
                    if (start < 0) continue;
                    text.removeSpan(span);
                    if (span.getMention().getDeleteStyle() == Mentionable.MentionDeleteStyle.FULL_DELETE && end > start) {
                        text.delete(start, end);
                    }
                }
            } finally {
                mIsEditingInternally = false;
            }
        }
        queryTokenAtCursor(text);
    }

    private void queryTokenAtCursor(Editable text) {
        if (mTokenizer == null) return;
        final int cursor = getSelectionStart();
        if (cursor < 0 || cursor != getSelectionEnd()) return;
        final int start = mTokenizer.findTokenStart(text, cursor);
        final int end = mTokenizer.findTokenEnd(text, cursor);
        if (mTokenizer.isValidMention(text, start, end)) {
            final String token = text.subSequence(start, end).toString();
            if (mQueryTokenReceiver != null) {
                mQueryTokenReceiver.onQueryReceived(new QueryToken(token, mTokenizer.getExplicitChar(token)));
            }
        } else if (mSuggestionsVisibilityManager != null) {
            mSuggestionsVisibilityManager.displaySuggestions(false);
        }
    }

    private final class MentionWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (mIsEditingInternally || !(s instanceof Spanned)) return;
            final Spanned text = (Spanned) s;
            final int changeEnd = start + count;
            for (MentionSpan span : text.getSpans(Math.max(0, start - 1), changeEnd + 1, MentionSpan.class)) {
                final int spanStart = text.getSpanStart(span);
                final int spanEnd = text.getSpanEnd(span);
                final boolean cutInto = count > 0 && start < spanEnd && changeEnd > spanStart
                        && !(start <= spanStart && changeEnd >= spanEnd);
                final boolean typedInside = start > spanStart && start < spanEnd;
                if (cutInto || typedInside) {
                    mBrokenMentions.add(span);
                }
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (mIsEditingInternally) return;
            onTextEdited(s);
        }
    }
}
