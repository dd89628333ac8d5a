/*
 * Holds a bookable session as parsed from JSON through the Gson field names and passed between
 * Android components as a Parcelable, and derives display data from it: name, tags, images, price
 * text, participant counts and a state badge. Most checks key off the state enum, the club's
 * membership flags and the nested purchase. The copy constructor builds new nested objects through
 * their own copy constructors instead of sharing most references. writeToParcel and the Parcel
 * constructor must keep the same field order, with a presence byte before each optional field.
 */
package com.nornetia.model.booking;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.model.Author;
import com.nornetia.model.BasicType;
import com.nornetia.model.Contrast;
import com.nornetia.model.ExternalCalendar;
import com.nornetia.model.Image;
import com.nornetia.model.Price;
import com.nornetia.model.TimeUnits;
import com.nornetia.model.club.ClubMembership;
import com.nornetia.model.club.ClubPreview;
import com.nornetia.model.generic.GenericItem;
import com.nornetia.model.purchase.Purchase;
import com.nornetia.model.user.UserPreview;
import com.nornetia.ui.widget.chip.Tag;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;

import org.joda.time.DateTime;
import org.joda.time.Minutes;

public class BookingPreview implements GenericItem, Parcelable, Serializable {

	public static final String TYPE = "booking_simplified";

	@SerializedName("id")
	public String id;

	@SerializedName("name")
	public String name;

	@SerializedName("club_id")
	public long clubId;

	@SerializedName("connector")
	public String connector;

	@SerializedName("color")
	public String color;

	@SerializedName("wait_index")
	public String waitIndex;

	@SerializedName("description")
	public String description;

	@SerializedName("booking_url")
	public String bookingUrl;

	@SerializedName("started_at")
	public DateTime startedAt;

	@SerializedName("ended_at")
	public DateTime endedAt;

	/**
	 * Booked count; getMaxAvailableToBook subtracts it from the limit and getParticipantsCount
	 * prints it as count/limit.
	 */
	@SerializedName("attending_count")
	public int nbParticipants;

	/**
	 * A limit of 0 or less makes getParticipantsCount print "-" instead of a ratio.
	 */
	@SerializedName("attending_limit")
	public int nbMaxParticipants;

	@SerializedName("coach")
	public UserPreview coach;

	@SerializedName("calendar")
	public ExternalCalendar calendar;

	/**
	 * Drives most of the checks below; a null state counts as free access in isFreeAccess and is
	 * parceled as an absent marker.
	 */
	@SerializedName("state")
	public BookingState state;

	@SerializedName("contrast")
	public Contrast contrast;

	/**
	 * When set, the type overrides the images and supplies fallbacks for the name and the
	 * description.
	 */
	@SerializedName("type")
	public BookingType type;

	@SerializedName("club")
	public ClubPreview club;

	@SerializedName("private_group_enabled")
	public boolean privateGroupEnabled;

	@SerializedName("multiple_booking_enabled")
	public boolean multipleBookingEnabled;

	@SerializedName("is_visio")
	public boolean isVisio;

	@SerializedName("hide_available_places")
	public boolean hideAvailablePlaces;

	@SerializedName("category")
	public BasicType category;

	@SerializedName("level")
	public BasicType level;

	@SerializedName("goal")
	public BasicType goal;

	@SerializedName("format")
	public String format;

	@SerializedName("material")
	public String material;

	@SerializedName("price")
	public Price price;

	/**
	 * Flat price for a private group, never multiplied by the quantity.
	 */
	@SerializedName("price_group")
	public Price priceGroup;

	@SerializedName("purchase")
	public BookingPurchase purchase;

	@SerializedName("images")
	public ArrayList<Image> images;

	@SerializedName("is_premium")
	public boolean isPremium;

	@SerializedName("need_subscription")
	public boolean needSubscription;

	@SerializedName("subscriptions_info")
	public String subscriptionsInfo;

	@SerializedName("subscriptions_title")
	public String subscriptionsTitle;

	@SerializedName("subscriptions_caption")
	public String subscriptionsCaption;

	@SerializedName("subscription_url")
	public String subscriptionsUrl;

