/*
 * Shows one user's gallery sets in a paging list and lets any viewer pick two sets to compare,
 * while the set's owner can also add and delete sets. onViewCreated reads the user from the
 * arguments and builds the adapter, whose callbacks send taps either to opening an image or set,
 * or (in compare mode) to selectItem. sendRequest loads pages, then refreshes the menu and the
 * bottom bar. Compare state is shared by the menu handlers, selection and the bottom bar: the mode
 * flag, the selected positions and each row's isSelected flag. Delete, add and update results
 * arrive as event bus events on the main thread.
 */
package com.nornetia.ui.author.user.gallery;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.jobs.photo.UserPhotoJob;
import com.nornetia.model.TimeUnits;
import com.nornetia.model.user.GalleryImage;
import com.nornetia.model.user.GallerySet;
import com.nornetia.model.user.GallerySetsList;
import com.nornetia.model.user.User;
import com.nornetia.model.user.UserCompact;
import com.nornetia.model.user.UserPreview;
import com.nornetia.network.Pagination;
import com.nornetia.network.RestApiUser;
import com.nornetia.network.UrlParameter;
import com.nornetia.network.error.GenericException;
import com.nornetia.ui.adapter.ItemGallerySetAdapter;
import com.nornetia.ui.author.PhotosGalleryActivity;
import com.nornetia.ui.dialog.AlertDialogFragment;
import com.nornetia.ui.dialog.GallerySetsDialogFragment;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.generic.GenericActivity.GenericType;
import com.nornetia.ui.util.MultiClicksFilter;
import com.nornetia.ui.widget.list.BaseListFragment;
import com.nornetia.ui.widget.list.PagingRecyclerView;
import com.nornetia.util.LogUtils;
import com.nornetia.util.NetworkUtils;
import com.nornetia.util.ParcelableUtils;
import com.nornetia.util.StringUtils;
import com.nornetia.util.UIUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GallerySetsListFragment extends BaseListFragment<GallerySet> {

    private static final String TAG = LogUtils.makeLogTag(GallerySetsListFragment.class);

    public static final String NAME = "GallerySetsListFragment";

    /**
     * One filter shared by all three adapter callbacks, so a quick second tap is dropped whenever
     * isClickEnable returns false.
     */
    private final MultiClicksFilter mMultiClicksFilter = new MultiClicksFilter(200);

    private ItemGallerySetAdapter mItemGallerySetAdapter;

    /**
     * The user whose sets are listed, read back in onViewCreated; comparing its id with the logged
     * user's id decides owner-only features such as the Add button.
     */
    private UserCompact mUser;

    /**
     * True only while comparing, and setCompareMode sets it only when the list holds at least two
     * sets; it changes what a tap on a row or image does.
     */
    private boolean mIsCompareModeEnabled = false;

    private MenuItem mItemMenuCompare;
    private MenuItem mItemMenuUpdate;

    /**
     * Positions into the data list of the selected sets, in tap order, never more than two; kept
     * in step with each row's isSelected flag by selectItem and setUpdateMode.
     */
    private ArrayList<Integer> mGallerySetsSelected = new ArrayList<>();

    public static Bundle createBundle(UserPreview user) {
        // A notif id of -1 is stored when the screen is not opened from a notification.
        return createBundle(user, -1L);
    }

    /**
     * The user is written as marshalled UserCompact bytes under "user_preview"; onViewCreated
     * reads that same key back with UserCompact.CREATOR, so both sides must change together.
     */
    public static Bundle createBundle(UserPreview user, long notifId) {
        Bundle args = new Bundle();
        args.putLong("notif_id", notifId);
        args.putByteArray("user_preview", ParcelableUtils.marshall(new UserCompact(user)));
        return args;
    }

    public static GallerySetsListFragment newInstance(Bundle bundle) {
        GallerySetsListFragment fragment = new GallerySetsListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The rows are gallery sets: the list of the base, typed.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected ArrayList<GallerySet> getDataList() {
        return (ArrayList<GallerySet>) super.getDataList();
    }

    @Override
    protected int getContentLayoutResource() {
        return R.layout.fragment_newsfeed_list;
    }

    @Override
    protected void notifyAdapter() {
        mItemGallerySetAdapter.notifyDataSetChanged();
    }

    @Override
    protected boolean isSwipeEnable() {
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Arguments are expected to come from createBundle, since the key and the parcel type here
        // mirror it.
        mUser = ParcelableUtils.unmarshall(
                getArguments().getByteArray("user_preview"),
                UserCompact.CREATOR
        );

        setHasOptionsMenu(true);

        // The adapter is built after mUser is known because it is told up front whether the viewer
        // owns these sets.
        mItemGallerySetAdapter = new ItemGallerySetAdapter(
                mUniqueId,
                getContext(),
                mDataList,
                mUser.id == User.getLoggedUser().id,
                new ItemGallerySetAdapter.ItemGallerySetListener() {

                    @Override
                    public void showImage(int position, GalleryImage galleryImage) {
                        if (mMultiClicksFilter.isClickEnable()) {
                            GallerySetsListFragment.this.showImage(position, galleryImage);
                        }
                    }

                    @Override
                    public void onClickItem(int position) {
                        if (mMultiClicksFilter.isClickEnable()) {
                            // Skips a position that no longer exists, for example when the tap
                            // refers to a row removed by a delete that had just finished.
                            if (getDataList() != null && getDataList().size() > position) {
                                GallerySetsListFragment.this.onClickItem(position);
                            }
                        }
                    }

                    @Override
                    public void onClickOverflow(final int position) {
                        if (mMultiClicksFilter.isClickEnable()) {
                            // Only DELETE is acted on; any other action from the overflow dialog
                            // is ignored.
                            new GallerySetsDialogFragment.Builder(getActivity())
                                    .setOnActionDialogSelectedListener(action -> {
                                        switch (GallerySetsDialogFragment.getAction(action)) {
                                            case DELETE:
                                                deleteGallerySet(position);
                                                break;
                                        }
                                    }).create();
                        }
                    }
                }
        );

        setupList(null, UIUtils.getDpAsPixels(6), false);

        ((RecyclerView) mListView).setVerticalScrollBarEnabled(false);
        ((RecyclerView) mListView).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.background_4));
        ((PagingRecyclerView) mListView).setAdapter(mItemGallerySetAdapter);

        // Called before any data arrives, so the owner already sees the Add button while the first
        // page loads.
        refreshBottomBarButtons();

        loadDataListWithDelay();
    }

    /**
     * Outside compare mode, opens the tapped image zoomed, and only if it is available; in compare
     * mode, an image tap toggles selection exactly like a row tap.
     */
    private void showImage(int position, GalleryImage galleryImage) {
        if (!mIsCompareModeEnabled) {
            if (galleryImage != null && galleryImage.isImageAvailable()) {
                // Start activity
                Intent galleryIntent = PhotosGalleryActivity.newInstance(
                        PhotosGalleryActivity.createBundle(
                                User.getLoggedUser().id,
                                galleryImage.convertToArrayImage(),
                                true
                        )
                );

                UIUtils.startActivityZoomEnter(this, galleryIntent);
            }
        } else {
            selectItem(position);
        }
    }

    /**
     * The tapped set is handed to a generic activity for viewing; in compare mode the tap only
     * toggles selection.
     */
    private void onClickItem(int position) {
        if (!mIsCompareModeEnabled) {
            // Start activity
            Intent galleryIntent = GenericActivity.newInstance(
                    GenericType.GALLERY_SET,
                    GallerySetFragment.createBundle(mUser, getDataList().get(position))
            );

            UIUtils.startActivityFade(getActivity(), galleryIntent);
        } else {
            selectItem(position);
        }
    }

    /**
     * Toggles one row. Example: with [3, 5] selected, tapping 7 does nothing because two are
     * already chosen; tapping 3 gives [5]; tapping 7 then gives [5, 7].
     */
    private void selectItem(int position) {
        if (getDataList().get(position).isSelected) {
            // The loop looks for the index holding the position because ArrayList.remove(int)
            // removes by index, not by value.
            for (int i = 0; i < mGallerySetsSelected.size(); i++) {
                if (mGallerySetsSelected.get(i) == position) {
                    mGallerySetsSelected.remove(i);
                    break;
                }
            }
            getDataList().get(position).isSelected = false;
            mItemGallerySetAdapter.notifyItemChanged(position);
            refreshBottomBarButtons();
        } else if (mGallerySetsSelected.size() < 2) {
            getDataList().get(position).isSelected = true;
            mItemGallerySetAdapter.notifyItemChanged(position);
            mGallerySetsSelected.add(position);
            refreshBottomBarButtons();
        }
    }

    private void refreshBottomBarButtons() {
        // Clearing and hiding first makes sure a button from an earlier state never lingers.
        mBottomBarButtonsView.clear();
        mBottomBarButtonsView.setVisibility(View.GONE);

        // Three outcomes: in compare mode with exactly two sets selected, Compare is shown;
        // outside compare mode, the owner sees Add; otherwise the bar stays hidden.
        if (mIsCompareModeEnabled) {
            if (mGallerySetsSelected.size() == 2) {
                GallerySet gallerySet1 = getDataList().get(mGallerySetsSelected.get(0));
                GallerySet gallerySet2 = getDataList().get(mGallerySetsSelected.get(1));

                // The two sets are ordered by server date in milliseconds, and a tie goes to the
                // first one selected. Example: if set1 is dated earlier than set2, latest is set2
                // and oldest is set1.
                final GallerySet latestGallerySet = TimeUnits.dateServerToDateTime(gallerySet1.date).getMillis() >=
                        TimeUnits.dateServerToDateTime(gallerySet2.date).getMillis() ? gallerySet1 : gallerySet2;
                final GallerySet oldestGallerySet = latestGallerySet == gallerySet1 ? gallerySet2 : gallerySet1;

                // The click handler captures the pair as it is now; each selection change calls
                // this method again, which rebuilds the button.
                mBottomBarButtonsView.setButton(
                        R.id.bottom_bar_compare_button,
                        getString(R.string.compare),
                        view -> {
                            Intent galleryIntent = GenericActivity.newInstance(
                                    GenericType.GALLERY_SET,
                                    GallerySetFragment.createBundle(mUser, latestGallerySet, oldestGallerySet)
                            );

                            UIUtils.startActivityFade(getActivity(), galleryIntent);
                        }
                );

                mBottomBarButtonsView.setVisibility(View.VISIBLE);
            }
        } else if (mUser.id == User.getLoggedUser().id) {
            mBottomBarButtonsView.setButton(
                    R.id.bottom_bar_add_button,
                    getString(R.string.add),
                    view -> addGallery()
            );

            mBottomBarButtonsView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        // Listeners are detached before the base teardown so the adapter no longer calls into a
        // fragment whose view is gone.
        mItemGallerySetAdapter.removeListeners();
        super.onDestroyView();
    }

    @Override
    protected void sendRequest(String url, String searchQuery, List<UrlParameter> parameters) {
        // The request is stored in the base's pending field, mUser.id picks whose sets are
        // fetched, and url is the page address supplied by the base.
        mNetworkPendingGetRequest = getWebServicesModule()
                .provideRestApiUser()
                .getGallerySets(
                        new RestApiUser.OnGetGallerySetsListener() {
                            @Override
                            public void onResult(Pagination pagination, GallerySetsList gallerySetsList) {
                                // The response can arrive after the fragment is detached, when
                                // getString and UI updates would fail, so it is dropped then.
                                if (isAdded()) {
                                    LogUtils.LOGD(TAG, "Successful to getGallerySets()");

                                    // Treat response to update UI
                                    treatResponse(pagination, gallerySetsList);

                                    // Each page can change the list size, and the compare and
                                    // update menu items depend on having at least two sets.
                                    refreshItemsMenu();
                                    refreshBottomBarButtons();
                                }
                            }

                            @Override
                            public void onFailure(GenericException e) {
                                if (isAdded()) {
                                    LogUtils.LOGE(TAG, "Failed to getGallerySets() " + e.toString(), e);

                                    // Treat error to update UI
                                    showLoadingDataFailed(e);
                                }
                            }

                        },
                        mUser.id, url);
    }

    @Override
    protected void loadDataBySwipe(boolean refresh, boolean silent) {
        // Stored positions refer to the list being replaced, so the selection is dropped before
        // reloading, while compare mode itself stays on.
        if (mIsCompareModeEnabled) {
            mGallerySetsSelected.clear();
            refreshBottomBarButtons();
        }
        super.loadDataBySwipe(refresh, silent);
    }

    /**
     * Passing null as the set opens the gallery set screen with no existing set, to create a new
     * one.
     */
    private void addGallery() {
        // Start activity
        Intent galleryIntent = GenericActivity.newInstance(
                GenericType.GALLERY_SET,
                GallerySetFragment.createBundle(mUser, null)
        );

        UIUtils.startActivityFade(getActivity(), galleryIntent);
    }

    @Override
    protected String getNoResultTitle() {
        return getString(R.string.gallery_no_result_title);
    }

    @Override
    protected String getNoResultSubTitle() {
        return getString(R.string.gallery_no_result_subtitle);
    }

    @Override
    protected View.OnClickListener getNoDataAvailableActionListener() {
        // The empty-state action leads to the same add flow as the bottom bar button.
        return view -> addGallery();
    }

    @Override
    protected String getNoDataAvailableActionTitle() {
        return getString(R.string.add);
    }

    private void setCompareMode() {
        // With fewer than two sets, selecting "compare" leaves the flag false and the adapter
        // stays in normal mode.
        mIsCompareModeEnabled = (mDataList != null && mDataList.size() >= 2);
        mItemGallerySetAdapter.setCompareModeEnabled(mIsCompareModeEnabled);

        // If it's the first switch on
        if (MyApplication.getInstance().getDataHolder().isShowGallerySetsCompareMode()) {
            // The flag is turned off before the tip dialog is built, so the tip appears at most
            // once; its listener has nothing to do because the dialog is only informative.
            MyApplication.getInstance().getDataHolder().setShowGallerySetsCompareMode(false);

            AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
            mCurrentDialogFragment = new WeakReference<>(builder
                    .setContent(getString(R.string.gallery_compare_tips))
                    .setPositiveButtonText(getString(R.string.i_understood))
                    .setOnActionDialogSelectedListener(new AlertDialogFragment.OnActionDialogSelectedListener() {

                        @Override
                        public void onPositiveClick() {
                        }

                        @Override
                        public void onNegativeClick() {
                        }

                        @Override
                        public void onCancelClick() {
                        }
                    })
                    .create());
        }
    }

    /**
     * Leaving compare mode clears both the position list and every row's isSelected flag, so no
     * row is still drawn as selected.
     */
    private void setUpdateMode() {
        mIsCompareModeEnabled = false;
        mGallerySetsSelected.clear();

        if (mDataList != null && mDataList.size() > 0) {
            for (GallerySet gallerySet : mDataList) {
                gallerySet.isSelected = false;
            }
        }

        mItemGallerySetAdapter.setCompareModeEnabled(false);
    }

    private void refreshItemsMenu() {
        // When there are at least two sets, exactly one of compare and update is visible,
        // depending on the mode; with fewer, both are hidden.
        boolean hasEnabledItem = mDataList != null && mDataList.size() >= 2;

        // The null checks cover a page result arriving before onCreateOptionsMenu has found the
        // items.
        if (mItemMenuCompare != null)
            mItemMenuCompare.setVisible(!mIsCompareModeEnabled && hasEnabledItem);
        if (mItemMenuUpdate != null)
            mItemMenuUpdate.setVisible(mIsCompareModeEnabled && hasEnabledItem);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_gallery_sets, menu);

        mItemMenuCompare = menu.findItem(R.id.menu_compare);
        mItemMenuUpdate = menu.findItem(R.id.menu_update);

        refreshItemsMenu();

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_compare) {
            setCompareMode();
            refreshItemsMenu();
            refreshBottomBarButtons();
            return true;

        } else if (item.getItemId() == R.id.menu_update) {
            setUpdateMode();
            refreshItemsMenu();
            refreshBottomBarButtons();
            return true;
        }

        // Returning false lets other handlers process menu items not handled here.
        return false;
    }

    /**
     * The position is captured when the dialog opens and read again only if the user confirms.
     */
    private void deleteGallerySet(final int position) {
        // Show a popup to confirm if the gallery set must be deleted
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        mCurrentDialogFragment = new WeakReference<>(builder
                .setContent(getString(R.string.delete_gallery_set_confirmation))
                .setPositiveButtonText(getString(R.string.delete))
                .setPositiveButtonTextColor(ContextCompat.getColor(getActivity(), R.color.red))
                .setNegativeButtonText(getString(R.string.no))
                .setOnActionDialogSelectedListener(new AlertDialogFragment.OnActionDialogSelectedListener() {

                    @Override
                    public void onPositiveClick() {
                        delete(position);
                    }

                    @Override
                    public void onNegativeClick() {
                    }

                    @Override
                    public void onCancelClick() {
                    }
                })
                .create());
    }

    private void delete(int position) {
        // Connectivity is checked before the waiting popup appears, so an offline tap shows only
        // an error. The job carries mUniqueId so the resulting event can be matched to this
        // instance.
        if (NetworkUtils.isConnectivityAvailable()) {
            showWaitingPopup();

            // Delete the gallery set
            MyApplication.getInstance().getJobManager().addJobInBackground(
                    UserPhotoJob.deleteGallerySet(mUser.id, getDataList().get(position).id, mUniqueId)
            );
        } else {
            showErrorMessage(getString(R.string.no_internet_connection_subtitle));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UserPhotoJob.DeleteUserGallerySetEvent event) {
        LogUtils.LOGD(TAG, "DeleteUserGallerySetEvent received");

        // Only the instance that started the delete dismisses its dialog and, on failure, shows
        // the tip, but every instance removes a successfully deleted set from its own list.
        if (event.mUniqueId == mUniqueId) {
            destroyCurrentDialog();
        }

        if (event.mIsSuccessful) {
            // Update the local data
            if (getDataList() != null) {
                for (int i = 0; i < getDataList().size(); i++) {
                    // Matching by id rather than by position stays correct even if the list
                    // changed while the job ran.
                    if (StringUtils.equals(getDataList().get(i).id, event.mGallerySetId)) {
                        getDataList().remove(i);

                        notifyAdapter();

                        refreshItemsMenu();
                        // The deleted set may have been the last one, so the empty state is
                        // checked again after removal.
                        refreshIfNoDataAvailable(true);
                        break;
                    }
                }
            }
        } else {
            if (event.mUniqueId == mUniqueId) {
                showTipMessage(getString(R.string.gallery_to_delete_failed));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UserPhotoJob.UpdateUserGallerySetEvent event) {
        LogUtils.LOGD(TAG, "UpdateUserGallerySetEvent received");

        // Any successful update reloads the list, with no mUniqueId check, whichever instance
        // caused it.
        if (event.mIsSuccessful) {
            loadDataBySwipe();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UserPhotoJob.AddUserGallerySetEvent event) {
        LogUtils.LOGD(TAG, "AddUserGallerySetEvent received");

        // A newly added set likewise reloads the list in every instance that receives the event.
        if (event.mIsSuccessful) {
            loadDataBySwipe();
        }
    }

}
