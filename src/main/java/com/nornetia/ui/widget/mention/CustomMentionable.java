package com.nornetia.ui.widget.mention;

import com.linkedin.android.spyglass.mentions.Mentionable;

/**
 * A mention of the app (author, exercise, booking type, filter): besides what the mention library
 * needs, it knows its tag text, its id, its names and its selection state in the lists.
 */
public interface CustomMentionable extends Mentionable {

    /**
     * The tag written in the text, for example "<@U12|name>".
     */
    String getMention();

    String getId();

    boolean isSelected();

    void setSelected(boolean isSelected);

    boolean isClosable();

    String getOriginalFullName();

    /**
     * The factories pass their "from editor" state as the flag.
     */
    String getFullName(boolean flag);

    /**
     * ExerciseMentionSpan passes its "from editor" state as the flag.
     */
    String getTextForDisplayModeInCustomFormat(boolean flag);
}