	@SerializedName("location")
	public BookingLocation location;

	/**
	 * Matches on id first. When the ids differ, two bookings still match if their start and end
	 * instants are equal to the millisecond and getName returns the same text. Example: two
	 * entries with different ids, both running 10:00 to 11:00 and named Yoga, count as the same
	 * booking.
	 */
	public boolean isSameBooking(BookingPreview booking) {
		if (booking == null) {
			return false;
		}

		if (StringUtils.equals(id, booking.id)) {
			return true;
		}

		if (startedAt.getMillis() == booking.startedAt.getMillis()
				&& endedAt.getMillis() == booking.endedAt.getMillis()
				&& StringUtils.equals(getName(), booking.getName())) {
			return true;
		}

		return false;
	}

	/**
	 * A booking that ends exactly now already counts as finished, because the comparison uses <=.
	 */
	public boolean isFinished() {
		return (endedAt.getMillis() <= DateTime.now().getMillis());
	}

	/**
	 * The club serves as the author, so author-based checks such as HelpUtils.isFullAccessItem
	 * receive the ClubPreview.
	 */
	public Author getAuthor() {
		return club;
	}

	public Purchase getPurchase() {
		return purchase;
	}

	/**
	 * Returns the purchase's urlTitle only when no subscription is needed, a purchase exists,
	 * credits are off and the title is non-empty. Every other case yields the caller's errorLabel.
	 */
	public String getPurchaseLabel(String errorLabel) {
		return !needSubscription && getPurchase() != null && !getPurchase().isCreditsEnabled()
				&& !TextUtils.isEmpty(getPurchase().urlTitle) ? getPurchase().urlTitle : errorLabel;
	}

	public boolean isPremium() {
		return isPremium;
	}

	/**
	 * Builds chips in the fixed order category, type, level, skipping any that are null. The
	 * type's numeric id is turned into a string to fit the Tag constructor.
	 */
	public ArrayList<Tag> getTags() {
		ArrayList<Tag> tags = new ArrayList<>();
		if (category != null) {
			tags.add(new com.nornetia.model.Tag(category.id, category.name));
		}
		if (type != null) {
			tags.add(new com.nornetia.model.Tag(Long.toString(type.id), type.name));
		}
		if (level != null) {
			tags.add(new com.nornetia.model.Tag(level.id, level.name));
		}
		return tags;
	}

	/**
	 * Type images win whenever a type is present, even if the type returns null or an empty list;
	 * the booking's own images are used only without a type.
	 */
	public ArrayList<Image> getImages() {
		if (type != null) {
			return type.getImage();
		}

		return images;
	}

	/**
	 * Items that HelpUtils does not flag as full access are always purchasable. Full-access items
	 * additionally need a purchase whose credits are set.
	 */
	public boolean isPurchaseEnabled() {
		boolean isFullAccess = HelpUtils.isFullAccessItem(purchase, isPremium, needSubscription, getAuthor());
		if (!isFullAccess) {
			// Si ce n'est pas une ressource payante, alors c'est forcement
			// achetable
			return true;
		}

		return (purchase != null && purchase.credits != null);
	}

	/**
	 * Falls back to the type's description when this booking's own description is null or empty.
	 */
	public String getDescription() {
		return !TextUtils.isEmpty(description) ? description : type.getDescription();
	}

	public boolean isPurchased() {
		return purchase != null && purchase.isPurchased;
	}

