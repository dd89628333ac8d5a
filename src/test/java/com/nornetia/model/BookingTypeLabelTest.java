package com.nornetia.model;

import static org.junit.Assert.assertEquals;

import androidx.test.ext.junit.runners.AndroidJUnit4;

import com.nornetia.model.club.ClubPreview;
import com.nornetia.model.user.User;
import com.nornetia.util.GsonUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The label of the booking schedule's activity filter: the names of the chosen activities.
 */
@RunWith(AndroidJUnit4.class)
public class BookingTypeLabelTest {

    @After
    public void forgetUser() {
        User.refreshUserLogged((User) null);
    }

    @Test
    public void someTypesChosenShowTheirNames() {
        User user = GsonUtils.createGsonBuilder(true).fromJson("{\"id\":1,\"clubs\":[{\"id\":1001,\"booking_types\":["
                + "{\"id\":1,\"name\":\"Yoga \"},{\"id\":2,\"name\":\"Pilates\"},{\"id\":3,\"name\":\"Boxing\"}]}]}", User.class);
        user.clubs.get(0).bookingTypes.get(0).isSelected = true;
        user.clubs.get(0).bookingTypes.get(2).isSelected = true;
        User.refreshUserLogged(user);

        assertEquals("Yoga, Boxing", ClubPreview.getBookingTypeLabel(1001));
    }
}
