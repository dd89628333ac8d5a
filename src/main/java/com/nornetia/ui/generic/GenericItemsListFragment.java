/*
 * Shows a list of generic items loaded from the server, laid out either as a grid of single items
 * or as stacked sections, and opens the matching screen when an item, button or section header is
 * tapped. The createBundle overloads pack the URL, user, search, favorite, filters, meal type and
 * target user into arguments; onViewCreated unpacks them and starts the first load. Each response
 * goes through sendRequest, preTreatResponseData and treatResponseFinished, which builds the
 * adapter once per view. EventBus events later patch, remove or reload items in place, using the
 * get...Context lookups to find where an item sits in the current list.
 */
package com.nornetia.ui.generic;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.jobs.exercise.ExerciseJob;
import com.nornetia.jobs.form.FormJob;
import com.nornetia.jobs.nutrition.NutritionPlanJob;
import com.nornetia.jobs.nutrition.RecipeJob;
import com.nornetia.jobs.program.ProgramJob;
import com.nornetia.jobs.training.TrainingJob;
import com.nornetia.jobs.util.ReadWriteFileJob;
import com.nornetia.jobs.workout.WorkoutJob;
import com.nornetia.model.ActionType;
import com.nornetia.model.Author;
import com.nornetia.model.ContentState;
import com.nornetia.model.DataList;
import com.nornetia.model.Favorite;
import com.nornetia.model.Search;
import com.nornetia.model.booking.BookingPreview;
import com.nornetia.model.club.ClubPreview;
import com.nornetia.model.exercise.ExercisePreview;
import com.nornetia.model.filter.Filter;
import com.nornetia.model.filter.FiltersList;
import com.nornetia.model.form.FormPreview;
import com.nornetia.model.generic.AbstractItemContext;
import com.nornetia.model.generic.ConnectorType;
import com.nornetia.model.generic.GenericItem;
import com.nornetia.model.generic.GenericItemsList;
import com.nornetia.model.generic.ItemCallToAction;
import com.nornetia.model.generic.ItemConnector;
import com.nornetia.model.generic.ItemFilter;
import com.nornetia.model.generic.ItemIdentification;
import com.nornetia.model.generic.ItemLink;
import com.nornetia.model.generic.ItemMeasurements;
import com.nornetia.model.generic.ItemNoTraining;
import com.nornetia.model.generic.ItemPremium;
import com.nornetia.model.generic.ItemQuiz;
import com.nornetia.model.generic.ItemRequestContents;
import com.nornetia.model.generic.ItemTips;
import com.nornetia.model.generic.ItemUserHealth;
import com.nornetia.model.generic.ItemWhiteLabel;
import com.nornetia.model.generic.Section;
import com.nornetia.model.generic.SectionType;
import com.nornetia.model.generic.TipsPersistentIds;
import com.nornetia.model.meal.MealType;
import com.nornetia.model.nutritionplan.NutritionPlanPreview;
import com.nornetia.model.product.ProductPreview;
import com.nornetia.model.program.ProgramPreview;
import com.nornetia.model.recipe.RecipePreview;
import com.nornetia.model.training.TrainingLeaderBoardResume;
import com.nornetia.model.training.TrainingPartType;
import com.nornetia.model.training.TrainingPreview;
import com.nornetia.model.user.User;
import com.nornetia.model.user.UserCompact;
import com.nornetia.model.user.UserPreview;
import com.nornetia.model.workout.WorkoutPreview;
import com.nornetia.network.Pagination;
import com.nornetia.network.RestApiBrowse;
import com.nornetia.network.UrlParameter;
import com.nornetia.network.error.GenericException;
import com.nornetia.provider.dao.DaoChipSeaScale;
import com.nornetia.ui.adapter.HFRecyclerViewAdapter;
import com.nornetia.ui.adapter.generic.ItemAbstractAdapter;
import com.nornetia.ui.adapter.generic.ItemGenericSectionAdapter;
import com.nornetia.ui.adapter.generic.ItemSectionAdapter;
import com.nornetia.ui.author.club.ClubForm;
import com.nornetia.ui.author.club.RequestContentsFragment;
import com.nornetia.ui.author.user.CoachsListFragment;
import com.nornetia.ui.author.user.UserForm;
import com.nornetia.ui.author.user.body.BodyDataListFragment;
import com.nornetia.ui.author.user.clubs.MyClubsActivity;
import com.nornetia.ui.booking.BookingForm;
import com.nornetia.ui.booking.BookingMineFragment;
import com.nornetia.ui.booking.BookingScheduleFragment;
import com.nornetia.ui.calendar.CalendarFragment;
import com.nornetia.ui.dashboard.DashboardListFragment;
import com.nornetia.ui.event.DeleteWorkoutEvent;
import com.nornetia.ui.event.ExerciseNotFoundEvent;
import com.nornetia.ui.event.ExternalOrderEvent;
import com.nornetia.ui.event.FormNotFoundEvent;
import com.nornetia.ui.event.NutritionPlanNotFoundEvent;
import com.nornetia.ui.event.OnFiltersChangedEvent;
import com.nornetia.ui.event.OpenDiaryFloatingButtonsEvent;
import com.nornetia.ui.event.ProductNotFoundEvent;
import com.nornetia.ui.event.ProgramNotFoundEvent;
import com.nornetia.ui.event.PurchaseNutritionPlanEvent;
import com.nornetia.ui.event.PurchaseProductEvent;
import com.nornetia.ui.event.PurchaseProgramEvent;
import com.nornetia.ui.event.PurchaseWorkoutEvent;
import com.nornetia.ui.event.RecipeNotFoundEvent;
import com.nornetia.ui.event.RefreshBookingUpdatedEvent;
import com.nornetia.ui.event.RefreshClubRegisterEvent;
import com.nornetia.ui.event.RefreshCoachAttachmentEvent;
import com.nornetia.ui.event.RefreshLiveUpdatedEvent;
import com.nornetia.ui.event.RefreshTrainingEvent;
import com.nornetia.ui.event.RefreshUnitsEvent;
import com.nornetia.ui.event.RefreshUserAccountTypeEvent;
import com.nornetia.ui.event.RefreshUserEvent;
import com.nornetia.ui.event.RefreshUserLoggedEvent;
import com.nornetia.ui.event.SelectClubShopEvent;
import com.nornetia.ui.event.SelectMainNavItemEvent;
import com.nornetia.ui.event.SynchronizeProgramEvent;
import com.nornetia.ui.event.TrainingNotFoundEvent;
import com.nornetia.ui.event.WorkoutNotFoundEvent;
import com.nornetia.ui.exercise.BrowseExercisesFragment;
import com.nornetia.ui.exercise.ExerciseForm;
import com.nornetia.ui.filter.FiltersListFragment;
import com.nornetia.ui.form.FormActivity;
import com.nornetia.ui.main.MainActivity;
import com.nornetia.ui.notifications.NotificationsListFragment;
import com.nornetia.ui.nutritionplan.NutritionPlanForm;
import com.nornetia.ui.partner.PartnerOffersListFragment;
import com.nornetia.ui.photo.IdentificationCardActivity;
import com.nornetia.ui.premium.PremiumFragment;
import com.nornetia.ui.product.ProductForm;
import com.nornetia.ui.program.ProgramForm;
import com.nornetia.ui.ranking.RankingActivity;
import com.nornetia.ui.recipe.RecipeForm;
import com.nornetia.ui.shop.ShopItemForm;
import com.nornetia.ui.training.TrainingForm;
import com.nornetia.ui.training.TrainingVideoClassRunnerActivity;
import com.nornetia.ui.training.WodLeaderBoardFragment;
import com.nornetia.ui.util.MultiClicksFilter;
import com.nornetia.ui.webview.WebViewFragment;
import com.nornetia.ui.widget.SearchView;
import com.nornetia.ui.widget.list.BaseListFragment;
import com.nornetia.ui.widget.list.decoration.GridSpacingItemDecoration;
import com.nornetia.ui.widget.list.decoration.VSpacesItemDecoration;
import com.nornetia.ui.workout.WorkoutForm;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.LogUtils;
import com.nornetia.util.NetworkUtils;
import com.nornetia.util.ParcelableUtils;
import com.nornetia.util.StringUtils;
import com.nornetia.util.UIUtils;
import com.nornetia.util.UrlAnalyzer;
import com.nornetia.util.connector.device.healthconnect.HealthConnect;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;

/**
 * Passes itself as the ItemSectionListener to both the grid adapter and the section adapter it
 * creates, so item, item button, footer, favorite and section button taps from either layout all
 * arrive in the onClick... methods below.
 */
public class GenericItemsListFragment extends BaseListFragment<Parcelable> implements ItemSectionAdapter.ItemSectionListener {
    public static final String NAME = "GenericItemsListFragment";
    public static final String TAG = LogUtils.makeLogTag(GenericItemsListFragment.class);

    private static final String BUNDLE_KEY_USER_TARGET_ID = "user_target_id";
    private static final String BUNDLE_KEY_SEARCH = "search";
    private static final String BUNDLE_KEY_FAVORITE = "favorite";
    private static final String BUNDLE_KEY_TITLE = "title";
    /**
     * When this flag is false, setupEnabled turns off menu setup and the first load in
     * onViewCreated, and sendRequest returns at once, so the list never asks the server for data.
     * It is read with a default of true.
     */
    private static final String BUNDLE_KEY_WS_ENABLED = "ws_enabled";

    /**
     * Key under which sendRequest asks mMultiWSCallsFilter whether a list request may go out.
     */
    private static final int GET_DATA_CALL = 1;

    /**
     * Throttles item, item button and section button taps in the onClick... methods.
     */
    protected final MultiClicksFilter mMultiClicksFilter = new MultiClicksFilter();
    /**
     * A separate throttle used only by onOptionsItemSelected, so menu taps and list taps are
     * filtered independently of each other.
     */
    final MultiClicksFilter mMultiClickFilter = new MultiClicksFilter();

    /**
     * Empty-list texts taken from the last response in dispatchFiltersAvailability; used only when
     * the list is neither in search nor in favorite mode.
     */
    private String mNoResultTitle;
    private String mNoResultSubtitle;
    private String mNoResultImage;
    /**
     * In search mode this comes from the arguments and is kept; otherwise
     * dispatchFiltersAvailability replaces it with the search block of each response, which the
     * search menu item then reopens.
     */
    private Search mSearch;
    /**
     * Set once in onViewCreated from whether a favorite was passed in; while true, responses no
     * longer overwrite mFavorite.
     */
    private boolean mIsFavoriteMode;
    private Favorite mFavorite;

    /**
     * Visibility is stored in flags because responses can arrive before the menu is inflated;
     * refreshItemsMenu applies them whenever both exist.
     */
    private boolean mIsMenuSearchVisible;
    private boolean mIsMenuFilterVisible;
    private boolean mIsMenuFavoriteVisible;

    /**
     * Menu items stay null until onCreateOptionsMenu inflates the generic menu, so every use
     * checks for null first.
     */
    private MenuItem mItemMenuInputSearch;
    private MenuItem mItemMenuSearch;
    private MenuItem mItemMenuFilter;
    private MenuItem mItemMenuFavorite;

