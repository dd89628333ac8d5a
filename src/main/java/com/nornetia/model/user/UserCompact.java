package com.nornetia.model.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.R;
import com.nornetia.model.Author;
import com.nornetia.model.Image;
import com.nornetia.util.StringUtils;
import com.nornetia.util.UIUtils;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Objects;

/**
 * Smallest form of a user: the identity shown next to a content (names, pictures, gender and
 * account types). UserPreview and User extend it.
 */
public class UserCompact extends Author {

    @SerializedName("firstname")
    public String firstname;

    @SerializedName("lastname")
    public String lastname;

    @SerializedName("picture")
    public ArrayList<Image> picture;

    @SerializedName("gender")
    public Gender gender;

    @SerializedName("account_type")
    public UserAccountType accountType;

    @SerializedName("account_type_club")
    public UserAccountTypeClub accountTypeClub;

    public UserCompact() {
        super();
    }

    /**
     * Only the id is set. Every other field stays null.
     */
    public UserCompact(long id) {
        this.id = id;
    }

    /**
     * Copy constructor; pictures are copied one by one. A UserPreview or a User passed here is
     * reduced to its compact fields.
     */
    public UserCompact(UserCompact source) {
        super(source);
        this.firstname = source.firstname;
        this.lastname = source.lastname;
        if (source.picture != null) {
            this.picture = new ArrayList<>();
            for (Image image : source.picture) {
                this.picture.add(new Image(image));
            }
        }
        this.gender = source.gender;
        this.accountType = source.accountType;
        this.accountTypeClub = source.accountTypeClub;
    }

    /**
     * Read order mirrors writeToParcel. Nullable enums are preceded by a presence byte.
     */
    public UserCompact(Parcel in) {
        // The Author part is read first, as writeToParcel writes it.
        super(in);
        this.firstname = in.readString();
        this.lastname = in.readString();
        this.picture = new ArrayList<>();
        // Image's class loader is needed here so that readList can rebuild the images.
        in.readList(this.picture, Image.class.getClassLoader());
        if (in.readByte() == 1) {
            // Gender and both account types travel by ordinal (see writeEnum). Reordering those
            // enums makes earlier parcels read as the wrong constant.
            this.gender = Gender.values()[in.readInt()];
        }
        if (in.readByte() == 1) {
            this.accountType = UserAccountType.values()[in.readInt()];
        }
        if (in.readByte() == 1) {
            this.accountTypeClub = UserAccountTypeClub.values()[in.readInt()];
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.firstname);
        dest.writeString(this.lastname);
        dest.writeList(this.picture);
        writeEnum(dest, this.gender);
        writeEnum(dest, this.accountType);
        writeEnum(dest, this.accountTypeClub);
    }

    /**
     * Writes a presence byte, then the ordinal only when the value is not null. A reader must test
     * the byte before reading an int.
     */
    protected static void writeEnum(Parcel dest, Enum<?> value) {
        if (value != null) {
            dest.writeByte((byte) 1);
            dest.writeInt(value.ordinal());
        } else {
            dest.writeByte((byte) 0);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<UserCompact> CREATOR = new Parcelable.Creator<UserCompact>() {
        public UserCompact createFromParcel(Parcel in) {
            return new UserCompact(in);
        }

        public UserCompact[] newArray(int size) {
            return new UserCompact[size];
        }
    };

    /**
     * True when what identifies the user on screen (names, mention, pictures, gender) differs from
     * the given user. A null user counts as changed.
     */
    public boolean isIdentityChanged(UserPreview user) {
        if (user == null) {
            return true;
        }
        // Account types are not compared, so a change of role alone counts as unchanged.
        return !StringUtils.equals(firstname, user.firstname)
                || !StringUtils.equals(lastname, user.lastname)
                || !StringUtils.equals(mention, user.mention)
                || gender != user.gender
                || !Objects.equals(picture, user.picture);
    }

    /**
     * The gender, or UNSPECIFIED when the server sent none.
     */
    public Gender getGender() {
        return gender != null ? gender : Gender.UNSPECIFIED;
    }

    @Override
    public Author clone() {
        return new UserCompact(this);
    }

    /**
     * The app's own account; a ghost only counts in ghost mode.
     */
    @Override
    public boolean isNornetia(final boolean ghostMode) {
        // Any other account type gives false, even in ghost mode.
        return accountType == UserAccountType.NORNETIA && (ghostMode || !isGhost);
    }

    @Override
    public boolean isNornetia() {
        // Without ghost mode, a ghost account never counts.
        return isNornetia(false);
    }

    @Override
    public Serializable getThumbnailImageUrl() {
        return UIUtils.getThumbnailImageUrl(picture);
    }

    @Override
    public int getThumbnailPlaceHolderResId() {
        // Goes through getGender(), so a user with no gender still gets the UNSPECIFIED
        // placeholder.
        return getGender().getDefaultThumbnailAvatarResId();
    }

    /**
     * First name then last name, skipping the empty one.
     */
    @Override
    public String getAuthorFullName() {
        // Names are trimmed. Both null or blank give "". E.g. " Ann " and null give "Ann".
        final String first = firstname != null ? firstname.trim() : "";
        final String last = lastname != null ? lastname.trim() : "";
        if (first.isEmpty()) return last;
        if (last.isEmpty()) return first;
        return first + " " + last;
    }

    @Override
    public ArrayList<Image> getPictures() {
        // Returns the live list, not a copy. Changes made through it show in this user.
        return picture;
    }

    /**
     * -1 means no avatar colour; manager takes precedence over coach, as for clubs.
     */
    @Override
    public int getAvatarColorId() {
        if (accountTypeClub == UserAccountTypeClub.MANAGER) {
            return R.color.user_manager;
        } else if (accountTypeClub != null || accountType == UserAccountType.COACH) {
            return R.color.coach;
        }
        return -1;
    }
}
