/*
 * Robolectric UI tests drive the booking schedule against the rule's stub server, logging in
 * before each screen is opened. The first test books the Spinning class from the shown day's list
 * and checks the result three ways: the server's attendee list, the row's label, and the coming
 * bookings list. It then cancels and checks the same three again. The other two tests use the
 * schedule's buttons to pick a class type and another club. Helpers find the day fragment, rebind
 * list rows, locate the club chooser and its rows, and read the seed club through the app's own
 * REST client.
 */
package com.nornetia.booking;

import static com.nornetia.testing.TestApp.findText;
import static com.nornetia.testing.TestApp.serverGet;
import static com.nornetia.testing.TestApp.waitUntil;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.ext.junit.runners.AndroidJUnit4;

import com.nornetia.R;
import com.nornetia.model.club.Club;
import com.nornetia.model.club.ClubPreview;
import com.nornetia.network.RestApiClub;
import com.nornetia.network.error.GenericException;
import com.nornetia.testing.StubServerRule;
import com.nornetia.testing.TestApp;
import com.nornetia.ui.booking.BookingDayListFragment;
import com.nornetia.ui.booking.BookingMineFragment;
import com.nornetia.ui.booking.BookingMineListFragment;
import com.nornetia.ui.booking.BookingScheduleFragment;
import com.nornetia.ui.dialog.RecyclerViewDialogFragment;
import com.nornetia.ui.generic.GenericActivity;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * Booking a class at a club: the schedule shows the club's classes, a class booked from the list
 * puts the user among the attendees the server holds, shows as registered and is among "My
 * bookings"; cancelling takes him out again; the activity button names the chosen class type.
 */
@RunWith(AndroidJUnit4.class)
public class BookingScheduleTest {

    @Rule
    public StubServerRule mServer = new StubServerRule();

    /**
     * Native graphics mode makes Robolectric really measure and draw views, which the height and
     * visible-rect checks below depend on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void bookAndCancelAClassFromTheSchedule() {
        TestApp.logIn();
        Club club = riversideGym();

        // The cast picks the createBundle overload that takes a ClubPreview.
        GenericActivity activity = TestApp.open(GenericActivity.GenericType.BOOKING_SCHEDULE, BookingScheduleFragment.createBundle((ClubPreview) club));
        View root = activity.getWindow().getDecorView();
        // Both names must show before shownDay runs, because shownDay throws unless a visible day
        // already shows Spinning.
        waitUntil("the club's classes", root, () -> findText(root, "Spinning") != null && findText(root, "Yoga") != null);

        BookingDayListFragment day = shownDay(activity);
        // A zero height would mean the list never got laid out, so rows could not be on screen to
        // tap.
        assertTrue("the class list is laid out", day.getView().findViewById(R.id.paging_list).getHeight() > 0);
        waitUntil("the row's state on screen", () -> findText(day.getView().findViewById(R.id.paging_list), "Available").getGlobalVisibleRect(new Rect()));
        // Success is checked on the server first, then in the row, then in My bookings.
        day.subscribe(0, true, "Spinning");
        waitUntil("the attendee", () -> hasDemoUser());
        waitUntil("the class registered", () -> spinningRowShows(day, "Registered"));
        assertNotNull(findText(upcomingBookings(), "Spinning"));

        // The user cancels a while later: the list lets one tap through per second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The same call with false cancels the booking just made.
        day.subscribe(0, false, "Spinning");
        waitUntil("the cancellation", () -> !hasDemoUser());
        assertFalse(hasDemoUser());
        waitUntil("the class open again", () -> spinningRowShows(day, "Sign up"));
        // upcomingBookings waits for Yoga before returning, so a null here means the loaded list
        // lacks Spinning, not that it is still loading.
        assertNull(findText(upcomingBookings(), "Spinning"));
    }

    /** Whether the schedule's row of the Spinning class shows the text. */
    @SuppressWarnings("unchecked")
    private static boolean spinningRowShows(BookingDayListFragment day, String text) {
        // Each position gets a freshly created and bound holder rather than a laid-out child, so
        // rows off screen count too.
        RecyclerView list = day.getView().findViewById(R.id.paging_list);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        // Stops at the first row showing Spinning: with Spinning at position 1 of 3, positions 0
        // and 1 are bound and 2 never is. An empty adapter, or one with no Spinning row, gives
        // false.
        for (int position = 0; position < adapter.getItemCount(); position++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
            adapter.bindViewHolder(holder, position);
            if (findText(holder.itemView, "Spinning") != null) {
                return findText(holder.itemView, text) != null;
            }
        }
        return false;
    }

