/*
 * Screen presenting one of three kinds of sponsorship, with a bottom button that shares a text
 * chosen by kind. The createBundle overloads pack the type, an optional club or booking, and a
 * notification id. onViewCreated unpacks them before the inherited pager setup, and
 * createPagerAdapter turns them into a SponsorshipAdapter. The bottom button's label and share
 * text depend on the type, and club or booking sponsorship read their text from the unpacked
 * objects. The instance is registered with EventBus between onAttach and onDetach.
 */
package com.nornetia.ui.sponsorship;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.nornetia.R;
import com.nornetia.model.booking.Booking;
import com.nornetia.model.club.ClubPreview;
import com.nornetia.ui.presentation.VerticalPagerFragment;
import com.nornetia.ui.util.GlideUtils;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.LogUtils;
import com.nornetia.util.ParcelableUtils;
import com.nornetia.util.UIUtils;

import org.greenrobot.eventbus.EventBus;

public class SponsorshipFragment extends VerticalPagerFragment {

	//========================================================================================
	// ATTRIBUTES
	//========================================================================================

	private final static String TAG = LogUtils.makeLogTag(SponsorshipFragment.class);
	public final static String NAME = "SponsorshipFragment";

	/**
	 * The type travels as its int value and is turned back into an enum by Type.fromInteger.
	 */
	private final static String BUNDLE_KEY_TYPE = "type";
	private ClubPreview mClub;
	private Booking mBooking;
	private Type mType;

	//========================================================================================
	// CONSTRUCTOR
	//========================================================================================

	public static Bundle createBundle(final Type type, final long idNotification) {
		// With no club or booking given, this suits only NORNETIA_SPONSORSHIP. The other types
		// dereference them later.
		return createBundle(type, null, null, idNotification);
	}

	public static Bundle createBundle(final Type type) {
		return createBundle(type, null, null, -1);
	}

	public static Bundle createBundle(final Type type, final ClubPreview club) {
		return createBundle(type, club, null, -1);
	}

	public static Bundle createBundle(final Type type, final Booking booking) {
		return createBundle(type, null, booking, -1);
	}

	private static Bundle createBundle(final Type type, final ClubPreview club, final Booking booking, final long idNotification) {
		final Bundle bundle = new Bundle();
		// The notification id is always written, as -1 when none was given. Club and booking are
		// stored only when non-null, so their keys may be absent.
		bundle.putLong("notif_id", idNotification);
		if (club != null) {
			bundle.putByteArray("club", ParcelableUtils.marshall(club));
		}
		if (booking != null) {
			bundle.putByteArray("booking", ParcelableUtils.marshall(booking));
		}

		bundle.putInt(BUNDLE_KEY_TYPE, type.getValue());

		return bundle;
	}

	public static SponsorshipFragment newInstance(final Bundle arguments) {
		final SponsorshipFragment f = new SponsorshipFragment();
		f.setArguments(arguments);
		return f;
	}

	//========================================================================================
	// LIFECYCLE
	//========================================================================================

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		final Bundle args = getArguments();
		// mType, mClub and mBooking are all filled before the inherited onViewCreated runs, since
		// createPagerAdapter reads all three to build the adapter.
		mType = Type.fromInteger(args.getInt(BUNDLE_KEY_TYPE));
		if (args.containsKey("club")) {
			mClub = ParcelableUtils.unmarshall(args.getByteArray("club"), ClubPreview.CREATOR);
		}
		if (args.containsKey("booking")) {
			mBooking = ParcelableUtils.unmarshall(args.getByteArray("booking"), Booking.CREATOR);
		}
		super.onViewCreated(view, savedInstanceState);

		// Nornetia sponsorship shows the invite-friends label; the other two types show the
		// lets-go label.
		mBottomBarButtonsView.setButton(R.id.bottom_bar_generic_button, getString(mType == Type.NORNETIA_SPONSORSHIP ? R.string.invite_friends : R.string.lets_go),
				view1 -> {
					String textShare = "";
					getString(R.string.main_menu_item_sponsorship);
					switch (mType) {
						case NORNETIA_SPONSORSHIP:
							// The minutes-fit label's share string takes only the store link,
							// while the other labels also insert the app name first.
							textShare = HelpUtils.isMinutesFitWhiteLabel() ? getString(R.string.sharing_common_desc, "https://play.google.com/store/apps/details?id=com.example.programs") :
									getString(R.string.sharing_common_desc, getString(R.string.application_name), "https://play.google.com/store/apps/details?id=com.example.programs");
							break;
						case CLUB_SPONSORSHIP:
							// Club and booking sponsorship share the prospect text from the
							// unpacked object, so these types need the matching club or booking in
							// the bundle.
							textShare = mClub.getSponsorshipClub().contentProspect;
							break;
						case BOOKING_SPONSORSHIP:
							textShare = mBooking.club.getSponsorshipClass().contentProspect;
							break;
					}
					HelpUtils.sendText(getActivity(), textShare);
				});

		// The background image is loaded only in the cases withBackgroundImage allows.
		if (withBackgroundImage()) {
			GlideUtils.loadImage(getContext(), R.drawable.presentation_sponsorship_form, mBackgroundImageView);
		}
		UIUtils.animatePersistentFooter(getActivity(), mBottomBarButtonsView, true);
	}

	@Override
	public void onAttach(final Context context) {
		super.onAttach(context);
		// Registration is paired with the unregister in onDetach, so the bus drops this instance
		// once it is detached.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDetach() {
		EventBus.getDefault().unregister(this);
		super.onDetach();
	}

	@Override
	protected RecyclerView.Adapter createPagerAdapter() {
		return new SponsorshipAdapter(mType, mClub, mBooking, getContext());
	}

	@Override
	protected boolean withPersistentBar() {
		return true;
	}

	@Override
	protected void sendAnalyticsEvent(int position) {

	}

	@Override
	protected boolean withBackgroundImage() {
		// True only for club or Nornetia sponsorship on the wellness-plus or smile-club label;
		// booking sponsorship never gets the background image.
		return (mType == Type.CLUB_SPONSORSHIP || mType == Type.NORNETIA_SPONSORSHIP) &&
				(HelpUtils.isWellnessPlusWhiteLabel() || HelpUtils.isSmileClubWhiteLabel());
	}

	//========================================================================================
	// SUB-CLASSES
	//========================================================================================

	public enum Type {
		NORNETIA_SPONSORSHIP(0), CLUB_SPONSORSHIP(1), BOOKING_SPONSORSHIP(2);

		private final int mValue;

		Type(final int value) {
			mValue = value;
		}

		public int getValue() {
			return mValue;
		}

		/**
		 * A linear scan over the constants. A value with no match, such as 3, returns null rather
		 * than throwing.
		 */
		public static Type fromInteger(final int value) {
			for (final Type dataEnum : values()) {
				if (dataEnum.getValue() == value) {
					return dataEnum;
				}
			}
			return null;
		}
	}
}
