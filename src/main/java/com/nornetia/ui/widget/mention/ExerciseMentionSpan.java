/*
 * Wraps a mention span so that its drawing and shown text follow three flags fixed at
 * construction, and carries those flags through a Parcel after the superclass's own fields. When
 * the mentioned object is a CustomMentionable, the shown text comes from it and depends on whether
 * the span lives in the editor; any other Mentionable falls back to the superclass's text.
 */
package com.nornetia.ui.widget.mention;

import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextPaint;

import com.linkedin.android.spyglass.mentions.MentionSpanConfig;
import com.linkedin.android.spyglass.mentions.Mentionable;

/**
 * Span of an exercise mention, underlined and/or bold as its factory asks. In the editor it shows
 * the name with its symbol, elsewhere the plain name.
 */
public class ExerciseMentionSpan extends ExtendMentionSpan {

    private final boolean mWithUnderline;
    private final boolean mWithBold;
    private final boolean mFromEditor;

    public ExerciseMentionSpan(boolean withUnderline, boolean withBold, boolean fromEditor,
                               Mentionable mention, OnSelectMentionListener listener) {
        super(mention, listener);
        mWithUnderline = withUnderline;
        mWithBold = withBold;
        mFromEditor = fromEditor;
    }

    public ExerciseMentionSpan(boolean withUnderline, boolean withBold, boolean fromEditor,
                               Mentionable mention, MentionSpanConfig mentionSpanConfig, OnSelectMentionListener listener) {
        super(mention, mentionSpanConfig, listener);
        mWithUnderline = withUnderline;
        mWithBold = withBold;
        mFromEditor = fromEditor;
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        // The superclass styles the paint first; the lines after it then override underline.
        // Underline is always set, so false removes an underline that the superclass added.
        super.updateDrawState(textPaint);
        textPaint.setUnderlineText(mWithUnderline);
        if (mWithBold) {
            // The bold typeface is derived from the current one, so the font family set above is
            // kept.
            textPaint.setTypeface(Typeface.create(textPaint.getTypeface(), Typeface.BOLD));
        }
    }

    @Override
    public String getDisplayString() {
        // Only CustomMentionable knows the editor and non-editor formats.
        if (getMention() instanceof CustomMentionable) {
            return ((CustomMentionable) getMention()).getTextForDisplayModeInCustomFormat(mFromEditor);
        }
        return super.getDisplayString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Each flag takes one byte after the superclass's data, in the same order the Parcel
        // constructor reads them back.
        dest.writeByte((byte) (mWithUnderline ? 1 : 0));
        dest.writeByte((byte) (mWithBold ? 1 : 0));
        dest.writeByte((byte) (mFromEditor ? 1 : 0));
    }

    ExerciseMentionSpan(Parcel source) {
        super(source);
        // Any byte other than 1 reads as false.
        mWithUnderline = source.readByte() == 1;
        mWithBold = source.readByte() == 1;
        mFromEditor = source.readByte() == 1;
    }

    /**
     * Android rebuilds the span from a Parcel through this creator, which calls the
     * package-private constructor above.
     */
    public static final Parcelable.Creator<ExerciseMentionSpan> CREATOR
            = new Parcelable.Creator<ExerciseMentionSpan>() {
        public ExerciseMentionSpan createFromParcel(Parcel in) {
            return new ExerciseMentionSpan(in);
        }

        public ExerciseMentionSpan[] newArray(int size) {
            return new ExerciseMentionSpan[size];
        }
    };
}
