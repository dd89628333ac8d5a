/*
 * Abstract base for authors of content, carrying an id, a mention markup string and a ghost flag.
 * Equality and hash come from BaseModel, so they depend on id only. Authors also act as mention
 * entries: every display text, the suggestion text and the suggestion id derive from the name
 * parsed out of mention. Subclasses supply names, pictures and colours, and keep the parcel order
 * by calling super first.
 */
package com.nornetia.model;

import android.os.Parcel;

import com.nornetia.ui.widget.mention.CustomMentionable;
import com.google.gson.annotations.SerializedName;
import com.linkedin.android.spyglass.mentions.Mentionable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class Author extends BaseModel implements CustomMentionable {
    public static final String TYPE = "type";

    @SerializedName("mention")
    public String mention;
    @SerializedName("is_ghost")
    public boolean isGhost;

    public Author() {
        super();
    }

    public Author(final Author source) {
        super(source);
        this.mention = source.mention;
        this.isGhost = source.isGhost;
    }

    /**
     * Leaves isGhost false and the selection state unset.
     */
    public Author(final long id, final String mention) {
        this.id = id;
        this.mention = mention;
    }

    // Unique for mention lib
    public boolean isSelected;
    public long selectedDateTime;

    @Override
    public boolean isSelected() {
        return isSelected;
    }

    @Override
    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    @Override
    public String getId() {
        return String.valueOf(id);
    }

    @Override
    public boolean isClosable() {
        return true;
    }
     // End of unique for mention lib

    @Override
    public abstract Author clone();

    public abstract boolean isNornetia(final boolean ghostMode);

    public abstract boolean isNornetia();

    public abstract Serializable getThumbnailImageUrl();

    public abstract int getThumbnailPlaceHolderResId();

    public abstract String getAuthorFullName();

    public abstract ArrayList<Image> getPictures();

    public abstract int getAvatarColorId();

    /**
     * Reads the id through BaseModel, then mention, then a byte where 1 means ghost; this order
     * must match writeToParcel.
     */
    public Author(final Parcel source) {
        super(source);
        this.mention = source.readString();
        this.isGhost = source.readByte() == 1;
    }

    public String getMention() {
        return mention;
    }

    @Override
    public String getOriginalFullName() {
        return getAuthorFullName();
    }

    /**
     * Any id of zero or below counts as unknown, including the default 0 of an author built with
     * no id.
     */
    public boolean isUnknown() {
        return id <= 0;
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeString(this.mention);
        parcel.writeByte((byte) (this.isGhost ? 1 : 0));
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj);
    }

    @Override
    public String getTextForDisplayMode(Mentionable.MentionDisplayMode mode) {
        // FULL and PARTIAL both yield the "@"-prefixed name, because getPartialName delegates to
        // getFullName. Any other mode yields an empty string.
        switch (mode) {
            case FULL:
                return getFullName(true);
            case PARTIAL:
                return getPartialName(true);
            default:
                return "";
        }
    }

    @Override
    public String getTextForDisplayModeInCustomFormat(boolean isOnTokenizer) {
        return getFullName(isOnTokenizer);
    }

    @Override
    public Mentionable.MentionDeleteStyle getDeleteStyle() {
        return Mentionable.MentionDeleteStyle.FULL_DELETE;
    }

    @Override
    public int getSuggestibleId() {
        // Hashes the displayed name, so two authors with the same name get the same suggestion id.
        return getFullName(true).hashCode();
    }

    @Override
    public String getSuggestiblePrimaryText() {
        return getFullName(true);
    }

    @Override
    public String getFullName(boolean isOnTokenizer) {
        String handle = "";
        final Pattern pattern = Pattern.compile("<@([CU])(\\d+)\\|(.+?)>");
        final Matcher regexMatcher = pattern.matcher(mention);
        if (regexMatcher.find()) {
            handle = (isOnTokenizer ? "@" : "") + regexMatcher.group(3);
        }
        return handle;
    }

    private String getPartialName(boolean isOnTokenizer) {
        return getFullName(isOnTokenizer);
    }
}
