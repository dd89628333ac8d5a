// Stand-in for LinkedIn spyglass's MentionSpan, written for this project (see
// com.linkedin.android.spyglass.ui.MentionsEditText).
package com.linkedin.android.spyglass.mentions;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.linkedin.android.spyglass.ui.MentionsEditText;

/**
 * The span over a mention's text in a mentions editor: it keeps the mentioned object, draws the
 * text in the config's colors, and is selected or not (a click toggles it).
 */
public class MentionSpan extends ClickableSpan implements Parcelable {
    private final Mentionable mMention;
    private final MentionSpanConfig mConfig;
    private boolean mIsSelected;

    public MentionSpan(@NonNull Mentionable mention) {
        this(mention, new MentionSpanConfig.Builder().build());
    }

    public MentionSpan(@NonNull Mentionable mention, @NonNull MentionSpanConfig config) {
        mMention = mention;
        mConfig = config;
    }

    /** Reads a span written by {@link #writeToParcel(Parcel, int)}. */
    public MentionSpan(Parcel in) {
        mMention = in.readParcelable(MentionSpan.class.getClassLoader());
        mConfig = new MentionSpanConfig(in.readInt(), in.readInt(), in.readInt(), in.readInt());
        mIsSelected = in.readInt() == 1;
    }

    public static final Creator<MentionSpan> CREATOR = new Creator<MentionSpan>() {
        @Override
        public MentionSpan createFromParcel(Parcel in) {
            return new MentionSpan(in);
        }

        @Override
        public MentionSpan[] newArray(int size) {
            return new MentionSpan[size];
        }
    };

    @NonNull
    public Mentionable getMention() {
        return mMention;
    }

    public boolean isSelected() {
        return mIsSelected;
    }

    public void setSelected(boolean selected) {
        mIsSelected = selected;
    }

    /** The text the editor shows for the mention: its full name. */
    public String getDisplayString() {
        return mMention.getTextForDisplayMode(Mentionable.MentionDisplayMode.FULL);
    }

    /** Toggles the selection, in a mentions editor only, and redraws the span. */
    @Override
    public void onClick(@NonNull View widget) {
        if (!(widget instanceof MentionsEditText)) return;
        setSelected(!mIsSelected);
        ((MentionsEditText) widget).updateSpan(this);
    }

    @Override
    public void updateDrawState(@NonNull TextPaint textPaint) {
        textPaint.setColor(mIsSelected ? mConfig.mSelectedTextColor : mConfig.mTextColor);
        textPaint.bgColor = mIsSelected ? mConfig.mSelectedTextBackgroundColor : mConfig.mTextBackgroundColor;
        textPaint.setUnderlineText(false);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mMention, flags);
        dest.writeInt(mConfig.mTextColor);
        dest.writeInt(mConfig.mTextBackgroundColor);
        dest.writeInt(mConfig.mSelectedTextColor);
        dest.writeInt(mConfig.mSelectedTextBackgroundColor);
        dest.writeInt(mIsSelected ? 1 : 0);
    }
}
