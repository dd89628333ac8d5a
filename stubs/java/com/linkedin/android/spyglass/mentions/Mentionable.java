// Stand-in for LinkedIn spyglass's Mentionable, written for this project (see
// com.linkedin.android.spyglass.ui.MentionsEditText).
package com.linkedin.android.spyglass.mentions;

import androidx.annotation.NonNull;

import com.linkedin.android.spyglass.suggestions.interfaces.Suggestible;

/** Something that can be mentioned in a mentions editor, where a MentionSpan shows it. */
public interface Mentionable extends Suggestible {

    /** How much of the mention's name the editor shows. */
    enum MentionDisplayMode {
        FULL,
        PARTIAL,
        NONE
    }

    /** What happens to a mention's text when part of it is deleted or edited. */
    enum MentionDeleteStyle {
        /** The whole mention text goes. */
        FULL_DELETE,
        /** The mention span goes; what is left of its text stays as plain text. */
        PARTIAL_DELETE
    }

    @NonNull
    String getTextForDisplayMode(@NonNull MentionDisplayMode mode);

    @NonNull
    MentionDeleteStyle getDeleteStyle();
}
