/*
 * Opens the logged user's gallery sets list and taps Add, then builds the activity that tap
 * started. It saves the new set with its save button and waits for that screen to finish. Back on
 * the list it waits for exactly one row and for today's date, in the server's format, to show.
 */
package com.nornetia.profile;

import static org.robolectric.Shadows.shadowOf;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.ext.junit.runners.AndroidJUnit4;

import com.nornetia.R;
import com.nornetia.model.TimeUnits;
import com.nornetia.model.user.User;
import com.nornetia.testing.StubServerRule;
import com.nornetia.testing.TestApp;
import com.nornetia.ui.author.user.gallery.GallerySetsListFragment;
import com.nornetia.ui.generic.GenericActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Photo gallery: a set added from the gallery (Add, then Save on the new set) is stored and the
 * gallery list shows it.
 */
@RunWith(AndroidJUnit4.class)
public class GalleryTest {

    @Rule
    public StubServerRule mServer = new StubServerRule();

    @Test
    public void addedGallerySetIsListed() {
        User user = TestApp.logIn();
        GenericActivity gallery = TestApp.open(GenericActivity.GenericType.GALLERY_SETS, GallerySetsListFragment.createBundle(user));
        RecyclerView list = gallery.findViewById(R.id.paging_list);
        TestApp.clickText(gallery.getWindow().getDecorView(), gallery.getString(R.string.add));

        // Robolectric does not start activities by itself; the tap's recorded intent is taken and
        // built here.
        GenericActivity set = TestApp.open(shadowOf(gallery).getNextStartedActivity());
        set.findViewById(R.id.gallery_save).performClick();
        // Waits on the set screen's own root until it finishes, which the save leads to.
        TestApp.waitUntil("the new set saved", set.getWindow().getDecorView(), set::isFinishing);
        // The new set must be the list's only row; its date, today's in the server format,
        // identifies it on screen.
        TestApp.waitUntil("the new set listed", () -> TestApp.rows(list) == 1);
        TestApp.waitShows(gallery, TimeUnits.getCurrentDateServer());
    }
}
