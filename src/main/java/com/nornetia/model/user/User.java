/*
 * Holds a user's full profile as Gson reads it and as Android passes it between components as a
 * Parcelable, and keeps the logged-in user in a static cache. getLoggedUser fills that cache
 * lazily from the file that ReadWriteFileJob reads with a DaoUser. The other static helpers and
 * isFreemium go through that cache, so clearUserLogged and refreshUserLogged(User) decide what
 * later calls see. Instance methods answer entitlement and attachment questions by scanning the
 * clubs, coachs and subscriptions lists, and the consolidate methods merge club lists from later
 * responses into this object. The copy constructor, equals and the Parcel pair each list fields by
 * hand, so a new field must be added to each one that should cover it.
 */
package com.nornetia.model.user;

import android.os.Parcel;
import android.text.TextUtils;

import com.nornetia.MyApplication;
import com.nornetia.jobs.util.ReadWriteFileJob;
import com.nornetia.model.Badge;
import com.nornetia.model.Contacts;
import com.nornetia.model.Goal;
import com.nornetia.model.Location;
import com.nornetia.model.Permission;
import com.nornetia.model.PermissionData;
import com.nornetia.model.PhysicalLevel;
import com.nornetia.model.club.ClubMembership;
import com.nornetia.model.club.ClubPreview;
import com.nornetia.model.club.ClubsList;
import com.nornetia.model.generic.Section;
import com.nornetia.model.program.ProgramPreview;
import com.nornetia.model.setup.RemoteSetup;
import com.nornetia.model.statistic.ActivityTrend;
import com.nornetia.model.statistic.BodyScoring;
import com.nornetia.model.team.Team;
import com.nornetia.provider.dao.DaoUser;
import com.nornetia.util.CrashlyticsUtils;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.LogUtils;
import com.nornetia.util.StringUtils;
import com.nornetia.util.connector.signup.ConnectUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class User extends UserPreview {
    private static final String TAG = LogUtils.makeLogTag(User.class);

    public static final String TYPE = "user";

    @Expose
    @SerializedName("level")
    public PhysicalLevel physicalLevel;

    @SerializedName("is_follower")
    public boolean isFollower;

    @Expose
    @SerializedName("birthday")
    public PermissionData<String> birthday;

    @Expose
    @SerializedName("city")
    public PermissionData<String> city;

    @Expose
    @SerializedName("country_code")
    public String countryCode;

    @Expose
    @SerializedName("location")
    private Location location;

    @Expose
    @SerializedName("goal")
    public PermissionData<Goal> goal;

    @Expose
    @SerializedName("quotes")
    public String quotes;

    @Expose
    @SerializedName("contacts")
    public Contacts contacts;

    @SerializedName("is_verified_email")
    private boolean isVerifiedEmail;

    @SerializedName("clubs_permission")
    public Permission clubsPermission;

    @SerializedName("coachs_permission")
    public Permission coachsPermission;

    @SerializedName("badges")
    public ArrayList<Badge> badges;

    @SerializedName("setup_fields")
    public UserSetup setup;

    @SerializedName("teams")
    public ArrayList<Team> teams;

    @SerializedName("benchmarks")
    public ArrayList<Benchmark> benchmarks;

    @SerializedName("bodyscoring")
    public ArrayList<BodyScoring> bodyscoring;

    @SerializedName("recent_activity")
    public ArrayList<ActivityTrend> activitiesTrend;

    @SerializedName("clubs")
    public ArrayList<ClubPreview> clubs;

    @SerializedName("coachs")
    public ArrayList<UserPreview> coachs;

    @SerializedName("programs")
    public ArrayList<ProgramPreview> programs;

    @SerializedName("subscriptions")
    public ArrayList<Subscription> subscriptions;

    @SerializedName("contents")
    public ArrayList<Section> contents;

    @SerializedName("programs_count")
    public int nbPrograms;

    @SerializedName("is_setup_done")
    public boolean iSetupDone;

    @SerializedName("can_access_stats_all_periods")
    public boolean canAccessStatsAllPeriods;

    @SerializedName("can_show_customers")
    public boolean canShowCustomers;

    @SerializedName("can_delete_account")
    public boolean canDeleteAccount;

    @SerializedName("premium_label")
    public String premiumLabel;

    @SerializedName("can_set_favorite")
    public boolean canSetFavorite;

    @SerializedName("can_filter_by_equipment")
    public boolean canFilterByEquipment;

    @SerializedName("can_create_exercise")
    public boolean canCreateExercise;

    @SerializedName("subscription")
    public Subscription subscription;

    @SerializedName("can_automatically_update_next_training")
    public boolean canAutomaticallyUpdateNextTraining;

    /**
     * Cached logged-in user shared by every static accessor; null means it is not loaded yet or
     * was cleared, and the next getLoggedUser or isUserLoggedIntoCache call reads it from file
     * again.
     */
    private static User sUserLogged = null;

    public ArrayList<Subscription> getSubscriptions() {
        return subscriptions;
    }

    /**
     * Linear search that returns the first subscription whose sku matches productId through
     * StringUtils.equals, or null when the list is null or nothing matches.
     */
    public Subscription getSubscription(String productId) {
        if (subscriptions != null) {
            for (Subscription subscription : subscriptions) {
                if (StringUtils.equals(subscription.sku, productId)) {
                    return subscription;
                }
            }
        }

        return null;
    }

    /**
     * Both conditions must hold, so a PREMIUM account does not count as premium while the remote
     * PREMIUM_PURCHASE_ENABLED flag is off.
     */
    public boolean isPremium() {
        return accountType == UserAccountType.PREMIUM && RemoteSetup.getSetup().getBooleanParam("PREMIUM_PURCHASE_ENABLED");
    }

    public boolean isFreemium() {
        return isFreemium(true);
    }

    /**
     * Reads disabledPremium from the cached logged-in user rather than from this object, so
     * calling it can trigger the file load or the default-user branch of getLoggedUser. With
     * premiumPurchaseEnabled false the remote flag is not consulted; with true, a FREE account
     * counts as freemium only while PREMIUM_PURCHASE_ENABLED is on.
     */
    public boolean isFreemium(boolean premiumPurchaseEnabled) {
        return !getLoggedUser().disabledPremium && !forcePremium && accountType == UserAccountType.FREE && !isProfessional() && (!premiumPurchaseEnabled || RemoteSetup.getSetup().getBooleanParam("PREMIUM_PURCHASE_ENABLED"));
    }

    /**
     * True when the account types differ, or when both users have a subscription and their skus
     * differ. A null user gives false, and a subscription present on only one side counts as
     * unchanged.
     */
    public boolean isSubscriptionChanged(User user) {
        if (user != null) {
            if (this.accountType != user.accountType) {
                return true;
            }
            else if (this.subscription != null && user.subscription != null && !StringUtils.equals(this.subscription.sku, user.subscription.sku)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Loads from file when the cache is empty but, unlike getLoggedUser, never builds the default
     * user, so false means nothing is stored.
     */
    public static boolean isUserLoggedIntoCache() {
        if (sUserLogged == null) {
            refreshUserLogged(false);
        }

        return (sUserLogged != null);
    }

    /**
     * The getLoggedUser(false) null check runs before getLoggedUser(), so the second call finds
     * the cache filled and cannot reach the default-user and logout branch.
     */
    public static boolean isUserLogged() {
        return (MyApplication.getInstance().getDataHolder().isUserLogged() && getLoggedUser(false) != null && getLoggedUser().iSetupDone);
    }

    public static User getLoggedUser() {
        return getLoggedUser(true);
    }

    /**
     * Loads from file when the cache is empty. If nothing is stored and forceCreation is true, it
     * caches the user from createFakeUser, reports an exception to Crashlytics and calls
     * ConnectUtils.logout, so the no-argument form always returns non-null. Any user it returns
     * has a non-null setup.
     */
    public static User getLoggedUser(boolean forceCreation) {
        if (sUserLogged == null) {
            refreshUserLogged(true);
        }

        if (forceCreation && sUserLogged == null) {
            sUserLogged = createFakeUser();
            CrashlyticsUtils.log(TAG, new Exception("getUserLogged() returns null"));
            ConnectUtils.logout(null, false);
        }

        if (sUserLogged != null && sUserLogged.setup == null) {
            sUserLogged.setup = new UserSetup();
        }

        return sUserLogged;
    }

    /**
     * Falls back to MALE when no user is cached or stored, and does not create the default user.
     */
    public static Gender getLoggedUserGender() {
        User user;
        user = User.getLoggedUser(false);
        return user != null ? user.getGender() : Gender.MALE;
    }

    /**
     * Needs both weight and height to be non-empty strings; their numeric content is not checked.
     */
    public boolean isDieteticEnabled() {
        return !TextUtils.isEmpty(this.weight) && !TextUtils.isEmpty(this.height);
    }

    /**
     * Merges another user's clubs into this list: a club with the same id is consolidated into
     * this list's entry, and any other club is appended as the same object. Does nothing when
     * either list is null, so a null this.clubs stays null. Example: this has ids 1 and 2 and user
     * has 2 and 3; club 2 is consolidated and club 3 appended, giving 1, 2, 3.
     */
    public void consolidate(User user) {
        if (user != null && user.clubs != null && this.clubs != null) {
            for (ClubPreview clubPreview : user.clubs) {
                boolean clubFound = false;

                for (ClubPreview myClubPreview : this.clubs) {
                    if (myClubPreview.id == clubPreview.id) {
                        clubFound = true;
                        myClubPreview.consolidate(clubPreview);
                        break;
                    }
                }

                if (!clubFound) {
                    this.clubs.add(clubPreview);
                }
            }
        }
    }

    /**
     * Unlike the User overload, creates this.clubs when it is null. For a matching id the incoming
     * item is consolidated with the stored one, and this.clubs keeps its existing object;
     * unmatched items are appended. A null or empty ClubsList changes nothing.
     */
    public void consolidate(ClubsList clubs) {
        if (clubs != null && clubs.items != null && clubs.items.size() > 0) {
            if (this.clubs == null) {
                this.clubs = new ArrayList<ClubPreview>();
            }

            for (ClubPreview clubPreview : clubs.items) {
                ClubPreview myClubPreview = null;
                for (ClubPreview tClubPreview : this.clubs) {
                    if (tClubPreview.id == clubPreview.id) {
                        myClubPreview = tClubPreview;
                        break;
                    }
                }

                if (myClubPreview == null) {
                    this.clubs.add(clubPreview);
                }
                else {
                    clubPreview.consolidate(myClubPreview);
                }
            }
        }
    }

    /**
     * Builds a FREE, male, beginner user with fixed profile values and non-null setup, location
     * and birthday, city and goal wrappers, so code that reads those fields finds objects.
     */
    private static User createFakeUser() {
        User user = new User();
        user.lastname = " ";
        user.firstname = " ";
        user.accountType = UserAccountType.FREE;

        user.gender = Gender.MALE;
        user.physicalLevel = PhysicalLevel.BEGINNER;

        user.birthday = new PermissionData<String>();
        user.birthday.data = "1990-01-01";

        user.city = new PermissionData<String>();
        user.city.data = " ";

        user.countryCode = "fr";
        user.location = new Location();

        user.setup = new UserSetup();

        user.goal = new PermissionData<Goal>();
        user.goal.data = Goal.BUILD_MUSCLE;

        user.trainingPermission = Permission.PUBLIC;
        user.dietPermission = Permission.PUBLIC;

        user.weight = "75";
        user.height = "170";

        return user;
    }

    /**
     * Only empties the cache; the next getLoggedUser reads the file again.
     */
    public static void clearUserLogged() {
        sUserLogged = null;
    }

    /**
     * The cache becomes whatever ReadWriteFileJob.readFile returns for a DaoUser, cast to User; a
     * null result leaves it empty.
     */
    private static void refreshUserLogged(boolean waitJobScheduler) {
        sUserLogged = (User) ReadWriteFileJob.readFile(new DaoUser());
    }

    /**
     * Replaces the cache directly without writing the file; passing null has the same effect as
     * clearUserLogged.
     */
    public static void refreshUserLogged(User user) {
        sUserLogged = user;
    }

    /**
     * True if any club has booking data and a SUCCESS membership while the user is neither coach
     * nor manager there.
     */
    public boolean isBookingAvailable() {
        if (clubs != null) {
            for (ClubPreview club : clubs) {
                if (club.booking != null && club.membership == ClubMembership.SUCCESS && !club.isCoach && !club.isManager) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * When the white-label check in HelpUtils passes, returns a fixed store link at once.
     * Otherwise returns the bookingUrl of the first club where the user is a plain SUCCESS member
     * with a non-empty URL, or null. Unlike isBookingAvailable, it does not check the club's
     * booking object.
     */
    public String getBookingUrl() {
        if (HelpUtils.isSportImpulseWhiteLabel()) {
            return "https://play.google.com/store/apps/details?id=com.bsport_6_630&hl=en_US&gl=US";
        }

        if (clubs != null) {
            for (ClubPreview club : clubs) {
                if (club.membership == ClubMembership.SUCCESS && !club.isCoach && !club.isManager && !TextUtils.isEmpty(club.bookingUrl)) {
                    return club.bookingUrl;
                }
            }
        }

        return null;
    }

    /**
     * Passing -1 with the manager/coach flag makes any club count where the user is a member,
     * coach or manager.
     */
    public boolean hasTeamAttachment() {
        return isAttachedClub(-1, true) || isAttachedCoach();
    }

    public boolean isAttachedClub(long clubId) {
        return isAttachedClub(clubId, false);
    }

    /**
     * A clubId of -1 matches every club. Example: clubs are id 4 with SUCCESS and id 7 where the
     * user is coach with another membership state. Then isAttachedClub(7, false) is false,
     * isAttachedClub(7, true) is true, and isAttachedClub(-1, false) is true through club 4.
     */
    public boolean isAttachedClub(long clubId, boolean alsoCheckManagerOrCoachStatus) {
        if (this.clubs != null) {
            for (ClubPreview club : this.clubs) {
                if ((clubId == -1 || club.id == clubId) &&
                        (club.membership == ClubMembership.SUCCESS || (alsoCheckManagerOrCoachStatus && (club.isCoach || club.isManager)))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the first club with that id, or null.
     */
    public ClubPreview getClub(long clubId) {
        if (this.clubs != null) {
            for (ClubPreview club : this.clubs) {
                if (club.id == clubId) {
                    return club;
                }
            }
        }
        return null;
    }

    public boolean isAttachedCoach() {
        return isAttachedCoach(-1);
    }

    /**
     * A coachId of -1 matches any coach; only a SUCCESS attachment state counts.
     */
    public boolean isAttachedCoach(long coachId) {
        if (this.coachs != null) {
            for (UserPreview coach : this.coachs) {
                if ((coachId == -1 || coach.id == coachId) &&
                        coach.coachAttachmentState == CoachMembership.SUCCESS) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Two routes give true: a SUCCESS entry for coach.id in this user's coachs list, or a club
     * that the coach manages or coaches where this user has a SUCCESS membership. A null coach
     * throws NullPointerException when its id is read, and a coach id of -1 matches any attached
     * coach.
     */
    public boolean isAttachedCoach(User coach) {
        long coachId = coach.id;

        if (this.coachs != null) {
            for (UserPreview coachPreview : this.coachs) {
                if ((coachId == -1 || coachPreview.id == coachId) &&
                        coachPreview.coachAttachmentState == CoachMembership.SUCCESS) {
                    return true;
                }
            }
        }

        if (coach.clubs != null) {
            for (ClubPreview club : coach.clubs) {
                if (isAttachedClub(club.id) && (club.isManager || club.isCoach)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Only this constructor creates setup; the conversion constructors leave it null until
     * getLoggedUser fills it for the cached user.
     */
    public User() {
        super();
        this.setup = new UserSetup();
    }

    public User(UserSignup user) {
        super(user);
    }

    public User(UserCompact user) {
        super(user);
    }

    public User(UserPreview user) {
        super(user);
    }

    /**
     * Deep copy. Nested objects and list elements other than contents sections go through their
     * copy constructors, so changing the copy does not affect the source. Enum and Permission
     * fields and the contents sections are shared.
     */
    public User(User user) {
        super(user);
        this.isFollower = user.isFollower;
        this.physicalLevel = user.physicalLevel;
        if (user.birthday != null) {
            this.birthday = new PermissionData<String>(user.birthday);
        }
        if (user.city != null) {
            this.city = new PermissionData<String>(user.city);
        }
        this.countryCode = user.countryCode;
        if (user.location != null) {
            this.location = new Location(user.location);
        }
        if (user.setup != null) {
            this.setup = new UserSetup(user.setup);
        }
        if (user.goal != null) {
            this.goal = new PermissionData<Goal>(user.goal);
        }
        this.quotes = user.quotes;
        if (user.contacts != null) {
            this.contacts = new Contacts(user.contacts);
        }
        this.isVerifiedEmail = user.isVerifiedEmail;
        if (user.badges != null) {
            this.badges = new ArrayList<Badge>();

            for (Badge element : user.badges) {
                this.badges.add(new Badge(element));
            }
        }
        if (user.teams != null) {
            this.teams = new ArrayList<Team>();

            for (Team element : user.teams) {
                this.teams.add(new Team(element));
            }
        }
        if (user.benchmarks != null) {
            this.benchmarks = new ArrayList<Benchmark>();

            for (Benchmark element : user.benchmarks) {
                this.benchmarks.add(new Benchmark(element));
            }
        }
        if (user.bodyscoring != null) {
            this.bodyscoring = new ArrayList<BodyScoring>();

            for (BodyScoring element : user.bodyscoring) {
                this.bodyscoring.add(new BodyScoring(element));
            }
        }
        if (user.activitiesTrend != null) {
            this.activitiesTrend = new ArrayList<ActivityTrend>();

            for (ActivityTrend element : user.activitiesTrend) {
                this.activitiesTrend.add(new ActivityTrend(element));
            }
        }
        this.clubsPermission = user.clubsPermission;
        if (user.clubs != null) {
            this.clubs = new ArrayList<ClubPreview>();

            for (ClubPreview element : user.clubs) {
                this.clubs.add(new ClubPreview(element));
            }
        }
        this.coachsPermission = user.coachsPermission;
        if (user.coachs != null) {
            this.coachs = new ArrayList<UserPreview>();

            for (UserPreview element : user.coachs) {
                this.coachs.add(new UserPreview(element));
            }
        }

        if (user.programs != null) {
            this.programs = new ArrayList<ProgramPreview>();

            for (ProgramPreview element : user.programs) {
                this.programs.add(new ProgramPreview(element));
            }
        }
        this.nbPrograms = user.nbPrograms;

        if (user.subscriptions != null) {
            this.subscriptions = new ArrayList<Subscription>();

            for (Subscription subscription : user.subscriptions) {
                this.subscriptions.add(new Subscription(subscription));
            }
        }

        if (user.contents != null) {
            this.contents = new ArrayList<Section>(user.contents);
        }

        if (user.subscription != null) {
            this.subscription = new Subscription(user.subscription);
        }

        this.iSetupDone = user.iSetupDone;
        this.canAutomaticallyUpdateNextTraining = user.canAutomaticallyUpdateNextTraining;
        this.canShowCustomers = user.canShowCustomers;
        this.canDeleteAccount = user.canDeleteAccount;
        this.premiumLabel = user.premiumLabel;
        this.canFilterByEquipment = user.canFilterByEquipment;
        this.canCreateExercise = user.canCreateExercise;
        this.canSetFavorite = user.canSetFavorite;
        this.canAccessStatsAllPeriods = user.canAccessStatsAllPeriods;
    }

    /**
     * Compares profile fields only: level, birthday, city, country, location coordinates, goal,
     * quotes and contacts. Lists, permissions and flags are ignored. A null birthday, city or goal
     * only matches null on the other side.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof User)) return false;

        User user = (User) o;

        // super.equals runs after the type check, so the UserPreview fields must match as well.
        if (!super.equals(o)) return false;

        if (this.physicalLevel == user.physicalLevel) {
            if (!samePermissionData(this.birthday, user.birthday)) {
                return false;
            }
            if (!samePermissionData(this.city, user.city)) {
                return false;
            }

            if (!StringUtils.equals(this.countryCode, user.countryCode)) return false;

            // Locations match when both are null, or when both are present with the same lat and
            // lng.
            if (this.location != null && user.location == null) return false;
            if (this.location == null && user.location != null) return false;

            if (this.location != null && user.location != null
                    && (this.location.lat != user.location.lat || this.location.lng != user.location.lng)) {
                return false;
            }

            if (samePermissionData(this.goal, user.goal)) {
                if (!StringUtils.equals(this.quotes, user.quotes)) return false;

                // A null contacts on either side is replaced by an empty Contacts before
                // comparing, so null and an empty Contacts compare equal. This assigns the field
                // on both objects, including the argument.
                if (contacts == null) {
                    contacts = new Contacts();
                }
                if (user.contacts == null) {
                    user.contacts = new Contacts();
                }
                if (!this.contacts.equals(user.contacts)) {
                    return false;
                }

                return true;
            }
        }

        return false;
    }

    /**
     * Two null wrappers are equal and one null wrapper is not. Otherwise data must be equal
     * through equals, or null on both sides, and the permission must be the same constant.
     */
    private static boolean samePermissionData(PermissionData<?> a, PermissionData<?> b) {
        if (a == null || b == null) {
            return a == b;
        }
        return (a.data == null ? b.data == null : a.data.equals(b.data)) && a.permission == b.permission;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so a change to one must be
     * mirrored in the other or every later field reads shifted bytes. Each list is created before
     * readList, so lists are never null after unparceling.
     */
    public User(Parcel parcel) {
        super(parcel);
        this.isFollower = (parcel.readByte() != 0);

        // A byte of 1 means an int value follows; otherwise physicalLevel stays null, and the two
        // permissions below use the same scheme.
        if (parcel.readByte() == 1) {
            this.physicalLevel = PhysicalLevel.fromInteger(parcel.readInt());
        }
        this.birthday = parcel.readParcelable(PermissionData.class.getClassLoader());
        this.city = parcel.readParcelable(PermissionData.class.getClassLoader());
        this.countryCode = parcel.readString();
        this.setup = parcel.readParcelable(UserSetup.class.getClassLoader());
        this.location = parcel.readParcelable(Location.class.getClassLoader());
        this.goal = parcel.readParcelable(PermissionData.class.getClassLoader());
        this.quotes = parcel.readString();
        this.contacts = parcel.readParcelable(Contacts.class.getClassLoader());
        this.isVerifiedEmail = (parcel.readByte() != 0);
        if (parcel.readByte() == 1) {
            this.clubsPermission = Permission.fromInteger(parcel.readInt());
        }
        if (parcel.readByte() == 1) {
            this.coachsPermission = Permission.fromInteger(parcel.readInt());
        }
        this.badges = new ArrayList<Badge>();
        parcel.readList(this.badges, Badge.class.getClassLoader());
        this.teams = new ArrayList<Team>();
        parcel.readList(this.teams, Team.class.getClassLoader());
        this.benchmarks = new ArrayList<Benchmark>();
        parcel.readList(this.benchmarks, Benchmark.class.getClassLoader());
        this.bodyscoring = new ArrayList<BodyScoring>();
        parcel.readList(this.bodyscoring, BodyScoring.class.getClassLoader());
        this.activitiesTrend = new ArrayList<ActivityTrend>();
        parcel.readList(this.activitiesTrend, ActivityTrend.class.getClassLoader());
        this.clubs = new ArrayList<ClubPreview>();
        parcel.readList(this.clubs, ClubPreview.class.getClassLoader());
        this.coachs = new ArrayList<UserPreview>();
        parcel.readList(this.coachs, UserPreview.class.getClassLoader());
        this.programs = new ArrayList<ProgramPreview>();
        parcel.readList(this.programs, ProgramPreview.class.getClassLoader());

        this.subscriptions = new ArrayList<Subscription>();
        parcel.readList(this.subscriptions, Subscription.class.getClassLoader());
        this.contents = new ArrayList<Section>();
        parcel.readList(this.contents, Section.class.getClassLoader());
        this.nbPrograms = parcel.readInt();
        this.iSetupDone = parcel.readByte() == 1;
        this.canAccessStatsAllPeriods = parcel.readByte() == 1;
        this.canShowCustomers = parcel.readByte() == 1;
        this.canDeleteAccount = parcel.readByte() == 1;
        this.premiumLabel = parcel.readString();
        this.canSetFavorite = parcel.readByte() == 1;
        this.canFilterByEquipment = parcel.readByte() == 1;
        // This second byte pairs with the second canAccessStatsAllPeriods write in writeToParcel;
        // removing either one alone shifts every field after it.
        this.canAccessStatsAllPeriods = parcel.readByte() == 1;
        this.canCreateExercise = parcel.readByte() == 1;
        this.subscription = parcel.readParcelable(Subscription.class.getClassLoader());
    }

    /**
     * A null physicalLevel, clubsPermission or coachsPermission is written as a 0 byte with no
     * int, which the byte checks in the Parcel constructor expect.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (this.isFollower ? 1 : 0));

        if (this.physicalLevel != null) {
            dest.writeByte((byte) 1);
            dest.writeInt(this.physicalLevel.getValue());
        }
        else {
            dest.writeByte((byte) 0);
        }
        dest.writeParcelable(this.birthday, flags);
        dest.writeParcelable(this.city, flags);
        dest.writeString(this.countryCode);
        dest.writeParcelable(this.setup, flags);
        dest.writeParcelable(this.location, flags);
        dest.writeParcelable(this.goal, flags);
        dest.writeString(this.quotes);
        dest.writeParcelable(this.contacts, flags);
        dest.writeByte((byte) (this.isVerifiedEmail ? 1 : 0));

        if (this.clubsPermission != null) {
            dest.writeByte((byte) 1);
            dest.writeInt(this.clubsPermission.getValue());
        }
        else {
            dest.writeByte((byte) 0);
        }

        if (this.coachsPermission != null) {
            dest.writeByte((byte) 1);
            dest.writeInt(this.coachsPermission.getValue());
        }
        else {
            dest.writeByte((byte) 0);
        }
        dest.writeList(this.badges);
        dest.writeList(this.teams);
        dest.writeList(this.benchmarks);
        dest.writeList(this.bodyscoring);
        dest.writeList(this.activitiesTrend);
        dest.writeList(this.clubs);
        dest.writeList(this.coachs);
        dest.writeList(this.programs);
        dest.writeList(this.subscriptions);
        dest.writeList(this.contents);
        dest.writeInt(this.nbPrograms);

        dest.writeByte((byte) (this.iSetupDone ? 1 : 0));
        dest.writeByte((byte) (this.canAccessStatsAllPeriods ? 1 : 0));
        dest.writeByte((byte) (this.canShowCustomers ? 1 : 0));
        dest.writeByte((byte) (this.canDeleteAccount ? 1 : 0));
        dest.writeString(this.premiumLabel);
        dest.writeByte((byte) (this.canSetFavorite ? 1 : 0));
        dest.writeByte((byte) (this.canFilterByEquipment ? 1 : 0));
        dest.writeByte((byte) (this.canAccessStatsAllPeriods ? 1 : 0));
        dest.writeByte((byte) (this.canCreateExercise ? 1 : 0));
        dest.writeParcelable(this.subscription, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Factory that Android uses to rebuild User objects through the Parcel constructor.
     */
    public static final Creator<User> CREATOR = new Creator<User>() {
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
