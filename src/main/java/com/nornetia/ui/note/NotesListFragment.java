/*
 * Lists note previews page by page, either all of them or only favorites, depending on a bundle
 * flag. The inherited list machinery calls sendRequest. The first load uses the initial URL with
 * no filter, and later loads send the given URL and the filter id that selectFilterView and
 * removeFiltersView keep in the application's data holder. The adapter shares mDataList, so
 * notifyAdapter redraws the fetched data in place. Tapping an item marks it read locally and opens
 * NoteForm in a GenericActivity, and EventBus events about note or favorite changes trigger a
 * swipe reload.
 */
package com.nornetia.ui.note;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.jobs.note.NoteJob;
import com.nornetia.model.filter.Filter;
import com.nornetia.model.note.NotePreview;
import com.nornetia.model.note.NotesList;
import com.nornetia.network.Pagination;
import com.nornetia.network.RestApiNote;
import com.nornetia.network.UrlParameter;
import com.nornetia.network.error.GenericException;
import com.nornetia.ui.adapter.ItemNoteAdapter;
import com.nornetia.ui.event.NoteEvent;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.util.MultiClicksFilter;
import com.nornetia.ui.widget.list.BaseListFragment;
import com.nornetia.ui.widget.list.PagingRecyclerView;
import com.nornetia.util.LogUtils;
import com.nornetia.util.UIUtils;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NotesListFragment extends BaseListFragment<NotePreview> {

    private static final String TAG = LogUtils.makeLogTag(NotesListFragment.class);

    public static final String NAME = "NotesListFragment";

    private static final String BUNDLE_KEY_IS_FAVORITE = "is_favorite";

    private ItemNoteAdapter mItemNoteAdapter;

    /**
     * Kept so that refreshStateMenuItems can hide the favorites entry in favorites mode.
     */
    private MenuItem mItemMenuFavorite;

    /**
     * Read from the arguments in onViewCreated and sent with each list request to limit the
     * results to favorites.
     */
    private boolean mIsFavorite;

    /**
     * Throttles menu clicks in onOptionsItemSelected.
     */
    final MultiClicksFilter mMultiClicksFilter = new MultiClicksFilter();

    /**
     * A list opened from a named source is never in favorites mode.
     */
    public static Bundle createBundle(String sourceName) {
        return createBundle(sourceName, false);
    }

    /**
     * A favorites switch carries no source name.
     */
    public static Bundle createBundle(boolean isFavorite) {
        return createBundle((String) null, isFavorite);
    }

    /**
     * Puts the favorite flag into a fresh Bundle, then hands it to the inherited createBundle with
     * the source name.
     */
    private static Bundle createBundle(String sourceName, boolean isFavorite) {

        Bundle args = new Bundle();
        args.putBoolean(BUNDLE_KEY_IS_FAVORITE, isFavorite);

        return createBundle(args, sourceName, false);
    }

    public static NotesListFragment newInstance(Bundle bundle) {
        NotesListFragment fragment = new NotesListFragment();

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Call super
        super.onViewCreated(view, savedInstanceState);

        // Get extra
        Bundle args = getArguments();
        // With no arguments, mIsFavorite keeps its default of false and the full list is shown.
        if (args != null) {
            mIsFavorite = args.getBoolean(BUNDLE_KEY_IS_FAVORITE, false);
        }

        // Set Title
        setTitle(getString(R.string.notes_and_files));

        if (mIsFavorite) {
            setSubtitle(getString(R.string.favorites));
        }

        // Show menu
        setHasOptionsMenu(true);

        // Init adapter
        // - List used the same data that list instance, so we need to refresh the same memory reference.
        mItemNoteAdapter = new ItemNoteAdapter(mUniqueId, getContext(), mDataList);
        // - Init list
        setupList();
        // - Attach adapter
        ((PagingRecyclerView) mListView).setAdapter(mItemNoteAdapter);
        // - Bind click item
        ((PagingRecyclerView) mListView).setOnItemClickListener((position, isLongClick) -> {
            // The bounds check ignores a tap whose position no longer exists in the adapter's
            // data, for example after a reload shrank the list.
            if (mItemNoteAdapter.getData().size() > position && position >= 0) {

                // - Read note
                readNote(position);

                // - Show details in generic fragment
                NotePreview notePreview = (NotePreview) mItemNoteAdapter.getData().get(position);
                // Uses the one-argument createBundle, so the opened NoteForm gets -1 as the
                // notification id.
                UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.NOTE,
                        NoteForm.createBundle(notePreview)));
            }
        });

        // Load list
        loadDataListWithDelay();
    }

    @Override
    protected int getLayoutResource() {
        // Uses its own layout when hosted by the main activity; otherwise it uses the inherited
        // layout.
        return isFromMainActivity() ? R.layout.fragment_notes : super.getLayoutResource();
    }

    @Override
    protected int getContentLayoutResource() {
        return R.layout.fragment_data_recyclerview;
    }

    @Override
    public void onDestroyView() {

        // Detaches the adapter's listeners before the view is torn down.
        mItemNoteAdapter.removeListeners();

        super.onDestroyView();
    }

    @Override
    protected void notifyAdapter() {
        mItemNoteAdapter.notifyDataSetChanged();
    }

    @Override
    protected void sendRequest(final String url, final String searchQuery, final List<UrlParameter> parameters) {

        // The searchQuery and parameters arguments are not passed on. Before the first load has
        // been treated, the initial URL is requested with a null filter id; afterwards the given
        // url and the stored notes filter id are sent. The favorite flag is sent in both cases.
        mNetworkPendingGetRequest = getWebServicesModule().provideRestApiNote().getNotesList(new RestApiNote.OnGetNotesListListener() {
            @Override
            public void onResult(Pagination pagination, NotesList allNotes) {

                // Results that arrive after the fragment has left its activity are dropped.
                if (isAdded()) {
                    LogUtils.LOGD(TAG, "Successful to getNotesList()");
                    treatResponse(pagination, allNotes);
                }
            }

            @Override
            public void onFailure(GenericException ex) {

                if (isAdded()) {
                    LogUtils.LOGE(TAG, "Failed to getNotesList() " + ex.toString(), ex);
                    showLoadingDataFailed(ex);
                }
            }
        }, mIsFirstLoadingTreated ? url : getInitialUrl(),
                mIsFirstLoadingTreated ? MyApplication.getInstance().getDataHolder().getNotesFilterId() : null,
                mIsFavorite);
    }

    @Override
    protected void selectFilterView(Filter filter) {
        // The filter id lives in the application-wide data holder rather than in this fragment, so
        // later requests from sendRequest pick it up.
        MyApplication.getInstance().getDataHolder().setNotesFilterId(filter.id);
    }

    @Override
    protected void removeFiltersView() {
        // Null means that no filter id is sent with later requests.
        MyApplication.getInstance().getDataHolder().setNotesFilterId(null);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {

        menuInflater.inflate(R.menu.menu_notes, menu);

        mItemMenuFavorite = menu.findItem(R.id.menu_favorite);

        refreshStateMenuItems();

        super.onCreateOptionsMenu(menu, menuInflater);
    }

    protected void refreshStateMenuItems() {

        if (mItemMenuFavorite != null) {
            // Hidden in favorites mode because that list already shows the favorites.
            mItemMenuFavorite.setVisible(!mIsFavorite);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        // A click that the filter refuses falls through to super without opening anything.
        if (!mMultiClicksFilter.isClickEnable()) {
            return super.onOptionsItemSelected(menuItem);
        }

        // The favorites entry opens a new NOTES activity whose bundle sets the favorite flag,
        // rather than switching this list's mode.
        switch (menuItem.getItemId()) {

            // Favorites
            case R.id.menu_favorite:

                // - Switch to myFavoritesList
                UIUtils.startActivityFade(this,
                        GenericActivity.newInstance(GenericActivity.GenericType.NOTES, createBundle(true)));

                return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    private void readNote(int position) {

        // Only flips the local read flag and redraws the list; no request is sent from here.
        if (mItemNoteAdapter.getData().size() > position && position >= 0) {
            NotePreview notePreview = (NotePreview) mItemNoteAdapter.getData().get(position);

            // If unread then make as read
            if (!notePreview.read) {
                notePreview.read = true;

                // Refresh item
                notifyAdapter();
            }
        }
    }

    @Override
    protected String getNoResultTitle() {
        return getString(R.string.file_no_data_title);
    }

    @Override
    protected String getNoResultSubTitle() {
        return getString(R.string.file_no_data_subtitle);
    }

    @Override
    protected View.OnClickListener getNoDataAvailableActionListener() {
        // The no-data action reloads the list.
        return v -> loadDataList();
    }

    @Override
    protected String getNoDataAvailableActionTitle() {
        return getString(R.string.refresh);
    }

    /**
     * Get multi call when a note changes.
     *
     * @param noteEvent contain note id.
     */
    @SuppressWarnings("UnusedDeclaration")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NoteEvent noteEvent) {

        // Any note change reloads the list, whatever the note id.
        LogUtils.LOGD(TAG, "NoteEvent received");

        // Refresh notes list
        loadDataBySwipe();
    }

    /**
     * Get multi call when a note is added to favorites.
     *
     * @param job To get done work.
     */
    @SuppressWarnings("UnusedDeclaration")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NoteJob.AddFavoriteEvent job) {

        LogUtils.LOGD(TAG, "AddFavoriteEvent received");

        // Favorite changes reload the list only in favorites mode.
        if (mIsFavorite) {
            loadDataBySwipe();
        }
    }

    /**
     * Get multi call when a note is removed from favorites.
     *
     * @param job To get done work.
     */
    @SuppressWarnings("UnusedDeclaration")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NoteJob.RemoveFavoriteEvent job) {

        LogUtils.LOGD(TAG, "RemoveFavoriteEvent received");

        // Favorite removals likewise reload the list only in favorites mode.
        if (mIsFavorite) {
            loadDataBySwipe();
        }
    }

    @Override
    protected boolean isSwipeEnable() {
        // Enables swipe-to-refresh for this list.
        return true;
    }
}
