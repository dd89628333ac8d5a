package com.nornetia.profile;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.ext.junit.runners.AndroidJUnit4;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.jobs.photo.UserPhotoJob;
import com.nornetia.model.user.User;
import com.nornetia.testing.StubServerRule;
import com.nornetia.testing.TestApp;
import com.nornetia.ui.author.user.gallery.GallerySetsListFragment;
import com.nornetia.ui.generic.GenericActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;

/**
 * Photo gallery: a set added through the app's job is stored and the gallery list shows it.
 */
@RunWith(AndroidJUnit4.class)
public class GalleryTest {

    @Rule
    public StubServerRule mServer = new StubServerRule();

    @Test
    public void addedGallerySetIsListed() {
        User user = TestApp.logIn();
        RecyclerView list = TestApp.open(GenericActivity.GenericType.GALLERY_SETS, GallerySetsListFragment.createBundle(user))
                .findViewById(R.id.paging_list);
        MyApplication.getInstance().getJobManager().addJobInBackground(
                UserPhotoJob.addGallerySet("Week 1", "Start of the plan", new ArrayList<>(), user.id));
        TestApp.waitUntil("the new set listed", () -> TestApp.rows(list) == 1);
    }
}
