/*
 * Holds one club as parsed by Gson from the server's JSON, with flags, links, ads and booking
 * filter state, and moves it between Android components as a Parcelable. Most static methods work
 * on the entry with the same id in User.getLoggedUser().clubs, where the booking filter selections
 * (types, groups, coach id) are kept between screens. cleanBookingTypes and cleanBookingGroups
 * merge a fresh server list with the stored selection flags, and they add a copy of the club to
 * that list when it is missing. The select and set helpers change those stored flags. The label
 * and URL-parameter helpers read them back. writeToParcel and the Parcel constructor must keep the
 * same field order.
 */
package com.nornetia.model.club;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.model.Author;
import com.nornetia.model.Image;
import com.nornetia.model.ImageLabel;
import com.nornetia.model.Tag;
import com.nornetia.model.booking.BookingGroupsList;
import com.nornetia.model.booking.BookingType;
import com.nornetia.model.booking.BookingTypesList;
import com.nornetia.model.brand.BrandPreview;
import com.nornetia.model.generic.GenericItem;
import com.nornetia.model.user.User;
import com.nornetia.model.user.UserPreview;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.StringUtils;
import com.nornetia.util.UIUtils;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public class ClubPreview extends BrandPreview implements GenericItem {

    public static final long FAKE_ID = 0;
    public static final String TYPE = "club_simplified";

    @SerializedName("type")
    public ClubType type;

    @SerializedName("connector")
    public Connector connector;

    @SerializedName("chat_manager")
    public UserPreview manager;

    @SerializedName("booking_url")
    public String bookingUrl;

    @SerializedName("city")
    public String city;

    @SerializedName("country_code")
    public String countryCode;

    @SerializedName("formatted_address")
    public String formattedAddress;

    @SerializedName("distance")
    public String distance;

    /**
     * Membership state from the server; equals compares it, and getUserLoggedMemberShip returns it
     * unless the user is a coach or manager and the default is asked for.
     */
    @SerializedName("membership_state")
    public ClubMembership membership;

    @SerializedName("attachment_disabled")
    public boolean isAttachmentDisabled;

    @SerializedName("report_disabled")
    public boolean isReportDisable;

    @SerializedName("is_coach")
    public boolean isCoach;

    @SerializedName("is_manager")
    public boolean isManager;

    @SerializedName("is_member")
    public boolean isMember;

    @SerializedName("has_manager")
    public boolean hasManager;

    @SerializedName("has_video_classes")
    public boolean hasVideoClasses;

    @SerializedName("chat_enabled")
    public boolean chatEnabled;

    @SerializedName("can_show_booking")
    public boolean canShowBooking;

    @SerializedName("history_enabled")
    public boolean historyEnabled;

    @SerializedName("manager_url")
    public String managerUrl;

    @SerializedName("appointment_url")
    public String appointmentUrl;

    @SerializedName("country_flag")
    public String countryFlag;

    @SerializedName("account_type")
    public ClubAccountType accountType;

    @SerializedName("booking")
    public ClubBooking booking;

    @SerializedName("ads")
    public ArrayList<ClubAds> ads;

    /**
     * Booking type filter for this club; selection lives in each BookingType's isSelected flag,
     * which the static helpers read and change on the logged user's copy of the club.
     */
    @SerializedName("booking_types")
    public ArrayList<BookingType> bookingTypes;

    /**
     * Booking group filter as Tag entries; after cleanBookingGroups, index 0 holds an "all" entry
     * whose id is null.
     */
    @SerializedName("booking_groups")
    public ArrayList<Tag> bookingGroups;

    /**
     * Coach chosen for booking; getBookingCoachId also returns 0 when the club is not in the
     * logged user's list.
     */
    @SerializedName("booking_coach_id")
    public long bookingCoachId;

    /**
     * Set to true by cleanBookingTypes at the end of its first merge for a stored club, so the
     * HelpUtils.isAppartFitnessWhiteLabel() select-everything step runs once per stored club.
     */
    @SerializedName("booking_types_init_done")
    public boolean bookingTypesInitDone;

    public ClubPreview(long id, String name, String picture) {
        this(id, name, picture, null);
    }

    /**
     * A non-empty picture URL becomes two Image entries with the same url, labelled SMALL and
     * THUMBNAIL, so lookups by either label find it; a null or empty URL leaves picture as it was.
     */
    public ClubPreview(long id, String name, String picture, ClubMembership membership) {
        this.id = id;
        this.name = name;
        this.membership = membership;
        if (!TextUtils.isEmpty(picture)) {
            this.picture = new ArrayList<>();
            Image image = new Image();
            image.url = picture;
            image.label = ImageLabel.SMALL;
            this.picture.add(image);
            image = new Image();
            image.url = picture;
            image.label = ImageLabel.THUMBNAIL;
            this.picture.add(image);
        }
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public boolean equals(Object o) {
        // The instanceof check also returns false for null before super.equals is reached.
        if (!(o instanceof ClubPreview)) return false;
        ClubPreview clubPreview = (ClubPreview) o;
        if (!super.equals(o)) return false;
        // Two previews that BrandPreview considers equal still differ if their membership values
        // are not the same reference.
        return this.membership == clubPreview.membership;

    }

    public ClubPreview() {
    }

    public ClubPreview(long id, String name) {
        super(id, name);
    }

    public ClubPreview(long id) {
        super(id, null);
    }

    @Override
    public String getAuthorFullName() {
        return name;
    }

    @Override
    public boolean isNornetia(boolean isCoach) {
        return false;
    }

    @Override
    public int getAvatarColorId() {
        // Manager takes precedence over coach; -1 means no colour resource applies.
        if (isManager)
            return R.color.user_manager;
        else if (isCoach)
            return R.color.coach;
        else
            return -1;
    }

    @Override
    public Author clone() {
        // Returns a separate copy built by the copy constructor, so its lists and selection flags
        // can change without touching this instance.
        return new ClubPreview(this);
    }

    /**
     * Copies list references rather than contents, so afterwards this club and the argument share
     * the same bookingTypes and bookingGroups objects; a null argument changes nothing.
     */
    public void consolidate(ClubPreview club) {
        if (club != null) {
            bookingTypes = club.bookingTypes;
            bookingGroups = club.bookingGroups;
            bookingCoachId = club.bookingCoachId;
            bookingTypesInitDone = club.bookingTypesInitDone;
        }
    }

    public void consolidateBookingTypes() {
        // Takes the bookingTypes list reference from the logged user's entry with this id; the
        // loop does not stop at a match, so with duplicate ids the last one wins, and with no
        // match the field is unchanged.
        if (User.getLoggedUser() != null && User.getLoggedUser().clubs != null) {
            for (ClubPreview club : User.getLoggedUser().clubs) {
                if (club.id == id) {
                    bookingTypes = club.bookingTypes;
                }
            }
        }
    }

    /**
     * True as soon as any club of the logged user has historyEnabled; false with no logged user or
     * no club list.
     */
    public static boolean isBookingWithHistoryEnabled() {
        if (User.getLoggedUser() != null && User.getLoggedUser().clubs != null) {
            for (ClubPreview club : User.getLoggedUser().clubs) {
                if (club.historyEnabled) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * club must not be null because its id is read inside the loop; returns the first matching
     * entry's coach id.
     */
    public static long getBookingCoachId(ClubPreview club) {
        if (User.getLoggedUser() != null && User.getLoggedUser().clubs != null) {
            for (ClubPreview c : User.getLoggedUser().clubs) {
                if (c.id == club.id) {
                    return c.bookingCoachId;
                }
            }
        }

        return 0;
    }

    /**
     * Only the first entry with the club's id is updated; nothing is stored when the club is not
     * in the logged user's list.
     */
    public static void setBookingCoachId(ClubPreview club, long coachId) {
        if (User.getLoggedUser() != null && User.getLoggedUser().clubs != null) {
            for (ClubPreview c : User.getLoggedUser().clubs) {
                if (c.id == club.id) {
                    c.bookingCoachId = coachId;
                    break;
                }
            }
        }
    }

    /**
     * Compares isSelected by type id between the stored list and the given one. Example: stored
     * {1:on, 2:off} and given {1:on, 2:on} returns true at type 2. Types present in only one list
     * never count as a change, and a missing club or stored list gives false.
     */
    public static boolean isBookingTypesChanged(long clubId, ArrayList<BookingType> bookingTypes) {
        ArrayList<BookingType> ownSelectedTypes = null;

        if (User.getLoggedUser() != null && User.getLoggedUser().clubs != null) {
            for (ClubPreview club : User.getLoggedUser().clubs) {
                if (club.id == clubId) {
                    ownSelectedTypes = club.bookingTypes;
                    if (ownSelectedTypes != null) {
                        for (BookingType type : ownSelectedTypes) {
                            for (BookingType otherType : bookingTypes) {
                                if (type.id == otherType.id) {
                                    if (type.isSelected != otherType.isSelected) {
                                        return true;
                                    }
                                    // Stops at the first given type with the same id, so each
                                    // stored type is compared against one entry only.
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }

        return false;
    }

    @SuppressWarnings("ConstantConditions")
    public static ArrayList<BookingType> cleanBookingTypes(ClubPreview club, BookingTypesList bookingTypes) {
        if (bookingTypes == null) {
            return null;
        }

        if (User.getLoggedUser() != null && User.getLoggedUser().clubs != null) {
            for (ClubPreview ownClub : User.getLoggedUser().clubs) {
                if (ownClub.id == club.id) {
                    // Size of the stored list before the merge; the multiselect step compares it
                    // with selectedCount.
                    int totalSize = 0;
                    if (ownClub.bookingTypes != null) {
                        totalSize = ownClub.bookingTypes.size();
                    }

                    // selectedCount counts only incoming types that matched a stored id and were
                    // selected there; isFound is true once any incoming id matched.
                    int selectedCount = 0;
                    boolean isFound = false;
                    if (ownClub.bookingTypes != null) {
                        for (BookingType type : bookingTypes) {
                            for (BookingType ownType : ownClub.bookingTypes) {
                                if (type.id == ownType.id) {
                                    isFound = true;
                                    type.isSelected = ownType.isSelected;
                                    if (type.isSelected) {
                                        selectedCount++;
                                    }
                                    break;
                                }
                            }
                        }
                    }

                    // In multiselect mode, a type the stored list did not know becomes selected
                    // only if every stored type was selected. Example: stored {A:on, B:on},
                    // incoming {A, B, C}: totalSize 2 equals selectedCount 2, so C is selected;
                    // with B off, C stays off.
                    if (ownClub.isBookingMultiselectEnable() && ownClub.bookingTypes != null) {
                        boolean isTypeFromConnectorFound;
                        for (BookingType type : bookingTypes) {
                            isTypeFromConnectorFound = false;
                            for (BookingType ownType : ownClub.bookingTypes) {
                                if (type.id == ownType.id) {
                                    isTypeFromConnectorFound = true;
                                    break;
                                }
                            }

                            if (!isTypeFromConnectorFound) {
                                type.isSelected = totalSize == selectedCount;
                            }
                        }
                    }

                    if (ownClub.bookingTypes == null) {
                        ownClub.bookingTypes = new ArrayList<>();
                    }

                    // The stored list now holds the incoming objects, so later flag changes below
                    // also show in the stored entry.
                    ownClub.bookingTypes.clear();
                    ownClub.bookingTypes.addAll(bookingTypes);

                    // On the first merge for this club, when HelpUtils.isAppartFitnessWhiteLabel()
                    // is true, every type is selected and the counters are set so the fallbacks
                    // below leave that choice alone.
                    if (!ownClub.bookingTypesInitDone) {
                        if (HelpUtils.isAppartFitnessWhiteLabel()) {
                            for (BookingType type : ownClub.bookingTypes) {
                                type.isSelected = true;
                            }

                            isFound = true;
                            selectedCount = ownClub.bookingTypes.size();
                        }

                        ownClub.bookingTypesInitDone = true;
                    }

                    // When no incoming id matched, selectedCount is still 0, so the next step
                    // selects every type anyway.
                    if (!isFound && !bookingTypes.isEmpty()) {
                        bookingTypes.get(0).isSelected = true;
                    }

                    // Nothing selected means the filter falls back to all types selected.
                    if (selectedCount == 0) {
                        for (BookingType type : bookingTypes) {
                            type.isSelected = true;
                        }
                    }

                    // Gives the caller's club the same elements, so the club argument and the
                    // stored entry stay in step.
                    if (club.bookingTypes == null) {
                        club.bookingTypes = new ArrayList<>();
                    }

                    club.bookingTypes.clear();
                    club.bookingTypes.addAll(bookingTypes);

                    return ownClub.bookingTypes;
                }
            }

            // Club not yet stored: every incoming type is selected, the club argument gets them,
            // and a copy of the club is appended to the logged user's list.
            if (!bookingTypes.isEmpty()) {
                bookingTypes.get(0).isSelected = true;
            }
            for (BookingType type : bookingTypes) {
                type.isSelected = true;
            }

            if (club.bookingTypes == null) {
                club.bookingTypes = new ArrayList<>();
            }
            club.bookingTypes.clear();
            club.bookingTypes.addAll(bookingTypes);

            if (User.getLoggedUser().clubs == null) {
                User.getLoggedUser().clubs = new ArrayList<>();
            }

            // The copy constructor builds new BookingType objects, so the returned list belongs to
            // the stored copy and not to the input list or the club argument.
            ClubPreview newClub = new ClubPreview(club);
            User.getLoggedUser().clubs.add(newClub);

            return newClub.bookingTypes;
        }

        return null;
    }

    /**
     * Merges server booking groups with the stored selection. A null input returns null. With no
     * logged user or no club list, it returns null. Otherwise it returns the stored entry's list,
     * which always starts with an "all" entry.
     */
    public static ArrayList<Tag> cleanBookingGroups(ClubPreview club, BookingGroupsList bookingGroups) {
        if (bookingGroups == null) {
            return null;
        }

        if (User.getLoggedUser() != null && User.getLoggedUser().clubs != null) {
            // The "all" tag is inserted at index 0 of the caller's list, so every path below has a
            // first element to fall back to.
            Tag tag = new Tag();
            tag.id = null;
            tag.name = MyApplication.getInstance().getString(R.string.all);
            bookingGroups.add(0, tag);

            ClubPreview ownClub = null;
            for (ClubPreview ownC : User.getLoggedUser().clubs) {
                if (ownC.id == club.id) {
                    ownClub = ownC;
                    if (ownClub.bookingGroups != null) {
                        // There is no break after a match, so if stored ids repeat, the last
                        // stored flag is the one kept.
                        for (Tag group : bookingGroups) {
                            for (Tag ownGroup : ownClub.bookingGroups) {
                                if (StringUtils.equals(group.id, ownGroup.id)) {
                                    group.isSelected = ownGroup.isSelected;
                                }
                            }
                        }
                    }

                    if (ownClub.bookingGroups == null) {
                        ownClub.bookingGroups = new ArrayList<>();
                    }

                    ownClub.bookingGroups.clear();
                    ownClub.bookingGroups.addAll(bookingGroups);

                    break;
                }
            }

            // Club not stored yet: the club argument takes the groups, and a copy made with the
            // copy constructor is added, so ownClub's groups are new Tag objects.
            if (ownClub == null) {
                if (club.bookingGroups == null) {
                    club.bookingGroups = new ArrayList<>();
                }

                club.bookingGroups.clear();
                club.bookingGroups.addAll(bookingGroups);

                if (User.getLoggedUser().clubs == null) {
                    User.getLoggedUser().clubs = new ArrayList<>();
                }

                ownClub = new ClubPreview(club);
                User.getLoggedUser().clubs.add(ownClub);
            }

            if (ownClub.bookingGroups != null) {
                boolean oneGroupIsSelected = false;
                for (Tag group : ownClub.bookingGroups) {
                    if (group.isSelected) {
                        oneGroupIsSelected = true;
                        break;
                    }
                }

                // Fall back to the "all" entry when nothing is selected
                if (!oneGroupIsSelected) {
                    // Index 0 is the "all" tag inserted above, in either branch.
                    ownClub.bookingGroups.get(0).isSelected = true;
                }
            }

            return ownClub.bookingGroups;
        }

        return null;
    }

    @SuppressWarnings("ConstantConditions")
    public static String getBookingTypeLabel(long clubId) {
        StringBuilder builder = new StringBuilder();

        int selectedCount = 0;
        if (User.getLoggedUser() != null && User.getLoggedUser().clubs != null) {
            for (ClubPreview club : User.getLoggedUser().clubs) {
                if (club.id == clubId) {
                    if (club.bookingTypes != null) {
                        for (BookingType type : club.bookingTypes) {
                            if (type.isSelected) {
                                selectedCount++;
                                if (builder.length() > 0) {
                                    builder.append(", ");
                                }
                                builder.append(type.name.trim());
                            }
                        }
                        if (selectedCount == club.bookingTypes.size()) {
                            return MyApplication.getInstance().getString(R.string.all);
                        }
                        // The break sits inside the null check, so when the first matching entry
                        // has no list the search goes on to later entries.
                        break;
                    }
                }
            }
        }

        return builder.length() > 0 ? builder.toString() : Integer.toString(selectedCount);
    }

    /**
     * Joins the ids of selected types with "|". Example: types 3 and 7 selected out of three gives
     * "3|7". It returns null when all are selected (an empty list counts as all), when none are
     * selected, or when the club is not stored.
     */
    public static String convertBookingTypeIdsToUrlParameter(long clubId) {
        StringBuilder builder = new StringBuilder();

        int selectedCount = 0;
        if (User.getLoggedUser() != null && User.getLoggedUser().clubs != null) {
            for (ClubPreview club : User.getLoggedUser().clubs) {
                if (club.id == clubId) {
                    if (club.bookingTypes != null) {
                        for (BookingType type : club.bookingTypes) {
                            if (type.isSelected) {
                                selectedCount++;
                                if (builder.length() > 0) {
                                    builder.append("|");
                                }
                                builder.append(type.id);
                            }
                        }
                        if (selectedCount == club.bookingTypes.size()) {
                            return null;
                        }
                    }
                    break;
                }
            }
        }

        return selectedCount > 0 ? builder.toString() : null;
    }

    /**
     * Same joining as for types, applied to the stored groups; the "all" entry at index 0 is
     * counted in the size used for the all-selected check.
     */
    public static String convertBookingGroupIdsToUrlParameter(long clubId) {
        StringBuilder builder = new StringBuilder();

        int selectedCount = 0;
        if (User.getLoggedUser() != null && User.getLoggedUser().clubs != null) {
            for (ClubPreview club : User.getLoggedUser().clubs) {
                if (club.id == clubId) {
                    if (club.bookingGroups != null) {
                        for (Tag group : club.bookingGroups) {
                            if (group.isSelected) {
                                selectedCount++;
                                if (builder.length() > 0) {
                                    builder.append("|");
                                }
                                builder.append(group.id);
                            }
                        }
                        if (selectedCount == club.bookingGroups.size()) {
                            return null;
                        }
                    }
                    break;
                }
            }
        }

        return selectedCount > 0 ? builder.toString() : null;
    }

    /**
     * Replaces the list object on every stored entry with this id; the new list holds the same
     * BookingType elements, and a null argument would fail in addAll.
     */
    public static void setBookingTypes(long clubId, ArrayList<BookingType> bookingTypes) {
        if (User.getLoggedUser() != null && User.getLoggedUser().clubs != null) {
            for (ClubPreview club : User.getLoggedUser().clubs) {
                if (club.id == clubId) {
                    club.bookingTypes = new ArrayList<>();
                    club.bookingTypes.addAll(bookingTypes);
                }
            }
        }
    }

    /**
     * Single choice: each group of the first matching entry that has groups ends up selected only
     * if its id equals selectedGroup's id, so every other group, including "all", is cleared.
     */
    public static void selectBookingGroup(long clubId, Tag selectedGroup, boolean isSelected) {
        if (User.getLoggedUser() != null && User.getLoggedUser().clubs != null) {
            for (ClubPreview club : User.getLoggedUser().clubs) {
                if (club.id == clubId) {
                    if (club.bookingGroups != null) {
                        for (Tag group : club.bookingGroups) {
                            group.isSelected = StringUtils.equals(group.id, selectedGroup.id);
                        }
                        break;
                    }
                }
            }
        }
    }

    public static void selectBookingType(long clubId, BookingType selectedType, boolean isSelected) {
        selectBookingType(clubId, selectedType, isSelected, true);
    }

    /**
     * Sets the flag on the type with the matching id. When the connector does not allow
     * multiselect and deselectOtherBookingTypes is true, every other type is cleared. The loop
     * covers every stored entry with this id, and an entry with no list gets an empty one.
     */
    public static void selectBookingType(long clubId, BookingType selectedType, boolean isSelected, boolean deselectOtherBookingTypes) {
        if (User.getLoggedUser() != null && User.getLoggedUser().clubs != null) {
            for (ClubPreview club : User.getLoggedUser().clubs) {
                if (club.id == clubId) {
                    if (club.bookingTypes == null) {
                        club.bookingTypes = new ArrayList<>();
                    }

                    for (int i = 0; i < club.bookingTypes.size(); i++) {
                        if (club.bookingTypes.get(i).id == selectedType.id) {
                            club.bookingTypes.get(i).isSelected = isSelected;
                        } else if (!club.isBookingMultiselectEnable() && deselectOtherBookingTypes) {
                            club.bookingTypes.get(i).isSelected = false;
                        }
                    }
                }
            }
        }
    }

    public ClubAds getSponsorshipClub() {
        return getClubAds(ClubAdsType.SPONSORSHIP_CLUB);
    }

    public ClubAds getSponsorshipClass() {
        return getClubAds(ClubAdsType.SPONSORSHIP_CLASS);
    }

    public ClubAds getDiscovery() {
        return getClubAds(ClubAdsType.DISCOVERY);
    }

    /**
     * position counts DISCOUNT ads only. Example: ads [DISCOVERY, DISCOUNT a, DISCOUNT b] with
     * position 1 returns b. It returns null when there are fewer discounts or no ads.
     */
    public ClubAds getDiscount(int position) {
        if (ads != null) {
            int discountCursor = 0;
            for (ClubAds discover : ads) {
                if (discover.type == ClubAdsType.DISCOUNT) {
                    if (position == discountCursor) {
                        return discover;
                    } else
                        discountCursor++;
                }
            }
        }

        return null;
    }

    /**
     * Returns the first ad of the given type in list order, or null.
     */
    private ClubAds getClubAds(ClubAdsType type) {
        if (ads != null) {
            for (ClubAds discover : ads) {
                if (discover.type == type) {
                    return discover;
                }
            }
        }

        return null;
    }

    /**
     * Falls back to the default_club_connector string when there is no connector or its type is
     * null or empty.
     */
    public String getConnectorType() {
        if (connector != null && !TextUtils.isEmpty(connector.type)) {
            return connector.type;
        }

        return MyApplication.getInstance().getString(R.string.default_club_connector);
    }

    /**
     * Multiselect depends only on the connector; with no connector, every selectBookingType call
     * that allows it clears the other types.
     */
    public boolean isBookingMultiselectEnable() {
        return connector != null && connector.bookingMultiselect;
    }

    public boolean chatEnabled() {
        return chatEnabled;
    }

    @Override
    public boolean isNornetia() {
        return isNornetia(false);
    }

    public boolean isClubFree() {
        // Anything other than PLUS or PRIVILEGE counts as free, including a null accountType.
        return !(accountType == ClubAccountType.PLUS || accountType == ClubAccountType.PRIVILEGE);
    }

    public ClubMembership getUserLoggedMemberShip() {
        return getUserLoggedMemberShip(true);
    }

    public ClubMembership getUserLoggedMemberShip(boolean defaultIfCoachOrManager) {
        // Coaches and managers are reported as SUCCESS only when the default is requested;
        // otherwise the stored membership, possibly null, is returned.
        if (defaultIfCoachOrManager && (isCoach || isManager))
            return ClubMembership.SUCCESS;
        else
            return membership;
    }

    @Override
    public Serializable getThumbnailImageUrl() {
        return UIUtils.getThumbnailImageUrl(picture);
    }

    @Override
    public ArrayList<Image> getPictures() {
        return picture;
    }

    @Override
    public int getThumbnailPlaceHolderResId() {
        return R.drawable.default_background_thumbnail;
    }

    /**
     * Connector, manager, ads, booking types and groups are rebuilt through their own copy
     * constructors, so selection flags on the copy are separate; strings, the enum-like fields and
     * booking are assigned directly.
     */
    public ClubPreview(ClubPreview source) {
        super(source);

        if (source.connector != null) {
            connector = new Connector(source.connector);
        }

        if (source.manager != null) {
            manager = new UserPreview(source.manager);
        }

        type = source.type;
        city = source.city;
        bookingUrl = source.bookingUrl;
        countryCode = source.countryCode;
        formattedAddress = source.formattedAddress;
        distance = source.distance;
        membership = source.membership;
        isAttachmentDisabled = source.isAttachmentDisabled;
        isReportDisable = source.isReportDisable;
        isCoach = source.isCoach;
        isManager = source.isManager;
        isMember = source.isMember;
        hasManager = source.hasManager;
        hasVideoClasses = source.hasVideoClasses;
        chatEnabled = source.chatEnabled;
        canShowBooking = source.canShowBooking;
        historyEnabled = source.historyEnabled;
        managerUrl = source.managerUrl;
        appointmentUrl = source.appointmentUrl;
        accountType = source.accountType;
        booking = source.booking;
        countryFlag = source.countryFlag;

        if (source.ads != null) {
            ads = new ArrayList<>();
            for (ClubAds ca : source.ads) {
                ads.add(new ClubAds(ca));
            }
        }

        if (source.bookingTypes != null) {
            bookingTypes = new ArrayList<>();
            for (BookingType type : source.bookingTypes) {
                bookingTypes.add(new BookingType(type));
            }
        }

        if (source.bookingGroups != null) {
            bookingGroups = new ArrayList<>();
            for (Tag group : source.bookingGroups) {
                bookingGroups.add(new Tag(group));
            }
        }

        bookingCoachId = source.bookingCoachId;
        bookingTypesInitDone = source.bookingTypesInitDone;
    }

    /**
     * Lets Android rebuild a ClubPreview from a Parcel through the Parcel constructor below.
     */
    public static final Parcelable.Creator<ClubPreview> CREATOR = new Parcelable.Creator<ClubPreview>() {
        public ClubPreview createFromParcel(Parcel source) {
            return new ClubPreview(source);
        }

        public ClubPreview[] newArray(int size) {
            return new ClubPreview[size];
        }
    };

    /**
     * Reads must follow the exact order of writeToParcel, starting with the BrandPreview fields
     * read by super(in); any change to one side must be made on the other.
     */
    public ClubPreview(Parcel in) {
        super(in);

        if (in.readByte() == 1)
            type = ClubType.fromInteger(in.readInt());
        connector = in.readParcelable(Connector.class.getClassLoader());
        manager = in.readParcelable(UserPreview.class.getClassLoader());
        bookingUrl = in.readString();
        city = in.readString();
        countryCode = in.readString();
        formattedAddress = in.readString();
        distance = in.readString();
        // An int marker of 1 means a membership value follows; 0 leaves the field null.
        if (in.readInt() == 1)
            membership = ClubMembership.fromInteger(in.readInt());
        isAttachmentDisabled = in.readByte() != 0;
        isReportDisable = in.readByte() != 0;
        isCoach = in.readByte() != 0;
        isManager = in.readByte() != 0;
        isMember = in.readByte() != 0;
        hasManager = in.readByte() != 0;
        hasVideoClasses = in.readByte() != 0;
        chatEnabled = in.readByte() != 0;
        canShowBooking = in.readByte() != 0;
        historyEnabled = in.readByte() != 0;
        managerUrl = in.readString();
        appointmentUrl = in.readString();
        countryFlag = in.readString();
        if (in.readInt() == 1)
            accountType = ClubAccountType.fromInteger(in.readInt());
        if (in.readInt() == 1)
            booking = ClubBooking.fromInteger(in.readInt());
        // Each list is allocated before readList fills it, so after unparceling ads, bookingTypes
        // and bookingGroups are never null, even when they were null before writing.
        ads = new ArrayList<>();
        in.readList(ads, ClubAds.class.getClassLoader());

        bookingTypes = new ArrayList<>();
        in.readList(bookingTypes, BookingType.class.getClassLoader());

        bookingGroups = new ArrayList<>();
        in.readList(bookingGroups, Tag.class.getClassLoader());

        bookingCoachId = in.readLong();
        bookingTypesInitDone = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The parent fields go first, matching super(in) in the Parcel constructor.
        super.writeToParcel(out, flags);

        if (type != null) {
            out.writeByte((byte) 1);
            out.writeInt(type.ordinal());
        } else {
            out.writeInt(0);
        }

        out.writeParcelable(connector, flags);
        out.writeParcelable(manager, flags);
        out.writeString(bookingUrl);
        out.writeString(city);
        out.writeString(countryCode);
        out.writeString(formattedAddress);
        out.writeString(distance);
        // Nullable values are written as an int marker (1 present, 0 absent) followed by
        // getValue(), which the matching fromInteger call reads back.
        if (membership != null) {
            out.writeInt(1);
            out.writeInt(membership.getValue());
        } else {
            out.writeInt(0);
        }

        out.writeByte((byte) (isAttachmentDisabled ? 1 : 0));
        out.writeByte((byte) (isReportDisable ? 1 : 0));
        out.writeByte((byte) (isCoach ? 1 : 0));
        out.writeByte((byte) (isManager ? 1 : 0));
        out.writeByte((byte) (isMember ? 1 : 0));
        out.writeByte((byte) (hasManager ? 1 : 0));
        out.writeByte((byte) (hasVideoClasses ? 1 : 0));
        out.writeByte((byte) (chatEnabled ? 1 : 0));
        out.writeByte((byte) (canShowBooking ? 1 : 0));
        out.writeByte((byte) (historyEnabled ? 1 : 0));
        out.writeString(managerUrl);
        out.writeString(appointmentUrl);
        out.writeString(countryFlag);
        if (accountType != null) {
            out.writeInt(1);
            out.writeInt(accountType.getValue());
        } else {
            out.writeInt(0);
        }

        if (booking != null) {
            out.writeInt(1);
            out.writeInt(booking.getValue());
        } else {
            out.writeInt(0);
        }

        // writeList stores the elements in order, so the booking selection flags travel with the
        // object.
        out.writeList(ads);

        out.writeList(bookingTypes);

        out.writeList(bookingGroups);

        out.writeLong(bookingCoachId);

        out.writeByte((byte) (bookingTypesInitDone ? 1 : 0));
    }
}
