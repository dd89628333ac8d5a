/*
 * Drives the team and ranking screens through the app's activities against the stubbed server that
 * the rule starts for each test. Each test logs in, opens a screen by its generic type or intent,
 * and waits on visible text or row counts, because the lists fill asynchronously. The join test
 * then reads the server's own state back to confirm that the click reached it.
 */
package com.nornetia.misc;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.ext.junit.runners.AndroidJUnit4;

import com.nornetia.R;
import com.nornetia.model.user.User;
import com.nornetia.testing.StubServerRule;
import com.nornetia.testing.TestApp;
import com.nornetia.ui.event.RefreshTeamEvent;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.ranking.RankingActivity;
import com.nornetia.ui.team.TeamsListFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Teams and rankings: a club's teams are listed, one opened from the list is joined; the points
 * ranking lists the ranked users.
 */
@RunWith(AndroidJUnit4.class)
public class TeamsRankingTest {

    @Rule
    public StubServerRule mServer = new StubServerRule();

    @Test
    public void clubTeamsAreListed() {
        TestApp.logIn();
        // The bundle asks for club 1001's teams, and the stub server is expected to hold two of
        // them, so the wait ends only when both rows are bound.
        RecyclerView list = TestApp.open(GenericActivity.GenericType.CLUB_TEAMS, TeamsListFragment.createBundle(1001, true)).findViewById(R.id.paging_list);
        TestApp.waitUntil("the club's teams", () -> TestApp.rows(list) == 2);
    }

    @Test
    public void teamOpenedFromTheListIsJoined() {
        TestApp.logIn();
        GenericActivity teams = TestApp.open(GenericActivity.GenericType.CLUB_TEAMS, TeamsListFragment.createBundle(1001, true));
        TestApp.waitShows(teams, "Iron crew");
        TestApp.clickText(teams.findViewById(R.id.paging_list), "Iron crew");
        // Tapping the row starts the team screen through an intent that Robolectric records. That
        // intent is opened here, and the wait on "Join" keeps the click below from running before
        // the button exists.
        GenericActivity team = TestApp.waitShows(TestApp.open(shadowOf(teams).getNextStartedActivity()), "Join");

        View root = team.getWindow().getDecorView();
        // The form posts its refresh once the server has counted the join as done.
        TestApp.event(RefreshTeamEvent.class, () -> TestApp.clickText(root, "Join"));
        assertTrue(TestApp.serverJson("clubs/1001/teams/1602").has("joined_at"));
        // The pattern requires a comma or closing brace after 1, so a member with id 1 matches
        // while ids such as 10 or 1001 do not.
        assertTrue(TestApp.serverGet("clubs/1001/teams/1602/members").matches("(?s).*\"id\":1[,}].*"));
        assertTrue(TestApp.shows(root, "Quit team"));
    }

    @Test
    public void pointRankingListsTheUsers() {
        User user = TestApp.logIn();
        // The ranking is opened for the logged user's id. Waiting on one ranked name and then
        // another confirms that more than one row was bound.
        RankingActivity ranking = TestApp.waitShows(TestApp.open(RankingActivity.newInstance(
                RankingActivity.createBundle(RankingActivity.Type.POINT, "Ranking", null, user.id))), "Lina");
        TestApp.waitShows(ranking, "Tomas");
        // The list fills the screen below its toolbar.
        assertTrue(ranking.findViewById(R.id.paging_list).getHeight() > ranking.getWindow().getDecorView().getHeight() / 2);
    }
}
