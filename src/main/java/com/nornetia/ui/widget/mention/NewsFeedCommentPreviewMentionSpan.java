/*
 * A mention span for comment previews that always draws in bold on top of the parent span's
 * styling. When the span is the first mention in its string (index 0), it shows the mentionable's
 * custom-format display text. Parcel support rebuilds the span through the parent's Parcel
 * constructor.
 */
package com.nornetia.ui.widget.mention;

import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextPaint;

import com.linkedin.android.spyglass.mentions.MentionSpanConfig;
import com.linkedin.android.spyglass.mentions.Mentionable;

public class NewsFeedCommentPreviewMentionSpan extends AuthorMentionSpan {

    public NewsFeedCommentPreviewMentionSpan(Mentionable mention, ExtendMentionSpan.OnSelectMentionListener listener) {
        super(mention, listener);
    }

    public NewsFeedCommentPreviewMentionSpan(Mentionable mention, MentionSpanConfig config, ExtendMentionSpan.OnSelectMentionListener listener) {
        super(mention, config, listener);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // Runs after the parent's styling, so bold replaces whatever typeface the parent set.
        ds.setTypeface(Typeface.create(Typeface.DEFAULT,Typeface.BOLD));
    }

    @Override
    public String getDisplayString() {
        // mMentionIndexFromString is set by the factory through setMentionIndexFromString. Only
        // index 0 gets the custom text, and this cast requires the mention to be a
        // CustomMentionable.
        if (mMentionIndexFromString == 0)
            return ((CustomMentionable) getMention()).getTextForDisplayModeInCustomFormat(false);
        return super.getDisplayString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
    }

    /**
     * Needed so parcelled spans come back as this subclass and keep the bold, index-dependent
     * behaviour.
     */
    public static final Parcelable.Creator<NewsFeedCommentPreviewMentionSpan> CREATOR
            = new Parcelable.Creator<NewsFeedCommentPreviewMentionSpan>() {
        public NewsFeedCommentPreviewMentionSpan createFromParcel(Parcel in) {
            return new NewsFeedCommentPreviewMentionSpan(in);
        }

        public NewsFeedCommentPreviewMentionSpan[] newArray(int size) {
            return new NewsFeedCommentPreviewMentionSpan[size];
        }
    };

    private NewsFeedCommentPreviewMentionSpan(Parcel in) {
        super(in);
    }
}
