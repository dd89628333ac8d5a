/*
 * Shows a club's booking types loaded from the booking REST API and lets the user pick them, in
 * one of two modes chosen by the club's multiselect flag. In single-select mode a fake "all
 * classes" row is put first and one tap selects and closes; in multiselect mode a sticky header of
 * mentions, a select-all menu item and a validate footer manage several choices. Every selection
 * is written through ClubPreview.selectBookingType keyed by the club id, while mLastBookingTypes
 * keeps a copy from the first load for comparison and for going back. Arguments built by
 * createBundle are read in onViewCreated before the list is set up and loading starts.
 */
package com.nornetia.ui.booking;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.model.DataList;
import com.nornetia.model.booking.BookingCoach;
import com.nornetia.model.booking.BookingType;
import com.nornetia.model.booking.BookingTypesList;
import com.nornetia.model.club.ClubPreview;
import com.nornetia.model.user.UserPreview;
import com.nornetia.network.RestApiBooking;
import com.nornetia.network.UrlParameter;
import com.nornetia.network.error.GenericException;
import com.nornetia.ui.adapter.ItemBookingTypeAdapter;
import com.nornetia.ui.adapter.ItemStaticHeaderListMentionAdapter;
import com.nornetia.ui.event.RefreshBookingDayEvent;
import com.nornetia.ui.event.RefreshClubRegisterEvent;
import com.nornetia.ui.util.MultiClicksFilter;
import com.nornetia.ui.widget.list.BaseListFragment;
import com.nornetia.ui.widget.list.PagingRecyclerView;
import com.nornetia.ui.widget.list.decoration.DividerItemDecoration;
import com.nornetia.ui.widget.list.stickyheader.HeaderListMentionsView;
import com.nornetia.ui.widget.mention.CustomMentionable;
import com.nornetia.util.LogUtils;
import com.nornetia.util.ParcelableUtils;
import com.nornetia.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BookingTypesListFragment
        extends
        BaseListFragment<BookingType>
        implements
            ItemBookingTypeAdapter.ItemBookingTypeListener {

    // Log tag
    private static final String TAG = LogUtils.makeLogTag(BookingTypesListFragment.class);

    public static final String NAME = "BookingTypesListFragment";

    /**
     * Key for the marshalled coach; the club uses the literal key "club", which onViewCreated
     * reads back the same way.
     */
    private static final String BUNDLE_KEY_COACH = "coach";

    private ItemBookingTypeAdapter mItemBookingTypeAdapter;
    private ClubPreview mClub;
    private BookingCoach mCoach;
    /**
     * Deep copies of the cleaned booking types taken only on the first load, so selection changes
     * made later on the shared objects do not alter this snapshot.
     */
    private ArrayList<BookingType> mLastBookingTypes = new ArrayList<BookingType>();
    /**
     * Drops rapid repeated taps on the menu item.
     */
    private final MultiClicksFilter mMultiClicksFilter = new MultiClicksFilter();

    /**
     * A null club or coach leaves its key out of the bundle, so onViewCreated leaves the matching
     * field null; the rest is handled by the base createBundle with the waiting-panel flag.
     */
    public static Bundle createBundle(final ClubPreview club, final UserPreview coach, boolean withWaitingPanel) {
        Bundle b = new Bundle();
        if (club != null) {
            b.putByteArray("club", ParcelableUtils.marshall(club));
        }
        if (coach != null) {
            b.putByteArray(BUNDLE_KEY_COACH, ParcelableUtils.marshall(coach));
        }

        return createBundle(b, withWaitingPanel);
    }

    /**
     * Constructor: create a new instance of {@link BookingTypesListFragment}.
     */
    public BookingTypesListFragment() { /* Mandatory empty constructor */ }

    /**
     * Create a new instance of {@link BookingTypesListFragment}.
     */
    public static BookingTypesListFragment newInstance(Bundle args) {
        BookingTypesListFragment bookingTypesListFragment = new BookingTypesListFragment();
        bookingTypesListFragment.setArguments(args);
        return bookingTypesListFragment;
    }

    @Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
    	// Assumes the fragment was given arguments; club and coach are read before the base setup
    	// and before the adapter, whose multiselect flag depends on mClub.
    	Bundle bundle = getArguments();
    	if (bundle.containsKey("club")) {
			mClub = ParcelableUtils.unmarshall(bundle.getByteArray("club"), ClubPreview.CREATOR);
		}
        if (bundle.containsKey(BUNDLE_KEY_COACH)) {
            mCoach = ParcelableUtils.unmarshall(bundle.getByteArray(BUNDLE_KEY_COACH), BookingCoach.CREATOR);
        }

    	super.onViewCreated(view, savedInstanceState);
        // The adapter shares mDataList with the base list class and reports checkbox changes back
        // through selectType.
        mItemBookingTypeAdapter = new ItemBookingTypeAdapter(mUniqueId,
                                                             getContext(),
                                                             (mClub != null) && mClub.isBookingMultiselectEnable(),
                                                             mDataList,
                                                             this);
        // The options menu, and with it the select-all toggle, exists only in multiselect mode.
        setHasOptionsMenu((mClub != null) && mClub.isBookingMultiselectEnable());
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext());
        int bottomPadding;
        // Multiselect mode reserves room at the bottom of the list for the footer button bar, plus
        // 8 dp converted to pixels, so the last row is not hidden under the bar.
        if ((mClub != null) && mClub.isBookingMultiselectEnable()) {
            bottomPadding = (int) getResources().getDimension(R.dimen.bottom_bar_buttons_height);
            // + some top margin
            bottomPadding += UIUtils.getDpAsPixels(8);
        } else {
            bottomPadding = 0;
        }
        setupList(itemDecoration, 1, bottomPadding, true, !mIsSearchMode);

        ((PagingRecyclerView) mListView).setAdapter(mItemBookingTypeAdapter);

        // Tap handling only applies in single-select mode; with a null club no listener is set at
        // all.
        if ((mClub != null) && !mClub.isBookingMultiselectEnable()) {
	        ((PagingRecyclerView) mListView).setOnItemClickListener((position, onLongClick) -> {

					// Only if we click in an item
					if ((mItemBookingTypeAdapter.getData().size() <= position) || (position < 0)) {
						// Taps outside the current data range are ignored.
						return;
					}
                    // The fake "all classes" item selects every other type
                    if (((BookingType) mItemBookingTypeAdapter.getData().get(position)).id == 65534L) {

                        // Selects every row except the fake one itself, passing an extra false
                        // flag that the single-row call below does not pass.
                        for (int i = 0, size = mItemBookingTypeAdapter.getData().size(); i < size; i++) {
                            if (position != i) {
                                ClubPreview.selectBookingType(mClub.id, (BookingType) mItemBookingTypeAdapter.getData().get(i), true, false);
                            }
                        }
                    } else {
                        ClubPreview.selectBookingType(mClub.id, (BookingType) mItemBookingTypeAdapter.getData().get(position), true);
                    }

                    // The event carries this fragment's own id, so its own onEvent handler does
                    // not react to it; the groups flag is true only when the club has at least one
                    // booking group.
                    EventBus.getDefault().post(new RefreshBookingDayEvent(mUniqueId,
                                                                          mClub,
                                                                          mCoach,
                                                                          true,
                                                                          (mClub.bookingGroups != null) && (mClub.bookingGroups.size() > 0),
                                                                          true,
                                                                          true));

					exit();
			});
        }

        // Does nothing in single-select mode, where no footer is used.
        refreshPersistentFooter();

    	// Load data
        loadDataListWithDelay();
    }

    @Override
    protected int getContentLayoutResource() {
        return R.layout.fragment_data_recyclerview;
    }

    @Override
    public void onDestroyView() {
        // Detaches the adapter's listeners before the base class tears the view down.
        mItemBookingTypeAdapter.removeListeners();
        super.onDestroyView();
    }

    @Override
    public boolean onBackPressed(boolean instantlyDestroy) {
        // Writes the first-load snapshot back as the club's booking types when leaving by back.
        if (mClub != null) {
            ClubPreview.setBookingTypes(mClub.id, mLastBookingTypes);
        }
        return super.onBackPressed(instantlyDestroy);
    }

    /**
     * Null until the options menu has been created, which only happens in multiselect mode.
     */
    private MenuItem mItemMenuAllNone;
    protected void refreshStateMenuItems() {
        if (mItemMenuAllNone != null) {
            mItemMenuAllNone.setVisible(true);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_booking_types, menu);
        mItemMenuAllNone = menu.findItem(R.id.menu_selection);
        // Refresh display of item's state
        refreshStateMenuItems();

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // When the filter blocks a repeated tap, the item falls through to the base handling.
        if (mMultiClicksFilter.isClickEnable() && (item.getItemId() == R.id.menu_selection)) {

            selectOrUnselectAllTypes();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Toggles in one step: if every type is selected all are cleared, otherwise all are selected.
     * For example, with 2 of 3 selected all three become selected; a second tap clears all three.
     * With an empty list nothing changes.
     */
    private void selectOrUnselectAllTypes() {
        if (mItemBookingTypeAdapter.getData() != null) {
            boolean allSelected = true;
            for (BookingType type : mItemBookingTypeAdapter.getData()) {
                allSelected = allSelected & type.isSelected;
            }
            for (int i = 0, size = mItemBookingTypeAdapter.getData().size(); i < size; i++) {
                BookingType type = (BookingType) mItemBookingTypeAdapter.getData().get(i);
                // The header mentions are updated without refreshing each time; one refreshData
                // after the loop redraws the header once.
                ClubPreview.selectBookingType(mClub.id, type, !allSelected);
                ((HeaderListMentionsView) getStickyHeader(R.id.sticky_header_mentions)).setMention(type, !allSelected, false);
            }
            ((HeaderListMentionsView) getStickyHeader(R.id.sticky_header_mentions)).refreshData();
            mItemBookingTypeAdapter.notifyDataSetChanged();
            refreshPersistentFooter();
        }
    }

    /**
     * Each row is first counted by its flag as it stands, then its flag is replaced by the stored
     * club flag with the same id; the count decides whether the validate footer is shown.
     */
    private void refreshPersistentFooter() {
        if ((mClub != null) && mClub.isBookingMultiselectEnable()) {
            int countSelected = 0;
            for (BookingType type : mItemBookingTypeAdapter.getData()) {
                if (type.isSelected) {
                    countSelected++;
                }
                if (mClub.bookingTypes != null) {
                    for (BookingType type2 : mClub.bookingTypes) {
                        if (type.id == type2.id) {
                            type.isSelected = type2.isSelected;
                        }
                    }
                }
            }

            // The validate button is added only while at least one type is counted as selected.
            if (countSelected > 0) {
                addPersistentButton(R.id.bottom_bar_generic_button, getString(R.string.validate), v -> {
                        // The day view is refreshed only if the selection differs from the
                        // first-load snapshot; the fragment exits in either case.
                        if (ClubPreview.isBookingTypesChanged(mClub.id, mLastBookingTypes)) {
                            EventBus.getDefault().post(new RefreshBookingDayEvent(mUniqueId,
                                                                                  mClub,
                                                                                  mCoach,
                                                                                  true,
                                                                                  (mClub.bookingGroups != null) && (mClub.bookingGroups.size() > 0),
                                                                                  true,
                                                                                  true));
                        }

                        exit();
                });
            }

            UIUtils.animatePersistentFooter(getActivity(), mBottomBarButtonsView, (countSelected > 0) ? true : false);
        }
    }

    @Override
    protected View getStaticHeaderView() {
        // Single-select mode returns null, so no sticky header is shown.
        HeaderListMentionsView<BookingType> headerView = null;
        if ((mClub != null) && mClub.isBookingMultiselectEnable()) {
            // An existing sticky header is reused so its mentions survive a rebuild; a new one is
            // created only if none exists yet.
            headerView = (HeaderListMentionsView<BookingType>) getStickyHeader(R.id.sticky_header_mentions);
            if (headerView == null) {
                headerView = new HeaderListMentionsView<BookingType>(getContext());
            }

            headerView.setDefaultTitle(getString(R.string.no_selected_booking_type));

            // Closing a mention in the header deselects that type; opening one has no effect.
            headerView.setOnMentionListener(new ItemStaticHeaderListMentionAdapter.ItemStaticHeaderListMentionListener() {

                @Override
                public void open(CustomMentionable mentionable) { }

                @Override
                public void close(CustomMentionable mentionable) {
                    unselectBookingTypeFromMention((BookingType) mentionable);
                }
            });
        }

        return headerView;
    }

    /**
     * Clears the type everywhere it is shown: its own flag, the header, the club store and the
     * list row with the same id, since the row may be a different object from the mention. Only
     * that row is redrawn, and the search stops at the first id match.
     */
    private void unselectBookingTypeFromMention(BookingType type) {
        type.isSelected = false;

        // Remove from the panel "selected types"
        View headerView = getStickyHeader(R.id.sticky_header_mentions);
        if (headerView != null) {
            ((HeaderListMentionsView<BookingType>) headerView).setMention(type, false);
        }

        // Remove from the list
        ClubPreview.selectBookingType(mClub.id, type, false);
        for (int i = 0, size = mItemBookingTypeAdapter.getData().size(); i < size; i++) {
            BookingType type2 = (BookingType) mItemBookingTypeAdapter.getData().get(i);
            if (type2.id == type.id) {
                type2.isSelected = false;
                mItemBookingTypeAdapter.notifyItemChanged(i);

                break;
            }
        }

        refreshPersistentFooter();
    }

    @Override
    protected void notifyAdapter() {
        mItemBookingTypeAdapter.notifyDataSetChanged();
    }

    /**
     * The url, query and parameters from the base class are not used; the request is made by club
     * id only, and a null club shows a load failure at once.
     */
    @Override
    protected void sendRequest(String url, String query, List<UrlParameter> parameters) {
        if (mClub != null) {
            mNetworkPendingGetRequest = getWebServicesModule()
                    .provideRestApiBooking()
                    .getBookingTypes(
                            new RestApiBooking.OnGetBookingTypesListener() {

                                @Override
                                public void onResult(BookingTypesList result) {

                                    // Do nothing if the view is not attached anymore
                                    if (!isAdded()) {
                                        return;
                                    }

                                    LogUtils.LOGD(TAG, "Successful to getBookingTypes()");

                                    // The snapshot is filled only on the first load and only when
                                    // cleaning returns a backup list, so reloads keep the original
                                    // state.
                                    ArrayList<BookingType> typesBackup = ClubPreview.cleanBookingTypes(mClub, result);
                                    if ((typesBackup != null) && !mIsFirstLoadingTreated) {
                                        mLastBookingTypes.clear();
                                        for (BookingType type : typesBackup) {
                                            mLastBookingTypes.add(new BookingType(type));
                                        }
                                    }

                                    // The header is rebuilt from scratch with one mention per
                                    // returned type, using each type's selected flag.
                                    if (mClub.isBookingMultiselectEnable()) {
                                        ((HeaderListMentionsView) getStickyHeader(R.id.sticky_header_mentions)).clearAll();
                                        for (BookingType type : result) {
                                            ((HeaderListMentionsView) getStickyHeader(R.id.sticky_header_mentions)).setMention(type, type.isSelected);
                                        }
                                    }

                                    // Consolidate data returned by the web service
                                    result = consolidateData(result);

                                    // Convert it into a basic list
                                    DataList<BookingType> resultList = result.toDataList();
                                    // The first argument is passed as null.
                                    treatResponse(null, resultList);

                                    // Keeps the select-all menu item visible after each load.
                                    refreshStateMenuItems();

                                    refreshPersistentFooter();
                                }

                                @Override
                                public void onFailure(GenericException exception) {

                                    // Do nothing if the view is not attached anymore
                                    if (!isAdded()) {
                                        return;
                                    }

                                    LogUtils.LOGE(TAG, "Failed to getBookingTypes()" + exception.toString(), exception);

                                    // Show error in the widget containing the list
                                    showLoadingDataFailed(exception);
                                }
                            },
                            mClub.id,
                            null);
        } else {
            showLoadingDataFailed();
        }
    }

    /**
     * Changes the list in place: in single-select mode a fake type with id 65534 is put at index
     * 0, which the tap handler treats as selecting every other type. Multiselect results are
     * returned unchanged.
     */
    private BookingTypesList consolidateData(BookingTypesList result) {

        if (!mClub.isBookingMultiselectEnable()) {
            BookingType fakeTypeAll = new BookingType();
            fakeTypeAll.id = 65534L;
            fakeTypeAll.name = MyApplication.getInstance().getString(R.string.booking_all_classes);
            result.add(0, fakeTypeAll);
        }

        return result;
    }

    /**
     * Runs on the posting thread; an event posted by another instance closes this one, while
     * events carrying this fragment's id are ignored.
     */
    @Subscribe
    public void onEvent(RefreshBookingDayEvent event) {
        if (event.mUniqueId != mUniqueId) {
            exit();
        }
    }

    /**
     * Any club registration refresh closes the list on the main thread, whatever the event holds.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshClubRegisterEvent result) {
        LogUtils.LOGD(TAG, "Refresh club profile (RefreshClubRegisterEvent)");

        exit();
    }

    /**
     * Called by the adapter when a row's selection changes; the store, header mention, that single
     * row and the footer are updated in turn. Assumes mClub is set, as the adapter is only given
     * the listener after the arguments are read.
     */
    @Override
    public void selectType(BookingType type, boolean isSelected, int position) {
        ClubPreview.selectBookingType(mClub.id, type, isSelected);

        ((HeaderListMentionsView) getStickyHeader(R.id.sticky_header_mentions)).setMention(type, isSelected);

        mItemBookingTypeAdapter.notifyItemChanged(position);

        refreshPersistentFooter();
    }

    @Override
    protected boolean isSwipeEnable() {
        return false;
    }
}
