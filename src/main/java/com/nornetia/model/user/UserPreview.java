/*
 * Middle level of the user model. It adds social counters, coach state, permissions, feature flags
 * and account links on top of the compact identity, and serves as its own item in rankings.
 * Constructors build it from a compact user, another preview, signup data or a parcel. copy()
 * holds the field list shared by the copy paths. The parcel layout appends these fields after
 * UserCompact's, with nullable enums written as a presence byte plus a code.
 * turnToAnonymousNornetiaUser changes the object in place.
 */
package com.nornetia.model.user;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Patterns;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.model.Author;
import com.nornetia.model.DataRanking;
import com.nornetia.model.Image;
import com.nornetia.model.Permission;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A user as listed by the server (search results, rankings, followers, authors of contents).
 * User extends it with the full profile.
 */
public class UserPreview extends UserCompact implements DataRanking {

    public static final String TYPE = "user_simplified";

    @SerializedName("following")
    public boolean following;

    @SerializedName("blocked")
    public boolean blocked;

    /**
     * Rank and age stay the server's strings and are not parsed here.
     */
    @SerializedName("rank")
    public String rank;

    @SerializedName("age")
    public String age;

    @SerializedName("country_flag")
    public String countryFlag;

    /**
     * Primitive counters stay 0 when the JSON lacks them.
     */
    @SerializedName("badges_count")
    public int nbBadges;

    @SerializedName("points")
    public int nbPoints;

    @SerializedName("feeds_count")
    public int nbFeeds;

    @SerializedName("followers_count")
    public int nbFollowers;

    /**
     * Null when the server sends no state; the parcel keeps that null through a presence byte.
     */
    @SerializedName("coach_attachment_state")
    public CoachMembership coachAttachmentState;

    @SerializedName("about")
    public String about;

    @SerializedName("acceptance")
    public boolean acceptance;

    @SerializedName("email")
    public String email;

    @SerializedName("weight")
    public String weight;

    @SerializedName("height")
    public String height;

    /**
     * Nullable; parcelled as a presence byte, then Permission's value.
     */
    @SerializedName("training_permission")
    public Permission trainingPermission;

    @SerializedName("diet_permission")
    public Permission dietPermission;

    @SerializedName("appointment_url")
    public String appointmentUrl;

    /**
     * Boolean flags stay false when absent from the JSON.
     */
    @SerializedName("can_contact")
    public boolean canContact;

    @SerializedName("can_create_free_training")
    public boolean canCreateFreeTraining;

    @SerializedName("can_log_activity")
    public boolean canLogActivity;

    @SerializedName("chat_enabled")
    public boolean chatEnabled;

    @SerializedName("disabled_premium")
    public boolean disabledPremium;

    @SerializedName("force_premium")
    public boolean forcePremium;

    @SerializedName("is_public_coach")
    public boolean isPublicCoach;

    @SerializedName("is_test")
    public boolean isTest;

    @SerializedName("sso_one_conciergerie_enabled")
    public boolean ssoOneConciergerieEnabled;

    @SerializedName("eshop_link")
    public String eshopLink;

    @SerializedName("is_eshop_external_link")
    public boolean isEshopExternalLink;

    @SerializedName("invoices_link")
    public String invoicesLink;

    @SerializedName("is_invoices_external_link")
    public boolean isInvoicesExternalLink;

    @SerializedName("subscriptions_link")
    public String subscriptionsLink;

    @SerializedName("is_subscriptions_external_link")
    public boolean isSubscriptionsExternalLink;

    public UserPreview() {
        super();
    }

    /**
     * A non-empty picture url becomes two images, small and thumbnail, sharing that url. An empty
     * or null url leaves picture null. accountType is not set here.
     */
    public UserPreview(long id, String firstname, String lastname, String picture, Gender gender, UserAccountTypeClub accountTypeClub) {
        this.id = id;
        this.firstname = firstname;
        this.lastname = lastname;
        this.gender = gender;
        this.accountTypeClub = accountTypeClub;
        if (!TextUtils.isEmpty(picture)) {
            this.picture = new ArrayList<>();
            this.picture.add(new Image(picture, com.nornetia.model.ImageLabel.SMALL));
            this.picture.add(new Image(picture, com.nornetia.model.ImageLabel.THUMBNAIL));
        }
    }

    /**
     * Only the compact fields are known; everything else keeps its default.
     */
    public UserPreview(UserCompact source) {
        // The instanceof check lets a UserPreview or a subclass passed as a UserCompact keep its
        // preview fields too. A plain UserCompact gives only the identity.
        super(source);
        if (source instanceof UserPreview) {
            copy((UserPreview) source);
        }
    }