    private MealType mMealType;
    /**
     * Holds whatever was passed as the title argument of the main createBundle, which is stored
     * under plan_date; it is handed on unchanged to the screens opened from this list.
     */
    protected String mOriginalPlanDate;
    /**
     * Set by createAdapter from the first response; the context lookups use it to decide whether
     * getDataList holds sections or single items, and match nothing while it is still null.
     */
    private DataList.ListType mListType;
    private boolean mWsEnabled = true;
    /**
     * Stays -1 when no target user was given; it is forwarded to requests, jobs and child screens.
     */
    private long mUserTargetId = -1;

    /************************************************************************
     * ITEMS
     *
     ***********************************************************************/

    public static Bundle createBundle(long uniqueId, boolean isWSEnabled) {
        // Goes through the single-argument overload, so it gets the logged user, a null URL and no
        // title, then adds the unique_id key and the web service flag on top.
        Bundle args = createBundle((String) null);
        args.putLong("unique_id", uniqueId);
        args.putBoolean(BUNDLE_KEY_WS_ENABLED, isWSEnabled);
        return args;
    }

    /**
     * The only overload that writes BUNDLE_KEY_TITLE, which onViewCreated shows as the screen
     * title; the other overloads' title argument ends up under plan_date instead.
     */
    public static Bundle createBundle(String baseUrl, String title, boolean isWSEnabled) {
        Bundle args = createBundle(baseUrl, User.getLoggedUser(), (String) null, null, null, null, null);
        args.putString(BUNDLE_KEY_TITLE, title);
        args.putBoolean(BUNDLE_KEY_WS_ENABLED, isWSEnabled);
        return args;
    }

    public static Bundle createBundle(String baseUrl) {
        return createBundle(baseUrl, (String) null);
    }

    public static Bundle createBundle(String baseUrl, String title) {
        return createBundle(baseUrl, title, -1);
    }

    public static Bundle createBundle(String baseUrl, String title, long userTargetId) {
        // Uses the logged user and leaves search, favorite, filters and meal type empty.
        Bundle args = createBundle(baseUrl, User.getLoggedUser(), title, null, null, null, null, userTargetId);
        return args;
    }

    public static Bundle createBundle(String baseUrl, String title, MealType mealType) {
        return createBundle(baseUrl, User.getLoggedUser(), title, null, null, null, mealType);
    }

    public static Bundle createBundle(String baseUrl, String title, Search search, FiltersList filtersList) {
        return createBundle(baseUrl, User.getLoggedUser(), title, search, filtersList);
    }

    public static Bundle createBundle(String baseUrl, String title, Search search, FiltersList filtersList, MealType mealType, long userTargetId) {
        // Used by the search menu to reopen the same search with the current filters, meal type
        // and target user in a new screen.
        return createBundle(baseUrl, User.getLoggedUser(), title, search, null, filtersList, mealType, userTargetId);
    }

    public static Bundle createBundle(String baseUrl, String title, Favorite favorite, FiltersList filtersList, long userTargetId) {
        // Opens a list in favorite mode: the marshalled favorite makes onViewCreated set
        // mIsFavoriteMode.
        return createBundle(baseUrl, User.getLoggedUser(), title, null, favorite, filtersList, userTargetId);
    }

    public static Bundle createBundle(String baseUrl, String title, Favorite favorite, FiltersList filtersList, MealType mealType, long userTargetId) {
        return createBundle(baseUrl, User.getLoggedUser(), title, null, favorite, filtersList, mealType, userTargetId);
    }

    public static Bundle createBundle(String baseUrl, UserPreview userPreview, String title, Search search, FiltersList filtersList) {
        return createBundle(baseUrl, userPreview, title, search, null, filtersList);
    }

    public static Bundle createBundle(String baseUrl, UserPreview userPreview, String title, Search search, Favorite favorite, FiltersList filtersList) {
        return createBundle(baseUrl, userPreview, title, search, favorite, filtersList, null);
    }

    public static Bundle createBundle(String baseUrl, UserPreview userPreview, String title, Search search, Favorite favorite, FiltersList filtersList, long userTargetId) {
        return createBundle(baseUrl, userPreview, title, search, favorite, filtersList, null, userTargetId);
    }

    public static Bundle createBundle(String baseUrl, UserPreview userPreview, String title, Search search, Favorite favorite, FiltersList filtersList, MealType mealType) {
        return createBundle(baseUrl, userPreview, title, search, favorite, filtersList, mealType, -1);
    }

    /**
     * Every other overload ends here. Optional values are written only when non-null, so
     * onViewCreated can use containsKey to tell whether each was given; parcelables are stored as
     * marshalled byte arrays.
     */
    public static Bundle createBundle(String baseUrl, UserPreview userPreview, String title, Search search, Favorite favorite, FiltersList filtersList, MealType mealType, long userTargetId) {
        Bundle args = new Bundle();
        // The user preview is wrapped in a UserCompact before marshalling.
        args.putByteArray("user_preview", ParcelableUtils.marshall(new UserCompact(userPreview)));
        // The title parameter is stored under plan_date, the key onViewCreated reads into
        // mOriginalPlanDate.
        args.putString("plan_date", title);
        // Written even when it is -1, so the reader's default is only used for bundles built
        // elsewhere.
        args.putLong(BUNDLE_KEY_USER_TARGET_ID, userTargetId);
        if (mealType != null) {
            // The meal type is stored as its integer value and turned back with
            // MealType.fromInteger.
            args.putInt("meal_type", mealType.getValue());
        }
        if (search != null) {
            args.putByteArray(BUNDLE_KEY_SEARCH, ParcelableUtils.marshall(search));
        }
        if (favorite != null) {
            args.putByteArray(BUNDLE_KEY_FAVORITE, ParcelableUtils.marshall(favorite));
        }
        if (filtersList != null) {
            args.putByteArray("filters_list", ParcelableUtils.marshall(filtersList));
        }
        // Hands the bundle to the base class together with the URL and a search flag that is true
        // only when a search was given.
        return createBundle(args, baseUrl, search != null);
    }

    public static GenericItemsListFragment newInstance(Bundle args) {
        GenericItemsListFragment fragment = new GenericItemsListFragment();
        // With null arguments the fragment has none, and onViewCreated then closes the host
        // activity.
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    /***********************************************************************
     * LIFECYCLE
     *
     ***********************************************************************/

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Arguments are unpacked before super.onViewCreated so that the fields, including
        // mFiltersList, already hold their values by the time the base class runs.
        Bundle args = getArguments();
        if (args != null) {
            mOriginalPlanDate = args.getString("plan_date", null);
            // Defaults to true, so bundles without the flag still load data.
            mWsEnabled = args.getBoolean(BUNDLE_KEY_WS_ENABLED, true);
            if (args.containsKey("meal_type")) {
                mMealType = MealType.fromInteger(args.getInt("meal_type"));
            }
            if (args.containsKey(BUNDLE_KEY_SEARCH)) {
                mSearch = ParcelableUtils.unmarshall(args.getByteArray(BUNDLE_KEY_SEARCH), Search.CREATOR);
            }
            if (args.containsKey(BUNDLE_KEY_FAVORITE)) {
                mFavorite = ParcelableUtils.unmarshall(args.getByteArray(BUNDLE_KEY_FAVORITE), Favorite.CREATOR);
            }
            // Favorite mode depends only on whether the bundle carried a marshalled favorite.
            mIsFavoriteMode = mFavorite != null;
            if (args.containsKey("filters_list")) {
                // The unmarshalled filters are wrapped in a new FiltersList before being stored.
                mFiltersList = new FiltersList(ParcelableUtils.unmarshall(args.getByteArray("filters_list"), FiltersList.CREATOR));
            }
            // Falls back to -1 when the key is missing.
            mUserTargetId = args.getLong(BUNDLE_KEY_USER_TARGET_ID, -1);
        }
        super.onViewCreated(view, savedInstanceState);

        // Without arguments there is nothing to load, so the host activity is closed;
        // overridePendingTransition(0, 0) turns off the closing animation.
        if (args == null) {
            getActivity().finish();
            getActivity().overridePendingTransition(0, 0);
        } else {
            String title = args.getString(BUNDLE_KEY_TITLE, null);
            // An empty or missing title keeps whatever title is already set; a title in a response
            // can still replace it later.
            if (!TextUtils.isEmpty(title)) {
                setTitle(title);
            }
        }

        // When web services are disabled, no options menu is requested, no subtitle is set and
        // nothing loads.
        if (setupEnabled()) {
            setHasOptionsMenu(withOptionsMenu());
            setSubtitle(getDefaultSubtitleText());
            // In search mode nothing loads here; the first request is sent from the SearchView
            // listener once the user types.
            if (mSearch == null) {
                loadDataList();
            }
        }
    }

    protected boolean setupEnabled() {
        // Subclasses can override this to skip setup; by default it follows the web service flag
        // from the arguments.
        return mWsEnabled;
    }

    /***********************************************************************
     * DATA
     *
     ***********************************************************************/

    protected boolean withOptionsMenu() {
        return true;
    }

    @Override
    protected int getLayoutResource() {
        // Screens hosted by the main activity use the generic list layout; others keep the base
        // layout.
        return isFromMainActivity() ? R.layout.fragment_generic_list : super.getLayoutResource();
    }

    @Override
    protected int getContentLayoutResource() {
        return R.layout.fragment_data_recyclerview;
    }