	/**
	 * Private groups pay priceGroup.amount once, and other bookings pay price.amount times
	 * getQuantity, which is at least 1. With no matching price object the amount is 0 and the
	 * currency code is "eur". Example: a price of 12 with quantity 3 gives 36, and a private group
	 * with priceGroup 50 gives 50 whatever the quantity.
	 */
	public String getPriceFromQuantity() {
		String currencyCode;
		float priceFromQuantity;

		if (purchase.privateGroup) {
			if (priceGroup == null) {
				currencyCode = "eur";
				priceFromQuantity = 0.F;
			} else {
				currencyCode = priceGroup.currency;
				// Multiplying by 1.F turns the amount into a float, matching the non-group branch.
				priceFromQuantity = priceGroup.amount * 1.F;
			}
		} else {
			if (price == null) {
				currencyCode = "eur";
				priceFromQuantity = 0.F;
			} else {
				currencyCode = price.currency;
				priceFromQuantity = price.amount * purchase.getQuantity();
			}
		}

		// Uses the default locale's currency style with the booking's currency swapped in. Whole
		// amounts show no decimals and others keep at most one digit, so 36.0 prints as 36 and
		// 12.25 prints as 12.2 under the default half-even rounding.
		NumberFormat format = NumberFormat.getCurrencyInstance();
		format.setCurrency(Currency.getInstance(currencyCode));
		format.setMinimumFractionDigits(0);
		format.setMaximumFractionDigits(1);

		return format.format(priceFromQuantity);
	}

	/**
	 * Lower bound for a quantity picker; paired with getMaxAvailableToBook.
	 */
	public int getMinAvailableToBook() {
		return 1;
	}

	/**
	 * Remaining seats: a limit of 10 with 7 booked gives 3. The result is 0 or negative when the
	 * limit is 0 or has been exceeded.
	 */
	public int getMaxAvailableToBook() {
		return nbMaxParticipants - nbParticipants;
	}

	/**
	 * Example: 7 booked out of 10 prints "7/10", and a limit of 0 prints "-".
	 */
	public String getParticipantsCount() {
		return (nbMaxParticipants > 0) ? (nbParticipants + "/" + nbMaxParticipants) : "-";
	}

	@Override
	public boolean equals(Object obj) {
		// Equality depends only on the state. Two different bookings that are both ATTENDING are
		// equal, and a booking with a null state is never equal to anything, itself included.
		return this.state != null && ((BookingPreview) obj).state != null && this.state == ((BookingPreview) obj).state;
	}

	/**
	 * A null id marks a placeholder that shows the club_schedule string even when a name is set.
	 * Otherwise the order is the booking's own non-empty name, then the type's name, then an empty
	 * string.
	 */
	public String getName() {
		String name = "";

		if (id == null) {
			name = MyApplication.getInstance().getString(R.string.club_schedule);
		} else if (!TextUtils.isEmpty(this.name)) {
			name = this.name;
		} else if (type != null) {
			name = type.name;
		}

		return name;
	}

	/**
	 * minutesBetween truncates to whole minutes before the value is converted to seconds. Example:
	 * 10:00:00 to 11:30:40 gives 90 minutes, so 5400 seconds are formatted.
	 */
	public String getFormattedDuration(boolean shortFormat) {
		String duration = "";

		int diff = Minutes.minutesBetween(startedAt, endedAt).getMinutes() * 60;

		duration = TimeUnits.secondsToHHMMSSWithUnits(diff, false, false, shortFormat);

		return duration;
	}

	/**
	 * White-label builds always allow it. Otherwise the user must be a manager or a coach of the
	 * club, or hold SUCCESS membership.
	 */
	public boolean canShowStateAndParticipants() {
		return HelpUtils.isUjaiWhiteLabel()
				|| (club.isManager || club.isCoach || club.membership == ClubMembership.SUCCESS);
	}

	/**
	 * Stricter than canShowStateAndParticipants: a manager or coach without SUCCESS membership
	 * gets no actions.
	 */
	public boolean canShowAction() {
		return HelpUtils.isUjaiWhiteLabel() || (club.membership == ClubMembership.SUCCESS);
	}

