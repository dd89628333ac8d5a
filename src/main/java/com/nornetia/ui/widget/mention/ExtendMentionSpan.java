/*
 * Mention span that records an extra index and reports clicks to a listener. A click inside a
 * MentionsEditText moves the cursor after the span, toggles its selected state, tells the listener
 * and has the editor refresh the span. Parceling appends the index after the library's own fields.
 * The listener is not parceled, so a restored span has none until setClickListener is called.
 */
package com.nornetia.ui.widget.mention;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextPaint;
import android.view.View;

import com.linkedin.android.spyglass.mentions.MentionSpan;
import com.linkedin.android.spyglass.mentions.MentionSpanConfig;
import com.linkedin.android.spyglass.mentions.Mentionable;
import com.linkedin.android.spyglass.ui.MentionsEditText;

public class ExtendMentionSpan extends MentionSpan {
    /**
     * Starts at 0 unless set, and is written to and read back from the parcel.
     */
    int mMentionIndexFromString;

    private OnSelectMentionListener mListener;

    ExtendMentionSpan(Mentionable mention, OnSelectMentionListener listener) {
        super(mention);
        mListener = listener;
    }

    ExtendMentionSpan(Mentionable mention, MentionSpanConfig mentionSpanConfig, OnSelectMentionListener listener) {
        super(mention, mentionSpanConfig);
        mListener = listener;
    }

    public void setMentionIndexFromString(int index) {
        mMentionIndexFromString = index;
    }

    public void setClickListener(ExtendMentionSpan.OnSelectMentionListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View widget) {
        if (!(widget instanceof MentionsEditText)) {
            return;
        }

        MentionsEditText editor = (MentionsEditText) widget;
        Editable text = editor.getText();
        if (text == null) {
            return;
        }

        // The cursor goes to the span's end, so typing continues after the mention instead of
        // inside it.
        int pos = text.getSpanEnd(this);
        editor.setSelection(pos);
        setMentionSelected(!isSelected());

        // Hands the span back to the editor so the toggled selected state is applied.
        editor.updateSpan(this);
    }

    private void setMentionSelected(boolean selected) {
        setSelected(selected);
        // The listener hears every toggle, selecting or deselecting, and receives the mention
        // rather than the new state.
        if (mListener != null) mListener.onSelect(getMention());
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        super.updateDrawState(textPaint);
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Must stay in the same order as the reads in the Parcel constructor, or restored spans
        // get shifted values.
        dest.writeInt(mMentionIndexFromString);
    }

    ExtendMentionSpan(Parcel source) {
        super(source);
        mMentionIndexFromString = source.readInt();
    }

    public static final Parcelable.Creator<ExtendMentionSpan> CREATOR
            = new Parcelable.Creator<ExtendMentionSpan>() {
        public ExtendMentionSpan createFromParcel(Parcel in) {
            return new ExtendMentionSpan(in);
        }

        public ExtendMentionSpan[] newArray(int size) {
            return new ExtendMentionSpan[size];
        }
    };

    public interface OnSelectMentionListener {
        void onSelect(Mentionable mention);
    }
}