    /**
     * Same result as the UserCompact constructor given a preview, without the type check.
     */
    public UserPreview(UserPreview source) {
        super(source);
        copy(source);
    }

    /**
     * A new account: the names and the email given at signup.
     */
    public UserPreview(UserSignup source) {
        // id, pictures, counters and flags keep their defaults.
        super();
        this.firstname = source.firstname;
        this.lastname = source.lastname;
        this.email = source.email;
    }

    /**
     * Shallow copy of every field this class declares; strings and enums are shared. A new field
     * has to be added here and at the same position in both the parcel reader and writeToParcel.
     */
    private void copy(UserPreview source) {
        this.following = source.following;
        this.blocked = source.blocked;
        this.rank = source.rank;
        this.age = source.age;
        this.countryFlag = source.countryFlag;
        this.nbBadges = source.nbBadges;
        this.nbPoints = source.nbPoints;
        this.nbFeeds = source.nbFeeds;
        this.nbFollowers = source.nbFollowers;
        this.coachAttachmentState = source.coachAttachmentState;
        this.about = source.about;
        this.acceptance = source.acceptance;
        this.email = source.email;
        this.weight = source.weight;
        this.height = source.height;
        this.trainingPermission = source.trainingPermission;
        this.dietPermission = source.dietPermission;
        this.appointmentUrl = source.appointmentUrl;
        this.canContact = source.canContact;
        this.canCreateFreeTraining = source.canCreateFreeTraining;
        this.canLogActivity = source.canLogActivity;
        this.chatEnabled = source.chatEnabled;
        this.disabledPremium = source.disabledPremium;
        this.forcePremium = source.forcePremium;
        this.isPublicCoach = source.isPublicCoach;
        this.isTest = source.isTest;
        this.ssoOneConciergerieEnabled = source.ssoOneConciergerieEnabled;
        this.eshopLink = source.eshopLink;
        this.isEshopExternalLink = source.isEshopExternalLink;
        this.invoicesLink = source.invoicesLink;
        this.isInvoicesExternalLink = source.isInvoicesExternalLink;
        this.subscriptionsLink = source.subscriptionsLink;
        this.isSubscriptionsExternalLink = source.isSubscriptionsExternalLink;
    }