	/**
	 * Free access is checked first, so a null or OPEN state always gets the free-access label with
	 * available colors. Every later branch tests a single state value. CAN_ATTENDING and any
	 * unmatched state both end on the available badge.
	 */
	public StateContext getStateContext(boolean small) {
		StateContext stateContext = new StateContext();

		if (!small) {
			if (isFreeAccess()) {
				stateContext.mStringResId = R.string.booking_free_access_list;
				stateContext.mColorResId = R.color.booking_state_available;
				stateContext.mBackgroundResId = R.drawable.state_large_booking_available;
			} else if (state == BookingState.FINISHED) {
				stateContext.mStringResId = R.string.booking_finished;
				stateContext.mColorResId = R.color.booking_state_finished;
				stateContext.mBackgroundResId = R.drawable.state_large_booking_finished;
			} else if (state == BookingState.ATTENDING) {
				stateContext.mStringResId = R.string.booking_booked;
				stateContext.mColorResId = R.color.booking_state_booked;
				stateContext.mBackgroundResId = R.drawable.state_large_booking_booked;
			} else if (state == BookingState.WAITING) {
				stateContext.mStringResId = R.string.booking_booked_waiting_list;
				stateContext.mColorResId = R.color.booking_state_waiting_list;
				stateContext.mBackgroundResId = R.drawable.state_large_booking_waiting_list;
			} else if (state == BookingState.CAN_WAITING) {
				stateContext.mStringResId = R.string.booking_can_waiting;
				stateContext.mColorResId = R.color.booking_state_waiting_list;
				stateContext.mBackgroundResId = R.drawable.state_large_booking_waiting_list;
			} else if (isFull()) {
				stateContext.mStringResId = R.string.booking_full_access;
				stateContext.mColorResId = R.color.booking_state_full_access;
				stateContext.mBackgroundResId = R.drawable.state_large_booking_full_access;
			} else if (state == BookingState.CAN_ATTENDING) {
				stateContext.mStringResId = R.string.booking_available;
				stateContext.mColorResId = R.color.booking_state_available;
				stateContext.mBackgroundResId = R.drawable.state_large_booking_available;
			} else {
				stateContext.mStringResId = R.string.booking_available;
				stateContext.mColorResId = R.color.booking_state_available;
				stateContext.mBackgroundResId = R.drawable.state_large_booking_available;
			}
		} else {
			// Same mapping with small drawables; only WAITING uses the abbreviated waiting-list
			// label.
			if (isFreeAccess()) {
				stateContext.mStringResId = R.string.booking_free_access_list;
				stateContext.mBackgroundResId = R.drawable.state_small_booking_available;
				stateContext.mColorResId = R.color.booking_state_available;
			} else if (state == BookingState.FINISHED) {
				stateContext.mStringResId = R.string.booking_finished;
				stateContext.mBackgroundResId = R.drawable.state_small_booking_finished;
				stateContext.mColorResId = R.color.booking_state_finished;
			} else if (state == BookingState.ATTENDING) {
				stateContext.mStringResId = R.string.booking_booked;
				stateContext.mBackgroundResId = R.drawable.state_small_booking_booked;
				stateContext.mColorResId = R.color.booking_state_booked;
			} else if (state == BookingState.WAITING) {
				stateContext.mStringResId = R.string.booking_booked_waiting_list_abbrv;
				stateContext.mBackgroundResId = R.drawable.state_small_booking_waiting_list;
				stateContext.mColorResId = R.color.booking_state_waiting_list;
			} else if (state == BookingState.CAN_WAITING) {
				stateContext.mStringResId = R.string.booking_can_waiting;
				stateContext.mBackgroundResId = R.drawable.state_small_booking_waiting_list;
				stateContext.mColorResId = R.color.booking_state_waiting_list;
			} else if (isFull()) {
				stateContext.mStringResId = R.string.booking_full_access;
				stateContext.mBackgroundResId = R.drawable.state_small_booking_full_access;
				stateContext.mColorResId = R.color.booking_state_full_access;
			} else if (state == BookingState.CAN_ATTENDING) {
				stateContext.mStringResId = R.string.booking_available;
				stateContext.mColorResId = R.color.booking_state_available;
				stateContext.mBackgroundResId = R.drawable.state_small_booking_available;
			} else {
				stateContext.mStringResId = R.string.booking_available;
				stateContext.mBackgroundResId = R.drawable.state_small_booking_available;
				stateContext.mColorResId = R.color.booking_state_available;
			}
		}

		return stateContext;
	}

	/**
	 * Resource ids chosen by getStateContext. mAdditionalStringResId is never set in this class
	 * and stays 0.
	 */
	public class StateContext {

		public int mBackgroundResId;
		public int mStringResId;
		public int mColorResId;
		public int mAdditionalStringResId;

	}

