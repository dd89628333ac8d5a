package com.nornetia.profile;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.ext.junit.runners.AndroidJUnit4;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.jobs.user.UserJob;
import com.nornetia.model.body.BodyData;
import com.nornetia.model.body.BodyDataElement;
import com.nornetia.model.body.BodyDataElementsList;
import com.nornetia.model.user.User;
import com.nornetia.network.RestApiUser;
import com.nornetia.network.error.GenericException;
import com.nornetia.testing.StubServerRule;
import com.nornetia.testing.TestApp;
import com.nornetia.ui.author.user.body.BodyDataListFragment;
import com.nornetia.ui.generic.GenericActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

/**
 * Body data: the list screen shows the user's measurements; a new value goes to the server through
 * the app's job.
 */
@RunWith(AndroidJUnit4.class)
public class BodyDataTest {

    @Rule
    public StubServerRule mServer = new StubServerRule();

    @Test
    public void listShowsBodyDataAndANewValueIsSaved() {
        User user = TestApp.logIn();
        try (ActivityController<GenericActivity> controller = Robolectric.buildActivity(GenericActivity.class,
                GenericActivity.newInstance(GenericActivity.GenericType.BODY_DATA,
                        BodyDataListFragment.createBundle(user.id, BodyDataListFragment.BodyDataType.MEASUREMENTS))).setup()) {
            RecyclerView list = controller.get().findViewById(R.id.paging_list);
            TestApp.waitUntil(() -> TestApp.rows(list) > 0);

            BodyDataElement weight = serverBody(user.id).getBodyElement(BodyData.WEIGHT);
            weight.data = "70.5";
            ArrayList<BodyDataElement> elements = new ArrayList<>();
            elements.add(weight);
            MyApplication.getInstance().getJobManager().addJobInBackground(UserJob.setUserBody(elements, false));
            TestApp.waitUntil(() -> "70.5".equals(serverBody(user.id).getBodyElement(BodyData.WEIGHT).data));
        }
    }

    public static BodyDataElementsList serverBody(long userId) {
        final BodyDataElementsList[] body = new BodyDataElementsList[1];
        MyApplication.getInstance().getDataHolder().getWebServicesModule().provideRestApiUser().getUserBody(new RestApiUser.OnGetUserBodyListener() {
            @Override
            public void onResult(BodyDataElementsList result) {
                body[0] = result;
            }

            @Override
            public void onFailure(GenericException exception) {
            }
        }, userId, null, true);
        assertEquals(true, body[0] != null);
        return body[0];
    }
}
