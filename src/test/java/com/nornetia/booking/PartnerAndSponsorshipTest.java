/*
 * Drives real screens through TestApp: each test logs in, opens a GenericActivity of one type with
 * its fragment's bundle, waits for texts to appear, taps, and then inspects the Intent the
 * activity asked Robolectric to start. Shared content arrives wrapped in a chooser, so its text is
 * read from the chooser's EXTRA_INTENT. The last test follows a chain of screens, opening each
 * from the Intent the previous one started.
 */
package com.nornetia.booking;

import static com.nornetia.testing.TestApp.clickText;
import static com.nornetia.testing.TestApp.findText;
import static com.nornetia.testing.TestApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import androidx.test.ext.junit.runners.AndroidJUnit4;

import com.nornetia.R;
import com.nornetia.model.club.Club;
import com.nornetia.model.club.ClubPreview;
import com.nornetia.model.partner.PartnerOfferPreview;
import com.nornetia.testing.StubServerRule;
import com.nornetia.testing.TestApp;
import com.nornetia.ui.booking.BookingScheduleFragment;
import com.nornetia.ui.adapter.HFRecyclerViewAdapter;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.partner.PartnerOffersListFragment;
import com.nornetia.ui.sponsorship.SponsorshipFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The club's partner offers (listed, one opened) and its sponsorship (presented, and shared); the
 * app's and a class's invitations.
 */
@RunWith(AndroidJUnit4.class)
public class PartnerAndSponsorshipTest {

    /**
     * JUnit builds a new test instance for every test method, so each test gets its own rule
     * instance.
     */
    @Rule
    public StubServerRule mServer = new StubServerRule();

    @Test
    public void partnerOffersListAndOpen() {
        TestApp.logIn();
        GenericActivity list = TestApp.open(GenericActivity.GenericType.PARTNERS_OFFERS, PartnerOffersListFragment.createBundle());
        View root = list.getWindow().getDecorView();
        // The test waits until both offer titles appear under the window's decor view before
        // reading the list's data.
        waitUntil("the offers", root, () -> findText(root, "10% off running shoes") != null && findText(root, "Free smoothie") != null);

        // A tap on the offer's card, as the list's row hands it to the list.
        PartnerOffersListFragment fragment = (PartnerOffersListFragment) list.getSupportFragmentManager().findFragmentByTag(PartnerOffersListFragment.NAME);
        // onClickItem is called directly with the first offer found in the list's adapter instead
        // of through a touch; the activity it starts is then opened and must show the expected
        // text.
        fragment.onClickItem(offer(root), null, 0);
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertNotNull(opened);
        TestApp.waitShows(TestApp.open(opened), "At Fast Feet, on presenting the app");
    }

    /** The first offer the shown list holds. */
    private static PartnerOfferPreview offer(View view) {
        // Depth-first search from view: a RecyclerView with an HFRecyclerViewAdapter has its data
        // scanned in order for the first PartnerOfferPreview; if none is there, each child is
        // searched in order, and null comes back when the tree holds no offer.
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() instanceof HFRecyclerViewAdapter) {
            for (Object item : ((HFRecyclerViewAdapter<?, ?>) ((RecyclerView) view).getAdapter()).getData()) {
                if (item instanceof PartnerOfferPreview) {
                    return (PartnerOfferPreview) item;
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                PartnerOfferPreview found = offer(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void clubSponsorshipIsPresentedAndShared() {
        TestApp.logIn();
        // The club comes from BookingScheduleTest's helper, so the texts asserted here depend on
        // that club's data.
        Club club = BookingScheduleTest.riversideGym();

        GenericActivity activity = TestApp.open(GenericActivity.GenericType.SPONSORSHIP_PRESENTATION,
                SponsorshipFragment.createBundle(SponsorshipFragment.Type.CLUB_SPONSORSHIP, club));
        View root = activity.getWindow().getDecorView();
        waitUntil("the presentation", root, () -> findText(root, "Bring a friend to Riverside Gym: you both get a free week.") != null);
        // getGlobalVisibleRect returns true only when some part of the view is visible on screen,
        // so this checks more than the view being in the tree.
        assertTrue("the presentation shows on screen", findText(root, "Bring a friend to Riverside Gym").getGlobalVisibleRect(new Rect()));

        clickText(root, activity.getString(R.string.lets_go));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The started activity is a chooser; the Intent it offers to share is carried in its
        // EXTRA_INTENT extra.
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Join me at Riverside Gym: your first week is free.", shared.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void inviteFriendsSharesTheAppsLink() {
        TestApp.logIn();
        // This type is created without a club, and its button is found by the invite_friends
        // string.
        GenericActivity activity = TestApp.open(GenericActivity.GenericType.SPONSORSHIP_PRESENTATION,
                SponsorshipFragment.createBundle(SponsorshipFragment.Type.NORNETIA_SPONSORSHIP));
        clickText(activity.getWindow().getDecorView(), activity.getString(R.string.invite_friends));
        Intent shared = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Come and train with me on Nornetia: https://play.google.com/store/apps/details?id=com.example.programs",
                shared.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aClassOfTheScheduleIsPresentedToAFriend() {
        TestApp.logIn();
        GenericActivity schedule = TestApp.open(GenericActivity.GenericType.BOOKING_SCHEDULE, BookingScheduleFragment.createBundle((ClubPreview) BookingScheduleTest.riversideGym()));
        waitUntil("the club's classes", schedule.getWindow().getDecorView(), () -> findText(schedule.getWindow().getDecorView(), "Spinning") != null);
        // The class is clicked inside the view of the day BookingScheduleTest.shownDay returns,
        // not anywhere in the window.
        clickText(BookingScheduleTest.shownDay(schedule).getView(), "Spinning");

        // Each next screen is opened from the Intent the previous activity started: schedule, then
        // booking, then presentation, then the share chooser.
        GenericActivity booking = TestApp.open(shadowOf(schedule).getNextStartedActivity());
        TestApp.waitShows(booking, booking.getString(R.string.invite_friend));
        clickText(booking.getWindow().getDecorView(), booking.getString(R.string.invite_friend));
        GenericActivity presentation = TestApp.open(shadowOf(booking).getNextStartedActivity());
        TestApp.waitShows(presentation, "Bring a friend to a class: the first one is free for them.");
        clickText(presentation.getWindow().getDecorView(), presentation.getString(R.string.lets_go));
        Intent shared = shadowOf(presentation).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Join me for a class at Riverside Gym: your first one is free.", shared.getStringExtra(Intent.EXTRA_TEXT));
    }
}