	public boolean isFull() {
		return state == BookingState.FULL;
	}

	public boolean isOpen() {
		return state == BookingState.OPEN;
	}

	/**
	 * A null state counts as free access, the same as OPEN.
	 */
	public boolean isFreeAccess() {
		return state == null || state == BookingState.OPEN;
	}

	/**
	 * Covers both a confirmed seat and a place on the waiting list.
	 */
	public boolean isSubscribed() {
		return state == BookingState.WAITING || state == BookingState.ATTENDING;
	}

	/**
	 * Needs a booking that has not ended and one of the two can-states.
	 */
	public boolean canSubscribe() {
		return !isFinished() && (state == BookingState.CAN_WAITING || state == BookingState.CAN_ATTENDING);
	}

	/**
	 * Unlike canSubscribe, it ignores the end time, but it also requires SUCCESS club membership.
	 */
	public boolean canSubscribeOnWaitingList() {
		return state == BookingState.CAN_WAITING && club.membership == ClubMembership.SUCCESS;
	}

	/**
	 * Available only before the end time, and only when at least one calendar link is non-empty.
	 */
	public boolean isExternalCalendarsAvailable() {
		return !isFinished() && (!TextUtils.isEmpty(getExternalGoogleCalendar())
				|| !TextUtils.isEmpty(getExternalOutlookCalendar()));
	}

	public String getExternalGoogleCalendar() {
		return this.calendar != null ? this.calendar.google : null;
	}

	public String getExternalOutlookCalendar() {
		return this.calendar != null ? this.calendar.outlook : null;
	}

	public boolean isCustomLocation() {
		return location != null && location.type == BookingLocationType.CUSTOM;
	}

	public boolean isPhysicalLocation() {
		return location != null && location.type == BookingLocationType.PHYSICAL;
	}

	/**
	 * An inbound call needs a non-empty location value; the outbound check does not test it.
	 */
	public boolean isInboundCallLocation() {
		return location != null && location.type == BookingLocationType.INBOUND_CALL
				&& !TextUtils.isEmpty(location.location);
	}

	public boolean isOutboundCallLocation() {
		return location != null && location.type == BookingLocationType.OUTBOUND_CALL;
	}

	/**
	 * Only outbound calls expose the location value as a phone number; inbound calls return null.
	 */
	public String getPhoneNumber() {
		return isOutboundCallLocation() ? location.location : null;
	}

	public boolean isCallLocation() {
		return isInboundCallLocation() || isOutboundCallLocation();
	}

	/**
	 * Gson can use this no-argument constructor, leaving fields at their defaults until the JSON
	 * values are filled in.
	 */
	public BookingPreview() {
		// Do nothing
	}

	/**
	 * Delegates with a null start, which becomes the current time.
	 */
	public BookingPreview(String bookingId, long clubId, String bookingTitle, ArrayList<Image> images) {
		this(bookingId, clubId, null, bookingTitle, images);
	}

	/**
	 * Builds a one-hour booking with a URL location and a ClubPreview carrying the club id. The id
	 * goes onto the nested club, not into the clubId field.
	 */
	public BookingPreview(String bookingId, long clubId, DateTime startedAt, String bookingTitle, ArrayList<Image> images) {
		id = bookingId;
		// Reassigning the parameter derives both instants from the same moment, so the end is
		// exactly one hour after the start.
		if (startedAt == null) {
			startedAt = DateTime.now();
		}
		this.startedAt = startedAt;
		this.endedAt = startedAt.plusHours(1);
		name = bookingTitle;
		this.images = images;

		location = new BookingLocation();
		location.type = BookingLocationType.URL;

		club = new ClubPreview();
		club.id = clubId;
	}

	/**
	 * Only the id is set; every other field, state and purchase included, stays null or at its
	 * default.
	 */
	public BookingPreview(String bookingId) {
		id = bookingId;
	}

