package com.nornetia.misc;

import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.ext.junit.runners.AndroidJUnit4;

import com.nornetia.R;
import com.nornetia.model.user.User;
import com.nornetia.testing.StubServerRule;
import com.nornetia.testing.TestApp;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.ranking.RankingActivity;
import com.nornetia.ui.team.TeamsListFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Teams and rankings: a club's teams are listed; the points ranking lists the ranked users.
 */
@RunWith(AndroidJUnit4.class)
public class TeamsRankingTest {

    @Rule
    public StubServerRule mServer = new StubServerRule();

    @Test
    public void clubTeamsAreListed() {
        TestApp.logIn();
        RecyclerView list = TestApp.open(GenericActivity.GenericType.CLUB_TEAMS, TeamsListFragment.createBundle(1001, true)).findViewById(R.id.paging_list);
        TestApp.waitUntil("the club's teams", () -> TestApp.rows(list) == 2);
    }

    @Test
    public void pointRankingListsTheUsers() {
        User user = TestApp.logIn();
        RankingActivity ranking = TestApp.waitShows(TestApp.open(RankingActivity.newInstance(
                RankingActivity.createBundle(RankingActivity.Type.POINT, "Ranking", null, user.id))), "Lina");
        TestApp.waitShows(ranking, "Tomas");
        // The list fills the screen below its toolbar.
        assertTrue(ranking.findViewById(R.id.paging_list).getHeight() > ranking.getWindow().getDecorView().getHeight() / 2);
    }
}
