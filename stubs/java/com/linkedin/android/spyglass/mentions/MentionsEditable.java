// Stand-in for LinkedIn spyglass's MentionsEditable, written for this project (see
// com.linkedin.android.spyglass.ui.MentionsEditText).
package com.linkedin.android.spyglass.mentions;

import android.text.SpannableStringBuilder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The editable text of a mentions editor, with lookups of its MentionSpans. */
public class MentionsEditable extends SpannableStringBuilder {

    public MentionsEditable(@NonNull CharSequence text) {
        super(text);
    }

    /** The mention spans, in text order. */
    @NonNull
    public List<MentionSpan> getMentionSpans() {
        final MentionSpan[] spans = getSpans(0, length(), MentionSpan.class);
        Arrays.sort(spans, (a, b) -> Integer.compare(getSpanStart(a), getSpanStart(b)));
        return new ArrayList<>(Arrays.asList(spans));
    }

    /** The mention span that covers the offset (its ends included), or null. */
    @Nullable
    public MentionSpan getMentionSpanAtOffset(int offset) {
        final MentionSpan[] spans = getSpans(offset, offset, MentionSpan.class);
        return spans.length > 0 ? spans[0] : null;
    }
}