	/**
	 * Copies scalars and strings directly and builds nested objects through their copy
	 * constructors. A missing purchase becomes an empty BookingPurchase with quantity 1, so a copy
	 * always has a purchase.
	 */
	public BookingPreview(final BookingPreview other) {
		super();

		id = other.id;
		name = other.name;
		clubId = other.clubId;
		connector = other.connector;
		color = other.color;
		waitIndex = other.waitIndex;
		description = other.description;
		bookingUrl = other.bookingUrl;

		if (other.startedAt != null) {
			startedAt = new DateTime(other.startedAt.getMillis());
		}
		if (other.endedAt != null) {
			endedAt = new DateTime(other.endedAt.getMillis());
		}

		nbParticipants = other.nbParticipants;
		nbMaxParticipants = other.nbMaxParticipants;

		if (other.coach != null) {
			coach = new UserPreview(other.coach);
		}

		// Shared by reference at first, then replaced by a copy further down when it is non-null.
		location = other.location;

		if (other.calendar != null) {
			calendar = new ExternalCalendar(other.calendar);
		}

		state = other.state;
		contrast = other.contrast;

		if (other.type != null) {
			type = new BookingType(other.type);
		}
		if (other.club != null) {
			club = new ClubPreview(other.club);
			// The copied club drops its bookingTypes list.
			club.bookingTypes = null;
		}
		privateGroupEnabled = other.privateGroupEnabled;
		multipleBookingEnabled = other.multipleBookingEnabled;
		isVisio = other.isVisio;
		hideAvailablePlaces = other.hideAvailablePlaces;

		if (other.category != null) {
			category = new BasicType(other.category);
		}

		if (other.level != null) {
			level = new BasicType(other.level);
		}

		if (other.goal != null) {
			goal = new BasicType(other.goal);
		}

		format = other.format;
		material = other.material;

		if (other.price != null) {
			price = new Price(other.price);
		}
		if (other.priceGroup != null) {
			priceGroup = new Price(other.priceGroup);
		}
		if (other.purchase != null) {
			purchase = new BookingPurchase(other.purchase);
		} else {
			purchase = new BookingPurchase();
		}

		if (other.images != null) {
			images = new ArrayList<>();

			for (Image i : other.images) {
				images.add(new Image(i));
			}
		}

		isPremium = other.isPremium;
		needSubscription = other.needSubscription;
		subscriptionsInfo = other.subscriptionsInfo;
		subscriptionsTitle = other.subscriptionsTitle;
		subscriptionsCaption = other.subscriptionsCaption;
		subscriptionsUrl = other.subscriptionsUrl;

		if (other.location != null) {
			location = new BookingLocation(other.location);
		}
	}

	/**
	 * Android calls createFromParcel to rebuild instances through the Parcel constructor.
	 */
	public static final Parcelable.Creator<BookingPreview> CREATOR = new Parcelable.Creator<BookingPreview>() {
		public BookingPreview createFromParcel(Parcel in) {
			return new BookingPreview(in);
		}

		public BookingPreview[] newArray(int size) {
			return new BookingPreview[size];
		}
	};

