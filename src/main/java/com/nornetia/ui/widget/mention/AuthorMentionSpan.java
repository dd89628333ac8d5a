package com.nornetia.ui.widget.mention;

import android.os.Parcel;
import android.os.Parcelable;

import com.linkedin.android.spyglass.mentions.MentionSpanConfig;
import com.linkedin.android.spyglass.mentions.Mentionable;

/**
 * Span of a user or club mention, shown with the full name the author gives ("@name"); a click
 * tells the listener which author was chosen.
 */
public class AuthorMentionSpan extends ExtendMentionSpan {

    public AuthorMentionSpan(Mentionable mention, OnSelectMentionListener listener) {
        super(mention, listener);
    }

    public AuthorMentionSpan(Mentionable mention, MentionSpanConfig mentionSpanConfig, OnSelectMentionListener listener) {
        super(mention, mentionSpanConfig, listener);
    }

    /**
     * This reads only what the parent span writes, since this class adds no fields of its own.
     */
    AuthorMentionSpan(Parcel source) {
        super(source);
    }

    /**
     * Without its own creator, a parcelled span would come back as the parent type rather than as
     * an AuthorMentionSpan.
     */
    public static final Parcelable.Creator<AuthorMentionSpan> CREATOR
            = new Parcelable.Creator<AuthorMentionSpan>() {
        public AuthorMentionSpan createFromParcel(Parcel in) {
            return new AuthorMentionSpan(in);
        }

        public AuthorMentionSpan[] newArray(int size) {
            return new AuthorMentionSpan[size];
        }
    };
}
