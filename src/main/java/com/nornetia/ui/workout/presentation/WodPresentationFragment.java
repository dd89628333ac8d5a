/*
 * Shows a one-page vertical presentation of a workout: the adapter turns the workout into a single
 * page, and the bottom bar button closes the screen. The workout travels in the arguments as a
 * marshalled byte array and is unmarshalled once, on first use.
 */
package com.nornetia.ui.workout.presentation;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.nornetia.R;
import com.nornetia.model.PresentationPage;
import com.nornetia.model.PresentationPageImages;
import com.nornetia.model.workout.Workout;
import com.nornetia.ui.presentation.PresentationPagerAdapter;
import com.nornetia.ui.presentation.VerticalPagerFragment;
import com.nornetia.util.AnalyticsManager;
import com.nornetia.util.LogUtils;
import com.nornetia.util.ParcelableUtils;
import com.nornetia.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Presentation of a WOD whose content is not open yet (the server locks it): its picture, name
 * and caption, with a button to close.
 */
public class WodPresentationFragment extends VerticalPagerFragment {

    private static final String TAG = LogUtils.makeLogTag(WodPresentationFragment.class);
    public static final String NAME = "WodPresentationFragment";

    private static final String BUNDLE_KEY_WORKOUT = "workout";

    private Workout mWorkout;

    /**
     * The workout is stored as marshalled bytes; getWorkout reads them back with Workout.CREATOR.
     */
    public static Bundle createBundle(Workout workout) {
        Bundle bundle = new Bundle();
        bundle.putByteArray(BUNDLE_KEY_WORKOUT, ParcelableUtils.marshall(workout));
        return bundle;
    }

    public static WodPresentationFragment newInstance(Bundle bundle) {
        WodPresentationFragment fragment = new WodPresentationFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Unmarshals lazily and caches the result; the arguments must come from createBundle, or the
     * key is missing.
     */
    private Workout getWorkout() {
        if (mWorkout == null) {
            mWorkout = ParcelableUtils.unmarshall(getArguments().getByteArray(BUNDLE_KEY_WORKOUT), Workout.CREATOR);
        }
        return mWorkout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The swipe layout is hidden and the footer button is the way out, calling exit.
        mSwipeLayout.setVisibility(View.GONE);
        mBottomBarButtonsView.setButton(R.id.bottom_bar_generic_button, getString(R.string.i_understood), v -> exit());
        UIUtils.animatePersistentFooter(getActivity(), mBottomBarButtonsView, true);
    }

    @Override
    protected RecyclerView.Adapter createPagerAdapter() {
        return new WodPresentationAdapter(getContext(), getWorkout());
    }

    /**
     * No swipe hint is shown for any page.
     */
    @Override
    protected boolean showIndicatorSwipingText(int lastPagePosition) {
        return false;
    }

    /**
     * The event carries the workout id and ignores the page position.
     */
    @Override
    protected void sendAnalyticsEvent(int position) {
        AnalyticsManager.sendEvent("wod", "presentation", Long.toString(getWorkout().id));
    }

    private static class WodPresentationAdapter extends PresentationPagerAdapter {

        /**
         * Builds one page: the WOD label as title, the workout name, its caption or, when that is
         * empty, its wod text, and the large wide image or, failing that, the default background.
         */
        WodPresentationAdapter(Context context, Workout workout) {
            super(context);
            String imageUrl = UIUtils.getLargeWideImageUrl(workout.images);
            List<PresentationPage> pages = new ArrayList<>();
            pages.add(new PresentationPage(context.getString(R.string.wod), workout.getName(),
                    !TextUtils.isEmpty(workout.caption) ? workout.caption : workout.wod, null, false,
                    !TextUtils.isEmpty(imageUrl) ? new PresentationPageImages(imageUrl) : new PresentationPageImages(R.drawable.default_background_large)));
            setData(pages);
        }
    }
}
