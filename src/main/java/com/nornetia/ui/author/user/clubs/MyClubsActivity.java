/*
 * Hosts the logged user's club list. onCreate sets the title and back action and adds
 * MyClubsListFragment under its NAME tag; the menu's find action opens the nearby club list in a
 * GenericActivity. The nested fragment requests the logged user's clubs page by page through
 * RestApiClub and hands each reply to treatResponse, or showLoadingDataFailed on error, while it
 * is added. A RefreshClubRegisterEvent makes it reload through loadDataBySwipe.
 */
package com.nornetia.ui.author.user.clubs;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.model.club.ClubsList;
import com.nornetia.model.user.User;
import com.nornetia.network.Pagination;
import com.nornetia.network.RestApiClub;
import com.nornetia.network.UrlParameter;
import com.nornetia.network.error.GenericException;
import com.nornetia.ui.base.BaseActivity;
import com.nornetia.ui.event.RefreshClubRegisterEvent;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.generic.GenericItemsListFragment;
import com.nornetia.util.LogUtils;
import com.nornetia.util.NetworkUtils;
import com.nornetia.util.UIUtils;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The clubs of the logged user, with an action to find the clubs nearby.
 */
public class MyClubsActivity extends BaseActivity {

    private static final String TAG = LogUtils.makeLogTag(MyClubsActivity.class);

    public static Intent newInstance() {
        // The intent is built on the application context, so callers need no activity of their
        // own.
        return new Intent(MyApplication.getInstance(), MyClubsActivity.class);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_generic_basic;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.my_clubs_title));
        // The back arrow goes through exit().
        addBackActionToolbar(v -> exit());
        // On recreation the fragment manager restores the fragment by itself, and adding it again
        // would stack a second list.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, MyClubsListFragment.newInstance(), MyClubsListFragment.NAME)
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // menu_my_clubs holds the find item handled below.
        getMenuInflater().inflate(R.menu.menu_my_clubs, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_my_clubs_find) {
            // Opens the CLUBS_LIST screen, titled with the nearby-clubs string.
            UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.CLUBS_LIST,
                    getString(R.string.clubs_near_title)));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The clubs the logged user is a member of.
     */
    public static class MyClubsListFragment extends GenericItemsListFragment {

        public static final String NAME = "MyClubsListFragment";

        public static MyClubsListFragment newInstance() {
            MyClubsListFragment fragment = new MyClubsListFragment();
            // The clubs base url is the first page url.
            fragment.setArguments(createBundle(NetworkUtils.getBaseServerUrl("clubs")));
            return fragment;
        }

        @Override
        protected void sendRequest(String url, String query, List<UrlParameter> urlParameters) {
            // The request uses the logged user's id, read at call time, the page url, and false as
            // its last argument. The query and filters are not sent.
            mNetworkPendingGetRequest = getWebServicesModule().provideRestApiClub().getClubsList(
                    new RestApiClub.OnGetClubsListListener() {
                        @Override
                        public void onResult(Pagination pagination, ClubsList clubsList) {
                            if (isAdded()) {
                                // TAG is the outer activity's log tag, which this nested class
                                // shares.
                                LogUtils.LOGD(TAG, "Successful to getClubsList() of the user");
                                treatResponse(pagination, clubsList);
                            }
                        }

                        @Override
                        public void onFailure(GenericException exception) {
                            if (isAdded()) {
                                LogUtils.LOGE(TAG, "Failed to getClubsList() of the user " + exception.toString(), exception);
                                showLoadingDataFailed(exception);
                            }
                        }
                    }, url, User.getLoggedUser().id, false);
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(RefreshClubRegisterEvent event) {
            loadDataBySwipe();
        }

        @Override
        protected String getDefaultTitle() {
            return getString(R.string.my_clubs_title);
        }

        @Override
        protected String getDefaultSubTitle() {
            // Returning null means no default subtitle.
            return null;
        }

        @Override
        protected String getNoResultTitle() {
            return getString(R.string.my_clubs_no_result_title);
        }

        @Override
        protected String getNoResultSubTitle() {
            return getString(R.string.my_clubs_no_result_subtitle);
        }
    }
}