    /***********************************************************************
     * MENU
     *
     ***********************************************************************/

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Subclasses that return false from genericMenuEnabled get no menu items from this class,
        // and the menu fields stay null.
        if (genericMenuEnabled()) {
            inflater.inflate(R.menu.menu_generic_list, menu);

            mItemMenuInputSearch = menu.findItem(R.id.menu_input_search);
            mItemMenuSearch = menu.findItem(R.id.menu_search);
            mItemMenuFilter = menu.findItem(R.id.menu_filter);
            mItemMenuFavorite = menu.findItem(R.id.menu_favorite);

            // In search mode the input field is shown and filtering is hidden; the typed text
            // drives the requests.
            if (mIsSearchMode) {
                final SearchView searchView = (SearchView) mItemMenuInputSearch.getActionView();
                searchView.setSearchType(mSearch.url);
                searchView.setSearchViewListener(new SearchView.SearchViewListener() {
                    @Override
                    public void onQueryTextChange(String newText) {
                        // Each text change restarts loading from the initial URL with the new
                        // query and, when filters exist, the current filter URL parameters.
                        loadDataList(getInitialUrl(), newText, false, true, true, false, mFiltersList != null ? mFiltersList.toUrlParameters() : null);
                    }

                    @Override
                    public void hideKeyboard() {
                        UIUtils.hideKeyboard(getActivity());
                    }
                });
                searchView.setQueryHint(mSearch.hint);
                // Showing the input and hiding the filter before adjustSearchView means that
                // method finds the filter hidden and leaves the width alone.
                mItemMenuInputSearch.setVisible(true);
                mItemMenuFilter.setVisible(false);
                adjustSearchView();
                searchView.requestFocus();
            } else {
                // Outside search mode, the visibility saved from an earlier response is applied to
                // the newly inflated items.
                refreshItemsMenu();
            }
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Shrinks the search field through adjustWidth(1) only when the filter item is visible next to
     * it; if either menu item has not been inflated it does nothing.
     */
    private void adjustSearchView() {
        if (mItemMenuInputSearch != null && mItemMenuFilter != null) {
            final SearchView searchView = (SearchView) mItemMenuInputSearch.getActionView();
            if (mItemMenuFilter.isVisible()) {
                searchView.adjustWidth(1);
            }
        }
    }

    protected boolean genericMenuEnabled() {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // A throttled tap is still reported as handled, so it is not passed on.
        if (!mMultiClickFilter.isClickEnable()) {
            return true;
        }
        if (item.getItemId() == R.id.menu_search) {
            // Opens a new screen with the search passed in; in that screen mSearch is set from the
            // bundle, so it starts in search mode.
            Bundle arg = createBundle(mSearch.url, mOriginalPlanDate, mSearch, mFiltersList, mMealType, mUserTargetId);
            UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.GENERIC_ITEMS, arg));
            return true;
        } else if (item.getItemId() == R.id.menu_favorite) {
            // Opens the favorites list in a new screen; passing mFavorite there puts that screen
            // in favorite mode.
            Bundle arg = createBundle(mFavorite.url, mOriginalPlanDate, mFavorite, mFiltersList, mMealType, mUserTargetId);
            UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.GENERIC_ITEMS, arg, getString(R.string.favorites), null));
            return true;
        } else if (item.getItemId() == R.id.menu_filter) {
            openFiltersView();
            return true;
        }
        // Items that are not handled here are left to the caller.
        return false;
    }

    /***********************************************************************
     * RECYCLER VIEW
     *
     ***********************************************************************/

    @Override
    protected int getGenericFilterId() {
        return 200;
    }

    @Override
    protected void openFiltersView() {
        // The filter screen receives mUniqueId; the OnFiltersChangedEvent handler only reacts to
        // events carrying that same id, which is how the chosen filters come back to this list.
        UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.FILTERS_LIST, FiltersListFragment.createBundle(mUniqueId, mFiltersList)));
    }

    @Override
    protected void selectFilterView(Filter filter) {
        // The chosen filter id is kept in the application's data holder, and sendRequest reads it
        // back for each request.
        MyApplication.getInstance().getDataHolder().setGenericFilterId(filter.id);
    }

    @Override
    protected void removeFiltersView() {
        // Clearing the stored id means later requests carry no generic filter id.
        MyApplication.getInstance().getDataHolder().setGenericFilterId(null);
    }

    @Override
    protected void dispatchFiltersAvailability(boolean isSupported, DataList dataList) {
        // When filters are not supported, the stored values and menu flags are left as they were;
        // only the search field width is adjusted.
        if (isSupported) {
            if (!mIsSearchMode) {
                // In search mode mSearch came from the arguments and must stay, so only other
                // lists take the response's search block.
                mSearch = dataList != null ? dataList.search : null;
            }
            if (!mIsFavoriteMode) {
                mFavorite = dataList != null ? dataList.favorite : null;
            }
            mNoResultTitle = dataList != null ? dataList.noResultTitle : null;
            mNoResultSubtitle = dataList != null ? dataList.noResultSubtitle : null;
            mNoResultImage = dataList != null ? dataList.noResultImage : null;
            // The response replaces the filters wholesale; a null list clears them.
            mFiltersList = dataList != null ? dataList.filters : null;
            mIsMenuSearchVisible = dataList != null && dataList.search != null;
            mIsMenuFavoriteVisible = dataList != null && dataList.favorite != null;
            // The filter item is shown only outside search mode and only when the response holds
            // at least one filter; for example, an empty filter list keeps it hidden.
            mIsMenuFilterVisible = !mIsSearchMode && dataList != null && dataList.filters != null && dataList.filters.size() > 0;
            // Applies the flags now if the menu already exists; otherwise onCreateOptionsMenu
            // applies them when it runs.
            refreshItemsMenu();
            if (dataList != null && !TextUtils.isEmpty(dataList.title)) {
                setTitle(dataList.title);
            }
        }
        adjustSearchView();
    }

    /**
     * Each menu item is updated only if it has been inflated, so calling this before the menu
     * exists just does nothing.
     */
    private void refreshItemsMenu() {
        if (mItemMenuSearch != null) {
            mItemMenuSearch.setVisible(mIsMenuSearchVisible);
        }
        if (mItemMenuFavorite != null) {
            mItemMenuFavorite.setVisible(mIsMenuFavoriteVisible);
        }
        if (mItemMenuFilter != null) {
            mItemMenuFilter.setVisible(mIsMenuFilterVisible);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected ArrayList getDataList() {
        // The backing list depends on the adapter built by createAdapter: items for the grid
        // adapter, sections for the section adapter, and the base list before any adapter exists.
        // A list that was set to null is recreated empty and kept.
        if (mItemAdapter instanceof ItemAbstractAdapter) {
            return mAbstractItemsList == null ? mAbstractItemsList = new ArrayList<>() : mAbstractItemsList;
        } else if (mItemAdapter instanceof ItemSectionAdapter) {
            return mSectionItemsList == null ? mSectionItemsList = new ArrayList<>() : mSectionItemsList;
        } else {
            return super.getDataList();
        }
    }

    @Override
    protected boolean isSwipeEnable() {
        return true;
    }

    @Override
    protected boolean isTagFilterSupported() {
        return true;
    }

    /***********************************************************************
     * RECYCLER VIEW
     *
     ***********************************************************************/

    protected ArrayList<GenericItem> mAbstractItemsList = new ArrayList<>();
    /**
     * These lists are the ones handed to the adapters, so editing them and then notifying the
     * adapter changes what is shown.
     */
    protected ArrayList<Section> mSectionItemsList = new ArrayList<>();
    /**
     * Null until the first response with inner content after each view creation, and reset to null
     * in onDestroyView.
     */
    protected HFRecyclerViewAdapter mItemAdapter;

    @Override
    public void onDestroyView() {
        // Listeners are removed and the adapter dropped with the view, so the next view gets a new
        // adapter built from its first response.
        if (mItemAdapter != null) {
            mItemAdapter.removeListeners();
            mItemAdapter = null;
        }
        super.onDestroyView();
    }

    @Override
    protected void treatResponseFinished(boolean innerContent, DataList dataList) {
        // The adapter is built on the first response with inner content after each view creation.
        // Its kind (grid or sections) stays fixed by that list's type, even if later responses differ.
        if (dataList != null && innerContent && mItemAdapter == null) {
            mItemAdapter = createAdapter(dataList);
            ((RecyclerView) mListView).setAdapter(mItemAdapter);
            ((RecyclerView) mListView).setVerticalScrollBarEnabled(false);
        }
        // The adapter is set before calling super, so getDataList already returns the list that
        // matches the new adapter when the base class processes this response.
        super.treatResponseFinished(innerContent, dataList);
    }

    private HFRecyclerViewAdapter createAdapter(DataList dataList) {
        // Saved so the context lookups know how to read getDataList.
        mListType = dataList.listType;
        if (dataList.listType == DataList.ListType.SIMPLE) {
            // Simple
            int spacing = UIUtils.getDpAsPixels(8);
            // add spacing if draw behind navigation bar
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                spacing += UIUtils.getSystemNavBarHeight(getActivity());
            }
            // The grid uses the response's column count both for the spacing decoration and for
            // the GridLayoutManager, so items and gaps line up per column.
            setupList(new GridSpacingItemDecoration(dataList.getColumnsCount(), Math.round(getResources().getDimension(R.dimen.generic_section_padding_left_right)), true), UIUtils.getDpAsPixels(8), spacing, 0, false, new GridLayoutManager(getContext(), dataList.getColumnsCount()));
            return createAbstractAdapter(dataList);
        } else {
            // Section
            final int spacing = UIUtils.getDpAsPixels(8);
            // Section lists use vertical gaps of 24 dp between sections and a linear layout
            // instead of a grid.
            setupList(new VSpacesItemDecoration(UIUtils.getDpAsPixels(24)), UIUtils.getDpAsPixels(24), spacing, false);
            return createSectionAdapter();
        }
    }

    protected HFRecyclerViewAdapter createAbstractAdapter(DataList dataList) {
        // Subclasses can override this to supply their own grid adapter; it is backed by
        // mAbstractItemsList.
        return new ItemAbstractAdapter(mUniqueId, mAbstractItemsList, dataList.getColumnsCount(), false, this, getContext());
    }

    protected HFRecyclerViewAdapter createSectionAdapter() {
        // Subclasses can override this to supply their own section adapter; it is backed by
        // mSectionItemsList.
        return new ItemSectionAdapter(mUniqueId, mSectionItemsList, this, getContext());
    }

    private ItemSectionAdapter getSectionAdapter() {
        // Only valid when the section adapter was built; onClickItemButton relies on this for tip
        // items.
        return (ItemSectionAdapter) mItemAdapter;
    }

    private ItemGenericSectionAdapter getGenericAdapter() {
        return (ItemGenericSectionAdapter) mItemAdapter;
    }

    protected String getDefaultSubtitleText() {
        // No subtitle by default; subclasses override this to set one in onViewCreated.
        return "";
    }

    @Override
    protected void notifyAdapter() {
        // Requires an adapter; it is created by treatResponseFinished from the first response with
        // inner content.
        mItemAdapter.notifyDataSetChanged();
    }

    /***********************************************************************
     * GET DATA
     *
     ***********************************************************************/

    @Override
    protected void sendRequest(String url, String query, List<UrlParameter> urlParameters) {
        // With web services disabled, requests are dropped without any callback.
        if (!mWsEnabled) {
            return;
        }

        // If the filter refuses this call id, no request is sent and no callback will follow.
        if (mMultiWSCallsFilter.isCallEnable(GET_DATA_CALL)) {
            mNetworkPendingGetRequest = getWebServicesModule().provideRestApiBrowse().getGenericItemsList(new RestApiBrowse.OnGetGenericItemsListListener() {
                        @Override
                        public void onResult(Pagination pagination, GenericItemsList dataList) {
                            // Callbacks can come back after the fragment is detached, so results
                            // and failures are ignored unless it is still added.
                            if (isAdded()) {
                                LogUtils.LOGD(TAG, "Successful to getGenericItemsList()");
                                // Cached tips are removed and the scale connector file is updated
                                // before the base class sees the data.
                                treatResponse(pagination, preTreatResponseData(dataList));
                            }
                        }

                        @Override
                        public void onFailure(GenericException e) {
                            if (isAdded()) {
                                LogUtils.LOGE(TAG, "Failed to getGenericItemsList() " + e.toString(), e);
                                // The failure is shown in the list's own failed state.
                                showLoadingDataFailed(e);
                            }
                        }
                    }, TextUtils.isEmpty(url) ? getInitialUrl() : url, urlParameters, query,
                    MyApplication.getInstance().getDataHolder().getGenericFilterId(), mUserTargetId);
        }
    }

    @Override
    protected String getDefaultTitle() {
        // Reads from mSearch, so it expects a search block to be present.
        return mSearch.defaultTitle;
    }

    @Override
    protected String getDefaultSubTitle() {
        return mSearch.defaultSubtitle;
    }

    @Override
    protected String getNoResultTitle() {
        // Search texts win over favorite texts, and both win over the texts from the last
        // response; for example, a favorites list shows its favorite's noResultTitle even when the
        // response had one.
        return mIsSearchMode ? mSearch.noResultTitle : mIsFavoriteMode ? mFavorite.noResultTitle : mNoResultTitle;
    }

    @Override
    protected String getNoResultSubTitle() {
        return mIsSearchMode ? mSearch.noResultSubtitle : mIsFavoriteMode ? mFavorite.noResultSubtitle : mNoResultSubtitle;
    }

    @Override
    protected View.OnClickListener getNoDataAvailableActionListener() {
        // The action button on the empty view simply repeats the load.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDataList();
            }
        };
    }

    @Override
    protected String getNoDataAvailableActionTitle() {
        return getString(R.string.refresh);
    }

    /**
     * Turns the type query of a URL into a code: 2 for type=mine, 3 for type=recent, 4 for
     * type=favorite and 0 otherwise, including for an empty URL. The checks run in that order, so
     * a URL such as ...?type=mine&x=type=recent gives 2.
     */
    protected int getContentTypeFromUrl(final String url) {
        int contentType = 0;

        if (!TextUtils.isEmpty(url)) {
            if (url.contains("type=mine")) {
                contentType = 2;
            } else if (url.contains("type=recent")) {
                contentType = 3;
            } else if (url.contains("type=favorite")) {
                contentType = 4;
            }
        }

        return contentType;
    }

    /************************************************************************
     * INTERFACES
     *
     ***********************************************************************/

    @Override
    public void onClickItem(GenericItem abstractItem) {
        // Tap without a parameter or position.
        onClickItem(abstractItem, null, -1);
    }

    @Override
    public void onClickItem(GenericItem item, Object parameter, int index) {
        // Subclasses get the first chance through extendClickItem; when it returns true, none of
        // the dispatch below runs. Item types not listed here are ignored.
        if (mMultiClicksFilter.isClickEnable() && !extendClickItem(item, parameter, index)) {
            if (item instanceof ProgramPreview) {
                ProgramPreview program = (ProgramPreview) item;
                // A program that is already started by the user opens its user program for the
                // logged user; otherwise the catalogue program opens with the plan date.
                if (program.userProgram != null) {
                    UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.PROGRAM, ProgramForm.createBundle(program.userProgram, User.getLoggedUser(), true, mUserTargetId)));
                } else {
                    Bundle bundle = ProgramForm.createBundle(program, mOriginalPlanDate, mUserTargetId);
                    UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.PROGRAM, bundle));
                }
            } else if (item instanceof WorkoutPreview) {
                WorkoutPreview workout = (WorkoutPreview) item;
                // Tutorial workouts skip the detail screen and start the video runner directly.
                if (workout.isTutorialWithByPassDetail()) {
                    UIUtils.startActivityFade(this, TrainingVideoClassRunnerActivity.newInstance(TrainingVideoClassRunnerActivity.createBundle(workout, mUserTargetId)));
                } else if (workout.id == 0) {
                    Bundle arg = createBundle(NetworkUtils.getBaseServerUrl("workouts"), null, mUserTargetId);
                    UIUtils.startActivityFade(getActivity(), GenericActivity.newInstance(GenericActivity.GenericType.GENERIC_ITEMS, arg, getString(R.string.main_menu_item_workout), null));
                } else {
                    Bundle bundle = WorkoutForm.createBundle(workout, mOriginalPlanDate, mUserTargetId);
                    UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.WORKOUT, bundle));
                }
            } else if (item instanceof FormPreview) {
                FormPreview form = (FormPreview) item;
                UIUtils.startActivityFade(this, FormActivity.newInstance(FormActivity.createBundle(form)));
            } else if (item instanceof ProductPreview) {
                ProductPreview product = (ProductPreview) item;
                UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.PRODUCT, ProductForm.createBundle(product)));
            } else if (item instanceof RecipePreview) {
                RecipePreview recipe = (RecipePreview) item;
                UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.RECIPE, RecipeForm.createBundle(recipe, mOriginalPlanDate, mMealType, true, -1, -1)));
            } else if (item instanceof NutritionPlanPreview) {
                NutritionPlanPreview nutritionPlan = (NutritionPlanPreview) item;
                // A plan that has a state opens with the logged user; one without a state opens
                // with the plan date.
                if (nutritionPlan.getState() != null) {
                    UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.NUTRITION_PLAN, NutritionPlanForm.createBundle(nutritionPlan, User.getLoggedUser())));
                } else {
                    UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.NUTRITION_PLAN, NutritionPlanForm.createBundle(nutritionPlan, mOriginalPlanDate)));
                }
            } else if (item instanceof TrainingPreview) {
                TrainingPreview training = (TrainingPreview) item;
                UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.TRAINING, TrainingForm.createBundle(User.getLoggedUser(), training, mOriginalPlanDate, mUserTargetId)));
            } else if (item instanceof ExercisePreview) {
                ExercisePreview exercise = (ExercisePreview) item;
                UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.EXERCISE, ExerciseForm.createBundle(exercise)));
            } else if (item instanceof ItemFilter) {
                ItemFilter filter = (ItemFilter) item;
                if (!TextUtils.isEmpty(filter.url)) {
                    // Only personal program and workout lists are gated: for example a filter URL
                    // containing /programs and type=mine sends users without full access to the
                    // premium screen, while type=recent opens the list.
                    boolean checkPremium = false;
                    int contentType = getContentTypeFromUrl(filter.url);
                    if (filter.url.contains("/programs")) {
                        if (contentType == 2) {
                            checkPremium = !HelpUtils.isFullAccessItem();
                        }
                    } else if (filter.url.contains("/workouts")) {
                        if (contentType == 2) {
                            checkPremium = !HelpUtils.isFullAccessItem();
                        }
                    }
                    if (checkPremium) {
                        UIUtils.startActivityBottomToTop(this, GenericActivity.newInstance(GenericActivity.GenericType.PREMIUM, PremiumFragment.createBundle(-1)));
                    } else {
                        Bundle arg = createBundle(filter.url, mOriginalPlanDate, mUserTargetId);
                        // The filter name becomes the title of the new screen.
                        UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.GENERIC_ITEMS, arg, filter.name, null));
                    }
                }
            } else if (item instanceof ItemMeasurements) {
                UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.BODY_DATA,
                        BodyDataListFragment.createBundle(User.getLoggedUser().id, BodyDataListFragment.BodyDataType.MEASUREMENTS),
                        User.getLoggedUser().getAuthorFullName(), null));
            } else if (item instanceof ItemNoTraining) {
                // Posts an event that asks for the diary floating buttons to open, with 1 as its
                // argument; nothing else is done here.
                EventBus.getDefault().post(new OpenDiaryFloatingButtonsEvent(1));
            } else if (item instanceof ItemIdentification) {
                ItemIdentification itemIdentification = (ItemIdentification) item;
                // With no URL the identification card is shown; otherwise the URL opens outside
                // the app or in an in-app web view.
                if (TextUtils.isEmpty(itemIdentification.url)) {
                    UIUtils.startActivityZoomEnter(this, IdentificationCardActivity.newInstance(IdentificationCardActivity.createBundle(itemIdentification.club)));
                } else if (itemIdentification.isExternalLink) {
                    HelpUtils.openUrl(this, itemIdentification.url);
                } else {
                    UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.WEB_VIEW, WebViewFragment.createBundle(itemIdentification.url, false, true)));
                }
            } else if (item instanceof ItemPremium) {
                UIUtils.startActivityBottomToTop(getActivity(), GenericActivity.newInstance(GenericActivity.GenericType.PREMIUM, PremiumFragment.createBundle(-1)));
            } else if (item instanceof ItemRequestContents) {
                ItemRequestContents itemRequestContents = (ItemRequestContents) item;
                // Only club authors with content can open the request screen; other cases are
                // ignored.
                if (itemRequestContents.author instanceof ClubPreview && itemRequestContents.content != null) {
                    UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.REQUEST_CONTENTS, RequestContentsFragment.createBundle((ClubPreview) itemRequestContents.author, itemRequestContents.content), getString(R.string.suggest_contents), itemRequestContents.author.getAuthorFullName()));
                }
            } else if (item instanceof ItemTips) {
                HelpUtils.openUrl(this, ((ItemTips) item).url);
            } else if (item instanceof ItemCallToAction) {
                ItemCallToAction itemCallToAction = (ItemCallToAction) item;
                // External links are checked first, then a set action, then in-app handling of the
                // URL.
                if (itemCallToAction.isExternalLink) {
                    HelpUtils.openUrl(this, itemCallToAction.url);
                } else if (itemCallToAction.action != null) {
                    if (itemCallToAction.action == ActionType.RELOAD_PAGE) {
                        // Page reloads go through reloadData, which does nothing here unless a
                        // subclass overrides it.
                        reloadData(itemCallToAction.url);
                    } else if (itemCallToAction.action == ActionType.ESHOP) {
                        // Both query parameters must be in the URL; otherwise the shop action does
                        // nothing.
                        if (itemCallToAction.url.contains("shop_item_id") && itemCallToAction.url.contains("shop_club_id")) {
                            Uri uri = Uri.parse(itemCallToAction.url);
                            String itemId = uri.getQueryParameter("shop_item_id");
                            String clubId = uri.getQueryParameter("shop_club_id");

                            // The club id is stored in the data holder before the shop item screen
                            // opens.
                            MyApplication.getInstance().getDataHolder().setShopClubId(HelpUtils.toLong(clubId));
                            UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.SHOP_ITEM, ShopItemForm.createBundle(itemCallToAction.url, itemId)));

                            // After 250 ms, and only if the fragment is still added, events select
                            // the club shop and switch the main navigation to the web site item.
                            mRootLayout.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (isAdded()) {
                                        EventBus.getDefault().post(new SelectClubShopEvent());
                                        EventBus.getDefault().post(new SelectMainNavItemEvent(MainActivity.NAV_ITEM_WEB_SITE));
                                    }
                                }
                            }, 250);
                        }
                    }
                } else if (!TextUtils.isEmpty(itemCallToAction.url) && !UrlAnalyzer.treatDeepLink(itemCallToAction.url, getBaseActivity())) {
                    // Reached only when there is no action, the link is not external, the URL is
                    // not empty, and UrlAnalyzer.treatDeepLink returns false for it.
                    UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.WEB_VIEW, WebViewFragment.createBundle(itemCallToAction.url, false, mUniqueId)));
                }
            } else if (item instanceof ItemLink) {
                HelpUtils.openUrl(this, ((ItemLink) item).url);
            } else if (item instanceof ItemWhiteLabel) {
                HelpUtils.openUrl(this, ((ItemWhiteLabel) item).url);
            } else if (item instanceof ItemQuiz) {
                ItemQuiz itemQuiz = (ItemQuiz) item;
                // The parameter is used as an index into the quiz options, so it must be a Long
                // within range; the chosen option's label goes into the e-mail.
                if (!TextUtils.isEmpty(itemQuiz.mailto) && parameter instanceof Long) {
                    final long optionId = (Long) parameter;
                    HelpUtils.sendEmail(this, itemQuiz.mailto, itemQuiz.options.get((int) optionId).label);
                }
            } else if (item instanceof UserPreview) {
                Bundle args = UserForm.createBundle((UserPreview) item);
                UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.USER, args));
            } else if (item instanceof ClubPreview) {
                ClubPreview club = (ClubPreview) item;
                // A club with id 0 opens the user's club list instead of a club page.
                if (club.id == 0) {
                    UIUtils.startActivityFade(getActivity(), MyClubsActivity.newInstance());
                } else {
                    UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.CLUB, ClubForm.createBundle(club)));
                }
            } else if (item instanceof BookingPreview) {
                // For this white-label build every booking opens the same external store link.
                if (HelpUtils.isSportImpulseWhiteLabel()) {
                    HelpUtils.openUrl(this, "https://play.google.com/store/apps/details?id=com.bsport_6_630&hl=en_US&gl=US");
                } else {
                    BookingPreview booking = (BookingPreview) item;
                    // A club booking URL opens in an in-app web view for one white-label build and
                    // outside the app for all others.
                    if (!TextUtils.isEmpty(booking.club.bookingUrl)) {
                        if (HelpUtils.isAppartFitnessWhiteLabel()) {
                            UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.WEB_VIEW, WebViewFragment.createBundle(booking.club.bookingUrl, false, mUniqueId)));
                        } else {
                            HelpUtils.openUrl(this, booking.club.bookingUrl);
                        }
                    } else {
                        // A booking without an id opens the club schedule through showBookingItem;
                        // a booking with an id opens its detail.
                        if (booking.id == null) {
                            showBookingItem(booking);
                        } else {
                            UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.BOOKING, BookingForm.createBundle(booking)));
                        }
                    }
                }
            }
        }
    }

    protected void showBookingItem(BookingPreview booking) {
        // Subclasses may override this; by default it opens the schedule of the booking's club.
        UIUtils.startActivityFade(getActivity(), GenericActivity.newInstance(GenericActivity.GenericType.BOOKING_SCHEDULE, BookingScheduleFragment.createBundle(booking.club), getString(R.string.club_schedule), null));
    }

    protected boolean extendClickItem(GenericItem item, Object parameter, int index) {
        // Returning true tells onClickItem that the tap was handled and stops the default
        // dispatch.
        return false;
    }

    /**
     * Empty here; subclasses that want RELOAD_PAGE actions to work override it.
     */
    protected void reloadData(String url) {
    }

    @Override
    public void onClickItemButton(GenericItem item, int buttonResId) {
        // Same throttle and subclass hook pattern as onClickItem, with extendClickItemButton
        // deciding first.
        if (mMultiClicksFilter.isClickEnable() && !extendClickItemButton(item, buttonResId)) {
            if (item instanceof ItemTips) {
                // Only button id 1 closes a tip; closeFeaturedItemTips returns the index of the
                // section it changed, or -1, and the list is redrawn only when a section was
                // changed.
                int sectionIndex = buttonResId == 1 ?
                        DashboardListFragment.closeFeaturedItemTips((ItemTips) item, getSectionAdapter().getData()) : -1;
                if (sectionIndex >= 0) {
                    notifyAdapter();
                }
            } else if (item instanceof ItemUserHealth) {
                // One button id opens the automatic tracking settings; the other turns off the
                // Health Connect proposal and reloads, so the item can disappear.
                if (buttonResId == 7820612) {
                    UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.AUTOMATIC_TRACKING, null, getString(R.string.setting_tracking_title), null));
                } else if (buttonResId == 7820613) {
                    HealthConnect.setProposalEnabled(false);
                    loadDataBySwipe();
                }
            }
        }
    }

    protected boolean extendClickItemButton(GenericItem item, int buttonResId) {
        return false;
    }

    @Override
    public void onClickFooterButton(GenericItem item) {
        // Only workouts that carry a leaderboard summary open the WOD ranking; other footer taps
        // do nothing.
        if (item instanceof WorkoutPreview) {
            WorkoutPreview workout = (WorkoutPreview) item;
            TrainingLeaderBoardResume leaderboard = workout.getLeaderboard();
            if (leaderboard != null) {
                UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.WOD_LEADERBOARD_RANKING, WodLeaderBoardFragment.createBundle(Long.toString(workout.id), false, leaderboard.partId, leaderboard.board, leaderboard.level), workout.getName(), TrainingPartType.WOD.toString()));
            }
        }
    }

    @Override
    public void onClickFavoriteItem(GenericItem item) {
        // The favorite flag is flipped at once and a background job sends the change; the Add or
        // Remove favorite event later sets the final value, which restores the old state when the
        // job fails.
        if (item instanceof WorkoutPreview) {
            WorkoutPreview workout = (WorkoutPreview) item;
            workout.isFavorite = !workout.isFavorite;
            MyApplication.getInstance().getJobManager().addJobInBackground(WorkoutJob.setFavoriteWorkout(workout, mUserTargetId));
        } else if (item instanceof ProgramPreview) {
            ProgramPreview program = (ProgramPreview) item;
            program.isFavorite = !program.isFavorite;
            // The change is sent for the source program when the item is not one itself; the
            // matching events look the item up by source id.
            MyApplication.getInstance().getJobManager().addJobInBackground(ProgramJob.setFavoriteProgram(program.isSrcProgram() ? program : program.source, mUserTargetId));
        } else if (item instanceof RecipePreview) {
            RecipePreview recipe = (RecipePreview) item;
            recipe.isFavorite = !recipe.isFavorite;
            MyApplication.getInstance().getJobManager().addJobInBackground(RecipeJob.setFavoriteRecipe(recipe));
        } else if (item instanceof TrainingPreview) {
            // Users who cannot set favorites get an unlock prompt instead, and the training is not
            // changed.
            if (User.getLoggedUser().canSetFavorite) {
                TrainingPreview training = (TrainingPreview) item;
                training.isFavorite = !training.isFavorite;
                MyApplication.getInstance().getJobManager().addJobInBackground(TrainingJob.setFavoriteTraining(training, User.getLoggedUser().id, mUserTargetId));
            } else {
                unlockFeature(getString(R.string.unlock_feature_favorite_training));
            }
        } else if (item instanceof ExercisePreview) {
            ExercisePreview exercise = (ExercisePreview) item;
            exercise.isFavorite = !exercise.isFavorite;
            MyApplication.getInstance().getJobManager().addJobInBackground(ExerciseJob.setFavoriteExercise(exercise));
        }
    }

    @Override
    public void onClickSectionButton(Section section) {
        // Sections are dispatched first by type, then by a few fixed URLs, and any other section
        // opens its URL as a new generic list titled with the section name.
        if (mMultiClicksFilter.isClickEnable() && !extendClickSectionButton(section)) {
            if (section.type == SectionType.CLUBS) {
                UIUtils.startActivityBottomToTop(this, GenericActivity.newInstance(GenericActivity.GenericType.NOTIFICATIONS, NotificationsListFragment.createBundle(section.url)));
            } else if (section.type == SectionType.PARTNER_OFFERS) {
                UIUtils.startActivityFade(getActivity(), GenericActivity.newInstance(GenericActivity.GenericType.PARTNERS_OFFERS, PartnerOffersListFragment.createBundle(section.url), getString(R.string.partner_offers), null));
            } else if (section.type == SectionType.COACHES) {
                UIUtils.startActivityFade(getActivity(), GenericActivity.newInstance(GenericActivity.GenericType.COACHES, CoachsListFragment.createBundle(section.url), getString(R.string.coachs), null));
            } else if (section.type == SectionType.TEAMS) {
                UIUtils.startActivityFade(getActivity(), RankingActivity.newInstance(RankingActivity.createBundle(RankingActivity.Type.POINT, getString(R.string.ranking), getString(R.string.stats_points_title), -1, true)));
            } else if (!TextUtils.isEmpty(section.url) && section.url.equals("/calendar")) {
                UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.CALENDAR, CalendarFragment.createBundle(DateTime.now().getMillis(), User.getLoggedUser())));
            } else if (!TextUtils.isEmpty(section.url) && section.url.equals("/exercises")) {
                UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.BROWSE_EXERCISES, BrowseExercisesFragment.createBundle(), getString(R.string.main_menu_item_coach), null));
            } else if (!TextUtils.isEmpty(section.url) && section.url.contains("/bookings")) {
                // An external booking link is chosen first for the white-label build, otherwise
                // from the first booking's club when that booking has no id; the cast assumes the
                // section's first item is a BookingPreview.
                String bookingAppLink = null;
                if (HelpUtils.isSportImpulseWhiteLabel()) {
                    bookingAppLink = "https://play.google.com/store/apps/details?id=com.bsport_6_630&hl=en_US&gl=US";
                } else if (section.items != null && section.items.size() > 0 && ((BookingPreview) section.items.get(0)).id == null) {
                    bookingAppLink = ((BookingPreview) section.items.get(0)).club.bookingUrl;
                }
                // Without an external link the user's own bookings open.
                if (!TextUtils.isEmpty(bookingAppLink)) {
                    HelpUtils.openUrl(this, bookingAppLink);
                } else {
                    UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.MINE_BOOKING, BookingMineFragment.createBundle(), getString(R.string.my_booking), null));
                }
            } else {
                UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.GENERIC_ITEMS, createBundle(section.url, mOriginalPlanDate, mUserTargetId), section.name, null));
            }
        }
    }

    protected boolean extendClickSectionButton(Section section) {
        return false;
    }

    /***********************************************************************
     * TREAT DATA
     *
     ***********************************************************************/

    public DataList preTreatResponseData(GenericItemsList dataList) {
        // Replaces the response items with the filtered list and returns the same object, now
        // typed as a DataList.
        dataList.items = preTreatData(dataList.items);
        return dataList;
    }

    protected ArrayList<GenericItem> preTreatData(ArrayList<GenericItem> items) {
        // A null or empty list is returned unchanged and leaves the scale connector file
        // untouched.
        if (items != null && items.size() > 0) {
            // REMOVE CACHED TIPS
            if (TipsPersistentIds.get().items.size() > 0) {
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i) instanceof Section) {
                        Section section = (Section) items.get(i);
                        // Only the first tips section found is filtered; the outer loop stops
                        // after it.
                        if (section.type == SectionType.TIPS_PANORAMA || section.type == SectionType.TIPS_SQUARE) {
                            if (section.items != null) {
                                for (int j = 0; j < section.items.size(); j++) {
                                    if (section.items.get(j) instanceof ItemTips) {
                                        final ItemTips itemTips = (ItemTips) section.items.get(j);
                                        if (TipsPersistentIds.contains(itemTips)) {
                                            // After a removal the index is stepped back, so the
                                            // next tip, now shifted into this slot, is not
                                            // skipped; for example with closed tips A and B in [A,
                                            // B, C], both go and C remains.
                                            section.items.remove(j);
                                            j--;
                                        }
                                    }
                                }
                            }
                            // A tips section left empty by the removal is dropped from the list;
                            // one whose items were null stays.
                            if (section.items != null && section.items.size() == 0) {
                                items.remove(i);
                            }
                            break;
                        }
                    }
                }
            }
            // SAVE OR DELETE CHIP SEA SCALE CONNECTOR
            {
                // Looks only in the first connectors section and keeps the first connector of the
                // scale type checked below.
                ItemConnector itemConnector = null;
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i) instanceof Section) {
                        Section section = (Section) items.get(i);
                        if (section.type == SectionType.CONNECTORS) {
                            if (section.items != null) {
                                for (int j = 0; j < section.items.size(); j++) {
                                    if (section.items.get(j) instanceof ItemConnector) {
                                        final ItemConnector itemConnectorTmp = (ItemConnector) section.items.get(j);
                                        if (itemConnectorTmp.type == ConnectorType.SCALE_CHIPSEA) {
                                            itemConnector = itemConnectorTmp;
                                            break;
                                        }
                                    }
                                }
                            }
                            break;
                        }
                    }
                }
                // The connector is written to the scale DAO file when present and the file is
                // deleted when absent, so the file follows the latest non-empty response.
                if (itemConnector != null) {
                    ReadWriteFileJob.writeFile(new DaoChipSeaScale(), itemConnector);
                } else {
                    ReadWriteFileJob.deleteFile(new DaoChipSeaScale());
                }
            }
        }
        return items;
    }

    /**
     * Records the tip as closed first, so preTreatData also hides it from later responses even if
     * it is not in the given sections. It removes the first tip with the same id found in a tips
     * section, drops that section if it becomes empty, and returns the section's index; it returns
     * -1 when no match is found.
     */
    public static int closeFeaturedItemTips(final ItemTips itemTips, final ArrayList<Section> sectionItems) {
        TipsPersistentIds.add(itemTips);
        for (int i = 0, length = sectionItems.size(); i < length; i++) {
            final Section section = sectionItems.get(i);
            if (section.type == SectionType.TIPS_PANORAMA || section.type == SectionType.TIPS_SQUARE) {
                if (section.items != null) {
                    for (int j = 0, length2 = section.items.size(); j < length2; j++) {
                        if (section.items.get(j) instanceof ItemTips && StringUtils.equals(((ItemTips) section.items.get(j)).id, itemTips.id)) {
                            section.items.remove(j);
                            if (section.items.size() == 0) {
                                sectionItems.remove(i);
                            }
                            // Returns straight after the removal, so the lengths cached at the
                            // start of the loops are never used on the shortened lists.
                            return i;
                        }
                    }
                }
            }
        }
        return -1;
    }

    private ExerciseItemContext getExerciseContext(long id) {
        // Like the other lookups below, this returns the first match: the top-level position, plus
        // the index inside the section and the section for section lists. With no list type yet,
        // neither branch applies and the result is null.
        for (int index = 0, length = getDataList().size(); index < length; index++) {
            Object obj = getDataList().get(index);
            if (mListType == DataList.ListType.SECTION) {
                // Section
                final Section section = (Section) obj;
                if (section.items != null) {
                    for (int itemIndex = 0, length2 = section.items.size(); itemIndex < length2; itemIndex++) {
                        if (section.items.get(itemIndex) instanceof ExercisePreview) {
                            final ExercisePreview item = (ExercisePreview) section.items.get(itemIndex);
                            // Exercises are matched by their numeric id.
                            if (item.id == id) {
                                return new ExerciseItemContext(index, itemIndex, section, item);
                            }
                        }
                    }
                }
            } else if (mListType == DataList.ListType.SIMPLE) {
                // Simple
                if (obj instanceof ExercisePreview) {
                    final ExercisePreview item = (ExercisePreview) obj;
                    if (item.id == id) {
                        return new ExerciseItemContext(index, item);
                    }
                }
            }
        }
        return null;
    }

    private ProgramItemContext getProgramContext(long id) {
        // By default programs are matched by their own or user program id, not by source id.
        return getProgramContext(id, false);
    }

    private ProgramItemContext getProgramContext(long id, boolean isSourceId) {
        for (int index = 0, length = getDataList().size(); index < length; index++) {
            Object obj = getDataList().get(index);
            if (mListType == DataList.ListType.SECTION) {
                // Section
                final Section section = (Section) obj;
                if (section.items != null) {
                    for (int itemIndex = 0, length2 = section.items.size(); itemIndex < length2; itemIndex++) {
                        if (section.items.get(itemIndex) instanceof ProgramPreview) {
                            final ProgramPreview item = (ProgramPreview) section.items.get(itemIndex);
                            if (isSourceId) {
                                // Source-id mode is used by the favorite events, since favorites
                                // are sent for the source program.
                                if (item.getSourceId() == id) {
                                    return new ProgramItemContext(index, itemIndex, section, item);
                                }
                            } else {
                                // A program started by the user is matched by its user program id;
                                // one not started is matched by its own id. For example, item id 5
                                // with user program id 9 matches 9 but not 5.
                                if ((item.userProgram != null && item.userProgram.id == id)
                                        || (item.userProgram == null && item.id == id)) {
                                    return new ProgramItemContext(index, itemIndex, section, item);
                                }
                            }
                        }
                    }
                }
            } else if (mListType == DataList.ListType.SIMPLE) {
                // Simple
                if (obj instanceof ProgramPreview) {
                    final ProgramPreview item = (ProgramPreview) obj;
                    if (isSourceId) {
                        if (item.getSourceId() == id) {
                            return new ProgramItemContext(index, item);
                        }
                    } else {
                        if ((item.userProgram != null && item.userProgram.id == id)
                                || (item.userProgram == null && item.id == id)) {
                            return new ProgramItemContext(index, item);
                        }
                    }
                }
            }
        }
        return null;
    }

    private FormItemContext getFormContext(String idStr) {
        for (int index = 0, length = getDataList().size(); index < length; index++) {
            Object obj = getDataList().get(index);
            if (mListType == DataList.ListType.SECTION) {
                // Section
                final Section section = (Section) obj;
                if (section.items != null) {
                    for (int itemIndex = 0, length2 = section.items.size(); itemIndex < length2; itemIndex++) {
                        if (section.items.get(itemIndex) instanceof FormPreview) {
                            final FormPreview item = (FormPreview) section.items.get(itemIndex);
                            // Forms use string ids, compared with StringUtils.equals.
                            if (StringUtils.equals(idStr, item.id)) {
                                return new FormItemContext(index, itemIndex, section, item);
                            }
                        }
                    }
                }
            } else if (mListType == DataList.ListType.SIMPLE) {
                // Simple
                if (obj instanceof FormPreview) {
                    final FormPreview item = (FormPreview) obj;
                    if (StringUtils.equals(idStr, item.id)) {
                        return new FormItemContext(index, item);
                    }
                }
            }
        }
        return null;
    }

    private WorkoutItemContext getWorkoutContext(long id) {
        for (int index = 0, length = getDataList().size(); index < length; index++) {
            Object obj = getDataList().get(index);
            if (mListType == DataList.ListType.SECTION) {
                // Section
                final Section section = (Section) obj;
                if (section.items != null) {
                    for (int itemIndex = 0, length2 = section.items.size(); itemIndex < length2; itemIndex++) {
                        if (section.items.get(itemIndex) instanceof WorkoutPreview) {
                            final WorkoutPreview item = (WorkoutPreview) section.items.get(itemIndex);
                            if (item.id == id) {
                                return new WorkoutItemContext(index, itemIndex, section, item);
                            }
                        }
                    }
                }
            } else if (mListType == DataList.ListType.SIMPLE) {
                // Simple
                if (obj instanceof WorkoutPreview) {
                    final WorkoutPreview item = (WorkoutPreview) obj;
                    if (item.id == id) {
                        return new WorkoutItemContext(index, item);
                    }
                }
            }
        }
        return null;
    }

    private TrainingItemContext getTrainingContext(String id) {
        for (int index = 0, length = getDataList().size(); index < length; index++) {
            // Here each top-level entry is cast to GenericItem before the list type is checked.
            GenericItem obj = (GenericItem) getDataList().get(index);
            if (mListType == DataList.ListType.SECTION) {
                // Section
                final Section section = (Section) obj;
                if (section.items != null) {
                    for (int itemIndex = 0, length2 = section.items.size(); itemIndex < length2; itemIndex++) {
                        if (section.items.get(itemIndex) instanceof TrainingPreview) {
                            final TrainingPreview item = (TrainingPreview) section.items.get(itemIndex);
                            // Trainings are matched by the string returned from getId.
                            if (StringUtils.equals(item.getId(), id)) {
                                return new TrainingItemContext(index, itemIndex, section, item);
                            }
                        }
                    }
                }
            } else if (mListType == DataList.ListType.SIMPLE) {
                // Simple
                if (obj instanceof TrainingPreview) {
                    final TrainingPreview item = (TrainingPreview) obj;
                    if (StringUtils.equals(item.getId(), id)) {
                        return new TrainingItemContext(index, item);
                    }
                }
            }
        }
        return null;
    }

    private TrainingItemContext getTrainingContextByBooking(String bookingId) {
        for (int index = 0, length = getDataList().size(); index < length; index++) {
            GenericItem obj = (GenericItem) getDataList().get(index);
            if (mListType == DataList.ListType.SECTION) {
                // Section
                final Section section = (Section) obj;
                if (section.items != null) {
                    for (int itemIndex = 0, length2 = section.items.size(); itemIndex < length2; itemIndex++) {
                        if (section.items.get(itemIndex) instanceof TrainingPreview) {
                            final TrainingPreview item = (TrainingPreview) section.items.get(itemIndex);
                            // Only booking trainings are considered, matched by their booking id.
                            if (item.isBooking() && StringUtils.equals(item.booking.id, bookingId)) {
                                return new TrainingItemContext(index, itemIndex, section, item);
                            }
                        }
                    }
                }
            } else if (mListType == DataList.ListType.SIMPLE) {
                // Simple
                if (obj instanceof TrainingPreview) {
                    final TrainingPreview item = (TrainingPreview) obj;
                    if (item.isBooking() && StringUtils.equals(item.booking.id, bookingId)) {
                        return new TrainingItemContext(index, item);
                    }
                }
            }
        }
        return null;
    }

    private ProductItemContext getProductContext(long id) {
        for (int index = 0, length = getDataList().size(); index < length; index++) {
            Object obj = getDataList().get(index);
            if (mListType == DataList.ListType.SECTION) {
                // Section
                final Section section = (Section) obj;
                if (section.items != null) {
                    for (int itemIndex = 0, length2 = section.items.size(); itemIndex < length2; itemIndex++) {
                        if (section.items.get(itemIndex) instanceof ProductPreview) {
                            final ProductPreview item = (ProductPreview) section.items.get(itemIndex);
                            // Products are matched by their numeric id.
                            if (item.id == id) {
                                return new ProductItemContext(index, itemIndex, section, item);
                            }
                        }
                    }
                }
            } else if (mListType == DataList.ListType.SIMPLE) {
                // Simple
                if (obj instanceof ProductPreview) {
                    final ProductPreview item = (ProductPreview) obj;
                    if (item.id == id) {
                        return new ProductItemContext(index, item);
                    }
                }
            }
        }
        return null;
    }

    private RecipeItemContext getRecipeContext(long id) {
        for (int index = 0, length = getDataList().size(); index < length; index++) {
            Object obj = getDataList().get(index);
            if (mListType == DataList.ListType.SECTION) {
                // Section
                final Section section = (Section) obj;
                if (section.items != null) {
                    for (int itemIndex = 0, length2 = section.items.size(); itemIndex < length2; itemIndex++) {
                        if (section.items.get(itemIndex) instanceof RecipePreview) {
                            final RecipePreview item = (RecipePreview) section.items.get(itemIndex);
                            // Recipes are matched by their numeric id.
                            if (item.id == id) {
                                return new RecipeItemContext(index, itemIndex, section, item);
                            }
                        }
                    }
                }
            } else if (mListType == DataList.ListType.SIMPLE) {
                // Simple
                if (obj instanceof RecipePreview) {
                    final RecipePreview item = (RecipePreview) obj;
                    if (item.id == id) {
                        return new RecipeItemContext(index, item);
                    }
                }
            }
        }
        return null;
    }

    private NutritionPlanItemContext getNutritionPlanContext(long id) {
        for (int index = 0, length = getDataList().size(); index < length; index++) {
            Object obj = getDataList().get(index);
            if (mListType == DataList.ListType.SECTION) {
                // Section
                final Section section = (Section) obj;
                if (section.items != null) {
                    for (int itemIndex = 0, length2 = section.items.size(); itemIndex < length2; itemIndex++) {
                        if (section.items.get(itemIndex) instanceof NutritionPlanPreview) {
                            final NutritionPlanPreview item = (NutritionPlanPreview) section.items.get(itemIndex);
                            // Nutrition plans are matched by their numeric id.
                            if (item.id == id) {
                                return new NutritionPlanItemContext(index, itemIndex, section, item);
                            }
                        }
                    }
                }
            } else if (mListType == DataList.ListType.SIMPLE) {
                // Simple
                if (obj instanceof NutritionPlanPreview) {
                    final NutritionPlanPreview item = (NutritionPlanPreview) obj;
                    if (item.id == id) {
                        return new NutritionPlanItemContext(index, item);
                    }
                }
            }
        }
        return null;
    }

    private AuthorItemContext getAuthorContext(long id, boolean isUser) {
        for (int index = 0, length = getDataList().size(); index < length; index++) {
            Object obj = getDataList().get(index);
            if (mListType == DataList.ListType.SECTION) {
                // Section
                final Section section = (Section) obj;
                if (section.items != null) {
                    for (int itemIndex = 0, length2 = section.items.size(); itemIndex < length2; itemIndex++) {
                        if (section.items.get(itemIndex) instanceof Author) {
                            final Author item = (Author) section.items.get(itemIndex);
                            // Users and clubs can share a numeric id, so isUser picks which kind
                            // may match; for example id 3 with isUser true skips a club with id 3.
                            if (item.id == id && ((isUser && item instanceof UserPreview) || (!isUser && item instanceof ClubPreview))) {
                                return new AuthorItemContext(index, itemIndex, section, item);
                            }
                        }
                    }
                }
            } else if (mListType == DataList.ListType.SIMPLE) {
                // Simple
                if (obj instanceof Author) {
                    final Author item = (Author) obj;
                    if (item.id == id && ((isUser && item instanceof UserPreview) || (!isUser && item instanceof ClubPreview))) {
                        return new AuthorItemContext(index, item);
                    }
                }
            }
        }
        return null;
    }

    /***********************************************************************
     * PRIVATE CLASS
     *
     ***********************************************************************/

    private class AuthorItemContext extends AbstractItemContext<Author> {
        /**
         * Grid form: position is the item's index in getDataList.
         */
        public AuthorItemContext(int position, Author item) {
            super(position, item);
        }

        public AuthorItemContext(int position, int index, Section section, Author item) {
            // Section form: position is the section's index in getDataList, index is the item's
            // place in section.items.
            super(position, index, section, item);
        }
    }

    private class FormItemContext extends AbstractItemContext<FormPreview> {
        public FormItemContext(int position, FormPreview item) {
            super(position, item);
        }

        public FormItemContext(int position, int index, Section section, FormPreview item) {
            super(position, index, section, item);
        }
    }

    private class ProgramItemContext extends AbstractItemContext<ProgramPreview> {
        public ProgramItemContext(int position, ProgramPreview item) {
            super(position, item);
        }

        public ProgramItemContext(int position, int index, Section section, ProgramPreview item) {
            super(position, index, section, item);
        }
    }

    private class WorkoutItemContext extends AbstractItemContext<WorkoutPreview> {
        public WorkoutItemContext(int position, WorkoutPreview item) {
            super(position, item);
        }

        public WorkoutItemContext(int position, int index, Section section, WorkoutPreview item) {
            super(position, index, section, item);
        }
    }

    private class TrainingItemContext extends AbstractItemContext<TrainingPreview> {
        public TrainingItemContext(int position, TrainingPreview item) {
            super(position, item);
        }

        public TrainingItemContext(int position, int index, Section section, TrainingPreview item) {
            super(position, index, section, item);
        }
    }

    private class ProductItemContext extends AbstractItemContext<ProductPreview> {
        public ProductItemContext(int position, ProductPreview item) {
            super(position, item);
        }

        public ProductItemContext(int position, int index, Section section, ProductPreview item) {
            super(position, index, section, item);
        }
    }

    private class RecipeItemContext extends AbstractItemContext<RecipePreview> {
        public RecipeItemContext(int position, RecipePreview item) {
            super(position, item);
        }

        public RecipeItemContext(int position, int index, Section section, RecipePreview item) {
            super(position, index, section, item);
        }
    }

    private class ExerciseItemContext extends AbstractItemContext<ExercisePreview> {
        public ExerciseItemContext(int position, ExercisePreview item) {
            super(position, item);
        }

        public ExerciseItemContext(int position, int index, Section section, ExercisePreview item) {
            super(position, index, section, item);
        }
    }

    private class NutritionPlanItemContext extends AbstractItemContext<NutritionPlanPreview> {
        public NutritionPlanItemContext(int position, NutritionPlanPreview item) {
            super(position, item);
        }

        public NutritionPlanItemContext(int position, int index, Section section, NutritionPlanPreview item) {
            super(position, index, section, item);
        }
    }

    /***********************************************************************
     * EVENTS
     *
     */

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OnFiltersChangedEvent event) {
        LogUtils.LOGD(TAG, "OnFiltersChangedEvent received:");
        // Only events for this list's unique id are handled, which links the result to the filter
        // screen opened by openFiltersView.
        if (event.mUniqueId == mUniqueId) {
            mFiltersList = new FiltersList(event.mFiltersList);
            // The initial URL is cleared before reloading so the request starts fresh with the new
            // filter parameters and the current query.
            clearInitialUrl();
            refreshStickyHeaderTags(mFiltersList);
            loadDataList(getInitialUrl(), mQuery, false, true, true, false, mFiltersList.toUrlParameters());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshUserAccountTypeEvent event) {
        LogUtils.LOGD(TAG, "RefreshUserAccountTypeEvent received:");
        loadDataBySwipe();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshUserLoggedEvent event) {
        LogUtils.LOGD(TAG, "RefreshUserLoggedEvent received:");
        // Events that only refresh the chat state do not reload the list.
        if (!event.mRefreshChatState) {
            loadDataList();
        }
    }

    /**
     * Without a thread mode this handler runs on the posting thread, which is EventBus's default.
     */
    @Subscribe
    public void onEvent(RefreshUserEvent event) {
        LogUtils.LOGD(TAG, "RefreshUserEvent received:");
        // Only a user entry, not a club with the same id, is updated.
        final AuthorItemContext itemContext = getAuthorContext(event.mUser.id, true);
        if (itemContext != null) {
            final UserPreview user = (UserPreview) itemContext.item;
            user.following = event.mUser.following;
            user.firstname = event.mUser.firstname;
            user.lastname = event.mUser.lastname;
            user.picture = event.mUser.picture;
            user.gender = event.mUser.gender;
            user.coachAttachmentState = event.mUser.coachAttachmentState;
            // The listed fields are copied onto the existing preview and just that entry is
            // redrawn, without a new request.
            itemContext.refreshItemAdapter(mItemAdapter);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshUnitsEvent event) {
        LogUtils.LOGD(TAG, "RefreshUnitsEvent received:");
        loadDataList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ExternalOrderEvent event) {
        LogUtils.LOGD(TAG, "ExternalOrderEvent received");
        loadDataBySwipe();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshClubRegisterEvent event) {
        LogUtils.LOGD(TAG, "RefreshClubRegisterEvent received:");
        // The club's id is removed from the data holder's filter ids before the reload.
        MyApplication.getInstance().getDataHolder().removeFilterId(Long.toString(event.mClubId));
        loadDataBySwipe();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshCoachAttachmentEvent event) {
        LogUtils.LOGD(TAG, "RefreshCoachAttachmentEvent received:");
        if (event.mIsSuccessful) {
            // Only successful attachments clear the filter id and reload.
            MyApplication.getInstance().getDataHolder().removeFilterId(Long.toString(event.mId));
            loadDataBySwipe();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WorkoutJob.AddFavoriteEvent event) {
        LogUtils.LOGD(TAG, "AddFavoriteEvent received:");
        final WorkoutItemContext itemContext = getWorkoutContext(event.mWorkoutId);
        if (itemContext != null) {
            // Sets the final favorite state: true when the add succeeded, which undoes the earlier
            // flip when it failed.
            itemContext.item.isFavorite = event.mIsSuccessful;
            itemContext.refreshItemAdapter(mItemAdapter);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WorkoutJob.RemoveFavoriteEvent event) {
        LogUtils.LOGD(TAG, "RemoveFavoriteEvent received:");
        final WorkoutItemContext itemContext = getWorkoutContext(event.mWorkoutId);
        if (itemContext != null) {
            // Set to the opposite of success, so a failed removal puts the workout back as a
            // favorite.
            itemContext.item.isFavorite = !event.mIsSuccessful;
            itemContext.refreshItemAdapter(mItemAdapter);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WorkoutNotFoundEvent event) {
        LogUtils.LOGD(TAG, "WorkoutNotFoundEvent received:");
        final WorkoutItemContext itemContext = getWorkoutContext(event.mId);
        if (itemContext != null) {
            itemContext.removeItemAdapter(mItemAdapter);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeleteWorkoutEvent event) {
        LogUtils.LOGD(TAG, "DeleteWorkoutEvent received:");
        final WorkoutItemContext itemContext = getWorkoutContext(event.mWorkoutId);
        if (itemContext != null) {
            itemContext.removeItemAdapter(mItemAdapter);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PurchaseWorkoutEvent event) {
        LogUtils.LOGD(TAG, "PurchaseWorkoutEvent received:");
        final WorkoutItemContext itemContext = getWorkoutContext(event.mWorkoutId);
        // Marked purchased only when the workout carries purchase data.
        if (itemContext != null && itemContext.item.purchase != null) {
            itemContext.item.purchase.isPurchased = true;
            itemContext.refreshItemAdapter(mItemAdapter);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FormNotFoundEvent event) {
        LogUtils.LOGD(TAG, "FormNotFoundEvent received:");
        final FormItemContext itemContext = getFormContext(event.mIdStr);
        if (itemContext != null) {
            itemContext.removeItemAdapter(mItemAdapter);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FormJob.UpdateFormEvent event) {
        LogUtils.LOGD(TAG, "UpdateFormEvent received:");
        if (event.mIsSuccessful) {
            loadDataBySwipe();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FormJob.DeleteFormEvent event) {
        LogUtils.LOGD(TAG, "DeleteFormEvent received:");
        if (event.mIsSuccessful) {
            loadDataBySwipe();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshLiveUpdatedEvent event) {
        LogUtils.LOGD(TAG, "RefreshLiveUpdatedEvent received");
        // Reloads only when the live update concerns a workout shown here.
        if (getWorkoutContext(event.mWorkoutId) != null) {
            loadDataBySwipe();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshBookingUpdatedEvent event) {
        LogUtils.LOGD(TAG, "RefreshBookingUpdatedEvent received");
        // Reloads only when a shown training belongs to the updated booking.
        if (getTrainingContextByBooking(event.mBookingId) != null) {
            loadDataBySwipe();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TrainingNotFoundEvent event) {
        LogUtils.LOGD(TAG, "TrainingNotFoundEvent received:");
        final TrainingItemContext itemContext = getTrainingContext(event.mTrainingId);
        if (itemContext != null) {
            itemContext.removeItemAdapter(mItemAdapter);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TrainingJob.AddTrainingEvent event) {
        LogUtils.LOGD(TAG, "AddTrainingEventJob received:");
        if (event.mIsSuccessful) {
            loadDataBySwipe();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TrainingJob.DeleteTrainingEvent event) {
        LogUtils.LOGD(TAG, "DeleteTrainingEvent received #" + event.mTrainingId);
        if (event.mIsSuccessful) {
            final TrainingItemContext itemContext = getTrainingContext(event.mTrainingId);
            if (itemContext != null) {
                itemContext.removeItemAdapter(mItemAdapter);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TrainingJob.UpdateTrainingEvent event) {
        LogUtils.LOGD(TAG, "UpdateTrainingEvent received #");
        // Updates that only touch notes are ignored; others copy the changed fields onto the shown
        // training and redraw it.
        if (event.mIsSuccessful && !event.mIsNotes) {
            final TrainingItemContext itemContext = getTrainingContext(event.mTrainingId);
            if (itemContext != null) {
                itemContext.item.name = event.mTraining.getName();
                itemContext.item.datetime = event.mTraining.datetime;
                itemContext.item.state = event.mTraining.state;
                itemContext.item.duration = event.mTraining.duration;
                itemContext.item.distance = event.mTraining.distance;
                itemContext.item.isMeters = event.mTraining.isMeters;
                itemContext.item.nbSteps = event.mTraining.nbSteps;
                itemContext.item.nbExercises = event.mTraining.nbExercises;
                itemContext.item.energy = event.mTraining.energy;
                itemContext.item.nbRecords = event.mTraining.nbRecords;
                itemContext.item.activityType = event.mTraining.activityType;
                itemContext.item.points = event.mTraining.points;
                itemContext.refreshItemAdapter(mItemAdapter);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshTrainingEvent event) {
        LogUtils.LOGD(TAG, "RefreshTrainingEvent received");
        if (getTrainingContext(event.mTrainingId) != null) {
            loadDataBySwipe();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ProgramJob.AddFavoriteEvent event) {
        LogUtils.LOGD(TAG, "AddFavoriteEvent received:");
        // Looked up by source id, matching the program that onClickFavoriteItem sends.
        final ProgramItemContext itemContext = getProgramContext(event.mProgramId, true);
        if (itemContext != null) {
            itemContext.item.setFavorite(event.mIsSuccessful);
            itemContext.refreshItemAdapter(mItemAdapter);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ProgramJob.RemoveFavoriteEvent event) {
        LogUtils.LOGD(TAG, "RemoveFavoriteEvent received:");
        final ProgramItemContext itemContext = getProgramContext(event.mProgramId, true);
        if (itemContext != null) {
            // A failed removal leaves the program marked as favorite.
            itemContext.item.setFavorite(!event.mIsSuccessful);
            itemContext.refreshItemAdapter(mItemAdapter);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ProgramNotFoundEvent event) {
        LogUtils.LOGD(TAG, "ProgramNotFoundEvent received:");
        final ProgramItemContext itemContext = getProgramContext(event.mId);
        if (itemContext != null) {
            itemContext.removeItemAdapter(mItemAdapter);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ProgramJob.DeleteProgramEvent event) {
        LogUtils.LOGD(TAG, "DeleteProgramEvent received:");
        if (event.mIsSuccessful) {
            final ProgramItemContext itemContext = getProgramContext(event.mProgramId);
            if (itemContext != null) {
                itemContext.removeItemAdapter(mItemAdapter);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ProgramJob.UpdateProgramEvent event) {
        LogUtils.LOGD(TAG, "UpdateProgramEventJob received:");
        final ProgramItemContext itemContext = getProgramContext(event.mProgram.id);
        if (itemContext != null) {
            // A cancelled or finished program is removed from the list; any other state updates
            // the state and start date in place.
            if (event.mProgram.state == ContentState.CANCELED || event.mProgram.state == ContentState.FINISHED) {
                itemContext.removeItemAdapter(mItemAdapter);
            } else {
                itemContext.item.state = event.mProgram.state;
                itemContext.item.startedAt = event.mProgram.startedAt;
                itemContext.refreshItemAdapter(mItemAdapter);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PurchaseProgramEvent event) {
        LogUtils.LOGD(TAG, "PurchaseProgramEvent received:");
        final ProgramItemContext itemContext = getProgramContext(event.mProgramId);
        // Marked purchased only when the program carries purchase data.
        if (itemContext != null && itemContext.item.purchase != null) {
            itemContext.item.purchase.isPurchased = true;
            itemContext.refreshItemAdapter(mItemAdapter);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SynchronizeProgramEvent event) {
        LogUtils.LOGD(TAG, "SynchronizeProgramEvent received:");
        loadDataBySwipe();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ExerciseJob.AddFavoriteEvent event) {
        LogUtils.LOGD(TAG, "AddFavoriteEvent received:");
        final ExerciseItemContext itemContext = getExerciseContext(event.mExerciseId);
        if (itemContext != null) {
            itemContext.item.isFavorite = event.mIsSuccessful;
            itemContext.refreshItemAdapter(mItemAdapter);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ExerciseJob.RemoveFavoriteEvent event) {
        LogUtils.LOGD(TAG, "RemoveFavoriteEvent received:");
        final ExerciseItemContext itemContext = getExerciseContext(event.mExerciseId);
        if (itemContext != null) {
            itemContext.item.isFavorite = !event.mIsSuccessful;
            itemContext.refreshItemAdapter(mItemAdapter);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ExerciseNotFoundEvent event) {
        LogUtils.LOGD(TAG, "ExerciseNotFoundEvent received:");
        final ExerciseItemContext itemContext = getExerciseContext(event.mId);
        if (itemContext != null) {
            itemContext.removeItemAdapter(mItemAdapter);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ExerciseJob.DeleteExerciseEvent event) {
        LogUtils.LOGD(TAG, "DeleteExerciseEvent received:");
        if (event.mIsSuccessful) {
            final ExerciseItemContext itemContext = getExerciseContext(event.mExerciseId);
            if (itemContext != null) {
                itemContext.removeItemAdapter(mItemAdapter);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ExerciseJob.RefreshExerciseEvent event) {
        LogUtils.LOGD(TAG, "RefreshExerciseEvent received:");
        // A full reload happens only after a successful refresh of an exercise that is shown here.
        if (event.mIsSuccessful && getExerciseContext(event.mExercise.id) != null) {
            loadDataList();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RecipeJob.AddFavoriteEvent event) {
        LogUtils.LOGD(TAG, "AddFavoriteEvent received:");
        final RecipeItemContext itemContext = getRecipeContext(event.mRecipeId);
        if (itemContext != null) {
            // Sets the recipe's final favorite state from whether the add job succeeded.
            itemContext.item.isFavorite = event.mIsSuccessful;
            itemContext.refreshItemAdapter(mItemAdapter);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RecipeJob.RemoveFavoriteEvent event) {
        LogUtils.LOGD(TAG, "RemoveFavoriteEvent received:");
        final RecipeItemContext itemContext = getRecipeContext(event.mRecipeId);
        if (itemContext != null) {
            itemContext.item.isFavorite = !event.mIsSuccessful;
            itemContext.refreshItemAdapter(mItemAdapter);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RecipeNotFoundEvent event) {
        LogUtils.LOGD(TAG, "RecipeNotFoundEvent received:");
        final RecipeItemContext itemContext = getRecipeContext(event.mId);
        if (itemContext != null) {
            itemContext.removeItemAdapter(mItemAdapter);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NutritionPlanNotFoundEvent event) {
        LogUtils.LOGD(TAG, "NutritionPlanNotFoundEvent received:");
        final NutritionPlanItemContext itemContext = getNutritionPlanContext(event.mId);
        if (itemContext != null) {
            itemContext.removeItemAdapter(mItemAdapter);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NutritionPlanJob.UpdateNutritionPlanEvent event) {
        LogUtils.LOGD(TAG, "UpdateNutritionPlanEvent received:");
        final NutritionPlanItemContext itemContext = getNutritionPlanContext(event.mNutritionPlan.id);
        if (itemContext != null) {
            // A cancelled or finished plan is removed; otherwise its state and start date are
            // updated in place.
            if (event.mNutritionPlan.state == ContentState.CANCELED || event.mNutritionPlan.state == ContentState.FINISHED) {
                itemContext.removeItemAdapter(mItemAdapter);
            } else {
                itemContext.item.state = event.mNutritionPlan.state;
                itemContext.item.startedAt = event.mNutritionPlan.startedAt;
                itemContext.refreshItemAdapter(mItemAdapter);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PurchaseNutritionPlanEvent event) {
        LogUtils.LOGD(TAG, "PurchaseNutritionPlanEvent received:");
        final NutritionPlanItemContext itemContext = getNutritionPlanContext(event.mNutritionPlanId);
        // Marked purchased only when the plan carries purchase data.
        if (itemContext != null && itemContext.item.purchase != null) {
            itemContext.item.purchase.isPurchased = true;
            itemContext.refreshItemAdapter(mItemAdapter);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ProductNotFoundEvent event) {
        LogUtils.LOGD(TAG, "ProductNotFoundEvent received:");
        final ProductItemContext itemContext = getProductContext(event.mId);
        if (itemContext != null) {
            itemContext.removeItemAdapter(mItemAdapter);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PurchaseProductEvent event) {
        LogUtils.LOGD(TAG, "PurchaseProductEvent received:");
        final ProductItemContext itemContext = getProductContext(event.mProductId);
        // Marked purchased only when the product carries purchase data.
        if (itemContext != null && itemContext.item.purchase != null) {
            itemContext.item.purchase.isPurchased = true;
            itemContext.refreshItemAdapter(mItemAdapter);
        }
    }
}
