package com.nornetia.profile;

import static org.junit.Assert.assertEquals;

import androidx.test.ext.junit.runners.AndroidJUnit4;

import com.nornetia.MyApplication;
import com.nornetia.model.user.SetUserRequestParams;
import com.nornetia.model.user.User;
import com.nornetia.network.RestApiUser;
import com.nornetia.network.error.GenericException;
import com.nornetia.ui.author.user.UserForm;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.settings.SettingsActivity;
import com.nornetia.testing.StubServerRule;
import com.nornetia.testing.TestApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The user's profile: another user's profile shows that user; the logged user's profile edit is
 * saved on the server through the app's job.
 */
@RunWith(AndroidJUnit4.class)
public class ProfileTest {

    @Rule
    public StubServerRule mServer = new StubServerRule();

    @Test
    public void userFormShowsTheUser() {
        TestApp.logIn();
        try (ActivityController<GenericActivity> controller = Robolectric.buildActivity(GenericActivity.class,
                GenericActivity.newInstance(GenericActivity.GenericType.USER, UserForm.createBundle(2))).setup()) {
            TestApp.waitUntil(() -> TestApp.shows(controller.get().getWindow().getDecorView(), "Lina"));
        }
    }

    @Test
    public void profileEditIsSavedOnTheServer() {
        User user = TestApp.logIn();
        try (ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup()) {
            SetUserRequestParams params = new SetUserRequestParams();
            params.firstname = "Dana";
            params.quotes = "One more rep";
            controller.get().saveUserProfileSettings(params);
            TestApp.waitUntil(() -> "Dana".equals(serverUser(user.id).firstname));
        }
        assertEquals("One more rep", serverUser(user.id).quotes);
    }

    private static User serverUser(long id) {
        final User[] saved = new User[1];
        MyApplication.getInstance().getDataHolder().getWebServicesModule().provideRestApiUser().getUser(new RestApiUser.OnGetUserListener() {
            @Override
            public void onResult(User result) {
                saved[0] = result;
            }

            @Override
            public void onFailure(GenericException exception) {
            }
        }, id);
        TestApp.waitUntil(() -> saved[0] != null);
        return saved[0];
    }
}
