/*
 * Hosts the exercise browser as a tabbed pager, with one list fragment per tab: Discover, Recent,
 * Favorite, then Mine or Alternative, and sometimes a final Alternative tab. The tab set depends
 * on the remote flag FEATURE_CREATE_EXERCISES_DISABLED and on whether an exercise is being
 * replaced. The arguments bundle built by createBundle is read in onViewCreated, before the pager
 * is set up. That fills the fields the adapter, header and footer read. Selection, add, replace
 * and training-update events arrive over EventBus. They update the mention header and the bottom
 * "add" button, or close the screen.
 */
package com.nornetia.ui.exercise;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.jobs.training.TrainingJob;
import com.nornetia.model.exercise.ExercisePreview;
import com.nornetia.model.exercise.ExercisesContext;
import com.nornetia.model.exercise.TypeFilterItems;
import com.nornetia.model.setup.RemoteSetup;
import com.nornetia.model.user.User;
import com.nornetia.ui.adapter.ItemStaticHeaderListMentionAdapter;
import com.nornetia.ui.base.BaseTabFragment;
import com.nornetia.ui.event.AddTrainingPartExercisesEvent;
import com.nornetia.ui.event.GoMainExercisesExplorerPageEvent;
import com.nornetia.ui.event.OnFilterItemsChangedEvent;
import com.nornetia.ui.event.ReplaceTrainingPartExerciseEvent;
import com.nornetia.ui.event.SelectExerciseEvent;
import com.nornetia.ui.exercise.wizard.ExerciseWizardActivity;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.search.SearchActivity;
import com.nornetia.ui.util.MultiClicksFilter;
import com.nornetia.ui.widget.FixedFragmentStatePagerAdapter;
import com.nornetia.ui.widget.list.stickyheader.HeaderListMentionsView;
import com.nornetia.ui.widget.mention.CustomMentionable;
import com.nornetia.util.ParcelableUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import static com.nornetia.util.LogUtils.LOGD;
import static com.nornetia.util.LogUtils.makeLogTag;
import static com.nornetia.util.UIUtils.startActivityFade;

public class BrowseExercisesFragment extends BaseTabFragment {

    private static final String TAG = makeLogTag(BrowseExercisesFragment.class);

    public static final String NAME = "BrowseExercisesFragment";

    /**
     * Stays null when the arguments carry no "exercise_ctx" entry. All context-dependent UI
     * (header, footer, training checks) is then skipped.
     */
    private ExercisesContext mExerciseContext = null;
    /**
     * True only when the context is a replacement and the unlocked flag is set. It adds one tab
     * and picks the initial page.
     */
    private boolean mWithAlternativeExercises;
    private boolean mIsAlternativesUnlocked;
    /**
     * Shared by both menu actions, so rapid taps on either one launch at most what the filter lets
     * through.
     */
    private final MultiClicksFilter mMultiClicksFilter = new MultiClicksFilter();
    private MenuItem mItemMenuAddExercise;

    /**
     * Page set: 3 pages when creation is disabled, otherwise 4, plus 1 with alternatives. For
     * example, creation enabled with alternatives gives 5 pages: Discover, Recent, Favorite, Mine,
     * Alternative.
     */
    class ExercisesViewPagerAdapter extends FixedFragmentStatePagerAdapter {
        ExercisesViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // getItem and getPageTitle re-read the same remote flag, so they pick the same
            // fragment and title at position 3 as this count implies.
            int count = RemoteSetup.getSetup().getBooleanParam("FEATURE_CREATE_EXERCISES_DISABLED") ? 3 : 4;
            return mWithAlternativeExercises ? ++count : count;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = BrowseExercisesListByDiscoverFragment.newInstance(position, mExerciseContext);
                    break;
                case 1:
                    fragment = BrowseExercisesListByRecentFragment.newInstance(position, mExerciseContext);
                    break;
                case 2:
                    fragment = BrowseExercisesListByFavoriteFragment.newInstance(position, mExerciseContext);
                    break;
                case 3:
                    // Position 3 is Mine when creation is enabled. When creation is disabled it is
                    // already the Alternative tab, because the count is then 3 + 1.
                    fragment = !RemoteSetup.getSetup().getBooleanParam("FEATURE_CREATE_EXERCISES_DISABLED")
                            ? BrowseExercisesListByMineFragment.newInstance(position, mExerciseContext)
                            : BrowseExercisesListByAlternativeFragment.newInstance(position,
                            mExerciseContext, mIsAlternativesUnlocked);
                    break;
                // Only reachable when getCount returns 5, i.e. creation enabled and alternatives
                // shown.
                case 4:
                    fragment = BrowseExercisesListByAlternativeFragment.newInstance(position,
                            mExerciseContext, mIsAlternativesUnlocked);
                    break;
            }

