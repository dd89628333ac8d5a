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
import com.nornetia.model.partner.PartnerOfferPreview;
import com.nornetia.testing.StubServerRule;
import com.nornetia.testing.TestApp;
import com.nornetia.ui.adapter.HFRecyclerViewAdapter;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.partner.PartnerOffersListFragment;
import com.nornetia.ui.sponsorship.SponsorshipFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The club's partner offers (listed, one opened) and its sponsorship (presented, and shared).
 */
@RunWith(AndroidJUnit4.class)
public class PartnerAndSponsorshipTest {

    @Rule
    public StubServerRule mServer = new StubServerRule();

    @Test
    public void partnerOffersListAndOpen() {
        TestApp.logIn();
        GenericActivity list = TestApp.open(GenericActivity.GenericType.PARTNERS_OFFERS, PartnerOffersListFragment.createBundle());
        View root = list.getWindow().getDecorView();
        waitUntil("the offers", root, () -> findText(root, "10% off running shoes") != null && findText(root, "Free smoothie") != null);

        // A tap on the offer's card, as the list's row hands it to the list.
        PartnerOffersListFragment fragment = (PartnerOffersListFragment) list.getSupportFragmentManager().findFragmentByTag(PartnerOffersListFragment.NAME);
        fragment.onClickItem(offer(root), null, 0);
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertNotNull(opened);
        TestApp.waitShows(TestApp.open(opened), "At Fast Feet, on presenting the app");
    }

    /** The first offer the shown list holds. */
    private static PartnerOfferPreview offer(View view) {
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
        Club club = BookingScheduleTest.riversideGym();

        GenericActivity activity = TestApp.open(GenericActivity.GenericType.SPONSORSHIP_PRESENTATION,
                SponsorshipFragment.createBundle(SponsorshipFragment.Type.CLUB_SPONSORSHIP, club));
        View root = activity.getWindow().getDecorView();
        waitUntil("the presentation", root, () -> findText(root, "Bring a friend to Riverside Gym: you both get a free week.") != null);
        assertTrue("the presentation shows on screen", findText(root, "Bring a friend to Riverside Gym").getGlobalVisibleRect(new Rect()));

        clickText(root, activity.getString(R.string.lets_go));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Join me at Riverside Gym: your first week is free.", shared.getStringExtra(Intent.EXTRA_TEXT));
    }
}
