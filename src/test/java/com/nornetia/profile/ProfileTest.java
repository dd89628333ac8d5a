package com.nornetia.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.ext.junit.runners.AndroidJUnit4;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.jobs.user.UserJob;
import com.nornetia.jobs.util.ConnectionJob;
import com.nornetia.model.Goal;
import com.nornetia.model.PermissionData;
import com.nornetia.model.PhysicalLevel;
import com.nornetia.model.user.CoachMembership;
import com.nornetia.model.user.Gender;
import com.nornetia.model.user.SetUserRequestParams;
import com.nornetia.model.user.User;
import com.nornetia.model.user.UserPreview;
import com.nornetia.model.user.UserSignup;
import com.nornetia.network.RestApiUser;
import com.nornetia.network.error.GenericException;
import com.nornetia.testing.StubServerRule;
import com.nornetia.testing.TestApp;
import com.nornetia.ui.adapter.BaseRecyclerViewAdapter;
import com.nornetia.ui.author.user.UserForm;
import com.nornetia.ui.author.user.UsersListFragment;
import com.nornetia.ui.event.RefreshUserEvent;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.settings.ProfilePreferenceFragment;
import com.nornetia.ui.settings.SettingsActivity;
import com.nornetia.ui.team.TeamMembersListFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * The user's profile: another user's profile shows that user, who is followed from it, and a coach
 * joined from a list is pending in each list that shows the coach; the logged user's profile opens
 * its settings with MODIFY, those of a member fresh from the onboarding open filled without logging
 * her out, and its edit is saved on the server through the app's job.
 */
@RunWith(AndroidJUnit4.class)
public class ProfileTest {

    @Rule
    public StubServerRule mServer = new StubServerRule();

    @Test
    public void userFormShowsTheUser() {
        TestApp.logIn();
        GenericActivity form = TestApp.waitShows(TestApp.open(GenericActivity.GenericType.USER, UserForm.createBundle(2)), "Lina");
        // The header's name and buttons show on screen below the toolbar, and the child form under them.
        assertTrue(form.findViewById(R.id.name).getGlobalVisibleRect(new Rect()));
        assertTrue(form.findViewById(R.id.button1).getGlobalVisibleRect(new Rect()));
        TestApp.waitShows(form, "Activity trend");
    }

    @Test
    public void userIsFollowedFromHisProfile() {
        TestApp.logIn();
        GenericActivity form = TestApp.waitShows(TestApp.open(GenericActivity.GenericType.USER, UserForm.createBundle(4)), "SUBSCRIBE");
        View root = form.getWindow().getDecorView();
        // The form posts its refresh once the server has counted the follow as done.
        TestApp.event(RefreshUserEvent.class, () -> TestApp.clickText(root, "SUBSCRIBE"));
        assertTrue(TestApp.serverGet("users/1/following").contains("\"id\":4,"));
        assertTrue(TestApp.shows(root, "UNSUBSCRIBE"));
    }

    @Test
    public void coachJoinedFromOneListIsPendingInAnotherToo() {
        TestApp.logIn();
        // Two screens list the team's members, Lina, a public coach, among them.
        GenericActivity joining = members();
        GenericActivity other = members();
        TestApp.waitUntil("Lina listed twice", () -> lina(joining) != null && lina(other) != null);
        UsersListFragment<?> list = (UsersListFragment<?>) joining.getSupportFragmentManager().findFragmentByTag(TeamMembersListFragment.NAME);
        list.joinCoach(adapter(joining).getData().indexOf(lina(joining)), null);
        // The join waits for the coach's answer, in both lists.
        TestApp.waitUntil("the join done", () -> lina(joining).coachAttachmentState == CoachMembership.PENDING);
        assertEquals(CoachMembership.PENDING, lina(other).coachAttachmentState);
    }

    private static GenericActivity members() {
        return TestApp.open(GenericActivity.GenericType.TEAM_MEMBERS, TeamMembersListFragment.createBundle(1001, 1601, true));
    }

    private static BaseRecyclerViewAdapter<?> adapter(GenericActivity screen) {
        return (BaseRecyclerViewAdapter<?>) ((RecyclerView) screen.findViewById(R.id.paging_list)).getAdapter();
    }

    private static UserPreview lina(GenericActivity screen) {
        for (Object user : adapter(screen).getData()) {
            if (((UserPreview) user).id == 2) {
                return (UserPreview) user;
            }
        }
        return null;
    }

    @Test
    public void modifyOpensTheProfileSettings() {
        User user = TestApp.logIn();
        GenericActivity form = TestApp.waitShows(TestApp.open(GenericActivity.GenericType.USER, UserForm.createBundle(user.id)), "MODIFY");
        TestApp.clickText(form.getWindow().getDecorView(), "MODIFY");
        SettingsActivity settings = TestApp.waitShows(TestApp.open(shadowOf(form).getNextStartedActivity()), "Intermediate");
        assertFalse(settings.isFinishing());
        assertNull(shadowOf(settings).getNextStartedActivity());
        assertTrue(MyApplication.getInstance().getDataHolder().isUserLogged());
    }

    @Test
    public void newMemberOpensHerProfileSettings() {
        // A member signs up and answers the onboarding, whose birth date comes without its visibility.
        UserSignup signup = new UserSignup();
        signup.email = "new.member@example.com";
        signup.password = "secret99";
        signup.firstname = "Nina";
        signup.lastname = "Member";
        TestApp.run(ConnectionJob.signup(signup, 1), ConnectionJob.SignupEvent.class);
        TestApp.logIn(signup.email, signup.password);
        SetUserRequestParams answers = new SetUserRequestParams();
        answers.gender = Gender.FEMALE;
        answers.height = "168";
        answers.weight = "61";
        answers.birthday = new PermissionData<>();
        answers.birthday.data = "1990-05-17";
        answers.physicalLevel = PhysicalLevel.INTERMEDIATE;
        answers.goal = new PermissionData<>();
        answers.goal.data = Goal.TRANSFORM;
        TestApp.run(UserJob.saveUser(1, answers), UserJob.SetUserEventJob.class);

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.moveToUserProfileSettings(false);
        TestApp.waitShows(settings, "Intermediate");
        // The rows after the birth date's visibility are filled too, and she stays logged.
        ProfilePreferenceFragment profile = (ProfilePreferenceFragment) settings.getFragmentManager().findFragmentByTag(ProfilePreferenceFragment.NAME);
        assertNotNull(profile.findPreference("pref_key_location").getSummary());
        assertTrue(MyApplication.getInstance().getDataHolder().isUserLogged());
    }

    @Test
    public void profileEditIsSavedOnTheServer() {
        User user = TestApp.logIn();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SetUserRequestParams params = new SetUserRequestParams();
        params.firstname = "Dana";
        params.quotes = "One more rep";
        settings.saveUserProfileSettings(params);
        TestApp.waitUntil("the saved profile", () -> "Dana".equals(serverUser(user.id).firstname));
        assertEquals("One more rep", serverUser(user.id).quotes);
    }

    private static User serverUser(long id) {
        return TestApp.fetch(sink -> TestApp.api().provideRestApiUser().getUser(new RestApiUser.OnGetUserListener() {
            @Override
            public void onResult(User result) {
                sink.accept(result);
            }

            @Override
            public void onFailure(GenericException exception) {
                throw new AssertionError(exception);
            }
        }, id));
    }
}