            return fragment;
        }

        @Override
        public String getPageTitle(int position) {
            switch (position) {
                case 0:
                    return MyApplication.getInstance().getString(R.string.browse_by_discover);
                case 1:
                    return MyApplication.getInstance().getString(R.string.browse_by_recent);
                case 2:
                    return MyApplication.getInstance().getString(R.string.browse_by_favorite);
                case 3:
                    return !RemoteSetup.getSetup().getBooleanParam("FEATURE_CREATE_EXERCISES_DISABLED")
                            ? MyApplication.getInstance().getString(R.string.browse_by_mine_exercises)
                            : MyApplication.getInstance().getString(R.string.browse_by_alternative);
                case 4:
                    return MyApplication.getInstance().getString(R.string.browse_by_alternative);
                default:
                    return null;
            }
        }
    }

    /**
     * Defaults: unlocked flag false and no context, so the pager shows only the standard tabs.
     */
    public static Bundle createBundle() {
        return createBundle(false, null);
    }

    /**
     * The context is stored as marshalled bytes under "exercise_ctx". A null context omits the key
     * entirely, which onViewCreated treats as "no context".
     */
    public static Bundle createBundle(boolean isAlternativesLocked, ExercisesContext ctx) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_alternatives_locked", isAlternativesLocked);

        if (ctx != null) {
            bundle.putByteArray("exercise_ctx", ParcelableUtils.marshall(ctx));
        }

        return bundle;
    }

    public static BrowseExercisesFragment newInstance(Bundle args) {
        BrowseExercisesFragment fragment = new BrowseExercisesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // These fields are assigned before super.onViewCreated runs. getCount,
        // getOffscreenPageLimit and getMainHeaderView read them.
        Bundle bundle = getArguments();

        if (bundle.containsKey("exercise_ctx")) {
            mExerciseContext = ParcelableUtils.unmarshall(bundle.getByteArray("exercise_ctx"),
                    ExercisesContext.CREATOR);
        }

        // The value stored under "is_alternatives_locked" is used here as the unlocked flag. It
        // defaults to false when absent.
        mIsAlternativesUnlocked = bundle.getBoolean("is_alternatives_locked", false);
        mWithAlternativeExercises = mExerciseContext != null
                && mExerciseContext.isToReplace()
                && mIsAlternativesUnlocked;

        super.onViewCreated(view, savedInstanceState);

        setTitle(getString(R.string.main_menu_item_coach));
        setSubtitle(getString(R.string.browse_exercises));
        setHasOptionsMenu(true);
        // With alternatives, the last page (index 4, or 3 when creation is disabled) is the
        // Alternative tab. Otherwise the pager opens on Discover.
        mViewPager.setCurrentItem(mWithAlternativeExercises ? getAdapter().getCount() - 1 : 0);
    }

    @Override
    protected void setupSlidingTabs() {
        // When creation is disabled, the base tab setup is replaced by plain text tabs spread
        // evenly across the width.
        if (!RemoteSetup.getSetup().getBooleanParam("FEATURE_CREATE_EXERCISES_DISABLED")) {
            super.setupSlidingTabs();
        } else {
            mSlidingTabs.setCustomTabView(R.layout.sliding_tab_text, android.R.id.text1);
            mSlidingTabs.setDistributeEvenly(true);
        }
    }

    @Override
    protected int getOffscreenPageLimit() {
        // Evaluates to 4 without alternatives and 5 with them.
        return -1 + (mWithAlternativeExercises ? 1 : 0) + 5;
    }

    @Override
    protected FragmentStatePagerAdapter createPagerAdapter() {
        return new ExercisesViewPagerAdapter(getChildFragmentManager());
    }

    @Override
    protected View getMainHeaderView() {
        // The mention header exists only in multi-selection mode. Otherwise the inherited
        // mStaticMainHeader is returned unchanged.
        if (mExerciseContext != null && mExerciseContext.multiSelection) {
            mStaticMainHeader = new HeaderListMentionsView<CustomMentionable>(getContext());
            ((HeaderListMentionsView<CustomMentionable>)mStaticMainHeader).setDefaultTitle(
                    getString(R.string.no_selected_exercise));
            ((HeaderListMentionsView<CustomMentionable>)mStaticMainHeader).
                    setOnMentionListener(new ItemStaticHeaderListMentionAdapter.ItemStaticHeaderListMentionListener() {
                        @Override
                        public void close(CustomMentionable customMentionable) {
                            // Removing a mention deselects the preview and broadcasts the change
                            // tagged with this fragment's mUniqueId. The handler below therefore
                            // does not push it back into the header.
                            ExercisePreview exercisePreview = (ExercisePreview)customMentionable;
                            exercisePreview.setSelected(false);
                            EventBus.getDefault().post(new SelectExerciseEvent(mUniqueId, exercisePreview));
                        }

                        @Override
                        public void open(CustomMentionable customMentionable) {
                            // Opens the exercise detail form with the preview, the current context
                            // and the checked type filter ids.
                            startActivityFade(getActivity(), GenericActivity.newInstance(GenericActivity.GenericType.EXERCISE,
                                    ExerciseForm.createBundle((ExercisePreview)customMentionable,
                                            mExerciseContext, new TypeFilterItems().getItemIdChecked())));
                        }
                    });
        }

        return mStaticMainHeader;
    }

    private void refreshItemsMenu() {
        // Null until onCreateOptionsMenu has run. The "+" button also stays hidden for
        // professional users.
        if (mItemMenuAddExercise != null) {
            // Checking if the feature is disabled at remote setup otherwise disable on the UI the "+" button
            mItemMenuAddExercise.setVisible(!RemoteSetup.getSetup().getBooleanParam("FEATURE_CREATE_EXERCISES_DISABLED")
                    && !User.getLoggedUser().isProfessional()
                    && !RemoteSetup.getSetup().getBooleanParam("FEATURE_CREATE_EXERCISES_DISABLED"));
        }
    }

    @Subscribe
    public void onEvent(ReplaceTrainingPartExerciseEvent event) {
        // User has replaced the old exercise into the training
        exit();
    }

    @Subscribe
    public void onEvent(AddTrainingPartExercisesEvent event) {
        // User has added some new exercises into the training
        exit();
    }

    @Subscribe
    public void onEvent(SelectExerciseEvent event) {
        LOGD(TAG, "SelectExerciseEvent received:");

        if (mExerciseContext != null) {
            boolean added = mExerciseContext.refreshExercise(event.mExercise);
            if (mExerciseContext.multiSelection && event.mUniqueId != mUniqueId) {
                // Update the static header
                ((HeaderListMentionsView<CustomMentionable>) mStaticMainHeader).setMention(event.mExercise, added);
            }
        }

        refreshPersistentFooter();
    }

    private void refreshPersistentFooter() {
        // Example: 1 new exercise shows the single-exercise label, while 3 shows the formatted
        // label with 3 and the lower-cased plural. At 0 the bar is hidden. Tapping posts
        // AddTrainingPartExercisesEvent, the same event the handler above answers with exit().
        if (mExerciseContext != null && mExerciseContext.multiSelection) {
            int nbNewExercises = mExerciseContext.getNbNewExercises();
            if (nbNewExercises > 0) {
                addPersistentButton(R.id.bottom_bar_generic_button,
                        nbNewExercises == 1
                                ? getString(R.string.add_this_exercise)
                                : getString(R.string.add_these_n_exercises,
                                nbNewExercises,
                                getResources().getQuantityString(R.plurals.nb_exercises, nbNewExercises).toLowerCase()),
                        v -> EventBus.getDefault().post(new AddTrainingPartExercisesEvent(mExerciseContext)));
                mBottomBarButtonsView.setVisibility(View.VISIBLE);
            } else {
                mBottomBarButtonsView.setVisibility(View.GONE);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TrainingJob.UpdateTrainingEvent event) {
        // Only events for the training in this context matter. Ordinary updates are logged, and
        // only a forced cancel closes the screen.
        if (mExerciseContext != null
                && mExerciseContext.trainingId.equals(event.mTraining.getId())) {
            LOGD(TAG, "UpdateTrainingEventJob received #" + event.mTraining.getId());

            // Training has been force-cancelled
            if (event.mForcedCancelTraining) {
                exit();
            }
        }
    }

    @Subscribe
    public void onEvent(GoMainExercisesExplorerPageEvent event) {
        LOGD(TAG, "GoMainExercisesExplorerPageEvent received:");

        // Returns to the first tab, Discover.
        mViewPager.setCurrentItem(0);
    }

    @Subscribe
    public void onEvent(OnFilterItemsChangedEvent event) {
        // Only logged here. The list fragments in the tabs handle filter changes themselves.
        LOGD(TAG, "OnFilterItemsChangedEvent received:");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The add item is captured right after inflation so refreshItemsMenu can set its
        // visibility immediately.
        inflater.inflate(R.menu.menu_browse_exercises, menu);
        mItemMenuAddExercise = menu.findItem(R.id.menu_add);
        refreshItemsMenu();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();

        if (id == R.id.menu_add) {
            // A filtered (too quick) tap still returns true, so the menu event is consumed without
            // launching anything.
            if (mMultiClicksFilter.isClickEnable()) {
                startActivityFade(getActivity(), ExerciseWizardActivity.newInstance(mExerciseContext));
            }
            return true;
        } else if (id == R.id.menu_search) {
            if (mMultiClicksFilter.isClickEnable()) {
                // Search is launched from this fragment rather than its activity, and carries the
                // context in the search list's own bundle.
                startActivityFade(this, SearchActivity.newInstance(SearchActivity.SearchType.EXERCISE,
                        BrowseExercisesListBySearchFragment.createBundle(mExerciseContext)));
            }
            return true;
        }

        // Any other item is left for other handlers.
        return false;
    }

}