    /**
     * The compact fields come first, as UserCompact writes them, so a parcel written from a
     * UserCompact reads back here: the fields it does not carry keep their defaults.
     */
    public UserPreview(Parcel in) {
        super(in);
        // dataAvail counts the bytes left in the whole parcel. Zero means nothing follows the
        // compact part, so the preview fields keep their defaults.
        if (in.dataAvail() <= 0) {
            return;
        }
        // Each boolean travels as one byte; only 1 reads as true.
        this.following = in.readByte() == 1;
        this.blocked = in.readByte() == 1;
        this.rank = in.readString();
        this.age = in.readString();
        this.countryFlag = in.readString();
        this.nbBadges = in.readInt();
        this.nbPoints = in.readInt();
        this.nbFeeds = in.readInt();
        this.nbFollowers = in.readInt();
        // Presence byte, then the value; CoachMembership.fromInteger gives null for a code it does
        // not know, such as 5.
        if (in.readByte() == 1) {
            this.coachAttachmentState = CoachMembership.fromInteger(in.readInt());
        }
        this.about = in.readString();
        this.acceptance = in.readByte() == 1;
        this.email = in.readString();
        this.weight = in.readString();
        this.height = in.readString();
        // Same presence-byte scheme for the two permissions, training first, then diet, as they
        // are written.
        if (in.readByte() == 1) {
            this.trainingPermission = Permission.fromInteger(in.readInt());
        }
        if (in.readByte() == 1) {
            this.dietPermission = Permission.fromInteger(in.readInt());
        }
        this.appointmentUrl = in.readString();
        this.canContact = in.readByte() == 1;
        this.canCreateFreeTraining = in.readByte() == 1;
        this.canLogActivity = in.readByte() == 1;
        this.chatEnabled = in.readByte() == 1;
        this.disabledPremium = in.readByte() == 1;
        this.forcePremium = in.readByte() == 1;
        this.isPublicCoach = in.readByte() == 1;
        this.isTest = in.readByte() == 1;
        this.ssoOneConciergerieEnabled = in.readByte() == 1;
        this.eshopLink = in.readString();
        this.isEshopExternalLink = in.readByte() == 1;
        this.invoicesLink = in.readString();
        this.isInvoicesExternalLink = in.readByte() == 1;
        this.subscriptionsLink = in.readString();
        this.isSubscriptionsExternalLink = in.readByte() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields come first, matching the reading constructor's super(in) call, so both sides
        // line up.
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (following ? 1 : 0));
        dest.writeByte((byte) (blocked ? 1 : 0));
        dest.writeString(rank);
        dest.writeString(age);
        dest.writeString(countryFlag);
        dest.writeInt(nbBadges);
        dest.writeInt(nbPoints);
        dest.writeInt(nbFeeds);
        dest.writeInt(nbFollowers);
        // Written by getValue, not by ordinal as UserCompact writes its enums, so the reader must
        // use fromInteger here.
        if (coachAttachmentState != null) {
            dest.writeByte((byte) 1);
            dest.writeInt(coachAttachmentState.getValue());
        } else {
            dest.writeByte((byte) 0);
        }
        dest.writeString(about);
        dest.writeByte((byte) (acceptance ? 1 : 0));
        dest.writeString(email);
        dest.writeString(weight);
        dest.writeString(height);
        if (trainingPermission != null) {
            dest.writeByte((byte) 1);
            dest.writeInt(trainingPermission.getValue());
        } else {
            dest.writeByte((byte) 0);
        }
        if (dietPermission != null) {
            dest.writeByte((byte) 1);
            dest.writeInt(dietPermission.getValue());
        } else {
            dest.writeByte((byte) 0);
        }
        dest.writeString(appointmentUrl);
        dest.writeByte((byte) (canContact ? 1 : 0));
        dest.writeByte((byte) (canCreateFreeTraining ? 1 : 0));
        dest.writeByte((byte) (canLogActivity ? 1 : 0));
        dest.writeByte((byte) (chatEnabled ? 1 : 0));
        dest.writeByte((byte) (disabledPremium ? 1 : 0));
        dest.writeByte((byte) (forcePremium ? 1 : 0));
        dest.writeByte((byte) (isPublicCoach ? 1 : 0));
        dest.writeByte((byte) (isTest ? 1 : 0));
        dest.writeByte((byte) (ssoOneConciergerieEnabled ? 1 : 0));
        dest.writeString(eshopLink);
        dest.writeByte((byte) (isEshopExternalLink ? 1 : 0));
        dest.writeString(invoicesLink);
        dest.writeByte((byte) (isInvoicesExternalLink ? 1 : 0));
        dest.writeString(subscriptionsLink);
        dest.writeByte((byte) (isSubscriptionsExternalLink ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<UserPreview> CREATOR = new Parcelable.Creator<UserPreview>() {
        public UserPreview createFromParcel(Parcel in) {
            return new UserPreview(in);
        }

        public UserPreview[] newArray(int size) {
            return new UserPreview[size];
        }
    };

    @Override
    public Author clone() {
        // The copy keeps all preview fields, since it goes through the UserPreview copy
        // constructor.
        return new UserPreview(this);
    }

    @Override
    public UserPreview getData() {
        return this;
    }

    public boolean isChatEnabled() {
        return chatEnabled;
    }

    /**
     * A coach account, or a manager, coach or personal trainer of a club.
     */
    public boolean isProfessional() {
        // Any non-null club role counts, whatever accountType says.
        return accountType == UserAccountType.COACH || accountTypeClub != null;
    }

    public boolean isValidEmail() {
        // Needs a non-empty email that Android's email pattern matches in full; an address without
        // '@' fails.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public boolean isValidEShopLink() {
        // Only checks that the link is non-empty, not its format; the two checks below work the
        // same way.
        return !TextUtils.isEmpty(eshopLink);
    }

    public boolean isValidInvoicesLink() {
        return !TextUtils.isEmpty(invoicesLink);
    }

    public boolean isValidISubscriptionsLink() {
        return !TextUtils.isEmpty(subscriptionsLink);
    }

    /**
     * The person to talk with in a chat conversation: the identity of the given user only.
     */
    public static UserCompact toUserChat(UserCompact user) {
        // Null gives null. A UserPreview or User given here comes back as a plain UserCompact
        // holding only the identity fields.
        return user != null ? new UserCompact(user) : null;
    }

    /**
     * Shows the user as the app's anonymous account (used once the user is blocked): the name and
     * pictures are replaced and the counters are cleared.
     */
    public void turnToAnonymousNornetiaUser() {
        // Reads a string resource through the application instance, so the application must exist
        // before this runs. Counters, email and permissions are left as they were.
        this.firstname = MyApplication.getInstance().getString(R.string.model_anonymous_user);
        this.lastname = "";
        this.picture = null;
        this.countryFlag = null;
        this.age = null;
        // With NORNETIA and isGhost both set, isNornetia() now returns false, while
        // isNornetia(true) returns true.
        this.accountType = UserAccountType.NORNETIA;
        this.accountTypeClub = null;
        this.isGhost = true;
    }
}