    /** The list of coming bookings that "My bookings" opens on, once it shows the booked Yoga class. */
    private static View upcomingBookings() {
        // Each call opens a new My bookings activity, so the list reflects the server at that
        // moment.
        GenericActivity activity = TestApp.open(GenericActivity.GenericType.MINE_BOOKING, BookingMineFragment.createBundle());
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
                // Of the child lists, the one whose is_past argument is false holds the coming
                // bookings.
                if (child instanceof BookingMineListFragment && !child.getArguments().getBoolean("is_past")) {
                    View list = child.getView();
                    waitUntil("my bookings", list, () -> findText(list, "Yoga") != null);
                    return list;
                }
            }
        }
        throw new AssertionError("no list of coming bookings");
    }

    @Test
    public void activityButtonShowsTheChosenTypesName() {
        TestApp.logIn();
        // The button is found by id on the schedule activity itself, so its text can be read after
        // the picker closes.
        GenericActivity activity = TestApp.open(GenericActivity.GenericType.BOOKING_SCHEDULE, BookingScheduleFragment.createBundle((ClubPreview) riversideGym()));
        TextView button = activity.findViewById(R.id.booking_schedule_activity);
        // The button must be both visible and enabled before the click.
        waitUntil("the club's types", () -> button.getVisibility() == View.VISIBLE && button.isEnabled());
        button.performClick();

        // The click started an activity; the shadow hands back its intent, which TestApp.open then
        // starts.
        GenericActivity types = TestApp.open(shadowOf(activity).getNextStartedActivity());
        RecyclerView list = types.findViewById(R.id.paging_list);
        waitUntil("the types", types.getWindow().getDecorView(), () -> row(list, "Combat") != null);
        View row = row(list, "Combat");
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart, 10 px inside the row's top-left corner, make a tap on the
        // row.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, row.getX() + 10, row.getY() + 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, row.getX() + 10, row.getY() + 10, 0));
        waitUntil("the chosen type's name", activity.getWindow().getDecorView(), () -> "Combat".contentEquals(button.getText()));
    }

    @Test
    public void pickingAnotherClubLoadsItsTypes() {
        TestApp.logIn();
        GenericActivity activity = TestApp.open(GenericActivity.GenericType.BOOKING_SCHEDULE, BookingScheduleFragment.createBundle((ClubPreview) riversideGym()));
        TextView button = activity.findViewById(R.id.booking_schedule_activity);
        waitUntil("the club's types", () -> button.getVisibility() == View.VISIBLE && button.isEnabled());
        // The main looper's clock moves on a second before the club button is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(R.id.booking_schedule_club).performClick();

        // Hilltop CrossBox has no class types, so the types button goes.
        waitUntil("the clubs", () -> clubs(activity) != null && row(clubs(activity), "Hilltop CrossBox") != null);
        // The chooser's list is looked up again once the wait has seen it with the club row.
        RecyclerView list = clubs(activity);
        View row = row(list, "Hilltop CrossBox");
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, row.getX() + 10, row.getY() + 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, row.getX() + 10, row.getY() + 10, 0));
        View root = activity.getWindow().getDecorView();
        // WOD is a class of the newly chosen club, so it showing means the schedule reloaded.
        waitUntil("the other club's classes", root, () -> findText(root, "WOD") != null);
        waitUntil("the other club's types", root, () -> button.getVisibility() == View.GONE);
    }

    /** The list of the club chooser, once it shows. */
    private static RecyclerView clubs(GenericActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // The view check skips a chooser dialog whose view is not built yet. If none is found,
            // the method returns null, which the wait at the caller tolerates.
            if (fragment instanceof RecyclerViewDialogFragment && fragment.getView() != null) {
                return fragment.getView().findViewById(R.id.list);
            }
        }
        return null;
    }

    /** The laid-out row of the list that shows the text. */
    private static View row(RecyclerView list, String text) {
        // Only attached children are searched, so a row scrolled off screen gives null. The first
        // match is returned.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (findText(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Whether the attendees the server holds for the Spinning class include the demo user (id 1). */
    private static boolean hasDemoUser() {
        // Spaces are stripped first, so "id": 1 matches as "id":1. The following comma or brace
        // keeps 12 or 101 from matching: {"id":12} fails, {"id":1,"name":..} passes. (?s) lets the
        // dots span line breaks.
        return serverGet("bookings/1001/1101/attendees").replace(" ", "").matches("(?s).*\"id\":1[,}].*");
    }

    /**
     * Searches the child fragments of each top fragment for the visible day list showing Spinning,
     * and throws if there is none.
     */
    static BookingDayListFragment shownDay(GenericActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
                if (child instanceof BookingDayListFragment && child.isVisible()
                        && findText(child.getView(), "Spinning") != null) {
                    return (BookingDayListFragment) child;
                }
            }
        }
        throw new AssertionError("no day of the schedule shows the classes");
    }

    /** The seed club, as the app reads it. */
    static Club riversideGym() {
        // The listener passes the club to the sink TestApp.fetch supplies. A failure is rethrown
        // as an AssertionError from the callback.
        return TestApp.fetch(sink -> TestApp.api().provideRestApiClub().getClub(new RestApiClub.OnGetClubListener() {
            @Override
            public void onResult(Club result) {
                sink.accept(result);
            }

            @Override
            public void onFailure(GenericException exception) {
                throw new AssertionError(exception);
            }
        }, 1001L));
    }
}
