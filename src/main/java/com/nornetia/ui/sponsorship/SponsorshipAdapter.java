/*
 * Builds the single presentation page shown on a sponsorship screen. The Type and the app's
 * white-label flags choose its title, text and image. Each switch branch adds exactly one page,
 * and setData hands that list to the inherited pager adapter. The stored type then decides whether
 * the background is transparent and which view type the first page uses.
 */
package com.nornetia.ui.sponsorship;

import android.content.Context;

import com.nornetia.R;
import com.nornetia.model.PresentationPage;
import com.nornetia.model.PresentationPageImages;
import com.nornetia.model.booking.Booking;
import com.nornetia.model.club.ClubPreview;
import com.nornetia.model.setup.RemoteSetup;
import com.nornetia.ui.presentation.PresentationPagerAdapter;
import com.nornetia.ui.sponsorship.SponsorshipFragment.Type;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.UIUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SponsorshipAdapter extends PresentationPagerAdapter {

	//========================================================================================
	// ATTRIBUTES
	//========================================================================================

	private final Type mType;

	//========================================================================================
	// CONTRUCTOR
	//========================================================================================

	public SponsorshipAdapter(final Type type, final ClubPreview club, final Booking booking, final Context context) {
		super(context);

		// Kept because isBackgroundTransparent and getItemViewType both depend on the type after
		// construction.
		mType = type;

		final List<PresentationPage> pages = new ArrayList<>();

		int drawable;
		String title;
		PresentationPage presentationPage;
		// The registered-trademark sign is appended to names only in the minutes-fit white-label
		// cases below.
		String registeredTradeMark = "\u00AE";
		String presentationContent;
		switch (type) {

			case NORNETIA_SPONSORSHIP:
				title = context.getString(R.string.sponsorship_nornetia_presentation_indication);
				String titlePres = context.getString(R.string.application_name);
				// For example, with the minutes-fit flag on, the app name gets the sign before
				// being put into the title format.
				titlePres += HelpUtils.isMinutesFitWhiteLabel() ? registeredTradeMark : "";
				final String titleWithWhiteLabel = context.getString(R.string.sponsorship_nornetia_presentation_title, titlePres);
				presentationContent = context.getString(R.string.sponsorship_nornetia_presentation_description);

				// The image comes from the remote setup under the "presentation_sponsorship" key,
				// not from a bundled drawable.
				final Serializable image = RemoteSetup.getSetup().getImage("presentation_sponsorship", getContext());
				presentationPage = new PresentationPage(title, titleWithWhiteLabel, presentationContent, null, false, new PresentationPageImages(image));
				pages.add(presentationPage);
				break;
			case CLUB_SPONSORSHIP:
				// The wellness-plus check comes first, so if both white-label flags were on, this
				// branch would win.
				if (HelpUtils.isWellnessPlusWhiteLabel()) {
					title = context.getString(R.string.sponsorship_club_presentation_indication);
					String name = "Northwind Athletic Center";
					// A club with this exact id gets the alternate display name; every other club
					// gets the default name.
					if (club.id == 103762) {
						name = "Northwind Plus";
					}
					final String titleWellnessPlus = context.getString(R.string.sponsorship_club_presentation_title, name);
					// This branch, like both others in the case, needs a non-null club that has
					// sponsorship-club data, because it dereferences both.
					presentationContent = club.getSponsorshipClub().contentMember;

					drawable = R.drawable.ic_company;
					presentationPage = new PresentationPage(title, titleWellnessPlus, presentationContent, null, false, new PresentationPageImages(drawable));
					pages.add(presentationPage);
				} else if (HelpUtils.isMinutesFitWhiteLabel()) {
					title = context.getString(R.string.sponsorship_club_presentation_indication);
					final String titleWithoutWhiteLabel = context.getString(R.string.sponsorship_club_presentation_title, club.name + registeredTradeMark);
					presentationContent = club.getSponsorshipClub().contentMember;

					drawable = getDrawable(R.drawable.presentation_sponsorship);
					presentationPage = new PresentationPage(title, titleWithoutWhiteLabel, presentationContent, null, false, new PresentationPageImages(drawable));
					pages.add(presentationPage);
				} else {

					title = context.getString(R.string.sponsorship_club_presentation_indication);
					final String titleWithoutWhiteLabel = context.getString(R.string.sponsorship_club_presentation_title, club.name);
					presentationContent = club.getSponsorshipClub().contentMember;

					// Uses the first sponsorship image's URL when the list is non-null and
					// non-empty; otherwise the page gets a null URL.
					String urlImage = club.getSponsorshipClub().images != null && club.getSponsorshipClub().images.size() > 0 ? club.getSponsorshipClub().images.get(0).url : null;

					presentationPage = new PresentationPage(title, titleWithoutWhiteLabel, presentationContent, null, false,
							new PresentationPageImages(urlImage));
					pages.add(presentationPage);
				}
				break;
			case BOOKING_SPONSORSHIP:

				title = context.getString(R.string.sponsorship_class_presentation_indication);
				final String classPresentationTitle = context.getString(R.string.sponsorship_class_presentation_title, booking.getName());
				// Needs a non-null booking whose club has sponsorship-class data. The image URL is
				// derived from that club's pictures.
				presentationContent = booking.club.getSponsorshipClass().contentMember;
				String imageUrl = UIUtils.getSmallImageUrl(booking.club.getPictures());

				presentationPage = new PresentationPage(title, classPresentationTitle, presentationContent, null, false,
						new PresentationPageImages(imageUrl, R.drawable.default_background_small));
				pages.add(presentationPage);
				break;
		}
		// The list holds one page per case; an unmatched type reaches setData with an empty list.
		setData(pages);
	}

	@Override
	protected boolean isBackgroundTransparent() {
		// True only on the wellness-plus white label for club sponsorship, matching the branch
		// that uses the company drawable.
		return HelpUtils.isWellnessPlusWhiteLabel() && mType == Type.CLUB_SPONSORSHIP;
	}

	@Override
	protected int getDrawable(final int resId) {
		return super.getDrawable(resId);
	}

	// First page uses a header view type (101 or 102) for club and booking sponsorship
	@Override
	public int getItemViewType(final int position) {
		// For example, a club page on the smile-club label gets 101 and a club page on any other
		// label but wellness-plus gets 102. Later positions, and all Nornetia sponsorship pages,
		// fall through to the inherited type.
		if (position == 0 && mType == Type.CLUB_SPONSORSHIP) {
			return HelpUtils.isWellnessPlusWhiteLabel() || HelpUtils.isSmileClubWhiteLabel() ? 101 : 102;
		} else if (position == 0 && mType == Type.BOOKING_SPONSORSHIP) {
			return 101;
		}
		return super.getItemViewType(position);
	}
}
