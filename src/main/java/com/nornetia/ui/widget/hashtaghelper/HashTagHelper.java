/*
 * A HashTagHelper follows one TextView at a time. handle registers a text watcher, re-sets the
 * text as spannable and colours it once, and after each later edit the watcher recolours the whole
 * text through setColorsToHashTags. A recolouring pass first strips the helper's own two span
 * types and then adds one span per match of the pattern, so spans set by others stay in place.
 * createSpan picks either a plain colour span or a clickable one, and unhandle detaches the
 * watcher and strips the spans again.
 */
package com.nornetia.ui.widget.hashtaghelper;

import android.text.Editable;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Colours the #hashtags of a text view, and keeps colouring them as the text changes. With a
 * listener, a tap on a hashtag tells it (without the '#'); in edit mode the hashtags are only
 * coloured.
 */
public class HashTagHelper {

    /**
     * \w covers letters, digits and underscore, so in "#run_5k, go" the match is "#run_5k" and the
     * comma ends it; a lone "#" matches nothing. Group 1 is the tag without the '#'.
     */
    private static final Pattern HASHTAG_PATTERN = Pattern.compile("#(\\w+)");

    public interface OnHashTagClickListener {
        void onHashTagClicked(String hashTag);
    }

    public static final class Creator {

        private Creator() {
        }

        public static HashTagHelper create(int color, OnHashTagClickListener listener) {
            // Not edit mode, so taps reach the listener when one is given; a null listener gives
            // colour only.
            return new HashTagHelper(false, color, listener);
        }

        /**
         * @param isEditText whether the text is being typed: then the hashtags are not clickable
         */
        public static HashTagHelper create(boolean isEditText, int color, OnHashTagClickListener listener) {
            return new HashTagHelper(isEditText, color, listener);
        }
    }

    private final boolean mIsEditText;
    private final int mColor;
    private final OnHashTagClickListener mListener;
    /**
     * The view currently followed: null before handle and after unhandle.
     */
    private TextView mTextView;

    /**
     * One instance is kept for the helper's whole life, so removeTextChangedListener in unhandle
     * finds the same watcher that handle added.
     */
    private final TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Recolouring after each change catches hashtags that were typed, split or deleted
            // anywhere in the text.
            setColorsToHashTags(s);
        }
    };

    private HashTagHelper(boolean isEditText, int color, OnHashTagClickListener listener) {
        mIsEditText = isEditText;
        mColor = color;
        mListener = listener;
    }

    public void handle(TextView textView) {
        // Handling a second view first detaches the watcher from the previous view and removes its
        // spans.
        if (mTextView != null) {
            unhandle();
        }

        mTextView = textView;
        mTextView.addTextChangedListener(mTextWatcher);
        // BufferType.SPANNABLE makes getText return a Spannable, which setColorsToHashTags needs;
        // with plain text the colouring is skipped.
        mTextView.setText(mTextView.getText(), TextView.BufferType.SPANNABLE);

        if (!mIsEditText && mListener != null) {
            // LinkMovementMethod routes taps to ClickableSpans; without it the clickable spans
            // would only show their colour.
            mTextView.setMovementMethod(LinkMovementMethod.getInstance());
        }

        setColorsToHashTags(mTextView.getText());
    }

    /**
     * Stops following the text view and removes the hashtag colours.
     */
    public void unhandle() {
        if (mTextView == null) {
            return;
        }

        mTextView.removeTextChangedListener(mTextWatcher);
        if (mTextView.getText() instanceof Spannable) {
            removeSpans((Spannable) mTextView.getText());
        }
        mTextView = null;
    }

    private void setColorsToHashTags(CharSequence text) {
        // A plain String cannot hold spans, so such text is left uncoloured.
        if (!(text instanceof Spannable)) {
            return;
        }

        Spannable spannable = (Spannable) text;
        // Old spans go first so an edited tag (e.g. "#run" becoming "#running") keeps no stale
        // span, and repeated passes never stack spans.
        removeSpans(spannable);

        Matcher matcher = HASHTAG_PATTERN.matcher(text);
        while (matcher.find()) {
            // EXCLUSIVE_EXCLUSIVE keeps the span from growing over text typed at its ends; the
            // next pass redraws spans from the pattern alone.
            spannable.setSpan(createSpan(matcher.group(1)), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private CharacterStyle createSpan(final String hashTag) {
        // In edit mode or without a listener there is nothing to tap, so only the colour is
        // applied.
        if (mIsEditText || mListener == null) {
            return new HashTagColorSpan(mColor);
        }

        return new HashTagClickableSpan(mColor) {
            @Override
            public void onClick(@NonNull View widget) {
                // hashTag is the text matched when this span was made; each edit replaces the span
                // with a fresh one.
                mListener.onHashTagClicked(hashTag);
            }
        };
    }

    /**
     * Only the helper's own span classes are removed, so colours or links set elsewhere remain.
     */
    private static void removeSpans(Spannable spannable) {
        for (HashTagColorSpan span : spannable.getSpans(0, spannable.length(), HashTagColorSpan.class)) {
            spannable.removeSpan(span);
        }
        for (HashTagClickableSpan span : spannable.getSpans(0, spannable.length(), HashTagClickableSpan.class)) {
            spannable.removeSpan(span);
        }
    }

    /**
     * Its own subclass lets removeSpans tell the helper's colour spans apart from other
     * ForegroundColorSpans.
     */
    private static class HashTagColorSpan extends ForegroundColorSpan {
        HashTagColorSpan(int color) {
            super(color);
        }
    }

    private abstract static class HashTagClickableSpan extends ClickableSpan {
        private final int mColor;

        HashTagClickableSpan(int color) {
            mColor = color;
        }

        @Override
        public void updateDrawState(@NonNull TextPaint textPaint) {
            // Replaces the default link look: the hashtag colour and no underline.
            textPaint.setColor(mColor);
            textPaint.setUnderlineText(false);
        }
    }
}
