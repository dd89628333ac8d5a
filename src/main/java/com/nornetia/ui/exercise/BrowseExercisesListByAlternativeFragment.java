/*
 * Lists alternatives to the exercise being replaced, taken from the context's originalExercise. It
 * fetches them only when the unlocked flag is set or the remote flag
 * FEATURE_WITHOUT_PREMIUM_ALTERNATIVES_EXERCISES_ENABLED is on. Without access, no request is
 * sent, and the empty-state overrides show an "unlock" message, a premium icon and a button
 * opening the premium screen. A RefreshUserAccountTypeEvent with a premium account triggers a
 * reload.
 */
package com.nornetia.ui.exercise;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.nornetia.R;
import com.nornetia.model.exercise.ExercisesContext;
import com.nornetia.model.exercise.ExercisesList;
import com.nornetia.model.setup.RemoteSetup;
import com.nornetia.model.user.User;
import com.nornetia.model.user.UserAccountType;
import com.nornetia.network.Pagination;
import com.nornetia.network.RestApiBrowse;
import com.nornetia.network.UrlParameter;
import com.nornetia.network.error.GenericException;
import com.nornetia.ui.event.RefreshUserAccountTypeEvent;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.premium.PremiumFragment;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import static com.nornetia.util.LogUtils.LOGD;
import static com.nornetia.util.LogUtils.LOGE;
import static com.nornetia.util.LogUtils.makeLogTag;
import static com.nornetia.util.UIUtils.startActivityBottomToTop;

public class BrowseExercisesListByAlternativeFragment extends BaseBrowseExercisesListFragment {

    private static final String TAG = makeLogTag(BrowseExercisesListByAlternativeFragment.class);

    private boolean mIsAlternativesUnlocked;

    /**
     * The unlocked flag is added to the arguments the base factory created, under the same
     * "is_alternatives_locked" key the parent fragment uses.
     */
    public static BaseBrowseExercisesListFragment newInstance(int sectionNumber,
                                                              ExercisesContext ctx,
                                                              boolean isAlternativesUnlocked) {
        BrowseExercisesListByAlternativeFragment fragment =
                (BrowseExercisesListByAlternativeFragment) newInstance(new BrowseExercisesListByAlternativeFragment(),
                                                                        sectionNumber, ctx);
        fragment.getArguments().putBoolean("is_alternatives_locked", isAlternativesUnlocked);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Read after super.onViewCreated and before loading, so sendRequest and the empty-state
        // getters see the stored flag.
        mIsAlternativesUnlocked = getArguments().getBoolean("is_alternatives_locked", false);
        loadDataListWithDelay();
    }

    private boolean isFullAccessItem() {
        // Either the caller-supplied flag or the remote setup flag grants access.
        return mIsAlternativesUnlocked
                || RemoteSetup.getSetup().getBooleanParam("FEATURE_WITHOUT_PREMIUM_ALTERNATIVES_EXERCISES_ENABLED");
    }

    @Override
    protected void sendRequest(String url, String searchQuery, List<UrlParameter> parameters) {
        // The request relies on mExerciseContext and its originalExercise being present. Results
        // arriving after the fragment is detached are dropped.
        if (isFullAccessItem()) {
            mNetworkPendingGetRequest = getWebServicesModule()
                    .provideRestApiBrowse()
                    .getAlternativeExercisesList(new RestApiBrowse.OnGetExercisesListListener() {
                        @Override
                        public void onResult(Pagination pagination, ExercisesList exercisesList) {
                            if (isAdded()) {
                                LOGD(TAG, "Successful to getAlternativeExercisesList() #" +
                                        mExerciseContext.originalExercise.id);

                                treatResponse(pagination, exercisesList);
                            }
                        }

                        @Override
                        public void onFailure(GenericException ge) {
                            if (isAdded()) {
                                LOGE(TAG,"Failed to getAlternativeExercisesList() #" +
                                        mExerciseContext.originalExercise.id + " " + ge.toString(), ge);

                                showLoadingDataFailed(ge);
                            }
                        }
                    }, url, mExerciseContext.originalExercise.id);
        } else {
            // Without access no network call is made. The base empty-state refresh runs instead,
            // and the overrides below fill it with unlock content.
            refreshIfNoDataAvailable(false);
        }
    }

    @Override
    protected String getNoResultTitle() {
        // isFullAccessItem already includes the remote flag, so this condition holds exactly when
        // access is not full: the locked case shows the similar-exercises title.
        return getString(!isFullAccessItem()
                && !RemoteSetup.getSetup().getBooleanParam("FEATURE_WITHOUT_PREMIUM_ALTERNATIVES_EXERCISES_ENABLED")
                ? R.string.similar_exercises
                : R.string.browse_filter_by_exercise_alternative_no_result_title);
    }

    @Override
    protected String getNoResultSubTitle() {
        // Same condition as the title: locked shows the unlock prompt, otherwise the ordinary
        // no-result subtitle.
        return getString(!isFullAccessItem()
                && !RemoteSetup.getSetup().getBooleanParam("FEATURE_WITHOUT_PREMIUM_ALTERNATIVES_EXERCISES_ENABLED")
                ? R.string.unlock_feature_alternative_exercises
                : R.string.browse_filter_by_exercise_alternative_no_result_subtitle);
    }

    @Override
    protected View.OnClickListener getNoDataAvailableActionListener() {
        // Only the locked state gets an action. It opens the premium screen sliding up, guarded
        // against repeated taps.
        return !isFullAccessItem()
                ? v -> {
                    if (mMultiClicksFilter.isClickEnable()) {
                        startActivityBottomToTop(getActivity(), GenericActivity.newInstance(GenericActivity.GenericType.PREMIUM, PremiumFragment.createBundle(-1L)));
                    }
                }
                : null;
    }

    @Override
    protected String getNoDataAvailableActionTitle() {
        // Null with full access, so no action button text is supplied.
        return !isFullAccessItem() ? getString(R.string.unlock) : null;
    }

    @Override
    protected int getNoDataAvailableIconResId() {
        // Locked shows the premium icon; full access returns -1.
        return !isFullAccessItem() ? R.drawable.ic_premium : -1;
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshUserAccountTypeEvent event) {
        LOGD(TAG, "RefreshUserAccountTypeEvent received:");

        // A premium account reloads the list right away. Other account types keep the base
        // behaviour.
        if (User.getLoggedUser().accountType == UserAccountType.PREMIUM) {
            loadDataList();
        } else {
            super.onEvent(event);
        }
    }

    @Override
    protected View getStaticHeaderView() {
        // No static header on this tab.
        return null;
    }

}