	/**
	 * Reads fields in exactly the order writeToParcel writes them; a byte of 1 before an optional
	 * field means a value follows. State and contrast are written as ordinals and mapped back
	 * through fromInteger, so the enum order must match what fromInteger expects.
	 */
	public BookingPreview(Parcel in) {
		id = in.readString();
		clubId = in.readLong();
		name = in.readString();
		connector = in.readString();
		color = in.readString();
		waitIndex = in.readString();
		description = in.readString();
		bookingUrl = in.readString();

		if (in.readByte() == 1) {
			startedAt = new DateTime(in.readLong());
		}
		if (in.readByte() == 1) {
			endedAt = new DateTime(in.readLong());
		}

		nbParticipants = in.readInt();
		nbMaxParticipants = in.readInt();

		if (in.readByte() == 1) {
			coach = in.readParcelable(UserPreview.class.getClassLoader());
		}

		if (in.readByte() == 1) {
			calendar = in.readParcelable(ExternalCalendar.class.getClassLoader());
		}

		if (in.readByte() == 1) {
			state = BookingState.fromInteger(in.readInt());
		}

		if (in.readByte() == 1) {
			contrast = Contrast.fromInteger(in.readInt());
		}

		// Nested parcelables from here on have no presence byte of their own; writeParcelable and
		// readParcelable handle null themselves.
		type = in.readParcelable(BookingType.class.getClassLoader());
		club = in.readParcelable(ClubPreview.class.getClassLoader());
		privateGroupEnabled = in.readByte() == 1;
		multipleBookingEnabled = in.readByte() == 1;
		isVisio = in.readByte() == 1;
		hideAvailablePlaces = in.readByte() == 1;
		category = in.readParcelable(BasicType.class.getClassLoader());
		level = in.readParcelable(BasicType.class.getClassLoader());
		goal = in.readParcelable(BasicType.class.getClassLoader());
		format = in.readString();
		material = in.readString();
		price = in.readParcelable(Price.class.getClassLoader());
		priceGroup = in.readParcelable(Price.class.getClassLoader());
		purchase = in.readParcelable(BookingPurchase.class.getClassLoader());
		// images is always a list after unparceling, and it is empty when none were written.
		images = new ArrayList<>();
		in.readList(images, Image.class.getClassLoader());
		isPremium = in.readByte() == 1;
		needSubscription = in.readByte() == 1;
		subscriptionsInfo = in.readString();
		subscriptionsTitle = in.readString();
		subscriptionsCaption = in.readString();
		subscriptionsUrl = in.readString();

		// location is the last field, after everything else.
		if (in.readByte() == 1) {
			location = in.readParcelable(BookingLocation.class.getClassLoader());
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeLong(clubId);
		dest.writeString(name);
		dest.writeString(connector);
		dest.writeString(color);
		dest.writeString(waitIndex);
		dest.writeString(description);
		dest.writeString(bookingUrl);

		// A presence byte of 0 is followed by nothing; 1 is followed by the epoch millis.
		if (startedAt == null) {
			dest.writeByte((byte) 0);
		} else {
			dest.writeByte((byte) 1);
			dest.writeLong(startedAt.getMillis());
		}

		if (endedAt == null) {
			dest.writeByte((byte) 0);
		} else {
			dest.writeByte((byte) 1);
			dest.writeLong(endedAt.getMillis());
		}

		dest.writeInt(nbParticipants);
		dest.writeInt(nbMaxParticipants);

		dest.writeByte((byte) (coach != null ? 1 : 0));
		if (coach != null) {
			dest.writeParcelable(coach, flags);
		}

		dest.writeByte((byte) (calendar != null ? 1 : 0));
		if (calendar != null) {
			dest.writeParcelable(calendar, flags);
		}

		dest.writeByte((byte) (state != null ? 1 : 0));
		if (state != null) {
			// Written as an ordinal, which the Parcel constructor maps back with fromInteger.
			dest.writeInt(state.ordinal());
		}

		dest.writeByte((byte) (contrast != null ? 1 : 0));
		if (contrast != null) {
			dest.writeInt(contrast.ordinal());
		}

		dest.writeParcelable(type, flags);
		dest.writeParcelable(club, flags);
		dest.writeByte((byte) (privateGroupEnabled ? 1 : 0));
		dest.writeByte((byte) (multipleBookingEnabled ? 1 : 0));
		dest.writeByte((byte) (isVisio ? 1 : 0));
		dest.writeByte((byte) (hideAvailablePlaces ? 1 : 0));
		dest.writeParcelable(category, flags);
		dest.writeParcelable(level, flags);
		dest.writeParcelable(goal, flags);
		dest.writeString(format);
		dest.writeString(material);
		dest.writeParcelable(price, flags);
		dest.writeParcelable(priceGroup, flags);
		dest.writeParcelable(purchase, flags);
		dest.writeList(images);
		dest.writeByte((byte) (isPremium ? 1 : 0));
		dest.writeByte((byte) (needSubscription ? 1 : 0));
		dest.writeString(subscriptionsInfo);
		dest.writeString(subscriptionsTitle);
		dest.writeString(subscriptionsCaption);
		dest.writeString(subscriptionsUrl);

		if (location == null) {
			dest.writeByte((byte) 0);
		} else {
			dest.writeByte((byte) 1);
			dest.writeParcelable(location, flags);
		}
	}
}
