package com.nornetia.misc;

import android.view.View;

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
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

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
        try (ActivityController<GenericActivity> controller = Robolectric.buildActivity(GenericActivity.class,
                GenericActivity.newInstance(GenericActivity.GenericType.CLUB_TEAMS, TeamsListFragment.createBundle(1001, true))).setup()) {
            RecyclerView list = controller.get().findViewById(R.id.paging_list);
            TestApp.waitUntil(() -> TestApp.rows(list) == 2);
        }
    }

    @Test
    public void pointRankingListsTheUsers() {
        User user = TestApp.logIn();
        try (ActivityController<RankingActivity> controller = Robolectric.buildActivity(RankingActivity.class,
                RankingActivity.newInstance(RankingActivity.createBundle(RankingActivity.Type.POINT, "Ranking", null, user.id))).setup()) {
            View root = controller.get().getWindow().getDecorView();
            TestApp.waitUntil(() -> TestApp.shows(root, "Lina") && TestApp.shows(root, "Tomas"));
        }
    }
}
