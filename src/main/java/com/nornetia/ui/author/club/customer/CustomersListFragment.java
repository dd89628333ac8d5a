/*
 * Lists the logged coach's customers page by page and lets a toolbar SearchView narrow the list by
 * name. The base users list drives loading and calls sendRequest with a URL and a search query.
 * sendRequest asks getCoachCustomersList and hands the page to treatResponse, or the failure to
 * showLoadingDataFailed. Submitting a query reloads with it, clearing the field reloads the
 * initial URL without a query, and the empty-list subtitle depends on whether a query is in force.
 */
package com.nornetia.ui.author.club.customer;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.SearchView;

import com.nornetia.R;
import com.nornetia.model.user.CustomersList;
import com.nornetia.model.user.UserPreview;
import com.nornetia.network.Pagination;
import com.nornetia.network.RestApiUser;
import com.nornetia.network.UrlParameter;
import com.nornetia.network.error.GenericException;
import com.nornetia.ui.author.user.UsersListFragment;
import com.nornetia.util.LogUtils;

import java.util.List;

/**
 * Lists the customers of the logged coach; the search item of the toolbar narrows the list to the
 * customers whose name matches.
 */
public class CustomersListFragment extends UsersListFragment<UserPreview> {

    private static final String TAG = LogUtils.makeLogTag(CustomersListFragment.class);

    public static final String NAME = "CustomersListFragment";

    public static CustomersListFragment newInstance() {
        CustomersListFragment fragment = new CustomersListFragment();
        fragment.setArguments(createBundle(-1L));
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without this call the options menu callbacks below are not invoked, and the search item
        // never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_customers, menu);
        MenuItem searchItem = menu.findItem(R.id.menu_customers_search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setQueryHint(getString(R.string.customers_search_hint));
        // Subclasses that start in search mode open the search field as soon as the menu is built.
        if (isSearchExpandedAtStart()) {
            searchItem.expandActionView();
        }
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning true tells the SearchView that the submit is handled, so it does not
                // run its default action.
                loadDataList(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Clearing the search gives the whole list back.
                if (TextUtils.isEmpty(newText) && !TextUtils.isEmpty(mQuery)) {
                    loadDataList(getInitialUrl(), null, true, true, true, false);
                }
                // False leaves the SearchView's default handling of text changes in place.
                return false;
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Hook for subclasses, where false keeps the search collapsed until the user opens it.
     */
    protected boolean isSearchExpandedAtStart() {
        return false;
    }

    @Override
    protected void sendRequest(String url, String searchQuery, List<UrlParameter> urlParameters) {
        mNetworkPendingGetRequest = getWebServicesModule().provideRestApiUser().getCoachCustomersList(
                new RestApiUser.OnGetCoachCustomersListListener() {
                    @Override
                    public void onResult(Pagination pagination, CustomersList customersList) {
                        // Replies that arrive after the fragment is detached are dropped.
                        if (isAdded()) {
                            LogUtils.LOGD(TAG, "Successful to getCoachCustomersList()");
                            treatResponse(pagination, customersList);
                        }
                    }

                    @Override
                    public void onFailure(GenericException exception) {
                        if (isAdded()) {
                            LogUtils.LOGE(TAG, "Failed to getCoachCustomersList() " + exception.toString(), exception);
                            showLoadingDataFailed(exception);
                        }
                    }
                }, url, searchQuery);
    }

    @Override
    protected String getNoResultTitle() {
        return getString(R.string.customers_no_result_title);
    }

    @Override
    protected String getNoResultSubTitle() {
        // With no query the plain empty-list subtitle is shown, and after a search such as "anna"
        // the no-search-result subtitle is shown instead.
        return getString(TextUtils.isEmpty(mQuery) ? R.string.customers_no_result_subtitle : R.string.customers_no_search_result_subtitle);
    }
}
