/*
 * Hosts two child pages for one day index, a dietetic page and a training page, each in its own
 * container. Only one container is visible at a time. The arguments carry the page index and two
 * flags that skip creating a child page. Visibility is recomputed after the view is created and
 * whenever a diary view change event arrives on the main thread. The fragment listens to the event
 * bus from attach to detach.
 */
package com.nornetia.ui.diary;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.ui.base.BaseFragment;
import com.nornetia.ui.event.ChangeDiaryViewEvent;
import com.nornetia.util.LogUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One day of the diary pager: holds the dietetic page and the training page of the same day and
 * shows the one of the diary's current view.
 */
public class DiaryDayFragment extends BaseFragment {

    private static final String TAG = LogUtils.makeLogTag(DiaryDayFragment.class);

    public static final String NAME = "DiaryDayFragment";

    /**
     * Both flags are read back in onViewCreated and default to false when absent, so missing keys
     * build both pages.
     */
    private static final String BUNDLE_KEY_DIET_DISABLED = "diet_disabled";
    private static final String BUNDLE_KEY_TRAINING_DISABLED = "training_disabled";

    /**
     * The tags are the names under which the child fragment manager files each page.
     */
    private static final String TAG_DIETETIC = "dietetic_day";
    private static final String TAG_TRAINING = "training_day";

    private View mDieteticContainer;
    private View mTrainingContainer;
    private boolean mDietDisabled;
    private boolean mTrainingDisabled;

    public static Bundle createBundle(int pageIndex, boolean dietDisabled, boolean trainingDisabled) {
        Bundle args = new Bundle();
        args.putInt(BUNDLE_KEY_PAGE_INDEX, pageIndex);
        args.putBoolean(BUNDLE_KEY_DIET_DISABLED, dietDisabled);
        args.putBoolean(BUNDLE_KEY_TRAINING_DISABLED, trainingDisabled);
        return args;
    }

    public static DiaryDayFragment newInstance(Bundle args) {
        DiaryDayFragment fragment = new DiaryDayFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_diary_day;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mDieteticContainer = view.findViewById(R.id.dietetic_day_container);
        mTrainingContainer = view.findViewById(R.id.training_day_container);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        // The index defaults to -1 when missing and is passed on unchanged to both children.
        int pageIndex = args.getInt(BUNDLE_KEY_PAGE_INDEX, -1);
        mDietDisabled = args.getBoolean(BUNDLE_KEY_DIET_DISABLED);
        mTrainingDisabled = args.getBoolean(BUNDLE_KEY_TRAINING_DISABLED);

        // Children are added only on a first creation. After a restore the child fragment manager
        // already holds them, and replacing them here would swap the restored pages for fresh
        // ones.
        if (savedInstanceState == null) {
            if (!mDietDisabled) {
                getChildFragmentManager().beginTransaction()
                        .replace(R.id.dietetic_day_container,
                                DieteticDayFragment.newInstance(DieteticDayFragment.createBundle(pageIndex)), TAG_DIETETIC)
                        .commit();
            }
            if (!mTrainingDisabled) {
                getChildFragmentManager().beginTransaction()
                        .replace(R.id.training_day_container,
                                TrainingDayFragment.newInstance(TrainingDayFragment.createBundle(pageIndex)), TAG_TRAINING)
                        .commit();
            }
        }
        refreshCurrentView();
    }

    /**
     * Shows the page of the current diary view, or the only enabled one.
     */
    private void refreshCurrentView() {
        // Training is shown when diet is disabled, or when training is enabled and the stored
        // current view is the training view. Otherwise the dietetic page is shown. With both
        // disabled, the training container is shown with no page added to it.
        boolean trainingView = mDietDisabled || (!mTrainingDisabled
                && MyApplication.getInstance().getDataHolder().getDiaryCurrentView() == DiaryFragment.DIARY_TRAINING_VIEW);
        mDieteticContainer.setVisibility(trainingView ? View.GONE : View.VISIBLE);
        mTrainingContainer.setVisibility(trainingView ? View.VISIBLE : View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ChangeDiaryViewEvent event) {
        // Because the subscription spans attach to detach, the event can arrive before the
        // containers are bound. The null check skips the refresh until onCreateView has run.
        if (isAdded() && mDieteticContainer != null) {
            refreshCurrentView();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registration is paired with unregister in onDetach, so each attach adds exactly one
        // subscription.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }
}
