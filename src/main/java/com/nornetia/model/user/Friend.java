package com.nornetia.model.user;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.nornetia.model.Author;
import com.nornetia.model.Image;
import com.nornetia.model.ImageLabel;

import java.util.ArrayList;

/**
 * A person from the phone's contacts or from a social network, who can be invited: names, a
 * picture url, and the emails and phone numbers to reach them.
 */
public class Friend extends UserPreview {

    public String image;
    public ArrayList<String> emails;
    public ArrayList<String> phones;

    public Friend() {
    }

    public Friend(Friend source) {
        super(source);
        this.image = source.image;
        // The lists are copied, so editing the copy's emails or phones leaves the source
        // unchanged. The strings themselves are shared.
        this.emails = source.emails != null ? new ArrayList<>(source.emails) : null;
        this.phones = source.phones != null ? new ArrayList<>(source.phones) : null;
    }

    /**
     * Read after all UserPreview fields, in writeToParcel's order. A null list comes back null.
     */
    public Friend(Parcel in) {
        super(in);
        this.image = in.readString();
        this.emails = in.createStringArrayList();
        this.phones = in.createStringArrayList();
    }

    /**
     * The friend as a user preview: names, first email, and the picture url as small and thumbnail
     * images.
     */
    public UserPreview toUserPreview() {
        // The copy takes the UserPreview fields only. The picture is replaced below only when
        // image is not empty.
        UserPreview user = new UserPreview(this);
        if (!TextUtils.isEmpty(image)) {
            user.picture = new ArrayList<>();
            user.picture.add(new Image(image, ImageLabel.SMALL));
            user.picture.add(new Image(image, ImageLabel.THUMBNAIL));
        }
        // An email already set on the preview wins over the contact's first email.
        if (TextUtils.isEmpty(user.email) && emails != null && !emails.isEmpty()) {
            user.email = emails.get(0);
        }
        return user;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(image);
        dest.writeStringList(emails);
        dest.writeStringList(phones);
    }

    /**
     * Returns a Friend, typed as Author, that keeps its own copies of the contact lists.
     */
    @Override
    public Author clone() {
        return new Friend(this);
    }

    public static final Parcelable.Creator<Friend> CREATOR = new Parcelable.Creator<Friend>() {
        public Friend createFromParcel(Parcel in) {
            return new Friend(in);
        }

        public Friend[] newArray(int size) {
            return new Friend[size];
        }
    };
}
